/*
 * Reports a third-party video through "thirdparty_video_report" and records whether the server
 * removed it. The constructor fixes the user key and video id, and setContent and setVideoId can
 * change the payload before sending. getParams builds the body from these fields, and
 * parseResponse stores the Removed flag that isRemoved reads.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方视频举报
 */
public abstract class ThirdpartVideoReportRequest extends BaseRequest {
	private static final String TAG = ThirdpartVideoReportRequest.class
			.getSimpleName();

	private String userKey, videoId, content;
	private Boolean removed = false;

	public ThirdpartVideoReportRequest(Context context, RequestQueue queue,
			String userKey, String videoId) {
		super(context, queue);

		this.userKey = userKey;
		this.videoId = videoId;
	}

	@Override
	protected void configRequest(Request<?> req) {
		// Starts from a 5000 ms timeout and allows up to three retries with Volley's default
		// backoff multiplier, then applies the base configuration.
		req.setRetryPolicy(new DefaultRetryPolicy(5000, 3,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		super.configRequest(req);
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Reads false until a response has been parsed; parseResponse assigns a primitive boolean, so
	 * the boxed field is never null.
	 */
	public boolean isRemoved() {
		return this.removed;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	@Override
	protected boolean isSupportCache() {
		return false;
	}

	@Override
	protected String getMethod() {
		return "thirdparty_video_report";
	}

	@Override
	protected JSONObject getParams() throws JSONException {
		JSONObject params = new JSONObject()
				.put("UserKey", userKey)
				.put("VideoId", videoId);
		// Content is optional: null or "" leaves the key out entirely.
		if (!StringUtils.isEmpty(content)) {
			params.put("Content", content);
		}
		return params;
	}

	@Override
	protected void parseResponse(JSONObject json) throws JSONException {
		// A response without a Removed boolean throws JSONException and leaves the previous value
		// in place.
		removed = json.getBoolean("Removed");
	}

	protected abstract void onReady();

	protected abstract void onError(String errMsg);
}
