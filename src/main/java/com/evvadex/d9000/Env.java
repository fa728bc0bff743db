/*
 * Holds the app's global settings and runtime state as public static fields, with static helpers
 * that read or update them. Status checks write the network and storage flags, and the BUILD_
 * methods turn the MAC byte arrays into hex strings. The download and version-check URLs are built
 * from SERVER_URL once, when the class loads, so resetServerUrl must run after SERVER_URL changes.
 * The remaining helpers check input with regular expressions, open URLs through intents, map
 * device and sound codes to names or drawable ids, and look up manufacturer names in an XML asset.
 */
package com.evvadex.d9000;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Xml;
import android.view.Gravity;
import android.widget.Toast;

import com.evvadex.d9000.base.POWER_MODE;
import com.evvadex.d9000.entity.LocoImage;
import com.evvadex.d9000.layout.json.DXJSONLayout;
import com.evvadex.d9000.locodata.LOCO_LIST;
import com.evvadex.d9000.log.TraceLog;
import com.evvadex.d9000.net.NetWorkCheck;

import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;
import evvadex.webservice.data.dbUserinfo;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

/**
 * 系统参数设置类 全局模块
 */
public class Env {

    /**
     * Sets two static fields through an instance constructor. LOCO_IMAGE_WIDTH and
     * LOCO_IMAGE_HEIGHT have no initializer, so they read 0 until some Env object has been
     * constructed.
     */
    public Env() {

        LOCO_IMAGE_WIDTH = 900;
        LOCO_IMAGE_HEIGHT = 180;

    }

    /* 全局参数定义 */
    public static final String PARAM = "D9000_PARAM";
    public static final String PARAM_FIRST_BOOT = "FIRST_BOOT";
    public static final String PARAM_USERID = "D9000_PARAM_USERID";
    public static final String PARAM_EMAIL_TRANS = "D9000_PARAM_REGISTER_EMAIL_TRANS";
    public static final String PARAM_PHONE_TRANS = "D9000_PARAM_REGISTER_PHONE_TRANS";
    public static final String PARAM_SERVER_IP = "D9000_PARAM_SERVER_IP";
    public static final String PARAM_SERVER_PORT = "D9000_PARAM_SERVER_PORT";
    public static final String PARAM_SEND_TIME = "D9000_PARAM_SEND_TIME";
    public static final String PARAM_CURRENT_LOCO = "D9000_PARAM_CURRENT_LOCO";
    public static final String PARAM_LANGUAGE = "D9000_LANGUAGE";
    public static final String PARAM_POLICY_20210715 = "D9000_POLICY_20210715";

    /* 语言参数 */
    public static final String PARAM_VALUE_LANG_SC = "CN_zh";
    /**
     * Language values are compared as plain strings. The simplified and traditional Chinese values
     * differ only in their suffix after the underscore.
     */
    public static final String PARAM_VALUE_LANG_TC = "CN_tw";
    public static final String PARAM_VALUE_LANG_EN = "EN";

    /**  图片导出设置  */
    public static final String PIC_TEMP_DIR = "D9000";

    /** 默认功率模块 */
    public static POWER_MODE POWER_MODE_DEFAULT = POWER_MODE.HO;

    /** 仪表最大电压 */
    public static float METER_MAX_V = 30.0f;
    /** 仪表最大电流 */
    public static float METER_MAX_A = 10.0f;
    /** 仪表最大温度 */
    public static float METER_MAX_T = 100.0f;
    /** 电压除数 */
    public static float METER_DIVIDE_V = 10.0f;
    /** 电流除数 */
    public static float METER_DIVIDE_A = 10.0f;
    /** 温度除数 */
    public static float METER_DIVIDE_T = 1.0f;


    /** 命令服务器 */
    public static String SERVER_IP = "192.168.10.1";
    /** 命令服务器 */
    public static int SERVER_PORT = 12000;
    /** 本地端口 */
    public static int LOCAL_PORT = 6667;
    /** 搜索广播地址 */
    public static String SEARCH_IP = "255.255.255.255";

