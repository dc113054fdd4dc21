/*
 * Publishes an uploaded video through "thirdparty_video_publish2". The constructor takes the user
 * id and upload id, and the chainable final setters add an optional title, topic, tag and
 * location. getParams turns these into the request body. parseResponse stores the new video id,
 * poster address and share address for the getters to read once the request completes. Caching is
 * turned off for this request.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.dalretra.sx.sdk.vshare.utils.PrefUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布视频 {@link ThirdpartyVideoPublishRequest}
 */
public abstract class ThirdpartyVideoPublishRequest extends BaseRequest {
	@SuppressWarnings("unused")
	private static final String TAG = ThirdpartyVideoPublishRequest.class
			.getSimpleName();

	/**
	 * All optional fields start as null and are sent only when non-empty.
	 */
	private String userId, uploadId, topicId, title, tag, loc_addr;
	private Double loc_lon, loc_lat;

	private String newVideoId, posterUrl, shareUrl;

	public ThirdpartyVideoPublishRequest(Context context, RequestQueue queue,
			String userId, String uploadId) {
		super(context, queue);
		this.userId = userId;
		this.uploadId = uploadId;
	}

	@Override
	protected void configRequest(Request<?> req) {
		// Uses a 5000 ms initial timeout with three retries and the default backoff multiplier.
		req.setRetryPolicy(new DefaultRetryPolicy(5000, 3,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		super.configRequest(req);
	}

	/**
	 * 设置视频所在地点信息
	 * 
	 * @param loc_addr
	 *            地址说明(无location传空),必要
	 * @param loc_lon
	 *            地址经度, 必要
	 * @param loc_lat
	 *            地址纬度, 必要
	 */
	public final ThirdpartyVideoPublishRequest setLocation(String loc_addr,
			Double loc_lon, Double loc_lat) {
		this.loc_addr = loc_addr;
		this.loc_lon = loc_lon;
		this.loc_lat = loc_lat;
		return this;
	}

	/**
	 * 设置视频标题
	 * 
	 * @param title
	 *            视频标题
	 */
	public final ThirdpartyVideoPublishRequest setTitle(String title) {
		this.title = title;
		return this;
	}

	/**
	 * 设置视频主题
	 * 
	 * @param topicId
	 *            主题ID, 可空
	 */
	public final ThirdpartyVideoPublishRequest setTopicId(String topicId) {
		this.topicId = topicId;
		return this;
	}

	/**
	 * 设置tag
	 */
	public final ThirdpartyVideoPublishRequest setTag(String tag) {
		this.tag = tag;
		return this;
	}

	/**
	 * 获取新的VideoId
	 */
	public final String getNewVideoId() {
		return newVideoId;
	}

	/**
	 * 获取封面地址
	 */
	public final String getPosterUrl() {
		return posterUrl;
	}

	/**
	 * 获取分享地址
	 */
	public final String getShareUrl() {
		return shareUrl;
	}

	/**
	 * 视频发布不支持缓存
	 */
	@Override
	protected boolean isSupportCache() {
		return false;
	}

	@Override
	protected String getMethod() {
		return "thirdparty_video_publish2";
	}

	@Override
	protected JSONObject getParams() throws JSONException {
		// UserId, UploadId and ChannelId are always sent; ChannelId is the app id stored in
		// PrefUtils.
		JSONObject params = new JSONObject()
				.put("UserId", userId)
				.put("UploadId", uploadId)
				.put("ChannelId", PrefUtils.getAppId(mContext));

		if (!StringUtils.isEmpty(topicId)) {
			params.put("TopicId", topicId);
		}

		if (!StringUtils.isEmpty(title)) {
			params.put("Title", title);
		}
		if (!StringUtils.isEmpty(tag)) {
			// The single tag string is sent under the plural key Tags.
			params.put("Tags", tag);
		}

		// 当视频含有定位信息时需要加入一些参数
		if (!StringUtils.isEmpty(loc_addr)) {
			// The address alone decides whether location is sent. setLocation("", 1.0, 2.0) sends
			// no location keys, while a non-empty address with null coordinates sends only
			// LocAddr, because putting null removes the key.
			params.put("LocAddr", loc_addr);
			params.put("LocLon", loc_lon);
			params.put("LocLat", loc_lat);
		}

		return params;
	}

	@Override
	protected void parseResponse(JSONObject json) throws JSONException {
		// All three keys are required. If a later one is missing, JSONException is thrown after
		// the earlier fields have already been assigned.
		newVideoId = json.getString("VideoId");
		posterUrl = json.getString("PosterURL");
		shareUrl = json.getString("ShareURL");
	}

	protected abstract void onReady();

	protected abstract void onError(String errMsg);
}
