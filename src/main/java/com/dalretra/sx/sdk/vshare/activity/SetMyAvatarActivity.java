/*
 * Lets the user take an avatar from the gallery or the camera, crop it to a fixed size and upload
 * it. start shows a two-choice dialog, setMyAvatar launches this activity with extras, and
 * onCreate opens the picker or the camera. onActivityResult then chains each result into the crop
 * step and then the upload, and a cancel at any stage finishes the activity. temp_image_file
 * receives the camera output and final_image_file the crop output; both paths survive recreation
 * through saved state and are deleted in onDestroy.
 */
package com.dalretra.sx.sdk.vshare.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.dalretra.sx.sdk.vshare.SDKInit;
import com.dalretra.sx.sdk.vshare.net.AvatarUpdateRequest;
import com.dalretra.sx.sdk.vshare.utils.Const;
import com.dalretra.sx.sdk.vshare.utils.HashUtils;
import com.dalretra.sx.sdk.vshare.utils.PicUtils;
import com.dalretra.sx.sdk.vshare.utils.PrefUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.RandomUtils;

/**
 * 设置我的头像
 * 1 用户从手机图库选择图像，完成剪切
 * 2 用户摄像头拍照，完成剪切
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SetMyAvatarActivity extends Activity {
	private static final String TAG = SetMyAvatarActivity.class.getSimpleName();
	public static final  String PARAM_UPLOAD_ID = "ID";
	public static final	 String PARAM_IMAGE_FROM = "IMAGE_FROM";
	public static final  String PARAM_IMAGE_WIDTH = "IMAGE_WIDTH";
	public static final  String PARAM_IMAGE_HEIGHT = "IMAGE_HEIGHT";
	public static final  String PARAM_TITLE = "TITLE";
	public static final String PARAM_TYPE ="TYPE";
	
	public static final  int IMAGE_FROM_GALLERY = 0;
	public static final  int IMAGE_FROM_CAMERA = 1;
	/**
	 * Request codes that onActivityResult switches on to tell which step has returned.
	 */
	public static final int RESULT_IMAGE_GALLERY = 0x0801;
	public static final int RESULT_CAMERA_CAPTURE = 0x0802;
	public static final int RESULT_CROP_IMAGE = 0x0804;
	
	
	private static final  String headImageURL = Const.AVATAR_URL_PREFIX;
	
	private String avatarId = null;				// 用户ID
	private int image_from;						// 拍照，相册
	private int image_width, image_height;		// 要求设置图像大小
	/**
	 * Set in onCreate to the MD5 of the stored user id and sent with the upload.
	 */
	private String uploadPasswd = ""; 
	
	// temp: 用户拍照临时文件， final: 剪切后的文件
	private String temp_image_file = Environment.getExternalStorageDirectory() + String.format("/IMG_%s_%d.jpg", new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date()), RandomUtils.nextInt(1000));
	private String final_image_file = Environment.getExternalStorageDirectory() + String.format("/IMG_%s_%d.jpg", new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date()), RandomUtils.nextInt(1000));
	
	public static void start(Context context) {
		start(context, null);
	}
	
	public static void start(final Context context, final String avatarId) {
		// Item index 0 or 1 matches IMAGE_FROM_GALLERY or IMAGE_FROM_CAMERA, and both pass 96 by
		// 96, so the crop is square and 96 pixels on each side.
		new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setTitle("设置头像").setItems(new String[]{"手机图库", "拍照"}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case IMAGE_FROM_GALLERY:
                	setMyAvatar(context, avatarId, IMAGE_FROM_GALLERY, 96, 96);
                	break;
                case IMAGE_FROM_CAMERA:
                	setMyAvatar(context, avatarId, IMAGE_FROM_CAMERA, 96, 96);
                	break;
                }
            }
        }).show();
	}
	
	private static void setMyAvatar(Context context, String avatarId, int from, int image_width, int image_height) {
	
		// A null or empty id falls back to the stored user id.
		if (StringUtils.isEmpty(avatarId)) {
			avatarId = PrefUtils.getUserId(context);
		}
		
		Intent intent = new Intent(context, SetMyAvatarActivity.class);
		intent.putExtra(SetMyAvatarActivity.PARAM_UPLOAD_ID, avatarId);
		intent.putExtra(SetMyAvatarActivity.PARAM_IMAGE_FROM, from);
		intent.putExtra(SetMyAvatarActivity.PARAM_IMAGE_WIDTH, image_width);
		intent.putExtra(SetMyAvatarActivity.PARAM_IMAGE_HEIGHT, image_height);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		
		avatarId = intent.getStringExtra(PARAM_UPLOAD_ID);
		// -1 matches neither source, so onCreate finishes at once; the 320 defaults apply only
		// when the extras are absent, because setMyAvatar always passes them.
		image_from = intent.getIntExtra(PARAM_IMAGE_FROM, -1);
		image_width = intent.getIntExtra(PARAM_IMAGE_WIDTH, 320);
		image_height = intent.getIntExtra(PARAM_IMAGE_HEIGHT, 320);

		uploadPasswd = HashUtils.md5(PrefUtils.getUserId(this));
		
		if (savedInstanceState != null) {
			// Recreated while the picker or the camera runs: keep its files and wait for its result.
			temp_image_file = savedInstanceState.getString("temp_image_file");
			final_image_file = savedInstanceState.getString("final_image_file");
		} else if (image_from == IMAGE_FROM_CAMERA) { 
			this.startCameraCapture();
			
		} else if (image_from == IMAGE_FROM_GALLERY) { 
			this.startGalleryBrowser();
			
		} else {
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("temp_image_file", temp_image_file);
		outState.putString("final_image_file", final_image_file);
	}

	public void startCameraCapture() {
		try {
			image_from = IMAGE_FROM_CAMERA;
			Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full image to the temp file, which the camera branch of
			// onActivityResult then crops.
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(temp_image_file)));
			startActivityForResult(intentFromCapture, RESULT_CAMERA_CAPTURE);
		  
		} catch(Exception ex) {
			Toast.makeText(this, "手机不支持调用拍照功能", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	public void startGalleryBrowser() {
		try {
			image_from = IMAGE_FROM_GALLERY;
			Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
			intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intentFromGallery, RESULT_IMAGE_GALLERY);
			
		} catch(Exception ex) {
			Toast.makeText(this, "手机不支持调用浏览图库功能", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	/**
	 * 剪切图片
	 */
	private void startImageCrop(Uri srcUri, Uri destUrl) {
		try {
			// If no app handles this action, startActivityForResult throws and the catch shows a
			// toast and closes the activity.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(srcUri, "image/*");
			intent.putExtra("crop", "true");
			// Aspect and output both use the requested size, so with 96 by 96 the ratio is 1:1 and
			// the result is 96 pixels square.
			intent.putExtra("aspectX", image_width);
			intent.putExtra("aspectY", image_height);
			intent.putExtra("outputX", image_width);
			intent.putExtra("outputY", image_height);
			intent.putExtra("scale", true);
			intent.putExtra("noFaceDetection", true);
			// With no bitmap returned, the crop is written to destUrl, the final_image_file that
			// uploadImage sends.
			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra(MediaStore.EXTRA_OUTPUT, destUrl);
			
			startActivityForResult(intent, RESULT_CROP_IMAGE);
		} catch (Exception ex) {
			Toast.makeText(this, "手机不支持调用图片裁剪功能", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancel in the picker, camera or crop ends the flow; onDestroy then removes any files
		// already written.
		if (resultCode == RESULT_CANCELED) {
			finish();
			return;
		}
		
		switch (requestCode) {
			// 图库选图完成，进入图像剪切
			case RESULT_IMAGE_GALLERY: {
				// The gallery returns the picked image's URI in data, while the camera branch
				// reads the image from temp_image_file instead.
				startImageCrop(data.getData(), Uri.fromFile(new File(final_image_file)));
				break;
			}
			// 拍照完成，进入图像剪切
			case RESULT_CAMERA_CAPTURE: {
				startImageCrop(Uri.fromFile(new File(temp_image_file)), Uri.fromFile(new File(final_image_file)));
				break;
			}
			case RESULT_CROP_IMAGE: {
				uploadImage();
				break;
			}
		}
	}
	
	/**
	 * 上传头像至服务器
	 */
	final void uploadImage() {
		// Sends the password, avatar id and cropped file. On success it deletes the file the
		// request reports, refreshes the user's avatar and finishes with RESULT_OK.
		new AvatarUpdateRequest(SetMyAvatarActivity.this, SDKInit.requestQueue(SetMyAvatarActivity.this)) {
			
			@Override
			protected void onReady() {
				// 清除临时文件 
				FileUtils.deleteQuietly(new File(getImageFile()));
				
				// 刷新用户自己的头像
				PicUtils.updateAvatar(SetMyAvatarActivity.this, PrefUtils.getUserId(SetMyAvatarActivity.this));
    			
    			Toast.makeText(SetMyAvatarActivity.this.getApplicationContext(), "头像已更新，稍后刷新查看", Toast.LENGTH_SHORT).show();
    			SetMyAvatarActivity.this.setResult(Activity.RESULT_OK);
    			SetMyAvatarActivity.this.finish(); 
			}
			
			@Override
			protected void onError() {
				// Cancel deletes the file and finishes with RESULT_CANCELED. Retry calls
				// uploadImage again, which builds a new request for the same file, and the user
				// can retry any number of times.
				new AlertDialog.Builder(SetMyAvatarActivity.this, AlertDialog.THEME_HOLO_LIGHT).setTitle("提示")
                .setMessage("更新图像失败，请检查您的网络设置，是否重试？")
                
                .setNegativeButton("取消" , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
        				FileUtils.deleteQuietly(new File(getImageFile()));
                       
                        SetMyAvatarActivity.this.setResult(Activity.RESULT_CANCELED);
                        SetMyAvatarActivity.this.finish();
                        Toast.makeText(SetMyAvatarActivity.this.getApplicationContext(), "更新图像失败，请检查您的网络设置", Toast.LENGTH_SHORT).show();
                    }   
                })
                
                .setPositiveButton("重试" , new DialogInterface.OnClickListener() {
                    
                    public void onClick(DialogInterface dialog, int which) {
                        uploadImage();
                    }
                })
                
                .show();
			}
		}.request(uploadPasswd, avatarId, final_image_file);
	}
	
	@Override
	protected void onDestroy() {
		// 清除临时文件 
		if (!isChangingConfigurations()) {
			FileUtils.deleteQuietly(new File(temp_image_file));
			FileUtils.deleteQuietly(new File(final_image_file));
		}
		super.onDestroy(); 
	}

	/**
	 * Back closes the activity without setting a result.
	 */
	public void onBackPressed() { 
		finish(); 
	} 
}
