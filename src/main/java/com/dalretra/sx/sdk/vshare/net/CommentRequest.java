/*
 * Pages through the comments on one referenced item, five at a time, via comment_list. load clears
 * both the list and total and then calls sync, while loadMore calls sync without clearing. Each
 * reply is appended to comment_list, and total is replaced by the server's count. The list size
 * doubles as the next offset, so the list must grow only through parseResponse for paging to stay
 * aligned.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.dalretra.sx.sdk.vshare.model.Comment;
import com.dalretra.sx.sdk.vshare.utils.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CommentRequest extends BaseRequest {

    private static final String TAG = CommentRequest.class.getSimpleName();

    private String userKey;

    private final List<Comment> comment_list = new ArrayList<Comment>();

    private int total = 0;

    private String refId;

    public CommentRequest(Context context, RequestQueue queue, String userKey, String refId) {
        super(context, queue);

        this.userKey = userKey;

        this.refId = refId;
    }

    @Override
    protected void configRequest(Request r) {
        // 5s timeout, up to 3 retries
        r.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        super.configRequest(r);
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public int getTotal() {
        return total;
    }

    public void load() {

        total = 0;
        comment_list.clear();
        sync();
    }

    public void loadMore() {

        sync();
    }

    /**
     * Example: with a Total of 12, successive pages add 5, 5 and 2 items, so this is true at sizes
     * 5 and 10 and false at 12. An empty result with a Total of 0 gives false.
     */
    public boolean hasMore() {

        return total > comment_list.size();
    }

    /**
     * Returns the live list, not a copy, so a caller that changes it also shifts the next Offset.
     */
    public final List<Comment> getComments() {
        return comment_list;
    }

    @Override
    protected boolean isSupportCache() {
        return false;
    }

    @Override
    protected String getMethod() {
        return "comment_list";
    }

    @Override
    protected JSONObject getParams() throws JSONException {
        JSONObject params = new JSONObject();

        params.put("UserKey", userKey);
        params.put("RefId", refId);
        // Offset is the count already held, so after one page of 5 the next request starts at
        // index 5.
        params.put("Offset", comment_list.size());
        params.put("Max", 5);

        return params;
    }

    @Override
    protected void parseResponse(JSONObject response) throws JSONException {
        JSONArray results = response.getJSONArray("Results");
        final int len = results.length();
        total = response.getInt("Total");
        for (int i = 0; i < len; i++) {
            JSONObject item = results.getJSONObject(i);
            Date publish;
            try {
                publish = DateUtils.parseJSONDate(item.getString("Publish"));
            } catch (ParseException e) {
                // An unreadable Publish date becomes time 0, so one bad date does not drop the
                // whole page.
                publish = new Date(0);
            }

            comment_list.add(new Comment(item
                    .getString("Id"), item.getString("RefId"), item
                    .getString("UserId"), item.getString("UserName"), item
                    .getString("RefUserId"), item.getString("RefUserName"), item
                    .getString("Content"), publish, item.getString("ParentId")));
        }
    }

    @Override
    protected abstract void onReady();

    @Override
    protected abstract void onError(String message);
}
