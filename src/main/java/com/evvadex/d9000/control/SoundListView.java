/*
 * A ListView with a hidden header and footer for pull-to-refresh and load-more. Init inflates both
 * views, measures them and hides each one with a negative top padding equal to its height.
 * onScroll records the scroll position, and when scrolling goes idle onScrollStateChanged uses it
 * to reveal the footer and call onLoad at the bottom, or to reveal the header and call PullLoad at
 * the top. loadComplete hides both again and clears isLoading. setInteface must be called before
 * the first idle.
 */
package com.evvadex.d9000.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvadex.d9000.R;

public class SoundListView extends ListView implements AbsListView.OnScrollListener {

	private View bottomview;
	private View headview;
	private TextView headtxt;
	/**
	 * Blocks repeated onLoad calls until loadComplete runs.
	 */
	private boolean isLoading;
	private ProgressBar progressBar;

	private LoadListener loadListener;
	private int firstVisible;
	private int lassVisible;
	private int totaItemCounts;

	private int bottomHeight;
	private int headHeight;

	/**
	 * Yload is never read or written in the shown code.
	 */
	private int Yload;

	public SoundListView(Context context) {
		super(context);

		Init(context);
	}

	public SoundListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context);
	}

	public SoundListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Init(context);
	}

	public boolean isScrolling = false;
	@SuppressLint("ResourceAsColor")
	@SuppressWarnings("deprecation")
	private void Init(Context context) {
		headview = (View) LinearLayout.inflate(context,
				R.layout.list_sound_head, null);
		headtxt = (TextView) headview.findViewById(R.id.headtxt);
		progressBar = (ProgressBar) headview.findViewById(R.id.headprogress);
		bottomview = (View) LinearLayout.inflate(context,
				R.layout.list_sound_foot, null);
		// measure(0, 0) passes UNSPECIFIED specs, so getMeasuredHeight gives the view's natural
		// height. For example, a 120 px footer gets padding -120 and takes no space.
		bottomview.measure(0, 0);
		bottomHeight = bottomview.getMeasuredHeight();
		bottomview.setPadding(0, -bottomHeight, 0, 0);

		headview.measure(0, 0);
		headHeight = headview.getMeasuredHeight();
		headview.setPadding(0, -headHeight, 0, 0);

		addFooterView(bottomview);
		addHeaderView(headview);
		setOnScrollListener(this);
	}

	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				break;
			default:
				break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				// lassVisible equals the total only when the last row, which counts the footer, is
				// on screen. For example, first 10 + visible 5 = total 15.
				if (totaItemCounts == lassVisible) {
					if (isLoading == false) {
						isLoading = true;
						bottomview.setPadding(0, 0, 0, 0);
						loadListener.onLoad();
					}
				}
				// At the top this runs on every idle, with no isLoading check, so PullLoad can
				// fire again before loadComplete.
				if (firstVisible == 0) {
					headview.setPadding(0, 0, 0, 0);
					headtxt.setText(getResources().getText(R.string.sound_list_refresh));
					progressBar.setVisibility(View.VISIBLE);
					loadListener.PullLoad();
				}

				// isScrolling is true only during a fling and resets when scrolling goes idle.
				isScrolling = false;
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
			case OnScrollListener.SCROLL_STATE_FLING:

				isScrolling = true;
				break;
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		this.firstVisible = firstVisibleItem;
		this.lassVisible = firstVisibleItem + visibleItemCount;
		this.totaItemCounts = totalItemCount;

	}

	public void loadComplete() {
		isLoading = false;
		bottomview.setPadding(0, -bottomHeight, 0, 0);
		headview.setPadding(0, -headHeight, 0, 0);
	}

	public void setInteface(LoadListener loadListener) {
		this.loadListener = loadListener;
	}

	public interface LoadListener {
		public void onLoad();
		public void PullLoad();
	}

}
