/*
 * Shows a pull-to-refresh list of videos for one topic, fetched through a ThirdpartyVideoRequest
 * and drawn by an inner BaseAdapter that builds item views through the subclass hooks. load
 * cancels and replaces the current request, and the adapter reads that request's video list
 * directly. Refresh reruns load with the stored topic, and load-more extends the same request.
 * Each bound row carries its ThirdpartyVideo as a view tag, so click listeners climb the view tree
 * to find it before playing, deleting, sharing, reporting or opening an avatar. Each network
 * action reports back through onReady or onError callbacks that update the UI.
 */
package com.dalretra.sx.sdk.vshare.widget;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.dalretra.sx.sdk.vshare.activity.SetMyAvatarActivity;
import com.dalretra.sx.sdk.vshare.model.ThirdpartyVideo;
import com.dalretra.sx.sdk.vshare.net.LogVisitTotalRequest;
import com.dalretra.sx.sdk.vshare.net.ShortUrlRequest;
import com.dalretra.sx.sdk.vshare.net.ThirdpartVideoRemoveRequest;
import com.dalretra.sx.sdk.vshare.net.ThirdpartVideoReportRequest;
import com.dalretra.sx.sdk.vshare.net.ThirdpartyVideoRequest;
import com.dalretra.sx.sdk.vshare.utils.DateUtils;
import com.dalretra.sx.sdk.vshare.utils.PicUtils;
import com.dalretra.sx.sdk.vshare.utils.PrefUtils;

import org.apache.commons.lang.StringUtils;

public abstract class VideoListViewBase extends PullRefreshListView{
    static final String TAG = VideoListViewBase.class.getSimpleName();
    
    /**
     * Single source of list data: the adapter's count and items come from this request's video
     * list. It stays null until the first load call, so the list is empty before then.
     */
    private ThirdpartyVideoRequest videoRequest = null;
    /**
     * Read once at construction and compared with each video's owner id to decide whether the
     * delete button is shown.
     */
    private String currentUserId;
    /**
     * Built lazily by getLoadingView and then reused, so the subclass factory runs at most once
     * per list.
     */
    private View footerLoadingView = null;
    /**
     * Remembered by load so that onRefresh can reload the same topic without the caller passing it
     * again.
     */
    private String topicId = null;
    protected RequestQueue requestQueue;
    
    /**
     * The hooks that follow let a subclass supply the row layout and its parts; the getters may
     * return null where a row lacks that part, and binding skips those parts.
     */
    protected abstract int getDefaultPosterDrawable();
    protected abstract int getDefaultAvatarDrawable();
    protected abstract View createItemView(String videoId);
    protected abstract View createFooterLoadingView();
    protected abstract void loadItemData(View itemView, String videoId);
    protected abstract ImageView getVideoPoster(View itemView);
    protected abstract ImageView getUserAvatar(View itemView);
    protected abstract TextView getCreateDate(View itemView);
    protected abstract TextView getLocation(View itemView);
    protected abstract View getShareButton(View itemView);
    protected abstract View getDeleteButton(View itemView);
    protected abstract View getReportButton(View itemView);
    protected abstract View getRecommendView(View itemView);
    protected abstract void onPlayVideo(String videoId);
    protected abstract void onShareVideo(String videoId, String posterUrl, String shortUrl);
    protected abstract TextView getPlayTotal(View itemView);
    protected abstract TextView getTitle(View itemView);
    
    /**
     * The user id and queue are set before initView, so every request the list creates later uses
     * this queue.
     */
    public VideoListViewBase(Context context, RequestQueue requestQueue){
        super(context);
        this.currentUserId = PrefUtils.getUserId(getContext());
        this.requestQueue = requestQueue;
        initView();
    }
    
    /**
     * Pull-to-refresh restarts from scratch by calling load with the last topic; before any load,
     * the topic passed is null.
     */
    @Override
    protected void onRefresh() {
        Log.e(TAG, "onRefresh");
        load(topicId);
    }

    @Override
    protected void onLoadMore() {
        Log.e(TAG, "loadMore");
        loadMore();
    }

    /**
     * Synchronized so that two concurrent first calls cannot both create a footer view.
     */
    @Override
    synchronized protected View getLoadingView() {
        if(footerLoadingView == null){
            footerLoadingView = createFooterLoadingView();
        }
        return footerLoadingView;
    }
    
    /**
     * Turns off all dividers and attaches the adapter. dataAdapter is a field initializer, which
     * runs before the constructor body, so it is already set when this runs.
     */
    private void initView(){
        setDividerHeight(0);
        setFooterDividersEnabled(false);
        setHeaderDividersEnabled(false);
        setAdapter(dataAdapter);
    }
    
