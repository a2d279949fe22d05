/*
 * Shows the signed-in user's timeline works one per page in a ViewPager, opening on the work
 * passed to setPageDate and growing the list at either end as the user reaches it. setPageDate
 * builds the views, wires the listeners and sends the first request. Each timeline response is
 * merged into infoList and currentIndex inside requestTimeline's callback, and applyTimelineData
 * then rebinds the adapter. Share, save, delete and join-activity actions start from the more
 * button, the share window or the bottom bar. A share whose local file is missing first downloads
 * the media on a worker thread and then resumes on mainHandler.
 */
package cn.garmevio.pageTimeline.pageBrowseWorks;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.api.jane.BaseRespInfo;
import cn.garmevio.api.jane.listener.ReqListener;
import cn.garmevio.api.jane.login.LoginBiz;
import cn.garmevio.api.jane.login.entity.BeautyIdToPocoIdInfo;
import cn.garmevio.api.jane.v1.APIConfig;
import cn.garmevio.api.jane.v1.RequestCallback;
import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.api.timeline.TimelineReq;
import cn.garmevio.jane.api.timeline.info.TimelineInfo;
import cn.garmevio.jane.api.timeline.info.TimelineInfos;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.common.util.SimpleOkHttpDownloadUtils;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.page.base.SimpleAnimFrameLayoutPage;
import cn.garmevio.jane.share.CircleManager;
import cn.garmevio.jane.share.ShareManager;
import cn.garmevio.jane.util.AnimUtils;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pagePublishAct.ActTopicData;
import cn.garmevio.pagePublishAct.PublishActPage;
import cn.garmevio.pageTimeline.TimelineHelper;
import cn.garmevio.puzzle.PuzzleConstant;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.userinfo.UserIntegralManager;
import cn.garmevio.userinfo.login.HomeLoginPage;
import cn.garmevio.userinfo.login.OnLoginListener;
import cn.garmevio.widget.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 作品详情浏览页面：使用ViewPager浏览Timeline作品，前后翻页时加载更多数据，
 * 支持分享、保存、删除作品以及参加活动。
 */
public class BrowseWorksPage extends SimpleAnimFrameLayoutPage {
	/**
	 * Holds the same value the join icon receives through setId in initBottomBar.
	 */
	private static final int JOIN_VIEW_ID = 8; //参加

	private final String TAG = "BrowseWorksPage";
	
	// 传递过来的数据
	private TimelineInfo timelineInfo;
	/**
	 * Assigned only when setPageDate gets a non-null drawable. initTitleBar and showDeleteDialog
	 * cast it to BitmapDrawable, so a caller must pass a BitmapDrawable or null.
	 */
	private Drawable backgroundDrawable;

	// 页面布局相关图层
	private RelativeLayout contentLayout;
	private ViewPager viewPager;
	private RelativeLayout titleBar;
	private ImageButton backButton;
	private TextView dateText;
	private ImageView moreButton;
	private LinearLayout bottomBar;
	/**
	 * Translucent overlay shown behind the share window. A tap on it goes back only while
	 * controlsEnabled is true.
	 */
	private LinearLayout maskView; // 显示分享时

	// 自定义画廊数据
	private BrowseWorksPagerAdapter pagerAdapter;
	/**
	 * Null until the first successful response. Adapter position i always shows infoList element
	 * i, because applyTimelineData hands this same list to the adapter.
	 */
	private List<TimelineInfo> infoList;
	/**
	 * Stays -1 until a response or a page selection sets it. updateDateText returns early on -1,
	 * and applyTimelineData raises -1 to 0 before using it.
	 */
	private int currentIndex = -1;

	// 加载状态
	private Dialog loadingDialog;
	private ImageView loadingImage;

	// 分享相关
	private TimelineWindow shareWindow;
	private Bitmap shareBitmap;
	private ProgressDialog progressDialog;

	private Context context2;
	/**
	 * Height of the title bar, and also the number of rows cropped from the scaled background to
	 * paint both bars.
	 */
	private int topBarHeight = Utils.getRealPixel(90);

	/**
	 * These values are shared across threads. shareTo sets filePath from the cover URL,
	 * downloadAndHandle derives saveDir and fileName on the main thread, and the worker's download
	 * callback reads them and overwrites filePath with the saved file.
	 */
	private String userId, sessionToken, filePath, fileName, saveDir, downloadUrl;
	/**
	 * Strip cropped from the top of the background. initTitleBar creates it and initBottomBar
	 * reuses it, so the title bar must be built first.
	 */
	private Bitmap blurBitmap;
	/**
	 * Art id chosen in the delete dialog before deletion. removeArtFromList uses it as the anchor
	 * for the REQ_RELOAD request.
	 */
	private String deletingArtId;
    /**
     * The current mode is handed to pagerAdapter.handleAction on every selection or rebind. It
     * stays MODE_DEFAULT until the first image tap toggles the bars.
     */
    public static final int MODE_SHOWN = 33;
    public static final int MODE_HIDDEN = 44;
    public static final int MODE_DEFAULT = 55;

    private int currentLayoutMode = MODE_DEFAULT;
    private int bottomBarHeight = Utils.getRealPixel(98);

	// 控制类
	private boolean hasMorePrev = true;
	/**
	 * Cleared when an append returns no works, which stops further requests at the last index.
	 */
	private boolean hasMoreNext = true;
	/**
	 * Set only when the exit animation ends, so that the next handleBack returns false and lets
	 * the host close the page.
	 */
	boolean isExiting = false;
	/**
	 * One-shot flag for the prepend that onPageScrolled issues while the list holds a single work.
	 */
	private boolean pendingFirstLoad = true;

	// 第三方
	private ShareManager shareManager;
	/**
	 * Last type passed to doShare. shareCallback reads it to choose a statistics label.
	 */
	private int sharePlatform = -1;
	/**
	 * Decided in doShare from the .mp4 extension, then read by circleShareCallback to pick the
	 * reward kind.
	 */
	private boolean isPhotoShare = true;
	/**
	 * True only for types 10004 and 10005. It selects scheduled rather than immediate reward in
	 * shareCallback.
	 */
	private boolean isQqShare;
	/**
	 * Gates image taps and mask taps. It goes false while a share download runs and back to true
	 * when that download succeeds.
	 */
	private boolean controlsEnabled = true;

