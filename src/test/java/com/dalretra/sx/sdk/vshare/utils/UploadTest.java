package com.dalretra.sx.sdk.vshare.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalretra.sx.sdk.vshare.TestSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestSupport.startStubs();
	}

	/** Reports Wi-Fi connected (and mobile data present) as a phone on Wi-Fi does. */
	public static void wifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** A file of random bytes, more than two 8 KB chunks long. */
	public static File videoFile(byte[] content) throws Exception {
		new Random().nextBytes(content);
		File f = File.createTempFile("video", ".mp4");
		Files.write(f.toPath(), content);
		return f;
	}

	/** Uploads a new file through UploadInplace as the preview screens do; returns its upload id. */
	public static String upload(byte[] content) throws Throwable {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		wifi(activity);
		UploadInplace task = new UploadInplace(activity, videoFile(content).getPath());
		assertTrue(task.doInBackground());
		return task.getUploadId();
	}

	@Test
	public void uploadInplaceSendsTheWholeFile() throws Throwable {
		byte[] content = new byte[20000];
		String uploadId = upload(content);
		assertArrayEquals(content, UploadServer.bytes(uploadId));
	}

	@Test
	public void anInterruptedUploadResumesFromTheServersOffset() throws Throwable {
		wifi(context);
		byte[] content = new byte[20000];
		String id = UUID.randomUUID().toString().replace("-", "");
		final List<Integer> progress = new ArrayList<Integer>();
		final Boolean[] result = new Boolean[1];
		UploadAsyncTaskBase task = new UploadAsyncTaskBase(context, id, id, videoFile(content).getPath()) {
			protected void onProgressUpdate(int sent) {
				progress.add(sent);
				if (progress.size() == 2) {
					throw new IllegalStateException("connection lost");
				}
			}

			protected void onPreExecute() {
			}

			protected void onPostExecute(Boolean r) {
				result[0] = r;
			}
		};
		task.execute();
		task.waitFor();

		assertTrue(result[0]);
		// the first attempt sent one chunk; the second starts where the server says it stopped
		assertEquals(Integer.valueOf(8192), progress.get(1));
		assertEquals(Integer.valueOf(8192), progress.get(2));
		assertEquals(Integer.valueOf(20000), progress.get(progress.size() - 1));
		assertArrayEquals(content, UploadServer.bytes(id));
	}

	@Test
	public void aUserIdNot32CharactersLongIsRefused() throws Exception {
		String id = UUID.randomUUID().toString().replace("-", "");
		String path = videoFile(new byte[10]).getPath();
		assertThrows(Exception.class, () -> new UploadAsyncTaskBase(context, "12345", id, path) {
			protected void onProgressUpdate(int progress) {
			}

			protected void onPreExecute() {
			}

			protected void onPostExecute(Boolean result) {
			}
		});
	}
}
