package com.velrivex.common.circle;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.aliyun.AliyunUploadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of the circle pages: circles, their members, threads and replies, activities, and the
 * drafts of threads being posted. ServiceUtils fills them from the community server's answers;
 * the pages fill the drafts and the local copies shown while a thread uploads.
 */
public class CircleInfo {

    public static class ActivityDetailInfo {
        public String activityName;
        public int activityState;
        public String activityTime;
        public int appType;
        public String avatarUrl;
        public String beautyEntry;
        public String beautyGuide;
        public String circleIcon;
        public String circleId;
        public String circleName;
        public String contentBody;
        public String contentExtra;
        public String contentHead;
        public String contentTitle;
        public int coverMaxHeight;
        public String coverUrl;
        public String css;
        public String endTip;
        public int featuredCount;
        public String followState;
        public String html;
        public String htmlTemplate;
        public String[] imageUrls;
        public String[] images;
        public String joinButtonText;
        public int joinFlag;
        public String joinLink;
        public int joinState;
        public String joinText;
        public String likeCount;
        public String link;
        public int masterFlag;
        public String name;
        public String nickname;
        public int openState;
        public String opusCount;
        public String opusData;
        public List<PageDataInfo.OpusArticleInfo> opusList = new ArrayList<>();
        public String outsideLink;
        public int platformType;
        public PageDataInfo.ResultMessageV2 result;
        public String sex;
        public ShareData shareInfo;
        public String statUrl;
        public String stateHint;
        public int status;
        public String summary;
        public String timeRange;
        public String tipText;
        public String title;
        public String topicId;
        public String userId;
        public String userName;
    }

    public static class ActivityListByCircle {
        public String activityId;
        public String coverUrl;
        public int isKol;
        public String label;
        public String likeNum;
        public String nickname;
        public String opusNum;
        public String sex;
        public String title;
        public String userIcon;
        public String userId;
    }

    public static class AllCirclePageInfo {
        public int createState;
        public String createTip;
        public List<NCirclePageInfo> typeList = new ArrayList<>();
    }

    public static class CircleImageInfo {
        public int height;
        public String url;
        public int width;
    }

    public static class CircleInfoAndList {
        public PageDataInfo.CircleChatInfo chatInfo;
        public CirclePageInfo circleInfo;
        public int code;
        public List<CircleNoteInfo> notes = new ArrayList<>();
    }

    public static class CircleMemberContainer {
        public CirclePageInfo circleInfo;
        public int managerCount;
        public List<CircleMemberInfo> memberList = new ArrayList<>();
        public List<CircleMemberInfo> members = new ArrayList<>();
        public String ownerIcon;
        public String ownerName;
        public Permission permission;
        public static int pinnedCount;
        public String summary;
        public String total;
    }

    public static class CircleMemberInfo {
        public String avatar;
        public String avatarUrl;
        public String commentCount;
        public int deleteButtonState;
        public String description;
        public String followCount;
        public String gender;
        public int identity;
        public boolean ignored;
        public boolean isIndexItem;
        public String joinTime;
        public Management management;
        public int memberId;
        public String nickname;
        public Permission permission;
        public String postCount;
        public String quanId;
        public String remark;
        public boolean remarked;
        public int role;
        public String sex;
        public String sortKey;
        public String time;
        public int type;
        public String upperKey;
        public int userId;
    }

    public static class CircleNoteInfo {
        public String addTime;
        public String avatar;
        public String avatarUrl;
        public String circleId;
        public String commentCount;
        public String commentCountText;
        public String content;
        public String coverUrl;
        public String displayType;
        public List<CircleImageInfo> images = new ArrayList<>();
        public boolean isTop;
        public int kolFlag;
        public String likeCount;
        public String nickname;
        public List<CircleImageInfo> photoInfo = new ArrayList<>();
        public String quanId;
        public String remark;
        public String replyCount;
        public String sex;
        public String shareCount;
        public int sourceId;
        public String summary;
        public String tags;
        public String threadId;
        public String time;
        public String title;
        public List<PageDataInfo.TopicInfo> topics = new ArrayList<>();
        public String userIcon;
        public String userId;
        public String viewCount;
    }

