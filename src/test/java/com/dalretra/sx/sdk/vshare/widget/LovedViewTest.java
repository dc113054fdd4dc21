package com.dalretra.sx.sdk.vshare.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.android.volley.ExecutorDelivery;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.dalretra.sx.sdk.vshare.SDKInit;
import com.dalretra.sx.sdk.vshare.TestSupport;
import com.dalretra.sx.sdk.vshare.net.LovedRequest;
import com.dalretra.sx.sdk.vshare.utils.Const;
import com.dalretra.sx.sdk.vshare.utils.PrefUtils;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The like strip as a host app builds it; the checks are shared with VideoSupportViewBaseTest. */
@RunWith(RobolectricTestRunner.class)
public class LovedViewTest {

	static volatile boolean hold;
	static final List<Runnable> held = new CopyOnWriteArrayList<Runnable>();

	/** A queue whose replies reach the view on the main looper, or are held back while hold is set. */
	static RequestQueue holdingQueue() {
		Handler main = new Handler(Looper.getMainLooper());
		RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), 4,
				new ExecutorDelivery(r -> { if (hold) held.add(r); else main.post(r); }));
		queue.start();
		return queue;
	}

	/** Adds a host view to the widget, tagged so the test finds it. */
	static <T extends View> T add(ViewGroup parent, T view, String tag) {
		view.setTag(tag);
		parent.addView(view);
		return view;
	}

	/** The owner of a video likes it; returns {videoId, ownerId}. Then the current user is someone else. */
	static String[] likedByItsOwner() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String key = TestSupport.signIn(TestSupport.newMobile());
		String[] video = {UUID.randomUUID().toString(), PrefUtils.getUserId(app)};
		LovedRequest like = new LovedRequest(app, SDKInit.requestQueue(app), key, video[0], video[1]) {
			protected void onReady() {
			}

			protected void onError(String m) {
				throw new AssertionError(m);
			}
		};
		like.sync();
		TestSupport.await(() -> !like.isSyncing());
		TestSupport.signIn(TestSupport.newMobile());
		return video;
	}

	/** load shows the owner's like; a tap adds mine, a second tap takes it back; a like pending when another video loads is dropped. */
	static void checkLikes(ViewGroup widget, String[] video, BiConsumer<String, String> load, String one, String two) {
		String me = PrefUtils.getUserId(RuntimeEnvironment.getApplication());
		TextView total = (TextView) widget.findViewById(android.R.id.text1);
		View button = widget.findViewWithTag("button");
		ViewGroup likers = (ViewGroup) widget.findViewWithTag("likers");
		load.accept(video[0], video[1]);
		TestSupport.await(() -> total.getText().toString().equals(one));
		assertEquals(1, likers.getChildCount());
		assertEquals(Const.AVATAR_URL_PREFIX + video[1] + "?v=0", likers.getChildAt(0).getTag());
		assertFalse(button.isSelected());

		button.performClick();
		TestSupport.await(() -> total.getText().toString().equals(two));
		assertTrue(button.isSelected());
		assertEquals(2, likers.getChildCount());
		assertEquals(Const.AVATAR_URL_PREFIX + me + "?v=0", likers.getChildAt(1).getTag());

		button.performClick();
		TestSupport.await(() -> total.getText().toString().equals(one));
		assertFalse(button.isSelected());
		assertEquals(1, likers.getChildCount());

		// a like still pending when the view loads another video does not show there
		held.clear();
		hold = true;
		button.performClick();
		TestSupport.await(() -> held.size() == 1);
		hold = false;
		load.accept(UUID.randomUUID().toString(), video[1]);
		TestSupport.await(() -> total.getText().toString().equals("+赞"));
		held.get(0).run();
		assertEquals("+赞", total.getText().toString());
		assertFalse(button.isSelected());
	}

	@Test
	public void loadShowsTheLikersAndTapsToggleMine() throws Exception {
		String[] video = likedByItsOwner();
		Context app = RuntimeEnvironment.getApplication();
		RequestQueue queue = holdingQueue();
		LovedView view = new LovedView(app, queue) {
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
				return add(this, new GridLayout(getContext()), "likers");
			}

			protected int getDefaultAvatarId() {
				return android.R.drawable.ic_menu_myplaces;
			}

			protected int getLaytouId() {
				return android.R.layout.simple_list_item_1;
			}
		};
		checkLikes(view, video, view::load, "+1", "+2");
		queue.stop();
	}
}
