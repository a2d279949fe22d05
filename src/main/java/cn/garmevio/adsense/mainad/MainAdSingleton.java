/*
 * Keeps the home-screen ad configuration in a JSON file on external storage, with one image file
 * per ad in the same directory, and holds a filtered in-memory copy for the home page.
 * requestUpdate runs UpdateNetCallable on a worker thread: it fetches ads for all positions,
 * compares them with the file, downloads images when anything differs, rewrites the file and
 * refreshes cachedAds. refreshShareAd and refreshRmbAd update a single position the same way, but
 * only on disk. Every read of the file goes through loadValidAds, which drops entries whose image
 * is missing or whose time window does not include now. Worker threads hand state flags back to
 * the main thread through mainHandler.
 */
package cn.garmevio.adsense.mainad;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.garmevio.adsense.api.NewestIReq;
import cn.garmevio.adsense.entity.MainAdInformation;
import cn.garmevio.adsense.entity.SideBarAdInformation;
import cn.garmevio.adsense.thread.DownloadPictureCallable;
import cn.garmevio.adsense.utils.StatisticsMonitor;
import cn.garmevio.adsense.utils.UrlAssist;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jsonBean.HsapLotteryAdSenseBean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * 该类主要管理主界面广告信息(首页使用已经在内存中缓存的数据)
 */

public class MainAdSingleton {
    /**
     * Lazily created by getInstance and never replaced afterwards.
     */
    private static MainAdSingleton instance;
    /**
     * Both paths are relative and are appended to FileUtils.getStoragePath(). The JSON file sits
     * inside the picture directory, so directory scans in deleteStaleFiles must skip it by name.
     */
    private static final String jsonFilePath = "PocoJane/appdata/MainAd/MainAd.json";
    private static final String picDirPath = "PocoJane/appdata/MainAd/";
    /**
     * Time-filtered snapshot of the file, set only by reloadCache. It stays null until the first
     * reload, and getAvailableAds returns it directly, so callers see later replacements but not
     * later file writes.
     */
    private HashMap<String, MainAdInformation> cachedAds;
    /**
     * Maps "share" and "rmb" to whether a single-position refresh is running. It is set to true on
     * the calling thread and back to false on the main thread.
     */
    private HashMap<String, Boolean> positionUpdating = new HashMap<>();
    /**
     * Bound to the main looper, so runnables posted from worker threads run on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Prevents a second full update from starting while one is running. It is set in requestUpdate
     * and cleared only by updateMainThreadData, which runs on the main thread after the worker
     * finishes.
     */
    private boolean updating = false;

