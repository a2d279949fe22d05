package cn.garmevio.poloader.entity;

import android.content.ContentValues;
import android.database.Cursor;

import cn.garmevio.poloader.dao.DBHelper.ChunkColumns;

/**
 * One byte range (begin..end, both included) of a task, downloaded by one Worker into its own
 * chunk file.
 */
public class ChunkInfo {

    public int id;
    public final int taskId;
    public long begin;
    public long end;
    public boolean isCompleted;

    public ChunkInfo(int taskId) {
        this.taskId = taskId;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(ChunkColumns.TASK_ID, taskId);
        values.put(ChunkColumns.BEGIN, begin);
        values.put(ChunkColumns.END, end);
        values.put(ChunkColumns.IS_COMPLETED, isCompleted);
        return values;
    }

    public void readFrom(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex(ChunkColumns.ID));
        begin = cursor.getLong(cursor.getColumnIndex(ChunkColumns.BEGIN));
        end = cursor.getLong(cursor.getColumnIndex(ChunkColumns.END));
        isCompleted = cursor.getInt(cursor.getColumnIndex(ChunkColumns.IS_COMPLETED)) != 0;
    }
}
