/*
 * Shows one user's shared videos in a pull-to-refresh list. A ThirdpartyVideoByUserRequest pages
 * the videos, holds the loaded list and feeds an inner BaseAdapter. load replaces that request
 * with a fresh one, loadMore and hasMore page it, and the request's callbacks refresh the adapter
 * and end the pull-to-refresh. The adapter fills each row through abstract lookups that subclasses
 * supply, tags the row with its video, and attaches shared click listeners that climb the view
 * tree to get that video back. Play and share end in subclass hooks, while delete and report send
 * further requests through the shared RequestQueue.
 */
package com.dalretra.sx.sdk.vshare.widget;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.dalretra.sx.sdk.vshare.model.ThirdpartyVideo;
import com.dalretra.sx.sdk.vshare.net.LogVisitTotalRequest;
import com.dalretra.sx.sdk.vshare.net.ShortUrlRequest;
import com.dalretra.sx.sdk.vshare.net.ThirdpartVideoRemoveRequest;
import com.dalretra.sx.sdk.vshare.net.ThirdpartVideoReportRequest;
import com.dalretra.sx.sdk.vshare.net.ThirdpartyVideoByUserRequest;
import com.dalretra.sx.sdk.vshare.utils.DateUtils;
import com.dalretra.sx.sdk.vshare.utils.PicUtils;
import com.dalretra.sx.sdk.vshare.utils.PrefUtils;

import org.apache.commons.lang.StringUtils;

abstract public class VideoListViewByUserBase extends PullRefreshListView {
	final static String TAG = VideoListViewByUserBase.class.getSimpleName() ;
	
	/**
	 * Id of the signed-in user, read once at construction; rows whose owner matches it show the
	 * delete button.
	 */
	private String currentUserId;
	/**
	 * Id last passed to load, stored exactly as given, even when empty, so that a pull-to-refresh
	 * repeats the same query.
	 */
	private String userId;
	
	abstract protected int getDefaultPosterDrawable() ;
	abstract protected View createFooterLoadingView() ;
	abstract protected View createItemView(String videoId) ;
	abstract protected ImageView getVideoPoster(View itemView) ;
	abstract protected TextView getCreateDate(View itemView) ;
	abstract protected TextView getLocation(View itemView) ;
	abstract protected View getShareButton(View itemView) ;
	abstract protected View getDeleteButton(View itemView) ;
	abstract protected View getReportButton(View itemView) ;
	abstract protected TextView getTitle(View itemView) ;
	abstract protected TextView getPlayTotal(View itemView) ;
 	abstract protected void loadItemData(View itemView, String videoId) ;
 	abstract protected void onPlayVideo(String videoId) ;
 	abstract protected void onShareVideo(String videoId, String posterUrl, String shortUrl) ;
 	
	protected RequestQueue requestQueue ;
	/**
	 * Holds the video list that the adapter, hasMore, getItemData and the listeners read; each
	 * load replaces it with a new instance.
	 */
	private  ThirdpartyVideoByUserRequest videoRequest = null;
	
	public VideoListViewByUserBase(Context context, RequestQueue requestQueue) {
		super(context);
		this.currentUserId = PrefUtils.getUserId(getContext()) ;
		this.requestQueue = requestQueue ;
		// dataAdapter is set by a field initializer, so it already exists when the constructor
		// body reaches initView.
		initView() ;
	} 
	
 	/**
 	 * A pull-to-refresh starts over from the first page for the stored userId.
 	 */
 	protected void onRefresh() {
 		load(userId) ;
	}
 	
	protected void onLoadMore() {
		loadMore() ;
	}
 	
 	private TextView footerBottomView = null ;
  	
	@Override
	protected synchronized View getLoadingView() {
		if(footerLoadingView == null) {
			footerLoadingView = createFooterLoadingView() ;
		}
		return footerLoadingView ;
	}
 
	private View footerLoadingView = null ;

 	private void initView() {
 		this.setDividerHeight(0) ;
 		this.setFooterDividersEnabled(false) ;
		this.setHeaderDividersEnabled(false) ;
		this.setAdapter(dataAdapter) ;
	}
 	
