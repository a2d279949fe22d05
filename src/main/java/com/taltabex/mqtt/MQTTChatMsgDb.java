/*
 * Stores chat messages in one SQLite file, im.db, inside a directory the caller chooses. Each
 * conversation gets its own table, named CHAT_ or GROUP_ plus the peer id, and there is a separate
 * hello table. Almost all table reads and writes get their handle from openTableDb, which reuses a
 * single shared open database (reopening it when the directory changes) and runs ensureTable to
 * create the table or add missing columns. Writers map MQTTChatMsg fields to fixed columns, and
 * cursorToMsgs maps them back. Conversation reads are cached per table by getCachedMsgs; writers
 * clear an entry with putCachedTable(name, null) so the next read reloads it.
 */
package com.taltabex.mqtt;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import com.taltabex.mqtt.entity.MQTTChatMsg;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MQTTChatMsgDb {

    /**
     * Name of the single SQLite file that openDb creates or opens inside whatever directory a
     * caller passes; the chat, group and hello tables all live in this one file rather than in
     * separate files.
     */
    public static final String dbFileName = "im.db";
    /**
     * The one open handle shared by all methods. openDb returns it while cachedDbDir matches the
     * requested directory and it is still open; otherwise it closes it and opens a new one.
     * openTableDb and openUserDb also assign it, so only one database is open at any time.
     */
    private static SQLiteDatabase cachedDatabase;
    /**
     * Directory that cachedDatabase belongs to, compared with String.equals, so "a/b" and "a/b/"
     * count as different directories and the second one forces the shared handle to be closed and
     * reopened.
     */
    private static String cachedDbDir;

    /**
     * Prefix for one-to-one conversation tables. getTableName appends the peer id, so "CHAT_" plus
     * "42" gives CHAT_42. getChatListInfos only summarises tables that start with this prefix or
     * the group prefix.
     */
    public static final String chatTablePrefix = "CHAT_";
    /**
     * Used instead of the chat prefix whenever the message type string equals "group", for example
     * GROUP_42; the same peer id can therefore have both a chat table and a group table.
     */
    public static final String groupTablePrefix = "GROUP_";
    /**
     * Fixed table name without either prefix, so getChatListInfos never treats hello messages as a
     * conversation; only getHelloMsgs and deleteHelloMsg address it.
     */
    public static final String helloTable = "tb_hello";

    // Table columns.

    public static final String idColumn = "_id";
    /**
     * These column names are shared by ensureTable's CREATE statement, the ContentValues writers
     * and cursorToMsgs. Each writer pairs a column with an MQTTChatMsg field (msg_id with groupId,
     * sender with extra, time with receiveTime, and so on), and cursorToMsgs applies the same
     * pairing in reverse. Changing one side therefore needs the other changed too.
     */
    public static final String msgIdColumn = "msg_id";
    public static final String fromColumn = "from_";
    public static final String peerColumn = "peer";
    public static final String senderColumn = "sender";
    public static final String timeColumn = "time";
    public static final String toColumn = "to_";
    public static final String typeColumn = "type";
    public static final String extraColumn = "extra";
    public static final String msgOwnTypeColumn = "msg_own_type";
    public static final String userIdColumn = "user_id";
    public static final String sendStatusColumn = "send_status";
    public static final String readStatusColumn = "read_status";
    public static final String soundReadStatusColumn = "sound_read_status";
    public static final String textContentColumn = "text_content";
    public static final String tipsContentColumn = "tips_content";
    public static final String imgUrlColumn = "img_url";
    public static final String imgThumbColumn = "img_thumb";
    public static final String imgPathColumn = "img_path";
    public static final String imgThumbPathColumn = "img_thumb_path";
    public static final String soundUrlColumn = "sound_url";
    public static final String soundPathColumn = "sound_path";
    public static final String soundLengthColumn = "sound_length";
    public static final String videoUrlColumn = "video_url";
    public static final String videoPathColumn = "video_path";
    /**
     * Only updateMsgs writes this column, from fileName; saveMsg, saveChatMsg and updateMsg leave
     * it out. cursorToMsgs reads it back into fileName.
     */
    public static final String sysContentColumn = "sys_content";


    /**
     * Log tag used by markMsgsRead and markRecentRead when they log lock state or a failed
     * statement.
     */
    static final String TAG = MQTTChatMsgDb.class.getSimpleName();


    /**
     * One entry of the in-memory table cache: a table name and the array last loaded for it.
     * putCachedTable only overwrites msgs, so a cleared table keeps its entry with a null array,
     * which getCachedTable reports the same way as a table that was never cached.
     */
    private static class CachePair {
        public String key;
        public MQTTChatMsg[] msgs;

        public CachePair(String key, MQTTChatMsg[] msgArray) {
            this.key = key;
            this.msgs = msgArray;
        }
    }

    /**
     * Summary of one conversation, built by getChatListInfos and by the older getChatList: the
     * peer, the message to show as latest, an unread count and flags.
     */
    public static class ChatListInfo {
        public String peerId;
        public MQTTChatMsg lastMsg;
        /**
         * Stays "client" unless getChatListInfos finds that the chosen lastMsg has latitude
         * "group"; getChatList never changes it.
         */
        public String chatType = "client";
        /**
         * Counting differs by builder: getChatListInfos counts rows with read_status 0 and
         * msg_own_type 2, while getChatList counts every row with read_status 0.
         */
        public int unreadCount = 0;
        /**
         * Set only by getChatList, when any loaded row has send_status 0.
         */
        public boolean sendPending;
        public boolean flagged;
        /**
         * Filled by getChatListInfos with up to five of the newest messages by receiveTime, oldest
         * of those first.
         */
        public ArrayList<MQTTChatMsg> recentMsgs;
    }

    /**
     * Guards cachePairs. getCachedMsgs takes dbLock first and then this lock; getCachedTable and
     * putCachedTable take this lock alone and never wait for dbLock, which keeps the two locks
     * from being waited on in opposite orders.
     */
    private static final Object cacheLock = new Object();
    /**
     * Searched linearly by table name. It grows by one entry for each distinct table name that is
     * ever cached or cleared, and entries are overwritten in place after that.
     */
    public static ArrayList<CachePair> cachePairs = new ArrayList<CachePair>();

    /**
     * Serialises use of the shared cachedDatabase and its transactions. Java monitors are
     * reentrant, so a method holding it (for example saveChatMsg) can call getCachedMsgs or
     * getMsgsRange, which lock it again, without blocking itself.
     */
    private static final Object dbLock = new Object();

    /*
     * Save messages for msg table.
     */

    public static long saveMsg(MQTTChatMsg msg, String tableDir, String tableName){

        // Inserts or updates msg in the table named exactly tableName. Returns one of: the insert
        // row id, the update's affected-row count, or -1. It returns -1 on empty arguments, a
        // directory that can't be made, a table that can't be opened, a duplicate msg_id, or any
        // exception. Unlike saveChatMsg, it neither clears the cache entry nor writes the new row
        // id back into msg.
        long result = -1;
        synchronized (dbLock) {
            // tableDir is the directory that holds im.db, not a file path; the table itself is
            // created inside that file by openTableDb.
            if (TextUtils.isEmpty(tableDir) || TextUtils.isEmpty(tableName))
                return result;

            File file = new File(tableDir);
            // mkdirs also creates missing parent directories; if creation fails, nothing is opened
            // and -1 is returned.
            if (!file.exists()) {
                if (!file.mkdirs())
                    return result;
            }

            SQLiteDatabase db = openTableDb(tableDir, tableName);
            if (db == null) {
                return result;
            }

            try {
                ContentValues values = new ContentValues();

                // The thirteen columns written for every message type. The field-to-column pairing
                // here must match cursorToMsgs, or a saved value comes back in a different field.
                values.put(msgIdColumn, msg.groupId);
                values.put(fromColumn, msg.senderName);
                values.put(peerColumn, msg.content);
                values.put(senderColumn, msg.extra);
                values.put(timeColumn, msg.receiveTime);
                values.put(toColumn, msg.latitude);
                values.put(typeColumn, msg.address);
                values.put(msgOwnTypeColumn, msg.status);
                values.put(userIdColumn, msg.nickname);
                values.put(sendStatusColumn, msg.direction);
                values.put(readStatusColumn, msg.readState);
                values.put(soundReadStatusColumn, msg.flags);
                values.put(extraColumn, msg.poiName);

                // Type-specific columns depend on msg.address, so it must be non-null; equals on a
                // null address throws into the catch below and the method returns -1. "text" and
                // "draft" both store soundUrl in text_content. An address matching none of the six
                // types stores only the common columns.
                if (msg.address.equals("text")) {
                    values.put(textContentColumn, msg.soundUrl);
                }
                if (msg.address.equals("draft")) {
                    values.put(textContentColumn, msg.soundUrl);
                }
                if (msg.address.equals("tips")) {
                    values.put(tipsContentColumn, msg.soundDuration);
                }
                if (msg.address.equals("image")) {
                    values.put(imgThumbColumn, msg.videoCover);
                    values.put(imgUrlColumn, msg.videoUrl);
                    values.put(imgThumbPathColumn, msg.cardName);
                    values.put(imgPathColumn, msg.cardId);
                }
                if (msg.address.equals("sound")) {
                    values.put(soundUrlColumn, msg.cardAvatar);
                    values.put(soundPathColumn, msg.cardExtra);
                    values.put(soundLengthColumn, msg.customType);
                }
                if (msg.address.equals("video")) {
                    values.put(videoUrlColumn, msg.customData);
                    values.put(videoPathColumn, msg.announceText);
                }

                //  According to _id to decide whether to update or insert the message .

                if (containsRowIdInTable(tableDir, tableName, msg.timestamp)) {
                    // msg.timestamp carries the row's _id. When a row with that _id is among the
                    // cached or loaded rows, it is overwritten in place. containsRowIdInTable
                    // returns false for ids of 0 or below, so a fresh message with timestamp 0
                    // always reaches the insert branch.
                    result = db.update(quoteTable(tableName), values, idColumn + "=?", new String[]{"" + msg.timestamp});
                } else {
                    // Duplicate guard: if a message's msg_id (groupId) is already among the
                    // checked rows, the message is skipped. result stays -1, so callers see it as
                    // not saved.
                    if (containsMsgIdInTable(tableDir, tableName, msg.groupId)) {
                        Log.v("mqtt", "msg_id exsit");
                    } else {
                        // SQLiteDatabase.insert returns the new rowid, or -1 if the insert fails.
                        result = db.insert(quoteTable(tableName), null, values);
                    }
                }

            } catch (Exception ex) {
                return result;
            }
        }
        return result;
    }

    public static long saveChatMsg(MQTTChatMsg msg, String tableDir, String peerId) {

        // Saves a conversation message into CHAT_<peerId>, or into GROUP_<peerId> when
        // msg.latitude is "group". Returns the insert row id, the update count or -1. After an
        // insert the new row id is copied into msg.timestamp, so the caller's object can later be
        // updated or deleted by _id.
        long result = -1;
        synchronized (dbLock) {
            if (TextUtils.isEmpty(tableDir) || TextUtils.isEmpty(peerId))
                return result;

            File file = new File(tableDir);
            if (!file.exists()) {
                if (!file.mkdirs())
                    return result;
            }

            String tableName = MQTTChatMsgDb.chatTablePrefix + peerId;
            // "group".equals tolerates a null latitude, which selects the chat table; the name is
            // built exactly as getTableName would build it.
            if ("group".equals(msg.latitude)) {
                tableName = MQTTChatMsgDb.groupTablePrefix + peerId;
            }

            SQLiteDatabase db = openTableDb(tableDir, tableName);
            if (db == null) {
                return result;
            }

            try {
                ContentValues values = new ContentValues();

                // Same field-to-column mapping and type switch as saveMsg; the two must be kept
                // identical so rows written through either method read back the same way.
                values.put(msgIdColumn, msg.groupId);
                values.put(fromColumn, msg.senderName);
                values.put(peerColumn, msg.content);
                values.put(senderColumn, msg.extra);
                values.put(timeColumn, msg.receiveTime);
                values.put(toColumn, msg.latitude);
                values.put(typeColumn, msg.address);
                values.put(msgOwnTypeColumn, msg.status);
                values.put(userIdColumn, msg.nickname);
                values.put(sendStatusColumn, msg.direction);
                values.put(readStatusColumn, msg.readState);
                values.put(soundReadStatusColumn, msg.flags);
                values.put(extraColumn, msg.poiName);

                if (msg.address.equals("text")) {
                    values.put(textContentColumn, msg.soundUrl);
                }
                if (msg.address.equals("draft")) {
                    values.put(textContentColumn, msg.soundUrl);
                }
                if (msg.address.equals("tips")) {
                    values.put(tipsContentColumn, msg.soundDuration);
                }
                if (msg.address.equals("image")) {
                    values.put(imgThumbColumn, msg.videoCover);
                    values.put(imgUrlColumn, msg.videoUrl);
                    values.put(imgThumbPathColumn, msg.cardName);
                    values.put(imgPathColumn, msg.cardId);
                }
                if (msg.address.equals("sound")) {
                    values.put(soundUrlColumn, msg.cardAvatar);
                    values.put(soundPathColumn, msg.cardExtra);
                    values.put(soundLengthColumn, msg.customType);
                }
                if (msg.address.equals("video")) {
                    values.put(videoUrlColumn, msg.customData);
                    values.put(videoPathColumn, msg.announceText);
                }

                //  According to _id to decide whether to update or insert the message .

                long rowResult;
                // containsRowId checks the cached array for the table. If there is none, it loads
                // one through getCachedMsgs, which reads at most the last 1000 rows in scan order.
                // Only rows in that window can be matched by _id here.
                boolean updated = containsRowId(tableDir, peerId, msg.latitude, msg.timestamp);
                if (updated) {
                    // The update count, usually 1 or 0, goes into rowResult. Because updated is
                    // true on this branch, msg.timestamp keeps its id below.
                    rowResult = db.update(quoteTable(tableName), values, idColumn + "=?", new String[]{"" + msg.timestamp});
                } else {
                    // Same msg_id duplicate check as saveMsg, but against the conversation's
                    // cached rows. A duplicate yields -1.
                    if (containsMsgId(tableDir, peerId, msg.latitude, msg.groupId)) {
                        Log.v("mqtt", "msg_id exsit");
                        rowResult = -1;
                    } else {
                        rowResult = db.insert(quoteTable(tableName), null, values);
                    }
                }

                // reset the cached table
                putCachedTable(tableName, null);

                // The cache was cleared just above, because the lookups may have filled it before
                // the write; the next getCachedMsgs reloads from disk. Only the non-update path
                // writes back, since on update rowResult is a row count, not an id. Example:
                // insert returns 57, so msg.timestamp becomes 57; a skipped duplicate sets it to
                // -1.
                if (!updated) {
                    msg.timestamp = rowResult;
                }
                result = rowResult;

            } catch (Exception ex) {
                return result;
            }
        }
        return result;
    }


    /*
     * Mark the messages of a chat read.
     */

    public static boolean markMsgsRead(String tableDir, String userId, String msgType){
        // Sets read_status to 1 for each row of the user's chat or group table that is in the
        // cached set (up to 1000 rows, from getCachedMsgs), inside one transaction, then clears
        // the cache entry. Returns true once the loop has run; individual statement failures are
        // only logged.
        synchronized (dbLock) {
            if (TextUtils.isEmpty(tableDir) || TextUtils.isEmpty(userId))
                return false;

            boolean result = false;
            File file = new File(tableDir);
            if (!file.exists()) {
                if (!file.mkdirs())
                    return result;
            }

            String tableName = MQTTChatMsgDb.chatTablePrefix + userId;
            if ("group".equals(msgType)) {
                tableName = MQTTChatMsgDb.groupTablePrefix + userId;
            }

            SQLiteDatabase db = openTableDb(tableDir, tableName);
            if (db == null) {
                return result;
            }

            // Rows come from the cache rather than a fresh query, so the _id values used are those
            // of the last load. When the table is empty the shared handle is closed and false is
            // returned; openDb reopens it on the next call because isOpen is then false.
            final MQTTChatMsg[] array = MQTTChatMsgDb.getCachedMsgs(tableDir, userId, msgType);
            if (array == null || array.length == 0) {
                if (db.isOpen()) {
                    db.close();
                }
                return result;
            }

            // just for update the readStatus
            if (!db.isDbLockedByOtherThreads() && !db.isDbLockedByCurrentThread()) {
                // The transaction starts only when no thread holds the connection's lock;
                // otherwise the method logs and returns false without touching any row.
                db.beginTransaction(); // manually start transaction.
            } else {
                Log.v(TAG, "isDbLockedByOtherThreads: " + db.isDbLockedByOtherThreads() + "  isDbLockedByOtherThreads: " + db.isDbLockedByCurrentThread());
                return result;
            }

            for (int i = 0; i < array.length; i++) {

                MQTTChatMsg msg = array[i];
                // Rows without a msg_id or a sender are skipped and keep their current read
                // status.
                if (msg == null || TextUtils.isEmpty(msg.groupId) ||
                        TextUtils.isEmpty(msg.extra)) {
                    continue;
                }

                // The where value is the long read from _id, so it is emitted as a bare number.
                // Example output: update "CHAT_42" set read_status='1' where _id=57.
                StringBuilder updateStr = new StringBuilder();

                updateStr.append("update ");
                updateStr.append(quoteTable(tableName));
                updateStr.append(" set ");
                updateStr.append("read_status");
                updateStr.append("=");
                updateStr.append("'1'");
                updateStr.append(" where ");
                updateStr.append("_id");
                updateStr.append("=");
                updateStr.append(msg.timestamp);

                String sql = updateStr.toString();
                try {
                    db.execSQL(sql);
                } catch (SQLiteException sqle) {
                    Log.v(TAG, sqle.getMessage());
                }
            }

            // Marked successful even when some execSQL calls threw, so every update that did run
            // is committed together.
            db.setTransactionSuccessful();
            db.endTransaction();

            // reset the cached table
            putCachedTable(tableName, null);

            result = true;

            return result;
        }
    }

    public static boolean markRecentRead(String tableDir, String tableName){
        // Same procedure as markMsgsRead, but for an explicit table name, and it reads rows
        // straight from getMsgsRange instead of going through the cache.
        synchronized (dbLock) {
            if (TextUtils.isEmpty(tableDir) || TextUtils.isEmpty(tableName))
                return false;

            boolean result = false;
            File file = new File(tableDir);
            if (!file.exists()) {
                if (!file.mkdirs())
                    return result;
            }

            SQLiteDatabase db = openTableDb(tableDir, tableName);
            if (db == null) {
                return result;
            }

            // getMsgsRange(…, 0, 1000) returns the last 1000 rows. With 1500 rows, the offset is
            // 1500 - 1000 - 0 = 500, so rows 500 to 1499 are marked and the first 500 keep their
            // read status.
            final MQTTChatMsg[] array = MQTTChatMsgDb.getMsgsRange(tableDir, tableName, 0, 1000);
            if (array == null || array.length == 0) {
                if (db.isOpen()) {
                    db.close();
                }
                return result;
            }

            // just for update the readStatus
            if (!db.isDbLockedByOtherThreads() && !db.isDbLockedByCurrentThread()) {
                db.beginTransaction(); // manually start transaction.
            } else {
                Log.v(TAG, "isDbLockedByOtherThreads: " + db.isDbLockedByOtherThreads() + "  isDbLockedByOtherThreads: " + db.isDbLockedByCurrentThread());
                return result;
            }

            for (int i = 0; i < array.length; i++) {

                MQTTChatMsg msg = array[i];
                if (msg == null || TextUtils.isEmpty(msg.groupId) ||
                        TextUtils.isEmpty(msg.extra)) {
                    continue;
                }

                StringBuilder updateStr = new StringBuilder();

                updateStr.append("update ");
                updateStr.append(quoteTable(tableName));
                updateStr.append(" set ");
                updateStr.append("read_status");
                updateStr.append("=");
                updateStr.append("'1'");
                updateStr.append(" where ");
                updateStr.append("_id");
                updateStr.append("=");
                updateStr.append(msg.timestamp);

                String sql = updateStr.toString();
                try {
                    db.execSQL(sql);
                } catch (SQLiteException sqle) {
                    Log.v(TAG, sqle.getMessage());
                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();

            // reset the cached table
            putCachedTable(tableName, null);

            result = true;

            return result;
        }
    }

    public static String getTableName(String userId, String msgType){
        // Maps a peer id and message type to its table: ("42", "group") gives GROUP_42, and any
        // other type, including null, gives CHAT_42. A null userId becomes the text null through
        // string concatenation, giving CHAT_null.
        String tableName = MQTTChatMsgDb.chatTablePrefix + userId;
        if ("group".equals(msgType)) {
            tableName = MQTTChatMsgDb.groupTablePrefix + userId;
        }
        return tableName;
    }

    /**
     * Update msg's sound read status.
     */

    public static boolean markSoundRead(MQTTChatMsg msg, String tableDir, String tableName) {
        // Sets sound_read_status to 1 for one message. Here the database directory is
        // tableDir/tableName, and it must already exist; a missing directory returns false without
        // being created.
        synchronized (dbLock) {
            if (TextUtils.isEmpty(tableDir) || TextUtils.isEmpty(tableName)
                    || TextUtils.isEmpty(msg.extra)) {
                return false;
            }

            boolean result = false;
            // This layout, with the table in its own subdirectory, matches getAllMsgs and
            // getMsgsByOwnType rather than saveChatMsg.
            File file = new File(tableDir + "/" + tableName);
            if (!file.exists()) {
                return result;
            }

            SQLiteDatabase db = openTableDb(tableDir + "/" + tableName, tableName);
            if (db == null) {
                return result;
            }

            try {
                // mark the sound read status
                ContentValues values = new ContentValues();
                values.put(soundReadStatusColumn, 1);

                // A non-zero timestamp selects the row by _id; otherwise msg_id is used, and with
                // neither the method returns false. The update count is ignored, so true is
                // returned even when no row matched.
                if (msg.timestamp != 0) {
                    db.update(quoteTable(tableName), values, idColumn + "=?", new String[]{"" + msg.timestamp});
                } else if (!TextUtils.isEmpty(msg.groupId)) {
                    db.update(quoteTable(tableName), values, msgIdColumn + "=?", new String[]{"" + msg.groupId});
                } else {
                    return result;
                }

                result = true;
            } catch (Exception ex) {
                return result;
            }
            return result;
        }
    }

    /**
     * Update a saved message by its _id.
     */

    public static boolean updateMsg(MQTTChatMsg msg, String tableDir, String tableName) {
        // Overwrites the common and type-specific columns of the row whose _id equals
        // msg.timestamp. Returns true even if no row matched. sys_content is not part of this
        // update.
        synchronized (dbLock) {
            if (TextUtils.isEmpty(tableDir) || TextUtils.isEmpty(tableName)
                    || TextUtils.isEmpty(msg.extra)) {
                return false;
            }

            boolean result = false;
            File file = new File(tableDir);
            if (!file.exists()) {
                if (!file.mkdirs())
                    return result;
            }

            // Here tableName is a peer id, not a full table name. For example, "42" with latitude
            // "group" targets GROUP_42.
            String tableNameNew = MQTTChatMsgDb.getTableName(tableName, msg.latitude);

            SQLiteDatabase db = openTableDb(tableDir, tableNameNew);
            if (db == null) {
                return result;
            }

            try {
                ContentValues values = new ContentValues();

                values.put(msgIdColumn, msg.groupId);
                values.put(fromColumn, msg.senderName);
                values.put(peerColumn, msg.content);
                values.put(senderColumn, msg.extra);
                values.put(timeColumn, msg.receiveTime);
                values.put(toColumn, msg.latitude);
                values.put(typeColumn, msg.address);
                values.put(msgOwnTypeColumn, msg.status);
                values.put(userIdColumn, msg.nickname);
                values.put(sendStatusColumn, msg.direction);
                values.put(readStatusColumn, msg.readState);
                values.put(soundReadStatusColumn, msg.flags);
                values.put(extraColumn, msg.poiName);

                // Same type switch as saveMsg. update only touches the keys present in values, so
                // columns belonging to other message types keep their stored values.
                if (msg.address.equals("text")) {
                    values.put(textContentColumn, msg.soundUrl);
                }
                if (msg.address.equals("draft")) {
                    values.put(textContentColumn, msg.soundUrl);
                }
                if (msg.address.equals("tips")) {
                    values.put(tipsContentColumn, msg.soundDuration);
                }
                if (msg.address.equals("image")) {
                    values.put(imgThumbColumn, msg.videoCover);
                    values.put(imgUrlColumn, msg.videoUrl);
                    values.put(imgThumbPathColumn, msg.cardName);
                    values.put(imgPathColumn, msg.cardId);
                }
                if (msg.address.equals("sound")) {
                    values.put(soundUrlColumn, msg.cardAvatar);
                    values.put(soundPathColumn, msg.cardExtra);
                    values.put(soundLengthColumn, msg.customType);
                }
                if (msg.address.equals("video")) {
                    values.put(videoUrlColumn, msg.customData);
                    values.put(videoPathColumn, msg.announceText);
                }

                // Update the message by its _id.
                db.update(quoteTable(tableNameNew), values, idColumn + "=?", new String[]{"" + msg.timestamp});

                // Reached only if no exception was thrown; a failed statement prints its trace and
                // returns false.
                result = true;
            } catch (Exception ex) {
                ex.printStackTrace();
                return result;
            }
            return result;
        }
    }

    /*
     * Update saved messages by their _id.
     */

    public static boolean updateMsgs(MQTTChatMsg[] msgs, String tableDir, String tableName, String msgType) {
        Log.v("chatdb", "dir--->" + tableDir);
        // Rewrites whole rows by _id for a batch of messages, in one transaction, in the table
        // chosen by getTableName(tableName, msgType), then clears that cache entry. Unlike
        // updateMsg, every column including sys_content is written regardless of msg.address, with
        // empty strings for absent text.
        synchronized (dbLock) {
            if (TextUtils.isEmpty(tableDir) || msgs == null || msgs.length == 0)
                return false;

            boolean result = false;
            File file = new File(tableDir);
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    return result;
                }
            }

            // tableName is a peer id here too, turned into CHAT_ or GROUP_ form by msgType for the
            // whole batch.
            String tableNameNew = MQTTChatMsgDb.getTableName(tableName, msgType);

            SQLiteDatabase db = openTableDb(tableDir, tableNameNew);
            if (db == null) {
                return result;
            }

            String sql = "";
            // A statement that throws only prints its trace; the remaining statements still run
            // and all successful ones commit together.
            db.beginTransaction(); // manually start transaction.
            for (int i = 0; i < msgs.length; i++) {

                MQTTChatMsg msg = msgs[i];
                // Messages without a positive _id or without a sender can't be matched to a stored
                // row and are skipped.
                if (msg == null || msg.timestamp <= 0 || TextUtils.isEmpty(msg.extra)) {
                    continue;
                }

                // soundUrl is written to text_content; it is prepared separately so an empty or
                // null value becomes ''.
                String soundUrl = "";
                if (!TextUtils.isEmpty(msg.soundUrl)) {
                    soundUrl = msg.soundUrl.replace("'", "''");
                }

                // quotes in the values are doubled so they stay inside the SQL literals
                StringBuilder sqlBuf = new StringBuilder();
                sqlBuf.append("update ");
                sqlBuf.append(quoteTable(tableNameNew));
                sqlBuf.append(" set ");
                sqlBuf.append(msgIdColumn);
                sqlBuf.append("=");
                sqlBuf.append("'");
                sqlBuf.append(TextUtils.isEmpty(msg.groupId) ? "" : msg.groupId.replace("'", "''"));
                sqlBuf.append("'");
                sqlBuf.append(",");
                sqlBuf.append(fromColumn);
                sqlBuf.append("=");
                sqlBuf.append("'");
                // String.valueOf turns a null field into the text "null", which is then stored.
                // Fields checked with TextUtils.isEmpty become an empty string instead.
                sqlBuf.append(String.valueOf(msg.senderName).replace("'", "''"));
                sqlBuf.append("'");
                sqlBuf.append(",");
                sqlBuf.append(peerColumn);
                sqlBuf.append("=");
                sqlBuf.append("'");
                sqlBuf.append(String.valueOf(msg.content).replace("'", "''"));
                sqlBuf.append("'");
                sqlBuf.append(",");
                sqlBuf.append(senderColumn);
                sqlBuf.append("=");
                sqlBuf.append("'");
                sqlBuf.append(msg.extra.replace("'", "''"));
                sqlBuf.append("'");
                sqlBuf.append(",");
                sqlBuf.append(timeColumn);
                sqlBuf.append("=");
                sqlBuf.append("'");
                // Numeric fields are quoted too. SQLite's integer affinity converts text such as
                // '1700' back to an integer in integer-typed columns like time.
                sqlBuf.append(msg.receiveTime);
                sqlBuf.append("'");
                sqlBuf.append(",");
                sqlBuf.append(toColumn);
                sqlBuf.append("=");
                sqlBuf.append("'");
                sqlBuf.append(String.valueOf(msg.latitude).replace("'", "''"));
                sqlBuf.append("'");
                sqlBuf.append(",");
                sqlBuf.append(typeColumn);
                sqlBuf.append("=");
                sqlBuf.append("'");
                sqlBuf.append(String.valueOf(msg.address).replace("'", "''"));
                sqlBuf.append("'");
                sqlBuf.append(",");
                sqlBuf.append(extraColumn);
                sqlBuf.append("=");
                sqlBuf.append("'");
                sqlBuf.append(TextUtils.isEmpty(msg.poiName) ? "" : msg.poiName.replace("'", "''"));
                sqlBuf.append("'");
                sqlBuf.append(",");
                sqlBuf.append(msgOwnTypeColumn);
                sqlBuf.append("=");
                sqlBuf.append("'");
                sqlBuf.append(msg.status);
                sqlBuf.append("'");
                sqlBuf.append(",");
                sqlBuf.append(userIdColumn);
                sqlBuf.append("=");
                sqlBuf.append("'");
                sqlBuf.append(TextUtils.isEmpty(msg.nickname) ? "" : msg.nickname.replace("'", "''"));
                sqlBuf.append("'");
                sqlBuf.append(",");
                sqlBuf.append(sendStatusColumn);
                sqlBuf.append("=");
                sqlBuf.append("'");
                sqlBuf.append(msg.direction);
                sqlBuf.append("'");
                sqlBuf.append(",");
                sqlBuf.append(readStatusColumn);
                sqlBuf.append("=");
                sqlBuf.append("'");
                sqlBuf.append(msg.readState);
                sqlBuf.append("'");
                sqlBuf.append(",");
                sqlBuf.append(soundReadStatusColumn);
                sqlBuf.append("=");
                sqlBuf.append("'");
                sqlBuf.append(msg.flags);
                sqlBuf.append("'");
                sqlBuf.append(",");
                sqlBuf.append(textContentColumn);
                sqlBuf.append("=");
                sqlBuf.append("'");
                sqlBuf.append(soundUrl);
                sqlBuf.append("'");
                sqlBuf.append(",");
                sqlBuf.append(tipsContentColumn);
                sqlBuf.append("=");
                sqlBuf.append("'");
                sqlBuf.append(String.valueOf(msg.soundDuration).replace("'", "''"));
                sqlBuf.append("'");
                sqlBuf.append(",");
                sqlBuf.append(imgUrlColumn);
                sqlBuf.append("=");
                sqlBuf.append("'");
                sqlBuf.append(TextUtils.isEmpty(msg.videoUrl) ? "" : msg.videoUrl.replace("'", "''"));
                sqlBuf.append("'");
                sqlBuf.append(",");
                sqlBuf.append(imgThumbColumn);
                sqlBuf.append("=");
                sqlBuf.append("'");
                sqlBuf.append(TextUtils.isEmpty(msg.videoCover) ? "" : msg.videoCover.replace("'", "''"));
                sqlBuf.append("'");
                sqlBuf.append(",");
                sqlBuf.append(imgPathColumn);
                sqlBuf.append("=");
                sqlBuf.append("'");
                sqlBuf.append(TextUtils.isEmpty(msg.cardId) ? "" : msg.cardId.replace("'", "''"));
                sqlBuf.append("'");
                sqlBuf.append(",");
                sqlBuf.append(imgThumbPathColumn);
                sqlBuf.append("=");
                sqlBuf.append("'");
                sqlBuf.append(TextUtils.isEmpty(msg.cardName) ? "" : msg.cardName.replace("'", "''"));
                sqlBuf.append("'");
                sqlBuf.append(",");
                sqlBuf.append(soundUrlColumn);
                sqlBuf.append("=");
                sqlBuf.append("'");
                sqlBuf.append(TextUtils.isEmpty(msg.cardAvatar) ? "" : msg.cardAvatar.replace("'", "''"));
                sqlBuf.append("'");
                sqlBuf.append(",");
                sqlBuf.append(soundPathColumn);
                sqlBuf.append("=");
                sqlBuf.append("'");
                sqlBuf.append(TextUtils.isEmpty(msg.cardExtra) ? "" : msg.cardExtra.replace("'", "''"));
                sqlBuf.append("'");
                sqlBuf.append(",");
                sqlBuf.append(soundLengthColumn);
                sqlBuf.append("=");
                sqlBuf.append("'");
                sqlBuf.append(msg.customType);
                sqlBuf.append("'");
                sqlBuf.append(",");
                sqlBuf.append(videoUrlColumn);
                sqlBuf.append("=");
                sqlBuf.append("'");
                sqlBuf.append(TextUtils.isEmpty(msg.customData) ? "" : msg.customData.replace("'", "''"));
                sqlBuf.append("'");
                sqlBuf.append(",");
                sqlBuf.append(sysContentColumn);
                sqlBuf.append("=");
                sqlBuf.append("'");
                sqlBuf.append(TextUtils.isEmpty(msg.fileName) ? "" : msg.fileName.replace("'", "''"));
                sqlBuf.append("'");
                sqlBuf.append(" where ");
                sqlBuf.append(idColumn);
                sqlBuf.append("=");
                // _id goes in as an unquoted number, so the where clause compares directly with
                // the integer primary key.
                sqlBuf.append(msg.timestamp);
                sql = sqlBuf.toString();
                try {
                    db.execSQL(sql);
                } catch (SQLiteException sqle) {
                    sqle.printStackTrace();
                }
            }
            // Committed even if some statements failed; the cache is cleared only after the
            // transaction ends.
            db.setTransactionSuccessful();
            db.endTransaction();

            // reset the cached table
            MQTTChatMsgDb.putCachedTable(tableNameNew, null);

            result = true;

            return result;
        }
    }

    public static boolean deleteMsgDir(String rootDir, String tableName) {
        // Deletes rootDir/tableName only when it is a directory. java.io.File.delete removes only
        // an empty directory, so one still holding im.db is kept and false is returned.
        boolean success = false;

        do {
            if (TextUtils.isEmpty(rootDir) || TextUtils.isEmpty(tableName))
                break;
            File file = new File(rootDir + "/" + tableName);
            if (!file.exists())
                break;
            if (!file.isDirectory())
                break;

            // success reflects File.delete's own result; there is no recursive removal of
            // contents.
            success = file.delete();

        } while (false);

        return success;
    }

    /**
     * To delete a user's history messages.
     */

    public static boolean deleteUserMsgs(String peerId, String tablePath) {
        // Deletes every row whose user_id equals peerId, then clears that cache entry. success
        // starts true, so null arguments, a missing or non-directory path, an unopened database
        // and a thrown delete are the only ways to get false.
        boolean success = true;

        synchronized (dbLock) {
            do {
                if (tablePath == null || peerId == null) {
                    success = false;
                    break;
                }

                File file = new File(tablePath);
                if (!file.exists()) {
                    success = false;
                    break;
                }
                if (!file.isDirectory()) {
                    success = false;
                    break;
                }

                SQLiteDatabase db = openTableDb(tablePath, peerId);
                if (db == null) {
                    success = false;
                    break;
                }

                try {
                    // peerId is used both as the table name and as the user_id value, the same
                    // pairing that getMsgs and countMsgsInTable use.
                    db.delete(quoteTable(peerId), userIdColumn + "=?", new String[]{peerId});
                    // reset the cached table
                    putCachedTable(peerId, null);
                } catch (Exception ex) {
                    success = false;
                }
            } while (false);
        }
        return success;
    }

    /**
     * To delete a message by msg_id.
     */

    public static boolean deleteMsgByMsgId(MQTTChatMsg msg, String dirFile) {
        // Deletes every row whose msg_id equals msg.groupId. The do-while(false) lets each failed
        // check break to the single return of false.
        boolean success = false;

        synchronized (dbLock) {
            do {
                String dir = dirFile;
                if (dir == null)
                    break;

                File file = new File(dir);
                if (msg == null || msg.groupId == null || !file.exists() || !file.isDirectory())
                    break;

                String userId = msg.nickname;
                // The table comes from msg.nickname and msg.latitude; for example, nickname "42"
                // with latitude "group" gives GROUP_42.
                String tableName = MQTTChatMsgDb.getTableName(userId, msg.latitude);

                SQLiteDatabase db = openTableDb(dir, tableName);
                if (db == null)
                    break;

                try {
                    db.delete(quoteTable(tableName), msgIdColumn + "=?", new String[]{msg.groupId});

                    // reset the cached table
                    MQTTChatMsgDb.putCachedTable(tableName, null);
                    success = true;
                } catch (Exception ex) {
                    break;
                }
            } while (false);
        }
        return success;
    }

    /**
     * To delete a message by _id.
     */

    public static boolean deleteMsgByRowId(MQTTChatMsg msg, String dirFile) {
        // Same as deleteMsgByMsgId but keyed on _id from msg.timestamp. A timestamp that matches
        // no row deletes nothing, yet true is still returned because the delete count is not
        // checked.
        boolean success = false;

        synchronized (dbLock) {
            do {
                String dir = dirFile;
                if (dir == null)
                    break;

                File file = new File(dir);
                if (msg == null || !file.exists() || !file.isDirectory())
                    break;

                String userId = msg.nickname;
                String tableName = MQTTChatMsgDb.getTableName(userId, msg.latitude);

                SQLiteDatabase db = openTableDb(dir, tableName);
                if (db == null)
                    break;

                try {
                    // The id is passed as a string argument; SQLite compares it with the integer
                    // primary key after applying the column's integer affinity.
                    db.delete(quoteTable(tableName), idColumn + "=?", new String[]{String.valueOf(msg.timestamp)});

                    // reset the cached table
                    MQTTChatMsgDb.putCachedTable(tableName, null);
                    success = true;
                } catch (Exception ex) {
                    break;
                }
            } while (false);
        }
        return success;
    }

    /**
     * To delete a hello message according to msgId
     */

    public static boolean deleteHelloMsg(MQTTChatMsg msg, String dirFile) {
        // Deletes by msg_id from the fixed hello table and clears its cache entry.
        boolean success = false;

        synchronized (dbLock) {
            do {
                String dir = dirFile;
                if (dir == null)
                    break;

                File file = new File(dir);
                if (msg == null || msg.groupId == null || !file.exists() || !file.isDirectory())
                    break;

                SQLiteDatabase db = openTableDb(dir, helloTable);
                if (db == null)
                    break;

                try {
                    // The deleted-row count is ignored, so true means only that the statement ran.
                    db.delete(helloTable, msgIdColumn + "=?", new String[]{msg.groupId});

                    // reset the cached table
                    MQTTChatMsgDb.putCachedTable(helloTable, null);
                    success = true;
                } catch (Exception ex) {
                    break;
                }
            } while (false);
        }
        return success;
    }

    /**
     * To judge whether a message has exist in the db.
     */

    public static boolean containsRowId(String dir, String userId, String msgType, long rowID) {
        // Looks up an _id among the rows held for a conversation: the cached array if present,
        // otherwise getCachedMsgs, which loads up to the last 1000 rows and caches them. Rows get
        // positive ids from the autoincrement key, and ids of 0 or below return false at once.
        boolean contains = false;
        if (rowID <= 0)
            return contains;

        MQTTChatMsg[] msgs = getCachedTable(MQTTChatMsgDb.getTableName(userId, msgType));
        if (msgs == null) {
            msgs = getCachedMsgs(dir, userId, msgType);
        }
        if (msgs != null) {
            for (int i = 0; i < msgs.length; i++)
                if (msgs[i].timestamp != 0 && msgs[i].timestamp == rowID) {
                    contains = true;
                    break;
                }
        }
        return contains;
    }

    /**
     * Same lookup source as containsRowId, matching msg_id by exact string equality. Empty ids
     * never match, whether in the argument or in a row.
     */
    public static boolean containsMsgId(String dir, String userId, String msgType, String msgId) {
        boolean contains = false;
        if (TextUtils.isEmpty(msgId))
            return contains;

        MQTTChatMsg[] msgs = getCachedTable(MQTTChatMsgDb.getTableName(userId, msgType));
        if (msgs == null) {
            msgs = getCachedMsgs(dir, userId, msgType);
        }
        if (msgs != null) {
            for (int i = 0; i < msgs.length; i++)
                if (!TextUtils.isEmpty(msgs[i].groupId)
                        && msgs[i].groupId.equals(msgId)) {
                    contains = true;
                    break;
                }
        }
        return contains;
    }

    /**
     * Variant by explicit table name, used by saveMsg. It uses the cache only if another path
     * already filled it; otherwise it reads up to the last 1000 rows through getMsgsRange without
     * storing them.
     */
    public static boolean containsMsgIdInTable(String tableDir, String tableName, String msgId) {
        boolean contains = false;
        if (TextUtils.isEmpty(msgId))
            return contains;

        MQTTChatMsg[] msgs = getCachedTable(tableName);
        if (msgs == null) {
            msgs = getMsgsRange(tableDir, tableName, 0, 1000);
        }
        if (msgs != null) {
            for (int i = 0; i < msgs.length; i++)
                if (!TextUtils.isEmpty(msgs[i].groupId)
                        && msgs[i].groupId.equals(msgId)) {
                    contains = true;
                    break;
                }
        }
        return contains;
    }

    /**
     * Same as containsMsgIdInTable but matches _id. doainrName is the database directory passed on
     * to getMsgsRange.
     */
    public static boolean containsRowIdInTable(String doainrName, String tableName, long rowID) {
        boolean contains = false;
        if (rowID <= 0)
            return contains;

        MQTTChatMsg[] msgs = getCachedTable(tableName);
        if (msgs == null) {
            // load up to 1000 messages
            msgs = getMsgsRange(doainrName, tableName, 0, 1000);
        }
        if (msgs != null) {
            for (int i = 0; i < msgs.length; i++)
                if (msgs[i].timestamp != 0 && msgs[i].timestamp == rowID) {
                    contains = true;
                    break;
                }
        }
        return contains;
    }

    /*
     * Delete all messages with a user and self.
     */

    public static boolean clearChatTable(String tableDir, String userId, String other) {

        // The third argument acts as the message type, so "group" clears GROUP_<userId> and
        // anything else clears CHAT_<userId>.
        String tableName = MQTTChatMsgDb.getTableName(userId, other);

        return clearTable(tableDir, tableName);
    }

    public static boolean clearTable(String tableDir, String tableName) {
        // Deletes every row but keeps the table, so later writes need no schema setup. Returns
        // false when the directory is missing or is not a directory.
        boolean success = false;
        synchronized (dbLock) {
            do {
                if (tableDir == null)
                    break;
                File file = new File(tableDir);
                if (!file.exists())
                    break;
                if (!file.isDirectory())
                    break;

                SQLiteDatabase db = openTableDb(tableDir, tableName);
                if (db == null)
                    break;

                try {
                    db.delete(quoteTable(tableName), null, null);
                    // reset the cached table
                    putCachedTable(tableName, null);
                    success = true;
                } catch (Exception ex) {
                    break;
                } finally {
                    // deleteOnExit registers the directory for removal when the JVM exits. It sits
                    // in the finally, so registration happens on success and failure alike; like
                    // File.delete, it only removes an empty directory.
                    file.deleteOnExit();
                }
            } while (false);
        }
        return success;
    }

    /**
     * Count msgs
     */

    public static int countMsgs(String dirPath) {
        // A null table name counts every row of the table that quoteTable(null) names, as traced
        // in countMsgsInTable.
        return countMsgsInTable(dirPath, null);
    }

    public static int countMsgsInTable(String dirPath, String tableName) {
        // Counts rows whose user_id equals tableName in the table of that name. For a null name it
        // counts all rows of the table quoteTable names, which is "null" because String.valueOf
        // maps null to that text; openTableDb creates that table if absent. Returns 0 on any
        // failure.
        synchronized (dbLock) {

            SQLiteDatabase db = openTableDb(dirPath, tableName);
            if (db == null)
                return 0;
            try {

                String aSql = "select count(*) from ";
                String where_aSql = " where ";

                Cursor cursor;
                // The name is bound as a ? argument for the user_id comparison, while the table
                // identifier itself goes through quoteTable.
                if (tableName != null) {
                    cursor = db.rawQuery(aSql + quoteTable(tableName) + where_aSql
                                    + userIdColumn + "=?",
                            new String[]{tableName});
                } else {
                    cursor = db.rawQuery(aSql + quoteTable(tableName), null);
                }

                int count = 0;
                if (cursor == null)
                    return count;

                // count(*) always yields exactly one row, so moving to the first row and reading
                // column 0 is enough.
                cursor.moveToFirst();
                count = cursor.getInt(0);
                cursor.close();
                return count;
            } catch (Exception ex) {
                // count stays 0 on failure
            }
            return 0;
        }
    }

    public static MQTTChatMsg[] getCardMsgs(String tableDir, String tableName) {
        // Returns the rows of tableName whose user_id equals tableName and whose msg_own_type is
        // the text "card". Returns null when none match or a step fails.
        MQTTChatMsg[] msgs = null;
        synchronized (dbLock) {
        do {
            if (tableDir == null)
                break;
            File file = new File(tableDir);

            if (!file.exists()) {
                if (!file.mkdirs())
                    break;
            }

            SQLiteDatabase db = openTableDb(tableDir, tableName);
            if (db == null)
                break;
            try {
                String where = null;
                String[] args = null;
                // With a null tableName, both the where clause and its arguments stay null, so the
                // query has no filter.
                if (tableName != null) {
                    where = userIdColumn + "=? AND " + msgOwnTypeColumn + "=?";
                    args = new String[]{tableName, "card"};
                }
                Cursor cursor = db.query(quoteTable(tableName), null, where, args, null, null, null, null);
                if (cursor == null)
                    break;

                ArrayList<MQTTChatMsg> allMsgs = cursorToMsgs(cursor);
                cursor.close();

                // An empty result becomes null rather than a zero-length array, the same
                // convention as the other array readers here.
                if (allMsgs.size() > 0) {
                    msgs = allMsgs.toArray(new MQTTChatMsg[allMsgs.size()]);
                }
            } catch (Exception ex) {
                break;
            }
        } while (false);

        }
        return msgs;
    }

    /**
     * Get the messages of a table whose user_id is the table name.
     */

    public static MQTTChatMsg[] getMsgs(String tableDir, String tableName) {
        // Reads the rows of the table named tableName whose user_id equals that same name. They
        // stay in the table's scan order, minus the rows cursorToMsgs drops for having no sender
        // or time.
        synchronized (dbLock) {
            MQTTChatMsg[] msgs = null;
            do {
                if (TextUtils.isEmpty(tableDir) || TextUtils.isEmpty(tableName))
                    break;

                File file = new File(tableDir);
                if (!file.exists()) {
                    if (!file.mkdirs())
                        break;
                }

                // The table name doubles as the user_id filter value.
                String userId = tableName;

                SQLiteDatabase db = openTableDb(tableDir, tableName);
                if (db == null)
                    break;
                try {
                    Cursor cursor = db.query(quoteTable(tableName), null, userIdColumn + "=?", new String[]{userId}, null, null, null, null);
                    if (cursor == null)
                        break;

                    ArrayList<MQTTChatMsg> allMsgs = cursorToMsgs(cursor);
                    cursor.close();

                    if (allMsgs.size() > 0) {
                        msgs = allMsgs.toArray(new MQTTChatMsg[allMsgs.size()]);
                    }
                } catch (Exception ex) {
                    break;
                }
            } while (false);

            return msgs;
        }
    }

    public static MQTTChatMsg[] getAllMsgs(String tableDir, String tableName) {
        // Reads every row of a table whose database sits in its own subdirectory,
        // tableDir/tableName, created if missing. This differs from getMsgs, which opens tableDir
        // directly.
        synchronized (dbLock) {
            MQTTChatMsg[] msgs = null;
            do {
                if (TextUtils.isEmpty(tableDir) || TextUtils.isEmpty(tableName))
                    break;

                // mkdirs creates this per-table directory on first read, so the method can create
                // an empty database and table as a side effect.
                File file = new File(tableDir + "/" + tableName);
                if (!file.exists()) {
                    if (!file.mkdirs())
                        break;
                }

                SQLiteDatabase db = openTableDb(tableDir + "/" + tableName, tableName);
                if (db == null)
                    break;
                try {
                    String queryStr = "select *  from " + quoteTable(tableName);
                    Cursor cursor = db.rawQuery(queryStr, null);

                    if (cursor == null)
                        break;

                    ArrayList<MQTTChatMsg> allMsgs = cursorToMsgs(cursor);
                    cursor.close();

                    if (allMsgs.size() > 0) {
                        msgs = allMsgs.toArray(new MQTTChatMsg[allMsgs.size()]);
                    }
                } catch (Exception ex) {
                    break;
                }
            } while (false);

            return msgs;
        }
    }

    public static MQTTChatMsg[] getMsgsByOwnType(String tableDir, String tableName, boolean isSelf) {
        // Uses the same per-table subdirectory layout as getAllMsgs, filtered on msg_own_type: 1
        // when isSelf is true, 2 otherwise. The two branches differ only in that value.
        synchronized (dbLock) {
            MQTTChatMsg[] msgs = null;
            do {
                if (TextUtils.isEmpty(tableDir) || TextUtils.isEmpty(tableName))
                    break;

                File file = new File(tableDir + "/" + tableName);
                if (!file.exists()) {
                    if (!file.mkdirs())
                        break;
                }

                SQLiteDatabase db = openTableDb(tableDir + "/" + tableName, tableName);
                if (db == null)
                    break;
                try {
                    String queryStr;
                    if (isSelf) {
                        // The literal 1 is compared with a varchar column; SQLite applies the
                        // column's text affinity to the literal, so stored '1' values match.
                        queryStr = "select *  from " + quoteTable(tableName) + " where " + msgOwnTypeColumn + "=1";
                        Cursor cursor = db.rawQuery(queryStr, null);
                        if (cursor != null) {
                            ArrayList<MQTTChatMsg> allMsgs = cursorToMsgs(cursor);
                            cursor.close();
                            if (allMsgs.size() > 0) {
                                msgs = allMsgs.toArray(new MQTTChatMsg[allMsgs.size()]);
                            }
                        }
                    } else {
                        queryStr = "select *  from " + quoteTable(tableName) + " where " + msgOwnTypeColumn + "=2";
                        Cursor cursor = db.rawQuery(queryStr, null);
                        if (cursor != null) {
                            ArrayList<MQTTChatMsg> allMsgs = cursorToMsgs(cursor);
                            cursor.close();
                            if (allMsgs.size() > 0) {
                                msgs = allMsgs.toArray(new MQTTChatMsg[allMsgs.size()]);
                            }
                        }
                    }

                } catch (Exception ex) {
                    break;
                }
            } while (false);

            return msgs;
        }
    }

    /**
     * Query chat list.
     */

    @Deprecated
    public static ChatListInfo[] getChatList(String tableDir, String tableName) {
        // Older chat-list builder over one table in tableDir/tableName. It collects each distinct
        // user_id, then loads up to 100 rows from a table named after that id in the same
        // database. For each id it counts rows with read_status 0, flags any with send_status 0,
        // and keeps the last loaded row as lastMsg.
        ChatListInfo[] pairs = null;
        do {
            if (TextUtils.isEmpty(tableDir) || TextUtils.isEmpty(tableName))
                break;

            String tableDirNew = tableDir + "/" + tableName;

            SQLiteDatabase db = openTableDb(tableDirNew, tableName);
            if (db == null)
                break;

            try {

                ArrayList<ChatListInfo> pairList = new ArrayList<ChatListInfo>();
                // On an empty result, isAfterLast is already true after moveToFirst, so the loop
                // body never runs.
                Cursor cursor = db.rawQuery("select distinct " + userIdColumn +
                        " from " + quoteTable(tableName), null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // get the userId
                        ChatListInfo p = new ChatListInfo();
                        p.peerId = cursor.getString(0);
                        pairList.add(p);
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
                for (int i = 0; i < pairList.size(); i++) {
                    ChatListInfo p = pairList.get(i);
                    MQTTChatMsg[] msgs = getMsgsRange(tableDirNew, p.peerId, 0, 100);
                    if (msgs == null) {
                        // Ids whose table yields nothing are dropped. Stepping i back after remove
                        // keeps the next entry from being skipped: removing index 2 of 5 moves the
                        // old index 3 to 2, which the next pass then visits.
                        pairList.remove(i);
                        i--;
                        continue;
                    }
                    for (int j = 0; j < msgs.length; j++) {
                        MQTTChatMsg msg = msgs[j];
                        if (msg.readState == 0) {
                            p.unreadCount++;
                        }
                        if (msg.direction == 0) {
                            p.sendPending = true;
                        }
                        // lastMsg is the last row in getMsgsRange order, not sorted by time as in
                        // getChatListInfos.
                        if (j == msgs.length - 1) {
                            p.lastMsg = msg;
                        }
                    }
                }
                pairs = pairList.toArray(new ChatListInfo[pairList.size()]);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } while (false);

        return pairs;
    }

    /**
     * Get the messages of the hello table, newest first.
     */
    public static ArrayList<MQTTChatMsg> getHelloMsgs(String tableDir) {
        // Reads every hello-table row and returns them sorted by receiveTime, newest first.
        // Returns null if the directory can't be made, the table can't be opened or the query
        // throws, and an empty list when the table has no usable rows.
        synchronized (dbLock) {
            do {
                if (tableDir == null)
                    break;

                File file = new File(tableDir);
                if (!file.exists()) {
                    if (!file.mkdirs())
                        break;
                }

                SQLiteDatabase db = openTableDb(tableDir, helloTable);
                if (db == null)
                    break;
                try {
                    Cursor cursor = db.query(helloTable, null, null, null, null, null, null, null);
                    if (cursor == null)
                        break;

                    ArrayList<MQTTChatMsg> allMsgs = cursorToMsgs(cursor);
                    if (allMsgs != null && allMsgs.size() > 0) {
                        // sort by time, newest first
                        Collections.sort(allMsgs, Collections.reverseOrder(new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                return compareMsgs((MQTTChatMsg) o1, (MQTTChatMsg) o2);
                            }

                            public int compareMsgs(final MQTTChatMsg a,
                                                   final MQTTChatMsg b) {
                                // Compares ascending by receiveTime with explicit comparisons;
                                // subtracting two long times and casting to int could change the
                                // sign. reverseOrder then flips the result to newest first.
                                return (a.receiveTime > b.receiveTime ? 1 : (a.receiveTime == b.receiveTime ? 0 : -1));
                            }
                        }));
                    }
                    cursor.close();
                    // The messages were copied out of the cursor before sorting, so closing it
                    // first does not affect the returned list.
                    return allMsgs;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    break;
                }
            } while (false);
        }
        return null;
    }

    public static ChatListInfo[] getChatListExcludingHello(String dirName) {
        // Keeps conversations whose last message is not a hello: a lastMsg.poiName holding JSON
        // with "type":"sayHello" excludes the entry. A poiName that is not valid JSON is logged
        // and the entry kept, so each entry with a lastMsg lands in exactly one of this list and
        // getHelloChatList.
        ChatListInfo[] chatListInfos = getChatListInfos(dirName);
        ArrayList<ChatListInfo> cliSays = new ArrayList<>();
        // A null from getChatListInfos is returned as null; an empty array gives an empty array.
        if (chatListInfos != null && chatListInfos.length >= 0) {
            for (ChatListInfo cli : chatListInfos) {
                if (cli.lastMsg != null) {
                    if (!TextUtils.isEmpty(cli.lastMsg.poiName)) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(cli.lastMsg.poiName);
                            if (jsonObject.has("type")) {
                                if ("sayHello".equals(jsonObject.getString("type"))) {
                                    continue;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    cliSays.add(cli);
                }
            }
            return cliSays.toArray(new ChatListInfo[cliSays.size()]);
        }
        return null;
    }

    public static ChatListInfo[] getHelloChatList(String dirName) {
        // Complement of getChatListExcludingHello. Only entries whose lastMsg.poiName parses as
        // JSON with type sayHello are kept; an empty or unparsable poiName excludes the entry.
        ChatListInfo[] chatListInfos = getChatListInfos(dirName);
        ArrayList<ChatListInfo> cliSays = new ArrayList<>();
        if (chatListInfos != null && chatListInfos.length >= 0) {
            for (ChatListInfo cli : chatListInfos) {
                if (cli.lastMsg != null) {
                    if (TextUtils.isEmpty(cli.lastMsg.poiName)) {
                        continue;
                    }
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(cli.lastMsg.poiName);
                        if (jsonObject.has("type")) {
                            if ("sayHello".equals(jsonObject.getString("type"))) {
                                cliSays.add(cli);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return cliSays.toArray(new ChatListInfo[cliSays.size()]);
        }
        return null;
    }

    public static ArrayList<String> getTableNames(String dbDir) {
        // Lists every table name in im.db under dbDir in alphabetical order, including the
        // sqlite_sequence table that SQLite keeps for AUTOINCREMENT keys. Returns null when the
        // database can't be opened.
        ArrayList<String> list = new ArrayList<>();
        SQLiteDatabase db = openDb(dbDir);
        if (db != null) {
            //query all tables' name from db
            Cursor tables = db.rawQuery(
                    "select name from sqlite_master where type='table' order by name",
                    null);
            while (tables.moveToNext()) {
                String table = tables.getString(0);
                list.add(table);
            }
            tables.close();
            return list;
        } else {
            // the db not exist
            return null;
        }
    }

    public static ChatListInfo[] getChatListInfos(String dbDir) {
        // Builds one ChatListInfo per CHAT_ or GROUP_ table: it lists tables from sqlite_master,
        // loads up to the last 500 rows of each, sorts them by receiveTime, and fills lastMsg, the
        // recent messages, the unread count and the peer. Tables with no usable rows, or that
        // throw, are left out. Null is returned only for an empty or missing directory or an
        // unopened database.
        synchronized (dbLock) {
            ChatListInfo[] pairs = null;
            do {
                if (TextUtils.isEmpty(dbDir))
                    break;

                File file = new File(dbDir);
                // Unlike most readers here, this method does not create a missing directory, since
                // there would be nothing in it to list.
                if (!file.exists())
                    break;

                SQLiteDatabase db = openDb(dbDir);
                if (db == null)
                    break;

                //query all tables' name from db
                ArrayList<String> tableNameList = new ArrayList<>();
                Cursor tables = db.rawQuery(
                        "select name from sqlite_master where type='table' order by name",
                        null);
                try {
                    while (tables.moveToNext()) {
                        String table = tables.getString(0);
                        tableNameList.add(table);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                tables.close();

                ArrayList<ChatListInfo> pairList = new ArrayList<ChatListInfo>();
                for (String tableName : tableNameList) {

                    // The prefix test skips tb_hello, sqlite_sequence and any other table in the
                    // file.
                    if (!tableName.startsWith(chatTablePrefix)
                            && !tableName.startsWith(groupTablePrefix)) {
                        continue;
                    }

                    try {
                        MQTTChatMsg[] msgs = getMsgsRange(dbDir, tableName, 0, 500);
                        if (msgs == null) {
                            continue;
                        }
                        ChatListInfo p = new ChatListInfo();
                        // Arrays.asList wraps msgs without copying, so sorting sortedList also
                        // reorders msgs. The unread loop below therefore walks msgs in time order,
                        // and its last draft match is the newest draft.
                        List<MQTTChatMsg> sortedList = Arrays.asList(msgs);
                        // according to created time to sort
                        Collections.sort(sortedList, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                return compareMsgs((MQTTChatMsg) o1, (MQTTChatMsg) o2);
                            }

                            public int compareMsgs(final MQTTChatMsg a,
                                                   final MQTTChatMsg b) {
                                return (a.receiveTime > b.receiveTime ? 1 : (a.receiveTime == b.receiveTime ? 0 : -1));
                            }
                        });
                        // After the ascending sort, the last element has the largest receiveTime.
                        p.lastMsg = sortedList.get(sortedList.size() - 1);
                        // This is how many recent messages to keep, capped at 5. With 3 rows it is
                        // 3 and the loop copies indexes 0 to 2; with 12 rows it is 5 and the loop
                        // copies 7 to 11, oldest first.
                        int startIndex = sortedList.size() < 5 ? sortedList.size() : 5;
                        p.recentMsgs = new ArrayList<>();
                        for (int i = sortedList.size() - startIndex; i < sortedList.size(); i++) {
                            p.recentMsgs.add(sortedList.get(i));
                        }
                        for (int j = 0; j < msgs.length; j++) {
                            MQTTChatMsg msg = msgs[j];
                            // Unread means read_status 0 on a row whose msg_own_type is 2, the
                            // same value getMsgsByOwnType selects when isSelf is false.
                            if (msg.readState == 0 && msg.status == 2) {
                                p.unreadCount++;
                            }
                            // A draft row, if any, replaces the time-based lastMsg, so a
                            // conversation with a draft shows it as its latest entry. address must
                            // be non-null here; otherwise the exception drops the whole table from
                            // the list.
                            if (msg.address.equals("draft")) {
                                p.lastMsg = msg;
                            }
                        }

                        // The peer comes from the chosen lastMsg: the peer column (content) for
                        // group chats, or user_id (nickname) otherwise, in which case chatType
                        // stays "client".
                        if ("group".equals(p.lastMsg.latitude)) {
                            p.chatType = "group";
                            p.peerId = p.lastMsg.content;
                        } else {
                            p.peerId = p.lastMsg.nickname;
                        }

                        pairList.add(p);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                pairs = pairList.toArray(new ChatListInfo[pairList.size()]);
            } while (false);
            return pairs;
        }
    }

    /**
     * Get messages from db.
     */

    @Deprecated
    public static MQTTChatMsg[] getMsgsRange(String tableDir, String tableName, int beginDay, int lengthDay) {
        // Returns a window of rows counted back from the end of the table in scan order. beginDay
        // rows are skipped at the end, and up to lengthDay rows before them are returned. Example:
        // count 120, beginDay 20, lengthDay 50 gives offset 120 - 50 - 20 = 50 and limit "50,50",
        // which is rows 50 to 99.
        synchronized (dbLock) {
            MQTTChatMsg[] msgs = null;
            do {
                if (tableDir == null)
                    break;
                File file = new File(tableDir);

                if (!file.exists()) {
                    if (!file.mkdirs())
                        break;
                }

                SQLiteDatabase db = openTableDb(tableDir, tableName);
                if (db == null)
                    break;
                try {

                    String aSql = "select count(*) from ";
                    Cursor cursor = db.rawQuery(aSql + quoteTable(tableName), null);
                    int count = 0;
                    if (cursor != null) {
                        cursor.moveToFirst();
                        count = cursor.getInt(0);
                        cursor.close();
                    }

                    // An empty table returns null before any limit is built, so count is at least
                    // 1 from here on.
                    if (count == 0) {
                        return null;
                    }

                    String limit;
                    if (beginDay != -1 && lengthDay > 0 && count > 0) {
                        int offset = 0;
                        // A window reaching past the first row is shortened rather than shifted.
                        // Count 30, beginDay 0, lengthDay 50 gives index -20, so 30 rows from
                        // offset 0. Count 10, beginDay 20, lengthDay 5 gives index -15 and a
                        // length of -10, clamped to 0, which returns null below.
                        int index = count - lengthDay - beginDay;
                        if (index < 0) {
                            lengthDay += index;
                            if (lengthDay < 0) {
                                lengthDay = 0;
                            }
                        } else {
                            offset = index;
                        }
                        limit = offset + "," + lengthDay;
                    } else {
                        // With beginDay -1 or a negative lengthDay, the window is replaced by the
                        // first 1000 rows.
                        limit = "1000";
                    }

                    // Reached after clamping or when the caller passed 0; either way no rows are
                    // requested.
                    if (lengthDay == 0) {
                        return null;
                    }


                    // No ORDER BY is given, so the window follows the order in which SQLite
                    // returns the rows.
                    cursor = db.query(quoteTable(tableName), null,
                            null,
                            null, null, null, null, limit);
                    if (cursor == null)
                        break;

                    ArrayList<MQTTChatMsg> allMsgs = cursorToMsgs(cursor);
                    cursor.close();

                    if (allMsgs.size() > 0) {
                        msgs = allMsgs.toArray(new MQTTChatMsg[allMsgs.size()]);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            } while (false);

            return msgs;
        }
    }

    /**
     * Get messages which is sent from self or received from another with range.
     */

    @Deprecated
    public static MQTTChatMsg[] getMsgsByTypeRange(String tableDir, boolean msgType, int beginDay, int lengthDay) {
        // Same window arithmetic as getMsgsRange, but both the count and the read filter on
        // msg_own_type: "1" when msgType is true, "2" when it is false. The table used is the one
        // named by the empty string, which openTableDb creates if absent.
        synchronized (dbLock) {
            MQTTChatMsg[] msgs = null;
            do {
                if (tableDir == null)
                    break;
                File file = new File(tableDir);

                if (!file.exists()) {
                    if (!file.mkdirs())
                        break;
                }

                SQLiteDatabase db = openTableDb(tableDir, "");
                if (db == null)
                    break;
                try {
                    // The filter value is bound as a string argument, matching the varchar type of
                    // msg_own_type.
                    String resultStatus = "1";
                    if (!msgType) {
                        resultStatus = "2";
                    }
                    String aSql = "select count(*) from ";
                    String where_aSql = " where ";
                    // The count uses the same filter as the read below, so the window arithmetic
                    // works over matching rows only.
                    Cursor cursor = db.rawQuery(aSql + quoteTable("") + where_aSql + msgOwnTypeColumn + "=?", new String[]{resultStatus});
                    int count = 0;
                    if (cursor != null) {
                        cursor.moveToFirst();
                        count = cursor.getInt(0);
                        cursor.close();
                    }

                    if (count == 0) {
                        return null;
                    }

                    String limit;
                    if (beginDay != -1 && lengthDay > 0 && count > 0) {
                        int offset = 0;
                        int index = count - lengthDay - beginDay;
                        if (index < 0) {
                            lengthDay += index;
                            if (lengthDay < 0) {
                                lengthDay = 0;
                            }
                        } else {
                            offset = index;
                        }
                        limit = offset + "," + lengthDay;
                    } else {
                        limit = "1000";
                    }

                    if (lengthDay == 0) {
                        return null;
                    }


                    cursor = db.query(quoteTable(""), null,
                            msgOwnTypeColumn + "=?",
                            new String[]{resultStatus}, null, null, null, limit);
                    if (cursor == null)
                        break;

                    ArrayList<MQTTChatMsg> allMsgs = cursorToMsgs(cursor);
                    cursor.close();

                    if (allMsgs.size() > 0) {
                        msgs = allMsgs.toArray(new MQTTChatMsg[allMsgs.size()]);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            } while (false);

            return msgs;
        }
    }

    public static MQTTChatMsg[] getLatestMsgs(String tableDir, String tableName, int count1) {
        // Returns the last count1 rows, in scan order, whose user_id equals tableName, or all of
        // them when there are fewer. Example: with 40 matching rows and count1 15, index is 25 and
        // the limit is "25,15"; with count1 60, index stays 0 and "0,60" returns all 40. A count1
        // of 0 returns null.
        synchronized (dbLock) {
            MQTTChatMsg[] msgs = null;
            do {
                if (tableDir == null)
                    break;
                File file = new File(tableDir);

                if (!file.exists()) {
                    if (!file.mkdirs())
                        break;
                }

                SQLiteDatabase db = openTableDb(tableDir, tableName);
                if (db == null)
                    break;
                try {
                    String where = null;
                    String[] args = null;

                    // The table name doubles as the user_id filter. A null name removes the filter
                    // for both the count and the read.
                    if (tableName != null) {
                        where = userIdColumn + "=?";
                        args = new String[]{tableName};
                    }

                    String aSql = "select count(*) from ";
                    String where_aSql = " where ";
                    Cursor cursor;
                    if (where != null) {
                        cursor = db.rawQuery(aSql + quoteTable(tableName) + where_aSql + where, args);
                    } else {
                        cursor = db.rawQuery(aSql + quoteTable(tableName), null);
                    }
                    int count = 0;
                    if (cursor != null) {
                        cursor.moveToFirst();
                        count = cursor.getInt(0);
                        cursor.close();
                    }

                    if (count == 0) {
                        return null;
                    }

                    int index = 0;
                    // The offset is set only when there are more rows than requested; otherwise
                    // the read starts at the first row.
                    if (count1 < count) {
                        index = count - count1;
                    }

                    String limit = index + "," + count1;

                    // Checked after building the limit but before querying, so a zero request
                    // never reaches the database.
                    if (count1 == 0) {
                        return null;
                    }
                    cursor = db.query(quoteTable(tableName), null,
                            where,
                            args, null, null, null, limit);

                    if (cursor == null) {
                        break;
                    }

                    ArrayList<MQTTChatMsg> allMsgs = cursorToMsgs(cursor);
                    cursor.close();

                    if (allMsgs.size() > 0) {
                        msgs = allMsgs.toArray(new MQTTChatMsg[allMsgs.size()]);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            } while (false);

            return msgs;
        }
    }

    public static MQTTChatMsg[] getCachedMsgs(String tableDir, String userId, String msgType) {
        // Returns the cached array for the conversation table. On a miss it loads up to the last
        // 1000 rows with getMsgsRange and caches them. The returned array is the cached one
        // itself, so changes to its elements show up in later reads until the entry is cleared.
        MQTTChatMsg[] msgs = null;
        do {
            synchronized (dbLock) {
                if (tableDir == null)
                    break;

                File file = new File(tableDir);
                if (!file.exists()) {
                    if (!file.mkdirs())
                        break;
                }

                synchronized (cacheLock) {
                    do {
                        // The check and the load run while both locks are held, so two threads
                        // can't load the same table at once.
                        if (MQTTChatMsgDb.getCachedTable(MQTTChatMsgDb.getTableName(userId, msgType)) != null) {
                            // return the cached table
                            msgs = MQTTChatMsgDb.getCachedTable(MQTTChatMsgDb.getTableName(userId, msgType));
                            break;
                        }

                        String tableName = MQTTChatMsgDb.getTableName(userId, msgType);
                        // An empty table gives null and is not cached, so every call for it
                        // queries the database again.
                        MQTTChatMsg[] gotMsgs = getMsgsRange(tableDir, tableName, 0, 1000);
                        if (gotMsgs != null) {
                            MQTTChatMsgDb.putCachedTable(tableName, gotMsgs);

                            msgs = gotMsgs;
                        }
                    } while (false);
                }
            }
        } while (false);

        return msgs;
    }

    /**
     * Get messages before a specified time.
     */

    public static ArrayList<MQTTChatMsg> getMsgsBeforeTime(String tableDir, String userId, String msgType, long time, int count) {
        // Pages back through a conversation. It selects rows whose time is at or before the given
        // time, ordered by time ascending, and returns the last count of them, oldest first. Rows
        // whose time equals the given time are included. Returns null when nothing matches or a
        // step fails.
        synchronized (dbLock) {
            do {
                if (tableDir == null)
                    break;

                File file = new File(tableDir);
                if (!file.exists()) {
                    if (!file.mkdirs())
                        break;
                }

                String tableName = MQTTChatMsgDb.getTableName(userId, msgType);

                SQLiteDatabase db = openTableDb(tableDir, tableName);
                if (db == null)
                    break;

                try {

                    String where = null;
                    String[] args = null;
                    // A time of 0 or less drops the filter, which yields the newest count messages
                    // of the table.
                    if (time > 0) {
                        where = timeColumn + "<=?";
                        args = new String[]{"" + time};
                    }

                    // Ordering by the time column here, rather than relying on scan order, makes
                    // "last count" mean the newest by time.
                    Cursor cursor = db.query(quoteTable(tableName), null,
                            where,
                            args, null, null, timeColumn, null);
                    if (cursor == null)
                        break;

                    ArrayList<MQTTChatMsg> allMsgs = cursorToMsgs(cursor);
                    cursor.close();


                    if (allMsgs.size() > 0) {
                        // the msgIndex start to get msgs
                        int headMsgIndex = allMsgs.size() - count;
                        int tailMsgIndex = allMsgs.size() - 1;
                        int cachedMsgsNum = allMsgs.size();
                        // init the one page msgs
                        ArrayList<MQTTChatMsg> arraylist = new ArrayList<>();
                        if (headMsgIndex <= 0)
                            headMsgIndex = 0;

                        // add the last messages up to count
                        for (int i = headMsgIndex; i < cachedMsgsNum;
                             i++) {
                            arraylist.add(allMsgs.get(i));
                        }

                        return arraylist;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            } while (false);
        }
        return null;
    }


    /**
     * Migrate the msgs of the legacy per-user databases into the chat tables.
     */

    public static void migrateMsgs(String oldDir, String tableName, String msgType) {
        // Copies messages from legacy databases into the conversation tables through saveChatMsg.
        // Each legacy database sits in a subdirectory of oldDir and holds a msgs table in msgs.db.
        // The destination directory is msgType + "/" + tableName.
        synchronized (dbLock) {
            do {
                if (TextUtils.isEmpty(oldDir))
                    break;

                File oldFileDir = new File(oldDir);
                if (!oldFileDir.exists())
                    break;

                // Only subdirectories are examined; plain files in oldDir are skipped by the check
                // below.
                File [] files = oldFileDir.listFiles();
                for (File file : files) {
                    if (!file.isDirectory()) {
                        continue;
                    }

                    // A failure in one legacy database is printed, and the loop moves on to the
                    // next directory.
                    try {

                        MQTTChatMsg[] msgs = loadLegacyMsgs(file.getAbsolutePath());
                        if (msgs != null) {
                            for (MQTTChatMsg msg : msgs) {
                                // Every message of one legacy database goes to the same peer,
                                // msgs[0].content. Each legacy _id arrives as msg.timestamp, so a
                                // destination row with the same _id is updated; otherwise the
                                // message is inserted unless its msg_id already exists.
                                saveChatMsg(msg, msgType + "/" + tableName, msgs[0].content);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } while (false);
        }
    }

    private static MQTTChatMsg[] loadLegacyMsgs(String dirName) {
        synchronized (dbLock) {
            do {
                // Opens dirName/msgs.db read-only as its own handle, separate from the shared
                // cachedDatabase. openDatabase throws when the file is missing, and migrateMsgs
                // catches that per directory.
                SQLiteDatabase db = SQLiteDatabase.openDatabase(
                        dirName + "/msgs.db", null,
                        SQLiteDatabase.OPEN_READONLY);
                if (db == null)
                    break;

                try {

                    String aSql = "select count(*) from ";
                    Cursor cursor = db.rawQuery(aSql + "msgs", null);
                    int count = 0;
                    if (cursor != null) {
                        cursor.moveToFirst();
                        count = cursor.getInt(0);
                        cursor.close();
                    }

                    // The return runs inside the try, so the finally still closes the handle.
                    if (count == 0) {
                        return null;
                    }

                    cursor = db.query("msgs", null, null, null, null, null, null, null);
                    if (cursor == null)
                        break;

                    ArrayList<MQTTChatMsg> allMsgs = cursorToMsgs(cursor);
                    cursor.close();

                    if (allMsgs.size() > 0) {
                        return allMsgs.toArray(new MQTTChatMsg[allMsgs.size()]);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    db.close();
                }
            } while (false);

            return null;
        }
    }

    private static MQTTChatMsg[] getCachedTable(String tableName) {
        // Linear search by exact table name. Returns null both for a table never cached and for
        // one cleared with putCachedTable(name, null).
        synchronized (cacheLock) {
            for (CachePair pair : cachePairs) {
                if (pair.key.equals(tableName)) {
                    return pair.msgs;
                }
            }
            return null;
        }
    }

    public static void putCachedTable(String tableName, MQTTChatMsg[] msg) {
        // Replaces the array of an existing entry or appends a new entry. Writers such as
        // saveChatMsg, the delete methods and clearTable pass null to mark the table stale, and
        // getCachedMsgs passes the freshly loaded array.
        synchronized (cacheLock) {
            boolean found = false;
            for (CachePair pair : cachePairs) {
                if (pair.key.equals(tableName)) {
                    pair.msgs = msg;
                    found = true;
                    break;
                }
            }
            if (!found) {
                cachePairs.add(new CachePair(tableName, msg));
            }
        }
    }

    public static String joinStrings(String[] list) {
        // Joins with commas and no spaces. Null elements appear as "null" through string
        // concatenation, and a null or empty array gives the empty string. Example: {"a","b","c"}
        // gives "a,b,c".
        String result = "";

        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                if (i > 0)
                    result += ",";
                String str = list[i];
                result += str;
            }
        }
        return result;
    }

    private static ArrayList<MQTTChatMsg> cursorToMsgs(Cursor cursor) {
        // Converts every cursor row into an MQTTChatMsg by matching column names to fields, so it
        // works with any subset of the known columns, as in the legacy msgs table. Unknown columns
        // are ignored, and missing ones leave the field at MQTTChatMsg's default. The cursor ends
        // after the last row and is closed by the caller.
        ArrayList<MQTTChatMsg> arrayList = new ArrayList<MQTTChatMsg>();
        cursor.moveToFirst();
        int columnCount = cursor.getColumnCount();
        while (!cursor.isAfterLast()) {
            MQTTChatMsg msg = new MQTTChatMsg();
            for (int i = 0; i < columnCount; i++) {
                String columnName = cursor.getColumnName(i);

                if (columnName.equals(idColumn)) {
                    // _id goes into timestamp, which saveChatMsg, updateMsgs, markMsgsRead and
                    // deleteMsgByRowId then use as the row key.
                    msg.timestamp = cursor.getInt(i);
                }
                if (columnName.equals(msgIdColumn)) {
                    msg.groupId = cursor.getString(i);
                }
                if (columnName.equals(fromColumn)) {
                    msg.senderName = cursor.getString(i);
                }
                if (columnName.equals(peerColumn)) {
                    msg.content = cursor.getString(i);
                }
                if (columnName.equals(senderColumn)) {
                    msg.extra = cursor.getString(i);
                }
                if (columnName.equals(timeColumn)) {
                    msg.receiveTime = cursor.getLong(i);
                }
                if (columnName.equals(toColumn)) {
                    msg.latitude = cursor.getString(i);
                }
                if (columnName.equals(typeColumn)) {
                    msg.address = cursor.getString(i);
                }
                if (columnName.equals(extraColumn)) {
                    msg.poiName = cursor.getString(i);
                }
                if (columnName.equals(textContentColumn)) {
                    msg.soundUrl = cursor.getString(i);
                }
                if (columnName.equals(tipsContentColumn)) {
                    msg.soundDuration = cursor.getString(i);
                }
                if (columnName.equals(imgUrlColumn)) {
                    msg.videoUrl = cursor.getString(i);
                }
                if (columnName.equals(imgThumbColumn)) {
                    msg.videoCover = cursor.getString(i);
                }
                if (columnName.equals(imgThumbPathColumn)) {
                    msg.cardName = cursor.getString(i);
                }
                if (columnName.equals(imgPathColumn)) {
                    msg.cardId = cursor.getString(i);
                }
                if (columnName.equals(soundUrlColumn)) {
                    msg.cardAvatar = cursor.getString(i);
                }
                if (columnName.equals(soundPathColumn)) {
                    msg.cardExtra = cursor.getString(i);
                }
                if (columnName.equals(soundLengthColumn)) {
                    msg.customType = cursor.getInt(i);
                }
                if (columnName.equals(videoUrlColumn)) {
                    msg.customData = cursor.getString(i);
                }
                if (columnName.equals(videoPathColumn)) {
                    msg.announceText = cursor.getString(i);
                }
                if (columnName.equals(sysContentColumn)) {
                    msg.fileName = cursor.getString(i);
                }
                if (columnName.equals(msgOwnTypeColumn)) {
                    msg.status = cursor.getInt(i);
                }
                if (columnName.equals(userIdColumn)) {
                    msg.nickname = cursor.getString(i);
                }
                if (columnName.equals(sendStatusColumn)) {
                    msg.direction = cursor.getInt(i);
                }
                if (columnName.equals(readStatusColumn)) {
                    msg.readState = cursor.getInt(i);
                }
                if (columnName.equals(soundReadStatusColumn)) {
                    msg.flags = cursor.getInt(i);
                }
            }
            // skip rows without sender or time
            if (TextUtils.isEmpty(msg.extra) || msg.receiveTime <= 0) {
                // Advancing before continue is required, or the loop would read the same row
                // forever. Dropped rows still count in the count(*) queries, so a reader can
                // return fewer rows than its limit.
                cursor.moveToNext();
                continue;
            }

            arrayList.add(msg);
            cursor.moveToNext();
        }
        return arrayList;
    }

    private static SQLiteDatabase openDb(String dbDir) {
        // Returns the shared handle for dbDir/im.db, creating the directory and file if needed. A
        // request for a different directory closes the current handle first, so a handle obtained
        // earlier for another directory becomes closed.
        SQLiteDatabase result = null;
        do {
            if (TextUtils.isEmpty(dbDir))
                break;

            File file = new File(dbDir);
            if (!file.exists()) {
                if (!file.mkdirs())
                    break;
            }

            // Reuse needs the same directory string and a still-open handle; after markMsgsRead
            // closes the handle on an empty table, this test fails and the database is reopened.
            if (MQTTChatMsgDb.cachedDbDir != null && MQTTChatMsgDb.cachedDbDir.equals(dbDir) && MQTTChatMsgDb.cachedDatabase != null && MQTTChatMsgDb.cachedDatabase.isOpen()) {
                result = MQTTChatMsgDb.cachedDatabase;
            } else {
                // Closing here ends every use of the old handle, including any held by a caller
                // that fetched it before the directory switch.
                if (MQTTChatMsgDb.cachedDatabase != null && MQTTChatMsgDb.cachedDatabase.isOpen()) {
                    MQTTChatMsgDb.cachedDatabase.close();
                }

                // Cleared before opening, so a failed open leaves cachedDatabase null. cachedDbDir
                // may keep its old value, but the reuse test also needs a non-null open handle, so
                // the next call tries again.
                MQTTChatMsgDb.cachedDatabase = null;

                try {
                    result = SQLiteDatabase.openOrCreateDatabase(
                            dbDir + "/" + MQTTChatMsgDb.dbFileName, null);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Stored even when null, so the shared field always reflects the result of the
                // last open attempt.
                MQTTChatMsgDb.cachedDatabase = result;

                if (MQTTChatMsgDb.cachedDatabase != null) {
                    MQTTChatMsgDb.cachedDbDir = dbDir;
                }
            }
        } while (false);

        return result;
    }

    private static SQLiteDatabase openTableDb(String dbDir, String tableName) {
        // Opens the shared database and makes sure the table exists with all columns; returns null
        // if either step fails. Each call runs CREATE TABLE IF NOT EXISTS plus a column check, so
        // any table name a caller passes is created on first use.
        SQLiteDatabase result = null;
        do {
            SQLiteDatabase db = openDb(dbDir);
            if (db == null)
                break;

            // A table that can't be created or altered makes the whole open fail, so callers never
            // get a handle for a missing table.
            if (!ensureTable(db, tableName))
                break;

            MQTTChatMsgDb.cachedDatabase = db;
            MQTTChatMsgDb.cachedDbDir = dbDir;

            result = db;
        } while (false);
        return result;
    }

    private static boolean ensureTable(SQLiteDatabase db, String table_name) {
        // Creates the table with the full schema if it is missing. Then it compares the table's
        // actual column names with the expected ones and adds any that are absent, so tables made
        // by an older schema gain the newer columns. Returns false if any statement throws.
        boolean result = false;
        do {
            try {
                table_name = quoteTable(table_name);

                String sql = "CREATE TABLE IF NOT EXISTS " +
                        table_name +
                        "(_id INTEGER PRIMARY KEY AUTOINCREMENT , msg_id varchar , from_ varchar, peer varchar, sender varchar, time integer, to_ varchar, type integer, extra varchar," +
                        "msg_own_type varchar, user_id varchar, send_status integer, read_status integer, sound_read_status integer, text_content varchar, tips_content varchar, img_url varchar, " +
                        "img_thumb varchar, img_path varchar, img_thumb_path varchar, sound_url varchar, sound_path varchar, sound_length integer, video_url varchar, video_path varchar, sys_content varchar " +
                        ")";
                // IF NOT EXISTS leaves an existing table and its rows untouched, so this is safe
                // to repeat on every open.
                db.execSQL(sql);

                // Only the result's column names are needed; the cursor is closed before any row
                // is fetched.
                Cursor cursor = db.query(table_name, null, null, null, null, null, null);
                String[] columnNames = cursor.getColumnNames();
                cursor.close();
                String columns = "";
                if (columnNames != null) {
                    for (int i = 0; i < columnNames.length; i++) {
                        columns = columns + columnNames[i] + ",";
                    }
                }
                // Each ALTER adds the column without a default, so existing rows read it as NULL
                // until they are rewritten.
                if (!columns.contains(idColumn)) {
                    db.execSQL("ALTER TABLE " + table_name + " ADD " + idColumn + " integer");
                }
                if (!columns.contains(msgIdColumn)) {
                    db.execSQL("ALTER TABLE " + table_name + " ADD " + msgIdColumn + " varchar");
                }
                if (!columns.contains(fromColumn)) {
                    db.execSQL("ALTER TABLE " + table_name + " ADD " + fromColumn + " varchar");
                }
                if (!columns.contains(peerColumn)) {
                    db.execSQL("ALTER TABLE " + table_name + " ADD " + peerColumn + " varchar");
                }
                if (!columns.contains(senderColumn)) {
                    db.execSQL("ALTER TABLE " + table_name + " ADD " + senderColumn + " varchar");
                }
                if (!columns.contains(timeColumn)) {
                    db.execSQL("ALTER TABLE " + table_name + " ADD " + timeColumn + " integer");
                }
                if (!columns.contains(toColumn)) {
                    db.execSQL("ALTER TABLE " + table_name + " ADD " + toColumn + " varchar");
                }
                if (!columns.contains(typeColumn)) {
                    db.execSQL("ALTER TABLE " + table_name + " ADD " + typeColumn + " integer");
                }
                if (!columns.contains(extraColumn)) {
                    db.execSQL("ALTER TABLE " + table_name + " ADD " + extraColumn + " varchar");
                }
                if (!columns.contains(msgOwnTypeColumn)) {
                    db.execSQL("ALTER TABLE " + table_name + " ADD " + msgOwnTypeColumn + " varchar");
                }
                if (!columns.contains(userIdColumn)) {
                    db.execSQL("ALTER TABLE " + table_name + " ADD " + userIdColumn + " varchar");
                }
                if (!columns.contains(sendStatusColumn)) {
                    db.execSQL("ALTER TABLE " + table_name + " ADD " + sendStatusColumn + " integer");
                }
                if (!columns.contains(readStatusColumn)) {
                    db.execSQL("ALTER TABLE " + table_name + " ADD " + readStatusColumn + " integer");
                }
                if (!columns.contains(soundReadStatusColumn)) {
                    db.execSQL("ALTER TABLE " + table_name + " ADD " + soundReadStatusColumn + " integer");
                }
                if (!columns.contains(textContentColumn)) {
                    db.execSQL("ALTER TABLE " + table_name + " ADD " + textContentColumn + " varchar");
                }
                if (!columns.contains(tipsContentColumn)) {
                    db.execSQL("ALTER TABLE " + table_name + " ADD " + tipsContentColumn + " varchar");
                }
                if (!columns.contains(imgUrlColumn)) {
                    db.execSQL("ALTER TABLE " + table_name + " ADD " + imgUrlColumn + " varchar");
                }
                if (!columns.contains(imgThumbColumn)) {
                    db.execSQL("ALTER TABLE " + table_name + " ADD " + imgThumbColumn + " varchar");
                }
                if (!columns.contains(imgPathColumn)) {
                    db.execSQL("ALTER TABLE " + table_name + " ADD " + imgPathColumn + " varchar");
                }
                if (!columns.contains(imgThumbPathColumn)) {
                    db.execSQL("ALTER TABLE " + table_name + " ADD " + imgThumbPathColumn + " varchar");
                }
                if (!columns.contains(soundUrlColumn)) {
                    db.execSQL("ALTER TABLE " + table_name + " ADD " + soundUrlColumn + " varchar");
                }
                if (!columns.contains(soundPathColumn)) {
                    db.execSQL("ALTER TABLE " + table_name + " ADD " + soundPathColumn + " varchar");
                }
                if (!columns.contains(soundLengthColumn)) {
                    db.execSQL("ALTER TABLE " + table_name + " ADD " + soundLengthColumn + " integer");
                }
                if (!columns.contains(videoUrlColumn)) {
                    db.execSQL("ALTER TABLE " + table_name + " ADD " + videoUrlColumn + " varchar");
                }
                if (!columns.contains(videoPathColumn)) {
                    db.execSQL("ALTER TABLE " + table_name + " ADD " + videoPathColumn + " varchar");
                }
                if (!columns.contains(sysContentColumn)) {
                    db.execSQL("ALTER TABLE " + table_name + " ADD " + sysContentColumn + " varchar");
                }
                result = true;
            } catch (Exception ex) {

                ex.printStackTrace();
            }
        } while (false);

        return result;
    }

    private static String quoteTable(String tableName) {
        // Wraps a name in double quotes and doubles any inner double quote, so peer ids containing
        // spaces or quotes form a single SQL identifier. For example, CHAT_a"b becomes
        // "CHAT_a""b". A null name becomes the identifier "null".
        return "\"" + String.valueOf(tableName).replace("\"", "\"\"") + "\"";
    }

    private static SQLiteDatabase openUserDb(String tableDir) {
        // Works like openTableDb, but table setup is delegated to UserInfoDb.ensureTable; a false
        // result from it returns null without changing the cached handle fields.
        SQLiteDatabase result = null;
        do {

            SQLiteDatabase db = openDb(tableDir);
            if (db == null)
                break;

            if (!UserInfoDb.ensureTable(db))
                break;

            cachedDatabase = db;
            cachedDbDir = tableDir;

            result = db;
        } while (false);
        return result;
    }
}
