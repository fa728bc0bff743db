/*
 * Draws a gauge dial sized from the view's shorter side. A thick quarter arc is split at the red
 * zone into a grey part and a red part, and eleven ticks are drawn across the same quarter.
 * setRedZone clamps its input and asks for a redraw, and onDraw recomputes all geometry each time.
 */
package com.evvadex.d9000.control.meter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The dial of a gauge: a quarter arc from the left (zero) to the top (full scale) around the same
 * pivot the needle turns on, 0.85 of the shorter side from the top-left corner. The part past the
 * red zone start is drawn red.
 */
public class ControlMeterPanel extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Red zone start in percent of full scale; 100 means no red zone. */
    private float redZone = 100.f;

    public ControlMeterPanel(Context context) {
        super(context);
    }

    public ControlMeterPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ControlMeterPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets where the red zone starts, in percent (0..100) of full scale.
     */
    public void setRedZone(float range) {
        redZone = Math.max(0.f, Math.min(100.f, range));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float pivot = 0.85f * size;
        float radius = 0.75f * size;
        // The oval is the square around the pivot with 0.75 of the side as radius. In a 200 px
        // view it spans 20 to 320, so only its upper-left quarter falls inside the view.
        RectF oval = new RectF(pivot - radius, pivot - radius, pivot + radius, pivot + radius);
        // Converts the percentage to degrees of the 90 degree sweep. redZone 80 gives 72 degrees
        // of grey from the left end, leaving the last 18 degrees up to the top red.
        float red = 90.f * redZone / 100.f;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size * 0.05f);
        paint.setColor(Color.LTGRAY);
        // Angles run clockwise from the right, so 180 is the left end and 270 the top. At redZone
        // 100 the red sweep is 0, and at 0 the grey sweep is 0.
        canvas.drawArc(oval, 180.f, red, false, paint);
        paint.setColor(Color.RED);
        canvas.drawArc(oval, 180.f + red, 90.f - red, false, paint);

        // A tick every tenth of the scale.
        paint.setStrokeWidth(size * 0.01f);
        paint.setColor(Color.DKGRAY);
        for (int i = 0; i <= 10; i++) {
            // Tick i sits at 180 + 9i degrees, so i = 0 is the left end and i = 10 the top. Each
            // tick covers the outer tenth of the radius.
            double a = Math.toRadians(180.0 + 9.0 * i);
            float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
            canvas.drawLine(pivot + cos * radius * 0.9f, pivot + sin * radius * 0.9f,
                    pivot + cos * radius, pivot + sin * radius, paint);
        }
    }
}