    /**
     * Double-checked locking on the class object means concurrent first calls still create only
     * one instance.
     */
    public static MainAdSingleton getInstance() {
        if (instance == null) {
            synchronized (MainAdSingleton.class) {
                if (instance == null) {
                    instance = new MainAdSingleton();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing when an update is already running or there is no network.
     */
    public void requestUpdate() {
        if (!updating && NetWorkUtils.isNetworkAvailable(MainActivity.instance)) {
            updating = true;
            Callable<Void> callable = new UpdateNetCallable();
            FutureTask<Void> task = new FutureTask<>(callable);
            // A fresh single-thread pool is created for each request. Calling shutdown right after
            // submit lets the queued task finish and then lets the thread exit.
            ExecutorService pool = Executors.newSingleThreadExecutor();
            pool.submit(task);
            pool.shutdown();
        }
    }

    /**
     * Worker body of a full update: fetch from the network, load the valid local ads, reconcile
     * the two, then post the flag reset.
     */
    class UpdateNetCallable implements Callable<Void> {
        @Override
        public Void call() throws Exception {
            // One request covers all ten positions (eight home slots plus rmb and share), so the
            // keys of the returned map are these position names.
            HashMap<String, MainAdInformation> newestMainAds = fetchAdMap("hp1,hp2,hp3,hp4,hp5,hp6,hp7,hp8,rmb,share");
            HashMap<String, MainAdInformation> localMainAds = loadValidAds();
            compareAndUpdate(newestMainAds, localMainAds);
            // The reset is posted instead of assigned here so that updating is only written on the
            // main thread, which is where requestUpdate reads it.
            mainHandler.post(new updateMainThreadData());
            return null;
        }
    }

    /**
     * Runs on the main thread and ends the full-update cycle, so the next requestUpdate can start
     * a new one.
     */
    class updateMainThreadData implements Runnable {
        @Override
        public void run() {
            updating = false;
        }
    }

    /**
     * 更新本地数据的核心方法，该方法专门用来比对HashMap
     *
     * @param newestMainAds 当前最新的在线json文件对象
     * @param localMainAds  本地已缓存数据
     */
    private void compareAndUpdate(HashMap<String, MainAdInformation> newestMainAds, HashMap<String, MainAdInformation> localMainAds) {
        // 定义一个标志用来表示当前两个HashMap是否相同（定义为相同，删选的时候不用下载）
        boolean flag = false;
        // 这里如果出现两个HashMap大小不一的时候，直接判定不同
        if (localMainAds == null || newestMainAds == null || localMainAds.size() != newestMainAds.size()) {
            // A null map on either side counts as different. When newestMainAds is null,
            // downloadAndSave then returns immediately, so a failed fetch leaves the file and the
            // cache unchanged.
            flag = false;
        } else {
            // Holds only true entries, one per position that matches. Comparing its size with both
            // map sizes is what decides whether the maps match.
            List<Boolean> compare = new ArrayList<>();
            // 判断两个HashMap中的Entry对是否相同
            for (Map.Entry<String, MainAdInformation> newestEntry : newestMainAds.entrySet()) {
                if (newestEntry == null) {
                    continue;
                }
                String positionFlag = newestEntry.getKey();
                MainAdInformation newestInfo = newestEntry.getValue();

                if (newestInfo == null) {
                    continue;
                }
                String newestPictureUrl = newestInfo.getPictureUrl();
                String newestId = newestInfo.getId();
                boolean newestHidePreviousItem = newestInfo.isHidePreviousItem();

                // A position that is new, or whose key is empty, adds nothing to compare, so the
                // sizes cannot line up and the maps are treated as different.
                if (!TextUtils.isEmpty(positionFlag) && localMainAds.containsKey(positionFlag)) {
                    MainAdInformation localInfo = localMainAds.get(positionFlag);
                    String localPictureUrl = localInfo.getPictureUrl();
                    String localId = localInfo.getId();
                    boolean localHidePreviousItem = localInfo.isHidePreviousItem();
                    String localPictureFileName = UrlAssist.toImageFileName(localPictureUrl);
                    String newestPictureFileName = UrlAssist.toImageFileName(newestPictureUrl);
                    // Two entries match only if their image file names, ids and hide-previous
                    // flags are all equal and none of the strings is empty. Click URLs, time
                    // windows and the always-show flag are not compared, so changes to those alone
                    // never trigger a download.
                    if (!TextUtils.isEmpty(newestPictureFileName) && !TextUtils.isEmpty(localPictureFileName)
                            && !TextUtils.isEmpty(newestId) && !TextUtils.isEmpty(localId)
                            && localPictureFileName.equals(newestPictureFileName) && newestId.equals(localId)
                            && newestHidePreviousItem == localHidePreviousItem) {
                        compare.add(true);
                    }
                }
            }

            // 遍历compare中的所有值，判断两个HashMap中所有广告信息的Entry是否完全匹配
            if (compare.size() == newestMainAds.size() && compare.size() == localMainAds.size()) {
                flag = true;
                for (boolean compareFlag : compare) {
                    flag = flag && compareFlag;
                }
            }
        }

        // 通过比对，判断是否要更新本地缓存数据
        if (flag) {
            // 这种情况下当前请求回来的HashMap与本地的示相同的，并且当前方法在子线程内，这样的话只要单纯调用一次saveMainAd()就行
            saveMainAd(newestMainAds);
            // Rewriting the file still stores the new non-compared fields. The reload picks up the
            // new content, and cleanup then removes images that no valid ad refers to.
            reloadCache();
            // 同时去删除多余没用到的广告图片
            deleteStaleFiles();
        } else {
            // 这是两个HashMap不相同的情况，主要是因为新广告内容与本地json不相同，这样如果去做update，就需要下载新的广告图片
            downloadAndSave(newestMainAds);
        }
    }

    /**
     * 将map保存到Json文件中
     */
    private synchronized void saveMainAd(HashMap<String, MainAdInformation> map) {
        // Synchronized on the instance, as loadValidAds and updatePosition are, so the file is
        // never written while another of these methods is reading or writing it.
        File jsonFile = new File(FileUtils.getStoragePath() + jsonFilePath);
        writeJson(jsonFile.toString(), map);
    }

    /**
     * 下载对应的广告图片并保存，这个方法只应该在compareAndUpdate()中调用
     *
     * @param newestMainAds 当前最新的在线json文件对象
     */
    private void downloadAndSave(HashMap<String, MainAdInformation> newestMainAds) {
        // 网络请求失败时没有新数据
        if (newestMainAds == null) {
            // Reached with null when the fetch failed, so the existing file is left as it is.
            return;
        }
        // 下载最新的广告图片并保存(这里面已经把需要下载的图片都下载，所以之后就不用进行多余的下载操作了)
        List<Callable<Object>> callables = new ArrayList<>();
        // A null entry or null value ends the whole method, and then nothing is downloaded or
        // saved. Entries with an empty picture URL are skipped but are still written to the file.
        for (Map.Entry<String, MainAdInformation> entry : newestMainAds.entrySet()) {
            if (entry == null) {
                return;
            }
            MainAdInformation info = entry.getValue();
            if (info == null) {
                return;
            }
            String pictureUrl = info.getPictureUrl();
            if (!TextUtils.isEmpty(pictureUrl)) {
                String fileName = UrlAssist.toImageFileName(pictureUrl);
                String dirName = FileUtils.getStoragePath() + picDirPath;
                callables.add(new DownloadPictureCallable(pictureUrl, dirName, fileName));
            }
        }

        // invokeAll blocks until every download task has completed, so the file is written only
        // after all the images have been fetched or have failed.
        ExecutorService pool = Executors.newCachedThreadPool();
        try {
            // Results and exceptions from the individual downloads are not inspected. An entry
            // whose image failed is still saved, and loadValidAds hides it later because the file
            // does not exist.
            pool.invokeAll(callables);
        } catch (InterruptedException e) {
            e.printStackTrace();
            pool.shutdown();
            return;
        }
        pool.shutdown();

        // Reaching this point requires the downloads to finish without interruption. An interrupt
        // returns before the save, so the old file stays in place.
        saveMainAd(newestMainAds);
        reloadCache();
    }

    /**
     * Deletes images in the picture directory that no currently valid ad refers to. When there are
     * no valid ads it deletes every file except the JSON.
     */
    private void deleteStaleFiles() {
        // 这里去遍历当前数据所有的Info，获取所有的图片存储路径，并转成fileName数组
        HashMap<String, MainAdInformation> map = loadValidAds();
        // Sized to the number of valid ads, but slots for skipped entries stay null. Those null
        // slots are ignored by the isEmpty checks in the comparison loop.
        String[] fileNames = new String[]{};
        if (map != null && !map.isEmpty()) {
            fileNames = new String[map.size()];
            int posFlag = 0;
            for (Map.Entry<String, MainAdInformation> entry : map.entrySet()) {
                if (entry == null) {
                    continue;
                }
                MainAdInformation value = entry.getValue();
                if (value == null) {
                    continue;
                }
                String pictureUrl = value.getPictureUrl();
                if (!TextUtils.isEmpty(pictureUrl)) {
                    String fileName = UrlAssist.toImageFileName(pictureUrl);
                    if (!TextUtils.isEmpty(fileName)) {
                        fileNames[posFlag] = fileName;
                        posFlag++;
                    }
                }
            }
        }

        File dir = new File(FileUtils.getStoragePath() + picDirPath);
        // Lists only the names of the entries, so the directory path is added back before
        // deleting.
        String[] imagePaths = dir.list();

        // 如果当前要保存的广告数据HashMap是空的，那么直接删除所有图片（MainAd.json需要保留）
        if (fileNames.length == 0) {
            // This branch is taken when no valid ad has a usable file name, which includes a
            // missing or empty JSON file.
            if (imagePaths.length > 0) {
                for (String fileName : imagePaths) {
                    if ("MainAd.json".equals(fileName)) {
                        continue;
                    }
                    FileUtils.deleteFile(FileUtils.getStoragePath() + picDirPath + fileName);
                }
            }
        } else {
            // 遍历文件夹下所有图片文件
            if (imagePaths.length > 0) {
                // A file survives if it equals some name in fileNames, if it is the JSON file, or
                // if every name it was compared with was empty. Example: with names [a.jpg,
                // b.jpg], c.jpg is marked unused and deleted, while b.jpg breaks out as used.
                for (String imagePath : imagePaths) {
                    // 默认将图片标记为用过（即不删除）
                    boolean useFlag = true;
                    // 遍历所有广告数据，如果图片在广告数据中，标记为用过（即不删除），反之（已经遍历完了所有广告数据）删除
                    for (String name : fileNames) {
                        if (!TextUtils.isEmpty(imagePath) && !TextUtils.isEmpty(name) && !imagePath.equals("MainAd.json")) {
                            if (imagePath.equals(name)) {
                                useFlag = true;
                                break;
                            }
                            if (!imagePath.equals(name)) {
                                useFlag = false;
                            }
                        }
                    }

                    if (!useFlag) {
                        FileUtils.deleteFile(FileUtils.getStoragePath() + picDirPath + imagePath);
                    }
                }
            }
        }
    }

    /**
     * 获取当前要在侧边栏显示的广告
     */
    public List<SideBarAdInformation> getSideBarAds() {
        // Skips the network call when offline and returns null, so callers must handle null as
        // well as an empty list.
        List<SideBarAdInformation> list = null;
        if (NetWorkUtils.isNetworkAvailable(MainActivity.instance)) {
            list = getSideBarValidAds();
        }
        return list;
    }

    /**
     * 获取当前要在RMB区域显示的广告
     */
    public MainAdInformation getRmbAd() {
        // In ad-free mode no rmb or share ad is offered. Otherwise the result comes from the file,
        // not from cachedAds, so it reflects refreshRmbAd writes without a reload.
        MainAdInformation info = null;
        if (!Configure.isAdFree()) {
            info = getAdByPosition("rmb");
        }
        return info;
    }

    /**
     * 获取当前要在分享区域显示的广告
     */
    public MainAdInformation getShareAd() {
        MainAdInformation info = null;
        if (!Configure.isAdFree()) {
            info = getAdByPosition("share");
        }
        return info;
    }

    /**
     * 从本地文件中读取所有广告信息，并读取特定位置的广告（这个方法尚未对地址为空进行处理，如果指定位置配置数据错误，则返回的null）
     *
     * @param position 指定的广告位置，rmb：RMB区域广告、share：分享区域广告
     */
    private MainAdInformation getAdByPosition(String position) {
        // Reads the file on every call and applies the same image-exists and time-window filter as
        // the rest of the class.
        HashMap<String, MainAdInformation> map = loadValidAds();
        if (map != null && !map.isEmpty()) {
            MainAdInformation info = map.get(position);
            if (info != null) {
                return info;
            }
        }
        return null;
    }

    /**
     * Marks the position busy on the calling thread before the background work starts. Each call
     * creates a new pool.
     */
    public void refreshShareAd() {
        positionUpdating.put("share", true);
        Executors.newCachedThreadPool().submit(new UpdatePositionAdCallable("share"));
    }

    public void refreshRmbAd() {
        positionUpdating.put("rmb", true);
        Executors.newCachedThreadPool().submit(new UpdatePositionAdCallable("rmb"));
    }

    /**
     * Background task for one position. Once updatePosition returns it posts a reset of that
     * position's busy flag.
     */
    private class UpdatePositionAdCallable implements Callable<Void> {
        private final String position;

        private UpdatePositionAdCallable(@NonNull String position) {
            this.position = position;
        }

        @Override
        public Void call() throws Exception {
            updatePosition(position);
            // 在主线程中重置该位置的更新状态
            mainHandler.post(new UpdatePositionAdDowingStateRunnable(position));
            return null;
        }
    }

    /**
     * 刷新指定广告位置的数据和图片
     *
     * @param position 广告位置标识
     */
    private synchronized void updatePosition(String position) {
        // A single-position refresh writes only the file and never calls reloadCache, so cachedAds
        // and getAvailableAds stay unchanged until the next full update or reload.
        if (TextUtils.isEmpty(position)) {
            return;
        }

        // 从网络获取该位置的最新广告数据
        HashMap<String, MainAdInformation> map = fetchAdMap(position);
        // Only the requested position is fetched, so the map holds at most that one key.
        if (map == null || map.isEmpty()) {
            return;
        }

        MainAdInformation info = map.get(position);
        if (info == null) {
            return;
        }

        HashMap<String, MainAdInformation> localMap = loadValidAds();
        // With no valid local ads at all the refresh stores nothing, so a single position cannot
        // create the file from scratch.
        if (localMap == null || localMap.isEmpty()) {
            return;
        }

        MainAdInformation localInfo = localMap.get(position);
        // A position missing from the valid local set needs its image fetched before it can show.
        if (localInfo == null) {
            putAndDownload(localMap, position, info);
            return;
        }

        String localUrl = localInfo.getPictureUrl();
        String netUrl = info.getPictureUrl();
        // The full picture URLs are compared here, not the derived file names as in
        // compareAndUpdate. An empty URL on either side also forces a download.
        if (TextUtils.isEmpty(localUrl) || TextUtils.isEmpty(netUrl) || !localUrl.equals(netUrl)) {
            putAndDownload(localMap, position, info);
            return;
        }
        // When the picture is the same, the new entry is stored without downloading, so its id,
        // times and click data still get updated.
        localMap.put(position, info);
        saveMainAd(localMap);
    }

    /**
     * Does nothing if the new info is null or has no picture URL, so the file keeps the old entry.
     */
    private void putAndDownload(HashMap<String, MainAdInformation> map, String position, MainAdInformation info) {
        if (info != null) {
            String netUrl = info.getPictureUrl();
            if (!TextUtils.isEmpty(netUrl)) {
                String fileName = UrlAssist.toImageFileName(netUrl);
                String dirName = FileUtils.getStoragePath() + picDirPath;

                DownloadPictureCallable callable = new DownloadPictureCallable(netUrl, dirName, fileName);
                // The download runs asynchronously and is not awaited. The file is saved right
                // away, and until the image is on disk loadValidAds drops this position because
                // its picturePath does not exist yet.
                Executors.newCachedThreadPool().submit(callable);
                // 提交图片下载后存储当前数据配置到MainAd.json
                map.put(position, info);
                // The map saved here is the filtered local set plus this entry, so any expired or
                // image-less entries are dropped from the file as a side effect.
                saveMainAd(map);
            }
        }
    }

    /**
     * 写文件Json信息
     */
    private void writeJson(String jsonFile, HashMap<String, MainAdInformation> map) {
        File jsonF = new File(jsonFile);

        // Pretty printing affects only the file layout. parseAdMap reads the result back with a
        // plain Gson.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String json = gson.toJson(map);
        FileUtils.writeFile(json, jsonF.toString(), false);
    }

    /**
     * Returns null when there are no cached ads. Outside ad-free mode it returns the cache object
     * itself, not a copy.
     */
    public HashMap<String, MainAdInformation> getAvailableAds() {
        HashMap<String, MainAdInformation> map = null;

        if (cachedAds != null && !cachedAds.isEmpty()) {
            if (!Configure.isAdFree()) {
                map = cachedAds;
            } else {
                // Home slots hp1 to hp8 are removed unless marked always-show, while rmb and share
                // keys are kept. The iterator removes from cachedAds itself, so removed slots stay
                // gone until the next reloadCache even if ad-free mode is switched off.
                Iterator<Map.Entry<String, MainAdInformation>> it = cachedAds.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, MainAdInformation> next = it.next();
                    String key = next.getKey();
                    MainAdInformation value = next.getValue();
                    if (key.equals("hp1") || key.equals("hp2") || key.equals("hp3") || key.equals("hp4")
                            || key.equals("hp5") || key.equals("hp6") || key.equals("hp7")
                            || key.equals("hp8")) {
                        if (value == null) {
                            it.remove();
                            continue;
                        }
                        boolean alwaysShow = value.isAlwaysNeedShow();
                        if (!alwaysShow) {
                            it.remove();
                        }
                    }
                }
                map = cachedAds;
            }
        }
        return map;
    }

    /**
     * 直接重新加载缓存文件
     */
    public void reloadCache() {
        // Also runs the image and time-window filter, so expired ads disappear from the cache only
        // when this is called again.
        cachedAds = loadValidAds();
    }

    /**
     * 从Json文件读取所有有效广告数据
     *
     * @return 当前所有广告数据
     */
    private synchronized HashMap<String, MainAdInformation> loadValidAds() {
        // Returns null when the file does not exist, but an empty map when the file exists and
        // nothing in it is valid.
        File jsonFile = new File(FileUtils.getStoragePath() + jsonFilePath);
        if (!jsonFile.exists()) {
            return null;
        }

        HashMap<String, MainAdInformation> map = parseAdMap(jsonFile.toString());
        HashMap<String, MainAdInformation> mapTemp = new HashMap<>();
        if (map != null) {
            for (Map.Entry<String, MainAdInformation> entry : map.entrySet()) {
                MainAdInformation info = entry.getValue();
                String positionFlag = entry.getKey();
                if (info != null) {
                    String picturePath = info.getPicturePath();
                    if (!TextUtils.isEmpty(picturePath)) {
                        File pictureFile = new File(picturePath);
                        if (pictureFile.exists()) {
                            long beginTime = info.getBeginTime();
                            long endTime = info.getEndTime();
                            // Begin and end times are Unix seconds, so the millisecond clock is
                            // divided by 1000.
                            long currentTime = System.currentTimeMillis() / 1000;
                            // The window includes the start and excludes the end. Example: begin
                            // 100, end 200: now 100 is valid and now 200 is not.
                            if (beginTime <= currentTime && endTime > currentTime) {
                                mapTemp.put(positionFlag, info);
                            }
                        }
                    }
                }
            }
        }

        return mapTemp;
    }

    /**
     * 从文件中解析所有广告信息，返回一个以幻灯片位置为key，对应广告信息为值得HashMap，如果返回null则代表解析失败或没有数据
     * 这个方法只会在loadValidAds()中被调用，不要在其他地方调用
     */
    private HashMap<String, MainAdInformation> parseAdMap(String jsonFile) {
        // Returns null for an empty path, an unparsable file, or a map with no entries, so callers
        // only need to check for null.
        HashMap<String, MainAdInformation> adsNull = null;

        if (jsonFile.isEmpty()) {
            return adsNull;
        }

        String jsonString = FileUtils.readFile(jsonFile);
        Gson gson = new Gson();
        HashMap<String, MainAdInformation> ads = null;
        try {
            Type type = new TypeToken<HashMap<String, MainAdInformation>>() {
            }.getType();
            ads = gson.fromJson(jsonString, type);
        } catch (Exception e) {
            e.printStackTrace();
            return ads;
        }

        // An empty JSON object is reported as null, which keeps "no data" to a single case.
        if (ads != null && ads.isEmpty()) {
            ads = null;
        }
        return ads;
    }

    /**
     * 从网络获取广告信息
     *
     * @return 返回一个以幻灯片位置为key的广告数据HashMap
     */
    private HashMap<String, MainAdInformation> fetchAdMap(String adsName) {
        // Stays null only when the request throws or returns nothing. A successful response with
        // no usable ads gives an empty map.
        HashMap<String, MainAdInformation> map = null;

        HsapLotteryAdSenseBean bean = null;
        try {
            bean = NewestIReq.requestAdData(adsName, HsapLotteryAdSenseBean.class);
        } catch (Exception ignored) {
        }

        if (bean != null) {
            // Response-level monitor URLs are reported as soon as the response arrives, whether or
            // not any ad inside it is usable.
            List<String> url = StatisticsMonitor.formatUrls(bean.getAd_monitor());
            StatisticsMonitor.report(StatisticsMonitor.formatUrls(url));

            // A LinkedHashMap keeps the response order of positions. A repeated position
            // overwrites the earlier ad but keeps that ad's original place in the order.
            map = new LinkedHashMap<>();
            List<HsapLotteryAdSenseBean.AdsBean> adList = bean.getAds();
            if (adList != null && !adList.isEmpty()) {
                for (HsapLotteryAdSenseBean.AdsBean ad : adList) {
                    if (ad == null) {
                        continue;
                    }

                    MainAdInformation info = new MainAdInformation();
                    List<String> click_monitor = StatisticsMonitor.formatUrls(ad.getClick_monitor());
                    info.setClickMonitor(click_monitor);
                    List<String> show_monitor = StatisticsMonitor.formatUrls(ad.getShow_monitor());
                    info.setShowMonitor(show_monitor);

                    info.setId(ad.getId());

                    // An ad whose begin or end time is not a whole number is dropped entirely.
                    long beginTime=0;
                    long endTime=0;
                    try {
                        beginTime = Long.valueOf(ad.getBegin_time());
                        endTime = Long.valueOf(ad.getEnd_time());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        continue;
                    }
                    info.setBeginTime(beginTime);
                    info.setEndTime(endTime);

                    HsapLotteryAdSenseBean.AdsBean.DataBean data = ad.getData();
                    if (data != null) {
                        String pictureUrl = null;
                        try {
                            // Only the first adm entry is used. A null or empty adm list throws,
                            // and the catch skips that ad.
                            pictureUrl = data.getAdm().get(0);
                            pictureUrl = UrlAssist.decodeIfHttpUrl(pictureUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }

                        if(TextUtils.isEmpty(pictureUrl)){
                            continue;
                        }

                        // Display flags are read from the query string without regard to case.
                        // Example: ".../a.jpg?IsHiddenPreItem=yes" sets hide-previous and is
                        // stored as ".../a.jpg". A '?' or '&' at index 0 does not count.
                        if (pictureUrl.indexOf("?") > 0 || pictureUrl.indexOf("&") > 0) {
                            String hidePreviousItem = pictureUrl.toUpperCase();
                            if (hidePreviousItem.contains("ISHIDDENPREITEM=YES")) {
                                info.setHidePreviousItem(true);
                            }
                            String alwaysShow = pictureUrl.toUpperCase();
                            if (alwaysShow.contains("ALWAYSNEEDSHOW=YES")) {
                                info.setAlwaysNeedShow(true);
                            }
                            if (pictureUrl.indexOf("?") > 0) {
                                pictureUrl = pictureUrl.substring(0, pictureUrl.indexOf("?"));
                            }
                        }
                        info.setPictureUrl(pictureUrl);
                        // picturePath is the local image location that loadValidAds checks for
                        // existence. An empty path makes the entry invalid locally.
                        String url1 = info.getPictureUrl();
                        if (!TextUtils.isEmpty(url1)) {
                            String fileName = UrlAssist.toImageFileName(url1);
                            String dirPath = FileUtils.getStoragePath() + picDirPath;
                            if (!TextUtils.isEmpty(fileName)) {
                                String picturePath = dirPath + fileName;
                                info.setPicturePath(picturePath);
                            } else {
                                info.setPicturePath("");
                            }
                        } else {
                            info.setPicturePath("");
                        }

                        String clickUrl = data.getClick();
                        clickUrl = UrlAssist.decodeUrl(clickUrl);
                        info.setClickUrl(clickUrl);
                        // An ad with an empty position is dropped, and so is one whose data is
                        // null, because the put happens only inside the data branch.
                        String idFlag = ad.getPos();
                        if (!TextUtils.isEmpty(idFlag)) {
                            map.put(idFlag, info);
                        }
                    }
                }
            }
        }

        return map;
    }

    /**
     * 获取侧边栏广告，并筛选出当前时间有效的广告（获取失败时返回null）
     */
    private List<SideBarAdInformation> getSideBarValidAds() {
        // Returns null when the fetch fails or yields no ads, and otherwise a list that may be
        // empty after filtering.
        List<SideBarAdInformation> adsList = fetchSideBarAds();
        List<SideBarAdInformation> adsListTemp = new ArrayList<>();
        if (adsList != null && !adsList.isEmpty()) {
            for (SideBarAdInformation info : adsList) {
                if (info != null) {
                    long beginTime = info.getBeginTime();
                    long endTime = info.getEndTime();
                    long currentTime = System.currentTimeMillis() / 1000;
                    // Unlike loadValidAds, the end time is inclusive here: with end 200 and now
                    // 200 the sidebar ad still counts as valid.
                    if (beginTime <= currentTime && endTime >= currentTime) {
                        adsListTemp.add(info);
                    }
                }
            }
        } else {
            adsListTemp = null;
        }
        return adsListTemp;
    }

    /**
     * 从网络获取广告信息
     */
    private List<SideBarAdInformation> fetchSideBarAds() {
        List<SideBarAdInformation> infoList = null;
        HsapLotteryAdSenseBean bean = null;
        try {
            // Both sidebar positions come back in one response, and each ad's pos decides which
            // fields are filled.
            bean = NewestIReq.requestAdData("sidebar_banner,sidebar_txt", HsapLotteryAdSenseBean.class);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        if (bean == null) {
            return infoList;
        }

        // Monitor URLs are reported as soon as any response arrives.
        StatisticsMonitor.report(StatisticsMonitor.formatUrls(bean.getAd_monitor()));

        long beginTime;
        long endTime;
        infoList = new ArrayList<>();
        List<HsapLotteryAdSenseBean.AdsBean> adList = bean.getAds();
        if (adList != null && !adList.isEmpty()) {
            for (HsapLotteryAdSenseBean.AdsBean ad : adList) {
                if (ad == null) {
                    continue;
                }

                SideBarAdInformation info = new SideBarAdInformation();
                info.setId(ad.getId());
                info.setPosition(ad.getPos());
                try {
                    beginTime = Long.valueOf(ad.getBegin_time());
                    endTime = Long.valueOf(ad.getEnd_time());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    continue;
                }
                info.setBeginTime(beginTime);
                info.setEndTime(endTime);
                List<String> click_monitor = StatisticsMonitor.formatUrls(ad.getClick_monitor());
                info.setClickMonitor(click_monitor);
                List<String> show_monitor = StatisticsMonitor.formatUrls(ad.getShow_monitor());
                info.setShowMonitor(show_monitor);

                HsapLotteryAdSenseBean.AdsBean.DataBean data = ad.getData();
                if (data != null) {
                    // Banner ads need a picture: an empty adm list or an empty decoded URL drops
                    // the ad. The query flags are read the same way as in fetchAdMap.
                    if ("sidebar_banner".equals(ad.getPos())) {
                        if (data.getAdm() == null || data.getAdm().isEmpty()) {
                            continue;
                        }
                        String pictureUrl = data.getAdm().get(0);
                        pictureUrl = UrlAssist.decodeIfHttpUrl(pictureUrl);
                        if (TextUtils.isEmpty(pictureUrl)) {
                            continue;
                        }

                        if (pictureUrl.indexOf("?") > 0 || pictureUrl.indexOf("&") > 0) {
                            String hidePreviousItem = pictureUrl.toUpperCase();
                            if (hidePreviousItem.contains("ISHIDDENPREITEM=YES")) {
                                info.setHidePreviousItem(true);
                            }
                            String alwaysShow = pictureUrl.toUpperCase();
                            if (alwaysShow.contains("ALWAYSNEEDSHOW=YES")) {
                                info.setAlwaysNeedShow(true);
                            }
                            if (pictureUrl.indexOf("?") > 0) {
                                pictureUrl = pictureUrl.substring(0, pictureUrl.indexOf("?"));
                            }
                        }
                        info.setPictureUrl(pictureUrl);
                    }

                    String clickUrl = data.getClick();
                    clickUrl = UrlAssist.decodeUrl(clickUrl);
                    info.setClickUrl(clickUrl);
                    // Text ads are dropped only when both desc and title are empty. One of the two
                    // is enough.
                    if ("sidebar_txt".equals(ad.getPos())) {
                        String desc = data.getDesc();
                        String title = data.getTitle();
                        if (TextUtils.isEmpty(desc) && TextUtils.isEmpty(title)) {
                            continue;
                        }
                        info.setDesc(desc);
                        info.setTitle(title);
                    }

                    // Ads with any other position, or with a banner-only or text-only position,
                    // are added whenever data is present. Ads with null data are never added.
                    infoList.add(info);
                }
            }
        }
        return infoList;
    }

    /**
     * Runs on the main thread and clears the busy flag for "share" or "rmb". Any other position
     * leaves positionUpdating unchanged.
     */
    private class UpdatePositionAdDowingStateRunnable implements Runnable {
        private final String position;

        private UpdatePositionAdDowingStateRunnable(@NonNull String position) {
            this.position = position;
        }

        @Override
        public void run() {
            if (position.equals("share")) {
                positionUpdating.put("share", false);
            } else if (position.equals("rmb")) {
                positionUpdating.put("rmb", false);
            }
        }
    }
}
