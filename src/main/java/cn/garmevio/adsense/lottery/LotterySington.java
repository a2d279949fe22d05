/*
 * Keeps one lottery ad in memory, backed by a JSON file and a downloaded picture in a storage
 * cache folder. Creating the singleton reads the JSON file and keeps the entry only while the
 * current time falls in its begin/end range. requestAsync starts a background fetch that converts
 * the first returned ad, compares its picture URL with the cached entry, then either downloads the
 * picture or only rewrites the JSON, and reloads the in-memory entry. canShow, getBitmap and the
 * getters all read that entry, so they give false or null until a valid ad is loaded.
 */
package cn.garmevio.adsense.lottery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.garmevio.adsense.api.NewestIReq;
import cn.garmevio.adsense.constant.AdConstant;
import cn.garmevio.adsense.entity.MainResourceInformation;
import cn.garmevio.adsense.utils.GsonAssist;
import cn.garmevio.adsense.utils.StatisticsMonitor;
import cn.garmevio.adsense.utils.UrlAssist;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.common.util.DownloadUtils;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jsonBean.HsapLotteryAdSenseBean;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * 抽奖图标
 */
public class LotterySington {

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile LotterySington instance = null;
    private static final String jsonFileName = "lottery.json";// 配置文件名字
    /**
     * Holds lottery.json, temp_ downloads and picture files; deleteStaleFiles removes everything
     * else in it.
     */
    private static final String cacheDir = FileUtils.getStoragePath() + "PocoJane/appdata/LotteryAd/";
    /**
     * The currently valid ad, or null; only loadValidAd sets it.
     */
    private MainResourceInformation adInfo;

    /**
     * 获取单例引用
     */
    public static LotterySington getInstance() {
        if (instance == null) {
            synchronized (LotterySington.class) {
                if (instance == null) {
                    instance = new LotterySington();
                }
            }
        }

        return instance;
    }

    private LotterySington() {
        // The first getInstance call therefore reads disk on the calling thread.
        loadValidAd();
    }

    // 加载有效广告信息
    private void loadValidAd() {
        // A missing or unparsable file leaves adInfo unchanged; only an entry that parses but
        // falls outside its time range clears it.
        MainResourceInformation cacheInfo = readCachedAd();

        if (cacheInfo != null) {
            if (UrlAssist.isInTimeRange(cacheInfo.getBeginTime(), cacheInfo.getEndTime())) {
                this.adInfo = cacheInfo;
            } else {
                this.adInfo = null;
            }
        }
    }

    /**
     * 发起异步请求
     */
    public void requestAsync() {
        LotteryCallable lc = new LotteryCallable();
        FutureTask<Void> ft = new FutureTask<>(lc);
        // Each call builds its own cached pool; shutdown still lets the submitted task run to the
        // end.
        ExecutorService es = Executors.newCachedThreadPool();
        es.submit(ft);
        es.shutdown();
    }


