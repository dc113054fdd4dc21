/*
 * Draws a filled background rectangle and, over it, a bar whose width is progress/max of the
 * view's width. Max, progress and both colors may come from android-namespace XML attributes. The
 * bar is recomputed whenever max, progress or the layout changes, so values set before the first
 * layout take effect once onLayout sizes the background.
 */
package com.dalretra.sx.sdk.vshare.recorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ProgressBar extends View
{
	private int max = 100;
	private int progress = 0;
	private Paint ptColor, ptBackground;
	private Rect rectColor = new Rect();
	private Rect rectBackground = new Rect();
	
	public ProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initLocal();
		
		max = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
		progress = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "progress", 0);
		
		// Colors must be literal strings that Color.parseColor accepts, such as "#RRGGBB"; without
		// a background attribute the background stays transparent.
		String colorStr = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "background");
		
		ptBackground.setColor(Color.TRANSPARENT);
		if(colorStr != null)
            ptBackground.setColor(Color.parseColor(colorStr));
		
		colorStr = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "color");
        if(colorStr != null)
        {
        	ptColor.setColor(Color.parseColor(colorStr));
        }
	}
	
	public ProgressBar(Context context)
	{
		super(context);
		initLocal();
	}

	private void initLocal()
	{
		ptBackground = new Paint();
		ptBackground.setAntiAlias(true);
		ptBackground.setStyle(Paint.Style.FILL);
		
		ptColor = new Paint();
		ptColor.setAntiAlias(true);
		ptColor.setStyle(Paint.Style.FILL);
		ptColor.setColor(Color.GREEN);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.drawRect(rectBackground, ptBackground);
		canvas.drawRect(rectColor, ptColor);
	}

	public void setMax(int _max)
	{
		max = _max;
		// Lowering max clamps progress down to it.
		progress = Math.min(max, progress);
		updateProgress();
	}

	public void setProgress(int _progress)
	{
		progress = Math.min(_progress, max);
		updateProgress();
	}
	
	private void updateProgress()
	{
		// With progress 30, max 120 and a 400 px wide view, the bar is round(0.25 * 400) = 100 px.
		final int width = Math.round(((float)progress / max) * rectBackground.width());
		rectColor.set(0, 0, width, rectBackground.height());
		// postInvalidate schedules a redraw and may be called from a non-UI thread.
		postInvalidate();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// Stored in local coordinates starting at 0,0, since drawing happens relative to the view.
		rectBackground.set(0, 0, right - left, bottom - top);
		updateProgress();
	}
}
