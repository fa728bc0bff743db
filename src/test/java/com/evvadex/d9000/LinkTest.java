/*
 * Checks the device link from a cold start. Env's id, version, MAC and protect fields are cleared
 * and MainActivity is started through Host. Host.until then polls until the station's answers have
 * filled them in and the power icon has left OFFLINE. UDPConnection is then pointed at a local
 * socket that never answers, which must turn the icon back to OFFLINE. Restoring Host.STATION_PORT
 * in finally must bring the link back, so later tests keep a working station.
 */
package com.evvadex.d9000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageButton;

import com.evvadex.d9000.control.ThrottleIDShortCut;
import com.evvadex.d9000.net.UDPConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

/** J4 device link: throttle id, version/MAC/parameter reads, online and offline power icon. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {

    /** Looper time for a few passes of the link thread, which runs on real time (a looper step of 50 ms takes about 5 ms). */
    private static final int PASSES = 10 * (Env.NET_CHECK_INTERVAL + 3000);

    private static int icon(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void throttleIdReadsAndOfflineDetection() throws Exception {
        // Cleared first, so each wait below can succeed only on values read in this test.
        Env.ThrottleID = 0;
        Env.D9000_VERSION_MAIN_HARD = Env.D9000_VERSION_MAIN_SOFT = Env.D9000_VERSION_CORE_HARD = Env.D9000_VERSION_CORE_SOFT = 0;
        Arrays.fill(Env.D9000_MAC, (byte) 0);
        // -1 rather than 0 because the wait below takes any value >= 0 as an answer, and 0 may be
        // a real reading.
        Env.D9000_PROTECT_A_HO = -1;
        MainActivity main = Host.main();

        // the request carries address 0 and the assignment command ahead of the id; the echo matched
        assertEquals(0x00, Env.MAC[0]);
        assertEquals(0x03, Env.MAC[1]);
        ThrottleIDShortCut shown = main.findViewById(R.id.tab_loco_uc_throttle_id);
        // Waits until the id is nonzero and the shortcut shows the same value. On failure the
        // message shows both values and the link flag.
        boolean assigned = Host.until(() -> Env.ThrottleID > 0 && shown.getValue() == Env.ThrottleID, PASSES);
        assertTrue("id " + Env.ThrottleID + ", shown " + shown.getValue() + ", link " + UDPConnection.isConnected, assigned);

        // versions (main = T_SPECIAL, core = T_BOOSTER), MAC halves and the protect parameters
        assertTrue(Host.until(() -> Env.D9000_VERSION_MAIN_SOFT > 0 && Env.D9000_VERSION_CORE_SOFT > 0
                && Env.D9000_PROTECT_A_HO >= 0 && Env.D9000_MAC[11] != 0, PASSES));
        // Hardware and software versions as the station reports them for main and core.
        assertEquals(13, Env.D9000_VERSION_MAIN_HARD);
        assertEquals(11, Env.D9000_VERSION_MAIN_SOFT);
        assertEquals(30, Env.D9000_VERSION_CORE_HARD);
        assertEquals(21, Env.D9000_VERSION_CORE_SOFT);
        assertEquals("535455420001443930303001", Env.D9000_MAC_STRING);

        // the icon starts OFFLINE; the booster status answers set it (off or on, as the station's power is)
        ImageButton power = main.findViewById(R.id.menu_button);
        assertTrue(Host.until(() -> icon(power) != R.drawable.power_button_offline, PASSES));
        // the station stops answering: the link points at a port that reads and never answers
        try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            UDPConnection.SetServerPort(silent.getLocalPort());
            assertTrue(Host.until(() -> icon(power) == R.drawable.power_button_offline, PASSES));
        } finally {
            // Always puts the station's port back, even if the offline wait fails.
            UDPConnection.SetServerPort(Host.STATION_PORT);
        }
        assertTrue(Host.until(() -> icon(power) != R.drawable.power_button_offline, PASSES));
    }
}
