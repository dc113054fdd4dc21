package com.dalretra.sx.sdk.vshare.recorder;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.FrameRecorder;

/**
 * Writes the recorder's I420 frames and PCM samples into one file through FFmpeg.
 */
public class Recorder extends FFmpegFrameRecorder {

	public Recorder(String filename, int imageWidth, int imageHeight, int audioChannels) {
		super(filename, imageWidth, imageHeight, audioChannels);
	}

	/**
	 * One I420 frame of imageWidth x imageHeight.
	 */
	public boolean record(byte[] i420) throws FrameRecorder.Exception {
		int width = getImageWidth();
		int height = getImageHeight();
		return recordImage(width, height, 8, 1, width, avutil.AV_PIX_FMT_YUV420P, ByteBuffer.wrap(i420));
	}

	public boolean record(int sampleRate, Buffer[] samples) throws FrameRecorder.Exception {
		return recordSamples(sampleRate, getAudioChannels(), samples);
	}
}
