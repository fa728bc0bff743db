/*
 * Line chart whose points the user drags up and down. SetPoint copies values and labels in, onDraw
 * places each value inside a plot area inset from the view's edges, the touch handler edits one
 * point in place, and GetPoint returns a copy of the result. All geometry is recomputed from the
 * current view size on each call. touchIndex links touch to drawing: it colours the dragged point
 * red until the drag ends or new values arrive.
 */
package com.evvadex.d9000.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A speed curve of evenly spaced points (3 for Speed D, 28 for Speed A), each a value 0..255 with
 * its label below and its value above. The user drags a point up or down to change it.
 */
public class SpeedCurve extends View {
    private static final int MAX_VALUE = 255;

    private final ArrayList<Integer> points = new ArrayList<>();
    private final ArrayList<String> names = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int touchIndex = -1;

    public SpeedCurve(Context context) {
        super(context);
    }

    public SpeedCurve(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeedCurve(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows a copy of the given values and labels; labels pair with values by index.
     */
    public void SetPoint(ArrayList<Integer> values, ArrayList<String> labels) {
        points.clear();
        names.clear();
        if (values != null) points.addAll(values);
        if (labels != null) names.addAll(labels);
        touchIndex = -1;
        invalidate();
    }

    /**
     * The current values, as a new list.
     */
    public ArrayList<Integer> GetPoint() {
        return new ArrayList<>(points);
    }

    /**
     * Every inset scales with this value. In a 320 px tall view it is 20, so the plot spans y 40
     * to 280 and starts 30 px in from each side.
     */
    private float textSize() {
        return getHeight() / 16f;
    }

    private float left() {
        return textSize() * 1.5f;
    }

    private float right() {
        return getWidth() - textSize() * 1.5f;
    }

    private float top() {
        return textSize() * 2f;
    }

    private float bottom() {
        return getHeight() - textSize() * 2f;
    }

    private float pointX(int index) {
        // With one point or none, the point is centred, which also keeps the division below from
        // dividing by zero.
        if (points.size() <= 1) return (left() + right()) / 2f;
        // Three points between x 30 and x 270 land at 30, 150 and 270.
        return left() + (right() - left()) * index / (points.size() - 1);
    }

    private float pointY(int value) {
        // Value 0 sits on the baseline and 255 at the top. With top 40 and bottom 280, value 128
        // lands near y 159.5.
        return bottom() - (bottom() - top()) * value / MAX_VALUE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float text = textSize();
        float spacing = points.size() > 1 ? (right() - left()) / (points.size() - 1) : right() - left();
        // Labels shrink to fit between neighbouring points. For example, 28 points over 240 px
        // leave about 8.9 px each, so the text size drops from 20 to about 5.9.
        float labelSize = Math.min(text, spacing / 1.5f);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(Color.GRAY);
        canvas.drawLine(left(), bottom(), right(), bottom(), paint);
        canvas.drawLine(left(), top(), left(), bottom(), paint);

        paint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        paint.setStrokeWidth(text / 6f);
        for (int i = 1; i < points.size(); i++)
            canvas.drawLine(pointX(i - 1), pointY(points.get(i - 1)), pointX(i), pointY(points.get(i)), paint);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(labelSize);
        for (int i = 0; i < points.size(); i++) {
            float x = pointX(i);
            float y = pointY(points.get(i));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(i == touchIndex ? Color.RED : Color.rgb(0x21, 0x96, 0xF3));
            canvas.drawCircle(x, y, text / 3f, paint);
            paint.setColor(Color.DKGRAY);
            // Each value is printed half a text size above its dot. A label is drawn only for an
            // index that has one, so fewer labels than values is allowed.
            canvas.drawText(String.valueOf(points.get(i)), x, y - text / 2f, paint);
            if (i < names.size())
                canvas.drawText(names.get(i), x, bottom() + text * 1.5f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false for an empty curve declines the gesture, so the later move and
                // up events of that touch go elsewhere.
                if (points.isEmpty()) return false;
                // The point nearest the finger horizontally is the one dragged.
                touchIndex = 0;
                for (int i = 1; i < points.size(); i++) {
                    if (Math.abs(pointX(i) - event.getX()) < Math.abs(pointX(touchIndex) - event.getX()))
                        touchIndex = i;
                }
                // Keeps the pager or scroll view around it from taking the drag.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchIndex >= 0) {
                    // Inverts pointY, then clamps the result to 0 to 255. A finger at y 159.5 with
                    // top 40 and bottom 280 gives round(255 * 120.5 / 240) = 128, and a finger
                    // above the plot pins the value at 255.
                    int value = Math.round(MAX_VALUE * (bottom() - event.getY()) / (bottom() - top()));
                    points.set(touchIndex, Math.max(0, Math.min(MAX_VALUE, value)));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchIndex = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
