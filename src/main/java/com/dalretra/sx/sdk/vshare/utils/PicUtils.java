package com.dalretra.sx.sdk.vshare.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.dalretra.sx.sdk.vshare.SDKInit;

/**
 * Loads images and avatars into ImageViews over the SDK's Volley queue.
 */
public class PicUtils {

	private static final String AVATAR_VERSION_NAME = "avatar_version";

	/**
	 * Shows the default image, then the one fetched from url. A view reused for another url
	 * before the reply arrives keeps the newer one.
	 */
	public static void load_image(Context context, String url, ImageView view, int defaultResId) {
		load(context, url, view, true, defaultResId);
	}

	public static void loadAvatar(Context context, String userId, ImageView view, int defaultResId) {
		load_image_with_version(context, Const.AVATAR_URL_PREFIX + userId, view, true, defaultResId);
	}

	/**
	 * Adds the url's avatar version, so that a load after updateAvatar fetches anew.
	 */
	public static void load_image_with_version(Context context, String url, ImageView view, boolean shouldCache, int defaultResId) {
		int version = context.getSharedPreferences(AVATAR_VERSION_NAME, Context.MODE_PRIVATE).getInt(url, 0);
		load(context, url + "?v=" + version, view, shouldCache, defaultResId);
	}

	public static void updateAvatar(Context context, String userId) {
		String url = Const.AVATAR_URL_PREFIX + userId;
		SharedPreferences sp = context.getSharedPreferences(AVATAR_VERSION_NAME, Context.MODE_PRIVATE);
		sp.edit().putInt(url, sp.getInt(url, 0) + 1).commit();
	}

	private static void load(Context context, final String url, final ImageView view, boolean shouldCache, int defaultResId) {
		view.setImageResource(defaultResId);
		view.setTag(url);
		if (url == null || url.length() == 0) {
			return;
		}
		ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {

			@Override
			public void onResponse(Bitmap bitmap) {
				if (url.equals(view.getTag())) {
					view.setImageBitmap(bitmap);
				}
			}
		}, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		request.setShouldCache(shouldCache);
		SDKInit.requestQueue(context).add(request);
	}
}
