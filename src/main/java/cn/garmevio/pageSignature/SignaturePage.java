/*
 * Builds a full-screen signature editor: a drawing pad fills the view, and back, save, eraser,
 * color and history controls sit on top of it, along with a bottom panel that slides in to show
 * either a two-row color palette or a scrollable strip of earlier signatures. Clicks and touches
 * from the controls all go through shared listeners that branch on which view was hit. The
 * colorMode flag is set before showPanel and decides which panel content appears; hidePanel later
 * reads it to hide that same content. Save asks the pad to write a timestamp-named file and
 * reports the outcome through the finish listener; back reports onFinish instead. Both then
 * release bitmaps and call the activity's onBackPressed, and the saved and returned flags keep
 * handleBack from reporting a finish a second time.
 */
package cn.garmevio.pageSignature;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.anim.SlibTransAnimation;
import cn.garmevio.jane.common.widget.ElasticHorizontalScrollView;
import cn.garmevio.jane.pagepuzzle.utils.PuzzleDataUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageSignatureV2.HistoryPanel;
import cn.garmevio.pageSignatureV2.SignaturePadV2;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.widget.CircleButtonLayout;

import java.util.ArrayList;

public class SignaturePage extends RelativeLayout implements IPage {
	private Context context;

	private SignaturePadV2 signaturePad;
	private RelativeLayout backLayout;
	private ImageButton backButton;
	private RelativeLayout saveLayout;
	private ImageButton saveButton;
	private RelativeLayout eraserLayout;
	private ImageButton eraserButton;
	private RelativeLayout colorLayout;
	private ImageButton colorButton;
	private RelativeLayout historyLayout;
	private ImageButton historyButton;
	private FrameLayout popupLayout;
	private RelativeLayout panelLayout;
	private ImageButton panelBackButton;

	// color panel
	private LinearLayout colorPanelLayout;
	private ArrayList<CircleButtonLayout> colorCircleButtons;
	private LinearLayout colorRowOne;
	private LinearLayout colorRowTwo;
	private CircleButtonLayout circleButton;
	/**
	 * colorResIds, hoverColorResIds and paintColors are parallel arrays: index i in each describes
	 * the same palette entry, and each circle button's view id is that index. All three must
	 * therefore keep the same length (twelve) and the same order.
	 */
	private int[] colorResIds = { R.drawable.signature_color_bcbcbc, R.drawable.signature_color_44abb4,
			R.drawable.signature_color_c45e6b, R.drawable.signature_color_3c6b8c, R.drawable.signature_color_0f2446,
			R.drawable.signature_color_000000, R.drawable.signature_color_e0d8c2, R.drawable.signature_color_bdd8cf,
			R.drawable.signature_color_c26400, R.drawable.signature_color_6c3b4c, R.drawable.signature_color_5f4239,
			R.drawable.signature_color_ffffff };
	private int[] hoverColorResIds = { R.drawable.signature_color_bcbcbc_hover, R.drawable.signature_color_44abb4_hover,
			R.drawable.signature_color_c45e6b_hover, R.drawable.signature_color_3c6b8c_hover,
			R.drawable.signature_color_0f2446_hover, R.drawable.signature_color_000000_hover,
			R.drawable.signature_color_e0d8c2_hover, R.drawable.signature_color_bdd8cf_hover,
			R.drawable.signature_color_c26400_hover, R.drawable.signature_color_6c3b4c_hover,
			R.drawable.signature_color_5f4239_hover, R.drawable.signature_color_ffffff_hover };
	/**
	 * ARGB ints with full alpha; initViews matches the pad's current paint color against these to
	 * decide which circle starts checked.
	 */
	private int[] paintColors = { 0xffbcbcbc, 0xff44abb4, 0xffc45e6b, 0xff3c6b8c, 0xff0f2446, 0xff000000, 0xffe0d8c2,
			0xffbdd8cf, 0xffc26400, 0xff6c3b4c, 0xff5f4239, 0xffffffff };

	// history panel
	private ElasticHorizontalScrollView historyScroll;
	private HistoryPanel historyPanel;

