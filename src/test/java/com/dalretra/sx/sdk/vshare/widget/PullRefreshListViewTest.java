/*
 * Drives a PullRefreshListView of 60 rows with synthetic touches and main-looper time. A pull
 * short of the refresh height must not call onRefresh, and one past it must. Scrolling to the end
 * after loadFinished must call onLoadMore exactly once, even across another layout pass. Once
 * hasMore turns false, the footer shows the end-of-list text. The counters and the more flag are
 * fields that the anonymous subclass reads and writes.
 */
package com.dalretra.sx.sdk.vshare.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalretra.sx.sdk.vshare.utils.DisplayUtil;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullRefreshListViewTest {

	int refreshes, loads;
	boolean more = true;

	/** Touches the list at (50, 100), pulls it down by dp in 10 dp steps and lets go. */
	static void pull(PullRefreshListView list, int dp) {
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 100, 0));
		// The moves end at dp exactly: for dp 51 they go to 10, 20, 30, 40 and 50 dp, then to
		// min(60, 51) = 51.
		for (int d = 10; d < dp + 10; d += 10) {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, 100 + DisplayUtil.dip2px(Math.min(d, dp)), 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 100 + DisplayUtil.dip2px(dp), 0));
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void pullRefreshesScrollLoadsMoreAndTheEndShowsNoMore() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullRefreshListView list = new PullRefreshListView(activity) {
			protected boolean hasMore() {
				return more;
			}

			protected void onRefresh() {
				refreshes++;
			}

			protected void onLoadMore() {
				loads++;
			}
		};
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Collections.nCopies(60, "视频")));
		activity.setContentView(list);
		// The pulls of 40 and 51 below are chosen to fall just under and just over this height.
		list.setRefreshPullHeight(50);
		// No load is expected from the first layout alone, before any scroll.
		idle(400);
		assertEquals(0, loads);

		// a pull short of the refresh height does nothing; one past it refreshes
		pull(list, 40);
		idle(400);
		assertEquals(0, refreshes);
		pull(list, 51);
		idle(400);
		assertEquals(1, refreshes);
		list.loadFinished();
		list.smoothScrollToPosition(list.getCount() - 1);
		// 3000 ms gives the smooth scroll time to reach the last of the 60 rows.
		idle(3000);
		assertEquals(1, loads);
		// a layout pass while that load runs does not load again
		list.requestLayout();
		idle(400);
		assertEquals(1, loads);

		more = false;
		// With hasMore now false, the list is expected to keep a single footer; as the adapter's
		// last item, it shows the end text.
		list.loadFinished();
		idle(400);
		ListAdapter adapter = list.getAdapter();
		assertEquals(1, list.getFooterViewsCount());
		assertEquals("已经到底啦！", ((TextView) adapter.getView(adapter.getCount() - 1, null, list)).getText().toString());
	}
}
