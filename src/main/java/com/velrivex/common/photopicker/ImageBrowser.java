/*
 * Shows a full-screen black image pager with a top bar and an optional bottom bar. The top bar
 * holds a back button, a position counter and a select toggle; the bottom bar holds a send button
 * or a camera button. setImages passes the images to the embedded ImageViewer, and that viewer's
 * load and switch callbacks drive the loading overlay, the counter and the toggle icon. Tapping
 * the toggle flips the selected flag of currentImage, reports it to OnChooseChangeListener, and
 * refreshes the send button's enabled state and label. Send and camera taps both go to
 * OnSendClickListener.
 */
package com.velrivex.common.photopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.ctrls.ImageButton;
import com.velrivex.ctrls.LineEdgingButton;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * 查看原图
 */
public class ImageBrowser extends BasePage
{
	/**
	 * Full-screen pager that does the actual display; every image getter and setter in this class
	 * delegates to it.
	 */
	private ImageViewer viewer;
	
	private RelativeLayout topBar;
	private RelativeLayout bottomBar;
	private TextView counterText;
	private ImageButton backButton;
	private ImageView selectIcon;
	private LineEdgingButton sendButton;
	private Button cameraButton;
	/**
	 * Centered overlay with progressBar above errorText. It appears while an image loads and stays
	 * with only its message when a load fails.
	 */
	private LinearLayout loadingLayout;
	private ProgressBar progressBar;
	private TextView errorText;
	
	private OnSendClickListener sendClickListener;				//Send 点击监听器
	private OnChooseChangeListener chooseChangeListener;		//选中/取消选中监听器
	
	/**
	 * Length of the last array passed to setImages. The switch callback updates the counter,
	 * toggle icon and currentImage only when this is above 1.
	 */
	private int imageCount = 0;									//该显示多少图片
	/**
	 * Image whose selected flag the select toggle flips; setImages sets it, and so does each page
	 * switch.
	 */
	private ImageStore.ImageInfo currentImage;					//当前显示的图片
	
	/**
	 * Each of the three constructors builds the same view tree through loadPids once the BasePage
	 * constructor has returned.
	 */
	public ImageBrowser(Context context,AttributeSet attrs, int defStyle) {
		super(context,attrs, defStyle);
		loadPids(context);
	}
	
	public ImageBrowser(Context context,AttributeSet attrs) {
		super(context,attrs);
		loadPids(context);
	}
	
	public ImageBrowser(Context context) {
		super(context);
		loadPids(context);
	}
	
