/*
 * Fetches the "lottery" ad from NewestIReq on a background thread, turns the first usable entry
 * into an AdData, and caches it on storage as lottery.json plus a downloaded lottery.img under
 * lotteryDir. The single instance loads any earlier lottery.json when it is built, so the public
 * getters can answer from cachedAd before a new response arrives. requestAd compares the fresh
 * currentAd with cachedAd and rewrites the cache only when they differ; saveAd promotes currentAd
 * to cachedAd once the write succeeds. isAdReady needs fetched, a valid cachedAd and an existing
 * image file, and starts a download when the image is missing.
 */
package cn.garmevio.lottery;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.garmevio.adsense.api.NewestIReq;
import cn.garmevio.adsense.utils.StatisticsMonitor;
import cn.garmevio.jsonBean.AdData;
import cn.garmevio.jsonBean.HsapLotteryAdSenseBean;
import cn.garmevio.jane.common.util.BitmapUtils;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.util.SimpleOkHttpDownloadUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：jane版的抽奖选购
 */

public class JaneLottery {

    /**
     * Latest ad converted from the server response; saveAd persists it, and the download calls
     * take their picture URL from it.
     */
    private AdData currentAd;
    /**
     * Becomes true only when a non-null response arrives, so each fetchAd call before that starts
     * another request, and isAdReady stays false until then.
     */
    private boolean fetched = false;

    /**
     * Read by LotteryImageDownloadTask for its picture URL.
     */
    LotteryInfo lotteryInfo = null;
    private LotteryInfo cachedInfo = null;

    /**
     * Static and set in the constructor, so code that reads it, such as LotteryImageDownloadTask,
     * depends on getInstance having run first.
     */
    static String lotteryDir = null;
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile JaneLottery instance = null;

    /**
     * Ad last written to or read from lottery.json; every public getter answers from this field,
     * not from currentAd.
     */
    private AdData cachedAd;
    private JaneLottery(){
        // Must be set before readCachedAd, which builds the lottery.json path from it.
        lotteryDir = FileUtils.getSdcardPath() + "/PocoJane/appdata/Lottery/";
        cachedAd = readCachedAd();
    }