    // 请求广告数据
    private void fetchAdFromNetwork() {
        // With no connection nothing is fetched, and both the cache and adInfo stay as they are.
        if (NetWorkUtils.isNetworkConnected(MainActivity.instance)) {
            HsapLotteryAdSenseBean bean = null;

            try {
                bean = NewestIReq.requestAdData(AdConstant.PositionAdType.lotteryPosition, HsapLotteryAdSenseBean.class);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // A failed request leaves the cache as it is. A null bean makes updateAd replace the
            // cache file with an empty entry.
            MainResourceInformation newInfo = toResourceInformation(bean);
            // The entry is read fresh from disk rather than taken from adInfo, so an expired
            // cached ad still takes part in the picture URL comparison.
            MainResourceInformation cacheInfo = readCachedAd();

            updateAd(newInfo, cacheInfo);
        }
    }

    // hsap广告实体转MainResourceInformation实体
    private MainResourceInformation toResourceInformation(HsapLotteryAdSenseBean bean) {
        MainResourceInformation result = null;

        if (bean != null) {
            // Ad-level monitor URLs are reported as soon as a response arrives, even if no usable
            // ad follows.
            StatisticsMonitor.report(StatisticsMonitor.formatUrls(bean.getAd_monitor()));

            // 取第一条广告
            List<HsapLotteryAdSenseBean.AdsBean> items = bean.getAds();

            // Only the first ad is used; a null or empty list yields null.
            if (items != null && !items.isEmpty()) {
                HsapLotteryAdSenseBean.AdsBean topItem = null;

                try {
                    topItem = items.get(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

                if (topItem != null) {
                    result = new MainResourceInformation();
                    result.setClickMonitor(StatisticsMonitor.formatUrls(topItem.getClick_monitor()));
                    result.setShowMonitor(StatisticsMonitor.formatUrls(topItem.getShow_monitor()));

                    // 时间
                    long start = 0;
                    long end = 0;

                    try {
                        // If begin_time fails to parse, both times stay 0; if only end_time fails,
                        // begin is kept and end is 0.
                        start = Long.valueOf(topItem.getBegin_time());
                        end = Long.valueOf(topItem.getEnd_time());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    result.setBeginTime(start);
                    result.setEndTime(end);

                    HsapLotteryAdSenseBean.AdsBean.DataBean dataBean = topItem.getData();

                    if (dataBean != null) {
                        String url = null;

                        try {
                            // A null or empty adm list throws here, and the whole conversion
                            // returns null.
                            url = dataBean.getAdm().get(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }

                        // The URL is decoded before the emptiness check; an empty result, like
                        // missing data, makes the result null.
                        url = UrlAssist.decodeIfHttpUrl(url);


                        if (!TextUtils.isEmpty(url)) {
                            result.setPictureUrl(url);

                            String storeName = UrlAssist.toImageFileName(url);
                            // The local path comes from the URL, so an unchanged picture URL maps
                            // to the same file, which lets updateAd skip the download.
                            result.setPicturePath(cacheDir + storeName);

                            url = UrlAssist.decodeUrl(dataBean.getClick());

                            result.setClickUrl(url);

                        } else {
                            result = null;
                        }
                    } else {
                        result = null;
                    }
                }
            }
        }

        return result;
    }

    // 从json文件中读取广告信息
    private synchronized MainResourceInformation readCachedAd() {
        MainResourceInformation info = null;
        File jsonFile = new File(cacheDir + jsonFileName);

        if (jsonFile.exists()) {
            String json = FileUtils.readFile(jsonFile.toString());

            if (!json.isEmpty()) {
                Gson gson = new Gson();

                try {
                    info = gson.fromJson(json, MainResourceInformation.class);
                } catch (JsonSyntaxException ignored) {
                }
            }
        }

        return info;
    }

    // 更新广告
    private void updateAd(MainResourceInformation newAd, MainResourceInformation oldAd) {
        // A null newAd ends up writing an empty entry; a null oldAd means nothing usable was
        // cached, so the picture is fetched.
        if (newAd == null || oldAd == null) {
            // 任一广告对象为null时, 按新广告信息下载并保存
            downloadPicture(newAd);
            loadValidAd();
        } else {
            String imgUrl1 = newAd.getPictureUrl();
            String imgUrl2 = oldAd.getPictureUrl();

            // Example: cached a.jpg and new b.jpg differ, so b.jpg is downloaded; if both are
            // a.jpg, only the JSON is rewritten with the new times and links and the folder is
            // pruned.
            if (TextUtils.isEmpty(imgUrl1) || TextUtils.isEmpty(imgUrl2) || !imgUrl1.equals(imgUrl2)) {
                downloadPicture(newAd);
                loadValidAd();
            } else {
                saveAdToFile(newAd);
                loadValidAd();
                // Pruning runs only on this branch, after the JSON already names the current
                // picture.
                deleteStaleFiles(newAd);
            }
        }
    }

    // 删除有效广告之外的多余图片
    private void deleteStaleFiles(MainResourceInformation newInfo) {
        if (newInfo != null) {
            File folder = new File(cacheDir);

            if (folder.exists()) {
                String[] names = folder.list();

                // Each name is matched as a substring of the current picture path; any name that
                // is neither lottery.json nor contained in that path is deleted, including
                // leftover temp_ files.
                if (names.length > 0) {
                    for (String name : names) {
                        if (!TextUtils.isEmpty(name)) {
                            if (!jsonFileName.equals(name)) {
                                String fileName = newInfo.getPicturePath();

                                // An empty picture path deletes nothing.
                                if (!TextUtils.isEmpty(fileName) && !fileName.contains(name)) {
                                    FileUtils.deleteFile(cacheDir + name);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // 下载图片文件
    private void downloadPicture(MainResourceInformation info) {
        if (info != null) {
            String imgUrl = info.getPictureUrl();

            if (!TextUtils.isEmpty(imgUrl)) {
                String imgName = UrlAssist.toImageFileName(imgUrl);

                if (!TextUtils.isEmpty(imgName)) {
                    // Downloads go to a temp_ name and are renamed only on success, so a failed
                    // download never sits under the name hasLocalPicture checks; the JSON is saved
                    // only after the rename.
                    boolean result = DownloadUtils.downloadFile(imgUrl, cacheDir, "temp_" + imgName);

                    if (result) {
                        com.blankj.utilcode.util.FileUtils.rename(cacheDir + "temp_" + imgName, imgName);
                        saveAdToFile(info);
                    }
                }
            }
        } else {// 广告信息为null, 也要存json文件
            // This replaces the previous ad in the file with an entry that has no picture path, so
            // canShow turns false after the next load.
            saveAdToFile(new MainResourceInformation());
        }
    }

    // 写入json文件
    private void saveAdToFile(MainResourceInformation adInfo) {
        ExclusionStrategy strategy = new ExclusionStrategy() {

            @Override
            public boolean shouldSkipField(FieldAttributes fd) {
                // 返回值为true的都被过滤
                String name = fd.getName();

                // Returning true leaves these fields out of the written JSON; all others,
                // including times, URLs and monitors, are kept.
                return ("iconFlag".equals(name) || "resourceType".equals(name) || "alwaysNeedShow".equals(name) ||
                        "templateSource".equals(name) || "hidePreviousItem".equals(name));
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                // 返回值为true的都被过滤
                return false;
            }
        };

        // The exclusion applies only when writing; readCachedAd uses a plain Gson, so skipped
        // fields read back as defaults.
        Gson gson = new GsonBuilder().addSerializationExclusionStrategy(strategy).setPrettyPrinting().create();
        String path = cacheDir + jsonFileName;
        GsonAssist.writeJsonWithGson(gson, path, adInfo);
    }

    /**
     * 是否可以显示
     */
    public boolean canShow() {
        // Ad-free mode hides the icon even when a picture is cached.
        return !Configure.isAdFree() && hasLocalPicture();
    }

    // 是否有本地图片资源
    private boolean hasLocalPicture() {
        boolean result = false;

        if (adInfo != null) {
            String filePath = adInfo.getPicturePath();

            if (!TextUtils.isEmpty(filePath)) {
                File imgFile = new File(filePath);

                if (imgFile.exists()) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * 获取图片
     */
    public Bitmap getBitmap() {
        Bitmap result = null;

        if (adInfo != null) {
            String filePath = adInfo.getPicturePath();

            if (!TextUtils.isEmpty(filePath)) {
                File imgFile = new File(filePath);

                if (imgFile.exists()) {
                    // Decodes the file again on each call; an undecodable file gives null.
                    Bitmap bmp = BitmapFactory.decodeFile(filePath);

                    if (bmp != null && !bmp.isRecycled()) {
                        result = bmp;
                    }
                }
            }
        }

        return result;
    }

    /**
     * 获取点击url地址
     */
    public String getClickUrl() {
        // These getters return null until a valid ad is loaded.
        return adInfo != null ? adInfo.getClickUrl() : null;
    }

    /**
     * 获取点击播报地址
     */
    public List<String> getClickMonitor() {
        return adInfo != null ? adInfo.getClickMonitor() : null;
    }

    /**
     * 获取显示播报地址
     */
    public List<String> getShowMonitor() {
        return adInfo != null ? adInfo.getShowMonitor() : null;
    }

    /**
     * 拉取广告数据的异步任务类
     */
    class LotteryCallable implements Callable<Void> {

        @Override
        public Void call() throws Exception {
            this.runRequest();

            return null;
        }

        // 耗时方法
        private void runRequest() {
            // Runs on the executor thread started by requestAsync.
            fetchAdFromNetwork();
        }
    }
}
