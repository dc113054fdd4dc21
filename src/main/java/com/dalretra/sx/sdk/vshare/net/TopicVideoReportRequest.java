/*
 * Reports one video in a topic's list via "activity_video_report" and records whether the server
 * asks for a refresh. The ids passed at construction are sent as given, and parseResponse sets the
 * flag that isNeedRefresh returns.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;

import com.android.volley.RequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 举报主题视频列表中的某个视频
 */
public abstract class TopicVideoReportRequest extends BaseRequest {
	@SuppressWarnings("unused")
	private static final String TAG = TopicVideoReportRequest.class
			.getSimpleName();
	private String userKey, activityId, videoId;
	private boolean needRefresh = false;

	public TopicVideoReportRequest(Context context, RequestQueue queue,
			String userKey, String activityId, String videoId) {
		super(context, queue);

		this.userKey = userKey;
		this.activityId = activityId;
		this.videoId = videoId;
		tryLoadCache();
	}

	public boolean isNeedRefresh() {
		return this.needRefresh;
	}

	public String getActivityId() {
		return activityId;
	}

	public String getVideoId() {
		return videoId;
	}

	@Override
	protected String getMethod() {
		return "activity_video_report";
	}

	@Override
	protected boolean isSupportCache() {
		return false;
	}

	@Override
	protected JSONObject getParams() throws JSONException {
		// This method sends the topic and video under the keys Id and VID, unlike the remove
		// request's ActivityId and VideoId.
		return new JSONObject().put("UserKey", userKey)
				.put("Id", activityId)
				.put("VID", videoId);
	}

	@Override
	protected void parseResponse(JSONObject json) throws JSONException {
		// Any Result above zero sets the flag, so 1 gives true and 0 gives false. A missing Result
		// throws JSONException and leaves the flag unchanged.
		this.needRefresh = json.getInt("Result") > 0;
	}

	protected abstract void onReady();

	protected abstract void onError(String errMsg);
}