    /** 默认初始DC启动电压 */
    public static int DC_START_VOLTAGE = 0;
    /** 默认初始DC结束电压 */
    public static int DC_END_VOLTAGE = 240;

    /** 默认的booster */
    public static int BOOSTER_DEFAULT = 1; // 默认1、2、3、4

    /** 默认上报 */
    public static boolean DEVICE_AUTO_REPORT_ON = true;

    /** 是否开启电源自动保护 */
    public static boolean DC_STOP_POWER_ON = true;


    /** 本机MAC */
    public static byte[] MAC = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    /** 本机MAC */
    public static String MAC_STRING = "";

    /** 本机 throttle ID */
    public static int ThrottleID = 1;

    /** 当前分组 */
    public static int CurrentGroup = 0;

    /** 当前车辆 */
    public static int CurrentLocoID = 0;
    /** 当前车辆 */
    public static int CurrentEditLocoID = 0;

    /** 按动速度滑块时的指令发送方式 */
    public static boolean SPEED_SEND_BY_TOUCH_MOVE = true;

    /**
     * Only checkNetWork and checkStorage write these flags. Until those methods run, the flags
     * keep their false defaults.
     */
    public static boolean NET_OK = false;
    public static boolean MOBILE_OK = false;
    public static boolean WIFI_OK = false;
    public static boolean SD_OK = false;
    /**
     * Shared formatter that prints dates as year-month-day then 24-hour time to seconds. It uses
     * the locale that is the default when the class loads.
     */
    public static SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /** 广告时间 */
    public static int AD_DISPLAY_TIME = 5;

    /** 互联网链接 */
    public static boolean InternetConnected = false;

    /** 服务器连接 */
    public static boolean WebServerConnected = false;

    /** 控制器连接 */
    public static boolean ControllerConnected = false;
    /** 控制器互联网连接 */
    public static boolean ControllerInternet = false;
    /** 应用程序获取Wifi连接 */
    public static boolean STAConnect = false;

    /** 服务器目录 */
    public static String SERVER_URL = "http://www.vendor.example/";
    /** APK下载URL */
    public static String DOWNLOAD_APK_URL = SERVER_URL + "download/d9000.html";
    /** 背板预约下载URL */
    public static String DOWNLOAD_PREVIEW_URL = SERVER_URL + "download/d9000_preview.html";
    /** 说明书下载URL */
    public static String DOWNLOAD_MANUAL_URL = SERVER_URL + "download/appstart.pdf";
    /** 检查版本号URL */
    public static String CHECK_APK_VERSION = SERVER_URL + "download/apkversion.txt";
    /**
     * These two URLs are derived from SERVER_URL in the same way as the ones above, and
     * resetServerUrl rebuilds them too.
     */
    public static String CHECK_ANDROID_VERSION = SERVER_URL + "download/androidversion.txt";
    public static String CHECK_ANDROID_VERSION_CODE = SERVER_URL + "download/androidversioncode.txt";
    /** 音源视频URL */
    public static String SOUND_VIDEO_URL = "";

    /** 检查网络通讯的间隔 */
    public static int NET_CHECK_INTERVAL = 2000;
    /** 设备断线通知的间隔 */
    public static int DEVICE_ALERT_INTERVAL = 10000;

    /** 服务器的时间 */
    public static Date SERVER_CLOCK = new Date();
    /** D9000 WIFI设置状态 */
    public static boolean D9000_STA_CONFIG = false;
    /** D9000是否可以上网 */
    public static boolean D9000_WAN_CONNECT = false;

    /** 生产车辆使用的制造商ID */
    public static int EVVADEX_MANU_ID = 30;

    /**
     * CV或地址兼容
     */
    public static boolean CV_COMPATIBILITY = true;

    /** 版本号切换 */
    public static boolean VERSION_CN = true;
    public static int UPDATE_REGION = 0;
    /**
     * Unlike the download URLs, these manual addresses are not built from SERVER_URL, so
     * resetServerUrl leaves them unchanged.
     */
    public static String MANUAL_URL_CN = "http://www.vendor.example/cn-web/manual.aspx";
    public static String MANUAL_URL_EN = "http://www.vendor.example/cn-web/manual_en.aspx";

