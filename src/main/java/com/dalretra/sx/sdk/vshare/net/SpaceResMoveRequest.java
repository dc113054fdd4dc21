/*
 * Moves one resource from a source space to a target space, sending UserKey, ResId, From and To
 * under space_res_move. Caching is off, tryLoadCache is never called, and the reply body is
 * ignored. The three getters only echo the ids given to the constructor.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SpaceResMoveRequest extends BaseRequest {
    private static final String TAG = SpaceResMoveRequest.class.getSimpleName();
    private String userKey, resId, fromSpaceId, toSpaceId;

    /**
     * resId comes before the two space ids, and fromSpaceId before toSpaceId; swapping the last
     * two sends the resource the other way.
     */
    public SpaceResMoveRequest(Context context, RequestQueue requestQueue, String userKey, String resId, String fromSpaceId, String toSpaceId) {
        super(context, requestQueue);
        this.userKey = userKey;
        this.resId = resId;
        this.fromSpaceId = fromSpaceId;
        this.toSpaceId = toSpaceId;
    }

    public String getResId(){
        return resId;
    }

    public String getToSpaceId(){
        return toSpaceId;
    }

    public String getFromSpaceId(){
        return fromSpaceId;
    }

    @Override
    protected boolean isSupportCache() {
        return false;
    }

    @Override
    protected String getMethod() {
        return "space_res_move";
    }

    @Override
    protected JSONObject getParams() {
        JSONObject p = new JSONObject();
        try {
            p.put("UserKey", userKey);
            p.put("ResId", resId);
            // From and To carry the constructor's fromSpaceId and toSpaceId unchanged.
            p.put("From", fromSpaceId);
            p.put("To", toSpaceId);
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
