/*
 * ListView that adds pull-to-refresh and load-more on reaching the end, with subclasses overriding
 * hasMore, onRefresh and onLoadMore. onScrollChanged tracks whether the list is at its top. A
 * touch that starts there and drags down feeds the distance into a ProgressBar header, and
 * reaching refreshPullHeight schedules onRefresh. Scrolling the last item into view while
 * hasMore() is true schedules onLoadMore. Both runnables set isLoading, which blocks further
 * triggers until the subclass calls loadFinished. The class registers itself as its own touch and
 * scroll listener, and the overridden setters only store outside listeners, which get each event
 * after the internal handling.
 */
package com.dalretra.sx.sdk.vshare.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalretra.sx.sdk.vshare.utils.DisplayUtil;

/**
 * 下拉刷新，滚动到底部加载更多
 * 
 */
public class PullRefreshListView extends ListView implements View.OnTouchListener, AbsListView.OnScrollListener {

	/**
	 * Updated only by onScrollChanged, and true only when the first row sits at the very top.
	 */
	private boolean isScrollTop = false;
	private boolean isPull = false;
	private boolean isRefresh = false;

	/**
	 * Pull distance in pixels needed to trigger a refresh. init sets 160 dp, converted by
	 * DisplayUtil.dip2px.
	 */
	private int refreshPullHeight = 0;

	private float pullStartPosition = 0f;

	/**
	 * Set true by both runnables and cleared only by loadFinished. While true, neither refresh nor
	 * load-more is scheduled.
	 */
	private boolean isLoading = false;

	private OnTouchListener onTouchListener = null;
	private OnScrollListener onScrollListener = null;

	/**
	 * Bound to the looper of the thread that builds the view, so the posted runnables run there.
	 */
	private Handler handler = new Handler();

	public PullRefreshListView(Context context) {
		super(context);
		init();
	}

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PullRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * With the default false, load-more is never scheduled and loadFinished shows the no-more
	 * footer.
	 */
	protected boolean hasMore() {
		return false;
	}

	protected void onRefresh() {
	}

	protected void onLoadMore() {
	}

	/**
	 * Call this when onRefresh or onLoadMore completes. Both footers are removed first so at most
	 * one is ever attached, and the one added is not selectable.
	 */
	public void loadFinished() {
		View noMoreView = getNoMoreView();
		View loadingView = getLoadingView();

		if (noMoreView != null) {
			removeFooterView(noMoreView);
		}
		if (loadingView != null) {
			removeFooterView(loadingView);
		}
		// While hasMore() stays true, the loading footer remains at the bottom, so the next scroll
		// to the end triggers again.
		View view = hasMore() ? loadingView : noMoreView;
		if (view != null) {
			addFooterView(view, null, false);
		}
		isLoading = false;
	}

	/**
	 * 设置下拉刷新的高度 (单位:dp)
	 */
	public void setRefreshPullHeight(int dp) {
		// The bar's max equals the pixel threshold, so a drag of deltaY pixels maps directly to
		// progress.
		refreshPullHeight = DisplayUtil.dip2px(dp);

		ProgressBar progressBar = getPullProgressBar();
		if (progressBar != null) {
			progressBar.setMax(refreshPullHeight);
		}
	}