	/**
	 * Adds the viewer first so the bars and overlay added after it draw on top. It then adds the
	 * top bar, the hidden bottom bar and the hidden loading overlay, and finally wires the viewer
	 * callbacks. The clickListener field is already assigned here, because field initializers run
	 * before the constructor body.
	 */
	private void loadPids(Context context)
	{
		this.setBackgroundColor(0xff000000);
		
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		viewer = new ImageViewer(context);
		this.addView(viewer, layoutParams);

		viewer.init(false);
		
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.toPixel(100));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		topBar = new RelativeLayout(context);
		topBar.setBackgroundResource(R.drawable.framework_top_bar_bg);
		this.addView(topBar, layoutParams);
		
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		backButton = new ImageButton(context);
		backButton.setButtonImage(R.drawable.framework_back_normal, R.drawable.framework_back_hover);
		backButton.setOnClickListener(clickListener);
		topBar.addView(backButton,layoutParams);
		
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.rightMargin = Utils.toPixel(30);
		selectIcon = new ImageView(context);
		selectIcon.setBackgroundResource(R.drawable.main_preview_selected_icon);
		selectIcon.setOnClickListener(clickListener);
		topBar.addView(selectIcon,layoutParams);
		
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		layoutParams.leftMargin = Utils.toPixel(15);
		counterText = new TextView(context);
		counterText.setText("");
		counterText.setTextColor(0xff333333);
		counterText.setTextSize(18);
		topBar.addView(counterText,layoutParams);
		
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.toPixel(100));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomBar = new RelativeLayout(context);
		bottomBar.setBackgroundResource(R.drawable.framework_top_bar_bg);
		this.addView(bottomBar, layoutParams);
		
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.toPixel(65));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.rightMargin = Utils.toPixel(20);
		sendButton = new LineEdgingButton(context);
		sendButton.setText("");
		sendButton.setTextSize(16);
		sendButton.setTextColor(0xffffffff,0xffffffff);
		// These are the enabled colors; the toggle handler switches to an all-0xffaaaaaa pair when
		// disabling send and restores this pair when enabling it.
		sendButton.setInsideColor(0xff555555,0xffaaaaaa);
		sendButton.setRadius(Utils.toPixel(10));
		sendButton.setTextLeftRightPadding(Utils.toPixel(20));
		bottomBar.addView(sendButton,layoutParams);
		sendButton.setOnClickListener(clickListener);
		// The bottom bar starts hidden and appears only through setBtnBarVisible(true), even after
		// showCameraBar has filled it.
		bottomBar.setVisibility(GONE);
		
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
				// when imageInfo's path names no existing file.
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
				// Above 1024 both numbers are divided by 1024 with integer truncation, e.g.
				// curSize 3000 and totalSize 5000 show as 2 and 4; at or below 1024 the raw values
				// are shown.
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
				// With one image or none, a switch changes nothing here. Otherwise the counter
				// shows a 1-based position, e.g. newIndex 2 of 5 reads 3/5, and the icon follows
				// the new image's selected flag.
				if(imageCount > 1)
				{
					currentImage = info;
					counterText.setText((newIndex + 1) + "/" + imageCount);
					selectIcon.setBackgroundResource(info.selected?R.drawable.main_preview_selected_icon:R.drawable.main_preview_unselected_icon);
				}
			}
    	});
	}
	
	/**
	 * Repurposes the bottom bar for a centered camera button. It hides the send button, toggle and
	 * counter, then adds a new Button whose click goes through clickListener to sendClickListener.
	 * It does not make the bottom bar visible.
	 */
	public void showCameraBar()
	{
		sendButton.setVisibility(GONE);
		selectIcon.setVisibility(GONE);
		counterText.setVisibility(GONE);
		
		LayoutParams layoutParams = new LayoutParams(Utils.toPixel(340), Utils.toPixel(70));
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		cameraButton = new Button(getContext());
		cameraButton.setBackgroundDrawable(Utils.createStateDrawable(getContext(), R.drawable.framework_btn_bg_normal, R.drawable.framework_btn_bg_hover));
		cameraButton.setText("");
		cameraButton.setGravity(Gravity.CENTER);
		cameraButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		cameraButton.setTextColor(0xffffffff);
		cameraButton.setOnClickListener(clickListener);
		bottomBar.addView(cameraButton,layoutParams);
	}
	
	public void setBtnBarVisible(boolean visible)
	{
		if(visible)
		{
			bottomBar.setVisibility(VISIBLE);
		}
		else
		{
			bottomBar.setVisibility(GONE);
		}
	}
	
	/**
	 * 设置Send 点击监听器
	 * @param listener
	 */
	public void setOnSendClickListener(OnSendClickListener listener)
	{
		this.sendClickListener = listener;
	}
	
	/**
	 * 设置选中/取消选中监听器
	 * @param listener
	 */
	public void setOnChooseChangeListener(OnChooseChangeListener listener)
	{
		this.chooseChangeListener = listener;
	}

	public int getCurSel()
	{
		return viewer.getCurSel();
	}
	
	public Bitmap getCurBitmap()
	{
		return viewer.getCurBitmap();
	}
	
	public void setCurBitmap(Bitmap bmp)
	{
		viewer.setCurBitmap(bmp);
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
	 * Shows initIndex + 1 over the array length in the counter, hands the array to the viewer and
	 * moves to initIndex. An empty array hides the counter and leaves imageCount at 0.
	 */
	public void setImages(ImageStore.ImageInfo[] images, int initIndex)
	{
		if(images.length > 0)
		{
			currentImage = images[0];
			counterText.setVisibility(VISIBLE);
			counterText.setText((initIndex + 1) + "/" + images.length);
		}
		else
		{
			counterText.setVisibility(GONE);
		}
		
		imageCount = images.length;
		viewer.setImages(images);
		viewer.setSel(initIndex);
		// The send label is a count followed by ')'. If ImageStore.countSelected() returns 0, the
		// label falls back to counting selected flags in the given array, e.g. 2 flagged of 5
		// gives 2).
		sendButton.setText(ImageStore.countSelected() + ")");
		
		if(ImageStore.countSelected() == 0)
		{
			int curSize = 0;
			
			for (ImageStore.ImageInfo imageInfo : images)
			{
				if (imageInfo.selected)
				{
					curSize++;
				}
			}
			sendButton.setText(curSize + ")");
		}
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
	
	/**
	 * Receives taps on both the send button and the camera button.
	 */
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
	 * Receives an array holding only the image whose selected flag was just flipped.
	 */
	public interface OnChooseChangeListener
	{
		public void onChooseChange(ImageStore.ImageInfo[] show_list);
	}
	
	/**
	 * One handler for every clickable child, matched by identity against the fields; a view that
	 * matches none of them is ignored.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			if(v == backButton)
			{
				((Activity)(getContext())).onBackPressed();
			}
			else if(v == sendButton || v == cameraButton)
			{
				// Send and camera taps are dropped while no send listener is set.
				if(sendClickListener != null)
				{
					sendClickListener.onSendClick();
				}
			}
			else if(v == selectIcon)
			{
				// Toggle taps do nothing until setImages or a page switch has set currentImage.
				if(currentImage != null)
				{
					currentImage.selected = !currentImage.selected;
					selectIcon.setBackgroundResource(currentImage.selected ? R.drawable.main_preview_selected_icon : R.drawable.main_preview_unselected_icon);
					
					//如果选中/取消选中监听器不为空，则通知其选中与取消选中的图片
					if(chooseChangeListener != null)
    	            {
						chooseChangeListener.onChooseChange(new ImageStore.ImageInfo[]{currentImage});
    	            }
					
					//如果点击没有选中图片，则Send 按钮置灰
					if (ImageStore.countSelected() < 1 && !currentImage.selected )
					{
						sendButton.setEnabled(false);
						sendButton.setInsideColor(0xffaaaaaa,0xffaaaaaa);
					}
					else
					{
						sendButton.setEnabled(true);
						sendButton.setInsideColor(0xff555555,0xffaaaaaa);
					}
					
					//更新Send 按钮的个数
					if (ImageStore.countSelected() > 0)
					{
						sendButton.setText(ImageStore.countSelected()+")");
					}
					else
					{
						ArrayList<ImageStore.ImageInfo> images = viewer.getImages();
						int curSize = 0;
						
						if(images != null)
						{
							for (ImageStore.ImageInfo imageInfo : images)
							{
								if (imageInfo.selected)
								{
									curSize++;
								}
							}
						}
						sendButton.setText(curSize+")");
					}
				}
			}
		}
	};

	/**
	 * Runs the BasePage close first, then releases the viewer.
	 */
	@Override
	public void onClose()
	{
		super.onClose();
		viewer.release();
	}
}
