/*
 * Plain value holder for one video's metadata. Every field except thumbnail is set once by the
 * constructor; thumbnail starts null and is filled later through setThumbnail. toString prints
 * every field except dateTaken, showing thumbnail through the Bitmap's own toString or as null.
 */
package cn.garmevio.pagePhotoPicker;

import android.graphics.Bitmap;

/**
 * Holder for one video's metadata. Only the thumbnail can change after construction. artist and
 * displayName have no getters and are read only by toString.
 */
public class VideoInfo {

    private int id; //视频的id
    private String title;//视频的 标题
    private String album;// 专辑
    private String artist; // 演唱者
    private String displayName;
    private String mimeType;
    private String path;
    private long size;
    private long duration;// 视频的长度
    /**
     * Null until setThumbnail is called; no getter reads it, only toString.
     */
    private Bitmap thumbnail; // 视频缩略图
    private long dateTaken;

    /**
     * Takes every field except thumbnail, in declaration order.
     */
    public VideoInfo(int id, String title, String album, String artist, String displayName, String mimeType, String path, long size, long duration, long dateTaken) {
        this.id = id;
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.path = path;
        this.size = size;
        this.duration = duration;
        this.dateTaken = dateTaken;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAlbum() {
        return album;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Replaces any earlier thumbnail without recycling it; null is stored as given.
     */
    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    @Override
    public String toString() {
        return "Video{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", album='" + album + '\'' +
                ", artist='" + artist + '\'' +
                ", displayName='" + displayName + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", path='" + path + '\'' +
                ", size=" + size +
                ", duration=" + duration +
                ", thumbnail='" + thumbnail + '\'' +
                '}';
    }
}
