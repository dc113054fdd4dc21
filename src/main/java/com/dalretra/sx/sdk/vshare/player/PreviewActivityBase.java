/*
 * Previews a recorded video, uploads it, publishes it with optional location, topic and title, and
 * returns the outcome to the caller. onCreate reads the paths and metadata from the launching
 * intent, wires the cancel and publish buttons, and places the subclass-built player in a
 * container sized from the screen width. A publish click disables the title field, pauses playback
 * and starts the upload task. A successful upload leads to onUploadFinished, which sends a
 * ThirdpartyVideoPublishRequest; its onReady calls onPublished, which returns RESULT_OK with three
 * extras and finishes. The shared RequestQueue carries every log and publish request and is
 * stopped in onDestroy after pending work is cancelled.
 */
package com.dalretra.sx.sdk.vshare.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dalretra.sx.sdk.vshare.net.LogRequest;
import com.dalretra.sx.sdk.vshare.net.ThirdpartyVideoPublishRequest;
import com.dalretra.sx.sdk.vshare.utils.PrefUtils;
import com.dalretra.sx.sdk.vshare.utils.UploadInplace;

import org.apache.commons.lang.StringUtils;

/**
 * 视频后期预览，上传视频信息到服务器
 */
public abstract class PreviewActivityBase extends Activity{
	private Button cancelBtn;
	private Button usedBtn;

	/**
	 * Created in onCreate by createLocalPlayer; pause() and the publish click both act on it.
	 */
	private VideoPlayerBase player;
	/**
	 * 视频地址
	 */
	private String videoPath;
	/**
	 * 缩略图
	 */
	private String imagePath;

	private EditText edtTitle;

	private RequestQueue requestQueue;
	/**
	 * At most one publish request is kept; onUploadFinished cancels the previous one before
	 * replacing it, so a retry never leaves two in flight.
	 */
	private ThirdpartyVideoPublishRequest videoPublishRequest = null;
	/**
	 * Kept so onDestroy can cancel it; its onPostExecute skips all UI work once isCancelled() is
	 * true.
	 */
	private UploadInplace uploadTask = null;

	/**
	 * 定位的地址信息
	 */
	private String locAddr = null;
	/**
	 * 定位经度信息
	 */
	private double locLon = 0f;
	/**
	 * 定位纬度信息
	 */
	private double locLat = 0f;
	/**
	 * 视频关联的话题信息
	 */
	private String topicId = null;
	/**
	 * Set through setVideoTitle; a non-empty title typed into the title field overrides it,
	 * because onUploadFinished calls setTitle with the typed text last.
	 */
	private String videoTitle = null;

	/**
	 * Result extra keys that onPublished writes into the RESULT_OK intent.
	 */
	protected static final String PARAMS_VIDEOID = "videoId";
	protected static final String PARAMS_POSTER_URL = "posterURL";
	protected static final String PARAMS_SHARE_URL = "shareURL";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created first because the log request below and every later request use it.
		requestQueue = Volley.newRequestQueue(this);

		// Must come before setContentView; Android rejects a window feature request once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(getLayoutId());

		// 获取传递过来的地理位置信息
		Intent data = getIntent();
		// Absent extras give a null address and 0.0 coordinates.
		locAddr = data.getStringExtra("locAddr");
		locLon = data.getDoubleExtra("locLon", 0f);
		locLat = data.getDoubleExtra("locLat", 0f);
		if (data.hasExtra("TopicId"))
			topicId = data.getStringExtra("TopicId");

		// Each step of the flow logs TYPE_THIRDPARTY_EVENT with its own tag: "PreviewActivity" here,
		// then "UploadContent", "UploadSucceed" and "PublishSucceed".
		new LogRequest(this, requestQueue, PrefUtils.getUserKey(this), LogRequest.TYPE_THIRDPARTY_EVENT,
				PrefUtils.getAppId(this), "PreviewActivity")
				.sync();

		videoPath = getIntent().getStringExtra("VideoPath");
		imagePath = getIntent().getStringExtra("ImagePath");

