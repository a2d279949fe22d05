package cn.garmevio.puzzleVideo.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import cn.garmevio.puzzleVideo.info.LocalMusicInfo;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicUtils {
    /**
     * The device's songs from the media store, by title; empty when there are none or the store
     * can't be read.
     */
    public static List<LocalMusicInfo> getLocalMusicList(Context context) {
        List<LocalMusicInfo> list = new ArrayList<>();
        String[] columns = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID};
        Cursor c = null;
        try {
            c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                    MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
            while (c != null && c.moveToNext()) {
                Uri cover = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), c.getLong(3));
                list.add(new LocalMusicInfo(c.getString(0), c.getString(1), c.getLong(2), cover.toString()));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }
}
