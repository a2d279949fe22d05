/*
 * Builds and drives the video collage editing screen: a full-screen frame hosts a
 * VideoPuzzlesFrame, whose PuzzleVideoView reports taps on slots, text, QR codes and cards back
 * through listeners held in fields here. Tapping a slot places a floating control menu over it,
 * from which the user can change media, toggle the clip's original sound, open the filter editor
 * or zoom. A separate effect-panel mode builds filter thumbnails on a background AsyncTask and
 * posts them to the UI thread. setImages must run first: it merges template options (cards, QR
 * codes, colours, remembered text) into the PuzzleData, waits for the bottom bar to be measured,
 * then lays out the puzzle and loads the music list. Saving and previewing both go through
 * requestMixVideoInfo, which first renders each photo-made clip that has no temporary video
 * through a chain of preview pages, then hands the mix to MixVideoThreadManager.
 */
package cn.garmevio.puzzleVideo;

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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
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
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.cardpage.CardResource;
import cn.garmevio.cardpage.EditBusinessCardPage;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.wrapper.MusicManager;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jsonBean.EffectItem;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.pageLongCommon.LongCommonPage;
import cn.garmevio.pageModelList.ThumbInfo;
import cn.garmevio.pageModelList.ThumbItemView;
import cn.garmevio.jane.page.templatelist.OnThumbItemViewListener;
import cn.garmevio.photopicker.PhotoPickerPage;
import cn.garmevio.photopicker.info.CameraInfo;
import cn.garmevio.photopicker.info.ImageInfo;
import cn.garmevio.photopicker.info.VideoInfo;
import cn.garmevio.photopicker.pickerinterface.OnNextBtnClickListener;
import cn.garmevio.puzzle.BasePage;
import cn.garmevio.puzzle.EffectIconView;
import cn.garmevio.puzzle.ItemInfos;
import cn.garmevio.puzzle.PolygonCardData;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.puzzle.PolygonTextInfo;
import cn.garmevio.puzzle.PuzzleData;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.puzzle.SaveBtnsPage;
import cn.garmevio.puzzle.ShapeEx;
import cn.garmevio.puzzle.StyleBean2PolygonTemplate;
import cn.garmevio.puzzle.TextTempInfo;
import cn.garmevio.puzzle.info.PolygonImageInfo;
import cn.garmevio.puzzle.label.DrawLabelHelper;
import cn.garmevio.puzzle.label.EditLabeView;
import cn.garmevio.puzzle.label.EditLabelPage;
import cn.garmevio.puzzleVideo.clipVideo.ClipVideoPage;
import cn.garmevio.puzzleVideo.info.MixVideoInfo;
import cn.garmevio.puzzleVideo.info.MusicInfo;
import cn.garmevio.puzzleVideo.info.TepFilterInfo;
import cn.garmevio.puzzleVideo.info.UserVideoInfo;
import cn.garmevio.puzzleVideo.openGl.OpenGLStyleHelper;
import cn.garmevio.puzzleVideo.openGl.TransPuzzleDataListener;
import cn.garmevio.jane.pagepuzzle.photofilter.OnPicFilterSelectListener;
import cn.garmevio.puzzleVideo.openGl.filter.FilterEditPage;
import cn.garmevio.puzzleVideo.selectMusic.SelectMusicPage;
import cn.garmevio.puzzleVideo.utils.MixVideoHelper;
import cn.garmevio.puzzleVideo.utils.VideoPuzzleUtils;
import cn.garmevio.qrcodepage.EditQRCodeImgPage;
import cn.garmevio.qrcodepage.EditQRCodeInfoPage;
import cn.garmevio.renderScript.RsFilter;
import cn.garmevio.statistics.TemplateStatisticsHelper;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.textPage.TextInfo;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.jane.common.anim.SlibTransAnimation;
import cn.garmevio.jane.common.widget.ElasticHorizontalScrollView;
import com.velrivex.ctrls.ImageButton;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.util.ArrayListToDeepClone;
import cn.garmevio.jane.util.DrawableUtils;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.common.util.TimerFactory;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.video.NativeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * A BasePage for the video collage editor; its fields hold both the view tree built in initViews
 * and the editing state that the listeners below share (selected slot, effect-panel mode, cached
 * mix data).
 */
@SuppressWarnings("deprecation")
public class VideoPage extends BasePage {

	/**
	 * Hosts the puzzleView that every edit, export and capture on this page goes through; it is
	 * created in initViews, so it is null until the constructor has run that method.
	 */
	public VideoPuzzlesFrame puzzleFrame;
	/**
	 * Rebuilt from scratch by loadMusicList on every setImages call and null before the first one;
	 * the music button checks for null and does nothing until then.
	 */
	protected List<MusicInfo> musicInfos;
	/**
	 * Receives text-slot selections and edits from the puzzle view and is told onReady when the
	 * template page opens; every use is null-checked, and hasContent clears it.
	 */
	BasePage.OpenJpETInterface jpETListener;
	/**
	 * Set through setColorBarCallBackListener; while it is null the colour button only runs its
	 * debounce.
	 */
	ColorBarCallback colorBarCallback;
	/**
	 * 编辑区域的父布局
	 */
	private FrameLayout contentLayout;
	/**
	 * Stored by setImages and used by captureCover to turn the exported bitmap into a cover path;
	 * captureCover returns null while it is unset.
	 */
	private BasePage.Callback callback;
	/**
	 * 编辑菜单列表
	 */
	private RelativeLayout controlMenu;
	/**
	 * Buttons of the floating slot menu built in initControlMenu; updateBarState swaps their
	 * images to match the selected slot's media kind and sound state.
	 */
	private ImageButton musicToggleBtn;
	private FrameLayout effectBtnContainer;
	private ImageView newTipIcon;
	private ImageButton changeMediaBtn;
	private LinearLayout extraBtnLayout;

	/**
	 * Rounded pill near the top that briefly shows whether the selected clip's original sound is
	 * on; hideSoundHintTask holds the pending runnable that hides it, so a new toggle can cancel
	 * it and restart the 1000 ms timer.
	 */
	private RelativeLayout soundHintLayout;
	private Runnable hideSoundHintTask;
	private TextView soundHintText;
	private ImageButton resetBtn;
	private ImageButton zoomInBtn;
	private ImageButton zoomOutBtn;

	/**
	 * 滤镜按钮
	 */
	private ImageButton filterBtn;
	/**
	 * Views of the effect-panel mode: the filter icon strip, its bottom bar and the strength bar.
	 * alphaShowListener and alphaHideListener switch between this panel and the normal bottom
	 * container.
	 */
	private RelativeLayout effectPanel;
	/**
	 * Queue of photo-made clips that still need a temporary video before a mix;
	 * requestMixVideoInfo fills it and previewItem walks it in index order.
	 */
	private List<UserVideoInfo> userVideoInfos;
	/**
	 * Outer listener for template style picks; both the puzzle frame's thumb list (through
	 * setmSelectListener) and the template page opened by templateBtn forward to it.
	 */
	private ThumbItemView.Listener selectListener;
	private FrameLayout effectListLayout;
	private ImageView scaleTipIcon;
	/**
	 * 全部应用按钮
	 */
	private ImageView allEffectBtn;
	/**
	 * 效果强度，全部应用，还原的应用
	 */
	private ImageView originBtn;
	private FrameLayout bottomPanel;
	/**
	 * 滤镜底部栏
	 */
	private LinearLayout effectBottomPanel;
	private ImageView backBtn2;
	/**
	 * 滤镜效果列表
	 */
	private ElasticHorizontalScrollView effectScrollView;
	private LinearLayout effectIconContainer;
	/**
	 * 效果强度设置条
	 */
	private LinearLayout alphaPanel;
	private SeekBar alphaSeekBar;
	private ImageView alphaAllBtn;
	private ImageView alphaBtn;
	/**
	 * 关闭按钮
	 */
	private ImageView closeAlphaBtn;
	/**
	 * the label bar in edit page
	 */
	private RelativeLayout labelBar;
	private ImageButton drawLabelBtn;
	private ImageButton clearLabelBtn;
	private boolean isEditing = false;
	/**
	 * 是否应用了所有图片的滤镜
	 */
	private boolean isAllChangedEffect = false;
	private boolean isLoading = false;
	private ProgressDialog loadingDialog = null;	//载入对话框
	private boolean isAlphaChanged = false;
	private int pendingPosition = -1;

	/**
	 * When its timer fires, copies the strength seek bar's current progress straight into the
	 * selected image's effect alpha through setImageEffectAlph.
	 */
	private TimerFactory.OnTimerListener alphaTimerListener = new TimerFactory.OnTimerListener() {
		@Override
		public void onTimer() {
			puzzleFrame.setImageEffectAlph(alphaSeekBar.getProgress());
		}
	};
	private boolean isTemplateLoaded = false;

	/**
	 * Slot chosen by the last tap, or null when nothing is selected. openFilterEdit, replaceMedia
	 * and updateBarState read it and cast its img to UserVideoInfo, so they rely on the menu being
	 * shown only after a slot has been selected.
	 */
	private PolygonImageInfo selectedImageInfo = null;

	/**
	 * Runs loadResources and then initViews. initViews hands clickListener to several views, so
	 * clickListener must already be assigned when this body reaches initViews, or those views get
	 * a null listener.
	 */
	public VideoPage(Context context) {
		super(context);
		loadResources();
		initViews();
	}
	public interface OnJionCompleteLoadImage
	{

	}
	@Override
	public void setJpOpenETListener(BasePage.OpenJpETInterface obj) {
		jpETListener = obj;
	}
	/**
	 * Notified by the colour button with the first PuzzleData's template, and only when that
	 * template is non-null.
	 */
	public interface ColorBarCallback
	{
		void onColorBarChanged(PolygonTemplate template);
	}

	/**
	 * Builds the fixed view tree in z-order: the content frame holding the puzzle, the bottom
	 * container, the music buttons, the sound hint pill and finally the control menu, which is
	 * added last so it draws above the puzzle it floats over.
	 */
	protected void initViews() {

		Utils.setLayerType(this, "LAYER_TYPE_SOFTWARE");

		contentLayout = new FrameLayout(getContext());
		FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		fl_lp.gravity = Gravity.CENTER;
		addView(contentLayout, fl_lp);

		fl_lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		puzzleFrame = new VideoPuzzlesFrame(getContext());
		puzzleFrame.setInitializeListener(initializeListener);
		puzzleFrame.setOnItemClickListener(itemClickListener);
		// Taps on empty content area reach clickListener, which handles them like backBtn2 and
		// closes the edit menus through hideEditMenu.
		contentLayout.setOnClickListener(clickListener);

		// Selecting a text slot hides the slot menu and clears the image selection before handing
		// the slot to jpETListener; with no listener set, text taps are ignored entirely.
		puzzleFrame.setOnTextItemClickListener(new PuzzleVideoView.OnTextClickListener() {
			@Override
			public void onTextSelected(int index, PolygonTemplate template, Rect rect) {
				if(jpETListener != null)
				{
					controlMenu.setVisibility(View.GONE);
					puzzleFrame.puzzleView.setSelectedTemplateInfo2ImageInfo(null, null);
					jpETListener.onTemplateSelected(index,template,rect);
				}
			}

			@Override
			public void onAddTextDone(TextInfo info, ShapeEx changeInfo, int shapeType) {
				if(jpETListener != null)
				{
					jpETListener.onShapeEdited(info, changeInfo, shapeType);
				}
			}

			@Override
			public void onTextTouchDown() {
				if(controlMenu.getVisibility() == View.VISIBLE)
				{
					controlMenu.setVisibility(View.GONE);
				}
			}
		});

		contentLayout.addView(puzzleFrame, fl_lp);

		// The bottom tool container is 83 scaled pixels tall and sits bottomMargin above the
		// bottom edge; setImages uses this same sum once puzzleBottomHeight is non-zero.
		fl_lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ShareData.getRealPixel(83));
		fl_lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		container = new FrameLayout(getContext());
		fl_lp.bottomMargin = bottomMargin;
		addView(container, fl_lp);
		container.setId(1);

		addMusicButtons();

		// The hint pill is 208 by 74 scaled pixels, 38 from the top, semi-transparent black with
		// 45-pixel corners, and stays hidden until updateBarState shows it.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Utils.getRealPixel(208), Utils.getRealPixel(74));
		lp.topMargin = Utils.getRealPixel(38);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		soundHintLayout = new RelativeLayout(getContext());
		addView(soundHintLayout, lp);
		soundHintLayout.setBackground(DrawableUtils.createAllCornersDrawable(0x9e000000, Utils.getRealPixel(45)));
		soundHintLayout.setVisibility(View.GONE);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		soundHintText = new TextView(getContext());
		soundHintLayout.addView(soundHintText, params);
		// Starts with the sound-off text; updateBarState rewrites it every time the selected
		// clip's sound state is shown.
		soundHintText.setText("已关闭原声");
		soundHintText.setTextColor(0xffffffff);
		soundHintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

