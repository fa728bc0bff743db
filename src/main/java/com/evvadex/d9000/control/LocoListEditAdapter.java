/*
 * Backs an editable list of locos or wagons whose rows switch between two modes. In normal mode a
 * row opens its edit screen and offers a delete button; in sort mode it shows up and down arrows.
 * An arrow tap swaps two entries in the shared row list through SwapData, then PrintData renumbers
 * every row's "sort" field to its new index. PrintData stores each change through DBLocoManage and
 * raises Env.LOCO_DATA_CHANGED. The click handlers cast the context to FragmentEvent and to
 * Activity, so the hosting context must be both.
 */
package com.evvadex.d9000.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.evvadex.d9000.branch.DialogWindow;
import com.evvadex.d9000.database.DBLocoManage;
import com.evvadex.d9000.event.FragmentEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class LocoListEditAdapter extends SimpleAdapter {
    private ArrayList<Map<String, Object>> mData;
    /**
     * True while the list is in sort mode; read by getView to choose which columns are visible.
     */
    private boolean showSort = false;

    private LOCO_EDIT mEditType = LOCO_EDIT.LOCO;

    protected Context myContext;

    public LocoListEditAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        myContext = context;
        // Unchecked cast: a caller passing a List that is not an ArrayList gets a
        // ClassCastException here.
        mData = (ArrayList<Map<String, Object>>) data;
    }

    /**
     * Copies the new rows into the list that SimpleAdapter binds, so both stay the same.
     */
    public void SetDataList(ArrayList<Map<String, Object>> data) {
        // Passing the list already held would be cleared before it could be copied back, so that
        // case skips the copy; a null argument leaves the list empty.
        if (data != mData) {
            mData.clear();
            if (data != null) {
                mData.addAll(data);
            }
        }
        notifyDataSetChanged();
    }

    public void setEditType(LOCO_EDIT editType){
        mEditType = editType;
    }

    /**
     * Swaps rows in memory only and throws IndexOutOfBoundsException for positions outside the
     * list; the new order is persisted separately by PrintData.
     */
    public void SwapData(int x, int y){
        Collections.swap(mData, x, y);
        notifyDataSetChanged();
    }

    /**
     * Flips between normal and sort mode and redraws all rows.
     */
    public void ShowSortButton(){
        showSort = !showSort;
        notifyDataSetChanged();
    }

    public void setSortStatus(boolean status){
        showSort = status;
        notifyDataSetChanged();
    }

    public boolean getSortStatus(){
        return showSort;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows may be reused views, so every size, visibility and listener below is reapplied on
        // each call.
        View view = super.getView(position, convertView, parent);
        LinearLayout listItemLayout = (LinearLayout) view.findViewById(R.id.group_list_item_layout);
        RelativeLayout listItemStart = (RelativeLayout) view.findViewById(R.id.group_list_item_start);
        LinearLayout listItemEeft = (LinearLayout) view.findViewById(R.id.group_list_item_left);
        LinearLayout listItemCenter = (LinearLayout) view.findViewById(R.id.group_list_item_center);
        LinearLayout listItemRight = (LinearLayout) view.findViewById(R.id.group_list_item_right);
        ImageView iconMoveUp = (ImageView) view.findViewById(R.id.group_list_item_move_up);
        ImageView iconMoveDown = (ImageView) view.findViewById(R.id.group_list_item_move_down);
        ImageView locoImage = (ImageView) view.findViewById(R.id.group_list_item_image);
        TextView locoName = (TextView) view.findViewById(R.id.group_list_item_name);
        ImageView iconActive = (ImageView) view.findViewById(R.id.group_list_item_active);
        Button btnDelete = (Button) view.findViewById(R.id.group_list_item_delete);
        RelativeLayout layoutLocoNumber = (RelativeLayout) view.findViewById(R.id.group_list_item_locoid);
        LocoNumberShortCut locoNumber = (LocoNumberShortCut) view.findViewById(R.id.group_list_item_loco_number);
        // Arrow icons are square at 7.5% of the device width; for a 1000-pixel-wide device that is
        // 75 by 75.
        int buttonWidth = (int)(DeviceDefine.DEVICE_WIDTH_PIXELS * 0.075f);

        android.view.ViewGroup.LayoutParams moveUpParams = iconMoveUp.getLayoutParams();
        android.view.ViewGroup.LayoutParams moveDownParams = iconMoveDown.getLayoutParams();
        // set icon size
        moveUpParams.width = buttonWidth;
        moveUpParams.height = buttonWidth;
        moveDownParams.width = buttonWidth;
        moveDownParams.height = buttonWidth;
        iconMoveUp.setLayoutParams(moveUpParams);
        iconMoveDown.setLayoutParams(moveDownParams);

        // Sort mode shows the arrow column and hides the center and right columns; normal mode
        // does the reverse, and the left column is shown in both.
        if(showSort){
            listItemStart.setVisibility(View.VISIBLE);
            listItemRight.setVisibility(View.GONE);
        } else {
            listItemStart.setVisibility(View.GONE);
            listItemRight.setVisibility(View.VISIBLE);
        }
        listItemEeft.setVisibility(View.VISIBLE);
        if(showSort){
            listItemCenter.setVisibility(View.GONE);
        } else {
            listItemCenter.setVisibility(View.VISIBLE);
        }

        // For a 1000-pixel device, the image and the number container beside it are both 680 by
        // 136 pixels.
        int imageWidth = (int)(DeviceDefine.DEVICE_WIDTH_PIXELS * 0.68);
        int imageHeight = (int)(imageWidth * 0.2);
        int padding = (int)(DeviceDefine.DEVICE_WIDTH_PIXELS * DeviceDefine.LEFT_MENU_PADDING);

        android.view.ViewGroup.LayoutParams listItemLayoutParams = listItemLayout.getLayoutParams();
        listItemLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        listItemLayoutParams.width = DeviceDefine.DEVICE_WIDTH_PIXELS;
        listItemLayout.setLayoutParams(listItemLayoutParams);
        listItemLayout.setPadding(0, padding, 0, padding);

        android.view.ViewGroup.LayoutParams listItemEeftParams = listItemEeft.getLayoutParams();
        android.view.ViewGroup.LayoutParams listItemRightParams = listItemRight.getLayoutParams();
        android.view.ViewGroup.LayoutParams listItemStartParams = listItemStart.getLayoutParams();
        android.view.ViewGroup.LayoutParams listItemCenterParams = listItemCenter.getLayoutParams();

        listItemEeftParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        listItemRightParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        listItemStartParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        listItemCenterParams.height = LinearLayout.LayoutParams.MATCH_PARENT;

        // The column widths add up to the full width in either mode: 70% + 10% + 20% in normal
        // mode, 70% + 30% in sort mode.
        listItemEeftParams.width = (int)(DeviceDefine.DEVICE_WIDTH_PIXELS * 0.7);
        listItemRightParams.width = (int)(DeviceDefine.DEVICE_WIDTH_PIXELS * 0.2);
        listItemStartParams.width = (int)(DeviceDefine.DEVICE_WIDTH_PIXELS * 0.3);
        listItemCenterParams.width = (int)(DeviceDefine.DEVICE_WIDTH_PIXELS * 0.1);

        listItemEeft.setLayoutParams(listItemEeftParams);
        listItemRight.setLayoutParams(listItemRightParams);
        listItemStart.setLayoutParams(listItemStartParams);
        listItemCenter.setLayoutParams(listItemCenterParams);

        android.view.ViewGroup.LayoutParams imageLayoutParams = locoImage.getLayoutParams();

        imageLayoutParams.width = imageWidth;
        imageLayoutParams.height = imageHeight;
        locoImage.setLayoutParams(imageLayoutParams);
        locoImage.setScaleType(ScaleType.FIT_CENTER);

        android.view.ViewGroup.LayoutParams shortCutader = layoutLocoNumber.getLayoutParams();
        shortCutader.width = imageWidth;
        shortCutader.height = imageHeight;
        layoutLocoNumber.setLayoutParams(shortCutader);

        // Same image choice as the menu list: stored bytes, then the "imagesrc" index for the
        // current edit type, then a default drawable.
        if((mData != null) && (mData.size() > position)){
            Map<String, Object> tmp = mData.get(position);
            byte[] imageArr = (byte[]) tmp.get("image");
            if(imageArr == null || imageArr.length <= 0) {
                try{
                    int index = Integer.parseInt(String.valueOf(mData.get(position).get("imagesrc")));
                    if(mEditType == LOCO_EDIT.LOCO){
                        locoImage.setImageResource(Env.GET_LOCO_ARRAY_IMAGE(myContext, index));
                    } else {
                        locoImage.setImageResource(Env.GET_WAGON_ARRAY_IMAGE(myContext, index));
                    }
                } catch (Exception e) {
                    if(mEditType == LOCO_EDIT.LOCO) {
                        locoImage.setImageResource(R.drawable.loco_image_default_00);
                    } else {
                        locoImage.setImageResource(R.drawable.wagon_image_default_00);
                    }
                }
            }else {
                try{
                    Bitmap imageTmp = BitmapFactory.decodeByteArray(imageArr, 0, imageArr.length);
                    locoImage.setImageBitmap(imageTmp);
                } catch (Exception e) {
                    if(mEditType == LOCO_EDIT.LOCO) {
                        locoImage.setImageResource(R.drawable.loco_image_default_00);
                    } else {
                        locoImage.setImageResource(R.drawable.wagon_image_default_00);
                    }
                }
            }
        } else {
            locoImage.setImageResource(R.drawable.loco_image_default_00);
        }

        // The marker shows only when "active" reads exactly "true". INVISIBLE rather than GONE
        // keeps its space so the other columns do not shift.
        iconActive.setVisibility((mData.get(position).get("active").toString().equals("true")) ? View.VISIBLE : View.INVISIBLE);

        // A missing or non-numeric "address" hides the number badge entirely.
        try {
            int address = Integer.parseInt(mData.get(position).get("address").toString());
            locoNumber.setValue(address);
        } catch (Exception e) {
            locoNumber.setVisibility(View.GONE);
        }

        // Each listener captures this call's position and reads the row's "id" only at click time,
        // so it acts on whatever row holds that index when tapped.
        listItemEeft.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                int number = Integer.parseInt(String.valueOf(mData.get(position).get("id")));
                ((FragmentEvent)myContext).ChangeEditLocoItemFragment(number, mEditType);
            }
        });

        // Delete only opens a confirmation window, with a message chosen by edit type and the row
        // id passed along.
        btnDelete.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                int number = Integer.parseInt(String.valueOf(mData.get(position).get("id")));
                if(mEditType == LOCO_EDIT.LOCO){
                    DialogWindow.CreateSimpleConfirmWindow((Activity)myContext, R.string.dialog_msg_delete_loco, number);
                } else {
                    DialogWindow.CreateSimpleConfirmWindow((Activity)myContext, R.string.dialog_msg_delete_wagon, number);
                }
            }
        });

        // One listener serves both arrows and tells them apart by comparing the tapped view's id.
        OnClickListener sortListener = new OnClickListener(){
            public void onClick(View v){
                int id = 0;
                // id stays 0 for an out-of-range position, which blocks the move below.
                if(position >= 0 && position < mData.size()) {
                    id = Integer.parseInt(String.valueOf(mData.get(position).get("id")));
                }
                // Rows with an id of 0 or less are never moved.
                if(id > 0){
                    if(v.getId() == iconMoveUp.getId()){
                        // The top row cannot move up and the bottom row cannot move down.
                        // PrintData still runs in both cases but finds nothing to change after a
                        // blocked move.
                        if(position > 0) {
                            SwapData(position, position - 1);
                        }
                        PrintData();
                    }
                    else if(v.getId() == iconMoveDown.getId()){
                        if(position < mData.size() - 1) {
                            SwapData(position, position + 1);
                        }
                        PrintData();
                    }
                }
            }
        };
        iconMoveUp.setOnClickListener(sortListener);
        iconMoveDown.setOnClickListener(sortListener);
        return view;
    }

    /**
     * For each row whose stored "sort" differs from its index, writes the index to the database
     * and to the row. For example, swapping rows at indexes 2 and 3 with sorts 2 and 3 leaves them
     * holding 3 and 2, so both are rewritten. A missing "sort", "id" or "locoid" makes the parse
     * throw.
     */
    private void PrintData(){
        for(int j = 0; j < mData.size(); j++){
            Map<String, Object> tmp = mData.get(j);
            int sort = Integer.parseInt(String.valueOf(tmp.get("sort")));
            if(sort != j){
                int id = Integer.parseInt(String.valueOf(tmp.get("id")));
                int locoid = Integer.parseInt(String.valueOf(tmp.get("locoid")));
                if(id > 0){
                    DBLocoManage.EditLocoSort(Env.UserID, id, locoid, j);
                    tmp.put("sort", j);
                    Env.LOCO_DATA_CHANGED = true;
                }
            }
        }
    }
}
