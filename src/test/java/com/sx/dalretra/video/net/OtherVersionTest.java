/*
 * Exercises the other package's request classes against the stub server. One test publishes a
 * video by mobile number, looks it up, checks the sent location params and downloads the content.
 * It then confirms through NetUtils.post_json that the video belongs to the user with that mobile.
 * outcome is state shared by every request's callbacks, and ready polls it. Two more tests check
 * that a sync whose params threw can run again and that post_json gives null for a refused call.
 */
package com.sx.dalretra.video.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.dalretra.sx.sdk.vshare.SDKInit;
import com.dalretra.sx.sdk.vshare.TestSupport;
import com.dalretra.sx.sdk.vshare.utils.NetUtils;
import com.dalretra.sx.sdk.vshare.utils.PrefUtils;
import com.dalretra.sx.sdk.vshare.utils.UploadTest;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ApiServer;

/** The other version's publish-by-mobile and single-video lookup, and NetUtils.post_json. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final RequestQueue queue = SDKInit.requestQueue(app);
	/**
	 * 0 while waiting, 1 after onReady and 2 after onError; ready resets it before each sync.
	 */
	private int outcome;

	private void ready(BaseRequest r) {
		outcome = 0;
		r.sync();
		TestSupport.await(() -> outcome != 0);
		// Fails the test if onError ran instead of onReady.
		assertEquals(1, outcome);
	}

	@Test
	public void publishByMobileThenLookUpTheVideo() throws Throwable {
		String mobile = TestSupport.newMobile();
		TestSupport.signIn(mobile);
		String userId = PrefUtils.getUserId(app);
		byte[] content = new byte[20000];
		// The third argument is the mobile here, where the widget tests' publish passes a user id.
		ThirdpartyVideoPublishRequest publish = new ThirdpartyVideoPublishRequest(app, queue, mobile, UploadTest.upload(content)) {
			protected void onReady() {
				outcome = 1;
			}

			protected void onError(String msg) {
				outcome = 2;
			}
		};
		publish.setTitle("老版本");
		ready(publish);

		ThirdpartyVideoRequest lookup = new ThirdpartyVideoRequest(app, queue, publish.getNewVideoId()) {
			protected void onReady() {
				outcome = 1;
			}

			protected void onError(String msg) {
				outcome = 2;
			}
		};
		lookup.setLocation("西湖", 120.1, 30.2);
		ready(lookup);
		assertEquals(publish.getPosterUrl(), lookup.getPosterUrl());
		JSONObject sent = lookup.getParams();
		assertEquals("西湖", sent.getString("LocAddr"));
		assertEquals(120.1, sent.getDouble("LocLon"), 0);
		assertEquals(30.2, sent.getDouble("LocLat"), 0);
		// The video URL must serve back exactly the 20000 uploaded bytes; readAll collects the
		// stream for the comparison.
		try (InputStream in = new URL(lookup.getVideoUrl()).openStream()) {
			assertArrayEquals(content, ApiServer.readAll(in));
		}

		// the video was published for the user with that mobile, in the channel this version names
		String found = NetUtils.post_json("http://vshare.example/api/thirdparty_user_find",
				new JSONObject().put("Mobile", mobile).put("ChannelId", "ZhiHuiJiaTing"));
		assertEquals(userId, new JSONObject(found).getString("UserId"));
	}

	@Test
	public void aSyncWhoseParamsFailedCanRunAgain() {
		final boolean[] broken = { true };
		ThirdpartyVideoRequest lookup = new ThirdpartyVideoRequest(app, queue, "v") {
			protected JSONObject getParams() throws JSONException {
				if (broken[0]) {
					throw new JSONException("broken");
				}
				return super.getParams();
			}

			protected void onReady() {
			}

			protected void onError(String msg) {
			}
		};
		// The first sync gives false because getParams throws; the second must succeed, so the
		// failure must not block a later sync.
		assertFalse(lookup.sync());
		broken[0] = false;
		assertTrue(lookup.sync());
	}

	@Test
	public void postJsonGivesNullForARefusal() throws Exception {
		TestSupport.startStubs();
		// An unknown UserKey is refused, and post_json is expected to give null rather than throw.
		assertNull(NetUtils.post_json("http://vshare.example/api/thirdparty_video_report",
				new JSONObject().put("UserKey", "unknown").put("VideoId", "v")));
	}
}
