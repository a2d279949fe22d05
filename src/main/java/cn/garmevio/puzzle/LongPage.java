/*
 * Builds and runs the editing screen for a long, scrolling puzzle. A LongPuzzlesFrame shows the
 * puzzle, and this page lays over it a bottom button bar, a floating add button, an image tool
 * strip, a label menu, and a filter panel with an alpha slider. setImages fills the template from
 * an optional argument map and waits for the bottom bar's height, then loadPuzzle hands the data
 * to the frame. Listeners on the frame report taps, signature and loading events back here, and
 * one NoDoubleClickListener dispatches the buttons. Filters run on worker threads and an
 * AsyncTask, and their results return through main-thread Handlers.
 */
package cn.garmevio.puzzle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import cn.garmevio.DraftBox.DraftBoxDatas;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.cardpage.CardResource;
import cn.garmevio.cardpage.EditBusinessCardPage;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.event.ReselectTemplateEventBus;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jsonBean.EffectItem;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jane.page.templatelist.OnThumbItemViewListener;
import cn.garmevio.jane.page.templatelist.ThumbInfo;
import cn.garmevio.pageSignature.SignaturePage;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.savepage.SavePage;
import cn.garmevio.jane.util.SaveType;
import cn.garmevio.photopicker.PhotoPickerPage;
import cn.garmevio.photopicker.info.CameraInfo;
import cn.garmevio.photopicker.pickerinterface.OnNextBtnClickListener;
import cn.garmevio.puzzle.info.PolygonImageInfo;
import cn.garmevio.puzzle.info.TemplateInfo;
import cn.garmevio.puzzle.label.DrawLabelHelper;
import cn.garmevio.puzzle.label.EditLabeView;
import cn.garmevio.puzzle.label.EditLabelPage;
import cn.garmevio.puzzle.signature.SignatureCallback;
import cn.garmevio.puzzle.utils.BitmapUtils;
import cn.garmevio.qrcodepage.EditQRCodeImgPage;
import cn.garmevio.qrcodepage.EditQRCodeInfoPage;
import cn.garmevio.statistics.TemplateStatisticsHelper;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.textPage.TextInfo;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.jane.common.anim.SlibTransAnimation;
import cn.garmevio.jane.common.widget.ElasticHorizontalScrollView;
import com.velrivex.ctrls.ImageButton;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.util.ArrayListToDeepClone;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.common.util.TimerFactory;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.jane.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Fields used here but not declared are inherited: container, clickListener, context, templateBtn,
 * colorBtn, addBtn, textBtn, signatureBtn, labelBtn, bottomRow, and the colour arrays read by
 * getEffectColors. The same holds for the toggleMenu and loadResources methods.
 */
public class LongPage extends BasePage {
	/**
	 * Created once in initViews and not reassigned in this class. Nearly every handler reaches the
	 * drawing view through puzzleFrame.puzzlesView, so both must exist before any listener here
	 * fires.
	 */
	public LongPuzzlesFrame puzzleFrame;
	/**
	 * floatBtnListener shows and hides its label together with the bottom buttons' labels. A click
	 * on it takes the same toggleMenu branch as addBtn.
	 */
	private BtnLayout floatAddBtn; // 浮动的添加按钮
	/**
	 * Set through setJpOpenETListener and cleared in onClose. It receives text taps and shape
	 * edits from the frame, and onReady when the template list is opened.
	 */
	BasePage.OpenJpETInterface openJpETListener;
	/**
	 * When colorBtn is clicked, this is asked to show the colour bar for the first puzzle's
	 * template. The click does nothing while it is null.
	 */
	ColorBarCallback colorBarCallback;
	private FrameLayout contentLayout;
	/**
	 * Stays null until setImages runs. saveImage renders nothing and saveThumb returns null
	 * without it, and onClose clears it.
	 */
	private BasePage.Callback callback;

	// 图片工具条
	private RelativeLayout controlMenu;
	private FrameLayout changeEffectContainer;
	private ImageView changeEffectNewTip;
	private ImageButton changeImageBtn;
	private ImageButton rotateScaleBtn;
	private ImageButton scaleBigBtn;
	private ImageButton scaleSmallBtn;
	private ImageButton changeEffectBtn;

	// 滤镜面板
	private RelativeLayout effectPanel;
	private FrameLayout allEffectContainer;
	private ImageView allEffectTip;
	private ImageView allEffectBtn;
	private ImageView allEffectLoadingView;
	private FrameLayout effectListContainer; // 滤镜列表容器
	private OnThumbItemViewListener selectListener;
	private LinearLayout effectListBar;
	private ImageView effectBackBtn;
	private ElasticHorizontalScrollView effectScrollView; // 滤镜列表滚动控件
	private LinearLayout effectIconContainer; // 滤镜图标容器
	private LinearLayout alphaBar; // 滤镜透明度控制区
	private LinearLayout alphaRow;
	private SeekBar alphaSeekBar; // 滤镜透明度控制条
	private FrameLayout slibAllContainer;
	private ImageView slibAllBtn;
	private ImageView slibAllLoadingBtn;
	private ImageView alphaBackBtn;

	// 标签编辑菜单
	private RelativeLayout labelMenu;
	private ImageButton labelEditBtn;
	private ImageButton labelDeleteBtn;

