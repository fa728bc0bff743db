/*
 * Fetches diagnostic output from a remote host with JSch, shows it, and copies it to the
 * clipboard. Creating the view starts a worker thread that opens a session to Env.SERVER_IP on
 * Env.SSH_PORT with decrypted user and password, runs one exec command, and reads its whole
 * output. The text, or an "Error :" text on failure, goes through handlerLogtext to the handler.
 * The handler sets it on txt_log, copies it, and asks the host for a toast. Tapping the text
 * copies whatever it currently shows.
 */
package com.evvadex.d9000.tab;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evvadex.d9000.Env;
import com.evvadex.d9000.R;
import com.evvadex.d9000.event.FragmentEvent;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import evvadex.android.Parameters;
import evvadex.libcrypt.Crypt;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Objects;
import java.util.Properties;

public class TabUserD9000Log extends Fragment {
    private Parameters P_server;
    private FragmentEvent listener;

    private TextView txt_log;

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
            // Runs on every attach, so the host hides its power buttons whenever this screen is
            // shown.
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
        View mv = inflater.inflate(R.layout.tab_userinfo_d9000_log, container, false);
        CreateView(mv);
        return mv;
    }

    protected void CreateView(View view) {
        //实例化对象
        txt_log = (TextView) view.findViewById(R.id.tab_user_about_log);

        // Placeholder until the fetch finishes; a tap before then copies this placeholder text.
        txt_log.setText(R.string.copy_by_longtouch);
        txt_log.setOnClickListener(v -> {
            ClipboardManager cm = (ClipboardManager) Objects.requireNonNull(getActivity()).getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("log", txt_log.getText());
            Objects.requireNonNull(cm).setPrimaryClip(clipData);
            listener.ShowMessageByID(R.string.copy_to_clipboard);
        });

        // The fetch starts on every view creation and is not cancelled when the fragment leaves.
        new Thread() {
            @Override
            public void run() {
                try {
                    Session session;
                    JSch jsch = new JSch();
                    String username = Crypt.Decrypt(Env.SSH_USER);
                    String password = Crypt.Decrypt(Env.SSH_PASS);
                    session = jsch.getSession(username, Env.SERVER_IP, Env.SSH_PORT);
                    session.setPassword(password);

                    Properties config = new Properties();
                    // Turns off JSch host-key checking, so connect() does not fail on a host
                    // missing from the known-hosts list.
                    config.put("StrictHostKeyChecking", "no");
                    session.setConfig(config);
                    // Waits up to 5000 ms; a timeout or refused login throws and ends in the catch
                    // branch.
                    session.connect(5000);

                    ChannelExec channel = (ChannelExec) session.openChannel("exec");
                    // The stream is taken before connect() so output produced right after the
                    // command starts is captured.
                    InputStream in = channel.getInputStream();

                    // The three commands are joined with ';', so each runs even if an earlier one
                    // fails, and their outputs arrive in this order.
                    String cmd = "dmesg;cat /etc/config/wireless;cat /etc/config/network";
                    channel.setCommand(cmd);
                    // Remote stderr goes to the process's own stderr, not into the displayed text.
                    channel.setErrStream(System.err);
                    channel.connect();

                    String buf;
                    String text = "";
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                    // readLine strips line endings, so each line is rejoined with CRLF; the loop
                    // ends when the remote side closes the stream after the command finishes.
                    while ((buf = reader.readLine()) != null) {
                        text = text + buf + "\r\n";
                    }
                    reader.close();

                    // Posted before disconnecting; if a disconnect then throws, the catch posts an
                    // error text that replaces the log on screen.
                    handlerLogtext(text);

                    channel.disconnect();
                    session.disconnect();
                } catch (Exception e) {
                    // A null exception message yields "Error :\r\nnull".
                    handlerLogtext("Error :\r\n" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Safe to call from the worker thread; the text travels in obj and is applied on the handler's
     * thread.
     */
    public void handlerLogtext(String text) {
        Message message = handler.obtainMessage();
        message.what = 0;
        message.obj = text;
        handler.sendMessage(message);
    }

    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            try {
                // The text is set first, so it shows even when the copy or toast then throws, for
                // example with no activity or a null listener; such errors are ignored.
                txt_log.setText(msg.obj.toString());
                ClipboardManager cm = (ClipboardManager) Objects.requireNonNull(getActivity()).getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("log", msg.obj.toString());
                Objects.requireNonNull(cm).setPrimaryClip(clipData);
                listener.ShowMessageByID(R.string.copy_to_clipboard);
            } catch (Exception ignored) {
            }
            // Returning false lets the Handler's own handleMessage run afterwards as well.
            return false;
        }
    });
}
