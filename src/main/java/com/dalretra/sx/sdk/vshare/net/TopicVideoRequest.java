/*
 * Pages through the videos of one topic via "activity_video_list", ten at a time, and keeps its
 * own serialized copy of the list. The constructor calls readCache, which restores total and the
 * videos saved for this user key and topic and marks the request cached and ready. Each parsed
 * page is appended, and writeCache then saves the whole accumulated list with its total. Base
 * caching is turned off, so these two methods do all of this class's caching. load clears the list
 * before sync, loadMore keeps it, and Offset is the current list size.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.dalretra.sx.sdk.vshare.model.TopicVideo;
import com.dalretra.sx.sdk.vshare.utils.DateUtils;
import com.dalretra.sx.sdk.vshare.utils.NetUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取主题视频列表
 */
public abstract class TopicVideoRequest extends BaseRequest {
	private static final String TAG = TopicVideoRequest.class.getSimpleName();
	// 这两个属性会用于读取缓存和修改缓存, 不可缺少
	private String userKey, activityId;

	private final List<TopicVideo> video_list = new ArrayList<TopicVideo>();
	private final int pageSize = 10;
	private long total = 0;

	public TopicVideoRequest(Context context, RequestQueue queue,
			String userKey, String activityId) {
		super(context, queue);

		this.userKey = userKey;
		this.activityId = activityId;
		readCache();
	}

	private void readCache() {
		byte[] cache = null;
		try {
			// The entry is keyed by "activity_video_list_cache" plus a JSON of the user key and
			// topic id, the same key that writeCache uses.
			cache = NetUtils.getCacheBytes(mContext, getMethod() + "_cache",
					new JSONObject().put("userKey", userKey).put("activityId",
							activityId));
		} catch (JSONException e1) {
		}
		// With no entry, the list starts empty with total 0 and the ready flags stay unset.
		if (cache != null) {
			try {
				ObjectInputStream is = new ObjectInputStream(
						new ByteArrayInputStream(cache));
				// Reads must follow the order writeCache wrote: the long total first, then the
				// list object.
				total = is.readLong();
				video_list.addAll((List<TopicVideo>) is.readObject());
				is.close();
				// Set only when both reads succeed; an IOException or ClassNotFoundException is
				// printed and the flags stay unset.
				isCached = true;
				isReady = true;
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	private void writeCache() {
		try {
			// Serializes total and then the entire list, so the entry reflects every page loaded
			// so far. A video that cannot be serialized makes writeObject throw, and the error is
			// printed without storing anything.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeLong(total);
			oos.writeObject(video_list);
			oos.close();
			NetUtils.putCache(mContext, getMethod() + "_cache", new JSONObject()
					.put("userKey", userKey).put("activityId", activityId), bos
					.toByteArray());
			// The update time is stamped only after the bytes have been stored.
			setLastUpdateTime();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
		}
	}

	public List<TopicVideo> getVideos() {
		return video_list;
	}

	public long getTotal() {
		return total;
	}

	public boolean hasMore() {
		return total != video_list.size();
	}

	public void load() {
		video_list.clear();
		sync();
	}

	public void loadMore() {
		sync();
	}

	public void remove(int position) {
		// This change is local only. The cache is not rewritten here, so the saved copy keeps the
		// item until the next page is parsed and saved.
		video_list.remove(position);
		total = Math.max(0, total - 1);
		onReady();
	}

	@Override
	protected boolean isSupportCache() {
		return false;
	}

	@Override
	protected String getMethod() {
		return "activity_video_list";
	}

	@Override
	protected JSONObject getParams() {
		JSONObject params = new JSONObject();
		try {
			// Offset is the count already held: with 20 cached videos, the next request asks for
			// items 20 through 29.
			params.put("UserKey", userKey)
					.put("ActivityId", activityId)
					.put("Offset", video_list.size())
					.put("Max", pageSize);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
		return params;
	}

	@Override
	protected void parseResponse(JSONObject json) throws Exception {
		// This method reports its total under Count rather than Total.
		total = json.getLong("Count");
		JSONArray results = json.getJSONArray("Results");
		for (int i = 0; i < results.length(); i++) {
			JSONObject item = results.getJSONObject(i);
			video_list
					.add(new TopicVideo(
							item.getString("Id"),
							item.getString("ActivityId"),
							item.getString("VideoId"),
							DateUtils.parseJSONDate(item
									.getString("CreateDate"),
									null), item
									.getString("OwnerId"), item
									.getString("OwnerName"), item
									.getString("VideoURL"), item
									.getString("PosterURL"), item
									.getString("Location")));
		}
		// Saved after every page, including the first page after load, replacing the previous
		// entry.
		writeCache();
	}

	protected abstract void onReady();

	protected abstract void onError(String errMsg);
}
