/*
 * Backs the editable function grid. Each map supplies image and text, and the last entry acts as
 * an add button. getView sizes the cells, wires function, delete and add clicks back to
 * TabGarageLocoWagonEdit, and blanks the cell at hidePosi. DragGridView drives the drag: it calls
 * hideView on long press, swapView on each move over a new cell, and showHideView on release.
 * Because swapView moves the hidden index along, the empty slot follows the finger.
 */
package com.evvadex.d9000.control;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evvadex.d9000.DeviceDefine;
import com.evvadex.d9000.Env;
import com.evvadex.d9000.R;
import com.evvadex.d9000.tab.TabGarageLocoWagonEdit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 功能编辑列表适配器
 * <p>
 * Function edit list adapter
 */
public class FunctionGridEditAdapter extends SimpleAdapter {

    // 对应的数据
    // Corresponding data
    private ArrayList<Map<String, Object>> mData;

    // 父实体
    // Parent entity
    private final TabGarageLocoWagonEdit mParent;

    // 隐藏的View位置
    // Hidden View position
    private int hidePosi = -1;

    // 构造方法
    // Constructor method
    @SuppressWarnings("unchecked")
    public FunctionGridEditAdapter(TabGarageLocoWagonEdit parent, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        // The adapter and SimpleAdapter share this list; Reload refills it in place so both
        // follow the new data.
        super(parent.getActivity(), data, resource, from, to);
        mParent = parent;
        // Must be an ArrayList for this cast to succeed.
        mData = (ArrayList<Map<String, Object>>) data;
    }

