/*
 * Pairs each PCM sample width in bytes with the matching Android AudioFormat encoding constant, so
 * buffer arithmetic and AudioRecord setup read from a single value.
 */
package com.velrizo.base.opensourcemodified.com.czt.mp3recorder.mp3recorder;

import android.media.AudioFormat;

/**
 * 每个音频采样大小
 */
public enum PCMFormat {
	PCM_8BIT(1, AudioFormat.ENCODING_PCM_8BIT),
	PCM_16BIT(2, AudioFormat.ENCODING_PCM_16BIT);
	
	private int bytesPerSample;
	private int audioEncoding;
	
	private PCMFormat(int bytesPerSample, int audioEncoding) {
		this.bytesPerSample = bytesPerSample;
		this.audioEncoding = audioEncoding;
	}

	/**
	 * 获取每个采样的大小
	 */
	public int getBytesPerSample() {
		return bytesPerSample;
	}

	/**
	 * 获取采样编码
	 */
	public int getEncoding() {
		return audioEncoding;
	}
}