 	/**
 	 * Searches the loaded videos one by one and returns clone() of the first match, or null when
 	 * no id matches.
 	 */
 	public ThirdpartyVideo getItemData(String videoId) {
 		ThirdpartyVideo v = null ;
 		for(ThirdpartyVideo item : videoRequest.getVideos()) {
 			if(StringUtils.equals(item.getVideoId(), videoId)) {
 				v = item ;
 				break ;
 			}
 		}
 		return v == null ? null : v.clone() ;
 	}
 	
 	public void load(String userId) {
 		this.userId = userId ;
 		
		// The previous request is cancelled before it is replaced, so only the new request is left
		// running against the adapter.
		if(videoRequest != null)
			videoRequest.cancelRequest(); 
		
 		// The rows still point at the old request's data, so they are invalidated straight away
 		// rather than waiting for the new reply.
 		dataAdapter.notifyDataSetInvalidated() ;
 		
 		// An empty id falls back to the signed-in user. Only the parameter changes, so the field
 		// stays empty and each refresh falls back the same way.
 		if(StringUtils.isEmpty(userId)) {
 			userId = PrefUtils.getUserId(getContext()) ;
 		}
 	
		/*
 		<1><登陆用户> 拉去自己的分享。
 		<2><用户> 拉取特定用户的分享
 		*/
		videoRequest = new ThirdpartyVideoByUserRequest(getContext(), requestQueue
				,PrefUtils.getUserKey(getContext())
				,userId){
			@Override
			protected void onReady() {
				// Once the request has data, the list redraws, the subclass hook runs, and then
				// the pull-to-refresh base is told that loading has ended.
				dataAdapter.notifyDataSetChanged()  ;
 				onLoadFinished() ;
 				loadFinished() ;
			}

			@Override
			protected void onError(String message) {
				onLoadError() ;
 				loadFinished() ;
			}
		} ;
  	 	// onLoadBegin runs before sync so that the hook always comes before either callback.
  	 	onLoadBegin() ;  		
		videoRequest.sync(); 		
	}
 	
	public void loadMore() {
    	// There is nothing to page until load has created a request.
    	if(videoRequest == null) return ;
    	
    	onLoadBegin() ;
 		videoRequest.loadMore() ;
 	}
	
	@Override
	protected boolean hasMore() {
		return videoRequest != null && videoRequest.hasMore(); 
	}

	protected void onLoadBegin() {}
 	
 	protected void onLoadError() {}
 	
 	protected void onLoadFinished() {}
 	
 	protected void loadPoster(String url, ImageView poster) {
 		if(poster != null)
 			PicUtils.load_image(getContext(), url, poster, getDefaultPosterDrawable()) ;
 	}

