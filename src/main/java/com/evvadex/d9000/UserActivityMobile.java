/*
 * Login screen that uses a phone number and a code sent by message. onCreate clears the saved and
 * in-memory user id, binds the views, and shows the WeChat button only when checkWechat() allows
 * it. One listener sends the three text links to other screens by id. A second listener asks the
 * inherited getMessageCode for a code or passes phone and code to loginMessageCode. The back key
 * leads to changeActivity(16).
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

import com.evvadex.d9000.net.BroadcastBaseCallActivity;

/**
 * button_user_getcode is inherited and is assigned here along with the local fields.
 */
public class UserActivityMobile extends UserActivity
implements BroadcastBaseCallActivity
{
	// Control
	protected          ImageButton    button_user_wechat;
	protected          TextView       text_user_register;
	protected          TextView       text_user_password;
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
		setContentView(R.layout.activity_user_mobile);
		hideActionBar();

		// Param
		P_server.SaveInt("D9000_PARAM_USERID", 0);
		// Showing this screen sets the saved user id and Env.UserID to 0.
		Env.UserID = 0;

		// Init
		LinearLayout view = (LinearLayout)findViewById(R.id.user_mobile_activity);
		// Tapping the root layout, when it has this id, hides the keyboard.
		if (view != null)
		{
			view.setOnClickListener(v -> {
	       		HideSoftInput();
			});
		}
		
		// Control
		text_user_register = (TextView)findViewById(R.id.user_text_m_register);
		text_user_password = (TextView)findViewById(R.id.user_text_m_password);
		text_user_forget = (TextView)findViewById(R.id.user_text_m_forget);
		button_user_wechat = (ImageButton)findViewById(R.id.user_button_m_wechat);
		button_user_login = (Button)findViewById(R.id.user_button_m_login);
		button_user_getcode = (Button)findViewById(R.id.user_button_m_getcode);
		edit_user_phone = (EditText)findViewById(R.id.user_edit_m_phone);
		// Despite its field name, edit_user_password is bound to user_edit_m_code, and its text is
		// the second argument to loginMessageCode.
		edit_user_password = (EditText)findViewById(R.id.user_edit_m_code);

		// Code
		checkSendDelay();
		// The WeChat button gets a listener only in the visible case. INVISIBLE still reserves its
		// space in the layout.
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
            // The links share one listener and are told apart by view id. 18 and 19 are the same
            // targets used by UserActivityPassword's forget and register links.
            switch(v.getId())
            {
            	case R.id.user_text_m_register:
            		changeActivity(19);
                	break;
            	case R.id.user_text_m_password:
            		changeActivity(16);
                	break;
            	case R.id.user_text_m_forget:
            		changeActivity(18);
                	break;
            	default:
            		break;
            }
        };
        text_user_register.setOnClickListener(mClickText);
        text_user_password.setOnClickListener(mClickText);
        text_user_forget.setOnClickListener(mClickText);

        // Button
        View.OnClickListener mClickButton2 = v -> {
            // The keyboard is hidden before either button acts. The 1 is passed to getMessageCode
            // unchanged.
            HideSoftInput();
            switch(v.getId())
            {
            	case R.id.user_button_m_getcode:
                	getMessageCode(edit_user_phone.getText().toString(), 1);
                	break;
            	case R.id.user_button_m_login:
                	// Raw field text is passed on, with no empty check in this class.
                	loginMessageCode(edit_user_phone.getText().toString(), edit_user_password.getText().toString());
                	break;
            	default:
            		break;
            }
        };
        button_user_getcode.setOnClickListener(mClickButton2);
        button_user_login.setOnClickListener(mClickButton2);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
        // Back switches to the same target as the password link. super.onKeyDown is never called,
        // and false is returned for every key.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
        	changeActivity(16);
        }
        return false;
	}
}
