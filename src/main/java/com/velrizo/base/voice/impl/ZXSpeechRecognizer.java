/*
 * Bridges a SpeechRecognizer to VoiceProcessListener callbacks through one SpeechRecognizerHandler
 * installed in the constructor. Volume integers become ratios, each result string and event key
 * becomes a RecognizeResult, and errors pass straight through. start, stop and release act on that
 * recognizer, while warmUp runs a separate one whose events are discarded.
 */
package com.velrizo.base.voice.impl;

import android.content.Context;

import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.voice.VoiceProcessListener;
import com.velrizo.base.voice.VoiceProcessor;
import com.velrizo.main.bean.RecognizeResult;
import com.velrizo.nlp.SpeechRecognizer;
import com.velrizo.nlp.SpeechRecognizerHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapts SpeechRecognizer callbacks to VoiceProcessListener. onStart comes only from start and
 * handleError, onStop only from release, and onEnd is never sent from this class.
 */
public class ZXSpeechRecognizer implements VoiceProcessor<RecognizeResult> {

    private SpeechRecognizer speechRecognizer;

    private List<VoiceProcessListener<RecognizeResult>> listeners = new ArrayList<>();
    private Context context;

    public ZXSpeechRecognizer(Context context) {
        this.context = context;
        speechRecognizer = new SpeechRecognizer(context);
        setupRecognizer();
    }

    private void setupRecognizer() {
        speechRecognizer.setHandler(new SpeechRecognizerHandler() {
            @Override
            public void onVolumeChanged(int volume) {
                if (listeners != null) {
                    // The integer volume is divided by 24.0, so a volume of 12 gives a ratio of
                    // 0.5.
                    double volumeRatio = volume / 24.0;
                    for (VoiceProcessListener<RecognizeResult> listener : listeners) {
                        listener.onVolumeChanged(volumeRatio);
                    }
                }
            }

            @Override
            public void onResult(String eventKey, String result) {
                if (listeners != null) {
                    // Each handler result is wrapped together with its event key, and nothing here
                    // drops a result.
                    RecognizeResult recognizeResult = new RecognizeResult(true, result, eventKey, null);
                    for (VoiceProcessListener<RecognizeResult> listener : listeners) {
                        listener.onResult(recognizeResult);
                    }
                }
            }

            @Override
            public void onError(String message) {
                if (listeners != null) {
                    for (VoiceProcessListener<RecognizeResult> listener : listeners) {
                        listener.onError(message);
                    }
                }
            }
        });
    }

    @Override
    public void warmUp() {
        // A local recognizer with empty callbacks, so the warm-up start and the stop posted 100 ms
        // later on the main thread produce no listener events and leave the shared recognizer
        // untouched.
        final SpeechRecognizer speechRecognizer = new SpeechRecognizer(context);
        speechRecognizer.setHandler(new SpeechRecognizerHandler() {
            @Override
            public void onVolumeChanged(int volume) {

            }

            @Override
            public void onResult(String eventKey, String result) {

            }

            @Override
            public void onError(String message) {

            }
        });
        speechRecognizer.start();
        ThreadUtils.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                speechRecognizer.stop();
            }
        }, 100);
    }

    /**
     * Sends onStart before onError, so listeners see the same start-then-outcome sequence as a
     * real start.
     */
    @Override
    public void handleError(String message) {
        for (VoiceProcessListener<RecognizeResult> listener : listeners) {
            listener.onStart();
        }
        for (VoiceProcessListener<RecognizeResult> listener : listeners) {
            listener.onError(message);
        }
    }

    @Override
    public void start() {
        // onStart goes out synchronously before the recognizer is started, so listeners hear of
        // the start even if recognition fails at once.
        for (VoiceProcessListener<RecognizeResult> listener : listeners) {
            listener.onStart();
        }
        speechRecognizer.start();
    }

    @Override
    public void stop() {
        // Sends no callback itself, so results and errors come only through the handler.
        speechRecognizer.stop();
    }

    @Override
    public void release() {
        // cancel runs before listeners hear onStop.
        speechRecognizer.cancel();
        for (VoiceProcessListener<RecognizeResult> listener : listeners) {
            listener.onStop();
        }
    }

    @Override
    public void addListener(VoiceProcessListener<RecognizeResult> processorListener) {
        // null is ignored and duplicates are kept. The plain list is iterated on whatever thread
        // the handler callbacks and these methods run on.
        if (processorListener != null) {
            this.listeners.add(processorListener);
        }
    }

    @Override
    public void removeListener(VoiceProcessListener<RecognizeResult> processorListener) {
        if (processorListener != null) {
            this.listeners.remove(processorListener);
        }
    }

}