		initControlMenu();
	}

	/**
	 * Two fixed entries, with type codes 17765 and 34641, come first, then one entry per cached
	 * music preview in MusicManager order. A preview whose tracking id equals templatePreview's
	 * needed music id is marked selected, so duplicates would all be selected. templatePreview is
	 * only dereferenced inside the loop, so a null one causes no error when there are no previews.
	 */
	public void loadMusicList(TemplatePreview templatePreview)
	{
		musicInfos = new ArrayList<>();
		MusicInfo musicInfo1 = new MusicInfo();
		musicInfo1.setMusicName("无");
		musicInfo1.setType(17765);
		musicInfos.add(musicInfo1);
		MusicInfo musicInfo2 = new MusicInfo();
		musicInfo2.setMusicName("本地音乐");
		musicInfo2.setType(34641);
		musicInfos.add(musicInfo2);
		List<TemplatePreview> templatePreviews = MusicManager.getMusicPreviews();
		if(templatePreviews != null)
		{
			for(int i = 0 ; i < templatePreviews.size(); i ++)
			{
				MusicInfo musicInfo = buildMusicInfo(templatePreviews.get(i));
				if(templatePreview.getNeedMusicId().equals(templatePreviews.get(i).getFile_tracking_id()))
				{
					musicInfo.setSelect(true);
				}
				musicInfos.add(musicInfo);
			}
		}
	}
	/**
	 * Maps one music TemplatePreview to a MusicInfo and reads the first res_arrList entry, so that
	 * list must be non-empty. For bundled previews (getIsAssert) the audio path and the thumbnail
	 * keep only the part after the last '/' and get the style JSON path as prefix: 'a/b/song.mp3'
	 * under style path 'x/' becomes 'x/song.mp3'. Otherwise the audio path is the style path plus
	 * the whole info string, and the thumbnail URL is used as given.
	 */
	private MusicInfo buildMusicInfo(TemplatePreview templatePreview)
	{
		MusicInfo musicInfo = new MusicInfo();
		musicInfo.setType(39063);
		musicInfo.setMusicName(templatePreview.getName());
		musicInfo.setMusicPic(templatePreview.getRes_arrList().get(0).getInfoBackup() );
		musicInfo.setMusicId(templatePreview.getTracking_codeStr());
		String musicImgUrl = templatePreview.getThumb_80();
		String musicLocalUrl = templatePreview.getRes_arrList().get(0).getInfo();
		String musicPath;
		if(templatePreview.getIsAssert())
		{
			musicPath = musicLocalUrl.substring(musicLocalUrl.lastIndexOf("/")+1,musicLocalUrl.length());
			musicPath = templatePreview.getStyleJsonPath() + musicPath;
			musicImgUrl = musicImgUrl.substring(musicImgUrl.lastIndexOf("/")+1,musicImgUrl.length());
			musicImgUrl = templatePreview.getStyleJsonPath()+ musicImgUrl;
		}else
		{
			musicPath = templatePreview.getStyleJsonPath() + musicLocalUrl;
		}
		musicInfo.setImgUrl(musicImgUrl);
		musicInfo.setMusicPath(musicPath);
		musicInfo.setDownload(templatePreview.getDownedSuccess());
		return musicInfo;
	}

	/**
	 * 隐藏标签工具条
	 */
	private void hideLabelBar()
	{
		// INVISIBLE rather than GONE, so the bar keeps its layout space.
		if (labelBar.getVisibility() == View.VISIBLE)
		{
			labelBar.setVisibility(View.INVISIBLE);
		}
	}



	/**
	 * Builds the floating slot menu hidden and clickable, so taps on it are consumed and do not
	 * fall through to contentLayout. Its five buttons share one horizontal row with weight 1 and a
	 * 2-pixel right gap on every button except the last; onImageClick later moves the whole menu
	 * by rewriting its left and top margins.
	 */
	private void initControlMenu() {
		FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		fl_lp.gravity = Gravity.TOP;
		controlMenu = new RelativeLayout(getContext());
		controlMenu.setBackgroundResource(R.drawable.puzzle_control_menu_bg);
		addView(controlMenu, fl_lp);
		controlMenu.setVisibility(View.INVISIBLE);
		controlMenu.setClickable(true);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		LinearLayout btnLayout = new LinearLayout(getContext());
		btnLayout.setGravity(Gravity.CENTER_VERTICAL);
		btnLayout.setOrientation(LinearLayout.HORIZONTAL);
		controlMenu.addView(btnLayout, params);

		LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);

		// The filter button shares a FrameLayout with the 'new' badge so the badge can sit on its
		// top-right corner; the badge is visible only while Configure.isShowEffTip is on.
		effectBtnContainer = new FrameLayout(getContext());
		ll_lp.rightMargin = Utils.getRealPixel(2);
		btnLayout.addView(effectBtnContainer, ll_lp);

		FrameLayout.LayoutParams fl_lp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		fl_lp2.gravity = Gravity.CENTER;
		filterBtn = new ImageButton(getContext());
		filterBtn.setButtonImage(R.drawable.puzzle_control_chang_effect, R.drawable.puzzle_control_chang_effect_hover);
		fl_lp2.topMargin = Utils.getRealPixel(4);
		fl_lp2.bottomMargin = Utils.getRealPixel(4);
		filterBtn.setOnClickListener(clickListener);
		effectBtnContainer.addView(filterBtn, fl_lp2);

		fl_lp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		fl_lp2.gravity = Gravity.TOP | Gravity.RIGHT;
		newTipIcon = new ImageView(getContext());
		newTipIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		newTipIcon.setImageResource(R.drawable.puzzle_control_chang_effect_new);
		if (Configure.isShowEffTip())
		{
			newTipIcon.setVisibility(View.VISIBLE);
		}
		else
		{
			newTipIcon.setVisibility(View.GONE);
		}
		effectBtnContainer.addView(newTipIcon, fl_lp2);

		ll_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
		ll_lp.rightMargin = Utils.getRealPixel(2);
		changeMediaBtn = new ImageButton(getContext());
		changeMediaBtn.setButtonImage(R.drawable.puzzle_video_bar_change_video, R.drawable.puzzle_video_bar_change_video_hover);
		changeMediaBtn.setOnClickListener(clickListener);
		btnLayout.addView(changeMediaBtn, ll_lp);

		ll_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
		ll_lp.rightMargin = Utils.getRealPixel(2);
		musicToggleBtn = new ImageButton(getContext());
		musicToggleBtn.setButtonImage(R.drawable.puzzle_video_bar_music_close_icon, R.drawable.puzzle_video_bar_music_close_icon_hover);
		musicToggleBtn.setOnClickListener(clickListener);
		btnLayout.addView(musicToggleBtn, ll_lp);

		ll_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
		ll_lp.rightMargin = Utils.getRealPixel(2);
		zoomInBtn = new ImageButton(getContext());
		zoomInBtn.setButtonImage(R.drawable.puzzle_control_scale_big, R.drawable.puzzle_control_scale_big_hover);
		zoomInBtn.setOnClickListener(clickListener);
		btnLayout.addView(zoomInBtn, ll_lp);

		ll_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
		zoomOutBtn = new ImageButton(getContext());
		zoomOutBtn.setButtonImage(R.drawable.puzzle_control_scale_small, R.drawable.puzzle_control_scale_small_hover);
		zoomOutBtn.setOnClickListener(clickListener);
		btnLayout.addView(zoomOutBtn, ll_lp);
	}

	/**
	 * With isInit true it only syncs the menu with the selected slot; with isInit false it first
	 * flips soundtrackingOpen (logging the new state), then shows the sound hint and schedules it
	 * to hide after 1000 ms. Photo-made clips (picMixVideo) are never toggled, and their sound
	 * button shows the closed icon at 20% alpha. Nothing happens unless the selected slot holds a
	 * UserVideoInfo.
	 */
	private void updateBarState(boolean isInit)
	{
		if(selectedImageInfo != null && selectedImageInfo.img instanceof UserVideoInfo)
		{
			final UserVideoInfo info = (UserVideoInfo) selectedImageInfo.img;
			if(!isInit && !info.picMixVideo)
			{
				if(info.soundtrackingOpen){
					TongJi.add("原声开关--关");
					info.soundtrackingOpen = false;
				}else{
					TongJi.add("原声开关--开");
					info.soundtrackingOpen = true;
				}
			}
			if (info.picMixVideo)
			{
				changeMediaBtn.setButtonImage(R.drawable.puzzle_video_bar_pic, R.drawable.puzzle_video_bar_pic_hover);
				musicToggleBtn.setAlpha(0.2f);
				musicToggleBtn.setButtonImage(R.drawable.puzzle_video_bar_music_close_icon, R.drawable.puzzle_video_bar_music_close_icon);
			}
			else
			{
				changeMediaBtn.setButtonImage(R.drawable.puzzle_video_bar_change_video, R.drawable.puzzle_video_bar_change_video_hover);
				if (!isInit)
				{
					// A toggle while the hint is still up cancels the old hide task, so the new
					// task posted below gives a full 1000 ms from this tap.
					if (soundHintLayout.getVisibility() == View.VISIBLE)
					{
						mainHandler.removeCallbacks(hideSoundHintTask);
					}
					else
					{
						soundHintLayout.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					// On init, any running hint is cancelled and hidden at once, so switching
					// slots never shows a stale sound state.
					mainHandler.removeCallbacks(hideSoundHintTask);
					soundHintLayout.setVisibility(View.GONE);
				}
				musicToggleBtn.setAlpha(1.0f);
				if (info.soundtrackingOpen)
				{
					musicToggleBtn.setButtonImage(R.drawable.puzzle_video_bar_music_open_icon, R.drawable.puzzle_video_bar_music_open_icon_hover);
					soundHintText.setText("已开启原声");
				}
				else
				{
					musicToggleBtn.setButtonImage(R.drawable.puzzle_video_bar_music_close_icon, R.drawable.puzzle_video_bar_music_close_icon_hover);
					soundHintText.setText("已关闭原声");
				}
				if (!isInit)
				{
					// The runnable clears hideSoundHintTask itself, so the field is null whenever
					// no hide is pending.
					hideSoundHintTask = new Runnable()
					{
						@Override
						public void run()
						{
							soundHintLayout.setVisibility(View.GONE);
							hideSoundHintTask = null;
						}
					};
					mainHandler.postDelayed(hideSoundHintTask, 1000);
				}
			}
		}
	}

	/**
	 * Creates the single listener shared by every button of the page; the branches compare the
	 * clicked view by identity. Its own clickable flag is shared by the template, colour and
	 * add/back branches: a template or colour tap blocks all three for 1500 ms, and an add/back
	 * tap blocks them for 50 ms.
	 */
	@Override
	public void initView() {
		clickListener = new NoDoubleClickListener() {
			private boolean clickable = true;
			@Override
			public void onDebouncedClick(final View v) {
				if (v == resetBtn) {
					puzzleFrame.resetPuzzle();
				} else if (v == filterBtn) {
					openFilterEdit();
					TongJi.godpolicy.trackClickById(R.string.拼视频_拼视频主页_编辑图片菜单条_点击图片_滤镜,context);
				} else if (v == closeAlphaBtn) {
					if (alphaPanel.getVisibility() == View.VISIBLE) {
						effectBottomPanel.setVisibility(View.VISIBLE);
						// 滤镜的三个按钮出现动画
						SlibTransAnimation.slideVerticalDelayed(effectBottomPanel, 250, 250, 1.2f, 0f, null);
						// 滤镜列表出现动画
						SlibTransAnimation.slideInFromBottomWithDelay(effectListLayout, 250, 250, new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
								if(isAllChangedEffect){
									allEffectBtn.setImageResource(R.drawable.choose_change_all_effect_button_no);
								}else{
									allEffectBtn.setVisibility(View.VISIBLE);
									allEffectBtn.setImageDrawable(getResources().getDrawable(R.drawable.choose_effect_all_btn));

									Animation anim = alphaBtn.getAnimation();
									if (anim != null && !anim.hasEnded()) {
										SlibTransAnimation.slideInFromBottom(originBtn, 250, null);
									}
								}
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// Centres the selected effect icon: with a strip 720 pixels wide
								// and the icon's left edge at 900, it scrolls to 900 - 360 = 540.
								if(0 <= selectedEffectId && selectedEffectId < effectIconContainer.getChildCount()){

									View icon = effectIconContainer.getChildAt(selectedEffectId);
									int screenWidth =  effectScrollView.getWidth();
									int offset = icon.getLeft();
									effectScrollView.smoothScrollTo(offset - screenWidth / 2, 0);
								}
								showNewTip();
							}
						});
						// 滤镜强度栏隐藏动画
						SlibTransAnimation.slideOutBottom(alphaPanel, 250, new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								alphaPanel.setVisibility(View.GONE);
								alphaPanel.clearAnimation();
							}
						});
					}
				} else if (v == changeMediaBtn || v == extraBtnLayout) {
					TongJi.add("更换图片/视频入口");
					TongJi.godpolicy.trackClickById(R.string.拼视频_拼视频主页_编辑图片菜单条_点击图片_更换图片,context);
					replaceMedia();
				} else if (v == zoomInBtn) {
					TongJi.godpolicy.trackClickById(R.string.拼视频_拼视频主页_编辑图片菜单条_点击图片_放大图片,context);
					puzzleFrame.pausePuzzle();
				} else if (v == zoomOutBtn) {
					TongJi.godpolicy.trackClickById(R.string.拼视频_拼视频主页_编辑图片菜单条_点击图片_缩小图片,context);
					puzzleFrame.startPuzzle();
				} else if (v == musicToggleBtn || v == soundHintText) {
					TongJi.add("原声开关入口");
					TongJi.godpolicy.trackClickById(R.string.拼视频_拼视频主页_编辑图片菜单条_点击图片_原生开关,context);
					updateBarState(false);
				} else if (v == templateBtn && clickable) {
					controlMenu.setVisibility(View.GONE);
					puzzleFrame.puzzleView.setSelectedTemplateInfo2ImageInfo(null, null);
					clickable = false;
					// Re-enables the shared flag after 1500 ms, so the colour and add/back
					// branches stay blocked for that time as well.
					mainHandler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							if(v != null)
							{
								clickable = true;
							}
						}
					}, 1500);
					PuzzleData data = puzzleFrame.getCurrentPuzzleData();
					if(data != null)
					{
						puzzleFrame.puzzleView.setBeReplacedPuzzleData(data);

						LongCommonPage page = new LongCommonPage(getContext(), data.mStyleBean.templatePreview, 11, data.mPicNumber);
						page.setSelectListener(new OnThumbItemViewListener() {
							@Override
							public void onStyleSelected(TemplatePreview data, StyleBean style) {
								if (selectListener != null) selectListener.onStyleClick(data, style);
							}

							@Override
							public void onThumbClick(TemplatePreview data) {}

							@Override
							public void onThumbLongClick(TemplatePreview data) {}

							@Override
							public void onThumbInfoUpdate(TemplatePreview data, cn.garmevio.jane.page.templatelist.ThumbInfo thumbInfo) {}
						});
						MainActivity.instance.showOverlay(page);
					}
					TongJi.add("更换模板入口");
					TongJi.godpolicy.trackClickById(R.string.拼视频_拼视频主页_主页面_更换模板,context);
					if(jpETListener != null)
					{
						jpETListener.onReady();
					}
					puzzleFrame.stopPuzzle();
				} else if (v == colorBtn) {
					if (clickable)
					{
						clickable = false;
						mainHandler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								if(v != null)
								{
									clickable = true;
								}
							}
						}, 1500);
						if(colorBarCallback != null)
						{
							TongJi.add("拼图制作/底部换底色按钮");
							if(controlMenu.getVisibility() == View.VISIBLE)
							{
								controlMenu.setVisibility(View.GONE);
								puzzleFrame.puzzleView.setSelectedTemplateInfo2ImageInfo(null, null);
							}
							if(puzzleFrame.puzzleView.getPuzzleDatas().get(0).mPolygonTemplate != null)
							{
								colorBarCallback.onColorBarChanged(puzzleFrame.puzzleView.getPuzzleDatas().get(0).mPolygonTemplate);
							}
						}
					}
				}else if ((v == contentLayout || v == backBtn2)) {
					hideEditMenu();
				} else if ((v == addBtn || v == backBtn) && clickable) {
					TongJi.add("添加入口");
					clickable = false;
					mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							clickable = true;
						}
					}, 50);
					toggleMenu();
				}else if (v == textBtn) {
					TongJi.add("添加----添加文本");
					if(puzzleFrame != null){
						int offset = puzzleFrame.getScollViewY();
						puzzleFrame.puzzleView.showAddTextAt(offset);
					}
					if(controlMenu.getVisibility() == View.VISIBLE)
					{
						controlMenu.setVisibility(View.GONE);
					}
				} else if (v == signatureBtn) {
					TongJi.add("添加----添加签名");
				} else if (v == labelBtn) {
					// Label editing needs an eighth-size capture of the activity as the editor's
					// background; nothing opens when the memory check fails or the capture returns
					// null.
					TongJi.add("标签入口");
					if(DrawLabelHelper.getInstance().hasEnoughMemory()){
						DrawLabelHelper.getInstance().setTopMargin(puzzleFrame.puzzleView.scrollOffset);
						Bitmap jigsawBg = ScreenCutUtils.captureThumbnailEighth((Activity) context);
						if (jigsawBg != null) {
							EditLabelPage editLabelPage = new EditLabelPage(getContext(), jigsawBg, EditLabeView.LABEL_TYPE.LABEL_TYPE_1, EditLabeView.ICON_TYPE.BRAND);
							MainActivity.instance.showOverlay(editLabelPage);
						}
					}else{
						ToastUtils.showToast(getContext().getApplicationContext(), "抱歉！内存不足，无法完成标签操作。");
					}
				}  else if(v == drawLabelBtn){
					if(DrawLabelHelper.getInstance().hasEnoughMemory()){
						DrawLabelHelper.getInstance().setTopMargin(puzzleFrame.puzzleView.scrollOffset);
						hideLabelBar();
						Bitmap jigsawBg = ScreenCutUtils.captureThumbnailEighth((Activity) context);
						if (jigsawBg != null){
							EditLabelPage editLabelPage = new EditLabelPage(getContext(), jigsawBg, DrawLabelHelper.getInstance().getSelectedText(), DrawLabelHelper.getInstance().getSelectedStyle(), DrawLabelHelper.getInstance().getSelectedIconType());
							MainActivity.instance.showOverlay(editLabelPage);
						}
					}else{
						ToastUtils.showToast(getContext().getApplicationContext(), "抱歉！内存不足，无法完成标签操作。");
					}
				}else if (v == clearLabelBtn){
					DrawLabelHelper.getInstance().clearLabels();
					puzzleFrame.puzzleView.invalidate();
				}else if (v == musicBtn) {
					// Does nothing until setImages has built musicInfos.
					if(musicInfos != null)
					{
						TongJi.add("编辑音乐入口");
						TongJi.godpolicy.trackClickById(R.string.拼视频_拼视频主页_主页面_点击音乐,context);
						SelectMusicPage page = new SelectMusicPage(context);
						page.setData(musicInfos);
						MainActivity.instance.showOverlay(page);
					}
				}else if(v == previewBtn){
					TongJi.add("预览视频入口");
					TongJi.godpolicy.trackClickById(R.string.拼视频_拼视频主页_主页面_预览视频,context);
					SaveBtnsPage saveBtns = new SaveBtnsPage(getContext(), ScreenCutUtils.captureThumbnailEighth((Activity)context),null);
					saveBtns.setTLBtnGone(false);
					saveBtns.showVideoSaveLoading();
					MainActivity.instance.showOverlay(saveBtns);
					requestMixVideoInfo(40405060);
				}
			}
		};
	}


	/**
	 * Opens FilterEditPage for the selected slot; selectedImageInfo must be set and hold a
	 * UserVideoInfo, or this throws. A normal video opens the editor at once. A photo-made clip
	 * first needs a video: temporary images are built off the UI thread, a PreviewPhotoPage
	 * renders them, and its onError callback, which receives the rendered path, closes the preview
	 * after 300 ms and opens the editor on that path.
	 */
	private void openFilterEdit(){

		controlMenu.setVisibility(View.GONE);
		puzzleFrame.setScroll(true);
		// The 'new' badge is hidden and its Configure flag cleared the first time the filter is
		// opened while the badge shows.
		if (newTipIcon.getVisibility() == View.VISIBLE)
		{
			newTipIcon.setVisibility(View.GONE);
			if (Configure.isShowEffTip())
			{
				Configure.setShowEffTip(false);
				Configure.clearAll();
			}
		}
		final UserVideoInfo info = (UserVideoInfo) selectedImageInfo.img;
		if(info.picMixVideo)
		{
			final ProgressDialog dialog = new ProgressDialog(getContext());
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("请稍等...");
			dialog.show();
			// Work on this thread touches no views; every UI step is posted back through
			// mainHandler, because views may only be changed on the main thread.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					MixVideoHelper.createTmpImgs(null, info, selectedImageInfo.mRect);
					// Same type code that requestMixVideoInfo stamps on every clip before a mix.
					info.type = 39085332;
					mainHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							PreviewPhotoPage page1 = new PreviewPhotoPage(context);
							page1.setData(info,new GLRequestListener()
							{
								@Override
								public void onComplete()
								{

								}

								@Override
								public void onError(final String path)
								{
									mainHandler.postDelayed(new Runnable()
									{
										@Override
										public void run()
										{
											// onBackPressed removes the preview page before the
											// editor appears; the wait dialog stays up until this
											// point.
											MainActivity.instance.onBackPressed();
											dialog.dismiss();
											info.videoPath = path;
											FilterEditPage page = new FilterEditPage(context);
											page.setEditInfo(info, 0);
											page.setEditFilterListener(filterListener);
											MainActivity.instance.showOverlay(page);
										}
									},300);
								}
							});
							MainActivity.instance.showOverlay(page1);
						}
					});
				}
			}).start();
		}
		else
		{
			FilterEditPage page = new FilterEditPage(context);
			page.setEditInfo(info, 0);
			page.setEditFilterListener(filterListener);
			MainActivity.instance.showOverlay(page);
		}
	}

	/**
	 * Renders the photo-made clip at position in userVideoInfos through a PreviewPhotoPage, then
	 * moves on to the next one. The chain advances in onError, while onComplete only raises the
	 * progress bar. After the last clip the bar is set to 10 and exportPuzzle runs with the same
	 * typeMode.
	 */
	private void previewItem(final int position,final int typeMode)
	{
		PreviewPhotoPage page = new PreviewPhotoPage(context);
		final int mixProgNum =  (userVideoInfos != null && userVideoInfos.size() > 0)?userVideoInfos.size():0;
		page.setData(userVideoInfos.get(position),new GLRequestListener()
		{
			@Override
			public void onComplete()
			{
				// Each onComplete adds 10 / n / 250 to saveProgress, where n is the queue size:
				// with 2 clips that is 10 / 2 / 250 = 0.02 per call.
				saveProgress += 10f/mixProgNum/250;
				mainHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						SaveBtnsPage.updateSavePercent(saveProgress);
					}
				},100);
			}

			@Override
			public void onError(String path)
			{
				mainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{

						MainActivity.instance.onBackPressed();
						final int p = position + 1;
						if(p < userVideoInfos.size())
						{
							// Clears OpenGLStyleHelper.isWorking before scheduling the next clip
							// 500 ms later.
							OpenGLStyleHelper.isWorking = false;
							mainHandler.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									previewItem(p,typeMode);
								}
							},500);
						}
						else
						{
							SaveBtnsPage.updateSavePercent(10f);
							exportPuzzle(typeMode);
						}
					}
				});

			}
		});
		MainActivity.instance.showOverlay(page);
	}

	/**
	 * Asks the puzzle view for the current MixVideoInfo and caches it in mixVideoInfo for
	 * exportPuzzle. Every clip is stamped with type 39085332; photo-made clips without a
	 * tmpVideoPath are queued for previewItem, and with an empty queue the export starts at once.
	 * A null MixVideoInfo ends the flow without any message.
	 */
	private void requestMixVideoInfo(final int typeMode)
	{
		puzzleFrame.puzzleView.startVideoMix(new TransPuzzleDataListener()
		{
			@Override
			public void onDataReady(MixVideoInfo info)
			{
				mixVideoInfo = info;
				if(mixVideoInfo != null)
				{
					userVideoInfos = new ArrayList<>();
					for(int i = 0 ; i < mixVideoInfo.userVideoInfos.length ; i ++)
					{
						UserVideoInfo userVideoInfo = mixVideoInfo.userVideoInfos[i];
						userVideoInfo.type = 39085332;
						if(userVideoInfo.picMixVideo && userVideoInfo.tmpVideoPath == null)
						{
							userVideoInfos.add(userVideoInfo);
						}
					}
					if(userVideoInfos.size() == 0)
					{
						exportPuzzle(typeMode);
					}else
					{
						saveProgress = 0;
						previewItem(0,typeMode);
					}
				}
			}
		});
	}

	/**
	 * Records statistics according to typeMode, then starts MixVideoThreadManager with the cached
	 * mixVideoInfo and music list; if mixVideoInfo is still null, it asks the puzzle view for it
	 * again first. Only the first PuzzleData is used.
	 */
	private void exportPuzzle(final int typeMode){
		final PuzzleData data = puzzleFrame.puzzleView.getPuzzleDatas().get(0);
		if(typeMode == 39085332)
		{
			if(data != null && data.mStyleBean != null && data.mStyleBean.templatePreview != null)
			{
				TemplateStatisticsHelper.trackTemplatePreview(context,data.mStyleBean.templatePreview,"保存模板");
				TongJi.godpolicy.trackTemplateBehavior(data.mStyleBean.templatePreview.getRestype(), data.mStyleBean.templatePreview.getTracking_codeStr(), "拼视频主页", getContext());
			}
		}else if(typeMode == 40405060)
		{
			TongJi.godpolicy.trackScreenView(R.string.页面_拼视频_编辑视频页_预览视频页,context);
			if(data != null && data.mStyleBean != null)
			{
				TongJi.godpolicy.trackTemplateBehavior(data.mStyleBean.templatePreview.getRestype(), data.mStyleBean.templatePreview.getTracking_codeStr(), "拼视频预览", getContext());
			}
			OpenGLStyleHelper.isWorking = false;
		}
		if(mixVideoInfo == null)
		{
			puzzleFrame.puzzleView.startVideoMix(new TransPuzzleDataListener()
			{
				@Override
				public void onDataReady(MixVideoInfo info)
				{
					mixVideoInfo = info;
					new MixVideoThreadManager(context,data.mStyleBean != null?data.mStyleBean:null)
							.startMix(mixVideoInfo,musicInfos,typeMode);
				}
			});
		}else
		{
			new MixVideoThreadManager(context,data.mStyleBean != null?data.mStyleBean:null)
					.startMix(mixVideoInfo,musicInfos,typeMode);
		}

	}

	/**
	 * Closes whatever edit UI is up: the slot menu goes and scrolling is re-enabled. If the effect
	 * panel is open and its list animation has ended, the list and bottom panel slide out over 400
	 * ms and alphaHideListener does the cleanup; a panel still mid-animation stays open.
	 */
	public void hideEditMenu()
	{
		if (controlMenu.getVisibility() == View.VISIBLE)
		{
			controlMenu.setVisibility(View.GONE);
		}
		puzzleFrame.setScroll(true);
		if (isAnimating)
		{
			Animation anim = effectListLayout.getAnimation();
			if (anim != null && anim.hasEnded())
			{
				if(effectListLayout.getVisibility() == View.VISIBLE)
				{
					SlibTransAnimation.slideOutBottom(effectListLayout, 400, null);
				}
				SlibTransAnimation.slideOutBottom(bottomPanel, 400, alphaHideListener);
			}
		}
	}
	/**
	 * Pops the 'apply to all' tip in with a 250 ms scale from zero, anchored 82% across and at the
	 * bottom of the icon. It shows only on multi-image puzzles, while the filter list is visible,
	 * the tip is hidden, the Configure flag is still on and effects have not already been applied
	 * to all.
	 */
	public void showNewTip()
	{
		if (puzzleFrame.puzzleView.hasMultipleImages() && effectListLayout.getVisibility() == View.VISIBLE && scaleTipIcon.getVisibility() == View.GONE && Configure.isShowEffAllTip() && !isAllChangedEffect)
		{
			scaleTipIcon.setVisibility(View.VISIBLE);
			AnimationSet set = new AnimationSet(true);
			int duration = 250;
			ScaleAnimation scale = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.82f, Animation.RELATIVE_TO_SELF, 1f);
			scale.setDuration(duration);
			set.addAnimation(scale);
			scaleTipIcon.startAnimation(set);
		}
	}

	/**
	 * Plays the reverse scale and sets the tip GONE when it ends; with saveConfig true it also
	 * turns the Configure flag off, so showNewTip stops showing the tip.
	 */
	public void hideNewTip(boolean saveConfig)
	{
		if (puzzleFrame.puzzleView.hasMultipleImages() && scaleTipIcon.getVisibility() == View.VISIBLE)
		{
			AnimationSet set = new AnimationSet(true);
			ScaleAnimation scale = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.82f, Animation.RELATIVE_TO_SELF, 1f);
			scale.setDuration(250);
			scale.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					scaleTipIcon.setVisibility(View.GONE);
				}
			});
			set.addAnimation(scale);
			scaleTipIcon.startAnimation(set);
		}
		if (saveConfig && Configure.isShowEffAllTip())
		{
			Configure.setShowEffAllTip(false);
			Configure.clearAll();
		}
	}

	/**
	 * Handles taps in the filter strip; each icon's id is its index in effectIconContainer, set
	 * when the icon was built. A tap on an unchecked icon selects it and unchecks the previous
	 * one. A tap on the already checked icon either applies the original to every image (ORIGINAL)
	 * or opens the strength bar.
	 */
	private View.OnClickListener effectIconClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			if(isFirstEffect)isFirstEffect = false;
			int id = v.getId();

			EffectIconView icon = (EffectIconView) v;
			Rect hitRect = new Rect();
			icon.getHitRect(hitRect);
			Rect drawingRect = new Rect();
			effectScrollView.getDrawingRect(drawingRect);

			// An icon within 1.2 icon widths of either visible edge makes the strip scroll one
			// icon width that way, so its neighbour comes into view. With 94-pixel icons and the
			// visible left edge at 300, an icon whose left is 320 lies inside 300 ± 112.8, so the
			// strip scrolls by -94.
			if(hitRect.left > (drawingRect.left - icon.getWidth() * 1.2f) && hitRect.left < (drawingRect.left + icon.getWidth() * 1.2f)) {
				effectScrollView.smoothScrollBy(-icon.getWidth(), 0);
			}
			else if(hitRect.right > (drawingRect.right - icon.getWidth() * 1.2f) && hitRect.right < (drawingRect.right + icon.getWidth() * 1.2f)) {
				effectScrollView.smoothScrollBy(icon.getWidth(), 0);
			}

			// Picking a new filter on a multi-image puzzle cancels any 'apply to all' state and
			// restores the all button's normal image.
			if(!icon.isChecked()){
				if(puzzleFrame.puzzleView.hasMultipleImages())
				{
					isAllChangedEffect = false;
					allEffectBtn.setImageDrawable(getResources().getDrawable(R.drawable.choose_effect_all_btn));
				}
				isOrgAllEffect = false;
				if(selectedEffectId >= 0){
					EffectIconView selectedIcon = (EffectIconView) effectIconContainer.getChildAt(selectedEffectId);
					if(null != selectedIcon){
						selectedIcon.setCheck(false);
					}
				}
				showNewTip();
				icon.setCheck(true);
				selectedEffectId = id;
				puzzleFrame.setInterceptEv(false);

			}else{
				String btn = icon.getViewText();
				if (btn == null) {
					return;
				} else if (btn.equals("ORIGINAL")) {
					if(isAllChangedEffect == false){
						puzzleFrame.puzzleView.makeEffectsForImages();
						isAllChangedEffect = true;
						isOrgAllEffect = true;
						//放入原图
						icon.setOriginDoubleImg();
						//全部应用按钮变色
						allEffectBtn.setImageResource(R.drawable.choose_change_all_effect_button_no);
					}
				}else {
					// The strength bar slides in after a 250 ms delay while the list and bottom
					// bar slide out; both are set GONE only when the bottom bar's animation ends.
					alphaPanel.setVisibility(View.VISIBLE);
					SlibTransAnimation.slideVerticalDelayed(alphaPanel, 250, 250, 1.2f, 0f, new Animation.AnimationListener() {
						@Override
						public void onAnimationEnd(Animation arg0) {
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {
						}

						@Override
						public void onAnimationStart(Animation arg0) {
							// 滤镜强度栏显示时强度栏更新
							int selectedEffectAlp = puzzleFrame.getSelectImageEffectAlph();
							// Only values from 0 to 100 reach the seek bar; any other value leaves
							// it at its old position.
							if (0 <= selectedEffectAlp && selectedEffectAlp <= 100) {
								alphaSeekBar.setProgress(selectedEffectAlp);
							}
							if(isAllChangedEffect){
								// While effects apply to all, the all button is drawn dimmed at
								// alpha 75 of 255.
								Drawable drawable = getResources().getDrawable(R.drawable.choose_effect_slider_all_change_button);
								drawable.setAlpha(75);
								alphaAllBtn.setImageDrawable(drawable);
							}else{
								alphaAllBtn.setVisibility(View.VISIBLE);
								alphaAllBtn.setImageDrawable(getResources().getDrawable(R.drawable.choose_effect_slib_all_btn));

								Animation anim = originBtn.getAnimation();
								if (anim != null && !anim.hasEnded()) {
									SlibTransAnimation.slideInFromBottom(alphaBtn, 250, null);
								}
							}
						}
					});

					SlibTransAnimation.slideOutBottom(effectListLayout, 250, new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							hideNewTip(false);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
						}
					});
					SlibTransAnimation.slideOutBottom(effectBottomPanel, 250, new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							effectBottomPanel.setVisibility(View.GONE);
							effectListLayout.setVisibility(View.GONE);
						}
					});
				}
			}
		}
	};
	/**
	 * Only onFilterSelectedAt does any work. It rebuilds the selected slot's effect bitmap from
	 * the filter stored on the slot's UserVideoInfo, and returns without change when the slot, its
	 * bitmap, its UserVideoInfo or that filter is missing or recycled.
	 */
	private OnPicFilterSelectListener filterListener = new
			OnPicFilterSelectListener() {
				@Override
				public void onFilterSelected(TepFilterInfo info) {
				}

				@Override
				public void onFilterReselectedAt(TepFilterInfo info, int position) {
				}

				@Override
				public void onNoFilterSelected() {
				}

				@Override
				public void onFilterSelectedAt(TepFilterInfo filterInfo, int position) {
					if(null == selectedImageInfo || null == selectedImageInfo.bmp){
						return;
					}else {
						Bitmap orgBmp = selectedImageInfo.bmp.getBitmap();
						if (null == orgBmp || orgBmp.isRecycled()) {
							return;
						}

						UserVideoInfo userVideoInfo = (UserVideoInfo) selectedImageInfo.img;
						if (null == userVideoInfo) {
							return;
						}

						TepFilterInfo tepFilterInfo = userVideoInfo.filterInfo;
						if (null == tepFilterInfo) {
							return;
						}

						// The filter is composited onto a mutable ARGB_8888 copy, so the original
						// stays intact for the blend below.
						Bitmap filterRes = RsFilter.compositeLayers(getContext(), orgBmp.copy(Bitmap.Config.ARGB_8888, true), tepFilterInfo.getLookupBitmap(getContext()), tepFilterInfo.getMaskBitmaps(getContext()), tepFilterInfo.getComOps(), tepFilterInfo.getSrcAlphas());
						// The result is blended over the original with the filter's alpha scaled
						// to 0..255: an alpha of 0.5 gives (int) 127.5 = 127.
						Bitmap effBmp = RsFilter.overlayWithAlpha(orgBmp, filterRes, (int) (tepFilterInfo.getAlpha() * 255));
						if(null != effBmp && !effBmp.isRecycled()){
							XqBitmap xqBitmap = new XqBitmap();
							xqBitmap.setBitmap(effBmp);
							// Stored as bmpEff with the filter's order as effectIndex, which
							// generateEffectIcons later uses as the checked index when the strip
							// is rebuilt; postInvalidate can be called from any thread.
							selectedImageInfo.bmpEff = xqBitmap;
							selectedImageInfo.effectIndex = tepFilterInfo.getOrder();
							puzzleFrame.puzzleView.postInvalidate();
						}
						// Only the intermediate bitmap is recycled; effBmp stays referenced by the
						// XqBitmap.
						if(null != filterRes && !filterRes.isRecycled()) {
							filterRes.recycle();
						}
					}
				}
			};
	/**
	 * Runs as the effect panel slides in: it sets isAnimating, which switches onImageClick into
	 * effect-panel mode, blocks touch-down on the puzzle with setIsCanDown(false), and hides the
	 * normal bottom container once the animation ends.
	 */
	private Animation.AnimationListener alphaShowListener = new Animation.AnimationListener(){
		@Override
		public void onAnimationStart(Animation animation) {
			isAnimating = true;
			puzzleFrame.setIsCanDown(false);
			if(isAllChangedEffect){
				allEffectBtn.setImageResource(R.drawable.choose_change_all_effect_button_no);
			}else{
				allEffectBtn.setImageDrawable(getResources().getDrawable(R.drawable.choose_effect_all_btn));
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
	 * Undoes alphaShowListener once the panel has slid out. It shows the bottom container again,
	 * returns every panel view to its default visibility and clears its animation, clears
	 * isAnimating, cancels any unfinished icon task and removes every effect icon, releasing its
	 * bitmaps, so the next open starts with an empty strip.
	 */
	private Animation.AnimationListener alphaHideListener = new Animation.AnimationListener(){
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
			if(alphaPanel.getVisibility() == View.VISIBLE){
				alphaPanel.setVisibility(View.GONE);
			}
			alphaPanel.clearAnimation();
			if(effectBottomPanel.getVisibility() == View.GONE){
				effectBottomPanel.setVisibility(View.VISIBLE);
			}
			effectBottomPanel.clearAnimation();
			if(effectListLayout.getVisibility() == View.VISIBLE){
				effectListLayout.setVisibility(View.GONE);
			}
			effectListLayout.clearAnimation();

			//隐藏编辑栏时复原编辑按钮
			isAnimating = false;
			puzzleFrame.setIsCanDown(true);

			if(effectIconTask != null && effectIconTask.getStatus() != AsyncTask.Status.FINISHED){
				effectIconTask.cancel(true);
				effectIconTask = null;
			}else {
				effectIconTask = null;
			}
			if(effectIconContainer != null){
				// Always takes child 0, so removal never shifts the index under the loop.
				while (effectIconContainer.getChildCount() > 0){
					EffectIconView icon = (EffectIconView) effectIconContainer.getChildAt(0);
					effectIconContainer.removeView(icon);
					icon.releaseBitmaps();
				}
			}
		}
	};
	/**
	 * Bound to the main looper, so runnables posted from the worker threads in replaceMedia and
	 * openFilterEdit change views on the UI thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * True while the effect panel is in use; it selects between the slot-menu and effect-panel
	 * branches of onImageClick.
	 */
	private boolean isAnimating = false;



	/**
	 * At most one icon-building task is kept; every path that replaces or drops it cancels an
	 * unfinished one first.
	 */
	private MakeScrollViewItemTask effectIconTask = null;
	/**
	 * Written from the icon task's background thread when it reaches the image's effectIndex, and
	 * read on the UI thread to uncheck and centre icons.
	 */
	private int selectedEffectId = -1; //选中的滤镜效果id
	private boolean isImageLoading = false;	//图片是否正在加载

	/**
	 * Zero until the bottom container has been measured once; setImages uses zero to decide
	 * whether to wait for a layout pass.
	 */
	private int puzzleBottomHeight = 0;

	private int bottomMargin = Utils.getRealPixel(10);

	private int puzzleMode = 16385;		//拼图模式

	private boolean isOrgAllEffect = false;

	private PuzzleVideoView.OnItemClickListener itemClickListener = new PuzzleVideoView.OnItemClickListener() {
		// In modes 16387 and 16388 an image can be moved only while the slot menu is visible; in
		// every other mode it always can. The screen-view statistic is recorded on each check in
		// those two modes.
		@Override
		public boolean canMoveImage() {
			boolean result = true;
			if (controlMenu != null && (puzzleMode == 16387 || puzzleMode == 16388)) {
				TongJi.godpolicy.trackScreenView(R.string.页面_拼图_编辑页_图片工具条, context);
				if (controlMenu.getVisibility() != View.VISIBLE) {
					result = false;
				}
			}
			return result;
		}

		// Has two modes chosen by isAnimating. Normally a null tap deselects, a tap on a new slot
		// shows the menu (or opens media replacement for a placeholder), and a tap on the selected
		// slot deselects it. While the effect panel is up, a null tap closes the panel and a tap
		// on another real image rebuilds the effect strip for it; tapping the same image again
		// does nothing.
		@Override
		public void onImageClick(PolygonImageInfo info) {
			if (!isAnimating) {
				if (info == null) {
					controlMenu.setVisibility(View.GONE);
					selectedImageInfo = null;
					puzzleFrame.setScroll(true);
				} else if (info != selectedImageInfo) {
					TongJi.godpolicy.trackClickById(R.string.拼视频_拼视频主页_主页面_点击图片, context);
					if (info.isDefaultAddPic()) {
						// A placeholder slot goes straight to media replacement through the
						// change-media button's click handler.
						changeMediaBtn.performClick();
					} else {
						FrameLayout.LayoutParams menuParams = (FrameLayout.LayoutParams) controlMenu.getLayoutParams();
						Rect imgRect = info.imgRect;
						if (imgRect != null) {
							// The image rect is shifted down by the slot's offset height to get
							// view coordinates.
							Rect rect = new Rect(imgRect.left, imgRect.top + info.getOffsetHeight(), imgRect.right,
									imgRect.bottom + info.getOffsetHeight());
							if (rect != null) {
								controlMenu.setVisibility(View.VISIBLE);
								// Centres the menu horizontally under the image and places its top
								// at 98% of the image height: an image 600 wide at left 100 with a
								// menu 400 wide gives 100 + (600 - 400) / 2 = 200, plus the
								// frame's left. The margins are then clamped to the screen width
								// and to the frame's maximum top.
								menuParams.leftMargin = puzzleFrame.getViewLeft() + rect.left
										+ (rect.width() - controlMenu.getWidth()) / 2;
								menuParams.topMargin = puzzleFrame.getViewTop() + rect.top
										+ (int) (rect.height() * 0.98f);
								if (menuParams.leftMargin < 0) {
									menuParams.leftMargin = 0;
								}
								if (menuParams.leftMargin > Utils.getScreenWidth() - controlMenu.getWidth()) {
									menuParams.leftMargin = Utils.getScreenWidth() - controlMenu.getWidth();
								}
								if (menuParams.topMargin > puzzleFrame.getViewTopMax() - controlMenu.getHeight()) {
									menuParams.topMargin = puzzleFrame.getViewTopMax() - controlMenu.getHeight();
								}
								controlMenu.setLayoutParams(menuParams);
							}
						}
						selectedImageInfo = info;
						// Syncs the menu icons without toggling the sound (isInit true) and stops
						// scrolling while a slot is selected.
						updateBarState(true);
						puzzleFrame.setScroll(false);
					}
				} else {
					puzzleFrame.setScroll(true);
					controlMenu.setVisibility(View.GONE);
					selectedImageInfo = null;
				}
			} else if (info == null) {
				if (controlMenu.getVisibility() == View.VISIBLE) {
					controlMenu.setVisibility(View.GONE);
				}
				selectedImageInfo = null;
				// && binds tighter than ||, so this reads as mixThread null, or non-null and
				// interrupted; the panel then closes only once its list animation has ended.
				if (mixThread == null || mixThread != null && mixThread.isInterrupted()) {
					Animation anim = effectListLayout.getAnimation();
					if (anim != null && anim.hasEnded()) {
						if (effectListLayout.getVisibility() == View.VISIBLE) {
							SlibTransAnimation.slideOutBottom(effectListLayout, 400, null);
						}
						SlibTransAnimation.slideOutBottom(bottomPanel, 400, alphaHideListener);
					}
				}
				puzzleFrame.puzzleView.setSelectedImageInfo(null);
			} else if (info != selectedImageInfo && info.img != null && !info.img.pic.equals("")) {
				selectedImageInfo = info;
				// Cancels the previous strip's task and releases its icons before building a strip
				// for the new image.
				if (effectIconTask != null && effectIconTask.getStatus() != AsyncTask.Status.FINISHED) {
					effectIconTask.cancel(true);
					effectIconTask = null;
				} else {
					effectIconTask = null;
				}
				effectScrollView.setVisibility(View.INVISIBLE);
				if (effectIconContainer != null) {
					while (effectIconContainer.getChildCount() > 0) {
						EffectIconView icon = (EffectIconView) effectIconContainer.getChildAt(0);
						effectIconContainer.removeView(icon);
						icon.releaseBitmaps();
					}
				}
				if (info.isDefaultAddPic()) {
					changeMediaBtn.performClick();
				} else {
					effectScrollView.setVisibility(View.VISIBLE);
					if (effectIconTask == null) {
						effectIconTask = new MakeScrollViewItemTask();
						effectIconTask.execute(info);
					}
					// If the strength bar is open it jumps to the new image's alpha, again only
					// for values from 0 to 100.
					if (alphaPanel.getVisibility() == View.VISIBLE) {
						isAlphaChanged = false;
						int selectedEffectAlp = puzzleFrame.getSelectImageEffectAlph();
						if (selectedEffectAlp >= 0 && selectedEffectAlp <= 100) {
							alphaSeekBar.setProgress(selectedEffectAlp);
						}
					}
				}
			}
		}

		// Opens the QR editor over a blurred screenshot; a non-null saved text is also kept in
		// TextTempInfo.qrCodeText before the bitmap is set on slot index.
		@Override
		public void onQRCodeClick(final int index) {
			Bitmap bitmap = Utils.makeBlurBitmap(ScreenCutUtils.captureThumbnailEighth((Activity) getContext()));
			EditQRCodeInfoPage page = new EditQRCodeInfoPage(getContext(), bitmap);
			page.setPageInfo(0, null, null);
			page.setQRCodeImgCallBack(new EditQRCodeImgPage.QRCodeImgCallBack() {
				@Override
				public void onQRCodeImgSaved(String text, Bitmap qrBitmap) {
					if (text != null) {
						TextTempInfo.qrCodeText = text;
					}
					puzzleFrame.setQRCodeBitmap(index, text, qrBitmap);
				}
			});
			MainActivity.instance.showOverlay(page);
		}

		// Gives the card editor a deep copy of cardInfos, so edits reach the template only through
		// onCardsSelected; if the copy throws, the editor receives null. The background is blurred
		// only when the screenshot is non-null.
		@Override
		public void onCardClick(int cardIndex, int checkCount, List<CardInfo> cardInfos) {
			Bitmap bitmap = ScreenCutUtils.captureThumbnailEighth((Activity) getContext());
			Bitmap bgBitmap = bitmap != null ? Utils.makeBlurBitmap(bitmap) : bitmap;
			EditBusinessCardPage page = new EditBusinessCardPage(getContext(), bgBitmap);
			List copyInfos = null;
			try {
				copyInfos = ArrayListToDeepClone.deepCopyList(cardInfos);
			} catch (IOException | ClassNotFoundException e) {}
			page.setCardInfo(copyInfos, checkCount);
			page.setEditCardCallBack(cardIndex, new EditBusinessCardPage.EditCardSelCallBack() {
				@Override
				public void onCardsSelected(int index, List<CardInfo> selInfos, int count) {
					puzzleFrame.setEditCardSelInfo(index, selInfos, count);
				}
			});
			MainActivity.instance.showOverlay(page);
		}

		@Override
		public void onImageTouchDown() {
			puzzleFrame.setScroll(false);
		}
	};

	/**
	 * Shows a blocking progress dialog while the puzzle view loads images. onStart and onPrepare
	 * replace any dialog already up, onReady and onLoaded dismiss it, and onLoaded refreshes the
	 * float buttons only when a dialog was present.
	 */
	private PuzzleVideoView.OnInitializeListener initializeListener = new PuzzleVideoView.OnInitializeListener() {
		@Override
		public void onStart() {
			// Dismiss can throw when the dialog's window is already detached; any exception is
			// swallowed and the field is nulled in finally either way.
			try {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}
			catch (IllegalArgumentException e) {
			}
			catch (Exception e) {
			}
			finally {
				loadingDialog = null;
			}
			loadingDialog = new ProgressDialog(getContext());
			loadingDialog.setCancelable(false);
			loadingDialog.setMessage("加载图片中");
			loadingDialog.show();
		}

		@Override
		public void onReady() {
			isImageLoading = false;
			if(loadingDialog != null){
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		}

		@Override
		public void onLoaded() {
			isImageLoading = false;
			if(loadingDialog != null){
				loadingDialog.dismiss();
				loadingDialog = null;
				puzzleFrame.updateFloatBtnStatus();
			}
		}

		@Override
		public void onPrepare() {
			if(loadingDialog != null){
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			loadingDialog = new ProgressDialog(getContext());
			loadingDialog.setCancelable(false);
			loadingDialog.setMessage("重新加载图片中");
			loadingDialog.show();
		}
	};

	/**
	 * Applies a replacement clip to its slot. When page args 40 exist, element 9 of that array is
	 * rebuilt from the camera infos of every other video slot (matched by position) plus the new
	 * clip's, so the stored selection mirrors the puzzle after the swap. The clip is then applied
	 * and all overlay pages are cleared.
	 */
	private ClipVideoPage.ReplaceUserVideoListener replaceVideoListener = new ClipVideoPage.ReplaceUserVideoListener()
	{
		@Override
		public void onReplaceVideo(UserVideoInfo info)
		{
			Object[] objects = MainActivity.instance.getPageArgs(40);
			if (objects != null && objects.length > 0)
			{
				List<CameraInfo> changeVideoInfos = new ArrayList<>();
				RotationImg[] rotationImgs = puzzleFrame.puzzleView.getPuzzleDatas().get(0).mRotationImg;
				if (rotationImgs != null)
				{
					for (int i = 0; i < rotationImgs.length; i++)
					{
						if (rotationImgs[i] instanceof UserVideoInfo)
						{
							UserVideoInfo userVideoInfo = (UserVideoInfo) rotationImgs[i];
							if (userVideoInfo.position != info.position)
							{
								changeVideoInfos.addAll(userVideoInfo.listImageInfoList);
							}
						}
					}
				}
				changeVideoInfos.addAll(info.listImageInfoList);
				objects[9] = changeVideoInfos;
			}
			puzzleFrame.applyRotationImg(info);
			MainActivity.instance.clearAllPages();
		}
	};

	private float saveProgress = 0;	//当前保存进度
	private Thread workerThread = null;
	private volatile float mixProgress = 0;
	private volatile float mixStartProgress = 0;

	/**
	 * Cached by requestMixVideoInfo and reused by exportPuzzle, which fetches it again only while
	 * it is still null.
	 */
	private MixVideoInfo mixVideoInfo = null;
	/**
	 * Cleared by the first effect-icon tap; until then, checked icons other than index 0 are built
	 * with the first-effect flag.
	 */
	private boolean isFirstEffect = true ;
	private Thread mixThread = null ;

	private Runnable pendingRunnable = null;

	/**
	 * get Color Effect array by a string; this string is a simple Chinese description about the colors;
	 * @param colorType
	 * @return
	 */
	public int[] getColorArray(String colorType){
		// Any name other than the six below gives null, and a null colorType throws because equals
		// is called on it.
		int[] colorArray = null;
		if (colorType.equals("原图")){
			colorArray = oButtonBgs;
		}else if (colorType.equals("风光")){
			colorArray = fButtonBgs;
		}else if (colorType.equals("人像")){
			colorArray = rButtonBgs;
		}else if (colorType.equals("美食")){
			colorArray = mButtonBgs;
		}else if (colorType.equals("个性")){
			colorArray = gButtonBgs;
		}else if (colorType.equals("黑白")){
			colorArray = wButtonBgs;
		}
		return colorArray;
	}

	/**
	 * Stores listener and gives the puzzle frame a wrapper that reads the field at call time, so
	 * style picks reach whichever listener is current; only onStyleClick is forwarded.
	 */
	public void setmSelectListener(ThumbItemView.Listener listener) {
		this.selectListener = listener;
		puzzleFrame.setSelectListener(new ThumbItemView.Listener() {
			@Override
			public void onStyleClick(TemplatePreview preview, StyleBean bean) {
				if (selectListener != null) {
					selectListener.onStyleClick(preview, bean);
				}
			}

			@Override
			public void onThumbClick(TemplatePreview preview, ThumbInfo info) {}

			@Override
			public void onTemplateClick(TemplatePreview preview) {}

			@Override
			public void onTemplateLongClick(TemplatePreview preview) {}
		});
	}

	public void setColorAndWenli(int colorBg, int wenliIndex, String mixStr, float mixAlpha) {
		puzzleFrame.puzzleView.setColorAndWenli(colorBg, wenliIndex, mixStr, mixAlpha);
	}

	@Override
	public int getViewUIWidth() { return puzzleFrame.getViewUIWidth(); }

	@Override
	public int getViewUIHeight() { return puzzleFrame.getViewUIHeight(); }

	/**
	 * 设置拼图模式
	 * @param puzzleMode
	 */
	/** Saves a picture of the collage at path, as the draft's thumbnail. */
	public void saveDraftImage(String timeSign, String path) {
		Bitmap bmp = puzzleFrame.puzzleView.createExportBitmap(puzzleFrame.puzzleView.getWidth(), puzzleFrame.puzzleView.getHeight());
		if (bmp != null) {
			FileUtils.saveBitmap(bmp, path, false, true);
		}
	}

	/**
	 * Kept here because canMoveImage reads it, and passed on to the puzzle view.
	 */
	public void setPuzzleMode(int puzzleMode){
		this.puzzleMode = puzzleMode;
		puzzleFrame.puzzleView.setPuzzleMode(puzzleMode);
	}

	/**
	 * Loads puzzleData into the editor. Returns false when it is null or its template cannot be
	 * built; in that second case the page is also popped. options may override texture, background
	 * colour, mix effect, font colour, header and QR pictures and card selections, and any missing
	 * or wrongly typed key is ignored. Layout waits for the bottom container's first measurement,
	 * and the music list is reloaded last.
	 */
	public synchronized boolean setImages(final PuzzleData puzzleData, HashMap<String, Object> options, BasePage.Callback cb) {
		if(puzzleData == null){
			return false;
		}
		callback = cb;
		// A template built here also goes through applyCardOptions; the option block below then
		// applies the same card rules to it a second time.
		if(puzzleData.mPolygonTemplate == null){
			// 解析资料
			puzzleData.mPolygonTemplate = StyleBean2PolygonTemplate.buildTemplate(getContext(), puzzleData.mStyleBean, puzzleData.mPicNumber);
			applyCardOptions(puzzleData,options);
		}
		if(puzzleData.mPolygonTemplate == null){
			Toast.makeText(getContext(), "拼图出错，返回主页", Toast.LENGTH_LONG).show();
			MainActivity.instance.popPage();
			return false;
		}
		isOrgAllEffect = puzzleData.mPolygonTemplate.isOrgAll;
		if(options != null && options.size() > 0){
			// Sentinels mark options that were not supplied (wenliIndex -1, colorBg -2, mixAlpha
			// -1), so a supplied value equal to its sentinel is ignored too.
			int wenliIndex = -1;
			int colorBg = -2;
			float mixAlpha = -1;
			String mixStr = null;
			String color = null;
			if (options.get("wenliIndex") instanceof  Integer){
				wenliIndex = (int) options.get("wenliIndex") ;
			}
			if (options.get("colorBg") instanceof  Integer){
				colorBg = (int) options.get("colorBg") ;
			}
			if (options.get("effAlpha") instanceof  Float){
				mixAlpha = (float) options.get("effAlpha") ;
			}
			if (options.get("effStr") instanceof  String){
				mixStr = (String)options.get("effStr") ;
			}
			if (options.get("fontColor") instanceof  String){
				color = (String)options.get("fontColor") ;
			}
			Log.i("VideoPage", "setImages2: fontColor = " + color);
			if(wenliIndex != -1)puzzleData.mPolygonTemplate.wenliIndex= wenliIndex;
			if(colorBg != -2)puzzleData.mPolygonTemplate.clrBackground= colorBg;
			// effAlpha arrives as a Float and is truncated to int: 55.7f becomes 55.
			if(mixAlpha != -1)puzzleData.mPolygonTemplate.mixAlpha= (int) mixAlpha;
			if(mixStr != null)puzzleData.mPolygonTemplate.mixStr= mixStr;

			boolean isSetTemple = false;
			if (options.get("isSetTemple") instanceof Boolean) {
				isSetTemple = (boolean) options.get("isSetTemple");
			}
			List<List<CardInfo>> OptionListArray = null;
			if(options.get("selCardInfo") != null){
				try {
					OptionListArray = (ArrayList<List<CardInfo>>) options.get("selCardInfo");
				}catch (Exception e){
				}

			}
			Object headPic = options.get("headPic");
			if(headPic != null)
			{
				// A non-String headPic clears the header picture; a missing key leaves it as it
				// is.
				puzzleData.mPolygonTemplate.header_pic = headPic instanceof String ? (String) headPic : null;
			}

			if (options.get("qrcodePic") instanceof String) {
				String qrcodePic = (String) options.get("qrcodePic");
				// The marker value DrawableInt swaps every QR picture for the built-in default
				// resource; any other value replaces them with that file path, but only if the
				// file exists. Both cases need qrcode_pic and qrcode_point to have the same size.
				// remove(i) followed by add(i, ...) replaces the element at i in place.
				if(qrcodePic.equals("DrawableInt")){

					if (puzzleData.mPolygonTemplate.qrcode_pic != null  && puzzleData.mPolygonTemplate.qrcode_point != null  && puzzleData.mPolygonTemplate.qrcode_pic.size() == puzzleData.mPolygonTemplate.qrcode_point.size()) {
						for (int i = 0; i < puzzleData.mPolygonTemplate.qrcode_pic.size();  i++){
							puzzleData.mPolygonTemplate.qrcode_pic.remove(i);
							int qrcodeResId = R.drawable.defauqrcode;
							puzzleData.mPolygonTemplate.qrcode_pic.add(i, qrcodeResId);
						}
					}
				}else{
					if (FileUtils.isFileExist(qrcodePic)) {
						if (puzzleData.mPolygonTemplate.qrcode_pic != null  && puzzleData.mPolygonTemplate.qrcode_point != null  && puzzleData.mPolygonTemplate.qrcode_pic.size() == puzzleData.mPolygonTemplate.qrcode_point.size()) {
							for (int i = 0; i < puzzleData.mPolygonTemplate.qrcode_pic.size(); i++){
								puzzleData.mPolygonTemplate.qrcode_pic.remove(i);
								puzzleData.mPolygonTemplate.qrcode_pic.add(i, qrcodePic);
							}
						}
					}
				}
			}

			//是否需要用默认数据恢复卡片
			boolean needDefaultCards = true;
			// Labelled so the isSetTemple branch can abandon the whole card merge with break
			// cardCheck.
			cardCheck:
			if (OptionListArray != null && OptionListArray.size()>0) {
				//判断是否为初始页面
				if (isSetTemple == false) {
					// Only as many card slots as both lists have are touched; extra slots on
					// either side keep their current selection.
					int forLen = OptionListArray.size() < puzzleData.mPolygonTemplate.cardDatas.size() ? OptionListArray.size() : puzzleData.mPolygonTemplate.cardDatas.size();
					for (int i = 0; i < forLen; ++i) {
						PolygonCardData polygonCardData = puzzleData.mPolygonTemplate.cardDatas.get(i);
						List<CardInfo> newCardInfos = OptionListArray.get(i);
						if (newCardInfos == null || newCardInfos.size() <= 0) {
							continue;
						}
						// After selected items are moved to the front, the backward search finds
						// the last selected one, so selIndex + 1 is the number selected: [yes, no,
						// yes, no] sorts to [yes, yes, no, no] and gives checkCount 2.
						sortCardInfos(newCardInfos);
						int selIndex = -1;
						for (int j = newCardInfos.size() - 1; j >= 0; j--) {
							CardInfo info = newCardInfos.get(j);
							if (info.isSel) {
								selIndex = j;
								break;
							}
						}
						if (selIndex >= 0) {
							try {
								polygonCardData.selOptionKey = ArrayListToDeepClone.deepCopyList(newCardInfos);
								// TextTempInfo.checkCount is a one-shot override: the first slot
								// that reaches here uses it and resets it to -1.
								if (TextTempInfo.checkCount != -1) {
									polygonCardData.checkCount = TextTempInfo.checkCount;
									TextTempInfo.checkCount = -1;
								} else {
									polygonCardData.checkCount = selIndex + 1;
								}
							} catch (IOException e) {
								e.printStackTrace();
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
						} else if (newCardInfos != null && newCardInfos.size() > 0) {
							List<CardInfo> getDefaultInfos = new ArrayList<CardInfo>();
							List<CardInfo> setDefaultInfos = new ArrayList<CardInfo>();
							List<CardInfo> moreinfoList = new ArrayList<CardInfo>();
							for (int k = 0; k < newCardInfos.size(); k++) {
								CardInfo moreinfo = newCardInfos.get(k);
								boolean isExiste = false;
								for (int n = 0; n < polygonCardData.autoOptionKey.size(); n++) {
									CardInfo autoOptionKey = polygonCardData.autoOptionKey.get(n);
									if (moreinfo.key.equals(autoOptionKey.key)) {
										isExiste = true;
									}
								}
								if (!isExiste) {
									CardInfo moreinfo2 = moreinfo.clone();
									moreinfo2.isSel = false;
									moreinfoList.add(moreinfo);
								}
							}
							try {
								if (polygonCardData.autoOptionKey != null) {
									for (int k = 0; k < polygonCardData.autoOptionKey.size(); k++) {
										CardInfo autoOptionKey = polygonCardData.autoOptionKey.get(k);
										for (int n = 0; n < newCardInfos.size(); n++) {
											CardInfo moreinfo1 = newCardInfos.get(n);
											//重置auto
											if (autoOptionKey.key.equals(moreinfo1.key)) {
												if (!TextUtils.isEmpty(moreinfo1.itemValue)) {
													CardInfo moreinfo2 = moreinfo1.clone();
													moreinfo2.isSel = true;
													getDefaultInfos.add(moreinfo2);
												} else {
													CardInfo moreinfo2 = moreinfo1.clone();
													moreinfo2.isSel = false;
													setDefaultInfos.add(moreinfo2);
												}
											}
										}
									}
									if (setDefaultInfos.size() > 0) {
										getDefaultInfos.addAll(setDefaultInfos);
									}
									if (getDefaultInfos != null && getDefaultInfos.size() > 0) {
										polygonCardData.selOptionKey = getDefaultInfos;
										polygonCardData.checkCount = polygonCardData.selOptionKey.size();
										polygonCardData.selOptionKey.addAll(moreinfoList);
									} else {
										polygonCardData.selOptionKey = ArrayListToDeepClone.deepCopyList(polygonCardData.autoOptionKey);
										polygonCardData.checkCount = polygonCardData.selOptionKey.size();
										polygonCardData.selOptionKey.addAll(moreinfoList);
									}
								} else {
									polygonCardData.selOptionKey = ArrayListToDeepClone.deepCopyList(polygonCardData.autoOptionKey);
									polygonCardData.checkCount = polygonCardData.selOptionKey.size();
									polygonCardData.selOptionKey.addAll(moreinfoList);
								}
							} catch (IOException e) {
								e.printStackTrace();
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
						}

					}
					needDefaultCards = false;
				}else{
					int forLen = OptionListArray.size() < puzzleData.mPolygonTemplate.cardDatas.size() ? OptionListArray.size() : puzzleData.mPolygonTemplate.cardDatas.size();
					for (int i = 0; i < forLen; ++i) {
						PolygonCardData polygonCardData = puzzleData.mPolygonTemplate.cardDatas.get(i);
						List<CardInfo> newCardInfos = OptionListArray.get(i);
						if(newCardInfos != null && newCardInfos.size()>0){
							List<CardInfo> getDefaultInfos=new ArrayList<>();
							List<CardInfo> setDefaultInfos=new ArrayList<>();
							List<CardInfo> moreinfoList=new ArrayList<>();
							int emptycount =0;
							int allcount =0;

							for(int k=0;k<newCardInfos.size();k++){
								CardInfo moreinfo = newCardInfos.get(k);
								boolean isExiste=false;

								for(int n=0;n<polygonCardData.autoOptionKey.size();n++){
									CardInfo autoOptionKey = polygonCardData.autoOptionKey.get(n);
									if(moreinfo.key.equals(autoOptionKey.key)){
										isExiste=true;
									}
								}
								if(!isExiste){
									CardInfo moreinfo2 = moreinfo.clone();
									moreinfo2.isSel=false;
									moreinfoList.add(moreinfo);
								}else{
									//统计auto中的项及其中的空值
									allcount+=1;
									if(moreinfo.itemValue==null||moreinfo.itemValue.trim().isEmpty()){
										emptycount+=1;
									}
								}
							}
							// allcount != 0 stops a slot with no auto-key items from counting as
							// all blank.
							if(allcount!=0&&emptycount==allcount){
								//全部为空时放弃更新
								needDefaultCards = true;
								break cardCheck;
							}

							try {
								if (polygonCardData.autoOptionKey != null) {
									for (int k = 0; k < polygonCardData.autoOptionKey.size(); k++) {
										CardInfo autoOptionKey = polygonCardData.autoOptionKey.get(k);
										for (int n = 0; n < newCardInfos.size(); n++) {
											CardInfo moreinfo = newCardInfos.get(n);
											//重置auto
											if (autoOptionKey.key.equals(moreinfo.key)) {
												if (!TextUtils.isEmpty(moreinfo.itemValue)) {
													CardInfo moreinfo2 = moreinfo.clone();
													moreinfo2.isSel=true;
													getDefaultInfos.add(moreinfo2);
												}else {
													CardInfo moreinfo2 = moreinfo.clone();
													moreinfo2.isSel=false;
													setDefaultInfos.add(moreinfo2);
												}

											}
										}

									}
									if (setDefaultInfos.size() > 0) {
										getDefaultInfos.addAll(setDefaultInfos);
									}
									if (getDefaultInfos != null && getDefaultInfos.size() > 0) {
										polygonCardData.selOptionKey = getDefaultInfos;
										polygonCardData.checkCount = polygonCardData.selOptionKey.size();
										polygonCardData.selOptionKey.addAll(moreinfoList);
									} else {
										polygonCardData.selOptionKey = ArrayListToDeepClone.deepCopyList(polygonCardData.autoOptionKey);
										polygonCardData.checkCount = polygonCardData.selOptionKey.size();
										polygonCardData.selOptionKey.addAll(moreinfoList);
									}

								}else {
									polygonCardData.selOptionKey = ArrayListToDeepClone.deepCopyList(polygonCardData.autoOptionKey);
									polygonCardData.checkCount = polygonCardData.selOptionKey.size();
									polygonCardData.selOptionKey.addAll(moreinfoList);
								}

							}catch(IOException e){
								e.printStackTrace();
							}catch(ClassNotFoundException e){
								e.printStackTrace();
							}

						}
					}
					needDefaultCards = false;
				}
			}
			//避免数据错误
			if(needDefaultCards&&puzzleData.mPolygonTemplate.cardDatas!=null&&puzzleData.mPolygonTemplate.cardDatas.size()>0) {
				// Runs when no option list was given or a merge was abandoned, and fills only
				// slots whose selOptionKey is still null or empty. The values come from
				// CardResource.cardList, ordered as above. If no auto key matches the resource
				// list, the slot gets a deep copy of autoOptionKey and its checkCount is left
				// unchanged.
				for (int i = 0; i < puzzleData.mPolygonTemplate.cardDatas.size(); i++) {
					PolygonCardData cardData = puzzleData.mPolygonTemplate.cardDatas.get(i);
					if (cardData != null && (cardData.selOptionKey == null || cardData.selOptionKey.size() == 0)) {
						try {
							List<CardInfo> getDefaultInfos = new ArrayList<CardInfo>();
							List<CardInfo> setDefaultInfos = new ArrayList<CardInfo>();
							List<CardInfo> moreinfoList = new ArrayList<CardInfo>();
							//去resource中找相同项
							for (int k = 0; k < CardResource.cardList.size(); k++) {
								CardInfo moreinfo = CardResource.cardList.get(k);
								boolean isExiste = false;

								for (int n = 0; n < cardData.autoOptionKey.size(); n++) {
									CardInfo autoOptionKey = cardData.autoOptionKey.get(n);
									if (moreinfo.key.equals(autoOptionKey.key)) {
										isExiste = true;
									}
								}
								if (!isExiste) {
									CardInfo moreinfo2 = moreinfo.clone();
									moreinfo2.isSel = false;
									moreinfoList.add(moreinfo);
								}
							}
							if (CardResource.cardList != null && cardData.autoOptionKey != null) {
								for (int n = 0; n < cardData.autoOptionKey.size(); n++) {
									CardInfo autoOptionKey = cardData.autoOptionKey.get(n);
									for (int k = 0; k < CardResource.cardList.size(); k++) {
										CardInfo moreinfo1 = CardResource.cardList.get(k);
										//重置auto
										if (autoOptionKey.key.equals(moreinfo1.key)) {
											if (!TextUtils.isEmpty(moreinfo1.itemValue)) {
												CardInfo moreinfo2 = moreinfo1.clone();
												moreinfo2.isSel = true;
												getDefaultInfos.add(moreinfo2);
											} else {
												CardInfo moreinfo2 = moreinfo1.clone();
												moreinfo2.isSel = false;
												setDefaultInfos.add(moreinfo2);
											}
										}
									}
								}
								if (setDefaultInfos.size() > 0) {
									getDefaultInfos.addAll(setDefaultInfos);
								}
								if (getDefaultInfos != null && getDefaultInfos.size() > 0) {
									cardData.checkCount = getDefaultInfos.size();
									cardData.selOptionKey = getDefaultInfos;
									cardData.selOptionKey.addAll(moreinfoList);
								} else {
									cardData.selOptionKey = ArrayListToDeepClone.deepCopyList(cardData.autoOptionKey);
									cardData.selOptionKey.addAll(moreinfoList);
								}
							} else {
								cardData.selOptionKey = ArrayListToDeepClone.deepCopyList(cardData.autoOptionKey);
								cardData.selOptionKey.addAll(moreinfoList);
							}
						} catch (IOException e) {
							e.printStackTrace();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// The option colour overrides every text slot's colour string and the watermark
			// colour.
			if(color != null && puzzleData.mPolygonTemplate != null && puzzleData.mPolygonTemplate.textInfos != null && puzzleData.mPolygonTemplate.textInfos.size() > 0){
				for (int i = 0; i < puzzleData.mPolygonTemplate.textInfos.size(); i++){
					puzzleData.mPolygonTemplate.textInfos.get(i).FontColor = color;
				}
				puzzleData.mPolygonTemplate.waterColor = color;
			}
			// Parses the font colour: 8 hex digits are read as ARGB through a long, anything else
			// is read as RGB and made opaque, so 'ff336699' and '336699' both give 0xff336699. The
			// default 0xffffffff equals -1 as an int, so the check below skips recolouring both
			// when no colour was given and when the colour is opaque white.
			int fontColor = 0xffffffff;
			if(color != null && color.equals("") == false){
				if(color.length() == 8){
					fontColor = (int) Long.parseLong(color.replace(" ",""),16);
				}else{
					fontColor = 0xff000000|Integer.parseInt(color.replace(" ",""),16);
				}
			}
			if(fontColor != -1){
				//变量文本
				if(puzzleData.mPolygonTemplate.variableFgData != null) {
					for (int i = 0; i < puzzleData.mPolygonTemplate.variableFgData.size(); i++) {
						puzzleData.mPolygonTemplate.variableFgData.get(i).colorInt = fontColor;
					}
				}
				//卡片文本
				if(puzzleData.mPolygonTemplate.cardDatas != null) {
					for (int i = 0; i < puzzleData.mPolygonTemplate.cardDatas.size(); i++) {
						PolygonCardData cardData = puzzleData.mPolygonTemplate.cardDatas.get(i);
						if(cardData != null) {
							cardData.textColor = fontColor;
							cardData.thumberColor = fontColor;
						}
					}
				}
			}
		}
		// The first call has no measured bottom bar yet, so it waits for one global layout pass,
		// removes its listener so it runs only once, and uses the container's real height plus
		// bottomMargin. Later calls use the fixed 83 scaled pixels instead. In both cases
		// remembered text is applied before the puzzle is set up.
		if(puzzleBottomHeight == 0)
		{
			container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					puzzleBottomHeight = container.getHeight() + bottomMargin;
					if(puzzleData.mTemplateInfo!= null) {
						PolygonImageInfo[] imageInfos = puzzleData.mTemplateInfo.mPolygonImageInfos;
					}
					applyTextTempInfo(puzzleData);
					setupPuzzle(puzzleData, puzzleBottomHeight);
				}
			});
		}else
		{
			puzzleBottomHeight = ShareData.getRealPixel(83) + bottomMargin;
			applyTextTempInfo(puzzleData);
			setupPuzzle(puzzleData,puzzleBottomHeight);
		}

		// Assumes mStyleBean and its templatePreview are present.
		loadMusicList(puzzleData.mStyleBean.templatePreview);
		return true;
	}

	/**
	 * Applies headPic, qrcodePic and selCardInfo from options to a freshly built template by the
	 * same rules as the card part of setImages. options.size() >= 0 holds for any map, so only the
	 * null checks decide whether it runs.
	 */
	private void applyCardOptions(PuzzleData puzzleData, HashMap<String, Object> options) {
		if (puzzleData != null && puzzleData.mPolygonTemplate != null && options != null && options.size() >= 0) {
			PolygonTemplate styleConfig = puzzleData.mPolygonTemplate;
			boolean isSetTemple = false;
			if (options.get("isSetTemple") instanceof Boolean) {
				isSetTemple = (boolean) options.get("isSetTemple");
			}
			List<List<CardInfo>> OptionListArray = null;
			if (options.get("selCardInfo") != null) {
				try {
					OptionListArray = (ArrayList<List<CardInfo>>) options.get("selCardInfo");
				} catch (Exception e) {
				}

			}
			Object headPic = options.get("headPic");
			if (headPic != null) {
				puzzleData.mPolygonTemplate.header_pic = headPic instanceof String ? (String) headPic : null;
			}

			if (options.get("qrcodePic") instanceof String) {
				String qrcodePic = (String) options.get("qrcodePic");
				if (qrcodePic.equals("DrawableInt")) {

					if (puzzleData.mPolygonTemplate.qrcode_pic != null && puzzleData.mPolygonTemplate.qrcode_point != null && puzzleData.mPolygonTemplate.qrcode_pic.size() == puzzleData.mPolygonTemplate.qrcode_point.size()) {
						for (int i = 0; i < puzzleData.mPolygonTemplate.qrcode_pic.size(); i++) {
							puzzleData.mPolygonTemplate.qrcode_pic.remove(i);
							int qrcodeResId = R.drawable.defauqrcode;
							puzzleData.mPolygonTemplate.qrcode_pic.add(i, qrcodeResId);
						}
					}
				} else {
					if (FileUtils.isFileExist(qrcodePic)) {
						if (styleConfig.qrcode_pic != null && styleConfig.qrcode_point != null && styleConfig.qrcode_pic.size() == styleConfig.qrcode_point.size()) {
							for (int i = 0; i < styleConfig.qrcode_pic.size(); i++) {
								styleConfig.qrcode_pic.remove(i);
								styleConfig.qrcode_pic.add(i, qrcodePic);
							}
						}
					}
				}
			}

			//是否需要用默认数据恢复卡片
			boolean needDefaultCards = true;
			// Same labelled merge as in setImages, with the same ordering rules and the same early
			// exit when every auto-key value is blank.
			cardCheck:
			if (OptionListArray != null && OptionListArray.size() > 0) {
				if (isSetTemple == false) {
					int forLen = OptionListArray.size() < puzzleData.mPolygonTemplate.cardDatas.size() ? OptionListArray.size() : puzzleData.mPolygonTemplate.cardDatas.size();
					for (int i = 0; i < forLen; ++i) {
						PolygonCardData polygonCardData = puzzleData.mPolygonTemplate.cardDatas.get(i);
						List<CardInfo> newCardInfos = OptionListArray.get(i);
						if (newCardInfos == null || newCardInfos.size() <= 0) {
							continue;
						}
						sortCardInfos(newCardInfos);
						int selIndex = -1;
						for (int j = newCardInfos.size() - 1; j >= 0; j--) {
							CardInfo info = newCardInfos.get(j);
							if (info.isSel) {
								selIndex = j;
								break;
							}
						}
						if (selIndex >= 0) {
							try {
								polygonCardData.selOptionKey = ArrayListToDeepClone.deepCopyList(newCardInfos);
								if (TextTempInfo.checkCount != -1) {
									polygonCardData.checkCount = TextTempInfo.checkCount;
									TextTempInfo.checkCount = -1;
								} else {
									polygonCardData.checkCount = selIndex + 1;
								}
							} catch (IOException e) {
								e.printStackTrace();
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
						} else if (newCardInfos != null && newCardInfos.size() > 0) {
							List<CardInfo> getDefaultInfos = new ArrayList<CardInfo>();
							List<CardInfo> setDefaultInfos = new ArrayList<CardInfo>();
							List<CardInfo> moreinfoList = new ArrayList<CardInfo>();
							for (int k = 0; k < newCardInfos.size(); k++) {
								CardInfo moreinfo = newCardInfos.get(k);
								boolean isExiste = false;
								for (int n = 0; n < polygonCardData.autoOptionKey.size(); n++) {
									CardInfo autoOptionKey = polygonCardData.autoOptionKey.get(n);
									if (moreinfo.key.equals(autoOptionKey.key)) {
										isExiste = true;
									}
								}
								if (!isExiste) {
									CardInfo moreinfo2 = moreinfo.clone();
									moreinfo2.isSel = false;
									moreinfoList.add(moreinfo);
								}
							}
							try {
								if (polygonCardData.autoOptionKey != null) {
									for (int k = 0; k < polygonCardData.autoOptionKey.size(); k++) {
										CardInfo autoOptionKey = polygonCardData.autoOptionKey.get(k);
										for (int n = 0; n < newCardInfos.size(); n++) {
											CardInfo moreinfo1 = newCardInfos.get(n);
											//重置auto
											if (autoOptionKey.key.equals(moreinfo1.key)) {
												if (!TextUtils.isEmpty(moreinfo1.itemValue)) {
													CardInfo moreinfo2 = moreinfo1.clone();
													moreinfo2.isSel = true;
													getDefaultInfos.add(moreinfo2);
												} else {
													CardInfo moreinfo2 = moreinfo1.clone();
													moreinfo2.isSel = false;
													setDefaultInfos.add(moreinfo2);
												}
											}
										}
									}
									if (setDefaultInfos.size() > 0) {
										getDefaultInfos.addAll(setDefaultInfos);
									}
									if (getDefaultInfos != null && getDefaultInfos.size() > 0) {
										polygonCardData.selOptionKey = getDefaultInfos;
										polygonCardData.checkCount = polygonCardData.selOptionKey.size();
										polygonCardData.selOptionKey.addAll(moreinfoList);
									} else {
										polygonCardData.selOptionKey = ArrayListToDeepClone.deepCopyList(polygonCardData.autoOptionKey);
										polygonCardData.checkCount = polygonCardData.selOptionKey.size();
										polygonCardData.selOptionKey.addAll(moreinfoList);
									}
								} else {
									polygonCardData.selOptionKey = ArrayListToDeepClone.deepCopyList(polygonCardData.autoOptionKey);
									polygonCardData.checkCount = polygonCardData.selOptionKey.size();
									polygonCardData.selOptionKey.addAll(moreinfoList);
								}
							} catch (IOException e) {
								e.printStackTrace();
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
						}

					}
					needDefaultCards = false;
				} else {
					int forLen = OptionListArray.size() < puzzleData.mPolygonTemplate.cardDatas.size() ? OptionListArray.size() : puzzleData.mPolygonTemplate.cardDatas.size();
					for (int i = 0; i < forLen; ++i) {
						PolygonCardData polygonCardData = puzzleData.mPolygonTemplate.cardDatas.get(i);
						List<CardInfo> newCardInfos = OptionListArray.get(i);
						if (newCardInfos != null && newCardInfos.size() > 0) {
							List<CardInfo> getDefaultInfos = new ArrayList<>();
							List<CardInfo> setDefaultInfos = new ArrayList<>();
							List<CardInfo> moreinfoList = new ArrayList<>();
							int emptycount = 0;
							int allcount = 0;

							for (int k = 0; k < newCardInfos.size(); k++) {
								CardInfo moreinfo = newCardInfos.get(k);
								boolean isExiste = false;

								for (int n = 0; n < polygonCardData.autoOptionKey.size(); n++) {
									CardInfo autoOptionKey = polygonCardData.autoOptionKey.get(n);
									if (moreinfo.key.equals(autoOptionKey.key)) {
										isExiste = true;
									}
								}
								if (!isExiste) {
									CardInfo moreinfo2 = moreinfo.clone();
									moreinfo2.isSel = false;
									moreinfoList.add(moreinfo);
								} else {
									//统计auto中的项及其中的空值
									allcount += 1;
									if (moreinfo.itemValue == null || moreinfo.itemValue.trim().isEmpty()) {
										emptycount += 1;
									}
								}
							}
							if (allcount != 0 && emptycount == allcount) {
								//全部为空时放弃更新
								needDefaultCards = true;
								break cardCheck;
							}

							try {
								if (polygonCardData.autoOptionKey != null) {
									for (int k = 0; k < polygonCardData.autoOptionKey.size(); k++) {
										CardInfo autoOptionKey = polygonCardData.autoOptionKey.get(k);
										for (int n = 0; n < newCardInfos.size(); n++) {
											CardInfo moreinfo = newCardInfos.get(n);
											//重置auto
											if (autoOptionKey.key.equals(moreinfo.key)) {
												if (!TextUtils.isEmpty(moreinfo.itemValue)) {
													CardInfo moreinfo2 = moreinfo.clone();
													moreinfo2.isSel = true;
													getDefaultInfos.add(moreinfo2);
												} else {
													CardInfo moreinfo2 = moreinfo.clone();
													moreinfo2.isSel = false;
													setDefaultInfos.add(moreinfo2);
												}

											}
										}

									}
									if (setDefaultInfos.size() > 0) {
										getDefaultInfos.addAll(setDefaultInfos);
									}
									if (getDefaultInfos != null && getDefaultInfos.size() > 0) {
										polygonCardData.selOptionKey = getDefaultInfos;
										polygonCardData.checkCount = polygonCardData.selOptionKey.size();
										polygonCardData.selOptionKey.addAll(moreinfoList);
									} else {
										polygonCardData.selOptionKey = ArrayListToDeepClone.deepCopyList(polygonCardData.autoOptionKey);
										polygonCardData.checkCount = polygonCardData.selOptionKey.size();
										polygonCardData.selOptionKey.addAll(moreinfoList);
									}

								} else {
									polygonCardData.selOptionKey = ArrayListToDeepClone.deepCopyList(polygonCardData.autoOptionKey);
									polygonCardData.checkCount = polygonCardData.selOptionKey.size();
									polygonCardData.selOptionKey.addAll(moreinfoList);
								}

							} catch (IOException e) {
								e.printStackTrace();
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}

						}
					}
					needDefaultCards = false;
				}
			}
			//避免数据错误
			if (needDefaultCards && styleConfig != null && styleConfig.cardDatas != null && styleConfig.cardDatas.size() > 0) {
				// Falls back to CardResource.cardList for slots that are still empty, as in
				// setImages.
				for (int i = 0; i < styleConfig.cardDatas.size(); i++) {
					PolygonCardData cardData = styleConfig.cardDatas.get(i);
					if (cardData != null && (cardData.selOptionKey == null || cardData.selOptionKey.size() == 0)) {
						try {
							List<CardInfo> getDefaultInfos = new ArrayList<CardInfo>();
							List<CardInfo> setDefaultInfos = new ArrayList<CardInfo>();
							List<CardInfo> moreinfoList = new ArrayList<CardInfo>();
							//去resource中找相同项
							for (int k = 0; k < CardResource.cardList.size(); k++) {
								CardInfo moreinfo = CardResource.cardList.get(k);
								boolean isExiste = false;

								for (int n = 0; n < cardData.autoOptionKey.size(); n++) {
									CardInfo autoOptionKey = cardData.autoOptionKey.get(n);
									if (moreinfo.key.equals(autoOptionKey.key)) {
										isExiste = true;
									}
								}
								if (!isExiste) {
									CardInfo moreinfo2 = moreinfo.clone();
									moreinfo2.isSel = false;
									moreinfoList.add(moreinfo);
								}
							}
							if (CardResource.cardList != null && cardData.autoOptionKey != null) {
								for (int n = 0; n < cardData.autoOptionKey.size(); n++) {
									CardInfo autoOptionKey = cardData.autoOptionKey.get(n);
									for (int k = 0; k < CardResource.cardList.size(); k++) {
										CardInfo moreinfo1 = CardResource.cardList.get(k);
										//重置auto
										if (autoOptionKey.key.equals(moreinfo1.key)) {
											if (!TextUtils.isEmpty(moreinfo1.itemValue)) {
												CardInfo moreinfo2 = moreinfo1.clone();
												moreinfo2.isSel = true;
												getDefaultInfos.add(moreinfo2);
											} else {
												CardInfo moreinfo2 = moreinfo1.clone();
												moreinfo2.isSel = false;
												setDefaultInfos.add(moreinfo2);
											}
										}
									}
								}
								if (setDefaultInfos.size() > 0) {
									getDefaultInfos.addAll(setDefaultInfos);
								}
								if (getDefaultInfos != null && getDefaultInfos.size() > 0) {
									cardData.checkCount = getDefaultInfos.size();
									cardData.selOptionKey = getDefaultInfos;
									cardData.selOptionKey.addAll(moreinfoList);
								} else {
									cardData.selOptionKey = ArrayListToDeepClone.deepCopyList(cardData.autoOptionKey);
									cardData.selOptionKey.addAll(moreinfoList);
								}
							} else {
								cardData.selOptionKey = ArrayListToDeepClone.deepCopyList(cardData.autoOptionKey);
								cardData.selOptionKey.addAll(moreinfoList);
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
	 * Copies remembered text state from TextTempInfo into the template's text slots. User-name
	 * slots get the stored user name unless the data came from a draft. When the template has
	 * memoryTextAlign, each other slot takes the remembered text, align and size whose align
	 * equals its saveTextAlign, and the last match wins. textInfos must be non-null once any text
	 * is remembered.
	 */
	public void applyTextTempInfo(PuzzleData puzzleData){
		if(TextTempInfo.waterColor != null){
			puzzleData.mPolygonTemplate.waterColor = TextTempInfo.waterColor ;
		}
		if(TextTempInfo.memoryTexts.size()>0){
			int textLan = puzzleData.mPolygonTemplate.textInfos.size();
			int tempTextLen = TextTempInfo.memoryTexts.size();
			for(int i = 0;i<textLan;i++){
				String AlignName = puzzleData.mPolygonTemplate.textInfos.get(i).saveTextAlign;
				if(puzzleData.mPolygonTemplate.textInfos.get(i).isUserName&&!DraftBoxDatas.fromDraft){
					if(TextTempInfo.userName!= null && !TextTempInfo.userName.equals("")){
						puzzleData.mPolygonTemplate.textInfos.get(i).saveStr = TextTempInfo.userName ;
					}
				}else {
					if(puzzleData.mPolygonTemplate.memoryTextAlign){
						for(int j = 0;j<tempTextLen;j++){
							//对齐方式相同时一一对应
							if(TextTempInfo.memoryTexts.get(j).align.equals(AlignName)){
								puzzleData.mPolygonTemplate.textInfos.get(i).saveStr = TextTempInfo.memoryTexts.get(j).text ;
								puzzleData.mPolygonTemplate.textInfos.get(i).mChangText= true;
								puzzleData.mPolygonTemplate.textInfos.get(i).saveTextAlign = TextTempInfo.memoryTexts.get(j).align;
								puzzleData.mPolygonTemplate.textInfos.get(i).DefaultSize = TextTempInfo.memoryTexts.get(j).size;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Puts selected items first; Collections.sort on a List is stable, so the order within the
	 * selected and unselected groups is kept.
	 */
	public void sortCardInfos(List<CardInfo> cardInfos) {
		Collections.sort(cardInfos, new Comparator<CardInfo>() {
			@Override
			public int compare(CardInfo o1, CardInfo o2) {
				if (!o1.isSel && o2.isSel)
					return 1;
				else if (o1.isSel && !o2.isSel)
					return -1;
				else
					return 0;
			}
		});
	}
	/**
	 * Sets the reserved bottom height, then the data, then recomputes layout; isAllChangedEffect
	 * is cleared for every new data set.
	 */
	private void setupPuzzle(PuzzleData puzzleData, int puzzleBottomHeight){
		puzzleFrame.setBottomHeight(puzzleBottomHeight);
		puzzleFrame.setPuzzleData(puzzleData);
		isAllChangedEffect = false;

		puzzleFrame.updateLayout();
	}


	/**
	 * 保存视频，开始合成
	 * @param imgW
	 * @param imgH
	 * @param quality
	 * @param tempDir
	 * @param isSaveJson
	 * @return
	 */
	public boolean saveVideo(int imgW, int imgH, int quality, String tempDir, boolean isSaveJson) {
		// Always returns false; the save runs asynchronously through requestMixVideoInfo and
		// MixVideoThreadManager in mode 39085332, after the scroll position is pinned.
		puzzleFrame.keepScrollPosition(true);
		requestMixVideoInfo(39085332);
		return false;
	}
	/**
	 * Renders a cover half the screen wide with a 16:9 height (width / 0.5625): a 1080-pixel
	 * screen gives 540 by 960. The render runs on the caller's thread, while keepScrollPosition is
	 * posted to the main thread. Returns null while callback is unset.
	 */
	public String captureCover(String tempDir,String videoPath){
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				puzzleFrame.keepScrollPosition(true);
			}
		});
		String coverPath = null;
		if(callback != null) {
			int width = Utils.getScreenWidth()/2;
			int videoPicSize = (int)(width/0.5625f);
			Bitmap bitmap = puzzleFrame.puzzleView.createExportBitmap(width,videoPicSize);
			coverPath = callback.processImage(bitmap, videoPath);
		}
		return coverPath;
	}

	/**
	 * Tears the page down: every listener is detached from the puzzle frame and nulled, the
	 * loading dialog is closed, the frame released, the icon task cancelled and every effect icon
	 * freed. Always returns true.
	 */
	@Override
	public boolean hasContent() {
		puzzleFrame.setInitializeListener(null);
		initializeListener = null;
		puzzleFrame.setChangeFloatBtnStatusListener(null);
		puzzleFrame.setOnItemClickListener(null);
		itemClickListener = null;
		contentLayout.setOnClickListener(null);

		clickListener = null;
		callback = null;
		jpETListener = null;
		puzzleFrame.setOnTextItemClickListener(null);

		if(loadingDialog != null){
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		if(puzzleFrame != null){
			puzzleFrame.release();
		}
		if(effectIconTask != null && effectIconTask.getStatus() != AsyncTask.Status.FINISHED){
			effectIconTask.cancel(true);
			effectIconTask = null;
		}else {
			effectIconTask = null;
		}
		if(effectIconContainer != null){
			while (effectIconContainer.getChildCount() > 0){
				EffectIconView icon = (EffectIconView) effectIconContainer.getChildAt(0);
				effectIconContainer.removeView(icon);
				icon.releaseBitmaps();
			}
		}

		DrawLabelHelper.getInstance().setCallback((DrawLabelHelper.Callback) null);
		return true;
	}

	/**
	 * Opens the picker preloaded with the selected slot's media, in video or image mode according
	 * to the first item; selectedImageInfo must hold a UserVideoInfo with at least one item. The
	 * choice becomes a new UserVideoInfo on a worker thread, keeping some settings of the old one,
	 * and is applied on the main thread through replaceVideoListener.
	 */
	public void replaceMedia(){
		PhotoPickerPage page = new PhotoPickerPage(getContext());
		List<CameraInfo> selectData = ((UserVideoInfo)selectedImageInfo.img).listImageInfoList;
		// Stays -1 when the first item is neither a VideoInfo nor an ImageInfo.
		int selectModel = -1;
		if(selectData.get(0) instanceof VideoInfo)
		{
			selectModel = 16730374;
		}else if(selectData.get(0) instanceof ImageInfo)
		{
			selectModel = 16730373;
		}
		page.setModel(selectModel);
		page.setPageBackground(null);
		page.setCount(1,1);
		page.setSelectInfos(selectData);
		page.setOnNextClickListener(new OnNextBtnClickListener()
		{
			@Override
			public void onNextBtnClick(int type, final List<CameraInfo> result)
			{
				if(type == 16730374 || type == 16730373)
				{
					final ProgressDialog dialog = new ProgressDialog(getContext());
					dialog.setMessage("请稍等...");
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							final UserVideoInfo info = new UserVideoInfo();
							if(selectedImageInfo.img instanceof UserVideoInfo){
								info.keepPartParams((UserVideoInfo) selectedImageInfo.img);
							}
							// A single video keeps its own first frame, rotation and size, read
							// through the native helpers.
							if(result.size() == 1 && result.get(0) instanceof VideoInfo)
							{
								info.videoPath = result.get(0).getPath();
								info.pic = VideoPuzzleUtils.extractFrame(info.videoPath,0);
								info.rotation = NativeUtils.getRotateAngleFromFile(info.videoPath);
								Integer srcWidth = new Integer(-1);
								Integer srcHeight = new Integer(-1);
								NativeUtils.getVideoWidthAndHeight(info.videoPath,srcWidth,srcHeight);
								info.srcVideoWidth = srcWidth;
								info.srcVideoHeight = srcHeight;
								// A duration value of 10 or less skips clipping and is stored
								// multiplied by 1000; otherwise ClipVideoPage is shown only if
								// needClip is set.
								int duration = (int) NativeUtils.getDurationFromFile(info.videoPath);
								if(duration <= 10)
								{
									info.duration = duration * 1000;
									info.needClip = false;
								}
								info.listImageInfoList.add(result.get(0));
								mainHandler.post(new Runnable()
								{
									@Override
									public void run()
									{
										MainActivity.instance.clearAllPages();
										dialog.dismiss();
										if(info.needClip)
										{
											ClipVideoPage clipPage = new ClipVideoPage(context);
											List<UserVideoInfo> clipInfos = new ArrayList<>();
											clipInfos.add(info);
											clipPage.setVideoList(clipInfos);
											clipPage.setReplaceUserVideoListener(replaceVideoListener);
											MainActivity.instance.showOverlay(clipPage);
										}else
										{
											replaceVideoListener.onReplaceVideo(info);
										}
									}
								});
							}else
							{
								// Any other result, including several items, becomes a photo-made
								// clip built from all the picked paths.
								for(int i = 0 ; i < result.size() ; i ++)
								{
									info.imgs.add(result.get(i).getPath());
									info.listImageInfoList.add(result.get(i));
								}
								info.picMixVideo = true;
								info.needCompress = false;
								info.needClip = false;
								//补图
								for(int i = 0 ;i < result.size(); i ++)
								{
									// Pads the picture list to six by cycling through the picked
									// ones: [a, b] becomes [a, b, a, b, a, b] and four pictures
									// become [a, b, c, d, a, b]. A single picture is not padded,
									// and only the first pass of the outer loop adds anything,
									// because later passes find six entries.
									int count = info.imgs.size();
									if(info.picMixVideo && count > 1 && count < 6)
									{
										int j = 0;
										while(info.imgs.size() < 6)
										{
											info.imgs.add(new String(info.imgs.get(j)));
											j++;
											if(j == count)
											{
												j = 0;
											}
										}
									}
								}
								// Several pictures take the JSON path at this slot's position from
								// getPic2VideoJsonList, falling back to data/one_p2v.json when
								// that list is shorter; a single picture always uses
								// data/one_p2v.json.
								if(info.picMixVideo)
								{
									if(info.imgs.size() > 1)
									{
										List<String> jsonAssetsPath = MixVideoHelper.getPic2VideoJsonList(puzzleFrame.getCurrentPuzzleData().mStyleBean.templatePreview,puzzleFrame.getCurrentPuzzleData().mPicNumber);
										if(info.position < jsonAssetsPath.size())
										{
											info.jsonPath = jsonAssetsPath.get(info.position);
										}else
										{
											info.jsonPath = "data/one_p2v.json";
										}
									}else
									{
										info.jsonPath = "data/one_p2v.json";
									}
								}
								// The first picture's frame becomes the slot's preview pic.
								info.pic = VideoPuzzleUtils.extractFrame(result.get(0).getPath(), 0);
								mainHandler.post(new Runnable()
								{
									@Override
									public void run()
									{
										MainActivity.instance.clearAllPages();
										dialog.dismiss();
										replaceVideoListener.onReplaceVideo(info);
									}
								});
							}
						}
					}).start();
				}
			}
		});
		MainActivity.instance.showOverlay(page);
	}

	/**
	 * Slides the whole puzzle frame up by calcTextOffset over 200 ms.
	 */
	public void slideTextIntoView(){
		float offset = calcTextOffset();
		SlibTransAnimation.slideUpBy(puzzleFrame, 200, null, offset);
	}

	/**
	 * Returns how far, as a fraction of the puzzle frame's height, the frame must move up so the
	 * selected text's bottom stays a tenth of the screen above the text bar. The bottom is the
	 * third polygon point's y (a fraction of the rect height) plus the offset height, minus
	 * scroll, plus the top bar. On a 2000-pixel screen with 1700 available, y 1600 and a
	 * 1500-pixel frame, the 100 gap is under 200, giving (200 - 100) / 1500 ≈ 0.067. Returns 0
	 * when no text is selected or there is room.
	 */
	public float calcTextOffset(){
		float offset = 0.0f;
		if(puzzleFrame != null && puzzleFrame.getSelectedTextInfo() != null){
			PolygonTextInfo selectedTextInfo = puzzleFrame.getSelectedTextInfo();
			int topPadding = ShareData.getRealPixel(74);

			float y1 = selectedTextInfo.polygons[2].y;
			int offsetY = selectedTextInfo.getOffsetHeight();
			int barHeight = topPadding + (int)(Utils.screenHeight * 0.029);
			int y = (int) (selectedTextInfo.mRect.height() * y1 + offsetY - puzzleFrame.getScollViewY()) + barHeight;
			int screenTotalHeight = Utils.screenHeight - (Constant.textBarHeight + Constant.topBarHeight + Constant.statusBarHeight + 3);
			if(screenTotalHeight -y < Utils.screenHeight / 10){
				//计算偏移量
				if(screenTotalHeight -y >= 0){
					// Both branches equal (screenHeight / 10 - gap) / frame height; the first
					// divides an int difference, the second a float cast.
					offset = (Utils.screenHeight / 10 - (screenTotalHeight - y)) / (float)puzzleFrame.getHeight();
				}else if(screenTotalHeight -y < 0){
					offset = (float) (y - screenTotalHeight + Utils.screenHeight / 10) / puzzleFrame.getHeight();
				}else {
					offset = -1;
				}
			}
		}
		return offset;
	}

	/**
	 * Holds the last result of calcShapeOffset.
	 */
	private float effectOffset = -1;
	/**
	 * Same calculation as calcTextOffset for a shape, using its y plus height and the edit bar's
	 * height instead of the text bar's. A frame height of 0 leaves the offset at 0 instead of
	 * dividing by it.
	 */
	public float calcShapeOffset(int direction, final ShapeEx shapeEx){
		float offset = 0.0f;
		int topPadding = ShareData.getRealPixel(74);
		float shapeBottom = shapeEx.y + shapeEx.height;

		int y = topPadding + (int)(Utils.screenHeight * 0.029) + (int) shapeBottom - puzzleFrame.getScollViewY();

		int screenTotalHeight = Utils.screenHeight - (Constant.editBarHeight + Constant.topBarHeight + Constant.statusBarHeight + 3);

		if(screenTotalHeight -y < Utils.screenHeight / 10){
			//计算偏移量
			if(screenTotalHeight -y >= 0){
				int overflow = Utils.screenHeight / 10 - (screenTotalHeight - y);
				if(puzzleFrame.getHeight() != 0){
					offset = overflow / (float)puzzleFrame.getHeight();
				}
			}else if(screenTotalHeight -y < 0){
				if(puzzleFrame.getHeight() != 0){
					offset = (float) (y - screenTotalHeight + Utils.screenHeight / 10) / puzzleFrame.getHeight();
				}
			}else {
				offset = -1;
			}
		}
		effectOffset = offset;
		return offset;
	}

	@Override
	public void onHide() {
		if(puzzleFrame != null){
			puzzleFrame.refreshPuzzle();
		}
	}

	public void setColorBarCallBackListener(ColorBarCallback colorBarCallback)
	{
		this.colorBarCallback = colorBarCallback;
	}

	@Override
	public void onShow() {
		puzzleFrame.stopPuzzle();
	}

	/**
	 * Builds the effect strip for one PolygonImageInfo: doInBackground renders a thumbnail for
	 * each effect item and posts it as message 10 to iconHandler, which turns it into an
	 * EffectIconView on the thread that created the task.
	 */
	private class MakeScrollViewItemTask extends AsyncTask{

		private boolean isRunning = false;

		/**
		 * The no-argument Handler constructor uses the Looper of the thread that constructs the
		 * task, which is the thread running onImageClick.
		 */
		private Handler iconHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
					case 10:{
						int count = msg.arg1;
						Bitmap bm = (Bitmap) msg.obj;

						Bundle bundle = msg.getData();
						String colorName = bundle.getString("colorName");
						String colorType = bundle.getString("colorType");
						boolean isChecked = bundle.getBoolean("check");

						// Icons are 94 by 110 scaled pixels; the first has no left gap and the
						// last doubles its right gap to 8, so the strip ends with padding.
						LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(Utils.getRealPixel(94),Utils.getRealPixel(110));
						if(count == 0){
							params1.leftMargin = 0;
						}else{
							params1.leftMargin = Utils.getRealPixel(4);
						}
						if(count == MakeMixAndEffect.effectItems.size() - 1){
							params1.rightMargin = Utils.getRealPixel(4) * 2;
						}else {
							params1.rightMargin = Utils.getRealPixel(4);
						}
						EffectIconView icon = new EffectIconView(getContext());
						// The id is the effect index, which effectIconClickListener stores as
						// selectedEffectId.
						icon.setId(count);

						ItemInfos itemEntity = new ItemInfos();
						itemEntity.name = colorName;
						itemEntity.icons = getColorArray(colorType);
						if(null != bm && !bm.isRecycled()){
							itemEntity.thumb = bm;
						}
						icon.setOnClickListener(effectIconClickListener);
						if(effectIconContainer != null){
							effectIconContainer.addView(icon, params1);
							// Checked icons other than index 0 carry the first-effect flag until
							// the first tap; when ORIGINAL was applied to all, the checked icon
							// shows the doubled original image.
							if(isChecked){
								if(count == 0){
									icon.setData(itemEntity, false,isChecked);
								}else {
									icon.setData(itemEntity, isFirstEffect,isChecked);
								}
								if(isAllChangedEffect && isOrgAllEffect){
									icon.setOriginDoubleImg();
								}
							}else {
								icon.setData(itemEntity, isChecked);
							}
						}else{
							// With no container to hold it, the thumbnail is recycled here because
							// nothing else references it.
							if(null != bm && !bm.isRecycled()){
								bm.recycle();
							}
						}

						// After the last icon, the selected one is centred in the strip the same
						// way as in the closeAlphaBtn path.
						if(count == MakeMixAndEffect.effectItems.size()-1)
						{
							mainHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									if(0 <= selectedEffectId && selectedEffectId < effectIconContainer.getChildCount()){
										View icon = effectIconContainer.getChildAt(selectedEffectId);
										int screenWidth =  effectScrollView.getWidth();
										int offset = icon.getLeft();
										effectScrollView.smoothScrollTo(offset - screenWidth / 2, 0);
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
		protected Object doInBackground(Object[] objArr) {
			return generateEffectIcons(objArr);
		}

		/**
		 * Removes icon messages that are already queued.
		 */
		@Override
		protected void onCancelled() {
			iconHandler.removeMessages(10);
			super.onCancelled();
		}

		/**
		 * Loads the image's bitmap, draws it centre-cropped into one 94 by 90 thumbnail, then
		 * applies each effect item to a fresh copy and sends the result with its name, type and
		 * checked state. The entry whose index equals the image's effectIndex is checked and
		 * recorded in selectedEffectId. Nothing is sent when the image or its bitmap is missing.
		 */
		protected Void generateEffectIcons(Object... objArr){
			isRunning = true;
			PolygonImageInfo imageInfo = (PolygonImageInfo) objArr[0];
			if(null != imageInfo){
				imageInfo.getBmp(context);
				Bitmap bmp = null;
				if(null != imageInfo.bmp){
					bmp = imageInfo.bmp.bitmap;
				}
				int selectedIndex = imageInfo.effectIndex;

				if(null != bmp){
					int viewWidth = Utils.getRealPixel(94);
					int viewHeight = Utils.getRealPixel(90);
					int bmpWidth = bmp.getWidth();
					int bmpHeight = bmp.getHeight();
					float scale;
					// Takes the larger ratio so the thumbnail is fully covered: a 200 by 100
					// bitmap in 94 by 90 gives 0.47 and 0.9, uses 0.9, and the resulting 180-pixel
					// width is cropped to 94.
					if((float)viewWidth/bmpWidth > (float)viewHeight/bmpHeight){
						scale = (float)viewWidth/bmpWidth;
					}else {
						scale = (float)viewHeight/bmpHeight;
					}
					Matrix matrix = new Matrix();
					// The translation centres the bitmap in the view first, and scaling about the
					// view's centre then keeps it centred.
					matrix.postTranslate((viewWidth - bmpWidth)/2f,(viewHeight - bmpHeight)/2f);
					matrix.postScale(scale, scale, viewWidth/2f,viewHeight/2f);

					Bitmap thumbBmp = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
					Canvas canvas = new Canvas(thumbBmp);
					canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
					Paint paint = new Paint();
					paint.setAntiAlias(true);
					paint.setFilterBitmap(true);
					canvas.drawBitmap(bmp, matrix, paint);

					for(int i = 0;i < MakeMixAndEffect.effectItems.size(); i++){
						EffectItem item = MakeMixAndEffect.effectItems.get(i);
						String colorName = item.colorName;
						String colorType = item.colorType;
						// Each effect works on its own copy, so the shared thumbnail stays
						// unfiltered; when the effect returns nothing usable, a plain copy of the
						// thumbnail is sent instead.
						Bitmap effBmp = MakeMixAndEffect.applyEffectItemAt(context,thumbBmp.copy(Bitmap.Config.RGB_565, true),i, false);
						Bitmap resultBmp;
						if(null != effBmp && !effBmp.isRecycled()){
							// The effect output is copied and then recycled, so the bitmap in the
							// message is a separate one that the handler either places in an icon
							// or recycles.
							resultBmp = effBmp.copy(Bitmap.Config.RGB_565, true);
							if(null != effBmp && !effBmp.isRecycled()){
								effBmp.recycle();
							}
						}else {
							resultBmp = thumbBmp.copy(Bitmap.Config.RGB_565,true);
						}

						boolean isChecked = false;
						if(selectedIndex == i){
							selectedEffectId = selectedIndex;
							isChecked = true;
						}

						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("colorName", colorName);
						bundle.putString("colorType", colorType);
						bundle.putBoolean("check", isChecked);
						message.setData(bundle);
						message.what = 10;
						message.arg1 = i;
						message.obj = resultBmp;
						iconHandler.sendMessage(message);
					}
					// The shared thumbnail is recycled only after every effect item has copied it.
					if(null != thumbBmp && !thumbBmp.isRecycled()){
						thumbBmp.recycle();
					}
				}
			}
			isRunning = false;
			return null;
		}
	}
}
