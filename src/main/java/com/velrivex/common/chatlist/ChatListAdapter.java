package com.velrivex.common.chatlist;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivex.common.chatpage.UserInfoLoader;
import com.taltabex.mqtt.MQTTChat;
import com.taltabex.mqtt.MQTTChatMsgDb;
import com.taltabex.mqtt.entity.MQTTChatMsg;
import com.taltabex.mqtt.entity.MQTTChatUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The rows of the chat list: one-to-one chats (type 0), the built-in entries such as say-hello
 * and the notices (type 1, told apart by defaultName) and group chats (type 2). A pinned row
 * (user.top == 1) has view type 0, any other 1, so each gets its own swipe menu.
 */
public class ChatListAdapter extends BaseAdapter {

    public static class ListItemInfo {
        public int type;
        public String defaultName;
        public String name;
        public String peerId;
        public String chatType = "client";
        public MQTTChatMsg lastMsg;
        public MQTTChatUser user;
        public int unreadCount;
        public int iconRes;
        public boolean userInfoRequested;
    }

    public interface OnItemClickListner {
        void onItemClick(ListItemInfo info);

        void onItemLongClick(ListItemInfo info);
    }

    public ArrayList<ListItemInfo> items;
    private final Context context;
    private OnItemClickListner itemClickListener;

    public ChatListAdapter(Context context, ArrayList<ListItemInfo> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListner(OnItemClickListner listener) {
        itemClickListener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        ListItemInfo info = items.get(position);
        return info.user != null && info.user.top == 1 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseItem item = convertView instanceof BaseItem ? (BaseItem) convertView : new BaseItem(context);
        item.setInfo(items.get(position));
        return item;
    }

    /** One row: icon, name, last message with its time, and the unread count. */
    public class BaseItem extends LinearLayout {
        public ListItemInfo info;
        private final ImageView icon;
        private final TextView nameText, msgText, timeText, unreadText;

        public BaseItem(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            setPadding(24, 16, 24, 16);
            setBackgroundColor(0xffffffff);
            icon = new ImageView(context);
            addView(icon, new LayoutParams(96, 96));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            texts.setPadding(20, 0, 20, 0);
            nameText = new TextView(context);
            nameText.setTextColor(0xff222222);
            nameText.setTextSize(16);
            msgText = new TextView(context);
            msgText.setTextColor(0xff888888);
            msgText.setSingleLine();
            texts.addView(nameText);
            texts.addView(msgText);
            addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            LinearLayout side = new LinearLayout(context);
            side.setOrientation(VERTICAL);
            side.setGravity(Gravity.RIGHT);
            timeText = new TextView(context);
            timeText.setTextColor(0xff888888);
            timeText.setTextSize(12);
            unreadText = new TextView(context);
            unreadText.setTextColor(0xffffffff);
            unreadText.setBackgroundColor(0xffFE5656);
            unreadText.setPadding(10, 0, 10, 0);
            side.addView(timeText);
            side.addView(unreadText);
            addView(side);
            // the icon opens the peer's page; a tap on the row reaches the list, which opens the chat
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) itemClickListener.onItemClick(info);
                }
            });
            icon.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemClickListener != null) itemClickListener.onItemLongClick(info);
                    return itemClickListener != null;
                }
            });
        }

        void setInfo(ListItemInfo info) {
            this.info = info;
            if (info.iconRes != 0) {
                icon.setImageResource(info.iconRes);
            } else {
                icon.setImageDrawable(null);
                icon.setBackgroundColor(0xffd0d8e8);
            }
            // a chat's peer or group is asked for once; ChatListPageNew's userInfoListener takes the answer
            if (!info.userInfoRequested && info.user != null) {
                info.userInfoRequested = true;
                if (info.type == 2) UserInfoLoader.loadGroupInfo(info.user); else UserInfoLoader.loadUserInfo(info.user);
            }
            // the peer's name, once known, is the row's name: the chat it opens is titled by it (ChatListPageNew)
            if (TextUtils.isEmpty(info.name) && info.user != null && !TextUtils.isEmpty(info.user.username)) {
                info.name = info.user.username;
            }
            nameText.setText(!TextUtils.isEmpty(info.name) ? info.name : info.defaultName);
            MQTTChatMsg msg = info.lastMsg;
            String text = "";
            if (msg != null) {
                text = MQTTChatMsg.CONTENT_TEXT.equals(msg.address) ? msg.soundUrl
                        : MQTTChatMsg.CONTENT_TIPS.equals(msg.address) ? msg.soundDuration
                        : "[" + msg.address + "]";
                timeText.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(msg.receiveTime * 1000)));
            } else {
                timeText.setText("");
            }
            msgText.setText(text);
            showUnread();
        }

        private void showUnread() {
            unreadText.setVisibility(info.unreadCount > 0 ? VISIBLE : GONE);
            unreadText.setText(info.unreadCount > 99 ? "99+" : String.valueOf(info.unreadCount));
        }

        /** Marks the row's chat read, here and in the stored messages. */
        public void setReaded() {
            if (info == null) return;
            info.unreadCount = 0;
            showUnread();
            String dir = MQTTChat.getInstance().getDbPath();
            if (dir != null && info.defaultName != null) {
                MQTTChatMsgDb.markMsgsRead(dir, info.defaultName, info.type == 2 ? "group" : "client");
            }
            NotificationDataUtils.getInstance().refreshChatCounts();
        }
    }
}
