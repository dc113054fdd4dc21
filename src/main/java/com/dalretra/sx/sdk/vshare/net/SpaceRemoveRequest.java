/*
 * Deletes one space of a user by sending UserKey and the space Id under space_remove, with caching
 * off. Nothing is read from the response, and getSpaceId echoes the id given to the constructor so
 * code handling the callbacks can tell which space the request concerned.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SpaceRemoveRequest extends BaseRequest {
    private static final String TAG = SpaceRemoveRequest.class.getSimpleName();
    private String userKey, spaceId;

    public SpaceRemoveRequest(Context context, RequestQueue requestQueue, String userKey, String spaceId) {
        super(context, requestQueue);
        this.userKey = userKey;
        this.spaceId = spaceId;
        tryLoadCache();
    }

    public String getSpaceId(){
        return spaceId;
    }

    @Override
    protected String getMethod() {
        return "space_remove";
    }

    @Override
    protected boolean isSupportCache() {
        return false;
    }

    @Override
    protected JSONObject getParams() {
        JSONObject p = new JSONObject();
        try {
            p.put("UserKey", userKey);
            p.put("Id", spaceId);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return p;
    }

    @Override
    protected void parseResponse(JSONObject p) {
    }

    @Override
    protected abstract void onReady();

    @Override
    protected abstract void onError(String message);
}
