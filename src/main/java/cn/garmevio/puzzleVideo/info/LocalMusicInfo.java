package cn.garmevio.puzzleVideo.info;

/**
 * A song found on the device: its title, file, length in ms and the album cover's uri (null
 * when the album has none).
 */
public class LocalMusicInfo {
    private final String title;
    private final String url;
    private final long duration;
    private final String coverImgUri;

    public LocalMusicInfo(String title, String url, long duration, String coverImgUri) {
        this.title = title;
        this.url = url;
        this.duration = duration;
        this.coverImgUri = coverImgUri;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public long getDuration() {
        return duration;
    }

    public String getCoverImgUri() {
        return coverImgUri;
    }
}
