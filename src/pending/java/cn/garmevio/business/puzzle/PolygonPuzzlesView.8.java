package cn.garmevio.business.puzzle;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.jsonBean.PolygonVariableFgData;
import cn.garmevio.puzzle.PolygonCardData;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.utils.TimerFactory;
import cn.garmevio.utils.Utils;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class PolygonPuzzlesView extends View {
	private PolygonTemplate template;
	private PolygonVarFgInfo[] varFgInfos;
	private PolygonHeaderInfo headerInfo;
	public PolygonImageInfoV2[] imageInfos;
	private PolygonCardInfo[] cardInfos;
	private PolygonWaterInfo[] waterInfos;

	private String changeColor;
	public Rect bounds;
	private final int fixedSize;
	private final String cacheKey;
	private boolean bitmapsReady;
	private Object holder;
	private int selectedIndex;
	private int lastSelectedIndex;
	private int imageIndex;
	private int activeIndex;
	/**
	 * 移动时手指所在的图片序号
	 */
	private int hoverIndex;
	private boolean dragging;
	private boolean isDragging;
	private int downX;
	private int downY;
	private int baseOffsetX;
	private int baseOffsetY;
	private float startAngle;
	private int pivotOffsetX;
	private int endSlot;
	private int startIndex;
	private float scaleFactor;
	/**
	 * 按下时的图片序号
	 */
	private int activeIndex2;
	private boolean disableCache;
	private Handler handler2;
	private long lastImageTapTime;
	private long lastCardTapTime;
	private long lastTextTapTime;
	private long lastSignatureTapTime;
	private long downTime;
	private int colorValue;
	public boolean dirty;
	private TimerFactory timerFactory;
	private TimerFactory.OnTimerListener timerListener;
	private int timerId;
	private OnInitializeListener initListener;
	private OnItemClickListener itemClickListener;
	private OnTextClickListener textClickListener;
	Calendar calendar;
	/**
	 * 是否响应文字、卡片、二维码等点击
	 */
	private boolean canDown;
	/**
	 * 本次触摸是否算作点击
	 */
	private boolean clickCandidate;

	/**
	 * Shrinks r by Utils.toPixel(10) on every side. Returns null for a null rect or when the inset
	 * leaves no area. Example: a 30-wide rect with an inset of 20 gives left >= right, so null.
	 */
	public Rect insetRect(Rect r){
		Rect rect = null;
		if(r != null){
			rect = new Rect();

			rect.left = r.left + Utils.toPixel(10);
			rect.top = r.top + Utils.toPixel(10);
			rect.right =  r.right - Utils.toPixel(10);
			rect.bottom = r.bottom - Utils.toPixel(10);

			if(rect.left >= rect.right ||
					rect.top >= rect.bottom){
				rect = null;
			}
		}
		return rect;
	}

	/**
	 * A 6-digit hex color gets full alpha; an 8-digit one is used as ARGB. Example: "ff0000" gives
	 * 0xffff0000. If parsing fails, the water and card loops stop at once.
	 */
	public void setChangeAllColor(String color){
		colorValue =(int)(Long.parseLong("ff000000", 16) + Long.parseLong(color, 16));
		changeColor = color;
		boolean isValue = false;
		int col = -1;
		if(changeColor != null && !changeColor.equals("")){
			try{
				if(changeColor.length() == 8){
					col = Integer.parseInt(changeColor, 16);
				}else{
					col = Integer.parseInt(changeColor, 16) | 0xff000000;
				}
				template.waterColor = changeColor;
				isValue = true;
			}catch (NumberFormatException e){
			}
		}

		if(waterInfos != null && waterInfos.length > 0){
			for(int i = 0; i < waterInfos.length;i++){
				if(!isValue){
					break;
				}
				PolygonWaterInfo waterInfo = waterInfos[i];

				// The old cache entry is released first, and the tinted copy is stored under the
				// same cacheKey and pinned.
				XqBitmap bmp = waterInfo.bitmap;
				if(bmp != null && bmp.bitmap != null && !bmp.bitmap.isRecycled()) {
					Bitmap bitmap = MakeMixAndEffect.tint(bmp.bitmap, col);
					XqBitmapManager.release(bmp);
					waterInfo.bitmap = XqBitmapManager.create(cacheKey, bitmap);
					if(waterInfo.bitmap != null)
					{
						waterInfo.bitmap.setPinned(true);
					}
				}
			}
		}

		if(cardInfos != null && cardInfos.length > 0){
			for(int i = 0; i < cardInfos.length;i++){
				if(!isValue){
					break;
				}
				PolygonCardInfo cardInfo = cardInfos[i];
				if(cardInfo != null){
					if(cardInfo.cardData != null){
						cardInfo.cardData.thumberColor = col;
						cardInfo.cardData.textColor = col;
					}

					if(cardInfo.bitmaps != null && cardInfo.bitmaps.size() > 0){
						for(int j = 0; j < cardInfo.bitmaps.size();j++){
							XqBitmap bmp = cardInfo.bitmaps.get(j);

							if(bmp != null && bmp.bitmap != null && !bmp.bitmap.isRecycled()) {
								Bitmap bitmap = MakeMixAndEffect.tint(bmp.bitmap, col);
								// The old entry is released only if tint returned a new bitmap, so
								// a bitmap still in use is not released.
								if(bitmap != null && !bitmap.isRecycled() && !bitmap.equals(bmp.bitmap)){
									XqBitmapManager.release(bmp);
									XqBitmap xBitmap = XqBitmapManager.create(cacheKey, bitmap);
									if(xBitmap != null)
									{
										xBitmap.setPinned(true);
									}
									// Replacing in place at j keeps each bitmap at its position in
									// the list.
									cardInfo.bitmaps.remove(j);
									cardInfo.bitmaps.add(j, xBitmap);
								}
							}
						}
					}
				}
			}
		}

		if(varFgInfos != null && varFgInfos.length > 0){
			for(int i = 0; i < varFgInfos.length;i++) {
				PolygonVarFgInfo varFgInfo = varFgInfos[i];
				if (varFgInfo == null || varFgInfo.data == null) {
					continue;
				}

				varFgInfo.data.colorInt = col;

				if (varFgInfo.bitmap != null && varFgInfo.bitmap.bitmap != null && !varFgInfo.bitmap.bitmap.isRecycled()) {
					Bitmap bitmap = MakeMixAndEffect.tint(varFgInfo.bitmap.bitmap, col);

					if(bitmap == null || bitmap.isRecycled() || bitmap.equals(varFgInfo.bitmap.bitmap)){
						continue;
					}

					XqBitmapManager.release(varFgInfo.bitmap);
					varFgInfo.bitmap = XqBitmapManager.create(cacheKey, bitmap);
					if(varFgInfo.bitmap != null)
					{
						varFgInfo.bitmap.setPinned(true);
					}
				}
			}
		}
	}

	public void setIsCanDown(boolean isCanDown){
		canDown = isCanDown;
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touches fall through to the default handling until images, bounds and bitmaps are ready.
		if(imageInfos == null || bounds == null || !bitmapsReady){
			return super.dispatchTouchEvent(ev);
		}

		int actionType = ev.getAction();

		int x = (int)ev.getX();
		int y = (int)ev.getY();

		PolygonImageInfoV2 iinfo;
		Rect drawRect;
		switch(actionType){
			// activeIndex2 keeps the image under the finger for the whole gesture. clickCandidate
			// stays true until the finger moves or a second finger goes down.
			case MotionEvent.ACTION_DOWN:
				this.hoverIndex = -1;
				this.activeIndex2 = findImageAt(x, y);
				this.activeIndex = -1;
				invalidate();

				this.isDragging = false;
				this.dragging = false;
				this.clickCandidate = true;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			// getAction() is not masked, so the pointer index stays in the high bits; 261 and 262
			// are the down and up actions of the pointer with index 1.
			case 261:
				this.hoverIndex = -1;
				this.activeIndex = -1;
				invalidate();
				break;
			case MotionEvent.ACTION_POINTER_UP:
			case 262:
			case MotionEvent.ACTION_UP:
				// Dropping a dragged image onto a different slot swaps the two. The selection is
				// cleared and the listener gets -1 first.
				if (this.dragging) {
					int findIndex = this.findImageAt(x, y);
					if (findIndex != this.activeIndex2) {
						this.selectedIndex = -1;
						if(this.itemClickListener != null) {
							this.itemClickListener.onItemSelected(this.selectedIndex);
						}
						this.swapImages(this.activeIndex2, findIndex, false);
					}
				}

				if(this.clickCandidate) {
					// When canDown is false, only image selection responds. Text, card, QR code,
					// signature and header taps are skipped.
					if(canDown){
						lastSelectedIndex = selectedIndex;
						this.selectedIndex = this.findImageAt(x, y);
						this.imageIndex = this.findTextAt(x, y);
						int selCardIndex = this.findCardAt(x, y);
						int selQRCodeIndex = this.findQRCodeAt(x, y);
						int selSignatureIndex = this.findSignatureAt(x, y);
						PLog.log("signature","mSelSignatureIndex = "+selSignatureIndex);
						if(selSignatureIndex != -1) {
							// Each tap target (signature, text, card, QR code, header) ignores
							// repeat taps within 1 second of its own last accepted tap.
							long curTimeSM = Calendar.getInstance().getTimeInMillis();
							if (curTimeSM - lastSignatureTapTime > 1*1000) {
								lastSignatureTapTime = curTimeSM;
								if(this.itemClickListener != null) {
									this.itemClickListener.onItemLongPressed(selQRCodeIndex);
								}
							}
						}


						if (this.imageIndex != -1) {//文字
							long curTimeTV = Calendar.getInstance().getTimeInMillis();
							if (curTimeTV - lastImageTapTime > 1 * 1000) {
								lastImageTapTime = curTimeTV;
								if (lastSelectedIndex != -1 && selectedIndex != -1 && lastSelectedIndex == selectedIndex) {
									itemClickListener.onItemSelected(selectedIndex);
								}

								if (imageIndex != -1 && textClickListener != null) {
									this.textClickListener.onTextClick(imageIndex, this.template, bounds);
								}
							}
						} else if (selCardIndex != -1) {
							long curTimeT= Calendar.getInstance().getTimeInMillis();
							if (curTimeT - lastCardTapTime > 1*1000) {
								lastCardTapTime = curTimeT;
								if(this.itemClickListener != null && cardInfos[selCardIndex] != null && cardInfos[selCardIndex].cardData != null) {
									this.itemClickListener.onCardClick(selCardIndex, cardInfos[selCardIndex].cardData.card_maxCount,cardInfos[selCardIndex].cards);
								}
							}
						} else if(selQRCodeIndex != -1){

							long curTimeTV = Calendar.getInstance().getTimeInMillis();
							if (curTimeTV - lastTextTapTime > 1*1000) {
								lastTextTapTime = curTimeTV;
								if(this.itemClickListener != null) {
									this.itemClickListener.onCardLongClick(selQRCodeIndex);
								}
							}
						}else{

							if(this.selectedIndex != -1 &&this.itemClickListener != null) {
								this.dirty = true;
								// Restarts the 150 ms timer so that only the last of several quick
								// taps fires it.
								if(this.timerId != 0) {
									TimerFactory.cancel(this.timerId);
								}

								this.timerId = TimerFactory.start(this.timerListener, 150);
								this.itemClickListener.onItemSelected(this.selectedIndex);
							}
						}

						long curTime = Calendar.getInstance().getTimeInMillis();
						if (curTime - downTime > 1*1000) {
							downTime = curTime;
							if(isHeaderAt(x, y)) {//头像
								pickPhotos();
							}
						}

					}else {
						this.selectedIndex = this.findImageAt(x, y);
						if (this.itemClickListener != null) {
							this.dirty = true;
							if (this.timerId != 0) {
								TimerFactory.cancel(this.timerId);
							}

							this.timerId = TimerFactory.start(this.timerListener, 150);
							this.itemClickListener.onItemSelected(this.selectedIndex);
						}
					}
				}

				this.isDragging = false;
				this.dragging = false;
				// Only the image pressed on ACTION_DOWN is clamped.
				if(actionType == MotionEvent.ACTION_UP && this.activeIndex2 >= 0 && this.activeIndex2 < this.imageInfos.length) {
					PolygonImageInfoV2 iinfo2 = this.imageInfos[this.activeIndex2];
					Rect drawRect2 = iinfo2.drawRect;
					// 松手后把图片偏移限制在显示区域内
					if (iinfo2.offsetX > 0) {
						iinfo2.offsetX = 0;
					}

					if (iinfo2.offsetX < drawRect2.width() - iinfo2.bitmap.bitmap.getWidth() * iinfo2.scale) {
						iinfo2.offsetX = (int) (drawRect2.width() - iinfo2.bitmap.bitmap.getWidth() * iinfo2.scale);
					}

					if (iinfo2.offsetY > 0) {
						iinfo2.offsetY = 0;
					}

					if (iinfo2.offsetY < drawRect2.height() - iinfo2.bitmap.bitmap.getHeight() * iinfo2.scale) {
						iinfo2.offsetY = (int) (drawRect2.height() - iinfo2.bitmap.bitmap.getHeight() * iinfo2.scale);
					}
				}

				this.invalidate();
				this.clickCandidate = false;
				this.hoverIndex = -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if(this.activeIndex2 >= 0 && this.activeIndex2 < this.imageInfos.length) {
					iinfo = this.imageInfos[this.activeIndex2];
					drawRect = iinfo.drawRect;
					int pointCount = ev.getPointerCount();
					int dx;
					int dy;
					// A second finger cancels the drag and the click and starts a pinch.
					if(pointCount != 1) {
						// 双指缩放
						this.hoverIndex = -1;
						this.clickCandidate = false;
						this.dragging = false;
						int x0 = (int)ev.getX(0);
						int y0 = (int)ev.getY(0);
						int x1 = (int)ev.getX(1);

						int y1 = (int)ev.getY(1);
						dx = Math.abs(x0 - x1);
						dy = Math.abs(y0 - y1);
						int span = 0;
						if(dx > dy) {
							span = dx;
						} else {
							span = dy;
						}

						float angle = this.calcAngle(x0, y0, x1, y1);
						if(this.isDragging) {
							// Pinch scale is the start scale times the current span over the start
							// span (stored in startIndex), and never goes below minScale. Example:
							// start span 200, scale 1.0, now 300, so the scale becomes 1.5.
							iinfo.scale = this.scaleFactor * (float)span / (float)this.startIndex;
							if(iinfo.scale < iinfo.minScale) {
								iinfo.scale = iinfo.minScale;
							}

							// Shifts the offset so the point between the fingers stays put: with
							// pivotOffsetX 100 and scale 1.0 to 1.5, offsetX drops by 100*1.5-100
							// = 50.
							iinfo.offsetX = this.baseOffsetX - (int)(this.pivotOffsetX * iinfo.scale / this.scaleFactor - this.pivotOffsetX);
							iinfo.offsetY = this.baseOffsetY - (int)(this.endSlot * iinfo.scale / this.scaleFactor - this.endSlot);
						}

						// The first two-finger move only records the baseline: span, scale, the
						// pivot relative to the image, and the current offsets.
						if(!this.isDragging) {
							this.isDragging = true;
							this.startIndex = span;
							this.scaleFactor = iinfo.scale;
							// The midpoint between the fingers, relative to drawRect.
							baseOffsetX = (x0 < x1?x0:x1) + dx / 2 - drawRect.left;
							baseOffsetY = (y0 < y1?y0:y1) + dy / 2 - drawRect.top;
							this.pivotOffsetX = baseOffsetX - iinfo.offsetX;
							this.endSlot = baseOffsetY - iinfo.offsetY;

							this.baseOffsetX = iinfo.offsetX;
							this.baseOffsetY = iinfo.offsetY;
							this.startAngle = angle;
						}
					} else {
						int currentIndex = this.findImageAt(x, y);
						// hoverIndex is set only while the finger is over an image other than the
						// pressed one.
						this.hoverIndex = currentIndex != this.activeIndex2?currentIndex:-1;
						this.isDragging = false;
						if(this.dragging) {
							dx = x - this.downX;
							dy = y - this.downY;
							iinfo.offsetX = this.baseOffsetX + dx;
							iinfo.offsetY = this.baseOffsetY + dy;

							// A move of more than 5 px right or down ends the click.
							if(dx > 5 || dy > 5){
								this.clickCandidate = false;
							}
						}

						// The first single-finger move only records the start point and offsets.
						// Later moves add the distance to those offsets.
						if(!this.dragging) {
							this.baseOffsetX = iinfo.offsetX;
							this.baseOffsetY = iinfo.offsetY;
							this.downX = x;
							this.downY = y;
							this.dragging = true;
						}
					}

					this.invalidate();
				}
				break;
			default:
				return  super.dispatchTouchEvent(ev);
		}

		return  super.dispatchTouchEvent(ev);
	}

	// 两指连线的角度
	private float calcAngle(int x1, int y1, int x2, int y2) {
		int ax = Math.abs(x1 - x2);
		int ay = Math.abs(y1 - y2);
		int c = (int)Math.sqrt((double)(ax * ax + ay * ay));
		int rightY;
		int leftY;
		if(x1 < x2) {
			rightY = y2;
			leftY = y1;
		} else {
			rightY = y1;
			leftY = y2;
		}

		float angle;
		if(leftY < rightY) {
			angle = (float)(1.5707963267948966D + Math.acos((double)ay / c));
		} else {
			angle = (float)Math.acos((double)ax / c);
		}

		return y2 < y1 ? (float)(angle + 3.141592653589793D) : angle;
	}

	public void refresh() {
		this.invalidate();
	}

	public interface OnInitializeListener{
		public abstract void onInitStart();
		public abstract void onInitFinished();
	}

	public interface OnItemClickListener {
		public abstract void onItemSelected(int index);

		public abstract void onCardClick(int index,int selCount,List<CardInfo> value);

		public abstract void onCardLongClick(int index);

		public abstract void onItemLongPressed(int index);
	}

	public interface OnTextClickListener{
		public abstract void onTextClick(int index, PolygonTemplate data, Rect mBackBtnRect);
	}

	private class PolygonWaterInfo {
		Object data;
		XqBitmap bitmap;
		PointF[] points;
	}

	private class PolygonCardInfo {
		PolygonCardData cardData;
		List<CardInfo> cards;
		List<XqBitmap> bitmaps;
		HashMap<String,Integer> indexMap;

		int selected = 0;
		int index;
	}

	private class PolygonVarFgInfo {
		PolygonVariableFgData data;
		XqBitmap bitmap;
	}

	private class PolygonHeaderInfo {
		Object data;
		XqBitmap bitmap;
		PointF[] points;
	}

	private class PolygonQRCodeInfo {
		Object source;
		XqBitmap bitmap;
		PointF[] points;
	}


	private class SignatureInfo{
		PointF[] polygonPts;

		@Override
		public String toString() {
			return "SignatureInfo{" +
					"polygonPts=" + Arrays.toString(polygonPts) +
					'}';
		}
	}

	class AsynchronousLoadPicRunnable implements Runnable{
		private boolean force = false;

		public AsynchronousLoadPicRunnable(boolean force) {
			this.force = force;
		}

		@Override
		public void run() {
			// disableCache stays true while loading and applying effects.
			disableCache = true;
			// All images are loaded before any effect runs.
			for(int i = 0; i < imageInfos.length ;i++) {
				final PolygonImageInfoV2 info = imageInfos[i];
				loadImageInfo(info,force,false);
			}

			for(int i = 0; i < imageInfos.length ;i++) {
				final PolygonImageInfoV2 info = imageInfos[i];
				if(info == null){
					continue;
				}

				if(info.effect > 0 && info.bitmap != null && info.bitmap.bitmap != null){
					// The effect is run on an ARGB_8888 copy, so info.bitmap keeps the unprocessed
					// image.
					Bitmap bmp = MakeMixAndEffect.applyEffect(getContext(), info.bitmap.bitmap.copy(Bitmap.Config.ARGB_8888,true), info.effect,false);
					// The previous effect bitmap is released before it is replaced.
					XqBitmapManager.release(info.effectBitmap);
					info.effectBitmap = null;
					info.effectBitmap = XqBitmapManager.create(cacheKey, bmp);
					if(info.effectBitmap != null)
					{
						info.effectBitmap.setPinned(true);
						if(handler2 != null){
							handler2.obtainMessage(25).sendToTarget();
						}
					}
				}
			}

			if(initListener != null) {
				// Posted to the main looper so onInitFinished always runs on the UI thread. The
				// listener is checked again there because it may have been cleared in the
				// meantime.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(initListener != null) {
							initListener.onInitFinished();
						}
					}
				});
			}
			handler2.sendEmptyMessageAtTime(26,200);
			disableCache = false;

		}
	}
	private class MaskFgTask extends AsyncTask {
		int index;
		Bitmap source;
		int width;
		int height;
		boolean isForeground;
		PolygonPuzzlesView view;
		@Override
		protected Object doInBackground(Object[] p) {
			return buildMask(p);
		}

		@Override
		protected void onPostExecute(Object xqBitmap) {
			applyMask((XqBitmap) xqBitmap);
		}

		/**
		 * The parameter order must be index, source bitmap, width, height, isForeground. view must
		 * be set before execute.
		 */
		protected XqBitmap buildMask(Object... p){
			index = (int)p[0];
			source = (Bitmap) p[1];
			width = (int)p[2];
			height = (int)p[3];
			isForeground = (boolean)p[4];

			return view.createMask(index, source, width, height);
		}

		protected void applyMask(XqBitmap bitmap){
			view.setMaskFg(bitmap, isForeground);
			super.onPostExecute(bitmap);
		}
	}


	class MaskFgTaskRunnble implements  Runnable{
		int index;
		Bitmap source;
		int width;
		int height;
		boolean isForeground;
		Handler handler;
		PolygonPuzzlesView view;

		@Override
		public void run() {
			XqBitmap bitmap = view.createMask(index, source, width, height);
			// A message is sent only for a usable mask. handler and view must be set before run.
			if(bitmap != null && bitmap.bitmap != null && !bitmap.bitmap.isRecycled() ){
				handler.obtainMessage(1,bitmap).sendToTarget();
			}
		}
	}
}
