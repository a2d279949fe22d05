/*
 * Keeps post drafts in a user_drafts table inside a drafts.db file stored in a directory that the
 * caller names, and every method is static. Each public method gets its connection from
 * openDatabase. openDatabase caches one open connection in static fields and reuses it while calls
 * keep naming the same directory; naming another directory closes that connection and opens the
 * new directory's file. Whenever it opens a file fresh, it creates the table if it is absent and
 * adds any columns the table lacks. Rows go in as CircleInfo.DraftsInfo values and come back out
 * through readDrafts. They can be updated by draft id or by tag id and deleted by circle or by
 * tag.
 */
package com.velrivex.common.circle;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.velrivex.common.serverapi.ProtocolParams;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.Constant;

import java.io.File;
import java.util.ArrayList;

public class DraftsDatabaseHelper {

    /**
     * Evaluated once, when the class is initialized, from the external storage path, the page
     * cache directory, the protocol environment and the uid at that moment. The field is not
     * final, so it keeps that first value unless something assigns it again.
     */
    public static String DEFAULT_DB_DIR = (Utils.getExternalStoragePath() + Constant.localPageCacheDir + File.separator + ProtocolParams.env + File.separator + Configure.getUid());
    public static final String DB_NAME = "drafts.db";
    public static final String TABLE_NAME = "user_drafts";//用户草稿箱
    public static final String COL_DRAFTS_ID = "drafts_id";//草稿箱id
    public static final String COL_USER_ID = "user_id";//用户id
    public static final String COL_CIRCLE_ID = "circle_id";//圈子id
    public static final String COL_TITLE = "title";//发帖标题
    public static final String COL_CONTENT = "content";//发帖内容
    public static final String COL_IMAGE_PATH = "image_path";
    public static final String COL_TAG_ID = "tag_id";//tagid
    public static final String COL_CACHE_PATH = "cache_path";
    public static final String COL_STATE = "state";//草稿箱状态
    public static final String COL_EXTENDS = "extends";//扩展字段
    public static final String COL_MSG = "msg";
    public static final String COL_CODE = "code";
    public static final String COL_HTMLS = "htmls";
    public static final String COL_PORTFOLIO_URL = "portfoliourl";
    public static final String COL_UPLOAD_SIZE = "uploadsize";
    public static final String COL_IS_STOP = "isstop";//是否停止上传
    public static final String COL_IS_PROGRESS = "isprogress";//当前是否正在上传
    public static final String COL_UPDATE_THREAD_IMAGE = "updatethreadimage";//是否需要上传图片
    public static final String COL_IS_THREAD_RELEASE = "isthreadrelease";//是否上传发帖
    public static final String COL_IS_UPIMG_FAIL = "isupimgfail";

    /**
     * IF NOT EXISTS lets this statement run on every fresh open without failing on an existing
     * table. Only drafts_id gets primary key and autoincrement, so SQLite fills it in when an
     * insert leaves it out.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + "("
            + COL_DRAFTS_ID + " integer primary key autoincrement, "
            + COL_USER_ID + " varchar, "
            + COL_CIRCLE_ID + " varchar, "
            + COL_TITLE + " varchar, "
            + COL_CONTENT + " varchar , "
            + COL_CACHE_PATH + " varchar , "
            + COL_TAG_ID + " varchar , "
            + COL_STATE + " varchar , "
            + COL_EXTENDS + " varchar , "
            + COL_MSG + " varchar , "
            + COL_CODE + " integer , "
            + COL_HTMLS + " varchar , "
            + COL_PORTFOLIO_URL + " varchar , "
            + COL_UPLOAD_SIZE + " integer , "
            + COL_IS_STOP + " integer , "
            + COL_IS_PROGRESS + " integer , "
            + COL_UPDATE_THREAD_IMAGE + " integer , "
            + COL_IS_THREAD_RELEASE + " integer , "
            + COL_IS_UPIMG_FAIL + " integer , "
            + COL_IMAGE_PATH + " varchar"
            + ")";




    /**
     * The one cached connection shared by every method. openDatabase uses it together with
     * lastDbDir to decide whether to reuse it or reopen.
     */
    private static SQLiteDatabase database;
    /**
     * The directory the cached connection belongs to. It is set only after opening and the column
     * checks have both finished without an exception.
     */
    private static String lastDbDir;
    private Context context;


