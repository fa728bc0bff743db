/*
 * Draws a railway switch (turnout) symbol as a custom view. A common leg and two branch legs meet
 * at the view's centre. The branch chosen by showReverse is drawn in the active colour, and a
 * short stub at the junction is tinted with the forward or reverse colour. getRailType picks one
 * of eight orientations, 200 to 207, and any other value falls back to the 200 layout. Colours
 * come from the inherited rail error flag first, then from the status. isReverse and address are
 * only stored and returned. setShowReverse is the only setter here that requests a redraw.
 */
package com.evvadex.d9000.layout.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Colours, status, error flag, label text and rail type come from ARail; this class adds the
 * switch position and an integer address.
 */
public class RCSwitch extends ARail implements IRail {
    /**
     * Held for callers only: onDraw never reads it and setIsReverse does not redraw, so the drawn
     * position follows showReverse alone.
     */
    private boolean isReverse;
    /**
     * False draws the straight (forward) branch as active with an mForwardColor stub; true draws
     * the other branch as active with an mReverseColor stub.
     */
    private boolean showReverse;
    private int address;

    public RCSwitch(Context context) {
        this(context, null);
    }

    public RCSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors all end here; a new switch starts in the forward position with
     * address 0.
     */
    public RCSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        isReverse = false;
        showReverse = false;
        address = 0;
    }

    /**
     * No invalidate here, so a new colour appears only on the next redraw; it is overridden while
     * the rail is in error or in BLOCK or LOCK status.
     */
    public void setForwardColor(int forwardColor) {
        mForwardColor = forwardColor;
    }

    public void setReverseColor(int reverseColor) {
        mReverseColor = reverseColor;
    }

    public boolean getIsReverse() {
        return isReverse;
    }

    public void setIsReverse(boolean is){
        isReverse = is;
    }

    public boolean getShowReverse(){
        return showReverse;
    }

    public void setShowReverse(boolean is){
        showReverse = is;

        // Needed so onDraw runs again with the new position.
        invalidate();
    }

    public int getAddress(){
        return address;
    }
    public void setAddress(int address){
        this.address = address;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // 45 degrees in radians, the fixed direction of the diagonal stub.
        double angle = 45 * Math.PI / 180;

        int width = getWidth();
        int height = getHeight();
        // Stroke width scales with the view height: 125 px high gives 6 px, 250 gives 12.
        float strokeWidth = 6f / 125f * height;

        // Wider than the rail stroke (10 px against 6 at height 125). It is drawn first, so the
        // thinner rail lines on top leave it showing as an edge.
        float errStrokeWidth = 0.08f * height;

        // Both offsets equal 3 strokes times sin 45°, about 2.12 strokes (18 × 0.7071 ≈ 12.73 at
        // height 125). This gives the diagonal stub the same length as the straight stub, which
        // ends at width/2 + 3 strokes.
        float x2 = (float) Math.sin(angle) * (strokeWidth * 3);
        float y2 = (float) Math.cos(angle) * (strokeWidth * 3);

        // Text size is a sixth of the height (about 20.83 at 125) and also sets the label's
        // baseline offsets.
        float px = (height / 6f);


        // Roles: A is the common leg and active branch, B the inactive branch, C the forward stub,
        // D the reverse stub, E the error edge and T the label.
        Paint paintA = new Paint();
        Paint paintB = new Paint();
        Paint paintC = new Paint();
        Paint paintD = new Paint();
        Paint paintT = new Paint();
        Paint paintE = new Paint();

        paintA.setStyle(Paint.Style.STROKE);
        paintA.setStrokeWidth(strokeWidth);
        paintA.setColor(mRailColor);

        paintB.setStyle(Paint.Style.STROKE);
        paintB.setStrokeWidth(strokeWidth);
        // paintB keeps mRailColor in every state because the status switch below never changes it,
        // so the inactive branch never shows block or lock colour.
        paintB.setColor(mRailColor);

        paintC.setStyle(Paint.Style.STROKE);
        paintC.setStrokeWidth(strokeWidth);
        paintC.setColor(mForwardColor);

        paintD.setStyle(Paint.Style.STROKE);
        paintD.setStrokeWidth(strokeWidth);
        paintD.setColor(mReverseColor);

        paintE.setStyle(Paint.Style.STROKE);
        paintE.setStrokeWidth(errStrokeWidth);
        paintE.setColor(mErrorColor);

        paintT.setStyle(Paint.Style.FILL);
        paintT.setStrokeWidth(strokeWidth);
        paintT.setColor(mTextColor);
        paintT.setTextSize(px);
        paintT.setAntiAlias(true);

        // On error the status is ignored and the stubs lose their forward and reverse tints,
        // leaving the error edge as the only highlight.
        if (mRailError) {
            paintA.setColor(mRailColor);
            paintC.setColor(mRailColor);
            paintD.setColor(mRailColor);
        }
        else {
            switch (mStatus) {
                case NORMAL:
                    paintA.setColor(mRailColor);
                    paintC.setColor(mForwardColor);
                    paintD.setColor(mReverseColor);
                    break;
                case BLOCK:
                    paintA.setColor(mBlockColor);
                    paintC.setColor(mBlockColor);
                    paintD.setColor(mBlockColor);
                    break;
                case LOCK:
                    paintA.setColor(mLockColor);
                    paintC.setColor(mLockColor);
                    paintD.setColor(mLockColor);
                    break;
                // Any other status resets only paintA, so the stubs keep the forward and reverse
                // colours set above.
                default:
                    paintA.setColor(mRailColor);
                    break;
            }
        }

        // Every case draws in the same order: error edge, common leg, both branch legs starting 3
        // strokes out from the centre, the stub that fills the selected branch's gap, then the
        // label.
        switch (getRailType()) {
            // 右开
            case 200:{
                // The error edge covers the common leg and the whole selected branch from the
                // centre outward.
                if (mRailError) {
                    canvas.drawLine(0, height / 2f, width / 2f, height / 2f, paintE);
                    if (showReverse)
                        canvas.drawLine(width / 2f, height / 2f, width, 0f, paintE);
                    else
                        canvas.drawLine(width / 2f, height / 2f, width, height / 2f, paintE);
                }
                canvas.drawLine(0, height / 2f, width / 2f, height / 2f, paintA);
                // The straight leg starts 3 strokes right of centre, leaving the gap the forward
                // stub fills.
                canvas.drawLine(width / 2f + strokeWidth * 3, height / 2f, width, height / 2f, showReverse ? paintB : paintA);
                // The stub always runs at 45°, so it lines up with this leg to the corner exactly
                // when width equals height.
                canvas.drawLine(width / 2f + x2, height / 2f - y2, width, 0, showReverse ? paintA : paintB);
                if (showReverse)
                    canvas.drawLine(width / 2f, height / 2f, width / 2f + x2, height / 2f - y2,paintD);
                else
                    canvas.drawLine(width / 2f, height / 2f, width / 2f + strokeWidth * 3, height / 2f,paintC);

                // The label is skipped when null or empty. It is centred with its baseline 1.5
                // text sizes below the centre, away from the upper branch (62.5 + 31.25 = 93.75 at
                // height 125).
                if(mText != null && !mText.equals("")){
                    paintT.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(mText, width/2f,height/2f+px*1.5f,paintT);
                }
                break;
            }
            // 右开
            case 201:{
                if (mRailError) {
                    canvas.drawLine(width / 2f, height / 2f, width, height / 2f, paintE);
                    if (showReverse)
                        canvas.drawLine(0, height, width / 2f, height / 2f, paintE);
                    else
                        canvas.drawLine(0, height / 2f, width / 2f, height / 2f, paintE);
                }
                canvas.drawLine(0f, height / 2f, width / 2f - strokeWidth * 3, height / 2f, showReverse ? paintB : paintA);
                canvas.drawLine(width / 2f, height / 2f, width, height / 2f, paintA);
                canvas.drawLine(width / 2f - x2, height / 2f + y2, 0, height, showReverse ? paintA : paintB);
                if (showReverse)
                    canvas.drawLine(width / 2f, height / 2f,  width / 2f - x2, height / 2f + y2,paintD);
                else
                    canvas.drawLine(width / 2f, height / 2f,  width / 2f - strokeWidth * 3,height / 2f,paintC);

                if(mText != null && !mText.equals("")){
                    paintT.setTextAlign(Paint.Align.CENTER);
                    // The baseline sits half a text size above the centre (62.5 − 10.4 ≈ 52.1 at
                    // height 125), so the label stays above the line, away from the lower branch.
                    canvas.drawText(mText, width/2f,height/2f-px*0.5f,paintT);
                }
                break;
            }
            // The common leg enters diagonally from the top-left corner. Forward continues
            // diagonally to the bottom-right, and reverse turns horizontally to the right edge, so
            // the leg paints are swapped compared with 200.
            case 202:{
                if (mRailError) {
                    canvas.drawLine(0, 0, width / 2f, height / 2f, paintE);
                    if (showReverse)
                        canvas.drawLine(width / 2f, height / 2f, width, height / 2f, paintE);
                    else
                        canvas.drawLine(width / 2f, height / 2f, width, height, paintE);
                }
                canvas.drawLine(0, 0, width / 2f, height / 2f, paintA);
                canvas.drawLine(width / 2f + strokeWidth * 3, height / 2f, width, height / 2f, showReverse ? paintA : paintB);
                canvas.drawLine(width / 2f + x2, height / 2f + y2, width, height, showReverse ? paintB : paintA);
                if (showReverse)
                    canvas.drawLine(width / 2f, height / 2f, width / 2f + strokeWidth * 3,height / 2f,paintD);
                else
                    canvas.drawLine(width / 2f, height / 2f, width / 2f + x2, height / 2f + y2,paintC);

                if(mText != null && !mText.equals("")){
                    paintT.setTextAlign(Paint.Align.CENTER);
                    // The baseline sits half a text size above the bottom edge.
                    canvas.drawText(mText, width/2f,height-px*0.5f,paintT);
                }
                break;
            }
            // Common leg from the bottom-right corner; forward continues diagonally to the
            // top-left, and reverse runs horizontally to the left edge.
            case 203:{
                if (mRailError) {
                    canvas.drawLine(width, height, width / 2f, height / 2f, paintE);
                    if (showReverse)
                        canvas.drawLine(width / 2f, height / 2f, 0, height / 2f, paintE);
                    else
                        canvas.drawLine(width / 2f, height / 2f, 0, 0, paintE);
                }
                canvas.drawLine(0, 0, width / 2f - x2, height / 2f - y2, showReverse ? paintB : paintA);
                canvas.drawLine(width / 2f, height / 2f, width, height, paintA);
                canvas.drawLine(width / 2f - strokeWidth * 3, height / 2f, 0, height / 2f, showReverse ? paintA : paintB);
                if (showReverse)
                    canvas.drawLine(width / 2f, height / 2f, width / 2f - strokeWidth * 3,height / 2f,paintD);
                else
                    canvas.drawLine(width / 2f, height / 2f, width / 2f - x2, height / 2f - y2,paintC);

                if(mText != null && !mText.equals("")){
                    paintT.setTextAlign(Paint.Align.CENTER);
                    // The baseline sits 1.5 text sizes from the top (31.25 at height 125), placing
                    // the label in the top band.
                    canvas.drawText(mText, width/2f,px*1.5f,paintT);
                }
                break;
            }
            // Common leg from the centre to the right edge, straight leg to the left edge,
            // diverging leg to the top-left corner as the reverse branch.
            case 204:{
                if (mRailError) {
                    canvas.drawLine(width, height / 2f, width / 2f, height / 2f, paintE);
                    if (showReverse)
                        canvas.drawLine(width / 2f, height / 2f, 0, 0, paintE);
                    else
                        canvas.drawLine(width / 2f, height / 2f, 0, height / 2f, paintE);
                }
                canvas.drawLine(0, height / 2f, width / 2f - strokeWidth * 3, height / 2f, showReverse ? paintB : paintA);
                canvas.drawLine(width / 2f, height / 2f, width, height / 2f, paintA);
                canvas.drawLine(width / 2f - x2, height / 2f - y2, 0, 0, showReverse ? paintA : paintB);

                if (showReverse)
                    canvas.drawLine(width / 2f, height / 2f, width / 2f - x2,height / 2f - y2,paintD);
                else
                    canvas.drawLine(width / 2f, height / 2f, width / 2f - strokeWidth * 3,height / 2f,paintC);

                if(mText != null && !mText.equals("")){
                    paintT.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(mText, width/2f,height/2f+px*1.5f,paintT);
                }
                break;
            }
            // Common leg from the left edge, straight leg to the right edge, diverging leg down to
            // the bottom-right corner as the reverse branch.
            case 205:{
                if (mRailError) {
                    canvas.drawLine(0, height / 2f, width / 2f, height / 2f, paintE);
                    if (showReverse)
                        canvas.drawLine(width / 2f, height / 2f, width, height, paintE);
                    else
                        canvas.drawLine(width / 2f, height / 2f, width, height / 2f, paintE);
                }
                canvas.drawLine(0, height / 2f, width / 2f, height / 2f, paintA);
                canvas.drawLine(width / 2f + strokeWidth * 3, height / 2f, width, height / 2f, showReverse ? paintB : paintA);
                canvas.drawLine(width / 2f + x2, height / 2f + y2, width, height, showReverse ? paintA : paintB);
                if (showReverse)
                    canvas.drawLine(width / 2f, height / 2f, width / 2f + x2,height / 2f + y2,paintD);
                else
                    canvas.drawLine(width / 2f, height / 2f, width / 2f + strokeWidth * 3,height / 2f,paintC);

                if(mText != null && !mText.equals("")){
                    paintT.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(mText, width/2f,height/2f-px*0.5f,paintT);
                }
                break;
            }
            // Common leg from the bottom-left corner; forward continues diagonally to the
            // top-right, and reverse runs horizontally to the right edge.
            case 206:{
                if (mRailError) {
                    canvas.drawLine(0, height, width / 2f, height / 2f, paintE);
                    if (showReverse)
                        canvas.drawLine(width / 2f, height / 2f, width, height / 2f, paintE);
                    else
                        canvas.drawLine(width / 2f, height / 2f, width, 0, paintE);
                }
                canvas.drawLine(0, height, width / 2f, height / 2f, paintA);
                canvas.drawLine(width / 2f + x2, height / 2f - y2, width, 0, showReverse ? paintB : paintA);
                canvas.drawLine(width / 2f + strokeWidth * 3, height / 2f, width, height / 2f, showReverse ? paintA : paintB);
                if (showReverse)
                    canvas.drawLine(width / 2f, height / 2f, width / 2f + strokeWidth * 3,height / 2f,paintD);
                else
                    canvas.drawLine(width / 2f, height / 2f, width / 2f + x2, height / 2f - y2,paintC);

                if(mText != null && !mText.equals("")){
                    paintT.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(mText, width/2f,px*1.5f,paintT);
                }
                break;
            }
            // Common leg from the top-right corner; forward continues diagonally to the
            // bottom-left, and reverse runs horizontally to the left edge.
            case 207:{
                if (mRailError) {
                    canvas.drawLine(width, 0, width / 2f, height / 2f, paintE);
                    if (showReverse)
                        canvas.drawLine(width / 2f, height / 2f, 0, height / 2f, paintE);
                    else
                        canvas.drawLine(width / 2f, height / 2f, 0, height, paintE);
                }
                canvas.drawLine(0, height, width / 2f - x2, height / 2f + y2, showReverse ? paintB : paintA);
                canvas.drawLine(width / 2f, height / 2f, width, 0, paintA);
                canvas.drawLine(width / 2f - strokeWidth * 3, height / 2f, 0, height / 2f, showReverse ? paintA : paintB);
                if (showReverse)
                    canvas.drawLine(width / 2f, height / 2f, width / 2f - strokeWidth * 3,height / 2f,paintD);
                else
                    canvas.drawLine(width / 2f, height / 2f, width / 2f - x2, height / 2f + y2,paintC);

                if(mText != null && !mText.equals("")){
                    paintT.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(mText, width/2f,height-px*0.5f,paintT);
                }
                break;
            }
            // Any unlisted rail type is drawn exactly like type 200.
            default:{
                if (mRailError) {
                    canvas.drawLine(0, height / 2f, width / 2f, height / 2f, paintE);
                    if (showReverse)
                        canvas.drawLine(width / 2f, height / 2f, width, 0f, paintE);
                    else
                        canvas.drawLine(width / 2f, height / 2f, width, height / 2f, paintE);
                }
                canvas.drawLine(0, height / 2f, width / 2f, height / 2f, paintA);
                canvas.drawLine(width / 2f + strokeWidth * 3, height / 2f, width, height / 2f, showReverse ? paintB : paintA);
                canvas.drawLine(width / 2f + x2, height / 2f - y2, width, 0, showReverse ? paintA : paintB);
                if (showReverse)
                    canvas.drawLine(width / 2f, height / 2f, width / 2f + x2, height / 2f - y2,paintD);
                else
                    canvas.drawLine(width / 2f, height / 2f, width / 2f + strokeWidth * 3, height / 2f,paintC);

                if(mText != null && !mText.equals("")){
                    paintT.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(mText, width/2f,height/2f+px*1.5f,paintT);
                }
                break;
            }
        }

    }

}
