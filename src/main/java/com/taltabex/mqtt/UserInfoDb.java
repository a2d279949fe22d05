/*
 * Stores chat contacts (MQTTChatUser) in a user_info table inside an SQLite file im.db, kept in a
 * directory the caller passes, with static helpers to save, update, read, look up, delete and
 * clear them. Each method that touches rows gets its handle from openDatabase. openDatabase keeps
 * one handle open and reuses it while the same directory is asked for, and closes it before
 * opening a different directory. openDatabase and ensureTable create the table and add any columns
 * an older schema lacks. Reads load the whole table through readUsers, so containsUser and getUser
 * scan every row on every call.
 */
package com.taltabex.mqtt;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.taltabex.mqtt.entity.MQTTChatUser;

import java.io.File;
import java.util.ArrayList;

public class UserInfoDb
{
    /**
     * The SQL and ContentValues below spell these table and column names as literals, so renaming
     * a column means changing both places.
     */
    public static final String databaseFileName = "user_info.db";
    public static final String userInfoTable = "user_info";
    public static final String userIdColumn = "user_id";
    public static final String usernameColumn = "username";
    public static final String userHeadUrlColumn = "user_head_url";
    public static final String userShieldColumn = "user_shield";
    public static final String userKolColumn = "user_kol";
    public static final String userTopColumn = "user_top";
    public static final String userGenderColumn = "user_gender";
    public static final String userChatStateColumn = "user_chat_state";
    /**
     * Directory and handle of the one open database shared by all methods. A new handle is stored
     * only after its schema checks succeed, so a failed open never leaves a half-migrated handle
     * cached.
     */
    private static String cachedDatabasePath;
    private static SQLiteDatabase cachedDatabase;

    /**
     * Returns the shared handle for a database directory and creates the directory if needed. It
     * returns null for a null path, for a directory that cannot be created, or when opening or
     * migrating throws; the exception is printed and not rethrown.
     */
    private static SQLiteDatabase openDatabase(String path)
    {
        SQLiteDatabase database = null;
        if (path == null) {
            return null;
        }
        File dbDir = new File(path);
        if ((!dbDir.exists()) && (!dbDir.mkdirs())) {
            return null;
        }
        // Fast path: same directory and a handle already held, so the schema checks are not run
        // again.
        if (cachedDatabasePath != null && cachedDatabasePath.equals(path) && cachedDatabase != null){
            return cachedDatabase;
        }
        try{
            // Only one database is held at a time. Switching directory closes the previous handle,
            // so a handle returned earlier for another directory can no longer be used.
            if (cachedDatabase != null)
            {
                if (cachedDatabase.isOpen())
                {
                    cachedDatabase.close();
                }
                cachedDatabase = null;
            }

            // The file sits inside the directory, e.g. path /data/x gives /data/x/im.db.
            database = SQLiteDatabase.openOrCreateDatabase(path+"/im.db", null);
            String sql = "CREATE TABLE IF NOT EXISTS user_info(user_id varchar, user_head_url varchar, username varchar, user_shield integer, user_kol integer, user_top integer,user_chat_state integer, user_gender verchar)";
            database.execSQL(sql);
            // The whole table is queried only to read its column names, which the cursor reports
            // even when the table has no rows.
            Cursor cursor = database.query("user_info", null,null,null, null, null, null);
            String[] columns = cursor.getColumnNames();
            cursor.close();
            // Names are joined with a trailing comma, e.g. columns user_id and username give
            // "user_id,username,", and the checks below are substring tests on that string.
            String columnStr = "";
            if (columns != null) {
                for (int i = 0; i < columns.length; i++) {
                    columnStr = columnStr + columns[i] + ",";
                }
            }

            // Add any columns missing from tables created by older versions
            if (!columnStr.contains("user_id"))
            {
                database.execSQL("ALTER TABLE user_info ADD " + "user_id"+ " varchar");
            }
            if (!columnStr.contains("username"))
            {
                database.execSQL("ALTER TABLE user_info ADD " + "username" + " varchar");
            }
            if (!columnStr.contains("user_head_url"))
            {
                database.execSQL("ALTER TABLE user_info ADD user_head_url varchar");
            }

            if (!columnStr.contains("user_shield"))
            {
                database.execSQL("ALTER TABLE user_info ADD user_shield integer");
            }

            if (!columnStr.contains("user_kol"))
            {
                database.execSQL("ALTER TABLE user_info ADD user_kol integer");
            }

            if (!columnStr.contains("user_top"))
            {
                database.execSQL("ALTER TABLE user_info ADD user_top integer");
            }

            if (!columnStr.contains("user_chat_state"))
            {
                database.execSQL("ALTER TABLE user_info ADD user_chat_state integer");
            }

            if (!columnStr.contains("user_gender"))
            {
                database.execSQL("ALTER TABLE user_info ADD user_gender verchar");
            }

            // The handle is cached only after every ALTER has succeeded, so the fast path above
            // only ever returns a migrated schema.
            cachedDatabase = database;
            cachedDatabasePath = path;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            database = null;
        }
        return database;
    }

