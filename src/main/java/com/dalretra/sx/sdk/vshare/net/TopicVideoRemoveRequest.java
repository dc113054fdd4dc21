/*
 * Asks the server, via "activity_video_remove", to delete one video from a topic's video list. The
 * ids given to the constructor make up the whole request body, and the getters return the same
 * ids.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;

import com.android.volley.RequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除主题视频列表中的某个视频
 */
public abstract class TopicVideoRemoveRequest extends BaseRequest {
	private String userKey, activityId, videoId;

	public TopicVideoRemoveRequest(Context context, RequestQueue queue,
			String userKey, String activityId, String videoId) {
		super(context, queue);

		this.userKey = userKey;
		this.activityId = activityId;
		this.videoId = videoId;
		tryLoadCache();
	}

	public String getActivityId() {
		return activityId;
	}

	public String getVideoId() {
		return videoId;
	}

	@Override
	protected String getMethod() {
		return "activity_video_remove";
	}

	@Override
	protected boolean isSupportCache() {
		return false;
	}

	@Override
	protected JSONObject getParams() throws JSONException {
		return new JSONObject().put("UserKey", userKey)
				.put("ActivityId", activityId)
				.put("VideoId", videoId);
	}

	/**
	 * Nothing from the response body is kept.
	 */
	@Override
	protected void parseResponse(JSONObject json) {
	}

	protected abstract void onReady();

	protected abstract void onError(String errMsg);
}
