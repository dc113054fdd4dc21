/*
 * Unlinks one resource from a space under space_res_unrelation, sending the same keys as
 * SpaceResCreateRequest except OrderField1. Caching is off, the reply body is ignored, and the
 * getters echo the constructor arguments.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;

import com.android.volley.RequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SpaceResRemoveRequest extends BaseRequest {
    private static final String TAG = SpaceResRemoveRequest.class.getSimpleName();
    private String userKey, spaceId, resId, resType;

    /**
     * resType comes before resId here, matching SpaceResCreateRequest.
     */
    public SpaceResRemoveRequest(Context context, RequestQueue requestQueue, String userKey, String spaceId, String resType, String resId) {
        super(context, requestQueue);
        this.userKey = userKey;
        this.spaceId = spaceId;
        this.resType = resType;
        this.resId = resId;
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
        return "space_res_unrelation";
    }

    @Override
    protected JSONObject getParams() throws JSONException {
        JSONObject p = new JSONObject();
        p.put("UserKey", userKey);
        p.put("Id", spaceId);
        p.put("ResType", resType);
        p.put("ResId", resId);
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
