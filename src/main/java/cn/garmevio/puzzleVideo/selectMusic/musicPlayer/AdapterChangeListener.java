package cn.garmevio.puzzleVideo.selectMusic.musicPlayer;

import cn.garmevio.puzzleVideo.info.MusicInfo;

/**
 * Taps in the music list: a track chosen, a tap on the chosen track (opens its cutting), the local
 * music entry, and a track still to download.
 */
public interface AdapterChangeListener {
    void onMusicClick(MusicInfo info);

    void onCutClick(MusicInfo info);

    void onLocalMusicClick();

    void onDownloadClick(MusicInfo info);
}
