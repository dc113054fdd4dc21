/*
 * Uploads a video file while a horizontal progress dialog, built and shown in the constructor,
 * tracks it. A random id names the upload and is handed to the inner Worker, which does the
 * transfer. doInBackground starts the worker, waits on it, and returns the success flag Worker's
 * onPostExecute stored. Worker forwards byte counts through publishProgress, and onProgressUpdate
 * scales them to KB for the dialog. Cancelling the dialog cancels both tasks, and onPostExecute
 * dismisses it.
 */
package com.dalretra.sx.sdk.vshare.utils;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;

import java.util.UUID;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class UploadInplace extends AsyncTask<String, Integer, Boolean> {
	private static final String TAG = UploadInplace.class.getSimpleName();

	
	private ProgressDialog progressDlg;
	private String uploadId;
	public String getUploadId() {
		return uploadId;
	}
	private Worker childTask;
	
	
	/**
	 * 上传视频并显示进度对话框
	 */
	public UploadInplace(Context mContext,String videoFile) throws Throwable{
		// A UUID string without its four hyphens, 32 hex characters, passed twice to the base
		// constructor.
		uploadId = UUID.randomUUID().toString().replace("-", "");
		childTask = new Worker(mContext,uploadId,videoFile);
		
		progressDlg = new ProgressDialog(mContext,ProgressDialog.THEME_HOLO_LIGHT);
		progressDlg.setCancelable(true);
		progressDlg.setCanceledOnTouchOutside(false);
		progressDlg.setIndeterminate(false);
		progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDlg.setTitle("正在上传视频");
		// Both numbers are in KB because onProgressUpdate divides by 1024 before setting them.
		progressDlg.setProgressNumberFormat("%1dKB/%2dKB");
		progressDlg.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				childTask.cancel();
				// False lets doInBackground finish rather than interrupting its thread.
				UploadInplace.this.cancel(false);
			}
		});
		progressDlg.show();
	} 
	

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	class Worker extends UploadAsyncTaskBase {
		Boolean uploadSucceeded = false;

		public Worker(Context mContext,String uploadId, String fileName) throws Throwable {
			super(mContext,uploadId,uploadId, fileName);
		}

		@Override
		protected void onPreExecute() {
				
		}

		@Override
		protected void onPostExecute(Boolean uploadSucceeded) {
			this.uploadSucceeded = uploadSucceeded;
		}

		long lastUpdateProgress = 0;
		@Override
		protected void onProgressUpdate(int uploadBytes) {
			long now = System.currentTimeMillis();
			// Throttles updates to one per 200 ms: with last 1000, a call at 1150 is dropped and
			// one at 1201 is published.
			if(lastUpdateProgress + 200 < now){
				lastUpdateProgress = now;
				UploadInplace.this.publishProgress((int) fileLength, uploadBytes);
			}
		}
	}

	boolean succeeded = false;
	
	@Override
	protected Boolean doInBackground(String... params) {
		childTask.execute();
		childTask.waitFor();
		return childTask.uploadSucceeded;
	}

	
	@Override
	protected void onProgressUpdate(Integer... values) {
		int fileSize = values[0];
		int progress = values[1];
		
		// Integer division, so a 1500-byte file gives a max of 1.
		progressDlg.setMax(fileSize/1024);
		progressDlg.setProgress(progress/1024);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		progressDlg.dismiss();
		super.onPostExecute(result);
	}

	
	
	
}
