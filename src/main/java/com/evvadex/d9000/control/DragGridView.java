package com.evvadex.d9000.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * 拖拽(长按)事件GridView
 * <p>
 * Drag (long press) event GridView
 */
public class DragGridView extends GridView {
    /**
     * 是否开始拖拽
     * <p>
     * Whether to start dragging
     */
    private boolean isViewDragging = false;

    /**
     * 开始拖拽的位置
     * <p>
     * Start dragging position
     */
    private int startDragPositon = -1;

    /**
     * 拖拽时显示的View 的 window管理器
     * <p>
     * Window manager of the view displayed when dragging
     */
    private WindowManager windowManager;

    /**
     * WindowManager.LayoutParams
     */
    private WindowManager.LayoutParams dragImageParams;

    /**
     * 拖拽时显示的View
     * <p>
     * View displayed when dragging
     */
    private ImageView dragView;

    /**
     * 拖拽图片的缩放比例
     * <p>
     * Scale ratio of dragging image
     */
    private static final float IMAGE_SCALE = 0.9f;

    // 拖拽图片是否没有加载进窗口的标识
    // Flag stating if the drag image wasn't loaded into the window
    private static final int DRAG_IMG_INVISIABLE = 0;

    // 拖拽图片是否已经加载进窗口的标识
    // Flag stating if the drag image was loaded into the window
    private static final int DRAG_IMG_VISIABLE = 1;

    /**
     * Raw screen coordinates of the last ACTION_DOWN, used to centre the drag image on the finger
     * when the long press fires.
     */
    private int TouchX;
    private int TouchY;

    // 拥有3个参数的构造函数，写在布局文件xml中
    // Three-parameter constructor, located in the layout file xml
    public DragGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    // 拥有2个参数的构造函数，写在布局文件xml中
    // Two-parameter constructor, located in the layout file xml
    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    // 拥有1个参数的构造函数，自定义view时常用这种方式
    // One-parameter constructor, commonly used when customizing views
    public DragGridView(Context context) {
        super(context);
        initView();
    }

    /**
     * 长按时间设置监听类
     * <p>
     * Long press time setting listener class
     */
    private final OnItemLongClickListener onLongClickListener = (parent, view, position, id) -> {
        // The dragged item's position is updated at each swap, so it always points at the current
        // slot of the hidden item.
        startDragPositon = position;

        // 构建镜像
        // Build mirror
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        // The bitmap is copied because the view's drawing cache can be recycled or rebuilt later.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());

        // 设置镜像的显示位置及大小
        // Set the display position and size of the image
        dragImageParams.gravity = Gravity.TOP | Gravity.START;
        // The image is scaled to 90%; for example, a 200x100 item yields a 180x90 image centred on
        // the touch point.
        dragImageParams.width = (int) (IMAGE_SCALE * bitmap.getWidth());
        dragImageParams.height = (int) (IMAGE_SCALE * bitmap.getHeight());
        dragImageParams.x = TouchX - dragImageParams.width / 2;
        dragImageParams.y = TouchY - dragImageParams.height / 2;

        // 布局窗口的显示行为
        // Set the display behavior of the window
        dragImageParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        // 窗口的透明度
        // Window transparency
        dragImageParams.format = PixelFormat.TRANSLUCENT;

        // 窗口的显示状态
        // Display status of the window
        dragImageParams.windowAnimations = 0;
        // If an earlier image is still attached, it is removed first, because adding the same view
        // to the window twice throws.
        if ((Integer) dragView.getTag() == DRAG_IMG_VISIABLE) {
            windowManager.removeView(dragView);
            dragView.setTag(DRAG_IMG_INVISIABLE);
        }
        // 为影像view设置镜像
        // Set mirror for shadow view
        dragView.setImageBitmap(bitmap);

        // 最后，将镜像添加到窗口
        // Finally, add the mirror to the window
        windowManager.addView(dragView, dragImageParams);
        // The tag records whether the image is attached, so it is never removed twice and never
        // added twice.
        dragView.setTag(DRAG_IMG_VISIABLE);
        isViewDragging = true;

        // 隐藏被拖拽的条目
        // Hide the dragged item
        ((FunctionGridEditAdapter) getAdapter()).hideView(position);
        // Returning true consumes the long press, so no normal item click follows the drag.
        return true;
    };

    // 初始化
    // Initialize
    public void initView() {
        setOnItemLongClickListener(onLongClickListener);
        dragView = new ImageView(getContext());
        dragView.setTag(DRAG_IMG_INVISIABLE);
        dragImageParams = new WindowManager.LayoutParams();
        // 获取当前Context的WindowManager，
        // 调用addView()就能将一个View添加到当前Activity上，然后就可以显示在界面上了
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * 手指触屏后移动的事件
     * <p>
     * Event of finger movement after touching the screen
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            TouchX = (int) ev.getRawX();
            TouchY = (int) ev.getRawY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && isViewDragging) {
            // 获取到每次移动事件后，我们就要更新windowManager里绘制的图片，使视图看起来像是一张图片在移动一样
            // 主要就是当手指移动后，更新windowManager的x,y参数，重新指定镜像位置
            dragImageParams.x = (int) (ev.getRawX() - dragView.getWidth() / 2);
            // Here the image is centred with its laid-out size rather than the size from the
            // params; these can differ slightly.
            dragImageParams.y = (int) (ev.getRawY() - dragView.getHeight() / 2);
            windowManager.updateViewLayout(dragView, dragImageParams);
            // 当手指在GridView对应的区域内
            // When the finger is in the area corresponding to GridView
            int currentPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
            // 交换条件：最后一位不可交换
            // Swap condition: the last item cannot be swapped
            if (currentPosition != -1 && currentPosition != startDragPositon && currentPosition < getAdapter().getCount() - 1) {
                ((FunctionGridEditAdapter) getAdapter()).swapView(startDragPositon, currentPosition);// 交换两个GridView的位置
                startDragPositon = currentPosition;// 记录移动后的位置
            }
            // Move events are consumed while dragging, so the grid does not scroll underneath the
            // drag.
            return true;
        } else if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) && isViewDragging) {
            ((FunctionGridEditAdapter) getAdapter()).showHideView();
            // 移除windowManager中绘制的对应的ImageView
            // Remove the corresponding ImageView drawn in windowManager
            if ((Integer) dragView.getTag() == DRAG_IMG_VISIABLE) {
                windowManager.removeView(dragView);
                dragView.setTag(DRAG_IMG_INVISIABLE);
            }
            isViewDragging = false;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 进行一些监听事件的处理，在这里主要是获取手指触屏的位置
     * <p>
     * Handle some listening events, mainly to get the position of the finger touching the screen here
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Down is recorded here as well, because a child can consume it before onTouchEvent runs,
        // and the long press needs the position.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            TouchX = (int) ev.getRawX();
            TouchY = (int) ev.getRawY();
        }
        return super.dispatchTouchEvent(ev);
    }
}
