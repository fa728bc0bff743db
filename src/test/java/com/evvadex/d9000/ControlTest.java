/*
 * Walks the user flows from MainActivity after sign-in: the first-boot guide, tabs and the back
 * key, track power and the mode menu with a booster alarm, the loco drawer, driving, functions,
 * and the DC panel with its meters. Checks run both ways. A view is driven and the station is then
 * queried as throttle OTHER over its own loopback socket, or the station is changed and the view
 * is awaited through Host.until. The helpers are package-visible for ControlRulesTest, and the
 * station's state carries from one test to the next.
 */
package com.evvadex.d9000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.evvadex.d9000.base.POWER_MODE;
import com.evvadex.d9000.control.meter.ControlMeterText;
import com.evvadex.d9000.database.DBLocoManage;
import com.evvadex.d9000.entity.Loco;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import evvadex.Netpacket.V3.BasePacket;
import evvadex.Netpacket.V3.DeviceFeedback;
import evvadex.Netpacket.V3.LocoControlRelease;
import evvadex.Netpacket.V3.LocoControlRequest;
import evvadex.Netpacket.V3.LocoControlStatus;
import evvadex.Netpacket.V3.LocoControlStatusAck;
import evvadex.Netpacket.V3.StatusRequest;
import evvadex.Netpacket.V3.base._DXDCNET_BOOSTER_DC_DIRECTION;
import evvadex.Netpacket.V3.base._DXDCNET_BOOSTER_OUTPUT_MODE;
import evvadex.Netpacket.V3.base._DXDCNET_BOOSTER_POWER;
import evvadex.Netpacket.V3.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_LOCO_DIRECTION;
import evvadex.android.Parameters;
import evvadex.webservice.data.dbLocoData;
import evvadex.webservice.data.dbLocoFunction;

