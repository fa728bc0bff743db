/*
 * Given after the last packet is acknowledged, or at the first failure.
 */
package com.evvadex.d9000.ble;

/**
 * Result of BleController.WriteBuffer.
 */
public interface OnWriteCallback {

    void onSuccess();

    /** state is the GATT status, or -1 when the write could not be started. */
    void onFailed(int state);
}
