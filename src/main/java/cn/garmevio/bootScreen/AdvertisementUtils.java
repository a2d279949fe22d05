/*
 * Keeps a local set of boot-screen ads. A config is fetched into a staging folder and compared
 * with the live config, its images, videos and icons are downloaded, and at display time one ad is
 * drawn at random by weight. updateAdConfig drives the refresh through fetchAndSaveAdConfig,
 * parseBootAds and applyTempAdIfUnchanged, which either reuses the materials on disk via
 * initMissingPlayRecords or downloads everything again via commitTempAdConfig. Plays left per ad
 * id live in two SharedPreferences files, and only one of them is refilled daily by
 * resetDailyPlayRecords. The static currentAd and tempAdReady decide whether the staged config
 * replaces the live one at once or later in commitPendingAdConfig.
 */
package cn.garmevio.bootScreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.adsense.api.NewestIReq;
import cn.garmevio.adsense.utils.StatisticsMonitor;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.common.util.DownloadUtils;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.common.util.SimpleOkHttpDownloadUtils;
import cn.garmevio.jsonBean.BootAdSenseBean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class AdvertisementUtils {

    public static final String TAG = "AdvertisementUtils";
    /**
     * Each ad's materials go in a folder named this prefix plus the ad id, under both the staging
     * and the live directory.
     */
    private static final String AD_DIR_PREFIX = "AD_";
    /**
     * Preferences for ads whose play_times_type is not 1: each ad id maps to the plays left today,
     * and REFRESH_TIME_KEY holds the epoch milliseconds of the last reset.
     */
    private static final String AD_PLAY_RECORD_PREFS = "Ad_play_record";
    /**
     * Preferences for play_times_type 1 ads: each ad id maps to the plays left overall, with no
     * daily reset; only commitTempAdConfig, initMissingPlayRecords and markAdFailed write it.
     */
    private static final String AD_NO_TIME_PLAY_RECORD_PREFS = "Ad_no_time_play_record";
    private static final String AD_CONFIG_FILE_NAME = "JaneAd.json";
    /**
     * Staging copy of the config, written by fetchAndSaveAdConfig and later moved over the live
     * JaneAd.json by moveFileTo.
     */
    private static final String TEMP_AD_CONFIG_FILE_NAME = "TempJaneAd.json";
    /**
     * Live folder holding JaneAd.json and the AD_ material folders that pickCachedAdvertisement
     * relies on.
     */
    private static final String adDir = FileUtils.getStoragePath() + "PocoJane/appdata/Advertisement" + File.separator;
    /**
     * Staging folder, wiped by updateAdConfig before each fetch; every download lands here before
     * being moved into adDir.
     */
    private static final String tempAdDir = FileUtils.getStoragePath() + "PocoJane/appdata/AdvertisementTemp" + File.separator;
    /**
     * Only read in this class: while it is non-null, commitTempAdConfig neither clears adDir nor
     * replaces the live config file.
     */
    public static AdvertisementInfo currentAd = null;
    private static final String REFRESH_TIME_KEY = "refresh_time";
    /**
     * Set by commitTempAdConfig once a new config is staged and its materials fetched;
     * commitPendingAdConfig needs it together with a non-null currentAd.
     */
    private static boolean tempAdReady = false;

    /**
     * 设置每天广告次数和时间
     *
     * @param context 上下文
     */
    public static void resetDailyPlayRecords(Context context) {
        // Checks the backing XML file, so nothing is reset before commitTempAdConfig or
        // initMissingPlayRecords has first created the daily record.
        String prefsPath = "/data/data/" + context.getPackageName() + File.separator + "shared_prefs" + File.separator + AD_PLAY_RECORD_PREFS + ".xml";
        File shareFile = new File(prefsPath);
        if (shareFile.exists()) {
            SharedPreferences prefs = context.getSharedPreferences(AD_PLAY_RECORD_PREFS, Context.MODE_PRIVATE);
            // Defaulting to now means a file without REFRESH_TIME_KEY compares as today and is
            // never reset.
            Long refresh_moment = prefs.getLong(REFRESH_TIME_KEY, System.currentTimeMillis());
            Date local_date = new Date(refresh_moment);
            Date moment_date = new Date();
            Log.d(TAG, "Local_date = " + local_date.getDay() + ", moment_date = " + moment_date.getDay());
            // Compares day of month, month and year in the device's local time zone, so a reset
            // happens on the first call after local midnight, e.g. a last write at 23:50 and a
            // call at 00:05 the next day.
            if (local_date.getDate() != moment_date.getDate() || local_date.getMonth() != moment_date.getMonth() || local_date.getYear() != moment_date.getYear()) {
                Log.d(TAG, "重新设置广告次数和时间");
                // Counts are set back to each ad's configured play_times from the live config, not
                // added to; type 1 ads are skipped because their counts live in the other
                // preferences file.
                List<AdvertisementInfo> beforeAds = loadAdConfigFromFile(adDir, AD_CONFIG_FILE_NAME);
                if (beforeAds != null) {
                    for (int i = 0; i < beforeAds.size(); i++) {
                        AdvertisementInfo adInfo = beforeAds.get(i);
                        if (adInfo.getPlay_times_type() == 0) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt(String.valueOf(adInfo.getAdId()), adInfo.getPlay_times());
                            // The refresh moment is only rewritten when at least one type 0 ad
                            // exists, so with none the day check runs again on each call.
                            editor.putLong(REFRESH_TIME_KEY, System.currentTimeMillis());
                            editor.commit();
                        }
                    }
                }
            } else {
                Log.d(TAG, "无需设置广告时间");
            }
        }
    }

    /**
     * 随机取本地已经缓存好的广告
     *
     * @return 广告对象
     */
    public static AdvertisementInfo pickCachedAdvertisement(Context context) {
        // Returns null on first run, or when the live config is missing, empty or unreadable; the
        // list is reloaded on each call, so the entries pickWeightedAdvertisement removes and
        // rescales never reach the saved file.
        AdvertisementInfo result = null;

        if (!Configure.isFirstRun()) {
            List<AdvertisementInfo> ads = loadAdConfigFromFile(adDir, AD_CONFIG_FILE_NAME);
            if (ads != null && !ads.isEmpty()) {
                result = pickWeightedAdvertisement(context, ads);
            }
        }

        return result;
    }

    /**
     * 根据权重随机一条广告
     *
     * @param ads 广告列表
     * @return 随机选中的广告
     */
    public static AdvertisementInfo pickWeightedAdvertisement(Context context, List<AdvertisementInfo> ads) {
        // Gives each ad a half-open section of [0, total) sized by its probability; e.g.
        // probabilities 50, 30, 20 give [0,50), [50,80), [80,100), and a pickNumber of 65 lands in
        // the second ad.
        if (ads.size() > 0) {
            int totalRange = 0;
            for (int i = 0; i < ads.size(); i++) {
                AdvertisementInfo item = ads.get(i);
                item.setStartSection(totalRange);
                totalRange += item.getProbability();
                item.setEndSection(totalRange);
            }
            Random random = new Random();
            int pickNumber = 0;
            try {
                // nextInt throws for a bound of zero or below, e.g. when every probability is 0,
                // which ends the pick with null.
                pickNumber = random.nextInt(totalRange);
            } catch (java.lang.IllegalArgumentException e) {
                return null;
            }
            if (totalRange > 0) {
                for (int i = 0; i < ads.size(); i++) {
                    AdvertisementInfo pickedAd = ads.get(i);
                    if (pickNumber >= pickedAd.getStartSection() && pickNumber < pickedAd.getEndSection()) {
                        // Whole seconds since the epoch, compared directly with begin_time and
                        // end_time.
                        long current_time = System.currentTimeMillis() / 1000;

                        // Type 1 ads ignore the schedule and draw on the count that is not reset
                        // daily; every other type must be inside its schedule and draws on the
                        // daily count.
                        if (pickedAd.getPlay_times_type() == 1) {
                            SharedPreferences prefs = context.getSharedPreferences(AD_NO_TIME_PLAY_RECORD_PREFS, Context.MODE_PRIVATE);
                            int playTimes = prefs.getInt(String.valueOf(pickedAd.getAdId()), 0);
                            if (playTimes > 0) {
                                // A play is used up only when the materials are already on disk;
                                // when they are not, ensureAdMaterialsReady has started a download
                                // and the ad is left out of this pick.
                                if (ensureAdMaterialsReady(pickedAd)) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putInt(String.valueOf(pickedAd.getAdId()), playTimes - 1);
                                    editor.commit();
                                    return pickedAd;
                                } else {
                                    // Drops the ad and rescales the rest toward a total of 100
                                    // before retrying; e.g. removing the 50 from 50, 30, 20 leaves
                                    // total 50, so 30*100/50=60 and 20*100/50=40. Integer division
                                    // truncates, so the new total can fall below 100. Every retry
                                    // follows one removal, so the recursion depth is bounded by
                                    // the list size.
                                    int newTotalRanges = totalRange - pickedAd.getProbability();
                                    ads.remove(pickedAd);
                                    if (newTotalRanges <= 0) {
                                        return null;
                                    } else {
                                        for (int j = 0; j < ads.size(); j++) {
                                            AdvertisementInfo item = ads.get(j);
                                            item.setProbability(item.getProbability() * 100 / newTotalRanges);
                                        }
                                        return pickWeightedAdvertisement(context, ads);
                                    }
                                }
                            } else {
                                // A type 1 ad with no plays left is dropped the same way, and its
                                // stored count is left untouched.
                                int newTotalRanges = totalRange - pickedAd.getProbability();
                                ads.remove(pickedAd);
                                if (newTotalRanges <= 0) {
                                    return null;
                                } else {
                                    for (int j = 0; j < ads.size(); j++) {
                                        AdvertisementInfo item = ads.get(j);
                                        item.setProbability(item.getProbability() * 100 / newTotalRanges);
                                    }
                                    return pickWeightedAdvertisement(context, ads);
                                }
                            }
                        } else {
                            // Inside the schedule means begin_time inclusive and end_time
                            // exclusive.
                            if (current_time >= pickedAd.getBegin_time() && current_time < pickedAd.getEnd_time()) {
                                // 在排期内的广告,需要判断是否还有剩余次数
                                SharedPreferences prefs = context.getSharedPreferences(AD_PLAY_RECORD_PREFS, Context.MODE_PRIVATE);
                                // A missing key reads as 0, so an ad whose daily count was never
                                // seeded is never shown.
                                int playTimes = prefs.getInt(String.valueOf(pickedAd.getAdId()), 0);
                                if (playTimes > 0) {
                                    if (ensureAdMaterialsReady(pickedAd)) {
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putInt(String.valueOf(pickedAd.getAdId()), playTimes - 1);
                                        editor.commit();
                                        return pickedAd;
                                    } else {
                                        int newTotalRanges = totalRange - pickedAd.getProbability();
                                        ads.remove(pickedAd);
                                        if (newTotalRanges <= 0) {
                                            return null;
                                        } else {
                                            for (int j = 0; j < ads.size(); j++) {
                                                AdvertisementInfo item = ads.get(j);
                                                item.setProbability(item.getProbability() * 100 / newTotalRanges);
                                            }
                                            return pickWeightedAdvertisement(context, ads);
                                        }
                                    }
                                } else {
                                    int newTotalRanges = totalRange - pickedAd.getProbability();
                                    ads.remove(pickedAd);
                                    if (newTotalRanges <= 0) {
                                        return null;
                                    } else {
                                        for (int j = 0; j < ads.size(); j++) {
                                            AdvertisementInfo item = ads.get(j);
                                            item.setProbability(item.getProbability() * 100 / newTotalRanges);
                                        }
                                        return pickWeightedAdvertisement(context, ads);
                                    }
                                }
                            } else {
                                // 排期外,移除此广告,调整概率
                                int newTotalRanges = totalRange - pickedAd.getProbability();
                                ads.remove(pickedAd);
                                if (newTotalRanges <= 0) {
                                    return null;
                                } else {
                                    for (int j = 0; j < ads.size(); j++) {
                                        AdvertisementInfo item = ads.get(j);
                                        item.setProbability(item.getProbability() * 100 / newTotalRanges);
                                    }
                                    return pickWeightedAdvertisement(context, ads);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached for an empty list; the contiguous sections leave no pickNumber unmatched.
        return null;
    }

    /**
     * Reports whether an ad's files exist on disk. For the first missing one it starts a
     * background download so that a later pick can succeed, and it never waits for that download.
     */
    private static boolean ensureAdMaterialsReady(AdvertisementInfo advertisementInfo) {
        boolean bool = false;

        switch (advertisementInfo.getAd_type()) {
            case 0:
            case 1: {
                // Types 0 and 1 need a local path for every picture URL, as built by
                // loadAdConfigFromFile; if either list is absent or the sizes differ, the ad is
                // not ready and nothing is downloaded.
                if (advertisementInfo.getPics() != null && advertisementInfo.getPicsPath() != null && advertisementInfo.getPicsPath().size() == advertisementInfo.getPics().size()) {
                    //先判断所有图片是否下载了, 只要有一张图片没有下载, 那么这条广告的图片就不能展示
                    bool = true;
                    for (int j = 0; j < advertisementInfo.getPicsPath().size(); j++) {
                        String filePath = advertisementInfo.getPicsPath().get(j);
                        if (!FileUtils.isFileExists(filePath)) {
                            // The index is copied into a final local because the anonymous
                            // Runnable can only capture effectively final values; only this one
                            // picture is fetched per check.
                            final int failedIndex = j;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    downloadAdMaterial(advertisementInfo.getPics().get(failedIndex), advertisementInfo.getAdId(), ".img");
                                }
                            }).start();
                            //有图片没有下载,不展示广告,返回false
                            bool = false;
                            break;
                        }
                    }
                }
            }
            break;

            case 2: {
                // Type 2 needs both the remote URL and the derived local path; a null in either
                // leaves the ad not ready with no download started.
                if (advertisementInfo.getVideo_path() != null && advertisementInfo.getVideo_url() != null) {
                    bool = true;
                    if (!FileUtils.isFileExists(advertisementInfo.getVideo_path())) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // A null suffix keeps the video's own file name, matching the
                                // video_path that loadAdConfigFromFile derives.
                                downloadAdMaterial(advertisementInfo.getVideo_url(), advertisementInfo.getAdId(), null);
                            }
                        }).start();

                        bool = false;
                    }
                }
            }
            break;

            default: {
                // Any other ad type is never reported ready, so pickWeightedAdvertisement never
                // returns it.
                bool = false;
            }
            break;
        }

        return bool;
    }

    public static void updateAdConfig(final Context context) {
        // Clears the staging folder so stale files cannot mix with the new fetch; when the fetch
        // fails nothing further happens and the live config stays as it was.
        FileUtils.deleteDir(tempAdDir);
        boolean saveSuccess = fetchAndSaveAdConfig(tempAdDir, TEMP_AD_CONFIG_FILE_NAME, context);
        //广告信息不同需要拉素材展示, 如果相同走广告次数判断, 修改广告信息, 但是不记录次数
        if (saveSuccess) {
            String tempJson = FileUtils.readFile(tempAdDir + TEMP_AD_CONFIG_FILE_NAME);
            String currentJson = FileUtils.readFile(adDir + AD_CONFIG_FILE_NAME);
            // The live file may be missing or empty, in which case applyTempAdIfUnchanged goes
            // straight to a full commit.
            applyTempAdIfUnchanged(tempJson, currentJson, context);
        }
    }

    /**
     * 更新AdvertisementInfo
     */
    private static void applyTempAdIfUnchanged(String tempJson, String currentJson, Context context) {
        // Either text being empty, e.g. a first fetch with no live config yet, skips the
        // comparison and commits the staged config.
        if (!TextUtils.isEmpty(tempJson) && !TextUtils.isEmpty(currentJson)) {
            Gson gson = new Gson();
            List<AdvertisementInfo> listJson3 = null;
            try {
                // Parse errors are swallowed and leave the list null, which also leads to a full
                // commit.
                listJson3 = gson.fromJson(tempJson, new TypeToken<List<AdvertisementInfo>>() {
                }.getType());
            } catch (JsonSyntaxException e) {

            }
            List<AdvertisementInfo> listJson4 = null;
            try {
                listJson4 = gson.fromJson(currentJson, new TypeToken<List<AdvertisementInfo>>() {
                }.getType());
            } catch (JsonSyntaxException e) {

            }
            if (listJson3 != null && !listJson3.isEmpty() && listJson4 != null && !listJson4.isEmpty()) {
                int size = listJson3.size();
                // Lists of different length count as changed.
                if (size == listJson4.size()) {
                    List<Boolean> booleans = new ArrayList<>();
                    // Walks both lists in order and adds one true or false to booleans per
                    // compared pair; stopping before the end leaves booleans shorter than
                    // listJson3, which the size check below treats as changed. E.g. old [A, B] and
                    // new [B, A] stop at index 0 on the id mismatch with booleans empty.
                    for (int i = 0; i < size; i++) {
                        AdvertisementInfo advertisementInfo3 = listJson3.get(i);
                        AdvertisementInfo advertisementInfo4 = listJson4.get(i);
                        if (advertisementInfo3 != null && advertisementInfo4 != null && advertisementInfo3.getAd_type() == advertisementInfo4.getAd_type()) {
                            if (!TextUtils.isEmpty(advertisementInfo3.getAdId()) && !TextUtils.isEmpty(advertisementInfo4.getAdId())) {
                                // A different id at the same position leaves the loop at once.
                                if (!advertisementInfo3.getAdId().equals(advertisementInfo4.getAdId())) {
                                    break;
                                }
                                // Only materials are compared, so changes to schedule, probability
                                // or play counts alone still count as unchanged.
                                switch (advertisementInfo3.getAd_type()) {
                                    case 0:
                                        List<String> pics3 = advertisementInfo3.getPics();
                                        List<String> pics4 = advertisementInfo4.getPics();
                                        // Single-picture ads compare the first URL only.
                                        if (pics3 != null && !pics3.isEmpty() && pics4 != null && !pics4.isEmpty() && pics3.size() == pics4.size()) {
                                            String pic3 = pics3.get(0);
                                            String pic4 = pics4.get(0);
                                            if (!TextUtils.isEmpty(pic3) && !TextUtils.isEmpty(pic4) && pic3.equals(pic4)) {
                                                booleans.add(true);
                                                break;
                                            }
                                        }
                                        // This break only leaves the switch; setting size to i
                                        // makes the loop condition fail after the increment, so
                                        // the walk still ends after this index.
                                        size = i;
                                        break;
                                    case 1:
                                        List<String> piclist1 = advertisementInfo3.getPics();
                                        List<String> piclist2 = advertisementInfo4.getPics();
                                        if (piclist1 != null && !piclist1.isEmpty() && piclist2 != null && !piclist2.isEmpty() && piclist1.size() == piclist2.size()) {
                                            boolean isSame = true;
                                            // Every position is checked; one empty or different
                                            // URL marks the pair as changed, and the walk goes on
                                            // to the next ad.
                                            for (int j = 0; j < piclist1.size(); j++) {
                                                String p1 = piclist1.get(j);
                                                String p2 = piclist2.get(j);
                                                if (TextUtils.isEmpty(p1) || TextUtils.isEmpty(p2)) {
                                                    isSame = false;
                                                } else if (!p1.equals(p2)) {
                                                    isSame = false;
                                                }
                                            }
                                            if (isSame) {
                                                booleans.add(true);
                                            } else {
                                                booleans.add(false);
                                            }
                                        } else {
                                            // Missing or differently sized picture lists end the
                                            // walk, as in the single-picture case.
                                            size = i;
                                            break;
                                        }
                                        break;
                                    case 2:
                                        String videoUrl3 = advertisementInfo3.getVideo_url();
                                        String videoUrl4 = advertisementInfo4.getVideo_url();
                                        // Video ads compare the URL only; a mismatch records false
                                        // and the walk goes on.
                                        if (!TextUtils.isEmpty(videoUrl3) && !TextUtils.isEmpty(videoUrl4) && videoUrl3.equals(videoUrl4)) {
                                            booleans.add(true);
                                            break;
                                        } else {
                                            booleans.add(false);
                                            break;
                                        }
                                }
                            } else {
                                // An empty id on either side ends the walk.
                                size = i;
                                break;
                            }
                        } else {
                            // A null entry or a changed ad type ends the walk.
                            size = i;
                            break;
                        }
                    }
                    // Every pair compared and every result true means the materials already on
                    // disk still fit the new config.
                    if (listJson3.size() == booleans.size()) {
                        boolean bool = true;
                        for (Boolean boolean2 : booleans) {
                            bool = (boolean2 && bool);
                        }
                        // Unchanged materials: only the live config text is replaced and missing
                        // count files are seeded, so existing play counts are kept.
                        if (bool) {
                            //表示更新后的广告不需要重新下载，需要把广告信息保存到本地, 然后在判断是否要存次数
                            initMissingPlayRecords(listJson3, context);
                        } else {
                            //更新过后的广告信息和本地已经下载好的广告信息不同, 需要重新下载素材
                            if(!TextUtils.isEmpty(tempJson)){
                                // Changed materials: commitTempAdConfig downloads everything again
                                // and resets every count from the new config.
                                commitTempAdConfig(context);
                            }
                        }
                    } else {
                        if(!TextUtils.isEmpty(tempJson)){
                            commitTempAdConfig(context);
                        }
                    }
                } else {
                    if(!TextUtils.isEmpty(tempJson)){
                        commitTempAdConfig(context);
                    }
                }
            } else {
                if(!TextUtils.isEmpty(tempJson)){
                    commitTempAdConfig(context);
                }
            }
        } else {
            if(!TextUtils.isEmpty(tempJson)){
                commitTempAdConfig(context);
            }
        }
    }

    /**
     * Downloads all materials of the staged config on the calling thread and resets play counts
     * from it. It then installs the staged file as the live config, or leaves it staged while
     * currentAd is set.
     */
    private static void commitTempAdConfig(Context context) {
        // The live folder, including files of ads no longer listed, is cleared only while
        // currentAd is null; otherwise the old files stay alongside the new ones.
        if (currentAd == null) {
            //需要把原来的清空
            FileUtils.deleteDir(adDir);
        }

        // Loaded from the staging folder, so picsPath entries point there; here they only serve
        // the non-empty, equal-size check.
        List<AdvertisementInfo> ads3 = loadAdConfigFromFile(tempAdDir, TEMP_AD_CONFIG_FILE_NAME);
        if (ads3 != null) {
            for (int i = 0; i < ads3.size(); i++) {
                AdvertisementInfo adInfo = ads3.get(i);
                if (!TextUtils.isEmpty(adInfo.getAdId())) {
                    String tempID = adInfo.getAdId();
                    if (adInfo.getPics() != null && adInfo.getPicsPath() != null && adInfo.getPics().size() > 0 && adInfo.getPicsPath().size() > 0 && adInfo.getPics().size() == adInfo.getPicsPath().size()) {
                        for (int j = 0; j < adInfo.getPics().size(); j++) {
                            // Each call downloads into the staging folder and then moves the file
                            // into the live folder under AD_ plus the id.
                            downloadAdMaterial(adInfo.getPics().get(j), tempID, ".img");
                        }
                    }

                    //视频
                    if (adInfo.getVideo_url() != null && !adInfo.getVideo_url().equals("")) {
                        downloadAdMaterial(adInfo.getVideo_url(), tempID, null);
                    }

                    //热区icon
                    if (adInfo.getReplay_btn_icon() != null && !adInfo.getReplay_btn_icon().equals("")) {
                        downloadAdMaterial(adInfo.getReplay_btn_icon(), tempID, ".img");
                    }

                    // Type 0 counts and the refresh moment are overwritten with the configured
                    // play_times, so plays already used today are given back.
                    if (adInfo.getPlay_times_type() == 0) {
                        SharedPreferences prefs = context.getSharedPreferences(AD_PLAY_RECORD_PREFS, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt(String.valueOf(adInfo.getAdId()), adInfo.getPlay_times());
                        editor.putLong(REFRESH_TIME_KEY, System.currentTimeMillis());
                        editor.commit();
                    }

                    // Type 1 counts are overwritten too, so a changed config gives these ads their
                    // full count again.
                    if (adInfo.getPlay_times_type() == 1) {
                        SharedPreferences prefs_no_time = context.getSharedPreferences(AD_NO_TIME_PLAY_RECORD_PREFS, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor_no_time = prefs_no_time.edit();
                        editor_no_time.putInt(String.valueOf(adInfo.getAdId()), adInfo.getPlay_times());
                        editor_no_time.commit();
                    }
                }
            }
        }

        // Marks the staged config as ready for commitPendingAdConfig; nothing in this class clears
        // the flag.
        tempAdReady = true;

        if (currentAd == null) {
            // With no current ad the staged file replaces the live one at once; otherwise it stays
            // in tempAdDir until commitPendingAdConfig.
            moveFileTo(tempAdDir + TEMP_AD_CONFIG_FILE_NAME, adDir, AD_CONFIG_FILE_NAME);
        }
    }

    /**
     * Performs the config move that commitTempAdConfig put off because currentAd was set.
     */
    public static boolean commitPendingAdConfig() {
        boolean committed = false;
        if (tempAdReady && currentAd != null) {
            moveFileTo(tempAdDir + TEMP_AD_CONFIG_FILE_NAME, adDir, AD_CONFIG_FILE_NAME);
            // Reports true whenever both conditions allowed the attempt, whatever moveFileTo
            // returned.
            committed = true;
        }
        return committed;
    }

    /**
     * 下载热区icon, 因为动态的需要加载图片, 有大小尺寸等问题, 这边不像之前一样下载到临时文件夹,
     * 直接下载到广告文件夹里面, 然后在加载图片
     *
     * @param adInfo 广告对象
     */
    public static void downloadReplayButtonIcon(AdvertisementInfo adInfo) {
        final String replayBtnIcon = adInfo.getReplay_btn_icon();
        final String replayBtnIconPath = adInfo.getReplay_btn_icon_path();
        // The path comes from loadAdConfigFromFile and must lie inside the live or staging folder
        // after canonicalization; otherwise nothing is downloaded.
        if (!TextUtils.isEmpty(replayBtnIconPath) && (isWithinDir(replayBtnIconPath, adDir) || isWithinDir(replayBtnIconPath, tempAdDir))) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Splits at the last slash: everything up to and including it is the folder
                    // and the rest is the file name, so the download lands exactly on
                    // replay_btn_icon_path.
                    String replayBtnIconDir = replayBtnIconPath.substring(0, replayBtnIconPath.lastIndexOf("/") + 1);
                    String replayBtnIconName = replayBtnIconPath.substring(replayBtnIconPath.lastIndexOf("/") + 1, replayBtnIconPath.length());
                    SimpleOkHttpDownloadUtils.getInstance().download(replayBtnIcon, replayBtnIconDir, replayBtnIconName, null, false, null);
                }
            }).start();
        }
    }

    /**
     * 初始化本地剩余次数文件
     *
     * @param listJson3 listJson3
     * @param context   context
     */
    private static void initMissingPlayRecords(List<AdvertisementInfo> listJson3, Context context) {

        // Writes the fetched list as the live config, so new schedule and probability values take
        // effect while the materials on disk are reused.
        saveAdConfigToFile(listJson3, adDir, AD_CONFIG_FILE_NAME);
        Log.d(TAG, "广告列表无变化, 无需下载广告");
        String share_path = "/data/data/" + context.getPackageName() + File.separator + "shared_prefs" + File.separator + AD_PLAY_RECORD_PREFS + ".xml";
        String share_path_no_time = "/data/data/" + context.getPackageName() + File.separator + "shared_prefs" + File.separator + AD_NO_TIME_PLAY_RECORD_PREFS + ".xml";
        File sharedFile = new File(share_path);
        // Only a missing daily preferences file is seeded; an existing one keeps its counts even
        // if play_times changed in the new config.
        if (!sharedFile.exists()) {
            // Reloads the file just written, so seeded counts come from the new config.
            List<AdvertisementInfo> beforeAds = loadAdConfigFromFile(adDir, AD_CONFIG_FILE_NAME);
            for (int i = 0; beforeAds != null && i < beforeAds.size(); i++) {
                AdvertisementInfo adInfo = beforeAds.get(i);
                if (!TextUtils.isEmpty(adInfo.getAdId())) {
                    //每天的广告次数
                    if (adInfo.getPlay_times_type() == 0) {
                        SharedPreferences prefs = context.getSharedPreferences(AD_PLAY_RECORD_PREFS, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt(String.valueOf(adInfo.getAdId()), adInfo.getPlay_times());
                        editor.putLong(REFRESH_TIME_KEY, System.currentTimeMillis());
                        editor.commit();
                        Log.d(TAG, "每天广告本地次数文件已被重置");
                    }
                }
            }
        }

        File sharedFile_no_time = new File(share_path_no_time);
        // Same seeding for type 1 ads, based on whether the lifetime preferences file exists.
        if (!sharedFile_no_time.exists()) {
            List<AdvertisementInfo> beforeAds = loadAdConfigFromFile(adDir, AD_CONFIG_FILE_NAME);
            for (int i = 0; beforeAds != null && i < beforeAds.size(); i++) {
                AdvertisementInfo adInfo = beforeAds.get(i);
                if (!TextUtils.isEmpty(adInfo.getAdId())) {
                    //一次性广告
                    if (adInfo.getPlay_times_type() == 1) {
                        SharedPreferences prefs_no_time = context.getSharedPreferences(AD_NO_TIME_PLAY_RECORD_PREFS, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor_no_time = prefs_no_time.edit();
                        editor_no_time.putInt(String.valueOf(adInfo.getAdId()), adInfo.getPlay_times());
                        editor_no_time.commit();
                        Log.d(TAG, "一次广告本地次数文件已被重置");
                    }
                }
            }
        }
    }

    /**
     * 下载广告素材
     *
     * @param absolutePath 素材下载路径
     * @param adDirName    广告文件夹名
     */
    public static void downloadAdMaterial(String absolutePath, String adDirName, String suffix) {
        String fileName;
        //图片下载不解析地址(防止动图), 自定义
        if (suffix != null && suffix.equals(".img")) {
            // For images the extension is replaced by .img, e.g. a URL ending in /q/banner.gif
            // gives banner.img; the name must match what loadAdConfigFromFile derives, or the
            // readiness check never finds the file.
            fileName = absolutePath.substring(absolutePath.lastIndexOf("/") + 1, absolutePath.lastIndexOf(".")) + ".img";
        } else {
            // Other files keep their last path segment, e.g. clip.mp4.
            fileName = absolutePath.substring(absolutePath.lastIndexOf("/") + 1, absolutePath.length());
        }

        // The URL's second-to-last segment becomes a subfolder, e.g. q for /q/banner.gif, so files
        // with the same name in different remote folders do not collide.
        String imgFirstFileName = absolutePath.substring(0, absolutePath.lastIndexOf("/"));
        imgFirstFileName = imgFirstFileName.substring(imgFirstFileName.lastIndexOf("/") + 1, imgFirstFileName.length());
        // Staging path tempAdDir/AD_<id>/q/ and live path adDir/AD_<id>/q, built the same way as
        // in loadAdConfigFromFile.
        String tempAdDirPath = tempAdDir + AD_DIR_PREFIX + adDirName + File.separator + imgFirstFileName + File.separator;
        String finalADDirPath = adDir + AD_DIR_PREFIX + adDirName + File.separator + imgFirstFileName;
        // Rejects any target that canonicalizes outside its base folder, e.g. an id or path
        // segment with .. that would climb out.
        if (!isWithinDir(tempAdDirPath + fileName, tempAdDir) || !isWithinDir(finalADDirPath + File.separator + fileName, adDir)) {
            Log.d(TAG, "下载失败!");
            return;
        }
        // Downloads into staging first and moves into the live folder only on success; the result
        // of the move is not checked.
        if (DownloadUtils.downloadFile(absolutePath, tempAdDirPath, fileName)) {
            Log.d(TAG, "下载成功!");
            moveFileTo(tempAdDirPath + fileName, finalADDirPath, fileName);
        } else {
            Log.d(TAG, "下载失败!");
        }
    }

    /**
     * 从网络更新广告列表，并保存到本地
     */
    private static boolean fetchAndSaveAdConfig(String savePath, String fileName, Context context) {
        boolean isSuccess = false;
        List<AdvertisementInfo> newAds;
        // Without a network no request is made and false is returned.
        if (!NetWorkUtils.isNetworkAvailable(context)) {
            //网络不能用
            isSuccess = false;
        } else {
            BootAdSenseBean response = null;
            try {
                // Any exception from the request is handled like a null response.
                response = NewestIReq.requestAdData("boot", BootAdSenseBean.class);
            } catch (Exception e) {
            }
            if (response != null) {
                newAds = parseBootAds(response);
                // An empty parsed list is still written, as the JSON text [], and the result is
                // whatever writeFile reports.
                isSuccess = saveAdConfigToFile(newAds, savePath, fileName);
            } else {
                isSuccess = false;
            }
        }

        return isSuccess;
    }

    /**
     * 解析开机广告
     */
    private static List<AdvertisementInfo> parseBootAds(BootAdSenseBean response) {
        // 监测url列表
        StatisticsMonitor.report(StatisticsMonitor.formatUrls(response.getAd_monitor()));

        List<AdvertisementInfo> newAds = new ArrayList<AdvertisementInfo>();

        // Builds one AdvertisementInfo per usable entry; an entry failing any check below is
        // skipped with continue rather than failing the whole list, so the result can be empty but
        // never null.
        List<BootAdSenseBean.AdsBean> adlist = response.getAds();

        if (adlist != null && !adlist.isEmpty()) {
            for (BootAdSenseBean.AdsBean res : adlist) {
                AdvertisementInfo info = new AdvertisementInfo();
                if (res != null) {
                    String id = res.getId();
                    if (TextUtils.isEmpty(id)) {
                        continue;
                    } else {
                        info.setAdId(id);
                    }

                    String begin_time = res.getBegin_time();
                    String end_time = res.getEnd_time();
                    String probability = res.getProbability();
                    // begin_time, end_time and probability arrive as strings; a missing or
                    // non-numeric value throws from valueOf and the entry is dropped.
                    try {
                        info.setBegin_time(Long.valueOf(begin_time));
                        info.setEnd_time(Long.valueOf(end_time));
                        info.setProbability(Integer.valueOf(probability));
                    } catch (Exception e) {
                        // JSON解析错误, 抛弃该条广告
                        continue;
                    }

                    // 点击监测
                    info.setClick_monitor(StatisticsMonitor.formatUrls(res.getClick_monitor()));
                    // 展示监测
                    info.setShow_monitor(StatisticsMonitor.formatUrls(res.getShow_monitor()));

                    BootAdSenseBean.AdsBean.DataBean ad_data = res.getData();
                    if (ad_data != null) {
                        info.setClick_url(URLDecoder.decode(ad_data.getClick()));

                        String play_times = ad_data.getPlay_times();
                        String play_times_type = ad_data.getPlay_type();
                        String show_time = ad_data.getShow_time();
                        try {
                            // play_times, play_type and show_time must parse as numbers too;
                            // play_type becomes play_times_type, which picks the daily (0) or
                            // lifetime (1) count.
                            info.setPlay_times(Integer.valueOf(play_times));
                            info.setPlay_times_type(Integer.valueOf(play_times_type));
                            info.setShow_time(Long.valueOf(show_time));
                        } catch (Exception e) {
                            // JSON解析错误, 抛弃该条广告
                            continue;
                        }

                        //热点展示
                        String replay_btn_show = URLDecoder.decode(ad_data.getReplay_btn_icon());
                        // Only http or https icon URLs are kept; anything else is stored as an
                        // empty string with replay_btn_show 0, and loadAdConfigFromFile then
                        // derives no icon path for it.
                        if (!TextUtils.isEmpty(replay_btn_show) && (replay_btn_show.startsWith("http://") || replay_btn_show.startsWith("https://"))) {
                            info.setReplay_btn_icon(replay_btn_show);
                            info.setReplay_btn_show(1);
                        } else {
                            info.setReplay_btn_icon("");
                            info.setReplay_btn_show(0);
                        }

                        String ad_type = ad_data.getType();
                        if (TextUtils.isEmpty(ad_type)) {
                            continue;
                        }

                        List<String> ad_pics = ad_data.getAdm();
                        if (ad_pics == null || ad_pics.isEmpty()) {
                            continue;
                        }
                        // video-boot becomes type 2 and uses the first adm entry, which must be an
                        // http or https URL ending in .mp4.
                        if ("video-boot".equals(ad_type)) {
                            info.setAd_type(2);

                            String videoUrl = ad_pics.get(0);
                            if (TextUtils.isEmpty(videoUrl)) {
                                continue;
                            } else if (videoUrl.endsWith(".mp4") && (videoUrl.startsWith("http://") || videoUrl.startsWith("https://"))) {
                                info.setVideo_url(videoUrl);
                            } else {
                                continue;
                            }
                        } else if ("img-boot".equals(ad_type)) {
                            // img-boot keeps every adm entry, with type 1 for more than one
                            // picture and type 0 for exactly one; video_url is set empty so no
                            // video path is derived later.
                            info.setVideo_url("");
                            info.setPics(ad_pics);
                            if (ad_pics.size() > 1) {
                                info.setAd_type(1);
                            } else {
                                info.setAd_type(0);
                            }
                        } else {
                            // Any other type string drops the entry.
                            continue;
                        }
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }
                newAds.add(info);
            }
        }

        return newAds;
    }

    private static boolean saveAdConfigToFile(List<AdvertisementInfo> listJson, String savePath, String fileName) {
        boolean saveSuccess = false;
        // Pretty printing only affects layout; applyTempAdIfUnchanged parses both files and does
        // not compare their text.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String totalJson = gson.toJson(listJson);

        saveSuccess = FileUtils.writeFile(totalJson, savePath + fileName, true);

        return saveSuccess;
    }

    /**
     * Returns null when the path or name is empty, the file is missing or empty, the JSON does not
     * parse, or the list is empty. Otherwise each ad gets local paths derived under srcPath, so
     * the same config loaded from tempAdDir or adDir points at different folders.
     */
    private static List<AdvertisementInfo> loadAdConfigFromFile(String srcPath, String fileName) {

        List<AdvertisementInfo> ads_temp = null;
        if (!TextUtils.isEmpty(srcPath) && !TextUtils.isEmpty(fileName)) {
            File listFile = new File(srcPath + fileName);
            if (listFile.exists()) {
                String listFileContent = FileUtils.readFile(listFile.toString());
                if (!listFileContent.isEmpty()) {
                    Gson gson = new Gson();
                    //获得列表数据
                    Type type = new TypeToken<List<AdvertisementInfo>>() {
                    }.getType();
                    try {
                        ads_temp = gson.fromJson(listFileContent, type);
                    } catch (Exception e) {
                    }

                    if (ads_temp != null && !ads_temp.isEmpty()) {
                        for (AdvertisementInfo info : ads_temp) {
                            List<String> pics = info.getPics();
                            if (pics != null && !pics.isEmpty()) {
                                ArrayList<String> tempPicList = new ArrayList<String>();
                                ArrayList<String> tempPicPathList = new ArrayList<String>();
                                for (String pic : pics) {
                                    // Empty picture URLs are dropped, and pics is replaced by the
                                    // filtered list so that pics and picsPath keep the same length
                                    // for ensureAdMaterialsReady.
                                    if (!TextUtils.isEmpty(pic)) {
                                        tempPicList.add(pic);
                                        String pic_name = pic.substring(pic.lastIndexOf("/") + 1, pic.lastIndexOf(".")) + ".img";
                                        String imgFirstFileName = pic.substring(0, pic.lastIndexOf("/"));
                                        imgFirstFileName = imgFirstFileName.substring(imgFirstFileName.lastIndexOf("/") + 1, imgFirstFileName.length());
                                        // E.g. srcPath adDir, id 7 and a URL ending in
                                        // /q/banner.gif give adDir/AD_7/q/banner.img, the same
                                        // place downloadAdMaterial moves that file to.
                                        String adFilePath = srcPath + AD_DIR_PREFIX + info.getAdId() + File.separator + imgFirstFileName + File.separator + pic_name;
                                        Log.d(TAG, adFilePath);
                                        tempPicPathList.add(adFilePath);
                                    }
                                }
                                //这个用于下载校验
                                info.setPics(tempPicList);
                                info.setPicsPath(tempPicPathList);
                            }

                            String video_url = info.getVideo_url();
                            if (!TextUtils.isEmpty(video_url)) {
                                info.setVideo_url(video_url);
                                // Videos keep their remote file name, matching the null-suffix
                                // case of downloadAdMaterial.
                                String video_name = video_url.substring(video_url.lastIndexOf("/") + 1, video_url.length());

                                String imgFirstFileName = video_url.substring(0, video_url.lastIndexOf("/"));
                                imgFirstFileName = imgFirstFileName.substring(imgFirstFileName.lastIndexOf("/") + 1, imgFirstFileName.length());
                                String adFilePath = srcPath + AD_DIR_PREFIX + info.getAdId() + File.separator + imgFirstFileName + File.separator + video_name;
                                Log.d(TAG, adFilePath);
                                info.setVideo_path(adFilePath);
                            }

                            String replay_btn_icon = info.getReplay_btn_icon();
                            if (replay_btn_icon != null && !replay_btn_icon.equals("")) {
                                info.setReplay_btn_icon(replay_btn_icon);
                                // Icon paths use the same .img rename as pictures;
                                // downloadReplayButtonIcon downloads straight to this path.
                                String replay_name = replay_btn_icon.substring(replay_btn_icon.lastIndexOf("/") + 1, replay_btn_icon.lastIndexOf(".")) + ".img";

                                String imgFirstFileName = replay_btn_icon.substring(0, replay_btn_icon.lastIndexOf("/"));
                                imgFirstFileName = imgFirstFileName.substring(imgFirstFileName.lastIndexOf("/") + 1, imgFirstFileName.length());
                                String adFilePath = srcPath + AD_DIR_PREFIX + info.getAdId() + File.separator + imgFirstFileName + File.separator + replay_name;
                                Log.d(TAG, adFilePath);
                                info.setReplay_btn_icon_path(adFilePath);
                            }
                        }
                    } else {
                        ads_temp = null;
                    }
                }
            }
        }
        return ads_temp;
    }

    // 判断路径是否位于指定文件夹内
    private static boolean isWithinDir(String path, String baseDir) {
        try {
            // Appending the separator stops a sibling such as AdvertisementTemp from passing as
            // inside Advertisement, and also means the base folder itself is not counted as
            // inside.
            String base = new File(baseDir).getCanonicalPath() + File.separator;
            // Canonical paths resolve .. segments and symbolic links before the prefix test.
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside.
            return false;
        }
    }

    // 将文件移动到目的文件夹 返回true表示成功, 返回false表示失败
    private static boolean moveFileTo(String sourceFilePath, String destDirPath, String destFileName) {
        boolean bool = false;
        File sourceFile = new File(sourceFilePath);
        // A missing source gives false without touching the destination.
        if (sourceFile.exists() || sourceFile.isFile()) {
            File destFilePath = new File(destDirPath);
            // Creates the destination folder and any parents first, since renameTo does not create
            // them.
            if (!destFilePath.exists()) {
                destFilePath.mkdirs();
            }
            // The result of File.renameTo is returned as is.
            bool = sourceFile.renameTo(new File(destDirPath + File.separator + destFileName)) ? true : false;
        }

        return bool;
    }

    /**
     * 开机广告展示失败时, 重置开机广告次数
     *
     * @param context
     */
    public static void markAdFailed(Context context, AdvertisementInfo info) {
        String share_path = "/data/data/" + context.getPackageName() + File.separator + "shared_prefs" + File.separator + AD_PLAY_RECORD_PREFS + ".xml";
        String share_path_no_time = "/data/data/" + context.getPackageName() + File.separator + "shared_prefs" + File.separator + AD_NO_TIME_PLAY_RECORD_PREFS + ".xml";
        File sharedFile = new File(share_path);
        // A non-type-1 ad has its daily count set to 0, so pickWeightedAdvertisement skips it
        // until the next daily reset or full commit; REFRESH_TIME_KEY is also set to now, which
        // delays that reset to the next local day.
        if (info != null && info.getPlay_times_type() != 1 && sharedFile.exists()) {
            SharedPreferences prefs = context.getSharedPreferences(AD_PLAY_RECORD_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(String.valueOf(info.getAdId()), 0);
            editor.putLong(REFRESH_TIME_KEY, System.currentTimeMillis());
            editor.commit();

            Log.d(TAG, "失败广告已经被移除");
        } else {
            // Reached for type 1 ads, for a null info, and for other ads when the daily file is
            // missing; with info set and the lifetime file present, that ad's lifetime count is
            // set to 0.
            File sharedFile_no_time = new File(share_path_no_time);
            if (info != null && sharedFile_no_time.exists()) {
                SharedPreferences prefs_no_time = context.getSharedPreferences(AD_NO_TIME_PLAY_RECORD_PREFS, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor_no_time = prefs_no_time.edit();
                editor_no_time.putInt(String.valueOf(info.getAdId()), 0);
                editor_no_time.commit();

                Log.d(TAG, "失败广告已经被移除");
            }
        }
    }
}
