/*
 * Drives the splash screen once and saves a screenshot. It then builds whatever activity the
 * splash asked to start, runs it for a while and saves a second screenshot.
 */
package com.evvadex.d9000;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the app from LogoActivity under Robolectric, with the stand-ins running.
 * -Dd9000.signedin=true stands in for the sign-in service. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppStart {
    @Test
    public void start() throws Exception {
        LogoActivity logo = Host.splash(Boolean.getBoolean("d9000.signedin"));
        System.out.println("Showing: LogoActivity -> " + Host.screenshot(logo, "screen-1-LogoActivity"));
        // Robolectric records started intents instead of launching them, so the next screen is
        // built by hand from the intent's class name, with the intent passed along.
        Intent next = shadowOf(logo).getNextStartedActivity();
        // When no intent was recorded, the run ends after the first picture without failing.
        if (next == null) {
            System.out.println("The splash started no screen.");
            return;
        }
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Host.run(3000) is the only wait between the screen's setup and the second capture.
        Host.run(3000);
        String name = screen.getClass().getSimpleName();
        System.out.println("Showing: " + name + " -> " + Host.screenshot(screen, "screen-2-" + name));
    }
}