		// The ids returned by the abstract getters must exist in the getLayoutId() layout, because
		// the found views are used without a null check.
		cancelBtn = (Button) findViewById(getCancelButtonId());
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onCancel();
			}
		});

		usedBtn = (Button) findViewById(getPublishButtonId());
		usedBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new LogRequest(PreviewActivityBase.this, requestQueue, PrefUtils.getUserKey(PreviewActivityBase.this),
						LogRequest.TYPE_THIRDPARTY_EVENT, PrefUtils.getAppId(PreviewActivityBase.this), "UploadContent").sync();
				
				// Fetched on each click; the field is disabled for the upload and re-enabled on
				// upload failure or when the publish-error dialog is cancelled.
				edtTitle = getTitleEidtText();
				if (edtTitle != null) {
					if (edtTitle.getText().length() == 0) {
					}
					edtTitle.setEnabled(false);
				}

				// Subclass hook that runs before playback is paused and the upload starts.
				onBeginUpload();

				if (player != null)
					player.pause();

				onUpload(videoPath);
			}
		});

		// resize container
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		RelativeLayout preview_video_parent = (RelativeLayout) this
				.findViewById(getPreviewContainerId());
		ViewGroup.LayoutParams para = preview_video_parent.getLayoutParams();
		// Height is set to the display width in pixels, so on a 1080-px-wide screen the container
		// becomes 1080 px tall.
		para.height = displaymetrics.widthPixels;
		preview_video_parent.setLayoutParams(para);

		// Clears whatever the layout placed in the container so the player is its only child and
		// fills it.
		preview_video_parent.removeAllViews();
		player = createLocalPlayer(videoPath, imagePath);
		RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		preview_video_parent.addView(player, videoParams);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 更新地理位置信息
		locAddr = intent.getStringExtra("locAddr");
		locLon = intent.getDoubleExtra("locLon", 0f);
		locLat = intent.getDoubleExtra("locLat", 0f);
		// Unlike the location fields, which are reset when their extras are missing, an absent
		// "TopicId" keeps the previous topic.
		if (intent.hasExtra("TopicId"))
			topicId = intent.getStringExtra("TopicId");
	}

	@Override
	protected void onDestroy() {
		if(uploadTask != null){
			uploadTask.cancel(false);
		}
		if (videoPublishRequest != null)
			videoPublishRequest.cancelRequest();
		requestQueue.stop();

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same confirmation as the cancel button instead of finishing at
		// once.
		onCancel();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCancel() {
		// Only the positive button finishes, with RESULT_CANCELED; the negative button has no
		// listener and just closes the dialog.
		new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT).setTitle("确认")
				.setMessage("放弃后当前录制的视频将丢失，确定要放弃吗？").setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setResult(Activity.RESULT_CANCELED);
						finish();
					}
				}).show();
	}

	protected abstract int getLayoutId();

	protected abstract int getPublishButtonId();

	protected abstract int getCancelButtonId();

	protected abstract int getPreviewContainerId();

	/**
	 * The returned player is added to the preview container with MATCH_PARENT in both dimensions.
	 */
	protected abstract VideoPlayerBase createLocalPlayer(String videoPath, String imagePath);

	protected abstract void onRequestLocation();

	/**
	 * May return null; every use of the title field checks for null.
	 */
	protected abstract EditText getTitleEidtText();

	public void pause(){
		player.pause();
	}
	
	public void setTopicId(String tid){
		topicId = tid;
	}
	
	public void setVideoTitle(String title){
		videoTitle = title;
	}
	
	/**
	 * Takes latitude before longitude, while the publish request's setLocation receives address,
	 * longitude, latitude.
	 */
	public void setLocation(String locationAddr,double locationLat,double locationLon){
		locAddr = locationAddr;
		locLon = locationLon;
		locLat = locationLat;
	}
	
	protected void onBeginUpload(){
		
	}
	
	/**
	 * begin upload 视频。
	 * @param localVideoPath
	 */
	protected void onUpload(String localVideoPath) {
		try{
			// A true result that was not cancelled passes getUploadId() to onUploadFinished; a
			// false result shows a toast and re-enables the title field.
			uploadTask = new UploadInplace(this,localVideoPath){
				@Override
				protected void onPostExecute(Boolean b) {
					super.onPostExecute(b);
	
					if(!isCancelled() && b){
						onUploadFinished(getUploadId());
					}else if(!isCancelled()){
						Toast.makeText(PreviewActivityBase.this, "上传失败，请检查网络设置和SD存储卡后重试!",
								Toast.LENGTH_LONG).show();
						if (edtTitle != null)
							edtTitle.setEnabled(true);
					}
				}
			};
			uploadTask.execute();
		}catch(Throwable ex){
			Toast.makeText(this, "上传失败，请检查网络设置和SD存储卡!",
					Toast.LENGTH_LONG).show();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onUploadFinished(final String uploadId) {
		new LogRequest(this,requestQueue,PrefUtils.getUserKey(this),LogRequest.TYPE_THIRDPARTY_EVENT,
				PrefUtils.getAppId(this),"UploadSucceed").sync();
		if (videoPublishRequest != null) {
			videoPublishRequest.cancelRequest();
		}
		videoPublishRequest = new ThirdpartyVideoPublishRequest(PreviewActivityBase.this,
				requestQueue, PrefUtils.getUserId(this), uploadId) {
			protected void onReady() {
				// Hands the server's new video id, poster URL and share URL to onPublished.
				PreviewActivityBase.this.onPublished(getNewVideoId(), getPosterUrl(), getShareUrl());
			}

			@Override
			protected void onError(String message) {
				new AlertDialog.Builder(PreviewActivityBase.this,AlertDialog.THEME_HOLO_LIGHT).setTitle("错误")
						.setMessage("发布视频失败，请先检查网络设置，是否重试？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (edtTitle != null)
									edtTitle.setEnabled(true);
							}
						}).setPositiveButton("重试", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Retrying reuses the same uploadId, so only the publish step is
								// repeated, not the upload.
								onUploadFinished(uploadId);
							}
						}).show();
			}

		};

		// 传入地理位置信息
		if (!StringUtils.isEmpty(locAddr)) {
			videoPublishRequest.setLocation(locAddr, locLon, locLat);
		}

		// 传入视频标题
		if (!StringUtils.isEmpty(videoTitle)) {
			videoPublishRequest.setTitle(videoTitle);
		}
		
		// 传入话题信息
		if (!StringUtils.isEmpty(topicId)) {
			videoPublishRequest.setTopicId(topicId);
		}

		// 传入用户输入的标题
		if (edtTitle != null && edtTitle.getText().length() > 0) {
			videoPublishRequest.setTitle(edtTitle.getText().toString());
		}

		// 发出请求
		videoPublishRequest.sync();
	}

	/**
	 * Logs the publish event, then returns RESULT_OK with the video id, poster URL and share URL
	 * under the PARAMS_ keys and finishes.
	 */
	protected void onPublished(String videoId, String posterURL, String shareURL) {
		new LogRequest(this, requestQueue, PrefUtils.getUserKey(this),
				LogRequest.TYPE_THIRDPARTY_EVENT,
				PrefUtils.getAppId(this), "PublishSucceed").sync();
		Intent intent = new Intent();
		intent.putExtra(PARAMS_VIDEOID, videoId);
		intent.putExtra(PARAMS_POSTER_URL, posterURL);
		intent.putExtra(PARAMS_SHARE_URL, shareURL);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

}
