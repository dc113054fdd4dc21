/*
 * Loads the friend list for a user key through friend_list into my_friends, as pairs of id and
 * name. The constructor calls tryLoadCache, and isSupportCache is left to the base class. Each
 * parsed reply replaces the list, which getFriends hands out directly rather than as a copy.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.dalretra.sx.sdk.vshare.model.Friend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友列表
 */
public abstract class FriendRequest extends BaseRequest {

    private static final String TAG = FriendRequest.class.getSimpleName();

    private String userKey;

    private final List<Friend> my_friends = new ArrayList<Friend>();

    public FriendRequest(Context context,
            RequestQueue queue, String userKey) {
        super(context, queue);
        this.userKey = userKey;
        // my_friends is initialised before this call because field initialisers run first.
        tryLoadCache();
    }

    public final List<Friend> getFriends() {
        return my_friends;
    }

    @Override
    protected String getMethod() {
        return "friend_list";
    }

    @Override
    protected JSONObject getParams() throws JSONException {
        return new JSONObject().put("UserKey", userKey);

    }

    @Override
    protected void parseResponse(JSONObject response) throws JSONException {
        JSONArray jsonArray = response.getJSONArray("Results");
        // Clearing only after getJSONArray means a reply without Results throws first and keeps
        // the previous friends in place, while an empty array empties the list.
        my_friends.clear();
        final int len = jsonArray.length();
        for (int i = 0; i < len; i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            String id = object.getString("Id");
            String name = object.getString("Name");
            my_friends.add(new Friend(id, name));
        }
    }

    @Override
    protected abstract void onReady();

    @Override
    protected abstract void onError(String message);
}
