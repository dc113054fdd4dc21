/*
 * Looks up the user id this app holds for a mobile number, scoped to the app's channel, via
 * "thirdparty_user_find". The mobile is fixed at construction, and getParams pairs it with
 * PrefUtils.getAppId. parseResponse stores the returned UserId, which getResult and isFound read
 * afterwards.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.dalretra.sx.sdk.vshare.utils.PrefUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据手机号查找该用户在自己应用中的userId
 * 
 */
public abstract class ThirdpartyUserFind extends BaseRequest {
	// ===========================================================
	// Fields
	// ===========================================================
	private String mobile;
	/**
	 * Stays null until a response carries a non-null UserId; parseResponse never clears it, so a
	 * later response without one keeps the earlier value.
	 */
	private String userId = null;

	// ===========================================================
	// Constructors
	// ===========================================================
	public ThirdpartyUserFind(Context context, RequestQueue queue, String mobile) {
		super(context, queue);
		this.mobile = mobile;
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================
	public String getResult() {
		return this.userId;
	}

	/**
	 * False for null and for an empty string. For example, a response with "UserId": "" gives
	 * getResult() == "" but isFound() == false.
	 */
	public boolean isFound() {
		return !StringUtils.isEmpty(this.userId);
	}

	// ===========================================================
	// Methods for/from SuperClass
	// ===========================================================
	@Override
	protected void configRequest(Request<?> req) {
		// Uses the same retry setup as the other third-party requests: a 5000 ms initial timeout,
		// three retries and the default backoff multiplier.
		req.setRetryPolicy(new DefaultRetryPolicy(5000, 3,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		super.configRequest(req);
	}

	@Override
	protected String getMethod() {
		return "thirdparty_user_find";
	}

	@Override
	protected JSONObject getParams() throws JSONException {
		return new JSONObject().put("Mobile", mobile).put(
				"ChannelId", PrefUtils.getAppId(mContext));
	}

	@Override
	protected void parseResponse(JSONObject json) throws JSONException {
		// Both checks are needed so that an explicit JSON null is treated like an absent key, and
		// userId stays untouched.
		if (json.has("UserId")
				&& !json.isNull("UserId")) {
			userId = json.getString("UserId");
		}
	}
}
