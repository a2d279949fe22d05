/*
 * Defines the data holders that carry server responses and page state around the app, as public
 * static nested classes with public fields. Most classes are plain field bags that callers fill
 * and read directly. Two base classes carry the shared result fields: ResultMessage (deprecated)
 * is filled field by field, while ResultMessageV2 parses a raw response string inside its
 * constructor. Every ResultMessageV2 subclass here passes that string up through super(msg), so
 * its status fields are set before any of the subclass's own fields. Feed items nest:
 * RecflowOpusInfo has slots for post, article, active and soft-text bodies, and these in turn hold
 * UserInfo, UiExtra and FollowStateInfo objects.
 */
package com.velrivex.common.serverapi;

import android.text.TextUtils;

import com.velrivex.common.emoji.EmojiInfo;
import com.velrivex.common.friendbytag.CupidData;
import com.velrivex.common.friendpage.OpusClipView;
import com.velrivex.common.meetpage.foodieData;
import com.velrivex.utils.JSONQuery;
import com.garnefen.circle.GroupChatDBManager;
import com.garnefen.circle.Link;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Has no fields or methods of its own. Every nested class is public static, so callers create one
 * without an enclosing PageDataInfo instance, for example new PageDataInfo.TagInfo().
 */
public class PageDataInfo {

	/**
	 * Implements Serializable, and its fields are all String or int, so it can be written with
	 * standard Java serialization. No serialVersionUID is declared, so the JVM derives one from
	 * the class shape; adding, removing or retyping a field can stop data saved under the old
	 * shape from being read back.
	 */
	public static class RestoreSaveInfo implements Serializable
	{
		public String user_id;    
		public String token;                  
		public String refresh_token;          
		public String community_version;   
		public String protocol_header;   
		public String app_name;                
		public String app_dir;                 
		public int app_code;                 
		public String app_version;   		//当前App版本号
		public String imei;                  
		public String environment;         	//环境
		/**
		 * The three skin colour ints and the two title colours have no initializer, so they read 0
		 * until assigned.
		 */
		public int app_skin_color;
		public int app_skin_color_1;
		public int app_skin_color_2;
		public int app_title_bg_color;   //背景色
		public int app_title_pro_color;
	}
	
	/**
	 * Groups one topic page: the topic's details (itself a parsed ResultMessageV2 result), two
	 * feed lists and a title. None of the fields are initialized, so both lists are null until
	 * assigned.
	 */
	public static class TopicPageData
	{
		public boolean hasMore;
		public OpusTopicDetailInfo topicDetail;
		public List<RecflowOpusInfo> hotOpusList;
		public List<RecflowOpusInfo> recentOpusList;
		public String topicTitle;
	}
	
	/**
	 * Holds at most one pending key/value pair, plus a request code that is separate from the
	 * pair.
	 */
	public static class RestoreInfo
	{
		/**
		 * Stays at -1 until a caller sets it; neither put nor clear touches it.
		 */
		public int requestCode = -1;
		public boolean hasValue = false;
		public String key;
		public Object value;
		
		/**
		 * Replaces any earlier pair instead of adding to it. hasValue becomes true even when value
		 * is null, so check hasValue, not value, to see whether put has been called since the last
		 * clear.
		 */
		public void put(String key, Object value)
		{
			hasValue = true;
			this.key = key;
			this.value = value;
		}
		
		/**
		 * Resets the pair and the flag, but requestCode keeps whatever value it had.
		 */
		public void clear()
		{
			this.key = null;
			this.value = null;
			hasValue = false;
		}
	}
	
	public static class TongjiUserInfo
	{
		public String flagSend;
		public String imId;
		public String newFans;
		public String newWatch;
		public String fansCount;
		public String secretId;
		public String tagStatus;
		public String regTime;
		public String userId;
		public String userName;
		public String avatarUrl;
		public String age;
		public String address;
		public String city;
		public String phone;
		public String email;		
	}
	
	public static class ActivityInfo
	{
		public String activityId;
		public String activityName;		
	}
	/**
	 * The users list is created empty, so callers can add to it or loop over it without a null
	 * check; cursor starts null.
	 */
	public static class NearUserDatas
	{
		public ArrayList<foodieData> users = new ArrayList<foodieData>();
		public String cursor;
	}
	
	public static class OpusDetailsImgInfo
	{
		public String imageUrl;
		public int width;
		public int height;
		public String caption;
	}

	/**
	 * The base constructor parses msg into code, message and the other status fields. topicId and
	 * topicName are not touched by that parsing and stay null until set.
	 */
	public static class SearchTopicInfo extends ResultMessageV2
	{
		public SearchTopicInfo(String msg) {
			super(msg);			
		}

		public String topicId;
		public String topicName;		
	}
		
	/**
	 * Fields declared above the constructor are no different from those below it: topics,
	 * topicNames and topicIcons all start null, and parsing in the base constructor does not fill
	 * them.
	 */
	public static class RecommendTopic extends ResultMessageV2
	{
		public List<String> topics;
		public RecommendTopic(String msg) {
			super(msg);			
		}

		public List<String> topicNames;
		public List<String> topicIcons;	
	}
	
	public static class OpusDetailData extends ResultMessageV2
	{
		public OpusDetailData(String msg) {
			super(msg);			
		}

		public OpusInfo opus;
		public List<CmtInfo> comments;	
	}
	
	public static class CircleChatInfo extends ResultMessageV2
	{
		public CircleChatInfo(String msg) {
			super(msg);			
		}
		public String chatId;
		public String title;
		public int chatType;
		public int memberCount;
		public String iconUrl;
		public int level;
		public int status;
		public String lastMessage;
		public String lastTime;
		public int unreadCount;
		public int onlineCount;			
	}
	
	public static class InviteMemberInfo
	{
		public int memberId;
		public String nickName;
		public String avatar;
		public String remark;
		/**
		 * isAdmin is given 0 explicitly, the same value an int field would get anyway.
		 */
		public int isAdmin = 0;
		public String phone;
		public String inviteCode;
		public int inviteStatus;
		public int joinTime;
		public int role;
	}
	
	public static class InvitedMemberInfos extends ResultMessageV2
	{
		public InvitedMemberInfos(String msg) {
			super(msg);			
		}
		public String cursor;	
		public String title;
		public String tip;
		public String footer;
		public int total;
		public List<InviteMemberInfo> members;	
	}
	
