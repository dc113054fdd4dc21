/*
 * Renames one space, sending the user key, the space id and the new name, and builds a Space from
 * the server's reply for getSpace. Unlike the create and remove requests it does not override
 * isSupportCache, so it keeps whatever the base class decides.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.dalretra.sx.sdk.vshare.model.Space;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SpaceRenameRequest extends BaseRequest {
    private static final String TAG = SpaceRenameRequest.class.getSimpleName();
    private String userKey, spaceId, newName;

    public SpaceRenameRequest(Context context, RequestQueue requestQueue, String userKey, String spaceId, String newName) {
        super(context, requestQueue);
        this.userKey = userKey;
        this.spaceId = spaceId;
        this.newName = newName;
        tryLoadCache();
    }

    private Space space;

    public Space getSpace(){
        return space;
    }

    @Override
    protected String getMethod() {
        return "space_rename";
    }

    @Override
    protected JSONObject getParams() {
        JSONObject p = new JSONObject();
        try {
            p.put("UserKey", userKey);
            p.put("Id", spaceId);
            p.put("Name", newName);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return p;
    }

    @Override
    protected void parseResponse(JSONObject p) throws JSONException {
        // The Space reflects the response's Id and Name, so getSpace shows the name the server
        // returned and stays null before any parse; the third argument is the same fixed 10000
        // used by SpaceCreateRequest.
        space = new Space(p.getString("Id"), p.getString("Name"), 10000);
    }

    @Override
    protected abstract void onReady();

    @Override
    protected abstract void onError(String message);
}
