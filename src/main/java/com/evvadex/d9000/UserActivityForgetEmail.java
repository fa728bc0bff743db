/*
 * Lets a user reset a forgotten password with a code sent by email. onCreate clears the saved and
 * in-memory user id, binds the email, code and two password fields, and routes the two buttons.
 * One button asks the inherited getEmailCode to send a code; the other runs getBackPassword.
 * getBackPassword checks the input locally, then encrypts the values on a worker thread and calls
 * DBUserManage.getBackPasswordEmail. It waits for that thread and maps the reply string to a toast
 * and, on success, a screen change.
 */
package com.evvadex.d9000;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evvadex.d9000.database.DBUserManage;
import com.evvadex.d9000.net.BroadcastBaseCallActivity;

import evvadex.libcrypt.Crypt;
import evvadex.webservice.DxdcServieReturn;

/**
 * button_user_getcode, email, password, messagecode and executeResult are assigned here but
 * inherited, so this screen shares that state with its parent class and with the worker thread
 * below.
 */
public class UserActivityForgetEmail extends UserActivity
implements BroadcastBaseCallActivity
{
	// Control
	protected          Button         button_user_forget;
	protected          EditText       edit_user_email;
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
		setContentView(R.layout.activity_user_forget_email);
		hideActionBar();

		// Param
		P_server.SaveInt("D9000_PARAM_USERID", 0);
		// Opening this screen logs the user out: both the saved id and Env.UserID become 0 before
		// any view is bound.
		Env.UserID = 0;

		// Init
		LinearLayout view = (LinearLayout)findViewById(R.id.user_forget_email_activity);
		// If the layout has no root with this id, no handler is attached. Otherwise, tapping empty
		// space around the inputs hides the soft keyboard.
		if (view != null)
		{
			view.setOnClickListener(v -> {
	       		HideSoftInput();
			});
		}

		// Control
		button_user_getcode = (Button)findViewById(R.id.user_button_fe_getcode);
		// Each id must exist in activity_user_forget_email, because a null result would make the
		// setOnClickListener calls below throw.
		button_user_forget = (Button)findViewById(R.id.user_button_fe_foget);
		edit_user_email = (EditText)findViewById(R.id.user_edit_fe_email);
		edit_user_code = (EditText)findViewById(R.id.user_edit_fe_code);
		edit_user_password1 = (EditText)findViewById(R.id.user_edit_fe_pass1);
		edit_user_password2 = (EditText)findViewById(R.id.user_edit_fe_pass2);
		
		// Code
		checkSendDelay();

        // Button
        View.OnClickListener mClickButton = v -> {
            HideSoftInput();
            // One listener serves both buttons and tells them apart by view id; the 3 is passed to
            // getEmailCode unchanged.
            switch(v.getId())
            {
            	case R.id.user_button_fe_getcode:
            		getEmailCode(edit_user_email.getText().toString(), 3);
                	break;
            	case R.id.user_button_fe_foget:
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
		// The keyboard is hidden for every key, not only back. super.onKeyDown is never called,
		// and false is returned for all keys.
		HideSoftInput();
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
        	// This is the same target that a successful reset in getBackPassword switches to.
        	changeActivity(9);
        }
        return false;
	}
	
	// Function
	// --------------------------------------------------------------
	
	private void getBackPassword()
	{
		// Check User Input
		// --------------------------------------------------------------
		
		email = edit_user_email.getText().toString();
		// email and password are inherited fields, so these assignments are what the worker thread
		// reads. The code and the confirmation stay local.
		password = edit_user_password1.getText().toString();
		String codestr = edit_user_code.getText().toString();
		String passstr = edit_user_password2.getText().toString();
		
		// Check em
		if(email.equals(""))
		{
			// The checks run in order, and the first failure ends the attempt with its own toast.
			// For example, an empty email together with a wrong code reports only the empty email.
			sendToast(R.string.error_emailisnull);
			return;
		}
		// Check ver
		if(codestr.equals(""))
		{
			sendToast(R.string.error_emailcodenull);
			return;
		}
		// Check ver
		if(!codestr.equals(messagecode))
		{
			// The typed code must equal messagecode exactly, using case-sensitive String.equals
			// with no trimming. A null messagecode makes every non-empty code fail here.
			sendToast(R.string.error_emailcodeerror);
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
			// Network work starts only after both passwords match.
			sendToast(R.string.error_passwordnotmatch);
			return;
		}
		
		// Execute Op
		// --------------------------------------------------------------
		
		Thread t = new Thread()
		{
			// The worker thread replaces email and password with their encrypted form; the code
			// is encrypted into a local. After a retry email and password are read again.
			public void run()
			{
				try
				{
					// New Pass
					email = Crypt.Encrypt(email);
					// messagecode is encrypted instead of codestr; the two hold the same text once
					// the check above has passed.
					String codeEncrypted = Crypt.Encrypt(messagecode);
					password = Crypt.Encrypt(password);

					// Execute
					executeResult = DBUserManage.getBackPasswordEmail(
							email,
							codeEncrypted,
							password
							);
				}
				catch(Exception e)
				{
					// The failure is reported from the worker thread, and the result checks below
					// still run after join() returns.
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
			// join() blocks the calling thread until run() ends, so executeResult is read only
			// after the worker has finished with it.
			t.join();
		}
		catch(Exception e)
		{
			// An interruption while waiting counts as access denied and skips the result checks.
			sendToast(R.string.error_access_denied);
			return;
		}

		// Check Ret
		// --------------------------------------------------------------
		if((executeResult == null)||(executeResult.equals(""))||(executeResult.equals(DxdcServieReturn.ACCESS_DENIED)))
		{
			// A null or empty reply is treated like ACCESS_DENIED. On EXECUTE_SUCESS, the saved id
			// is reset to 0 and the value stored under D9000_PARAM_REGISTER_EMAIL_TRANS is the
			// encrypted email, because run() overwrote the field.
			sendToast(R.string.error_access_denied);
		}
		else if(executeResult.equals(DxdcServieReturn.USER_NOTEXISTS))
		{
			sendToast(R.string.error_emailnotexist);
		}
		else if(executeResult.equals(DxdcServieReturn.EMAIL_ILLEGAL))
		{
			sendToast(R.string.error_emailillegal);
		}
		else if(executeResult.equals(DxdcServieReturn.EMAIL_CODEERR))
		{
			// The server's EMAIL_CODEERR shows the send-error message, not the wrong-code message
			// used by the local check.
			sendToast(R.string.error_emailsenderror);
		}
		else if(executeResult.equals(DxdcServieReturn.EXECUTE_FAILED))
		{
			sendToast(R.string.execute_getback_failed);
		}
		else if(executeResult.equals(DxdcServieReturn.EXECUTE_SUCESS))
		{
			// UserID
			P_server.SaveInt("D9000_PARAM_USERID", 0);
			// User Email
			P_server.SaveString("D9000_PARAM_REGISTER_EMAIL_TRANS", email);
			// Message
			sendToast(R.string.execute_getback_success);
			// Change
			changeActivity(9);
		}
		else
		{
			// This branch catches any reply string not matched above.
			sendToast(R.string.error_unknown);
		}
	}
}
