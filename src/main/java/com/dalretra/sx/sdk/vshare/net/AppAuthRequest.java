package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Authenticates the app under method "app_auth" by sending its id and password. On success the app
 * name from the reply is kept and onReady fires. Caching is disabled, and the request uses its own
 * retry policy.
 */
public abstract class AppAuthRequest extends BaseRequest {
	private String appId;
	private String appPass;
	private String appName = null;
	
	public AppAuthRequest(Context c, RequestQueue requestQueue, String appId, String appPass) {
		super(c, requestQueue);
		this.appId = appId;
		this.appPass = appPass;
	}
	
	@Override
	protected void configRequest(Request r){
		// Volley policy: 5000 ms initial timeout, up to 3 retries, backoff multiplier 1.0. The
		// base hook is called after it, and BaseRequest's hook does nothing.
		r.setRetryPolicy(new DefaultRetryPolicy(5000,3,1.0f));
		super.configRequest(r);
	}
	
	/**
	 * Returns null until a reply has been parsed.
	 */
	public String getAppName(){
		return this.appName;
	}

	@Override
	protected String getMethod() {
		return "app_auth";
	}
	
	@Override
	protected boolean isSupportCache(){
		return false;
	}

	@Override
	protected JSONObject getParams() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("APPID", this.appId);
		json.put("PASS", this.appPass);
		return json;
	}

	@Override
	protected void parseResponse(JSONObject p) throws Exception {
		// A reply without APPNAME throws; BaseRequest then calls onError("") and appName stays
		// null.
		this.appName = p.getString("APPNAME");
	}
	
	@Override
	protected abstract void onReady();
	
	@Override
	protected abstract void onError(String msg);
}
