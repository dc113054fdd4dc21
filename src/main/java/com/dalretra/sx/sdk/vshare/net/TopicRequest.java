/*
 * Fetches the topic list via "activity_list", version 2, for a user key and turns each result into
 * a Topic. The constructor calls tryLoadCache once the user key is set. parseResponse rebuilds
 * topic_list from scratch on each response, filling user and activity placeholders in each item's
 * content from PrefUtils.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.dalretra.sx.sdk.vshare.model.Topic;
import com.dalretra.sx.sdk.vshare.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取主题列表
 */
public abstract class TopicRequest extends BaseRequest {
	private String userKey;

	private final List<Topic> topic_list = new ArrayList<Topic>();

	public TopicRequest(Context context, RequestQueue queue, String userKey) {
		super(context, queue);
		this.userKey = userKey;
		tryLoadCache();
	}

	public List<Topic> getActivitys() {
		return topic_list;
	}

	@Override
	protected String getMethod() {
		return "activity_list";
	}

	@Override
	protected JSONObject getParams() throws JSONException {
		return new JSONObject().put("UserKey", userKey).put(
				"Ver", 2);
	}

	@Override
	protected void parseResponse(JSONObject json) throws Exception {
		JSONArray results = json.getJSONArray("Results");
		// Cleared before the loop, so each response replaces the list rather than appending to it.
		topic_list.clear();
		for (int i = 0; i < results.length(); i++) {
			JSONObject item = results.getJSONObject(i);
			final String activityId = item.getString("Id");
			String content = item.getString("Content");
			// Replaces <%userId%> with the stored user id, <%activityId%> with this item's Id and
			// <%userName%> with the stored user name.
			content = content.replace("<%userId%>",
					PrefUtils.getUserId(mContext)).replace("<%activityId%>",
					activityId).replace("<%userName%>",
					PrefUtils.getUserName(mContext));
			// Invalid is true only when present, non-null and true. PostDisabled counts as set for
			// any value above 0, so 2 gives true while 0 or absent gives false. EnterDetail is
			// required.
			topic_list.add(new Topic(activityId, item
					.getString("Title"), item
					.getString("Image"), content, item
					.has("Invalid")
					&& !item.isNull("Invalid")
					&& item.getBoolean("Invalid"), item
					.has("PostDisabled")
					&& !item.isNull("PostDisabled")
					&& item.getInt("PostDisabled") > 0, item
					.getInt("EnterDetail")));
		}
	}

	protected abstract void onReady();

	protected abstract void onError(String errMsg);
}