    /** 从广播添加MAC时使用的设备类型  */
    public static _DXDCNET_DEVICE_TYPE ADD_MAC_DEVICE_TYPE = _DXDCNET_DEVICE_TYPE.T_SPECIAL;

    /** 车辆数据同步中  */
    public static boolean LOCO_DATA_SYNCING = false;
    /** 车辆数据同步中  */
    public static int LOCO_DATA_SYNC = 0;
    /** 车辆数据是否改变  */
    public static boolean LOCO_DATA_CHANGED   = false;

    /** 车辆数据同步间隔 */
    public static int LOCO_DATA_SYNC_INTERVAL = 30;

    /** SSH 端口 */
    public static int SSH_PORT = 22;
    /** SSH 用户名 */
    public static String SSH_USER = "beMxdN9lkFs=";
    /** SSH 密码 */
    public static String SSH_PASS = "6H8VqKmX8oxAm0avU8uGHg==";



    /** 参数定义 */
    public static int D9000_PARAMETER_RAILCOM = 0x03;
    public static int D9000_PARAMETER_SCREEN_DIRECTION = 0x80;
    public static int D9000_PARAMETER_LED_MAIN_BRIGHTNESS = 0x7E;
    public static int D9000_PARAMETER_FAN_TEMP_CONTROL = 0x7E;
    public static int D9000_PARAMETER_LANGUAGE = 0x7F;
    public static int D9000_PARAMETER_PROTECT_A_N = 0x81;
    public static int D9000_PARAMETER_PROTECT_A_HO = 0x82;
    public static int D9000_PARAMETER_PROTECT_A_G = 0x83;
    public static int D9000_PARAMETER_PROTECT_A_DC = 0x84;

    public static int D9000_DEFAULT_CURRENT_N = 100;
    public static int D9000_DEFAULT_CURRENT_HO = 150;
    public static int D9000_DEFAULT_CURRENT_G = 250;
    public static int D9000_DEFAULT_CURRENT_DC = 100;

    public static int D9000_PROTECT_A_N = 0xFF;
    public static int D9000_PROTECT_A_HO = 0xFF;
    public static int D9000_PROTECT_A_G = 0xFF;
    public static int D9000_PROTECT_A_DC = 0xFF;

    public static int D9000_LED_MAIN_BRIGHTNESS = 0xFA;
    public static int D9000_FAN_TEMP_CONTROL = 0x28;

    /** 系统版本 */
    public static double APK_VERSION = 1.0f;
    /** 系统版本 */
    public static String APK_VERSION_NAME = "1.0";
    /** 系统版本CopyRight */
    public static String APK_COPYRIGHT = "EXAMPLECO";
    /** 系统版本的释放和更新日期 */
    public static Date APK_INSTALL_DATE = new Date(100, 1, 1);
    public static Date APK_UPDATE_DATE = new Date(100, 1, 1);


    /** D9000 MAC1 */
    public static byte[] D9000_MAC = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    /** D9000 MAC1 */
    public static String D9000_MAC_STRING = "";
    /** D9000 MAC 1 */
    public static byte[] D9000_DEVICE_MAC = { 0, 0, 0, 0, 0, 0 };
    /** D9000 MAC1 */
    public static String D9000_DEVICE_MAC_STRING = "";
    /** D9000 MAC读取时间 */
    public static Date D9000_MAC_TIME = new Date();

    /** D9000版本号 */
    public static int D9000_VERSION_CORE_HARD = 0;
    /** D9000版本号 */
    public static int D9000_VERSION_MAIN_HARD = 0;
    /** D9000版本号 */
    public static int D9000_VERSION_CORE_SOFT = 0;
    /** D9000版本号 */
    public static int D9000_VERSION_MAIN_SOFT = 0;
    /** D9000版本号 */
    public static int D9000_VERSION_REQUEST_MAIN = 1;
    /** D9000版本号 */
    public static int D9000_VERSION_REQUEST_CORE = 10;

