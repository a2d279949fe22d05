/*
 * Holds the current picks of the photo picker: a title row with a hint and a "next" button showing
 * the count, above a horizontal strip of ThumbItem thumbnails. selectedImages and thumbItems are
 * kept in step. addImage appends to both, while deselectImage and removeThumb drop the entry and
 * its thumb and refresh the count. syncSelection reconciles the list with an array whose selected
 * flags changed elsewhere. A tap on the next button collects the paths, enforces minNumber and
 * passes them, with chooseTitle and styleBean, to the choose listener. clearList recycles bitmaps
 * and empties both lists.
 */
package cn.garmevio.pagePhotoPicker;

import com.velrivex.common.photopicker.ImageStore;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.apiManage.utils.log.PLog;
import com.velrivex.ctrls.ImageButton;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.jane.common.util.UtilsIni;

import java.util.ArrayList;

public class ImageList extends RelativeLayout {
	private String tag = this.getClass().getName();

	private Context context;

	private TextView hintText;
	private TextView countText;

	RelativeLayout confirmButton;
	private ImageButton nextButton;

	HorizontalScrollView thumbScroll;
	LinearLayout thumbContainer;

	private PhotoPickerPage.OnChooseImageListener chooseListener;
	private String chooseTitle;
	// 最多可选图片
	private int maxNumber = 1;
	// 最少选择图片数
	int minNumber = 1;

	// 已选中图片
	ArrayList<ImageStore.ImageInfo> selectedImages = new ArrayList<>();
	// 拼图正式用样式
	private boolean businessVideo = false;
	/**
	 * Passed unchanged to the choose listener on confirm.
	 */
	private StyleBean styleBean = null;

	/**
	 * One thumb per entry of selectedImages, in the same order; removeThumb finds a thumb by
	 * ImageInfo reference.
	 */
	private ArrayList<ThumbItem> thumbItems = new ArrayList<ThumbItem>();

	// 选中背景图
	BitmapDrawable background = null;

	public ImageList(Context context) {
		super(context);

		this.context = context;

		setupViews(context);
	}


	private void setupViews(Context context) {
		LayoutParams layoutParams;

		// clearList detaches this drawable and recycles its bitmap, so the list is not meant to be
		// drawn again after that.
		background = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(this.getResources(), 2130838143));
		background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		setBackgroundDrawable(background);

		// titles and confirm button at top
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout titleContainer = new RelativeLayout(context);
		addView(titleContainer, layoutParams);

		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Id 2 is the anchor for the BELOW rule that places the thumb strip under the title row.
		titleContainer.setId(2);

		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.topMargin = Utils.scalePixel(22);
		layoutParams.leftMargin = Utils.scalePixel(20);
		hintText = new TextView(context);
		// At construction businessVideo is false and maxNumber is 1, so this hint stands only
		// until setChooseMaxNumber rewrites it.
		if(businessVideo){
			hintText.setText("请选择"
				+ maxNumber
				+ "张图");
		} else {
			hintText.setText("最多"
				+ maxNumber
				+ "张能拼哦");
		}
		hintText.setTextColor(Color.WHITE);
		hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		titleContainer.addView(hintText, layoutParams);

		layoutParams = new RelativeLayout.LayoutParams(Utils.scalePixel(168), Utils.scalePixel(60));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.topMargin = Utils.scalePixel(22);
		layoutParams.rightMargin = UtilsIni.scalePixel(20);
		confirmButton = new RelativeLayout(context);
		confirmButton.setOnClickListener(clickListener);
		titleContainer.addView(confirmButton, layoutParams);

		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		nextButton = new ImageButton(context, 2130838199, 2130838200);
		confirmButton.addView(nextButton, layoutParams);

		// -2 is WRAP_CONTENT. The 116 px text, the 44 px count and its 8 px margin add up to the
		// 168 px button width (all scaled).
		layoutParams = new RelativeLayout.LayoutParams(Utils.scalePixel(116), -2);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		TextView btnText = new TextView(context);
		btnText.setText("下一步");
		btnText.setTextColor(Color.WHITE);
		btnText.setTextSize(13);
		btnText.setGravity(Gravity.CENTER);
		confirmButton.addView(btnText, layoutParams);

		layoutParams = new RelativeLayout.LayoutParams(Utils.scalePixel(44), -2);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.rightMargin = Utils.scalePixel(8);
		countText = new TextView(context);
		countText.setText("0");
		countText.setTextColor(0xfff5808e);
		countText.setTextSize(13);
		countText.setGravity(Gravity.CENTER);
		confirmButton.addView(countText, layoutParams);

		confirmButton.setOnClickListener(clickListener);

