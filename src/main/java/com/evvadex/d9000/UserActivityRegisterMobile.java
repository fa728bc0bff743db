/*
 * Screen for registering a new account by mobile number: it wipes any stored user id on creation,
 * routes the get-code, register and policy-text taps through one listener, and validates the form
 * before registering. Registration reads the phone and password into inherited fields. A worker
 * thread encrypts them, along with messagecode, and calls DBUserManage.registerUser, and the
 * screen waits for that thread before it reads executeResult. A positive numeric result becomes
 * the user id, is used for an automatic login and is then saved; every other outcome ends with a
 * toast. Both the code request and registration refuse to go on while the policy checkbox is
 * clear.
 */
package com.evvadex.d9000;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvadex.d9000.branch.DialogWindow;
import com.evvadex.d9000.database.DBUserManage;
import com.evvadex.d9000.net.BroadcastBaseCallActivity;

import evvadex.libcrypt.Crypt;
import evvadex.webservice.DxdcServieReturn;

public class UserActivityRegisterMobile extends UserActivity implements BroadcastBaseCallActivity {
	
	// 视图变量
	protected Button button_user_register;
	protected EditText edit_user_password1, edit_user_password2, edit_user_code, edit_user_phone;
	protected CheckBox check_user_policy;
	protected TextView text_user_policy;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_user_register_mobile);
	    
	    hideActionBar();	    
	    
	    // Sets both the saved user id and Env.UserID to 0 on every creation; the success branch of
	    // registration is the only place in this class that stores a positive id again.
	    P_server.SaveInt("D9000_PARAM_USERID", 0);
    	Env.UserID = 0;
    	
    	LinearLayout view_layout = (LinearLayout)findViewById(R.id.user_register_mobile_activity);
    	if (view_layout!=null) {
    		view_layout.setOnClickListener(new View.OnClickListener() {				
    			@Override
    			public void onClick(View v) {
    				HideSoftInput();						
    			}
    		});
    	}
	    
		// 视图控件
		button_user_register = (Button)findViewById(R.id.user_button_rm_register);
		button_user_getcode = (Button)findViewById(R.id.user_button_rm_getcode);
		edit_user_phone = (EditText)findViewById(R.id.user_edit_rm_phone);
		edit_user_code = (EditText)findViewById(R.id.user_edit_rm_code);
		edit_user_password1 = (EditText)findViewById(R.id.user_edit_rm_pass1);
		edit_user_password2 = (EditText)findViewById(R.id.user_edit_rm_pass2);
		check_user_policy = (CheckBox)findViewById(R.id.user_check_rm_policy);
		text_user_policy = (TextView)findViewById(R.id.user_text_rm_policy);
		
		// 界面初始化
		checkSendDelay();
		checkPhoneTransfer(edit_user_phone);
		
		// 添加控件响应
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A missing network blocks every tap, even opening the policy text.
				if (!checkNet()) return;				
				switch (view.getId()) {
				case R.id.user_button_rm_register:
					registerNewMobileUser();
					break;
				case R.id.user_button_rm_getcode:
					if (!check_user_policy.isChecked()) {
						sendToast(R.string.error_policyisnull); return;
					}
					getMessageCode(edit_user_phone.getText().toString(), 2);
					break;
				case R.id.user_text_rm_policy:
					DialogWindow.CreatePolicyWindow(UserActivityRegisterMobile.this, true, true);
					break;
				default : break;
				}
			}			
		};
		
		button_user_getcode.setOnClickListener(listener);
		button_user_register.setOnClickListener(listener);
		text_user_policy.setOnClickListener(listener);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always leads to activity 16, the same destination as a failed login after
			// registration, and the key is still reported as not consumed.
			changeActivity(16);
		}
		return false;
	}
	
	public void setPolicyAgree(boolean isAgree) {
		check_user_policy.setChecked(isAgree);
	}
	
	/** 处理新用户注册 */
	private void registerNewMobileUser() {
		
		phone = edit_user_phone.getText().toString();
		password = edit_user_password1.getText().toString();
		String code = edit_user_code.getText().toString();
		String p2 = edit_user_password2.getText().toString();
		
		if (!check_user_policy.isChecked()) {
			sendToast(R.string.error_policyisnull);
			DialogWindow.CreatePolicyWindow(UserActivityRegisterMobile.this, true, true);
			return;
		} else if (phone.equals("")) {
			sendToast(R.string.error_phoneisnull); return;
		} else if (phone.length() != 11) {
			sendToast(R.string.error_phoneillegal); return;
		} else if (!Env.VerifyIsDigit(phone)) {
			sendToast(R.string.error_phoneillegal); return;
		} else if (code.equals("")) {
			sendToast(R.string.error_phonecodenull); return;
		} else if (!code.equals(messagecode)) {
			sendToast(R.string.error_phonecodeerror); return;
		} else if (password.equals("")) {
			sendToast(R.string.error_password1isnull); return;
		} else if (password.length() < 6 || password.length() > 16) {
			// 密码长度不在6~16之间时不注册
		} else if (p2.equals("")) {
			sendToast(R.string.error_password2isnull); return;
		} else if (!password.equals(p2)) {
			sendToast(R.string.error_passwordnotmatch); return;
		} else {
			
			// 开启注册线程
			Thread task = new Thread() {
				@Override
				public void run() {			
					try {
						// Overwrites the phone and password fields with their encrypted forms, so
						// after this thread runs they no longer hold the typed text.
						phone = Crypt.Encrypt(phone);
						String codeEncrypted = Crypt.Encrypt(messagecode);
						password = Crypt.Encrypt(password);
						
						executeResult = DBUserManage.registerUser(area, phone, codeEncrypted, password);
					} catch (Exception e) {
						e.printStackTrace();
						sendToast(R.string.error_unknown);
					}		
				}
			};
			task.start();
			
			try {
				// Blocks the calling thread until the worker ends, so executeResult is read only
				// after registerUser has returned or thrown; if the worker threw, executeResult
				// keeps whatever value it held before.
				task.join();
			} catch (Exception e) {
				sendToast(R.string.error_access_denied);
				return;
			}
			
			// 检测执行结果
			if (executeResult == null || executeResult.equals("") || executeResult.equals(DxdcServieReturn.ACCESS_DENIED)) {
				sendToast(R.string.error_access_denied);
			} else if (executeResult.equals(DxdcServieReturn.PHONE_ILLEGAL)) {
				sendToast(R.string.error_phoneillegal);
			} else if (executeResult.equals(DxdcServieReturn.PHONE_REGISTERED)) {
				sendToast(R.string.error_phoneregistered);
			} else if (executeResult.equals(DxdcServieReturn.PHONE_CODEERR)) {
				sendToast(R.string.error_phonesenderror);
			} else if (executeResult.equals(DxdcServieReturn.EXECUTE_FAILED)) {
				sendToast(R.string.execute_register_failed);
			} else {							
				try {
					// A result such as "125" becomes user id 125 and triggers loginAuto. "0", a
					// negative or non-numeric reply, or a failed login lands in the catch, which
					// resets the saved id to 0 and goes to activity 16.
					Env.UserID = Integer.parseInt(executeResult);
					if (Env.UserID<=0) throw new Exception();
					if (!loginAuto()) throw new Exception();
					P_server.SaveInt("D9000_PARAM_USERID", Env.UserID);
					// The stored phone-transfer text is cleared only after both registration and
					// login succeed.
					P_server.SaveString("D9000_PARAM_REGISTER_PHONE_TRANS", "");
					sendToast(R.string.execute_register_success);
					changeActivity(1);
				} catch (Exception e) {
					e.printStackTrace();
					P_server.SaveInt("D9000_PARAM_USERID", 0);
					sendToast(R.string.execute_login_failed);
					changeActivity(16);
				}
			}			
		}
	}
}
