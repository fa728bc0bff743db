/*
 * Runs the password-reset screen: it clears any saved login, collects phone, SMS code and a new
 * password twice, and checks them locally against the inherited messagecode field. It then
 * encrypts the values on a worker thread and sends them to DBUserManage.getBackPassword. The UI
 * thread joins that thread, so executeResult is read only after the call has finished. The reply
 * string is mapped to a toast, and on success the activity switches with changeActivity(16).
 */
package com.evvadex.d9000;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evvadex.d9000.database.DBUserManage;
import com.evvadex.d9000.net.BroadcastBaseCallActivity;

import evvadex.libcrypt.Crypt;
import evvadex.webservice.DxdcServieReturn;

public class UserActivityForget extends UserActivity implements BroadcastBaseCallActivity{

	protected Button button_user_forget;
	protected TextView edit_user_phone;
	protected EditText edit_user_code,edit_user_password1,edit_user_password2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_forget);
		hideActionBar();
		// Clearing both the stored and the in-memory user id drops any existing session before the
		// reset flow starts.
		P_server.SaveInt("D9000_PARAM_USERID",0);
		Env.UserID=0;
		edit_user_phone =(TextView)findViewById(R.id.user_edit_f_phone);
		button_user_getcode =(Button)findViewById(R.id.user_button_f_getcode);
		button_user_forget =(Button)findViewById(R.id.user_button_f_foget);
		edit_user_code=(EditText)findViewById(R.id.user_edit_f_code);
		edit_user_password1=(EditText)findViewById(R.id.user_edit_f_pass1);
		edit_user_password2=(EditText)findViewById(R.id.user_edit_f_pass2);
		
		checkSendDelay();
		
		View.OnClickListener listener = v-> {
				switch (v.getId()) {
				case R.id.user_button_f_getcode:
					// The second argument, 3, is the request kind handed to the inherited
					// getMessageCode; the register screen passes 2 for its own requests.
					getMessageCode(edit_user_phone.getText().toString(),3);
					break;
				case R.id.user_button_f_foget:
					getBackPassword();
					break;
				default:
					break;
				}
		};
		button_user_getcode.setOnClickListener(listener);
		button_user_forget.setOnClickListener(listener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back press switches with changeActivity(16); returning false reports the key as
		// not handled by this method.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			changeActivity(16);
		}
		return false;
	}



	/**
	 * Checks run in a fixed order and stop at the first failure, each with its own toast. The
	 * order is empty phone, empty code, code not equal to messagecode, empty password, empty
	 * confirmation, then mismatch. The code comparison is exact, so "1234 " with a trailing space
	 * fails against "1234".
	 */
	private void getBackPassword(){
		phone=edit_user_phone.getText().toString();
		password=edit_user_password1.getText().toString();
		String _code=edit_user_code.getText().toString();
		String _pass2=edit_user_password2.getText().toString();
		if(phone.equals("")){
			sendToast(R.string.error_phoneisnull);
			return;
		}
		if(_code.equals("")){
			sendToast(R.string.error_phonecodenull);
			return;
		}
		if(!_code.equals(messagecode)){
			sendToast(R.string.error_phonecodeerror);
			return;
		}
		if(password.equals("")){
			sendToast(R.string.error_password1isnull);
			return;
		}
		if(_pass2.equals("")){
			sendToast(R.string.error_password2isnull);
			return;
		}

		if(!password.equals(_pass2)){
			sendToast(R.string.error_passwordnotmatch);
			return;
		}
		Thread tmp=new Thread() {
			public void run() {
				try {
					// Phone and password are overwritten with their encrypted form and read again on
					// a second attempt; the code is encrypted into a local, so it still matches.
					phone= Crypt.Encrypt(phone);
					String codeEncrypted=Crypt.Encrypt(messagecode);
					password=Crypt.Encrypt(password);
					executeResult= DBUserManage.getBackPassword(area, phone, codeEncrypted, password);
				} catch (Exception e) {
					e.printStackTrace();
					sendToast(R.string.error_unknown);
				}
			}
		};
		tmp.start();
		try {
			// Waiting here makes the caller block until the network call ends, so the checks below
			// see the worker's result; an interrupted wait is reported as access denied.
			tmp.join();
		} catch (Exception e) {
			sendToast(R.string.error_access_denied);
			return;
		}
		// A null or empty reply is treated the same as ACCESS_DENIED.
		if(executeResult==null  || executeResult.equals("") ||   executeResult.equals(DxdcServieReturn.ACCESS_DENIED)){
			sendToast(R.string.error_access_denied);
		}else{
			if(executeResult.equals(DxdcServieReturn.PHONE_ILLEGAL)){
				sendToast(R.string.error_phoneillegal);
			}else if(executeResult.equals(DxdcServieReturn.PHONE_REGISTERED)){
				sendToast(R.string.error_phoneregistered);
			}else if(executeResult.equals(DxdcServieReturn.PHONE_CODEERR)){
				sendToast(R.string.error_phonesenderror);
			}else if(executeResult.equals(DxdcServieReturn.EXECUTE_FAILED)){
				sendToast(R.string.execute_getback_failed);
			}else if(executeResult.equals(DxdcServieReturn.EXECUTE_SUCESS)){
				// Because the worker overwrote phone, the value saved under the transfer key is
				// the encrypted phone, not the typed one.
				P_server.SaveInt("D9000_PARAM_USERID", 0);
				P_server.SaveString("D9000_PARAM_REGISTER_PHONE_TRANS", phone);
				sendToast(R.string.execute_getback_success);
				changeActivity(16);
			}else{
				sendToast(R.string.error_unknown);
			}
		}
	}

}
