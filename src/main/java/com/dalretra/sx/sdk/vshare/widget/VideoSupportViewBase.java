/*
 * A like panel for one item, with a like button, a like count and a row of liker avatars, that
 * switches between loading, error and ready states. load fetches the current likes with a
 * LovedListRequest. A click on the button or the count sends a LovedRequest or a
 * LovedRemoveRequest, depending on the stored liked flag. All three requests are created once in
 * initControls and reused, and every successful reply goes through onReady, which rebuilds the
 * display and sets the flag that decides what the next click does. Subclasses supply the layout
 * and its child views, and may override the hooks for avatar clicks, liking and unliking.
 */
package com.dalretra.sx.sdk.vshare.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.dalretra.sx.sdk.vshare.model.Loved;
import com.dalretra.sx.sdk.vshare.net.LovedListRequest;
import com.dalretra.sx.sdk.vshare.net.LovedRemoveRequest;
import com.dalretra.sx.sdk.vshare.net.LovedRequest;
import com.dalretra.sx.sdk.vshare.utils.DisplayUtil;
import com.dalretra.sx.sdk.vshare.utils.PicUtils;
import com.dalretra.sx.sdk.vshare.utils.PrefUtils;

import java.util.List;

import org.apache.commons.lang.StringUtils;

abstract public class VideoSupportViewBase extends RelativeLayout {
	/**
	 * Count text shown when the total is zero or less; any larger total is rendered with
	 * lovedTitleFormat.
	 */
	private String unlovedTitle = "+赞" ;
	private String lovedTitleFormat = "%d" ;
	
	abstract protected int getLaytouId() ;
	abstract protected View getLoadErrorView() ;
	abstract protected View getLoadingView() ;
	abstract protected View getLovedButton() ;
	abstract protected TextView getLovedTotal() ;
	abstract protected ViewGroup getLovedList() ;
	abstract protected int getDefaultAvatarId() ;
	View load_error ;
	View vw_loading ;
	View loved_button ;
	TextView loved_total ;
	ViewGroup loved_list ;
	
    final RequestQueue requestQueue ;
	/**
	 * isReady makes clicks do nothing while a request is pending or after an error; isMyLoved
	 * decides whether the next click likes or unlikes.
	 */
	boolean isReady = false ;
	boolean isMyLoved = false ;
	LovedRequest lovedRequest = null ;
	LovedListRequest lovedListRequest = null ;
	LovedRemoveRequest lovedRemoveRequest = null ;
	
	String lovedId = null ; 
	String lovedUserId = null ;
	/**
	 * Object supplied by the caller for the current target and returned unchanged by getExtObject;
	 * the two-argument load leaves it as it was.
	 */
	Object extObj = null ;
	
	public Object getExtObject(){
		return extObj;
	}
	
	public VideoSupportViewBase(Context context, RequestQueue requestQueue) {
		super(context);

		this.requestQueue = requestQueue ;
		initControls() ;
	}
	
	private void initControls() {
		// The layout is inflated into this view first so that the subclass lookups below can find
		// their child views.
		inflate(getContext(), getLaytouId() , this) ;
		load_error = getLoadErrorView() ;
		vw_loading = getLoadingView() ;
		loved_button = getLovedButton() ;
		loved_total = getLovedTotal() ;
		loved_list = getLovedList() ;
		
		load_error.setOnClickListener(onClickReloadListener) ;
		loved_button.setOnClickListener(onClickLovedListener) ;
		loved_total.setOnClickListener(onClickLovedListener) ;
		
		// Avatar size and spacing in pixels, converted from 32 dp and 2 dp; setAvatarSize can
		// replace the size later.
		avatar_size = DisplayUtil.dip2px( 32) ;
		avatar_margin =  DisplayUtil.dip2px(2) ;
		
		Context c = getContext();
		
		// The three requests are created once and reused. Each action cancels its own request's
		// pending call before retargeting it and sending again; a load cancels all three.
		lovedListRequest = new LovedListRequest(c, this.requestQueue, PrefUtils.getUserKey(c), null, null) {
			@Override
			protected void onReady() {
				// The list reply itself says whether the signed-in user has already liked the
				// item.
				VideoSupportViewBase.this.onReady(isMyLoved(), getTotal(), getLovedList()) ;
			}
			@Override
			protected void onError(String message) {
				VideoSupportViewBase.this.onError();
			}
		} ;
		
		lovedRequest = new LovedRequest(c, this.requestQueue, PrefUtils.getUserKey(c), null, null) {
			@Override
			protected void onReady() {
				// A successful like sets the liked flag to true before the subclass hook runs; the
				// unlike reply below sets it to false the same way.
				VideoSupportViewBase.this.onReady(true , getTotal(), getLovedList()) ;
				VideoSupportViewBase.this.onLoved(getTotal(), getLovedList()) ;
			}
			@Override
			protected void onError(String message) {
				VideoSupportViewBase.this.onError();
			}
		}; 
		
		lovedRemoveRequest = new LovedRemoveRequest(c, this.requestQueue, PrefUtils.getUserKey(c), null) {
			@Override
			protected void onReady() {
				VideoSupportViewBase.this.onReady(false, getTotal(), getLovedList()) ;
				VideoSupportViewBase.this.onUnloved(getTotal(), getLovedList()) ;
			}
			@Override
			protected void onError(String message) {
				VideoSupportViewBase.this.onError();
			}
		} ;
	}
	