    /**
     * Returns an open database for drafts.db in the given directory, creating the directory if it
     * is missing. It returns null if the path is null, the directory cannot be created, or any
     * step of opening or upgrading throws. Example: calls with directory A and then A again share
     * one connection, while a following call with B closes A's connection and opens B's, so a
     * handle taken earlier must not be kept across a change of directory.
     */
    private static SQLiteDatabase openDatabase(String dbPathStr) {
        SQLiteDatabase database = null;

        if (dbPathStr != null) {
            File path = new File(dbPathStr);
            if (!path.exists()) {
                if (!path.mkdirs()) {
                    return null;
                }
            }

            // Reopens when nothing is cached, when the directory differs from lastDbDir, or when
            // the cached connection has been closed. In every other case the cached connection is
            // returned as it is.
            if (lastDbDir == null || !lastDbDir.equals(dbPathStr) || DraftsDatabaseHelper.database == null ||
                        !DraftsDatabaseHelper.database.isOpen()) {
                try {
                    if (DraftsDatabaseHelper.database != null && DraftsDatabaseHelper.database.isOpen()) {
                        DraftsDatabaseHelper.database.close();
                    }

                    // The cache is cleared before opening so that, if opening or upgrading throws
                    // below, the next call finds no cached connection and tries again.
                    DraftsDatabaseHelper.database = null;

                    database = SQLiteDatabase.openOrCreateDatabase(dbPathStr + "/" + DB_NAME, null);
                    database.execSQL(CREATE_TABLE_SQL);
                    // This query asks for all rows with no filter only to learn the table's
                    // current column names, and the cursor is closed at once.
                    Cursor cursor = database.query(DraftsDatabaseHelper.TABLE_NAME, null, null, null, null, null, null);
                    String[] colnames = cursor.getColumnNames();
                    cursor.close();

                    // add any columns missing from tables created by older versions
                    String s = "";
                    // Joins the names into one text such as "drafts_id,user_id,circle_id,". Each
                    // check below searches that text, so a table without title gets ALTER TABLE
                    // user_drafts ADD title varchar.
                    if (colnames != null) {
                        for (int i = 0; i < colnames.length; ++i) {
                            s += colnames[i];
                            s += ",";
                        }
                    }
                    // A column added this way goes at the end of the table and carries only its
                    // type, without the primary key settings CREATE_TABLE_SQL gives drafts_id.
                    // Because columns can end up in a different order, readDrafts matches them by
                    // name rather than by position.
                    if (!s.contains(COL_DRAFTS_ID)) {database.execSQL("ALTER TABLE " + DraftsDatabaseHelper.TABLE_NAME + " ADD " + COL_DRAFTS_ID + " integer");}
                    if (!s.contains(COL_USER_ID)) {database.execSQL("ALTER TABLE " + DraftsDatabaseHelper.TABLE_NAME + " ADD " + COL_USER_ID + " varchar");}
                    if (!s.contains(COL_CIRCLE_ID)) {database.execSQL("ALTER TABLE " + DraftsDatabaseHelper.TABLE_NAME + " ADD " + COL_CIRCLE_ID + " varchar");}
                    if (!s.contains(COL_TITLE)) {database.execSQL("ALTER TABLE " + DraftsDatabaseHelper.TABLE_NAME + " ADD " + COL_TITLE + " varchar");}
                    if (!s.contains(COL_CONTENT)) {database.execSQL("ALTER TABLE " + DraftsDatabaseHelper.TABLE_NAME + " ADD " + COL_CONTENT + " varchar");}
                    if (!s.contains(COL_CACHE_PATH)) {database.execSQL("ALTER TABLE " + DraftsDatabaseHelper.TABLE_NAME + " ADD " + COL_CACHE_PATH + " varchar");}
                    if (!s.contains(COL_IMAGE_PATH)) {database.execSQL("ALTER TABLE " + DraftsDatabaseHelper.TABLE_NAME + " ADD " + COL_IMAGE_PATH + " varchar");}
                    if (!s.contains(COL_TAG_ID)) {database.execSQL("ALTER TABLE " + DraftsDatabaseHelper.TABLE_NAME + " ADD " + COL_TAG_ID + " varchar");}
                    if (!s.contains(COL_STATE)) {database.execSQL("ALTER TABLE " + DraftsDatabaseHelper.TABLE_NAME + " ADD " + COL_STATE + " varchar");}
                    if (!s.contains(COL_EXTENDS)) {database.execSQL("ALTER TABLE " + DraftsDatabaseHelper.TABLE_NAME + " ADD " + COL_EXTENDS + " varchar");}
                    if (!s.contains(COL_MSG)) {database.execSQL("ALTER TABLE " + DraftsDatabaseHelper.TABLE_NAME + " ADD " + COL_MSG + " varchar");}
                    if (!s.contains(COL_CODE)) {database.execSQL("ALTER TABLE " + DraftsDatabaseHelper.TABLE_NAME + " ADD " + COL_CODE + " integer");}
                    if (!s.contains(COL_HTMLS)) {database.execSQL("ALTER TABLE " + DraftsDatabaseHelper.TABLE_NAME + " ADD " + COL_HTMLS + " varchar");}
                    if (!s.contains(COL_PORTFOLIO_URL)) {database.execSQL("ALTER TABLE " + DraftsDatabaseHelper.TABLE_NAME + " ADD " + COL_PORTFOLIO_URL + " varchar");}
                    if (!s.contains(COL_UPLOAD_SIZE)) {database.execSQL("ALTER TABLE " + DraftsDatabaseHelper.TABLE_NAME + " ADD " + COL_UPLOAD_SIZE + " integer");}
                    if (!s.contains(COL_IS_STOP)) {database.execSQL("ALTER TABLE " + DraftsDatabaseHelper.TABLE_NAME + " ADD " + COL_IS_STOP + " integer");}
                    if (!s.contains(COL_IS_PROGRESS)) {database.execSQL("ALTER TABLE " + DraftsDatabaseHelper.TABLE_NAME + " ADD " + COL_IS_PROGRESS + " integer");}
                    if (!s.contains(COL_UPDATE_THREAD_IMAGE)) {database.execSQL("ALTER TABLE " + DraftsDatabaseHelper.TABLE_NAME + " ADD " + COL_UPDATE_THREAD_IMAGE + " integer");}
                    if (!s.contains(COL_IS_THREAD_RELEASE)) {database.execSQL("ALTER TABLE " + DraftsDatabaseHelper.TABLE_NAME + " ADD " + COL_IS_THREAD_RELEASE + " integer");}
                    if (!s.contains(COL_IS_UPIMG_FAIL)) {database.execSQL("ALTER TABLE " + DraftsDatabaseHelper.TABLE_NAME + " ADD " + COL_IS_UPIMG_FAIL + " integer");}

                    // The connection is cached only here, after every step has passed.
                    DraftsDatabaseHelper.database = database;
                    lastDbDir = dbPathStr;
                } catch (Exception ex) {
                    // Any failure only prints its message and yields null, and every caller treats
                    // null as a failed operation.
                    System.out.println(ex.getMessage() + "");
                    database = null;
                }
            } else {
                database = DraftsDatabaseHelper.database;
            }
        }

        return database;

    }


