/*
 * Lets the logged-in user change their password. The click handler checks three fields locally,
 * encrypts the old and new passwords, and submits them through DBUserManage.editPasswordSimple,
 * reporting every outcome through the host's FragmentEvent callbacks. Unlike the bind screen, the
 * remote call runs directly inside the click handler rather than on a worker thread. Tapping the
 * background hides the keyboard, and a successful change sends a back key to leave the screen.
 */
package com.evvadex.d9000.tab;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.evvadex.d9000.Env;
import com.evvadex.d9000.R;
import com.evvadex.d9000.database.DBUserManage;
import com.evvadex.d9000.event.FragmentEvent;

import evvadex.android.Parameters;
import evvadex.libcrypt.Crypt;
import evvadex.webservice.DxdcServieReturn;

import java.util.Objects;

public class TabUserInfoChangePass extends Fragment {

	/**
	 * Host callbacks. They are set in onAttach and cleared in onDetach.
	 */
	private FragmentEvent listener;
	private Parameters P_server;

	private EditText old_pass;
	private EditText new_pass1;
	private EditText new_pass2;
	private Button  btn_save;

	
	public TabUserInfoChangePass() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		P_server = new Parameters(activity, "D9000_PARAM");
		try {
			listener = (FragmentEvent) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + "must implement FragmentChange");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_userinfo_change_layout, container, false);
		CreateView(view);
		return view;
	}

	protected void CreateView(View view) {
		// 没有用户登录，切换到登录界面
		if(listener != null) {
			if(Env.UserID <= 0) {
				listener.Logout();
			}
		}
		
		old_pass = (EditText) view.findViewById(R.id.user_edit_cp_old);
		new_pass1 = (EditText) view.findViewById(R.id.user_edit_cp_new1);
		new_pass2 = (EditText) view.findViewById(R.id.user_edit_cp_new2);
		btn_save = (Button) view.findViewById(R.id.tab_user_info_cp_button_confirm);
		
		LinearLayout layout = view.findViewById(R.id.tab_user_info_pass_view);
		// The lambda reads listener at tap time, not when it is registered.
		layout.setOnClickListener(v -> listener.HideSoftInput());
		
		//当輸入完成后点击确定按钮按钮
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.tab_user_info_cp_button_confirm) {
					
					String oldpass;
					String newpass;
					String newpass2;					
					
					oldpass = old_pass.getText().toString();
					newpass = new_pass1.getText().toString();
					newpass2 = new_pass2.getText().toString();
					
					// The checks go old, new, confirmation, then match, and the first failure
					// returns with a single message.
					if (oldpass.equals("")) {
						listener.ShowMessageByID(R.string.error_password1isnull);
						return;
					}
					if (newpass.equals("")) {
						listener.ShowMessageByID(R.string.error_password0isnull);
						return;
					}					
					if (newpass2.equals("")) {
						listener.ShowMessageByID(R.string.error_password2isnull);
						return;
					}
					
					if (!newpass.equals(newpass2)) {
						listener.ShowMessageByID(R.string.error_passwordnotmatch);
						return;
					}
					
					// Any exception from encryption or the call lands in the save-failed message.
					// This includes a null result, because calling equals on null throws.
					try {
						//加密密码
						oldpass = Crypt.Encrypt(oldpass);
						newpass = Crypt.Encrypt(newpass);
						//提交修改
						String executeResult = DBUserManage.editPasswordSimple(Env.UserID, oldpass, newpass);
						// Only a wrong old password and success get their own messages. Every
						// other reply, including ACCESS_DENIED, shows modify-failed.
						if (executeResult.equals(DxdcServieReturn.USER_PASSERROR))
							listener.ShowMessageByID(R.string.error_phonepasserror);
						else if (executeResult.equals(DxdcServieReturn.EXECUTE_SUCESS)) {
							listener.ShowMessageByID(R.string.execute_modify_success);
							// Success leaves the screen by sending a synthetic back key to the
							// host activity.
							Objects.requireNonNull(getActivity()).onKeyDown(KeyEvent.KEYCODE_BACK, null);
						} else
							listener.ShowMessageByID(R.string.execute_modify_failed);
					} catch (Exception e) {
						listener.ShowMessageByID(R.string.execute_save_failed);
					}
				}
			}
		});
	}

}