	public static class CircleMessageInfo
	{
		public String messageId;
		public String messageTitle;
		public String messageType;
		public String imageUrl;
		public int messageType2;	
		public int status;	
		public String content;	
		public String createTime;	
		public int readFlag;
		public String senderName;
		public String senderId;
		public String senderAvatar;
		public String circleName;
		public String icon;
		public int count;
		public String description;
		public String extra;
		public String linkUrl;
		public String footer;
		public String circleId;
		public int unreadFlag = 0;
		public String sourceId;		
		/**
		 * These seven String fields are declared on one line and all start null. The four ints on
		 * the next line start at 0.
		 */
		public String isRead, reviewType, statusText, uniqueKey, recordId, chatTitle, chatIcon;
		public int type, checked, editing, joined;
		
	}	


	public static class CircleMessageDatas extends ResultMessageV2
	{
		public CircleMessageDatas(String msg) {
			super(msg);			
		}
		public List<CircleMessageInfo> messages;	
	}
	
	public static class CheckMemberSnsInfo
	{
		/**
		 * snsFlag and snsCount start at 0.
		 */
		public int snsFlag = 0;
		public int snsCount = 0;
		public String platform;
		public String account;
		public int userType;
		public String nickName;
		public String avatar;
		public String bindTime;		
	}
	
	public static class InviteMemberDatas extends ResultMessageV2
	{
		public InviteMemberDatas(String msg) {
			super(msg);			
		}
		public int total;
		public int pageIndex;
		public int pageSize;
		public List<CheckMemberSnsInfo> members;	
	}
	
	/**
	 * A state that is never assigned reads INVALID_ID (-1), not 0, so -1 marks an entry whose
	 * state has not been set.
	 */
	public static class AppMarketRes
	{
		public static final int INVALID_ID = -1;		
		public String appName;
		public String downloadUrl;
		public String packageName;
		public String versionName;
		public int code;
		public int state = INVALID_ID;
	}
	
	public static class MyCircleInfo
	{
		public String circleId;
		public int role;
		public String circleName;
		public String icon;
		public String description;
		public int level;
		public String ownerId;
		public int memberCount;
		public String createTime;
		/**
		 * circleType starts at 2 rather than 0, and joined starts false.
		 */
		public int circleType = 2;
		public boolean joined = false;
	}
	
	public static class MyCircleData extends ResultMessageV2
	{
		public MyCircleData(String msg) {
			super(msg);			
		}		
		public List<MyCircleInfo> circles;	
	}
	
	public static class CupidDatas 
	{
		/**
		 * The cupids list is created empty. The name, avatar and tag strings start null.
		 */
		public ArrayList<CupidData> cupids = new ArrayList<CupidData>();
		public String cupidName;
		public String cupidAvatar;
		public String cupidTag;
	}
	
	public static class SmileyDatas 
	{
		public int resId;
		public String url;
		public String smileyName;
		public String smileyDesc;
		public int smileyType;
		public String smileyUrl;
		/**
		 * emojis is created as an empty list, while the plain fields keep their zero, null and
		 * false defaults.
		 */
		public List<EmojiInfo> emojis = new ArrayList<EmojiInfo>();
		public int width;
		public int height;
		public boolean selected = false;		
	}
	
	/**
	 * Unlike SmileyDatas.emojis, smileys has no initializer, so it is null until assigned.
	 */
	public static class SmileyInfo 
	{
		public List<SmileyDatas> smileys;
		
	}
	
	public static class MeetTopicInfo 
	{
		public String topicId;
		public String topicName;
		public String topicDesc;
		public String topicIcon;
		public String topicColor;
		public ArrayList<String> tags;
		public ArrayList<String> images;
		public String startTime;
		public String endTime;
		
	}

	public static class ADInfo 
	{
		public String adId;
		public String adType;
		/**
		 * images and tags are created empty. The separate imageUrl string starts null.
		 */
		public ArrayList<String> images = new ArrayList<String>();
		public String imageUrl;
		public String adTitle;
		public String adDesc;
		public String linkUrl;
		public ArrayList<String> tags = new ArrayList<String>();
		public String position;
		/**
		 * Four String fields are declared on one line; all start null.
		 */
		public String startTime, endTime, tongjiEvent, shenceEvent;
		
	}

    /**
     * Inherits ResultMessage, so code starts at 0, which equals ResultMessage.DEFAULT_CODE. Both
     * lists are created empty.
     */
    public static class HomePageBanner extends ResultMessage {
		public ArrayList<ADInfo> ads = new ArrayList<ADInfo>();
		public ArrayList<MeetTopicInfo> topics = new ArrayList<MeetTopicInfo>();
	}

	/**
	 * Used for the size of an edited image and for an uploaded photo's size
	 * (AliyunUploadPhotoResultInfo.imageRect).
	 */
	public static class ImageRect {
		public int width;
		public int height;
	}

	/**
	 * Carries one edited image or video through the editor, including crop parameters of the
	 * OpusClipView.ClipParams type. The result fields from ResultMessage come along with it.
	 */
	public static class EditImageInfo extends ResultMessage {
		public int type;
		public String imagePath;
		public String videoPath;
		public String sourcePath;
		 public String localPath;
		 public String imageTag;
		 public String filterName;
		 public ImageRect imageRect;
		 public OpusClipView.ClipParams clipParams;
		 public String imageName;	
		 public String remoteUrl;
		 public int rotation; 	
	}

	/**
	 * success and errorMessage are separate from the inherited code, message and errorMsg. Setting
	 * one group leaves the other unchanged.
	 */
	public static class EditTagInfo extends ResultMessage {
		public boolean success;
		public String errorMessage;
		 public boolean changed;
	}
	
	/**
	 * Has two ways to build it: empty, or with all three values at once.
	 */
	public static class UserPermissionInfo
	{
		/**
		 * Leaves permissionName and permissionDesc at "" and permissionLevel at 0.
		 */
		public UserPermissionInfo() {
			
		}
		
		/**
		 * Field initializers run after super() and before the assignments, so the arguments
		 * replace the "" defaults. Passing null for a name or description therefore leaves it
		 * null.
		 */
		public UserPermissionInfo(String permissionName, int permissionLevel, String permissionDesc) {
			super();
			this.permissionName = permissionName;
			this.permissionLevel = permissionLevel;
			this.permissionDesc = permissionDesc;
		}
		
