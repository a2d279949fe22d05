package com.velrivex.common.chatpage;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.framework.BasePage;
import com.velrivex.utils.DialogUtils;
import com.taltabex.mqtt.MQTTChat;
import com.taltabex.mqtt.entity.MQTTChatMsg;
import com.garnefen.circle.CommunityLayout;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One-to-one chat window (page 1280127). setUserId names the peer and the signed-in user; the page
 * shows the stored conversation, adds what MQTTChat receives for that peer, and sends typed text
 * through MessageManager. Without a broker a send ends as failed and says so.
 */
public class ChatPage extends BasePage {

    private final Handler handler = new Handler();
    private final ArrayList<MQTTChatMsg> messages = new ArrayList<MQTTChatMsg>();
    private RelativeLayout rootLayout;
    private TextView titleText;
    private ListView listView;
    private EditText inputEdit;
    private MsgAdapter adapter;

    private String peerId, myId, myNick;
    private boolean listening;

    public ChatPage(Context context) {
        super(context);
        rootLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.chat_page, null);
        addView(rootLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleText = (TextView) rootLayout.findViewById(R.id.chat_title);
        listView = (ListView) rootLayout.findViewById(R.id.chat_list);
        inputEdit = (EditText) rootLayout.findViewById(R.id.chat_input);
        adapter = new MsgAdapter(context);
        listView.setAdapter(adapter);
        rootLayout.findViewById(R.id.back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityLayout.instance.closePopupPage(ChatPage.this);
            }
        });
        rootLayout.findViewById(R.id.chat_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
    }

    /** The peer's id, the signed-in user's id, the peer's nickname and the user's own nickname. */
    public void setUserId(String peerId, String myId, String peerNick, String myNick) {
        this.peerId = peerId;
        this.myId = myId;
        this.myNick = myNick;
        titleText.setText(peerNick != null ? peerNick : peerId);
        if (peerId == null || peerId.equals(myId)) {
            DialogUtils.showTips(getContext(), "不能和自己聊天", 1, 0);
            return;
        }
        MQTTChat chat = MQTTChat.getInstance();
        MQTTChatMsg[] stored = chat.getMessages(peerId, MQTTChatMsg.SOURCE_CLIENT);
        messages.clear();
        if (stored != null) {
            Collections.addAll(messages, stored);
        }
        adapter.notifyDataSetChanged();
        listView.setSelection(messages.size() - 1);
        chat.addReceiveListener(receiveListener, peerId);
        MessageManager.setSendMsgListener(sendListener);
        listening = true;
    }

    private void sendText() {
        String text = inputEdit.getText().toString();
        if (peerId == null || text.trim().length() == 0) {
            return;
        }
        MQTTChatMsg msg = new MQTTChatMsg();
        msg.groupId = MQTTChat.getInstance().createUniqueId();
        msg.receiveTime = System.currentTimeMillis() / 1000;
        msg.senderName = MQTTChatMsg.SOURCE_CLIENT;
        msg.extra = myId;
        msg.content = peerId;
        msg.nickname = peerId;
        msg.latitude = MQTTChatMsg.SOURCE_CLIENT;
        msg.address = MQTTChatMsg.CONTENT_TEXT;
        msg.soundUrl = text;
        try {
            msg.poiName = new JSONObject().put("nickname", myNick).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        msg.direction = MQTTChatMsg.DIRECTION_OUTGOING;
        msg.status = MQTTChatMsg.STATE_NONE;
        inputEdit.setText("");
        addMessage(msg);
        MessageManager.getManager(peerId).sendMessage(msg);
    }

    private void addMessage(MQTTChatMsg msg) {
        messages.add(msg);
        adapter.notifyDataSetChanged();
        listView.setSelection(messages.size() - 1);
    }

    private final MQTTChat.OnReceiveListener receiveListener = new MQTTChat.OnReceiveListener() {
        @Override
        public void onMessage(final MQTTChatMsg msg) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    addMessage(msg);
                }
            });
        }

        @Override
        public void onMessages(MQTTChatMsg[] msgs) {
            for (MQTTChatMsg m : msgs) {
                onMessage(m);
            }
        }

        @Override
        public void onKicked() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.showTips(getContext(), "账号已在其他设备登录", 1, 0);
                    CommunityLayout.instance.closePopupPage(ChatPage.this);
                }
            });
        }
    };

    private final MessageManager.SendMsgListener sendListener = new MessageManager.SendMsgListener() {
        @Override
        public void onSent(final MQTTChatMsg chatMsg, final boolean successFlag) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    chatMsg.status = successFlag ? MQTTChatMsg.STATE_SENT : MQTTChatMsg.STATE_FAILED;
                    adapter.notifyDataSetChanged();
                    if (!successFlag) {
                        DialogUtils.showTips(getContext(), "发送失败", 1, 0);
                    }
                }
            });
        }

        @Override
        public void onProgress(MQTTChatMsg chatMsg, int total, int current) {
        }

        @Override
        public void onStatusChanged(MQTTChatMsg chatMsg, int oldstatus, int curstatus) {
        }
    };

    @Override
    public void onClose() {
        super.onClose();
        if (listening) {
            MQTTChat.getInstance().removeReceiveListener(receiveListener);
            MessageManager.clearSendMsgListener(sendListener);
            listening = false;
        }
        handler.removeCallbacksAndMessages(null);
    }

    /** Own messages right, the peer's left; a failed send is marked, other kinds show their type. */
    private class MsgAdapter extends ArrayAdapter<MQTTChatMsg> {
        MsgAdapter(Context context) {
            super(context, 0, messages);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            MQTTChatMsg msg = getItem(position);
            boolean mine = myId != null && myId.equals(msg.extra);
            String text = MQTTChatMsg.CONTENT_TIPS.equals(msg.address) ? msg.soundDuration : msg.soundUrl;
            if (text == null) {
                text = "[" + msg.address + "]";
            }
            tv.setText(mine && msg.status == MQTTChatMsg.STATE_FAILED ? "(!) " + text : text);
            tv.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
            tv.setTextColor(mine ? 0xff1e3a8a : 0xff222222);
            tv.setPadding(24, 12, 24, 12);
            return tv;
        }
    }
}
