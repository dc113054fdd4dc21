package com.dalretra.sx.sdk.vshare.utils;

import android.content.res.Resources;

public class DisplayUtil {

	/**
	 * dp to pixels at the system's display density.
	 */
	public static int dip2px(float dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
}
