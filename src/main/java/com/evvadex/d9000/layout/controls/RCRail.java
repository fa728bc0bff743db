/*
 * Draws one rail cell as lines across its own bounds, choosing the shape by rail type code and the
 * color by error flag and status. Stroke widths scale with the view height, so the drawing fits
 * whatever cell size it is given. Under an error, a wider error-colored line goes beneath the
 * rail, and the rail keeps its normal color. Types 107 and 108 add a filled end marker in the
 * terminal color.
 */
package com.evvadex.d9000.layout.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

public class RCRail extends ARail implements IRail {

    public RCRail(Context context) {
        this(context, null);
    }

    public RCRail(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RCRail(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only this subclass can set the terminal color, which types 107 and 108 use for their end
     * markers. Setting it does not request a redraw.
     */
    public void setTerminalColor(int Color) {
        mTerminalColor = Color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 获取自定义View的宽和高
        float mWidth = getWidth();
        float mHeight = getHeight();
        // A 100 px tall cell gets a 4.8 px rail line. The 8 px error line under it then shows 1.6
        // px on each side.
        float mStroke = mHeight * 0.048f;
        Paint RailPaint = new Paint();
        Paint ErrorPaint = new Paint();
        RailPaint.setStyle(Paint.Style.STROKE);
        RailPaint.setStrokeWidth(mStroke);
        ErrorPaint.setStyle(Paint.Style.STROKE);
        ErrorPaint.setStrokeWidth(mHeight * 0.08f);
        ErrorPaint.setColor(mErrorColor);
        // With an error, the status colors are skipped, so BLOCK or LOCK do not show until the
        // error flag is cleared.
        if (mRailError) {
            RailPaint.setColor(mRailColor);
        } else {
            switch (mStatus) {
                case NORMAL:
                    RailPaint.setColor(mRailColor);
                    break;
                case BLOCK:
                    RailPaint.setColor(mBlockColor);
                    break;
                case LOCK:
                    RailPaint.setColor(mLockColor);
                    break;
                default:
                    RailPaint.setColor(mRailColor);
                    break;
            }
        }
        // Coordinates run from (0,0) at top left to (width,height). The error line is drawn before
        // the rail so the rail stays on top.
        switch (getRailType()) {
            // Horizontal line through the vertical middle.
            case 100:
                if (mRailError) {
                    canvas.drawLine(0, mHeight / 2, mWidth, mHeight / 2, ErrorPaint);
                }
                canvas.drawLine(0, mHeight / 2, mWidth, mHeight / 2, RailPaint);
                break;
            // Diagonal from the top-left to the bottom-right corner.
            case 101:
                if (mRailError) {
                    canvas.drawLine(0, 0, mWidth, mHeight, ErrorPaint);
                }
                canvas.drawLine(0, 0, mWidth, mHeight, RailPaint);
                break;
            // Diagonal from the bottom-left to the top-right corner.
            case 102:
                if (mRailError) {
                    canvas.drawLine(0, mHeight, mWidth, 0, ErrorPaint);
                }
                canvas.drawLine(0, mHeight, mWidth, 0, RailPaint);
                break;
            // From the left middle to the center, then down to the bottom-right corner.
            case 103:
                if (mRailError) {
                    canvas.drawLine(0, mHeight / 2, mWidth / 2, mHeight / 2, ErrorPaint);
                    canvas.drawLine(mWidth / 2, mHeight / 2, mWidth, mHeight, ErrorPaint);
                }
                canvas.drawLine(0, mHeight / 2, mWidth / 2, mHeight / 2, RailPaint);
                canvas.drawLine(mWidth / 2, mHeight / 2, mWidth, mHeight, RailPaint);
                break;
            // From the bottom-left corner up to the center, then across to the right middle.
            case 104:
                if (mRailError) {
                    canvas.drawLine(0, mHeight, mWidth / 2, mHeight / 2, ErrorPaint);
                    canvas.drawLine(mWidth / 2, mHeight / 2, mWidth, mHeight / 2, ErrorPaint);
                }
                canvas.drawLine(0, mHeight, mWidth / 2, mHeight / 2, RailPaint);
                canvas.drawLine(mWidth / 2, mHeight / 2, mWidth, mHeight / 2, RailPaint);
                break;
            // From the top-left corner down to the center, then across to the right middle.
            case 105:
                if (mRailError) {
                    canvas.drawLine(0, 0, mWidth / 2, mHeight / 2, ErrorPaint);
                    canvas.drawLine(mWidth / 2, mHeight / 2, mWidth, mHeight / 2, ErrorPaint);
                }
                canvas.drawLine(0, 0, mWidth / 2, mHeight / 2, RailPaint);
                canvas.drawLine(mWidth / 2, mHeight / 2, mWidth, mHeight / 2, RailPaint);
                break;
            // From the left middle to the center, then up to the top-right corner.
            case 106:
                if (mRailError) {
                    canvas.drawLine(0, mHeight / 2, mWidth / 2, mHeight / 2, ErrorPaint);
                    canvas.drawLine(mWidth / 2, mHeight / 2, mWidth, 0, ErrorPaint);
                }
                canvas.drawLine(0, mHeight / 2, mWidth / 2, mHeight / 2, RailPaint);
                canvas.drawLine(mWidth / 2, mHeight / 2, mWidth, 0, RailPaint);
                break;
            // Half line from the left edge to the center, ending in a bracket that opens to the
            // right.
            case 107:
                if (mRailError) {
                    canvas.drawLine(0, mHeight / 2, mWidth / 2, mHeight / 2, ErrorPaint);
                }
                canvas.drawLine(0, mHeight / 2, mWidth / 2, mHeight / 2, RailPaint);
                // For a 100 by 100 cell with a 4.8 px stroke, the bracket's bar fills x 50 to 54.8
                // and y 25 to 75. Its arms run to x 75 and are 2.4 px thick, covering y 72.6 to 75
                // and y 25 to 27.4.
                Path path = new Path();
                path.moveTo(mWidth / 2, mHeight / 4);
                path.lineTo(mWidth / 2, mHeight * 3 / 4);
                path.lineTo(mWidth * 3 / 4, mHeight * 3 / 4);
                path.lineTo(mWidth * 3 / 4, mHeight * 3 / 4 - mStroke / 2);
                path.lineTo(mWidth / 2 + mStroke, mHeight * 3 / 4 - mStroke / 2);
                path.lineTo(mWidth / 2 + mStroke, mHeight / 4 + mStroke / 2);
                path.lineTo(mWidth * 3 / 4, mHeight / 4 + mStroke / 2);
                path.lineTo(mWidth * 3 / 4, mHeight / 4);
                path.lineTo(mWidth / 2, mHeight / 4);
                // The paint switches to fill and to the terminal color only after the line is
                // drawn, so the line keeps its status color. The marker gets no error line beneath
                // it.
                RailPaint.setStyle(Paint.Style.FILL);
                RailPaint.setColor(mTerminalColor);
                canvas.drawPath(path, RailPaint);
                break;
            // Mirror of 107: the half line runs from the center to the right edge, and the bracket
            // opens left, with its bar widened leftward by one stroke.
            case 108:
                if (mRailError) {
                    canvas.drawLine(mWidth / 2, mHeight / 2, mWidth, mHeight / 2, ErrorPaint);
                }
                canvas.drawLine(mWidth / 2, mHeight / 2, mWidth, mHeight / 2, RailPaint);
                Path path2 = new Path();
                path2.moveTo(mWidth / 2, mHeight / 4);
                path2.lineTo(mWidth / 2, mHeight * 3 / 4);
                path2.lineTo(mWidth / 4, mHeight * 3 / 4);
                path2.lineTo(mWidth / 4, mHeight * 3 / 4 - mStroke / 2);
                path2.lineTo(mWidth / 2 - mStroke, mHeight * 3 / 4 - mStroke / 2);
                path2.lineTo(mWidth / 2 - mStroke, mHeight / 4 + mStroke / 2);
                path2.lineTo(mWidth / 4, mHeight / 4 + mStroke / 2);
                path2.lineTo(mWidth / 4, mHeight / 4);
                path2.lineTo(mWidth / 2, mHeight / 4);
                RailPaint.setStyle(Paint.Style.FILL);
                RailPaint.setColor(mTerminalColor);
                canvas.drawPath(path2, RailPaint);
                break;
            // Both diagonals, drawn as four half segments that meet at the center.
            case 109:
                if (mRailError) {
                    canvas.drawLine(0, 0, mWidth / 2, mHeight / 2, ErrorPaint);
                    canvas.drawLine(mWidth / 2, mHeight / 2, mWidth, mHeight, ErrorPaint);
                    canvas.drawLine(0, mHeight, mWidth / 2, mHeight / 2, ErrorPaint);
                    canvas.drawLine(mWidth / 2, mHeight / 2, mWidth, 0, ErrorPaint);
                }
                canvas.drawLine(0, 0, mWidth / 2, mHeight / 2, RailPaint);
                canvas.drawLine(mWidth / 2, mHeight / 2, mWidth, mHeight, RailPaint);
                canvas.drawLine(0, mHeight, mWidth / 2, mHeight / 2, RailPaint);
                canvas.drawLine(mWidth / 2, mHeight / 2, mWidth, 0, RailPaint);
                break;
            // Any other code, including the default type 0, falls back to a horizontal line with
            // no error line beneath it.
            default:
                canvas.drawLine(0, mHeight / 2, mWidth, mHeight / 2, RailPaint);
                break;
        }
    }
}
