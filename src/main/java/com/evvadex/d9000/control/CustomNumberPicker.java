/*
 * Styles the text-entry child of a NumberPicker. Each addView overload hands the new child to
 * updateView, which applies the shared static size and color only when the child is an EditText.
 */
package com.evvadex.d9000.control;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

/**
 * 自定义NumberPicker - 支持动态调整文字大小和颜色
 * <p>
 * Custom NumberPicker - Support dynamic text size and color adjustment
 *
 */
public class CustomNumberPicker extends NumberPicker {
    /**
     * Static, so one value applies to every picker. A change reaches only children added
     * afterwards, because updateView runs only from addView or a direct call.
     */
    public static int TextColor = Color.BLACK;
    /**
     * Read as pixels rather than sp, since updateView passes COMPLEX_UNIT_PX.
     */
    public static int TextSize = 30;

    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        updateView(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        updateView(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        updateView(child);
    }

    public void updateView(View view) {
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSize);
            edit.setTextColor(TextColor);
        }

    }
}
