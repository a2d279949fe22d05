/*
 * Renders a cover-scaled, centred base thumbnail from the source bitmap on a background thread,
 * then makes one RGB_565 copy per effect entry, filtered for every entry after the first. Each
 * copy goes to the handler with its name, type and check flag. The handler runs setData on the
 * matching EffectIconView. The task writes page.pendingEffectIndex from the worker thread, and the
 * handler reads page.selectedIndex. Cancelling drops thumbnails still queued.
 */
package cn.garmevio.puzzle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.jsonBean.EffectItem;
import cn.garmevio.jane.util.Utils;

/**
 * Renders one thumbnail per entry in MakeMixAndEffect.effectItems and posts each to
 * styleItemContainer's child at the same position.
 */
class JionPage$MakeScrollViewItemTask extends AsyncTask<Object, Object, Object>
{
	final JionPage page;
	private boolean running = false;
	// Hands each rendered thumbnail back to the UI thread
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			// Results whose arg2 differs from the page's currently selected piece are dropped, so a
			// stale batch never overwrites newer thumbnails.
			if(msg.arg2 == page.selectedIndex) {
				switch(msg.what) {
					case 10: {
						ItemInfos infos = new ItemInfos();
						infos.thumb = (Bitmap) msg.obj;
						infos.name = msg.getData().getString("colorName");
						infos.icons = page.getIconsByType(msg.getData().getString("colorType"));
						((EffectIconView) page.styleItemContainer.getChildAt(msg.arg1)).setData(infos, msg.getData().getBoolean("check"));
					}
					break;
				}
			}
		}
	};

	JionPage$MakeScrollViewItemTask(JionPage page)
	{
		this.page = page;
	}

	@Override
	protected Object doInBackground(Object... params)
	{
		return renderItems(params);
	}

	protected Void renderItems(Object... params)
	{
		running = true;
		Bitmap bmp = (Bitmap) params[0];
		// Params must be ordered as bitmap, selected effect position, piece index; a missing or
		// mistyped entry throws here.
		int selectItem = (Integer) params[1];
		int index = (Integer) params[2];

		if(bmp != null) {
			int w = Utils.toPixels(94);
			int h = Utils.toPixels(90);
			// scale so the source fills the whole thumbnail, centred
			float scaleW = (float) w / (float) bmp.getWidth();
			float scaleH = (float) h / (float) bmp.getHeight();
			float scale = 0;
			// Picking the larger factor makes the image cover both sides; if w and h were 100, a
			// 200x100 source gives 0.5 and 1.0, so 1.0 is used and the width is cropped.
			if(scaleW > scaleH) {
				scale = scaleW;
			} else {
				scale = scaleH;
			}
			Matrix m = new Matrix();
			// Translating first centres the unscaled bitmap, so scaling about the thumbnail centre
			// keeps it centred.
			m.postTranslate((w - bmp.getWidth()) / 2f, (h - bmp.getHeight()) / 2f);
			m.postScale(scale, scale, w / 2f, h / 2f);
			Bitmap newBmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
			Canvas c = new Canvas(newBmp);
			c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setFilterBitmap(true);
			c.drawBitmap(bmp, m, p);
			for(int i = 0; i < MakeMixAndEffect.effectItems.size(); i++) {
				EffectItem item = MakeMixAndEffect.effectItems.get(i);
				String colorName = item.colorName;
				String colorType = item.colorType;
				Bitmap changeBmp = null;
				// Entry 0 gets no effect and falls through to a plain copy of the base.
				if(i > 0) {
					// A fresh copy is passed so newBmp stays unchanged for later entries.
					changeBmp = cn.garmevio.ImageEffect.MakeMixAndEffect.applyEffectItemAt(page.getContext(), newBmp.copy(Bitmap.Config.RGB_565, true), i, false);
				}
				Bitmap itemBmp;
				if(changeBmp != null && !changeBmp.isRecycled()) {
					// The copy handed to the handler is independent of changeBmp, which is
					// recycled at once.
					itemBmp = changeBmp.copy(Bitmap.Config.RGB_565, true);
					if(changeBmp != null && !changeBmp.isRecycled()) {
						changeBmp.recycle();
					}
				} else {
					itemBmp = newBmp.copy(Bitmap.Config.RGB_565, true);
				}
				boolean check = false;
				if(selectItem == i) {
					check = true;
					// Written on the worker thread while the UI thread may read the page.
					page.pendingEffectIndex = selectItem;
				}
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("colorName", colorName);
				data.putString("colorType", colorType);
				data.putBoolean("check", check);
				msg.setData(data);
				msg.what = 10;
				msg.arg1 = i;
				msg.arg2 = index;
				msg.obj = itemBmp;
				handler.sendMessage(msg);
			}
			// Safe to recycle only after the loop, since every message carries its own copy.
			if(newBmp != null && !newBmp.isRecycled()) {
				newBmp.recycle();
			}
		}
		running = false;
		return null;
	}

	@Override
	protected void onCancelled()
	{
		// Only messages not yet delivered are removed.
		handler.removeMessages(10);
		super.onCancelled();
	}
}
