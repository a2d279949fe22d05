/*
 * Keeps a local database of chat user profiles in sync with server data and group chat records.
 * loadUserInfo fills an MQTTChatUser from the local store, or stores it when it is absent; the
 * refresh methods fetch fresher data, copy it into the given user and write it back through
 * saveUser. saveUser merges rather than replaces: empty strings and -1 flags leave stored values
 * unchanged.
 */
package com.velrivex.common.chatpage;

import android.text.TextUtils;

import com.velrivex.common.mypage.MyInfo;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.utils.Utils;
import com.taltabex.mqtt.UserInfoDb;
import com.taltabex.mqtt.entity.MQTTChatUser;
import com.garnefen.circle.Configure;
import com.garnefen.circle.Constant;
import com.garnefen.circle.GroupChatDBManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDBTools {
    /**
     * Computed once when the class loads, from the uid current at that time; a later change of uid
     * does not move this path.
     */
    public static String dbPath = Utils.getExternalStoragePath() + Constant.imDir + "/" + Configure.getUid();

    /**
     * Returns true when a stored record was found; then non-empty stored strings replace the
     * user's and the four int flags are copied even if the user's own values differ, otherwise the
     * user's current values are saved as a new record.
     */
    public static boolean loadUserInfo(MQTTChatUser user) {
        boolean loadflag = false;
        MQTTChatUser loadUser = UserInfoDb.getUser(dbPath, user.userId);
        if (loadUser != null) {
                loadflag = true;
                if(!TextUtils.isEmpty(loadUser.avatarUrl))
                    user.avatarUrl = loadUser.avatarUrl;
                if(!TextUtils.isEmpty(loadUser.username))
                    user.username = loadUser.username;
                if(!TextUtils.isEmpty(loadUser.gender))
                    user.gender = loadUser.gender;

                user.shield = loadUser.shield;
                user.kol = loadUser.kol;
                user.top = loadUser.top;
                user.chatState = loadUser.chatState;
        } else {
            saveUser(user.userId, user.avatarUrl, user.username, user.shield, user.kol, user.top, user.chatState, user.gender);
        }
        return loadflag;
    }

    /**
     * Remote avatars are taken only when they start with "http"; top is not copied from the
     * fetched data, so saveUser keeps the local value.
     */
    public static boolean refreshFromMyInfo(MQTTChatUser user) {
        boolean refresh = false;
        MQTTChatUser loadUser = loadFromMyInfo(user.userId);
        if (loadUser != null) {
            refresh = true;
            if (!TextUtils.isEmpty(loadUser.avatarUrl) && loadUser.avatarUrl.startsWith("http"))
                user.avatarUrl = loadUser.avatarUrl;
            if (!TextUtils.isEmpty(loadUser.username))
                user.username = loadUser.username;
            user.shield = loadUser.shield;
            user.kol = loadUser.kol;
            user.chatState = loadUser.chatState;
            user.gender = loadUser.gender;
            saveUser(user.userId, user.avatarUrl, user.username, user.shield, user.kol, user.top, user.chatState, user.gender);
        }
        return refresh;
    }

    /**
     * Only avatarUrl, username, shield and kol are refreshed; loadFromGroupChat never sets shield
     * or kol, so the values copied are MQTTChatUser's initial ones.
     */
    public static boolean refreshFromGroupChat(MQTTChatUser user) {
        boolean refresh = false;
        MQTTChatUser loadUser = loadFromGroupChat(user.userId);
        if (loadUser != null) {
            refresh = true;
            if (!TextUtils.isEmpty(loadUser.avatarUrl) && loadUser.avatarUrl.startsWith("http"))
                user.avatarUrl = loadUser.avatarUrl;
            if (!TextUtils.isEmpty(loadUser.username))
                user.username = loadUser.username;
            user.shield = loadUser.shield;
            user.kol = loadUser.kol;
            saveUser(user.userId, user.avatarUrl, user.username, user.shield, user.kol, user.top, user.chatState, user.gender);
        }
        return refresh;
    }

    private static MQTTChatUser loadFromMyInfo(String userId) {
        MQTTChatUser user = null;
        MyInfo info = ReqData.fetchUserInfo(Configure.getUid(), userId);
        if (info != null) {
            user = new MQTTChatUser();
            user.userId = info.userInfo.userId;
            user.avatarUrl = info.userInfo.avatarUrl;
            user.username = info.userInfo.username;
            // Maps server fields to local flags: isVip becomes shield 1 or 0, and a visitCount of
            // exactly 2 becomes chatState 1, any other count 0.
            user.shield = info.isVip ? 1 : 0;
            user.kol = info.userInfo.kol;
            user.chatState = info.visitCount == 2 ? 1 : 0;
            user.gender = info.userInfo.gender;
        }
        return user;
    }

    private static MQTTChatUser loadFromGroupChat(String userId) {
        MQTTChatUser user = null;
        String groupKey = null;
        List<GroupChatDBManager.GroupChatInfo> groupChats = GroupChatDBManager.getInstance().getGroupChats();
        for (GroupChatDBManager.GroupChatInfo info : groupChats) {
            String groupId = info.groupId;
            // The user id is matched against group ids, so this lookup succeeds only when the id
            // is a group chat's id; the first match wins.
            if (userId.equals(groupId)) {
                groupKey = info.groupKey;
                break;
            }
        }
        if (!TextUtils.isEmpty(groupKey)) {
            JSONObject json = new JSONObject();
            try {
                json.put("user_id", Configure.getUid());
                json.put("unique_key", groupKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PageDataInfo.CircleChatInfo circleInfo = ServiceUtils.getCircleChatInfo(json);
            if (circleInfo != null) {
                user = new MQTTChatUser();
                user.userId = userId;
                // The group's last message is stored as avatarUrl and its last time as username,
                // which is what the chat list shows for this entry.
                user.avatarUrl = circleInfo.lastMessage;
                user.username = circleInfo.lastTime;
            }
        }
        return user;
    }

    /**
     * Starts from the stored record when there is one, so omitted values survive; for example
     * saveUser(id, "", "Bob", -1, 1, -1, -1, null) changes only username and kol.
     */
    public static void saveUser(String userId, String avatarUrl, String username, int shield, int kol, int top, int chatState, String gender) {
        MQTTChatUser user = UserInfoDb.getUser(dbPath, userId);
        if (user == null) {
            user = new MQTTChatUser();
        }
        user.userId = userId;
        if(!TextUtils.isEmpty(avatarUrl))
            user.avatarUrl = avatarUrl;
        if(!TextUtils.isEmpty(username))
            user.username = username;
        if (shield != -1)
            user.shield = shield;
        if (kol != -1)
            user.kol = kol;
        if (top != -1)
            user.top = top;
        if (chatState != -1)
            user.chatState = chatState;
        if(!TextUtils.isEmpty(gender))
            user.gender = gender;
        UserInfoDb.saveUser(user, dbPath);
    }

    public static void clearUser(String userId) {
    }

    public static void setUserFlag(String userId, boolean flag) {
    }
}
