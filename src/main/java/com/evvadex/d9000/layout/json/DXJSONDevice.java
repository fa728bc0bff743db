/*
 * Gson-mapped record of a station's device that reads "deviceid" and "Devicetype" into ints
 * defaulting to 0; Gson matches keys by exact case, so the capital D must appear in the JSON.
 */
package com.evvadex.d9000.layout.json;

import com.google.gson.annotations.SerializedName;

public class DXJSONDevice {
    @SerializedName("deviceid")
    private int device_id = 0;
    @SerializedName("Devicetype")
    private int device_type = 0;

    public DXJSONDevice() {

    }

    public int getDeviceID() {
        return device_id;
    }

    public void setDeviceID(int d) {
        device_id = d;
    }

    public int getDeviceType() {
        return device_type;
    }

    public void getDeviceType(int n) {
        device_type = n;
    }
}
