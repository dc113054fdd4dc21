/*
 * Runs a ThirdpartyUserFind lookup for a mobile value behind a cancelable progress dialog. find()
 * shows the dialog, cancels the previous request, then calls sync(). The request's onReady and
 * onError callbacks dismiss the dialog and route to the onFound, onNotFound or onError hooks, and
 * cancelling the dialog cancels the request and calls onCancel. By default, error and not-found
 * show long toasts, while found and cancel do nothing.
 */
package com.dalretra.sx.sdk.vshare.widget;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.dalretra.sx.sdk.vshare.net.ThirdpartyUserFind;

public class UserFind {

	private Context mContext;
	private Dialog dlg;
	private ThirdpartyUserFind request;

	/**
	 * The annotation covers THEME_HOLO_LIGHT, whose use is guarded at runtime by the SDK check
	 * below.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public UserFind(Context context, RequestQueue requestQueue, String mobile) {
		this.mContext = context;

		request = new ThirdpartyUserFind(context, requestQueue, mobile) {

			@Override
			protected void onReady() {
				UserFind.this.dlg.dismiss();
				if (isFound()) {
					// getResult() is passed on as the found user's id.
					UserFind.this.onFound(getResult());
				} else {
					UserFind.this.onNotFound();
				}
			}

			@Override
			protected void onError(String message) {
				UserFind.this.dlg.dismiss();
				UserFind.this.onError();
			}
		};

		// The themed constructor is used only on API 11 or later, with the plain one used
		// otherwise.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			dlg = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
		} else {
			dlg = new ProgressDialog(context);
		}
		dlg.setCancelable(true);
		dlg.setTitle("正在搜索...");
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// The request is cancelled before the hook runs.
				request.cancelRequest();
				UserFind.this.onCancel();
			}
		});
	}

	public void find() {
		dlg.show();
		// The earlier request is cancelled before a new sync starts.
		request.cancelRequest();
		request.sync();
	}

	protected Context getContext() {
		return mContext;
	}

	protected void onCancel() {
	}

	protected void onError() {
		Toast.makeText(mContext, "搜索失败", Toast.LENGTH_LONG).show();
	}

	protected void onNotFound() {
		Toast.makeText(mContext, "该用户没有上传任何视频", Toast.LENGTH_LONG).show();
	}

	protected void onFound(String userId) {
	}
}
