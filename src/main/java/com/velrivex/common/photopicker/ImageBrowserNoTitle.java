/*
 * Shows a full-screen black image pager with no bars. A tap on the viewer calls the hosting
 * Activity's onBackPressed, a long press offers to save the current bitmap, and a bottom indicator
 * tracks the page. setImages hands images or URLs to the embedded ImageViewer and draws the
 * indicator; the viewer's switch callback keeps it current, while its load callbacks drive a
 * centered loading and error overlay. A save writes a JPEG, named from Utils.hashName of the image
 * path, into a folder under the sdcard path.
 */
package com.velrivex.common.photopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.velrivex.ctrls.BottomPopuWindow;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Constant;
import com.garnefen.circle.ViewOnClickAction;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ImageBrowserNoTitle extends BasePage
{
	/**
	 * Full-screen pager that loads and pages the images; most public methods here delegate to it.
	 */
	private ImageViewer viewer;
	
	/**
	 * The dots and counterText sit in the same bottom-center spot, and updateIndicator keeps at
	 * most one of them visible.
	 */
	private LinearLayout dotsLayout;
	private TextView counterText;
	private LinearLayout loadingLayout;
	private ProgressBar progressBar;
	private TextView errorText;

	/**
	 * Length of the last array passed to setImages; updateIndicator reads it to choose between no
	 * indicator, dots and the text counter.
	 */
	private int imageCount = 0;									//该显示多少图片
	
	/**
	 * All constructors run loadPids once the BasePage constructor returns, so a subclass's own
	 * setup runs after this view tree exists.
	 */
	public ImageBrowserNoTitle(Context context,AttributeSet attrs, int defStyle) {
		super(context,attrs, defStyle);
		loadPids(context);
	}
	
	public ImageBrowserNoTitle(Context context,AttributeSet attrs) {
		super(context,attrs);
		loadPids(context);
	}
	
	public ImageBrowserNoTitle(Context context) {
		super(context);
		loadPids(context);
	}
	
	/**
	 * Adds the viewer first so the counter, dots and overlay stack above it, then wires the
	 * viewer's tap, load, switch and long-press callbacks. clickListener is already set because
	 * field initializers run before the constructor body.
	 */
	private void loadPids(Context context)
	{
		this.setBackgroundColor(0xff000000);
		
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		viewer = new ImageViewer(context);
		this.addView(viewer, layoutParams);

		viewer.init(false);
		viewer.setOnClickListener(clickListener);
		
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.bottomMargin = Utils.toPixel(30);
		counterText = new TextView(context);
		counterText.setVisibility(GONE);
		counterText.setText("");
		counterText.setTextColor(0xffffffff);
		counterText.setTextSize(14);
		this.addView(counterText, layoutParams);
		
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.bottomMargin = Utils.toPixel(30);
		dotsLayout = new LinearLayout(context);
		dotsLayout.setOrientation(LinearLayout.HORIZONTAL);
		this.addView(dotsLayout, layoutParams);
		
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingLayout = new LinearLayout(context);
		this.addView(loadingLayout, layoutParams);
		loadingLayout.setOrientation(LinearLayout.VERTICAL);
		loadingLayout.setVisibility(GONE);

		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		progressBar = new ProgressBar(context);
    	loadingLayout.addView(progressBar, linearLayoutParams);
		
		linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		errorText = new TextView(context);
		errorText.setTextColor(0xffff0052);
		errorText.setTextSize(12);
    	loadingLayout.addView(errorText, linearLayoutParams);
    	errorText.setVisibility(GONE);
    	
    	viewer.setLoadListener(new ImageViewer.OnLoadListener()
    	{
			@Override
			public void onLoadStart(ImageStore.ImageInfo imageInfo)
			{
				// Every load start shows the overlay and spinner; the error line is shown only
				// when the path names no existing file.
				loadingLayout.setVisibility(VISIBLE);
	    		progressBar.setVisibility(VISIBLE);
	    		
	    		if(imageInfo != null)
	    		{
			    	File f = new File(imageInfo.path);
					if(!f.exists())
					{
						errorText.setVisibility(VISIBLE);
	    		    	errorText.setText("");
					}
					else
					{
						errorText.setVisibility(GONE);
					}
	    		}
	    		else
	    		{
	    			errorText.setVisibility(GONE);
	    		}
			}

			@Override
			public void onLoadComplete(ImageStore.ImageInfo imageInfo, boolean success)
			{
				if(imageInfo != null && !success)
	    		{
					progressBar.setVisibility(GONE);
					errorText.setVisibility(VISIBLE);
					if(imageInfo.path.startsWith("http://"))
					{
						errorText.setText("图片下载失败！");
					}
					else
					{
						errorText.setText("图片已删除！");
					}
	    		}
	    		else
	    		{
	    			loadingLayout.setVisibility(GONE);
	    		}
			}

			@Override
			public void onProgress(int curSize, int totalSize)
			{
				String current;
				String total;
				// Above 1024 both numbers are shown divided by 1024 with integer truncation, e.g.
				// 2048 of 10240 shows 2 and 10; smaller totals show raw values.
				if(totalSize > 1024)
				{
					current = curSize / 1024 + "";
					total = totalSize / 1024 + "";
				}
				else
				{
					current = curSize + "";
					total = totalSize + "";
				}
				errorText.setVisibility(VISIBLE);
		    	errorText.setText("" + current + "" + total);
			}
    	});
    	
    	viewer.setSwitchListener(new ImageViewer.OnSwitchListener()
    	{
			@Override
			public void onSwitch(ImageStore.ImageInfo info,int newIndex)
			{
				// A page change only refreshes the indicator.
				updateIndicator(newIndex);
			}
    	});
		viewer.setOnLongClickListener(new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				final Bitmap bmp = viewer.getCurBitmap();
				// The long press does nothing while the viewer has no bitmap for the current page.
				if(bmp != null)
				{
					final BottomPopuWindow popup = new BottomPopuWindow(getContext());
					popup.addButton("", false, new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							popup.dismiss();

							// The save runs only if ViewOnClickAction.checkPermission passes for
							// this resource id; otherwise the tap just closes the popup.
							if(ViewOnClickAction.checkPermission(R.integer.查看大图保存图片))
							{
								String url = viewer.getCurImage().path;
								String cachePath = getCachePath(url);
								File cacheFile = new File(cachePath);
								if (cacheFile.exists() && (url.toLowerCase().lastIndexOf(".jpg") != -1 || url.toLowerCase().lastIndexOf(".jpeg") != -1 || url.toLowerCase().lastIndexOf(".png") != -1 || url.toLowerCase().lastIndexOf(".gif") != -1))
								{
									Toast.makeText(getContext(), "" + cachePath, Toast.LENGTH_SHORT).show();
								}
								else
								{
									String path = getCachePath(viewer.getCurImage().path);
									File f = new File(path);
									if (f.exists())
									{
										// The old file is removed before a new stream writes the
										// same path.
										f.delete();
									}
									boolean saved = false;
									try
									{
										FileOutputStream out = new FileOutputStream(f);
										// Encodes as JPEG at quality 100 whatever the source
										// format, matching the .jpg name from getCachePath. Any
										// exception leaves saved false and is swallowed.
										saved = bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
										out.flush();
										out.close();
									}
									catch (Exception e)
									{
									}
									// Only a completed save is reported as saved.
									if (saved)
									{
										// The toast shows the path, which is then passed to
										// Utils.scanFile.
										Toast.makeText(getContext(), path + "", Toast.LENGTH_SHORT).show();
										Utils.scanFile(getContext(), path);
									}
								}
							}
						}
					});
					popup.show(ImageBrowserNoTitle.this);
				}
				return false;
			}
		});
	}
	
	/**
	 * Joins Utils.getSdcardPath() and Constant.PHOTO_SAVE_DIR into a folder, creating it when
	 * absent, and names the file Utils.hashName(url) plus .jpg. The save handler's existence check
	 * looks for a file built from the same URL this way.
	 */
	private String getCachePath(String url)
	{
		String folder = Utils.getSdcardPath() + Constant.PHOTO_SAVE_DIR;
		File f = new File(folder);
		if(!f.exists()){
			f.mkdirs();
		}
		return folder + "/" + Utils.hashName(url) + ".jpg";
	}
	
	private void updateDots(int image_count, int index)
	{
		dotsLayout.removeAllViews();

		if(image_count > 1)
		{
			if(index >= image_count)
			{
				index = image_count - 1;
			}
			
			for(int i=0; i<image_count; i++)
			{	
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				if(i > 0)
				{
					layoutParams.leftMargin = Utils.toPixel(10);
				}
				
				ImageView dot = new ImageView(getContext());
				dot.setScaleType(ImageView.ScaleType.CENTER);
				if(i != index)
				{
					dot.setImageResource(R.drawable.framework_dot_gray2);
				}
				else
				{
					dot.setImageResource(R.drawable.framework_dot_light2);
				}
				dotsLayout.addView(dot, layoutParams);
			}
		}
	}
	
	/**
	 * Chooses the indicator from imageCount: none for 0 or 1 images, dots for 2 to 9, and a
	 * 1-based text counter above 9, e.g. index 4 of 12 reads 5/12.
	 */
	private void updateIndicator(int index)
	{
		if(imageCount > 1)
		{
			if(imageCount <= 9)
			{
				dotsLayout.setVisibility(VISIBLE);
				counterText.setVisibility(GONE);
				
				// Dots are rebuilt only when their number differs from imageCount, as after a new
				// setImages; otherwise the existing dots are recolored so only the one at index is
				// lit.
				if(dotsLayout.getChildCount() != imageCount)
				{
					dotsLayout.removeAllViews();
					for(int i=0; i<imageCount; i++)
					{	
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						if(i != 0)
						{
							layoutParams.leftMargin = Utils.toPixel(10);
						}
						
						ImageView dot = new ImageView(getContext());
						if(i != index)
						{
							dot.setImageResource(R.drawable.framework_dot_gray2);
						}
						else
						{
							dot.setImageResource(R.drawable.framework_dot_light2);
						}
						dotsLayout.addView(dot, layoutParams);
					}
				}
				else
				{
					int count = dotsLayout.getChildCount();
					// An index outside the dot range leaves every dot as it was.
					if(index >= 0 && index < count)
					{
						for(int i=0; i<count; i++)
						{	
							ImageView dot = (ImageView)dotsLayout.getChildAt(i);
							if(i != index)
							{
								dot.setImageResource(R.drawable.framework_dot_gray2);
							}
							else
							{
								dot.setImageResource(R.drawable.framework_dot_light2);
							}
						}
					}
				}
			}
			else
			{
				dotsLayout.setVisibility(GONE);
				counterText.setVisibility(VISIBLE);
				counterText.setText((index + 1) + "/" + imageCount);
			}
		}
		else
		{
			dotsLayout.setVisibility(GONE);
			counterText.setVisibility(GONE);
		}
	}

	public int getCurSel()
	{
		return viewer.getCurSel();
	}
	
	public Bitmap getCurBitmap()
	{
		return viewer.getCurBitmap();
	}
	public void setCurBitmap(Bitmap bitmap){
		viewer.setCurBitmap(bitmap);
	}
	
	public ArrayList<ImageStore.ImageInfo> getImages()
	{
		return viewer.getImages();
	}

	public int getImagesSize()
	{
		return viewer.getImages().size();
	}
	
	/**
	 * imageCount must be stored before updateIndicator runs, since that method reads it to pick
	 * and size the indicator.
	 */
	public void setImages(ImageStore.ImageInfo[] images, int initIndex)
	{
		imageCount = images.length;
		viewer.setImages(images);
		viewer.setSel(initIndex);
		updateIndicator(initIndex);
	}
	
	/**
	 * Same steps as the array overload, but hands plain URL strings to the viewer.
	 */
	public void setImages(String[] urls, int initIndex)
	{
		imageCount = urls.length;
		viewer.setImages(urls);
		viewer.setSel(initIndex);
		updateIndicator(initIndex);
	}
	/**
	 * Gives the viewer its cache folder for URL images; the long-press save still writes to
	 * getCachePath.
	 */
	public void setDownloadDir(String dir){
		viewer.setUrlImageCachePath(dir);
	}

	@Override
	public boolean onBack()
	{
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		return false;
	}
	
	public interface OnSendClickListener
	{
		public void onSendClick();
	}
	
	public interface BtnEventListener 
	{
		void onFirstAction(String shareContent);
		
		void onSecondAction(String string);
	}
	
	/**
	 * Any tap on the viewer closes the page through the context cast to Activity, so this view
	 * must live in an Activity context.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			((Activity)(getContext())).onBackPressed();
		}
	};

	/**
	 * Releases the viewer before the BasePage close runs.
	 */
	@Override
	public void onClose()
	{
		viewer.release();
		super.onClose();
	}

	@Override
	public void onRestore() {

	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
		return false;
	}
}
