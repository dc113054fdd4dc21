/*
 * Inflates a host layout holding a widget ProgressBar and a recorder ProgressBar from a prebuilt
 * APK and lays it out 300 px wide. Each bar's filled part is read by drawing it into a Robolectric
 * shadow canvas and taking the last rect drawn. Both tests first check the values the layout set,
 * then values set from code.
 */
package com.dalretra.sx.sdk.vshare.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

/**
 * Both ProgressBar classes, inflated from a host layout (src/test/layouts, compiled by aapt) and then driven from code.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressBarTest {

	/** Inflates the layout and lays it out 300 px wide. */
	static ViewGroup inflate(String layout) throws Exception {
		AssetManager assets = new AssetManager();
		// The path is relative, so the tests must run from the directory that holds target.
		assets.addAssetPath(new File("target/test-layouts.apk").getAbsolutePath());
		ViewGroup root = (ViewGroup) LayoutInflater.from(RuntimeEnvironment.getApplication())
				.inflate(assets.openXmlResourceParser("res/layout/" + layout + ".xml"), null);
		root.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		root.layout(0, 0, 300, root.getMeasuredHeight());
		return root;
	}

	/** Draws the bar and returns the last rect drawn: the filled part. */
	static ShadowCanvas.RectPaintHistoryEvent filled(View bar) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(300, 6, Bitmap.Config.ARGB_8888));
		bar.draw(canvas);
		// Only the last rect is returned, so this works only while the fill is the bar's final
		// rect drawn.
		return shadowOf(canvas).getLastDrawnRect();
	}

	static void assertFilledFromLayout(View bar) {
		ShadowCanvas.RectPaintHistoryEvent rect = filled(bar);
		// max 160, progress 40 of 300 px
		assertEquals(75f, rect.right, 0f);
		assertEquals(0xff0000ff, rect.paint.getColor());
	}

	@Test
	public void widgetBar() throws Exception {
		ProgressBar bar = (ProgressBar) inflate("progress_bars").getChildAt(0);
		assertFilledFromLayout(bar);
		assertEquals(6f, filled(bar).bottom, 0f);
		bar.setMax(200);
		bar.setProgress(100);
		// 100 of 200 is half, and half of 300 px puts the fill's right edge at 150.
		assertEquals(150f, filled(bar).right, 0f);
	}

	@Test
	public void recorderBar() throws Exception {
		com.dalretra.sx.sdk.vshare.recorder.ProgressBar bar = (com.dalretra.sx.sdk.vshare.recorder.ProgressBar) inflate("progress_bars").getChildAt(1);
		assertFilledFromLayout(bar);
		assertEquals(6f, filled(bar).bottom, 0f);
		bar.setMax(200);
		bar.setProgress(100);
		assertEquals(150f, filled(bar).right, 0f);
	}
}
