/*
 * Guides the user through binding a device in five panels: pick a Bluetooth LE device, read three
 * settings from it, choose a Wi-Fi network, send that network's name and password plus a
 * station-mode command, then join the network the device reported and check and perform the
 * server-side bind. Blocking work runs on plain threads that poll shared flags with one-second or
 * 100 ms delays. BLE callbacks and RecieveData set those flags: ble_read_buffer,
 * mac1_recv/mac2_recv and sta_internet. View changes from worker threads go through the Handler's
 * numbered messages. Progress between stages is also signalled by broadcasts that the receiver
 * registered in onResume listens for.
 */
package com.evvadex.d9000.tab;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evvadex.d9000.Env;
import com.evvadex.d9000.R;
import com.evvadex.d9000.ble.BleController;
import com.evvadex.d9000.ble.BleListAdapter;
import com.evvadex.d9000.ble.OnConnectCallback;
import com.evvadex.d9000.ble.OnScanCallback;
import com.evvadex.d9000.ble.OnWriteCallback;
import com.evvadex.d9000.database.DBEquipmentManage;
import com.evvadex.d9000.event.FragmentEvent;
import com.evvadex.d9000.log.TraceLog;
import com.evvadex.d9000.net.BroadcastWifiCallActivity;
import com.evvadex.d9000.net.WifiConnector;
import com.evvadex.d9000.net.dxdcBroadcastReciever;

import evvadex.Netpacket.V3.BasePacket;
import evvadex.Netpacket.V3.DeviceConfigAck;
import evvadex.Netpacket.V3.MacAddress;
import evvadex.Netpacket.V3.MacRequest;
import evvadex.Netpacket.V3.base._DXDCNET_CONFIG_ACKTYPE;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_MAC_ADDRESS_TYPE;
import evvadex.android.Parameters;
import evvadex.libcrypt.Crypt;
import evvadex.webservice.DxdcServieReturn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * The fragment is its own click listener for every button and its own BroadcastWifiCallActivity,
 * the callback object handed to the Wi-Fi broadcast receiver it registers.
 */
public class TabUserDeviceBindD9000Pro extends Fragment implements BroadcastWifiCallActivity, View.OnClickListener {

    public enum WIFI_SCAN_TYPE {
        AP, STA
    }

    public enum WifiCipherType {
        WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
    }

    /**
     * Host activity, cast in onAttach; the worker methods also cast it to Context for strings and
     * broadcasts, and onDetach sets it to null.
     */
    private FragmentEvent listener;
    private boolean connectByWifi = false;
    /**
     * SSIDs shown in the Wi-Fi list, indexed directly by list position on item click; a rescan
     * replaces the list object rather than clearing it.
     */
    private List<String> wifiListSSID = new ArrayList<String>();
    private Parameters P_server;
    private dxdcBroadcastReciever mConnectionReceiver;// 网络监听广播
    private LinearLayout panel_step1;
    private LinearLayout panel_step2;
    private LinearLayout panel_step3;
    private LinearLayout panel_step4;
    private LinearLayout panel_step5;
    private ListView ble_list_view;
    private BleListAdapter ble_list_adapter;
    private Button ble_scan;
    private TextView ble_scan_text;
    private String connect_ssid = "";
    private String connect_pass = "";
    private String connect_mac = "";
    /**
     * Each flag is set when RecieveData stores one half of the 12-byte address; CheckBind and
     * BindD9000 clear both flags before each request and wait until both are true.
     */
    private boolean mac1_recv = false;
    private boolean mac2_recv = false;
    /**
     * Bytes 0–5 come from the low-address packet and bytes 6–11 from the high-address packet;
     * replaced with a fresh zeroed array before each request.
     */
    private byte[] MAC = new byte[12];
    /**
     * True while ConnectToD9000STA or BindD9000 is running; BindD9000 returns at once when it
     * finds this set, so a second bind cannot start during either.
     */
    private boolean startConfig = false;
    private ListView wifi_listview;
    private TextView wifi_refresh;
    private TextView wifi_skip;
    private Button wifi_staconnect;
    private EditText wifi_stapssid;
    private EditText wifi_stapassword;
    private Button wifi_bind;
    private Button wifi_bind_exit;
    /**
     * Station-mode network name and password typed by the user, validated in onClick and sent over
     * BLE by ConfigBle.
     */
    private String sta_ssid = "";
    private String sta_pass = "";
    /**
     * sta_internet follows the result of the latest net-check acknowledgement; sta_connect records
     * whether the phone verified a join to the device-reported network.
     */
    private boolean sta_internet = false;
    private boolean sta_connect = false;
    private Button wifi_stabind;
    private TextView wifi_bind_info;
    /**
     * Outcome of CheckBind; when false the bind button acts as a back key instead of starting a
     * bind.
     */
    private boolean can_bind = false;
    private WifiConnector wifiCon;
    private WifiConnector.WifiCipherType cipherType = WifiConnector.WifiCipherType.INVALID;
    /**
     * Gates every button in onClick; set only once all location and Wi-Fi-state permissions are
     * known to be granted, or on API levels below 23.
     */
    private boolean ble_wifi_permission = false;

    private BleController mBleController;
    /**
     * ble_scanning stops re-entry into ScanBleDevices and ends the countdown thread early when
     * cleared.
     */
    private boolean ble_scanning = false;
    private boolean ble_connected = false;
    /**
     * ble_config marks a running read or write sequence, so a connect-success callback arriving
     * during one does not start ConnectBle again.
     */
    private boolean ble_config = false;
    private boolean ble_write = false;
    /**
     * ble_read arms capture of one reply: ble_read_data stores the first incoming message into
     * ble_read_buffer and disarms.
     */
    private boolean ble_read = false;
    private String ble_read_buffer = "";
    private String ble_address = "";
    /**
     * Key under which the receive listener is registered with BleController and later
     * unregistered; both calls must use the same value.
     */
    private String ble_read_tag = "EVVADEX_D9000";
    private OnConnectCallback bleConnectCallback;

