/*
 * Checks an email address against the user_exists method, sending only Email, and reports through
 * isNew whether the server said it does not exist yet. isNew is false until a reply has been
 * parsed, so a failed or pending request reads the same as an existing address. Both callbacks are
 * empty.
 */
package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;

import com.android.volley.RequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailValidateRequest extends BaseRequest {

	private Context context;

	private String email;

	private boolean isNew = false;

	public EmailValidateRequest(Context context, RequestQueue queue,
			String email) {
		super(context, queue);
		this.email = email;
		this.context = context;
	}

	public boolean isNew() {
		return isNew;
	}

	@Override
	protected String getMethod() {
		return "user_exists";
	}

	@Override
	protected JSONObject getParams() throws JSONException {
		JSONObject params = new JSONObject();
		params.put("Email", email);
		return params;

	}

	@Override
	protected void parseResponse(JSONObject response) throws Exception {
		// isNew is the opposite of the Exist value. A missing key throws JSONException and isNew
		// keeps its previous value.
		this.isNew = !response.getBoolean("Exist");

	}

	@Override
	protected void onReady() {

	}

	@Override
	protected void onError(String message) {

	}

}
