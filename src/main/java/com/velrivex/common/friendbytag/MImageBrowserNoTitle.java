/*
 * A full-screen preview page for pictures and videos from the photo picker. The page lets the user
 * page through them, tick or untick each picture with a numbered badge, and continue. The
 * ImageViewer does the paging and loading. Its switch callback drives updateForIndex, which sets
 * currentIndex and refreshes the title, check badge, count badge and finish button. The picked
 * count lives only as the text of countText, and the click handlers parse it back. Pick order
 * lives in the pickOrder of each image, and pickedFlags is indexed by sourceImages. On close or
 * continue, sendResult sends the final picks once through Event.dispatch.
 */
package com.velrivex.common.friendbytag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.photopicker.ImageStore;
import com.velrivex.common.photopicker.ImageViewer;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.ContinueView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Community;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Constant;

import java.io.File;
import java.util.ArrayList;

public class MImageBrowserNoTitle extends BasePage {

	/**
	 * Delegates to the viewer, so the value follows swipes even before updateForIndex has run for
	 * them.
	 */
	public int getCurSel() {
		return imageViewer.getCurSel();
	}

	public Bitmap getCurBitmap() {
		return imageViewer.getCurBitmap();
	}

	public void setCurBitmap(Bitmap bitmap) {
		imageViewer.setCurBitmap(bitmap);
	}

	public ArrayList<ImageStore.ImageInfo> getImages() {
		return imageViewer.getImages();
	}

	public int getImagesSize() {
		return imageViewer.getImages().size();
	}


	private ImageViewer imageViewer;
	private ProgressBar progressBar;
	private TextView loadingText;
	private LinearLayout loadingLayout;

	private TextView titleText;
	private int imageCount = 0;
	ContinueView finishView;
	private LinearLayout bottomSpacer;
	ContinueView checkView;
	RelativeLayout topBar;
	/**
	 * Can be longer than images. Picks are matched between the two arrays by path, not by index.
	 */
	ImageStore.ImageInfo[] sourceImages;//所有相册里的图片集合
	ImageStore.ImageInfo[] images;//用于显示的图片集合
	ImageView backButton;
	ContinueView numberView;
	boolean topBarHidden = false;
	private TextView countText;
	/**
	 * Indexed like images. A true entry shows the checked badge in updateForIndex.
	 */
	boolean[] selectedFlags;
	/**
	 * Indexed like sourceImages. sendResult reads it to split the album into picked and unpicked
	 * indices.
	 */
	boolean[] pickedFlags;//是否已被选择
	boolean[] desFlags;
	boolean allowAddDel = false;//能否添加删除图片
	private TextView hintText;

	int lastMaxSeq = 10;
	int changeCount = 0;
	boolean canSwitch = true;
	boolean canOperate = true;
	private int currentIndex;
	RelativeLayout bottomBar;
	boolean tipShown = false;

	/**
	 * Clears the pick of the shown image in sourceImages by matching its path, and closes the gap
	 * in the numbering: every pickOrder above maxSeq drops by one. With orders 1, 2 and 3,
	 * removing order 2 turns 3 into 2.
	 */
	void unpickImage(int maxSeq) {
		for(int i = 0; i<sourceImages.length; i++){
			if(sourceImages[i].path.equals(images[currentIndex].path)){
				pickedFlags[i] = false;
			}
			if(sourceImages[i].pickOrder>maxSeq){
				sourceImages[i].pickOrder-=1;
			}
		}
	}
	void setIsAllowDes(boolean is){
		for(int i=0; i<desFlags.length; i++){
			desFlags[i] = is;
		}
	}

	/**
	 * A count of zero or less hides the count badge and dims and disables the finish button, so
	 * nothing can be continued with no picks.
	 */
	private void setIsAble(int num){
		if(num>0) {
			numberView.setVisibility(VISIBLE);
			finishView.setEnabled(true);
			finishView.setAlpha(1);
		}else{
			numberView.setVisibility(INVISIBLE);
			finishView.setEnabled(false);
			finishView.setAlpha(0.4f);
		}
	}

