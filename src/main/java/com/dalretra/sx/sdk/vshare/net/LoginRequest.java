/*
 * Signs a user in with a phone number and verification code through the "user_auth" method,
 * sending the device model as well. It keeps the UserKey and NewUser flag from the reply, and
 * subclasses must supply onReady and onError to act on the outcome.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录请求
 *
 *
 */

public abstract class LoginRequest extends BaseRequest {
    private String userKey;
    private String phoneNum;
    private boolean isNewUser = false;
    private String code; // 验证码

    public LoginRequest(Context c, RequestQueue requestQueue, String phoneNum, String code) {
        super(c, requestQueue);
        this.code = code;
        this.phoneNum = phoneNum;
    }

    @Override
    protected void configRequest(Request r) {
        r.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        super.configRequest(r);
    }

    /**
     * 是否为新用户
     */
    public boolean isNewUser() {
        return isNewUser;
    }

    @Override
    protected String getMethod() {
        return "user_auth";
    }

    @Override
    protected boolean isSupportCache() {
        return false;
    }

    @Override
    protected JSONObject getParams() throws JSONException {
        JSONObject json = new JSONObject();
        // put returns the same JSONObject, so the three fields chain onto one object; Device is
        // the handset model from android.os.Build.
        json.put("Id", phoneNum).put("Device", android.os.Build.MODEL).put("Validate", code);
        return json;
    }

    public String getUserKey() {
        return userKey;
    }

    @Override
    protected void parseResponse(JSONObject p) throws Exception {
        // UserKey is stored before NewUser is read, so if NewUser is missing or not a boolean,
        // getUserKey already returns the new key while isNewUser keeps its earlier value.
        userKey = p.getString("UserKey");
        isNewUser = p.getBoolean("NewUser");
    }

    @Override
    abstract protected void onReady();

    @Override
    abstract protected void onError(String message);
}
