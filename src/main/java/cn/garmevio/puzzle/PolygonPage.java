/*
 * Drives a polygon collage editing page. It turns a StyleBean's per-image-count layout data into a
 * PolygonTemplate, hands that template and the chosen photos to a PolygonPuzzlesFrame, and runs
 * the edit overlay, effect strip and alpha slider around it. setImages builds the template through
 * buildTemplate and then applies caller overrides, while restoreImages takes a saved template and
 * saved per-image info; both end in applyImages and then the load listener. imageCount keys every
 * per-count lookup in buildTemplate, so it is set before the build. saveImage captures the view at
 * once, makeImage renders on a new thread and reports through the callback, and release tears
 * everything down.
 */
package cn.garmevio.puzzle;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.DraftBox.DraftBoxDatas;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.cardpage.CardResource;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jsonBean.PolygonVariableFgData;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jsonBean.UserFonts;
import cn.garmevio.jsonBean.UserHeader;
import cn.garmevio.jsonBean.VariableFgBean;
import cn.garmevio.jsonBean.VisitCardBean;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.pageModelList.ThumbItemView;
import cn.garmevio.pageSignature.SignaturePage;
import cn.garmevio.photopicker.PhotoPickerPage;
import cn.garmevio.photopicker.info.CameraInfo;
import cn.garmevio.photopicker.pickerinterface.OnNextBtnClickListener;
import cn.garmevio.puzzle.info.PolygonImageInfo;
import cn.garmevio.puzzle.signature.SignatureCallback;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.jane.common.anim.SlibTransAnimation;
import cn.garmevio.jane.common.widget.ElasticHorizontalScrollView;
import com.velrivex.ctrls.ImageButton;
import cn.garmevio.jane.util.ArrayListToDeepClone;
import cn.garmevio.jane.common.util.AssertManagerUtils;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.utils.MyStringUtils;
import cn.garmevio.jane.common.util.TimerFactory;
import cn.garmevio.jane.util.Utils;
import com.nostra13.universalimageloader.core.imageaware.ImageViewX;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps all editing state in fields shared by the anonymous listeners declared below. Field
 * initializers such as seekListener, itemClickListener, signatureCallback and margin run before
 * the constructor body, so initViews can read them even though they appear later in the source.
 */
public class PolygonPage extends BasePage {
	private Context context = null;

	/**
	 * The frame owns the drawing view, the images and their effects. Nearly every action on this
	 * page ends in a call on it, and release detaches it from the page.
	 */
	public PolygonPuzzlesFrame puzzleFrame;

	/**
	 * Given id 1 in initViews so the puzzle frame can be laid out above it; calcOffset also
	 * subtracts its measured height.
	 */
	LinearLayout bottomBar;

	LinearLayout templateTab;

	LinearLayout backgroundTab;

	private FrameLayout checkFrame;