    /**
     * 重载数据
     * <p>
     * Reload data
     */
    public void Reload(ArrayList<Map<String, Object>> data) {
        // Skips clearing when given the adapter's own list, since clearing first would empty that
        // list before addAll copies from it.
        if (data != mData) {
            mData.clear();
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        RelativeLayout outRelativeLayout = view.findViewById(R.id.groupedit_grid_view_item);
        ImageButton functionButton = view.findViewById(R.id.groupedit_grid_button_function);
        ImageButton deleteButton = view.findViewById(R.id.groupedit_grid_button_delete);
        TextView textView = view.findViewById(R.id.groupedit_grid_text_function);
        int pos = position;
        // The row view's id is set to its position.
        view.setId(pos);
        // The hidden cell keeps its slot but is made invisible, which leaves the gap a dragged
        // item fills.
        if (pos != hidePosi) {
            view.setVisibility(View.VISIBLE);
            // Cells are a fifth of the grid's width share. For example, if width × scale is 1000
            // px, then space = 200, the delete button = 66 px and the text = 33.3 px. The function
            // button is space further multiplied by the button scale.
            int space = (int) (DeviceDefine.DEVICE_WIDTH_PIXELS * DeviceDefine.LOCO_EDIT_GRID_FUNCTION_SCALE) / 5;
            int width = (int) (DeviceDefine.DEVICE_WIDTH_PIXELS * DeviceDefine.LOCO_EDIT_GRID_FUNCTION_SCALE * DeviceDefine.LOCO_EDIT_GRID_FUNCTION_BUTTON_SCALE) / 5;
            int deleteButtonWidth = (int) (space / 3.0f);
            float textSize = space / 6.0f;
            // pos is captured at bind time, so clicks act on that position. Both buttons share
            // this listener and are told apart by view id.
            View.OnClickListener clickOnFunction = v -> {
                final int id = v.getId();
                // 修改功能图标
                // Modify function icon
                if (id == R.id.groupedit_grid_button_function) {
                    mParent.FunctionChange(pos);
                } else if (id == R.id.groupedit_grid_button_delete) {
                    mParent.FunctionRemove(pos);
                }
            };
            View.OnClickListener clickOnAdd = v -> {
                if (v.getId() == R.id.groupedit_grid_button_function) {
                    mParent.FunctionAdd();
                }
            };
            if (outRelativeLayout != null) {
                ViewGroup.LayoutParams layoutParams = outRelativeLayout.getLayoutParams();
                layoutParams.height = space;
                layoutParams.width = layoutParams.height;
                outRelativeLayout.setLayoutParams(layoutParams);
            }
            if (functionButton != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) functionButton.getLayoutParams();
                layoutParams.height = width;
                layoutParams.width = layoutParams.height;
                functionButton.setLayoutParams(layoutParams);
                // Every entry except the last is a function whose image is a function index mapped
                // to an icon. The last entry holds a drawable resource id directly and becomes the
                // add button.
                if (pos < mData.size() - 1) {
                    functionButton.setImageResource(Env.GET_FUNCTION_ICON(Integer.parseInt(Objects.requireNonNull(mData.get(pos).get("image")).toString())));
                    functionButton.setOnClickListener(clickOnFunction);
                    // Function buttons return false from long click, leaving the long press
                    // unhandled, while the add button returns true and consumes it.
                    functionButton.setOnLongClickListener(v -> false);
                } else {
                    functionButton.setImageResource(Integer.parseInt(Objects.requireNonNull(mData.get(pos).get("image")).toString()));
                    functionButton.setOnClickListener(clickOnAdd);
                    functionButton.setOnLongClickListener(v -> true);
                }
                // Position 69 keeps its cell, but its button and label are made invisible.
                if (pos == 69) {
                    functionButton.setVisibility(View.INVISIBLE);
                } else {
                    functionButton.setVisibility(View.VISIBLE);
                }
            }
            if (textView != null) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                textView.setText(Objects.requireNonNull(mData.get(pos).get("text")).toString());
                if (pos == 69) {
                    textView.setVisibility(View.INVISIBLE);
                } else {
                    textView.setVisibility(View.VISIBLE);
                }
            }
            // Only function entries show a sized delete button; the add entry's delete button is
            // hidden.
            if (pos < mData.size() - 1) {
                if (deleteButton != null) {
                    deleteButton.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) deleteButton.getLayoutParams();
                    layoutParams.width = deleteButtonWidth;
                    layoutParams.height = layoutParams.width;
                    deleteButton.setLayoutParams(layoutParams);
                    deleteButton.setOnClickListener(clickOnFunction);
                }
            } else {
                deleteButton.setVisibility(View.INVISIBLE);
            }
        } else {
            view.setVisibility(View.INVISIBLE);
        }
        view.setOnLongClickListener(v -> false);
        return view;
    }

    /**
     *
     * @return - mData.size()
     */
    @Override
    public int getCount() {
        // Counts from mData, so size changes made by swapView and Reload show up in the grid.
        return mData.size();
    }

    /**
     *
     * @param position - 位置 / Position
     * @return - Map<String, Object> mData.get(position)
     */
    @Override
    public Map<String, Object> getItem(int position) {
        return mData.get(position);
    }

    /**
     *
     * @param position - 位置 / Position
     * @return - position
     */
    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when it is moved.
        return position;
    }

    /**
     *
     * @param position - 位置 / Position
     */
    public void hideView(int position) {
        // Only this one position is blanked on the next redraw.
        hidePosi = position;
        // 刷新视图
        // Refresh view
        notifyDataSetChanged();
    }

    public void showHideView() {
        // -1 matches no position, so every cell shows again.
        hidePosi = -1;
        notifyDataSetChanged();
    }

    /**
     *
     * @param startPosi - 开始位置 / Start position
     * @param endPosi - 结束位置 / End position
     */
    public void swapView(int startPosi, int endPosi) {
        // Moves one item rather than exchanging two. Forward, 1 to 3 on [A,B,C,D,E] inserts B at 4
        // giving [A,B,C,D,B,E], then removes index 1 giving [A,C,D,B,E]. Backward, 3 to 1 inserts
        // D at 1 giving [A,D,B,C,D,E], then removes the shifted original at 4 giving [A,D,B,C,E].
        if (startPosi < endPosi) {
            mData.add(endPosi + 1, getItem(startPosi));
            mData.remove(startPosi);
        } else if (startPosi > endPosi) {
            mData.add(endPosi, getItem(startPosi));
            mData.remove(startPosi + 1);
        }
        // The moved item now sits at endPosi, so it stays hidden while the drag goes on. Equal
        // positions still reach this line.
        hidePosi = endPosi;
        notifyDataSetChanged();
    }
}
