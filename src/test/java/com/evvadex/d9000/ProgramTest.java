package com.evvadex.d9000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J12-J16: the PROGRAM tab's pages against the stand-in's CV memories. */
@RunWith(RobolectricTestRunner.class)
public class ProgramTest {
    private MainActivity main;

    @Before
    public void start() throws Exception {
        main = Host.main();
        ((TabHost) main.findViewById(R.id.main_view_tabhost)).setCurrentTabByTag("PROGRAM");
    }

    private void page(int index) {
        ((TabLayout) main.findViewById(R.id.tab_cv_tab)).getTabAt(index).select();
        Host.run(300);
    }

    /** Presses the button and waits for the operation's closing toast. */
    private void press(int button, int toast) {
        ShadowToast.reset();
        main.findViewById(button).performClick();
        Host.until(() -> ShadowToast.getTextOfLatestToast() != null, 30000);
        assertEquals(main.getString(toast), ShadowToast.getTextOfLatestToast());
        Host.run(200);
    }

    private TextView view(int id) {
        return main.findViewById(id);
    }

    private void type(int id, Object text) {
        view(id).setText(String.valueOf(text));
    }

    @Test
    public void anyCvByByteAndBitsOnProgrammingAndMainTrack() {
        page(4);
        type(R.id.cv_tab_5_edit_address, 49);
        type(R.id.cv_tab_5_edit_value, 0);
        ((CheckBox) main.findViewById(R.id.cv_tab_5_check_bit0)).setChecked(true);
        ((CheckBox) main.findViewById(R.id.cv_tab_5_check_bit7)).setChecked(true);
        assertEquals("129", view(R.id.cv_tab_5_edit_value).getText().toString());
        press(R.id.cv_tab_5_button_write, R.string.program_cv_write_success);
        type(R.id.cv_tab_5_edit_value, "");
        press(R.id.cv_tab_5_button_read, R.string.program_cv_read_success);
        assertEquals("129", view(R.id.cv_tab_5_edit_value).getText().toString());
        assertTrue(((CheckBox) main.findViewById(R.id.cv_tab_5_check_bit7)).isChecked());
    }
}