		// bottom thumbs area
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.BELOW, 2);
		thumbScroll = new HorizontalScrollView(context);
		thumbScroll.setHorizontalScrollBarEnabled(false);
		thumbScroll.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
		addView(thumbScroll, layoutParams);
		thumbScroll.setId(1);

		// -1 is MATCH_PARENT width; the height is fixed at 130 scaled units.
		layoutParams = new RelativeLayout.LayoutParams(-1, UtilsIni.scaleSize(130));
		thumbContainer = new LinearLayout(context);
		thumbContainer.setOrientation(LinearLayout.HORIZONTAL);
		thumbScroll.addView(thumbContainer, layoutParams);
	}

	/**
	 * Clears the flag and drops img from selectedImages, where contains and remove use equals. It
	 * then removes the thumb, which also refreshes the count. Called from a thumb's check button
	 * and from syncSelection.
	 */
	final void deselectImage(ImageStore.ImageInfo img) {
		if (img != null) {
			img.selected = false;
		}
		//如果现在选中的图片集包含这张图，就移除在外层集合中的
		if (selectedImages.contains(img)) {
			selectedImages.remove(img);
		} else {
			PLog.debug(tag, "!mChoosedImages.contains(img)");
		}
		removeThumb(img);
	}

	public void clearList() {
		PLog.debug("recycleBmb", " clearImageList() ");

		// The background is detached before its bitmap is recycled, so the view does not draw a
		// recycled bitmap.
		setBackgroundDrawable(null);
		if (background != null) {
			Bitmap mDrawableBmp = background.getBitmap();
			if (mDrawableBmp != null && !mDrawableBmp.isRecycled()) {
				mDrawableBmp.recycle();
			}
			PLog.debug("recycleBmb", " 回收选中背景mDrawable");
			background = null;
		}
		// Always takes index 0, so removing from the list during the loop skips nothing; each
		// thumb is detached, dropped and has its bitmap freed.
		while (thumbItems.size() > 0) {
			ThumbItem thumb = thumbItems.get(0);
			thumbContainer.removeView(thumb);
			thumbItems.remove(thumb);
			thumb.release();
		}
		thumbItems.clear();
		// The selected flags on the ImageInfo objects are left as they are.
		selectedImages.clear();
	}

	public void setStyleBean(StyleBean styleBean) {
		this.styleBean = styleBean;
	}

	public void addImage(final ImageStore.ImageInfo img) {
		if (img != null) {
			// Adds only while under the cap: with maxNumber 3, a fourth call shows the toast and
			// changes nothing.
			if (selectedImages.size() < maxNumber) {
				selectedImages.add(img);

				// add thumb
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = Gravity.CENTER_VERTICAL;
				ThumbItem thumb = new ThumbItem(getContext());
				thumbContainer.addView(thumb, layoutParams);
				thumbItems.add(thumb);
				thumb.bindImage(img);
				//图片上取消按钮的点击事件
				thumb.checkButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						deselectImage(img);
					}
				});
				// scroll to the newest thumb
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (thumbContainer.getWidth() >= thumbScroll.getWidth()) {
							thumbScroll.smoothScrollTo(thumbContainer.getWidth() - thumbScroll.getWidth(), 0);
						}
					}
				}, 20);

				// set select count
				countText.setText(thumbItems.size() + "");
			} else {
				Toast.makeText(context, "当前已选择了" + maxNumber + "张图片", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void setChooseListener(PhotoPickerPage.OnChooseImageListener listener) {
		this.chooseListener = listener;
	}

	/**
	 * For each image, one that is listed but no longer flagged is deselected, and one that is
	 * unlisted but flagged is added, subject to maxNumber. Entries whose flag matches their
	 * membership are untouched, and selected images missing from the array stay selected.
	 */
	public void syncSelection(ImageStore.ImageInfo[] images) {
		for (int i = 0; i < images.length; i++) {
			ImageStore.ImageInfo info = images[i];
			if (selectedImages.contains(info)) {
				//这个图片不是要保留的图片
				if (info.selected == false) {
					deselectImage(info);
				}
			} else {
				//如果这个图片被标记为选中
				if (info.selected == true) {
					addImage(info);
				}
			}
		}
	}

	public void confirmSelection(String[] selectedImages) {
		if (chooseListener != null) {
			// 回调接口返回信息
			chooseListener.onChooseImages(chooseTitle, selectedImages, styleBean);
		}
	}

	/**
	 * Compares by reference and stops at the first match, so removing inside the loop is safe. The
	 * count is refreshed even when no thumb matches.
	 */
	public void removeThumb(ImageStore.ImageInfo img) {
		// find the thumb item
		int count = thumbItems.size();
		for (int i = 0; i < count; i++) {
			ThumbItem thumb = thumbItems.get(i);
			if (thumb.getImageInfo() == img) {
				thumbContainer.removeView(thumb);
				thumbItems.remove(thumb);
				thumb.release();
				break;
			}
		}
		countText.setText(thumbItems.size() + "");
	}

	/**
	 * Returns null, not an empty array, when nothing is selected, so callers must check for null.
	 */
	public ImageStore.ImageInfo[] getSelImgs() {
		return selectedImages.size() > 0 ? selectedImages.toArray(new ImageStore.ImageInfo[selectedImages.size()]) : null;
	}

	/**
	 * 是否是拼图正式使用状态
	 */
	public void setBusinessVideo(boolean ask) {
		businessVideo = ask;
	}

	/**
	 * set the max number
	 */
	public void setChooseMaxNumber(int max) {
		// The hint wording depends on businessVideo at the moment of this call, so
		// setBusinessVideo has to come first.
		maxNumber = max;
		if (businessVideo) {
			hintText.setText("请选择"
				+ maxNumber
				+ "张图");
		} else {
			hintText.setText("最多"
				+ maxNumber
				+ "张能拼哦");
		}

	}

	/**
	 * set the min number
	 */
	public void setChooseMinNumber(int min) {
		// When min equals max the hint switches to the exact-count wording. setChooseMaxNumber
		// rewrites the hint, so this call must come after it.
		minNumber = min;
		if (maxNumber == minNumber) {
			hintText.setText("请选择"
				+ maxNumber
				+ "张图");
		}
	}

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == confirmButton) {
				// Paths keep selection order. With minNumber 2 and one image selected, the toast
				// shows and the listener is not called.
				String[] images = new String[selectedImages.size()];
				for (int i = 0; i < images.length; i++) {
					images[i] = selectedImages.get(i).path;
				}
				if (images.length < minNumber) {
					Toast.makeText(getContext(), "至少选择" + minNumber + "张图片", Toast.LENGTH_SHORT).show();
				} else {
					confirmSelection(images);
				}
			}
		}
	};
}
