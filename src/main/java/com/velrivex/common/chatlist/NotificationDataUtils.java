package com.velrivex.common.chatlist;

import android.os.Handler;
import android.os.Looper;

import com.velrivex.common.serverapi.PageDataInfo;
import com.taltabex.mqtt.MQTTChat;
import com.taltabex.mqtt.MQTTChatMsgDb;
import com.taltabex.mqtt.entity.MQTTChatMsg;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The unread counts behind the badges: the notices that arrive over MQTT (type 1 system, 2 comment,
 * 3 message, 4 mention, 5 like, 6 follow, 7 visit, 9 circle notice), the unread one-to-one chats
 * and the pending say-hello messages. Each change is told to the listeners on the main thread.
 */
public class NotificationDataUtils {

    public interface OnNotificationUpdateListener {
        /** type is the notice type that changed, 0 for the chat counts. */
        void onNotificationUpdated(PageDataInfo.NoticCountData data, int chatUnread, int pendingCount, int type);
    }

    private static NotificationDataUtils instance;

    public static synchronized NotificationDataUtils getInstance() {
        if (instance == null) {
            instance = new NotificationDataUtils();
        }
        return instance;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnNotificationUpdateListener> listeners = new CopyOnWriteArrayList<OnNotificationUpdateListener>();
    private final int[] notices = new int[10];
    private int chatListUnread;
    private int pendingMsgCount;
    private boolean unreadHidden;

    public void addNotificationUpdateListener(OnNotificationUpdateListener l) {
        if (l != null && !listeners.contains(l)) listeners.add(l);
    }

    public void removeNotificationUpdateListener(OnNotificationUpdateListener l) {
        listeners.remove(l);
    }

    private void changeNotice(int type, boolean add) {
        synchronized (notices) {
            notices[type] = add ? notices[type] + 1 : 0;
        }
        notifyListeners(type);
    }

    public void addNotice1() { changeNotice(1, true); }
    public void addNotice2() { changeNotice(2, true); }
    public void addNotice3() { changeNotice(3, true); }
    public void addNotice4() { changeNotice(4, true); }
    public void addNotice5() { changeNotice(5, true); }
    public void addNotice6() { changeNotice(6, true); }
    public void addNotice7() { changeNotice(7, true); }
    public void addNotice9() { changeNotice(9, true); }
    public void clearNotice1() { changeNotice(1, false); }
    public void clearNotice2() { changeNotice(2, false); }
    public void clearNotice4() { changeNotice(4, false); }
    public void clearNotice5() { changeNotice(5, false); }
    public void clearNotice7() { changeNotice(7, false); }
    public void clearNotice9() { changeNotice(9, false); }

    /** The circle notice list was shown from its start: its notices are read. */
    public void onCircleNoticeRefresh() {
        clearNotice9();
    }

    public void onCircleNoticeLoad() {
        notifyListeners(9);
    }

    /** The counts as they stand; never null. */
    public PageDataInfo.NoticCountData getCachedCountData() {
        PageDataInfo.NoticCountData d = new PageDataInfo.NoticCountData();
        synchronized (notices) {
            d.systemCount = notices[1];
            d.commentCount = notices[2];
            d.messageCount = notices[3];
            d.mentionCount = notices[4];
            d.likeCount = notices[5];
            d.followCount = notices[6];
            d.visitCount = notices[7];
            d.totalCount = notices[9];
        }
        d.unreadCount = chatListUnread;
        d.showSystemDot = d.systemCount > 0;
        d.showCommentDot = d.commentCount > 0;
        d.showMessageDot = d.messageCount > 0;
        d.showMentionDot = d.mentionCount > 0;
        d.showLikeDot = d.likeCount > 0;
        d.showFollowDot = d.followCount > 0;
        d.showVisitDot = d.visitCount > 0;
        d.showTotalDot = d.totalCount > 0;
        d.hasNew = getBaseUnreadCount() > 0;
        d.errorCode = PageDataInfo.ResultMessage.DEFAULT_CODE;
        return d;
    }

    /** With refresh the chat counts are read again from the stored chats first. */
    public PageDataInfo.NoticCountData getCountData(boolean refresh) {
        if (refresh) {
            countChats();
        }
        return getCachedCountData();
    }

    /** The notices not yet read, chats aside. */
    public int getBaseUnreadCount() {
        int sum = 0;
        synchronized (notices) {
            for (int n : notices) sum += n;
        }
        return sum;
    }

    /** The notices of the follow tab: comments, likes, follows, mentions and visits. */
    public int getBadgeCount() {
        synchronized (notices) {
            return notices[2] + notices[4] + notices[5] + notices[6] + notices[7];
        }
    }

    public int getMessageCount() {
        return chatListUnread;
    }

    /** Unread chat messages, system notices and circle notices together. */
    public int getUnreadTotal() {
        synchronized (notices) {
            return chatListUnread + notices[1] + notices[3] + notices[9];
        }
    }

    /** Whether the chat tab shows its dot: say-hello messages wait, unless hidden. */
    public boolean hasPendingAlerts() {
        return !unreadHidden && pendingMsgCount > 0;
    }

    public void setUnreadHidden(boolean hidden) {
        unreadHidden = hidden;
    }

    public void setChatListUnread(int count) {
        chatListUnread = count;
        notifyListeners(0);
    }

    public void refreshChatListUnread() {
        refreshChatCounts();
    }

    /** Reads the unread chats and the pending say-hello messages again from the stored chats. */
    public void refreshChatCounts() {
        countChats();
        notifyListeners(0);
    }

    public void refreshPendingMsgCount() {
        countPending();
        notifyListeners(0);
    }

    public void clearPendingMsgCount() {
        pendingMsgCount = 0;
        notifyListeners(0);
    }

    public void resetAllCounts() {
        synchronized (notices) {
            for (int i = 0; i < notices.length; i++) notices[i] = 0;
        }
        chatListUnread = 0;
        pendingMsgCount = 0;
        notifyListeners(0);
    }

    private void countChats() {
        MQTTChatMsgDb.ChatListInfo[] infos = MQTTChat.getInstance().getFilteredChatList();
        int count = 0;
        if (infos != null) {
            for (MQTTChatMsgDb.ChatListInfo info : infos) {
                if (info.unreadCount > 0) count += info.unreadCount;
            }
        }
        chatListUnread = count;
        countPending();
    }

    private void countPending() {
        ArrayList<MQTTChatMsg> hello = MQTTChat.getInstance().getMsgList();
        int count = 0;
        if (hello != null) {
            for (MQTTChatMsg m : hello) {
                if (m.readState == MQTTChatMsg.STATUS_UNREAD) count++;
            }
        }
        pendingMsgCount = count;
    }

    private void notifyListeners(final int type) {
        final PageDataInfo.NoticCountData data = getCachedCountData();
        final int chats = chatListUnread, pending = pendingMsgCount;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnNotificationUpdateListener l : listeners) {
                    l.onNotificationUpdated(data, chats, pending, type);
                }
            }
        });
    }
}
