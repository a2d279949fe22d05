package cn.garmevio.poloader.entity;

import android.content.ContentValues;
import android.database.Cursor;

import cn.garmevio.poloader.dao.DBHelper.TaskColumns;

/**
 * A row of the tasks table. state: 0 new, 1 running, 2 paused, 3 failed, 4 downloaded,
 * 5 complete.
 */
public class TaskInfo {

    public static final int STATE_NEW = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_FAILED = 3;
    public static final int STATE_DOWNLOADED = 4;
    public static final int STATE_COMPLETE = 5;

    public int id;
    public String url;
    public String dirPath;
    public String fileName;
    public String suffix;
    public int chunkCount = 1;
    public int state;
    public long contentLength;
    public long bytesRead;
    public boolean isResumable = true;
    public boolean isPriority;

    public String getFilePath() {
        return dirPath + "/" + fileName;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        if (id > 0) {
            values.put(TaskColumns.ID, id);
        }
        values.put(TaskColumns.URL, url);
        values.put(TaskColumns.DIR_PATH, dirPath);
        values.put(TaskColumns.FILE_NAME, fileName);
        values.put(TaskColumns.SUFFIX, suffix);
        values.put(TaskColumns.CHUNKS, chunkCount);
        values.put(TaskColumns.STATE, state);
        values.put(TaskColumns.CONTENT_LENGTH, contentLength);
        values.put(TaskColumns.BYTES_READ, bytesRead);
        values.put(TaskColumns.IS_RESUMABLE, isResumable);
        values.put(TaskColumns.IS_PRIORITY, isPriority);
        return values;
    }

    public void readFrom(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex(TaskColumns.ID));
        url = cursor.getString(cursor.getColumnIndex(TaskColumns.URL));
        dirPath = cursor.getString(cursor.getColumnIndex(TaskColumns.DIR_PATH));
        fileName = cursor.getString(cursor.getColumnIndex(TaskColumns.FILE_NAME));
        suffix = cursor.getString(cursor.getColumnIndex(TaskColumns.SUFFIX));
        chunkCount = cursor.getInt(cursor.getColumnIndex(TaskColumns.CHUNKS));
        state = cursor.getInt(cursor.getColumnIndex(TaskColumns.STATE));
        contentLength = cursor.getLong(cursor.getColumnIndex(TaskColumns.CONTENT_LENGTH));
        bytesRead = cursor.getLong(cursor.getColumnIndex(TaskColumns.BYTES_READ));
        isResumable = cursor.getInt(cursor.getColumnIndex(TaskColumns.IS_RESUMABLE)) != 0;
        isPriority = cursor.getInt(cursor.getColumnIndex(TaskColumns.IS_PRIORITY)) != 0;
    }
}
