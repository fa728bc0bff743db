package com.evvadex.d9000;

import android.util.DisplayMetrics;

/**
 * Display values and layout factors shared as mutable statics. Anything may overwrite them at run
 * time.
 */
public class DeviceDefine {
	
	//Display Metric
	public static DisplayMetrics DEVICE_DISPLAY_METRICS = new DisplayMetrics();
	
	//Display width
	public static int DEVICE_WIDTH_PIXELS = 320;
	
	//Display Height
	public static int DEVICE_HEIGHT_PIXELS = 480;
	
	//Logical density of the display. 
	//This is a scaling factor for the Density Independent Pixel unit,
	//where one DIP is one pixel on an approximately 160 dpi screen (for example a 240x320, 1.5"x2" screen),
	//providing the baseline of the system's display. Thus on a 160dpi screen this density value will be 1; on a 120 dpi screen it will be .75; etc.
	public static float DEVICE_DENSITY = 1.0f;
	
	//The absolute density of the display. This is the number of pixels on the screen per inch of the screen.
	//For example, on a 240x320 pixel, 1.5"x2" screen dpi will be 160.
	public static float DEVICE_DENSITY_DPI = 160.0f;
	
	//The exact physical pixels per inch of the screen
	public static float DEVICE_DENSITY_XDPI = 160.0f;
	public static float DEVICE_DENSITY_YDPI = 160.0f;
	
	//Dialog Button
	public static float DIALOG_BUTTON_FONT_SIZE = 0.05f;
	
	//Exit Dialog
	public static float DIALOG_EXIT_WIDTH_SCALE  = 0.85f;
	public static float DIALOG_EXIT_HEIGHT_SCALE  = 0.5f;
	public static float DIALOG_EXIT_MESSAGE_FONT_SIZE  = 0.1f;
	
	//Loco ImageSelector Dialog
	public static float DIALOG_LOCO_IMAGE_SELECT_WIDTH_SCALE = 0.8f;
	public static float DIALOG_LOCO_IMAGE_SELECT_HEIGHT_SCALE = 0.8f;

	//Loco Edit Function EditTextDialog
	public static float DIALOG_LOCO_EDIT_FUNCTION_WIDTH_SCALE = 0.85f;
	public static float DIALOG_LOCO_EDIT_FUNCTION_HEIGHT_SCALE = 0.6f;
	public static float DIALOG_LOCO_EDIT_FUNCTION_FONT_SIZE = 0.055f;
	
	//Button
	public static float BUTTON_POWER_SCALE = 0.22f;
	
	//Button Power Mode
	public static float BUTTON_POWER_MODE_SCALE = 0.8f;
	public static float BUTTON_POWER_MODE_INSIDE = 0.9f;
	
	//Tab Button
	public static float TAB_BUTTON_SCALE = 0.7f;
	
	//TabWidget
	public static float TAB_WIDGET_SCALE = 0.075f;
	
	//Log in Database
	public static boolean LOG_IN_DATABASE = false;
	
	public static float BUTTON_ACCESS_SCALE = 0.22f;
	
	//meter size
	public static float METER_SCALE = 0.22f;
	
	//Loco image size
	public static float LOCO_IMAGE_WIDTH_SCALE = 1.0f;
	public static float LOCO_IMAGE_HEIGHT_SCALE = 0.2f;
	
	//Grid function
	public static float GRID_FUNCTION_SCALE = 0.45f;
	public static float GRID_FUNCTION_BUTTON_SCALE = 0.8f;
	
	//SeekBar width
	public static float DCC_SEEKBAR_WIDTH_SCALE = 0.7f;
	public static float DC_SEEKBAR_WIDTH_SCALE = 0.75f;
	
	public static float DC_STOP_WIDTH_SCALE = 0.2f;
	
	//Left so menu 
	public static float LEFT_MENU_SCALE = 0.75f;
	public static float LEFT_MENU_BORDER = 0.02f;
	public static float LEFT_MENU_PADDING = 0.02f;
	public static float LEFT_MENU_DIVIDER = 0.01f;
	public static float LEFT_MENU_FONT_SIZE = 0.04f;
	public static float LEFT_MENU_ITEM_SCALE = 0.98f;
	
	//Locomotive Edit TextView
	public static float LOCO_EDIT_TEXTVIEW_WIDTH_SCALE = 0.25f;
	public static float LOCO_EDIT_TEXTVIEW_HEIGHT_SCALE = 0.1f;
	public static float LOCO_EDIT_TEXTVIEW_FONT_SIZE = 0.05f;
	
	//Locomotive Edit EditText
	public static float LOCO_EDIT_EDITTEXT_WIDTH_SCALE = 1.0f;
	public static float LOCO_EDIT_EDITTEXT_HEIGHT_SCALE = 0.1f;
	public static float LOCO_EDIT_EDITTEXT_FONT_SIZE = 0.05f;

   //Locomotive Grid Function
	public static float LOCO_EDIT_GRID_FUNCTION_SCALE = 1.0f;
	public static float LOCO_EDIT_GRID_FUNCTION_BUTTON_SCALE = 0.8f;
	
}
