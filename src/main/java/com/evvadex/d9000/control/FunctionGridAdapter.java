/*
 * Builds the two-column function button grid for the locomotive control tab. Each data map
 * supplies mode, address, image, selected and text. getView sizes the button from the screen
 * width, picks the selected or normal background, and attaches a touch listener that reports
 * presses to the TabLoco fragment. SetFragment must be called before any button is touched,
 * because the listener calls the fragment directly.
 */
package com.evvadex.d9000.control;

import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evvadex.d9000.DeviceDefine;
import com.evvadex.d9000.Env;
import com.evvadex.d9000.R;
import com.evvadex.d9000.tab.TabLoco;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能列表适配器
 * <p>
 * Function list adapter
 */
public class FunctionGridAdapter extends SimpleAdapter {

    // 上下文对象
    // Context object
    private final Context myContext;
    // 对应的数据
    // Corresponding data
    private ArrayList<Map<String, Object>> mData;
    // 父Fragment
    // Parent Fragment
    private TabLoco fragment;
    // 按钮动画
    // Button animation
    private Animation scaleButtonAni;

    /**
     * 构造方法
     * <p>
     * Constructor
     *
     * @param context  - 上下文 / Context
     * @param data     - 数据 / Data
     * @param resource - 资源 / Resource
     * @param from     - 来源 / From
     * @param to       - 到 / To
     */
    @SuppressWarnings("unchecked")
    public FunctionGridAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        myContext = context;
        // The list must be an ArrayList for this cast to succeed.
        mData = (ArrayList<Map<String, Object>>) data;
    }

    /**
     * 刷新数据
     * <p>
     * Refresh data
     */
    public void changeSelect() {
        // Only notifies the list, so getView rebinds every visible button, for example after the
        // selected flags in the data change.
        notifyDataSetChanged();
    }

    /**
     * 关联到父Fragment
     * <p>
     * Associate to parent Fragment
     */
    public void SetFragment(TabLoco locoFragment) {
        fragment = locoFragment;
    }

    /**
     * 获取View
     * <p>
     * Get View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ImageView image = view.findViewById(R.id.loco_grid_image_function);
        TextView text = view.findViewById(R.id.loco_grid_text_function);
        // The button takes half of the grid's share of the screen width. For example, with a 1080
        // px width and a combined scale of 0.6, width = 648 / 2 = 324 px, and text size = 324 /
        // 5.5 ≈ 58.9 px. The spacing divides the leftover width into three gaps.
        int width = (int) (DeviceDefine.DEVICE_WIDTH_PIXELS * DeviceDefine.GRID_FUNCTION_SCALE * DeviceDefine.GRID_FUNCTION_BUTTON_SCALE) / 2;
        int spacing = (int) (DeviceDefine.DEVICE_WIDTH_PIXELS * DeviceDefine.GRID_FUNCTION_SCALE * (1 - DeviceDefine.GRID_FUNCTION_BUTTON_SCALE)) / 3;
        float textSize = width / 5.5f;
        // 设置间距
        // Set spacing
        if (position % 2 == 0) {
            // Even positions form the left column and get the full gap on the outer left, odd
            // positions on the outer right. Each takes a half gap toward the middle, so a row has
            // three full gaps across it.
            view.setPadding(spacing, spacing / 2, spacing / 2, spacing / 2);
        } else {
            view.setPadding(spacing / 2, spacing / 2, spacing, spacing / 2);
        }
        if (image != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
            layoutParams.width = width;
            // Height is copied from width to keep the button square.
            layoutParams.height = layoutParams.width;
            image.setLayoutParams(layoutParams);
            if (mData != null && mData.get(position) != null) {
                try {
                    // A missing key or non-numeric value throws inside this try and is printed.
                    // The button is then left without a touch listener.
                    final boolean mode = mData.get(position).get("mode").toString().equals("0");
                    final int function = Integer.parseInt(mData.get(position).get("address").toString());
                    image.setImageResource(Env.GET_FUNCTION_ICON(Integer.parseInt(mData.get(position).get("image").toString())));
                    // The "selected" flag only sets the initial background; during presses the
                    // touch listener repaints it.
                    if (mData.get(position).get("selected").toString().equals("1")) {
                        image.setBackgroundDrawable(myContext.getResources().getDrawable(R.drawable.loco_button_function_background_selected));
                    } else {
                        image.setBackgroundDrawable(myContext.getResources().getDrawable(R.drawable.loco_button_function_background));
                    }
                    image.setOnTouchListener((v, event) -> {
                        switch (event.getAction()) {
                            // 按钮按下事件
                            // Button down event
                            case MotionEvent.ACTION_DOWN:
                                // A fresh animation is loaded and played on every press, before
                                // the mode check, so both modes animate.
                                scaleButtonAni = AnimationUtils.loadAnimation(myContext, R.anim.loco_button_click);
                                image.startAnimation(scaleButtonAni);
                                // In mode "0" the down event returns false. The up or cancel event
                                // then makes the single-argument sendLocoFunction call.
                                if (mode) {
                                    return false;
                                } else {
                                    // Otherwise the button sends true on press and false on
                                    // release, showing the selected background only while it is
                                    // held.
                                    fragment.sendLocoFunction(function, true);
                                    image.setBackgroundDrawable(myContext.getResources().getDrawable(R.drawable.loco_button_function_background_selected));
                                }
                                return true;
                            // 按钮抬起事件
                            // Button up event
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                if (!mode) {
                                    fragment.sendLocoFunction(function, false);
                                    image.setBackgroundDrawable(myContext.getResources().getDrawable(R.drawable.loco_button_function_background));
                                } else {
                                    fragment.sendLocoFunction(function);
                                }
                                break;
                        }
                        return true;
                    });
                } catch (Exception e) {
                    System.out.println("Function build error : " + e.getMessage());
                }
            }
        }
        if (text != null) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // The label is set even when the image view is absent.
            text.setText(mData.get(position).get("text").toString());
        }
        return view;
    }
}
