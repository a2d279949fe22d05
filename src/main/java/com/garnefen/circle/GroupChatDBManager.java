/*
 * Keeps an in-memory list of group chat records (group id, create time, group key) mirrored in one
 * SQLite table reached through LoginUserInfoDBHelper. init must run first: it builds the helper
 * and fills the list from the table through parseCursor. Until then dbHelper is null, so every
 * database step is skipped and, in saveGroupChats, the list is not replaced either.
 * fetchGroupChats pulls the list from the server, replaces both copies through saveGroupChats and
 * then dispatches GROUP_CHAT_CHANGED. Database calls are serialized on one static lock, while the
 * list itself is read and changed outside it.
 */
package com.garnefen.circle;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.taltabex.mqtt.MQTTChat;

import java.util.ArrayList;

import org.json.JSONObject;

public class GroupChatDBManager {
    /**
     * Created lazily on the first getInstance call and shared by every caller from then on.
     */
    private static GroupChatDBManager instance;

    /**
     * Guards the database calls in load, save, add and clear, so a table wipe and its re-inserts
     * are not interleaved with another writer using this class.
     */
    private static final Object lock = new Object();

    /**
     * Static, so the helper built by init is shared by the single instance; it stays null until
     * init runs.
     */
    private static LoginUserInfoDBHelper dbHelper;

    protected static String dbName = "user_info";

    /**
     * Mirror of the table; loadGroupChats replaces it only when the table yields at least one row,
     * so an empty table leaves the current contents in place.
     */
    private ArrayList<GroupChatInfo> groupChats = new ArrayList<GroupChatInfo>();

    /**
     * Opens version 1 of the "user_info" database and immediately loads the stored group chats
     * into memory.
     */
    public void init(Context context) {
        dbHelper = new LoginUserInfoDBHelper(context, dbName, null, 1);
        loadGroupChats();
    }

    public static GroupChatDBManager getInstance() {
        if (instance == null) {
            instance = new GroupChatDBManager();
        }
        return instance;
    }

    /**
     * Reads every row of the group chat table and returns the in-memory list; with no helper, no
     * cursor or no rows it returns the previous list unchanged rather than an empty one.
     */
    public ArrayList<GroupChatInfo> loadGroupChats() {
        if (dbHelper != null) {
            synchronized (lock) {
                Cursor cursor = dbHelper.getReadableDatabase().query(LoginUserInfoDBHelper.groupChatTable, null, null,
                        null, null, null, null, null);
                if (cursor != null) {
                    ArrayList<GroupChatInfo> tempList = parseCursor(cursor);
                    cursor.close();
                    if (tempList != null && tempList.size() > 0) {
                        groupChats = tempList;
                    }
                }
            }
        }
        return groupChats;
    }

    private boolean loading = false;

    public boolean isLoading() {
        return loading;
    }

    /**
     * Runs the server request and waits for its result; returns null when the request yields
     * nothing, otherwise the held list after saving. The loading flag is true only while this
     * runs.
     */
    public ArrayList<GroupChatInfo> fetchGroupChats() {
        loading = true;
        ArrayList<GroupChatInfo> results = null;
        PageDataInfo.GroupChatListInfo circleList = ServiceUtils.getGroupChatList(new JSONObject());
        if (circleList != null) {
            // The event goes out after saving so listeners that call getGroupChats see the new
            // list; when the helper is missing, saveGroupChats does nothing and the old list is
            // returned.
            saveGroupChats(circleList.groups);
            Event.dispatch(EventId.GROUP_CHAT_CHANGED);
            results = groupChats;
            loading = false;
        } else {
            loading = false;
        }
        return results;
    }

    public ArrayList<GroupChatInfo> getGroupChats() {
        return groupChats;
    }

