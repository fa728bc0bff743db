/*
 * Shared setup that starts the external processes the app talks to, writes the app's settings to
 * point at them, and walks the launch up to MainActivity. startStandIns runs at most once per JVM
 * and comes before settings. splash calls settings and, when asked, signIn, then drives
 * LogoActivity. mainController builds MainActivity from the intent the splash started and waits
 * for its link and update dialog. run and until advance the main looper in 50 ms steps, which
 * every wait here builds on; dialog, press and screenshot read dialogs, wait for toasts and save
 * window images.
 */
package com.evvadex.d9000;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import com.evvadex.d9000.database.DBUserManage;
import com.evvadex.d9000.database.DataBase;
import com.evvadex.d9000.log.DEBUG_SWITCH;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import evvadex.android.Parameters;
import evvadex.libcrypt.Crypt;
import evvadex.webservice.data.dbUserinfo;

/**
 * The host of the tests and of the start: starts the command-station stand-in
 * (stubs/D9000Station.java) and the download-server stand-in (a stock http.server over
 * stubs/download-server) once per JVM, points the app's own settings at them, stands in for the
 * sign-in service and runs the splash flow as the launcher does.
 */
public final class Host {
    /**
     * Ports come from -Dd9000.port and -Dd9000.http, defaulting to 12000 and 8090, so parallel
     * runs can pick others.
     */
    public static final int STATION_PORT = Integer.getInteger("d9000.port", 12000);
    public static final int HTTP_PORT = Integer.getInteger("d9000.http", 8090);
    /** This JVM's own UDP port for the app, so that builds can run side by side (-Dd9000.local). */
    public static final int LOCAL_PORT = Integer.getInteger("d9000.local", 6667);
    /**
     * The user id that signIn stores and that tests copy into Env.UserID.
     */
    public static final int USER_ID = 1;

    /** Starts both stand-ins unless this JVM already did (a JVM-wide flag: tests run in several class loaders). */
    public static synchronized void startStandIns() throws Exception {
        // the app leaves cursors open; Robolectric would print a stack trace for each
        dalvik.system.CloseGuard.setEnabled(false);
        // The property is set before the processes start, so any later call returns at once.
        if (System.getProperty("d9000.standins") != null) return;
        System.setProperty("d9000.standins", "on");
        String javaBin = System.getProperty("java.home") + "/bin/java";
        File log = new File("target/d9000-station-" + STATION_PORT + ".log");
        log.getParentFile().mkdirs();
        // The station runs as a single-file Java source on this JVM's own java binary. Its output
        // goes to a per-port log that the wait below reads.
        Process station = new ProcessBuilder(javaBin, "stubs/D9000Station.java", String.valueOf(STATION_PORT))
                .redirectErrorStream(true).redirectOutput(log).start();
        // Serves stubs/download-server over HTTP on localhost only, logging to its own per-port
        // file.
        Process http = new ProcessBuilder("python3", "-m", "http.server", String.valueOf(HTTP_PORT), "--bind", "127.0.0.1",
                "--directory", "stubs/download-server").redirectErrorStream(true).redirectOutput(new File("target/download-server-" + HTTP_PORT + ".log")).start();
        // Ends both child processes when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> { station.destroy(); http.destroy(); }));
        // Up to 100 tries 100 ms apart, about 10 s, until a connection to the HTTP port succeeds;
        // the loop ends either way without failing.
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("127.0.0.1", HTTP_PORT)) {
                break;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        // the station compiles its source first
        for (int i = 0; i < 100 && !new String(Files.readAllBytes(log.toPath())).contains("listening"); i++)
            Thread.sleep(100);
    }

    /** The app's own settings, as a user or the debug switch sets them, pointed at the stand-ins. */
    public static void settings(boolean policyAgreed) throws Exception {
        // The settings point at processes that must already be running.
        startStandIns();
        // "D9000_PARAM" is the same settings store that signIn writes the user id to.
        Parameters p = new Parameters(RuntimeEnvironment.getApplication(), "D9000_PARAM");
        p.SaveString(Env.PARAM_SERVER_IP, "127.0.0.1");
        p.SaveInt(Env.PARAM_SERVER_PORT, STATION_PORT);
        // With policyAgreed the policy flag is stored as 1 before the app starts.
        if (policyAgreed) p.SaveInt("D9000_POLICY_20210715", 1);
        // The debug switch points the app's server at the local HTTP server, with the service path
        // beneath it.
        DEBUG_SWITCH.DEBUG_ON = true;
        DEBUG_SWITCH.DEBUG_SERVER = "http://127.0.0.1:" + HTTP_PORT + "/";
        DEBUG_SWITCH.DEBUG_SERVICE = DEBUG_SWITCH.DEBUG_SERVER + "service/";
    }

    /** The sign-in stand-in: stores a user through the app's own DBUserManage and pref, as a finished login does. */
    public static void signIn() throws Exception {
        // The Activity only supplies a context for creating the database.
        DataBase.CreateDataBase(Robolectric.buildActivity(Activity.class).create().get());
        dbUserinfo user = new dbUserinfo();
        user.userid = USER_ID;
        user.user_nick = "Tester";
        user.user_tel_areacode = "86";
        // the service hands the number over encrypted, and the screens decrypt it
        user.user_tel_num = Crypt.Encrypt("13800000000");
        user.user_regdate = new Date();
        user.user_enable = true;
        DBUserManage.saveUserinfo(user);
        // Same settings store as in settings(), holding the signed-in user id.
        new Parameters(RuntimeEnvironment.getApplication(), "D9000_PARAM").SaveInt("D9000_PARAM_USERID", USER_ID);
    }

