/*
 * Publishes one comment through comment_publish: the constructor captures the user key, the
 * referenced item id, an optional parent id and the text, getParams turns them into the payload,
 * and parseResponse rebuilds the server's stored copy into newComment. Subclasses supply onReady
 * and onError.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.dalretra.sx.sdk.vshare.model.Comment;
import com.dalretra.sx.sdk.vshare.utils.DateUtils;

import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CommentPostRequest extends BaseRequest {

    private static final String TAG = CommentPostRequest.class.getSimpleName();

    private String userKey;
    private String refId;
    private String parentId;
    private String content;

    /**
     * Null until a reply parses, and afterwards holds the server's version of the comment, not the
     * values passed to the constructor.
     */
    private Comment newComment;

    public CommentPostRequest(Context context,
            RequestQueue queue, String userKey, String refId, String parentId, String content) {
        super(context, queue);

        this.userKey = userKey;
        this.refId = refId;
        this.parentId = parentId;
        this.content = content;
    }

    @Override
    protected void configRequest(Request r) {
        // 15s timeout, no retries
        r.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0F));
        super.configRequest(r);
    }

    public String getRefId() {
        return refId;
    }

    public final Comment getNewComment() {
        return newComment;
    }

    @Override
    protected boolean isSupportCache() {
        return false;
    }

    @Override
    protected String getMethod() {
        return "comment_publish";
    }

    @Override
    protected JSONObject getParams() throws JSONException {
        JSONObject params = new JSONObject();

        params.put("UserKey", userKey);
        params.put("RefId", refId);
        // isBlank treats null, empty and whitespace-only ids alike, so a top-level comment sends
        // no ParentId key at all.
        if (!StringUtils.isBlank(parentId)) {
            params.put("ParentId", parentId);
        }
        params.put("Content", content);

        return params;
    }

    @Override
    protected void parseResponse(JSONObject response) throws JSONException {
        Date publish;
        try {
            publish = DateUtils.parseJSONDate(response.getString("Publish"));
        } catch (ParseException e) {
            // An unreadable Publish date becomes time 0 instead of failing the whole reply, but a
            // missing Publish key still throws.
            publish = new Date(0);
        }

        // A missing key makes getString throw JSONException and leaves newComment as it was, while
        // a JSON null ParentId arrives as the text "null".
        newComment = new Comment(
                response.getString("Id"),
                response.getString("RefId"),
                response.getString("UserId"),
                response.getString("UserName"),
                response.getString("RefUserId"),
                response.getString("RefUserName"),
                response.getString("Content"),
                publish,
                response.getString("ParentId"));
    }

    @Override
    protected abstract void onReady();

    @Override
    protected abstract void onError(String message);
}