	/**
	 * Every URL starts out ticked. images is rebuilt from the viewer's own list after it has
	 * loaded the URLs, so both share the same order.
	 */
	public void setImages(String[] urls, int currentIdx) {
		imageCount = urls.length;
		checkView.setText("" + currentIdx);
		selectedFlags = new boolean[imageCount];
		desFlags = new boolean[imageCount];
		setIsAllowDes(false);
		for(int i=0; i<urls.length; i++){
			selectedFlags[i] = true;
		}
		imageViewer.setImages(urls);
		images = imageViewer.getImages().toArray(new ImageStore.ImageInfo[0]);
		imageViewer.setSel(currentIdx);
		countText.setText("" + imageCount);
		updateForIndex(currentIdx);
	}

	/**
	 * Like the URL variant, but images keeps the caller's array. Every entry starts out ticked.
	 */
	public void setImages(ImageStore.ImageInfo[] imgs, int currentIdx) {
		imageCount = imgs.length;
		selectedFlags = new boolean[imageCount];
		for (int i = 0; i < imgs.length; ++i) {
			selectedFlags[i] = true;
		}
		images = imgs;
		imageViewer.setImages(imgs);
		imageViewer.setSel(currentIdx);
		countText.setText("" + imageCount);
		updateForIndex(currentIdx);
	}
	/**
	 * selectedImage must hold indices into imgs, and pickedImage indices into sourceImg, both in
	 * ascending order. Each loop walks the array and consumes the next listed index when it
	 * matches, so the flags for indices [0, 2] over four items come out true, false, true, false.
	 * Items between matches keep the default false. The counter starts at pickedImage.size(), not
	 * at the number of ticked items.
	 */
	public void setImagessinglepreview(ImageStore.ImageInfo[] sourceImg, ImageStore.ImageInfo[] imgs, int currentIdx,
	                                   ArrayList<Integer> selectedImage, ArrayList<Integer> pickedImage, boolean allow) {
		images = imgs;
		sourceImages = sourceImg;
		setIsAble(pickedImage.size());
		// Shows the pick order on the badge only for a picked image, which has a pickOrder above
		// zero. Otherwise the badge stays empty.
		checkView.setText(""+(imgs[currentIdx].pickOrder>0?imgs[currentIdx].pickOrder:""));
		allowAddDel = allow;
		imageCount = imgs.length;
		selectedFlags = new boolean[imageCount];
		pickedFlags = new boolean[sourceImages.length];
		desFlags = new boolean[imageCount];
		setIsAllowDes(false);
		int n = 0;
		for (int i = 0; i < imgs.length; ++i) {
			if(n<selectedImage.size()){
				if(selectedImage.get(n)==i){
					selectedFlags[i] = true;
					n++;
				}
			}else{
				selectedFlags[i] = false;
			}
		}
		int m = 0;
		for (int i = 0; i < sourceImages.length; ++i) {
			if(m<pickedImage.size()){
				if(pickedImage.get(m)==i){
					pickedFlags[i] = true;
					m++;
				}
			}else{
				pickedFlags[i] = false;
			}
		}
		imageViewer.setImages(imgs);
		imageViewer.setSel(currentIdx);
		countText.setText(""+(pickedImage.size()));
		updateForIndex(currentIdx);

	}

	/**
	 * All three constructors build the same view tree through loadPids.
	 */
	public MImageBrowserNoTitle(Context context) {
		super(context);
		loadPids(context);
	}

