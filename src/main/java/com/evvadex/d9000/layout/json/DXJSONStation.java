/*
 * Gson-mapped station: a name, an id, one device record and lists of grid cells and sections,
 * under the keys "sname", "stid", "device", "grid" and "section". Grids are appended with AddGrid
 * and read back through getGrids.
 */
package com.evvadex.d9000.layout.json;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DXJSONStation {

    @SerializedName("sname")
    private String station_name = "";
    @SerializedName("stid")
    private int station_id = 0;
    @SerializedName("device")
    private DXJSONDevice device = new DXJSONDevice();
    @SerializedName("grid")
    private List<DXJSONGrid> grids = new ArrayList<>();
    @SerializedName("section")
    private List<DXJSONSection> sections = new ArrayList<>();

    public DXJSONStation() {

    }

    public String getStationName() {
        return station_name;
    }

    public void setStationName(String k) {
        station_name = k;
    }

    public int getStationID() {
        return station_id;
    }

    public void setStationID(int k) {
        station_id = k;
    }

    public DXJSONDevice getDevice() {
        return device;
    }

    public void setDevice(DXJSONDevice d) {
        device = d;
    }

    public void AddGrid(DXJSONGrid grid) {
        grids.add(grid);
    }

    /**
     * Returns the live list, so edits made through it change this station directly.
     */
    public List<DXJSONGrid> getGrids() {
        return grids;
    }

    public void RemoveGrid() {
    }

}
