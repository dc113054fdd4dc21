/*
 * Requests an upload session through "upload_id" for a file of the given length and keeps the
 * UploadId the server returns. The user key and length are fixed at construction, and getParams
 * sends them. getUploadId stays null until parseResponse has stored the id.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取上传视频回话, 从而获取UploadID
 */
public abstract class UploadSessionRequest extends BaseRequest {

	private static final String TAG = UploadSessionRequest.class.getSimpleName();
	private String userKey;
	private String uploadId;
	private long fileLength;

	public UploadSessionRequest(Context context, RequestQueue queue,
			String userKey, long fileLength) {
		super(context, queue);
		this.userKey = userKey;
		this.fileLength = fileLength;
	}

	/**
	 * 不支持缓存
	 */
	@Override
	protected boolean isSupportCache() {
		return false;
	}

	@Override
	protected String getMethod() {
		return "upload_id";
	}

	@Override
	protected JSONObject getParams() {
		// A JSONException is logged and the partly filled object is still returned.
		JSONObject params = new JSONObject();
		try {
			params.put("UserKey", userKey);
			params.put("Length", fileLength);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}

		return params;
	}

	/**
	 * 获取到UploadId
	 */
	@Override
	protected void parseResponse(JSONObject json) throws JSONException {
		// A response without UploadId throws JSONException and leaves the stored id unchanged.
		uploadId = json.getString("UploadId");
	}

	public String getUploadId() {
		return uploadId;
	}

	protected abstract void onReady();

	protected abstract void onError(String errMsg);
};
