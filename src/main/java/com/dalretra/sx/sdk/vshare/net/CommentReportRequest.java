/*
 * Reports a comment through comment_report with the user key, the comment id and an optional note,
 * which must be set via setContent before the request is built. From the reply it records whether
 * the server removed the comment, and subclasses supply onReady and onError.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CommentReportRequest extends BaseRequest {

	private static final String TAG = CommentReportRequest.class.getSimpleName();

	private String userKey;

	private String commentId;

	private String content;

	/**
	 * getBoolean returns a primitive, so this boxed field never becomes null and isRemoved can
	 * unbox it safely.
	 */
	private Boolean removed = false;

	public CommentReportRequest(Context context, RequestQueue queue,
			String userKey, String commentId) {
		super(context, queue);

		this.userKey = userKey;
		this.commentId = commentId;
	}

	@Override
	protected void configRequest(Request r) {
		// 5s timeout, up to 3 retries
		r.setRetryPolicy(new DefaultRetryPolicy(
				5000,
				3,
				1.0F));
		super.configRequest(r);
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isRemoved() {
		return removed;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	@Override
	protected boolean isSupportCache() {
		return false;
	}

	@Override
	protected String getMethod() {
		return "comment_report";
	}

	@Override
	protected JSONObject getParams() throws JSONException {
		JSONObject params = new JSONObject();

		params.put("UserKey", userKey);
		params.put("Id", commentId);
		// isEmpty skips only a null or zero-length note, so a whitespace-only note is still sent,
		// unlike the isBlank check used for ParentId when posting.
		if (!StringUtils.isEmpty(content)) {
			params.put("Content", content);
		}
		return params;
	}

	@Override
	protected void parseResponse(JSONObject response) throws JSONException {
		removed = response.getBoolean("Removed");
	}

	@Override
	protected abstract void onReady();

	@Override
	protected abstract void onError(String message);
}
