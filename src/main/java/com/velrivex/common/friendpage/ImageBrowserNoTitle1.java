/*
 * A full-screen image browser page that stacks a black mask, an ImageViewer, a page indicator and
 * a centred loading panel. Callers pass images through setImages, which records the count, hands
 * the images to the viewer, selects a page and refreshes the indicator. After that, the viewer's
 * switch callback keeps the indicator in step. The viewer's load callbacks show and hide the
 * spinner and status text. A long press offers to save the current bitmap as a JPEG. A back press
 * can run a delayed exit, during which `exiting` makes the page swallow all touches.
 */
package com.velrivex.common.friendpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.velrivex.common.photopicker.ImageStore;
import com.velrivex.common.photopicker.ImageViewer;
import com.velrivex.ctrls.BottomPopuWindow;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Constant;
import com.garnefen.circle.ViewOnClickAction;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ImageBrowserNoTitle1 extends BasePage
{
	private ImageViewer imageViewer;

	private LinearLayout loadingLayout;
	private ProgressBar progressBar;
	private TextView loadingText;

	/**
	 * Set only by the two setImages overloads. It selects the indicator mode in updateIndicator:
	 * dots for 2 to 9 images, a text counter for 10 or more, and nothing for 0 or 1.
	 */
	private int imageCount = 0;
	private TextView pageCounter;
	private LinearLayout dotContainer;

	/**
	 * This view is added before the viewer, so it sits beneath everything else. It fades in when
	 * the page is built and is hidden when the viewer's close control is clicked.
	 */
	private TextView maskView;

	private Handler handler = new Handler();

	/**
	 * Set true just before the Activity back press runs. From then on onInterceptTouchEvent claims
	 * every touch, so children no longer react while the page closes.
	 */
	private boolean exiting = false;

	/**
	 * When false, onBack returns false at once and schedules no delayed exit.
	 */
	private boolean closeAnimEnabled = true;


	/**
	 * 发送按钮点击监听器
	 */
	public interface OnSendClickListener
	{
		void onSendClick();
	}


	public interface BtnEventListener
	{
		void onPrimaryClick(String extra);

		void onSecondaryClick(String extra);
	}

    /**
     * A tap on the viewer closes this page through the shared CommunityLayout instance. If that
     * instance is null, the tap does nothing.
     */
    private OnClickListener clickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (CommunityLayout.instance != null)
            {
                CommunityLayout.instance.closePopupPage(ImageBrowserNoTitle1.this);
            }
        }
    };

	public ImageBrowserNoTitle1(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		loadPids(context);
	}

	public ImageBrowserNoTitle1(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		loadPids(context);
	}

	public ImageBrowserNoTitle1(Context context)
	{
		super(context);

		loadPids(context);
	}

	/**
	 * Builds every child view and is called from all three constructors. The order of the addView
	 * calls sets the stacking order: mask, viewer, page counter, dots, and the loading panel on
	 * top.
	 */
	private void loadPids(Context context)
	{
		//遮罩
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.maskView = new TextView(context);
		this.maskView.setBackgroundColor(Color.BLACK);
		this.addView(this.maskView, params);

		//图片浏览器
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imageViewer = new ImageViewer(context);
		this.addView(imageViewer, params);
		imageViewer.setShowTitle(false);
        imageViewer.setOnClickListener(clickListener);

		//页码
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The page counter and the dot row share the same bottom-centre spot, and updateIndicator
		// shows at most one of them.
		params.bottomMargin = Utils.scaleWidthPx(30);
		pageCounter = new TextView(context);
		pageCounter.setVisibility(GONE);
		pageCounter.setText("");
		pageCounter.setTextColor(Color.WHITE);
		pageCounter.setTextSize(14);
		this.addView(pageCounter, params);

		//圆点
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.bottomMargin = Utils.scaleWidthPx(30);
		dotContainer = new LinearLayout(context);
		dotContainer.setOrientation(LinearLayout.HORIZONTAL);
		this.addView(dotContainer, params);

		//进度条
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingLayout = new LinearLayout(context);
		this.addView(loadingLayout, params);
		loadingLayout.setOrientation(LinearLayout.VERTICAL);
		// The loading panel stays hidden until the viewer reports a load start.
		loadingLayout.setVisibility(View.GONE);

		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.gravity = Gravity.CENTER_HORIZONTAL;
		progressBar = new ProgressBar(context);
		loadingLayout.addView(progressBar, params1);

		params1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.gravity = Gravity.CENTER_HORIZONTAL;
		loadingText = new TextView(context);
		loadingText.setTextColor(0xffff0052);
		loadingText.setTextSize(12);
		loadingLayout.addView(loadingText, params1);
		loadingText.setVisibility(View.GONE);

		imageViewer.setOnCloseClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				maskView.setVisibility(GONE);
			}
		});

		imageViewer.setLoadListener(new ImageViewer.OnLoadListener()
		{

			@Override
			public void onProgress(int now, int max)
			{
				String tmp;
				// Values above 1024 are divided by 1024 with integer division before being joined
				// into the text. For example, now 3000 and max 5000 become 2 and 4.
				if (max > 1024)
				{
					tmp = ((now / 1024) + "") + ((max / 1024) + "");
				}
				else
				{
					tmp = (now + "") + (max + "");
				}

				loadingText.setVisibility(View.VISIBLE);
				loadingText.setText("" + tmp);
			}

			@Override
			public void onLoadStart(ImageStore.ImageInfo src)
			{
				loadingLayout.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				// The text line is shown only when a source is given and its path is not an
				// existing local file. For a file already on disk, only the spinner is shown.
				if (src != null && !new File(src.path).exists())
				{
					loadingText.setVisibility(View.VISIBLE);
					loadingText.setText("");
				}
				else
				{
					loadingText.setVisibility(View.GONE);
				}
			}

			@Override
			public void onLoadFinish(ImageStore.ImageInfo src, boolean success)
			{
				if (src != null && !success)
				{
					progressBar.setVisibility(View.GONE);
					loadingText.setVisibility(View.VISIBLE);
					if (src.path.startsWith("http://"))
					{
						loadingText.setText("图片下载失败！");
					}
					else
					{
						loadingText.setText("图片已删除！");
					}
				}
				else
				{
					loadingLayout.setVisibility(View.GONE);
				}
			}
		});

		imageViewer.setSwitchListener(new ImageViewer.OnSwitchListener()
		{
			@Override
			public void onSwitch(ImageStore.ImageInfo info, int index)
			{
				updateIndicator(index);
			}
		});

		// The popup appears only when the viewer has a current bitmap. Returning false leaves the
		// long press unconsumed.
		imageViewer.setOnLongClickListener(new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View arg0)
			{

				Bitmap bitmap = imageViewer.getCurBitmap();
				if (bitmap != null)
				{
					final BottomPopuWindow popuWindow = new BottomPopuWindow(getContext());
					popuWindow.addButton("", false, new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							int permission = R.integer.查看大图保存图片;
							popuWindow.dismiss();
							// The popup is dismissed whether or not the permission check for this
							// resource id passes. The save runs only if it passes.
							if (ViewOnClickAction.checkPermission(permission))
							{
								String path = imageViewer.getCurImage().path;
								File file = new File(getSavePath(path));
								// An earlier save is detected because getSavePath maps the same
								// path to the same file. If that file exists and the source path
								// contains .jpg, .jpeg, .png or .gif in any letter case, only the
								// path is shown. For example, "x/a.PNG" returns here, while a path
								// with none of these is saved again over the old file.
								if (file.exists())
								{
									// 已保存过的常见图片格式只提示保存路径
									if (!(path.toLowerCase().lastIndexOf(".jpg") == -1 && path.toLowerCase().lastIndexOf(".jpeg") == -1 && path.toLowerCase().lastIndexOf(".png") == -1 && path.toLowerCase().lastIndexOf(".gif") == -1))
									{
										Toast.makeText(getContext(), "" + getSavePath(path), Toast.LENGTH_SHORT).show();
										return;
									}
								}

								String savePath = getSavePath(imageViewer.getCurImage().path);
								file = new File(savePath);
								// The old file is removed so the bitmap below is written to a
								// fresh file.
								if (file.exists())
								{
									file.delete();
								}
								try
								{
									FileOutputStream outputStream = new FileOutputStream(file);
									// The image is always written as a quality-100 JPEG, which
									// matches the ".jpg" name. A failed write is caught silently,
									// and the toast and media scan still run.
									bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
									outputStream.flush();
									outputStream.close();
								}
								catch (Exception e)
								{
								}
								Toast.makeText(getContext(), "" + savePath, Toast.LENGTH_SHORT).show();
								Utils.scanMediaFile(getContext(), savePath);
							}
						}
					});
					popuWindow.show(ImageBrowserNoTitle1.this);
				}
				return false;
			}
		});

		this.showMask();
	}

	/**
	 * Builds the directory from the external storage path plus Constant.circleImageDir and creates
	 * it if missing. The file name comes from Utils.fileNameFromUrl with ".jpg" appended, so one
	 * url always maps to one file.
	 */
	private String getSavePath(String url)
	{
		String fullPath = Utils.getExternalStoragePath() + Constant.circleImageDir;
		File file = new File(fullPath);
		if (!file.exists())
		{
			file.mkdirs();
		}
		String fileName = Utils.fileNameFromUrl(url);
		return fullPath + "/" + fileName + ".jpg";
	}

	/**
	 * Rebuilds the dot row from scratch, leaving it empty when count is 1 or less. An index past
	 * the end is clamped to the last dot: count 3 with selectIndex 5 lights dot 2.
	 */
	private void showDots(int count, int selectIndex)
	{
		dotContainer.removeAllViews();
		if (count > 1)
		{
			selectIndex = selectIndex >= count ? count - 1 : selectIndex;
			for (int i = 0; i < count; i++)
			{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				if (i > 0)
				{
					params.leftMargin = Utils.scaleWidthPx(10);
				}
				ImageView view = new ImageView(getContext());
				view.setScaleType(ImageView.ScaleType.CENTER);
				if (i != selectIndex)
				{
					view.setImageResource(R.drawable.framework_dot_gray2);
				}
				else
				{
					view.setImageResource(R.drawable.framework_dot_light2);
				}
				dotContainer.addView(view, params);
			}
		}
	}

	/**
	 * With 2 to 9 images, dots are shown. With 10 or more, the text counter shows index+1 over the
	 * total, so index 0 of 12 reads "1/12". With 0 or 1 image, both are hidden.
	 */
	private void updateIndicator(int index)
	{
		if (imageCount > 1)
		{
			if(imageCount <= 9)
			{
				dotContainer.setVisibility(VISIBLE);
				pageCounter.setVisibility(GONE);
				// The dots are rebuilt only when their number differs from imageCount. Otherwise
				// they are recoloured in place, and an out-of-range index leaves the previous
				// highlight unchanged.
				if(dotContainer.getChildCount() != imageCount)
				{
					dotContainer.removeAllViews();

					for(int i = 0; i < imageCount; i++)
					{
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						if(i != 0)
						{
							params.leftMargin = Utils.scaleWidthPx(10);
						}
						ImageView view = new ImageView(getContext());
						if(i != index)
						{
							view.setImageResource(R.drawable.framework_dot_gray2);
						}
						else
						{
							view.setImageResource(R.drawable.framework_dot_light2);
						}
						dotContainer.addView(view, params);
					}
				}
				else
				{
					int childCount = dotContainer.getChildCount();
					if(index >= 0 && index < childCount)
					{
						for(int i = 0; i < childCount; i++)
						{
							ImageView view = (ImageView)dotContainer.getChildAt(i);
							if(i != index)
							{
								view.setImageResource(R.drawable.framework_dot_gray2);
							}
							else
							{
								view.setImageResource(R.drawable.framework_dot_light2);
							}
						}
					}
				}
			}
			else
			{
				dotContainer.setVisibility(GONE);
				pageCounter.setVisibility(VISIBLE);
				pageCounter.setText((index + 1) + "/" + imageCount);
			}
		}
		else
		{
			dotContainer.setVisibility(GONE);
			pageCounter.setVisibility(GONE);
		}
	}

	public int getCurSel()
	{
		return imageViewer.getCurSel();
	}

	public Bitmap getCurBitmap()
	{
		return imageViewer.getCurBitmap();
	}

	public void setCurBitmap(Bitmap curBitmap)
	{
		imageViewer.setCurBitmap(curBitmap);
	}

	public ArrayList<ImageStore.ImageInfo> getImages()
	{
		return imageViewer.getImages();
	}

	public int getImagesSize()
	{
		return imageViewer.getImages().size();
	}

	/**
	 * imageCount must be assigned before updateIndicator runs, because it decides which indicator
	 * appears.
	 */
	public void setImages(ImageStore.ImageInfo[] images, int sel)
	{
		this.imageCount = images.length;
		imageViewer.setImages(images);
		imageViewer.setSel(sel);
		updateIndicator(sel);
	}

	/**
	 * Converts a centre and size into edge coordinates. For example, centre (100,200) with size
	 * 50x80 gives left 75, top 160, right 125, bottom 240.
	 */
	public void zoomToCenter(float centerX, float centerY, float width, float height)
	{
		if (imageViewer != null)
		{
			imageViewer.setRectWithVelocity(centerX - width / 2, centerY - height / 2, centerX + width / 2, centerY + height / 2);
		}
	}

	public void setCloseAnimEnable(boolean b)
	{
		this.closeAnimEnabled = b;
	}

	/**
	 * 设置显示的图片集和要显示的页面
	 */
	public void setImages(String[] src, int sel)
	{
		this.imageCount = src.length;
		imageViewer.setImages(src);
		imageViewer.setSel(sel);
		updateIndicator(sel);
	}

	/**
	 * Fades the mask in over 200 ms. hideMask fades it out over 100 ms without fillAfter, so the
	 * mask returns to full opacity once that animation ends.
	 */
	private void showMask()
	{
		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
		alphaAnimation.setDuration(200);
		maskView.startAnimation(alphaAnimation);
	}

	private void hideMask()
	{
		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
		alphaAnimation.setDuration(100);
		alphaAnimation.setFillAfter(false);
		maskView.startAnimation(alphaAnimation);
	}

	public void setDownloadDir(String path)
	{
		imageViewer.setUrlImageCachePath(path);
	}

	@Override
	public void onRestore()
	{

	}

	@Override
	public void onClose()
	{
		// The viewer is released before the base page's own close logic runs.
		imageViewer.release();
		super.onClose();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (exiting)
		{
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Lets onBack schedule the delayed exit only once. Later calls, including the one the delayed
	 * onBackPressed may trigger, fall to the else branch and return false.
	 */
	boolean backHandled = false;

	@Override
	public boolean onBack()
	{
		if (closeAnimEnabled && imageViewer != null && !backHandled)
		{
			imageViewer.endScaleGesture();
			backHandled = true;
			// The 300 ms delay comes after ending the scale gesture and before the Activity back
			// press.
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					exiting = true;
					((Activity) getContext()).onBackPressed();
				}
			}, 300);
		}
		else
		{
			return false;
		}
		return true;
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		return false;
	}
}
