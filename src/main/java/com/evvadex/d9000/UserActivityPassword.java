/*
 * Login screen that uses a phone number and a password. onCreate clears the saved and in-memory
 * user id, binds the views, and passes the phone field to the inherited checkPhoneTransfer. It
 * then sets up the optional WeChat button the same way UserActivityMobile does. Text links go to
 * the register, verify and forget screens. The login button hands the phone and password text to
 * the inherited loginMobile. Back opens an exit dialog instead of changing screens.
 */
package com.evvadex.d9000;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvadex.d9000.branch.DialogWindow;
import com.evvadex.d9000.net.BroadcastBaseCallActivity;

/**
 * All fields are bound in onCreate, and button_user_getcode is not used on this screen.
 */
public class UserActivityPassword extends UserActivity
implements BroadcastBaseCallActivity
{
	// Control
	protected          ImageButton    button_user_wechat;
	protected          TextView       text_user_register;
	protected          TextView       text_user_verify;
	protected          TextView       text_user_forget;
	protected          Button         button_user_login;
	protected          EditText       edit_user_phone;
	protected          EditText       edit_user_password;

	// Activity(BroadcastBaseCallActivity)
	// --------------------------------------------------------------
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Parent
		super.onCreate(savedInstanceState);

		// View
		setContentView(R.layout.activity_user_password);
		hideActionBar();

		// Param
		P_server.SaveInt("D9000_PARAM_USERID", 0);
		// The stored user id and Env.UserID are both cleared each time this screen is created.
		Env.UserID = 0;

		// Init
		LinearLayout view = (LinearLayout)findViewById(R.id.user_password_activity);
		if (view != null)
		{
			view.setOnClickListener(v -> {
	       		HideSoftInput();
			});
		}
		
		// Control
		text_user_register = (TextView)findViewById(R.id.user_text_p_register);
		text_user_verify = (TextView)findViewById(R.id.user_text_p_verify);
		text_user_forget = (TextView)findViewById(R.id.user_text_p_forget);
		button_user_wechat = (ImageButton)findViewById(R.id.user_button_p_wechat);
		button_user_login = (Button)findViewById(R.id.user_button_p_login);
		edit_user_phone = (EditText)findViewById(R.id.user_edit_p_phone);
		edit_user_password = (EditText)findViewById(R.id.user_edit_p_pass);

		// Code
		checkPhoneTransfer(edit_user_phone);
		// The WeChat button is visible and clickable only when checkWechat() returns true;
		// otherwise it keeps its layout space.
		if(checkWechat())
		{
			// Button
			View.OnClickListener mClickButton = v -> loginWechat();
			button_user_wechat.setOnClickListener(mClickButton);
			button_user_wechat.setVisibility(View.VISIBLE);
		}
		else
		{
			button_user_wechat.setVisibility(View.INVISIBLE);
		}
		
        // Text
        View.OnClickListener mClickText = v -> {
            // Each link is told apart by view id. 17 is the target of the verify link, and 18 and
            // 19 match UserActivityMobile's links.
            switch(v.getId())
            {
            	case R.id.user_text_p_register:
            		changeActivity(19);
                	break;
            	case R.id.user_text_p_verify:
            		changeActivity(17);
                	break;
            	case R.id.user_text_p_forget:
            		changeActivity(18);
                	break;
            	default:
            		break;
            }
        };
        text_user_register.setOnClickListener(mClickText);
        text_user_verify.setOnClickListener(mClickText);
        text_user_forget.setOnClickListener(mClickText);

        // Button
        View.OnClickListener mClickButton2 = v -> {
            // The keyboard is hidden before the login call, and any other id is ignored.
            HideSoftInput();
            switch(v.getId())
            {
            	case R.id.user_button_p_login:
            		// The phone and password text go to loginMobile unchecked.
            		loginMobile(edit_user_phone.getText().toString(), edit_user_password.getText().toString());
                	break;
            	default:
            		break;
            }
        };
        button_user_login.setOnClickListener(mClickButton2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
        	// Back opens DialogWindow's exit window with this activity instead of switching
        	// screens.
        	DialogWindow.CreateExitWindow(this);
        }
        // false is returned for every key, and super.onKeyDown is never called.
        return false;
	}
}
