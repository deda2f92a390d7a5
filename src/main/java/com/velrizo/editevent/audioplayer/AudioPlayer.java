/*
 * Streams a PCM byte array into an AudioTrack from a worker thread, in chunks no larger than the
 * minimum buffer size. Calls follow setAudioParam and setDataSource, then prepare, then play,
 * pause or stop, and finally release; prepare acts only in the uninitialised state. play, pause,
 * stop, release and the worker loop share state, playOffset and the track under the object's
 * monitor, so pause and stop take effect between chunks.
 */
package com.velrizo.editevent.audioplayer;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;

/**
 * Plays raw PCM data through an AudioTrack. Every state change is posted to the handler as a
 * message with what 16 and the state (0 not ready, 1 prepared, 2 playing, 3 paused) in obj.
 */
public class AudioPlayer {

    public static final int MSG_STATE_CHANGED = 16;

    public static final int STATE_UNINIT = 0;
    public static final int STATE_PREPARED = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;

    private final Handler handler;
    private AudioParam audioParam;
    private byte[] data;
    private AudioTrack audioTrack;
    private int minBufferSize;
    private int playOffset;
    private int state = STATE_UNINIT;
    private Thread playThread;

    public AudioPlayer(Handler handler) {
        this.handler = handler;
    }

    public void setAudioParam(AudioParam audioParam) {
        this.audioParam = audioParam;
    }

    public void setDataSource(byte[] data) {
        this.data = data;
    }

    public void prepare() {
        if (data == null || audioParam == null || state != STATE_UNINIT) return;
        minBufferSize = AudioTrack.getMinBufferSize(audioParam.sampleRate, audioParam.channelConfig, audioParam.audioFormat);
        // getMinBufferSize reports unsupported parameters with a negative error code; 2048 bytes
        // is used then, and the track buffer is twice the chunk size.
        if (minBufferSize <= 0) minBufferSize = 2048;
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioParam.sampleRate, audioParam.channelConfig,
                audioParam.audioFormat, minBufferSize * 2, AudioTrack.MODE_STREAM);
        playOffset = 0;
        setState(STATE_PREPARED);
    }

    public synchronized void play() {
        // Resuming after pause keeps playOffset, so the new worker continues where writing
        // stopped; after stop the offset is 0 and playback starts over.
        if (audioTrack == null || state == STATE_PLAYING) return;
        setState(STATE_PLAYING);
        audioTrack.play();
        playThread = new Thread(new Runnable() {
            @Override
            public void run() {
                writeData();
            }
        });
        playThread.start();
    }

    private void writeData() {
        while (true) {
            synchronized (this) {
                if (state != STATE_PLAYING || audioTrack == null) return;
                // e.g. 5000 bytes with a 2048 chunk are written as 2048, 2048 and 904; then the
                // offset reaches the length, the track stops and the offset rewinds for the next
                // play.
                if (playOffset >= data.length) {
                    audioTrack.stop();
                    playOffset = 0;
                    setState(STATE_PREPARED);
                    return;
                }
                int size = Math.min(minBufferSize, data.length - playOffset);
                audioTrack.write(data, playOffset, size);
                playOffset += size;
            }
        }
    }

    public synchronized void pause() {
        if (state != STATE_PLAYING) return;
        audioTrack.pause();
        setState(STATE_PAUSED);
    }

    public synchronized void stop() {
        if (audioTrack == null) return;
        if (state == STATE_PLAYING || state == STATE_PAUSED) audioTrack.stop();
        playOffset = 0;
        setState(STATE_PREPARED);
    }

    public synchronized void release() {
        if (audioTrack == null) return;
        // stop posts the prepared state before this method posts the uninitialised one, so the
        // handler receives both messages.
        stop();
        audioTrack.release();
        audioTrack = null;
        setState(STATE_UNINIT);
    }

    private void setState(int state) {
        this.state = state;
        if (handler != null) {
            // The state is boxed into the message's obj.
            Message msg = handler.obtainMessage(MSG_STATE_CHANGED, state);
            handler.sendMessage(msg);
        }
    }
}
