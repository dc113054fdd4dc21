/*
 * Covers topic listing, posting videos to topic t1, listing and reporting them, removing a post,
 * and recommending a friend's videos. createVideo makes each video with the title "标题", the
 * location "灵隐" and an optional creation time, and returns the new id. The second test grants a
 * friend one of the user's spaces. It then expects that friend to be recommended the user's
 * videos, newest first.
 */
package com.dalretra.sx.sdk.vshare.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalretra.sx.sdk.vshare.TestSupport;
import com.dalretra.sx.sdk.vshare.model.SpacePermission;
import com.dalretra.sx.sdk.vshare.model.Topic;
import com.dalretra.sx.sdk.vshare.model.TopicVideo;
import com.dalretra.sx.sdk.vshare.utils.PrefUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopicTest {

	private final Calls c = new Calls();

	@Test
	public void topicVideosArePostedListedReportedAndRemoved() throws Exception {
		// other signs in first, so PrefUtils afterwards holds key's user id and name.
		String other = TestSupport.signIn(TestSupport.newMobile());
		String key = TestSupport.signIn(TestSupport.newMobile());
		String userId = PrefUtils.getUserId(c.app);
		TopicRequest topics = new TopicRequest(c.app, c.queue, key) {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		};
		c.ok(topics);
		Topic t1 = topics.getActivitys().get(0);
		// The first topic's content is expected to be a URL filled with this user's id, name and
		// the topic id t1.
		assertEquals("http://vshare.example/topic?user=" + userId + "&name=" + PrefUtils.getUserName(c.app) + "&id=t1", t1.Content);
		// The second topic is expected to refuse posts.
		assertTrue(topics.getActivitys().get(1).PostDisabled);

		// Two videos: one to be reported and one to be removed from the topic.
		String reported = createVideo(key, null);
		String removed = createVideo(key, null);
		ActivityVideoPostRequest post = new ActivityVideoPostRequest(c.app, c.queue, key, "t1", reported) {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		};
		c.ok(post);
		assertEquals(userId, post.getOwnerId());
		c.ok(new ActivityVideoPostRequest(c.app, c.queue, key, "t1", removed) {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		});
		final TopicVideoRequest list = new TopicVideoRequest(c.app, c.queue, key, "t1") {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		};
		c.ok(list::load);
		// The test expects the post of reported second from the end of the first page.
		TopicVideo v = list.getVideos().get(list.getVideos().size() - 2);
		assertEquals(post.getNewId(), v.getId());
		// The play URL is the video id plus ".mp4", and the location comes from createVideo.
		assertEquals("http://d.media-host.example/vshare/video/" + reported + ".mp4", v.getPlayUrl());
		assertEquals("灵隐", v.getLocation());

		// Reporting one's own video is expected not to ask for a refresh; another user's report
		// is.
		assertFalse(report(key, reported));
		assertTrue(report(other, reported));
		c.ok(new TopicVideoRemoveRequest(c.app, c.queue, key, "t1", removed) {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		});
		// before comes from the earlier load. One reported video and one removed post should lower
		// the total by 2.
		long before = list.getTotal();
		c.ok(list::load);
		assertEquals(before - 2, list.getTotal());
	}

	@Test
	public void friendsVideosAreRecommendedNewestFirst() throws Exception {
		String friend = TestSupport.signIn(TestSupport.newMobile());
		String friendId = PrefUtils.getUserId(c.app);
		String key = TestSupport.signIn(TestSupport.newMobile());
		// Backdated by 3600000 ms, one hour, so this video sorts after the newer one.
		String older = createVideo(key, new Date(System.currentTimeMillis() - 3600000));
		String newer = createVideo(key, null);
		SpaceCreateRequest space = new SpaceCreateRequest(c.app, c.queue, key, "公开") {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		};
		c.ok(space);
		// Only constructs the request, as in the other tests; ok still expects one onReady.
		c.ok(() -> new SpaceAuthorizeSave(c.app, c.queue, key, Arrays.asList(new SpacePermission(space.getSpace().getId(), "", friendId, "", true))) {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		});

		RecommendVideoRequest recommend = new RecommendVideoRequest(c.app, c.queue, friend) {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		};
		c.ok(recommend);
		// Both videos are expected, the newer one first.
		assertEquals(2, recommend.getVideos().size());
		assertEquals(newer, recommend.getVideos().get(0).id);
		assertEquals("标题", recommend.getVideos().get(1).title);
		c.ok(new VideoRemoveRequest(c.app, c.queue, key, newer) {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		});
		c.ok(recommend);
		// After the newer video is deleted, only the older one is left.
		assertEquals(1, recommend.getVideos().size());
		assertEquals(older, recommend.getVideos().get(0).id);
	}

	/**
	 * time goes straight to setCreateTime; callers pass null when they set no time.
	 */
	private String createVideo(String key, Date time) {
		VideoCreateRequest create = new VideoCreateRequest(c.app, c.queue, key, UUID.randomUUID().toString()) {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		};
		c.ok(create.setTitle("标题").setLocation("灵隐", 120.1, 30.2).setCreateTime(time));
		return create.getNewVideoId();
	}

	private boolean report(String key, String videoId) {
		TopicVideoReportRequest report = new TopicVideoReportRequest(c.app, c.queue, key, "t1", videoId) {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		};
		c.ok(report);
		return report.isNeedRefresh();
	}
}
