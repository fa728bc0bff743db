/*
 * Root Gson-mapped object for a layout: a name, an id, a user id and the stations under JSON key
 * "station". Both constructors leave one default station with id 0 in the list, so a new layout is
 * never empty.
 */
package com.evvadex.d9000.layout.json;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DXJSONLayout {

    /**
     * A JSON "station" array replaces this whole list, default station included; without that key
     * the default station stays.
     */
    @SerializedName("station")
    private List<DXJSONStation> stations = new ArrayList<>();

    @SerializedName("ln")
    private String layout_name = "default layout";
    @SerializedName("lid")
    private int layout_id = 00;
    @SerializedName("usid")
    private int layout_user = 0;

    public DXJSONLayout() {
        this(0, 0);

    }

    public DXJSONLayout(int n, int m) {
        DXJSONStation station;

        station = new DXJSONStation();
        station.setStationID(0);
        station.setStationName("default statiom");
        this.stations.add(station);
    }

    public String getLayoutName() {
        return layout_name;
    }

    public void setLayoutName(String n) {
        layout_name = n;
    }

    public int getLayoutID() {
        return layout_id;
    }

    public void setLayoutID(int n) {
        layout_id = n;
    }

    public int getLayoutUser() {
        return layout_user;
    }

    public void setLayoutUser(int u) {
        layout_user = u;
    }

    public void addStation(DXJSONStation station) {
        this.stations.add(station);
    }

    public List<DXJSONStation> getStations() {
        return stations;
    }

    /**
     * Replaces only an existing slot. With the single default station, n=0 swaps it and n=1 does
     * nothing, so new stations must go through addStation.
     */
    public void setStation(int n, DXJSONStation station) {
        if (stations != null && stations.size() > n) {
            stations.set(n, station);
        }
    }
}
