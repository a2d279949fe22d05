/*
 * Builds one cell of the selected-images strip: a 159 px square holding a 135 px centre-cropped
 * thumbnail, with a 62 px check button in the top-left corner. bindImage frees any previous bitmap
 * and loads a thumbnail for the new ImageInfo through ImageStore.loadThumbnail. release frees the
 * bitmap and nulls the view fields, so the item must not be bound or clicked afterwards.
 */
package cn.garmevio.pagePhotoPicker;

import com.velrivex.common.photopicker.ImageStore;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.apiManage.utils.log.PLog;
import com.velrivex.ctrls.ImageButton;
import cn.garmevio.jane.common.util.UtilsIni;

public class ThumbItem extends RelativeLayout {
	//缩略图
	public ImageView thumbView;
	//选中按钮
	public ImageButton checkButton;

	//缩略图位图
	private Bitmap thumbBitmap;

	public ImageStore.ImageInfo imageInfo;

	public ThumbItem(Context context) {
		super(context);

		RelativeLayout.LayoutParams rl_params = new RelativeLayout.LayoutParams(UtilsIni.scalePixel(159), UtilsIni.scalePixel(159));
		RelativeLayout rlContainer = new RelativeLayout(context);
		addView(rlContainer, rl_params);

		LayoutParams layoutParams = new LayoutParams(UtilsIni.scalePixel(135), UtilsIni.scalePixel(135));
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		thumbView = new ImageView(context);
		thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		rlContainer.addView(thumbView, layoutParams);

		layoutParams = new LayoutParams(UtilsIni.scalePixel(62), UtilsIni.scalePixel(62));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		checkButton = new ImageButton(context);
		// Right and bottom padding of 20 shrink the icon toward the top-left corner while the
		// whole 62 px square stays the touch area.
		checkButton.setPadding(0, 0, UtilsIni.scalePixel(20), UtilsIni.scalePixel(20));
		checkButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		checkButton.setButtonImage(2130838053,
			2130838053);
		rlContainer.addView(checkButton, layoutParams);
	}

	private void releaseThumb() {
		// The ImageView lets go of the bitmap before it is recycled, since drawing a recycled
		// bitmap fails.
		thumbView.setImageBitmap(null);
		if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
			thumbBitmap.recycle();
			PLog.debug("recycleBmb", "回收选中照片中的缩略图");
		}
		thumbBitmap = null;
	}

	public ImageStore.ImageInfo getImageInfo() {
		return imageInfo;
	}

	public void bindImage(ImageStore.ImageInfo img) {
		imageInfo = img;

		// The previous bitmap is recycled before the new one loads, so rebinding does not hold two
		// thumbnails.
		releaseThumb();

		if (imageInfo != null) {
			// decode thumb
			thumbBitmap = ImageStore.loadThumbnail(getContext(), imageInfo);
			thumbView.setImageBitmap(thumbBitmap);
		} else {
			thumbView.setImageBitmap(null);
		}
	}

	public void release() {
		releaseThumb();

		thumbView = null;
		checkButton = null;
		imageInfo = null;
	}
}
