package cn.garmevio.puzzleVideo.selectMusic.musicPlayer;

import cn.garmevio.puzzleVideo.info.MusicInfo;

/** Told when the cut page closes with the track's new start (and cut file). */
public interface MusicEditListener {
    void onMusicEdited(MusicInfo info);
}
