/*
 * Robolectric tests that run MainActivity's control screen against the command station that the
 * ControlTest helpers feed and read, and check how values in the views map to packet fields. Each
 * test gets the activity from Host.main() and seeds the station with station(...) or the loco
 * store with add(...). It then opens the control tab with control(main), acts on the views, and
 * polls with Host.until. The poll passes once the station's copy of the loco and the views agree,
 * or fails when the timeout runs out.
 */
package com.evvadex.d9000;

import static com.evvadex.d9000.ControlTest.OTHER;
import static com.evvadex.d9000.ControlTest.add;
import static com.evvadex.d9000.ControlTest.control;
import static com.evvadex.d9000.ControlTest.drawer;
import static com.evvadex.d9000.ControlTest.icon;
import static com.evvadex.d9000.ControlTest.selected;
import static com.evvadex.d9000.ControlTest.station;
import static com.evvadex.d9000.ControlTest.stationLoco;
import static com.evvadex.d9000.ControlTest.trackOff;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.evvadex.d9000.base.POWER_MODE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import evvadex.Netpacket.V3.BasePacket;
import evvadex.Netpacket.V3.BoosterPowerDC;
import evvadex.Netpacket.V3.BoosterPowerDCC;
import evvadex.Netpacket.V3.LocoControlSpeed;
import evvadex.Netpacket.V3.base._DXDCNET_BOOSTER_AUTO_REPORT;
import evvadex.Netpacket.V3.base._DXDCNET_BOOSTER_DC_DIRECTION;
import evvadex.Netpacket.V3.base._DXDCNET_BOOSTER_OUTPUT_V;
import evvadex.Netpacket.V3.base._DXDCNET_BOOSTER_POWER;
import evvadex.Netpacket.V3.base._DXDCNET_LOCO_DIRECTION;
import evvadex.Netpacket.V3.base._DXDCNET_LOCO_SPEED_MODE;

/** The rules under the control jobs, against the stand-in: speed steps, function groups, power state. */
@RunWith(RobolectricTestRunner.class)
public class ControlRulesTest {

    @Test
    public void barStepsAreDccSpeedsPlusOne() throws Exception {
        MainActivity main = Host.main();
        // the station already runs loco 44 backwards at speed 65: taking it shows bar 64, reverse
        station(new LocoControlSpeed(OTHER, false, 44, _DXDCNET_LOCO_DIRECTION.T_LOCO_DIRECTION_R, 65, _DXDCNET_LOCO_SPEED_MODE.T_SPEED_MODE_128));
        // Loco 44 is stored after the station already holds its speed, so opening control has to
        // take the running state from the station instead of starting from zero.
        add("Steps", 44, false, -1, 0);
        control(main);
        SeekBar bar = main.findViewById(R.id.tab_loco_seekbar_loco_dcc);
        // The bar holds the DCC speed minus one: the station's 65 shows as 64.
        assertTrue(Host.until(() -> bar.getProgress() == 64
                && icon(main.findViewById(R.id.tab_loco_button_reverse)) == R.drawable.loco_button_reverse_selected, 3000));
        // Tracing the cases: bars 126, 2 and 1 send speeds 127, 3 and 2, but bar 0 sends 0, not 1.
        // The bar must also stay where it was set, so the station's answer does not move it.
        for (int progress : new int[]{126, 2, 1, 0}) {
            bar.setProgress(progress);
            assertTrue("bar " + progress, Host.until(() -> stationLoco(44).getLocoSpeed() == (progress == 0 ? 0 : progress + 1)
                    && bar.getProgress() == progress, 3000));
        }
    }

    @Test
    public void drawerKeepsThePickedWagonWithNoLocoStored() throws Exception {
        MainActivity main = Host.main();
        // Without track power off the drawer does not open, and the wagon pick below could not be
        // made.
        trackOff(main); // the drawer opens in DCC only
        add("Coach A", 45, true, -1, 0);
        // The returned id is kept so the check at the end compares against the row actually stored
        // for Coach B.
        int coachB = add("Coach B", 46, true, -1, 0);
        control(main);
        main.findViewById(R.id.tab_loco_image_loco).performClick();
        assertTrue(drawer(main, true));
        main.findViewById(R.id.leftmenu_tab_wagon).performClick();
        ((ListView) main.findViewById(R.id.leftmenu_list_wagons)).performItemClick(null, 1, 1);
        assertTrue(drawer(main, false));
        // the drawer reloads its lists: the picked wagon stays current
        main.findViewById(R.id.tab_loco_image_loco).performClick();
        assertTrue(drawer(main, true));
        // Reopening the drawer reloads its lists; the current id must still be Coach B's, not
        // reset because no loco is stored.
        assertEquals(coachB, Env.CurrentLocoID);
    }

