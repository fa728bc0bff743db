/*
 * Shows license notices for three bundled libraries and opens the matching license page through
 * Env.OpenUrl when one is tapped. On attach it also asks the host to hide its power buttons. One
 * shared click listener picks the page by the tapped view's id.
 */
package com.evvadex.d9000.tab;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evvadex.d9000.Env;
import com.evvadex.d9000.R;
import com.evvadex.d9000.event.FragmentEvent;

import evvadex.android.Parameters;

public class TabUserLicence extends Fragment {
    private FragmentEvent listener;
    private Parameters P_server;

    public TabUserLicence() {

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
            // Hiding happens as soon as the cast succeeds, and nothing in this class shows the
            // buttons again.
            listener.HidePowerButtons();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "must implement FragmentChange");
        }
    }

    @Override
    public void onDetach() {
        // The host reference is cleared before the superclass detach runs, the reverse of the
        // order in the other user-info screens.
        listener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_userinfo_licence, container, false);
        CreateView(view);
        return view;
    }

    private TextView txt_license_picasso;
    private TextView txt_license_jsch;
    private TextView txt_license_okhttp;

    protected void CreateView(View view) {
        txt_license_picasso = view.findViewById(R.id.tab_user_license_picasso);
        txt_license_jsch = view.findViewById(R.id.tab_user_license_jsch);
        txt_license_okhttp = view.findViewById(R.id.tab_user_license_okhttp);

        // This local name shadows the listener field, so within CreateView "listener" means the
        // click handler.
        View.OnClickListener listener = v -> {
            switch (v.getId()) {
                // Two entries share the Apache License 2.0 page and the third opens the BSD
                // 3-Clause page. Any other id does nothing.
                case R.id.tab_user_license_picasso:
                case R.id.tab_user_license_okhttp:
                    Env.OpenUrl(getActivity(), "http://www.apache.org/licenses/LICENSE-2.0");
                    break;
                case R.id.tab_user_license_jsch:
                    Env.OpenUrl(getActivity(), "https://opensource.org/licenses/BSD-3-Clause");
                    break;
                default:
                    break;
            }
        };

        txt_license_picasso.setOnClickListener(listener);
        txt_license_jsch.setOnClickListener(listener);
        txt_license_okhttp.setOnClickListener(listener);
    }
}
