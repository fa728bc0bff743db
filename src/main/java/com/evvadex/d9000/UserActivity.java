/*
 * Base activity for the account screens: it signs users in by phone and password, email and
 * password, SMS code or WeChat, requests SMS or email verification codes, and switches to the next
 * screen once the server answers. Each server call runs on a worker thread that the caller then
 * joins, so the fields phone, email, password, code, logincode and messagecode carry inputs in and
 * replies out, and the inputs are overwritten with their encrypted form on the way. Replies are
 * matched against DxdcServieReturn codes, and an unmatched reply is treated as success. Worker
 * threads never touch views directly; they post to handler, handlerProcess and
 * handlerChangeActivity, which run on the main thread. The saved send time lets the code-button
 * countdown continue across screens through checkSendDelay.
 */
package com.evvadex.d9000;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.evvadex.d9000.database.DBUserManage;
import com.evvadex.d9000.log.TraceLog;
import com.evvadex.d9000.net.BroadcastBaseCallActivity;
import com.evvadex.d9000.net.dxdcBroadcastReciever;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import evvadex.android.Parameters;
import evvadex.libcrypt.Crypt;
import evvadex.webservice.DxdcServieReturn;
import evvadex.webservice.data.dbUserinfo;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;

public class UserActivity extends AppCompatActivity implements
		BroadcastBaseCallActivity {

	/**
	 * Screen targets for changeActivity; handlerChangeActivity switches on the same literal values
	 * (1, 9 and 16 to 21), so a new target also needs a case there.
	 */
	protected static final int ACTIVITY_MAIN = 1;
	protected static final int ACTIVITY_PASSWORD = 16;
	protected static final int ACTIVITY_MOBILE = 17;
	protected static final int ACTIVITY_FORGET_MOBILE = 18;
	protected static final int ACTIVITY_REGISTER_MOBILE = 19;
	protected static final int ACTIVITY_FORGET_EMAIL = 20;
	protected static final int ACTIVITY_REGISTER_EMAIL = 21;
	protected static final int ACTIVITY_EMAIL = 9;

	/**
	 * Values of messagetype, passed to getMessageCode and getEmailCode, which reject anything
	 * outside 1 to 3.
	 */
	protected static final int MESSAGE_LOGIN = 1;
	protected static final int MESSAGE_REGISTER = 2;
	protected static final int MESSAGE_FORGET = 3;

	/**
	 * Persistent key/value store named D9000_PARAM, created in onCreate; it holds the language,
	 * the user id, the last code send time and the encrypted phone or email handed to the register
	 * screens.
	 */
	protected Parameters P_server;

	/**
	 * Area code sent with every phone request.
	 */
	protected String area = "0086";
	/**
	 * Slots shared between a method and the worker thread it starts: after the worker runs, phone,
	 * email, password and code hold encrypted values, and logincode or messagecode hold the server
	 * reply.
	 */
	protected String phone = "";
	protected String email = "";
	protected String messagecode = "";
	protected String password = "";
	protected String code = "";
	protected String logincode = "";
	protected String executeResult = "";

	/**
	 * Minimum seconds between code requests; checkSendTimespan and buttonCounter measure against
	 * it from send_time, which is null when no send is on record.
	 */
	protected int send_wait  = 30;
	protected Date send_time = null;
	/**
	 * Set only by onDestroy to make the countdown loop return early; nothing resets it.
	 */
	protected boolean threadExit = false;

	protected int messagetype = 0;

	/**
	 * Button whose label and enabled state the countdown drives; when null, buttonCounter does
	 * nothing and the handler skips its updates.
	 */
	protected Button button_user_getcode;
	/**
	 * The most recently started countdown thread; onDestroy reads its state to decide whether to
	 * wait for it.
	 */
	protected volatile Thread codeRecount;

	protected IWXAPI mWxApi;
	protected dxdcBroadcastReciever mBroadcastReceiver;

	/**
	 * Single dialog managed by handlerProcess on the main thread; null when nothing is showing.
	 */
	private ProgressDialog progressdlg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: P_server must exist before InitLanguage reads the stored language from
		// it.
		super.onCreate(savedInstanceState);

		// 微信登录接口初始化
		mWxApi = Wechat.getWechatAPI(this);

		// 参数管理
		P_server = new Parameters(this, "D9000_PARAM");

		// 语言加载
		InitLanguage();
	}

	/**
	 * 恢复Activity
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Registering only while the field is null keeps one receiver across repeated resumes; it
		// is built with this activity as its callback and listens for the WECHAT_AUTH action and
		// connectivity changes.
		if (mBroadcastReceiver == null) {
			mBroadcastReceiver = new dxdcBroadcastReciever(this);
			IntentFilter intentfilter = new IntentFilter();
			intentfilter.addAction("WECHAT_AUTH");
			intentfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(mBroadcastReceiver, intentfilter);
		}
	}

	/**
	 * 结束Activity
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException when the receiver was never
		// registered, so failures are caught and logged instead of breaking teardown.
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 停止线程
		if (codeRecount != null) {
			try {
				// The countdown spends nearly all its time in sleep, which shows as TIMED_WAITING;
				// setting threadExit and joining makes it return within about one second without
				// posting further button updates. A thread in any other state is left to finish on
				// its own.
				if (codeRecount.getState() == Thread.State.TIMED_WAITING) {
					threadExit = true;
					codeRecount.join();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 切换语言
	 */
	@Override
	public Resources getResources() {
		// Each call applies a freshly defaulted Configuration to the shared Resources before
		// returning them, so every string lookup through this method uses that configuration.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	private void InitLanguage() {

		String language = "";
		// Stored codes CN_zh, CN_tw and EN pick the matching Language setter; an empty, missing or
		// other value falls back to Language.SetLanguage.
		language = P_server.ReadString("D9000_LANGUAGE", "");
		if (language == null || language.equals(""))
			Language.SetLanguage(getBaseContext());
		else {
			if (language.equals("CN_zh"))
				Language.SetLanguageSC(getBaseContext());
			else if (language.equals("CN_tw"))
				Language.SetLanguageTC(getBaseContext());
			else if (language.equals("EN"))
				Language.SetLanguageEN(getBaseContext());
			else
				Language.SetLanguage(getBaseContext());
		}
	}

	/**
	 * 隐藏标题栏
	 */
	protected void hideActionBar() {
		// 兼容标题隐藏
		ActionBar ab = this.getSupportActionBar();
		// getSupportActionBar returns null when the theme has no action bar, so the check avoids a
		// NullPointerException.
		if (ab != null) {
			ab.hide();
		}
	}

	/**
	 * 网络状态检查
	 * 
	 * @return 网络是否连接
	 */
	protected boolean checkNet() {
		// Reads the cached Env.NET_OK flag that onNetworkChange refreshes; no network probe
		// happens here. A false result also shows the network error toast.
		boolean flag = false;
		if (Env.NET_OK)
			flag = true;
		else
			sendToast(R.string.error_neterror);
		return flag;
	}

	/**
	 * 检查短信发送时间间隔
	 */
	protected void checkSendDelay() {
		try {
			// A missing or unparsable saved time lands in the catch and clears send_time, meaning
			// no wait applies. Otherwise, if fewer than send_wait seconds have passed, the
			// countdown resumes for the remainder, so reopening a screen keeps the button locked.
			send_time = Env.DateFormat.parse(P_server
					.ReadString("D9000_PARAM_SEND_TIME"));
			if (!checkSendTimespan())
				buttonCounter();
		} catch (Exception e) {
			send_time = null;
		}
	}

	/**
	 * 填入转发的手机号码
	 */
	protected void checkPhoneTransfer(EditText edittext) {
		try {
			// 转发手机号码
			String s = P_server
					.ReadString("D9000_PARAM_REGISTER_PHONE_TRANS");
			// The stored value is the encrypted phone saved by loginMobile or getMessageCode,
			// hence the decrypt; an empty value leaves the field alone and any failure is only
			// logged.
			if (!s.equals("")) {
				edittext.setText(Crypt.Decrypt(s));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 隐藏键盘
	 */
	public void HideSoftInput() {
		// The focused view supplies the window token; with no focused view the method does
		// nothing.
		if (this.getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				if (imm.isActive())
					imm.hideSoftInputFromWindow(this.getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * 填入转发的邮箱
	 */
	protected void checkEmailTransfer(EditText edittext) {
		try {
			// 转发邮箱
			String s = P_server
					.ReadString("D9000_PARAM_REGISTER_EMAIL_TRANS");
			// Holds the encrypted email saved by loginEmail, hence the decrypt; an empty value
			// leaves the field as it is.
			if (!s.equals("")) {
				edittext.setText(Crypt.Decrypt(s));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检查时间间隔
	 * 
	 * @return 是否已超过等待间隔
	 */
	protected boolean checkSendTimespan() {
		boolean flag = true;
		if (send_time != null) {
			// Whole seconds since the last send, truncated. Example: sent 12.7 s ago gives 12,
			// which is under 30, so the result is false and the caller must wait; with send_time
			// null the result is true.
			long second = (new Date().getTime() - send_time.getTime()) / 1000;
			if (second < send_wait)
				flag = false;
		}
		return flag;
	}

	/**
	 * 按钮计数器
	 */
	protected void buttonCounter() {
		if (button_user_getcode == null)
			return;
		// Runs off the main thread and changes the button only through setButtonEnabled and
		// setButtonCounter, which post to handler. Each call starts a new thread and overwrites
		// codeRecount.
		codeRecount = new Thread() {
			@Override
			public void run() {
				setButtonEnabled(false);
				try {
					long timespan = send_wait;
					if (send_time != null) {
						timespan = (new Date().getTime() - send_time.getTime()) / 1000;
						// Remaining seconds. Example: sent 12 s ago gives 30 - 12 = 18; an elapsed
						// time of 30 s or more yields the full 30. The loop then shows 18, 17 down
						// to 0, one step per second, about 19 seconds in all.
						timespan = (timespan >= send_wait) ? send_wait : send_wait-timespan;
					}
					long tick = timespan;
					for (int finish = (int) tick; finish >= 0; finish--) {
						// Returns without restoring the button, so onDestroy's join finishes
						// quickly.
						if (threadExit)
							return;
						setButtonCounter(finish);
						Thread.sleep(1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// -1 tells the handler to show the plain label without a number, then the button
				// is enabled again.
				setButtonCounter(-1);
				setButtonEnabled(true);
			}
		};
		codeRecount.start();
	}

	/**
	 * 获取本地用户是否存在
	 * 
	 * @return 是否存在
	 */
	protected boolean hasUserData(int userID) {
		boolean flag = false;
		flag = DBUserManage.hasLocalUserinfo(userID);
		return flag;
	}

	/**
	 * 获取本地用户信息
	 * 
	 * @return 用户
	 */
	protected dbUserinfo getLocalUser(int userID) {
		dbUserinfo dbuser = null;
		dbuser = DBUserManage.getLocalUserinfo(userID);
		return dbuser;
	}

	/**
	 * 自动登录
	 */
	protected boolean loginAuto() {
		// Refreshes the data for Env.UserID on a worker thread and waits for it; success and
		// failure are reported only as toasts. The method returns false only when the wait is
		// interrupted, and callers treat true as the go-ahead to save the user id and leave the
		// screen.
		Thread loginthread = new Thread() {
			@Override
			public void run() {
				boolean flag = false;
				try {
					// 网络获取数据
					if (DBUserManage.refreshUserinfo(Env.UserID)) {
						flag = true;
						sendToast(R.string.execute_login_success);
					}
					if (!flag)
						throw new Exception();
				} catch (Exception e) {
					e.printStackTrace();
					sendToast(R.string.execute_login_failed);
				}
			}
		};
		loginthread.start();
		try {
			loginthread.join();
		} catch (Exception e) {
			sendToast(R.string.execute_login_failed);
			return false;
		}
		return true;
	}

	/**
	 * 微信登录校验
	 * 
	 */
	protected boolean checkWechat() {
		// True only when the API object exists and the WeChat app is installed.
		if (mWxApi == null) {
			return false;
		} else if (!mWxApi.isWXAppInstalled()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 微信登录
	 * 
	 */
	protected void loginWechat() {
		if (!checkNet())
			return;

		if (mWxApi == null) {
			Toast.makeText(this, getResources().getString(R.string.error_wechat),
					Toast.LENGTH_LONG).show();
			return;
		} else if (!mWxApi.isWXAppInstalled()) {
			Toast.makeText(this, getResources().getString(R.string.error_wechat_notinstall),
					Toast.LENGTH_LONG).show();
			return;
		} else {
			// The request is handed to the WeChat app and the method returns at once; nothing here
			// waits for the reply.
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "d9000_wx_login";
			mWxApi.sendReq(req);
		}
	}

	/**
	 * 手机号码登录
	 * 
	 * @param phone
	 *            手机
	 * @param password
	 *            密码
	 */
	protected void loginMobile(String phone, String password) {
		if (!checkNet())
			return;

		// The raw inputs are stored and checked for emptiness first; the worker then replaces them
		// with their encrypted form, so afterwards this.phone and this.password hold encrypted
		// values.
		this.phone = phone;
		this.password = password;
		if (this.phone.equals("")) {
			sendToast(R.string.error_phoneisnull);
			return;
		} else if (this.password.equals("")) {
			sendToast(R.string.error_password1isnull);
			return;
		}

		// 登录
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					UserActivity.this.phone = Crypt.Encrypt(UserActivity.this.phone);
					UserActivity.this.password = Crypt.Encrypt(UserActivity.this.password);
					logincode = DBUserManage.loginByPassword(area, UserActivity.this.phone,
							UserActivity.this.password);
				} catch (Exception e) {
					e.printStackTrace();
					sendToast(R.string.error_unknown);
				}
			}
		};
		thread.start();
		try {
			// The calling thread blocks until the worker finishes, so logincode is set before it
			// is read below; an exception in the worker leaves logincode at its previous value.
			thread.join();
		} catch (Exception e) {
			sendToast(R.string.error_access_denied);
			return;
		}

		// Empty or ACCESS_DENIED, an invalid phone, an unknown phone and a wrong password each get
		// their own toast. An unknown phone saves the encrypted number for the register screen and
		// switches to it. Any other reply is taken as the numeric user id.
		if ((logincode == null || logincode.equals(""))
				|| logincode.equals(DxdcServieReturn.ACCESS_DENIED)) {
			sendToast(R.string.error_access_denied);
		} else if (logincode.equals(DxdcServieReturn.PHONE_ILLEGAL)) {
			sendToast(R.string.error_phoneillegal);
		} else if (logincode.equals(DxdcServieReturn.PHONE_NOTEXISTS)) {
			// 保存手机号码
			sendToast(R.string.error_phonetoregister);
			P_server.SaveString(
					"D9000_PARAM_REGISTER_PHONE_TRANS", this.phone);
			changeActivity(ACTIVITY_REGISTER_MOBILE);
		} else if (logincode.equals(DxdcServieReturn.PHONE_PASSERR)) {
			sendToast(R.string.error_phonepasserror);
		} else {
			// 用户登录成功
			try {
				// Example: reply "1024" sets Env.UserID to 1024; a non-numeric reply throws
				// NumberFormatException and ends in the unknown-error toast. After the refresh the
				// id is persisted, the phone hand-over is cleared and the main screen opens.
				Env.UserID = Integer.parseInt(logincode);
				if (loginAuto()) {
					P_server.SaveInt("D9000_PARAM_USERID",
							Env.UserID);
					P_server.SaveString(
							"D9000_PARAM_REGISTER_PHONE_TRANS", "");
					changeActivity(ACTIVITY_MAIN);
				} else
					throw new Exception();
			} catch (Exception e) {
				e.printStackTrace();
				sendToast(R.string.error_unknown);
			}
		}
	}

	/**
	 * 邮箱登录
	 * 
	 * @param email
	 *            邮箱
	 * @param password
	 *            密码
	 */
	protected void loginEmail(String email, String password) {
		if (!checkNet())
			return;

		this.email = email;
		this.password = password;
		if (this.email.equals("")) {
			sendToast(R.string.error_emailisnull);
			return;
		} else if (this.password.equals("")) {
			sendToast(R.string.error_password1isnull);
			return;
		}

		// 登录
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					UserActivity.this.email = Crypt.Encrypt(UserActivity.this.email);
					UserActivity.this.password = Crypt.Encrypt(UserActivity.this.password);
					logincode = DBUserManage.loginByEmailPassword(UserActivity.this.email,
							UserActivity.this.password);
				} catch (Exception e) {
					e.printStackTrace();
					sendToast(R.string.error_unknown);
				}
			}
		};
		thread.start();
		try {
			thread.join();
		} catch (Exception e) {
			sendToast(R.string.error_access_denied);
			return;
		}

		// Same reply ladder as loginMobile with the email codes; a wrong password reuses the phone
		// password-error string, and an unknown email saves the encrypted address before opening
		// the email register screen.
		if ((logincode == null || logincode.equals(""))
				|| logincode.equals(DxdcServieReturn.ACCESS_DENIED)) {
			sendToast(R.string.error_access_denied);
		} else if (logincode.equals(DxdcServieReturn.EMAIL_ILLEGAL)) {
			sendToast(R.string.error_emailillegal);
		} else if (logincode.equals(DxdcServieReturn.EMAIL_NOTEXISTS)) {
			// 保存邮箱
			sendToast(R.string.error_emailnotexist);
			P_server.SaveString(
					"D9000_PARAM_REGISTER_EMAIL_TRANS", this.email);
			changeActivity(ACTIVITY_REGISTER_EMAIL);
		} else if (logincode.equals(DxdcServieReturn.EMAIL_PASSERR)) {
			sendToast(R.string.error_phonepasserror);
		} else {
			// 用户登录成功
			try {
				// Same success path as loginMobile, but the email hand-over is the key that gets
				// cleared.
				Env.UserID = Integer.parseInt(logincode);
				if (loginAuto()) {
					P_server.SaveInt("D9000_PARAM_USERID",
							Env.UserID);
					P_server.SaveString("D9000_PARAM_REGISTER_EMAIL_TRANS", "");
					changeActivity(ACTIVITY_MAIN);
				} else
					throw new Exception();
			} catch (Exception e) {
				e.printStackTrace();
				sendToast(R.string.error_unknown);
			}
		}
	}

	/**
	 * 手机号码短信登录
	 * 
	 * @param phone
	 *            手机
	 * @param code
	 *            短信校验码
	 */
	protected void loginMessageCode(String phone, String code) {
		if (!checkNet())
			return;

		// Same pattern as loginMobile, except the SMS code is encrypted by the worker alongside
		// the phone before loginByMessage is called.
		this.phone = phone;
		this.code = code;
		if (this.phone.equals("")) {
			sendToast(R.string.error_phoneisnull);
			return;
		} else if (this.code.equals("")) {
			sendToast(R.string.error_phonecodenull);
			return;
		}

		// 登录
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					UserActivity.this.phone = Crypt.Encrypt(UserActivity.this.phone);
					UserActivity.this.code = Crypt.Encrypt(UserActivity.this.code);
					logincode = DBUserManage.loginByMessage(area, UserActivity.this.phone,
							UserActivity.this.code);
				} catch (Exception e) {
					e.printStackTrace();
					sendToast(R.string.error_unknown);
				}
			}
		};
		thread.start();
		try {
			thread.join();
		} catch (Exception e) {
			sendToast(R.string.error_access_denied);
			return;
		}

		// Unlike password login, an unknown phone here only shows a toast and does not redirect to
		// registration; PHONE_CODEERR gets its own code-error toast.
		if ((logincode == null || logincode.equals(""))
				|| logincode.equals(DxdcServieReturn.ACCESS_DENIED)) {
			sendToast(R.string.error_access_denied);
		} else if (logincode.equals(DxdcServieReturn.PHONE_ILLEGAL)) {
			sendToast(R.string.error_phoneillegal);
		} else if (logincode.equals(DxdcServieReturn.PHONE_NOTEXISTS)) {
			sendToast(R.string.error_phonenotexist);
		} else if (logincode.equals(DxdcServieReturn.PHONE_CODEERR)) {
			sendToast(R.string.error_phonecodeerror);
		} else {
			// 用户登录成功
			try {
				Env.UserID = Integer.parseInt(logincode);
				if (loginAuto()) {
					P_server.SaveInt("D9000_PARAM_USERID",
							Env.UserID);
					P_server.SaveString(
							"D9000_PARAM_REGISTER_PHONE_TRANS", "");
					changeActivity(ACTIVITY_MAIN);
				} else
					throw new Exception();
			} catch (Exception e) {
				e.printStackTrace();
				sendToast(R.string.error_unknown);
			}
		}
	}

	/**
	 * 获取短信校验码
	 * 
	 * @param phone
	 *            手机
	 * @param messagetype
	 *            校验码类型，0未知，1为登录，2为注册，3为找回
	 */
	protected void getMessageCode(String phone, int messagetype) {
		if (!checkNet()) {
			sendToast(R.string.error_neterror);
			return;
		}

		this.phone = phone;
		this.messagetype = messagetype;
		// Checks before any request: non-empty, exactly 11 characters, digits per
		// Env.VerifyIsDigit, then a type of 1, 2 or 3. Example: "0123456789" has 10 characters and
		// is rejected as illegal.
		if (this.phone == null || this.phone.equals("")) {
			sendToast(R.string.error_phoneisnull);
			return;
		} else if (this.phone.length() != 11) {
			sendToast(R.string.error_phoneillegal);
			return;
		} else if (!Env.VerifyIsDigit(this.phone)) {
			sendToast(R.string.error_phoneillegal);
			return;
		}

		if (!(this.messagetype > 0 && this.messagetype <= 3)) {
			sendToast(R.string.error_unknown);
			return;
		}

		// 获取短信
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					UserActivity.this.phone = Crypt.Encrypt(UserActivity.this.phone);
					// The type picks the login, register or forgot-password code service; the
					// default branch cannot be reached after the 1-to-3 check.
					switch (UserActivity.this.messagetype) {
					case MESSAGE_LOGIN:
						messagecode = DBUserManage.getLoginCode(area, UserActivity.this.phone);
						break;
					case MESSAGE_REGISTER:
						messagecode = DBUserManage.getRegisterCode(area, UserActivity.this.phone);
						break;
					case MESSAGE_FORGET:
						messagecode = DBUserManage.getForgetCode(area, UserActivity.this.phone);
						break;
					default:
						messagecode = "";
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendToast(R.string.error_unknown);
				}
			}
		};
		thread.start();
		try {
			thread.join();
		} catch (Exception e) {
			sendToast(R.string.error_access_denied);
			return;
		}

		// Each error branch clears messagecode and shows a toast. PHONE_NOTEXISTS redirects to
		// registration for a login code, saving the encrypted phone, and is an error for a
		// forgot-password code; for a register code it reaches the last branch. Any unmatched
		// reply counts as sent: the send time is saved and the countdown starts.
		if ((messagecode == null || messagecode.equals(""))
				|| messagecode.equals(DxdcServieReturn.ACCESS_DENIED)) {
			sendToast(R.string.error_access_denied);
			messagecode = "";
		} else if (messagecode.equals(DxdcServieReturn.PHONE_ILLEGAL)) {
			sendToast(R.string.error_phoneillegal);
			messagecode = "";
		} else if (messagecode.equals(DxdcServieReturn.PHONE_REGISTERED)) {
			sendToast(R.string.error_phoneregistered);
			messagecode = "";
		} else if (messagetype == MESSAGE_LOGIN
				&& messagecode.equals(DxdcServieReturn.PHONE_NOTEXISTS)) {
			sendToast(R.string.error_phonetoregister);
			// 保存手机号码
			P_server.SaveString(
					"D9000_PARAM_REGISTER_PHONE_TRANS", this.phone);
			changeActivity(ACTIVITY_REGISTER_MOBILE);
		} else if (messagetype == MESSAGE_FORGET
				&& messagecode.equals(DxdcServieReturn.PHONE_NOTEXISTS)) {
			sendToast(R.string.error_phonenotexist);
			messagecode = "";
		} else if (messagecode.equals(DxdcServieReturn.PHONE_SENDERR)) {
			sendToast(R.string.error_phonesenderror);
			messagecode = "";
		} else if (messagecode.equals(DxdcServieReturn.PHONE_DELAY)) {
			sendToast(R.string.error_phonesenddelay);
			messagecode = "";
		} else {
			sendToast(R.string.execute_send_code);
			// Persisting the time lets checkSendDelay resume the countdown on another screen or
			// after a restart.
			P_server.SaveString("D9000_PARAM_SEND_TIME",
					Env.DateFormat.format(new Date()));
			buttonCounter();
		}
	}

	/**
	 * 获取邮箱校验码
	 * 
	 * @param email
	 *            邮箱
	 * @param messagetype
	 *            校验码类型，0未知，1为登录，2为注册，3为找回
	 */
	protected void getEmailCode(String email, int messagetype) {
		if (!checkNet()) {
			sendToast(R.string.error_neterror);
			return;
		}

		this.email = email;
		this.messagetype = messagetype;
		// Only emptiness is checked here; a bad address is reported through the server's
		// EMAIL_ILLEGAL reply.
		if (this.email == null || this.email.equals("")) {
			sendToast(R.string.error_emailisnull);
			return;
		}

		if (!(this.messagetype > 0 && this.messagetype <= 3)) {
			sendToast(R.string.error_unknown);
			return;
		}

		// 获取邮件
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					UserActivity.this.email = Crypt.Encrypt(UserActivity.this.email);
					// Only register and forgot-password codes have email services; for
					// MESSAGE_LOGIN no request is sent and messagecode keeps its earlier value,
					// which the ladder below then judges.
					switch (UserActivity.this.messagetype) {
					case MESSAGE_REGISTER:
						messagecode = DBUserManage.getEMailRegisterCode(UserActivity.this.email);
						break;
					case MESSAGE_FORGET:
						messagecode = DBUserManage.getEMailGetbackCode(UserActivity.this.email);
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendToast(R.string.error_unknown);
				}
			}
		};
		thread.start();
		try {
			thread.join();
		} catch (Exception e) {
			sendToast(R.string.error_access_denied);
			return;
		}

		// Same ladder as for SMS codes. EMAIL_DELAY shows the wait toast but, unlike the other
		// errors, leaves messagecode set; EMAIL_NOTEXISTS is an error only for forgot-password
		// codes.
		if ((messagecode == null || messagecode.equals(""))
				|| messagecode.equals(DxdcServieReturn.ACCESS_DENIED)) {
			sendToast(R.string.error_access_denied);
			messagecode = "";
		} else if (messagecode.equals(DxdcServieReturn.EMAIL_ILLEGAL)) {
			sendToast(R.string.error_emailillegal);
			messagecode = "";
		} else if (messagecode.equals(DxdcServieReturn.EMAIL_REGISTERED)) {
			sendToast(R.string.error_emailregistered);
			messagecode = "";
		} else if (messagetype == MESSAGE_FORGET
				&& messagecode.equals(DxdcServieReturn.EMAIL_NOTEXISTS)) {
			sendToast(R.string.error_emailnotexist);
			messagecode = "";
		} else if (messagecode.equals(DxdcServieReturn.EMAIL_SENDERR)) {
			sendToast(R.string.error_emailsenderror);
			messagecode = "";
		} else if (messagecode.equals(DxdcServieReturn.EMAIL_DELAY)) {
			sendToast(R.string.error_emailsenddelay);
			messagecode = messagecode;
		} else {
			sendToast(R.string.execute_send_code);
			P_server.SaveString("D9000_PARAM_SEND_TIME",
					Env.DateFormat.format(new Date()));
			buttonCounter();
		}
	}

	@Override
	public void onNetworkChange() {
		// 刷新网络状态
		Env.checkNetWork(this);
		// Env.checkNetWork refreshes the NET_OK, WIFI_OK, MOBILE_OK and SD_OK flags that checkNet
		// reads; the new values are written to the trace log.
		TraceLog.Print(getResources().getString(R.string.logo_init_device_check)
				+ "(net/wifi/mobile/sd) : " + Env.NET_OK + "/" + Env.WIFI_OK
				+ "/" + Env.MOBILE_OK + "/" + Env.SD_OK);
	}

	@Override
	public void onGetWechatToken() {
		TraceLog.Print("Activity user get wechat http token.");
		// The whole WeChat sign-in runs on a new thread so its network calls stay off the main
		// thread; dialog and toast updates go through the handlers.
		new Thread() {
			@Override
			public void run() {
				try {
					// 获取微信信息成功
					handlerDialogShow(getString(R.string.wechat_start_login));

					// The authorization code is read from the DATA preferences under CODE; when it
					// is empty no request is made and the thread only closes the dialog at the
					// end.
					SharedPreferences sharedPreferences = getApplicationContext()
							.getSharedPreferences("DATA",
									Context.MODE_PRIVATE);
					String code = sharedPreferences.getString(
							"CODE", "");
					if (!code.equals("")) {
						HashMap<String, String> wechatinfo = Wechat
								.getWechatUserHttps(code);
						if (wechatinfo != null) {
							// The server login takes the encrypted unionid and OPENID from the
							// WeChat profile; null, ACCESS_DENIED, WECHAT_REGFAILED or
							// WECHAT_LOGINFAILED mean failure, and anything else is the user id.
							String info = DBUserManage.loginByWechat(
									Crypt.Encrypt(wechatinfo
											.get("unionid")),
									Crypt.Encrypt(wechatinfo
											.get("OPENID")));
							if (info == null
									|| info.equals(DxdcServieReturn.ACCESS_DENIED)
									|| info.equals(DxdcServieReturn.WECHAT_REGFAILED)
									|| info.equals(DxdcServieReturn.WECHAT_LOGINFAILED)) {
								// 服务器端返回错误
								sendToast(R.string.wechat_login_failed);
								handlerDialogMessage(getString(R.string.wechat_login_failed));
							} else {
								// 登录成功
								try {
									// Saving the avatar URL is best effort: a failure is only
									// logged and sign-in continues in the next block.
									Env.UserID = Integer.parseInt(info);
									String headurl = wechatinfo
											.get("headimgurl");
									if (headurl != null && !headurl.equals("")) {
										// 更新用户头像地址
										DBUserManage.editUserHeadURL(
												Env.UserID,
												Crypt.Encrypt(headurl));
									}
								} catch (Exception e) {
									TraceLog.Print(e.getMessage());
								}
								// 用户登录成功
								try {
									// Parsed again so this block does not depend on the first one;
									// a non-numeric reply ends here with the unknown-error toast.
									Env.UserID = Integer.parseInt(info);
									if (loginAuto()) {
										P_server.SaveInt(
												"D9000_PARAM_USERID",
												Env.UserID);
										P_server.SaveString(
												"D9000_PARAM_REGISTER_PHONE_TRANS",
												"");
										sendToast(R.string.wechat_login_success);
										handlerDialogMessage(getString(R.string.wechat_login_success));
										// The dialog is closed before switching screens; the close
										// at the end of run then finds no dialog and does nothing.
										handlerDialogClose();
										changeActivity(ACTIVITY_MAIN);
									} else
										throw new Exception();
								} catch (Exception e) {
									e.printStackTrace();
									sendToast(R.string.error_unknown);
									handlerDialogMessage(getString(R.string.wechat_login_failed));
								}
							}
						} else {
							// 通过Code返回的信息错误
							sendToast(R.string.wechat_login_failed);
							handlerDialogMessage(getString(R.string.wechat_login_failed));
						}
					}
				} catch (Exception e) {
					// 异常
					sendToast(R.string.wechat_login_failed);
					handlerDialogMessage(getString(R.string.wechat_login_failed));
					e.printStackTrace();
				}
				// Reached after success, failure or a caught exception, so the spinner opened at
				// the start is dismissed.
				handlerDialogClose();
			}
		}.start();
	}

	




	// Handler处理模块
	/**
	 * Activity转换
	 * 
	 * @param type
	 *            目标Activity类型
	 */
	protected void changeActivity(int type) {
		// Refreshes cached data in the background without waiting; the screen switch below does
		// not depend on it finishing.
		new Thread(){
			@Override
			public void run() {
				BackgroudLoader.CheckIntenet();
				if(Env.InternetConnected){
					BackgroudLoader.LoadAdData();
					BackgroudLoader.LoadUserinfoFromNet();
					BackgroudLoader.LoadUserEquipmentFromNet();
					BackgroudLoader.SyncUserLocoFromNet();
				}
			}
		}.start();

		// The switch goes through handlerChangeActivity, so this method may be called from worker
		// threads such as the WeChat sign-in.
		Message message = handlerChangeActivity.obtainMessage();
		message.what = type;
		handlerChangeActivity.sendMessage(message);
	}

	protected Handler handlerChangeActivity = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			final int aniType = msg.what;
			// The next screen starts 50 ms after the message is handled. Cases use the literal
			// ACTIVITY_ values; most slide right to left, while the password screen (16) slides
			// left to right.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent();
					switch (aniType) {
					case 1:
						intent.setClass(UserActivity.this, MainActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.move_activity_right_2_left,
								R.anim.move_activity_left_2_left);
						break;
					case 9:
						// 邮箱登录
						intent.setClass(UserActivity.this, UserActivityEmail.class);
						startActivity(intent);
						overridePendingTransition(R.anim.move_activity_right_2_left,
								R.anim.move_activity_left_2_left);
						break;
					case 16:
						intent.setClass(UserActivity.this, UserActivityPassword.class);
						startActivity(intent);
						overridePendingTransition(R.anim.move_activity_left_2_right,
								R.anim.move_activity_right_2_right);
						break;
					case 17:
						intent.setClass(UserActivity.this, UserActivityMobile.class);
						startActivity(intent);
						overridePendingTransition(R.anim.move_activity_right_2_left,
								R.anim.move_activity_left_2_left);
						break;
			        case 18:
			        	// 手机找回
						intent.setClass(UserActivity.this, UserActivityForgetMobile.class);
						startActivity(intent);
						overridePendingTransition(R.anim.move_activity_right_2_left,
							R.anim.move_activity_left_2_left);
			        	break;
					case 19:
						// 手机注册
						intent.setClass(UserActivity.this, UserActivityRegisterMobile.class);
						startActivity(intent);
						overridePendingTransition(R.anim.move_activity_right_2_left,
								R.anim.move_activity_left_2_left);
						break;
					case 20:
						// 邮箱找回
						intent.setClass(UserActivity.this, UserActivityForgetEmail.class);
						startActivity(intent);
						overridePendingTransition(R.anim.move_activity_right_2_left,
								R.anim.move_activity_left_2_left);
						break;
					case 21:
						// 邮箱注册
						intent.setClass(UserActivity.this, UserActivityRegisterEmail.class);
						startActivity(intent);
						overridePendingTransition(R.anim.move_activity_right_2_left,
								R.anim.move_activity_left_2_left);
						break;
					default:
						// An unknown type returns before finish, so the current screen stays open.
						return;
					}
					// The current screen finishes after every switch, so back navigation does not
					// return to it.
					finish();
				}
			}, 50);
			return false;
		}
	});


	/**
	 * Created without a Looper argument during construction, so it runs on the main thread. Codes:
	 * 0 shows arg1 as a centered string toast, 1 sets the countdown label, and 2 enables (arg1 1)
	 * or disables the code button and swaps its text color.
	 */
	protected Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
			// Toast
			case 0:
				Toast toast = Toast.makeText(UserActivity.this, getResources()
						.getText(message.arg1), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			// 计数器
			case 1:
				if (button_user_getcode != null) {
					// Example: arg1 5 renders as the label followed by " (05)" through the 00
					// pattern; any negative value restores the bare label.
					if (message.arg1 >= 0)
						button_user_getcode
								.setText(getResources().getText(R.string.user_button_getcode)
										+ " ("
										+ new DecimalFormat("00")
												.format(message.arg1) + ")");
					else
						button_user_getcode.setText(getResources().getText(
								R.string.user_button_getcode));
				}
				break;
			case 2:
				if (button_user_getcode != null) {
					if (message.arg1 == 1) {
						button_user_getcode.setEnabled(true);
						button_user_getcode
								.setTextColor(getResources().getColor(
										R.color.user_button_text_color));
					} else {
						button_user_getcode.setEnabled(false);
						button_user_getcode.setTextColor(getResources()
								.getColor(
										R.color.user_button_text_color_disable));
					}
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Dialog states keyed by msg.what: 10 non-cancelable spinner, 11 close, 12 new text, 13 allow
	 * tapping outside, 15 and 31 set progress, 21 cancelable result spinner, 30 horizontal bar.
	 * Cases 12, 13, 15 and 31 act only while a dialog is showing.
	 */
	protected Handler handlerProcess = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				// 圆盘显示
				progressdlg = new ProgressDialog(UserActivity.this);
				progressdlg.setCanceledOnTouchOutside(false);
				progressdlg.setCancelable(false);
				progressdlg.setMax(100);
				progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressdlg.setMessage(msg.obj.toString());
				progressdlg.show();
				break;
			case 11:
				// 圆盘关闭
				if (progressdlg != null && progressdlg.isShowing()) {
					progressdlg.cancel();
					progressdlg.dismiss();
					progressdlg = null;
				}
				break;
			case 12:
				// 圆盘信息
				if (progressdlg != null && progressdlg.isShowing())
					progressdlg.setMessage(msg.obj.toString());
				break;
			case 13:
				// 允许点击外部关闭
				if (progressdlg != null && progressdlg.isShowing())
					progressdlg.setCanceledOnTouchOutside(true);
				break;
			case 15:
				// 横向进度条
				if (progressdlg != null && progressdlg.isShowing())
					progressdlg.setProgress(msg.arg1);
				break;
			case 21:
				// 验证结果显示
				if (progressdlg != null && progressdlg.isShowing()) {
					progressdlg.dismiss();
					progressdlg = null;
				}
				// Cases 21 and 30 dismiss any showing dialog before creating their own, so only
				// one dialog is referenced at a time.
				progressdlg = new ProgressDialog(UserActivity.this);
				progressdlg.setCanceledOnTouchOutside(true);
				progressdlg.setCancelable(true);
				progressdlg.setMax(100);
				progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressdlg.setMessage(msg.obj.toString());
				progressdlg.show();
				break;
			case 30:
				// 横向进度条显示
				if (progressdlg != null && progressdlg.isShowing()) {
					progressdlg.dismiss();
					progressdlg = null;
				}
				progressdlg = new ProgressDialog(UserActivity.this);
				progressdlg.setCanceledOnTouchOutside(false);
				progressdlg.setCancelable(false);
				progressdlg.setMax(100);
				progressdlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressdlg.setMessage(msg.obj.toString());
				progressdlg.show();
				break;
			case 31:
				// 进度设置
				if (progressdlg != null && progressdlg.isShowing())
					progressdlg.setProgress(msg.arg1);
				break;
			default:
				break;
			}
			return false;
		}
	});

    /**
     * The handlerDialog methods only post messages, so they may be called from any thread; the
     * handler calls toString on the text, so msg must not be null.
     */
    public void handlerDialogShow(String msg)
    {
        Message message = handlerProcess.obtainMessage();
        message.what = 10;
        message.obj = msg;
        handlerProcess.sendMessage(message);
    }

    /**
     * Posts case 21, a spinner the user can dismiss.
     */
    public void handlerDialogResult(String msg)
    {
        Message message = handlerProcess.obtainMessage();
        message.what = 21;
        message.obj = msg;
        handlerProcess.sendMessage(message);
    }

    /**
     * Posts case 30; follow with handlerDialogPercentSet for the value on the 0 to 100 scale.
     */
    public void handlerDialogPercent(String msg)
    {
        Message message = handlerProcess.obtainMessage();
        message.what = 30;
        message.obj = msg;
        handlerProcess.sendMessage(message);
    }

    /**
     * Posting with no dialog showing has no effect.
     */
    public void handlerDialogClose()
    {
        Message message = handlerProcess.obtainMessage();
        message.what = 11;
        handlerProcess.sendMessage(message);
    }

    public void handlerDialogMessage(String msg)
    {
        Message message = handlerProcess.obtainMessage();
        message.what = 12;
        message.obj = msg;
        handlerProcess.sendMessage(message);
    }

    public void handlerDialogPercentSet(int value)
    {
        Message message = handlerProcess.obtainMessage();
        message.what = 31;
        message.arg1 = value;
        handlerProcess.sendMessage(message);
    }

	/**
	 * 按钮可用
	 * 
	 * @param flag
	 */
	protected void setButtonEnabled(boolean flag) {
		// Encodes the flag as arg1 1 or 0 for handler case 2.
		Message msg = handler.obtainMessage();
		msg.what = 2;
		msg.arg1 = flag ? 1 : 0;
		handler.sendMessage(msg);
	}

	/**
	 * 按钮计数器
	 * 
	 * @param finish
	 */
	protected void setButtonCounter(int finish) {
		// arg1 carries the seconds left, or -1 to restore the plain label.
		Message msg = handler.obtainMessage();
		msg.what = 1;
		msg.arg1 = finish;
		handler.sendMessage(msg);
	}

	/**
	 * 发送提示
	 * 
	 * @param resourceid
	 */
	protected void sendToast(int resourceid) {
		// Ids of 0 or below are ignored; toasts are posted to the handler so worker threads can
		// call this.
		if (resourceid > 0) {
			Message msg = handler.obtainMessage();
			msg.what = 0;
			msg.arg1 = resourceid;
			handler.sendMessage(msg);
		}
	}
}
