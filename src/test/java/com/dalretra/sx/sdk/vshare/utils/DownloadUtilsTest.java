/*
 * Checks DownloadUtils against Robolectric's DownloadManager shadow. Starting a download enqueues
 * a request with the given URL, a file destination and Wi-Fi only. downloading reports it for the
 * same URL and number (3 but not 4). A repeat start returns the same id, a completion broadcast
 * opens the file, and cancelDownload removes the request by URL.
 */
package com.dalretra.sx.sdk.vshare.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class DownloadUtilsTest {

	private static final String URL = "http://d.vshare.example/app/vshare.apk";

	private final Application app = RuntimeEnvironment.getApplication();
	private final DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
	private final ShadowDownloadManager manager = shadowOf(dm);

	@Before
	public void skipIdZero() {
		// A device's download ids start at 1, the shadow's at 0, which DownloadUtils takes for "none".
		dm.enqueue(new DownloadManager.Request(Uri.parse("http://d.vshare.example/other")));
	}

	@Test
	public void downloadsAndOpensTheFile() throws Exception {
		// Initialises DownloadUtils first, so that the completion broadcast below is handled.
		DownloadUtils.initDownloadUtils(app);
		File out = new File(app.getCacheDir(), "vshare.apk");
		long id = DownloadUtils.startDownload(app, URL, out, 3, false);

		DownloadManager.Request request = manager.getRequest(id);
		assertEquals(Uri.parse(URL), shadowOf(request).getUri());
		assertEquals(Uri.fromFile(out), shadowOf(request).getDestination());
		assertEquals(DownloadManager.Request.NETWORK_WIFI, shadowOf(request).getAllowedNetworkTypes());
		assertTrue(DownloadUtils.downloading(app, URL, 3));
		assertFalse(DownloadUtils.downloading(app, URL, 4));
		// A second start with the same arguments returns the existing id rather than enqueuing
		// again.
		assertEquals(id, DownloadUtils.startDownload(app, URL, out, 3, false));

		// The broadcast is delivered through the main looper, so idle runs the receiver before the
		// started activity is read. The view intent carries a file: URI, and the download is no
		// longer reported.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("file", view.getData().getScheme());
		assertFalse(DownloadUtils.downloading(app, URL, 3));
	}

	@Test
	public void cancelRemovesTheDownload() {
		// No initDownloadUtils call is needed here, since no completion is delivered; cancelling
		// by URL alone removes the request.
		long id = DownloadUtils.startDownload(app, URL, new File(app.getCacheDir(), "vshare.apk"), 3, true);
		DownloadUtils.cancelDownload(app, URL);
		assertNull(manager.getRequest(id));
		assertFalse(DownloadUtils.downloading(app, URL, 3));
	}
}
