/*
 * Runs a hold-to-record square video screen. A background task opens the camera and a Recorder for
 * an mp4 in the app data directory, then the UI thread sizes the preview and adds the button
 * panel. Record-button touches post delayed start and stop messages to MyHandler, which tracks
 * paused time. Meanwhile onPreviewFrame crops, rotates and scales each frame into I420 and writes
 * it, and onAudioData writes audio, both under mVideoRecordLock. Recorded time moves the guide
 * through the RecorderState values. Saving runs AsyncStopRecording, which writes a poster JPEG,
 * releases the recorder and opens the subclass's preview activity.
 */
package com.dalretra.sx.sdk.vshare.recorder;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FrameRecorder;
import com.dalretra.sx.sdk.vshare.SDKInit;
import com.dalretra.sx.sdk.vshare.net.LogRequest;
import com.dalretra.sx.sdk.vshare.utils.ColorSpaceConvert;
import com.dalretra.sx.sdk.vshare.utils.DateUtils;
import com.dalretra.sx.sdk.vshare.utils.FileUtils;
import com.dalretra.sx.sdk.vshare.utils.PrefUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Subclasses supply every layout and view id and the preview activity class. This class owns the
 * camera, the recorder, the audio capture and the touch and timer logic, and it receives clicks,
 * touches, preview frames and audio data itself.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public abstract class RecorderActivityBase extends Activity implements
        android.view.View.OnClickListener, View.OnTouchListener, Camera.PreviewCallback,
        AudioRecorder.AudioDataCallback {

    /**
     * Intent extra keys read in onCreate. The three Record.* keys hold seconds and are multiplied
     * by 1000 into the millisecond fields; the other keys are copied as given.
     */
    public static final String PARAM_VIDEO_FRAMERATE = "Video.Framerate";

    public static final String PARAM_VIDEO_HEIGHT = "Video.Height";

    public static final String PARAM_VIDEO_WIDTH = "Video.Width";

    public static final String PARAM_VIDEO_BITRATE = "Video.Bitrate";

    public static final String PARAM_AUDIO_BITRATE = "Audio.Bitrate";

    public static final String PARAM_RECORD_MAX_SECOND = "Record.Maximum.Second";

    public static final String PARAM_RECORD_MIN_SECOND = "Record.Minimum.Second";

    public static final String PARAM_CHANGE_SECENE_SECOND = "Record.ChangeScene.Second";

    /**
     * Guide step shown by onUpdateGuide; each value maps to one of the four guide resources
     * supplied by the subclass.
     */
    public enum RecorderState {

        PRESS(1), LOOSEN(2), CHANGE(3), SUCCESS(4);

        private int mIntValue;

        /**
         * Looks up a state by its int code. Any code that matches no value, such as 0 or 7, falls
         * back to PRESS.
         */
        static RecorderState mapIntToValue(final int stateInt) {
            for (RecorderState value : RecorderState.values()) {
                if (stateInt == value.getIntValue()) {
                    return value;
                }
            }
            return PRESS;
        }

        RecorderState(int intValue) {
            mIntValue = intValue;
        }

        int getIntValue() {
            return mIntValue;
        }
    }

    /**
     * Message codes routed by MyHandler.dispatchMessage. They are sent from touches, from pauses
     * and from the camera preview callback.
     */
    private static final int MSG_ID_UPDATE_GUIDE = 2;
    private static final int MSG_ID_RECORD_START = 3;
    private static final int MSG_ID_RECORD_STOP = 4;
    private static final int MSG_ID_RECORD_OK = 5;

    /**
     * Request code for the preview activity, checked in onActivityResult.
     */
    private static final int ACTIVITY_RESULT_VIDEO_PREVIEW = 0x1122;
    /**
     * Preference key under which the selected camera id is stored as a long; it is read in
     * onCreate and written on each camera switch.
     */
    private static final String CameraSelectionKey = "RecorderCameraSelected";

    /**
     * Held from onResume to onPause so the screen stays bright while the recorder is shown.
     */
    private PowerManager.WakeLock mWakeLock;

    protected abstract int getLayoutId();

    protected abstract int getButtonLayoutId();

    protected abstract int getRecordingId();

    protected abstract int getRecordButtonId();

    protected abstract int getGuideAreaId();

    protected abstract int getGuideText1Id();

    protected abstract int getGuideText2Id();

    protected abstract int getGuideText3Id();

    protected abstract int getGuideText4Id();

    protected abstract int getCancelButtonId();

    protected abstract int getPreviewButtonId();

    protected abstract int getTimerId();

    protected abstract int getFlashButtonId();

    protected abstract int getCameraButtonId();

    protected abstract int getSurfaceParentId();

    protected abstract Class getPreviewActivityClass();

    /**
     * Looked up on each call; onPreviewFrame enables this button once changeSceneTime has been
     * recorded.
     */
    protected View getPreivewButton() {
        return findViewById(getPreviewButtonId());
    }

    protected View getCancelButton() {
        return findViewById(getCancelButtonId());
    }

    // ----------------------------------------------------------------
    // 录制用变量
    private String videoPathString = null;
    /**
     * Output mp4, deleted by doCancel when the recording is abandoned.
     */
    private File videoPathFile = null;
    /**
     * True while the record button is held, which is when frames and audio are written.
     */
    private boolean nowRecording = false;
    /**
     * True from initiateRecording until the recorder is released. It gates frame and audio writes
     * and decides whether cancelling asks for confirmation.
     */
    private boolean recordInitialized = false;
    /**
     * Set once by initiateRecording and never reset, so it decides whether the preview button or a
     * time-limit touch saves or cancels.
     */
    private boolean isRecordingStarted = false;

    /**
     * Remembered torch state, reapplied whenever a back camera is reopened.
     */
    private boolean isFlashOn = false;
    private TextView recordTimerText = null;
    private Button toggleFlashIcon = null;
    private Button toggleCameraIcon = null;

    /**
     * Zero-length arrays used only as monitors. mVideoRecordLock serialises frame writes, audio
     * writes and the release of videoRecorder across the camera, audio and UI threads.
     */
    private final int[] mVideoRecordLock = new int[0];
    private final int[] mAudioRecordLock = new int[0];
    /**
     * Volatile because it is nulled on the UI thread or a background thread and read by the
     * capture callbacks.
     */
    private volatile Recorder videoRecorder = null;

    /**
     * Preview size chosen by configureCamera in sensor orientation, so width is usually the longer
     * side. previewFormat holds the matching ColorSpaceConvert code.
     */
    private int previewWidth;
    private int previewHeight;
    private int previewFormat;
    private int screenWidth;

    /**
     * Shared by the Recorder and the AudioRecorder so that audio sample counts and the container's
     * sample rate agree.
     */
    private int audioSampleRate = 48000;
    private AudioRecorder audioRecorder;

    private Camera cameraDevice;
    private CameraView cameraView;
    private int mCameraId = 0;
    private RelativeLayout recorderSurfaceParent = null;
    /**
     * Wall-clock milliseconds. firstTime is set when recording starts, startPauseTime when the
     * button is released, totalPausedTime sums the gaps, and totalRecordTime is the recorded
     * length, recomputed on every frame.
     */
    private long firstTime = 0;
    private long startPauseTime = 0;
    private long totalPausedTime = 0;
    private long totalRecordTime = 0;
    // ----------------------------------------------------------------

    // ----------------------------------------------------------------
    // 录制配置
    private int record_framerate = 15;
    /**
     * Default output is 320 by 320 at 15 fps; onCreate overrides any of these values from intent
     * extras.
     */
    private int record_width = 320;
    private int record_height = 320;
    private int record_bitrate_video = 3000000;
    private int record_bitrate_audio = 64000;

    /**
     * Milliseconds; an extra given in seconds, such as 10, becomes 10000 here.
     */
    private int maximumRecordTime = 5 * 60 * 1000; // 最大录制时间
    /**
     * Once this much time has been recorded, a release sets the SUCCESS guide, and every later
     * frame posts MSG_ID_RECORD_OK.
     */
    int minimumRecordTime = 6 * 1000; // 最小录制时间
    /**
     * Once this much time has been recorded, the preview button is enabled and the guide leaves
     * PRESS.
     */
    int changeSceneTime = 3 * 1000; // 转幕时间

    /**
     * Set when saving starts; from then on the record button ignores touches.
     */
    boolean recordFinish = false;
    // ----------------------------------------------------------------

    // ----------------------------------------------------------------
    // 音频录制用变量
    private volatile long mAudioTimeRecorded;
    /**
     * Audio clock value seen at the last frame whose timestamp came from the nanoTime gap.
     */
    private long mLastAudioTimestamp = 0L;

    // ----------------------------------------------------------------

    private long videoOneFrameDue = 0; // 视频一帧时长帧时间错（微秒单位）
    /**
     * Advanced by one frame duration per written frame. onAudioData keeps writing audio while this
     * value is ahead of the audio clock.
     */
    private long mVideoTimestamp = 0L; // 记录视频时钟戳

    /**
     * previewEnabled makes the preview button enable only once. isRecordingSaved lets
     * saveRecording launch AsyncStopRecording at most once, and releaseResources also sets it.
     */
    private boolean previewEnabled = false;
    private boolean isRecordingSaved = false;

    private RecorderState currentRecorderState = RecorderState.PRESS;
    /**
     * Poster JPEG path, set by AsyncStopRecording only if writing the image succeeds; otherwise it
     * stays null.
     */
    private String posterPath = null;
    private ImageView guideImageView;

    /**
     * Copy of the first written preview frame and the id of the camera it came from, kept for the
     * poster; the camera id picks the poster's rotation.
     */
    private int firstImageCameraId = 0;
    private byte[] firstImageData = null;
    private boolean isFirstFrame = true;

    // ----------------------------------------------------------------
    // 已实现的事件函数
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the recording settings from the intent, restores the last camera and builds the
        // layout. initLayout then starts the background camera setup.
        super.onCreate(savedInstanceState);

        // 提交统计请求
        new LogRequest(RecorderActivityBase.this,
                SDKInit.requestQueue(RecorderActivityBase.this),
                PrefUtils.getUserKey(RecorderActivityBase.this), LogRequest.TYPE_THIRDPARTY_EVENT,
                PrefUtils.getAppId(RecorderActivityBase.this),
                "RecorderActivity").sync();

        // 隐藏标题栏。
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置布局。
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(getLayoutId());

        // Restore the previously selected camera
        mCameraId = PrefUtils.getLong(this, CameraSelectionKey).intValue();

        // Screen width in pixels becomes the side of the square preview area and the top margin of
        // the button panel.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;

        // 读取传入的录制参数
        Intent data = getIntent();
        if (null != data) {
            // 除秒
            if (data.hasExtra("MaxSecond")) {
                // MaxSecond is read first, so PARAM_RECORD_MAX_SECOND wins when both are present.
                // For example, MaxSecond 30 followed by Record.Maximum.Second 60 leaves 60000 ms.
                this.maximumRecordTime = getIntent().getIntExtra("MaxSecond",
                        this.maximumRecordTime / 1000) * 1000;
            }
            // 录制参数设置
            if (data.hasExtra(PARAM_VIDEO_HEIGHT)) {
                record_height = data.getIntExtra(PARAM_VIDEO_HEIGHT,
                        record_height);
            }
            if (data.hasExtra(PARAM_VIDEO_WIDTH)) {
                record_width = data
                        .getIntExtra(PARAM_VIDEO_WIDTH, record_width);
            }
            if (data.hasExtra(PARAM_VIDEO_BITRATE)) {
                record_bitrate_video = data.getIntExtra(PARAM_VIDEO_BITRATE,
                        record_bitrate_video);
            }
            if (data.hasExtra(PARAM_VIDEO_FRAMERATE)) {
                record_framerate = data.getIntExtra(PARAM_VIDEO_FRAMERATE,
                        record_framerate);
            }
            if (data.hasExtra(PARAM_AUDIO_BITRATE)) {
                record_bitrate_audio = data.getIntExtra(PARAM_AUDIO_BITRATE,
                        record_bitrate_audio);
            }

            if (data.hasExtra(PARAM_RECORD_MIN_SECOND)) {
                minimumRecordTime = data.getIntExtra(PARAM_RECORD_MIN_SECOND,
                        minimumRecordTime / 1000) * 1000;
            }

            if (data.hasExtra(PARAM_RECORD_MAX_SECOND)) {
                maximumRecordTime = data.getIntExtra(PARAM_RECORD_MAX_SECOND,
                        maximumRecordTime / 1000) * 1000;
            }

            if (data.hasExtra(PARAM_CHANGE_SECENE_SECOND)) {
                changeSceneTime = data.getIntExtra(PARAM_CHANGE_SECENE_SECOND,
                        changeSceneTime / 1000) * 1000;
            }
        }

        // The handler must exist before onResume posts the first guide update.
        myHandler = new MyHandler();
        initLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the guide for the current state each time the screen returns.
        myHandler.sendEmptyMessage(MSG_ID_UPDATE_GUIDE);

        // acquire is paired with release in onPause, which nulls the lock so that the next resume
        // creates a new one.
        if (mWakeLock == null) {
            // Lazy initialize the wake lock
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                    RecorderActivityBase.class.getSimpleName());
            mWakeLock.acquire();
        }

        // Reopens the camera that onPause released.
        if (cameraView != null && cameraDevice == null)
            initCameraLayout();
    }

    /* 按home键等动作触发onPause事件，释放屏幕锁 */
    @Override
    protected void onPause() {
        super.onPause();
        myHandler.sendEmptyMessage(MSG_ID_UPDATE_GUIDE);
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
        // The camera is released while paused, so other apps can use it.
        if (cameraView != null) {
            cameraView.stopPreview();
            if (cameraDevice != null) {
                cameraDevice.setPreviewCallback(null);
                cameraDevice.release();
            }
            cameraDevice = null;
        }
    }

    @Override
    protected void onDestroy() {
        // recordInitialized is cleared first, so any frame or audio callback arriving during
        // teardown skips writing.
        recordInitialized = false;
        if (audioRecorder != null)
            audioRecorder.stop();
        releaseResources();
        // Stops the blinking indicator loop, which otherwise reposts itself every 300 ms.
        handler.removeCallbacks(mUpdateTimeTask);

        if (cameraView != null) {
            cameraView.stopPreview();
            if (cameraDevice != null) {
                cameraDevice.setPreviewCallback(null);
                cameraDevice.release();
            }
            cameraDevice = null;
        }
        firstImageData = null;
        cameraView = null;

        super.onDestroy();
    }

    /**
     * Main-thread handler that runs mUpdateTimeTask.
     */
    Handler handler = new Handler();
    private Handler myHandler = null;

    private boolean initRecorderSuccess = false;
    /**
     * Every 300 ms while recording, refreshes the timer text and flips the recording indicator so
     * it blinks. When not recording it keeps the indicator hidden. It reposts itself until it is
     * removed.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            if (nowRecording) {
                setTotalVideoTime();

                if (findViewById(getRecordingId()).getVisibility() == View.INVISIBLE) {
                    findViewById(getRecordingId()).setVisibility(View.VISIBLE);
                } else {
                    findViewById(getRecordingId()).setVisibility(View.INVISIBLE);
                }
            } else {
                findViewById(getRecordingId()).setVisibility(View.INVISIBLE);
            }

            handler.postDelayed(this, 300);
        }
    };

    /**
     * Drops all touches until the background task has opened the camera and started the recorder
     * for the first time.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!initRecorderSuccess)
            return false;
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Wires the cancel, preview and flash buttons. The camera switch is shown only on devices with
     * a front camera, and it gets its listener after the camera opens.
     */
    private void initLayout() {
        this.guideImageView = (ImageView) findViewById(getGuideAreaId());
        this.getCancelButton().setOnClickListener(this);
        this.getPreivewButton().setOnClickListener(this);

        recordTimerText = (TextView) findViewById(getTimerId());
        toggleFlashIcon = (Button) findViewById(getFlashButtonId());
        toggleCameraIcon = (Button) findViewById(getCameraButtonId());
        toggleFlashIcon.setOnClickListener(this);

        if (getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FRONT)) {
            toggleCameraIcon.setVisibility(View.VISIBLE);
        }

        initCameraLayout();
    }

    // 初始化layout
    private void initCameraLayout() {
        // doInBackground opens the camera off the UI thread; onPostExecute then configures it and
        // builds the views on the UI thread. The same task runs on start, on each camera switch
        // and on resume after a pause.
        new AsyncTask<String, Integer, Boolean>() {
            protected Boolean doInBackground(String... data) {
                // 设置摄像头
                boolean result = setCamera();

                // The recorder is created and started only on the first run. Later runs, such as a
                // camera switch, reuse it and keep writing to the same file.
                if (!initRecorderSuccess) {
                    initVideoRecorder();
                    startRecording();
                    initRecorderSuccess = true;
                }
                return result;
            }

            protected void onPostExecute(Boolean result) {
                // onError shows a toast and finishes the activity.
                if (!result || cameraDevice == null) {
                    onError("加载摄像头失败！");
                    return;
                }

                // 移除镜头区域所有子布局
                recorderSurfaceParent = (RelativeLayout) findViewById(getSurfaceParentId());
                // Removes the previous CameraView and button panel so that a camera switch does
                // not stack views.
                if (recorderSurfaceParent != null
                        && recorderSurfaceParent.getChildCount() > 0) {
                    recorderSurfaceParent.removeAllViews();
                }

                // 重新配置摄像头
                configureCamera();
                // initBuffer reads the preview size configureCamera just chose, so it must follow
                // configureCamera and come before the preview callback is set.
                initBuffer();
                cameraDevice.setPreviewCallback(RecorderActivityBase.this);
                cameraView = new CameraView(RecorderActivityBase.this,
                        cameraDevice);

                int surfaceWidth = screenWidth;
                // The preview is rotated to portrait, so its height scales by previewWidth /
                // previewHeight. With a 1080-pixel screen and a 640x480 preview that is 1080 * 640
                // / 480 = 1440 pixels.
                int surfaceHeight = (int) (screenWidth * (previewWidth / (float) previewHeight));
                RelativeLayout.LayoutParams cameraViewLayoutParams = new RelativeLayout.LayoutParams(
                        surfaceWidth, surfaceHeight);
                recorderSurfaceParent.addView(cameraView,
                        cameraViewLayoutParams);
                RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // The panel starts at screenWidth, so only the top square of the preview stays
                // visible, matching the square crop that is recorded.
                layoutParam.topMargin = screenWidth;

                View buttonView = View.inflate(RecorderActivityBase.this,
                        getButtonLayoutId(), null);
                buttonView.setFocusable(false);
                buttonView.setBackgroundColor(Color.BLACK);
                buttonView.setFocusableInTouchMode(false);
                buttonView.findViewById(getRecordButtonId()).setOnTouchListener(
                        RecorderActivityBase.this);
                recorderSurfaceParent.addView(buttonView, layoutParam);
                // The panel is also routed through onTouch, which acts only on the record button
                // id and returns false for any other view.
                buttonView.setOnTouchListener(RecorderActivityBase.this);

                View imageRecording = findViewById(getRecordingId());
                layoutParam = (RelativeLayout.LayoutParams) imageRecording
                        .getLayoutParams();
                // The recording indicator is sized to the same screenWidth square.
                layoutParam.width = layoutParam.height = screenWidth;
                imageRecording.setLayoutParams(layoutParam);

                toggleCameraIcon.setOnClickListener(RecorderActivityBase.this);
                // 如果系统是前置摄像头开启，则不能开启闪光灯
                if (mCameraId == 1) {
                    toggleFlashIcon.setVisibility(View.INVISIBLE);
                } else {
                    toggleFlashIcon.setVisibility(View.VISIBLE);
                    // The torch is set on the camera just opened, once the background task is done.
                    if (isFlashOn) {
                        Camera.Parameters cameraParameters = cameraDevice
                                .getParameters();
                        cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        cameraDevice.setParameters(cameraParameters);
                    }
                }
            }
        }.execute("start");
    }

    // 打开摄像头
    private boolean setCamera() {
        // Runs on the background thread. It releases any open camera before opening mCameraId, and
        // any exception from opening yields false, which onPostExecute reports.
        try {
            stopPreview();
            if (cameraDevice != null)
                cameraDevice.release();
            // A negative id opens the default camera and resets mCameraId to 0.
            if (mCameraId < 0
                    || Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                // 打开默认摄像头
                cameraDevice = Camera.open();
                mCameraId = 0;
            } else {
                cameraDevice = Camera.open(mCameraId);
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    // 初始化用户录像
    private void initVideoRecorder() {

        // The file name comes from the current time, so each recorder instance gets its own file.
        String nowTimestamp = DateUtils.formatDate("yyyyMMddHHssmmSSS",
                new Date());
        String videoFileName = String.format("VID_%s.mp4", nowTimestamp);
        // Integer microseconds per frame: 15 fps gives 66666.
        videoOneFrameDue = 1000 * 1000 / record_framerate;

        videoPathFile = FileUtils.getAppDataDirectory(this, "videos",
                videoFileName);
        videoPathString = videoPathFile.getAbsolutePath();
        // The recorder writes an mp4 with MPEG-4 video and AAC audio at the configured size, rates
        // and bitrates.
        videoRecorder = new Recorder(videoPathString, record_width,
                record_height, 1);

        videoRecorder.setFormat("mp4");
        videoRecorder.setFrameRate(record_framerate);
        videoRecorder.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);
        videoRecorder.setVideoBitrate(record_bitrate_video);
        videoRecorder.setSampleRate(audioSampleRate);
        videoRecorder.setAudioCodec(avcodec.AV_CODEC_ID_AAC);
        videoRecorder.setAudioBitrate(record_bitrate_audio);

        // Audio capture delivers its samples to onAudioData.
        audioRecorder = new AudioRecorder(audioSampleRate);
        audioRecorder.setDataCallback(this);
    }

    /**
     * Starts the container and audio capture at once; nothing is written until recordInitialized
     * and nowRecording are set. If videoRecorder.start throws, audioRecorder.start is skipped and
     * the exception is only printed.
     */
    public void startRecording() {
        try {
            /****** 这里开启音频录制和摄像头录制 *******************/
            videoRecorder.start();
            audioRecorder.start();
        } catch (FrameRecorder.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on the UI thread in onCreate, so messages posted from the camera callback are
     * handled on the UI thread. It overrides dispatchMessage, so every message comes here
     * directly.
     */
    private final class MyHandler extends Handler {

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
            case MSG_ID_UPDATE_GUIDE:
                onUpdateGuide();
                break;
            case MSG_ID_RECORD_START:
                onRecordStart();
                break;
            case MSG_ID_RECORD_STOP:
                onRecordPause();
                break;
            case MSG_ID_RECORD_OK:
                onRecordReady();
                break;

            default:
                break;
            }
        }

    }

    /**
     * Runs on button release and records when the pause began. It then sets SUCCESS once
     * minimumRecordTime is reached, or CHANGE once changeSceneTime is reached; below both, the
     * state is left as is.
     */
    protected void onRecordPause() {
        nowRecording = false;

        startPauseTime = System.currentTimeMillis();

        if (totalRecordTime >= minimumRecordTime) {

            currentRecorderState = RecorderState.SUCCESS;
            myHandler.sendEmptyMessage(MSG_ID_UPDATE_GUIDE);
        } else if (totalRecordTime >= changeSceneTime) {

            currentRecorderState = RecorderState.CHANGE;
            myHandler.sendEmptyMessage(MSG_ID_UPDATE_GUIDE);
        }
    }

    /**
     * The first start sets up timing; later starts add the pause length less one frame interval.
     * At 15 fps, 1000d / 15 truncates to 66 ms, so a 2000 ms pause adds 1934 ms.
     */
    protected void onRecordStart() {
        if (!recordInitialized) {
            // 如果没有开始拍摄则
            initiateRecording();
        } else {
            // 如果已经开始拍摄则
            totalPausedTime += System.currentTimeMillis() - startPauseTime
                    - (long) (1000d / record_framerate);
        }

        nowRecording = true;
    }

    /**
     * Posted by every frame past minimumRecordTime, so it may run many times; it only sets SUCCESS
     * and refreshes the guide.
     */
    protected void onRecordReady() {
        currentRecorderState = RecorderState.SUCCESS;
        myHandler.sendEmptyMessage(MSG_ID_UPDATE_GUIDE);
    }

    /**
     * Maps the state to the subclass's guide resource; resId stays 0 only if the state is none of
     * the four.
     */
    protected void onUpdateGuide() {
        int resId = 0;
        if (currentRecorderState == RecorderState.PRESS) {
            resId = getGuideText1Id();
        } else if (currentRecorderState == RecorderState.LOOSEN) {
            resId = getGuideText2Id();
        } else if (currentRecorderState == RecorderState.CHANGE) {
            resId = getGuideText3Id();
        } else if (currentRecorderState == RecorderState.SUCCESS) {
            resId = getGuideText4Id();
        }

        guideImageView.setImageResource(resId);
    }

    /**
     * Finishes a recording in three steps. The UI step stops capture and shows a blocking dialog,
     * the background step writes the poster and releases the recorder, and the final step opens
     * the preview.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public class AsyncStopRecording extends AsyncTask<Void, Integer, Void> {

        private ProgressDialog dlg;

        @Override
        protected void onPreExecute() {
            // recordFinish makes onTouch ignore the record button from here on.
            recordFinish = true;
            audioRecorder.stop();
            dlg = new ProgressDialog(RecorderActivityBase.this,
                    AlertDialog.THEME_HOLO_LIGHT);
            dlg.setCancelable(false);
            dlg.setMessage("正在处理...");
            dlg.setMax(100);
            dlg.show();

            recordTimerText.setVisibility(View.INVISIBLE);
            handler.removeCallbacks(mUpdateTimeTask);
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            dlg.setProgress(values[0]);
        }

        /**
         * Writes the central square of the NV21 frame as an upright JPEG next to the video, so
         * VID_x.mp4 gives VID_x.jpg. For a 640x480 frame the square side is 480, top is 0 and left
         * is 80, so the crop is Rect(80, 0, 560, 480).
         */
        private void getFirstCapture(byte[] data, int cameraId) {
            this.publishProgress(10);
            String captureBitmapPath = videoPathString.substring(0,
                    videoPathString.lastIndexOf('.')) + ".jpg";
            YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21,
                    previewWidth, previewHeight, null);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            FileOutputStream outStream = null;

            this.publishProgress(50);
            try {
                File file = new File(captureBitmapPath);
                if (!file.exists()) {
                    file.createNewFile();
                }

                int size = Math.min(previewWidth, previewHeight);
                int top = (previewHeight - size) / 2;
                int left = (previewWidth - size) / 2;

                yuvImage.compressToJpeg(new Rect(left, top, left + size, top
                        + size), 100, bos);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bos.toByteArray(),
                        0, bos.toByteArray().length);
                bos.close();
                Matrix matrix = new Matrix();

                // Frames from camera id 0 are turned 90 degrees and frames from any other id 270,
                // the same angles used for the recorded frames.
                if (cameraId == 0) {
                    matrix.setRotate(90);
                } else {
                    matrix.setRotate(270);
                }
                // The square JPEG decodes to a bitmap whose height equals its width, so height by
                // height covers the whole image.
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getHeight(), bitmap.getHeight(), matrix, true);

                this.publishProgress(70);
                ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos2);

                outStream = new FileOutputStream(captureBitmapPath);
                outStream.write(bos2.toByteArray());
                outStream.close();
                bitmap.recycle();
                rotatedBitmap.recycle();

                this.publishProgress(90);
                // Set only after the file is written; on any exception posterPath keeps its
                // earlier value.
                RecorderActivityBase.this.posterPath = captureBitmapPath;

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // In the background, save the cover image and release the recorder
        @Override
        protected Void doInBackground(Void... v) {
            // 保存首帧作为封面
            if (firstImageData != null) {
                getFirstCapture(firstImageData, firstImageCameraId);
            }
            // recordInitialized is cleared first so the callbacks stop writing; then the recorder
            // is released under the lock.
            if (videoRecorder != null && recordInitialized) {
                recordInitialized = false;
                releaseResources();
            }

            this.publishProgress(100);

            return null;
        }

        // After completed, call the callback that tells us we're done
        @Override
        protected void onPostExecute(Void result) {
            // videoRecorder is already null after releaseResources. The preview is opened with the
            // poster path, which may be null.
            dlg.dismiss();
            videoRecorder = null;

            doPreviewVideo(videoPathString, posterPath);
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the cancel button and asks for confirmation once recording has been
        // initialized.
        onCancel();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the record button is handled. A press posts MSG_ID_RECORD_START after 300 ms, so a
        // tap released sooner never starts. A release cancels any pending start and stops only if
        // recording. Once totalRecordTime reaches maximumRecordTime, any touch saves instead.
        // Returning true keeps the rest of the gesture's events coming here.
        if (v.getId() == getRecordButtonId()) {
            if (!recordFinish) {
                if (totalRecordTime < maximumRecordTime) {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        myHandler.removeMessages(MSG_ID_RECORD_START);
                        myHandler.removeMessages(MSG_ID_RECORD_STOP);
                        myHandler.sendEmptyMessageDelayed(MSG_ID_RECORD_START,
                                300);
                        v.setPressed(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        myHandler.removeMessages(MSG_ID_RECORD_START);
                        myHandler.removeMessages(MSG_ID_RECORD_STOP);
                        if (nowRecording)
                            myHandler.sendEmptyMessage(MSG_ID_RECORD_STOP);
                        v.setPressed(false);
                        break;
                    }
                } else {
                    nowRecording = false;
                    saveRecording();
                }
            }
            return true;
        }
        return false;
    }

    // 停止preview
    public void stopPreview() {
        if (cameraView != null)
            cameraView.stopPreview();
    }

    // 配置摄像头
    void configureCamera() {
        // 确保摄像头有效
        if (cameraDevice == null) {
            // Reached when the camera failed to open; the activity finishes.
            onError("无法连接到相机");
            return;
        }
        Camera.Parameters cameraParameters = cameraDevice.getParameters();

        // 选择合适的预览尺寸
        List<Camera.Size> resolutionList = RecorderUtils
                .getResolutionList(cameraDevice);
        // Takes the first listed size at least as large as the record size, or 640x480 if that
        // comes first; if neither is found, it takes the last entry. For a 320x320 record size and
        // sizes 176x144, 800x600, 640x480, the pick is 800x600.
        if (resolutionList != null && resolutionList.size() > 0) {
            Camera.Size previewSize = null; // 当前预览尺寸
            boolean hasSize = false;
            // 如果有符合的分辨率，则直接使用
            for (int i = 0; i < resolutionList.size(); i++) {
                Camera.Size size = resolutionList.get(i);
                if (size.width >= record_width && size.height >= record_height) {
                    previewSize = size;
                    hasSize = true;
                    break;
                } else if (size != null && size.width == 640
                        && size.height == 480) {
                    previewSize = size;
                    hasSize = true;
                    break;
                }
            }

            if (!hasSize) {
                previewSize = resolutionList.get(resolutionList.size() - 1);
            }

            if (previewSize != null) {
                previewWidth = previewSize.width;
                previewHeight = previewSize.height;
                cameraParameters.setPreviewSize(previewWidth, previewHeight);
            }
        }

        // 设置无限对焦对焦
        if (cameraParameters.getSupportedFocusModes().contains(
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            cameraParameters
                    .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }

        // 检查预览格式
        if (cameraParameters.getSupportedPreviewFormats().contains(
                ImageFormat.NV21)) {
            cameraParameters.setPreviewFormat(ImageFormat.NV21);
        }
        // Any other preview format leaves previewFormat unchanged.
        switch (cameraParameters.getPreviewFormat()) {
        case ImageFormat.NV21:
            previewFormat = ColorSpaceConvert.FOURCC_NV21;
            break;
        case ImageFormat.YUY2:
            previewFormat = ColorSpaceConvert.FOURCC_YUY2;
            break;
        case ImageFormat.YV12:
            previewFormat = ColorSpaceConvert.FOURCC_YV12;
            break;
        }

        // 加载摄像头参数
        try {
            cameraDevice.setParameters(cameraParameters);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Set the display orientation, note this has to be done after the
        // Parameters are stored
        cameraDevice.setDisplayOrientation(RecorderUtils
                .determineDisplayOrientation(this, mCameraId));
    }

    /**
     * Routes clicks by view id; the record button is handled by onTouch instead.
     */
    public void onClick(View v) {
        if (v.getId() == getPreviewButtonId()) {
            onPreviewVideo();
        } else if (v.getId() == getFlashButtonId()) {
            onTaggleFlash();
        } else if (v.getId() == getCameraButtonId()) {
            onTaggleCamera();
        } else if (v.getId() == getCancelButtonId()) {
            onCancel();
        }
    }

    // 出错时提示并退出
    protected void onError(String msg) {
        Toast.makeText(RecorderActivityBase.this, msg, Toast.LENGTH_LONG)
                .show();
        finish();
    }

    // 退出时确认
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCancel() {
        // Asks for confirmation only once recording has begun; otherwise it cancels at once.
        if (recordInitialized) {
            new AlertDialog.Builder(RecorderActivityBase.this,
                    AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle("确认")
                    .setMessage("放弃后当前录制的视频将丢失，确定要放弃吗？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    doCancel();
                                }
                            }).show();
        } else {
            doCancel();
        }
    }

    // 转换摄像头
    protected void onTaggleCamera() {
        // Flips between ids 0 and 1, stores the choice for the next launch and reopens the camera
        // through the background task, while the recorder keeps running.
        mCameraId = (mCameraId == 0) ? 1 : 0;
        PrefUtils.setLong(RecorderActivityBase.this, CameraSelectionKey,
                mCameraId);
        initCameraLayout();

        if (mCameraId == 1) {
            // 前置摄像头不开闪光灯
            toggleFlashIcon.setVisibility(View.INVISIBLE);
        } else if (mCameraId == 0) {
            // 后置才开闪光灯
            toggleFlashIcon.setVisibility(View.VISIBLE);
        }
    }

    // 闪光灯控制
    protected void onTaggleFlash() {
        // Devices without a flash get a toast and no change.
        if (!getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH)) {
            Toast.makeText(this, "不能开启闪光灯", Toast.LENGTH_SHORT).show();
            return;
        }

        // 获取摄像头参数变量
        Camera.Parameters cameraParameters = cameraDevice.getParameters();

        // Toggles between torch and off according to the current mode. isFlashOn and the icon's
        // selected state change only if the camera accepts the new parameters.
        if (Camera.Parameters.FLASH_MODE_TORCH.equals(cameraParameters.getFlashMode())) {
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        } else {
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        }
        try {
            cameraDevice.setParameters(cameraParameters);
            isFlashOn = Camera.Parameters.FLASH_MODE_TORCH.equals(cameraParameters.getFlashMode());
            toggleFlashIcon.setSelected(isFlashOn);
        } catch (Exception ex) {
            Toast.makeText(this, "不能开启闪光灯", Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    // 点击预览按钮时触发。
    protected void onPreviewVideo() {
        // After a recording has started, this stops it and saves. Before that it only starts the
        // timing and the timer display, and frames are still written only while the button is
        // held.
        if (isRecordingStarted) {
            nowRecording = false;

            saveRecording();
        } else {
            initiateRecording();
        }
    }

    // 取消录制并退出
    protected void doCancel() {
        // Releases the recorder, deletes the mp4 and finishes with RESULT_CANCELED.
        releaseResources();
        if (videoPathFile != null && videoPathFile.exists())
            videoPathFile.delete();
        setResult(RESULT_CANCELED);
        finish();
    }

    // 预览录制的视频
    protected void doPreviewVideo(String videoPath, String posterPath) {
        // Passes on all extras of the launching intent, along with the video and poster paths.
        Intent intent = new Intent(this, getPreviewActivityClass());
        intent.putExtras(getIntent());
        intent.putExtra("VideoPath", videoPath);
        intent.putExtra("ImagePath", posterPath);
        startActivityForResult(intent, ACTIVITY_RESULT_VIDEO_PREVIEW);
    }

    // 预览返回时，如果按录像存储则直接退出，其他则取消录制
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A saved preview forwards its extras as this activity's result; any other result cancels
        // and deletes the video.
        if (requestCode == ACTIVITY_RESULT_VIDEO_PREVIEW) {
            if (resultCode == RESULT_OK) {
                Intent r = new Intent();
                r.putExtras(data);
                setResult(RESULT_OK, r);
                finish();
            } else {
                doCancel();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 保存录制并退出activity
    private void saveRecording() {
        // Stops audio capture. isRecordingSaved stops a second call, such as another touch at the
        // time limit, from starting another AsyncStopRecording. Without a started recording it
        // cancels instead.
        if (isRecordingStarted) {
            audioRecorder.stop();
            if (!isRecordingSaved) {
                isRecordingSaved = true;
                new AsyncStopRecording().execute();
            }
        } else {
            doCancel();
        }
    }

    /**
     * Updates the timer text from totalRecordTime, leaving it unchanged while that value is 0 or
     * less.
     */
    private synchronized void setTotalVideoTime() {
        if (totalRecordTime > 0) {
            recordTimerText.setText(RecorderUtils
                    .getRecordingTimeFromMillis(totalRecordTime));
        }
    }

    // 释放录制资源
    private void releaseResources() {
        // Marking the recording as saved here stops saveRecording from starting a save after a
        // cancel.
        isRecordingSaved = true;
        // Under the same lock as the frame and audio writes, so none of them runs on a released
        // recorder.
        synchronized (mVideoRecordLock) {
            try {
                if (videoRecorder != null) {
                    videoRecorder.stop();
                    videoRecorder.release();
                }
            } catch (FrameRecorder.Exception e) {
                e.printStackTrace();
            }
            videoRecorder = null;
        }
    }

    /**
     * Marks recording as begun, resets the paused time and starts the indicator loop after 100 ms.
     * Removing callbacks first keeps only a single loop running.
     */
    private void initiateRecording() {
        isRecordingStarted = true;
        firstTime = System.currentTimeMillis();
        recordInitialized = true;
        totalPausedTime = 0;

        recordTimerText.setVisibility(View.VISIBLE);
        handler.removeCallbacks(mUpdateTimeTask);
        handler.postDelayed(mUpdateTimeTask, 100);
    }

    // 音频录制回调函数
    @Override
    public void onAudioData(short[] audioData, int dataCount) {
        // Writes while the button is held, and also while the video clock is ahead of the audio
        // clock so that audio catches up after a release. The sample count advances the audio
        // clock.
        if ((recordInitialized && nowRecording)
                || (mVideoTimestamp > audioRecorder.getTimestamp())) {
            try {
                ShortBuffer shortBuffer = ShortBuffer.wrap(audioData, 0,
                        dataCount);
                audioRecorder.updateTimestamp(shortBuffer.limit());
                // Read by onPreviewFrame to measure the time since this write.
                mAudioTimeRecorded = System.nanoTime();

                synchronized (mVideoRecordLock) {
                    // The null check covers a recorder released between callbacks.
                    if (videoRecorder != null)
                        videoRecorder.record(0, new Buffer[] { shortBuffer });
                }

            } catch (FrameRecorder.Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 视频帧缓存
    byte[] yuv_buffer = null;
    /**
     * Working buffers sized by initBuffer and reused for every frame.
     */
    int yuv_buffer_size = 0;
    byte[] tmp_yuv_buffer = null;
    int tmp_yuv_buffer_size = 0;
    byte[] mirror_buffer = null;
    int mirror_buffer_size = 0;

    // 初始化缓存
    private void initBuffer() {

        // I420 takes width * height * 3 / 2 bytes: a full-size Y plane plus U and V planes of a
        // quarter each. For 320x320 that is 153600 bytes.
        int need_buffer_size = record_width * record_height * 3 / 2;
        yuv_buffer = new byte[need_buffer_size];

        // Holds the rotated square crop of the preview; a 640x480 preview gives 480 * 480 * 3 / 2
        // = 345600 bytes.
        int tmp_preview_size = Math.min(previewWidth, previewHeight);
        need_buffer_size = tmp_preview_size * tmp_preview_size * 3 / 2;
        tmp_yuv_buffer = new byte[need_buffer_size];

        // Front-camera frames are scaled into this buffer before mirrorI420 writes them to
        // yuv_buffer.
        need_buffer_size = record_width * record_height * 3 / 2;
        mirror_buffer = new byte[need_buffer_size];
    }

    // 视频录制回调函数
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Runs for every preview frame but writes only while recordInitialized and nowRecording
        // hold. It works under mVideoRecordLock, so releaseResources cannot free the recorder
        // mid-write.
        long frameTimeStamp = 0L;

        // frameTimeStamp is worked out here but is not what stamps the frame below, which is
        // stamped with the audio clock. mLastAudioTimestamp is only updated in the last branch.
        if (audioRecorder.getTimestamp() == 0L && firstTime > 0L)
            frameTimeStamp = 1000L * (System.currentTimeMillis() - firstTime);
        else if (mLastAudioTimestamp == audioRecorder.getTimestamp())
            frameTimeStamp = audioRecorder.getTimestamp() + videoOneFrameDue;
        else {
            frameTimeStamp = (System.nanoTime() - mAudioTimeRecorded) / 1000L
                    + audioRecorder.getTimestamp();
            mLastAudioTimestamp = audioRecorder.getTimestamp();
        }

        // put the yuv frame to the recorder

        synchronized (mVideoRecordLock) {
            if (recordInitialized && nowRecording && data != null) {
                int tmp_preview_size = Math.min(previewWidth, previewHeight);
                // Converts to I420, rotating 90° for the back camera and 270° for the front one,
                // into the square tmp_yuv_buffer. previewFormat must match the format
                // configureCamera set.
                ColorSpaceConvert.convertToI420(data, previewWidth,
                        previewHeight, previewFormat,
                        mCameraId == 1 ? ColorSpaceConvert.Rotate270 : ColorSpaceConvert.Rotate90,
                        tmp_yuv_buffer, tmp_preview_size, tmp_preview_size);

                // Camera id 1 output is scaled into mirror_buffer and then passed through
                // mirrorI420 into yuv_buffer; other ids are scaled straight into yuv_buffer.
                if (mCameraId == 1) {
                    ColorSpaceConvert.scaleI420(tmp_yuv_buffer,
                            tmp_preview_size, tmp_preview_size, mirror_buffer,
                            record_width, record_height);
                    ColorSpaceConvert.mirrorI420(mirror_buffer, record_width,
                            record_height, yuv_buffer);

                } else {
                    ColorSpaceConvert.scaleI420(tmp_yuv_buffer,
                            tmp_preview_size, tmp_preview_size, yuv_buffer,
                            record_width, record_height);
                }

                if (isFirstFrame) {
                    isFirstFrame = false;
                    firstImageCameraId = mCameraId;
                    // The copy does not share the array passed in, so it stays intact for the
                    // poster.
                    firstImageData = Arrays.copyOf(data, data.length);
                }

                /* get this pic's relative time */
                totalRecordTime = System.currentTimeMillis() - firstTime
                        - totalPausedTime
                        - (long) (1000d / record_framerate);

                // Recorded time is wall time since the start, less pauses and one frame interval.
                // With 10000 ms elapsed, 2000 ms paused and 15 fps, that is 10000 - 2000 - 66 =
                // 7934 ms. Crossing changeSceneTime enables the preview button once.
                if (!previewEnabled && totalRecordTime >= changeSceneTime) {
                    previewEnabled = true;
                    this.getPreivewButton().setEnabled(true);
                }

                // Posted on every frame past minimumRecordTime.
                if (previewEnabled && totalRecordTime >= minimumRecordTime) {
                    myHandler.sendEmptyMessage(MSG_ID_RECORD_OK);
                }

                // The PRESS to LOOSEN step happens once; later steps come from onRecordPause and
                // onRecordReady.
                if (currentRecorderState == RecorderState.PRESS
                        && totalRecordTime >= changeSceneTime) {

                    currentRecorderState = RecorderState.LOOSEN;
                    myHandler.sendEmptyMessage(MSG_ID_UPDATE_GUIDE);
                }

                /* Insert the frame. */
                try {
                    // Frames are stamped with the audio clock, and mVideoTimestamp advances by one
                    // frame duration so that onAudioData can tell whether audio is behind.
                    videoRecorder.setTimestamp(audioRecorder.getTimestamp());
                    videoRecorder.record(yuv_buffer);
                    mVideoTimestamp += videoOneFrameDue;
                } catch (FrameRecorder.Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

}
