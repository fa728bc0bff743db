/*
 * Supplies a dialog list in which row i shows drawable icons[i] beside the string resource
 * names[i]. The number of rows comes from the names array, so the icons array must be at least as
 * long.
 */
package com.evvadex.d9000.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvadex.d9000.R;

public class LocoListImageDialog extends BaseAdapter {
    private final Context mContext;
    private final int[] strs;
    private final int[] icons;

    public LocoListImageDialog(Context context, int[] names, int[] images) {
        mContext = context;
        strs = names;
        icons = images;
    }
    @Override
    public int getCount() {
        return strs.length;
    }
    @Override
    public Object getItem(int position) {
        // The adapter exposes no item objects and gives every row the id 0; callers work with the
        // position alone.
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row view is inflated on every call, and convertView is never reused.
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_dialog_image_select, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.list_item_dialog_select_icon);
        TextView textView = (TextView) view.findViewById(R.id.list_item_dialog_select_info);
        imageView.setImageResource(icons[position]);
        textView.setText(strs[position]);
        return view;
    }
}
