/*
 * Shows one full-screen image page with a select toggle in its bottom-right corner. bindImage
 * stores the ImageInfo and listener, clears the previous preview, then shows the image through
 * ImageBrowserView, or a centred error text when the file is missing. It then picks the button
 * images from PhotoPickerPage.displayMode and functionType. A click on the select button checks
 * the file, flips imageInfo.selected and asks the listener whether to keep the change; a click
 * anywhere else on the page or its browser view calls MainActivity.instance.onBackPressed.
 */
package cn.garmevio.pagePhotoPicker;

import com.velrivex.common.photopicker.ImageStore;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.apiManage.utils.log.PLog;
import com.velrivex.ctrls.ImageButton;
import cn.garmevio.jane.util.Utils;

import java.io.File;

public class FrameViewPage extends FrameLayout {

	// for logger
	private String tag = this.getClass().getName();

	private Context context;

	private FrameLayout.LayoutParams frameParams;
	/**
	 * Reused for several children; each child gets a fresh params object, so reassigning the field
	 * does not change views already added.
	 */
	private RelativeLayout.LayoutParams layoutParams;
	private TextView errorText;

	private RelativeLayout container;

	private ImageBrowserView browserView;

	ImageButton selectButton;

	/**
	 * This field and imageInfo are set only by bindImage and read by clickListener, so bindImage
	 * must run before the select button is used.
	 */
	Listener listener;

	ImageStore.ImageInfo imageInfo;

	interface Listener {
		/**
		 * 选中回调
		 *
		 * @param imageInfo
		 * @return 为true时保留选中状态的切换，为false时撤销切换
		 */
		boolean onImageSelected(ImageStore.ImageInfo imageInfo);
	}

	public FrameViewPage(Context context) {
		super(context);

		this.context = context;
		initViews();
	}

	/**
	 * Goes beyond an existence check. It returns false for a null or blank path, a directory, or a
	 * missing or empty file, then decodes only the header. BitmapFactory leaves outWidth and
	 * outHeight at -1 when it cannot decode, so a non-image file passes the file checks but fails
	 * here.
	 */
	final boolean isValidImage(String path) {
		if (path == null || path.trim().equals(""))
			return false;

		File file = new File(path);
		if (file.isDirectory()) return false;
		if (!file.exists() || file.length() == 0) return false;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// only the bounds are decoded, no bitmap is returned
		BitmapFactory.decodeFile(path, options);

		return !options.mCancel && options.outWidth != -1 && options.outHeight != -1;
	}

	private void initViews() {
		frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		container = new RelativeLayout(context);
		addView(container, frameParams);

		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		browserView = new ImageBrowserView(context);
		container.addView(browserView, layoutParams);

		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.rightMargin = Utils.scalePixel(16);
		layoutParams.bottomMargin = Utils.scalePixel(22);
		selectButton = new ImageButton(context, 2130838207, 2130838208);
		selectButton.setOnClickListener(clickListener);
		container.addView(selectButton, layoutParams);

		browserView.setOnClickListener(clickListener);
		setOnClickListener(clickListener);
	}

	/**
	 * Adds a new TextView on each call; only the latest is held in errorText, and that is the one
	 * bindImage removes before showing a new image.
	 */
	private void showErrorText() {
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		errorText = new TextView(context);
		errorText.setText("图片不存在或已被损坏");
		errorText.setTextColor(Color.WHITE);
		errorText.setTextSize(18);
		errorText.setGravity(Gravity.CENTER);
		container.addView(errorText, layoutParams);
	}

	/**
	 * Frees the preview's image through clearPreview; System.gc is only a request to the runtime.
	 * Runs on every bindImage and when the adapter destroys the page.
	 */
	public void recycle() {
		if (browserView != null) {
			browserView.clearPreview();
		}
		System.gc();
	}

	public void bindImage(ImageStore.ImageInfo imageInfo, Listener listener) {
		this.imageInfo = imageInfo;
		this.listener = listener;

		// Clears what the page showed before, so a rebound page keeps neither the old image nor
		// the old error text.
		recycle();
		container.removeView(errorText);

		if (browserView != null && this.imageInfo != null && this.imageInfo.path != null) {
			String path = this.imageInfo.path;
			// Only existence is checked here; the stricter decode test in isValidImage runs when
			// the user taps select.
			if (!TextUtils.isEmpty(path) && new File(path).exists()) {
				browserView.showImage(path);
			} else {
				showErrorText();
			}

		} else {
			if (this.imageInfo.path == null) {
				PLog.debug(tag, "mImageInfo.image==null");
			}
		}
		// When both modes are 0, the functionType branch runs second and its selected/unselected
		// images replace these.
		if (PhotoPickerPage.displayMode == 0){
			selectButton.setButtonImage(2130838205, 2130838206);
		}
		if (PhotoPickerPage.functionType == 0){
			// select button
			if (imageInfo.selected) {
				selectButton.setButtonImage(2130838204, 2130838204);
			} else {
				selectButton.setButtonImage(2130838203, 2130838203);
			}
		}

	}

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == selectButton) {
				// click to select
				if (isValidImage(imageInfo.path)) {
					// Flipped before the callback so the listener sees the new state.
					imageInfo.selected = !imageInfo.selected;
					// Without a listener the result is false, so the flip is undone below and the
					// selection never changes.
					boolean result = listener != null ? listener
						.onImageSelected(imageInfo) : false;
					if (result) {
						if (PhotoPickerPage.functionType == 0){
							if (imageInfo.selected) {
								selectButton.setButtonImage(2130838204, 2130838204);
							} else {
								selectButton.setButtonImage(2130838203, 2130838203);
							}
						}
					} else {
						// The listener refused, so the old state is restored and the button image
						// is left as it was.
						imageInfo.selected = !imageInfo.selected;
					}
				} else {
					Toast toast = Toast.makeText(getContext(), "无效图片，图片可能已经被删除", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} else {
				MainActivity.instance.onBackPressed();
			}
		}
	};
}
