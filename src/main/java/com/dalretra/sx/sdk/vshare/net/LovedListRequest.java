/*
 * Fetches the loved list for a resource through "loved_list", sending UserKey, LovedId and
 * LovedUserId. The reply gives a Total, a Loved flag exposed as isMyLoved, and entries turned into
 * Loved objects holding a user id and a parsed creation date. setLoved points the same instance at
 * other ids before its next send.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;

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
 * 喜欢某某的用户列表请求
 */
public abstract class LovedListRequest extends BaseRequest {
    private static final String TAG = LovedListRequest.class.getSimpleName();

    private String userKey;
    private String lovedUserId;
    private String lovedId;

    private int Total = 0;
    private boolean mLoved = false;
    /**
     * getLovedList returns this list itself, so holders of it see later parses change it in place;
     * final on the getter only blocks overriding.
     */
    private List<Loved> LovedList = new ArrayList<>();

    public LovedListRequest(Context c, RequestQueue requestQueue, String userKey, String LovedId, String LovedUserId) {
        super(c, requestQueue);
        this.userKey = userKey;
        this.lovedId = LovedId;
        this.lovedUserId = LovedUserId;
    }

    @Override
    protected void configRequest(Request r) {
        r.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        super.configRequest(r);
    }

    public void setLoved(String LovedId, String LovedUserId) {
        this.lovedId = LovedId;
        this.lovedUserId = LovedUserId;
    }

    public int getTotal() {
        return Total;
    }

    public boolean isMyLoved() {
        return mLoved;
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
        return "loved_list";
    }

    @Override
    protected JSONObject getParams() throws JSONException {
        JSONObject p = new JSONObject();
        p.put("UserKey", userKey);
        p.put("LovedId", lovedId);
        p.put("LovedUserId", lovedUserId);
        return p;
    }

    @Override
    protected void parseResponse(JSONObject p) throws JSONException {
        // Total and Loved are assigned before the array is read, so a reply without LovedList
        // updates both while the old entries remain.
        Total = p.getInt("Total");
        mLoved = p.getBoolean("Loved");

        JSONArray lovedList = p.getJSONArray("LovedList");
        // Cleared before filling, so each response replaces the list; a reply with two items
        // leaves exactly two Loved objects whatever was there before.
        LovedList.clear();

        for (int i = 0; i < lovedList.length(); i++) {
            JSONObject item = lovedList.getJSONObject(i);
            // A missing UserId or CreateDate throws mid-loop, leaving only the items before it in
            // the list.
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
