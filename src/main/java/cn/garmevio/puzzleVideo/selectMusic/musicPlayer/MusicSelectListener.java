package cn.garmevio.puzzleVideo.selectMusic.musicPlayer;

import cn.garmevio.puzzleVideo.info.MusicInfo;

/** Told of the song picked on the local music page. */
public interface MusicSelectListener {
    void onMusicSelected(MusicInfo info);
}
