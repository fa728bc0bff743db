/*
 * Called by BleController from its GATT callback with raw bytes.
 */
package com.evvadex.d9000.ble;

/**
 * Receives each notification of the connected device's serial characteristic.
 */
public interface OnReceiverCallback {

    void onReceiver(byte[] value);
}
