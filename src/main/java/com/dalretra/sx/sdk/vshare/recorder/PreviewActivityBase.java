/*
 * Previews a recorded video and, on publish, uploads the file and then publishes it, returning the
 * new video's id and URLs to the caller. Subclasses supply the layout, button and container ids
 * and the player view. A publish click runs onBeginUpload, pauses playback and starts onUpload. A
 * successful upload leads to onUploadFinished, which sends the publish request; its success calls
 * onPublished, which sets RESULT_OK and finishes. Cancel and back show a confirmation that returns
 * RESULT_CANCELED. Location, topic and title come from the launching intent or the setters and are
 * attached only when non-empty.
 */
package com.dalretra.sx.sdk.vshare.recorder;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dalretra.sx.sdk.vshare.net.LogRequest;
import com.dalretra.sx.sdk.vshare.net.ThirdpartyVideoPublishRequest;
import com.dalretra.sx.sdk.vshare.player.VideoPlayerBase;
import com.dalretra.sx.sdk.vshare.utils.PrefUtils;
import com.dalretra.sx.sdk.vshare.utils.UploadInplace;

import org.apache.commons.lang.StringUtils;

public abstract class PreviewActivityBase extends Activity
{
	abstract protected int getLayoutId();
	abstract protected int getPublishButtonId();
	abstract protected int getCancelButtonId();
	abstract protected int getPreviewContainerId();
	abstract protected VideoPlayerBase createLocalPlayer(String videoPath, String imagePath);
	abstract protected void onRequestLocation();
	
	/**
	 * Kept so onDestroy or a retry can cancel a publish request still in flight.
	 */
	private ThirdpartyVideoPublishRequest videoPublishRequest = null;
	private UploadInplace uploadTask = null;
	
	private String locAddr = null;
	private double locLon = 0,locLat = 0;
	private String topicId = null;
	private String videoTitle = null;
	
