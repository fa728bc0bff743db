package com.evvadex.d9000.base;

/**
 * 
 * 电压 模式
 *
 */
public enum POWER_MODE {
	
	/**
	 * N and G have no comment. Only HO and DC describe their voltage behaviour.
	 */
	HO,		// 选定电压 +、-
	N,
	G,
	DC,		// 模拟调压
	
	;

}