    /**
     * 把草稿箱保存到数据库
     * @param databaseDir 路径
     * @param draftsInfo 草稿箱的info
     */
    public static boolean insertDraft(String databaseDir, CircleInfo.DraftsInfo draftsInfo) {
        // Inserts a new row. drafts_id is left out so SQLite assigns it, and the new id is not
        // returned, so a caller that needs it must read the row back. Returns false for a null
        // draft, when the database cannot be opened, or when the insert fails.
        boolean success = false;
        if (draftsInfo == null) {
            return false;
        }

        // A null directory makes openDatabase return null, so the method returns false without
        // opening a transaction.
        SQLiteDatabase database = openDatabase(databaseDir);
        if (database != null) {
            database.beginTransaction();
            try {
                ContentValues cv = new ContentValues();
                cv.put(COL_USER_ID, draftsInfo.userId);
                cv.put(COL_CIRCLE_ID, draftsInfo.circleId);
                cv.put(COL_TITLE, draftsInfo.title);
                cv.put(COL_CONTENT, draftsInfo.content);
                cv.put(COL_CACHE_PATH, draftsInfo.cachePath);
                cv.put(COL_IMAGE_PATH, draftsInfo.imagePath);
                cv.put(COL_TAG_ID, draftsInfo.tagId);
                cv.put(COL_STATE, draftsInfo.state);
                cv.put(COL_EXTENDS, draftsInfo.extendsInfo);
                cv.put(COL_MSG, draftsInfo.msg);
                cv.put(COL_CODE, draftsInfo.code);
                cv.put(COL_HTMLS, draftsInfo.htmls);
                cv.put(COL_PORTFOLIO_URL, draftsInfo.portfolioUrl);
                cv.put(COL_UPLOAD_SIZE, draftsInfo.uploadSize);
                cv.put(COL_IS_STOP, draftsInfo.isStop);
                cv.put(COL_IS_PROGRESS, draftsInfo.isProgress);
                cv.put(COL_UPDATE_THREAD_IMAGE, draftsInfo.updateThreadImage);
                cv.put(COL_IS_THREAD_RELEASE, draftsInfo.isThreadRelease);
                cv.put(COL_IS_UPIMG_FAIL, draftsInfo.isUpImgFail);
                // A failed insert returns -1, so success is true only when a row id comes back.
                success = database.insert(TABLE_NAME, null, cv) != -1;
                Log.i("drafttag","adddatabase success");
            } catch (SQLiteConstraintException e) {
                e.printStackTrace();
            }
            // This runs after the catch, so the transaction is committed even when a constraint
            // exception was caught, and success then stays false.
            database.setTransactionSuccessful();
            database.endTransaction();
        }

        return success;
    }

