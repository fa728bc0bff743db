/*
 * Lets the logged-in user view and change their stored email address. On attach, the host context
 * becomes the FragmentEvent callback. onCreateView inflates the layout and wires it: it asks the
 * host to log out when there is no user ID, decrypts the current email into the field, and on save
 * encrypts the input and writes it through DBUserManage. After a successful save it refreshes and
 * reloads the user info, then sends a back press. The result field is shared between the save
 * worker thread and the click handler.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evvadex.d9000.Env;
import com.evvadex.d9000.R;
import com.evvadex.d9000.database.DBUserManage;
import com.evvadex.d9000.event.FragmentEvent;

import evvadex.android.Parameters;
import evvadex.libcrypt.Crypt;
import evvadex.webservice.DxdcServieReturn;

import java.util.Objects;

public class TabUserInfoEmail extends Fragment {
    private FragmentEvent listener;
    private Parameters P_server;

    private EditText email;
    private Button btn_save;

    /**
     * Written by the save thread and read by the click handler after join(), which makes the write
     * visible; it holds the webservice status string or "EXECUTE_FAILED".
     */
    private String result;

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
            // The host activity must implement FragmentEvent, otherwise attaching fails with a
            // ClassCastException that names the context.
            listener = (FragmentEvent) context;
        } catch (ClassCastException e) {
            throw new ClassCastException( context.toString() + "must implement FragmentChange");
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tab_userinfo_email_layout, container, false);
        CreateView(view);
        return view;
    }

    protected void CreateView(final View root) {

        // A non-positive Env.UserID is treated as no user, so the host is asked to log out; the
        // view is still built afterwards.
        if (listener != null && Env.UserID <= 0) {
            listener.Logout();
        }

        email = root.findViewById(R.id.userinfo_edit_email);
        btn_save = root.findViewById(R.id.tab_user_info_email_button_confirm);

        LinearLayout tab_user_info_email_view = root.findViewById(R.id.tab_user_info_email_view);
        // Tapping the background layout asks the host to hide the soft keyboard.
        tab_user_info_email_view.setOnClickListener(view -> {
            listener.HideSoftInput();
        });

        // The stored email is encrypted, so it is decrypted only when non-empty, and a failed
        // decrypt leaves the field blank instead of showing ciphertext.
        if (Env.UserInfo != null
                && !Env.UserInfo.user_email.equals(""))
        {
            try {
                email.setText(Crypt.Decrypt(Env.UserInfo.user_email));
            } catch (Exception ex) {
                email.setText("");
            }
        }

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input does nothing: no save and no message.
                if (v.getId() == R.id.tab_user_info_email_button_confirm
                        && email.getText() != null
                        && !email.getText().toString().equals("")) {

                    // The save and refresh run on worker threads, but the click waits for each to finish
                    Thread save = new Thread() {
                        public void run() {
                            try {
                                // Any exception from encryption or the call becomes
                                // "EXECUTE_FAILED", so result is set whenever the thread finishes.
                                result = DBUserManage.editUserInfo(Env.UserID, Crypt.Encrypt(email.getText().toString()));
                            }
                            catch (Exception ex) {
                                result = "EXECUTE_FAILED";
                            }
                        }
                    };

                    save.start();

                    try {
                        save.join();
                    }
                    catch (Exception ex) {
                        listener.ShowMessageByID(R.string.execute_save_failed);
                    }

                    // Only the exact success constant counts; every other status, including
                    // "EXECUTE_FAILED", shows the failure message.
                    if (result.equals(DxdcServieReturn.EXECUTE_SUCESS)) {
                        Thread ref = new Thread() {
                            public void run() {
                                try {
                                    DBUserManage.refreshUserinfo(Env.UserID);
                                }
                                catch (Exception ex) {
                                    // Refresh errors are only printed, so the success path
                                    // continues and still reports success.
                                    ex.printStackTrace();
                                }
                            }
                        };

                        ref.start();

                        try {
                            ref.join();
                        }
                        catch (Exception ex) {
                            listener.ShowMessageByID(R.string.execute_save_failed);
                        }

                        // The host reloads the refreshed user info and shows success, then a back
                        // key press leaves this tab; requireNonNull throws if the fragment has no
                        // activity.
                        listener.ReloadUserInfo();
                        listener.ShowMessageByID(R.string.execute_save_success);

                        Objects.requireNonNull(getActivity()).onKeyDown(KeyEvent.KEYCODE_BACK, null);
                    }
                    else {
                        listener.ShowMessageByID(R.string.execute_save_failed);
                    }
                }
            }
        });
    }
}