	View.OnClickListener onClickLovedListener = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			// Clicks do nothing until a reply has made the panel ready.
			if(isReady) {
				if(isMyLoved) {
					unloved() ;
				}else {
					loved() ;
				}
			}
		}
	} ;
	
	View.OnClickListener onClickReloadListener = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			// Tapping the error view retries the same target.
			load() ;
		}
	} ;

	public void load(String lovedId, String lovedUserId){
		this.lovedId = lovedId ;
		this.lovedUserId =lovedUserId ;
		this.load() ;
	}
	
	public void load(String lovedId, String lovedUserId, Object extObj){
		this.lovedId = lovedId ;
		this.lovedUserId =lovedUserId ;
		this.extObj = extObj;
		this.load() ;
	}
	
	/**
	 * Cancels the like and unlike requests and any earlier list call, so the only request left
	 * pending is the list fetch for the current target.
	 */
	private void load(){
		onLoading() ;
		lovedRequest.cancelRequest() ;
		lovedRemoveRequest.cancelRequest() ;
		lovedListRequest.cancelRequest() ;
		lovedListRequest.setLoved(lovedId, lovedUserId) ;
		lovedListRequest.sync() ;
	}
	
	public void loved(){
		// With no target id, nothing is sent and the panel keeps its current state.
		if(!StringUtils.isEmpty(lovedId)) {
			onLoading() ;
			lovedRequest.cancelRequest() ;
			lovedRequest.setLovedId(lovedId, lovedUserId) ;
			lovedRequest.sync() ;
		}
	}
	
	public void unloved(){
		if(!StringUtils.isEmpty(lovedId)) {
			onLoading() ;
			lovedRemoveRequest.cancelRequest() ;
			lovedRemoveRequest.setLovedId(lovedId) ;
			lovedRemoveRequest.sync() ;
		}
	}
	
	protected void onLoading() {
		isReady = false ;
		vw_loading.setVisibility(View.VISIBLE) ; 
		load_error.setVisibility(View.GONE) ; 
		loved_button.setVisibility(View.GONE) ; 
		loved_total.setVisibility(View.GONE) ; 
		loved_list.setVisibility(View.GONE) ; 
	}
	
	int avatar_size = 0 ;
	int avatar_margin = 0 ;
	
	public void setAvatarSize(int size) {
		this.avatar_size = size ;
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
	protected void onReady(boolean isMyLoved, int total, List<Loved> loved_list_data) {
		isReady = true ;
		this.isMyLoved = isMyLoved ;
		
		// For example, a total of 5 shows "5", while a total of 0 shows the unliked label.
		loved_total.setText(total > 0 ? String.format(lovedTitleFormat, total) : unlovedTitle) ;
		loved_total.setTextColor(isMyLoved ? Color.parseColor("#b10000") : Color.BLACK) ;
		
		loved_button.setSelected(isMyLoved) ;

		// The avatars are rebuilt from scratch on every reply. Each is a square of avatar_size
		// pixels with avatar_margin to its right and below, and its click listener carries that
		// liker's user id.
		loved_list.removeAllViews() ;
		
		for(Loved loved : loved_list_data) {
			ImageView avatar = new ImageView(getContext()) ;
			PicUtils.loadAvatar(getContext(), loved.getUserId(), avatar, getDefaultAvatarId()) ;
			
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT ) ;
			p.rightMargin = avatar_margin ;
			p.bottomMargin = avatar_margin ;
			p.height = p.width = avatar_size ;
			
			loved_list.addView(avatar , p) ;
			avatar.setOnClickListener(new AvatarClickListener(loved.getUserId())) ;
		}
		
		load_error.setVisibility(View.GONE) ; 
		vw_loading.setVisibility(View.GONE) ; 
		loved_button.setVisibility(View.VISIBLE) ; 
		loved_total.setVisibility(View.VISIBLE) ; 
		loved_list.setVisibility(View.VISIBLE) ; 
		
	}
	
	class AvatarClickListener implements OnClickListener {
		final String userId ;
		
		public AvatarClickListener(String userId){
			this.userId = userId ;
		}
		
		@Override
		public void onClick(View view){
			onClickUserAvatar(userId) ;
		}
	}
	
	protected void onClickUserAvatar(String userId) {}
	
	/**
	 * Only the error view stays visible, and its click listener starts a reload.
	 */
	protected void onError() {
		load_error.setVisibility(View.VISIBLE) ; 
		
		vw_loading.setVisibility(View.GONE) ; 
		loved_button.setVisibility(View.GONE) ; 
		loved_total.setVisibility(View.GONE) ; 
		loved_list.setVisibility(View.GONE) ; 
	}
	
	protected void onLoved(int total, List<Loved> loved_list_data) {}
	
	protected void onUnloved(int total, List<Loved> loved_list_data) {}
}
