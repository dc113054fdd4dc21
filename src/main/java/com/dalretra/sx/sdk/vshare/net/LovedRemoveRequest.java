/*
 * Asks to remove a user's love of a resource through "loved_remove", sending only UserKey and
 * LovedId, and reads back the resulting Total and LovedList. Unlike the other loved requests here
 * it sends no LovedUserId and reads no Loved flag. setLovedId retargets an instance, and
 * subclasses handle onReady and onError.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.dalretra.sx.sdk.vshare.model.Loved;
import com.dalretra.sx.sdk.vshare.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取消对某个资源的喜欢请求
 *
 *
 */
public abstract class LovedRemoveRequest extends BaseRequest {
    private static final String TAG = LovedRemoveRequest.class.getSimpleName();

    private String userKey;
    private String LovedId;

    private int Total = 0;
    private List<Loved> LovedList = new ArrayList<>();

    public LovedRemoveRequest(Context c, RequestQueue requestQueue, String userKey, String LovedId) {
        super(c, requestQueue);
        this.userKey = userKey;
        this.LovedId = LovedId;
    }

    @Override
    protected void configRequest(Request r) {
        r.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        super.configRequest(r);
    }

    public void setLovedId(String LovedId) {
        this.LovedId = LovedId;
    }

    public int getTotal() {
        return Total;
    }

    public final List<Loved> getLovedList() {
        return LovedList;
    }

    @Override
    protected boolean isSupportCache() {
        return false;
    }

    @Override
    protected String getMethod() {
        return "loved_remove";
    }

    @Override
    protected JSONObject getParams() {
        JSONObject p = new JSONObject();
        try {
            p.put("UserKey", userKey);
            p.put("LovedId", LovedId);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return p;
    }

    @Override
    protected void parseResponse(JSONObject p) throws JSONException {
        // Total is set before LovedList is read; if LovedList is missing, the new total sits
        // beside the old entries.
        Total = p.getInt("Total");

        JSONArray lovedList = p.getJSONArray("LovedList");
        // Emptied first so the list reflects only this response; entries are built in array order
        // from UserId and CreateDate, with null passed as the date parser's second argument.
        LovedList.clear();

        for (int i = 0; i < lovedList.length(); i++) {
            JSONObject item = lovedList.getJSONObject(i);
            Loved loved = new Loved(item.getString("UserId"),
                    DateUtils.parseJSONDate(item.getString("CreateDate"), null));
            LovedList.add(loved);
        }
    }

    @Override
    abstract protected void onReady();

    @Override
    abstract protected void onError(String message);
}
