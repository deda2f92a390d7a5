/*
 * Works as a producer–consumer queue. addTask may be called from another thread and appends
 * private copies to a synchronized list, while processData always takes the oldest block, so
 * blocks are encoded in arrival order. The file stream, the output buffer and the write-failure
 * flag are shared by every encode step and by the final flush. start must come before getHandler,
 * because the handler is built on this thread's looper. After the stop message the stream is
 * closed and the looper quits.
 */
package com.velrizo.base.opensourcemodified.com.czt.mp3recorder.mp3recorder;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.czt.mp3recorder.util.LameUtil;
import com.velrizo.base.voice.impl.Mp3Recorder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 编码线程：录音线程通过 addTask 交来 PCM 数据，每次录音位置通知时编码一块写入文件；
 * 收到消息 1 时编码剩余数据、写完文件并通知录音器结果。
 */
public class DataEncodeThread extends HandlerThread implements AudioRecord.OnRecordPositionUpdateListener {

    private static final int PROCESS_STOP = 1;

    private final FileOutputStream os;
    private final byte[] mp3Buffer;
    private final Mp3Recorder recorder;
    private final List<Task> tasks = Collections.synchronizedList(new ArrayList<Task>());
    private volatile boolean writeFailed;
    private Handler handler;

    public DataEncodeThread(File file, int bufferSize, Mp3Recorder recorder) throws FileNotFoundException {
        super("DataEncodeThread");
        this.os = new FileOutputStream(file);
        // For bufferSize 4096 this is 7200 + 4096 * 2 * 1.25 = 7200 + 10240 = 17440 bytes, and
        // every encode and the final flush reuse it.
        this.mp3Buffer = new byte[(int) (7200 + (bufferSize * 2 * 1.25))];
        this.recorder = recorder;
    }

    /**
     * The handler is built once, under this object's lock, so concurrent first calls share one
     * instance; getLooper waits until the started thread has prepared its looper.
     */
    public Handler getHandler() {
        synchronized (this) {
            if (handler == null) {
                handler = new Handler(getLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == PROCESS_STOP) {
                            // 处理缓冲区中剩余的数据
                            while (processData() > 0) ;
                            // Drops any messages still queued, such as a repeated stop, before the
                            // stream is closed.
                            removeCallbacksAndMessages(null);
                            flushAndRelease();
                            getLooper().quit();
                        }
                    }
                };
            }
            return handler;
        }
    }

    public void addTask(short[] rawData, int readSize) {
        // Copies the first readSize samples so the caller may overwrite rawData for its next read;
        // a readSize larger than rawData.length makes arraycopy throw.
        short[] copy = new short[readSize];
        System.arraycopy(rawData, 0, copy, 0, readSize);
        tasks.add(new Task(copy, readSize));
    }

    @Override
    public void onMarkerReached(AudioRecord recorder) {
    }

    @Override
    public void onPeriodicNotification(AudioRecord recorder) {
        processData();
    }

    /**
     * 编码一块数据并写入文件，返回读取的采样数（没有数据时为 0）。
     */
    private int processData() {
        if (tasks.isEmpty()) {
            return 0;
        }
        Task task = tasks.remove(0);
        int encodedSize = LameUtil.encode(task.data, task.data, task.readSize, mp3Buffer);
        if (encodedSize > 0) {
            try {
                os.write(mp3Buffer, 0, encodedSize);
            } catch (IOException e) {
                // A failed write only sets the flag; encoding goes on, and the failure is reported
                // to the recorder when the stop message is handled.
                writeFailed = true;
                e.printStackTrace();
            }
        }
        return task.readSize;
    }

    private void flushAndRelease() {
        // Success needs every earlier write, the flush write and the close to succeed; close and
        // LameUtil.close still run when the flush write throws.
        boolean ok = !writeFailed;
        final int flushResult = LameUtil.flush(mp3Buffer);
        try {
            if (flushResult > 0) {
                os.write(mp3Buffer, 0, flushResult);
            }
        } catch (IOException e) {
            ok = false;
            e.printStackTrace();
        } finally {
            try {
                os.close();
            } catch (IOException e) {
                ok = false;
                e.printStackTrace();
            }
            LameUtil.close();
        }
        if (recorder != null) {
            if (ok) {
                recorder.notifyResult();
            } else {
                recorder.notifyError(Mp3Recorder.ERROR_MESSAGE);
            }
        }
    }

    private static class Task {
        private final short[] data;
        private final int readSize;

        Task(short[] data, int readSize) {
            this.data = data;
            this.readSize = readSize;
        }
    }
}
