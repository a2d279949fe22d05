/*
 * Persists download tasks in the tasks table and rebuilds them as TaskInfo objects. attach must
 * run first, because it fetches the writable database every method shares, and release closes it;
 * all methods are synchronized on the instance. Where-clauses are built as SQL text, mostly with
 * values passed through SqlString.escape. Each result row is copied into a fresh TaskInfo through
 * readFrom. Single-row lookups return an unfilled TaskInfo rather than null when nothing matches.
 */
package cn.garmevio.poloader.dao.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.garmevio.poloader.dao.DBHelper;
import cn.garmevio.poloader.dao.TaskDao;
import cn.garmevio.poloader.entity.TaskInfo;
import cn.garmevio.poloader.utils.SqlString;

import java.util.ArrayList;
import java.util.List;

public class TaskDaoImpl implements TaskDao {

	/**
	 * Set by attach, null before it runs, and closed by release.
	 */
	private SQLiteDatabase database;

	@Override
	public synchronized void attach(DBHelper dbHelper) {
		database = dbHelper.getWritableDatabase();
	}

	@Override
	public synchronized long insert(TaskInfo task) {
		// Returns the new row id, or -1 when SQLite rejects the insert.
		return database.insert("tasks", null, task.toContentValues());
	}

	@Override
	public synchronized boolean deleteTask(int taskId) {
		return database.delete("tasks", "id=" + SqlString.escape(taskId), null) != 0;
	}

	@Override
	public synchronized boolean update(TaskInfo task) {
		// Rows are matched on task.id, so the task must already carry the id of a stored row;
		// false means no row changed.
		return database.update("tasks", task.toContentValues(), "id=" + task.id, null) != 0;
	}

	@Override
	public synchronized TaskInfo queryById(int taskId) {
		String sql = "SELECT * FROM tasks WHERE id=" + SqlString.escape(taskId);
		Cursor cursor = database.rawQuery(sql, null);
		// Because the object is created before the query, a missing id gives back default fields,
		// and callers have to inspect the contents rather than test for null.
		TaskInfo task = new TaskInfo();
		if (cursor.moveToFirst()) {
			task.readFrom(cursor);
		}
		cursor.close();
		return task;
	}

	@Override
	public synchronized List<TaskInfo> queryByState(int state) {
		List<TaskInfo> list = new ArrayList<>();
		String sql;
		// states from 6 upwards select all tasks
		if (state < 6) {
			sql = "SELECT * FROM tasks WHERE state=" + SqlString.escape(state);
		} else {
			sql = "SELECT * FROM tasks";
		}
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor != null) {
			// On an empty cursor isAfterLast is already true, so the loop adds nothing and an
			// empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				TaskInfo task = new TaskInfo();
				task.readFrom(cursor);
				list.add(task);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

	@Override
	public synchronized List<TaskInfo> queryByFileName(String url) {
		List<TaskInfo> list = new ArrayList<>();
		// Matches on the url column.
		String sql = "SELECT * FROM tasks WHERE url=" + SqlString.escape(url);
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				TaskInfo task = new TaskInfo();
				task.readFrom(cursor);
				list.add(task);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

	@Override
	public synchronized List<TaskInfo> queryByChunkCount(int order) {
		List<TaskInfo> list = new ArrayList<>();
		// Every variant leaves out tasks whose state is 5.
		String sql = "SELECT * FROM tasks WHERE state!=" + SqlString.escape(5);
		// 0 and 1 filter on is_priority, 2 to 5 choose the sort order
		switch (order) {
			case 0:
				sql += String.format(" AND is_priority=%s", SqlString.escape(1));
				break;
			case 1:
				sql += String.format(" AND is_priority=%s", SqlString.escape(0));
				break;
			case 2:
				sql += " ORDER BY is_priority ASC";
				break;
			case 3:
				sql += " ORDER BY is_priority DESC";
				break;

			case 4:
				sql += " ORDER BY id DESC";
				break;
			case 5:
				sql += " ORDER BY id ASC";
				break;
		}

		// Any order outside 0 to 5 runs the query with only the state filter and no defined order.
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				TaskInfo task = new TaskInfo();
				task.readFrom(cursor);
				list.add(task);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}

	@Override
	public synchronized TaskInfo findByUrl(String fileName) {
		// Only the first matching row is read; when nothing matches, an unfilled TaskInfo is
		// returned.
		String sql = "SELECT * FROM tasks WHERE file_name=" + SqlString.escape(fileName);
		Cursor cursor = database.rawQuery(sql, null);
		TaskInfo task = new TaskInfo();
		if (cursor != null && cursor.moveToFirst()) {
			task.readFrom(cursor);
		}
		cursor.close();
		return task;
	}

	@Override
	public synchronized boolean existsByUrl(String fileName) {
		String sql = "SELECT * FROM tasks WHERE file_name=" + SqlString.escape(fileName);
		Cursor cursor = database.rawQuery(sql, null);
		// Counts the rows whose file_name matches; any count above zero means true.
		boolean isExists = cursor.getCount() != 0;
		cursor.close();
		return isExists;
	}

	@Override
	public synchronized void release() {
		database.close();
	}

}