	/**
	 * Every method reads videoRequest at call time, so when load swaps the request, the list shows
	 * the new data.
	 */
	private BaseAdapter dataAdapter = new BaseAdapter() {
		
		@Override
		public int getCount() {
			return videoRequest == null ? 0 : videoRequest.getVideos().size();
		}

		@Override
		public Object getItem(int position) {
			return videoRequest != null && (position < videoRequest.getVideos().size())
					? videoRequest.getVideos().get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parentView) {

			// A position past the end of the list gets null from getItem, and in that case no row
			// view is returned.
			ThirdpartyVideo topicVideo = (ThirdpartyVideo) getItem(position);
			if (topicVideo == null) {
				return null;
			}

			if (convertView == null) {
				convertView = createItemView(topicVideo.getVideoId()) ;
			}

			// The tag records which video the row last showed. If a recycled row already shows
			// this video, it is returned unchanged, which skips rebinding and a new play-count
			// request.
			ThirdpartyVideo tag = convertView.getTag() instanceof ThirdpartyVideo
					? (ThirdpartyVideo) convertView.getTag() : null;
			
			if (convertView != null
					&& (tag == null || !StringUtils.equals(tag.getVideoId(), topicVideo.getVideoId()))) {
				convertView.setTag(topicVideo);
				
				boolean mine = StringUtils.equals(topicVideo.getOwnerId(), currentUserId) ;
				
				ImageView poster = getVideoPoster(convertView) ;
				loadPoster(topicVideo.getPosterURL(), poster);
				// The click listener finds the video by climbing from the poster to the row whose
				// tag was set above.
				poster.setOnClickListener(onPlayClickListener) ;
				poster.setOnTouchListener(VideoListViewByUserBase.this) ;
				
				TextView location = getLocation(convertView) ;
  				String locationAddr = topicVideo.getLocationAddr() ;
				// A missing address shows a fixed placeholder text instead of an empty label.
				location.setText(StringUtils.isEmpty(locationAddr) ? "<未知>" : locationAddr) ;
				
				TextView createDate = getCreateDate(convertView) ;
				createDate.setText(DateUtils.toBeauty(topicVideo.getCreateDate())) ;
 				
    			View deleteButton = getDeleteButton(convertView) ;
    			if(deleteButton != null) {
    				deleteButton.setOnClickListener(onDeleteClickListener) ;
    				deleteButton.setVisibility(mine ? View.VISIBLE : View.GONE) ;
    			}
    			
    			View shareButton = getShareButton(convertView) ;
    			if(shareButton != null) {
    				shareButton.setOnClickListener(onShareClickListener) ;
    			}
    			
    			View reportButton = getReportButton(convertView) ;
    			if(reportButton != null) {
    				reportButton.setOnClickListener(onReportClickListener) ;
    			}
    			
    			TextView title = getTitle(convertView) ;
    			if(title != null) {
    				// A title that is the literal string "null" counts as missing and hides the
    				// title view.
    				if(StringUtils.isEmpty(topicVideo.getTitle()) || StringUtils.equals("null", topicVideo.getTitle())) {
    					title.setVisibility(View.GONE) ;
    				}
    				else {
    					title.setVisibility(View.VISIBLE) ;
    					title.setText(topicVideo.getTitle()) ;
    				}
    			}
    			
    			loadPlayTotal(convertView, topicVideo.getVideoId());
    			loadItemData(convertView, topicVideo.getVideoId()) ;
			}

			return convertView;
		}
	} ;
	
	/**
	 * Each play-count view keeps one MyLogVisitTotalRequest in its tag. On a recycled row, the
	 * pending call is cancelled before the request is pointed at the new video and sent again.
	 */
	private void loadPlayTotal(View convertView, String videoId) {
		
 		TextView playTotal = getPlayTotal(convertView) ;
 		if(playTotal != null){
 			LogVisitTotalRequest visitRequest = (LogVisitTotalRequest)playTotal.getTag() ;
 			if(visitRequest == null){
 				visitRequest = new MyLogVisitTotalRequest(getContext(), requestQueue, null, playTotal) ;
 				playTotal.setTag(visitRequest) ;
 			}else{
 				visitRequest.cancelRequest() ;
 			}
 			
			visitRequest.setTarget(videoId);
			visitRequest.sync() ;
 		}
 	}
 	
 	/**
 	 * Writes the play count into its TextView: a count of 0 gives empty text, a count of 12 gives
 	 * "12" followed by a suffix, and an error gives "?".
 	 */
 	class MyLogVisitTotalRequest extends LogVisitTotalRequest {
 		TextView totalView = null ;
 		public MyLogVisitTotalRequest(Context c, RequestQueue requestQueue, String target, TextView totalView) {
 			super(c, requestQueue, target);
 			this.totalView = totalView ;
 		}
 		@Override
 		protected void onReady() {
        	totalView.setText(getTotal() == 0 ? "" : Integer.toString(getTotal()) + "人看过") ;
 		}
 		@Override
 		protected void onError(String message) {
 			totalView.setText("?") ;
 		}
 	} 	
	
	/**
	 * Climbs from the clicked view through its parents until it reaches one whose tag is a
	 * ThirdpartyVideo, which getView sets on the row root; returns null if there is none.
	 */
	private ThirdpartyVideo getItem(View v) { 
		while(v != null) {
			Object t = v.getTag() ;
			if(t instanceof ThirdpartyVideo){
				return (ThirdpartyVideo) t ;
			}
			v = (View)v.getParent() ;
		}
		return null ; 
	}
	 
