/*
 * Creates a new space with the given name for a user and exposes the result as a Space. Caching is
 * turned off, and getSpace stays null until parseResponse builds the Space from the Id and Name
 * the server returns.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.dalretra.sx.sdk.vshare.model.Space;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SpaceCreateRequest extends BaseRequest {
    private static final String TAG = SpaceCreateRequest.class.getSimpleName();
    private String userKey, newName;

    public SpaceCreateRequest(Context context, RequestQueue requestQueue, String userKey, String newName) {
        super(context, requestQueue);
        this.userKey = userKey;
        this.newName = newName;
        tryLoadCache();
    }

    private Space space = null;

    public final Space getSpace(){
        return space;
    }

    @Override
    protected boolean isSupportCache() {
        return false;
    }

    @Override
    protected String getMethod() {
        return "space_create";
    }

    @Override
    protected JSONObject getParams() {
        JSONObject p = new JSONObject();
        try {
            p.put("UserKey", userKey);
            p.put("Name", newName);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return p;
    }

    @Override
    protected void parseResponse(JSONObject p) throws JSONException {
        // Id and name come from the response, not from newName; the third argument is the fixed
        // 10000, where SpaceRequest passes the list position.
        space = new Space(p.getString("Id"), p.getString("Name"), 10000);
    }

    @Override
    protected abstract void onReady();

    @Override
    protected abstract void onError(String message);
}
