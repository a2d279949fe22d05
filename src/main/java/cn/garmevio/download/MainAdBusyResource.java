/*
 * Holds the three ad bundles shared by the download flow: the cached one read from
 * Adv/mainad.json, the last one fetched from the server, and the pending one the downloader
 * publishes. refreshBundle calls requestBundleFromServer, which turns the ad API response into a
 * map from position to AdData. It keeps the previous network bundle, task included, when the new
 * ads serialize to the same JSON. saveBundle and loadBundle convert bundles to and from JSON files
 * with Gson, through an HsapLotteryAdJsonBean wrapper. getAdData and getAdDataMap read only the
 * cached bundle.
 */
package cn.garmevio.download;

import android.os.Environment;
import android.text.TextUtils;

import cn.garmevio.adsense.api.NewestIReq;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.adsense.utils.StatisticsMonitor;
import cn.garmevio.jsonBean.AdData;
import cn.garmevio.jsonBean.HsapLotteryAdJsonBean;
import cn.garmevio.jsonBean.HsapLotteryAdSenseBean;
import cn.garmevio.jsonBean.MainAdBundle;
import cn.garmevio.jane.common.util.FileUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

public class MainAdBusyResource {
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile MainAdBusyResource instance;
    /**
     * Replaced on each loadCachedBundle; it is null when the file is missing or cannot be parsed.
     */
    private MainAdBundle cachedBundle;
    /**
     * Written only by refreshBundle, and carries the multi-download task between calls.
     */
    private MainAdBundle networkBundle;
    /**
     * Set by the downloader after a finished download, or to an empty bundle when there are no
     * ads.
     */
    private MainAdBundle pendingBundle;
    private boolean enabled = true;

    public static MainAdBusyResource getInstance() {
        if (instance == null) {
            synchronized (MainAdBusyResource.class) {
                if (instance == null) {
                    instance = new MainAdBusyResource();
                }
            }
        }

        return instance;
    }

