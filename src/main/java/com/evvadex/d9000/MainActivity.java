/*
 * Runs the app's main screen: a five-tab host whose garage, sound, control, program and user
 * fragments come from the layout, plus a UDP link to the D9000 device and several background
 * polling threads. Received bytes go from onReceiveData to MainActivityData. The packet callbacks
 * below then update the static Env fields and forward each packet to whichever tab fragments are
 * attached or resumed. Power state is held in CurrentPowerMode, IsPowerOn and DC_DIRECTION, and
 * both user commands and device feedback change it. The threads share the checkLoop flag and the
 * timestamp fields, and they hand dialog work to the main thread through the handler's numbered
 * messages.
 */
package com.evvadex.d9000;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evvadex.d9000.base.LOCO_EDIT;
import com.evvadex.d9000.base.POWER_MODE;
import com.evvadex.d9000.base.POWER_STATUS;
import com.evvadex.d9000.branch.DialogWindow;
import com.evvadex.d9000.branch.MainActivityData;
import com.evvadex.d9000.branch.MainActivityMessage;
import com.evvadex.d9000.branch.MainActivityPower;
import com.evvadex.d9000.database.DBLocoManage;
import com.evvadex.d9000.database.DBUserManage;
import com.evvadex.d9000.database.TrainDataSyncResult;
import com.evvadex.d9000.entity.Loco;
import com.evvadex.d9000.event.ConnectionEvent;
import com.evvadex.d9000.event.FragmentEvent;
import com.evvadex.d9000.event.UdpEvent;
import com.evvadex.d9000.log.DEBUG_SWITCH;
import com.evvadex.d9000.log.TraceLog;
import com.evvadex.d9000.net.BroadcastBaseCallActivity;
import com.evvadex.d9000.net.UDPConnection;
import com.evvadex.d9000.net.dxdcBroadcastReciever;
import com.evvadex.d9000.tab.TabCV;
import com.evvadex.d9000.tab.TabGarage;
import com.evvadex.d9000.tab.TabGarageLocoWagonEdit;
import com.evvadex.d9000.tab.TabGarageTrainEdit;
import com.evvadex.d9000.tab.TabLoco;
import com.evvadex.d9000.tab.TabLocoMenu;
import com.evvadex.d9000.tab.TabSound;
import com.evvadex.d9000.tab.TabUser;
import com.evvadex.d9000.tab.TabUserAbout;
import com.evvadex.d9000.tab.TabUserD9000Log;
import com.evvadex.d9000.tab.TabUserDevice;
import com.evvadex.d9000.tab.TabUserDeviceAddMac;
import com.evvadex.d9000.tab.TabUserDeviceBindD9000;
import com.evvadex.d9000.tab.TabUserDeviceBindD9000Pro;
import com.evvadex.d9000.tab.TabUserDeviceD9000;
import com.evvadex.d9000.tab.TabUserInfo;
import com.evvadex.d9000.tab.TabUserInfoBindMobile;
import com.evvadex.d9000.tab.TabUserInfoChangePass;
import com.evvadex.d9000.tab.TabUserLicence;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import evvadex.Netpacket.V3.BasePacket;
import evvadex.Netpacket.V3.BoosterPowerDC;
import evvadex.Netpacket.V3.BoosterPowerDCC;
import evvadex.Netpacket.V3.DeviceConfigAck;
import evvadex.Netpacket.V3.DeviceFeedback;
import evvadex.Netpacket.V3.MacAddress;
import evvadex.Netpacket.V3.ParameterConfig;
import evvadex.Netpacket.V3.ParameterValue;
import evvadex.Netpacket.V3.StatusRequest;
import evvadex.Netpacket.V3.ThrottleIDAssign;
import evvadex.Netpacket.V3.VersionData;
import evvadex.Netpacket.V3.base._DXDCNET_BOOSTER_AUTO_REPORT;
import evvadex.Netpacket.V3.base._DXDCNET_BOOSTER_DC_DIRECTION;
import evvadex.Netpacket.V3.base._DXDCNET_BOOSTER_OUTPUT_MODE;
import evvadex.Netpacket.V3.base._DXDCNET_BOOSTER_OUTPUT_V;
import evvadex.Netpacket.V3.base._DXDCNET_BOOSTER_POWER;
import evvadex.Netpacket.V3.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_CONFIG_ACKTYPE;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_MAC_ADDRESS_TYPE;
import evvadex.android.Parameters;
import evvadex.lib.railcomplusdata;
import evvadex.libcrypt.Crypt;
import evvadex.webservice.DxdcServer;
import evvadex.webservice.DxdcServieReturn;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * The four interfaces are how fragments, the UDP layer and the broadcast receiver call back into
 * this activity. Most overrides either forward to a fragment or post a dialog message.
 */
public class MainActivity extends FragmentActivity  implements UdpEvent, ConnectionEvent,FragmentEvent,BroadcastBaseCallActivity {

    // TAB
    private TabHost tabHost;
    /**
     * onCreate looks up tabGarage, tabProg, tabLoco, tabSound and tabUser in the layout, so they
     * live as long as the layout does. tabLocoMenu is handed in later through TabLocoMenuSet.
     */
    private TabGarage tabGarage;
    private TabCV tabProg;
    private TabLoco tabLoco;
    private TabLocoMenu tabLocoMenu;
    private TabSound tabSound;
    private TabUser tabUser;
    /**
     * The matching Change* method creates each screen from here down anew every time it opens,
     * except tabUserInfo, which is built once and reused. Each field stays null until its first
     * opening and holds only the newest instance. That is why the forwarding methods check null
     * and isAdded or isResumed before calling them.
     */
    private TabUserDevice tabDeviceList;
    private TabUserDeviceD9000 tabD9000;
    private TabUserDeviceBindD9000 tabBindD9000;
    private TabUserDeviceBindD9000Pro tabBindD9000Pro;
    private TabUserDeviceAddMac tabAddMac;
    private TabUserInfo tabUserInfo;
    private TabGarageTrainEdit tabTrainEdit;
    private TabGarageLocoWagonEdit tabLocoWagonEdit;
    // FRAGMENT
    private FragmentManager fragmentManager;
    /**
     * Every Change* method reuses this field: each begins a fresh transaction on a child fragment
     * manager and commits it, so the field only ever holds the last transaction.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * These are the host fragments of the garage and user tabs, taken from the manager's list at
     * edit_index and user_index. Their child managers hold the editor and user sub-screens that
     * the back key pops.
     */
    private Fragment fragmentEdit;
    private Fragment fragmentUser;
    // FRAGMENT_INDEX
    private int key = 0;
    /**
     * These indices serve both as tab positions and as positions in getFragments(). They match the
     * addTab order garage 0, sound 1, control 2, program 3, user 4, so reordering the tabs or the
     * layout fragments means changing them too.
     */
    private int edit_index = 0;
    private int loco_index = 2;
    private int user_index = 4;
    // VIEW
    private MainActivityMessage viewMessage;
    private MainActivityData viewData;
    private MainActivityPower viewPower;
    // POWER STATUS
    public boolean IsPowerOn = false;
    /**
     * Every power packet and the meter layout are built from this mode. Init sets it from
     * Env.POWER_MODE_DEFAULT, PowerModeSelect sets it from the user's choice, and feedback sets it
     * when the device reports a different output.
     */
    private POWER_MODE CurrentPowerMode;

    // MENU EXPAND
    public boolean IsMenuExpand = false;


    // VARIABLES
    private boolean checkLoop = true;
    /**
     * Preference store named "D9000_PARAM" that holds the first-boot marker, the language code and
     * the saved user id. It must exist before InitLanguage reads from it.
     */
    private Parameters P_server;
    private AlertDialog exitWindow;

    /**
     * This is null when Wechat.getWechatAPI returns none, which is why ChangeUserInfomationWechat
     * and CheckWechat test for null before use.
     */
    protected IWXAPI mWxApi;
    /**
     * Time of the last SetCheckTime call. The link thread marks the device offline once this is
     * older than Env.NET_CHECK_INTERVAL.
     */
    private Date checkLinkTime;
    /**
     * Time of the app's last own internet check, or of the device's last NETCHECK ack. The server
     * thread reruns the check when this is older than the interval.
     */
    private Date checkInternetTime;

    /**
     * alarmTime is when the last alarm dialog opened, and IsAlarm says whether one is showing.
     * Together they rate-limit alarm dialogs in MainNetDeviceFeedback.
     */
    private Date alarmTime;
    private boolean IsAlarm = false;

    // TAB TAG
    private final String tab_name_garage = "GARAGE";
    private final String tab_name_sound = "SOUND";
    private final String tab_name_control = "CONTROL";
    private final String tab_name_program = "PROGRAM";
    private final String tab_name_user = "USER";

    // PARAMETER
    private final String param_first_boot = "FIRST_BOOT";

    // RAILCOM
    private ArrayList railcom_list = new ArrayList();
    /**
     * Only the trace line in onTabChanged reads this.
     */
    private int prevTabIndex = -1;
    /**
     * Direction used in DC power packets. SetDCDirection and DC feedback packets overwrite it, and
     * Init resets it to POSITIVE.
     */
    private  _DXDCNET_BOOSTER_DC_DIRECTION DC_DIRECTION = _DXDCNET_BOOSTER_DC_DIRECTION.POSITIVE;
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        P_server = new Parameters(this, "D9000_PARAM");
        // The language is applied before setContentView so that the inflated layout resolves its
        // strings with the chosen locale.
        InitLanguage();
        // The fragments inflated by setContentView already send (TabLoco requests its loco)
        viewData = new MainActivityData(this);
        setContentView(R.layout.activity_main);
        // Registered here and removed again in onDestroy.
        ActivityList.addActivity(this);

        // permitAll switches off every StrictMode thread check, so disk or network calls made on
        // this thread are not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        mWxApi = Wechat.getWechatAPI(this);
        // Keeps the display on for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // D9000参数设置 首次启动画面(用户指南画面)控制
        String boot_value = P_server.ReadString(param_first_boot);
        // A null or empty marker means first launch: the guide opens once and the marker is saved,
        // so later launches skip it.
        if(boot_value == null || boot_value.equals(""))
        {
            // 启动用户指南
            DialogWindow.CreateUserGuideWindow(this);
            P_server.SaveString(param_first_boot, "first_boot");
        }
        fragmentManager = getSupportFragmentManager();
        // VIEW
        viewMessage = new MainActivityMessage(this);
        // viewPower has to exist before the tab listener or Init touch the power menu. Its layout
        // is built before its listeners.
        viewPower = new MainActivityPower(this);
        //Power Button
        viewPower.InitPowerMenuLayout();
        viewPower.InitPowerMenuListener();

        // Fragment
        tabHost = (TabHost)findViewById(R.id.main_view_tabhost);

        // The casts assume the layout places these classes at these ids. Swapping one in the
        // layout throws ClassCastException here.
        tabGarage = (TabGarage)fragmentManager.findFragmentById(R.id.main_fragment_group);
        tabProg = (TabCV)fragmentManager.findFragmentById(R.id.main_fragment_program);
        tabLoco = (TabLoco)fragmentManager.findFragmentById(R.id.main_fragment_loco);
        tabSound = (TabSound)fragmentManager.findFragmentById(R.id.main_fragment_sound);
        tabUser = (TabUser)fragmentManager.findFragmentById(R.id.main_fragment_userset);


        // TAB
        tabHost.setup();

