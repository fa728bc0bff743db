/*
 * Backs a device list with two parallel lists, the devices and their latest RSSI, kept at matching
 * indexes. addDevice is the only way a row is added, and clear empties both lists. Each change
 * calls notifyDataSetChanged so the list redraws, and getView fills the platform's two-line row
 * layout.
 */
package com.evvadex.d9000.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The scanned devices, one row each with the name and the address with its last signal strength.
 */
public class BleListAdapter extends BaseAdapter {

    /**
     * Public for reading, but changes must go through addDevice or clear; otherwise the RSSI at an
     * index would belong to another device.
     */
    public final List<BluetoothDevice> mBleDevices = new ArrayList<>();
    private final List<Integer> mRssis = new ArrayList<>();
    private final LayoutInflater inflater;

    public BleListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Adds the device, or updates its signal strength when it is already listed.
     */
    public void addDevice(BluetoothDevice device, int rssi) {
        if (device == null) return;
        // BluetoothDevice equality is by address, so repeated scan results for one device find its
        // row instead of adding another.
        int index = mBleDevices.indexOf(device);
        if (index < 0) {
            mBleDevices.add(device);
            mRssis.add(rssi);
        } else {
            mRssis.set(index, rssi);
        }
        notifyDataSetChanged();
    }

    public BluetoothDevice getDevice(int position) {
        // Out-of-range positions give null instead of throwing, and getItem passes that on.
        if (position < 0 || position >= mBleDevices.size()) return null;
        return mBleDevices.get(position);
    }

    public void clear() {
        mBleDevices.clear();
        mRssis.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBleDevices.size();
    }

    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they change after clear.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        BluetoothDevice device = mBleDevices.get(position);
        TextView name = (TextView) convertView.findViewById(android.R.id.text1);
        TextView info = (TextView) convertView.findViewById(android.R.id.text2);
        name.setText(device.getName() == null ? "" : device.getName());
        // For example, a device last seen at -67 shows its address, two spaces, then "-67 dBm".
        info.setText(device.getAddress() + "  " + mRssis.get(position) + " dBm");
        return convertView;
    }
}
