/*
 * Defines the SQLite schema for the download database, with one table for tasks and one for their
 * chunks, built on Android's SQLiteOpenHelper. Both CREATE statements are assembled from the
 * column constants in TaskColumns and ChunkColumns, so renaming a constant changes the schema.
 * onCreate runs both statements on a new database. onUpgrade, which SQLiteOpenHelper calls when
 * DATABASE_VERSION is above the stored version, drops both tables and recreates them, discarding
 * every stored task and chunk.
 */
package cn.garmevio.poloader.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class DBHelper extends SQLiteOpenHelper {

    public class TaskColumns implements BaseColumns {
        public static final String ID = "id";
        public static final String URL = "url";
        public static final String DIR_PATH = "dir_path";
        public static final String FILE_NAME = "file_name";
        public static final String SUFFIX = "suffix";
        public static final String CHUNKS = "chunks";
        public static final String STATE = "state";
        public static final String CONTENT_LENGTH = "content_length";
        public static final String BYTES_READ = "bytes_read";
        public static final String IS_RESUMABLE = "is_resumable";
        public static final String IS_PRIORITY = "is_priority";
    }

    public class ChunkColumns implements BaseColumns {
        public static final String ID = "id";
        /**
         * Links a chunk row to tasks.id by value only; no foreign key is declared, so deleting a
         * task does not delete its chunk rows.
         */
        public static final String TASK_ID = "task_id";
        public static final String BEGIN = "begin";
        public static final String END = "end";
        public static final String IS_COMPLETED = "is_completed";
    }

    public static final String TABLE_TASKS = "tasks";
    public static final String TABLE_CHUNKS = "chunks";

    private static final String DATABASE_NAME = "poload.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which wipes all data here.
     */
    private static final int DATABASE_VERSION = 1;

    public DBHelper(Context context) {
        // A null factory selects the default cursor factory; the file itself is opened only on the
        // first getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Apart from the auto-incremented id, file_name is the only NOT NULL column; SQLite reads
     * INT(3), VARCHAR(n) and BOOLEAN as type affinities and enforces neither length nor size.
     */
    private final String createTaskTableSql = "CREATE TABLE IF NOT EXISTS " +
            TABLE_TASKS + " (" +
            TaskColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            TaskColumns.FILE_NAME + " VARCHAR( 128 ) NOT NULL, " +
            TaskColumns.CONTENT_LENGTH + " INTEGER, " +
            TaskColumns.STATE + " INT( 3 ), " +
            TaskColumns.URL + " VARCHAR( 256 ), " +
            TaskColumns.BYTES_READ + " INTEGER, " +
            TaskColumns.CHUNKS + " INT( 2 ), " +
            TaskColumns.IS_RESUMABLE + " BOOLEAN, " +
            TaskColumns.IS_PRIORITY + " BOOLEAN, " +
            TaskColumns.DIR_PATH + " VARCHAR( 256 )," +
            TaskColumns.SUFFIX + " VARCHAR( 32 ) " +
            "); ";

    /**
     * Chunk ids auto-increment independently of task ids; order within a task comes from begin and
     * end, not from id.
     */
    private final String createChunkTableSql = "CREATE TABLE IF NOT EXISTS " +
            TABLE_CHUNKS + " (" +
            ChunkColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            ChunkColumns.TASK_ID + " INTEGER, " +
            ChunkColumns.BEGIN + " INTEGER, " +
            ChunkColumns.END + " INTEGER, " +
            ChunkColumns.IS_COMPLETED + " BOOLEAN  " +
            "); ";

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersionCode, int newVersionCode) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TASKS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHUNKS);
        onCreate(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTaskTableSql);
        db.execSQL(createChunkTableSql);
    }
}
