package com.cyretro.jane.data.migration;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Brings a greenDAO table to the DAO's current schema and keeps its rows: the old table is
 * renamed, the DAO creates the new one, and the columns both have are copied over.
 */
public final class MigrationHelper {

    public static void migrateTable(SQLiteDatabase sqLiteDatabase, Class<? extends AbstractDao<?, ?>> daoClass) {
        Database db = new StandardDatabase(sqLiteDatabase);
        try {
            String table = (String) daoClass.getField("TABLENAME").get(null);
            String temp = table + "_TEMP";
            db.execSQL("DROP TABLE IF EXISTS \"" + temp + "\"");
            db.execSQL("ALTER TABLE \"" + table + "\" RENAME TO \"" + temp + "\"");
            daoClass.getMethod("createTable", Database.class, boolean.class).invoke(null, db, false);
            List<String> common = new ArrayList<>(columns(db, temp));
            common.retainAll(columns(db, table));
            if (!common.isEmpty()) {
                String cols = "\"" + TextUtils.join("\",\"", common) + "\"";
                String targets = cols;
                String values = cols;
                List<String> required = requiredNumericColumns(db, table);
                required.removeAll(common);
                for (String column : required) {
                    targets += ",\"" + column + "\"";
                    values += ",0";
                }
                db.execSQL("INSERT INTO \"" + table + "\" (" + targets + ") SELECT " + values + " FROM \"" + temp + "\"");
            }
            db.execSQL("DROP TABLE \"" + temp + "\"");
        } catch (Exception e) {
            throw new IllegalStateException("can not migrate " + daoClass.getSimpleName(), e);
        }
    }

    private static List<String> requiredNumericColumns(Database db, String table) {
        List<String> names = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        try {
            while (cursor.moveToNext()) {
                String type = cursor.getString(cursor.getColumnIndex("type"));
                if (cursor.getInt(cursor.getColumnIndex("notnull")) == 1
                        && cursor.isNull(cursor.getColumnIndex("dflt_value"))
                        && cursor.getInt(cursor.getColumnIndex("pk")) == 0
                        && ("INTEGER".equalsIgnoreCase(type) || "REAL".equalsIgnoreCase(type))) {
                    names.add(cursor.getString(cursor.getColumnIndex("name")));
                }
            }
        } finally {
            cursor.close();
        }
        return names;
    }

    private static List<String> columns(Database db, String table) {
        Cursor cursor = db.rawQuery("SELECT * FROM \"" + table + "\" LIMIT 0", null);
        try {
            return Arrays.asList(cursor.getColumnNames());
        } finally {
            cursor.close();
        }
    }
}
