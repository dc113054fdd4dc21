/*
 * Checks like counts on one video: the owner and a fan each like it, the owner takes the like
 * back, and then each of them lists the likes. Every request reports through the shared Calls
 * counters, and ok waits for its single onReady.
 */
package com.dalretra.sx.sdk.vshare.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalretra.sx.sdk.vshare.TestSupport;
import com.dalretra.sx.sdk.vshare.utils.PrefUtils;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LovedTest {

	private final Calls c = new Calls();

	@Test
	public void twoUsersLikeAndOneTakesItBack() throws Exception {
		String owner = TestSupport.signIn(TestSupport.newMobile());
		String ownerId = PrefUtils.getUserId(c.app);
		String fan = TestSupport.signIn(TestSupport.newMobile());
		String fanId = PrefUtils.getUserId(c.app);
		// A random video id means no earlier likes exist, so the counts start from zero.
		String videoId = UUID.randomUUID().toString();

		c.ok(new LovedRequest(c.app, c.queue, owner, videoId, ownerId) {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		});
		LovedRequest love = new LovedRequest(c.app, c.queue, fan, videoId, ownerId) {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		};
		c.ok(love);
		// After two likes the total is 2 and the fan's like is at index 1, after the owner's.
		assertEquals(2, love.getTotal());
		assertEquals(fanId, love.getLovedList().get(1).getUserId());
		assertNotNull(love.getLovedList().get(1).getCreateDate());

		LovedRemoveRequest remove = new LovedRemoveRequest(c.app, c.queue, owner, videoId) {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		};
		c.ok(remove);
		// The removal reports the new total: 2 − 1 = 1.
		assertEquals(1, remove.getTotal());

		LovedListRequest list = new LovedListRequest(c.app, c.queue, fan, videoId, ownerId) {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		};
		c.ok(list);
		assertEquals(1, list.getTotal());
		// isMyLoved depends on the requesting key: true for the fan and, below, false for the
		// owner who took the like back.
		assertTrue(list.isMyLoved());
		assertEquals(fanId, list.getLovedList().get(0).getUserId());
		list = new LovedListRequest(c.app, c.queue, owner, videoId, ownerId) {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		};
		c.ok(list);
		assertFalse(list.isMyLoved());
	}
}
