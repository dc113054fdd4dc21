/*
 * Wraps three server flows, app authorization, third-party login and session checking, as static
 * calls that share one lazily built Volley request queue. Each flow builds a request object,
 * overrides its onReady and onError hooks, starts it with sync(), and hands the outcome to a
 * caller callback while caching the results in PrefUtils. Login chains its steps: it stores the
 * user key, sends a log request, then queries user info, and it reports success only after that
 * query succeeds. validateSession reads back the user key stored by login.
 */
package com.dalretra.sx.sdk.vshare;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dalretra.sx.sdk.vshare.net.AppAuthRequest;
import com.dalretra.sx.sdk.vshare.net.LogRequest;
import com.dalretra.sx.sdk.vshare.net.ThirdLoginRequest;
import com.dalretra.sx.sdk.vshare.net.UserInfoQuery;
import com.dalretra.sx.sdk.vshare.utils.PrefUtils;

public class SDKInit {
	 private static Object sync_obj = new Object();
	 private static RequestQueue mRequestQueue = null;
	 
	 /**
	  * The queue is created once, under the lock, from the application context so that it does not
	  * hold an Activity; every later call returns the same instance.
	  */
	 public static RequestQueue requestQueue(Context context){
		 synchronized (sync_obj) {
			 if (mRequestQueue == null ) {
				 mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
			 }
		 }
		 
		 return mRequestQueue;
	 }
	 
	
	 /**
	  * cb must not be null, because both outcomes call it without a check, unlike login and
	  * validateSession.
	  */
	 public static void init(final Application context, String appId, String appPass, final SDKInitCallback cb) {
		new AppAuthRequest(context, requestQueue(context), appId, appPass) {
			@Override
			protected void onReady() {
				// The app name is stored under the app-id preference, and later LogRequests in
				// login and validateSession read it back through getAppId; onError clears it to
				// null.
				PrefUtils.setAppId(mContext, getAppName());
				cb.onInitSucceed(getAppName());
			}
			
			@Override
			protected void onError(String errorTip) {
				PrefUtils.setAppId(mContext, null);
				cb.onInitError();
			}
		}.sync();
	}
	
	
	public static void login(final Application context, String account, String validateCode, int source_id, final SDKLoginCallback callback) {
		new ThirdLoginRequest(context, requestQueue(context), account, validateCode, source_id) {
			@Override
			protected void onReady() {
				PrefUtils.setUserKey(mContext, getUserKey());
				new LogRequest(mContext, requestQueue, getUserKey(), LogRequest.TYPE_THIRDPARTY_EVENT, PrefUtils.getAppId(mContext), SDKInit.class.getSimpleName()).sync();
				// A failure in either the login step or this user-info step ends in onLoginError,
				// so onLoginSucceed fires only when both succeed.
				new UserInfoQuery(mContext,requestQueue, getUserKey()) {
				
					@Override
					protected void onReady() {
						PrefUtils.setUserId(mContext, getUserId());
						PrefUtils.setUserEmail(mContext, getUserEmail());
						PrefUtils.setUserName(mContext, getUserName());
						PrefUtils.setUserMobile(mContext, getUserMobile());
						if (callback != null ) {
							callback.onLoginSucceed(getUserId());
						}
					}
					
					@Override
					protected void onError(String errorTip) {
						if (callback != null ) {
							callback.onLoginError();
						}					}
					
				}.sync();
			}
			
			@Override
			protected void onError(String errorTip) {
				if (callback != null ) {
					callback.onLoginError();
				}			}
			
		}.sync();
	}
	
	
	
	public static void validateSession(final Application context, final SDKSessionCallback cb) {
		// The key comes from what login last stored. The server query decides valid or invalid,
		// and on success the cached profile fields are overwritten.
		final String userKey = PrefUtils.getUserKey(context);
		new UserInfoQuery(context,requestQueue(context), userKey) {
			
			@Override
			protected void onReady() {
				new LogRequest(mContext, requestQueue, userKey, LogRequest.TYPE_THIRDPARTY_EVENT, PrefUtils.getAppId(mContext), "validateSession").sync();
				
				PrefUtils.setUserId(mContext, getUserId());
				PrefUtils.setUserEmail(mContext, getUserEmail());
				PrefUtils.setUserName(mContext, getUserName());
				PrefUtils.setUserMobile(mContext, getUserMobile());
				if (cb != null ) {
					cb.onSessionValid(getUserId());
				}
			}
			
			@Override
			protected void onError(String errorTip) {
				if (cb != null ) {
					cb.onSessionInvalid();
				}
				
			}
			
		}.sync();
	}
	
	
	public interface SDKInitCallback {
	    public void onInitSucceed(String appName);
	    public void onInitError();
	}
	
	public interface SDKLoginCallback {
	    public void onLoginSucceed(String user_id);
	    public void onLoginError();
	}
	
	public interface SDKSessionCallback {
		public void onSessionValid(String user_id);
		public void onSessionInvalid();
	}
}
