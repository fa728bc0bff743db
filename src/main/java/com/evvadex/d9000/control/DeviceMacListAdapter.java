/*
 * Binds device entries to rows the same way as the device list, but without an unbind button. Maps
 * with id, type, name and online keys fill rows whose text, status label and icon are adjusted in
 * getView. A blank name is replaced by a name derived from the type, the type selects the icon,
 * and only DXDC9000 entries get a connect or disconnect label.
 */
package com.evvadex.d9000.control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evvadex.d9000.Env;
import com.evvadex.d9000.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 设备列表适配器
 * <p>
 * Device list adapter
 */
public class DeviceMacListAdapter extends SimpleAdapter {
    // 上下文对象
    // Context object
    private final Context myContext;

    // 对应的数据
    // Corresponding data
    private final ArrayList<Map<String, Object>> mData;

    /**
     * 构造方法
     * <p>
     * Constructor
     *
     * @param context  - 上下文对象 / Context object
     * @param data     - 数据 / Data
     * @param resource - 资源 / Resource
     * @param from     - 来源 / From
     * @param to       - 到 / To
     */
    @SuppressWarnings("unchecked")
    public DeviceMacListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        myContext = context;
        // Requires an ArrayList; any other List makes this cast throw.
        mData = (ArrayList<Map<String, Object>>) data;
    }

    /**
     * 覆写本方法，完成该适配器的动态设置
     * <p>
     * Override this method to complete the dynamic setting of the adapter
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class binds the from/to columns first. The lookups that follow use the mac-list
        // item ids, so the row layout must contain those views.
        View view = super.getView(position, convertView, parent);
        ImageView image = view.findViewById(R.id.list_item_device_mac_image);
        TextView text = view.findViewById(R.id.list_item_device_mac_text);
        TextView status = view.findViewById(R.id.list_item_device_mac_status);
        if (mData != null && mData.size() > position) {
            // All four keys must be non-null and id must be an integer string, otherwise building
            // the row throws.
            int ID = Integer.parseInt(Objects.requireNonNull(mData.get(position).get("id")).toString());
            String pointType = Objects.requireNonNull(mData.get(position).get("type")).toString();
            String name = Objects.requireNonNull(mData.get(position).get("name")).toString();
            String isOn = Objects.requireNonNull(mData.get(position).get("online")).toString();
            if (name.equals("")) {
                name = Env.GET_DEVICE_NAME(pointType);
            }
            if (text != null) {
                text.setText(name);
                text.setHint("ID : " + ID);
            }
            // Entries of any other type skip this block and leave the status view as it was.
            if (pointType.equals("DXDC9000") && status != null) {
                switch (isOn) {
                    case "0":
                        status.setVisibility(View.VISIBLE);
                        status.setText(R.string.system_device_disconnect);
                        status.setTextColor(myContext.getResources().getColor(R.color.tab_device_offline_text_color));
                        break;
                    case "1":
                        status.setVisibility(View.VISIBLE);
                        status.setText(R.string.system_device_connect);
                        status.setTextColor(myContext.getResources().getColor(R.color.tab_device_online_text_color));
                        break;
                    default:
                        status.setVisibility(View.INVISIBLE);
                        break;
                }
            }
            // A failed icon lookup is caught and replaced by the default icon.
            try {
                image.setImageResource(Env.GET_DEVICE_ICON(pointType));
            } catch (Exception e) {
                image.setImageResource(R.drawable.device_icon_default);
            }
        } else {
            // Out-of-range positions get only the default icon, and their text and status stay as
            // inflated.
            image.setImageResource(R.drawable.device_icon_default);
        }
        return view;
    }
}
