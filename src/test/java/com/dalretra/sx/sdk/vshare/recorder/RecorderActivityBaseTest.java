/*
 * Exercises the SDK's camera recorder screen in Robolectric with shadowed cameras and a shadowed
 * microphone. HostRecorder builds its layout in code, gives the base each view id through its
 * getters, and names HostPreview as the screen that receives the recording. setUp registers a back
 * and a front camera, each offering only 640x480 previews, plus a tone-producing audio source, all
 * before any activity starts. start builds the activity and waits for the camera preview view to
 * appear inside the surface parent, which each test that calls it waits for before touching the
 * screen. Tests reach the private camera, audio recorder, timer task and lock by reflection, and
 * tearDown destroys any controller still held.
 */
package com.dalretra.sx.sdk.vshare.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalretra.sx.sdk.vshare.TestSupport;
import com.dalretra.sx.sdk.vshare.utils.PrefUtils;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RecorderActivityBaseTest {

	/** The host app's recorder screen, its layout built in code. */
	public static class HostRecorder extends RecorderActivityBase {
		/**
		 * The ids are generated per instance at construction; setContentView assigns them to the
		 * views it creates, and tests look views up by these fields.
		 */
		final int surface = View.generateViewId(), recording = View.generateViewId(), guide = View.generateViewId(),
				cancel = View.generateViewId(), preview = View.generateViewId(), timer = View.generateViewId(),
				flash = View.generateViewId(), camera = View.generateViewId();

		@Override
		public void setContentView(int layoutResID) {
			RelativeLayout root = new RelativeLayout(this);
			add(root, new RelativeLayout(this), surface);
			add(root, new View(this), recording);
			add(root, new ImageView(this), guide);
			add(root, new Button(this), cancel);
			add(root, new Button(this), preview);
			add(root, new TextView(this), timer);
			add(root, new Button(this), flash);
			add(root, new Button(this), camera);
			setContentView(root);
		}

		private void add(ViewGroup root, View view, int id) {
			view.setId(id);
			root.addView(view);
		}

		protected int getLayoutId() { return 0; }
		protected int getButtonLayoutId() { return android.R.layout.simple_list_item_1; }
		protected int getRecordingId() { return recording; }
		/**
		 * The record button is found as text1, the text view inside the simple_list_item_1 layout
		 * returned as the button layout; tests touch it by that id.
		 */
		protected int getRecordButtonId() { return android.R.id.text1; }
		protected int getGuideAreaId() { return guide; }
		/**
		 * The guide image shows these drawables. The recording test expects the first before
		 * recording and the second after two seconds of frames.
		 */
		protected int getGuideText1Id() { return android.R.drawable.ic_media_play; }
		protected int getGuideText2Id() { return android.R.drawable.ic_media_pause; }
		protected int getGuideText3Id() { return android.R.drawable.ic_media_ff; }
		protected int getGuideText4Id() { return android.R.drawable.ic_media_rew; }
		protected int getCancelButtonId() { return cancel; }
		protected int getPreviewButtonId() { return preview; }
		protected int getTimerId() { return timer; }
		protected int getFlashButtonId() { return flash; }
		protected int getCameraButtonId() { return camera; }
		protected int getSurfaceParentId() { return surface; }
		protected Class getPreviewActivityClass() { return HostPreview.class; }
	}

	public static class HostPreview extends Activity {
	}

	/**
	 * Held so tearDown can destroy the activity a test leaves behind. Tests that destroy it
	 * themselves set it to null so it is not destroyed twice.
	 */
	private ActivityController<HostRecorder> controller;

	@Before
	public void setUp() {
		// Camera ids 0 and 1 get facing 0 (back) and 1 (front), with sensor orientations 90 and
		// 270.
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			info.orientation = id == 0 ? 90 : 270;
			ShadowCamera.addCameraInfo(id, info);
			// Parameters are kept per camera id, so these are what the recorder gets when it opens it.
			Camera camera = Camera.open(id);
			Camera.Parameters parameters = camera.getParameters();
			// initSupportedPreviewSizes resets the shadow's list, so 640x480 is the only size
			// offered, matching the frames the recording test feeds in.
			shadowOf(parameters).initSupportedPreviewSizes();
			shadowOf(parameters).addSupportedPreviewSize(640, 480);
			shadowOf(parameters).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			parameters.set("preview-format-values", "yuv420sp");
			camera.release();
		}
		// Declares a front camera, which the camera-switch test depends on.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
		// A microphone delivering 20 ms of a tone every 20 ms.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					// An interrupted read returns no samples instead of throwing.
					return 0;
				}
				// 960 samples is 20 ms at 48 kHz. A 48-sample period makes a 1 kHz tone with
				// amplitude 8000, and it restarts at phase 0 in every chunk. A smaller requested
				// size returns fewer samples.
				int count = Math.min(size, 960);
				for (int i = 0; i < count; i++) {
					data[offset + i] = (short) (8000 * Math.sin(i * 2 * Math.PI / 48));
				}
				return count;
			}
		});
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.destroy();
		}
	}

	/**
	 * setup() runs create, start and resume. The camera opens through an AsyncTask, so the wait
	 * polls until the recorder has put its preview view in the surface parent.
	 */
	private HostRecorder start(Intent intent) {
		controller = Robolectric.buildActivity(HostRecorder.class, intent).setup();
		HostRecorder activity = controller.get();
		ViewGroup surface = activity.findViewById(activity.surface);
		TestSupport.await(() -> surface.getChildCount() > 0);
		return activity;
	}

	/**
	 * Reports which drawable resource the guide image was created from, which is how tests tell
	 * which guide step is showing.
	 */
	private static int guideResId(HostRecorder activity) {
		ImageView guide = activity.findViewById(activity.guide);
		return shadowOf(guide.getDrawable()).getCreatedFromResId();
	}

	/**
	 * A zero-time event at (0, 0) with no meta state. It is recycled after dispatch because
	 * obtained events come from a shared pool.
	 */
	private static void touch(View view, int action) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, 0, 0, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void recordsSquareMp4AndHandsItToThePreview() throws Exception {
		// Passes 1 as the PARAM_CHANGE_SECENE_SECOND extra; after two seconds of frames the guide
		// is expected to have moved on to the second drawable.
		HostRecorder activity = start(new Intent().putExtra(RecorderActivityBase.PARAM_CHANGE_SECENE_SECOND, 1));
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		assertEquals(android.R.drawable.ic_media_play, guideResId(activity));

		View record = activity.findViewById(android.R.id.text1);
		touch(record, MotionEvent.ACTION_DOWN);
		// Gives the recorder 300 ms of main-looper time after the press before any frame is fed.
		looper.idleFor(Duration.ofMillis(300));
		Camera camera = ReflectionHelpers.getField(activity, "cameraDevice");
		// An NV21 frame holds 640*480 luma bytes plus half as many interleaved chroma bytes,
		// 460800 in all. Luma is the ramp i % 640 / 3, from 0 to 213 across each row, and chroma
		// is the neutral 128, so each frame is a grey gradient.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		for (int i = 0; i < frame.length; i++) {
			frame[i] = (byte) (i < 640 * 480 ? i % 640 / 3 : 128);
		}
		// Two seconds at 15 fps, on the wall clock that the recorder reads and on the looper's.
		for (int i = 0; i < 30; i++) {
			// 30 frames at 66 ms each is 1980 ms, about 15 fps.
			shadowOf(camera).invokePreviewCallback(frame);
			Thread.sleep(66);
			looper.idleFor(Duration.ofMillis(66));
		}
		assertEquals(android.R.drawable.ic_media_pause, guideResId(activity));
		// Lifting the finger ends recording, and idle runs whatever that posted before the preview
		// button is checked.
		touch(record, MotionEvent.ACTION_UP);
		looper.idle();

		View preview = activity.findViewById(activity.preview);
		assertTrue(preview.isEnabled());
		// Preview starts HostPreview for a result, and that start arrives asynchronously, hence
		// the polling wait.
		preview.performClick();
		TestSupport.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(HostPreview.class.getName(), started.getComponent().getClassName());

		// The video path extra is decoded with FFmpeg: MPEG-4 video cropped to a 320x320 square
		// and AAC audio, with at least one audio and one video frame present.
		FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(started.getStringExtra("VideoPath"));
		grabber.start();
		assertEquals(avcodec.AV_CODEC_ID_MPEG4, grabber.getVideoCodec());
		assertEquals(320, grabber.getImageWidth());
		assertEquals(320, grabber.getImageHeight());
		assertEquals(avcodec.AV_CODEC_ID_AAC, grabber.getAudioCodec());
		assertNotNull(grabber.grabSamples());
		int frames = 0;
		while (grabber.grabImage() != null) {
			frames++;
		}
		grabber.release();
		assertTrue(frames > 0);

		// The cover named by the ImagePath extra must be a non-empty square.
		BufferedImage cover = ImageIO.read(new File(started.getStringExtra("ImagePath")));
		assertTrue(cover.getWidth() > 0);
		assertEquals(cover.getWidth(), cover.getHeight());
	}

	@Test
	public void cancelBeforeRecordingLeavesNoVideo() {
		HostRecorder activity = start(new Intent());
		// Once the camera is open, the videos folder already holds one file. Cancelling before any
		// recording deletes it and finishes with RESULT_CANCELED.
		File videos = new File(activity.getFilesDir(), "videos");
		assertEquals(1, videos.listFiles().length);

		activity.findViewById(activity.cancel).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertEquals(0, videos.listFiles().length);
	}

	@Test
	public void cameraSwitchPersistsChoiceAndHidesFlashForFront() {
		// The flash feature is declared before start, so the flash button shows on the rear
		// camera.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		HostRecorder activity = start(new Intent());
		View flash = activity.findViewById(activity.flash);
		assertEquals(View.VISIBLE, flash.getVisibility());
		// Turns the flash on; the switch back to the rear camera later checks that this choice is
		// applied to the reopened camera.
		flash.performClick();

		ViewGroup surface = activity.findViewById(activity.surface);
		// The old preview view is kept so the wait can tell when the view for the newly opened
		// camera replaces it.
		View backView = surface.getChildAt(0);
		activity.findViewById(activity.camera).performClick();
		TestSupport.await(() -> surface.getChildCount() > 0 && surface.getChildAt(0) != backView);
		// Switching opens camera 1, the front one, stores 1 under RecorderCameraSelected and hides
		// the flash button.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(1L, PrefUtils.getLong(activity, "RecorderCameraSelected").longValue());
		assertEquals(View.INVISIBLE, flash.getVisibility());

		// Back to the rear camera with the flash on: the torch goes on the camera that the task opens.
		Camera front = ReflectionHelpers.getField(activity, "cameraDevice");
		// AsyncTasks are queued instead of run, so the state between the click and the reopen can
		// be checked. The front camera never gets the torch; only after the queued task runs does
		// the rear camera have FLASH_MODE_TORCH.
		List<Runnable> tasks = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		View frontView = surface.getChildAt(0);
		activity.findViewById(activity.camera).performClick();
		assertNotEquals(Camera.Parameters.FLASH_MODE_TORCH, front.getParameters().getFlashMode());
		// Runs the first queued task, which this test relies on to reopen the camera.
		tasks.remove(0).run();
		TestSupport.await(() -> surface.getChildAt(0) != frontView);
		Camera rear = ReflectionHelpers.getField(activity, "cameraDevice");
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, rear.getParameters().getFlashMode());
	}

	@Test
	public void backBeforeTheCameraOpensFinishes() {
		// An executor that drops every task means the camera never opens, yet back must still
		// finish the activity. The controller is destroyed and nulled here so tearDown skips it.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		controller = Robolectric.buildActivity(HostRecorder.class, new Intent()).setup();
		controller.get().onBackPressed();
		assertTrue(controller.get().isFinishing());
		controller.destroy();
		controller = null;
	}

	@Test
	public void pauseReleasesTheCameraAndLeavingStopsTheTimer() {
		HostRecorder activity = start(new Intent());
		ViewGroup surface = activity.findViewById(activity.surface);
		View pausedView = surface.getChildAt(0);
		Camera camera = ReflectionHelpers.getField(activity, "cameraDevice");
		// Pausing must release the camera. Resuming opens a new one, detected by a new preview
		// view replacing the old one.
		controller.pause();
		assertTrue(shadowOf(camera).isReleased());
		controller.resume();
		TestSupport.await(() -> surface.getChildAt(0) != pausedView);
		Camera reopened = ReflectionHelpers.getField(activity, "cameraDevice");
		assertFalse(shadowOf(reopened).isReleased());

		// The preview button starts the clock and its timer task; back, confirmed, leaves the screen.
		activity.findViewById(activity.preview).performClick();
		activity.onBackPressed();
		// Confirms the dialog's positive button. After destroy, the handler must hold no pending
		// runs of the timer task.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		controller.destroy();
		controller = null;
		Runnable timer = ReflectionHelpers.getField(activity, "mUpdateTimeTask");
		assertFalse(activity.handler.hasCallbacks(timer));
	}

	@Test
	public void audioAndReleaseWaitForTheFrameBeingWritten() throws Exception {
		HostRecorder activity = start(new Intent());
		touch(activity.findViewById(android.R.id.text1), MotionEvent.ACTION_DOWN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		AudioRecorder audio = ReflectionHelpers.getField(activity, "audioRecorder");
		// Waits until the audio timestamp passes 100000, so audio is already flowing before the
		// test takes the lock.
		TestSupport.await(() -> audio.getTimestamp() > 100000);
		// releaseResources is private, so it is called by reflection, and on its own thread
		// because it has to block on the lock this thread holds.
		Thread release = new Thread(() -> ReflectionHelpers.callInstanceMethod(RecorderActivityBase.class, activity,
				"releaseResources"));
		synchronized (ReflectionHelpers.getField(activity, "mVideoRecordLock")) {
			long before = audio.getTimestamp();
			Thread.sleep(300);
			// At most the 20 ms chunk already under way gets through.
			assertTrue(audio.getTimestamp() - before <= 40000);
			release.start();
			// After join(300) the thread is still alive, showing that release waits for the lock.
			// The final join lets it finish once the synchronized block exits.
			release.join(300);
			assertTrue(release.isAlive());
		}
		release.join();
	}
}
