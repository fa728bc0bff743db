/*
 * Gson-mapped description of one grid cell in a station layout: its id, x and y position, type and
 * stype codes, text, a boolean iscbr flag, a list of detector ids and an optional branch. Getters
 * and setters copy the scalar fields directly. Detector ids can only be appended or cleared, and
 * both of those methods first rebuild the list if it has become null, so they never throw on a
 * null list.
 */
package com.evvadex.d9000.layout.json;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DXJSONGrid {

    @SerializedName("gid")
    private int grid_id;
    @SerializedName("x")
    private int grid_x;
    @SerializedName("y")
    private int grid_y;
    @SerializedName("type")
    private int type;
    @SerializedName("stype")
    private int stype;
    @SerializedName("text")
    private String text;
    @SerializedName("iscbr")
    private boolean iscbr;
    @SerializedName("detid")
    private List<Integer> detect_id = new ArrayList<>();
    /**
     * Stays null unless the JSON carries a "branch" object or setBranch is called, so callers of
     * getBranch must handle null.
     */
    @SerializedName("branch")
    private DXJSONBranch branch = null;

    public DXJSONGrid() {
    }

    public int getGridID() {
        return grid_id;
    }

    public void setGridID(int n) {
        grid_id = n;
    }

    public int getGridX() {
        return grid_x;
    }

    public void setGridX(int n) {
        grid_x = n;
    }

    public int getGridY() {
        return grid_y;
    }

    public void setGridY(int n) {
        grid_y = n;
    }

    public int getGridType() {
        return type;
    }

    public void setGridType(int n) {
        type = n;
    }

    public int getGridStype() {
        return (stype);
    }

    public void setGridStype(int n) {
        stype = n;
    }

    public String getGridText() {
        return text;
    }

    public void setGridText(String t) {
        text = t;
    }

    public boolean getIsCbr() {
        return iscbr;
    }

    public void setIsCbr(boolean t) {
        iscbr = t;
    }

    public DXJSONBranch getBranch() {
        return branch;
    }

    public void setBranch(DXJSONBranch t) {
        branch = t;
    }

    /**
     * Appends n even if it is already present, so duplicates are kept in insertion order.
     */
    public void AddDetectID(int n) {
        if (detect_id == null)
            detect_id = new ArrayList<Integer>();
        detect_id.add(n);
    }

    public void ClearDetectID() {
        if (detect_id == null)
            detect_id = new ArrayList<Integer>();
        detect_id.clear();
    }
}
