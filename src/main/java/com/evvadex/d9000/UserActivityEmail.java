/*
 * Email login screen. On creation it clears the saved user ID in both the preferences and Env, so
 * a later launch of LogoActivity routes back to login until a new ID is saved. Taps outside the
 * fields hide the keyboard, and the register and forget links call changeActivity. The login
 * button passes the typed email and password to loginEmail. P_server, HideSoftInput and these
 * helpers are inherited from UserActivity.
 */
package com.evvadex.d9000;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvadex.d9000.branch.DialogWindow;
import com.evvadex.d9000.net.BroadcastBaseCallActivity;

public class UserActivityEmail extends UserActivity implements BroadcastBaseCallActivity {
	
	protected EditText edit_user_email;
	protected EditText edit_user_password;
	
	protected Button button_user_login;
	
	protected TextView text_user_register;
	protected TextView text_user_forget;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_email);
		
		hideActionBar();
		// Because the ID is cleared here, leaving this screen without logging in keeps the user
		// signed out.
		P_server.SaveInt("D9000_PARAM_USERID", 0);
		Env.UserID = 0;
		
		LinearLayout user_e_layout = (LinearLayout)findViewById(R.id.user_email_activity);
		// The null check lets a layout without this container still work, only without
		// tap-to-hide.
		if(user_e_layout != null){
			user_e_layout.setOnClickListener(view->{
				HideSoftInput();
			});
		}
		
		text_user_register = (TextView)findViewById(R.id.user_text_e_register);
		text_user_forget = (TextView)findViewById(R.id.user_text_e_forget);
		button_user_login = (Button) findViewById(R.id.user_button_e_login);
		edit_user_email = (EditText)findViewById(R.id.user_edit_e_mail);
		edit_user_password = (EditText)findViewById(R.id.user_edit_e_pass);
		
		checkEmailTransfer(edit_user_email);
		
		// Each listener hides the keyboard first, then dispatches on the tapped view's ID.
		View.OnClickListener clientTextClick = view->{
			HideSoftInput();
			switch(view.getId()){
				case R.id.user_text_e_register: changeActivity(21); break;
				case R.id.user_text_e_forget: changeActivity(20); break;
				default: break;
			}
		};
		
		text_user_register.setOnClickListener(clientTextClick);
		text_user_forget.setOnClickListener(clientTextClick);
		
		View.OnClickListener clientButtonClick = view->{
			HideSoftInput();
			switch(view.getId()){
				case R.id.user_button_e_login:
					loginEmail(edit_user_email.getText().toString(), edit_user_password.getText().toString());
					break;
				default:
					break;
			}
		};
		
		button_user_login.setOnClickListener(clientButtonClick);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Every key hides the keyboard; back also opens the exit dialog instead of closing the
		// screen directly.
		HideSoftInput();

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DialogWindow.CreateExitWindow(this);
        }

        return false;
	}
}
