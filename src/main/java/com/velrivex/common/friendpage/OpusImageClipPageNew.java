/*
 * Runs an image-editing page in a publish flow. The title bar holds an ImageSelectBar thumbnail
 * strip and back and continue icons, an OpusClipView crops the current image, and a bottom bar
 * holds a reset button. setData turns local paths into EditImageInfo entries kept in editImages,
 * and adds a shared placeholder entry (rotation 2) as an add-image tile while fewer than nine
 * images are held. Choosing a thumbnail saves the current crop on a worker thread, then decodes
 * the next image and shows it on the main thread through uiHandler. Continue saves each image to a
 * JPEG off the main thread, reports progress through uiHandler, and then gives editImages to
 * finishListener or opens the next page with them.
 */
package com.velrivex.common.friendpage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;
import cn.garmevio.utils.MyBitmapFactoryV2;

import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.mypage.OnCompleteListener;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.share.ShareData;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.ArcProgressBar;
import com.velrivex.ctrls.BottomPopuWindow;
import com.velrivex.ctrls.ContinueView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Constant;
import com.garnefen.circle.TongJi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps editImages, currentIndex and currentPath in step: currentIndex is the entry whose crop
 * opusClip shows, and currentPath is its local path, compared on thumbnail taps to skip reloading
 * the same image.
 */
public class OpusImageClipPageNew extends BasePage
{
	private ProgressDialog progressDialog;
	private RelativeLayout clipBottomBar;
	private RadioGroup modeGroup;
	private RadioButton modeButtonFirst;
	private RadioButton modeButtonSecond;
	private ImageView clipIconFirst;
	private ImageView clipIconSecond;
	private CheckBox checkBox;
	private RelativeLayout loadingMask;
	private ProgressBar loadingBar;
	private ImageView recoveryButton;
	private RelativeLayout progressBackground;
	private RelativeLayout.LayoutParams progressParams;
	private int matchParent = LayoutParams.MATCH_PARENT;
	private int wrapContent = LayoutParams.WRAP_CONTENT;

	private ArcProgressBar arcProgress;
	private String cancelUploadMessage = "是否要取消上传图片";
	
	private ImageSelectBar imageSelectBar;
	private TextView tipText;
	/**
	 * Ordered edit list; rotation 1 marks a real image and rotation 2 the add-image placeholder,
	 * which setData and the picker callbacks append last whenever fewer than nine entries are
	 * present.
	 */
	private List<PageDataInfo.EditImageInfo> editImages = new ArrayList<PageDataInfo.EditImageInfo>();
	public OpusClipView opusClip;


	// 继续、返回
	private ImageView backIcon;
	private ContinueView continueButton;

	/**
	 * Index in editImages whose crop is written back before switching images or continuing; only
	 * changed on the main thread.
	 */
	private int currentIndex = 0;


	/**
	 * 图片编辑完成
	 */
	public interface OnClipCompleteListener{
		void onClipComplete(String imagePath, int index, int total);
		void onClipsComplete(List<PageDataInfo.EditImageInfo> editImages);
	}
	
	public interface OnClipFinishListener{
		void onFinish(List<PageDataInfo.EditImageInfo> editImages);
	}

