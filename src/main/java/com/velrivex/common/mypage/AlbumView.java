/*
 * Album tile built as a FrameLayout that stacks a rounded photo, an upload mask, and centred
 * uploading, complete and failed icons, all created in initViews by each constructor. Callers
 * drive it through setLoading, setFail, setNormal, setAdd and showComplete, which toggle the
 * overlays, and set the photo from a bitmap, a resource or a decoded file. It has no remote
 * loading, so no request bookkeeping is kept. getBitmap returns the bitmap given to
 * setImageBitmap, or else re-decodes the last file path.
 */
package com.velrivex.common.mypage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.utils.Utils;

public class AlbumView extends FrameLayout
{
	public static final int STATE_ONE = 1;
	public static final int STATE_TWO = 2;
	public static final int STATE_THREE = 3;
	final private int stateNone = -2;
	final private int stateEmpty = -1;
	public RoundedImageView image;
	private RoundedImageView previewImage;

	private ImageView loadingView;
	private ImageView failView;
	private ImageView completeView;
	RotateAnimation loadingAnimation;
	private String imgPath;
	private Bitmap bitmap;
	public AlbumView(Context context)
	{
		super(context);
		initViews(context);
	}

	public AlbumView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews(context);
	}

	public AlbumView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews( Context context)
	{
		loadingAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.rotating);
		loadingAnimation.setInterpolator(new LinearInterpolator());   
		
		image = new RoundedImageView(context);
		image.setCornerRadius(Utils.getRealPixel(12));
		// Photo and mask share the same 156-unit square, so the mask covers the photo exactly.
		LayoutParams lp = new LayoutParams(Utils.getRealPixel(156), Utils.getRealPixel(156));
		addView(image, lp);
		
		previewImage = new RoundedImageView(context);
		LayoutParams previewLayoutParams = new LayoutParams(Utils.getRealPixel(156), Utils.getRealPixel(156));
		previewImage.setCornerRadius(Utils.getRealPixel(12));
		// The mask is the image content of the preview layer and lies over the photo only while it
		// is visible.
		previewImage.setImageResource(R.drawable.album_mask_bg);
		previewImage.setVisibility(View.GONE);
		addView(previewImage, previewLayoutParams);
		
		loadingView = new ImageView(context);
		LayoutParams lpl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Status icons keep their natural size and sit in the centre. Because the failed icon is
		// added last, it draws on top.
		lpl.gravity = Gravity.CENTER;
		loadingView.setImageResource(R.drawable.album_image_uploading);
		loadingView.setVisibility(View.GONE);
		addView(loadingView, lpl);
		
		completeView = new ImageView(context);
		LayoutParams cpl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		cpl.gravity = Gravity.CENTER;
		completeView.setImageResource(R.drawable.album_image_upcomplete);
		completeView.setVisibility(View.GONE);
		addView(completeView, cpl);
		
		failView = new ImageView(context);
		LayoutParams fpl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fpl.gravity = Gravity.CENTER;
		failView.setImageResource(R.drawable.album_image_upfail);
		failView.setVisibility(View.GONE);
		addView(failView, fpl);
	}
	
	public void setImageInFileWithSize(String filePath, int reqSize) 
	{
		// The path is kept so getBitmap can decode the file again later; the bitmap field is left
		// as it was.
		this.imgPath = filePath;
		image.setImageBitmap(BitmapUtil.decodeScaledBitmap(filePath, reqSize));
	}

	public void setCornerRadius(int radius) 
	{
		// Applied to both layers so the mask corners match the photo's.
		image.setCornerRadius(radius);
		previewImage.setCornerRadius(radius);
	}
	
	public void setImageResource(int resId) 
	{
		image.setImageResource(resId);
	}
	
	public void setImageBitmap(Bitmap bitmap) 
	{
		// Kept so getBitmap can return it without decoding.
		this.bitmap = bitmap;
		image.setImageBitmap(bitmap);
	}
	
	public void setLoadingVisibility(int visibility)
	{
		loadingView.setVisibility(visibility);
		// Starting only when visible and clearing otherwise keeps the spinner from running while
		// hidden.
		if(visibility ==VISIBLE){
			loadingView.startAnimation(loadingAnimation);
		}else{
			loadingView.clearAnimation();
		}
	}
	
	public void setWarmVisibility(int visibility)
	{
		failView.setVisibility(visibility);
	}
	public void setCompleteVisibility(int visibility){
		completeView.setVisibility(visibility);
	}
	public void showComplete(){
		completeView.setVisibility(VISIBLE);
		// The overlays reset at once, and the complete icon hides after 2000 ms through
		// HideComplete.
		handler.postDelayed(new HideComplete(),2000);
		setNormal();
	}
	public void setPreViewVisibility(int visibility){
		previewImage.setVisibility(visibility);
	}
	public String getImgPath(){
		return imgPath;
	}
	
	/**
	 * Returns the set bitmap, or decodes one from the image path if none was set.
	 */
	public Bitmap getBitmap(){
		if(bitmap==null){
			// With no bitmap set, the last file path is decoded at 156 real pixels on every call,
			// so repeated calls decode repeatedly.
			return BitmapUtil.decodeScaledBitmap(imgPath, Utils.getRealPixel(156));
		}
		return bitmap;
	}
	public void setLoading(){
		setLoadingVisibility(VISIBLE);
		setWarmVisibility(GONE);
		// The mask is shown together with the spinner, so it lies over the photo during upload.
		setPreViewVisibility(VISIBLE);
	}
	public void setFail(){
		setLoadingVisibility(GONE);
		setWarmVisibility(VISIBLE);
		setPreViewVisibility(GONE);
	}
	public void setNormal(){
		setLoadingVisibility(GONE);
		setWarmVisibility(GONE);
		setPreViewVisibility(GONE);
	}

	/**
	 * Bound to the looper of the thread that built the view. Message 1 restores the add picture.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				image.setImageResource(R.drawable.mypage_edit_upload_image_selector);
			}
		};
	};
	class HideComplete implements Runnable{

		@Override
		public void run() {
			completeView.setVisibility(GONE);
			// Removes only pending posts of this instance; HideComplete objects from other
			// showComplete calls stay queued.
			handler.removeCallbacks(this);
		}
	}
	
	public void setAdd(){
		// The add picture replaces the photo, but the bitmap and path fields keep their previous
		// values, so getBitmap still returns the earlier picture.
		image.setImageResource(R.drawable.mypage_edit_upload_image_selector);
		setLoadingVisibility(GONE);
		setWarmVisibility(GONE);
		setPreViewVisibility(GONE);
	}
	
}
