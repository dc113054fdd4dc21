/*
 * Registers a new video for an uploaded file with the "video_create" method and keeps the video id
 * returned under "VID". The caller builds it with the user key and upload id and may chain the
 * final setters for title, description, tag, recording time and location. The caller then
 * implements onReady and onError and reads getNewVideoId. Every optional value is copied into the
 * body only when getParams runs.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.dalretra.sx.sdk.vshare.utils.DateUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成新视频的请求
 */
public abstract class VideoCreateRequest extends BaseRequest {

    private static final String TAG = VideoCreateRequest.class.getSimpleName();
    private String userKey;
    private String uploadId;
    private String loc_addr;
    /**
     * Boxed Double, so an unset coordinate stays null and getParams leaves it out of the body.
     */
    private Double loc_lon;
    private Double loc_lat;
    private String title;
    private String author;
    private Date createTime;
    private String category;
    private String describe;
    private String tag;
    private String newVideoId;

    /**
     * 构建请求
     * @param context 上下文
     * @param userKey 用户标示
     * @param uploadId 上传确认ID
     */
    public VideoCreateRequest(Context context, RequestQueue queue, String userKey, String uploadId) {
        super(context, queue);
        this.userKey = userKey;
        this.uploadId = uploadId;
        tryLoadCache();
    }

    /**
     * 设置经、纬度信息
     * @param addr String 地址
     * @param lon Double 经度
     * @param lat Double 纬度
     * @return 返回当前对象，便于链式设置
     */
    public final VideoCreateRequest setLocation(String addr, Double lon, Double lat) {
        // The three location values are set together; passing null for any of them removes that
        // key from the body.
        this.loc_addr = addr;
        this.loc_lon = lon;
        this.loc_lat = lat;
        return this;
    }

    public final VideoCreateRequest setTitle(String title) {
        this.title = title;
        return this;
    }

    public final VideoCreateRequest setDescribe(String describe) {
        this.describe = describe;
        return this;
    }

    public final VideoCreateRequest setTag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * 配置录制时间
     * @param createTime 录制时间
     */
    public final VideoCreateRequest setCreateTime(Date createTime) {
        this.createTime = createTime;
        return this;
    }

    /**
     * 获取生成的视频ID
     * @return String 视频ID
     */
    public final String getNewVideoId() {
        // Null until parseResponse has stored the VID from the reply.
        return newVideoId;
    }

    @Override
    protected boolean isSupportCache() {
        return false;
    }

    @Override
    protected String getMethod() {
        return "video_create";
    }

    @Override
    protected JSONObject getParams() throws JSONException {
        // Android's JSONObject.put removes a key whose value is null, so any field that was never
        // set is absent from the body rather than sent as null. A NaN or infinite coordinate makes
        // put throw JSONException.
        JSONObject params = new JSONObject();
        params.put("UserKey", userKey);
        params.put("UploadId", uploadId);
        params.put("Title", this.title);
        params.put("Author", this.author);
        params.put("CreateTime", DateUtils.toJSONDate(this.createTime));
        params.put("Category", this.category);
        params.put("Describe", this.describe);
        params.put("Tag", this.tag);
        params.put("AddrStr", this.loc_addr);
        params.put("Longitude", this.loc_lon);
        params.put("Latitude", this.loc_lat);
        return params;
    }

    @Override
    protected void parseResponse(JSONObject response) throws JSONException {
        // getString throws JSONException if the reply has no VID, which leaves newVideoId null.
        newVideoId = response.getString("VID");
    }

    @Override
    protected abstract void onReady();

    @Override
    protected abstract void onError(String error);
}