	ImageView bottomRightIcon;
	ImageView reverseButton;
	ImageView cornerBadge;
	FrameLayout effectContainer;
	LinearLayout effectRow;
	ImageView leftThumb;
	ElasticHorizontalScrollView effectScroll;
	LinearLayout effectItemLayout;
	LinearLayout seekBarPanel;
	private LinearLayout seekBarRow;
	SeekBar alphaSeekBar;
	ImageView noneIcon;
	ImageView checkedIcon;
	ImageView resetIcon;
	/**
	 * Index of the selected image block, or -1 when none is selected; itemClickListener sets it
	 * and hidePanels resets it to -1. Delete, reset and alpha changes act on this block.
	 */
	int selectedIndex = -1;
	StyleBean styleBean;
	PolygonTemplate currentTemplate;
	/**
	 * Starts at 2 but is replaced by the length of the images passed to setImages, restoreImages
	 * and applyImages. buildTemplate turns it into the decimal string key, such as "3", for each
	 * per-count map.
	 */
	public int imageCount = 2;
	/**
	 * Last image set given to or read back from the frame; hasContent reports content only when it
	 * holds at least one image.
	 */
	RotationImg[] rotationImages = null;
	/**
	 * Dismissed and set to null by release and by both PuzzleInitListener callbacks, each checking
	 * for null first.
	 */
	ProgressDialog progressDialog = null;
	private OnPolyCompleteLoadImage loadImageListener;
	/**
	 * textIndex and textRect must both be set before calcOffset runs: it indexes textInfos with
	 * the first and reads the height of the second.
	 */
	int textIndex = -1;
	Rect textRect;
	boolean moved = false;
	int lastEffectIndex = -1;
	/**
	 * Becomes true only when the show animation ends and false only when the hide animation ends,
	 * so a half-run animation leaves the previous value. hidePanels checks it before sliding the
	 * strip out.
	 */
	boolean effectBarShown = false;
	Handler handler = new Handler();
	/**
	 * If still running at release it is cancelled with interrupt allowed; the field is cleared in
	 * both cases.
	 */
	AsyncTask scrollTask = null;
	/**
	 * Child position of the last tapped effect icon, or -1. The effect runnables read it when they
	 * run, not when they are created.
	 */
	int selectedEffectIndex = -1;
	/**
	 * One listener serves many views and picks its branch by comparing identity with each field,
	 * so a view that matches no branch does nothing on tap.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A tap on the frame itself closes the overlay and the effect strip.
			if (v == puzzleFrame) {
				hidePanels();
			} else if (v == editButton || v == leftThumb) {
				openPicker();
			} else if (v == deleteButton && selectedIndex >= 0) {
				// The block is removed while selectedIndex still holds it; hidePanels then resets
				// the index to -1, so the order of these three lines matters.
				puzzleFrame.removeImage(selectedIndex);
				modified = true;
				hidePanels();
			} else if (v == resetIcon && selectedIndex >= 0) {
				puzzleFrame.resetImage(selectedIndex);
			} else if (v == backgroundTab && colorBarCallback != null) {
				// Hands over the current template so the color bar can edit its background.
				colorBarCallback.onShowColorBar(currentTemplate);
			} else if (v == noneIcon) {
				// setProgress called from code reports fromUser as false, so seekListener starts
				// no timer here; the zero alpha is applied directly on the next line instead.
				alphaSeekBar.setProgress(0);
				puzzleFrame.setImageEffectAlpha(selectedIndex, 0);
			}
		}
	};
	boolean firstShow = true;
	/**
	 * thread and runnable track a background effect job; release interrupts the thread and sets
	 * the matching runnable's cancel flag.
	 */
	Thread thread = null;
	Runnable runnable = null;
	/**
	 * Set in buildTemplate whenever the template's effect resolves to the "ORIGINAL" filter.
	 */
	boolean originalEffect = false;
	View.OnClickListener effectClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tapped effect icon's position in the row is the effect index.
			selectedEffectIndex = effectItemLayout.indexOfChild(v);
			// indexOfChild returns -1 for a view that is not a child, which leaves the images
			// unchanged. Otherwise the effect goes to every block at the slider's current value.
			if (selectedEffectIndex >= 0) {
				puzzleFrame.setAllEffectBitmaps(selectedEffectIndex, alphaSeekBar.getProgress());
				modified = true;
			}
		}
	};
	/**
	 * The strip counts as shown only after the slide-in ends, and only then may the tip icon
	 * appear.
	 */
	Animation.AnimationListener showAnimListener = new AnimEndListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			effectBarShown = true;
			showTip();
		}
	};
	/**
	 * The container is hidden only once the animation ends, so it stays visible for the whole
	 * slide-out.
	 */
	Animation.AnimationListener hideAnimListener = new AnimEndListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			effectBarShown = false;
			effectContainer.setVisibility(View.GONE);
		}
	};
	ThumbItemView.Listener thumbListener;
	/**
	 * Set by each change the user makes to images, effects, signature or alpha.
	 */
	boolean modified = false;
	int theme;
	private String draftPath = null;
	private String tag = getClass().getName();
	public int pageState = 0;
	/**
	 * Time of the last picker opening in milliseconds; openPicker ignores calls that come within
	 * 1000 of it.
	 */
	private long lastOpenTime = 0L;
	/**
	 * Only the first photo of the picked list is used. An empty list or no selected block changes
	 * nothing.
	 */
	private OnNextBtnClickListener pickerListener = new OnNextBtnClickListener() {
		@Override
		public void onNextBtnClick(int mode, List<CameraInfo> list) {
			// The picked photo replaces the selected image block.
			if (list != null && list.size() > 0 && selectedIndex >= 0) {
				RotationImg img = new RotationImg();
				img.pic = list.get(0).getPath();
				// The rotation is read from the picked file and travels with the path into the
				// frame.
				img.rotation = Utils.getJpgRotation(img.pic);
				puzzleFrame.setImage(selectedIndex, img);
				modified = true;
			}
			// The picker overlay closes in every case, including when nothing was applied.
			MainActivity.instance.closeActiveOverlay();
		}
	};
	OpenJpETInterface openEditTextInterface;
	LongPage.ColorBarCallback colorBarCallback;
	/**
	 * Each array holds three drawable ids set in initData; getEffectIcons picks one array by group
	 * name.
	 */
	public int[] originalIcons;
	public int[] blackWhiteIcons;
	public int[] personalityIcons;
	public int[] portraitIcons;
	public int[] foodIcons;
	public int[] sceneryIcons;
	BasePage.Callback callback;
	RelativeLayout overlay;
	private FrameLayout buttonFrame;
	ImageView badgeView;
	ImageButton editButton;
	ImageButton shareButton;
	ImageButton deleteButton;
	ImageButton moreButton;
	ImageButton saveButton;
	RelativeLayout bottomPanel;
	FrameLayout sideFrame;

	public PolygonPage(Context context) {
		super(context);
		this.context = context;
		// initData runs before initViews, so the icon arrays and the timer factory exist before
		// any view is built.
		initData();
		initViews();
	}

	/**
	 * Tears the page down in a fixed order: detach the frame, dismiss the dialog, release the
	 * drawing view, stop the scroll task, stop any effect job, then empty the effect strip and
	 * free each icon's bitmaps. Returns true in every case.
	 */
	public boolean release() {
		removeView(puzzleFrame);
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (puzzleFrame != null) {
			puzzleFrame.puzzleView.release();
		}
		// A finished task needs no cancel, but the reference is dropped either way.
		if (scrollTask != null && scrollTask.getStatus() != AsyncTask.Status.FINISHED) {
			scrollTask.cancel(true);
			scrollTask = null;
		} else {
			scrollTask = null;
		}
		// Interrupting the thread does not stop loadEffectBitmap. The cancel flag set below is
		// what keeps a late result from being applied to the frame.
		if (thread != null && !thread.isInterrupted()) {
			thread.interrupt();
			thread = null;
			if (runnable != null) {
				if (runnable instanceof MakeImageRunnable) {
					((MakeImageRunnable)runnable).cancel();
					PLog.debug("MakeImg", "取消单个图片添加效果线程");
				} else if (runnable instanceof MakeAllImageRunnable) {
					((MakeAllImageRunnable)runnable).cancel();
					PLog.debug("MakeImg", "取消所有图片添加效果线程");
				}
				runnable = null;
			}
		}
		if (effectItemLayout != null) {
			// Removing child 0 each time until none are left avoids index shifts while views are
			// removed. Each child is cast to EffectIconView so its bitmaps can be freed after
			// removal.
			while (effectItemLayout.getChildCount() > 0) {
				EffectIconView view = (EffectIconView)effectItemLayout.getChildAt(0);
				effectItemLayout.removeView(view);
				view.releaseBitmaps();
			}
		}

		return true;
	}


	//===============================================
	protected void initViews() {
		// Builds the view tree in code. A root RelativeLayout holds the bottom tab bar (id 1), the
		// puzzle frame above it, a hidden edit overlay, and a bottom panel with the effect
		// container (id 11), a side frame above it (id 12) and a tip icon above that. The ABOVE
		// rules point at these ids, so changing one moves every view placed against it.
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		RelativeLayout rl = new RelativeLayout(getContext());
		addView(rl, fl);

		// Bar height is 83 scaled through ShareData.getRealPixel, and margin lifts the bar off the
		// bottom edge.
		RelativeLayout.LayoutParams rl_1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ShareData.getRealPixel(83));
		rl_1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomBar = new LinearLayout(getContext());
		bottomBar.setOrientation(LinearLayout.HORIZONTAL);
		rl_1.bottomMargin = margin;
		rl.addView(bottomBar, rl_1);
		// The id is set after addView, but RelativeLayout resolves ABOVE rules at layout time, so
		// that order does not matter.
		bottomBar.setId(1);

		LinearLayout lFrame_1 = new LinearLayout(getContext());
		// Zero width with weight 1 gives each of the two tab cells half the bar.
		LinearLayout.LayoutParams ll_1 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		lFrame_1.setGravity(Gravity.CENTER);
		bottomBar.addView(lFrame_1, ll_1);
		templateTab = new LinearLayout(getContext());
		LinearLayout.LayoutParams ll_2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		templateTab.setOrientation(LinearLayout.VERTICAL);
		templateTab.setGravity(Gravity.CENTER_HORIZONTAL);
		templateTab.setOnClickListener(clickListener);
		lFrame_1.addView(templateTab, ll_2);
		LinearLayout.LayoutParams ll_3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ImageViewX templateIcon = new ImageViewX(getContext());
		// Drawables are looked up by fixed numeric resource ids here and throughout the page.
		templateIcon.setImageDrawable(getContext().getResources().getDrawable(2130838346));
		templateTab.addView(templateIcon, ll_3);
		LinearLayout.LayoutParams ll_4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TextView templateText = new TextView(getContext());
		templateText.setText("模板");
		templateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		templateText.setTextColor(0xffffffff);
		templateTab.addView(templateText, ll_4);

		LinearLayout lFrame_2 = new LinearLayout(getContext());
		LinearLayout.LayoutParams ll_5 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		lFrame_2.setGravity(Gravity.CENTER);
		bottomBar.addView(lFrame_2, ll_5);
		backgroundTab = new LinearLayout(getContext());
		LinearLayout.LayoutParams ll_6 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backgroundTab.setOrientation(LinearLayout.VERTICAL);
		backgroundTab.setGravity(Gravity.CENTER_HORIZONTAL);
		backgroundTab.setOnClickListener(clickListener);
		lFrame_2.addView(backgroundTab, ll_6);
		ImageViewX bgIcon = new ImageViewX(getContext());
		LinearLayout.LayoutParams ll_7 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bgIcon.setImageDrawable(getContext().getResources().getDrawable(2130838344));
		backgroundTab.addView(bgIcon, ll_7);
		LinearLayout.LayoutParams ll_8 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TextView bgText = new TextView(getContext());
		bgText.setText("背景");
		bgText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		bgText.setTextColor(0xffffffff);
		backgroundTab.addView(bgText, ll_8);

		puzzleFrame = new PolygonPuzzlesFrame(getContext());
		RelativeLayout.LayoutParams rl_10 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Keeps the frame clear of the tab bar, whose id is 1.
		rl_10.addRule(RelativeLayout.ABOVE, 1);

		rl.addView(puzzleFrame, rl_10);
		// The frame gets its output size and all its listeners before any template or images reach
		// it.
		puzzleFrame.setOutputSize(PuzzleOutputBitmapContant.DEFAULT_SIZE);
		puzzleFrame.setOnItemClickListener(itemClickListener);
		puzzleFrame.setSignatureCallback(signatureCallback);
		puzzleFrame.setOnClickListener(clickListener);
		// applyImages registers a fresh PuzzleInitListener again each time images are set.
		puzzleFrame.setOnInitializeListener(new PuzzleInitListener());

		// Edit frame
		RelativeLayout.LayoutParams rl_20 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The edit overlay starts invisible; itemClickListener shows it when a block is selected.
		overlay = new RelativeLayout(getContext());
		overlay.setBackgroundResource(2130838279);
		rl.addView(overlay, rl_20);
		overlay.setVisibility(View.INVISIBLE);
		// A clickable overlay consumes taps on itself, so they do not reach the frame underneath,
		// whose click would close the panels.
		overlay.setClickable(true);

		RelativeLayout.LayoutParams rl_21 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rl_21.addRule(RelativeLayout.CENTER_IN_PARENT);
		LinearLayout editGroup = new LinearLayout(getContext());
		editGroup.setGravity(Gravity.CENTER_VERTICAL);
		editGroup.setOrientation(LinearLayout.HORIZONTAL);
		overlay.addView(editGroup, rl_21);
		LinearLayout.LayoutParams ll_10 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		// This frame stacks the edit button with a badge pinned to its top-right corner.
		this.buttonFrame = new FrameLayout(getContext());
		ll_10.rightMargin = Utils.getRealPixel(2);
		editGroup.addView(buttonFrame, ll_10);
		FrameLayout.LayoutParams fl_1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fl_1.gravity = Gravity.CENTER;
		this.editButton = new ImageButton(getContext());
		editButton.setButtonImage(2130838272, 2130838273);
		fl_1.topMargin = Utils.getRealPixel(4);
		fl_1.bottomMargin = Utils.getRealPixel(4);
		editButton.setOnClickListener(clickListener);
		buttonFrame.addView(editButton, fl_1);
		fl_1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fl_1.gravity = Gravity.RIGHT | Gravity.TOP;
		this.badgeView = new ImageView(getContext());
		badgeView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		badgeView.setImageResource(2130838274);
		// The badge's visibility is decided once, from Configure, when the view is built.
		if (Configure.isShowEditNew()) {
			badgeView.setVisibility(View.VISIBLE);
		} else {
			badgeView.setVisibility(View.GONE);
		}
		buttonFrame.addView(badgeView, fl_1);
		ll_10 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		ll_10.rightMargin = Utils.getRealPixel(2);
		this.shareButton = new ImageButton(getContext());
		shareButton.setButtonImage(2130838275, 2130838276);
		shareButton.setOnClickListener(clickListener);
		editGroup.addView(shareButton, ll_10);
		ll_10 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		ll_10.rightMargin = Utils.getRealPixel(2);
		this.deleteButton = new ImageButton(getContext());
		deleteButton.setButtonImage(2130838282, 2130838283);
		deleteButton.setOnClickListener(clickListener);
		editGroup.addView(deleteButton, ll_10);
		ll_10 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		ll_10.rightMargin = Utils.getRealPixel(2);
		this.moreButton = new ImageButton(getContext());
		moreButton.setButtonImage(2130838280, 2130838281);
		moreButton.setOnClickListener(clickListener);
		editGroup.addView(moreButton, ll_10);
		ll_10 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		this.saveButton = new ImageButton(getContext());
		saveButton.setButtonImage(2130838284, 2130838285);
		saveButton.setOnClickListener(clickListener);
		editGroup.addView(saveButton, ll_10);

		// Effect frame
		rl_21 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The panel is aligned to the bottom of the root and starts hidden.
		bottomPanel = new RelativeLayout(getContext());
		rl_21.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomPanel.setVisibility(View.GONE);
		rl.addView(bottomPanel, rl_21);

		rl_21 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		effectContainer = new FrameLayout(getContext());
		rl_21.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Id 11 lets the side frame be placed above this container.
		effectContainer.setId(11);
		bottomPanel.addView(effectContainer, rl_21);
		FrameLayout.LayoutParams fl_0 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		fl_0.gravity = Gravity.CENTER_VERTICAL;
		effectRow = new LinearLayout(getContext());
		effectRow.setOrientation(LinearLayout.HORIZONTAL);
		effectRow.setPadding(0, 0, 0, margin);
		effectContainer.addView(effectRow, fl_0);
		fl_0 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		fl_0.gravity = Gravity.CENTER_VERTICAL;
		// The slider panel sits in the same FrameLayout as the effect row and starts hidden.
		seekBarPanel = new LinearLayout(getContext());
		seekBarPanel.setOrientation(LinearLayout.HORIZONTAL);
		seekBarPanel.setPadding(0, 0, 0, margin);
		seekBarPanel.setVisibility(View.GONE);
		effectContainer.addView(seekBarPanel, fl_0);
		// Row height is 110 scaled pixels, the same as the left thumbnail.
		LinearLayout.LayoutParams ll_0 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(110));
		seekBarRow = new LinearLayout(getContext());
		seekBarRow.setOrientation(LinearLayout.HORIZONTAL);
		seekBarRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps on the slider row stay in the row.
			}
		});
		seekBarPanel.addView(seekBarRow, ll_0);
		ll_0 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		ll_0.gravity = Gravity.CENTER_VERTICAL;
		alphaSeekBar = new SeekBar(getContext());
		alphaSeekBar.setProgressDrawable(getResources().getDrawable(2130838391));
		alphaSeekBar.setThumb(getResources().getDrawable(2130838392));
		// A range of 0 to 100 makes the progress a percentage. It goes straight to
		// setImageEffectAlpha and matches the template's effectPercent scale.
		alphaSeekBar.setMax(100);
		alphaSeekBar.setPadding(Utils.getRealPixel(30), 0, Utils.getRealPixel(30), 0);
		alphaSeekBar.setOnSeekBarChangeListener(seekListener);
		seekBarRow.addView(alphaSeekBar, ll_0);
		ll_0 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0);
		ll_0.gravity = Gravity.CENTER;
		// checkFrame stacks noneIcon with checkedIcon, which starts hidden.
		checkFrame = new FrameLayout(getContext());
		checkFrame.setPadding(Utils.getRealPixel(20), 0, Utils.getRealPixel(20), 0);
		seekBarRow.addView(checkFrame, ll_0);

		fl_0 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fl_0.gravity = Gravity.CENTER;
		noneIcon = new ImageView(getContext());
		noneIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		noneIcon.setImageDrawable(getResources().getDrawable(2130837805));
		noneIcon.setOnClickListener(clickListener);
		checkFrame.addView(noneIcon, fl_0);
		fl_0 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fl_0.gravity = Gravity.CENTER;
		checkedIcon = new ImageView(getContext());
		checkedIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		checkedIcon.setVisibility(View.GONE);
		checkedIcon.setImageResource(2130837808);
		checkFrame.addView(checkedIcon, fl_0);

		ll_0 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0);
		ll_0.gravity = Gravity.CENTER;
		resetIcon = new ImageView(getContext());
		resetIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		resetIcon.setImageDrawable(getResources().getDrawable(2130837766));
		resetIcon.setPadding(0, 0, Utils.getRealPixel(20), 0);
		resetIcon.setOnClickListener(clickListener);
		seekBarRow.addView(resetIcon, ll_0);

		ll_2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel(110));

		// Tapping this thumbnail opens the photo picker, the same as the edit button.
		leftThumb = new ImageView(getContext());
		leftThumb.setImageDrawable(getResources().getDrawable(2130837804));
		leftThumb.setScaleType(ImageView.ScaleType.FIT_XY);
		leftThumb.setOnClickListener(clickListener);
		effectRow.addView(leftThumb, ll_2);
		effectScroll = new ElasticHorizontalScrollView(getContext());
		ll_2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		effectScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
		effectScroll.setHorizontalScrollBarEnabled(false);
		effectScroll.setHorizontalFadingEdgeEnabled(false);
		effectRow.addView(effectScroll, ll_2);
		effectItemLayout = new LinearLayout(getContext());
		ll_10 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		effectItemLayout.setOrientation(LinearLayout.HORIZONTAL);
		effectScroll.addView(effectItemLayout, ll_10);
		// Hands the inner row to the scroll view as its content.
		effectScroll.setContent(effectItemLayout);

		// Special toolbar
		rl_21 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		sideFrame = new FrameLayout(getContext());
		// Sits above the effect container (id 11) at the right edge, and takes id 12 so the tip
		// icon can be placed above it.
		rl_21.addRule(RelativeLayout.ABOVE, 11);
		rl_21.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		sideFrame.setId(12);
		bottomPanel.addView(sideFrame, rl_21);
		fl_0 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		reverseButton = new ImageView(getContext());
		fl_0.gravity = Gravity.CENTER;
		reverseButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		reverseButton.setOnClickListener(clickListener);
		reverseButton.setPadding(Utils.getRealPixel(20), Utils.getRealPixel(20), Utils.getRealPixel(20), Utils.getRealPixel(20));
		sideFrame.addView(reverseButton, fl_0);
		fl_0 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		cornerBadge = new ImageView(getContext());
		cornerBadge.setVisibility(View.GONE);
		fl_0.gravity = Gravity.CENTER;
		cornerBadge.setImageResource(2130837763);
		cornerBadge.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		sideFrame.addView(cornerBadge, fl_0);

		rl_21 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Placed above the side frame (id 12) and inset 15 scaled pixels from the right; showTip
		// and hideTip animate it.
		rl_21.addRule(RelativeLayout.ABOVE, 12);
		rl_21.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rl_21.rightMargin = Utils.getRealPixel(15);
		bottomRightIcon = new ImageView(getContext());
		bottomRightIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		bottomRightIcon.setVisibility(View.GONE);
		bottomRightIcon.setImageResource(2130837803);
		bottomPanel.addView(bottomRightIcon, rl_21);
	}


	//===============================================


	public float getPicSize() {
		// Returns the frame's scale, which applyImages sets from the template ratio.
		return puzzleFrame.getScale();
	}

	/**
	 * Both size getters report the frame's image dimensions, not this page's view size.
	 */
	@Override
	public int getViewUIHeight() {
		return puzzleFrame.getImageHeight();
	}

	@Override
	public int getViewUIWidth() {
		return puzzleFrame.getImageWidth();

	}

	private boolean statsChecked = false;

	/**
	 * Saves synchronously. It captures the drawing view as a bitmap and passes it to
	 * callback.processImage together with a fixed DraftBox path ending in fileName. Returns that
	 * path, or null when no callback is set.
	 */
	public String saveImage(String fileName, int maxWidth, int maxHeight, int quality, int background, String srcFlag, boolean highSpeed) {
		// Only logs. Templates from buildTemplate carry id 1138920, which is above 10000, so they
		// always reach this check.
		if (currentTemplate != null && currentTemplate.id > 10000) {
			if (! statsChecked) PLog.log("id:" + currentTemplate.id + "未发统计，需要最新统计系统");
		}

		String path = null;
		puzzleFrame.getImages();
		puzzleFrame.getImagesInfo();
		if (callback != null) {
			int length;
			if (puzzleFrame.getImageWidth() > puzzleFrame.getImageHeight()) {
				length = puzzleFrame.getImageWidth();
			} else {
				length = puzzleFrame.getImageHeight();
			}
			Bitmap bitmap = puzzleFrame.puzzleView.captureView();
			path = callback.processImage(bitmap, File.separator + "SampleApp" + "/appdata" + "/DraftBox" + File.separator + fileName);
		}

		return path;
	}


	/**
	 * Ten scaled pixels, used as bottom margin and padding in initViews, which runs after this
	 * initializer.
	 */
	private int margin = Utils.getRealPixel(10);

	public void setThumbListener(ThumbItemView.Listener listener) {
		thumbListener = listener;
	}

	/**
	 * Does nothing while currentTemplate is null. The frame gets the template ratio as its scale,
	 * then the template, then the images. Fresh images come with rotation when isRotation is true;
	 * when restoring, saved per-image info drives placement instead.
	 */
	private void applyImages(RotationImg[] images, PolygonImageInfo[] info, boolean isRotation) {
		if (currentTemplate != null) {
			rotationImages = images;
			imageCount = images.length;
			puzzleFrame.setScale(currentTemplate.ratio);
			puzzleFrame.setTemplate(currentTemplate);
			if (isRotation) {
				puzzleFrame.setImages(images, true);
			} else {
				puzzleFrame.setImagesWithInfo(info, images, false);
			}
			puzzleFrame.setOnInitializeListener(new PuzzleInitListener());
		}
	}

	public void setColorBarCallback(LongPage.ColorBarCallback callback){
		this.colorBarCallback = callback;
	}
	public void setLoadImageListener(OnPolyCompleteLoadImage listener){
		loadImageListener = listener;
	}

	@Override
	public void setJpOpenETListener(OpenJpETInterface listener) {
		this.openEditTextInterface = listener;
	}

	/**
	 * Forwards the mix parameters and both bitmaps to the frame unchanged.
	 */
	public void setCardInfo(HashMap<String, Object> params, Bitmap bitmap, float scale, Bitmap bitmap2) {
		puzzleFrame.setMixParams(params, bitmap, scale, bitmap2);
	}

	/**
	 * Builds a template for the current imageCount. It returns null when any of these is missing:
	 * sizeRatio, a ratio for this count, a parseable ratio, the point map, or at least one polygon
	 * for this count. Pixel rectangles from the JSON become 0..1 fractions of a base bitmap whose
	 * larger side is 2048, or 1795 for theme 5. A successful build also sets originalEffect when
	 * the filter resolves to "ORIGINAL", and always sets singleImage.
	 */
	public PolygonTemplate buildTemplate(StyleBean bean) {
		PolygonTemplate template = new PolygonTemplate();
		// Every built template gets type 1 and the same fixed id.
		template.type = 1;
		template.id = 1138920;
		if (bean.sizeRatio != null) {
			String ratioStr = bean.sizeRatio.get(imageCount + "");
			if (ratioStr != null) {
				float ratio = 1f;
				try {
					// Spaces are stripped first, so " 0.75" parses. Any other bad text makes the
					// whole build return null.
					ratio = Float.parseFloat(ratioStr.replace(" ", ""));
					template.ratio = ratio;
				} catch (NumberFormatException ex) {
					return null;
				}
				// theme 5 templates use a smaller base width
				int bmpWidth = bean.templatePreview.getTheme() == 5 ? 1795 : 2048;
				int bmpHeight;
				// The larger side keeps the base size. With base 2048, ratio 0.75 gives width 1536
				// and height 2048; ratio 1.5 gives width 2048 and height (int)(2048 / 1.5) = 1365.
				if (ratio < 1f) {
					bmpHeight = bmpWidth;
					bmpWidth = (int) (ratio * bmpWidth);
				} else {
					bmpHeight = (int) (bmpWidth / ratio);
				}
				if (bean.point != null) {
					List<String> pathList = bean.point.get(imageCount + "");
					if (pathList != null && pathList.size() > 0) {
						for (String str1 : pathList) {
							// Splits on either an ASCII comma or a full-width comma.
							String[] pointStr = str1.split("(,)|(，)");
							// Values pair up as x,y, and an odd trailing value is dropped by the
							// integer division, so six values give three points. Polygon points
							// are stored as given, not divided by the base size.
							PointF[] target = new PointF[pointStr.length / 2];
							for (int i = 0; i < pointStr.length / 2; i++) {
								target[i] = new PointF(Float.parseFloat(pointStr[i * 2].replace(" ", "")), Float.parseFloat(pointStr[i * 2 + 1].replace(" ", "")));
							}
							template.polygons.add(target);
						}
						// A missing bgcolor, or one equal to "none", leaves the template's default
						// color.
						if (bean.bgcolor != null && ! bean.bgcolor.equals("none")) {
							String value = bean.bgcolor;
							if (value.length() == 8) { // 可以不需要有alpha值
								// Eight hex digits include alpha. Parsing through long and then
								// casting keeps it, because a value such as "80FF0000" is above
								// Integer.MAX_VALUE and Integer.parseInt would throw.
								template.bgColor = (int) Long.parseLong(value.replace(" ", ""), 16);
							} else {
								// Six digits get full alpha OR'd in, so "FF0000" becomes
								// 0xFFFF0000.
								template.bgColor = Integer.parseInt(value.replace(" ", ""), 16) | 0xff000000;
							}
						}

						if (bean.maskFgPic != null) {
							String mutiImgPath = bean.maskFgPic.get(imageCount + "");
							// The mask is skipped when its path contains "none" anywhere, while
							// the foreground below is skipped only when it equals "none".
							if (mutiImgPath != null && !mutiImgPath.equals("") && !mutiImgPath.equals("none") && !mutiImgPath.contains("none")) {
								template.maskPath = mutiImgPath;
							}
						}
						if (bean.fgpic != null) {
							String mutiImgPath = bean.fgpic.get(imageCount + "");
							if (mutiImgPath != null && ! mutiImgPath.equals("") && ! mutiImgPath.equals("none")) {
								template.foreground = mutiImgPath;
							}
						}
						if (bean.variableFgMap != null && bean.variableFgMap.size() > 0) {
							List<VariableFgBean> list = bean.variableFgMap.get(imageCount + "");
							if (list != null && list.size() > 0) {
								ArrayList<PolygonVariableFgData> dataList = new ArrayList<PolygonVariableFgData>();
								// Each non-null entry becomes one foreground; an entry without a
								// usable rect keeps a null rect_point.
								for (int i = 0; i < list.size(); i ++) {
									VariableFgBean variableFgBean = list.get(i);
									if (variableFgBean != null) {
										PolygonVariableFgData variableFg = new PolygonVariableFgData();
										variableFg.filePath = variableFgBean.filePath;
										String rectstr = variableFgBean.rect;
										if (rectstr != null && !rectstr.equals("") && !rectstr.equals("none")) {
											String[] rectInts = rectstr.split("(,)|(，)");
											// Each of the four parts goes through
											// MyStringUtils.getNumber before Integer.parseInt; a
											// rect with fewer than four parts throws here.
											int left = Integer.parseInt(MyStringUtils.getNumber(rectInts[0]));
											int top = Integer.parseInt(MyStringUtils.getNumber(rectInts[1]));
											int width = Integer.parseInt(MyStringUtils.getNumber(rectInts[2]));
											int height = Integer.parseInt(MyStringUtils.getNumber(rectInts[3]));
											// Corners run top-left, top-right, bottom-right,
											// bottom-left. For left 100, top 200, width 300 and
											// height 400 on a 2048 by 1365 base, x becomes
											// 100/2048 ≈ 0.049 and 400/2048 ≈ 0.195, and y becomes
											// 200/1365 ≈ 0.147 and 600/1365 ≈ 0.440.
											variableFg.rect_point = new PointF[] { new PointF(((float)left / bmpWidth), ((float)top / bmpHeight)), new PointF(((float)(left + width) / bmpWidth), ((float)top / bmpHeight)), new PointF((float)(width + left) / bmpWidth, (float)(top + height) / bmpHeight), new PointF((float)left / bmpWidth, (float)(height + top) / bmpHeight)};
										}
										dataList.add(variableFg);
									}
								}
								template.variableFgData = dataList;
							}
						}
						if (bean.watermark != null) {
							HashMap<String, String> imageInfoMap = bean.watermark.get(imageCount + "");
							if (imageInfoMap != null) {
								// Only the "rect" key of the per-count map is read.
								String rectstr = imageInfoMap.get("rect");
								if (rectstr != null && ! rectstr.equals("") && ! rectstr.equals("none")) {
									Object file;
									PointF[] targetRectF;
									String[] rectInts = rectstr.split("(,)|(，)");
									int left = Integer.parseInt(MyStringUtils.getNumber(rectInts[0]));
									int top = Integer.parseInt(MyStringUtils.getNumber(rectInts[1]));
									int width = Integer.parseInt(MyStringUtils.getNumber(rectInts[2]));
									int height = Integer.parseInt(MyStringUtils.getNumber(rectInts[3]));
									// The picture name is rewritten into a Horizontal or Vertical
									// variant by the rect shape: wider than tall picks Horizontal,
									// anything else picks Vertical, squares included.
									String resourceName = bean.watermarkPic;
									if (resourceName != null && ! resourceName.equals("none")) {
										String newPath;
										// A name containing the SD card path counts as a file on
										// storage; any other name is looked up in the app's
										// assets.
										if (resourceName.contains(FileUtils.getSdcardPath())) { // is local resource
											if (width > height) {
												// The suffix goes before the last dot, so "wm.png"
												// becomes "wmHorizontal.png". A name with no dot
												// gets "Horizontal.img" here and "Horizontal.png"
												// for assets.
												int dotIndex = resourceName.lastIndexOf(".");
												if (dotIndex != -1) {
													String postfix = resourceName.substring(dotIndex, resourceName.length());
													newPath = resourceName.substring(0, dotIndex) + "Horizontal" + postfix;
												} else {
													newPath = resourceName + "Horizontal.img";
												}
											} else {
												int dotIndex = resourceName.lastIndexOf(".");
												if (dotIndex != -1) {
													String postfix = resourceName.substring(dotIndex, resourceName.length());
													newPath = resourceName.substring(0, dotIndex) + "Vertical" + postfix;
												} else {
													newPath = resourceName + "Vertical.img";
												}
											}
											file = newPath;
											if (! new File(newPath).exists()) {
												// If the derived file is missing, a drawable of the
												// same name may stand in. -1 there means no image
												// at all.
												int resId = PuzzleConstant.getResourceId(newPath);
												if (resId != -1) {
													file = resId;
												} else {
													file = null;
												}
											}
										} else { // is asset resource
											if (width > height) {
												int dotIndex = resourceName.lastIndexOf(".");
												if (dotIndex != -1) {
													String postfix = resourceName.substring(dotIndex, resourceName.length());
													newPath = resourceName.substring(0, dotIndex) + "Horizontal" + postfix;
												} else {
													newPath = resourceName + "Horizontal.png";
												}
											} else {
												int dotIndex = resourceName.lastIndexOf(".");
												if (dotIndex != -1) {
													String postfix = resourceName.substring(dotIndex, resourceName.length());
													newPath = resourceName.substring(0, dotIndex) + "Vertical" + postfix;
												} else {
													newPath = resourceName + "Vertical.png";
												}
											}
											file = newPath;
											// Same fallback as for storage files: a missing asset
											// is replaced by a resource id of the same name, or by
											// null when there is none.
											if (AssertManagerUtils.notExists(getContext(), newPath)) {
												int resId = PuzzleConstant.getResourceId(newPath);
												file = resId != -1 ? Integer.valueOf(resId) : null;
											}
										}
									} else if (width > height) {
										// With no picture configured, or "none", a fixed drawable
										// is picked by the same shape rule.
										file = 2130838286;
									} else {
										file = 2130838340;
									}
									targetRectF = new PointF[] { new PointF(((float)left / bmpWidth), ((float)top / bmpHeight)), new PointF(((float)(left + width) / bmpWidth), ((float)top / bmpHeight)), new PointF((float)(width + left) / bmpWidth, (float)(top + height) / bmpHeight), new PointF((float)left / bmpWidth, (float)(top + height) / bmpHeight)};
									// Only a resolved picture adds an entry, and it adds to both
									// lists together, so waterRes and waterShapes stay
									// index-aligned.
									if (file != null && targetRectF != null) {
										template.waterRes.add(file);
										template.waterShapes.add(targetRectF);
									}
								}
							}
						}
						// 二维码
						if (bean.QRCodes != null) {
							// The QR code rect uses the same per-count lookup and normalization as
							// the watermark.
							HashMap<String, String> imageInfoMap = bean.QRCodes.get(imageCount + "");
							if (imageInfoMap != null) {
								String rectstr = imageInfoMap.get("rect");
								if (rectstr != null && ! rectstr.equals("") && ! rectstr.equals("none")) {
									Object picPath;
									PointF[] targetRectF;
									String[] rectInts = rectstr.split("(,)|(，)");
									int left = Integer.parseInt(MyStringUtils.getNumber(rectInts[0]));
									int top = Integer.parseInt(MyStringUtils.getNumber(rectInts[1]));
									int width = Integer.parseInt(MyStringUtils.getNumber(rectInts[2]));
									int height = Integer.parseInt(MyStringUtils.getNumber(rectInts[3]));
									// 如果本地QrCode存在则使用本地，之后再看配置中是否有，如果都没的话，再用默认的
									File qrCodeLog = new File(FileUtils.getSdcardPath() + "SampleApp/appdata/userqrcode.img");
									// The existence checks differ by source: a storage path is
									// tested with FileUtils.fileExists, while an asset name is
									// tested by opening it.
									if (qrCodeLog.exists()) {
										picPath = qrCodeLog.getPath();
									} else if (bean.QRCodesPic != null && ! bean.QRCodesPic.equals("") && ! bean.QRCodesPic.equals("none")) {
										String resourceName = bean.QRCodesPic;
										picPath = resourceName;
										if (resourceName.contains(FileUtils.getSdcardPath())) { // is local resource
											if (! FileUtils.fileExists(resourceName)) {
												// 默认的二维码
												picPath = 2130837996;
											}
										} else { // is asset resource
											AssetManager assetMgr = getContext().getAssets();
											boolean result = false;
											try {
												// AssetManager.open throws IOException for a missing
												// asset, which leaves result false; a stream that
												// does open is closed at once.
												InputStream is = assetMgr.open(resourceName);
												result = true;
												if (is != null) {
													is.close();
												}
											} catch (IOException ex) {
											}
											if (! result) {
												// 默认的二维码
												picPath = 2130837996;
											}
										}
									} else {
										// 默认的二维码
										picPath = 2130837996;
									}
									targetRectF = new PointF[] { new PointF(((float)left / bmpWidth), ((float)top / bmpHeight)), new PointF(((float)(left + width) / bmpWidth), ((float)top / bmpHeight)), new PointF((float)(width + left) / bmpWidth, (float)(top + height) / bmpHeight), new PointF((float)left / bmpWidth, (float)(top + height) / bmpHeight)};
									// Unlike a watermark, a QR entry is always added, because
									// picPath falls back to the default drawable.
									template.qrCodeRes.add(picPath);
									template.qrCodeShapes.add(targetRectF);
								}
							}
						}
						// 签名档
						if (bean.signature != null) {
							// There is one signature area per image count, and its picture path is
							// signature.png under the style's JSON path.
							PLog.debug("signature", "DataToTemplate templeData.signature != null ");
							HashMap<String, String> imageInfoMap = bean.signature.get(imageCount + "");
							if (imageInfoMap != null) {
								String rectstr = imageInfoMap.get("rect");
								if (rectstr != null && ! rectstr.equals("") && ! rectstr.equals("none")) {
									String[] rectInts = rectstr.split("(,)|(，)");
									int left = Integer.parseInt(MyStringUtils.getNumber(rectInts[0]));
									int top = Integer.parseInt(MyStringUtils.getNumber(rectInts[1]));
									int width = Integer.parseInt(MyStringUtils.getNumber(rectInts[2]));
									int height = Integer.parseInt(MyStringUtils.getNumber(rectInts[3]));

									PointF[] targetPointF = new PointF[] { new PointF(((float)left / bmpWidth), ((float)top / bmpHeight)), new PointF(((float)(left + width) / bmpWidth), ((float)top / bmpHeight)), new PointF((float)(width + left) / bmpWidth, (float)(top + height) / bmpHeight), new PointF((float)left / bmpWidth, (float)(height + top) / bmpHeight)};
									template.signatureArea = targetPointF;
									// The picture path is set together with the area, whether or
									// not the file exists.
									template.signaturePath = bean.templatePreview.getStyleJsonPath() + "signature.png";
									PLog.debug("signature", "DataToTemplate signaturePointF = " + targetPointF.toString());
								}
							}
						}else{
							PLog.debug("signature", "DataToTemplate templeData.signature == null ");
						}

						// 名片
						if (bean.visitCardMap != null && bean.visitCardMap.size() > 0) {
							// One business card per image count, looked up with the same decimal
							// key.
							VisitCardBean visitCardBean = bean.visitCardMap.get(imageCount + "");
							if (visitCardBean != null && visitCardBean.rect != null && ! visitCardBean.rect.equals("")) { // 表示该图层为名片
								PolygonCardData cardLog = new PolygonCardData();
								cardLog.thumbImageType = visitCardBean.thumbImageType;
								cardLog.card_maxCount = visitCardBean.maxOptionCount;
								String bgColor = visitCardBean.thumbImageColor;
								if (bgColor != null && ! bgColor.equals("")) {
									// Both card colors follow the bgcolor rule: eight hex digits
									// keep alpha, other lengths get full alpha.
									if (bgColor.length() == 8) { // 可以不需要有alpha值
										cardLog.thumberColor = (int) Long.parseLong(bgColor.replace(" ", ""), 16);
									} else {
										cardLog.thumberColor = Integer.parseInt(bgColor.replace(" ", ""), 16) | 0xff000000;
									}
								}
								String fontColor = visitCardBean.textColor;
								if (fontColor != null && ! fontColor.equals("")) {
									if (fontColor.length() == 8) { // 可以不需要有alpha值
										cardLog.textColor = (int) Long.parseLong(fontColor.replace(" ", ""), 16);
									} else {
										cardLog.textColor = Integer.parseInt(fontColor.replace(" ", ""), 16) | 0xff000000;
									}
								}
								// frame
								String frameStr = visitCardBean.rect;
								if (frameStr != null && ! frameStr.equals("") && ! frameStr.equals("none")) {
									String[] frameInts = frameStr.split("(,)|(，)");
									int left = Integer.parseInt(MyStringUtils.getNumber(frameInts[0]));
									int top = Integer.parseInt(MyStringUtils.getNumber(frameInts[1]));
									int width = Integer.parseInt(MyStringUtils.getNumber(frameInts[2]));
									int height = Integer.parseInt(MyStringUtils.getNumber(frameInts[3]));
									cardLog.card_point = new PointF[] { new PointF(((float)left / bmpWidth), ((float)top / bmpHeight)), new PointF(((float)(left + width) / bmpWidth), ((float)top / bmpHeight)), new PointF((float)(width + left) / bmpWidth, (float)(top + height) / bmpHeight), new PointF((float)left / bmpWidth, (float)(height + top) / bmpHeight)};
									// The card keeps the base size so its fractional corners can
									// be turned back into pixels.
									cardLog.standWidth = bmpWidth;
									cardLog.standHeight = bmpHeight;
								}
								// autoOptionKey is copied only when non-empty; the card-filling
								// code in setImages walks it to match card keys.
								if (visitCardBean.autoOptionKey != null && visitCardBean.autoOptionKey.size() > 0) {
									cardLog.autoOptionKey = visitCardBean.autoOptionKey;
								}
								// A card is added only when its rect parsed, since the base size
								// is always positive.
								if (cardLog.card_point != null && cardLog.standWidth > 0 && cardLog.standHeight > 0) {
									template.cardDatas.add(cardLog);
								}
							}
						}

						// 文字
						if (bean.textDic != null) {
							List<HashMap<String, String>> textList = bean.textDic.get(imageCount + "");
							if (textList != null) {
								for (HashMap<String, String> curText : textList) {
									// Entries with fewer than 11 keys are skipped without notice.
									if (curText != null && curText.size() >= 11) {
										PolygonTextInfo textInfo = new PolygonTextInfo();
										// Frame is split on ASCII commas only, unlike the polygon
										// points, and its pairs are kept as given fractions.
										String[] frameStr = curText.get("Frame").split(",");
										PointF[] framePointF = new PointF[frameStr.length / 2];
										for (int i = 0; i < frameStr.length / 2; i++) {
											framePointF[i] = new PointF(Float.parseFloat(frameStr[i * 2].replace(" ", "")), Float.parseFloat(frameStr[i * 2 + 1].replace(" ", "")));
										}
										textInfo.polygons = framePointF;
										String typeFace = curText.get("Font");
										if (typeFace != null && ! typeFace.equals("") && ! typeFace.equals("none")) {
											textInfo.Font = typeFace;
										}
										String fontColor = curText.get("FontColor");
										if (fontColor != null && ! fontColor.equals("") && ! fontColor.equals("none")) {
											textInfo.FontColor = fontColor;
										}
										String auto = curText.get("autoStr");
										if (auto != null) {
											textInfo.autoStr = auto;
										}
										String h = curText.get("LayoutHeight");
										if (h != null && ! h.equals("")) {
											// getNumberOrDefault supplies the fallback when a
											// present value holds no number: 0 for layout sizes
											// and line space, 16 for the largest font and 8 for
											// the smallest.
											textInfo.LayoutHeight = Integer.parseInt(MyStringUtils.getNumberOrDefault(h, "0"));
										}
										String w = curText.get("LayoutWidth");
										if (w != null && ! w.equals("")) {
											textInfo.LayoutWidth = Integer.parseInt(MyStringUtils.getNumberOrDefault(w, "0"));
										}
										String maxFont = curText.get("MaxFontSize");
										if (maxFont != null && ! maxFont.equals("")) {
											textInfo.MaxFontSize = Integer.parseInt(MyStringUtils.getNumberOrDefault(maxFont, "16"));
										}
										String minFont = curText.get("MinFontSize");
										if (minFont != null && ! minFont.equals("")) {
											textInfo.MinFontSize = Integer.parseInt(MyStringUtils.getNumberOrDefault(minFont, "8"));
										}
										String lineSpace = curText.get("linespace");
										PLog.debug("zero0","lineSpace====>" + lineSpace);
										if (lineSpace != null && !lineSpace.equals("")) {
											textInfo.lineSpace = Integer.parseInt(MyStringUtils.getNumberOrDefault(lineSpace, "0"));
											PLog.debug("zero0","textInfo.lineSpace====>"+textInfo.lineSpace);
										}
										String alignMent = curText.get("alignment");
										if (alignMent != null && !alignMent.equals("")) {
											textInfo.alignment = alignMent;
										}
										String textType = curText.get("textType");
										if (textType != null && !textType.equals("")) {
											// Any text with a textType marks the whole template.
											// applyTextTemp matches saved texts to entries only
											// when this flag is set, using saveTextAlign as the
											// key.
											textInfo.saveTextAlign = textType;
											//进入编辑页模式
											template.hasTextType = true;
										}
										template.textInfos.add(textInfo);
									}
								}
							}
						}

						// share head
						UserHeader userHeader = bean.userHeader;
						if (userHeader != null) {
							// frame
							HashMap headFrameMap = userHeader.headerPoint;
							// The head frame string for this count is split on ASCII commas into
							// x,y pairs, which are stored as given.
							if (headFrameMap != null) {
								String[] headFrameInts = ((String) headFrameMap.get("" + imageCount)).split(",");
								PointF[] targetRectF = new PointF[headFrameInts.length / 2];
								for (int i = 0; i < headFrameInts.length / 2; i ++) {
									targetRectF[i] = new PointF(Float.parseFloat(headFrameInts[i * 2].replace(" ", "")), Float.parseFloat(headFrameInts[i * 2+1].replace(" ", "")));
								}
								template.header_point = targetRectF;
							}
							// head bitmap path
							File file1 = new File(FileUtils.getSdcardPath() + "SampleApp/appdata/Resource/ShareHead/" + "sampleuser" + ".img");
							File file2 = new File(FileUtils.getSdcardPath() + "SampleApp/appdata/Resource/ShareHead/" + "sina" + ".img");
							File file3 = new File(FileUtils.getSdcardPath() + "SampleApp/appdata/Resource/ShareHead/" + "qzone" + ".img");
							// Picks the first of three fixed head image files on storage that
							// exists, otherwise a fixed drawable id, so headImage may hold either
							// a path or an id.
							if (file1.exists()) {
								template.headImage = file1.getPath();
							} else if (file2.exists()) {
								template.headImage = file2.getPath();
							} else if (file3.exists()) {
								template.headImage = file3.getPath();
							} else {
								template.headImage = 2130837995;
							}

							// Nick
							HashMap userFontsMap = userHeader.nameTextDic;
							if (userFontsMap != null) {
								// The nickname text is built like a template text, but with no
								// minimum key count and with getNumber in place of defaults.
								UserFonts fonts = (UserFonts) userFontsMap.get("" + imageCount);
								PolygonTextInfo textInfo = new PolygonTextInfo();
								String[] frameStr = fonts.Frame.split(",");
								PointF[] framePointF = new PointF[frameStr.length / 2];
								for (int i = 0; i < frameStr.length / 2; i ++) {
									framePointF[i] = new PointF(Float.parseFloat(frameStr[i * 2].replace(" ", "")), Float.parseFloat(frameStr[i * 2 + 1].replace(" ", "")));
								}
								textInfo.polygons = framePointF;

								String typeFace = fonts.Font;
								if (typeFace != null && ! typeFace.equals("") && ! typeFace.equals("none")) {
									textInfo.Font = typeFace;
								}
								String fontColor = fonts.FontColor;
								if (fontColor != null && ! fontColor.equals("") && ! fontColor.equals("none")) {
									textInfo.FontColor = fontColor;
								}
								String auto = fonts.autoStr;
								if (auto != null) {
									textInfo.autoStr = auto;
								}
								String h = fonts.LayoutHeight;
								if (h != null && ! h.equals("")) {
									textInfo.LayoutHeight = Integer.parseInt(MyStringUtils.getNumber(h));
								}
								String w = fonts.LayoutWidth;
								if (w != null && ! w.equals("")) {
									textInfo.LayoutWidth = Integer.parseInt(MyStringUtils.getNumber(w));
								}
								String maxFont = fonts.MaxFontSize;
								if (maxFont != null && ! maxFont.equals("")) {
									textInfo.MaxFontSize = Integer.parseInt(MyStringUtils.getNumber(maxFont));
								}
								String minFont = fonts.MinFontSize;
								if (minFont != null && ! minFont.equals("")) {
									textInfo.MinFontSize = Integer.parseInt(MyStringUtils.getNumber(minFont));
								}
								String alignMent = fonts.alignment;
								if (alignMent != null && ! alignMent.equals("")) {
									textInfo.alignment = alignMent;
								}
								// When a nickname exists, a draft restore uses draftNickName and a
								// live session uses nickName.
								if (TextTempInfo.nickName != null && ! TextTempInfo.nickName.equals("")) {
									// 草稿箱读取
									if ( ! DraftBoxDatas.fromDraft) {
										textInfo.saveStr = TextTempInfo.nickName;
									} else {
										textInfo.saveStr = TextTempInfo.draftNickName;
									}
								}
								// isUserName makes applyTextTemp give this entry the nickname
								// instead of a matched memory text.
								textInfo.isUserName = true;
								template.textInfos.add(textInfo);
							}

						}
						if (Configure.isUseStyleEffect()) {
							String filterKey = bean.imgEff;
							// A negative index means the imgEff key names no known filter.
							int effectIndex = MakeMixAndEffect.findColorIndex(filterKey);
							if (effectIndex >= 0) {
								template.effectIndex = effectIndex;
								String alpha = MakeMixAndEffect.effectItems.get(effectIndex).colorAlpha;
								float alphaValue = -1f;
								try {
									// The filter's colorAlpha string, with spaces stripped,
									// becomes a percentage: "0.8" gives 80.
									alphaValue = Float.parseFloat(alpha.replace(" ", ""));
								} catch (NumberFormatException ex) {

								}
								// A missing, unparseable, zero or negative alpha gives 0; the -1
								// starting value is what marks a failed parse.
								if (alphaValue > 0) {
									template.effectPercent = (int)(alphaValue * 100);
								} else {
									template.effectPercent = 0;
								}
								if (filterKey.equals("ORIGINAL")) {
									originalEffect = true;
								}
							} else {
								// 配置的滤镜找不到时使用原图
								int position = MakeMixAndEffect.findColorIndex("ORIGINAL");
								// If the "ORIGINAL" filter is missing too, the template keeps its
								// default effect fields.
								if (position >= 0) {
									template.effectIndex = position;
									template.effectPercent = 0;
									originalEffect = true;
								}
							}
						}else {
							// With style effects turned off, the template always asks for
							// "ORIGINAL" at 0 percent, provided that filter exists.
							int position = MakeMixAndEffect.findColorIndex("ORIGINAL");
							if (position >= 0) {
								template.effectIndex = position;
								template.effectPercent = 0;
								originalEffect = true;
							}
						}
						// Reached on every successful build whatever imageCount is, so showTip's
						// singleImage test fails for pages set up through setImages.
						singleImage = true;
					} else {
						return null;
					}
				} else {
					return null;
				}
			} else {
				return null;
			}
		} else {
			return null;
		}
		// Only the path that passes every check above reaches here with a template.
		return template;
	}

	/**
	 * Set by buildTemplate, and by restoreImages for one image or fewer; showTip shows nothing
	 * while it is true.
	 */
	boolean singleImage = false;

	/**
	 * Id of the running alpha timer, or -1 when none runs; at most one runs at a time.
	 */
	int alphaTimerId = -1;

	/**
	 * The first user change during a drag schedules timerListener with 500, and it applies the
	 * slider value to the selected block when it fires. On release the timer is cancelled, the
	 * final value is applied and modified is set. Changes made from code never start the timer,
	 * because fromUser is false.
	 */
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// One timer per drag applies the alpha while the finger moves.
			if (fromUser && alphaTimerId < 0) {
				alphaTimerId = TimerFactory.scheduleTimer(timerListener, 500);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Resetting to -1 lets the next drag start a new timer.
			if (alphaTimerId >= 0) {
				TimerFactory.cancelTimer(alphaTimerId);
				alphaTimerId = -1;
			}
			puzzleFrame.setImageEffectAlpha(selectedIndex, alphaSeekBar.getProgress());
			modified = true;
		}
	};

	TimerFactory timerFactory;
	/**
	 * Applies the current progress to the selected block without setting modified;
	 * onStopTrackingTouch does that.
	 */
	TimerFactory.OnTimerListener timerListener = new TimerFactory.OnTimerListener() {
		@Override
		public void onTimer() {
			puzzleFrame.setImageEffectAlpha(selectedIndex, alphaSeekBar.getProgress());
		}
	};

	/**
	 * Bridges signature edits between the frame and a SignaturePage overlay.
	 */
	private SignatureCallback signatureCallback = new SignatureCallback() {
		@Override
		public void onEditSignature(final boolean keep, String picPath) {
			// The page opens on the current picture path, and its finish listener is attached
			// after it is shown.
			SignaturePage page = new SignaturePage(getContext(), null, picPath);
			MainActivity.instance.showOverlay(page);
			page.setOnSinatureFinishListener(new SignaturePage.OnSinatureFinishListener() {
				@Override
				public void onFinishWithPath(String path) {
					// A finished drawing replaces the signature bitmap by path.
					puzzleFrame.puzzleView.setSignatureBitmap(null, path);
				}

				@Override
				public void onFinish() {
					// When editing ends without keep, any existing signature info is dropped.
					if (puzzleFrame.puzzleView.signatureInfo != null && !keep) {
						puzzleFrame.puzzleView.signatureInfo = null;
					}
				}
			});
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onDeleteSignature() {
			// The info is released before the reference is cleared, and invalidate then redraws
			// without the signature.
			if (puzzleFrame.puzzleView.signatureInfo != null) {
				puzzleFrame.puzzleView.signatureInfo.release();
			}
			puzzleFrame.puzzleView.signatureInfo = null;
			puzzleFrame.puzzleView.invalidate();
		}
	};

	private PolygonPuzzlesView$OnItemClickListener itemClickListener = new PolygonPuzzlesView$OnItemClickListener() {
		@Override
		public void onItemClick(int index) {
			// A tap on an image block selects it and shows the edit frame over it; a tap outside
			// every block closes the panels.
			if (index < 0) {
				hidePanels();
				return;
			}
			selectedIndex = index;
			puzzleFrame.setSelectedIndex(index);
			overlay.setVisibility(View.VISIBLE);
			// The slider shows the alpha stored for the newly selected block; setting it from code
			// starts no timer.
			alphaSeekBar.setProgress(puzzleFrame.getSelectImageEffectAlpha());
		}

		@Override
		public void onItemLongClick(int index) {
		}

		@Override
		public void onItemCardClick(int index, int cardIndex, List<CardInfo> cardInfos) {
			// Sorts the card list in place so selected cards come first.
			sortCards(cardInfos);
		}

		@Override
		public void onQRCodeClick(int index) {
		}
	};

	/**
	 * Saves asynchronously. The current images are snapshot into rotationImages, keeping the
	 * previous array when the frame returns null. A new thread then renders the view with its
	 * longer side set to the larger of maxWidth and maxHeight, such as 1920 for 1080 by 1920. The
	 * result passes through callback.processImage and callback.onResult on that thread, not the UI
	 * thread. Returns true at once, before rendering.
	 */
	public boolean makeImage(int maxWidth, int maxHeight, int quality, int background, String srcFlag, boolean highSpeed) {
		if (currentTemplate != null && currentTemplate.id > 10000 && ! statsChecked) {
			PLog.log("id:" + currentTemplate.id + "未发统计，需要最新统计系统");
		}
		RotationImg[] images = puzzleFrame.getImages();
		if (images != null) {
			rotationImages = images;
		}
		PolygonImageInfo[] infos = puzzleFrame.getImagesInfo();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = puzzleFrame.puzzleView.renderToBitmap(Math.max(maxWidth, maxHeight), false, false);
				if (callback != null) {
					callback.onResult(callback.processImage(bitmap, srcFlag));
				}
			}
		}).start();
		return true;
	}

	/**
	 * Sets up a new puzzle. Callback, images, count, theme and style are stored before
	 * buildTemplate, which reads imageCount. A failed build shows a toast, pops the page and
	 * returns false. Otherwise caller params override texture, background, effect, QR, head, card
	 * and text colors; then the images are applied and the load listener gets the template.
	 */
	public boolean setImages(RotationImg[] imgs, StyleBean bean, HashMap<String, Object> params, BasePage.Callback callback) {
		boolean result;
		if (imgs != null && imgs.length >= 0) {
			this.callback = callback;
			rotationImages = imgs;
			imageCount = imgs.length;
			theme = bean.templatePreview.getTheme();
			styleBean = bean;
			currentTemplate = buildTemplate(bean);
			if (currentTemplate == null) {
				Toast.makeText(getContext(), "拼图出错，返回主页", Toast.LENGTH_LONG).show();
				MainActivity.instance.popPage();
				result = false;
			} else {
				// Each param is read through an instanceof check, so a missing or wrongly typed
				// value falls back to its sentinel and leaves the template as built.
				if (params != null && params.size() > 0) {
					int textureIndex;
					if (params.get("wenliIndex") instanceof Integer) {
						textureIndex = (Integer) params.get("wenliIndex");
					} else {
						textureIndex = -1;
					}
					int bgColor;
					if (params.get("colorBg") instanceof Integer) {
						bgColor = (Integer) params.get("colorBg");
					} else {
						// -2 marks a missing background; -1 cannot do that, since it is opaque
						// white 0xFFFFFFFF.
						bgColor = -2;
					}
					float effectAlpha;
					// Only a Float counts; a Double stored under "effAlpha" is ignored.
					if (params.get("effAlpha") instanceof Float) {
						effectAlpha = (Float) params.get("effAlpha");
					} else {
						effectAlpha = -1f;
					}
					String effectStr;
					if (params.get("effStr") instanceof String) {
						effectStr = (String) params.get("effStr");
					} else {
						effectStr = null;
					}
					String fontColor;
					if (params.get("fontColor") instanceof String) {
						fontColor = (String) params.get("fontColor");
					} else {
						fontColor = null;
					}
					// Chooses between the two card-filling branches below.
					boolean isSetTemple = params.get("isSetTemple") instanceof Boolean
							? ((Boolean) params.get("isSetTemple")).booleanValue() : false;
					if (textureIndex != -1) {
						currentTemplate.textureRes = textureIndex;
					}
					if (bgColor != -2) {
						currentTemplate.bgColor = bgColor;
					}
					if (effectAlpha != -1f) {
						currentTemplate.textureAlpha = effectAlpha;
					}
					if (effectStr != null) {
						currentTemplate.textureEffect = effectStr;
					}
					ArrayList selCardInfo = null;
					if (params.get("selCardInfo") != null) {
						// A value of another type makes the cast throw ClassCastException, which
						// is caught, so selCardInfo stays null.
						try {
							selCardInfo = (ArrayList) params.get("selCardInfo");
						} catch (Exception ex) {
						}
					}
					// Any non-null object replaces the head image, which may be a path or a
					// drawable id.
					Object headPic = params.get("headPic");
					if (headPic != null) {
						currentTemplate.headImage = headPic;
					}
					if (params.get("qrcodePic") instanceof String) {
						String qrCodePic = (String) params.get("qrcodePic");
						// "DrawableInt" resets every QR slot to the default drawable id, while an
						// existing file path puts that file in every slot instead. Both run only
						// when the picture and shape lists have the same length.
						if (qrCodePic.equals("DrawableInt")) {
							if (currentTemplate.qrCodeRes != null && currentTemplate.qrCodeShapes != null && currentTemplate.qrCodeRes.size() == currentTemplate.qrCodeShapes.size()) {
								// remove(i) followed by add(i, x) replaces in place, so the size
								// and the loop bound stay the same.
								for (int i = 0; i < currentTemplate.qrCodeRes.size(); i++) {
									currentTemplate.qrCodeRes.remove(i);
									currentTemplate.qrCodeRes.add(i, Integer.valueOf(2130837996));
								}
							}
						} else if (FileUtils.fileExists(qrCodePic) && currentTemplate.qrCodeRes != null && currentTemplate.qrCodeShapes != null && currentTemplate.qrCodeRes.size() == currentTemplate.qrCodeShapes.size()) {
							for (int i = 0; i < currentTemplate.qrCodeRes.size(); i++) {
								currentTemplate.qrCodeRes.remove(i);
								currentTemplate.qrCodeRes.add(i, qrCodePic);
							}
						}
					}
					// 没有可用的已选名片信息时，使用默认名片资料
					boolean useDefaultCards = true;
					// The block is labelled so the isSetTemple branch can leave it early with
					// break and keep useDefaultCards true.
					fillCards: {
						if (selCardInfo != null && selCardInfo.size() > 0) {
							if (! isSetTemple) {
								// Only slots present in both lists are filled; slots past the
								// shorter list keep their selOptionKey.
								int count = selCardInfo.size() < currentTemplate.cardDatas.size() ? selCardInfo.size() : currentTemplate.cardDatas.size();
								for (int i = 0; i < count; i++) {
									PolygonCardData data = currentTemplate.cardDatas.get(i);
									List cardList = (List) selCardInfo.get(i);
									if (cardList != null && cardList.size() > 0) {
										// After sorting, selected cards lead, so the last selected
										// index found from the end, plus one, is the selected
										// count. For [selected, selected, unselected] the scan
										// stops at 1 and checkCount becomes 2.
										sortCards(cardList);
										int selIndex;
										for (selIndex = cardList.size() - 1; selIndex >= 0 && ! ((CardInfo) cardList.get(selIndex)).isSel; selIndex--) {}
										if (selIndex >= 0) {
											try {
												data.selOptionKey = ArrayListToDeepClone.deepCopyRawList(cardList);
												// TextTempInfo.cardSelCount is a one-shot override:
												// it is used once and then reset to -1.
												if (TextTempInfo.cardSelCount != -1) {
													data.checkCount = TextTempInfo.cardSelCount;
													TextTempInfo.cardSelCount = -1;
												} else {
													data.checkCount = selIndex + 1;
												}
											} catch (IOException ex) {
												ex.printStackTrace();
											} catch (ClassNotFoundException ex) {
												ex.printStackTrace();
											}
										} else if (cardList != null && cardList.size() > 0) {
											// With no selected card, the slot is rebuilt from the
											// template's default keys, in autoOptionKey order.
											// Filled matches come first as selected copies, then
											// blank matches as unselected copies, then cards whose
											// key is no default; checkCount counts filled and
											// blank matches. For defaults name and phone, and
											// cards name "A", phone "" and email "x", the result
											// is name, phone, email with checkCount 2.
											List selList = new ArrayList<>();
											List emptyList = new ArrayList<>();
											List otherList = new ArrayList<>();
											for (int j = 0; j < cardList.size(); j++) {
												CardInfo info = (CardInfo) cardList.get(j);
												boolean found = false;
												for (int k = 0; k < data.autoOptionKey.size(); k++) {
													CardInfo defaultInfo = data.autoOptionKey.get(k);
													if (info.key.equals(defaultInfo.key)) {
														found = true;
													}
												}
												if (! found) {
													info.clone().isSel = false;
													otherList.add(info);
												}
											}
											try {
												if (data.autoOptionKey != null) {
													for (int j = 0; j < data.autoOptionKey.size(); j++) {
														CardInfo defaultInfo = data.autoOptionKey.get(j);
														for (int k = 0; k < cardList.size(); k++) {
															CardInfo info = (CardInfo) cardList.get(k);
															if (defaultInfo.key.equals(info.key)) {
																if (! TextUtils.isEmpty(info.itemValue)) {
																	CardInfo copy = info.clone();
																	copy.isSel = true;
																	selList.add(copy);
																} else {
																	CardInfo copy = info.clone();
																	copy.isSel = false;
																	emptyList.add(copy);
																}
															}
														}
													}
													if (emptyList.size() > 0) {
														selList.addAll(emptyList);
													}
													if (selList != null && selList.size() > 0) {
														data.selOptionKey = selList;
														data.checkCount = data.selOptionKey.size();
														data.selOptionKey.addAll(otherList);
													} else {
														data.selOptionKey = ArrayListToDeepClone.deepCopyList(data.autoOptionKey);
														data.checkCount = data.selOptionKey.size();
														data.selOptionKey.addAll(otherList);
													}
												} else {
													data.selOptionKey = ArrayListToDeepClone.deepCopyList(data.autoOptionKey);
													data.checkCount = data.selOptionKey.size();
													data.selOptionKey.addAll(otherList);
												}
											} catch (IOException ex) {
												ex.printStackTrace();
											} catch (ClassNotFoundException ex) {
												ex.printStackTrace();
											}
										}
									}
								}
								// Set after the loop even if some slots were not rebuilt, so the
								// default fill below is skipped.
								useDefaultCards = false;
							} else {
								// Same rebuild as above for every slot, without first looking for
								// selected cards.
								int count = selCardInfo.size() < currentTemplate.cardDatas.size() ? selCardInfo.size() : currentTemplate.cardDatas.size();
								for (int i = 0; i < count; i++) {
									PolygonCardData data = currentTemplate.cardDatas.get(i);
									List cardList = (List) selCardInfo.get(i);
									if (cardList != null && cardList.size() > 0) {
										List selList = new ArrayList<>();
										List emptyList = new ArrayList<>();
										List otherList = new ArrayList<>();
										int emptyCount = 0;
										int matchCount = 0;
										for (int j = 0; j < cardList.size(); j++) {
											CardInfo info = (CardInfo) cardList.get(j);
											boolean found = false;
											for (int k = 0; k < data.autoOptionKey.size(); k++) {
												CardInfo defaultInfo = data.autoOptionKey.get(k);
												if (info.key.equals(defaultInfo.key)) {
													found = true;
												}
											}
											if (! found) {
												info.clone().isSel = false;
												otherList.add(info);
											} else {
												matchCount++;
												// Blank here means null or only whitespace, while
												// the rebuild below uses TextUtils.isEmpty, which
												// treats "  " as filled.
												if (info.itemValue == null || info.itemValue.trim().isEmpty()) {
													emptyCount++;
												}
											}
										}
										// When every default-key card in this slot is blank, the
										// whole block is left. All slots with an empty
										// selOptionKey then get defaults from CardResource, and
										// slots already rebuilt keep their values.
										if (matchCount != 0 && emptyCount == matchCount) {
											useDefaultCards = true;
											break fillCards;
										}
										try {
											if (data.autoOptionKey != null) {
												for (int j = 0; j < data.autoOptionKey.size(); j++) {
													CardInfo defaultInfo = data.autoOptionKey.get(j);
													for (int k = 0; k < cardList.size(); k++) {
														CardInfo info = (CardInfo) cardList.get(k);
														if (defaultInfo.key.equals(info.key)) {
															if (! TextUtils.isEmpty(info.itemValue)) {
																CardInfo copy = info.clone();
																copy.isSel = true;
																selList.add(copy);
															} else {
																CardInfo copy = info.clone();
																copy.isSel = false;
																emptyList.add(copy);
															}
														}
													}
												}
												if (emptyList.size() > 0) {
													selList.addAll(emptyList);
												}
												if (selList != null && selList.size() > 0) {
													data.selOptionKey = selList;
													data.checkCount = data.selOptionKey.size();
													data.selOptionKey.addAll(otherList);
												} else {
													data.selOptionKey = ArrayListToDeepClone.deepCopyList(data.autoOptionKey);
													data.checkCount = data.selOptionKey.size();
													data.selOptionKey.addAll(otherList);
												}
											} else {
												data.selOptionKey = ArrayListToDeepClone.deepCopyList(data.autoOptionKey);
												data.checkCount = data.selOptionKey.size();
												data.selOptionKey.addAll(otherList);
											}
										} catch (IOException ex) {
											ex.printStackTrace();
										} catch (ClassNotFoundException ex) {
											ex.printStackTrace();
										}
									}
								}
								useDefaultCards = false;
							}
						}
					}
					// Fills from the global CardResource list in the same order as above, and only
					// for cards with no selOptionKey yet.
					if (useDefaultCards && currentTemplate.cardDatas != null && currentTemplate.cardDatas.size() > 0) {
						for (int i = 0; i < currentTemplate.cardDatas.size(); i++) {
							PolygonCardData data = currentTemplate.cardDatas.get(i);
							if (data != null && (data.selOptionKey == null || data.selOptionKey.size() == 0)) {
								try {
									List selList = new ArrayList<>();
									List emptyList = new ArrayList<>();
									List otherList = new ArrayList<>();
									for (int j = 0; j < CardResource.cardList.size(); j++) {
										CardInfo info = CardResource.cardList.get(j);
										boolean found = false;
										for (int k = 0; k < data.autoOptionKey.size(); k++) {
											CardInfo defaultInfo = data.autoOptionKey.get(k);
											if (info.key.equals(defaultInfo.key)) {
												found = true;
											}
										}
										if (! found) {
											info.clone().isSel = false;
											otherList.add(info);
										}
									}
									if (CardResource.cardList != null && data.autoOptionKey != null) {
										for (int j = 0; j < data.autoOptionKey.size(); j++) {
											CardInfo defaultInfo = data.autoOptionKey.get(j);
											for (int k = 0; k < CardResource.cardList.size(); k++) {
												CardInfo info = CardResource.cardList.get(k);
												if (defaultInfo.key.equals(info.key)) {
													if (! TextUtils.isEmpty(info.itemValue)) {
														CardInfo copy = info.clone();
														copy.isSel = true;
														selList.add(copy);
													} else {
														CardInfo copy = info.clone();
														copy.isSel = false;
														emptyList.add(copy);
													}
												}
											}
										}
										if (emptyList.size() > 0) {
											selList.addAll(emptyList);
										}
										// checkCount is set only when some default key matched;
										// the fallback copies autoOptionKey and leaves checkCount
										// unchanged.
										if (selList != null && selList.size() > 0) {
											data.checkCount = selList.size();
											data.selOptionKey = selList;
											data.selOptionKey.addAll(otherList);
										} else {
											data.selOptionKey = ArrayListToDeepClone.deepCopyList(data.autoOptionKey);
											data.selOptionKey.addAll(otherList);
										}
									} else {
										data.selOptionKey = ArrayListToDeepClone.deepCopyList(data.autoOptionKey);
										data.selOptionKey.addAll(otherList);
									}
								} catch (IOException ex) {
									ex.printStackTrace();
								} catch (ClassNotFoundException ex) {
									ex.printStackTrace();
								}
							}
						}
					}
					// A fontColor param recolors every template text and the tint.
					if (fontColor != null && currentTemplate != null && currentTemplate.textInfos != null && currentTemplate.textInfos.size() > 0) {
						for (int i = 0; i < currentTemplate.textInfos.size(); i++) {
							currentTemplate.textInfos.get(i).FontColor = fontColor;
						}
						currentTemplate.tintColor = fontColor;
						// Parsed like bgcolor, with -1 meaning no color. An eight-digit "FFFFFFFF"
						// also parses to -1, so it recolors texts but not foregrounds or cards.
						int color;
						if (fontColor != null && ! fontColor.equals("")) {
							if (fontColor.length() == 8) {
								color = (int) Long.parseLong(fontColor.replace(" ", ""), 16);
							} else {
								color = 0xff000000 | Integer.parseInt(fontColor.replace(" ", ""), 16);
							}
						} else {
							color = -1;
						}
						// A valid color goes to every variable foreground and to both card colors.
						if (color != -1) {
							if (currentTemplate.variableFgData != null) {
								for (int i = 0; i < currentTemplate.variableFgData.size(); i++) {
									currentTemplate.variableFgData.get(i).colorInt = color;
								}
							}
							if (currentTemplate.cardDatas != null) {
								for (int i = 0; i < currentTemplate.cardDatas.size(); i++) {
									PolygonCardData data = currentTemplate.cardDatas.get(i);
									if (data != null) {
										data.textColor = color;
										data.thumberColor = color;
									}
								}
							}
						}
					}
				}
				// Images are applied only after every override, so the frame receives the final
				// template.
				applyImages(rotationImages, null, true);
				if (loadImageListener != null) {
					loadImageListener.onComplete(currentTemplate);
				}
				result = true;
			}
		} else {
			PLog.debug("startby", "infos == null || infos.length < 0");
			result = false;
		}
		return result;
	}

	/**
	 * Restores a saved puzzle using the given template as it is, without buildTemplate.
	 * singleImage is set only for one image or fewer. Texture, background, effect and font color
	 * params are applied as in setImages; card, QR and head params are not read. Images go in with
	 * their saved info. Returns false when imgs is null, or when the template is null after a
	 * toast and popping the page.
	 */
	public boolean restoreImages(RotationImg[] imgs, PolygonImageInfo[] infos, StyleBean bean, PolygonTemplate template,
			HashMap<String, Object> params, BasePage.Callback callback) {
		if (imgs != null && imgs.length >= 0) {
			this.callback = callback;
			rotationImages = imgs;
			imageCount = imgs.length;
			if (imageCount <= 1) {
				singleImage = true;
			}
			theme = bean.templatePreview.getTheme();
			styleBean = bean;
			currentTemplate = template;
			if (template == null) {
				Toast.makeText(getContext(), "拼图出错，返回主页", Toast.LENGTH_LONG).show();
				MainActivity.instance.popPage();
			} else {
				if (params != null && params.size() > 0) {
					int textureIndex;
					if (params.get("wenliIndex") instanceof Integer) {
						textureIndex = (Integer) params.get("wenliIndex");
					} else {
						textureIndex = -1;
					}
					int bgColor;
					if (params.get("colorBg") instanceof Integer) {
						bgColor = (Integer) params.get("colorBg");
					} else {
						bgColor = -2;
					}
					float effectAlpha;
					if (params.get("effAlpha") instanceof Float) {
						effectAlpha = (Float) params.get("effAlpha");
					} else {
						effectAlpha = -1f;
					}
					String effectStr;
					if (params.get("effStr") instanceof String) {
						effectStr = (String) params.get("effStr");
					} else {
						effectStr = null;
					}
					String fontColor;
					if (params.get("fontColor") instanceof String) {
						fontColor = (String) params.get("fontColor");
					} else {
						fontColor = null;
					}
					if (textureIndex != -1) {
						currentTemplate.textureRes = textureIndex;
					}
					if (bgColor != -2) {
						currentTemplate.bgColor = bgColor;
					}
					if (effectAlpha != -1f) {
						currentTemplate.textureAlpha = effectAlpha;
					}
					if (effectStr != null) {
						currentTemplate.textureEffect = effectStr;
					}
					// template and currentTemplate are the same object here, so the loop bound
					// matches the list it writes.
					if (fontColor != null && template != null && template.textInfos != null && template.textInfos.size() > 0) {
						for (int i = 0; i < template.textInfos.size(); i++) {
							currentTemplate.textInfos.get(i).FontColor = fontColor;
						}
						currentTemplate.tintColor = fontColor;
					}
					// Unlike setImages, the color is parsed even when there are no texts, so
					// foregrounds and cards still get it.
					int color;
					if (fontColor != null && ! fontColor.equals("")) {
						if (fontColor.length() == 8) {
							color = (int) Long.parseLong(fontColor.replace(" ", ""), 16);
						} else {
							color = 0xff000000 | Integer.parseInt(fontColor.replace(" ", ""), 16);
						}
					} else {
						color = -1;
					}
					if (color != -1) {
						if (template.variableFgData != null) {
							for (int i = 0; i < template.variableFgData.size(); i++) {
								template.variableFgData.get(i).colorInt = color;
							}
						}
						if (template.cardDatas != null) {
							for (int i = 0; i < template.cardDatas.size(); i++) {
								PolygonCardData data = template.cardDatas.get(i);
								if (data != null) {
									data.textColor = color;
									data.thumberColor = color;
								}
							}
						}
					}
				}
				// When restoring, saved info drives placement, not rotation.
				applyImages(rotationImages, infos, false);
				if (loadImageListener != null) {
					loadImageListener.onComplete(template);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Each of six fixed group names maps to one icon array; any other name returns null.
	 */
	public int[] getEffectIcons(String name) {
		return name.equals("原图") ? originalIcons
				: name.equals("风光") ? sceneryIcons
				: name.equals("人像") ? portraitIcons
				: name.equals("美食") ? foodIcons : name.equals("个性") ? personalityIcons : name.equals("黑白") ? blackWhiteIcons : null;
	}

	/**
	 * pause and resume only forward to the frame.
	 */
	public void pause() {
		puzzleFrame.pause();
	}

	public void resume() {
		puzzleFrame.resume();
	}

	/**
	 * Fills the six icon arrays and creates the timer factory; the constructor calls it before
	 * initViews.
	 */
	public void initData() {
		originalIcons = new int[]{2130837793, 2130837801, 2130837802};
		personalityIcons = new int[]{2130837787, 2130837788, 2130837789};
		sceneryIcons = new int[]{2130837784, 2130837785, 2130837786};
		portraitIcons = new int[]{2130837794, 2130837795, 2130837796};
		foodIcons = new int[]{2130837790, 2130837791, 2130837792};
		blackWhiteIcons = new int[]{2130837797, 2130837798, 2130837799};
		timerFactory = new TimerFactory();
	}

	public boolean isEffectBarShown() {
		return effectBarShown;
	}

	/**
	 * Clears the selection in both the page and the frame, and hides the overlay. The strip slides
	 * out only while effectBarShown is true and the side frame's animation exists and has ended.
	 * When the side frame has never been animated, getAnimation returns null and the strip stays.
	 */
	public void hidePanels() {
		if (overlay.getVisibility() == View.VISIBLE) {
			overlay.setVisibility(View.GONE);
		}
		selectedIndex = -1;
		puzzleFrame.setSelectedIndex(-1);
		if (effectBarShown) {
			selectedEffectIndex = -1;
			Animation animation = sideFrame.getAnimation();
			if (animation != null && animation.hasEnded()) {
				if (sideFrame.getVisibility() == View.VISIBLE) {
					SlibTransAnimation.fadeOut(sideFrame, 400L, null);
				}
				// When this 400 slide ends, hideAnimListener clears effectBarShown and hides the
				// container.
				SlibTransAnimation.slideOutBottom(effectContainer, 400L, hideAnimListener);
			}
		}
	}

	/**
	 * Shows the tip icon only when all of these hold: more than one image, the side frame visible,
	 * the icon still hidden, the Configure tip flag on and singleImage false.
	 */
	public void showTip() {
		if (imageCount > 1 && sideFrame.getVisibility() == View.VISIBLE && bottomRightIcon.getVisibility() == View.GONE && Configure.isShowEffAllTip() && ! singleImage) {
			bottomRightIcon.setVisibility(View.VISIBLE);
			AnimationSet set = new AnimationSet(true);
			// Grows from nothing to full size over 250 ms, around a point at 82% of its width on
			// its bottom edge.
			ScaleAnimation animation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.82f, Animation.RELATIVE_TO_SELF, 1f);
			animation.setDuration(250L);
			set.addAnimation(animation);
			bottomRightIcon.startAnimation(set);
		}
	}

	/**
	 * Shrinks the tip icon back and hides it when the animation ends. With saveState and the tip
	 * flag on, it turns the flag off in Configure and then calls Configure.clearAll.
	 */
	public void hideTip(boolean saveState) {
		if (imageCount > 1 && bottomRightIcon.getVisibility() == View.VISIBLE) {
			AnimationSet set = new AnimationSet(true);
			ScaleAnimation animation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.82f, Animation.RELATIVE_TO_SELF, 1f);
			animation.setDuration(250L);
			animation.setAnimationListener(new AnimEndListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					bottomRightIcon.setVisibility(View.GONE);
				}
			});
			set.addAnimation(animation);
			bottomRightIcon.startAnimation(set);
		}
		if (saveState && Configure.isShowEffAllTip()) {
			Configure.setShowEffAllTip(false);
			Configure.clearAll();
		}
	}

	/**
	 * Copies text kept in TextTempInfo into the template, so currentTemplate must be set. Template
	 * texts change only when memoryTexts is non-empty.
	 */
	public void applyTextTemp() {
		if (TextTempInfo.fontColor != null) {
			currentTemplate.tintColor = TextTempInfo.fontColor;
		}
		if (TextTempInfo.memoryTexts.size() > 0) {
			int templateTextCount = currentTemplate.textInfos.size();
			int tempInfoTextCount = TextTempInfo.memoryTexts.size();
			for (int i = 0; i < templateTextCount; i ++) {
				String textKey = currentTemplate.textInfos.get(i).saveTextAlign;
				// Nickname entries take the nickname, draft or live, and never a memory text.
				if (currentTemplate.textInfos.get(i).isUserName) {
					// read from draftbox
					if (TextTempInfo.nickName != null && !TextTempInfo.nickName.equals("")) {
						if (!DraftBoxDatas.fromDraft) {
							currentTemplate.textInfos.get(i).saveStr = TextTempInfo.nickName;
						} else {
							currentTemplate.textInfos.get(i).saveStr = TextTempInfo.draftNickName;
						}
					}
				} else {
					if (currentTemplate.hasTextType) {
						for (int j = 0; j < tempInfoTextCount; j ++) {
							// The first memory text whose align equals the entry's saveTextAlign
							// wins. Entries without a textType have a null key and match nothing.
							if (TextTempInfo.memoryTexts.get(j).align.equals(textKey)) {
								currentTemplate.textInfos.get(i).saveStr = TextTempInfo.memoryTexts.get(j).text;
								currentTemplate.textInfos.get(i).mChangText = true;
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The comparator returns 1 when only b is selected, so [A unselected, B selected, C selected]
	 * becomes [B, C, A].
	 */
	public void sortCards(List<CardInfo> cardInfoList) {
		Collections.sort(cardInfoList, new java.util.Comparator<CardInfo>() {
			@Override
			public int compare(CardInfo a, CardInfo b) {
				// Selected cards come first; the sort is stable otherwise.
				return (b.isSel ? 1 : 0) - (a.isSel ? 1 : 0);
			}
		});
	}

	/**
	 * Opens the photo picker as an overlay, with pickerListener handling the result.
	 */
	public void openPicker() {
		long openTime = Calendar.getInstance().getTimeInMillis();
		if (openTime - lastOpenTime > 1000) { // 防止二次点击
			lastOpenTime = openTime;

			PhotoPickerPage picker = new PhotoPickerPage(getContext());
			picker.setModel(16730372);
			picker.setOnNextClickListener(pickerListener);
			MainActivity.instance.showOverlay(picker);
		}
	}


	/**
	 * Returns how far the frame must move up, as a fraction of its height, so the edited text
	 * stays at least screenHeight / 12 above the edit bars. Needs textIndex, textRect and a
	 * laid-out bottom bar.
	 */
	public float calcOffset() {
		int transY = ShareData.getRealPixel(74);
		float y = currentTemplate.textInfos.get(textIndex).polygons[2].y;
		int marTopText = currentTemplate.textInfos.get(textIndex).LayoutHeight;
		// The text rect is centered between the top offset and the bottom bar, then moved down by
		// the y fraction of the frame's third point. With screen 1920, top offset 100, bar 100,
		// rect height 1200 and y 0.9: (1920 − 100 − 100 − 1200) / 2 + 100 + 1080 = 1440.
		int textY = (Utils.screenHeight - transY - bottomBar.getHeight() - textRect.height()) / 2 + transY + (int)(textRect.height() * y); // 文字位置
		int textBot = Utils.screenHeight - (Constant.editBarHeight + Constant.colorBarHeight + Constant.fontBarHeight + 3); // 文字外边界
		// With screen 1920 the gap needed is 160. If textBot is 1317 and textY is 1440, the gap is
		// −123, so the last branch returns (1440 − 1317 + 160) / frame height, which is 283 / 1700
		// ≈ 0.166 for a 1700-pixel frame.
		if (textBot - textY >= Utils.screenHeight / 12) {
			return 0;
		} else if(textBot - textY >= 0){
			return (float)(Utils.screenHeight / 12 - (textBot - textY)) / puzzleFrame.getHeight();
		} else if (textBot - textY < 0) {
			return (float)(textY - textBot + Utils.screenHeight / 12) / puzzleFrame.getHeight();
		} else {
			return -1;
		}
	}

	public void animatePreview() {
		// Slides the frame up by that fraction over 200 ms.
		float offset = calcOffset();
		SlibTransAnimation.slideUpBy(puzzleFrame, 200L, null, offset);
	}

	public boolean isReady() {
		return puzzleFrame.isReady();
	}

	@Override
	public void initView() {
		// The page builds its views in initViews, called from its own constructor.
	}

	/**
	 * Content exists once at least one image has been set.
	 */
	@Override
	public boolean hasContent() {
		return rotationImages != null && rotationImages.length > 0;
	}

	/**
	 * Dismisses any progress dialog however loading ends; success may show the tip, failure shows
	 * a short toast.
	 */
	class PuzzleInitListener implements PolygonPuzzlesView$OnInitializeListener {
		@Override
		public void onInitialized() {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			showTip();
		}

		@Override
		public void onInitFailed() {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			Toast.makeText(getContext(), "图片加载失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * setImages and restoreImages call it with the template after the images are applied.
	 */
	public interface OnPolyCompleteLoadImage {
		void onComplete(PolygonTemplate template);
	}

	/**
	 * Empty start and repeat callbacks let subclasses override only onAnimationEnd.
	 */
	abstract static class AnimEndListener implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	// Applies the chosen effect to one image block on a worker thread.
	class MakeImageRunnable implements Runnable {
		/**
		 * Block whose image receives the effect.
		 */
		private final int index;
		/**
		 * volatile, so a cancel made on another thread is seen by run.
		 */
		private volatile boolean cancelled = false;

		MakeImageRunnable(int index) {
			this.index = index;
		}

		void cancel() {
			cancelled = true;
		}

		@Override
		public void run() {
			// The slow load runs before the flag is checked, so cancelling stops only the apply
			// step. The effect index and alpha are read at that moment.
			Bitmap bitmap = puzzleFrame.loadEffectBitmap(index, false, false);
			if (!cancelled) {
				puzzleFrame.setEffectBitmap(index, selectedEffectIndex, alphaSeekBar.getProgress(), bitmap);
			}
		}
	}

	// Applies the chosen effect to every image block on a worker thread.
	class MakeAllImageRunnable implements Runnable {
		private volatile boolean cancelled = false;

		void cancel() {
			cancelled = true;
		}

		@Override
		public void run() {
			// The flag is checked once, before the whole apply step.
			if (!cancelled) {
				puzzleFrame.setAllEffectBitmaps(selectedEffectIndex, alphaSeekBar.getProgress());
			}
		}
	}
}