	private RequestQueue requestQueue;
	private String videoPath,imagePath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Created first because the log request below and every later request share this queue;
		// onDestroy stops it.
		requestQueue = Volley.newRequestQueue(this);
		
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getLayoutId());
		
		Intent i = getIntent();
		
		locAddr = i.getStringExtra("locAddr");
		// Missing coordinates default to 0 while locAddr stays null, so coordinates alone are
		// never sent: publishing checks only locAddr.
		locLon = i.getDoubleExtra("locLon", 0);
		locLat = i.getDoubleExtra("locLat", 0);
		if(i.hasExtra("TopicId"))
		{
			topicId = i.getStringExtra("TopicId");
		}
		
		new LogRequest(this, requestQueue, PrefUtils.getUserKey(this), LogRequest.TYPE_THIRDPARTY_EVENT, PrefUtils.getAppId(this), "PreviewActivity").sync();
		
		videoPath = getIntent().getStringExtra("VideoPath");
		imagePath = getIntent().getStringExtra("ImagePath");

		cancelBtn = (Button) findViewById(getCancelButtonId());
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCancel();
			} 
		});
		
		usedBtn = (Button) findViewById(getPublishButtonId());
		usedBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				new LogRequest(PreviewActivityBase.this, requestQueue, PrefUtils.getUserKey(PreviewActivityBase.this), LogRequest.TYPE_THIRDPARTY_EVENT, PrefUtils.getAppId(PreviewActivityBase.this), "UploadContent").sync();
				
				onBeginUpload();
				if(player != null)
					player.pause();
		    	onUpload(videoPath);
			}
		});

		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		RelativeLayout preview_video_parent = (RelativeLayout)findViewById(getPreviewContainerId());
		// The cast requires the container's parent to be a LinearLayout. Width and height both
		// take the screen width, so a 1080 px wide screen gives a 1080x1080 square preview.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) preview_video_parent.getLayoutParams();
	    layoutParams.width = displaymetrics.widthPixels;
	    layoutParams.height = displaymetrics.widthPixels;
	    preview_video_parent.setLayoutParams(layoutParams);
	    // Clears any children from the layout so the player becomes the container's only child.
	    preview_video_parent.removeAllViews();
		
	    player = createLocalPlayer(videoPath,imagePath);
	    RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	    preview_video_parent.addView(player,p);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		locAddr = intent.getStringExtra("locAddr");
		locLon = intent.getDoubleExtra("locLon", 0);
		locLat = intent.getDoubleExtra("locLat", 0);
		// A new intent without TopicId keeps the earlier topic, whereas the location fields are
		// always overwritten, becoming null and 0 if absent.
		if(intent.hasExtra("TopicId"))
		{
			topicId = intent.getStringExtra("TopicId");
		}
	}
	
	@Override
	protected void onDestroy()
	{
		if (uploadTask != null)
		{
			// cancel(false) does not interrupt a running upload; the isCancelled checks in
			// onPostExecute stop a cancelled task from reporting success or failure.
			uploadTask.cancel(false);
		}

		if (videoPublishRequest != null)
		{
			videoPublishRequest.cancelRequest();
		}
		requestQueue.stop();

		super.onDestroy();
	}
	
    @Override 
    public void onBackPressed()
    {
    	// Back goes through the same confirmation dialog instead of closing at once.
    	onCancel();
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB) 
	protected void onCancel()
	{
		// This themed Builder constructor needs API 11, matching the TargetApi annotation.
		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle("确认")
				.setMessage("放弃后当前录制的视频将丢失，确定要放弃吗？")
				.setNegativeButton("取消", null)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								setResult(Activity.RESULT_CANCELED);
								finish();
							}
						}).show();
		 
	}
	
	public void setTopicId(String topicId)
	{
		this.topicId = topicId;
	}
	
	public void setVideoTitle(String title)
	{
		this.videoTitle = title;
	}
	
	/**
	 * Arguments come as latitude then longitude, while the publish request is given longitude
	 * before latitude.
	 */
	public void setLocation(String locationAddr, double locationLat, double locationLon)
	{
		this.locAddr = locationAddr;
		this.locLon = locationLon;
		this.locLat = locationLat;
	}
	
	private Button usedBtn, cancelBtn;
	private VideoPlayerBase player;

	protected void onUpload(String localVideoPath)
	{
		try {
			uploadTask = new UploadInplace(this, localVideoPath) {
				@Override
				protected void onPostExecute(Boolean result)
				{
					super.onPostExecute(result);

					// A cancelled task stays silent; only a finished, uncancelled task either
					// publishes or shows the failure toast.
					if (!isCancelled() && result) {
						onUploadFinished(this.getUploadId());
					} 
					else if (!isCancelled()) {
						Toast.makeText(PreviewActivityBase.this,
								"上传失败，请检查网络设置和SD存储卡后重试!",
								Toast.LENGTH_LONG).show();
					}
				}
			};
			uploadTask.execute();
		} catch (Throwable ex) {
			Toast.makeText(
					PreviewActivityBase.this,
					"上传失败，请检查网络设置和SD存储卡!",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Empty hook for subclasses, called before playback is paused and the upload starts.
	 */
	protected void onBeginUpload()
	{

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onUploadFinished(final String uploadId)
	{
		new LogRequest(this, requestQueue, PrefUtils.getUserKey(this), LogRequest.TYPE_THIRDPARTY_EVENT, PrefUtils.getAppId(this), "UploadSucceed").sync();
		
		// Cancelling the previous request first means a retry from the error dialog replaces the
		// pending publish instead of running two.
		if (videoPublishRequest != null)
		{
			videoPublishRequest.cancelRequest();
		}

		videoPublishRequest = new ThirdpartyVideoPublishRequest(
				this,
				requestQueue,
				PrefUtils.getUserId(this),
				uploadId) {
			@Override
			protected void onReady() {
				PreviewActivityBase.this.onPublished(getNewVideoId(), getPosterUrl(), getShareUrl());
			}

			@Override
			protected void onError(String msg) {
				new AlertDialog.Builder(PreviewActivityBase.this, AlertDialog.THEME_HOLO_LIGHT)
						.setTitle("错误")
						.setMessage(
								"发布视频失败，请先检查网络设置，是否重试？")
						.setNegativeButton("取消", null)
						.setPositiveButton("重试",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Retry reuses the same uploadId, so only the publish step
										// repeats, not the upload; each retry also sends another
										// UploadSucceed log.
										PreviewActivityBase.this.onUploadFinished(uploadId);
									}
								}).show();

			}
		};
		
		if (!StringUtils.isEmpty(locAddr))
		{
			videoPublishRequest.setLocation(locAddr, locLon, locLat);
		}
		
		if(!StringUtils.isEmpty(videoTitle))
		{
			videoPublishRequest.setTitle(videoTitle);
		}
		
		if(!StringUtils.isEmpty(topicId))
		{
			videoPublishRequest.setTopicId(topicId);
		}

		// Sends the request; the outcome arrives through onReady or onError.
		videoPublishRequest.sync();
	}
	

	protected void onPublished(String videoId, String posterUrl, String shareUrl)
	{
		new LogRequest(this, requestQueue, PrefUtils.getUserKey(this), LogRequest.TYPE_THIRDPARTY_EVENT, PrefUtils.getAppId(this), "PublishSucceed").sync();
		
		Intent data = new Intent();
		// The caller reads the result under the keys videoId, posterURL and shareURL.
		data.putExtra("videoId", videoId);
		data.putExtra("posterURL", posterUrl);
		data.putExtra("shareURL", shareUrl);
		setResult(Activity.RESULT_OK, data);

		finish();
	}
}
