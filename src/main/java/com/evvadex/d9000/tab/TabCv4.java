/*
 * Edits two groups of fourteen 8-bit registers on a connected device, one register per key in the
 * order F0 forward, F0 reverse, F1 to F12, with each register treated as a bitmask of eight
 * checkboxes. The values are cached in list_output and list_effect, and the tab's buttons show how
 * many bits each register has set. ReadCV and WriteCV move all 28 registers at once, while the two
 * dialogs read or write a single register. ReadCVList and WriteCVList do the device work on a
 * worker thread: they first check that CV 8 reads back as Env.EVVADEX_MANU_ID, then call CVManage,
 * and post UI changes back through runOnUiThread. The caches hold zeros until a read succeeds, and
 * the dialogs always open with the cached value, not a fresh device value.
 */
package com.evvadex.d9000.tab;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.evvadex.d9000.CVManage;
import com.evvadex.d9000.DeviceDefine;
import com.evvadex.d9000.Env;
import com.evvadex.d9000.R;

import java.util.Objects;

/**
 * Uses listener, cv_manage, IsConnect, HideSoftInput and ProgramAck inherited from TabCvBase;
 * cv_manage is shared by every read and write thread this class starts.
 */
public class TabCv4 extends TabCvBase {

    /**
     * Kept in the same order as list_output indexes 0 to 13 and as the tags 0x21 to 0x2E set in
     * Init, so button n, cache slot n and CV 33+n all refer to one key.
     */
    private Button t4_func_aux_0f, t4_func_aux_0r, t4_func_aux_01, t4_func_aux_02, t4_func_aux_03,
            t4_func_aux_04, t4_func_aux_05, t4_func_aux_06, t4_func_aux_07, t4_func_aux_08,
            t4_func_aux_09, t4_func_aux_10, t4_func_aux_11, t4_func_aux_12;
    /**
     * Same key order as list_effect indexes 0 to 13, whose CVs are 47 to 52 and then 117 to 124.
     */
    private Button t4_func_eff_0f, t4_func_eff_0r, t4_func_eff_01, t4_func_eff_02, t4_func_eff_03,
            t4_func_eff_04, t4_func_eff_05, t4_func_eff_06, t4_func_eff_07, t4_func_eff_08,
            t4_func_eff_09, t4_func_eff_10, t4_func_eff_11, t4_func_eff_12;
    /**
     * Checkboxes of the most recently opened aux dialog; they are null until a dialog is first
     * opened and are reassigned on each open. Checkbox n stands for bit (n-1), so checkbox 1 is
     * 0x01 and checkbox 8 is 0x80.
     */
    private CheckBox t4_func_chk_aux_1, t4_func_chk_aux_2, t4_func_chk_aux_3, t4_func_chk_aux_4,
            t4_func_chk_aux_5, t4_func_chk_aux_6, t4_func_chk_aux_7, t4_func_chk_aux_8;
    /**
     * Checkboxes of the most recently opened effect dialog, with the same bit order as the aux
     * checkboxes; checkbox 8 (0x80) is exclusive of the other seven.
     */
    private CheckBox t4_func_chk_eff_1, t4_func_chk_eff_2, t4_func_chk_eff_3, t4_func_chk_eff_4,
            t4_func_chk_eff_5, t4_func_chk_eff_6, t4_func_chk_eff_7, t4_func_chk_eff_8;
    /**
     * Chooses what ReadCVList and WriteCVList update after success: one aux slot, one effect slot,
     * or, for BUTTONS, all 28 slots on read and nothing on write.
     */
    private enum CV_MODE {BUTTONS, AUX, EFFECT};
    /**
     * Aux cache indexed by CV number minus 33; each entry holds one register value as read from or
     * written to the device.
     */
    private final int[] list_output = new int[14];
    /**
     * Effect cache; CVs 47-52 use indexes 0-5 and CVs 117-124 use indexes 6-13, as mapped by
     * EffectCVIndex and EffectCVChange.
     */
    private final int[] list_effect = new int[14];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.tab_program_cv_4, container, false);
        // Buttons, listeners and tags are wired before the view is returned, so every click
        // handler finds its tag already set.
        Init(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void Init(View rootView) {
        //filling UI
        t4_func_aux_0f = rootView.findViewById(R.id.cv_tab_4_button_f0f_aux);
        t4_func_aux_0r = rootView.findViewById(R.id.cv_tab_4_button_f0r_aux);
        t4_func_aux_01 = rootView.findViewById(R.id.cv_tab_4_button_f01_aux);
        t4_func_aux_02 = rootView.findViewById(R.id.cv_tab_4_button_f02_aux);
        t4_func_aux_03 = rootView.findViewById(R.id.cv_tab_4_button_f03_aux);
        t4_func_aux_04 = rootView.findViewById(R.id.cv_tab_4_button_f04_aux);
        t4_func_aux_05 = rootView.findViewById(R.id.cv_tab_4_button_f05_aux);
        t4_func_aux_06 = rootView.findViewById(R.id.cv_tab_4_button_f06_aux);
        t4_func_aux_07 = rootView.findViewById(R.id.cv_tab_4_button_f07_aux);
        t4_func_aux_08 = rootView.findViewById(R.id.cv_tab_4_button_f08_aux);
        t4_func_aux_09 = rootView.findViewById(R.id.cv_tab_4_button_f09_aux);
        t4_func_aux_10 = rootView.findViewById(R.id.cv_tab_4_button_f10_aux);
        t4_func_aux_11 = rootView.findViewById(R.id.cv_tab_4_button_f11_aux);
        t4_func_aux_12 = rootView.findViewById(R.id.cv_tab_4_button_f12_aux);
        t4_func_eff_0f = rootView.findViewById(R.id.cv_tab_4_button_f0f_effect);
        t4_func_eff_0r = rootView.findViewById(R.id.cv_tab_4_button_f0r_effect);
        t4_func_eff_01 = rootView.findViewById(R.id.cv_tab_4_button_f01_effect);
        t4_func_eff_02 = rootView.findViewById(R.id.cv_tab_4_button_f02_effect);
        t4_func_eff_03 = rootView.findViewById(R.id.cv_tab_4_button_f03_effect);
        t4_func_eff_04 = rootView.findViewById(R.id.cv_tab_4_button_f04_effect);
        t4_func_eff_05 = rootView.findViewById(R.id.cv_tab_4_button_f05_effect);
        t4_func_eff_06 = rootView.findViewById(R.id.cv_tab_4_button_f06_effect);
        t4_func_eff_07 = rootView.findViewById(R.id.cv_tab_4_button_f07_effect);
        t4_func_eff_08 = rootView.findViewById(R.id.cv_tab_4_button_f08_effect);
        t4_func_eff_09 = rootView.findViewById(R.id.cv_tab_4_button_f09_effect);
        t4_func_eff_10 = rootView.findViewById(R.id.cv_tab_4_button_f10_effect);
        t4_func_eff_11 = rootView.findViewById(R.id.cv_tab_4_button_f11_effect);
        t4_func_eff_12 = rootView.findViewById(R.id.cv_tab_4_button_f12_effect);
        // The tab-level read and write buttons, which move all 28 registers through ReadCV and
        // WriteCV.
        Button btnRead = rootView.findViewById(R.id.cv_tab_4_button_read);
        Button btnWrite = rootView.findViewById(R.id.cv_tab_4_button_write);

        //initialize listeners
        View.OnClickListener onClickListener = view -> {
            // The soft keyboard is hidden before any read or write starts.
            HideSoftInput();
            int vID = view.getId();
            switch (vID){
                case R.id.cv_tab_4_button_read:
                    ReadCV();
                    break;
                case R.id.cv_tab_4_button_write:
                    WriteCV();
                    break;
                default:
                    break;
            }
        };
        btnRead.setOnClickListener(onClickListener);
        btnWrite.setOnClickListener(onClickListener);
        // Aux tags
        View.OnClickListener aux_listener = view -> {
            // Tags are stored as Integer, so toString gives decimal text: 0x21 becomes "33" and
            // parses back to 33. A missing or unparsable tag, or any exception thrown while the
            // dialog is built (such as an out-of-range cache index), is printed here and the click
            // does nothing else.
            HideSoftInput();
            try {
                OpenAuxDialog(Integer.parseInt(view.getTag().toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
        t4_func_aux_0f.setOnClickListener(aux_listener);
        t4_func_aux_0r.setOnClickListener(aux_listener);
        t4_func_aux_01.setOnClickListener(aux_listener);
        t4_func_aux_02.setOnClickListener(aux_listener);
        t4_func_aux_03.setOnClickListener(aux_listener);
        t4_func_aux_04.setOnClickListener(aux_listener);
        t4_func_aux_05.setOnClickListener(aux_listener);
        t4_func_aux_06.setOnClickListener(aux_listener);
        t4_func_aux_07.setOnClickListener(aux_listener);
        t4_func_aux_08.setOnClickListener(aux_listener);
        t4_func_aux_09.setOnClickListener(aux_listener);
        t4_func_aux_10.setOnClickListener(aux_listener);
        t4_func_aux_11.setOnClickListener(aux_listener);
        t4_func_aux_12.setOnClickListener(aux_listener);
        // Each tag is the button's CV number, 33 to 46, in the same order as the first fourteen
        // entries of ReadCV. AuxCVIndex subtracts 33, so a tag outside this range would index past
        // list_output.
        t4_func_aux_0f.setTag(0x21);
        t4_func_aux_0r.setTag(0x22);
        t4_func_aux_01.setTag(0x23);
        t4_func_aux_02.setTag(0x24);
        t4_func_aux_03.setTag(0x25);
        t4_func_aux_04.setTag(0x26);
        t4_func_aux_05.setTag(0x27);
        t4_func_aux_06.setTag(0x28);
        t4_func_aux_07.setTag(0x29);
        t4_func_aux_08.setTag(0x2A);
        t4_func_aux_09.setTag(0x2B);
        t4_func_aux_10.setTag(0x2C);
        t4_func_aux_11.setTag(0x2D);
        t4_func_aux_12.setTag(0x2E);
        // Effect tags
        View.OnClickListener eff_listener = view -> {
            // Same tag parsing as the aux listener, but the parsed CV opens the effect dialog.
            HideSoftInput();
            try {
                OpenEffectDialog(Integer.parseInt(view.getTag().toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
        t4_func_eff_0f.setOnClickListener(eff_listener);
        t4_func_eff_0r.setOnClickListener(eff_listener);
        t4_func_eff_01.setOnClickListener(eff_listener);
        t4_func_eff_02.setOnClickListener(eff_listener);
        t4_func_eff_03.setOnClickListener(eff_listener);
        t4_func_eff_04.setOnClickListener(eff_listener);
        t4_func_eff_05.setOnClickListener(eff_listener);
        t4_func_eff_06.setOnClickListener(eff_listener);
        t4_func_eff_07.setOnClickListener(eff_listener);
        t4_func_eff_08.setOnClickListener(eff_listener);
        t4_func_eff_09.setOnClickListener(eff_listener);
        t4_func_eff_10.setOnClickListener(eff_listener);
        t4_func_eff_11.setOnClickListener(eff_listener);
        t4_func_eff_12.setOnClickListener(eff_listener);
        // Effect CVs run 47 (0x2F) to 52 (0x34) for the first six keys.
        t4_func_eff_0f.setTag(0x2F);
        t4_func_eff_0r.setTag(0x30);
        t4_func_eff_01.setTag(0x31);
        t4_func_eff_02.setTag(0x32);
        t4_func_eff_03.setTag(0x33);
        t4_func_eff_04.setTag(0x34);
        // From F05 the effect CVs jump to 117 (0x75) through 124 (0x7C); EffectCVIndex maps 117 to
        // list_effect index 6, so the slots stay contiguous.
        t4_func_eff_05.setTag(0x75);
        t4_func_eff_06.setTag(0x76);
        t4_func_eff_07.setTag(0x77);
        t4_func_eff_08.setTag(0x78);
        t4_func_eff_09.setTag(0x79);
        t4_func_eff_10.setTag(0x7A);
        t4_func_eff_11.setTag(0x7B);
        t4_func_eff_12.setTag(0x7C);
    }

    /**
     * Builds a dialog for one aux CV with its checkboxes preset from list_output. Its Read button
     * fetches that single CV, refreshes the checkboxes and updates the cache. Its Write button
     * packs the checkboxes into a byte, stores it and writes it to the device.
     */
    private void OpenAuxDialog(int cvposition) {
        int d_width, d_height;
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        // The dialog is shown before its window gets the custom layout, because AlertDialog
        // installs its own content when first shown and would replace anything set earlier.
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // Size is 80% of screen width and 70% of screen height; for example, a 1000-pixel-wide
        // screen gives an 800-pixel dialog.
        d_width = (int)(DeviceDefine.DEVICE_WIDTH_PIXELS * 0.8f);
        d_height = (int)(DeviceDefine.DEVICE_HEIGHT_PIXELS * 0.7f);
        // Everything after this needs the window to set layout and find views, so the method stops
        // here if there is none.
        if (window == null) return;
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = d_width;
        lp.height = d_height;
        window.setAttributes(lp);
        window.setContentView(R.layout.dialog_function_cv_aux);
        //CheckBox
        t4_func_chk_aux_1 = window.findViewById(R.id.cv_function_dialog_aux1);
        t4_func_chk_aux_2 = window.findViewById(R.id.cv_function_dialog_aux2);
        t4_func_chk_aux_3 = window.findViewById(R.id.cv_function_dialog_aux3);
        t4_func_chk_aux_4 = window.findViewById(R.id.cv_function_dialog_aux4);
        t4_func_chk_aux_5 = window.findViewById(R.id.cv_function_dialog_aux5);
        t4_func_chk_aux_6 = window.findViewById(R.id.cv_function_dialog_aux6);
        t4_func_chk_aux_7 = window.findViewById(R.id.cv_function_dialog_aux7);
        t4_func_chk_aux_8 = window.findViewById(R.id.cv_function_dialog_aux8);
        // Each checkbox is ticked from one bit of the cached value; for example, 0x05 ticks
        // checkboxes 1 and 3 and leaves the rest clear.
        int val_cv_aux = AuxCVIndex(cvposition);
        t4_func_chk_aux_1.setChecked((val_cv_aux & 0x01) > 0);
        t4_func_chk_aux_2.setChecked((val_cv_aux & 0x02) > 0);
        t4_func_chk_aux_3.setChecked((val_cv_aux & 0x04) > 0);
        t4_func_chk_aux_4.setChecked((val_cv_aux & 0x08) > 0);
        t4_func_chk_aux_5.setChecked((val_cv_aux & 0x10) > 0);
        t4_func_chk_aux_6.setChecked((val_cv_aux & 0x20) > 0);
        t4_func_chk_aux_7.setChecked((val_cv_aux & 0x40) > 0);
        t4_func_chk_aux_8.setChecked((val_cv_aux & 0x80) > 0);
        //Button
        Button btnRead = window.findViewById(R.id.cv_dialog_aux_button_read);
        Button btnWrite = window.findViewById(R.id.cv_dialog_aux_button_write);
        Button btnCancel = window.findViewById(R.id.cv_dialog_aux_button_cancel);
        //size buttons and text relative to the dialog width
        int margin = d_width / 40;
        // All three buttons get the same size, derived from the dialog width: with d_width 800
        // each is 200 by 100 pixels with a 20-pixel margin. The cast assumes the buttons sit in a
        // LinearLayout.
        LinearLayout.LayoutParams ll_btnRead = (LinearLayout.LayoutParams) btnRead.getLayoutParams();
        ll_btnRead.width = (int) (d_width / 4);
        ll_btnRead.height = (int) (d_width / 8);
        ll_btnRead.setMargins(margin, margin, margin, margin);
        btnRead.setLayoutParams(ll_btnRead);
        LinearLayout.LayoutParams ll_btnWrite = (LinearLayout.LayoutParams) btnWrite.getLayoutParams();
        ll_btnWrite.width = (int) (d_width / 4);
        ll_btnWrite.height = (int) (d_width / 8);
        ll_btnWrite.setMargins(margin, margin, margin, margin);
        btnWrite.setLayoutParams(ll_btnWrite);
        LinearLayout.LayoutParams ll_btnCancel = (LinearLayout.LayoutParams) btnCancel.getLayoutParams();
        ll_btnCancel.width = (int) (d_width / 4);
        ll_btnCancel.height = (int) (d_width / 8);
        ll_btnCancel.setMargins(margin, margin, margin, margin);
        btnCancel.setLayoutParams(ll_btnCancel);
        // setTextSize(float) takes scaled pixels, so dividing by density keeps text proportional
        // to the dialog; with d_width 800 and density 2 this gives 800 / 50 = 16.
        float fontSize = d_width / (25 * DeviceDefine.DEVICE_DENSITY);
        btnRead.setTextSize(fontSize);
        btnWrite.setTextSize(fontSize);
        btnCancel.setTextSize(fontSize);
        //dialog buttons clicks
        btnRead.setOnClickListener(v -> ReadCVList(new int[]{cvposition}, CV_MODE.AUX));
        // Packs the checkboxes into one byte; for example, checkboxes 1 and 4 give 0x01 | 0x08 =
        // 0x09. The cache is updated before the write thread starts, so the RefreshUIButtonAux
        // call after a successful write shows the new count.
        btnWrite.setOnClickListener(v -> {
            int register = 0x00;
            register |= t4_func_chk_aux_1.isChecked() ? 0x01 : 0x00;
            register |= t4_func_chk_aux_2.isChecked() ? 0x02 : 0x00;
            register |= t4_func_chk_aux_3.isChecked() ? 0x04 : 0x00;
            register |= t4_func_chk_aux_4.isChecked() ? 0x08 : 0x00;
            register |= t4_func_chk_aux_5.isChecked() ? 0x10 : 0x00;
            register |= t4_func_chk_aux_6.isChecked() ? 0x20 : 0x00;
            register |= t4_func_chk_aux_7.isChecked() ? 0x40 : 0x00;
            register |= t4_func_chk_aux_8.isChecked() ? 0x80 : 0x00;
            AuxCVChange(cvposition, register);
            WriteCVList(new int[]{cvposition}, new int[]{register}, CV_MODE.AUX);
        });
        // Cancel only closes the dialog; the cache keeps whatever the last read or write stored.
        btnCancel.setOnClickListener(v -> dialog.cancel());
    }

    /**
     * Same layout, sizing and read/write flow as OpenAuxDialog, applied to list_effect. Here
     * checkbox 8 is mutually exclusive with checkboxes 1 to 7 and can only be ticked by the user
     * for the first two effect CVs.
     */
    private void OpenEffectDialog(int cvposition) {
        int d_width, d_height;
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        d_width = (int)(DeviceDefine.DEVICE_WIDTH_PIXELS * 0.8f);
        d_height = (int)(DeviceDefine.DEVICE_HEIGHT_PIXELS * 0.7f);
        if (window == null) return;
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = d_width;
        lp.height = d_height;
        window.setAttributes(lp);
        window.setContentView(R.layout.dialog_function_cv_effect);
        //CheckBox
        t4_func_chk_eff_1 = window.findViewById(R.id.cv_function_dialog_effect1);
        t4_func_chk_eff_2 = window.findViewById(R.id.cv_function_dialog_effect2);
        t4_func_chk_eff_3 = window.findViewById(R.id.cv_function_dialog_effect3);
        t4_func_chk_eff_4 = window.findViewById(R.id.cv_function_dialog_effect4);
        t4_func_chk_eff_5 = window.findViewById(R.id.cv_function_dialog_effect5);
        t4_func_chk_eff_6 = window.findViewById(R.id.cv_function_dialog_effect6);
        t4_func_chk_eff_7 = window.findViewById(R.id.cv_function_dialog_effect7);
        t4_func_chk_eff_8 = window.findViewById(R.id.cv_function_dialog_effect8);
        // Maps CV 47-52 or 117-124 to a list_effect slot; for example, CV 120 reads slot 9.
        int val_cv_eff = EffectCVIndex(cvposition);
        t4_func_chk_eff_1.setChecked((val_cv_eff & 0x01) > 0);
        t4_func_chk_eff_2.setChecked((val_cv_eff & 0x02) > 0);
        t4_func_chk_eff_3.setChecked((val_cv_eff & 0x04) > 0);
        t4_func_chk_eff_4.setChecked((val_cv_eff & 0x08) > 0);
        t4_func_chk_eff_5.setChecked((val_cv_eff & 0x10) > 0);
        t4_func_chk_eff_6.setChecked((val_cv_eff & 0x20) > 0);
        t4_func_chk_eff_7.setChecked((val_cv_eff & 0x40) > 0);
        t4_func_chk_eff_8.setChecked((val_cv_eff & 0x80) > 0);
        // The user can tick checkbox 8 only for CV 47 and 48, the F0 forward and F0 reverse effect
        // slots. For other CVs it still shows the cached 0x80 bit, and ticking any of 1 to 7
        // clears it.
        t4_func_chk_eff_8.setEnabled(cvposition == 0x2F || cvposition == 0x30);
        // Ticking any of checkboxes 1 to 7 clears 8, and ticking 8 clears 1 to 7; unticking does
        // nothing. The listener is attached only after the initial setChecked calls, so a cached
        // 0x81 opens with both 1 and 8 ticked until the user changes one.
        CompoundButton.OnCheckedChangeListener onChkListener = (compoundButton, b) -> {
            switch (compoundButton.getId()) {
                case R.id.cv_function_dialog_effect1:
                case R.id.cv_function_dialog_effect2:
                case R.id.cv_function_dialog_effect3:
                case R.id.cv_function_dialog_effect4:
                case R.id.cv_function_dialog_effect5:
                case R.id.cv_function_dialog_effect6:
                case R.id.cv_function_dialog_effect7:
                    // Clearing 8 here fires this listener again with b false, which changes
                    // nothing, so there is no loop.
                    if (b) t4_func_chk_eff_8.setChecked(false);
                    break;
                case R.id.cv_function_dialog_effect8:
                    if (b) {
                        t4_func_chk_eff_1.setChecked(false);
                        t4_func_chk_eff_2.setChecked(false);
                        t4_func_chk_eff_3.setChecked(false);
                        t4_func_chk_eff_4.setChecked(false);
                        t4_func_chk_eff_5.setChecked(false);
                        t4_func_chk_eff_6.setChecked(false);
                        t4_func_chk_eff_7.setChecked(false);
                    }
                    break;
                default:
                    break;
            }
        };
        t4_func_chk_eff_1.setOnCheckedChangeListener(onChkListener);
        t4_func_chk_eff_2.setOnCheckedChangeListener(onChkListener);
        t4_func_chk_eff_3.setOnCheckedChangeListener(onChkListener);
        t4_func_chk_eff_4.setOnCheckedChangeListener(onChkListener);
        t4_func_chk_eff_5.setOnCheckedChangeListener(onChkListener);
        t4_func_chk_eff_6.setOnCheckedChangeListener(onChkListener);
        t4_func_chk_eff_7.setOnCheckedChangeListener(onChkListener);
        t4_func_chk_eff_8.setOnCheckedChangeListener(onChkListener);
        //Button
        Button btnRead = window.findViewById(R.id.cv_dialog_eff_button_read);
        Button btnWrite = window.findViewById(R.id.cv_dialog_eff_button_write);
        Button btnCancel = window.findViewById(R.id.cv_dialog_eff_button_cancel);
        //size buttons and text relative to the dialog width
        int margin = d_width / 40;
        LinearLayout.LayoutParams ll_btnRead = (LinearLayout.LayoutParams) btnRead.getLayoutParams();
        ll_btnRead.width = (int) (d_width / 4);
        ll_btnRead.height = (int) (d_width / 8);
        ll_btnRead.setMargins(margin, margin, margin, margin);
        btnRead.setLayoutParams(ll_btnRead);
        LinearLayout.LayoutParams ll_btnWrite = (LinearLayout.LayoutParams) btnWrite.getLayoutParams();
        ll_btnWrite.width = (int) (d_width / 4);
        ll_btnWrite.height = (int) (d_width / 8);
        ll_btnWrite.setMargins(margin, margin, margin, margin);
        btnWrite.setLayoutParams(ll_btnWrite);
        LinearLayout.LayoutParams ll_btnCancel = (LinearLayout.LayoutParams) btnCancel.getLayoutParams();
        ll_btnCancel.width = (int) (d_width / 4);
        ll_btnCancel.height = (int) (d_width / 8);
        ll_btnCancel.setMargins(margin, margin, margin, margin);
        btnCancel.setLayoutParams(ll_btnCancel);
        float fontSize = d_width / (25 * DeviceDefine.DEVICE_DENSITY);
        btnRead.setTextSize(fontSize);
        btnWrite.setTextSize(fontSize);
        btnCancel.setTextSize(fontSize);
        //dialog buttons clicks
        btnRead.setOnClickListener(v -> ReadCVList(new int[]{cvposition}, CV_MODE.EFFECT));
        // Packs the effect checkboxes exactly as the aux write does; with only checkbox 8 ticked
        // the register is 0x80.
        btnWrite.setOnClickListener(v -> {
            int register = 0x00;
            register |= t4_func_chk_eff_1.isChecked() ? 0x01 : 0x00;
            register |= t4_func_chk_eff_2.isChecked() ? 0x02 : 0x00;
            register |= t4_func_chk_eff_3.isChecked() ? 0x04 : 0x00;
            register |= t4_func_chk_eff_4.isChecked() ? 0x08 : 0x00;
            register |= t4_func_chk_eff_5.isChecked() ? 0x10 : 0x00;
            register |= t4_func_chk_eff_6.isChecked() ? 0x20 : 0x00;
            register |= t4_func_chk_eff_7.isChecked() ? 0x40 : 0x00;
            register |= t4_func_chk_eff_8.isChecked() ? 0x80 : 0x00;
            EffectCVChange(cvposition, register);
            WriteCVList(new int[]{cvposition}, new int[]{register}, CV_MODE.EFFECT);
        });
        btnCancel.setOnClickListener(v -> dialog.cancel());
    }

    private void WriteCV() {
        // Writes the cached slots back in ReadCV's order: aux CVs 33-46, then effect CVs 47-52 and 117-124.
        int[] cvs = new int[28], values = new int[28];
        // For i below 6 the effect CV is 47+i (i=5 gives 52); from i=6 it is 111+i, so i=6 gives
        // 117 and i=13 gives 124.
        for (int i = 0; i < 14; i++) {
            cvs[i] = 33 + i;
            values[i] = list_output[i];
            cvs[i + 14] = i < 6 ? 47 + i : 111 + i;
            values[i + 14] = list_effect[i];
        }
        // In BUTTONS mode WriteCVList does not refresh any labels after success.
        WriteCVList(cvs, values, CV_MODE.BUTTONS);
    }

    /**
     * Requests all 28 CVs in one call. The BUTTONS branch of ReadCVList relies on this order:
     * values 0-13 go to list_output and values 14-27 go to list_effect, in key order.
     */
    private void ReadCV() {
        ReadCVList(new int[]{
                0x21, //00 F0F
                0x22, //01 F0R
                0x23, //02 F01
                0x24, //03 F02
                0x25, //04 F03
                0x26, //05 F04
                0x27, //06 F05
                0x28, //07 F06
                0x29, //08 F07
                0x2A, //09 F08
                0x2B, //10 F09
                0x2C, //11 F10
                0x2D, //12 F11
                0x2E, //13 F12
                0x2F, //14 F0F Effect
                0x30, //15 F0R Effect
                0x31, //16 F01 Effect
                0x32, //17 F02 Effect
                0x33, //18 F03 Effect
                0x34, //19 F04 Effect
                0x75, //20 F05 Effect
                0x76, //21 F06 Effect
                0x77, //22 F07 Effect
                0x78, //23 F08 Effect
                0x79, //24 F09 Effect
                0x7A, //25 F10 Effect
                0x7B, //26 F11 Effect
                0x7C, //27 F12 Effect
        }, CV_MODE.BUTTONS);
    }

    /**
     * When nothing is connected it returns without starting a thread. Otherwise a worker thread
     * shows a progress dialog, confirms CV 8, reads cvs and applies the values according to mode.
     * A single message reports success, not-matching, an ack from ProgramAck, or failure, and the
     * progress dialog is then closed.
     */
    private void ReadCVList(int[] cvs, CV_MODE mode) {
        if(!IsConnect()) {
            return;
        }
        // The device calls run off the UI thread; every view change made from here goes through
        // the Refresh methods, which post to the UI thread.
        Thread manage = new Thread() {
            @Override
            public void run() {
                // The progress dialog opened here is closed at the end of run, after both normal
                // paths and caught exceptions.
                listener.handlerDialogShow(getString(R.string.program_cv_reading));
                try {
                    // cv_manage is created once on first use and reused by later reads and writes.
                    if(cv_manage == null)
                        cv_manage = new CVManage(listener);
                    //Check manufacture ID
                    if(cv_manage.ReadCVS(new int[]{0x08}) && cv_manage.readValue.size() == 1) {
                        // CV 8 must come back as exactly one value equal to Env.EVVADEX_MANU_ID;
                        // otherwise the requested CVs are not read and the not-Evvadex message is
                        // shown.
                        if(cv_manage.readValue.get(0) == Env.EVVADEX_MANU_ID) {
                            // Results are applied only when one value came back for each requested
                            // CV; a short result is treated like a failed read.
                            if(cv_manage.ReadCVS(cvs) && cv_manage.readValue.size() == cvs.length) {
                                switch (mode) {
                                    case AUX:
                                        // The single-CV modes use cvs[0] and the first value: they
                                        // update the cache, the open dialog's checkboxes and the
                                        // tab's button labels.
                                        AuxCVChange(cvs[0], cv_manage.readValue.get(0));
                                        RefreshUIAux(cv_manage.readValue.get(0));
                                        RefreshUIButtonAux();
                                        break;
                                    case EFFECT:
                                        EffectCVChange(cvs[0], cv_manage.readValue.get(0));
                                        RefreshUIEff(cv_manage.readValue.get(0));
                                        RefreshUIButtonEff();
                                        break;
                                    case BUTTONS:
                                        // Assumes the 28-value order built by ReadCV; the first
                                        // fourteen values fill list_output.
                                        for (int i = 0; i < 14; i++) {
                                            list_output[i] = cv_manage.readValue.get(i);
                                        }
                                        for (int j = 0; j < 14; j++) {
                                            list_effect[j] = cv_manage.readValue.get(j + 14);
                                        }
                                        RefreshUIButtonAux();
                                        RefreshUIButtonEff();
                                        break;
                                    default: break;
                                }
                                listener.ShowMessageByID(R.string.program_cv_read_success);
                            }
                            else {
                                // When CVManage recorded an ack_mode, ProgramAck reports it
                                // instead of the generic failure text.
                                if (cv_manage.ack_mode != null) ProgramAck(cv_manage.ack_mode);
                                else
                                    listener.ShowMessageByID(R.string.program_cv_read_failed);
                            }
                        }
                        else listener.ShowMessageByID(R.string.program_cv_not_evvadex);
                    }
                    else {
                        if (cv_manage.ack_mode != null) ProgramAck(cv_manage.ack_mode);
                        else
                            listener.ShowMessageByID(R.string.program_cv_read_failed);
                    }
                }
                catch (Exception e) {
                    // Any exception lands here as a read failure, including the
                    // NullPointerException from a Refresh method when the fragment has no
                    // activity.
                    listener.ShowMessageByID(R.string.program_cv_read_failed);
                }
                listener.handlerDialogClose();
            }
        };
        // The same thread name is used for all three modes.
        manage.setName("READ_CV_AUX");
        manage.start();
    }

    /**
     * Mirrors ReadCVList: it checks the connection, shows progress, confirms CV 8 and then calls
     * WriteCVS with the parallel cvs and values arrays. Only the single-CV modes refresh labels
     * afterwards. The caches are not changed here; callers update them first.
     */
    private void WriteCVList(int[] cvs, int[] values, CV_MODE mode) {
        if(!IsConnect()) {
            return;
        }
        Thread manage = new Thread() {
            @Override
            public void run() {
                listener.handlerDialogShow(getString(R.string.program_cv_writing));
                try {
                    if(cv_manage == null)
                        cv_manage = new CVManage(listener);
                    //Is Evvadex product?
                    if(cv_manage.ReadCVS(new int[]{0x08}) && cv_manage.readValue.size() == 1) {
                        // Same manufacturer check as reading; nothing is written unless CV 8
                        // matches.
                        if(cv_manage.readValue.get(0) == Env.EVVADEX_MANU_ID) {
                            if(cv_manage.WriteCVS(cvs, values)) {
                                // AUX and EFFECT refresh the label counts from the caches the
                                // dialog already updated; BUTTONS changes nothing on screen.
                                switch (mode) {
                                    case AUX: RefreshUIButtonAux(); break;
                                    case EFFECT: RefreshUIButtonEff(); break;
                                    default: break;
                                }
                                listener.ShowMessageByID(R.string.program_cv_write_success);
                            }
                            else {
                                if (cv_manage.ack_mode != null) ProgramAck(cv_manage.ack_mode);
                                else
                                    listener.ShowMessageByID(R.string.program_cv_write_failed);
                            }
                        }
                        else listener.ShowMessageByID(R.string.program_cv_not_evvadex);
                    }
                    else {
                        // A failure at the CV 8 check shows the read-failed text, because that
                        // step is a read.
                        if (cv_manage.ack_mode != null) ProgramAck(cv_manage.ack_mode);
                        else
                            listener.ShowMessageByID(R.string.program_cv_read_failed);
                    }
                }
                catch (Exception e) {
                    // Any exception during the write sequence is reported as a write failure, and
                    // the progress dialog is still closed below.
                    listener.ShowMessageByID(R.string.program_cv_write_failed);
                }
                listener.handlerDialogClose();
            }
        };
        // Shared thread name for all write modes.
        manage.setName("WRITE_CV_AUX");
        manage.start();
    }

    //fill DialogCVAUX with stored data
    private void RefreshUIAux(int value) {
        // Updates the checkboxes of the last opened aux dialog; it is called from the worker
        // thread, so the changes are posted to the UI thread. If the fragment has no activity,
        // requireNonNull throws inside the caller's try block.
        Objects.requireNonNull(getActivity()).runOnUiThread(() -> {
            t4_func_chk_aux_1.setChecked((value & 0x01) == 0x01);
            t4_func_chk_aux_2.setChecked((value & 0x02) == 0x02);
            t4_func_chk_aux_3.setChecked((value & 0x04) == 0x04);
            t4_func_chk_aux_4.setChecked((value & 0x08) == 0x08);
            t4_func_chk_aux_5.setChecked((value & 0x10) == 0x10);
            t4_func_chk_aux_6.setChecked((value & 0x20) == 0x20);
            t4_func_chk_aux_7.setChecked((value & 0x40) == 0x40);
            t4_func_chk_aux_8.setChecked((value & 0x80) == 0x80);
        });
    }

    /**
     * Posts the effect checkbox update to the UI thread. The exclusivity listener is attached by
     * now and runs as each box is set in bit order: for 0x81, checkbox 1 is ticked first and then
     * checkbox 8, whose listener clears 1, so only 8 stays ticked while the cache still holds
     * 0x81.
     */
    private void RefreshUIEff(final int value) {
        Objects.requireNonNull(getActivity()).runOnUiThread(() -> {
            t4_func_chk_eff_1.setChecked((value & 0x01) == 0x01);
            t4_func_chk_eff_2.setChecked((value & 0x02) == 0x02);
            t4_func_chk_eff_3.setChecked((value & 0x04) == 0x04);
            t4_func_chk_eff_4.setChecked((value & 0x08) == 0x08);
            t4_func_chk_eff_5.setChecked((value & 0x10) == 0x10);
            t4_func_chk_eff_6.setChecked((value & 0x20) == 0x20);
            t4_func_chk_eff_7.setChecked((value & 0x40) == 0x40);
            t4_func_chk_eff_8.setChecked((value & 0x80) == 0x80);
        });
    }

    //fill UI buttons text
    private void RefreshUIButtonAux() {
        // Each label is the select string, then the number of set bits in the cached register,
        // then the option string; a cache value of 0x85 shows 3.
        Objects.requireNonNull(getActivity()).runOnUiThread(() -> {
            t4_func_aux_0f.setText(getString(R.string.program_cv_function_select) + CountSelect(list_output[0]) + getString(R.string.program_cv_function_option));
            t4_func_aux_0r.setText(getString(R.string.program_cv_function_select) + CountSelect(list_output[1]) + getString(R.string.program_cv_function_option));
            t4_func_aux_01.setText(getString(R.string.program_cv_function_select) + CountSelect(list_output[2]) + getString(R.string.program_cv_function_option));
            t4_func_aux_02.setText(getString(R.string.program_cv_function_select) + CountSelect(list_output[3]) + getString(R.string.program_cv_function_option));
            t4_func_aux_03.setText(getString(R.string.program_cv_function_select) + CountSelect(list_output[4]) + getString(R.string.program_cv_function_option));
            t4_func_aux_04.setText(getString(R.string.program_cv_function_select) + CountSelect(list_output[5]) + getString(R.string.program_cv_function_option));
            t4_func_aux_05.setText(getString(R.string.program_cv_function_select) + CountSelect(list_output[6]) + getString(R.string.program_cv_function_option));
            t4_func_aux_06.setText(getString(R.string.program_cv_function_select) + CountSelect(list_output[7]) + getString(R.string.program_cv_function_option));
            t4_func_aux_07.setText(getString(R.string.program_cv_function_select) + CountSelect(list_output[8]) + getString(R.string.program_cv_function_option));
            t4_func_aux_08.setText(getString(R.string.program_cv_function_select) + CountSelect(list_output[9]) + getString(R.string.program_cv_function_option));
            t4_func_aux_09.setText(getString(R.string.program_cv_function_select) + CountSelect(list_output[10]) + getString(R.string.program_cv_function_option));
            t4_func_aux_10.setText(getString(R.string.program_cv_function_select) + CountSelect(list_output[11]) + getString(R.string.program_cv_function_option));
            t4_func_aux_11.setText(getString(R.string.program_cv_function_select) + CountSelect(list_output[12]) + getString(R.string.program_cv_function_option));
            t4_func_aux_12.setText(getString(R.string.program_cv_function_select) + CountSelect(list_output[13]) + getString(R.string.program_cv_function_option));
        });
    }

    /**
     * Same label format as the aux buttons, computed from list_effect.
     */
    private void RefreshUIButtonEff() {
        Objects.requireNonNull(getActivity()).runOnUiThread(() -> {
            t4_func_eff_0f.setText(getString(R.string.program_cv_function_select) + CountSelect(list_effect[0]) + getString(R.string.program_cv_function_option));
            t4_func_eff_0r.setText(getString(R.string.program_cv_function_select) + CountSelect(list_effect[1]) + getString(R.string.program_cv_function_option));
            t4_func_eff_01.setText(getString(R.string.program_cv_function_select) + CountSelect(list_effect[2]) + getString(R.string.program_cv_function_option));
            t4_func_eff_02.setText(getString(R.string.program_cv_function_select) + CountSelect(list_effect[3]) + getString(R.string.program_cv_function_option));
            t4_func_eff_03.setText(getString(R.string.program_cv_function_select) + CountSelect(list_effect[4]) + getString(R.string.program_cv_function_option));
            t4_func_eff_04.setText(getString(R.string.program_cv_function_select) + CountSelect(list_effect[5]) + getString(R.string.program_cv_function_option));
            t4_func_eff_05.setText(getString(R.string.program_cv_function_select) + CountSelect(list_effect[6]) + getString(R.string.program_cv_function_option));
            t4_func_eff_06.setText(getString(R.string.program_cv_function_select) + CountSelect(list_effect[7]) + getString(R.string.program_cv_function_option));
            t4_func_eff_07.setText(getString(R.string.program_cv_function_select) + CountSelect(list_effect[8]) + getString(R.string.program_cv_function_option));
            t4_func_eff_08.setText(getString(R.string.program_cv_function_select) + CountSelect(list_effect[9]) + getString(R.string.program_cv_function_option));
            t4_func_eff_09.setText(getString(R.string.program_cv_function_select) + CountSelect(list_effect[10]) + getString(R.string.program_cv_function_option));
            t4_func_eff_10.setText(getString(R.string.program_cv_function_select) + CountSelect(list_effect[11]) + getString(R.string.program_cv_function_option));
            t4_func_eff_11.setText(getString(R.string.program_cv_function_select) + CountSelect(list_effect[12]) + getString(R.string.program_cv_function_option));
            t4_func_eff_12.setText(getString(R.string.program_cv_function_select) + CountSelect(list_effect[13]) + getString(R.string.program_cv_function_option));
        });
    }

    /*  map CV numbers to list indexes
        AUX CVs 33-46 map to 0-13
        effect CVs 47-52 map to 0-5, 117-124 continue at 6-13
    */
    private int AuxCVIndex(int ID) {
        // Valid only for CVs 33 to 46: CV 40 reads slot 7. Any other ID throws
        // ArrayIndexOutOfBoundsException, which the dialog listener or the read thread catches.
        return list_output[(ID - 33)];
    }

    /**
     * Uses the same CV-to-slot rule as AuxCVIndex; this is the only place outside the BUTTONS read
     * that changes list_output.
     */
    private void AuxCVChange(int ID, final int newVal) {
        list_output[(ID - 33)] = newVal;
    }

    private int EffectCVIndex(int ID) {
        // From CV 117 the slot is ID - 111, so CV 117 reads slot 6 and CV 124 reads slot 13; below
        // that, CV 50 reads slot 3.
        if (ID >= 117) return list_effect[(ID - 117 + 6)];
        return list_effect[(ID - 47)];
    }

    private void EffectCVChange(int ID, final int newVal) {
        // Same split as EffectCVIndex, so reading and writing a slot always agree on the index for
        // a given CV.
        if (ID >= 117) list_effect[(ID - 117 + 6)] = newVal;
        else           list_effect[(ID - 47)] = newVal;
    }

    /**
     * Counts the set bits among the low eight bits only; for 0x85 that is bits 0x80, 0x04 and
     * 0x01, giving 3. Bits above 0x80 are ignored, and 0 gives 0.
     */
    private int CountSelect(int register) {
        int count = 0;
        count += (register & 0x80) > 0 ? 1 : 0;
        count += (register & 0x40) > 0 ? 1 : 0;
        count += (register & 0x20) > 0 ? 1 : 0;
        count += (register & 0x10) > 0 ? 1 : 0;
        count += (register & 0x08) > 0 ? 1 : 0;
        count += (register & 0x04) > 0 ? 1 : 0;
        count += (register & 0x02) > 0 ? 1 : 0;
        count += (register & 0x01) > 0 ? 1 : 0;
        return count;
    }
}
