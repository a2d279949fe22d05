/*
 * Stores pending cloud album transfer records in one SQLite table, one row per TransPortInfo, each
 * tagged with the uid of the account signed in when it was written. Callers share one helper from
 * getInstance. insertTransPorts writes a batch in a single transaction. loadTransPorts reads every
 * row and splits the rows into the current account's records and the rest. It then deletes all of
 * them through deleteByActId and returns only the current account's list, so a record can be
 * loaded once. Each method closes the database when its work is done, and the next call reopens it
 * through getWritableDatabase.
 */
package cn.garmevio.pageCloudAlbum;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.cloudalbum.jane.TransPortInfo;
import cn.garmevio.config.Configure;

import java.util.ArrayList;
import java.util.List;

public class CASqlHelper extends SQLiteOpenHelper {
	/**
	 * Cached helper, created by the first getInstance call from the Context passed to that call.
	 */
	public static CASqlHelper instance;
	public static final String TAG = "CASqlHelper";
	public static final String DB_NAME = "CA_TRANSPORT";
	public static final String TABLE_NAME = "ca_table";
	public static final String COLUMN_UID = "_uid";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_ACT_ID = "actId";
	public static final String COLUMN_PATH = "path";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_SIZE = "size";
	public static final String COLUMN_FOLDER_ID = "folderId";
	public static final String COLUMN_FOLDER_NAME = "folderName";

	/**
	 * Later calls ignore their context and return the helper built on the first call, always at
	 * schema version 1.
	 */
	public static CASqlHelper getInstance(Context context){
		if (instance == null)
			instance = new CASqlHelper(context, DB_NAME, null, 1);
		return instance;
	}

