/*
 * Shows the state of one upload. The view holds a horizontal progress bar, up to three thumbnails
 * of the images being sent, a text preview, a status line, a photo counter, and re-release and
 * cancel buttons. Callers drive it through the show and set methods. setProgressImage decodes the
 * thumbnails on a background thread and posts them back through handler. A generation counter
 * drops results from calls that a newer call has replaced. Clicks on the two buttons go to the
 * UploadDataClickListenr the caller set, if there is one.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;
import cn.garmevio.utils.MyBitmapFactoryV2;

import com.velrivex.ctrls.HorizontalProgressBar;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.ImageUtils;
import com.velrivex.utils.Utils;

public class CircleProgressBar extends RelativeLayout{
	private View contentView;
	private HorizontalProgressBar uploadProgressBar;
	private RelativeLayout progressLayout;
	private ImageView mainImageView;
	private ImageView thirdImageView;
	private ImageView secondImageView;
	private TextView contentText;
	private TextView stateText;
	private ImageView reReleaseView;
	private ImageView cancelView;
	private TextView photoNumText;
	private UploadDataClickListenr uploadDataClickListener;
	/**
	 * Created when the view is constructed, so posted thumbnail results run on that thread's
	 * looper, where the ImageViews can be touched.
	 */
	private Handler handler = new Handler();
	/**
	 * Each setProgressImage call increments this. A background load applies its bitmaps only if
	 * this still equals the value it captured, so a slow older load cannot overwrite newer images.
	 */
	private int loadGeneration = 0;
	/**
	 * The listener may stay null, and clicks are then ignored.
	 */
	public void setUploadDataClickListenr(UploadDataClickListenr uploadDataClickListener) {
		this.uploadDataClickListener = uploadDataClickListener;
	}

	public interface UploadDataClickListenr{
		public void onReRelease();
		public void onCancel();
	}
	public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public CircleProgressBar(Context context) {
		this(context, null);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initView(Context context) {
		// Returning true consumes any touch that reaches this layout, so it does not pass through
		// to views behind the bar. Child views with click listeners still get their own clicks
		// first.
		setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}		
		});
		// Inflated with no parent, so the XML root's layout params are not applied, and addView
		// gives the view default params.
		contentView = LayoutInflater.from(context).inflate(R.layout.upload_progress_bar, null);
		addView(contentView);

		uploadProgressBar = (HorizontalProgressBar) contentView.findViewById(R.id.upload_progressbar);
		// The bar and the progress layout start hidden. They appear on the first call to
		// showUploadProgress, showProgressError or setProgressAndContent.
		uploadProgressBar.setVisibility(View.GONE);
		uploadProgressBar.setArcColor(R.color.app_main_color);
		// A nonzero theme color replaces the default arc color set just above; zero means no theme
		// color is set.
		if(Utils.getMainThemeColor()!=0){
			uploadProgressBar.setArcColor(Utils.getMainThemeColor());
		}
		progressLayout = (RelativeLayout) contentView.findViewById(R.id.progress_layout);
		progressLayout.setVisibility(View.GONE);
		mainImageView = (ImageView) contentView.findViewById(R.id.progress_imageview);
		thirdImageView = (ImageView) contentView.findViewById(R.id.progress_imageview01);
		secondImageView = (ImageView) contentView.findViewById(R.id.progress_imageview02);
		contentText = (TextView) contentView.findViewById(R.id.progress_content);

		reReleaseView = (ImageView) contentView.findViewById(R.id.progress_re_release);
		Utils.setPressedEffect(context, reReleaseView);
		reReleaseView.setOnClickListener(clickListener);
		// Re-release shows only after an error: showUploadError and showProgressError reveal it,
		// and the sending states hide it again.
		reReleaseView.setVisibility(View.GONE);
		cancelView = (ImageView) contentView.findViewById(R.id.progress_cancel);
		cancelView.setOnClickListener(clickListener);
		stateText = (TextView) contentView.findViewById(R.id.progress_state);
		photoNumText = (TextView) contentView.findViewById(R.id.progress_photo_num);
	}

	public void setProgressImage(final String[] imagePaths){
		// Captured before any other work, so the posted runnable can tell whether a later call has
		// replaced this one. The empty-input branch also increments it, which cancels any pending
		// load.
		final int generation = ++loadGeneration;
		if(imagePaths!=null && imagePaths.length>0){
			// All three views are reset to a visible grey placeholder, and then those without a
			// path are hidden. One path leaves only the main view, two paths hide the third view,
			// and three or more keep all three. Paths past the third are ignored.
			setImageVisi();
			if(imagePaths.length<=2){
				thirdImageView.setVisibility(GONE);
			}
			if(imagePaths.length<=1){
				secondImageView.setVisibility(GONE);
			}
			// The worker thread fills these and the posted runnable reads them. A slot with no
			// path keeps a null bitmap and a true flag, so only a real decode failure marks the
			// set as failed.
			final Bitmap[] thumbs = new Bitmap[3];
			final boolean[] loaded = {true, true, true};
			new Thread(new Runnable() {		
				@Override
				public void run() {
					// Each image is decoded within 200 by 200 and then made into a thumbnail sized
					// by getRealPixel(45). A null decode sets that slot's flag to false.
					Bitmap bitmap = MyBitmapFactoryV2.decodeFile(getContext(), imagePaths[0], 200, 200);
					if(bitmap!=null){
						thumbs[0] = ImageUtils.prepareThumbnail(bitmap, 1, 0, Utils.getRealPixel(45));
						loaded[0] = true;
					}else{
						loaded[0] = false;
					}
					if(imagePaths.length>1){
						Bitmap secondBitmap02 = MyBitmapFactoryV2.decodeFile(getContext(), imagePaths[1], 200, 200);
						if(secondBitmap02!=null){
							thumbs[1] = ImageUtils.prepareThumbnail(secondBitmap02, 1, 0, Utils.getRealPixel(45));
							loaded[1] = true;
						}else{
							loaded[1] = false;
						}

					}
					if(imagePaths.length>2){
						Bitmap thirdBitmap02 = MyBitmapFactoryV2.decodeFile(getContext(), imagePaths[2], 200, 200);
						if(thirdBitmap02!=null){
							thumbs[2] = ImageUtils.prepareThumbnail(thirdBitmap02, 1, 0, Utils.getRealPixel(45));
							loaded[2] = true;
						}else{
							loaded[2] = false;
						}
					}
					handler.post(new Runnable() {		
						@Override
						public void run() {
							// A result from an earlier call is dropped without touching the views.
							if(generation != loadGeneration){
								return;
							}
							mainBitmap = thumbs[0];
							secondBitmap = thumbs[1];
							thirdBitmap = thumbs[2];
							mainLoaded = loaded[0];
							secondLoaded = loaded[1];
							thirdLoaded = loaded[2];
							// When every present image decoded, each non-null thumbnail is shown
							// and its field is cleared at once, so the fields keep no reference
							// after use. A null slot hides its view.
							if(mainLoaded&&thirdLoaded&&secondLoaded){
								if(mainBitmap!=null){
									mainImageView.setVisibility(View.VISIBLE);
									mainImageView.setImageBitmap(mainBitmap);
									mainBitmap = null;
								}else{
									mainImageView.setVisibility(View.GONE);
								}
								if(secondBitmap!=null){
									secondImageView.setVisibility(View.VISIBLE);
									secondImageView.setImageBitmap(secondBitmap);
									secondBitmap = null;
								}else{
									secondImageView.setVisibility(View.GONE);
								}
								if(thirdBitmap!=null){
									thirdImageView.setVisibility(View.VISIBLE);
									thirdImageView.setImageBitmap(thirdBitmap);
									thirdBitmap = null;
								}else{
									thirdImageView.setVisibility(View.GONE);
								}
							}else{
								// If any listed image failed to decode, a tip is shown and
								// setImageDefault hides all three views, so no partial set is
								// shown.
								DialogUtils.showTips(getContext(), "上传的图片已被删除", 0, 0);
								setImageDefault();
							}
						}
					});
				}
			}).start();
		}else{
			// Null or empty input clears and hides all three thumbnail views.
			mainImageView.setImageBitmap(null);
			thirdImageView.setImageBitmap(null);
			secondImageView.setImageBitmap(null);
			mainImageView.setVisibility(View.GONE);
			thirdImageView.setVisibility(View.GONE);
			secondImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Does the same as setImageVisi except for the last step: both clear the bitmaps and paint the
	 * grey background, but this one hides the views.
	 */
	public void setImageDefault(){
		mainImageView.setImageBitmap(null);
		thirdImageView.setImageBitmap(null);
		secondImageView.setImageBitmap(null);
		mainImageView.setBackgroundColor(0xffededed);
		secondImageView.setBackgroundColor(0xffededed);
		thirdImageView.setBackgroundColor(0xffededed);
		mainImageView.setVisibility(View.GONE);
		thirdImageView.setVisibility(View.GONE);
		secondImageView.setVisibility(View.GONE);
	}

	public void setImageVisi(){
		mainImageView.setImageBitmap(null);
		thirdImageView.setImageBitmap(null);
		secondImageView.setImageBitmap(null);
		mainImageView.setBackgroundColor(0xffededed);
		secondImageView.setBackgroundColor(0xffededed);
		thirdImageView.setBackgroundColor(0xffededed);
		mainImageView.setVisibility(View.VISIBLE);
		thirdImageView.setVisibility(View.VISIBLE);
		secondImageView.setVisibility(View.VISIBLE);
	}

	public void showUploadProgress(int progress,String contentStr,int photoNum,int currentPhoto){
		uploadProgressBar.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.VISIBLE);
		// Progress arrives as a percentage and is turned into a fraction, e.g. 45 becomes 0.45.
		uploadProgressBar.setProgress(progress/100.0f);
		// An empty contentStr keeps the previous text and visibility instead of clearing them.
		if(!TextUtils.isEmpty(contentStr)){
			contentText.setText(contentStr);
			contentText.setVisibility(View.VISIBLE);
		}
		stateText.setText("正在发送");
		stateText.setTextColor(0xff000000);
		reReleaseView.setVisibility(View.GONE);
		// A positive photoNum shows currentPhoto/photoNum, e.g. 2 and 5 give 2/5. Otherwise the
		// counter is made INVISIBLE and keeps its space in the layout.
		if(photoNum>0){
			photoNumText.setVisibility(View.VISIBLE);
			photoNumText.setText(currentPhoto+"/"+photoNum);
		}else{
			photoNumText.setVisibility(View.INVISIBLE);
		}
	}

	private void setContentStr(String content){
		// Text longer than 24 chars keeps its first 24 chars plus three dots, so a 30-char string
		// becomes 27 chars.
		if(!TextUtils.isEmpty(content)&&content.length()>24){
			content = content.substring(0, 24)+"...";
		}
		if(!TextUtils.isEmpty(content)){
			contentText.setText(content);
			contentText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only hides the bar and layout. Texts, images and the counter keep their values for the next
	 * show call.
	 */
	public void setGoneLayout(){
		uploadProgressBar.setVisibility(View.GONE);
		progressLayout.setVisibility(View.GONE);
	}

	/**
	 * Changes only the status line and the re-release button; the visibility of the bar and layout
	 * is left as it is.
	 */
	public void showUploadError(String errorStr){
		reReleaseView.setVisibility(View.VISIBLE);
		stateText.setText(errorStr);
		stateText.setTextColor(0xffff6666);
	}

	public void showSending(){
		stateText.setText("正在发送");
		stateText.setTextColor(0xff000000);
		reReleaseView.setVisibility(View.GONE);
	}

	/**
	 * Shows the bar at the given percentage like setProgressAndContent, and sets stateStr in the
	 * error color with re-release visible like showUploadError.
	 */
	public void showProgressError(int progress,String contentStr,String stateStr){
		uploadProgressBar.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.VISIBLE);
		uploadProgressBar.setProgress(progress/100.0f);
		if(!TextUtils.isEmpty(contentStr)){
			contentText.setText(contentStr);
			contentText.setVisibility(View.VISIBLE);
		}
		reReleaseView.setVisibility(View.VISIBLE);
		stateText.setText(stateStr);
		stateText.setTextColor(0xffff6666);
	}

	/**
	 * Updates only the bar and the preview text; the status line, re-release button and counter
	 * are left unchanged.
	 */
	public void setProgressAndContent(int progress,String contentStr,String stateStr){
		uploadProgressBar.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.VISIBLE);
		uploadProgressBar.setProgress(progress/100.0f);
		if(!TextUtils.isEmpty(contentStr)){
			contentText.setText(contentStr);
			contentText.setVisibility(View.VISIBLE);
		}
	}

	//重新发布和取消按钮点击
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked view is compared by identity with the two fields to pick the callback.
			// The listener is null-checked on each click because it may be set after construction.
			if(v == reReleaseView){
				if(uploadDataClickListener!=null){
					uploadDataClickListener.onReRelease();
				}			
			}else if(v == cancelView){
				if(uploadDataClickListener!=null){
					uploadDataClickListener.onCancel();
				}			
			}

		}
	};
	private Bitmap mainBitmap = null;
	private Bitmap secondBitmap = null;
	private Bitmap thirdBitmap= null;
	/**
	 * All three flags start true. They hold the latest result, where a slot without a path counts as loaded.
	 */
	private boolean secondLoaded = true,thirdLoaded = true,mainLoaded = true;
	/**
	 * Only drops the field references; bitmaps already given to the ImageViews stay on screen.
	 */
	public void recycleBitmaps() {
		if(mainBitmap!=null){
			mainBitmap =  null;
		}
		if(thirdBitmap!=null){
			thirdBitmap=  null;
		}
		if(secondBitmap!=null){
			secondBitmap =  null;
		}	
	}
	/**
	 * Shows a starting count, e.g. 4 gives 0/4. Zero or a negative value makes the counter
	 * invisible while it keeps its space.
	 */
	public void setShowPhotoNum(int num){
		if(num > 0){
			photoNumText.setText("0" + "/" + num);
			photoNumText.setVisibility(View.VISIBLE);
		}else{
			photoNumText.setVisibility(View.INVISIBLE);
		}
	}
}
