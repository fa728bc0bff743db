/*
 * Pairs an icon id with a picture value, both assigned by the constructor.
 */
package com.evvadex.d9000.entity;

public class FunctionIcon {

	//icon
	public int icon_id = 0;
	public int icon_pic = 0;
	
	public FunctionIcon(int inID, int inPIC){
		icon_id = inID;
		icon_pic = inPIC;
	}
}
