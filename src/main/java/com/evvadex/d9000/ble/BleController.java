/*
 * Runs a single shared BLE link as a serial pipe. init_ble must come first to obtain the adapter.
 * Connect then drives a chain of GATT callbacks (connect, MTU request, service discovery,
 * notification descriptor write), and only the end of that chain reports success. WriteBuffer cuts
 * text into MTU-sized packets and sends one per acknowledged write, while every notification fans
 * out to all registered receivers. gatt and writeCharacteristic are the connection state all paths
 * share; the writeQueue lock also guards writeCallback, and receivers has its own lock.
 */
package com.evvadex.d9000.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evvadex.d9000.log.TraceLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One Bluetooth LE serial connection for the whole app. After Connect, the first service that has
 * both a writable and a notifying characteristic is used as the serial port: WriteBuffer writes to
 * the first and every notification of the second goes to the registered receive listeners.
 * Scan and connect callbacks are delivered on the main thread.
 */
public class BleController {

    /** Scan period in ms. */
    private static final int SCAN_TIME = 10000;
    /**
     * Asked of the device after connecting; when granted, each packet carries 247 - 3 = 244 bytes
     * of text instead of 20.
     */
    private static final int REQUEST_MTU = 247;
    /**
     * The notifying characteristic's configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
     * to it turns notifications on at the device, and the result of that write is what finishes
     * Connect.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Created lazily under the class lock in getInstance, so all callers share one connection and
     * one scan.
     */
    private static BleController instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by caller tag, so registering the same tag again replaces its listener instead of
     * adding a second one.
     */
    private final Map<String, OnReceiverCallback> receivers = new HashMap<>();

    private Context context;
    private BluetoothAdapter adapter;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private OnConnectCallback connectCallback;
    private ScanCallback scanCallback;
    private OnScanCallback scanListener;
    /**
     * 23 is the BLE default before any MTU exchange; only a successful onMtuChanged raises it.
     */
    private int mtu = 23;

    /**
     * Packets still to send for the current WriteBuffer; its lock also guards writeCallback, so
     * the two always change together.
     */
    private final List<byte[]> writeQueue = new ArrayList<>();
    private OnWriteCallback writeCallback;

    public static synchronized BleController getInstance() {
        if (instance == null)
            instance = new BleController();
        return instance;
    }

    public BleController init_ble(Activity activity) {
        // The application context lets the singleton outlive the activity without holding on to
        // it.
        context = activity.getApplicationContext();
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // A null adapter makes later scans end at once and makes Connect fail straight away.
        adapter = (manager == null) ? null : manager.getAdapter();
        return this;
    }

    public int getScanTime() {
        return SCAN_TIME;
    }

    /**
     * Starts a scan that stops by itself after getScanTime() ms; enable false stops a running
     * scan. When Bluetooth is off the scan ends at once.
     */
    public void ScanBle(boolean enable, final OnScanCallback callback) {
        if (!enable) {
            StopScan(callback);
            return;
        }
        // getBluetoothLeScanner returns null while Bluetooth is off, and that case is reported
        // here as an immediately ended scan.
        BluetoothLeScanner scanner = (adapter == null) ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            if (callback != null) callback.onSuccess();
            return;
        }
        // Ends any earlier scan silently, without telling its listener, before scanCallback is
        // overwritten; otherwise the old scan would keep running with nothing left to stop it.
        StopScan(null);
        // Kept so that the timeout runnable can report the end to the same caller.
        scanListener = callback;
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // A device is reported for each advertisement it sends, and the raw scan record is
                // passed as null when absent.
                if (callback != null)
                    callback.onScanning(result.getDevice(), result.getRssi(),
                            result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
            }

