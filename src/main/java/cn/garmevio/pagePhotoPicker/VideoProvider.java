/*
 * Reads every row of the external video table through the content resolver and turns each row that
 * passes its filters into a VideoInfo. Only rows with MIME type video/mp4 are kept, and rows whose
 * path contains either of two fixed marker strings are dropped. A missing album is filled in from
 * the file's path. The result is a new list, empty when nothing passes, or null when the query
 * returns no cursor.
 */
package cn.garmevio.pagePhotoPicker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoProvider {


    public VideoProvider() {
    }

    /**
     * Runs the query on the calling thread and needs the Context only for its content resolver.
     */
    public static List<VideoInfo> loadVideos(Context c) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inDither = false;
        o.inPreferredConfig = Bitmap.Config.ALPHA_8;
        ContentResolver cr = c.getContentResolver();
        if (c != null) {
            // Null projection, selection and sort order: every column of every row, in the
            // provider's default order.
            Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                List<VideoInfo> list = null;
                list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    // getColumnIndexOrThrow throws if a column is absent, which ends the whole
                    // load rather than skipping the row.
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                    String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
                    String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                    String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));
                    // With no usable album, the first folder below the external storage root is
                    // used instead: "<root>/DCIM/Camera/a.mp4" gives "DCIM". A file directly in
                    // the root, a null path, or a path outside that root gives "Camera".
                    if (album == null || TextUtils.isEmpty(album) || album.equals("<unknown>")) {
                        if (path != null && path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator)) {
                            String dirPath = path.substring((Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator).length(), path.length());
                            if (dirPath.contains("/")) {
                                dirPath = dirPath.substring(0, dirPath.indexOf("/"));
                                album = dirPath;
                            } else {
                                album = "Camera";
                            }
                        } else {
                            album = "Camera";
                        }

                    }
                    int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    // The modification time, which MediaStore gives in seconds, is what the
                    // VideoInfo receives as its date taken.
                    long dateTaken = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
                    //过滤掉应用自己生成的底片
                    if ((TextUtils.isEmpty(path) || !path.contains("PocoJane")) && mimeType != null && mimeType.equals("video/mp4")) {
                        // Rows whose path holds the second marker are skipped before they are
                        // added.
                        if (!TextUtils.isEmpty(path) && path.contains("cn.garmevio.jane")) {
                            continue;
                        }
                        list.add(new VideoInfo(id, title, album, artist, displayName, mimeType, path, size, duration, dateTaken));
                    }
                }
                // Closed once every row has been read, before the list is handed back.
                cursor.close();
                return list;
            }
        }
        return null;
    }

}
