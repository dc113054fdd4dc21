/*
 * Runs LovedViewTest's like checks against VideoSupportViewBase, building its views the same way
 * but with a LinearLayout for the likers. It uses LovedViewTest's holding queue so that checkLikes
 * can hold one like reply back. This strip's totals are plain counts, not the plus-prefixed ones.
 */
package com.dalretra.sx.sdk.vshare.widget;

import static com.dalretra.sx.sdk.vshare.widget.LovedViewTest.add;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The other like strip, with LovedViewTest's checks. */
@RunWith(RobolectricTestRunner.class)
public class VideoSupportViewBaseTest {

	@Test
	public void loadShowsTheLikersAndTapsToggleMine() throws Exception {
		String[] video = LovedViewTest.likedByItsOwner();
		Context app = RuntimeEnvironment.getApplication();
		RequestQueue queue = LovedViewTest.holdingQueue();
		VideoSupportViewBase view = new VideoSupportViewBase(app, queue) {
			protected View getLoadErrorView() {
				return add(this, new TextView(getContext()), "error");
			}

			protected View getLoadingView() {
				return add(this, new TextView(getContext()), "loading");
			}

			protected View getLovedButton() {
				return add(this, new View(getContext()), "button");
			}

			protected TextView getLovedTotal() {
				return (TextView) findViewById(android.R.id.text1);
			}

			protected ViewGroup getLovedList() {
				return add(this, new LinearLayout(getContext()), "likers");
			}

			protected int getDefaultAvatarId() {
				return android.R.drawable.ic_menu_myplaces;
			}

			protected int getLaytouId() {
				return android.R.layout.simple_list_item_1;
			}
		};
		// The expected totals here are 1 and 2, where LovedView's test expects +1 and +2.
		LovedViewTest.checkLikes(view, video, view::load, "1", "2");
		// Stops the queue's dispatcher threads once the checks are done.
		queue.stop();
	}
}
