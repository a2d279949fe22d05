/*
 * Starts the asset-to-database sync and waits for a "synced" broadcast to finish the job. The
 * receiver is registered in onCreate and removed in onDestroy. When the broadcast arrives, it
 * marks the database as created, copies the placeholder version into the real database version and
 * re-broadcasts completion. It then starts ReviseService and stops this service. A separate helper
 * can also dump the previews of each category to JSON files in the cache.
 */
package com.cyretro.jane.data.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.reflect.TypeToken;
import com.cyretro.jane.data.DataManager;
import com.cyretro.jane.data.config.Configuration;
import com.cyretro.jane.data.config.impl.ConfigurationImpl;
import com.cyretro.jane.data.entity.Preview;
import com.cyretro.jane.data.protheus.CategoryHelper;
import com.cyretro.jane.data.utils.CacheDirHelper;

import java.util.List;

public class SyncService extends Service {

  /**
   * ACTION_SYNCED is the internal signal that the sync finished; ACTION_BROADCAST_SYNCED tells
   * other listeners that the database is ready.
   */
  private static final String ACTION_SYNCED = "com.cyretro.jane.data.service.SyncService.Action.synced";
  private static final String ACTION_BROADCAST_SYNCED = "com.cyretro.jane.data.service.SyncService.Action.broadcast_synced";

  public static void sendSynced(Context context) {
    Intent intent = new Intent();
    intent.setAction(ACTION_SYNCED);
    context.sendBroadcast(intent);
  }

  public static void sendBroadcastSynced(Context context) {
    Intent intent = new Intent();
    intent.setAction(ACTION_BROADCAST_SYNCED);
    context.sendBroadcast(intent);
  }

  public static void start(Context context) {
    Intent intent = new Intent(context, SyncService.class);
    context.startService(intent);
  }

  /**
   * The helper waits 5 seconds on a plain thread, then writes one JSON file for each ordered
   * category. An interrupt during the wait skips every export.
   */
  private void syncAllInBackground() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          Thread.sleep(5000L);
          for (int category : CategoryHelper.getCategoryOrder()) {
            exportPreviews(category, CategoryHelper.getCategoryName(category));
          }
          // Categories 10, 7 and 12 are exported after the ordered list, with 7 and 12 written
          // under the fixed names "font" and "music".
          exportPreviews(10, CategoryHelper.getCategoryName(10));
          exportPreviews(7, "font");
          exportPreviews(12, "music");
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }).start();
  }

  /**
   * Before serializing, each preview's master puzzle resources are copied into its puzzle
   * resources. The list is written to cacheDir/DATA/<catalog>.json, with a TypeToken keeping the
   * element type of the List.
   */
  private void exportPreviews(int category, String catalog) {
    List<Preview> previews = DataManager.getInstance()
        .listPreviewsByType(0, true, new int[]{category});
    for (Preview preview : previews) {
      preview.setPuzzleResources(preview.getPuzzleResourcesMaster());
    }
    FileIOUtils.writeFileFromString(CacheDirHelper.getCacheDir(this, "DATA")
            + "/"
            + catalog
            + ".json",
        DataManager.getInstance()
            .getSerializer()
            .toJson(previews, new TypeToken<List<Preview>>() {
            }.getType()));
  }

  private BroadcastReceiver syncedReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      LogUtils.d("Receive broadcast of synced");
      Configuration configuration = ConfigurationImpl.getInstance();
      // The version is written only here, after the sync reports success, so an interrupted sync
      // leaves the database version unchanged.
      configuration.setDbCreated(true);
      configuration.setDbVersion(configuration.getDbVersionPlaceholder());
      sendBroadcastSynced(getApplicationContext());
      ReviseService.start(context);
      stopSelf();
    }
  };

  public SyncService() {
  }

  @Override
  public void onCreate() {
    // Registering the receiver here ensures it is listening before onStartCommand starts the sync
    // that will send the broadcast.
    registerReceiver(syncedReceiver, new IntentFilter(ACTION_SYNCED));
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    try {
      // Exceptions from syncAssets are dropped. The service then stays alive, because of
      // START_STICKY, until the synced broadcast stops it.
      DataManager.getInstance().syncAssets();
    } catch (Exception ignored) {}
    return START_STICKY;
  }

  @Override
  @Nullable
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onDestroy() {
    unregisterReceiver(syncedReceiver);
  }
}
