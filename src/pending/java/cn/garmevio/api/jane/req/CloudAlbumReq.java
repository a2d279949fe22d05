/*
 * Wraps the cloud photo album endpoints as static calls. Each call builds a fresh string map from
 * the user id, the access token and its own fields, then posts it through ApiReq with the listener
 * and the class the reply is parsed into. Nothing is kept between calls, so callers hold the
 * credentials and pass them every time. Counts reuse the list endpoints: the same path is posted
 * with b_select_count set to "true" and a different reply class. Int arguments become decimal
 * strings with + "" before they go into the map.
 */
package cn.garmevio.api.jane.req;

import cn.garmevio.api.jane.ApiReq;
import cn.garmevio.api.jane.BaseRespInfo;
import cn.garmevio.api.jane.entity.FolderCountInfo;
import cn.garmevio.api.jane.entity.FolderInfo;
import cn.garmevio.api.jane.entity.FolderInfos;
import cn.garmevio.api.jane.entity.PhotoCountInfo;
import cn.garmevio.api.jane.entity.PhotoInfo;
import cn.garmevio.api.jane.entity.PhotoInfos;
import cn.garmevio.api.jane.entity.VolumeInfo;
import cn.garmevio.api.jane.listener.ReqListener;

import java.util.HashMap;
import java.util.Map;

public class CloudAlbumReq
{
	/**
	 * Relative endpoint paths handed to ApiReq.post. GET_LIST_PATH, GET_FOLDER_LIST_PATH and
	 * GET_FOLDER_IMG_LIST_PATH each serve both a list call and a count call below.
	 */
	public interface CloudAlbumUri
	{
		String GET_LIST_PATH = "CloudPhotos/GetList";
		String SAVE_PHOTO_PATH = "CloudPhotos/SavePhoto";
		String SAVE_PHOTOS_PATH = "CloudPhotos/SavePhotos";
		String GET_PHOTO_INFO_PATH = "CloudPhotos/GetPhotoInfo";
		String GET_VOLUME_PATH = "CloudPhotos/GetVolume";
		String CREATE_FOLDER_PATH = "CloudPhotos/CreateFolder";
		String GET_FOLDER_LIST_PATH = "CloudPhotos/GetFolderList";
		String GET_FOLDER_IMG_LIST_PATH = "CloudPhotos/GetFolderImgList";
		String UPDATE_FOLDER_PATH = "CloudPhotos/UpdateFolder";
		String MOVE_PHOTO_PATH = "CloudPhotos/MovePhoto";
		String DEL_PHOTO_PATH = "CloudPhotos/DelPhoto";
        String DELETE_FOLDER_PATH = "CloudPhotos/DeleteFolder";
		String CHECK_OLD_USER_PATH = "CloudPhotos/checkOldUser";
	}

	/*
	获取照片列表
	 */
	public static void getPhotoList(String ucUserId, String accessToken, int page, int pageCount, String sortKey, String sortWay, ReqListener<PhotoInfos> listener)
	{
		// page and pageCount go out as decimal text, so page 2 with pageCount 30 becomes "2" and
		// "30"; sortKey and sortWay pass through as given.
		Map<String, String> params = new HashMap<>();
		params.put("user_id", ucUserId);
		params.put("access_token", accessToken);
		params.put("page", page + "");
		params.put("page_count", pageCount + "");
		params.put("sort_key", sortKey);
		params.put("sort_way", sortWay);

		ApiReq.post(CloudAlbumUri.GET_LIST_PATH, params, listener, PhotoInfos.class);
	}

	/*
	 获取照片总数
	 */
	public static void getPhotoCount(String ucUserId, String accessToken, ReqListener<PhotoInfos> listener)
	{
		Map<String, String> params = new HashMap<>();
		params.put("user_id", ucUserId);
		params.put("access_token", accessToken);
		// Same path as getPhotoList, but with no paging or sort keys; the "true" flag, not a
		// different path, is what marks this as the total request.
		params.put("b_select_count", "true");

		ApiReq.post(CloudAlbumUri.GET_LIST_PATH, params, listener, PhotoInfos.class);
	}

