package com.evvadex.d9000.tab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evvadex.d9000.BackgroudLoader;
import com.evvadex.d9000.Env;
import com.evvadex.d9000.R;
import com.evvadex.d9000.branch.DialogWindow;
import com.evvadex.d9000.event.FragmentEvent;

import evvadex.Netpacket.V3.BasePacket;
import evvadex.android.Parameters;

import java.util.Objects;

public class TabUserAbout extends Fragment {
    private Parameters P_server;
    private FragmentEvent listener;

    private TextView txt_about, txt_version, txt_copyright, txt_licence, txt_newversion, txt_preview, txt_manual, txt_policy, txt_log;
    private RelativeLayout lay_new, lay_pre;

    /**
     * Reset to 0 in CreateView, so the tap sequence starts over whenever the view is recreated.
     */
    private int hide_counter = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        P_server = new Parameters(context, "D9000_PARAM");
        try {
            listener = (FragmentEvent) context;
            // Runs on every attach, so the host hides its power buttons each time this page comes
            // up.
            listener.HidePowerButtons();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement FragmentChange");
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mv = inflater.inflate(R.layout.tab_userinfo_about, container, false);
        CreateView(mv);
        return mv;
    }

    protected void CreateView(View view) {
        //实例化对象
        txt_about = (TextView) view.findViewById(R.id.tab_user_about_us);
        txt_version = (TextView) view.findViewById(R.id.tab_user_about_version);
        txt_copyright = (TextView) view.findViewById(R.id.tab_user_about_copyright);
        txt_licence = (TextView) view.findViewById(R.id.tab_user_about_licence);
        txt_newversion = (TextView) view.findViewById(R.id.tab_user_about_newver);
        txt_manual = (TextView) view.findViewById(R.id.tab_user_about_manual);
        txt_policy = (TextView) view.findViewById(R.id.tab_user_about_policy);
        txt_log = (TextView) view.findViewById(R.id.tab_user_about_log);
        txt_preview = (TextView) view.findViewById(R.id.tab_user_about_preview);
        lay_new = (RelativeLayout) view.findViewById(R.id.tab_user_about_newver_layout);
        lay_pre = (RelativeLayout) view.findViewById(R.id.tab_user_about_preview_layout);

        txt_version.setText(Env.APK_VERSION_NAME);
        txt_copyright.setText(Env.APK_COPYRIGHT);

        // Both optional rows start hidden; the new-version row can appear later only through the
        // handler.
        lay_new.setVisibility(View.GONE);
        lay_pre.setVisibility(View.GONE);
        hide_counter = 0;

        txt_licence.setOnClickListener(v -> listener.ChangeUserLicence());

        txt_log.setOnClickListener(v -> listener.ChangeUserD9000Log());

        txt_policy.setOnClickListener(v -> DialogWindow.CreatePolicyWindow(getActivity(), false, true));

        txt_about.setOnClickListener(v -> {
            // Taps 1 through 21 raise the counter from 0 to 21, and the 22nd tap sees 21 > 20 and
            // shows the preview row; later taps keep it shown.
            if (hide_counter > 20) {
                lay_pre.setVisibility(View.VISIBLE);
            } else {
                hide_counter++;
            }
        });

        // requireNonNull throws if a tap arrives while the fragment has no activity.
        txt_newversion.setOnClickListener(v -> Env.OpenUpdateUrl(Objects.requireNonNull(getActivity())));

        txt_preview.setOnClickListener(v -> Env.OpenPreviewUrl(Objects.requireNonNull(getActivity())));

        txt_manual.setOnClickListener(v -> Env.OpenManualUrl(Objects.requireNonNull(getActivity())));

        // Runs on every view creation, so each visit to the page fetches the version again.
        CheckVersion();
    }

    private void CheckVersion() {
        new Thread() {
            @Override
            public void run() {
                // Runs on a worker thread; the result goes through the handler because the row may
                // only be changed on the thread that owns the views.
                int ver = BackgroudLoader.getAndroidVersionCode();
                // A strictly greater remote version shows the row; an equal or older one hides it.
                handlerNewVersion((ver > Env.APK_VERSION));
            }
        }.start();
    }

    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            // Only what 0 is handled; arg1 1 shows the row and any other value hides it.
            switch (msg.what) {
                case 0:
                    if (msg.arg1 == 1) {
                        lay_new.setVisibility(View.VISIBLE);
                    } else {
                        lay_new.setVisibility(View.GONE);
                    }
                    break;
            }
            return true;
        }
    });

    private void handlerNewVersion(boolean has_new) {
        Message message = handler.obtainMessage();
        message.what = 0;
        // The boolean travels as arg1 1 or 0, because Message has no boolean field.
        message.arg1 = (has_new) ? 1 : 0;
        handler.sendMessage(message);
    }

    public void RecieveData(BasePacket data) {

    }
}
