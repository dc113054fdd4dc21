/*
 * Posts nine video messages, one made from an existing video and one copy, then pages through them
 * in tens and checks the stored fields. Only one message uses a real clip upload, so its URL and
 * duration can be checked. Messages are matched by the id each request returns, using find, which
 * searches every page loaded so far. Each request reports through the shared Calls counters.
 */
package com.dalretra.sx.sdk.vshare.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalretra.sx.sdk.vshare.TestSupport;
import com.dalretra.sx.sdk.vshare.model.VideoMessage;
import com.dalretra.sx.sdk.vshare.utils.UploadTest;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoMessageTest {

	private final Calls c = new Calls();

	@Test
	public void postedCopiedAndRemovedMessagesArePagedByTen() throws Throwable {
		String key = TestSupport.signIn(TestSupport.newMobile());
		// One day from now, truncated to whole seconds. posted.ValidDate is later expected to
		// equal it exactly.
		Date valid = new Date((System.currentTimeMillis() / 1000 + 86400) * 1000);
		File clip = UploadTest.clip();
		String clipUpload = UploadTest.upload(clip);
		VideoMessagePostRequest[] posts = new VideoMessagePostRequest[9];
		for (int i = 0; i < posts.length; i++) {
			// Only index 3 uses the real clip upload; the rest use random ids.
			String uploadId = i == 3 ? clipUpload : UUID.randomUUID().toString();
			posts[i] = new VideoMessagePostRequest(c.app, c.queue, key, uploadId, 120.5, 30.25, "西湖", valid) {
				protected void onReady() { c.ready++; }
				protected void onError(String m) { c.error++; }
			};
		}
		c.ok(posts);
		VideoCreateRequest video = new VideoCreateRequest(c.app, c.queue, key, UUID.randomUUID().toString()) {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		};
		c.ok(video.setLocation("断桥", 120.1, 30.2));
		// Built from the created video, whose location "断桥" it is expected to carry, with Date(0)
		// as its date argument.
		VideoMessagePost2Request post2 = new VideoMessagePost2Request(c.app, c.queue, key, video.getNewVideoId(), new Date(0)) {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		};
		c.ok(post2);
		// One day after valid, so the copy's valid date can be told apart from posts[0]'s.
		Date later = new Date(valid.getTime() + 86400000L);
		VideoMessageCopyRequest copy = new VideoMessageCopyRequest(c.app, c.queue, key, posts[0].getNewMessageId(), later) {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		};
		c.ok(copy);

		final VideoMessageRequest list = new VideoMessageRequest(c.app, c.queue, key) {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		};
		c.ok(list::load);
		// 9 posts, post2 and the copy make 11. The first page holds 10, and loadMore fetches the
		// last one.
		assertEquals(10, list.getMessages().size());
		assertEquals(11, list.getTotal());
		assertTrue(list.hasMore());
		c.ok(list::loadMore);
		assertFalse(list.hasMore());
		VideoMessage posted = find(list, posts[3].getNewMessageId());
		assertEquals(120.5, posted.Longitude, 1e-9);
		assertEquals(30.25, posted.Latitude, 1e-9);
		assertEquals("西湖", posted.Address);
		assertEquals(valid, posted.ValidDate);
		// the 2.5 s clip, in milliseconds
		assertEquals(Long.valueOf(2500), posted.Duration);
		assertArrayEquals(Files.readAllBytes(clip.toPath()), IOUtils.toByteArray(new URL(posted.URL)));
		VideoMessage fromVideo = find(list, post2.getNewMessageId());
		assertEquals("断桥", fromVideo.Address);
		assertTrue(fromVideo.ValidDate.after(fromVideo.CreateDate));
		// The copy carries its own valid date, not that of posts[0].
		assertEquals(later, find(list, copy.getNewMessageId()).ValidDate);

		c.ok(new VideoMessageRemoveRequest(c.app, c.queue, key, posts[0].getNewMessageId()) {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		});
		c.ok(list::load);
		// Removing posts[0] leaves 11 − 1 = 10, one full page with no more to load.
		assertEquals(10, list.getTotal());
		assertFalse(list.hasMore());
	}

	/**
	 * Throws AssertionError naming the id when no loaded message matches, which fails the test.
	 */
	private static VideoMessage find(VideoMessageRequest list, String id) {
		for (VideoMessage m : list.getMessages()) {
			if (m.Id.equals(id)) {
				return m;
			}
		}
		throw new AssertionError("no message " + id);
	}
}
