/*
 * Pages through the third-party video list for this app's channel, optionally narrowed to one
 * topic, via "thirdparty_video_list". load empties the list before calling sync, and loadMore
 * calls sync directly. getParams derives Offset from the list size, so every parsed page of up to
 * 30 is appended after the items already held. The server Total is stored on each response and
 * compared with the list size by hasMore. remove drops one item locally, lowers total and calls
 * onReady.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.dalretra.sx.sdk.vshare.model.ThirdpartyVideo;
import com.dalretra.sx.sdk.vshare.utils.DateUtils;
import com.dalretra.sx.sdk.vshare.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方视频列表查询
 */
public abstract class ThirdpartyVideoRequest extends BaseRequest {

	 @SuppressWarnings("unused")
	private static final String TAG = ThirdpartyVideoRequest.class.getSimpleName();

	private String userKey, topicId;

	/**
	 * getVideos returns this list directly, so callers see the same list that parsing and remove
	 * modify.
	 */
	private final List<ThirdpartyVideo> data = new ArrayList<ThirdpartyVideo>();
	private final int pageSize = 30;
	private long total = 0;

	public ThirdpartyVideoRequest(Context context, RequestQueue queue,
			String userKey, String topicId) {
		super(context, queue);

		this.userKey = userKey;
		this.topicId = topicId;

	}

	@Override
	protected void configRequest(Request<?> req) {
		req.setRetryPolicy(new DefaultRetryPolicy(5000, 3,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		super.configRequest(req);
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================
	public List<ThirdpartyVideo> getVideos() {
		return this.data;
	}

	@Override
	protected boolean isSupportCache() {
		return false;
	}

	public long getTotal() {
		return total;
	}

	public boolean hasMore() {
		// An exact comparison: Total 70 after pages of 30, 30 and 10 gives 70 == 70, so false. A
		// local remove lowers both sides by one.
		return total != data.size();
	}

	/**
	 * Clearing first resets Offset to 0, so the next response starts a fresh list.
	 */
	public void load() {
		data.clear();
		sync();
	}

	public void loadMore() {
		sync();
	}

	/**
	 * 可以通过这个方法将本地的数据从显示列表中移除
	 * 
	 * @param position
	 */
	public void remove(int position) {
		// A bad position throws IndexOutOfBoundsException before total changes; otherwise total is
		// then floored at 0.
		data.remove(position);
		total = Math.max(0, total - 1);
		onReady();
	}

	public void remove(ThirdpartyVideo video) {
		// Only a successful removal, matched by the video's equals, lowers total and triggers
		// onReady.
		if (data.remove(video)) {
			total = Math.max(0, total - 1);
			onReady();
		}
	}

	@Override
	protected String getMethod() {
		return "thirdparty_video_list";
	}

	@Override
	protected JSONObject getParams() throws JSONException {
		JSONObject params = new JSONObject()
				.put("ChannelId", PrefUtils.getAppId(mContext))
				.put("UserKey", userKey)
				.put("Offset", data.size())
				.put("Max", pageSize);
		// A null or empty topic leaves TopicId out of the request.
		if (!StringUtils.isEmpty(topicId)) {
			params.put("TopicId", topicId);
		}
		return params;
	}

	@Override
	protected void parseResponse(JSONObject json) throws Exception {
		// Total is replaced, not added to, on every page, while Results are appended.
		total = json.getLong("Total");
		JSONArray results = json.getJSONArray("Results");
		for (int i = 0; i < results.length(); i++) {
			JSONObject item = results.getJSONObject(i);
			ThirdpartyVideo video = new ThirdpartyVideo();
			// A missing required key throws JSONException mid-page and keeps the items already
			// appended from that page. Title, IsTop and the coordinates have defaults instead ("",
			// 0 and 0.0).
			video.setVideoId(item.getString("VideoId"));
			video.setOwnerId(item.getString("UserId"));
			video.setOwnerName(item.getString("UserName"));
			video.setOwnerMobile(item.getString("Mobile"));
			video.setVideoURL(item.getString("VideoURL"));
			video.setPosterURL(item.getString("PosterURL"));
			video.setTitle(item.has("Title") ? item
					.getString("Title") : "");
			video.setTop(item.has("IsTop") ? item
					.getInt("IsTop") : 0);
			video.setLocationAddr(item.getString("Location"));
			video.setLocationLon(item.optDouble("LocationLon", 0.0));
			video.setLocationLat(item.optDouble("LocationLat", 0.0));
			video.setCreateDate(DateUtils.parseJSONDate(item
					.getString("CreateDate"), null));
			data.add(video);
		}
	}

	protected abstract void onReady();

	protected abstract void onError(String errMsg);
}
