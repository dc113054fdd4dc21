package com.dalretra.sx.sdk.vshare.widget;

import static com.dalretra.sx.sdk.vshare.widget.LovedViewTest.add;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ExecutorDelivery;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.dalretra.sx.sdk.vshare.TestSupport;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The other like strip, with LovedViewTest's checks. */
@RunWith(RobolectricTestRunner.class)
public class VideoSupportViewBaseTest {

	volatile boolean hold;

	@Test
	public void loadShowsTheLikersAndTapsToggleMine() throws Exception {
		String[] video = LovedViewTest.likedByItsOwner();
		Context app = RuntimeEnvironment.getApplication();
		// replies reach the view on the main looper, or are held back while hold is set
		List<Runnable> held = new CopyOnWriteArrayList<Runnable>();
		Handler main = new Handler(Looper.getMainLooper());
		RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), 4,
				new ExecutorDelivery(r -> { if (hold) held.add(r); else main.post(r); }));
		queue.start();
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
		LovedViewTest.checkLikes(view, video, view::load, "1", "2");

		// a like still pending when the view loads another video does not show there
		TextView total = (TextView) view.findViewById(android.R.id.text1);
		hold = true;
		view.findViewWithTag("button").performClick();
		TestSupport.await(() -> held.size() == 1);
		hold = false;
		view.load(UUID.randomUUID().toString(), video[1]);
		TestSupport.await(() -> total.getText().toString().equals("+赞"));
		held.get(0).run();
		assertEquals("+赞", total.getText().toString());
		assertFalse(view.findViewWithTag("button").isSelected());
		queue.stop();
	}
}