    /**
     * Scans the loaded videos for the first id that matches and returns a clone of it, or null if
     * none matches. Callers get a copy, so changing it leaves the list unchanged.
     */
    public ThirdpartyVideo getItemData(String videoId) {
        ThirdpartyVideo v = null;
        for(ThirdpartyVideo item : videoRequest.getVideos()){
            if(StringUtils.equals(item.getVideoId() , videoId)){
                v = item;
                break;
            }
        }
        return v != null?v.clone():null;
    }

    /**
     * Each call drops the previous request and creates a new one, so only the latest topic's
     * results reach the adapter. The hooks fire in this order: onLoadBegin, then onLoadFinished or
     * onLoadError, then loadFinished from the parent list.
     */
    public void load(String topicId){
        this.topicId = topicId;
        // Cancelled first, so a late reply for the old topic cannot call back into a request that
        // has been replaced.
        if(videoRequest != null){
            videoRequest.cancelRequest();
        }
        // Tells the list that its current rows are stale before the request they came from is
        // replaced.
        dataAdapter.notifyDataSetInvalidated();
        videoRequest = new ThirdpartyVideoRequest(getContext(), requestQueue, PrefUtils.getUserKey(getContext()), topicId) {
            protected void onReady() {
                dataAdapter.notifyDataSetChanged();
                // The subclass hook runs before the parent's loadFinished; the same order holds on
                // error.
                onLoadFinished();
                loadFinished();
            }
            
            protected void onError(String message) {
                onLoadError();
                loadFinished();
            }
        };
        onLoadBegin();
        videoRequest.load();
    }
    
    /**
     * Does nothing before the first load; otherwise it asks the same request for the next page,
     * which then reports through the onReady and onError callbacks set up in load.
     */
    public void loadMore(){
        if(videoRequest == null){
            return;
        }
        onLoadBegin();
        videoRequest.loadMore();
    }
    
    /**
     * Returns false before any load, so the parent list does not try to page with no request.
     */
    protected boolean hasMore(){
        return videoRequest != null && videoRequest.hasMore();
    }

    //套接控件声明周期
    protected void onLoadBegin() {}
    protected void onLoadError() {}
    protected void onLoadFinished() {}
    
    protected void loadPoster(String posterURL, ImageView poster){
        if(poster != null){
            PicUtils.load_image(getContext(), posterURL, poster, getDefaultPosterDrawable());
        }
    }
    
    /**
     * Only the sender id and default drawable reach the picture loader; a null avatar view is
     * skipped.
     */
    protected void loadAvatar(String senderId, String senderMobile, ImageView avatar){
        if(avatar != null){
            PicUtils.loadAvatar(getContext(), senderId, avatar, getDefaultAvatarDrawable());
        }
    }

