package evvadex.webservice.data;

import java.util.Date;

public class dbLocoData {
	/**
	 * Local auto-increment key that the server side must not change; locoid is the server
	 * identifier.
	 */
	public int _id						= 0;		// 本地自增主键(服务器端不可操作)
	public int locoid					= 0;		// 机车ID
	public int userid					= 0;		// 用户ID
	public int groupid					= 0;		// 组ID
	public String group_name			= "";		// 分组名称
	/**
	 * Defaults to address 3 rather than 0, so a new record starts with a usable address.
	 */
	public int loco_address				= 3;		// 机车地址
	public String loco_name				= "";		// 机车名称
	public int loco_type				= 0;		// 机车类型
	public String loco_imageurl			= "";		// 机车图片URL
	public byte[] loco_imagedata		= null;		// 机车图片
	public String loco_function			= "";		// 机车功能组
	public int shareid					= 0;		// 分享ID
	public boolean loco_wagon			= false;	// 是否为车厢
	public boolean loco_wagon_motor		= false;	// 车厢是否为动车
	public boolean loco_active			= true;
	public int loco_sort				= 0;		// 排序
	public Date loco_time				= null;		// 修改时间
	/**
	 * Declared long, unlike the other int IDs, so it holds values beyond int range.
	 */
	public long loco_railcomid			= 0;		// railcom 车辆ID
}