/**
 * Jobs J2, J3, J5-J8: each from the signed-in start against the command-station stand-in,
 * through the views MainActivity shows. The stand-in keeps its state for the whole JVM, so each
 * test drives its own loco address and leaves the track off in HO.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlTest {

    /** Another throttle's id, used by the test's own socket. */
    static final int OTHER = 100;

    // ---- helpers ----

    /** Stores a loco or wagon as the garage does; the function of number momentary is momentary. */
    static int add(String name, int address, boolean wagon, int momentary, int... functions) {
        Loco loco = new Loco();
        loco.setLocoName(name);
        loco.setLocoAddress(address);
        loco.setIsWagon(wagon);
        List<dbLocoFunction> list = new ArrayList<>();
        for (int f : functions) {
            dbLocoFunction function = new dbLocoFunction();
            function.add = f;
            function.name = "F" + f;
            // mode 1 marks the momentary function and 0 a toggle. Passing -1 makes every function
            // a toggle, since no function number is negative.
            function.mode = f == momentary ? 1 : 0;
            list.add(function);
        }
        loco.setLocoFunctions(list);
        // The id is not returned by the save, so the row is found again by name in the signed-in
        // user's list. With duplicate names, the first match in list order wins.
        loco.SaveToData();
        for (dbLocoData d : wagon ? DBLocoManage.GetLocalWagon(Env.UserID) : DBLocoManage.GetLocalLoco(Env.UserID))
            if (d.loco_name.equals(name)) return d._id;
        // Reached only when no row with this name exists for Env.UserID after the save.
        throw new AssertionError("not stored: " + name);
    }

    /** Sends one frame to the stand-in from the test's own socket (another throttle) and returns its answer, if any. */
    static BasePacket station(BasePacket p) {
        try (DatagramSocket socket = new DatagramSocket()) {
            // The 3000 ms timeout turns a missing answer into an exception instead of a hang.
            socket.setSoTimeout(3000);
            socket.send(new DatagramPacket(p.data, p.data.length, InetAddress.getLoopbackAddress(), Host.STATION_PORT));
            // A release gets no reply, so waiting for one would only run into the timeout.
            if (p.getCommandType() == _DXDCNET_COMMAND_TYPE.T_COMMAND_LOCO_CONTROL_RELEASE) return null; // no answer
            // Replies go into a 64-byte buffer and are trimmed to the received length. A longer
            // datagram would be cut off.
            DatagramPacket reply = new DatagramPacket(new byte[64], 64);
            socket.receive(reply);
            return new BasePacket(Arrays.copyOf(reply.getData(), reply.getLength()));
        } catch (Exception e) {
            // Checked exceptions, the timeout included, are rethrown unchecked so lambdas passed
            // to Host.until need no handling.
            throw new RuntimeException(e);
        }
    }

    /** What the stand-in holds for a loco. */
    static LocoControlStatusAck stationLoco(int address) {
        // The flag is set for addresses above 127, as j6 does when holding 300 as another
        // throttle.
        return new LocoControlStatusAck(station(new LocoControlStatus(OTHER, address > 127, address)));
    }

    static int icon(View button) {
        // Reads the resource id the button's current drawable was created from, so icon checks
        // compare R.drawable ids. A view that is not an ImageButton throws ClassCastException.
        return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
    }

    static float meter(MainActivity main, int id) {
        try {
            // ControlMeterText keeps its reading in the private field value, read here by
            // reflection from the view_text child of the meter with the given id. Renaming that
            // field breaks every meter check.
            Field value = ControlMeterText.class.getDeclaredField("value");
            value.setAccessible(true);
            return value.getFloat(main.findViewById(id).findViewById(R.id.view_text));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Leaves the CONTROL tab and comes back: the tab (re)loads the current loco, else the first one. */
    static void showControl(MainActivity main) {
        TabHost tabs = main.findViewById(R.id.main_view_tabhost);
        // Selecting CONTROL while it is already current changes no tab, hence the hop through
        // GARAGE.
        tabs.setCurrentTabByTag("GARAGE");
        tabs.setCurrentTabByTag("CONTROL");
    }

    /** Runs the drawer's animation frames until it is open or closed. */
    static boolean drawer(MainActivity main, boolean open) {
        DrawerLayout drawer = main.findViewById(R.id.main_fragment_loco);
        return Host.until(() -> {
            // computeScroll steps the drawer's scroller on each poll, so the animation moves
            // forward between checks.
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START) == open;
        }, 3000);
    }

    /** The stand-in's booster status. */
    static DeviceFeedback booster() {
        // Asks for booster address 1, the only booster these tests use.
        return new DeviceFeedback(station(new StatusRequest(OTHER, _DXDCNET_DEVICE_TYPE.T_BOOSTER, 1)));
    }

    /**
     * Leaves the track off in DCC HO, as the menu's HO does, unless the stand-in is so already:
     * the app sends each packet from a thread of its own, so a send that changes nothing could
     * still land after the test's next packet.
     */
    static void trackOff(MainActivity main) {
        View power = main.findViewById(R.id.menu_button);
        BooleanSupplier offHO = () -> {
            // The booster is read fresh from the station on every poll.
            DeviceFeedback b = booster();
            return b.getBOOSTER_POWER() == _DXDCNET_BOOSTER_POWER.OFF && b.getBOOSTER_OUTPUT_MODE() == _DXDCNET_BOOSTER_OUTPUT_MODE.V_DCC
                    && (b.getBoosterVoltageSet() & 0xFF) == 160;
        };
        // Off means power OFF, DCC output and a voltage setting of 160, the value HO leaves (G
        // leaves 190, see j3).
        if (!offHO.getAsBoolean()) {
            // Waits until the button leaves the offline icon, meaning the app has heard from the
            // station, before picking a mode.
            assertTrue(Host.until(() -> icon(power) != R.drawable.power_button_offline, 20000));
            main.PowerModeSelect(POWER_MODE.HO);
            // The station itself must show off in HO before the app's view is checked.
            assertTrue(Host.until(offHO, 3000));
        }
        // Whether a packet was sent or not, the app must end up showing power off and the DCC
        // panel, which later tests assume.
        assertTrue(Host.until(() -> !main.IsPowerOn && icon(power) == R.drawable.power_button_off
                && main.findViewById(R.id.tab_loco_view_dcc).getVisibility() == View.VISIBLE, 20000));
    }

    /** Takes the first loco through the CONTROL tab and waits for the station's grant. */
    static void control(MainActivity main) {
        showControl(main);
        // Stop becomes enabled only after the station grants control, so this waits for the grant.
        // j6 relies on it staying disabled while another throttle holds the loco.
        assertTrue(Host.until(main.findViewById(R.id.tab_loco_button_stop)::isEnabled, 5000));
    }

    static boolean selected(GridView grid, int position) {
        // Grid items are maps. The selected entry is compared as text, so a 1 stored either as a
        // number or as a string reads as on.
        return "1".equals(String.valueOf(((Map<?, ?>) grid.getAdapter().getItem(position)).get("selected")));
    }

    // ---- jobs ----

    @Test
    public void j2MainScreenGuideTabsAndBack() throws Exception {
        MainActivity main = Host.main();
        // first boot: the user guide, once
        assertNotNull(Host.dialog(main.getString(R.string.dialog_msg_user_guide)));
        // The guide being shown leaves the first_boot marker under FIRST_BOOT in the D9000_PARAM
        // preferences.
        assertEquals("first_boot", new Parameters(RuntimeEnvironment.getApplication(), "D9000_PARAM").ReadString("FIRST_BOOT"));
        TabHost tabs = main.findViewById(R.id.main_view_tabhost);
        View power = main.findViewById(R.id.menu_button);
        tabs.setCurrentTabByTag("USER");
        // The power button hides on the USER tab and comes back on CONTROL.
        assertEquals(View.INVISIBLE, power.getVisibility());
        // back pops a child screen, then asks to exit; cancel keeps the app
        main.ChangeUserLicence();
        Fragment user = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_userset);
        // The licence screen is a child fragment of the user-set fragment, so the count is read
        // from that fragment's child manager.
        assertTrue(Host.until(() -> user.getChildFragmentManager().getBackStackEntryCount() == 1, 2000));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(Host.until(() -> user.getChildFragmentManager().getBackStackEntryCount() == 0, 2000));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        // The exit dialog is recognised by its title, the app name.
        assertEquals(main.getString(R.string.app_name), String.valueOf(shadowOf(exit).getTitle()));
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Host.run(100) lets the click's posted work run before the dialog and activity are
        // checked.
        Host.run(100);
        assertFalse(exit.isShowing() || main.isFinishing());
        tabs.setCurrentTabByTag("CONTROL");
        assertEquals(View.VISIBLE, power.getVisibility());
    }

    @Test
    public void j3TrackPowerModeMenuAndAlarm() throws Exception {
        MainActivity main = Host.main();
        trackOff(main);
        View power = main.findViewById(R.id.menu_button);
        power.performClick();
        // One click with the track off turns it on in the current DCC mode.
        assertTrue(Host.until(() -> main.IsPowerOn && icon(power) == R.drawable.power_button_on_dcc, 3000));
        power.performLongClick();
        assertFalse(main.IsMenuExpand); // no mode change while the track is on
        power.performClick();
        // Both the icon and the station must show off before the long click, since the menu opens
        // only while the track is off.
        assertTrue(Host.until(() -> icon(power) == R.drawable.power_button_off && booster().getBOOSTER_POWER() == _DXDCNET_BOOSTER_POWER.OFF, 3000));
        power.performLongClick();
        assertTrue(main.IsMenuExpand);
        // menu_dcc_g moves the station's voltage setting to 190, against 160 for HO.
        main.findViewById(R.id.menu_dcc_g).performClick();
        assertTrue(Host.until(() -> (booster().getBoosterVoltageSet() & 0xFF) == 190, 3000)); // before the next send
        power.performClick();
        assertTrue(Host.until(() -> main.IsPowerOn && icon(power) == R.drawable.power_button_on_dcc, 3000));
        // The mode stays G once the track is back on.
        assertEquals(POWER_MODE.G, main.GetPowerMode());

        // The stand-in raises no alarms: a booster status with the current and voltage alarm bits
        // enters where the UDP link hands over the station's frames.
        BasePacket alarm = new BasePacket(13);
        alarm.setDeviceType(_DXDCNET_DEVICE_TYPE.T_BOOSTER);
        alarm.setDeviceAddress(1);
        alarm.setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_NET_DEVICE_STATUS);
        // Bytes 5 and 6 both carry 190, matching the G setting. Byte 11 holds the alarm bits for
        // the two alarms the dialog then lists.
        alarm.data[5] = alarm.data[6] = (byte) 190;
        alarm.data[11] = (byte) 0x95;
        // VerifyData runs last, once every byte is in place.
        alarm.VerifyData();
        main.onReceiveData(alarm.data);
        assertTrue(Host.until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog, 2000));
        ProgressDialog shown = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Each alarm name is followed by a space, current first, so the message ends with a
        // trailing space.
        assertEquals(main.getString(R.string.alarm_current) + " " + main.getString(R.string.alarm_voltage) + " ",
                String.valueOf(shadowOf(shown).getMessage()));
        // the station's next status has no alarm: the dialog closes
        assertTrue(Host.until(() -> !shown.isShowing(), 20000));
        // Track on in G would carry over at the station, so the booster is put back off in HO.
        trackOff(main);
    }

    @Test
    public void j5DrawerPicksLocoOrWagon() throws Exception {
        MainActivity main = Host.main();
        trackOff(main); // the drawer opens in DCC only
        add("Alpha", 41, false, -1, 0);
        int beta = add("Beta", 43, false, -1, 0);
        control(main);
        SeekBar bar = main.findViewById(R.id.tab_loco_seekbar_loco_dcc);
        // From stop, one speed_up press moves the bar to 1 and the station's speed to 2.
        main.findViewById(R.id.tab_loco_button_speed_up).performClick();
        assertTrue(Host.until(() -> stationLoco(41).getLocoSpeed() == 2, 3000));

        main.findViewById(R.id.tab_loco_image_loco).performClick();
        assertTrue(drawer(main, true));
        ListView locos = main.findViewById(R.id.leftmenu_list_locos);
        // Alpha is listed first, so clicking position 1 picks Beta.
        assertEquals("Alpha", ((Map<?, ?>) locos.getAdapter().getItem(0)).get("name"));
        locos.performItemClick(null, 1, 1);
        assertTrue(drawer(main, false));
        // the drawer reloads its lists with no wagon stored: the pick stays current
        main.findViewById(R.id.tab_loco_image_loco).performClick();
        assertTrue(drawer(main, true));
        // Env.CurrentLocoID still holds the drawer's pick after the lists reload.
        assertEquals(beta, Env.CurrentLocoID);
        ((DrawerLayout) main.findViewById(R.id.main_fragment_loco)).closeDrawer(GravityCompat.START);
        assertTrue(drawer(main, false));

        // The wagon is stored only now, so the wagon tab has exactly one entry at position 0.
        int coach = add("Coach", 42, true, -1, 0);
        main.findViewById(R.id.tab_loco_image_loco).performClick();
        assertTrue(drawer(main, true));
        main.findViewById(R.id.leftmenu_tab_wagon).performClick();
        ListView wagons = main.findViewById(R.id.leftmenu_list_wagons);
        assertEquals(View.VISIBLE, wagons.getVisibility());
        wagons.performItemClick(null, 0, 0);
        assertTrue(drawer(main, false));
        assertEquals(coach, Env.CurrentLocoID);
        // The pick is also stored as D9000_PARAM_CURRENT_LOCO.
        assertEquals(coach, new Parameters(main, "D9000_PARAM").ReadInt("D9000_PARAM_CURRENT_LOCO"));
        assertEquals("Coach", ((TextView) main.findViewById(R.id.tab_loco_text_loco_name)).getText().toString());
        // the pick takes control of its own address and starts from its own state
        assertTrue(Host.until(() -> main.findViewById(R.id.tab_loco_button_stop).isEnabled() && bar.getProgress() == 0, 5000));
        main.findViewById(R.id.tab_loco_button_speed_up).performClick();
        assertTrue(Host.until(() -> stationLoco(42).getLocoSpeed() == 2, 3000));
        // Loco 41 keeps speed 2, so switching to another pick does not stop the previous loco.
        assertEquals(2, stationLoco(41).getLocoSpeed());
    }

    @Test
    public void j6DriveLoco() throws Exception {
        MainActivity main = Host.main();
        station(new LocoControlRequest(OTHER, true, 300)); // another throttle holds loco 300
        add("Big", 300, false, -1, 0);
        View stop = main.findViewById(R.id.tab_loco_button_stop);
        showControl(main);
        assertTrue(Host.until(() -> "Big".contentEquals(((TextView) main.findViewById(R.id.tab_loco_text_loco_name)).getText()), 2000));
        // until returning false after 1500 ms proves the button stayed disabled all that time.
        assertFalse(Host.until(stop::isEnabled, 1500)); // the ack names the other throttle
        // Releasing as OTHER frees 300 for the app's own request when control shows the tab again.
        station(new LocoControlRelease(OTHER, true, (short) 300));
        control(main);

        // bar position p drives DCC speed p + 1 (speed 1 is the emergency stop)
        SeekBar bar = main.findViewById(R.id.tab_loco_seekbar_loco_dcc);
        main.findViewById(R.id.tab_loco_button_speed_up).performClick();
        // From stop, speed_up gives bar 1 and speed 2.
        assertTrue(Host.until(() -> stationLoco(300).getLocoSpeed() == 2 && bar.getProgress() == 1, 3000));
        bar.setProgress(100);
        // Bar 100 maps to speed 101.
        assertTrue(Host.until(() -> stationLoco(300).getLocoSpeed() == 101, 3000));
        main.findViewById(R.id.tab_loco_button_speed_down).performClick();
        // speed_down from bar 100 gives bar 99 and speed 100.
        assertTrue(Host.until(() -> stationLoco(300).getLocoSpeed() == 100 && bar.getProgress() == 99, 3000));
        main.findViewById(R.id.tab_loco_button_reverse).performClick();
        assertTrue(Host.until(() -> stationLoco(300).getDirection() == _DXDCNET_LOCO_DIRECTION.T_LOCO_DIRECTION_R
                && icon(main.findViewById(R.id.tab_loco_button_reverse)) == R.drawable.loco_button_reverse_selected, 3000));
        // Reversing keeps the speed at 100.
        assertEquals(100, stationLoco(300).getLocoSpeed());
        stop.performClick();
        // Stop sends speed 0, not 1, and zeroes the bar.
        assertTrue(Host.until(() -> stationLoco(300).getLocoSpeed() == 0 && bar.getProgress() == 0, 3000));
    }

    @Test
    public void j7FunctionsToggleAndMomentary() throws Exception {
        MainActivity main = Host.main();
        // Stores F0 and F2, with F2 momentary, so grid position 1 is F2.
        add("Lights", 43, false, 2, 0, 2);
        control(main);
        GridView grid = main.findViewById(R.id.tab_loco_grid_functions);
        grid.performItemClick(null, 0, 0);
        // A click on a toggle flips both the grid cell and the station, and the second click turns
        // it back off.
        assertTrue(Host.until(() -> selected(grid, 0) && stationLoco(43).getFunction()[0], 3000));
        grid.performItemClick(null, 0, 0);
        assertTrue(Host.until(() -> !selected(grid, 0) && !stationLoco(43).getFunction()[0], 3000));
        // F2 is momentary: on while the button is held
        View horn = grid.getAdapter().getView(1, null, grid).findViewById(R.id.loco_grid_image_function);
        // Down alone must turn F2 on, and up must turn it off, where a click on a toggle would
        // flip it.
        horn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(Host.until(() -> stationLoco(43).getFunction()[2], 3000));
        horn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(Host.until(() -> !stationLoco(43).getFunction()[2], 3000));
    }

    @Test
    public void j8DcPanelAndMeters() throws Exception {
        MainActivity main = Host.main();
        trackOff(main);
        View power = main.findViewById(R.id.menu_button);
        // From off in HO, this click turns the track on.
        power.performClick();
        // the meters show the station's own booster report: V and A in 0.1 units, T in degrees
        assertTrue(Host.until(() -> {
            DeviceFeedback f = booster();
            // 16.0 V is the HO setting 160 in 0.1 units. Current and temperature are compared with
            // the station's report taken on the same poll.
            return main.IsPowerOn && meter(main, R.id.tab_loco_uc_meter_v) == 16.0f
                    && meter(main, R.id.tab_loco_uc_meter_a) == (f.getBoosterCurrentOut() & 0xFF) / 10f
                    && meter(main, R.id.tab_loco_uc_meter_t) == (f.getBoosterTemperature() & 0xFF);
        }, 3000));
        power.performClick();
        // the app shows off at once: wait for the stand-in before the next send
        assertTrue(Host.until(() -> !main.IsPowerOn && booster().getBOOSTER_POWER() == _DXDCNET_BOOSTER_POWER.OFF, 3000));
        // The long click opens the mode menu, which is allowed now that the track is off.
        power.performLongClick();
        main.findViewById(R.id.menu_dc).performClick();
        // The DC panel replaces the DCC one, and the station's output switches to DC.
        assertTrue(Host.until(() -> main.findViewById(R.id.tab_loco_view_dc).getVisibility() == View.VISIBLE
                && booster().getBOOSTER_OUTPUT_MODE() == _DXDCNET_BOOSTER_OUTPUT_MODE.V_DC, 3000));
        power.performClick();
        assertTrue(Host.until(() -> icon(power) == R.drawable.power_button_on_dc, 3000));
        SeekBar dc = main.findViewById(R.id.tab_loco_seekbar_dc);
        assertTrue(Host.until(dc::isEnabled, 3000));
        dc.setProgress(120);
        // DC progress 120 shows as 12.0 on the V meter, in the same 0.1 units.
        assertTrue(Host.until(() -> meter(main, R.id.tab_loco_uc_meter_v) == 12.0f, 3000));
        Thread.sleep(20); // TabLoco drops a DC send within 10 ms of the last one
        main.findViewById(R.id.tab_loco_button_reverse_dc).performClick();
        assertTrue(Host.until(() -> booster().getBOOSTER_DC_DIRECTION() == _DXDCNET_BOOSTER_DC_DIRECTION.NEGATIVE
                && icon(main.findViewById(R.id.tab_loco_button_reverse_dc)) == R.drawable.loco_button_reverse_selected, 3000));
        // Reversing leaves the DC progress at 120.
        assertEquals(120, dc.getProgress());
        main.findViewById(R.id.tab_loco_button_stop_dc).performClick();
        // Stop zeroes both the DC bar and the voltage meter.
        assertTrue(Host.until(() -> dc.getProgress() == 0 && meter(main, R.id.tab_loco_uc_meter_v) == 0f, 3000));
        // Switches back from DC to off in HO for the next test.
        trackOff(main);
    }
}
