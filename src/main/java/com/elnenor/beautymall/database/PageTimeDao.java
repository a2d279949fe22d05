/*
 * Stores per-topic timing records in the SQLite table pageTimeTable: a topic name and id, first
 * and end times, and an isPost state. A lazily created singleton creates the table on first use.
 * Every method runs inside the lock shared through SyncLockBase, opens a database from
 * DatabaseHelper, does one query or write, and closes it. Lookups by topicId read the last
 * matching row and fall back to -1, 0 or an empty string when none matches.
 */
package com.elnenor.beautymall.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class PageTimeDao extends SyncLockBase {
    private static PageTimeDao instance;

    /**
     * Creates the instance once under the class lock; the constructor's table setup runs at that
     * moment.
     */
    public static PageTimeDao getInstance() {
        if (instance == null) {
            synchronized (PageTimeDao.class) {
                if (instance == null) {
                    instance = new PageTimeDao();
                }
            }
        }
        return instance;
    }

    private PageTimeDao() {
        synchronized (lock) {
            // The column order fixes the cursor indexes used below: 0 id, 1 topicName, 2 topicId,
            // 3 firstTime, 4 endTime, 5 isPost.
            String createTableSql = "Create table IF NOT EXISTS pageTimeTable(id integer primary key autoincrement,topicName varchar(20),topicId long,firstTime long,endTime long,isPost integer)";
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            db.execSQL(createTableSql);//无数据表时创建数据表
            db.close();
        }
    }

    /**
     * The table has no unique key on topicId, so adding an existing id creates a second row.
     * hasPage and updatePage cover the existing case.
     */
    public void addPage(String topicName, long topicId, long firstTime, long endTime, int data) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("topicName", topicName);
            values.put("topicId", topicId);
            values.put("firstTime", firstTime);
            values.put("endTime", endTime);
            values.put("isPost", data);
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            db.insert("pageTimeTable", null, values);
            db.close();
        }
    }

    public void updatePage(String topicName, long topicId, long firstTime, long endTime, int data) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("topicName", topicName);
            values.put("topicId", topicId);
            values.put("firstTime", firstTime);
            values.put("endTime", endTime);
            values.put("isPost", data);
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            // Rewrites every row with this topicId. If none exists, no row changes and nothing is
            // inserted.
            db.update("pageTimeTable", values, "topicId = ?", new String[]{String.valueOf(topicId)});
            db.close();
        }
    }

    public boolean hasPage(long topicId) {
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
            Cursor cursor = db.query("pageTimeTable", null, "topicId = ?", new String[]{String.valueOf(topicId)}, null, null, null, null);
            // True when at least one row matches the topicId.
            boolean exist = cursor.moveToNext();
            db.close();
            cursor.close();
            return exist;
        }
    }

    public int getPostState(long topicId) {
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
            Cursor cursor = db.query("pageTimeTable", null, "topicId = ?", new String[]{String.valueOf(topicId)}, null, null, null, null);
            // -1 means no row for this topic; when several rows match, the last one read wins.
            int post = -1;
            while (cursor.moveToNext()) {
                // 第5列为isPost
                post = cursor.getInt(5);
            }
            db.close();
            cursor.close();
            return post;
        }
    }

    /**
     * Returns 0 when no row matches; when several rows match, the last one read wins.
     */
    public long getEndTime(int topicId) {
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
            Cursor cursor = db.query("pageTimeTable", null, "topicId = ?", new String[]{String.valueOf(topicId)}, null, null, null, null);
            long endTime = 0;
            while (cursor.moveToNext()) {
                endTime = cursor.getLong(4);
            }
            db.close();
            cursor.close();
            return endTime;
        }
    }

    /**
     * Same lookup as getEndTime, reading column 3; returns 0 when no row matches.
     */
    public long getFirstTime(int topicId) {
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
            Cursor cursor = db.query("pageTimeTable", null, "topicId = ?", new String[]{String.valueOf(topicId)}, null, null, null, null);
            long firstTime = 0;
            while (cursor.moveToNext()) {
                firstTime = cursor.getLong(3);
            }
            db.close();
            cursor.close();
            return firstTime;
        }
    }

    /**
     * Changes only endTime, leaving topicName, firstTime and isPost as stored.
     */
    public void updateEndTime(long topicId, long endTime) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("endTime", endTime);
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            db.update("pageTimeTable", values, "topicId = ?", new String[]{String.valueOf(topicId)});
            db.close();
        }
    }

    /**
     * Collects the topicId of every row whose isPost equals the argument, read as int from column
     * 2. Returns an empty list when none match.
     */
    public List<Integer> getTopicIdsByPost(int isPost) {
        List<Integer> list = new ArrayList<>();
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
            Cursor cursor = db.query("pageTimeTable", null, "isPost = ?", new String[]{String.valueOf(isPost)}, null, null, null, null);
            while (cursor.moveToNext()) {
                list.add(cursor.getInt(2));
            }
            db.close();
            cursor.close();
            return list;
        }
    }

    /**
     * Returns an empty string when no row matches.
     */
    public String getTopicName(int topicId) {
        synchronized (lock) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
            Cursor cursor = db.query("pageTimeTable", null, "topicId = ?", new String[]{String.valueOf(topicId)}, null, null, null, null);
            String topicName = "";
            while (cursor.moveToNext()) {
                topicName = cursor.getString(1);
            }
            db.close();
            cursor.close();
            return topicName;
        }
    }
}
