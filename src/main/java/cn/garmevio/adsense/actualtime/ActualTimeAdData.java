/*
 * Fetches time-limited ads for a sidebar, a recommend slot and a share slot, and keeps the last
 * fetched recommend and share lists as JSON files under app storage. Server data arrives through
 * NewestIReq.requestAdData, is converted to AtAdBean lists by requestAds, is reconciled with the
 * cached file by loadAds, and is then trimmed by filterValid to ads whose time window contains the
 * current moment. The image helpers build a local ".img" file name from the last path segment of
 * the picture URL, so hasCachedImage, downloadImage and getImagePath agree on one path for a given
 * bean and directory. One lazily created instance holds all directory and file paths.
 */
package cn.garmevio.adsense.actualtime;

import android.text.TextUtils;

import cn.garmevio.adsense.api.NewestIReq;
import cn.garmevio.adsense.utils.StatisticsMonitor;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.common.util.DownloadUtils;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jsonBean.AtAdBean;
import cn.garmevio.jsonBean.HsapLotteryAdSenseBean;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 即时更新广告数据类
 */
public class ActualTimeAdData {
    /**
     * Volatile is required by the double-checked locking in getInstance, so a thread that skips
     * the lock still sees a fully constructed object.
     */
    private static volatile ActualTimeAdData instance = null;
    /**
     * The storage root is read once, when the single instance is constructed, and every derived
     * directory and file path is fixed from then on.
     */
    private String baseDir = FileUtils.getStorageRoot() + "PhotoApp/appdata/at_adv/";
    public String recommendDir = baseDir + "recommend/";
    public String shareDir = baseDir + "share/";
    private String recommendFile = recommendDir + "rmdAd.json";
    private String shareFile = shareDir + "shareAd.json";

    private ActualTimeAdData() {
        //Empty
    }

    /**
     * The outer null check avoids taking the lock once the instance exists; the inner check stops
     * two threads that both saw null from each creating an instance.
     */
    public static ActualTimeAdData getInstance() {
        if (instance == null) {
            synchronized (ActualTimeAdData.class) {
                if (instance == null) {
                    instance = new ActualTimeAdData();
                }
            }
        }
        return instance;
    }

    /**
     * throw NullPointerException if request data failed
     */
    public List<AtAdBean> getSidebarAds() throws NullPointerException {
        // When the app is ad-free no request is made and the caller gets null.
        List<AtAdBean> ads = null;
        if (!Configure.isAdFree()) {
            // Both sidebar positions are fetched in one request as a comma-separated position
            // list.
            List<AtAdBean> result = requestAds("sidebar_banner,sidebar_txt");
            ads = filterValid(result);
            // filterValid returns null both when the request failed and when no returned ad is
            // inside its time window, so the caller sees either case as this exception.
            if (ads == null) {
                throw new NullPointerException();
            } else if (ads.isEmpty()) {
                ads = null;
            }
        }
        return ads;
    }

    public AtAdBean getRecommendAd() {
        // This may hit the network and rewrite the cache file; only the first ad still inside its
        // time window is returned, or null.
        List<AtAdBean> ads = filterValid(loadAds("rmb", recommendFile, recommendDir));
        AtAdBean ad = null;
        if (ads != null) {
            try {
                ad = ads.get(0);
            } catch (Exception e) {
                //Empty
            }
        }
        return ad;
    }

    public AtAdBean getShareAd() {
        // Same flow as the recommend slot, using the share cache file.
        List<AtAdBean> ads = filterValid(loadAds("share", shareFile, shareDir));
        AtAdBean ad = null;
        if (ads != null) {
            try {
                ad = ads.get(0);
            } catch (Exception e) {
                //Empty
            }
        }
        return ad;
    }

    /**
     * Removes out-of-window ads from the passed list in place, so the caller's list object is
     * changed. It returns that same list if anything is left, and null for null, empty or fully
     * expired input.
     */
    private List<AtAdBean> filterValid(List<AtAdBean> origin) {
        List<AtAdBean> list = null;
        if (origin != null && !origin.isEmpty()) {
            Iterator<AtAdBean> iterator = origin.iterator();
            while (iterator.hasNext()) {
                AtAdBean bean = iterator.next();
                long beginTime = bean.getBeginTime();
                long endTime = bean.getEndTime();
                // Times are compared in seconds, and the window includes its start but excludes
                // its end: with begin 1000 and end 2000, now 1000 and 1999 are kept, while 999 and
                // 2000 are removed.
                long now = System.currentTimeMillis() / 1000;
                if (now < beginTime || now >= endTime) {
                    iterator.remove();
                }
            }
            if (!origin.isEmpty()) {
                list = origin;
            }
        }
        return list;
    }

