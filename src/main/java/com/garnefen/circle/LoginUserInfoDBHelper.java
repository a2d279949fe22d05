package com.garnefen.circle;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The signed-in user's local tables: the group chats joined (GroupChatDBManager) and the
 * permissions the server granted (UserPermissionManager). Each manager opens its own database file
 * through this helper; both tables are created in each.
 */
public class LoginUserInfoDBHelper extends SQLiteOpenHelper {
    public static final String groupChatTable = "group_chat";
    public static final String groupChatIdColumn = "group_id";
    public static final String circleIdColumn = "create_time";
    public static final String groupChatCodeColumn = "group_key";

    public static final String permissionTable = "user_permission";
    public static final String pIdColumn = "p_id";
    public static final String allowColumn = "allow";
    public static final String deauthTextColumn = "deauth_text";

    public LoginUserInfoDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order is the one the managers' "insert or replace ... VALUES(?, ?, ?)" binds.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + groupChatTable + " (" + groupChatIdColumn + " TEXT PRIMARY KEY, "
                + circleIdColumn + " TEXT, " + groupChatCodeColumn + " TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + permissionTable + " (" + pIdColumn + " TEXT PRIMARY KEY, "
                + allowColumn + " INTEGER, " + deauthTextColumn + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
