/*
 * Changes the user's password through the generic settings update, using the fixed setting key
 * "Password" with the new password as its value.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;

import com.android.volley.RequestQueue;

/**
 * 修改用户密码的请求
 */
public abstract class UserPasswordUpdate extends UserSettingsUpdate {

    /**
     * 构造请求
     * @param context
     * @param password 新的密码
     */
    public UserPasswordUpdate(Context context, RequestQueue queue, String userKey, String password) {
        super(context, queue, userKey, "Password", password);
    }
}