    /**
     * Created with the looper of the thread that constructs the fragment, so worker threads can
     * change views by posting numbered messages here instead of touching them directly.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 0:// 绑定信息
                        // what 0: bind status text carried as the message object.
                        if (wifi_bind_info != null) wifi_bind_info.setText(String.valueOf(msg.obj));
                        break;
                    case 1:// 绑定按钮
                        // what 1: arg1 of 1 shows the bind label, anything else the return label,
                        // matching what onClick does with can_bind.
                        if (wifi_bind != null) wifi_bind.setText(msg.arg1 == 1 ? R.string.userdevice_bind_bind : R.string.userdevice_bind_return);
                        break;
                    case 10:// 配置串口实时倒计时
                        // what 10: countdown text, e.g. arg1 7 shows the scan-running string
                        // followed by " 7".
                        if (ble_scan_text != null) ble_scan_text.setText(getString(R.string.userdevice_bind_scan_run) + " " + String.valueOf(msg.arg1));
                        break;
                    case 11:// 配置串口扫描字样
                        // what 11: arg1 is a string resource ID, which setText(int) resolves.
                        if (ble_scan_text != null) ble_scan_text.setText(msg.arg1);
                        break;
                    case 100:// 切换步骤
                        // what 100: exactly the panel matching arg1 (1 to 5) is made visible; a
                        // value outside 1–5 hides all five.
                        panel_step1.setVisibility((msg.arg1 == 1) ? View.VISIBLE : View.GONE);
                        panel_step2.setVisibility((msg.arg1 == 2) ? View.VISIBLE : View.GONE);
                        panel_step3.setVisibility((msg.arg1 == 3) ? View.VISIBLE : View.GONE);
                        panel_step4.setVisibility((msg.arg1 == 4) ? View.VISIBLE : View.GONE);
                        panel_step5.setVisibility((msg.arg1 == 5) ? View.VISIBLE : View.GONE);
                        break;
                }
            } catch (Exception ex) {
                // Any failure while touching views is printed and ignored; the message is still
                // reported handled.
                ex.printStackTrace();
            }
            return true;
        }
    });

    /**
     * 初始化
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 加载视图，调用初始化
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are found and wired in CreateView before the view is returned.
        View view = inflater.inflate(R.layout.tab_user_device_bind_d9000pro, container, false);
        CreateView(view);
        return view;
    }

    /**
     * 连接到Activity
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Runs before onCreateView, so the listener and Wi-Fi helper exist when CreateView and
        // initBle use them.
        P_server = new Parameters(context, "D9000_PARAM");
        // The Wi-Fi helper receives the application context before getInstance is called, which
        // keeps the singleton off this activity's context.
        WifiConnector.setContext(context.getApplicationContext());
        wifiCon = WifiConnector.getInstance();

        try {
            // The host must implement FragmentEvent; otherwise attaching fails with a
            // ClassCastException carrying the activity's name.
            listener = (FragmentEvent) context;
            listener.HidePowerButtons();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement FragmentChange");
        }
    }

    /**
     * 从Activity分离
     */
    @Override
    public void onDetach() {

        // Teardown order: close any dialog, stop a running scan, disconnect BLE and drop the
        // controller, unregister both receivers, then drop the listener; each step catches its own
        // exception so a failure does not skip the rest.
        listener.handlerDialogClose();

        try {
            if (ble_scanning) {
                // The flag is cleared before stopping, which also ends the scan countdown thread
                // on its next tick.
                ble_scanning = false;
                mBleController.StopScan(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            mBleController.DisconnectBle();
            // Worker methods such as ConfigBleFinish and ble_write_data check for this null and
            // skip BLE calls afterwards.
            mBleController = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            getActivity().unregisterReceiver(mConnectionReceiver);
            mConnectionReceiver = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The countdown thread in ScanBleDevices and ConnectToD9000STA check for this null.
        listener = null;
        try {
            getActivity().unregisterReceiver(mBleScanReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetach();
    }

    /**
     * 检查权限并注册广播接收器
     */
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume; if permissions are already granted this starts a scan, which
        // ScanBleDevices ignores when one is running.
        CheckScanPermission();
        // The connectivity receiver is registered once and kept until onDetach; it carries the
        // custom actions this fragment broadcasts between binding stages.
        if (mConnectionReceiver == null) {
            // 由WIFI驱动触发的广播
            mConnectionReceiver = new dxdcBroadcastReciever(this);
            IntentFilter filter = new IntentFilter();
            // 网络改变
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // WIFI改变
            filter.addAction("ACTION_WIFI_ENABLED");
            filter.addAction("ACTION_WIFI_CONNECTED");
            filter.addAction("ACTION_WIFI_CONNECTED_FAILED");
            filter.addAction("ACTION_WIFI_LAN_BIND_CONNECTED");
            filter.addAction("ACTION_WIFI_WIFI_BIND_CONNECTED");
            filter.addAction("ACTION_WIFI_WIFI_STA_SETUP");
            filter.addAction("ACTION_WIFI_WIFI_STA_CONNECTED");
            getActivity().registerReceiver(mConnectionReceiver, filter);
        }

        // 注册代码部分 mBleScanReceiver
        IntentFilter filter = new IntentFilter();
        // Classic discovery events feed mBleScanReceiver; this registration repeats on each resume
        // and is undone only in onDetach.
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        getActivity().registerReceiver(mBleScanReceiver, filter);

    }

    /**
     * 处理网络状态改变
     */
    @Override
    public void networkChange() {
        // Network changes are only logged; the bind flow advances on the custom actions instead.
        TraceLog.Print(getClass().getName(), "bind wifi status change");
    }
    /**
     * 玩家与设备建立连接
     */
    @Override
    public void wifiConnect() {

    }
    /**
     * 连接设备失败
     */
    @Override
    public void wifiConnectFailed() {

    }
    /**
     * 设备与WIFI建立连接
     */
    @Override
    public void wifiBindWifiConnect() {

    }
    /**
     * 设备与服务器建立连接
     */
    @Override
    public void wifiBindLanConnect() {
        // Shows the result panel and runs CheckBind off the main thread, since it blocks for up to
        // five seconds and calls the server.
        handlerChangeStep(5);
        new Thread() {
            @Override
            public void run() {
                CheckBind();
            }
        }.start();
    }

    @Override
    public void wifiBindStaSetup() {
        // Shows panel 4 after the station join or net check failed.
        handlerChangeStep(4);
    }

    @Override
    public void wifiBindStaConnect() {
        // With both a verified join and a positive net check, this re-broadcasts the action that
        // leads to wifiBindLanConnect and CheckBind; otherwise it goes straight to the result
        // panel without a check.
        if (sta_connect && sta_internet) {
            getActivity().sendBroadcast(new Intent("ACTION_WIFI_LAN_BIND_CONNECTED"));
        } else {
            handlerChangeStep(5);
        }
    }

    /**
     * Must run after onAttach: it uses the listener, and initBle needs the list view found here.
     */
    protected void CreateView(View view) {

        if (listener != null) {
            // A user ID of zero or less means no signed-in user, so the host is told to log out.
            if (Env.UserID <= 0) listener.Logout();
        }

        panel_step1 = view.findViewById(R.id.user_device_bind_d9000pro_step1);
        panel_step2 = view.findViewById(R.id.user_device_bind_d9000pro_step2);
        panel_step3 = view.findViewById(R.id.user_device_bind_d9000pro_step3);
        panel_step4 = view.findViewById(R.id.user_device_bind_d9000pro_step4);
        panel_step5 = view.findViewById(R.id.user_device_bind_d9000pro_step5);
        ble_scan = view.findViewById(R.id.user_device_bind_d9000pro_ble_scan);
        ble_list_view = view.findViewById(R.id.user_device_bind_d9000pro_ble_list);
        ble_scan_text = view.findViewById(R.id.user_device_bind_d9000pro_ble_scanning);
        wifi_listview = view.findViewById(R.id.user_device_bind_d9000pro_wifilist);
        wifi_refresh = view.findViewById(R.id.user_device_bind_d9000pro_refresh);
        wifi_skip = view.findViewById(R.id.user_device_bind_d9000pro_skip_wifi);
        wifi_staconnect = view.findViewById(R.id.user_device_bind_d9000pro_connect_sta);
        wifi_stapssid = view.findViewById(R.id.user_device_bind_d9000pro_sta_ssid);
        wifi_stapassword = view.findViewById(R.id.user_device_bind_d9000pro_sta_pass);
        wifi_stabind = view.findViewById(R.id.user_device_bind_d9000pro_sta_manual);
        wifi_bind_exit = view.findViewById(R.id.user_device_bind_d9000pro_sta_back);
        wifi_bind = view.findViewById(R.id.user_device_bind_d9000pro_execute_bind);
        wifi_bind_info = view.findViewById(R.id.user_device_bind_d9000pro_bind_info);

        ble_scan.setOnClickListener(this);
        wifi_refresh.setOnClickListener(this);
        wifi_skip.setOnClickListener(this);
        wifi_staconnect.setOnClickListener(this);
        wifi_stabind.setOnClickListener(this);
        wifi_bind.setOnClickListener(this);
        wifi_bind_exit.setOnClickListener(this);

        // Tapping any panel background hides the soft keyboard.
        panel_step1.setOnClickListener(v -> listener.HideSoftInput());
        panel_step2.setOnClickListener(v -> listener.HideSoftInput());
        panel_step3.setOnClickListener(v -> listener.HideSoftInput());
        panel_step4.setOnClickListener(v -> listener.HideSoftInput());
        panel_step5.setOnClickListener(v -> listener.HideSoftInput());

        wifi_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {
                // Picking a network moves to the manual-entry panel with the SSID prefilled; the
                // password is still typed by the user.
                if (!wifiListSSID.isEmpty()) {
                    handlerChangeStep(3);
                    wifi_stapssid.setText(wifiListSSID.get(pos));
                }
            }
        });

        // Always starts on the scan panel; initBle sets up the BLE controller and device list.
        handlerChangeStep(1);
        initBle();
    }

    private void initBle() {
        // Obtains the BleController singleton and initialises it with this activity.
        mBleController = BleController.getInstance().init_ble(getActivity());
        bleConnectCallback = new OnConnectCallback() {

            @Override
            public void onConnSuccess() {
                // Starts the read sequence only when no sequence is running; ConnectBle blocks for
                // seconds, so it runs on its own thread.
                if (!ble_config) {
                    listener.handlerDialogMessage(getString(R.string.ble_config_connect_success));
                    new Thread() {
                        @Override
                        public void run() {
                            ConnectBle();
                        }
                    }.start();
                }
            }

            @Override
            public void onConnFailed() {
                // A failed connect only shows a result dialog; the user stays on the scan panel
                // and can pick a device again.
                listener.handlerDialogResult(getString(R.string.ble_config_connect_failed));
            }
        };
        InitBleListview();
    }

    private void InitBleListview() {
        ble_list_adapter = new BleListAdapter(getActivity());
        ble_list_view.setAdapter(ble_list_adapter);
        ble_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Scanning is stopped before connecting, then the chosen device's address is kept
                // and a connect is started with the shared callback.
                StopScanBle();
                final BluetoothDevice device = ble_list_adapter.getDevice(position);
                if (device == null) return;
                ble_address = device.getAddress();
                listener.handlerDialogShow(getString(R.string.ble_config_start_10pro));
                mBleController.Connect(ble_address, bleConnectCallback);
            }
        });
    }

    /**
     * 获取权限
     */
    private void CheckScanPermission() {
        // From API 23 all three permissions must be granted at runtime; if any is missing they are
        // requested with code 199 and scanning waits for onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23) {
            //6.0才用动态权限
            if (PackageManager.PERMISSION_GRANTED == getActivity().checkCallingPermission("android.permission.ACCESS_FINE_LOCATION") &&
                    PackageManager.PERMISSION_GRANTED == getActivity().checkCallingPermission("android.permission.ACCESS_COARSE_LOCATION") &&
                    PackageManager.PERMISSION_GRANTED == getActivity().checkCallingPermission(Manifest.permission.ACCESS_WIFI_STATE)) {
                TraceLog.Print(getClass().getName(), "Location permissions is allowed , SDK version is " + Build.VERSION.SDK_INT);
                ble_wifi_permission = true;
                ScanBleDevices();
            } else {
                TraceLog.Print(getClass().getName(), "Request loaction permissions , SDK version is " + Build.VERSION.SDK_INT);
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE}, 199);
            }
        } else {
            TraceLog.Print(getClass().getName(), "Ingore location permission request , SDK version is " + Build.VERSION.SDK_INT);
            // Below API 23 permissions are granted at install, so scanning starts at once.
            ble_wifi_permission = true;
            ScanBleDevices();
        }
    }

    /**
     * 获取到定位权限后处理
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request made in CheckScanPermission (code 199) is handled here.
        if (requestCode == 199) {
            String permission;
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    permission = permissions[i];
                    switch (permission) {
                        // 精准定位权限 Manifest.permission.ACCESS_FINE_LOCATION
                        case Manifest.permission.ACCESS_FINE_LOCATION:
                            // A result of 0 is PERMISSION_GRANTED; the values are stored on Env so
                            // other screens see them.
                            Env.hasPermissionFineLocation = (grantResults[i] == 0);
                            break;
                        // 大致定位权限 Manifest.permission.ACCESS_COARSE_LOCATION
                        case Manifest.permission.ACCESS_COARSE_LOCATION:
                            Env.hasPermissionCoarseLocation = (grantResults[i] == 0);
                            break;
                        // WIFI状态权限 Manifest.permission.ACCESS_WIFI_STATE
                        case Manifest.permission.ACCESS_WIFI_STATE:
                            Env.hasPermissionWifiState = (grantResults[i] == 0);
                            break;
                    }
                }
            }
            // All three must be true; a permission missing from the result arrays keeps whatever
            // value Env already held.
            if (Env.hasPermissionFineLocation && Env.hasPermissionCoarseLocation && Env.hasPermissionWifiState) {
                TraceLog.Print(getClass().getName(), "获取到了定位权限");
                ble_wifi_permission = true;
                ScanBleDevices();
            } else {
                listener.ShowMessageByID(R.string.message_permission_failed);
            }
        }
    }

    /**
     * 按钮点击事件
     */
    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click, and no button does anything until permissions are
        // granted.
        listener.HideSoftInput();
        if (!ble_wifi_permission) {
            listener.ShowMessageByID(R.string.position_scan_permission);
            return;
        }
        switch (v.getId()) {
            case R.id.user_device_bind_d9000pro_ble_scan:
                ScanBleDevices();
                break;
            case R.id.user_device_bind_d9000pro_connect_sta:
                // STA输入检查
                sta_ssid = wifi_stapssid.getText().toString();
                sta_pass = wifi_stapassword.getText().toString();
                if (sta_ssid == null || sta_ssid.equals("")) {
                    listener.ShowMessageByID(R.string.userdevice_bind_ssid_hint);
                    return;
                }
                if (sta_ssid.length() >= 17) {
                    listener.ShowMessageByID(R.string.userdevice_bind_ssid_tolong);
                    return;
                }
                if (sta_pass == null || sta_pass.equals("")) {
                    listener.ShowMessageByID(R.string.userdevice_bind_password_hint);
                    return;
                }
                if (sta_pass.length() >= 17) {
                    listener.ShowMessageByID(R.string.userdevice_bind_pass_tolong);
                    return;
                }
                // 配置STA
                new Thread() {
                    @Override
                    public void run() {
                        ConfigBle();
                    }
                }.start();
                break;
            case R.id.user_device_bind_d9000pro_refresh:
                GetWifiList();
                break;
            case R.id.user_device_bind_d9000pro_skip_wifi:
                handlerChangeStep(3);
                break;
            // Manual path: skips the station join and checks bind status directly.
            case R.id.user_device_bind_d9000pro_sta_manual:
                handlerChangeStep(5);
                new Thread() {
                    @Override
                    public void run() {
                        CheckBind();
                    }
                }.start();
                break;
            case R.id.user_device_bind_d9000pro_sta_back:
                // Acts like the back key by calling the activity's onKeyDown with no key event.
                getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, null);
                break;
            case R.id.user_device_bind_d9000pro_execute_bind:
                // can_bind comes from the last CheckBind; the bind runs on a named thread,
                // otherwise the button behaves as back, matching its label.
                if (can_bind) {
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            BindD9000();
                        }
                    };
                    thread.setName("BIND_STA");
                    thread.start();
                } else {
                    getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, null);
                }
                break;
        }
    }
    /**
     * 扫描配置串口
     */
    private void ScanBleDevices() {
        // Re-entry guard; the flag is cleared by the scan callback, StopScanBle, the countdown
        // thread or onDetach.
        if (ble_scanning) return;
        ble_scanning = true;
        ble_list_adapter.clear();
        ble_list_adapter.notifyDataSetChanged();
        ble_scan_text.setText(R.string.userdevice_bind_scan_run);
        // Results arrive through onScanning; onSuccess picks the "none found" or "scan ended" text
        // from the number of listed devices.
        mBleController.ScanBle(true, new OnScanCallback() {
            @Override
            public void onSuccess() {
                ble_scanning = false;
                if (ble_list_adapter.mBleDevices.size() <= 0) {
                    ble_scan_text.setText(R.string.userdevice_bind_scan_null);
                } else {
                    ble_scan_text.setText(R.string.userdevice_bind_scan_end);
                }
            }

            @Override
            public void onScanning(BluetoothDevice device, int rssi, byte[] scanRecord) {
                // Only devices whose name contains "EVVADEX_" in any case are listed; unnamed
                // devices are ignored.
                if (device.getName() != null && device.getName().toUpperCase().contains("EVVADEX_")) {
                    ble_list_adapter.addDevice(device, rssi);
                }
            }
        });
        new Thread() {
            @Override
            public void run() {
                // getScanTime is in milliseconds, e.g. 10000 gives a countdown of 10 down to 1,
                // one tick per second, ending early when scanning stops or the listener is gone.
                int scan_time = (mBleController.getScanTime() / 1000);
                for (int i = scan_time; i > 0; i--) {
                    if (ble_scanning == false) break;
                    if (listener == null) break;
                    handlerScan(i);
                    listener.Delay(1000);
                }
                // Always shows the scan-ended text and clears the flag when the countdown finishes
                // or breaks.
                handlerScanText(R.string.userdevice_bind_scan_end);
                ble_scanning = false;
            }
        }.start();
    }

    /**
     * 停止扫描
     */
    private void StopScanBle() {
        // Does nothing when no scan runs; the callback clears the flag and updates the text the
        // same way a finished scan does.
        if (!ble_scanning) return;
        mBleController.StopScan(new OnScanCallback() {
            @Override
            public void onSuccess() {
                ble_scanning = false;
                if (ble_list_adapter.mBleDevices.size() <= 0) {
                    ble_scan_text.setText(R.string.userdevice_bind_scan_null);
                } else {
                    ble_scan_text.setText(R.string.userdevice_bind_scan_end);
                }
            }

            @Override
            public void onScanning(BluetoothDevice device, int rssi, byte[] scanRecord) {
            }
        });
    }

    /**
     * 蓝牙扫描广播
     */
    private final BroadcastReceiver mBleScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Devices from classic discovery are added with a fixed signal value of 50 and without
            // the name filter applied to BLE scan results.
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // 发现新设备
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                ble_list_adapter.addDevice(device, 50);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // 搜索完成
            }
        }

    };

    /**
     * 发送BLE 配置串口消息
     */
    private boolean ble_read_config(String value) {
        // Default of 25 polls of 100 ms, about 2.5 seconds of waiting per attempt.
        return ble_read_config(value, 25);
    }

    /**
     * Up to 3 attempts; each clears the buffer, arms ble_read, writes, then polls count times at
     * 100 ms. With count 25 a fully silent device costs about 3 × (2.5 s + 0.1 s) = 7.8 s. Success
     * means any reply arrived; the caller parses it from ble_read_buffer.
     */
    private boolean ble_read_config(String value, int count) {
        boolean state = false;
        for (int time = 0; time < 3; time++) {
            // 日志中不输出密码
            TraceLog.Print("Send ble config : " + (value.startsWith("BT+PASS=") ? "BT+PASS=******" : value.replace("\r\n", "")));
            ble_write = false;
            // The buffer is cleared and capture armed before the write, so a reply that arrives
            // quickly is still caught.
            ble_read_buffer = "";
            ble_read = true;
            ble_write_data(value);
            for (int i = 0; i < count; i++) {
                if (ble_read_buffer.equals("")) {
                    Env.Delay(100);
                    continue;
                }
                TraceLog.Print("BLE read        : " + (ble_read_buffer.startsWith("BT+PASS=") ? "BT+PASS=******" : ble_read_buffer.replace("\r\n", "")));
                state = true;
                break;
            }
            if (state) break;
            Env.Delay(100);
        }
        // Disarming here means a late reply after the last attempt is dropped.
        ble_write = false;
        ble_read = false;
        return state;

    }

    /**
     * Read BLE data
     */
    private void ble_read_data(String msg) {
        // Only the first message after arming is kept; later ones are dropped until
        // ble_read_config arms capture again.
        if (ble_read) {
            ble_read_buffer = msg;
            ble_read = false;
        }
    }

    /**
     * 发送数据到指定蓝牙GATT
     */
    public void ble_write_data(String sendData) {
        // Nothing is written once onDetach has let the module go.
        if (mBleController == null) return;
        // The write result is recorded in ble_write; the reply itself arrives through the listener
        // registered in ConnectBle.
        mBleController.WriteBuffer(sendData, new OnWriteCallback() {
            @Override
            public void onSuccess() {
                ble_write = true;
            }

            @Override
            public void onFailed(int state) {
                ble_write = false;
            }
        });
    }

    /**
     * 连接配置串口
     */
    private void ConnectBle() {
        // The listener is copied to a local because onDetach may null the field while this thread
        // runs; the same object is used as the Context.
        final FragmentEvent listener = this.listener;
        final Context context = (Context) listener;
        listener.handlerDialogMessage(context.getString(R.string.ble_config_start_10pro));
        ble_config = true;
        // Registered before any write so replies reach ble_read_data; incoming bytes are decoded
        // with the platform default charset.
        mBleController.RegistReciveListener(ble_read_tag, msg -> ble_read_data(new String(msg)));
        listener.Delay(1000);

        ble_write = false;
        ble_read = false;
        ble_read_buffer = "";
        String sendData = "";
        listener.handlerDialogMessage(context.getString(R.string.ble_config_reading));
        // 读取SSID
        sendData = "BT+CONFIG=WIFISSID" + "\r\nOK\r\n";
        if (!ble_read_config(sendData)) {
            ConfigBleFinish();
            return;
        }
        // This name and the password read next are the network ConnectToD9000STA later searches
        // for and joins from the phone.
        connect_ssid = GetBufferData(ble_read_buffer, "BT+SSID=");// 获取SSID
        if (connect_ssid.equals("")) {
            ConfigBleFinish();
            return;
        }
        TraceLog.Print("BLE read SSID : " + connect_ssid);
        ble_read_buffer = "";
        sendData = "BT+CONFIG=WIFIPASS" + "\r\nOK\r\n";
        if (!ble_read_config(sendData)) {
            ConfigBleFinish();
            return;
        }
        connect_pass = GetBufferData(ble_read_buffer, "BT+PASS=");// 获取密码
        if (connect_pass.equals("")) {
            ConfigBleFinish();
            return;
        }
        TraceLog.Print("BLE read PASS : ******");
        ble_read_buffer = "";
        sendData = "BT+CONFIG=MCUMAC" + "\r\nOK\r\n";
        if (!ble_read_config(sendData)) {
            ConfigBleFinish();
            return;
        }
        // connect_mac is only logged in the shown code.
        connect_mac = GetBufferData(ble_read_buffer, "BT+MCUMAC=");// 获取联控MCU的MAC地址
        if (connect_mac.equals("")) {
            ConfigBleFinish();
            return;
        }
        TraceLog.Print("BLE read MAC  : " + connect_mac);
        ble_read_buffer = "";

        // 进入WIFI界面
        handlerChangeStep(2);
        GetWifiList();

        ble_config = false;
        listener.handlerDialogClose();
    }

    /**
     * 开始配置STA的SSID和Password
     */
    private void ConfigBle() {
        final FragmentEvent listener = this.listener;
        final Context context = (Context) listener;
        // Uses the link left open by ConnectBle; ble_config keeps a repeated connect success from
        // restarting the read sequence.
        ble_config = true;
        ble_write = false;
        ble_read = false;
        ble_read_buffer = "";
        String sendData = "";
        listener.handlerDialogShow(context.getString(R.string.ble_config_start_10pro));
        listener.Delay(100);
        listener.handlerDialogMessage(context.getString(R.string.ble_config_setting));
        // SSID
        sendData = "BT+SSID=" + sta_ssid + "\r\nOK\r\n";
        if (!ble_read_config(sendData)) {
            ConfigBleFinish();
            return;
        }
        String ssid_result = GetBufferData(ble_read_buffer, "BT+CONFIG=");// 检查SSID设置结果
        if (!ssid_result.equals("1")) {
            ConfigBleFinish();
            return;
        }
        // 密码
        sendData = "BT+PASS=" + sta_pass + "\r\nOK\r\n";
        if (!ble_read_config(sendData)) {
            ConfigBleFinish();
            return;
        }
        String pass_result = GetBufferData(ble_read_buffer, "BT+CONFIG=");// 检查密码设置结果
        if (!pass_result.equals("1")) {
            ConfigBleFinish();
            return;
        }
        // 设置STA模式
        sendData = "BT+CONFIG=SETSTA" + "\r\nOK\r\n";
        // The station-mode command gets 400 polls, about 40 seconds per attempt, because the reply
        // comes only after the device has acted on the command.
        if (!ble_read_config(sendData, 400)) {
            ConfigBleFinish();
            return;
        }

        String sta_result = GetBufferData(ble_read_buffer, "BT+CONFIG=");// 检查STA模式设置结果
        if (!sta_result.equals("1")) {
            ConfigBleFinish();
            return;
        }
        // 连接
        listener.Delay(1000);
        listener.handlerDialogMessage(context.getString(R.string.ble_config_waiting));
        // BLE is released before joining Wi-Fi, and ConnectToD9000STA then runs on this same
        // worker thread.
        ConfigBleFinish();
        ConnectToD9000STA();
    }

    /**
     * 断开蓝牙连接
     */
    private void ConfigBleFinish() {
        // Waits one second before disconnecting, then unregisters the receive listener and clears
        // ble_config so a later connect can run ConnectBle again.
        Env.Delay(1000);
        // After onDetach, which has let the module go, the controller and listener are gone.
        if (mBleController != null) mBleController.DisconnectBle();
        TraceLog.Print("Config ble finish!");
        if (mBleController != null) mBleController.UnregistReciveListener(ble_read_tag);
        ble_config = false;
        if (listener != null) listener.handlerDialogClose();
    }

    /**
     * 去头去尾获取数据
     */
    private String GetBufferData(String buffer, String header_tag) {
        // A reply without the OK terminator gives "". Otherwise every terminator and every
        // occurrence of the tag are removed, e.g. "BT+CONFIG=1\r\nOK\r\n" with tag "BT+CONFIG="
        // gives "1"; a reply with another header keeps that header and fails the caller's check.
        if (!buffer.contains("\r\nOK\r\n")) return "";
        return buffer.replace("\r\nOK\r\n", "").replace(header_tag, "");
    }

    /**
     * 获取WIFI列表
     */
    private void GetWifiList() {
        // A fresh list object, so an adapter set from a previous scan keeps its old data.
        wifiListSSID = new ArrayList<String>();
        ScanWiFi();
    }

    /**
     * 刷新WIFI，显示结果
     */
    private void ScanWiFi() {
        if (wifiCon != null) {
            // When Wi-Fi is off it is only switched on; no list is built until the user refreshes.
            if (wifiCon.isWifiOpened()) {
                ListWifiScan();
            } else {
                wifiCon.openWifi();
            }
        } else {
            listener.ShowMessageByID(R.string.wifi_scan_result_failed);
        }
    }

    /**
     * 获取周围可用的WIFI
     */
    private void ListWifiScan() {
        try {
            if (wifiCon == null) {
                throw new Exception("wifiManager is null");
            }
            if (!wifiCon.isWifiOpened()) {
                listener.ShowMessageByID(R.string.wifi_scan_disabled);
                return;
            }

            // Up to three scans, but the loop stops after the first scan that returns results;
            // null or empty results retry at once without waiting.
            int scanLoopCount = 3;
            wifiListSSID = new ArrayList<String>();

            while (scanLoopCount-- > 0) {
                wifiCon.startScan();
                List<ScanResult> results = wifiCon.getWifiScanResult();
                if (results == null) continue;
                if (results.size() <= 0) continue;
                ScanResult scanResult;
                HashMap<String, Integer> macList = new HashMap<String, Integer>();
                for (int i = 0; i < results.size(); i++) {
                    scanResult = results.get(i);
                    // Hidden networks and those at 5000 MHz or above are left out, so only 2.4 GHz
                    // names are listed.
                    if (scanResult.SSID.isEmpty()) continue;
                    if (scanResult.frequency >= 5000) continue;
                    // Two passes keep names without "evvadex" first and those containing it
                    // after, with each SSID listed only once across both passes.
                    if (scanResult.SSID.toLowerCase().contains("evvadex")) continue;
                    if (!macList.containsKey(scanResult.SSID)) {
                        macList.put(scanResult.SSID, i);
                        wifiListSSID.add(scanResult.SSID);
                    }
                }
                for (int i = 0; i < results.size(); i++) {
                    scanResult = results.get(i);
                    if (scanResult.SSID.isEmpty()) continue;
                    if (scanResult.frequency >= 5000) continue;
                    if (!scanResult.SSID.toLowerCase().contains("evvadex")) continue;
                    if (!macList.containsKey(scanResult.SSID)) {
                        macList.put(scanResult.SSID, i);
                        wifiListSSID.add(scanResult.SSID);
                    }
                }

                break;
            }
            // The adapter is built off the UI thread but attached on it; it shares wifiListSSID,
            // which later scans replace with a new list rather than clear.
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, wifiListSSID);
            Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    wifi_listview.setAdapter(adapter);
                }
            });

            // An empty list after scanning shows a distinct message from the scan-failure one.
            if (wifiListSSID.size() <= 0) {
                listener.ShowMessageByID(R.string.wifi_scan_result_failed2);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            listener.ShowMessageByID(R.string.wifi_scan_result_failed);
        }
    }

    /**
     * 连接到STA模块
     */
    private void ConnectToD9000STA() {
        final FragmentEvent listener = this.listener;
        // Not started once onDetach has let the screen go.
        if (listener == null) return;
        final Context context = (Context) listener;
        // Set for the whole join so BindD9000 cannot start meanwhile; cleared before the result
        // broadcast.
        startConfig = true;
        boolean find_ssid = false;
        listener.handlerDialogShow(context.getString(R.string.wifi_scan_connect_to_sta));
        // Waits ten seconds before scanning.
        for (int i = 0; i < 10; i++) {
            listener.Delay(1000);
        }
        // 寻找可用的STA模块
        for (int j = 0; j < 60; j++) {
            find_ssid = false;
            wifiCon.startScan();
            List<ScanResult> results = wifiCon.getWifiScanResult();
            if (results == null || results.size() <= 0) {
                find_ssid = false;
            } else {
                ScanResult scanResult;
                for (int i = 0; i < results.size(); i++) {
                    scanResult = results.get(i);
                    if (scanResult.SSID.isEmpty()) continue;
                    if (scanResult.SSID.equals(connect_ssid)) {
                        find_ssid = true;
                        break;
                    }
                }
            }
            if (find_ssid) break;
            listener.Delay(1000);
        }
        sta_connect = false;
        String result = context.getString(R.string.wifi_scan_connect_failed);
        if (find_ssid) {
            // 连接配置到STA模块
            cipherType = wifiCon.getCipherType(connect_ssid);
            if (cipherType == WifiConnector.WifiCipherType.INVALID) {
                result = context.getString(R.string.wifi_scan_connect_failed);
            } else if (cipherType == WifiConnector.WifiCipherType.WEP || cipherType == WifiConnector.WifiCipherType.WPA || cipherType == WifiConnector.WifiCipherType.WPA2 || cipherType == WifiConnector.WifiCipherType.WPAWPA2) {

                // Up to 3 add-and-connect attempts; after a successful request it waits 2 s, then
                // checks the connection up to 10 times a second apart.
                int try_count = 3;
                while (try_count-- > 0) {
                    if (wifiCon.addNetWorkAndConnect(connect_ssid, connect_pass, cipherType)) {
                        listener.Delay(2000);
                        for (int i = 0; i < 10; i++) {
                            if (wifiCon.verifyConnection(connect_ssid)) {
                                sta_connect = true;
                                break;
                            }
                            listener.Delay(1000);
                        }
                    } else {
                        listener.Delay(1000);
                    }
                    if (sta_connect) break;
                }
            }
        }
        // sta_internet is reset, then after a verified join the thread waits up to 30 s for
        // RecieveData to set it from a net-check acknowledgement, stopping as soon as it turns
        // true.
        int loop_sta_internet = 30;
        sta_internet = false;// 用于设置由网络检查命令返回的结果
        if (sta_connect) {
            while (loop_sta_internet-- > 0 && !sta_internet) {
                listener.Delay(1000);
            }
        }
        startConfig = false;
        listener.handlerDialogClose();
        // Both actions are among those the receiver registered in onResume listens for: success
        // leads to the bind check, failure to the manual panel.
        if (sta_connect && sta_internet) {
            context.sendBroadcast(new Intent("ACTION_WIFI_WIFI_STA_CONNECTED"));
        } else {
            context.sendBroadcast(new Intent("ACTION_WIFI_WIFI_STA_SETUP"));
        }
    }

    /**
     * 线程形式绑定
     */
    private void BindD9000Thread() {
        new Thread() {
            @Override
            public void run() {
                BindD9000();
            }
        }.start();
    }

    /**
     * 检查绑定
     */
    private void CheckBind() {
        final FragmentEvent listener = this.listener;
        final Context context = (Context) listener;
        int loop_count = 5;
        String result = "";
        // Flags are cleared and the address zeroed before requesting, so halves from an earlier
        // request are not reused.
        mac1_recv = false;
        mac2_recv = false;
        MAC = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        listener.handlerDialogClose();
        listener.handlerDialogShow(context.getString(R.string.wifi_scan_bind_check));

        // 请求MAC
        MacRequest request = new MacRequest((byte) 0x01, _DXDCNET_DEVICE_TYPE.T_COMMAND_STATION, (byte) 0x01);
        // The reply halves arrive as separate packets handled in RecieveData.
        listener.sendCommand(request);

        result = context.getString(R.string.wifi_scan_connect_timeout);
        // Polls up to 5 times a second apart. Running out leaves loop_count at -1 (5, 4, 3, 2, 1
        // pass, then the test of 0 fails and decrements it), while a break leaves it at 0 or more.
        while (loop_count-- > 0) {
            if (mac1_recv && mac2_recv) {
                break;
            }
            listener.Delay(1000);
        }

        // 超时
        if (loop_count < 0) {
            handlerBindInfo(context.getString(R.string.wifi_scan_bind_detail6));
            can_bind = false;
            handlerBindButton();
            listener.handlerDialogClose();
            return;
        }

        // 通过请求回来的MAC可以绑定
        String new_MAC = "";
        for (int i = 0; i < MAC.length; i++) {
            // Twelve bytes give 24 uppercase hex characters; masking with 0xff keeps a byte such
            // as 0xF3 printed as "F3" rather than sign-extended.
            new_MAC += String.format("%02X", (MAC[i] & 0xff));
        }

        // 获取加密后的MAC地址
        try {
            // On encryption failure the dialog closes and can_bind and the button keep their
            // previous state.
            new_MAC = Crypt.Encrypt(new_MAC);
        } catch (Exception ex) {
            ex.printStackTrace();
            result = context.getString(R.string.error_unknown);
            listener.handlerDialogClose();
            return;
        }

        // 检查该设备是否已被绑定
        String bind_string = DBEquipmentManage.CheckBindSelf(Env.UserID, new_MAC);
        String self_string = DBEquipmentManage.CheckBind(new_MAC);
        if (bind_string != null && bind_string.equals(DxdcServieReturn.EQUIP_ISBELONG)) { // 该设备已经属于自己，不需要重新绑定
            handlerBindInfo(context.getString(R.string.wifi_scan_bind_detail2));
            can_bind = false;
        } else if (self_string != null && self_string.equals(DxdcServieReturn.EQUIP_ISNOTBOUND)) { // 该设备没有被他人绑定，可以绑定
            handlerBindInfo(context.getString(R.string.wifi_scan_bind_detail1));
            can_bind = true;
        } else if (self_string != null && self_string.equals(DxdcServieReturn.EQUIP_ISBOUND)) { // 该设备已经被他人绑定
            handlerBindInfo(context.getString(R.string.wifi_scan_bind_detail3));
            can_bind = false;
        } else if (bind_string != null && bind_string.equals(DxdcServieReturn.EQUIP_NOTEXISTS)) { // 设备不存在
            handlerBindInfo(context.getString(R.string.wifi_scan_bind_detail5));
            can_bind = false;
        } else { // 其他情况
            handlerBindInfo(context.getString(R.string.wifi_scan_bind_detail4));
            can_bind = false;
        }
        // The button label is refreshed from can_bind after every completed check, matching what
        // the next click does.
        handlerBindButton();
        listener.handlerDialogClose();
    }

    /**
     * 绑定D9000
     */
    private void BindD9000() {
        final FragmentEvent listener = this.listener;
        final Context context = (Context) listener;
        // Re-entry guard shared with ConnectToD9000STA; the flag is cleared near the end of this
        // method.
        if (startConfig) return;
        startConfig = true;
        String result = "";
        boolean error = true;
        int loop_count;

        // 绑定设备
        listener.handlerDialogShow(context.getString(R.string.wifi_scan_bind_d9000));

        // 获取MAC地址
        mac1_recv = false;
        mac2_recv = false;
        MAC = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        MacRequest request = new MacRequest((byte) 1, _DXDCNET_DEVICE_TYPE.T_COMMAND_STATION, (byte) 1);
        listener.sendCommand(request);
        // Up to 5 checks a second apart; loop_count reaches 5 only when both halves never arrived,
        // which is treated as a timeout.
        for (loop_count = 0; loop_count < 5; loop_count++) {
            if (mac1_recv && mac2_recv) {
                break;
            }
            listener.Delay(1000);
        }

        result = context.getString(R.string.wifi_scan_connect_timeout);
        if (loop_count >= 5) {
            error = true;
        } else {
            String new_MAC = "";
            for (int i = 0; i < MAC.length; i++) {
                new_MAC += String.format("%02X", (MAC[i] & 0xff));
            }
            boolean encrypted = false;
            try {
                new_MAC = Crypt.Encrypt(new_MAC);
                encrypted = true;
            } catch (Exception ex) {
                ex.printStackTrace();
                result = context.getString(R.string.error_unknown);
                error = true;
            }

            if (encrypted) {
                // Each server reply maps to one message; a null, empty or access-denied reply
                // counts as access denied, and only the success reply clears error.
                String bind_result = DBEquipmentManage.BindEquip(Env.UserID, new_MAC);
                if (bind_result == null || bind_result.equals("") || bind_result.equals(DxdcServieReturn.ACCESS_DENIED)) {
                    result = context.getString(R.string.error_access_denied);
                    error = true;
                } else if (bind_result.equals(DxdcServieReturn.USER_NOTEXISTS)) {// 用户不存在
                    result = context.getString(R.string.error_usernotexist);
                    error = true;
                } else if (bind_result.equals(DxdcServieReturn.EQUIP_NOTEXISTS)) {// 设备不存在
                    result = context.getString(R.string.error_equipnotexist);
                    error = true;
                } else if (bind_result.equals(DxdcServieReturn.EQUIP_ISBOUND)) {// 设备已被绑定
                    result = context.getString(R.string.error_equipisbound);
                    error = true;
                } else if (bind_result.equals(DxdcServieReturn.EXECUTE_SUCESS)) {// 绑定成功
                    error = false;
                    result = context.getString(R.string.wifi_scan_bind_d9000_success);
                } else if (bind_result.equals(DxdcServieReturn.EXECUTE_FAILED)) {
                    result = context.getString(R.string.wifi_scan_bind_d9000_failed);
                    error = true;
                } else {
                    result = context.getString(R.string.error_unknown);
                    error = true;
                }
            }
        }
        if (!error) {
            // 更新设备
            if (DBEquipmentManage.updateLocalEquipments(Env.UserID)) {
                listener.handlerDialogMessage(context.getString(R.string.wifi_scan_bind_d9000_sync_success));
            } else {
                result = context.getString(R.string.wifi_scan_bind_d9000_sync_failed);
            }
        }
        listener.handlerDialogClose();
        // Success and failure use different result dialogs on the host.
        if (!error) {
            listener.handlerDialogResultBindBack(result);
        } else {
            listener.handlerDialogResult(result);
        }

        // 推区面板
        startConfig = false;
        // Waits 5 seconds after the result dialog, then closes it.
        listener.Delay(5000);
        listener.handlerDialogClose();
    }

    /**
     * 处理接收到的数据包
     */
    public void RecieveData(BasePacket packet) {
        // Dispatches on command type; types other than the two below are ignored.
        switch (packet.getCommandType()) {
            case T_COMMAND_MAC_ADDRESS: // 获取MAC地址
                MacAddress mac = new MacAddress(packet);
                // Only station or special device types are accepted; the low half fills bytes 0–5,
                // the high half bytes 6–11, and each sets its own flag for the polling loops in
                // CheckBind and BindD9000.
                if (mac.getDeviceType() == _DXDCNET_DEVICE_TYPE.T_COMMAND_STATION || mac.getDeviceType() == _DXDCNET_DEVICE_TYPE.T_SPECIAL) {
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
            case T_COMMAND_DEVICE_CONFIG_ACK:// D9000回复命令
                DeviceConfigAck configAck = new DeviceConfigAck(packet);
                System.out.println("NET CHECK ACK : " + configAck.ToString());
                // Only net-check acknowledgements change sta_internet, which ConnectToD9000STA is
                // polling; a later negative result clears it again.
                if (configAck.getAckType() == _DXDCNET_CONFIG_ACKTYPE.NETCHECK) {
                    if (configAck.getResult()) sta_internet = true;
                    else sta_internet = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示绑定信息
     */
    private void handlerBindInfo(String msg) {
        // Posts message 0 so the bind text is set on the handler's thread.
        Message message = handler.obtainMessage();
        message.what = 0;
        message.obj = msg;
        handler.sendMessage(message);
    }
    /**
     * 处理切换按钮文本
     */
    private void handlerBindButton() {
        Message message = handler.obtainMessage();
        message.what = 1;
        // The label choice is taken from can_bind at posting time.
        message.arg1 = can_bind ? 1 : 0;
        handler.sendMessage(message);
    }

    /**
     * 扫描倒计时
     */
    private void handlerScan(int time) {
        // Posts message 10 with the seconds left in the scan countdown.
        Message message = handler.obtainMessage();
        message.what = 10;
        message.arg1 = time;
        handler.sendMessage(message);
    }

    /**
     * 扫描文字
     */
    private void handlerScanText(int resourceID) {
        // Posts message 11 with a string resource ID.
        Message message = handler.obtainMessage();
        message.what = 11;
        message.arg1 = resourceID;
        handler.sendMessage(message);
    }

    /**
     * 切换界面
     */
    private void handlerChangeStep(int n) {
        // Posts message 100; n selects the single visible panel from 1 to 5.
        Message message = handler.obtainMessage();
        message.what = 100;
        message.arg1 = n;
        handler.sendMessage(message);
    }

}
