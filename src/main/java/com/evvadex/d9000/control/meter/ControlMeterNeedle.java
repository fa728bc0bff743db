/*
 * Draws a red needle at its rest position, sized from the view's shorter side so it scales with
 * the layout. onDraw draws no angle of its own, so any turn comes from whatever rotates the view.
 */
package com.evvadex.d9000.control.meter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The needle of a gauge, drawn at zero: from the pivot, 0.85 of the shorter side from the
 * top-left corner, pointing left. TabLocoMeter turns it clockwise about that pivot, up to 90
 * degrees at full scale.
 */
public class ControlMeterNeedle extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ControlMeterNeedle(Context context) {
        super(context);
    }

    public ControlMeterNeedle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ControlMeterNeedle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // The pivot is at 0.85 of the shorter side on both axes, the same as in ControlMeterPanel,
        // so the two line up when drawn at the same size.
        float pivot = 0.85f * size;

        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(size * 0.025f);
        // The needle is 0.7 of the side long. In a 200 px view it runs from (170, 170) left to
        // (30, 170), inside the dial's 150 px radius.
        canvas.drawLine(pivot, pivot, pivot - 0.7f * size, pivot, paint);
        paint.setStyle(Paint.Style.FILL);
        // A filled hub of radius 0.04 of the side covers the needle's base at the pivot.
        canvas.drawCircle(pivot, pivot, size * 0.04f, paint);
    }
}
