/*
 * Creates a video message from an upload id, a position and an address through the
 * "video_message_create" method, and keeps the id of the new message from the MSGID field of the
 * reply. All inputs are fixed in the constructor. getParams turns them into the body,
 * parseResponse stores the id, and callers implement onReady and onError and then read
 * getNewMessageId.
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
 */
public abstract class VideoMessagePostRequest extends BaseRequest {

    private static final String TAG = VideoMessagePostRequest.class.getSimpleName();
    private String userKey;
    private String uploadId;
    /**
     * Primitive doubles, so the coordinates are always sent; 0.0 goes out as a real value rather
     * than being left out.
     */
    private double longitude;
    private double latitude;
    private String addrStr;
    private Date validDate;
    private String newMessageId;

    /**
     * 发送用户短信的请求
     * @param context
     * @param userKey 用户Key
     * @param uploadId 上传ID
     * @param longitude 经度
     * @param latitude 纬度
     * @param addrStr 地址
     * @param validDate 有效期
     */
    public VideoMessagePostRequest(Context context, RequestQueue queue, String userKey, String uploadId,
                                   double longitude, double latitude,
                                   String addrStr, Date validDate) {
        super(context, queue);
        this.userKey = userKey;
        this.uploadId = uploadId;
        this.longitude = longitude;
        this.latitude = latitude;
        this.addrStr = addrStr;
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
        return "video_message_create";
    }

    @Override
    protected JSONObject getParams() throws JSONException {
        JSONObject param = new JSONObject();
        param.put("UserKey", this.userKey);
        param.put("UploadId", this.uploadId);
        // put(String, double) throws JSONException for a NaN or infinite value, and that exception
        // propagates out of getParams.
        param.put("Longitude", this.longitude);
        param.put("Latitude", this.latitude);
        param.put("AddrStr", this.addrStr);
        // Example: with validDate one day ahead the key is included, and with a date an hour ago
        // it is dropped. validDate must be non-null because getTime is called on it.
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
