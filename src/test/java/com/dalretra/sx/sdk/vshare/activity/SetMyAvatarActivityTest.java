/*
 * Robolectric tests of SetMyAvatarActivity's avatar flow: choose a source, pick or shoot a photo,
 * crop it, upload it, then show it. The tests act as the system apps by reading the started
 * intents and feeding back results. The crop output is written here as a 96x96 JPEG, so its bytes
 * can be compared with what AvatarApi stored. One test covers a successful upload, one a refused
 * upload, and one a recreated activity that still handles the camera result.
 */
package com.dalretra.sx.sdk.vshare.activity;

import static com.dalretra.sx.sdk.vshare.TestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.dalretra.sx.sdk.vshare.TestSupport;
import com.dalretra.sx.sdk.vshare.utils.PicUtils;
import com.dalretra.sx.sdk.vshare.utils.PrefUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.AvatarApi;

@RunWith(RobolectricTestRunner.class)
public class SetMyAvatarActivityTest {

	/**
	 * SetMyAvatarActivity.start is called with this host; the chooser dialog and the intent it
	 * starts are read back from it.
	 */
	private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Bytes of the last JPEG written by pickAndCrop, compared with the uploaded avatar.
	 */
	private byte[] jpeg;

	/** Picks an image from the gallery and crops it to a JPEG made here (kept in jpeg); returns the avatar screen. */
	private SetMyAvatarActivity pickAndCrop(String avatarId) throws Exception {
		SetMyAvatarActivity.start(host, avatarId);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] { "手机图库", "拍照" }, shadowOf(chooser).getItems());
		shadowOf(chooser).clickOnItem(SetMyAvatarActivity.IMAGE_FROM_GALLERY);
		Intent started = shadowOf(host).getNextStartedActivity();
		// The screen is built from the intent the chooser started, so it gets whatever extras that
		// intent carries.
		SetMyAvatarActivity activity = Robolectric.buildActivity(SetMyAvatarActivity.class, started).create().get();

		// After create, the screen has already asked for a gallery pick; the reply returns a
		// content URI for image 1.
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));

		IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop's EXTRA_OUTPUT names the file the activity reads back, so the image is written
		// there before the crop result is delivered.
		File out = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// ImageIO.write fails if the parent directory does not exist.
		out.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB), "jpg", out);
		jpeg = Files.readAllBytes(out.toPath());
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		return activity;
	}

	@Test
	public void uploadsTheCroppedImageAndShowsIt() throws Exception {
		TestSupport.signIn(TestSupport.newMobile());
		String userId = PrefUtils.getUserId(host);
		SetMyAvatarActivity screen = pickAndCrop(null);

		// Waiting for the screen to finish lets the upload reply arrive before the result code and
		// stored bytes are checked.
		await(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertArrayEquals(jpeg, AvatarApi.avatars.get(userId));

		ImageView view = new ImageView(host);
		PicUtils.loadAvatar(host, userId, view, android.R.drawable.ic_menu_camera);
		// A 96-pixel-wide bitmap shows that the uploaded image replaced the default drawable.
		await(() -> view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 96);
	}

	@Test
	public void aRefusedUploadOffersARetry() throws Exception {
		TestSupport.signIn(TestSupport.newMobile());
		// The upload targets another user's avatar id and is refused; the screen then shows a
		// retry dialog and stays open.
		SetMyAvatarActivity screen = pickAndCrop("someone-else");

		await(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "更新图像失败，请检查您的网络设置，是否重试？".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertFalse(screen.isFinishing());
		assertNull(AvatarApi.avatars.get("someone-else"));
	}

	@Test
	public void recreatedWhileTheCameraRunsItCropsTheTakenPhoto() throws Exception {
		ActivityController<SetMyAvatarActivity> controller = Robolectric.buildActivity(SetMyAvatarActivity.class,
				new Intent().putExtra(SetMyAvatarActivity.PARAM_IMAGE_FROM, SetMyAvatarActivity.IMAGE_FROM_CAMERA)).setup();
		IntentForResult capture = shadowOf(controller.get()).getNextStartedActivityForResult();
		File photo = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB), "jpg", photo);

		// The activity is recreated while the camera runs. The new instance must not start another
		// capture, yet it must accept the old capture result and crop the same file.
		SetMyAvatarActivity screen = controller.recreate().get();
		assertNull(shadowOf(screen).getNextStartedActivityForResult());
		shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
		IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(photo.getPath(), crop.intent.getData().getPath());
		// The photo has to survive the recreation for the crop to read it.
		assertTrue(photo.exists());
	}
}
