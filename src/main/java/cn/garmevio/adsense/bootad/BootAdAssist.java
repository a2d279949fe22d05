/*
 * Keeps boot-screen ads cached on local storage and picks the one to show at start-up.
 * fetchBootAds requests the latest list, turns each entry into a BootAdInformation, and compares
 * it with the list cached in BootAd.json. If every ad matches, only the click and show data are
 * copied over; otherwise every resource is downloaded again, the JSON is rewritten and play counts
 * are reset. refreshCurrentAd reads the cached JSON, restores daily counts on a new day and draws
 * an ad at random by weight, checking its time window, remaining plays and local files, then
 * stores the result in currentAd for getCurrentAd. Both paths share the JSON file, two SPUtils
 * stores of remaining plays keyed by ad id, and the per-ad folders under absoluteAdDir.
 */
package cn.garmevio.adsense.bootad;

import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.garmevio.adsense.api.NewestIReq;
import cn.garmevio.adsense.entity.BootAdInformation;
import cn.garmevio.adsense.utils.GsonAssist;
import cn.garmevio.adsense.utils.StatisticsMonitor;
import cn.garmevio.adsense.utils.UrlAssist;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.common.util.DownloadUtils;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jsonBean.BootAdSenseBean;
import cn.garmevio.video.NativeUtils;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BootAdAssist {

    /**
     * 存放广告的相对文件路径
     */
    private final static String RELATIVE_AD_DIR = "PocoJane/appdata/Advertisement/";

    //开机动画广告资源存储的绝对文件路径
    private final static String absoluteAdDir = FileUtils.getStorageRoot() + RELATIVE_AD_DIR;
    //保存包含了所有广告信息的json的绝对文件路径
    private final static String bootAdJsonPath = absoluteAdDir + "BootAd.json";

    /**
     * SPUtils store of remaining plays per day for play type 4, keyed by ad id, which also holds
     * REFRESH_TIME_KEY.
     */
    private static final String BOOT_AD_TIME_PREFS = "boot_ad_time";

    /**
     * SPUtils store of remaining total plays for play type 5, keyed by ad id.
     */
    private static final String BOOT_AD_NUMBER_PREFS = "boot_ad_number";

    /**
     * Key in the BOOT_AD_TIME_PREFS store holding the getTodayDate string of the last daily reset.
     */
    private static final String REFRESH_TIME_KEY = "refreshTime";

    /**
     * Stays null until refreshCurrentAd runs, and is set back to null whenever no cached ad can be
     * selected.
     */
    private static BootAdInformation currentAd;

    static {
        currentAd = null;
    }

    /**
     * 获取当前需要显示的开机动画广告资源信息
     *
     * @return 有可能为null
     */
    public static BootAdInformation getCurrentAd() {
        return currentAd;
    }

    /**
     * Runs on the calling thread and may block. It reads the JSON file and, through
     * downloadAdResources, waits for any missing files to download.
     */
    public static void refreshCurrentAd() {
        BootAdInformation information = selectCurrentAd();
        currentAd = information;
    }

    /**
     * Counts are reset before picking, so on the first call of a new day the draw already sees the
     * full daily quota. A missing or unreadable cache gives null without a draw.
     */
    private static BootAdInformation selectCurrentAd() {
        List<BootAdInformation> list = readCachedAds();
        resetPlayCountsOnRefresh(list);

        if (list != null && !list.isEmpty()) {
            BootAdInformation information = pickWeightedAd(list);
            information = ensureFirstFramePicture(information);
            return information;
        }

        return null;
    }

    /**
     * Image types 2 and 3 pass through unchanged, and type 1 gets a first-frame picture if needed.
     * Any other type returns null, so an ad of an unknown type never becomes currentAd. The new
     * path is set only on the in-memory object; BootAd.json is not rewritten here.
     */
    private static BootAdInformation ensureFirstFramePicture(BootAdInformation information) {
        if (information != null) {
            if (2 == information.getAdType() || 3 == information.getAdType()) {
                //图片广告，无需处理
            } else if (1 == information.getAdType()) {
                //若本地图片不存在，则说明在下载时获取视频第一帧图片失败，但视频已下载
                List<String> picturePathList = information.getPicturePathList();
                String imagePath = picturePathList == null || picturePathList.isEmpty() ? null : picturePathList.get(0);
                if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
                    //人工获取视频第一帧图片保存到本地
                    String videoUrl = information.getVideoUrl();
                    String image = UrlAssist.toImageFileName(videoUrl);
                    String id = information.getId();
                    String dir = absoluteAdDir + id + File.separator;
                    String imageWholePath = dir + image;

                    // Extracts frame 0 from the already-downloaded local video and saves it into
                    // the ad's own folder under the same name downloadAllResources would use.
                    Bitmap bitmap = NativeUtils.getNextFrameBitmapFromFile(information.getVideoPath(), 0);
                    FileUtils.saveBitmap(bitmap, imageWholePath, true);
                    // A missing list is replaced with a single entry. Otherwise only index 0 is
                    // overwritten, because the first picture path is the one treated as the
                    // video's still image.
                    if (picturePathList == null || picturePathList.isEmpty()) {
                        picturePathList = new ArrayList<>();
                        picturePathList.add(imageWholePath);
                        information.setPicturePathList(picturePathList);
                    } else {
                        picturePathList.set(0, imageWholePath);
                    }
                }
            } else {
                information = null;
            }
        }
        return information;
    }

    /**
     * 当新的一天开始时，重置播放次数
     *
     * @param list 所有广告信息列表
     */
    private static void resetPlayCountsOnRefresh(List<BootAdInformation> list) {
        SPUtils timeSPUtils = SPUtils.getInstance(BOOT_AD_TIME_PREFS);
        // Passing today's date as the default means a store with no saved date never triggers a
        // reset on its first read.
        String existRefreshTime = timeSPUtils.getString(REFRESH_TIME_KEY, getTodayDate());
        String newRefreshTime = getTodayDate();

        // A reset happens only when the saved date differs from today and the list has ads. The
        // two strings are compared as text, not as dates.
        if (!TextUtils.isEmpty(existRefreshTime)
                && !TextUtils.isEmpty(newRefreshTime)
                && !newRefreshTime.equals(existRefreshTime)
                && list != null
                && !list.isEmpty()) {
            for (BootAdInformation information : list) {
                if (information != null
                        && 4 == information.getPlayType()) {
                    // Restores the daily quota of each play-type-4 ad to its configured playTimes,
                    // overwriting whatever was left from the previous day.
                    timeSPUtils.put(information.getId(), information.getPlayTimes());
                    // The date is written inside the loop, so it is saved only if at least one
                    // play-type-4 ad exists. Otherwise the old date stays and the check runs again
                    // next time.
                    timeSPUtils.put(REFRESH_TIME_KEY, newRefreshTime);
                }
            }
        }
    }

    /**
     * 根据播放类型和播放概率，选择本次展示的广告
     *
     * @param list 从本地缓存读出的广告信息列表
     * @return 选中的广告信息
     */
    private static BootAdInformation pickWeightedAd(List<BootAdInformation> list) {
        // The weights are the ads' probability values, so they need not sum to 100. The method
        // recurses after each rejection with one ad fewer, so the depth is at most the list size.
        // It returns null once nothing can be chosen.
        if (list != null && !list.isEmpty()) {
            //1.计算总概率，并依据概率大小在总概率区间上的位置，设置每个id所在的概率范围区间
            int totalProbability = 0;
            for (BootAdInformation information : list) {
                // Start and end are recomputed on every call from the current probabilities;
                // saveAdsToFile leaves them out of the JSON. For example, weights 30, 50 and 20
                // give ranges [0,30], [30,80] and [80,100], with a total of 100.
                information.setProbalilityStart(totalProbability);
                totalProbability += information.getProbability();
                information.setProbalilityEnd(totalProbability);
            }

            //2.随机生成随机数：[0, totalProbability)
            if (totalProbability > 0) {
                Random random = new Random();
                // nextInt(total) gives 0..total-1; a total of 0 or less skips the draw and the
                // method returns null.
                int pickedProbability = random.nextInt(totalProbability);

                //3.在各个id范围区间中查找随机数位于哪个区间，从而确定被选中的id
                for (Iterator<BootAdInformation> it = list.iterator();
                     it.hasNext(); ) {
                    BootAdInformation pickedAdInfo = it.next();
                    int start = pickedAdInfo.getProbalilityStart();
                    int end = pickedAdInfo.getProbalilityEnd();

                    // Both ends are inclusive and the scan runs in list order, so a value on a
                    // shared boundary goes to the earlier ad. With 30/50/20, the value 30 picks
                    // the first ad. A leading ad with weight 0 owns the value 0.
                    if (pickedProbability >= start
                            && pickedProbability <= end) {
                        // Converted to seconds because beginTime and endTime are parsed from the
                        // server's numbers and compared as epoch seconds.
                        long now = System.currentTimeMillis() / 1000;
                        long begin = pickedAdInfo.getBeginTime();
                        long endTime = pickedAdInfo.getEndTime();
                        int playType = pickedAdInfo.getPlayType();
                        int probility = pickedAdInfo.getProbability();
                        String adId = pickedAdInfo.getId();

                        //以上均有效，如果有限度时间播放，则检查播放时间和播放次数
                        if (4 == playType) {
                            SPUtils timeSPUtils = SPUtils.getInstance(BOOT_AD_TIME_PREFS);

                            int times = timeSPUtils.getInt(adId, 0);
                            if (now >= begin
                                    && now < endTime) {
                                //播放时间合法，检查播放次数
                                if (times > 0) {
                                    //播放次数达标，可选用，在尝试下载资源并校验完整性。如果成功则可以确定选用，否则去除该广告，重新选择
                                    boolean flag = downloadAdResources(pickedAdInfo);
                                    if (flag) {
                                        //现在开始更新播放次数：播放次数减1
                                        timeSPUtils.put(adId, times - 1);
                                        return pickedAdInfo;
                                    } else {
                                        //去除此次选中的广告，放大概率，进入下一次选择
                                        list = removeAndRescaleProbability(list, totalProbability, pickedAdInfo, probility);
                                        return pickWeightedAd(list);
                                    }
                                } else {
                                    //播放次数不达标，去除此次选中的广告，放大概率，进入下一次选择
                                    list = removeAndRescaleProbability(list, totalProbability, pickedAdInfo, probility);
                                    return pickWeightedAd(list);
                                }
                            } else {
                                //播放时间不合法，去除此次选中的广告，放大概率，进入下一次选择
                                list = removeAndRescaleProbability(list, totalProbability, pickedAdInfo, probility);
                                return pickWeightedAd(list);
                            }
                        }

                        //严格播放次数，则检查播放次数即可。如果成功则可以确定选用，否则去除该广告，重新选择
                        if (5 == playType) {
                            SPUtils numberSPUtils = SPUtils.getInstance(BOOT_AD_NUMBER_PREFS);

                            int number = numberSPUtils.getInt(adId, 0);
                            if (number > 0) {
                                boolean flag = downloadAdResources(pickedAdInfo);
                                if (flag) {
                                    //现在开始更新播放次数：播放次数减1
                                    numberSPUtils.put(adId, number - 1);
                                    return pickedAdInfo;
                                } else {
                                    //去除此次选中的广告，放大概率，进入下一次选择
                                    list = removeAndRescaleProbability(list, totalProbability, pickedAdInfo, probility);
                                    return pickWeightedAd(list);
                                }
                            } else {
                                //播放次数不达标，去除此次选中的广告，放大概率，进入下一次选择
                                list = removeAndRescaleProbability(list, totalProbability, pickedAdInfo, probility);
                                return pickWeightedAd(list);
                            }
                        }
                        //其余播放类型不可播放，继续查找下一个区间
                    }
                }
            }

        }
        return null;
    }

    /**
     * 在广告不可选的情况下（时间、次数、资源完整性等），去除此次选中的广告，放大其余的所有广告的概率，进入下一次选择
     *
     * @param list             从本地缓存读出的广告信息列表
     * @param totalProbability 所有广告的总概率
     * @param information      选中的广告，但不可选用
     * @param probability      选中的广告的概率
     * @return 有可能为null，或者不为null并且已经刷新完概率
     */
    private static List<BootAdInformation> removeAndRescaleProbability(List<BootAdInformation> list, int totalProbability, BootAdInformation information, int probability) {
        // The total passed in is the sum of the current list's weights, so the remainder is the
        // weight of all the other ads.
        int remainedTotalProbability = totalProbability - probability;

        list.remove(information);

        // If the other ads have no weight left, null is returned, and the recursive pickWeightedAd
        // call then returns null.
        if (remainedTotalProbability <= 0) {
            //广告已经无法再选择
            list = null;
        } else {
            //总概率重新设置了，所以必须刷新每个广告的概率
            for (BootAdInformation ad : list) {
                int oldProbability = ad.getProbability();
                // Integer division rescales each weight so that the survivors sum to about 100.
                // For example, 30/50/20 with 50 removed gives 30*100/50 = 60 and 20*100/50 = 40.
                // With 33/33/34 and 34 removed, 33*100/66 gives 50 each. Only in-memory objects
                // are changed.
                ad.setProbability(oldProbability * 100 / remainedTotalProbability);
            }
        }
        return list;
    }


    /**
     * 根据url下载广告的各种资源(图片或视频，以及替换图标)，并且检查完整性
     *
     * @param information 广告资源信息
     * @return true，所需资源在下载前均已存在于本地，否则false
     */
    private static boolean downloadAdResources(BootAdInformation information) {
        // Downloads run on a new cached thread pool, and invokeAll blocks until every task ends.
        // The download results are ignored: the return value reflects only what existed before,
        // and ad types other than 1, 2 and 3 give false.
        boolean success = false;

        if (information != null) {
            //根据广告类型，确定下载的资源
            int adType = information.getAdType();
            String id = information.getId();
            if (2 == adType
                    || 3 == adType) {
                //图片广告，仅下载图片集合
                List<String> picturePathList = information.getPicturePathList();
                List<String> pictureUrlList = information.getPictureUrlList();
                // When the path list is missing or its size differs from the URL list, the paths
                // are rebuilt from the URLs. This happens after downloadAllResources leaves out a
                // picture that failed to download.
                if (pictureUrlList != null
                        && (picturePathList == null || picturePathList.size() != pictureUrlList.size())) {
                    //本地路径与url数量不一致时，依据url重新确定本地路径
                    picturePathList = new ArrayList<>();
                    for (String pictureUrl : pictureUrlList) {
                        picturePathList.add(absoluteAdDir + id + File.separator + UrlAssist.toImageFileName(pictureUrl));
                    }
                    information.setPicturePathList(picturePathList);
                }
                ExecutorService executorService = Executors.newCachedThreadPool();

                if (picturePathList != null
                        && !picturePathList.isEmpty()
                        && pictureUrlList != null
                        && !pictureUrlList.isEmpty()
                        && picturePathList.size() == pictureUrlList.size()) {
                    //本地路径是一个List，尝试以这些路径来判断这些图片的文件是否存在，如果不存在则需要下载新资源
                    List<Boolean> ifResourceExists = new ArrayList<>();
                    List<DownloadResourceCallable> callables = new ArrayList<>();

                    for (int i = 0; i < picturePathList.size(); i++) {
                        String imagePath = picturePathList.get(i);
                        //单个文件
                        if (!TextUtils.isEmpty(imagePath) && !new File(imagePath).exists()) {
                            //如果不存在，则需要下载
                            ifResourceExists.add(false);

                            String imageUrl = pictureUrlList.get(i);
                            String iamge = UrlAssist.toImageFileName(imageUrl);
                            String dir = absoluteAdDir + id + File.separator;
                            callables.add(new DownloadResourceCallable(imageUrl, dir, iamge));
                        } else {
                            //无需下载
                            ifResourceExists.add(true);
                        }
                    }

                    //下载替换图标
                    addReplayIconDownload(information, callables);

                    //提交下载任务
                    try {
                        // Queued tasks include the replay icon, but the icon's presence never
                        // affects the result.
                        executorService.invokeAll(callables);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    executorService.shutdown();

                    //只要其中一个资源原本不存在，就返回false。否则返回true
                    success = true;
                    for (boolean path : ifResourceExists) {
                        success &= path;
                    }
                }
            } else if (1 == adType) {
                //视频广告，下载视频和替换图标
                String videoPath = information.getVideoPath();
                // A video path missing from the JSON is derived from the URL with the same naming
                // rule as downloadAllResources and stored on the object.
                if (TextUtils.isEmpty(videoPath) && !TextUtils.isEmpty(information.getVideoUrl())) {
                    //本地路径未记录时，依据url确定视频的下载路径
                    videoPath = absoluteAdDir + id + File.separator + UrlAssist.getFileNameFromUrl(information.getVideoUrl());
                    information.setVideoPath(videoPath);
                }
                ExecutorService executorService = Executors.newCachedThreadPool();
                List<DownloadResourceCallable> callables = new ArrayList<>();

                //本地路径不存在时，才尝试下载
                boolean ableSelect = false;
                if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
                    String videoUrl = information.getVideoUrl();
                    String dir = absoluteAdDir + id + File.separator;

                    String video = UrlAssist.getFileNameFromUrl(videoUrl);
                    callables.add(new DownloadResourceCallable(videoUrl, dir, video));
                } else {
                    ableSelect = true;
                }

                //下载替换图标
                addReplayIconDownload(information, callables);

                //提交下载任务
                try {
                    executorService.invokeAll(callables);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                executorService.shutdown();

                // The result is true only when the video file existed before this call; a download
                // started now does not count.
                success = ableSelect;
            }
        }

        return success;
    }

    /**
     * Queues the icon only when it has a URL and its recorded local path is empty or points to no
     * file.
     */
    private static void addReplayIconDownload(BootAdInformation information, List<DownloadResourceCallable> callables) {
        String replayIconUrl = information.getReplayIconUrl();
        String replayIconPath = information.getReplayIconPath();
        if (!TextUtils.isEmpty(replayIconUrl)
                && (TextUtils.isEmpty(replayIconPath) || !new File(replayIconPath).exists())) {
            String dir = absoluteAdDir + information.getId() + File.separator;
            String image = UrlAssist.toImageFileName(replayIconUrl);
            callables.add(new DownloadResourceCallable(replayIconUrl, dir, image));
        }
    }

    /**
     * 请求最新的广告信息，与本地缓存比较后下载资源并保存json信息
     */
    public static void fetchBootAds() {
        // Does network and file I/O on the calling thread. Without a network nothing happens and
        // the cached list stays as it is.
        if (NetWorkUtils.isNetworkAvailable(MainActivity.instance)) {
            //在网络可用的情况下，尝试下载最新资源
            BootAdSenseBean bootAdSenseBean = null;
            // A failed request is swallowed and leaves the bean null. toAdInformationList then
            // returns null, and compareAndSyncAds ends in downloadAllResources(null), which does
            // nothing, so the cache is kept.
            try {
                //提交请求任务，并解析json数据
                bootAdSenseBean = NewestIReq.requestAdData("boot",
                        BootAdSenseBean.class);
            } catch (Exception e) {

            }

            //返回广告列表
            List<BootAdInformation> newAds = toAdInformationList(bootAdSenseBean);
            //当前已缓存的广告列表
            List<BootAdInformation> existAds = readCachedAds();
            compareAndSyncAds(newAds, existAds);
        }
    }

    /**
     * 将请求接口得到的对象转化为应用本地使用的广告信息的对象
     *
     * @param bootAdSenseBean
     * @return 可能为null
     */
    private static List<BootAdInformation> toAdInformationList(BootAdSenseBean bootAdSenseBean) {
        // Any non-null bean yields a non-null list, even an empty one. An empty list then reaches
        // downloadAllResources and overwrites BootAd.json with an empty array.
        List<BootAdInformation> informationList = null;

        if (bootAdSenseBean != null) {
            // The response-level monitor URLs are reported once per response, before any ad is
            // checked.
            StatisticsMonitor.report(StatisticsMonitor.formatUrls(bootAdSenseBean.getAd_monitor()));

            informationList = new ArrayList<>();
            List<BootAdSenseBean.AdsBean> adsBeanList = bootAdSenseBean.getAds();
            if (adsBeanList != null
                    && !adsBeanList.isEmpty()) {
                for (BootAdSenseBean.AdsBean adsBean : adsBeanList) {
                    BootAdInformation information = new BootAdInformation();
                    if (adsBean != null) {
                        //此广告id有效，保存
                        String id = adsBean.getId();
                        // The id names the ad's folder, so an id whose canonical path would fall
                        // outside absoluteAdDir is dropped.
                        if (!TextUtils.isEmpty(id) && isWithinAdDir(id)) {
                            information.setId(id);

                            String beginTime = adsBean.getBegin_time();
                            String endTime = adsBean.getEnd_time();
                            String probability = adsBean.getProbability();

                            // A null or non-numeric value throws NumberFormatException, and
                            // continue skips this ad.
                            try {
                                //这样几个数字字段对应到接口参数后，能转型成功，则说明接口是真正返回了广告
                                information.setBeginTime(Long.valueOf(beginTime));
                                information.setEndTime(Long.valueOf(endTime));
                                information.setProbability(Integer.valueOf(probability));
                            } catch (Exception e) {
                                //转型失败，此种广告假返回，不予以解析
                                continue;
                            }

                            information.setClickMonitor(StatisticsMonitor.formatUrls(adsBean.getClick_monitor()));
                            information.setShowMonitor(StatisticsMonitor.formatUrls(adsBean.getShow_monitor()));

                            BootAdSenseBean.AdsBean.DataBean dataBean = adsBean.getData();
                            // An ad without a data block is never added, because the add at the
                            // end is inside this branch.
                            if (dataBean != null) {
                                information.setClickUrl(UrlAssist.decodeUrl(dataBean.getClick()));

                                String times = dataBean.getPlay_times();
                                String type = dataBean.getPlay_type();
                                String showTime = dataBean.getShow_time();
                                try {
                                    information.setPlayTimes(Integer.valueOf(times));
                                    int tipe = Integer.valueOf(type);
                                    // Server play type 0 maps to local type 4 (daily limit within
                                    // a time window) and 1 maps to 5 (total limit). Other values
                                    // leave the play type at the entity's default, and
                                    // pickWeightedAd never accepts such an ad.
                                    if (tipe == 0) {
                                        information.setPlayType(4);
                                    } else if (1 == tipe) {
                                        information.setPlayType(5);
                                    }
                                    information.setShowTime(Long.valueOf(showTime));
                                } catch (Exception e) {
                                    //转型失败，此种广告假返回，不予以解析
                                    continue;
                                }

                                String replayIconUrl = dataBean.getReplay_btn_icon();//准备资源下载
                                information.setReplayIconUrl(UrlAssist.decodeIfHttpUrl(replayIconUrl));

                                String mType = dataBean.getType();
                                if (!TextUtils.isEmpty(mType)) {
                                    //type和adm都需要有内容
                                    List<String> mAdm = dataBean.getAdm();
                                    if (mAdm != null
                                            && !mAdm.isEmpty()) {
                                        if ("video-boot".equals(mType)) {
                                            //视频广告，adm的第一个元素肯定是视频
                                            information.setAdType(1);

                                            String videoUrl = mAdm.get(0);
                                            // A video entry is kept only if its first adm element
                                            // is an http or https URL ending in ".mp4".
                                            if (!TextUtils.isEmpty(videoUrl)
                                                    && videoUrl.endsWith(".mp4")
                                                    && (videoUrl.startsWith("http://") || videoUrl.startsWith("https://"))) {
                                                information.setVideoUrl(videoUrl);
                                            } else {
                                                //假视频广告，则跳过此广告
                                                continue;
                                            }

                                        } else if ("img-boot".equals(mType)) {
                                            //图片广告，adm全部元素为图片（因为可以为多张）
                                            information.setVideoUrl("");

                                            information.setPictureUrlList(mAdm);
                                            // For example, three adm entries give type 2 and one
                                            // gives type 3.
                                            if (mAdm.size() > 1) {
                                                //图片数大于1，说明是动态播放图片
                                                information.setAdType(2);

                                            } else {
                                                //图片数为1，说明是静态图片
                                                information.setAdType(3);
                                            }
                                        } else {
                                            //假广告，则跳过此广告
                                            continue;
                                        }

                                        //以上均通过判断，说明此广告有效，可以添加
                                        informationList.add(information);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return informationList;
    }


    /**
     * 从本地读取出缓存的所有广告信息
     *
     * @return 可能为null
     */
    private static List<BootAdInformation> readCachedAds() {
        // Returns null when the file is missing or empty or its JSON cannot be parsed; parse
        // errors are swallowed.
        List<BootAdInformation> list = null;

        String json = FileUtils.readText(bootAdJsonPath);
        if (!TextUtils.isEmpty(json)) {
            //先读取缓存的json文件
            Gson gson = new Gson();
            Type type = new TypeToken<List<BootAdInformation>>() {
            }.getType();
            try {
                list = gson.fromJson(json, type);
            } catch (Exception e) {

            }
        }

        return list;
    }

    /**
     * 比较之前请求的开机动画广告列表中每一个广告信息的广告类型、资源url是否与最新请求的开机动画广告列表中的每一个广告信息类似；
     * 如果不一样（增加、减少、或有某元素不相同），则使用最新的请求到的广告列表，并下载其中包含的资源；
     * 如果一样，则使用之前的广告列表，但保存最新的click_monitor、show_monitor、clickUrl等点击统计信息
     *
     * @param newAds   最新的广告列表
     * @param existAds 已有的广告列表
     */
    private static void compareAndSyncAds(List<BootAdInformation> newAds, List<BootAdInformation> existAds) {
        // A detailed comparison runs only when both lists are non-empty and the same size. Any
        // other case, including a null new list, goes to downloadAllResources.
        if (newAds != null
                && !newAds.isEmpty()
                && existAds != null
                && !existAds.isEmpty()
                && existAds.size() == newAds.size()) {
            //新老广告都有，且大小相同，则需要进行比较，判断是否有内容不同
            List<Boolean> ifSameAtIndex = new ArrayList<>();
            for (int index = 0; index < newAds.size(); index++) {
                //判断新老广告同一次序的广告信息类型相同、id相同、资源链接也相同
                BootAdInformation newAd = newAds.get(index);
                BootAdInformation existAd = existAds.get(index);
                if (newAd != null
                        && existAd != null) {
                    // An entry is added to ifSameAtIndex only when both ads are non-null, share a
                    // type and have the same non-empty id. A mismatch at any of these steps adds
                    // nothing, which leaves the list short and forces a full download below.
                    if (newAd.getAdType() == existAd.getAdType()) {
                        if (!TextUtils.isEmpty(newAd.getId())
                                && !TextUtils.isEmpty(existAd.getId())
                                && newAd.getId().equals(existAd.getId())) {

                            // Type 1 compares video URLs and types 2 and 3 compare picture URLs.
                            // Any other type adds no entry.
                            switch (newAd.getAdType()) {
                                case 1:
                                    //video
                                    String newVideoUrl = newAd.getVideoUrl();
                                    String existVideoUrl = existAd.getVideoUrl();
                                    if (!TextUtils.isEmpty(newVideoUrl)
                                            && !TextUtils.isEmpty(existVideoUrl)
                                            && newVideoUrl.equals(existVideoUrl)) {
                                        ifSameAtIndex.add(true);
                                    } else {
                                        ifSameAtIndex.add(false);
                                    }
                                    break;
                                case 2:
                                    //image-dynamic
                                    List<String> newPictureUrls = newAd.getPictureUrlList();
                                    List<String> existPictureUrls = existAd.getPictureUrlList();
                                    boolean ifAllPathSame = true;
                                    if (newPictureUrls != null
                                            && !newPictureUrls.isEmpty()
                                            && existPictureUrls != null
                                            && !existPictureUrls.isEmpty()
                                            && newPictureUrls.size() == existPictureUrls.size()) {
                                        for (int i = 0; i < newPictureUrls.size(); i++) {
                                            String newPath = newPictureUrls.get(i);
                                            String existPath = existPictureUrls.get(i);
                                            //当其中一个路径不相同，则直接判断这两个广告信息不同，不需要遍历完所有路径
                                            if (!TextUtils.isEmpty(newPath)
                                                    && !TextUtils.isEmpty(existPath)
                                                    && newPath.equals(existPath)) {
                                            } else {
                                                ifAllPathSame = false;
                                                break;
                                            }
                                        }

                                        if (ifAllPathSame) {
                                            ifSameAtIndex.add(true);
                                        } else {
                                            ifSameAtIndex.add(false);
                                        }
                                    } else {
                                        //中断更新，不继续尝试
                                        break;
                                    }
                                    break;
                                case 3:
                                    //image-static
                                    List<String> newAPictureUrls = newAd.getPictureUrlList();
                                    List<String> existAPictureUrls = existAd.getPictureUrlList();

                                    boolean ifAAllPathSame = true;
                                    if (newAPictureUrls != null
                                            && !newAPictureUrls.isEmpty()
                                            && existAPictureUrls != null
                                            && !existAPictureUrls.isEmpty()
                                            && newAPictureUrls.size() == existAPictureUrls.size()) {
                                        //图片列表必须只有1个，故而直接比较，而不需要循环遍历
                                        String newPath = newAPictureUrls.get(0);
                                        String existPath = existAPictureUrls.get(0);
                                        if (!TextUtils.isEmpty(newPath)
                                                && !TextUtils.isEmpty(existPath)
                                                && newPath.equals(existPath)) {
                                            ifAAllPathSame = true;
                                        } else {
                                            ifAAllPathSame = false;
                                        }

                                        if (ifAAllPathSame) {
                                            ifSameAtIndex.add(true);
                                        } else {
                                            ifSameAtIndex.add(false);
                                        }
                                    } else {
                                        //中断更新，不继续尝试
                                        break;
                                    }
                                    break;
                            }

                        }
                    }
                }
            }

            //当新老广告信息相同的个数 与 新老广告列表中广告个数 相等时，所有内容相同；否则，不同
            boolean ifTotalSame = true;
            // One entry per index, all true, is needed to keep the cached list. Any missing or
            // false entry downloads everything again.
            if (newAds.size() == ifSameAtIndex.size()) {
                for (Boolean same : ifSameAtIndex) {
                    ifTotalSame = same && ifTotalSame;
                }

                if (ifTotalSame) {
                    //信息都没变，保存最新的点击统计信息
                    copyClickInfo(newAds, existAds);
                    // The cached objects are kept because they already hold the local file paths;
                    // only the click and show data come from the new list.
                    saveAdsToFile(existAds);
                } else {
                    //文件都下载好，才覆盖本地老的json文件
                    downloadAllResources(newAds);
                }
            } else {
                downloadAllResources(newAds);
            }
        } else {
            //新老广告数量不同或其中之一为空，直接使用新广告信息并下载其资源文件
            downloadAllResources(newAds);
        }
    }

    /**
     * 保存最新的点击统计信息
     *
     * @param newAds      最新的广告列表
     * @param existingAds 已有的广告列表
     */
    private static void copyClickInfo(List<BootAdInformation> newAds, List<BootAdInformation> existingAds) {
        // Pairs ads by index, which relies on the caller having checked that both lists are the
        // same size and match position by position.
        for (int i = 0; i < newAds.size(); i++) {
            BootAdInformation newAd = newAds.get(i);
            BootAdInformation exisAd = existingAds.get(i);

            exisAd.setClickUrl(newAd.getClickUrl());
            exisAd.setClickMonitor(newAd.getClickMonitor());
            exisAd.setShowMonitor(newAd.getShowMonitor());
        }
    }

    private static void saveAdsToFile(List<BootAdInformation> ads) {
        // probalilityStart and probalilityEnd are recomputed on every draw, so they are not
        // stored.
        ExclusionStrategy strategy = new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                String fieldName = f.getName();
                return "probalilityStart".equals(fieldName)
                        || "probalilityEnd".equals(fieldName);
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        };

        //更新本地文件内容
        GsonBuilder builder = new GsonBuilder()
                .setPrettyPrinting()
                .setExclusionStrategies(strategy)
                .serializeNulls();//数据中含null字符串需要序列化为json，否则反序列化出错
        Gson gson = builder.create();
        GsonAssist.writeJsonWithGson(gson, bootAdJsonPath, ads);
    }


    /**
     * 下载所有的资源文件，并更新ad信息（本地文件路径） 到json文件中
     *
     * @param newAds 最新的广告列表
     */
    private static void downloadAllResources(List<BootAdInformation> newAds) {
        // Downloads run one after another on the calling thread. A local path is recorded only for
        // a successful download, and an ad with an empty id gets no files but is still saved.
        if (newAds != null) {
            for (BootAdInformation information : newAds) {
                if (information != null) {

                    String id = information.getId();
                    if (!TextUtils.isEmpty(id)) {
                        String dir = absoluteAdDir + id + File.separator;

                        //下载视频文件
                        String url = information.getVideoUrl();
                        if (!TextUtils.isEmpty(url)) {
                            String video = UrlAssist.getFileNameFromUrl(url);
                            boolean success = DownloadUtils.downloadFile(url, dir, video);
                            if (success) {
                                information.setVideoPath(dir + video);

                                //保存图片文件(视频第一帧图片)
                                String image = UrlAssist.toImageFileName(url);
                                // The first frame is saved as the video ad's single picture path;
                                // if no bitmap comes back, the path list is left unchanged.
                                Bitmap bitmap = NativeUtils.getNextFrameBitmapFromFile(information.getVideoPath(), 0);
                                if (bitmap != null) {
                                    String imageWholePath = dir + image;
                                    FileUtils.saveBitmap(bitmap, imageWholePath, true);

                                    List<String> picturePathList = new ArrayList<>();
                                    picturePathList.add(imageWholePath);
                                    information.setPicturePathList(picturePathList);
                                }
                            }
                        }

                        //下载替换图标文件
                        String replayIconUrl = information.getReplayIconUrl();
                        if (!TextUtils.isEmpty(replayIconUrl)) {
                            String image = UrlAssist.toImageFileName(replayIconUrl);
                            boolean success = DownloadUtils.downloadFile(replayIconUrl, dir, image);
                            if (success) {
                                information.setReplayIconPath(dir + image);
                            }
                        }


                        //下载图片文件
                        List<String> pictureUrlList = information.getPictureUrlList();
                        // Failed picture downloads are left out, so this list can be shorter than
                        // the URL list; downloadAdResources rebuilds it from the URLs in that
                        // case.
                        List<String> picturePathList = new ArrayList<>();

                        if (pictureUrlList != null
                                && !pictureUrlList.isEmpty()) {
                            for (String picUrl : pictureUrlList) {
                                if (!TextUtils.isEmpty(picUrl)) {
                                    String image = UrlAssist.toImageFileName(picUrl);
                                    boolean success = DownloadUtils.downloadFile(picUrl, dir, image);
                                    if (success) {
                                        picturePathList.add(dir + image);
                                    }
                                }
                            }

                            //保存图片的本地路径
                            information.setPicturePathList(picturePathList);
                        }

                    }
                }
            }

            // The JSON is written only after all downloads have been tried, so the cache always
            // describes files that have already been fetched.
            saveAdsToFile(newAds);

            // Runs on every full download, so every ad in the new list gets its configured plays
            // back, even ads that did not change.
            savePlayCounts(newAds);
        }
    }

    /**
     * 在保存新信息之后，保存各个广告的播放次数
     *
     * @param newAds 最新的广告列表
     */
    private static void savePlayCounts(List<BootAdInformation> newAds) {
        if (newAds != null
                && !newAds.isEmpty()) {
            SPUtils timeSPUtils = SPUtils.getInstance(BOOT_AD_TIME_PREFS);
            SPUtils numberSPUtils = SPUtils.getInstance(BOOT_AD_NUMBER_PREFS);
            for (BootAdInformation information : newAds) {
                if (information != null) {
                    String id = information.getId();
                    if (!TextUtils.isEmpty(id)) {
                        int times = information.getPlayTimes();
                        int type = information.getPlayType();
                        if (4 == type) {
                            // Saving today's date with the quota makes sure
                            // resetPlayCountsOnRefresh does not refill it again until the date
                            // changes.
                            timeSPUtils.put(id, times);
                            timeSPUtils.put(REFRESH_TIME_KEY, getTodayDate());
                        } else if (5 == type) {
                            numberSPUtils.put(id, times);
                        }
                    }
                }
            }
        }
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved first. For example, "abc"
     * resolves to base/abc and passes, while "../abc" resolves beside base and fails. An
     * IOException also counts as outside.
     */
    private static boolean isWithinAdDir(String id) {
        try {
            String basePath = new File(absoluteAdDir).getCanonicalPath() + File.separator;
            String dirPath = new File(absoluteAdDir + id).getCanonicalPath();
            return dirPath.startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    private static String getTodayDate() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1. Parts are not zero-padded, which is fine
        // because the string is only compared for equality.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return year + "-" + month + "-" + day;
    }

    /**
     * 下载网络资源
     */
    private static class DownloadResourceCallable implements Callable<Void> {

        private final String url;
        private final String dirPath;
        private final String fileName;

        DownloadResourceCallable(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        @Override
        public Void call() throws Exception {
            DownloadUtils.downloadFile(url, dirPath, fileName);
            return null;
        }
    }
}
