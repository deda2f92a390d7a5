/*
 * Immutable holder for the outcome of one speech recognition, filled once through the constructor;
 * the recognized flag, the text and the audio path are read back through getters.
 */
package com.velrizo.main.bean;

/**
 * 一次语音识别的结果：是否识别出文字、识别的文字、录音文件路径，以及失败时的错误信息。
 */
public class RecognizeResult {

    private final boolean recognized;
    private final String text;
    private final String audioPath;
    private final String error;

    public RecognizeResult(boolean recognized, String text, String audioPath, String error) {
        this.recognized = recognized;
        this.text = text;
        this.audioPath = audioPath;
        this.error = error;
    }

    public boolean isRecognized() {
        return recognized;
    }

    public String getText() {
        return text;
    }

    public String getAudioPath() {
        return audioPath;
    }
}
