/*
 * A started service that copies the bundled video templates and music out of the assets into the
 * app folder, using a pool of two threads. On each start, each copy is queued if any one holds:
 * its prefs flag is unset, the bundled version text is missing or differs from the app version, or
 * its target folder lists 10 files or fewer. Each task sets its flag true on success and false on
 * an IOException. The pool is built in onCreate and shut down in onDestroy. Shutdown still lets
 * queued copies finish.
 */
package cn.garmevio.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.jane.common.util.AssertManagerUtils;
import com.cyretro.jane.data.utils.AssetManagerHelper;
import com.cyretro.jane.data.utils.FilePathReviser;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.util.PrefsHelper;
import cn.garmevio.jane.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用于处理模板相关的拷贝等耗时的操作
 */

public class AssetsCarryService extends Service {

    private ExecutorService executor;

    @Override
    public void onCreate() {
        super.onCreate();
        // Two threads, so the template copy and the music copy can run at the same time.
        executor = Executors.newFixedThreadPool(2);
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Start-only: returning null means binding is not supported.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String oldVersion = AssertManagerUtils.readAssetText(this, "Bundle/version.txt");

        boolean videoTemplateFetched =  PrefsHelper.getInstance(this).getBoolean("is_video_template_carried");
        List<String> files0 = new ArrayList<String>();
        FileUtils.listFiles(Constant.APP_PATH + "Resource/Video/", files0);
        // Ensures a .nomedia marker in the app folder on every start.
        FileUtils.createFile(Constant.APP_PATH + ".nomedia");
        // Each start re-checks all four conditions, so a folder with too few files gets a new copy
        // even when the flag is set.
        if (!videoTemplateFetched || oldVersion == null || !oldVersion.equals(Utils.getAppVersion(this)) || files0.size() <= 10) {
            executor.submit(new CarryVideoTemplateTask(this));
        }

        boolean musicFetched = PrefsHelper.getInstance(this).getBoolean("is_music_carried");
        // 音乐处理，注意需要进行版本是否一致的校验。
        List<String> files = new ArrayList<String>();
        FileUtils.listFiles(Constant.APP_PATH +"Musics/", files);
        if (!musicFetched || oldVersion == null || !oldVersion.equals(Utils.getAppVersion(this)) || files.size() <= 10) {
            executor.submit(new CarryMusicTask(this));
        }

        // Returns the default Service result for this start.
        return super.onStartCommand(intent, flags, startId);
    }

    private static class CarryVideoTemplateTask implements Runnable {

        private Context context;

        CarryVideoTemplateTask(Context context) {
            // Holds the application context, so a queued task keeps no reference to the service.
            this.context = context.getApplicationContext();
        }

        @Override
        public void run() {
            try {
                AssetManagerHelper.copyAssets(context, FilePathReviser.trimTrailingSeparator("Resource/Video/"), Constant.APP_PATH);
                // The flag is set only after the whole copy returns without an IOException.
                PrefsHelper.getInstance(context).putBoolean("is_video_template_carried", true);
            } catch (IOException e) {
                PrefsHelper.getInstance(context).putBoolean("is_video_template_carried", false);
            }
        }
    }

    private static class CarryMusicTask implements Runnable {

        private Context context;

        CarryMusicTask(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public void run() {
            try {
                AssetManagerHelper.copyAssets(context, FilePathReviser.trimTrailingSeparator("Musics/"), Constant.APP_PATH);
                PrefsHelper.getInstance(context).putBoolean("is_music_carried", true);
            } catch (IOException e) {
                PrefsHelper.getInstance(context).putBoolean("is_music_carried", false);
            }
        }
    }
}
