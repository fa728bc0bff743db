/*
 * Drives the app's USER tab screens under Robolectric, with the test pressing buttons, typing into
 * fields and answering dialogs as a user would, then checking what the screens, toasts, dialogs
 * and shared Env values show. Each test calls start() first to get a signed-in MainActivity in the
 * field main, and exit() ends it afterwards. Between steps, Host.run advances the main looper, and
 * until() polls for results that the app's worker threads produce in real time. WiFi and BLE come
 * from Robolectric shadows that the helpers set up. Tests that change the station's settings put
 * them back in a finally block through restoreStation().
 */
package com.evvadex.d9000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evvadex.d9000.database.DBEquipmentManage;
import com.evvadex.d9000.database.DataBase;
import com.evvadex.d9000.tab.TabUserAbout;
import com.evvadex.d9000.tab.TabUserD9000Log;
import com.evvadex.d9000.base.DXDC_ACTIONS;
import com.evvadex.d9000.net.BroadcastWifiCallActivity;
import com.evvadex.d9000.net.WifiConnector;
import com.evvadex.d9000.net.dxdcBroadcastReciever;
import com.evvadex.d9000.tab.TabUserDevice;
import com.evvadex.d9000.tab.TabUserDeviceBindD9000;
import com.evvadex.d9000.tab.TabUserDeviceBindD9000Pro;
import com.evvadex.d9000.tab.TabUserDeviceAddMac;
import com.evvadex.d9000.tab.TabUserDeviceD9000;
import com.evvadex.d9000.tab.TabUserLicence;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import evvadex.Netpacket.V3.DeviceConfig;
import evvadex.Netpacket.V3.ParameterConfig;
import evvadex.Netpacket.V3.base._DXDCNET_CONFIG_DATA_STA;
import evvadex.Netpacket.V3.base._DXDCNET_DEVICE_TYPE;
import evvadex.libcrypt.Crypt;