    /** 是否有读取SD卡的权限 */
    public static boolean hasPermissionStorageRead = false;
    /** 是否有写入SD卡的权限 */
    public static boolean hasPermissionStorageWrite = false;
    /** 是否有相机的权限 */
    public static boolean hasPermissionCamera = false;
    /** 是否有读取手机信息的权限 */
    public static boolean hasPermissionPhoneInfo = false;

    /**
     * These permission flags default to false and are not set anywhere in this class.
     */
    public static boolean hasPermissionFineLocation = false;
    public static boolean hasPermissionCoarseLocation = false;
    public static boolean hasPermissionWifiState = false;

    /**
     * User identity starts as 0 with an empty dbUserinfo object, and nothing in this class updates
     * it.
     */
    public static int UserID = 0;
    public static dbUserinfo UserInfo = new dbUserinfo();
    public static String UserPhoneDefaultArea = "0086";

    /** 布局编辑拓扑标志 */
    public static boolean LAYOUT_IS_EDIT = false;
    /** 布局编辑拓扑文件名称 */
    public static String LAYOUT_DEFAULT_FILE = "layout0.txt";
    /** 布局拓扑缓存 */
    public static String TEMP_JSON = "";
    /** 布局拓扑 */
    public static DXJSONLayout CURRENT_LAYOUT = new DXJSONLayout();
    /** 布局拓扑 */
    public static int LAYOUT_SWITCH_POWER_DELAY = 150;



    /** 车辆封面图尺寸 */
    public static int LOCO_IMAGE_WIDTH;
    /**
     * Declared without an initializer, so it is 0 until the constructor assigns 180.
     */
    public static int LOCO_IMAGE_HEIGHT;
    public static int LOCO_GROUP = 0;
    public static String LOCO_GROUP_DETAIL = "";

    /** 配件包 数据大小 */
    public static int DCC_ACCSSORY_SIZE = 0x2000;
    /** 配件包 数据来源ID */
    public static byte DCC_ACCSSORY_ID = 0x01;
    /**
     * Sets the length of the arrays from GET_FUNCTION_ICON_LIST and GET_FUINCICON_ICON_ID_LIST.
     * The icon list fills exactly indices 0 to 9. A value below 10 makes it throw
     * ArrayIndexOutOfBoundsException, and a value above 10 leaves the extra slots as 0.
     */
    private static int function_list_size = 10;

