/*
 * Asks for a verification code for a phone number via "user_validate", sending the number as
 * Mobile together with the device model. The reply body is not read, and no cache is used.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;

import com.android.volley.RequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取验证码
 *
 */
public class MobileVerificationCodeRequest extends BaseRequest {
    private String phone;
    /**
     * Holds its own reference to the constructor's Context in addition to passing it to super.
     */
    private Context context;

    public MobileVerificationCodeRequest(Context c, RequestQueue requestQueue, String phoneNum) {
        super(c, requestQueue);
        context = c;
        this.phone = phoneNum;
    }

    @Override
    protected boolean isSupportCache() {
        return false;
    }

    @Override
    protected String getMethod() {
        return "user_validate";
    }

    @Override
    protected JSONObject getParams() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("Mobile", phone).put("Device", android.os.Build.MODEL);
        return json;
    }

    @Override
    protected void parseResponse(JSONObject p) throws Exception {
    }

    @Override
    protected void onReady() {

    }

    @Override
    protected void onError(String message) {

    }

}