	/*
	 保存照片
	 */
	public static void savePhoto(String ucUserId, String accessToken, String page, String pageCount, String sortKey, String sortWay, String bSelectCount, int selectCount, ReqListener<BaseRespInfo> listener)
	{
		Map<String, String> params = new HashMap<>();
		params.put("user_id", ucUserId);
		params.put("access_token", accessToken);
		// Here the paging and sort values arrive already as strings and are stored unchanged.
		params.put("page", page);
		params.put("page_count", pageCount);
		params.put("sort_key", sortKey);
		params.put("sort_way", sortWay);
		params.put("b_select_count", bSelectCount);
		// 覆盖上一行的 b_select_count
		params.put("b_select_count", selectCount + "");

		ApiReq.post(CloudAlbumUri.SAVE_PHOTO_PATH, params, listener, BaseRespInfo.class);
	}

	/*
	 上传照片
	 */
	public static void savePhotos(String userId, String accessToken, String folderId, String data, ReqListener<BaseRespInfo> listener)
	{
		Map<String, String> params = new HashMap<>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("folder_id", folderId);
		// data is sent as one opaque string under folder_id's request; this method neither builds
		// nor checks its contents.
		params.put("data", data);

		ApiReq.post(CloudAlbumUri.SAVE_PHOTOS_PATH, params, listener, BaseRespInfo.class);
	}

    /*
     获取照片详情
     */
	public static void getPhotoInfo(String ucUserId, String accessToken, String photoId, ReqListener<PhotoInfo> listener)
	{
		Map<String, String> params = new HashMap<>();
		params.put("user_id", ucUserId);
		params.put("access_token", accessToken);
		// Looks up one photo by photo_id, and the reply is parsed straight into PhotoInfo.
		params.put("photo_id", photoId);

		ApiReq.post(CloudAlbumUri.GET_PHOTO_INFO_PATH, params, listener, PhotoInfo.class);
	}

	/*
	 获取存储信息
	 */
	public static void getVolume(String ucUserId, String accessToken, String volumeUnit, ReqListener<VolumeInfo> listener)
	{
		Map<String, String> params = new HashMap<>();
		params.put("user_id", ucUserId);
		params.put("access_token", accessToken);
		// volumeUnit is forwarded as given under the volume_unit key.
		params.put("volume_unit", volumeUnit);

		ApiReq.post(CloudAlbumUri.GET_VOLUME_PATH, params, listener, VolumeInfo.class);
	}

	/*
	 创建相册夹
	 */
	public static void createFolder(String userId, String accessToken, String name, AlbumCategory categoryId, String parentId, String coverImgUrl, int orderIndex, int isOpen, ReqListener<BaseRespInfo> listener)
	{
		Map<String, String> params = new HashMap<>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("name", name);
		// The enum's own number goes out, not its ordinal: PET gives "5" and TRAVEL gives "1". A
		// null categoryId throws NullPointerException here, before any request is sent.
		params.put("cat_id", categoryId.getCategory() + "");
		params.put("parent_id", parentId);
		params.put("cover_img_url", coverImgUrl);
		// orderIndex and isOpen are ints sent as text, so isOpen 1 becomes "1".
		params.put("order_index", orderIndex + "");
		params.put("is_open", isOpen + "");

		ApiReq.post(CloudAlbumUri.CREATE_FOLDER_PATH, params, listener, BaseRespInfo.class);
	}

	/*
	 获取相册列表
	 */
	public static void getFolderList(String userId, String accessToken, int parentId, int page, int pageCount, ReqListener<FolderInfos> listener)
	{
		Map<String, String> params = new HashMap<>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		// parentId is an int here and is sent as decimal text, so 0 becomes "0".
		params.put("parentId", parentId + "");
		params.put("page", page + "");
		params.put("page_count", pageCount + "");

		ApiReq.post(CloudAlbumUri.GET_FOLDER_LIST_PATH, params, listener, FolderInfos.class);
	}

	/*
	 获取相册总数
	 */
	public static void getFolderCount(String userId, String accessToken, int parentId, int page, int pageCount, ReqListener<FolderCountInfo> listener)
	{
		Map<String, String> params = new HashMap<>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("parentId", parentId + "");
		// Posts to the folder list path with b_select_count "true" and parses the reply as
		// FolderCountInfo instead of FolderInfos.
		params.put("b_select_count", "true");

		ApiReq.post(CloudAlbumUri.GET_FOLDER_LIST_PATH, params, listener, FolderCountInfo.class);
	}


