// Stand-in for com.iflytek.cloud.SpeechRecognizer (iFlytek MSC speech SDK, not served by Maven
// Central; a hosted speech service). Recognises nothing by itself: a test or the start feeds the
// text the user "said" with feedText/feedError, which goes to the recognizer that is listening.
// stopListening ends the session; a session ended with nothing fed reports error 10118 (no speech).
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

    public static final int ERROR_NO_MATCH = 10118;

    private static SpeechRecognizer listeningRecognizer;

    private final Map<String, String> parameters = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecognizerListener listener;
    private boolean gotResult;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            initListener.onInit(0);
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    /** Starts a session; 0 means it started. */
    public int startListening(RecognizerListener listener) {
        synchronized (SpeechRecognizer.class) {
            this.listener = listener;
            gotResult = false;
            listeningRecognizer = this;
        }
        if (listener != null) {
            listener.onBeginOfSpeech();
        }
        return 0;
    }

    public boolean isListening() {
        synchronized (SpeechRecognizer.class) {
            return listeningRecognizer == this && listener != null;
        }
    }

    /** Ends the session: reports the end of speech and, if nothing was recognised, error 10118. */
    public void stopListening() {
        RecognizerListener l = endSession();
        if (l != null) {
            l.onEndOfSpeech();
            if (!gotResult) {
                l.onError(new SpeechError(ERROR_NO_MATCH, "no speech recognised"));
            }
        }
    }

    /** Drops the session without reporting anything. */
    public void cancel() {
        endSession();
    }

    private RecognizerListener endSession() {
        synchronized (SpeechRecognizer.class) {
            RecognizerListener l = listener;
            listener = null;
            if (listeningRecognizer == this) {
                listeningRecognizer = null;
            }
            return l;
        }
    }

    /**
     * Feeds the listening recognizer the text the user said, as one final result, and ends its
     * session. Delivered on the main thread. Returns false if no recognizer is listening.
     */
    public static boolean feedText(final String text) {
        final SpeechRecognizer recognizer;
        synchronized (SpeechRecognizer.class) {
            recognizer = listeningRecognizer;
        }
        if (recognizer == null) {
            return false;
        }
        recognizer.handler.post(new Runnable() {
            @Override
            public void run() {
                RecognizerListener l = recognizer.listener;
                if (l == null) {
                    return;
                }
                recognizer.gotResult = true;
                l.onVolumeChanged(12);
                l.onResult(new RecognizerResult(toResultJson(text)), true);
                recognizer.stopListening();
            }
        });
        return true;
    }

    /** Feeds the listening recognizer an error; returns false if no recognizer is listening. */
    public static boolean feedError(final int code, final String description) {
        final SpeechRecognizer recognizer;
        synchronized (SpeechRecognizer.class) {
            recognizer = listeningRecognizer;
        }
        if (recognizer == null) {
            return false;
        }
        recognizer.handler.post(new Runnable() {
            @Override
            public void run() {
                RecognizerListener l = recognizer.endSession();
                if (l != null) {
                    l.onError(new SpeechError(code, description));
                }
            }
        });
        return true;
    }

    /** The service's result form: {"ws":[{"cw":[{"w":word}]}...]}, here one segment per text. */
    private static String toResultJson(String text) {
        try {
            JSONObject word = new JSONObject().put("w", text == null ? "" : text);
            JSONObject segment = new JSONObject().put("cw", new JSONArray().put(word));
            return new JSONObject().put("ws", new JSONArray().put(segment)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
