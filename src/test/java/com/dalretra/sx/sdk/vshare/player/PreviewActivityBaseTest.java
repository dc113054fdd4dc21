/*
 * Runs PreviewActivityBase under Robolectric through Host, a subclass that builds its layout in
 * code and plays the file with a test player. Static helpers start the screen with a freshly
 * written random video, publish it, or cancel it. publish checks the result intent against the
 * video kept by the ChannelApi stub. start stores its controller in a static field so a test can
 * destroy the screen afterwards. The tests check that the typed title reaches the stub, and that
 * destroying a cancelled screen stops one request queue.
 */
package com.dalretra.sx.sdk.vshare.player;

import static com.dalretra.sx.sdk.vshare.TestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.CacheDispatcher;
import com.dalretra.sx.sdk.vshare.TestSupport;
import com.dalretra.sx.sdk.vshare.utils.PrefUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import stubs.ChannelApi;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityBaseTest {

	/**
	 * Generated once when the class loads, these ids are shared by layout() and Host's getters.
	 */
	public static final int PUBLISH = View.generateViewId(), CANCEL = View.generateViewId(), CONTAINER = View.generateViewId(),
			TITLE = View.generateViewId();

	/** The host app's preview layout, built in code: the square container, a title field and the two buttons. */
	public static View layout(Context c) {
		LinearLayout root = new LinearLayout(c);
		root.setOrientation(LinearLayout.VERTICAL);
		// Views and ids pair up by index. -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
		View[] views = { new RelativeLayout(c), new EditText(c), new Button(c), new Button(c) };
		int[] ids = { CONTAINER, TITLE, PUBLISH, CANCEL };
		for (int i = 0; i < ids.length; i++) {
			views[i].setId(ids[i]);
			root.addView(views[i], new LinearLayout.LayoutParams(-1, -2));
		}
		return root;
	}

	public static class Host extends PreviewActivityBase {
		/**
		 * Whatever id the base passes, 1 here from getLayoutId, is ignored and the code-built
		 * layout is used.
		 */
		public void setContentView(int layoutId) {
			setContentView(layout(this));
		}

		protected int getLayoutId() {
			return 1;
		}

		protected int getPublishButtonId() {
			return PUBLISH;
		}

		protected int getCancelButtonId() {
			return CANCEL;
		}

		protected int getPreviewContainerId() {
			return CONTAINER;
		}

		/**
		 * Plays the video path with the test player; the image path is not used.
		 */
		protected VideoPlayerBase createLocalPlayer(String videoPath, String imagePath) {
			return new VideoPlayerBaseTest.Player(this, videoPath);
		}

		/**
		 * Left empty, so the screen never starts a location request.
		 */
		protected void onRequestLocation() {
		}

		protected EditText getTitleEidtText() {
			return (EditText) findViewById(TITLE);
		}
	}

	/**
	 * start fills this with random bytes, and publish compares it with the bytes the stub
	 * received.
	 */
	public static final byte[] content = new byte[20000];
	static ActivityController<?> controller;

	/** Signs in, makes the recorder's two files and starts the screen with them and topic t1. */
	public static <T extends Activity> T start(Class<T> host) throws Exception {
		TestSupport.signIn(TestSupport.newMobile());
		new Random().nextBytes(content);
		File video = File.createTempFile("video", ".mp4");
		Files.write(video.toPath(), content);
		File image = File.createTempFile("cover", ".jpg");
		// Registers the file with ShadowMediaPlayer with a 1000 ms duration and no preparation
		// delay, so the player can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new MediaInfo(1000, 0));
		Intent intent = new Intent().putExtra("VideoPath", video.getPath()).putExtra("ImagePath", image.getPath()).putExtra("TopicId", "t1");
		// setup() takes the activity through create, start and resume.
		ActivityController<T> started = Robolectric.buildActivity(host, intent).setup();
		controller = started;
		return started.get();
	}

	/** Taps publish and waits for the screen to finish; returns the published video as the stub keeps it. */
	public static ChannelApi.Video publish(Activity screen) {
		screen.findViewById(PUBLISH).performClick();
		// Publishing completes in the background, so the helper waits for the screen to finish.
		await(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		ChannelApi.Video v = ChannelApi.videos.get(result.getStringExtra("videoId"));
		// The poster URL is expected to be the stub's MEDIA_URL, the video id and ".jpg".
		assertEquals(ChannelApi.MEDIA_URL + v.id + ".jpg", result.getStringExtra("posterURL"));
		assertTrue(result.getStringExtra("shareURL").endsWith("videoid=" + v.id));
		assertEquals(PrefUtils.getUserId(screen), v.ownerId);
		assertEquals("t1", v.topicId);
		assertArrayEquals(content, v.bytes);
		return v;
	}

	/** Taps cancel and confirms. */
	public static void cancel(Activity screen) {
		screen.findViewById(CANCEL).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper's pending work from the confirm click before the finish is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}

	@Test
	public void publishesWithTheTypedTitle() throws Exception {
		Host screen = start(Host.class);
		((EditText) screen.findViewById(TITLE)).setText("春游");
		assertEquals("春游", publish(screen).title);
	}

	static long queues() {
		// Volley runs a CacheDispatcher thread for each started queue, so this counts the live
		// queues.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof CacheDispatcher && t.isAlive()).count();
	}

	@Test
	public void cancelConfirmed() throws Exception {
		cancel(start(Host.class));
		// the screen's own request queue stops when it is destroyed
		long open = queues();
		// Taken just before destroy; the screen's own queue should be the one that stops.
		controller.destroy();
		await(() -> queues() == open - 1);
	}
}