    public static class CirclePageInfo {
        public String address;
        public String circleId;
        public String circleName;
        public String circleType;
        public int commentCount;
        public String coverUrl;
        public String createTime;
        public UserInfo creator;
        public String creatorId;
        public int hasActivity;
        public String icon;
        public String iconUrl;
        public String id;
        public int isShop;
        public String joinState;
        public String latitude;
        public String longitude;
        public String memberCount;
        public String memberNum;
        public String name;
        public int nameEditable;
        public String newFlag;
        public String num;
        public UserInfo owner;
        public String phone;
        public int postCount;
        public int replyCount;
        public int role;
        public ShareData shareInfo;
        public String shareText;
        public String shareTopic;
        public int shopFlag;
        public String storeName;
        public String summary;
        public int summaryState;
        public String threadCount;
        public String threadNum;
        public int typeEditable;
        public String typeId;
        public String typeName;
    }

    public static class CircleTopicInfo {
        public String avatarUrl;
        public boolean canTop;
        public String circleIcon;
        public String circleId;
        public String circleName;
        public List<ReplayNoteInfo> comments = new ArrayList<>();
        public String content;
        public int coverHeight;
        public String coverUrl;
        public int deletable;
        public int deleteState;
        public String followState;
        public int hasMoreComments;
        public String[] imageUrls;
        public boolean isCollected;
        public int isMaster;
        public boolean isTop;
        public String nickname;
        public String oneThread;
        public String postId;
        public String sex;
        public ShareData shareData;
        public ShareData shareInfo;
        public int speakPermission;
        public String subInfo;
        public String threadDetail;
        public String title;
        public List<PageDataInfo.TopicInfo> topicTags = new ArrayList<>();
        public int userId;
        public String viewCount;
    }

    public static class Circlemessage {
        public String circleIcon;
        public String circleId;
        public String circleName;
        public int messageType;
    }

    public static class CollectThreadInfo extends CircleImageInfo {
        public List<CircleImageInfo> images = new ArrayList<>();
        public String name;
        public int status;
        public String threadId;
        public String title;
    }

    public static class ContainHotThreadInfo {
        public List<HotThreadInfo> hotThreads = new ArrayList<>();
        public String tag;
        public String tagId;
        public String tagName;
        public List<HotThreadInfo> threadList = new ArrayList<>();
        public String typeId;
        public String typeName;
    }

    public static class DraftsInfo {
        public int active;
        public String cachePath;
        public String cachePaths;
        public int cancelled;
        public String circleId;
        public int code;
        public String content;
        public String contentJson;
        public String contentText;
        public int currentSize;
        public String description;
        public int draftFlag;
        public String draftId;
        public int draftsId;
        public String errorCode;
        public String errorMsg;
        public String extendsData;
        public String extendsInfo;
        public String extra;
        public String extraJson;
        public int failFlag;
        public int failed;
        public String files;
        public int flag;
        public String htmls;
        public int id;
        public int imageCount;
        public String imageData;
        public String imagePath;
        public String imagePaths;
        public String imageUrls;
        public String imagesData;
        public int isProgress;
        public int isStop;
        public int isThreadRelease;
        public int isUpImgFail;
        public String localPaths;
        public String memo;
        public String msg;
        public int needLoadImage;
        public String note;
        public int photoCount;
        public PhotoInfo photoInfo;
        public String portfolioUrl;
        public int posting;
        public int progress;
        public int progressDetail;
        public int progressHidden;
        public int progressInfo;
        public int progressStep;
        public String publishState;
        public String quanId;
        public int queueBottom;
        public String remark;
        public int resend;
        public String reserved;
        public int resultCode;
        public String resultMessage;
        public int sendFlag;
        public int sendResult;
        public int sendState;
        public int sending;
        public int showImages;
        public int showInCircle;
        public int showPhotoCount;
        public String state;
        public String tag;
        public String tagId;
        public String tagKey;
        public String tags;
        public int taskState;
        public String title;
        public List<String> topicList = new ArrayList<>();
        public int totalSize;
        public int type;
        public int updateThreadImage;
        public AliyunUploadManager.MultiUploadData uploadData;
        public int uploadSize;
        public int uploadState;
        public int uploadTip;
        public int uploadType;
        public String userId;
        public String uuid;
    }

    public static class HotThreadInfo {
        public String imageUrl;
        public String imgUrl;
        public String name;
        public String quanCount;
        public String quanName;
        public String statText;
        public String threadId;
        public String title;
        public String viewCount;
    }

