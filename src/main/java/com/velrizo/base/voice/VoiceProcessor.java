package com.velrizo.base.voice;

/**
 * T is the result type passed to listeners' onResult. Listeners are added and removed by
 * reference.
 */
public interface VoiceProcessor<T> {
    /**
     * 创建之后的预热
     */
    void warmUp();

    /**
     * 添加监听器，传入null时忽略，通过{@link #removeListener(VoiceProcessListener listener)}移除监听
     *
     * @param processorListener 要添加的监听
     */
    void addListener(VoiceProcessListener<T> processorListener);

    /**
     * 处理识别错误
     *
     * @param message 错误的文本
     */
    void handleError(String message);

    /**
     * 对外的开始方法
     */
    void start();

    /**
     * 对外的移除监听方法
     *
     * @param processorListener 要移除的监听器
     */
    void removeListener(VoiceProcessListener<T> processorListener);


    /**
     * 告诉语音处理器即将结束
     */
    void stop();

    /**
     * 主动取消录音
     */
    void release();
}
