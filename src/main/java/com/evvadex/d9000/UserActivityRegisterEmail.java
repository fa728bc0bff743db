/*
 * Registers a new account with an email address, a code sent by email and a password. onCreate
 * clears the saved and in-memory user id, binds the views, and gives the email field to the
 * inherited checkEmailTransfer. One listener checks the network, then asks getEmailCode for a
 * code, runs registerNewEmailUser or opens the policy window. registerNewEmailUser checks the
 * input, encrypts it on a worker thread for DBUserManage.registerByEMail, and waits for the reply.
 * A numeric reply above 0 becomes the new user id and triggers loginAuto. Back returns to
 * changeActivity(9).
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

/**
 * email, password, messagecode, executeResult and button_user_getcode are inherited and shared
 * with the worker thread.
 */
public class UserActivityRegisterEmail extends UserActivity
implements BroadcastBaseCallActivity
{
	// Control
	protected          Button         button_user_register;
	protected          EditText       edit_user_email;
	protected          EditText       edit_user_code;
	protected          EditText       edit_user_password1;
	protected          EditText       edit_user_password2;
	protected          CheckBox       check_user_policy;
	protected          TextView       text_user_policy;

	// Activity(BroadcastBaseCallActivity)
	// --------------------------------------------------------------
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Parent
		super.onCreate(savedInstanceState);

		// View
		setContentView(R.layout.activity_user_register_email);
		hideActionBar();

		// Param
		P_server.SaveInt("D9000_PARAM_USERID", 0);
		// The saved user id and Env.UserID are reset to 0 before anything else runs.
		Env.UserID = 0;

		// Init
		LinearLayout view = (LinearLayout)findViewById(R.id.user_register_email_activity);
		if (view != null)
		{
			view.setOnClickListener(v -> {
	       		HideSoftInput();
			});
		}
		
		// Control
		button_user_register = (Button)findViewById(R.id.user_button_re_register);
		button_user_getcode = (Button)findViewById(R.id.user_button_re_getcode);
		edit_user_email = (EditText)findViewById(R.id.user_edit_re_mail);
		edit_user_code = (EditText)findViewById(R.id.user_edit_re_code);
		edit_user_password1 = (EditText)findViewById(R.id.user_edit_re_pass1);
		edit_user_password2 = (EditText)findViewById(R.id.user_edit_re_pass2);
		check_user_policy = (CheckBox)findViewById(R.id.user_check_re_policy);
		text_user_policy = (TextView)findViewById(R.id.user_text_re_policy);
		
		// Code
		checkSendDelay();
		// D9000_PARAM_REGISTER_EMAIL_TRANS is written by UserActivityForgetEmail and cleared here
		// after registration succeeds.
		checkEmailTransfer(edit_user_email);
		
        // Button
        View.OnClickListener mClickButton = v -> {
            HideSoftInput();
            // Every click, including the policy text, stops here when checkNet() returns false.
            if(!checkNet())
            {
            	return;
            }
            switch(v.getId())
            {
            	case R.id.user_button_re_getcode:
            		// The email is checked before a code is requested; 2 is passed to getEmailCode
            		// unchanged.
            		if((edit_user_email.getText() == null)||(edit_user_email.getText().toString().equals("")))
            		{
            			sendToast(R.string.error_emailisnull);
            		}
            		else
            		{
            			getEmailCode(edit_user_email.getText().toString(), 2);
            		}
                	break;
            	case R.id.user_button_re_register:
            		// This policy check also runs inside registerNewEmailUser, which opens the
            		// policy window as well.
            		if(!check_user_policy.isChecked())
            		{
            			sendToast(R.string.error_policyisnull);
            		}
            		else
            		{
                    	registerNewEmailUser();
            		}
                	break;
            	case R.id.user_text_re_policy:
                	// Inside the lambda, this refers to the activity.
                	DialogWindow.CreatePolicyWindow(this, true, false);
                	break;
                default:
                	break;
            }
        };
        button_user_getcode.setOnClickListener(mClickButton);
        button_user_register.setOnClickListener(mClickButton);
        // The policy text shares the button listener, so the switch also handles its id.
        text_user_policy.setOnClickListener(mClickButton);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
        	// super.onKeyDown is never called, and false is returned for every key.
        	changeActivity(9);
        }
        return false;
	}
	
	// Function
	// --------------------------------------------------------------
	
	public void setPolicyAgree(boolean checked)
	{
		// This method is public so that other code can tick or untick the box that the register
		// checks read.
		check_user_policy.setChecked(checked);
	}
	
	/**
	 * The inputs are checked in order, the first failure ends the attempt, and only valid input
	 * reaches the worker thread.
	 */
	private void registerNewEmailUser()
	{
		// Check User Input
		// --------------------------------------------------------------
		
		email = edit_user_email.getText().toString();
		password = edit_user_password1.getText().toString();
		String codestr = edit_user_code.getText().toString();
		String passstr = edit_user_password2.getText().toString();

		// Check Po
		if(!check_user_policy.isChecked())
		{
			sendToast(R.string.error_policyisnull);
			// When the box is unticked, a toast is shown and the policy window opens.
			DialogWindow.CreatePolicyWindow(this, true, false);
			return;
		}
		// Check em
		if(email.equals(""))
		{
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
			// The typed code must match messagecode exactly. A null messagecode rejects every
			// non-empty code.
			sendToast(R.string.error_emailcodeerror);
			return;
		}
		// Check pas
		if(password.equals(""))
		{
			sendToast(R.string.error_password1isnull);
			return;
		}
		// Check password limit
		if((password.length() < 6)||(password.length() > 16))
		{
			// Accepted lengths are 6 to 16 characters inclusive. A 5-character or 17-character
			// password ends the attempt here.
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
			return;
		}
		
		// Execute Op
		// --------------------------------------------------------------
		
		Thread t = new Thread()
		{
			// Encryption overwrites the shared email and password fields; both are reread from the
			// input on each attempt.
			public void run()
			{
				try
				{
					// New Pass
					email = Crypt.Encrypt(email);
					// The plain messagecode equals the typed code at this point, so encrypting it
					// gives the value the server receives.
					String codeEncrypted = Crypt.Encrypt(messagecode);
					password = Crypt.Encrypt(password);

					// Execute
					executeResult = DBUserManage.registerByEMail(
							email,
							codeEncrypted,
							password
							);
				}
				catch(Exception e)
				{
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
			// The caller waits for the worker to finish before reading executeResult.
			t.join();
		}
		catch(Exception e)
		{
			sendToast(R.string.error_access_denied);
			return;
		}

		// Check Ret
		// --------------------------------------------------------------
		if((executeResult == null)||(executeResult.equals(""))||(executeResult.equals(DxdcServieReturn.ACCESS_DENIED)))
		{
			// A null or empty reply counts as ACCESS_DENIED.
			sendToast(R.string.error_access_denied);
		}
		else if(executeResult.equals(DxdcServieReturn.EMAIL_ILLEGAL))
		{
			sendToast(R.string.error_emailillegal);
		}
		else if(executeResult.equals(DxdcServieReturn.EMAIL_REGISTERED))
		{
			// Known status strings are compared before any numeric parse, so a reply equal to one
			// of them is never read as a user id.
			sendToast(R.string.error_emailregistered);
		}
		else if(executeResult.equals(DxdcServieReturn.EMAIL_CODEERR))
		{
			sendToast(R.string.error_emailsenderror);
		}
		else if(executeResult.equals(DxdcServieReturn.EXECUTE_FAILED))
		{
			sendToast(R.string.execute_register_failed);
		}
		else
		{
			// Check UserID
			try
			{
				// Read User
				Env.UserID = Integer.parseInt(executeResult);
				
				// Check
				if(Env.UserID <= 0)
				{
					// A reply such as "0" or "-5" throws here, and a reply such as "abc" throws
					// from parseInt; both lead to the catch below. A reply such as "42" continues
					// to loginAuto.
					throw new Exception();
				}
				
				// Check Login
				if(!loginAuto())
				{
					// The id is saved only after loginAuto succeeds. On success, the email
					// transfer value is cleared and the screen changes to 1.
					throw new Exception();
				}
				
				// Save UserID
				P_server.SaveInt("D9000_PARAM_USERID", Env.UserID);
				// User Email
				P_server.SaveString("D9000_PARAM_REGISTER_EMAIL_TRANS", "");
				// Message
				sendToast(R.string.execute_register_success);
				// Change
				changeActivity(1);
			}
			catch(Exception e)
			{
				// Any failure in parsing, the id check or auto-login stores 0 as the user id,
				// shows the login-failed toast and switches to 16.
				e.printStackTrace();
				// UserID
				P_server.SaveInt("D9000_PARAM_USERID", 0);
				// Message
				sendToast(R.string.execute_login_failed);
				// Change
				changeActivity(16);
			}
		}

	}
}
