/*
 * Wraps one Volley JSON call per subclass: sync builds a request from getParams and getMethod and
 * queues it, and Responser parses the reply, stores it when caching is on, stamps the update time
 * and calls onReady. An AtomicBoolean allows at most one call in flight per instance, and each
 * exit path of a call clears it. tryLoadCache can fill fields from a stored reply before or
 * instead of syncing.
 */
package com.sx.dalretra.video.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalretra.sx.sdk.vshare.utils.NetUtils;
import com.dalretra.sx.sdk.vshare.utils.PrefUtils;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public abstract class BaseRequest
{
	private static final String TAG = BaseRequest.class.getSimpleName();

	protected RequestQueue requestQueue;
	protected JsonObjectRequest request = null;
	protected Context mContext;
	
	protected Boolean isReady = false;
	protected Boolean isCached = false;

	AtomicBoolean mSyncing = new AtomicBoolean(false);

	public BaseRequest(Context context, RequestQueue requestQueue)
	{
		this.mContext = context;
		this.requestQueue = requestQueue;
	}

	/**
	 * A cached reply that fails to parse is dropped silently: the method returns false and both
	 * flags stay as they were.
	 */
	protected boolean tryLoadCache()
	{
		if (isSupportCache())
		{
			JSONObject resp = cache();
			if (resp != null)
			{
				try
				{
					parseResponse(resp);
					isCached = true;
					isReady = true;
					return true;
				}
				catch (Exception e)
				{}
			}
		}
		return false;
	}

	public boolean isCached()
	{
		return isCached;
	}
	
	public boolean isReady()
	{
		return isReady;
	}
	
	public boolean isSyncing()
	{
		return mSyncing.get();
	}

	public final Date getLastUpdateTime()
	{
		// The preference key is the method name plus "_sync", so instances that return the same
		// method name share one timestamp.
		return new Date(PrefUtils.getLong(mContext, getMethod() + "_sync"));
	}

	protected final void setLastUpdateTime(Date date)
	{
		PrefUtils.setLong(mContext, getMethod() + "_sync", date.getTime());
	}

	protected final void setLastUpdateTime()
	{
		setLastUpdateTime(new Date());
	}

	public boolean sync()
	{
		// While the first call is still pending, a second sync fails compareAndSet and returns
		// false.
		if(mSyncing.compareAndSet(false, true))
		{
			try
			{
				JSONObject params = getParams();
				request = NetUtils.createRequest(getMethod(), params, new Responser(), new Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						mSyncing.set(false);
						onError("网络不给力");
					}
				});
				requestQueue.add(request);
				return true;
			}	
			catch (Exception e)
			{
				e.printStackTrace();
				// A throw from getParams or request creation releases the flag, so later syncs are
				// not blocked.
				mSyncing.set(false);
			}
		}
		return false;
	}
	
	public void cancelRequest()
	{
		// If no request has been created yet, the syncing flag is left unchanged.
		if(request != null)
		{
			request.cancel();
			mSyncing.set(false);
		}
	}
	
	protected abstract JSONObject getParams() throws Exception;

	protected abstract void onReady();

	protected abstract void onError(String msg);

	protected abstract String getMethod();

	protected abstract void parseResponse(JSONObject rsp) throws Exception;

	protected JSONObject cache()
	{
		try
		{
			// Entries are keyed by the method and the current params, so changing the params after
			// caching misses the stored entry.
			return NetUtils.getCache(mContext, getMethod(), getParams());
		}
		catch (Exception e)
		{}
		return null;
	}

	protected void cache(JSONObject rsp)
	{
		try
		{
			NetUtils.putCache(mContext, getMethod(), getParams(), rsp);
		}
		catch (Exception e)
		{}
	}

	public void clearCache()
	{
		try
		{
			NetUtils.clearCache(mContext, getMethod(), getParams());
		}
		catch (Exception e)
		{}
	}

	protected boolean isSupportCache()
	{
		return true;
	}

	protected class Responser implements Response.Listener<JSONObject>
	{
		@Override
		public void onResponse(JSONObject rsp)
		{
			// The flag is cleared first, so it is free even when parsing throws.
			mSyncing.set(false);
			try
			{
				parseResponse(rsp);
				isReady = true;
				if (isSupportCache())
				{
					cache(rsp);
					// A fresh network result is marked as not coming from the cache, even though
					// it has just been stored there.
					isCached = false;
				}
				setLastUpdateTime();
				onReady();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Any parse exception, such as a missing key, reaches onError with an empty
				// message, and setLastUpdateTime and onReady are skipped.
				onError("");
			}
		}
	}
}
