package com.evvadex.d9000.base;

/**
 * ACTION
 * 
 */
public class DXDC_ACTIONS {
	
	/**
	 * Values are matched as exact strings. A receiver must compare against the value, not the
	 * constant's name.
	 */
	public static final String ACTION_WIFI_ENABLED = "ACTION_WIFI_ENABLED";		// Wifi 已启动
	public static final String ACTION_WIFI_WIFI_STA_SETUP = "ACTION_WIFI_WIFI_STA_SETUP";		// Wifi 已启动互联模式 配置完成 (已连接网络，IP为可用)
	/**
	 * According to the comments, STA_CONNECTED comes before STA_SETUP. The IP can be used only
	 * after STA_SETUP.
	 */
	public static final String ACTION_WIFI_WIFI_STA_CONNECTED = "ACTION_WIFI_WIFI_STA_CONNECTED";		// Wifi 已启动互联模式 已连接ap (未确保稳定连接，IP为不可用)
	public static final String ACTION_WIFI_CONNECTED = "ACTION_WIFI_CONNECTED";		// Wifi已连接在AP
	public static final String ACTION_WIFI_CONNECTED_FAILED = "ACTION_WIFI_CONNECTED_FAILED";		// Wifi已连在AP 出错
	public static final String ACTION_WIFI_WIFI_BIND_CONNECTED = "ACTION_WIFI_WIFI_BIND_CONNECTED";		// Wifi 绑定模式 已连接ap
	public static final String ACTION_WIFI_LAN_BIND_CONNECTED = "ACTION_WIFI_LAN_BIND_CONNECTED";		// Wifi 有线模式 已连接
	public static final String ACTION_FRAGMENT_LOAD_COMPLETE = "ACTION_FRAGMENT_LOAD_COMPLETE";		// Fragment 加载完成
	/**
	 * ACK marks the reply to a CV request. DATA carries the value that was read.
	 */
	public static final String ACTION_PROGRAM_CV_ACK = "ACTION_PROGRAM_CV_ACK";		// 收到CV返回消息
	public static final String ACTION_PROGRAM_CV_DATA = "ACTION_PROGRAM_CV_DATA";		// 收到CV返回数据
	

}
