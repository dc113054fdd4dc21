package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalretra.sx.sdk.vshare.utils.NetUtils;
import com.dalretra.sx.sdk.vshare.utils.PrefUtils;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Template for the JSON requests. A subclass supplies the method name, params, reply parser and
 * callbacks. sync() builds the request through NetUtils, runs configRequest and queues it.
 * Responser parses the reply, stores it in the cache when the subclass supports caching, records
 * the sync time, and calls onReady. Errors go to onError. One request per instance can be in
 * flight at a time. tryLoadCache lets a subclass constructor fill its data from the last cached
 * reply.
 */
public abstract class BaseRequest {
	private static final String TAG = BaseRequest.class.getSimpleName();
	
	protected JsonObjectRequest request = null;
	
	protected Context mContext;
	protected RequestQueue requestQueue;
	
	/**
	 * isReady becomes true after any successful parse. isCached is true only while the current
	 * data came from the cache, and a fresh network parse sets it back to false.
	 */
	protected Boolean isReady = false;
	protected Boolean isCached = false;
	
	AtomicBoolean mSyncing = new AtomicBoolean(false);
	
	public BaseRequest(Context c, RequestQueue requestQueue)
	{
		mContext = c;
		this.requestQueue = requestQueue;
	}
	
	/**
	 * Parse failures are swallowed and give false, leaving isReady and isCached as they were. Call
	 * it only once the subclass fields that parseResponse writes exist.
	 */
	protected boolean tryLoadCache(){
		JSONObject resp;
		if(isSupportCache() && (resp=cache() )!=null){
			try {
				parseResponse(resp);
				isCached = true;
				isReady = true;
				return true;
			} catch (Exception e) {
				
			}
		}
		return false;
	}
	
	public boolean isCached(){
		return isCached;
	}
	
	public boolean isReady(){
		return isReady;
	}
	public boolean isSyncing(){
		return mSyncing.get();
	}
		
	/**
	 * Stored under getMethod() + "_sync" in preferences, for example "app_auth_sync", as epoch
	 * milliseconds.
	 */
	final public Date getLastUpdateTime(){
		return new Date(PrefUtils.getLong(mContext, getMethod()+"_sync"));
	}
	
	final protected void setLastUpdateTime(Date date){
		PrefUtils.setLong(mContext, getMethod()+"_sync", date.getTime());
	}
	
	final protected void setLastUpdateTime(){
		setLastUpdateTime(new Date());
	}
	
	public boolean sync() {
		// compareAndSet lets one request run at a time; a call while one is in flight returns
		// false. A reply, an error, cancelRequest or a request that fails to build clears the flag.
		if (mSyncing.compareAndSet(false, true)) {
			try {
				// If getParams or createRequest throws, the flag is cleared and sync returns false
				// without calling onError.
				JSONObject p = getParams();
				request = NetUtils.createRequest(getMethod(), p,
						new Responser(),
						new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								mSyncing.set(false);
								// A network failure always reports this one fixed message. Parse
								// failures report "" instead, so callers can tell them apart.
								onError("网络不给力");
							}

						});
				// The hook runs before queuing, so retry policies set there apply to the first
				// attempt.
				configRequest(request);
				requestQueue.add(request);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				mSyncing.set(false);
			}
		}
		return false;
	}

	protected void configRequest(Request<?> r) {

	}
	
	/**
	 * Does nothing if sync never built a request. Volley does not deliver to listeners of a
	 * cancelled request, so neither onReady nor onError follows.
	 */
	public void cancelRequest() {
		if (request != null) {
			request.cancel();
			mSyncing.set(false);
		}
	}
	
	protected class Responser implements Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject response) {
			// Cleared before parsing, so onReady or onError may call sync again at once.
			mSyncing.set(false);
			try {
				BaseRequest.this.parseResponse(response);
				BaseRequest.this.isReady = true;
				if (BaseRequest.this.isSupportCache()) {
					BaseRequest.this.cache(response);
					// The data now comes from the network, so the cached flag goes back to false
					// even though the reply was just written to the cache.
					BaseRequest.this.isCached = false;
				}
				// Only reached after a successful parse, so a bad reply leaves the last-update
				// time unchanged.
				BaseRequest.this.setLastUpdateTime();
				BaseRequest.this.onReady();
				
			} catch (Exception e) {
				e.printStackTrace();
				BaseRequest.this.onError("");
			}
			
		}
	}

	/**
	 * Looks up the cache keyed by method and current params; any failure, including getParams
	 * throwing, gives null.
	 */
	protected JSONObject cache() {
		try {

			return NetUtils.getCache(mContext, getMethod(), getParams());
		} catch (Exception e) {

		}
		return null;
	}

	protected void cache(JSONObject resp) {
		try {
			NetUtils.putCache(mContext, getMethod(), getParams(), resp);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Uses the current params as part of the key, so only the entry for these params is removed.
	 */
	public void clearCache(){
		try {
			NetUtils.clearCache(mContext, getMethod(), getParams());
		} catch (Exception e) {
		}
	}
	
	/**
	 * Default off; a subclass returns true to get tryLoadCache and the write-back in Responser.
	 */
	protected boolean isSupportCache(){
		return false;
	}
	
	protected abstract String getMethod();
	protected abstract JSONObject getParams() throws Exception;
	protected abstract void parseResponse(JSONObject p) throws Exception;
	protected abstract void onReady();
	protected abstract void onError(String msg);
}
