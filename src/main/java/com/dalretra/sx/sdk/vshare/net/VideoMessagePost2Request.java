/*
 * Creates a video message for an existing video id through the "video_message_create2" method,
 * without any location data, and keeps the new message id from MSGID. The body matches
 * VideoMessagePostRequest, except that the video is named by VID instead of an upload id and no
 * coordinates or address are sent.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.dalretra.sx.sdk.vshare.utils.DateUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发出视频的请求
 * 不需要配置位置信息
 */
public abstract class VideoMessagePost2Request extends BaseRequest {

    private String userKey;
    private String videoId;
    private Date validDate;
    private String newMessageId;

    /**
     * 发送用户短信的请求
     * @param context
     * @param userKey 用户Key
     * @param videoId 视频ID
     * @param validDate 有效期
     */
    public VideoMessagePost2Request(Context context, RequestQueue queue, String userKey, String videoId,
                                    Date validDate) {
        super(context, queue);
        this.userKey = userKey;
        this.videoId = videoId;
        this.validDate = validDate;
    }

    public String getNewMessageId() {
        return this.newMessageId;
    }
    @Override
    protected boolean isSupportCache() {
        return false;
    }

    @Override
    protected String getMethod() {
        return "video_message_create2";
    }

    @Override
    protected JSONObject getParams() throws JSONException {
        JSONObject param = new JSONObject();
        param.put("UserKey", this.userKey);
        param.put("VID", this.videoId);
        // validDate must not be null. It is sent only when strictly later than the current time; a
        // date equal to or before now leaves ValidDate out of the body.
        if (validDate.getTime() > (new Date()).getTime()) {
            param.put("ValidDate", DateUtils.toJSONDate(validDate));
        }
        return param;
    }

    @Override
    protected void parseResponse(JSONObject response) throws JSONException {
        newMessageId = response.getString("MSGID");
    }

    @Override
    protected abstract void onReady();

    @Override
    protected abstract void onError(String error);
}
