/*
 * Holds the display name, function byte number, drawable icon resource and icon source string of
 * one locomotive function.
 */
package com.evvadex.d9000.entity;

import com.evvadex.d9000.R;

public class Function {

	public String name = "Func";
	public byte function = 0;
	public int icon = R.drawable.loco_button_function_default;
	public String iconSRC = "";
	
}
