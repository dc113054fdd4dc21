/*
 * Shows the like state of one item as a button, a total and a grid of avatars of users who liked
 * it, and lets the user like or unlike it. Subclasses supply the layout id and the child views.
 * The constructor inflates that layout and builds three requests that share the given queue. load
 * fetches the list, and a click on the button or total sends a like or an unlike depending on the
 * last reply. Every reply lands in onReady or onError, which switch the visible views, while
 * isReady and isMyLoved decide what the next click does.
 */
package com.dalretra.sx.sdk.vshare.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.dalretra.sx.sdk.vshare.model.Loved;
import com.dalretra.sx.sdk.vshare.net.LovedListRequest;
import com.dalretra.sx.sdk.vshare.net.LovedRemoveRequest;
import com.dalretra.sx.sdk.vshare.net.LovedRequest;
import com.dalretra.sx.sdk.vshare.utils.Const;
import com.dalretra.sx.sdk.vshare.utils.DisplayUtil;
import com.dalretra.sx.sdk.vshare.utils.PicUtils;
import com.dalretra.sx.sdk.vshare.utils.PrefUtils;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public abstract class LovedView extends RelativeLayout {
	View load_error;
	View vw_loading;
	View loved_button;
	TextView loved_total;
	ViewGroup loved_list;

	RequestQueue requestQueue = null;
	/**
	 * Cleared by onLoading and set again only by onReady, so clicks made while a request is
	 * pending, or after an error, do nothing.
	 */
	boolean isReady = false;
	/**
	 * The liked flag from the last successful reply; a click unlikes when it is true and likes
	 * when it is false.
	 */
	boolean isMyLoved = false;
	LovedRequest lovedRequest = null;
	LovedListRequest lovedListRequest = null;
	LovedRemoveRequest lovedRemoveRequest = null;
	
	
	protected abstract View getLoadErrorView(); // 加载出错时的显示的view
	protected abstract View getLoadingView(); // 加载时显示的view
	protected abstract View getLovedButton(); //喜欢的button
	protected abstract TextView getLovedTotal(); // 显示喜欢总数的textview
	protected abstract ViewGroup getLovedList(); // 显示喜欢列表的Viewgroup
	protected abstract int getDefaultAvatarId(); // 默认的头像
	protected abstract int getLaytouId(); // 获取layoutid

	public LovedView(Context context, RequestQueue requestQueue) {
		super(context);
		// 请求在 initControls 中创建，需要先设置 requestQueue
		this.requestQueue = requestQueue;
		// initControls calls the abstract getters from inside this constructor, so a subclass
		// field set in the subclass's own constructor is still unset when those getters run.
		initControls();
	}

	/**
	 * Set only by the load overloads; loved and unloved do nothing while it is null or empty.
	 */
	String lovedId = null;
	String lovedUserId = null;
	Object extObj = null;
	/**
	 * Returns the object passed to the three-argument load; the two-argument load leaves any
	 * earlier value in place.
	 */
	public Object getExtObject() {
		
		return extObj;
	}

	@Override
	protected void onDetachedFromWindow() {
		// 当view 被关闭的时候，把所有的请求关闭了
		
		lovedListRequest.cancelRequest();
		lovedRequest.cancelRequest();
		lovedRemoveRequest.cancelRequest();
		super.onDetachedFromWindow();
		
	}

	private void initControls() {
		// Passing this as the root attaches the inflated children to this view before the getters
		// below are asked for them.
		this.inflate(getContext(), getLaytouId(), this);
		load_error = getLoadErrorView();
		vw_loading = getLoadingView();
		loved_button = getLovedButton();
		loved_total = getLovedTotal();
		loved_list = getLovedList();

		// The error view also acts as a retry control that reloads with the stored ids.
		load_error.setOnClickListener(onClickReloadListener);
		loved_button.setOnClickListener(onClickLovedListener);
		loved_total.setOnClickListener(onClickLovedListener);
		// Default avatar size and gap, converted from 32 and 2 dip; setAvatarSize later replaces
		// the size with a raw pixel value.
		avatar_size = DisplayUtil.dip2px(32);
		avatar_margin = DisplayUtil.dip2px(2);

		Context c = this.getContext();
		// 显示所有赞列表的请求
		lovedListRequest = new LovedListRequest(c, requestQueue,
				PrefUtils.getUserKey(c), null, null) {
			@Override
			protected void onReady() {
				// For a plain listing, the liked flag comes from the server reply rather than from
				// the last click.
				LovedView.this.onReady(this.isMyLoved(), this.getTotal(),
						this.getLovedList());
			}

			@Override
			protected void onError(String message) {
				LovedView.this.onError();
			}
		};
		// 喜欢微视的请求
		lovedRequest = new LovedRequest(c, requestQueue,
				PrefUtils.getUserKey(c), null, null) {

			@Override
			protected void onReady() {
				// A successful like always shows the liked state, and only then calls the onLoved
				// hook.
				LovedView.this.onReady(true, this.getTotal(),
						this.getLovedList());
				LovedView.this.onLoved(this.getTotal(), this.getLovedList());
			}

			@Override
			protected void onError(String message) {
				LovedView.this.onError();
			}
		};
		// 不喜欢微视的请求
		lovedRemoveRequest = new LovedRemoveRequest(c, requestQueue,
				PrefUtils.getUserKey(c), null) {

			@Override
			protected void onReady() {
				// A successful unlike always shows the unliked state, and only then calls the
				// onUnloved hook.
				LovedView.this.onReady(false, this.getTotal(),
						this.getLovedList());
				LovedView.this.onUnloved(this.getTotal(), this.getLovedList());
			}

			@Override
			protected void onError(String message) {
				LovedView.this.onError();
			}
		};

	} // end initControls();

	View.OnClickListener onClickLovedListener = new OnClickListener() {
		public void onClick(View v) {
			if (isReady) {
				if (isMyLoved)
					unloved();
				else
					loved();
			}
		}
	};
	View.OnClickListener onClickReloadListener = new OnClickListener() {
		public void onClick(View v) {
			load();
		}
	};

	public void load(String lovedId, String lovedUserId) {
		this.lovedId = lovedId;
		this.lovedUserId = lovedUserId;
		load();
	}

	public void load(String lovedId, String lovedUserId, Object extObj) {
		this.lovedId = lovedId;
		this.lovedUserId = lovedUserId;
		this.extObj = extObj;
		load();
	}
	/**
	 * onLoading runs first, so the view shows the spinner and ignores clicks until a reply
	 * arrives.
	 */
	private void load() {
		this.onLoading();

		// Cancelling first lets the requests be reused and drops any late reply for an earlier id,
		// a pending like or unlike included.
		lovedRequest.cancelRequest();
		lovedRemoveRequest.cancelRequest();
		lovedListRequest.cancelRequest();
		lovedListRequest.setLoved(this.lovedId, this.lovedUserId);
		lovedListRequest.sync();
	}

	public void loved() {
		if (!StringUtils.isEmpty(lovedId)) {
			this.onLoading();

			// Cancelling before re-arming means a repeated like replaces the pending one instead
			// of adding a second.
			this.lovedRequest.cancelRequest();
			this.lovedRequest.setLovedId(lovedId, lovedUserId);
			this.lovedRequest.sync();
		}
	}

	public void unloved() {
		if (!StringUtils.isEmpty(lovedId)) {
			this.onLoading();

			this.lovedRemoveRequest.cancelRequest();
			this.lovedRemoveRequest.setLovedId(lovedId);
			this.lovedRemoveRequest.sync();
		}
	}

	protected void onLoading() {
		this.isReady = false;
		vw_loading.setVisibility(View.VISIBLE);
		load_error.setVisibility(View.GONE);
		loved_button.setVisibility(View.GONE);
		loved_total.setVisibility(View.GONE);
		loved_list.setVisibility(View.GONE);
	}

	int avatar_size = 0;
	int avatar_margin = 0;

	public void setAvatarSize(int c) {
		this.avatar_size = c;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	protected void onReady(boolean my_loved, int total,
			List<Loved> loved_list_data) {
		this.isReady = true;
		this.isMyLoved = my_loved;
		// For example, a total of 3 shows "+3", while a total of 0 or less shows the fixed
		// placeholder label.
		loved_total.setText(total > 0 ? String.format("+%d", total) : "+赞");
		loved_total.setTextColor(my_loved ? Color.parseColor("#b10000")
				: Color.BLACK);
		loved_button.setSelected(my_loved);

		// The grid is rebuilt on every reply, with one ImageView per entry in the list, so no old
		// avatars are left behind.
		loved_list.removeAllViews();

		for (Loved loved : loved_list_data) {
			ImageView avatar = new ImageView(getContext());
			PicUtils.load_image_with_version(getContext(),
					getUserAvatarURL(loved.getUserId()), // 生成头像URL
					avatar, false,
					getDefaultAvatarId()); // 这里没有图的头像
			GridLayout.LayoutParams p = new GridLayout.LayoutParams();
			p.rightMargin = avatar_margin;
			p.bottomMargin = avatar_margin;
			p.width = p.height = avatar_size;
			loved_list.addView(avatar, p);
		}

		load_error.setVisibility(View.GONE);
		vw_loading.setVisibility(View.GONE);
		loved_button.setVisibility(View.VISIBLE);
		loved_total.setVisibility(View.VISIBLE);
		loved_list.setVisibility(View.VISIBLE);
	}

	protected String getUserAvatarURL(String user_id) {
		// The URL is the prefix with the user id appended, so an id of "42" gives the prefix
		// followed by "42".
		return Const.AVATAR_URL_PREFIX + user_id;
	}

	// 那UI替换成error图
	protected void onError() {
		// onLoading has already cleared isReady, so clicks stay ignored until a reload succeeds.
		load_error.setVisibility(View.VISIBLE);
		vw_loading.setVisibility(View.GONE);
		loved_button.setVisibility(View.GONE);
		loved_total.setVisibility(View.GONE);
		loved_list.setVisibility(View.GONE);
	}

	
	/**
	 * Hook that runs after the view has been updated for a successful like; by default it does
	 * nothing.
	 */
	protected void onLoved(int total, List<Loved> loved_list_data) {
		// 我喜欢了这个微视
	}
	/**
	 * Hook that runs after the view has been updated for a successful unlike; by default it does
	 * nothing.
	 */
	protected void onUnloved(int total, List<Loved> loved_list_data) {
		// 我取消了对这个微视的喜欢
	}
}
