/*
 * Captures microphone audio on a dedicated thread and passes every non-empty read to a
 * DataEncodeThread, keeping an RMS amplitude of the latest read. start() runs initRecorder first,
 * which sizes the buffer, builds the AudioRecord, initialises LameUtil and starts the encode
 * thread, and only then starts capture. stop() only clears the volatile recording flag. The
 * capture thread then leaves its loop, stops and releases the AudioRecord and sends message 1 to
 * the encode thread's handler. That flag is the only signal passed between callers and the capture
 * thread.
 */
package com.velrizo.base.opensourcemodified.com.czt.mp3recorder.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Message;

import com.czt.mp3recorder.util.LameUtil;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Records from the microphone as 16-bit mono PCM at 44.1 kHz and hands each read buffer to a
 * DataEncodeThread. Each start call creates a new capture thread.
 */
@Deprecated
public class OriginMP3Recorder {

    /**
     * 期望的每次录制的音频帧数
     */
    private static final int FRAME_SIZE = 160;
    /**
     * 音频通道(单声道为1，立体声为2)
     */
    private static final int CHANNEL_COUNT = 1;
    /**
     * 音频采样率
     */
    private static final int SAMPLE_RATE = 44100; // 44.1KHz
    /**
     * 音频通道(单声道)
     */
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;

    /**
     * Supplies both the encoding constant given to AudioRecord and the bytes per sample used when
     * rounding bufferSize in initRecorder.
     */
    private static final PCMFormat PCM_FORMAT = PCMFormat.PCM_16BIT; // 音频格式

    /**
     * 录音数据缓冲区，长度为bufferSize
     */
    private short[] audioBuffer;
    /**
     * AudioRecord创建参数
     */
    private int bufferSize;

    /**
     * 录音器的状态：是否正在录音
     */
    private volatile boolean recording = false;

    /**
     * Only exposed through getPollInterval; nothing in this class polls on it.
     */
    private static final int POLL_INTERVAL_MS = 2000;
    /**
     * Root-mean-square of the latest non-empty read, in raw 16-bit sample units. The capture
     * thread writes it and getAmplitude reads it.
     */
    private int amplitude;

    /**
     * Created in initRecorder, then stopped, released and set back to null by the capture thread
     * once its loop ends.
     */
    private AudioRecord audioRecord = null;
    private DataEncodeThread encodeThread;
    private File outputFile;

    public OriginMP3Recorder(File file) {
        this.outputFile = file;
    }

    /**
     * 开始录制
     */
    public void start() throws FileNotFoundException {
        // A second start while the flag is still set returns without creating another recorder or
        // thread.
        if (recording) {
            return;
        }

        // Must come before startRecording, because it creates the AudioRecord and the encode
        // thread that the capture loop feeds.
        initRecorder();

        audioRecord.startRecording();
        recording = true;

        new Thread() {
            @Override
            public void run() {
                //设置线程优先级
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                // The flag is set before this thread starts, so stop() ends the loop after the
                // read in progress returns.
                while (recording) {
                    // The read blocks until samples arrive. It returns the count of shorts read,
                    // or a negative error code, which the check below skips.
                    int readSize = audioRecord.read(audioBuffer, 0, bufferSize);
                    //将录音的音频流数据交给编码线程
                    if (readSize > 0) {
                        // The buffer goes out with the count actually filled, so only that prefix
                        // belongs to this read.
                        encodeThread.addTask(audioBuffer, readSize);
                        //更新振幅
                        updateAmplitude(audioBuffer, readSize);
                    }
                }

                // Cleanup runs on the capture thread after the last read, so stop() never touches
                // the AudioRecord itself.
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;

                // 录音结束，发送消息通知编码线程
                Message msg = Message.obtain(encodeThread.getHandler(), 1);
                // Sent only after the recorder is released. What code 1 triggers is decided by the
                // encode thread's handler.
                msg.sendToTarget();
            }

            // Example: samples 3 and -4 give a sum of 25, a mean of 12.5 and sqrt ≈ 3.54, which is
            // stored as 3.
            private void updateAmplitude(short[] buffer, int length) {
                double sum = 0;
                for (int i = 0; i < length; i++) {
                    // The product is computed in int, which still holds the largest case,
                    // (-32768)² = 1073741824, before it is added to the double.
                    sum += buffer[i] * buffer[i];
                }
                //更新振幅
                if (length > 0) {
                    // The cast truncates toward zero. The length check avoids dividing by zero,
                    // although the caller already passes only positive counts.
                    amplitude = (int) Math.sqrt(sum / length);
                }
            }
        }.start();
    }

    /**
     * Returns 0 before any read, and keeps the last value after stop because nothing resets it.
     */
    public int getAmplitude() {
        return amplitude;
    }

    public int getPollInterval() {
        return POLL_INTERVAL_MS;
    }

    /**
     * Returns at once. The capture thread finishes the read in progress and then cleans up on its
     * own.
     */
    public void stop() {
        recording = false;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Rounds the minimum buffer up to a whole number of FRAME_SIZE frames. For example, if
     * getMinBufferSize returned 3584 bytes, that is 1792 frames at 2 bytes each. 1792 % 160 = 32,
     * so 128 frames are added, giving 1920 frames and bufferSize 3840.
     */
    private void initRecorder() throws FileNotFoundException {
        // 设置音频记录的最小缓冲区的大小，该大小随着设置的参数的改变而改变
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG,
                PCM_FORMAT.getEncoding());

        int bytesPerFrame = PCM_FORMAT.getBytesPerSample() * CHANNEL_COUNT; // 每帧字节数
        int frameSize = bufferSize / bytesPerFrame; // 每个缓冲区的帧数
        // Sizes that are already exact multiples of 160 frames keep the platform minimum
        // unchanged.
        if (frameSize % FRAME_SIZE != 0) {
            frameSize += (FRAME_SIZE - frameSize % FRAME_SIZE);
            bufferSize = frameSize * bytesPerFrame;
        }

        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                SAMPLE_RATE, CHANNEL_CONFIG, PCM_FORMAT.getEncoding(),
                bufferSize);

        // 设置音频数据块
        audioBuffer = new short[bufferSize];

        // 初始化Lame转码
        LameUtil.init(SAMPLE_RATE, CHANNEL_COUNT, SAMPLE_RATE,
                BIT_RATE, LAME_QUALITY);
        // 数据编码线程
        encodeThread = new DataEncodeThread(outputFile, bufferSize, null);
        // Started here, before the capture thread exists, so it is running when the first addTask
        // arrives.
        encodeThread.start();

        // 设置音频录音监听器，对MP3进行编码保存
        audioRecord.setRecordPositionUpdateListener(encodeThread, encodeThread.getHandler());
        // Asks for a position callback every 160 frames, which is about 3.6 ms of audio at 44100
        // Hz.
        audioRecord.setPositionNotificationPeriod(FRAME_SIZE);
    }

    // 比特率（用于进行音频压缩）
    private static final int BIT_RATE = 32;
    // Lame编码质量
    private static final int LAME_QUALITY = 7;
    // 声音通道格式
    private static final int CHANNEL_MODE = 1;
}