	public MImageBrowserNoTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadPids(context);
	}

	public MImageBrowserNoTitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		loadPids(context);
	}

	public void setDownloadDir(String dir) {
		imageViewer.setUrlImageCachePath(dir);
	}

	public interface OnSendClickListener {
		void onSendClick();
	}

	public static interface BtnEventListener {
		void onFirstEvent(String btnLabel);

		void onSecondEvent(String btnLabel);
	}
	public interface OnChooseImageListener {
		void onChoose(ImageStore.ImageInfo imageInfo); //点击继续按钮的回调事件
	}
	OnChooseImageListener chooseListener;
	public void setOnChooseImageListener(OnChooseImageListener chooseImageListener) {
		chooseListener = chooseImageListener;
	}

	/**
	 * Shared by the back button and the check badge. The badge toggles the pick of the current
	 * image and keeps countText, the badge number, pickOrder and pickedFlags in step.
	 */
	class Mylistener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == backButton) {
				setTag(true);
				CommunityLayout.instance.closePage(MImageBrowserNoTitle.this);
			}
			if (v == checkView) {
				ContinueView view = (ContinueView)v;
				// countText holds the picked count. Reading it back here makes the displayed
				// number the only tally.
				int num = Integer.parseInt(countText.getText().toString());
				if(images[currentIndex].selectable) {
					// Long pictures are refused with a tip while the picker's size limit is on,
					// and their tick state stays as it is.
					if (MPhotoPickerPage.IsLimitSize && Utils.isLongImage(images[currentIndex].path)) {
						DialogUtils.showTips(getContext(), "图片比例小于16:9会更美", 0, 1);
					} else {
						if (selectedFlags[currentIndex]) {
							view.setImage(0);
							selectedFlags[currentIndex] = false;
							// The removed order is kept so that unpickImage can renumber the picks
							// above it.
							lastMaxSeq = images[currentIndex].pickOrder;
							setIsAllowDes(true);
							changeCount++;

							num--;
							countText.setText("" + (num));
							view.getTextView().setText("");
							unpickImage(lastMaxSeq);
						} else {
							// At the limit the tap only shows a tip. The early return also skips
							// setIsAble.
							if (num >= MPhotoPickerPage.mChooseMaxNumber) {
								DialogUtils.showTips(getContext(), "当前已选择了" + MPhotoPickerPage.mChooseMaxNumber + "张图片", 0, 0);
								return;
							} else {
								view.setImage(R.drawable.preview_checked_icon);
								desFlags[currentIndex] = false;
								selectedFlags[currentIndex] = true;
								num++;
								countText.setText("" + (num));
								view.getTextView().setText("" + num);
								// The new pick always goes to the end of the order. With two
								// picks, it becomes number 3, in both images and the matching
								// entries of sourceImages.
								images[currentIndex].pickOrder = num;
								for(int i=0; i<sourceImages.length; i++){
									if(sourceImages[i].path.equals(images[currentIndex].path)){
										sourceImages[i].pickOrder = num;
										pickedFlags[i] = true;
									}
								}
							}
						}
						setIsAble(num);
					}
				}
			}
		}
	}

	/**
	 * Videos open in a separate player activity and leave the bars alone. For pictures, a tap
	 * toggles the top and bottom bars. After close or finish, canOperate is false, which turns the
	 * handler off.
	 */
	private OnClickListener viewerClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!canOperate) return;
			ImageStore.ImageInfo imageInfo = images[currentIndex];
			if(imageInfo.isVideo){
				//视频播放页
				VideoPlayInfo info = new VideoPlayInfo();
				// The player gets the current finish state, so a video that cannot be continued
				// here cannot be continued there either.
				info.FinishBtnEnable = finishView.isEnabled();
				info.Path = imageInfo.path;
				info.FixTime = false;
				info.VoiceVisable = false;

				Intent data = new Intent(CommunityLayout.appContext,AutoPlayActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("VIDEOINFO", info);
				data.putExtras(bundle);
				CommunityLayout.appContext.startActivity(data);
				((Activity)CommunityLayout.appContext).overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
				return;
			}
			if (!topBarHidden) {
				hideBars();
			} else {
				showBars();
			}
		}
	};

	/**
	 * Builds the page in layer order: the viewer underneath, then the hint strip, the top bar with
	 * the title, back button and bottom bar inside it, the floating check badge, a spacer and the
	 * loading overlay. Last, it hooks up the viewer's load and switch callbacks.
	 */
	private void loadPids(Context context) {
		setBackgroundColor(0xffffffff);

		LayoutParams params;

		// IMAGE VIEWER
		params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		imageViewer = new ImageViewer(context);
		imageViewer.setIsDrawCircle(false);
		addView(imageViewer, params);
		imageViewer.setOptionEnabled(false);
		imageViewer.setOnClickListener(viewerClickListener);
		Mylistener listener = new Mylistener();

		RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Utils.scaleWidthPx(80));
		// The rule finds the top bar by the id it is given below, so the hint strip sits under it.
		hintParams.addRule(RelativeLayout.BELOW, R.id.previewpage_topbar);
		hintText = new TextView(context);
		hintText.setBackgroundColor(0xF2FFFFFF);
		hintText.setGravity(Gravity.CENTER_VERTICAL);
		hintText.setTextColor(0xFF666666);
		hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
		hintText.setPadding(Utils.scaleWidthPx(26),0,0,0);
		hintText.setText("选择照片时不能选择视频");
		hintText.setVisibility(INVISIBLE);
		addView(hintText,hintParams);

		// TOP BAR
		topBar = new RelativeLayout(context);
		topBar.setId(R.id.previewpage_topbar);
		topBar.setBackgroundColor(0xFFFFFFFF);
		int topBarH = (int) getResources().getDimension(R.dimen.custom_titlebar_height);
		params = new LayoutParams(LayoutParams.MATCH_PARENT, topBarH);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(topBar, params);


		params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleText = new TextView(context);
		titleText.setText("");
		titleText.setTextColor(0xFF666666);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		topBar.addView(titleText, params);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.rightMargin = Utils.scaleWidthPx(22);
		params.topMargin = Utils.scaleWidthPx(152);
		// Added to the page, not to topBar, so hideBars and showBars must toggle it on their own.
		checkView = new ContinueView(context);
		checkView.setBackground(R.drawable.preview_uncheck_icon);
		checkView.setTextStyle(0xffffffff,23);
		checkView.setOnClickListener(listener);
		addView(checkView, params);
		// BOTTOM BAR
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		bottomBar = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.preview_bottom_bar,null);
		params = new LayoutParams(
				LayoutParams.MATCH_PARENT, topBarH);
		// The bottom bar with the count badge and finish button sits inside the top bar, at the
		// top bar's height, so the two hide and show together.
		topBar.addView(bottomBar,params);
		numberView = (ContinueView) bottomBar.findViewById(R.id.my_layout);
		numberView.setImage(R.drawable.check_num_bgk);
		numberView.setTextStyle(0xffffffff, 14);
		// The badge's own TextView becomes the counter that all pick logic parses.
		countText = numberView.getTextView();
		params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		backButton = new ImageView(context);
		backButton.setImageResource(R.drawable.framework_back_normal);
		Utils.applyThemeFilter(getContext(), backButton);
		backButton.setOnTouchListener(Utils.createPressAlphaTouchListener());
		backButton.setOnClickListener(listener);
		topBar.addView(backButton, params);

		finishView = (ContinueView) bottomBar.findViewById(R.id.finish);
		// Continues with the image shown now. When nothing is picked, that image is what the
		// listener gets.
		finishView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(images!=null) {
					ImageStore.ImageInfo image = images[currentIndex];
					finishPick(image);
				}
			}
		});
		finishView.setOnTouchListener(Utils.createPressAlphaTouchListener());
		finishView.setImage(R.drawable.publish_continue_btn);
		finishView.setText("继续");
		finishView.setTextStyle(0xffffffff,15);
		CommunityLayout.skinPackageManager.applyDrawable(finishView.getImageView(), R.drawable.publish_continue_btn);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.bottomMargin = Utils.scaleWidthPx(30);
		bottomSpacer = new LinearLayout(context);
		addView(bottomSpacer, params);

		// LOADING
		params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingLayout = new LinearLayout(context);
		addView(loadingLayout, params);
		loadingLayout.setOrientation(LinearLayout.VERTICAL);
		loadingLayout.setVisibility(View.GONE);

		LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		loadingParams.gravity = Gravity.CENTER_HORIZONTAL;
		progressBar = new ProgressBar(context);
		progressBar.setVisibility(View.GONE);
		loadingLayout.addView(progressBar, loadingParams);

		loadingParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		loadingParams.gravity = Gravity.CENTER_HORIZONTAL;
		loadingText = new TextView(context);
		loadingText.setTextColor(0xFFFF0052);
		loadingText.setTextSize(12);
		loadingLayout.addView(loadingText, loadingParams);
		loadingText.setVisibility(View.GONE);

		imageViewer.setLoadListener(new ImageViewer.OnLoadListener() {

			@Override
			public void onLoadStart(ImageStore.ImageInfo image) {
				loadingLayout.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				if(image!=null&&!new File(image.path).exists()){
					loadingText.setVisibility(View.VISIBLE);
					loadingText.setText("图片下载中...");
				}else{
					loadingText.setVisibility(View.GONE);
				}

			}

			@Override
			public void onLoadFinish(ImageStore.ImageInfo image, boolean isSuc) {
				// On failure the spinner gives way to a message: a download failure for http or
				// https paths, otherwise a deleted-file message. Success hides the whole overlay.
				if(image!=null&&!isSuc){
					progressBar.setVisibility(View.GONE);
					loadingText.setVisibility(View.VISIBLE);
					if(image.path.startsWith("http://") || image.path.startsWith("https://")) {
						loadingText.setText("图片下载失败！");
					}else{
						loadingText.setText("图片已删除！");
					}
				}else{
					loadingLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onLoadProgress(int currentSize, int total) {
				String progress = "";
				// Sizes above 1024 bytes use whole kilobytes, found by integer division. 2048 of
				// 5120 bytes shows as 2KB/5KB. Smaller sizes show in bytes.
				if (total > 1024) {
					progress = currentSize / 1024 + "KB/" + total / 1024 + "KB";
				} else {
					progress = currentSize + "B/" + total + "B";
				}
				loadingText.setVisibility(View.VISIBLE);
				loadingText.setText("图片下载中..." + progress);
			}
		});

		imageViewer.setSwitchListener(new ImageViewer.OnSwitchListener() {
			@Override
			public void onSwitch(ImageStore.ImageInfo imageInfo, int index) {
				// The viewer learns the kind of the new item before updateForIndex rebuilds the
				// controls for it.
				MImageBrowserNoTitle.this.imageViewer.setIsVideo(imageInfo.isVideo);
				updateForIndex(index);
			}
		});

		applyTheme();
	}

	/**
	 * Community colours, when set, override the default top bar, title and back button colours.
	 * App type 5 gets a dark page background.
	 */
	private void applyTheme() {
		Utils.applyThemeFilter(getContext(), backButton);
		if(Utils.hasCommunityColorE()) {
			topBar.setBackgroundColor(Utils.getCommunityColorE());
			titleText.setTextColor(Utils.getCommunityColorF());
			Utils.applyColorFilterF(getContext(), backButton);
		}
		if(Community.appType==5){
			setBackgroundColor(0xFF1A1A1A);
		}
	}

	boolean resultSent = false;

	@Override
	public void onClose() {
		super.onClose();
		// canOperate is cleared so that viewer callbacks arriving during teardown no longer touch
		// the controls. The result goes out before clearRes, because sendResult reads
		// sourceImages.
		imageViewer.release();
		canOperate = false;
		sendResult();
		clearRes();
	}

	/**
	 * Sends the result at most once, guarded by resultSent. With add and remove allowed, it sends
	 * the picked source indices with their count and the array. Otherwise it sends the unpicked
	 * indices and their count. Unpicked images also get pickOrder -1. Without source images or
	 * pickedFlags, nothing is sent.
	 */
	private void sendResult(){
		if(!resultSent && sourceImages != null && pickedFlags != null) {
			resultSent = true;
			int[] uns = new int[sourceImages.length];
			int[] choo = new int[sourceImages.length];
			int j = 0, k = 0;
			for (int i = 0; i < sourceImages.length; i++) {
				if (!pickedFlags[i]) {
					uns[j] = i;
					j++;
					if(sourceImages!=null&&sourceImages.length>=pickedFlags.length)
						sourceImages[i].pickOrder = -1;
				} else {
					choo[k] = i;
					k++;
				}
			}
			if (allowAddDel) {
				Event.dispatch(EventId.ALLOW_ADD_DEL_PICK, choo, k, sourceImages);
			} else {
				Event.dispatch(EventId.SET_UNPICK_PIC, uns, j);
			}
		}
	}

	public void clearRes(){
		sourceImages = null;
		images = null;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {

		return false;
	}

	@Override
	public void onRestore() {
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public boolean onBack() {
		setTag(true);
		return false;
	}


	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {

		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
		return false;
	}


	/**
	 * With a count of zero, the shown item is passed on, which is the way a lone video is
	 * continued. Otherwise the picks are sent first, and the listener gets null to mean 'use the
	 * sent picks'. The resultSent guard stops a second dispatch from onClose.
	 */
	private void finishPick(ImageStore.ImageInfo image) {

		CommunityLayout.instance.closePage(this);
		if(Integer.valueOf(countText.getText().toString())<=0&&chooseListener!=null){
			chooseListener.onChoose(image);
			CircleShenCeStat.trackEventRes(R.string.秀发布_相册选图页面_点击视频继续);
		}else if(chooseListener!=null){
			sendResult();
			chooseListener.onChoose(null);
			CircleShenCeStat.trackEventRes(R.string.秀发布_相册选图页面_点击图片继续);
		}
		canOperate = false;

	}

	/**
	 * Builds a .jpg path under the community image folder on external storage, named after the
	 * URL's file name. The folder is created if missing.
	 */
	private String makeImagePath(String source) {
		String path = Utils.getExternalStoragePath()
				+ Constant.circleImageDir;
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path + '/' + Utils.fileNameFromUrl(source) + ".jpg";
	}

	/**
	 * Refreshes every control for the item at index and records it as currentIndex, which the
	 * click handlers then act on. It does nothing once the page is closing or when there are no
	 * images.
	 */
	private void updateForIndex(int index) {
		if (!canOperate) return;

		if (imageCount >= 1) {
			int num = Integer.valueOf(countText.getText().toString());

			setIsAble(num);
			// A video cannot join a picture pick. With pictures picked, finish is dimmed and the
			// hint slides in. With none picked, finish stays enabled so the video can be continued
			// alone.
			if (images[index].isVideo) {
				if (topBarHidden) showBars();
				checkView.setVisibility(View.GONE);
				titleText.setVisibility(GONE);
				if (num > 0) {
					numberView.setVisibility(View.VISIBLE);
					finishView.setEnabled(false);
					finishView.setAlpha(0.4f);
					numberView.setAlpha(0.4f);
					showTip();
				} else {
					tipShown = false;
					numberView.setVisibility(INVISIBLE);
					finishView.setEnabled(true);
					finishView.setAlpha(1);
					hintText.setVisibility(INVISIBLE);
				}
			} else {
				tipShown = false;
				checkView.setVisibility(View.VISIBLE);
				titleText.setVisibility(View.VISIBLE);
				numberView.setAlpha(1);
				hintText.setVisibility(INVISIBLE);
			}
			bottomSpacer.setVisibility(GONE);

			titleText.setVisibility(View.VISIBLE);
			// The title is one-based: index 2 of 5 items shows 3/5.
			titleText.setText((index + 1) + "/" + imageCount);
			currentIndex = index;
			if (selectedFlags[currentIndex]) {
				checkView
						.setImage(R.drawable.preview_checked_icon);
				// Shows the pick order when images covers every flag, and otherwise falls back to
				// the one-based position.
				if(images!=null && images.length >= selectedFlags.length)
					checkView.setText("" + images[currentIndex].pickOrder);
				else
					checkView.setText("" + (index + 1));
			} else {
				checkView.setImage(0);
				checkView.setText("");
			}
		} else {
			bottomSpacer.setVisibility(View.GONE);
			titleText.setVisibility(View.GONE);
		}
	}

	/**
	 * tipShown keeps the slide-in from replaying while the user stays on videos. updateForIndex
	 * resets it when the user leaves a video or the count is zero.
	 */
	private void showTip(){
		if(tipShown) return;
		tipShown = true;
		TranslateAnimation leftAnimation = new TranslateAnimation(0, 0, -Utils.scaleWidthPx(80), 0);
		leftAnimation.setDuration(200);
		leftAnimation.setFillAfter(false);
		hintText.setAnimation(leftAnimation);
		hintText.setVisibility(VISIBLE);
	}
	/**
	 * Slides the top bar up by 150 scaled pixels over 120 ms. FillAfter is false, so the bars are
	 * set to GONE at the end of the animation to keep them from snapping back.
	 */
	private void hideBars() {
		checkView.setVisibility(View.GONE);
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
				-Utils.scaleWidthPx(150));
		animation.setDuration(120);
		animation.setFillAfter(false);
		topBar.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation anim) {}
			@Override
			public void onAnimationRepeat(Animation anim) {
			}
			@Override
			public void onAnimationEnd(Animation anim) {
				topBar.setVisibility(View.GONE);
				bottomBar.setVisibility(View.GONE);

			}
		});

		topBarHidden = true;
	}

	/**
	 * Reverses hideBars. The bottom bar and check badge show at once, and the top bar is made
	 * visible when its slide-down ends.
	 */
	private void showBars() {

		checkView.setVisibility(View.VISIBLE);
		TranslateAnimation animation = new TranslateAnimation(0, 0,
				-Utils.scaleWidthPx(150), 0);
		animation.setDuration(120);
		animation.setFillAfter(false);
		topBar.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation anim) {}
			@Override
			public void onAnimationRepeat(Animation anim) {
			}
			@Override
			public void onAnimationEnd(Animation anim) {
				topBar.setVisibility(View.VISIBLE);
			}
		});
		bottomBar.setVisibility(View.VISIBLE);
		topBarHidden = false;
	}

}
