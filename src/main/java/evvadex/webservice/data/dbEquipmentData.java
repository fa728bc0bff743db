package evvadex.webservice.data;

import java.util.Date;

public class dbEquipmentData {
	public int equipid					= 0;		// 设备ID
	public int userid					= 0;		// 用户ID
	public String equip_type			= "";		// 设备类型
	public int equip_hver				= 0;		// 硬件版本
	public int equip_sver				= 0;		// 软件版本
	public double equip_pcb_ver			= 0.0;		// PCB板版本
	public String equip_mac				= "";		// MAC地址
	public String equip_bindcode		= "";		// 绑定码
	/**
	 * Stays null until a bind time is set; other fields start non-null.
	 */
	public Date equip_binddate			= null;		// 绑定时间
	public String equip_alias			= "";		// 设备昵称
	public String equip_productcode		= "";		// 产品条码
	/**
	 * Defaults to true, so a record built without setting it counts as enabled.
	 */
	public boolean equip_enabled		= true;
}
