/*
 * Binds device entries to list rows built by SimpleAdapter. Each entry is a map with id, type,
 * name and online keys, and getView then adjusts each row. A blank name is replaced by a name
 * derived from the type, and the type also picks the icon. Only DXDC9000 entries show a connect or
 * disconnect label. Each row's unbind button opens a confirm dialog that carries that row's device
 * id.
 */
package com.evvadex.d9000.control;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evvadex.d9000.Env;
import com.evvadex.d9000.R;
import com.evvadex.d9000.branch.DialogWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 设备列表适配器
 * <p>
 * Device list adapter
 */
public class DeviceListAdapter extends SimpleAdapter {
    // 上下文对象
    // Context object
    private final Context myContext;

    // 对应的数据
    // Corresponding data
    private final ArrayList<Map<String, Object>> mData;

    // 选中的位置
    // Selected position
    private int mSelect = -1;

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
    public DeviceListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        myContext = context;
        // The list passed in must really be an ArrayList, or this cast throws ClassCastException.
        // The adapter keeps the same list object SimpleAdapter binds from, so edits to it appear
        // after notifyDataSetChanged.
        mData = (ArrayList<Map<String, Object>>) data;
    }

    /**
     * 改变选中的位置
     * <p>
     * Change the selected position
     *
     * @param selectID - 要改变成的位置 / Position to change to
     */
    public void changeSelected(int selectID) {
        // Redraws only when the position actually changes, so repeated calls with the same value
        // do not rebind every visible row.
        if (selectID != mSelect) {
            mSelect = selectID;
            notifyDataSetChanged();
        }
    }

    /**
     * 覆写本方法，完成该适配器的动态设置
     * <p>
     * Override this method to complete the dynamic setting of the adapter
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView inflates or reuses the row and fills the from/to bindings first. The code
        // below then overrides the text, status and icon on that view.
        View view = super.getView(position, convertView, parent);
        ImageView image = view.findViewById(R.id.list_item_device_image);
        TextView text = view.findViewById(R.id.list_item_device_text);
        Button button = view.findViewById(R.id.list_item_device_button);
        TextView status = view.findViewById(R.id.list_item_device_status);
        // Positions past the end of the list skip all binding and only get the default icon.
        if (mData != null && mData.size() > position) {
            // All four keys must be present, because requireNonNull throws on a missing value. id
            // must also parse as an int; for example "12" gives the hint "ID : 12".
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
            // Status is touched only for DXDC9000 entries. An online value of "1" shows connect
            // and "0" shows disconnect. Any other value makes the label INVISIBLE, which keeps its
            // space in the layout.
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
            // Any exception during the icon lookup falls back to the default icon instead of
            // failing the row.
            try {
                image.setImageResource(Env.GET_DEVICE_ICON(pointType));
            } catch (Exception e) {
                image.setImageResource(R.drawable.device_icon_default);
            }
        } else {
            image.setImageResource(R.drawable.device_icon_default);
        }
        // 设置解绑按钮响应事件
        // Set the event response of the unbind button
        button.setOnClickListener(v -> {
            // The id is read when the button is tapped, not when the row is bound, so it uses
            // whatever map sits at this position at tap time. The context must be an Activity for
            // the cast to succeed.
            int ID = Integer
                    .parseInt(String
                            .valueOf(mData.get(position)
                                    .get("id")));
            DialogWindow.CreateSimpleConfirmWindow((Activity) myContext, R.string.dialog_msg_unbind, ID);
        });
        return view;
    }
}
