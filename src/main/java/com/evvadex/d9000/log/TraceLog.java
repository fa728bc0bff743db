/*
 * Writes messages to the Android log under one fixed tag when PRINT_TRACE_MESSAGE is on. Plain and
 * error messages are also stored in the database when DeviceDefine.LOG_IN_DATABASE is set. Socket
 * send and receive traces need their own switch as well and go to the Android log only.
 */
package com.evvadex.d9000.log;

import android.util.Log;

import com.evvadex.d9000.DeviceDefine;
import com.evvadex.d9000.database.DataBase;

public class TraceLog {
	private static final String sysTag = "EVVADEX_D9000";
	
	public static void Print(String event){
		if(DEBUG_SWITCH.PRINT_TRACE_MESSAGE){
			Log.i(sysTag, event);
			if(DeviceDefine.LOG_IN_DATABASE)
				DataBase.Log("LOG", event);
		}
	}
	
	public static void Print(String tag,String event){
		if(DEBUG_SWITCH.PRINT_TRACE_MESSAGE){
			// The tag shows only in the Android log; the database row gets the bare event text
			// under the same "LOG" category.
			Log.i(sysTag, "[" + tag + "] " + event);
			if(DeviceDefine.LOG_IN_DATABASE)
				DataBase.Log("LOG", event);
		}
	}
	
	public static void PrintError(String event){
		if(DEBUG_SWITCH.PRINT_TRACE_MESSAGE){
			// Error level in the Android log, but the database still files it under "LOG", the
			// same as plain messages.
			Log.e(sysTag, event);
			if(DeviceDefine.LOG_IN_DATABASE)
				DataBase.Log("LOG", event);
		}
	}
	
	public static void PrintSend(String event){
		if(DEBUG_SWITCH.PRINT_TRACE_MESSAGE&&DEBUG_SWITCH.PRINT_SOCKET_DATA_SEND){
			Log.v(sysTag, "<<SEND    : " + event);
		}
	}
	
	public static void PrintReceive(String event){
		if(DEBUG_SWITCH.PRINT_TRACE_MESSAGE&&DEBUG_SWITCH.PRINT_SOCKET_DATA_RECIEVE){
			Log.d(sysTag, ">>RECEIVE : " + event);
		}
	}

}
