/*
 * Stores the byte ranges a download task is split into as rows of the chunks table, and reads them
 * back per task. open must run before any other call, because it fetches the writable database
 * they all share, and close releases it. Every method is synchronized on the instance, so callers
 * on different threads take turns.
 */
package cn.garmevio.poloader.dao.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.garmevio.poloader.dao.ChunkDao;
import cn.garmevio.poloader.dao.DBHelper;
import cn.garmevio.poloader.entity.ChunkInfo;
import cn.garmevio.poloader.entity.TaskInfo;
import cn.garmevio.poloader.utils.SqlString;

import java.util.ArrayList;
import java.util.List;

public class ChunkDaoImpl implements ChunkDao {

	/**
	 * Null until open runs, so any method called before then throws NullPointerException.
	 */
	private SQLiteDatabase database;

	@Override
	public synchronized void open(DBHelper dbHelper) {
		database = dbHelper.getWritableDatabase();
	}

	@Override
	public synchronized int insertChunks(TaskInfo task) {
		long ret = 0;
		// no chunks are inserted when the content length is zero
		if (task.contentLength != 0) {
			// split the content evenly; the last chunk ends at the content length
			long j = task.contentLength / task.chunkCount;
			for (int i = 0; i < task.chunkCount; i++) {
				ChunkInfo chunk = new ChunkInfo(task.id);
				if (i == 0) {
					chunk.begin = 0;
				} else {
					chunk.begin = i * j + 1;
				}

				if (i == task.chunkCount - 1) {
					chunk.end = task.contentLength;
				} else {
					chunk.end = (i + 1) * j;
				}

				ret = database.insert("chunks", null, chunk.toContentValues());
			}
		}
		// row id of the first inserted chunk, derived from the last one
		return (int)ret - task.chunkCount + 1;
	}

	@Override
	public synchronized List<ChunkInfo> getChunks(int taskId) {
		List<ChunkInfo> list = new ArrayList<>();
		String sql = "SELECT * FROM chunks WHERE task_id == " + taskId;
		final Cursor cursor = database.rawQuery(sql, null);

		// A task with no rows gives an empty list.
		if (cursor.moveToFirst()) {
			do {
				ChunkInfo chunk = new ChunkInfo(taskId);
				chunk.readFrom(cursor);
				list.add(chunk);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return list;
	}

	@Override
	public synchronized boolean deleteChunk(int chunkId) {
		return database.delete("chunks", "id=" + SqlString.escape(chunkId), null) != 0;
	}

	@Override
	public synchronized void close() {
		database.close();
	}
}
