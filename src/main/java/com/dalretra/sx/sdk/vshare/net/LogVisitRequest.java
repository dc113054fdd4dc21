/*
 * Records one visit to a target on behalf of a user key by sending the "log_visit" method with
 * UserKey and Target, then keeps the Total from the reply for getTotal. Nothing is cached, and the
 * completion and error hooks do no work.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访客数量+1的数据请求
 *
 *
 */
public class LogVisitRequest extends BaseRequest {
    private static final String TAG = LogVisitRequest.class.getSimpleName();

    private final String userKey;
    private final String target;

    /**
     * Stays 0 until a response is parsed; a later failed send leaves the previous value in place.
     */
    private int total = 0;

    public LogVisitRequest(Context c, RequestQueue requestQueue, String userKey, String target) {
        super(c, requestQueue);
        this.userKey = userKey;
        this.target = target;
    }

    @Override
    protected void configRequest(Request r) {
        // Volley starts with a 5000 ms timeout and allows 3 retries; with a backoff multiplier of
        // 1 each retry doubles the timeout, giving 5, 10, 20 and 40 seconds.
        r.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        super.configRequest(r);
    }

    public int getTotal() {
        return total;
    }

    @Override
    protected boolean isSupportCache() {
        return false;
    }

    @Override
    protected String getMethod() {
        return "log_visit";
    }

    @Override
    protected JSONObject getParams() throws JSONException {
        JSONObject p = new JSONObject();
        p.put("UserKey", userKey);
        p.put("Target", target);
        return p;
    }

    @Override
    protected void parseResponse(JSONObject response) throws JSONException {
        total = response.getInt("Total");
    }

    @Override
    protected void onReady() {

    }

    @Override
    protected void onError(String message) {

    }
}
