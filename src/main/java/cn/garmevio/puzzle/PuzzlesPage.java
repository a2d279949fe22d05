/*
 * Hosts the long-template puzzle editor. It loads background color and texture tables from JSON
 * assets, then builds a top bar, a container for one LongPage, text and watermark edit layers, and
 * a color/texture panel. setImage, setDrafBoxRestore and thumbListener.onStyleClick feed
 * PuzzleData into loadPage, which creates the LongPage on first use and hands it the pictures plus
 * a map of style choices. Selections and edited texts are mirrored into static TextTempInfo fields
 * so that a later page can pick them up. Saving runs through SaveBtnsPage: drafts are written on
 * worker threads under draftLock, and images go through save() and pageCallback. A Timer writes
 * temporary drafts every 20 seconds; it starts after each page load and on resume, and stops on
 * pause, on close and when a full draft save begins.
 */
package cn.garmevio.puzzle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.DraftBox.DraftBoxData;
import cn.garmevio.DraftBox.DraftBoxDatas;
import cn.garmevio.DraftBox.DraftBoxUtils;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.config.Constant;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.PreviewCategoryMapper;
import cn.garmevio.data.wrapper.HistoryManager;
import cn.garmevio.exception.LeakWatcher;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.pageDraftList.DraftListPage2;
import cn.garmevio.pageModelList.ThumbInfo;
import cn.garmevio.pageModelList.ThumbItemView;
import cn.garmevio.pageTimeline.TimelineManager;
import cn.garmevio.pageTimeline.UploadStruct;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.photopicker.info.ImageInfo;
import cn.garmevio.puzzle.info.BgColorICONinfo;
import cn.garmevio.puzzle.info.ColorRGBStringArrayInfo;
import cn.garmevio.puzzle.info.PolygonCardInfo;
import cn.garmevio.puzzle.info.PolygonImageInfo;
import cn.garmevio.puzzle.info.SelectAlphaInfo;
import cn.garmevio.puzzle.info.TextureICONinfo;
import cn.garmevio.puzzle.label.DrawLabelHelper;
import cn.garmevio.puzzle.utils.BitmapUtils;
import cn.garmevio.jane.pagepuzzle.utils.PuzzleTextUtils;
import cn.garmevio.puzzle.utils.WenliUtils;
import cn.garmevio.puzzleMix.parseObject.Mixhelper;
import cn.garmevio.statistics.TemplateStatisticsHelper;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.textPage.OnInputListener;
import cn.garmevio.textPage.TextInfo;
import cn.garmevio.textPage.WaterAddEditText;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.jane.common.anim.SlibTransAnimation;
import cn.garmevio.jane.common.widget.ElasticHorizontalScrollView;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.util.KeyBoardWatcher;
import cn.garmevio.jane.common.util.SDCardUtils;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.ui.CircleButtonV2;
import cn.garmevio.ui.CircleButtonV2$OnCkickInterface;
import cn.garmevio.widget.CircleButtonLayout;
import cn.garmevio.widget.CustomDialog;
import com.nostra13.universalimageloader.core.imageaware.ImageViewX;
import cn.garmevio.widget.RelativeLayoutX;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PuzzlesPage extends FrameLayout implements IPage {
	/**
	 * Static, so every page instance shares the last value. initWenliData sets it before initViews
	 * lays out the top bar and the container below it.
	 */
	public static int topBarHeight = 0;
	/**
	 * Static mode shared across instances. setImage and onStyleClick replace it with the value
	 * PuzzleMode.getModeForTheme gives for the template's theme. Several branches compare it with
	 * 16388: back handling, text collection on the ok button, buildStyleParams and onStyleClick.
	 */
	public static int puzzleMode = 16385;
	/**
	 * Used as the log tag and also as the key passed to XqBitmapManager.clear on close.
	 */
	private String logTag = getClass().getName();
	private Context pageContext = null;
	private FrameLayout pageContainer;
	/**
	 * Created by the first loadPage and reused afterwards. Handlers cast it to LongPage, which
	 * holds because loadPage only ever creates a LongPage; handlers that reach into puzzleFrame
	 * need loadPage to have run.
	 */
	private BasePage currentPage;
	/**
	 * Set by openTextEditor only after it has checked the index against textInfos. Every
	 * textInputListener callback reads it to find the text being edited.
	 */
	private int editingIndex = -2;
	/**
	 * Guards save() against a second start. pageCallback.onFinished, onSuccess3 and onFail clear
	 * it, and each SaveBtnsPage listener call clears it before saving. While it is true, the
	 * cancel button does nothing.
	 */
	public boolean isSaving = false;
	/**
	 * Loaded from JSON in initWenliData. Each per-color and per-texture array below keeps only the
	 * entries before the first one locked as "vip", in the same order as the panel's buttons.
	 */
	private List<SelectAlphaInfo> alphaInfos;
	/**
	 * Supplies the color list plus the per-color font colors and blend modes copied into
	 * fontColors and blendModes.
	 */
	private BgColorICONinfo bgColorInfo;
	private List<TextureICONinfo> textureInfos;
	/**
	 * Number of leading colors before the first "vip" entry. It sizes colorIconRes,
	 * colorHighlightRes and colorValues.
	 */
	private int colorCount;
	private int[] colorIconRes;
	private int[] colorHighlightRes;
	/**
	 * Opaque ARGB value for each color button. buildStyleParams compares a template's bgcolor
	 * against these to preselect a button.
	 */
	private int[] colorValues;
	/**
	 * Number of leading textures before the first "vip" entry. It sizes the three texture arrays
	 * and so the number of texture buttons.
	 */
	private int textureCount;
	private int[] textureIconRes;
	private int[] textureHighlightRes;
	/**
	 * Drawable id of each texture image. Slot 0 holds -1, because texture 0 means plain color
	 * everywhere a texture is applied.
	 */
	private int[] textureImageRes;
	// 背景色对应的文字颜色
	private String[] fontColors;
	/**
	 * Blend mode per color, indexed like fontColors. Slot 0 is used when no color is selected.
	 */
	private String[] blendModes;
	/**
	 * -1 means no color button is checked. The value is mirrored into TextTempInfo.colorIndex and
	 * stored with drafts; selectedTextureIndex below follows the same rule.
	 */
	private int selectedColorIndex = -1;
	private int selectedTextureIndex = -1;

	/**
	 * Decoded in initViews as the page background. onClose detaches the drawable before recycling
	 * this bitmap.
	 */
	private Bitmap backgroundBitmap;
	private RelativeLayoutX topBar;
	private ImageViewX cancelBtn;
	private TextView titleText;
	private ImageViewX okBtn;

	// 文字编辑框
	private RelativeLayoutX textEditLayout;
	private WatermatkEditText textEditor;

	// 水印编辑框
	private RelativeLayoutX waterEditLayout;
	private WaterAddEditText waterEditor;


	// 裁切用图片
	private Bitmap cutBmp1 = null;
	/**
	 * Screen captures used as the editors' background. They are recycled before a new text edit
	 * opens, replaced when a watermark edit opens, and freed by recycleBitmaps.
	 */
	private Bitmap cutBmp2 = null;

	// 防止重复保存草稿
	private boolean canSave = true;
	// Draft writes and their save list entries are done one at a time.
	private final Object draftLock = new Object();
	/**
	 * Created in the constructor and released in onClose. Its listener resizes both editors when
	 * the soft keyboard appears or hides.
	 */
	KeyBoardWatcher keyBoardWatcher = null;


	/**
	 * Posts keyboard show and hide requests to the main thread. onActivityDestroyed removes every
	 * callback still pending on it.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * 自动保存
	 */
	private Timer autoSaveTimer = null;
	private Task autoSaveTask = null;

	/**
	 * Replaces any running timer with a new one. Its first run is delay seconds away, and it then
	 * repeats every 20000 ms; startAutoSave(20) fires at 20 s, 40 s, 60 s and so on. Cancelling
	 * first keeps at most one timer per page, so calls from loadPage and onActivityResumed do not
	 * stack up saves. Task runs on the Timer's own thread, not the UI thread.
	 */
	public void startAutoSave(int delay) {
		if (autoSaveTimer != null) {
			autoSaveTimer.cancel();
			autoSaveTimer = null;
		}

		if (autoSaveTask != null) {
			autoSaveTask.cancel();
			autoSaveTask = null;
		}

		autoSaveTimer = new Timer();

		autoSaveTimer.schedule(new Task(), delay * 1000, 20000);
	}

	/**
	 * Called on pause, on close, when a non-temporary draft save starts, and before restarting
	 * after a failed image save. With no timer running it changes nothing.
	 */
	public void stopAutoSave() {
		if (autoSaveTimer != null) {
			autoSaveTimer.cancel();
			autoSaveTimer = null;
		}

		if (autoSaveTask != null) {
			autoSaveTask.cancel();
			autoSaveTask = null;
		}
	}

	/**
	 * Shared by both editors. A height change shrinks the list frame to the keyboard height minus
	 * the input bar and shows the text area. A state change restores
	 * Constant.defaultListFrameHeight and shows the input area instead. Each handler writes the
	 * static Constant.listFrameHeight first and then passes that value to both editors.
	 */
	private KeyBoardWatcher.KeyBoardWatcherListener keyBoardListener = new KeyBoardWatcher.KeyBoardWatcherListener() {

		@Override
		public void onKeyboardHeightChanged(boolean b, int heightBoard) {
			// Example: a 700 px keyboard and a 100 px input bar give a 600 px list frame.
			Constant.listFrameHeight = heightBoard - Constant.inputBarHeight;
			textEditor.setContentHeight(Constant.listFrameHeight);
			waterEditor.setListFrameHeight(Constant.listFrameHeight);
			// 设置文字编辑的
			textEditor.setTextVisible(View.VISIBLE);
			textEditor.setInputVisible(View.GONE);
			// 设置水印编辑的
			waterEditor.setTextVisible(View.VISIBLE);
			waterEditor.setInputVisible(View.GONE);
		}

		@Override
		public void onKeyboardStateChanged(boolean b) {
			Constant.listFrameHeight = Constant.defaultListFrameHeight;
			textEditor.setContentHeight(Constant.listFrameHeight);
			waterEditor.setListFrameHeight(Constant.listFrameHeight);
			textEditor.setTextVisible(View.GONE);
			textEditor.setInputVisible(View.VISIBLE);
			// 设置水印编辑的
			waterEditor.setTextVisible(View.GONE);
			waterEditor.setInputVisible(View.VISIBLE);
		}

		@Override
		public void onLayoutChanged() {
		}
	};

	/**
	 * Order matters. initWenliData must fill the color and texture arrays before initViews builds
	 * panel buttons from them. The keyboard watcher is attached last because its listener uses the
	 * editors that initViews creates.
	 */
	public PuzzlesPage(Context context) {
		super(context);
		pageContext = context;

		ThirdStatistics.onPageStart(pageContext, "编辑界面首页");
		TongJi.godpolicy.trackScreenView(R.string.页面_拼图_编辑页_主页面, pageContext);
		initWenliData();
		initViews();

		// 监听输入法弹出与收起
		keyBoardWatcher = new KeyBoardWatcher(getContext());
		keyBoardWatcher.addListener(keyBoardListener);
	}

	/**
	 * Only the exit dialog's cancel callback sets it, and nothing resets it. Once it is true,
	 * every later back press in mode 16388 skips the dialog.
	 */
	private boolean isExitConfirmed = false;


	/**
	 * 处理返回按钮
	 *
	 * @return true为已处理
	 */
	@Override
	public boolean handleBack() {
		boolean ret = false;

		// Cleared on every back press, whichever branch runs below.
		TextTempInfo.fontColorChanged = false;
		//收回弹出的编辑菜单（编辑文字页面，颜色选择编辑面板）
		boolean bFilterMenuOpen = ((LongPage) currentPage).isEffectAnimating();
		// isColorPanelShown stays true until the slide-out ends. If the panel is already hidden,
		// the press is still consumed.
		if (isColorPanelShown) {//收颜色面板
			if (colorPanel.getVisibility() == View.VISIBLE) {
				SlibTransAnimation.slideOutBottom(colorPanel, 100, new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						isColorPanelShown = false;
						colorMaskLayout.setVisibility(GONE);
						//recycleBitmap
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								recycleBitmaps();
							}
						});
					}
				});
			}

			ret = true;
		} else if (bFilterMenuOpen) {//效果菜单
			((LongPage) currentPage).hideEffectPanel();
			ret = true;
		} else if (textEditLayout.getVisibility() == View.VISIBLE) {//文字编辑框隐藏
			textEditLayout.setVisibility(GONE);
			if (needScroll) {
				((LongPage) currentPage).slideTextBack();
			}
			// recycleTextEditBitmaps
			textEditor.setContainer2Bg(null, null);
			textEditor.clearImageCache();
			recycleBitmaps();
			hideSoftInput();
			ret = true;
		} else if (waterEditLayout.getVisibility() == View.VISIBLE) {//水印编辑
			waterEditLayout.setVisibility(View.GONE);
			// If the watermark text was emptied, restoreText on the view's addTextInfo brings back
			// the earlier text.
			if ("".equals(waterEditor.getTextString())) {
				if (((LongPage) currentPage).puzzleFrame.puzzlesView.addTextInfo != null) {
					((LongPage) currentPage).puzzleFrame.puzzlesView.addTextInfo.restoreText();
				}
			}
			((LongPage) currentPage).slideWaterBack();
			waterEditor.setContainer2Bg(null, null);
			waterEditor.clearImageCache();
			recycleBitmaps();
			hideSoftInput();
			ret = true;
		} else if (puzzleMode == 16388) {//重新排版
			// onCancel sets isExitConfirmed and then calls onBackPressed again. That second pass
			// skips this dialog and returns false, so the page can close.
			if (!isExitConfirmed) {
				TongJi.track("左上返回按钮");
				// The capture becomes the dialog's backdrop. The dialog's cancel callback is the
				// exit path, and its confirm callback does nothing.
				Bitmap bmp = ScreenCutUtils.captureScreen((Activity) getContext());
				CustomDialog.Listener listener = new CustomDialog.Listener() {
					@Override
					public void onCancel() {
						// Clears all cross-page text and style state, leaves draft mode, removes a
						// non-empty temp draft folder, then runs back handling again.
						isExitConfirmed = true;
						TextTempInfo.memoryTexts.clear();
						TextTempInfo.cachedPuzzles.clear();
						TextTempInfo.inspirationTexts.clear();
						TextTempInfo.waterConfig = null;
						TextTempInfo.colorIndex = -1;
						TextTempInfo.textureIndex = -1;
						TextTempInfo.bgColorIndex = -1;
						TextTempInfo.bgColorString = null;
						TextTempInfo.fontColorChanged = false;
						TextTempInfo.resetStyle = true;
						TextTempInfo.waterColor = null;
						DraftBoxDatas.inDraftMode = false;
						DraftBoxDatas.editingDraftId = null;
						DrawLabelHelper.getInstance().clearLabels();
						// This is the same temp folder that saveDraftAsync(true) writes into and
						// that a successful upload deletes.
						String tempPath = FileUtils.getSdcardPath() + "PocoJane/appdata/DraftBox" + File.separator + "tempDraft";
						File saveTempDraft = new File(tempPath);
						if (saveTempDraft.exists()) {
							if (saveTempDraft.length() > 0) {
								FileUtils.deleteFile(tempPath);
							}
						}
						MainActivity.instance.onBackPressed();
					}

					@Override
					public void onConfirm() {
					}
				};
				CustomDialog dialog = new CustomDialog(getContext(), bmp, "模板尚未保存，是否退出？", "取消", "退出", listener);
				MainActivity.instance.showOverlay(dialog);
				ret = true;
			}

		} else if (polygonTemplate != null) {
			//保存水印颜色
			TextTempInfo.waterColor = polygonTemplate.waterColor;
			//保存水印配置
			if (currentPage != null) {
				// Stores a reference to the live addTextInfo object, so later changes to it are
				// visible through TextTempInfo.waterConfig.
				TextTempInfo.waterConfig = ((LongPage) currentPage).puzzleFrame.puzzlesView.addTextInfo;
			}
			//保存编辑的文字内容
			TextTempInfo.memoryTexts.clear();
			// A text is remembered only when it was edited away from its auto text and is not
			// empty. Example: autoStr "Title" with saveStr "Trip" is kept, while saveStr null, ""
			// or "Title" is skipped. User-name texts go to TextTempInfo.userName instead of
			// memoryTexts.
			int textLength = polygonTemplate.textInfos.size();
			for (int i = 0; i < textLength; i++) {
				String autoStr = polygonTemplate.textInfos.get(i).autoStr;
				String saveStr = polygonTemplate.textInfos.get(i).saveStr;
				String saveTextAlign = polygonTemplate.textInfos.get(i).saveTextAlign;
				String font = polygonTemplate.textInfos.get(i).Font;
				String color = polygonTemplate.textInfos.get(i).FontColor;
				float textSize = polygonTemplate.textInfos.get(i).DefaultSize;
				boolean textSizeChanged = polygonTemplate.textInfos.get(i).isSizeChenged;
				// Built for every text but added only when the condition below holds and the text
				// is not the user name.
				MemoryTextInfo memoryInfo = new MemoryTextInfo();
				memoryInfo.text = saveStr;
				memoryInfo.align = saveTextAlign;
				memoryInfo.font = font;
				memoryInfo.color = color;
				memoryInfo.size = textSize;
				memoryInfo.sizeChanged = textSizeChanged;

				Boolean isUserName = polygonTemplate.textInfos.get(i).isUserName;
				if (saveStr != null && !autoStr.equals(saveStr) && !saveStr.equals("")) {
					// In draft mode the name is also recorded as draftUserName; outside draft mode
					// only userName changes.
					if (isUserName) {
						//更新用户名
						if (DraftBoxDatas.inDraftMode) {
							//草稿
							if (saveStr != TextTempInfo.draftUserName) {
								TextTempInfo.userName = saveStr;
								TextTempInfo.draftUserName = saveStr;
							}
						} else {
							TextTempInfo.userName = saveStr;
						}
					} else {
						TextTempInfo.memoryTexts.add(memoryInfo);
					}
				}

			}
			//保存信息卡数据
			if (polygonTemplate.cardDatas != null && polygonTemplate.cardDatas.size() > 0) {
				// Collects one list of selected card options per card. cardCheckCount ends up
				// holding the last card's count.
				ArrayList<List<CardInfo>> selOpt = new ArrayList<>();
				for (int i = 0; i < polygonTemplate.cardDatas.size(); i++) {
					PolygonCardData cardData = polygonTemplate.cardDatas.get(i);
					TextTempInfo.cardCheckCount = cardData.checkCount;
					selOpt.add(cardData.selOptionKey);
				}

				if (selOpt != null && selOpt.size() > 0) {
					TextTempInfo.selCardInfos = selOpt;
				}
			}

			// Cleared after copying. A later back press reaches this branch again only after
			// polygonTemplate has been set again.
			polygonTemplate = null;
		}

		return ret;
	}


	@Override
	public boolean onActivityStopped() {
		return false;
	}

	/**
	 * Stops the auto-save timer. onActivityResumed starts it again with a 20 s first delay.
	 */
	@Override
	public boolean onActivityPaused() {
		//暂停保存草稿定时器
		stopAutoSave();
		return false;
	}

	@Override
	public boolean onActivityDestroyed() {
		// Drops queued keyboard show and hide runnables so none of them run after destroy.
		pageContext = null;
		mainHandler.removeCallbacksAndMessages(null);
		return false;
	}

	@Override
	public boolean onActivityStarted() {
		return false;
	}

	/**
	 * Restarts the auto-save timer stopped in onActivityPaused, with its first run 20 s later. The
	 * cast requires that loadPage has already created currentPage.
	 */
	@Override
	public boolean onActivityResumed() {
		//启动保存草稿定时器
		startAutoSave(20);
		if (((LongPage) currentPage).puzzleFrame.puzzlesView != null) {
			//从后台切换回来，需要重新绘制
			if (((LongPage) currentPage).puzzleFrame.puzzlesView.getPuzzleDatas().size() > 0) {
				if (((LongPage) currentPage).puzzleFrame.puzzlesView.addTextInfo != null) {
					((LongPage) currentPage).puzzleFrame.puzzlesView.addTextInfo.isDrawn = false;
				}
			}
			((LongPage) currentPage).puzzleFrame.puzzlesView.invalidate();
		}

		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public void onClose() {
		stopAutoSave();
		// Reset here; setImage and onStyleClick set it again from the next template.
		PuzzleConstant.fileTrackingId = "";
		textEditor.clearImageCache();
		// The drawable is removed before its bitmap is recycled, so the view never draws a
		// recycled bitmap.
		setBackgroundDrawable(null);
		if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		if (pageContainer != null) pageContainer.removeAllViews();
		if (colorTask != null) {
			colorTask.cancel(true);
			colorTask = null;
		}
		if (currentPage != null) {
			currentPage.hasContent();
		}
		recycleBitmaps();
		// 清空缓存图片
		XqBitmapManager.clear(logTag, true);
		System.gc();

		if (textEditLayout != null) {
			textEditLayout.setOnClickListener(null);
		}
		if (waterEditLayout != null) {
			waterEditLayout.setOnClickListener(null);
		}
		if (textEditor != null) {
			textEditor.setOnInputListener(null);
			PLog.d(logTag, "置空mOnInputListener");
		}
		textInputListener = null;
		//统计页面结束
		ThirdStatistics.onPageEnd(pageContext, "编辑界面首页");
		LeakWatcher.getInstance(getContext()).watch(this);
		if (keyBoardWatcher != null) {
			keyBoardWatcher.removeListener(null);
			keyBoardWatcher.release();
		}
		keyBoardListener = null;
		if (thumbListener != null) {
			thumbListener = null;
		}
		if (pageCallback != null) {
			pageCallback = null;
		}
		//回收资源
		if (MainActivity.instance.getPageArgs(6) != null && MainActivity.instance.getPageArgs(6).length == 20) {
			Object[] objects = MainActivity.instance.getPageArgs(6);
			if (objects[19] != null && objects[19] instanceof ArrayList) {
				@SuppressWarnings("unchecked")
				ArrayList<PuzzleData> puzzleDatas_3 = (ArrayList<PuzzleData>) objects[19];
				for (int i = 0; i < puzzleDatas_3.size(); i++) {
					PuzzleData puzzleData = puzzleDatas_3.get(i);
					if (puzzleData.mTemplateInfo != null) {
						if (puzzleData.mTemplateInfo.mPolygonImageInfos != null) {
							for (int j = 0; j < puzzleData.mTemplateInfo.mPolygonImageInfos.length; j++) {
								puzzleData.mTemplateInfo.mPolygonImageInfos[j].bmp = null;
								puzzleData.mTemplateInfo.mPolygonImageInfos[j].bmpEff = null;
								puzzleData.mTemplateInfo.mPolygonImageInfos[j].bmpMix = null;
							}
						}

						if (puzzleData.mTemplateInfo.mPolygonWaterInfo != null) {
							puzzleData.mTemplateInfo.mPolygonWaterInfo.waterBitmap = null;
						}

						if (puzzleData.mTemplateInfo.mPolygonVarFgInfos != null) {
							for (int j = 0; j < puzzleData.mTemplateInfo.mPolygonVarFgInfos.length; j++) {
								puzzleData.mTemplateInfo.mPolygonVarFgInfos[j].varFgXqBitmap = null;
							}
						}

						if (puzzleData.mTemplateInfo.mPolygonQrcodeInfos != null) {
							for (int j = 0; j < puzzleData.mTemplateInfo.mPolygonQrcodeInfos.length; j++) {
								puzzleData.mTemplateInfo.mPolygonQrcodeInfos[j].qcodeBitmap = null;
							}
						}

						if (puzzleData.mTemplateInfo.mPolygonCardInfos != null) {
							for (int j = 0; j < puzzleData.mTemplateInfo.mPolygonCardInfos.length; j++) {
								// Card logo bitmaps are cleared from their list before the list
								// reference itself is dropped.
								if (puzzleData.mTemplateInfo.mPolygonCardInfos[j].logoBmps != null) {
									puzzleData.mTemplateInfo.mPolygonCardInfos[j].logoBmps.clear();
								}
								puzzleData.mTemplateInfo.mPolygonCardInfos[j].logoBmps = null;
							}
						}

						if (puzzleData.mTemplateInfo.mPolygonHeaderInfo != null) {
							puzzleData.mTemplateInfo.mPolygonHeaderInfo.headerBitmap = null;
						}

					}
				}
			}
		}

		TextTempInfo.reset();
		pageContext = null;
		XqBitmapManager.clearAll();
	}

	@Override
	public void onRestore() {
	}

	/**
	 * Loads three JSON assets (alpha table, background colors, textures) and turns their leading
	 * entries into parallel resource-id and value arrays. If any asset fails to load, the method
	 * returns early and leaves every array unset.
	 */
	private void initWenliData() {
		ShareData.init((Context) (Activity) getContext());
		// Scaled to the device by Utils.getRealPixel before any view is laid out with it.
		topBarHeight = Utils.getRealPixel(90);
		// 读取 json 数据
		String fitlerFile = "data/wenli/color_texture_alpha.json";
		alphaInfos = WenliUtils.loadSelectAlphaList(getContext(), fitlerFile);

		fitlerFile = "data/wenli/new_JNEColorInfo.json";
		bgColorInfo = WenliUtils.loadBgColorInfo(getContext(), fitlerFile);

		fitlerFile = "data/wenli/new_JNETextureInfo.json";
		textureInfos = WenliUtils.loadTextureList(getContext(), fitlerFile);
		if (null == alphaInfos || null == bgColorInfo || null == textureInfos) {
			return;
		}


		colorCount = 0;
		if (null != bgColorInfo) {
			for (ColorRGBStringArrayInfo sa : bgColorInfo.getColorRGBStringArray()) {
				// The first "vip" entry ends the count, so unlocked entries that come after it get
				// no button.
				if ("vip".equals(sa.getLock())) {
					break;
				}
				colorCount++;
			}
		}

		colorIconRes = new int[colorCount];
		colorHighlightRes = new int[colorCount];
		colorValues = new int[colorCount];
		if (null != bgColorInfo) {
			for (int i = 0; i < colorCount; i++) {
				colorIconRes[i] = WenliUtils.getDrawableId(getContext().getResources(), bgColorInfo.getColorRGBStringArray().get(i).getColorIcon(), MainActivity.instance.getPackageName());
				colorHighlightRes[i] = WenliUtils.getDrawableId(getContext().getResources(), bgColorInfo.getColorRGBStringArray().get(i).getColorHgihlightIcon(), MainActivity.instance.getPackageName());
				// Adds an opaque alpha to a six-digit hex color. Example: "ff000000" plus "3a7bd5"
				// is 0xff3a7bd5; the int cast keeps those bits, so the result is a negative int.
				colorValues[i] = (int) ((Long.parseLong("ff000000", 16) + Long.parseLong(bgColorInfo.getColorRGBStringArray().get(i).getColorRGBString(), 16)));
			}
		}

		textureCount = 0;
		if (null != textureInfos) {
			for (TextureICONinfo i : textureInfos) {
				if (i.getLock().equals("vip")) {
					break;
				}
				textureCount++;
			}
		}
		textureIconRes = new int[textureCount];
		textureHighlightRes = new int[textureCount];
		textureImageRes = new int[textureCount];
		for (int i = 0; i < textureCount; i++) {
			textureIconRes[i] = WenliUtils.getDrawableId(getContext().getResources(), textureInfos.get(i).getTextureIcon(), MainActivity.instance.getPackageName());
			textureHighlightRes[i] = WenliUtils.getDrawableId(getContext().getResources(), textureInfos.get(i).getTextureHgihlightIcon(), MainActivity.instance.getPackageName());
			// Texture 0 has no image. The click handlers and buildParamsMap treat index 0 as plain
			// color and pass -1 without reading this slot.
			if (i == 0) {
				textureImageRes[0] = -1;
			} else {
				textureImageRes[i] = WenliUtils.getDrawableId(getContext().getResources(), textureInfos.get(i).getTextureImageName(), MainActivity.instance.getPackageName());
			}
		}

		// Copied from the whole font-color list, not only the first colorCount entries, so it can
		// be longer than colorValues. blendModes below is filled the same way.
		fontColors = new String[bgColorInfo.getColorFontColorArray().size()];
		for (int i = 0; i < bgColorInfo.getColorFontColorArray().size(); i++) {
			fontColors[i] = bgColorInfo.getColorFontColorArray().get(i);
		}
		blendModes = new String[bgColorInfo.getColorTextureBlendModeArray().size()];
		for (int i = 0; i < bgColorInfo.getColorTextureBlendModeArray().size(); i++) {
			blendModes[i] = bgColorInfo.getColorTextureBlendModeArray().get(i);
		}
	}


	/**
	 * Adds views in z-order: background, top bar, page container, edit layers, then the color
	 * panel. In a FrameLayout, later layers cover earlier ones when shown.
	 */
	private void initViews() {
		//关闭缓存
		XqBitmapManager.setCacheEnabled(false);
		TongJi.track("拼图制作");
		// background
		backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.puzzle_bg);
		setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));

		// top bar
		initTopBar();

		// page container
		pageContainer = new FrameLayout(getContext());
		// The container fills the screen below the top bar. Example: a 1920 px screen and a 135 px
		// bar give a 1785 px container, pushed down by an equal topMargin.
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ShareData.screenWidth, ShareData.screenHeight - topBarHeight);
		flp.gravity = Gravity.LEFT | Gravity.TOP;
		flp.topMargin = topBarHeight;
		pageContainer.setLayoutParams(flp);
		addView(pageContainer);

		// 编辑文字的样式页面
		initEditLayouts();

		// color panel
		initColorPanel();
	}

	/*
	 * 初始化topbar
	 */
	private void initTopBar() {
		// Cancel sits on the left, the title in the center and ok on the right. Both buttons share
		// clickListener, which tells them apart by reference.
		topBar = new RelativeLayoutX(getContext());
		BitmapDrawable bd = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.main_topbar_bg_fill));
		bd.setTileModeX(TileMode.REPEAT);
		topBar.setBackgroundDrawable(bd);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topBarHeight);
		flp.gravity = Gravity.LEFT | Gravity.TOP;
		topBar.setLayoutParams(flp);
		addView(topBar);

		cancelBtn = new ImageViewX(getContext());
		cancelBtn.setImageResource(R.drawable.puzzles_cancel_btn);
		RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp2.topMargin = ShareData.getRealPixel(3);
		cancelBtn.setLayoutParams(rlp2);
		topBar.addView(cancelBtn);
		cancelBtn.setOnClickListener(clickListener);

		titleText = new TextView(getContext());
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		titleText.setTextColor(0xffffffff);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		rlp.leftMargin = ShareData.getRealPixel(103);
		titleText.setLayoutParams(rlp);
		titleText.setText("Jane/简·拼");
		topBar.addView(titleText);

		okBtn = new ImageViewX(getContext());
		okBtn.setId(101);
		okBtn.setImageResource(R.drawable.puzzles_ok_btn);
		RelativeLayout.LayoutParams rlp3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		okBtn.setLayoutParams(rlp3);
		okBtn.setPadding(Utils.getRealPixel(30), Utils.getRealPixel(3), Utils.getRealPixel(15), Utils.getRealPixel(3));
		topBar.addView(okBtn);
		okBtn.setOnClickListener(clickListener);
	}

	/**
	 * 编辑文字相关的VIEW
	 */
	private void initEditLayouts() {
		// 文字编辑页
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// Each editor sits at the bottom of a full-screen layer that starts hidden. A tap on the
		// layer outside the editor goes to clickListener, which closes the layer much like back
		// does.
		textEditLayout = new RelativeLayoutX(getContext());
		textEditLayout.setOnClickListener(clickListener);
		textEditLayout.setVisibility(View.GONE);
		addView(textEditLayout, layoutParams);
		// 文字编辑
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		textEditor = new WatermatkEditText(getContext());
		textEditor.setId(1001);
		// textInputListener already holds its listener here, because instance field initializers
		// run before the constructor body that calls this method.
		textEditor.setOnInputListener(textInputListener);
		textEditLayout.addView(textEditor, layoutParams1);

		// 水印编辑页
		FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		waterEditLayout = new RelativeLayoutX(getContext());
		waterEditLayout.setOnClickListener(clickListener);
		waterEditLayout.setVisibility(View.GONE);
		addView(waterEditLayout, layoutParams2);
		// 水印编辑
		RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		waterEditor = new WaterAddEditText(getContext());
		waterEditor.setId(10012);
		waterEditor.setOnInputListener(waterInputListener);
		waterEditLayout.addView(waterEditor, layoutParams3);
	}

	/**
	 * Indexed by texture index. Each button's id equals its index, and textureClickListener reads
	 * that id back.
	 */
	private ArrayList<CircleButtonV2> textureButtons;
	private ElasticHorizontalScrollView textureScrollView;
	/**
	 * Buttons taken from colorBarLayout, indexed like colorValues and fontColors.
	 */
	private ArrayList<CircleButtonLayout> colorButtons;
	/**
	 * Full-screen layer holding colorPanel. A tap on it outside the panel hides the panel.
	 */
	private FrameLayout colorMaskLayout;
	private LinearLayout backLayout;
	private ImageView backImage;
	private LinearLayout colorPanel;// 整个颜色面板
	private PuzzleColorBarLayout colorBarLayout;

	/**
	 * 初始化背景颜色框
	 */
	private void initColorPanel() {
		// mask layout
		colorMaskLayout = new FrameLayout(getContext());
		// The panel stacks, top to bottom: a top image, a back-arrow row, a center image, the
		// color grid, a bottom image and a horizontally scrolling texture row. colorBarLayout
		// builds the color buttons from the arrays filled by initWenliData.
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		colorMaskLayout.setVisibility(View.GONE);
		colorMaskLayout.setOnClickListener(clickListener);
		addView(colorMaskLayout, flp);

		// 设置页面
		colorPanel = new LinearLayout(getContext());
		FrameLayout.LayoutParams flp2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		flp2.gravity = Gravity.BOTTOM;
		colorPanel.setOrientation(LinearLayout.VERTICAL);
		colorPanel.setVisibility(View.GONE);
		colorMaskLayout.addView(colorPanel, flp2);
		// 上部分logo
		ImageView topLogo = new ImageView(getContext());
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		topLogo.setImageResource(R.drawable.choose_bgcolor_top);
		topLogo.setScaleType(ScaleType.FIT_XY);
		colorPanel.addView(topLogo, llp);

		// 返回图标
		backLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams llp3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		llp3.gravity = Gravity.CENTER;
		backLayout.setOrientation(LinearLayout.VERTICAL);
		colorPanel.addView(backLayout, llp3);
		backLayout.setOnClickListener(clickListener);

		// 返回图标
		backImage = new ImageView(getContext());
		LinearLayout.LayoutParams llp4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		backImage.setScaleType(ScaleType.CENTER_INSIDE);
		backImage.setImageResource(R.drawable.exit_back_down);
		backLayout.addView(backImage, llp4);

		ImageView topLogo1 = new ImageView(getContext());
		LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		topLogo1.setImageResource(R.drawable.choose_bg_color_center);
		topLogo1.setScaleType(ScaleType.FIT_XY);
		colorPanel.addView(topLogo1, llp1);

		// 颜色部分
		colorBarLayout = new PuzzleColorBarLayout(getContext(), colorIconRes, colorHighlightRes, colorClickListener);
		colorBarLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams llpcolorContain = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel(314));
		llpcolorContain.gravity = Gravity.CENTER_VERTICAL;
		colorPanel.addView(colorBarLayout, llpcolorContain);
		colorButtons = colorBarLayout.getCirColorBts();
		// <--down
		ImageView bottomLogo = new ImageView(getContext());
		LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		bottomLogo.setScaleType(ScaleType.FIT_XY);
		bottomLogo.setImageResource(R.drawable.choose_bg_color_down);
		colorPanel.addView(bottomLogo, llp2);

		// Scrollview--down
		textureScrollView = new ElasticHorizontalScrollView(getContext());
		LinearLayout.LayoutParams llp5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textureScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		textureScrollView.setHorizontalScrollBarEnabled(false);
		colorPanel.addView(textureScrollView, llp5);
		LinearLayout layout = new LinearLayout(getContext());
		LinearLayout.LayoutParams llp6 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		textureScrollView.addView(layout, llp6);
		textureScrollView.setContent(layout);
		textureButtons = new ArrayList<CircleButtonV2>();
		for (int i = 0; i < textureIconRes.length; i++) {
			// Each texture button is a square one seventh of the screen width, and the first and
			// last buttons get half a button of outer margin. Example: a 1080 px screen gives 154
			// px buttons with 77 px end margins.
			LinearLayout.LayoutParams llp7 = new LinearLayout.LayoutParams(Utils.getScreenWidth() / 7, Utils.getScreenWidth() / 7);
			CircleButtonV2 cicone = new CircleButtonV2(getContext(), textureIconRes[i], textureHighlightRes[i]);
			// The id doubles as the texture index read back in textureClickListener and
			// buildParamsMap.
			cicone.setId(i);
			textureButtons.add(cicone);
			if (i == 0) {
				llp7.leftMargin = (Utils.getScreenWidth() / 7) / 2;
			} else if (i == (textureIconRes.length - 1)) {
				llp7.rightMargin = (Utils.getScreenWidth() / 7) / 2;
			}
			cicone.setClickListener(textureClickListener);
			layout.addView(cicone, llp7);
		}
	}

	/**
	 * Changes only the cancel button's image.
	 */
	public void setCanclBtnRes() {
		cancelBtn.setImageResource(R.drawable.puzzles_beauty_cancel_btn);
	}

	/**
	 * Routes editor events to polygonTemplate.textInfos at editingIndex and refreshes the page
	 * after each change. Every callback except onTextChange indexes textInfos without a range
	 * check, so each depends on openTextEditor having set editingIndex.
	 */
	OnInputListener textInputListener = new OnInputListener() {

		@Override
		public void onCancel() {
			//保存之前的编辑文字
			String newStr = textEditor.getTextString();
			hideSoftInput();
			//隐藏编辑文字的页面
			textEditLayout.setVisibility(View.GONE);
			if (TextUtils.equals(newStr, "")) {
				polygonTemplate.textInfos.get(editingIndex).saveStr = newStr;
				polygonTemplate.textInfos.get(editingIndex).mChangText = true;
				currentPage.refresh();
			} else {
				polygonTemplate.textInfos.get(editingIndex).saveStr = newStr;
				polygonTemplate.textInfos.get(editingIndex).mChangText = true;
				currentPage.refresh();
			}

			if (needScroll) {
				((LongPage) currentPage).slideTextBack();
			}
			// Same teardown as a tap outside the editor: detach the captured backgrounds, then
			// recycle them.
			textEditor.setContainer2Bg(null, null);
			textEditor.clearImageCache();
			recycleBitmaps();
		}

		@Override
		public void onTextChange(String str) {
			textEditLayout.setVisibility(View.VISIBLE);
			if (polygonTemplate != null && editingIndex < polygonTemplate.textInfos.size()) {
				polygonTemplate.textInfos.get(editingIndex).isTextChenged = true;
				if (TextUtils.equals(str, "")) {
					polygonTemplate.textInfos.get(editingIndex).saveStr = str;
					polygonTemplate.textInfos.get(editingIndex).mChangText = true;
					currentPage.refresh();
				} else {
					polygonTemplate.textInfos.get(editingIndex).saveStr = str;
					polygonTemplate.textInfos.get(editingIndex).mChangText = true;
					currentPage.refresh();
				}
			}
		}

		@Override
		public void onHideKeyboard() {
			hideSoftInput();
		}

		@Override
		public void onSizeChange(float size) {
			polygonTemplate.textInfos.get(editingIndex).DefaultSize = size;
			polygonTemplate.textInfos.get(editingIndex).mChangSize = true;
			polygonTemplate.textInfos.get(editingIndex).isSizeChenged = true;
			hideSoftInput();
			currentPage.refresh();
		}

		@Override
		public void onFontChange(String str, boolean isDown) {
			polygonTemplate.textInfos.get(editingIndex).Font = str;
			polygonTemplate.textInfos.get(editingIndex).downFont = isDown;
			polygonTemplate.textInfos.get(editingIndex).mChangFont = true;
			hideSoftInput();
			currentPage.refresh();
		}

		@Override
		public void onColorChange(String colorStr) {
			polygonTemplate.textInfos.get(editingIndex).FontColor = colorStr;
			polygonTemplate.textInfos.get(editingIndex).mChangeColor = true;
			isFontColorChanged = true;
			TextTempInfo.fontColorChanged = isFontColorChanged;
			currentPage.refresh();
		}

		@Override
		public void onShowKeyboard() {
			showSoftInput();
		}

		@Override
		public void onStateChange(boolean show) {

		}
	};

	/**
	 * Mirrors each watermark edit onto the view's addTextInfo. When addTextInfo is null, the view
	 * is left untouched and only the keyboard and layer handling run.
	 */
	OnInputListener waterInputListener = new OnInputListener() {

		@Override
		public void onCancel() {
			// Pushes the final text to the view. If that text is empty, restoreText brings back
			// the earlier one. The layer then closes and the frame slides back.
			String oldStr = waterEditor.getTextString();
			if (((LongPage) currentPage).puzzleFrame.puzzlesView.addTextInfo != null) {
				((LongPage) currentPage).puzzleFrame.puzzlesView.addTextInfo.setText(oldStr);
			}
			if ("".equals(oldStr)) {
				if (((LongPage) currentPage).puzzleFrame.puzzlesView.addTextInfo != null) {
					((LongPage) currentPage).puzzleFrame.puzzlesView.addTextInfo.restoreText();
				}
			}
			hideSoftInput();
			waterEditLayout.setVisibility(View.GONE);
			((LongPage) currentPage).slideWaterBack();
		}

		@Override
		public void onTextChange(String str) {
			waterEditLayout.setVisibility(View.VISIBLE);
			if (((LongPage) currentPage).puzzleFrame.puzzlesView.addTextInfo != null) {
				((LongPage) currentPage).puzzleFrame.puzzlesView.addTextInfo.setText(str);
			}
		}

		@Override
		public void onHideKeyboard() {
			hideSoftInput();
		}

		@Override
		public void onSizeChange(float size) {
			if (((LongPage) currentPage).puzzleFrame.puzzlesView.addTextInfo != null) {
				((LongPage) currentPage).puzzleFrame.puzzlesView.addTextInfo.setTextSize(size);
			}
			hideSoftInput();
		}

		@Override
		public void onFontChange(String str, boolean isDown) {
			if (((LongPage) currentPage).puzzleFrame.puzzlesView.addTextInfo != null) {
				((LongPage) currentPage).puzzleFrame.puzzlesView.addTextInfo.setFont(str);
			}
			hideSoftInput();
		}

		@Override
		public void onColorChange(String colorStr) {
			if (((LongPage) currentPage).puzzleFrame.puzzlesView.addTextInfo != null) {
				((LongPage) currentPage).puzzleFrame.puzzlesView.addTextInfo.setColor(colorStr);
			}
		}

		@Override
		public void onShowKeyboard() {
			showSoftInput();
		}

		@Override
		public void onStateChange(boolean bStart) {
			if (((LongPage) currentPage).puzzleFrame.puzzlesView.addTextInfo != null) {
				((LongPage) currentPage).puzzleFrame.puzzlesView.addTextInfo.setSwitch(bStart);
			}
		}
	};

	/**
	 * 弹出输入法
	 */
	private void showSoftInput() {
		// toggleSoftInput flips the keyboard's current state rather than only showing it. The call
		// is posted, so it runs after the current event finishes.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				}
			}
		});
	}

	/**
	 * 隐藏输入法
	 */
	private void hideSoftInput() {
		// Delayed 200 ms, so a show request posted right after this call runs before the hide.
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Utils.hideInput(getContext(), getApplicationWindowToken());
			}
		}, 200);
	}

	/**
	 * 保存，忽略异常
	 */
	private void saveSafely() {
		// Runs save() and only prints an exception, so onTimelineSave never passes a
		// RemoteException on.
		try {
			save();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存草稿
	 *
	 * @param isTempSave 是否为临时草稿
	 */
	private void saveDraftAsync(final boolean isTempSave) {
		// canSave allows one draft save at a time. It becomes true again through showDraftList,
		// the low-storage path or onDraftSave. Outside draft mode the new folder becomes
		// editingDraftId. In draft mode the draft is written into a fresh folder and, for a full
		// save, the old folder is deleted afterwards.
		if (canSave) {
			canSave = false;
			//保存草稿
			if (isTempSave) {//保存临时草稿
				// Runs on the caller's thread, which is the Timer thread for auto-saves, and
				// removes the previous temp draft before a new one is written.
				String path = FileUtils.getSdcardPath() + "PocoJane/appdata/DraftBox" + File.separator + "tempDraft";
				File saveTempDraft = new File(path);
				if (saveTempDraft.exists()) {
					if (saveTempDraft.length() > 0) {
						FileUtils.deleteFile(path);
					}
				}
			}
			//非草稿箱打开到编辑页面时新保存
			if (!DraftBoxDatas.inDraftMode) {
				// A new draft is written only when free storage exceeds Constant.minDraftSpace.
				// Otherwise nothing runs and canSave is set back to true.
				if (SDCardUtils.getAvailableSize() > Constant.minDraftSpace) {
					// Worker thread: chooses the subfolder, picks a folder name, writes through
					// saveDraftData and then calls showDraftList. All of it runs inside draftLock,
					// so a timer save and a manual save never write at the same time.
					new Thread(new Runnable() {
						@Override
						public void run() {
							synchronized (draftLock) {
							String subFolder;
							if (isTempSave) {
								//保存临时草稿
								subFolder = "tempDraft/";
							} else {
								//保存草稿箱
								DraftBoxDatas.inDraftMode = true;
								// A full save switches into draft mode and stops auto-save, so the
								// next save takes the overwrite branch below.
								DraftBoxData.draftSaved = true;
								stopAutoSave();
								subFolder = "";
							}
							//生成大草稿文件夹名
							String bigFolderName = DraftBoxDatas.editingDraftId = DraftBoxUtils.newFolderName();

							// In this branch the new folder name also becomes editingDraftId. A
							// later save then takes the draft-mode branch and overwrites this
							// draft.
							if (((LongPage) currentPage).puzzleFrame != null) {
								//保存草稿到草稿箱
								saveDraftData(isTempSave, bigFolderName, subFolder);
							}
							//清除记录
							if (isTempSave) {
								// Removes the SaveDatas entry that saveDraftData just appended, so
								// temp drafts do not stay in saveDatasList.
								if (DraftBoxData.saveDatasList.size() - 1 >= 0) {
									DraftBoxData.saveDatasList.remove(DraftBoxData.saveDatasList.size() - 1);
								}
							}
							//发送草稿list
							showDraftList(isTempSave);
							}
						}
					}).start();
				} else {
					canSave = true;
				}
			} else {//草稿箱打开到编辑页面时保存(会覆盖原草稿)
				new Thread(new Runnable() {
					@Override
					public void run() {
						synchronized (draftLock) {
						String subFolder;
						if (isTempSave) {
							//保存临时草稿
							subFolder = "tempDraft/";
						} else {
							//保存草稿箱
							DraftBoxData.draftSaved = true;
							stopAutoSave();
							subFolder = "";
						}
						//生成大草稿文件夹名
						String bigFolderName = DraftBoxUtils.newFolderName();
						if (((LongPage) currentPage).puzzleFrame != null) {
							//保存草稿到草稿箱
							saveDraftData(isTempSave, bigFolderName, subFolder);
							if (!isTempSave) {
								//删除原草稿
								DraftBoxUtils.deleteDraft(DraftBoxDatas.editingDraftId, FileUtils.getSdcardPath() + "PocoJane/appdata/DraftBox" + File.separator + DraftBoxDatas.editingDraftId + File.separator);
							}
							if (!isTempSave) {
								DraftBoxDatas.inDraftMode = true;
								DraftBoxDatas.editingDraftId = bigFolderName;
							}
							if (isTempSave) {
								// Removes the entry that saveDraftData appended for this temp
								// save.
								DraftBoxData.saveDatasList.remove(DraftBoxData.saveDatasList.size() - 1);
							}
						}
						//发送草稿list
						showDraftList(isTempSave);
						}
					}
				}).start();
			}
		}
	}

	/**
	 * For a full save, it reloads the draft list on the calling thread. On the main thread it then
	 * updates the save overlay, pops it with onBackPressed, deletes the temp draft and opens
	 * DraftListPage2. Both paths re-enable canSave.
	 */
	public void showDraftList(boolean isTempSave) {
		if (!isTempSave) {
			DraftBoxUtils.loadDraftList();
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					IPage page = MainActivity.instance.getTopOverlayPage();
					if (page instanceof SaveBtnsPage) {
						((SaveBtnsPage) page).setSaveStatue();
					}
					MainActivity.instance.onBackPressed();
					DraftListPage2 draftListPage = new DraftListPage2(pageContext, rotationImgs.length, false, thumbListener);
					draftListPage.setReloadAsynchPicListener(reloadListener);
					canSave = true;
					DraftBoxData.needRefresh = false;
					//删除临时保存的草稿
					FileUtils.deleteFile(FileUtils.getSdcardPath() + "PocoJane/appdata/DraftBox" + File.separator + "tempDraft");
					MainActivity.instance.showOverlay(draftListPage);
				}
			});
		} else {
			canSave = true;
		}
	}

	/**
	 * Lets the draft list ask the current page to reload its pictures.
	 */
	private DraftListPage2.ReloadAsynchPicListener reloadListener = new DraftListPage2.ReloadAsynchPicListener() {
		@Override
		public void onReload() {
			currentPage.reloadPictures();
		}
	};

	private void saveDraftData(boolean isTempSave, String bigFolderName, String subFolder) {
		// Writes one draft. Each puzzle in the view gets a LongTemplateDraftData in its own small
		// folder under DraftBox/subFolder/bigFolderName/. The method also records a SaveDatas
		// entry, saves labels, writes a thumbnail for full saves, and writes
		// templateJoinDraftData.json. For full saves, pictures are copied into each small folder
		// and their paths are rewritten to those copies before the JSON is written.
		if (currentPage != null && ((LongPage) currentPage).puzzleFrame != null) {
			List<PuzzleData> puzzleDatas = ((LongPage) currentPage).puzzleFrame.puzzlesView.getPuzzleDatas();
			ArrayList<LongTemplateDraftData> listData = new ArrayList<LongTemplateDraftData>();
			for (int i = 0; i < puzzleDatas.size(); i++) {
				LongTemplateDraftData data = new LongTemplateDraftData();
				//单个草稿数据文件夹名
				data.smallFolderName = DraftBoxUtils.newFolderName();
				// A puzzle without a template preview is saved with an empty json id.
				data.jsonID = puzzleDatas.get(i).mStyleBean.templatePreview != null ? puzzleDatas.get(i).mStyleBean.templatePreview.getFile_tracking_id() : "";
				data.mRotationImg = puzzleDatas.get(i).mRotationImg;
				data.mTemplateInfoDraft.mTemplate = puzzleDatas.get(i).mTemplateInfo.mTemplate;
				data.mTemplateInfoDraft.mPolygonImageInfos = puzzleDatas.get(i).mTemplateInfo.mPolygonImageInfos;
				data.mTemplateInfoDraft.mPolygonWaterInfo = puzzleDatas.get(i).mTemplateInfo.mPolygonWaterInfo;
				data.mTemplateInfoDraft.mPolygonVarFgInfos = puzzleDatas.get(i).mTemplateInfo.mPolygonVarFgInfos;
				//保存前更新水印的状态
				if (((LongPage) currentPage).puzzleFrame.puzzlesView.addTextInfo != null) {
					if (((LongPage) currentPage).puzzleFrame.puzzlesView.addTextInfo.changed) {
						((LongPage) currentPage).puzzleFrame.puzzlesView.addTextInfo.changed = false;
					}
				}
				if (((LongPage) currentPage).puzzleFrame.puzzlesView.addTextInfo != null) {
					if (!((LongPage) currentPage).puzzleFrame.puzzlesView.addTextInfo.isDrawn && !isTempSave) {
						((LongPage) currentPage).puzzleFrame.puzzlesView.addTextInfo.isDrawn = true;
					}
				}

				listData.add(data);
			}
			//保存模板信息
			for (int i = 0; i < listData.size(); i++) {
				//小草稿文件夹路径
				String smallFolderName = listData.get(i).smallFolderName;
				// Example: subFolder "tempDraft/", big folder A and small folder B give
				// DraftBox/tempDraft/A/B/ under the sdcard path. The JSON then goes to B.json
				// inside that folder.
				String smallFolderPath = FileUtils.getSdcardPath() + "PocoJane/appdata/DraftBox" + File.separator + subFolder + bigFolderName + "/" + smallFolderName + File.separator;
				if (!isTempSave) {
					//拷贝模板图片
					for (int j = 0; j < listData.get(i).mTemplateInfoDraft.mPolygonImageInfos.length; j++) {
						DraftBoxUtils.copyImage(listData.get(i).mTemplateInfoDraft.mPolygonImageInfos[j].img, getContext(), smallFolderPath);
					}
					//修改加载方式到跟路径保持一致
					for (int j = 0; j < listData.get(i).mRotationImg.length; j++) {
						String copyFileName = listData.get(i).mRotationImg[j].pic;
						if (copyFileName != null && !copyFileName.equals("")) {
							// The new name is the old file name with its extension replaced by
							// .img: "/a/b/photo.jpg" becomes "photo.img" in the small folder. If
							// the last '/' comes after the last '.', as in "/a.b/photo", the path
							// is left unchanged. These arrays belong to the live puzzles, so the
							// puzzles in the view also point at the draft copies afterwards.
							int startIndex = listData.get(i).mRotationImg[j].pic.lastIndexOf('/');
							int endIndex = listData.get(i).mRotationImg[j].pic.lastIndexOf('.');
							if (startIndex < endIndex) {
								String fileName = copyFileName.substring(startIndex + 1, endIndex) + ".img";
								listData.get(i).mRotationImg[j].pic = FileUtils.getSdcardPath() + "PocoJane/appdata/DraftBox" + File.separator + subFolder + bigFolderName + File.separator + listData.get(i).smallFolderName + File.separator + fileName;
							}
						}
					}
					//修改加载方式到跟路径保持一致
					for (int j = 0; j < listData.get(i).mTemplateInfoDraft.mPolygonImageInfos.length; j++) {
						String imageName = listData.get(i).mTemplateInfoDraft.mPolygonImageInfos[j].img.pic;
						if (imageName != null && !imageName.equals("")) {
							int startIndex = listData.get(i).mTemplateInfoDraft.mPolygonImageInfos[j].img.pic.lastIndexOf('/');
							int endIndex = listData.get(i).mTemplateInfoDraft.mPolygonImageInfos[j].img.pic.lastIndexOf('.');
							if (startIndex < endIndex) {
								String fileName = imageName.substring(startIndex + 1, endIndex) + ".img";
								listData.get(i).mTemplateInfoDraft.mPolygonImageInfos[j].img.pic = FileUtils.getSdcardPath() + "PocoJane/appdata/DraftBox" + File.separator + subFolder + bigFolderName + File.separator + listData.get(i).smallFolderName + File.separator + fileName;
							}
						}
					}
				}
				DraftBoxUtils.writeDraftData(listData.get(i), smallFolderPath + smallFolderName + ".json");
			}
			//保存草稿箱里面的列表分页信息
			DraftBoxData.SaveDatas saveDatas = new DraftBoxData.SaveDatas();
			// setDrafBoxRestore reads isLong back to choose this format's restore path over
			// OldDraftDoxUtils.
			saveDatas.isLong = true;
			saveDatas.id = bigFolderName;
			// The current color, texture and font-color choices are stored so that a restore can
			// pass them back to setImage.
			saveDatas.colorIndex = selectedColorIndex;
			saveDatas.textureIndex = selectedTextureIndex;
			saveDatas.bgColorIndex = selectedBgColorIndex;
			saveDatas.bgColorString = bgColorString;
			saveDatas.fontColorChanged = isFontColorChanged;
			// The snapshot path never includes subFolder. saveThumb is only called for
			// non-temporary saves.
			saveDatas.imagePath = FileUtils.getSdcardPath() + "PocoJane/appdata/DraftBox" + File.separator + bigFolderName + File.separator + "templateJoinDraftImg.img";
			saveDatas.longDatas = listData;
			DraftBoxData.saveDatasList.add(saveDatas);
			if (listData.size() > 0 && listData.get(0) != null) {
				// Element 9 of page args slot 40 is replaced with the first puzzle's pictures
				// (draft paths for a full save), so that list matches the draft.
				Object[] object = MainActivity.instance.getPageArgs(40);
				if (object != null) {
					object[9] = null;
					List<ImageInfo> list = new ArrayList<ImageInfo>();
					for (int i = 0; i < listData.get(0).mRotationImg.length; i++) {
						ImageInfo imageInfo = new ImageInfo();
						imageInfo.setPath(listData.get(0).mRotationImg[i].pic);
						imageInfo.setRotation(listData.get(0).mRotationImg[i].rotation);
						list.add(imageInfo);
					}
					object[9] = list;
				}
			}

			//复制贴纸文件
			try {
				// Labels go under the same subfolder and big folder. An IOException is only
				// printed, and the list file is still written.
				DrawLabelHelper.getInstance().saveLabels(subFolder + bigFolderName);
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			//合成草稿箱图片
			if (!isTempSave && currentPage != null) {
				((LongPage) currentPage).saveThumb(bigFolderName, FileUtils.getSdcardPath() + "PocoJane/appdata/DraftBox" + File.separator + bigFolderName + "/templateJoinDraftImg.img");
			}
			//保存草稿箱列表
			DraftBoxUtils.writeDraftList(bigFolderName, FileUtils.getSdcardPath() + "PocoJane/appdata/DraftBox/" + subFolder + bigFolderName + "/templateJoinDraftData.json");
		}
	}

	/**
	 * 处理保存按钮点击事件
	 */
	public void save() throws RemoteException {
		// Starts an image save only when the page is ready. It recycles edit captures, asks
		// LongPage.saveImage to render, and resets the cross-page style so the next template
		// starts from its own. Results come back through pageCallback. If the page is not ready,
		// isSaving stays true until the next SaveBtnsPage callback clears it.
		if (!isSaving) {
			isSaving = true;

			if (null != currentPage && currentPage.ready) {
				//回收点击编辑传入过来的图
				recycleBitmaps();
				((LongPage) currentPage).saveImage(0, 0, 0, null, false);
				TextTempInfo.colorIndex = -1;
				TextTempInfo.textureIndex = -1;
				TextTempInfo.bgColorIndex = -1;
				TextTempInfo.bgColorString = null;
				TextTempInfo.fontColorChanged = true;
				TextTempInfo.resetStyle = true;
			}
			TongJi.track("拼图制作/右上角保存按钮");
		}
	}

	/**
	 * Applies a background color and texture on the AsyncTask worker thread. The params are, in
	 * order: texture image id, color, blend mode, alpha, width and height. applyColors swaps the
	 * first two when calling setColorAndWenli, ignores the last two and returns null.
	 */
	private class ColorAndWenliTask extends AsyncTask<Object, Void, HashMap<String, Bitmap>> {

		@Override
		protected HashMap<String, Bitmap> doInBackground(Object... params) {
			// 更换背景色
			return applyColors(params);
		}

		protected HashMap<String, Bitmap> applyColors(Object... params) {
			// 更换背景色
			if (currentPage instanceof LongPage) {
				((LongPage) currentPage).setColorAndWenli((Integer) params[1], (Integer) params[0], (String) params[2], (Float) params[3]);
			}

			return null;
		}
	}

	/**
	 * StyleBean of the template on screen. buildStyleParams reads its bgcolor, and pageCallback
	 * maps its theme to the upload category.
	 */
	private StyleBean currentStyle = null;
	/**
	 * Set by onStyleClick just before loadPage, passed to LongPage as "isSetTemple", and cleared
	 * in buildStyleParams, so it holds for one load only.
	 */
	private boolean isSetTemplate = false;
	/**
	 * Returned by pageCallback.isEnabled. It is true only after a timeline save was chosen, and
	 * false for local and draft saves.
	 */
	private boolean isSavingDraft = false;

	/**
	 * Restores a draft into the page. If SaveDatas has isLong, every puzzle is rebuilt through
	 * DraftBoxUtils.toPuzzleData, the view's puzzles are replaced, and setImage runs per puzzle
	 * with the saved style. Otherwise OldDraftDoxUtils loads a single puzzle, and its style comes
	 * from that class's static fields. Both paths refresh page args slot 40 with the first
	 * puzzle's pictures and style.
	 */
	public void setDrafBoxRestore(StyleBean info, String folderPath, boolean isTempPath) {
		// isTempPath selects the tempDraft/ subfolder that temp saves write into.
		DraftBoxData.SaveDatas saveDatas = DraftBoxUtils.readSaveDatas(folderPath, isTempPath ? "tempDraft/" : "");
		if (saveDatas != null && saveDatas.isLong) {
			if (currentPage != null && currentPage instanceof LongPage) {
				if (((LongPage) currentPage).puzzleFrame.puzzlesView != null) {
					((LongPage) currentPage).puzzleFrame.puzzlesView.clearPuzzles();
					((LongPage) currentPage).puzzleFrame.puzzlesView.setReplacePuzzleData(null);
				}
			}
			List<PuzzleData> datas = new ArrayList<PuzzleData>();
			// longDatas must hold at least one puzzle, because the first one is read without a
			// check below.
			for (int i = 0; i < saveDatas.longDatas.size(); i++) {
				datas.add(DraftBoxUtils.toPuzzleData(getContext(), saveDatas.longDatas.get(i)));
			}
			Object[] objects = MainActivity.instance.getPageArgs(40);
			if (objects != null) {
				objects[9] = null;
				List<ImageInfo> list = new ArrayList<ImageInfo>();
				for (int i = 0; i < datas.get(0).mRotationImg.length; i++) {
					ImageInfo imageInfo = new ImageInfo();
					imageInfo.setPath(datas.get(0).mRotationImg[i].pic);
					imageInfo.setRotation(datas.get(0).mRotationImg[i].rotation);
					list.add(imageInfo);
				}
				objects[9] = list;
				objects[4] = datas.get(0).mStyleBean;
			}

			datas.get(0).mPicNumber = datas.get(0).mRotationImg.length;
			Constant.templateCount = datas.size();
			for (int i = 0; i < datas.size(); i++) {
				datas.get(i).mPolygonTemplate.isEffDefault = false;
				// Called once per puzzle; each call runs loadPage with that puzzle.
				setImage(datas.get(i), saveDatas.colorIndex, saveDatas.textureIndex, saveDatas.bgColorIndex, saveDatas.bgColorString, saveDatas.fontColorChanged);
			}
		} else {
			this.currentStyle = info;
			newTemplateFlag = false;
			//清空之前所有的选项
			clearSelection();
			// Old-format drafts hold one puzzle. If data is null, setImage turns that into a toast
			// and popPage through checkImages.
			PuzzleData data = OldDraftDoxUtils.loadDraft(getContext(), info, folderPath, isTempPath);
			Object[] objects = MainActivity.instance.getPageArgs(40);
			if (objects != null && data != null) {
				objects[9] = null;
				List<ImageInfo> list = new ArrayList<ImageInfo>();
				for (int i = 0; i < data.mRotationImg.length; i++) {
					ImageInfo imageInfo = new ImageInfo();
					imageInfo.setPath(data.mRotationImg[i].pic);
					imageInfo.setRotation(data.mRotationImg[i].rotation);
					list.add(imageInfo);
				}
				objects[9] = list;
				objects[4] = data.mStyleBean;
			}
			if (data != null) {
				data.mPicNumber = data.mRotationImg.length;
			}
			setImage(data, OldDraftDoxUtils.colorIndex, OldDraftDoxUtils.textureIndex, OldDraftDoxUtils.bgColorIndex, OldDraftDoxUtils.bgColorString, OldDraftDoxUtils.fontColorChanged);
		}
	}


	/**
	 * Unchecks only the buttons recorded as selected and sets both indexes to -1.
	 * selectedBgColorIndex and TextTempInfo are left as they are.
	 */
	public void clearSelection() {
		if (selectedColorIndex != -1) {
			colorButtons.get(selectedColorIndex).setCheck(false);
			selectedColorIndex = -1;
		}
		if (selectedTextureIndex != -1) {
			textureButtons.get(selectedTextureIndex).setCheck(false);
			selectedTextureIndex = -1;
		}
	}

	/**
	 * True once the user picks a text color; buildParamsMap then leaves text colors alone.
	 * setAllFontColor clears it, and setImage can only set it.
	 */
	private boolean isFontColorChanged = false;

	/**
	 * Pictures of the current template; their count is passed to DraftListPage2.
	 */
	private RotationImg[] rotationImgs;
	/**
	 * Template whose texts the editors and handleBack work on. setImage, openTextEditor and
	 * showColorPanel set it, and handleBack nulls it after storing its texts.
	 */
	private PolygonTemplate polygonTemplate;

	/*
	 * 放入模板, 并设置当前模板的背景色
	 */
	private void loadPage(PuzzleData data, int puzzleMode_1, PolygonImageInfo[] polygonImageInfos) {
		// A new template with resetStyle set takes its own style from buildStyleParams; any other
		// load rebuilds the current selection with buildParamsMap. The first call creates the
		// LongPage, wires its callbacks and adds it to pageContainer. Every call then sets the
		// mode and images and restarts auto-save.
		HashMap<String, Object> params;
		if (newTemplateFlag && TextTempInfo.resetStyle) {
			params = buildStyleParams(currentStyle);
		} else {
			params = buildParamsMap(selectedColorIndex, selectedTextureIndex, selectedBgColorIndex, bgColorString);
		}

		// Only the first load builds the page; later loads reuse it along with the listeners set
		// here.
		if (currentPage == null) {
			pageContainer.removeAllViews();
			System.gc();

			LongPage page = new LongPage(getContext());
			currentPage = page;
			//设置颜色条
			page.setColorBarCallBackListener(colorBarCallback);
			//设置查看大图
			// LongPage hands on only style selections; they reach thumbListener as style clicks.
			page.setmSelectListener(new cn.garmevio.jane.page.templatelist.OnThumbItemViewListener() {
				public void onStyleSelected(TemplatePreview data, StyleBean style) { if (thumbListener != null) thumbListener.onStyleClick(data, style); }
				public void onThumbClick(TemplatePreview data) {}
				public void onThumbLongClick(TemplatePreview data) {}
				public void onThumbInfoUpdate(TemplatePreview data, cn.garmevio.jane.page.templatelist.ThumbInfo thumbInfo) {}
			});

			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			currentPage.setLayoutParams(flp);
			pageContainer.addView(currentPage);

			((LongPage) currentPage).setJpOpenETListener(new BasePage.OpenJpETInterface() {

				@Override
				public void onReady() {
					if (polygonTemplate != null) {
						TextTempInfo.waterColor = null;
						int textLength = polygonTemplate.textInfos.size();
						for (int i = 0; i < textLength; i++) {
							String autoStr = polygonTemplate.textInfos.get(i).autoStr;
							String saveStr = polygonTemplate.textInfos.get(i).saveStr;
							String saveTextAlign = polygonTemplate.textInfos.get(i).saveTextAlign;
							MemoryTextInfo memoryInfo = new MemoryTextInfo();
							memoryInfo.text = saveStr;
							memoryInfo.align = saveTextAlign;
							Boolean isUserName = polygonTemplate.textInfos.get(i).isUserName;

							if (saveStr != null && !autoStr.equals(saveStr) && !saveStr.equals("")) {
								if (!isUserName) {
									for (int j = 0; j < TextTempInfo.memoryTexts.size(); j++) {
										if (TextTempInfo.memoryTexts.get(j).align.equals(saveTextAlign)) {
											TextTempInfo.memoryTexts.remove(j);
											break;
										}
									}
									TextTempInfo.memoryTexts.add(memoryInfo);
								} else {
									//更新用户名
									if (DraftBoxDatas.inDraftMode) {
										//草稿
										if (saveStr != TextTempInfo.draftUserName) {
											TextTempInfo.userName = saveStr;
											TextTempInfo.draftUserName = saveStr;
										}
									} else {
										TextTempInfo.userName = saveStr;
									}
								}
							}
						}
					}
				}

				@Override
				public void onTemplateSelected(final int index, final PolygonTemplate template, final Rect rc) {
					TongJi.track("拼图制作/进入编辑文字");
					TongJi.godpolicy.trackScreenView(R.string.页面_文字_编辑页_主页面, pageContext);
					TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_主页面_点击文字, pageContext);

					if (textEditLayout.getVisibility() == View.GONE) {
						if (cutBmp1 != null && !cutBmp1.isRecycled()) {
							cutBmp1.recycle();
							cutBmp1 = null;
						}
						if (cutBmp2 != null && !cutBmp2.isRecycled()) {
							cutBmp2.recycle();
							cutBmp2 = null;
						}
						//计算滑动的距离
						float offset = ((LongPage) currentPage).getTextOffset();
						//滑动的逻辑
						if (offset == 0) {
							openTextEditor(template, index, rc);
						} else {
							// The distance is offset times the frame height. Example: an offset of
							// 0.25 on an 1800 px frame asks to scroll 450 px.
							needScroll = ((LongPage) currentPage).puzzleFrame.needScrollBy((int) (((LongPage) currentPage).puzzleFrame.getHeight() * offset));
							if (needScroll) {
								//需要滑动的话，滑动完成之后在显示编辑页面
								SlibTransAnimation.slideUpBy(((LongPage) currentPage).puzzleFrame, 200, new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {
									}

									@Override
									public void onAnimationRepeat(Animation animation) {
									}

									@Override
									public void onAnimationEnd(Animation animation) {
										// Posted so the editor opens after the animation callback
										// has returned.
										uiHandler.post(new Runnable() {
											@Override
											public void run() {
												openTextEditor(template, index, rc);
											}
										});
									}
								}, offset);
							} else {
								((LongPage) currentPage).puzzleFrame.setScollViewY((int) (((LongPage) currentPage).puzzleFrame.getHeight() * offset));
								openTextEditor(template, index, rc);
							}
						}
					}
				}

				@Override
				public void onShapeEdited(final TextInfo info, ShapeEx shape, int index) {
					//计算滑动距离
					float offset = ((LongPage) currentPage).getShapeOffset(index, shape);
					if (offset == 0) {
						openWaterEditor(info);
					} else {
						SlibTransAnimation.slideUpBy(((LongPage) currentPage).puzzleFrame, 200, new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								openWaterEditor(info);
							}
						}, offset);
					}

				}
			});
		}

		// A new template closes any open text editor and hides the keyboard.
		if (newTemplateFlag) {
			textEditLayout.setVisibility(View.GONE);
			hideSoftInput();
		}

		((LongPage) currentPage).setPuzzleMode(puzzleMode);
		((LongPage) currentPage).setImages(data, params, pageCallback);
		// Low-performance devices wait 50 s before the first auto-save instead of 20 s.
		if (Constant.isLowPerformance) {
			//启动保存草稿定时器
			startAutoSave(50);
		} else {
			startAutoSave(20);
		}
	}

	/**
	 * Receives the results of LongPage.saveImage. processImage writes the bitmap as JPEG,
	 * onFinished ends a local save, and onResult uploads to the timeline. isEnabled reports
	 * isSavingDraft, which is true only for timeline saves.
	 */
	private BasePage.Callback pageCallback = new BasePage.Callback() {

		@Override
		public void onResult(final String _resultPic) {
			// Falls back to category 7 when no style is set; otherwise maps the preview's theme
			// through PreviewCategoryMapper.
			final int categoryId = currentStyle == null ? 7 : PreviewCategoryMapper.toLegacyType(currentStyle.templatePreview.getTheme());
			String typesStatus = DrawLabelHelper.getInstance().encodeLabels();
			// inJustDecodeBounds reads only the saved image's size, which goes into timelineExtra
			// as "width,height".
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(_resultPic, options);
			Log.e(logTag, "正在上传至timeline...");

			// Builds a JSON array of {"text":...} objects from upload texts, inspiration texts and
			// filled card values. File.pathSeparator supplies the ":" between key and value on
			// Android. A comma is added once the builder holds more than "[". Example: upload text
			// "Hi" and card value "A" give [{"text":"Hi"},{"text":"A"}].
			StringBuilder builder = new StringBuilder();
			builder.append("[");
			for (int i = 0; i < TextTempInfo.uploadTexts.size(); i++) {
				if (i != 0) {
					builder.append(",");
				}
				builder.append("{" + "\"text\"" + File.pathSeparator + "\"" + escapeJson(TextTempInfo.uploadTexts.get(i)) + "\"}");
			}
			for (TextInfo inspirationDesc : TextTempInfo.inspirationTexts) {
				if (builder.toString().length() > 2) {
					builder.append(",");
				}
				builder.append("{" + "\"text\"" + File.pathSeparator + "\"" + escapeJson(inspirationDesc.text) + "\"}");
			}

			// Card values come only from the first puzzle in the view.
			PuzzleData lastPuzzleData = ((LongPage) currentPage).puzzleFrame.puzzlesView.getPuzzleDatas().get(0);
			PolygonCardInfo[] infos = lastPuzzleData.mTemplateInfo.mPolygonCardInfos;
			if (infos != null) {
				int k = infos.length;
				for (int j = 0; j < k; j++) {
					for (CardInfo info : infos[j].cardData.selOptionKey) {
						if (info.itemValue != null && !info.itemValue.isEmpty()) {
							if (builder.toString().length() > 2) {
								builder.append(",");
							}
							builder.append("{" + "\"text\"" + File.pathSeparator + "\"" + escapeJson(info.itemValue) + "\"}");
						}
					}
				}
			}

			builder.append("]");
			String text = builder.toString();
			UploadStruct struct1 = new UploadStruct();
			struct1.timelineExtra = options.outWidth + "," + options.outHeight;
			struct1.type = categoryId;
			struct1.imagePath = _resultPic;
			struct1.timelineContent = text;
			struct1.timelineOption = typesStatus;

			//统计模板的tracking_id
			if (lastPuzzleData.mStyleBean != null && lastPuzzleData.mStyleBean.templatePreview != null) {
				TemplatePreview currentPreview = lastPuzzleData.mStyleBean.templatePreview;
				if (currentPreview != null) {
					PLog.d(logTag, "kai cecategoryName:" + currentPreview.getRestype());
					TongJi.godpolicy.trackShare(currentPreview.getRestype(), currentPreview.getTracking_codeStr(), null, null, getContext());
					TemplateStatisticsHelper.trackTemplatePreview(getContext(), currentPreview, "分享模板");
				}
			}

			TimelineManager.getInstance(getContext()).upload(struct1, new TimelineManager.TLListener() {
				@Override
				public void onProgress2(int progress) {
					IPage page = MainActivity.instance.getTopOverlayPage();
					// Maps upload progress into the 30–80 range of the save overlay: 0 shows 30,
					// 50 shows 55 and 100 shows 80.
					int realPercent = progress / 2 + 30;
					if (page instanceof SaveBtnsPage) {
						((SaveBtnsPage) page).setLoaingTimeLinePercent(realPercent);
					}
				}

				@Override
				public void onSuccess3() {
					TongJi.godpolicy.trackClickById(R.string.保存_保存页_上传TimeLine_上传Timeline_上传成功, pageContext);
					isSaving = false;
					IPage page = MainActivity.instance.getTopOverlayPage();
					if (page instanceof SaveBtnsPage) {
						((SaveBtnsPage) page).setLoaingTimeLinePercent(100);
					}
					Log.e(logTag, "上传成功");
					//清空拼图制作相关的引用
					MainActivity.instance.clearPuzzleCache();

					TextTempInfo.memoryTexts.clear();
					TextTempInfo.cachedPuzzles.clear();
					TextTempInfo.inspirationTexts.clear();
					TextTempInfo.waterConfig = null;
					TextTempInfo.colorIndex = -1;
					TextTempInfo.textureIndex = -1;
					TextTempInfo.bgColorIndex = -1;
					TextTempInfo.bgColorString = null;
					TextTempInfo.fontColorChanged = false;
					TextTempInfo.resetStyle = true;
					//清空水印颜色
					TextTempInfo.waterColor = null;
					DraftBoxDatas.inDraftMode = false;
					DraftBoxDatas.editingDraftId = null;
					DrawLabelHelper.getInstance().clearLabels();
					//清空临时草稿
					String path = FileUtils.getSdcardPath() + "PocoJane/appdata/DraftBox" + File.separator + "tempDraft";
					File saveTempDraft = new File(path);
					if (saveTempDraft.exists()) {
						if (saveTempDraft.length() > 0) {
							FileUtils.deleteFile(path);
						}
					}
					if (currentPage != null) {
						currentPage.hasContent();
					}
					//清空缓存的图片
					XqBitmapManager.clearAll();
					//清空混合的临时图片
					FileUtils.deleteDir(Mixhelper.getBitmapPath());
				}

				@Override
				public void onFail(int code) {
					TongJi.godpolicy.trackClickById(R.string.保存_保存页_上传TimeLine_上传Timeline_上传失败, pageContext);
					isSaving = false;
					IPage page = MainActivity.instance.getTopOverlayPage();
					if (page instanceof SaveBtnsPage) {
						// A code of -1 shows the network error; any other code shows the general
						// save failure.
						if (code == -1) {
							((SaveBtnsPage) page).showNetworkError();
						} else {
							((SaveBtnsPage) page).showSaveFail();
						}
					}
				}
			});
		}

		@Override
		public String processImage(Bitmap bmp, String destFile) {
			return BitmapUtils.saveBitmap(bmp, destFile, Bitmap.CompressFormat.JPEG) ? destFile : null;
		}

		@Override
		public boolean isEnabled() {
			return isSavingDraft;
		}

		@Override
		public void onFinished(boolean isOk) {
			isSaving = false;
			IPage page = MainActivity.instance.getTopOverlayPage();
			if (page instanceof SaveBtnsPage) {
				((SaveBtnsPage) page).setSaveStatue();
			}
			//返回前页
			MainActivity.instance.onBackPressed();
			if (isOk) {
				//删除临时保存草稿箱
				FileUtils.deleteFile(FileUtils.getSdcardPath() + "PocoJane/appdata/DraftBox" + File.separator + "tempDraft");
			} else {
				stopAutoSave();
				startAutoSave(20);
				Toast.makeText(getContext(), "保存图片失败！", Toast.LENGTH_LONG).show();
			}
		}
	};

	// 转义上传文字里的 JSON 特殊字符
	private static String escapeJson(Object value) {
		if (value == null) {
			return null;
		}
		String escaped = String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
		StringBuilder sb = new StringBuilder();
		for (char c : escaped.toCharArray()) {
			if (c < 0x20) {
				sb.append("\\u00").append(c < 0x10 ? "0" : "").append(Integer.toHexString(c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Loads one puzzle with explicit style indexes; setDrafBoxRestore calls it for each restored
	 * puzzle. After checkImages passes, it sets the mode from the theme, picks a header picture,
	 * and copies the indexes into both the fields and TextTempInfo. It then clears newTemplateFlag
	 * so loadPage uses buildParamsMap, and loads the page.
	 */
	public void setImage(PuzzleData data, int colorIndex, int textureIndex, int bgColorIndex, String bgColor, boolean fontColorChanged) {
		if (checkImages(data)) {
			puzzleMode = PuzzleMode.getModeForTheme(data.mStyleBean.templatePreview.getTheme());
			rotationImgs = data.mRotationImg;
			currentStyle = data.mStyleBean;
			File pocoHeader = new File(FileUtils.getSdcardPath() + "PocoJane/appdata/Resource/ShareHead/pocouser.img");
			File sinaHeader = new File(FileUtils.getSdcardPath() + "PocoJane/appdata/Resource/ShareHead/sina.img");
			File qzoneHeader = new File(FileUtils.getSdcardPath() + "PocoJane/appdata/Resource/ShareHead/qzone.img");
			// The header picture is the first existing file among pocouser, sina and qzone.
			// Otherwise it is null, which shows the default header drawable.
			if (data.mPolygonTemplate != null) {
				if (pocoHeader.exists()) {
					data.mPolygonTemplate.header_pic = pocoHeader.getPath();
				} else if (sinaHeader.exists()) {
					data.mPolygonTemplate.header_pic = sinaHeader.getPath();
				} else if (qzoneHeader.exists()) {
					data.mPolygonTemplate.header_pic = qzoneHeader.getPath();
				} else {
					data.mPolygonTemplate.header_pic = null;
				}
			}
			polygonTemplate = data.mPolygonTemplate;
			selectedColorIndex = colorIndex;
			selectedTextureIndex = textureIndex;
			selectedBgColorIndex = bgColorIndex;
			bgColorString = bgColor;
			// Only a true value reaches the field, so a restore never clears an earlier user
			// text-color choice; TextTempInfo receives the value as passed.
			if (fontColorChanged) {
				isFontColorChanged = fontColorChanged;
			}
			TextTempInfo.colorIndex = colorIndex;
			TextTempInfo.textureIndex = textureIndex;
			TextTempInfo.bgColorIndex = bgColorIndex;
			TextTempInfo.bgColorString = bgColorString;
			TextTempInfo.fontColorChanged = fontColorChanged;
			TextTempInfo.resetStyle = false;
			newTemplateFlag = false;
			data.mPicNumber = data.mRotationImg.length;
			loadPage(data, puzzleMode, data.mTemplateInfo.mPolygonImageInfos);
			PLog.d("startby", "setImage() --OK");
		}
	}

	/**
	 * Opens a template from a list. markHistory runs before checkImages, so data and its style
	 * must not be null. In draft mode with a pending draft and resetStyle set, the draft is
	 * restored and templatePreview.draft is cleared so the draft is restored once. Otherwise the
	 * template loads as new and keeps the previous style when resetStyle is false.
	 */
	public void setImage(PuzzleData data, boolean isDraft) {
		HistoryManager.markHistory(data.mStyleBean.templatePreview);
		if (checkImages(data)) {
			if (data.mStyleBean != null && data.mStyleBean.templatePreview != null) {
				PuzzleConstant.fileTrackingId = data.mStyleBean.templatePreview.getFile_tracking_id();
			}
			//是从草稿箱过来的
			if (isDraft) {
				DraftBoxDatas.inDraftMode = true;
			}
			//草稿箱
			if (data.mStyleBean.templatePreview.draft != null && TextTempInfo.resetStyle && DraftBoxDatas.inDraftMode) {
				DraftBoxDatas.editingDraftId = data.mStyleBean.templatePreview.draft.id;
				setDrafBoxRestore(data.mStyleBean, data.mStyleBean.templatePreview.draft.id, isDraft);
				// After the restore, the selection is read back from TextTempInfo, which the inner
				// setImage calls have filled.
				selectedColorIndex = TextTempInfo.colorIndex;
				selectedTextureIndex = TextTempInfo.textureIndex;
				selectedBgColorIndex = TextTempInfo.bgColorIndex;
				bgColorString = TextTempInfo.bgColorString;
				isFontColorChanged = TextTempInfo.fontColorChanged;
				data.mStyleBean.templatePreview.draft = null;
				TextTempInfo.fromDraft = true;
			} else {
				TextTempInfo.fromDraft = false;
				puzzleMode = PuzzleMode.getModeForTheme(data.mStyleBean.templatePreview.getTheme());
				currentStyle = data.mStyleBean;
				rotationImgs = data.mRotationImg;
				newTemplateFlag = true;
				if (!TextTempInfo.resetStyle) {
					selectedColorIndex = TextTempInfo.colorIndex;
					selectedTextureIndex = TextTempInfo.textureIndex;
					selectedBgColorIndex = TextTempInfo.bgColorIndex;
					bgColorString = TextTempInfo.bgColorString;
					isFontColorChanged = TextTempInfo.fontColorChanged;
				}
				loadPage(data, puzzleMode, null);
			}
			// Set after either path. For a multi-puzzle restore this replaces the template set by
			// the last inner setImage with the one on data.
			polygonTemplate = data.mPolygonTemplate;
		}
	}

	// 判断图片是否存在
	private boolean checkImages(PuzzleData data) {
		// Returns true only when data, its pictures and its template preview exist and each of the
		// first mPicNumber pictures is an empty path or an existing file. A null path or a missing
		// file shows a toast and pops the page. A missing style returns false with no toast.
		// mPicNumber defaults to the picture count when it is not positive; with 5 pictures and
		// mPicNumber 3, only the first 3 are checked.
		boolean isReady = false;
		if (null != data && data.mRotationImg != null) {
			if (data.mStyleBean != null && data.mStyleBean.templatePreview != null) {
				isReady = true;
				int length = data.mRotationImg.length;
				data.mPicNumber = data.mPicNumber > 0 ? data.mPicNumber : length;

				for (int i = 0; i < length; i++) {
					if (i >= data.mPicNumber) {
						break;
					}
					if (data.mRotationImg[i].pic == null) {
						Toast.makeText(getContext(), "图片不存在，返回主页", Toast.LENGTH_LONG).show();
						MainActivity.instance.popPage();
						isReady = false;
						break;
					} else {
						File file = new File(data.mRotationImg[i].pic);
						boolean exists = file.exists();
						// An empty path marks an unfilled slot, as onStyleClick creates, and
						// passes the check.
						if (!data.mRotationImg[i].pic.equals("") && !exists) {
							Toast.makeText(getContext(), "图片不存在，返回主页", Toast.LENGTH_LONG).show();
							MainActivity.instance.popPage();
							isReady = false;
							break;
						}
					}
				}
			}
		} else {
			Toast.makeText(getContext(), "图片不存在，返回主页!", Toast.LENGTH_LONG).show();
			MainActivity.instance.popPage();
		}

		return isReady;
	}

	/**
	 * True while the loaded template is new rather than restored. loadPage uses it to decide
	 * whether buildStyleParams may apply the template's own style.
	 */
	private boolean newTemplateFlag = false;
	/**
	 * Set when opening the text editor animated the frame upward; the close paths slide the frame
	 * back only when it is true.
	 */
	private boolean needScroll = false;

	/**
	 * Index of the color that matches the template's own bgcolor, set by buildStyleParams; an
	 * applied color click sets it back to -1. While the selected color equals it, buildParamsMap
	 * leaves text colors alone.
	 */
	private int selectedBgColorIndex = -1;
	/**
	 * Template bgcolor as hex; parseColor of it gives the background used when no color is
	 * selected.
	 */
	private String bgColorString;

	/**
	 * One listener for the top bar buttons, the color mask, the back row and both edit layers,
	 * told apart by reference.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		// Debounces the ok button: after a press it stays blocked for 3.5 s.
		private boolean canClick = true;

		@Override
		public void onClick(View v) {
			if (v == cancelBtn) {
				// During a save the cancel button does nothing; before the page is ready it only
				// records statistics.
				if (isSaving) {
					return;
				}
				if (null != currentPage && currentPage.ready) {
					if (!(currentPage instanceof LongPage) && currentPage.hasContent()) {
						if (polygonTemplate != null) {
							for (int i = 0; i < polygonTemplate.textInfos.size(); i++) {
								polygonTemplate.textInfos.get(i).cur_paint = null;
								polygonTemplate.textInfos.get(i).start_x.clear();
								polygonTemplate.textInfos.get(i).start_y = -1.0f;
							}
						}
						recycleBitmaps();
					}
					MainActivity.instance.onBackPressed();
				}
				TongJi.track("拼图制作/左上角返回按钮");
				TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_主页面_返回, pageContext);
			} else if (v == okBtn && canClick) {
				TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_主页面_点击保存, pageContext);
				canClick = false;
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (v != null) {
							canClick = true;
						}
					}
				}, 3500);
				//判断效果是否选择完成
				((LongPage) currentPage).hideEffectPanel();
				if (polygonTemplate != null) {
					int id_DraftBox = polygonTemplate.id;
				}
				TextTempInfo.uploadTexts.clear();
				List<PuzzleData> puzzleDatas = null;
				if (currentPage != null) {
					if (((LongPage) currentPage).puzzleFrame != null) {
						puzzleDatas = ((LongPage) currentPage).puzzleFrame.puzzlesView.getPuzzleDatas();
					}
				}
				if (puzzleMode == 16388) {
					for (int i = 0; i < puzzleDatas.size(); i++) {
						int id_DraftBox = puzzleDatas.get(0).mPolygonTemplate.id;
						for (int j = 0; j < puzzleDatas.get(i).mPolygonTemplate.textInfos.size(); j++) {
							String string = puzzleDatas.get(i).mPolygonTemplate.textInfos.get(j).saveStr;
							String autoStr = puzzleDatas.get(i).mPolygonTemplate.textInfos.get(j).autoStr;

							if (string != null && !autoStr.equals(string) && !string.equals("")) {
								TextTempInfo.uploadTexts.add(string);
							}
						}
					}
				}
				if (polygonTemplate != null) {
					TextTempInfo.waterColor = polygonTemplate.waterColor;

					//默认的水印配置信息
					if (currentPage != null) {
						TextTempInfo.waterConfig = ((LongPage) currentPage).puzzleFrame.puzzlesView.addTextInfo;
					}

					TextTempInfo.memoryTexts.clear();
					int textLength = polygonTemplate.textInfos.size();
					for (int i = 0; i < textLength; i++) {
						String autoStr = polygonTemplate.textInfos.get(i).autoStr;
						String saveStr = polygonTemplate.textInfos.get(i).saveStr;
						// Outside mode 16388 only the current template's texts are collected, so
						// no text is added twice.
						if (saveStr != null && !autoStr.equals(saveStr) && !saveStr.equals("") && puzzleMode != 16388) {
							TextTempInfo.uploadTexts.add(saveStr);
						}
						Boolean isUserName = polygonTemplate.textInfos.get(i).isUserName;
						if (saveStr != null && !autoStr.equals(saveStr) && !saveStr.equals("") && isUserName) {
							//更新用户名
							if (DraftBoxDatas.inDraftMode) {
								//草稿
								if (saveStr != TextTempInfo.draftUserName) {
									TextTempInfo.userName = saveStr;
									TextTempInfo.draftUserName = saveStr;
								}
							} else {
								TextTempInfo.userName = saveStr;
							}
						}
					}
				}
				Bitmap bmp = ScreenCutUtils.captureScreen((Activity) pageContext);
				SaveBtnsPage page = new SaveBtnsPage(pageContext, bmp, saveListener);
				page.prepare();
				page.setMarker(false);

				MainActivity.instance.showOverlay(page);
			} else if (v == colorMaskLayout || v == backLayout) {
				TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_编辑背景_编辑背景_点击收起, pageContext);
				hideColorPanel();
			} else if (v == textEditLayout) {
				textEditLayout.setVisibility(View.GONE);
				if (needScroll) {
					((LongPage) currentPage).slideTextBack();
				}
				textEditor.setContainer2Bg(null, null);
				textEditor.clearImageCache();
				recycleBitmaps();
				hideSoftInput();
			} else if (v == waterEditLayout) {
				waterEditLayout.setVisibility(View.GONE);
				((LongPage) currentPage).slideWaterBack();
				if ("".equals(waterEditor.getTextString())) {
					if (((LongPage) currentPage).puzzleFrame.puzzlesView.addTextInfo != null) {
						((LongPage) currentPage).puzzleFrame.puzzlesView.addTextInfo.restoreText();
					}
				}
				waterEditor.setContainer2Bg(null, null);
				waterEditor.clearImageCache();
				recycleBitmaps();
				hideSoftInput();
			}
		}
	};


	/**
	 * Handles the three choices in SaveBtnsPage. isSavingDraft and isSaving are set before each
	 * call, so pageCallback.isEnabled sees the right mode and save() is not blocked by an earlier
	 * press.
	 */
	private SaveBtnsPage.Listener saveListener = new SaveBtnsPage.Listener() {
		@Override
		public void onDraftSave() {
			// Re-enabled so this draft save starts even if an earlier flag was left set.
			canSave = true;
			isSavingDraft = false;
			PuzzleData puzzleData = ((LongPage) currentPage).puzzleFrame.puzzlesView.getPuzzleDatas().get(0);

			//统计模板的tracking_id
			if (puzzleData.mStyleBean != null && puzzleData.mStyleBean.templatePreview != null) {
				TemplatePreview currentPreview = puzzleData.mStyleBean.templatePreview;
				if (currentPreview != null) {
					PLog.d(logTag, "kai cecategoryName:" + currentPreview.getRestype());
					TongJi.godpolicy.trackSave(currentPreview.getRestype(), currentPreview.getTracking_codeStr(), "拼图主页", getContext());
				}
			}

			saveDraftAsync(false);
		}

		@Override
		public void onTimelineSave() {
			// A timeline save goes through the same save() as a local one; only isSavingDraft
			// differs, and pageCallback reads it.
			isSavingDraft = true;
			isSaving = false;
			saveSafely();
		}

		@Override
		public void onLocalSave() {
			// Same as the timeline path but with isSavingDraft false; exceptions are printed here.
			try {
				isSavingDraft = false;
				isSaving = false;
				save();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public boolean onActivityKeyDown(int code, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int code, KeyEvent event) {
		return false;
	}

	private boolean isColorPanelShown = false;

	/**
	 * Applies the clicked texture on top of the current color. Index 1 and up sends its image, the
	 * color's blend mode and its alpha to a new ColorAndWenliTask, while index 0 sends -1 with no
	 * blend, which is plain color. With no color selected, bgColorString and blend mode 0 are used
	 * and text colors stay as they are. A click on an already checked button only records the
	 * index again.
	 */
	private CircleButtonV2$OnCkickInterface textureClickListener = new CircleButtonV2$OnCkickInterface() {
		@Override
		public void onCheckChanged(View v, boolean isChecked) {
			if (v instanceof CircleButtonV2) {
				TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_编辑背景_编辑背景_点击背景纹理, pageContext);
				CircleButtonV2 pv = (CircleButtonV2) v;
				int index = pv.getId();
				if (!pv.isChecked()) {
					pv.setCheck(true);
					// An unfinished task is asked to stop before a new one starts, so an older
					// choice does not keep running alongside the new one.
					if (colorTask != null && colorTask.getStatus() != AsyncTask.Status.FINISHED) {
						colorTask.cancel(true);
					}
					colorTask = null;
					if (index != 0 && index != -1) {
						String effStr;
						int wenliIndex;
						int colorBg;
						float effAlpha;
						if (selectedColorIndex == -1) {
							//白色
							colorBg = parseColor(bgColorString);
							//图
							wenliIndex = textureImageRes[index];
							//混合模式
							effStr = blendModes[0];
							//透明度
							effAlpha = WenliUtils.getAlphaForTexture(bgColorInfo, textureInfos, alphaInfos, 0, index);
						} else {
							colorBg = colorValues[selectedColorIndex];
							//图
							wenliIndex = textureImageRes[index];
							//文字颜色
							String fontColor = fontColors[selectedColorIndex];
							// With a color selected, picking a texture also resets all text to
							// that color's font color and clears the user-chosen flag.
							setAllFontColor(fontColor, false);
							//混合模式
							effStr = blendModes[selectedColorIndex];
							//透明度
							effAlpha = WenliUtils.getAlphaForTexture(bgColorInfo, textureInfos, alphaInfos, selectedColorIndex, index);
						}

						if (colorTask != null) {
							colorTask.cancel(true);
							colorTask = null;
						}
						colorTask = new ColorAndWenliTask();

						if (colorTask != null && null != currentPage) {
							colorTask.execute(wenliIndex, colorBg, effStr, effAlpha, currentPage.getViewUIWidth(), currentPage.getViewUIHeight());
						}
					} else {
						int colorBg;
						if (selectedColorIndex == -1) {
							//白色
							colorBg = parseColor(bgColorString);
						} else {
							colorBg = colorValues[selectedColorIndex];
							String fontColor = fontColors[selectedColorIndex];
							setAllFontColor(fontColor, false);
						}

						if (colorTask != null) {
							colorTask.cancel(true);
							colorTask = null;
						}

						colorTask = new ColorAndWenliTask();

						if (colorTask != null && null != currentPage) {
							colorTask.execute(-1, colorBg, "", 0.0f, currentPage.getViewUIWidth(), currentPage.getViewUIHeight());
						}
					}
				}

				if ((selectedTextureIndex != -1) && (selectedTextureIndex != index)) {
					textureButtons.get(selectedTextureIndex).setCheck(false);
				}
				selectedTextureIndex = index;

				TextTempInfo.textureIndex = selectedTextureIndex;
			}
		}
	};

	/**
	 * Applies the clicked color with the current texture. Clicking the template's own color again
	 * still re-applies it. Each applied click sets selectedBgColorIndex to -1, so on later loads
	 * buildParamsMap sets text colors unless the user picked one. Index -1 stands for the template
	 * background and uses blend mode 0.
	 */
	private CircleButtonLayout.OnCkickInterface colorClickListener = new CircleButtonLayout.OnCkickInterface() {
		@Override
		public void onCheckChanged(View v, boolean isChecked) {

			if (v instanceof CircleButtonLayout) {
				TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_编辑背景_编辑背景_点击背景颜色, pageContext);
				CircleButtonLayout pv = (CircleButtonLayout) v;
				int index = pv.getId();
				if (!pv.isChecked() || index == selectedBgColorIndex) {
					pv.setCheck(true);
					if (colorTask != null && colorTask.getStatus() != AsyncTask.Status.FINISHED) {
						colorTask.cancel(true);
					}
					colorTask = null;
					selectedBgColorIndex = -1;
					// A texture index of 0 or -1 means no texture image, so only the color is
					// sent.
					if (selectedTextureIndex != 0 && selectedTextureIndex != -1) {
						int colorBg;
						String fontColor;
						if (index == -1) {
							//白色
							colorBg = parseColor(bgColorString);
							fontColor = fontColors[0];
						} else {
							//颜色
							colorBg = colorValues[index];
							fontColor = fontColors[index];
						}
						setAllFontColor(fontColor, false);
						//图
						int wenliIndex = textureImageRes[selectedTextureIndex];
						//混合模式
						String effStr = blendModes[index == -1 ? 0 : index];
						//透明度
						float effAlpha = WenliUtils.getAlphaForTexture(bgColorInfo, textureInfos, alphaInfos, index == -1 ? 0 : index, selectedTextureIndex);

						if (colorTask != null && colorTask.getStatus() != AsyncTask.Status.FINISHED) {
							colorTask.cancel(true);
						}
						colorTask = new ColorAndWenliTask();

						if (colorTask != null && null != currentPage) {
							colorTask.execute(wenliIndex, colorBg, effStr, effAlpha, currentPage.getViewUIWidth(), currentPage.getViewUIHeight());
						}
					} else {
						int colorBg;
						if (index == -1) {
							//白色
							colorBg = parseColor(bgColorString);
							String fontColor = fontColors[0];
						} else {
							//颜色
							colorBg = colorValues[index];
							String fontColor = fontColors[index];
							setAllFontColor(fontColor, false);
						}

						if (colorTask != null && colorTask.getStatus() != AsyncTask.Status.FINISHED) {
							colorTask.cancel(true);
							colorTask = null;
						}
						colorTask = new ColorAndWenliTask();

						if (colorTask != null && null != currentPage) {
							colorTask.execute(-1, colorBg, "", 0.0f, currentPage.getViewUIWidth(), currentPage.getViewUIHeight());
						}
					}
				}

				if ((selectedColorIndex != -1) && (selectedColorIndex != index)) {
					colorButtons.get(selectedColorIndex).setCheck(false);
				}
				selectedColorIndex = index;
				TextTempInfo.colorIndex = selectedColorIndex;
				TextTempInfo.bgColorIndex = selectedBgColorIndex;
			}
		}
	};

	/**
	 * Latest color/texture task. It is cancelled on close, by buildStyleParams and whenever a new
	 * choice is clicked.
	 */
	private ColorAndWenliTask colorTask = null;

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		return super.dispatchKeyEventPreIme(event);
	}

	/**
	 * Eight hex digits are read as ARGB unchanged; any other length gets an opaque alpha. Example:
	 * "80ff0000" gives 0x80ff0000 and "ff0000" gives 0xffff0000. null or empty returns 0. A '#' or
	 * any other non-hex character makes parsing throw NumberFormatException.
	 */
	public int parseColor(String str) {
		int color = 0;
		if (null != str && !str.isEmpty()) {
			if (str.length() == 8) {
				color = (int) Long.parseLong(str, 16);
			} else {
				color = 0xFF000000 | Integer.parseInt(str, 16);
			}
		}
		return color;
	}

	/**
	 * Turns stored indexes into the style map for LongPage.setImages. It unchecks every button,
	 * then checks the selected ones. Without a texture image the background is the selected color,
	 * or parseColor(bgColorString) if none is selected. With a texture it also sends the image id,
	 * blend mode and alpha. Example: color 2, texture 0 and template color 2 give colorBg
	 * colorValues[2], wenliIndex -1, effAlpha -1 and fontColor null.
	 */
	private HashMap<String, Object> buildParamsMap(int selectedColorIndex_2, int selectedTextureIndex_2, int selectedBgColorIndex_2, String bgColorString_2) {
		int wenliIndex_1 = -1;
		int green;
		String effStr_1 = null;
		float effAlpha_1 = -1.0f;
		String fontColor = null;
		int n = colorButtons.size();
		for (int i = 0; i < n; i++) {
			colorButtons.get(i).setCheck(false);
		}

		int m = textureButtons.size();
		for (int i = 0; i < m; i++) {
			textureButtons.get(i).setCheck(false);
		}

		green = parseColor(bgColorString_2);
		// 选择了颜色
		if (selectedColorIndex_2 != -1) {
			CircleButtonLayout ibC = colorButtons.get(selectedColorIndex_2);
			if (!ibC.isChecked()) {
				ibC.setCheck(true);
			}
		}

		// 选择了纹理
		if (selectedTextureIndex_2 != -1) {
			CircleButtonV2 ibC = textureButtons.get(selectedTextureIndex_2);
			if (!ibC.isChecked()) {
				ibC.setCheck(true);
			}
		}

		if (selectedTextureIndex_2 == 0 || selectedTextureIndex_2 == -1) {
			if (selectedColorIndex_2 != -1) {
				green = colorValues[selectedColorIndex_2];
				// 文字色未被修改过且不是模板自带的背景色时才改变文字色
				if (!isFontColorChanged && selectedColorIndex_2 != selectedBgColorIndex_2) {
					fontColor = fontColors[selectedColorIndex_2];
				}
			}
		} else {
			if (selectedColorIndex_2 == -1) {
				//混合模式
				effStr_1 = blendModes[0];
				// 透明度
				effAlpha_1 = WenliUtils.getAlphaForTexture(bgColorInfo, textureInfos, alphaInfos, 0, selectedTextureIndex_2);
			} else {
				// 有色
				green = colorValues[selectedColorIndex_2];
				if (!isFontColorChanged && selectedColorIndex_2 != selectedBgColorIndex_2) {
					fontColor = fontColors[selectedColorIndex_2];
				}
				// 混合模式
				effStr_1 = blendModes[selectedColorIndex_2];
				effAlpha_1 = WenliUtils.getAlphaForTexture(bgColorInfo, textureInfos, alphaInfos, selectedColorIndex_2, selectedTextureIndex_2);
			}
			wenliIndex_1 = textureImageRes[selectedTextureIndex_2];
		}


		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("wenliIndex", wenliIndex_1);
		params.put("colorBg", green);
		params.put("effAlpha", effAlpha_1);
		params.put("effStr", effStr_1);
		params.put("fontColor", fontColor);
		// Saved card choices are sent only for a new template that keeps the previous style.
		if (newTemplateFlag && (!TextTempInfo.resetStyle) && TextTempInfo.selCardInfos != null && TextTempInfo.selCardInfos.size() > 0) {
			params.put("selCardInfo", TextTempInfo.selCardInfos);
		}
		if (TextTempInfo.headPic != null) {
			params.put("headPic", TextTempInfo.headPic);
		}
		if (TextTempInfo.qrcodePic != null) {
			params.put("qrcodePic", TextTempInfo.qrcodePic);
		}
		return params;
	}

	/**
	 * Gives a new template its own style unless mode 16388 already shows puzzles. It checks the
	 * color button whose value equals the template's bgcolor, resets the texture to 0 and cancels
	 * a pending color task. A null or "none" bgcolor leaves bgColorString unchanged. It then
	 * records the selection in TextTempInfo and returns only card, header, QR code and isSetTemple
	 * entries, with no colorBg.
	 */
	private HashMap<String, Object> buildStyleParams(StyleBean style) {
		if (currentPage == null || puzzleMode != 16388 || ((LongPage) currentPage).puzzleFrame.puzzlesView.getPuzzleDatas().size() < 1) {
			if (selectedColorIndex != -1) {
				CircleButtonLayout ibC = colorButtons.get(selectedColorIndex);
				selectedColorIndex = -1;
				ibC.setCheck(false);
			}
			int n = colorButtons.size();
			for (int i = 0; i < n; i++) {
				colorButtons.get(i).setCheck(false);
			}

			if (style.bgcolor != null && !style.bgcolor.equals("none")) {
				String u = style.bgcolor;
				int color = parseColor(u);

				for (int i = 0; i < colorValues.length; i++) {
					// Matches on the full ARGB value, so "ffffff" and "ffffffff" both match an
					// entry of 0xffffffff.
					if (color == colorValues[i]) {
						selectedColorIndex = i;
						selectedBgColorIndex = i;
						break;
					}
				}
				bgColorString = u;
				if (selectedColorIndex != -1) {
					CircleButtonLayout ibC = colorButtons.get(selectedColorIndex);
					ibC.setCheck(true);
				}
			}

			// 选择了纹理
			if (selectedTextureIndex != -1) {
				CircleButtonV2 ibC = textureButtons.get(selectedTextureIndex);
				selectedTextureIndex = -1;
				ibC.setCheck(false);
			}
			int m = textureButtons.size();
			for (int i = 0; i < m; i++) {
				textureButtons.get(i).setCheck(false);
			}
			selectedTextureIndex = 0;
			textureButtons.get(selectedTextureIndex).setCheck(true);
			if (colorTask != null) {
				colorTask.cancel(true);
				colorTask = null;
			}
		}
		TextTempInfo.colorIndex = selectedColorIndex;
		TextTempInfo.textureIndex = selectedTextureIndex;
		TextTempInfo.bgColorIndex = selectedBgColorIndex;
		TextTempInfo.bgColorString = bgColorString;
		TextTempInfo.fontColorChanged = false;
		TextTempInfo.resetStyle = false;
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (TextTempInfo.selCardInfos != null && TextTempInfo.selCardInfos.size() > 0) {
			params.put("selCardInfo", TextTempInfo.selCardInfos);
		}

		if (TextTempInfo.headPic != null) {
			params.put("headPic", TextTempInfo.headPic);
		}
		if (TextTempInfo.qrcodePic != null) {
			params.put("qrcodePic", TextTempInfo.qrcodePic);
		}
		params.put("isSetTemple", isSetTemplate);
		isSetTemplate = false;
		return params;
	}

	private void recycleBitmaps() {
		// Frees the two editor captures and the color panel backdrop, removes that backdrop from
		// colorPanel and clears the editor's size list. The fields still point at the recycled
		// bitmaps, so the capture paths check isRecycled or replace them before use.
		BitmapUtils.recycleBitmap(cutBmp1);
		BitmapUtils.recycleBitmap(cutBmp2);
		BitmapUtils.recycleBitmap(colorBarBmp);
		if (colorPanel != null) {
			colorPanel.setBackgroundDrawable(null);
		}

		textEditor.setSizeList(null, null);
	}

	/**
	 * Does nothing when the panel is already hidden. Otherwise it slides the panel out; at the end
	 * it clears isColorPanelShown, recycles bitmaps and hides the mask.
	 */
	private void hideColorPanel() {
		if (colorPanel.getVisibility() == View.VISIBLE) {
			SlibTransAnimation.slideOutBottom(colorPanel, 100, new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					isColorPanelShown = false;
					recycleBitmaps();
					colorMaskLayout.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Sets the template, shows the mask and sets isColorPanelShown at once, before the slide-in
	 * ends, so a back press during the animation already closes the panel.
	 */
	private void showColorPanel(PolygonTemplate template) {
		polygonTemplate = template;
		colorMaskLayout.setVisibility(View.VISIBLE);
		isColorPanelShown = true;
		if (colorPanel.getVisibility() == View.GONE) {
			SlibTransAnimation.slideInFromBottom(colorPanel, 100, new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}
			});
		}
	}

	/**
	 * Posts animation follow-ups, editor opening and the ok button's 3.5 s re-enable to the main
	 * thread.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper());

	/**
	 * Ignores a null template or an out-of-range index. It captures the screen twice for the
	 * editor background, records editingIndex, and loads the saved text. When no text is saved, it
	 * loads the formatted auto text and also sets it as the editor's source text. The cursor goes
	 * to the end of the text.
	 */
	private void openTextEditor(PolygonTemplate template, int index, Rect rc) {
		if (null != template && null != template.textInfos && index >= 0 && index < template.textInfos.size()) {
			polygonTemplate = template;
			cutBmp1 = ScreenCutUtils.captureBottomArea(getContext());
			cutBmp2 = ScreenCutUtils.captureScreen(getContext());
			editingIndex = index;
			String str;
			if (template.textInfos.get(index).saveStr != null) {
				str = template.textInfos.get(index).saveStr;
			} else {
				str = PuzzleTextUtils.formatText(template.textInfos.get(index).autoStr);
				textEditor.setSourceText(str);
			}
			textEditor.setTemplate(template);
			textEditor.setText(str);
			textEditor.setCursor(str.length());
			textEditor.setSelectIndex(index);
			textEditor.setSizeList(template, rc);
			textEditor.setInputVisible(View.GONE);
			textEditor.setSelectFocus();
			showSoftInput();
			textEditLayout.setVisibility(VISIBLE);
			textEditor.setTextVisible(View.VISIBLE);
			textEditor.setContainer2Bg(cutBmp1, cutBmp2);
			textEditor.loadFontList();
			textEditor.applyTemplate(template, rc);
		}
	}

	/**
	 * Runs on a later main-thread turn. An empty watermark text is shown in the editor as a fixed
	 * default text. isDrawn is cleared at the end so the watermark is drawn again.
	 */
	private void openWaterEditor(final TextInfo info) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				cutBmp1 = ScreenCutUtils.captureBottomArea(getContext());
				cutBmp2 = ScreenCutUtils.captureScreen(getContext());
				if (!TextUtils.isEmpty(info.text)) {
					waterEditor.setText(info.text);
				} else {
					waterEditor.setText("你好·时光");
				}

				waterEditor.setSelectFocus();
				waterEditor.setContainer2Bg(cutBmp1, cutBmp2);
				waterEditLayout.setVisibility(VISIBLE);
				waterEditor.resetState();
				waterEditor.loadFontList();
				waterEditor.applyTextInfo(info);
				showSoftInput();
				if (((LongPage) currentPage).puzzleFrame.puzzlesView.addTextInfo != null) {
					((LongPage) currentPage).puzzleFrame.puzzlesView.addTextInfo.isDrawn = false;
				}
			}
		});
	}

	/**
	 * Passes the color to the puzzle view's setChangeAllColor, stores it as the watermark color
	 * and clears the user-chosen flag, so buildParamsMap may set text colors again. A true flag
	 * also refreshes the page; the click handlers pass false.
	 */
	public void setAllFontColor(String alphaModelData_3, boolean flag) {
		((LongPage) currentPage).puzzleFrame.puzzlesView.setChangeAllColor(alphaModelData_3);
		TextTempInfo.waterColor = alphaModelData_3;
		if (flag) {
			currentPage.refresh();
		}
		isFontColorChanged = false;
		TextTempInfo.fontColorChanged = isFontColorChanged;
	}

	/**
	 * Recycles the previous backdrop, then captures the screen as the panel's backdrop through
	 * Utils.toFilteredDrawable. If the capture yields no usable bitmap, a tiled resource image is
	 * used instead.
	 */
	private LongPage.ColorBarCallback colorBarCallback = new LongPage.ColorBarCallback() {
		@Override
		public void onShowColorBar(PolygonTemplate template) {
			BitmapUtils.recycleBitmap(colorBarBmp);
			colorBarBmp = ScreenCutUtils.captureScreen(getContext());
			if (null == colorBarBmp || colorBarBmp.isRecycled()) {
				colorBarBmp = BitmapFactory.decodeResource(getResources(), R.drawable.uichooseeffectviewbg);
				BitmapDrawable drawable = new BitmapDrawable(colorBarBmp);
				drawable.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
				colorPanel.setBackgroundDrawable(drawable);
			} else {
				colorPanel.setBackgroundDrawable(Utils.toFilteredDrawable(colorBarBmp));
			}
			showColorPanel(template);
		}
	};
	/**
	 * Owned by this page; it is recycled by recycleBitmaps and replaced each time the panel opens.
	 */
	private Bitmap colorBarBmp = null;

	/**
	 * Only onStyleClick acts. LongPage style picks reach it through the listener set in loadPage,
	 * and DraftListPage2 receives it too.
	 */
	private ThumbItemView.Listener thumbListener = new ThumbItemView.Listener() {
		@Override
		public void onTemplateClick(TemplatePreview preview) {
		}

		@Override
		public void onTemplateLongClick(TemplatePreview preview) {
		}

		@Override
		public void onThumbClick(TemplatePreview preview, ThumbInfo info) {
		}


		@Override
		public void onStyleClick(TemplatePreview preview, final StyleBean style) {
			MainActivity.instance.clearPuzzleCache();
			Constant.templateCount = 1;
			if (style != null && style.templatePreview != null) {
				PuzzleConstant.fileTrackingId = style.templatePreview.getFile_tracking_id();
				if (currentPage != null) {
					Object[] objects = MainActivity.instance.getPageArgs(40);
					if (objects != null && objects.length >= 4) {
						objects[4] = style;
					}
				}
				XqBitmapManager.clearAll();
				HistoryManager.markHistory(style.templatePreview);
			}

			if (style != null && style.templatePreview != null && style.templatePreview.draft != null && DraftBoxDatas.inDraftMode) {
				//草稿箱打开用
				TextTempInfo.waterConfig = null;
				if (currentPage != null && ((LongPage) currentPage).puzzleFrame.puzzlesView.addTextInfo != null) {
					((LongPage) currentPage).puzzleFrame.puzzlesView.addTextInfo.clear();
				}
				DraftBoxDatas.editingDraftId = style.templatePreview.draft.id;
				setDrafBoxRestore(style, DraftBoxDatas.editingDraftId, false);
				style.templatePreview.draft = null;
				TextTempInfo.fromDraft = true;
			} else {
				TextTempInfo.fromDraft = false;
				Object[] objects = MainActivity.instance.getPageArgs(6);
				// Elements 9 to 13 of page args slot 6 are cleared only when elements 9, 10 and 11
				// are all set.
				if (objects != null && objects.length >= 14 && objects[9] != null && objects[10] != null && objects[11] != null) {
					objects[9] = null;
					objects[10] = null;
					objects[11] = null;
					objects[12] = null;
					objects[13] = null;
				}

				TextTempInfo.resetStyle = true;
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						int puzzleModeId = puzzleMode;
						if (style.templatePreview != null) {
							puzzleModeId = PuzzleMode.getModeForTheme(style.templatePreview.getTheme());
						}

						PuzzleData puzzleData = new PuzzleData();
						puzzleData.mStyleBean = style;

						PuzzleData lastPuzzleData = ((LongPage) currentPage).puzzleFrame.puzzlesView.getBeReplacedPuzzleData();
						PuzzleData currentPuzzleData = ((LongPage) currentPage).puzzleFrame.puzzlesView.getPuzzleDatas().get(0);
						//重新排版时按新模板取图片数量，否则沿用当前的图片数量
						if (puzzleMode == 16388) {
							if (lastPuzzleData == null) {
								puzzleData.mPicNumber = StyleBean2PolygonTemplate.minPointIndex(puzzleData.mStyleBean);
								currentPuzzleData = lastPuzzleData;
							} else if (currentPuzzleData != null) {
								puzzleData.mPicNumber = StyleBean2PolygonTemplate.minPointIndex(puzzleData.mStyleBean);
								currentPuzzleData = lastPuzzleData;
							} else {
								currentPuzzleData = lastPuzzleData;
							}
						} else {
							puzzleData.mPicNumber = currentPuzzleData.mPicNumber;
						}

						// puzzleMode changes only after the old mode has chosen the branch above.
						puzzleMode = puzzleModeId;
						puzzleData.mRotationImg = new RotationImg[puzzleData.mPicNumber];
						for (int i = 0; i < puzzleData.mPicNumber; i++) {
							puzzleData.mRotationImg[i] = new RotationImg();
							puzzleData.mRotationImg[i].pic = "";
							puzzleData.mRotationImg[i].rotation = 0;
						}
						//沿用之前的图片信息
						if (currentPage != null && currentPuzzleData != null) {
							for (int i = 0; i < puzzleData.mRotationImg.length && i < currentPuzzleData.mRotationImg.length; i++) {
								puzzleData.mRotationImg[i] = currentPuzzleData.mRotationImg[i];
							}
						}

						newTemplateFlag = true;
						currentStyle = style;
						// Outside mode 16388 the saved style is reset, so loadPage applies the
						// template's own style through buildStyleParams. In that mode resetStyle
						// is false and the current selection is kept.
						if (puzzleMode != 16388) {
							TextTempInfo.colorIndex = -1;
							TextTempInfo.textureIndex = -1;
							TextTempInfo.bgColorIndex = -1;
							TextTempInfo.bgColorString = null;
							TextTempInfo.fontColorChanged = false;
							TextTempInfo.resetStyle = true;
						} else {
							TextTempInfo.resetStyle = false;
						}
						isSetTemplate = true;
						loadPage(puzzleData, puzzleMode, null);

						if (currentPage != null && currentPage instanceof LongPage) {
							// A pending scroll-to-bottom runs after the load, and the flag is
							// cleared once it has scrolled.
							if (((LongPage) currentPage).puzzleFrame.scrollToBottom) {
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										((LongPage) currentPage).puzzleFrame.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
										((LongPage) currentPage).puzzleFrame.scrollToBottom = false;
									}
								});
							}
						}
					}
				}, 500);
			}
		}
	};

	/**
	 * Timer body, run on the Timer's thread. It starts a temp draft save only when DraftBoxData
	 * allows both auto-save and saving now; saveDraftAsync itself skips the call while canSave is
	 * false.
	 */
	public class Task extends TimerTask {
		@Override
		public void run() {
			if (DraftBoxData.autoSaveEnabled) {
				if (DraftBoxData.canAutoSave) {
					//开启子线程保存临时草稿
					saveDraftAsync(true);
				}
			}
		}
	}
}
