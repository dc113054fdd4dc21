/*
 * Sends the friend_name_mark method a user key, a friend id and a name to attach to that friend,
 * with caching off. The reply body is ignored, so success is signalled only through the onReady
 * and onError callbacks that subclasses supply.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;

import com.android.volley.RequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FriendMarkName extends BaseRequest {

    private static final String TAG = FriendMarkName.class.getSimpleName();

    private String userKey;

    private String friendId;

    private String friendName;


    public FriendMarkName(Context context,
            RequestQueue queue, String userKey, String friendId, String friendName) {
        super(context, queue);

        this.userKey = userKey;
        this.friendId = friendId;
        this.friendName = friendName;


    }

    @Override
    protected boolean isSupportCache() {
        return false;
    }

    @Override
    protected String getMethod() {
        return "friend_name_mark";
    }

    @Override
    protected JSONObject getParams() throws JSONException {
        // org.json's put drops a key whose value is null, so a null friendName sends no FriendName
        // field rather than an empty one.
        return new JSONObject()
                .put("UserKey", userKey)
                .put("FriendId", friendId)
                .put("FriendName", friendName);
    }

    @Override
    protected void parseResponse(JSONObject response) {
        //do nothing
    }


    @Override
    protected abstract void onReady();

    @Override
    protected abstract void onError(String message);
}