    /**
     * 验证输入是否为数字
     *
     * @param str 传入要验证的字符串
     * @return 验证的结果
     * @Description 是数字则返回 true, 否则返回 false
     */
    public static boolean VerifyIsDigit(String str) {
        // The pattern matches zero or more ASCII digits and matches() requires the whole string to
        // fit. So "123" gives true, "12a" or "-1" gives false, and the empty string gives true. A
        // null str throws NullPointerException from matcher().
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * 获取可存储的图片文件名称 指定位置，并生成图片名称
     *
     * @Description 若图片路径或名称生成失败则返回null
     */
    public static File getOutputFile() {
        File mediaStorageDir = null;
        try {
            // Any exception while resolving the public Pictures directory makes the method return
            // null instead of a File.
            mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    PIC_TEMP_DIR);
        } catch (Exception e) {
            return null;
        }
        /* Create the storage directory if it does not exist */
        if (!mediaStorageDir.exists()) {
            // mkdirs returns false when the directory could not be created, and the method then
            // returns null. An existing directory skips this step.
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        /* Create a media file name */
        @SuppressLint("SimpleDateFormat")
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // Only builds a path; the file itself is not created. The name follows the pattern
        // IMG_yyyyMMdd_HHmmss.png, so two calls within the same second give the same path.
        File mediaFile = new File(
                mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".png");
        return mediaFile;
    }

    /**
     * 检查网络连接状态
     */
    public static void checkNetWork(Activity cxt) {

        WIFI_OK = NetWorkCheck.isWifiConnected(cxt);
        MOBILE_OK = NetWorkCheck.isMobileConnected(cxt);

        // The order matters: WIFI_OK and MOBILE_OK are assigned first and then reused here. NET_OK
        // is true only when one of the two transports reports connected and isNetworkConnected
        // also agrees.
        NET_OK = (MOBILE_OK || WIFI_OK) && NetWorkCheck.isNetworkConnected(cxt);

    }

    /**
     * 检查外置存储器状态
     */
    public static void checkStorage() {

        // SD_OK is true only for the fully mounted, writable state. Read-only or unmounted media
        // give false.
        SD_OK = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

    }

    /**** 当切换服务器时 *****/
    public static void resetServerUrl() {

        // Recomputes each derived URL from the current SERVER_URL. Those fields were concatenated
        // once at class load, so a changed SERVER_URL has no effect on them until this runs.
        // SOUND_VIDEO_URL and the manual URLs are not touched.
        DOWNLOAD_APK_URL = SERVER_URL + "download/d9000.html";
        DOWNLOAD_PREVIEW_URL = SERVER_URL + "download/d9000_preview.html";
        DOWNLOAD_MANUAL_URL = SERVER_URL + "download/appstart.pdf";
        CHECK_APK_VERSION = SERVER_URL + "download/apkversion.txt";
        CHECK_ANDROID_VERSION = SERVER_URL + "download/androidversion.txt";
        CHECK_ANDROID_VERSION_CODE = SERVER_URL + "download/androidversioncode.txt";

    }

    /**** 打开系统升级页面 ****/
    public static void OpenUpdateUrl(Activity activity) {

        // These three Open methods pass a stored URL field to OpenUrl. If SERVER_URL changed
        // without resetServerUrl, they open the old address.
        OpenUrl(activity, DOWNLOAD_APK_URL);

    }

    /**** 打开背板预约页面 ****/
    public static void OpenPreviewUrl(Activity activity) {

        OpenUrl(activity, DOWNLOAD_PREVIEW_URL);

    }

    /**** 打开手册下载页面 ****/
    public static void OpenManualUrl(Activity activity) {

        OpenUrl(activity, DOWNLOAD_MANUAL_URL);

    }

    /**** 打开URL ****/
    public static void OpenUrl(Context cxt, String url) {

        try {
            // 系统默认浏览器打开指定網站

            Uri webpage = Uri.parse(url);
            // Builds a view intent so the system picks an app, typically a browser, for the parsed
            // URI.
            Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
            // FLAG_ACTIVITY_NEW_TASK lets the call work when cxt is not an Activity, such as an
            // application context.
            webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            cxt.startActivity(webIntent);

        } catch (Exception e) {
            // Failures, such as no app handling the URI, are only logged, so callers get no signal
            // that nothing opened.
            TraceLog.Print("open URL : " + e.getMessage());
        }

    }

    public static boolean isPkgInstalled(Context cxt, String pkgName) {

        PackageInfo pi = null;

        try {
            PackageManager pm = cxt.getPackageManager();
            // getPackageInfo throws NameNotFoundException when the package is absent. That
            // exception is mapped to null, which gives false below.
            pi = pm.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            pi = null;
        }

        if (pi == null)
            return false;
        else
            return true;

    }

    public static void openTabaoApp(Context cxt, String strUrl) {
        try {
            // Branches on whether the package named in the code is installed. If it is, an
            // explicit intent targets a fixed activity class in that package; otherwise the URL
            // goes to OpenUrl.
            boolean isHasTaoAPP = isPkgInstalled(cxt, "com.taobao.taobao");
            if (isHasTaoAPP) {
                Intent intent = new Intent();
                intent.setAction("Android.intent.action.VIEW");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                Uri contentUrl = Uri.parse(strUrl);
                intent.setData(contentUrl);
                // setClassName makes the intent explicit, so it reaches only that activity class.
                // If the class does not exist, startActivity throws and the catch below shows the
                // toast.
                intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
                cxt.startActivity(intent);
            } else {
                // OpenUrl catches its own exceptions, so a failure on this fallback path is logged
                // and no toast appears.
                OpenUrl(cxt, strUrl);
            }
        } catch (Exception e) {
            // 弹出提示框 异常行为
            Toast toast = Toast.makeText(cxt, R.string.open_ad_error, Toast.LENGTH_SHORT);
            // The error toast is centered on screen and uses the open_ad_error string resource.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds D9000_DEVICE_MAC_STRING from the 6-byte D9000_DEVICE_MAC. The result is 12
     * uppercase hex characters with no separators. Call it after the byte array changes, because
     * the string is not updated automatically.
     */
    public static void BUILD_D9000_DEVICE_MAC_STRING() {
        /*** Build Readable MAC String ***/
        D9000_DEVICE_MAC_STRING = "";

        for (int i = 0; i < D9000_DEVICE_MAC.length; i++) {
            // Masking with 0xFF turns the signed byte into 0..255 before hex conversion. For
            // example, byte -1 gives "ff" then "FF", and byte 10 gives "a" then "A", which is
            // padded below to "0A".
            String mac = Integer.toHexString(D9000_DEVICE_MAC[i] & 0xFF).toUpperCase();
            if (mac.length() > 1) {
                D9000_DEVICE_MAC_STRING += mac;
            } else {
                D9000_DEVICE_MAC_STRING += "0" + mac;
            }
        }
    }


    /**
     * Same conversion as above, applied to the 12-byte D9000_MAC, so the resulting string is 24
     * hex characters.
     */
    public static void BUILD_D9000_MAC_STRING() {
        /*** Build Readable MAC String ***/
        D9000_MAC_STRING = "";

        for (int i = 0; i < D9000_MAC.length; i++) {
            String mac = Integer.toHexString(D9000_MAC[i] & 0xFF).toUpperCase();
            if (mac.length() > 1) {
                D9000_MAC_STRING += mac;
            } else {
                D9000_MAC_STRING += "0" + mac;
            }
        }
    }

    /** 获取设备名称 */
    public static String GET_DEVICE_NAME(String device) {
        // Each listed case returns the same string it received, and the default also returns the
        // input, so every non-null device comes back unchanged. A null device throws
        // NullPointerException because it is a switch on a String.
        switch (device) {
            case "DXDC5201":
                return "DXDC5201";
            case "DXDC5203":
                return "DXDC5203";
            case "DXDC5202":
                return "DXDC5202";
            case "DXDC5211":
                return "DXDC5211";
            case "DXDC5213":
                return "DXDC5213";
            case "DXDC5212":
                return "DXDC5212";
            case "DXDC5303":
                return "DXDC5303";
            case "DXDC5313":
                return "DXDC5313";
            case "DXDC5315":
                return "DXDC5315";
            case "DXDC9000":
                return "DXDC9000";
            default:
                return device;
        }

    }

    public static int GET_DEVICE_ICON(String device) {
        int icon = R.drawable.device_icon_default;
        // Models sharing a drawable fall through to one assignment: two models map to the decoder
        // icon, two to the mini icon, three to the sound icon, and one to its own icon. Unknown
        // strings keep the default icon. A null device throws NullPointerException.
        switch (device) {
            case "DXDC5201":
            case "DXDC5203":
                icon = R.drawable.device_icon_decoder;
                break;
            case "DXDC5202":
                icon = R.drawable.device_icon_decodermini;
                break;
            case "DXDC5211":
            case "DXDC5213":
                icon = R.drawable.device_icon_decoder;
                break;
            case "DXDC5212":
                icon = R.drawable.device_icon_decodermini;
                break;
            case "DXDC5303":
            case "DXDC5313":
            case "DXDC5315":
                icon = R.drawable.device_icon_decodersound;
                break;
            case "DXDC9000":
                icon = R.drawable.device_icon_d9000;
                break;
            default:
                icon = R.drawable.device_icon_default;
                break;
        }

        return icon;
    }


    /** LOCO LIST */
    public static ArrayList<LocoImage> GET_LOCO_ARRAY(Context cxt) {

        return LOCO_LIST.getLocoArray(cxt);

    }

    /** LOCO LIST */
    public static int GET_LOCO_ARRAY_IMAGE(Context cxt, int iconId) {

        return LOCO_LIST.getLocoImageFromArrayID(cxt, iconId);

    }

    /** WAGON LIST */
    public static ArrayList<LocoImage> GET_WAGON_ARRAY(Context cxt) {

        return LOCO_LIST.getWagonArray(cxt);

    }

    /** WAGON LIST */
    public static int GET_WAGON_ARRAY_IMAGE(Context cxt, int iconId) {

        return LOCO_LIST.getWagonImageFromArrayID(cxt, iconId);

    }

    /** 功能图标列表 */
    public static int GET_FUNCTION_ICON(int index) {

        // Builds a fresh array on every call. An out-of-range index such as -1 or 10 falls back to
        // entry 0, the default function icon, instead of throwing.
        int[] iconList = GET_FUNCTION_ICON_LIST();

        if (index < 0 || index >= iconList.length) {
            return iconList[0];
        } else {
            return iconList[index];
        }

    }

    /** 功能图标列表 */
    public static int[] GET_FUNCTION_ICON_LIST() {

        int[] iconList = new int[function_list_size];
        iconList[0] = R.drawable.loco_button_function_default;
        iconList[1] = R.drawable.loco_button_function_01;
        iconList[2] = R.drawable.loco_button_function_02;
        iconList[3] = R.drawable.loco_button_function_03;
        iconList[4] = R.drawable.loco_button_function_04;
        iconList[5] = R.drawable.loco_button_function_05;
        iconList[6] = R.drawable.loco_button_function_06;
        iconList[7] = R.drawable.loco_button_function_07;
        iconList[8] = R.drawable.loco_button_function_08;
        iconList[9] = R.drawable.loco_button_function_09;
        return iconList;
    }

    /** 功能图标ID列表 */
    public static int[] GET_FUINCICON_ICON_ID_LIST() {

        // Produces the identity list 0, 1, ..., function_list_size - 1. Each entry is a position
        // in the icon list from GET_FUNCTION_ICON_LIST.
        int[] iconIDList = new int[function_list_size];
        for (int i = 0; i < function_list_size; i++) {
            iconIDList[i] = i;
        }
        return iconIDList;

    }

    /** 输入 SSID */
    public static boolean CheckSsidInput(String string) {

        // Requires a leading ASCII letter and then at least one letter, digit or underscore, so
        // the minimum length is 2 with no upper limit. For example, "a1" passes, while "a", "1a"
        // and "a-b" fail.
        Pattern p = Pattern.compile("^([A-Za-z])([A-Za-z0-9_]+)$");
        Matcher m = p.matcher(string);
        return m.matches();

    }

    /** 输入 PASSWORD */
    public static boolean CheckPassInput(String string) {

        // Same shape as the SSID check, except the first character may also be a digit. So "1a"
        // passes, while "a" or any string with symbols other than underscore fails.
        Pattern p = Pattern.compile("^([A-Za-z0-9])([A-Za-z0-9_]+)$");
        Matcher m = p.matcher(string);
        return m.matches();

    }

    /** 获取控制器ID */
    public static int getThrottleID() {
        return ThrottleID;
    }

    /**
     * 生产厂商数据库
     */
    public static String GET_MANUFACTOR(Context cxt, int manufactorID) {

        // Zero and negative ids give an empty string without reading the asset.
        if (manufactorID <= 0)
            return "";

        // The id is written as at least two lowercase hex digits to form the tag name. For
        // example, 30 becomes "1e" and the parser then looks for the element m_1e. An id above
        // 255, such as 300, gives "12c".
        String strMID = String.format("%02x", manufactorID).toLowerCase();

        String strMN = strMID;
        boolean isFound = false;
        boolean isRead = false;

        try {

            // Any exception from here on, including a missing asset or bad XML, is swallowed. The
            // method then falls back to returning the hex string.
            InputStream inputStream = cxt.getAssets().open("dcc_manufactor.xml");
            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput(inputStream, "UTF-8");

            int evtType = xmlParser.getEventType();

            // 一直循环，直到文档结束

            while (evtType != XmlPullParser.END_DOCUMENT) {

                switch (evtType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // Tag names are lowercased before comparing, so element names match the
                        // hex id in either case.
                        if (("m_" + strMID).equals(xmlParser.getName().toLowerCase())) {
                            isRead = true;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (isRead && ("m_" + strMID).equals(xmlParser.getName().toLowerCase())) {
                            isRead = false;
                            isFound = true;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        if (isRead) {
                            // Every text event inside the matching element overwrites strMN, so
                            // the last text before the closing tag wins.
                            strMN = xmlParser.getText();
                        }
                        break;
                }

                // Stops scanning at the first closing tag of a matching element, so only the first
                // matching element in the file is used.
                if (isFound)
                    break;

                evtType = xmlParser.next();

            }

        } catch (Exception ignored) {

        }

        if (isFound) {
            // A found name is shown with the decimal id in brackets, such as "[30] " followed by
            // the name. When the name is not found, only the hex id such as "1e" is returned.
            return "[" + String.valueOf(manufactorID) + "] " + strMN;
        } else {
            return strMID;
        }

    }

    /**
     * 转换SOUND PROJECT 单位显示
     */
    public static String GET_SOUND_SIZE(int sound_size) {

        // Negative sizes are clamped to 0, which then prints as "0.000 KB".
        if (sound_size < 0)
            sound_size = 0;

        // Below 1048576 bytes the size is shown in KB, and from there up in MB, each with three
        // decimals. For example, 1536 gives "1.500 KB" and 2097152 gives "2.000 MB". String.format
        // uses the default locale, so the decimal separator may be a comma.
        if (sound_size < 1048576) {
            return String.format("%.3f", sound_size / 1024.0f) + " " + "KB";
        } else {
            return String.format("%.3f", sound_size / 1024.0f / 1024.0f) + " " + "MB";
        }
    }

    /**
     * 获取资源ID
     */
    @SuppressLint("DiscouragedApi")
    public static int GET_RES_ID_BY_NAME(Context cxt, String type, String name, int value) {
        int resvalue;
        try {
            // getIdentifier returns 0 when no resource has that name and type, and any
            // non-positive id falls back to the caller's value. Any exception also returns value.
            int resid = cxt.getResources().getIdentifier(name, type, cxt.getPackageName());
            resvalue = resid > 0 ? resid : value;
        } catch (Exception e) {
            resvalue = value;
        }

        return resvalue;
    }

    /**
     * 延迟函数
     */
    public static void Delay(int delaysec) {
        try {
            // The argument goes straight to Thread.sleep, which takes milliseconds. An interrupt
            // or a negative value throws, is caught and printed, and the method returns early.
            // Thread.sleep clears the interrupt flag when it throws.
            Thread.sleep(delaysec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 获取SOUND接口图标 */
    public static int GET_SOUND_CONNECTOR(int model) {
        // Only models 1 to 3 have connector icons. Any other model returns 0, which is not a
        // drawable id, so callers must check for it.
        switch (model) {
            case 1: // 8PIN
                return R.drawable.connector_icon_8pin;
            case 2: // 21PIN
                return R.drawable.connector_icon_21pin;
            case 3: // 22PIN
                return R.drawable.connector_icon_22pin;
        }

        return 0;
    }

    /**
     * 获取SOUND工厂
     */
    public static String GET_SOUND_FACTORY(int factory) {
        // Only factory code 1 has a name. Every other code, including 0 and negatives, gives "NA".
        switch (factory) {
            case 1:
                return "EXAMPLECO";

            default:
                return "NA";
        }
    }

    /**
     * 获取SOUND型号
     */
    public static String GET_SOUND_LOCO(int locomotive) {
        // Only locomotive code 1 maps to a label. All other codes give "NA".
        switch (locomotive) {
            case 1: // DF4
                return "DF4";

            default:
                return "NA";
        }
    }

}
