/*
 * Walks the user through binding a networked device to their account: the device's access point is
 * picked from a Wi-Fi scan and joined, Wi-Fi station credentials may be sent to the device, then
 * the device MAC is read and registered with the server. Work that blocks runs on worker threads
 * started from click handlers or broadcast callbacks, and polls flags such as mac1_recv,
 * config_sta and sta_internet with listener.Delay. RecieveData sets those flags from incoming
 * packets. Steps advance through custom broadcasts that this fragment both sends and registers
 * for, and each step shows one of the panel_step layouts. Text updates from worker threads go
 * through handler.
 */
package com.evvadex.d9000.tab;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evvadex.d9000.Env;
import com.evvadex.d9000.R;
import com.evvadex.d9000.database.DBEquipmentManage;
import com.evvadex.d9000.event.FragmentEvent;
import com.evvadex.d9000.log.TraceLog;
import com.evvadex.d9000.net.BroadcastWifiCallActivity;
import com.evvadex.d9000.net.WifiConnector;
import com.evvadex.d9000.net.dxdcBroadcastReciever;

import evvadex.Netpacket.V3.BasePacket;
import evvadex.Netpacket.V3.DeviceConfig;
import evvadex.Netpacket.V3.DeviceConfigAck;
import evvadex.Netpacket.V3.DeviceConfigData;
import evvadex.Netpacket.V3.MacAddress;
import evvadex.Netpacket.V3.MacRequest;
import evvadex.Netpacket.V3.base._DXDCNET_CONFIG_ACKSOURCE;
import evvadex.Netpacket.V3.base._DXDCNET_CONFIG_ACKTYPE;
import evvadex.Netpacket.V3.base._DXDCNET_CONFIG_COMMAND;
import evvadex.Netpacket.V3.base._DXDCNET_CONFIG_DATA_STA;
import evvadex.Netpacket.V3.base._DXDCNET_CONFIG_DATA_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_MAC_ADDRESS_TYPE;
import evvadex.android.Parameters;
import evvadex.libcrypt.Crypt;
import evvadex.webservice.DxdcServieReturn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabUserDeviceBindD9000 extends Fragment implements BroadcastWifiCallActivity, View.OnClickListener  {

	public enum WifiCipherType {
		WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
	}
	
	/**
	 * Chooses whether ListWifiScan puts its results into the list view; only AP does so, and every
	 * assignment in this class sets AP.
	 */
	public enum WIFI_SCAN_TYPE
	{
		AP,
		STA
	}

	/**
	 * Created and registered once in onResume and unregistered in onDetach; it receives the
	 * broadcast actions listed in onResume.
	 */
	private dxdcBroadcastReciever mConnectionReceiver;
	/**
	 * The host activity, cast in onAttach and set to null in onDetach; worker threads call it for
	 * dialogs, delays and sending packets.
	 */
	private FragmentEvent listener;
	// view
	private LinearLayout panel_step1;
	private LinearLayout panel_step2;
	private LinearLayout panel_step3;
	private LinearLayout panel_step4wifi;
	private LinearLayout panel_step5;
	private LinearLayout panel_step9;
	private ImageView step1_lan;
	private ImageView step1_wifi;
	private TextView wifi_refresh;
	private TextView wifi_skip;
	private TextView wifi_ssid;
	private EditText wifi_password;
	private Button wifi_connect;
	private Button wifi_staconnect;
	private EditText wifi_stapssid;
	private EditText wifi_stapassword;
	private Button wifi_stabind;
	private Button wifi_bind;
	private TextView wifi_bind_info;
	private ListView wifi_listview;

	// 设置
	private Parameters P_server;

	// /////////////////////////////////////////////////////
	// status
	private boolean connectByWifi = false;
	/**
	 * Backs the list view's adapter; item clicks read it by position, so it must hold the same
	 * entries the adapter shows.
	 */
	private List<String> wifiListSSID = new ArrayList<String>();
	/**
	 * SSID and password of the device's access point, read from the form when connect is tapped;
	 * ConnectToD9000STA later scans for and rejoins this same SSID.
	 */
	private String connect_ssid = "";
	private String connect_pass = "";
	/**
	 * Set by RecieveData when the low and high halves of the device MAC arrive; CheckBind and
	 * BindD9000 wait until both are true.
	 */
	private boolean mac1_recv = false;
	private boolean mac2_recv = false;
	/**
	 * Twelve bytes: indexes 0 to 5 hold the low half and indexes 6 to 11 the high half.
	 */
	private byte[] MAC = new byte[12];
	/**
	 * Guards against overlapping runs: a connect tap is ignored and BindD9000 returns at once
	 * while it is true.
	 */
	private boolean startConfig = false;
	private WIFI_SCAN_TYPE scan_type = WIFI_SCAN_TYPE.AP;

	/**
	 * True while ConnectToD9000STA waits for a config ack; RecieveData copies the ack result into
	 * sta_commit_success and clears this flag, which ends the wait.
	 */
	private boolean config_sta = false;
	private String sta_ssid = "";
	private String sta_pass = "";
	private boolean sta_commit_success = false;
	/**
	 * Set by NETCHECK acks in RecieveData and polled at the end of ConnectToD9000STA.
	 */
	private boolean sta_internet = false;
	private boolean sta_connect = false;
	/**
	 * Set by CheckBind; true makes the bind button start BindD9000, false makes it act as Back.
	 */
	private boolean can_bind = false;
	/**
	 * Decides what a granted permission leads to: true scans for networks, false fills the station
	 * SSID field from the phone's current connection.
	 */
	private boolean check_wifi_permission_list = false;

	/**
	 * Found by ConnectToD9000Wifi and reused when ConnectToD9000STA rejoins the same network.
	 */
	private WifiConnector.WifiCipherType cipherType = WifiConnector.WifiCipherType.INVALID;
	private WifiConnector wifiCon;

	// /////////////////////////////////////////////////////
	// 生命周期
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The null check keeps a second onResume from registering another receiver, since the
		// receiver is only removed in onDetach.
		if (mConnectionReceiver == null) {
			mConnectionReceiver = new dxdcBroadcastReciever(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			// These custom actions are also sent by this fragment with sendBroadcast, which is how
			// one step hands over to the next.
			filter.addAction("ACTION_WIFI_ENABLED");
			filter.addAction("ACTION_WIFI_CONNECTED");
			filter.addAction("ACTION_WIFI_CONNECTED_FAILED");
			filter.addAction("ACTION_WIFI_LAN_BIND_CONNECTED");
			filter.addAction("ACTION_WIFI_WIFI_BIND_CONNECTED");
			filter.addAction("ACTION_WIFI_WIFI_STA_SETUP");
			filter.addAction("ACTION_WIFI_WIFI_STA_CONNECTED");
			getActivity().registerReceiver(mConnectionReceiver, filter);
		}
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		P_server = new Parameters(activity, "D9000_PARAM");
		// The context is set before getInstance so the connector has a context to work with.
		WifiConnector.setContext(activity.getApplicationContext());
		wifiCon = WifiConnector.getInstance();
		try {
			// The host must implement FragmentEvent; otherwise the cast fails and attaching
			// throws.
			listener = (FragmentEvent) activity;
			listener.HidePowerButtons();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + "must implement FragmentChange");
		}
	}

	@Override
	public void onDetach() {
		// Closes any progress dialog while the listener is still set.
		listener.handlerDialogClose();
		try {
			// Unregistering a receiver that was never registered throws on Android; the catch
			// keeps onDetach going in that case.
			getActivity().unregisterReceiver(mConnectionReceiver);
			mConnectionReceiver = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		listener = null;
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layoutView = inflater.inflate(R.layout.tab_user_device_bind_d9000, container, false);
		CreateView(layoutView);
		return layoutView;
	}

	// view event
	@Override
	public void onClick(View arg0) {
		listener.HideSoftInput();
		switch (arg0.getId()) {
		// 连接到D9000
		case R.id.user_device_bind_d9000_connect:
			// Taps are ignored while a connect or bind run is active.
			if (!startConfig) {
				startConfig = true;
				// The fields are read here on the UI thread; the worker thread only uses the
				// copied strings.
				connect_ssid = wifi_ssid.getText().toString();
				connect_pass = wifi_password.getText().toString();
				Thread conn = new Thread() {
					@Override
					public void run() {
						ConnectToD9000Wifi();
					}
				};
				conn.start();
			}
			break;

		case R.id.user_device_bind_d9000_connect_sta:
			sta_ssid = wifi_stapssid.getText().toString();
			sta_pass = wifi_stapassword.getText().toString();
			// Both fields must be non-empty and at most 16 characters, since length 17 or more is
			// rejected; for example, a 17-character SSID only shows the too-long message.
			if (sta_ssid == null || sta_ssid.equals("")) {
				listener.ShowMessageByID(R.string.userdevice_bind_ssid_hint);
			}
			else if (sta_ssid.length() >= 17) {
				listener.ShowMessageByID(R.string.userdevice_bind_ssid_tolong);
			} else if (sta_pass == null || sta_pass.equals("")) {
				listener.ShowMessageByID(R.string.userdevice_bind_password_hint);
			} else if (sta_pass.length() >= 17) {
				listener.ShowMessageByID(R.string.userdevice_bind_pass_tolong);
			} else {
				// 显示WIFI列表
				scan_type = WIFI_SCAN_TYPE.AP;
				getWifiList();
				panel_step1.setVisibility(View.INVISIBLE);
				panel_step2.setVisibility(View.VISIBLE);
				panel_step3.setVisibility(View.INVISIBLE);
				panel_step4wifi.setVisibility(View.INVISIBLE);
				panel_step5.setVisibility(View.INVISIBLE);
				panel_step9.setVisibility(View.INVISIBLE);
			}
			break;

		// 绑定
		case R.id.user_device_bind_d9000_execute_bind:
			// can_bind comes from the last CheckBind; when it is false the button calls the host's
			// Back key handling.
			if (can_bind) {
				Thread t = new Thread() {
					@Override
					public void run() {
						BindD9000();
					}
				};
				t.setName("BIND_STA");
				t.start();
			} else {
				getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
			break;

		// 刷新列表
		case R.id.user_device_bind_d9000_refresh:
			scan_type = WIFI_SCAN_TYPE.AP;
			getWifiList();
			break;

		// 跳过连接D9000
		case R.id.user_device_bind_d9000_skip_wifi1:
			// Sends the same broadcast a successful access point connection would, so the flow
			// goes on without joining the device's network.
			if (connectByWifi)
				getActivity().sendBroadcast(new Intent("ACTION_WIFI_WIFI_BIND_CONNECTED"));
			else
				getActivity().sendBroadcast(new Intent("ACTION_WIFI_LAN_BIND_CONNECTED"));
			break;

		// 直接使用STA设置绑定
		case R.id.user_device_bind_d9000_sta_manual:
			// Goes straight to the bind panel and checks the binding on a worker thread, because
			// CheckBind blocks while it waits for MAC replies.
			panel_step1.setVisibility(View.INVISIBLE);
			panel_step2.setVisibility(View.INVISIBLE);
			panel_step3.setVisibility(View.INVISIBLE);
			panel_step4wifi.setVisibility(View.INVISIBLE);
			panel_step5.setVisibility(View.INVISIBLE);
			panel_step9.setVisibility(View.VISIBLE);
			Thread t = new Thread() {
				@Override
				public void run() {
					CheckBind();
				}
			};
			t.start();
			break;
		// LAN配置
		case R.id.user_device_bind_d9000_select_lan:
			panel_step1.setVisibility(View.INVISIBLE);
			panel_step2.setVisibility(View.VISIBLE);
			panel_step3.setVisibility(View.INVISIBLE);
			panel_step4wifi.setVisibility(View.INVISIBLE);
			panel_step5.setVisibility(View.INVISIBLE);
			panel_step9.setVisibility(View.INVISIBLE);
			// The LAN choice goes to the access point list and scans at once.
			connectByWifi = false;
			scan_type = WIFI_SCAN_TYPE.AP;
			getWifiList();
			break;

		// Wifi配置
		case R.id.user_device_bind_d9000_select_wifi:
			panel_step1.setVisibility(View.INVISIBLE);
			panel_step2.setVisibility(View.INVISIBLE);
			panel_step3.setVisibility(View.INVISIBLE);
			panel_step4wifi.setVisibility(View.VISIBLE);
			panel_step5.setVisibility(View.INVISIBLE);
			panel_step9.setVisibility(View.INVISIBLE);
			// The Wi-Fi choice shows the station form; with check_wifi_permission_list false, a
			// permission check fills the SSID field instead of scanning.
			connectByWifi = true;
			wifiListSSID.clear();
			check_wifi_permission_list = false;
			CheckWifiScanPermission();
			break;
		}

	}

	// 权限申请结果
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 199 is the request code used by CheckWifiScanPermission.
		if (requestCode == 199) {
			if (grantResults.length > 0) {
				// permissions and grantResults are parallel arrays; each result updates its flag
				// in Env, and other permissions are ignored.
				for (int i = 0; i < grantResults.length; i++) {
					String permission = permissions[i];
					switch (permission) {
					case Manifest.permission.ACCESS_FINE_LOCATION:
						boolean b1 = grantResults[i] == PackageManager.PERMISSION_GRANTED;
						Env.hasPermissionFineLocation = b1;
						break;
					case Manifest.permission.ACCESS_COARSE_LOCATION:
						boolean b2 = grantResults[i] == PackageManager.PERMISSION_GRANTED;
						Env.hasPermissionCoarseLocation = b2;
						break;
					case Manifest.permission.ACCESS_WIFI_STATE:
						boolean b3 = grantResults[i] == PackageManager.PERMISSION_GRANTED;
						Env.hasPermissionWifiState = b3;
						break;
					}
				}
			}

			// All three flags must be true, including ones kept in Env from earlier requests.
			if (Env.hasPermissionFineLocation && Env.hasPermissionCoarseLocation && Env.hasPermissionWifiState) {
				TraceLog.Print(this.getClass().getName(), "获取到了定位权限");
				// 显示WIFI列表
				if (check_wifi_permission_list) {
					ScanWiFiD9000();
				} else {
					try {
						WifiInfo wifiInfo = wifiCon.getWifiConnectionInfo();
						// Android reports the SSID wrapped in double quotes, so they are removed;
						// any exception, such as a null connection info, leaves the field empty.
						String ssid = wifiInfo.getSSID().replace("\"", "");
						wifi_stapssid.setText(ssid);
					} catch (Exception ex) {
						wifi_stapssid.setText("");
					}
				}
			} else {
				listener.ShowMessageByID(R.string.message_permission_failed);
			}
		}
	}

	// 工具函数
	@Override
	public void networkChange() {
		TraceLog.Print(this.getClass().getName(), "bind wifi status change");
	}

	// 连接wifi broadcast
	@Override
	public void wifiConnect() {
		return;
	}

	// 断开wifi
	@Override
	public void wifiConnectFailed() {
		return;

	}

	// LAN绑定
	@Override
	public void wifiBindLanConnect() {
		// Shows the bind panel and runs CheckBind on a worker thread, because it waits up to five
		// seconds for MAC replies.
		panel_step1.setVisibility(View.INVISIBLE);
		panel_step2.setVisibility(View.INVISIBLE);
		panel_step3.setVisibility(View.INVISIBLE);
		panel_step4wifi.setVisibility(View.INVISIBLE);
		panel_step5.setVisibility(View.INVISIBLE);
		panel_step9.setVisibility(View.VISIBLE);
		Thread t = new Thread() {
			@Override
			public void run() {
				CheckBind();
			}
		};
		t.start();
	}

	// WIFI配置
	@Override
	public void wifiBindStaSetup() {
		panel_step1.setVisibility(View.INVISIBLE);
		panel_step2.setVisibility(View.INVISIBLE);
		panel_step3.setVisibility(View.INVISIBLE);
		panel_step4wifi.setVisibility(View.INVISIBLE);
		panel_step5.setVisibility(View.VISIBLE);
		panel_step9.setVisibility(View.INVISIBLE);
	}

	// WIFI设置
	@Override
	public void wifiBindWifiConnect() {
		// ConnectToD9000STA can block for minutes with its fixed waits and scan loops, so it runs
		// off the UI thread.
		Thread t = new Thread() {
			@Override
			public void run() {
				ConnectToD9000STA();
			}
		};
		t.start();
	}

	@Override
	public void wifiBindStaConnect() {
		// When the station joined and internet was confirmed, the LAN-bind broadcast starts the
		// bind check; otherwise only the bind panel is shown.
		if (sta_connect && sta_internet) {
			getActivity().sendBroadcast(new Intent("ACTION_WIFI_LAN_BIND_CONNECTED"));
		} else {
			panel_step1.setVisibility(View.INVISIBLE);
			panel_step2.setVisibility(View.INVISIBLE);
			panel_step3.setVisibility(View.INVISIBLE);
			panel_step4wifi.setVisibility(View.INVISIBLE);
			panel_step5.setVisibility(View.INVISIBLE);
			panel_step9.setVisibility(View.VISIBLE);
		}
	}

	// ///////////////////////////////////////////////////
	// 以下为内部函数
	// 显示UI界面
	protected void CreateView(View layoutView) {
		// A user ID of zero or less means nobody is logged in, so the host is asked to log out.
		if (listener != null && Env.UserID <= 0)
			listener.Logout();

		panel_step1 = (LinearLayout) layoutView.findViewById(R.id.user_device_bind_d9000_step1);
		panel_step2 = (LinearLayout) layoutView.findViewById(R.id.user_device_bind_d9000_step2);
		panel_step3 = (LinearLayout) layoutView.findViewById(R.id.user_device_bind_d9000_step3);
		panel_step4wifi = (LinearLayout) layoutView.findViewById(R.id.user_device_bind_d9000_step4wifi);
		panel_step5 = (LinearLayout) layoutView.findViewById(R.id.user_device_bind_d9000_step5);
		panel_step9 = (LinearLayout) layoutView.findViewById(R.id.user_device_bind_d9000_step9);
		wifi_refresh = (TextView) layoutView.findViewById(R.id.user_device_bind_d9000_refresh);
		wifi_skip = (TextView) layoutView.findViewById(R.id.user_device_bind_d9000_skip_wifi1);
		wifi_ssid = (TextView) layoutView.findViewById(R.id.user_device_bind_d9000_ssid);
		wifi_password = (EditText) layoutView.findViewById(R.id.user_device_bind_d9000_password);
		wifi_connect = (Button) layoutView.findViewById(R.id.user_device_bind_d9000_connect);
		wifi_staconnect = (Button) layoutView.findViewById(R.id.user_device_bind_d9000_connect_sta);
		wifi_stapssid = (EditText) layoutView.findViewById(R.id.user_device_bind_d9000_sta_ssid);
		wifi_stapassword = (EditText) layoutView.findViewById(R.id.user_device_bind_d9000_sta_pass);
		wifi_stabind = (Button) layoutView.findViewById(R.id.user_device_bind_d9000_sta_manual);
		wifi_bind = (Button) layoutView.findViewById(R.id.user_device_bind_d9000_execute_bind);
		wifi_bind_info = (TextView) layoutView.findViewById(R.id.user_device_bind_d9000_bind_info);

		// Only the first step is visible at the start.
		panel_step1.setVisibility(View.VISIBLE);
		panel_step2.setVisibility(View.INVISIBLE);
		panel_step3.setVisibility(View.INVISIBLE);
		panel_step4wifi.setVisibility(View.INVISIBLE);
		panel_step5.setVisibility(View.INVISIBLE);
		panel_step9.setVisibility(View.INVISIBLE);

		step1_lan = (ImageView) layoutView.findViewById(R.id.user_device_bind_d9000_select_lan);
		step1_wifi = (ImageView) layoutView.findViewById(R.id.user_device_bind_d9000_select_wifi);
		wifi_listview = (ListView) layoutView.findViewById(R.id.user_device_bind_d9000_wifilist);

		// 注册事件
		step1_lan.setOnClickListener(this);
		step1_wifi.setOnClickListener(this);
		wifi_refresh.setOnClickListener(this);
		wifi_skip.setOnClickListener(this);
		wifi_connect.setOnClickListener(this);
		wifi_staconnect.setOnClickListener(this);
		wifi_stabind.setOnClickListener(this);
		wifi_bind.setOnClickListener(this);
		// Taps on a panel background only hide the soft keyboard.
		panel_step1.setOnClickListener(view -> {
			listener.HideSoftInput();
		});
		panel_step2.setOnClickListener(view -> {
			listener.HideSoftInput();
		});
		panel_step3.setOnClickListener(view -> {
			listener.HideSoftInput();
		});
		panel_step4wifi.setOnClickListener(view -> {
			listener.HideSoftInput();
		});
		panel_step5.setOnClickListener(view -> {
			listener.HideSoftInput();
		});
		panel_step9.setOnClickListener(view -> {
			listener.HideSoftInput();
		});
		wifi_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The guard covers clicks while the list is empty; the chosen SSID moves the user
				// to the password step.
				if (wifiListSSID.isEmpty())
					return;
				panel_step1.setVisibility(View.INVISIBLE);
				panel_step2.setVisibility(View.INVISIBLE);
				panel_step3.setVisibility(View.VISIBLE);
				panel_step4wifi.setVisibility(View.INVISIBLE);
				wifi_ssid.setText(wifiListSSID.get(position));
			}
		});
	}

	// 显示wifi列表 ,检测程序权限
	private void getWifiList() {
		// A fresh adapter over the cleared list removes old entries from the view before the new
		// scan runs.
		wifiListSSID.clear();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, wifiListSSID);
		wifi_listview.setAdapter(adapter);
		check_wifi_permission_list = true;
		CheckWifiScanPermission();
	}

	// 检查WIFI扫描权限
	private void CheckWifiScanPermission() {
		// 判断定位权限
		if (Build.VERSION.SDK_INT >= 23) {
			// 0 is PackageManager.PERMISSION_GRANTED; all three permissions must be held before
			// scanning or reading the current SSID.
			if (getActivity().checkCallingPermission(Manifest.permission.ACCESS_FINE_LOCATION) == 0 && getActivity().checkCallingPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == 0
					&& getActivity().checkCallingPermission(Manifest.permission.ACCESS_WIFI_STATE) == 0) {
				TraceLog.Print(this.getClass().getName(), "Location permissions is allowed , SDK version is " + Build.VERSION.SDK_INT);
				if (check_wifi_permission_list) {
					ScanWiFiD9000();
				} else {
					try {
						WifiInfo wifiInfo = wifiCon.getWifiConnectionInfo();
						String ssid = wifiInfo.getSSID().replace("\"", "");
						wifi_stapssid.setText(ssid);
					} catch (Exception ex) {
						wifi_stapssid.setText("");
					}
				}
			} else {
				TraceLog.Print(this.getClass().getName(), "Request loaction permissions , SDK version is " + Build.VERSION.SDK_INT);
				// The answer arrives later in onRequestPermissionsResult with request code 199.
				requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE }, 199);
			}
		} else {
			// Runtime permissions do not exist below API 23, so the request step is skipped.
			TraceLog.Print(this.getClass().getName(), "Ingore location permission request , SDK version is " + Build.VERSION.SDK_INT);
			if (check_wifi_permission_list) {
				ScanWiFiD9000();
			} else {
				try {
					WifiInfo wifiInfo = wifiCon.getWifiConnectionInfo();
					String ssid = wifiInfo.getSSID().replace("\"", "");
					wifi_stapssid.setText(ssid);
				} catch (Exception ex) {
					wifi_stapssid.setText("");
				}
			}
		}
	}

	// 扫描WIFI列表D9000
	private void ScanWiFiD9000() {
		if (wifiCon == null) {
			listener.ShowMessageByID(R.string.wifi_scan_result_failed);
		} else {
			// When Wi-Fi is off this call only turns it on and lists nothing; a later refresh does
			// the scan.
			if (wifiCon.isWifiOpened())
				ListWifiScan();
			else
				wifiCon.openWifi();
		}
	}

	// 扫描
	private void ListWifiScan() {
		try {
			if (wifiCon == null) {
				throw new Exception("wifiManager is null");
			} else if (!wifiCon.isWifiOpened()) {
				listener.ShowMessageByID(R.string.wifi_scan_disabled);
			} else {
				wifiListSSID.clear();
				// Up to three scans are tried, and the loop stops at the first one that returns
				// any results.
				int times = 3;
				while (times-- > 0) {
					wifiCon.startScan();
					List<ScanResult> list = wifiCon.getWifiScanResult();
					if (list != null && list.size() > 0) {
						// Keys are SSIDs already added, so each name shows once across both
						// passes.
						Map<String, Integer> listSSID = new HashMap<String, Integer>();
						// 优先显示编码的 d9000
						for (int i = 0; i < list.size(); i++) {
							ScanResult scanResult = list.get(i);
							if (!scanResult.SSID.isEmpty()) {
								// Only 2.4 GHz networks, below 5000 MHz, are listed. SSIDs
								// containing "evvadex" or "Evvadex" come first, then all others.
								// The map stops the same SSID from appearing twice.
								if (scanResult.frequency < 5000 && (scanResult.SSID.contains("evvadex") || scanResult.SSID.contains("Evvadex"))) {
									if (!listSSID.containsKey(scanResult.SSID)) {
										listSSID.put(scanResult.SSID, i);
										wifiListSSID.add(scanResult.SSID);
									}
								}
							}
						}
						// 非编码的D9000 (如需过滤，请取消此段代码)
						for (int i = 0; i < list.size(); i++) {
							ScanResult scanResult = list.get(i);
							if (!scanResult.SSID.isEmpty()) {
								if (scanResult.frequency < 5000 && (!scanResult.SSID.contains("evvadex") && !scanResult.SSID.contains("Evvadex"))) {
									if (!listSSID.containsKey(scanResult.SSID)) {
										listSSID.put(scanResult.SSID, i);
										wifiListSSID.add(scanResult.SSID);
									}
								}
							}
						}
						break;
					}
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, wifiListSSID);
				// For STA the results stay in wifiListSSID, and the adapter on the view is left as
				// it was.
				if (scan_type == WIFI_SCAN_TYPE.AP)
					wifi_listview.setAdapter(adapter);
				else if (scan_type == WIFI_SCAN_TYPE.STA) {

				}
				// An empty result, after all three tries, shows a no-networks message.
				if (wifiListSSID.size() <= 0) {
					listener.ShowMessageByID(R.string.wifi_scan_result_failed2);
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.ShowMessageByID(R.string.wifi_scan_result_failed);
		}
	}

	// 连接D9000 wifi
	private void ConnectToD9000Wifi() {
		// Runs on a worker thread and blocks with listener.Delay while a progress dialog is shown.
		listener.handlerDialogShow(getString(R.string.wifi_scan_connect_to_d9000));
		String message = getString(R.string.wifi_scan_connect_failed);
		boolean success = false;
		boolean iswifi = true;
		// If Wi-Fi is off, it is turned on and checked once a second, at most five times, before
		// the connection is given up as timed out.
		if (wifiCon.isWifiClosed()) {
			// 开启wifi
			iswifi = false;
			wifiCon.openWifi();
			int timeout = 5;
			while (timeout-- > 0) {
				if (wifiCon.isWifiOpened()) {
					iswifi = true;
					break;
				}
				listener.handlerDialogMessage(getString(R.string.wifi_scan_open_wifi));
				listener.Delay(1000);
			}
		} else {
			iswifi = true;
		}

		if (!iswifi) {
			message = getString(R.string.wifi_scan_connect_timeout);
			success = false;
		} else {
			// The cipher type comes from WifiConnector for the chosen SSID; INVALID stops the
			// connection.
			cipherType = wifiCon.getCipherType(connect_ssid);
			if (cipherType == WifiConnector.WifiCipherType.INVALID) {
				success = false;
				message = getString(R.string.wifi_scan_connect_failed);
			} else if (cipherType == WifiConnector.WifiCipherType.WEP || cipherType == WifiConnector.WifiCipherType.WPA || cipherType == WifiConnector.WifiCipherType.WPA2 || cipherType == WifiConnector.WifiCipherType.WPAWPA2) {
				if (connect_pass == null || connect_pass.equals("")) {
					success = false;
					message = getString(R.string.wifi_scan_connect_failed_password);
				} else {
					if (wifiCon.addNetWorkAndConnect(connect_ssid, connect_pass, cipherType)) {
						// After the join request it waits 2 s, then checks the connection up to 10
						// times a second apart, so it gives up after about 12 s.
						listener.Delay(2000);
						int timeout = 10;
						success = false;
						while (timeout-- > 0) {
							if (wifiCon.verifyConnection(connect_ssid)) {
								success = true;
								break;
							}
							listener.Delay(1000);
						}
						if (success) {
							success = true;
							message = getString(R.string.wifi_scan_connect_success);
						} else {
							success = false;
							message = getString(R.string.wifi_scan_connect_failed);
						}
					} else {
						success = false;
						message = getString(R.string.wifi_scan_connect_failed);
					}
				}
			} else {
				// Other cipher types join with whatever password was typed, with the same 2 s wait
				// and 10 checks.
				if (wifiCon.addNetWorkAndConnect(connect_ssid, connect_pass, cipherType)) {
					listener.Delay(2000);
					int timeout = 10;
					success = false;
					while (timeout-- > 0) {
						if (wifiCon.verifyConnection(connect_ssid)) {
							success = true;
							break;
						}
						listener.Delay(1000);
					}
					if (success) {
						success = true;
						message = getString(R.string.wifi_scan_connect_success);
					} else {
						success = false;
						message = getString(R.string.wifi_scan_connect_failed);
					}
				} else {
					success = false;
					message = getString(R.string.wifi_scan_connect_failed);
				}
			}
		}
		listener.handlerDialogClose();
		// Cleared before the broadcast so the next step can start a new run.
		startConfig = false;
		if (success) {
			// The Wi-Fi path goes on to send station credentials and the LAN path goes on to the
			// bind check.
			if (connectByWifi)
				getActivity().sendBroadcast(new Intent("ACTION_WIFI_WIFI_BIND_CONNECTED"));
			else
				getActivity().sendBroadcast(new Intent("ACTION_WIFI_LAN_BIND_CONNECTED"));
		} else {
			// A failure message stays in the dialog for 5 s before it closes.
			listener.handlerDialogResult(message);
			listener.Delay(5000);
			listener.handlerDialogClose();
		}
	}

	// 连接D9000STA
	private void ConnectToD9000STA() {
		// Keeps BindD9000 from starting while the credentials are being sent.
		startConfig = true;
		listener.handlerDialogShow(getString(R.string.wifi_scan_connect_to_sta));
		// 创建配置对象
		DeviceConfig config = new DeviceConfig((byte)1, _DXDCNET_CONFIG_COMMAND.DEVICE_TRANS_START);
		listener.sendCommand(config);
		listener.Delay(10);
		listener.sendCommand(config);
		listener.Delay(10);
		// Type 0x01 marks the SSID; any other value, here 0x00, marks the password.
		SendString(sta_ssid, 0x01);
		SendString(sta_pass, 0x00);
		config = new DeviceConfig((byte)1, _DXDCNET_CONFIG_COMMAND.DEVICE_TRANS_END);
		listener.sendCommand(config);
		listener.Delay(10);
		listener.sendCommand(config);
		listener.Delay(10);

		// The commit is tried up to three times; each try sends STA ON and waits up to 10 s for a
		// config ack to clear config_sta.
		int commitAttemp = 3;
		while (commitAttemp-- > 0) {
			config_sta = true;
			DeviceConfig info = new DeviceConfig((byte)1, _DXDCNET_CONFIG_DATA_STA.ON);
			listener.sendCommand(info);
			listener.Delay(100);

			int times = 10;
			while (times-- > 0) {
				if (config_sta)
					listener.Delay(1000);
				else
					break;
			}

			if (sta_commit_success)
				break;
		}
		// Cleared so a late ack no longer changes sta_commit_success.
		config_sta = false;
		sta_connect = false;
		if (sta_commit_success) {
			// 等待30秒
			int times = 30;
			while (times-- > 0)
				listener.Delay(1000);
			sta_connect = true;
		}

		if (sta_connect) {
			sta_connect = false;
			// 查符合条件的wifi sta即可，不连接
			listener.Delay(2000);
			// Scans up to 60 times, about a second apart, for the access point SSID joined
			// earlier; seeing it counts as found, without joining yet.
			int times = 60;
			while (times-- > 0) {
				wifiCon.startScan();
				List<ScanResult> list = wifiCon.getWifiScanResult();
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						ScanResult scanResult = list.get(i);
						if (!scanResult.SSID.isEmpty()) {
							if (scanResult.SSID.equals(connect_ssid)) {
								sta_connect = true;
								break;
							}
						}
					}
				}
				if (sta_connect)
					break;
				else
					listener.Delay(1000);
			}
		}

		if (sta_connect) {
			sta_connect = false;
			// 连接wifi
			int times = 3;
			while (times-- > 0) {
				if (wifiCon.addNetWorkAndConnect(connect_ssid, connect_pass, cipherType)) {
					listener.Delay(2000);
					int timeout = 10;
					while (timeout-- > 0) {
						if (wifiCon.verifyConnection(connect_ssid)) {
							sta_connect = true;
							break;
						}
						listener.Delay(1000);
					}
				} else {
					listener.Delay(1000);
				}
				if (sta_connect)
					break;
			}
		}
		// 检测网络情况
		sta_internet = false;
		if (sta_connect) {
			int times = 10;
			while (times-- > 0) {
				if (!sta_internet)
					listener.Delay(5000);
			}
		}

		startConfig = false;
		listener.handlerDialogClose();
		System.out.println("Connect result - commit :" + sta_commit_success + " sta_connect :" + sta_connect + " sta_internet :" + sta_internet);
		// 如果还都成功，进行下一步绑定操作
		if (sta_connect && sta_internet) {
			getActivity().sendBroadcast(new Intent("ACTION_WIFI_WIFI_STA_CONNECTED"));
		} else {
			getActivity().sendBroadcast(new Intent("ACTION_WIFI_WIFI_STA_SETUP"));
		}
	}

	// 发送字符串
	private void SendString(String data, int type) {
		// The string is sent in 8-byte frames numbered from 0, then one frame holding what is
		// left. Example: 19 bytes give frames 0 and 1 with 8 bytes each and frame 2 with 3 bytes.
		// String.getBytes uses the platform charset, so a 16-character value may give more than 16
		// bytes.
		byte[] bytes = data.getBytes();
		int count = bytes.length / 8;
		byte[] datas = null;
		_DXDCNET_CONFIG_DATA_TYPE action;
		if (type == 0x01)
			action = _DXDCNET_CONFIG_DATA_TYPE.STA_SSID;
		else
			action = _DXDCNET_CONFIG_DATA_TYPE.STA_PASSWORD;
		int i = 0;
		while (i < count) {
			// 发送8位
			datas = new byte[8];
			int j = 0;
			while (j < 8) {
				int old = (int) bytes[i * 8 + j];
				datas[j] = (byte) (old & 0xff);
				j++;
			}
			DeviceConfigData info = new DeviceConfigData((byte)0, action, (byte) i, (byte) datas.length, datas);
			listener.sendCommand(info);
			listener.Delay(10);
			i++;
		}

		if (bytes.length % 8 > 0) {
			datas = new byte[bytes.length % 8];
			int j = 0;
			while (j < datas.length) {
				datas[j] = bytes[i * 8 + j];
				j++;
			}
			DeviceConfigData info = new DeviceConfigData((byte)0, action, (byte) i, (byte) datas.length, datas);
			listener.sendCommand(info);
			listener.Delay(10);
		}
	}

	private void BindD9000Thread() {
		// Runs BindD9000 on a new thread because it blocks while waiting for replies.
		Thread t = new Thread() {
			@Override
			public void run() {
				BindD9000();
			}
		};
		t.start();
	}

	// 检测绑定状态
	private void CheckBind() {
		// 发送MAC地址设备请求
		mac1_recv = false;
		mac2_recv = false;
		MAC = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

		listener.handlerDialogClose();
		listener.handlerDialogShow(getString(R.string.wifi_scan_bind_check));
		// One request is sent; RecieveData stores the two replies, and both are awaited for up to
		// five one-second checks.
		MacRequest mac = new MacRequest((byte)1, _DXDCNET_DEVICE_TYPE.T_COMMAND_STATION, (byte) 1);
		listener.sendCommand(mac);

		String message = getString(R.string.wifi_scan_connect_timeout);
		boolean getResult = false;
		int timeout = 5;
		while (timeout-- > 0) {
			if (mac1_recv && mac2_recv) {
				getResult = true;
				break;
			} else {
				listener.Delay(1000);
			}
		}

		// Without both halves the device counts as unreachable, and the bind button acts as Back.
		if (!getResult) {
			handlerBindInfo(getString(R.string.wifi_scan_bind_detail6));
			can_bind = false;
			handlerBindButton();
			listener.handlerDialogClose();
			return;
		}

		String strMAC = "";
		// Each byte becomes two uppercase hex digits, so the string has 24 characters; & 0xff
		// keeps the value in 0 to 255, so for example byte 0xFA gives "FA".
		for (int i = 0; i < MAC.length; i++)
			strMAC += String.format("%02X", MAC[i] & 0xff);
		String mac_encrypt = "";

		try {
			// The encrypted hex string is the device key sent to the server; if encryption fails,
			// the dialog closes with no bind info shown.
			mac_encrypt = Crypt.Encrypt(strMAC);
		} catch (Exception e) {
			e.printStackTrace();
			message = getString(R.string.error_unknown);
			listener.handlerDialogClose();
			return;
		}
		// The first query asks whether this user already owns the device and the second asks for
		// its overall bind state. The user's own binding is checked first, then unbound, then
		// bound to someone else, then unknown device.
		String result = DBEquipmentManage.CheckBindSelf(Env.UserID, mac_encrypt);
		String result2 = DBEquipmentManage.CheckBind(mac_encrypt);
		if (result != null && result.equals(DxdcServieReturn.EQUIP_ISBELONG)) {
			handlerBindInfo(getString(R.string.wifi_scan_bind_detail2));
			can_bind = false;
			handlerBindButton();
		} else if (result2 != null && result2.equals(DxdcServieReturn.EQUIP_ISNOTBOUND)) {
			handlerBindInfo(getString(R.string.wifi_scan_bind_detail1));
			can_bind = true;
			handlerBindButton();
		} else if (result2 != null && result2.equals(DxdcServieReturn.EQUIP_ISBOUND)) {
			handlerBindInfo(getString(R.string.wifi_scan_bind_detail3));
			can_bind = false;
			handlerBindButton();
		} else if (result != null && result.equals(DxdcServieReturn.EQUIP_NOTEXISTS)) {
			handlerBindInfo(getString(R.string.wifi_scan_bind_detail5));
			can_bind = false;
			handlerBindButton();
		} else {
			handlerBindInfo(getString(R.string.wifi_scan_bind_detail4));
			can_bind = false;
			handlerBindButton();
		}
		listener.handlerDialogClose();
	}

	// 绑定D9000
	private void BindD9000() {
		// Returns at once if a connect or bind run is active; startConfig is cleared again at the
		// end.
		if (startConfig)
			return;
		startConfig = true;
		listener.handlerDialogShow(getString(R.string.wifi_scan_bind_d9000));
		// 发送MAC地址设备请求
		mac1_recv = false;
		mac2_recv = false;
		MAC = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		MacRequest mac = new MacRequest((byte)1, _DXDCNET_DEVICE_TYPE.T_COMMAND_STATION, (byte) 1);
		listener.sendCommand(mac);

		String message = getString(R.string.wifi_scan_connect_timeout);
		boolean success = false;
		boolean received = false;
		int timeout = 0;
		// The same wait as CheckBind: five checks, one second apart, for both MAC halves.
		while (timeout < 5) {
			if (mac1_recv && mac2_recv) {
				received = true;
				break;
			} else {
				listener.Delay(1000);
				timeout++;
			}
		}

		if (received) {
			String strMAC = "";
			for (int i = 0; i < MAC.length; i++)
				strMAC += String.format("%02X", MAC[i] & 0xff);
			String mac_encrypt = "";
			boolean encrypted = true;
			try {
				mac_encrypt = Crypt.Encrypt(strMAC);
			} catch (Exception e) {
				e.printStackTrace();
				message = getString(R.string.error_unknown);
				encrypted = false;
			}

			if (encrypted) {
				final String emac = mac_encrypt;
				String result = DBEquipmentManage.BindEquip(Env.UserID, emac);
				// A null or empty reply is treated the same as access denied; each known reply
				// code maps to its own message.
				if (result == null || result.equals("") || result.equals(DxdcServieReturn.ACCESS_DENIED))
					message = getString(R.string.error_access_denied);
				else if (result.equals(DxdcServieReturn.USER_NOTEXISTS))
					message = getString(R.string.error_usernotexist);
				else if (result.equals(DxdcServieReturn.EQUIP_NOTEXISTS))
					message = getString(R.string.error_equipnotexist);
				else if (result.equals(DxdcServieReturn.EQUIP_ISBOUND))
					message = getString(R.string.error_equipisbound);
				else if (result.equals(DxdcServieReturn.EXECUTE_SUCESS)) {
					success = true;
					message = getString(R.string.wifi_scan_bind_d9000_success);
				}

				else if (result.equals(DxdcServieReturn.EXECUTE_FAILED))
					message = getString(R.string.wifi_scan_bind_d9000_failed);
				else
					message = getString(R.string.error_unknown);
			}
		}

		// 推送通知
		listener.ShowMessagePush(message);

		// 设置成功后 ，下拉列表
		if (success) {
			// After a successful bind the local equipment list is refreshed from the server; if
			// that fails the final message reports the sync failure.
			if (DBEquipmentManage.updateLocalEquipments(Env.UserID))
				listener.handlerDialogMessage(getString(R.string.wifi_scan_bind_d9000_sync_success));
			else
				message = getString(R.string.wifi_scan_bind_d9000_sync_failed);
		}

		// 更新结果
		listener.handlerDialogClose();
		// Success uses the result dialog variant that leads back; failure uses the plain one.
		if (success)
			listener.handlerDialogResultBindBack(message);
		else
			listener.handlerDialogResult(message);
		// The result stays shown for 5 s before the dialog closes.
		listener.Delay(5000);
		if (listener != null)
			listener.handlerDialogClose();
		startConfig = false;
	}

	// 数据接收函数
	public void RecieveData(BasePacket data) {
		// Sets the MAC and ack flags that the waiting loops above read; other packet types are
		// ignored.
		switch (data.getCommandType()) {
		case T_COMMAND_MAC_ADDRESS:
			MacAddress mac = new MacAddress(data);
			// Replies are accepted from command station and special device types.
			if (mac.getDeviceType() == _DXDCNET_DEVICE_TYPE.T_COMMAND_STATION || mac.getDeviceType() == _DXDCNET_DEVICE_TYPE.T_SPECIAL) {
				// The low half goes to MAC indexes 0 to 5 and the high half to 6 to 11, and each
				// sets its own received flag.
				if (mac.getAddressType() == _DXDCNET_MAC_ADDRESS_TYPE.T_MAC_ADDRESS_LOW) {
					MAC[0] = mac.getMAC()[0];
					MAC[1] = mac.getMAC()[1];
					MAC[2] = mac.getMAC()[2];
					MAC[3] = mac.getMAC()[3];
					MAC[4] = mac.getMAC()[4];
					MAC[5] = mac.getMAC()[5];
					mac1_recv = true;
				} else if (mac.getAddressType() == _DXDCNET_MAC_ADDRESS_TYPE.T_MAC_ADDRESS_HIGH) {
					MAC[6] = mac.getMAC()[0];
					MAC[7] = mac.getMAC()[1];
					MAC[8] = mac.getMAC()[2];
					MAC[9] = mac.getMAC()[3];
					MAC[10] = mac.getMAC()[4];
					MAC[11] = mac.getMAC()[5];
					mac2_recv = true;
				}
			}
			break;

		case T_COMMAND_DEVICE_CONFIG_ACK:
			DeviceConfigAck ack = new DeviceConfigAck(data);
			// 返回成功
			if (ack.getAckType() == _DXDCNET_CONFIG_ACKTYPE.RESULT && ack.getSourceType() == _DXDCNET_CONFIG_ACKSOURCE.CONFIG) {
				if (config_sta) {
					sta_commit_success = ack.getResult();
					config_sta = false;
				}
			} else if (ack.getAckType() == _DXDCNET_CONFIG_ACKTYPE.NETCHECK) {
				if (ack.getResult()) {
					sta_internet = true;
				} else
					sta_internet = false;
			}
			break;
		default:
			break;
		}
	}

	// 绑定信息处理
	private void handlerBindInfo(String message) {
		// Worker threads cannot change views themselves, so the text is posted to handler.
		Message msg = this.handler.obtainMessage();
		msg.what = 0;
		msg.obj = message;
		this.handler.sendMessage(msg);
	}

	// 按钮
	private void handlerBindButton() {
		// arg1 carries can_bind: 1 labels the button as bind and 0 labels it as return.
		Message msg = this.handler.obtainMessage();
		msg.what = 1;
		msg.arg1 = can_bind ? 1 : 0;
		this.handler.sendMessage(msg);
	}

	/**
	 * Built without an explicit looper, so it uses the looper of the thread that creates the
	 * fragment. what 0 sets the bind info text and what 1 sets the bind button label.
	 */
	protected Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// 绑定信息
			case 0:
				wifi_bind_info.setText(String.valueOf(msg.obj));
				return true;

			case 1:
				wifi_bind.setText(msg.arg1 == 1 ? R.string.userdevice_bind_bind : R.string.userdevice_bind_return);
				return true;

			default:
				break;
			}
			return true;
		}
	});

}
