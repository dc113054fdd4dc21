package com.dalretra.sx.sdk.vshare.utils;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

public class APKUtils {

	/**
	 * The installed package's versionCode, or 0 when the package is unknown.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			return 0;
		}
	}
}