	// 请求类型
	private final int REQ_PREPEND = 34817;
	private final int REQ_APPEND = 34818;
	private final int REQ_INIT = 34819;
	private final int REQ_RELOAD = 34820;
	private final int REQ_SAVE = 34821;

	/**
	 * Worker threads post UI work through this handler, because views and dialogs must be touched
	 * on the main looper.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * The uid and token are read once here, so a login completed later does not change the
	 * credentials this instance sends with its timeline and delete requests.
	 */
	public BrowseWorksPage(Context context) {
		super(context);

		context2 = context;
		shareManager = new ShareManager(context2);

		userId = Configure.getPocoUid();
		sessionToken = Configure.getPocoAccessToken();

		// 页面name统计
		TongJi.godpolicy.trackScreenView(R.string.页面_我的主页_我的主页_作品详情, context2);
	}

	/**
	 * Entry point, meant to be called once after construction. The background and timelineInfo are
	 * stored before the views are built, because initTitleBar reads backgroundDrawable and
	 * initBottomBar reads timelineInfo's type.
	 */
	public void setPageDate(TimelineInfo info, Drawable drawable){
		// 设置背景
		if (drawable == null) {
			setBackgroundColor(0xffbbbbbb);
		} else {
			setBackground(drawable);
			backgroundDrawable = drawable;
		}

		timelineInfo = info;
		ThirdStatistics.onPageStart(context2, "作品详情");

		// 创建页面图层
		playExitAnimation();

		// 绑定监听，加载数据
		bindListeners();
		loadInitialTimeline();
	}

	/**
	 * Builds the view tree in z-order: content layout, pager, title bar, bottom bar, then the mask
	 * on top. A share window added later stacks above the mask.
	 */
	private void playExitAnimation() {
		initLoadingDialog();
		initContentLayout();
		initViewPager();
		initTitleBar();
		initBottomBar();
		initMaskView();
	}

