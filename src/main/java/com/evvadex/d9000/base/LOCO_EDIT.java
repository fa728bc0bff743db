package com.evvadex.d9000.base;

/**
 * 
 * 编辑模式
 *
 */
public enum LOCO_EDIT {

	/**
	 * The edit mode selects whether a single vehicle, a wagon or a whole train is being edited.
	 */
	LOCO, 			//车辆
	WAGON,			//车厢
	TRAIN,			//列车
	;

}
