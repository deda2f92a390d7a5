package com.velrizo.editevent.audioplayer;

/**
 * PCM format of the data handed to AudioPlayer (AudioTrack constants).
 */
public class AudioParam {
    public int sampleRate;
    public int channelConfig;
    public int audioFormat;
}
