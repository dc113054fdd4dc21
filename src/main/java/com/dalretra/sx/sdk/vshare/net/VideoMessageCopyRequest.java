/*
 * Asks the "video_message_copy" method to duplicate an existing video message with a new validity
 * date, and keeps the id of the copy from the MSGID field. The original id stays readable through
 * getMessageId, so a caller handling onReady can relate the copy back to its source.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.dalretra.sx.sdk.vshare.utils.DateUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 复制视频短信的请求
 */
public abstract class VideoMessageCopyRequest extends BaseRequest {

    private String userKey;
    private String messageId;
    private Date validDate;
    private String newMessageId;

    /**
     * 构造请求
     * @param context
     * @param userKey
     * @param messageId
     */
    public VideoMessageCopyRequest(Context context, RequestQueue queue, String userKey, String messageId, Date validDate) {
        super(context, queue);
        this.userKey = userKey;
        this.messageId = messageId;
        this.validDate = validDate;
    }

    /**
     * @return 获取原始短信ID
     */
    public String getMessageId() {
        return messageId;
    }

    /**
     * @return 复制生成的短信ID
     */
    public String getNewMessageId(){
        return newMessageId;
    }

    @Override
    protected boolean isSupportCache() {
        return false;
    }

    @Override
    protected String getMethod() {
        return "video_message_copy";
    }

    @Override
    protected JSONObject getParams() throws JSONException {
        JSONObject param = new JSONObject();
        param.put("UserKey", this.userKey);
        param.put("MsgId", this.messageId);
        // Unlike the two post requests, the validity date is always sent here, whether it lies in
        // the past or the future.
        param.put("ValidDate", DateUtils.toJSONDate(validDate));
        return param;
    }

    @Override
    protected void parseResponse(JSONObject response) throws JSONException {
        // A missing MSGID throws JSONException and leaves getNewMessageId returning null.
        newMessageId = response.getString("MSGID");
    }

    @Override
    protected abstract void onReady();

    @Override
    protected abstract void onError(String error);
}