		public String permissionName = "";
		public int permissionLevel;
		public String permissionDesc = "";
	}

	public static class ImShildIds extends ResultMessageV2
	{
		public ImShildIds(String msg) {
			super(msg);			
		}
		/**
		 * The array starts null; parsing in the base constructor does not fill it.
		 */
		public int[] shieldIds;				
	}
		
	public static class GroupChatListInfo extends ResultMessageV2
	{
		public GroupChatListInfo(String msg) {
			super(msg);			
		}
		/**
		 * groups is created empty. Its element type, GroupChatInfo, is nested in
		 * GroupChatDBManager.
		 */
		public ArrayList<GroupChatDBManager.GroupChatInfo> groups = new ArrayList<GroupChatDBManager.GroupChatInfo>();				
	}
	
	/**
	 * cursor, role and attach start as "" rather than null, and permissions starts as an empty
	 * list.
	 */
	public static class PermissionListInfo extends ResultMessage
	{
		public PermissionListInfo(){

		}
		public String cursor = "";			
		public ArrayList<UserPermissionInfo> permissions = new ArrayList<UserPermissionInfo>();	
		public String role = "";
		public String attach = "";
		
	}
	
	/**
	 * This token field hides the token field inherited from ResultMessage. Code that holds the
	 * object as an IMTokenInfo reads this field; code that holds it as a ResultMessage reads the
	 * inherited one.
	 */
	public static class IMTokenInfo extends ResultMessage
	{
		public String token;
		public String userSig;		
		public String identifier;		
	}
	
	/**
	 * Declares its own token (String) and code (String). Both hide ResultMessage fields with the
	 * same names, and code even hides an int with a String. Which field a caller reads depends on
	 * whether it holds the object as WXLoginInfo or as ResultMessage.
	 */
	public static class WXLoginInfo extends ResultMessage
	{
		public String userState;
		public String registerTime;
		public String userName;
		public String phone;
		public String secretId;
		public String tagStatus;
		public String imId;
		public String newMessageNum;
		public String fansNum;
		public String followNum;
		public String inviteCode;
		public String attach;
		public String permissionGroup;
		public String regNickName;
		public String regAvatar;
		public String regSex;
		public String infoStatus;
		public String tagChooseStatus;
		public String state2;	
		public int loginType;
		public String token;
		public String refreshToken;
		public String openId;
		public String unionId;
		public String nickName;
		/**
		 * nickNameExtra, sexExtra and bindPhone start as "", unlike the other String fields here,
		 * which start null.
		 */
		public String nickNameExtra = "";
		public String sexExtra = "";
		public int sex;
		public String avatar;
		public String bindPhone = "";
		public String userId;
		public int state;
		public int expiresIn;
		public String platform;
		public String accessToken;
		public String appId;
		public String secret;
		public String country;
		public String province;
		public String city;
		public String deviceId;
		public String code;
		public String tokenType;
		public String scope;
		public int age;
		public String expireTime;
		public int isNewUser;
		public int level;
		public String language;
		/**
		 * permissions is created empty.
		 */
		public ArrayList<UserPermissionInfo> permissions = new ArrayList<UserPermissionInfo>();	
	}
	
	public static class TengxunLoginInfo
	{
		public String accessToken;
		public int errorCode;
		public int isNewUser;
		public int expiresIn;
		public int userType;
	}
	
	public static class TopicInfo
	{
		public String topicId;
		public String topicName;
		public String topicIcon;
	}
	
	public static class RoleInfo
	{
		public String roleId;
		public String roleName;
		public String roleAvatar;
		/**
		 * roleType starts at -1 and selected starts false.
		 */
		public int roleType = -1;
		public boolean selected = false;
	}

	public static class AudioChatChangeTopicInfo extends ResultMessage
	{
		public String topicId;
		public String topicName;
		public String topicDesc;
		public int status;
		public RoleInfo role;
		/**
		 * roles is created empty, while the single role field starts null.
		 */
		public ArrayList<RoleInfo> roles = new ArrayList<RoleInfo>();
	}	
	
	public static class AudioChatLoginInfo extends ResultMessageV2
	{
		public AudioChatLoginInfo(String msg) {
			super(msg);			
		}
		public String appId;		
		/**
		 * topics and roles are created empty. They are separate from the single topic and role
		 * fields further down, which start null.
		 */
		public ArrayList<TopicInfo> topics = new ArrayList<TopicInfo>();
		public ArrayList<RoleInfo> roles = new ArrayList<RoleInfo>();
		public String streamUrl;
		public String roomId;		
		public String token;
		public String uid;
		public String channel;
		public RoleInfo role;
		public TopicInfo topic;
		public int memberCount;
	}
	
	/**
	 * Every show*Dot flag and hasNew start false, and every count starts at 0. Nothing in this
	 * class links the counts to the flags, so each flag must be set on its own.
	 */
	public static class NoticCountData extends ResultMessage
	{
		public int likeCount;
		public int commentCount;
		public int followCount;
		public int mentionCount;
		public int systemCount;
		public int messageCount;
		public int visitCount;
		public int totalCount;
		public String noticeText;
		public boolean hasNew = false;
		public int unreadCount;
		public boolean showLikeDot = false;
		public boolean showCommentDot = false;
		public boolean showFollowDot = false;
		public boolean showMentionDot = false;
		public boolean showSystemDot = false;
		public boolean showMessageDot = false;
		public boolean showVisitDot = false;
		public boolean showTotalDot = false;
	}
	
	public static class FollowDetail
	{
		public String userId;
		public String nickName;
		public String avatar;
		public String remark;
		public String followTime;
		public String followState;		
	}
	
	/**
	 * Has code and message like the result classes, but it does not extend either of them.
	 */
	public static class ResultChangInfo
	{
		public int code;
		public String data;
		public String message;		
	}

	public static class ReplayPageInfo
	{
		public String userId;
		public String nickName;
		public String avatar;
		public String targetName;
		public String targetId;
		public String targetAvatar;
		public String replyId;
		public String replyTime;
		public String content;	
		public int readState;
		public String targetContent;
		public String artId;
		public String artCover;
		public String artTitle;			
		public int replyType;
		public String artUrl;
		public String extra;
		public String circleId;
		public String icon;
		public String extraText;
		public int likeCount;
		public String footer;		
	}	