    public static JaneLottery getInstance(){
        if(instance == null) {
            synchronized (JaneLottery.class) {
                if (instance == null) {
                    instance = new JaneLottery();
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once; the request and any file writing run on a new thread.
     */
    public void fetchAd(final Context context){
        if(!fetched){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    requestAd();
                }
            }).start();
        }
    }


    /**
     * Ads are compared as Gson JSON. An unchanged ad keeps the cache and only refetches
     * lottery.img when FileUtils.isFileExists fails. A changed ad, or no cache at all, goes through saveAd. A
     * response with no usable ad clears both fields in memory but leaves lottery.json on disk.
     */
    private void requestAd(){
        HsapLotteryAdSenseBean ad = null;
        try{
            // Any exception is printed and leaves ad null, so nothing changes and fetched stays
            // false, which lets a later fetchAd try again.
            ad = NewestIReq.requestAdData("lottery",HsapLotteryAdSenseBean.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(ad != null){

            fetched = true;
            currentAd = toAdData(ad);
            if(currentAd != null){
                if(cachedAd != null){
                    Gson gson = new Gson();
                    // Compared through their Gson JSON strings, so two ads with the same field
                    // values count as unchanged.
                    if(!gson.toJson(currentAd).equals(gson.toJson(cachedAd))){
                        saveAd();
                    }else{
                        //检查图片是否存在。若不存在，下载。
                        String picPath = lotteryDir +"lottery.img";
                        if(!FileUtils.isFileExists(picPath)){
                            SimpleOkHttpDownloadUtils.getInstance().download(currentAd.getPic(),lotteryDir,"lottery.img", null, false, null);
                        }
                    }
                }else{
                    cachedAd = null;
                    saveAd();
                }
            }else{
                // Clears the in-memory ads only; lottery.json stays on disk and readCachedAd will
                // load it on the next start.
                cachedAd = null;
                currentAd = null;
            }
        }
    }

    /**
     * Writes currentAd as JSON to lottery.json; on success it becomes cachedAd and its picture is
     * downloaded to lottery.img, and on failure the file is deleted and cachedAd cleared.
     */
    private void saveAd(){
        FileUtils.makeDirs(lotteryDir);
        File saveLotteryDir = new File(lotteryDir);
        // Checked again after makeDirs, and if the directory still cannot be made nothing is saved
        // and cachedAd is left as it was.
        if(saveLotteryDir.exists() || saveLotteryDir.mkdir()){
            String savePath = lotteryDir + "lottery.json";
            File saveFile = new File(savePath);
            if(!saveFile.exists()){
                try{
                    saveFile.createNewFile();
                }catch (IOException e){
                    e.printStackTrace();
                    return;
                }
            }
            Gson gson = new Gson();
            String content = gson.toJson(currentAd);
            if(content != null) {
                boolean isSuccess = FileUtils.writeFile(content, saveFile.toString(), true);
                // Removing the partly written file keeps readCachedAd from loading it on the next
                // start.
                if(!isSuccess){
                    FileUtils.deleteFile(savePath);
                    cachedAd = null;
                }else{
                    cachedAd = currentAd;
                    SimpleOkHttpDownloadUtils.getInstance().download(currentAd.getPic(),lotteryDir,"lottery.img", null, false, null);

                }
            }
        }
    }

    /**
     * Returns null when lottery.json is missing or its JSON does not parse; only the constructor
     * calls it.
     */
    private AdData readCachedAd(){
        AdData savedAd = null;
        File savedFile = new File(lotteryDir + "lottery.json");
        String savedContent;
        Gson gson;
        if(savedFile.exists()){
            savedContent = FileUtils.readFile(savedFile.toString());
            if(!savedContent.isEmpty()){
                gson = new Gson();
                try{
                    savedAd = gson.fromJson(savedContent,AdData.class);
                }catch (JsonSyntaxException e){
                }
                if(savedAd == null){
                    return null;
                }
            }
        }
        return savedAd;
    }

    /**
     * Reports the response-level ad_monitor URLs before any validation, so they are reported even
     * when no AdData comes back. Only the first ads entry and its first adm entry are used; a
     * missing entry or data block gives null.
     */
    private AdData toAdData(HsapLotteryAdSenseBean data) {
        if (data != null) {
            List<String> ad_monitors = data.getAd_monitor();

            List<String> ad_monitor = StatisticsMonitor.formatUrls(ad_monitors);
            StatisticsMonitor.report(ad_monitor);
            List<HsapLotteryAdSenseBean.AdsBean> ads = data.getAds();
            if (ads == null || ads.isEmpty()) {
                return null;
            }
            HsapLotteryAdSenseBean.AdsBean adsBean = ads.get(0);
            if (adsBean == null) {
                return null;
            }

            AdData adData = new AdData();
            adData.setClick_monitor(StatisticsMonitor.formatUrls(adsBean.getClick_monitor()));
            adData.setShow_monitor(StatisticsMonitor.formatUrls(adsBean.getShow_monitor()));

            HsapLotteryAdSenseBean.AdsBean.DataBean dataBean = adsBean.getData();
            if (dataBean == null) {
                return null;
            }

            // An adm list with no entries yields no ad.
            List<String> adm = dataBean.getAdm();
            if (adm == null || adm.isEmpty()) {
                return null;
            }
            String url = URLDecoder.decode(adm.get(0));
            if(!TextUtils.isEmpty(url) && (url.startsWith("http") || url.startsWith("https"))){
                adData.setPic(url);
            }
            // A click URL that fails the prefix test leaves url unset, so the returned AdData
            // exists but isValidAd rejects it.
            String click = URLDecoder.decode(dataBean.getClick());
            if (!TextUtils.isEmpty(click) && (click.startsWith("http") || click.startsWith("https"))) {
                adData.setUrl(click);
            }

            return adData;
        }
        return null;
    }

    /**
     * Returns false and starts a background download when the image file is missing, so a caller
     * can ask again later.
     */
    public boolean isAdReady(){
        //图片和点击链接都有效，且图片已下载，才算就绪。
        boolean isReady = false;
        if(fetched && isValidAd(cachedAd)){
            if(FileUtils.isFileExists(lotteryDir+"lottery.img")){
                isReady = true;
            }else{
                downloadImage();
            }
        }
        return isReady;
    }

    /**
     * Takes the URL from currentAd, not cachedAd, and writes it to the same lottery.img name.
     */
    private void downloadImage(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                SimpleOkHttpDownloadUtils.getInstance().download(currentAd.getPic(),lotteryDir,"lottery.img", null, false, null);
            }
        }).start();
    }

    /**
     * Returns null when lottery.img is missing or cannot be decoded, and starts a download in that
     * case.
     */
    public Bitmap loadBitmap() {
        Bitmap b = BitmapUtils.loadBitmap(lotteryDir+"lottery.img");
        if(b == null){
            downloadImage();
        }
        return b;
    }

    public String getClickUrl() {
        return isValidAd(cachedAd)?cachedAd.getUrl():null;
    }

    public List<String> getClickMonitors(){
        // Unlike getClickUrl this does not require a valid ad; with no cached ad it returns a new
        // empty list.
        return cachedAd != null? cachedAd.getClick_monitor():new ArrayList<String>();
    }
    public List<String> getShowMonitors(){
        return cachedAd != null? cachedAd.getShow_monitor():new ArrayList<String>();
    }

    private boolean isValidAd(AdData ad){
        return (ad != null && !TextUtils.isEmpty(ad.getPic()) && (ad.getPic().startsWith("http://") || ad.getPic().startsWith("https://"))&& !TextUtils.isEmpty(ad.getUrl()) && (ad.getUrl().startsWith("http://") || ad.getUrl().startsWith("https://")));
    }
}