/** J22-J27, the device screens of the USER tab, from the signed-in start through the buttons the user presses. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    /** The stand-in's 12-byte id as the app writes it (Env.BUILD_D9000_MAC_STRING). */
    static final String STATION_MAC = "535455420001443930303001";
    /**
     * The equipment id that storeDevice writes, and that the unbind and lookup checks use
     * afterwards.
     */
    static final int DEVICE_ID = 9001;

    /**
     * Set by start(); it stays null if a test fails before start() assigns it.
     */
    MainActivity main;

    /** Leaves the app as its exit dialog does, so that this activity's link check stops. */
    @After
    public void exit() {
        // The null check covers a test that failed before start() assigned main, so the failure is
        // not hidden by a NullPointerException here.
        if (main != null)
            main.onExit();
    }

    /** The signed-in start (Host.splash first ends the main screens earlier tests left open), then the USER tab. */
    private void start() throws Exception {
        // Selecting the tab by its "USER" tag and then running the looper lets the tab's fragments
        // attach before screen() looks them up.
        main = Host.main();
        ((TabHost) main.findViewById(R.id.main_view_tabhost)).setCurrentTabByTag("USER");
        Host.run(200);
    }

    /**
     * Runs the main looper until the condition holds, for at most the given real seconds: the
     * app's worker threads wait in real time, while Host.run moves the looper's clock faster.
     */
    private static boolean until(BooleanSupplier done, int seconds) {
        // For example, with seconds = 10 the deadline is now + 10000 ms, and each loop hands the
        // looper another 50 ms step until the condition holds or the deadline passes.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end)
            Host.run(50);
        // Checked once more after the loop, so a condition that became true during the last
        // Host.run still counts as met.
        return done.getAsBoolean();
    }

    /**
     * Clicks the view with this id in the activity, then runs the looper for 300 ms so that click
     * handlers, fragment changes and dialogs take effect before the next check.
     */
    private void press(int id) {
        main.findViewById(id).performClick();
        Host.run(300);
    }

    /** The screen MainActivity shows in the USER tab. */
    private <T extends Fragment> T screen(Class<T> type) {
        // Index 4 of the activity's fragments is taken as the USER tab's fragment; its child
        // manager holds the screen shown in main_fragment_userset.
        Fragment user = main.getSupportFragmentManager().getFragments().get(4);
        Fragment shown = user.getChildFragmentManager().findFragmentById(R.id.main_fragment_userset);
        // The message carries the fragment actually found, so a wrong screen or a null shows up in
        // the failure.
        assertTrue("shown: " + shown, type.isInstance(shown));
        return type.cast(shown);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The stand-in's device as a finished bind and sync leave it in the local table. */
    private void storeDevice() throws Exception {
        // Removes any earlier row for this id and user first, so each run leaves exactly one row
        // for the device.
        DBEquipmentManage.deleteLocalEquipment(DEVICE_ID, Host.USER_ID);
        // The eleven values follow the table's column order. The MAC and the serial are stored
        // encrypted, which is why the D9000 screen later shows "SN0001" in plain text. "Layout" is
        // the name the list row displays.
        DataBase.SaveToDataBase("INSERT INTO EquipmentData VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{DEVICE_ID, Host.USER_ID, "DXDC9000", 13, 11, Crypt.Encrypt(STATION_MAC), Crypt.Encrypt(STATION_MAC),
                        Env.DateFormat.format(new Date()), "Layout", Crypt.Encrypt("SN0001"), 1});
    }

    private AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void confirm() {
        // Presses the positive button of the most recent AlertDialog, whether that is a
        // confirmation or a settings dialog, and lets the looper act on it.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.run(100);
    }

    /** The text of the progress or result dialog MainActivity shows, or "" when none shows. */
    private String progress() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so waiting for "" means waiting for the progress
        // dialog to close.
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    /**
     * Joins the texts of every TextView under the view in depth-first order with no separator; for
     * example, a title "A" over a message "B" gives "AB". A view that is neither a TextView nor a
     * ViewGroup gives "".
     */
    private static String texts(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        StringBuilder all = new StringBuilder();
        // The instanceof test in the loop condition stops the loop at once for a leaf that is not
        // a ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    /**
     * Compares against the string resource's current text, so this matches exactly what the app
     * passed to Toast.
     */
    private boolean toast(int id) {
        return ShadowToast.showedToast(main.getString(id));
    }

    /**
     * Reads a private field by reflection; a null owner reads a static field.
     */
    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * WifiConnector keeps the WifiManager of the first context it is given for the life of the
     * process; here each test has a new application, so it is made again for this one.
     */
    private static void newWifiConnector() throws Exception {
        Field f = WifiConnector.class.getDeclaredField("wifiOperator");
        f.setAccessible(true);
        // The field is static, so the owner argument is null.
        f.set(null, null);
    }

    private static WifiManager wifiManager() throws Exception {
        // The test configures the same WifiManager object the app queries, so shadow scan results
        // and connection info reach the app. Tests call newWifiConnector first so that this
        // manager belongs to the current application.
        return (WifiManager) field(WifiConnector.class, WifiConnector.getInstance(), "wifiManager");
    }

    /** The phone's WiFi as the app's WifiConnector sees it: these networks in range (2.4 GHz, WPA2), joined to the first. */
    private static void wifi(String... ssids) throws Exception {
        List<ScanResult> results = new ArrayList<>();
        // The BSSID ends in the network's position; for ("HomeNet", "Evvadex_D9000") they are
        // 02:00:00:00:00:00 and 02:00:00:00:00:01.
        for (String ssid : ssids)
            results.add(ShadowScanResult.newInstance(ssid, "02:00:00:00:00:0" + results.size(), "[WPA2-PSK-CCMP][ESS]", -50, 2437));
        shadowOf(wifiManager()).setScanResults(results);
        // Requires at least one SSID, since the phone is shown as already joined to the first one.
        join(ssids[0]);
    }

    private static void join(String ssid) throws Exception {
        // An address is set so that the connection info reports an IP as well as the SSID.
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID(ssid);
        shadowOf(joined).setInetAddress(InetAddress.getByName("192.168.10.2"));
        shadowOf(wifiManager()).setConnectionInfo(joined);
    }

    /** As the phone does: once the app has enabled a network, the phone joins it. */
    private static void joinWhenEnabled(String ssid) throws Exception {
        WifiManager manager = wifiManager();
        // Waits up to 45 real seconds for the app to enable a network, because it reaches that
        // point only after its own waits on worker threads.
        assertTrue(until(() -> shadowOf(manager).getLastEnabledNetwork() != null, 45));
        join(ssid);
    }

    /** As the system does when the user allows what the app asked for. */
    private void grantRequestedPermissions() {
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertNotNull(request);
        shadowOf(main.getApplication()).grantPermissions(request.requestedPermissions);
        // A zeroed int array means every permission is PackageManager.PERMISSION_GRANTED (0).
        // Calling the activity's callback directly plays the part of the system's reply to the
        // request.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        Host.run(100);
    }

    /**
     * Only sets the field's text and does not run the looper, since nothing reacts until a button
     * is pressed.
     */
    private void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    /** The bind choice of the device list opens one of the bind or add screens. */
    private void bindChoice(int item) {
        press(R.id.tab_user_button_setting_device);
        press(R.id.tab_user_device_button_add);
        // The list item picks the screen: 0 opens the D9000 bind screen, 1 the D9000 Pro screen,
        // and 2 to 4 the add-by-MAC screen.
        shadowOf(dialog()).clickOnItem(item);
        Host.run(300);
    }

    /** Puts back the stand-in's settings a test changed, as other test classes share it. */
    private void restoreStation() {
        // The cast to byte wraps values above 127, so 0xFA is sent as -6 and 150 as -106, the same
        // bits the app's own commands carry.
        int[][] parameters = {{0x03, 0x80}, {0x7E, 0xFA}, {0x81, 100}, {0x82, 150}, {0x83, 250}, {0x84, 100}};
        for (int[] p : parameters)
            main.sendCommand(new ParameterConfig(1, _DXDCNET_DEVICE_TYPE.T_COMMAND_STATION, (byte) 0, (byte) p[0], (byte) p[1]));
        // Sent after the parameters. The looper run that follows lets all seven commands go out
        // before the test ends.
        main.sendCommand(new DeviceConfig((byte) 1, _DXDCNET_CONFIG_DATA_STA.OFF));
        Host.run(300);
    }

    /** The device list's first row, as the list lays it out. */
    private View firstRow() {
        ListView list = main.findViewById(R.id.tab_user_device_list);
        // Without this the ListView has laid out no children, and getChildAt(0) would return null.
        shadowOf(list).populateItems();
        return list.getChildAt(0);
    }

    @Test
    public void deviceListShowsStoredDeviceOnlineAndUnbindFails() throws Exception {
        // The device is stored after start(), so the list that opens next reads it from the table.
        start();
        storeDevice();
        press(R.id.tab_user_button_setting_device);
        screen(TabUserDevice.class);
        // the online check asks the stand-in for its MAC and marks the stored device online
        assertTrue(until(() -> main.findViewById(R.id.tab_user_device_online_notify).getVisibility() == View.GONE, 10));
        View row = firstRow();
        assertEquals("Layout", ((TextView) row.findViewById(R.id.list_item_device_text)).getText().toString());
        assertEquals(main.getString(R.string.system_device_connect), ((TextView) row.findViewById(R.id.list_item_device_status)).getText().toString());

        // Clears earlier toasts so that only the unbind's result can satisfy the check below.
        ShadowToast.reset();
        row.findViewById(R.id.list_item_device_button).performClick();
        Host.run(100);
        confirm();
        // the service can't be reached: offline or denied, and the device stays
        assertTrue(until(() -> toast(R.string.internet_disconnect) || toast(R.string.error_access_denied), 5));
        // A failed unbind must leave the table row in place.
        assertNotNull(DBEquipmentManage.getLocalEquipment(Host.USER_ID, DEVICE_ID));
    }

    /** The stored device's row in the list opens the D9000 screen, which reads the stand-in. */
    private void openDetail() {
        // The list row responds only once the device is marked online, so this waits for the
        // notice to hide first.
        assertTrue(until(() -> main.findViewById(R.id.tab_user_device_online_notify).getVisibility() == View.GONE, 10));
        ListView list = main.findViewById(R.id.tab_user_device_list);
        shadowOf(list).performItemClick(0);
        Host.run(300);
        screen(TabUserDeviceD9000.class);
        // the last setting read is the LED brightness, then the loading dialog closes
        assertTrue(until(() -> main.findViewById(R.id.tab_user_device_9000_led_brightness_show).getVisibility() == View.VISIBLE
                && progress().isEmpty(), 15));
    }

    private NumberPicker picker(ViewGroup columns, int i) {
        // Each column of the current dialog is a ViewGroup whose second child is the NumberPicker
        // that the test reads and sets.
        return (NumberPicker) ((ViewGroup) columns.getChildAt(i)).getChildAt(1);
    }

    /** Opens the WiFi (AP) or STA dialog and returns its SSID field. */
    private EditText wifiDialog(int button) {
        press(button);
        // The SSID field is the first child of the dialog's view; changeWifi reaches the password
        // field through the same parent.
        return (EditText) ((ViewGroup) shadowOf(dialog()).getView()).getChildAt(0);
    }

    private void changeWifi(int button, String ssid, String pass) throws Exception {
        // Child 0 is the SSID field and child 1 the password field.
        ViewGroup fields = (ViewGroup) wifiDialog(button).getParent();
        ((EditText) fields.getChildAt(0)).setText(ssid);
        ((EditText) fields.getChildAt(1)).setText(pass);
        confirm();
        // the settings go over and the station acks; the app waits, looks for the station's AP and joins it again
        joinWhenEnabled("D9000-TEST");
        // The message argument is the dialog text at the moment of failure. Up to 70 seconds are
        // allowed because the app waits for the station and rejoins its AP in real time.
        assertTrue(progress(), until(() -> main.getString(R.string.dialog_change_wifi_success).equals(progress()), 70));
        assertTrue(until(() -> progress().isEmpty(), 5));
    }

    @Test
    public void bindD9000OverWifiSetsUpItsStaThenTheBindCheckFails() throws Exception {
        start();
        // Must come before wifi(), which configures the manager that the new connector holds.
        newWifiConnector();
        bindChoice(0);
        screen(TabUserDeviceBindD9000.class);
        // "HomeNet" is listed first, so the phone starts out joined to it; that is why the STA
        // SSID field shows it below.
        wifi("HomeNet", "Evvadex_D9000");
        try {
            press(R.id.user_device_bind_d9000_select_wifi);
            // The select button asks for a permission, and only once it is granted does the screen
            // read the current network.
            grantRequestedPermissions();
            // the STA network is the one the phone is on
            assertEquals("HomeNet", text(R.id.user_device_bind_d9000_sta_ssid));
            type(R.id.user_device_bind_d9000_sta_pass, "homepass1");
            press(R.id.user_device_bind_d9000_connect_sta);
            ListView networks = main.findViewById(R.id.user_device_bind_d9000_wifilist);
            // The module's AP must be the first entry the screen offers after the STA step.
            assertEquals("Evvadex_D9000", networks.getAdapter().getItem(0));
            shadowOf(networks).performItemClick(0);
            type(R.id.user_device_bind_d9000_password, "12345678");
            press(R.id.user_device_bind_d9000_connect);
            // The phone joins the module's AP only once the app has enabled it, just as the system
            // would.
            joinWhenEnabled("Evvadex_D9000");
            // the STA settings go to the station, it acks, reports internet over its STA, then the bind check
            // asks the service, which can't be reached
            assertTrue(until(() -> main.getString(R.string.wifi_scan_bind_detail4).equals(text(R.id.user_device_bind_d9000_bind_info)), 80));
            assertEquals(View.VISIBLE, main.findViewById(R.id.user_device_bind_d9000_step9).getVisibility());
            assertTrue(Env.STAConnect);
            assertEquals(main.getString(R.string.userdevice_bind_return), text(R.id.user_device_bind_d9000_execute_bind));
        } finally {
            // Runs even when an assertion fails, because the bind has sent STA settings to the
            // station.
            restoreStation();
        }
    }

    /**
     * The D9000 Pro's BLE serial module, as Robolectric's BluetoothGatt shows it: a service with a
     * write and a notify characteristic; each BT+ command written is answered by a notification.
     */
    private static List<String> serveModule(BluetoothGatt gatt) {
        // Must run after the app has created its BluetoothGatt and before notifyConnection, so
        // that service discovery finds this service. The UUIDs share the 16-bit Bluetooth base
        // form.
        UUID base = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
        BluetoothGattService service = new BluetoothGattService(base, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // 2902 is the standard Client Characteristic Configuration descriptor, which the app
        // writes to switch notifications on.
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(notify);
        // Maps each read command to its reply. Any other command, such as a set command, gets
        // "BT+CONFIG=1".
        Map<String, String> reads = Map.of("BT+CONFIG=WIFISSID", "BT+SSID=Evvadex_D9000P", "BT+CONFIG=WIFIPASS", "BT+PASS=12345678",
                "BT+CONFIG=MCUMAC", "BT+MCUMAC=535455420001");
        List<String> commands = new ArrayList<>();
        BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        // Replaces the app's callback with one that forwards every event to it, and answers every
        // write as well.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                app.onConnectionStateChange(g, status, state);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                app.onMtuChanged(g, mtu, status);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic written, int status) {
                app.onCharacteristicWrite(g, written, status);
                // Strips the terminator the app appends. For example, a write of
                // "BT+CONFIG=WIFISSID\r\nOK\r\n" is recorded as "BT+CONFIG=WIFISSID", and the
                // reply is "BT+SSID=Evvadex_D9000P\r\nOK\r\n".
                String command = new String(written.getValue()).replace("\r\nOK\r\n", "");
                commands.add(command);
                notify.setValue(reads.getOrDefault(command, "BT+CONFIG=1") + "\r\nOK\r\n");
                // The reply arrives synchronously right after onCharacteristicWrite, so the app
                // always sees its write finish before the answer.
                app.onCharacteristicChanged(g, notify);
            }
        });
        // The list is live, so the test sees the commands written later as well as the first
        // three.
        return commands;
    }

    @Test
    public void bindD9000ProOverBleConfiguresItsStaThenTheBindCheckFails() throws Exception {
        start();
        newWifiConnector();
        BluetoothAdapter adapter = ((BluetoothManager) main.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The adapter is enabled and the scan result is registered before the screen opens, so the
        // screen's first scan finds the module.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice module = adapter.getRemoteDevice("02:00:00:90:00:01");
        shadowOf(module).setName("EVVADEX_D9000PRO");
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new android.bluetooth.le.ScanResult(module, null, -40, 0));
        bindChoice(1);
        screen(TabUserDeviceBindD9000Pro.class);
        wifi("HomeNet", "Evvadex_D9000P");
        // location is asked for, then the scan lists the module
        grantRequestedPermissions();
        ListView found = main.findViewById(R.id.user_device_bind_d9000pro_ble_list);
        assertTrue(until(() -> found.getAdapter().getCount() == 1, 5));
        shadowOf(found).performItemClick(0);
        // The GATT object that the item click opened to the module; serveModule configures it
        // before any connection is reported.
        BluetoothGatt gatt = shadowOf(module).getBluetoothGatts().get(0);
        List<String> commands = serveModule(gatt);
        shadowOf(gatt).notifyConnection(module.getAddress());
        // the module's AP name, password and MAC are read, then the networks in range are listed
        ListView networks = main.findViewById(R.id.user_device_bind_d9000pro_wifilist);
        // The two entries are the networks that wifi() put in range, and they appear only after
        // the three reads have been answered.
        assertTrue(until(() -> networks.getAdapter() != null && networks.getAdapter().getCount() == 2, 10));
        assertEquals(List.of("BT+CONFIG=WIFISSID", "BT+CONFIG=WIFIPASS", "BT+CONFIG=MCUMAC"), commands);
        assertEquals("HomeNet", networks.getAdapter().getItem(0));
        shadowOf(networks).performItemClick(0);
        type(R.id.user_device_bind_d9000pro_sta_pass, "homepass1");
        press(R.id.user_device_bind_d9000pro_connect_sta);
        joinWhenEnabled("Evvadex_D9000P");
        // Entries 3 to 5 follow the three reads: the chosen SSID, the typed password, then the
        // command that applies STA mode.
        assertEquals(List.of("BT+SSID=HomeNet", "BT+PASS=homepass1", "BT+CONFIG=SETSTA"), commands.subList(3, 6));
        // the phone is on the module's AP; without word of internet from the station the STA step shows,
        // whose manual bind asks the service, which can't be reached
        assertTrue(until(() -> main.findViewById(R.id.user_device_bind_d9000pro_step4).getVisibility() == View.VISIBLE
                || main.findViewById(R.id.user_device_bind_d9000pro_step5).getVisibility() == View.VISIBLE, 60));
        // Either step may come first depending on what the station reports, and only step 4 needs
        // the manual bind to be pressed.
        if (main.findViewById(R.id.user_device_bind_d9000pro_step4).getVisibility() == View.VISIBLE)
            press(R.id.user_device_bind_d9000pro_sta_manual);
        assertTrue(until(() -> main.getString(R.string.wifi_scan_bind_detail4).equals(text(R.id.user_device_bind_d9000pro_bind_info)), 20));
        // the module was let go after its set-up, not lost
        for (Dialog shown : ShadowDialog.getShownDialogs())
            assertFalse(texts(shown.getWindow().getDecorView()).contains(main.getString(R.string.ble_config_connect_failed)));
    }

    @Test
    public void wifiConnectBroadcastsReachTheBindScreensCallbacks() {
        List<String> called = new ArrayList<>();
        // A proxy that records the name of each interface method called and otherwise does
        // nothing; the boolean from add is discarded for void methods.
        BroadcastWifiCallActivity screen = (BroadcastWifiCallActivity) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{BroadcastWifiCallActivity.class}, (proxy, method, args) -> called.add(method.getName()));
        dxdcBroadcastReciever receiver = new dxdcBroadcastReciever(screen);
        // The actions are sent in the same order as the expected names, so the assertion also
        // checks the order of the callbacks.
        for (String action : new String[]{DXDC_ACTIONS.ACTION_WIFI_CONNECTED, DXDC_ACTIONS.ACTION_WIFI_CONNECTED_FAILED, DXDC_ACTIONS.ACTION_WIFI_WIFI_STA_SETUP})
            receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(action));
        assertEquals(List.of("wifiConnect", "wifiConnectFailed", "wifiBindStaSetup"), called);
    }

    @Test
    public void d9000ScreenShowsVersionsAndStoresSettingsInTheStation() throws Exception {
        start();
        storeDevice();
        newWifiConnector();
        press(R.id.tab_user_button_setting_device);
        openDetail();
        try {
            // These versions are those the station reports while the screen loads, and the serial
            // comes decrypted from the table.
            assertEquals("1.3.1.1", text(R.id.tab_user_device_9000_wifiver));
            assertEquals("3.0.2.1", text(R.id.tab_user_device_9000_corever));
            assertEquals("SN0001", text(R.id.tab_user_device_9000_sn));
            wifi("D9000-STANDIN", "D9000-TEST");

            ShadowToast.reset();
            press(R.id.tab_user_device_9000_change_current);
            ViewGroup columns = (ViewGroup) shadowOf(dialog()).getView();
            // Column 1 starts at the value that restoreStation also writes back.
            assertEquals(150, picker(columns, 1).getValue());
            // Sets columns 0 to 3 to 60, 61, 62 and 63, so each column's value can be told apart
            // once it is read back.
            for (int i = 0; i < 4; i++)
                picker(columns, i).setValue(60 + i);
            confirm();
            assertTrue(until(() -> toast(R.string.dialog_configure_success) && progress().isEmpty(), 5));
            // Column 3 was set to 63, so this is the value that reaches Env.D9000_PROTECT_A_DC.
            assertEquals(63, Env.D9000_PROTECT_A_DC);
            ShadowToast.reset();
            press(R.id.tab_user_device_9000_change_led_brightness);
            ((NumberPicker) shadowOf(dialog()).getView()).setValue(128);
            confirm();
            assertTrue(until(() -> toast(R.string.dialog_configure_success) && progress().isEmpty(), 5));
            assertEquals(128, Env.D9000_LED_MAIN_BRIGHTNESS);
            Switch railcom = main.findViewById(R.id.tab_user_device_switch_railcom);
            // The station starts with RailCom on; the click turns it off, and the reopened screen
            // must show it off.
            assertTrue(railcom.isChecked());
            railcom.performClick();
            Host.run(300);

            // The AP change comes first and the STA change second, and each waits for the station
            // to ack and the phone to rejoin "D9000-TEST".
            changeWifi(R.id.tab_user_device_9000_change_wifi, "D9000-TEST", "abcd1234");
            changeWifi(R.id.tab_user_device_9000_change_sta, "HomeNet", "homepass1");

            // the screen again reads back what the stand-in stored
            main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
            // Back leaves the D9000 screen for the list, and reopening it reads every setting from
            // the station again.
            Host.run(300);
            openDetail();
            assertFalse(((Switch) main.findViewById(R.id.tab_user_device_switch_railcom)).isChecked());
            press(R.id.tab_user_device_9000_change_current);
            // Column 1 was set to 61 above; reading it back shows that the station kept the value.
            assertEquals(61, picker((ViewGroup) shadowOf(dialog()).getView(), 1).getValue());
            dialog().dismiss();
            press(R.id.tab_user_device_9000_change_led_brightness);
            assertEquals(128, ((NumberPicker) shadowOf(dialog()).getView()).getValue());
            dialog().dismiss();
            assertEquals("D9000-TEST", wifiDialog(R.id.tab_user_device_9000_change_wifi).getText().toString());
            dialog().dismiss();
            assertEquals("HomeNet", wifiDialog(R.id.tab_user_device_9000_change_sta).getText().toString());
            dialog().dismiss();

            // no newer firmware is known without the service: the update stays hidden, and pressed it fails
            assertEquals(View.GONE, main.findViewById(R.id.tab_user_device_9000_update_show).getVisibility());
            ShadowToast.reset();
            press(R.id.tab_user_device_9000_update);
            confirm();
            // Either result counts: a toast that the service can't be reached, or the dialog for a
            // device with another owner.
            boolean failed = until(() -> toast(R.string.check_error_internet_disconnect)
                    || main.getString(R.string.d9000_update_error_owner).equals(progress()), 10);
            // The message gives the latest toast and dialog text, to show which result did appear.
            assertTrue(ShadowToast.getTextOfLatestToast() + " / " + progress(), failed);
        } finally {
            restoreStation();
        }
    }

    @Test
    public void addMacDeviceListsTheModuleTheStationAnswers() throws Exception {
        start();
        press(R.id.tab_user_button_setting_device);
        // D5601 (switch control), D5603 (signal control), D5701 (feedback) in the bind choice
        String[] macs = {"02-56-01-00-00-01", "02-56-03-00-00-01", "02-57-01-00-00-01"};
        // Items 2 to 4 pair with macs[item - 2]; for example, item 3 expects "02-56-03-00-00-01".
        for (int item = 2; item <= 4; item++) {
            press(R.id.tab_user_device_button_add);
            shadowOf(dialog()).clickOnItem(item);
            Host.run(300);
            screen(TabUserDeviceAddMac.class);
            ListView list = main.findViewById(R.id.tab_user_device_mac_list);
            // Waits for the station's answer to fill the list with exactly one module.
            assertTrue(until(() -> list.getAdapter().getCount() == 1, 5));
            shadowOf(list).populateItems();
            assertEquals(macs[item - 2], ((TextView) list.getChildAt(0).findViewById(R.id.list_item_device_mac_text)).getText().toString());
            // Back returns to the device list, whose add button the next round presses.
            main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
            Host.run(300);
        }
    }

    @Test
    public void aboutShowsVersionFindsUpdateAndOpensLicencesAndLog() throws Exception {
        start();
        press(R.id.tab_user_button_setting_about);
        screen(TabUserAbout.class);
        // The version field must match the version name the app reports in Env.
        assertEquals(Env.APK_VERSION_NAME, text(R.id.tab_user_about_version));
        // the download server's version code is above the app's
        assertTrue(until(() -> main.findViewById(R.id.tab_user_about_newver_layout).getVisibility() == View.VISIBLE, 5));
        // The new-version button opens the download address held in Env.
        press(R.id.tab_user_about_newver);
        assertEquals(Env.DOWNLOAD_APK_URL, shadowOf(main).getNextStartedActivity().getDataString());

        press(R.id.tab_user_about_licence);
        screen(TabUserLicence.class);
        // Each licence button starts a view intent for its licence page, and the test takes those
        // intents in order from the shadow activity.
        press(R.id.tab_user_license_picasso);
        assertEquals("http://www.apache.org/licenses/LICENSE-2.0", shadowOf(main).getNextStartedActivity().getDataString());
        press(R.id.tab_user_license_jsch);
        Intent bsd = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, bsd.getAction());
        assertEquals("https://opensource.org/licenses/BSD-3-Clause", bsd.getDataString());

        // back to About, then the D9000 log: the SSH login can't be made
        main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        Host.run(300);
        press(R.id.tab_user_about_log);
        screen(TabUserD9000Log.class);
        // The log screen writes its result into this text view, and a text starting with "Error"
        // shows that the SSH login failed.
        assertTrue(until(() -> text(R.id.tab_user_about_log).startsWith("Error"), 10));
    }
}
