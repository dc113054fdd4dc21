/*
 * Tracks downloads made through the system DownloadManager, one per URL, and opens each file when
 * it finishes. startDownload enqueues a request, stores its id and a caller-given version in
 * PrefUtils under keys built from the lowercased URL, and adds the id to an in-memory set. The
 * receiver from initDownloadUtils, which must be registered before downloads finish, acts only on
 * completion broadcasts whose id is in that set: it clears the stored id and version and launches
 * a viewer for the file. Both cancelDownload and that completion path reset the stored id to 0,
 * which downloading and startDownload read as "nothing in progress".
 */
package com.dalretra.sx.sdk.vshare.utils;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DownloadUtils {
	private static final String TAG = DownloadUtils.class.getSimpleName();
	
	/**
	 * Holds only ids enqueued in this process, so a download started before the process restarted
	 * keeps its stored id but gets no viewer when it completes.
	 */
	static final Set<Long> download_id_set = new TreeSet<Long>();
	public static void initDownloadUtils(final Context context){
		context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context receiverContext, Intent intent) {
				long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				// A missing extra reads as -1; removing the id before handling it makes a repeated
				// broadcast for the same id a no-op.
				if(download_id_set.contains(id)){
					download_id_set.remove(id);
					startDownloaded(context, id);
				}
			}
			
			// Uses the context captured by initDownloadUtils, not receiverContext.
			private void startDownloaded(Context context, long id) {
				DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		        DownloadManager.Query query = new DownloadManager.Query().setFilterById(new long[]{id});
		        Cursor cur = downloadManager.query(query);
		        if (cur.moveToNext()) {
		        	String url = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_URI));
		        	String file_uri = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
		        	String type = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
		        	// Resetting to 0 makes downloading return false and lets the next
		        	// startDownload enqueue afresh; this matches the stored keys only if
		        	// COLUMN_URI holds the URL given to startDownload, up to letter case.
		        	setDownloadId(context,url,0);
		        	setDownloadVersion(context,url,0);
		        	Log.i(TAG,String.format("下载完成：(%s) %s", type,file_uri));
		        	if (file_uri != null) {
			        	Intent intent = new Intent();
			            // Needed because the activity is started from the application context, not
			            // from an Activity.
			            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			            intent.setAction(Intent.ACTION_VIEW);
			            intent.setDataAndType(Uri.fromFile(new File(file_uri)), type);
			            context.getApplicationContext().startActivity(intent);
	        		}else{
			        	Log.e(TAG,"获取下载文件名错误！！！");
			        }
		        }
		        cur.close();
			}
		}, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}
	
	/**
	 * Example: stored id 42 with version 3 gives true for ver 3 and false for ver 4; once the id
	 * is reset to 0 it is false for any ver.
	 */
	public static boolean downloading(Context context,String url,int ver) {
		return getDownloadId(context,url)>0 && ver==getDownloadVersion(context,url);
	}
	
	public static long startDownload(Context context, String url, File outFile, int ver, boolean useMobile) {
		long id = 0;
		// Example: stored id 42, version 3. A call with ver 4 cancels 42 and enqueues a new
		// request, while ver 3 or 2 skips the block and returns 42 unchanged.
		if (getDownloadId(context, url) > 0 && ver > getDownloadVersion(context, url)) {
			cancelDownload(context, url);
		}
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		id = getDownloadId(context, url);
		if (id == 0) {
			DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url));
			req.setTitle("和你分享版本更新");
			req.setDestinationUri(Uri.fromFile(outFile));
			req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			req.setVisibleInDownloadsUi(true);
			// Wi-Fi only by default; useMobile widens this to mobile data and roaming.
			req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
			if(useMobile){
				req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
				req.setAllowedOverRoaming(true);
			}
			id = manager.enqueue(req);
			setDownloadId(context, url, id);
			setDownloadVersion(context, url, ver);
			// Only ids added here are handled by the completion receiver.
			download_id_set.add(id);
		}
		return id;
	}
    
    public static String getDownloadFileName(Context context, long downloadId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(new long[] { downloadId });
        Cursor c = downloadManager.query(query);
        try {
            if (c.moveToNext()) {
            	return c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
            }
            // No row for the id gives null; the finally block closes the cursor on both paths.
            return null;
        } finally {
        	c.close();
        }
    }
    
    public static void cancelDownload(Context context, String url) {
    	long downloadId = getDownloadId(context, url);
		if (downloadId>0) {
			// Dropped from the set first so a completion broadcast for it is not acted on.
			download_id_set.remove(downloadId);
			DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			downloadManager.remove(getDownloadId(context, url));
			setDownloadId(context, url, 0);
			setDownloadVersion(context,url,0);
		}
    }
    
    public static long getDownloadId(Context context,String url) {
        // PrefUtils.getLong hashes this key again with the current user id, so stored ids are per
        // user; an absent entry reads as 0.
        return PrefUtils.getLong(context,HashUtils.md5("download::"+url.toLowerCase()));
    }
    
    private static void setDownloadId(Context context,String url, long downloadId) {
    	PrefUtils.setLong(context,HashUtils.md5("download::"+url.toLowerCase()), downloadId);
    }
    
    public static int getDownloadVersion(Context context,String url) {
    	return PrefUtils.getInt(context, HashUtils.md5("download::version::"+url.toLowerCase()));
    }
    
    private static void setDownloadVersion(Context context,String url, int version) {
    	PrefUtils.setInt(context, HashUtils.md5("download::version::"+url.toLowerCase()), version);
    }
}