	/**
	 * May be null; every call through it checks for null first, and release sets it back to null.
	 */
	private OnSinatureFinishListener finishListener = null;
	private Bitmap background;
	/**
	 * Set by the save button, and returned by the back button, before the page closes, so
	 * handleBack does not also fire onFinish.
	 */
	private boolean saved = false;
	private boolean returned = false;
	/**
	 * -1 means no color is selected; initViews replaces it with a real index, defaulting to 5.
	 */
	private int selectedColorIndex = -1;
	private int pendingColorIndex = -1;
	private String savePath;

	public SignaturePage(final Context context, final Bitmap background, String path) {
		super(context);
		TongJi.trackEvent("添加----点击编辑签名");
		this.context = context;
		this.background = background;

		// A null path or the literal "signature.png" both fall back to the latest stored signature
		// image; any other value is handed to the pad unchanged.
		if (path == null || path.equals("signature.png")) {
			savePath = PuzzleDataUtils.findLatestSignatureImage();
		} else {
			savePath = path;
		}
		initViews(savePath);
	}

	private void initViews(String path) {
		if (background != null) {
			this.setBackgroundDrawable(new BitmapDrawable(background));
		}

		// signature pad
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// The pad is added first, so every control added after it is drawn above it and gets
		// touches within its own bounds first.
		signaturePad = new SignaturePadV2(context, path);
		this.addView(signaturePad, params1);

		// back layout
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.scaleSize(96), Utils.scaleSize(84));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		backLayout = new RelativeLayout(context);
		this.addView(backLayout, params);
		// The touch listener only dims the control while it is pressed and returns false, so the
		// click listener still fires.
		backLayout.setOnClickListener(clickListener);
		backLayout.setOnTouchListener(touchListener);

		// back button
		RelativeLayout.LayoutParams params01 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params01.addRule(RelativeLayout.CENTER_IN_PARENT);
		backButton = new ImageButton(context);
		backLayout.addView(backButton, params01);
		backButton.setBackgroundResource(R.drawable.signature_back);
		backButton.setClickable(false);

		// save layout
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(Utils.scaleSize(84), Utils.scaleSize(124));
		params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		saveLayout = new RelativeLayout(context);
		this.addView(saveLayout, params2);
		saveLayout.setOnClickListener(clickListener);
		saveLayout.setOnTouchListener(touchListener);

		// save button
		RelativeLayout.LayoutParams params02 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params02.addRule(RelativeLayout.CENTER_IN_PARENT);
		saveButton = new ImageButton(context);
		saveLayout.addView(saveButton, params02);
		saveButton.setBackgroundResource(R.drawable.signature_sure);
		saveButton.setClickable(false);

		// eraser layout
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(Utils.scaleSize(143), Utils.scaleSize(113));
		params3.topMargin = Utils.scaleSize(16);
		// The negative left margin pushes the eraser partly off the left edge; playEraserAnimation
		// slides it right by 40.6% of its width and back.
		params3.leftMargin = Utils.scaleSize(-50);
		eraserLayout = new RelativeLayout(context);
		this.addView(eraserLayout, params3);
		// The eraser has no touch listener, so it is not dimmed on press; its feedback comes from
		// playEraserAnimation instead.
		eraserLayout.setOnClickListener(clickListener);

		// eraser button
		RelativeLayout.LayoutParams params03 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params03.addRule(RelativeLayout.CENTER_VERTICAL);
		params03.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		eraserButton = new ImageButton(context);
		eraserLayout.addView(eraserButton, params03);
		eraserButton.setBackgroundResource(R.drawable.signature_eraser_no_select);
		eraserButton.setClickable(false);

		// history layout
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(Utils.scaleSize(106), Utils.scaleSize(126));
		params4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params4.bottomMargin = Utils.scaleSize(23);
		historyLayout = new RelativeLayout(context);
		this.addView(historyLayout, params4);
		historyLayout.setOnClickListener(clickListener);
		historyLayout.setOnTouchListener(touchListener);
		// Id 1001 is the anchor for colorLayout's ABOVE rule, so changing it here means changing
		// that rule too.
		historyLayout.setId(1001);
		// 初始不透明度为0.4
		historyLayout.setAlpha(0.4f);

