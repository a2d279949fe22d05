/*
 * Copies the bundled video templates and music out of the APK assets into the app's data folder,
 * off the main thread. On each start the service compares a stored "carried" flag, the number of
 * files on disk and the asset version. If any check fails, it submits a copy task to the shared
 * executor. Each task records success or failure in the configuration and then stops the service
 * once both kinds of asset pass their checks.
 */
package com.cyretro.jane.data.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.blankj.utilcode.util.FileUtils;
import com.cyretro.jane.data.DataManager;
import com.cyretro.jane.data.JaneDataConstant;
import com.cyretro.jane.data.config.Configuration;
import com.cyretro.jane.data.config.impl.ConfigurationImpl;
import com.cyretro.jane.data.protheus.AssetVersionHelper;
import com.cyretro.jane.data.utils.AssetManagerHelper;
import com.cyretro.jane.data.utils.MediaScannerHelper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class AssetsCarryService extends Service {

  private ExecutorService executor;
  private Configuration configuration;
  private String assetsPath;
  private String dataPath;

  public static void start(Context context) {
    Intent intent = new Intent(context, AssetsCarryService.class);
    context.startService(intent);
  }

  public AssetsCarryService() {
  }

  @Override
  public void onCreate() {
    // The executor and both root paths come from the shared DataManager, so the copy tasks run on
    // the same pool as other data work.
    configuration = ConfigurationImpl.getInstance();
    executor = DataManager.getInstance().getExecutor();
    assetsPath = DataManager.getInstance().getAssetRootDir();
    dataPath = DataManager.getInstance().getFakeAssetRootDir();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Both checks run on every start command, and each copy runs on the executor, so this method
    // returns without waiting for any file IO.
    carryVideoTemplate();
    carryMusic();
    // START_STICKY asks the system to restart the service if it is killed before the copies
    // finish.
    return START_STICKY;
  }

  private void carryVideoTemplate() {
    int assetVersion = AssetVersionHelper.readTemplateVersion();
    int version = configuration.getAssetTemplateVersion();
    // A copy is also forced when the packaged version is newer, for example asset version 3
    // against stored 2, even if the flag is set and all 10 files exist.
    if (!isVideoTemplateCarried() || assetVersion > version) {
      executor.submit(new CarryVideoTemplateTask(this,
          assetsPath,
          dataPath,
          configuration));
    }
  }

  private boolean isVideoTemplateCarried() {
    boolean isCarried = configuration.isAssetVideoTemplatesCarried();
    String folderDir = dataPath + JaneDataConstant.FOLDER.VIDEO_TEMPLATE_DIR;
    // listFilesInDir returns null when the folder does not exist yet, and that counts as not
    // carried.
    List<File> files = FileUtils.listFilesInDir(folderDir, false);
    // the bundled assets hold exactly 10 video templates
    return files != null && isCarried && files.size() == 10;
  }

  private void carryMusic() {
    int assetVersion = AssetVersionHelper.readMusicVersion();
    int version = configuration.getAssetMusicVersion();
    // The same rule applies as for templates: recopy when the flag, the file count or a newer
    // packaged version says so.
    if (!isMusicCarried() || assetVersion > version) {
      executor.submit(new CarryMusicTask(this,
          assetsPath,
          dataPath,
          configuration));
    }
  }

  private boolean isMusicCarried() {
    boolean isCarried = configuration.isAssetMusicsCarried();
    String folderDir = dataPath + "music";
    List<File> files = FileUtils.listFilesInDir(folderDir, false);
    // the bundled assets hold exactly 15 music files
    return files != null && isCarried && files.size() == 15;
  }

  private class CarryMusicTask implements Runnable {
    private final Context context;
    private final String assetsPath;
    private final String dataPath;
    private final Configuration configuration;
    CarryMusicTask(Context context,
        String assetsPath,
        String dataPath,
        Configuration configuration) {
      // Only the application context is kept, because the task outlives the onStartCommand call
      // that created it.
      this.context = context.getApplicationContext();
      this.assetsPath = assetsPath;
      this.dataPath = dataPath;
      this.configuration = configuration;
    }

    @Override
    public void run() {
      try {
        AssetManagerHelper.copyAssets(context, assetsPath + "music", dataPath);
        MediaScannerHelper.scanDirectory(dataPath + assetsPath + "music");
        // The flag is set only after both the copy and the .nomedia marking finish without an
        // IOException.
        configuration.setAssetMusicsCarried(true);
      } catch (IOException e) {
        configuration.setAssetMusicsCarried(false);
      }
      // Both tasks call this when they finish, so the service stops only after the later task sees
      // music and templates both complete; if a copy fails, the service keeps running.
      stopIfAllCarried();
    }
  }

  private class CarryVideoTemplateTask implements Runnable {
    private final Context context;
    private final String assetsPath;
    private final String dataPath;
    private final Configuration configuration;

    CarryVideoTemplateTask(Context context,
        String assetsPath,
        String dataPath,
        Configuration configuration) {
      this.context = context.getApplicationContext();
      this.assetsPath = assetsPath;
      this.dataPath = dataPath;
      this.configuration = configuration;
    }

    @Override
    public void run() {
      try {
        AssetManagerHelper.copyAssets(context, assetsPath + JaneDataConstant.FOLDER.VIDEO_TEMPLATE_DIR, dataPath);
        MediaScannerHelper.scanDirectory(dataPath + assetsPath + JaneDataConstant.FOLDER.VIDEO_TEMPLATE_DIR);
        configuration.setAssetVideoTemplatesCarried(true);
      } catch (IOException e) {
        configuration.setAssetVideoTemplatesCarried(false);
      }
      stopIfAllCarried();
    }
  }

  private void stopIfAllCarried() {
    if (isMusicCarried() && isVideoTemplateCarried()) {
      stopSelf();
    }
  }

  @Override
  @Nullable
  public IBinder onBind(Intent intent) {
    // Binding is not supported; clients only start this service.
    return null;
  }
}
