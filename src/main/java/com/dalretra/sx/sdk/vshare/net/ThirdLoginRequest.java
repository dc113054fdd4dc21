/*
 * Logs in through a third-party source using a phone number and a code, and reports the user key
 * and whether the account is new. getParams sends mobile, validcode and source_id, and
 * parseResponse stores UserKey and NewUser from the reply. Caching is off, and configRequest
 * installs a retry policy before the base configuration runs.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ThirdLoginRequest extends BaseRequest {
	/**
	 * Null until a response has been parsed.
	 */
	private String userKey;
	
	public String getUserKey(){
		return userKey;
	}
	
	private String phoneNum, code;
    /**
     * Stays false until parseResponse reads NewUser.
     */
    private boolean isNewUser = false;
    private int source_id;

    public ThirdLoginRequest(Context ctx, RequestQueue queue,String phoneNum, String code, int sourceId){
        super(ctx, queue);
        this.code = code;
        this.phoneNum = phoneNum;
        this.source_id = sourceId;
    }

    @Override
    protected void configRequest(Request r) {
        // Volley policy with a 5000 ms initial timeout and up to 3 retries, the timeout growing by
        // the backoff multiplier between attempts.
        r.setRetryPolicy(
                new DefaultRetryPolicy(5000, 3, 1.0F)
        );
        super.configRequest(r);
    }

    public boolean isNewUser(){
        return isNewUser;
    }

    @Override
    protected String getMethod() {
        return "third_auth";
    }

    @Override
    protected boolean isSupportCache() {
        return false;
    }

    @Override
    protected JSONObject getParams() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("mobile", phoneNum);
        json.put("validcode", code);
        json.put("source_id", source_id);
        return json;
    }

    @Override
    protected void parseResponse(JSONObject p) throws Exception {
    	userKey = p.getString("UserKey");
    	// getBoolean throws if NewUser is missing, by which point userKey has already been set.
    	isNewUser = p.getBoolean("NewUser");
    }

    @Override
    protected abstract void onReady();

    @Override
    protected abstract void onError(String message);
}