 	private OnClickListener onPlayClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			ThirdpartyVideo topicVideo = getItem(view) ;
			if(topicVideo != null)
				onPlayVideo(topicVideo.getVideoId()) ;
		}
	} ;
 
	/**
	 * The user must confirm the delete in a dialog before onDeleteVideo is called.
	 */
	private OnClickListener onDeleteClickListener = new OnClickListener() {
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void onClick(View view) {
			final ThirdpartyVideo topicVideo = getItem(view) ;
			if(topicVideo != null)  {
		    	new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_LIGHT)
		    		.setTitle("提示")
		    		.setMessage("删除视频后无法找回，确定要继续删除？")
		    		.setNegativeButton("取消", null)
		    		.setPositiveButton("确定",  new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							onDeleteVideo(topicVideo) ;
						}
					})
					.show();
			}
		}
	} ;
 	
	private OnClickListener onShareClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			final ThirdpartyVideo topicVideo = getItem(view) ;
			if(topicVideo != null) {
				
		// The share link is built from the app id and the video id, then shortened. The subclass
		// share hook runs only when a short URL comes back; if shortening fails, a toast is shown
		// instead.
		String url = String.format("%s?channel=%s&videoid=%s", "http://d.vshare.example/timebox/share_thirdparty.html", PrefUtils.getAppId(getContext()), topicVideo.getVideoId())  ;

				new ShortUrlRequest(getContext(), requestQueue, url) {
					@Override
					protected void onReady() {
						onShareVideo(topicVideo.getVideoId()//
								, topicVideo.getPosterURL()//
								, getShortUrl()) ;
					}
					@Override
					protected void onError(String message) {
						Toast.makeText(mContext, "创建短地址失败，请检查网络设置", Toast.LENGTH_LONG).show();
  					}
				}.sync();
			}
		}
	} ;
	 	
	private OnClickListener onReportClickListener = new OnClickListener() {
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void onClick(View view) {
			final ThirdpartyVideo topicVideo = getItem(view) ;
	    	new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_LIGHT)
	    		.setTitle("举报")
	    		.setMessage("确定要举报该视频内容吗？")
	    		.setNegativeButton("点错了", null)
	    		.setPositiveButton("绝对要举报",  new DialogInterface.OnClickListener() {
					// If the reply says the video was taken down, onDeleteVideo sends a remove
					// request before the report hook runs.
					public void onClick(DialogInterface dialog, int which) {
						new ThirdpartVideoReportRequest(getContext(), requestQueue 
								, PrefUtils.getUserKey(getContext())
								, topicVideo.getVideoId()){
							@Override
					        protected void onReady() {
								if(isRemoved()) {
									onDeleteVideo(topicVideo) ;
								}
								onReportVideo(topicVideo.getVideoId(), isRemoved()) ;
					        }

							@Override
							protected void onError(String message) {
					            Toast.makeText(getContext(), "举报错误，请检查网络设置", Toast.LENGTH_SHORT).show();
  							}
						}.sync() ;
					}
				})
				.show();
		}
	} ;
	
	/**
	 * Sends a remove request. The video leaves the paged list, which the adapter reads, only when
	 * that request succeeds; a failure shows a toast. Subclasses may override this method.
	 */
	protected void onDeleteVideo(final ThirdpartyVideo video) {
		new ThirdpartVideoRemoveRequest(getContext(), requestQueue 
				, PrefUtils.getUserKey(getContext())
				, video.getVideoId()){
			@Override
	        protected void onReady() {
				videoRequest.remove(video) ;
	        }

			@Override
			protected void onError(String message) {
	            Toast.makeText(mContext, "删除失败，请检查网络设置", Toast.LENGTH_LONG).show();
 			}
		}.sync() ;
	}
	
	/**
	 * Default feedback after a report: a short toast whose text depends on whether the video was
	 * taken down.
	 */
	protected void onReportVideo(String videoId, boolean isRemoved) {
		Toast.makeText(getContext(), isRemoved ? "由于举报人数过多，该视频被下线" : "已成功举报该视频", Toast.LENGTH_SHORT).show(); 
	}
}