    /** Runs the main looper, as the device would, for the given time. */
    public static void run(long millis) {
        // Steps of 50 ms looper time; a time that is not a multiple of 50 rounds up, so 120 runs
        // three steps, 150 ms.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // A 5 ms real pause per 50 ms of looper time lets background threads move on
                // between steps; this ratio is the tenfold one press() counts on.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Runs the looper until the condition holds or the time is up. */
    public static boolean until(java.util.function.BooleanSupplier done, long millis) {
        // The condition is checked before each step, so 3000 ms means at most 60 steps. The final
        // check is returned for the caller to assert.
        for (long t = 0; t < millis && !done.getAsBoolean(); t += 50) run(50);
        return done.getAsBoolean();
    }

    /**
     * Starts LogoActivity as the launcher does, answers the first-run policy dialog with agree, presses
     * skip on the ad, and returns the splash screen once it has started the next activity.
     */
    public static LogoActivity splash(boolean signedIn) throws Exception {
        // earlier tests' main screens keep their link threads running: end them as the app's exit does
        Field open = ActivityList.class.getDeclaredField("activities");
        // Reads ActivityList's private static list of open activities by reflection and copies it,
        // since onExit may change it while looping.
        open.setAccessible(true);
        for (Object activity : new ArrayList<>((List<?>) open.get(null)))
            if (activity instanceof MainActivity) ((MainActivity) activity).onExit();
        // settings(false) leaves the policy flag unset, so the policy dialog can appear and is
        // answered below.
        settings(false);
        if (signedIn) signIn();
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        Env.LOCAL_PORT = LOCAL_PORT;
        // the system sends the sticky connectivity broadcast to a new receiver
        logo.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run(200);
        // The agree button is pressed only if a policy dialog is showing.
        AlertDialog policy = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (policy != null && policy.isShowing())
            policy.getWindow().findViewById(R.id.dialog_policy_install_button_agree).performClick();
        // Waits up to 5000 ms of looper time for the skip button to appear.
        until(() -> logo.findViewById(R.id.logo_button_skip).getVisibility() == View.VISIBLE, 5000);
        logo.findViewById(R.id.logo_button_skip).performClick();
        // The started activity's intent is left unread here; mainController reads it.
        until(() -> shadowOf(logo).peekNextStartedActivity() != null, 10000);
        return logo;
    }

    /**
     * The signed-in start up to MainActivity, which then gets its throttle id from the stand-in and
     * shows its update offer (the download server's version is newer), so that no dialog comes later.
     */
    public static MainActivity main() throws Exception {
        return mainController().get();
    }

    /** As main(), keeping the activity's controller for a test that drives its lifecycle. */
    public static ActivityController<MainActivity> mainController() throws Exception {
        // getNextStartedActivity takes the intent the splash started, which carries the splash's
        // extras into MainActivity.
        Intent next = shadowOf(splash(true)).getNextStartedActivity();
        // an earlier screen's link state: this one's link check sets it
        Env.ControllerConnected = false;
        // setup() runs create, start and resume.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        String update = main.get().getString(R.string.dialog_msg_update_app);
        // Waits up to 50000 ms of looper time for the throttle id, the link and the update dialog;
        // the result is not asserted.
        until(() -> Env.ThrottleID > 0 && Env.ControllerConnected && dialog(update) != null, 50000);
        return main;
    }

    /** The newest showing dialog that matches (the app may show others at once), or null. */
    public static Dialog dialog(Predicate<Dialog> match) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans from the newest shown dialog back to the oldest.
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing() && match.test(shown.get(i))) return shown.get(i);
        return null;
    }

    /** The newest showing alert dialog with this title or message, or null. */
    public static AlertDialog dialog(String titleOrMessage) {
        // Compares the text with both title and message; String.valueOf turns a missing title into
        // "null", which only a "null" text would match.
        return (AlertDialog) dialog(d -> d instanceof AlertDialog && (titleOrMessage.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))
                || titleOrMessage.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));
    }

    /** Presses the button once the link is up and waits for the operation's closing toast. */
    public static void press(View button, int toast) {
        // Cleared first, so an older toast with the same text does not count.
        ShadowToast.reset();
        until(() -> Env.ControllerConnected, 50000);
        button.performClick();
        // until counts looper time, about ten times the real time that the CV exchanges take
        String expected = button.getContext().getString(toast);
        // 600000 ms of looper time is about 60 s of real time at run()'s ratio.
        until(() -> ShadowToast.showedToast(expected), 600000);
        assertTrue(expected + " / " + ShadowToast.getTextOfLatestToast(), ShadowToast.showedToast(expected));
        // A further 200 ms runs the work posted after the toast.
        run(200);
    }

    /** Writes a PNG of the activity's window to target/. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        TabHost tabs = root.findViewById(R.id.main_view_tabhost);
        // Robolectric's TabHost keeps its tabs in a list and switches no content: show the current
        // tab's view alone, as TabHost does on a device
        for (int i = 0; tabs != null && i < tabs.getTabContentView().getChildCount(); i++)
            tabs.getTabContentView().getChildAt(i).setVisibility(i == tabs.getCurrentTab() ? View.VISIBLE : View.GONE);
        // Measures and lays out at the window's current size so the tab switch above takes effect
        // in the drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        // The bitmap is at least 1×1 even for a window not yet sized.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Written to target/<name>.png, replacing any earlier file of that name.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
