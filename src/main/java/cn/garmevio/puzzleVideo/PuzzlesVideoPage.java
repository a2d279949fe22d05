/*
 * Runs the video-puzzle editing screen. It is built from a top bar with cancel and ok buttons, a
 * container holding one VideoPage, a full-screen text-input layer and a slide-up panel of colour
 * and texture buttons. Templates arrive through the two setImage overloads, a draft restore or the
 * thumbnail listener, and these paths lead to loadPuzzle. loadPuzzle builds a parameter map from
 * either the template's own background or the current colour and texture selection, then passes it
 * to VideoPage.setImages. The selection lives in selectedColorIndex, selectedTextureIndex,
 * selectedColorBgIndex and bgColorHex, and is mirrored into static TextTempInfo fields so later
 * loads and other pages see it. The ok button opens a SaveBtnsPage whose listener saves the video,
 * shares it or writes a draft on a worker thread, and onClose releases bitmaps, timers and
 * listeners and resets the shared static state.
 */
package cn.garmevio.puzzleVideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import cn.garmevio.data.wrapper.TemplateManager;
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
import cn.garmevio.puzzle.BasePage;
import cn.garmevio.puzzle.LongTemplateDraftData;
import cn.garmevio.puzzle.MemoryTextInfo;
import cn.garmevio.puzzle.OldDraftDoxUtils;
import cn.garmevio.puzzle.PolygonCardData;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.puzzle.PuzzleColorBarLayout;
import cn.garmevio.puzzle.PuzzleData;
import cn.garmevio.puzzle.PuzzleMode;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.puzzle.SaveBtnsPage;
import cn.garmevio.puzzle.ShapeEx;
import cn.garmevio.puzzle.StyleBean2PolygonTemplate;
import cn.garmevio.puzzle.TextTempInfo;
import cn.garmevio.puzzle.WatermatkEditText;
import cn.garmevio.puzzle.info.BgColorICONinfo;
import cn.garmevio.puzzle.info.ColorRGBStringArrayInfo;
import cn.garmevio.puzzle.info.PolygonImageInfo;
import cn.garmevio.puzzle.info.SelectAlphaInfo;
import cn.garmevio.puzzle.info.TextureICONinfo;
import cn.garmevio.puzzle.label.DrawLabelHelper;
import cn.garmevio.puzzle.utils.BitmapUtils;
import cn.garmevio.jane.pagepuzzle.utils.PuzzleTextUtils;
import cn.garmevio.puzzle.utils.WenliUtils;
import cn.garmevio.puzzleVideo.info.UserVideoInfo;
import cn.garmevio.puzzleVideo.utils.MixVideoHelper;
import cn.garmevio.puzzleVideo.utils.VideoPuzzleUtils;
import cn.garmevio.statistics.TemplateStatisticsHelper;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.textPage.OnInputListener;
import cn.garmevio.textPage.TextInfo;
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

public class PuzzlesVideoPage extends FrameLayout implements IPage
{
	/**
	 * Set in loadWenliData to Utils.getRealPixel(90). It gives the top bar its height and pushes
	 * pageContainer down by the same amount.
	 */
	public static int topBarHeight = 0;
	/**
	 * Static, so it is shared by every instance. It is replaced with PuzzleMode.getModeForTheme of
	 * the loaded template's theme, and the back, ok and template-replace paths branch on whether
	 * it equals 16388.
	 */
	public static int puzzleMode = 16385;

	private Context context = null;
	private BasePage currentPage;

	private ArrayList<CircleButtonLayout> colorButtons;
	private ArrayList<CircleButtonV2> textureButtons;
	private FrameLayout pageContainer;
	/**
	 * Checked by the cancel button and by saveWork, which do nothing while it is true. The save
	 * listener, the upload callbacks and pageCallback.onFinished clear it.
	 */
	public boolean isBusy = false;

	private LinearLayout colorPanel;
	/**
	 * Parallel arrays indexed by colour button index. loadWenliData sizes all three to colorCount.
	 */
	private int[] colorIcons;
	private int[] colorHighlightIcons;
	private int colorCount;
	/**
	 * Parallel arrays indexed by texture button index. loadWenliData sizes all three to
	 * textureCount.
	 */
	private int[] textureIcons;
	private int[] textureHighlightIcons;
	private int textureCount;
	private FrameLayout colorPanelMask;
	private ElasticHorizontalScrollView textureScrollView;
	private PuzzleColorBarLayout colorBarLayout;
	private ImageView colorPanelIcon;
	private LinearLayout colorPanelTop;
	/**
	 * Screenshot used as the colour panel's background. onColorBarChanged replaces it and
	 * recycleBitmaps recycles it.
	 */
	private Bitmap screenCaptureBitmap = null;

	private RelativeLayoutX topBar;
	private ImageViewX cancelBtn;
	private TextView titleText;
	private ImageViewX okBtn;
	private RelativeLayoutX textInputLayer;
	private WatermatkEditText textEditor;
	/**
	 * Both are captured by showTextEditor and handed to textEditor.setContainer2Bg. They are
	 * recycled when the editor closes or is reopened.
	 */
	private Bitmap cachedScreenBlur = null;
	private Bitmap cachedScreenShot = null;
	/**
	 * Template background colour as 6 or 8 hex digits. It is parsed by parseColor or by the same
	 * inline rule in the click listeners. A 6-digit value gets full opacity added.
	 */
	private String bgColorHex;
	private BgColorICONinfo colorInfo;
	private List<TextureICONinfo> textureInfos;
	private List<SelectAlphaInfo> alphaInfos;
	/**
	 * Opaque ARGB value for each free colour button.
	 */
	private int[] colorValues;
	/**
	 * Drawable id of each texture image. Entry 0 is -1, which callers treat as no texture.
	 */
	private int[] textureImageIds;
	/**
	 * Both fontColors and blendModes are indexed by colour index. They are copied from the full
	 * JSON lists, so they can be longer than colorCount.
	 */
	private String[] blendModes;
	private String[] fontColors;
	/**
	 * Template whose textInfos the text editor writes into. showColorPanel, showTextEditor and
	 * both setImage overloads replace it, and handleBack sets it to null after copying its texts
	 * out.
	 */
	private PolygonTemplate template;

	/**
	 * Each selection index is -1 when nothing is chosen. selectedColorBgIndex holds the colour
	 * index that matched the template's own background.
	 */
	private int selectedColorIndex = -1;
	private int selectedColorBgIndex = -1;
	private int selectedTextureIndex = -1;
	/**
	 * Index into template.textInfos of the text being edited. It starts at -2 and is set by
	 * showTextEditor before any input callback uses it.
	 */
	private int selectedTextIndex = -2;
	/**
	 * True when a template has just been applied. loadPuzzle uses it together with
	 * TextTempInfo.useTemplateDefaults to decide between template parameters and the current
	 * selection.
	 */
	private boolean isTemplateReady;
	/**
	 * Records whether the puzzle frame was slid up to keep the edited text above the keyboard.
	 * When true, closing the editor calls slideTextIntoView.
	 */
	private boolean isTextScrolled = false;

	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Media slots of the current puzzle. handleBack counts clips that need trimming only when the
	 * array's runtime type is UserVideoInfo[].
	 */
	private RotationImg[] rotationImgs;
	private StyleBean currentStyle = null;
	private Bitmap backgroundBitmap;
	/**
	 * Sent once to the page as "isSetTemple" by buildTemplateParams, then cleared there.
	 */
	private boolean isTemplateSet = false;

	private boolean debugMode = false;
	/**
	 * Timer started by startTimer and cancelled by stopTimer.
	 */
	private Timer uploadTimer = null;
	private Task uploadTimerTask = null;

	/**
	 * Blocks overlapping draft saves. saveDraft clears it before starting, and showDraftList or
	 * onDraftSave set it again.
	 */
	private boolean canSaveDraft = true;

	/**
	 * Returned by pageCallback.isEnabled. Only onTimelineSave sets it to true.
	 */
	private boolean isSaveRequested = false;
	/**
	 * True after the user picks a text colour by hand. buildRenderParams then stops supplying a
	 * font colour that follows the background.
	 */
	private boolean fontColorChanged = false;
	/**
	 * Set once the exit dialog's leaving branch runs, so the next back in mode 16388 navigates
	 * instead of asking again.
	 */
	private boolean hasConfirmedExit = false;

	KeyBoardWatcher keyboardWatcher = null;

	private KeyBoardWatcher.KeyBoardWatcherListener keyboardListener = new KeyBoardWatcher.KeyBoardWatcherListener()
	{
		// Called with the measured keyboard height. The editor's content area is sized to that
		// height minus Constant.keyboardHeightOffset, and the text row replaces the input row.
		@Override
		public void onKeyboardHeightChanged( boolean isShown, int softKeyboardHeight )
		{
			//软键盘上弹
			Constant.listFrameHeight = softKeyboardHeight - Constant.keyboardHeightOffset;
			textEditor.setContentHeight(Constant.listFrameHeight);
			textEditor.setTextVisible(VISIBLE);
			textEditor.setInputVisible(GONE);
		}

		// Ignores isShown. It always restores the default list height and shows the input row
		// again.
		@Override
		public void onKeyboardStateChanged( boolean isShown )
		{
			//软键盘下拉
			Constant.listFrameHeight = Constant.defaultListFrameHeight;
			textEditor.setContentHeight(Constant.listFrameHeight);
			textEditor.setTextVisible(GONE);
			textEditor.setInputVisible(VISIBLE);
		}

		@Override
		public void onLayoutChanged()
		{
		}

	};

	// 纹理按钮点击
	private CircleButtonV2$OnCkickInterface colorClickListener = new CircleButtonV2$OnCkickInterface()
	{
		// Attached to every texture button in initColorPanel, where each button's id is its
		// texture index. A tap renders the chosen texture over the current colour or the template
		// background, then moves the check mark.
		@Override
		public void onCheckChanged( View v, boolean check )
		{
			if ( v instanceof  CircleButtonV2)
			{
				CircleButtonV2 view = (CircleButtonV2)v;
				int id = view.getId();

				// A re-tap on a button that is already checked skips rendering, but the selection
				// bookkeeping below still runs.
				if(view.isChecked() == false) //判断是否已经被选中
				{
					view.setCheck(true);

					// Cancels any unfinished render so only the newest request is pending.
					if ( colorTask != null && colorTask.getStatus() != AsyncTask.Status.FINISHED )
					{
						colorTask.cancel(true);
					}
					colorTask = null;

					// Texture 0 has image id -1, so it renders the plain colour with no blend mode
					// and zero alpha.
					if ( id == 0 || id == -1 )
					{
						int color;
						// No colour is chosen, so the template background is used. "ffffff"
						// becomes 0xffffffff, while an 8-digit value such as "80ffffff" is parsed
						// as a long and cast, keeping its own alpha.
						if ( selectedColorIndex == -1 )
						{
							color = bgColorHex.length() == 8 ? (int) Long.parseLong(bgColorHex, 16) : 0xff000000 | Integer.parseInt(bgColorHex,
									16);
						}
						else
						{
							color = colorValues[ selectedColorIndex ];
							String fontColor = fontColors[ selectedColorIndex ];
							// A chosen colour also resets all texts to that colour's paired font
							// colour.
							setAllFontColor(fontColor, false);

						}

						if ( colorTask != null )
						{
							colorTask.cancel(true);
							colorTask = null;
						}
						colorTask = new ColorAndWenliTask();
						if ( colorTask != null && currentPage != null )
						{
							// The argument order is wenliId, colour, blend mode, alpha, width and
							// height. ColorAndWenliTask reads the first four by position.
							colorTask.execute(-1, color, "", 0.0f, currentPage.getViewUIWidth(),currentPage.getViewUIHeight());
						}

					}
					else
					{
						int color;
						String blendMode;
						float alpha;
						int wenliId;
						if ( selectedColorIndex == -1 )
						{
							// With no colour chosen, the blend mode and alpha come from colour row
							// 0.
							color = bgColorHex.length() == 8 ? (int) Long.parseLong(bgColorHex, 16) : 0xff000000 | Integer.parseInt(bgColorHex,
									16);
							wenliId = textureImageIds[ id ];
							blendMode = blendModes[ 0 ];
							alpha = WenliUtils.getAlphaForTexture(colorInfo, textureInfos, alphaInfos, 0, id);

						}
						else
						{
							color = colorValues[ selectedColorIndex ];
							wenliId = textureImageIds[ id ];

							String fontColor = fontColors[ selectedColorIndex ];
							setAllFontColor(fontColor, false);

							blendMode = blendModes[ selectedColorIndex ];
							// The alpha comes from the table pairing the chosen colour with this
							// texture.
							alpha = WenliUtils.getAlphaForTexture(colorInfo, textureInfos, alphaInfos, selectedColorIndex, id);

						}

						if ( colorTask != null )
						{
							colorTask.cancel(true);
							colorTask = null;
						}
						colorTask = new ColorAndWenliTask();
						if ( colorTask != null && currentPage != null )
						{
							colorTask.execute(wenliId, color, blendMode, alpha, currentPage.getViewUIWidth(),currentPage.getViewUIHeight());
						}

					}
				}
				// Unchecks the previously selected texture button so at most one stays checked.
				if ( selectedTextureIndex != -1 && selectedTextureIndex != id )
				{
					textureButtons.get(selectedTextureIndex).setCheck(false);
				}
				selectedTextureIndex = id;
				// Mirrored so draft saves and later loads see the same texture.
				TextTempInfo.textureIndex = selectedTextureIndex;
			}
		}
	};

