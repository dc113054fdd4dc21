/*
 * Sends an email address and a password as Email and Password to the user_registe method, with
 * caching off and no user key. The reply is ignored and both callbacks are empty, so nothing
 * observes the outcome unless a subclass overrides them.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;

import com.android.volley.RequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮箱注册接口
 */
public class EmailRegisterRequest extends BaseRequest {

    private String email;

    private String pwd;

    public String getEmail() {
        return email;
    }

    public String getPwd() {
        return pwd;
    }

    public EmailRegisterRequest(Context context, RequestQueue queue, String email, String pwd) {
        super(context, queue);
        this.email = email;
        this.pwd = pwd;
    }

    @Override
    protected boolean isSupportCache() {
        return false;
    }

    @Override
    protected String getMethod() {
        return "user_registe";
    }

    @Override
    protected JSONObject getParams() throws JSONException {
        return new JSONObject()
                .put("Email", email)
                .put("Password", pwd);

    }

    @Override
    protected void parseResponse(JSONObject response) throws Exception {
        //do nothing
    }

    @Override
    protected void onReady() {

    }

    @Override
    protected void onError(String message) {

    }

}
