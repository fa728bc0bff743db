/*
 * Container view that paints evenly spaced grid lines behind its children. The row count, column
 * count, line color and stroke come from the LayoutGrid attributes, defaulting to 20 rows and 50
 * columns. Cell sizes are recomputed on every draw from the current width and height and exposed
 * through getBoxSize.
 */
package com.evvadex.d9000.layout.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.evvadex.d9000.R;

public class LayoutMapGrid extends RelativeLayout {
    //网格行数
    private int mGridRow;
    //网格列数
    private int mGridColumn;
    //分割线颜色
    private int mGridLineColor;
    //分割线条粗
    private int mGridLineStroke;
    //方格宽度
    private float mBoxWidth = 0;
    //方格高度
    private float mBoxHeight = 0;

    /**
     * Returns the larger cell dimension, so a 20 by 30 cell gives 30. It returns zero until onDraw
     * has run at least once.
     */
    public float getBoxSize() {
        return Math.max(mBoxWidth, mBoxHeight);
    }

    public int getGridRows() {
        return mGridRow;
    }

    public int getGridColumn() {
        return mGridColumn;
    }

    public LayoutMapGrid(Context context) {
        this(context, null);
    }

    public LayoutMapGrid(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LayoutMapGrid(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 获取自定义属性和默认值
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LayoutGrid, defStyleAttr, 0);
        mGridColumn = typedArray.getInteger(0, 50);
        mGridRow = typedArray.getInteger(1, 20);
        mGridLineStroke = typedArray.getInteger(3, 1);
        mGridLineColor = typedArray.getColor(2, 0xffffffff);
        // A view group without a background skips onDraw unless told that it draws.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 获取自定义View的宽和高
        int mWidth = getWidth();
        int mHeight = getHeight();
        Paint GridLinePaint = new Paint();
        GridLinePaint.setStyle(Paint.Style.STROKE);
        GridLinePaint.setStrokeWidth(mGridLineStroke);
        GridLinePaint.setColor(mGridLineColor);
        // Dividing by a float keeps fractional sizes. A 1000 by 600 view with 50 columns and 20
        // rows gives cells 20 wide and 30 high.
        mBoxHeight = mHeight / (float) mGridRow;
        mBoxWidth = mWidth / (float) mGridColumn;
        // Lines start at index 0, so in that example the last vertical line is at x 980. No line
        // is drawn at the right or bottom edge.
        for (int i = 0; i < mGridColumn; i++) {
            canvas.drawLine(mBoxWidth * i, 0, mBoxWidth * i, mHeight, GridLinePaint);
        }
        for (int i = 0; i < mGridRow; i++) {
            canvas.drawLine(0, mBoxHeight * i, mWidth, mBoxHeight * i, GridLinePaint);
        }
    }
}