		// history button
		RelativeLayout.LayoutParams params04 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params04.addRule(RelativeLayout.CENTER_IN_PARENT);
		historyButton = new ImageButton(context);
		historyLayout.addView(historyButton, params04);
		historyButton.setBackgroundResource(R.drawable.signature_history);
		historyButton.setClickable(false);

		// color layout
		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(Utils.scaleSize(106), Utils.scaleSize(120));
		// Places the color control directly above historyLayout, using the id 1001 set on it.
		params5.addRule(RelativeLayout.ABOVE, 1001);
		params5.bottomMargin = Utils.scaleSize(21);
		colorLayout = new RelativeLayout(context);
		this.addView(colorLayout, params5);
		colorLayout.setOnClickListener(clickListener);
		colorLayout.setOnTouchListener(touchListener);

		// color button
		RelativeLayout.LayoutParams params05 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params05.addRule(RelativeLayout.CENTER_IN_PARENT);
		colorButton = new ImageButton(context);
		colorLayout.addView(colorButton, params05);
		colorButton.setBackgroundResource(R.drawable.signature_color);
		colorButton.setClickable(false);

		// popup layout
		popupLayout = new FrameLayout(getContext());
		FrameLayout.LayoutParams params6 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupLayout.setVisibility(View.GONE);
		popupLayout.setOnClickListener(clickListener);
		this.addView(popupLayout, params6);