    /**
     * Runs the same create-and-add-columns steps as openDatabase, but on a handle the caller
     * supplies and without caching it. Returns false only for android.database.SQLException; a
     * null database or any other exception propagates to the caller.
     */
    public static boolean ensureTable(SQLiteDatabase database)
    {
        try
        {
            String sql = "CREATE TABLE IF NOT EXISTS user_info(user_id varchar, user_head_url varchar, username varchar, user_shield integer, user_top integer,user_chat_state integer)";
            database.execSQL(sql);

            Cursor cursor = database.query("user_info", null,null,null, null, null, null);
            String[] columns = cursor.getColumnNames();
            cursor.close();
            String columnStr = "";
            if (columns != null) {
                for (int i = 0; i < columns.length; i++) {
                    columnStr = columnStr + columns[i] + ",";
                }
            }

            if (!columnStr.contains("user_id"))
            {
                database.execSQL("ALTER TABLE user_info ADD " + "user_id"+ " varchar");
            }
            if (!columnStr.contains("username"))
            {
                database.execSQL("ALTER TABLE user_info ADD " + "username" + " varchar");
            }
            if (!columnStr.contains("user_head_url"))
            {
                database.execSQL("ALTER TABLE user_info ADD user_head_url varchar");
            }

            if (!columnStr.contains("user_shield"))
            {
                database.execSQL("ALTER TABLE user_info ADD user_shield integer");
            }

            if (!columnStr.contains("user_kol"))
            {
                database.execSQL("ALTER TABLE user_info ADD user_kol integer");
            }

            if (!columnStr.contains("user_top"))
            {
                database.execSQL("ALTER TABLE user_info ADD user_top integer");
            }

            if (!columnStr.contains("user_chat_state"))
            {
                database.execSQL("ALTER TABLE user_info ADD user_chat_state integer");
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Upsert keyed on userId. If a row with that id exists it returns the count of rows updated,
     * otherwise the new row id from insert. It returns -1 for an empty path, a database that
     * cannot be opened, a failed insert, or any exception (including a null user), which is
     * swallowed.
     */
    public static long saveUser(MQTTChatUser user, String path){
        long result = -1;
        if (!TextUtils.isEmpty(path))
        {
            File dbFile = new File(path);
            if ((dbFile.exists()) || (dbFile.mkdirs()))
            {
                SQLiteDatabase database = openDatabase(path);
                if (database != null) {
                    try {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("user_id", user.userId);
                        contentValues.put("username", user.username);
                        contentValues.put("user_head_url", user.avatarUrl);
                        contentValues.put("user_shield", Integer.valueOf(user.shield));
                        contentValues.put("user_kol", Integer.valueOf(user.kol));
                        contentValues.put("user_top", Integer.valueOf(user.top));
                        contentValues.put("user_chat_state", Integer.valueOf(user.chatState));
                        contentValues.put("user_gender", user.gender);
                        // containsUser reads the whole table through getUsers, which reuses the
                        // cached handle because the path is the same. An empty userId is never
                        // found, so it always leads to an insert.
                        if (containsUser(path, user.userId)) {
                            // Every row carrying this id is overwritten, and the return value
                            // counts them, e.g. 1 for a single stored row.
                            result = (long)database.update("user_info", contentValues, "user_id=?", new String[] { "" + user.userId });
                        } else {
                            result = database.insert("user_info", null, contentValues);
                        }
                    } catch (Exception exception) {
                    }
                }
            }
        }
        return result;
    }

    /**
     * Writes id, name, avatar, shield, kol and top to rows matching userId, leaving chat state and
     * gender as stored. It never inserts, and it returns true whenever update runs without
     * throwing, even if no row matched.
     */
    public static boolean updateUser(MQTTChatUser user, String path){
        boolean success = false;
        if (!TextUtils.isEmpty(path))
        {
            File dbFile = new File(path);
            if ((dbFile.exists()) || (dbFile.mkdirs()))
            {
                SQLiteDatabase database = openDatabase(path);
                if (database != null) {
                    try {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("user_id", user.userId);
                        contentValues.put("username", user.username);
                        contentValues.put("user_head_url", user.avatarUrl);
                        contentValues.put("user_shield", Integer.valueOf(user.shield));
                        contentValues.put("user_kol", Integer.valueOf(user.kol));
                        contentValues.put("user_top", Integer.valueOf(user.top));
                        database.update("user_info", contentValues, "user_id=?", new String[] { "" + user.userId });
                        success = true;
                    } catch (Exception exception) {
                    }
                }
            }
        }
        return success;
    }

    /**
     * Removes only the directory entry itself: File.delete fails on a non-empty directory, so a
     * folder still holding im.db gives false, as do missing paths and plain files.
     */
    public static boolean deleteDirectory(String file)
    {
        if (!TextUtils.isEmpty(file)) {
            File dirFile = new File(file);
            if ((dirFile.exists()) && (dirFile.isDirectory())) {
                return dirFile.delete();
            }
        }
        return false;
    }

    /**
     * Unlike saveUser, requires path to already be an existing directory and never creates it. It
     * returns true even when no row matched, and false only for a null argument, a missing
     * directory, a database that cannot be opened, or a thrown exception.
     */
    public static boolean deleteUser(String userId, String path){
        boolean isOk = true;
        if ((path == null) || (userId == null)) {
            return false;
        }
        File dirFile = new File(path);
        if ((!dirFile.exists()) || (!dirFile.isDirectory()))
            return false;
        SQLiteDatabase database = openDatabase(path);

        if (database == null) {
            return false;
        }
        try {
            database.delete("user_info", "user_id=?", new String[] { userId });
        } catch (Exception exception) {

            isOk = false;
        }

        return isOk;
    }

    /**
     * Loads every stored user and looks for an exact id match. It gives false for an empty id, an
     * empty table or a database that cannot be opened.
     */
    public static boolean containsUser(String path, String userId){
        boolean isLiled = false;
        if (!TextUtils.isEmpty(userId)) {
            MQTTChatUser[] users = getUsers(path);
            if (users == null) {
                return false;
            }
            for (int j = 0; j < users.length; j++) {
                if ((!TextUtils.isEmpty(users[j].userId)) && (users[j].userId.equals(userId))) {
                    isLiled = true;
                    return isLiled;
                }
            }
        }
        return isLiled;
    }

    /**
     * Deletes every row but keeps the table and the file. It returns true even if the table was
     * already empty, and like deleteUser it needs an existing directory.
     */
    public static boolean clearUsers(String path)
    {
        if (path == null) {
            return false;
        }
        File localFile = new File(path);
        if ((!localFile.exists()) || (!localFile.isDirectory()))
            return false;
        SQLiteDatabase database = openDatabase(path);
        if (database == null) {
            return false;
        }
        try
        {
            database.delete("user_info", null, null);
            return true;
        }
        catch (Exception localException)
        {
        }
        return false;
    }

    /**
     * Joins with commas and no trailing comma, e.g. {a, b} gives "a,b"; null or an empty array
     * gives an empty string.
     */
    public static String joinColumns(String[] columns)
    {
        String str = "";
        if (columns != null)
            for (int i = 0; i < columns.length; i++)
            {
                if (i > 0) {
                    str = str + ",";
                }
                String col = columns[i];
                str = str + col;
            }
        return str;
    }

    /**
     * Builds one MQTTChatUser per row by matching each column by name, so column order does not
     * matter and any missing column leaves that entity default in place. An empty cursor gives an
     * empty list because moveToFirst leaves it past the last row. The caller closes the cursor.
     */
    private static ArrayList<MQTTChatUser> readUsers(Cursor cursor)
    {
        ArrayList users = new ArrayList();
        cursor.moveToFirst();
        int columnCount = cursor.getColumnCount();
        while (!cursor.isAfterLast())
        {
            MQTTChatUser user = new MQTTChatUser();
            for (int i = 0; i < columnCount; i++)
            {
                String columnName = cursor.getColumnName(i);
                if (columnName.equals("user_id")) {
                    user.userId = cursor.getString(i);
                }
                if (columnName.equals("username")) {
                    user.username = cursor.getString(i);
                }
                if (columnName.equals("user_head_url")) {
                    user.avatarUrl = cursor.getString(i);
                }
                if (columnName.equals("user_shield")) {
                    user.shield = cursor.getInt(i);
                }
                if (columnName.equals("user_kol")) {
                    user.kol = cursor.getInt(i);
                }
                if (columnName.equals("user_top")) {
                    user.top = cursor.getInt(i);
                }
                if (columnName.equals("user_chat_state")) {
                    user.chatState = cursor.getInt(i);
                }
                if (columnName.equals("user_gender")) {
                    user.gender = cursor.getString(i);
                }
            }
            if (user != null) {
                users.add(user);
            }
            cursor.moveToNext();
        }
        return users;
    }

    /**
     * Returns every stored user, or null rather than an empty array when the table is empty, the
     * path is null, or the database cannot be opened, so callers must check for null. As a side
     * effect it creates the directory.
     */
    public static MQTTChatUser[] getUsers(String path)
    {
        MQTTChatUser[] chatUsers = null;
        if (path != null)
        {
            File dbFile = new File(path);
            if ((dbFile.exists()) || (dbFile.mkdirs()))
            {
                SQLiteDatabase database = openDatabase(path);
                if (database != null)
                {
                    // No selection or ORDER BY is given, so all rows come back in whatever order
                    // SQLite yields.
                    Cursor cursor = database.query("user_info", null, null, null, null, null, null, null);
                    if (cursor != null)
                    {
                        ArrayList users = readUsers(cursor);
                        cursor.close();
                        if (users.size() > 0) {
                            chatUsers = (MQTTChatUser[])users.toArray(new MQTTChatUser[users.size()]);
                        } else
                            return null;
                    }
                }
            }
        }
        return chatUsers;
    }

    /**
     * Returns the first stored user whose id equals id; a null id, an empty table or no match
     * gives null.
     */
    public static MQTTChatUser getUser(String path, String id)
    {
        MQTTChatUser[] users = getUsers(path);
        if (users != null) {
            for (int j = 0; j < users.length; j++) {
                if ((users[j].userId != null) && (users[j].userId.equals(id)))
                    return users[j];
            }
        }
        return null;
    }

}
