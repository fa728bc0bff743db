/*
 * Binds a phone number to the logged-in user in two steps: first it requests a verification code,
 * then it submits the number, the typed code and a new password. Each step reads the form, runs
 * the encryption and the DBUserManage call on a worker thread, and then waits with join before
 * reading the shared field that thread wrote. The code returned by the first step is kept in
 * messagecode, and bindPhone compares the typed code against it, so getPhonecode must succeed
 * before binding can pass. Every outcome is reported through the host activity's FragmentEvent
 * callbacks.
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

import androidx.fragment.app.Fragment;

import com.evvadex.d9000.Env;
import com.evvadex.d9000.R;
import com.evvadex.d9000.database.DBUserManage;
import com.evvadex.d9000.event.FragmentEvent;

import evvadex.android.Parameters;
import evvadex.libcrypt.Crypt;
import evvadex.webservice.DxdcServieReturn;

import java.util.Objects;

public class TabUserInfoBindMobile extends Fragment {

	/**
	 * Host activity used for messages and logout. It is set in onAttach and cleared in onDetach.
	 */
	private FragmentEvent listener;
	private Parameters P_server;
	
	private EditText phone_num;
	private EditText phone_code;
	private EditText phone_pass1;
	private EditText phone_pass2;
	private Button  btn_code;
	private Button  btn_save;
	
	/**
	 * Area prefix sent with both the code request and the bind request. Nothing in this class ever
	 * changes it.
	 */
	private String area = Env.UserPhoneDefaultArea;
	private String phone = "";
	private String inputcode = "";
	/**
	 * Server-issued code, or "" after a failed request. Before any request it is null, so
	 * inputcode.equals(messagecode) is false and bindPhone rejects the input.
	 */
	private String messagecode;
	private String password1 = "";
	private String password2 = "";
	/**
	 * Written by the worker thread in bindPhone and read only after join returns.
	 */
	private String executeResult;
	
	public TabUserInfoBindMobile() {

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
			// The cast makes a host that does not implement FragmentEvent fail at attach time
			// rather than at its first callback.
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
		View view = inflater.inflate(R.layout.tab_userinfo_bind_layout, container, false);
		CreateView(view);
		return view;
	}

	protected void CreateView(View view) {
		// 没有用户登录，切换到登录界面
		if(listener != null) {
			// Logout is only signalled here. The view is still built and returned afterwards.
			if(Env.UserID <= 0) {
				listener.Logout();
			}
		}
		
		phone_num = (EditText) view.findViewById(R.id.userinfo_bind_phone_num);
		phone_code = (EditText) view.findViewById(R.id.userinfo_bind_phone_code);
		phone_pass1 = (EditText) view.findViewById(R.id.userinfo_bind_phone_pass1);
		phone_pass2 = (EditText) view.findViewById(R.id.userinfo_bind_phone_pass2);
		btn_code = (Button) view.findViewById(R.id.userinfo_bind_phone_getcode);
		btn_save = (Button) view.findViewById(R.id.tab_user_info_bind_phone_button_confirm);
		
		//当輸入完成后点击获取验证码按钮
		btn_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both listeners dispatch on the clicked view's id, so either one routes both
				// buttons to the right action.
				if (v.getId() == R.id.userinfo_bind_phone_getcode) {
					getPhonecode();
				} else if (v.getId() == R.id.tab_user_info_bind_phone_button_confirm) {
					bindPhone();
				}
			}
		});
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.userinfo_bind_phone_getcode) {
					getPhonecode();
				} else if (v.getId() == R.id.tab_user_info_bind_phone_button_confirm) {
					bindPhone();
				}
			}
		});
	}

	/**
	 * @category 获取手机验证码
	 */
	private void getPhonecode() {
		// 提交前检查手机号
		phone = phone_num.getText().toString();
		// Only an empty field is rejected locally. A badly formed number comes back from the
		// server as PHONE_ILLEGAL.
		if (phone.equals("")) {
			listener.ShowMessageByID(R.string.error_phoneisnull);
			return;
		}
		// 加密用户手机号
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					// This overwrites the shared phone field with its encrypted form, which is why
					// bindPhone re-reads the text box instead of using this field.
					phone = Crypt.Encrypt(phone);
					// 获取验证码
					messagecode = DBUserManage.getBindCode(area, phone);
				} catch (Exception ce) {
					ce.printStackTrace();
					listener.ShowMessageByID(R.string.error_unknown);
				}
			}
		};
		thread.start();
		try {
			// join blocks the caller until the worker ends, so messagecode is settled before the
			// checks below run. If join is interrupted, the checks are skipped.
			thread.join();
		} catch (Exception e) {
			listener.ShowMessageByID(R.string.error_access_denied);
			return;
		}
		// null, empty and ACCESS_DENIED all mean no usable code came back. Each error branch
		// clears messagecode so that a code from an earlier request can no longer match.
		if (messagecode == null || messagecode.equals("") || messagecode.equals(DxdcServieReturn.ACCESS_DENIED)) {
			listener.ShowMessageByID(R.string.error_access_denied);
			messagecode = "";
		} else if (messagecode.equals(DxdcServieReturn.PHONE_ILLEGAL)) {
			listener.ShowMessageByID(R.string.error_phoneillegal);
			messagecode = "";
		} else if (messagecode.equals(DxdcServieReturn.PHONE_REGISTERED)) {
			listener.ShowMessageByID(R.string.error_phoneregistered);
			messagecode = "";
		} else if (messagecode.equals(DxdcServieReturn.PHONE_SENDERR)) {
			listener.ShowMessageByID(R.string.error_phonesenderror);
			messagecode = "";
		} else if (messagecode.equals(DxdcServieReturn.PHONE_DELAY)) {
			listener.ShowMessageByID(R.string.error_phonesenddelay);
			messagecode = "";
		} else {
			// Any reply that is not a known error is taken as the code itself and kept for
			// bindPhone.
			listener.ShowMessageByID(R.string.execute_send_code);
		}
	}

	/**
	 * @category 绑定手机号
	 */
	private void bindPhone() {
		// 提交前检查手机号
		phone = phone_num.getText().toString();
		inputcode = phone_code.getText().toString();
		password1 = phone_pass1.getText().toString();
		password2 = phone_pass2.getText().toString();
		// The checks run in order and stop at the first failure, so only one message shows. For
		// example, an empty code together with mismatched passwords reports only the empty code.
		if (phone.equals("")) {
			listener.ShowMessageByID(R.string.error_phoneisnull);
			return;
		}
		if (inputcode.equals("")) {
			listener.ShowMessageByID(R.string.error_phonecodenull);
			return;
		}
		// The typed plaintext code is compared with the stored code locally, before anything is
		// sent.
		if (!inputcode.equals(messagecode)) {
			listener.ShowMessageByID(R.string.error_phonecodeerror);
			return;
		}
		if (password1.equals("")) {
			listener.ShowMessageByID(R.string.error_password1isnull);
			return;
		}
		if (password2.equals("")) {
			listener.ShowMessageByID(R.string.error_password2isnull);
			return;
		}
		// The comparison is exact and case-sensitive.
		if (!password1.equals(password2)) {
			listener.ShowMessageByID(R.string.error_passwordnotmatch);
			return;
		}

		// 加密用户手机号，验证码，获取绑定结果
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					phone = Crypt.Encrypt(phone);
					inputcode = Crypt.Encrypt(inputcode);
					// Only password1 is encrypted and sent. password2 served only for the match
					// check.
					password1 = Crypt.Encrypt(password1);
					// 获取修改结果
					executeResult = DBUserManage.bindPhone(Env.UserID, area, phone, inputcode, password1);
				} catch (Exception ce) {
					ce.printStackTrace();
					listener.ShowMessageByID(R.string.error_unknown);
				}
			}

		};
		thread.start();
		try {
			// Unlike getPhonecode, an interrupt does not return here, so the result checks below
			// still run after the failure message.
			thread.join();
		} catch (Exception e) {
			listener.ShowMessageByID(R.string.execute_save_failed);
		}
		if (executeResult == null || executeResult.equals("") || executeResult.equals(DxdcServieReturn.ACCESS_DENIED))
			listener.ShowMessageByID(R.string.error_access_denied);
		else {
			// Known reply codes map to their own messages. Any unrecognised reply falls through to
			// the unknown-error message.
			if (executeResult.equals(DxdcServieReturn.USER_NOTEXISTS))
				listener.ShowMessageByID(R.string.error_usernotexist);
			else if (executeResult.equals(DxdcServieReturn.PHONE_ILLEGAL))
				listener.ShowMessageByID(R.string.error_phoneillegal);
			else if (executeResult.equals(DxdcServieReturn.PHONE_REGISTERED))
				listener.ShowMessageByID(R.string.error_phoneregistered);
			else if (executeResult.equals(DxdcServieReturn.PHONE_CODEERR))
				listener.ShowMessageByID(R.string.error_phonecodeerror);
			else if (executeResult.equals(DxdcServieReturn.EXECUTE_FAILED))
				listener.ShowMessageByID(R.string.execute_bind_failed);
			else if (executeResult.equals(DxdcServieReturn.EXECUTE_SUCESS)) {
				listener.ShowMessageByID(R.string.execute_bind_success);
				// At this point the phone field holds the value produced by Crypt.Encrypt in the
				// worker thread, not the typed text.
				Env.UserInfo.user_tel_num = phone;
				// A synthetic back key makes the host leave this screen. requireNonNull throws if
				// the fragment is no longer attached.
				Objects.requireNonNull(getActivity()).onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
			else
				listener.ShowMessageByID(R.string.error_unknown);
		}
	}

}
