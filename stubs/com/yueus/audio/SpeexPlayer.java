// Stand-in for com.yueus.audio.SpeexPlayer, the player of a voice-message library whose native
// Speex decoder can't be had here. It plays the raw 16-bit mono PCM at 8000 Hz that
// AudioRecordHandler here writes; a Speex (Ogg) file can't be decoded: it plays nothing and stops.
package com.yueus.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SpeexPlayer {
    private String path;
    private volatile String playingPath;
    private volatile boolean playing;
    private Runnable onStopListener;

    public void setFilePath(String path) {
        this.path = path;
    }

    public String getPlayingPath() {
        return playingPath;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setOnStopListener(Runnable listener) {
        onStopListener = listener;
    }

    /** Length in ms; 0 for a missing file or one this player can't decode. */
    public int getDuration() {
        File f = path == null ? null : new File(path);
        return f == null || !f.isFile() || isOgg(path) ? 0 : (int) (f.length() / 2 * 1000 / AudioRecordHandler.RATE);
    }

    /** Plays the file on its own thread; the stop listener is told when it ends or is stopped. */
    public void start() {
        stop();
        final String file = path;
        playingPath = file;
        playing = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                play(file);
                playing = false;
                playingPath = null;
                if (onStopListener != null) {
                    onStopListener.run();
                }
            }
        }).start();
    }

    public void stop() {
        playing = false;
    }

    private void play(String file) {
        if (file == null || isOgg(file)) {
            return;
        }
        int size = Math.max(AudioTrack.getMinBufferSize(AudioRecordHandler.RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), 1600);
        AudioTrack track = null;
        try (InputStream in = new FileInputStream(file)) {
            track = new AudioTrack(AudioManager.STREAM_MUSIC, AudioRecordHandler.RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
            track.play();
            byte[] buf = new byte[size];
            int n;
            while (playing && (n = in.read(buf)) > 0) {
                track.write(buf, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (track != null) {
                track.release();
            }
        }
    }

    private static boolean isOgg(String file) {
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(file)) {
            return in.read(head) == 4 && head[0] == 'O' && head[1] == 'g' && head[2] == 'g' && head[3] == 'S';
        } catch (IOException e) {
            return false;
        }
    }
}
