/*
 * Displays a single image for the picker page. Still images go to a SimplePreviewV2, and files
 * ending in .gif or .GIF go to a GifView, both stacked in a container with a background and a
 * loading spinner. showImage switches visibility between the two views and, for GIFs, sizes the
 * GifView to fit the screen. dispatchTouchEvent follows each gesture: a press released without
 * moving more than 10 px is treated as a tap that calls MainActivity.instance.onBackPressed, and
 * every event still goes on to the children.
 */
package cn.garmevio.pagePhotoPicker;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.garmevio.ImageBrowserPage.SimplePreviewV2;
import cn.garmevio.gif.GifView;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.util.Utils;

public class ImageBrowserView extends RelativeLayout {
	private String tag = "ImageBrowserView";
	private Activity activity;
	private Context context;

	private RelativeLayout previewContainer;
	private SimplePreviewV2 preview;
	private GifView gifView;
	ProgressBar loadingBar;

	private float downX = 0, downY = 0;
	private boolean moved = false;

	/**
	 * Created along with the view, so posted work runs on the constructing thread's looper.
	 */
	Handler handler = new Handler();

	public ImageBrowserView(Context context) {
		super(context);
		this.context = context;
		activity = MainActivity.instance;
		initViews();
	}

	private void initViews() {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		previewContainer = new RelativeLayout(context);
		previewContainer.setBackgroundResource(2130838190);
		addView(previewContainer, layoutParams);

		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		preview = new SimplePreviewV2(context);
		previewContainer.addView(preview, layoutParams);

		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		gifView = new GifView(context);
		// Default GIF size, kept for any GIF that showImage does not resize.
		gifView.setShowDimension(Utils.scaleSize(280), Utils.scaleSize(400));
		gifView.setScaleType(2);
		previewContainer.addView(gifView, layoutParams);
		gifView.setVisibility(View.GONE);

		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingBar = new ProgressBar(context);
		previewContainer.addView(loadingBar, layoutParams);
		loadingBar.setVisibility(View.GONE);
	}

	public void clearPreview() {
		PLog.debug("recycleBmb2", "清除ViewPage 中的 mPreview.ClearAll() ");
		if (preview != null)
			preview.ClearAll();
	}

	public void showImage(String path) {
		if (path.endsWith(".gif") || path.endsWith(".GIF")) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);

			// Only GIFs wider than 250 px are resized; narrower ones keep whatever size the
			// GifView had last. Both clamps compute from the original size, which keeps the aspect
			// ratio. On a 1080x1920 screen a 2160x1080 GIF becomes 1080x540, and a 600x3000 GIF
			// becomes 384x1920.
			if (options.outWidth > 250) {
				int w = options.outWidth;
				int h = options.outHeight;

				// fit the gif into the screen, keeping its aspect ratio
				if (options.outWidth > Utils.getScreenWidth()) {
					w = Utils.getScreenWidth();
					h = options.outHeight * w / options.outWidth;
				}
				if (h > Utils.getScreenHeight()) {
					h = Utils.getScreenHeight();
					w = options.outWidth * h / options.outHeight;
				}
				gifView.setShowDimension(w, h);
				gifView.requestLayout();
			}
			gifView.setGifPath(path);
			gifView.setVisibility(View.VISIBLE);
			preview.setVisibility(View.GONE);
			// The spinner stays up until the GifView reports the load finished. The hide is posted
			// through handler, so it runs on the handler's thread whichever thread calls back.
			loadingBar.setVisibility(View.VISIBLE);
			gifView.setOnLoadFinishListener(new GifView.OnLoadFinishListener() {
				@Override
				public void onLoadFinish() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							loadingBar.setVisibility(View.GONE);
						}
					});
				}
			});

		} else {
			PLog.debug(tag, "pic  -- " + path);
			gifView.setVisibility(View.GONE);
			loadingBar.setVisibility(View.GONE);
			preview.setVisibility(View.VISIBLE);
			preview.setImage(path);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();

		int action = ev.getAction();
		if (action == MotionEvent.ACTION_MOVE) {
			if (Math.abs(x - downX) > 10 || Math.abs(y - downY) > 10) {
				moved = true;
			}
		} else if (action == MotionEvent.ACTION_DOWN) {
			downX = x;
			downY = y;
			moved = false;
		} else if (action == MotionEvent.ACTION_UP) {
			if (!moved) {
				MainActivity.instance.onBackPressed();
			}
		}

		return super.dispatchTouchEvent(ev);
	}
}
