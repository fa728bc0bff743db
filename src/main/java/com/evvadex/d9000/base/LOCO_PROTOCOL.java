package com.evvadex.d9000.base;

/**
 * 
 * 车辆协议
 *
 */
public enum LOCO_PROTOCOL {
	
	/**
	 * If ordinals are stored, as in the SMALLINT protocol column, keep this order.
	 */
	DCC,		// 标准DCC编码协议
	MOTOROLA,	// 摩托罗拉协议
	
	;
	
}
