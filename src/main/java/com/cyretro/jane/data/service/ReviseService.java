/*
 * Runs once, on an IntentService worker thread, to correct the stored heights of category 12
 * previews. Each stored height is compared with the standard height from PreviewHelper, and only
 * the previews that differ are saved again.
 */
package com.cyretro.jane.data.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.blankj.utilcode.util.LogUtils;
import com.cyretro.jane.data.DataManager;
import com.cyretro.jane.data.config.impl.ConfigurationImpl;
import com.cyretro.jane.data.entity.Preview;
import com.cyretro.jane.data.protheus.PreviewHelper;

import java.util.List;

public class ReviseService extends IntentService {

  public static void start(Context context) {
    Intent intent = new Intent(context, ReviseService.class);
    context.startService(intent);

  }

  public ReviseService() {
    // The string passed to super names the IntentService worker thread.
    super("ReviseService");
  }

  @Override
  protected void onHandleIntent(@Nullable Intent intent) {
    LogUtils.d("ReviseService >>> handle intent");
    // Any exception from the revision is swallowed, so a failed pass simply leaves the revised
    // flag unset.
    try {
      reviseHeights();
    } catch (Exception ignored) {}
  }

  private void reviseHeights() {
    boolean revised = ConfigurationImpl.getInstance().isPreviewHeightRevised();
    int versionCode = ConfigurationImpl.getInstance().getVersionCode();
    // The revision runs only while the flag is unset and the stored version code is 50 or lower.
    if (!revised && versionCode <= 50) {
      LogUtils.d("ReviseService >>> Revise height");
      List<Preview> previews = DataManager.getInstance().listPreviewsInCategories(false, new int[]{12});
      // If the list is empty or null, the flag stays false and the check runs again on the next
      // start.
      if (previews != null && !previews.isEmpty()) {
        for (Preview preview : previews) {
          int realHeight = preview.getHeight();
          int standardHeight = PreviewHelper.getPreviewHeight(preview.getCategory(), preview.isVertical(), preview.getMeasure());
          if (realHeight != standardHeight) {
            preview.setHeight(standardHeight);
            DataManager.getInstance().saveOrUpdatePreview(preview);
            LogUtils.d("ReviseService >>> Revise height >>> preview.id = " + preview.getPreviewId());
          }
        }
        // The flag is set after the loop, so a pass that finishes marks the revision as done even
        // when no height needed to change.
        ConfigurationImpl.getInstance().setPreviewHeightRevised(true);
      }
    }
  }
}
