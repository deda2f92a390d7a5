/*
 * Callbacks a voice processor sends to its listeners over one run: start, volume ratio updates, a
 * result of type K, error, stop and end.
 */
package com.velrizo.base.voice;

public interface VoiceProcessListener<K> {

    /**
     * 识别开始时的回调
     */
    void onStart();

    /**
     * 音量改变回调，提供比例值
     */
    void onVolumeChanged(double volumeRatio);

    void onResult(K eventInfo);


    /**
     * 识别出错的回调
     *
     * @param errorMessage 错误的文本
     */
    void onError(String errorMessage);

    /**
     * 处理器被取消时的回调
     */
    void onStop();


    void onEnd();
}
