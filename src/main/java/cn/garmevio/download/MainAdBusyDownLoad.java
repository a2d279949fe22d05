/*
 * Downloads the home-page ad images on a background thread and publishes them once every file has
 * arrived. Each run loads the cached bundle from disk, fetches a fresh bundle through
 * MainAdBusyResource when the network is connected, and compares the two. If the pictures or hide
 * flags differ, it queues a multi-file task into an "Adv_tmp" directory. Otherwise it copies only
 * links, monitors and hide flags onto the cached bundle and resaves its JSON. When the task
 * finishes, the callback points each picture at the final "Adv" directory, saves the JSON, renames
 * the temporary directory over the old one, marks the new bundle pending and posts a HomeResEvent.
 * setContext must be called before any start, and retryCount is shared between the callbacks and
 * the start methods.
 */
package cn.garmevio.download;

import android.content.Context;
import android.text.TextUtils;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.event.HomeResEvent;
import cn.garmevio.jane.common.download.DownLoadTask;
import cn.garmevio.jane.common.download.MultiHttpCallBack;
import cn.garmevio.jane.common.download.MutilDownLoadTask;
import cn.garmevio.jane.common.download.MutilDownloader;
import cn.garmevio.jsonBean.AdData;
import cn.garmevio.jsonBean.MainAdBundle;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.util.NetWorkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MainAdBusyDownLoad {

    /**
     * Lazily created singleton, built in getInstance.
     */
    private static MainAdBusyDownLoad instance;

    /**
     * Runnable of the most recently started thread; the start methods read its running flag to
     * decide whether a download is still in progress.
     */
    private DownloaderRunnable downloaderRunnable;
    /**
     * Needed for the connectivity check; while it is null, startDownloadThread creates no thread
     * at all.
     */
    private Context context;

    /**
     * Null until the first start, and the start methods treat null as "never started"; forced
     * starts also reset it to null after interrupting.
     */
    public Thread downloadThread = null;
    /**
     * Failed attempts since the last full success or explicit start; onPartFailed restarts only
     * while the count is below 3.
     */
    private int retryCount = 0;
    //批量下载监听回调
    private MultiHttpCallBack downloadCallback = new MultiHttpCallBack() {
        @Override
        public void onProgress(long mark, long downFileSizes) {

            super.onProgress(mark, downFileSizes);
        }

        @Override
        public void onAllFinished(Object tag) {
            String unique_id = (String) tag;
            // unique_id is the task's tag (its id), which is "Adv_tmp" for tasks built in downloadAds.
            // onDownloadComplete strips "_tmp" to find the final directory, e.g. root +
            // "PocoJane/appdata/Adv_tmp" becomes ".../Adv".
            String dirFile = FileUtils.getRootPath()  + "PocoJane/appdata/" + unique_id;
            PLog.log("AD download -> dirFile=>" + dirFile);
            // onDownloadComplete does nothing unless the network bundle's task is in state 6, so a
            // finish for another state publishes nothing.
            onDownloadComplete(dirFile);

            // Reset after a full finish so a later failure again gets the full number of restarts.
            retryCount = 0;
            super.onAllFinished(tag);
        }

        @Override
        public void onPartFailed(Object tag, int finished, int failed) {
            //下载失败，重新尝试下载
            retryCount++;
            // Traced: first failure makes 1 and restarts, second makes 2 and restarts, third makes
            // 3 and stops, so at most two restarts follow the first failure.
            if (retryCount < 3) {
                startDownloadThread();
                PLog.log("repeat download -> 重复第" + retryCount + "次下载");
            }
            MainAdBundle networkBundle = MainAdBusyResource.getInstance().getNetworkBundle();
            // The task is detached from downloadCallback only when its state is 6; in other states
            // it keeps the callback.
            if (networkBundle != null && networkBundle.task != null && networkBundle.task.getState() == 6) {
                networkBundle.task.callback = null;
            }

            super.onPartFailed(tag, finished, failed);
        }
    };

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Double-checked creation under the class lock, so only the first caller constructs the
     * instance.
     */
    public static MainAdBusyDownLoad getInstance() {
        if (instance == null) {
            synchronized (MainAdBusyDownLoad.class) {
                if (instance == null) {
                    instance = new MainAdBusyDownLoad();
                }
            }
        }
        return instance;
    }

    //重新開啟下載
    public void restartDownload() {
        // Performs the same steps as startDownload(true): it starts the first thread, or stops the
        // current one and always starts a new one, even when a run is in progress.
        retryCount = 0;

        if (downloadThread == null) {
            startDownloadThread();
            PLog.log("第一次下载");
        } else {
            if (downloaderRunnable != null) {
                if (downloaderRunnable.running) {
                    // This fetches from the server again, and only a task held by the bundle that
                    // refreshBundle returns is paused. That is the previously stored network
                    // bundle when the response fails or its ads serialize the same.
                    MainAdBundle networkBundle = MainAdBusyResource.getInstance().refreshBundle();
                    if (networkBundle != null && networkBundle.task != null) {
                        MutilDownloader.getInstance().pauseMultiTask(networkBundle.task);
                        // Detaches downloadCallback so the paused task's callback field no longer
                        // points at this object.
                        networkBundle.task.callback = null;
                        PLog.log("停止正在下载");
                    }
                    // Only changes the flag that startDownload(false) reads; run() sets it itself
                    // on entry and on exit.
                    downloaderRunnable.setRunning(false); // 停止t线程
                }
            }
            if (downloadThread != null) {
                // The old thread is interrupted and forgotten only if it is not already flagged as
                // interrupted; a new thread is started below in either case.
                if (!downloadThread.isInterrupted()) {
                    downloadThread.interrupt();
                    downloadThread = null;

                    PLog.log("下载线程");
                }
            }
            startDownloadThread();
            PLog.log("强制下载");
        }
    }

    //開啟下載
    public void startDownload(boolean isForce) {
        // With isForce true this follows restartDownload's steps; with false it starts only when
        // no thread was ever started or the last runnable has finished.
        retryCount = 0;

        if (isForce) {
            if (downloadThread == null) {
                startDownloadThread();
                PLog.log("第一次下载");
            } else {
                if (downloaderRunnable != null) {
                    if (downloaderRunnable.running) {
                        MainAdBundle networkBundle = MainAdBusyResource.getInstance().refreshBundle();
                        if (networkBundle != null && networkBundle.task != null) {
                            MutilDownloader.getInstance().pauseMultiTask(networkBundle.task);
                            networkBundle.task.callback = null;
                            PLog.log("停止正在下载");
                        }
                        downloaderRunnable.setRunning(false); // 停止t线程
                    }
                }
                if (downloadThread != null) {
                    if (!downloadThread.isInterrupted()) {
                        downloadThread.interrupt();
                        downloadThread = null;

                        PLog.log("下载线程");
                    }
                }
                startDownloadThread();
                PLog.log("强制下载");
            }
        } else {
            if (downloadThread == null) {
                startDownloadThread();
                PLog.log("第一次下载");
            } else {
                if (downloadThread != null) {
                    // A missing runnable or one still running means the previous run is treated as
                    // active, so the call is ignored; otherwise that run has ended and a new one
                    // starts.
                    if (downloaderRunnable == null || downloaderRunnable.running) {
                        PLog.log("下载任务正在下载");
                        return;
                    }
                    startDownloadThread();
                    PLog.log("下载任务已经完成，重新下载");
                }
            }
        }
    }

    public void startDownloadThread() {
        // Without a context, nothing starts, and downloadThread and downloaderRunnable keep their
        // previous values.
        if (context != null) {
            // Each start creates a new runnable and thread; the previous thread is not joined
            // here.
            downloaderRunnable = new DownloaderRunnable();
            downloadThread = new Thread(downloaderRunnable);
            downloadThread.start();
        }
    }

    /**
     * One pass of the flow: load the disk cache, refresh from the network, then compare and apply.
     */
    class DownloaderRunnable implements Runnable {

        /**
         * True from the start to the end of run(), and read by the start methods from the calling
         * thread.
         */
        private boolean running = false;

        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void run() {
            running = true;

            //读取本地缓存
            MainAdBusyResource.getInstance().loadCachedBundle();
            MainAdBundle cachedBundle = MainAdBusyResource.getInstance().getCachedBundle();

            // While offline, nothing is fetched or downloaded, and only the cache reload above
            // takes effect.
            if (NetWorkUtils.isConnected(context)) {

                MainAdBundle networkBundle = MainAdBusyResource.getInstance().refreshBundle();
                compareAndApplyAds(networkBundle, cachedBundle);

            }

            running = false;
        }

    }

    /**
     * Chooses between a full redownload (applyBundle) and an in-place update (syncAdDetails). A
     * full download happens when either bundle or map is null or empty, when the sizes differ, or
     * when any new entry fails to match. Each new key must exist in the old map, and its picture
     * base name and hide flag must equal those of some old entry, which need not have the same
     * key.
     */
    private void compareAndApplyAds(MainAdBundle newBundle, MainAdBundle oldBundle) {

        if (oldBundle == null || newBundle == null) {
            applyBundle(newBundle);
        } else {
            HashMap<String, AdData> oldBundleAdDataMap = oldBundle.getAdDataMap();
            HashMap<String, AdData> newBundleAdDataMap = newBundle.getAdDataMap();

            if (oldBundleAdDataMap == null || oldBundleAdDataMap.isEmpty() ||
                    newBundleAdDataMap == null || newBundleAdDataMap.isEmpty() ||
                    oldBundleAdDataMap.size() != newBundleAdDataMap.size()) {
                applyBundle(newBundle);
            } else {
                List<Boolean> isEqualList = new ArrayList<>();

                for (Map.Entry<String, AdData> entry : newBundleAdDataMap.entrySet()) {
                    String tKey = entry.getKey();
                    String tPicStr = null;
                    Boolean tHidePreItem = null;
                    if (entry.getValue() != null) {
                        if (!TextUtils.isEmpty(entry.getValue().getPic())) {
                            tPicStr = entry.getValue().getPic();
                        }
                    }
                    if (entry.getValue() != null) {
                        tHidePreItem = entry.getValue().isHidePreItem();
                    }

                    if (!TextUtils.isEmpty(tKey) && oldBundleAdDataMap.containsKey(tKey)) {
                        for (Map.Entry<String, AdData> newEntry : oldBundleAdDataMap.entrySet()) {
                            String nPicStr = null;
                            Boolean nHidePreItem = null;
                            if (newEntry.getValue() != null) {
                                if (!TextUtils.isEmpty(newEntry.getValue().getPic())) {
                                    nPicStr = newEntry.getValue().getPic();
                                }
                            }
                            if (newEntry.getValue() != null) {
                                nHidePreItem = newEntry.getValue().isHidePreItem();
                            }

                            try {
                                nPicStr = nPicStr.substring(nPicStr.lastIndexOf("/") + 1, nPicStr.lastIndexOf("."));
                                tPicStr = tPicStr.substring(tPicStr.lastIndexOf("/") + 1, tPicStr.lastIndexOf("."));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (!TextUtils.isEmpty(tPicStr) && !TextUtils.isEmpty(nPicStr) && nPicStr.equals(tPicStr)) {
                                boolean isShow = false;
                                // An entry only counts as equal when both hide flags match, so
                                // toggling the flag alone forces a full download.
                                if (tHidePreItem.booleanValue() == nHidePreItem.booleanValue()) {
                                    isShow = true;
                                } else {
                                    isShow = false;
                                }
                                if(isShow){
                                    isEqualList.add(true);
                                    break;
                                }
                            }
                        }
                    } else {
                        // A new key that is empty or absent from the old map ends the scan early,
                        // which leaves the list short and forces a full download.
                        break;
                    }
                }

                boolean isEqualData = false;
                // The list only ever receives true, so equality is decided by every new key having
                // added one entry.
                if (isEqualList.size() == newBundleAdDataMap.size()) {
                    isEqualData = true;

                    for (Boolean isEqual : isEqualList) {
                        isEqualData &= isEqual;
                    }

                } else {
                    isEqualData = false;
                }

                if (!isEqualData) {
                    applyBundle(newBundle);
                } else {
                    // The same images and flags mean the downloaded files are kept and only the
                    // details are refreshed.
                    syncAdDetails(oldBundle, newBundle);
                }
            }

        }
    }


    /**
     * A null bundle is ignored. If a pending bundle exists, its valid flag is set false before the
     * new download is queued.
     */
    private void applyBundle(MainAdBundle bundle) {
        MainAdBundle pendingBundle = null;
        if (bundle != null) {
            pendingBundle = MainAdBusyResource.getInstance().getPendingBundle();
            if (pendingBundle != null) {
                MainAdBusyResource.getInstance().setBundleValid(false);
            }
            downloadAds(bundle);
        }
    }

    //广告整体未变更，但是部分广告的链接、监测及显隐可能变更
    private void syncAdDetails(MainAdBundle oldBundle, MainAdBundle newBundle) {
        // First checks that every cached picture file still exists, and falls back to a full
        // applyBundle if any is missing.
        if (oldBundle != null && newBundle != null) {
            HashMap<String, AdData> oldBundleAdDataMap = oldBundle.getAdDataMap();
            HashMap<String, AdData> newBundleAdDataMap = newBundle.getAdDataMap();

            if (oldBundleAdDataMap != null && !oldBundleAdDataMap.isEmpty()) {
                List<Boolean> isExistList = new ArrayList<>();

                for (Map.Entry<String, AdData> entry : oldBundleAdDataMap.entrySet()) {
                    AdData oAdData = entry != null ? entry.getValue() : null;

                    if (oAdData != null) {
                        String oAdDataUrl = oAdData.getPic() != null ? oAdData.getPic() : null;

                        boolean isExist = FileUtils.isFileExists(oAdDataUrl);
                        isExistList.add(isExist);
                        PLog.log("本地图片是否存在：" + isExist);
                    }

                }

                boolean isExistData = false;
                // A null AdData in the old map adds nothing to the list, so the size check fails
                // and the bundle is treated as missing files.
                if (isExistList.size() == oldBundleAdDataMap.size()) {
                    isExistData = true;

                    for (Boolean isExist : isExistList) {
                        isExistData &= isExist;
                    }
                }

                if (!isExistData) {
                    applyBundle(newBundle);
                    return;
                }
            }

            if (oldBundleAdDataMap != null && !oldBundleAdDataMap.isEmpty() &&
                    newBundleAdDataMap != null && !newBundleAdDataMap.isEmpty()) {
                // For each new key, this finds the same key in the old map and copies url,
                // monitors and hide flag onto the old AdData in place. The local picture path is
                // left alone, and keys present in only one map are unchanged.
                for (Map.Entry<String, AdData> entry : newBundleAdDataMap.entrySet()) {
                    String nKey = (entry != null ? entry.getKey() : null);
                    AdData nAdData = (entry != null ? entry.getValue() : null);

                    for (Map.Entry<String, AdData> eEntry : oldBundleAdDataMap.entrySet()) {
                        String eKey = (eEntry != null ? eEntry.getKey() : null);
                        AdData eAdData = (eEntry != null ? eEntry.getValue() : null);

                        if (!TextUtils.isEmpty(nKey) && !TextUtils.isEmpty(eKey) && nKey.equals(eKey) &&
                                nAdData != null && eAdData != null) {
                            eAdData.setUrl(nAdData.getUrl());
                            eAdData.setClick_monitor(nAdData.getClick_monitor());
                            eAdData.setShow_monitor(nAdData.getShow_monitor());
                            eAdData.setHidePreItem(nAdData.isHidePreItem());
                        }
                    }

                }

                // Sets the same map object that was just changed in place.
                oldBundle.setAdDataMap(oldBundleAdDataMap);

                // Saved straight into the final Adv directory because no files are downloaded on
                // this path; the saved bundle is the old one, with its local picture paths.
                String tmpSaveDir = FileUtils.getRootPath()  + "PocoJane/appdata/Adv" + File.separator;
                String tmpSaveJsonDir = tmpSaveDir + "mainad.json";

                MainAdBusyResource.getInstance().saveBundle(tmpSaveJsonDir, oldBundle);
            }


        }
    }



    /*
        开始下载广告图片&下载完成后再提交缓存。
       */
    public void downloadAds(MainAdBundle bundle) {
        // Reuses bundle.task when it exists, and builds a new task only when there is none and the
        // map is not empty. With an empty map and no task, task stays null, and an empty bundle is
        // saved and set as pending instead.
        MutilDownLoadTask task;

        if (bundle.task != null || bundle.adDataMap.size() <= 0) {
            task = bundle.task;
        } else {
            task = new MutilDownLoadTask();
            // The fixed id also serves as the tag, which onAllFinished turns back into this
            // directory's path.
            task.id = "Adv" + "_tmp";
            task.setTag(task.id);

            String saveDir = FileUtils.getRootPath()  + "PocoJane/appdata/" + task.id + File.separator;

            for(Map.Entry<String, AdData> entry : bundle.adDataMap.entrySet()) {
                String key = entry.getKey();
                AdData adData = entry.getValue();
                // Entries with an empty key, null data or empty picture get no download item.
                if(!TextUtils.isEmpty(key) && adData != null){
                    String pic = adData.pic;

                    if(!TextUtils.isEmpty(pic)){
                        DownLoadTask item = new DownLoadTask();
                        item.setId(key);
                        item.setDownloadUrl(pic);
                        item.setDownloadFilePath(saveDir + toImageFileName(pic));
                        item.setDownloadState(4);
                        task.tasks.add(item);
                    }
                }
            }

            // Keeping the task on the bundle lets a later call resume it instead of rebuilding it.
            // onPartFailed and onDownloadComplete reach it through the network bundle, which is
            // this same object when called from compareAndApplyAds.
            bundle.task = task;
        }

        if(task != null) {
            // Every task, whether new or reused, reports to the shared downloadCallback.
            MutilDownloader.getInstance().resumeMultiTask(task, downloadCallback);
        } else {
            //没有广告数据
            String tmpSaveDir = FileUtils.getRootPath()  + "PocoJane/appdata/" + "Adv_tmp" + File.separator;
            String tmpSaveJsonDir = tmpSaveDir + "mainad.json";
            MainAdBundle mainAdBundle = new  MainAdBundle();
            MainAdBusyResource.getInstance().saveBundle(tmpSaveJsonDir, mainAdBundle);

            MainAdBusyResource.getInstance().setPendingBundle(mainAdBundle);
        }
    }

    //下载完成Call back
    public void onDownloadComplete(String saveRootDir) {
        if(saveRootDir != null) {
            // replace removes every "_tmp" in the path, not only a trailing one.
            String saveDir = saveRootDir.contains("_tmp") ? saveRootDir.replace("_tmp", "") : saveRootDir;
            saveDir += File.separator;
            saveRootDir += File.separator;

            PLog.log("AD download -> filePath=>" + saveDir);
            PLog.log("AD download -> rootPath=>" + saveRootDir);

            MainAdBusyResource instance = MainAdBusyResource.getInstance();
            MainAdBundle bundle = instance.getNetworkBundle();
            if(bundle != null && bundle.task != null && bundle.task.getState() == 6) {
                bundle.task.tasks.clear();
                bundle.task.finishedCount = 0;
                bundle.task = null;

                // A new bundle is built instead of editing the network bundle, so networkBundle
                // keeps its remote picture URLs for refreshBundle's next JSON comparison.
                MainAdBundle newBundle = new MainAdBundle();
                HashMap<String, AdData> tmpAdDataMap = bundle.adDataMap;

                if(tmpAdDataMap != null && tmpAdDataMap.size() > 0) {
                    Iterator<Map.Entry<String, AdData>> iterator = tmpAdDataMap.entrySet().iterator();

                    while(iterator.hasNext()) {
                        AdData adData = new AdData();
                        String key;
                        AdData value;
                        Map.Entry<String, AdData> aboutData = iterator.next();
                        key = aboutData.getKey();
                        value = aboutData.getValue();

                        adData.url = value.url;
                        adData.adBanner = value.adBanner;
                        adData.adShow = value.adShow;
                        adData.hidePreItem = value.hidePreItem;

                        adData.click_monitor = value.click_monitor;
                        adData.show_monitor = value.show_monitor;

                        String str = value.pic;
                        PLog.log("AD download -> str=>" + str);
                        // Points at the final Adv directory, while the file still sits in Adv_tmp
                        // until the rename below.
                        adData.pic = saveDir + this.toImageFileName(str);

                        if (value.pic != null && value.pic.indexOf("?") > 0) {
                            String param = value.pic.substring(value.pic.indexOf("?"), value.pic.length());
                            if (param != null && !param.trim().isEmpty()) {
                                adData.pic += param;
                            }
                        }

                        PLog.log("AD download -> data.pic=>" + adData.pic);

                        newBundle.adDataMap.put(key, adData);
                    }
                }

                // The JSON is written into the temporary directory first so it moves together with
                // the images in the rename.
                MainAdBusyResource.getInstance().saveBundle(saveRootDir + "mainad.json", newBundle);

                // When the path had no "_tmp", the files are already in place and nothing is
                // moved. Otherwise the old Adv directory is deleted and the temporary one is
                // renamed onto it.
                if(!saveRootDir.equals(saveDir)) {
                    File reDir = new File(saveDir);
                    if(reDir.exists()) {
                        PLog.log("LOADING","删除之前所有的文件夹" + reDir.getPath());
                        FileUtils.deleteDir(reDir.getPath());
                    }

                    File sFile = new File(saveRootDir);
                    sFile.renameTo(reDir);
                }

                // The pending bundle now holds local paths; cachedBundle changes only when a later
                // run reloads the renamed JSON.
                MainAdBusyResource.getInstance().setPendingBundle(newBundle);

                //广播
                EventBus.getDefault().post(new HomeResEvent("广告"));
            }
        }
    }

    public String toImageFileName(String url) {
        String raw = url;
        if(raw != null) {
            int pos = raw.lastIndexOf("/");
            if(pos != -1) {
                raw = raw.substring(pos + 1, raw.length());
            }

            if(!raw.endsWith(".zip") && !raw.endsWith(".json")) {
                pos = raw.lastIndexOf(".");
                if(pos != -1) {
                    raw = raw.substring(0, pos);
                    raw = raw + ".img";
                }
            }
        } else {
            raw = null;
        }

        return raw;
    }
}
