/*
 * Uploads one file over a plain TCP socket, resuming from the byte offset the server reports.
 * execute starts a worker thread that calls onPreExecute, doInBackground and onPostExecute in that
 * order. Each call is guarded, so an exception in one still lets the next run. waitFor joins that
 * thread and needs execute to have been called first. doInBackground retries socketUploadData,
 * which sends a 72-byte header, reads the resume offset and streams the rest of the file while
 * reporting progress and speed. cancel sets a flag that is checked before each attempt and each
 * chunk.
 */
package com.dalretra.sx.sdk.vshare.utils;

import android.content.Context;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class UploadAsyncTaskBase {
	private static final String TAG = UploadAsyncTaskBase.class.getSimpleName();
	private static final int ERROR_RETRY_COUNT = 3;
	
	protected final Context mContext;
	protected final String userId;
	protected final String fileName;
	protected final long fileLength;
	
	protected int errorCount = 0;
	private String uploadId = null;
	private AtomicBoolean _cancelled = new AtomicBoolean(false);
	
	private Thread _runThread;

	/**
	 * Fails fast when the file is missing or either id is not exactly 32 characters. fileLength is
	 * read once here, so a file that changes size later still uploads against this length.
	 */
	public UploadAsyncTaskBase(Context mContext, String userId, String uploadId, String fileName) throws Throwable {
		this.mContext = mContext;
		
		if (!new File(fileName).exists()) {
			throw new Exception("文件不存在");
		}
		if (userId == null || userId.length() != 32) {
			throw new Exception("UserId无效");
		}
		if (uploadId == null || uploadId.length() != 32) {
			throw new Exception("UserId无效");
		}

		this.userId = userId;
		this.uploadId = uploadId;
		this.fileName = fileName;
		this.fileLength = new File(fileName).length();

	}
	
	public void cancel() {
		_cancelled.set(true);
	}
	
	protected boolean isCancelled() {
		return _cancelled.get();
	}
	
	public void execute() {
		_runThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// result stays false if doInBackground throws, so onPostExecute always gets a
				// value.
				boolean result = false;
				try {
					onPreExecute();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				try {
					result = doInBackground();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				try {
					onPostExecute(result);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		});
		
		_runThread.start();
	}
	
	/**
	 * Blocks the caller until the worker finishes. Before execute, _runThread is null and join
	 * throws NullPointerException.
	 */
	public void waitFor() {
		try {
			_runThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	protected Context getContext() {
		return mContext;
	}
	

	protected Boolean doInBackground() {
		boolean _succeeded = false;
	
		errorCount = 0;
		// errorCount is post-incremented, so the checks see 0, 1, 2 and 3 before it becomes 4.
		// That allows at most four attempts: the first starts at once, and each later one after a
		// 2 s pause. socketUploadData resets errorCount to 0 after each chunk it sends, so an
		// attempt that moves data restores the full budget.
		while (!isCancelled() && errorCount++ <= ERROR_RETRY_COUNT && !_succeeded) {
			_succeeded = false;
			if (errorCount > 1) {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
			}
			try {
				_succeeded = socketUploadData(userId, uploadId, fileName);
				// The 1 s pause follows every attempt that returns, whether it succeeded or not,
				// but is skipped when socketUploadData throws.
				Thread.sleep(1000);
			} catch (Exception ex) {
				Log.e(TAG, "upload exception");
				ex.printStackTrace();
			}
		}

		return _succeeded;
	}
	
	/**
	 * _transBegin starts at construction time, so the first speed window can be longer than one
	 * second.
	 */
	private long _transBegin = System.currentTimeMillis();
	private int _transBytes = 0;
	private int _uploadSpeed  = 0;
	
	public int uploadSpeed() {
		return _uploadSpeed;
	}
	
	/**
	 * Sums bytes until more than 1000 ms have passed since the window started, then publishes that
	 * sum as the speed and opens a new window. For example, 40 chunks of 8192 bytes within 1.05 s
	 * give 327680. Between windows, uploadSpeed keeps its last value.
	 */
	private void computeSpeed(int len) {
		_transBytes += len;
		
		long current = System.currentTimeMillis();
		if (_transBegin + 1000 < current) {
			_uploadSpeed = _transBytes;
			_transBegin = current;
			_transBytes = 0;
		}
	}
	
    private static byte[] upload_header(String userId, String uploadId, long length) throws Exception {

    	if (userId == null || userId.length() != 32 || uploadId == null || uploadId.length() != 32) {
    		throw new Exception("用户ID或上传ID不正确");
    	}
    	
    	// 2 marker bytes + 2-byte version + 4-byte length + 32 + 32 id bytes = 72. The numbers are
    	// written big-endian, as ByteBuffer does by default.
    	int upload_header_length = 72;
    	
        // "TM" marker, version, file length, then the two 32-char ids
        ByteBuffer buffer = ByteBuffer.allocate(upload_header_length);
        buffer.put("TM".getBytes());
        buffer.putShort((short) 1);
        buffer.putInt((int)length);
        buffer.put(userId.getBytes());
        buffer.put(uploadId.getBytes());
        
        return buffer.array();
    }

	private boolean socketUploadData(String userId, String uploadId, String fileName) throws Exception {
		int offset = 0;

		Socket socket = new Socket("upload-host.example", Const.UPLOAD_SERVICE_PORT);
		FileInputStream readFileStream = null;
		try {
			socket.setKeepAlive(false);
			socket.setSoTimeout(5000);

			DataOutputStream outStream = new DataOutputStream(socket.getOutputStream());
			DataInputStream inStream = new DataInputStream(socket.getInputStream());

			outStream.write(upload_header(userId, uploadId, fileLength));

			// The server answers with a 4-byte big-endian int giving how many bytes it already
			// holds; the upload resumes from there. The 5 s SO_TIMEOUT bounds this read.
			offset = inStream.readInt();
			
			if (offset < fileLength) {
				// Larger chunks on Wi-Fi: 8192 bytes versus 1024 otherwise.
				int buffer_size = NetUtils.isWifiAvailable(mContext) ? 8192 : 1024;
				byte[] buffer = new byte[buffer_size];
				readFileStream = new FileInputStream(fileName);
				readFileStream.skip(offset);
				
				onProgressUpdate(offset);
				// Stops when no more bytes are available or on cancel. A cancelled attempt returns
				// false unless the offset has already reached the length.
				while (readFileStream.available() > 0 && !isCancelled()) {
					int len = readFileStream.read(buffer);
					outStream.write(buffer, 0, len);
					offset += len;
					errorCount = 0;
					
					computeSpeed(len);
					
					onProgressUpdate(offset);
				}
			}
		
		} finally {
			if (readFileStream != null) {
				readFileStream.close();
			}
			socket.close();
		}

		// Success only when the offset equals fileLength exactly. A server offset beyond the
		// length, or an interrupted stream, counts as a failure and is retried by doInBackground.
		return offset == fileLength;
	}

	/**
	 * Receives the absolute byte offset, starting with the resume point. It runs on the worker
	 * thread, as do the other two hooks.
	 */
	protected abstract void onProgressUpdate(int progress);

	protected abstract void onPreExecute();

	protected abstract void onPostExecute(Boolean result);
	
}
