/*
 * Splash screen that records version and screen metrics, picks regional server addresses and
 * language, opens the local database and shows a stored ad image scaled to screen width. Startup
 * work begins only when onNetworkChange fires. It shows the policy dialog until the policy flag is
 * saved, then starts two threads. One connects UDP, runs the skip countdown and routes to the next
 * screen; the other downloads user and ad data. Worker threads never touch views: they post
 * Messages to the main-thread handlers. The page handlers wait 500 ms, start the target activity,
 * open the ad link if it was tapped, and finish.
 */
package com.evvadex.d9000;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvadex.d9000.branch.DialogWindow;
import com.evvadex.d9000.database.DBADManage;
import com.evvadex.d9000.database.DBUserManage;
import com.evvadex.d9000.database.DataBase;
import com.evvadex.d9000.log.DEBUG_SWITCH;
import com.evvadex.d9000.log.TraceLog;
import com.evvadex.d9000.net.BroadcastBaseCallActivity;
import com.evvadex.d9000.net.UDPConnection;
import com.evvadex.d9000.net.dxdcBroadcastReciever;

import evvadex.android.Parameters;
import evvadex.webservice.DxdcServer;
import evvadex.webservice.data.dbADData;

import java.text.SimpleDateFormat;

public class LogoActivity extends Activity implements BroadcastBaseCallActivity {

	private dxdcBroadcastReciever mConnectionReceiver;

	/**
	 * Set by either the skip button or an image tap; the countdown loop in loadControlPanel polls
	 * it every 100 ms and stops early once it is true.
	 */
	private boolean skipAD = false; // 跳过广告页
	/**
	 * Set at the start of loadControlPanel; while it is false, a network change with no connection
	 * shows a toast.
	 */
	private boolean initFinished = false;
	private boolean getPermission = false;

	/**
	 * Click target of the stored ad; stays empty when no ad record was loaded, so the page
	 * handlers open nothing.
	 */
	private String ADUrl = "";
	/**
	 * True only after the ad image is tapped; the skip button clears it again. Read by the page
	 * handlers after the next activity has started.
	 */
	private boolean openAD = false;

	protected VersionUtility version;

	private ImageView logoImage; // 广告图片
	private TextView logoText; // 大标题
	private TextView logoInfo; // 信息
	private Button btnSkip; // 跳过按钮
	private RelativeLayout mainPanel;
	private LinearLayout logoLayout;

	/**
	 * Preference store named D9000_PARAM holding the user ID, server address, language and the
	 * policy flag.
	 */
	private Parameters P_server;

