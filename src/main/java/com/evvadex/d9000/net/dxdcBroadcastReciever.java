package com.evvadex.d9000.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evvadex.d9000.log.TraceLog;

/**
 * Broadcast receiver that turns intent actions into calls on a listener interface. Each
 * constructor fills exactly one of the four listener fields, so an instance only calls the
 * interface it was built with, and the null checks in onReceive skip the others. Connectivity
 * changes go to the base or Wi-Fi listener, whichever is present. Actions not listed in the switch
 * have no effect.
 */
public class dxdcBroadcastReciever extends BroadcastReceiver{
	
	private BroadcastBaseCallActivity activity1;
	private BroadcastWifiCallActivity activity2;
	private BroadcastLoadActivity activity3;

	private BroadcastProgramCallActivity activity_program;//程控模式专用

	public dxdcBroadcastReciever(BroadcastBaseCallActivity activity){
		super();
		activity1 = activity;
	}
	public dxdcBroadcastReciever(BroadcastWifiCallActivity activity2){
		super();
		this.activity2 = activity2;
	}
	public dxdcBroadcastReciever(BroadcastLoadActivity activity3){
		super();
		this.activity3 = activity3;
	}

	public dxdcBroadcastReciever(BroadcastProgramCallActivity activityProgram){//程控模式专用
		super();
		this.activity_program = activityProgram;
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		TraceLog.Print("Receive a broadcast : "+action);
		// The action is logged before this check, so a missing action shows as null in the trace
		// and then does nothing.
		if(action == null){
			return;
		}
		// A switch on a String compares with equals, so action names must match exactly, including
		// case.
		switch(action){
		// This one broadcast serves two listener types. With one listener per instance, at most
		// one of these calls runs.
		case "android.net.conn.CONNECTIVITY_CHANGE": //处理网络切换广播
			if(activity1 != null)
				activity1.onNetworkChange();
			if(activity2 != null)
				activity2.networkChange();
			break;
		case "ACTION_FRAGMENT_LOAD_COMPLETE" :
			if(activity3 != null){
				activity3.onLoadComplete();
			}
			break;
		case "WECHAT_AUTH" :
			if(activity1 != null){
				activity1.onGetWechatToken();
			}
			break;
		case "ACTION_WIFI_CONNECTED"://Wifi已连接在AP
			if(activity2 != null)
				activity2.wifiConnect();
			break;
		case "ACTION_WIFI_CONNECTED_FAILED"://Wifi已连在AP 出错
			if(activity2 != null)
				activity2.wifiConnectFailed();
			break;
		case "ACTION_WIFI_WIFI_BIND_CONNECTED"://连接WIFI成功-专用广播接收-专用Activity
			if(activity2 != null)
				activity2.wifiBindWifiConnect();
			break;
		case "ACTION_WIFI_LAN_BIND_CONNECTED"://连接以太网成功-专用广播接收-专用Activity
			if(activity2 != null)
				activity2.wifiBindLanConnect();
			break;
		case "ACTION_WIFI_WIFI_STA_CONNECTED"://连接STA模式成功-专用广播接收-专用Activity
			if(activity2 != null)
				activity2.wifiBindStaConnect();
			break;
		case "ACTION_WIFI_WIFI_STA_SETUP"://提示切换STA热点-专用广播接收-专用Activity
			if(activity2 != null)
				activity2.wifiBindStaSetup();
			break;
		// The value reply and the ACK are separate broadcasts, so a program-mode listener gets two
		// distinct callbacks.
		case "ACTION_PROGRAM_CV_DATA"://程控--获取读取的值回应
			if(activity_program != null) {
				activity_program.getProgramValue();
			}
			break;
		case "ACTION_PROGRAM_CV_ACK"://程控--获取写或读的ACK
			if(activity_program != null) {
				activity_program.getProgramAck();
			}
			break;
		}
	}

}
