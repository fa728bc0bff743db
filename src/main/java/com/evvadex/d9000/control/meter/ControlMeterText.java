/*
 * Draws one line made of a number and a unit, sized from the view's shorter side. Each setter
 * stores its value and asks for a redraw, and onDraw formats the current values each time.
 */
package com.evvadex.d9000.control.meter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * The reading of a gauge: the value with one decimal and its unit text, centred at the bottom.
 * A value above the maximum is drawn red.
 */
public class ControlMeterText extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    /**
     * A value of 0 or less means no limit: red is used only when maxValue is positive and the
     * value exceeds it.
     */
    private float maxValue = 0.f;
    private float value = 0.f;

    public ControlMeterText(Context context) {
        super(context);
    }

    public ControlMeterText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ControlMeterText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextString(String text) {
        this.text = (text == null) ? "" : text;
        invalidate();
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        paint.setTextSize(size * 0.2f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor((maxValue > 0.f && value > maxValue) ? Color.RED : Color.DKGRAY);
        // Uses the default locale, so the decimal separator follows the device; 12.345 with unit
        // "V" shows as "12.3 V" in English. The baseline is lifted by the paint's descent so
        // descenders stay inside the bottom edge.
        canvas.drawText(String.format(Locale.getDefault(), "%.1f %s", value, text),
                getWidth() / 2f, getHeight() - paint.descent(), paint);
    }
}
