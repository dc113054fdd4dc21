/*
 * Publishes third-party videos and checks paging by user and by channel, owner lookup by mobile,
 * and reporting and removal. Instead of Calls, each anonymous subclass writes a single outcome
 * field. ready() clears that field, runs the call and waits until a callback sets it. Calls are
 * therefore made one at a time, since a second one in flight would overwrite outcome.
 */
package com.dalretra.sx.sdk.vshare.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.dalretra.sx.sdk.vshare.SDKInit;
import com.dalretra.sx.sdk.vshare.TestSupport;
import com.dalretra.sx.sdk.vshare.model.ThirdpartyVideo;
import com.dalretra.sx.sdk.vshare.utils.PrefUtils;
import com.dalretra.sx.sdk.vshare.utils.UploadTest;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThirdpartyVideoTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final RequestQueue queue = SDKInit.requestQueue(app);
	/** 0 while a request is out, then 1 for onReady, 2 for onError. */
	private int outcome;

	/**
	 * Clearing outcome first lets await tell this call's callback from the previous one. The
	 * assertion then requires onReady.
	 */
	private void ready(Runnable call) {
		outcome = 0;
		call.run();
		TestSupport.await(() -> outcome != 0);
		assertEquals(1, outcome);
	}

	/**
	 * Sets the title and a fixed address and coordinates, then syncs and waits. assertListed later
	 * checks the address.
	 */
	private ThirdpartyVideoPublishRequest publish(String userId, String uploadId, String title) {
		ThirdpartyVideoPublishRequest r = new ThirdpartyVideoPublishRequest(app, queue, userId, uploadId) {
			protected void onReady() {
				outcome = 1;
			}

			protected void onError(String msg) {
				outcome = 2;
			}
		};
		r.setTitle(title).setLocation("北京市海淀区", 116.3, 39.98);
		ready(r::sync);
		return r;
	}

	private ThirdpartyVideoRequest channelList(String userKey) {
		// Returns an unsent channel list request; callers load it themselves.
		return new ThirdpartyVideoRequest(app, queue, userKey, null) {
			protected void onReady() {
				outcome = 1;
			}

			protected void onError(String msg) {
				outcome = 2;
			}
		};
	}

	private void assertListed(ThirdpartyVideo v, String videoId, String title) {
		assertEquals(videoId, v.getVideoId());
		assertEquals(title, v.getTitle());
		assertEquals("北京市海淀区", v.getLocationAddr());
		// The creation date must lie within 60000 ms of now, on either side.
		assertTrue(Math.abs(System.currentTimeMillis() - v.getCreateDate().getTime()) < 60000);
	}

	@Test
	public void publishedVideosAreListedPageByPageAndTheirOwnerFound() throws Throwable {
		String mobile = TestSupport.newMobile();
		String userKey = TestSupport.signIn(mobile);
		String userId = PrefUtils.getUserId(app);
		String uploadId = UploadTest.upload(new byte[20000]);
		// 30 older videos plus "春游" make 31 by this user, all sharing one upload.
		for (int i = 0; i < 30; i++) {
			publish(userId, uploadId, "旧视频" + i);
		}
		ThirdpartyVideoPublishRequest published = publish(userId, uploadId, "春游");
		String videoId = published.getNewVideoId();
		assertTrue(published.getPosterUrl().startsWith("http://"));
		// The share URL is expected to end in the new video id.
		assertEquals("http://share.example/timebox/share_thirdparty.html?channel=DemoChannel&videoid=" + videoId,
				published.getShareUrl());

		ThirdpartyVideoByUserRequest byUser = new ThirdpartyVideoByUserRequest(app, queue, userKey, userId) {
			protected void onReady() {
				outcome = 1;
			}

			protected void onError(String msg) {
				outcome = 2;
			}
		};
		ready(byUser::load);
		// The first page holds 30 of the 31 videos, with the newest, "春游", first. After loadMore
		// the oldest, "旧视频0", sits at index 30.
		assertEquals(30, byUser.getVideos().size());
		assertTrue(byUser.hasMore());
		assertListed(byUser.getVideos().get(0), videoId, "春游");
		ready(byUser::loadMore);
		assertEquals(31, byUser.getVideos().size());
		assertFalse(byUser.hasMore());
		assertEquals("旧视频0", byUser.getVideos().get(30).getTitle());

		ThirdpartyVideoRequest channel = channelList(userKey);
		ready(channel::load);
		assertListed(channel.getVideos().get(0), videoId, "春游");
		assertTrue(channel.hasMore());
		ready(channel::loadMore);
		// The channel also holds other users' videos, so two pages are expected to hold 60, or the
		// channel's total if that is smaller.
		assertEquals(Math.min(channel.getTotal(), 60), channel.getVideos().size());

		ThirdpartyUserFind find = new ThirdpartyUserFind(app, queue, mobile) {
			protected void onReady() {
				outcome = 1;
			}

			protected void onError(String msg) {
				outcome = 2;
			}
		};
		ready(find::sync);
		assertEquals(userId, find.getResult());
		// A new mobile that never signed in still gets onReady, but with isFound false and a null
		// result.
		ThirdpartyUserFind nobody = new ThirdpartyUserFind(app, queue, TestSupport.newMobile()) {
			protected void onReady() {
				outcome = 1;
			}

			protected void onError(String msg) {
				outcome = 2;
			}
		};
		ready(nobody::sync);
		assertFalse(nobody.isFound());
		assertNull(nobody.getResult());
	}

	@Test
	public void reportsTakeAVideoDownAndAReporterRemovesIt() throws Throwable {
		TestSupport.signIn(TestSupport.newMobile());
		String videoId = publish(PrefUtils.getUserId(app), UploadTest.upload(new byte[20000]), "举报我").getNewVideoId();

		ThirdpartVideoReportRequest report = null;
		String reporterKey = null;
		// Two fresh users report the video. Only the second report (i == 1) is expected to take it
		// down.
		for (int i = 0; i < 2; i++) {
			reporterKey = TestSupport.signIn(TestSupport.newMobile());
			report = new ThirdpartVideoReportRequest(app, queue, reporterKey, videoId) {
				protected void onReady() {
					outcome = 1;
				}

				protected void onError(String msg) {
					outcome = 2;
				}
			};
			report.setContent("不良内容");
			ready(report::sync);
			assertEquals(i == 1, report.isRemoved());
		}

		// The last reporter, not the owner, removes the video, and onReady is expected.
		ready(new ThirdpartVideoRemoveRequest(app, queue, reporterKey, videoId) {
			protected void onReady() {
				outcome = 1;
			}

			protected void onError(String msg) {
				outcome = 2;
			}
		}::sync);
		ThirdpartyVideoRequest channel = channelList(reporterKey);
		ready(channel::load);
		List<ThirdpartyVideo> listed = channel.getVideos();
		// The removed video must not appear on the channel's first page.
		for (ThirdpartyVideo v : listed) {
			assertFalse(videoId.equals(v.getVideoId()));
		}
	}
}