    /**
     * With no fresh data this falls back to the cache, or to null when the cache is empty too;
     * fresh data is written to the file only when the cache is empty or holds a different number
     * of ads.
     */
    private List<AtAdBean> syncWithLocal(String pos, String path) {
        // 请求数据
        List<AtAdBean> data = requestAds(pos);
        // 读本地数据
        List<AtAdBean> local = readCachedAds(path);
        if (data == null || data.isEmpty()) {
            if (local == null || local.isEmpty()) {
                data = null;
            } else {
                data = local;
            }
        } else if (local != null && !local.isEmpty() && local.size() == data.size()) {
            for (int i = 0; i < data.size(); i++) {
                AtAdBean newAd = data.get(i);
                AtAdBean localAd = local.get(i);
                if (newAd != null && localAd != null) {
                    try {
                        if (newAd.getPos().equals(localAd.getPos())) {
                            newAd.getId().equals(localAd.getId());
                        }
                    } catch (Exception e) {
                        //Empty
                    }
                }
            }
            data = null;
        } else {
            saveAds(data, path);
        }
        return data;
    }

    /**
     * 处理逻辑：
     * 1.拉取数据失败
     * 1.1 本地无缓存，则不显示即时广告
     * 1.2 本地有缓存，则显示即时广告
     * 2.拉取数据成功
     * 2.1 本地无缓存，保存数据并显示即时广告
     * 2.2 本地有缓存
     * 2.2.1 本地缓存与拉取数据不一致，则更新本地缓存并显示即时广告
     * 2.2.2 本地缓存与拉取数据一致，则直接显示即时广告
     */
    private List<AtAdBean> loadAds(String pos, String path, String dir) {
        // 请求数据
        List<AtAdBean> data = requestAds(pos);
        // 读本地数据
        List<AtAdBean> local = readCachedAds(path);
        // A failed request or an empty list falls back to the cached list, and yields null when
        // the cache is also empty.
        if (data == null || data.isEmpty()) {
            if (local == null || local.isEmpty()) {
                data = null;
            } else {
                data = local;
            }
        } else if (local == null || local.isEmpty()) {
            // First successful fetch with no cache: the fresh list is written and returned.
            saveAds(data, path);
        } else {
            // Change is detected by comparing the Gson serializations of the two lists, so any
            // differing field or different ad order counts as new data.
            Gson gson = new Gson();
            String dataStr = gson.toJson(data);
            String localStr = gson.toJson(local);
            if (TextUtils.isEmpty(dataStr) || TextUtils.isEmpty(localStr)) {
                data = null;
            } else {
                if (!dataStr.equals(localStr)) {
                    saveAds(data, path);
                } else {
                    // The data is unchanged, so the cached list is returned and the file is not
                    // rewritten.
                    data = local;
                }
            }
        }
        return data;
    }

