/*
 * Runs the comment requests through the SDK's request queue for two freshly signed-in users, a and
 * b. They post a top-level comment, a reply and four more comments, then page the list, delete a
 * comment and report another. Each request is an anonymous subclass whose callbacks bump the
 * shared Calls counters. Calls.ok and Calls.fails then wait for one callback per request and check
 * which kind it was.
 */
package com.dalretra.sx.sdk.vshare.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalretra.sx.sdk.vshare.TestSupport;
import com.dalretra.sx.sdk.vshare.model.Comment;
import com.dalretra.sx.sdk.vshare.utils.PrefUtils;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommentTest {

	private final Calls c = new Calls();

	@Test
	public void repliesPagingDeletesAndReports() throws Exception {
		String a = TestSupport.signIn(TestSupport.newMobile());
		// Read right after a signs in, because b's sign-in replaces the stored user id and name.
		String aId = PrefUtils.getUserId(c.app);
		String aName = PrefUtils.getUserName(c.app);
		String b = TestSupport.signIn(TestSupport.newMobile());
		// A random ref keeps this run's comments apart from any others, so the counts below start
		// from zero.
		String ref = UUID.randomUUID().toString();

		Comment first = post(a, ref, null, "第一");
		assertEquals("", first.RefUserId);
		assertEquals("", first.ParentId);
		Comment reply = post(b, ref, first.Id, "回复");
		assertEquals(aId, reply.RefUserId);
		assertEquals(aName, reply.RefUserName);
		assertEquals(first.Id, reply.ParentId);
		CommentPostRequest[] more = new CommentPostRequest[4];
		for (int i = 0; i < more.length; i++) {
			// An empty parent makes these top-level comments, like first.
			more[i] = new CommentPostRequest(c.app, c.queue, a, ref, "", "更多" + i) {
				protected void onReady() { c.ready++; }
				protected void onError(String m) { c.error++; }
			};
		}
		// All four are synced together, and ok waits for four onReady calls.
		c.ok(more);

		final CommentRequest list = new CommentRequest(c.app, c.queue, b, ref) {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		};
		c.ok(list::load);
		// Six comments exist: first, reply and four more. The first page is expected to hold five
		// of them, while getTotal reports all six.
		assertEquals(5, list.getComments().size());
		assertEquals(6, list.getTotal());
		c.ok(list::loadMore);
		assertFalse(list.hasMore());
		assertEquals("回复", list.getComments().get(1).Content);
		assertEquals(aId, list.getComments().get(1).RefUserId);

		// b is not the author of first, so this removal is expected to end in onError.
		c.fails(new CommentRemoveRequest(c.app, c.queue, b, first.Id) {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		});
		CommentRemoveRequest remove = new CommentRemoveRequest(c.app, c.queue, a, first.Id) {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		};
		c.ok(remove);
		assertTrue(remove.isDelete());
		// a's report is expected to leave the reply up, and b's report is expected to take it
		// down.
		assertFalse(report(a, reply.Id));
		assertTrue(report(b, reply.Id));
		c.ok(list::load);
		// With first deleted and the reply taken down, the reload expects 6 − 2 = 4 comments, all
		// on one page.
		assertEquals(4, list.getTotal());
		assertEquals(4, list.getComments().size());
		assertTrue(list.getComments().get(0).Content.startsWith("更多"));
	}

	private Comment post(String key, String ref, String parent, String text) {
		CommentPostRequest post = new CommentPostRequest(c.app, c.queue, key, ref, parent, text) {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		};
		c.ok(post);
		return post.getNewComment();
	}

	private boolean report(String key, String id) {
		CommentReportRequest report = new CommentReportRequest(c.app, c.queue, key, id) {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		};
		c.ok(report);
		return report.isRemoved();
	}
}
