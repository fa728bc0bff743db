/*
 * Builds the app's AlertDialogs in code and turns each confirm into a call on the activity passed
 * in. Most of them cast that activity to MainActivity inside the confirm handler, so it must be
 * one whenever the button can be pressed. The message resource often serves as the title and also
 * as the key that picks the action. Input views created here are captured by the button lambdas
 * and read only at confirm time, then passed on unchanged apart from trimming and the Wi-Fi length
 * checks.
 */
package com.evvadex.d9000.branch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.evvadex.d9000.Env;
import com.evvadex.d9000.H5Viewer;
import com.evvadex.d9000.MainActivity;
import com.evvadex.d9000.R;
import com.evvadex.d9000.UserActivityRegister;
import com.evvadex.d9000.UserActivityRegisterEmail;
import com.evvadex.d9000.UserActivityRegisterMobile;
import com.evvadex.d9000.base.POWER_MODE;
import com.evvadex.d9000.control.CustomNumberPicker;
import com.evvadex.d9000.control.LocoListImageSelectAdapter;
import com.evvadex.d9000.control.PagerFunctionIconAdapter;
import com.evvadex.d9000.control.PagerFunctionNumberAdapter;
import com.evvadex.d9000.entity.LocoImage;
import com.evvadex.d9000.tab.TabGarageLocoWagonEdit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Dialogs shared by the screens. A confirm calls back into the activity (MainActivity for
 * everything shown inside it), which forwards to the fragment concerned.
 */
public class DialogWindow {

    // 确认/取消窗口: 标题与确认时的动作
    private static AlertDialog.Builder ConfirmBuilder(Activity activity, int titleRes, DialogInterface.OnClickListener onConfirm) {
        // The cancel button has a null listener, so it only closes the dialog; callers add a view,
        // an icon or outside-touch behaviour on top.
        return new AlertDialog.Builder(activity).setTitle(titleRes)
                .setPositiveButton(R.string.dialog_button_confirm, onConfirm)
                .setNegativeButton(R.string.dialog_button_cancel, null);
    }

    // 普通确认窗口: 按消息选择回调
    public static void CreateSimpleConfirmWindow(final Activity activity, final int msgRes, final int param) {
        // msgRes is both the title and the key; a resource not listed below gives a dialog whose
        // confirm does nothing, and param reaches only the actions that take it.
        AlertDialog alert = ConfirmBuilder(activity, msgRes, (dialog, which) -> {
            MainActivity main = (MainActivity) activity;
            if (msgRes == R.string.program_cv_reset_factory) {
                main.ResetCVToFactory();
            } else if (msgRes == R.string.dialog_msg_update_guide) {
                main.ChangeUpdateGuide();
            } else if (msgRes == R.string.sound_write_add_loco) {
                main.SoundAddLoco(param);
            } else if (msgRes == R.string.dialog_msg_delete_loco || msgRes == R.string.dialog_msg_delete_wagon) {
                main.ChangeEditListFragmentDelete(param, false);
            } else if (msgRes == R.string.dialog_msg_unbind) {
                main.DeviceUnbind(param);
            } else if (msgRes == R.string.userinfo_exit_message) {
                main.LogoutExecute();
            } else if (msgRes == R.string.userinfo_unregister_message) {
                main.DeleteAccountExecute();
            }
        }).create();
        // An outside touch cancels this ordinary confirm, unlike the danger dialog below.
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    // 危险操作确认窗口 (固件更新、音源写入)
    public static void CreateDangerConfirmWindow(final Activity activity, final int msgRes, final int param, final boolean flag) {
        // Same pattern of choosing the action by message; flag is forwarded only to SoundWrite.
        AlertDialog alert = ConfirmBuilder(activity, msgRes, (dialog, which) -> {
            MainActivity main = (MainActivity) activity;
            if (msgRes == R.string.program_cv_update_firmware) {
                main.UpdateDecoder();
            } else if (msgRes == R.string.sound_write_confirm) {
                main.SoundWrite(param, flag);
            } else if (msgRes == R.string.d9000_update_firmware) {
                main.UpdateD9000();
            }
        }).setIcon(android.R.drawable.ic_dialog_alert).create();
        // An outside touch does not cancel, so these operations start or are refused only through
        // a button.
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    // 消息窗口 (内容可带格式)
    public static void CreateRichMessageWindow(Activity activity, int titleRes, int contentRes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(titleRes);
        // getText keeps the styled spans of the resource, which getString would strip.
        builder.setMessage(activity.getText(contentRes));
        builder.setPositiveButton(R.string.dialog_button_confirm, null);
        builder.create().show();
    }

    // 退出窗口
    public static void CreateExitWindow(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.app_name);
        builder.setPositiveButton(R.string.dialog_button_exit, (dialog, which) -> {
            // onExit runs only for MainActivity, and always before finish.
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).onExit();
            }
            activity.finish();
        });
        builder.setNegativeButton(R.string.dialog_button_cancel, null);
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    // 用户指南 (首次启动)
    public static void CreateUserGuideWindow(final Activity activity) {
        // Confirm hands off to Env.OpenManualUrl; cancelling just closes.
        ConfirmBuilder(activity, R.string.dialog_msg_user_guide, (dialog, which) -> Env.OpenManualUrl(activity)).show();
    }

