/*
 * Removes one friend for the given user key by sending UserKey and FriendId to friend_remove, with
 * caching off. The reply is ignored, getMessageId returns the friend id passed in, and subclasses
 * supply onReady and onError.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;

import com.android.volley.RequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除好友接口
 */
public abstract class FriendRemove extends BaseRequest { 

    private static final String TAG = FriendRemove.class.getSimpleName();

    private String userKey;
    
    private String friendId;

    public FriendRemove(Context context,
            RequestQueue queue, String userKey, String friendId) {
        super(context, queue);

        this.userKey = userKey;
        this.friendId = friendId;
    }

    public String getMessageId() {
        return friendId;
    }

    @Override
    protected boolean isSupportCache() {
        return false;
    }

    @Override
    protected String getMethod() {
        return "friend_remove";
    }

    @Override
    protected JSONObject getParams() throws JSONException {
        // Both values go out as given, and a null friendId is dropped by put, so the request then
        // carries only UserKey.
        return new JSONObject()
                .put("UserKey", userKey)
                .put("FriendId", friendId);

    }

    @Override
    protected void parseResponse(JSONObject response) {
        //donothing
    }

    @Override
    protected abstract void onReady();

    @Override
    protected abstract void onError(String message);
}
