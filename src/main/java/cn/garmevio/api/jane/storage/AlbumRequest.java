package cn.garmevio.api.jane.storage;

import android.os.Handler;

import cn.garmevio.api.jane.storage.entity.FolderInfos;
import cn.garmevio.api.jane.storage.entity.PhotoInfo;
import cn.garmevio.api.jane.storage.entity.PhotoInfos;
import cn.garmevio.api.jane.storage.entity.VolumeInfo;
import cn.garmevio.api.jane.v1.APIConfig;
import cn.garmevio.api.jane.v1.BaseResponseInfo;
import cn.garmevio.api.jane.v1.RequestCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 相册请求
 */
public class AlbumRequest {
    /**
     * Each call builds a new map, so ctime is the current time in milliseconds at the moment the
     * request is built, not when the class loads. Values are mixed types (String, Long, Integer).
     * They become the signed params object in AlbumUtils, kept apart from the body map.
     */
    public static HashMap getBaseParams() {
        HashMap map = new HashMap();
        APIConfig config = APIConfig.getInstance();
        map.put("version", config.getVersion());
        map.put("os_type", "android");
        // Because this is a Long, the timestamp goes into the JSON as a number.
        map.put("ctime", System.currentTimeMillis());
        map.put("app_name", config.getAppKey());
        // The integer 0 goes out as a JSON number, not the text "0".
        map.put("is_enc", 0);
        return map;
    }

    /**
     * Each call returns a new map for the request body, and each operation adds its own keys to
     * it. A null id or token is stored under its key.
     */
    public static HashMap getUserParams(String useId, String accessToken) {
        HashMap map = new HashMap();
        map.put("user_id", useId);
        map.put("access_token", accessToken);

        return map;
    }

    /**
     * 保存图片到服务器
     *
     * @param userId      用户 id
     * @param accessToken 校验值
     * @param folderId    文件夹 id
     * @param img         图片
     * @param size        图片大小
     * @param width       图片宽度
     * @param height      图片高度
     * @param date        修改日期
     * @return 结果返回 参考 @{@link BaseResponseInfo}
     */
    public static BaseResponseInfo uploadPhoto(String userId, String accessToken,
                                               String folderId, String img, String size, String width, String height, String date) {
        // The base map is passed as params and the user map as the body. Both blocking methods and
        // Async wrappers share this split.
        HashMap baseMap = getBaseParams();
        Map params = getUserParams(userId, accessToken);
        params.put("folder_id", folderId);
        params.put("img", img);
        params.put("size", size);
        params.put("width", width);
        params.put("height", height);
        params.put("date", date);
        // This call does network work on the calling thread, so call it from a background thread
        // or use uploadPhotoAsync.
        return AlbumUtils.fetchBaseResponse(APIConfig.getInstance().getSavePhotoUrl(), baseMap, params);
    }

