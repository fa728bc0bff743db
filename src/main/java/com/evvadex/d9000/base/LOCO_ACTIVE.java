package com.evvadex.d9000.base;

/**
 * 
 * 车辆 是否激活
 *
 */
public enum LOCO_ACTIVE {
	
	/**
	 * If ordinals are stored as numbers, changing this order changes what the stored values mean.
	 */
	INACTIVE,		// 未激活
	ACTIVE,			// 激活
	
	;

}
