/*
 * Classifies the device's connection, builds Volley requests, caches responses and sends blocking
 * HTTP posts. getNetType and the two availability checks read ConnectivityManager state. The
 * createRequest overloads give every Volley request the same tag, no caching and a single 5 s
 * attempt. The cache methods key entries by the request URL joined to its JSON parameters and
 * store strings through CacheUtils. Bytes are stored as Base64 text and objects as Java-serialized
 * bytes, so each getter reverses the matching putter. post_json wraps post with a JSON content
 * type and returns the body only for status 200.
 */
package com.dalretra.sx.sdk.vshare.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NetUtils {

	/**
	 * TAG is also set as the Volley request tag, so RequestQueue.cancelAll(TAG) would drop every
	 * request built here.
	 */
	static final String TAG = NetUtils.class.getSimpleName();

	/**
	 * The three labels getNetType can return.
	 */
	public interface Type {
		public static final String _WIFI = "WIFI";
		public static final String _GPRS = "GPRS";
		public static final String _CMWAP = "CMWAP";
	}

	/**
	 * Wi-Fi wins whenever it is connected, even alongside mobile data. A mobile-only connection is
	 * split into CMWAP or GPRS by the preferred APN. Any other state, including no connection at
	 * all, also yields GPRS.
	 */
	public static String getNetType(Context mContext) {
		ConnectivityManager conMan = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		// mobile 3G Data Network; a device without a mobile radio has no info for it
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State mobile = mobileInfo == null ? NetworkInfo.State.UNKNOWN : mobileInfo.getState();
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

		if (NetworkInfo.State.CONNECTED == wifi && NetworkInfo.State.CONNECTED == mobile) {
			return Type._WIFI;
		}

		if (NetworkInfo.State.CONNECTED != mobile && NetworkInfo.State.CONNECTED == wifi) {
			return Type._WIFI;
		}
		if (NetworkInfo.State.CONNECTED != wifi && NetworkInfo.State.CONNECTED == mobile) {

			// Reads the preferred APN from the telephony provider. If the query returns null,
			// moveToFirst throws, and the catch below reports GPRS.
			final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
			Cursor cursor = null;
			try {
				ContentResolver cr = mContext.getContentResolver();
				cursor = cr.query(PREFERRED_APN_URI, new String[] { "_id", "apn", "type" }, null, null, null);
				cursor.moveToFirst();
				// An empty result leaves the cursor after the last row, meaning no preferred APN
				// is set.
				if (cursor.isAfterLast()) {
					return Type._GPRS;
				}
				String apn = cursor.getString(1);
				// The match ignores case, so "cmwap" also gives CMWAP. CMNET and every other APN
				// name end as GPRS.
				if (apn.toUpperCase().equals("CMWAP")) {
					return Type._CMWAP;
				} else if (apn.toUpperCase().equals("CMNET")) {
					return Type._GPRS;
				} else {
					return Type._GPRS;
				}
			} catch (Exception ep) {
				ep.printStackTrace();
				return Type._GPRS;
			} finally {
				// The finally block closes the cursor on every return path above, including the
				// early returns inside the try.
				if (cursor != null) {
					cursor.close();
				}
			}

		} else {
			return Type._GPRS;
		}
	}

	/**
	 * Returns true as soon as any network of any type reports CONNECTED. A null array from the
	 * manager counts as offline.
	 */
	public static boolean isNetworkAvailable(Context c) {
		ConnectivityManager mgr = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] info = mgr.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Only the Wi-Fi state is checked, so a connected mobile network still gives false.
	 */
	public static boolean isWifiAvailable(Context c) {
		ConnectivityManager conMan = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State m_wifiState = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		return m_wifiState == NetworkInfo.State.CONNECTED;
	}
	
	public static RequestQueue createRequestQueue(Context context) {
		return Volley.newRequestQueue(context);
	}

	/**
	 * Builds a GET with no body. DefaultRetryPolicy(5000, 0, 0.0F) means a 5 s timeout and zero
	 * retries, so the backoff multiplier has no effect. setShouldCache(false) keeps Volley's own
	 * HTTP cache out of play; the cache methods below are separate from it.
	 */
	public static StringRequest createRequest(String url, Response.Listener<String> l, Response.ErrorListener el) {
		StringRequest request = new StringRequest(Request.Method.GET, url, l, el);
		request.setTag(TAG);
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0F));
		return request;
	}

	/**
	 * Builds a POST whose form fields come from params. Volley calls getParams when it encodes the
	 * body, so the map is read at send time, not when the request is built.
	 */
	public static StringRequest createRequest(String url, final Map<String, String> params, Response.Listener<String> l,
			Response.ErrorListener el) {
		StringRequest request = new StringRequest(Request.Method.POST, url, l, el) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}

		};
		request.setTag(TAG);
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0F));
		return request;
	}

	public static JsonObjectRequest createRequest(String method, JSONObject p, Response.Listener<JSONObject> l,
			Response.ErrorListener el) {

		// The URL is Const.API_URL with method appended, and p is sent as the JSON body; timeout,
		// retry and tag match the other builders.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Const.API_URL + method, p, l, el);
		request.setTag(TAG);
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0F));
		return request;
	}

	/**
	 * Every put and get here builds its key as url + "?" + params.toString(). For example, url "u"
	 * and params {"a":1} give u?{"a":1} before CacheUtils.makeKey. Because the key comes from the
	 * JSON text, a lookup hits an entry only if its parameters produce the same string.
	 */
	public static void clearCache(Context c, String url, JSONObject params) {
		CacheUtils.clear(c, CacheUtils.makeKey(url + "?" + params.toString()));
		Log.d(TAG, String.format("clearCache: %s?%s", url, params.toString()));
	}

	public static void putCache(Context c, String url, JSONObject params, JSONObject response) {
		putCache(c, url, params, response.toString());
	}

	public static void putCache(Context c, String url, JSONObject params, String response) {
		CacheUtils.put(c, CacheUtils.makeKey(url + "?" + params.toString()), response);
		Log.d(TAG, String.format("putCache: %s?%s", url, params.toString()));
	}

	/**
	 * Bytes are stored as Base64 text because CacheUtils stores strings; getCacheBytes decodes
	 * them back.
	 */
	public static void putCache(Context c, String url, JSONObject params, byte[] response) {
		try {
			putCache(c, url, params, Base64.encodeBase64String(response));
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.getMessage());
		}
	}
	
	/**
	 * Turns object into bytes with Java serialization before calling the byte overload. If object
	 * is not Serializable, writeObject throws an IOException that is only logged, and nothing is
	 * cached.
	 */
	public static void putCache(Context c, String url, JSONObject params, Object object) {
		try {
			ByteArrayOutputStream byteArrayOutput = new ByteArrayOutputStream();
			ObjectOutputStream output = new ObjectOutputStream(byteArrayOutput);
			output.writeObject(object);
			output.close();
			
			putCache(c, url, params, byteArrayOutput.toByteArray());
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		}
	}
	
	/**
	 * Reverses the object putCache: Base64 text becomes bytes, then readObject rebuilds the
	 * object. A miss or any stream or class error returns null, so callers cannot tell a miss from
	 * a corrupt entry.
	 */
	public static Object getCacheObject(Context c, String url, JSONObject params) {
		Object result = null;
		byte[] v = getCacheBytes(c, url, params);
		try {
			if (v != null) {
				ObjectInputStream input = new ObjectInputStream(new ByteArrayInputStream(v));
				result = input.readObject();
				input.close();
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.getMessage());
		} catch (StreamCorruptedException e) {
			Log.e(TAG, e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		} catch (ClassNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	
	/**
	 * Shared lookup used by getCacheBytes and getCache. Returns null when CacheUtils has no entry.
	 */
	public static String getCacheString(Context c, String url, JSONObject params) {
		String v = CacheUtils.get(c, CacheUtils.makeKey(url + "?" + params.toString()));
		if (v != null) {
			Log.d(TAG, "get cache data: " + url);
		}
		return v;
	}

	public static byte[] getCacheBytes(Context c, String url, JSONObject params) {
		byte[] result = null;
		String v = getCacheString(c, url, params);
		try {
			if (v != null) {
				result = Base64.decodeBase64(v);
			}
		} catch (UnsupportedEncodingException e) {
		}
		return result;
	}

	/**
	 * Returns null both on a miss and when the stored text is not valid JSON, since the
	 * JSONException is swallowed.
	 */
	public static JSONObject getCache(Context c, String url, JSONObject params) {
		JSONObject cache = null;
		String v = getCacheString(c, url, params);
		try {
			if (v != null) {
				cache = new JSONObject(v);
			}
		} catch (JSONException e) {
		}

		if (cache != null) {
			Log.d(TAG, String.format("getCache: %s?%s, %s", url, params.toString(), cache.toString()));
		} else {
			Log.d(TAG, String.format("getCache faild: %s?%s", url, params.toString()));
		}
		return cache;
	}

	public static String post_json(String url, JSONObject data) {
		return post_json(url, data.toString());
	}

	/**
	 * Sends data as the raw body with a JSON content type. Returns the body only for status 200
	 * and logs the body of any other status. Any exception, including connect or read timeouts,
	 * becomes null.
	 */
	public static String post_json(String url, String data) {
		Map<String, String> header = new HashMap<String, String>();
		header.put("Content-Type", "application/json;charset=utf-8");
		try {
			HttpResponse response = post(url, data, header);
			if (getResponseStatus(response)) {
				return getResponseString(response);
			} else {
				Log.e(TAG, getResponseString(response));
			}
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage());
		}
		return null;
	}

	/**
	 * Builds a new client and connection manager on every call, so no connections are reused
	 * between posts. Whatever execute throws passes to the caller.
	 */
	public static HttpResponse post(String url, String data, Map<String, String> header) throws Throwable {

		HttpParams params = new BasicHttpParams();
		// The same 5 s limit bounds waiting for a pooled connection, opening the socket and each
		// read.
		ConnManagerParams.setTimeout(params, 5000);
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 5000);

		HttpConnectionParams.setTcpNoDelay(params, true);

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		// With Expect: 100-continue on, the client sends the headers first and waits for the
		// server's go-ahead before sending the body.
		HttpProtocolParams.setUseExpectContinue(params, true);

		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);

		DefaultHttpClient httpClient = new DefaultHttpClient(conMgr, params);

		HttpPost post = new HttpPost(url);

		// header may be null. addHeader appends, so a name that is already present is sent twice
		// rather than replaced.
		if (header != null) {
			for (Map.Entry<String, String> e : header.entrySet()) {
				post.addHeader(e.getKey(), e.getValue());
			}
		}

		// The body is encoded as UTF-8, matching the charset named in post_json's Content-Type.
		post.setEntity(new StringEntity(data, HTTP.UTF_8));

		return httpClient.execute(post);
	}

	public static boolean getResponseStatus(HttpResponse response) {
		// Only exactly 200 counts as success; 201 or 204 return false.
		return response.getStatusLine().getStatusCode() == 200;
	}

	public static String getResponseString(HttpResponse response) {
		try {
			// Reads the whole entity into a string; a parse or I/O failure returns null.
			return EntityUtils.toString(response.getEntity());
		} catch (ParseException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}

}
