/*
 * Plain public-field record of a user account with contact numbers, nickname, password text,
 * avatar address or bytes, member level, registration date, ten reserve strings and an enable
 * flag.
 */
package evvadex.webservice.data;

import java.util.Date;

public class dbUserinfo {
	public int userid					= 0;
	public String user_check_key		= "";		// 并不是验证密码，而是客户端验证是否账号已被注册的key
	public String user_wechat_num		= "";
	public String user_tel_areacode		= "";
	public String user_tel_num			= "";
	public String user_nick				= "";
	public String user_password			= "";
	public String user_head_url			= "";
	public byte[] user_head_data		= null;
	/**
	 * Starts at -1, while the other int fields start at 0.
	 */
	public int user_sex					= -1;
	public int user_member_level		= 0;
	public String user_email			= "";
	public Date user_regdate			= null;
	public String user_reserve1			= "";
	public String user_reserve2			= "";
	public String user_reserve3			= "";
	public String user_reserve4			= "";
	public String user_reserve5			= "";
	public String user_reserve6			= "";
	public String user_reserve7			= "";
	public String user_reserve8			= "";
	public String user_reserve9			= "";
	public String user_reserve10		= "";
	/**
	 * Defaults to false, so a newly built record is disabled until set.
	 */
	public boolean user_enable			= false;
}