	public static class SystemMsgInfo
	{
		public String id;
		public String readState;
		public int checked;
		public int showCheck;
		public String msgId;
		public String senderName;
		public String senderId;
		public String senderAvatar;
		public String msgTitle;
		public String subject;
		public int msgType;
		public String msgTime;
		public String summary;
		public String msgContent;
		public String msgIcon;
		public String image;
		public String linkUrl;
		public String actionText;
		public String extraUrl;
		public String remark;
		/**
		 * readFlag (int) and readState (String) are separate fields, and neither is derived from
		 * the other.
		 */
		public int readFlag = 0;
	}	

	public static class ZanPageInfo
	{
		public String userId;
		public String nickName;
		public String avatar;
		public String zanId;
		public String zanTime;	
		public String artCover;
		public String artId;
		public String artTitle;	
		public String artUrl;
		public int zanCount;
		public String circleId;
		public String circleName;
		public String icon;
		public String extra;
		public String footer;
		public String remark;		
	}	
	
	public static class CreditInfo
	{
		public String points;
		public String creditId;
		public String creditName;
		public String creditTime;
		public String creditNote;	
		public String creditTag;
		public String creditScore;
		public String creditLevel;
		public String creditType;
		public String creditStatus;
		public String creditIcon;
		public String creditUrl;	
		public String creditDesc;
		public String creditExtra;		
	}	
	
	/**
	 * Builds a tree: subCities and children both hold nested CityInfo nodes. Both lists start
	 * null, so a node read from here with no sub-lists has nulls, not empty lists.
	 */
	public static class CityInfo
	{
		public String id;
		public String name;
		public List<CityInfo> subCities;
		public String cityId;
		public String cityName;
		public String provinceName;
		public String code;
		public List<CityInfo> children;
	}
	
	public static class TagInfo
	{
		public String tagId;
		public String tagName;
	}
	
	public static class TagInfoList
	{
		/**
		 * tags starts null.
		 */
		public ArrayList<TagInfo> tags;
	}
	
	public static class FrameWorkUploadUrls extends ResultMessage {
		public String uploadUrl;
		public String token;
		public String downloadUrl;
		public String fileKey;
	}
	
	public static class CreatePost extends ResultMessage {
		public String postId;
	}
	
	/**
	 * The three colour fields start with the same literal value. minCount and maxCount start at
	 * -1.
	 */
	public static class RegisterPageTagData {
		public String id;
		public String name;
		public String imageUrl;
		public String tagId;
		public String tagIcon;
		public String tagName;
		public String tagDesc;
		public int normalColor = 0xff0066ff;
		public int selectedColor = 0xff0066ff;
		public int textColor = 0xff0066ff;
		public boolean selected = false;
		public int minCount = -1;
		public int maxCount = -1;
	}
	
	/**
	 * tags and selectedTags are separate lists, both created empty. Nothing here keeps
	 * selectedTags in step with the selected flags on the items.
	 */
	public static class RegisterPageTagInfoNew extends ResultMessage {
		public String title = "";
		public int pageType;
		public ArrayList<RegisterPageTagData> tags = new ArrayList<PageDataInfo.RegisterPageTagData>();
		public ArrayList<RegisterPageTagData> selectedTags = new ArrayList<PageDataInfo.RegisterPageTagData>();
	}	
	
	/**
	 * Unlike RegisterPageTagInfoNew, tags has no initializer and stays null until assigned.
	 */
	public static class RegisterPageTagInfo extends ResultMessage {
		public String notice;
		public int minCount;
		public String title = "";
		public int pageType;
		public ArrayList<RegisterPageTagData> tags;
	}
	
	public static class HomePageTagData {
		public String tagId;
		public String tagIcon;
		public String tagName;
	}
	
	public static class CommentList
	{
		public List<CmtInfo> comments;
	}
	
	/**
	 * Has both nickname and nickName as separate fields.
	 */
	public static class ReplyCmtInfo
	{
		public String nickname;
		public String userName;
		public String userId;
		public String cmtId;
		public String nickName;
		public String content;
		public String cmtTime;
		@Override
		public String toString() {
			return "ReplyCmtInfo [userId=" + userId + ", cmtId=" + cmtId
					+ ", nickName=" + nickName + ", content=" + content
					+ ", cmtTime=" + cmtTime + "]";
		}
		
	}
	
	/**
	 * A comment can point to the comment it replies to through replyTo.
	 */
	public static class CmtInfo
	{
		public String nickname;
		public String status;
		public String type;
		public String userId;
		public String artId;
		public String cmtId;
		public String nickName;
		public ReplyCmtInfo replyTo;
		public String content;
		public String cmtTime;
		public String icon;		
		public int likeCount;
		public int cmtType;
		public UiCtl uiControl;
		public String cmtExtra;
		public String cmtTitle;
		public int replyCount = 0;
		public String cmtFooter;
		
		@Override
		public String toString() {
			// The replyTo value appears under the label toCmtInfo. String concatenation calls
			// ReplyCmtInfo.toString for it, or writes "null" when replyTo is unset. The fields
			// nickname, status, type, likeCount and the rest are not printed.
			return "CmtInfo [userId=" + userId + ", artId=" + artId
					+ ", cmtId=" + cmtId + ", nickName=" + nickName
					+ ", content=" + content + ", cmtTime=" + cmtTime
					+ ", icon=" + icon + ", toCmtInfo=" + replyTo + "]";
		}

	}
	
	public static class FansList
	{
		public ArrayList<FriendInfo> fans;
	}	
	
	public static class CareList
	{
		public ArrayList<FriendInfo> cares;
	}	
	
	
	/**
	 * Extends ResultMessage, so every friend in FansList, CareList or FriendList also carries the
	 * result fields (code, message, token and so on).
	 */
	public static class FriendInfo extends ResultMessage
	{
		public String nickname;
		public String avatarUrl;
		public String sex;
		public String level;
		public int followState;
		public String followExtra;
		public int friendType;
		public String nickName;
		public String relation;
		public String userId;
		public String avatar;
		public String remark;
		public String signature;
		public String city;
	}
	
	public static class CircleImagesInfo
	{
		public String imageUrl;
		public String thumbUrl;
		public String imageDesc;
	}
	
	public static class FollowStateInfo
	{
		public String userId;
		public String nickName;
		public int followState;
		public String avatar;
		public String followText;
		public String fansText;
		public String mutualText;
		public String followIcon;
		public String followColor;
		public String followExtra;		
		
	}
	
