/*
 * Drives the contact, friend and space requests for freshly signed-in users through the Calls
 * helper. The first test syncs a contact whose number carries a country code and separators. It
 * expects that contact back as a recommendation and as a mobile search hit. The second test builds
 * two spaces and fills one with 21 videos, which it pages and moves. It then grants a friend one
 * space and checks what that friend can see, and ends by renaming, unfriending and deleting. Each
 * user's id is read from PrefUtils right after that user signs in, because the next sign-in
 * replaces it.
 */
package com.dalretra.sx.sdk.vshare.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalretra.sx.sdk.vshare.TestSupport;
import com.dalretra.sx.sdk.vshare.model.ContactPhone;
import com.dalretra.sx.sdk.vshare.model.FriendRecommend;
import com.dalretra.sx.sdk.vshare.model.Space;
import com.dalretra.sx.sdk.vshare.model.SpacePermission;
import com.dalretra.sx.sdk.vshare.model.Video;
import com.dalretra.sx.sdk.vshare.utils.PrefUtils;
import com.dalretra.sx.sdk.vshare.utils.UploadTest;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendAndSpaceTest {

	private final Calls c = new Calls();

	@Test
	public void syncedContactIsRecommendedAndFoundByMobile() throws Exception {
		String mobile = TestSupport.newMobile();
		TestSupport.signIn(mobile);
		String otherId = PrefUtils.getUserId(c.app);
		String key = TestSupport.signIn(TestSupport.newMobile());
		// Rewrites the plain mobile as "+86 ", its first three digits, a dash and the rest. The
		// recommendation is still expected to carry the plain mobile.
		String spaced = "+86 " + mobile.substring(0, 3) + "-" + mobile.substring(3);

		c.ok(new ContactSyncRequest(c.app, c.queue, key, Arrays.asList(new ContactPhone("李四", spaced))) {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		});
		FriendRecommendRequest recommend = new FriendRecommendRequest(c.app, c.queue, key) {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		};
		c.ok(recommend);
		// Only the one synced contact is expected back.
		assertEquals(1, recommend.getRecommendFriends().size());
		FriendRecommend f = recommend.getRecommendFriends().get(0);
		assertEquals(otherId, f.id);
		assertEquals(mobile, f.mobile);
		assertNotNull(f.registered);

		FriendSearchRequest search = new FriendSearchRequest(c.app, c.queue, key, mobile) {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		};
		c.ok(search);
		assertEquals(otherId, search.getResult().id);

		// An unknown user key must end in onError.
		c.fails(new FriendRequest(c.app, c.queue, "no-such-key") {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		});
	}

	@Test
	public void spaceVideosAreSharedWithAGrantedFriend() throws Throwable {
		String friend = TestSupport.signIn(TestSupport.newMobile());
		// Read before the owner signs in, since that sign-in replaces the stored id.
		String friendId = PrefUtils.getUserId(c.app);
		String owner = TestSupport.signIn(TestSupport.newMobile());
		String ownerId = PrefUtils.getUserId(c.app);

		// createSpace checks the returned name and hands back the new space's id.
		String family = createSpace(owner, "家人");
		String trip = createSpace(owner, "旅行");
		SpaceRenameRequest rename = new SpaceRenameRequest(c.app, c.queue, owner, trip, "旅游") {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		};
		c.ok(rename);
		assertEquals("旅游", rename.getSpace().getName());
		SpaceRequest spaces = new SpaceRequest(c.app, c.queue, owner) {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		};
		c.ok(spaces);
		assertEquals(2, spaces.getSpaces().size());
		assertEquals(family, spaces.getSpaces().get(0).getId());
		assertEquals("旅游", spaces.getSpaces().get(1).getName());
		// Relies on Space equality: the space from the rename response must match the one in the
		// listing.
		assertTrue(new HashSet<Space>(spaces.getSpaces()).contains(rename.getSpace()));

		// The 20000 bytes are uploaded once. Only the first video points at this upload, and its
		// URL is later compared byte for byte.
		byte[] uploaded = new byte[20000];
		String firstUpload = UploadTest.upload(uploaded);
		VideoCreateRequest[] creates = new VideoCreateRequest[21];
		for (int i = 0; i < creates.length; i++) {
			// The other 20 videos get random 32-character ids, made from a UUID with its dashes
			// removed.
			String uploadId = i == 0 ? firstUpload : UUID.randomUUID().toString().replace("-", "");
			creates[i] = new VideoCreateRequest(c.app, c.queue, owner, uploadId) {
				protected void onReady() { c.ready++; }
				protected void onError(String m) { c.error++; }
			};
			creates[i].setTitle("v" + i).setDescribe("第" + i + "段").setLocation("西湖", 120.1, 30.2);
		}
		c.ok(creates);
		SpaceResCreateRequest[] relations = new SpaceResCreateRequest[creates.length];
		for (int i = 0; i < creates.length; i++) {
			// Each relation gets its loop index as the last argument. The listing below expects
			// creates[0] first.
			relations[i] = new SpaceResCreateRequest(c.app, c.queue, owner, family, "video", creates[i].getNewVideoId(), i) {
				protected void onReady() { c.ready++; }
				protected void onError(String m) { c.error++; }
			};
		}
		c.ok(relations);
		final MyVideoRequest mine = new MyVideoRequest(c.app, c.queue, owner, family) {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		};
		c.ok(mine::load);
		// With 21 videos in family, the first page holds 20 and hasMore is true. loadMore then
		// adds the last one.
		assertEquals(20, mine.getVideos().size());
		assertTrue(mine.hasMore());
		c.ok(mine::loadMore);
		assertEquals(21, mine.getVideos().size());
		assertFalse(mine.hasMore());
		Video first = mine.getVideos().get(0);
		assertEquals(creates[0].getNewVideoId(), first.VideoId);
		assertEquals("第0段", first.Desc);
		assertEquals("西湖", first.Location);
		assertEquals(30.2, first.LocationLat, 1e-9);
		assertArrayEquals(uploaded, IOUtils.toByteArray(new URL(first.VideoURL)));

		String moved = creates[20].getNewVideoId();
		// Moves the last video from family to trip, so trip holds exactly this one video for the
		// friend to see.
		c.ok(new SpaceResMoveRequest(c.app, c.queue, owner, moved, family, trip) {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		});
		c.ok(mine::load);
		assertEquals(20, mine.getVideos().size());

		// The lambda only constructs SpaceAuthorizeSave, yet ok waits for one onReady. The test
		// therefore expects construction alone to send the request.
		c.ok(() -> new SpaceAuthorizeSave(c.app, c.queue, owner, Arrays.asList(new SpacePermission(trip, "旅游", friendId, "", true))) {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		});
		// Saving an empty list is expected to succeed and to leave trip's grant in place, as the
		// query below checks.
		c.ok(() -> new SpaceAuthorizeSave(c.app, c.queue, owner, new ArrayList<SpacePermission>()) {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		});
		SpaceAuthorizeQuery query = new SpaceAuthorizeQuery(c.app, c.queue, owner, trip) {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		};
		c.ok(query);
		assertTrue(query.hasPermission(friendId));
		SpaceAuthorizeFullRequest full = new SpaceAuthorizeFullRequest(c.app, c.queue, owner) {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		};
		c.ok(full);
		// The full permission map grants the friend trip but not family.
		assertTrue(full.hasPermission(friendId, trip));
		assertFalse(full.hasPermission(friendId, family));
		AuthorizedSpaceRequest granted = new AuthorizedSpaceRequest(c.app, c.queue, friend) {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		};
		c.ok(granted);
		// Seen from the friend's side, the owner is the first friend and trip is that owner's
		// first shared space.
		assertEquals(ownerId, granted.getFriends().get(0).id);
		assertEquals(trip, granted.getFriendSpaces(ownerId).get(0).getId());
		final MyFriendVideoRequest theirs = new MyFriendVideoRequest(c.app, c.queue, friend, ownerId) {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		};
		// Only the moved video should be visible, labelled with trip's new name.
		c.ok(theirs::load);
		assertEquals(1, theirs.getVideos().size());
		assertEquals(moved, theirs.getVideos().get(0).VideoId);
		assertEquals("旅游", theirs.getVideos().get(0).spaceName);

		FriendRequest friends = new FriendRequest(c.app, c.queue, owner) {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		};
		// The same FriendRequest object is synced twice, after the mark name and after the
		// removal. The second result is expected to be empty.
		c.ok(new FriendMarkName(c.app, c.queue, owner, friendId, "老王") {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		});
		c.ok(friends);
		assertEquals(friendId, friends.getFriends().get(0).id);
		assertEquals("老王", friends.getFriends().get(0).name);
		c.ok(new FriendRemove(c.app, c.queue, owner, friendId) {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		});
		c.ok(friends);
		assertTrue(friends.getFriends().isEmpty());
		// Deleting trip, the only granted space, is expected to empty the friend's authorized list
		// on the re-sync.
		c.ok(new SpaceRemoveRequest(c.app, c.queue, owner, trip) {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		});
		c.ok(granted);
		assertTrue(granted.getFriends().isEmpty());
	}

	/**
	 * Creates a space, checks the name the response echoes and returns the new space's id.
	 */
	private String createSpace(String key, String name) {
		SpaceCreateRequest create = new SpaceCreateRequest(c.app, c.queue, key, name) {
			protected void onReady() { c.ready++; }
			protected void onError(String m) { c.error++; }
		};
		c.ok(create);
		assertEquals(name, create.getSpace().getName());
		return create.getSpace().getId();
	}
}
