package cn.garmevio.puzzle;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.puzzle.info.PolygonImageInfo;

class JionPuzzlesView1$AsynchronousLoadPicRunnable implements Runnable {
	final JionPuzzlesView1 view;
	private boolean reload = false;
	private boolean showLoading = false;

	public JionPuzzlesView1$AsynchronousLoadPicRunnable(JionPuzzlesView1 view, boolean reload, boolean showLoading) {
		this.view = view;
		this.reload = reload;
		this.showLoading = showLoading;
	}

	public void run() {
		// cacheSuspended stays true for the whole pass and is cleared only as the last step.
		this.view.cacheSuspended = true;
		if (this.showLoading) {
			// 显示加载动画
			if (this.view.initListener != null) {
				Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.post(new JionPuzzlesView1$AsynchronousLoadPicRunnable$1(this));
			}
			// Cache is recycled only with showLoading, after the start callback is posted.
			this.view.recycleCache();
		}
		// First pass loads every entry; effects run in a second pass on the results.
		for (int i = 0; i < this.view.imageInfos.length; i++) {
			PolygonImageInfo info = this.view.imageInfos[i];
			JionPuzzlesView1.access$4100(this.view, info, this.reload, false);
		}
		for (int i = 0; i < this.view.imageInfos.length; i++) {
			PolygonImageInfo bean = this.view.imageInfos[i];
			if (bean != null) {
				// Only entries with a positive effectId and a loaded original get an effect.
				if (bean.effectId > 0 && bean.orgBitmap != null && bean.orgBitmap.bmp != null) {
					// The effect works on a mutable RGB_565 copy, so orgBitmap stays unchanged.
					Bitmap bmp = bean.orgBitmap.bmp.copy(Bitmap.Config.RGB_565, true);
					bmp = MakeMixAndEffect.applyEffectItemAt(this.view.getContext(), bmp, bean.effectId, false);
					// Old effect bitmap is recycled before the new one replaces it.
					XqBitmapManager.recycle(bean.effectBitmap);
					bean.effectBitmap = null;
					bean.effectBitmap = XqBitmapManager.create(this.view.cacheKey, bmp);
					// create may return null; then no lock and no repaint request.
					if (bean.effectBitmap != null) {
						bean.effectBitmap.setLocked(true);
						if (this.view.handler != null) {
							// One repaint request per image; the handler merges queued ones.
							this.view.handler.obtainMessage(25).sendToTarget();
						}
					}
				}
			}
		}
		// Exactly one end callback: onLoadFinished without showLoading, onReloaded with it.
		if (!this.showLoading) {
			// 显示加载完毕
			if (this.view.initListener != null) {
				Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.post(new JionPuzzlesView1$AsynchronousLoadPicRunnable$2(this));
			}
		} else if (this.view.initListener != null) {
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new JionPuzzlesView1$AsynchronousLoadPicRunnable$3(this));
		}
		this.view.handler.sendEmptyMessageAtTime(26, 200);
		this.view.cacheSuspended = false;
	}
}
