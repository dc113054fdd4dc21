/*
 * Fetches one user's profile by sending the user key to the "user_id" method and copying seven
 * string fields from the JSON reply into this object. getParams builds the body, parseResponse
 * fills the fields, and callers implement onReady and onError and read the results through the
 * getters. When the queried key matches the key stored in preferences, four of the fields are also
 * written back to preferences.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.dalretra.sx.sdk.vshare.utils.PrefUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询用户资料的请求
 */
public abstract class UserInfoQuery extends BaseRequest {

    private static final String TAG = UserInfoQuery.class.getSimpleName();
    private String userKey;
    private String userId;
    private String userName;
    private String userEmail;
    private String userMobile;
    private String userProvince;
    private String userCity;
    private String userDepartment;

    public UserInfoQuery(Context context, RequestQueue queue, String userKey) {
        super(context, queue);
        this.userKey = userKey;
    }
    
    @Override
    protected void configRequest(Request req) {
        // Volley times out each attempt after 5 s and retries up to 3 times. With a backoff
        // multiplier of 1.0 the timeout doubles on each retry, so the attempts wait 5, 10, 20 and
        // 40 s.
        req.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        super.configRequest(req);
    }

    @Override
    protected String getMethod() {
        return "user_id";
    }

    @Override
    protected JSONObject getParams() {
        JSONObject params = new JSONObject();
        try {
            // Android's JSONObject removes a key whose value is null, so a null userKey sends an
            // empty object.
            params.put("UserKey", userKey);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return params;
    }

    @Override
    protected void parseResponse(JSONObject response) throws JSONException {
        // getString throws on the first missing key and leaves the earlier fields set. If Email is
        // absent, userId and userName hold new values, the rest keep their old ones, and
        // preferences are not touched.
        userId = response.getString("UserId");
        userName = response.getString("Name");
        userEmail = response.getString("Email");
        userMobile = response.getString("Mobile");
        userProvince = response.getString("Province");
        userCity = response.getString("City");
        userDepartment = response.getString("Department");
        // StringUtils.equals is null-safe and treats two nulls as equal. Only id, email, name and
        // mobile are saved; province, city and department live only in this object.
        if (StringUtils.equals(userKey, PrefUtils.getUserKey(mContext))) {
            PrefUtils.setUserId(mContext, userId);
            PrefUtils.setUserEmail(mContext, userEmail);
            PrefUtils.setUserName(mContext, userName);
            PrefUtils.setUserMobile(mContext, userMobile);
        }
    }

    @Override
    protected abstract void onReady();

    @Override
    protected abstract void onError(String error);

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public String getUserProvince() {
        return userProvince;
    }

    public String getUserCity() {
        return userCity;
    }

    public String getUserDepartment() {
        return userDepartment;
    }
}
