package com.evvadex.d9000.ble;

import android.bluetooth.BluetoothDevice;

/**
 * Scan events of BleController, delivered on the main thread.
 */
public interface OnScanCallback {

    /** The scan has ended, by timeout or by StopScan. */
    void onSuccess();

    /** A device was seen; it may be reported more than once. */
    void onScanning(BluetoothDevice device, int rssi, byte[] scanRecord);
}
