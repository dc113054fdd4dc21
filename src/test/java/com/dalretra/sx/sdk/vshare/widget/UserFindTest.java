/*
 * Signs in with a fresh mobile and publishes one video for it, then checks that UserFind reports
 * that user's id for the mobile. A mobile never used before ends in a toast instead.
 */
package com.dalretra.sx.sdk.vshare.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dalretra.sx.sdk.vshare.SDKInit;
import com.dalretra.sx.sdk.vshare.TestSupport;
import com.dalretra.sx.sdk.vshare.utils.PrefUtils;
import com.dalretra.sx.sdk.vshare.utils.UploadTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserFindTest {

	String found;

	@Test
	public void aKnownMobileIsFoundAndAnUnknownOneToldSo() throws Throwable {
		String mobile = TestSupport.newMobile();
		TestSupport.signIn(mobile);
		// A 20000-byte upload of zeros, with a title and no topic or address, is enough to give
		// the user a video.
		VideoListViewBaseTest.publish(UploadTest.upload(new byte[20000]), null, "春游", null);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		new UserFind(activity, SDKInit.requestQueue(activity), mobile) {
			protected void onFound(String userId) {
				found = userId;
			}
		}.find();
		TestSupport.await(() -> found != null);
		assertEquals(PrefUtils.getUserId(activity), found);

		// No onFound override here, so this outcome can only be seen through the latest toast.
		new UserFind(activity, SDKInit.requestQueue(activity), TestSupport.newMobile()).find();
		TestSupport.await(() -> "该用户没有上传任何视频".equals(ShadowToast.getTextOfLatestToast()));
	}
}
