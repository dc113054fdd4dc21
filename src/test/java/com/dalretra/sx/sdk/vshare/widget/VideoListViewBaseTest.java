/*
 * Builds the topic feed the way a host app would, with rows made in code, and runs one end-to-end
 * sequence against the stub server: publish, load, reload by pull, delete, share and report. Row
 * supplies every view the feed's getters ask for. publish and visit create server state through
 * the real request classes. row and awaitRow find a video's row by the ThirdpartyVideo tag on it,
 * and checkFeed runs the shared sequence. shared is a static that each onShareVideo override
 * writes so that checkFeed can read it.
 */
package com.dalretra.sx.sdk.vshare.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalretra.sx.sdk.vshare.SDKInit;
import com.dalretra.sx.sdk.vshare.TestSupport;
import com.dalretra.sx.sdk.vshare.model.ThirdpartyVideo;
import com.dalretra.sx.sdk.vshare.net.LogVisitRequest;
import com.dalretra.sx.sdk.vshare.net.ThirdpartyVideoPublishRequest;
import com.dalretra.sx.sdk.vshare.utils.Const;
import com.dalretra.sx.sdk.vshare.utils.PrefUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ChannelApi;

/**
 * The topic feed as a host app builds it (rows in code); helpers shared with VideoListViewByUserBaseTest.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoListViewBaseTest {

	/** A host row: every view the feeds ask for. */
	static class Row extends LinearLayout {
		/**
		 * Field initializers run before the constructor body, so every child is added in
		 * declaration order before the poster gets its size.
		 */
		final ImageView poster = add(new ImageView(getContext())), avatar = add(new ImageView(getContext()));
		final TextView date = add(new TextView(getContext())), location = add(new TextView(getContext())),
				playTotal = add(new TextView(getContext())), title = add(new TextView(getContext()));
		final Button share = add(new Button(getContext())), delete = add(new Button(getContext())),
				report = add(new Button(getContext()));

		Row(Context context) {
			super(context);
			// 100 px square at the row's left, so a pull from (50, 100) starts on the first row's poster
			poster.setLayoutParams(new LayoutParams(100, 100));
		}

		<T extends View> T add(T view) {
			addView(view);
			return view;
		}
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** What onShareVideo got: video id, poster URL, short URL. */
	static String[] shared;

	/** Publishes a video of the signed-in user (with an address, or none) and returns its id. */
	static String publish(String uploadId, String topicId, String title, String address) {
		// A one-element array, so that the anonymous request can set it and await can poll it.
		final boolean[] done = {false};
		ThirdpartyVideoPublishRequest r = new ThirdpartyVideoPublishRequest(app(), SDKInit.requestQueue(app()), PrefUtils.getUserId(app()), uploadId) {
			protected void onReady() {
				done[0] = true;
			}

			protected void onError(String msg) {
				// Any server error fails the test from inside the callback.
				throw new AssertionError(msg);
			}
		};
		r.setTitle(title).setTopicId(topicId);
		if (address != null) {
			// Fixed coordinates; only the address text is checked later.
			r.setLocation(address, 116.3, 39.98);
		}
		r.sync();
		TestSupport.await(() -> done[0]);
		// Read only after onReady has run.
		return r.getNewVideoId();
	}

	static void visit(String videoId) {
		LogVisitRequest r = new LogVisitRequest(app(), SDKInit.requestQueue(app()), PrefUtils.getUserKey(app()), videoId);
		r.sync();
		// Waits until the request stops syncing, so the visit is counted before the feed loads its
		// play totals.
		TestSupport.await(() -> !r.isSyncing());
	}

	/** Lays the list out and returns the row showing that video, or null. */
	static Row row(ListView list, String videoId) {
		// Lets 20 ms of main-looper time pass so that pending layout and replies apply before the
		// children are scanned.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only attached children are scanned, so a video scrolled off screen gives null, the
			// same as a missing one.
			Object tag = list.getChildAt(i).getTag();
			if (tag instanceof ThirdpartyVideo && ((ThirdpartyVideo) tag).getVideoId().equals(videoId)) {
				return (Row) list.getChildAt(i);
			}
		}
		return null;
	}

	static Row awaitRow(ListView list, String videoId) {
		// Polls until a layout shows the row, then looks it up once more for the return value.
		TestSupport.await(() -> row(list, videoId) != null);
		return row(list, videoId);
	}

	static void confirm() {
		// Acts on the most recently shown dialog, so it must follow the click that opened that
		// dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Two videos published from a clip's upload: load shows them newest first, with the clip's 64 x 48 frame as
	 * poster; a pull shows a third; the owner deletes one; share and report on the other.
	 */
	static void checkFeed(Activity activity, PullRefreshListView list, String uploadId, String topicId, Runnable load) {
		// The first video has a title and an address and is visited once; the second has an empty
		// title and no address, so the two rows cover opposite cases.
		String older = publish(uploadId, topicId, "春游", "北京市海淀区");
		visit(older);
		String newer = publish(uploadId, topicId, "", null);
		// The list is attached before load so that its rows get laid out.
		activity.setContentView(list);
		load.run();

		Row first = awaitRow(list, newer), second = awaitRow(list, older);
		// Newest first: the video published second must sit above the first.
		assertTrue(list.indexOfChild(first) < list.indexOfChild(second));
		// With no address the row shows the unknown placeholder, and the empty title hides the
		// title view.
		assertEquals("<未知>", first.location.getText().toString());
		assertEquals(View.GONE, first.title.getVisibility());
		assertEquals("北京市海淀区", second.location.getText().toString());
		// The video was published within the test, so its date shows the feed's wording for the
		// most recent time.
		assertEquals("刚刚", second.date.getText().toString());
		assertEquals("春游", second.title.getText().toString());
		// The single visit made above shows as the play total; this is polled because the total
		// can arrive after the row.
		TestSupport.await(() -> second.playTotal.getText().toString().equals("1人看过"));
		assertEquals(ChannelApi.MEDIA_URL + older + ".jpg", second.poster.getTag());
		// The clip's frame is 64 x 48, so a 64-px-wide bitmap means the loaded poster is showing.
		TestSupport.await(() -> second.poster.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) second.poster.getDrawable()).getBitmap().getWidth() == 64);
		assertEquals(48, ((BitmapDrawable) second.poster.getDrawable()).getBitmap().getHeight());
		assertEquals(View.VISIBLE, second.delete.getVisibility());
		// The user-feed test supplies no avatar getter, so the avatar tag is checked only for the
		// topic feed.
		if (list instanceof VideoListViewBase) {
			assertEquals(Const.AVATAR_URL_PREFIX + PrefUtils.getUserId(app()) + "?v=0", second.avatar.getTag());
		}

		// Published after the first load, so it can appear only through the pull below.
		String third = publish(uploadId, topicId, "新的", null);
		// A 200 dp pull from (50, 100), which the Row layout puts on the first row's poster.
		PullRefreshListViewTest.pull(list, 200);
		// 300 ms of main-looper time for the release to take effect before the new row is awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		awaitRow(list, third);

		// Delete asks for confirmation first; the row goes once the reply arrives, and the stub's
		// record of the video is marked deleted.
		row(list, newer).delete.performClick();
		confirm();
		TestSupport.await(() -> row(list, newer) == null);
		assertTrue(ChannelApi.videos.get(newer).deleted);

		// Cleared so the wait below sees this click's share and not an earlier one.
		shared = null;
		row(list, older).share.performClick();
		TestSupport.await(() -> shared != null);
		assertEquals(older, shared[0]);
		assertEquals(ChannelApi.MEDIA_URL + older + ".jpg", shared[1]);
		// The short URL comes from the stub's short_url method, which returns this prefix followed
		// by a code.
		assertTrue(shared[2].startsWith("http://vshare.example/s/"));

		// Report also needs confirmation; the stub then records the signed-in user among the
		// video's reporters.
		row(list, older).report.performClick();
		confirm();
		TestSupport.await(() -> "已成功举报该视频".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ChannelApi.videos.get(older).reporters.contains(PrefUtils.getUserId(app())));
	}

	@Test
	public void topicFeedLoadsReloadsDeletesSharesAndReports() throws Throwable {
		TestSupport.signIn(TestSupport.newMobile());
		// One clip upload serves all three videos published in checkFeed.
		String uploadId = com.dalretra.sx.sdk.vshare.utils.UploadTest.upload(com.dalretra.sx.sdk.vshare.utils.UploadTest.clip());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Uses the app-wide request queue, unlike the like-strip tests, which use a holding queue.
		VideoListViewBase list = new VideoListViewBase(activity, SDKInit.requestQueue(app())) {
			protected int getDefaultPosterDrawable() {
				return android.R.drawable.ic_menu_gallery;
			}

			protected int getDefaultAvatarDrawable() {
				return android.R.drawable.ic_menu_myplaces;
			}

			protected View createItemView(String videoId) {
				return new Row(getContext());
			}

			protected View createFooterLoadingView() {
				return new TextView(getContext());
			}

			protected void loadItemData(View itemView, String videoId) {
			}

			protected ImageView getVideoPoster(View itemView) {
				return ((Row) itemView).poster;
			}

			protected ImageView getUserAvatar(View itemView) {
				return ((Row) itemView).avatar;
			}

			protected TextView getCreateDate(View itemView) {
				return ((Row) itemView).date;
			}

			protected TextView getLocation(View itemView) {
				return ((Row) itemView).location;
			}

			protected View getShareButton(View itemView) {
				return ((Row) itemView).share;
			}

			protected View getDeleteButton(View itemView) {
				return ((Row) itemView).delete;
			}

			protected View getReportButton(View itemView) {
				return ((Row) itemView).report;
			}

			// The rows have no recommend view, so null is returned and the feed must accept that.
			protected View getRecommendView(View itemView) {
				return null;
			}

			protected void onPlayVideo(String videoId) {
			}

			protected void onShareVideo(String videoId, String posterUrl, String shortUrl) {
				shared = new String[] {videoId, posterUrl, shortUrl};
			}

			protected TextView getPlayTotal(View itemView) {
				return ((Row) itemView).playTotal;
			}

			protected TextView getTitle(View itemView) {
				return ((Row) itemView).title;
			}
		};
		// The same topic, t2, is used for publishing and for loading, so the published videos fall
		// in the loaded topic.
		checkFeed(activity, list, uploadId, "t2", () -> list.load("t2"));
	}
}
