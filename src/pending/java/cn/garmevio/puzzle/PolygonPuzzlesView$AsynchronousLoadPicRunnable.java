package cn.garmevio.puzzle;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.puzzle.info.PolygonImageInfo;

/**
 * Worker that loads every image, then applies effects. isLoading is true while it runs.
 */
class PolygonPuzzlesView$AsynchronousLoadPicRunnable implements Runnable
{
  final PolygonPuzzlesView view;
  private boolean recycleOld = false;
  
  public PolygonPuzzlesView$AsynchronousLoadPicRunnable(PolygonPuzzlesView polygonPuzzlesView, boolean recycleOld)
  {
    this.view = polygonPuzzlesView;
    this.recycleOld = recycleOld;
  }
  
  public void run()
  {
    view.isLoading = true;
    PolygonImageInfo tempInfo;
    Bitmap effectBmp;
    // All base bitmaps are loaded first, because the second pass builds effects from them.
    for (int i = 0; i < view.imageInfos.length; ++i)
    {
      tempInfo = view.imageInfos[i];
      view.processImage(tempInfo, this.recycleOld, false);
    }
    for (int i = 0; i < view.imageInfos.length; ++i)
    {
    	tempInfo = view.imageInfos[i];
      // Skips null slots, effectIndex of 0 or less, and images with no cached bitmap.
      if ((tempInfo == null) || (tempInfo.effectIndex <= 0) || 
        (tempInfo.cacheBitmap == null) || (tempInfo.cacheBitmap.bitmap == null)) continue;
      // The effect works on a mutable ARGB_8888 copy, so the cached base bitmap stays unchanged.
      effectBmp = MakeMixAndEffect.applyEffectItemAt(view.getContext(), tempInfo.cacheBitmap.bitmap.copy(Bitmap.Config.ARGB_8888, true), tempInfo.effectIndex, false);
      XqBitmapManager.release(tempInfo.effectCacheBitmap);
      tempInfo.effectCacheBitmap = null;
      tempInfo.effectCacheBitmap = XqBitmapManager.wrap(view.logTag, effectBmp);
      if (tempInfo.effectCacheBitmap == null) {
        continue;
      }
      tempInfo.effectCacheBitmap.setUsed(true);
      if (view.uiHandler == null) {
        continue;
      }
      // Each finished effect sends message 25. UiHandler merges queued repeats into one redraw.
      view.uiHandler.obtainMessage(25).sendToTarget();
    }
    
    if (view.onInitializeListener != null)
    {
      Handler pHandler = new Handler(Looper.getMainLooper());
      pHandler.post(new Runnable()
      {
        public void run()
        {
          // Re-checked on the main thread because the listener may be cleared in between.
          if (view.onInitializeListener != null) view.onInitializeListener.onInitFailed();
        }
      });
    }
    // Message 26 makes UiHandler recycle cache bitmaps and request layout.
    view.uiHandler.sendEmptyMessageAtTime(26, 200L);
    view.isLoading = false;
  }
}