    /*
     获取相册详情的相片列表
     */
	public static void getFolderPhotoList(String userId, String accessToken, String folderId, int page, int pageCount, ReqListener<PhotoInfos> listener)
	{
		Map<String, String> params = new HashMap<>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		// Lists the photos inside one folder, paged like getPhotoList but without sort fields;
		// folderId is a string, sent unchanged.
		params.put("folder_id", folderId);
		params.put("page", page + "");
		params.put("page_count", pageCount + "");

		ApiReq.post(CloudAlbumUri.GET_FOLDER_IMG_LIST_PATH, params, listener, PhotoInfos.class);
	}

	/*
	 获取相册详情的图片总数
	 */
	public static void getFolderPhotoCount(String userId, String accessToken, String folderId, ReqListener<PhotoCountInfo> listener)
	{
		Map<String, String> params = new HashMap<>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("folder_id", folderId);
		// Count form of getFolderPhotoList: it uses the same path with the flag set and parses the
		// reply as PhotoCountInfo.
		params.put("b_select_count", "true");

		ApiReq.post(CloudAlbumUri.GET_FOLDER_IMG_LIST_PATH, params, listener, PhotoCountInfo.class);
	}

	/*
	 更新相册信息
	 */
	public static void updateFolder(String userId, String accessToken, FolderInfo folderInfo, ReqListener<FolderInfo> listener)
	{
		Map<String, String> params = new HashMap<>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		// Every field is read from FolderInfo getters, so a null folderInfo throws
		// NullPointerException before posting; the reply is parsed back into a FolderInfo.
		params.put("folder_id", folderInfo.getFolderId());
		params.put("cat_id", folderInfo.getCatId());
		params.put("name", folderInfo.getName());
		params.put("summary", folderInfo.getSummary());
		params.put("cover_img_url", folderInfo.getCoverImgUrl());
		params.put("is_open", folderInfo.isOpen() + "");

		ApiReq.post(CloudAlbumUri.UPDATE_FOLDER_PATH, params, listener, FolderInfo.class);
	}

	/*
	 移动照片
	 */
	public static void movePhoto(String userId, String accessToken, String albumId, String fromAlbumId, String toAlbumId, ReqListener<BaseRespInfo> listener)
	{
		Map<String, String> params = new HashMap<>();
		params.put("user_id", userId);
		params.put("access_token", accessToken);
		params.put("old_folder_id", albumId);
		params.put("new_folder_id", fromAlbumId);
		params.put("photo_ids", toAlbumId);

		// Like the other write calls, this one gets back only a BaseRespInfo status.
		ApiReq.post(CloudAlbumUri.MOVE_PHOTO_PATH, params, listener, BaseRespInfo.class);
	}

	/*
	 删除照片
	 */
    public static void deletePhoto(String userId, String accessToken, String albumId, String photoIds, ReqListener<BaseRespInfo> listener)
    {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("access_token", accessToken);
        params.put("folder_id", albumId);
        // photoIds is one string, so any joining of several ids is done by the caller.
        params.put("photo_ids", photoIds);

        ApiReq.post(CloudAlbumUri.DEL_PHOTO_PATH, params, listener, BaseRespInfo.class);
    }

	/*
	 删除相册
	 */
    public static void deleteFolder(String userId, String accessToken, String folderId, ReqListener<BaseRespInfo> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("access_token", accessToken);
        // Removes a folder by id; only the id and the credentials are sent.
        params.put("folder_id", folderId);

        ApiReq.post(CloudAlbumUri.DELETE_FOLDER_PATH, params, listener, BaseRespInfo.class);
    }

	/*
	检查是否为老用户
	 */
	public static void checkOldUser(String userId, String accessToken, ReqListener<BaseRespInfo> listener) {
		Map<String, String> params = new HashMap<>();
		params.put("user_id", userId);
		// Sends only the credentials, and the answer comes back as a BaseRespInfo status.
		params.put("access_token", accessToken);

		ApiReq.post(CloudAlbumUri.CHECK_OLD_USER_PATH, params, listener, BaseRespInfo.class);
	}

    /**
     * Album categories with fixed server codes 1 to 7. createFolder sends getCategory(), so
     * reordering the constants changes nothing on the wire, but changing a number changes what the
     * server receives.
     */
    public enum AlbumCategory {

        TRAVEL(1),    //旅游
        CATE(2),        //美食
        PARENT_CHILD(3),    //亲子
        CHARACTER(4),   //人文
        PET(5),     //宠物
        DISPLAY(6),     //晒拍
        OTHER(7);        //其他

        private int category;

        AlbumCategory(int category) {
            this.category = category;
        }

        public int getCategory() {
            return category;
        }
    }

}