    // APP 升级提示
    public static void CreateUpdateWindow(final Activity activity) {
        // Same shape as the guide window, but confirm opens the update link through Env.
        ConfirmBuilder(activity, R.string.dialog_msg_update_app, (dialog, which) -> Env.OpenUpdateUrl(activity)).show();
    }

    // 绑定/添加设备选择
    public static void CreateBindSelectWindow(final MainActivity activity) {
        // The position in this array is the which value in the switch below, so reordering or
        // inserting names means moving the cases with them.
        String[] items = {"D9000", "D9000 Pro", "D5601", "D5603", "D5701"};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.userdevice_bind_bind);
        builder.setItems(items, (dialog, which) -> {
            switch (which) {
                case 0:
                    activity.ChangeDeviceBindD9000();
                    break;
                case 1:
                    activity.ChangeDeviceBindD9000Pro();
                    break;
                case 2:
                    activity.ChangeDeviceAddD5601();
                    break;
                case 3:
                    activity.ChangeDeviceAddD5603();
                    break;
                case 4:
                    activity.ChangeDeviceAddD5701();
                    break;
            }
        });
        builder.setNegativeButton(R.string.dialog_button_cancel, null);
        builder.create().show();
    }

    // 隐私政策; agree 为 true 时 (注册画面) 结果写回同意勾选框
    public static void CreatePolicyWindow(Activity activity, boolean agree) {
        CreatePolicyWindow(activity, agree, false);
    }

    // 第三个参数: 关于画面、手机注册传 true, 启动画面、邮箱注册传 false; 窗口内容不随之变化
    public static void CreatePolicyWindow(final Activity activity, boolean agree, boolean unused) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getText(R.string.dialog_msg_policy));
        // With agree false, only a close button is shown and nothing is reported back.
        if (agree) {
            // Either button reports the choice; closing by back or by an outside touch reports
            // nothing, so the checkbox keeps its state.
            builder.setPositiveButton(R.string.dialog_button_confirm, (dialog, which) -> setPolicyAgree(activity, true));
            builder.setNegativeButton(R.string.dialog_button_cancel, (dialog, which) -> setPolicyAgree(activity, false));
        } else {
            builder.setPositiveButton(R.string.dialog_button_confirm, null);
        }
        builder.create().show();
    }

    private static void setPolicyAgree(Activity activity, boolean isAgree) {
        // Activities other than the three register screens are ignored, so the answer is dropped
        // there.
        if (activity instanceof UserActivityRegister) {
            ((UserActivityRegister) activity).setPolicyAgree(isAgree);
        } else if (activity instanceof UserActivityRegisterMobile) {
            ((UserActivityRegisterMobile) activity).setPolicyAgree(isAgree);
        } else if (activity instanceof UserActivityRegisterEmail) {
            ((UserActivityRegisterEmail) activity).setPolicyAgree(isAgree);
        }
    }

    // 音源搜索
    public static void CreateSoundSearchDialog(final Activity activity) {
        // The lambda captures the field and reads it, trimmed, only when confirm is pressed; an
        // empty search is passed on as "".
        final EditText edit = new EditText(activity);
        edit.setSingleLine(true);
        // 与 TabSound 的全部搜索相同: 不限分类, 每页 5 条
        ConfirmBuilder(activity, R.string.dialog_sound_search, (dialog, which) ->
                ((MainActivity) activity).TabSoundSearch(edit.getText().toString().trim(), -1, -1, -1, -1, 5))
                .setView(edit).show();
    }

    // 音源视频 (H5Viewer 读取 Env.SOUND_VIDEO_URL)
    public static void CreateWebActivity(MainActivity activity, String url) {
        // SOUND_VIDEO_URL is one shared static, so it must be set before startActivity, and a
        // second call before the viewer reads it replaces the first url.
        Env.SOUND_VIDEO_URL = url;
        activity.startActivity(new Intent(activity, H5Viewer.class));
    }

    // 机车图片选择
    public static void CreateLocoImageSelectWindow(MainActivity activity) {
        CreateImageSelectWindow(activity, Env.GET_LOCO_ARRAY(activity), true);
    }

    // 车厢图片选择
    public static void CreateWagonImageSelectWindow(MainActivity activity) {
        CreateImageSelectWindow(activity, Env.GET_WAGON_ARRAY(activity), false);
    }

    private static void CreateImageSelectWindow(final MainActivity activity, final ArrayList<LocoImage> images, final boolean isLoco) {
        // Rows are built in the same order as images, so the clicked position indexes images
        // directly when the id is picked.
        ArrayList<Map<String, Object>> data = new ArrayList<>();
        for (LocoImage image : images) {
            Map<String, Object> map = new HashMap<>();
            map.put("image", image.rid);
            map.put("name", image.name);
            data.add(map);
        }
        // Only "name" is mapped to a view by these from/to arrays.
        LocoListImageSelectAdapter adapter = new LocoListImageSelectAdapter(activity, data,
                R.layout.dialog_window_loco_image_item,
                new String[]{"name"}, new int[]{R.id.dialog_list_image_loco_title});
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setAdapter(adapter, (dialog, which) -> activity.SetLocoWagonEditImage(images.get(which).id, isLoco));
        builder.setNegativeButton(R.string.dialog_button_cancel, null);
        builder.create().show();
    }

    // 功能编辑; idx 超出范围时为新增
    public static void CreateLocoFunctionEditWindow(MainActivity activity, final TabGarageLocoWagonEdit fragment,
                                                    final int idx, ArrayList<Map<String, Object>> functions) {
        String name = "";
        // 新增时默认取下一个功能号 (最后一项是添加按钮)
        int func = Math.min(functions.size() - 1, 68);
        int image = 0;
        int mode = 0;
        // Positions before the trailing add entry are real functions. For example, with 4
        // functions plus the add entry the size is 5, so idx 0–3 edits and a new entry defaults to
        // function 4; that default never goes past 68, the last number the pager offers.
        if (idx >= 0 && idx < functions.size() - 1) {
            Map<String, Object> map = functions.get(idx);
            name = String.valueOf(map.get("text"));
            // String.valueOf followed by parseInt accepts the value whether the map stores it as
            // an Integer or as a String.
            func = Integer.parseInt(String.valueOf(map.get("func")));
            image = Integer.parseInt(String.valueOf(map.get("image")));
            mode = Integer.parseInt(String.valueOf(map.get("mode")));
        }
        // 64 dp in pixels; at density 2.0 that is 128 px, and the padding below is a third of it,
        // 42 px.
        int size = (int) (64 * activity.getResources().getDisplayMetrics().density);

        final EditText editName = new EditText(activity);
        editName.setSingleLine(true);
        editName.setText(name);

        // The position equals the function number, 0 to 68, so setCurrentItem(func) and
        // getCurrentItem() need no conversion.
        int[] numbers = new int[69];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = i;
        }
        final ViewPager pagerNumber = new ViewPager(activity);
        pagerNumber.setAdapter(new PagerFunctionNumberAdapter(activity, numbers));
        pagerNumber.setCurrentItem(func);

        // Confirm reads the icon id at the pager's position, so this list must be in the same
        // order as GET_FUNCTION_ICON_LIST, which fills the pager.
        final int[] iconIds = Env.GET_FUINCICON_ICON_ID_LIST();
        final ViewPager pagerIcon = new ViewPager(activity);
        pagerIcon.setAdapter(new PagerFunctionIconAdapter(activity, Env.GET_FUNCTION_ICON_LIST()));
        // The stored "image" value is used here directly as a page position.
        pagerIcon.setCurrentItem(image);

        final Switch switchMode = new Switch(activity);
        switchMode.setText(R.string.dialog_function_momentary);
        // Any non-zero stored mode shows as momentary, and confirm writes back 1 or 0.
        switchMode.setChecked(mode != 0);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(size / 3, size / 3, size / 3, 0);
        layout.addView(editName);
        layout.addView(pagerNumber, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size));
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(size, size);
        iconParams.gravity = Gravity.CENTER_HORIZONTAL;
        layout.addView(pagerIcon, iconParams);
        layout.addView(switchMode);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The add title appears only for a negative idx.
        if (idx < 0)
            builder.setTitle(R.string.loco_edit_function_add);
        builder.setView(layout);
        // fragment receives idx unchanged, so it decides between editing and adding.
        builder.setPositiveButton(R.string.dialog_button_confirm, (dialog, which) ->
                fragment.FunctionEdit(idx, editName.getText().toString().trim(), pagerNumber.getCurrentItem(),
                        iconIds[pagerIcon.getCurrentItem()], switchMode.isChecked() ? 1 : 0));
        builder.setNegativeButton(R.string.dialog_button_cancel, null);
        builder.create().show();
    }

    // D9000 WIFI (type 0) / STA (type 1) 设置
    public static void CreateD9000WifiChangeWindow(final Activity activity, final int type, String ssid, String pass) {
        final EditText editSsid = new EditText(activity);
        editSsid.setSingleLine(true);
        editSsid.setHint(R.string.userdevice_bind_ssid_hint);
        editSsid.setText(ssid);
        final EditText editPass = new EditText(activity);
        editPass.setSingleLine(true);
        editPass.setHint(R.string.userdevice_bind_password_hint);
        editPass.setText(pass);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(editSsid);
        layout.addView(editPass);

        // type 0 picks the Wi-Fi message and any other value picks the STA one; the same test
        // chooses the reset call below.
        ConfirmBuilder(activity, type == 0 ? R.string.dialog_change_wifi_message : R.string.dialog_change_sta_message, (dialog, which) -> {
            String newSsid = editSsid.getText().toString();
            String newPass = editPass.getText().toString();
            // 与绑定画面相同的输入检查: 不能为空, 最长 16 个字符
            int error = 0;
            // The checks run in order and only the first failure is shown. For example, a
            // 17-character SSID gives the too-long toast, but the dialog has already closed
            // because its buttons dismiss it, so the entries are lost and it must be opened again.
            if (newSsid.equals("")) error = R.string.userdevice_bind_ssid_hint;
            else if (newSsid.length() >= 17) error = R.string.userdevice_bind_ssid_tolong;
            else if (newPass.equals("")) error = R.string.userdevice_bind_password_hint;
            else if (newPass.length() >= 17) error = R.string.userdevice_bind_pass_tolong;
            if (error != 0) {
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                return;
            }
            if (type == 0)
                ((MainActivity) activity).ResetD9000WIFI(newSsid, newPass);
            else
                ((MainActivity) activity).ResetD9000STA(newSsid, newPass);
        }).setView(layout).show();
    }

    // D9000 保护电流设置 (N, HO, G, DC; 0-255)
    public static void CreateD9000CurrentSetDialog(final Activity activity, int[] current) {
        // The column order N, HO, G, DC fixes the order of current[] and of the array sent on
        // confirm; current must hold at least four values.
        String[] names = {POWER_MODE.N.name(), POWER_MODE.HO.name(), POWER_MODE.G.name(), POWER_MODE.DC.name()};
        final CustomNumberPicker[] pickers = new CustomNumberPicker[names.length];
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        for (int i = 0; i < names.length; i++) {
            LinearLayout column = new LinearLayout(activity);
            column.setOrientation(LinearLayout.VERTICAL);
            TextView label = new TextView(activity);
            label.setText(names[i]);
            label.setGravity(Gravity.CENTER);
            pickers[i] = CreateNumberPicker(activity, current[i]);
            column.addView(label);
            column.addView(pickers[i]);
            layout.addView(column);
        }

        ConfirmBuilder(activity, R.string.alarm_current, (dialog, which) -> {
            int[] values = new int[pickers.length];
            for (int i = 0; i < pickers.length; i++) {
                // Values are read from the pickers only at confirm, in column order.
                values[i] = pickers[i].getValue();
            }
            ((MainActivity) activity).ResetD9000Current(values);
        }).setView(layout).show();
    }

    // D9000 LED 亮度设置 (0-255)
    public static void CreateD9000LEDSetDialog(final Activity activity, int brightness) {
        // The same 0 to 255 picker as the current dialog.
        final CustomNumberPicker picker = CreateNumberPicker(activity, brightness);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(picker);
        builder.setPositiveButton(R.string.dialog_button_confirm, (dialog, which) ->
                ((MainActivity) activity).ResetD9000Led(picker.getValue()));
        builder.setNegativeButton(R.string.dialog_button_cancel, null);
        builder.create().show();
    }

    private static CustomNumberPicker CreateNumberPicker(Activity activity, int value) {
        CustomNumberPicker picker = new CustomNumberPicker(activity, null);
        picker.setMinValue(0);
        picker.setMaxValue(255);
        picker.setValue(value);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values are set by scrolling rather than typing.
        picker.setDescendantFocusability(CustomNumberPicker.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }
}
