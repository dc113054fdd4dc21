/*
 * Sends "activity_video_add" with the user key, video id and activity id through BaseRequest.sync.
 * A successful reply fills the getters with the server's record. Caching is off, so nothing is
 * loaded before the reply arrives. Before onReady, getNewId, getCreateDate, getOwnerId and
 * getOwnerName return null.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.dalretra.sx.sdk.vshare.utils.DateUtils;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关联活动到视频
 *
 */
public abstract class ActivityVideoPostRequest extends BaseRequest {

	private static final String TAG = ActivityVideoPostRequest.class.getSimpleName();
	
	private String userKey;
	
	private String activityId;
	private String videoId;
	
	private String newId;
	private Date createDate;
	private String ownerId;
	private String ownerName;
	
	/**
	 * Callers still have to call sync(); the constructor sends nothing.
	 */
	public ActivityVideoPostRequest(Context c, RequestQueue requestQueue, String userKey, String activityId, String videoId) {
		super(c, requestQueue);
		this.userKey = userKey;
		this.activityId = activityId;
		this.videoId = videoId;
	}

	@Override
	protected boolean isSupportCache(){
		return false;
	}
	@Override
	protected String getMethod() {
		return "activity_video_add";
	}

	@Override
	protected JSONObject getParams() throws JSONException {
		JSONObject p = new JSONObject();
		return p.put("UserKey", userKey).put("VideoId", videoId).put("ActivityId", activityId);
	}

	@Override
	protected void parseResponse(JSONObject p) throws JSONException, ParseException {
		// getString throws on any missing key. BaseRequest's Responser then reports onError("")
		// instead of onReady, and fields parsed before the missing key stay set.
		this.newId = p.getString("Id");
		// Overwrites the ids passed to the constructor with the values echoed by the server.
		this.activityId = p.getString("ActivityId");
		this.videoId = p.getString("VideoId");
		this.createDate = DateUtils.parseJSONDate(p.getString("CreateDate"), null);
		this.ownerId = p.getString("OwnerId");
		this.ownerName = p.getString("OwnerName");
	}

	@Override
	protected abstract void onReady();

	@Override
	protected abstract void onError(String msg);

	public String getActivityId() {
		return activityId;
	}

	public String getVideoId() {
		return videoId;
	}

	public String getNewId() {
		return newId;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getOwnerName() {
		return ownerName;
	}
}
