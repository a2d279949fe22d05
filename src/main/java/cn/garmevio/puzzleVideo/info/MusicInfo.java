package cn.garmevio.puzzleVideo.info;

/**
 * One entry of the video editor's music list: a bundled or downloaded track, a local song, or a
 * fixed entry ("none", "local music") told apart by type; the selected one and where playback
 * starts.
 */
public class MusicInfo {

    private int type;
    private String musicName;
    private String musicPath;
    private String musicNewPath;
    private String musicPic;
    private String musicId;
    private String imgUrl;
    private int musicTojiId;
    private long duration;
    private int startDuration;
    private boolean select;
    private boolean download;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public String getMusicNewPath() {
        return musicNewPath;
    }

    public void setMusicNewPath(String musicNewPath) {
        this.musicNewPath = musicNewPath;
    }

    public String getMusicPic() {
        return musicPic;
    }

    public void setMusicPic(String musicPic) {
        this.musicPic = musicPic;
    }

    public String getMusicId() {
        return musicId;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getMusicTojiId() {
        return musicTojiId;
    }

    public void setMusicTojiId(int musicTojiId) {
        this.musicTojiId = musicTojiId;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getStartDuration() {
        return startDuration;
    }

    public void setStartDuration(int startDuration) {
        this.startDuration = startDuration;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }
}