    /**
     * 求得草稿箱
     * @param databaseDir 数据库路径
     * @param circleId 圈子id
     */
    public static ArrayList<CircleInfo.DraftsInfo> getDraftsByCircleAndState(String databaseDir, String circleId,String state) {
        // The result starts as null, so every early exit and any query failure return null, while
        // a query that matches nothing returns an empty list. Callers have to handle both.
        ArrayList<CircleInfo.DraftsInfo> list = null;
        if (TextUtils.isEmpty(databaseDir)) {
            return list;
        }
        // Creates the directory if it is missing; openDatabase would also try to create it.
        File file = new File(databaseDir);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return list;
            }
        }
        SQLiteDatabase database = openDatabase(databaseDir);
        if (database == null) {
            return list;
        }
        try {
            // Both values are bound as parameters rather than pasted into the SQL. A null circleId
            // or state makes the bind throw, and the catch turns that into a null result. Example:
            // circleId "12" with state "1" returns only the rows that have both values.
            Cursor cursor = database.rawQuery("select * " + " from user_drafts where circle_id=? and state=?",
                    new String[]{circleId, state});
            if (cursor != null) {
                list = readDrafts(cursor);
                cursor.close();
            }
        } catch (Exception e) {
            return list;
        }
        return list;
    }


    /**
     * 求得草稿箱
     * @param databaseDir 数据库路径
     * @param circleId 圈子id
     */
    public static ArrayList<CircleInfo.DraftsInfo> getDraftsByCircle(String databaseDir, String circleId) {
        // This follows the same null-versus-empty rule as getDraftsByCircleAndState but filters on
        // circle_id alone, so the circle's drafts in every state come back.
        ArrayList<CircleInfo.DraftsInfo> list = null;
        if (TextUtils.isEmpty(databaseDir)) {
            return list;
        }
        File file = new File(databaseDir);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return list;
            }
        }
        SQLiteDatabase database = openDatabase(databaseDir);
        if (database == null) {
            return list;
        }
        try {
            Cursor cursor = database.rawQuery("select * " + " from user_drafts where circle_id=?",
                    new String[]{circleId});
            if (cursor != null) {
                list = readDrafts(cursor);
                cursor.close();
            }
        } catch (Exception e) {
            return list;
        }
        return list;
    }

    /**
     * 根据状态求得草稿箱
     * @param databaseDir 路径
     * @param state 状态
     */
    public static ArrayList<CircleInfo.DraftsInfo> getDraftsByState(String databaseDir, String state) {
        // Filters on state alone across all circles. It returns null for an empty directory, an
        // open failure or a null state, and an empty list when nothing matches.
        ArrayList<CircleInfo.DraftsInfo> list = null;
        if (TextUtils.isEmpty(databaseDir)) {
            return list;
        }
        File file = new File(databaseDir);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return list;
            }
        }
        SQLiteDatabase database = openDatabase(databaseDir);
        if (database == null) {
            return list;
        }
        try {
            Cursor cursor = database.rawQuery("select * " + " from user_drafts where state=?",
                    new String[]{state});
            if (cursor != null) {
                list = readDrafts(cursor);
                cursor.close();
            }
        } catch (Exception e) {
            return list;
        }
        return list;
    }

    /**
     * Copies every row of the cursor into a new DraftsInfo, choosing the field by column name.
     * This gives the same result whether the table was created in full or widened later by ALTER
     * TABLE. Columns with other names are ignored, and the caller keeps ownership of the cursor
     * and closes it.
     */
    private static ArrayList<CircleInfo.DraftsInfo> readDrafts(Cursor cursor) {
        ArrayList<CircleInfo.DraftsInfo> draftsList = new ArrayList<>();
        // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop never
        // runs and an empty list is returned.
        cursor.moveToFirst();
        int total = cursor.getColumnCount();
        while (!cursor.isAfterLast()) {
            CircleInfo.DraftsInfo draftsInfo = new CircleInfo.DraftsInfo();
            for (int i = 0; i < total; ++i) {
                String name = cursor.getColumnName(i);
                if (name.equals(COL_DRAFTS_ID)) {
                    draftsInfo.draftsId = cursor.getInt(i);
                }
                if (name.equals(COL_USER_ID)) {
                    draftsInfo.userId = cursor.getString(i);
                }
                if (name.equals(COL_CIRCLE_ID)) {
                    draftsInfo.circleId = cursor.getString(i);
                }
                if (name.equals(COL_TITLE)) {
                    draftsInfo.title = cursor.getString(i);
                }
                if (name.equals(COL_CONTENT)) {
                    draftsInfo.content = cursor.getString(i);
                }
                if (name.equals(COL_CACHE_PATH)) {
                    draftsInfo.cachePath = cursor.getString(i);
                }
                if (name.equals(COL_IMAGE_PATH)) {
                    draftsInfo.imagePath = cursor.getString(i);
                }
                if (name.equals(COL_TAG_ID)) {
                    draftsInfo.tagId = cursor.getString(i);
                }
                if (name.equals(COL_STATE)) {
                    draftsInfo.state = cursor.getString(i);
                }
                if (name.equals(COL_EXTENDS)) {
                    draftsInfo.extendsInfo = cursor.getString(i);
                }
                if (name.equals(COL_MSG)) {
                    draftsInfo.msg = cursor.getString(i);
                }
                // With Android's SQLite cursor a NULL integer column reads as 0 and a NULL text
                // column reads as null, so a draft saved without a code comes back with code 0.
                if (name.equals(COL_CODE)) {
                    draftsInfo.code = cursor.getInt(i);
                }
                if (name.equals(COL_HTMLS)) {
                    draftsInfo.htmls = cursor.getString(i);
                }
                if (name.equals(COL_PORTFOLIO_URL)) {
                    draftsInfo.portfolioUrl = cursor.getString(i);
                }
                if (name.equals(COL_UPLOAD_SIZE)) {
                    draftsInfo.uploadSize = cursor.getInt(i);
                }
                if (name.equals(COL_IS_STOP)) {
                    draftsInfo.isStop = cursor.getInt(i);
                }
                if (name.equals(COL_IS_PROGRESS)) {
                    draftsInfo.isProgress = cursor.getInt(i);
                }
                if (name.equals(COL_UPDATE_THREAD_IMAGE)) {
                    draftsInfo.updateThreadImage = cursor.getInt(i);
                }
                if (name.equals(COL_IS_THREAD_RELEASE)) {
                    draftsInfo.isThreadRelease = cursor.getInt(i);
                }
                if (name.equals(COL_IS_UPIMG_FAIL)) {
                    draftsInfo.isUpImgFail = cursor.getInt(i);
                }
            }

            draftsList.add(draftsInfo);
            // The loop stops when moveToNext passes the last row and isAfterLast turns true.
            cursor.moveToNext();
        }
        return draftsList;
    }


    /**
     * 更新草稿箱
     * @param draftsInfo 草稿箱info
     * @param databaseDir 数据库路径
     */
    public static boolean updateDraft(CircleInfo.DraftsInfo draftsInfo, String databaseDir) {
        // Overwrites every column except drafts_id on the row whose drafts_id equals
        // draftsInfo.draftsId. The count of changed rows is not checked, so true means only that
        // no exception was thrown, even when no row has that id.
        if (TextUtils.isEmpty(databaseDir)) {
            return false;
        }
        File file = new File(databaseDir);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return false;
            }
        }
        SQLiteDatabase database = openDatabase(databaseDir);
        if (database == null) {
            return false;
        }
        boolean success = false;
        try {
            // The first field read is inside this try, so a null draftsInfo throws here and the
            // method returns false.
            ContentValues cv = new ContentValues();
            cv.put(COL_USER_ID, draftsInfo.userId);
            cv.put(COL_CIRCLE_ID, draftsInfo.circleId);
            cv.put(COL_TITLE, draftsInfo.title);
            cv.put(COL_CONTENT, draftsInfo.content);
            cv.put(COL_CACHE_PATH, draftsInfo.cachePath);
            cv.put(COL_IMAGE_PATH, draftsInfo.imagePath);
            cv.put(COL_TAG_ID, draftsInfo.tagId);
            cv.put(COL_EXTENDS, draftsInfo.extendsInfo);
            cv.put(COL_STATE, draftsInfo.state);
            cv.put(COL_MSG, draftsInfo.msg);
            cv.put(COL_CODE, draftsInfo.code);
            cv.put(COL_HTMLS, draftsInfo.htmls);
            cv.put(COL_PORTFOLIO_URL, draftsInfo.portfolioUrl);
            cv.put(COL_UPLOAD_SIZE, draftsInfo.uploadSize);
            cv.put(COL_IS_STOP, draftsInfo.isStop);
            cv.put(COL_IS_PROGRESS, draftsInfo.isProgress);
            cv.put(COL_UPDATE_THREAD_IMAGE, draftsInfo.updateThreadImage);
            cv.put(COL_IS_THREAD_RELEASE, draftsInfo.isThreadRelease);
            cv.put(COL_IS_UPIMG_FAIL, draftsInfo.isUpImgFail);

            // Example: draftsId 7 becomes the argument "7" for drafts_id=?, which SQLite compares
            // with the integer column and matches the row with id 7.
            database.update(TABLE_NAME, cv, COL_DRAFTS_ID + "=?", new String[]{draftsInfo.draftsId + ""});
            Log.i("drafttag", "updata success");

            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * 更新草稿箱，根据tag
     * @param draftsInfo 草稿箱info
     * @param databaseDir 数据库路径
     */
    public static boolean updateDraftByTag(CircleInfo.DraftsInfo draftsInfo, String databaseDir) {
        // Writes the same values to every row whose tag_id matches, so drafts that share a tag all
        // become identical apart from drafts_id. A null draftsInfo is caught below and gives
        // false.
        if (TextUtils.isEmpty(databaseDir)) {
            return false;
        }
        File file = new File(databaseDir);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return false;
            }
        }
        SQLiteDatabase database = openDatabase(databaseDir);
        if (database == null) {
            return false;
        }
        boolean success = false;
        try {
            ContentValues cv = new ContentValues();
            cv.put(COL_USER_ID, draftsInfo.userId);
            cv.put(COL_CIRCLE_ID, draftsInfo.circleId);
            cv.put(COL_TITLE, draftsInfo.title);
            cv.put(COL_CONTENT, draftsInfo.content);
            cv.put(COL_CACHE_PATH, draftsInfo.cachePath);
            cv.put(COL_IMAGE_PATH, draftsInfo.imagePath);
            cv.put(COL_TAG_ID, draftsInfo.tagId);
            cv.put(COL_EXTENDS, draftsInfo.extendsInfo);
            cv.put(COL_STATE, draftsInfo.state);
            cv.put(COL_MSG, draftsInfo.msg);
            cv.put(COL_CODE, draftsInfo.code);
            cv.put(COL_HTMLS, draftsInfo.htmls);
            cv.put(COL_PORTFOLIO_URL, draftsInfo.portfolioUrl);
            cv.put(COL_UPLOAD_SIZE, draftsInfo.uploadSize);
            cv.put(COL_IS_STOP, draftsInfo.isStop);
            cv.put(COL_IS_PROGRESS, draftsInfo.isProgress);
            cv.put(COL_UPDATE_THREAD_IMAGE, draftsInfo.updateThreadImage);
            cv.put(COL_IS_THREAD_RELEASE, draftsInfo.isThreadRelease);
            cv.put(COL_IS_UPIMG_FAIL, draftsInfo.isUpImgFail);

            // tagId + "" turns a null tag into the text "null", so a null tag matches rows that
            // store that text, not rows whose tag_id is NULL.
            database.update(TABLE_NAME, cv, COL_TAG_ID + "=?", new String[]{draftsInfo.tagId + ""});
            Log.i("drafttag", "updata success");

            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }


    /**
     * 根据圈子id删除草稿箱
     * @param circleId 圈子id
     * @param DEFAULT_DB_DIR 路径
     */
    public static boolean deleteDraftsByCircle(String circleId, String DEFAULT_DB_DIR) {
        // The parameter hides the static DEFAULT_DB_DIR field, so the path passed by the caller is
        // used. Unlike the read and update methods, this method does not create a missing
        // directory; it returns false instead.
        if (DEFAULT_DB_DIR == null || circleId == null) {
            return false;
        }
        File file = new File(DEFAULT_DB_DIR);
        if (!file.exists() || !file.isDirectory()) {
            return false;
        }
        SQLiteDatabase database = openDatabase(DEFAULT_DB_DIR);
        if (database == null) {
            return false;
        }

        try {
            // Removes every draft of the circle. The count of deleted rows is not checked, so the
            // method returns true even when no row matched.
            database.delete(DraftsDatabaseHelper.TABLE_NAME, DraftsDatabaseHelper.COL_CIRCLE_ID + "=?", new String[]{circleId});
            Log.i("drafttag","delete success");
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * 根据tagid删除草稿箱
     * @param tagId tagId
     * @param DEFAULT_DB_DIR 路径
     */
    public static boolean deleteDraftsByTag(String tagId, String DEFAULT_DB_DIR) {
        // Runs the same checks as deleteDraftsByCircle, so a null argument or a path that is not
        // an existing directory returns false before any database is opened.
        if (DEFAULT_DB_DIR == null || tagId == null) {
            return false;
        }
        File file = new File(DEFAULT_DB_DIR);
        if (!file.exists() || !file.isDirectory()) {
            return false;
        }
        SQLiteDatabase database = openDatabase(DEFAULT_DB_DIR);
        if (database == null) {
            return false;
        }

        try {
            // Deletes every row with this tag_id. An exception returns false, while a delete that
            // matched nothing still returns true.
            database.delete(DraftsDatabaseHelper.TABLE_NAME, DraftsDatabaseHelper.COL_TAG_ID + "=?", new String[]{tagId});
            Log.i("drafttag","delete success");
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

}
