/*
 * Fetches suggested friends for a user key through sns_recommend and keeps them in
 * recommendFriends, which each parsed reply replaces as a whole. It leaves isSupportCache to the
 * base class. The constructor calls tryLoadCache after both the list initialiser and the userKey
 * assignment have run.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.dalretra.sx.sdk.vshare.model.FriendRecommend;
import com.dalretra.sx.sdk.vshare.utils.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友推荐接口
 */
public abstract class FriendRecommendRequest extends BaseRequest {

    private static final String TAG = FriendRecommendRequest.class.getSimpleName();

    private String userKey;

    private final List<FriendRecommend> recommendFriends = new ArrayList<FriendRecommend>();


    public FriendRecommendRequest(Context context,
            RequestQueue queue, String userKey) {
        super(context, queue);
        this.userKey = userKey;
        tryLoadCache();
    }

    public final List<FriendRecommend> getRecommendFriends() {
        return recommendFriends;
    }

    @Override
    protected String getMethod() {
        return "sns_recommend";
    }

    @Override
    protected JSONObject getParams() throws JSONException {
        return new JSONObject().put("UserKey", userKey);
    }

    @Override
    protected void parseResponse(JSONObject response)
            throws JSONException, ParseException {
        // The list is cleared before Results is read, so a missing array or a bad entry leaves
        // only the items parsed before the exception.
        recommendFriends.clear();
        JSONArray results = response.getJSONArray("Results");
        for (int i = 0; i < results.length(); i++) {
            JSONObject item = results.getJSONObject(i);
            recommendFriends.add(new FriendRecommend(
                    item.getString("FriendId"),
                    item.getString("Name"),
                    item.getString("Mobile"),
                    DateUtils.parseJSONDate(item.getString("Registered"))
                    ));
        }
    }



    @Override
    protected abstract void onReady();

    @Override
    protected abstract void onError(String message);
}
