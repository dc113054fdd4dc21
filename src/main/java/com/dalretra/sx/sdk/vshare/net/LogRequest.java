/*
 * Reports a single statistics event to log_stat. The caller picks an integer type, from the
 * constants below or its own value, plus optional visitor and target strings. One 15 s attempt is
 * made and nothing is cached. The reply and both callbacks are ignored, so a lost log entry is
 * never reported back.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * log提交
 * 
 */
public class LogRequest extends BaseRequest {

    private static final String TAG = LogRequest.class.getSimpleName();

		/**
		 * The grouped codes are offsets from a base, so TYPE_USER_EXIT is 10001, TYPE_USER_START
		 * is 10002 and TYPE_USER_CLOSE is 10003.
		 */
		private static final int TYPE_USER_BASE      = 10000;
		public static final int TYPE_USER_EXIT      = TYPE_USER_BASE + 1; //退出登录
		public static final int TYPE_USER_START     = TYPE_USER_BASE + 2; //启动登录
		public static final int TYPE_USER_CLOSE     = TYPE_USER_BASE + 3; //隐身
		public static final int TYPE_THIRDPARTY_BASE = 30000;
		public static final int TYPE_THIRDPARTY_EVENT = 30001; //第三方事件

		public static final int TYPE_APP_CREATE = 40000;
		public static final int TYPE_APP_EXIT = 40001;


      /**
       *视频分享事件
       */
	public static final int VIDEO_SHARE_TYPE = 86000;//分享

	public static final int FRIEND_SHARE_TYPE = 1000; // 朋友圈

	public static final int FENSI_SHARE_TYPE = 2000; // 粉丝

		private static final int TYPE_ACTIVITY_BASE = 20000;
		/**
		 * The activity lifecycle codes follow the same scheme from 20000, running from 20001 to
		 * 20004.
		 */
		public static final int TYPE_ACTIVITY_CREATE  = TYPE_ACTIVITY_BASE + 1; //启动
		public static final int TYPE_ACTIVITY_RESUME  = TYPE_ACTIVITY_BASE + 2; //前端可视
		public static final int TYPE_ACTIVITY_PAUSE   = TYPE_ACTIVITY_BASE + 3; //部分不可视 (有可能锁屏)
		public static final int TYPE_ACTIVITY_DESTORY = TYPE_ACTIVITY_BASE + 4; //销毁
		public static final int TYPE_CUSTOM = 100000;
	
	/** 邀请注册 */
	public static final int TYPE_INVITE = 300001;


    /**
     * Sent as a JSON number under Type, with no check that it is one of the constants above.
     */
    private final int type;

    private final String userKey;

    private final String visitor;

    private final String target;

    public LogRequest(Context context, RequestQueue queue, String userKey, int type,
            String visitor, String target) {
        super(context, queue);

        this.userKey = userKey;
        this.type = type;
        this.visitor = visitor;
        this.target = target;
    }

    @Override
    protected void configRequest(Request r) {
        // 15s timeout, no retries
        r.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0F));
        super.configRequest(r);
    }

    @Override
    protected boolean isSupportCache() {
        return false;
    }

    @Override
    protected String getMethod() {
        return "log_stat";
    }

    @Override
    protected JSONObject getParams() throws JSONException {
        JSONObject params = new JSONObject();

        params.put("UserKey", userKey);
        params.put("Type", type);
        // Empty or null visitor and target strings are left out, so a log entry may carry only
        // UserKey and Type.
        if (!StringUtils.isEmpty(visitor)) {
            params.put("Visitor", visitor);
        }
        if (!StringUtils.isEmpty(target)) {
            params.put("Target", target);
        }

        return params;
    }

    @Override
    protected void parseResponse(JSONObject response) {
       //donothing
    }

    @Override
    protected void onReady() {

    }

    @Override
    protected void onError(String message) {

    }

}
