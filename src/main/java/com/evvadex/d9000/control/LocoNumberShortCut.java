/*
 * Draws a number as a small rounded badge in the top right corner of the view. setValue stores the
 * number and requests a redraw, and onDraw sizes the text from the view's smaller side. Values of
 * zero draw nothing, and negative values are clamped to zero at draw time.
 */
package com.evvadex.d9000.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.evvadex.d9000.R;

public class LocoNumberShortCut extends View {
    private int mValue = 0;
    /**
     * Text size as a fraction of the smaller of the view's width and height.
     */
    protected float text_scale = 0.25f;
    /**
     * Badge height and corner padding as a multiple of the text size.
     */
    protected float rect_add = 1.2f;

    public LocoNumberShortCut(Context context) {
        super(context);
    }

    public LocoNumberShortCut(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocoNumberShortCut(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getValue(){
        return mValue;
    }

    public void setValue(int value){
        mValue = value;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Clamping happens here, so a negative value reads back as 0 from getValue only after a
        // draw.
        if (mValue < 0){
            mValue = 0;
        }
        if (mValue > 0){
            int rect_color = getContext().getResources().getColor(R.color.tab_loco_number_background);
            int text_color = getContext().getResources().getColor(R.color.tab_loco_number_text);
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            // For a 200 by 100 view, the text size is 25 and the badge is 30 tall.
            float text_size = text_scale * Math.min(width, height);

            String text = String.valueOf(mValue);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextSize(text_size);
            float text_length = paint.measureText(text);

            // The badge's right edge sits one text size in from the right. Its left edge is text
            // width plus 1.2 text sizes further left, leaving 0.6 text size of padding on each
            // side; the corner radius of half the height makes the ends round.
            RectF rect = new RectF(width - text_length - text_size * rect_add - text_size, 0, width - text_size, text_size * rect_add);

            paint.setColor(rect_color);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(rect, text_size * rect_add / 2, text_size * rect_add / 2, paint);

            paint.setColor(text_color);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(Typeface.DEFAULT);
            paint.setTypeface(Typeface.SANS_SERIF);
            // Starts the text 0.6 text size inside the badge's left edge, with the baseline at one
            // text size from the top.
            canvas.drawText(text, width - text_length - text_size * rect_add / 2 - text_size, text_size, paint);
        }
        super.onDraw(canvas);
    }
}
