/*
 * Renders rows of an image picker list on top of SimpleAdapter's binding. Each row's image spans
 * the parent's measured width at a fifth of that as its height, and draws the drawable id stored
 * under "image". If that id cannot be parsed, or the row is out of range, it falls back to the
 * default loco image.
 */
package com.evvadex.d9000.control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evvadex.d9000.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocoListImageSelectAdapter extends SimpleAdapter {
    private ArrayList<Map<String, Object>> mData;

    private Context myContext;

    public LocoListImageSelectAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        myContext = context;
        // Unchecked cast: the constructor requires an ArrayList of Map<String, Object> rows.
        mData = (ArrayList<Map<String, Object>>) data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        ImageView image = (ImageView) view.findViewById(R.id.dialog_list_image_loco_select);
        TextView text = (TextView) view.findViewById(R.id.dialog_list_image_loco_title);
        LinearLayout item = (LinearLayout) view.findViewById(R.id.dialog_list_loco_image_item);

        // For a parent measured at 600 pixels, the image is 600 by 120 with top and bottom margins
        // of 24; a parent not yet measured gives 0 for all three.
        int imageWidth = parent.getMeasuredWidth();
        int itemWidth = (int)(imageWidth / 5.0f);
        int padding = (int)(itemWidth / 5.0f);

        // This cast assumes the image sits directly inside a LinearLayout.
        LinearLayout.LayoutParams iamgeLayoutParams = (LinearLayout.LayoutParams)image.getLayoutParams();
        iamgeLayoutParams.width = imageWidth;
        iamgeLayoutParams.height = itemWidth;
        iamgeLayoutParams.setMargins(0,padding,0,padding);
        image.setLayoutParams(iamgeLayoutParams);

        if((mData != null) && (mData.size() > position)) {
            try{
                // The "image" value must be a drawable resource id held as a number or a numeric
                // string.
                image.setImageResource(Integer.parseInt(String.valueOf(mData.get(position).get("image"))));
            } catch (Exception e) {
                image.setImageResource(R.drawable.loco_image_default_00);
            }
            text.setText(String.valueOf(mData.get(position).get("name")));
        }else{
            image.setImageResource(R.drawable.loco_image_default_00);
        }

        return view;
    }
}