	private String currentPath;
	private String sourceTag = "";
	/**
	 * True from the continue tap until its posted result runs; onBack does nothing while it is
	 * set.
	 */
	private boolean isProcessing = false;
	private int maxImageCount = 9;
	private OnClipCompleteListener completeListener;
	private OnClipFinishListener finishListener;
	/**
	 * Chooses the onBack dialog: true closes the page on discard, false reopens the picker from
	 * scratch. setData copies the publish flag here, and appendPickedImages clears it.
	 */
	private boolean hasEdits = false;
	private LinearLayout contentLayout;
	private boolean publishMode =false;
	private ShareData.ShareExtraInfo extraInfo;
	/**
	 * Lets only one thumbnail-switch thread run at a time; cleared on the main thread once the new
	 * bitmap is shown.
	 */
	private boolean switchingImage = false;
	/**
	 * Makes continue re-save the current crop even when opusClip.hasChanged() is false; set after
	 * a reset, an append from the picker, or a camera result.
	 */
	private boolean needRecrop = false;
	/**
	 * Single placeholder instance shared by every list rebuild, so the tile is always the same
	 * object.
	 */
	private PageDataInfo.EditImageInfo addImageInfo;
	/**
	 * Mirrors which background the reset button shows, so setRecoveryBtnState only swaps drawables
	 * on a real change.
	 */
	boolean recoveryShown = false;
	private View titleBar;

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the page. what 1 hides the mode group and sets clip mode 0, what 2 shows the check box, and
	 * what 3 moves the arc progress to arg1.
	 */
	private Handler uiHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if(msg.what == 1){
				if(modeGroup != null){
					modeGroup.setVisibility(View.GONE);
				}
				opusClip.setMode(0);
			}else if(msg.what == 2){
				if(checkBox != null){
					checkBox.setVisibility(View.VISIBLE);
				}
			}else if(msg.what == 3){
				// The maximum is size minus one because the loop also visits the placeholder. With
				// three images plus the tile, size is 4, the maximum is 3, and the last message
				// sends arg1 3, which fills the arc.
				arcProgress.setProgress(msg.arg1, editImages.size()-1);
			}
		}
	};

	/**
	 * Exposes publishMode as an int flag: 1 when set, else 0.
	 */
	public int isPulish(){
		if (publishMode == true){
			return 1;
		}else {
			return 0;
		}
	}

	/**
	 * Goes through uiHandler so callers on any thread can request it; the view change runs on the
	 * handler's looper.
	 */
	public void hideModeIcon(){
		uiHandler.sendEmptyMessage(1);
	}

	public void showCheckBox(){
		uiHandler.sendEmptyMessage(2);
	}

	public void setOnClipCompleteListener(OnClipCompleteListener completeListener){
		this.completeListener = completeListener;
	}
	
	public void setOnClipFinishListener(OnClipFinishListener finishListener){
		this.finishListener = finishListener;
	}

	/**
	 * Set by the continue worker when any step throws; read and reset by the runnable it posts to
	 * the main thread.
	 */
	private boolean processFailed = false;

	/**
	 * Each constructor calls loadPids, so opusClip and imageSelectBar exist before setData is
	 * called.
	 */
	public OpusImageClipPageNew(Context context) {
		super(context);
		loadPids(context);
	}

	public OpusImageClipPageNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadPids(context);
	}

	public OpusImageClipPageNew(Context context, AttributeSet attrs,
								int defStyle) {
		super(context, attrs, defStyle);
		loadPids(context);
	}


	/**
	 * Stores sourceTag, which continue later passes to the next page as the first setData
	 * argument.
	 */
	public void setData(List<String> localImages, boolean pulishMode, String sourceTag){
		this.sourceTag = sourceTag;
		setData(localImages, pulishMode);

	}
	/**
	 * Appends one rotation-1 entry per path, then the placeholder only when fewer than nine paths
	 * came in. Five paths give six entries; nine give nine and no tile. It shows the first path
	 * and selects thumbnail 0. A null or empty list closes the page instead.
	 */
	public void setData(List<String> localImages, boolean pulishMode){
		if(localImages != null && localImages.size() > 0){
			// The publish flag decides which back dialog appears; see onBack.
			this.hasEdits = pulishMode;
			for(int i = 0; i < localImages.size(); i++){
				PageDataInfo.EditImageInfo editImageInfo = new PageDataInfo.EditImageInfo();
				editImageInfo.localPath = localImages.get(i);
				editImageInfo.rotation = 1;
				editImages.add(editImageInfo);

			}
			// The placeholder's path is never decoded by continue, because the save loop skips
			// rotation-2 entries.
			addImageInfo = new PageDataInfo.EditImageInfo();
			addImageInfo.rotation = 2;
			addImageInfo.localPath = "aaa";
			if(localImages.size() < 9){
				editImages.add(addImageInfo);
			}

			currentPath = localImages.get(0);
			imageSelectBar.setData(editImages);
			imageSelectBar.setItemSelect(0);
			opusClip.setImageBitmap(MyBitmapFactoryV2.decodeBitmap(this.getContext(),currentPath,2500,2500));
		}else{
			CommunityLayout.instance.closePage(this);
		}

	}

	public void setExtraInfo(ShareData.ShareExtraInfo extraInfo){
		this.extraInfo = extraInfo;
	}

	/**
	 * Builds views before binding listeners because the listeners reference opusClip,
	 * imageSelectBar and the title bar icons.
	 */
	private void loadPids(Context context)
	{
		TongJi.trackEventById(R.integer.图片剪切页);
		setBackgroundColor(0xfff0f0f0);
		buildLayout(context);
		bindListeners(context);
	}

	/**
	 * Lays out a scaled 96 dp title bar at the top. Below it, a vertical layout gives opusClip all
	 * leftover height by weight and a fixed 160 dp bar to the reset button. A square, transparent
	 * loading mask overlays the clip area while a thumbnail switch decodes.
	 */
	private void buildLayout(Context context){
		LayoutInflater inflater = LayoutInflater.from(context);
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("请稍后...");
		titleBar = inflater.inflate(R.layout.edit_image_title_bar, null);
		titleBar.setId(R.id.opusimageclippage_new_titlebar_id);
		RelativeLayout.LayoutParams titlelp = new RelativeLayout.LayoutParams(matchParent,Utils.scaleDp(96));
		addView(titleBar,titlelp);
		imageSelectBar = (ImageSelectBar) titleBar.findViewById(R.id.select_bar_image_title_bar);
		imageSelectBar.setBorder(Utils.scaleDp(4));
		backIcon = (ImageView) titleBar.findViewById(R.id.iv_back_image_title_bar);
		continueButton = (ContinueView) titleBar.findViewById(R.id.btn_next_image_title_bar);


		continueButton.setImage(R.drawable.publish_continue_btn);
		continueButton.setText("继续");
		continueButton.setTextStyle(0xffffffff,15);
		continueButton.setOnTouchListener(Utils.createPressAlphaTouchListener());
		backIcon.setOnTouchListener(Utils.createPressAlphaTouchListener());
		LinearLayout tempLayout = new LinearLayout(context);
		tempLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams templayoutlp = new RelativeLayout.LayoutParams(matchParent,matchParent);
		templayoutlp.addRule(RelativeLayout.BELOW, titleBar.getId());
		addView(tempLayout, templayoutlp);
		LinearLayout.LayoutParams opuslp = new LinearLayout.LayoutParams(matchParent,0);
		opuslp.weight = 1;
		opusClip = new OpusClipView(context,Utils.getShortSide(),Utils.scaleDp(975));
		opusClip.setId(R.id.opusimageclippage_opusclip_id);
		// Stops parent views from taking over gestures while the user pans or scales the crop.
		opusClip.setOnTouchListener(parentTouchListener);
		opusClip.setMode(1);
		tempLayout.addView(opusClip,opuslp);

		clipBottomBar = new RelativeLayout(context);
		clipBottomBar.setBackgroundColor(0xfffafafa);
		LinearLayout.LayoutParams clipBottomLayoutParmas = new LinearLayout.LayoutParams(matchParent,Utils.scaleDp(160));
		tempLayout.addView(clipBottomBar, clipBottomLayoutParmas);

		recoveryButton = new ImageView(context);
		recoveryButton.setBackgroundResource(R.drawable.publish_opus_clip_btn_hover);
		RelativeLayout.LayoutParams recoveryLc = new RelativeLayout.LayoutParams(wrapContent,
				wrapContent);
		recoveryLc.addRule(RelativeLayout.CENTER_IN_PARENT);
		clipBottomBar.addView(recoveryButton, recoveryLc);

		loadingMask = new RelativeLayout(context);
		RelativeLayout.LayoutParams temlc = new RelativeLayout.LayoutParams(Utils.getShortSide(),Utils.getShortSide());
		temlc.addRule(RelativeLayout.BELOW, titleBar.getId());
		temlc.topMargin = Utils.scaleDp(100);
		loadingMask.setBackgroundColor(0x00ffffff);
		loadingMask.setVisibility(View.GONE);
		addView(loadingMask, temlc);
		loadingBar = new ProgressBar(context);
		RelativeLayout.LayoutParams loadinglc = new RelativeLayout.LayoutParams(wrapContent,
				wrapContent);
		loadinglc.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingBar.setVisibility(View.GONE);
		loadingMask.addView(loadingBar, loadinglc);

		applyTheme();
	}

	/**
	 * Applies skin drawables and tints. The title bar colour and back-icon filter only change when
	 * a community colour is configured.
	 */
	private void applyTheme(){
		CommunityLayout.skinPackageManager.applyDrawable(continueButton.getImageView(), R.drawable.publish_continue_btn);
		Utils.applyThemeFilter(getContext(), backIcon);
		if (Utils.hasCommunityColorE()) {
			titleBar.setBackgroundColor(Utils.getCommunityColorE());
			Utils.applyColorFilterF(getContext(), backIcon);
		}

	}



	/**
	 * Picks the highlighted drawable when a reset is possible and the plain one otherwise, doing
	 * nothing if the state is unchanged.
	 */
	private void setRecoveryBtnState(boolean show){
		if(recoveryShown != show){
			recoveryShown = show;
			if(show){
				recoveryButton.setBackgroundResource(R.drawable.publish_opus_clip_bottombtn_img_selector);
			}else{
				recoveryButton.setBackgroundResource(R.drawable.publish_opus_clip_btn_hover);
			}
		}
	}

	private void bindListeners(final Context context) {
		opusClip.setOnStateChangedListener(new OpusClipView.onStateChangedListener() {
			@Override
			public void onScaleChanged(float value) {
				// Only an exact scale of 1 counts as the original framing; any other scale enables
				// the reset look.
				if(value == 1){
					setRecoveryBtnState(false);
				}else{
					setRecoveryBtnState(true);
				}
			}
		});
		recoveryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				opusClip.resetClip();
				// After a reset the view may report no change, so this flag makes continue still
				// write the current image again.
				needRecrop = true;
				setRecoveryBtnState(false);
				CircleShenCeStat.trackEventRes(R.string.秀发布_编辑图片页面_点击回到原图比例);
			}
		});

		imageSelectBar.setOnItemLongClickListener(new ImageSelectBar.OnItemLongClick() {
			@Override
			public void onItemLongClick(View view, final int position) {
				// Ignores long presses on the add tile and on positions above 9.
				if(position > 9 || (editImages.size() > position && editImages.get(position).rotation == 2)){
					return;
				}
				bottomPopup = new BottomPopuWindow(getContext());
				bottomPopup.addMessage("确定要删除当前照片");
				bottomPopup.addButton("删除", true,new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						bottomPopup.dismiss();

						// Deleting a real entry can leave the list without a tile. With nine
						// images and no tile, removing one leaves eight, the last is real, and the
						// placeholder is appended again. The view then reloads entry 0.
						if(editImages != null && (editImages.get(position).rotation != 2)){
							editImages.remove(position);
							if(editImages.get(editImages.size()-1).rotation != 2){
								editImages.add(addImageInfo);
							}
							imageSelectBar.setData(editImages);
							opusClip.recycleBitmap();
							currentIndex = 0;
							currentPath = editImages.get(0).localPath;
							imageSelectBar.setItemSelect(0);
							opusClip.setImageBitmap(MyBitmapFactoryV2.decodeBitmap(getContext(),currentPath,2500,2500));
						}
					}
				});
				bottomPopup.show(OpusImageClipPageNew.this);
			}
		});
		continueButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A size of one or less means only the placeholder, or nothing, is left.
				if(editImages.size() <= 1){
					DialogUtils.showTips(getContext(),"至少需要一张图片", 0, 0);
					return;
				}else{
					for(int i = 0; i < editImages.size(); i++){
						// Drops entries whose files no longer exist; i-- re-checks the element
						// that shifted into slot i.
						if(editImages.get(i).rotation != 2 && !new File(editImages.get(i).localPath).exists()){
							editImages.remove(i);
							i--;
						}
					}
				}

				// Re-checks after pruning, since missing files may have left only the tile; the
				// clip view is then emptied.
				if(editImages.size() <= 1 ){
					imageSelectBar.setData(editImages);
					opusClip.setImageBitmap(null);
					DialogUtils.showTips(getContext(),"至少需要一张图片", 0, 0);
					return;
				}

				TongJi.trackEventById(R.integer.关心_发布_选图页_继续_编辑页_完成按钮);
				CircleShenCeStat.trackEventRes(R.string.秀发布_编辑图片页面_点击完成);
				// Blocks repeat taps and back presses before the worker starts; both are restored
				// in the posted result.
				continueButton.setClickable(false);
				isProcessing = true;
				showProgressPopup(context);
				new Thread(new Runnable()
				{

					@Override
					public void run()
					{
						try {
							// Writes the visible crop first, so the loop below sees a saved file
							// for the current entry and won't re-save the uncropped original.
							if(opusClip.hasChanged() || needRecrop){
								needRecrop = false;
								editImages.get(currentIndex).remoteUrl = Utils.saveJpgWithTime(opusClip
										.getBitmapByArea(2500));
								editImages.get(currentIndex).clipParams = opusClip
										.getClipParams();
							}
							for (int i = 0; i < editImages.size(); i++)
							{
								Message message = new Message();
								 message.what = 3;
								 message.arg1 = i;
								 uiHandler.sendMessage(message);
								// Handles each real entry missing a saved file or size. With no
								// saved file, it decodes and saves a JPEG, records the bitmap size
								// and recycles it. If decoding gives null, it uses the original
								// path and reads its size from the file. With a saved file but no
								// size, it reads the size from the saved file.
								if((editImages.get(i).imageRect == null || TextUtils.isEmpty(editImages.get(i).remoteUrl))
										&& editImages.get(i).rotation != 2){
									if(TextUtils.isEmpty(editImages.get(i).remoteUrl)) {
										Bitmap editBmp = MyBitmapFactoryV2.decodeBitmap(getContext(), editImages.get(i).localPath, 2500, 2500);
										if(editBmp != null){
											editImages.get(i).remoteUrl = Utils.saveJpgWithTime(editBmp);
											editImages.get(i).imageRect = new PageDataInfo.ImageRect();
											editImages.get(i).imageRect.width = editBmp.getWidth();
											editImages.get(i).imageRect.height = editBmp.getHeight();
											editBmp.recycle();
										}else{
											editImages.get(i).remoteUrl = editImages.get(i).localPath;
											editImages.get(i).imageRect = BitmapUtil.getImageRect(editImages.get(i).localPath);
										}
									}else{
										editImages.get(i).imageRect = BitmapUtil.getImageRect(editImages.get(i).remoteUrl);
									}

								}
							}
						}
						catch (Exception e)
						{
							processFailed = true;
							e.printStackTrace();
						}


						// Results go back to the main thread because views and listeners are
						// touched there.
						uiHandler.post(new Runnable()
						{

							@Override
							public void run()
							{
								continueButton.setClickable(true);
								isProcessing = false;
								loadingPopup.dismiss();
								// On success, each entry's saved path and kind are copied into the
								// fields the next stage reads. If any real entry still has no
								// saved path, the method returns and the page stays open.
								if (!processFailed){
									int size = editImages.size();
									for (int i = 0; i < size; i++) {
										// the next page reads the saved file as imagePath and the kind as type
										editImages.get(i).imagePath = editImages.get(i).remoteUrl;
										editImages.get(i).type = editImages.get(i).rotation;
										if(editImages.get(i).rotation != 2){
											if(TextUtils.isEmpty(editImages.get(i).remoteUrl)) {
												return;
											}
										}
									}

									// A registered finishListener takes priority. Otherwise the
									// next page is opened and given sourceTag, the list and
									// extraInfo through callMethod. When that page reports
									// completion, releseRes closes this one.
									if (finishListener != null) {
										finishListener.onFinish(editImages);
									} else
									{
										IPage page = PageLoader.createPage(1280185, getContext());
										CommunityLayout.instance.openPage(page, true);
										if (editImages != null) {
											page.callMethod("setData", sourceTag,editImages);
											page.callMethod("setExtraInfo", extraInfo);
										}
										page.callMethod("setOnCompleted", new OnCompleteListener()
										{

											@Override
											public void onComplete()
											{
												releseRes();
											}
										});
									}
								} else {
									// Failure resets the flag for the next attempt and reloads the
									// first image, because the crop view may have been left in a
									// changed state.
									processFailed = false;
									opusClip.recycleBitmap();
									opusClip.setImageBitmap(MyBitmapFactoryV2.decodeBitmap(getContext(),editImages.get(0).localPath,2500,2500));
								}

							}
						});
					}

				}).start();
			}
		});
		backIcon.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				TongJi.trackEventById(R.integer.关心_发布_选图页_继续_编辑页_返回按钮);
				onBack();
			}
		});

		imageSelectBar.setOnItemClickListener(new ImageSelectBar.OnItemClick() {
			@Override
			public void onItemClick(View view, final int index) {
				// The add tile opens the picker: launchPicker rebuilds the list when only the tile
				// is left; otherwise appendPickedImages adds to the current images.
				if(editImages.get(index).rotation == 2){
					TongJi.trackEventById(R.integer.关心_发布_选图页_继续_编辑页_添加图片按钮);
				if(editImages.size() <= 1){
					launchPicker(9);
				}else {
					appendPickedImages(9);
				}


				}else{
					// Skips taps on the image already shown, or while a switch is loading.
					// currentPath is set below before the worker ends, so a second tap on the same
					// thumbnail is ignored.
					if(!currentPath.equals(editImages.get(index).localPath) && !switchingImage){
						imageSelectBar.setCanClick(false);
						switchingImage = true;
						loadingMask.setVisibility(View.VISIBLE);
						loadingBar.setVisibility(View.VISIBLE);
						setRecoveryBtnState(false);
						recoveryShown = false;
						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								try {
									// Saves the outgoing crop under currentIndex before loading
									// the new image, so switching back restores it.
									if (opusClip.hasChanged()) {
										editImages.get(currentIndex).clipParams = opusClip.getClipParams();
										editImages.get(currentIndex).remoteUrl = Utils.saveJpgWithTime(opusClip.getBitmapByArea(2500));
									}
									final Bitmap bitmap = MyBitmapFactoryV2.decodeBitmap(getContext(), editImages.get(index).localPath, 2500, 2500);
									uiHandler.post(new Runnable() {
										@Override
										public void run() {
											loadingMask.setVisibility(View.GONE);
											loadingBar.setVisibility(View.GONE);
											switchingImage = false;
											imageSelectBar.setCanClick(true);
											// currentIndex changes only here, after the decode, so
											// the worker above still saved the crop under the old
											// index.
											currentIndex = index;
											opusClip.recycleBitmap();
											opusClip.setImageBitmap(bitmap);
											// Restores a crop saved earlier for this entry;
											// entries never cropped keep the view's default
											// framing.
											if (editImages.get(index).clipParams != null) {
												opusClip.setClipParams(editImages.get(index).clipParams);
											}
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}).start();
					}
					currentPath = editImages.get(index).localPath;

				}
			}
		});
	}

	/**
	 * Frees the clip bitmap, then closes this page; continue wires it as the next page's
	 * completion callback.
	 */
	public void releseRes(){
		opusClip.recycleBitmap();
		CommunityLayout.instance.closePage(this);
	}
	private BottomPopuWindow bottomPopup;

	/**
	 * Discarding here reopens the picker through launchPicker, which clears every current entry.
	 */
	private void showDiscardDialog(){
		bottomPopup = new BottomPopuWindow(getContext());
		bottomPopup.addMessage("是否放弃图片编辑");
		bottomPopup.addButton("放弃", true, new OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomPopup.dismiss();
				launchPicker(9);
			}
		});
		bottomPopup.setCancelText("保留");
		bottomPopup.show(this);
	}

	private PopupWindow loadingPopup;
	/**
	 * Shows a full-screen, non-focusable popup with an arc progress bar and dims the window to
	 * 0.7. arcProgress is rebuilt on each call, and uiHandler's what 3 updates this instance. On
	 * dismiss, the alpha returns to 1.0 after a 30 ms delay.
	 */
	private void showProgressPopup(final Context context){
		RelativeLayout container = new RelativeLayout(context);
		progressBackground = new RelativeLayout(context);
		progressBackground.setBackgroundResource(R.drawable.loading_white_bgk);
		progressParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		container.addView(progressBackground, progressParams);
		arcProgress = new ArcProgressBar(context);
		arcProgress.setArcBackgroudColor(0x18000000);
		arcProgress.setStrokeWidth(Utils.scaleDp(3));
		arcProgress.setArcColor(0xff809fd8);
		// A non-zero theme colour replaces the default arc colour.
		if(Utils.getThemeColor() != 0){
			arcProgress.setArcColor(Utils.getThemeColor());
		}
		arcProgress.setRadius(Utils.scaleDp(40));
		progressParams = new RelativeLayout.LayoutParams(Utils.scaleWidthPx(126),
				Utils.scaleWidthPx(126));
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBackground.addView(arcProgress, progressParams);

		loadingPopup = new PopupWindow(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		loadingPopup.setContentView(container);
		loadingPopup.setFocusable(false);
		loadingPopup.setOutsideTouchable(false);
		loadingPopup.setBackgroundDrawable(new BitmapDrawable());
		loadingPopup.showAtLocation(this, Gravity.CENTER, 0, 0);
						Utils.setWindowAlpha(0.7f, context);
		loadingPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Utils.setWindowAlpha(1.0f, getContext());
					}
				}, 30);
			}
		});
	}

	/**
	 * Gathers every non-empty localPath to preselect in the picker, then clears editImages and
	 * recycles the bitmap, so the list is rebuilt entirely from the picker result. Backing out of
	 * the picker also closes this page.
	 */
	private void launchPicker(int numOfCount)
	{
		final int size = editImages.size();
		final ArrayList<String> imagesList = new ArrayList<>();
		for(int i = 0; i < size; i++){
			if(!TextUtils.isEmpty(editImages.get(i).localPath)){
				imagesList.add(editImages.get(i).localPath);
			}
		}

		editImages.clear();
		opusClip.recycleBitmap();
		final MPhotoPickerPage picker = (MPhotoPickerPage) PageLoader.createPage(1280021111, getContext());
		picker.setChooseMaxNumber(numOfCount);
		picker.setMode(1, true, true);
		CommunityLayout.instance.openPage(picker, true);
		picker.setBackIcon(true);
		picker.setDoBackListener(imagesList,true, new MPhotoPickerPage.DoBackListener()
		{
			@Override
			public void onBackAction(boolean backPage)
			{
				CommunityLayout.instance.closePage(OpusImageClipPageNew.this);
			}
		});
		picker.setOnCancelListener(new MPhotoPickerPage.OnCancelListener()
		{
			@Override
			public void onCancelClick(View v)
			{

			}
		});
		picker.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener()
		{
			@Override
			public void onImagesChosen(String[] imagesPath)
			{
				CommunityLayout.instance.closePage(picker);

				try {
					// Rejects an empty result, and an unreadable or zero-length first file, before
					// touching the list, so editImages stays empty in those cases.
					if(imagesPath == null || imagesPath.length == 0){
						DialogUtils.showTips(getContext(),"选图异常", 0, 0);
						return;
					}
					File tempFile = new File(imagesPath[0]);
					if(!tempFile.exists() || tempFile.length() == 0){
						DialogUtils.showTips(getContext(),"无法加载此图", 0, 0);
						return;
					}

					for(int i = 0; i < imagesPath.length; i++){
						PageDataInfo.EditImageInfo editImageInfo = new PageDataInfo.EditImageInfo();
						editImageInfo.localPath = imagesPath[i];
						editImageInfo.rotation = 1;
						editImages.add(editImageInfo);
					}
					// The picker result replaces everything, so the tile is added again only when
					// fewer than nine images came back.
					if(editImages.size() < 9){
						editImages.add(addImageInfo);
					}

					imageSelectBar.setData(editImages);
					imageSelectBar.setItemSelect(0);
					currentPath = imagesPath[0];
					opusClip.setImageBitmap(MyBitmapFactoryV2.decodeBitmap(getContext(),currentPath,2500,2500));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Opens the picker preselected with the current paths and treats the result as the full
	 * selection. Entries already held are kept, and only paths beyond the current count are
	 * appended. The new first added image is then shown.
	 */
	private void appendPickedImages(int numOfCount) {
		int size = editImages.size();
		final ArrayList<String> imagesList = new ArrayList<>();
		for(int i = 0; i < size; i++){
			if(editImages.get(i) != null && !TextUtils.isEmpty(editImages.get(i).localPath)){
				imagesList.add(editImages.get(i).localPath);
			}
		}

		final MPhotoPickerPage picker = (MPhotoPickerPage) PageLoader.createPage(1280021111, getContext());
		picker.setChooseMaxNumber(numOfCount);
		picker.setMode(1, true, true);
		CommunityLayout.instance.openPage(picker, true);
		picker.setDoBackListener(imagesList,false, null);
		picker.setBackIcon(false);
		picker.setOnCancelListener(new MPhotoPickerPage.OnCancelListener()
		{
			@Override
			public void onCancelClick(View v)
			{
			}
		});
		picker.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener()
		{
			@Override
			public void onImagesChosen(String[] imagesPath)
			{
				CommunityLayout.instance.closePage(picker);

				try {
					if(imagesPath == null || imagesPath.length == 0){
						DialogUtils.showTips(getContext(),"选图异常", 0, 0);
						return;
					}
					File tempFile = new File(imagesPath[0]);
					if(!tempFile.exists() || tempFile.length() == 0){
						DialogUtils.showTips(getContext(),"无法加载此图", 0, 0);
						return;
					}
					hasEdits = false;
					needRecrop = true;
					// Three images plus the tile give size 4. Five returned paths: the tile is
					// removed (size 3), paths[3] and paths[4] are appended, the tile is added, and
					// index 3 is selected. Three returned paths: 3 < 4, so the list is cleared and
					// all three plus the tile are rebuilt, selecting index 0.
					if(imagesPath.length < editImages.size()){
						editImages.clear();
					}else{
						editImages.remove(editImages.size()-1);
					}


					int size = editImages.size();
					for(int i = size; i < imagesPath.length; i++){
						PageDataInfo.EditImageInfo editImageInfo = new PageDataInfo.EditImageInfo();
						editImageInfo.localPath = imagesPath[i];
						editImageInfo.rotation = 1;
						editImages.add(editImageInfo);
					}
					// Uses maxImageCount (9) as the tile limit here, where setData and
					// launchPicker use a literal 9.
					if(editImages.size() < maxImageCount){
						if(addImageInfo != null){
							editImages.add(addImageInfo);
						}
					}

					imageSelectBar.setData(editImages);
					imageSelectBar.setItemSelect(size);
					currentIndex = size;
					currentPath = imagesPath[size];
					opusClip.recycleBitmap();
					opusClip.setImageBitmap(MyBitmapFactoryV2.decodeBitmap(getContext(),currentPath,2500,2500));
				} catch (Exception e) {
					e.printStackTrace();
				}


			}
		});
	}
	/**
	 * Returns false so OpusClipView still handles the event after the parent is told not to
	 * intercept.
	 */
	private View.OnTouchListener parentTouchListener = new View.OnTouchListener()
	{

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			getParent().requestDisallowInterceptTouchEvent(true);

			return false;
		}
	};
	String cameraPackage = "my.beautyCamera";
	String cameraClass = "my.beautyCamera.PocoCamera";
	/**
	 * Fixed capture target for both camera launches. It is deleted before each launch, so its
	 * existence in onActivityResult_2 shows the camera wrote a new file.
	 */
	private String tempImagePath = Utils.getExternalStoragePath() + Constant.cacheDir + "/avatartemp.img";

	/**
	 * Creates the cache directory if needed, deletes any stale capture and starts an explicit
	 * camera component with request code 1, writing to tempImagePath.
	 */
	private void launchCameraActivity() {
		File sf = new File(Utils.getExternalStoragePath() + Constant.cacheDir);
		if (!sf.exists()) {
			sf.mkdirs();
		}

		File phoneFile = new File(tempImagePath);
		if (phoneFile.exists()){
			phoneFile.delete();
		}
		Uri output = Uri.fromFile(phoneFile);
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra("orientation", 0);
		i.putExtra(MediaStore.EXTRA_OUTPUT, output);
		i.setComponent(new ComponentName(cameraPackage, cameraClass));
		((Activity) getContext()).startActivityForResult(i, 1);
	}

	/**
	 * Same as launchCameraActivity but lets the system resolve the capture intent; the result
	 * arrives under request code 1 as well.
	 */
	private void launchSystemCamera(){
		File sf = new File(Utils.getExternalStoragePath() + Constant.cacheDir);
		if (!sf.exists()) {
			sf.mkdirs();
		}

		File phoneFile = new File(tempImagePath);
		if (phoneFile.exists()){
			phoneFile.delete();
		}
		Uri output = Uri.fromFile(phoneFile);
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra("orientation", 0);
		i.putExtra(MediaStore.EXTRA_OUTPUT, output);
		((Activity) getContext()).startActivityForResult(i, 1);
	}


	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode,Intent data) {
		// Accepts only request code 1 with RESULT_OK and an existing capture file. It drops the
		// trailing entry as the tile, appends the capture, adds the tile back while under
		// maxImageCount, and selects the new entry. With two images plus the tile, the capture
		// lands at index 2.
		if (requestCode == 1) {
			File top = new File(tempImagePath);
			if (resultCode == Activity.RESULT_OK && top.exists()) {
				try {
					needRecrop = true;
					PageDataInfo.EditImageInfo editImageInfo = new PageDataInfo.EditImageInfo();
					editImageInfo.rotation = 1;
					editImageInfo.localPath = tempImagePath;
					editImages.remove(editImages.size()-1);
					int size = editImages.size();
					editImages.add(editImageInfo);
					if(editImages.size() < maxImageCount){
						if(addImageInfo != null){
							editImages.add(addImageInfo);
						}
					}

					imageSelectBar.setData(editImages);
					imageSelectBar.setItemSelect(size);
					currentIndex = size;
					currentPath = tempImagePath;
					opusClip.setImageBitmap(MyBitmapFactoryV2.decodeBitmap(getContext(),currentPath,2500,2500));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Always reports the result as handled, whatever the request code.
		return true;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Closes any open confirmation popup when the page is paused.
		if(bottomPopup != null){
			bottomPopup.dismiss();
		}
	}

	@Override
	public boolean onBack()
	{
		// Does nothing while continue is processing. Otherwise it asks before discarding, and
		// always consumes the back press.
		if(!isProcessing){
			if(hasEdits){
				bottomPopup = new BottomPopuWindow(getContext());
				bottomPopup.addMessage("是否放弃图片编辑");
				bottomPopup.addButton("放弃", true, new OnClickListener() {
					@Override
					public void onClick(View v) {
						bottomPopup.dismiss();
						opusClip.recycleBitmap();
						CommunityLayout.instance.closePage(OpusImageClipPageNew.this);
					}
				});
				bottomPopup.setCancelText("保留");
				bottomPopup.show(OpusImageClipPageNew.this);
			}else {
				showDiscardDialog();
			}
		}

		return true;
	}

	@Override
	public void onClose()
	{
		// Dismisses the popup and frees the clip bitmap before the base class closes the page.
		if(bottomPopup != null){
			bottomPopup.dismiss();
		}
		if (opusClip != null) {
			opusClip.recycleBitmap();
		}
		super.onClose();
	}
}
