/*
 * Deletes one video message by sending the user key and message id to the "video_message_delete"
 * method. No data is taken from the reply, so after onReady the caller can only read back the
 * message id it supplied, for example to drop that entry from a local list.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除视频短信的请求
 */
public abstract class VideoMessageRemoveRequest extends BaseRequest {

    private static final String TAG = VideoMessageRemoveRequest.class.getSimpleName();
    private String userKey;
    private String messageId;

    /**
     * 构造请求
     * @param context
     * @param userKey
     * @param messageId
     */
    public VideoMessageRemoveRequest(Context context, RequestQueue queue, String userKey, String messageId) {
        super(context, queue);
        this.userKey = userKey;
        this.messageId = messageId;
    }

    /**
     * @return 获取原始短信ID
     */
    public String getMessageId() {
        return messageId;
    }

    @Override
    protected boolean isSupportCache() {
        return false;
    }

    @Override
    protected String getMethod() {
        return "video_message_delete";
    }

    @Override
    protected JSONObject getParams() {
        // put with a null value removes the key, so a null messageId sends no MsgId. Any
        // JSONException is only logged, and the partly filled object is still returned.
        JSONObject params = new JSONObject();
        try {
            params.put("UserKey", this.userKey);
            params.put("MsgId", this.messageId);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());

        }
        return params;
    }

    /**
     * Left empty because the reply carries nothing this request keeps.
     */
    @Override
    protected void parseResponse(JSONObject response) {
    }

    @Override
    protected abstract void onReady();

    @Override
    protected abstract void onError(String error);
}