            @Override
            public void onScanFailed(int errorCode) {
                TraceLog.Print("BLE scan failed : " + errorCode);
                // A failed scan reaches the caller as a normal end through onSuccess; only the log
                // shows the error code.
                StopScan(callback);
            }
        };
        scanner.startScan(scanCallback);
        // The timeout is the only thing that ends a scan by itself; StopScan removes it, so it
        // cannot fire after a manual stop.
        mainHandler.postDelayed(scanTimeout, SCAN_TIME);
    }

    /**
     * A single Runnable instance, so that removeCallbacks in StopScan can find and cancel the
     * pending post.
     */
    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            StopScan(scanListener);
        }
    };

    /**
     * Stops the running scan, if any, and then reports the end to callback (which may be null).
     */
    public void StopScan(OnScanCallback callback) {
        mainHandler.removeCallbacks(scanTimeout);
        // Only a scan started here has a scanCallback, so stopping while idle skips the scanner
        // and just reports.
        if (scanCallback != null) {
            BluetoothLeScanner scanner = (adapter == null) ? null : adapter.getBluetoothLeScanner();
            if (scanner != null)
                scanner.stopScan(scanCallback);
            scanCallback = null;
        }
        scanListener = null;
        if (callback != null)
            callback.onSuccess();
    }

    /**
     * Connects to the device with this address; any earlier connection is closed first.
     */
    public void Connect(String address, OnConnectCallback callback) {
        // Clearing the old connection first also clears its connectCallback, so the earlier caller
        // gets no result for the link being dropped.
        DisconnectBle();
        connectCallback = callback;
        // checkBluetoothAddress accepts only the colon-separated six-byte form with uppercase hex,
        // so a lowercase address fails here.
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            reportConnect(false);
            return;
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // autoConnect false asks for a direct connection now, rather than waiting in the
        // background for the device to appear.
        gatt = device.connectGatt(context, false, gattCallback);
        if (gatt == null)
            reportConnect(false);
    }

    public void DisconnectBle() {
        // Forgotten before disconnecting, so that the state change this causes is not reported as a
        // failed connection
        BluetoothGatt g = gatt;
        gatt = null;
        writeCharacteristic = null;
        connectCallback = null;
        // Pending packets are dropped without onSuccess or onFailed, so a write in progress gets
        // no result at all.
        synchronized (writeQueue) {
            writeQueue.clear();
            writeCallback = null;
        }
        if (g != null) {
            g.disconnect();
            // close releases the client; any later events for g are ignored anyway, since it no
            // longer equals gatt.
            g.close();
        }
    }

    /**
     * Writes the text to the serial characteristic, split into packets that fit the MTU.
     */
    public void WriteBuffer(String value, OnWriteCallback callback) {
        // Both are set only after service discovery finds the serial characteristics, so writing
        // before onConnSuccess fails with -1.
        if (gatt == null || writeCharacteristic == null) {
            if (callback != null) callback.onFailed(-1);
            return;
        }
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        byte[] data = value.getBytes();
        // Three bytes of each ATT packet hold the opcode and handle. For example, with an MTU of
        // 247, 500 bytes go out as packets of 244, 244 and 12; at the default 23 they are 20-byte
        // packets. An empty string makes no packets, and onSuccess comes straight from writeNext.
        int size = mtu - 3;
        synchronized (writeQueue) {
            // A new WriteBuffer discards packets still queued from an earlier one, and that
            // earlier callback gets no result.
            writeQueue.clear();
            for (int i = 0; i < data.length; i += size)
                writeQueue.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + size)));
            writeCallback = callback;
        }
        // Only the first packet is sent here; each later one is sent from onCharacteristicWrite
        // once the previous write succeeds.
        writeNext();
    }

    public void RegistReciveListener(String tag, OnReceiverCallback callback) {
        synchronized (receivers) {
            receivers.put(tag, callback);
        }
    }

    public void UnregistReciveListener(String tag) {
        synchronized (receivers) {
            receivers.remove(tag);
        }
    }

    /**
     * Writes the next queued packet; reports success when the queue is empty.
     */
    private void writeNext() {
        byte[] packet;
        OnWriteCallback callback;
        synchronized (writeQueue) {
            // The callback is taken under the same lock as the packet, so a failure below reaches
            // the caller that queued this packet.
            callback = writeCallback;
            if (writeQueue.isEmpty()) {
                writeCallback = null;
                if (callback != null) callback.onSuccess();
                return;
            }
            packet = writeQueue.remove(0);
        }
        // The GATT write runs outside the lock, and gatt and writeCharacteristic are read once
        // into locals because DisconnectBle may clear them meanwhile.
        BluetoothGatt g = gatt;
        BluetoothGattCharacteristic ch = writeCharacteristic;
        // A false from either call means the write never started, so no onCharacteristicWrite will
        // follow and the failure has to be reported here.
        if (g == null || ch == null || !ch.setValue(packet) || !g.writeCharacteristic(ch)) {
            synchronized (writeQueue) {
                writeQueue.clear();
                writeCallback = null;
            }
            if (callback != null) callback.onFailed(-1);
        }
    }

    private void reportConnect(final boolean success) {
        // Read when the result arises, not when the post runs; a link that succeeded and is later
        // lost reports onConnFailed to the same callback.
        final OnConnectCallback callback = connectCallback;
        if (callback == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) callback.onConnSuccess();
                else callback.onConnFailed();
            }
        });
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // Events from a gatt that was replaced or disconnected are dropped, which is how
            // DisconnectBle keeps its own disconnect from being reported.
            if (g != gatt) return;
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                // A larger MTU lets a whole command or reply fit in one packet; services are
                // discovered once the MTU is settled.
                if (!g.requestMtu(REQUEST_MTU))
                    g.discoverServices();
            } else {
                TraceLog.Print("BLE disconnected : " + status);
                // Any other state, or a failing status, counts as a lost link; WriteBuffer then
                // fails with -1 until the next Connect completes.
                writeCharacteristic = null;
                reportConnect(false);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int newMtu, int status) {
            // A refused MTU leaves the previous value (23 at first), and discovery goes on either
            // way.
            if (status == BluetoothGatt.GATT_SUCCESS)
                mtu = newMtu;
            g.discoverServices();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                reportConnect(false);
                return;
            }
            // The first service holding both kinds wins, and a single characteristic with both
            // properties can serve as write and notify at once.
            for (BluetoothGattService service : g.getServices()) {
                BluetoothGattCharacteristic write = null, notify = null;
                for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
                    int p = ch.getProperties();
                    if (write == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0)
                        write = ch;
                    if (notify == null && (p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0)
                        notify = ch;
                }
                if (write == null || notify == null) continue;

                writeCharacteristic = write;
                // This only lets the local stack deliver notifications; the device sends them only
                // after the descriptor write below.
                g.setCharacteristicNotification(notify, true);
                BluetoothGattDescriptor descriptor = notify.getDescriptor(CLIENT_CONFIG);
                if (descriptor == null) {
                    // Without the descriptor there is nothing to wait for, so success is reported
                    // at once.
                    reportConnect(true);
                } else {
                    // Connected is reported once the device has taken the notification setting.
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    if (!g.writeDescriptor(descriptor))
                        reportConnect(false);
                }
                // Only one service is set up, and returning here keeps the not-found failure below
                // from also being reported.
                return;
            }
            TraceLog.Print("BLE serial service not found");
            reportConnect(false);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // Other descriptor writes are not part of connecting and are ignored.
            if (CLIENT_CONFIG.equals(descriptor.getUuid()))
                reportConnect(status == BluetoothGatt.GATT_SUCCESS);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Moving on only after each acknowledgement keeps exactly one GATT write in flight
                // at a time.
                writeNext();
                return;
            }
            OnWriteCallback callback;
            synchronized (writeQueue) {
                callback = writeCallback;
                // The rest of the buffer is dropped, and the failing GATT status goes to onFailed.
                writeQueue.clear();
                writeCallback = null;
            }
            if (callback != null) callback.onFailed(status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            if (value == null) return;
            List<OnReceiverCallback> list;
            synchronized (receivers) {
                // Listeners are called from a copy, outside the lock, so one may register or
                // unregister from inside onReceiver; they run on the GATT callback thread, not
                // through mainHandler.
                list = new ArrayList<>(receivers.values());
            }
            for (OnReceiverCallback callback : list)
                callback.onReceiver(value);
        }
    };
}
