/*
 * Plain public-field record for one sound package, with no logic. It holds integer classification
 * codes, the board hardware and software versions it needs, paths and addresses for its file,
 * preview, video and manual, an MD5 string for the file, and optional inline picture bytes.
 */
package evvadex.webservice.data;

import java.util.Date;

public class dbSoundData {
	public int soundid					= 0;		// 音效ID
	public int sound_folder				= 0;		// 音效分类
	public int sound_type				= 0;		// 音效类型
	public String sound_name			= "";		// 音效名称
	public int sound_factory			= 0;		// 音效厂商
	public int sound_loco				= 0;		// 机车类型
	public int sound_version			= 0;		// 音效版本
	public int sound_model				= 0;		// 功能板型号
	public int sound_connector			= 0;		// 功能板接口
	public int sound_hardware			= 0;		// 功能板需要的硬件版本
	public int sound_software			= 0;		// 功能板需要的软件版本
	public String sound_desc			= "";		// 音效描述
	public String sound_pic_path		= "";		// 音效图片路径
	/**
	 * Defaults to null, unlike the String fields, which start empty.
	 */
	public byte[] sound_pic_data		= null;		// 音效图片
	public String sound_file			= "";		// 音效文件路径
	public int sound_size				= 0;		// 音效文件大小
	public String sound_preview			= "";		// 音效预览地址
	public String sound_video			= "";		// 安装视频地址
	public String sound_manual			= "";		// 说明书地址
	public String sound_md5				= "";		// 音效文件md5
	public String sound_cv_data			= "";		// 音效cv值
	public int sound_db_icon			= 0;
	public String sound_function		= "";		// 机车功能组
	public int sound_loco_data			= 0;
	public boolean sound_download		= false;
	public boolean sound_enabled		= false;
	/**
	 * The only Date field; it starts null rather than at the current time.
	 */
	public Date sound_date				= null;
	public int collectid				= 0;		// 收藏ID
}
