/*
 * Pairs a speech recognition result with an optional NLP result, passed in together through the
 * constructor; a null NLP result marks that NLP was not done for this recognition.
 */
package com.velrizo.base.voice.model;

import com.velrizo.base.annotation.NoProguard;
import com.velrizo.main.bean.RecognizeResult;
import com.velrizo.nlp.NlpResult;

/**
 * 识别结果:带有是否做完nlp的信息
 * <p/>
 */
@NoProguard
public class RecognizeAndNlpResult {

    private NlpResult mNlpResult;
    private RecognizeResult mRecognizeResult;

    public RecognizeAndNlpResult(RecognizeResult recognizeResult, NlpResult nlpResult) {
        mRecognizeResult = recognizeResult;
        mNlpResult = nlpResult;
    }

    public RecognizeResult getRecognizeResult() {
        return mRecognizeResult;
    }

    /**
     * True exactly when a non-null NLP result was passed to the constructor.
     */
    public boolean isNlpRecognized() {
        return mNlpResult != null;
    }

    public NlpResult getNlpResult() {
        return mNlpResult;
    }
}
