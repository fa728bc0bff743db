/*
 * A ListView that reports some touch actions to an optional PullListViewListener: any action other
 * than down, move or up fires onRefresh(1). Every event is then handed to the normal ListView
 * handling. The scroll callbacks do nothing.
 */
package com.evvadex.d9000.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

public class PullListView extends ListView  implements AbsListView.OnScrollListener {

	public PullListView(Context context) {
		super(context);
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean ret = false;
		switch(ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			break;
		default:
			// Any action other than DOWN, MOVE or UP, such as CANCEL, calls onRefresh(1) on the
			// listener, if one is set.
			if (mListrner != null) mListrner.onRefresh(1);
		}
		
		// The switch only observes the event, so scrolling and clicks behave as in a plain
		// ListView, and its result is returned unchanged.
		ret = super.onTouchEvent(ev);
		return ret;
	}
	
	public interface PullListViewListener
	{
		public void onRefresh(int num);
	}
	
	/**
	 * Stays null until setPullListViewListener is called, which is why the callback is guarded.
	 */
	private PullListViewListener mListrner;
	public void setPullListViewListener(PullListViewListener listener)
	{
		mListrner = listener;
	}
}
