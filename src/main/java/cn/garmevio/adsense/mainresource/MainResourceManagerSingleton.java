/*
 * Keeps the in-memory list of main-screen resource entries that callers read through
 * getInformationList, together with a folder of downloaded pictures and a JSON cache of the remote
 * list. reload clears the list, adds the built-in asset entries that can actually be opened, then
 * overwrites the first positions with cached entries whose pictures are already on disk and whose
 * template or video checks pass. refresh fetches the remote gallery list when the network is up,
 * converts it and compares it with the JSON cache. A changed list is downloaded, saved as JSON and
 * reloaded; an unchanged list only prunes picture files no longer referenced.
 */
package cn.garmevio.adsense.mainresource;

import android.text.TextUtils;

import cn.garmevio.adsense.entity.MainResourceInformation;
import cn.garmevio.adsense.thread.DownloadPictureCallable;
import cn.garmevio.adsense.utils.FullScreenJudgeAssist;
import cn.garmevio.adsense.utils.GsonAssist;
import cn.garmevio.adsense.utils.PermissionAssist;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.wrapper.TemplateManager;
import cn.garmevio.jane.JaneApplication;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.specialsubject.api.SsApi;
import cn.garmevio.specialsubject.entity.GalleryPictureBean;

import com.blankj.utilcode.util.CloseUtils;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainResourceManagerSingleton {
    /**
     * Log tag; no shown method uses it.
     */
    private final static String TAG = "MainResourceManagerSingleton.class";
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference
     * before construction has finished.
     */
    private static volatile MainResourceManagerSingleton instance = null;
    /**
     * Computed once at class load; downloaded pictures are named id + ".img" directly inside this
     * folder.
     */
    private static final String resourceDir = FileUtils.getStoragePath() + "PocoJane/appdata/MainResource/";
    /**
     * The JSON cache lives in the same folder as the pictures, which is why deleteStaleFiles skips
     * a file named MainResource.json.
     */
    private static final String resourceJsonPath = resourceDir + "MainResource.json";

    /**
     * The one shared list; reload clears and refills this same object, so a reference taken
     * earlier sees the new contents.
     */
    private List<MainResourceInformation> informationList = new ArrayList<>();

    /**
     * 获取单例
     * 但是不包括刷新
     */
    public static MainResourceManagerSingleton getInstance() {
        // The first check avoids locking once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (MainResourceManagerSingleton.class) {
                if (instance == null) {
                    instance = new MainResourceManagerSingleton();
                }
            }
        }
        return instance;
    }

    /**
     * 获取对应资源数组，该方法不会对图标进行了可用性判断处理
     */
    public List<MainResourceInformation> getInformationList() {
        // Returns the live list rather than a copy, so it is empty until reload has run.
        return informationList;
    }

    private MainResourceManagerSingleton() {
    }

    /**
     * 注意这里是不需要获取网络资源，直接加载所有显示资源
     * 1. 获取内置Assets
     * 2. 获取本地数据
     * 如果有图片缺失和资源缺失，则自己本地处理个图标删除
     */
    public void reload() {
        // Clearing first matters because initDefaults inserts at fixed indices 0 to 7 and assumes
        // an empty list.
        informationList.clear();

        //首先加载内置Assets
        initDefaults();

        //有需要下载的图片或者需要更新的图标，则进行下载处理
        restoreFromCache();
    }

    /**
     * 从网络获取更新资源数组，该方法会对图标进行可用性判断处理
     */
    public void refresh() {
        fetchRemote();
    }

    /**
     * The index-based adds rely on the list being empty, which reload guarantees; only the video
     * entry at index 1 gets bit 1 set through computeIconFlag(true).
     */
    private void initDefaults() {
        //注意，图片放在assets文件夹下，要注意图标大小，来选择图标，不然后面就会拉伸
        informationList.add(0, new MainResourceInformation("20310", "template/simple/PuzzleWall20310/PuzzleWall20310_coverThumb.jpg", computeIconFlag(false)));
        informationList.add(1, new MainResourceInformation("39820", "template/video/VideoTemplate39820/VideoTemplate39820_coverThumb.jpg", computeIconFlag(true)));
        informationList.add(2, new MainResourceInformation("19747", "template/memo/PuzzleNote19747/PuzzleNote19747_coverThumb.jpg", computeIconFlag(false)));
        informationList.add(3, new MainResourceInformation("20280", "template/simple/PuzzleWall20280/PuzzleWall20280_coverThumb.jpg", computeIconFlag(false)));
        informationList.add(4, new MainResourceInformation("22160", "template/seamless/NoFeng22160/NoFeng22160_coverThumb.jpg", computeIconFlag(false)));
        informationList.add(5, new MainResourceInformation("20180", "template/simple/PuzzleWall20180/PuzzleWall20180_coverThumb.jpg", computeIconFlag(false)));
        informationList.add(6, new MainResourceInformation("19308", "template/cover/CoverTemplate19308/CoverTemplate19308_coverThumb.jpg", computeIconFlag(false)));
        informationList.add(7, new MainResourceInformation("19790", "template/long_collage/PhoteSpliceTheme19790/PhoteSpliceTheme19790_coverThumb_1.png", computeIconFlag(false)));

        // Drops any of these eight entries whose asset cannot be opened, so fewer than eight may
        // remain for applyCachedList to overwrite.
        filterValidAssets();
    }

    private void restoreFromCache() {
        List<MainResourceInformation> list = loadFromJson();
        // A missing file, unreadable JSON or an empty array all leave the built-in entries
        // untouched.
        if (list == null || list.isEmpty()) {
            return;
        }

        applyCachedList(list);
    }

    /**
     * 从网络重新获取数据
     * 然后从缓存获取对应的Json数据
     * 将两个数据进行对比
     * 如果有更新，则重新下载图标；否则删除不需要的图标
     */
    private void fetchRemote() {
        // Without a network the method does nothing, so cache and pictures stay as they are.
        boolean netIsUseful = NetWorkUtils.isNetworkAvailable(JaneApplication.getContext());
        if (netIsUseful) {
            List<GalleryPictureBean.ListBean> awesomeList = null;
            try {
                // Any exception leaves awesomeList null; convertGalleryList then returns null and
                // updateResources takes no action.
                awesomeList = SsApi.fetchGalleryList();
            } catch (Exception e) {
                e.printStackTrace();
            }
            List<MainResourceInformation> curList = convertGalleryList(awesomeList);
            List<MainResourceInformation> cacheList = loadFromJson();
            updateResources(curList, cacheList);
        }
    }

    /**
     * 将curList, cacheList两个数据进行对比
     * 如果两个数据一致，则删除文件夹下不需要的图片
     * 如果两个数据不同，则重新下载图片数据，如果存在的图片需要更新，则进行更新
     * 如果只有curList，则直接同步下载
     */
    private void updateResources(List<MainResourceInformation> curList, List<MainResourceInformation> cacheList) {
        // Missing cache, empty remote list or a size change all count as changed; a null or empty
        // curList means nothing to download, so this branch then does nothing.
        if (cacheList == null || cacheList.isEmpty() || curList == null || curList.isEmpty() || cacheList.size() != curList.size()) {
            if (curList != null && !curList.isEmpty()) {
                downloadPictures(curList);
            }
        } else {
            boolean isModify = true;
            List<Boolean> proList = new ArrayList<>();
            // Positions are compared pairwise; a pair with a null side is skipped and so adds
            // nothing to proList.
            for (int i = 0; i < curList.size(); i++) {
                MainResourceInformation curInfo = curList.get(i);
                MainResourceInformation cacheInfo = cacheList.get(i);
                if (curInfo == null || cacheInfo == null) {
                    continue;
                }
                String curId = curInfo.getId();
                String cacheId = cacheInfo.getId();
                int curResourceType = curInfo.getResourceType();
                int cacheResourceType = cacheInfo.getResourceType();
                // Only a matching id and resource type at the same index adds true, so proList
                // holds only true values and its length counts the matches.
                if (!TextUtils.isEmpty(curId) && !TextUtils.isEmpty(cacheId) && curId.equals(cacheId) && curResourceType == cacheResourceType) {
                    proList.add(true);
                }
            }

            // isModify ends true only when every position matched. Example: cache [A type 4, B
            // type 5] against remote [A type 4, C type 4] gives one match out of two, so isModify
            // is false and the remote list is downloaded.
            if (proList.size() == cacheList.size() && proList.size() == curList.size()) {
                isModify = true;
                for (boolean temp : proList) {
                    isModify = isModify & temp;
                }
            } else {
                isModify = false;
            }

            if (!isModify) {
                downloadPictures(curList);
            } else {
                // With an unchanged list no download or reload happens; only picture files not
                // named by the list are removed.
                deleteStaleFiles(curList);
            }
        }
    }

    /**
     * 多线程下载图片
     */
    private void downloadPictures(final List<MainResourceInformation> curList) {
        final List<Callable<Boolean>> tasks = new ArrayList<>();
        for (MainResourceInformation information : curList) {
            if (information == null) {
                continue;
            }

            //图片请求路径
            String pictureUrl = information.getPictureUrl();

            //图片名称定为id作为文件唯一文件名
            String fileName = information.getId() + ".img";
            // Entries without a URL get no task but still stay in curList and are written to the
            // JSON below.
            if (!TextUtils.isEmpty(pictureUrl)) {
                tasks.add(new DownloadPictureCallable(pictureUrl, resourceDir, fileName));
            }
        }

        ExecutorService executor = Executors.newCachedThreadPool();
        try {
            // invokeAll blocks until every task has finished; their Boolean results are not read,
            // so the JSON is saved even when some downloads failed.
            executor.invokeAll(tasks);
        } catch (InterruptedException e) {
            e.printStackTrace();
            executor.shutdown();
            // On interruption nothing is saved and the list is not reloaded.
            return;
        }
        executor.shutdown();

        saveToJson(curList);
        // Rebuilds informationList from defaults plus the JSON just written; entries whose picture
        // now exists can take their positions.
        reload();
    }

    /**
     * 问题所在于转换过来的数据存在多余的属性，该方法是为了删除这些多余字段，保证数据可信
     */
    private void saveToJson(List<MainResourceInformation> curList) {
        //排除不需要的字段
        ExclusionStrategy strategy = new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                // Fields with these names are left out of the file, so they come back unset after
                // loadFromJson; for templates, filterByResourceType recomputes bit 1 of iconFlag
                // after loading.
                if ("hidePreviousItem".equals(f.getName())) {
                    return true;
                } else if ("clickMonitor".equals(f.getName())) {
                    return true;
                } else if ("showMonitor".equals(f.getName())) {
                    return true;
                } else if ("beginTime".equals(f.getName())) {
                    return true;
                } else if ("clickUrl".equals(f.getName())) {
                    return true;
                } else if ("endTime".equals(f.getName())) {
                    return true;
                } else if ("iconFlag".equals(f.getName())) {
                    return true;
                }
                return false;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        };

        Gson gson = new GsonBuilder()
                .addSerializationExclusionStrategy(strategy)
                //使用Json数据的格式化输出
                .setPrettyPrinting()
                .create();
        // The whole remote list is written, so the next loadFromJson and updateResources compare
        // against it.
        GsonAssist.writeJsonWithGson(gson, resourceJsonPath, curList);
    }

    /**
     * 将GalleryPictureBean转换成MainResourceInformation类型数据
     */
    private List<MainResourceInformation> convertGalleryList(List<GalleryPictureBean.ListBean> original) {
        // Null rather than an empty list, which makes updateResources skip both download and
        // deletion.
        if (original == null || original.isEmpty()) {
            return null;
        }

        List<MainResourceInformation> result = new ArrayList<>();
        boolean isFullScreen = FullScreenJudgeAssist.isFullScreen();
        for (GalleryPictureBean.ListBean temp : original) {
            if (temp == null) {
                continue;
            }
            String resourceId = temp.getId();
            //图片URL地址，该图片规定是需要小图
            String pictureUrl = temp.getCoverThumbURL();
            //获取该资源的资源类型，1代表模板，2代表视频资源
            String reType = temp.getRestype();
            String resourceId21 = temp.getId21();
            // An item is kept only if it has at least one of the two ids, a picture URL and a type
            // string.
            if ((TextUtils.isEmpty(resourceId) && TextUtils.isEmpty(resourceId21)) || TextUtils.isEmpty(pictureUrl) || TextUtils.isEmpty(reType)) {
                continue;
            }
            MainResourceInformation information = new MainResourceInformation();

            //www接口的resId，服务端可能为""和null两种情况
            if (isFullScreen && !TextUtils.isEmpty(resourceId21)) {
                information.setId(resourceId21);
            } else {
                information.setId(resourceId);
            }

            information.setPictureUrl(pictureUrl);
            information.setSource(1);
            //图片名称定为id作为文件唯一文件名
            information.setPicturePath(resourceDir + information.getId() + ".img");

            // Type string "1" maps to 4 and "2" to 5; any other value leaves resourceType as
            // constructed, and filterByResourceType later drops such an entry.
            if ("1".equals(reType)) {
                information.setResourceType(4);
            } else if ("2".equals(reType)) {
                information.setResourceType(5);
            }
            result.add(information);
        }
        return result;
    }

    /**
     * 删除不需要的文件夹下的图片
     */
    private void deleteStaleFiles(List<MainResourceInformation> curList) {
        if (curList == null || curList.isEmpty()) {
            return;
        }

        List<String> curResourceList = new ArrayList<>();
        for (MainResourceInformation curInfo : curList) {
            if (curInfo == null) {
                continue;
            }
            String id = curInfo.getId();
            if (!TextUtils.isEmpty(id)) {
                String fileName = id + ".img";
                curResourceList.add(fileName);
            }
        }

        File resourceFile = new File(resourceDir);
        String[] pictureList = resourceFile.list();
        // A missing folder makes list() return null, so nothing is deleted.
        if (pictureList == null || pictureList.length <= 0) {
            return;
        }
        List<String> picturePathList = Arrays.asList(pictureList);

        //如果更新列表为空，则删除之前文件下的所有图片
        boolean isDelete = true;
        // This happens when every entry in curList has an empty id: every file except the JSON
        // cache is then deleted.
        if (curResourceList.isEmpty()) {
            for (String picturePath : picturePathList) {
                if (TextUtils.isEmpty(picturePath)) {
                    continue;
                }
                if ("MainResource.json".equals(picturePath)) {
                    continue;
                }
                FileUtils.deleteFile(resourceDir + picturePath);
            }
        } else {
            //批量删除curList中没有的图片
            for (String picturePath : picturePathList) {
                // Reset per file; for MainResource.json every inner pass continues, so it stays
                // true and the cache survives.
                isDelete = true;
                for (String curResource : curResourceList) {
                    if (TextUtils.isEmpty(picturePath) || TextUtils.isEmpty(curResource)) {
                        continue;
                    }
                    if ("MainResource.json".equals(picturePath)) {
                        continue;
                    }
                    // A single match keeps the file. Example: files [A.img, X.img,
                    // MainResource.json] with expected [A.img] delete only X.img.
                    if (picturePath.equals(curResource)) {
                        isDelete = true;
                        break;
                    } else {
                        isDelete = false;
                    }
                }
                if (!isDelete) {
                    FileUtils.deleteFile(resourceDir + picturePath);
                }
            }
        }
    }

    /**
     * 从本地Json获取信息列表
     */
    private List<MainResourceInformation> loadFromJson() {
        String json = FileUtils.readFile(resourceJsonPath);
        List<MainResourceInformation> list = null;
        // An empty or missing file, or JSON that fails to parse, gives null; callers treat null
        // and an empty list alike.
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<MainResourceInformation>>() {
            }.getType();
            try {
                list = gson.fromJson(json, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 校验内置图标信息
     * 1. 是否有图标
     * 2. 该图标路径是否为空
     * 3. 图标是否可以从Assets获取到
     * 如果不满足，则将该图标移除
     */
    private void filterValidAssets() {
        // The iterator is used so entries can be removed while walking the list without a
        // ConcurrentModificationException.
        for (Iterator<MainResourceInformation> iterator = this.informationList.iterator(); iterator.hasNext(); ) {
            MainResourceInformation information = iterator.next();
            if (information == null) {
                iterator.remove();
            } else {
                String picturePath = information.getPicturePath();
                if (TextUtils.isEmpty(picturePath)) {
                    iterator.remove();
                } else {
                    InputStream inputStream = null;
                    try {
                        // Opening the asset is the availability test; a failure to open lands in
                        // the catch and removes the entry.
                        inputStream = JaneApplication.getContext().getResources().getAssets().open(picturePath);
                        if (inputStream == null) {
                            iterator.remove();
                        }
                    } catch (Exception e) {
                        iterator.remove();
                        e.printStackTrace();
                    } finally {
                        // Closes the stream in every outcome, including when open threw and the
                        // stream is still null.
                        CloseUtils.closeIO(inputStream);
                    }
                }
            }
        }
    }

    /**
     * 用缓存列表中的资源替换该列表前面的资源
     */
    private void applyCachedList(List<MainResourceInformation> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        // Only entries whose picture was already on disk come back; missing pictures are fetched
        // now but their entries are left out until a later reload.
        List<MainResourceInformation> newCachedList = downloadMissingPictures(list);
        newCachedList = filterByResourceType(newCachedList);
        // Nothing passes the checks, so the built-in entries stay as they are.
        if (newCachedList == null || newCachedList.isEmpty()) {
            return;
        }

        int cachedSize = newCachedList.size();
        int infoSize = informationList.size();

        //替换最前面的素材
        for (int i = 0; i < Math.min(cachedSize, infoSize); i++) {
            MainResourceInformation information = newCachedList.get(i);
            if (information == null) {
                continue;
            }
            // A null default is never replaced, though filterValidAssets has already removed
            // nulls.
            if (informationList.get(i) == null) {
                continue;
            }
            informationList.remove(i);
            informationList.add(i, information);
        }
    }

    /**
     * 下载不存在的图片
     */
    private List<MainResourceInformation> downloadMissingPictures(List<MainResourceInformation> list) {
        List<Callable<Boolean>> tasks = new ArrayList<>();
        List<MainResourceInformation> resultList = new ArrayList<>();
        for (MainResourceInformation information : list) {
            if (information == null) {
                continue;
            }
            String picturePath = information.getPicturePath();
            if (TextUtils.isEmpty(picturePath)) {
                continue;
            }
            // An existing file is taken as a usable picture; no content check is made.
            if (!new File(picturePath).exists()) {
                String pictureUrl = information.getPictureUrl();
                String fileName = information.getId() + ".img";
                tasks.add(new DownloadPictureCallable(pictureUrl, resourceDir, fileName));
            } else {
                resultList.add(information);
            }
        }

        // invokeAll blocks until all missing pictures have been attempted before the method
        // returns.
        if (!tasks.isEmpty()) {
            ExecutorService executor = Executors.newCachedThreadPool();
            try {
                executor.invokeAll(tasks);
            } catch (InterruptedException e) {
                e.printStackTrace();
                executor.shutdown();
            }
            executor.shutdown();
        }
        return resultList;
    }

    /**
     * Keeps type 5 entries whose picture exists and type 4 entries that TemplateManager resolves
     * to a preview with the same tracking id; entries of any other type are dropped. Returns null
     * for null or empty input.
     */
    private List<MainResourceInformation> filterByResourceType(List<MainResourceInformation> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }

        List<MainResourceInformation> resultList = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            MainResourceInformation information = list.get(i);
            String id = information.getId();
            int resourceType = information.getResourceType();
            if (5 == resourceType) {
                String picturePath = information.getPicturePath();
                if (!TextUtils.isEmpty(picturePath) && new File(picturePath).exists()) {
                    resultList.add(information);
                }
            } else if (4 == resourceType) {
                // The lookup may return a related template; the equality check below keeps the
                // entry only when the preview's tracking id is exactly this id.
                TemplatePreview preview = TemplateManager.getTemplateOrRelated(id);
                boolean isResource = false;
                if (preview != null) {
                    if (TextUtils.isEmpty(id) || TextUtils.isEmpty(preview.getFile_tracking_id())) {
                        continue;
                    }
                    if (preview.getFile_tracking_id().equals(id)) {
                        isResource = true;
                    }
                }
                if (isResource) {
                    // Sets bit 1 of iconFlag when the preview's theme is 11 and clears it
                    // otherwise, since the flag is not stored in the JSON.
                    if (preview.getTheme() == 11) {
                        information.setIconFlag(PermissionAssist.addFlags(information.getIconFlag(), 1));
                    } else {
                        information.setIconFlag(PermissionAssist.removeFlags(information.getIconFlag(), 1));
                    }
                    resultList.add(information);
                }
            }
        }
        return resultList;
    }

    /**
     * Returns 0, or 0 with flag 1 added through PermissionAssist when isClick is true.
     */
    private int computeIconFlag(boolean isClick) {
        int result = 0;
        if (isClick) {
            result = PermissionAssist.addFlags(result, 1);
        }
        return result;
    }
}
