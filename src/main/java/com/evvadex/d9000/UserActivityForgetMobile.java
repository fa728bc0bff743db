/*
 * Resets a forgotten password by confirming a code sent to the user's phone. onCreate clears the
 * saved and in-memory user id, binds the phone, code and password views, and routes one button to
 * the inherited getMessageCode and the other to getBackPassword. getBackPassword checks the input
 * locally and encrypts phone, code and password on a worker thread. It passes them, with the
 * inherited area, to DBUserManage.getBackPassword and waits for the reply. The reply string then
 * picks a toast. Success and the back key both lead to changeActivity(16).
 */
package com.evvadex.d9000;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvadex.d9000.database.DBUserManage;
import com.evvadex.d9000.net.BroadcastBaseCallActivity;

import evvadex.libcrypt.Crypt;
import evvadex.webservice.DxdcServieReturn;

/**
 * phone, password, area, messagecode, executeResult and button_user_getcode are inherited fields
 * that this class reads or assigns.
 */
public class UserActivityForgetMobile extends UserActivity
implements BroadcastBaseCallActivity
{
	// Control
	protected          Button         button_user_forget;
	/**
	 * This field is typed as TextView, and the view bound to user_edit_fm_phone is cast to that
	 * type.
	 */
	protected          TextView       edit_user_phone;
	protected          EditText       edit_user_code;
	protected          EditText       edit_user_password1;
	protected          EditText       edit_user_password2;

	// Activity(BroadcastBaseCallActivity)
	// --------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Parent
		super.onCreate(savedInstanceState);

		// View
		setContentView(R.layout.activity_user_forget_mobile);
		hideActionBar();

		// Param
		P_server.SaveInt("D9000_PARAM_USERID", 0);
		// Entering this screen sets both the stored user id and Env.UserID to 0.
		Env.UserID = 0;

		// Init
		LinearLayout view = (LinearLayout)findViewById(R.id.user_forget_mobile_activity);
		// A root view with this id, if present, hides the keyboard when tapped.
		if (view != null)
		{
			view.setOnClickListener(v -> {
	       		HideSoftInput();
			});
		}
		
		// Control
		edit_user_phone = (TextView)findViewById(R.id.user_edit_fm_phone);
		button_user_getcode = (Button)findViewById(R.id.user_button_fm_getcode);
		button_user_forget = (Button)findViewById(R.id.user_button_fm_foget);
		edit_user_code = (EditText)findViewById(R.id.user_edit_fm_code);
		edit_user_password1 = (EditText)findViewById(R.id.user_edit_fm_pass1);
		edit_user_password2 = (EditText)findViewById(R.id.user_edit_fm_pass2);
		
		// Code
		checkSendDelay();

        // Button
        View.OnClickListener mClickButton = v -> {
            // This listener does not hide the keyboard before it dispatches, unlike the email
            // variant; the 3 goes to getMessageCode unchanged.
            switch(v.getId())
            {
                case R.id.user_button_fm_getcode:
                	getMessageCode(edit_user_phone.getText().toString(), 3);
                	break;
                case R.id.user_button_fm_foget:
                	getBackPassword();
                	break;
            	default:
            		break;
            }
        };
        button_user_getcode.setOnClickListener(mClickButton);
        button_user_forget.setOnClickListener(mClickButton);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
        // super.onKeyDown is never called, and false is returned for every key.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
        	// This is the same target as a successful reset and as the password link in
        	// UserActivityMobile.
        	changeActivity(16);
        }
        return false;
	}
	
	// Function
	// --------------------------------------------------------------
	
	private void getBackPassword()
	{
		// Check User Input
		// --------------------------------------------------------------
		
		phone = edit_user_phone.getText().toString();
		// The phone and password fields written here are the values the worker thread encrypts in
		// place.
		password = edit_user_password1.getText().toString();
		String codestr = edit_user_code.getText().toString();
		String passstr = edit_user_password2.getText().toString();
		
		// Check ph
		if(phone.equals(""))
		{
			// The checks stop at the first failure, so only one message shows per attempt.
			sendToast(R.string.error_phoneisnull);
			return;
		}
		// Check ver
		if(codestr.equals(""))
		{
			// Both "Check ver" steps come before the encryption in run(), which compares the plain
			// messagecode.
			sendToast(R.string.error_phonecodenull);
			return;
		}
		// Check ver
		if(!codestr.equals(messagecode))
		{
			// The comparison is exact and case-sensitive. If messagecode is null, any typed code
			// fails.
			sendToast(R.string.error_phonecodeerror);
			return;
		}
		// Check pas
		if(password.equals(""))
		{
			sendToast(R.string.error_password1isnull);
			return;
		}
		// Check pas2
		if(passstr.equals(""))
		{
			sendToast(R.string.error_password2isnull);
			return;
		}
		// Check pas=pas2
		if(!password.equals(passstr))
		{
			sendToast(R.string.error_passwordnotmatch);
			// Only matching, non-empty passwords reach the worker thread.
			return;
		}
		
		// Execute Op
		// --------------------------------------------------------------
		
		Thread t = new Thread()
		{
			public void run()
			{
				try
				{
					// New Pass
					phone = Crypt.Encrypt(phone);
					// After the check above, messagecode and the typed code are the same text, so
					// encrypting either gives one value.
					String codeEncrypted = Crypt.Encrypt(messagecode);
					password = Crypt.Encrypt(password);

					// Execute
					executeResult = DBUserManage.getBackPassword(
							area,
							phone,
							codeEncrypted,
							password
							);
				}
				catch(Exception e)
				{
					// An exception here is shown as an unknown error, and the caller still
					// continues after join().
					e.printStackTrace();
					sendToast(R.string.error_unknown);
				}
			}
		};
		t.start();

		// Wait async
		// --------------------------------------------------------------
		
		try
		{
			// The caller waits here for run() to end, so executeResult is read only after the
			// worker is done.
			t.join();
		}
		catch(Exception e)
		{
			// An interrupted wait is reported as access denied and ends the method.
			sendToast(R.string.error_access_denied);
			return;
		}

		// Check Ret
		// --------------------------------------------------------------
		if((executeResult == null)||(executeResult.equals(""))||(executeResult.equals(DxdcServieReturn.ACCESS_DENIED)))
		{
			// An empty or null reply is handled like ACCESS_DENIED.
			sendToast(R.string.error_access_denied);
		}
		else if(executeResult.equals(DxdcServieReturn.USER_NOTEXISTS))
		{
			sendToast(R.string.error_phonenotexist);
		}
		else if(executeResult.equals(DxdcServieReturn.PHONE_ILLEGAL))
		{
			sendToast(R.string.error_phoneillegal);
		}
		else if(executeResult.equals(DxdcServieReturn.PHONE_REGISTERED))
		{
			// PHONE_REGISTERED has its own message here, a case the email variant does not check.
			// On success, D9000_PARAM_REGISTER_PHONE_TRANS receives the encrypted phone, because
			// run() replaced the field.
			sendToast(R.string.error_phoneregistered);
		}
		else if(executeResult.equals(DxdcServieReturn.PHONE_CODEERR))
		{
			sendToast(R.string.error_phonesenderror);
		}
		else if(executeResult.equals(DxdcServieReturn.EXECUTE_FAILED))
		{
			sendToast(R.string.execute_getback_failed);
		}
		else if(executeResult.equals(DxdcServieReturn.EXECUTE_SUCESS))
		{
			// UserID
			P_server.SaveInt("D9000_PARAM_USERID", 0);
			// User Phone
			P_server.SaveString("D9000_PARAM_REGISTER_PHONE_TRANS", phone);
			// Message
			sendToast(R.string.execute_getback_success);
			// Change
			changeActivity(16);
		}
		else
		{
			// This branch covers reply strings that match none of the constants above.
			sendToast(R.string.error_unknown);
		}
	}
}