	/**
	 * All four lists are created empty. The key, token and path strings start null, and the base
	 * constructor's parsing does not fill them.
	 */
	public static class AliyunInfo extends ResultMessageV2
	{
		public String path;
		public AliyunInfo(String msg) {
			super(msg);			
		}
		public String accessKeyId;		
		public String accessKeySecret;
		public String bucket;
		public String securityToken;	
		public String region;
		public String endpoint;
		public String callbackUrl;
		public String objectKey;	
		public String uploadPath;	
		public String expiration;
		public String domain;
		public ArrayList<String> imageUrls = new ArrayList<String>();
		public ArrayList<String> videoUrls = new ArrayList<String>();
		public String bucketName;
		public String url;
		public ArrayList<String> objectKeys = new ArrayList<String>();
		public ArrayList<String> fileUrls = new ArrayList<String>();
	}
	
	public static class InterestTagInfo
	{
		public String tagId;
		public String tagName;
		public String tagIcon;
		public String tagDesc;
		public boolean selected = false;
	}

	
	public static class AliyunUploadPhotoResultInfo
	{
		public String filePath;
		public int fileType;
		public ImageRect imageRect;
		public String msg;
		/**
		 * uploadState starts at 1, not 0. Every other field keeps its Java default.
		 */
		public int uploadState = 1;
		public String etag;
		public String fileName;
		public int statusCode;
		public String photoUrl;
		public Object response;
		public int code;
		public String url;
		public String path;
		public String localPath;
		public String extra;
	}
	
	public static class UploadFile{
		public String fileUrl;
		public String fileName;
		public String mimeType;
		public int fileSize;
		public String filePath;
		public String md5;	
	}

	
	public static class UploadAvatar{
		public String fileKey;
		public int width;
		public int height;
		public String avatarUrl;
	}
	
	public static class OpusAcitiveInfo extends ResultMessage{
		public String activityId;
		public String userId;
		public UserInfo userInfo;
		public String title;
		public String tagTitle;
		public String coverUrl;
		public String articleCount;
		public String zanCount;
		public String activeId;
		public String activeTitle;
		public String activeDesc;
		public String activeText;
		public String activeCover;
		public String activeUrl;
		public String activeTime;	
		public UserInfo author;
		public String activeTag;
		public ArrayList<String> images;
		public ArrayList<String> videos;
		public UiExtra uiExtra;
		public FollowStateInfo followState;
		public String footer;
		public String remark;	
	}
	
	public static class OpusPostInfo extends ResultMessage{
		public String threadId;
		public String userId;
		public UserInfo userInfo;
		public String title;
		public String content;
		public String coverUrl;
		public String coverType;
		public String viewCount;
		public String status;
		public String postId;
		public String postTitle;
		public String postContent;
		public String postTime;
		public String postCover;	
		public String postUrl;
		public String postTag;
		public String postCity;
		public String postLocation;
		public String postStatus;
		public String postType;
		public int likeCount;
		public UserInfo author;
		public List<TopicInfo> topics;
		public ArrayList<String> images;
		public ArrayList<String> videos;
		public QuanInfo quan;
		public UiExtra uiExtra;
		public FollowStateInfo followState;
		public String postRemark;
		public String postFooter;
		public String postExtra;

		public static class QuanInfo
		{
			public String circleId;
			public String circleName;	
			public String circleIcon;	
		}
		
	}
	
	
	public static class OpusSoftTextInfo extends ResultMessage{
		public String userId;
		public UserInfo userInfo;
		public String title;
		public String coverUrl;
		public String link;
		public String softId;
		public String softTitle;
		public String softContent;
		public String softTime;
		public UserInfo author;
		public String softTag;
		public ArrayList<String> images;
		public ArrayList<String> videos;
		public UiExtra uiExtra;
		public FollowStateInfo followState;
		public String softRemark;
		public String softFooter;
	}

	/**
	 * list and comments are two separate lists of the same type, and hasMore is an int. All start
	 * null or 0.
	 */
	public static class OpusWorksCmtInfo{
		public List<CmtInfo> list;
		public int total;		
		public List<CmtInfo> comments;
		public int hasMore;
		public int commentsStyle;
	}
	
	public static class ShareInfo3{
		public String shareTitle;
		public String shareDesc;	
		public String shareImage;
		public String shareText;
		public String shareUrl;
		public String shareTag;
		public String shareChannel;
		public QrCodeInfo1 qrCode;
	}
	
	public static class CountInfo{
		public String cmtCount;
		public int zanCount;
	}

	public static class ZanInfo{
		public int state;
	}

	public static class StatsInfo{
		public int count;
		public int likeCount;
		public String commentCount;
		public String statsDesc;
		public String statsLabel;
	}
	
	public static class LocationInfo{
		public String name;
		public String longitude;
		public String latitude;
		public String locationId;
		public String locationName;
		public String distance;		
		public String address;
	}
	public static class ActionsInfo{
		public int likeCount;
		public int likeAction;
		public int shareAction;

	}
	
	public static class ActiveInfo{
		public String id;
		public String name;
		public String title;