    public static class LocalPhoto {
        public String path;
    }

    public static class MainAndReplayThread {
        public String footerHtml;
        public String headerHtml;
        public List<ReplyListInfo> replyList = new ArrayList<>();
        public Status status;
        public CircleTopicInfo topicInfo;
    }

    public static class Management {
        public int removable;
        public int state;
    }

    public static class MyThreadInfo {
        public List<CircleImageInfo> images = new ArrayList<>();
        public String threadId;
        public String title;
        public String userName;
    }

    public static class MyThreadInfomation {
        public String commentCount;
        public String commentNum;
        public String scanCount;
        public String scanNum;
        public String threadId;
        public String title;
    }

    public static class NCirclePageInfo {
        public List<CirclePageInfo> circleList = new ArrayList<>();
        public int code;
        public int createMode;
        public String createTip;
        public List<CirclePageInfo> list = new ArrayList<>();
        public List<CirclePageInfo> pages = new ArrayList<>();
        public String pointNum;
        public String sensorsNum;
        public String typeId;
        public String typeName;
    }

    public static class OpusTopic {
    }

    public static class Permission {
        public int canRemove;
        public int level;
        public int managerAction;
    }

    public static class PhotoInfo {
        public String downloadUrl;
        public String fileSize;
        public String mBigImgUrl;
        public String mImgUrl;
        public String mIsSelected;
        public String mPhotoId;
        public String mSourcePhotoUrl;
        public String mTime;
        public String name;
        public List<LocalPhoto> photos = new ArrayList<>();
        public String url;
    }

    public static class PostBaseInfo {
        public String nickname;
        public String parentId;
        public String postId;
        public String quoteId;
        public String replyId;
        public String replyType;
        public String replyUserId;
        public String targetNickname;
        public String targetPostId;
        public String targetUserId;
        public String threadId;
        public String userId;
        public String userName;
    }

    public static class ReplayNoteInfo {
        public String canDelete;
        public String content;
        public String likeCount;
        public int likeState;
        public int masterFlag;
        public String nickname;
        public String noteId;
        public String postId;
        public String replyId;
        public ReplayNoteInfo replyTo;
        public String threadId;
        public int threaderFlag;
        public String time;
        public String userIcon;
        public String userId;
    }

    public static class ReplayNoteInfos {
        public int code;
        public List<ReplayNoteInfo> list = new ArrayList<>();
    }

    public static class ReplyListInfo {
        public String avatarUrl;
        public int canDelete;
        public List<ReplayNoteInfo> comments = new ArrayList<>();
        public String content;
        public int hasMoreComments;
        public String imageUrls;
        public List<CircleImageInfo> images = new ArrayList<>();
        public int isLiked;
        public int isMaster;
        public String likeCount;
        public String nickname;
        public String postId;
        public String replyCount;
        public String sex;
        public PageDataInfo.ShareInfo2 shareInfo;
        public CircleImageInfo singleImage;
        public String singleImageFlag;
        public String threadId;
        public String time;
        public String userId;
    }

    public static class ShareData {
        public String appIconUrl;
        public String content;
        public String description;
        public String headline;
        public String htmlUrl;
        public String imageUrl;
        public String linkUrl;
        public String qrCodeUrl;
        public String shareDesc;
        public String shareExtra;
        public String shareFooter;
        public String shareImage;
        public String shareTag;
        public String shareText;
        public String shareTitle;
        public String shareUrl;
        public String summary;
        public String tag;
        public String tagText;
        public String text1;
        public String text2;
        public String title;
        public String topicTag;
        public String url;
    }

    public static class Status {
        public String VISIBLE_END;
        public int code;
        public String msg;
    }

    public static class UserInfo {
        public String avatar;
        public String avatarUrl;
        public String birthDay;
        public String birthMonth;
        public String birthYear;
        public String certInfo;
        public int certified;
        public String city;
        public String defaultSignature;
        public String gender;
        public String iconUrl;
        public String intro;
        public int isMaster;
        public int kol;
        public String kolRemark;
        public String level;
        public String location;
        public String nickname;
        public String signature;
        public String userIcon;
        public int userId;
        public String username;
    }

    public static class YONSuccessInfo {
        public String b;
        public String circleId;
        public int code;
        public String message;
        public String msg;
        public String result;
        public String resultMessage;
        public int status;
    }
}
