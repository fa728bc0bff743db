/*
 * Global, mutable debug switches that the logging code reads on every call, so a change made at
 * runtime applies to the next message. The socket send and receive switches only take effect while
 * PRINT_TRACE_MESSAGE is also true.
 */
package com.evvadex.d9000.log;

public class DEBUG_SWITCH {
	//DEBUG
	public static boolean DEBUG_ON = false;

	public static boolean DEBUG_UI_ON = false;
	
	//SOCKET PROGRAM MESSAGE
	public static boolean PRINT_PROGRAM_CV_ACK = true;
	public static boolean PRINT_PROGRAM_CV_READ = true ;
	public static boolean PRINT_PROGRAM_CV_VALUE = true ;
	public static boolean PRINT_PROGRAM_CV_WRITE = true ;
	
	//SOCKET MESSAGE
	public static boolean PRINT_SOCKET_DATA_SEND = true ;
	public static boolean PRINT_SOCKET_DATA_RECIEVE = true;
	public static boolean PRINT_SOCKET_DATA_NET_STATUS = false ;
	public static boolean PRINT_SOCKET_DATA_DEVICE_STATUS = false;

	//PRINT LOG
	public static boolean PRINT_TRACE_LOCO_SYNC =true ;
	public static boolean PRINT_TRACE_MESSAGE = true  ;
	public static boolean PRINT_TRACE_NET_STATUS =false ;
	public static boolean PRINT_TRACE_D9000_INFO =false;
	
	public static String DEBUG_SERVER = "http://192.168.176.1/";
	public static String DEBUG_SERVICE = "http://192.168.176.1/service/";
}