    /**
     * Rows are never kept here; every count and item is read from videoRequest at call time, so a
     * remove on the request shows up on the next notify.
     */
    private BaseAdapter dataAdapter = new BaseAdapter(){
        public int getCount() {
            return videoRequest == null?0:videoRequest.getVideos().size();
        }

        public Object getItem(int position) {
            // Guards against a position past the end of the list and returns null instead of
            // throwing.
            return videoRequest != null && position < videoRequest.getVideos().size()?videoRequest.getVideos().get(position):null;
        }

        public long getItemId(int position) {
            return position;
        }

        // A recycled convertView is reused as it is. A new one comes from createItemView with the
        // video id of the row that needs it.
        public View getView(int position, View convertView, ViewGroup parentView) {
            ThirdpartyVideo topicVideo = (ThirdpartyVideo) getItem(position);
            if(topicVideo == null){
                return null;
            }
            
            if(convertView == null){
                convertView = createItemView(topicVideo.getVideoId());
            }
            
            // A tag that is not a ThirdpartyVideo is treated as unbound, which forces a full bind.
            ThirdpartyVideo tagTopicVideo = convertView.getTag() instanceof ThirdpartyVideo?(ThirdpartyVideo)convertView.getTag():null;
            // Full binding is skipped when the view is already tagged with the same video id.
            // Redraws of an unchanged row then restart no image loads and no play-count request.
            if(convertView != null && (tagTopicVideo == null || !StringUtils.equals(tagTopicVideo.getVideoId(), topicVideo.getVideoId()))){
                convertView.setTag(topicVideo);
                
                // Ownership is decided by comparing the owner with the user id cached at
                // construction.
                boolean isOwner = StringUtils.equals(topicVideo.getOwnerId(), currentUserId);
                
                ImageView viewPoster = getVideoPoster(convertView);
                loadPoster(topicVideo.getPosterURL(), viewPoster);
                viewPoster.setOnClickListener(onPlayClickListener);
                // The list itself handles touches on the poster, along with the click listener
                // that starts playback.
                viewPoster.setOnTouchListener(VideoListViewBase.this);
                
                TextView viewLocation = getLocation(convertView);
                String locationAddr = topicVideo.getLocationAddr();
                // An empty location shows a fixed placeholder text instead of a blank.
                viewLocation.setText(StringUtils.isEmpty(locationAddr)?"<未知>":locationAddr);
                
                TextView viewCreateDate = getCreateDate(convertView);
                viewCreateDate.setText(DateUtils.toBeauty(topicVideo.getCreateDate()));
                
                ImageView viewOwner = getUserAvatar(convertView);
                if(viewOwner != null){
                    loadAvatar(topicVideo.getOwnerId(), topicVideo.getOwnerMobile(), viewOwner);
                    viewOwner.setOnClickListener(onAvatarClickListener);
                }
                
                View deleteButton = getDeleteButton(convertView);
                if(deleteButton != null){
                    deleteButton.setOnClickListener(onDeleteClickListener);
                    deleteButton.setVisibility(isOwner ? View.VISIBLE : View.GONE);
                }
                
                View shareButton = getShareButton(convertView);
                if(shareButton != null){
                    shareButton.setOnClickListener(onShareClickListener);
                }
                
                View reportButton = getReportButton(convertView);
                if(reportButton != null){
                    reportButton.setOnClickListener(onReportClickListener);
                }
                
                View recommendView = getRecommendView(convertView);
                if(recommendView != null){
                    // The recommend marker shows only for a positive top value; 0 or a negative
                    // value hides it.
                    recommendView.setVisibility(topicVideo.getTop() > 0? View.VISIBLE : View.GONE);
                    recommendView.setOnClickListener(onRecommendClickListener);
                }
                
                TextView viewTitle = getTitle(convertView);
                if(viewTitle != null){
                    // A title that is the literal text null is treated like an empty one and
                    // hidden.
                    if(StringUtils.isEmpty(topicVideo.getTitle()) || StringUtils.equals("null", topicVideo.getTitle())){
                        viewTitle.setVisibility(View.GONE);
                    }else{
                        viewTitle.setVisibility(View.VISIBLE);
                        viewTitle.setText(topicVideo.getTitle());
                    }
                }
                
                // Runs after the shared fields are set, so the subclass's loadItemData sees a
                // tagged, bound row.
                loadPlayTotal(convertView, topicVideo.getVideoId());
                loadItemData(convertView, topicVideo.getVideoId());
            }
            
            return convertView;
        }
    };
    
    /**
     * One count request is kept per count TextView in its tag and reused across rebinds. A reused
     * request is cancelled before being pointed at the new video id, so a reply for the row's old
     * video does not overwrite the new count.
     */
    private void loadPlayTotal(View itemView, String videoId){
        TextView viewPlayTotal = getPlayTotal(itemView);
        if(viewPlayTotal != null){
            LogVisitTotalRequest visitTotalRequest = (LogVisitTotalRequest) viewPlayTotal.getTag();
            if(visitTotalRequest == null){
                visitTotalRequest = new MyLogVisitTotalRequest(getContext(), requestQueue, null, viewPlayTotal);
                viewPlayTotal.setTag(visitTotalRequest);
            }else{
                visitTotalRequest.cancelRequest();
            }
            
            visitTotalRequest.setTarget(videoId);
            visitTotalRequest.sync();
        }
    }
    
    /**
     * Writes its result straight into the TextView it was built with. Because the request is
     * stored on that view's tag, the pair stays together for the life of the view.
     */
    class MyLogVisitTotalRequest extends LogVisitTotalRequest{
        TextView totalView = null;
        
        public MyLogVisitTotalRequest(Context c, RequestQueue requestQueue, String target, TextView totalView) {
            super(c, requestQueue, target);
            this.totalView = totalView;
        }

        protected void onReady() {
            // A total of 0 leaves the view blank. A total of 12 shows the digits 12 followed by a
            // fixed suffix.
            totalView.setText(getTotal() == 0 ? "" :Integer.toString(getTotal()) + "人看过");
        }
        protected void onError(String message) {
            // A failed lookup shows a question mark instead of leaving the old count in place.
            totalView.setText("?");
        }
    }
    
    /**
     * Climbs from the clicked view through its parents to the first view whose tag is a
     * ThirdpartyVideo, which getView sets on each bound row. It returns null if it reaches the
     * root without finding one.
     */
    private ThirdpartyVideo getItem(View view){
        View v = view;
        while(v != null){
            Object tag = v.getTag();
            if(tag instanceof ThirdpartyVideo){
                return (ThirdpartyVideo) tag;
            }
            // Casts the parent to View, so it relies on every parent up to the tagged row being a
            // View.
            v = (View)v.getParent();
        }
        return null;
    }
    
