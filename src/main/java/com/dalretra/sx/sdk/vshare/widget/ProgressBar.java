/*
 * Custom View that draws a horizontal bar: a background rectangle the size of the view, with a
 * fill rectangle on top whose width is progress/max of that size. Colors, max and progress come
 * from android-namespace XML attributes or from setters. Every change goes through updateProgress,
 * which recomputes the fill rectangle and posts a redraw, and onDraw only paints the two cached
 * rectangles. The size comes from onLayout, so the fill has zero width until the first layout.
 */
package com.dalretra.sx.sdk.vshare.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ProgressBar extends View {

	private int max = 100;
	private int progress = 0;

	private Rect rectBackground = new Rect();
	private Rect rectColor = new Rect();

	private Paint ptBackground = new Paint();
	private Paint ptColor = new Paint();

	/**
	 * updateProgress does nothing until initLocal has set this.
	 */
	private boolean inited = false;
	
	public ProgressBar(Context context) {
		super(context);
		initLocal(null);
	}

	public ProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLocal(attrs);
	}

	public ProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLocal(attrs);
	}

	private void initLocal(AttributeSet attrs) {

		ptBackground.setAntiAlias(true);
		ptBackground.setStyle(Paint.Style.FILL);

		ptColor.setAntiAlias(true);
		ptColor.setStyle(Paint.Style.FILL);
		// The fill defaults to green in both the code and the XML path.
		ptColor.setColor(Color.GREEN);

		if (attrs != null) {

			// getAttributeIntValue returns the default when the attribute is absent, so a bare XML
			// tag gives max 100 and progress 0.
			max = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
			progress = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "progress", 0);

			String colorStr = null;

			colorStr = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "background");
			// The background is transparent unless XML gives one. Without attrs, ptBackground
			// keeps Paint's default color.
			ptBackground.setColor(Color.TRANSPARENT);
			if (colorStr != null) {
				// Color.parseColor throws IllegalArgumentException for a string it cannot parse.
				ptBackground.setColor(Color.parseColor(colorStr));
			}
			colorStr = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "color");
			if (colorStr != null) {
				ptColor.setColor(Color.parseColor(colorStr));
			}

		}
		inited = true;
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * This overrides View.setBackgroundColor to recolor the painted track instead of setting the
	 * view's background drawable.
	 */
	public void setBackgroundColor(int color){
		ptBackground.setColor(color);
		updateProgress();
	}

	public void setForceColor(int color) {
		ptColor.setColor(color);
		updateProgress();
	}

	private void updateProgress(){
		if(!inited){
			return;
		}
		// The cast to float keeps the fraction. For example, with a width of 300, progress 40 and
		// max 160, w = round(300 × 0.25) = 75 px.
		int w = Math.round(rectBackground.width() * ((float) progress / max));
		rectColor.set(0, 0, w, rectBackground.height());
		// postInvalidate may be called from any thread.
		postInvalidate();
		
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Local coordinates start at 0,0, so only the width and height from the layout bounds
		// matter.
		rectBackground.set(0, 0, right - left, bottom - top);
		updateProgress();
	}
	
	

	@Override
	protected void onDraw(Canvas canvas) {
		// The background is painted first so the fill lies on top of it.
		canvas.drawRect(rectBackground, ptBackground);
		canvas.drawRect(rectColor, ptColor);
	}

	public void setMax(int max) {
		this.max = max;
		// Progress shrinks with max. For example, progress 80 followed by setMax(50) leaves
		// progress at 50.
		this.progress = Math.min(max, this.progress);
		updateProgress();
	}

	public void setProgress(int progress) {
		// For example, setProgress(200) with max 160 stores 160.
		this.progress = Math.min(progress, this.max);
		updateProgress();
	}
}
