/*
 * Records microphone audio, encodes it to MP3 on a background thread through the static Lame
 * encoder, and plays a file back with MediaPlayer. startRecording stops any playback, opens an
 * AudioRecord, then startEncoding runs a thread that reads PCM, tracks an amplitude for
 * getVolumeLevel and writes encoded frames to filePath until audioRecord becomes null.
 * stopRecording nulls audioRecord, which ends that loop; the thread then flushes and closes the
 * encoder. Playback and recording share the static filePath, so a path must be set before either
 * starts.
 */
package com.velrivex.common.chatpage;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Process;
import android.util.Log;

import com.android.misoundrecorder.Lame;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SoundRecorder {
    private static final String TAG = "AudioRecordTest";
    private AudioRecord audioRecord = null;
    private MediaPlayer mediaPlayer = null;
    /**
     * Static, so every SoundRecorder instance reads and writes the same path; it is both the MP3
     * output target and the playback source.
     */
    private static String filePath = null;
    /**
     * Set only by preparePlayer; playFile leaves it unchanged, while releasePlayer and setFilePath
     * reset it to false.
     */
    public boolean playerPrepared = false;
    private MediaPlayerCompletionListener completionListener;

    // Recording parameters
    private int bitsPerSample = 16;
    /**
     * Encoder settings passed to Lame.initEncoder; the AudioRecord itself is opened with a literal
     * 44100 Hz, mono, 16-bit format, not with these fields.
     */
    private int sampleRate = 44100;
    private int bitRate = 128;
    private int encoderQuality = 5;
    private float gain = 1.0f;
    private boolean mono = false;

    /**
     * Minimum AudioRecord buffer in bytes; it sizes the read buffers, the BufferedOutputStream and
     * the encoder output buffer.
     */
    private static int bufferSize;
    /**
     * Written by the encoding thread and read by getVolumeLevel on the caller's thread.
     */
    private float amplitude = 0;
    /**
     * Kept so a new recording can join the previous encoding thread before it reinitialises the
     * shared encoder.
     */
    private Thread encodingThread = null;

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Any playback is released first, so the player does not keep the file open while it is being
     * rewritten.
     */
    public boolean startRecording() {
        releasePlayer();
        return startAudioRecord();
    }

    public void stopRecording() {
        releaseRecorder();
    }

    public boolean startPlayback() {
        return playFile();
    }

    public void stopPlayback() {
        releasePlayer();
    }

    public interface MediaPlayerCompletionListener {
        public void onPlaybackComplete();
    }

    public void setCompletionListener(MediaPlayerCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setFilePath(String path) {
        playerPrepared = false;
        filePath = path;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Always builds a fresh player, even when one already exists, and returns false without a path
     * or when setDataSource or prepare throws IOException, leaving mediaPlayer null.
     */
    public boolean preparePlayer() {
        if (mediaPlayer != null) releasePlayer();
        if (filePath != null && mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(playerCompletionHandler);
            try {
                mediaPlayer.setDataSource(filePath);
                mediaPlayer.prepare();
                playerPrepared = true;
                return true;
            } catch (IOException e) {
                Log.e(TAG, "prepare() failed");
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        return false;
    }

    /**
     * Unlike preparePlayer, this reuses an existing player, so after a completed playback it
     * restarts the same player; it returns true only when start() was called here.
     */
    private boolean playFile() {
        boolean started = false;
        if (filePath != null) {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(playerCompletionHandler);
                try {
                    mediaPlayer.setDataSource(filePath);
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    Log.e(TAG, "prepare() failed");
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
            // A player that is already playing is left alone and the method reports false.
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                started = true;
            }
        }
        return started;
    }

    /**
     * Forwards MediaPlayer completion to the listener set through setCompletionListener, if one is
     * set.
     */
    private MediaPlayer.OnCompletionListener playerCompletionHandler = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (completionListener != null) {
                completionListener.onPlaybackComplete();
            }
        }
    };

    /**
     * Stops before release only when playing; afterwards mediaPlayer is null, so isPlaying,
     * getDuration and getCurrentPosition return false or 0.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            playerPrepared = false;
        }
    }

    /**
     * Returns false when no path is set, when no AudioRecord could be created, or when starting it
     * or opening the output file throws.
     */
    private boolean startAudioRecord() {
        if (filePath == null) {
            return false;
        }
        releaseRecorder();
        // Joining makes sure the earlier thread has run flushEncoder and closeEncoder before
        // initEncoder runs again on the static encoder; an interrupt only restores the flag and
        // the join is abandoned.
        if (encodingThread != null) {
            try {
                encodingThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            encodingThread = null;
        }
        try {
            bufferSize = AudioRecord.getMinBufferSize(44100,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            // ERROR_BAD_VALUE means the format is not supported, so no AudioRecord is built and
            // the null check below returns false.
            if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        44100,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        bufferSize);
            }
            if (audioRecord == null) {
                return false;
            }
        } catch (IllegalArgumentException e) {
            audioRecord = null;
            return false;
        }

        boolean started = false;
        try {
            // startEncoding turns a missing output file into IllegalStateException, a
            // RuntimeException, so that case also lands in the catch below and frees the recorder.
            audioRecord.startRecording();
            startEncoding(filePath,
                    bitRate,
                    sampleRate,
                    encoderQuality,
                    bitsPerSample,
                    gain,
                    mono);
            started = true;
        } catch (RuntimeException e) {
            audioRecord.release();
            audioRecord = null;
        }

        return started;
    }

    private void startEncoding(String pcmPath,
                               int bitRate,
                               int sampleRate,
                               int encoderQuality,
                               int bitsPerSample,
                               float gain,
                               boolean mono) {
        FileOutputStream output = null;
        try {
            // An existing file is deleted and recreated so each recording starts from an empty
            // file; errors while creating are only printed, and opening the stream below decides
            // success.
            File file = new File(pcmPath);
            try {
                if (!file.exists()) {
                    file.createNewFile();
                } else {
                    file.delete();
                    file = new File(pcmPath);
                    file.createNewFile();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            output = new FileOutputStream(file, false);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }

        if (output != null) {
            final BufferedOutputStream outputStream = new BufferedOutputStream(output, bufferSize);
            if (outputStream != null) {
                // isMono is true whenever bitsPerSample is 16, its initial value, so the channel
                // count passed to the encoder and the read path both follow bitsPerSample, while
                // the separate mono flag is passed on as the encoder's last argument.
                final boolean isMono = bitsPerSample == 16;
                Lame.initEncoder(bitRate, encoderQuality, sampleRate, isMono ? 1 : 2, gain, mono ? 1 : 0);

                // The thread owns outputStream and the encoder state from here on; it runs until
                // isRecording turns false, a read returns no samples, or encode returns -1.
                encodingThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                        } catch (Exception e) {

                        }

                        // Encoder output buffer: twice the PCM buffer in bytes plus 1000, also
                        // reused for the final flush.
                        byte[] buffer = new byte[bufferSize * 2 + 1000];
                        short[] inSamples = new short[8192];
                        short[] outSamples = new short[8192];
                        int compensateSize = 0;
                        // Together with compensateSize, this counts samples across reads so that
                        // the start of a recording can be dropped.
                        int compensateIndex = 4096;
                        while (isRecording()) {
                            try {
                                int length = isMono
                                        ? readMonoSamples(inSamples, bufferSize)
                                        : readStereoSamples(inSamples, outSamples, bufferSize);

                                if (length > 0) {
                                    int writeOffset = 0;
                                    int writeLength = length;

                                    // Skip the first samples of the recording
                                    if (compensateSize < compensateIndex) {
                                        compensateSize += length;
                                        // Example with reads of 3000 samples: the first brings
                                        // compensateSize to 3000, at most 4096, so the read is
                                        // skipped; the second brings it to 6000, giving
                                        // writeOffset 4096 and writeLength 1904. Once
                                        // compensateSize passes 4096, later reads skip this block
                                        // and are written whole.
                                        if (compensateSize > compensateIndex) {
                                            writeOffset = compensateIndex;
                                            writeLength = compensateSize - compensateIndex;
                                        } else {
                                            continue;
                                        }
                                    }

                                    int amp = 0;
                                    // Clamps a negative length to zero before it is used as a loop
                                    // bound and as the encode sample count.
                                    if (writeLength < 0) {
                                        writeLength = 0;
                                    }

                                    // Calculate amplitude
                                    int sum = 0;
                                    // amp keeps the peak absolute sample while sum totals them;
                                    // amplitude below is the integer mean times 8, for example a
                                    // mean of 512 gives 4096.
                                    for (int i = 0; i < writeLength - writeOffset; i++) {
                                        int v = Math.abs(inSamples[writeOffset + i]);
                                        if (v > amp) {
                                            amp = v;
                                        }
                                        sum += v;
                                    }

                                    // Average of absolute samples
                                    amplitude = (sum / writeLength) * 8;

                                    // In mono the same array is passed as both channels; in stereo
                                    // inSamples holds the left channel and outSamples the right.
                                    int encodedSize = Lame.encode(inSamples,
                                            isMono ? inSamples : outSamples,
                                            writeLength,
                                            buffer,
                                            buffer.length);

                                    // A -1 result stops the loop, but the stream is still flushed
                                    // and the encoder still closed after the loop.
                                    if (encodedSize != -1) {
                                        if (outputStream != null && buffer != null && encodedSize != -1) {
                                            outputStream.write(buffer, 0, encodedSize);
                                        }
                                    } else {
                                        break;
                                    }
                                } else {
                                    // readMonoSamples and readStereoSamples return -1 once
                                    // audioRecord is null, and a read can return 0 or a negative
                                    // error code; every such case ends the loop.
                                    break;
                                }
                            } catch (IOException ex) {
                                Log.e("Recorder", ex.toString());
                            }
                        }
                        // Writes the encoder's remaining frames before closing, so the end of the
                        // recording is not lost; closeEncoder runs whether or not this succeeds.
                        try {
                            int encodedSize = Lame.flushEncoder(buffer, buffer.length);
                            outputStream.write(buffer, 0, encodedSize);
                            outputStream.flush();
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            try {
                                outputStream.close();
                            } catch (IOException ignored) {
                            }
                        }
                        Lame.closeEncoder();
                    }
                });
                encodingThread.start();
            }
        }
    }

    /**
     * Reads up to bufferSize * 2 bytes and turns each byte pair into one little-endian sample, so
     * the result is the number of samples, at most bufferSize.
     */
    private int readMonoSamples(short[] inSamples, int bufferSize) throws IOException {
        int i = 0;

        byte[] buffer = new byte[bufferSize * 2];
        if (audioRecord == null) return -1;

        int readSize = audioRecord.read(buffer, 0, bufferSize * 2);
        for (int j = 0; j < readSize; j += 2) {
            inSamples[i++] = combineBytes(buffer[j], buffer[j + 1]);
        }

        return i;
    }

    /**
     * Splits interleaved 16-bit stereo: in each 4-byte frame, bytes 0-1 go to inSamples and bytes
     * 2-3 to outSamples; the return value counts the samples in outSamples.
     */
    private int readStereoSamples(short[] inSamples, short[] outSamples, int bufferSize) throws IOException {
        int i = 0, j = 0;

        byte[] buffer = new byte[bufferSize * 4];
        if (audioRecord == null) return -1;

        int readSize = audioRecord.read(buffer, 0, bufferSize * 4);
        for (int k = 0; k < readSize; k += 2) {
            short v = combineBytes(buffer[k], buffer[k + 1]);
            if (k % 4 == 0) {
                inSamples[i++] = v;
            } else {
                outSamples[j++] = v;
            }
        }

        return j;
    }

    /**
     * Little-endian join: a is the low byte and b the high byte, masked so sign extension does not
     * spread; a = 0x34, b = 0x12 gives 0x1234.
     */
    private static short combineBytes(byte a, byte b) {
        return (short) ((a & 0xff) | ((b & 0xff) << 8));
    }

    /**
     * The encoding loop runs only while this is true, so nulling audioRecord in releaseRecorder is
     * what stops it.
     */
    private boolean isRecording() {
        return audioRecord != null;
    }

    /**
     * If stop or release throws, the exception is swallowed and audioRecord keeps its current
     * value.
     */
    private void releaseRecorder() {
        if (audioRecord != null) {
            try {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            } catch (RuntimeException e) {

            }
        }
    }

    /**
     * The cast applies to amplitude before scaling, so an amplitude of 4096 gives 4096 * 60 /
     * 32768 = 7; the peak amplitude of 32767 * 8 maps to about 479.
     */
    public int getVolumeLevel() {
        return audioRecord != null ? (int) amplitude * 60 / 32768 : 0;
    }
}