    //获取缓存图片
    public void loadCachedBundle() {
        File file = new File(FileUtils.getRootPath()  + "PocoJane/appdata/" + "Adv/mainad.json");
        if (file.exists()) {
            cachedBundle = loadBundle(file.toString());
        } else {
            cachedBundle = null;
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public MainAdBundle getCachedBundle() {
        return cachedBundle;
    }

    public MainAdBundle getNetworkBundle() {
        return this.networkBundle;
    }

    public MainAdBundle getPendingBundle() {
        return pendingBundle;
    }

    /**
     * Does nothing without a pending bundle, and locks on the bundle object itself while writing
     * valid.
     */
    public void setBundleValid(boolean isValid) {
        if (this.pendingBundle != null) {
            synchronized (this.pendingBundle) {
                this.pendingBundle.valid = isValid;
            }
        }
    }

    public void setPendingBundle(MainAdBundle bundle) {
        this.pendingBundle = bundle;
    }

    /**
     * Returns null when there is no cache or no entry for that position; it does not consult the
     * network or pending bundles.
     */
    public AdData getAdData(String adId) {
        AdData adData = null;

        if (cachedBundle != null) {
            synchronized (cachedBundle) {
                adData = cachedBundle.adDataMap.get(adId);
            }
        }

        return adData;
    }

    /**
     * Returns the cached bundle's own map rather than a copy; the lock covers only reading the
     * field.
     */
    public HashMap<String, AdData> getAdDataMap() {
        HashMap<String, AdData> adDataMap = null;
        if (cachedBundle != null) {
            synchronized (cachedBundle) {
                adDataMap = cachedBundle.adDataMap;
            }
        }
        return adDataMap;
    }

    //更新网络数据
    public MainAdBundle refreshBundle() {
        // Traced outcomes: a failed request keeps the old bundle, or null if there is none. With
        // no old bundle, the new one is stored. When both maps serialize to the same JSON, the old
        // bundle and its task are kept. When they differ, the new bundle is stored, and if the old
        // one had a task, Adv_tmp is deleted so partial files do not mix with the new ads.
        MainAdBundle oldBundle = this.networkBundle;
        MainAdBundle newBundle = requestBundleFromServer();

        if (newBundle == null) {
            if (oldBundle != null) {
                newBundle = oldBundle;
            } else {
                newBundle = null;
            }

        } else {
            if (oldBundle != null) {
                Gson gson = new Gson();

                String newBundleStr = gson.toJson(newBundle.adDataMap);
                String oldBundleStr = gson.toJson(oldBundle.adDataMap);

                if (!TextUtils.isEmpty(newBundleStr) && !TextUtils.isEmpty(oldBundleStr) && !newBundleStr.equals(oldBundleStr)) {
                    if (oldBundle.task != null) {

                        String tmpSaveDir = FileUtils.getRootPath()  + "PocoJane/appdata/" + "Adv_tmp";
                        File reDir = new File(tmpSaveDir);
                        if (reDir.exists()) {
                            FileUtils.deleteDir(reDir.getPath());
                            PLog.log("ADOWN","网络数据变更需删除下载缓存目录");
                        }
                    }
                } else {
                    newBundle = oldBundle;
                }
            }
        }

        this.networkBundle = newBundle;
        return this.networkBundle;
    }

    //获取网络包
    public MainAdBundle requestBundleFromServer() {
        MainAdBundle newBundle = null;
        HsapLotteryAdSenseBean bean = null;
        try {
            // All positions are requested in one call; any exception leaves bean null, which makes
            // the result null.
            bean = NewestIReq.requestAdData("hp1,hp2,hp3,hp4,hp5,hp6,hp7,hp8,rmb,share",HsapLotteryAdSenseBean.class);
        } catch (Exception e) {
        }

        if (bean != null) {
            List<String> adMonitor = bean.getAd_monitor();

            // The response's own monitor URLs are formatted and reported on every successful
            // request.
            adMonitor = StatisticsMonitor.getInstance().formatUrls(adMonitor);
            StatisticsMonitor.getInstance().report(adMonitor);


            HashMap<String, AdData> adDataMap = new HashMap<>();
            List<HsapLotteryAdSenseBean.AdsBean> ads = bean.getAds();

            if (ads != null && !ads.isEmpty()) {
                for (HsapLotteryAdSenseBean.AdsBean adsBean : ads) {
                    if (adsBean != null) {
                        AdData adData = new AdData();

                        List<String> clickMonitor = adsBean.getClick_monitor();
                        List<String> showMonitor = adsBean.getShow_monitor();

                        clickMonitor = StatisticsMonitor.getInstance().formatUrls(clickMonitor);
                        showMonitor = StatisticsMonitor.getInstance().formatUrls(showMonitor);

                        adData.setClick_monitor(clickMonitor);
                        adData.setShow_monitor(showMonitor);

                        HsapLotteryAdSenseBean.AdsBean.DataBean data = adsBean.getData();
                        // An ad without an adm entry is skipped, so its position is absent from
                        // the map.
                        if (data != null && data.getAdm() != null && !data.getAdm().isEmpty()) {
                            String backgroundUrl = URLDecoder.decode(data.getAdm().get(0));
                            if (!TextUtils.isEmpty(backgroundUrl)) {
                                // A URL not starting with "http" leaves pic unset, but the ad is
                                // still added below with its click URL.
                                if (backgroundUrl.startsWith("http") || backgroundUrl.startsWith("https")) {
                                    if (backgroundUrl.indexOf("?") > 0) {
                                        //参数含 yes 时隐藏前一项
                                        String param = backgroundUrl.substring(backgroundUrl.indexOf("?") + 1);

                                        if (param != null && !param.trim().isEmpty() && param.toUpperCase().contains("YES")) {
                                            adData.setHidePreItem(true);
                                        }
                                        backgroundUrl = backgroundUrl.substring(0, backgroundUrl.indexOf("?"));
                                        adData.setPic(backgroundUrl);
                                    } else {
                                        adData.setPic(backgroundUrl);
                                    }
                                }

                                String clickUrl = data.getClick();
                                if (!TextUtils.isEmpty(clickUrl)) {
                                    // Click URLs starting with "http" are decoded a second time,
                                    // others are stored as they are, and an empty one becomes "".
                                    if (clickUrl.startsWith("http") || clickUrl.startsWith("https")) {
                                        clickUrl = URLDecoder.decode(clickUrl);
                                        adData.setUrl(clickUrl);
                                    } else {
                                        adData.setUrl(clickUrl);
                                    }
                                } else {
                                    adData.setUrl("");
                                }

                                // Keyed by position, so a later ad with the same position replaces
                                // an earlier one.
                                adDataMap.put(adsBean.getPos(), adData);
                            }
                        }
                    }
                }
            }

            // Any non-null response yields a bundle, even with an empty map, which downloadAds
            // then saves as an empty pending bundle.
            newBundle = new MainAdBundle();
            newBundle.adDataMap = adDataMap;
        } else {
            newBundle = null;
        }

        return newBundle;
    }

    /*
   保存图片包
   */
    public void saveBundle(String targetJsonFile, MainAdBundle bundle13s) {
        // Writes only when the parent directory exists or can be created, and the lock on this
        // serializes concurrent saves. Only adDataMap is written; task and valid are not.
        if (Environment.getExternalStorageDirectory() != null) {
            File target = new File(targetJsonFile);

            if (target.getParentFile().exists() || target.getParentFile().mkdirs()) {
                synchronized (this) {
                    HsapLotteryAdJsonBean hsapLotteryAd = new HsapLotteryAdJsonBean();
                    hsapLotteryAd.setHsapAds(bundle13s.adDataMap);

                    Gson newBundle = new Gson();
                    //保存到本地
                    FileUtils.writeStringToFile(newBundle.toJson(hsapLotteryAd), target.toString());
                }
            }
        }

    }

    /*
    读取包
     */
    public MainAdBundle loadBundle(String targetJsonFile) {
        // An empty path gives null without reading, and a parse failure gives null because both
        // exception types are swallowed.
        MainAdBundle adDataMap = null;

        if (targetJsonFile.isEmpty()) {
            adDataMap = null;
        } else {

            String jsonStr = FileUtils.readFile(targetJsonFile);

            Gson gson = new Gson();
            HsapLotteryAdJsonBean hsapLotteryAd = null;
            try {
                hsapLotteryAd = gson.fromJson(jsonStr, HsapLotteryAdJsonBean.class);
            } catch (JsonSyntaxException e) {
            } catch (Exception e) {
            }

            if (hsapLotteryAd != null) {
                adDataMap = new MainAdBundle();
                adDataMap.adDataMap = hsapLotteryAd.getHsapAds();
            } else {
                adDataMap = null;
            }

        }

        return adDataMap;
    }
}
