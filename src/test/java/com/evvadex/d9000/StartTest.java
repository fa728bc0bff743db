/*
 * Starts the app from its splash screen under Robolectric and follows the intent the splash sends.
 * With no user, that intent must lead to the password login. With a user, it must lead to the main
 * screen, which is then created from that same intent and checked to open on the CONTROL tab and
 * to hold all five tabs.
 */
package com.evvadex.d9000;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J1 start and J2 main screen, through LogoActivity as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashWithoutUserGoesToLogin() throws Exception {
        Intent next = shadowOf(Host.splash(false)).getNextStartedActivity();
        assertEquals(UserActivityPassword.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void splashWithUserGoesToMainWithFiveTabs() throws Exception {
        Intent next = shadowOf(Host.splash(true)).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Built from the splash's own intent, so whatever it put in the extras reaches
        // MainActivity as it would at run time.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabHost tabs = main.findViewById(R.id.main_view_tabhost);
        // Robolectric's TabHost keeps the tab specs itself; MainActivity opens on CONTROL
        assertEquals("CONTROL", tabs.getCurrentTabTag());
        // A tag that isn't there doesn't become current, so each missing tab fails its assert.
        for (String tab : new String[]{"GARAGE", "SOUND", "CONTROL", "PROGRAM", "USER"}) {
            tabs.setCurrentTabByTag(tab);
            assertEquals(tab, tabs.getCurrentTabTag());
        }
    }
}