    /**
     * Keeps the caller's list object itself as the held list, wipes the table and inserts each
     * entry again; a failing insert is printed and skipped so the remaining rows are still
     * written. Null input or a missing helper leaves list and table untouched.
     */
    public void saveGroupChats(ArrayList<GroupChatInfo> groups) {
        if (groups != null && dbHelper != null) {
            groupChats = groups;
            synchronized (lock) {
                dbHelper.getWritableDatabase().delete(LoginUserInfoDBHelper.groupChatTable, null, null);
                for (GroupChatInfo info : groupChats) {
                    if (dbHelper != null) {
                        try {
                            // The VALUES list has no column names, so the argument order must
                            // match the table's column order: id, create time, key.
                            String sql = "insert or replace into "
                                    + LoginUserInfoDBHelper.groupChatTable
                                    + " VALUES(?, ?, ?)";
                            dbHelper.getWritableDatabase().execSQL(sql,
                                    new Object[] {info.groupId, info.createTime, info.groupKey});
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Ignored unless all three values are non-empty. The list gets a new entry even when the id is
     * already present, while the table write uses insert or replace.
     */
    public void addGroupChat(String roomId, String createTime, String groupToken) {
        if (!TextUtils.isEmpty(roomId) && !TextUtils.isEmpty(createTime) && !TextUtils.isEmpty(groupToken)) {
            GroupChatInfo tempGroup = new GroupChatInfo(roomId, createTime, groupToken);
            if (groupChats == null) {
                groupChats = new ArrayList<GroupChatInfo>();
            }
            groupChats.add(tempGroup);
            synchronized (lock) {
                if (dbHelper != null) {
                    String sql = "insert or replace into "
                            + LoginUserInfoDBHelper.groupChatTable
                            + " VALUES(?, ?, ?)";
                    dbHelper.getWritableDatabase().execSQL(sql, new Object[] {roomId, createTime, groupToken});
                }
            }
        }
    }

    /**
     * Empties the list first, then the table if the helper exists; with no helper only the
     * in-memory list is cleared.
     */
    public void clear() {
        groupChats.clear();
        synchronized (lock) {
            if (dbHelper != null) {
                dbHelper.getWritableDatabase().delete(LoginUserInfoDBHelper.groupChatTable, null, null);
            }
        }
    }

    /**
     * Besides the local removal, also deletes the room's stored chat messages of type "group"
     * through MQTTChat.
     */
    public void removeGroupChat(String roomId) {
        removeGroupChatLocal(roomId);
        MQTTChat.getInstance().deleteMsg(roomId, "group");
    }

    /**
     * Removes the first entry whose id matches, then rewrites the whole table from the remaining
     * list through saveGroupChats, even when no entry matched.
     */
    public void removeGroupChatLocal(String groupId) {
        if (!TextUtils.isEmpty(groupId)) {
            GroupChatInfo temp = null;
            for (GroupChatInfo info : groupChats) {
                if (groupId.equals(info.groupId)) {
                    temp = info;
                    break;
                }
            }
            if (temp != null) {
                if (groupChats.contains(temp)) {
                    groupChats.remove(temp);
                }
            }
            saveGroupChats(groupChats);
        }
    }

    /**
     * Maps columns by name, not position: groupChatIdColumn to groupId, circleIdColumn to
     * createTime, groupChatCodeColumn to groupKey; other columns are ignored. An empty cursor
     * makes isAfterLast true at once, giving an empty list.
     */
    private static ArrayList<GroupChatInfo> parseCursor(Cursor cursor) {
        ArrayList<GroupChatInfo> result = new ArrayList<GroupChatInfo>();
        cursor.moveToFirst();
        int columnCount = cursor.getColumnCount();
        while (!cursor.isAfterLast()) {
            GroupChatInfo info = new GroupChatInfo();
            for (int i = 0; i < columnCount; i++) {
                String columnName = cursor.getColumnName(i);
                if (columnName.equals(LoginUserInfoDBHelper.groupChatIdColumn)) {
                    info.groupId = cursor.getString(i);
                }
                if (columnName.equals(LoginUserInfoDBHelper.circleIdColumn)) {
                    info.createTime = cursor.getString(i);
                }
                if (columnName.equals(LoginUserInfoDBHelper.groupChatCodeColumn)) {
                    info.groupKey = cursor.getString(i);
                }
            }
            if (info != null) {
                result.add(info);
            }
            cursor.moveToNext();
        }
        return result;
    }

    /**
     * Linear scan by group id; a null or empty list gives false.
     */
    public boolean containsGroupChat(String roomId) {
        if (groupChats != null && groupChats.size() > 0) {
            for (GroupChatInfo info : groupChats) {
                if (info.groupId.equals(roomId)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Returns the id of the first entry whose key equals groupKey, or null when none matches; it
     * reads the list through the singleton rather than this instance.
     */
    public String findGroupId(String groupKey) {
        String groupId = null;
        ArrayList<GroupChatInfo> allGroups = GroupChatDBManager.getInstance().getGroupChats();
        for (GroupChatInfo tempInfo : allGroups) {
            if (tempInfo.groupKey.equals(groupKey)) {
                groupId = tempInfo.groupId;
                break;
            }
        }
        return groupId;
    }

    /**
     * One stored row; the field order matches the insert statements above.
     */
    public static class GroupChatInfo {
        public String groupId;

        public String createTime;

        public String groupKey;

        public GroupChatInfo() {
        }

        public GroupChatInfo(String roomId, String create, String groupToken) {
            groupId = roomId;
            createTime = create;
            groupKey = groupToken;
        }
    }

}
