package com.evvadex.d9000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TabHost;

import com.evvadex.d9000.layout.controls.ARail;
import com.evvadex.d9000.layout.controls.RCSwitch;
import com.evvadex.d9000.layout.json.DXJSONBranch;
import com.evvadex.d9000.layout.json.DXJSONGrid;
import com.evvadex.d9000.layout.json.DXJSONLayout;
import com.evvadex.d9000.log.DEBUG_SWITCH;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Set;
import java.util.TreeSet;

/** J28 rail layout editor and J29 layout runner, from the control tab's access button. */
@RunWith(RobolectricTestRunner.class)
public class LayoutTest {

    @Test
    public void editorPlacesMovesDeletesSetsTestsAndSaves() throws Exception {
        ActivityController<MainActivity> main = start();
        // the stand-in's versions unlock the access button without the debug switch that Host sets
        assertTrue(Host.until(VersionRequire::GET_ACCESSORY_DCC_NEED, 100000));
        DEBUG_SWITCH.DEBUG_ON = false;
        try {
            main.get().findViewById(R.id.tab_loco_button_access).performClick();
        } finally {
            DEBUG_SWITCH.DEBUG_ON = true;
        }
        main.pause();
        ActivityController<LayoutRailRunActivity> runner = Robolectric.buildActivity(LayoutRailRunActivity.class, next(main.get(), LayoutRailRunActivity.class)).setup();
        runner.get().findViewById(R.id.layout_run_edit_button).performClick();
        runner.pause();
        ActivityController<LayoutRailEditActivity> editor = Robolectric.buildActivity(LayoutRailEditActivity.class, next(runner.get(), LayoutRailEditActivity.class)).setup();
        LayoutRailEditActivity e = editor.get();
        frame(e);
        View menu1 = e.findViewById(R.id.layout_edit_menu_button1);
        drag(e, centre(menu1), 400, cell(e, 1, 1));                  // long press: the button's rail 100
        tap(e, centre(menu1));                                          // a tap opens the list
        drag(e, centre(e.findViewById(103)), 0, cell(e, 1, 2));
        tap(e, centre(e.findViewById(R.id.layout_edit_menu_button2)));
        drag(e, centre(e.findViewById(201)), 0, cell(e, 1, 3));       // a left switch
        drag(e, centre(e.findViewById(R.id.layout_edit_menu_button3)), 400, cell(e, 1, 4)); // right 204
        drag(e, cell(e, 1, 2), 400, cell(e, 2, 2));                    // move
        drag(e, cell(e, 1, 1), 400, centre(e.findViewById(R.id.layout_edit_recycle_button))); // delete
        assertEquals("[1,3:201, 1,4:204, 2,2:103]", placed(e.rails).toString());
        for (ARail[] row : e.rails)
            for (ARail rail : row) assertTrue(rail == null || rail.getWidth() == e.map_grid_size_x);
        // a tap on the switch opens its setup: number 7, address 6, test, OK
        tap(e, cell(e, 1, 3));
        AlertDialog setup = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) setup.findViewById(R.id.rail_layout_setup_switch_number)).setText("7");
        ((EditText) setup.findViewById(R.id.rail_layout_setup_switch_address)).setText("");
        setup.findViewById(R.id.rail_layout_setup_switch_test).performClick(); // no address: nothing to test
        ((EditText) setup.findViewById(R.id.rail_layout_setup_switch_address)).setText("6");
        setup.findViewById(R.id.rail_layout_setup_switch_test).performClick();
        setup.findViewById(R.id.rail_layout_setup_switch_ok).performClick();
        // the right switch's address emptied: OK leaves it without one (0)
        tap(e, cell(e, 1, 4));
        AlertDialog other = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) other.findViewById(R.id.rail_layout_setup_switch_address)).setText("");
        other.findViewById(R.id.rail_layout_setup_switch_ok).performClick();
        e.findViewById(R.id.layout_edit_save_button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.run(200);
        assertEquals("[1,3 1/1 '7' @6 r0, 1,4 1/4 '' @0 r0, 2,2 0/3 '']",
                LayoutRulesTest.canonical(LayoutFile.readLayout(e, 0).getStations().get(0).getGrids()).toString());
        // an unsaved move, then the user leaves and comes back: the saved layout stands, each rail once,
        // and the switch shows the left throw of the test as the stand-in reports it
        drag(e, cell(e, 2, 2), 400, cell(e, 3, 2));
        editor.pause().resume();
        Host.run(200);
        frame(e);
        assertEquals("[1,3:201, 1,4:204, 2,2:103]", placed(e.rails).toString());
        assertEquals(3, e.map_grid.getChildCount());
        assertTrue(Host.until(() -> ((RCSwitch) e.rails[1][3]).getShowReverse(), 100000));
    }

    @Test
    public void runnerThrowsSwitchesAndShowsTheStationsState() throws Exception {
        ActivityController<MainActivity> main = start();
        // a saved layout: a left switch at address 9 and a reversed right switch at address 10
        DXJSONLayout layout = new DXJSONLayout();
        layout.getStations().get(0).AddGrid(grid(1, 1, 1, 1, 9, 0));
        layout.getStations().get(0).AddGrid(grid(1, 3, 1, 5, 10, 1));
        LayoutFile.saveLayout(main.get(), layout);
        ActivityController<LayoutRailRunActivity> runner = openRunner(main);
        LayoutRailRunActivity run = runner.get();
        tap(run, cell(run, 1, 1));
        tap(run, cell(run, 1, 3));
        // the run screen takes the packets: MainActivity hears nothing and shows the link down,
        // until it is back in front
        ImageButton power = main.get().findViewById(R.id.menu_button);
        assertTrue(Host.until(() -> icon(power) == R.drawable.power_button_offline, 100000));
        run.findViewById(R.id.layout_run_control_button).performClick();
        next(run, MainActivity.class);
        runner.pause();
        main.resume();
        assertTrue(Host.until(() -> icon(power) != R.drawable.power_button_offline, 100000));
        // a new run screen loads both switches straight and asks the stand-in: each shows its throw
        LayoutRailRunActivity again = openRunner(main).get();
        assertTrue(Host.until(() -> ((RCSwitch) again.rails[1][1]).getShowReverse() && ((RCSwitch) again.rails[1][3]).getShowReverse(), 100000));
    }

    /** The signed-in start, keeping MainActivity's controller for its lifecycle. */
    static ActivityController<MainActivity> start() throws Exception {
        Env.LAYOUT_IS_EDIT = false; // a new process: the access button opens the run screen
        ActivityController<MainActivity> main = Host.mainController();
        assertTrue(Host.until(() -> Env.ThrottleID > 0 && Env.ControllerConnected, 100000));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((TabHost) main.get().findViewById(R.id.main_view_tabhost)).setCurrentTabByTag("CONTROL");
        return main;
    }

    static ActivityController<LayoutRailRunActivity> openRunner(ActivityController<MainActivity> main) {
        main.get().findViewById(R.id.tab_loco_button_access).performClick();
        main.pause();
        ActivityController<LayoutRailRunActivity> runner = Robolectric.buildActivity(LayoutRailRunActivity.class, next(main.get(), LayoutRailRunActivity.class)).setup();
        frame(runner.get());
        return runner;
    }

    static int icon(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /** The intent the activity started, which must be for the given screen. */
    static Intent next(Activity a, Class<?> screen) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static DXJSONGrid grid(int y, int x, int type, int stype, int address, int reverse) {
        DXJSONGrid g = new DXJSONGrid();
        g.setGridY(y);
        g.setGridX(x);
        g.setGridType(type);
        g.setGridStype(stype);
        g.setGridText("");
        if (type == 1) {
            DXJSONBranch branch = new DXJSONBranch();
            branch.setDeviceID(address);
            branch.setReverse(reverse);
            g.setBranch(branch);
        }
        return g;
    }

    static Set<String> placed(ARail[][] rails) {
        Set<String> set = new TreeSet<>();
        for (ARail[] row : rails)
            for (ARail rail : row)
                if (rail != null) set.add(rail.getRow() + "," + rail.getColumn() + ":" + rail.getRailType());
        return set;
    }

    /** The screen point at the centre of a map cell (cells are an eighth of the shorter screen side). */
    static float[] cell(Activity a, int row, int col) {
        View grid = a.findViewById(a instanceof LayoutRailEditActivity ? R.id.layout_edit_main_grid : R.id.layout_run_main_grid);
        int[] xy = new int[2];
        grid.getLocationOnScreen(xy);
        float size = Math.min(a.getResources().getDisplayMetrics().widthPixels, a.getResources().getDisplayMetrics().heightPixels) / 8;
        return new float[]{xy[0] + (col + 0.5f) * size, xy[1] + (row + 0.5f) * size};
    }

    static float[] centre(View v) {
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        return new float[]{xy[0] + v.getWidth() / 2f, xy[1] + v.getHeight() / 2f};
    }

    static void tap(Activity a, float[] at) {
        drag(a, at, 0, at);
    }

    /** A finger down, held for the given time, moved and lifted, then the next frame. */
    static void drag(Activity a, float[] from, long hold, float[] to) {
        touch(a, MotionEvent.ACTION_DOWN, from);
        Host.run(hold);
        touch(a, MotionEvent.ACTION_MOVE, to);
        touch(a, MotionEvent.ACTION_UP, to);
        Host.run(300);
        frame(a);
    }

    static void touch(Activity a, int action, float[] at) {
        long t = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(t, t, action, at[0], at[1], 0);
        a.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Measures, lays out and draws the window as the device does after a change (Robolectric does not draw). */
    static void frame(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }
}