		FrameLayout.LayoutParams params7 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params7.gravity = Gravity.BOTTOM;
		panelLayout = new RelativeLayout(context);
		popupLayout.addView(panelLayout, params7);
		panelLayout.setBackgroundColor(0xff715f5f);
		panelLayout.setVisibility(View.GONE);
		// The panel being clickable consumes taps on its background, so they clear the history
		// selection instead of reaching popupLayout and closing the panel.
		panelLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				historyPanel.clearSelection();
			}
		});

		// back button
		RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(Utils.scaleSize(80), Utils.scaleSize(80));
		params8.addRule(RelativeLayout.CENTER_HORIZONTAL);
		panelBackButton = new ImageButton(context);
		panelLayout.addView(panelBackButton, params8);
		panelBackButton.setBackgroundResource(R.drawable.signature_back);
		// Id 1002 anchors the BELOW rules of both colorPanelLayout and historyScroll. Both occupy
		// the same slot under the button, and only one of them is made visible at a time.
		panelBackButton.setId(1002);
		panelBackButton.setOnClickListener(clickListener);

		// color panel layout
		RelativeLayout.LayoutParams params13 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params13.addRule(RelativeLayout.BELOW, 1002);
		params13.topMargin = Utils.scaleSize(43);
		colorPanelLayout = new LinearLayout(context);
		panelLayout.addView(colorPanelLayout, params13);
		colorPanelLayout.setOrientation(LinearLayout.VERTICAL);
		colorPanelLayout.setVisibility(View.GONE);

		LinearLayout.LayoutParams rowOneParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		rowOneParams.gravity = Gravity.CENTER_HORIZONTAL;
		colorRowOne = new LinearLayout(context);
		colorPanelLayout.addView(colorRowOne, rowOneParams);
		colorRowOne.setOrientation(LinearLayout.HORIZONTAL);

		// second color row
		LinearLayout.LayoutParams rowTwoParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		rowTwoParams.topMargin = 10;
		rowTwoParams.bottomMargin = 43;
		rowTwoParams.gravity = Gravity.CENTER_HORIZONTAL;
		colorRowTwo = new LinearLayout(context);
		colorPanelLayout.addView(colorRowTwo, rowTwoParams);
		colorRowTwo.setOrientation(LinearLayout.HORIZONTAL);

		// color panel circle buttons, six per row
		LinearLayout.LayoutParams params11 = new LinearLayout.LayoutParams((int) ((Utils.getScreenWidth() - 18) / 6.0f),
				LayoutParams.WRAP_CONTENT);
		params11.gravity = Gravity.CENTER;
		params11.weight = 1;
		colorCircleButtons = new ArrayList<CircleButtonLayout>();
		for (int i = 0; i < colorResIds.length; i++) {
			circleButton = new CircleButtonLayout(context, colorResIds[i], hoverColorResIds[i]);
			// The view id is the palette index; colorClickListener reads getId to index
			// colorCircleButtons and paintColors.
			circleButton.setId(i);
			colorCircleButtons.add(circleButton);
			// Indices 0–5 go into row one and 6–11 into row two. An index of 12 or more would
			// still be listed and get the listener, but would be added to no row.
			if (i >= 0 && i < 6) {
				colorRowOne.addView(circleButton, params11);
			} else if (i >= 0 && i < 12) {
				colorRowTwo.addView(circleButton, params11);
			}
			circleButton.setOnclickInterface(colorClickListener);
		}

		// set state
		selectedColorIndex = 5;
		for (int i = 0; i < paintColors.length; i++) {
			if (signaturePad.getPaintColor() == paintColors[i]) {
				selectedColorIndex = i;
				break;
			}
		}
		// Works only while every paintColors index, and the default 5, exists in
		// colorCircleButtons.
		colorCircleButtons.get(selectedColorIndex).setCheck(true);

		// history scroll
		RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params9.setMargins(Utils.scaleSize(5), Utils.scaleSize(51), Utils.scaleSize(5), 0);
		params9.addRule(RelativeLayout.BELOW, 1002);
		historyScroll = new ElasticHorizontalScrollView(context);
		panelLayout.addView(historyScroll, params9);
		historyScroll.setHorizontalScrollBarEnabled(false);
		historyScroll.setOverScrollMode(ElasticHorizontalScrollView.OVER_SCROLL_NEVER);
		historyScroll.setVisibility(View.GONE);

		// history panel
		RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// The history panel gets a reference to this page as well as the context.
		historyPanel = new HistoryPanel(context, this);
		historyScroll.addView(historyPanel, params10);
		historyScroll.setContent(historyPanel);

		// 检查签名库大小
		if (historyPanel.hasImages()) {
			historyLayout.setAlpha(1.0f);
		}
	}

	@Override
	public boolean handleBack() {
		// Fires onFinish only when the page is being left without the save or back button having
		// been used and a listener is set. It returns false in every case.
		if (!saved && !returned && finishListener != null) {
			finishListener.onFinish();
		}
		return false;
	}

	@Override
	public void onRestore() {

	}

	@Override
	public boolean onActivityStarted() {
		return false;
	}

	@Override
	public boolean onActivityResumed() {
		return false;
	}

	@Override
	public boolean onActivityPaused() {
		return false;
	}

	@Override
	public boolean onActivityStopped() {
		return false;
	}

	@Override
	public boolean onActivityDestroyed() {
		return false;
	}

	@Override
	public void onClose() {

	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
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

	/********************** help method **************************/

	private void hideControls() {
		// Called by showPanel so the corner controls are hidden while the bottom panel is open;
		// showControls undoes it at the end of hidePanel.
		backLayout.setVisibility(View.GONE);
		saveLayout.setVisibility(View.GONE);
		eraserLayout.setVisibility(View.GONE);
		historyLayout.setVisibility(View.GONE);
		colorLayout.setVisibility(View.GONE);
	}

	private void showControls() {
		backLayout.setVisibility(View.VISIBLE);
		saveLayout.setVisibility(View.VISIBLE);
		eraserLayout.setVisibility(View.VISIBLE);
		historyLayout.setVisibility(View.VISIBLE);
		colorLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Swaps in the selected eraser drawable and slides eraserLayout right by 0.406 of its own
	 * width over 100 ms. Because setFillAfter is false, the view snaps back when the animation
	 * ends, and onAnimationEnd restores the unselected drawable.
	 */
	private void playEraserAnimation() {
		eraserButton.setBackgroundResource(R.drawable.signature_eraser_select);
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0.406f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		translateAnimation.setDuration(100);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				eraserButton.setBackgroundResource(R.drawable.signature_eraser_no_select);
			}
		});

		animationSet.addAnimation(translateAnimation);
		animationSet.setFillAfter(false);
		eraserLayout.startAnimation(animationSet);
	}

	/**
	 * Acts only when the panel is visible, so repeated calls during a slide-out do nothing.
	 */
	private void hidePanel() {
		if (panelLayout.getVisibility() == View.VISIBLE) {
			SlibTransAnimation.slideOutBottom(panelLayout, 100, new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Hides whichever content showPanel revealed, so colorMode must not change
					// between showPanel and this callback.
					if (colorMode) {
						colorPanelLayout.setVisibility(View.GONE);
					} else {
						historyScroll.setVisibility(View.GONE);
					}
					panelLayout.setVisibility(View.GONE);
					popupLayout.setVisibility(View.GONE);
					historyPanel.clearSelection();
					// Re-dims the history control when the strip has no images left, for example
					// after every entry was deleted while the panel was open.
					if (!historyPanel.hasImages()) {
						historyLayout.setAlpha(0.4f);
					}
					showControls();
				}
			});
		}
	}

	/**
	 * True shows the color palette in the panel and false shows the history strip. Click handlers
	 * set it just before calling showPanel.
	 */
	private boolean colorMode = false;

	/**
	 * Controls and the popup change at once, but the panel slides in only if it is currently gone.
	 * Its content becomes visible only after the 100 ms slide ends.
	 */
	private void showPanel() {
		hideControls();
		popupLayout.setVisibility(View.VISIBLE);

		if (panelLayout.getVisibility() == View.GONE) {
			SlibTransAnimation.slideInFromBottom(panelLayout, 100, new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					panelLayout.setVisibility(View.VISIBLE);
					if (colorMode) {
						colorPanelLayout.setVisibility(View.VISIBLE);
					} else {
						historyScroll.setVisibility(View.VISIBLE);
						// The scroll is posted so the widths are read after the just-made-visible
						// views have had a chance to lay out. The target, panel width minus
						// viewport width, scrolls to the right end: 1500 - 1070 = 430.
						new Handler().post(new Runnable() {

							@Override
							public void run() {
								historyScroll.smoothScrollTo(historyPanel.getWidth() - historyScroll.getWidth(), 0);
							}
						});
					}
				}
			});
		}
	}

	/********************* onclick listeners **************************/
	private CircleButtonLayout.OnCkickInterface colorClickListener = new CircleButtonLayout.OnCkickInterface() {

		@Override
		public void onCheckChanged(View v, boolean isCheck) {

			// Views that are not CircleButtonLayout are ignored.
			if (v instanceof CircleButtonLayout) {
				CircleButtonLayout cb = (CircleButtonLayout) v;
				int userId = cb.getId();

				// Whatever state the tapped button reports, it ends up checked, so tapping the
				// current color does not leave the palette with nothing selected.
				if (cb.isChecked()) {
					if (userId == pendingColorIndex) {
						cb.setCheck(true);
						pendingColorIndex = -1;
					}
				} else {
					cb.setCheck(true);
					pendingColorIndex = -1;
				}

				// The previous button is unchecked only when a different color was tapped;
				// re-tapping the same color keeps it checked.
				if (selectedColorIndex != -1 && selectedColorIndex != userId) {
					colorCircleButtons.get(selectedColorIndex).setCheck(false);
				}
				selectedColorIndex = userId;
				// Passes the chosen palette color to the pad's setBackground with true; the index
				// is the tapped button's id.
				signaturePad.setBackground(paintColors[selectedColorIndex], true);
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == eraserLayout) {
				TongJi.trackEvent("添加----编辑签名----橡皮擦");
				//橡皮檫编辑签名
				TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_编辑签名_点击添加_添加签名_编辑签名_橡皮檫,context);
				playEraserAnimation();
				// Clears the whole pad; the animation is visual only.
				signaturePad.clear();
			} else if (v == colorLayout) {
				TongJi.trackEvent("添加----编辑签名----签名颜色");
				//画笔颜色
				TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_编辑签名_点击添加_添加签名_编辑签名_画笔颜色,context);
				// colorMode has to be set before showPanel, because showPanel's animation callback
				// reads it.
				colorMode = true;
				showPanel();
			} else if (v == historyLayout) {
				// Taps do nothing while the history is empty, which matches the dimmed look of the
				// control.
				if(historyPanel.hasImages()){
					TongJi.trackEvent("添加----编辑签名----历史签名");
					//选择历史签名
					TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_编辑签名_点击添加_添加签名_编辑签名_选择历史签名,context);
					colorMode = false;
					showPanel();
				}
			} else if (v == backLayout) {
				TongJi.trackEvent("添加----编辑签名----返回");
				//返回签名
				TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_编辑签名_点击添加_添加签名_编辑签名_返回,context);
				// returned is set, and the listener notified, before release clears the listener
				// and onBackPressed runs. If handleBack is then called, it sees returned already
				// true and the listener null.
				returned = true;
				if (finishListener != null) {
					finishListener.onFinish();
				}
				release();
				MainActivity.instance.onBackPressed();
			} else if (v == saveLayout) {
				// Set first so the handleBack that onBackPressed may trigger below skips onFinish.
				saved = true;
				TongJi.trackEvent("添加----编辑签名----保存签名");
				//保存签名
				TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_编辑签名_点击添加_添加签名_编辑签名_保存签名,context);
				// After a deletion from history, the pad is marked changed, so the history is
				// refreshed after the save below.
				if (historyPanel.getIsDeleteFrist()) {
					signaturePad.setChange(true);
				}
				historyPanel.recycleImages();
				String path = "PocoJane/appdata/signature/history/";
				// Uses the current time in milliseconds as the file name inside the fixed history
				// folder, so saves made at different milliseconds get distinct names.
				String fileName = String.valueOf(System.currentTimeMillis());
				// On success the listener gets the pad's saved file path; on failure it gets null.
				// Either way it hears about the save exactly once.
				if (signaturePad.saveSignature(path, fileName, false)) {
					String filePath = signaturePad.getSavePicPath();
					notifySaved(filePath);
					// History is refreshed, and its control made opaque, only when the pad reports
					// a change.
					if (signaturePad.isChanged()) {
						historyPanel.refresh();
						historyLayout.setAlpha(1.0f);
					}
					colorMode = false;
				} else {
					notifySaved(null);
				}
				// Both outcomes release bitmaps and leave the page, so no code after this may use
				// the pad or the history panel.
				release();
				MainActivity.instance.onBackPressed();
			} else if (v == popupLayout || v == panelBackButton) {
				hidePanel();
			}
		}
	};

	/**
	 * Dims four of the controls to 0.5 on press and restores them on release. It returns false so
	 * clicks are still delivered.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (v == colorLayout) {
					colorLayout.setAlpha(0.5f);
				} else if (v == historyLayout) {
					historyLayout.setAlpha(0.5f);
				} else if (v == backLayout) {
					backLayout.setAlpha(0.5f);
				} else if (v == saveLayout) {
					saveLayout.setAlpha(0.5f);
				}
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (v == colorLayout) {
					colorLayout.setAlpha(1.0f);
				} else if (v == historyLayout) {
					// With an empty history the control is not restored to full alpha on release,
					// so it stays dimmed.
					if(historyPanel.hasImages()){
						historyLayout.setAlpha(1.0f);
					}
				} else if (v == backLayout) {
					backLayout.setAlpha(1.0f);
				} else if (v == saveLayout) {
					saveLayout.setAlpha(1.0f);
				}
			}
			return false;
		}
	};

	/********************** listener **************************/
	public static interface OnSinatureFinishListener {
		/**
		 * Called when the page is left without saving, from either the back button or handleBack.
		 */
		void onFinish();

		/**
		 * Receives the saved file's path, or null when saving failed.
		 */
		void onFinishWithPath(String path);
	}

	/**
	 * Forwards to onFinishWithPath when a listener is set.
	 */
	public void notifySaved(String filePath) {
		if (finishListener != null) {
			finishListener.onFinishWithPath(filePath);
		}
	}

	/**
	 * Frees the pad's and the history's bitmaps, recycles the background bitmap and drops the
	 * listener; later notifySaved calls then do nothing.
	 */
	public void release() {
		signaturePad.release();
		historyPanel.recycleImages();
		if (background != null && !background.isRecycled()) {
			background.recycle();
			background = null;
		}

		finishListener = null;
	}

	/**
	 * Holds a single listener; each call replaces the one before.
	 */
	public void setOnSinatureFinishListener(OnSinatureFinishListener listener) {
		this.finishListener = listener;
	}
}
