/*
 * Base view for one rail cell on a layout grid. It keeps the cell's row, its column and a rail
 * type code, plus the colors, status, error flag and text that subclasses read when they draw.
 * Colors come from the Rail styleable attributes, with a fixed default for each one. setText and
 * setStatus request a redraw, while the color setters and setRailError only store the value.
 */
package com.evvadex.d9000.layout.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.evvadex.d9000.R;

public class ARail extends View implements IRail {
    private int mRow = 0;
    private int mColumn = 0;
    /**
     * This instance field hides IRail's constant of the same name, so getRailType returns what
     * setRailType stored here, not the interface's zero.
     */
    private int rail_type = 0;

    public void setRow(int row) {
        mRow = row;
    }

    public int getRow() {
        return mRow;
    }

    public void setColumn(int column) {
        mColumn = column;
    }

    public int getColumn() {
        return mColumn;
    }

    public int getRailType() {
        return rail_type;
    }

    public void setRailType(int type) {
        rail_type = type;
    }

    //轨道颜色
    protected int mRailColor;
    //终点颜色
    protected int mTerminalColor;
    //行车方向
    protected int mForwardColor;
    protected int mReverseColor;
    //区段占用颜色
    protected int mBlockColor;
    //区段封锁颜色
    protected int mLockColor;
    //区段防护颜色
    protected int mProtectColor;
    //轨道故障
    protected boolean mRailError = false;
    //轨道故障颜色
    protected int mErrorColor;
    //文字颜色
    protected int mTextColor;
    //轨道状态
    protected RAIL_STATUS mStatus = RAIL_STATUS.NORMAL;
    protected String mText;

    public void setRailColor(int Color) {
        mRailColor = Color;
    }

    public void setRailBlockColor(int Color) {
        mBlockColor = Color;
    }

    public void setRailLockColor(int Color) {
        mLockColor = Color;
    }

    public void setRailProtectColor(int Color) {
        mProtectColor = Color;
    }

    public void setRailErrorColor(int Color) {
        mErrorColor = Color;
    }

    public void setTextColor(int Color) {
        mTextColor = Color;
    }

    public String getText() {
        return mText;
    }

    public void setText(String Text) {
        mText = Text;
        invalidate();
    }

    public void setStatus(RAIL_STATUS Status) {
        mStatus = Status;
        invalidate();
    }

    public void setRailError(boolean Error) {
        // Only stores the flag. Another invalidate, such as from setStatus or setText, or a system
        // redraw, makes it visible.
        mRailError = Error;
    }

    public ARail(Context context) {
        this(context, null);
    }

    public ARail(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ARail(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 获取自定义属性和默认值
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Rail, defStyleAttr, 0);
        // Attributes are read by their index in R.styleable.Rail as plain ints in ARGB order, so a
        // default of 0xFFFFFFFF is opaque white when the attribute is absent.
        mRailColor = typedArray.getInteger(0, 0xFFFFFFFF);
        mTerminalColor = typedArray.getInteger(7, 0xFFCCCCCC);
        mForwardColor = typedArray.getInteger(3, 0xFFFFFFFF);
        mReverseColor = typedArray.getInteger(6, 0xFFCCCCCC);
        mBlockColor = typedArray.getInteger(1, 0xFFCCCCCC);
        mLockColor = typedArray.getInteger(4, 0xFFCCCCCC);
        mProtectColor = typedArray.getInteger(5, 0xFFCCCCCC);
        mErrorColor = typedArray.getInteger(2, 0xFFCCCCCC);
        mTextColor = typedArray.getInteger(6, 0xFFFFFFFF);
        // Starts as an empty string rather than null, so getText returns a string even before any
        // setText call.
        mText = "";
    }
}