    /**
     * 保存图片到服务器(子线程请求)
     * <p>
     * 当 handler 为空时回调将保持在子线程,否则回调在 handler 所在线程
     *
     * @param userId      用户 id
     * @param accessToken 校验值
     * @param folderId    文件夹 id
     * @param img         图片
     * @param size        图片大小
     * @param width       图片宽度
     * @param height      图片高度
     * @param date        修改日期
     * @param handler     非空时回调到此 handler 所在线程,为空时回调到子线程
     * @param callback    回调接口
     */
    public static void uploadPhotoAsync(final String userId, final String accessToken,
                                        final String folderId, final String img, final String size, final String width, final String height,
                                        final String date, final Handler handler, final RequestCallback<BaseResponseInfo> callback) {
        // With a null callback nothing happens. No thread starts and no upload is sent, so a
        // caller that wants the upload without a result still has to pass a callback.
        if (callback != null) {
            // Each call starts its own new Thread. There is no pool and no limit, so many calls at
            // once mean many threads.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final BaseResponseInfo photoInfo = uploadPhoto(userId, accessToken, folderId, img, size, width, height, date);
                    // A non-null handler moves the callback onto that handler's thread, so pass a
                    // main-thread handler if the callback touches UI. With null, the callback runs
                    // on the worker thread.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(photoInfo);
                            }
                        });
                    } else {
                        callback.callback(photoInfo);
                    }
                }
            }).start();
        }

    }

    /**
     * 获取图片信息
     *
     * @param userId      用户 id
     * @param accessToken 校验值
     * @param photoId     图片 id
     * @return 结果返回 参考 @{@link PhotoInfo}
     */
    public static PhotoInfo getPhotoInfo(String userId, String accessToken, String photoId) {
        HashMap baseMap = getBaseParams();
        Map params = getUserParams(userId, accessToken);
        // photo_id is the only operation key. The reply is decoded as PhotoInfo.
        params.put("photo_id", photoId);
        return AlbumUtils.fetchPhotoInfo(APIConfig.getInstance().getPhotoInfoUrl(), baseMap, params);
    }


    /**
     * 获取图片信息(子线程请求)
     * <p>
     * 当 handler 为空时回调将保持在子线程,否则回调在 handler 所在线程
     *
     * @param userId      用户 id
     * @param accessToken 校验值
     * @param photoId     图片 id
     * @param handler     非空时回调到此 handler 所在线程,为空时回调到子线程
     * @param callback    回调接口
     */
    public static void getPhotoInfoAsync(final String userId, final String accessToken,
                                         final String photoId, final Handler handler, final RequestCallback<PhotoInfo> callback) {
        // As in uploadPhotoAsync, a null callback means no thread is started and no request is
        // sent.
        if (callback != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final PhotoInfo photoInfo = getPhotoInfo(userId, accessToken, photoId);
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(photoInfo);
                            }
                        });
                    } else {
                        callback.callback(photoInfo);
                    }
                }
            }).start();
        }
    }

    /**
     * 获取用户使用容量信息
     *
     * @param userId      用户 id
     * @param accessToken token校验值
     * @param volumeUnit  容量单位
     * @return 结果返回 参考 @{@link VolumeInfo}
     */
    public static VolumeInfo getVolumeInfo(String userId, String accessToken, String volumeUnit) {
        HashMap baseMap = getBaseParams();
        Map params = getUserParams(userId, accessToken);
        // volume_unit is passed through as given. Whatever unit string is sent is the one the
        // reply is in.
        params.put("volume_unit", volumeUnit);
        return AlbumUtils.fetchVolumeInfo(APIConfig.getInstance().getVolumeUrl(), baseMap, params);
    }

    /**
     * 获取用户使用容量信息
     * <p>
     * 当 handler 为空时回调将保持在子线程,否则回调在 handler 所在线程
     *
     * @param userId      用户 id
     * @param accessToken token校验值
     * @param volumeUnit  容量单位
     * @param handler     非空时回调到此 handler 所在线程,为空时回调到子线程
     * @param callback    回调接口
     */
    public static void getVolumeInfoAsync(final String userId, final String accessToken, final String volumeUnit
            , final Handler handler, final RequestCallback<VolumeInfo> callback) {
        // A null callback means no thread is started and no request is sent.
        if (callback != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final VolumeInfo volumeInfo = getVolumeInfo(userId, accessToken, volumeUnit);
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(volumeInfo);
                            }
                        });
                    } else {
                        callback.callback(volumeInfo);
                    }
                }
            }).start();
        }
    }

    /**
     * 创建文件夹
     *
     * @param userId      用户 id
     * @param accessToken token校验值
     * @param name        文件夹名称
     * @param summary     文件夹描述
     * @param coverImgUrl 封面url
     * @return 结果返回 参考 @{@link BaseResponseInfo}
     */
    public static BaseResponseInfo createFolder(String userId, String accessToken, String name, String summary, String coverImgUrl) {
        // This version sends no cat_id. createFolderWithCategory posts the same keys plus cat_id
        // to the same URL.
        HashMap baseMap = getBaseParams();
        Map params = getUserParams(userId, accessToken);
        params.put("name", name);
        params.put("summary", summary);
        params.put("cover_img_url", coverImgUrl);
        return AlbumUtils.fetchBaseResponse(APIConfig.getInstance().getCreateFolderUrl(), baseMap, params);
    }

    /**
     * 创建文件夹(子线程请求)
     * <p>
     * 当 handler 为空时回调将保持在子线程,否则回调在 handler 所在线程
     *
     * @param userId      用户 id
     * @param accessToken token校验值
     * @param name        文件夹名称
     * @param summary     文件夹描述
     * @param coverImgUrl 封面url
     * @param handler     非空时回调到此 handler 所在线程,为空时回调到子线程
     * @param callback    回调接口
     */
    public static void createFolderAsync(final String userId, final String accessToken, final String name,
                                         final String summary, final String coverImgUrl
            , final Handler handler, final RequestCallback<BaseResponseInfo> callback) {
        // A null callback means the folder is not created at all.
        if (callback != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final BaseResponseInfo volumeInfo = createFolder(userId, accessToken, name, summary, coverImgUrl);
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(volumeInfo);
                            }
                        });
                    } else {
                        callback.callback(volumeInfo);
                    }
                }
            }).start();
        }
    }

    /**
     * 创建文件夹
     *
     * @param userId      用户 id
     * @param accessToken token校验值
     * @param name        文件夹名称
     * @param catId       分组 id
     * @param summary     文件夹描述
     * @param coverImgUrl 封面url
     * @return 结果返回 参考 @{@link BaseResponseInfo}
     */
    public static BaseResponseInfo createFolderWithCategory(String userId, String accessToken, String name
            , int catId, String summary, String coverImgUrl) {
        HashMap baseMap = getBaseParams();
        Map params = getUserParams(userId, accessToken);
        params.put("name", name);
        params.put("summary", summary);
        params.put("cover_img_url", coverImgUrl);
        // catId is put as an Integer, so the JSON body carries it as a number while the other
        // fields are strings.
        params.put("cat_id", catId);
        return AlbumUtils.fetchBaseResponse(APIConfig.getInstance().getCreateFolderUrl(), baseMap, params);
    }

    /**
     * 创建文件夹(子线程请求)
     * <p>
     * 当 handler 为空时回调将保持在子线程,否则回调在 handler 所在线程
     *
     * @param userId      用户 id
     * @param accessToken token校验值
     * @param name        文件夹名称
     * @param catId       分组 id
     * @param summary     文件夹描述
     * @param coverImgUrl 封面url
     * @param handler     非空时回调到此 handler 所在线程,为空时回调到子线程
     * @param callback    回调接口
     */
    public static void createFolderWithCategoryAsync(final String userId, final String accessToken, final String name
            , final int catId, final String summary, final String coverImgUrl, final Handler handler, final RequestCallback<BaseResponseInfo> callback) {
        // A null callback means no thread is started and no request is sent.
        if (callback != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final BaseResponseInfo volumeInfo = createFolderWithCategory(userId, accessToken, name, catId, summary, coverImgUrl);
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(volumeInfo);
                            }
                        });
                    } else {
                        callback.callback(volumeInfo);
                    }
                }
            }).start();
        }
    }

    /**
     * 删除文件夹
     *
     * @param userId      用户 id
     * @param accessToken token校验值
     * @param folderId    文件夹 id
     * @return 结果返回 参考 @{@link BaseResponseInfo}
     */
    public static BaseResponseInfo deleteFolder(String userId, String accessToken, String folderId) {
        HashMap baseMap = getBaseParams();
        Map params = getUserParams(userId, accessToken);
        // Only folder_id identifies the target. No check is made that it is non-empty before
        // posting.
        params.put("folder_id", folderId);
        return AlbumUtils.fetchBaseResponse(APIConfig.getInstance().getDeleteFolderUrl(), baseMap, params);
    }

    /**
     * 删除文件夹(子线程请求)
     * <p>
     * 当 handler 为空时回调将保持在子线程,否则回调在 handler 所在线程
     *
     * @param userId      用户 id
     * @param accessToken token校验值
     * @param folderId    文件夹 id
     * @param handler     非空时回调到此 handler 所在线程,为空时回调到子线程
     * @param callback    回调接口
     */
    public static void deleteFolderAsync(final String userId, final String accessToken, final String folderId
            , final Handler handler, final RequestCallback<BaseResponseInfo> callback) {
        // A null callback means the folder is not deleted.
        if (callback != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final BaseResponseInfo volumeInfo = deleteFolder(userId, accessToken, folderId);
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(volumeInfo);
                            }
                        });
                    } else {
                        callback.callback(volumeInfo);
                    }
                }
            }).start();
        }
    }


    /**
     * 获得用户文件夹列表
     *
     * @param userId      用户 id
     * @param accessToken token校验值
     * @return 结果返回 参考 @{@link FolderInfos}
     */
    public static FolderInfos getFolderList(String userId, String accessToken) {
        HashMap baseMap = getBaseParams();
        Map params = getUserParams(userId, accessToken);
        // Always asks for page "1" with 100 entries. There is no paging argument, so only the
        // first 100 folders can come back.
        params.put("page", "1");
        params.put("page_count", "100");
        return AlbumUtils.fetchFolderInfos(APIConfig.getInstance().getFolderListUrl(), baseMap, params);
    }

    /**
     * 获得用户文件夹列表(子线程请求)
     * <p>
     * 当 handler 为空时回调将保持在子线程,否则回调在 handler 所在线程
     *
     * @param userId      用户 id
     * @param accessToken token校验值
     * @param handler     非空时回调到此 handler 所在线程,为空时回调到子线程
     * @param callback    回调接口
     */
    public static void getFolderListAsync(final String userId, final String accessToken
            , final Handler handler, final RequestCallback<FolderInfos> callback) {
        // A null callback means no thread is started and no request is sent.
        if (callback != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final FolderInfos folderInfos = getFolderList(userId, accessToken);
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(folderInfos);
                            }
                        });
                    } else {
                        callback.callback(folderInfos);
                    }
                }
            }).start();
        }
    }


    /**
     * 获得指定文件夹图片列表
     *
     * @param userId      用户 id
     * @param accessToken token校验值
     * @param folderId    文件夹 id
     * @param page        页码
     * @param orderIndex  排序方式
     * @return 结果返回 参考 @{@link PhotoInfos}
     */
    public static PhotoInfos getPhotoList(String userId, String accessToken, String folderId, int page, int orderIndex) {
        HashMap baseMap = getBaseParams();
        Map params = getUserParams(userId, accessToken);
        // page and order_index go out as JSON numbers. The page size is fixed at 20, so page 3
        // means the third block of 20.
        params.put("page", page);
        params.put("page_count", 20);
        params.put("folder_id", folderId);
        params.put("order_index", orderIndex);
        return AlbumUtils.fetchPhotoInfos(APIConfig.getInstance().getFolderImgListUrl(), baseMap, params);
    }

    /**
     * 获得指定文件夹图片列表(子线程请求)
     * <p>
     * 当 handler 为空时回调将保持在子线程,否则回调在 handler 所在线程
     *
     * @param userId       用户 id
     * @param accessToken  token校验值
     * @param folderId     文件夹 id
     * @param page         页码
     * @param orderIndex   排序方式
     * @param handler      非空时回调到此 handler 所在线程,为空时回调到子线程
     * @param requestCallback 回调接口
     */
    public static void getPhotoListAsync(final String userId, final String accessToken, final String folderId,
                                         final int page, final int orderIndex, final Handler handler, final RequestCallback<PhotoInfos> requestCallback) {
        // A null requestCallback means no thread is started and no request is sent.
        if (requestCallback != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final PhotoInfos photoInfos = getPhotoList(userId, accessToken, folderId, page, orderIndex);
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                requestCallback.callback(photoInfos);
                            }
                        });
                    } else {
                        requestCallback.callback(photoInfos);
                    }
                }
            }).start();
        }
    }

    /**
     * 更新文件夹
     *
     * @param userId      用户 id
     * @param accessToken token校验值
     * @param folderId    文件夹 id
     * @param name        文件夹名字
     * @param catId       分组id
     * @param summary     文件夹描述
     * @param coverImgUrl 封面url
     * @return 结果返回 参考 @{@link BaseResponseInfo}
     */
    public static BaseResponseInfo updateFolder(String userId, String accessToken, String folderId,
                                                String name, int catId, String summary, String coverImgUrl) {
        HashMap baseMap = getBaseParams();
        Map params = getUserParams(userId, accessToken);

        // Every field is put unconditionally, so each call sends name, summary, cover_img_url and
        // cat_id alongside folder_id.
        params.put("folder_id", folderId);
        params.put("name", name);
        params.put("summary", summary);
        params.put("cover_img_url", coverImgUrl);
        params.put("cat_id", catId);
        return AlbumUtils.fetchBaseResponse(APIConfig.getInstance().getUpdateFolderUrl(), baseMap, params);
    }

    /**
     * 更新文件夹(子线程请求)
     * <p>
     * 当 handler 为空时回调将保持在子线程,否则回调在 handler 所在线程
     *
     * @param userId      用户 id
     * @param accessToken token校验值
     * @param folderId    文件夹 id
     * @param name        文件夹名字
     * @param catId       分组id
     * @param summary     文件夹描述
     * @param coverImgUrl 封面url
     * @param handler     非空时回调到此 handler 所在线程,为空时回调到子线程
     * @param callback    回调接口
     */

    public static void updateFolderAsync(final String userId, final String accessToken, final String folderId, final String name
            , final int catId, final String summary, final String coverImgUrl, final Handler handler, final RequestCallback<BaseResponseInfo> callback) {
        // A null callback means the update is not sent.
        if (callback != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final BaseResponseInfo volumeInfo = updateFolder(userId, accessToken, folderId, name, catId, summary, coverImgUrl);
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(volumeInfo);
                            }
                        });
                    } else {
                        callback.callback(volumeInfo);
                    }
                }
            }).start();
        }
    }

    /**
     * 按图片 id 列表请求文件夹图片接口 (删除图片地址)
     *
     * @param userId      用户 id
     * @param accessToken token校验值
     * @param folderId    文件夹 id
     * @param photoIds    图片id列表(例：1,2,3)
     * @return 结果返回 参考 @{@link BaseResponseInfo}
     */
    public static BaseResponseInfo addPhotosToFolder(String userId, String accessToken, String folderId, String photoIds) {
        HashMap baseMap = getBaseParams();
        Map params = getUserParams(userId, accessToken);
        params.put("folder_id", folderId);
        // photo_ids is a single comma-separated string such as "1,2,3". It is sent as-is and never
        // split or checked here.
        params.put("photo_ids", photoIds);
        return AlbumUtils.fetchBaseResponse(APIConfig.getInstance().getDelPhotoUrl(), baseMap, params);
    }

    /**
     * 按图片 id 列表请求文件夹图片接口 (子线程请求)
     * <p>
     * 当 handler 为空时回调将保持在子线程,否则回调在 handler 所在线程
     *
     * @param userId      用户 id
     * @param accessToken token校验值
     * @param folderId    文件夹 id
     * @param photoIds    图片id列表(例：1,2,3)
     * @param handler     非空时回调到此 handler 所在线程,为空时回调到子线程
     * @param callback    回调接口
     */
    public static void addPhotosToFolderAsync(final String userId, final String accessToken, final String folderId
            , final String photoIds, final Handler handler, final RequestCallback<BaseResponseInfo> callback) {
        // A null callback means no thread is started and no request is sent.
        if (callback != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final BaseResponseInfo volumeInfo = addPhotosToFolder(userId, accessToken, folderId, photoIds);
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(volumeInfo);
                            }
                        });
                    } else {
                        callback.callback(volumeInfo);
                    }
                }
            }).start();
        }
    }

    /**
     * 移动图片到其他文件夹
     *
     * @param userId       用户 id
     * @param accessToken  token校验值
     * @param oldFolderId  原文件夹 id
     * @param newFolderId  新文件夹 id
     * @param photoIds     图片id列表(例：1,2,3)
     * @return 结果返回 参考 @{@link BaseResponseInfo}
     */
    public static BaseResponseInfo movePhotos(String userId, String accessToken, String oldFolderId, String newFolderId, String photoIds) {
        HashMap baseMap = getBaseParams();
        Map params = getUserParams(userId, accessToken);
        // Both folder ids are required by the request shape. photo_ids uses the same
        // comma-separated form, for example "1,2,3".
        params.put("old_folder_id", oldFolderId);
        params.put("new_folder_id", newFolderId);
        params.put("photo_ids", photoIds);
        return AlbumUtils.fetchBaseResponse(APIConfig.getInstance().getMovePhotoUrl(), baseMap, params);
    }

    /**
     * 移动图片到其他文件夹(子线程请求)
     * <p>
     * 当 handler 为空时回调将保持在子线程,否则回调在 handler 所在线程
     *
     * @param userId      用户 id
     * @param accessToken token校验值
     * @param oldFolderId 原文件夹 id
     * @param newFolderId 新文件夹 id
     * @param photoIds    图片id列表(例：1,2,3)
     * @param handler     非空时回调到此 handler 所在线程,为空时回调到子线程
     * @param callback    回调接口
     */
    public static void movePhotosAsync(final String userId, final String accessToken, final String oldFolderId
            , final String newFolderId, final String photoIds, final Handler handler, final RequestCallback<BaseResponseInfo> callback) {
        // A null callback means the photos are not moved.
        if (callback != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final BaseResponseInfo volumeInfo = movePhotos(userId, accessToken, oldFolderId, newFolderId, photoIds);
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(volumeInfo);
                            }
                        });
                    } else {
                        callback.callback(volumeInfo);
                    }
                }
            }).start();
        }
    }

}