    @Test
    public void functionsF0toF68GoInTheirGroups() throws Exception {
        MainActivity main = Host.main();
        // the first and last function of each group: F0-F4 and F5-F12 (group 1), then 8 a group
        int[] functions = {0, 1, 4, 5, 12, 13, 20, 21, 28, 29, 36, 37, 44, 45, 52, 53, 60, 61, 68};
        add("Groups", 45, false, -1, functions);
        control(main);
        GridView grid = main.findViewById(R.id.tab_loco_grid_functions);
        for (int i = 0; i < functions.length; i++) {
            int position = i;
            // Tile i carries functions[i], so each press sends a different group boundary.
            grid.performItemClick(null, i, i);
            // the station's ack turns on this function and no other
            assertTrue("F" + functions[i], Host.until(() -> {
                int on = 0;
                for (int j = 0; j < functions.length; j++) on += selected(grid, j) ? 1 : 0;
                return on == position + 1 && selected(grid, position);
            }, 3000));
        }
        // Only F0 to F28 are compared with the station's array. binarySearch works here because
        // functions is sorted in ascending order.
        boolean[] held = stationLoco(45).getFunction();
        for (int f = 0; f <= 28; f++)
            assertEquals("F" + f, Arrays.binarySearch(functions, f) >= 0, held[f]);
    }

    @Test
    public void powerButtonShowsTheStationsStatus() throws Exception {
        MainActivity main = Host.main();
        trackOff(main);
        View power = main.findViewById(R.id.menu_button);
        _DXDCNET_BOOSTER_AUTO_REPORT report = _DXDCNET_BOOSTER_AUTO_REPORT.ON;
        _DXDCNET_BOOSTER_DC_DIRECTION positive = _DXDCNET_BOOSTER_DC_DIRECTION.POSITIVE;
        // another throttle switches the booster; the app learns it from the station's status,
        // which it asks for about once a second
        Object[][] cases = {
                {new BoosterPowerDCC(OTHER, 1, _DXDCNET_BOOSTER_POWER.ON, report, _DXDCNET_BOOSTER_OUTPUT_V.V3_N), POWER_MODE.N, R.drawable.power_button_on_dcc},
                {new BoosterPowerDCC(OTHER, 1, _DXDCNET_BOOSTER_POWER.ON, report, _DXDCNET_BOOSTER_OUTPUT_V.V3_G), POWER_MODE.G, R.drawable.power_button_on_dcc},
                {new BoosterPowerDCC(OTHER, 1, _DXDCNET_BOOSTER_POWER.ON, report, _DXDCNET_BOOSTER_OUTPUT_V.V3_HO), POWER_MODE.HO, R.drawable.power_button_on_dcc},
                {new BoosterPowerDC(OTHER, 1, _DXDCNET_BOOSTER_POWER.ON, positive, report, 50), POWER_MODE.DC, R.drawable.power_button_on_dc},
                {new BoosterPowerDC(OTHER, 1, _DXDCNET_BOOSTER_POWER.OFF, positive, report, 0), POWER_MODE.DC, R.drawable.power_button_off},
                {new BoosterPowerDCC(OTHER, 1, _DXDCNET_BOOSTER_POWER.OFF, report, _DXDCNET_BOOSTER_OUTPUT_V.V3_HO), POWER_MODE.HO, R.drawable.power_button_off}};
        // Each case is the booster packet, the power mode it must set, and the icon the power
        // button must show.
        for (Object[] c : cases) {
            station((BasePacket) c[0]);
            // The expected IsPowerOn comes from the icon: only the off drawable means power is
            // off.
            boolean on = (int) c[2] != R.drawable.power_button_off;
            // The 20000 ms limit leaves room for many status polls before the mode, icon and flag
            // must all agree.
            assertTrue(c[1] + " " + on, Host.until(() -> main.GetPowerMode() == c[1] && icon(power) == (int) c[2] && main.IsPowerOn == on, 20000));
        }
    }
}
