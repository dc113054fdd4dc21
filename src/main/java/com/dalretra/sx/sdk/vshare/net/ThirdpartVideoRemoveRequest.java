/*
 * Removes one video by id for a user under thirdparty_video_remove, sending UserKey and VideoId.
 * Caching is off, a failed attempt is not retried, and the reply body is ignored.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ThirdpartVideoRemoveRequest extends BaseRequest {
	private static final String TAG = ThirdpartVideoRemoveRequest.class.getSimpleName();

	private String userKey;
	private String videoId;

	public ThirdpartVideoRemoveRequest(Context ctx, RequestQueue queue, String userKey, String videoId) {
		super(ctx, queue);
		this.userKey = userKey;
		this.videoId = videoId;
	}
	
	@Override
    protected void configRequest(Request r) {
        // 5000 ms timeout and zero retries.
        r.setRetryPolicy(
                new DefaultRetryPolicy(5000, 0, 1.0F)
        );
        super.configRequest(r);
    }
	
	/**
	 * Replaces videoId, which getParams reads each time it builds parameters, so the id sent is
	 * whichever was set last before that call.
	 */
	public void setLovedId(String videoId){
		this.videoId = videoId;
	}

	@Override
	protected boolean isSupportCache() {
		return false;
	}

	@Override
	protected String getMethod() {
		return "thirdparty_video_remove";	
	}

	@Override
	protected JSONObject getParams() throws JSONException {
		JSONObject p = new JSONObject();
		p.put("UserKey", userKey);
		p.put("VideoId", videoId);
		return p;
	}

	@Override
	protected void parseResponse(JSONObject p) throws JSONException {
	}

	@Override
	protected abstract void onReady();

	@Override
	protected abstract void onError(String desc);
}
