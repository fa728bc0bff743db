package com.evvadex.d9000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.evvadex.d9000.layout.controls.ARail;
import com.evvadex.d9000.layout.controls.RCSwitch;
import com.evvadex.d9000.layout.json.DXJSONGrid;
import com.evvadex.d9000.layout.json.DXJSONLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import evvadex.Netpacket.V3.AccessoryControlDcc;
import evvadex.Netpacket.V3.BasePacket;
import evvadex.Netpacket.V3.base._DXDCNET_COMMAND_TYPE;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;

/** The rules beneath the layout screens: rail types in the JSON file, switch addresses, switch status bits. */
@RunWith(RobolectricTestRunner.class)
public class LayoutRulesTest {

    @Test
    public void railTypesLoadFromJsonAndSaveBack() {
        List<DXJSONGrid> grids = new ArrayList<>();
        Set<String> expected = new TreeSet<>();
        for (int s = 0; s < 10; s++) {
            grids.add(LayoutTest.grid(0, s, 0, s, 0, 0));
            expected.add("0," + s + ":" + (100 + s));
        }
        for (int s = 0; s < 8; s++) {
            grids.add(LayoutTest.grid(2, s, 1, s, 500 + s, s % 2));
            expected.add("2," + s + ":" + (200 + s));
        }
        grids.get(13).setGridText("S3");
        LayoutRailRunActivity run = runner(grids.toArray(new DXJSONGrid[0]));
        assertEquals(expected, LayoutTest.placed(run.rails));
        RCSwitch s3 = (RCSwitch) run.rails[2][3];
        assertEquals("S3 503 true", s3.getText() + " " + s3.getAddress() + " " + s3.getIsReverse());
        // the editor loads the same station and saves it back grid for grid
        LayoutRailEditActivity edit = Robolectric.buildActivity(LayoutRailEditActivity.class).setup().get();
        Host.run(100);
        edit.findViewById(R.id.layout_edit_save_button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.run(100);
        assertEquals(canonical(grids), canonical(LayoutFile.readLayout(edit, 0).getStations().get(0).getGrids()));
        edit.findViewById(R.id.layout_edit_back_button).performClick();
        LayoutTest.next(edit, LayoutRailRunActivity.class);
    }

    @Test
    public void switchAddressGivesGroupAndPort() {
        // 1 and 4 are ports 0 and 3 of group 1, 13 is port 0 of group 4, 1024 is port 3 of group 256
        // (bit 8 of the group in byte 6); 0 is out of range
        int[] addresses = {1, 4, 13, 1024, 0};
        DXJSONGrid[] grids = new DXJSONGrid[addresses.length];
        for (int i = 0; i < addresses.length; i++) grids[i] = LayoutTest.grid(1, 2 * i, 1, 0, addresses[i], 0);
        LayoutRailRunActivity run = runner(grids);
        for (int i = 0; i < addresses.length; i++) LayoutTest.tap(run, LayoutTest.cell(run, 1, 2 * i));
        LayoutTest.tap(run, LayoutTest.cell(run, 1, 0));
        List<String> throwsSent = new ArrayList<>();
        Set<Integer> asked = new TreeSet<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EVVADEX_D9000")) {
            // the frames sent, as the app's trace logs them (MainActivity threads of earlier tests may log others)
            if (!item.msg.startsWith("<<SEND") || !item.msg.contains("| [0x12]")) continue;
            String[] hex = item.msg.substring(item.msg.indexOf('(') + 1, item.msg.indexOf(')')).split(" ");
            int[] d = new int[hex.length];
            int xor = 0;
            for (int i = 0; i < hex.length; i++) {
                d[i] = Integer.parseInt(hex[i], 16);
                if (i >= 2 && i < hex.length - 1) xor ^= d[i];
            }
            // AccessoryControlDcc from the throttle at address 1, with its check byte
            assertEquals("FF FF 17 01 12", String.join(" ", java.util.Arrays.copyOf(hex, 5)));
            assertEquals(xor, d[8]);
            assertEquals(0, d[6] & 0x38); // the 9-bit address form
            int group = (d[6] & 0x01) * 256 + d[5];
            if ((d[6] & 0x40) != 0) asked.add(group);
            else throwsSent.add("g" + group + " p" + (d[7] & 0x03) + ((d[7] & 0x40) == 0 ? " L" : " R") + ((d[7] & 0x80) != 0 ? " on" : " off"));
        }
        assertEquals("[g1 p0 L on, g1 p0 L off, g1 p3 L on, g1 p3 L off, g4 p0 L on, g4 p0 L off, g256 p3 L on, g256 p3 L off,"
                + " g1 p0 R on, g1 p0 R off]", throwsSent.toString());
        // the status of each group is asked once a layout pass (address 0 counts as group 1)
        assertEquals("[1, 4, 256]", asked.toString());
        assertEquals(false, ((RCSwitch) run.rails[1][8]).getShowReverse());
        // the narrow form is chosen by its flag and holds bits 8-10 of the address
        AccessoryControlDcc narrow = new AccessoryControlDcc((byte) 1, false, 600, 0);
        assertEquals(false, narrow.Is9BitAddress());
        assertEquals(600, narrow.getDeviceAddress());
    }

