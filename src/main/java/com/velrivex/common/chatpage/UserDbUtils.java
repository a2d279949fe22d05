/*
 * Keeps two contact lists per directory, yue and follow, in a SQLite file friend_list.db inside
 * that directory, and reads them back as SortItemInfo lists. Each public call goes through
 * openDatabase, which keeps one cached connection for the last directory used; on open it creates
 * both tables and adds any missing columns. A save replaces a table's whole content: inside one
 * transaction it empties the table and inserts each item with a non-empty key, storing null fields
 * as empty strings. A load maps rows back by column name and skips rows whose userid is null or
 * empty, and the follow load also records its result in followCache.
 */
package com.velrivex.common.chatpage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserDbUtils {

    public static final String DB_FILE_NAME = "friend_list.db";
    public static final String TABLE_YUE = "yue";
    public static final String TABLE_FOLLOW = "follow";
    /**
     * The one connection kept open; it is closed and replaced when a call names a different
     * directory than currentDbPath.
     */
    private static SQLiteDatabase currentDatabase;
    /**
     * Directory that currentDatabase was opened for; it is set only after the tables have been
     * prepared.
     */
    private static String currentDbPath;

    // follow 列表缓存，键为数据库目录
    private static HashMap<String, ArrayList<SortItemInfo>> followCache = new HashMap<String, ArrayList<SortItemInfo>>();

    /**
     * Returns the cached connection when path matches currentDbPath. Otherwise it closes the old
     * connection and opens path/friend_list.db, creating the directory first if needed. It returns
     * null for a null path, a directory that can't be made, or any exception while opening or
     * preparing tables, and prints the message; callers treat null as failure. Switching
     * directories closes the connection that earlier callers received.
     */
    private static SQLiteDatabase openDatabase(String path) {
        if (path == null) {
            return null;
        }
        SQLiteDatabase result = null;
        File directory = new File(path);
        if (!directory.exists() && !directory.mkdirs()) {
            return null;
        }
        if (currentDbPath == null || !currentDbPath.equals(path) || currentDatabase == null) {
            try {
                if (currentDatabase != null && currentDatabase.isOpen()) {
                    currentDatabase.close();
                }
                // Cleared before opening so that a failed open makes the next call try again,
                // because the check above reopens whenever currentDatabase is null.
                currentDatabase = null;
                SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(path + "/" + DB_FILE_NAME, null);
                try {
                    createTables(database);
                } catch (RuntimeException e) {
                    database.close();
                    throw e;
                }

                if (database != null) {
                    currentDatabase = database;
                    currentDbPath = path;
                    result = database;
                }
            } catch (Exception e) {
                System.out.println("" + e.getMessage());
            }
        } else {
            result = currentDatabase;
        }
        return result;
    }


    //yue(userid,nickname,info,role,iconurls)
    //follow(userid,nickname,info,role,iconurls)
    //两个表的表结构是一致的，只是数据不同。info代表备注信息；role代表用户群聊角色，0,1,2；iconurls代表头像地址
    private static void createTables(SQLiteDatabase database) {
        // Works for both new and existing files. CREATE TABLE IF NOT EXISTS leaves an existing
        // table unchanged, so the code then reads the table's current columns from a query and
        // adds any of the five that are missing with ALTER TABLE.
        if (database != null) {
            String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_YUE + "(" + YUE_COLUMN_USER_ID
                    + " varchar, " + YUE_COLUMN_NICKNAME + " varchar, " + YUE_COLUMN_INFO + " varchar, "
                    + YUE_COLUMN_ROLE + " varchar, " + YUE_COLUMN_ICON_URLS + " varchar )";
            database.execSQL(sql);

            if (database != null) {
                Cursor cursor = database.query(TABLE_YUE, null, null, null, null, null, null);
                String[] columnNames = cursor.getColumnNames();
                cursor.close();
                // Column names are joined with trailing commas, and each expected name is looked
                // up as a substring. For example, a table with only userid, nickname and info
                // gives "userid,nickname,info,", so iconurls and role would be added.
                String allColumn = "";
                if (columnNames != null) {
                    for (int i = 0; i < columnNames.length; i++) {
                        String name = columnNames[i];
                        allColumn = allColumn + name + ",";
                    }
                }
                if (!allColumn.contains(YUE_COLUMN_USER_ID)) {
                    database.execSQL("ALTER TABLE " + TABLE_YUE + " ADD " + YUE_COLUMN_USER_ID + " varchar");
                }
                if (!allColumn.contains(YUE_COLUMN_NICKNAME)) {
                    database.execSQL("ALTER TABLE " + TABLE_YUE + " ADD " + YUE_COLUMN_NICKNAME + " varchar");
                }
                if (!allColumn.contains(YUE_COLUMN_INFO)) {
                    database.execSQL("ALTER TABLE " + TABLE_YUE + " ADD " + YUE_COLUMN_INFO + " varchar");
                }
                if (!allColumn.contains(YUE_COLUMN_ICON_URLS)) {
                    database.execSQL("ALTER TABLE " + TABLE_YUE + " ADD " + YUE_COLUMN_ICON_URLS + " varchar");
                }
                if (!allColumn.contains(YUE_COLUMN_ROLE)) {
                    database.execSQL("ALTER TABLE " + TABLE_YUE + " ADD " + YUE_COLUMN_ROLE + " varchar");
                }
            }

            // Repeats the create-then-add-columns steps for follow, using the FOLLOW_ column
            // names, which equal the YUE_ ones.
            sql = "CREATE TABLE IF NOT EXISTS " + TABLE_FOLLOW + "(" + FOLLOW_COLUMN_USER_ID
                    + " varchar, " + FOLLOW_COLUMN_NICKNAME + " varchar, " + FOLLOW_COLUMN_INFO + " varchar, "
                    + FOLLOW_COLUMN_ROLE + " varchar, " + FOLLOW_COLUMN_ICON_URLS + " varchar )";
            database.execSQL(sql);

            if (database != null) {
                Cursor cursor = database.query(TABLE_FOLLOW, null, null, null, null, null, null);
                String[] columnNames = cursor.getColumnNames();
                cursor.close();
                String allColumn = "";
                if (columnNames != null) {
                    for (int i = 0; i < columnNames.length; i++) {
                        String name = columnNames[i];
                        allColumn = allColumn + name + ",";
                    }
                }
                if (!allColumn.contains(FOLLOW_COLUMN_USER_ID)) {
                    database.execSQL("ALTER TABLE " + TABLE_FOLLOW + " ADD " + FOLLOW_COLUMN_USER_ID + " varchar");
                }
                if (!allColumn.contains(FOLLOW_COLUMN_NICKNAME)) {
                    database.execSQL("ALTER TABLE " + TABLE_FOLLOW + " ADD " + FOLLOW_COLUMN_NICKNAME + " varchar");
                }
                if (!allColumn.contains(FOLLOW_COLUMN_INFO)) {
                    database.execSQL("ALTER TABLE " + TABLE_FOLLOW + " ADD " + FOLLOW_COLUMN_INFO + " varchar");
                }
                if (!allColumn.contains(FOLLOW_COLUMN_ICON_URLS)) {
                    database.execSQL("ALTER TABLE " + TABLE_FOLLOW + " ADD " + FOLLOW_COLUMN_ICON_URLS + " varchar");
                }
                if (!allColumn.contains(FOLLOW_COLUMN_ROLE)) {
                    database.execSQL("ALTER TABLE " + TABLE_FOLLOW + " ADD " + FOLLOW_COLUMN_ROLE + " varchar");
                }
            }
        }
    }

    /**
     * Reads every yue row from dir's database. Returns null when dir is null, the directory can't
     * be created or the database can't be opened, and an empty list when the table has no rows
     * with a key.
     */
    public static ArrayList<SortItemInfo> loadYueList(String dir, String user) {
        if (dir == null) {
            return null;
        }
        File directory = new File(dir);
        if (!directory.exists() && !directory.mkdirs()) {
            return null;
        }
        SQLiteDatabase tagsDb = openDatabase(dir);
        ArrayList<SortItemInfo> items = null;
        if (tagsDb != null) {
            // Locking on the connection object makes loads and saves that received the same cached
            // instance run one at a time.
            synchronized (tagsDb) {
                Cursor cursor = tagsDb.query(TABLE_YUE, null, null, null, null, null, null, null);
                if (cursor != null) {
                    items = readItemsFromCursor(cursor);
                    cursor.close();
                }
            }
        }
        return items;
    }

    /**
     * Replaces the yue table's rows with the items in list and returns true once the transaction
     * ends. A null list, or a database that can't be opened, returns false without writing
     * anything. If an insert throws, the transaction ends without being marked successful, so the
     * delete is rolled back as well and the exception reaches the caller.
     */
    public static boolean saveYueList(String dir, List<SortItemInfo> list) {
        if (list == null) {
            return false;
        }
        // The delete runs in the same transaction as the inserts.
        SQLiteDatabase tagsDb = openDatabase(dir);
        boolean result = false;
        if (tagsDb != null) {
            synchronized (tagsDb) {
                tagsDb.beginTransaction();
                try {
                // clearTable looks up the connection again by dir and gets tagsDb back, because
                // dir matches currentDbPath, so its delete runs on this connection.
                clearTable(dir, TABLE_YUE);
                for (int k = 0; k < list.size(); k++) {
                    SortItemInfo info = list.get(k);
                    // Items without a key are skipped, matching the readers, which drop rows with
                    // an empty userid. For example, a list of three items where one key is empty
                    // stores two rows.
                    if (info == null || info.key == null || info.key.length() == 0) {
                        continue;
                    }
                    // Values are bound as arguments rather than built into the SQL text; extra is
                    // stored in the role column.
                    tagsDb.execSQL("insert into " + TABLE_YUE + " (" + YUE_COLUMN_USER_ID + "," + YUE_COLUMN_NICKNAME + "," + YUE_COLUMN_INFO + "," + YUE_COLUMN_ROLE + "," + YUE_COLUMN_ICON_URLS + ") values (?,?,?,?,?)",
                            new Object[]{
                                    info.key,
                                    info.name == null ? "" : String.valueOf(info.name),
                                    info.subtitle == null ? "" : String.valueOf(info.subtitle),
                                    info.extra == null ? "" : info.extra,
                                    info.iconUrl == null ? "" : info.iconUrl
                            });
                }
                tagsDb.setTransactionSuccessful();
                } finally {
                    tagsDb.endTransaction();
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Works like loadYueList but reads the follow table, and it also stores the list it reads in
     * followCache under dir, replacing any earlier entry.
     */
    public static ArrayList<SortItemInfo> loadFollowList(String dir, String user) {
        if (dir == null) {
            return null;
        }
        File directory = new File(dir);
        if (!directory.exists() && !directory.mkdirs()) {
            return null;
        }
        SQLiteDatabase followDb = openDatabase(dir);
        ArrayList<SortItemInfo> items = null;
        if (followDb != null) {
            synchronized (followDb) {
                Cursor cursor = followDb.query(TABLE_FOLLOW, null, null, null, null, null, null, null);
                if (cursor != null) {
                    items = readFollowItemsFromCursor(cursor);
                    cursor.close();
                    followCache.put(dir, items);
                }
            }
        }
        return items;
    }

    public static boolean saveFollowList(String dir, List<SortItemInfo> list) {
        if (list == null) {
            return false;
        }
        // Drops the cached follow list for dir before writing, so the cache does not keep a list
        // that the new save replaces.
        if (followCache.containsKey(dir)) {
            followCache.remove(dir);
        }
        SQLiteDatabase followDb = openDatabase(dir);
        boolean result = false;
        if (followDb != null) {
            synchronized (followDb) {
                followDb.beginTransaction();
                try {
                // As in saveYueList, the delete runs on this connection inside the open
                // transaction, so a failed insert also restores the old rows.
                clearTable(dir, TABLE_FOLLOW);
                for (int k = 0; k < list.size(); k++) {
                    SortItemInfo info = list.get(k);
                    if (info == null || info.key == null || info.key.length() == 0) {
                        continue;
                    }
                    followDb.execSQL("insert into " + TABLE_FOLLOW + " (" + FOLLOW_COLUMN_USER_ID + "," + FOLLOW_COLUMN_NICKNAME + "," + FOLLOW_COLUMN_INFO + "," + FOLLOW_COLUMN_ROLE + "," + FOLLOW_COLUMN_ICON_URLS + ") values (?,?,?,?,?)",
                            new Object[]{
                                    info.key,
                                    info.name == null ? "" : String.valueOf(info.name),
                                    info.subtitle == null ? "" : String.valueOf(info.subtitle),
                                    info.extra == null ? "" : info.extra,
                                    info.iconUrl == null ? "" : info.iconUrl
                            });
                }
                followDb.setTransactionSuccessful();
                } finally {
                    followDb.endTransaction();
                }
                result = true;
            }
        }
        return result;
    }


    /**
     * Builds SortItemInfo objects by matching each column's name rather than its position, because
     * columns added later by ALTER TABLE sit at the end of the table; role is read into extra. An
     * empty cursor gives an empty list, because moveToFirst leaves it after the last row.
     */
    private static ArrayList<SortItemInfo> readItemsFromCursor(Cursor cursor) {
        ArrayList<SortItemInfo> list = new ArrayList<SortItemInfo>();
        cursor.moveToFirst();
        int columnCount = cursor.getColumnCount();

        while (!cursor.isAfterLast()) {
            SortItemInfo info = new SortItemInfo();
            for (int i = 0; i < columnCount; i++) {
                String columnName = cursor.getColumnName(i);
                if (columnName.equals(YUE_COLUMN_USER_ID)) {
                    info.key = cursor.getString(i);
                } else if (columnName.equals(YUE_COLUMN_NICKNAME)) {
                    info.name = cursor.getString(i);
                } else if (columnName.equals(YUE_COLUMN_INFO)) {
                    info.subtitle = cursor.getString(i);
                } else if (columnName.equals(YUE_COLUMN_ICON_URLS)) {
                    info.iconUrl = cursor.getString(i);
                } else if (columnName.equals(YUE_COLUMN_ROLE)) {
                    info.extra = cursor.getString(i);
                }
            }
            // Rows whose userid is null or empty are left out of the result.
            if (info.key != null && info.key.length() > 0 && null != info) {
                list.add(info);
            }
            cursor.moveToNext();
        }
        return list;
    }

    /**
     * Same mapping as readItemsFromCursor, using the FOLLOW_ column names.
     */
    private static ArrayList<SortItemInfo> readFollowItemsFromCursor(Cursor cursor) {
        ArrayList<SortItemInfo> list = new ArrayList<SortItemInfo>();
        cursor.moveToFirst();
        int columnCount = cursor.getColumnCount();

        while (!cursor.isAfterLast()) {
            SortItemInfo info = new SortItemInfo();
            for (int i = 0; i < columnCount; i++) {
                String columnName = cursor.getColumnName(i);
                if (columnName.equals(FOLLOW_COLUMN_USER_ID)) {
                    info.key = cursor.getString(i);
                } else if (columnName.equals(FOLLOW_COLUMN_NICKNAME)) {
                    info.name = cursor.getString(i);
                } else if (columnName.equals(FOLLOW_COLUMN_INFO)) {
                    info.subtitle = cursor.getString(i);
                } else if (columnName.equals(FOLLOW_COLUMN_ICON_URLS)) {
                    info.iconUrl = cursor.getString(i);
                } else if (columnName.equals(FOLLOW_COLUMN_ROLE)) {
                    info.extra = cursor.getString(i);
                }
            }
            if (info.key != null && info.key.length() > 0 && null != info) {
                list.add(info);
            }
            cursor.moveToNext();
        }
        return list;
    }


    /**
     * Deletes every row of tableName in dir's database. It does nothing when either argument is
     * null or the database can't be opened.
     */
    private static void clearTable(String dir, String tableName) {
        if (dir == null || tableName == null) {
            return;
        }
        SQLiteDatabase database = openDatabase(dir);
        if (database != null) {
            database.delete(tableName, null, null);
        }
    }

    /**
     * These names are used to create the tables, for inserts and for mapping cursor columns.
     * Changing one also changes which column createTables checks for and adds.
     */
    public static final String YUE_COLUMN_USER_ID = "userid";
    public static final String YUE_COLUMN_NICKNAME = "nickname";
    public static final String YUE_COLUMN_INFO = "info";
    public static final String YUE_COLUMN_ICON_URLS = "iconurls";
    public static final String YUE_COLUMN_ROLE = "role";

    /**
     * The follow table uses the same names, so both tables end up with identical columns.
     */
    public static final String FOLLOW_COLUMN_USER_ID = "userid";
    public static final String FOLLOW_COLUMN_NICKNAME = "nickname";
    public static final String FOLLOW_COLUMN_INFO = "info";
    public static final String FOLLOW_COLUMN_ICON_URLS = "iconurls";
    public static final String FOLLOW_COLUMN_ROLE = "role";
}
