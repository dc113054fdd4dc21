/*
 * Camera helpers for the recorder: list preview sizes by area, work out the preview's display
 * rotation, and format a recording time.
 */
package com.dalretra.sx.sdk.vshare.recorder;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class RecorderUtils {

	/**
	 * The camera's preview sizes, smallest first.
	 */
	public static List<Camera.Size> getResolutionList(Camera camera) {
		List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
		if (sizes == null) {
			return null;
		}
		// Copied before sorting so that the list obtained from Camera.Parameters is not reordered.
		sizes = new ArrayList<Camera.Size>(sizes);
		Collections.sort(sizes, new Comparator<Camera.Size>() {

			@Override
			public int compare(Camera.Size a, Camera.Size b) {
				// Ascending by pixel count, e.g. 320x240 (76800) before 640x480 (307200); sizes
				// with equal area keep their order because Collections.sort is stable.
				return a.width * a.height - b.width * b.height;
			}
		});
		return sizes;
	}

	/**
	 * The camera's orientation against the display's rotation; the front camera is mirrored.
	 */
	public static int determineDisplayOrientation(Activity activity, int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int degrees = 0;
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Front camera: add the display rotation, then mirror. E.g. orientation 270 with
			// rotation 90 gives (270 + 90) % 360 = 0, then (360 - 0) % 360 = 0.
			return (360 - (info.orientation + degrees) % 360) % 360;
		}
		// Back camera: subtract the rotation, with +360 keeping the result non-negative. E.g. 90 -
		// 270 + 360 = 180.
		return (info.orientation - degrees + 360) % 360;
	}

	/**
	 * "mm:ss".
	 */
	public static String getRecordingTimeFromMillis(long millis) {
		// Integer division drops the milliseconds; e.g. 125999 ms gives 125 s, which prints as
		// "02:05".
		long seconds = millis / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
