/*
 * Checks three things the app's flows depend on. The splash must create and seed the database
 * schema, and a reset must reseed to the same counts. SpeedCurve must keep the points it is given
 * and clamp dragged values to 0..255. DialogWindow's simple confirm must reach MainActivity for
 * unbind and for sign-out. The tests share the static DataBase.connection and the Host helpers, so
 * count only works once CreateDataBase or the splash has opened that connection.
 */
package com.evvadex.d9000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evvadex.d9000.branch.DialogWindow;
import com.evvadex.d9000.control.SpeedCurve;
import com.evvadex.d9000.database.DataBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Rules of the written classes that jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ClassesTest {

    private static int count(String table) {
        // The table name is joined into the SQL text, so only the fixed names used in this class
        // are passed.
        Cursor c = DataBase.connection.rawQuery("select count(*) from " + table, null);
        c.moveToFirst();
        int n = c.getInt(0);
        // The cursor is closed before returning, so repeated counts leave no cursor open.
        c.close();
        return n;
    }

    @Test
    public void schemaAndResetSeeding() throws Exception {
        // an empty locos table before the splash: LogoActivity must seed it
        DataBase.CreateDataBase(Robolectric.buildActivity(Activity.class).create().get());
        // Emptying locos before Host.splash means the nonzero count later can only come from the
        // splash's seeding, not from an earlier run.
        DataBase.connection.execSQL("DELETE FROM locos");
        Host.splash(false);
        Set<String> tables = new HashSet<>();
        Cursor c = DataBase.connection.rawQuery("select name from sqlite_master where type = 'table'", null);
        while (c.moveToNext()) tables.add(c.getString(0));
        c.close();
        // The list covers every table the app expects; containsAll lets extra tables pass.
        assertTrue(tables.toString(), tables.containsAll(Arrays.asList("LocoData", "TrainData", "GroupData", "LocoImage",
                "LocoTemp", "EquipmentData", "MacDeviceData", "AdData", "UserInfoData", "settings", "locos", "functions",
                "locogroup", "log")));
        // The seeded count is kept, so after a reset the check demands exactly the same number,
        // which catches a reset that seeds twice or only partly.
        int locos = count("locos");
        assertTrue(locos > 0 && count("functions") > 0);
        // Exactly one locogroup row must exist after seeding.
        assertEquals(1, count("locogroup"));
        // a reset drops and seeds the same again
        DataBase.connection.execSQL("DELETE FROM locos");
        // With locos empty, IsInit must report false: the state ResetDataBase is then asked to
        // repair.
        assertFalse(DataBase.IsInit());
        DataBase.ResetDataBase();
        assertEquals(locos, count("locos"));
        assertEquals(1, count("locogroup"));
    }

    private static void touch(SpeedCurve curve, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Each event uses the same down and event time with meta state 0; only the action and
        // position vary between calls.
        curve.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void speedCurveKeepsPointsAndDragStaysIn0To255() {
        SpeedCurve curve = new SpeedCurve(RuntimeEnvironment.getApplication());
        // 400 x 320: text 20, points at x 30, 200, 370, values 0..255 from y 280 up to y 40
        curve.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
        // The layout gives the view its 400 x 320 size, which the coordinates below depend on.
        curve.layout(0, 0, 400, 320);
        // The second list holds the labels drawn under the three points.
        curve.SetPoint(new ArrayList<>(Arrays.asList(10, 128, 250)), new ArrayList<>(Arrays.asList("1", "14", "28")));
        assertEquals(Arrays.asList(10, 128, 250), curve.GetPoint());
        // The down at x 190 lies nearest the middle point at x 200, so that point is the one
        // dragged.
        touch(curve, MotionEvent.ACTION_DOWN, 190, 100);
        touch(curve, MotionEvent.ACTION_MOVE, 190, 232);
        // y 232 is 48 px above the zero line at y 280. 48 of the 240 px range times 255 gives 51.
        assertEquals(Arrays.asList(10, 51, 250), curve.GetPoint());
        touch(curve, MotionEvent.ACTION_MOVE, 190, -100);
        // y -100 is far above the top at y 40, so the value clamps to 255 instead of overflowing.
        assertEquals(Arrays.asList(10, 255, 250), curve.GetPoint());
        touch(curve, MotionEvent.ACTION_MOVE, 190, 1000);
        // y 1000 is below the zero line, so the value clamps to 0.
        assertEquals(Arrays.asList(10, 0, 250), curve.GetPoint());
        touch(curve, MotionEvent.ACTION_UP, 190, 1000);
        // After ACTION_UP, a move to y 40 (the top of the range) leaves the value at 0, so only a
        // drag that began with a down changes a point.
        touch(curve, MotionEvent.ACTION_MOVE, 190, 40);
        assertEquals(Arrays.asList(10, 0, 250), curve.GetPoint());
    }

    private static void confirm(MainActivity main, int msgRes, int param) {
        DialogWindow.CreateSimpleConfirmWindow(main, msgRes, param);
        // Robolectric's shadow hands back the newest AlertDialog, which is the one just created.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Host.run(100) lets the click's follow-up work run before the caller asserts.
        Host.run(100);
    }

    @Test
    public void confirmReachesMainActivity() throws Exception {
        MainActivity main = Host.main();
        // unbind: the device list takes it and answers with its toast (no internet, or the service refuses)
        main.ChangeUserDeviceList();
        // The device list is opened first so it is in place to take the unbind confirmation.
        Host.run(300);
        // Toasts raised while opening the list are cleared, so the check below sees only the
        // unbind's answer.
        ShadowToast.reset();
        // The param 7 is passed through to the unbind handler.
        confirm(main, R.string.dialog_msg_unbind, 7);
        // Either toast passes because the outcome depends on the network and the sign-in service,
        // which the test does not control. The 30000 ms limit leaves room for a network timeout.
        Set<String> answers = new HashSet<>(Arrays.asList(main.getString(R.string.internet_disconnect),
                main.getString(R.string.error_access_denied)));
        assertTrue(Host.until(() -> answers.contains(ShadowToast.getTextOfLatestToast()), 30000));
        // sign out: the stored user is cleared and the login screen opens
        shadowOf(main).clearNextStartedActivities();
        // Earlier recorded starts were cleared, so getNextStartedActivity returns the one the
        // sign-out causes.
        confirm(main, R.string.userinfo_exit_message, 0);
        // Env.UserID 0 is taken as no user signed in.
        assertEquals(0, Env.UserID);
        assertEquals(UserActivityPassword.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
