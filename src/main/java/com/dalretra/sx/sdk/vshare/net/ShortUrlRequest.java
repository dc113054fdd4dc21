/*
 * Asks the server to shorten one long URL and keeps the answer for getShortUrl. The request
 * carries only the URL, turns caching off, and sets its own retry policy in configRequest before
 * the base configuration runs.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ShortUrlRequest extends BaseRequest {
    private static final String TAG = ShortUrlRequest.class.getSimpleName();
    private final static String method = "short_url";
    private final String longUrl;
    /**
     * Stays null until parseResponse reads SHORT_URL from a response.
     */
    private String shortUrl = null;

    public ShortUrlRequest(Context context, RequestQueue requestQueue, String longUrl) {
        super(context, requestQueue);
        this.longUrl = longUrl;
    }

    @Override
    protected void configRequest(Request r) {
        // Volley policy with a 10000 ms timeout and zero retries, so a slow reply fails once
        // instead of being sent again.
        r.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1));
        super.configRequest(r);
    }

    public String getShortUrl() {
        return shortUrl;
    }

    @Override
    protected boolean isSupportCache() {
        return false;
    }

    @Override
    protected String getMethod() {
        return method;
    }

    @Override
    protected JSONObject getParams() throws JSONException {
        JSONObject p = new JSONObject();
        p.put("URL", longUrl);
        return p;
    }

    @Override
    protected void parseResponse(JSONObject response) throws JSONException {
        shortUrl = response.getString("SHORT_URL");
    }
}
