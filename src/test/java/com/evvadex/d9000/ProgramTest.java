/*
 * Works the PROGRAM tab's five pages through MainActivity as a user does. page selects a tab of
 * the TabLayout, type and check fill in fields, and press clicks and then waits in Host.press for
 * the toast that closes the operation. Most steps write a value, clear the field or curve, read it
 * back and compare, so each pass covers both directions of the CV exchange. Before opens the
 * PROGRAM tab of a fresh MainActivity, and After calls onExit.
 */
package com.evvadex.d9000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvadex.d9000.control.SpeedCurve;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J12-J16: the PROGRAM tab's pages, pressed as the user does, against the stand-in's CV memories. */
@RunWith(RobolectricTestRunner.class)
public class ProgramTest {
    private MainActivity main;

    @Before
    public void start() throws Exception {
        main = Host.main();
        ((TabHost) main.findViewById(R.id.main_view_tabhost)).setCurrentTabByTag("PROGRAM");
    }

    /** Leaves the app as its exit dialog does, so that this activity's link check stops. */
    @After
    public void exit() {
        main.onExit();
    }

    /** Taps the page's tab in the PROGRAM tab's header. */
    private void page(int index) {
        ((TabLayout) main.findViewById(R.id.tab_cv_tab)).getTabAt(index).select();
        // The 300 ms let the selected page's views come up before they are used.
        Host.run(300);
    }

    /** Presses the button (of the screen or of the latest dialog) and waits for the operation's closing toast. */
    private void press(View button, int toast) {
        Host.press(button, toast);
    }

    private void press(int button, int toast) {
        Host.press(main.findViewById(button), toast);
    }

    /** The confirm button of the confirm dialog with this title. */
    private View confirm(int title) {
        // Finds the open dialog by its title string and returns its positive button.
        return Host.dialog(main.getString(title)).getButton(AlertDialog.BUTTON_POSITIVE);
    }

