/*
 * Plain mutable holder for one chat message with no behaviour of its own. Public fields carry ids,
 * times, sender, target group or chatroom and the payload. Public constants give the string and
 * int codes for message type, content kind, direction, read status and send state. Payload fields
 * are grouped by message kind in their comments, e.g. soundUrl and soundDuration under the sound
 * heading.
 */
package com.taltabex.mqtt.entity;

public class MQTTChatMsg
{
    /**
     * msgType starts as "normal", the same text as TYPE_NORMAL.
     */
    public static final String TYPE_NORMAL = "normal";
    public static final String TYPE_ONLINE = "online";
    public static final String TYPE_NOTIFY = "notify";
    public static final String SOURCE_CLIENT = "client";
    /**
     * Codes for direction, which starts at DIRECTION_INCOMING and matches the field comment's 1
     * for received and 2 for sent.
     */
    public static final int DIRECTION_INCOMING = 1;
    public static final int DIRECTION_OUTGOING = 2;
    /**
     * CONTENT_ strings name the kinds of content, and the payload fields further down carry
     * headings for several of these kinds.
     */
    public static final String CONTENT_TEXT = "text";
    public static final String CONTENT_IMAGE = "image";
    public static final String CONTENT_SOUND = "sound";
    public static final String CONTENT_VIDEO = "video";
    public static final String CONTENT_FILE = "file";
    public static final String CONTENT_TIPS = "tips";
    public static final String CONTENT_LOCATION = "location";
    public static final String CONTENT_ANNOUNCE = "announce";
    public static final String CONTENT_CARD = "card";
    public static final String CONTENT_MERCHANDISE = "merchandise";
    public static final String CONTENT_SYSMSG="sysmsg";
    public static final String CONTENT_CUSTOM = "custom";
    public static final String TYPE_LOGIN = "login";
    public static final String TYPE_LOGOUT = "logout";
    public static final String ACTION_CHATROOM = "chatroom_action";
    public static final String STATE_CHATROOM = "chatroom_state";
    public static final String ACTION_USER_LEFT = "user_left";
    public static final String ACTION_USER_JOIN = "user_join";
    public static final String ACTION_CHANGE_THEME = "change_theme";
    public static final String NOTIFY_ANDROID = "android_notify";
    public static final String NOTIFY_SYSTEM = "system_notify";
    public static final String TYPE_DRAFT = "draft";
    public static final String TARGET_GROUP = "group";
    public static final String TARGET_CHATROOM = "chatroom";
    public static final String ACTION_FORCE_OFFLINE = "force_offline";
    /**
     * STATUS_ codes pair with readState, which starts at STATUS_UNREAD; STATE_ codes run from 0 to
     * 2.
     */
    public static final int STATUS_UNREAD = 0;
    public static final int STATUS_READ = 1;
    public static final int STATE_NONE = 0;
    public static final int STATE_SENT = 1;
    public static final int STATE_FAILED = 2;
    public long receiveTime;//接收时间
    public String msgId; //消息ID
    public String msgType = "normal"; //消息类型
    public String senderId; //发送者ID
    public String senderName;
    /**
     * Starts at -1, which none of the STATE_ or STATUS_ codes use, so a message whose status was
     * never set can be told apart.
     */
    public int status = -1; //消息状态
    public int direction = 1;//消息方向 1 接收 2 发送
    public long sendTime; //发送时间
    public int readState = 0; //阅读状态
    public int flags = 0;
    public long timestamp;
    public String groupId; //群组ID or 聊天室ID
    /**
     * Some string fields start empty rather than null, e.g. chatroomName, username, fileName,
     * remark, address and poiName; the others start null.
     */
    public String chatroomName = "";
    public String themeName; //主题名称
    public String nickname; //昵称
    public String username = "";
    public String content;
    public String imageUrl;
    public String thumbUrl;
    // 声音消息
    public String soundUrl;
    public String soundDuration;
    //视频消息
    public String videoUrl;
    public String videoCover;
    //文件消息
    public String fileUrl;
    public String fileMd5;
    public String fileName = "";
    public String fileSize;
    //商品信息
    public String merchandiseId;
    public String merchandiseName;
    public String merchandisePrice;
    public String merchandiseImage;
    //名片消息
    public String cardId;
    public String cardName;
    //公告消息
    public String announceText;
    //地址消息
    public String latitude;
    public String longitude;
    public String cardAvatar = "";
    public String cardExtra = "";
    //备注
    public String remark = "";
    public int customType;
    public String customData;
    public String draftText;
    public String sourceId;
    public String reserved1 = "";
    public String reserved2 = "";
    //推送消息
    public String pushTitle;
    public String pushBody;

    public String address = "";
    public String poiName = "";
    public String subtitle;
    public String title;
    public String senderType;
    public String type;
    public String cmd;
    public String extra;
}
