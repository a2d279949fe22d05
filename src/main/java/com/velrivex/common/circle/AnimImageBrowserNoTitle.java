/*
 * Shows a full-screen image pager over a black backdrop, with a page indicator, a loading and
 * error panel, and a long-press menu that saves the current picture. It builds its child views,
 * then wires listeners on an AnimImageViewer that does the paging and loading. On each page
 * switch, animateToPage moves a display rectangle one grid cell so that the viewer can animate
 * back to the matching thumbnail. The rectangle is seeded by zoomToCenter, with column bounds set
 * in setImages(String[], int). Back first fades the viewer out, then after a delay blocks touches
 * and lets the activity handle back.
 */
package com.velrivex.common.circle;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.velrivex.ctrls.BottomPopuWindow;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Constant;
import com.garnefen.circle.ViewOnClickAction;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class AnimImageBrowserNoTitle extends BasePage
{
	/**
	 * Size in scaled pixels of one thumbnail cell; animateToPage shifts the rectangle by this
	 * amount per step.
	 */
	private static final int IMAGE_SIZE = Utils.getRealPixel(192);

	/**
	 * Number of images last passed to setImages; it drives both the indicator style and the grid
	 * width used in animateToPage.
	 */
	private int pageCount = 0;

	private AnimImageViewer imageViewer;

	private TextView overlayView;
	private TextView pageIndexView;
	private LinearLayout dotsLayout;

	private LinearLayout loadingLayout;
	private ProgressBar progressBar;
	private TextView messageView;

	public interface OnSendClickListener
	{
		void onSendClick();
	}

	public interface BtnEventListener
	{
		void onPrimaryClick(String path);

		void onSecondaryClick(String path);
	}

	private Handler handler = new Handler();

	public AnimImageBrowserNoTitle(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		loadPids(context);
	}

	public AnimImageBrowserNoTitle(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		loadPids(context);
	}

	public AnimImageBrowserNoTitle(Context context)
	{
		super(context);
		loadPids(context);
	}

	/**
	 * Current display rectangle handed to the viewer, seeded by zoomToCenter and shifted by
	 * animateToPage.
	 */
	private float rectLeft, rectTop, rectRight, rectBottom;
	/**
	 * Left and right edges of the first and last grid columns, used when a step wraps to another
	 * row.
	 */
	private float firstLeft, firstRight, lastLeft, lastRight;

	/**
	 * Builds the page from back to front: black overlay, viewer, page text and dots sharing the
	 * bottom slot, and a centred loading panel that starts hidden.
	 */
	private void loadPids(Context context)
	{
		RelativeLayout.LayoutParams fl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		overlayView = new TextView(context);
		overlayView.setBackgroundColor(0xff000000);
		addView(overlayView, fl);

		fl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		imageViewer = new AnimImageViewer(context);
		addView(imageViewer, fl);
		imageViewer.setShowTitle(false);
		// A plain tap on the viewer routes to the activity's back handling, which reaches onBack.
		imageViewer.setOnClickListener(backClickListener);

		// 页码文字
		fl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		fl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		fl.addRule(RelativeLayout.CENTER_HORIZONTAL);
		fl.bottomMargin = Utils.getRealPixel(30);
		pageIndexView = new TextView(context);
		pageIndexView.setVisibility(View.GONE);
		pageIndexView.setText("");
		pageIndexView.setTextColor(0xffffffff);
		pageIndexView.setTextSize(14);
		addView(pageIndexView, fl);

		fl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		fl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		fl.addRule(RelativeLayout.CENTER_HORIZONTAL);
		fl.bottomMargin = Utils.getRealPixel(30);
		dotsLayout = new LinearLayout(context);
		dotsLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(dotsLayout, fl);

		fl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		fl.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingLayout = new LinearLayout(context);
		addView(loadingLayout, fl);
		loadingLayout.setOrientation(LinearLayout.VERTICAL);
		loadingLayout.setVisibility(GONE);

		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.gravity = Gravity.CENTER_HORIZONTAL;
		progressBar = new ProgressBar(context);
		loadingLayout.addView(progressBar, ll);

		ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.gravity = Gravity.CENTER_HORIZONTAL;
		messageView = new TextView(context);
		messageView.setTextColor(0xffff0052);
		messageView.setTextSize(12);
		loadingLayout.addView(messageView, ll);
		messageView.setVisibility(View.GONE);

		imageViewer.setOnCloseClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				overlayView.setVisibility(View.GONE);
			}
		});
		imageViewer.setLoadListener(new AnimImageViewer.OnLoadListener()
		{
			@Override
			public void onGifLoading(final ImageStore.ImageInfo imageInfo)
			{
				loadingLayout.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);

				// The error line shows only when the image's path is not an existing file;
				// otherwise just the spinner is shown.
				if (imageInfo != null && !new File(imageInfo.path).exists())
				{
					messageView.setVisibility(View.VISIBLE);
					messageView.setText("");
				}
				else
				{
					messageView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onGifLoaded(final ImageStore.ImageInfo imageInfo, boolean result)
			{
				if (imageInfo != null && !result)
				{
					progressBar.setVisibility(View.GONE);
					messageView.setVisibility(View.VISIBLE);
					if(imageInfo.path.startsWith("http://"))
					{
						messageView.setText("图片下载失败！");
					}
					else
					{
						messageView.setText("图片已删除！");
					}
				}
				else
				{
					loadingLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onProgress(int progress, int total)
			{
				String progressStr = "";
				// Totals above 1024 are shown divided by 1024 with integer division, e.g. progress
				// 3000 of total 5000 gives 2 and 4.
				if (total > 1024)
				{
					progressStr = (progress / 1024) + "" + (total / 1024) + "";
				}
				else
				{
					progressStr = progress + "" + total + "";
				}
				messageView.setVisibility(View.VISIBLE);
				messageView.setText(progressStr + "");
			}
		});
		imageViewer.setSwitchListener(new AnimImageViewer.OnSwitchListener()
		{
			@Override
			public void onSwitch(ImageStore.ImageInfo imageInfo, int pos)
			{
				updateIndicator(pos);
				// Four images use a grid of 2 per row; any other count uses 3 per row.
				if(pageCount == 4)
				{
					animateToPage(pos, 2);
				}
				else
				{
					animateToPage(pos, 3);
				}
			}
		});
		imageViewer.setOnLongClickListener(new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				// No menu is offered until the viewer has a bitmap for the current page.
				final Bitmap bmp = imageViewer.getCurBitmap();
				if (bmp != null)
				{
					final BottomPopuWindow bw = new BottomPopuWindow(getContext());
					bw.addButton("", false, new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							bw.dismiss();
							// Saving proceeds only when ViewOnClickAction.checkPermission passes
							// for this resource id.
							if (ViewOnClickAction.checkPermission(R.integer.查看大图保存图片))
							{
								final String urlStr = imageViewer.getCurImage().path;
								File file = new File(getCachedImagePath(urlStr));
								// If the target file already exists and the path contains a .jpg,
								// .jpeg, .png or .gif extension, only the existing path is shown
								// and nothing is written.
								if (file.exists() && (urlStr.toLowerCase().lastIndexOf(".jpg") != -1 || urlStr.toLowerCase().lastIndexOf(".jpeg") != -1 || urlStr.toLowerCase().lastIndexOf(".png") != -1 || urlStr.toLowerCase().lastIndexOf(".gif") != -1))
								{
									Toast.makeText(getContext(), "" + getCachedImagePath(urlStr), Toast.LENGTH_SHORT).show();
								}
								else
								{
									// Otherwise any file at the target path is deleted and the
									// bitmap in memory is written there as JPEG at quality 100;
									// exceptions are swallowed, leaving saved false.
									final String path = getCachedImagePath(imageViewer.getCurImage().path);
									File file1 = new File(path);
									if (file1.exists())
									{
										file1.delete();
									}

									boolean saved = false;
									try
									{
										FileOutputStream stream = new FileOutputStream(file1);
										saved = bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
										stream.flush();
										stream.close();
									}
									catch (Exception e)
									{

									}
									// Only a completed save is reported as saved.
									if (saved)
									{
										Toast.makeText(getContext(), "" + path, Toast.LENGTH_SHORT).show();
										Utils.notifyFileSaved(getContext(), path);
									}
								}

							}
						}
					});
					bw.show(AnimImageBrowserNoTitle.this);
				}

				// Returning false leaves the long press unconsumed.
				return false;
			}
		});

		fadeIn();
	}

	private int lastPosition = 0;
	private boolean hasLastPosition = false;

	/**
	 * 根据是1行显示3张图或者1行显示了2张图
	 * @param position
	 * @param rowCount
	 */
	private void animateToPage(int position, int rowCount)
	{
		if (hasLastPosition)
		{
			if (position > lastPosition)
			{
				if (position % rowCount == 0)
				{
					rectLeft = firstLeft;
					rectRight = firstRight;

					rectTop += IMAGE_SIZE;
					rectBottom += IMAGE_SIZE;
				}
				else
				{
					rectLeft += IMAGE_SIZE;
					rectRight += IMAGE_SIZE;
				}
			}
			else
			{
				if (position != 0 && (position + 1) % rowCount == 0)
				{
					rectLeft = lastLeft;
					rectRight = lastRight;

					rectTop -= IMAGE_SIZE;
					rectBottom -= IMAGE_SIZE;
				}
				else
				{
					rectLeft -= IMAGE_SIZE;
					rectRight -= IMAGE_SIZE;
				}
			}

			imageViewer.setDisplayRect(rectLeft, rectTop, rectRight, rectBottom);
		}

		lastPosition = position;
		hasLastPosition = true;
	}

	/**
	 * Creates the save directory under the storage root if it is missing, then names the file from
	 * a hash of the url plus ".jpg", so the same url always maps to the same file.
	 */
	private String getCachedImagePath(String url)
	{
		String externalRoot = Utils.getStorageRootPath();
		String path = externalRoot + Constant.SAVE_IMAGE_DIR;

		File file = new File(path);
		if (!file.exists())
		{
			file.mkdirs();
		}

		String fileName = Utils.hashFileName(url) + ".jpg";
		return (path + "/" + fileName);
	}

	/**
	 * Rebuilds one dot per page with the current one lit, clamping a position past the end to the
	 * last page; nothing is drawn for a single page.
	 */
	private void initDots(int pageCount, int curPos)
	{
		dotsLayout.removeAllViews();

		ImageView iv;
		LinearLayout.LayoutParams ll;
		if (pageCount > 1)
		{
			if (curPos >= pageCount)
			{
				curPos = pageCount - 1;
			}
			for (int i = 0; i < pageCount; i++)
			{
				ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				if (i > 0)
				{
					ll.leftMargin = Utils.getRealPixel(10);
				}
				iv = new ImageView(getContext());
				iv.setScaleType(ImageView.ScaleType.CENTER);
				if (i != curPos)
				{
					iv.setImageResource(R.drawable.framework_dot_gray2);
				}
				else
				{
					iv.setImageResource(R.drawable.framework_dot_light2);
				}
				dotsLayout.addView(iv, ll);
			}
		}
	}

	/**
	 * One page hides both indicators; 2 to 9 pages use dots; more than 9 show text, e.g. pos 9 of
	 * 12 gives "10/12".
	 */
	private void updateIndicator(int pos)
	{
		if(pageCount > 1)
		{
			if(pageCount <= 9)
			{
				pageIndexView.setVisibility(GONE);
				dotsLayout.setVisibility(VISIBLE);
				// Dots are rebuilt only when their count differs from pageCount; otherwise the
				// existing ones are recoloured, and an out-of-range pos leaves them unchanged.
				if (dotsLayout.getChildCount() != pageCount)
				{
					dotsLayout.removeAllViews();

					ImageView iv;
					LinearLayout.LayoutParams ll;
					for (int i = 0; i < pageCount; i++)
					{
						ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						if (i != 0)
						{
							ll.leftMargin = Utils.getRealPixel(10);
						}
						iv = new ImageView(getContext());
						if (i != pos)
						{
							iv.setImageResource(R.drawable.framework_dot_gray2);
						}
						else
						{
							iv.setImageResource(R.drawable.framework_dot_light2);
						}
						dotsLayout.addView(iv, ll);
					}
				}
				else
				{
					int cnt = dotsLayout.getChildCount();
					if (pos >= 0 && pos < cnt)
					{
						ImageView iv;
						for (int i = 0; i < cnt; i++)
						{
							iv = (ImageView) dotsLayout.getChildAt(i);
							if (i != pos)
							{
								iv.setImageResource(R.drawable.framework_dot_gray2);
							}
							else
							{

								iv.setImageResource(R.drawable.framework_dot_light2);
							}
						}
					}
				}
			}
			else
			{
				dotsLayout.setVisibility(GONE);
				pageIndexView.setVisibility(VISIBLE);
				pageIndexView.setText(pos + 1 + "/" + pageCount);
			}
		}
		else
		{
			dotsLayout.setVisibility(GONE);
			pageIndexView.setVisibility(GONE);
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

	public void setCurBitmap(Bitmap bmp)
	{
		imageViewer.setCurBitmap(bmp);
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
	 * Does not set the column bounds used by animateToPage; only the String[] overload below sets
	 * them.
	 */
	public void setImages(ImageStore.ImageInfo[] info, int index)
	{
		pageCount = info.length;
		imageViewer.setImages(info);
		imageViewer.setSel(index);
		updateIndicator(index);
	}

	/**
	 * Stores the rectangle as the starting cell for later animateToPage steps and passes it to the
	 * viewer.
	 */
	public void zoomToCenter(float left, float top, float right, float bottom)
	{
		this.rectLeft = left;
		this.rectTop = top;
		this.rectRight = right;
		this.rectBottom = bottom;
		if(imageViewer != null)
		{
			imageViewer.setRectWithVelocity(rectLeft,rectTop,rectRight,rectBottom);
		}
	}

	public void setImages(String[] path, int index)
	{
		pageCount = path.length;
		// Picks the last column's edges for the 2-wide grid used with four images, or for the
		// 3-wide grid used otherwise; the first column is the same in both.
		if(pageCount == 4)
		{
			lastLeft = Utils.getRealPixel(304);
			lastRight = Utils.getRealPixel(492);
		}
		else
		{
			lastLeft = Utils.getRealPixel(498);
			lastRight = Utils.getRealPixel(686);
		}
		firstLeft = Utils.getRealPixel(110);
		firstRight = Utils.getRealPixel(298);

		imageViewer.setImages(path);
		imageViewer.setSel(index);
		updateIndicator(index);
	}

	private void fadeIn()
	{
		AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
		aa.setDuration(200);
		overlayView.startAnimation(aa);
	}

	private void fadeOut()
	{
		AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
		aa.setDuration(100);
		aa.setFillAfter(false);
		overlayView.startAnimation(aa);
	}

	public void setDownloadDir(String dir)
	{
		imageViewer.setUrlImageCachePath(dir);
	}

	/**
	 * Once set, onInterceptTouchEvent takes every touch, so no child view receives input while the
	 * page closes.
	 */
	private boolean touchBlocked = false;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (touchBlocked)
		{
			return true;
		}
		else
		{
			return super.onInterceptTouchEvent(ev);
		}
	}

	private View.OnClickListener backClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			((Activity) getContext()).onBackPressed();
		}
	};

	/**
	 * Makes onBack run its fade only once; later calls return false.
	 */
	boolean isExiting = false;

	@Override
	public boolean onBack()
	{
		// Returning false here leaves the back press to the default handling, which is what the
		// delayed onBackPressed relies on when it comes back through this method.
		if (imageViewer == null || isExiting)
		{
			return false;
		}

		imageViewer.endScaleGesture();

		PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
		ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(imageViewer, pvhAlpha);
		// The 200 ms fade finishes before the 300 ms delayed back below fires, so the viewer is
		// already invisible when the page goes.
		oa.setDuration(200);
		oa.start();

		isExiting = true;
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				touchBlocked = true;
				((Activity) getContext()).onBackPressed();
			}
		}, 300);

		// Returning true consumes the first back press while the fade plays.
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
	public void onRestore()
	{
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	@Override
	public void onClose()
	{
		// Releases the viewer before the base class closes the page.
		imageViewer.release();
		super.onClose();
	}
}
