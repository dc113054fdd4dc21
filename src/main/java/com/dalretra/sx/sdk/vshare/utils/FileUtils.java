package com.dalretra.sx.sdk.vshare.utils;

import android.content.Context;

import java.io.File;

public class FileUtils {

	/**
	 * A file in the app's own files area under dir; the folder is created.
	 */
	public static File getAppDataDirectory(Context context, String dir, String name) {
		File folder = new File(context.getFilesDir(), dir);
		folder.mkdirs();
		return new File(folder, name);
	}
}