	// 颜色按钮点击
	private CircleButtonLayout.OnCkickInterface textureClickListener = new CircleButtonLayout.OnCkickInterface()
	{
		// Passed to PuzzleColorBarLayout, so it handles the colour buttons, where each id is a
		// colour index and -1 stands for the template background. A tap renders the colour, with
		// the current texture when one other than 0 is active.
		@Override
		public void onCheckChanged( View v, boolean check )
		{
			if ( v instanceof  CircleButtonLayout)
			{
				CircleButtonLayout view = (CircleButtonLayout)v;
				int id = view.getId();

				// Also proceeds when the tapped colour is the one matched to the template
				// background. Re-tapping it re-renders and drops that match.
				if(view.isChecked() == false || id == selectedColorBgIndex) //判断是否已经被选中
				{
					view.setCheck(true);
					if ( colorTask != null && colorTask.getStatus() != AsyncTask.Status.FINISHED )
					{
						colorTask.cancel(true);
					}
					colorTask = null;


					// Clearing the background match lets buildRenderParams make font colours
					// follow this colour on later loads.
					selectedColorBgIndex = -1;
					// Texture 0 or no texture means a plain colour fill.
					if(selectedTextureIndex == 0 || selectedTextureIndex == -1)
					{
						int color;
						if ( id == -1 )
						{
							// Id -1 falls back to the template background hex, using the same 6-
							// or 8-digit rule as above.
							color = bgColorHex.length() == 8 ? (int) Long.parseLong(bgColorHex, 16) : 0xff000000 | Integer.parseInt(bgColorHex,
									16);
							String fontColor = fontColors[ 0 ];
						}
						else
						{
							color = colorValues[ id ];
							String fontColor = fontColors[ id ];
							setAllFontColor(fontColor, false);
						}

						if ( colorTask != null && colorTask.getStatus() != AsyncTask.Status.FINISHED )
						{
							colorTask.cancel(true);
							colorTask = null;
						}
						colorTask = new ColorAndWenliTask();
						if ( colorTask != null && currentPage != null )
						{
							colorTask.execute(-1, color, "", 0.0f, currentPage.getViewUIWidth(), currentPage.getViewUIHeight());
						}

					}
					else
					{
						// A real texture is active, so the blend mode and alpha come from this
						// colour's row, or row 0 for id -1, paired with the selected texture.
						int color;
						String fontColor;
						String blendMode;
						float alpha;
						int wenliId;
						if ( id == -1 )
						{
							color = bgColorHex.length() == 8 ? (int) Long.parseLong(bgColorHex, 16) : 0xff000000 | Integer.parseInt(bgColorHex,
									16);
							fontColor = fontColors[ 0 ];
						}
						else
						{
							color = colorValues[ id ];
							fontColor = fontColors[ id ];
						}

						setAllFontColor(fontColor, false);

						wenliId = textureImageIds[ selectedTextureIndex ];
						// Id -1 has no row of its own, so row 0 of the blend modes is used.
						blendMode = blendModes[ id == -1 ? 0 : id ];
						alpha = WenliUtils.getAlphaForTexture(colorInfo, textureInfos, alphaInfos, id == -1 ? 0 : id, selectedTextureIndex);
						if ( colorTask != null && colorTask.getStatus() != AsyncTask.Status.FINISHED )
						{
							colorTask.cancel(true);
						}
						colorTask = new ColorAndWenliTask();
						if ( colorTask != null && currentPage != null )
						{
							colorTask.execute(wenliId, color, blendMode, alpha, currentPage.getViewUIWidth(), currentPage.getViewUIHeight());
						}
					}
				}
				// Unchecks the previous colour button so only one stays checked.
				if ( selectedColorIndex != -1 && selectedColorIndex != id )
				{
					colorButtons.get(selectedColorIndex).setCheck(false);
				}

				// Mirrors the colour and the cleared background match into TextTempInfo.
				selectedColorIndex = id;
				TextTempInfo.colorIndex = selectedColorIndex;
				TextTempInfo.bgColorIndex = selectedColorBgIndex;

			}
		}
	};

	/**
	 * Reads the alpha, colour and texture tables from JSON and turns them into icon ids, colour
	 * values, texture ids, font colours and blend modes. It returns early without building the
	 * arrays if any table fails to load.
	 */
	private void loadWenliData()
	{
		Activity activity = (Activity)getContext();
		ShareData.init(( Context ) activity);
		topBarHeight = Utils.getRealPixel(90);
		alphaInfos = WenliUtils.loadSelectAlphaList(getContext(), "data/wenli/color_texture_alpha.json");
		colorInfo = WenliUtils.loadBgColorInfo(getContext(), "data/wenli/new_JNEColorInfo.json");
		textureInfos = WenliUtils.loadTextureList(getContext(), "data/wenli/new_JNETextureInfo.json");

		if(alphaInfos == null || colorInfo == null || textureInfos == null){return;}

		Resources res = getContext().getResources();
		// 统计到第一个vip颜色为止
		colorCount = 0;
		// Counting stops at the first colour locked "vip". For entries free, free, vip, free,
		// colorCount is 2 and the last free entry is never shown.
		if(colorInfo != null)
		{
			for ( ColorRGBStringArrayInfo info : colorInfo.getColorRGBStringArray())
			{
				if("vip".equals(info.getLock()))
				{
					break;
				}
				colorCount++;
			}
		}

		colorIcons = new int[colorCount];
		colorHighlightIcons = new int[colorCount];
		colorValues = new int[colorCount];

		if(colorInfo != null)
		{
			for(int i=0; i<colorCount; i++)
			{
				colorIcons[i] = WenliUtils.getDrawableId(res,colorInfo.getColorRGBStringArray().get(i).getColorIcon(), MainActivity.instance.getPackageName());
				colorHighlightIcons[i] = WenliUtils.getDrawableId(res,colorInfo.getColorRGBStringArray().get(i).getColorHgihlightIcon(), MainActivity.instance.getPackageName());
				// Adds 0xff000000 to the parsed RGB, then narrows to int. "3a7bd5" becomes
				// 0xff3a7bd5, which is a negative int.
				colorValues[i] = (int)(Long.parseLong("ff000000", 16)+Long.parseLong(colorInfo.getColorRGBStringArray().get(i).getColorRGBString(),16));
			}
		}

		// 统计到第一个vip纹理为止
		textureCount = 0;
		// Counts textures up to the first one locked "vip", the same way as the colours.
		if(textureInfos != null)
		{
			for(TextureICONinfo info : textureInfos)
			{
				if(info.getLock().equals("vip"))
				{
					break;
				}
				textureCount++;
			}
		}

		textureIcons = new int[textureCount];
		textureHighlightIcons = new int[textureCount];
		textureImageIds = new int[textureCount];
		for(int i=0; i<textureCount; i++)
		{
			textureIcons[i] = WenliUtils.getDrawableId(res,textureInfos.get(i).getTextureIcon(),MainActivity.instance.getPackageName());
			textureHighlightIcons[i] = WenliUtils.getDrawableId(res,textureInfos.get(i).getTextureHgihlightIcon(),MainActivity.instance.getPackageName());

			// Slot 0 is the "no texture" button, so it has no image.
			if(i == 0)
			{
				// 第一个为无纹理
				textureImageIds[ 0 ] = -1;
			}
			else
			{
				textureImageIds[ i ] = WenliUtils.getDrawableId(res, textureInfos.get(i).getTextureImageName(), MainActivity.instance.getPackageName());
			}

		}

		// Copied in full, not cut at colorCount, so each colour index has its own font colour and
		// blend mode.
		fontColors = new String[colorInfo.getColorFontColorArray().size()];
		for ( int i = 0; i < colorInfo.getColorFontColorArray().size(); i++ )
		{
			fontColors[ i ] = colorInfo.getColorFontColorArray().get(i);
		}

		blendModes = new String[colorInfo.getColorTextureBlendModeArray().size()];
		for ( int i = 0; i < colorInfo.getColorTextureBlendModeArray().size(); i++ )
		{
			blendModes[ i ] = colorInfo.getColorTextureBlendModeArray().get(i);
		}
	}

	/**
	 * loadWenliData runs first because initViews reads topBarHeight and the icon arrays. The
	 * keyboard watcher is attached last, once the editor it resizes exists.
	 */
	public PuzzlesVideoPage( Context context )
	{
		super(context);

		this.context = context;

		// 统计
		ThirdStatistics.onPageStart(this.context, "编辑界面首页");
		ThirdStatistics.onPageStart(context, "编辑视频主界面");
		TongJi.godpolicy.trackScreenView(R.string.页面_拼视频_编辑视频页_主页面,this.context);

		loadWenliData();

		initViews();

		keyboardWatcher = new KeyBoardWatcher(getContext());
		keyboardWatcher.addListener(keyboardListener);
	}

	/**
	 * Replaces any running timer. A Task first runs after time seconds and then every 20 s on the
	 * Timer's own thread. startTimer(20) gives a first run at 20000 ms, then every 20000 ms.
	 */
	public void startTimer(int time)
	{
		if ( uploadTimer != null )
		{
			uploadTimer.cancel();
			uploadTimer = null;
		}

		if ( uploadTimerTask != null )
		{
			uploadTimerTask.cancel();
			uploadTimerTask = null;
		}

		uploadTimer = new Timer();
		uploadTimer.schedule(new Task(), time*1000, 20*1000);
	}

	/**
	 * Cancels the timer and task so no further runs occur. It is called on pause, close and
	 * permanent draft save.
	 */
	public void stopTimer()
	{
		if ( uploadTimer != null )
		{
			uploadTimer.cancel();
			uploadTimer = null;
		}

		if ( uploadTimerTask != null )
		{
			uploadTimerTask.cancel();
			uploadTimerTask = null;
		}
	}

	/**
	 * Runs on the Timer thread, not the main thread, and checks the DraftBoxData auto-save flags.
	 */
	public class Task extends TimerTask
	{

		@Override
		public void run()
		{

			if ( DraftBoxData.autoSaveEnabled && DraftBoxData.canAutoSave )
			{
			}
		}
	}


	/**
	 * Shares a finished video to the timeline. It extracts frame 0 as a cover image, records the
	 * cover size, copies the cover to temp.jpg beside it, tracks the template, then uploads and
	 * maps progress onto the save overlay.
	 */
	public void shareVideo(String videoPath)
	{
		UploadStruct upload = new UploadStruct();
		upload.type = 8;
		upload.videoPath = videoPath;

		upload.imagePath = VideoPuzzleUtils.extractFrame(videoPath, 0);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// inJustDecodeBounds reads only the image size, so no pixels are allocated.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(upload.imagePath, opts);

		// Stored as "width,height", for example "720,1280".
		upload.timelineExtra = opts.outWidth + "," + opts.outHeight;

		upload.timelineContent = "";

		upload.title = "";

		if ( !TextUtils.isEmpty(upload.imagePath) )
		{
			// "/a/b/frame.jpg" is copied to "/a/b/temp.jpg", and the upload then points at the
			// copy.
			FileUtils.copyFile(upload.imagePath, upload.imagePath.substring(0, upload.imagePath.lastIndexOf(File.separator)) + File.separator + "temp.jpg");
			upload.imagePath = upload.imagePath.substring(0, upload.imagePath.lastIndexOf(File.separator)) + File.separator + "temp.jpg";
		}

		// Statistics use the first puzzle's template, which assumes currentPage is a VideoPage.
		PuzzleData puzzleData = (( VideoPage ) currentPage).puzzleFrame.puzzleView.getPuzzleDatas().get(0);
		if ( puzzleData.mStyleBean != null && puzzleData.mStyleBean.templatePreview != null )
		{

			TemplatePreview categorypreview = puzzleData.mStyleBean.templatePreview;
			if ( categorypreview != null )
			{

				PLog.d("PuzzlesVideoPage", "shen cecategoryName:" + categorypreview.getRestype());
				TongJi.godpolicy.trackShare(categorypreview.getRestype(), categorypreview.getFile_tracking_id(), null, null, getContext());
				//各个模板的统计ID
				TemplateStatisticsHelper.trackTemplatePreview(getContext(), categorypreview, "分享模板");
			}
		}

		TimelineManager tl = TimelineManager.getInstance(getContext());
		tl.upload(upload, new TimelineManager.TLListener()
		{
			// Progress is ignored until the first step of 100 arrives. After that, steps 0, 25, 50
			// and 95 move the bar to 85, 90, 95 and 99 percent.
			boolean starting = true;
			@Override
			public void onProgress2( int step )
			{
				// 首次到100之前的进度不显示
				if ( starting )
				{
					if ( step == 100 )
					{
						starting = false;
					}
				}
				else
				{
					if ( step == 0 )
					{

						SaveBtnsPage.updateSavePercent(85.0f);

					}
					else if ( step == 25 )
					{
						SaveBtnsPage.updateSavePercent(90.0f);
					}
					else if ( step == 50 )
					{
						SaveBtnsPage.updateSavePercent(95.0f);
					}
					else if ( step == 95 )
					{
						SaveBtnsPage.updateSavePercent(99.0f);
					}
				}

			}

			// Upload succeeded, so the overlay is completed and closed, every shared text, colour
			// and draft-mode field is reset, the tempDraft folder is deleted and bitmap caches are
			// cleared.
			@Override
			public void onSuccess3()
			{
				//上传成功之后的逻辑处理

				isBusy = false;

				MainActivity activity = MainActivity.instance;
				IPage topPage = activity.getTopOverlayPage();
				if ( topPage instanceof SaveBtnsPage )
				{
					(( SaveBtnsPage ) topPage).setLoaingTimeLinePercent(100);
				}

				Log.e("PuzzlesVideoPage","上传成功");
				MainActivity.instance.closeActiveOverlay();
				// The same reset the exit dialog performs, so the next edit starts from template
				// defaults.
				TextTempInfo.memoryTexts.clear();
				TextTempInfo.cachedPuzzles.clear();
				TextTempInfo.inspirationTexts.clear();
				TextTempInfo.waterConfig = null;
				TextTempInfo.colorIndex = -1;
				TextTempInfo.textureIndex = -1;
				TextTempInfo.bgColorIndex = -1;
				TextTempInfo.bgColorHex = null;
				TextTempInfo.fontColorChanged = false;
				TextTempInfo.useTemplateDefaults = true;
				TextTempInfo.waterColor = null;
				DraftBoxDatas.inDraftMode = false;
				DraftBoxDatas.editingDraftId = null;
				//清除临时文件
				DrawLabelHelper helper = DrawLabelHelper.getInstance();
				helper.clearLabels();
				String pause_savePath = FileUtils.getSdcardPath() + "PocoJane/appdata/DraftBox" + File.separator + "tempDraft";
				File filex = new File(pause_savePath);
				if ( filex.exists() && filex.length() > 0 )
				{
					FileUtils.deleteDir(pause_savePath);
				}
				if ( currentPage != null )
				{
					currentPage.hasContent();
				}

				XqBitmapManager.clearAll();
				// Hands the new video path to Utils.scanFile before the activity's video data is
				// cleared.
				Utils.scanFile(context, videoPath);
				MainActivity.instance.clearVideoData();
			}

			// A result of -1 returns SaveBtnsPage to its normal state, and any other result shows
			// the failure. Open PreviewVideoPage overlays are closed either way.
			@Override
			public void onFail(int result)
			{
				isBusy = false;

				for ( IPage page : MainActivity.instance.getOverlayPages() )
				{
					if ( page instanceof SaveBtnsPage )
					{
						if ( result == -1 )
						{
							(( SaveBtnsPage ) page).setSaveStatue();
						}
						else
						{
							(( SaveBtnsPage ) page).showSaveFail();
						}
						continue;
					}
					if ( page instanceof PreviewVideoPage )
					{
						MainActivity.instance.closeOverlay(page);
					}

				}
			}
		});
	}