	/**
	 * Created during construction on the main thread, so messages sent from the worker thread are
	 * handled there. what selects the action: 0 sets text from a string resource in arg1, 1 sets
	 * text from obj, 2 sets the skip-button label, 3 and 4 show and hide the button, 10 shows a
	 * centred toast, 99 decodes the obj bytes as the logo bitmap.
	 */
	protected Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				logoInfo.setText(getResources().getText(msg.arg1));
				break;
			case 1:
				logoInfo.setText(msg.obj.toString());
				break;
			case 2:
				btnSkip.setText(msg.obj.toString());
				break;
			case 3:
				btnSkip.setVisibility(View.VISIBLE);
				break;
			case 4:
				btnSkip.setVisibility(View.INVISIBLE);
				break;
			case 10:
				Toast tip = Toast.makeText(LogoActivity.this,
						getText(msg.arg1), Toast.LENGTH_SHORT);
				tip.setGravity(Gravity.CENTER, 0, 0);
				tip.show();
				break;
			case 99:
				if (logoImage != null) {
					byte[] temp = (byte[]) msg.obj;
					Bitmap myBitmap = BitmapFactory.decodeByteArray(temp, 0,
							temp.length);
					BitmapDrawable dr = new BitmapDrawable(myBitmap);
					logoImage.setImageDrawable(dr);
				}
				break;
			}

			return false;
		}
	});

	/**
	 * Defers the switch 500 ms with a fresh Handler on the main looper, starts the target
	 * activity, opens ADUrl only if the user tapped the image, then finishes so back does not
	 * return to the splash.
	 */
	protected Handler handlerLoadMainActivity = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			new Handler().postDelayed(new Runnable() {
				public void run() {

					Intent mainIntent = new Intent();
					mainIntent.setClass(LogoActivity.this, MainActivity.class);
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(mainIntent);
					LogoActivity.this.overridePendingTransition(
							R.anim.move_activity_right_2_left,
							R.anim.move_activity_left_2_left);

					// URLs containing both marker substrings go to Env.openTabaoApp; any other
					// non-empty URL goes to Env.OpenUrl.
					if (openAD && ADUrl != null && !ADUrl.equals("")) {
						if (ADUrl.indexOf("taobao.com") >= 0
								&& ADUrl.indexOf("item.htm") >= 0) {
							Env.openTabaoApp(getApplicationContext(), ADUrl);
						} else {
							Env.OpenUrl(getApplicationContext(), ADUrl);
						}
					}

					LogoActivity.this.finish();
				}
			}, 500);

			return false;
		}
	});

	/**
	 * Same sequence as handlerLoadMainActivity, but targeting UserActivityPassword.
	 */
	protected Handler handlerLoadUserMobileActivity = new Handler(
			new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {

					new Handler().postDelayed(new Runnable() {
						public void run() {

							Intent mainIntent = new Intent();
							mainIntent.setClass(LogoActivity.this,
									UserActivityPassword.class);
							mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(mainIntent);

							LogoActivity.this.overridePendingTransition(
									R.anim.move_activity_right_2_left,
									R.anim.move_activity_left_2_left);
							
							if (openAD && ADUrl != null && !ADUrl.equals("")) {
								if (ADUrl.indexOf("taobao.com") >= 0
										&& ADUrl.indexOf("item.htm") >= 0) {
									Env.openTabaoApp(getApplicationContext(), ADUrl);
								} else {
									Env.OpenUrl(getApplicationContext(), ADUrl);
								}
							}

							LogoActivity.this.finish();
						}
					}, 500);

					return false;
				}
			});

	/**
	 * Same sequence again, targeting UserActivityEmail.
	 */
	protected Handler handlerLoadUserEmailActivity = new Handler(
			new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {

					new Handler().postDelayed(new Runnable() {
						public void run() {

							Intent mainIntent = new Intent();
							mainIntent.setClass(LogoActivity.this,
									UserActivityEmail.class);
							mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(mainIntent);

							LogoActivity.this.overridePendingTransition(
									R.anim.move_activity_right_2_left,
									R.anim.move_activity_left_2_left);
							
							if (openAD && ADUrl != null && !ADUrl.equals("")) {
								if (ADUrl.indexOf("taobao.com") >= 0
										&& ADUrl.indexOf("item.htm") >= 0) {
									Env.openTabaoApp(getApplicationContext(), ADUrl);
								} else {
									Env.OpenUrl(getApplicationContext(), ADUrl);
								}
							}

							LogoActivity.this.finish();
						}
					}, 500);

					return false;
				}
			});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so these calls stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 设置屏幕长亮

		setContentView(R.layout.activity_logo);

		version = new VersionUtility(this.getApplicationContext());

		// Appends cn or m to the version name, depending on the regional build flag.
		if (Env.VERSION_CN) {
			Env.APK_VERSION_NAME = version.getVerName() + "cn";
		} else {
			Env.APK_VERSION_NAME = version.getVerName() + "m";
		}

		Env.APK_VERSION = version.getVersionCode();
		Env.APK_INSTALL_DATE = version.getInstallDate();
		Env.APK_UPDATE_DATE = version.getUpdateDate();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		TraceLog.Print("APK version name [" + Env.APK_VERSION_NAME + "] code ["
				+ Env.APK_VERSION + "]");
		TraceLog.Print("APK install time [" + sdf.format(Env.APK_INSTALL_DATE)
				+ "]");
		TraceLog.Print("APK update  time [" + sdf.format(Env.APK_UPDATE_DATE)
				+ "]");

		logoInfo = (TextView) findViewById(R.id.logo_text_message);
		logoText = (TextView) findViewById(R.id.logo_text_main);
		logoImage = (ImageView) findViewById(R.id.logo_image);

		mainPanel = (RelativeLayout) findViewById(R.id.logo_main_logo);
		btnSkip = (Button) findViewById(R.id.logo_button_skip);
		logoLayout = (LinearLayout) findViewById(R.id.logo_image_layout);

		// Must exist before InitLanguage, which reads the saved language from it.
		P_server = new Parameters(this, "D9000_PARAM");

		// A missing key yields 0, which loadControlPanel treats as no signed-in user.
		Env.UserID = P_server.ReadInt("D9000_PARAM_USERID", 0);
		
		View.OnClickListener skipEvent = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Skipping only ends the countdown; openAD is cleared so no link opens.
				skipAD = true;
				openAD = false;
				setButtonInvisiable();
			}
		};

		btnSkip.setOnClickListener(skipEvent);
		
		logoImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Tapping the ad also ends the countdown, and its link opens after the next screen
				// starts.
				openAD = true;
				skipAD = true;
				setButtonInvisiable();
			}
		});

		// Order matters: InitDevice fills the screen width used below, and InitDataBase must run
		// before DBADManage reads the stored ad.
		InitDevice();

		InitLanguage();

		InitDataBase();

		dbADData adData = DBADManage.getAdData();
		// The ad is shown only when a record with image bytes exists; otherwise the layout's
		// default image and an empty ADUrl remain.
		if (adData != null && adData.ad_imagedata != null) {
			TraceLog.Print("Load AD logo image. ID["
					+ adData.adid + "] SP[" + adData.ad_specified
					+ "] URL[" + adData.ad_clickurl + "]");
			setLogo(adData.ad_imagedata);
			ADUrl = adData.ad_clickurl;
		} else {
			TraceLog.Print("Load AD default image.");
		}

		int WIDTH = DeviceDefine.DEVICE_WIDTH_PIXELS;

		RelativeLayout.LayoutParams lp_member = (RelativeLayout.LayoutParams) logoLayout
				.getLayoutParams();    
		lp_member.width = WIDTH;
		// Keeps an 828:1472 width-to-height ratio. A 1080-pixel-wide screen gives 1080 * 1472 /
		// 828 = 1920 pixels tall, truncated by the int cast.
		lp_member.height = (int) (1472f * WIDTH / 828f);
		logoLayout.setLayoutParams(lp_member);

		// Placed after InitLanguage so the debug addresses override the regional ones.
		if (DEBUG_SWITCH.DEBUG_ON) {
			DxdcServer.SERVICE_URL = DEBUG_SWITCH.DEBUG_SERVICE;
			Env.SERVER_URL = DEBUG_SWITCH.DEBUG_SERVER;
			Env.resetServerUrl();
		}
	}

	@Override
	public void onResume() {

		super.onResume();

		// The null check stops repeated resumes from registering a second receiver; onDestroy
		// unregisters it and clears the field.
		if (mConnectionReceiver == null) {
			mConnectionReceiver = new dxdcBroadcastReciever(this);

			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(mConnectionReceiver, mFilter);
		}
	}

	@Override
	public void onDestroy() {

		try {
			// unregisterReceiver throws if the receiver was never registered; the catch logs it
			// and still reaches super.onDestroy.
			unregisterReceiver(mConnectionReceiver);
			mConnectionReceiver = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// Back ends the whole process through ExitLogo instead of just finishing the activity.
		case KeyEvent.KEYCODE_BACK:
			ExitLogo();
			break;
		}

		return false;
	}

	@Override
	public Resources getResources() {

		// Applies a freshly defaulted Configuration on every call, so string lookups here use
		// default values such as font scale 1 rather than the device's settings.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());

		return res;
	}

	@Override
	public void onNetworkChange() {

		TraceLog.Print("Network changed");

		// Refreshes Env.NET_OK before it is tested below.
		Env.checkNetWork(this);

		// The toast appears only before startup has begun; once loadControlPanel sets
		// initFinished, lost connections are silent here.
		if (!initFinished) {
			// 如果启动连接出错，提示连接网络
			if (!Env.NET_OK) {
				setToastMessag(R.string.logo_network_failed);
			}
		}

		// A value of 0 means the policy was never accepted. Every callback takes one branch, so on
		// an accepted install each network change calls runInit.
		int policy_install = P_server.ReadInt(
				"D9000_POLICY_20210715", 0);

		if (policy_install <= 0) {
			showPolicyDialog();
		} else {
			getPermissionRequest();
		}
	}

	@Override
	public void onGetWechatToken() {

		TraceLog.Print("Activity user get wechat http token.");
	}

	public void showPolicyDialog() {

		AlertDialog dialog = new AlertDialog.Builder(LogoActivity.this).create();
		dialog.show();
		Window window = dialog.getWindow();
		// The dialog takes 95% of screen width and 90% of height, e.g. a 1080x1920 screen gives
		// 1026x1728. The custom layout is installed after show(), replacing the dialog's built-in
		// content.
		window.setLayout((int) (DeviceDefine.DEVICE_WIDTH_PIXELS * 0.95f),
				(int) (DeviceDefine.DEVICE_HEIGHT_PIXELS * 0.90f));
		window.setContentView(R.layout.dialog_policy_install);

		TextView read_policy = (TextView) window
				.findViewById(R.id.dialog_policy_install_read_policy);
		Button button_agree = (Button) window
				.findViewById(R.id.dialog_policy_install_button_agree);
		Button button_disagree = (Button) window
				.findViewById(R.id.dialog_policy_install_button_disagree);

		read_policy.setOnClickListener(view -> {
			DialogWindow.CreatePolicyWindow(this, false, false);
		});

		// Agreeing starts init and stores the flag, so later network changes skip the dialog.
		button_agree.setOnClickListener(view -> {
			getPermissionRequest();
			P_server.SaveInt("D9000_POLICY_20210715", 1);
			dialog.cancel();
		});

		// Declining kills the process through ExitLogo.
		button_disagree.setOnClickListener(view -> {
			dialog.cancel();
			ExitLogo();
		});
	}

	/**
	 * Only forwards to runInit; no runtime permission is requested here.
	 */
	private void getPermissionRequest() {

		runInit();
	}

	private void runInit() {

		// Two independent threads: one drives the connection, countdown and navigation. The other
		// downloads data only when BackgroudLoader.CheckIntenet sets Env.InternetConnected.
		// Neither waits for the other.
		Thread t_controlPanel = new Thread() {
			public void run() {

				loadControlPanel();
			}
		};

		t_controlPanel.start();

		Thread t_downloadData = new Thread() {
			public void run() {

				BackgroudLoader.CheckIntenet();
				if (Env.InternetConnected) {
					BackgroudLoader.LoadUserinfoFromNet();
					BackgroudLoader.LoadUserEquipmentFromNet();
					BackgroudLoader.SyncUserLocoFromNet();
					BackgroudLoader.LoadAdData();
				}
			}
		};

		t_downloadData.start();
	}

	private void loadControlPanel() {

		// Set first so network-change toasts stop even if the connection below fails.
		initFinished = true;

		// A stored address wins over the Env defaults. An empty stored IP or a port of 0 is
		// replaced by saving the default instead.
		String server_ip = P_server.ReadString(
				"D9000_PARAM_SERVER_IP", Env.SERVER_IP);
		int server_port = P_server.ReadInt(
				"D9000_PARAM_SERVER_PORT", Env.SERVER_PORT);
		
		if (server_ip.equals("")) {
			P_server.SaveString("D9000_PARAM_SERVER_IP", Env.SERVER_IP);
		} else {
			Env.SERVER_IP = server_ip;
		}
		
		if (server_port == 0) {
			P_server.SaveInt("D9000_PARAM_SERVER_PORT", Env.SERVER_PORT);
		} else {
			Env.SERVER_PORT = server_port;
		}

		UDPConnection.SetClientPort(Env.LOCAL_PORT);

		// On failure the error text is shown and the method returns, leaving the splash on screen
		// with no navigation.
		if (!UDPConnection.isConnected) {
			if (!UDPConnection.SetConnection(Env.SERVER_IP, Env.SERVER_PORT)) {
				setTextInfo(R.string.error_logo_connect);
				return;
			}
		}

		// Ten 100 ms ticks per second. With AD_DISPLAY_TIME 3, i 0-9 shows (3), 10-19 shows (2)
		// and 20-29 shows (1), so the loop ends after about 3 s. skipAD is checked on each tick,
		// and an interrupted sleep also ends the countdown.
		if (Env.AD_DISPLAY_TIME > 0) {
			String skipStr = this.getResources()
					.getText(R.string.logo_button_skip).toString();
			int i = 0;
			while (i < Env.AD_DISPLAY_TIME * 10 && !skipAD) {
				setButtonText(skipStr + "("
						+ String.valueOf(Env.AD_DISPLAY_TIME - (i / 10)) + ")");
				setButtonVisiable();
				try {
					Thread.sleep(100);
					i++;
				} catch (Exception ex) {
					break;
				}
			}

			// Hidden whether the countdown ran out or was skipped.
			setButtonInvisiable();
		}

		// Routing: no saved ID, no local record, or a record whose userid differs all lead to the
		// login page; only a matching record opens the main page. A mismatch also resets
		// Env.UserID to 0.
		if (Env.UserID <= 0) {
			LoadUserPage();
		} else {
			if (DBUserManage.hasLocalUserinfo(Env.UserID)) {
				Env.UserInfo = DBUserManage.getLocalUserinfo(Env.UserID);

				if (Env.UserInfo != null && Env.UserInfo.userid == Env.UserID) {
					LoadMainPage();
				} else {
					Env.UserID = 0;
					LoadUserPage();
				}
			} else {
				LoadUserPage();
			}
		}
	}

	private void InitLanguage() {

		// Each region sets its server URLs, update region and local UDP port (6667 or 6668);
		// resetServerUrl runs after both URLs are assigned.
		if (Env.VERSION_CN) {
			Env.SERVER_URL = "http://www.vendor-cn.example/";
			DxdcServer.SERVICE_URL = "http://www.vendor-cn.example/service/";
			Env.UPDATE_REGION = 0;
			Env.LOCAL_PORT = 6667;
			Env.resetServerUrl();
		} else {
			Env.SERVER_URL = "http://support.vendor-intl.example/";
			DxdcServer.SERVICE_URL = "http://support.vendor-intl.example/service/";
			Env.UPDATE_REGION = 1;
			Env.LOCAL_PORT = 6668;
			Env.resetServerUrl();
		}

		setLanguage();
	}

	private void setLanguage() {

		// Empty or unknown values fall back to Language.SetLanguage; CN_zh, CN_tw and EN each pick
		// a fixed language.
		String language = P_server.ReadString("D9000_LANGUAGE", "");
		if (language == null || language.equals("")) {
			Language.SetLanguage(this.getBaseContext());
			return;
		}

		if (language.equals("CN_zh")) {
			Language.SetLanguageSC(this.getBaseContext());
		} else if (language.equals("CN_tw")) {
			Language.SetLanguageTC(this.getBaseContext());
		} else if (language.equals("EN")) {
			Language.SetLanguageEN(this.getBaseContext());
		} else {
			Language.SetLanguage(this.getBaseContext());
		}
	}

	private void InitDataBase() {

		// The reset runs only when the database reports that it is not initialized.
		DataBase.CreateDataBase(this);
		if (!DataBase.IsInit()) {
			DataBase.ResetDataBase();
		}
	}

	private void InitDevice() {

		// Fills the shared DEVICE_DISPLAY_METRICS object in place, then copies its fields into
		// DeviceDefine for other screens.
		DisplayMetrics metric = DeviceDefine.DEVICE_DISPLAY_METRICS;
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		DeviceDefine.DEVICE_WIDTH_PIXELS = metric.widthPixels; // 屏幕宽度（像素）
		DeviceDefine.DEVICE_HEIGHT_PIXELS = metric.heightPixels; // 屏幕高度（像素）
		DeviceDefine.DEVICE_DENSITY = metric.density; // 屏幕密度倍数
		DeviceDefine.DEVICE_DENSITY_XDPI = metric.xdpi; // 横向DPI
		DeviceDefine.DEVICE_DENSITY_YDPI = metric.ydpi; // 纵向DPI
		DeviceDefine.DEVICE_DENSITY_DPI = metric.densityDpi; // 屏幕像素密度

		String str = "Screen Info\n屏幕像素尺寸 : "
				+ DeviceDefine.DEVICE_DISPLAY_METRICS.widthPixels + " * "
				+ DeviceDefine.DEVICE_DISPLAY_METRICS.heightPixels + "\n";
		str += "屏幕宽度像素 : " + String.valueOf(DeviceDefine.DEVICE_WIDTH_PIXELS)
				+ "pixels\n";
		str += "屏幕高度像素 : " + String.valueOf(DeviceDefine.DEVICE_HEIGHT_PIXELS)
				+ "pixels\n";
		str += "像素密度倍数 : " + String.valueOf(DeviceDefine.DEVICE_DENSITY) + "\n";
		str += "屏幕像素密度 : " + String.valueOf(DeviceDefine.DEVICE_DENSITY_DPI)
				+ " dpi\n";
		str += "横向像素密度 : " + String.valueOf(DeviceDefine.DEVICE_DENSITY_XDPI)
				+ " dpi\n";
		str += "纵向像素密度 : " + String.valueOf(DeviceDefine.DEVICE_DENSITY_YDPI)
				+ " dpi\n";
		TraceLog.Print(str);
	}

	private void LoadUserPage() {

		// Also sets Env.UPDATE_REGION from the build flag, matching InitLanguage: CN builds use
		// mobile login, others use email login.
		if (Env.VERSION_CN) {
			Env.UPDATE_REGION = 0;
			LoadUserMobilePage();
		} else {
			Env.UPDATE_REGION = 1;
			LoadUserEmailPage();
		}
	}

	private void LoadUserMobilePage() {

		TraceLog.Print("Load user mobile pages");
		// Posts through the handler so the activity switch runs on the main thread, even when
		// called from the countdown thread.
		Message msg = handlerLoadUserMobileActivity.obtainMessage();
		handlerLoadUserMobileActivity.sendMessage(msg);
		return;
	}

	private void LoadUserEmailPage() {

		TraceLog.Print("Load user email pages");
		Message msg = handlerLoadUserEmailActivity.obtainMessage();
		handlerLoadUserEmailActivity.sendMessage(msg);
		return;
	}

	private void LoadMainPage() {

		TraceLog.Print("Load main pages");
		Message msg = handlerLoadMainActivity.obtainMessage();
		handlerLoadMainActivity.sendMessage(msg);
		return;
	}

	private void ExitLogo() {

		// Closing the UDP link is best effort; failures are logged and the process is killed
		// regardless.
		try {
			if (UDPConnection.isConnected) {
				UDPConnection.CloseConnection();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		android.os.Process.killProcess(android.os.Process.myPid());
	}

	protected void setTextInfo(int id) {

		// Resource IDs of 0 or below are ignored.
		if (id > 0) {
			Message msg = handler.obtainMessage();
			msg.what = 0;
			msg.arg1 = id;
			handler.sendMessage(msg);
		}
	}

	protected void setTextInfo(String message) {

		// Null or empty strings are dropped, so the label keeps its previous text.
		if (message == null || message.equals(""))
			return;

		Message msg = handler.obtainMessage();
		msg.what = 1;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	protected void setLogo(byte[] ad_temp) {

		// Null or empty byte arrays leave the default image in place.
		if (ad_temp == null || ad_temp.length <= 0)
			return;

		Message msg = handler.obtainMessage();
		msg.what = 99;
		msg.obj = ad_temp;
		handler.sendMessage(msg);
	}

	protected void setButtonText(String message) {

		if (message == null || message.equals(""))
			return;

		Message msg = handler.obtainMessage();
		msg.what = 2;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	protected void setButtonVisiable() {

		Message msg = handler.obtainMessage();
		msg.what = 3;
		handler.sendMessage(msg);
	}

	private void setButtonInvisiable() {

		Message msg = handler.obtainMessage();
		msg.what = 4;
		handler.sendMessage(msg);
	}

	/**
	 * The resource ID goes in arg1; case 10 resolves it with getText.
	 */
	private void setToastMessag(int id) {

		Message msg = handler.obtainMessage();
		msg.what = 10;
		msg.arg1 = id;
		handler.sendMessage(msg);
	}
}
