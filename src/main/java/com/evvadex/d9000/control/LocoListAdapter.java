/*
 * Renders the rows of a side menu list of locos or wagons on top of SimpleAdapter's own column
 * binding. Each getView call sizes the row from the device width and highlights the row chosen
 * through changeSelected. It then picks the row image: stored image bytes first, then an index
 * into the loco or wagon image set chosen by setEditType, then a default drawable. Finally it
 * passes the row's address to a LocoNumberShortCut badge. The row list is kept both here and in
 * the superclass.
 */
package com.evvadex.d9000.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evvadex.d9000.DeviceDefine;
import com.evvadex.d9000.Env;
import com.evvadex.d9000.R;
import com.evvadex.d9000.base.LOCO_EDIT;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocoListAdapter extends SimpleAdapter {
    private ArrayList<Map<String, Object>> mData;

    private Context myContext;

    /**
     * Index of the highlighted row; the initial -1 matches no position, so no row is highlighted
     * until changeSelected is called.
     */
    private int mSelect = -1; // 选中项
    private LOCO_EDIT mEditType = LOCO_EDIT.LOCO;

    public LocoListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        myContext = context;
        // Unchecked cast: the constructor throws ClassCastException unless the caller passes an
        // ArrayList, and every row must be a Map<String, Object>.
        mData = (ArrayList<Map<String, Object>>) data;
    }

    /**
     * Redraws only when the selection really changes; passing -1 clears the highlight because no
     * row has that position.
     */
    public void changeSelected(int position) { // 刷新方法
        if (position != mSelect) {
            mSelect = position;
            notifyDataSetChanged();
        }
    }

    /**
     * Does not call notifyDataSetChanged, so the new type only shows when rows are next drawn.
     */
    public void setEditType(LOCO_EDIT editType){
        mEditType = editType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates or reuses the row view and binds the from/to columns, so every
        // size, background and image below is set again on each call to overwrite what a reused
        // view still shows.
        View view = super.getView(position, convertView, parent);

        ImageView image = (ImageView) view.findViewById(R.id.menu_item_image);
        TextView text = (TextView) view.findViewById(R.id.menu_item_text);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.menu_item_layout);
        RelativeLayout locoView = (RelativeLayout) view.findViewById(R.id.menu_item_loco_view);
        LocoNumberShortCut shortCut = (LocoNumberShortCut) view.findViewById(R.id.menu_item_loco_number);

        // Image height is a fifth of its width; for example, if the three factors multiply to 500
        // pixels, the image and the number overlay are both 500 by 100.
        int imageWidth = (int)(DeviceDefine.DEVICE_WIDTH_PIXELS * DeviceDefine.LEFT_MENU_SCALE * DeviceDefine.LEFT_MENU_ITEM_SCALE);
        int imageHeight = (int)(imageWidth * 0.2);
        int padding = (int)(DeviceDefine.DEVICE_WIDTH_PIXELS * DeviceDefine.LEFT_MENU_PADDING);
        layout.setPadding(0, padding, 0, padding);

        // Only the row whose position equals mSelect gets the selected background, and all others
        // are reset, which matters for reused views.
        if (mSelect == position) {
            layout.setBackgroundResource(R.drawable.tab_loco_left_menu_item_background_selected);
        } else {
            layout.setBackgroundResource(R.drawable.tab_loco_left_menu_item_background);
        }

        android.view.ViewGroup.LayoutParams iamgeLayoutParams = image.getLayoutParams();
        iamgeLayoutParams.width = imageWidth;
        iamgeLayoutParams.height = imageHeight;
        image.setLayoutParams(iamgeLayoutParams);
        image.setPadding(0, 0, 0, 0);

        image.setBackgroundColor(Color.TRANSPARENT);
        image.setScaleType(ScaleType.FIT_CENTER);

        // The number overlay gets the same size as the image, so the badge lines up with the
        // picture.
        android.view.ViewGroup.LayoutParams locoViewParams = locoView.getLayoutParams();
        locoViewParams.width = imageWidth;
        locoViewParams.height = imageHeight;
        locoView.setLayoutParams(locoViewParams);

        // A position past the end of the list falls through to the default loco image and leaves
        // the badge untouched.
        if((mData != null) && (mData.size() > position)) {
            Map<String, Object> tmp = mData.get(position);
            // Stored bytes under "image" take precedence over the "imagesrc" index; a value of any
            // other type would fail this cast.
            byte[] imageArr = (byte[]) tmp.get("image");
            {
                if(imageArr == null || imageArr.length <= 0) {
                    try{
                        // A missing "imagesrc" becomes the string "null", whose parse throws and
                        // so selects the default drawable in the catch block.
                        int index = Integer.parseInt(String.valueOf(mData.get(position).get("imagesrc")));
                        if(mEditType == LOCO_EDIT.LOCO){
                            image.setImageResource(Env.GET_LOCO_ARRAY_IMAGE(myContext, index));
                        } else {
                            image.setImageResource(Env.GET_WAGON_ARRAY_IMAGE(myContext, index));
                        }
                    } catch (Exception e) {
                        if(mEditType == LOCO_EDIT.LOCO) {
                            image.setImageResource(R.drawable.loco_image_default_00);
                        } else {
                            image.setImageResource(R.drawable.wagon_image_default_00);
                        }
                    }
                }else {
                    try{
                        // BitmapFactory returns null rather than throwing for bytes it cannot
                        // decode, which leaves the image view empty instead of reaching the catch
                        // block.
                        Bitmap imageTmp = BitmapFactory.decodeByteArray(imageArr, 0, imageArr.length);
                        image.setImageBitmap(imageTmp);
                    } catch (Exception e) {
                        if(mEditType == LOCO_EDIT.LOCO) {
                            image.setImageResource(R.drawable.loco_image_default_00);
                        } else {
                            image.setImageResource(R.drawable.wagon_image_default_00);
                        }
                    }
                }
            }

            // If "address" is missing or not an integer, the exception is swallowed and the badge
            // keeps whatever value it last had.
            try {
                int address = Integer.parseInt(tmp.get("address").toString());
                shortCut.setValue(address);
            } catch (Exception e) {
            }

        }else{
            // This fallback always uses the loco default, whatever the edit type.
            image.setImageResource(R.drawable.loco_image_default_00);
        }

        return view;
    }
}
