/*
 * Builds one greenDAO session over a writable SQLite database and keeps it in a static field, so
 * every caller shares the same DaoSession. initDatabase must run before getDaoSession, which
 * returns null until then.
 */
package cn.garmevio.dblib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.garmevio.dao.DaoMaster;
import cn.garmevio.dao.DaoSession;

/**
 * 数据库工具类
 * 使用GreenDao 进行初始化，用此类来持有同一个会话DaoSession实例
 */
public class DblibUtils {
    private static DaoSession daoSession = null;

    /**
     * 得到DaoSession
     * @return DaoSession 数据库连接会话
     */
    public static DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * 初始化数据库
     * @param context
     */
    public static void initDatabase(Context context){
        DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(context, "jane-db", null);
        SQLiteDatabase db=devOpenHelper.getWritableDatabase();
        DaoMaster master=new DaoMaster(db);
        daoSession=master.newSession();
    }

}
