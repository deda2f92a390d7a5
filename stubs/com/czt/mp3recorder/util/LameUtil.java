// Stand-in for com.czt.mp3recorder.util.LameUtil (czt mp3recorder, JNI over libmp3lame; not served
// by Maven Central and its native library cannot run on the JVM). No MP3 encoder is here: encode
// passes the PCM samples through unchanged as 16-bit little-endian bytes, so the "MP3" output of a
// recording is raw PCM at the sample rate given to init.
package com.czt.mp3recorder.util;

public class LameUtil {

    private static int inSampleRate;
    private static int channels;
    private static int outSampleRate;
    private static int bitrate;
    private static int quality;
    private static boolean initialized;

    public static synchronized void init(int inSamplerate, int outChannel, int outSamplerate, int outBitrate, int outQuality) {
        inSampleRate = inSamplerate;
        channels = outChannel;
        outSampleRate = outSamplerate;
        bitrate = outBitrate;
        quality = outQuality;
        initialized = true;
    }

    /**
     * Writes the samples of bufferLeft (and, for two channels, bufferRight interleaved) into out.
     * Returns the number of bytes written, or -1 if out is too small.
     */
    public static synchronized int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] out) {
        int perSample = channels == 2 ? 4 : 2;
        if (out.length < samples * perSample) {
            return -1;
        }
        int pos = 0;
        for (int k = 0; k < samples; k++) {
            pos = put(out, pos, bufferLeft[k]);
            if (channels == 2) {
                pos = put(out, pos, bufferRight != null ? bufferRight[k] : bufferLeft[k]);
            }
        }
        return pos;
    }

    /** Nothing is held back, so there is nothing to flush. */
    public static synchronized int flush(byte[] out) {
        return 0;
    }

    public static synchronized void close() {
        initialized = false;
    }

    private static int put(byte[] out, int pos, short sample) {
        out[pos] = (byte) (sample & 0xff);
        out[pos + 1] = (byte) ((sample >> 8) & 0xff);
        return pos + 2;
    }
}
