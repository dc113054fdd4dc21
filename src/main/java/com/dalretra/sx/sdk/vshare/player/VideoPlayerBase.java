/*
 * Provides a self-contained video view that plays either a local file or a remote video identified
 * by an id. The constructor builds a MediaPlayer, registers this view for its callbacks, adds the
 * surface, progress bar, timer text, play button and spinning loading image, and starts
 * asynchronous preparation. onPrepared records the video size, re-lays out the children so the
 * video keeps its aspect ratio, sets the progress range, hides the loader and shows the play
 * button, starting playback itself when autoPlay is set. play and pause toggle the player together
 * with a 100 ms Handler loop that copies the current position into the progress bar. The
 * isPrepared flag guards these operations, and release clears it.
 */
package com.dalretra.sx.sdk.vshare.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalretra.sx.sdk.vshare.SDKInit;
import com.dalretra.sx.sdk.vshare.net.LogVisitRequest;
import com.dalretra.sx.sdk.vshare.utils.PrefUtils;
import com.dalretra.sx.sdk.vshare.widget.ProgressBar;

/**
 * 播放在线视频
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class VideoPlayerBase extends RelativeLayout implements View.OnClickListener,
		SurfaceHolder.Callback, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {
	static final String TAG = VideoPlayerBase.class.getSimpleName();
	/**
	 * Both drawable getters are called from the superclass constructor, so implementations must
	 * not read subclass instance fields, which are not yet initialized at that point.
	 */
	protected abstract int getPlayDrawableId();
	protected abstract int getLoadingDrawableId();

	private SurfaceView videoSurface; //视频区域
	private ProgressBar progressBar;  //进度条
	private TextView textTimer;  //时间显示

	private MediaPlayer mediaPlayer; 
	private ImageView btnPlayer;   //播放按钮
	private ImageView imgLoading;  //加载图片
	private String videoId; 	   //视频标示
	/**
	 * When true, onPrepared starts playback as soon as preparation finishes.
	 */
	private boolean autoPlay = false;

	/**
	 * Invoked after the built-in completion handling has rewound the video and shown the play
	 * button.
	 */
	private MediaPlayer.OnCompletionListener completionListener = null;

	/**
	 * True from onPrepared until release; play, pause and the timer loop do nothing while it is
	 * false.
	 */
	private boolean isPrepared = false;

	/**
	 * Stays 0 until onPrepared; while both sizes are 0 the surface fills the whole view.
	 */
	private int videoWidth = 0; //宽度
	private int videoHeight = 0;  //高度

	/**
	 * 构造函数
	 * @param context
	 * @param videoId
	 */
	public VideoPlayerBase(Context context, String videoId) {
		super(context);
		this.videoId = videoId;
		initControls(context);
	}


	/**
	 * 构造函数
	 * @param context
	 * @param videoId
	 * @param autoPlay
	 */
	public VideoPlayerBase(Context context, String videoId, boolean autoPlay) {
		super(context);
		this.videoId = videoId;
		this.autoPlay = autoPlay;
		initControls(context);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Replaces RelativeLayout's own rule-based placement; layoutControls uses only the width
		// and height derived from these bounds.
		layoutControls(left, top, right, bottom);
	}

	/**
	 * 初始化控制器
	 * @param context
	 */
	private void initControls(Context context) {
		//创建多媒体播放器
		mediaPlayer = new MediaPlayer();
		Log.i(TAG, "create MediaPlayer finish!");
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);

		progressBar = new ProgressBar(context);
		videoSurface = new SurfaceView(context);
		videoSurface.getHolder().addCallback(this);
		videoSurface.setOnClickListener(this);
		textTimer = new TextView(context);
		textTimer.setTextColor(Color.WHITE);
		textTimer.setShadowLayer(2, 1, 1, Color.BLACK);
		btnPlayer = new ImageView(context);
		btnPlayer.setImageResource(getPlayDrawableId());
		btnPlayer.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		btnPlayer.setVisibility(View.INVISIBLE);
		imgLoading = new ImageView(context);
		imgLoading.setImageResource(getLoadingDrawableId());
		imgLoading.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// Spins the image a full turn around its centre every 800 ms, linearly and without end,
		// until onPrepared cancels the animation.
		imgLoading.setAnimation(new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f));
		imgLoading.getAnimation().setInterpolator(new LinearInterpolator());
		imgLoading.getAnimation().setDuration(800);
		imgLoading.getAnimation().setStartOffset(0);
		imgLoading.getAnimation().setRepeatCount(Animation.INFINITE);

		// Add order sets drawing order, so the play button and loading image are drawn above the
		// video.
		addView(videoSurface);
		addView(progressBar);
		addView(textTimer);
		addView(btnPlayer);
		addView(imgLoading);
		setBackgroundColor(Color.BLACK);

		isPrepared = false;
		try {
			if (videoId.startsWith("/") || videoId.startsWith("file://")) {
				mediaPlayer.setDataSource(videoId);
			} else {
				// The audio stream type is set only for remote sources.
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setDataSource("http://d.media-host.example/vshare/video/" + videoId + ".mp4");
			}
			// Returns at once; preparation finishes later in onPrepared or fails through onError.
			mediaPlayer.prepareAsync();
		} catch (Exception ex) {
			// If setting the source fails, onPrepared never runs: the loading image is stopped and
			// the error is shown as a playback error.
			Log.e(TAG, "set src error");
			imgLoading.clearAnimation();
			imgLoading.setVisibility(View.INVISIBLE);
			onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/**
	 * 释放媒体器
	 */
	public void release() {
		isPrepared = false;
		mediaPlayer.release();
	}

	/**
	 * 设置是否循环播放
	 * 
	 * @param loop
	 */
	public void setLoop(boolean loop) {
		if (mediaPlayer != null) {
			mediaPlayer.setLooping(loop);
		}
	}


	/**
	 * 布局控制器
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	private void layoutControls(int left, int top, int right, int bottom) {
		// Skipping zero-sized bounds avoids a division by zero in the scale below.
		if (bottom - top == 0 || right - left == 0)
			return;
		int x = 0;
		int y = 0;
		int w = right - left;
		int h = bottom - top;
		if (videoWidth > 0 || videoHeight > 0) {
			// Fits the video inside the view: for a 1080x1080 view and 1280x720 video, scale =
			// max(1.185, 0.667) = 1.185, so w = 1080, h = ceil(607.5) = 608, x = 0 and y = 236.
			float scale = Math.max((float) videoWidth / w, (float) videoHeight / h);
			w = (int) Math.ceil(videoWidth / scale);
			h = (int) Math.ceil(videoHeight / scale);
			x = ((right - left) - w) / 2;
			y = ((bottom - top) - h) / 2;
		}

		videoSurface.layout(x, y, x + w, y + h);

		int progressHeight = 5;
		// Puts the 5-pixel bar just under the video, but never below the view's bottom edge.
		int progressTop = Math.min(y + h, bottom - top - progressHeight);
		progressBar.layout(x, progressTop, x + w, progressTop + progressHeight);
		// Only forced visible before preparation; afterwards onPrepared decides from the duration.
		if (!isPrepared)
			progressBar.setVisibility(View.VISIBLE);
		progressBar.bringToFront();

		// The play button is a centred square a third of the width (at least 50 px), and the
		// loading image a quarter (at least 30 px); a 1080-px view gives 360 and 270.
		int btnw = Math.max(50, (right - left) / 3);
		int btnh = btnw;
		x = ((right - left) - btnw) / 2;
		y = ((bottom - top) - btnh) / 2;
		btnPlayer.layout(x, y, x + btnw, y + btnh);

		btnw = Math.max(30, (right - left) / 4);
		btnh = btnw;
		x = ((right - left) - btnw) / 2;
		y = ((bottom - top) - btnh) / 2;
		imgLoading.layout(x, y, x + btnw, y + btnh);

		invalidate();
	}

	/**
	 * Bound to the thread that constructs the view; the runnable reposts itself every 100 ms until
	 * pause removes it or isPrepared turns false.
	 */
	Handler timerHandler = new Handler();
	Runnable timerUpdater = new Runnable() {
		public void run() {
			if (isPrepared) {
				progressBar.setProgress(mediaPlayer.getCurrentPosition());
				timerHandler.postDelayed(timerUpdater, 100);
			}
		}
	};

	/**
	 * 播放或者暂停
	 */
	public void PlayOrPause() {
		if (mediaPlayer.isPlaying())
			pause();
		else
			play();
	}

	/**
	 * 播放
	 */
	public void play() {
		// Starting only when prepared and not already playing keeps a second timer loop from being
		// posted.
		if (isPrepared && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
			btnPlayer.setVisibility(View.INVISIBLE);
			timerHandler.post(timerUpdater);
		}
	}

	/**
	 * 暂停
	 */
	public void pause() {
		// Callbacks are removed first so the timer loop stops even when the player is not playing.
		timerHandler.removeCallbacks(timerUpdater);
		if (isPrepared && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			btnPlayer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == videoSurface)
			PlayOrPause();
		else if (v == btnPlayer)
			PlayOrPause();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.i(TAG, "surfaceChanged");
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Log.i(TAG, "surfaceCreated");
		try {
			// The surface can appear before or after preparation; failures here are only logged.
			mediaPlayer.setDisplay(holder);
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage());
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			// Detaches the surface and pauses so playback does not continue without a display.
			mediaPlayer.setDisplay(null);
			pause();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onCompletion(MediaPlayer mp) {
		// Rewinds to the start and shows the play button so the next tap replays the video.
		mp.seekTo(0);
		btnPlayer.setVisibility(View.VISIBLE);

		if (completionListener != null)
			completionListener.onCompletion(mp);
	}

	public void onPrepared(MediaPlayer mp) {
		// Each successful preparation sends a visit log for videoId, local paths included.
		new LogVisitRequest(getContext(), SDKInit.requestQueue(getContext()),
				PrefUtils.getUserKey(getContext()), videoId).sync();

		videoWidth = mp.getVideoWidth();
		videoHeight = mp.getVideoHeight();
		Log.i(TAG, String.format("onPrepared: videoWidth=%d,videoHeight=%d", videoWidth, videoHeight));

		// Set before layoutControls so that the layout no longer forces the progress bar visible.
		isPrepared = true;
		mp.seekTo(0);
		layoutControls(getLeft(), getTop(), getRight(), getBottom());

		int duration = mp.getDuration();
		// A non-positive duration hides the progress bar instead of giving it an unusable range.
		if (duration > 0) {
			progressBar.setMax(duration);
			progressBar.setVisibility(View.VISIBLE);
		} else
			progressBar.setVisibility(View.INVISIBLE);
		imgLoading.getAnimation().cancel();
		imgLoading.setAnimation(null);
		imgLoading.setVisibility(View.INVISIBLE);
		btnPlayer.setVisibility(View.VISIBLE);

		// 设置播放视图
		if (videoSurface.isActivated())
			mediaPlayer.setDisplay(videoSurface.getHolder());
		if (autoPlay)
			play();
	}

	// 播放错误只提示一次
	boolean sendError = false;

	/**
	 * Only the first error shows a toast; returning false lets MediaPlayer go on to call
	 * onCompletion, which rewinds and shows the play button.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (!sendError) {
			sendError = true;
			Toast.makeText(getContext(),"播放错误，请检查网络设置",Toast.LENGTH_LONG).show();
			return false;
		}
		return false;
	}


	/**
	 * Buffering progress is received but not displayed.
	 */
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	/**
	 * Register a callback to be invoked when the end of a media file has been
	 * reached during playback.
	 *
	 * @param completionListener the callback that will be run
	 */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
		// Only one listener is kept; a new call replaces it and null removes it.
		this.completionListener = completionListener;
	}
}
