/*
 * Links one resource, given by type and id, to a space, with a numeric order value sent as
 * OrderField1. Caching is off and the constructor does not call tryLoadCache. The reply body is
 * ignored, and the getters return the space, resource type and resource id passed in, so a caller
 * can match a completion to its inputs.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SpaceResCreateRequest extends BaseRequest {
    private static final String TAG = SpaceResCreateRequest.class.getSimpleName();
    private String userKey, spaceId, resType, resId;
    private long orderField;

    /**
     * Argument order is spaceId, then resType, then resId; SpaceResRemoveRequest takes the same
     * order.
     */
    public SpaceResCreateRequest(Context context, RequestQueue requestQueue, String userKey, String spaceId, String resType, String resId, long orderField) {
        super(context, requestQueue);
        this.userKey = userKey;
        this.resType = resType;
        this.spaceId = spaceId;
        this.resId = resId;
        this.orderField = orderField;
    }

    public String getSpaceId(){
        return spaceId;
    }

    public String getResId(){
        return resId;
    }

    public String getResType(){
        return resType;
    }

    @Override
    protected boolean isSupportCache() {
        return false;
    }

    @Override
    protected String getMethod() {
        return "space_res_relation";
    }

    @Override
    protected JSONObject getParams() {
        JSONObject p = new JSONObject();
        try {
            p.put("UserKey", userKey);
            p.put("Id", spaceId);
            p.put("ResType", resType);
            p.put("ResId", resId);
            // orderField is sent as a JSON number, not a string.
            p.put("OrderField1", orderField);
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
