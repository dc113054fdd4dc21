/*
 * Sends a content message aimed at another user through "notify_send", carrying UserKey,
 * NotifyUserId and Content. The reply is not parsed, and nothing is cached.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送给好友
 *
 */
public class NotifyRequest extends BaseRequest {
	private static final String TAG = NotifyRequest.class.getSimpleName();
	private final static String method = "notify_send";

	private final String userKey;
	private final String notifyUserId;
	private final String content;

	public NotifyRequest(Context c, RequestQueue requestQueue, String userKey, String notifyUserId, String content) {
		super(c, requestQueue);
		this.userKey = userKey;
		this.notifyUserId = notifyUserId;
		this.content = content;
	}

	@Override
	protected boolean isSupportCache() {
		return false;
	}

	@Override
	protected String getMethod() {
		return method;
	}

	@Override
	protected JSONObject getParams() {
		JSONObject p = new JSONObject();
		// JSONException is logged under TAG rather than thrown, so the caller gets whatever fields
		// were added before it.
		try {
			p.put("UserKey", userKey);
			p.put("NotifyUserId", notifyUserId);
			p.put("Content", content);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
		return p;
	}

	@Override
	protected void parseResponse(JSONObject response) {
		
	}

	@Override
	protected void onReady() {

	}

	@Override
	protected void onError(String message) {

	}
}