	private String logTag = getClass().getName();
	/**
	 * Set true when the apply-all worker starts, or when ORIGINAL is applied to the whole puzzle.
	 * With more than one image, a slider drag or picking another filter sets it back to false.
	 * loadPuzzle also resets it on every load.
	 */
	private boolean allEffectOn = false;
	private boolean imageLoading = false;
	/**
	 * Shown while the frame loads or reloads its images. Only one dialog is held at a time,
	 * because each new one dismisses the previous one first.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Set on the first touch of the slider and not cleared when the touch ends. It is cleared only
	 * when onImageSelected switches images while the alpha bar is open. That happens just before
	 * the slider is moved in code, so the move is not treated as a drag.
	 */
	private boolean seekBarTouching = false;
	/**
	 * Id of the pending throttle timer, or -1 when none is scheduled.
	 */
	private int alphaTimerId = -1;
	/**
	 * Throttles alpha changes during a drag. The first change schedules a timer with 500 ms and
	 * keeps its id, so later changes in the same drag schedule nothing new. Releasing the slider
	 * cancels the timer and applies the final value once.
	 */
	private SeekBar.OnSeekBarChangeListener alphaSeekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
									  boolean fromUser) {
			// Besides throttling, a drag clears "all original". With more than one image it also
			// turns off apply-all, puts the apply-all button back to its normal image and shows
			// slibAllBtn again, so the button can be used once more.
			if (seekBarTouching) {
				if (puzzleFrame.puzzlesView.hasMultipleRotationImages()) {
					allEffectOn = false;
					allEffectBtn.setImageDrawable(getResources().getDrawable(
							R.drawable.choose_effect_all_btn));
					slibAllBtn.setVisibility(View.VISIBLE);
					slibAllBtn.setImageDrawable(getResources().getDrawable(
							R.drawable.choose_effect_slib_all_btn));
				}
				allOriginal = false;
				if (alphaTimerId < 0) {
					alphaTimerId = TimerFactory.scheduleTimer(alphaTimerListener,
							500);
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if (!seekBarTouching) {
				seekBarTouching = true;
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (seekBarTouching) {
				if (alphaTimerId >= 0) {
					TimerFactory.cancelTimer(alphaTimerId);
					alphaTimerId = -1;
				}
				// setImageEffectAlph receives the slider's 0–100 progress; initEffectPanel gives
				// the slider a maximum of 100.
				puzzleFrame.setImageEffectAlph(alphaSeekBar.getProgress());
			}
		}
	};

	private TimerFactory.OnTimerListener alphaTimerListener = new TimerFactory.OnTimerListener() {

		@Override
		public void onTimer() {
			// Reads the slider when the timer fires, not when the timer was scheduled, so the
			// value applied is the latest position.
			puzzleFrame.setImageEffectAlph(alphaSeekBar.getProgress());
		}
	};

	// 全局签名相关
	private boolean signatureBusy = false;
	private SignatureCallback signatureCallback = new SignatureCallback() {
		@Override
		public void onEditSignature(final boolean keep, String picPath) {
			// The page's background is a blurred capture of the current screen. The capture is
			// taken before the overlay is shown, so the overlay is not part of it.
			if (!signatureBusy) {
				signatureBusy = true;
				Bitmap bmp = Utils.blurBitmap(ScreenCutUtils.captureScreen((Activity) getContext()));
				SignaturePage page = new SignaturePage(getContext(), bmp,
						picPath);
				MainActivity.instance.showOverlay(page);
				page.setOnSinatureFinishListener(new SignaturePage.OnSinatureFinishListener() {
					@Override
					public void onFinishWithPath(String path) {
						puzzleFrame.setSinature(path);
					}

					@Override
					public void onFinish() {
						// If the edit was started without keep, closing the page drops the frame's
						// signatureInfo. A path delivered through onFinishWithPath goes to
						// setSinature instead.
						if (puzzleFrame.puzzlesView != null && puzzleFrame.puzzlesView.signatureInfo != null && !keep) {
							puzzleFrame.puzzlesView.signatureInfo = null;
						}
					}
				});

				// The flag is cleared after a fixed time, not when the page closes.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						signatureBusy = false;
					}
				}, 500L);
			}
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onDeleteSignature() {
			// Releases the signature bitmap data, clears the frame's reference and also clears the
			// static TextTempInfo.signaturePath, so the shared text state no longer holds it.
			// Nothing happens while puzzlesView is null.
			if (puzzleFrame.puzzlesView != null) {
				if (puzzleFrame.puzzlesView.signatureInfo != null) {
					puzzleFrame.puzzlesView.signatureInfo.release();
				}
				puzzleFrame.puzzlesView.signatureInfo = null;
				TextTempInfo.signaturePath = null;
				TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_添加文字_签名_点击添加_添加签名_删除签名, context);
				puzzleFrame.puzzlesView.invalidate();
			}
		}
	};

	// 当前选择中的图片块
	private PolygonImageInfo selectedInfo = null;

	private LongPuzzlesView.OnItemClickListener itemClickListener = new LongPuzzlesView.OnItemClickListener() {
		// In puzzle modes 16387 and 16388, dragging is allowed only while the image tool strip is
		// visible. In other modes, or before the strip exists, it is always allowed. Each call in
		// those two modes also records a screen view.
		@Override
		public boolean isDragAllowed() {
			boolean handle = true;
			if (controlMenu != null && (puzzleMode == 16387 || puzzleMode == 16388)) {
				TongJi.godpolicy.trackScreenView(R.string.页面_拼图_编辑页_图片工具条, context);
				if (controlMenu.getVisibility() != View.VISIBLE) {
					handle = false;
				}
			}
			return handle;
		}

		// The behaviour depends on effectAnimating, which is true for as long as the filter panel
		// is shown. With the panel closed, a tap selects an image and places the tool strip under
		// it, or deselects. With the panel open, a tap on another image rebuilds the filter list
		// for that image, and a tap on empty space (null) closes the panel.
		@Override
		public void onImageSelected(PolygonImageInfo info) { // 图片块点击回调
			if (!effectAnimating) {
				// A null info (a tap outside any image) clears the selection, hides the strip and
				// lets the frame scroll again. A second tap on the already selected image does the
				// same.
				if (info == null) {
					controlMenu.setVisibility(View.GONE);
					selectedInfo = null;
					puzzleFrame.setScroll(true);
				} else if (info != selectedInfo) {
					TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_主页面_点击图片, context);
					if (info.isDefaultAddPic()) { // 如果点击默认添加图片的图片块，则直接触发更换图片按钮事件
						changeImageBtn.performClick();
					} else {
						FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) controlMenu
								.getLayoutParams();

						Rect rect = info.imgRect;
						if (rect != null) {
							// imgRect is moved down by getOffsetHeight(), and the strip is then
							// placed against that shifted rectangle.
							Rect currentImgRect = new Rect(rect.left, rect.top
									+ info.getOffsetHeight(), rect.right,
									rect.bottom + info.getOffsetHeight());
							if (currentImgRect != null) {

								// The strip is centred on the block horizontally, with its top at
								// 98% of the block's height. For example, with view left 0, block
								// left 100, block width 300 and a strip 200 wide, leftMargin = 0 +
								// 100 + (300 − 200) / 2 = 150.
								controlMenu.setVisibility(View.VISIBLE);
								TongJi.godpolicy.trackScreenView(R.string.页面_拼图_编辑页_图片工具条, context);
								// 计算位置
								lp.leftMargin = puzzleFrame.getViewLeft()
										+ currentImgRect.left
										+ ((currentImgRect.width() - controlMenu
										.getWidth()) / 2);
								lp.topMargin = puzzleFrame.getViewTop()
										+ currentImgRect.top
										+ ((int) (currentImgRect.height() * (0.98f)));

								// The strip is then kept on screen. leftMargin is clamped to the
								// range 0 … screen width − strip width, and topMargin is limited
								// so the strip's bottom does not pass getViewTopMax().
								if (lp.leftMargin < 0) {
									lp.leftMargin = 0;
								}

								if (lp.leftMargin > (Utils.getScreenW() - controlMenu
										.getWidth())) {
									lp.leftMargin = Utils.getScreenW()
											- controlMenu.getWidth();
								}

								if (lp.topMargin > (puzzleFrame.getViewTopMax() - controlMenu
										.getHeight())) {
									lp.topMargin = puzzleFrame.getViewTopMax()
											- controlMenu.getHeight();
								}

								controlMenu.setLayoutParams(lp);
							}
						}

						// Only a block with its own picture becomes selectedInfo. A default
						// add-picture block goes to the picker instead and leaves the selection as
						// it was.
						selectedInfo = info;

						puzzleFrame.setScroll(false); // 图片块被选中时禁止拖动
					}
				} else { // 点击当前选中图片块，取消选择
					puzzleFrame.setScroll(true);
					controlMenu.setVisibility(View.GONE);
					selectedInfo = null;
				}
			} else if (info == null) {
				// With the panel open, a tap on empty space closes it only under two conditions.
				// makeImageThread must be null or report interrupted, and allEffectContainer's
				// last animation must have ended. A running filter job, a slide in progress, or a
				// null animation keeps the panel up.
				if (controlMenu.getVisibility() == View.VISIBLE) {
					controlMenu.setVisibility(View.GONE);
				}
				selectedInfo = null;
				if (makeImageThread == null || (makeImageThread != null && makeImageThread.isInterrupted())) {
					Animation ani = allEffectContainer.getAnimation();
					if (ani != null && ani.hasEnded()) {
						if (allEffectContainer.getVisibility() == View.VISIBLE) {
							SlibTransAnimation.slideOutRight(allEffectContainer, 400L, null);
						}
						SlibTransAnimation.slideOutBottom(effectListContainer, 400L, menuHideListener);
					}
				}
				// The view's selection is cleared in any case, even when the panel stays open.
				puzzleFrame.puzzlesView.setSelectedImageInfo(null);
			} else if (info != selectedInfo && info.img != null && !info.img.pic.equals("")) {
				// A tap on a different block that holds a picture first cancels the old thumbnail
				// task. It also removes the old icons and frees their bitmaps before a new task
				// starts for this block, so the list is rebuilt from this block's picture.
				selectedInfo = info;
				if (scrollViewTask != null
						&& scrollViewTask.getStatus() != AsyncTask.Status.FINISHED) {
					scrollViewTask.cancel(true);
					scrollViewTask = null;
				} else {
					scrollViewTask = null;
				}
				effectScrollView.setVisibility(View.INVISIBLE); // 隐藏滤镜列表滚动控件
				if (effectIconContainer != null) {
					while (effectIconContainer.getChildCount() > 0) {
						EffectIconView iconView = (EffectIconView) effectIconContainer
								.getChildAt(0);
						effectIconContainer.removeView(iconView);
						iconView.releaseBitmaps();
					}
				}

				if (info.isDefaultAddPic()) { // 如果点击默认添加图片的图片块，则直接触发更换图片按钮事件
					changeImageBtn.performClick();
				} else {
					effectScrollView.setVisibility(View.VISIBLE); // 显示滤镜列表滚动控件
					if (scrollViewTask == null) {
						scrollViewTask = new MakeScrollViewItemTask();
						scrollViewTask.execute(info); // 创建滤镜图标列表
					}
					// If the alpha bar is open, the slider moves to the new block's alpha. A value
					// outside 0–100 is ignored and leaves the slider where it was.
					if (alphaBar.getVisibility() == View.VISIBLE) {
						seekBarTouching = false;
						int alpha = puzzleFrame.getSelectImageEffectAlph();
						if (alpha >= 0 && alpha <= 100) {
							alphaSeekBar.setProgress(alpha);
						}
					}
				}
			}
		}

		// The QR-code page is opened over a blurred screen capture. Text returned by the page is
		// stored in the static TextTempInfo.qrCodeText only when it is non-null. The returned
		// bitmap is handed to the frame for the tapped index in either case.
		@Override
		public void onQRCodeClick(final int index) {
			Bitmap bmp = Utils.blurBitmap(ScreenCutUtils.captureScreen((Activity) getContext()));
			EditQRCodeInfoPage page = new EditQRCodeInfoPage(getContext(), bmp);
			page.setPageInfo(0, null, null);
			page.setQRCodeImgCallBack(new EditQRCodeImgPage.QRCodeImgCallBack() {
				@Override
				public void onQRCodeImgSaved(String qrcodeInfo, Bitmap qrcodeBmp) {
					if (qrcodeInfo != null) {
						TextTempInfo.qrCodeText = qrcodeInfo;
					}
					puzzleFrame.setQRCodeBitmap(index, qrcodeInfo, qrcodeBmp);
				}
			});

			MainActivity.instance.showOverlay(page);
		}

		// The card page edits a deep copy of the card list, so the frame's list changes only when
		// onCardsSelected delivers a result. If copying fails, the exceptions are swallowed and
		// the page receives null. Here the capture is checked for null before it is blurred.
		@Override
		public void onCardClick(int index, int selIndex, List<CardInfo> mLstCards) {
			Bitmap bmp = ScreenCutUtils.captureScreen((Activity) getContext());
			if (bmp != null) {
				bmp = Utils.blurBitmap(bmp);
			}
			EditBusinessCardPage page = new EditBusinessCardPage(getContext(),
					bmp);

			List lst = null;
			try {
				lst = ArrayListToDeepClone.deepCopyList(mLstCards);
			} catch (IOException e) {
			} catch (ClassNotFoundException e) {
			}

			page.setCardInfo(lst, selIndex);
			page.setEditCardCallBack(index, new EditBusinessCardPage.EditCardSelCallBack() {
				@Override
				public void onCardsSelected(int cardIndex, List<CardInfo> mLstCards,
										   int selIndex) {
					puzzleFrame.setEditCardSelInfo(cardIndex, mLstCards,
							selIndex);
				}
			});
			MainActivity.instance.showOverlay(page);
		}

		// Dragging an image locks the frame's scrolling. The lock is released when the image is
		// deselected or the filter button is pressed.
		@Override
		public void onDragStart() {
			puzzleFrame.setScroll(false);
		}
	};

	/**
	 * True from the start of the panel's show animation until the end of its hide animation, so it
	 * covers the whole time the filter panel is open. onImageSelected and hideEffectPanel branch
	 * on it.
	 */
	private boolean effectAnimating = false; // 滤镜面板动画控制
	private Handler handler = new Handler();
	/**
	 * At most one task builds the icon list. Each place that starts a task first cancels an
	 * unfinished one and clears the old icons.
	 */
	private MakeScrollViewItemTask scrollViewTask = null; // 创建滤镜列表栏异步任务
	/**
	 * Index of the checked icon in effectIconContainer. It equals the effect's index in
	 * MakeMixAndEffect.effectItems, because icons are added in that order and given that index as
	 * their id. -1 means no icon is checked.
	 */
	private int selectedEffectIndex = -1; // 当前选择的滤镜
	/**
	 * Cleared on the first filter tap. Until then, the checked icon is built with true as
	 * setData's first-load argument, except when it is the first icon.
	 */
	private boolean firstEffectLoad = true; // 是否是第一次加载滤镜
	/**
	 * The worker running a MakeImageRunnable or a MakeAllImageRunnable. Both fields are set
	 * together when a worker starts and cleared by that worker's result handler. The click
	 * handlers start a new worker only when the thread field is null.
	 */
	private Thread makeImageThread = null;
	private Runnable makeImageRunnable = null;

	private View.OnClickListener effectClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (firstEffectLoad) {
				firstEffectLoad = false;
			}
			// Icon ids are effect indices set when the icons were built, so the id is the filter
			// to apply.
			int id = view.getId();
			EffectIconView iconView = (EffectIconView) view;
			Rect rect = new Rect();
			iconView.getHitRect(rect);
			Rect visibleRect = new Rect();
			effectScrollView.getDrawingRect(visibleRect);
			// 点击靠近边缘的图标时滚动列表
			if (rect.left > visibleRect.left - iconView.getWidth() * 1.2F
					&& rect.left < visibleRect.left + iconView.getWidth() * 1.2F) {
				// An icon within 1.2 icon widths of either visible edge scrolls the list by one
				// icon toward that edge. For example, with icons 100 px wide and a visible area of
				// 0–1080, a tap on an icon whose left edge is at 50 (inside −120 … 120) scrolls
				// left by 100.
				effectScrollView.smoothScrollBy(-iconView.getWidth(), 0);
			} else if (rect.right > visibleRect.right - iconView.getWidth() * 1.2F
					&& rect.right < visibleRect.right + iconView.getWidth() * 1.2F) {
				effectScrollView.smoothScrollBy(iconView.getWidth(), 0);
			}
			// Tapping a new filter turns off apply-all when there is more than one image. The
			// previous icon is unchecked, this one is checked, and a MakeImageRunnable for this
			// index takes the place of any earlier worker.
			if (!iconView.isChecked()) {
				if (puzzleFrame.puzzlesView.hasMultipleRotationImages()) {
					allEffectOn = false;
					allEffectBtn.setImageDrawable(getResources().getDrawable(
							R.drawable.choose_effect_all_btn));
				}
				allOriginal = false;
				if (selectedEffectIndex >= 0) {
					EffectIconView checkedView = (EffectIconView) effectIconContainer.getChildAt(selectedEffectIndex);
					if (checkedView != null) {
						checkedView.setCheck(false);
					}
				}
				showAllEffectTip();
				iconView.setCheck(true);
				selectedEffectIndex = id;
				puzzleFrame.setInterceptEv(false);
				// cancel() on the earlier runnable removes its queued result message. That message
				// therefore cannot clear the worker fields after they point at the new worker.
				if (makeImageThread != null && !makeImageThread.isInterrupted()) {
					makeImageThread.isInterrupted();
					makeImageThread = null;
					if (makeImageRunnable != null) {
						if (makeImageRunnable instanceof MakeImageRunnable) {
							((MakeImageRunnable) makeImageRunnable).cancel();
						} else if (makeImageRunnable instanceof MakeAllImageRunnable) {
							((MakeAllImageRunnable) makeImageRunnable).cancel();
						}
					}
				}
				if (makeImageThread == null) {
					makeImageRunnable = new MakeImageRunnable(id);
					makeImageThread = new Thread(makeImageRunnable);
					makeImageThread.start();
					iconView.setCheck(true);
				}
			} else {
				// Tapping the already checked icon does one of two things. For the "ORIGINAL"
				// icon, when apply-all is off, it calls applyImageEffects on the view and sets
				// both all flags. For any other filter, it swaps the icon list for the alpha bar.
				String viewText = iconView.getViewText();
				if (viewText != null) {
					if (viewText.equals("ORIGINAL")) {
						if (!allEffectOn) {
							puzzleFrame.puzzlesView.applyImageEffects();
							allEffectOn = true;
							allOriginal = true;
							iconView.setOriginDoubleImg();
							allEffectBtn.setImageResource(R.drawable.choose_change_all_effect_button_no);
						}
					} else {
						// 再次点击已选中的滤镜，打开透明度调节条
						alphaBar.setVisibility(View.VISIBLE);
						// As the alpha bar grows in, the slider is synced to the selected image's
						// alpha. slibAllBtn shows the applied state dimmed to alpha 75 of 255, or
						// its normal image when apply-all is off. If allEffectLoadingView's
						// spinner is still running, a spinner is also started on
						// slibAllLoadingBtn.
						SlibTransAnimation.scaleIn(alphaBar, 250L, 250, 1.2F, 0.0F,
								new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {
										int alpha = puzzleFrame.getSelectImageEffectAlph();
										if (alpha >= 0 && alpha <= 100) {
											alphaSeekBar.setProgress(alpha);
										}
										if (allEffectOn) {
											Drawable drawable = getResources()
													.getDrawable(R.drawable.choose_effect_slider_all_change_button);
											drawable.setAlpha(75);
											slibAllBtn.setImageDrawable(drawable);
										} else {
											slibAllBtn.setVisibility(View.VISIBLE);
											slibAllBtn.setImageDrawable(getResources()
													.getDrawable(R.drawable.choose_effect_slib_all_btn));
											Animation loadingAnim = allEffectLoadingView.getAnimation();
											if (loadingAnim != null && !loadingAnim.hasEnded()) {
												SlibTransAnimation.rotateInfinitely(slibAllLoadingBtn, 250L, null);
											}
										}
									}

									@Override
									public void onAnimationRepeat(Animation animation) {
									}

									@Override
									public void onAnimationEnd(Animation animation) {
									}
								});
						SlibTransAnimation.slideOutRight(allEffectContainer, 250L, new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								hideAllEffectTip(false);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
							}
						});
						// After the fade, the list bar and the apply-all container are removed
						// from layout, leaving only the alpha bar. alphaBackBtn reverses this.
						SlibTransAnimation.fadeOut(effectListBar, 250L, new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								effectListBar.setVisibility(View.GONE);
								allEffectContainer.setVisibility(View.GONE);
							}
						});
					}
				}
			}
		}
	};

	/**
	 * Runs as the panel slides in. It marks the panel open, stops the frame from taking down
	 * events, and sets the apply-all button to match allEffectOn. The bottom bar is hidden only
	 * when the slide ends.
	 */
	private Animation.AnimationListener menuShowListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			effectAnimating = true;
			puzzleFrame.setIsCanDown(false);
			if (allEffectOn) {
				allEffectBtn.setImageResource(R.drawable.choose_change_all_effect_button_no);
			} else {
				allEffectBtn.setImageDrawable(getResources()
						.getDrawable(R.drawable.choose_effect_all_btn));
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			container.setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * Runs as the panel slides out. The bottom bar returns at the start. At the end, the panel is
	 * reset to its first state: alpha bar gone, list bar visible, apply-all container gone,
	 * animations cleared. The icon task is also cancelled and the icon bitmaps freed, so the next
	 * opening rebuilds the list.
	 */
	private Animation.AnimationListener menuHideListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			container.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			puzzleFrame.setInterceptEv(false);
			effectPanel.setVisibility(View.GONE);
			effectPanel.clearAnimation();
			if (alphaBar.getVisibility() == View.VISIBLE) {
				alphaBar.setVisibility(View.GONE);
			}
			alphaBar.clearAnimation();
			if (effectListBar.getVisibility() == View.GONE) {
				effectListBar.setVisibility(View.VISIBLE);
			}
			effectListBar.clearAnimation();
			if (allEffectContainer.getVisibility() == View.VISIBLE) {
				allEffectContainer.setVisibility(View.GONE);
			}
			allEffectContainer.clearAnimation();
			effectAnimating = false;
			puzzleFrame.setIsCanDown(true);
			if (scrollViewTask != null && scrollViewTask.getStatus() != AsyncTask.Status.FINISHED) {
				scrollViewTask.cancel(true);
				scrollViewTask = null;
			} else {
				scrollViewTask = null;
			}
			if (effectIconContainer != null) {
				while (effectIconContainer.getChildCount() > 0) {
					EffectIconView iconView = (EffectIconView) effectIconContainer.getChildAt(0);
					effectIconContainer.removeView(iconView);
					iconView.releaseBitmaps();
				}
			}
		}
	};

	private boolean imageLoadPending = false;

	/**
	 * Height kept free for the bottom bar and passed to the frame by loadPuzzle. It is 0 until the
	 * first setImages measures it.
	 */
	private int bottomHeight = 0;
	private int bottomMargin = Utils.dpToPx(10); // 底部按钮离底边的距离
	/**
	 * Mode set by setPuzzleMode. In 16385, floatBtnListener keeps the labels hidden. 16387 lays
	 * out three bottom buttons. 16388 lays out two, with templateBtn gone.
	 */
	private int puzzleMode = 16385;
	/**
	 * Taken from the template's isOrgAll in setImages, and set when ORIGINAL is applied to all. A
	 * filter change or a slider drag clears it. Together with allEffectOn, it gives the checked
	 * ORIGINAL icon its double image when the list is built.
	 */
	private boolean allOriginal = false;

	/**
	 * Called by the frame to show or hide the bottom bar's buttons and labels. A request to show
	 * counts only outside mode 16385.
	 */
	private LongPuzzlesFrame.OnChangeFloatBtnStatus floatBtnListener = new LongPuzzlesFrame.OnChangeFloatBtnStatus() {
		@Override
		public void onChangeLabelStatus(boolean show) {
			// Labels become visible when asked and the mode is not 16385. Otherwise each label is
			// hidden with INVISIBLE, which keeps its space in the layout.
			if (show && 16385 != puzzleMode) {
				if (templateBtn.label.getVisibility() != View.VISIBLE) {
					templateBtn.label.setVisibility(View.VISIBLE);
				}
				if (colorBtn.label.getVisibility() != View.VISIBLE) {
					colorBtn.label.setVisibility(View.VISIBLE);
				}
				if (addBtn.label.getVisibility() != View.VISIBLE) {
					addBtn.label.setVisibility(View.VISIBLE);
				}
				if (textBtn.label.getVisibility() != View.VISIBLE) {
					textBtn.label.setVisibility(View.VISIBLE);
				}
				if (signatureBtn.label.getVisibility() != View.VISIBLE) {
					signatureBtn.label.setVisibility(View.VISIBLE);
				}
				if (labelBtn.label.getVisibility() != View.VISIBLE) {
					labelBtn.label.setVisibility(View.VISIBLE);
				}
				if (floatAddBtn.label.getVisibility() != View.VISIBLE) {
					floatAddBtn.label.setVisibility(View.VISIBLE);
				}
			} else {
				if (templateBtn.label.getVisibility() == View.VISIBLE) {
					templateBtn.label.setVisibility(View.INVISIBLE);
				}
				if (colorBtn.label.getVisibility() == View.VISIBLE) {
					colorBtn.label.setVisibility(View.INVISIBLE);
				}
				if (addBtn.label.getVisibility() == View.VISIBLE) {
					addBtn.label.setVisibility(View.INVISIBLE);
				}
				if (textBtn.label.getVisibility() == View.VISIBLE) {
					textBtn.label.setVisibility(View.INVISIBLE);
				}
				if (signatureBtn.label.getVisibility() == View.VISIBLE) {
					signatureBtn.label.setVisibility(View.INVISIBLE);
				}
				if (labelBtn.label.getVisibility() == View.VISIBLE) {
					labelBtn.label.setVisibility(View.INVISIBLE);
				}
				if (floatAddBtn.label.getVisibility() == View.VISIBLE) {
					floatAddBtn.label.setVisibility(View.INVISIBLE);
				}
			}
		}

		@Override
		public void onChangeBtnStatus(boolean show) {
			// Showing brings back colorBtn, addBtn, textBtn, signatureBtn and floatAddBtn, plus
			// templateBtn in mode 16387, together with their labels. labelBtn's own visibility is
			// not changed here, only its label's.
			if (show && 16385 != puzzleMode) {
				if (16387 == puzzleMode && templateBtn.getVisibility() != View.VISIBLE) {
					templateBtn.setVisibility(View.VISIBLE);
				}
				if (colorBtn.getVisibility() != View.VISIBLE) {
					colorBtn.setVisibility(View.VISIBLE);
				}
				if (addBtn.getVisibility() != View.VISIBLE) {
					addBtn.setVisibility(View.VISIBLE);
				}
				if (textBtn.getVisibility() != View.VISIBLE) {
					textBtn.setVisibility(View.VISIBLE);
				}
				if (signatureBtn.getVisibility() != View.VISIBLE) {
					signatureBtn.setVisibility(View.VISIBLE);
				}
				if (floatAddBtn.getVisibility() != View.VISIBLE) {
					floatAddBtn.setVisibility(View.VISIBLE);
				}
				if (16387 == puzzleMode && templateBtn.label.getVisibility() != View.VISIBLE) {
					templateBtn.label.setVisibility(View.VISIBLE);
				}
				if (colorBtn.label.getVisibility() != View.VISIBLE) {
					colorBtn.label.setVisibility(View.VISIBLE);
				}
				if (addBtn.label.getVisibility() != View.VISIBLE) {
					addBtn.label.setVisibility(View.VISIBLE);
				}
				if (textBtn.label.getVisibility() != View.VISIBLE) {
					textBtn.label.setVisibility(View.VISIBLE);
				}
				if (signatureBtn.label.getVisibility() != View.VISIBLE) {
					signatureBtn.label.setVisibility(View.VISIBLE);
				}
				if (labelBtn.label.getVisibility() != View.VISIBLE) {
					labelBtn.label.setVisibility(View.VISIBLE);
				}
				if (floatAddBtn.label.getVisibility() != View.VISIBLE) {
					floatAddBtn.label.setVisibility(View.VISIBLE);
				}
			} else {
				// Buttons that were INVISIBLE become visible again, but a GONE button stays gone,
				// such as templateBtn in mode 16388. All seven labels end INVISIBLE because of the
				// unconditional calls at the end of this branch.
				if (16387 == puzzleMode && templateBtn.getVisibility() == View.INVISIBLE) {
					templateBtn.setVisibility(View.VISIBLE);
				}
				if (colorBtn.getVisibility() == View.INVISIBLE) {
					colorBtn.setVisibility(View.VISIBLE);
				}
				if (addBtn.getVisibility() == View.INVISIBLE) {
					addBtn.setVisibility(View.VISIBLE);
				}
				if (textBtn.getVisibility() == View.INVISIBLE) {
					textBtn.setVisibility(View.VISIBLE);
				}
				if (signatureBtn.getVisibility() == View.INVISIBLE) {
					signatureBtn.setVisibility(View.VISIBLE);
				}
				if (floatAddBtn.getVisibility() == View.INVISIBLE) {
					floatAddBtn.setVisibility(View.VISIBLE);
				}
				if (templateBtn.label.getVisibility() == View.INVISIBLE) {
					templateBtn.label.setVisibility(View.VISIBLE);
				}
				if (colorBtn.label.getVisibility() == View.INVISIBLE) {
					colorBtn.label.setVisibility(View.VISIBLE);
				}
				if (16387 == puzzleMode && templateBtn.label.getVisibility() != View.INVISIBLE) {
					templateBtn.label.setVisibility(View.VISIBLE);
				}
				if (addBtn.label.getVisibility() == View.INVISIBLE) {
					addBtn.label.setVisibility(View.VISIBLE);
				}
				if (textBtn.label.getVisibility() == View.INVISIBLE) {
					textBtn.label.setVisibility(View.VISIBLE);
				}
				if (signatureBtn.label.getVisibility() == View.INVISIBLE) {
					signatureBtn.label.setVisibility(View.VISIBLE);
				}
				if (labelBtn.label.getVisibility() == View.INVISIBLE) {
					labelBtn.label.setVisibility(View.VISIBLE);
				}
				if (floatAddBtn.label.getVisibility() == View.INVISIBLE) {
					floatAddBtn.label.setVisibility(View.VISIBLE);
				}
				templateBtn.label.setVisibility(View.INVISIBLE);
				colorBtn.label.setVisibility(View.INVISIBLE);
				addBtn.label.setVisibility(View.INVISIBLE);
				textBtn.label.setVisibility(View.INVISIBLE);
				signatureBtn.label.setVisibility(View.INVISIBLE);
				floatAddBtn.label.setVisibility(View.INVISIBLE);
				labelBtn.label.setVisibility(View.INVISIBLE);
			}
		}
	};

	/**
	 * Ties the loading dialog to the frame's load cycle. onPrepare and onReloadStart open a
	 * non-cancelable dialog, and onLoaded and onReloadEnd close it.
	 */
	private LongPuzzlesView.OnInitializeListener initializeListener = new LongPuzzlesView.OnInitializeListener() {
		@Override
		public void onPrepare() {
			// An earlier dialog is dismissed first. Exceptions from dismissing, such as a dialog
			// whose window is gone, are swallowed. The finally block clears the field either way
			// before the new dialog is made.
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			} catch (IllegalArgumentException e) {
			} catch (Exception e) {
			} finally {
				progressDialog = null;
			}
			progressDialog = new ProgressDialog(getContext());
			progressDialog.setCancelable(false);
			progressDialog.setMessage("\u52a0\u8f7d\u56fe\u7247\u4e2d");
			progressDialog.show();
		}

		@Override
		public void onLoaded() {
			imageLoadPending = false;
			// puzzleFrame.onLoadFinished runs only while a dialog is still held, so it is skipped
			// after onClose has dismissed the dialog. onReloadEnd closes the dialog without
			// calling it.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
				puzzleFrame.onLoadFinished();
			}
		}

		@Override
		public void onReloadStart() {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			progressDialog = new ProgressDialog(getContext());
			progressDialog.setCancelable(false);
			progressDialog.setMessage("\u91cd\u65b0\u52a0\u8f7d\u56fe\u7247\u4e2d");
			progressDialog.show();
		}

		@Override
		public void onReloadEnd() {
			imageLoadPending = false;
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	};

	/**
	 * Last value returned by getShapeOffset. -1 means none has been computed yet, and in that case
	 * moveToLastOffset does nothing.
	 */
	private float lastShapeOffset = -1.0F;

	/**
	 * By the time this body runs, BasePage's constructor has already created clickListener through
	 * initView, so initViews can hand it to the buttons it builds.
	 */
	public LongPage(Context context)
	{
		super(context);
		loadResources();
		initViews();
	}

	/**
	 * Runs from BasePage's constructor, before this page's fields are set: it makes the click
	 * listener that initViews hands to the buttons.
	 */
	@Override
	public void initView() {
		initClickListener();
	}

	@Override
	public boolean hasContent() {
		return puzzleFrame != null && puzzleFrame.puzzlesView.getPuzzleDatas() != null
				&& !puzzleFrame.puzzlesView.getPuzzleDatas().isEmpty();
	}

	/**
	 * The bottom bar: the template, background and add buttons, and the edit row that the add
	 * button opens.
	 */
	private void initBottomBar() {
		addBottomButtons();
		addEditButtons();
	}

	/** The add button that floats over the puzzle, above the bottom bar on the right. */
	private void initFloatButtons() {
		floatAddBtn = new BtnLayout(getContext());
		floatAddBtn.setIconRes(R.drawable.puzzle_edit_add_selector);
		floatAddBtn.setLabel("添加");
		floatAddBtn.setOnClickListener(clickListener);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ShareData.getRealPixel(83), ShareData.getRealPixel(83));
		lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		lp.rightMargin = ShareData.getRealPixel(20);
		// The bottom margin is the bar's own margin plus 103 scaled pixels, 20 more than the bar's
		// 83-pixel height, so the button sits just above the bar.
		lp.bottomMargin = bottomMargin + ShareData.getRealPixel(103);
		addView(floatAddBtn, lp);
	}

	@Override
	public void setJpOpenETListener(OpenJpETInterface listener)
	{
		openJpETListener = listener;
	}

	/**
	 * Maps an effect's colorType to one of six icon colour arrays; any other name returns null.
	 * name must not be null, because equals is called on it.
	 */
	public int[] getEffectColors(String name) {
		if (name.equals("原图")) {
			return oButtonBgs;
		} else if (name.equals("风光")) {
			return fButtonBgs;
		} else if (name.equals("人像")) {
			return rButtonBgs;
		} else if (name.equals("美食")) {
			return mButtonBgs;
		} else if (name.equals("个性")) {
			return gButtonBgs;
		} else if (name.equals("黑白")) {
			return wButtonBgs;
		}else{
			return null;
		}
	}

	/**
	 * Views are added in stacking order, and the FrameLayout draws later ones over earlier ones.
	 * The order is: content holding the frame, the bottom bar container, the float button, the
	 * tool strip and label menu, and the filter panel on top. The frame is connected to this
	 * page's listeners before it is added.
	 */
	protected void initViews() {
		Utils.setLayerType(this, "LAYER_TYPE_SOFTWARE");
		FrameLayout.LayoutParams lp = null;

		contentLayout = new FrameLayout(getContext());
		lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER;
		addView(contentLayout, lp);

		lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		puzzleFrame = new LongPuzzlesFrame(getContext());
		puzzleFrame.setInitializeListener(initializeListener);

		puzzleFrame.setChangeFloatBtnStatusListener(floatBtnListener);

		puzzleFrame.setOnItemClickListener(itemClickListener);
		puzzleFrame.setSignatureCallback(signatureCallback);
		// A tap on the background reaches clickListener, which treats it like effectBackBtn and
		// closes the filter panel.
		contentLayout.setOnClickListener(clickListener);

		// 点击文字，跳转到拼图编辑文字页面
		puzzleFrame.setOnTextItemClickListener(new LongPuzzlesView.OnTextClickListener() {
			@Override
			public void onTextSelected(int selectIndex, PolygonTemplate selectPT, Rect rec) {
				// Text taps reach the editor only through openJpETListener, and nothing happens
				// while it is null. Before handing over, the tool strip is hidden and the image
				// selection cleared.
				if (openJpETListener != null) {
					controlMenu.setVisibility(View.GONE);
					puzzleFrame.puzzlesView.setSelectedTemplateInfo2ImageInfo(null,null);
					openJpETListener.onTemplateSelected(selectIndex, selectPT, rec);
				}
			}

			@Override
			public void onTextEdit(TextInfo tmpInfo, ShapeEx shapeEex, int index) {
				if (openJpETListener != null){
					openJpETListener.onShapeEdited(tmpInfo,shapeEex,index);
				}
			}

			@Override
			public void onTouchDown() {
				if (controlMenu.getVisibility() == View.VISIBLE){
					controlMenu.setVisibility(View.GONE);
				}
			}
		});
		contentLayout.addView(puzzleFrame, lp);

		// 底部工具栏
		lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ShareData.getRealPixel(83));
		lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		container = new FrameLayout(getContext());
		lp.bottomMargin = bottomMargin;
		addView(container, lp);
		container.setId(1);
		initBottomBar();
		initFloatButtons();
		initControlMenu();
		initEffectPanel();
	}

	/**
	 * Centres the label menu over the label, with its top 98% of the label's height above the
	 * label's top. If that lands above the frame's top, the menu goes below the label instead. For
	 * example, view top 200, label top 50 and height 100 give 200 + 50 − 98 = 152. That is less
	 * than 200, so the top becomes 200 + 50 + 100 = 350. A null rect leaves the menu unchanged.
	 */
	private void showLabelMenu(Rect rect) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		if (rect != null) {
			labelMenu.setVisibility(View.VISIBLE);
			lp.leftMargin = puzzleFrame.getViewLeft() + rect.left + (rect.width() - labelMenu.getWidth()) / 2;
			lp.topMargin = puzzleFrame.getViewTop() + rect.top - (int) (rect.height() * 0.98F);
			if (lp.leftMargin < 0) {
				lp.leftMargin = 0;
			}
			if (lp.leftMargin > Utils.getScreenW() - labelMenu.getWidth()) {
				lp.leftMargin = Utils.getScreenW() - labelMenu.getWidth();
			}
			// 上方放不下时显示在标签下方
			if (lp.topMargin < puzzleFrame.getViewTop()) {
				lp.topMargin = puzzleFrame.getViewTop() + rect.top + rect.height();
			}
			labelMenu.setLayoutParams(lp);
		}
	}

	/**
	 * INVISIBLE keeps the menu laid out, so labelMenu.getWidth() still returns its size the next
	 * time showLabelMenu centres it.
	 */
	private void hideLabelMenu() {
		if (labelMenu.getVisibility() == View.VISIBLE) {
			labelMenu.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Builds two menus. The image tool strip has a filter button with a new badge, change picture,
	 * rotate, zoom in and zoom out. The label menu has delete and edit. Both start INVISIBLE and
	 * are positioned later by onImageSelected and showLabelMenu. The label menu responds to
	 * callbacks registered on the DrawLabelHelper singleton, which onClose removes.
	 */
	private void initControlMenu() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.TOP;
		controlMenu = new RelativeLayout(getContext());
		controlMenu.setBackgroundResource(R.drawable.puzzle_control_menu_bg);
		addView(controlMenu, lp);
		// Starting INVISIBLE rather than GONE lets the strip be measured, so its width and height
		// are known the first time onImageSelected places it.
		controlMenu.setVisibility(View.INVISIBLE);
		controlMenu.setClickable(true);

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		LinearLayout btnLayout = new LinearLayout(getContext());
		btnLayout.setGravity(Gravity.CENTER_VERTICAL);
		btnLayout.setOrientation(LinearLayout.HORIZONTAL);
		controlMenu.addView(btnLayout, rlp);

		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
		changeEffectContainer = new FrameLayout(getContext());
		llp.rightMargin = Utils.dpToPx(2);
		btnLayout.addView(changeEffectContainer, llp);

		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		flp.gravity = Gravity.CENTER;
		changeEffectBtn = new ImageButton(getContext());
		changeEffectBtn.setButtonImage(R.drawable.puzzle_control_chang_effect,
				R.drawable.puzzle_control_chang_effect_hover);
		flp.topMargin = Utils.dpToPx(4);
		flp.bottomMargin = Utils.dpToPx(4);
		changeEffectBtn.setOnClickListener(clickListener);
		changeEffectContainer.addView(changeEffectBtn, flp);

		flp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		flp.gravity = Gravity.TOP | Gravity.RIGHT;
		changeEffectNewTip = new ImageView(getContext());
		changeEffectNewTip.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		changeEffectNewTip.setImageResource(R.drawable.puzzle_control_chang_effect_new);
		// The badge shows until the first tap on the filter button turns off Configure's flag.
		if (Configure.isShowEffTip()) {
			changeEffectNewTip.setVisibility(View.VISIBLE);
		} else {
			changeEffectNewTip.setVisibility(View.GONE);
		}
		changeEffectContainer.addView(changeEffectNewTip, flp);

		llp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
		llp.rightMargin = Utils.dpToPx(2);
		changeImageBtn = new ImageButton(getContext());
		changeImageBtn.setButtonImage(R.drawable.puzzle_control_change_image,
				R.drawable.puzzle_control_change_image_hover);
		changeImageBtn.setOnClickListener(clickListener);
		btnLayout.addView(changeImageBtn, llp);

		llp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
		llp.rightMargin = Utils.dpToPx(2);
		rotateScaleBtn = new ImageButton(getContext());
		rotateScaleBtn.setButtonImage(R.drawable.puzzle_control_scale_rotate,
				R.drawable.puzzle_control_scale_rotate_hover);
		rotateScaleBtn.setOnClickListener(clickListener);
		btnLayout.addView(rotateScaleBtn, llp);

		llp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
		llp.rightMargin = Utils.dpToPx(2);
		scaleBigBtn = new ImageButton(getContext());
		scaleBigBtn.setButtonImage(R.drawable.puzzle_control_scale_big,
				R.drawable.puzzle_control_scale_big_hover);
		scaleBigBtn.setOnClickListener(clickListener);
		btnLayout.addView(scaleBigBtn, llp);

		llp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
		scaleSmallBtn = new ImageButton(getContext());
		scaleSmallBtn.setButtonImage(R.drawable.puzzle_control_scale_small,
				R.drawable.puzzle_control_scale_small_hover);
		scaleSmallBtn.setOnClickListener(clickListener);
		btnLayout.addView(scaleSmallBtn, llp);

		// 标签编辑菜单
		lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		labelMenu = new RelativeLayout(getContext());
		labelMenu.setVisibility(View.INVISIBLE);
		labelMenu.setClickable(true);
		addView(labelMenu, lp);

		LinearLayout labelBtnLayout = new LinearLayout(getContext());
		rlp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		labelBtnLayout.setOrientation(LinearLayout.HORIZONTAL);
		labelBtnLayout.setBackgroundResource(R.drawable.puzzle_label_edit_btn_bg);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		labelMenu.addView(labelBtnLayout, rlp);

		LinearLayout deleteLayout = new LinearLayout(getContext());
		llp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1.0F);
		deleteLayout.setGravity(Gravity.CENTER);
		deleteLayout.setOrientation(LinearLayout.VERTICAL);
		labelBtnLayout.addView(deleteLayout, llp);
		labelDeleteBtn = new ImageButton(getContext());
		labelDeleteBtn.setButtonImage(R.drawable.puzzle_label_del, R.drawable.puzzle_label_del_hover);
		labelDeleteBtn.setOnClickListener(clickListener);
		deleteLayout.addView(labelDeleteBtn);

		LinearLayout editLayout = new LinearLayout(getContext());
		llp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1.0F);
		editLayout.setGravity(Gravity.CENTER);
		editLayout.setOrientation(LinearLayout.VERTICAL);
		labelBtnLayout.addView(editLayout, llp);
		labelEditBtn = new ImageButton(getContext());
		labelEditBtn.setButtonImage(R.drawable.puzzle_label_edit, R.drawable.puzzle_label_edit_hover);
		labelEditBtn.setOnClickListener(clickListener);
		editLayout.addView(labelEditBtn);

		DrawLabelHelper.getInstance().setCallback(new DrawLabelHelper.Callback() {
			@Override
			public void onLabelLongPress(Rect rect) {
				showLabelMenu(rect);
			}

			@Override
			public void onLabelCleared() {
				hideLabelMenu();
			}
		});
	}

	/**
	 * Builds the filter panel at the bottom of the page; it starts GONE. effectListContainer (id
	 * 11) stacks the icon list bar and the alpha bar, and only one of them shows at a time. The
	 * apply-all container (id 12) sits above it on the right, and the apply-all tip sits above
	 * that. The ids are used only for these RelativeLayout rules.
	 */
	private void initEffectPanel() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		effectPanel = new RelativeLayout(getContext());
		lp.gravity = Gravity.BOTTOM;
		effectPanel.setVisibility(View.GONE);
		addView(effectPanel, lp);

		// 滤镜列表容器
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		effectListContainer = new FrameLayout(getContext());
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		effectListContainer.setId(11);
		effectPanel.addView(effectListContainer, rlp);

		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		flp.gravity = Gravity.CENTER_VERTICAL;
		effectListBar = new LinearLayout(getContext());
		effectListBar.setOrientation(LinearLayout.HORIZONTAL);
		effectListContainer.addView(effectListBar, flp);

		// 滤镜透明度调节条
		flp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		flp.gravity = Gravity.CENTER_VERTICAL;
		alphaBar = new LinearLayout(getContext());
		alphaBar.setOrientation(LinearLayout.HORIZONTAL);
		alphaBar.setVisibility(View.GONE);
		effectListContainer.addView(alphaBar, flp);

		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		alphaRow = new LinearLayout(getContext());
		alphaRow.setOrientation(LinearLayout.HORIZONTAL);
		// An empty click listener makes the row clickable, so taps on its blank parts stop at the
		// row instead of reaching the views below.
		alphaRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		alphaBar.addView(alphaRow, llp);

		llp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
		llp.gravity = Gravity.CENTER_VERTICAL;
		alphaSeekBar = new SeekBar(getContext());
		alphaSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style2));
		alphaSeekBar.setThumb(getResources().getDrawable(R.drawable.seekbar_thumb_selector));
		// This 0–100 range is the one checked before the slider is set elsewhere on the page.
		alphaSeekBar.setMax(100);
		alphaSeekBar.setPadding(Utils.dpToPx(30), 0, Utils.dpToPx(30), 0);
		alphaSeekBar.setOnSeekBarChangeListener(alphaSeekListener);
		alphaRow.addView(alphaSeekBar, llp);

		llp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 0.0F);
		llp.gravity = Gravity.CENTER;
		slibAllContainer = new FrameLayout(getContext());
		slibAllContainer.setPadding(Utils.dpToPx(20), 0, Utils.dpToPx(20), 0);
		alphaRow.addView(slibAllContainer, llp);

		flp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		flp.gravity = Gravity.CENTER;
		slibAllBtn = new ImageView(getContext());
		slibAllBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		slibAllBtn.setImageDrawable(getResources().getDrawable(R.drawable.choose_effect_slib_all_btn));
		slibAllBtn.setOnClickListener(clickListener);
		slibAllContainer.addView(slibAllBtn, flp);

		flp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		flp.gravity = Gravity.CENTER;
		slibAllLoadingBtn = new ImageView(getContext());
		slibAllLoadingBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		slibAllLoadingBtn.setVisibility(View.GONE);
		slibAllLoadingBtn.setImageResource(R.drawable.choose_effect_slider_all_change_button_loading);
		slibAllContainer.addView(slibAllLoadingBtn, flp);

		llp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 0.0F);
		llp.gravity = Gravity.CENTER;
		alphaBackBtn = new ImageView(getContext());
		alphaBackBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		alphaBackBtn.setImageDrawable(getResources().getDrawable(R.drawable.choose_eff_alpha_back));
		alphaBackBtn.setPadding(0, 0, Utils.dpToPx(20), 0);
		alphaBackBtn.setOnClickListener(clickListener); // 透明度调节返回
		alphaRow.addView(alphaBackBtn, llp);

		// 滤镜列表
		llp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, Utils.dpToPx(110));
		effectBackBtn = new ImageView(getContext());
		effectBackBtn.setImageDrawable(getResources().getDrawable(R.drawable.choose_effect_icon_back_btn));
		effectBackBtn.setScaleType(ImageView.ScaleType.FIT_XY);
		effectBackBtn.setOnClickListener(clickListener);
		effectListBar.addView(effectBackBtn, llp);

		effectScrollView = new ElasticHorizontalScrollView(getContext());
		llp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		effectScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		effectScrollView.setHorizontalScrollBarEnabled(false);
		effectScrollView.setHorizontalFadingEdgeEnabled(false);
		effectScrollView.setBackgroundResource(R.drawable.choose_effect_bg);
		effectListBar.addView(effectScrollView, llp);

		effectIconContainer = new LinearLayout(getContext());
		llp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		effectIconContainer.setOrientation(LinearLayout.HORIZONTAL);
		effectScrollView.addView(effectIconContainer, llp);
		effectScrollView.setContent(effectIconContainer);

		// 全部应用按钮
		rlp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		allEffectContainer = new FrameLayout(getContext());
		// ABOVE 11 places the apply-all container directly over the list container.
		rlp.addRule(RelativeLayout.ABOVE, 11);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		allEffectContainer.setId(12);
		effectPanel.addView(allEffectContainer, rlp);

		flp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		allEffectBtn = new ImageView(getContext());
		flp.gravity = Gravity.CENTER;
		allEffectBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		allEffectBtn.setOnClickListener(clickListener);
		allEffectBtn.setPadding(Utils.dpToPx(20), Utils.dpToPx(20), Utils.dpToPx(20), Utils.dpToPx(20));
		allEffectContainer.addView(allEffectBtn, flp);

		flp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		allEffectLoadingView = new ImageView(getContext());
		allEffectLoadingView.setVisibility(View.GONE);
		flp.gravity = Gravity.CENTER;
		allEffectLoadingView.setImageResource(R.drawable.choose_change_all_effect_button_loading_animation);
		allEffectLoadingView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		allEffectContainer.addView(allEffectLoadingView, flp);

		// 全部应用提示
		rlp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ABOVE, 12);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp.rightMargin = Utils.dpToPx(15);
		allEffectTip = new ImageView(getContext());
		allEffectTip.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		allEffectTip.setVisibility(View.GONE);
		allEffectTip.setImageResource(R.drawable.choose_effect_chang_all_tips);
		effectPanel.addView(allEffectTip, rlp);
	}

	/**
	 * True for the whole time the filter panel is open, not only while it is animating.
	 */
	public boolean isEffectAnimating() {
		return effectAnimating;
	}

	/**
	 * One listener serves the page's buttons. The clicked view is matched by identity and the
	 * branches are tested in order, so allEffectBtn and slibAllBtn fall through to the apply-all
	 * branch at the end. canClick belongs to this listener and briefly locks the template, colour
	 * and add buttons after a click.
	 */
	public void initClickListener() {
		clickListener = new NoDoubleClickListener() {
			// Shared by the template, colour and add buttons. A click clears it, and a posted
			// Runnable sets it back after 1500 ms (template, colour) or 50 ms (add), so a click on
			// any of the three inside that window is ignored.
			private boolean canClick = true;

			@Override
			public void onDebouncedClick(final View v) {
				if (v == rotateScaleBtn) {
					puzzleFrame.rotateImage();
					TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_点击图片_点击图片菜单条_旋转图片, context);
				} else if (v == changeEffectBtn) {
					// If the filter panel is closed, this opens it for the selected image. The
					// strip is hidden, scrolling is allowed, the new badge is cleared for good,
					// old icons are dropped, and a new icon task starts from the image's
					// effectIndex before both parts slide in. If the panel is already open, only
					// the strip, scrolling and badge change.
					TongJi.godpolicy.trackScreenView(R.string.页面_拼图_编辑页_滤镜列表, context);
					TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_点击图片_点击图片菜单条_滤镜, context);
					controlMenu.setVisibility(View.GONE);
					puzzleFrame.setScroll(true);
					if (changeEffectNewTip.getVisibility() == View.VISIBLE) {
						changeEffectNewTip.setVisibility(View.GONE);
						if (Configure.isShowEffTip()) {
							Configure.setShowEffTip(false);
							Configure.clearAll();
						}
					}
					if (effectPanel.getVisibility() == View.GONE) {
						effectPanel.setVisibility(View.VISIBLE);
						effectAnimating = true;
						if (scrollViewTask != null && scrollViewTask.getStatus() != AsyncTask.Status.FINISHED) {
							scrollViewTask.cancel(true);
							scrollViewTask = null;
						} else {
							scrollViewTask = null;
						}
						if (effectIconContainer != null) {
							while (effectIconContainer.getChildCount() > 0) {
								EffectIconView iconView = (EffectIconView) effectIconContainer.getChildAt(0);
								effectIconContainer.removeView(iconView);
								iconView.releaseBitmaps();
							}
						}
						// Without a selected image, no task starts and the panel opens with an
						// empty list.
						PolygonImageInfo selectedImageInfo = puzzleFrame.puzzlesView.getSelectedImageInfo();
						if (selectedImageInfo != null && scrollViewTask == null) {
							selectedEffectIndex = selectedImageInfo.effectIndex;
							scrollViewTask = new MakeScrollViewItemTask();
							scrollViewTask.execute(selectedImageInfo);
						}
						// Both parts slide in over 400 ms. menuShowListener marks the panel open,
						// and the tip is offered as the apply-all container starts to appear.
						SlibTransAnimation.slideInFromBottom(effectListContainer, 400L, menuShowListener);
						SlibTransAnimation.slideInFromRight(allEffectContainer, 400L, new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								showAllEffectTip();
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
							}
						});
					}
				} else if (v != allEffectBtn && v != slibAllBtn) {
					// Returns from the alpha bar to the icon list. The list grows back in, and the
					// apply-all container reappears after 250 ms. If slibAllLoadingBtn's spinner
					// is still running, a spinner is started on allEffectLoadingView. Once the
					// container has appeared, the list scrolls to the checked icon.
					if (v == alphaBackBtn) {
						if (alphaBar.getVisibility() == View.VISIBLE) {
							effectListBar.setVisibility(View.VISIBLE);
							SlibTransAnimation.scaleIn(effectListBar, 250L, 250, 1.2F, 0.0F, null);
							SlibTransAnimation.showDelayed(allEffectContainer, 250L, 250, new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
									if (allEffectOn) {
										allEffectBtn.setImageResource(R.drawable.choose_change_all_effect_button_no);
									} else {
										allEffectBtn.setVisibility(View.VISIBLE);
										allEffectBtn.setImageDrawable(getResources()
												.getDrawable(R.drawable.choose_effect_all_btn));
										Animation loadingAnim = slibAllLoadingBtn.getAnimation();
										if (loadingAnim != null && !loadingAnim.hasEnded()) {
											SlibTransAnimation.rotateInfinitely(allEffectLoadingView, 250L, null);
										}
									}
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									// smoothScrollTo(left − width / 2) moves the icon's left edge
									// to the middle of the list. For example, an icon at left 900
									// in a list 1080 wide scrolls to 360.
									if (selectedEffectIndex >= 0 && selectedEffectIndex < effectIconContainer.getChildCount()) {
										View selectedView = effectIconContainer.getChildAt(selectedEffectIndex);
										int width = effectScrollView.getWidth();
										int left = selectedView.getLeft();
										effectScrollView.smoothScrollTo(left - width / 2, 0);
									}
									showAllEffectTip();
								}
							});
							// The alpha bar fades out over the same 250 ms. At the end it is
							// removed from layout and its animation cleared, so its next showing
							// starts fresh.
							SlibTransAnimation.fadeOut(alphaBar, 250L, new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									alphaBar.setVisibility(View.GONE);
									alphaBar.clearAnimation();
								}
							});
						}
					} else if (v == changeImageBtn) {
						TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_点击图片_点击图片菜单条_更换图片, context);
						changeImage();
					} else if (v == scaleBigBtn) {
						TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_点击图片_点击图片菜单条_放大图片, context);
						puzzleFrame.zoomIn();
					} else if (v == scaleSmallBtn) {
						TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_点击图片_点击图片菜单条_缩小图片, context);
						puzzleFrame.zoomOut();
					} else if (v == templateBtn && canClick) {
						// Opens the template list to replace this puzzle. A sticky event is
						// posted, the current PuzzleData is marked as the one to be replaced, and
						// the list opens on its preview, theme and picture count with
						// selectListener. onReady and cancelSelection follow even when there is no
						// current data.
						canClick = false;
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (v != null) {
									canClick = true;
								}
							}
						}, 1500L);
						PuzzleData currentPuzzleData = puzzleFrame.getCurrentPuzzleData();
						if (currentPuzzleData != null) {
							EventBus.getDefault().postSticky(new ReselectTemplateEventBus.SelectPureTemplate());
							puzzleFrame.puzzlesView.setBeReplacedPuzzleData(currentPuzzleData);
							MainActivity.instance.showTemplateList(currentPuzzleData.mStyleBean.templatePreview,
									currentPuzzleData.mStyleBean.templatePreview.getTheme().intValue(),
									currentPuzzleData.mPicNumber, selectListener, true);
						}
						TongJi.onEvent("\u62fc\u56fe\u5236\u4f5c/\u5e95\u90e8\u6362\u6a21\u677f\u6309\u94ae");
						TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_主页面_更换模板打开模版列表, context);
						if (openJpETListener != null) {
							openJpETListener.onReady();
						}
						puzzleFrame.cancelSelection();
					} else if (v == colorBtn) {
						if (canClick) {
							canClick = false;
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (v != null) {
										canClick = true;
									}
								}
							}, 1500L);
							if (colorBarCallback != null) {
								TongJi.onEvent("\u62fc\u56fe\u5236\u4f5c/\u5e95\u90e8\u6362\u5e95\u8272\u6309\u94ae");
								TongJi.godpolicy.trackScreenView(R.string.页面_拼图_编辑页_背景页, context);
								TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_主页面_编辑背景, context);
								if (controlMenu.getVisibility() == View.VISIBLE) {
									controlMenu.setVisibility(View.GONE);
									puzzleFrame.puzzlesView.setSelectedTemplateInfo2ImageInfo(null, null);
								}
								// Uses the first PuzzleData's template, so the list must not be
								// empty, and the callback is skipped when that template is null.
								// An open tool strip is closed and the selection cleared first.
								if (puzzleFrame.puzzlesView.getPuzzleDatas().get(0).mPolygonTemplate != null) {
									colorBarCallback.onShowColorBar(puzzleFrame.puzzlesView.getPuzzleDatas().get(0).mPolygonTemplate);
								}
							}
						}
					} else if (v != contentLayout && v != effectBackBtn) {
						// An add button reaches the toggle branch only while canClick is set.
						// Clicked while it is cleared, the add button falls into the inner
						// branches, none of which matches it, so the click is ignored. textBtn,
						// signatureBtn and the label buttons also arrive in these inner branches.
						if (v != addBtn && v != floatAddBtn || !canClick) {
							if (v == textBtn) {
								TongJi.onEvent("\u6dfb\u52a0----\u6dfb\u52a0\u6587\u672c");
								TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_添加文字_签名_点击添加_添加文字, context);
								if (puzzleFrame != null) {
									int scrollY = puzzleFrame.getScollViewY();
									puzzleFrame.puzzlesView.addTextAtCenter(scrollY);
								}
								if (controlMenu.getVisibility() == View.VISIBLE) {
									controlMenu.setVisibility(View.GONE);
								}
							} else if (v == signatureBtn) {
								TongJi.onEvent("\u6dfb\u52a0----\u6dfb\u52a0\u7b7e\u540d");
								TongJi.godpolicy.trackScreenView(R.string.页面_拼图_编辑页_签名页, context);
								TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_添加文字_签名_点击添加_添加签名, context);
								puzzleFrame.puzzlesView.showSignature();
							} else if (v == labelBtn) {
								TongJi.onEvent("\u6807\u7b7e\u5165\u53e3");
								TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_添加文字_签名_点击添加_添加标签, context);
								// The label editor opens over a screen capture only when
								// DrawLabelHelper reports enough memory. Otherwise a toast is
								// shown and nothing else happens. A null capture also opens
								// nothing.
								if (DrawLabelHelper.getInstance().hasEnoughMemory()) {
									Bitmap bitmap = ScreenCutUtils.captureScreen((Activity) context);
									if (bitmap != null) {
										EditLabelPage page = new EditLabelPage(getContext(), bitmap,
												EditLabeView.LABEL_TYPE.LABEL_TYPE_1, EditLabeView.ICON_TYPE.BRAND);
										MainActivity.instance.showOverlay(page);
									}
								} else {
									ToastUtils.showToast(getContext().getApplicationContext(),
											"\u62b1\u6b49\uff01\u5185\u5b58\u4e0d\u8db3\uff0c\u65e0\u6cd5\u5b8c\u6210\u6807\u7b7e\u64cd\u4f5c\u3002");
								}
							} else if (v == labelEditBtn) {
								// Editing hides the label menu and reopens the editor with the
								// selected label's text, style and icon type.
								if (DrawLabelHelper.getInstance().hasEnoughMemory()) {
									hideLabelMenu();
									Bitmap bitmap = ScreenCutUtils.captureScreen((Activity) context);
									if (bitmap != null) {
										EditLabelPage page = new EditLabelPage(getContext(), bitmap,
												DrawLabelHelper.getInstance().getSelectedText(),
												DrawLabelHelper.getInstance().getSelectedStyle(), DrawLabelHelper.getInstance().getSelectedIconType());
										MainActivity.instance.showOverlay(page);
									}
								} else {
									ToastUtils.showToast(getContext().getApplicationContext(),
											"\u62b1\u6b49\uff01\u5185\u5b58\u4e0d\u8db3\uff0c\u65e0\u6cd5\u5b8c\u6210\u6807\u7b7e\u64cd\u4f5c\u3002");
								}
							} else if (v == labelDeleteBtn) {
								DrawLabelHelper.getInstance().deleteSelected();
								puzzleFrame.puzzlesView.invalidate();
							}
						} else {
							// Toggles the add menu and locks the add buttons for 50 ms.
							TongJi.onEvent("\u6dfb\u52a0\u5165\u53e3");
							TongJi.godpolicy.trackScreenView(R.string.页面_拼图_编辑页_文字签名菜单, context);
							canClick = false;
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									canClick = true;
								}
							}, 50L);
							toggleMenu();
						}
					} else {
						// Reached by the background (contentLayout) and by effectBackBtn.
						TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_滤镜_点击图片_收起滤镜, context);
						hideEffectPanel();
					}
				} else if (!allEffectOn && puzzleFrame.puzzlesView.hasMultipleRotationImages()) {
					// 当前滤镜应用到全部图片
					TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_滤镜_点击图片_滤镜_ALL, context);
					// Applies the checked filter to every image. This branch runs only when
					// apply-all is off and there is more than one image; otherwise those two
					// buttons do nothing. The tip is hidden for good, and frame events are
					// intercepted until the worker's handler releases them. A spinner starts on
					// whichever button was tapped, and the handler stops both.
					hideAllEffectTip(true);
					allEffectOn = true;
					puzzleFrame.setInterceptEv(true);
					if (makeImageThread != null && !makeImageThread.isInterrupted()) {
						makeImageThread.isInterrupted();
						makeImageThread = null;
						if (makeImageRunnable != null) {
							if (makeImageRunnable instanceof MakeImageRunnable) {
								((MakeImageRunnable) makeImageRunnable).cancel();
							} else if (makeImageRunnable instanceof MakeAllImageRunnable) {
								((MakeAllImageRunnable) makeImageRunnable).cancel();
							}
						}
					}
					if (makeImageThread == null) {
						makeImageRunnable = new MakeAllImageRunnable();
						makeImageThread = new Thread(makeImageRunnable);
						makeImageThread.start();
					}
					if (v == allEffectBtn) {
						if (allEffectLoadingView.getVisibility() == View.GONE) {
							allEffectLoadingView.setVisibility(View.VISIBLE);
						}
						SlibTransAnimation.rotateInfinitely(allEffectLoadingView, 250L, null);
					} else {
						if (slibAllLoadingBtn.getVisibility() == View.GONE) {
							slibAllLoadingBtn.setVisibility(View.VISIBLE);
						}
						SlibTransAnimation.rotateInfinitely(slibAllLoadingBtn, 250L, null);
					}
				}
			}
		};
	}

	/**
	 * Always hides the strip and lets the frame scroll. The slide-out runs only while the panel is
	 * open and allEffectContainer's last animation has ended. A call during a slide, or when that
	 * container has no animation, leaves the panel in place.
	 */
	public void hideEffectPanel() {
		if (controlMenu.getVisibility() == View.VISIBLE) {
			controlMenu.setVisibility(View.GONE);
		}
		puzzleFrame.setScroll(true);
		if (effectAnimating) {
			Animation animation = allEffectContainer.getAnimation();
			if (animation != null && animation.hasEnded()) {
				if (allEffectContainer.getVisibility() == View.VISIBLE) {
					SlibTransAnimation.slideOutRight(allEffectContainer, 400L, null);
				}
				SlibTransAnimation.slideOutBottom(effectListContainer, 400L, menuHideListener);
			}
		}
	}

	/**
	 * Shows the apply-all tip only when all of these hold: more than one image, the apply-all
	 * container visible, the tip not already shown, Configure still allowing it, and apply-all
	 * off. The tip grows from a point 82% across its width and at its bottom edge.
	 */
	public void showAllEffectTip() {
		if (puzzleFrame.puzzlesView.hasMultipleRotationImages() && allEffectContainer.getVisibility() == View.VISIBLE
				&& allEffectTip.getVisibility() == View.GONE && Configure.isShowEffAllTip() && !allEffectOn) {
			allEffectTip.setVisibility(View.VISIBLE);
			AnimationSet set = new AnimationSet(true);
			ScaleAnimation animation = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F,
					Animation.RELATIVE_TO_SELF, 0.82F, Animation.RELATIVE_TO_SELF, 1.0F);
			animation.setDuration(250L);
			set.addAnimation(animation);
			allEffectTip.startAnimation(set);
		}
	}

	/**
	 * Shrinks the tip back to the same point and removes it from layout when done. With saveConfig
	 * true, the Configure flag is turned off so the tip is not offered again.
	 */
	public void hideAllEffectTip(boolean saveConfig) {
		if (puzzleFrame.puzzlesView.hasMultipleRotationImages() && allEffectTip.getVisibility() == View.VISIBLE) {
			AnimationSet set = new AnimationSet(true);
			ScaleAnimation animation = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F,
					Animation.RELATIVE_TO_SELF, 0.82F, Animation.RELATIVE_TO_SELF, 1.0F);
			animation.setDuration(250L);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					allEffectTip.setVisibility(View.GONE);
				}
			});
			set.addAnimation(animation);
			allEffectTip.startAnimation(set);
		}
		if (saveConfig && Configure.isShowEffAllTip()) {
			Configure.setShowEffAllTip(false);
			Configure.clearAll();
		}
	}

	/**
	 * Keeps the listener for the template list that templateBtn opens, and gives the frame a
	 * wrapper that forwards only onStyleSelected. The wrapper reads the field when it is called
	 * and does nothing if the field is null.
	 */
	public void setmSelectListener(OnThumbItemViewListener listener) {
		this.selectListener = listener;
		puzzleFrame.setSelectListener(new OnThumbItemViewListener() {
			@Override
			public void onStyleSelected(TemplatePreview preview, StyleBean bean) {
				if (selectListener != null) {
					selectListener.onStyleSelected(preview, bean);
				}
			}

			@Override
			public void onThumbInfoUpdate(TemplatePreview preview, ThumbInfo info) {
			}

			@Override
			public void onThumbClick(TemplatePreview preview) {
			}

			@Override
			public void onThumbLongClick(TemplatePreview preview) {
			}
		});
	}

	public void setColorAndWenli(int color, int wenliIndex, String path, float alpha) {
		puzzleFrame.puzzlesView.setColorAndWenli(color, wenliIndex, path, alpha);
	}

	@Override
	public int getViewUIWidth() {
		return puzzleFrame.getViewUIWidth();
	}

	@Override
	public int getViewUIHeight() {
		return puzzleFrame.getViewUIHeight();
	}

	/**
	 * The field is read by this page's listeners, the view receives the same mode, and the bottom
	 * bar is laid out for it. bottomRow and the buttons must already have layout params, so this
	 * must run after construction.
	 */
	public void setPuzzleMode(int mode) {
		this.puzzleMode = mode;
		puzzleFrame.puzzlesView.setPuzzleMode(mode);
		updateBottomBarLayout();
	}

	/**
	 * Resizes the bottom bar for the two modes that change it; other modes keep its layout. In
	 * 16387, bottomRow gets 92 dp side margins, and three buttons btnSize wide are spaced by gap.
	 * For example, on a 1080-px screen where 102 dp is 306 px and btnSize is 125 px, gap = (1080 −
	 * 612 − 375) / 2 = 46.
	 */
	public void updateBottomBarLayout() {
		switch (puzzleMode) {
			case 16387: {
				int btnSize = ShareData.getRealPixel(83);
				int sideMargin = Utils.dpToPx(92);
				int gap = (Utils.getScreenW() - Utils.dpToPx(102) * 2 - btnSize * 3) / 2;
				FrameLayout.LayoutParams barLp = (FrameLayout.LayoutParams) bottomRow.getLayoutParams();
				barLp.leftMargin = sideMargin;
				barLp.rightMargin = sideMargin;
				bottomRow.setLayoutParams(barLp);
				LinearLayout.LayoutParams templateLp = (LinearLayout.LayoutParams) templateBtn.getLayoutParams();
				templateLp.width = btnSize;
				templateBtn.setLayoutParams(templateLp);
				LinearLayout.LayoutParams colorLp = (LinearLayout.LayoutParams) colorBtn.getLayoutParams();
				colorLp.width = btnSize;
				colorLp.leftMargin = gap;
				colorBtn.setLayoutParams(colorLp);
				LinearLayout.LayoutParams addLp = (LinearLayout.LayoutParams) addBtn.getLayoutParams();
				addLp.width = btnSize;
				addLp.leftMargin = gap;
				addBtn.setLayoutParams(addLp);
				break;
			}
			// Hides templateBtn and places two square buttons. With the same figures, gap = (1080
			// − 612 − 250) / 3 = 72. The outer gaps are 72 − 60 = 12 and the middle gap is 120 +
			// 72 = 192, taking 20 dp as 60 px and 40 dp as 120 px.
			case 16388: {
				int btnSize = ShareData.getRealPixel(83);
				int gap = (Utils.getScreenW() - Utils.dpToPx(102) * 2 - btnSize * 2) / 3;
				int sideGap = gap - Utils.dpToPx(20);
				int middleGap = Utils.dpToPx(40) + gap;
				templateBtn.setVisibility(View.GONE);
				LinearLayout.LayoutParams colorLp = (LinearLayout.LayoutParams) colorBtn.getLayoutParams();
				colorLp.width = btnSize;
				colorLp.height = btnSize;
				colorLp.setMargins(sideGap, 0, 0, 0);
				colorBtn.setLayoutParams(colorLp);
				LinearLayout.LayoutParams addLp = (LinearLayout.LayoutParams) addBtn.getLayoutParams();
				addLp.width = btnSize;
				addLp.height = btnSize;
				addLp.setMargins(middleGap, 0, sideGap, 0);
				addBtn.setLayoutParams(addLp);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Prepares data and starts loading it, which finishes later. Returns false when data is null
	 * or its template cannot be built; in that case a toast is shown and the page is popped.
	 * Otherwise returns true. A null or empty map leaves the template as built. Otherwise its keys
	 * override wenliIndex, background colour, filter alpha and string, card items, header and QR
	 * pictures, and text colour.
	 */
	public synchronized boolean setImages(final PuzzleData data, HashMap<String, Object> map, BasePage.Callback callback) {
		boolean result;
		if (data == null) {
			result = false;
		} else {
			this.callback = callback;
			// A template is built only when missing, and initCardData then fills its card items. A
			// template passed in keeps its own items.
			if (data.mPolygonTemplate == null) {
				data.mPolygonTemplate = StyleBean2PolygonTemplate.buildTemplate(getContext(), data.mStyleBean, data.mPicNumber);
				initCardData(data, map);
			}
			if (data.mPolygonTemplate == null) {
				Toast.makeText(getContext(), "\u62fc\u56fe\u51fa\u9519\uff0c\u8fd4\u56de\u4e3b\u9875", Toast.LENGTH_LONG).show();
				MainActivity.instance.popPage();
				result = false;
			} else {
				// Whatever allOriginal held from an earlier puzzle is replaced by this template's
				// value.
				allOriginal = data.mPolygonTemplate.isOrgAll;
				if (map != null && map.size() > 0) {
					int wenliIndex;
					// Each key falls back to a "not given" marker: -1 for wenliIndex, -2 for
					// colorBg, -1.0 for effAlpha, and null for strings. colorBg uses -2 because -1
					// is opaque white as an ARGB int, so white can still be passed. A value of the
					// wrong type counts as not given.
					if (map.get("wenliIndex") instanceof Integer) {
						wenliIndex = (Integer) map.get("wenliIndex");
					} else {
						wenliIndex = -1;
					}
					int colorBg;
					if (map.get("colorBg") instanceof Integer) {
						colorBg = (Integer) map.get("colorBg");
					} else {
						colorBg = -2;
					}
					float effAlpha;
					if (map.get("effAlpha") instanceof Float) {
						effAlpha = (Float) map.get("effAlpha");
					} else {
						effAlpha = -1.0F;
					}
					String effStr;
					if (map.get("effStr") instanceof String) {
						effStr = (String) map.get("effStr");
					} else {
						effStr = null;
					}
					String fontColor;
					if (map.get("fontColor") instanceof String) {
						fontColor = (String) map.get("fontColor");
					} else {
						fontColor = null;
					}
					Log.i(logTag, "setImages2: fontColor = " + fontColor);
					if (wenliIndex != -1) {
						data.mPolygonTemplate.wenliIndex = wenliIndex;
					}
					if (colorBg != -2) {
						data.mPolygonTemplate.clrBackground = colorBg;
					}
					// effAlpha arrives as a Float and is truncated into the template's int
					// mixAlpha; for example, 62.9 becomes 62.
					if (effAlpha != -1.0F) {
						data.mPolygonTemplate.mixAlpha = (int) effAlpha;
					}
					if (effStr != null) {
						data.mPolygonTemplate.mixStr = effStr;
					}
					// selCardInfo holds one list of CardInfo per card block, matched to cardDatas
					// by index. isSetTemple chooses which of the two rebuild rules below is used.
					boolean isSetTemple = map.get("isSetTemple") instanceof Boolean
							? ((Boolean) map.get("isSetTemple")).booleanValue() : false;
					ArrayList selCardInfos;
					if (map.get("selCardInfo") != null) {
						selCardInfos = null;
						try {
							selCardInfos = (ArrayList) map.get("selCardInfo");
						} catch (Exception e) {
						}
					} else {
						selCardInfos = null;
					}
					Object headPic = map.get("headPic");
					if (headPic != null) {
						data.mPolygonTemplate.header_pic = String.valueOf(headPic);
					}
					// The value "DrawableInt" replaces each QR picture with the default drawable.
					// Any other string must name an existing file, which then replaces each QR
					// picture. Both cases apply only when the picture and point lists have the
					// same size. Removing and then adding at i keeps the list's size and order.
					if (map.get("qrcodePic") instanceof String) {
						String qrcodePic = (String) map.get("qrcodePic");
						if (qrcodePic.equals("DrawableInt")) {
							if (data.mPolygonTemplate.qrcode_pic != null && data.mPolygonTemplate.qrcode_point != null
									&& data.mPolygonTemplate.qrcode_pic.size() == data.mPolygonTemplate.qrcode_point.size()) {
								for (int i = 0; i < data.mPolygonTemplate.qrcode_pic.size(); i++) {
									data.mPolygonTemplate.qrcode_pic.remove(i);
									data.mPolygonTemplate.qrcode_pic.add(i,
											Integer.valueOf(R.drawable.defauqrcode));
								}
							}
						} else if (FileUtils.isFileExist(qrcodePic) && data.mPolygonTemplate.qrcode_pic != null
								&& data.mPolygonTemplate.qrcode_point != null
								&& data.mPolygonTemplate.qrcode_pic.size() == data.mPolygonTemplate.qrcode_point.size()) {
							for (int i = 0; i < data.mPolygonTemplate.qrcode_pic.size(); i++) {
								data.mPolygonTemplate.qrcode_pic.remove(i);
								data.mPolygonTemplate.qrcode_pic.add(i, qrcodePic);
							}
						}
					}
					// 为 1 时名片使用默认资源填充
					int fillDefault = 1;
					// The labelled block lets the isSetTemple rule leave early with fillDefault =
					// 1; finishing either rule sets it to 0. Only the first min(selCardInfo size,
					// card block count) blocks are handled.
					cardBlock: {
						if (selCardInfos != null && selCardInfos.size() > 0) {
							if (!isSetTemple) {
								int count = selCardInfos.size() < data.mPolygonTemplate.cardDatas.size() ? selCardInfos.size()
										: data.mPolygonTemplate.cardDatas.size();
								for (int i = 0; i < count; i++) {
									PolygonCardData cardData = data.mPolygonTemplate.cardDatas.get(i);
									List cards = (List) selCardInfos.get(i);
									if (cards != null && cards.size() > 0) {
										// After the stable sort, selected items come first, so the
										// last selected index plus one is the number selected. For
										// example, [A selected, B, C selected] sorts to [A, C, B],
										// giving lastSel = 1 and checkCount = 2. A pending
										// TextTempInfo.cardCheckCount takes precedence and is then
										// reset to -1.
										sortCardInfos(cards);
										int lastSel;
										for (lastSel = cards.size() - 1; lastSel >= 0 && !((CardInfo) cards.get(lastSel)).isSel; lastSel--) {
										}
										if (lastSel >= 0) {
											try {
												cardData.selOptionKey = ArrayListToDeepClone.deepCopyRawList(cards);
												if (TextTempInfo.cardCheckCount != -1) {
													cardData.checkCount = TextTempInfo.cardCheckCount;
													TextTempInfo.cardCheckCount = -1;
												} else {
													cardData.checkCount = lastSel + 1;
												}
											} catch (IOException e) {
												e.printStackTrace();
											} catch (ClassNotFoundException e) {
												e.printStackTrace();
											}
										} else if (cards != null && cards.size() > 0) {
											// When no item is selected, the list is rebuilt in
											// autoOptionKey's order. Matching items with a value
											// become selected copies, matching empty ones follow
											// as unselected copies, and items whose key is not in
											// autoOptionKey go last. checkCount counts the
											// matches. For example, auto [name, phone] with cards
											// [phone "123", name "", email] gives [phone, name,
											// email] and checkCount 2. With no matches,
											// autoOptionKey is deep-copied and checkCount is its
											// size.
											List selList = new ArrayList<>();
											List emptyList = new ArrayList<>();
											List otherList = new ArrayList<>();
											for (int j = 0; j < cards.size(); j++) {
												CardInfo info = (CardInfo) cards.get(j);
												int found = 0;
												for (int k = 0; k < cardData.autoOptionKey.size(); k++) {
													CardInfo autoInfo = cardData.autoOptionKey.get(k);
													found = info.key.equals(autoInfo.key) ? 1 : found;
												}
												if (found == 0) {
													info.clone().isSel = false;
													otherList.add(info);
												}
											}
											try {
												if (cardData.autoOptionKey != null) {
													for (int j = 0; j < cardData.autoOptionKey.size(); j++) {
														CardInfo autoInfo = cardData.autoOptionKey.get(j);
														for (int k = 0; k < cards.size(); k++) {
															CardInfo info = (CardInfo) cards.get(k);
															if (autoInfo.key.equals(info.key)) {
																if (!TextUtils.isEmpty(info.itemValue)) {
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
														cardData.selOptionKey = selList;
														cardData.checkCount = cardData.selOptionKey.size();
														cardData.selOptionKey.addAll(otherList);
													} else {
														cardData.selOptionKey = ArrayListToDeepClone.deepCopyList(cardData.autoOptionKey);
														cardData.checkCount = cardData.selOptionKey.size();
														cardData.selOptionKey.addAll(otherList);
													}
												} else {
													cardData.selOptionKey = ArrayListToDeepClone.deepCopyList(cardData.autoOptionKey);
													cardData.checkCount = cardData.selOptionKey.size();
													cardData.selOptionKey.addAll(otherList);
												}
											} catch (IOException e) {
												e.printStackTrace();
											} catch (ClassNotFoundException e) {
												e.printStackTrace();
											}
										}
									}
								}
								fillDefault = 0;
							} else {
								// The isSetTemple rule applies the same rebuild to each non-empty
								// list. First it counts matched items and blank ones (empty after
								// trim). If every matched item is blank, the whole card step stops
								// here with fillDefault = 1. Later blocks are then left
								// unprocessed, and earlier ones keep what they were already given.
								int count = selCardInfos.size() < data.mPolygonTemplate.cardDatas.size() ? selCardInfos.size()
										: data.mPolygonTemplate.cardDatas.size();
								for (int i = 0; i < count; i++) {
									PolygonCardData cardData = data.mPolygonTemplate.cardDatas.get(i);
									List cards = (List) selCardInfos.get(i);
									if (cards != null && cards.size() > 0) {
										List selList = new ArrayList<>();
										List emptyList = new ArrayList<>();
										List otherList = new ArrayList<>();
										int matchedCount = 0;
										int emptyCount = 0;
										for (int j = 0; j < cards.size(); j++) {
											CardInfo info = (CardInfo) cards.get(j);
											int found = 0;
											for (int k = 0; k < cardData.autoOptionKey.size(); k++) {
												CardInfo autoInfo = cardData.autoOptionKey.get(k);
												found = info.key.equals(autoInfo.key) ? 1 : found;
											}
											if (found == 0) {
												info.clone().isSel = false;
												otherList.add(info);
											} else {
												matchedCount++;
												emptyCount = info.itemValue != null && !info.itemValue.trim().isEmpty() ? emptyCount
														: emptyCount + 1;
											}
										}
										// 匹配的名片项全为空时改用默认资源
										if (matchedCount != 0 && emptyCount == matchedCount) {
											fillDefault = 1;
											break cardBlock;
										}
										try {
											if (cardData.autoOptionKey != null) {
												for (int j = 0; j < cardData.autoOptionKey.size(); j++) {
													CardInfo autoInfo = cardData.autoOptionKey.get(j);
													for (int k = 0; k < cards.size(); k++) {
														CardInfo info = (CardInfo) cards.get(k);
														if (autoInfo.key.equals(info.key)) {
															if (!TextUtils.isEmpty(info.itemValue)) {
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
													cardData.selOptionKey = selList;
													cardData.checkCount = cardData.selOptionKey.size();
													cardData.selOptionKey.addAll(otherList);
												} else {
													cardData.selOptionKey = ArrayListToDeepClone.deepCopyList(cardData.autoOptionKey);
													cardData.checkCount = cardData.selOptionKey.size();
													cardData.selOptionKey.addAll(otherList);
												}
											} else {
												cardData.selOptionKey = ArrayListToDeepClone.deepCopyList(cardData.autoOptionKey);
												cardData.checkCount = cardData.selOptionKey.size();
												cardData.selOptionKey.addAll(otherList);
											}
										} catch (IOException e) {
											e.printStackTrace();
										} catch (ClassNotFoundException e) {
											e.printStackTrace();
										}
									}
								}
								fillDefault = 0;
							}
						}
					}
					// Only blocks whose selOptionKey is still null or empty are rebuilt, using
					// CardResource.cardList as the source with the same ordering rule. checkCount
					// is set only when something matched.
					if (fillDefault != 0 && data.mPolygonTemplate.cardDatas != null && data.mPolygonTemplate.cardDatas.size() > 0) {
						for (int i = 0; i < data.mPolygonTemplate.cardDatas.size(); i++) {
							PolygonCardData cardData = data.mPolygonTemplate.cardDatas.get(i);
							if (cardData != null && (cardData.selOptionKey == null || cardData.selOptionKey.size() == 0)) {
								try {
									List selList = new ArrayList<>();
									List emptyList = new ArrayList<>();
									List otherList = new ArrayList<>();
									for (int j = 0; j < CardResource.cardList.size(); j++) {
										CardInfo info = CardResource.cardList.get(j);
										int found = 0;
										for (int k = 0; k < cardData.autoOptionKey.size(); k++) {
											CardInfo autoInfo = cardData.autoOptionKey.get(k);
											found = info.key.equals(autoInfo.key) ? 1 : found;
										}
										if (found == 0) {
											info.clone().isSel = false;
											otherList.add(info);
										}
									}
									if (CardResource.cardList != null && cardData.autoOptionKey != null) {
										for (int j = 0; j < cardData.autoOptionKey.size(); j++) {
											CardInfo autoInfo = cardData.autoOptionKey.get(j);
											for (int k = 0; k < CardResource.cardList.size(); k++) {
												CardInfo info = CardResource.cardList.get(k);
												if (autoInfo.key.equals(info.key)) {
													if (!TextUtils.isEmpty(info.itemValue)) {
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
											cardData.checkCount = selList.size();
											cardData.selOptionKey = selList;
											cardData.selOptionKey.addAll(otherList);
										} else {
											cardData.selOptionKey = ArrayListToDeepClone.deepCopyList(cardData.autoOptionKey);
											cardData.selOptionKey.addAll(otherList);
										}
									} else {
										cardData.selOptionKey = ArrayListToDeepClone.deepCopyList(cardData.autoOptionKey);
										cardData.selOptionKey.addAll(otherList);
									}
								} catch (IOException e) {
									e.printStackTrace();
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
								}
							}
						}
					}
					// A given font colour is written to each text slot and to waterColor as a
					// string.
					if (fontColor != null && data.mPolygonTemplate != null && data.mPolygonTemplate.textInfos != null
							&& data.mPolygonTemplate.textInfos.size() > 0) {
						for (int i = 0; i < data.mPolygonTemplate.textInfos.size(); i++) {
							data.mPolygonTemplate.textInfos.get(i).FontColor = fontColor;
						}
						data.mPolygonTemplate.waterColor = fontColor;
					}
					int colorInt;
					// The string is parsed as hex. Eight characters keep their own alpha:
					// "80FF0000" becomes 0x80FF0000. Shorter strings are made opaque: "FF0000"
					// becomes 0xFFFF0000. -1 marks "no colour", so opaque white, which parses to
					// -1, leaves the foreground and card colours unchanged.
					if (fontColor != null && !fontColor.equals("")) {
						if (fontColor.length() == 8) {
							colorInt = (int) Long.parseLong(fontColor.replace(" ", ""), 16);
						} else {
							colorInt = 0xff000000 | Integer.parseInt(fontColor.replace(" ", ""), 16);
						}
					} else {
						colorInt = -1;
					}
					if (colorInt != -1) {
						if (data.mPolygonTemplate.variableFgData != null) {
							for (int i = 0; i < data.mPolygonTemplate.variableFgData.size(); i++) {
								data.mPolygonTemplate.variableFgData.get(i).colorInt = colorInt;
							}
						}
						if (data.mPolygonTemplate.cardDatas != null) {
							for (int i = 0; i < data.mPolygonTemplate.cardDatas.size(); i++) {
								PolygonCardData cardData = data.mPolygonTemplate.cardDatas.get(i);
								if (cardData != null) {
									cardData.textColor = colorInt;
									cardData.thumberColor = colorInt;
								}
							}
						}
					}
				}
				// On the first load, the bottom bar's height is unknown until layout, so loading
				// waits for one global layout pass. The listener removes itself first so it runs
				// only once. Later loads use the bar's set height of 83 scaled pixels plus its
				// margin.
				if (bottomHeight == 0) {
					container.getViewTreeObserver()
							.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
									bottomHeight = container.getHeight() + bottomMargin;
									if (data.mTemplateInfo != null) {
										PolygonImageInfo[] mPolygonImageInfos = data.mTemplateInfo.mPolygonImageInfos;
									}
									loadPuzzle(data, bottomHeight);
									// Saved texts are put back after loadPuzzle when
									// TextTempInfo.keepText is set.
									if (TextTempInfo.keepText) {
										restoreTextInfo(data);
									}
								}
							});
				} else {
					bottomHeight = ShareData.getRealPixel(83) + bottomMargin;
					loadPuzzle(data, bottomHeight);
					if (TextTempInfo.keepText) {
						restoreTextInfo(data);
					}
				}
				result = true;
			}
		}
		return result;
	}

	/**
	 * Runs right after setImages builds a template and applies the same QR-code and card-item
	 * preparation. Unlike setImages, it does not touch background, filter or colours. Nothing
	 * happens for null data, template or map.
	 */
	private void initCardData(PuzzleData data, HashMap<String, Object> map) {
		if (data != null && data.mPolygonTemplate != null && map != null && map.size() >= 0) {
			PolygonTemplate template = data.mPolygonTemplate;
			boolean isSetTemple = map.get("isSetTemple") instanceof Boolean ? ((Boolean) map.get("isSetTemple")).booleanValue()
					: false;
			ArrayList selCardInfos;
			if (map.get("selCardInfo") != null) {
				selCardInfos = null;
				try {
					selCardInfos = (ArrayList) map.get("selCardInfo");
				} catch (Exception e) {
				}
			} else {
				selCardInfos = null;
			}
			Object headPic = map.get("headPic");
			if (headPic != null) {
				data.mPolygonTemplate.header_pic = String.valueOf(headPic);
			}
			if (map.get("qrcodePic") instanceof String) {
				String qrcodePic = (String) map.get("qrcodePic");
				if (qrcodePic.equals("DrawableInt")) {
					if (data.mPolygonTemplate.qrcode_pic != null && data.mPolygonTemplate.qrcode_point != null
							&& data.mPolygonTemplate.qrcode_pic.size() == data.mPolygonTemplate.qrcode_point.size()) {
						for (int i = 0; i < data.mPolygonTemplate.qrcode_pic.size(); i++) {
							data.mPolygonTemplate.qrcode_pic.remove(i);
							data.mPolygonTemplate.qrcode_pic.add(i,
									Integer.valueOf(R.drawable.defauqrcode));
						}
					}
				} else if (FileUtils.isFileExist(qrcodePic) && template.qrcode_pic != null
						&& template.qrcode_point != null
						&& template.qrcode_pic.size() == template.qrcode_point.size()) {
					for (int i = 0; i < template.qrcode_pic.size(); i++) {
						template.qrcode_pic.remove(i);
						template.qrcode_pic.add(i, qrcodePic);
					}
				}
			}
			// 为 1 时名片使用默认资源填充
			int fillDefault = 1;
			cardBlock: {
				if (selCardInfos != null && selCardInfos.size() > 0) {
					// Both card rules here match the ones in setImages. When any item is selected,
					// the items are sorted and the selected ones counted. Otherwise the list is
					// rebuilt in autoOptionKey's order.
					if (!isSetTemple) {
						int count = selCardInfos.size() < data.mPolygonTemplate.cardDatas.size() ? selCardInfos.size()
								: data.mPolygonTemplate.cardDatas.size();
						for (int i = 0; i < count; i++) {
							PolygonCardData cardData = data.mPolygonTemplate.cardDatas.get(i);
							List cards = (List) selCardInfos.get(i);
							if (cards != null && cards.size() > 0) {
								sortCardInfos(cards);
								int lastSel;
								for (lastSel = cards.size() - 1; lastSel >= 0 && !((CardInfo) cards.get(lastSel)).isSel; lastSel--) {
								}
								if (lastSel >= 0) {
									try {
										cardData.selOptionKey = ArrayListToDeepClone.deepCopyRawList(cards);
										if (TextTempInfo.cardCheckCount != -1) {
											cardData.checkCount = TextTempInfo.cardCheckCount;
											TextTempInfo.cardCheckCount = -1;
										} else {
											cardData.checkCount = lastSel + 1;
										}
									} catch (IOException e) {
										e.printStackTrace();
									} catch (ClassNotFoundException e) {
										e.printStackTrace();
									}
								} else if (cards != null && cards.size() > 0) {
									List selList = new ArrayList<>();
									List emptyList = new ArrayList<>();
									List otherList = new ArrayList<>();
									for (int j = 0; j < cards.size(); j++) {
										CardInfo info = (CardInfo) cards.get(j);
										int found = 0;
										for (int k = 0; k < cardData.autoOptionKey.size(); k++) {
											CardInfo autoInfo = cardData.autoOptionKey.get(k);
											if (info.key.equals(autoInfo.key)) {
												found = 1;
											}
										}
										if (found == 0) {
											info.clone().isSel = false;
											otherList.add(info);
										}
									}
									try {
										if (cardData.autoOptionKey != null) {
											for (int j = 0; j < cardData.autoOptionKey.size(); j++) {
												CardInfo autoInfo = cardData.autoOptionKey.get(j);
												for (int k = 0; k < cards.size(); k++) {
													CardInfo info = (CardInfo) cards.get(k);
													if (autoInfo.key.equals(info.key)) {
														if (!TextUtils.isEmpty(info.itemValue)) {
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
												cardData.selOptionKey = selList;
												cardData.checkCount = cardData.selOptionKey.size();
												cardData.selOptionKey.addAll(otherList);
											} else {
												cardData.selOptionKey = ArrayListToDeepClone.deepCopyList(cardData.autoOptionKey);
												cardData.checkCount = cardData.selOptionKey.size();
												cardData.selOptionKey.addAll(otherList);
											}
										} else {
											cardData.selOptionKey = ArrayListToDeepClone.deepCopyList(cardData.autoOptionKey);
											cardData.checkCount = cardData.selOptionKey.size();
											cardData.selOptionKey.addAll(otherList);
										}
									} catch (IOException e) {
										e.printStackTrace();
									} catch (ClassNotFoundException e) {
										e.printStackTrace();
									}
								}
							}
						}
						fillDefault = 0;
					} else {
						int count = selCardInfos.size() < data.mPolygonTemplate.cardDatas.size() ? selCardInfos.size()
								: data.mPolygonTemplate.cardDatas.size();
						for (int i = 0; i < count; i++) {
							PolygonCardData cardData = data.mPolygonTemplate.cardDatas.get(i);
							List cards = (List) selCardInfos.get(i);
							if (cards != null && cards.size() > 0) {
								List selList = new ArrayList<>();
								List emptyList = new ArrayList<>();
								List otherList = new ArrayList<>();
								int emptyCount = 0;
								int matchedCount = 0;
								for (int j = 0; j < cards.size(); j++) {
									CardInfo info = (CardInfo) cards.get(j);
									int found = 0;
									for (int k = 0; k < cardData.autoOptionKey.size(); k++) {
										CardInfo autoInfo = cardData.autoOptionKey.get(k);
										if (info.key.equals(autoInfo.key)) {
											found = 1;
										}
									}
									if (found == 0) {
										info.clone().isSel = false;
										otherList.add(info);
									} else {
										matchedCount++;
										if (info.itemValue == null || info.itemValue.trim().isEmpty()) {
											emptyCount++;
										}
									}
								}
								// 匹配的名片项全为空时改用默认资源
								if (matchedCount != 0 && emptyCount == matchedCount) {
									// As in setImages, a block whose matched items are all blank
									// stops the card step. Blocks still without items then fall
									// back to CardResource defaults.
									fillDefault = 1;
									break cardBlock;
								}
								try {
									if (cardData.autoOptionKey != null) {
										for (int j = 0; j < cardData.autoOptionKey.size(); j++) {
											CardInfo autoInfo = cardData.autoOptionKey.get(j);
											for (int k = 0; k < cards.size(); k++) {
												CardInfo info = (CardInfo) cards.get(k);
												if (autoInfo.key.equals(info.key)) {
													if (!TextUtils.isEmpty(info.itemValue)) {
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
											cardData.selOptionKey = selList;
											cardData.checkCount = cardData.selOptionKey.size();
											cardData.selOptionKey.addAll(otherList);
										} else {
											cardData.selOptionKey = ArrayListToDeepClone.deepCopyList(cardData.autoOptionKey);
											cardData.checkCount = cardData.selOptionKey.size();
											cardData.selOptionKey.addAll(otherList);
										}
									} else {
										cardData.selOptionKey = ArrayListToDeepClone.deepCopyList(cardData.autoOptionKey);
										cardData.checkCount = cardData.selOptionKey.size();
										cardData.selOptionKey.addAll(otherList);
									}
								} catch (IOException e) {
									e.printStackTrace();
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
								}
							}
						}
						fillDefault = 0;
					}
				}
			}
			// Blocks still without items are filled from CardResource.cardList. checkCount is set
			// only when something matched.
			if (fillDefault != 0 && template != null && template.cardDatas != null
					&& template.cardDatas.size() > 0) {
				for (int i = 0; i < template.cardDatas.size(); i++) {
					PolygonCardData cardData = template.cardDatas.get(i);
					if (cardData != null && (cardData.selOptionKey == null || cardData.selOptionKey.size() == 0)) {
						try {
							List selList = new ArrayList<>();
							List emptyList = new ArrayList<>();
							List otherList = new ArrayList<>();
							for (int j = 0; j < CardResource.cardList.size(); j++) {
								CardInfo info = CardResource.cardList.get(j);
								int found = 0;
								for (int k = 0; k < cardData.autoOptionKey.size(); k++) {
									CardInfo autoInfo = cardData.autoOptionKey.get(k);
									found = info.key.equals(autoInfo.key) ? 1 : found;
								}
								if (found == 0) {
									info.clone().isSel = false;
									otherList.add(info);
								}
							}
							if (CardResource.cardList != null && cardData.autoOptionKey != null) {
								for (int j = 0; j < cardData.autoOptionKey.size(); j++) {
									CardInfo autoInfo = cardData.autoOptionKey.get(j);
									for (int k = 0; k < CardResource.cardList.size(); k++) {
										CardInfo info = CardResource.cardList.get(k);
										if (autoInfo.key.equals(info.key)) {
											if (!TextUtils.isEmpty(info.itemValue)) {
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
									cardData.checkCount = selList.size();
									cardData.selOptionKey = selList;
									cardData.selOptionKey.addAll(otherList);
								} else {
									cardData.selOptionKey = ArrayListToDeepClone.deepCopyList(cardData.autoOptionKey);
									cardData.selOptionKey.addAll(otherList);
								}
							} else {
								cardData.selOptionKey = ArrayListToDeepClone.deepCopyList(cardData.autoOptionKey);
								cardData.selOptionKey.addAll(otherList);
							}
						} catch (IOException e) {
							e.printStackTrace();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Copies texts saved in the static TextTempInfo into this template's text slots. Depending on
	 * memoryTextAlign, they are matched by alignment key or by position, and then the stored user
	 * name is applied. A saved size of -1, or a null font or colour, keeps the template's value.
	 */
	public void restoreTextInfo(PuzzleData data) {
		if (TextTempInfo.waterColor != null) {
			data.mPolygonTemplate.waterColor = TextTempInfo.waterColor;
		}
		if (TextTempInfo.memoryTexts.size() > 0) {
			int size = data.mPolygonTemplate.textInfos.size();
			int savedSize = TextTempInfo.memoryTexts.size();
			int count = size >= savedSize ? savedSize : size;
			for (int i = 0; i < count; i++) {
				// Without memoryTextAlign, saved text i goes to each slot whose saveTextAlign
				// equals its align, text only. With it, saved text i goes to slot i together with
				// its size, font and colour. Only the first min(slots, saved) entries are used
				// this way.
				if (!data.mPolygonTemplate.memoryTextAlign) {
					for (int j = 0; j < size; j++) {
						if (TextTempInfo.memoryTexts.get(i).align.equals(data.mPolygonTemplate.textInfos.get(j).saveTextAlign)) {
							data.mPolygonTemplate.textInfos.get(j).saveStr = TextTempInfo.memoryTexts.get(i).text;
						}
					}
				} else {
					data.mPolygonTemplate.textInfos.get(i).saveStr = TextTempInfo.memoryTexts.get(i).text;
					if (TextTempInfo.memoryTexts.get(i).size != -1.0F) {
						data.mPolygonTemplate.textInfos.get(i).DefaultSize = TextTempInfo.memoryTexts.get(i).size;
					}
					if (TextTempInfo.memoryTexts.get(i).font != null) {
						data.mPolygonTemplate.textInfos.get(i).Font = TextTempInfo.memoryTexts.get(i).font;
					}
					if (TextTempInfo.memoryTexts.get(i).color != null) {
						data.mPolygonTemplate.textInfos.get(i).FontColor = TextTempInfo.memoryTexts.get(i).color;
						data.mPolygonTemplate.textInfos.get(i).mJustChangeColor = false;
					}
				}
				// A user-name slot at position i takes TextTempInfo.userName, with saved entry i's
				// size, font and colour, when a non-empty name is stored.
				if (data.mPolygonTemplate.textInfos.get(i).isUserName && TextTempInfo.userName != null
						&& !TextTempInfo.userName.equals("")) {
					data.mPolygonTemplate.textInfos.get(i).saveStr = TextTempInfo.userName;
					if (TextTempInfo.memoryTexts.get(i).size != -1.0F) {
						data.mPolygonTemplate.textInfos.get(i).DefaultSize = TextTempInfo.memoryTexts.get(i).size;
					}
					if (TextTempInfo.memoryTexts.get(i).font != null) {
						data.mPolygonTemplate.textInfos.get(i).Font = TextTempInfo.memoryTexts.get(i).font;
					}
					if (TextTempInfo.memoryTexts.get(i).color != null) {
						data.mPolygonTemplate.textInfos.get(i).FontColor = TextTempInfo.memoryTexts.get(i).color;
						data.mPolygonTemplate.textInfos.get(i).mJustChangeColor = false;
					}
				}
			}
			// With memoryTextAlign, a second pass over all saved texts matches by alignment and
			// marks each matched slot as changed. A match here overwrites the positional copy made
			// above.
			if (data.mPolygonTemplate.memoryTextAlign) {
				for (int i = 0; i < savedSize; i++) {
					for (int j = 0; j < size; j++) {
						if (data.mPolygonTemplate.textInfos.get(j).saveTextAlign.equals(TextTempInfo.memoryTexts.get(i).align)) {
							data.mPolygonTemplate.textInfos.get(j).saveStr = TextTempInfo.memoryTexts.get(i).text;
							data.mPolygonTemplate.textInfos.get(j).mChangText = true;
							if (TextTempInfo.memoryTexts.get(i).size != -1.0F) {
								data.mPolygonTemplate.textInfos.get(j).DefaultSize = TextTempInfo.memoryTexts.get(i).size;
							}
							if (TextTempInfo.memoryTexts.get(i).font != null) {
								data.mPolygonTemplate.textInfos.get(j).Font = TextTempInfo.memoryTexts.get(i).font;
							}
							if (TextTempInfo.memoryTexts.get(i).color != null) {
								data.mPolygonTemplate.textInfos.get(j).FontColor = TextTempInfo.memoryTexts.get(i).color;
								data.mPolygonTemplate.textInfos.get(j).mJustChangeColor = false;
							}
						}
					}
				}
			}
		}
		// A final pass runs over each slot. User-name slots take the stored name unless
		// DraftBoxDatas.fromDraft is set. With memoryTextAlign, other slots take the first saved
		// text with the same alignment.
		if (TextTempInfo.memoryTexts.size() > 0) {
			int size = data.mPolygonTemplate.textInfos.size();
			int savedSize = TextTempInfo.memoryTexts.size();
			for (int i = 0; i < size; i++) {
				String saveTextAlign = data.mPolygonTemplate.textInfos.get(i).saveTextAlign;
				if (data.mPolygonTemplate.textInfos.get(i).isUserName && !DraftBoxDatas.fromDraft) {
					if (TextTempInfo.userName != null && !TextTempInfo.userName.equals("")) {
						data.mPolygonTemplate.textInfos.get(i).saveStr = TextTempInfo.userName;
					}
				} else if (data.mPolygonTemplate.memoryTextAlign) {
					for (int j = 0; j < savedSize; j++) {
						if (TextTempInfo.memoryTexts.get(j).align.equals(saveTextAlign)) {
							data.mPolygonTemplate.textInfos.get(i).saveStr = TextTempInfo.memoryTexts.get(j).text;
							data.mPolygonTemplate.textInfos.get(i).mChangText = true;
							break;
						}
					}
				}
			}
		}
	}

	// 已选中的名片项排在前面
	public void sortCardInfos(List<CardInfo> list) {
		// A stable sort that puts selected items first and otherwise keeps their order. For
		// example, [B, A selected, C, D selected] becomes [A, D, B, C].
		Collections.sort(list, new Comparator() {
			@Override
			public int compare(Object o, Object o1) {
				return compareCard((CardInfo) o, (CardInfo) o1);
			}

			public int compareCard(CardInfo info, CardInfo info1) {
				return !info.isSel && info1.isSel ? 1 : info.isSel && !info1.isSel ? -1 : 0;
			}
		});
	}

	/**
	 * Gives the frame the bottom height and the data before starting the load, and resets
	 * allEffectOn for the new puzzle. Progress then comes back through initializeListener.
	 */
	private void loadPuzzle(PuzzleData data, int bottomHeight) {
		puzzleFrame.setBottomHeight(bottomHeight);
		puzzleFrame.setPuzzleData(data);
		allEffectOn = false;
		puzzleFrame.startLoad();
	}

	/**
	 * Starts saving and returns false at once; the result arrives later through callback. The
	 * first PuzzleData is used, so the list must not be empty. Its images' filter names and alphas
	 * go to statistics. A worker thread then renders the output bitmap and writes it as a JPEG
	 * under DCIM/Camera, named by the current time in milliseconds. Nothing is rendered without a
	 * callback.
	 */
	public boolean saveImage(final int type, final int source, final int index, final String extra, final boolean isShare) {
		puzzleFrame.clearSelection(true);
		final List puzzleDatas = puzzleFrame.puzzlesView.getPuzzleDatas();
		final PuzzleData puzzleData = (PuzzleData) puzzleDatas.get(0);
		final RotationImg[] rotationImgs = puzzleData.mRotationImg;
		if (puzzleData != null && puzzleData.mStyleBean != null) {
			if (puzzleData.mStyleBean.templatePreview != null) {
				TemplateStatisticsHelper.trackTemplatePreview(context, puzzleData.mStyleBean.templatePreview, "\u4fdd\u5b58\u6a21\u677f");
				TongJi.godpolicy.trackSave(puzzleData.mStyleBean.templatePreview.getRestype(),
						puzzleData.mStyleBean.templatePreview.getTracking_codeStr(), "\u62fc\u56fe\u4e3b\u9875", getContext());
			}
			List alphas = new ArrayList<>();
			List effectNames = new ArrayList<>();
			if (puzzleData.mTemplateInfo != null && puzzleData.mTemplateInfo.mPolygonImageInfos != null) {
				for (PolygonImageInfo info : puzzleData.mTemplateInfo.mPolygonImageInfos) {
					if (info != null) {
						// info.effectIndex must be a valid index into MakeMixAndEffect.effectItems.
						EffectItem item = MakeMixAndEffect.effectItems.get(info.effectIndex);
						if (item != null) {
							effectNames.add(item.colorName);
						}
						alphas.add("" + info.effectAlph);
					}
				}
				// Alphas are sent as strings, and the report goes out only when at least one name
				// and one alpha were collected.
				if (alphas.size() > 0 && effectNames.size() > 0) {
					TongJi.godpolicy.sendFilterData((String[]) alphas.toArray(new String[alphas.size()]),
							(String[]) effectNames.toArray(new String[effectNames.size()]), "\u4fdd\u5b58\u6a21\u677f",
							getContext());
				}
			}
		}
		final PolygonImageInfo[] imageInfos = puzzleData.mTemplateInfo.mPolygonImageInfos;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					if (puzzleFrame.getViewUIWidth() > puzzleFrame.getViewUIHeight()) {
						puzzleFrame.getViewUIWidth();
					} else {
						puzzleFrame.getViewUIHeight();
					}
					final Bitmap bitmap = puzzleFrame.getOutputBitmap();
					if (bitmap != null && !bitmap.isRecycled()) {
						if (bitmap.getWidth() > bitmap.getHeight()) {
							bitmap.getWidth();
						} else {
							bitmap.getHeight();
						}
						// The rest of the work is posted to the main thread. On success, a
						// callback that is not enabled finishes, the frame's bitmaps are recycled,
						// the cache is cleared and the save page opens with the path. An enabled
						// callback gets the path through onResult, after the save-buttons overlay,
						// if it is on top, is set to 30%.
						Handler mainHandler = new Handler(Looper.getMainLooper());
						String file = FileUtils.getSdcardPath() + "DCIM/Camera" + File.separator + System.currentTimeMillis() + ".jpg";
						// saveBitmap's result decides path: null when writing failed, which then
						// reports failure to the callback.
						final String path = BitmapUtils.saveBitmap(bitmap, file, Bitmap.CompressFormat.JPEG) ? file : null;
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (path != null) {
									if (!callback.isEnabled()) {
										callback.onFinished(true);
										puzzleFrame.puzzlesView.recycleBitmaps();
										XqBitmapManager.clearCache();
										SavePage savePage = (SavePage) MainActivity.instance.openPage(3, true);
										savePage.setType(SaveType.Signal.IMAGE);
										savePage.setEffect(path, 0, puzzleData.mStyleBean);
										MainActivity.instance.putPageArgs(3, new Object[]{path, SaveType.Signal.IMAGE, null});
									} else {
										IPage page = MainActivity.instance.getTopOverlayPage();
										if (page instanceof SaveBtnsPage) {
											((SaveBtnsPage) page).setLoaingTimeLinePercent(30);
										}
										callback.onResult(path);
									}
								} else {
									callback.onFinished(false);
								}
								// The rendered bitmap is recycled after the callback has the path,
								// so later work must use the file.
								if (bitmap != null && !bitmap.isRecycled()) {
									bitmap.recycle();
								}
							}
						});
					} else {
						// 出图失败时保存当前参数
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								// When no bitmap could be rendered, the save arguments are stored
								// in page-argument slot 6. A new 14-slot array is used if the slot
								// holds nothing, or an array shorter than 9. Without rotation
								// images, style or template, nothing is stored and the callback is
								// not told.
								if (rotationImgs != null && puzzleData.mStyleBean != null && puzzleData.mPolygonTemplate != null) {
									Object[] params = MainActivity.instance.getPageArgs(6);
									if (params == null || params.length < 9) {
										params = new Object[14];
									}
									params[0] = rotationImgs;
									params[1] = puzzleData.mStyleBean;
									params[2] = puzzleData.mPolygonTemplate;
									params[3] = type;
									params[4] = source;
									params[5] = index;
									params[6] = extra;
									params[7] = isShare;
									params[8] = imageInfos;
									MainActivity.instance.putPageArgs(6, params);
									callback.onFinished(false);
								}
							}
						});
					}
				}
			}
		}).start();
		return false;
	}

	/**
	 * Captures synchronously on the calling thread at half the screen width and a 9:16 height, for
	 * example 540 × 960 on a 1080-px screen. Returns what callback.processImage returns, or null
	 * without a callback. The selection is cleared through a post to the main thread, so when this
	 * runs on the main thread the clearing happens after the capture.
	 */
	public String saveThumb(String name, String path) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				puzzleFrame.clearSelection(true);
			}
		});
		String result = null;
		if (callback != null) {
			int width = Utils.getScreenW() / 2;
			Bitmap bitmap = puzzleFrame.puzzlesView.captureBitmap(width, (int) (width / 0.5625F));
			result = callback.processImage(bitmap, path);
		}
		return result;
	}

	/**
	 * Detaches this page from the frame and from the shared label helper, and nulls the listener
	 * fields. It also dismisses the loading dialog, releases the frame, cancels the icon task,
	 * removes pending filter results and frees icon bitmaps. Returns true.
	 */
	public boolean onClose() {
		puzzleFrame.setInitializeListener(null);
		initializeListener = null;
		puzzleFrame.setChangeFloatBtnStatusListener(null);
		floatBtnListener = null;
		puzzleFrame.setOnItemClickListener(null);
		itemClickListener = null;
		puzzleFrame.setSignatureCallback(null);
		signatureCallback = null;
		contentLayout.setOnClickListener(null);
		clickListener = null;
		callback = null;
		openJpETListener = null;
		puzzleFrame.setOnTextItemClickListener(null);
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (puzzleFrame != null) {
			puzzleFrame.release();
		}
		if (scrollViewTask != null && scrollViewTask.getStatus() != AsyncTask.Status.FINISHED) {
			scrollViewTask.cancel(true);
			scrollViewTask = null;
		} else {
			scrollViewTask = null;
		}
		if (makeImageThread != null && !makeImageThread.isInterrupted()) {
			makeImageThread.isInterrupted();
			makeImageThread = null;
			if (makeImageRunnable != null) {
				if (makeImageRunnable instanceof MakeImageRunnable) {
					((MakeImageRunnable) makeImageRunnable).cancel();
					PLog.log("MakeImg", "\u53d6\u6d88\u5355\u4e2a\u56fe\u7247\u6dfb\u52a0\u6548\u679c\u7ebf\u7a0b");
				} else if (makeImageRunnable instanceof MakeAllImageRunnable) {
					((MakeAllImageRunnable) makeImageRunnable).cancel();
					PLog.log("MakeImg", "\u53d6\u6d88\u6240\u6709\u56fe\u7247\u6dfb\u52a0\u6548\u679c\u7ebf\u7a0b");
				}
				makeImageRunnable = null;
			}
		}
		if (effectIconContainer != null) {
			while (effectIconContainer.getChildCount() > 0) {
				EffectIconView iconView = (EffectIconView) effectIconContainer.getChildAt(0);
				effectIconContainer.removeView(iconView);
				iconView.releaseBitmaps();
			}
		}
		DrawLabelHelper.getInstance().setCallback((DrawLabelHelper.Callback) null);
		return true;
	}

	/**
	 * Opens the photo picker over the page. When "next" is pressed with at least one photo, only
	 * the first photo is used. Its path and the rotation from Utils.getJpgRotation make a
	 * RotationImg that replaces the selected image, and the picker overlay is closed.
	 */
	public void changeImage() {
		PhotoPickerPage page = new PhotoPickerPage(getContext());
		page.setModel(16730372);
		page.setPageBackground(null);
		page.setOnNextClickListener(new OnNextBtnClickListener() {
			@Override
			public void onNextBtnClick(int mode, List<CameraInfo> list) {
				if (list != null && list.size() > 0) {
					TemplateInfo selectedTemplateInfo = puzzleFrame.puzzlesView.getSelectedTemplateInfo();
					// When the selected template's offset height is 0, the picked photo also
					// replaces the same position in the picture list stored at entry 9 of
					// page-argument slot 40.
					if (list != null && selectedTemplateInfo != null && selectedTemplateInfo.getOffsetHeight() == 0) {
						PolygonImageInfo selectedImageInfo = puzzleFrame.puzzlesView.getSelectedImageInfo();
						int imageIndex;
						// The labelled block leaves imageIndex at the selected image's position.
						// It is -1 when nothing is selected or the image is not found in the
						// template.
						findIndex: {
							if (selectedImageInfo != null) {
								for (imageIndex = 0; imageIndex < selectedTemplateInfo.mPolygonImageInfos.length; imageIndex++) {
									if (selectedImageInfo.equals(selectedTemplateInfo.mPolygonImageInfos[imageIndex])) {
										break findIndex;
									}
								}
							}
							imageIndex = -1;
						}
						// 同步替换页面参数中保存的图片
						if (imageIndex != -1) {
							Object[] params = MainActivity.instance.getPageArgs(40);
							if (params != null && params.length > 0 && params[9] != null) {
								List pics = (List) params[9];
								if (pics != null && imageIndex >= 0 && imageIndex < pics.size()) {
									pics.remove(imageIndex);
									pics.add(imageIndex, list.get(0));
									params[9] = pics;
								}
							}
						}
					}
					RotationImg img = new RotationImg();
					img.pic = list.get(0).getPath();
					img.rotation = Utils.getJpgRotation(list.get(0).getPath());
					puzzleFrame.replaceImage(img);
					MainActivity.instance.closeActiveOverlay();
				}
			}
		});
		MainActivity.instance.showOverlay(page);
	}

	/**
	 * Slides the frame up by the fraction from getTextOffset, so the selected text stays clear of
	 * the text bar.
	 */
	public void moveUpForText() {
		float offset = getTextOffset();
		SlibTransAnimation.slideUpBy(puzzleFrame, 200L, null, offset);
	}

	/** The frame goes back to its place after moving up for the text editor. */
	public void slideTextBack() {
		SlibTransAnimation.cancelAnimation(puzzleFrame);
	}

	/** The frame goes back to its place after moving up for the watermark editor. */
	public void slideWaterBack() {
		SlibTransAnimation.cancelAnimation(puzzleFrame);
	}

	/** Redraws the puzzle after its texts changed. */
	@Override
	public void refresh() {
		puzzleFrame.puzzlesView.postRedraw();
	}

	/**
	 * Replays the last offset computed by getShapeOffset; -1 means none has been computed yet.
	 */
	public void moveToLastOffset() {
		if (lastShapeOffset != -1.0F) {
			SlibTransAnimation.slideUpBy(puzzleFrame, 200L, null, lastShapeOffset);
		}
	}

	/**
	 * Returns the fraction of the frame's height to slide up so the selected text's bottom sits at
	 * least a tenth of the screen above the text bar. Returns 0 when there is room or no text is
	 * selected. Both branches give screenH/10 minus the gap. Example: screen 2000 px, visible
	 * bottom 1400, text bottom 1350, frame 1800 gives (200 − 50) / 1800 ≈ 0.083.
	 */
	public float getTextOffset() {
		float f = 0.0F;
		if (puzzleFrame != null && puzzleFrame.getSelectedTextInfo() != null) {
			PolygonTextInfo selectedTextInfo = puzzleFrame.getSelectedTextInfo();
			int topBar = ShareData.getRealPixel(74);
			float y = selectedTextInfo.polygons[2].y;
			int offsetHeight = selectedTextInfo.getOffsetHeight();
			int top = topBar + (int) (Utils.screenH * 0.029);
			int textBottom = (int) (selectedTextInfo.mRect.height() * y + offsetHeight - puzzleFrame.getScollViewY()) + top;
			int visibleBottom = Utils.screenH - (Constant.textBarHeight + Constant.statusBarHeight + Constant.navBarHeight + 3);
			if (visibleBottom - textBottom < Utils.screenH / 10) {
				f = visibleBottom - textBottom >= 0 ? (float) (Utils.screenH / 10 - (visibleBottom - textBottom)) / puzzleFrame.getHeight()
						: visibleBottom - textBottom < 0 ? (float) (textBottom - visibleBottom + Utils.screenH / 10) / puzzleFrame.getHeight() : -1.0F;
			}
		}
		return f;
	}

	/**
	 * Applies the same rule to a shape, using its y plus its height and the shape bar's height,
	 * and stores the result for moveToLastOffset. A frame of height 0 gives 0.
	 */
	public float getShapeOffset(int index, ShapeEx ex) {
		float f = 0.0F;
		int topBar = ShareData.getRealPixel(74);
		float shapeY = ex.y + ex.height;
		int shapeBottom = topBar + (int) (Utils.screenH * 0.029) + (int) shapeY - puzzleFrame.getScollViewY();
		int visibleBottom = Utils.screenH - (Constant.shapeBarHeight + Constant.statusBarHeight + Constant.navBarHeight + 3);
		if (visibleBottom - shapeBottom < Utils.screenH / 10) {
			if (visibleBottom - shapeBottom >= 0) {
				int overflow = Utils.screenH / 10 - (visibleBottom - shapeBottom);
				if (puzzleFrame.getHeight() != 0) {
					f = (float) overflow / puzzleFrame.getHeight();
				}
			} else if (visibleBottom - shapeBottom < 0) {
				if (puzzleFrame.getHeight() != 0) {
					f = (float) (shapeBottom - visibleBottom + Utils.screenH / 10) / puzzleFrame.getHeight();
				}
			} else {
				f = -1.0F;
			}
		}
		lastShapeOffset = f;
		return f;
	}

	/**
	 * Forwards pausing to the frame. onPageResume has no null check, so the frame must exist by
	 * then.
	 */
	public void onPagePause() {
		if (puzzleFrame != null) {
			puzzleFrame.pause();
		}
	}

	public void setColorBarCallBackListener(ColorBarCallback callback) {
		colorBarCallback = callback;
	}

	public void onPageResume() {
		puzzleFrame.resume();
	}

	public interface OnJionCompleteLoadImage {
	}

	// 给单张图片添加滤镜
	private class MakeImageRunnable implements Runnable {
		/**
		 * Filter index taken from the tapped icon's id. A negative index does nothing and sends no
		 * message.
		 */
		private int index = -1;
		/**
		 * The Handler is created on the main thread, where the click handler builds the runnable,
		 * so handleMessage runs there although run() is on a worker. Message 1 means done; it
		 * clears the worker fields so the next tap can start a worker.
		 */
		private Handler resultHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				if (message.what == 1) {
					int arg1 = message.arg1;
					makeImageRunnable = null;
					makeImageThread = null;
				}
			}
		};

		public MakeImageRunnable(int index) {
			this.index = index;
		}

		/**
		 * Removes a queued "done" message only. Work already running inside applyEffect continues.
		 */
		public void cancel() {
			if (resultHandler != null) {
				resultHandler.removeMessages(1);
			}
		}

		@Override
		public void run() {
			if (index >= 0) {
				puzzleFrame.applyEffect(index);
				resultHandler.obtainMessage(1, Integer.valueOf(index)).sendToTarget();
			}
		}
	}

	// 给所有图片添加当前滤镜
	private class MakeAllImageRunnable implements Runnable {
		/**
		 * Message 3 arrives on the main thread after applyEffectToAll. Both spinners stop,
		 * slibAllBtn is dimmed to alpha 75, and allEffectBtn shows its applied state. The checked
		 * icon, if it is ORIGINAL, gets its double image. The worker fields are cleared and the
		 * frame takes events again.
		 */
		private Handler resultHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
					case 3: {
						allEffectLoadingView.setVisibility(View.GONE);
						allEffectLoadingView.clearAnimation();
						slibAllLoadingBtn.setVisibility(View.GONE);
						slibAllLoadingBtn.clearAnimation();
						Drawable drawable = getResources()
								.getDrawable(R.drawable.choose_effect_slider_all_change_button);
						drawable.setAlpha(75);
						slibAllBtn.setImageDrawable(drawable);
						allEffectBtn.setImageResource(R.drawable.choose_change_all_effect_button_no);
						// The checked index is compared with the icon count because the list may
						// have been cleared, or only partly built, by then.
						if (selectedEffectIndex >= 0 && selectedEffectIndex < effectIconContainer.getChildCount()) {
							EffectIconView iconView = (EffectIconView) effectIconContainer.getChildAt(selectedEffectIndex);
							if (iconView.getViewText().equals("ORIGINAL")) {
								allOriginal = true;
								iconView.setOriginDoubleImg();
							}
						}
						makeImageRunnable = null;
						makeImageThread = null;
						puzzleFrame.setInterceptEv(false);
						break;
					}
					default:
						break;
				}
			}
		};

		public MakeAllImageRunnable() {
		}

		/**
		 * Drops queued result messages, so a replaced worker cannot reset the buttons or release
		 * the frame's events.
		 */
		public void cancel() {
			if (resultHandler != null) {
				resultHandler.removeMessages(2);
				resultHandler.removeMessages(3);
			}
		}

		@Override
		public void run() {
			puzzleFrame.applyEffectToAll();
			resultHandler.obtainMessage(3).sendToTarget();
		}
	}

	// 创建滤镜图标列表
	private class MakeScrollViewItemTask extends AsyncTask {
		private boolean running = false;
		/**
		 * Created on the main thread when the task is constructed, so icon views are added there.
		 * Each message 10 carries the effect index in arg1, the thumbnail in obj, and the name,
		 * type and checked flag in its Bundle.
		 */
		private Handler itemHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
					case 10: {
						int index = message.arg1;
						Bitmap thumb = (Bitmap) message.obj;
						Bundle bundle = message.getData();
						String colorName = bundle.getString("colorName");
						String colorType = bundle.getString("colorType");
						boolean checked = bundle.getBoolean("check");
						// Icons are 94 × 110 dp with 4 dp gaps. The first icon has no left margin,
						// and the last has a double right margin.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dpToPx(94), Utils.dpToPx(110));
						if (index == 0) {
							params.leftMargin = 0;
						} else {
							params.leftMargin = Utils.dpToPx(4);
						}
						if (index == MakeMixAndEffect.effectItems.size() - 1) {
							params.rightMargin = Utils.dpToPx(4) * 2;
						} else {
							params.rightMargin = Utils.dpToPx(4);
						}
						EffectIconView iconView = new EffectIconView(getContext());
						iconView.setId(index);
						ItemInfos infos = new ItemInfos();
						infos.name = colorName;
						infos.icons = getEffectColors(colorType);
						if (thumb != null && !thumb.isRecycled()) {
							infos.thumb = thumb;
						}
						iconView.setOnClickListener(effectClickListener);
						if (effectIconContainer != null) {
							effectIconContainer.addView(iconView, params);
							// The checked icon is marked selected through setData. The first icon
							// (index 0) never gets the first-load flag.
							if (checked) {
								if (index == 0) {
									iconView.setData(infos, false, checked);
								} else {
									iconView.setData(infos, firstEffectLoad, checked);
								}
								if (allEffectOn && allOriginal) {
									iconView.setOriginDoubleImg();
								}
							} else {
								iconView.setData(infos, checked);
							}
						} else if (thumb != null && !thumb.isRecycled()) {
							// Without the container, the thumbnail is recycled here because no
							// view will hold it.
							thumb.recycle();
						}
						// 最后一项加入后滚动到选中的滤镜
						if (index == MakeMixAndEffect.effectItems.size() - 1) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (selectedEffectIndex >= 0 && selectedEffectIndex < effectIconContainer.getChildCount()) {
										View selectedView = effectIconContainer.getChildAt(selectedEffectIndex);
										int width = effectScrollView.getWidth();
										int left = selectedView.getLeft();
										effectScrollView.smoothScrollTo(left - width / 2, 0);
									}
								}
							});
						}
						break;
					}
					default:
						break;
				}
			}
		};

		@Override
		protected Object doInBackground(Object[] objs) {
			return makeItems(objs);
		}

		/**
		 * Removes icon messages not yet handled, so a cancelled task adds no more icons.
		 */
		@Override
		protected void onCancelled() {
			itemHandler.removeMessages(10);
			super.onCancelled();
		}

		/**
		 * Runs in the background. It loads the block's picture, draws a cropped 94 × 90 dp base,
		 * and posts one icon message per effect in effectItems order. When it reaches the block's
		 * current effect, it sets selectedEffectIndex from this thread. Without a picture, nothing
		 * is posted.
		 */
		protected Void makeItems(Object... objs) {
			running = true;
			PolygonImageInfo info = (PolygonImageInfo) objs[0];
			if (info != null) {
				info.getBmp(context);
				Bitmap srcBmp;
				if (info.bmp != null) {
					srcBmp = info.bmp.bitmap;
				} else {
					srcBmp = null;
				}
				int effectIndex = info.effectIndex;
				if (srcBmp != null) {
					int itemW = Utils.dpToPx(94);
					int itemH = Utils.dpToPx(90);
					int width = srcBmp.getWidth();
					int height = srcBmp.getHeight();
					float scale;
					// The larger of the two ratios is used, so the picture covers the thumbnail
					// and the excess is cut off. For example, at 3 px per dp the thumbnail is 282
					// × 270. A 1000 × 500 picture gives ratios of 0.282 and 0.54, so it is scaled
					// by 0.54 to 540 × 270 and cropped at the sides.
					if ((float) itemW / width > (float) itemH / height) {
						scale = (float) itemW / width;
					} else {
						scale = (float) itemH / height;
					}
					// The translation centres the picture on the thumbnail, and the scale then
					// works about the thumbnail's centre, so the crop is centred.
					Matrix matrix = new Matrix();
					matrix.postTranslate((itemW - width) / 2.0F, (itemH - height) / 2.0F);
					matrix.postScale(scale, scale, itemW / 2.0F, itemH / 2.0F);
					// RGB_565 uses 2 bytes per pixel, so a 282 × 270 thumbnail takes about 150 KB.
					Bitmap bitmap = Bitmap.createBitmap(itemW, itemH, Bitmap.Config.RGB_565);
					Canvas canvas = new Canvas(bitmap);
					canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
					Paint paint = new Paint();
					paint.setAntiAlias(true);
					paint.setFilterBitmap(true);
					canvas.drawBitmap(srcBmp, matrix, paint);
					for (int i = 0; i < MakeMixAndEffect.effectItems.size(); i++) {
						EffectItem item = MakeMixAndEffect.effectItems.get(i);
						String colorName = item.colorName;
						String colorType = item.colorType;
						// Each effect gets its own copy of the base, so the base stays unfiltered
						// for the next effect. The result is copied into the thumbnail and the
						// effect output is recycled. If the effect returns nothing, a copy of the
						// plain base is used.
						Bitmap effectBmp = MakeMixAndEffect.applyEffectItemAt(context, bitmap.copy(Bitmap.Config.RGB_565, true),
								i, false);
						Bitmap thumb;
						if (effectBmp != null && !effectBmp.isRecycled()) {
							thumb = effectBmp.copy(Bitmap.Config.RGB_565, true);
							if (effectBmp != null && !effectBmp.isRecycled()) {
								effectBmp.recycle();
							}
						} else {
							thumb = bitmap.copy(Bitmap.Config.RGB_565, true);
						}
						boolean checked;
						// The icon matching the block's current effect is sent as checked, which
						// also records it in selectedEffectIndex.
						if (effectIndex == i) {
							selectedEffectIndex = effectIndex;
							checked = true;
						} else {
							checked = false;
						}
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("colorName", colorName);
						bundle.putString("colorType", colorType);
						bundle.putBoolean("check", checked);
						message.setData(bundle);
						message.what = 10;
						message.arg1 = i;
						message.obj = thumb;
						this.itemHandler.sendMessage(message);
					}
					// The base is recycled after the loop. The thumbnails now travel with the
					// posted messages.
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
			running = false;
			return null;
		}
	}

	/**
	 * Implemented by the owner of the colour bar. It receives the first puzzle's template when
	 * colorBtn is clicked.
	 */
	public interface ColorBarCallback {
		void onShowColorBar(PolygonTemplate template);
	}
}