	private void init() {
		refreshPullHeight = DisplayUtil.dip2px(160);

		ProgressBar progressBar = getPullProgressBar();
		if (progressBar != null) {
			progressBar.setMax(refreshPullHeight);
			// The bar is created here, and later calls to getPullProgressBar return this same
			// header instance.
			addHeaderView(progressBar, null, false);
		}

		// super is used because the overrides below only record outside listeners. This registers
		// the view itself as the real listener.
		super.setOnTouchListener(this);
		super.setOnScrollListener(this);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		View child = getChildAt(0);
		int scrolly = 0;
		if (child != null) {
			// The offset assumes rows of equal height. For example, with first position 2, a row
			// height of 100 and a top of -30, the offset is 230. It is zero only at position 0
			// with top 0.
			scrolly = -child.getTop() + getFirstVisiblePosition() * child.getHeight();
		}
		isScrollTop = (scrolly == 0);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull is armed only if the finger goes down while the list is at its top.
			isPull = isScrollTop;
			// Raw screen Y keeps the reference point fixed while the list content moves.
			pullStartPosition = event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			isPull = false;
			isRefresh = false;
			refreshProgressBar.setProgress(0);
			break;
		case MotionEvent.ACTION_MOVE:
			if (isPull) {
				float deltaY = (event.getRawY() - pullStartPosition);
				Log.i("VideoList", String.format("deltaY=%.3f", deltaY));
				// This leaves a 10 px dead zone. A drag more than 10 px upward abandons the pull,
				// and a drag within ±10 px changes nothing.
				if (deltaY < -10f) {
					isPull = false;
				} else if (deltaY > 10f && deltaY < refreshPullHeight) {
					if (!isRefresh) {
						isRefresh = true;
					}
					// For example, with refreshPullHeight 480 and deltaY 240, the bar is half
					// filled.
					refreshProgressBar.setProgress((int) deltaY);
				} else if (deltaY >= refreshPullHeight) {
					refreshProgressBar.setProgress(refreshPullHeight);
					if (!isLoading) {
						// Removing before posting leaves at most one pending refresh, which fires
						// 300 ms later. Clearing isPull ignores the rest of this gesture.
						handler.removeCallbacks(fireRefresh);
						handler.postDelayed(fireRefresh, 300);
					}
					isPull = false;
				}
			}
			break;
		}

		// When no outside listener returns true, false is returned and ListView still handles the
		// event, so the list keeps scrolling during a pull.
		return onTouchListener != null ? onTouchListener.onTouch(v, event) : false;
	}

	@Override
	public void setOnTouchListener(OnTouchListener listener) {
		this.onTouchListener = listener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		this.onScrollListener = listener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The guard is needed because, on an empty list, 0 + 0 >= 0 would count as reaching the
		// end.
		if (totalItemCount > 0) {
			// True whenever the last item is visible. onScroll repeats, so each call reposts, and
			// loading runs 300 ms after the last such call. Nothing is posted while a load runs.
			if (firstVisibleItem + visibleItemCount >= totalItemCount) {
				if (hasMore() && !isLoading) {
					handler.removeCallbacks(fireLoadMore);
					handler.postDelayed(fireLoadMore, 300);
				}
			}
		}
		if (onScrollListener != null) {
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	/**
	 * isLoading is set before the hook runs, so scroll or pull events during the load schedule
	 * nothing new.
	 */
	private Runnable fireLoadMore = new Runnable() {
		@Override
		public void run() {
			isLoading = true;
			PullRefreshListView.this.onLoadMore();
		}
	};
	private Runnable fireRefresh = new Runnable() {
		@Override
		public void run() {
			isLoading = true;
			PullRefreshListView.this.onRefresh();
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (onScrollListener != null) {
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	private TextView loadingView = null;

	/**
	 * The footer is created lazily once and reused, so removeFooterView in loadFinished matches
	 * the instance that was added.
	 */
	protected synchronized View getLoadingView() {
		if (loadingView == null) {
			int padding = DisplayUtil.dip2px(4);
			loadingView = new TextView(getContext());
			loadingView.setText("正在努力加载...");
			loadingView.setPadding(padding, padding, padding, padding);
			loadingView.setGravity(Gravity.CENTER);
		}
		return loadingView;
	}

	private TextView noMoreView = null;

	protected synchronized View getNoMoreView() {
		if (noMoreView == null) {
			int padding = DisplayUtil.dip2px(4);
			noMoreView = new TextView(getContext());
			noMoreView.setText("已经到底啦！");
			noMoreView.setPadding(padding, padding, padding, padding);
			noMoreView.setGravity(Gravity.CENTER);
		}
		return noMoreView;
	}

	private ProgressBar refreshProgressBar = null;

	/**
	 * The bar is created lazily and reused, so setRefreshPullHeight and onTouch update the same
	 * header. It has a 3 dp minimum height, a transparent track and a magenta fill.
	 */
	protected synchronized ProgressBar getPullProgressBar() {
		if (refreshProgressBar == null) {
			refreshProgressBar = new ProgressBar(getContext());
			refreshProgressBar.setMinimumHeight(DisplayUtil.dip2px(3));
			refreshProgressBar.setBackgroundColor(Color.TRANSPARENT);
			refreshProgressBar.setForceColor(Color.MAGENTA);
		}
		return refreshProgressBar;
	}
}
