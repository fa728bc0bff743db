package com.evvadex.d9000.base;

/**
 * 
 * 车辆 速度单位
 *
 */
public enum LOCO_SPEED_TYPE {
	
	/**
	 * If ordinals are stored, as in the speedtype column, reordering these changes the meaning of
	 * saved rows.
	 */
	DCC_STEP,	//DCC通用步数
	PERCENT,	//百分比
	KMH,		//公里每小时
	MPH,		//英里每小时
	
	;

}
