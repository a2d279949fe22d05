/*
 * Refreshes the "new material" red-dot flags for every category in a single background pass per
 * start. For each category it compares the current preview count with the count stored in the
 * red-dot configuration. When that count changes, it stores the new count and raises the
 * proportion, title and entrance tips.
 */
package com.cyretro.jane.data.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.cyretro.jane.data.DataManager;
import com.cyretro.jane.data.config.impl.RedDotConfigurationImpl;
import com.cyretro.jane.data.protheus.CategoryHelper;

public class RedDotConfigurationService extends Service {

  public static void start(Context context) {
    Intent intent = new Intent(context, RedDotConfigurationService.class);
    context.startService(intent);
  }

  public RedDotConfigurationService() {
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // The counting and configuration writes run on the shared DataManager executor, so
    // onStartCommand itself returns at once.
    DataManager.getInstance().getExecutor().execute(new Runnable() {
      @Override
      public void run() {
        for (int category : CategoryHelper.getCategoryOrder()) {
          updateRedDot(category, true);
          // Dual-proportion categories are counted twice, once with puzzle set to true and once
          // with it set to false, and each keeps its own stored count and tips.
          if (CategoryHelper.isDualProportion(category)) {
            updateRedDot(category, false);
          }
        }
      }
    });
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * If no count is stored yet (0 or less), the current count only becomes the baseline and no tips
   * are raised. If the stored count is 5 and the current count is 7, the 7 is stored and the tips
   * go up. A current count of 0 never changes a stored count.
   */
  private void updateRedDot(int category, boolean puzzle) {
    long count = DataManager.getInstance()
        .countPreviewsFiltered(16777233, null, category, puzzle, false);
    long repo = RedDotConfigurationImpl.getInstance().getMaterialRepoCount(category, puzzle);
    if (repo <= 0) {
      RedDotConfigurationImpl.getInstance().setMaterialRepoCount(category, puzzle, count);
    } else if (count > 0 && count != repo) {
      // new material arrived: remember the count and raise the red dots
      RedDotConfigurationImpl.getInstance().setMaterialRepoCount(category, puzzle, count);
      RedDotConfigurationImpl.getInstance().setMaterialRepoProportionTips(category, puzzle, true);
      RedDotConfigurationImpl.getInstance().setMaterialRepoTitleTips(category, true);
      RedDotConfigurationImpl.getInstance().setMaterialEntranceTips(category, puzzle, true);
    }
  }

  @Override
  @Nullable
  public IBinder onBind(Intent intent) {
    return null;
  }
}
