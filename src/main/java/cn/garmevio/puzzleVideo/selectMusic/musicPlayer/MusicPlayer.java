package cn.garmevio.puzzleVideo.selectMusic.musicPlayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * Previews a music file. Mode MODE_SEGMENT plays duration ms from startTime and then that stretch
 * again; MODE_WHOLE plays the whole file, again and again when looping.
 */
public class MusicPlayer {
    public static final int MODE_SEGMENT = 222569;
    public static final int MODE_WHOLE = 428356;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private int mode = MODE_WHOLE;
    private String path;
    private int duration;
    private int startTime;
    private boolean loop;
    private final Runnable segmentEnd = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                player.seekTo(startTime);
                handler.postDelayed(this, duration);
            }
        }
    };

    public MusicPlayer(Context context) {
    }

    public MusicPlayer setPlayMode(int mode) {
        this.mode = mode;
        return this;
    }

    public MusicPlayer setPath(String path) {
        this.path = path;
        return this;
    }

    public MusicPlayer setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public MusicPlayer setStartTime(int startTime) {
        this.startTime = startTime;
        return this;
    }

    public MusicPlayer setLoop(boolean loop) {
        this.loop = loop;
        return this;
    }

    /** Plays path from the start of the set stretch; an unreadable file plays nothing. */
    public void start() {
        stop();
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.setLooping(mode == MODE_WHOLE && loop);
            player.prepare();
            if (mode == MODE_SEGMENT) {
                player.seekTo(startTime);
                handler.postDelayed(segmentEnd, duration);
            }
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            release();
        }
    }

    public void stop() {
        handler.removeCallbacks(segmentEnd);
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            release();
        }
    }

    /** Back to a plain, whole-file preview from 0. */
    public void resetSegment() {
        handler.removeCallbacks(segmentEnd);
        mode = MODE_WHOLE;
        startTime = 0;
        duration = 0;
    }

    public void release() {
        handler.removeCallbacks(segmentEnd);
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
