/*
 * Shows toasts and exit dialogs on the activity by posting the text as a Message to one of two
 * Handlers, whose callbacks do the UI work. Both Handlers use the constructor that takes no
 * Looper, so they bind to the looper of the thread that builds this object. The UI work runs on
 * that thread no matter which thread calls ShowToast or ShowDialog.
 */
package com.evvadex.d9000.branch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.evvadex.d9000.MainActivity;
import com.evvadex.d9000.R;

public class MainActivityMessage {
    private final MainActivity activity;
    private final Handler handlerToast = new Handler(msg -> {
        // String.valueOf turns a null msg.obj into the text "null".
        ShowMessageToast(String.valueOf(msg.obj));
        return false;
    });
    private final Handler handlerDialog = new Handler(msg -> {
        ShowErrorDialog(String.valueOf(msg.obj));
        return false;
    });

    public MainActivityMessage(MainActivity _activity) {
        activity = _activity;
    }
    public void ShowToast(String obj) {
        // Failures while posting are printed rather than thrown; ShowDialog has no such guard.
        try {
            Message msg = handlerToast.obtainMessage();
            msg.obj = obj;
            handlerToast.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void ShowMessageToast(String _message) {
        Toast toast = Toast.makeText(activity, _message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    public void ShowDialog(String obj) {
        Message msg = handlerDialog.obtainMessage();
        msg.obj = obj;
        handlerDialog.sendMessage(msg);
    }
    private void ShowErrorDialog(String _message) {
        // Both dialog buttons use this listener, so Cancel also calls onExit and finishes the
        // activity.
        DialogInterface.OnClickListener exitListener = (dialogInterface, i) -> {
            activity.onExit();
            activity.finish();
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        AlertDialog dialog = builder.create();
        dialog.setTitle("MSG");
        dialog.setMessage(_message);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.dialog_button_exit), exitListener);
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.dialog_button_cancel), exitListener);
        dialog.show();
    }
}
