/*
 * Requests an invite code through invite_code from five caller-supplied strings (user key, type,
 * referenced id, info and data) and stores the reply's Code field. The constructor calls
 * tryLoadCache after all fields are set, and getInviteCode returns null until a reply has been
 * parsed.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class InviteCodeRequest extends BaseRequest {

	private static final String TAG = InviteCodeRequest.class.getSimpleName();

	String invite_code = null;

	String userKey;
	String type;
	String referId;
	String info;
	String data;

	public InviteCodeRequest(Context context, RequestQueue queue, String userKey,
			String type, String referId, String info, String data) {
		super(context, queue);
		this.userKey = userKey;
		this.type = type;
		this.referId = referId;
		this.info = info;
		this.data = data;
		tryLoadCache();
	}

	public String getInviteCode() {
		return invite_code;
	}

	@Override
	protected String getMethod() {
		return "invite_code";
	}

	@Override
	protected JSONObject getParams() {
		JSONObject params = new JSONObject();
		// A JSONException is logged rather than thrown, so the request still goes out with
		// whatever keys were added before the failure. Null values are simply left out by put.
		try {
			params.put("UserKey", userKey);
			params.put("Type", type);
			params.put("ReferId", referId);
			params.put("Info", info);
			params.put("Data", data);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
		return params;
	}

	@Override
	protected void parseResponse(JSONObject response) throws JSONException {
		invite_code = response.getString("Code");
	}

	@Override
	protected boolean isSupportCache() {

		return false;
	}

}