        // The tabHost.setup() call above is required before addTab on a TabHost found by id. The
        // call order here fixes the tab indices 0 to 4 that edit_index, loco_index and user_index
        // rely on, and each tab shows the layout fragment with the given id.
        addTab(tab_name_garage, R.drawable.tab_icon_group, R.id.main_fragment_group);
        addTab(tab_name_sound, R.drawable.tab_icon_sound, R.id.main_fragment_sound);
        addTab(tab_name_control, R.drawable.tab_icon_loco, R.id.main_fragment_loco);
        addTab(tab_name_program, R.drawable.tab_icon_program, R.id.main_fragment_program);
        addTab(tab_name_user, R.drawable.tab_icon_setting, R.id.main_fragment_userset);


        // Relies on the manager listing the layout fragments so that index 0 is the garage host
        // and index 4 the user host.
        fragmentEdit = fragmentManager.getFragments().get(edit_index);
        fragmentUser = fragmentManager.getFragments().get(user_index);
        // The change listener is not attached yet, so this first switch to the control tab runs
        // none of onTabChanged. The loco is requested after Init instead.
        tabHost.setCurrentTab(loco_index);
        // TAB 大小设定
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)tabHost.getTabWidget().getLayoutParams();
        // The tab bar height is the screen height in pixels times TAB_WIDGET_SCALE, truncated to
        // int. For example, 1920 × 0.08 = 153.6 gives 153 pixels.
        params.height = (int)(DeviceDefine.DEVICE_HEIGHT_PIXELS * DeviceDefine.TAB_WIDGET_SCALE);
        tabHost.getTabWidget().setLayoutParams(params);

        for(int i = 0; i < tabHost.getTabWidget().getChildCount(); i++)
        {
            // CUSTOM TAB
            ImageView icon = (ImageView)tabHost.getTabWidget().getChildAt(i).findViewById(R.id.main_tab_button_item);
            RelativeLayout.LayoutParams icon_params = (RelativeLayout.LayoutParams)icon.getLayoutParams();
            // Each icon's height is computed from the unrounded product before truncation. For
            // example, 1920 × 0.08 × 0.6 = 92.16 gives 92 pixels.
            icon_params.height = (int)(DeviceDefine.DEVICE_HEIGHT_PIXELS * DeviceDefine.TAB_WIDGET_SCALE * DeviceDefine.TAB_BUTTON_SCALE);
            icon.setLayoutParams(icon_params);
        }

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                TraceLog.Print("Fragment index : " + prevTabIndex + "/" + tabHost.getCurrentTab());
                prevTabIndex = tabHost.getCurrentTab();

                // Runs on every tab change, before the per-tab work.
                CheckMenuExpand();

                // The control and program tabs show the power buttons, while the garage, sound and
                // user tabs hide them. Entering control reloads the loco, entering garage reloads
                // the list, and any other tag shows the buttons.
                switch(tabId) {
                    case tab_name_control:
                        tabLoco.LoadLoco();
                        ShowPowerButtons();
                        break;
                    case tab_name_garage:
                        tabGarage.LoadList();
                        HidePowerButtons();
                        break;
                    case tab_name_program:
                        ShowPowerButtons();
                        break;
                    case tab_name_sound:
                        HidePowerButtons();
                        break;
                    case tab_name_user:
                        HidePowerButtons();
                        break;
                    default:
                        ShowPowerButtons();
                        break;
                }
                // getCurrentFocus() supplies the window token, so without a focused view there is
                // no window to hide the keyboard from.
                if (getCurrentFocus() != null) {
                    // 只有当前页面有焦点的时候 才会隐藏键盘
                    InputMethodManager manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
                    if(manager != null)
                    {
                        manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                }
            }
        });

        // INIT
        Init();
        // By this point Init has registered the listener and sent the throttle id request. The
        // loco request goes out only when the control fragment is attached.
        if(tabLoco != null && tabLoco.isAdded())
        {
            tabLoco.LoadLocoRequest();
        }
        // STATUS REQUEST
        viewPower.RequestPowerStatus();

        // DEBUG ON
        if(DEBUG_SWITCH.DEBUG_UI_ON)
        {
            // With the debug switch on, a warning text view shows the server addresses, app
            // version and user id.
            TextView txtWarning = (TextView)findViewById(R.id.main_test_warning);
            String txtData = "";
            txtData += DxdcServer.SERVICE_URL + "\n";
            txtData += Env.SERVER_URL + "\n";
            // The version is shown truncated to a whole number, so 12.7 appears as 12.
            txtData += Env.APK_VERSION_NAME + "(" + Double.valueOf(Env.APK_VERSION).intValue() + ")\n";
            txtData += "USER=" + Env.UserID;
            txtWarning.setText(txtData);
            // VISIBLE
            txtWarning.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 隐藏键盘
        HideSoftInput();
        // The activity receives touch events only when no view consumed them, so tapping empty
        // space hides the keyboard.
        return super.onTouchEvent(event);
    }


    // Button响应方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first pops a sub-screen from the garage or user tab's child back stack, and opens
        // the exit dialog only when there is nothing to pop. Other keys do nothing here.
        // ChangeEditListFragmentSave and the handler call this with a null event, which works
        // because only keyCode is read.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // BACK
            if ((tabHost.getCurrentTab() == edit_index ) && fragmentEdit.getChildFragmentManager().getBackStackEntryCount() > 0) {
                fragmentEdit.getChildFragmentManager().popBackStack();
            } else if ((tabHost.getCurrentTab() == user_index ) && fragmentUser.getChildFragmentManager().getBackStackEntryCount() > 0) {
                fragmentUser.getChildFragmentManager().popBackStack();
            }
            else
            {
                DialogWindow.CreateExitWindow(this);
            }
        }
        return false;
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onResume() {
        super.onResume();
        // The activity in front takes the received packets
        UDPConnection.SetListener(this);
        // 广播接收，验证微信授权
        if (mBroadcastReceiver == null) {
            // The null test keeps the receiver from being registered again on later resumes. It
            // stays registered until onDestroy, and the one receiver takes both actions below.
            mBroadcastReceiver = new dxdcBroadcastReciever(this);
            IntentFilter myIntentFilter = new IntentFilter();
            myIntentFilter.addAction("WECHAT_AUTH");
            myIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(mBroadcastReceiver, myIntentFilter);
        }
    }
    // 接收微信验证广播; 接收网络变化广播
    private dxdcBroadcastReciever mBroadcastReceiver;
    @Override
    public void onDestroy() {
        // Clearing checkLoop stops the polling threads at their next pass.
        super.onDestroy();
        // 关闭线程
        checkLoop = false;
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, for instance when the activity is destroyed before its first onResume. The
        // catch keeps onDestroy going so removeActivity still runs.
        try
        {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        ActivityList.removeActivity(this);
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////
    private void addTab(String tabName, int imgRes, int fragmentID) {
        // 初始化、添加TAB
        View v = LayoutInflater.from(this).inflate(R.layout.tab_widget_button, null);
        // The indicator is a custom view holding just the icon. The tag name is what onTabChanged
        // switches on.
        ImageView img = (ImageView)v.findViewById(R.id.main_tab_button_item);
        img.setImageResource(imgRes);

        tabHost.addTab(tabHost.newTabSpec(tabName).setIndicator(v).setContent(fragmentID));
    }

    @Override
    public Resources getResources() {
        // Every resource lookup first applies a Configuration reset by setToDefaults, whose font
        // scale is 1, so the device's font size setting does not resize this activity's text.
        Resources res = super.getResources();
        Configuration config=new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics() );
        return res;
    }
    /**About Config*/
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
    // 语言初始化
    private void InitLanguage()
    {
        // SET LANGUAGE 语言
        String language = P_server.ReadString("D9000_LANGUAGE", "");
        // The stored codes CN_zh, CN_tw and EN select SetLanguageSC, SetLanguageTC and
        // SetLanguageEN. Any other code, or none, falls back to SetLanguage on the base context.
        if(language != null && !language.equals(""))
        {
            // 保留参数 使用参数中的语言设定
            if(language.equals("CN_zh"))
            {
                Language.SetLanguageSC(getBaseContext());
            }
            else if(language.equals("CN_tw"))
            {
                Language.SetLanguageTC(getBaseContext());
            }
            else if(language.equals("EN"))
            {
                Language.SetLanguageEN(getBaseContext());
            }
            else
            {
                Language.SetLanguage(getBaseContext());
            }
        }
        else
        {
            // 使用手机的语言编码
            Language.SetLanguage(getBaseContext());
        }
    }
    @Override
    public void SetLanguage(String language) {
        // A null language is ignored. Otherwise the code is saved first so that InitLanguage reads
        // the new value back. Views that are already inflated are not rebuilt here.
        if (language != null) {
            P_server.SaveString("D9000_LANGUAGE", language);
            // 更新语言
            InitLanguage();
        }
    }
    //////////////////////////////////////////////////////////////////////////////
    // 初始化设置
    private void Init() {
        // 检查时间
        Calendar calendar  =   Calendar.getInstance();
        // The three timestamps start one day in the past, assuming each interval is under a day.
        // On the first passes the link looks stale and shows offline until SetCheckTime runs, the
        // internet check runs at once, and the first alarm is not held back.
        calendar.setTime(new Date());
        calendar.set(Calendar.DATE,   calendar.get(Calendar.DATE)   -   1);
        checkLinkTime = calendar.getTime();
        checkInternetTime = calendar.getTime();
        alarmTime = calendar.getTime();

        // 启动检查线程
        CheckD9000LinkThread();
        // Each call starts its own thread. The link, server, loco-sync and device-update threads
        // loop while checkLoop is true.
        CheckServerThread();
        CheckLocoSyncThread();
        CheckDeviceUpdateThread();
        CheckAppUpdateThread();
        CheckRailcomPlusThread();

        // 设定电源状态
        CurrentPowerMode = Env.POWER_MODE_DEFAULT;
        // The mode and DC direction are reset before the meter and mode display are drawn, so the
        // screen shows the default mode until device feedback says otherwise.
        DC_DIRECTION = _DXDCNET_BOOSTER_DC_DIRECTION.POSITIVE;
        PowerModeChange(CurrentPowerMode);

        // 初始化模式显示
        viewPower.SetViewPowerMode();
        // This throttle's 12-byte id: address 0 and the assignment command head the request, ten
        // bytes from the Android id follow; the assignment echoes bytes 8 to 11
        UUID uid = UUID.nameUUIDFromBytes(String.valueOf(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)).getBytes());
        // This writes 1 + 1 + 2 + 8 = 12 bytes big-endian from index 0, so Env.MAC needs at least
        // 12 bytes or the put throws BufferOverflowException. The short keeps the low 16 bits of
        // the UUID's high half. nameUUIDFromBytes is deterministic, so one device id yields the
        // same bytes on every launch. A missing ANDROID_ID becomes the string "null" through
        // String.valueOf and still yields a fixed id.
        ByteBuffer.wrap(Env.MAC).put((byte) 0).put((byte) _DXDCNET_COMMAND_TYPE.T_COMMAND_THROTTLE_ID_ASSIGN.getValue())
                .putShort((short) uid.getMostSignificantBits()).putLong(uid.getLeastSignificantBits());
        // take the packets before onResume does, or the one assignment can reach no listener
        UDPConnection.SetListener(this);
        // The reply reaches MainThrottleIDAssign, which keeps it only when its head matches these
        // bytes.
        viewData.SendThrottleIDRequest();
    }
    // 线程 D9000连接检查
    private void CheckD9000LinkThread() {
        // Once a second this thread judges the link from checkLinkTime, re-requests the MAC and
        // versions while either firmware version is unknown, logs status when tracing, and sends a
        // status request. With a 5000 ms interval, a last reply 6 s ago gives OFFLINE and
        // ControllerConnected false.
        new Thread() {
            @Override
            public void run() {
                while (checkLoop) {
                    try {
                        // 状态标点显示
                        if(new Date().getTime() - checkLinkTime.getTime() > Env.NET_CHECK_INTERVAL)
                        {
                            // D9000 无响应
                            viewPower.SetViewPowerStatus(POWER_STATUS.OFFLINE);
                            Env.ControllerConnected = false;
                        }
                        else
                        {
                            Env.ControllerConnected = true;
                        }

                        // 版本未知时重新请求
                        if(Env.ControllerConnected)
                        {
                            // A version of 0 or less counts as not yet received. Once both
                            // versions are positive this branch stops running and
                            // CheckDeviceUpdateThread starts comparing them.
                            if(Env.D9000_VERSION_CORE_SOFT <= 0 || Env.D9000_VERSION_MAIN_SOFT <= 0)
                            {
                                // MAC
                                viewData.SendMacRequest();
                                // 设备版本
                                viewData.SendVersionRequest();
                                // The OLED language and protection values are pushed only when the
                                // core firmware meets the V20 requirement.
                                if(VersionRequire.GET_CORE_SOFT_REQUIRE_V20())
                                {
                                    ChangeOledLanguage();
                                    ChangeProtectValue();
                                }
                            }
                        }

                        // 连接状态
                        if(DEBUG_SWITCH.PRINT_TRACE_NET_STATUS)
                        {
                            TraceLog.Print("\n****** d9000 network Controller [D9000 connect :" + Env.ControllerConnected + " / internet:" + Env.ControllerInternet  + " / STA:" + Env.STAConnect + "] [Application internet:" + Env.InternetConnected  + " / Web Server :" + Env.WebServerConnected + "]");
                        }
                        // 版本信息
                        if(DEBUG_SWITCH.PRINT_TRACE_D9000_INFO)
                        {
                            TraceLog.Print("\n^^^^^^ DEVICE INFO : Main(wifi) [" + Env.D9000_VERSION_MAIN_HARD + "/" + Env.D9000_VERSION_MAIN_SOFT + "] Core(stm32) [" + Env.D9000_VERSION_CORE_HARD + "/" + Env.D9000_VERSION_CORE_SOFT + "] ");
                        }
                        // STATUS REQUEST
                        SendStatusRequest();

                        // Any exception, including an interrupt during the sleep, is printed and
                        // the loop carries on.
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }
    // 服务器通讯
    private void CheckServerThread() {
        new Thread() {

            @Override
            public void run() {
                while (checkLoop) {
                    try {
                        // Re-runs the internet check once the last one, or the device's last
                        // NETCHECK ack, is older than NET_CHECK_INTERVAL, then restarts the clock.
                        if(new Date().getTime() - checkInternetTime.getTime() > Env.NET_CHECK_INTERVAL)
                        {
                            // 检查网络
                            BackgroudLoader.CheckIntenet();
                            checkInternetTime = new Date();
                        }
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }
    // 线程 机车数据同步
    private void CheckLocoSyncThread() {
        new Thread() {
            @Override
            public void run() {
                // sync_wait starts at the full interval so the first pass syncs at once.
                // Afterwards it grows by one per one-second pass. With an interval of 60, the next
                // sync comes 61 passes later, or on the first pass after LOCO_DATA_CHANGED is set.
                int sync_wait = Env.LOCO_DATA_SYNC_INTERVAL;
                while (checkLoop) {
                    try {
                        if(sync_wait >= Env.LOCO_DATA_SYNC_INTERVAL || Env.LOCO_DATA_CHANGED)
                        {
                            // DATA SYNC
                            sync_wait = 0;
                            // sync_wait is reset even when offline or while a sync is running, so
                            // a skipped sync waits a full interval for the next try.
                            // LOCO_DATA_SYNCING keeps two syncs from overlapping.
                            // LOCO_DATA_CHANGED is cleared before the sync, so changes made during
                            // it trigger another.
                            if(Env.InternetConnected && !Env.LOCO_DATA_SYNCING)
                            {
                                // SYNCING
                                Env.LOCO_DATA_SYNCING = true;
                                Env.LOCO_DATA_CHANGED = false;
                                // DATA SYNC
                                TrainDataSyncResult result = DBLocoManage.SyncLocoData(Env.UserID);
                                // TRACE
                                if(DEBUG_SWITCH.PRINT_TRACE_LOCO_SYNC)
                                {
                                    TraceLog.Print(result.getPrintData());
                                }
                                // A count of 0 or below is replaced by the result, and a positive
                                // count is added to. For example, 2 followed by a result of 3
                                // gives 5.
                                if(Env.LOCO_DATA_SYNC <= 0)
                                {
                                    Env.LOCO_DATA_SYNC = result.getLocalSync();
                                }
                                else
                                {
                                    Env.LOCO_DATA_SYNC += result.getLocalSync();
                                }
                                // SYNCED
                                Env.LOCO_DATA_SYNCING = false;
                            }
                        }
                        else
                        {
                            sync_wait += 1;
                        }

                        // A positive count shows one push message and resets the count to 0. It
                        // then refreshes the garage list, loco menu and loco control through
                        // runOnUiThread, because fragments must be touched on the UI thread.
                        if(Env.LOCO_DATA_SYNC > 0)
                        {
                            ShowMessagePush(getString(R.string.message_loco_list_sync));
                            Env.LOCO_DATA_SYNC = 0;
                            // UI
                            if(tabGarage != null && tabGarage.isAdded())
                            {
                                runOnUiThread(()->{ tabGarage.RefreshData(); });
                            }
                            if(tabLocoMenu != null && tabLocoMenu.isAdded())
                            {
                                runOnUiThread(()->{ TabLocoMenuReload(); });
                            }
                            // Refresh
                            if(tabLoco!= null && tabLoco.isAdded())
                            {
                                runOnUiThread(()->{ tabLoco.LoadLoco(); });
                            }
                            // With no loco loaded (id 0 or below), the control tab both loads a
                            // loco and requests its data.
                            if(Env.CurrentLocoID <= 0)
                            {
                                // 没有加载机车
                                runOnUiThread(()->{ tabLoco.LoadLoco();tabLoco.LoadLocoRequest(); });
                            }
                        }

                        Thread.sleep(1000);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }
    // D9000 版本检测
    private void CheckDeviceUpdateThread() {
        new Thread() {

            @Override
            public void run() {
                while (checkLoop) {
                    try {
                        // This branch only logs, and only once the link is up, both versions are
                        // known and either version is below the required one.
                        if(Env.ControllerConnected && Env.D9000_VERSION_CORE_SOFT > 0 && Env.D9000_VERSION_MAIN_SOFT > 0)
                        {
                            // 设备版本低于要求版本
                            if((Env.D9000_VERSION_CORE_SOFT < Env.D9000_VERSION_REQUEST_CORE) || (Env.D9000_VERSION_MAIN_SOFT < Env.D9000_VERSION_REQUEST_MAIN))
                            {
                                if(DEBUG_SWITCH.PRINT_TRACE_D9000_INFO)
                                {
                                    TraceLog.Print("^^^^^^ DEVICE UPDATE : MAIN    [" + Env.D9000_VERSION_MAIN_SOFT + "] [" + Env.D9000_VERSION_REQUEST_MAIN + "]Core    [" + Env.D9000_VERSION_CORE_SOFT + "] [" + Env.D9000_VERSION_REQUEST_CORE + "]");
                                }
                            }
                        }
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }
    // APP 版本检测
    private void CheckAppUpdateThread() {
        // Below API level 23 no update check is made. The check is a single pass rather than a
        // loop, runs on its own thread, and raises its window through handler message 0.
        if(Build.VERSION.SDK_INT < 23)
        {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                // 在线版本比当前版本高
                if(BackgroudLoader.getAndroidVersionCode() > Env.APK_VERSION)
                {
                    // 升级提示窗口
                    handlerUpdateWindow();
                }
            }
        }.start();
    }
    // 线程 RAILCOM PLUS
    private void CheckRailcomPlusThread() {
        new Thread() {

            @Override
            public void run() {
            }
        }.start();
    }

    ////////////////////////////////////////////////////////////////////////////////////
    // 返回网络连接
    @Override
    public void onNetworkChange() {
        // 更新网络状态
        Env.checkNetWork(this);
        // MAC
        viewData.SendMacRequest();
        // 设备版本
        viewData.SendVersionRequest();
        // Repeats the link thread's MAC and version requests right after a network change, and
        // pushes the OLED language only when the core firmware meets the V20 requirement.
        if(VersionRequire.GET_CORE_SOFT_REQUIRE_V20())
        {
            ChangeOledLanguage();
            ChangeProtectValue();
        }

        // Asks again for the loaded loco's data, but only when the control fragment is attached.
        if(tabLoco != null && tabLoco.isAdded()) { tabLoco.LoadLocoRequest(); }
    }
    // 微信token取得
    @Override
    public void onGetWechatToken() {
        // The whole bind runs on a background thread and reports through the handler. A spinner
        // opens first, then each outcome closes it and opens a cancelable result dialog (message
        // 21). The code comes from the "CODE" entry of the "DATA" preferences, and an empty code
        // gives the code00 message.
        new Thread()
        {
            @Override
            public void run()
            {
                handlerDialogShow(getString(R.string.wechat_bind_start));
                // TOKEN GET
                try
                {
                    SharedPreferences sp = getApplicationContext().getSharedPreferences("DATA", Context.MODE_PRIVATE);
                    String code = sp.getString("CODE", "");
                    // 获取 ACC TOKEN 和 UID
                    if(!code.equals(""))
                    {
                        // A null user map means the code exchange failed, which gives the code01
                        // message.
                        HashMap<String, String> weChatUser = Wechat.getWechatUserHttps(code);
                        if(weChatUser != null)
                        {
                            // UNIONID&OPENID加密
                            String unionid = Crypt.Encrypt(weChatUser.get("unionid"));
                            // Both ids are encrypted before being passed to bindWechat. The reply
                            // selects one message: null, empty or ACCESS_DENIED, then
                            // USER_NOTEXISTS, WECHAT_ISEXISTS, EXECUTE_FAILED and EXECUTE_SUCESS,
                            // with code14 for anything else.
                            String openid = Crypt.Encrypt(weChatUser.get("OPENID"));
                            // 发送服务器绑定
                            String res = DBUserManage.bindWechat(Env.UserID, unionid, openid);
                            if(res == null || res.equals("") || res.equals(DxdcServieReturn.ACCESS_DENIED))
                            {
                                handlerDialogClose();
                                handlerDialogResult(getString(R.string.wechat_bind_failed_code11));
                            }
                            else if(res.equals(DxdcServieReturn.USER_NOTEXISTS))
                            {
                                handlerDialogClose();
                                handlerDialogResult(getString(R.string.wechat_bind_failed_code12));
                            }
                            else if(res.equals(DxdcServieReturn.WECHAT_ISEXISTS))
                            {
                                handlerDialogClose();
                                handlerDialogResult(getString(R.string.wechat_bind_failed_used));
                            }
                            else if(res.equals(DxdcServieReturn.EXECUTE_FAILED))
                            {
                                handlerDialogClose();
                                handlerDialogResult(getString(R.string.wechat_bind_failed_code13));
                            }
                            else if(res.equals(DxdcServieReturn.EXECUTE_SUCESS))
                            {
                                // HEAD URL保存
                                try
                                {
                                    // The head image URL is saved only when present and non-empty.
                                    // It sits inside its own try, so a failure here still lets the
                                    // success path refresh the user and report success.
                                    String headurl = weChatUser.get("headimgurl");
                                    if(headurl != null && !headurl.equals(""))
                                    {
                                        // Url加密
                                        String encodeURL = Crypt.Encrypt(headurl);
                                        // 数据库保存
                                        DBUserManage.editUserHeadURL(Env.UserID, encodeURL);
                                    }

                                }
                                catch(Exception e)
                                {
                                    e.printStackTrace();
                                }
                                // refreshUserinfo runs before ReloadUserInfo so that the reloaded
                                // screens can show the new binding.
                                DBUserManage.refreshUserinfo(Env.UserID);
                                // 刷新用户信息UI
                                ReloadUserInfo();

                                handlerDialogClose();
                                handlerDialogResult(getString(R.string.wechat_bind_success));
                            }
                            else
                            {
                                handlerDialogClose();
                                handlerDialogResult(getString(R.string.wechat_bind_failed_code14));
                            }
                        }
                        else
                        {
                            handlerDialogClose();
                            handlerDialogResult(getString(R.string.wechat_bind_failed_code01));
                        }
                    }
                    else
                    {
                        handlerDialogClose();
                        handlerDialogResult(getString(R.string.wechat_bind_failed_code00));
                    }
                }
                catch(Exception e)
                {
                    // Any exception during the bind gives the code99 message.
                    handlerDialogClose();
                    handlerDialogResult(getString(R.string.wechat_bind_failed_code99));
                }
                // The result dialog stays up for five seconds. The following close (message 11)
                // then cancels whatever dialog is current, unless the user has already dismissed
                // it.
                Delay(5000);
                handlerDialogClose();
            }
        }.start();
    }
    ////////////////////////////////////////////////////////////////////////////////////
    // 退出
    public void onExit() {
        // 关闭线程
        checkLoop = false;
        // Stops the polling threads and closes the UDP link if it is open. The activity itself is
        // not finished here.
        if(UDPConnection.isConnected)
        {
            UDPConnection.CloseConnection();
        }
        TraceLog.Print("Main exit!!!!!!!!!!!!!");
    }
    ///////////////////////////////////////////ConnectionEvent////////////////////////////////////
    // 消息展示
    @Override
    public void ShowMessageByID(int id) {
        // The text is looked up through this activity's getResources, so the default-configuration
        // override applies to it.
        viewMessage.ShowToast(getResources().getText(id).toString());
    }
    @Override
    public void ShowMessagePush(String message) {
        viewMessage.ShowToast(message);
    }
    public void ShowErrorDialog(String title, String message) {
        viewMessage.ShowDialog(message);
    }
    @Override
    public void SetCheckTime() {
        // The link thread reads this time each second. As long as this is called within
        // NET_CHECK_INTERVAL of the last call, the device counts as connected.
        checkLinkTime = new Date();
    }
    // 按钮显示或隐藏
    @Override
    public void HidePowerButtons() {
        viewPower.hideMenu();
    }
    @Override
    public void ShowPowerButtons()
    {
        viewPower.showMenu();
    }
    //隐藏键盘
    @Override
    public void HideSoftInput() {
        // 屏幕隐藏键盘
        if (getCurrentFocus() != null) {
            // The keyboard is hidden only when a view has focus and the input method is active.
            // HIDE_NOT_ALWAYS leaves a keyboard that was explicitly forced open.
            InputMethodManager manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
            if(manager != null)
            {
                if (manager.isActive()) {
                    manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }
    // MENU EXPAND CHECK
    public void CheckMenuExpand()
    {
        // viewPower is null until onCreate builds it.
        if(viewPower != null)
        {
            viewPower.CheckMenuExpand();
        }
    }
    //////////////////////////////////////////POWER CONTROL////////////////////////////////////////////////////////////////////
    // 电源模式选择
    public void PowerModeSelect(POWER_MODE SelectMode) {
        // 电源模式选择
        CurrentPowerMode = SelectMode;
        // 电源关闭
        sendPowerOff(CurrentPowerMode);
    }private void SetMeterProtectionValue() {
        // 电流设置
        switch(CurrentPowerMode)
        {
            // The red zone is the stored protection value as a percent of 255, using integer
            // division: 255 gives 100, 128 gives 50 and 0 gives 0. DC uses the DC layout and
            // value, and N, HO and G use the DCC layout with their own value. CurrentPowerMode
            // must be non-null here, which Init ensures before the first call.
            case DC:
                tabLoco.LoadLayoutDC();
                tabLoco.SetAmpRedZone(Env.D9000_PROTECT_A_DC * 100 / 255);
                break;
            case N:
                tabLoco.LoadLayoutDCC();
                tabLoco.SetAmpRedZone(Env.D9000_PROTECT_A_N * 100 / 255);
                break;
            case HO:
                tabLoco.LoadLayoutDCC();
                tabLoco.SetAmpRedZone(Env.D9000_PROTECT_A_HO * 100 / 255);
                break;
            case G:
                tabLoco.LoadLayoutDCC();
                tabLoco.SetAmpRedZone(Env.D9000_PROTECT_A_G * 100 / 255);
                break;
        }
    }
    @Override
    public  _DXDCNET_BOOSTER_DC_DIRECTION GetDCDirection()
    {
        return DC_DIRECTION;
    }
    @Override
    public void SetDCDirection(_DXDCNET_BOOSTER_DC_DIRECTION DC_DIRECTION) {
        // The stored direction is used by the next DC on or off packet and is overwritten whenever
        // DC feedback arrives.
        this.DC_DIRECTION = DC_DIRECTION;
    }
    // 电源状态改变
    public void PowerModeChange(POWER_MODE SelectMode)
    {
        // 电源模式状态
        CurrentPowerMode = SelectMode;
        // SET METER LAYOUT
        SetMeterProtectionValue();
    }
    // 电源打开
    public void PowerOn() {
        // Nothing happens while IsPowerOn is true. This method does not set IsPowerOn; it becomes
        // true only when feedback reports power ON through SetViewPowerStatus.
        if(!IsPowerOn)
        {
            BasePacket bp;
            // DC packets carry the direction and a trailing 0. The N, HO and G modes each send a
            // DCC packet with their own output voltage constant. Auto report follows
            // Env.DEVICE_AUTO_REPORT_ON in every branch.
            switch(CurrentPowerMode)
            {
                case DC:
                    bp = new BoosterPowerDC(Env.ThrottleID,
                            Env.BOOSTER_DEFAULT,
                            _DXDCNET_BOOSTER_POWER.ON,
                            DC_DIRECTION,
                            Env.DEVICE_AUTO_REPORT_ON?_DXDCNET_BOOSTER_AUTO_REPORT.ON : _DXDCNET_BOOSTER_AUTO_REPORT.OFF,
                            0);
                    break;
                case N:
                    bp = new BoosterPowerDCC(Env.ThrottleID,
                            Env.BOOSTER_DEFAULT,
                            _DXDCNET_BOOSTER_POWER.ON,
                            Env.DEVICE_AUTO_REPORT_ON?_DXDCNET_BOOSTER_AUTO_REPORT.ON : _DXDCNET_BOOSTER_AUTO_REPORT.OFF,
                            _DXDCNET_BOOSTER_OUTPUT_V.V3_N);
                    break;
                case HO:
                    bp = new BoosterPowerDCC(Env.ThrottleID,
                            Env.BOOSTER_DEFAULT,
                            _DXDCNET_BOOSTER_POWER.ON,
                            Env.DEVICE_AUTO_REPORT_ON?_DXDCNET_BOOSTER_AUTO_REPORT.ON : _DXDCNET_BOOSTER_AUTO_REPORT.OFF,
                            _DXDCNET_BOOSTER_OUTPUT_V.V3_HO);
                    break;
                case G:
                    bp = new BoosterPowerDCC(Env.ThrottleID,
                            Env.BOOSTER_DEFAULT,
                            _DXDCNET_BOOSTER_POWER.ON,
                            Env.DEVICE_AUTO_REPORT_ON?_DXDCNET_BOOSTER_AUTO_REPORT.ON : _DXDCNET_BOOSTER_AUTO_REPORT.OFF,
                            _DXDCNET_BOOSTER_OUTPUT_V.V3_G);
                    break;
                default:
                    bp = new BasePacket();
                    break;
            }
            // SEND
            if(bp.getCommandType() == _DXDCNET_COMMAND_TYPE.T_COMMAND_BOOSTERPOWER)
            {
                // Only a packet whose command type is booster power is sent, so a mode with no
                // case here sends nothing but still redraws the meter.
                viewData.SendCommand(bp);
            }
            // SET METER LAYOUT
            SetMeterProtectionValue();
        }
    }
    // 电源关闭
    public void PowerOff() {
        // 判断状态
        if(IsPowerOn)
        {
            // Sends the off packet for the current mode only when the power is believed to be on.
            sendPowerOff(CurrentPowerMode);
        }
    }
    /**
     * PowerModeSelect calls this with the newly chosen mode, so picking a mode sends an OFF packet
     * built for that mode. After the send, the meter is redrawn and IsPowerOn is cleared at once
     * without waiting for feedback. The indicator then shows OFF, or OFFLINE when the device is
     * not connected. A mode with no case sends nothing.
     */
    protected void sendPowerOff(POWER_MODE SelectMode) {
        POWER_STATUS status;
        switch(SelectMode)
        {
            case DC:
                BoosterPowerDC bp_dc = new BoosterPowerDC(Env.ThrottleID,
                        Env.BOOSTER_DEFAULT,
                        _DXDCNET_BOOSTER_POWER.OFF,
                        DC_DIRECTION,
                        Env.DEVICE_AUTO_REPORT_ON?_DXDCNET_BOOSTER_AUTO_REPORT.ON : _DXDCNET_BOOSTER_AUTO_REPORT.OFF,
                        0);
                viewData.SendCommand(bp_dc);
                status = POWER_STATUS.DC;
                break;
            case N:
                BoosterPowerDCC bp_n = new BoosterPowerDCC(Env.ThrottleID,
                        Env.BOOSTER_DEFAULT,
                        _DXDCNET_BOOSTER_POWER.OFF,
                        Env.DEVICE_AUTO_REPORT_ON?_DXDCNET_BOOSTER_AUTO_REPORT.ON : _DXDCNET_BOOSTER_AUTO_REPORT.OFF,
                        _DXDCNET_BOOSTER_OUTPUT_V.V3_N);
                viewData.SendCommand(bp_n);
                status = POWER_STATUS.DCC;
                break;
            case HO:
                BoosterPowerDCC bp_ho = new BoosterPowerDCC(Env.ThrottleID,
                        Env.BOOSTER_DEFAULT,
                        _DXDCNET_BOOSTER_POWER.OFF,
                        Env.DEVICE_AUTO_REPORT_ON?_DXDCNET_BOOSTER_AUTO_REPORT.ON : _DXDCNET_BOOSTER_AUTO_REPORT.OFF,
                        _DXDCNET_BOOSTER_OUTPUT_V.V3_HO);
                viewData.SendCommand(bp_ho);
                status = POWER_STATUS.DCC;
                break;
            case G:
                BoosterPowerDCC bp_g = new BoosterPowerDCC(Env.ThrottleID,
                        Env.BOOSTER_DEFAULT,
                        _DXDCNET_BOOSTER_POWER.OFF,
                        Env.DEVICE_AUTO_REPORT_ON?_DXDCNET_BOOSTER_AUTO_REPORT.ON : _DXDCNET_BOOSTER_AUTO_REPORT.OFF,
                        _DXDCNET_BOOSTER_OUTPUT_V.V3_G);
                viewData.SendCommand(bp_g);
                status = POWER_STATUS.DCC;
                break;
            default:
                status = POWER_STATUS.OFF;
                break;
        }
        // SET METER LAYOUT
        SetMeterProtectionValue();
        // 关闭电源
        IsPowerOn = false;
        // 设置界面电源状态
        viewPower.SetViewPowerStatus(Env.ControllerConnected ? POWER_STATUS.OFF: POWER_STATUS.OFFLINE );
    }
    //////////////////////////////////////////通讯相关///////////////////////////////////////////////////////////////////////
    // 接收数据
    @Override
    public void onReceiveData(byte[] packet) {
        // Every received packet's bytes are handed unchanged to
        // MainActivityData.ReadServerDataList.
        viewData.ReadServerDataList(packet);
    }
    // 发送数据
    @Override
    public void sendData(byte[] data) {
        // Data is dropped without notice when the UDP link is not connected.
        if(UDPConnection.isConnected)
        {
            UDPConnection.SendData(data);
        }
    }
    // 电源状态查询
    public void SendStatusRequest()
    {
        // Addressed to the booster device type. The link thread sends it each second, and
        // MainThrottleIDAssign sends it after an id is assigned.
        sendCommand(new StatusRequest(Env.ThrottleID, _DXDCNET_DEVICE_TYPE.T_BOOSTER, 1));
    }
    // 切换到设备一览画面
    public void ChangeUpdateGuide()
    {
        // 设置画面选择
        tabHost.setCurrentTab(user_index);
        // 弹出设备一览画面
        ChangeUserDeviceList();
    }
    ////////////////////////////////MAIN FRAGMENT JUDGE////////////////////////////////////////
    // THROTTLE ID
    @Override
    public void MainThrottleIDAssign(BasePacket bp) {
        // 根据MAC与本App保留的MAC比较
        ThrottleIDAssign tia = new ThrottleIDAssign(bp);
        // 判断MAC是否一致
        if(tia.getMacHead()[0] == Env.MAC[11] &&
                tia.getMacHead()[1] == Env.MAC[10] &&
                tia.getMacHead()[2] == Env.MAC[9] &&
                tia.getMacHead()[3] == Env.MAC[8])
        {
            // Reached only when the echoed head matches Env.MAC bytes 11, 10, 9 and 8 in that
            // order, so the device lists those bytes last first. Assignments meant for other
            // throttles are ignored. An id of 0 or below is stored but triggers nothing.
            Env.ThrottleID = tia.getThrottleID();
            if(Env.ThrottleID > 0)
            {
                // With a valid id, the control tab is told and the device status is requested at
                // once rather than on the next link-thread pass.
                TabLocoThrottleID();
                // D9000 STATUS REQUEST
                SendStatusRequest();
            }
        }
    }
    // DEVIVCE FEEDBACK
    @Override
    public void MainNetDeviceFeedback(BasePacket bp) {
        // Only command station and booster feedback is handled; other device types fall through
        // with no action.
        switch(bp.getDeviceType())
        {
            // D9000 返回
            case T_COMMAND_STATION:
            case T_BOOSTER:
                // 电源标记
                SetViewPowerStatus(bp);
                // SetViewPowerStatus runs first so that the power mode and IsPowerOn are current
                // before the control tab gets the packet.
                TabLocoDeviceFeedback(bp);
                DeviceFeedback data = new DeviceFeedback(bp);
                // 设置当前电压模式
                if(data.getBOOSTER_OUTPUT_MODE() == _DXDCNET_BOOSTER_OUTPUT_MODE.V_DC)
                {
                    // 设置全局电压方向
                    DC_DIRECTION = data.getBOOSTER_DC_DIRECTION();
                }
                // 改变模式
                TabLocoChangeLayout(data.getBOOSTER_OUTPUT_MODE());
                // 报警提示
                if((data.getVoltageAlarm() || data.getTemperatureAlarm() || data.getCurrentAlarm())
                        && (new Date().getTime() - alarmTime.getTime()) > Env.DEVICE_ALERT_INTERVAL && !IsAlarm)
                {
                    // 时间设置
                    alarmTime = new Date();
                    // 状态设置
                    StringBuilder alarm = new StringBuilder();
                    // An alarm dialog opens only when some alarm flag is set,
                    // DEVICE_ALERT_INTERVAL has passed since the last one, and none is showing.
                    // Any feedback that fails this test closes a showing dialog, even one still
                    // carrying the alarm, because IsAlarm itself fails the test. For example, with
                    // a current alarm on packets A, B and C, A opens the dialog, B closes it, and
                    // C opens nothing until the interval passes.
                    if(data.getCurrentAlarm())
                    {
                        // 电流警告
                        alarm.append(getString(R.string.alarm_current));
                        alarm.append(" ");
                    }
                    if(data.getTemperatureAlarm())
                    {
                        // 温度警告
                        alarm.append(getString(R.string.alarm_temperature));
                        alarm.append(" ");
                    }
                    if(data.getVoltageAlarm())
                    {
                        // 电压警告
                        alarm.append(getString(R.string.alarm_voltage));
                        alarm.append(" ");
                    }
                    // The text lists the current, temperature and voltage labels in that order,
                    // each followed by a space, and is shown as a cancelable result dialog.
                    handlerDialogResult(alarm.toString());
                    IsAlarm = true;
                }
                else
                {
                    if(IsAlarm)
                    {
                        IsAlarm = false;
                        handlerDialogClose();
                    }
                }
                // 读取运行
                if(tabProg != null && tabProg.isAdded())
                {
                    // The program tab gets the feedback whenever it is attached, even when it is
                    // not visible.
                    tabProg.RecieveData(bp);
                }
                break;
        }
    }
    /**
     * Derives the power mode and on/off state from a feedback packet and updates the view. DC
     * output means DC mode. Otherwise, with power on, the mode comes from the set voltage when the
     * core firmware meets V13, or from the measured output plus 10 on older firmware. With power
     * off, only an app that believed it was in DC picks a DCC mode.
     */
    public void SetViewPowerStatus(BasePacket bp)
    {
        // 当前状态取得
        POWER_MODE CurrentMode;
        POWER_STATUS status;
        // 电源标记
        DeviceFeedback data = new DeviceFeedback(bp);
        if(data.getBOOSTER_OUTPUT_MODE() == _DXDCNET_BOOSTER_OUTPUT_MODE.V_DC)
        {
            // DC
            status = POWER_STATUS.DC;
            CurrentMode = POWER_MODE.DC;
            // 设置全局电压方向
            DC_DIRECTION = data.getBOOSTER_DC_DIRECTION();
        }
        else {
            // DCC
            status = POWER_STATUS.DCC;
            // DCC POWER CHECK
            if (data.getBOOSTER_POWER() == _DXDCNET_BOOSTER_POWER.ON) {
                // 电源打开
                if(VersionRequire.GET_CORE_SOFT_REQUIRE_V13())
                {
                    // 设置电压
                    int set_voltage = data.getBoosterVoltageSet() & 0xFF;
                    // 当前电压与设定电压进行比较
                    if(set_voltage > 0)
                    {
                        // Thresholds are tested from highest to lowest on unsigned 0–255 values. A
                        // value at or above G's constant means G, between HO's and G's means HO,
                        // and between N's and HO's means N. Below N the current mode is kept. A
                        // raw byte of -56 reads as 200 after & 0xFF.
                        if (set_voltage >= (_DXDCNET_BOOSTER_OUTPUT_V.V3_G.getValue() & 0xFF))
                        {
                            CurrentMode = POWER_MODE.G;
                        }
                        else if (set_voltage >= (_DXDCNET_BOOSTER_OUTPUT_V.V3_HO.getValue() & 0xFF))
                        {
                            CurrentMode = POWER_MODE.HO;
                        }
                        else if (set_voltage >= (_DXDCNET_BOOSTER_OUTPUT_V.V3_N.getValue() & 0xFF))
                        {
                            CurrentMode = POWER_MODE.N;
                        }
                        else
                        {
                            CurrentMode = CurrentPowerMode;
                        }
                    }
                    else {
                        CurrentMode = CurrentPowerMode;
                    }
                }
                else
                {
                    // 实时电压
                    int current_voltage = (data.getBoosterVoltageOut() & 0xFF) + 10;
                    // The measured value is raised by 10 before the same threshold test, so a
                    // reading of 140 is tested as 150.
                    if(current_voltage > 0)
                    {
                        if (current_voltage >= (_DXDCNET_BOOSTER_OUTPUT_V.V3_G.getValue() & 0xFF))
                        {
                            CurrentMode = POWER_MODE.G;
                        }
                        else if (current_voltage >= (_DXDCNET_BOOSTER_OUTPUT_V.V3_HO.getValue() & 0xFF))
                        {
                            CurrentMode = POWER_MODE.HO;
                        }
                        else if (current_voltage >= (_DXDCNET_BOOSTER_OUTPUT_V.V3_N.getValue() & 0xFF))
                        {
                            CurrentMode = POWER_MODE.N;
                        }
                        else
                        {
                            CurrentMode = CurrentPowerMode;
                        }
                    }
                    else
                    {
                        // 不做改变
                        CurrentMode = CurrentPowerMode;
                    }
                }
            }
            else
            {
                // 电源关闭后，检查当前电压模式
                if(CurrentPowerMode == POWER_MODE.DC)
                {
                    // With power off while the app was in DC, the DCC mode is taken from the set
                    // voltage on V13 firmware. A zero or below-N value, or older firmware, falls
                    // back to HO.
                    if(VersionRequire.GET_CORE_SOFT_REQUIRE_V13())
                    {
                        // 设置电压
                        int set_voltage = data.getBoosterVoltageSet() & 0xFF;
                        // 当前电压与设定电压进行比较
                        if(set_voltage > 0)
                        {
                            if (set_voltage >= (_DXDCNET_BOOSTER_OUTPUT_V.V3_G.getValue() & 0xFF))
                            {
                                CurrentMode = POWER_MODE.G;
                            }
                            else if (set_voltage >= (_DXDCNET_BOOSTER_OUTPUT_V.V3_HO.getValue() & 0xFF))
                            {
                                CurrentMode = POWER_MODE.HO;
                            }
                            else if (set_voltage >= (_DXDCNET_BOOSTER_OUTPUT_V.V3_N.getValue() & 0xFF))
                            {
                                CurrentMode = POWER_MODE.N;
                            }
                            else
                            {
                                CurrentMode = POWER_MODE.HO;
                            }
                        }
                        else {
                            CurrentMode = POWER_MODE.HO;
                        }
                    }
                    else
                    {
                        CurrentMode = POWER_MODE.HO;
                    }
                }
                else {
                    // 不做改变
                    CurrentMode = CurrentPowerMode;
                }
            }
        }
        // 电源模式标记CHECK
        if(CurrentPowerMode != CurrentMode)
        {
            // A changed mode redraws the meter through PowerModeChange and then the mode display.
            PowerModeChange(CurrentMode);
            viewPower.SetViewPowerMode();
        }
        // 判断设备反馈信息
        if(data.getBOOSTER_POWER() == _DXDCNET_BOOSTER_POWER.OFF)
        {
            // The on/off state follows the packet in both branches, whatever the mode outcome. The
            // indicator shows OFF, or DC or DCC while powered.
            IsPowerOn = false;
            // 设置图标
            viewPower.SetViewPowerStatus(POWER_STATUS.OFF);
        }
        else
        {
            IsPowerOn = true;
            // 设置图标
            viewPower.SetViewPowerStatus(status);
        }
    }
    // RAILCOM PLUS DATA
    public void AddRailcomData(railcomplusdata data)
    {
        railcom_list.add(data);
    }
    /****************************************
     * LOCO TAB JUDGE
     ***************************************/
    @Override
    public void TabLocoThrottleID() {
        tabLoco.setThrottleID();
    }
    // Booster Feedback PACKET
    public void TabLocoDeviceFeedback(BasePacket bp) {
        tabLoco.setDeviceFeedback(bp);

    }
    // LOCO INFO实时数据反馈---地址相关设置信息在此显示
    @Override
    public void TabLocoRequestAck(BasePacket bp) {
        tabLoco.setLocoControl(bp);
    }
    // 实时速度
    @Override
    public void TabLocoSpeedAck(BasePacket bp) {
        tabLoco.setLocoSpeedAck(bp);
    }
    // 实时功能
    @Override
    public void TabLocoFunctionAck(BasePacket bp) {
        tabLoco.setLocoFunctionAck(bp);
    }
    // 实时信息
    @Override
    public void TabLocoStatusAck(BasePacket bp) {
        tabLoco.setLocoStatusAck(bp);
    }
    // DC/DCC LAYOUT
    public void TabLocoChangeLayout(_DXDCNET_BOOSTER_OUTPUT_MODE mode)
    {
        // Only V_DC loads the DC layout; every other output mode loads the DCC layout.
        if(mode == _DXDCNET_BOOSTER_OUTPUT_MODE.V_DC)
        {
            tabLoco.LoadLayoutDC();
        }
        else
        {
            tabLoco.LoadLayoutDCC();
        }
    }
    /***************************FRAGMENT USER**************************************************/
    @Override
    public void TabSoundSearch(String searchText,int p1,int p2,int p3,int p4,int p5) {
        // The search reaches the sound tab only while it is resumed; otherwise it is dropped.
        if(tabSound != null && tabSound.isResumed())
        {
            tabSound.SearchSound(searchText,p1,p2,p3,p4,p5);
        }
    }
    @Override
    public void TabSettingVersion(BasePacket bp) {
        // T_SPECIAL replies fill the main versions and T_BOOSTER replies fill the core versions,
        // while other device types are only forwarded. Once both soft versions are positive, the
        // link thread stops re-requesting them.
        VersionData version = new VersionData(bp);
        if(version.getDeviceType() == _DXDCNET_DEVICE_TYPE.T_SPECIAL)
        {
            // D9000 Main 版本
            Env.D9000_VERSION_MAIN_HARD = version.getHardwareVersion();
            Env.D9000_VERSION_MAIN_SOFT = version.getSoftwareVersion();
        }
        else if(version.getDeviceType() == _DXDCNET_DEVICE_TYPE.T_BOOSTER)
        {
            // D9000 核心 版本
            Env.D9000_VERSION_CORE_HARD = version.getHardwareVersion();
            Env.D9000_VERSION_CORE_SOFT = version.getSoftwareVersion();
        }
        // FRAGMENT
        if(tabD9000 != null && tabD9000.isAdded())
        {
            // Forwarded to each attached tab that uses versions, visible or not. The program tab
            // recomputes CV compatibility before reading the packet.
            tabD9000.RecieveData(bp);
        }
        if(tabSound != null && tabSound.isAdded())
        {
            tabSound.RecieveData(bp);
        }
        if(tabProg != null && tabProg.isAdded())
        {
            tabProg.SetCVCompatibility();
            tabProg.RecieveData(bp);
        }
    }

    @Override
    public void TabProgram(BasePacket bp) {
        // Programming replies go only to the program and sound tabs, and only while each is
        // resumed.
        if(tabProg != null && tabProg.isResumed())
        {
            tabProg.RecieveData(bp);
        }
        if(tabSound != null && tabSound.isResumed())
        {
            tabSound.RecieveData(bp);
        }
    }
    // MAC地址反馈
    @Override
    public void TabUserDeviceMac(BasePacket bp) {
        // Only a NET_DEVICE_MAC reply from the command station is kept. Its first six bytes go
        // into Env.D9000_DEVICE_MAC and the text form is rebuilt, so getMAC must return at least
        // six bytes.
        if(bp.getCommandType() == _DXDCNET_COMMAND_TYPE.T_COMMAND_NET_DEVICE_MAC)
        {
            MacAddress data = new MacAddress(bp);
            if(data.getDeviceType() == _DXDCNET_DEVICE_TYPE.T_COMMAND_STATION)
            {
                byte mac[] = data.getMAC();
                // 保存MAC地址
                Env.D9000_DEVICE_MAC[0] = mac[0];
                Env.D9000_DEVICE_MAC[1] = mac[1];
                Env.D9000_DEVICE_MAC[2] = mac[2];
                Env.D9000_DEVICE_MAC[3] = mac[3];
                Env.D9000_DEVICE_MAC[4] = mac[4];
                Env.D9000_DEVICE_MAC[5] = mac[5];
                Env.BUILD_D9000_DEVICE_MAC_STRING();
            }
        }
    }
    @Override
    public void TabUserGetData(BasePacket bp) {

    }
    @Override
    public void TabUserDeviceMacData(BasePacket bp) {
        // The 12-byte Env.D9000_MAC arrives in two halves: a LOW reply fills bytes 0 to 5 and a
        // HIGH reply fills bytes 6 to 11. The text is rebuilt after either half, so until both
        // arrive it mixes new bytes with old ones.
        if(bp.getCommandType() == _DXDCNET_COMMAND_TYPE.T_COMMAND_MAC_ADDRESS)
        {
            // MAC获取
            MacAddress data = new MacAddress(bp);
            // 设备区分
            if(data.getDeviceType() == _DXDCNET_DEVICE_TYPE.T_COMMAND_STATION || data.getDeviceType() == _DXDCNET_DEVICE_TYPE.T_SPECIAL)
            {
                if(data.getAddressType() == _DXDCNET_MAC_ADDRESS_TYPE.T_MAC_ADDRESS_LOW)
                {
                    // 获取MAC LOW
                    byte mac[] = data.getMAC();

                    // 保存MAC地址
                    Env.D9000_MAC[0] = mac[0];
                    Env.D9000_MAC[1] = mac[1];
                    Env.D9000_MAC[2] = mac[2];
                    Env.D9000_MAC[3] = mac[3];
                    Env.D9000_MAC[4] = mac[4];
                    Env.D9000_MAC[5] = mac[5];
                }
                else if(data.getAddressType() == _DXDCNET_MAC_ADDRESS_TYPE.T_MAC_ADDRESS_HIGH)
                {
                    // 获取MAC HIGH
                    byte mac[] = data.getMAC();

                    // 保存MAC地址
                    Env.D9000_MAC[6] = mac[0];
                    Env.D9000_MAC[7] = mac[1];
                    Env.D9000_MAC[8] = mac[2];
                    Env.D9000_MAC[9] = mac[3];
                    Env.D9000_MAC[10] = mac[4];
                    Env.D9000_MAC[11] = mac[5];
                }
                // 生成MAC文字字串
                Env.BUILD_D9000_MAC_STRING();
            }
        }
        // 中转
        if(tabBindD9000 != null && tabBindD9000.isResumed())
        {
            // Forwarding happens for every packet passed here, not just MAC replies, to each
            // resumed device screen.
            tabBindD9000.RecieveData(bp);
        }
        if(tabBindD9000Pro != null && tabBindD9000Pro.isResumed())
        {
            tabBindD9000Pro.RecieveData(bp);
        }
        if(tabDeviceList != null && tabDeviceList.isResumed())
        {
            tabDeviceList.RecieveData(bp);
        }
        // D9000信息界面
        if(tabD9000 != null && tabD9000.isResumed())
        {
            tabD9000.RecieveData(bp);
        }
        // The add screen receives only packets from the three accessory types that the
        // ChangeDeviceAdd methods set.
        if(tabAddMac != null && tabAddMac.isResumed())
        {
            // 只转发附加设备的数据
            if(bp.getDeviceType() == _DXDCNET_DEVICE_TYPE.T_FEEDBACK ||
                    bp.getDeviceType() == _DXDCNET_DEVICE_TYPE.T_SINGAL_CONTROL ||
                    bp.getDeviceType() == _DXDCNET_DEVICE_TYPE.T_SWITCH_CONTROL)
            {
                // 数据中转
                tabAddMac.RecieveData(bp);
            }
        }
    }
    @Override
    public void TabDeviceConfig(BasePacket bp) {
        if(tabD9000 != null && tabD9000.isResumed())
        {
            tabD9000.RecieveData(bp);
        }
    }
    @Override
    public void TabDeviceConfigAck(BasePacket bp) {
        DeviceConfigAck data = new DeviceConfigAck(bp);
        // A NETCHECK ack marks the device connected and copies its internet and STA flags into
        // Env. It also restarts checkInternetTime, so the app's own check waits a full interval.
        // It does not touch checkLinkTime, from which the link thread recomputes
        // ControllerConnected each second.
        if(data.getAckType() == _DXDCNET_CONFIG_ACKTYPE.NETCHECK)
        {
            // 连接
            Env.ControllerConnected = true;
            // 数值幅值
            Env.ControllerInternet = data.getResult();
            Env.InternetConnected = data.getResult();
            Env.STAConnect = data.getSTA();
            // 连接时间
            checkInternetTime = new Date();
        }
        // Every ack, NETCHECK or not, goes to each resumed screen below.
        if(tabD9000 != null && tabD9000.isResumed())
        {
            tabD9000.RecieveData(bp);
        }
        if(tabBindD9000 != null && tabBindD9000.isResumed() )
        {
            tabBindD9000.RecieveData(bp);
        }
        if(tabBindD9000Pro != null && tabBindD9000Pro.isResumed())
        {
            tabBindD9000Pro.RecieveData(bp);
        }
        // 声音系统
        if(tabSound != null && tabSound.isResumed())
        {
            tabSound.RecieveData(bp);
        }
        // 编程
        if(tabProg != null && tabProg.isResumed())
        {
            tabProg.RecieveData(bp);
        }

    }
    @Override
    public void TabDeviceConfigData(BasePacket bp) {
        if(tabD9000 != null && tabD9000.isResumed())
        {
            tabD9000.RecieveData(bp);
        }
    }
    @Override
    public void TabParameterValue(BasePacket bp) {
        // The address and value are read as unsigned 0–255. A match on one of the four protection
        // addresses stores the value used for that mode's red zone. The meter is not redrawn here;
        // the new value shows at the next SetMeterProtectionValue call, on a mode change or power
        // on or off.
        ParameterValue data = new ParameterValue(bp);
        int address = data.getParamterAddress() & 0xFF;
        int value = data.getParamterValue() & 0xFF;
        if(address == Env.D9000_PARAMETER_PROTECT_A_N)
        {
            Env.D9000_PROTECT_A_N = value;
        }
        else if(address == Env.D9000_PARAMETER_PROTECT_A_HO)
        {
            Env.D9000_PROTECT_A_HO = value;
        }
        else if(address == Env.D9000_PARAMETER_PROTECT_A_G)
        {
            Env.D9000_PROTECT_A_G = value;
        }
        else if(address == Env.D9000_PARAMETER_PROTECT_A_DC)
        {
            Env.D9000_PROTECT_A_DC = value;
        }
        if(tabD9000 != null && tabD9000.isResumed())
        {
            tabD9000.RecieveData(bp);
        }
    }

    //////////////////////////UI Interface/////////////////////////////////////////////
    // FRAGMENT: GARAGE
    // 数据编辑画面变更
    @Override
    public void ChangeEditTrainFragment(int param) {
        // A new editor is created on each call and replaces the garage host's content in its child
        // manager. onKeyDown pops the "LOCO_EDIT" back-stack entry to return to the list.
        tabTrainEdit = new TabGarageTrainEdit();

        // SHOW
        fragmentTransaction = fragmentEdit.getChildFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        // The four animations are enter, exit, pop enter and pop exit, so returning slides the
        // opposite way.
        fragmentTransaction.setCustomAnimations(R.anim.move_activity_right_2_left, R.anim.move_activity_left_2_left, R.anim.move_activity_left_2_right, R.anim.move_activity_right_2_right);
        fragmentTransaction.replace(R.id.main_fragment_group, tabTrainEdit);
        fragmentTransaction.addToBackStack("LOCO_EDIT");
        fragmentTransaction.commit();
    }
    // 单车编辑
    @Override
    public void ChangeEditLocoItemFragment(int param,LOCO_EDIT type) {
        tabLocoWagonEdit = new TabGarageLocoWagonEdit();

        // SHOW
        fragmentTransaction = fragmentEdit.getChildFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        fragmentTransaction.setCustomAnimations(R.anim.move_activity_right_2_left, R.anim.move_activity_left_2_left, R.anim.move_activity_left_2_right, R.anim.move_activity_right_2_right);
        fragmentTransaction.replace(R.id.main_fragment_group, tabLocoWagonEdit);
        fragmentTransaction.addToBackStack("LOCO_EDIT");
        fragmentTransaction.commit();
        // commit only schedules the transaction, so these two calls run before the new fragment's
        // views exist and must work without them.
        tabLocoWagonEdit.CreateEditView(param);
        tabLocoWagonEdit.SetEditType(type);
    }
    @Override
    public void ChangeEditListFragmentSave() {
        // The loco is saved before the list and menu reload. The editor is then popped by a
        // simulated back key, which works because the garage tab is current and its child stack
        // holds the editor. Finally the control tab reloads and requests its loco.
        tabLocoWagonEdit.SaveLoco();
        // List更新
        tabGarage.RefreshData();
        // 机车更新
        TabLocoMenuReload();
        onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // TAB LOCO 加载本地机车・并取得机车数据信息
        tabLoco.LoadLoco();
        tabLoco.LoadLocoRequest();
    }
    @Override
    public void ChangeEditListFragmentDelete(int param, boolean isTrain) {
        // After the local delete, LOCO_DATA_CHANGED makes the sync thread sync on its next pass,
        // about a second later.
        Loco.DeleteData(param);

        Env.LOCO_DATA_CHANGED = true;

        tabGarage.RefreshData();
        // 机车更新
        TabLocoMenuReload();

    }
    @Override
    public void SetLocoWagonEditImage(int loco_id, boolean readedit) {
        // tabLocoWagonEdit must already exist from ChangeEditLocoItemFragment.
        tabLocoWagonEdit.SetLocoImage(loco_id,readedit);
    }
    // CHANGE FORM
    @Override
    public void ChangeUserDeviceList() {
        // The device list and user-info screens go on the user tab's stack under "USR", and the
        // other screens use null or other names. onKeyDown pops one entry whatever its name.
        tabDeviceList = new TabUserDevice();
        fragmentTransaction = fragmentUser.getChildFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.replace(R.id.main_fragment_userset, tabDeviceList);
        fragmentTransaction.addToBackStack("USR");
        fragmentTransaction.commit();
    }
    @Override
    public void ChangeUserDevice9000() {
        tabD9000 = new TabUserDeviceD9000();
        fragmentTransaction = fragmentUser.getChildFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.replace(R.id.main_fragment_userset, tabD9000);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
    @Override
    public void ChangeUserDeviceListReload() {
        // Reloads the device list only while it is visible.
        if(tabDeviceList != null && tabDeviceList.isResumed())
        {
            tabDeviceList.ReloadDeviceList();
        }
    }
    @Override
    public void ChangeUserDeviceDetail() {

    }
    @Override
    public void DeviceUnbind(int index) {
        if(tabDeviceList != null && tabDeviceList.isAdded())
        {
            tabDeviceList.UnbindDevice(index);
        }
    }
    @Override
    public void DeviceBind() {
        DialogWindow.CreateBindSelectWindow(this);
    }
    // BIND D9000
    @Override
    public void ChangeDeviceBindD9000() {
        tabBindD9000 = new TabUserDeviceBindD9000();

        fragmentTransaction = fragmentUser.getChildFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.replace(R.id.main_fragment_userset, tabBindD9000);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
    // BIND D9000 PRO
    @Override
    public void ChangeDeviceBindD9000Pro() {
        tabBindD9000Pro = new TabUserDeviceBindD9000Pro();

        fragmentTransaction = fragmentUser.getChildFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.replace(R.id.main_fragment_userset, tabBindD9000Pro);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
    // ADD D5601
    @Override
    public void ChangeDeviceAddD5601() {
        // D5601 maps to SWITCH_CONTROL, D5603 to SINGAL_CONTROL and D5701 to FEEDBACK, the three
        // types that TabUserDeviceMacData forwards to this screen. The type is set after commit,
        // and the transaction runs later on the main thread, so any lifecycle callback of the new
        // screen that reads it already sees it.
        tabAddMac = new TabUserDeviceAddMac();

        fragmentTransaction = fragmentUser.getChildFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.replace(R.id.main_fragment_userset, tabAddMac);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

        // 设备类型
        Env.ADD_MAC_DEVICE_TYPE = _DXDCNET_DEVICE_TYPE.T_SWITCH_CONTROL;
    }
    // ADD D5603
    @Override
    public void ChangeDeviceAddD5603() {
        tabAddMac = new TabUserDeviceAddMac();

        fragmentTransaction = fragmentUser.getChildFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.replace(R.id.main_fragment_userset, tabAddMac);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        // 设备类型
        Env.ADD_MAC_DEVICE_TYPE = _DXDCNET_DEVICE_TYPE.T_SINGAL_CONTROL;
    }
    // ADD D5701
    @Override
    public void ChangeDeviceAddD5701() {
        tabAddMac = new TabUserDeviceAddMac();

        fragmentTransaction = fragmentUser.getChildFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.replace(R.id.main_fragment_userset, tabAddMac);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        // 设备类型
        Env.ADD_MAC_DEVICE_TYPE =  _DXDCNET_DEVICE_TYPE.T_FEEDBACK;
    }
    /////////////////////////////////////////////////////////////////////////////////////
    // 编程 CV RESET
    public void ResetCVToFactory()
    {
        // Each CV reset and decoder update reaches the program tab only when it is attached.
        if(tabProg != null && tabProg.isAdded())
        {
            tabProg.ResetCVToFactory();
        }
    }
    // 编程 UPDATE DECODER
    public void UpdateDecoder()
    {
        if(tabProg != null && tabProg.isAdded())
        {
            tabProg.UpdateDecoder();
        }
    }
    // D9000 更新
    public void UpdateD9000()
    {
        // Reaches the D9000 screen only while it is attached.
        if(tabD9000 != null && tabD9000.isAdded())
        {
            tabD9000.UpdateD9000();
        }
    }

    //////////////////////////////////////////SOUND FX/////////////////////////////////////////
    // ADD LOCO
    public void SoundAddLoco(int locoid)
    {
        // Each sound call is passed on only when the sound tab is attached.
        if(tabSound != null && tabSound.isAdded() )
        {
            tabSound.AddLoco(locoid);
        }
    }
    // SOUND FX 写入
    public void SoundWrite(int locoid,boolean fake)
    {
        if(tabSound != null && tabSound.isAdded() )
        {
            tabSound.WriteSound(locoid,fake);
        }
    }

    ///////////////////////////////////////////USER/////////////////////////////////////////
    // USER INFO RELOAD
    @Override
    public void ReloadUserInfo()
    {
        // 刷新用户信息UI
        if(tabUser != null && tabUser.isResumed())
        {
            // The user tab and the info screen each reload only while resumed.
            tabUser.ReloadUserData();
        }

        // 刷新用户信息UI
        if(tabUserInfo != null && tabUserInfo.isResumed())
        {
            tabUserInfo.ReloadUserData();
        }
    }
    // CHANGE FORM
    @Override
    public void ChangeUserInfomation() {
        // Unlike the other user screens, a single TabUserInfo instance is kept and reused, so
        // ReloadUserInfo can reach it.
        if(tabUserInfo == null)
        {
            tabUserInfo = new TabUserInfo();
        }
        fragmentTransaction = fragmentUser.getChildFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.replace(R.id.main_fragment_userset, tabUserInfo);
        fragmentTransaction.addToBackStack("USR");
        fragmentTransaction.commit();
    }
    @Override
    public void ChangeUserInfomationPassword() {
        TabUserInfoChangePass passForm = new TabUserInfoChangePass();
        fragmentTransaction = fragmentUser.getChildFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.replace(R.id.main_fragment_userset, passForm);
        fragmentTransaction.addToBackStack("USER_INFO");
        fragmentTransaction.commit();
    }
    @Override
    public void ChangeUserInfomationBind() {
        TabUserInfoBindMobile bindForm = new TabUserInfoBindMobile();
        fragmentTransaction = fragmentUser.getChildFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.replace(R.id.main_fragment_userset, bindForm);
        fragmentTransaction.addToBackStack("USER_INFO");
        fragmentTransaction.commit();
    }
    @Override
    public void ChangeUserInfomationWechat() {
        // Checks the network, the SDK object and the installed app in that order, showing a long
        // toast and returning at the first failure.
        if(!Env.NET_OK)
        {
            Toast.makeText(this,getResources().getString(R.string.error_neterror),Toast.LENGTH_LONG).show();
            return;
        }
        if(mWxApi == null)
        {
            Toast.makeText(this,getResources().getString(R.string.error_wechat),Toast.LENGTH_LONG).show();
            return;
        }
        if (!mWxApi.isWXAppInstalled())
        {
            Toast.makeText(this,getResources().getString(R.string.error_wechat_notinstall),Toast.LENGTH_LONG).show();
            return;
        }
        final SendAuth.Req req = new SendAuth.Req();
        // Requests the user-info scope with a fixed state value. onGetWechatToken later reads the
        // resulting code from the "DATA" preferences.
        req.scope = "snsapi_userinfo";
        req.state = "d9000_wx_login";
        mWxApi.sendReq(req);
    }
    @Override
    public void ChangeUserAbout() {
        // The about, licence and log screens are fresh instances pushed onto the user tab's stack
        // under "USR_INFO".
        TabUserAbout aboutForm = new TabUserAbout();
        fragmentTransaction = fragmentUser.getChildFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.replace(R.id.main_fragment_userset, aboutForm);
        fragmentTransaction.addToBackStack("USR_INFO");
        fragmentTransaction.commit();
    }
    @Override
    public void ChangeUserLicence() {
        TabUserLicence licenceForm = new TabUserLicence();
        fragmentTransaction = fragmentUser.getChildFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.replace(R.id.main_fragment_userset, licenceForm);
        fragmentTransaction.addToBackStack("USR_INFO");
        fragmentTransaction.commit();
    }
    @Override
    public void ChangeUserD9000Log() {
        TabUserD9000Log logForm = new TabUserD9000Log();
        fragmentTransaction = fragmentUser.getChildFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.replace(R.id.main_fragment_userset, logForm);
        fragmentTransaction.addToBackStack("USR_INFO");
        fragmentTransaction.commit();
    }
    ////////////////////////////////以下是在D9000类中的回调操作///////////////////////////////////////////
    // D9000 WIFI更新
    public void ResetD9000WIFI(String ssid, String pass)
    {
        // Each of these D9000 settings reaches the device screen only while it is resumed;
        // otherwise it is dropped.
        if(tabD9000 != null && tabD9000.isResumed())
        {
            tabD9000.ChangeWIFI(ssid, pass);
        }
    }
    // D9000 STA更新
    public void ResetD9000STA(String ssid, String pass)
    {
        if(tabD9000 != null && tabD9000.isResumed())
        {
            tabD9000.ChangeSTA(ssid, pass);
        }
    }
    // D9000 电流设置
    public void ResetD9000Current(int[] current)
    {
        if(tabD9000 != null && tabD9000.isResumed())
        {
            tabD9000.ChangeCurrent(current);
        }
    }
    // D9000 LED设置
    public void ResetD9000Led(int param)
    {
        if(tabD9000 != null && tabD9000.isResumed())
        {
            tabD9000.ChangeLed(param);
        }
    }
    @Override
    public boolean CheckWechat() {
        // Returns false when the SDK object is missing or the app is not installed.
        if(mWxApi == null)
        {
            return false;
        }
        else
        {
            return mWxApi.isWXAppInstalled();
        }
    }
    //////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void Logout() {
        // Opens the same confirm window as DeleteAccount, differing only in the message id.
        DialogWindow.CreateSimpleConfirmWindow(this,R.string.userinfo_exit_message, 0);
    }
    public void LogoutExecute()
    {
        // The user id is cleared and saved as 0 before switching screens. VERSION_CN selects the
        // password login screen and otherwise the email one. finish then closes this activity so
        // back does not return to it.
        Env.UserID = 0;
        P_server.SaveInt("D9000_PARAM_USERID", Env.UserID);
        // 画面切换
        if(Env.VERSION_CN)
        {
            Intent item = new Intent();
            item.setClass(this, UserActivityPassword.class);
            startActivity(item);
            overridePendingTransition(R.anim.move_activity_right_2_left, R.anim.move_activity_left_2_left);
            finish();
        }
        else
        {
            Intent item = new Intent();
            item.setClass(this, UserActivityEmail.class);
            startActivity(item);
            overridePendingTransition(R.anim.move_activity_right_2_left, R.anim.move_activity_left_2_left);
            finish();
        }
    }
    @Override
    public void DeleteAccount() {
        DialogWindow.CreateSimpleConfirmWindow(this,R.string.userinfo_unregister_message, 0);
    }

    public void DeleteAccountExecute() {
        // The calling thread waits for DeleteUser's reply.
        String result = DBUserManage.DeleteUser(Env.UserID);
        // Only the exact reply EXECUTE_SUCESS logs the user out. Any other reply, or none, shows a
        // failure message.
        if(result != null && result.equals("EXECUTE_SUCESS"))
        {
            // 画面切换
            LogoutExecute();
        }
        else
        {
            ShowMessageByID(R.string.userinfo_unregister_failed);
        }
    }
    @Override
    public void TabLocoMenuSet(TabLocoMenu param) {
        // Stores the loco menu fragment it is handed; TabLocoMenuReload and the sync thread use
        // it.
        tabLocoMenu = param;
    }
    @Override
    public void TabLocoMenuSelet() {
        // Loads the chosen loco and requests its data, but only when the control tab is attached.
        if(tabLoco != null && tabLoco.isAdded())
        {
            // TAB LOCO 加载本地机车・并取得机车数据信息
            tabLoco.LoadLoco();
            tabLoco.LoadLocoRequest();
        }
    }
    @Override
    public void TabLocoMenuReload() {
        if(tabLocoMenu != null)
        {
            tabLocoMenu.ReloadList();
        }
    }
    @Override
    public void TabLocoReload() {
        // Reloads only while the control tab is resumed.
        if(tabLoco != null && tabLoco.isResumed())
        {
            tabLoco.LoadLoco();
        }
    }
    /////////////////////////////////////////////////////////////////////////////////////
    // 获取现在的模式
    @Override
    public POWER_MODE GetPowerMode()
    {
        return CurrentPowerMode;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 发送命令
    @Override
    public void sendCommand(BasePacket bp) {
        // Every packet this class sends goes through MainActivityData.SendCommand.
        viewData.SendCommand(bp);
    }
    //////////////////////////////////////////////////////////////////////////////////////////////
    // HANDLER
    protected  Handler handler = new Handler(new Handler.Callback() {
        // The handler is built on the main thread together with the activity, so messages posted
        // from background threads are handled on the main thread. progressdialog is the single
        // dialog it tracks, and the codes below create, update or close it.
        ProgressDialog progressdialog = null;
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what){
                // Code 0 opens the app update window.
                case 0:
                    // APK更新
                    DialogWindow.CreateUpdateWindow(MainActivity.this);
                    break;
                case 10:
                    // 等待
                    progressdialog = new ProgressDialog(MainActivity.this);
                    progressdialog.setCanceledOnTouchOutside(false);
                    progressdialog.setCancelable(false);
                    progressdialog.setMax(100);
                    progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressdialog.setMessage(msg.obj.toString());
                    progressdialog.show();
                    break;
                // Code 11 cancels and dismisses the tracked dialog if it is showing and forgets
                // it. Code 12 changes its text, 13 lets an outside touch close it, and 15 sets its
                // progress.
                case 11:
                    // 关闭
                    if(progressdialog != null && progressdialog.isShowing())
                    {
                        progressdialog.cancel();
                        progressdialog.dismiss();
                        progressdialog = null;
                    }
                    break;
                case 12:
                    // 内容变更
                    if(progressdialog != null && progressdialog.isShowing())
                    {
                        progressdialog.setMessage(msg.obj.toString());
                    }
                    break;
                case 13:
                    // 允许点击外部关闭
                    if(progressdialog != null && progressdialog.isShowing())
                    {
                        progressdialog.setCanceledOnTouchOutside(true);
                    }
                    break;
                case 15:
                    // 百分比设定
                    if(progressdialog != null && progressdialog.isShowing())
                    {
                        progressdialog.setProgress(msg.arg1);
                    }
                    break;
                // Code 20 replaces any showing dialog with a cancelable one. Cancelling it reloads
                // the device list and pops one sub-screen via a simulated back key.
                case 20:
                    // 错误（绑定动作相关）
                    if(progressdialog != null && progressdialog.isShowing())
                    {
                        progressdialog.dismiss();
                        progressdialog = null;
                    }
                    progressdialog = new ProgressDialog(MainActivity.this);
                    progressdialog.setCanceledOnTouchOutside(true);
                    progressdialog.setCancelable(true);
                    progressdialog.setMax(100);
                    progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressdialog.setMessage(msg.obj.toString());
                    progressdialog.show();
                    progressdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // 动作画面更新
                            MainActivity.this.ChangeUserDeviceListReload();
                            MainActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                        }
                    });
                    break;
                // Code 21 replaces any showing dialog with a cancelable message dialog that has no
                // cancel action.
                case 21:
                    // 错误
                    if(progressdialog != null && progressdialog.isShowing())
                    {
                        progressdialog.dismiss();
                        progressdialog = null;
                    }
                    progressdialog = new ProgressDialog(MainActivity.this);
                    progressdialog.setCanceledOnTouchOutside(true);
                    progressdialog.setCancelable(true);
                    progressdialog.setMax(100);
                    progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressdialog.setMessage(msg.obj.toString());
                    progressdialog.show();
                    break;
                // Code 30 replaces any showing dialog with a non-cancelable horizontal bar of max
                // 100. Code 31 sets its progress from arg1.
                case 30:
                    // 进度表示
                    if(progressdialog != null && progressdialog.isShowing())
                    {
                        progressdialog.dismiss();
                        progressdialog = null;
                    }
                    progressdialog = new ProgressDialog(MainActivity.this);
                    progressdialog.setCanceledOnTouchOutside(false);
                    progressdialog.setCancelable(false);
                    progressdialog.setMax(100);
                    progressdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressdialog.setMessage(msg.obj.toString());
                    progressdialog.show();
                    break;
                case 31:
                    // 进度设定
                    if(progressdialog != null && progressdialog.isShowing())
                    {
                        progressdialog.setProgress(msg.arg1);
                    }
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which this class
            // does not override.
            return false;
        }
    });

    @Override
    public void handlerDialogShow(String message) {
        // Each handlerDialog method only posts a message with its code, so any thread may call it;
        // the dialog work runs later on the main thread.
        Message msg = handler.obtainMessage();
        msg.what = 10;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    @Override
    public void handlerDialogResult(String text) {
        Message msg = handler.obtainMessage();
        msg.what = 21;
        msg.obj = text;
        handler.sendMessage(msg);
    }

    @Override
    public void handlerDialogResultBindBack(String text) {
        Message msg = handler.obtainMessage();
        msg.what = 20;
        msg.obj = text;
        handler.sendMessage(msg);
    }

    @Override
    public void handlerDialogPercent(String message) {
        Message msg = handler.obtainMessage();
        msg.what = 30;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    @Override
    public void handlerDialogPercentSet(int param) {
        // Progress is measured against a max of 100, so pass a percent: 45 fills 45%.
        Message msg = handler.obtainMessage();
        msg.what = 31;
        msg.arg1 = param;
        handler.sendMessage(msg);
    }

    @Override
    public void handlerDialogClose() {
        // Closes whichever dialog codes 10, 20, 21 or 30 last opened.
        Message msg = handler.obtainMessage();
        msg.what = 11;
        handler.sendMessage(msg);
    }
    @Override
    public void handlerDialogMessage(String text) {
        Message msg = handler.obtainMessage();
        msg.what = 12;
        msg.obj = text;
        handler.sendMessage(msg);
    }
    private void handlerUpdateWindow()
    {
        // Posted from the app-update thread so that the window opens on the main thread.
        Message msg = handler.obtainMessage();
        msg.what = 0;
        handler.sendMessage(msg);
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void Delay(int milliseconds)
    {
        // Blocks the calling thread; the bind thread uses it to hold its result dialog on screen.
        // An interrupt is printed and ends the sleep early.
        try
        {
            Thread.sleep(milliseconds);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void ChangeToLayout()
    {
        //跳转到对应画面
        Intent item = new Intent();
        // Env.LAYOUT_IS_EDIT chooses the edit or the run layout activity, and this activity stays
        // underneath.
        if(Env.LAYOUT_IS_EDIT)
        {
            item.setClass(this, LayoutRailEditActivity.class);
        }
        else {
            item.setClass(this, LayoutRailRunActivity.class);
        }
        startActivity(item);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void ChangeOledLanguage(){
        String language = P_server.ReadString("D9000_LANGUAGE","");
        // Sends the command station a ParameterConfig that sets its language parameter: 0x00 for
        // CN_zh, 0x01 for CN_tw, and 0xFF for EN, any other code or none.
        ParameterConfig pc = new ParameterConfig(1, _DXDCNET_DEVICE_TYPE.T_COMMAND_STATION ,(byte)0x00 ,(byte)Env.D9000_PARAMETER_LANGUAGE, (byte)0xFF) ;
        if(language == null || language.equals(""))
        {
            pc = new ParameterConfig(1, _DXDCNET_DEVICE_TYPE.T_COMMAND_STATION ,(byte)0x00 ,(byte)Env.D9000_PARAMETER_LANGUAGE, (byte)0xFF);
        }
        else
        {
            // 保留参数 使用参数中的语言设定
            if(language.equals("CN_zh"))
            {
                pc = new ParameterConfig(1, _DXDCNET_DEVICE_TYPE.T_COMMAND_STATION ,(byte)0x00 ,(byte)Env.D9000_PARAMETER_LANGUAGE, (byte)0x00);
            }
            else if(language.equals("CN_tw"))
            {
                pc = new ParameterConfig(1, _DXDCNET_DEVICE_TYPE.T_COMMAND_STATION ,(byte)0x00 ,(byte)Env.D9000_PARAMETER_LANGUAGE, (byte)0x01);
            }
            else if(language.equals("EN"))
            {
                pc = new ParameterConfig(1, _DXDCNET_DEVICE_TYPE.T_COMMAND_STATION ,(byte)0x00 ,(byte)Env.D9000_PARAMETER_LANGUAGE, (byte)0xFF);
            }
            else
            {
                pc = new ParameterConfig(1, _DXDCNET_DEVICE_TYPE.T_COMMAND_STATION ,(byte)0x00 ,(byte)Env.D9000_PARAMETER_LANGUAGE, (byte)0xFF);
            }
        }

        // 设定OLED
        sendCommand(pc);
    }

    public void ChangeProtectValue(){

    }
}