		public String activeId;
		public String activeName;
	}
	
	
	/**
	 * shareInfo and share are separate ShareInfo2 fields, and cmtInfo and commentsInfo are
	 * separate OpusWorksCmtInfo fields. Filling one of a pair does not fill the other.
	 */
	public static class OpusArticleInfo{		
		public String userId;
		public UserInfo userInfo;
		public String type;
		public String mediaType;
		public String content;
		public String date;
		public String place;
		public String templateId;
		public String videoUrl;
		public int width;
		public int height;
		public int isSingle;
		public int isPrivate;
		public int privacy;
		public ArrayList<String> thumbs;
		public ArrayList<String> thumbUrls;
		public ArrayList<String> imageList;
		public ActiveInfo activityTag;
		public CountInfo countInfo;
		public ZanInfo zanInfo;
		public OpusWorksCmtInfo cmtInfo;
		public ShareInfo2 shareInfo;
		public String articleId;
		public String articleTitle;
		public int articleType;
		public int articleLayout; 
		public String articleTime;
		public String articleCover;	
		public String articleUrl;
		public String articleTag;
		public int likeCount;
		public int readCount;
		public int commentCount;
		public String articleDesc;
		public StatsInfo stats;
		public UiExtra uiExtra;
		public String articleLang;
		public String articleFooter;
		public String articleLocation;
		public String articleCity;
		public String articleExt;
		public String articleRemark;
		public String articleRemarkText;
		public String articleStatus;
		public String articleSource;
		public List<String> topicNames;
		public UserInfo author;
		public ArrayList<String> images;
		public ArrayList<String> videos;
		public ArrayList<String> tagNames;
	    public ActiveInfo active;
		public ActionsInfo actions;
		public LocationInfo location;
		public ShareInfo2 share;
		public List<TopicInfo> topics;
		public String followState;
		public int shareCount;
		public OpusWorksCmtInfo commentsInfo;

	}

	
	/**
	 * Extends the deprecated ResultMessage, so a single work also carries code, message and the
	 * other result fields.
	 */
	public static class OpusInfo extends ResultMessage{
		public UserInfo userInfo;
		public String userIcon;
		public String imageUrl;
		public String activity;
		public String addTime;
		public String likeState;
		public String shareCount;
		public int followState;
		public int isRecommend;
		public int sourceId;
		public String[] tagNames;
		public String[] picUrls;
		public List<InterestTagInfo> interestTags;
		public HashMap<String, String> extras;
		public String link;
		public UiCtl uiControl;
		public ShareInfo2 shareInfo;
		public UserInfo author;
		public String opusId;
		public int opusType;
		public String userId;
		public int likeCount;
		public int commentCount;
		/**
		 * tagType, displayMode and actionType start as "tag", "1" and "follow" rather than null.
		 */
		public String tagType = "tag";
		public String displayMode = "1";
		public String actionType = "follow";
		public String createTime;
		public String updateTime;
		public String caption;
		public String extra;
		public String status;
		public String content;
		public String videoUrl;
		public String remark;
		public String cover;
		public String subtitle;
		public String summary;
		public String tagLine;
		public List<TopicInfo> topics;
		public List<CmtInfo> comments;
		public OpusDetailsImgInfo[] imgInfos;
		public String circleName;
		public String place;
		public String musicUrl;
		public String shareUrl;
		/**
		 * likes, shares and collects start at 0. They are separate from likeCount and commentCount
		 * above.
		 */
		public int likes = 0;
		public int shares = 0;
		public int collects = 0;
		public int viewCount;
		public String lang;
		public String ext;
		public String location;
		public String region;
		public String layout;
		public String city;
		public String mood;
		public String source;
		public String[] images;
		public String avatar;
		/**
		 * Package-private, unlike the other fields, so only classes in com.velrivex.common.serverapi
		 * can reach it. It starts as an empty list.
		 */
		List<TopicInfo> pendingTopics = new ArrayList<TopicInfo>();
	}
	
	/**
	 * Holds two parallel groups of share fields (title/content/url and the share* fields) and two
	 * QrCodeInfo1 fields, qrCodeInfo and qrCode.
	 */
	public static class ShareInfo2{
		public String title;
		public String content;
		public String url;
		public String imageUrl;
		public String topic;
		public String summary;
		public String topicTitle;
		public String topicContent;
		public String picUrl;
		public String avatarUrl;
		public String nickname;
		public QrCodeInfo1 qrCodeInfo;
		public String shareTitle;
		public String shareDesc;	
		public String shareImage;
		public String shareText;
		public String shareUrl;
		public String shareTag;
		public String shareChannel;
		public String shareExtra;
		public String shareFooter;
		public QrCodeInfo1 qrCode;
	}
	/**
	 * Used by both ShareInfo3.qrCode and ShareInfo2's two QR fields.
	 */
	public static class QrCodeInfo1{
		public String qrCodeUrl;
		public String appNameUrl;
		public int firstStat;
		public int secondStat;
		public String codeId;
		public String codeText;	
		public String codeUrl;
		public String codeImage;
		public String codeExpire;
	}
	
	public static class UiCtl{
		public String ctlId;
		public String ctlText;
	}
	
	public static class StyleList
	{
		public ArrayList<UserStyle> styles;
	}
		
	/**
	 * toString prints styleId and styleName, for example styleId "s1" and styleName "A" give
	 * "UserStyle [styleId=s1, sytleName=A]".
	 */
	public static class UserStyle
	{
		public String styleId;
		public String styleName;
		
		@Override
		public String toString() {
			return "UserStyle [styleId=" + styleId
					+ ", sytleName=" + styleName + "]";
		}
	}
	
	/**
	 * Holds eight separate tag lists. All start null, as do the footer and title.
	 */
	public static class TagList
	{
		public List<UserTag> iamTags;
		public List<UserTag> iamCustomTags;
		public List<UserTag> likeCustomTags;
		public List<UserTag> likeTags;
		public List<UserTag> myTags;
		public List<UserTag> hotTags;
		public List<UserTag> newTags;
		public List<UserTag> recommendTags;
		public String tagFooter;
		public String tagTitle;
		public int tagCount;
		public int tagLevel;
	}
	public static class UserTagList extends ResultMessage
	{
		/**
		 * tags is created empty.
		 */
		public ArrayList<UserTag> tags = new ArrayList<UserTag>();
	}
	public static class FriendList extends ResultMessage
	{
		/**
		 * friends is created empty.
		 */
		public ArrayList<FriendInfo> friends = new ArrayList<FriendInfo>();
	}
	/**
	 * A tag can hold child tags in secondTags, giving a two-level or deeper tree.
	 */
	public static class UserTag
	{
		public String name;
		public String customFlag;
		public String tagIcon;
		public String tagName;
		public String tagColor;
		public String tagDesc;
		public String tagId;
		public List<UserTag> secondTags;
		
		@Override
		public String toString() {
			// List concatenation calls toString on each child tag, so nested tags print inside the
			// parent. For example, a tag with tagId "1", tagName "A" and one child with tagId "2",
			// tagName "B" and no children prints "UserTag [tagId=1, tagName=A, secondTags=[UserTag
			// [tagId=2, tagName=B, secondTags=null]]]".
			return "UserTag [tagId=" + tagId
					+ ", tagName=" + tagName + ", secondTags=" + secondTags + "]";
		}
	}

	public static class CreateCmtResult extends ResultMessageV2
	{
		public CreateCmtResult(String msg) {
			super(msg);			
		}
		public String cmtId;
		public int cmtStatus;		
	}
	