    /** The view of the dialog that holds this button. */
    private View dialogWith(int button) {
        // Returns the decor view of the dialog holding the button, so its check boxes and buttons
        // can be found from it.
        return Host.dialog(d -> d.findViewById(button) != null).getWindow().getDecorView();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void type(int id, Object text) {
        ((TextView) main.findViewById(id)).setText(String.valueOf(text));
    }

    private void check(View root, int id, boolean on) {
        ((CheckBox) root.findViewById(id)).setChecked(on);
    }

    /** Drags the curve point nearest to x (0 = first, width = last) to the given value, as a finger does. */
    private void drag(SpeedCurve curve, float x, int value) {
        // Value 0 maps to 7/8 of the height and 255 to 1/8. For a height of 400 and value 40: y =
        // 350 - 300 * 40 / 255 ≈ 302.9.
        float h = curve.getHeight(), y = h * 7 / 8 - h * 3 / 4 * value / 255;
        long t = SystemClock.uptimeMillis();
        // Down, move and up all land on one point, so only the nearest point moves, to that value.
        curve.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        curve.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        curve.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void baseInfoFactoryResetAndFirmwareUpdateFailurePath() {
        // Writing 77 to CV1 first means the 3 read at the end can only come from the factory
        // reset.
        page(4);
        type(R.id.cv_tab_5_edit_address, 1);
        type(R.id.cv_tab_5_edit_value, 77);
        press(R.id.cv_tab_5_button_write, R.string.program_cv_write_success);

        page(0);
        main.findViewById(R.id.cv_tab_1_button_default).performClick();
        // The default button asks first; the confirm dialog's positive button runs the reset.
        press(confirm(R.string.program_cv_reset_factory), R.string.program_cv_write_success);
        press(R.id.cv_tab_1_button_read, R.string.program_cv_read_success);
        assertEquals("25", text(R.id.cv_tab_1_text_software));
        assertEquals(Env.GET_MANUFACTOR(main, 30), text(R.id.cv_tab_1_text_manufacturer));
        assertEquals("5313", text(R.id.cv_tab_1_text_model));
        assertEquals("2", text(R.id.cv_tab_1_text_hardware));
        assertEquals("0x12345678", text(R.id.cv_tab_1_text_chip_id));
        // The reset row is shown after the read.
        assertEquals(View.VISIBLE, main.findViewById(R.id.cv_tab_1_layout_reset).getVisibility());
        // the service can't be reached: no update is offered, and a forced update ends in the code's message
        assertEquals(View.GONE, main.findViewById(R.id.cv_tab_1_layout_update).getVisibility());
        // The result is not asserted; it only gives the link time before the forced update.
        Host.until(() -> Env.ControllerConnected, 50000);
        main.findViewById(R.id.cv_tab_1_button_update).performClick();
        confirm(R.string.program_cv_update_firmware).performClick();
        String failed = main.getString(R.string.decoder_error_not_version);
        // Waits up to 600000 ms of looper time for a progress dialog whose message is the
        // not-version error.
        assertTrue(Host.until(() -> Host.dialog(d -> d instanceof ProgressDialog
                && failed.equals(String.valueOf(shadowOf((ProgressDialog) d).getMessage()))) != null, 600000));

        // the reset restored CV1
        page(4);
        type(R.id.cv_tab_5_edit_address, 1);
        press(R.id.cv_tab_5_button_read, R.string.program_cv_read_success);
        assertEquals("3", text(R.id.cv_tab_5_edit_value));
    }

    @Test
    public void addressLongAndShortWrittenAndReadBack() {
        page(1);
        // Writes a long address (1234), then a short one (3). Each time the field is emptied so
        // that only the read can fill it.
        for (int address : new int[]{1234, 3}) {
            type(R.id.cv_tab_2_edit_address, address);
            press(R.id.cv_tab_2_button_write, R.string.program_cv_write_success);
            type(R.id.cv_tab_2_edit_address, "");
            press(R.id.cv_tab_2_button_read, R.string.program_cv_read_success);
            assertEquals(String.valueOf(address), text(R.id.cv_tab_2_edit_address));
        }
    }

    @Test
    public void speedAccDecAndThreePointCurveWrittenAndReadBack() {
        page(2);
        // The read must leave a curve of three points before any drag.
        press(R.id.cv_tab_3_button_speed_b, R.string.program_cv_read_success);
        SpeedCurve curve = main.findViewById(R.id.cv_tab_3_curve);
        assertEquals(3, curve.GetPoint().size());
        ((SeekBar) main.findViewById(R.id.cv_tab_3_seek_acc)).setProgress(37);
        ((SeekBar) main.findViewById(R.id.cv_tab_3_seek_dec)).setProgress(61);
        // Moves the first point to 40 and the last, at the curve's width, to 200.
        drag(curve, 0, 40);
        drag(curve, curve.getWidth(), 200);
        // The points are taken before the write, so the read-back can be compared with them.
        List<Integer> points = curve.GetPoint();
        press(R.id.cv_tab_3_button_write, R.string.program_cv_write_success);

        // Clears the curve, so the final equality shows the read restored every point.
        curve.SetPoint(null, null);
        press(R.id.cv_tab_3_button_read, R.string.program_cv_read_success);
        // Acceleration and deceleration are shown as three zero-padded digits.
        assertEquals("037", text(R.id.cv_tab_3_value_acc));
        assertEquals("061", text(R.id.cv_tab_3_value_dec));
        assertEquals(points, curve.GetPoint());
    }

    @Test
    public void functionOutputsThroughTheDialogsAndThePageWrite() {
        page(3);
        // Reads first so the page holds the decoder's values before the dialogs change them.
        press(R.id.cv_tab_4_button_read, R.string.program_cv_read_success);
        // F01 output: outputs 1 and 3 (CV35 = 5)
        main.findViewById(R.id.cv_tab_4_button_f01_aux).performClick();
        View aux = dialogWith(R.id.cv_dialog_aux_button_write);
        int[] boxes = {R.id.cv_function_dialog_aux1, R.id.cv_function_dialog_aux2, R.id.cv_function_dialog_aux3,
                R.id.cv_function_dialog_aux4, R.id.cv_function_dialog_aux5, R.id.cv_function_dialog_aux6,
                R.id.cv_function_dialog_aux7, R.id.cv_function_dialog_aux8};
        // Boxes 0 and 2 are outputs 1 and 3, giving bits 1 + 4 = 5.
        for (int i = 0; i < 8; i++)
            check(aux, boxes[i], i == 0 || i == 2);
        press(aux.findViewById(R.id.cv_dialog_aux_button_write), R.string.program_cv_write_success);
        aux.findViewById(R.id.cv_dialog_aux_button_cancel).performClick();
        // F0F effect: effect 2, then effect 8, which clears the others (CV47 = 0x80)
        main.findViewById(R.id.cv_tab_4_button_f0f_effect).performClick();
        View effect = dialogWith(R.id.cv_dialog_eff_button_write);
        check(effect, R.id.cv_function_dialog_effect2, true);
        check(effect, R.id.cv_function_dialog_effect8, true);
        // Checking effect 8 unchecks effect 2, as the dialog's own rule.
        assertFalse(((CheckBox) effect.findViewById(R.id.cv_function_dialog_effect2)).isChecked());
        press(effect.findViewById(R.id.cv_dialog_eff_button_write), R.string.program_cv_write_success);
        effect.findViewById(R.id.cv_dialog_eff_button_cancel).performClick();
        // Each label is the select text, a count, then the option text: F01 counts two outputs and
        // F0F one effect.
        String two = main.getString(R.string.program_cv_function_select) + 2 + main.getString(R.string.program_cv_function_option);
        String one = main.getString(R.string.program_cv_function_select) + 1 + main.getString(R.string.program_cv_function_option);
        assertEquals(two, text(R.id.cv_tab_4_button_f01_aux));
        assertEquals(one, text(R.id.cv_tab_4_button_f0f_effect));

        // another decoder state (factory reset), then the page's Write puts the page's values back
        page(0);
        // The reset changes the decoder without touching the page's fields.
        main.findViewById(R.id.cv_tab_1_button_default).performClick();
        press(confirm(R.string.program_cv_reset_factory), R.string.program_cv_write_success);
        page(3);
        // Writes the page's remembered values, then reads them back; the labels must match what
        // was set before the reset.
        press(R.id.cv_tab_4_button_write, R.string.program_cv_write_success);
        press(R.id.cv_tab_4_button_read, R.string.program_cv_read_success);
        assertEquals(two, text(R.id.cv_tab_4_button_f01_aux));
        assertEquals(one, text(R.id.cv_tab_4_button_f0f_effect));
    }

    @Test
    public void anyCvByBitsOnTheProgrammingTrackAndByPomOnTheMainTrack() {
        page(4);
        type(R.id.cv_tab_5_edit_address, 49);
        type(R.id.cv_tab_5_edit_value, 0);
        View root = main.findViewById(R.id.cv_tab_5_view);
        // Bits 0 and 7 give 1 + 128 = 129, which the value field must show before the write.
        check(root, R.id.cv_tab_5_check_bit0, true);
        check(root, R.id.cv_tab_5_check_bit7, true);
        assertEquals("129", text(R.id.cv_tab_5_edit_value));
        press(R.id.cv_tab_5_button_write, R.string.program_cv_write_success);
        type(R.id.cv_tab_5_edit_value, "");
        press(R.id.cv_tab_5_button_read, R.string.program_cv_read_success);
        assertEquals("129", text(R.id.cv_tab_5_edit_value));
        // The bit boxes follow the value that was read.
        assertTrue(((CheckBox) root.findViewById(R.id.cv_tab_5_check_bit7)).isChecked());

        // main track: without track power the code's own message, then power on with the power button
        check(root, R.id.cv_tab_5_check_maintrack, true);
        // Loco address 3 is the decoder addressed on the main track.
        type(R.id.cv_tab_5_edit_locoaddress, 3);
        String noPower = main.getString(R.string.program_cv_main_track_power);
        // Waits for whichever comes first, power on or the no-power message, then turns power off
        // if it was on.
        Host.until(() -> main.IsPowerOn || noPower.equals(text(R.id.cv_tab_5_txtMsg)), 100000);
        if (main.IsPowerOn)
            main.findViewById(R.id.menu_button).performClick();
        assertTrue(Host.until(() -> noPower.equals(text(R.id.cv_tab_5_txtMsg)), 100000));
        // With power off the read ends in the no-power toast instead of a read success.
        press(R.id.cv_tab_5_button_read, R.string.program_cv_main_track_power);
        // the read cleared the message: the next status (off) shows it again, so that only power on can clear it
        assertTrue(Host.until(() -> noPower.equals(text(R.id.cv_tab_5_txtMsg)), 100000));
        // Power on must clear the message before the main-track write and read can succeed.
        main.findViewById(R.id.menu_button).performClick();
        assertTrue(Host.until(() -> text(R.id.cv_tab_5_txtMsg).isEmpty(), 100000));
        type(R.id.cv_tab_5_edit_value, 200);
        press(R.id.cv_tab_5_button_write, R.string.program_cv_write_success);
        type(R.id.cv_tab_5_edit_value, "");
        press(R.id.cv_tab_5_button_read, R.string.program_cv_read_success);
        // 200 read back on the main track shows the write reached loco 3's CV 49.
        assertEquals("200", text(R.id.cv_tab_5_edit_value));
        // Turns track power off again and waits until IsPowerOn reads false.
        main.findViewById(R.id.menu_button).performClick();
        assertTrue(Host.until(() -> !main.IsPowerOn, 100000));
    }
}
