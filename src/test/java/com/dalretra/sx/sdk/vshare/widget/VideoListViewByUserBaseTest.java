/*
 * Runs VideoListViewBaseTest.checkFeed against a user feed built as a host app would build it,
 * reusing that test's Row for every item. The videos are published with a null topic, and the feed
 * loads the signed-in user's id, so it holds that user's videos. No avatar getter is supplied, so
 * checkFeed skips its avatar check through its instanceof test.
 */
package com.dalretra.sx.sdk.vshare.widget;

import static com.dalretra.sx.sdk.vshare.widget.VideoListViewBaseTest.app;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalretra.sx.sdk.vshare.SDKInit;
import com.dalretra.sx.sdk.vshare.TestSupport;
import com.dalretra.sx.sdk.vshare.utils.PrefUtils;
import com.dalretra.sx.sdk.vshare.utils.UploadTest;
import com.dalretra.sx.sdk.vshare.widget.VideoListViewBaseTest.Row;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** One user's feed as a host app builds it; the checks are VideoListViewBaseTest's. */
@RunWith(RobolectricTestRunner.class)
public class VideoListViewByUserBaseTest {

	@Test
	public void userFeedLoadsReloadsDeletesSharesAndReports() throws Throwable {
		TestSupport.signIn(TestSupport.newMobile());
		String uploadId = UploadTest.upload(UploadTest.clip());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Overrides the same view getters as the topic-feed test, without the avatar, default
		// avatar and recommend view.
		VideoListViewByUserBase list = new VideoListViewByUserBase(activity, SDKInit.requestQueue(app())) {
			protected int getDefaultPosterDrawable() {
				return android.R.drawable.ic_menu_gallery;
			}

			protected View createFooterLoadingView() {
				return new TextView(getContext());
			}

			protected View createItemView(String videoId) {
				return new Row(getContext());
			}

			protected ImageView getVideoPoster(View itemView) {
				return ((Row) itemView).poster;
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

			protected TextView getTitle(View itemView) {
				return ((Row) itemView).title;
			}

			protected TextView getPlayTotal(View itemView) {
				return ((Row) itemView).playTotal;
			}

			protected void loadItemData(View itemView, String videoId) {
			}

			protected void onPlayVideo(String videoId) {
			}

			protected void onShareVideo(String videoId, String posterUrl, String shortUrl) {
				// Writes VideoListViewBaseTest's shared static, which checkFeed clears and then
				// polls.
				VideoListViewBaseTest.shared = new String[] {videoId, posterUrl, shortUrl};
			}
		};
		// The null topic id goes to setTopicId when publishing; this load runs only after
		// checkFeed has published the first two videos.
		VideoListViewBaseTest.checkFeed(activity, list, uploadId, null, () -> list.load(PrefUtils.getUserId(app())));
	}
}