	/**
	 * A dim amount of 0 keeps the page undimmed behind the spinner. The image stays GONE until
	 * showLoading runs.
	 */
	private void initLoadingDialog() {
		loadingDialog = new Dialog(context2, R.style.dialog);
		loadingDialog.getWindow().setDimAmount(0f);

		RelativeLayout layout = new RelativeLayout(context2);
		ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		loadingDialog.setContentView(layout, lps);

		loadingImage = new ImageView(context2);
		loadingImage.setImageResource(R.drawable.timeline_browse_loading_icon);
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
				Utils.getRealPixel(74),
				Utils.getRealPixel(74)
		);
		rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingImage.setVisibility(GONE);
		layout.addView(loadingImage, rllp);
	}

	private void initContentLayout() {
		contentLayout = new RelativeLayout(context2);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT
		);
		addView(contentLayout, flp);
	}

	/**
	 * The pager is centred in the content layout rather than laid out against the bars, so hiding
	 * the bars does not move it.
	 */
	private void initViewPager() {
		viewPager = new ViewPager(context2);
		RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT
		);
		vlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		contentLayout.addView(viewPager, vlp);
	}

	/**
	 * The background is scaled to screen width before its top topBarHeight rows are cropped. For
	 * example, a 540 px wide image on a 1080 px screen gets scale 2.0, so the crop is taken from a
	 * 1080 px wide copy. Without a background the bar falls back to translucent black.
	 */
	private void initTitleBar() {
		titleBar = new RelativeLayout(context2);

		// 背景：背景图片 or 半透明黑
		if (backgroundDrawable != null) {
			Bitmap bitmap = ((BitmapDrawable) backgroundDrawable).getBitmap();
			Matrix matrix = new Matrix();
			float scale = (float) Utils.getScreenW() / bitmap.getWidth();
			matrix.postScale(scale, scale);
			Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			blurBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), topBarHeight);
			scaledBitmap.recycle();
		}
		if (blurBitmap != null) {
			titleBar.setBackground(new BitmapDrawable(null, blurBitmap));
		} else {
			titleBar.setBackgroundColor(0x66000000);
		}

		// 高度90
		RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
                topBarHeight
		);
		tlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		contentLayout.addView(titleBar, tlp);

		// 回退按钮：宽139
		backButton = new ImageButton(context2);
		RelativeLayout.LayoutParams backlp = new RelativeLayout.LayoutParams(
                Utils.getRealPixel(139),
				RelativeLayout.LayoutParams.WRAP_CONTENT
		);
		backlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backlp.addRule(RelativeLayout.CENTER_VERTICAL);

		backButton.setImageResource(R.drawable.timeline_back);
		backButton.setBackgroundColor(0x00000000);
		titleBar.addView(backButton, backlp);

		// 日期显示，居中
		dateText = new TextView(context2);
		dateText.setTextColor(0xffffffff);
		dateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		RelativeLayout.LayoutParams tplp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT
		);
		tplp.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleBar.addView(dateText, tplp);

		// 更多按钮，靠右
		moreButton = new ImageView(context2);
		RelativeLayout.LayoutParams mprlp = new RelativeLayout.LayoutParams(
                Utils.getRealPixel(64),
                Utils.getRealPixel(64)
		);
		mprlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mprlp.addRule(RelativeLayout.CENTER_VERTICAL);
		mprlp.setMargins(0, 0,Utils.getRealPixel(15), 0);
		moreButton.setImageResource(R.drawable.cloudalbum_choose_more_hover);
		titleBar.addView(moreButton, mprlp);
	}

	/**
	 * Visibility depends only on the starting work's type, where 8 hides the bar. Moving to other
	 * pages does not change it. The bar itself is the click target; its icon and label carry no
	 * listeners.
	 */
	private void initBottomBar() {
		bottomBar = new LinearLayout(context2);
		
		if (timelineInfo.getType() == 8){
			bottomBar.setVisibility(View.GONE);
		}else {
			bottomBar.setVisibility(View.VISIBLE);
		}

		// 高度98
		RelativeLayout.LayoutParams brlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
				bottomBarHeight
		);
		brlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomBar.setGravity(Gravity.CENTER);
		if (blurBitmap != null) {
			bottomBar.setBackground(new BitmapDrawable(null, blurBitmap));
		} else {
			bottomBar.setBackgroundColor(0x66000000);
		}
		contentLayout.addView(bottomBar, brlp);

		// 创建参加活动
		ImageView joinActionView = new ImageView(context2);
		joinActionView.setId(8);
		joinActionView.setImageResource(R.drawable.save_page_join_action);
		LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		ilp.setMargins(0, 0, Utils.dipToPixel(5.0f), 0);
		bottomBar.addView(joinActionView, ilp);

		TextView joinText = new TextView(context2);
		joinText.setTextColor(Color.WHITE);
		joinText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		joinText.setText(R.string.browseworkspage_join_activity);
		LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		bottomBar.addView(joinText, tvlp);
	}

	/**
	 * Added last so it covers both bars. It stays GONE until showShareWindow makes it visible.
	 */
	private void initMaskView() {
		maskView = new LinearLayout(context2);
		RelativeLayout.LayoutParams mplp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT
		);
		maskView.setBackgroundColor(0x4d000000);
		maskView.setVisibility(View.GONE);
		contentLayout.addView(maskView, mplp);
	}

	/**
	 * The adapter is created here, so the listeners must be bound before loadInitialTimeline,
	 * whose response calls applyTimelineData and uses pagerAdapter.
	 */
	private void bindListeners() {
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		bottomBar.setOnClickListener(clickListener);
		viewPager.setOnClickListener(clickListener);
		maskView.setOnClickListener(clickListener);

		pagerAdapter = new BrowseWorksPagerAdapter(context2);
		pagerAdapter.setTitleListener(new BrowseWorksPagerAdapter.TitleShowingListener() {
			@Override
			public void onImageClick() {
				// Taps do nothing while a share download holds controlsEnabled false.
				if (!controlsEnabled){
					return;
				}
				// The bars hide only when both are VISIBLE; any other mix shows both. The
				// resulting mode is remembered for later handleAction calls.
				if (titleBar.getVisibility() == View.VISIBLE && bottomBar.getVisibility() == View.VISIBLE) {
					// 隐藏
					titleBar.startAnimation(AnimationUtils.loadAnimation(context2, R.anim.cloudalbum_top_up));
					titleBar.setVisibility(View.GONE);
					bottomBar.startAnimation(AnimationUtils.loadAnimation(context2, R.anim.cloudalbum_bottom_dowm));
					bottomBar.setVisibility(View.GONE);
					currentLayoutMode = MODE_HIDDEN;
				} else {
					// 显示
					titleBar.startAnimation(AnimationUtils.loadAnimation(context2, R.anim.cloudalbum_top_dowm));
					titleBar.setVisibility(View.VISIBLE);
					bottomBar.startAnimation(AnimationUtils.loadAnimation(context2, R.anim.cloudalbum_bottom_up));
					bottomBar.setVisibility(View.VISIBLE);
					currentLayoutMode = MODE_SHOWN;
				}
			}

			@Override
			public void onHideTitle() {
				// Despite the callback's name, only the bottom bar is hidden here.
				if (bottomBar.getVisibility() == View.VISIBLE) {
					bottomBar.startAnimation(AnimationUtils.loadAnimation(context2, R.anim.cloudalbum_bottom_dowm));
					bottomBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onShowTitle() {
				if (bottomBar.getVisibility() != View.VISIBLE) {
					bottomBar.startAnimation(AnimationUtils.loadAnimation(context2, R.anim.cloudalbum_bottom_up));
					bottomBar.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageSelected() {
				if (titleBar.getVisibility() != View.VISIBLE) {
					titleBar.startAnimation(AnimationUtils.loadAnimation(context2, R.anim.cloudalbum_top_dowm));
					titleBar.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onVideoStarted() {
				// INVISIBLE still fails the both-visible test in onImageClick, so the next image
				// tap shows both bars.
				if (titleBar.getVisibility() == View.VISIBLE) {
					titleBar.startAnimation(AnimationUtils.loadAnimation(context2, R.anim.cloudalbum_top_up));
					titleBar.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onScrollStateChanged() {
				// Each call flips the title bar between visible and invisible.
				if (titleBar.getVisibility() == View.VISIBLE) {
					titleBar.startAnimation(AnimationUtils.loadAnimation(context2, R.anim.cloudalbum_top_up));
					titleBar.setVisibility(View.INVISIBLE);
				} else {
					if (titleBar.getVisibility() != View.VISIBLE) {
						titleBar.startAnimation(AnimationUtils.loadAnimation(context2, R.anim.cloudalbum_top_dowm));
						titleBar.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onLoadingChanged(boolean isLoading) {
				if (isLoading){
					showLoading();
				}else {
					hideLoading();
				}
			}
		});

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				Log.d(TAG, " onPageScrolled position: " + position);
				// While the list holds a single work, the first scroll event requests earlier
				// works once, anchored on that work.
				if (pendingFirstLoad && infoList != null && infoList.size() == 1) {
					pendingFirstLoad = false;
					requestTimeline(timelineInfo.getTime(),
							infoList.get(0).getArtId(), 2, REQ_PREPEND);
				}
			}

			@Override
			public void onPageSelected(int position) {
				// Selection drives paging. At index 0 with hasMorePrev, mode 2 is requested
				// anchored on the first work and the result is prepended. At the last index with
				// hasMoreNext, mode 1 is requested anchored on the last work and appended. For
				// example, with 5 works, selecting index 4 appends after infoList.get(4).
				currentIndex = position;
				updateDateText();

				Log.d(TAG, "1onPageSelected position: " + position);

				pagerAdapter.handleAction(currentIndex, currentLayoutMode);
				
				if (currentIndex == 0 && hasMorePrev){
					requestTimeline(timelineInfo.getTime(),
							infoList.get(0).getArtId(), 2, REQ_PREPEND);
				} else if (currentIndex == infoList.size() - 1 && hasMoreNext) {
					requestTimeline(timelineInfo.getTime(),
							infoList.get(infoList.size() - 1).getArtId(), 1, REQ_APPEND);
				}
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				// State 1 is ViewPager's dragging state. Every attached VideoPlayerView child is
				// paused once a drag begins.
				if (state == 1) {
					Log.d("子控件的数量是多少", "onPageScrollStateChanged: "  + viewPager.getChildCount());
					for (int position = 0; position < viewPager.getChildCount(); position ++) {
						View child = viewPager.getChildAt(position);
						if (child instanceof VideoPlayerView) {
							((VideoPlayerView) child).pause();
						}
					}
				}
			}
		});
	}

	/**
	 * Has no anchor and uses mode 1. The response replaces infoList in the REQ_INIT branch.
	 */
	private void loadInitialTimeline() {
		requestTimeline(timelineInfo.getTime(), null, 1, REQ_INIT);
	}

	/**
	 * Every caller passes the starting work's time as startTag. reqType decides only how the
	 * response is merged into infoList.
	 */
	private void requestTimeline(String startTag, String anchorTag,
								 int loadMode, final int reqType) {

		TimelineReq.getMyTimeline(userId, sessionToken, anchorTag, loadMode,
                startTag, new ReqListener<TimelineInfos>() {
            @Override
            public void onSuccess(TimelineInfos tlInfos) {
				List<TimelineInfo> timelineInfos = tlInfos.getArtDataList();

				if (reqType == REQ_INIT) {
					// currentIndex ends on the last work whose art id matches the starting work.
					// With no match it keeps its earlier value, which applyTimelineData raises
					// from -1 to 0.
					infoList = timelineInfos;

					for (int i = 0; i < infoList.size(); i++){
						if (infoList.get(i).getArtId().equals(timelineInfo.getArtId())){
							currentIndex = i;
						}
					}

					applyTimelineData();
				} else if (reqType == REQ_PREPEND) {
					if (timelineInfos.size() > 0) {
						if (infoList == null){
							infoList = new ArrayList<>();
						}

						// Inserting each work at index 0 reverses the response order. For example,
						// list [x,y] with response [a,b] becomes [b,a,x,y], and currentIndex 2
						// keeps x on screen.
						for (int i = 0; i < timelineInfos.size(); i++) {
							infoList.add(0, timelineInfos.get(i));
						}

						currentIndex = timelineInfos.size();
						applyTimelineData();
					} else {
						hasMorePrev = false;
					}
				} else if (reqType == REQ_APPEND) {
					if (timelineInfos.size() > 0) {
						if (infoList == null){
							infoList = new ArrayList<>();
						}
						for (int i = 0; i < timelineInfos.size(); i++) {
							infoList.add(timelineInfos.get(i));
						}

						// This points at the first appended work. For example, 4 works plus 3 new
						// gives 7 - 3 = 4.
						currentIndex = infoList.size() - timelineInfos.size();
						applyTimelineData();
					} else {
						hasMoreNext = false;
					}
				} else if (reqType == REQ_RELOAD) {
					if (timelineInfos.size() > 0) {
						// Insertion is skipped when infoList already contains every returned work,
						// judged by containsAll. With an empty response, paging backward stops and
						// the view returns to index 0. The list is rebound either way.
						if (infoList != null && !infoList.containsAll(timelineInfos)) {
							for (int i = 0; i < timelineInfos.size(); i++) {
								infoList.add(0, timelineInfos.get(i));
							}
						}
						currentIndex = timelineInfos.size();
					} else {
						hasMorePrev = false;
						currentIndex = 0;
					}
					applyTimelineData();
				}
				// Any successful response closes the progress dialog, whatever its reqType.
				if (progressDialog != null){
					progressDialog.dismiss();
				}
			}

            @Override
            public void onFinish() {
				// Created lazily and reused for later requests. The failure callbacks below only
				// dismiss it.
				if (progressDialog == null){
					progressDialog = new ProgressDialog(context2);
				}
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
            }

            @Override
            public void onNoConnection() {
				if (progressDialog != null){
					progressDialog.dismiss();
				}
            }

            @Override
            public void onForbidden() {
				if (progressDialog != null){
					progressDialog.dismiss();
				}
            }

            @Override
            public void onFailure(int code, String errMsg) {
				if (progressDialog != null){
					progressDialog.dismiss();
				}
            }

            @Override
            public void onNetworkFailure(Call call, final Throwable t) {
                if (progressDialog != null){
                	progressDialog.dismiss();
                }
            }
        });
    }

	/**
	 * An empty list leaves the page. Otherwise the adapter is set again so the ViewPager rebuilds
	 * its pages before setCurrentItem moves to currentIndex.
	 */
	private void applyTimelineData() {
		if (infoList.size() <= 0) {
			MainActivity.instance.onBackPressed();
		} else {
			if (currentIndex < 0){
				currentIndex++;
			}
			pagerAdapter.setTimelines(infoList);
			viewPager.setAdapter(pagerAdapter);
			updateDateText();
			viewPager.setCurrentItem(currentIndex);
			pagerAdapter.handleAction(currentIndex, currentLayoutMode);
			pagerAdapter.notifyDataSetChanged();
		}
	}

	private void updateDateText() {
		if (currentIndex == -1) {
			return;
		}

		// The time string must split on "-" into exactly three parts. For example, "A-B-C" becomes
		// A plus the year label, B plus the month label and C plus the day label. Any other shape
		// leaves the previous text showing.
		String dateStr = infoList.get(currentIndex).getTime();
        String[] splitStr = TimelineHelper.splitString(dateStr,"-");
		if (splitStr == null || splitStr.length != 3) {
			return;
		}
		dateStr = splitStr[0] + ChangeLanguageHelper.getString(R.string.browseworkspage_year) + splitStr[1] +
				ChangeLanguageHelper.getString(R.string.browseworkspage_month) + splitStr[2] + ChangeLanguageHelper.getString(R.string.browseworkspage_day);

		dateText.setText(dateStr);
	}

	private void showLoading() {
		Log.d("BrowseWorksPagerAdapter", "beginLoading");

		// The guard keeps the rotation from restarting while the dialog is already showing.
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingImage.setVisibility(VISIBLE);
			loadingImage.startAnimation(AnimationUtils.loadAnimation(context2, R.anim.cloudalbum_rotating));
			loadingDialog.show();
		}
	}

	private void hideLoading(){
		Log.d("BrowseWorksPagerAdapter", "closeLoading");
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingImage.setVisibility(GONE);
			loadingImage.clearAnimation();
			loadingDialog.dismiss();
		}
	}

	private void showShareWindow() {
		TongJi.godpolicy.trackScreenView(R.string.页面_我的主页_我的主页_作品详情分享菜单, context2);
		// Builds a window only when none exists, so a second call while it is open changes
		// nothing.
		if (shareWindow == null) {
			maskView.setVisibility(View.VISIBLE);
			shareWindow = new TimelineWindow(context2);

			shareWindow.setShareClickListener(new TimelineWindow.ShareClickListener() {
				@Override
				public void onShareAction(int action) {
					// Action -1 is ignored. 16736264 opens the delete dialog, 16736265 only closes
					// the window, and every other action goes to shareTo. The window closes after
					// every handled action.
					if (action != -1) {
						if (action == 16736264 || action == 16736265){
						    if (action == 16736264){
								showDeleteDialog();
							}
						} else {
							shareTo(action);
						}
						closeShareWindow();
					}
				}

				@Override
				public void onDownloadChanged(boolean isDownloading) {
					// Copies the reported flag into controlsEnabled and starts a REQ_SAVE download
					// of the current work's media.
					controlsEnabled = isDownloading;
					downloadAndHandle(REQ_SAVE);
				}
			});
			RelativeLayout.LayoutParams plp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT
			);
			plp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			contentLayout.addView(shareWindow, plp);

			shareWindow.startAnimation(AnimationUtils.loadAnimation(context2,
					R.anim.cloudalbum_functiondialog_enter));
		}
	}

	private void shareTo(int action) {
		// Out-of-range indices return silently, so nothing is shared before the list and selection
		// exist.
		if (infoList == null || infoList.size() <= 0) return;

		if (currentIndex < 0 || currentIndex >= infoList.size()) {
			return;
		}

		// Works of type 8 go to the platform dialog without a local file. Other works use the
		// cover URL as the local path: a missing file is downloaded to that path first, and
		// doShare then runs from the download callback.
		if (pagerAdapter.getItem(currentIndex).getType() == 8) {
			showSharePlatformDialog(action);
		} else {
			filePath = pagerAdapter.getCoverUrl(currentIndex);
			if (filePath == null) {
				return;
			}
			File file = new File(filePath);
			if (!file.exists()) {
				controlsEnabled = false;
				downloadAndHandle(action);
			} else {
				doShare(action);
			}
		}
	}

	private void showSharePlatformDialog(final int platform) {
		String textPart1 = "";
		String textPart2 = "";

		// Codes not listed leave both text parts empty.
		switch (platform) {
			case 10001:
			case 10000:
				textPart1 = ChangeLanguageHelper.getString(R.string.browseworkspage_after_open_wechat);
				textPart2 = ChangeLanguageHelper.getString(R.string.browseworkspage_open_wechat);

				break;

			case 1005:
				textPart1 = ChangeLanguageHelper.getString(R.string.browseworkspage_after_open_sinaweibo);
				textPart2 = ChangeLanguageHelper.getString(R.string.browseworkspage_open_sinaweibo);

				break;

			case 10004:
				textPart1 = ChangeLanguageHelper.getString(R.string.browseworkspage_after_open_qqzone);
				textPart2 = ChangeLanguageHelper.getString(R.string.browseworkspage_open_qqzone);

				break;
		}


		// The cast requires the page's context to be an Activity.
		Bitmap bm = ScreenCutUtils.captureThumbnailEighth((Activity) getContext());

		CustomDialog dialog = new CustomDialog(context2, bm,
				textPart1 + "\n" + ChangeLanguageHelper.getString(R.string.browseworkspage_choose_video_share), null, textPart2,
				new CustomDialog.Listener() {
					@Override
					public void onConfirm() {
					}

					// Only the onCancel callback launches the share; onConfirm does nothing.
					@Override
					public void onCancel() {
						shareManager.setPlatform(platform)
								.setExtraFlag()
								.setCallback(new ShareManager.ShareCallback() {
									@Override
									public void fail() {
										ToastUtils.showToast(context2,
												ChangeLanguageHelper.getString(R.string.share_fail)
										);
									}

									@Override
									public void success() {
										ToastUtils.showToast(context2,
												ChangeLanguageHelper.getString(R.string.share_success)
										);
									}
								})
								.share();
					}
				});
		dialog.setClickOutSideHide(true);
		MainActivity.instance.showOverlay(dialog);
	}

	private void doShare(int type) {
		// Stored before routing so shareCallback can label the result.
		sharePlatform = type;

		// Type 16736263 goes through CircleManager, sending a video path for .mp4 files and an
		// image path otherwise.
		if (type == 16736263) {
			if (filePath.endsWith(".mp4")) {
				isPhotoShare = false;
				CircleManager.getInstance(context2)
						.setText("我用#简拼#拼照片，还能拼视频哦！~#简拼# - ")
						.setVideoPath(filePath)
						.setCallBack(circleShareCallback)
						.share();
			} else {
				isPhotoShare = true;
				CircleManager.getInstance(context2)
						.setText("我用#简拼#拼照片，还能拼视频哦！~#简拼# - ")
						.setImagePath(filePath)
						.setCallBack(circleShareCallback)
						.share();
			}
		} else if (type == 1007) {
			publishAfterLogin(filePath);
		} else {
			if (type == 10004 || type == 10005) {
				isQqShare = true;
			} else {
				isQqShare = false;
			}
			// A work of type 7, or platform 1005, also gets a title and the media URL as the link
			// before the image is shared.
			if (infoList.get(currentIndex).getType() == 7
					|| type == 1005) {
				shareManager.setTitle("我用#简拼#拼照片，还能拼视频哦！~#简拼# - ")
						.setLink(pagerAdapter.getMediaUrl(currentIndex));
			}
			if (type == 10004
					&& infoList.get(currentIndex).getType() == 7) {
				shareManager.setTitle("我用#简拼#拼照片，还能拼视频哦！~#简拼# - ")
						.setLink(pagerAdapter.getMediaUrl(currentIndex));
			}
			shareManager.setPlatform(type)
					.setImagePath(filePath)
					.setCallback(shareCallback)
					.share();
		}
	}

	private void downloadAndHandle(final int action) {
		// Both the save and the share paths download from the media URL, not from the cover URL.
		downloadUrl = pagerAdapter.getMediaUrl(currentIndex);
		if (TextUtils.isEmpty(downloadUrl)){
			return;
		}
		if (action == REQ_SAVE) {
			// A save writes into the camera folder under a freshly generated name. Whether the
			// name is for a video or a photo depends on the URL ending in .mp4.
			saveDir = FileUtils.getStorageRoot() + "DCIM/Camera";
			if (downloadUrl.endsWith(".mp4")){
				fileName = Utils.createVideoFileName(getContext()); // 获取视频名
			} else {
				fileName = Utils.createPhotoFileName(getContext()); // 获取文件名
			}
		} else {
            // A share reuses the path shareTo expected. For example, "/a/b/c.jpg" gives fileName
            // "c.jpg" and saveDir "/a/b/".
            String[] splitStr = TimelineHelper.splitString(filePath, "/");
            if (splitStr != null){
				fileName = splitStr[splitStr.length - 1];
				saveDir = filePath.substring(0, filePath.length() - fileName.length());
            }
		}

		if (TextUtils.isEmpty(downloadUrl)){
			return;
		}
		// The download runs on a new thread. Both callbacks hop back through mainHandler before
		// touching views or page fields that the UI reads.
		new Thread(new Runnable() {
			@Override
			public void run() {
				SimpleOkHttpDownloadUtils.getInstance().executeDownload(
						downloadUrl, saveDir,
						fileName, new SimpleOkHttpDownloadUtils.DownloadCallback() {
							@Override
							public void onDownloadSuccess(String path) {
								// The media scan runs on the callback's thread, before the UI work
								// is posted.
								Utils.scanMediaFile(getContext(), saveDir + File.separator + fileName);
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										if (shareWindow != null) {
											shareWindow.resetDownloadState();
										}
										controlsEnabled = true;
										filePath = saveDir + File.separator + fileName;
										// After a successful save, a toast appears only while this
										// page is the top overlay. A successful share download
										// instead continues straight into doShare with the same
										// action.
										if (action == REQ_SAVE) {
											if (MainActivity.instance.getTopOverlayPage() instanceof BrowseWorksPage) {
												if (downloadUrl.endsWith(".mp4")){
													Utils.notifyVideoSaved(context2, filePath);
												}
												ToastUtils.showToast(getContext(), ChangeLanguageHelper.getString(R.string.browseworkspage_save_in) + filePath);
											}
										} else {
											doShare(action);
										}
									}
								});
							}

							@Override
							public void onDownloadFailed(String path) {
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										if (shareWindow != null) {
											shareWindow.resetDownloadState();
										}
										// A failed save shows a toast only while this page is on
										// top; a failed share always shows the failure toast.
										if (action == REQ_SAVE) {
											if (MainActivity.instance.getTopOverlayPage() instanceof BrowseWorksPage) {
												ToastUtils.showToast(getContext(), ChangeLanguageHelper.getString(R.string.browseworkspage_save_failed));
											}
										} else {
											ToastUtils.showToast(getContext(), ChangeLanguageHelper.getString(R.string.share_fail));
										}
									}
								});
							}
						});
			}
		}).start();
	}

	private void showDeleteDialog() {
		Bitmap bitmap = null;
		// The dialog receives a mutable RGB_565 copy, not the background bitmap itself.
		if (backgroundDrawable != null) {
			bitmap = ((BitmapDrawable) backgroundDrawable).getBitmap();
			bitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
		}

		CustomDialog.Listener listener = new CustomDialog.Listener() {
			@Override
			public void onConfirm() {
			}

			@Override
			public void onCancel() {
				// deletingArtId becomes the id of the work before the current one when there is
				// one, otherwise the current work's id. For example, at index 3 the anchor is
				// infoList.get(2). The current work is deleted either way.
				if (infoList != null) {
					int index = currentIndex - 1;
					if (index >= 0 && currentIndex < infoList.size()){
						if (infoList.get(index) != null){
							deletingArtId = infoList.get(index).getArtId();
						}else if (currentIndex < infoList.size()){
							deletingArtId = infoList.get(currentIndex).getArtId();
						}else {
							deletingArtId = "";
						}
					}else if (currentIndex < infoList.size()){
						deletingArtId = infoList.get(currentIndex).getArtId();
					}else {
						deletingArtId = "";
					}
					deleteArtwork(infoList.get(currentIndex).getArtId());
				}
			}
		};

		CustomDialog dialog = new CustomDialog(
				context2,
				bitmap,
				ChangeLanguageHelper.getString(R.string.browseworkspage_delete_tips),
                ChangeLanguageHelper.getString(R.string.registerloginpage_cancel),
                ChangeLanguageHelper.getString(R.string.browseworkspage_delete)
		);
		dialog.setListener(listener);
		MainActivity.instance.showOverlay(dialog);
	}

	private void deleteArtwork(final String artId) {
		// All callbacks manage the shared progressDialog in the same way as requestTimeline does.
		TimelineReq.destroy(userId, sessionToken, artId,
				new ReqListener<BaseRespInfo>() {
            @Override
            public void onSuccess(BaseRespInfo baseRespInfo) {
				// Sets a flag on TimelineHelper before the local list is changed.
				TimelineHelper.useFallback = true;
                removeArtFromList(artId);
                if (progressDialog != null){
                    progressDialog.dismiss();
				}
				ToastUtils.showToast(context2, ChangeLanguageHelper.getString(R.string.cloudalbuminnerlayout_delete_success));
            }

            @Override
            public void onFinish() {
                if (progressDialog == null){
                    progressDialog = new ProgressDialog(context2);
                }
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }

            @Override
            public void onNoConnection() {
                if (progressDialog != null){
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onForbidden() {
                if (progressDialog != null){
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (progressDialog != null){
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onNetworkFailure(Call call, final Throwable t) {
                if (progressDialog != null){
                    progressDialog.dismiss();
                }
            }
        });
    }

	/**
	 * Removes the deleted work, then drops every item ahead of the work just before it. For
	 * example, deleting d from [a,b,c,d,e] at i=3 leaves [a,b,c,e]. offsetIndex 2 then removes a
	 * and b, giving [c,e]. The reload anchored on c prepends fresh works and lands back on c.
	 */
	private void removeArtFromList(String artId) {
		int offsetIndex = 0;
		for (int i = 0; i < infoList.size(); i++){
			if (artId.equals(infoList.get(i).getArtId())){
				infoList.remove(infoList.get(i));
				offsetIndex = i-1; // 获取当前集合偏移量
			}
		}
		if (offsetIndex <= infoList.size()){
			for (int i = 0; i < offsetIndex; i++){
				infoList.remove(infoList.get(0));
			}
		}

		requestTimeline(timelineInfo.getTime(), deletingArtId, 2, REQ_RELOAD);
	}

	/**
     * 参加活动发布，需要先完成登录步骤
     */
    private void publishAfterLogin(final String path) {
        // The same background bitmap is handed to the login page as a copy and to the publish page
        // directly.
        Bitmap fullScreenBitmap = ScreenCutUtils.captureThumbnailEighth((Activity) context2);
        final Bitmap background = Utils.makeBackground(fullScreenBitmap);

		OnLoginListener loginListener = new OnLoginListener() {
            @Override
            public void onLoginSuccess() {
				// The topic list is fetched on a worker thread only when the network is available
				// and the user is logged in. When no response value results, saved local topic
				// data is loaded instead. The publish page is then opened on the main thread.
				if(Configure.isSquareLoggedIn()) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							String value = null;
							if (NetWorkUtils.isNetworkAvailable(context2)) {
								if(Configure.isLoggedIn()) {
									JSONObject param = new JSONObject();
									try {
										param.put("user_id", Configure.getPocoSquareId());
										param.put("pwh_hash", Configure.getPocoSquarePwdHash());
									} catch (JSONException e) {
										e.printStackTrace();
									}
									String url = "https://www1.service.example/app/api/get_activity_tag_list_api.php";
									String v = APIConfig.getInstance().getVersion();
									String key = APIConfig.getInstance().getAppKey();
									value = ServiceUtils.sendRequest(url, v, key, param);
									ActTopicData.saveTopicData(context2, value, true);
								}
							}
							if (value == null) {
								ActTopicData.loadLocalTopicData(context2);
							}

							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									PublishActPage page = new PublishActPage(context2);
									page.setPageData(background, ActTopicData.getTopicList(context2), path);
									MainActivity.instance.showOverlay(page);
								}
							});
						}
					}).start();
				}else{
                	// Missing square credentials trigger the id exchange, which calls this same
                	// listener again once it succeeds.
                	loginSquare(this);
				}
            }

            @Override
            public void onLoginFailed() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context2, "登录失败", Toast.LENGTH_SHORT).show();
                        // This runs on the main thread, and the background is recycled only if not
                        // already recycled.
                        if (background != null && !background.isRecycled()) {
                            background.recycle();
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        };

		// A full login shows the login page. Being logged in without square credentials runs only
		// the exchange, and having both goes straight to onLoginSuccess.
		if (!Configure.isLoggedIn()) {
			HomeLoginPage loginPage = new HomeLoginPage((Activity) context2,
					background != null ? background.copy(Bitmap.Config.ARGB_8888, true) : null);
			loginPage.setOnLoginListener(loginListener);
			MainActivity.instance.showOverlay(loginPage);
		} else if (!Configure.isSquareLoggedIn()) {
			loginSquare(loginListener);
		} else {
            loginListener.onLoginSuccess();
        }
    }

	private void loginSquare(final OnLoginListener loginListener){
		// Any earlier progress dialog is dismissed and replaced by one carrying the square-login
		// message.
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = new ProgressDialog(context2);
		progressDialog.setMessage(ChangeLanguageHelper.getString(R.string.dialog_login_square));
		progressDialog.show();
		LoginBiz.changeToPocoID(Configure.getPocoUid(), Configure.getPocoAccessToken(), mainHandler, new RequestCallback() {
			@Override
			public void callback(Object obj) {
				BeautyIdToPocoIdInfo idInfo = (BeautyIdToPocoIdInfo) obj;
				if (progressDialog != null){
					progressDialog.dismiss();
					progressDialog = null;
				}
				// Only a non-null result with code 0 saves the square login and continues.
				// Anything else shows a cannot-post toast.
				if (idInfo != null && idInfo.mCode == 0){
					Configure.saveSquareLoginInfo(idInfo, context2);
					loginListener.onLoginSuccess();
				} else {
					ToastUtils.showToast(context2,
							ChangeLanguageHelper.getString(R.string.browseworkspage_sorry_cannot_post));
				}
			}
		});
	}

	private void closeShareWindow() {
		// Acts only while the window is shown. Nulling shareWindow lets showShareWindow build a
		// fresh one next time.
		if (shareWindow != null && shareWindow.isShown()) {
			maskView.setVisibility(View.GONE);
			shareWindow.startAnimation(AnimationUtils.loadAnimation(context2,
					R.anim.cloudalbum_functiondialog_exit));
			contentLayout.removeView(shareWindow);
			shareWindow = null;
			if (shareBitmap != null && !shareBitmap.isRecycled()) {
				shareBitmap.recycle();
				shareBitmap = null;
			}
		}
	}

	//* ------------------- 回退 & 分享回调 -------------------

	@Override
    public boolean handleBack() {
		// Back presses are handled in three stages. An open share window closes first. Otherwise
		// the exit animation plays, and at its end isExiting is set and onBackPressed re-enters
		// here. This time false is returned so the host can close the page.
		if (shareWindow != null && shareWindow.isShown()) {
			closeShareWindow();
			TongJi.godpolicy.trackClickById(R.string.我的主页_我的主页_作品详情_返回, context2);
			return true;
		}
        if (isExiting) {
			TongJi.godpolicy.trackClickById(R.string.我的主页_我的主页_作品详情_返回, context2);
			return false;
		}
		exitPage();
		return true;
	}

	private void exitPage() {
		// Runs a 250 ms translate before the page is popped.
		AnimUtils.translateView(this, 1f, 0f, 250L, false, new AnimUtils.AnimEndCallBack() {
			@Override
			public void onAnimationEnd2(Animation animation) {
				isExiting = true;
				MainActivity.instance.onBackPressed();
			}
		});
	}

	@Override
	public void onClose() {
		// 循环释放子view中的视频播放器
		for (int position = 0; position < viewPager.getChildCount(); position ++) {
			View child = viewPager.getChildAt(position);
			if (child instanceof VideoPlayerView) {
				((VideoPlayerView) child).release();
			}
		}
		ThirdStatistics.onPageEnd(context2, "作品详情");
	}

	@Override
	public boolean onActivityPaused() {
		// 循环停止子view中的视频播放器
		for (int position = 0; position < viewPager.getChildCount(); position ++) {
			View child = viewPager.getChildAt(position);
			if (child instanceof VideoPlayerView) {
				((VideoPlayerView) child).stop();
			}
		}
		return false;
	}

	@Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		// QQ空间分享添加回调
		if (shareManager != null && shareManager.getQzoneBlog() != null){
			shareManager.getQzoneBlog().onActivityResult(requestCode, resultCode, data);
		}
		return false;
	}

	/**
	 * onDebouncedClick receives each click on the bound views.
	 */
	private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
		@Override
		public void onDebouncedClick(View v) {
			//回退按钮监听
			if (v == backButton) {
				TongJi.recordEvent("作品详情---返回至Timeline首页");
				// Goes through the host back press and so through handleBack, which plays the exit
				// animation.
				MainActivity.instance.onBackPressed();
			//更多 右上角
			}else if (v == moreButton) {
				TongJi.godpolicy.trackClickById(R.string.我的主页_我的主页_作品详情_点击作品_点击右上角分享, context2);
				showShareWindow();
				// Once showShareWindow has run, shareWindow is non-null, so share options can be
				// hidden for works of type 8.
				TimelineInfo info = pagerAdapter.getItem(currentIndex);
				if (info != null){
					if (info.getType() == 8){
						shareWindow.setShareVisible(false);
					} else {
						shareWindow.setShareVisible(true);
					}
				}
				//参加活动 底部
			}else if (v == bottomBar){
				TongJi.recordEvent("作品详情---参加活动");
				TongJi.godpolicy.trackClickById(R.string.我的主页_我的主页_分享菜单_点击作品_浏览作品详情_分享菜单_点击参加活动, context2);
				// Action 1007 reaches publishAfterLogin through shareTo and doShare.
				shareTo(1007);
			//遮罩层
			}else if (v == maskView) {
				if (controlsEnabled){
					// The host back press lands in handleBack, which closes the share window
					// first.
					MainActivity.instance.onBackPressed();
				}
			}
		}
	};

    private ShareManager.ShareCallback shareCallback = new ShareManager.ShareCallback() {
		@Override
		public void success() {
			String platform = "";
			// Platform codes without a case give an empty statistics label.
			switch (sharePlatform) {
				case 1005:
					platform = "微博";
					break;

				case 10000:
					platform = "微信好友";
					break;

				case 10001:
					platform = "朋友圈";
					break;

				case 10004:
					platform = "QQ空间";
					break;
			}
			TongJi.godpolicy.trackShare(PuzzleConstant.defaultFontPath, "", platform, "Timeline作品详情页", context2);
			ToastUtils.showToast(context2, ChangeLanguageHelper.getString(R.string.share_success));

			// Types 10004 and 10005 schedule the reward, while other platforms add it at once.
			// Both outcomes then clear the static ShareManager.shareCallback.
			if (isQqShare) {
				UserIntegralManager.getInstance(context2).scheduleSharePhotoIntegral();
			} else {
				UserIntegralManager.getInstance(context2).addIntegral(UserIntegralManager.IncomeActionId.SharePhotoToThirdPart);
			}
			ShareManager.shareCallback = null;
		}

		@Override
		public void fail() {
			ToastUtils.showToast(context2, ChangeLanguageHelper.getString(R.string.share_fail));
			ShareManager.shareCallback = null;
		}
	};

	private CircleManager.ShareCallBack circleShareCallback = new CircleManager.ShareCallBack() {
        @Override
        public void onSuccess() {
			// The reward kind follows isPhotoShare, which doShare set for this share. onError
			// takes no action.
			if (isPhotoShare) {
				UserIntegralManager.getInstance(context2).addIntegral(UserIntegralManager.IncomeActionId.SharePhotoToZhaiYiQi);
			} else {
				UserIntegralManager.getInstance(context2).addIntegral(UserIntegralManager.IncomeActionId.ShareVideoToZhaiYiQi);
			}
			TongJi.godpolicy.trackShare(PuzzleConstant.defaultFontPath, "", "在一起", "Timeline作品详情页", context2);
        }

        @Override
        public void onError(int error) {
        }
    };
}
