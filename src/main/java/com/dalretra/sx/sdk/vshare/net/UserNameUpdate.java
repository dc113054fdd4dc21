/*
 * Changes the user's nickname by passing the fixed setting key "Name" and the new value to the
 * generic settings update.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;

import com.android.volley.RequestQueue;

/**
 * 修改用户昵称的请求
 */
public abstract class UserNameUpdate extends UserSettingsUpdate {

    /**
     * 构造请求
     * @param context
     * @param userKey
     * @param name
     */
    public UserNameUpdate(Context context, RequestQueue queue, String userKey, String name) {
        super(context, queue, userKey, "Name", name);
    }
}
