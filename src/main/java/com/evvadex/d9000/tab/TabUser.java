/*
 * Shows the signed-in user's name and head image above a set of settings buttons. The device-list,
 * user-information and about buttons are handed to the host activity through FragmentEvent. The
 * language button opens a dialog, and the manual button opens a web page. Both read the language
 * code stored under "D9000_LANGUAGE" in the "D9000_PARAM" parameter store, which also picks the
 * manual URL and the highlighted dialog button. User data comes from Env.UserInfo on every resume
 * and again whenever ReloadUserData posts a message to the handler.
 */
package com.evvadex.d9000.tab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evvadex.d9000.DeviceDefine;
import com.evvadex.d9000.Env;
import com.evvadex.d9000.R;
import com.evvadex.d9000.control.RoundImageView;
import com.evvadex.d9000.event.FragmentEvent;

import evvadex.android.Parameters;
import evvadex.libcrypt.Crypt;

public class TabUser extends Fragment {
    /**
     * Assigned only at the end of CreateView, so it is null until the view exists; every reader is
     * a click handler, which can run only after that.
     */
    private Parameters P_server;
    /**
     * Set in onAttach and cleared in onDetach; the click handlers call it without a null check, so
     * they depend on the fragment still being attached.
     */
    FragmentEvent listener;

