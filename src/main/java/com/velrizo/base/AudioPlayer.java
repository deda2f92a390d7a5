/*
 * Plays one audio file at a time through a single lazily created MediaPlayer held by one shared
 * instance. play resets or rebuilds the player, prepares the file synchronously and starts it. A
 * file still playing is stopped first, and its listener hears onComplete(false). Natural
 * completion comes in through onCompletion and passes through internalListener to the listener
 * stored by the latest successful play. releaseInstance drops the shared instance, so the next
 * getInstance builds a fresh one.
 */
package com.velrizo.base;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.utils.CrashUtils;

/**
 * Singleton player whose listener hears onComplete(true) when a file ends naturally, and
 * onComplete(false) when a new play call interrupts it.
 */
public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String TAG = "AudioPlayer";
    private static AudioPlayer instance;
    private MediaPlayer mediaPlayer;
    /**
     * True once internalListener has released the player; isPlaying then reports false without
     * calling into it.
     */
    private boolean released;
    private String filePath;
    private OnCompletionListener completionListener;
    /**
     * Releases the player only while it is still playing, then forwards the flag to the caller's
     * listener.
     */
    private OnCompletionListener internalListener = new OnCompletionListener() {
        @Override
        public void onComplete(boolean isComplete) {
            if (isPlaying()) {
                released = true;
                mediaPlayer.release();
            }

            if (completionListener != null) {
                completionListener.onComplete(isComplete);
            }
        }
    };

    private AudioPlayer() {

    }

    public static AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    public void play(String filePath, OnCompletionListener listener) {
        AppDebugLog.logState("play() called with: filePath = [" + filePath + "]");

        boolean isNewPlayer = mediaPlayer == null;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        } else if (!released) {
            if (isPlaying()) {
                mediaPlayer.stop();
                // The stopped file's listener still hears onComplete(false), because
                // completionListener is replaced only after the new file prepares.
                internalListener.onComplete(false);
            }
            mediaPlayer.reset();
        }
        this.filePath = filePath;
        released = false;

        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            CrashUtils.logExceptionWithMessage("Audio player准备文件出错", e);

            // 丢弃出错的MediaPlayer，用新的实例再试一次
            mediaPlayer.release();
            mediaPlayer = null;
            // A reused player that failed is retried once with a fresh MediaPlayer. The retry
            // starts from null, so isNewPlayer is true there, and a second failure goes to the
            // listener instead of recursing.
            if (!isNewPlayer) {
                play(filePath, listener);
            } else if (listener != null) {
                listener.onComplete(true);
            }
            return;
        }
        completionListener = listener;
        mediaPlayer.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        internalListener.onComplete(true);
    }

    public boolean isPlaying() {
        return mediaPlayer != null && !released && mediaPlayer.isPlaying();
    }

    public boolean isPlayingFile(String filePath) {
        // Matches only the path given to the latest play call; the argument must be non-null.
        return filePath.equals(this.filePath) && isPlaying();
    }

    public static void stop() {
        if (instance != null && instance.mediaPlayer != null) {
            try {
                instance.mediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
                CrashUtils.logExceptionWithMessage("Audio player停止播放出错", e);

                instance.mediaPlayer.release();
                instance.mediaPlayer = null;
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        String error = "onError() called with: mp = [" + mp + "], what = [" + what + "], extra = [" + extra + "]";
        CrashUtils.logExceptionWithMessage("语音播放出错", new RuntimeException(error));
        // Returning false makes MediaPlayer then call onCompletion, so the listener also hears
        // onComplete(true) after an error.
        return false;
    }

    public static void releaseInstance() {
        stop();
        if (instance != null) {
            if (instance.mediaPlayer != null) {
                instance.mediaPlayer.release();
                instance.mediaPlayer = null;
            }
            instance = null;
        }
    }

    public static interface OnCompletionListener {
        public void onComplete(boolean isComplete);
    }
}
