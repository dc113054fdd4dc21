/*
 * Removes one video by sending the user key and video id to the "video_remove" method. Nothing is
 * read from the reply. Callers implement onReady and onError, and getVideoId returns the id given
 * to the constructor, so the handler knows which video was removed.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除指定视频的请求
 */
public abstract class VideoRemoveRequest extends BaseRequest {

    private static final String TAG = VideoRemoveRequest.class.getSimpleName();
    private String userKey;
    private String videoId;

    /**
     * 构造请求
     * @param context
     * @param userKey
     * @param videoId
     */
    public VideoRemoveRequest(Context context, RequestQueue queue, String userKey, String videoId) {
        super(context, queue);
        this.userKey = userKey;
        this.videoId = videoId;
    }

    /**
     * @return 视频ID
     */
    public String getVideoId() {
        return videoId;
    }

    @Override
    protected boolean isSupportCache() {
        return false;
    }
    @Override
    protected String getMethod() {
        return "video_remove";
    }

    @Override
    protected JSONObject getParams() {
        // A JSONException is only logged, and the object returned may then lack VID. A null
        // videoId also leaves that key out.
        JSONObject params = new JSONObject();
        try {
            params.put("UserKey", this.userKey);
            params.put("VID", this.videoId);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return params;
    }

    @Override
    protected void parseResponse(JSONObject response) {
    }

    @Override
    protected abstract void onReady();

    @Override
    protected abstract void onError(String error);
}
