/*
 * Robolectric tests that drive the PROGRAM tab's CV pages through their widgets and check what
 * each write leaves in decoder CVs. Each test opens one sub-page with page(), fills text fields
 * with type(), clicks with press(), and reads CVs back through that same page's cv_manage with
 * read(). start() must run first so the PROGRAM tab is current. exit() shuts the activity down
 * after every test.
 */
package com.evvadex.d9000.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evvadex.d9000.CVManage;
import com.evvadex.d9000.Env;
import com.evvadex.d9000.Host;
import com.evvadex.d9000.MainActivity;
import com.evvadex.d9000.R;
import com.evvadex.d9000.control.SpeedCurve;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules beneath the PROGRAM pages: which CVs and bits a page writes, read back through the
 * page's own CVManage (its answers reach it while its page shows).
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramRulesTest {
    /**
     * Set fresh by start() before each test and used by every helper, so the helpers work only
     * inside a test.
     */
    private MainActivity main;

    @Before
    public void start() throws Exception {
        main = Host.main();
        ((TabHost) main.findViewById(R.id.main_view_tabhost)).setCurrentTabByTag("PROGRAM");
    }

    @After
    public void exit() {
        main.onExit();
    }

    /**
     * The index is the tab's position in cv_tab_tab, and it must match type: index 1 is TabCv2, 2
     * is TabCv3 and 4 is TabCv5. If no attached fragment is an instance of type, the test fails
     * with that class name.
     */
    private <T extends TabCvBase> T page(int index, Class<T> type) {
        ((TabLayout) main.findViewById(R.id.tab_cv_tab)).getTabAt(index).select();
        // Gives the selected tab time to attach its fragment before the fragment list is searched.
        Host.run(300);
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type.getName());
    }

    /**
     * Passes the button's view and the string resource of the expected outcome (a success message
     * here) to Host.press.
     */
    private void press(int button, int toast) {
        Host.press(main.findViewById(button), toast);
    }

    private void type(int id, Object text) {
        ((TextView) main.findViewById(id)).setText(String.valueOf(text));
    }

    /**
     * Fails the test if ReadCVS reports failure. The values come back in the order the CVs were
     * asked for.
     */
    private static List<Integer> read(TabCvBase page, int... cvs) {
        assertTrue(page.cv_manage.ReadCVS(cvs));
        // Copies readValue so the returned list stays as it was, even if cv_manage changes that
        // list on a later read.
        return new ArrayList<>(page.cv_manage.readValue);
    }

    @Test
    public void addressSetsCv29Bit5AndTheLongOrShortCvs() {
        TabCv2 page = page(1, TabCv2.class);
        // Bit 5 is cleared here so the expected CV29 can be built by setting it (long address) or
        // leaving it clear (short address), while every other bit keeps its read value.
        int cv29 = read(page, 29).get(0) & ~0x20;
        // the long address keeps its two top bits in CV17; CV29's other bits stay
        int[][] cases = {{1234, 0xC4, 0xD2}, {128, 0xC0, 0x80}};
        // Example for 1234 = 0x04D2: CV17 = 0xC0 | 0x04 = 0xC4 and CV18 = 0xD2. For 128 = 0x0080:
        // CV17 = 0xC0 and CV18 = 0x80.
        for (int[] c : cases) {
            type(R.id.cv_tab_2_edit_address, c[0]);
            press(R.id.cv_tab_2_button_write, R.string.program_cv_write_success);
            assertEquals(Arrays.asList(cv29 | 0x20, c[1], c[2]), read(page, 29, 17, 18));
        }
        // 127 is written as a short address, so CV29 goes back to its value with bit 5 clear and
        // CV1 holds 127.
        type(R.id.cv_tab_2_edit_address, 127);
        press(R.id.cv_tab_2_button_write, R.string.program_cv_write_success);
        assertEquals(Arrays.asList(cv29, 127), read(page, 29, 1));
    }

    @Test
    public void bitWriteChangesOneBitAndBitReadAnswersIt() {
        TabCv5 page = page(4, TabCv5.class);
        CVManage cv = page.cv_manage;
        // Example: start from 0x0F, set bit 6 to get 0x4F, clear bit 0 to get 0x4E.
        assertTrue(cv.WriteCVS(new int[]{50}, new int[]{0x0F}));
        assertTrue(cv.WriteCVBit(50, 6, true));
        assertTrue(cv.WriteCVBit(50, 0, false));
        assertEquals(Arrays.asList(0x4E), read(page, 50));
        // ReadCVBit's return value only reports whether the read succeeded. The bit itself is in
        // readBitValue.
        assertTrue(cv.ReadCVBit(50, 6));
        assertEquals(1, cv.readBitValue);
        assertTrue(cv.ReadCVBit(50, 0));
        assertEquals(0, cv.readBitValue);
    }

    @Test
    public void speedCurvesGoToTheirCvsAndCv29Bit4SelectsTheCurve() {
        TabCv3 page = page(2, TabCv3.class);
        SpeedCurve curve = main.findViewById(R.id.cv_tab_3_curve);
        // 28-point curve: point i is CV67+i
        press(R.id.cv_tab_3_button_speed_a, R.string.program_cv_read_success);
        int[] table = new int[28];
        for (int i = 0; i < 28; i++) table[i] = 67 + i;
        assertEquals(read(page, table), curve.GetPoint());
        long t = SystemClock.uptimeMillis();
        // Pressing, dragging and releasing at the right edge at half height changes the curve. The
        // test keeps whatever points result rather than assuming particular values.
        float x = curve.getWidth(), y = curve.getHeight() / 2f;
        curve.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        curve.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        curve.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        List<Integer> points = curve.GetPoint();
        press(R.id.cv_tab_3_button_write, R.string.program_cv_write_success);
        // Writing the 28-point curve must set CV29 bit 4, and the 3-point write further down must
        // clear it.
        assertEquals(0x10, read(page, 29).get(0) & 0x10);
        assertEquals(points, read(page, table));
        // The curve is emptied first, so the Read button has to refill it from CV67 to CV94 for
        // the assertion to pass.
        curve.SetPoint(null, null);
        press(R.id.cv_tab_3_button_read, R.string.program_cv_read_success);
        assertEquals(points, curve.GetPoint());

        // 3-point curve: low, middle, high are CV2, CV6, CV5; acc/dec are CV3/CV4
        press(R.id.cv_tab_3_button_speed_b, R.string.program_cv_read_success);
        assertEquals(read(page, 2, 6, 5), curve.GetPoint());
        press(R.id.cv_tab_3_button_write, R.string.program_cv_write_success);
        assertEquals(0, read(page, 29).get(0) & 0x10);
        // Acceleration and deceleration are written from the two seek bars' current positions.
        assertEquals(Arrays.asList(page.t3_seek_acc.getProgress(), page.t3_seek_dec.getProgress()), read(page, 3, 4));
        // a second tap on the curve shown keeps the other curve: back on Speed A, its 28 points show
        main.findViewById(R.id.cv_tab_3_button_speed_b).performClick();
        main.findViewById(R.id.cv_tab_3_button_speed_a).performClick();
        Host.run(100);
        assertEquals(points, curve.GetPoint());
    }

    @Test
    public void pomWritesTheAddressedLocoOnly() {
        TabCv5 page = page(4, TabCv5.class);
        // This value is written on the programming track before the main track is chosen. It is
        // used later to show that the main-track writes did not reach it.
        assertTrue(page.cv_manage.WriteCVS(new int[]{51}, new int[]{11}));
        ((CheckBox) main.findViewById(R.id.cv_tab_5_check_maintrack)).setChecked(true);
        // menu_button toggles power, so it is clicked only when power is off. Otherwise power
        // would be turned off.
        if (!main.IsPowerOn)
            main.findViewById(R.id.menu_button).performClick();
        assertTrue(Host.until(() -> page.power_on, 100000));
        type(R.id.cv_tab_5_edit_address, 51);
        // Two locos get different values in the same CV51, one with short address 3 and one with
        // long address 1234. Reading each loco back must return its own value.
        int[][] locos = {{3, 200}, {1234, 77}};
        for (int[] loco : locos) {
            type(R.id.cv_tab_5_edit_locoaddress, loco[0]);
            type(R.id.cv_tab_5_edit_value, loco[1]);
            press(R.id.cv_tab_5_button_write, R.string.program_cv_write_success);
        }
        for (int[] loco : locos) {
            type(R.id.cv_tab_5_edit_locoaddress, loco[0]);
            press(R.id.cv_tab_5_button_read, R.string.program_cv_read_success);
            assertEquals(String.valueOf(loco[1]), ((TextView) main.findViewById(R.id.cv_tab_5_edit_value)).getText().toString());
        }
        assertEquals(Arrays.asList(11), read(page, 51));
        main.findViewById(R.id.menu_button).performClick();
        // Turns track power off again so the state does not carry over past this test.
        assertTrue(Host.until(() -> !main.IsPowerOn, 100000));
    }
}
