/*
 * Records mono microphone audio through AudioRecord and feeds each buffer to a DataEncodeThread
 * that writes MP3 to outputFile. start builds the recorder and encoder in initRecorder, then a
 * background thread reads buffers until stop or notifyError clears recording, computing an RMS
 * volume and posting volume updates to the main thread. On exit that thread releases the recorder
 * and sends message 1 to the encoder's handler. outputFile must be set before start, and
 * listenersMuted silences the next result or error notification.
 */
package com.velrizo.base.voice.impl;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Message;

import com.czt.mp3recorder.util.LameUtil;
import com.velrizo.base.opensourcemodified.com.czt.mp3recorder.mp3recorder.DataEncodeThread;
import com.velrizo.base.opensourcemodified.com.czt.mp3recorder.mp3recorder.PCMFormat;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.FileUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.voice.VoiceProcessListener;
import com.velrizo.base.voice.VoiceProcessor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class Mp3Recorder implements VoiceProcessor<File> {

    public static final String ERROR_MESSAGE = "语音录制失败";
    private static final int SAMPLE_RATE = 32000;
    private static final int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int channelCount = 1;
    private static final PCMFormat pcmFormat = PCMFormat.PCM_16BIT;
    /**
     * Buffer length in frames is rounded up to a multiple of this, and the encoder is notified
     * every this many frames.
     */
    private static final int FRAME_SIZE = 160;
    private static final int bitDepth = 16;
    /**
     * Divisor for the ratio given to onVolumeChanged: an RMS volume of 4000 gives 0.5, and because
     * 16-bit samples reach 32767 the ratio can exceed 1.
     */
    private static final int MAX_VOLUME = 8000;

    public static String PERMISSION_ERROR_MESSAGE = "录音授权失败，请检查系统权限或管家应用设置后重试。";

    private AudioRecord audioRecord = null;
    private int bufferSize;
    private DataEncodeThread encodeThread;
    private short[] audioBuffer;
    /**
     * Volatile because the recording thread reads it in its loop while stop and notifyError write
     * it from other threads.
     */
    private volatile boolean recording = false;


    private File outputFile;
    private static final int ENCODE_QUALITY = 5;
    private int volume;

    private List<VoiceProcessListener<File>> listeners = new ArrayList<>();
    /**
     * Set by warmUp and endRun. The next notifyResult or notifyError clears it instead of
     * notifying, and until then start and volume updates are suppressed too.
     */
    private boolean listenersMuted;

    public Mp3Recorder() {

    }

    public Mp3Recorder(File outputFile) {
        setOutputFile(outputFile);
    }

    @Override
    public void warmUp() {
        this.listenersMuted = true;//预热的时候防止误触发预热阶段的监听方法
        // Replaces outputFile with a new unique file in the voice directory, so a later start
        // writes there unless the output file is set again.
        createOutputFile();
        start();
        ThreadUtils.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                stop();
            }
        }, 100);
    }

    @Override
    public void handleError(String message) {
        //暂不处理错误
    }

    public Mp3Recorder setOutputFile(File outputFile) {
        this.outputFile = outputFile;
        return this;
    }

    public void createOutputFile() {
        setOutputFile(FileUtils.createUniqueFile(ApplicationUtils.getVoicePath(), "mp3"));
    }

    @Override
    public void start() {
        if (this.recording) {
            return;
        }
        this.recording = true;
        try {
            // onStart goes out on the caller's thread before the recorder is built, so listeners
            // see it even when setup then fails.
            notifyStart();
            initRecorder();
            audioRecord.startRecording();
            // These are copies of this run's objects, so the thread keeps using them even after a
            // later start replaces the fields.
            final AudioRecord record = audioRecord;
            final DataEncodeThread encoder = encodeThread;
            final short[] buffer = audioBuffer;
            final int size = bufferSize;
            new Thread() {
                @Override
                public void run() {
                    try {
                        //设置线程优先级
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                        // The loop runs until stop() or notifyError clears recording, or a newer run
                        // replaces the recorder.
                        while (recording && audioRecord == record) {
                            // read returns a count of shorts or a negative error code, and only
                            // positive counts are encoded and measured.
                            int readSize = record.read(buffer, 0, size);
                            if (readSize > 0) {
                                encoder.addTask(buffer, readSize);
                                calculateVolume(buffer, readSize);
                                notifyVolume();
                            }
                        }
                        record.stop();
                        record.release();
                        if (audioRecord == record) {
                            audioRecord = null;
                        }
                        // This is the same signal that endRun sends, and it is sent after the last
                        // addTask of this run.
                        Message msg = Message.obtain(encoder.getHandler(), 1);
                        msg.sendToTarget();

                    } catch (Exception | Error e) {
                        // Any failure in the loop reports ERROR_MESSAGE, which also clears
                        // recording, and endRun then releases this run's recorder.
                        notifyError(ERROR_MESSAGE);
                        endRun(record, encoder);
                    }
                }

                // Computes the root mean square of the samples read. For 100, -100, 100, -100 the
                // sum of squares is 40000, dividing by 4 gives 10000, and the root is 100. The
                // result lands in the shared volume field that notifyVolume reads.
                private void calculateVolume(short[] audioBuffer, int readSize) {
                    double amplitude = 0;
                    for (int i = 0; i < readSize; i++) {
                        amplitude += audioBuffer[i] * audioBuffer[i];
                    }
                    if (readSize > 0) {
                        volume = (int) Math.sqrt(amplitude / readSize);
                    }
                }
            }.start();
        } catch (IllegalStateException ex) {
            // startRecording throws IllegalStateException when the AudioRecord failed to
            // initialize, as when microphone access is denied, so this case gets the permission
            // message.
            notifyError(PERMISSION_ERROR_MESSAGE);
            endRun(audioRecord, encodeThread);
        } catch (Exception | Error ex) {
            notifyError(ERROR_MESSAGE);
        }
    }

    private void notifyVolume() {
        if (!canNotify()) {
            return;
        }
        // The ratio is computed when the posted runnable runs, from whatever volume is current
        // then, not from the buffer that triggered the post.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                double volumeRatio = 1D * getVolume() / getMaxVolume();
                for (VoiceProcessListener<File> listener : listeners) {
                    listener.onVolumeChanged(volumeRatio);
                }
            }
        });
    }

    private boolean canNotify() {
        return !listenersMuted;
    }

    private void notifyStart() {
        if (!canNotify()) {
            return;
        }
        for (VoiceProcessListener<File> listener : listeners) {
            listener.onStart();
        }
    }

    /**
     * Public, and it delivers outputFile to listeners on the main thread; when muted it only
     * unmutes.
     */
    public void notifyResult() {
        if (!canNotify()) {
            listenersMuted = false;
            return;
        }
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (VoiceProcessListener<File> listener : listeners) {
                    listener.onResult(outputFile);
                }
            }
        });
    }

    public void notifyError(String message) {
        // recording is cleared even when muted, so an error always ends the read loop.
        this.recording = false;
        if (!canNotify()) {
            listenersMuted = false;
            return;
        }
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (VoiceProcessListener<File> listener : listeners) {
                    listener.onError(message);
                }
            }
        });
    }

    /**
     * 获得当前音量
     *
     * @return 当前音量
     */
    public int getVolume() {
        return volume;
    }

    public int getMaxVolume() {
        return MAX_VOLUME;
    }

    @Override
    public void stop() {
        // Only clears the flag. The thread finishes its current read, releases the recorder and
        // signals the encoder on its own, so stop returns before recording has ended.
        this.recording = false;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Handles cleanup for failed runs. stop throws IllegalStateException on a recorder that never
     * started recording, and that exception is ignored so release still runs.
     */
    private void endRun(AudioRecord record, DataEncodeThread encoder) {
        if (record != null) {
            try {
                record.stop();
            } catch (IllegalStateException ignored) {
            }
            record.release();
            if (audioRecord == record) {
                audioRecord = null;
            }
        }
        if (encoder != null) {
            // The error is already reported, so the result the encoder gives at its end is swallowed.
            listenersMuted = true;
            Message.obtain(encoder.getHandler(), 1).sendToTarget();
        }
    }

    /**
     * 注意，AudioFormat.ENCODING_PCM_16BIT对应的是short类型的数组，
     * 但是因为{@link #bufferSize}是以字节为单位的，因此，等于是使用了2*bufferSize的short[]类型的音频数组。
     */
    private void initRecorder() {
        this.bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, pcmFormat.getEncoding());
        //使缓冲区的帧数对齐为FRAME_SIZE的整数倍
        int minDataSize = bufferSize / (pcmFormat.getBytesPerSample() * channelCount);
        // With two bytes per sample and one channel, a minimum of 1250 bytes is 625 frames. 625 %
        // 160 is 145, so the size rounds up to 640 frames, or 1280 bytes, and an already aligned
        // size is kept.
        if (minDataSize % FRAME_SIZE != 0) {
            int afterAlign = minDataSize + (FRAME_SIZE - minDataSize % FRAME_SIZE);
            bufferSize = afterAlign * pcmFormat.getBytesPerSample() * channelCount;
        }

        audioRecord = new AudioRecord(AUDIO_SOURCE, SAMPLE_RATE,
                CHANNEL_CONFIG, pcmFormat.getEncoding(), bufferSize);
        // 存储录制音频的buffer
        audioBuffer = new short[bufferSize];
        LameUtil.init(SAMPLE_RATE, channelCount, SAMPLE_RATE, bitDepth, ENCODE_QUALITY);

        try {
            // outputFile must be set before start. A FileNotFoundException surfaces as a
            // RuntimeException, which start reports as ERROR_MESSAGE.
            encodeThread = new DataEncodeThread(outputFile, bufferSize, this);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
        encodeThread.start();
        audioRecord.setRecordPositionUpdateListener(encodeThread, encodeThread.getHandler()); // 用来设置录制数据的监听器
        audioRecord.setPositionNotificationPeriod(FRAME_SIZE); // 每FRAME_SIZE帧通知一次
    }

    @Override
    public void release() {

    }


    /**
     * null is ignored. The same listener added twice is notified twice, and removeListener removes
     * one occurrence.
     */
    @Override
    public void addListener(VoiceProcessListener<File> processorListener) {
        if (processorListener != null) {
            this.listeners.add(processorListener);
        }
    }

    @Override
    public void removeListener(VoiceProcessListener<File> processorListener) {
        if (processorListener != null) {
            this.listeners.remove(processorListener);
        }
    }
}
