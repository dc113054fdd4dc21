/*
 * Sends one key/value change for a user to the "user_settings" method and keeps the "Value" string
 * from the reply. Subclasses fix the setting name, as the nickname and password updates do.
 * Callers implement onReady and onError and read getReturnValue, which stays null until
 * parseResponse has run.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;

import com.android.volley.RequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户资料（昵称、密码等）的请求
 */
public abstract class UserSettingsUpdate extends BaseRequest {

    private String userKey;
    private String settingName;
    private String settingValue;
    private String returnValue;

    /**
     * 构造请求
     * @param context 上下文
     * @param queue 网络请求的队列
     * @param userKey 用户标示
     * @param settingName 设置的栏位名称
     * @param settingValue 设置的值
     */
    public UserSettingsUpdate(Context context, RequestQueue queue, String userKey, String settingName, String settingValue) {
        super(context, queue);
        this.userKey = userKey;
        this.settingName = settingName;
        this.settingValue = settingValue;
    }

    @Override
    protected String getMethod() {
        return "user_settings";
    }

    @Override
    protected JSONObject getParams() throws JSONException {
        JSONObject param =  new JSONObject();
        // Unlike UserInfoQuery.getParams, a JSONException here is not caught and propagates to the
        // caller. A null setting value just leaves the Value key out.
        param.put("UserKey", userKey);
        param.put("Key", settingName);
        param.put("Value", settingValue);
        return param;
    }

    @Override
    protected abstract void onReady();

    @Override
    protected abstract void onError(String error);

    public String getReturnValue() {
        return returnValue;
    }

    @Override
    protected void parseResponse(JSONObject response) throws JSONException {
        returnValue = response.getString("Value");
    }
}
