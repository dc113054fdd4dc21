/*
 * Looks up one user by a query string through friend_search, sending UserKey and Query with
 * caching off. It turns the reply's top-level FriendId and FriendName into a single Friend.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.dalretra.sx.sdk.vshare.model.Friend;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FriendSearchRequest extends BaseRequest {

    private static final String TAG = FriendSearchRequest.class.getSimpleName();

    private String userKey;

    private String query;

    /**
     * Stays null until a reply parses, and if either key is missing, getString throws and the
     * previous result is kept.
     */
    private Friend result = null;

    public FriendSearchRequest(Context context,
            RequestQueue queue, String userKey, String query) {
        super(context, queue);

        this.userKey = userKey;
        this.query = query;
    }

    @Override
    protected boolean isSupportCache() {
        return false;
    }

    public Friend getResult() {
        return result;
    }

    @Override
    protected String getMethod() {
        return "friend_search";
    }

    @Override
    protected JSONObject getParams() throws JSONException {

        return new JSONObject().put("UserKey", userKey).put("Query", query);

    }

    @Override
    protected void parseResponse(JSONObject response) throws JSONException {
        result = new Friend(response.getString("FriendId"),
                response.getString("FriendName"));

    }

    @Override
    protected abstract void onReady();

    @Override
    protected abstract void onError(String message);
}
