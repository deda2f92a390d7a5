/*
 * Adds semantic parsing to speech recognition by owning a ZXSpeechRecognizer, relaying its start,
 * volume, error, stop and end callbacks to its own listeners, and turning each recognition result
 * into a RecognizeAndNlpResult. Recognized text goes to NaturalLanguageProcessor.parseOnline with
 * the current time and the cached location name, and the parsed result is reported when the parser
 * calls back. Unrecognized results are reported without parsing. warmUp, handleError, start, stop
 * and release only delegate to the recognizer.
 */
package com.velrizo.base.voice.impl;

import android.content.Context;
import android.support.annotation.NonNull;

import com.velrizo.account.AccountManager;
import com.velrizo.base.voice.VoiceProcessListener;
import com.velrizo.base.voice.VoiceProcessor;
import com.velrizo.base.voice.model.RecognizeAndNlpResult;
import com.velrizo.main.bean.RecognizeResult;
import com.velrizo.models.ContactEntity;
import com.velrizo.nlp.DefaultTimeProvider;
import com.velrizo.nlp.NaturalLanguageProcessor;
import com.velrizo.nlp.NaturalLanguageProcessorCallback;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

public class RecognizeAndNlpVoiceProcessor implements VoiceProcessor<RecognizeAndNlpResult> {

    private ZXSpeechRecognizer speechRecognizer;

    private NaturalLanguageProcessor nlp;

    @NonNull
    private DefaultTimeProvider timeProvider = DefaultTimeProvider.Factory.getInstance();

    /**
     * Copy-on-write, so a listener that adds or removes listeners during a callback does not
     * disturb the iteration in progress.
     */
    private List<VoiceProcessListener<RecognizeAndNlpResult>> listeners = new CopyOnWriteArrayList<>();

    public RecognizeAndNlpVoiceProcessor(Context context) {
        speechRecognizer = new ZXSpeechRecognizer(context);
        nlp = new NaturalLanguageProcessor();
        // Registers one bridging listener on the recognizer, and the recognizer's events reach
        // this class's listeners only through it.
        bindRecognizer();
    }

    private void bindRecognizer() {
        speechRecognizer.addListener(new VoiceProcessListener<RecognizeResult>() {
            @Override
            public void onStart() {
                for (VoiceProcessListener<RecognizeAndNlpResult> listener : listeners) {
                    listener.onStart();
                }
            }

            @Override
            public void onVolumeChanged(double volumeRatio) {
                for (VoiceProcessListener<RecognizeAndNlpResult> listener : listeners) {
                    listener.onVolumeChanged(volumeRatio);
                }
            }

            @Override
            public void onResult(final RecognizeResult result) {
                handleRecognizeResult(result);
            }

            @Override
            public void onError(String errorMessage) {
                notifyError(errorMessage);

            }

            @Override
            public void onStop() {
                for (VoiceProcessListener<RecognizeAndNlpResult> listener : listeners) {
                    listener.onStop();
                }
            }

            @Override
            public void onEnd() {
                for (VoiceProcessListener<RecognizeAndNlpResult> listener : listeners) {
                    listener.onEnd();
                }
            }
        });
    }

    private void handleRecognizeResult(final RecognizeResult result) {
        // The parser's previous result is cleared first, so a result from an earlier utterance
        // cannot be reported for this one. Success and failure both report nlp.getResult(), so a
        // failed parse still yields a result rather than an error.
        nlp.clearResult();
        if (result.isRecognized()) {//识别出文字了，才继续语义理解
            String text = result.getText();
            String time = timeProvider.getCurrentTime();
            String location = AccountManager.getLocationCacheOrDefault().getName();
            nlp.parseOnline(text, time, location, new NaturalLanguageProcessorCallback() {
                @Override
                public void onSuccess() {
                    notifyResult(new RecognizeAndNlpResult(result, nlp.getResult()));
                }

                @Override
                public void onFailure() {
                    notifyResult(new RecognizeAndNlpResult(result, nlp.getResult()));
                }
            });
        } else {
            // Without recognized text the parser is skipped, and the result carries null in place
            // of a parse.
            notifyResult(new RecognizeAndNlpResult(result, null));
        }
    }

    private void notifyError(String errorMessage) {
        for (VoiceProcessListener<RecognizeAndNlpResult> listener : listeners) {
            listener.onError(errorMessage);
        }
    }

    public void notifyResult(RecognizeAndNlpResult result) {
        for (VoiceProcessListener<RecognizeAndNlpResult> listener : listeners) {
            listener.onResult(result);
        }
    }

    /**
     * Replaces the time source used for parses of later results, and the field is marked NonNull.
     */
    public void setTimeProvider(DefaultTimeProvider timeProvider) {
        this.timeProvider = timeProvider;
    }

    public void setContacts(List<ContactEntity> contacts) {
        this.nlp.setContacts(contacts);
    }

    @Override
    public void warmUp() {
        speechRecognizer.warmUp();
    }

    @Override
    public void handleError(String message) {
        speechRecognizer.handleError(message);
    }

    @Override
    public void start() {
        speechRecognizer.start();
    }

    @Override
    public void stop() {
        speechRecognizer.stop();
    }

    @Override
    public void release() {
        speechRecognizer.release();
    }

    /**
     * null is ignored, and duplicates are kept and notified once per entry.
     */
    @Override
    public void addListener(VoiceProcessListener<RecognizeAndNlpResult> processorListener) {
        if (processorListener != null) {
            this.listeners.add(processorListener);
        }
    }

    @Override
    public void removeListener(VoiceProcessListener<RecognizeAndNlpResult> processorListener) {
        if (processorListener != null) {
            this.listeners.remove(processorListener);
        }
    }

}