	public void setCanclBtnRes()
	{
		cancelBtn.setImageResource(R.drawable.puzzles_beauty_cancel_btn);

	}

	/**
	 * Views are added in this order so the text-input layer and the colour mask, added last, draw
	 * above the puzzle container in the FrameLayout.
	 */
	private void initViews()
	{
		XqBitmapManager.setRecycleEnabled(false);

		TongJi.addEvent("拼图制作");

		backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.puzzle_bg);
		setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));

		initTopBar();

		pageContainer = new FrameLayout(getContext());
		// The container fills the screen below the top bar. Its height is the screen height minus
		// topBarHeight, and topMargin places it under the bar.
		LayoutParams lp = new LayoutParams(ShareData.screenWidth, ShareData.screenHeight - topBarHeight);
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		lp.topMargin = topBarHeight;
		pageContainer.setLayoutParams(lp);
		addView(pageContainer);

		initTextInput();

		initColorPanel();
	}

	/**
	 * Builds the bar with a background tiled horizontally, the cancel button at the left, a
	 * centred title and the ok button at the right. Both buttons share clickListener.
	 */
	private void initTopBar()
	{
		topBar = new RelativeLayoutX(getContext());
		BitmapDrawable barBg = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.main_topbar_bg_fill));
		barBg.setTileModeX( Shader.TileMode.REPEAT );
		topBar.setBackgroundDrawable(barBg);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, topBarHeight);
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		topBar.setLayoutParams(lp);
		addView(topBar);

		cancelBtn = new ImageViewX(getContext());
		cancelBtn.setImageResource(R.drawable.puzzles_cancel_btn);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
		params.topMargin = ShareData.getRealPixel(3);
		cancelBtn.setLayoutParams(params);
		topBar.addView(cancelBtn);
		cancelBtn.setOnClickListener(clickListener);

		titleText = new TextView(getContext());
		titleText.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 17 );
		titleText.setTextColor(0xffffffff);
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		params.leftMargin = ShareData.getRealPixel(103);
		titleText.setLayoutParams(params);
		titleText.setText("Jane/简·拼");
		topBar.addView(titleText);

		okBtn = new ImageViewX(getContext());
		okBtn.setId(101);
		okBtn.setImageResource(R.drawable.puzzles_ok_btn);
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
		okBtn.setLayoutParams(params);
		okBtn.setPadding(Utils.getRealPixel(30), Utils.getRealPixel(3), Utils.getRealPixel(15), Utils.getRealPixel(3));
		topBar.addView(okBtn);
		okBtn.setOnClickListener(clickListener);
	}

	/**
	 * The full-screen layer starts hidden, and a tap on it outside the editor closes editing
	 * through clickListener. The editor sits at the layer's bottom and reports through
	 * inputListener.
	 */
	private void initTextInput()
	{
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		textInputLayer = new RelativeLayoutX(getContext());
		textInputLayer.setOnClickListener(clickListener);
		textInputLayer.setVisibility(GONE);
		addView(textInputLayer, params);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		textEditor = new WatermatkEditText(getContext());
		textEditor.setId(1001);
		textEditor.setOnInputListener(inputListener);
		textInputLayer.addView(textEditor, lp);
	}

	/**
	 * The mask covers the whole screen and a tap on it hides the panel. The panel is
	 * bottom-aligned and stacks a top image, a tap strip with a down arrow, a centre image, the
	 * colour bar, a bottom image and the horizontal texture scroller.
	 */
	private void initColorPanel()
	{
		colorPanelMask = new FrameLayout(getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		colorPanelMask.setVisibility(GONE);

		colorPanelMask.setOnClickListener(clickListener);
		addView(colorPanelMask, params);

		colorPanel = new LinearLayout(getContext());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.gravity=Gravity.BOTTOM;
		colorPanel.setOrientation(LinearLayout.VERTICAL);
		colorPanel.setVisibility(GONE);
		colorPanelMask.addView(colorPanel, lp);

		ImageView tvTopMask = new ImageView(getContext());
		LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tvTopMask.setImageResource(R.drawable.choose_bgcolor_top);
		tvTopMask.setScaleType(ImageView.ScaleType.FIT_XY);
		colorPanel.addView(tvTopMask, llparams);

		colorPanelTop = new LinearLayout(getContext());
		llparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		llparams.gravity = Gravity.CENTER;
		colorPanelTop.setOrientation(LinearLayout.VERTICAL);
		colorPanel.addView(colorPanelTop, llparams);
		colorPanelTop.setOnClickListener(clickListener);

		colorPanelIcon = new ImageView(getContext());
		llparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		colorPanelIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		colorPanelIcon.setImageResource(R.drawable.exit_back_down);
		colorPanelTop.addView(colorPanelIcon, llparams);

		tvTopMask = new ImageView(getContext());
		llparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tvTopMask.setImageResource(R.drawable.choose_bg_color_center);
		tvTopMask.setScaleType(ImageView.ScaleType.FIT_XY);
		colorPanel.addView(tvTopMask, llparams);

		// The colour bar is given textureClickListener, so colour taps are handled there.
		// colorButtons is the bar's own button list.
		colorBarLayout = new PuzzleColorBarLayout(getContext(), colorIcons, colorHighlightIcons, textureClickListener);
		colorBarLayout.setOrientation(LinearLayout.VERTICAL);

		llparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(314));
		llparams.gravity = Gravity.CENTER_VERTICAL;
		colorPanel.addView(colorBarLayout, llparams);

		colorButtons = colorBarLayout.getCirColorBts();

		tvTopMask = new ImageView(getContext());
		llparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tvTopMask.setScaleType(ImageView.ScaleType.FIT_XY);
		tvTopMask.setImageResource(R.drawable.choose_bg_color_down);
		colorPanel.addView(tvTopMask, llparams);

		textureScrollView = new ElasticHorizontalScrollView(getContext());
		llparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textureScrollView.setOverScrollMode(OVER_SCROLL_NEVER);
		textureScrollView.setHorizontalScrollBarEnabled(false);
		colorPanel.addView(textureScrollView, llparams);

		LinearLayout color = new LinearLayout(getContext());
		llparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		color.setOrientation(LinearLayout.HORIZONTAL);
		textureScrollView.addView(color, llparams);
		textureScrollView.setContent(color);
		CircleButtonV2 texture = null;
		textureButtons = new ArrayList<>();
		// Each texture button is a square one seventh of the screen width, with its id equal to
		// its index. On a 1080-px screen it is 154 px, and the first button gets a 77-px left
		// margin and the last a 77-px right margin.
		for(int i=0 ;i< textureIcons.length; i++)
		{
			llparams = new LinearLayout.LayoutParams(Utils.getScreenW() /7*1, Utils.getScreenW() /7*1);
			texture = new CircleButtonV2(getContext(), textureIcons[i], textureHighlightIcons[i]);
			texture.setId(i);
			textureButtons.add(texture);
			if(i == 0)
			{
				llparams.leftMargin = Utils.getScreenW() /7*1 / 2;
			}
			else if ( i == textureIcons.length - 1 )
			{
				llparams.rightMargin = Utils.getScreenW() /7*1 / 2;
			}
			// Texture buttons report to colorClickListener.
			texture.setClickListener(colorClickListener);
			color.addView(texture, llparams);
		}
	}

	/**
	 * The toggle is posted so it runs after the editor has been made visible in this call.
	 */
	private void showKeyboard()
	{
		textEditor.setVisibility(VISIBLE);
		post(new Runnable()
		{
			@Override
			public void run()
			{
				InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if ( imm != null )
				{
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				}
			}
		});
	}

	/**
	 * Posted, then hidden using this view's window token.
	 */
	private void hideKeyboard()
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				InputMethodManager inputManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(getWindowToken(), 0);
			}
		});
	}

	/**
	 * Handles three cases. An open text editor is closed. In mode 16388, the first back shows an
	 * exit dialog and later backs navigate. Otherwise edited texts and card choices are copied
	 * into TextTempInfo before navigating. It returns true only when the editor was closed or the
	 * dialog shown.
	 */
	@Override
	public boolean handleBack()
	{
		boolean ret = false;
		// Cleared on every back, before any branch.
		TextTempInfo.fontColorChanged = false;

		if (textInputLayer.getVisibility() == VISIBLE)
		{
			textInputLayer.setVisibility(GONE);

			if(isTextScrolled)
			{
				(( VideoPage ) currentPage).slideTextIntoView();
			}

			recycleBitmaps();
			hideKeyboard();
			ret = true;
		}
		else if (puzzleMode == 16388) {
			if (!hasConfirmedExit) {
				TongJi.addEvent("左上返回按钮");
				Bitmap bg = ScreenCutUtils.captureScreen((Activity)getContext());
				// The dialog's onCancel callback resets shared state, deletes the tempDraft folder
				// and leaves. onConfirm keeps the user on the page.
				CustomDialog dialog = new CustomDialog(getContext(), bg, "模板尚未保存，是否退出？", "取消", "退出", new CustomDialog.Listener() {
					@Override
					public void onCancel() {
						// Set first so the back triggered just below takes the navigation branch
						// rather than reopening the dialog.
						hasConfirmedExit = true;
						TextTempInfo.memoryTexts.clear();
						TextTempInfo.cachedPuzzles.clear();
						TextTempInfo.inspirationTexts.clear();
						TextTempInfo.waterConfig = null;
						TextTempInfo.colorIndex = -1;
						TextTempInfo.textureIndex = -1;
						TextTempInfo.bgColorIndex = -1;
						TextTempInfo.bgColorHex = null;
						TextTempInfo.fontColorChanged = false;
						TextTempInfo.useTemplateDefaults = true;
						TextTempInfo.waterColor = null;
						DraftBoxDatas.inDraftMode = false;
						DraftBoxDatas.editingDraftId = null;
						//清除临时文件
						DrawLabelHelper helper = DrawLabelHelper.getInstance();
						helper.clearLabels();
						String pause_savePath = FileUtils.getSdcardPath() + "PocoJane/appdata/DraftBox" + File.separator + "tempDraft";
						File filex = new File(pause_savePath);
						if (filex.exists() && filex.length() > 0) {
							FileUtils.deleteDir(pause_savePath);
						}
						MainActivity.instance.onBackPressed();
					}

					@Override
					public void onConfirm() {
					}
				});
				MainActivity.instance.showOverlay(dialog);
				ret = true;
			} else {
				List<UserVideoInfo> infos = new ArrayList<>();
				// Only a UserVideoInfo[] array passes this check, and a null array fails it. With
				// none needing clipping the app returns to page 40, otherwise page 34 is opened
				// once with the clip list and style.
				if (rotationImgs instanceof UserVideoInfo[]) {
					int num = 0;
					for (int i = 0; i < rotationImgs.length; i++) {
						UserVideoInfo info = (UserVideoInfo) rotationImgs[i];
						infos.add(info);
						if (info.needClip) {
							num++;
						}
					}
					if (num == 0) {
						MainActivity.instance.backToPage(40);
					} else if (!MainActivity.instance.hasPageId(34)) {
						MainActivity.instance.openPage(34, true);
						PuzzleVideoStackInfoHelper.pushVideoInfo(infos, currentStyle);
					}
				}
			}
		} else if (template != null) {
			TextTempInfo.waterColor = template.waterColor;
			TextTempInfo.memoryTexts.clear();
			int len = template.textInfos.size();
			for (int i = 0; i < len; i++) {
				String str = template.textInfos.get(i).autoStr;
				String saveText = template.textInfos.get(i).saveStr;
				String align = template.textInfos.get(i).saveTextAlign;
				String font = template.textInfos.get(i).Font;
				//保存字体颜色
				String color = template.textInfos.get(i).FontColor;
				float size = template.textInfos.get(i).DefaultSize;
				boolean sizeChange = template.textInfos.get(i).isSizeChenged;

				MemoryTextInfo textInfo = new MemoryTextInfo();
				textInfo.text = saveText;
				textInfo.align = align;
				textInfo.font = font;
				textInfo.color = color;
				textInfo.size = size;
				textInfo.sizeChanged = sizeChange;
				Boolean isUserName = template.textInfos.get(i).isUserName;
				// A text counts only when edited to something non-empty that differs from its auto
				// text. saveStr "My trip" over autoStr "Title" is kept, while "" or "Title" is
				// skipped.
				if (saveText != null && !str.equals(saveText) && !saveText.equals("")) {
					// A username text updates TextTempInfo.userName instead of joining
					// memoryTexts. In draft mode the draft's name is updated too.
					if (isUserName) {
						if (DraftBoxDatas.inDraftMode) {
							if (saveText != TextTempInfo.draftUserName) {
								TextTempInfo.userName = saveText;
								TextTempInfo.draftUserName = saveText;
							}
						} else {
							TextTempInfo.userName = saveText;
						}
					} else {
						TextTempInfo.memoryTexts.add(textInfo);
					}
				}
			}
			if (template.cardDatas != null && template.cardDatas.size() > 0) {
				ArrayList<List<CardInfo>> lists = new ArrayList<>();
				// Each card's checkCount overwrites the last, so cardCheckCount ends as the final
				// card's value. Every card's selected options are collected in order.
				for (int i = 0; i < template.cardDatas.size(); i++) {
					PolygonCardData cardData = template.cardDatas.get(i);
					int count = cardData.checkCount;
					TextTempInfo.cardCheckCount = count;
					List<CardInfo> ls = cardData.selOptionKey;
					lists.add(ls);
				}
				if (lists != null && lists.size() > 0) {
					TextTempInfo.selCardInfos = lists;
				}
			}

			// Dropped once copied so the page no longer edits it.
			template = null;
			List<UserVideoInfo> infos = new ArrayList<>();
			if (rotationImgs instanceof UserVideoInfo[]) {
				int num = 0;
				for (int i = 0; i < rotationImgs.length; i++) {
					UserVideoInfo info = (UserVideoInfo) rotationImgs[i];
					infos.add(info);
					if (info.needClip) {
						num++;
					}
				}
				if (num == 0) {
					MainActivity.instance.backToPage(40);
				} else if (!MainActivity.instance.hasPageId(34)) {
					MainActivity.instance.openPage(34, true);
					PuzzleVideoStackInfoHelper.pushVideoInfo(infos, currentStyle);
				} else {
					Object[] objects = MainActivity.instance.getPageArgs(34);
					objects[1] = currentStyle;
				}
			}
		}

		return ret;
	}

	@Override
	public boolean onActivityStopped()
	{
		return false;
	}

	@Override
	public boolean onActivityDestroyed()
	{
		return false;
	}

	@Override
	public boolean onActivityStarted()
	{
		return false;
	}

	/**
	 * Restarts the 20 s timer, unlocks the shape being edited so it can be touched again, and
	 * redraws.
	 */
	@Override
	public boolean onActivityResumed()
	{
		startTimer(20);

		if(((VideoPage)currentPage).puzzleFrame.puzzleView != null)
		{
			if ( (( VideoPage ) currentPage).puzzleFrame.puzzleView.getPuzzleDatas().size() > 0 )
			{
				if ( (( VideoPage ) currentPage).puzzleFrame.puzzleView.editShape != null )
				{
					(( VideoPage ) currentPage).puzzleFrame.puzzleView.editShape.locked = false;
				}
			}
			(( VideoPage ) currentPage).puzzleFrame.puzzleView.invalidate();
		}

		return false;
	}

	@Override
	public boolean onActivityPaused()
	{
		stopTimer();

		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int keyCode,KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode,KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event)
	{
		return super.dispatchKeyEventPreIme(event);
	}

	/**
	 * Tears down in order: pending callbacks and the timer first, then the background and page
	 * views, the colour task, bitmaps and listeners, cached template bitmaps in page 6's
	 * arguments, and finally the shared caches and TextTempInfo.
	 */
	@Override
	public void onClose()
	{
		// Cancels a template replacement still waiting in thumbListener's 50 ms delay.
		if ( delayHandler != null )
		{
			delayHandler.removeCallbacksAndMessages(null);
			delayHandler = null;
		}

		stopTimer();

		TemplateManager.lastTemplateId = "";

		// The background is removed before its bitmap is recycled, so the view never draws a
		// recycled bitmap.
		setBackgroundDrawable(null);
		if(backgroundBitmap != null && !backgroundBitmap.isRecycled())
		{
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}

		if(pageContainer != null)
		{
			pageContainer.removeAllViews();
		}

		if ( colorTask != null )
		{
			colorTask.cancel(true);
			colorTask = null;
		}
		if(currentPage != null)
		{
			currentPage.hasContent();
		}

		recycleBitmaps();
		currentPage = null;
		XqBitmapManager.clearTag("PuzzlesVideoPage", true);
		System.gc();

		if ( textInputLayer != null )
		{
			textInputLayer.setOnClickListener(null);
		}
		if ( textEditor != null )
		{
			textEditor.setOnInputListener(null);
			PLog.d("PuzzlesVideoPage", "置空mOnInputListener");
		}

		inputListener = null;

		ThirdStatistics.onPageEnd(context, "编辑界面首页");
		ThirdStatistics.onPageEnd(context, "编辑视频主界面");

		LeakWatcher.getInstance(getContext()).watch(this);

		if ( keyboardWatcher != null )
		{
			keyboardWatcher.removeListener(null);
			keyboardWatcher.release();
		}
		keyboardListener = null;

		if ( thumbListener != null )
		{
			thumbListener = null;
		}

		if ( pageCallback != null )
		{
			pageCallback = null;
		}

		// 释放缓存模板数据中的图片引用
		if ( MainActivity.instance.getPageArgs(6) != null && MainActivity.instance.getPageArgs(6).length == 20 )
		{
			// Runs only when page 6's argument array has exactly 20 slots and slot 19 is a list.
			// Each PuzzleData's image bitmap references are dropped and its water, foreground, QR
			// code, card and header infos are recycled.
			Object[] objects = MainActivity.instance.getPageArgs(6);
			if ( objects[ 19 ] != null && objects[ 19 ] instanceof ArrayList )
			{
				ArrayList<PuzzleData> dataList = ( ArrayList<PuzzleData> ) objects[ 19 ];
				for ( int index = 0; index < dataList.size(); index++ )
				{
					PuzzleData data = dataList.get(index);
					if ( data.mTemplateInfo != null )
					{

						if ( data.mTemplateInfo.mPolygonImageInfos != null )
						{

							for ( int i = 0; i < data.mTemplateInfo.mPolygonImageInfos.length; i++ )
							{

								data.mTemplateInfo.mPolygonImageInfos[ i ].bmp = null;
								data.mTemplateInfo.mPolygonImageInfos[ i ].bmpEff = null;
								data.mTemplateInfo.mPolygonImageInfos[ i ].bmpMix = null;

							}

						}

						if ( data.mTemplateInfo.mPolygonWaterInfo != null )
						{

							data.mTemplateInfo.mPolygonWaterInfo.recyle();

						}

						if ( data.mTemplateInfo.mPolygonVarFgInfos != null )
						{

							for ( int i = 0; i < data.mTemplateInfo.mPolygonVarFgInfos.length; i++ )
							{

								data.mTemplateInfo.mPolygonVarFgInfos[ i ].recycle();

							}

						}

						if ( data.mTemplateInfo.mPolygonQrcodeInfos != null )
						{

							for ( int i = 0; i < data.mTemplateInfo.mPolygonQrcodeInfos.length; i++ )
							{

								data.mTemplateInfo.mPolygonQrcodeInfos[ i ].recycle();

							}

						}

						if ( data.mTemplateInfo.mPolygonCardInfos != null )
						{

							for ( int i = 0; i < data.mTemplateInfo.mPolygonCardInfos.length; i++ )
							{

								if ( data.mTemplateInfo.mPolygonCardInfos[ i ].logoBmps != null )
								{
									data.mTemplateInfo.mPolygonCardInfos[ i ].logoBmps.clear();

								}

								data.mTemplateInfo.mPolygonCardInfos[ i ].logoBmps = null;

							}

						}

						if ( data.mTemplateInfo.mPolygonHeaderInfo != null )
						{

							data.mTemplateInfo.mPolygonHeaderInfo.recycle();

						}
						data.mTemplateInfo.recycleAll();

					}

				}
			}

		}
		context = null;

		//销毁时释放内存
		XqBitmapManager.clearAll();

		// Runs last so nothing after it repopulates the shared text state.
		TextTempInfo.reset();
	}


	@Override
	public void onRestore()
	{

	}

	/**
	 * Edits from the text editor. Each callback writes into template.textInfos at
	 * selectedTextIndex, flags what changed and calls currentPage.onHide. Every callback except
	 * onTextChange assumes showTextEditor has already set template and a valid index.
	 */
	OnInputListener inputListener = new OnInputListener()
	{
		// The current text is stored whether or not it is empty, then the frame is slid back if it
		// was scrolled and the screenshots are released.
		@Override
		public void onCancel()
		{
			String tempStr = textEditor.getTextString();

			hideKeyboard();
			textInputLayer.setVisibility(GONE);

			if ( TextUtils.equals(tempStr, "") )
			{
				template.textInfos.get(selectedTextIndex).saveStr = tempStr;
				template.textInfos.get(selectedTextIndex).mChangText = true;
				currentPage.onHide();
			}
			else
			{
				template.textInfos.get(selectedTextIndex).saveStr = tempStr;
				template.textInfos.get(selectedTextIndex).mChangText = true;
				currentPage.onHide();
			}
			if ( isTextScrolled )
			{
				(( VideoPage ) currentPage).slideTextIntoView();
			}
			recycleBitmaps();
		}

		@Override
		public void onTextChange( String newText )
		{
			textInputLayer.setVisibility(VISIBLE);
			// Writes only when the index is below the number of texts.
			if ( template != null && selectedTextIndex < template.textInfos.size() )
			{
				template.textInfos.get(selectedTextIndex).isTextChenged = true;
				if ( TextUtils.equals(newText, "") )
				{
					template.textInfos.get(selectedTextIndex).saveStr = newText;
					template.textInfos.get(selectedTextIndex).mChangText = true;
					currentPage.onHide();
				}
				else
				{
					template.textInfos.get(selectedTextIndex).saveStr = newText;
					template.textInfos.get(selectedTextIndex).mChangText = true;
					currentPage.onHide();
				}
			}
		}

		@Override
		public void onSizeChange( float textSizeLevel )
		{
			// The size level replaces DefaultSize, and both flags mark the size as user-set.
			template.textInfos.get(selectedTextIndex).DefaultSize = textSizeLevel;
			template.textInfos.get(selectedTextIndex).mChangSize = true;
			template.textInfos.get(selectedTextIndex).isSizeChenged = true;
			hideKeyboard();
			currentPage.onHide();
		}

		@Override
		public void onColorChange( String color )
		{
			template.textInfos.get(selectedTextIndex).FontColor = color;
			template.textInfos.get(selectedTextIndex).mChangeColor = true;
			// Marks the font colour as hand-picked so later colour choices stop overriding it,
			// until setAllFontColor clears the flag.
			fontColorChanged = true;
			TextTempInfo.fontColorChanged = fontColorChanged;
			currentPage.onHide();

		}

		@Override
		public void onFontChange( String typefacePath, boolean isDownLoadTypeface )
		{
			// Stores the typeface path and whether it was downloaded.
			template.textInfos.get(selectedTextIndex).Font = typefacePath;
			template.textInfos.get(selectedTextIndex).downFont = isDownLoadTypeface;
			template.textInfos.get(selectedTextIndex).mChangFont = true;
			hideKeyboard();
			currentPage.onHide();
		}

		@Override
		public void onHideKeyboard()
		{
			hideKeyboard();
		}

		@Override
		public void onShowKeyboard()
		{
			showKeyboard();
		}

		public void onScrollChanged( boolean scrollFlag ){
		}

		@Override
		public void onStateChange( boolean close ){
		}
	};

	private OnClickListener clickListener = new OnClickListener() {
		// Debounce flag for the ok button, re-enabled 3500 ms after each press.
		private boolean canClick = true;
		@Override
		public void onClick(View v)
		{
			if(v == cancelBtn)
			{
				if(!isBusy)
				{
					// Acts only when the page has finished loading. Text paint caches are reset
					// only for pages other than VideoPage that hold content.
					if ( currentPage != null && currentPage.ready )
					{
						if ( !(currentPage instanceof VideoPage) && currentPage.hasContent() )
						{
							if ( template != null )
							{
								for ( int i = 0; i < template.textInfos.size(); i++ )
								{
									template.textInfos.get(i).cur_paint = null;
									template.textInfos.get(i).start_x.clear();
									template.textInfos.get(i).start_y = -1;
								}
							}
							recycleBitmaps();
						}
						MainActivity.instance.onBackPressed();
					}

					TongJi.addEvent("拼图制作/左上角返回按钮");
					TongJi.godpolicy.trackClickById(R.string.拼视频_拼视频主页_主页面_返回,context);
				}
			}
			else if(v == okBtn && canClick)
			{
				// 防止重复点击
				canClick = false;
				// Lets the ok button work again after 3.5 s.
				mainHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						if ( v != null ) canClick = true;
					}
				}, 3500L);
				if(template != null)
				{
					final int id = template.id;
				}

				// Rebuilt on every press from the texts edited so far.
				TextTempInfo.savedTexts.clear();
				List<PuzzleData> listPuzzle = null;
				if ( currentPage != null )
				{
					if ( (( VideoPage ) currentPage).puzzleFrame != null )
					{
						listPuzzle = (( VideoPage ) currentPage).puzzleFrame.puzzleView.getPuzzleDatas();
					}
				}

				// In mode 16388, texts are collected from every puzzle on the page, not just the
				// current template.
				if ( puzzleMode == 16388 )
				{
					for ( int index = 0; index < listPuzzle.size(); index++ )
					{
						final int listID = listPuzzle.get(0).mPolygonTemplate.id;

						for ( int i = 0; i < listPuzzle.get(index).mPolygonTemplate.textInfos.size(); i++ )
						{
							String saveStr = listPuzzle.get(index).mPolygonTemplate.textInfos.get(i).saveStr;
							String autoStr = listPuzzle.get(index).mPolygonTemplate.textInfos.get(i).autoStr;
							//未编辑输入的文字不保存
							if ( saveStr != null && !autoStr.equals(saveStr) )
							{
								if ( !saveStr.equals("") )
								{
									TextTempInfo.savedTexts.add(saveStr);
								}
							}
						}
					}
				}

				// In other modes, edited texts come from the current template. A username text
				// also updates the stored user name.
				if(template != null)
				{
					TextTempInfo.waterColor = template.waterColor;

					TextTempInfo.memoryTexts.clear();
					int len = template.textInfos.size();
					for(int i = 0 ;  i < len; i++)
					{
						String str = template.textInfos.get(i).autoStr;
						String saveText = template.textInfos.get(i).saveStr;
						Boolean isUserName = template.textInfos.get(i).isUserName;

						if(saveText != null && !str.equals(saveText) && !saveText.equals(""))
						{
							if ( puzzleMode != 16388 )
							{
								TextTempInfo.savedTexts.add(saveText);
							}
						}

						//水印使用用户名
						if(saveText != null && !str.equals(saveText) && !saveText.equals("") && isUserName)
						{
								if ( DraftBoxDatas.inDraftMode == true )
								{
									//草稿箱使用修改的名字
									if(saveText != TextTempInfo.draftUserName)
									{
										TextTempInfo.userName = saveText;
										TextTempInfo.draftUserName = saveText;

									}
								}
								else
								{
									TextTempInfo.userName = saveText;
								}
						}
					}

				}

				// A screenshot of the current screen becomes the save overlay's background.
				Bitmap bmp = ScreenCutUtils.captureScreen((Activity) context);
				SaveBtnsPage pbPage = new SaveBtnsPage(context, bmp, saveBtnsListener);
				pbPage.setMarker(true);
				pbPage.setTLBtnGone(true);
				MainActivity.instance.showOverlay(pbPage);

				TongJi.godpolicy.trackClickById(R.string.拼视频_拼视频主页_主页面_保存,context);
			}
			else if(v == colorPanelMask || v == colorPanelTop)
			{
				hideColorPanel();
			}
			else if(v == textInputLayer)
			{
				// A tap outside the editor closes editing the same way back does.
				textInputLayer.setVisibility(GONE);
				if(isTextScrolled)
				{
					(( VideoPage ) currentPage).slideTextIntoView();
				}
				recycleBitmaps();
				hideKeyboard();
			}

		}
	};

	private SaveBtnsPage.Listener saveBtnsListener = new SaveBtnsPage.Listener()
	{
		// Re-enables draft saving, then writes a permanent draft.
		@Override
		public void onDraftSave()
		{
			canSaveDraft = true;
			isSaveRequested = false;
			saveDraft(false);

		}

		// The only path that makes pageCallback.isEnabled return true before saving.
		@Override
		public void onTimelineSave()
		{

			isSaveRequested = true;
			isBusy = false;
			saveWorkSafely();
		}

		@Override
		public void onLocalSave()
		{
			try
			{
				isSaveRequested = false;
				isBusy = false;
				saveWork();
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
		}
	};


	/**
	 * Shows the current page again when the draft list asks for a reload.
	 */
	private DraftListPage2.ReloadAsynchPicListener reloadListener = new DraftListPage2.ReloadAsynchPicListener() {
		@Override
		public void onReload() {
			currentPage.onShow();
		}
	};

	private void saveWorkSafely()
	{
		try
		{
			saveWork();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * With holdImage true, a temporary copy is written under tempDraft/ and its list entry is
	 * removed again. With false, a permanent draft is written, draft mode is entered and the timer
	 * stops. The work runs on a new thread, and a new draft needs more than Constant.minFreeSpace
	 * free or nothing is written.
	 */
	private void saveDraft(final boolean holdImage)
	{
		if ( canSaveDraft )
		{
			canSaveDraft = false;
			// Temporary saves first delete the previous tempDraft folder.
			if(holdImage)
			{
				//删除之前的临时文件
				String pause_savePath = FileUtils.getSdcardPath() + "PocoJane/appdata/DraftBox" + File.separator + "tempDraft";
				File filex = new File(pause_savePath);
				if ( filex.exists() && filex.length() > 0 )
				{
					FileUtils.deleteDir(pause_savePath);
				}
			}
			if ( !DraftBoxDatas.inDraftMode )
			{
				if ( SDCardUtils.getAvailableSize() > Constant.minFreeSpace )
				{
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{

							String pausePath;
							if(holdImage)
							{
								pausePath = "tempDraft/";

							}
							else
							{
								DraftBoxDatas.inDraftMode = true;
								DraftBoxData.draftSaved = true;

								stopTimer();
								pausePath = "";
							}
							// The new folder name becomes the id of the draft being edited.
							String time = DraftBoxDatas.editingDraftId = DraftBoxUtils.newFolderName();
							if ( currentPage != null && (( VideoPage ) currentPage).puzzleFrame != null )
							{
								saveDrafts(holdImage, time, pausePath);
							}
							if(holdImage)
							{
								// saveDrafts appended an entry for the temporary copy, and it is
								// removed here so it does not appear as a draft.
								if(DraftBoxData.saveDatasList.size() - 1 >= 0)
								{
									DraftBoxData.saveDatasList.remove(DraftBoxData.saveDatasList.size() - 1);
								}
							}
							showDraftList(holdImage);
						}
					}).start();
				}
			}
			else
			{
				// An existing draft is rewritten into a fresh folder. For permanent saves the old
				// folder is deleted afterwards and editingDraftId moves to the new one.
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{

						String pausePath;
						if(holdImage)
						{
							pausePath = "tempDraft/";
						}
						else
						{
							DraftBoxData.draftSaved = true;
							stopTimer();
							pausePath = "";
						}
						String time = DraftBoxUtils.newFolderName();
						if ( (( VideoPage ) currentPage).puzzleFrame != null )
						{
							saveDrafts(holdImage, time, pausePath);
							//先把带文字的资源移动到新创建的路径下
							if ( !holdImage )
							{
								DraftBoxUtils.deleteDraft(DraftBoxDatas.editingDraftId, FileUtils.getSdcardPath() + "PocoJane/appdata/DraftBox" + File.separator + DraftBoxDatas.editingDraftId + File.separator);
							}
							if(!holdImage)
							{
								DraftBoxDatas.inDraftMode = true;
								DraftBoxDatas.editingDraftId = time;
							}
							if(holdImage) {

								DraftBoxData.saveDatasList.remove(DraftBoxData.saveDatasList.size() - 1);
							}
						}

						showDraftList(holdImage);
					}
				}).start();
			}
		}
	}

	// 将当前所有拼图数据写入草稿箱目录
	private void saveDrafts(boolean holdImage, String timeSign, String pausePath)
	{
		// Runs on saveDraft's worker thread. It builds a draft record per puzzle, writes each to
		// its own subfolder, records colour and texture state, updates page 40's image list, then
		// saves frame state, labels, the preview image and the draft list JSON.
		if ( currentPage != null && (( VideoPage ) currentPage).puzzleFrame != null )
		{
			List<PuzzleData> puzzleDatas = (( VideoPage ) currentPage).puzzleFrame.puzzleView.getPuzzleDatas();
			ArrayList<LongTemplateDraftData> draftDatas = new ArrayList<>();
			for ( int i = 0; i < puzzleDatas.size(); i++ )
			{
				LongTemplateDraftData draftData = new LongTemplateDraftData();
				draftData.smallFolderName = DraftBoxUtils.newFolderName();
				draftData.jsonID = puzzleDatas.get(i).mStyleBean.templatePreview.getFile_tracking_id();
				draftData.mRotationImg = puzzleDatas.get(i).mRotationImg;
				draftData.mTemplateInfoDraft.mTemplate = puzzleDatas.get(i).mTemplateInfo.mTemplate;
				draftData.mTemplateInfoDraft.mPolygonImageInfos = puzzleDatas.get(i).mTemplateInfo.mPolygonImageInfos;
				draftData.mTemplateInfoDraft.mPolygonWaterInfo = puzzleDatas.get(i).mTemplateInfo.mPolygonWaterInfo;
				draftData.mTemplateInfoDraft.mPolygonVarFgInfos = puzzleDatas.get(i).mTemplateInfo.mPolygonVarFgInfos;
				// Permanent saves lock the shape being edited.
				if ( (( VideoPage ) currentPage).puzzleFrame.puzzleView.editShape != null
						&& !(( VideoPage ) currentPage).puzzleFrame.puzzleView.editShape.locked && !holdImage )
				{
					(( VideoPage ) currentPage).puzzleFrame.puzzleView.editShape.locked = true;
				}
				draftDatas.add(draftData);
			}
			for ( int i = 0; i < draftDatas.size(); i++ )
			{
				LongTemplateDraftData draftData = draftDatas.get(i);
				String smallFolderName = draftData.smallFolderName;
				// The path is the draft root, then pausePath, then timeSign, then the subfolder. A
				// temporary save of subfolder "s1" in draft "t1" writes under tempDraft/t1/s1/.
				String folderPath = FileUtils.getSdcardPath() + "PocoJane/appdata/DraftBox" + File.separator + pausePath + timeSign + "/" + smallFolderName
						+ File.separator;
				if ( !holdImage )
				{
					for ( int j = 0; j < draftData.mTemplateInfoDraft.mPolygonImageInfos.length; j++ )
					{
						DraftBoxUtils.copyImage(draftData.mTemplateInfoDraft.mPolygonImageInfos[ j ].img, getContext(), folderPath);
					}
					// 图片路径改为草稿箱中的副本
					for ( int j = 0; j < draftData.mRotationImg.length; j++ )
					{
						String pic = draftData.mRotationImg[ j ].pic;
						if ( pic != null && !pic.equals("") )
						{
							int start = pic.lastIndexOf('/');
							int end = pic.lastIndexOf('.');
							// A path with no dot after its last slash, such as "/a.b/photo", is
							// left unchanged.
							if ( start < end )
							{
								start++;
								String fileName = pic.substring(start, end) + ".img";
								draftData.mRotationImg[ j ].pic = FileUtils.getSdcardPath() + "PocoJane/appdata/DraftBox" + File.separator + pausePath
										+ timeSign + File.separator + draftData.smallFolderName + File.separator + fileName;
							}
						}
					}
					for ( int j = 0; j < draftData.mTemplateInfoDraft.mPolygonImageInfos.length; j++ )
					{
						String pic = draftData.mTemplateInfoDraft.mPolygonImageInfos[ j ].img.pic;
						if ( pic != null && !pic.equals("") )
						{
							int start = pic.lastIndexOf('/');
							int end = pic.lastIndexOf('.');
							if ( start < end )
							{
								start++;
								String fileName = pic.substring(start, end) + ".img";
								draftData.mTemplateInfoDraft.mPolygonImageInfos[ j ].img.pic = FileUtils.getSdcardPath() + "PocoJane/appdata/DraftBox"
										+ File.separator + pausePath + timeSign + File.separator + draftData.smallFolderName + File.separator + fileName;
							}
						}
					}
				}
				DraftBoxUtils.writeDraftData(draftData, folderPath + smallFolderName + ".json");
			}
			DraftBoxData.SaveDatas saveDatas = new DraftBoxData.SaveDatas();
			saveDatas.isLong = true;
			saveDatas.id = timeSign;
			saveDatas.colorIndex = selectedColorIndex;
			saveDatas.textureIndex = selectedTextureIndex;
			saveDatas.bgColorIndex = selectedColorBgIndex;
			saveDatas.bgColorString = bgColorHex;
			saveDatas.fontColorChanged = fontColorChanged;
			// The preview image path sits under timeSign without pausePath, matching where
			// saveDraftImage writes it below.
			saveDatas.imagePath = FileUtils.getSdcardPath() + "PocoJane/appdata/DraftBox" + File.separator + timeSign + File.separator
					+ "templateJoinDraftImg.img";
			saveDatas.longDatas = draftDatas;
			DraftBoxData.saveDatasList.add(saveDatas);
			if ( draftDatas.size() > 0 && draftDatas.get(0) != null )
			{
				// Slot 9 of page 40's arguments is replaced with the first draft's image paths and
				// rotations.
				Object[] object = MainActivity.instance.getPageArgs(40);
				if ( object != null )
				{
					object[ 9 ] = null;
					ArrayList<ImageInfo> images = new ArrayList<>();
					for ( int i = 0; i < draftDatas.get(0).mRotationImg.length; i++ )
					{
						ImageInfo info = new ImageInfo();
						info.setPath(draftDatas.get(0).mRotationImg[ i ].pic);
						info.setRotation(draftDatas.get(0).mRotationImg[ i ].rotation);
						images.add(info);
					}
					object[ 9 ] = images;
				}
			}
			(( VideoPage ) currentPage).puzzleFrame.saveDraftState(pausePath + timeSign);
			try
			{
				DrawLabelHelper.getInstance().saveLabels(FileUtils.getSdcardPath() + "PocoJane/appdata/DraftBox/" + pausePath + timeSign);
			}
			catch ( IOException e )
			{
				e.printStackTrace();
			}
			if ( !holdImage )
			{
				(( VideoPage ) currentPage).saveDraftImage(timeSign,
						FileUtils.getSdcardPath() + "PocoJane/appdata/DraftBox" + File.separator + timeSign + "/templateJoinDraftImg.img");
			}
			DraftBoxUtils.writeDraftList(timeSign, FileUtils.getSdcardPath() + "PocoJane/appdata/DraftBox/" + pausePath + timeSign + "/templateJoinDraftData.json");
		}
	}

	/**
	 * A permanent save reloads the list on the calling thread, then on the main thread resets the
	 * overlay, goes back, deletes the tempDraft folder and opens the draft list. A temporary save
	 * only re-enables draft saving.
	 */
	public void showDraftList( final boolean holdImage )
	{
		if ( !holdImage )
		{
			DraftBoxUtils.loadDraftList();
			// saveDraft calls this from a worker thread, so the UI work is posted to the main
			// looper.
			Handler mHandler = new Handler(Looper.getMainLooper()); // 获得主线程的handler
			mHandler.post(new Runnable() // 发送到主线程执行
			{
				@Override
				public void run()
				{
					{
						IPage currentPage = MainActivity.instance.getTopOverlayPage();
						if ( currentPage instanceof SaveBtnsPage )
						{
							(( SaveBtnsPage ) currentPage).setSaveStatue();
						}

						MainActivity.instance.onBackPressed();
						DraftListPage2 draft = new DraftListPage2(context,rotationImgs.length,false,thumbListener);
						draft.setReloadAsynchPicListener(reloadListener);
						canSaveDraft = true;
						DraftBoxData.needRefresh = false;
						//每次回到草稿箱时清除所有临时文件
						String pause_savePath = FileUtils.getSdcardPath() + "PocoJane/appdata/DraftBox" + File.separator + "tempDraft";
						FileUtils.deleteDir(pause_savePath);
						MainActivity.instance.showOverlay(draft);
					}
				}
			});
		}
		else
		{
			canSaveDraft = true;
		}
	}

	private Handler delayHandler = null;
	/**
	 * Template picked from a list. onStyleClick closes the overlay and records the choice, then
	 * either restores a draft or, after 50 ms, replaces the current template while carrying over
	 * its media.
	 */
	private ThumbItemView.Listener thumbListener = new ThumbItemView.Listener()
	{
		@Override
		public void onStyleClick( TemplatePreview draft, final StyleBean style ) {
			MainActivity.instance.closeActiveOverlay();

			Constant.templateCount = 1;

			if ( style != null && style.templatePreview != null )
			{
				TemplateManager.lastTemplateId = style.templatePreview.getPreviewId();
				if ( currentPage != null )
				{
					Object[] objects = MainActivity.instance.getPageArgs(33);
					if ( objects != null && objects.length >= 4 )
					{
						objects[ 4 ] = style;
					}
				}

				XqBitmapManager.clearAll();

				HistoryManager.markHistory(style.templatePreview);
			}

			// A template that carries a draft, picked while in draft mode, is restored from that
			// draft, and the draft link is cleared so it restores only once.
			if ( style != null && style.templatePreview != null && style.templatePreview.draft != null && DraftBoxDatas.inDraftMode )
			{
				DraftBoxDatas.editingDraftId = style.templatePreview.draft.getJsonName();
				setDrafBoxRestore(style, DraftBoxDatas.editingDraftId, false);
				style.templatePreview.draft = null;
				TextTempInfo.restoredFromDraft = true;
			}
			else
			{
				TextTempInfo.restoredFromDraft = false;
				Object[] object = MainActivity.instance.getPageArgs(33);
				if(object != null && object.length >= 14)
				{
					// Slots 9 to 13 of page 33's arguments are cleared only when slots 9, 10 and
					// 11 are all set.
					if ( object[ 9 ] != null && object[ 10 ] != null && object[ 11 ] != null )
					{
						object[ 9 ] = null;
						object[ 10 ] = null;
						object[ 11 ] = null;
						object[ 12 ] = null;
						object[ 13 ] = null;
					}
				}
				TextTempInfo.useTemplateDefaults = true;

				// onClose cancels this if the page closes before it runs.
				delayHandler = new Handler();
				delayHandler.postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						delayHandler = null;

						int lastModel = puzzleMode;
						int currentModel = lastModel;

						if( style.templatePreview != null)
						{
							currentModel = PuzzleMode.getModeForTheme(style.templatePreview.getTheme());
						}

						PuzzleData tempPuzzleData = new PuzzleData();
						tempPuzzleData.mStyleBean = style;

						PuzzleData puzzleData1 = ( ( VideoPage ) currentPage ).puzzleFrame.puzzleView.getBeReplacedPuzzleData();
						PuzzleData puzzleData2 = ( ( VideoPage ) currentPage ).puzzleFrame.puzzleView.getPuzzleDatas().get(0);

						// Outside mode 16388 the new template keeps the current puzzle's slot
						// count and replaces it. In mode 16388 the count comes from the style's
						// minimum point index.
						if ( puzzleMode != 16388 )
						{
							tempPuzzleData.mPicNumber = puzzleData2.mPicNumber;
							puzzleData1 = puzzleData2;
						}
						else
						{
							if ( puzzleData1 == null )
							{
								tempPuzzleData.mPicNumber = StyleBean2PolygonTemplate.minPointIndex(tempPuzzleData.mStyleBean);
							}
							else
							{
								if ( puzzleData2 != null )
								{
									tempPuzzleData.mPicNumber = StyleBean2PolygonTemplate.minPointIndex(tempPuzzleData.mStyleBean);
								}
							}
						}

						puzzleMode = currentModel;

						// Every slot starts empty, with pic "" and rotation 0.
						tempPuzzleData.mRotationImg = new RotationImg[ tempPuzzleData.mPicNumber ];

						for ( int i = 0; i < tempPuzzleData.mPicNumber; i++ )
						{
							tempPuzzleData.mRotationImg[ i ] = new RotationImg();
							tempPuzzleData.mRotationImg[ i ].pic = "";
							tempPuzzleData.mRotationImg[ i ].rotation = 0;
						}

						// Existing media is copied into the new slots up to the shorter length.
						// Three old slots into a two-slot template keep the first two.
						if(currentPage != null && puzzleData1 != null)
						{
							(( VideoPage ) currentPage).loadMusicList(style.templatePreview);
							// 沿用被替换模板中的素材
							for ( int i = 0; i < tempPuzzleData.mRotationImg.length && i < puzzleData1.mRotationImg.length; i++ )
							{
								tempPuzzleData.mRotationImg[ i ] = puzzleData1.mRotationImg[ i ];
								if ( tempPuzzleData.mRotationImg[ i ] instanceof UserVideoInfo )
								{
									UserVideoInfo videoInfo = ( UserVideoInfo ) tempPuzzleData.mRotationImg[ i ];
									// For videos built from pictures, the animation JSON is chosen
									// by slot position from the template's list, or
									// "data/one_p2v.json" for a single image or a position past
									// the list. The old temp video is deleted.
									if ( videoInfo.picMixVideo )
									{
										if ( videoInfo.imgs.size() > 1 )
										{
											List<String> jsonPaths = MixVideoHelper.getPic2VideoJsonList(style.templatePreview, tempPuzzleData.mPicNumber);
											if ( videoInfo.position < jsonPaths.size() )
											{
												videoInfo.jsonPath = jsonPaths.get(videoInfo.position);
											}
											else
											{
												videoInfo.jsonPath = "data/one_p2v.json";
											}
										}
										else
										{
											videoInfo.jsonPath = "data/one_p2v.json";
										}

										if ( FileUtils.isFileExists(videoInfo.tmpVideoPath) )
										{
											FileUtils.deleteFile(videoInfo.tmpVideoPath);
										}
										videoInfo.tmpVideoPath = null;
									}
									if ( debugMode )
									{
										Log.d("PuzzlesVideoPage", "replace: infoJsonPath: " + videoInfo.jsonPath);
									}
								}
							}
						}
						isTemplateReady = true;
						currentStyle = style;
						// Outside mode 16388 the colour state returns to template defaults. In
						// mode 16388 the current selection carries over.
						if(puzzleMode != 16388)
						{
							TextTempInfo.colorIndex = -1;
							TextTempInfo.textureIndex = -1;
							TextTempInfo.bgColorIndex = -1;
							TextTempInfo.bgColorHex = null;
							TextTempInfo.fontColorChanged = false;
							TextTempInfo.useTemplateDefaults = true;
						}
						else
						{
							TextTempInfo.useTemplateDefaults = false;
						}

						// Picked up once by buildTemplateParams.
						isTemplateSet = true;
						loadPuzzle(tempPuzzleData,puzzleMode,null);
						if(currentPage != null)
						{
							if(currentPage instanceof VideoPage)
							{
								// Posted so the scroll happens after the new content is laid out.
								if ((( VideoPage ) currentPage).puzzleFrame.needScrollBottom)
								{
									Handler mainHandler = new Handler(Looper.getMainLooper()); // 获得主线程的handler
									mainHandler.post(new Runnable() // 发送到主线程执行
									{
										@Override
										public void run()
										{
											(( VideoPage ) currentPage).puzzleFrame.scrollView.fullScroll(View.FOCUS_DOWN);

											(( VideoPage ) currentPage).puzzleFrame.needScrollBottom = false;
										}
									});
								}
							}
						}
					}
					}, 50);

			}
		}

		@Override
		public void onThumbClick( TemplatePreview draft ,ThumbInfo thumb)
		{
		}

		@Override
		public void onTemplateClick( TemplatePreview draft )
		{
		}

		@Override
		public void onTemplateLongClick( TemplatePreview draft )
		{

		}
	};

	/**
	 * Skips the save while busy or not ready. Otherwise it releases screenshots, passes the colour
	 * and texture selection to VideoPage.saveVideo and resets the shared colour state with
	 * fontColorChanged left true.
	 */
	public void saveWork()
	{
		if(!isBusy)
		{
			if ( currentPage != null && currentPage.ready )
			{
				recycleBitmaps();

				((VideoPage)currentPage).saveVideo(selectedColorIndex, selectedTextureIndex, selectedColorBgIndex, bgColorHex, fontColorChanged);

				TextTempInfo.colorIndex = -1;
				TextTempInfo.textureIndex = -1;
				TextTempInfo.bgColorIndex = -1;
				TextTempInfo.bgColorHex = null;
				TextTempInfo.fontColorChanged = true;
				TextTempInfo.useTemplateDefaults = true;
			}

			TongJi.addEvent("拼图制作/右上角保存按钮");
		}
	}

	/**
	 * Reads the saved draft from tempDraft/ or the draft root. The long format clears the page,
	 * converts each record, refreshes page 40's image list and style and applies each puzzle
	 * through setImage. Any other result goes through the older draft loader with selection
	 * cleared.
	 */
	public void setDrafBoxRestore(StyleBean seleStyle, final String mTimeSign, boolean holdImage)
	{
		DraftBoxData.SaveDatas datas = DraftBoxUtils.readSaveDatas(mTimeSign, holdImage ? "tempDraft/" : "");
		if ( datas != null && datas.isLong )
		{
			if ( currentPage != null && currentPage instanceof VideoPage )
			{
				if ( (( VideoPage ) currentPage).puzzleFrame.puzzleView != null )
				{
					(( VideoPage ) currentPage).puzzleFrame.puzzleView.clearPuzzles();
					(( VideoPage ) currentPage).puzzleFrame.puzzleView.setReplacePuzzleData(null);
				}
			}

			List<PuzzleData> puzzleDatas = new ArrayList<>();
			for ( int i = 0; i < datas.longDatas.size(); i++ )
			{
				PuzzleData puzzleData = DraftBoxUtils.toPuzzleData(getContext(), datas.longDatas.get(i));
				puzzleDatas.add(puzzleData);
			}

			Object[] object = MainActivity.instance.getPageArgs(40);
			if ( object != null )
			{
				object[ 9 ] = null;

				ArrayList<ImageInfo> images = new ArrayList<>();
				for ( int i = 0; i < puzzleDatas.get(0).mRotationImg.length; i++ )
				{
					ImageInfo info = new ImageInfo();
					info.setPath(puzzleDatas.get(0).mRotationImg[ i ].pic);
					info.setRotation(puzzleDatas.get(0).mRotationImg[ i ].rotation);
					images.add(info);
				}
				object[ 9 ] = images;
				object[ 4 ] = puzzleDatas.get(0).mStyleBean;
			}

			PuzzleData pocData = puzzleDatas.get(0);
			// The first puzzle's slot count is its number of saved images.
			pocData.mPicNumber = pocData.mRotationImg.length;

			Constant.templateCount = puzzleDatas.size();

			for ( PuzzleData puzzleData : puzzleDatas )
			{
				puzzleData.mPolygonTemplate.isEffDefault = false;
				// Each call validates and loads one puzzle with the colour and texture state saved
				// in the draft.
				setImage(puzzleData, datas.colorIndex, datas.textureIndex, datas.bgColorIndex, datas.bgColorString, datas.fontColorChanged);
			}
		}
		else
		{
			// 旧版草稿数据
			this.currentStyle = seleStyle;
			isTemplateReady = false;
			clearSelection();

			PuzzleData puzzleData = null;
			puzzleData = OldDraftDoxUtils.loadDraft(getContext(), seleStyle,  mTimeSign, holdImage);
			Object[] object = MainActivity.instance.getPageArgs(40);
			if(object != null && puzzleData != null)
			{
				object[9] = null;
				List<ImageInfo> images = new ArrayList<>();
				for(int i = 0; i< puzzleData.mRotationImg.length; i++)
				{
					ImageInfo info = new ImageInfo();
					info.setPath(puzzleData.mRotationImg[i].pic);
					info.setRotation(puzzleData.mRotationImg[i].rotation);
					images.add(info);
				}
				object[9] = images;
				object[4] = puzzleData.mStyleBean;
			}

			if ( puzzleData != null && puzzleData.mRotationImg != null )
			{
				puzzleData.mPicNumber = puzzleData.mRotationImg.length;
			}
			setImage(puzzleData, OldDraftDoxUtils.colorIndex, OldDraftDoxUtils.textureIndex, OldDraftDoxUtils.bgColorIndex, OldDraftDoxUtils.bgColorString, OldDraftDoxUtils.fontColorChanged);

		}

	}

	// 6位色值补全不透明度，8位色值直接解析
	public int parseColor(String colorStr) {
		// Null or empty gives 0. "80ff0000" keeps its alpha as 0x80ff0000, and "ff0000" becomes
		// 0xffff0000.
		if (colorStr == null || colorStr.isEmpty()) {
			return 0;
		}
		if (colorStr.length() == 8) {
			return (int) Long.parseLong(colorStr, 16);
		} else {
			return 0xff000000 | Integer.parseInt(colorStr, 16);
		}
	}

	/**
	 * Unchecks and resets only what is currently selected. selectedColorBgIndex is left as it is.
	 */
	public void clearSelection()
	{
		if(selectedColorIndex != -1)
		{
			colorButtons.get(selectedColorIndex).setCheck(false);
			selectedColorIndex = -1;
		}
		if(selectedTextureIndex != -1)
		{
			textureButtons.get(selectedTextureIndex).setCheck(false);
			selectedTextureIndex = -1;
		}
	}

	/**
	 * Save callbacks from VideoPage. processImage writes the bitmap as JPEG to the original path
	 * plus ".jpg", returning null on failure.
	 */
	private BasePage.Callback pageCallback = new BasePage.Callback() {
		@Override
		public String processImage(Bitmap bmp, String orgPath) {
			String targetPath = orgPath + ".jpg";
			if ( !BitmapUtils.saveBitmap(bmp, targetPath, Bitmap.CompressFormat.JPEG) ) targetPath = null;
			return targetPath;
		}

		@Override
		public void onFinished(boolean ok) {
			isBusy = false;

			IPage tempPage = MainActivity.instance.getTopOverlayPage();

			if ( tempPage instanceof SaveBtnsPage)
			{
				( ( SaveBtnsPage ) tempPage).setSaveStatue();
			}

			MainActivity.instance.onBackPressed();
			// Success deletes the tempDraft folder. Failure restarts the 20 s timer and shows a
			// toast.
			if(ok)
			{
				FileUtils.deleteDir(FileUtils.getSdcardPath() + "PocoJane/appdata/DraftBox" + File.separator + "tempDraft");
			}
			else
			{
				stopTimer();
				startTimer(20);
				Toast.makeText(getContext(), "保存图片失败！", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public boolean isEnabled()
		{
			return isSaveRequested;
		}

		@Override
		public void onResult(String result)
		{
			if ( currentStyle != null )
			{
				PreviewCategoryMapper.toLegacyType(currentStyle.templatePreview.getTheme());
			}
		}
	};

	/**
	 * Loads a puzzle with an explicit colour and texture state, as draft restores use. It
	 * validates images, sets the mode from the theme, picks a header avatar, stores and mirrors
	 * the selection, then loads with current-selection parameters.
	 */
	public void setImage(PuzzleData puzzleData, int _selectedColorIndex, int _selectedTextureIndex,  int _selectedBgColorIndex, String _bgColorHex, boolean istextcolor)
	{

		boolean ok = checkPuzzleImages(puzzleData);
		if(ok)
		{
			PuzzlesVideoPage.puzzleMode = PuzzleMode.getModeForTheme(puzzleData.mStyleBean.templatePreview.getTheme());

			rotationImgs = puzzleData.mRotationImg;
			currentStyle = puzzleData.mStyleBean;
			//获取头像进行处理

			File imgFile = new File(FileUtils.getSdcardPath() + "PocoJane/appdata/Resource/ShareHead/appuser.img");
			File sinaFile = new File(FileUtils.getSdcardPath() + "PocoJane/appdata/Resource/ShareHead/sina.img");
			File qzonFile = new File(FileUtils.getSdcardPath() + "PocoJane/appdata/Resource/ShareHead/qzone.img");
			if(puzzleData.mPolygonTemplate != null)
			{
				// Three avatar files under Resource/ShareHead are checked in order and the first
				// that exists wins. With none, header_pic is null.
				if ( imgFile.exists() )
				{
					puzzleData.mPolygonTemplate.header_pic = imgFile.getPath();
				}
				else if ( sinaFile.exists() )
				{
					puzzleData.mPolygonTemplate.header_pic = sinaFile.getPath();
				}
				else if ( qzonFile.exists() )
				{
					puzzleData.mPolygonTemplate.header_pic = qzonFile.getPath();
				}
				else
				{
					puzzleData.mPolygonTemplate.header_pic = null;
				}
			}

			this.template = puzzleData.mPolygonTemplate;
			selectedColorIndex = _selectedColorIndex;
			selectedTextureIndex = _selectedTextureIndex;
			selectedColorBgIndex = _selectedBgColorIndex;
			bgColorHex = _bgColorHex;
			// Only true overwrites the field, while TextTempInfo receives the passed value either
			// way.
			if(istextcolor)
			{
				fontColorChanged = istextcolor;
			}
			TextTempInfo.colorIndex = selectedColorIndex;
			TextTempInfo.textureIndex = selectedTextureIndex;
			TextTempInfo.bgColorIndex = selectedColorBgIndex;
			TextTempInfo.bgColorHex = bgColorHex;
			TextTempInfo.fontColorChanged = istextcolor;
			// Both flags point loadPuzzle at buildRenderParams, so the restored selection is used
			// instead of template defaults.
			TextTempInfo.useTemplateDefaults = false;
			isTemplateReady = false;

			puzzleData.mPicNumber = puzzleData.mRotationImg.length;
			loadPuzzle(puzzleData,puzzleMode, puzzleData.mTemplateInfo.mPolygonImageInfos);

			PLog.d("startby", "setImage() --OK");
		}
	}

	/**
	 * A null puzzle or slot array shows a toast, pops the page and returns false. A missing style
	 * fails without a toast. Each slot within mPicNumber must have a non-null pic, and a non-empty
	 * pic must exist on disk, while "" is allowed as an empty slot.
	 */
	private boolean checkPuzzleImages(PuzzleData puzzleData)
	{
		if(puzzleData == null || puzzleData.mRotationImg == null)
		{
			Toast.makeText(getContext(), "图片不存在，返回主页!", Toast.LENGTH_LONG).show();
			MainActivity.instance.popPage();
			return false;
		}

		if(puzzleData.mStyleBean == null || puzzleData.mStyleBean.templatePreview == null)
		{
			return false;
		}

		// 检查图片是否存在
		int count = puzzleData.mRotationImg.length;
		// A count of zero or less falls back to the number of slots.
		puzzleData.mPicNumber = puzzleData.mPicNumber > 0 ? puzzleData.mPicNumber : count;
		for(int i = 0; i < count && i < puzzleData.mPicNumber; i++)
		{
			if(puzzleData.mRotationImg[i].pic == null)
			{
				Toast.makeText(getContext(), "图片不存在，返回主页", Toast.LENGTH_LONG).show();
				MainActivity.instance.popPage();
				return false;
			}
			else
			{
				boolean isExists = ( new File(puzzleData.mRotationImg[i].pic)).exists();
				if(!puzzleData.mRotationImg[i].pic.equals("") && !isExists)
				{
					Toast.makeText(getContext(), "图片不存在，返回主页", Toast.LENGTH_LONG).show();
					MainActivity.instance.popPage();
					return false;
				}
			}
		}
		return true;
	}


	/**
	 * Loads a newly chosen puzzle. With a draft attached, template defaults requested and draft
	 * mode on, it restores the draft and copies the restored selection back from TextTempInfo.
	 * Otherwise it loads fresh, reusing the stored selection unless template defaults are
	 * requested.
	 */
	public void setImage(PuzzleData puzzleData, boolean holdImage)
	{

		HistoryManager.markHistory(puzzleData.mStyleBean.templatePreview);

		boolean ok = checkPuzzleImages(puzzleData);

		if(ok)
		{
			if ( puzzleData.mStyleBean != null && puzzleData.mStyleBean.templatePreview != null )
			{
				TemplateManager.lastTemplateId = puzzleData.mStyleBean.templatePreview.getPreviewId();
			}

			if(holdImage)
			{
				// A temporary-draft load always counts as draft mode.
				DraftBoxDatas.inDraftMode = true;
			}

			if (puzzleData.mStyleBean.templatePreview.draft != null && TextTempInfo.useTemplateDefaults && DraftBoxDatas.inDraftMode)
			{
				DraftBoxDatas.editingDraftId = puzzleData.mStyleBean.templatePreview.draft.getJsonName();
				setDrafBoxRestore(puzzleData.mStyleBean, puzzleData.mStyleBean.templatePreview.draft.getJsonName(), holdImage);
				// setDrafBoxRestore left the restored selection in TextTempInfo, so it is read
				// back here.
				selectedColorIndex = TextTempInfo.colorIndex;
				selectedTextureIndex = TextTempInfo.textureIndex;
				selectedColorBgIndex = TextTempInfo.bgColorIndex;
				bgColorHex = TextTempInfo.bgColorHex;
				fontColorChanged = TextTempInfo.fontColorChanged;
				puzzleData.mStyleBean.templatePreview.draft = null;

				TextTempInfo.restoredFromDraft = true;

			}
			else
			{
				TextTempInfo.restoredFromDraft = false;
				puzzleMode = PuzzleMode.getModeForTheme(puzzleData.mStyleBean.templatePreview.getTheme());
				currentStyle = puzzleData.mStyleBean;
				rotationImgs = puzzleData.mRotationImg;
				isTemplateReady = true;

				if(!TextTempInfo.useTemplateDefaults)
				{
					selectedColorIndex = TextTempInfo.colorIndex;
					selectedTextureIndex = TextTempInfo.textureIndex;
					selectedColorBgIndex = TextTempInfo.bgColorIndex;
					bgColorHex = TextTempInfo.bgColorHex;
					fontColorChanged = TextTempInfo.fontColorChanged;
				}
				loadPuzzle(puzzleData,puzzleMode, null);
			}
			template = puzzleData.mPolygonTemplate;
		}
	}

	/**
	 * Applies a colour and texture on the AsyncTask background thread. It maps arguments 1, 0, 2
	 * and 3 to colour, texture id, blend mode and alpha, and returns a null map.
	 */
	private class ColorAndWenliTask extends AsyncTask<Object, Object, HashMap<String, Bitmap>>
	{
		@Override
		protected HashMap<String, Bitmap> doInBackground(Object... params)
		{
			return applyColorAndWenli(params);
		}

		protected HashMap<String, Bitmap> applyColorAndWenli(Object... params)
		{
			HashMap<String, Bitmap> packerImages = null;

			if(currentPage instanceof VideoPage) {
				((VideoPage) currentPage).setColorAndWenli((int) params[1], (int) params[0], (String) params[2], (float) params[3]);
			}
			return packerImages;
		}
	}


	private ColorAndWenliTask colorTask = null;

	/**
	 * Sets every text on the page to one colour and records it as the watermark colour. show also
	 * refreshes the page, and the hand-picked font colour flag is cleared.
	 */
	public void setAllFontColor(String color, boolean show)
	{
		(( VideoPage ) currentPage).puzzleFrame.puzzleView.setChangeAllColor(color);
		TextTempInfo.waterColor = color;
		if ( show )
			currentPage.onHide();
		fontColorChanged = false;
		TextTempInfo.fontColorChanged = fontColorChanged;
	}

	/**
	 * Releases the editor and panel screenshots and detaches the panel background that may
	 * reference one of them.
	 */
	private void recycleBitmaps()
	{
		BitmapUtils.recycleBitmap(cachedScreenBlur);
		BitmapUtils.recycleBitmap(cachedScreenShot);
		BitmapUtils.recycleBitmap(screenCaptureBitmap);
		if(colorPanel != null)
		{
			colorPanel.setBackgroundDrawable(null);
		}

		textEditor.setSizeList(null, null);
	}

	/**
	 * Takes a fresh screenshot as the colour panel's background, or tiles a built-in image if the
	 * capture fails, then opens the panel for the given template.
	 */
	private VideoPage.ColorBarCallback colorBarCallback = new VideoPage.ColorBarCallback() {
		@Override
		public void onColorBarChanged(PolygonTemplate template) {
			BitmapUtils.recycleBitmap(screenCaptureBitmap);
			screenCaptureBitmap = ScreenCutUtils.captureScreen(getContext());
			if ( screenCaptureBitmap != null && !screenCaptureBitmap.isRecycled() )
			{
				colorPanel.setBackgroundDrawable(Utils.toDrawable(screenCaptureBitmap));
			}
			else
			{
				screenCaptureBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.uichooseeffectviewbg);
				BitmapDrawable ld = new BitmapDrawable(screenCaptureBitmap);
				ld.setTileModeXY( Shader.TileMode.REPEAT, Shader.TileMode.REPEAT );
				colorPanel.setBackgroundDrawable(ld);
			}
			showColorPanel(template);
		}
	};
	private boolean colorPanelShown = false;
	/**
	 * Shows the mask at once and slides the panel in only when it is hidden, so repeat calls do
	 * not replay the animation.
	 */
	private void showColorPanel(PolygonTemplate info)
	{
		template = info;
		colorPanelMask.setVisibility(VISIBLE);
		colorPanelShown = true;
		if(colorPanel.getVisibility() == GONE)
		{
			SlibTransAnimation.slideInFromBottom(colorPanel, 100, new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{

				}

				@Override
				public void onAnimationEnd(Animation animation)
				{

				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}
			});
		}
	}

	/**
	 * The mask stays until the slide-out ends, then bitmaps are released and the mask hidden.
	 */
	private void hideColorPanel()
	{
		if(colorPanel.getVisibility() == VISIBLE)
		{
			SlibTransAnimation.slideOutBottom(colorPanel, 100, new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{
				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					colorPanelShown = false;
					recycleBitmaps();
					colorPanelMask.setVisibility(GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}
			});
		}
	}

	/**
	 * A fresh template using defaults takes buildTemplateParams, otherwise the current selection
	 * is used. The VideoPage is created and wired on the first call only, then given the mode,
	 * images and parameters, and the timer restarts at 50 s or 20 s.
	 */
	private void loadPuzzle(PuzzleData puzzleData, int model, PolygonImageInfo[] needToApply)
	{
		HashMap<String, Object> params;
		//新应用模板时使用模板配置，否则沿用当前选择

		if ( isTemplateReady && TextTempInfo.useTemplateDefaults )
		{
			params = buildTemplateParams(currentStyle);
		}
		else
		{
			params = buildRenderParams(selectedColorIndex, selectedTextureIndex, selectedColorBgIndex, bgColorHex);
		}

		// The first load creates the single VideoPage and connects the colour bar, thumbnail and
		// text-editing callbacks.
		if(currentPage == null)
		{
			pageContainer.removeAllViews();
			currentPage = null;
			System.gc();

			VideoPage videoPage = new VideoPage(getContext());
			currentPage = videoPage;
			videoPage.setColorBarCallBackListener(colorBarCallback);
			videoPage.setmSelectListener(thumbListener);

			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			currentPage.setLayoutParams(layoutParams);
			pageContainer.addView(currentPage);

			(( VideoPage ) currentPage).setJpOpenETListener(new BasePage.OpenJpETInterface()
			{
				// Opens the editor only when it is not already showing. It drops stale screenshots
				// and, when the text would sit under the keyboard, scrolls or slides the frame
				// first.
				@Override
				public void onTemplateSelected( final int index, final PolygonTemplate template, final Rect rect )
				{
					TongJi.addEvent("拼图制作/进入编辑文字");
					TongJi.godpolicy.trackClickById(R.string.拼视频_拼视频主页_主页面_点击文字,context);
					if ( textInputLayer.getVisibility() == GONE)
					{
						if(cachedScreenBlur != null && !cachedScreenBlur.isRecycled())
						{
							cachedScreenBlur.recycle();
							cachedScreenBlur = null;
						}
						if(cachedScreenShot != null && !cachedScreenShot.isRecycled())
						{
							cachedScreenShot.recycle();
							cachedScreenShot = null;
						}

						// 文字被键盘遮挡时先滚动
						float offsetRatio = (( VideoPage ) currentPage).calcTextOffset();
						if (offsetRatio != 0)
						{
							// The offset is frame height times the ratio, so a 1600-px frame with
							// ratio 0.25 asks to scroll 400 px. When scrolling is possible the
							// frame slides and the editor opens after the animation, otherwise the
							// scroll position is set directly.
							isTextScrolled = (( VideoPage ) currentPage).puzzleFrame.canScrollBy((int)( (( VideoPage ) currentPage).puzzleFrame.getHeight() * offsetRatio) );
							if ( isTextScrolled )
							{
								SlibTransAnimation.slideUpBy(( ( VideoPage ) currentPage).puzzleFrame, 200, new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {
									}

									@Override
									public void onAnimationEnd(Animation animation) {
										mainHandler.post(new Runnable() {
											@Override
											public void run() {
												showTextEditor(template, index, rect);
											}
										});
									}

									@Override
									public void onAnimationRepeat(Animation animation) {
									}
								}, offsetRatio);
							}
							else
							{
								( (VideoPage)currentPage).puzzleFrame.setScollViewY((int)( (( VideoPage ) currentPage).puzzleFrame.getHeight() * offsetRatio));
								showTextEditor(template, index, rect);
							}

						}
						else
						{
							showTextEditor(template, index, rect);
						}


					}
				}

				@Override
				public void onShapeEdited( final TextInfo textInfo, final ShapeEx shape, final int index )
				{
					// Slides the frame up when the edited shape needs it, then reopens the
					// keyboard.
					float offsetRatio = (( VideoPage ) currentPage).calcShapeOffset(index, shape);
					if (offsetRatio != 0 )
					{
						SlibTransAnimation.slideUpBy(( ( VideoPage ) currentPage).puzzleFrame, 200, new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								resumeTextInput(textInfo);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}
						}, offsetRatio);
					}
					else
					{
						resumeTextInput(textInfo);
					}
				}

				@Override
				public void onReady()
				{
					//记录模板中已修改的文字信息
					if(template != null)
					{
						TextTempInfo.waterColor = null;

						int len = template.textInfos.size();
						for(int i = 0 ;  i < len; i++)
						{
							String str = template.textInfos.get(i).autoStr;
							String saveText = template.textInfos.get(i).saveStr;
							String align = template.textInfos.get(i).saveTextAlign;

							MemoryTextInfo textInfo = new MemoryTextInfo();
							textInfo.text = saveText;
							textInfo.align = align;
							Boolean isUserName = template.textInfos.get(i).isUserName;

							if(saveText != null && !str.equals(saveText) && !saveText.equals(""))
							{
								if ( !isUserName )
								{
									for ( int j = 0; j < TextTempInfo.memoryTexts.size(); j++ )
									{
										if ( TextTempInfo.memoryTexts.get(j).align.equals(align) )
										{
											TextTempInfo.memoryTexts.remove(j);
											break;
										}
									}

									TextTempInfo.memoryTexts.add(textInfo);
								}
								else
								{
									//本地保存用户名
									if (DraftBoxDatas.inDraftMode == true)
										{
											//草稿箱使用修改的名字
											if(saveText != TextTempInfo.draftUserName)
											{
												TextTempInfo.userName = saveText;
												TextTempInfo.draftUserName = saveText;

											}
										}
										else
										{
											TextTempInfo.userName = saveText;
										}
								}
							}
						}

					}
				}
			});


		}

		// A newly applied template closes any open text editor.
		if(isTemplateReady)
		{
			textInputLayer.setVisibility(GONE);
			hideKeyboard();
		}
		((VideoPage)currentPage).setPuzzleMode(puzzleMode);
		((VideoPage)currentPage).setImages(puzzleData, params, pageCallback);
		if (Constant.longTimerDelay) {
			startTimer(50);
		} else {
			startTimer(20);
		}

	}

	/**
	 * Ignores an invalid template or index. It captures two screenshots for the editor background,
	 * fills the editor with the saved text or the formatted auto text, then shows the editor and
	 * keyboard.
	 */
	private void showTextEditor(PolygonTemplate template, int index, Rect shapeRect) {
		if (template == null || template.textInfos == null || index < 0 || index >= template.textInfos.size()) {
			return;
		}
		this.template = template;
		cachedScreenBlur = ScreenCutUtils.captureScreen(getContext());
		cachedScreenShot = ScreenCutUtils.captureScreen(getContext());
		selectedTextIndex = index;
		String text = "";
		if(template.textInfos.get(index).saveStr != null)
		{
			text = template.textInfos.get(index).saveStr;
		}
		else
		{
			// Only unedited texts get a source text, taken from the formatted auto text.
			text = PuzzleTextUtils.formatText(template.textInfos.get(index).autoStr);
			textEditor.setSourceText( text );
		}

		textEditor.setTemplate(template);
		textEditor.setText(text);
		textEditor.setCursor(text.length());
		textEditor.setSelectIndex(index);
		textEditor.setSizeList(template, shapeRect);//设置大小
		textEditor.setInputVisible(GONE);
		textEditor.setSelectFocus();
		showKeyboard();
		textInputLayer.setVisibility(VISIBLE);

		textEditor.setTextVisible(VISIBLE);
		textEditor.setContainer2Bg(cachedScreenBlur, cachedScreenShot);
		textEditor.setListVisible(VISIBLE);
		textEditor.applyTemplate(template, shapeRect);//设置字体
	}

	/**
	 * Posted to the main thread, which also unlocks the shape being edited.
	 */
	private void resumeTextInput(TextInfo textInfo)
	{
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				showKeyboard();

				if ( (( VideoPage ) currentPage).puzzleFrame.puzzleView.editShape != null )
				{
					(( VideoPage ) currentPage).puzzleFrame.puzzleView.editShape.locked = false;
				}
			}
		});
	}

	/**
	 * Rebuilds the check marks from the given indices, then derives the render map with keys
	 * wenliIndex, colorBg, effAlpha, effStr and fontColor, plus card, head and QR code entries
	 * when present.
	 */
	private HashMap<String, Object> buildRenderParams(int _selectedColorIndex, int _selectedTextureIndex, int _selectedBgColorIndex, String _bgColorHex)
	{
		String fontColor = null;

		//清除所有选中状态
		for(int i = 0 ; i< colorButtons.size();  i++)
		{
			colorButtons.get(i).setCheck(false);
		}
		for(int i = 0 ; i< textureButtons.size();  i++)
		{
			textureButtons.get(i).setCheck(false);
		}

		// Starts from the template background and is replaced when a colour index is chosen.
		int baseColor = parseColor(_bgColorHex);
		//选择颜色
		if(_selectedColorIndex != -1)
		{
			CircleButtonLayout button = colorButtons.get(_selectedColorIndex);
			if( !button.isChecked())
			{
				button.setCheck(true);
			}
		}

		//选择纹理
		if(_selectedTextureIndex != -1)
		{
			CircleButtonV2 button = textureButtons.get(_selectedTextureIndex);
			if ( !button.isChecked() )
			{
				button.setCheck(true);
			}
		}

		// 透明度 0---1
		float resultAlpha = -1;
		// 混合模式
		String resultBlendMode;
		//纹理ID
		int resultImageId;
		// A real texture is selected. Without a colour it uses row 0's blend and alpha, and with a
		// colour it uses that colour's row and value.
		if ( _selectedTextureIndex != 0 && _selectedTextureIndex != -1 )
		{
			if ( _selectedColorIndex == -1 )
			{
				resultBlendMode = blendModes[ 0 ];
				resultAlpha = WenliUtils.getAlphaForTexture(colorInfo, textureInfos, alphaInfos, 0, _selectedTextureIndex);
			}
			else
			{
				// The font colour follows the chosen colour only if the user has not picked a font
				// colour and the colour is not the template background's match.
				baseColor = colorValues[ _selectedColorIndex ];
				//字体颜色未被修改且不是模板背景色时跟随颜色
				fontColor = !fontColorChanged && _selectedColorIndex != _selectedBgColorIndex ? fontColors[ _selectedColorIndex ] : null;
				resultBlendMode = blendModes[ _selectedColorIndex ];
				resultAlpha = WenliUtils.getAlphaForTexture(colorInfo, textureInfos, alphaInfos, _selectedColorIndex, _selectedTextureIndex);
			}
			resultImageId = textureImageIds[ _selectedTextureIndex ];
		}
		else if ( _selectedColorIndex == -1 )
		{
			// No colour and no texture, so only the template background applies and alpha stays
			// -1.
			resultBlendMode = null;
			resultImageId = -1;
		}
		else
		{
			baseColor = colorValues[ _selectedColorIndex ];
			//字体颜色未被修改且不是模板背景色时跟随颜色
			if ( !fontColorChanged && _selectedColorIndex != _selectedBgColorIndex )
			{
				fontColor = fontColors[ _selectedColorIndex ];
			}
			resultImageId = -1;
			resultBlendMode = null;
		}

		HashMap<String, Object> params = new HashMap<>();
		params.put("wenliIndex",resultImageId);
		params.put("colorBg",baseColor);
		params.put("effAlpha",resultAlpha);
		params.put("effStr",resultBlendMode);
		params.put("fontColor",fontColor);

		// Card selections are passed only for a fresh template that is not using defaults.
		if ( isTemplateReady && !TextTempInfo.useTemplateDefaults && TextTempInfo.selCardInfos != null && TextTempInfo.selCardInfos.size() > 0 )
		{
			params.put("selCardInfo", TextTempInfo.selCardInfos);
		}
		if ( TextTempInfo.headPic != null )
		{
			params.put("headPic", TextTempInfo.headPic);
		}

		if ( TextTempInfo.qrcodePic != null )
		{
			params.put("qrcodePic", TextTempInfo.qrcodePic);
		}

		return params;
	}

	/**
	 * Outside mode 16388, or before any puzzle exists, selection is reset from the template: the
	 * colour whose value matches bgcolor is checked and texture 0 is chosen. It then mirrors the
	 * state and turns template defaults off so later loads use this selection.
	 */
	private HashMap<String, Object> buildTemplateParams(StyleBean info)
	{
		if (currentPage == null || puzzleMode != 16388 || (((VideoPage) currentPage).puzzleFrame.puzzleView.getPuzzleDatas().size()) < 1)
		{
			if(selectedColorIndex != -1)
			{
				CircleButtonLayout button = colorButtons.get(selectedColorIndex);
				selectedColorIndex = -1;
				button.setCheck(false);
			}
			//改变选中的背景颜色和纹理
			for(int i = 0; i< colorButtons.size(); i++)
			{
				colorButtons.get(i).setCheck(false);
			}

			if(info.bgcolor != null && !info.bgcolor.equals("none"))
			{
				String colorString = info.bgcolor;
				int color = parseColor(colorString);
				for(int i = 0; i< colorValues.length; i++)
				{
					// An exact ARGB match is needed. bgcolor "ffffff" parses to 0xffffffff and
					// matches a colour built from "ffffff".
					if ( (color) == colorValues[ i ] )
					{
						selectedColorIndex = i;
						selectedColorBgIndex = i;
						break;
					}
				}
				bgColorHex = colorString;
				if ( selectedColorIndex != -1 )
				{
					colorButtons.get(selectedColorIndex).setCheck(true);
				}
			}

			if ( selectedTextureIndex != -1 )
			{
				CircleButtonV2 button = textureButtons.get(selectedTextureIndex);
				selectedTextureIndex = -1;
				button.setCheck(false);
			}
			//清除选定纹理
			for ( int i = 0; i < textureButtons.size(); i++ )
			{
				textureButtons.get(i).setCheck(false);
			}

			// Texture 0, the no-texture button, becomes the checked default.
			selectedTextureIndex = 0;
			textureButtons.get(selectedTextureIndex).setCheck(true);
			if ( colorTask != null )
			{
				colorTask.cancel(true);
				colorTask = null;
			}
		}

		TextTempInfo.colorIndex = selectedColorIndex;
		TextTempInfo.textureIndex = selectedTextureIndex;
		TextTempInfo.bgColorIndex = selectedColorBgIndex;
		TextTempInfo.bgColorHex = bgColorHex;
		TextTempInfo.fontColorChanged = false;
		TextTempInfo.useTemplateDefaults = false;

		HashMap<String, Object> params = new HashMap<>();
		if ( TextTempInfo.selCardInfos  != null&&TextTempInfo.selCardInfos.size()>0)
		{
			params.put("selCardInfo", TextTempInfo.selCardInfos);
		}
		if ( TextTempInfo.headPic != null )
		{
			params.put("headPic", TextTempInfo.headPic);
		}

		if ( TextTempInfo.qrcodePic != null )
		{
			params.put("qrcodePic", TextTempInfo.qrcodePic);
		}
		// The template-set flag is sent once, then cleared.
		params.put("isSetTemple",isTemplateSet);
		isTemplateSet = false;


		return params;
	}
}
