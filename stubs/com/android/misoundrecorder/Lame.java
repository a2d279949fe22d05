// Stand-in for the Java wrapper of the native LAME MP3 encoder (com.android.misoundrecorder.Lame).
// The native library can't be had here, so no MP3 is encoded: every call reports zero bytes written,
// and a recording comes out as an empty file.
package com.android.misoundrecorder;

public class Lame {
    public static void initEncoder(int bitRate, int quality, int sampleRate, int channels, float gain, int mono) {
    }

    public static int encode(short[] left, short[] right, int samples, byte[] mp3Buffer, int bufferSize) {
        return 0;
    }

    public static int flushEncoder(byte[] mp3Buffer, int bufferSize) {
        return 0;
    }

    public static void closeEncoder() {
    }
}