    @Test
    public void statusBitsSetTheShownPosition() {
        // group 100 holds addresses 397..400 on ports 0..3, 398 is reversed; 401 is port 0 of group 101
        LayoutRailRunActivity run = runner(LayoutTest.grid(0, 0, 1, 0, 397, 0), LayoutTest.grid(0, 1, 1, 0, 398, 1),
                LayoutTest.grid(0, 2, 1, 0, 399, 0), LayoutTest.grid(0, 3, 1, 0, 400, 0), LayoutTest.grid(0, 4, 1, 0, 401, 0));
        // left of port 0, right of port 1, both of port 2 (an error), neither of port 3
        status(run, 1, 100, 0x01 | 0x20 | 0x44);
        assertEquals("true true false false false", shown(run));
        ((RCSwitch) run.rails[0][2]).setShowReverse(true);
        ((RCSwitch) run.rails[0][3]).setShowReverse(true);
        status(run, 1, 100, 0x10 | 0x02 | 0x44);
        assertEquals("false false true true false", shown(run));
        // another device's status frame is not the accessories'
        status(run, 2, 101, 0x01);
        assertEquals("false false true true false", shown(run));
    }

    /** Saves a station of these grids as layout0.txt and opens the run screen, which loads it. */
    static LayoutRailRunActivity runner(DXJSONGrid... grids) {
        DXJSONLayout layout = new DXJSONLayout();
        for (DXJSONGrid g : grids) layout.getStations().get(0).AddGrid(g);
        assertTrue(LayoutFile.saveLayout(RuntimeEnvironment.getApplication(), layout));
        LayoutRailRunActivity run = Robolectric.buildActivity(LayoutRailRunActivity.class).setup().get();
        Host.run(100);
        LayoutTest.frame(run);
        return run;
    }

    static Set<String> canonical(List<DXJSONGrid> grids) {
        Set<String> set = new TreeSet<>();
        for (DXJSONGrid g : grids)
            set.add(g.getGridY() + "," + g.getGridX() + " " + g.getGridType() + "/" + g.getGridStype() + " '" + g.getGridText() + "'"
                    + (g.getBranch() == null ? "" : " @" + g.getBranch().getDeviceID() + " r" + g.getBranch().getReverse()));
        return set;
    }

    /** A DCC accessory status frame of the command station, as the device sends it. */
    static void status(LayoutRailRunActivity run, int from, int group, int positions) {
        BasePacket p = new BasePacket(13);
        p.setDeviceType(_DXDCNET_DEVICE_TYPE.T_COMMAND_STATION);
        p.setDeviceAddress(from);
        p.setCommandType(_DXDCNET_COMMAND_TYPE.T_COMMAND_NET_DEVICE_STATUS);
        p.data[5] = (byte) group;
        p.data[6] = (byte) (group >> 8 & 0x01);
        p.data[8] = (byte) positions;
        p.VerifyData();
        run.onReceiveData(p.data);
        Host.run(50);
    }

    static String shown(LayoutRailRunActivity run) {
        StringBuilder sb = new StringBuilder();
        for (ARail rail : run.rails[0])
            if (rail != null) sb.append(sb.length() > 0 ? " " : "").append(((RCSwitch) rail).getShowReverse());
        return sb.toString();
    }
}
