package cn.garmevio.puzzle;

import android.graphics.Bitmap;

import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.clipImagePage.ClipPage;
import cn.garmevio.imagecore.ImageUtils2Java;
import cn.garmevio.jane.util.BitmapFactoryUtils;
import cn.garmevio.jane.common.util.FileUtils;

import java.io.File;

/**
 * Shows a scaled copy of the clipped head at once, then saves the head to a fixed file on a
 * worker thread, which recycles it.
 */
class ClipCallback implements ClipPage.clipCallBack {
	
	final PolygonPuzzlesView view;
	
	ClipCallback(PolygonPuzzlesView polygonPuzzlesView) {
		view = polygonPuzzlesView;
	}

	@Override
	public void onClip(final Bitmap bitmap)
	{
		if (bitmap != null)
		{
			Thread saveThread = new Thread(new Runnable()
			{
				public void run()
				{
					File file = new File(FileUtils.getSdcardPath() + "PocoJane/appdata/Resource/ShareHead/pocouser.img");
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					ImageUtils2Java.saveImage(bitmap, 100, file.getPath());
					if (view.headerInfo != null)
					{
						// Path fields are written under headerInfo's lock.
						synchronized (view.headerInfo)
						{
							view.headerInfo.res = file.getPath();
							if (view.template != null) {
								view.template.headImage = file.getPath();
							}
							if (file.getPath() != null) {
								TextTempInfo.headImagePath = file.getPath();
							}
						}
					}
					if ((bitmap != null) && (!bitmap.isRecycled())) {
						bitmap.recycle();
					}
				}
			});
			
			// The old cache entry is released before storing the new one. The display copy is
			// RGB_565 at headerRect's size.
			XqBitmapManager.release(view.headerInfo.headerBitmap);
			Bitmap pBmp =  BitmapFactoryUtils.scaleBitmap(bitmap,
					view.headerRect.width(), view.headerRect.height(),Bitmap.Config.RGB_565);
			view.headerInfo.headerBitmap = XqBitmapManager.wrap(view.logTag, pBmp);
			saveThread.start();
			if( view.headerInfo.headerBitmap != null){
				view.headerInfo.headerBitmap.setRetained(true);
			}
			
			view.invalidate();
		}
	}
}
