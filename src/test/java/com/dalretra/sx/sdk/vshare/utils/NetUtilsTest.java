/*
 * Covers three helpers on a Robolectric context. The first is NetUtils' cache, keyed by a name
 * plus a JSON parameter object. The second is NetUtils.getNetType under different Wi-Fi and mobile
 * states, and the third is PrefUtils' per-activity guided flag. Each test starts from a fresh
 * application, so cached entries, shadow network info and preferences set in one do not reach
 * another.
 */
package com.dalretra.sx.sdk.vshare.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetUtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void cacheKeepsAnObjectUntilCleared() throws Exception {
		JSONObject params = new JSONObject().put("spaceId", "s1");
		ArrayList<String> list = new ArrayList<String>(Arrays.asList("a", "视频", "c"));
		// Stores a list that includes non-ASCII text and reads back an equal list. A different
		// spaceId finds nothing, so the parameters are part of the cache key.
		NetUtils.putCache(context, "video_list2", params, list);

		assertEquals(list, NetUtils.getCacheObject(context, "video_list2", params));
		assertNull(NetUtils.getCacheObject(context, "video_list2", new JSONObject().put("spaceId", "s2")));

		// getCache returns a JSONObject for the entry stored under user_id; clearCache then
		// removes that entry.
		NetUtils.putCache(context, "user_id", params, new JSONObject().put("Name", "张三"));
		assertEquals("张三", NetUtils.getCache(context, "user_id", params).getString("Name"));
		NetUtils.clearCache(context, "user_id", params);
		assertNull(NetUtils.getCache(context, "user_id", params));
	}

	@Test
	public void networkTypeFollowsTheConnection() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile disconnected and Wi-Fi connected gives _WIFI.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(NetUtils.Type._WIFI, NetUtils.getNetType(context));
		// a Wi-Fi-only device has no mobile network info
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertEquals(NetUtils.Type._WIFI, NetUtils.getNetType(context));

		// With Wi-Fi now disconnected and no mobile info at all, the type comes out as _GPRS.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertEquals(NetUtils.Type._GPRS, NetUtils.getNetType(context));
	}

	@Test
	public void guideFlagHoldsForThisVersion() {
		// The flag starts unset in a fresh application and reads as set after setIsGuided.
		assertTrue(!PrefUtils.activityIsGuided(context, "RecorderActivity"));
		PrefUtils.setIsGuided(context, "RecorderActivity");
		assertTrue(PrefUtils.activityIsGuided(context, "RecorderActivity"));
	}
}
