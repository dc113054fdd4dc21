/*
 * Asks the server to delete one comment through comment_delete, sending the user key and the
 * comment id with caching off. Any reply that reaches parseResponse marks the deletion as done,
 * and subclasses supply onReady and onError.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.json.JSONObject;

public abstract class CommentRemoveRequest extends BaseRequest {

    private static final String TAG = CommentRemoveRequest.class.getSimpleName();

    private String userKey;

    private String commentId;

    private boolean isDelete = false;

    public CommentRemoveRequest(Context context,
            RequestQueue queue, String userKey, String commentId) {
        super(context, queue);

        this.userKey = userKey;
        this.commentId = commentId;
    }

    @Override
    protected void configRequest(Request r) {
        // 5s timeout, up to 3 retries
        r.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        super.configRequest(r);

    }

    public boolean isDelete() {
        return isDelete;
    }

    public final String getCommentId() {
        return commentId;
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
        return "comment_delete";
    }

    @Override
    protected JSONObject getParams() throws Exception {
        JSONObject params = new JSONObject();

        params.put("UserKey", userKey);
        params.put("Id", commentId);

        return params;
    }

    @Override
    protected void parseResponse(JSONObject response) {
        // The reply body is not inspected, because reaching this method is what marks success.
        // Nothing resets isDelete, so once set it stays true for the rest of this object's life,
        // even after setCommentId.
        isDelete = true;

    }

    @Override
    protected abstract void onReady();

    @Override
    protected abstract void onError(String message);
}
