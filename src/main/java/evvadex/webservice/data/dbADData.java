package evvadex.webservice.data;

import java.util.Date;

public class dbADData {
	public int adid						= 0;		// 广告ID
	public String ad_name				= "";		// 广告名称
	public Date ad_startdate;						// 广告开始时间
	public Date ad_enddate;							// 广告结束时间
	public String ad_url				= "";		// 广告URL
	public String ad_clickurl			= "";		// 广告点击URL
	public int ad_specified				= 0;		// 广告指定版本号
	/**
	 * Null until image bytes are loaded; ad_url and ad_clickurl default to empty strings instead.
	 */
	public byte[] ad_imagedata			= null;		// 广告图片
}