	private CASqlHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (db != null) {
			// The TEXT NOT NULL columns make an insert fail for a row whose uid, path, name or
			// size is null. SQLiteDatabase.insert reports that failure by returning -1 rather than
			// throwing, so insertTransPorts still returns true.
			String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
					COLUMN_UID + " TEXT NOT NULL," +
					COLUMN_TYPE + " INT," +
					COLUMN_ACT_ID + " VARCHAR," +
					COLUMN_PATH + " TEXT NOT NULL," +
					COLUMN_NAME + " TEXT NOT NULL," +
					COLUMN_SIZE + " TEXT NOT NULL," +
					COLUMN_FOLDER_ID + " INT," +
					COLUMN_FOLDER_NAME + " VARCHAR" +
					")";
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Returns false without writing when the list is null or empty or the integrity check fails;
	 * otherwise returns true once the loop has run.
	 */
	public boolean insertTransPorts(List<TransPortInfo> transPorts) {
		boolean result = false;
		SQLiteDatabase db = this.getWritableDatabase();
		if (db != null && db.isDatabaseIntegrityOk() && transPorts != null && transPorts.size() > 0) {
			db.beginTransaction();//手动设置开始事务
			for (int i = 0; i < transPorts.size(); i++) {
				TransPortInfo info = transPorts.get(i);
				ContentValues values = new ContentValues();
				// The uid comes from the current account, not from info; loadTransPorts compares
				// it with the signed-in uid to split the rows.
				values.put(COLUMN_UID, Configure.getPocoUid());
				values.put(COLUMN_TYPE, info.getStatus());
				// actId is stored as text and parsed back with Integer.valueOf when loaded.
				values.put(COLUMN_ACT_ID, String.valueOf(info.getActId()));
				values.put(COLUMN_PATH, info.getPath());
				values.put(COLUMN_NAME, info.getName());
				values.put(COLUMN_SIZE, info.getSize());
				values.put(COLUMN_FOLDER_ID, info.getFolderId());
				values.put(COLUMN_FOLDER_NAME, info.getFolderName());
				db.insert(TABLE_NAME, null, values);
			}
			// Marking the transaction successful before endTransaction commits all the inserts
			// together; without this call, endTransaction rolls every one of them back.
			db.setTransactionSuccessful();
			db.endTransaction(); //处理完成
			db.close();
			result = true;
			Log.d(TAG, "insert CATransPorts Success!");
		}

		return result;
	}

	/**
	 * Deletes every row whose stored actId text equals the number. Returns false only when the
	 * database is null or fails the integrity check, and true even when no row matched.
	 */
	public boolean deleteByActId(int actId) {
		boolean ret = true;
		SQLiteDatabase db = this.getWritableDatabase();
		if (db != null && db.isDatabaseIntegrityOk()) {
			db.beginTransaction();
			String where = COLUMN_ACT_ID + "=?";
			String[] params = new String[]{String.valueOf(actId)};
			db.delete(TABLE_NAME, where, params);
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
			Log.d(TAG, "delete CATransPorts Success!");
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Returns null when uid is null or empty or the database check fails. uid serves only as that
	 * guard: rows are split by Configure.getPocoUid(), not by this argument.
	 */
	public List<TransPortInfo> loadTransPorts(String uid) {
		SQLiteDatabase db = this.getWritableDatabase();
		List<TransPortInfo> ownTransPorts = null;
		List<TransPortInfo> otherTransPorts = null;
		if (db != null && db.isDatabaseIntegrityOk() && uid != null && !TextUtils.isEmpty(uid)) {
			db.beginTransaction();
			// With no selection the query returns every row, whatever account wrote it.
			Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
			if (cursor != null) {
				// On an empty table moveToFirst leaves the cursor after the last row, so the loop
				// is skipped and both lists stay empty.
				cursor.moveToFirst();
				ownTransPorts = new ArrayList<>();
				otherTransPorts = new ArrayList<>();
				int uidIndex = cursor.getColumnIndex(COLUMN_UID);
				int typeIndex = cursor.getColumnIndex(COLUMN_TYPE);
				int actIdIndex = cursor.getColumnIndex(COLUMN_ACT_ID);
				int pathIndex = cursor.getColumnIndex(COLUMN_PATH);
				int nameIndex = cursor.getColumnIndex(COLUMN_NAME);
				int sizeIndex = cursor.getColumnIndex(COLUMN_SIZE);
				int folderIdIndex = cursor.getColumnIndex(COLUMN_FOLDER_ID);
				int folderNameIndex = cursor.getColumnIndex(COLUMN_FOLDER_NAME);
				while (!cursor.isAfterLast()) {
					TransPortInfo info = new TransPortInfo();
					info.setStatus(cursor.getInt(typeIndex));
					// actId and size are parsed from stored text; for example, the text "42"
					// becomes the int 42.
					info.setActId(Integer.valueOf(cursor.getString(actIdIndex)));
					info.setPath(cursor.getString(pathIndex));
					info.setName(cursor.getString(nameIndex));
					info.setSize(Long.valueOf(cursor.getString(sizeIndex)));
					info.setFolderId(cursor.getString(folderIdIndex));
					info.setFolderName(cursor.getString(folderNameIndex));
					// A row whose uid matches the signed-in account goes to the returned list;
					// every other row goes to otherTransPorts.
					if (cursor.getString(uidIndex).equals(Configure.getPocoUid())) {
						ownTransPorts.add(info);
					} else {
						otherTransPorts.add(info);
					}
					cursor.moveToNext();
				}
				cursor.close();
				// The transaction ends without setTransactionSuccessful. That matters little here,
				// because this block only reads.
				db.endTransaction();
				db.close();
			}
		}
		// Deleting runs after the database has been closed. Each deleteByActId call reopens the
		// database, runs its own transaction and closes it again, once per record.
		if (ownTransPorts != null && ownTransPorts.size() >0) {
			for (int i = 0; i < ownTransPorts.size(); i++) {
				deleteByActId(ownTransPorts.get(i).getActId());
			}
		}
		// Rows of other accounts are deleted as well, although they are not returned.
		if (otherTransPorts != null && otherTransPorts.size() > 0) {
			for (int i = 0; i < otherTransPorts.size(); i++) {
				deleteByActId(otherTransPorts.get(i).getActId());
			}
		}
		// Null when the guard or the cursor failed, otherwise a list that may be empty.
		return ownTransPorts;
	}
}