    /**
     * Returns null when the call throws, returns nothing, or carries no ads. It can return an
     * empty list when every item is null or lacks data. The response-level monitor URLs are sent
     * as soon as any response arrives, before the items are examined.
     */
    private List<AtAdBean> requestAds(String pos) {
        HsapLotteryAdSenseBean result = null;
        try {
            result = NewestIReq.requestAdData(pos, HsapLotteryAdSenseBean.class);
        } catch (Exception e) {
            //Empty
        }
        List<AtAdBean> ads = null;
        if (result != null) {
            StatisticsMonitor.sendMonitors(StatisticsMonitor.formatUrls(result.getAd_monitor()));
            ads = new ArrayList<>();
            List<HsapLotteryAdSenseBean.AdsBean> data = result.getAds();
            if (data != null && !data.isEmpty()) {
                for (HsapLotteryAdSenseBean.AdsBean item : data) {
                    if (item != null) {
                        AtAdBean bean = new AtAdBean();
                        bean.setId(item.getId());
                        bean.setPos(item.getPos());
                        bean.setBeginTime(Long.valueOf(item.getBegin_time()));
                        bean.setEndTime(Long.valueOf(item.getEnd_time()));
                        bean.setClickMonitor(StatisticsMonitor.formatUrls(item.getClick_monitor()));
                        bean.setShowMonitor(StatisticsMonitor.formatUrls(item.getShow_monitor()));

                        HsapLotteryAdSenseBean.AdsBean.DataBean dataBean = item.getData();
                        if (dataBean != null) {
                            // Text ads carry no picture; every other position must supply one.
                            if (!"sidebar_txt".equals(item.getPos())) {
                                // The first adm entry is URL-decoded with the single-argument
                                // decode, which uses the platform default encoding.
                                String pic = URLDecoder.decode(dataBean.getAdm().get(0));
                                if (TextUtils.isEmpty(pic)) {
                                    // One picture ad with an empty or non-http picture makes the
                                    // whole response yield null, rather than skipping just that
                                    // item.
                                    return null;
                                }
                                // Any URL starting with "https" also starts with "http", so the
                                // first test alone decides the outcome.
                                if (!pic.startsWith("http") && !pic.startsWith("https")) {
                                    return null;
                                }
                                bean.setPic(pic);
                            }
                            String clickUrl = dataBean.getClick();
                            if (!TextUtils.isEmpty(clickUrl)) {
                                bean.setClickUrl(URLDecoder.decode(clickUrl));
                            } else {
                                // A missing click URL is stored as an empty string rather than
                                // null.
                                bean.setClickUrl("");
                            }
                            bean.setDesc(dataBean.getDesc());
                            bean.setTitle(dataBean.getTitle());
                            ads.add(bean);
                        }
                    }
                }
            } else {
                ads = null;
            }
        }
        return ads;
    }

    /**
     * Parses the file text as a JSON list of AtAdBean. It returns null for missing or empty text,
     * malformed JSON, or an empty array.
     */
    private List<AtAdBean> readCachedAds(String path) {
        String data = FileUtils.readFile(path);
        List<AtAdBean> ads = null;
        if (!TextUtils.isEmpty(data)) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<AtAdBean>>() {
            }.getType();
            try {
                ads = gson.fromJson(data, type);
            } catch (JsonSyntaxException e) {
                //Empty
                return ads;
            }
            if (ads == null || ads.isEmpty()) {
                ads = null;
            }
        }
        return ads;
    }

    /**
     * Only non-empty lists are written. The result is what FileUtils.writeFile reports, or false
     * when nothing was written.
     */
    private boolean saveAds(List<AtAdBean> ads, String path) {
        boolean result = false;
        if (ads != null && !ads.isEmpty()) {
            Gson gson = new Gson();
            result = FileUtils.writeFile(gson.toJson(ads), path, true);
        }
        return result;
    }

    private String getImageName(AtAdBean bean) {
        String imgName = null;
        if (bean != null) {
            String pic = bean.getPic();
            try {
                imgName = pic.substring(pic.lastIndexOf("/") + 1, pic.lastIndexOf("."));
            } catch (Exception e) {
                //Empty
            }
        }
        return imgName;
    }

    /**
     * Checks only that the file exists, not its size or content.
     */
    public boolean hasCachedImage(AtAdBean bean, String dir) {
        boolean has = false;
        String name = getImageName(bean);
        if (!TextUtils.isEmpty(name)) {
            String imgName = dir + name + ".img";
            has = new File(imgName).exists();
        }
        return has;
    }

    /**
     * Creates the directory before downloading. The returned path is built from the name alone, so
     * it does not reflect whether downloadFile succeeded; it is null when no name can be derived.
     */
    public String downloadImage(AtAdBean bean, String dir) {
        FileUtils.makeDirs(dir);
        String name = getImageName(bean);
        String imgName = null;
        if (!TextUtils.isEmpty(name)) {
            String pic = name + ".img";
            DownloadUtils.downloadFile(bean.getPic(), dir, pic);
            imgName = dir + pic;
        }
        return imgName;
    }

    /**
     * Gives the same path downloadImage would use, without touching the disk.
     */
    public String getImagePath(AtAdBean bean, String dir) {
        String name = getImageName(bean);
        if (!TextUtils.isEmpty(name)) {
            return dir + name + ".img";
        } else {
            return null;
        }
    }

    public String getFileName(String url) {
        String name = null;
        try {
            name = url.substring(url.lastIndexOf("/") + 1, url.length());
        } catch (Exception e) {
            //Empty
        }
        return name;
    }

    public String getImageFileName(String pic) {
        String imgName = null;
        try {
            String name = pic.substring(pic.lastIndexOf("/") + 1, pic.lastIndexOf("."));
            imgName = name + ".img";
        } catch (Exception e) {
            //Empty
        }
        return imgName;
    }
}
