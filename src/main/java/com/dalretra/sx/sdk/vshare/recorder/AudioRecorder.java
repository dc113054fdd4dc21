/*
 * Records 16-bit mono PCM from the microphone on its own thread and passes each filled buffer to a
 * registered callback. start launches the worker, which reads until stop clears the run flag and
 * joins it, after which the recorder is stopped and released. updateTimestamp keeps a separate
 * sample counter that callers advance.
 */
package com.dalretra.sx.sdk.vshare.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

class AudioRecorder implements Runnable
{
	public interface AudioDataCallback
	{
		void onAudioData(short[] audioData, int length);
	}
	
	private AudioDataCallback dataCallback = null;
	
	// 已处理的采样数；时间戳以微秒为单位
    private volatile long mCount = 0;
    private volatile boolean isRun = true;
    private volatile long mAudioTimestamp = 0;
    private final Thread workerThread;
    private int audioSampleRate = 48000;
	
	AudioRecorder(int audioSampleRate)
	{
		this.audioSampleRate = audioSampleRate;
		this.workerThread = new Thread(this);
	}
	
    public void start()
    { workerThread.start(); }
    
	public void stop()
	{
		isRun = false;
		try {
			workerThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void setDataCallback(AudioDataCallback cb)
	{ dataCallback = cb; }
	
	/**
	 * The timestamp uses the count from before this call, so it trails by one batch; at 48000 Hz
	 * with 96000 samples already counted it becomes 96000*1000000/48000 = 2000000 µs.
	 */
	public void updateTimestamp(int count)	
	{
		long d = mCount * 1000000L / audioSampleRate; 
		if(mAudioTimestamp!=d)
			mAudioTimestamp = d; 
		mCount += count; 
	}
	
	public long getTimestamp()
	{ return mAudioTimestamp; }
	
	@Override
	public void run()
	{
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);	
		final int bufferSize = AudioRecord.getMinBufferSize(audioSampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				audioSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		short[] audioData = new short[bufferSize];

		if (audioRecord != null) {
			audioRecord.startRecording();
			while (isRun) 
			{
				int bufferReadResult = audioRecord.read(audioData, 0, audioData.length);
				
				if (bufferReadResult > 0)
				{
					// The same array is reused on every read, so only the first bufferReadResult
					// entries are valid and a callback that keeps them must copy them.
					if(dataCallback != null)
						dataCallback.onAudioData(audioData, bufferReadResult);
				}
			}

			audioRecord.stop();
			audioRecord.release();
		}
	}
	
}