	public static class VisitSum extends ResultMessage{
		public String visitText;	
		public String visitCount;
	}
	
	public static class VisitorList
	{
		public List<VisitorInfo> visitors;
		public String cursor;
	}
	
	public static class VisitorInfo
	{
		public String userId;
		public String nickName;
		public String avatar;
		public int visitCount = 0;
		public String visitTime;
		public String remark;
		public String relation;
		public String signature;
		public String city;
		public String visitSource;	
		public String visitExtra;		
	}

	public static class UiExtra{
		public String extraId;
		public String extraText;	
		public String extraIcon;
		public String extraUrl;
	}
	
	/**
	 * data is typed Object, so readers must cast it to whatever was stored.
	 */
	public static class UiData{
		public Object data;
	}
	
	public static class UiIntent{
		public String action;
		public String targetUrl;
		public String extras;
	}
	
	public static class UiWidget{
		public String widgetId;
		public String widgetText;
		public String widgetIcon;
	}
	
	/**
	 * Elements can be chained through nextElement. A chain ends where nextElement is null.
	 */
	public static class UiElement{
		public String elementId;
		public UiExtra extra;
		public UiWidget widget;
		public UiIntent intent;
		public UiElement nextElement;
		public UiData data;
	}
	
	/**
	 * elements gives five fixed slots (first to fifth), not a list.
	 */
	public static class SharePageUi{
		public String uiId;
		public UiExtra extra;
		public UiWidget widget;
		public UiIntent intent;
		public UiData data;
		public SharePageElement elements;
	}
	
	public static class SharePageElement{
		public UiElement first;
		public UiElement second;
		public UiElement third;
		public UiElement fourth;
		public UiElement fifth;
	}
	
	/** An entry of the "mine" page: its label's text. */
	public static class UiLabelElement{
		public UiText label;
	}
	public static class UiText{
		public String text;
	}
	/** What each share channel posts for the app: shareData.channels.weixin.content.url ... */
	public static class AppShareInfo{
		public AppShareData shareData;
	}
	public static class AppShareData{
		public ShareChannels channels;
	}
	public static class ShareChannels{
		/**
		 * Five channels are declared on one line, each a ShareChannel that starts null.
		 */
		public ShareChannel weixin, moments, qq, qzone, weibo;
	}
	public static class ShareChannel{
		public ShareContent content;
	}
	public static class ShareContent{
		public String url;
		public String title;
		public String description;
	}
	/**
	 * Combines seven named label entries, thirteen ordered element slots and a share page
	 * description.
	 */
	public static class UiMineElement{
		public UiLabelElement collect, edit, fans, follow, integral, setting, speech;
		public UiElement first;
		public UiElement second;
		public UiElement third;
		public UiElement fourth;
		public UiElement fifth;
		public UiElement sixth;
		public UiElement seventh;
		public UiElement eighth;
		public UiElement ninth;
		public UiElement tenth;
		public UiElement eleventh;
		public UiElement twelfth;
		public UiElement thirteenth;
		public SharePageUi sharePage;
	}
	
	public static class UploadAlbumData{
		public String url;
		public int state;
		public int publishType;
		public int width;
		public int height;
		public String albumId;
		public int albumFlag;
		public int albumSize;
		public int albumCount;
		/**
		 * uploadState starts at 1 and uploadIndex at 0.
		 */
		public int uploadState = 1;
		public int uploadIndex = 0;
	}
	
    /**
     * Has several overlapping name, avatar and background fields, for example nickname and
     * nickName, avatarUrl and avatar, background and backgroundUrl. Each is separate.
     */
    public static class UserInfo {
		public String userIcon;
		public int isMaster;
		public String followState;
        public String avatarUrl;
        public String username;
        public int kol;
        public String gender;
        public String nickname;
        public String location;
        public String birthYear;
        public String birthMonth;
        public String birthDay;
        public String signature;
        public String defaultSignature;
        public String city;
        public String level;
        public String kolRemark;
        public String intro;
        public String certInfo;
        public int certified;
    	public String userId;
    	public String realName;
        public String nickName;
        public String sex;
        public String motto;
        public String avatar;
        public String background;
        public String backgroundUrl;
        public String bloodType;
        public String job;
        public String style;
        public String birthday;
        public String hometown;
        public String school;
        public String company;
        public String wish;
        public String userName;
        public String region;
        public String height;
        public String weight;
        public String hobby;
        public String constellation;
        public String extraInfo;
        public int vipLevel = 0;
		@Override
		public String toString() {
			// The value shown after "background=" comes from backgroundUrl, not from the
			// background field. Fields such as nickname, avatarUrl and city are not printed.
			return "UserInfo [userName=" + userName + ", userId=" + userId
					+ ", nickName=" + nickName + ", realName=" + realName
					+ ", sex=" + sex + ", motto=" + motto + ", avatar="
					+ avatar + ", bloodType=" + bloodType + ", job=" + job
					+ ", style=" + style + ", birthday=" + birthday + ", wish="
					+ wish + ", background=" + backgroundUrl + "]";
		}        
    }    
	
	public static class MyOpusListInfo extends ResultMessageV2
	{
		public MyOpusListInfo(String msg) {
			super(msg);			
		}
		public ArrayList<OpusInfo> opuses;
	}
	
	public static class OpusTopicDetailInfo extends ResultMessageV2
	{
		public OpusTopicDetailInfo(String msg) {
			super(msg);			
		}
		public String topicId;
		public String topicName;
		public String topicDesc;
	}
	/**
	 * The pageTitle initializer runs after super(msg) has parsed the response, so pageTitle reads
	 * "" after construction whatever the parsing did. The msg field is separate from the inherited
	 * message and is not filled by parsing.
	 */
	public static class RecflowOpusInfoList extends ResultMessageV2
	{
		public String msg;
		public String pageTitle = "";
		public int pageIndex;
		public RecflowOpusInfoList(String msg) {
			super(msg);			
		}
		public List<RecflowOpusInfo> opusList;
		public int total;
	}
	
	/**
	 * Has slots for four body kinds (post, article, active, soft text) next to opusType and
	 * opusId. Nothing in this class ties opusType to which slot is filled.
	 */
	public static class RecflowOpusInfo
	{
		public int opusType;
		public OpusPostInfo postInfo;
		public OpusArticleInfo articleInfo;
		public OpusAcitiveInfo activeInfo;
		public OpusSoftTextInfo softTextInfo;
		public String opusId;
	}
	