    private Button user_setting_about, user_setting_language, user_setting_manual;
    private Button user_setting_device, user_setting_infomation;
    private RoundImageView user_head_image;
    private TextView user_head_name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateView, so the views are bound here, and changes made to
        // Env.UserInfo on another screen show up when the user returns.
        LoadUserData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement FragmentEvent; if it doesn't, the cast fails and is rethrown
            // with the host's description so the crash names the wrong activity.
            listener = (FragmentEvent) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement FragmentChange");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference keeps a detached fragment from holding on to the activity.
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View mv = inflater.inflate(R.layout.tab_user_layout, container, false);
        CreateView(mv);
        return mv;
    }

    protected void CreateView(View view) {
        //实例化对象
        user_head_image = (RoundImageView) view.findViewById(R.id.tab_user_head_image);
        user_head_name = (TextView) view.findViewById(R.id.tab_user_head_name);

        user_setting_device = (Button) view.findViewById(R.id.tab_user_button_setting_device);
        user_setting_infomation = (Button) view.findViewById(R.id.tab_user_button_setting_user);
        user_setting_about = (Button) view.findViewById(R.id.tab_user_button_setting_about);
        user_setting_language = (Button) view.findViewById(R.id.tab_user_button_setting_language);
        user_setting_manual = (Button) view.findViewById(R.id.tab_user_button_setting_manual);

        // One listener serves all five buttons and dispatches on the clicked view's id.
        View.OnClickListener onClickListener = v -> {
            switch (v.getId()) {
                case R.id.tab_user_button_setting_device:
                    listener.ChangeUserDeviceList();
                    break;
                case R.id.tab_user_button_setting_user:
                    listener.ChangeUserInfomation();
                    break;
                case R.id.tab_user_button_setting_about:
                    listener.ChangeUserAbout();
                    break;
                case R.id.tab_user_button_setting_language:
                    CreateLanguageSelectWindow(getActivity());
                    break;
                case R.id.tab_user_button_setting_manual:
                    // With no stored code the build flag Env.VERSION_CN decides; otherwise only
                    // "CN_zh" gets the Chinese manual, so a stored "CN_tw" or "EN" opens
                    // MANUAL_URL_EN.
                    String _strlang = P_server.ReadString("D9000_LANGUAGE", "");
                    if (_strlang == null || _strlang.equals("")) {
                        if (Env.VERSION_CN)
                            Env.OpenUrl(getActivity(), Env.MANUAL_URL_CN);
                        else
                            Env.OpenUrl(getActivity(), Env.MANUAL_URL_EN);
                    } else {
                        if (_strlang.equals("CN_zh"))
                            Env.OpenUrl(getActivity(), Env.MANUAL_URL_CN);
                        else
                            Env.OpenUrl(getActivity(), Env.MANUAL_URL_EN);
                    }
                    break;
            }
        };

        user_setting_device.setOnClickListener(onClickListener);
        user_setting_infomation.setOnClickListener(onClickListener);
        user_setting_about.setOnClickListener(onClickListener);
        user_setting_language.setOnClickListener(onClickListener);
        user_setting_manual.setOnClickListener(onClickListener);

        P_server = new Parameters(getContext(), "D9000_PARAM");
    }

    private void CreateLanguageSelectWindow(Activity activity) {
        // The dialog is shown first, then its window is sized and given the custom layout; if the
        // window is null the dialog stays shown but empty.
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window == null)
            return;
        // Takes 80% of the device width and 50% of the height, truncated by the int cast; for
        // example 1080×2340 gives 864×1170.
        window.setLayout((int) (DeviceDefine.DEVICE_WIDTH_PIXELS * 0.8F), (int) (DeviceDefine.DEVICE_HEIGHT_PIXELS * 0.5F));
        window.setContentView(R.layout.dialog_language_select);

        Button btnSys, btnSc, btnTc, btnEn;
        btnSys = (Button) window.findViewById(R.id.tab_user_button_setting_sys);
        btnSc = (Button) window.findViewById(R.id.tab_user_button_setting_sc);
        btnTc = (Button) window.findViewById(R.id.tab_user_button_setting_tc);
        btnEn = (Button) window.findViewById(R.id.tab_user_button_setting_en);

        // Highlights the current choice; an empty code or any value other than the three known
        // ones highlights the follow-system button.
        switch (P_server.ReadString("D9000_LANGUAGE", "")) {
            case "CN_zh":
                btnSc.setTextColor(getResources().getColor(R.color.tab_user_language_select));
                break;
            case "CN_tw":
                btnTc.setTextColor(getResources().getColor(R.color.tab_user_language_select));
                break;
            case "EN":
                btnEn.setTextColor(getResources().getColor(R.color.tab_user_language_select));
                break;
            default:
                btnSys.setTextColor(getResources().getColor(R.color.tab_user_language_select));
                break;
        }

        // Each button first persists its code, then asks the host to apply it, then closes the
        // dialog; the empty code means follow the system language.
        btnSys.setOnClickListener(view -> {
            P_server.SaveString("D9000_LANGUAGE", "");
            listener.SetLanguage("");
            dialog.cancel();
        });
        btnSc.setOnClickListener(view -> {
            P_server.SaveString("D9000_LANGUAGE", "CN_zh");
            listener.SetLanguage("CN_zh");
            dialog.cancel();
        });
        btnTc.setOnClickListener(view -> {
            P_server.SaveString("D9000_LANGUAGE", "CN_tw");
            listener.SetLanguage("CN_tw");
            dialog.cancel();
        });
        btnEn.setOnClickListener(view -> {
            P_server.SaveString("D9000_LANGUAGE", "EN");
            listener.SetLanguage("EN");
            dialog.cancel();
        });
    }

    public void LoadUserData() {
        // Without user info the method returns early and the views keep whatever they showed
        // before.
        if (Env.UserInfo == null)
            return;
        try {
            // The name shown is the decrypted user_tel_num; if decryption or display throws, the
            // old text stays and the error is dropped.
            String username = Crypt.Decrypt(Env.UserInfo.user_tel_num);
            user_head_name.setText(username);
        } catch (Exception ex) {
        }

        try {
            // Decodes only when bytes are present; BitmapFactory returns null for bytes it cannot
            // decode, and that null is passed to the view.
            if (Env.UserInfo.user_head_data != null && Env.UserInfo.user_head_data.length > 0) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(Env.UserInfo.user_head_data, 0, Env.UserInfo.user_head_data.length);
                user_head_image.setImageBitmap(bitmap);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Callable from any thread; the empty message makes the handler run LoadUserData on the looper
     * thread the fragment was constructed on.
     */
    public void ReloadUserData() {
        Message message = handler.obtainMessage();
        handler.sendMessage(message);
    }

    @SuppressLint("HandlerLeak")
    // 消息处理
    protected Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            LoadUserData();
            return true;
        }
    });
}
