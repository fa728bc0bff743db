package com.evvadex.d9000.ble;

/**
 * Connection result of BleController.Connect, delivered on the main thread.
 */
public interface OnConnectCallback {

    /** Connected, and the serial characteristics are found with notifications on. */
    void onConnSuccess();

    /** The connection failed or was lost. */
    void onConnFailed();
}