	public static class FriendsOpusListInfoV2 extends ResultMessageV2
	{
		public FriendsOpusListInfoV2(String msg) {
			super(msg);			
		}
		public ArrayList<OpusArticleInfo> opuses;		
	}
	
	/**
	 * The deprecated-base version of the friends feed. Its list holds OpusInfo, while
	 * FriendsOpusListInfoV2 holds OpusArticleInfo.
	 */
	public static class FriendsOpusListInfo extends ResultMessage
	{
		public ArrayList<OpusInfo> opuses;
	}	
	
	public static class HistoryInfo
	{	
		public String historyId;
		public String historyTitle;
		public Link link;
	}

	public static class QRCodeTicket
	{	
		public String ticketId;
		public String ticketText;
		public String ticketUrl;
	}

	public static class QRCodeItemInfo
	{
		public ArrayList<QRCodeTicket> tickets;
		public String itemId;
		public String itemName;
		public int itemType;
	}

	public static class QRCodePageInfo
	{
		public String pageUrl;
		public String pageDesc;
		public String pageTitle;
		public String pageFooter;
		public ArrayList<QRCodeItemInfo> items;
	}

	public static class QRCodeInfo extends ResultMessage
	{
		public Link link;
	}
	
	public static class BlackListInfo
	{
		public String userId;
		public String nickName;
		public String avatar;
		public String reason;
		public String blackTime;
		public String remark;		
	}

	public static class ServiceItem
	{
		public String serviceId;
		public String serviceName;
		public String serviceIcon;
		public String serviceDesc;
		public Link link;
		public boolean enabled;
	}
	
	public static class ServicePageInfo
	{
		public ArrayList<ServiceItem> services;
	}

	public static class TokenInfo extends ResultMessage
	{
		public String token;
		public String refreshToken;
		public String expireTime;
	}

	public static class DiffUserInfo
	{
		public int diffType;	
		public List<UserInfo> users;
	}
	
	/**
	 * token hides ResultMessage.token. tipText, hintText and errorText start as "". extraMap and
	 * permissions are created empty, and needBind starts false.
	 */
	public static class LoginInfo extends ResultMessage
	{
		public String accessToken;
		public String registerTime;
		public String userState;
		public String userName;
		public String tagStatus;
		public String secretId;
		public String imId;
		public String permissionGroup;
		public String attach;
		public String newMessageNum;
		public String fansNum;
		public String followNum;
		public String infoStatus;
		public String regNickName;
		public String regAvatar;
		public String regSex;
		public String tagChooseStatus;
		public DiffUserInfo diffUsers;
		public String userId;
		public String nickName;
		public String avatar;
		public String token;
		public String refreshToken;
		public String phone;
		public String email;
		public String sessionId;
		public String loginType;
		public String deviceId;
		public String platform;
		public String appVersion;
		public String imei;
		public String channel;
		public String region;
		public String language;
		public String scope;
		public String expireTime;
		public String welcomeText;
		public String guideUrl;
		public String inviteCode;
		public String bindState;
		public String agreementUrl;
		public String privacyUrl;
		public String tipText = "";
		public String hintText = "";
		public String errorText = "";
		public HashMap<String, Integer> extraMap = new HashMap<String, Integer>();
		public ArrayList<UserPermissionInfo> permissions = new ArrayList<UserPermissionInfo>();
		public boolean needBind = false;
	}
	
	/**
	 * code starts at 0, which equals DEFAULT_CODE, so a message whose code is never set reads as
	 * the default. errorCode starts at -1 and errorMsg at "".
	 */
	@Deprecated public static class ResultMessage
	{
		public int code;
		public String message;
		public int result;
		public String token;
		public String tips;
		public String verifyCode;
		public static final int DEFAULT_CODE = 0;
		
		public String requestId;
		public String traceId;
		public String serverTime;
		public int retryCount;
		public int errorCode = -1;
		public String errorMsg = "";
	}
	
	/**
	 * Parses its status fields from the raw response while it is being constructed. It has no
	 * no-argument constructor, so every subclass must call super(String).
	 */
	public static class ResultMessageV2
	{
		/**
		 * Starts at -1, which differs from CODE_OK (0). It stays -1 when a non-empty response's
		 * top-level code is not 200.
		 */
		public int code = -1;
		public String message;
		public String authDenyUri = "";
		public String reqAfterPopupMsg = "";
		public String deauthText = "";
		public String result = "";
		
		public static final int CODE_OK = 0;
		
		// status fields are only filled when the outer response code is 200
		protected void parseResponse(String reqResponse)
		{
			// TextUtils.isEmpty treats both null and "" as empty. A string of only spaces is not
			// empty and goes to JSONQuery.
			if(!TextUtils.isEmpty(reqResponse))
			{
				JSONQuery jsonQuery = new JSONQuery(reqResponse);
				// Returning here leaves every field at its initializer: code -1, message null, and
				// authDenyUri, reqAfterPopupMsg, deauthText and result all "". For example, a
				// response whose top-level code reads 500 gives code == -1.
				if(jsonQuery.getInt("code") != 200)
				{
					return;
				}
				// A response with top-level code 200 and data.status.code 0 leaves code equal to
				// CODE_OK. Each remaining field is read from its own path under
				// data.status.dynamic.attach or data.result.
				code =  jsonQuery.getInt("data.status.code");
				message =  jsonQuery.getString("data.status.msg");
				authDenyUri = jsonQuery.getString("data.status.dynamic.attach.uri_of_auth_deny");
				reqAfterPopupMsg = jsonQuery.getString("data.status.dynamic.attach.req_after_popup_msg");
				deauthText = jsonQuery.getString("data.status.dynamic.attach.deauth_text");
				result = jsonQuery.getString("data.result");
			} else {
				// A null or empty response sets code 408 and a fixed message. Because this check
				// comes first, no JSONQuery is built for that input.
				code = 408;
				message = "连接超时";
			}			
		}

		/**
		 * Runs parseResponse before any subclass field initializer. Subclass fields that have
		 * initializers (for example RecflowOpusInfoList.pageTitle) therefore get their initial
		 * values after parsing has finished.
		 */
		public ResultMessageV2(String reqResponse) {
			parseResponse(reqResponse);
		}
		
	}

}