    private OnClickListener onPlayClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            ThirdpartyVideo topicVideo = getItem(view);
            if(topicVideo != null){
                onPlayVideo(topicVideo.getVideoId());
            }
        }
    };
    
    private OnClickListener onDeleteClickListener = new OnClickListener() {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void onClick(View v) {
            // The video is captured as final so that the dialog's confirm callback can delete it
            // after the user decides.
            final ThirdpartyVideo topicVideo = getItem(v);
            if(topicVideo != null){
                new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle("提示")
                        .setMessage("删除视频后无法找回，确定要继续删除？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onDeleteVideo(topicVideo);
                            }
                        })
                        .show();
            }
        }
    };
    
    /**
     * On success the video is removed from the list request's data, and the adapter's reads
     * reflect that. A failure only shows a toast and leaves the list unchanged.
     */
    protected void onDeleteVideo(final ThirdpartyVideo video){
        new ThirdpartVideoRemoveRequest(getContext(), requestQueue, PrefUtils.getUserKey(getContext()), video.getVideoId()){
            protected void onReady() {
                videoRequest.remove(video);
            };
            
            protected void onError(String message) {
                Toast.makeText(mContext, "删除失败，请检查网络设置", Toast.LENGTH_LONG).show();
            }
        }.sync();
    }
    
    /**
     * Called after a report succeeds. The flag picks between two toast messages: one says the
     * video was taken down, the other confirms the report.
     */
    protected void onReportVideo(String videoId, boolean isRemoved){
        Toast.makeText(getContext(), 
                        isRemoved ? "由于举报人数过多，该视频被下线" : "已成功举报该视频", 
                        Toast.LENGTH_SHORT).show();
    }
    
    private OnClickListener onShareClickListener = new OnClickListener() {
        public void onClick(View v) {
            final ThirdpartyVideo topicVideo = getItem(v);
            if(topicVideo != null){
                // Builds the full share link from the app id and the video id, then has it
                // shortened before sharing.
                String longURL = String.format("%s?channel=%s&videoid=%s", 
                        "http://share.example/timebox/share_thirdparty.html", 
                        PrefUtils.getAppId(getContext()),
                        topicVideo.getVideoId());
                // onShareVideo runs only once a short URL comes back; a failure shows a toast and
                // nothing is shared.
                new ShortUrlRequest(getContext(), requestQueue, longURL) {
                    protected void onReady() {
                        onShareVideo(topicVideo.getVideoId() ,topicVideo.getPosterURL(), getShortUrl());
                    }
                    
                    protected void onError(String message) {
                        Toast.makeText(mContext, "创建短地址失败，请检查网络设置", Toast.LENGTH_LONG).show();
                    }
                }.sync();
            }
        }
    };
    
    private OnClickListener onAvatarClickListener = new OnClickListener() {
        public void onClick(View v) {
            ThirdpartyVideo topicVideo = getItem(v);
            // Reads the user id fresh from preferences here, not the cached currentUserId, and
            // routes one's own avatar to a different handler.
            if(StringUtils.equals(topicVideo.getOwnerId(), PrefUtils.getUserId(getContext()))){
                onClickMyAvatar();
            }else{
                onClickAvatar(topicVideo.getOwnerId());
            }
        }
    };
    
    private OnClickListener onRecommendClickListener = new OnClickListener() {
        public void onClick(View v) {
            final ThirdpartyVideo topicVideo = getItem(v);
            onClickRecommend(topicVideo.getOwnerId(), topicVideo.getVideoId());
        }
    };
    
    private OnClickListener onReportClickListener = new OnClickListener() {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void onClick(View v) {
            final ThirdpartyVideo topicVideo = getItem(v);
            new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_LIGHT)
                            .setTitle("举报")
                            .setMessage("确定要举报该视频内容吗？")
                            .setNegativeButton("点错了", null)
                            .setPositiveButton("绝对要举报", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    new ThirdpartVideoReportRequest(getContext(), requestQueue, PrefUtils.getUserKey(getContext()), topicVideo.getVideoId()){
                                                protected void onReady() {
                                                    // When the report says the video was taken down, the
                                                    // delete request runs first, then the toast is
                                                    // shown.
                                                    if(isRemoved()) onDeleteVideo(topicVideo);
                                                    onReportVideo(topicVideo.getVideoId(), isRemoved());
                                                }
                                                protected void onError(String message) {
                                                    Toast.makeText(getContext(), "举报错误，请检查网络设置", Toast.LENGTH_SHORT).show();
                                                }
                                            }.sync();
                                }
                            })
                            .show();
        }
    };
    
    /**
     * Opening one's own avatar starts the activity for setting it; a subclass may override this.
     */
    protected void onClickMyAvatar() {
        SetMyAvatarActivity.start(getContext());
    }
    
    /**
     * Empty default; a subclass overrides it to handle taps on other users' avatars, and the
     * recommend hook below works the same way.
     */
    protected void onClickAvatar(String userId){}
    
    protected void onClickRecommend(String videoOwnerId, String videoId) {}
}
