package com.evvadex.d9000.base;

/**
 * 
 * 电压状态
 *
 */
public enum POWER_STATUS {
	
	/**
	 * OFFLINE means there is no connection. It is separate from OFF, which means power is switched
	 * off.
	 */
	DCC,		// DCC电压
	DC,			// 调压电压 DC
	OFF,		// 停电
	OFFLINE,	// 未连接
	
	;

}
