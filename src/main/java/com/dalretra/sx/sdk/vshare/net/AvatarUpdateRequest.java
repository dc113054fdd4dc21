package com.dalretra.sx.sdk.vshare.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalretra.sx.sdk.vshare.utils.Base64;
import com.dalretra.sx.sdk.vshare.utils.Const;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

/**
 * Uploads an avatar image outside the BaseRequest flow. request reads the whole file,
 * Base64-encodes it, and posts it with the key to AVATAR_URL_PREFIX + avatarId. Any Volley
 * response calls onReady, and its body is ignored. A Volley error, or any exception before
 * queuing, calls onError.
 */
public abstract class AvatarUpdateRequest {
	private final static String TAG = AvatarUpdateRequest.class.getSimpleName();
	
	private final Context c;
	private RequestQueue requestQueue;
	private String image_file;
	
	public AvatarUpdateRequest(Context c, RequestQueue requestQueue)
	{
		this.c = c;
		this.requestQueue = requestQueue;
	}
	
	/**
	 * The path given to the most recent request call, or null before the first one.
	 */
	public String getImageFile(){
		return image_file;
	}
	
	public void request(String key, String avatarId, String image_file){ 
		// Stored before the read, so getImageFile reports the path even when reading fails and
		// onError fires.
		this.image_file = image_file;
		
		try {
			// The file is read entirely into memory; a missing or unreadable file throws here and
			// the request is never queued.
			byte[] bytes = FileUtils.readFileToByteArray(new File(image_file));
			
			JSONObject params = new JSONObject()
					.put("Key", key)
					.put("Avatar", Base64.encodeBase64String(bytes));
			JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, 
					Const.AVATAR_URL_PREFIX + avatarId, 
					params, 
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							onReady();
						}
					}, 
					new Response.ErrorListener(){
						@Override
						public void onErrorResponse(VolleyError error){
							onError();
						}
					}
					);
			
			// Every avatar request shares this tag, so the queue can cancel them as a group.
			request.setTag(TAG);
			// Timeout 15000 ms, up to 3 retries, backoff multiplier 1.2, allowing for a large
			// Base64 body.
			request.setRetryPolicy(new DefaultRetryPolicy(15000,3,1.2f));
			requestQueue.add(request);
		} catch (Exception e) {
			onError();
		}
	}
	
	protected abstract void onReady();
	protected abstract void onError();
	
}
