/*
 * Static request helpers for profile, follow, tag, comment, article, album, circle, credit and
 * account screens. Most methods build a fresh JSONObject with snake_case keys, make a single
 * ServiceUtils call and return its parsed result. On an exception they log it (often under tag
 * "abc"), print the stack trace and fall back to null, false or -1. No state is shared between
 * methods: publishOpus delegates to publishArticle, parseLinks relies on extractHref, and the
 * follow helpers dispatch framework events after a successful reply. A few methods only read
 * cached data, and the link helpers work purely on strings.
 */
package com.velrivex.common.mypage;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.velrivex.common.aliyun.AliyunUploadManager;
import com.velrivex.common.circle.CircleInfo;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.share.ShareData;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.garnefen.circle.Configure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReqData {
	/**
	 * Sends self_user_id (the viewer) and user_id (the profile) to getUserInfoById. Any exception
	 * leaves null, so callers cannot tell a failed request from a null reply.
	 */
	public static MyInfo fetchUserInfo(String userId, String uid) {
		MyInfo myinfo = null;
		JSONObject json = new JSONObject();
		try {
			json.put("self_user_id", userId);
			json.put("user_id", uid);
			myinfo = ServiceUtils.getUserInfoById(json);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return myinfo;
	}

	/**
	 * Only target_user_id goes in the body, and the call is getMasterInfo; null is returned on
	 * exception.
	 */
	public static MyInfo fetchTargetUserInfo(String tid) {
		MyInfo myinfo = null;
		JSONObject json = new JSONObject();
		try {
			json.put("target_user_id", tid);
			myinfo = ServiceUtils.getMasterInfo(json);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return myinfo;
	}

	/**
	 * Builds no request body and catches nothing; the value held by getCachedMyInfo is returned as
	 * is.
	 */
	public static MyInfo fetchMyInfo() {
		MyInfo myinfo = null;
		myinfo = ServiceUtils.getCachedMyInfo();
		return myinfo;
	}
	
	/**
	 * The body stays empty, so no user id travels in this JSON; exceptions are logged and give
	 * null.
	 */
	public static MyInfo fetchAccountInfo() {
		MyInfo myinfo = null;
		JSONObject json = new JSONObject();
		try {
			myinfo = ServiceUtils.getLoginUserInfo(json);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return myinfo;
	}

	/**
	 * The user id comes from Configure.getUid() rather than a parameter, and the string from
	 * getFansNum is passed through unparsed.
	 */
	public static String fetchUserText() {
		String sum = null;
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", Configure.getUid());
			sum = ServiceUtils.getFansNum(json);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return sum;
	}

	/**
	 * The int parameter is sent as a string under "type": for example, 3 becomes "type":"3", and
	 * no user_id key is sent. A null reply from getUserTags makes reading .tags throw a
	 * NullPointerException, which the catch turns into a null return.
	 */
	public static List<PageDataInfo.UserTag> fetchUserTags(int uid) {
		List<PageDataInfo.UserTag> tags = null;
		JSONObject json = new JSONObject();
		try {
			json.put("type", String.valueOf(uid));
			tags = ServiceUtils.getUserTags(json).tags;
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return tags;

	}

	/**
	 * name is sent as tag_id alongside user_id and type, and the call is addUserTag2. A false
	 * result means either that the call returned false or that an exception occurred.
	 */
	public static boolean updateUserTag(String id, String name, String type) {
		boolean result = false;
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", id);
			json.put("tag_id", name);
			json.put("type", type);
			result = ServiceUtils.addUserTag2(json);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return result;

	}

	/**
	 * id goes out as tag_id and name as type, and the call is ServiceUtils.openPrivateTag; false
	 * remains if anything throws.
	 */
	public static boolean deleteTag(String id, String name) {
		boolean result = false;
		JSONObject json = new JSONObject();
		try {
			json.put("tag_id", id);
			json.put("type", name);
			result = ServiceUtils.openPrivateTag(json);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return result;

	}

	/**
	 * uid is sent as tag_id with type through ServiceUtils.deleteTag, and the EditTagInfo it
	 * returns is handed back, or null on exception.
	 */
	public static PageDataInfo.EditTagInfo fetchEditTagInfo(String uid, String type) {
		PageDataInfo.EditTagInfo editTagInfo = null;
		JSONObject json = new JSONObject();
		try {
			json.put("tag_id", uid);
			json.put("type", type);
			editTagInfo = ServiceUtils.deleteTag(json);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return editTagInfo;

	}

	/**
	 * Sends tag_id and type to closeUserPrivateTag; an exception leaves the false default.
	 */
	public static boolean verifyTag(String id, String type) {
		boolean result = false;
		JSONObject json = new JSONObject();
		try {
			json.put("tag_id", id);
			json.put("type", type);
			result = ServiceUtils.closeUserPrivateTag(json);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return result;

	}

	/**
	 * The first user goes under user_id and the second under f_user_id; the FollowStateInfo from
	 * getFollowState is returned unchanged, or null on exception.
	 */
	public static PageDataInfo.FollowStateInfo fetchFollowState(String uid, String uid2) {
		PageDataInfo.FollowStateInfo result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", uid);
			json.put("f_user_id", uid2);
			result = ServiceUtils.getFollowState(json);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return result;

	}

	/**
	 * ADD_FOLLOW, carrying "follow" and the followed id, fires only when the reply is non-null
	 * with errorCode 0, so listeners never hear of rejected follows. The catch resets result to
	 * null, so an exception thrown from Event.dispatch makes the caller see null even after the
	 * server accepted the follow.
	 */
	public static PageDataInfo.ResultMessage followUser(String uid1, String uid2) {
		PageDataInfo.ResultMessage result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", uid1);
			json.put("friend_id", uid2);
			result = ServiceUtils.followUser(json);
			if (result != null && result.errorCode == 0) {
				Event.dispatch(EventId.ADD_FOLLOW, "follow", uid2);
			}
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
			result = null;
		}
		return result;

	}

	/**
	 * Works like followUser: CANCEL_FOLLOW with "none" and friendId is dispatched only on
	 * errorCode 0, and any exception, including one from dispatch, yields null.
	 */
	public static PageDataInfo.ResultMessage unfollowUser(String id, String friendId) {
		PageDataInfo.ResultMessage result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", id);
			json.put("friend_id", friendId);
			result = ServiceUtils.unfollowUser(json);
			if (result != null && result.errorCode == 0) {
				Event.dispatch(EventId.CANCEL_FOLLOW, "none", friendId);
			}
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
			result = null;
		}
		return result;

	}

	/**
	 * -1 is the value left when building or sending the request throws; any other value comes
	 * straight from ServiceUtils.sendChat.
	 */
	public static int fetchFriendStatus(String id) {
		int status = -1;
		JSONObject json = new JSONObject();
		try {
			json.put("friend_id", id);
			status = ServiceUtils.sendChat(json);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return status;

	}

	/**
	 * Sends friend_id to getChatState and discards its return value, so the caller learns nothing
	 * about the outcome; exceptions are only printed.
	 */
	public static void removeFriend(String fid) {
		try {
			JSONObject json = new JSONObject();
			json.put("friend_id", fid);
			new CircleInfo.YONSuccessInfo();
			ServiceUtils.getChatState(json);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The page size is fixed at 10 and page is forwarded as given. The list is read from
	 * getFanList(...).friends, so a null reply becomes a null list through the caught
	 * NullPointerException.
	 */
	public static List<PageDataInfo.FriendInfo> fetchFriendList(String id, int page) {
		List<PageDataInfo.FriendInfo> friends = null;
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", id);
			json.put("page", page);
			json.put("page_size", 10);
			friends = ServiceUtils.getFanList(json).friends;
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return friends;
	}

	/**
	 * Uses the same body as fetchFriendList (user_id, page, page size 10) but sends it through
	 * ServiceUtils.fetchFriendList.
	 */
	public static List<PageDataInfo.FriendInfo> fetchFollowerList(String id, int page) {
		List<PageDataInfo.FriendInfo> friends = null;
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", id);
			json.put("page", page);
			json.put("page_size", 10);
			friends = ServiceUtils.fetchFriendList(json).friends;
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return friends;
	}

	/**
	 * Only one key goes in the body, the one named by field: for example, field "x" with value "y"
	 * sends {"x":"y"}. Several fields need several calls, each its own editUserInfo request.
	 */
	public static PageDataInfo.ResultMessage updateUserField(String id, String field,
			String value) {
		PageDataInfo.ResultMessage result = null;
		JSONObject json = new JSONObject();
		try {
			json.put(field, value);
			result = ServiceUtils.editUserInfo(json);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * The year, month and day travel together as three string keys in one editUserInfo request, so
	 * the server receives the whole date at once.
	 */
	public static PageDataInfo.ResultMessage updateBirthday(String year, String month,
			String day) {
		PageDataInfo.ResultMessage result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("birthday_year", year);
			json.put("birthday_month", month);
			json.put("birthday_day", day);
			result = ServiceUtils.editUserInfo(json);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * user_id is added only when id is non-empty (TextUtils.isEmpty treats null and "" alike), so
	 * a request may carry just cmt_id and art_id.
	 */
	public static PageDataInfo.ResultMessage deleteComment(String id, String cid,
			String article_id) {
		PageDataInfo.ResultMessage result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("cmt_id", cid);
			if (!TextUtils.isEmpty(id))
				json.put("user_id", id);
			json.put("art_id", article_id);
			result = ServiceUtils.deleteComment(json);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * to_cmt_id carries replyTo.cmtId only for replies; a top-level comment sends just art_id,
	 * content and type.
	 */
	public static PageDataInfo.CreateCmtResult createComment(String id, String article_id,
			String content, String type, PageDataInfo.CmtInfo replyTo) {
		PageDataInfo.CreateCmtResult result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("art_id", article_id);
			json.put("content", content);
			json.put("type", type);
			if (replyTo != null)
				json.put("to_cmt_id", replyTo.cmtId);
			result = ServiceUtils.createComment(json);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * The content type comes from the extension, case-sensitively: "a.png" maps to "image/png",
	 * while "a.PNG" or "a.bmp" leaves ctype null, and that null is passed on. The upload goes
	 * under form field "user_icon" even if adding user_id failed. filePath must be non-null,
	 * because endsWith runs outside any try.
	 */
	public static PageDataInfo.UploadAvatar uploadAvatar(String id, String filePath) {
		PageDataInfo.UploadAvatar avatar = null;
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String ctype = null;
		if (filePath.endsWith(".jpg")) {
			ctype = "image/jpg";
		} else if (filePath.endsWith(".jpeg")) {
			ctype = "image/jpeg";
		} else if (filePath.endsWith(".gif")) {
			ctype = "image/gif";
		} else if (filePath.endsWith(".png")) {
			ctype = "image/png";
		}
		avatar = ServiceUtils.uploadAvatar(json, "user_icon", filePath, ctype,
				null);
		return avatar;
	}

	/**
	 * After AliyunUploadManager.uploadPhoto returns, photoUrl is overwritten with the local
	 * filePath, so the result pairs the upload outcome with its source path; a null from the
	 * manager is passed through untouched.
	 */
	public static PageDataInfo.AliyunUploadPhotoResultInfo uploadPhotoToAliyun(String id,
			String filePath) {
		PageDataInfo.AliyunUploadPhotoResultInfo info = AliyunUploadManager
				.uploadPhoto(filePath);
		if (info != null)
			info.photoUrl = filePath;
		return info;
	}

	/**
	 * Same as uploadPhotoToAliyun, except that v2 is forwarded to uploadPhotoWithType.
	 */
	public static PageDataInfo.AliyunUploadPhotoResultInfo uploadPhotoToAliyunWithFlag(
			String id, String filePath, boolean v2) {
		PageDataInfo.AliyunUploadPhotoResultInfo info = AliyunUploadManager
				.uploadPhotoWithType(filePath, v2);
		if (info != null)
			info.photoUrl = filePath;
		return info;
	}

	/**
	 * like is sent as publish_show, and width and height describe the cover. Only JSONException is
	 * caught, so any other exception type from addAlbumImage reaches the caller.
	 */
	public static PageDataInfo.ResultMessage publishPhoto(String id, String photo_url,
			int like, int width, int height) {
		PageDataInfo.ResultMessage result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", id);
			json.put("img_url", photo_url);
			json.put("publish_show", like);
			json.put("cover_width", width);
			json.put("cover_height", height);
			result = ServiceUtils.addAlbumImage(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Sends user_id and img_url to ServiceUtils.deleteAlbumImage; as in publishPhoto, only
	 * JSONException is caught.
	 */
	public static PageDataInfo.ResultMessage submitImage(String id, String imgUrl) {
		PageDataInfo.ResultMessage result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", id);
			json.put("img_url", imgUrl);
			result = ServiceUtils.deleteAlbumImage(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the list from getAlbumImages for user_id tid, or null after a JSONException; other
	 * exceptions propagate.
	 */
	public static List<String> fetchUserImages(String tid) {
		List<String> imgs = null;
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", tid);
			imgs = ServiceUtils.getAlbumImages(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return imgs;
	}

	/**
	 * c_pwd carries the current password and n_pwd the new one; both go out exactly as passed,
	 * with no checks here.
	 */
	public static PageDataInfo.ResultMessage changePassword(String oldPwd, String newPwd) {
		PageDataInfo.ResultMessage result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("c_pwd", oldPwd);
			json.put("n_pwd", newPwd);
			result = ServiceUtils.fetchChangePasswordResult(json);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Delegates to publishArticle as type 1 with an empty video url, come_from 0 (which
	 * publishArticle turns into 1), empty location strings and no extra info.
	 */
	public static PageDataInfo.ResultMessage publishOpus(String[] topics, String content,
			String coverUrl, int width, int height) {
		PageDataInfo.ResultMessage result = null;
		try {
			result = ReqData.publishArticle(topics, content, "", coverUrl,
					width, height, 0, "", "", "", "", 1, null);

		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return result;

	}

	/**
	 * Builds the entire body before a single createArticle call, so any exception on the way means
	 * no request is sent and null is returned.
	 */
	public static PageDataInfo.ResultMessage publishArticle(String[] topics, String content,
			String videoUrl, String coverUrl, int width, int height,
			int comefrom, String lag, String lng, String locaSummary,
			String locaDes, int type, ShareData.ShareExtraInfo extraInfo) {
		PageDataInfo.ResultMessage result = null;
		JSONObject json = new JSONObject();
		JSONArray jarray = new JSONArray();
		try {

			// jarray.put(i, ...) fills the slots in topic order; null topics leave an empty array,
			// which is still sent as "topic".
			if (topics != null) {
				for (int i = 0; i < topics.length; i++) {
					jarray.put(i, topics[i]);
				}
			}
			json.put("topic", jarray);
			json.put("type", type);
			json.put("content", content);
			json.put("cover_img_url", coverUrl);
			json.put("cover_width", width);
			json.put("cover_height", height);
			// A come_from of 0 is replaced by 1 and any other value is sent unchanged: 0 becomes
			// 1, while 3 stays 3.
			json.put("come_from", comefrom == 0 ? 1 : comefrom);

			json.put("loca_summary", locaSummary);
			json.put("longitude", lng);
			json.put("latitude", lag);
			json.put("loca_description", locaDes);
			// os is "android" directly followed by the release string, with no separator; a
			// release of "9" gives "android9".
			json.put("os", "android" + Build.VERSION.RELEASE);
			json.put("model", android.os.Build.MODEL);
			// type 2 is a video post
			if (type == 2) {
				json.put("video_url", videoUrl);
			}
			// Extra pairs are matched by index and written after the fixed fields, so an extra key
			// such as "type" replaces the value set above. values needs at least as many entries
			// as keys; otherwise the index exception is caught and createArticle is never called.
			if (extraInfo != null) {
				for (int j = 0; j < extraInfo.keys.size(); j++) {
					json.put(extraInfo.keys.get(j), extraInfo.values.get(j));
				}
			}
			result = ServiceUtils.createArticle(json);

		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return result;

	}

	public static PageDataInfo.ResultMessage publishArticleWithPhotos(String[] topics,
			String content, List<PageDataInfo.AliyunUploadPhotoResultInfo> photos,
			String lag, String lng, String locaSummary, String locaDes,
			PageDataInfo.ActivityInfo activity_infos, int type, ShareData.ShareExtraInfo extraInfo) {

		// Differs from publishArticle in sending no come_from and in taking its media from
		// uploaded photo results. activity_infos is dereferenced unconditionally.
		PageDataInfo.ResultMessage result = null;
		JSONObject json = new JSONObject();
		JSONArray jarray = new JSONArray();
		JSONArray jimgsarray = new JSONArray();
		try {

			if (topics != null) {
				for (int i = 0; i < topics.length; i++) {
					jarray.put(i, topics[i]);
				}
			}

			// An activity with both id and name replaces the topic list: "activity_tag" holds
			// label and topic_id, and "topic" is then not sent at all. If either field is empty,
			// the method falls back to sending topics.
			if (!TextUtils.isEmpty(activity_infos.activityId)
					&& !TextUtils.isEmpty(activity_infos.activityName)) {
				JSONObject activity_tag = new JSONObject();
				activity_tag.put("label", activity_infos.activityName);
				activity_tag.put("topic_id", activity_infos.activityId);
				json.put("activity_tag", activity_tag);
			} else {
				json.put("topic", jarray);
			}
			json.put("type", type);
			json.put("content", content);

			// type 1 is an image post, type 2 a video post
			if (type == 1) {
				// The first photo supplies the cover fields, and every photo, the first included,
				// is repeated in multi_img in list order. Each entry needs a non-null imageRect,
				// or the whole post falls to null.
				if (photos != null && photos.size() > 0) {
					json.put("cover_img_url", photos.get(0).url);
					json.put("cover_width", photos.get(0).imageRect.width);
					json.put("cover_height", photos.get(0).imageRect.height);
					for (int i = 0; i < photos.size(); i++) {
						JSONObject json_photo = new JSONObject();
						json_photo.put("url", photos.get(i).url);
						json_photo.put("width", photos.get(i).imageRect.width);
						json_photo.put("height", photos.get(i).imageRect.height);
						jimgsarray.put(i, json_photo);
					}
				}
				// multi_img is sent for every type 1 post, as an empty array when photos is null
				// or empty.
				json.put("multi_img", jimgsarray);
			} else if (type == 2) {
				// For type 2 each entry is classified by fileType. If several entries share a
				// state, the last one wins. Other states are skipped. Types other than 1 and 2
				// send no cover, image or video fields.
				if (photos != null && photos.size() > 0) {
					for (int i = 0; i < photos.size(); i++) {
						// file type 1 is the cover image, 2 the video
						if (photos.get(i).fileType == 1) {
							json.put("cover_img_url", photos.get(i).url);
							json.put("cover_width",photos.get(i).imageRect.width);
							json.put("cover_height", photos.get(i).imageRect.height);
						} else if (photos.get(i).fileType == 2) {
							json.put("video_url", photos.get(i).url);
						}
					}
				}
			}

			json.put("loca_summary", locaSummary);
			json.put("longitude", lng);
			json.put("latitude", lag);
			json.put("loca_description", locaDes);
			json.put("os", "android" + Build.VERSION.RELEASE);
			json.put("model", android.os.Build.MODEL);
			// Follows the same override and index-pairing rule as in publishArticle, so extra keys
			// can replace cover or location fields written above.
			if (extraInfo != null) {
				for (int j = 0; j < extraInfo.keys.size(); j++) {
					json.put(extraInfo.keys.get(j), extraInfo.values.get(j));
				}
			}
			result = ServiceUtils.createArticle(json);

		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
			// Any failure while building the body, including a null activity, yields
			// null rather than a partial post.
			result = null;
		}
		return result;

	}

	/**
	 * Sends art_id, plus user_id only when id is non-empty, to ServiceUtils.likeArticle.
	 */
	public static PageDataInfo.ResultMessage fetchArticleState(String id, String likeId) {
		PageDataInfo.ResultMessage stateInfo = null;
		JSONObject json = new JSONObject();
		try {
			if (!TextUtils.isEmpty(id))
				json.put("user_id", id);
			json.put("art_id", likeId);
			stateInfo = ServiceUtils.likeArticle(json);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return stateInfo;

	}

	/**
	 * Sends thread_id, plus user_id only when id is non-empty, to likeThread.
	 */
	public static CircleInfo.YONSuccessInfo fetchThreadInfo(String id, String tid) {
		CircleInfo.YONSuccessInfo successInfo = null;
		JSONObject json = new JSONObject();
		try {
			if (!TextUtils.isEmpty(id))
				json.put("user_id", id);
			json.put("thread_id", tid);
			successInfo = ServiceUtils.likeThread(json);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return successInfo;
	}

	/**
	 * Unlike fetchArticleState, this puts user_id without an emptiness check before calling
	 * dislikeArticle.
	 */
	public static PageDataInfo.ResultMessage removeArticle(String id, String article_id) {
		PageDataInfo.ResultMessage stateInfo = null;
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", id);
			json.put("art_id", article_id);
			stateInfo = ServiceUtils.dislikeArticle(json);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return stateInfo;
	}

	/**
	 * Sends thread_id and user_id to dislikeThread, with no emptiness check on id.
	 */
	public static CircleInfo.YONSuccessInfo fetchThreadStatus(String id, String tid) {
		CircleInfo.YONSuccessInfo successInfo = null;
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", id);
			json.put("thread_id", tid);
			successInfo = ServiceUtils.dislikeThread(json);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return successInfo;
	}

	/**
	 * Requests nine items per page after last_id. getFriendsTimeline runs outside the try, so its
	 * exceptions reach the caller, while a body-building failure just sends whatever keys were
	 * added.
	 */
	public static PageDataInfo.FriendsOpusListInfoV2 fetchFriendOpusList(String id,
			String last_id) {
		JSONObject json = new JSONObject();
		try {
			json.put("art_user_id", id);
			json.put("page_size", 9);
			json.put("last_id", last_id);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return ServiceUtils.getFriendsTimeline(json);
	}

	/**
	 * first_id is typed Object so that an empty or null first_id is sent as the number 0: null
	 * gives "first_id":0, while "57" gives "first_id":"57". No page_size is sent, and a null
	 * timeline reply ends as a null list via the caught NullPointerException.
	 */
	public static List<PageDataInfo.OpusArticleInfo> fetchOpusArticles(String id,
			String first_id) {
		List<PageDataInfo.OpusArticleInfo> list = null;
		JSONObject json = new JSONObject();
		Object fid = first_id;
		if (TextUtils.isEmpty(first_id)) {
			fid = 0;
		}
		try {
			json.put("art_user_id", id);
			json.put("first_id", fid);
			list = ServiceUtils.getFriendsTimeline(json).opuses;

		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return list;

	}

	/**
	 * Reads only cached data; no request body is built and nothing is caught.
	 */
	public static PageDataInfo.FriendsOpusListInfoV2 fetchRecommendOpusList() {
		PageDataInfo.FriendsOpusListInfoV2 opuses = ServiceUtils.loadCachedFriendsOpus();
		return opuses == null ? null : opuses;
	}

	/**
	 * listType picks the cursor key. "1" or "3" send lastId as last_id, "2" sends it as first_id,
	 * and any other value, null included, sends an empty body. Null comes back only after an
	 * exception.
	 */
	public static PageDataInfo.FriendsOpusListInfoV2 fetchOpusListPage(String listType,
			String lastId) {
		JSONObject json = new JSONObject();
		try {
			if ("1".equals(listType) || "3".equals(listType))
				json.put("last_id", lastId);
			else if ("2".equals(listType)) {
				json.put("first_id", lastId);
			}
			return ServiceUtils.loadFriendsTimeline(json);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return null;

	}

	/**
	 * Sends user_id and art_id to ServiceUtils.destroyArticle and returns its message, or null on
	 * exception.
	 */
	public static PageDataInfo.ResultMessage likeArticle(String id, String artId) {
		PageDataInfo.ResultMessage info = null;
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", id);
			json.put("art_id", artId);
			info = ServiceUtils.destroyArticle(json);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return info;

	}

	/**
	 * cmp_type and cmp_content_id go to submitComplaint, and its string reply is returned
	 * unparsed.
	 */
	public static String fetchComplaintStatus(String type, String cid) {
		String info = null;
		JSONObject json = new JSONObject();
		try {
			json.put("cmp_type", type);
			json.put("cmp_content_id", cid);
			info = ServiceUtils.submitComplaint(json);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return info;
	}

	/**
	 * Same as fetchComplaintStatus with the extra cmp_sub_id key.
	 */
	public static String fetchComplaintStatusWithSub(String type,
			String cid, String sid) {
		String info = null;
		JSONObject json = new JSONObject();
		try {
			json.put("cmp_type", type);
			json.put("cmp_content_id", cid);
			json.put("cmp_sub_id", sid);
			info = ServiceUtils.submitComplaint(json);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return info;
	}

	/**
	 * Requests a page size of 1 and sends no user_id, unlike fetchCommentList, which uses 10 and
	 * includes the user.
	 */
	public static List<PageDataInfo.CmtInfo> fetchTopComments(String artId, String page2) {
		List<PageDataInfo.CmtInfo> list = null;
		JSONObject json = new JSONObject();
		try {
			json.put("art_id", artId);
			json.put("page", page2);
			json.put("page_size", 1);
			list = ServiceUtils.getCommentList(json).comments;
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return list;

	}

	/**
	 * likeId is sent as art_id and id as user_id.
	 */
	public static PageDataInfo.OpusInfo fetchOpusInfo(String id, String likeId) {
		PageDataInfo.OpusInfo info = null;
		JSONObject json = new JSONObject();
		try {
			json.put("art_id", likeId);
			json.put("user_id", id);
			info = ServiceUtils.getOpusInfo(json);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return info;
	}

	/**
	 * id is sent as art_id with page size 10, and the whole OpusDetailData from getOpusDetail is
	 * returned.
	 */
	public static PageDataInfo.OpusDetailData fetchOpusDetail(String id, int page2) {
		PageDataInfo.OpusDetailData info = null;
		JSONObject json = new JSONObject();
		try {
			json.put("art_id", id);
			json.put("page_size", 10);
			json.put("page", page2);
			info = ServiceUtils.getOpusDetail(json);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return info;
	}

	/**
	 * Returns the string from fetchArticleCommentCount for art_id unchanged.
	 */
	public static String fetchOpusContent(String article_id) {
		String content = null;
		JSONObject json = new JSONObject();
		try {
			json.put("art_id", article_id);
			content = ServiceUtils.fetchArticleCommentCount(json);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return content;

	}

	/**
	 * Sends an empty body to ServiceUtils.fetchUserTags and returns its TagList, or null on
	 * exception.
	 */
	public static PageDataInfo.TagList fetchTagList(String tid) {
		PageDataInfo.TagList tags = null;
		JSONObject json = new JSONObject();
		try {
			tags = ServiceUtils.fetchUserTags(json);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();

		}
		return tags;

	}

	/**
	 * false is also the result after an exception, so a failed check reads the same as "not
	 * blocked".
	 */
	public static boolean checkUserBlocked(String tuid) {
		boolean blocked = false;
		JSONObject json = new JSONObject();
		try {
			json.put("target_user_id", tuid);
			blocked = ServiceUtils.checkVisitorAct(json);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return blocked;

	}

	/**
	 * Pages of 20 visitors, with the page number forwarded as given.
	 */
	public static List<PageDataInfo.VisitorList> fetchVisitors(int page2) {
		List<PageDataInfo.VisitorList> vlist = null;
		JSONObject json = new JSONObject();
		try {
			json.put("page", page2);
			json.put("page_size", 20);
			vlist = ServiceUtils.fetchVisitorList(json);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return vlist;

	}

	/**
	 * Sends an empty body to fetchVisitStat.
	 */
	public static PageDataInfo.VisitSum fetchVisitSum() {
		PageDataInfo.VisitSum visitSum = null;
		JSONObject json = new JSONObject();
		try {
			visitSum = ServiceUtils.fetchVisitStat(json);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return visitSum;

	}

	/**
	 * The caller supplies the whole body; this method only adds logging and the null fallback.
	 */
	public static PageDataInfo.TagInfo fetchTagInfo(JSONObject json) {
		PageDataInfo.TagInfo tagInfo = null;
		try {
			tagInfo = ServiceUtils.getTagInfo(json);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return tagInfo;

	}

	/**
	 * Returns straight from the try, so null appears only after an exception.
	 */
	public static ArrayList<PageDataInfo.InterestTagInfo> fetchInterestTags() {
		JSONObject json = new JSONObject();
		try {
			return ServiceUtils.fetchInterestTags(json);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return null;

	}

	/**
	 * Sends an empty body to fetchFriendsNum and passes its string through.
	 */
	public static String fetchLocationName() {
		String name = null;
		JSONObject json = new JSONObject();
		try {
			name = ServiceUtils.fetchFriendsNum(json);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return name;

	}

	/**
	 * Sends an empty body to loadCityList.
	 */
	public static List<PageDataInfo.CityInfo> fetchCityList() {
		List<PageDataInfo.CityInfo> cityInfoList = null;
		JSONObject json = new JSONObject();
		try {
			cityInfoList = ServiceUtils.loadCityList(json);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return cityInfoList;

	}

	/**
	 * Pages of 10 credit entries.
	 */
	public static List<PageDataInfo.CreditInfo> fetchCreditList(int page) {
		List<PageDataInfo.CreditInfo> creditList = null;
		JSONObject json = new JSONObject();
		try {
			json.put("page", page);
			json.put("page_size", 10);
			creditList = ServiceUtils.loadCreditList(json);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return creditList;

	}

	/**
	 * orderId is sent under "rid" to loadCredit.
	 */
	public static PageDataInfo.ResultMessageV2 fetchResultV2(String orderId) {
		PageDataInfo.ResultMessageV2 result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("rid", orderId);
			result = ServiceUtils.loadCredit(json);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return result;

	}

	/**
	 * Sends an empty body to queryCredit.
	 */
	public static PageDataInfo.CreditInfo fetchCreditInfo() {
		PageDataInfo.CreditInfo creditInfo = null;
		JSONObject json = new JSONObject();
		try {
			creditInfo = ServiceUtils.queryCredit(json);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return creditInfo;

	}

	public static CircleInfo.CircleMemberContainer fetchCircleMembers(String circleId,
			String page) {
		// Logs circleId under tag "dbg" before the request. page is a string here, with a fixed
		// page size of 10 and the circle under quan_id; exceptions are printed but not logged.
		Log.i("dbg", "::" + circleId);
		JSONObject json = new JSONObject();
		CircleInfo.CircleMemberContainer members = null;
		try {
			json.put("page", page);
			json.put("page_size", 10);
			json.put("quan_id", circleId);
			members = ServiceUtils.getCircleMembers(json);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return members;
	}

	public static PageDataInfo.ResultMessage bindMobile(String mobile, String password,
			String verifyCode, String zoneNum) {
		// The four values are sent unchanged under mobile, password, verify_code and zone_num, the
		// same mobile and zone_num keys that sendVerifyCode uses.
		PageDataInfo.ResultMessage result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("mobile", mobile);
			json.put("password", password);
			json.put("verify_code", verifyCode);
			json.put("zone_num", zoneNum);
			result = ServiceUtils.bindMobile(json);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Sends mobile and zone_num to ServiceUtils.sendVerifyCode; null on exception.
	 */
	public static PageDataInfo.ResultMessage sendVerifyCode(String mobile, String zoneNum) {
		PageDataInfo.ResultMessage result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("mobile", mobile);
			json.put("zone_num", zoneNum);
			result = ServiceUtils.sendVerifyCode(json);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return result;
	}

	public static PageDataInfo.ResultMessageV2 postFeedback(String content) {
		PageDataInfo.ResultMessageV2 result = null;
		JSONObject json = new JSONObject();
		try {
			// The user id comes from Configure.getUid(), not from a parameter.
			json.put("user_id", Configure.getUid());
			json.put("content", content);
			result = ServiceUtils.submitSuggestion(json);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Page size 10, with user_id included; page is passed as a string.
	 */
	public static List<PageDataInfo.CmtInfo> fetchCommentList(String uid, String article_id,
			String page) {
		List<PageDataInfo.CmtInfo> list = null;
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", uid);
			json.put("art_id", article_id);
			json.put("page", page);
			json.put("page_size", 10);
			list = ServiceUtils.getCommentList(json).comments;
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return list;

	}

	/**
	 * Sends an empty body to loadMyInfo.
	 */
	public static MyInfo fetchAccountDetail() {
		MyInfo accountInfo = null;
		JSONObject json = new JSONObject();
		try {
			accountInfo = ServiceUtils.loadMyInfo(json);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return accountInfo;

	}

	/**
	 * The fan's id goes under fan_id to deleteFans.
	 */
	public static PageDataInfo.ResultMessage removeFan(String id) {
		PageDataInfo.ResultMessage result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("fan_id", id);
			result = ServiceUtils.deleteFans(json);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return result;

	}

	/**
	 * Sends an empty body to getHotTopic.
	 */
	public static CircleInfo.OpusTopic fetchOpusTopic() {
		CircleInfo.OpusTopic topic = null;
		JSONObject json = new JSONObject();
		try {
			topic = ServiceUtils.getHotTopic(json);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return topic;

	}

	/**
	 * The target goes under "tuid", a different key from the target_user_id used by
	 * checkUserBlocked.
	 */
	public static PageDataInfo.ResultMessage blockUser(String tuid) {
		PageDataInfo.ResultMessage result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("tuid", tuid);
			result = ServiceUtils.pullToBlack(json);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Sends an empty body to getBlackList.
	 */
	public static List<PageDataInfo.BlackListInfo> fetchBlackList() {
		List<PageDataInfo.BlackListInfo> list = null;
		JSONObject json = new JSONObject();
		try {
			list = ServiceUtils.getBlackList(json);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return list;
	}

	/**
	 * Reverses blockUser through removeBlack, using the same "tuid" key.
	 */
	public static PageDataInfo.ResultMessage unblockUser(String tuid) {
		PageDataInfo.ResultMessage result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("tuid", tuid);
			result = ServiceUtils.removeBlack(json);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Uses quan_user_id with pages of 20; exceptions are printed but not logged.
	 */
	public static CircleInfo.NCirclePageInfo fetchCirclePage(String id, int page2) {
		CircleInfo.NCirclePageInfo circlePageInfo = null;
		try {
			JSONObject json = new JSONObject();
			json.put("quan_user_id", id);
			json.put("page", page2);
			json.put("page_size", 20);
			circlePageInfo = ServiceUtils.getMyCirclePage(json);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return circlePageInfo;
	}

	public static MyInfo fetchCurrentUser() {
		// No exception handling, unlike most methods here.
		return ServiceUtils.loadLocalMyInfo();
	}

	/**
	 * user_id is always sent, while quan_user_id is sent only when non-empty; pages hold 20.
	 */
	public static PageDataInfo.MyCircleData fetchMyCircleData(String id, String quid,
			int page) {
		PageDataInfo.MyCircleData info = null;
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", id);
			if (!TextUtils.isEmpty(quid))
				json.put("quan_user_id", quid);
			json.put("page", page);
			json.put("page_size", 20);
			info = ServiceUtils.loadMyCircleData(json);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return info;
	}

	/**
	 * Sends an empty body to makeShow.
	 */
	public static PageDataInfo.ResultMessageV2 fetchDefaultResult() {
		PageDataInfo.ResultMessageV2 result = null;
		JSONObject json = new JSONObject();
		try {
			result = ServiceUtils.makeShow(json);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Synchronized on the ReqData class, so concurrent relogin calls run one at a time.
	 */
	public synchronized static PageDataInfo.LoginInfo loginWithToken(String id, String token) {
		PageDataInfo.LoginInfo info = null;
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", id);
			json.put("access_token", token);
			info = ServiceUtils.reLogin(json);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return info;

	}

	/** The address of the web page name (e.g. "user_complain") about the user id. */
	public static String buildWebUrl(String name, String id) {
		// A failure to add user_id is only printed, and the URL is still built. For example, name
		// "a" with id "7" passes "/a" and {"user_id":"7"} to buildGetUrl.
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServiceUtils.buildGetUrl("/" + name, json, null);
	}

	public static PageDataInfo.LoginInfo fetchLoginInfo() {
		// Returns cached login info; nothing is caught.
		return ServiceUtils.loadCachedLoginInfo();
	}

	/** Maps the text of each anchor tag in the content to its href. */
	public static HashMap<String, String> parseLinks(String content) {
		HashMap<String, String> links = new HashMap<String, String>();
		List<String> tags = new ArrayList<String>();
		// The non-greedy group stops at the first closing tag, and "." does not match newlines, so
		// an anchor whose text spans lines is not found.
		Matcher m = Pattern.compile("<a[^>]*>(.*?)</a>").matcher(content);
		while (m.find()) {
			tags.add(m.group());
			// Keys are link texts, so a repeated text keeps the later href: "<a href='u1'>hi</a><a
			// href='u2'>hi</a>" gives {"hi":"u2"}.
			links.put(m.group(1), extractHref(m.group(0)));
		}
		return links;
	}

	public static String stripLinks(String content) {
		// The matcher scans the original string while content is rebuilt. String.replace swaps
		// every copy of an anchor on its first hit, so later hits on the same anchor change
		// nothing: "see <a href='x'>here</a>" becomes "see here".
		Matcher m = Pattern.compile("<a[^>]*>(.*?)</a>").matcher(content);
		while (m.find()) {
			content = content.replace(m.group(0), m.group(1));
		}
		return content;
	}

	public static String fetchServerText() {
		String agreement = null;
		JSONObject json = new JSONObject();
		try {
			// Sends an empty body to getUserSettingPage and returns its string.
			agreement = ServiceUtils.getUserSettingPage(json);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return agreement;
	}

	public static String extractHref(String content) {
		// Only single-quoted href values are found, and only the first: "<a href='u'>" gives "u",
		// while a double-quoted href gives "".
		Matcher m = Pattern.compile("href='(.*?)'").matcher(content);
		if (m.find())
			return m.group(1);
		return "";
	}

	public static PageDataInfo.RecflowOpusInfoList fetchRecflowOpusList(JSONObject json) {
		// A direct pass-through with no exception handling.
		return ServiceUtils.getRecflowOpusList2(json);
	}

	public static PageDataInfo.OpusTopicDetailInfo fetchOpusTopicDetail(JSONObject json) {
		// A direct pass-through with no exception handling.
		return ServiceUtils.getOpusTopicDetail(json);
	}

	public static PageDataInfo.FriendsOpusListInfo fetchTaggedOpusList(String tag, int page) {
		PageDataInfo.FriendsOpusListInfo info = null;
		JSONObject json = new JSONObject();
		try {
			// The user comes from Configure.getUid(); pages hold 10 opuses for the given tag.
			json.put("user_id", Configure.getUid());
			json.put("tag", tag);
			json.put("page", page);
			json.put("page_size", 10);
			info = ServiceUtils.getOpusListByTopic(json);
		} catch (Exception ex) {
			Log.i("abc", "Exception:" + ex);
			ex.printStackTrace();
		}
		return info;

	}

}
