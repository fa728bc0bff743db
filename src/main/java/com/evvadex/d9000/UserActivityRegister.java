/*
 * Registers a new account after the user accepts the policy, requests an SMS code, and enters an
 * 11-digit phone and a matching password of 6 to 16 characters. After the local checks pass,
 * phone, code and password are encrypted and sent to DBUserManage.registerUser on a worker thread
 * that the activity joins. A reply that matches none of the named codes is parsed as the new user
 * id, and loginAuto is called next. On success the id is stored, the phone transfer key is cleared
 * and changeActivity(1) runs; otherwise the id is reset to 0 and changeActivity(16) runs.
 */
package com.evvadex.d9000;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evvadex.d9000.branch.DialogWindow;
import com.evvadex.d9000.database.DBUserManage;
import com.evvadex.d9000.net.BroadcastBaseCallActivity;

import evvadex.libcrypt.Crypt;
import evvadex.webservice.DxdcServieReturn;

public class UserActivityRegister extends UserActivity implements BroadcastBaseCallActivity {

	protected Button button_user_register;
	protected CheckBox check_user_policy;
	protected TextView text_user_policy;
	protected EditText edit_user_phone,edit_user_code,edit_user_password1,edit_user_password2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_register);
		hideActionBar();
		P_server.SaveInt("D9000_PARAM_USERID",0);
		Env.UserID=0;
		button_user_register =(Button)findViewById(R.id.user_button_r_register);
		button_user_getcode =(Button)findViewById(R.id.user_button_r_getcode);
		edit_user_phone =(EditText)findViewById(R.id.user_edit_r_phone);
		edit_user_code=(EditText)findViewById(R.id.user_edit_r_code);
		edit_user_password1=(EditText)findViewById(R.id.user_edit_r_pass1);
		edit_user_password2=(EditText)findViewById(R.id.user_edit_r_pass2);
		check_user_policy =(CheckBox)findViewById(R.id.user_check_r_policy);
		text_user_policy =(TextView)findViewById(R.id.user_text_r_policy);
		
		checkSendDelay();
		checkPhoneTransfer(edit_user_phone);
		
		View.OnClickListener listener =v -> {
				// The network check runs before every click, including the policy text, so with no
				// network none of the three controls responds.
				if(!checkNet()) return;
				switch (v.getId()) {
				case R.id.user_button_r_getcode:
					// Requesting a code needs the policy box ticked; without it only a toast is
					// shown and no request is made.
					if(!check_user_policy.isChecked()){
						sendToast(R.string.error_policyisnull);
						return;
					}
					getMessageCode(edit_user_phone.getText().toString(),2);
					break;
				case R.id.user_button_r_register:
					registerNewUser();
					break;
				case R.id.user_text_r_policy:
					// Inside the lambda, this is still the activity, because lambdas do not rebind
					// this.
					DialogWindow.CreatePolicyWindow(this,true);
					break;
				default:				
					break;
				}
		};
		button_user_getcode.setOnClickListener(listener);
		button_user_register.setOnClickListener(listener);
		text_user_policy.setOnClickListener(listener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			changeActivity(16);
		}
		return false;
	}
	
	
	/**
	 * Public setter for the policy box; registerNewUser reads the box state only when the register
	 * button is clicked.
	 */
	public void setPolicyAgree(boolean isAgree){
		check_user_policy.setChecked(isAgree);
	}

	/**
	 * Checks stop at the first failure in this order: policy, empty phone, length, digits, empty
	 * code, code match, empty password, length range, empty confirmation, match. For example,
	 * "1380013800" has 10 characters and fails the length check. "1380013800x" has 11 characters
	 * but fails the digit check.
	 */
	private void registerNewUser(){
		phone=edit_user_phone.getText().toString();
		password=edit_user_password1.getText().toString();
		String code=edit_user_code.getText().toString();
		String password2=edit_user_password2.getText().toString();
		if(!check_user_policy.isChecked()){
			sendToast(R.string.error_policyisnull);
			DialogWindow.CreatePolicyWindow(this,true);
			return;
		}
		if(phone.equals("")){
			sendToast(R.string.error_phoneisnull);
			return;
		}
		if(phone.length() != 11){
			sendToast(R.string.error_phoneillegal);
			return;
		}
		if (!Env.VerifyIsDigit(phone)) {
			 sendToast(R.string.error_phoneillegal);
			 return;
		}
		if(code.equals("")){
			sendToast(R.string.error_phonecodenull);
			return;
		}
		if(!code.equals(messagecode)){
			sendToast(R.string.error_phonecodeerror);
			return;
		}
		if(password.equals("")){
			sendToast(R.string.error_password1isnull);
			return;
		}
		// passwords outside 6..16 characters are rejected without a message
		if(password.length()<6 || password.length()>16){
			return;
		}
		
		if(password2.equals("")){
			sendToast(R.string.error_password2isnull);
			return;
		}
		if(!password.equals(password2)){
			sendToast(R.string.error_passwordnotmatch);
			return;
		}
		Thread tmp=new Thread() {
			public void run() {
				try {
					// Phone and password are replaced by their encrypted values and read again on
					// a retry; the code is encrypted into a local, so it still matches.
					phone=Crypt.Encrypt(phone);
					String codeEncrypted=Crypt.Encrypt(messagecode);
					password=Crypt.Encrypt(password);
					executeResult= DBUserManage.registerUser(area, phone, codeEncrypted, password);
				} catch (Exception e) {
					e.printStackTrace();
					sendToast(R.string.error_unknown);
				}
			}
		};
		tmp.start();
		try {
			tmp.join();
		} catch (Exception e) {
			sendToast(R.string.error_access_denied);
			return;
		}
		// A null or empty reply counts as access denied, the same as ACCESS_DENIED.
		if(executeResult==null  || executeResult.equals("") || executeResult.equals(DxdcServieReturn.ACCESS_DENIED)){
			sendToast(R.string.error_access_denied);
		}else{
			if(executeResult.equals(DxdcServieReturn.PHONE_ILLEGAL)){
				sendToast(R.string.error_phoneillegal);
			}else if(executeResult.equals(DxdcServieReturn.PHONE_REGISTERED)){
				sendToast(R.string.error_phoneregistered);
			}else if(executeResult.equals(DxdcServieReturn.PHONE_CODEERR)){
				sendToast(R.string.error_phonesenderror);
			}else if(executeResult.equals(DxdcServieReturn.EXECUTE_FAILED)){
				sendToast(R.string.execute_register_failed);
			}else {
				//注册登陆成功
				try {
					// For example, a reply of "42" sets UserID to 42. "abc" throws
					// NumberFormatException, and "0" or "-1" throw explicitly; all of these land
					// in the catch below, which resets the id and switches with
					// changeActivity(16).
					Env.UserID= Integer.parseInt(executeResult);
					if (Env.UserID <= 0) {
						throw new Exception();
					}
					// A false result from loginAuto takes the same failure path as a bad id.
					if(!loginAuto()){
						throw new Exception();
					}else{
						P_server.SaveInt("D9000_PARAM_USERID", Env.UserID);
						// Clears the transfer key that the reset screen fills after a successful
						// reset.
						P_server.SaveString("D9000_PARAM_REGISTER_PHONE_TRANS", "");
						sendToast(R.string.execute_register_success);
						changeActivity(1);
					}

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
