/*
 * Tests the SDK's chunked video upload against a stub upload server started before each test.
 * Public static helpers build the inputs. wifi makes the shadow network report a connection,
 * videoFile writes random bytes to a temp file, and clip records a short MP4 with the SDK's
 * Recorder. upload runs UploadInplace synchronously and returns its id. The tests compare the
 * server's stored bytes with the source file and check that a failed attempt resumes from the
 * server's offset. They also check that a user id of the wrong length is refused when the task is
 * built.
 */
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
import com.dalretra.sx.sdk.vshare.recorder.Recorder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.bytedeco.ffmpeg.global.avcodec;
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
		// Fills the caller's array in place, so the caller keeps the exact bytes to compare with
		// what the server received.
		new Random().nextBytes(content);
		File f = File.createTempFile("video", ".mp4");
		Files.write(f.toPath(), content);
		return f;
	}

	/** A clip of 25 plain frames, 64 x 48 at 10 fps (2.5 s), written with the SDK's Recorder as the recorder does. */
	public static File clip() throws Exception {
		File f = File.createTempFile("clip", ".mp4");
		Recorder recorder = new Recorder(f.getPath(), 64, 48, 0);
		recorder.setFormat("mp4");
		recorder.setFrameRate(10);
		recorder.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);
		recorder.start();
		// Each frame is a YUV 4:2:0 buffer of 64*48*3/2 = 4608 bytes, filled with one value that
		// rises by 4 per frame, from 40 to 136.
		byte[] frame = new byte[64 * 48 * 3 / 2];
		for (int i = 0; i < 25; i++) {
			Arrays.fill(frame, (byte) (40 + i * 4));
			recorder.record(frame);
		}
		recorder.stop();
		recorder.release();
		return f;
	}

	/** Uploads a new file of random bytes through UploadInplace as the preview screens do; returns its upload id. */
	public static String upload(byte[] content) throws Throwable {
		return upload(videoFile(content));
	}

	public static String upload(File file) throws Throwable {
		// Uses a real Robolectric activity, with the network set to Wi-Fi before the task is
		// built. doInBackground runs directly on the test thread, so the upload has finished
		// before the id is read.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		wifi(activity);
		UploadInplace task = new UploadInplace(activity, file.getPath());
		assertTrue(task.doInBackground());
		return task.getUploadId();
	}

	@Test
	public void uploadInplaceSendsTheWholeFile() throws Throwable {
		byte[] content = new byte[20000];
		String uploadId = upload(content);
		// 20000 bytes spans three 8192-byte chunks (8192 + 8192 + 3616), and the server must hold
		// all of them in order.
		assertArrayEquals(content, UploadServer.bytes(uploadId));
	}

	@Test
	public void anInterruptedUploadResumesFromTheServersOffset() throws Throwable {
		wifi(context);
		byte[] content = new byte[20000];
		String id = UUID.randomUUID().toString().replace("-", "");
		final List<Integer> progress = new ArrayList<Integer>();
		// A one-element array lets the anonymous task hand its result back to the test.
		final Boolean[] result = new Boolean[1];
		UploadAsyncTaskBase task = new UploadAsyncTaskBase(context, id, id, videoFile(content).getPath()) {
			protected void onProgressUpdate(int sent) {
				progress.add(sent);
				// The exception is thrown from the second progress report and ends the first
				// attempt. The task must still retry and finish with true.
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
		// waitFor lets the test read result only after the task has ended and onPostExecute has
		// stored it.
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
		// The video id is a dash-free UUID of 32 characters, so only the 5-character user id is
		// wrong, and the constructor itself throws.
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
