/*
 * Gson-mapped holder for a grid cell's branch: a device id under JSON key "deviceid" and an int
 * under "reverse", both 0 when the key is absent.
 */
package com.evvadex.d9000.layout.json;

import com.google.gson.annotations.SerializedName;

public class DXJSONBranch {
    @SerializedName("deviceid")
    private int device_id = 0;
    @SerializedName("reverse")
    private int reverse = 0;

    public DXJSONBranch() {

    }

    public int getDeviceID() {
        return device_id;
    }

    public void setDeviceID(int d) {
        device_id = d;
    }

    public int getReverse() {
        return reverse;
    }

    public void setReverse(int d) {
        reverse = d;
    }
}
