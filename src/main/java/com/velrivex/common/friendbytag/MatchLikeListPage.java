/*
 * Shows two server-backed, paged user lists in one page, one per tab, and lets an editing copy of
 * the page delete selected entries. Each list fetch runs on a thread pool, reads the page number
 * it asks for, and posts its result back through a Handler. There, tab flags, a per-list in-flight
 * guard and a shared refresh flag decide whether the result is applied, dropped or requested
 * again. Tab switches slide the two RecyclerViews and the tab buttons with 500 ms animations and
 * reset the shared selection. After a delete, the editing copy reports back through
 * RefreshListener so the page that opened it reloads or empties that list.
 */
package com.velrivex.common.friendbytag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.chatlist.NotificationDataUtils;
import com.velrivex.common.friendpage.FriendPageBasePage;
import com.velrivex.common.mypage.OnCompleteListener;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.CustomAlertDialog;
import com.velrivex.ctrls.LoadMoreRecyclerView;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchLikeListPage extends FriendPageBasePage {
	RelativeLayout topBar;
	View topDivider;
	LoadMoreRecyclerView matchRecyclerView;
	LoadMoreRecyclerView likeRecyclerView;

	TextView rightMatchText;
	TextView rightLikeText;
	LinearLayout defaultLayout;
	LinearLayout deleteButton;
	TextView allChooseText;
	TextView finishEditText;
	RelativeLayout editListTopBar;
	RelativeLayout editBarLike;
	RelativeLayout editBarMatch;
	LinearLayout matchButtonArea;
	TextView matchButton;
	LinearLayout likeButtonArea;
	TextView likeButton;
	TextView defaultText;
	ImageView defaultIcon;


	/**
	 * Created in initMatchList and initLikeList with this instance's editing flag. After a
	 * non-empty page, each adapter's list field points at matchList or likeList itself, so from
	 * then on clearing the page list also clears the adapter's.
	 */
	MRecycleAdapter matchAdapter;
	LRecycleAdapter likeAdapter;
	LinearLayoutManager matchLayoutManager;
	LinearLayoutManager likeLayoutManager;
	/**
	 * Shared by both adapters. initView configures it with a 1024 * 1024 cache size and 8 threads,
	 * and onClose closes it.
	 */
	private ListViewImgLoader imgLoader = new ListViewImgLoader();
	/**
	 * Next page number to request for each list, starting at 1. It advances only when a non-empty
	 * page is applied, and dorefresh resets it to 1.
	 */
	int matchPage = 1;
	int likePage = 1;
	int pageSize = 10;
	boolean loadingMore = false;
	/**
	 * One refresh flag serves both lists. dorefresh sets it, and the first result applied for the
	 * active tab clears it after emptying that list.
	 */
	boolean isRefreshing = false;
	/**
	 * In-flight guards. Each is false while a request for its list is pending and true again once
	 * the result is applied or discarded. The load-more listeners and dorefresh start a request
	 * only while it is true.
	 */
	boolean matchLoadable = true;
	boolean likeLoadable = true;
	int screenWidth;

	/**
	 * Active list: MATCH_TYPE (1) or LIKE_TYPE (2). It selects the list for getRecyclerView,
	 * dorefresh(), scrollToTop, deletion and the select-all label.
	 */
	int listType = 1;

	RefreshListener refreshListener;

	private OnCompleteListener completeListener;

	ArrayList<CupidMatchListData> matchList = new ArrayList<CupidMatchListData>();
	ArrayList<CupidMatchListData> likeList = new ArrayList<CupidMatchListData>();
	boolean switching = false;
	LayoutInflater inflater;

	/**
	 * Runs getMatchData and getLikeData requests off the main thread. onClose shuts it down, and
	 * the posted result handlers check isShutdown so late results are ignored.
	 */
	ExecutorService executor = Executors.newFixedThreadPool(11);
	/**
	 * Created on the thread that builds the page. Result handling, load-more starts and delayed
	 * default-layout updates posted here all run on that thread.
	 */
	Handler handler = new Handler();

	/**
	 * Filled from selectedPositions when a delete is confirmed, then removed from the active list
	 * by onDeleteFinished.
	 */
	ArrayList<CupidMatchListData> itemsToDelete = new ArrayList<CupidMatchListData>();
	/**
	 * True from the start of showLikeTab or showMatchTab until the tab-button animation ends.
	 * switchToMatch and switchToLike return early while it is set, and also while deleting is true
	 * between deleteSelected and its result.
	 */
	boolean isAnimating = false;
	boolean deleting = false;

	/**
	 * Read by the result callbacks: a result for a list whose tab flag is false is dropped and
	 * that list's guard is reopened.
	 */
	boolean isMatchTab = true;
	boolean isLikeTab = false;
	/**
	 * True until a non-empty page arrives, and set again by dorefresh. While true with an empty
	 * list, an empty result shows the default layout. switchToLike also uses likeFirstLoad to
	 * decide whether to refresh.
	 */
	boolean matchFirstLoad = true;
	boolean likeFirstLoad = true;
	static final int MATCH_TYPE = 1;
	static final int LIKE_TYPE = 2;
	boolean needRefresh = true;
	boolean isEditing = false;
	/**
	 * Indices into the active list for checked rows. It is static, so this page and the edit page
	 * it opens share one list; tab switches, onDeleteFinished and onClose clear it.
	 */
	static ArrayList<Integer> selectedPositions = new ArrayList<>();

	/**
	 * Comma-separated ids built by the delete confirmation. deleteSelected sends it when not every
	 * loaded row is selected.
	 */
	String selectedIds = "";
	/**
	 * Static, like selectedPositions. It is set by the select-all label, makes getMatchData select
	 * every loaded row, and is passed to RefreshListener as the all-deleted flag.
	 */
	static boolean selectAll = false;
	/**
	 * While set, getLikeData appends the indices of each newly loaded like-list page to
	 * selectedPositions.
	 */
	boolean allChooseEnabled = false;
	/**
	 * Makes the first animateLikeBars slide-in last 475 ms instead of 500 ms; it is cleared after
	 * that first call.
	 */
	boolean firstSlide = true;
	Bitmap defaultBitmap;
	Context context;

	@Override
	public RecyclerView getRecyclerView() {
		// Any value other than MATCH_TYPE gives the like list.
		if (listType == MATCH_TYPE) return matchRecyclerView;
		else return likeRecyclerView;
	}

	public void setIsEidting(boolean isEidting) {
		this.isEditing = isEidting;
		// Only turning editing on changes the views. The edit top bar and delete button replace
		// the per-tab edit bars, and the active list reloads. On a page built with isEditing
		// already true, initView has started that request, so dorefresh finds the guard false and
		// only resets the page number and flags. Passing false just clears the flag.
		if (this.isEditing){
			editListTopBar.setVisibility(VISIBLE);
			deleteButton.setVisibility(VISIBLE);
			editBarLike.setVisibility(GONE);
			editBarMatch.setVisibility(GONE);
			dorefresh();
		}
	}
	public void setDeleteBtnEnable(){

			// Enabled only with at least one selected row. The disabled state uses 0.3 alpha, the
			// same state initView starts it in.
			if (selectedPositions.size() > 0){
				deleteButton.setAlpha(1.0f);
				deleteButton.setEnabled(true);
			}else {
				deleteButton.setAlpha(0.3f);
				deleteButton.setEnabled(false);
			}

	}
	/**
	 * Builds a non-editing page on the match list, since listType keeps its default of 1. The
	 * default avatar bitmap is decoded before initView because initView hands it to both adapters.
	 */
	public MatchLikeListPage(Context context) {
		super(context);
		defaultBitmap = BitmapFactory.decodeResource(getResources(), cn.garmevio.communitylib.R.drawable.avatar_icon_default_bg);
		this.context = context;
		initView();
	}

	/**
	 * isEditing and intType are stored before initView, which reads them to choose the visible
	 * list and whether to request data at once.
	 */
	public MatchLikeListPage(Context context, boolean isEditing, int intType) {
		super(context);
		defaultBitmap = BitmapFactory.decodeResource(getResources(), cn.garmevio.communitylib.R.drawable.avatar_icon_default_bg);
		this.context = context;
		this.isEditing = isEditing;
		this.listType = intType;
		initView();
		System.out.println("MatchLikeListPage");
	}


	/**
	 * 初始化布局
	 */
	private void initView() {
		TongJi.trackEventById(R.integer.配对成功页);
		inflater = LayoutInflater.from(context);
		// The inflated layout is added to this page at full width and height.
		LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.matchlikelist, null);
		addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imgLoader.setCacheSize(1024 * 1024);
		imgLoader.setThreadCount(8);
		screenWidth = Utils.getShortSide();

		MyListener myListener = new MyListener();

		topBar = (RelativeLayout) contentView.findViewById(R.id.topbar);
		topDivider = contentView.findViewById(R.id.Topdivider);
		matchRecyclerView = (LoadMoreRecyclerView) contentView.findViewById(R.id.match_list);
		likeRecyclerView = (LoadMoreRecyclerView) contentView.findViewById(R.id.match_list_like);
		rightMatchText = (TextView) contentView.findViewById(R.id.right_txt_match);
		rightMatchText.setOnClickListener(myListener);
		rightLikeText = (TextView) contentView.findViewById(R.id.right_txt_like);
		rightLikeText.setOnClickListener(myListener);
		defaultLayout = (LinearLayout) contentView.findViewById(R.id.cupid_default_layout);
		deleteButton = (LinearLayout) contentView.findViewById(R.id.deleteBtn);
		deleteButton.setAlpha(0.3f);
		deleteButton.setEnabled(false);
		deleteButton.setOnClickListener(myListener);
		allChooseText = (TextView) contentView.findViewById(R.id.all_choose);
		allChooseText.setOnClickListener(myListener);
		finishEditText = (TextView) contentView.findViewById(R.id.finish_edit);
		finishEditText.setOnClickListener(myListener);
		editListTopBar = (RelativeLayout) contentView.findViewById(R.id.edit_list_topbar);
		editBarLike = (RelativeLayout) contentView.findViewById(R.id.edit_bar_like);
		editBarMatch = (RelativeLayout) contentView.findViewById(R.id.edit_bar_match);
		// In editing mode both per-tab edit bars start hidden.
		if (isEditing) {
			editBarLike.setVisibility(GONE);
			editBarMatch.setVisibility(GONE);
		}
		matchButton = (TextView) contentView.findViewById(R.id.match_btn);
		matchButtonArea = (LinearLayout) contentView.findViewById(R.id.match_btn_area);
		matchButtonArea.setOnClickListener(myListener);
		likeButton = (TextView) contentView.findViewById(R.id.like_btn);
		likeButtonArea = (LinearLayout) findViewById(R.id.like_btn_area);
		likeButtonArea.setOnClickListener(myListener);
		defaultText = (TextView) contentView.findViewById(R.id.default_text);
		defaultIcon = (ImageView) contentView.findViewById(R.id.default_icon);

		// For the like list, tab backgrounds and visibility are set at once and its first page is
		// requested. A match page requests data here only in editing mode; otherwise only its edit
		// bar is hidden.
		if (listType == 2){
			likeButtonArea.setBackgroundResource(R.drawable.match_check_btn);
			matchButtonArea.setBackgroundResource(R.drawable.match_uncheck_btn);
			matchRecyclerView.setVisibility(INVISIBLE);
			likeRecyclerView.setVisibility(VISIBLE);
			isMatchTab = false;
			isLikeTab = true;
			dorefresh();
		}else {
			if (isEditing) {
				matchRecyclerView.setVisibility(VISIBLE);
				isMatchTab = true;
				isLikeTab = false;
				dorefresh();
			}else {
				editBarMatch.setVisibility(GONE);
			}
		}

		// Adapters are created below, after dorefresh may already have submitted a request. Its
		// result is posted to the handler, so it runs only after initView returns and the adapters
		// exist.
		matchLayoutManager = new LinearLayoutManager(context);
		likeLayoutManager = new LinearLayoutManager(context);
		matchLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		likeLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

		initLikeList();
		initMatchList();
	}



	/**
	 * Refreshes whichever list listType names.
	 */
	public void dorefresh() {
		dorefresh(listType);
	}

	/**
	 * The page number is reset even when a request is already in flight. In that case no new
	 * request starts here, and a pending result for a later page is replaced by a page-one request.
	 */
	public void dorefresh(int type) {
		// isRefreshing is set before the guard check. A result already in flight for this list
		// then either clears the list before applying, or is requested again if it was for a later
		// page.
		isRefreshing = true;
		loadingMore = false;
		needRefresh = true;
		Log.i("wxf", "dorefresh");
		if (type == MATCH_TYPE) {
			matchPage = 1;
			if (matchLoadable) {
				// Set again so an empty first page shows the default layout.
				matchFirstLoad = true;
				matchRecyclerView.setHasMore(true);
				isMatchTab = true;
				isLikeTab = false;
				matchRecyclerView.setVisibility(VISIBLE);
				// The guard is closed before the request so a load-more event cannot start a
				// second one.
				matchLoadable = false;
				getMatchData();
				switching = false;
			}
		} else {
			likePage = 1;
			if (likeLoadable) {
				likeFirstLoad = true;
				likeRecyclerView.setHasMore(true);
				isLikeTab = true;
				isMatchTab = false;
				likeLoadable = false;
				getLikeData();
				switching = false;
				Log.i("wxf", "dorefresh");
			}
		}
	}

	/**
	 * 我的合拍
	 */
	private void initMatchList() {
		matchRecyclerView.setLayoutManager(matchLayoutManager);

		matchAdapter = new MRecycleAdapter(context, imgLoader,defaultBitmap,isEditing);
		matchRecyclerView.setAdapter(matchAdapter);


		matchAdapter.setOnItemClickListener(new MRecycleAdapter.OnItemClickLitener() {
			@Override
			public void onItemClick(View view, int position) {
				// Taps on positions beyond the loaded list are ignored.
				if (matchList.size() > 0 && position < matchList.size()) {
					CircleShenCeStat.trackEventRes(R.string.关心_丘比特_关心_丘比特_点击合拍用户头像_昵称);
					if(ViewOnClickAction.checkPermission(R.integer.配对成功页_点击进入个人空间)){
						// On the match list, opening a profile also clears the background of the
						// row's red_label image when the row has one.
						ImageView imageView = (ImageView) view.findViewById(R.id.red_label);
						if (imageView != null && listType == MATCH_TYPE) {
							imageView.setBackgroundResource(0);
						}
						// The page from PageLoader is opened first, then receives the tapped row's
						// userId through setData.
						IPage page = PageLoader.createPage(1280175, getContext());
						CommunityLayout.main.openPage(page, 1);
						page.callMethod("setData", matchList.get(position).userId);
					}
				}
			}

			@Override
			public void onCheckChanged(boolean isChecked) {
				// The delete button follows selectedPositions. The label shows "取消全选" when checked
				// is reported and "全选" otherwise.
				setDeleteBtnEnable();
				if (isChecked) {
					allChooseText.setText("取消全选");
				} else {
					allChooseText.setText("全选");
				}
			}
		});

		matchRecyclerView.setOnLoadmoreListener(new LoadMoreRecyclerView.OnLoadmoreListener() {
			@Override
			public void onLoadMore() {
				// Posted to the handler, so the guard check and request start run later on the
				// page's thread rather than inside the listener call.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Ignored while a request is pending; otherwise the footer shows loading
						// and the page in matchPage is fetched.
						if (matchLoadable) {
							matchLoadable = false;
							matchRecyclerView.startLoadingMore();
							getMatchData();
						}
					}
				});
			}
		});
	}

	/**
	 * 心过列表
	 */
	private void initLikeList() {
		likeRecyclerView.setLayoutManager(likeLayoutManager);

		likeAdapter = new LRecycleAdapter(context, imgLoader,defaultBitmap,isEditing);
		likeRecyclerView.setAdapter(likeAdapter);

		likeAdapter.setOnItemClickListener(new LRecycleAdapter.OnItemClickLitener() {
			@Override
			public void onItemClick(View view, int position) {
				// Same bounds check as the match list, without the red_label change.
				if (likeList.size() > 0 && position < likeList.size()) {
					CircleShenCeStat.trackEventRes(R.string.关心_丘比特_关心_丘比特_点击心过用户头像_昵称);
					if(ViewOnClickAction.checkPermission(R.integer.心过列表_点击进入个人空间)) {

						IPage page = PageLoader.createPage(1280175, getContext());
						CommunityLayout.main.openPage(page, 1);
						page.callMethod("setData", likeList.get(position).userId);
					}
				}
			}

			@Override
			public void onSelectAllChanged(boolean selectAll) {
				// Same label and delete-button handling as onCheckChanged on the match list.
				setDeleteBtnEnable();
				if (selectAll) {
					allChooseText.setText("取消全选");
				} else {
					allChooseText.setText("全选");
				}
			}
		});

		likeRecyclerView.setOnLoadmoreListener(new LoadMoreRecyclerView.OnLoadmoreListener() {
			@Override
			public void onLoadMore() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Same guard as the match list's load-more: one pending like request at a
						// time through this path.
						if (likeLoadable) {
							likeLoadable = false;
							likeRecyclerView.startLoadingMore();
							getLikeData();
							Log.i("wxf", "setOnLoadmoreListener");
						}
					}
				});
			}
		});
	}


	private void switchToMatch() {
		// Taps during a tab slide or a running delete are ignored. isAnimating is cleared only
		// when the tab button animation ends.
		if (listType == MATCH_TYPE || isAnimating || deleting) {
			return;
		}
		switching = true;
		// Forced true so the dorefresh below can start a request for this list.
		matchLoadable = true;
		TongJi.trackEventById(R.integer.遇见_丘比特_配对成功页);
		// The default layout, text and icon are cleared for the slide; the end of the slide in
		// showMatchTab sets them for this tab.
		defaultLayout.setVisibility(INVISIBLE);
		showMatchTab();
		defaultText.setText("");
		defaultIcon.setImageResource(0);

		matchRecyclerView.setVisibility(VISIBLE);
		likeRecyclerView.setVisibility(INVISIBLE);

		isMatchTab = true;
		isLikeTab = false;
		listType = MATCH_TYPE;
		// With no loaded rows, the list is refreshed and its edit bar hidden. Otherwise the rows
		// already loaded are shown without a request.
		if (matchList.size() <= 0) {
			editBarMatch.setVisibility(GONE);
			dorefresh();
		} else {
			editBarMatch.setVisibility(VISIBLE);
		}
		if (isEditing) {
			editBarLike.setVisibility(GONE);
			editBarMatch.setVisibility(GONE);
		}

		// This runs after the selection is cleared, so the delete button state reflects the empty
		// selection.
		selectedPositions.clear();
		setDeleteBtnEnable();
		itemsToDelete.clear();
		selectAll = false;
		allChooseEnabled = false;
		allChooseText.setText("全选");


		// Rebinds all rows after the selection state has been reset.
		matchRecyclerView.getAdapter().notifyDataSetChanged();
		if (matchList.size() <= 0) {
			// The load-more footer is reset only when the list has no rows.
			matchRecyclerView.resetLoadingMore();
		}
	}

	private void switchToLike() {
		if (listType == LIKE_TYPE || isAnimating || deleting) {
			return;
		}
		switching = true;
		// Forced true so a refresh below can start a like request.
		likeLoadable = true;
		TongJi.trackEventById(R.integer.遇见_丘比特页_心过);
		// Unlike switchToMatch, the footer reset and edit-bar choice happen before the slide
		// starts.
		if (likeList.size() <= 0) {
			editBarLike.setVisibility(GONE);
			likeRecyclerView.resetLoadingMore();
		} else {
			editBarLike.setVisibility(VISIBLE);
		}
		defaultLayout.setVisibility(INVISIBLE);

		showLikeTab();
		defaultText.setText("");
		defaultIcon.setImageResource(0);

		matchRecyclerView.setVisibility(INVISIBLE);
		likeRecyclerView.setVisibility(VISIBLE);
		isMatchTab = false;
		isLikeTab = true;
		listType = LIKE_TYPE;
		// Same selection reset as switchToMatch, so a selection never carries over between tabs.
		selectedPositions.clear();
		setDeleteBtnEnable();
		itemsToDelete.clear();
		allChooseText.setText("全选");
		selectAll = false;
		allChooseEnabled = false;
		likeRecyclerView.getAdapter().notifyDataSetChanged();
		if (isEditing) {
			editBarLike.setVisibility(GONE);
			editBarMatch.setVisibility(GONE);
		}
		// The like list reloads based on likeFirstLoad rather than its size, so a list emptied by
		// the parent's listener is not reloaded here.
		if (likeFirstLoad) {
			dorefresh();
		}
	}

	/**
	 * 删除合拍／心过记录
	 */
	private void deleteSelected() {
		// Set first so tab switches are refused until the result has been handled.
		deleting = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject object = new JSONObject();
				try {
					// When the selection count equals the loaded list size, a fixed marker string
					// goes into obj_ids instead of the ids. Only loaded rows are counted: for
					// example, 10 loaded rows with all 10 selected send the marker even while
					// load-more is still enabled.
					if (listType == MATCH_TYPE) {
						if (matchList.size() == selectedPositions.size()) {
							object.put("obj_ids", "each_all");
						} else {
							object.put("obj_ids", selectedIds);
						}

					} else {
						if (likeList.size() == selectedPositions.size()) {
							object.put("obj_ids", "my_all");
						} else {
							object.put("obj_ids", selectedIds);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Blocking call on this background thread; a null result is treated as failure on
				// the handler.
				final PageDataInfo.EditTagInfo result = ServiceUtils.cleanCupidList(object);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// deleting is cleared before any outcome, so tabs unlock on failure too.
						// Only result.changed leads to onDeleteFinished; otherwise the result's
						// tips text is shown.
						deleting = false;
						if (result == null) {
							DialogUtils.showTips(context, "删除失败", 0, 0);
						} else {
							if (result.changed) {
								onDeleteFinished();
							} else {
								DialogUtils.showTips(context, result.tips + "", 0, 0);
							}
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Applies a successful delete on the page's thread. It notifies the parent through
	 * refreshListener, then either closes this page when every loaded row was selected or removes
	 * the rows in place, and finally resets the selection state.
	 */
	private void onDeleteFinished() {
		if (listType == MATCH_TYPE) {
			// The listener receives selectAll, not the size comparison below, as its all-deleted
			// flag.
			if (refreshListener != null)
				refreshListener.onRefresh(MATCH_TYPE, selectAll); // 刷新列表
			// Every loaded row selected: the list is emptied and this page is closed.
			if (matchList.size() == selectedPositions.size()) {
				// 合拍列表全部删除
				matchList.removeAll(itemsToDelete);
				CommunityLayout.main.closePage(this);
			} else {
				// For each selected position, the adapter is told that item was removed and that
				// items from it to the current end changed. With 10 loaded rows and positions 2
				// and 5, it sends removed(2), changed(2, 8), removed(5), changed(5, 5). The list
				// itself is trimmed afterwards by removeAll.
				for (int i = 0; i < selectedPositions.size(); i++) {
					matchRecyclerView.getAdapter().notifyItemRemoved(selectedPositions.get(i));
					matchRecyclerView.getAdapter().notifyItemRangeChanged(selectedPositions.get(i), matchList.size() - selectedPositions.get(i));
				}
				matchList.removeAll(itemsToDelete);
			}
			matchRecyclerView.finishLoadingMore();
			// After a select-all delete, load-more is turned off for this list.
			if (selectAll) {
				matchRecyclerView.setHasMore(false);
			}
			// The select-all label is dimmed and disabled when no rows remain.
			if (matchList.size() <= 0) {
				allChooseText.setAlpha(0.6f);
				allChooseText.setEnabled(false);
			} else {
				allChooseText.setAlpha(1.0f);
				allChooseText.setEnabled(true);
			}
		} else {
			if (refreshListener != null)
				refreshListener.onRefresh(LIKE_TYPE, selectAll); // 刷新列表
			if (likeList.size() == selectedPositions.size()) {
				// 心过列表全部删除
				likeList.removeAll(itemsToDelete);
				CommunityLayout.main.closePage(this);
			} else {
				for (int i = 0; i < selectedPositions.size(); i++) {
					likeRecyclerView.getAdapter().notifyItemRemoved(selectedPositions.get(i));
					likeRecyclerView.getAdapter().notifyItemRangeChanged(selectedPositions.get(i), likeList.size() - selectedPositions.get(i));
				}
				likeList.removeAll(itemsToDelete);
			}
			likeRecyclerView.finishLoadingMore();
			if (selectAll) {
				likeRecyclerView.setHasMore(false);
			}
			if (likeList.size() <= 0) {
				allChooseText.setAlpha(0.6f);
				allChooseText.setEnabled(false);
			} else {
				allChooseText.setAlpha(1.0f);
				allChooseText.setEnabled(true);
			}
		}
		// Selection state is reset for the next round. setDeleteBtnEnable runs last so it sees the
		// empty selection and disables the button.
		selectedPositions.clear();
		itemsToDelete.clear();
		allChooseText.setText("全选");
		allChooseEnabled = false;
		selectAll = false;
		setDeleteBtnEnable();
	}

	public void setrefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 请求我的合拍列表数据
	 */
	public void getMatchData() {
		executor.submit(new Runnable() {
			@Override
			public void run() {
				// The page number is read when the task runs on the pool, not when getMatchData is
				// called. It is sent, then compared with matchPage on the handler to detect a
				// refresh that happened in the meantime.
				final int requestPage = matchPage;
				JSONObject object = new JSONObject();
				try {
					object.put("page", requestPage);
					System.out.println("page---" + matchPage);
					object.put("page_size", pageSize);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Blocking network call. null is treated below as a network failure and an empty
				// list as no more data.
				final ArrayList<CupidMatchListData> results = ServiceUtils.getEachLikers(object);

				handler.post(new Runnable() {
					@Override
					public void run() {
						// Once onClose has shut the pool down, late results do nothing.
						if (executor.isShutdown()) return;
						// Three outcomes. If the match tab is no longer active, the result is
						// dropped and the guard reopened. If a refresh is pending and the page
						// differs, for example page 3 was loading when dorefresh reset matchPage
						// to 1, the request is made again and the guard stays closed. Otherwise
						// the result is applied.
						if (!isMatchTab) matchLoadable = true;
						else if (isRefreshing && requestPage != matchPage) getMatchData();
						else {
							// Both the page list and the adapter's list are cleared, because they
							// are separate objects until the first non-empty page joins them.
							// completeListener is told the refresh finished.
							if (isRefreshing) {
								matchList.clear();
								matchAdapter.items.clear();
								isRefreshing = false;
								if (completeListener != null) {
									completeListener.onComplete();
								}
							}
							if (results == null || results.size() <= 0) {
								// 列表中无数据
								if (results == null) {
									DialogUtils.showTips(context, "当前网络不给力，请稍后再试", 0, 0);
								}
								// First load with nothing loaded: the default layout appears after
								// 500 ms, the select-all label is dimmed, and the match edit bar
								// is hidden whether or not editing. Otherwise the adapter's checks
								// are disabled.
								if (matchFirstLoad && matchList.size() <= 0) {
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											defaultLayout.setVisibility(VISIBLE);
										}
									}, 500);
									allChooseText.setAlpha(0.6f);
									allChooseText.setEnabled(false);
									if (isEditing) {
										editBarLike.setVisibility(GONE);
										editBarMatch.setVisibility(GONE);
									}
									editBarMatch.setVisibility(GONE);
								} else {
									matchAdapter.setCheckEnabled(false);
								}

								// Any empty or failed page turns load-more off until dorefresh
								// calls setHasMore(true) again.
								matchRecyclerView.setHasMore(false);
								matchRecyclerView.finishLoadingMore();
								matchLoadable = true;
							} else {
								matchRecyclerView.setLoadTexVISI();
								matchRecyclerView.finishLoadingMore();
								defaultLayout.setVisibility(INVISIBLE);
								allChooseText.setAlpha(1.0f);
								allChooseText.setEnabled(true);
								// The edit bar appears only outside editing and not during a tab
								// slide, while animateMatchBars or animateLikeBars set its
								// visibility.
								if (!isEditing && !isAnimating) {
									editBarMatch.setVisibility(VISIBLE);
								}

								matchFirstLoad = false;

								// The page advances only on a non-empty result, for example from 1
								// to 2 after the first page.
								matchPage++;
								NotificationDataUtils.getInstance().clearNotice4();
								matchList.addAll(results);
								// With selectAll on, the selection is rebuilt to cover every
								// loaded index; for example, 20 rows give 0 to 19.
								if (selectAll) {
									selectedPositions.clear();
									for (int i = 0; i < matchList.size(); i++) {
										selectedPositions.add(i);
									}
								}

								// From here the adapter and the page share one list object.
								matchAdapter.items = matchList;

								matchRecyclerView.getAdapter().notifyDataSetChanged();

								matchLoadable = true;
								if (!isAnimating) {

								}
							}
						}
					}
				});
			}
		});

	}

	/**
	 * 请求心过列表
	 */
	public void getLikeData() {
		Log.i("wxf", "getLikeData");
		executor.submit(new Runnable() {
			@Override
			public void run() {
				// Same capture-and-compare of the page number as getMatchData, using likePage.
				final int requestPage = likePage;
				JSONObject object = new JSONObject();
				try {
					object.put("page", requestPage);
					System.out.println("page---" + likePage);
					object.put("page_size", pageSize);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The like list uses its own ServiceUtils call; null and empty results are treated
				// as in getMatchData.
				final ArrayList<CupidMatchListData> results = ServiceUtils.getCupidMatchList(object);

				handler.post(new Runnable() {
					@Override
					public void run() {
						if (executor.isShutdown()) return;
						// Same three outcomes as getMatchData, keyed on isLikeTab and likePage.
						if (!isLikeTab) likeLoadable = true;
						else if (isRefreshing && requestPage != likePage) getLikeData();
						else {
							if (isRefreshing) {
								Log.i("wxf", "refreshed--");
								likeList.clear();
								likeAdapter.dataList.clear();
								isRefreshing = false;
								if (completeListener != null) {
									completeListener.onComplete();
								}
							}
							if (results == null || results.size() <= 0) {
								// 无数据
								if (results == null) {
									DialogUtils.showTips(context, "当前网络不给力，请稍后再试", 0, 0);
								}
								if (likeFirstLoad && likeList.size() <= 0) {
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											defaultLayout.setVisibility(VISIBLE);
										}
									}, 500);
									allChooseText.setAlpha(0.6f);
									allChooseText.setEnabled(false);
									if (isEditing) {
										editBarLike.setVisibility(GONE);
										editBarMatch.setVisibility(GONE);
									}
									editBarLike.setVisibility(GONE);
								} else {
									// With rows already loaded, an empty page disables the like
									// adapter's select-all.
									likeAdapter.setSelectAllEnabled(false);
								}
								likeRecyclerView.setHasMore(false);
								likeRecyclerView.finishLoadingMore();
								Log.i("wxf", "loadingMoreFinish-false");
								likeLoadable = true;
							} else {
								likeRecyclerView.setLoadTexVISI();
								likeRecyclerView.finishLoadingMore();
								defaultLayout.setVisibility(INVISIBLE);
								allChooseText.setAlpha(1.0f);
								allChooseText.setEnabled(true);
								// Unlike the match list, the edit bar is shown even during a tab
								// slide.
								if (!isEditing) {
									editBarLike.setVisibility(VISIBLE);
								}

								likeFirstLoad = false;
								likePage++;
								// New indices are counted from the old size. For example, with 10
								// rows loaded and 10 more arriving, allChooseEnabled appends
								// positions 10 to 19 to the selection.
								int dataSize = likeList.size();
								likeList.addAll(results);
								likeAdapter.dataList = likeList;

								if (allChooseEnabled) {
									for (int i = dataSize; i < (results.size() + dataSize); i++) {
										selectedPositions.add(i);
									}
								}

								likeRecyclerView.getAdapter().notifyDataSetChanged();

								likeLoadable = true;
								if (!isAnimating) {

								}
							}
						}
					}
				});
			}
		});
	}

	public LoadMoreRecyclerView getmMRecyclerView() {
		return matchRecyclerView;
	}

	public LoadMoreRecyclerView getmLRecyclerView() {
		return likeRecyclerView;
	}


	void showLikeTab() {
		// Blocks tab switches until the tab-button animation below ends.
		isAnimating = true;

		// The like list slides in from screenWidth pixels while the match list slides out to
		// -screenWidth, both over 500 ms. fillAfter false returns both views to their layout
		// positions; the caller has already set visibility.
		TranslateAnimation likeAnimationIn = new TranslateAnimation(screenWidth, 0, 0, 0);
		likeAnimationIn.setDuration(500);
		likeAnimationIn.setFillAfter(false);
		likeRecyclerView.startAnimation(likeAnimationIn);

		TranslateAnimation matchAnimationOut = new TranslateAnimation(0, -screenWidth, 0, 0);
		matchAnimationOut.setDuration(500);
		matchAnimationOut.setFillAfter(false);
		matchRecyclerView.startAnimation(matchAnimationOut);
		// The edit bars slide only outside editing.
		if (!isEditing) animateLikeBars();
		likeAnimationIn.setAnimationListener(new TranslateAnimation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// After the slide, the default text and icon are set for this tab, and the default
				// layout is shown only when likeList is empty.
				defaultText.setText("你还没有心过别人");
				defaultIcon.setImageResource(R.drawable.like_icon);
				if (likeList.size() <= 0) {
					defaultLayout.setVisibility(VISIBLE);
					allChooseText.setAlpha(0.6f);
					allChooseText.setEnabled(false);
					if (isEditing) {
						editBarLike.setVisibility(GONE);
						editBarMatch.setVisibility(GONE);
					}
				} else {
					defaultLayout.setVisibility(INVISIBLE);
					allChooseText.setAlpha(1.0f);
					allChooseText.setEnabled(true);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		// The like button is hidden while the match button slides right by its own width. At the
		// end the backgrounds are swapped, the like button is shown again, and isAnimating is
		// cleared.
		likeButtonArea.setVisibility(INVISIBLE);
		TranslateAnimation likeButtonAnimation = new TranslateAnimation(0, matchButtonArea.getWidth(), 0, 0);
		likeButtonAnimation.setDuration(500);
		likeButtonAnimation.setFillAfter(false);
		matchButtonArea.startAnimation(likeButtonAnimation);
		likeButtonAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				likeButtonArea.setBackgroundResource(R.drawable.match_check_btn);
				likeButtonArea.setVisibility(VISIBLE);
				matchButtonArea.setBackgroundResource(R.drawable.match_uncheck_btn);

				isAnimating = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	void showMatchTab() {
		isAnimating = true;
		Log.i("mMRecyclerView", "mMRecyclerView.getWidth():" + screenWidth);
		// Mirror of showLikeTab: the like list slides out to the right and the match list comes in
		// from -screenWidth.
		TranslateAnimation likeAnimationOut = new TranslateAnimation(0, screenWidth, 0, 0);
		likeAnimationOut.setDuration(500);
		likeAnimationOut.setFillAfter(false);
		likeRecyclerView.startAnimation(likeAnimationOut);

		TranslateAnimation matchAnimationIn = new TranslateAnimation(-screenWidth, 0, 0, 0);
		matchAnimationIn.setDuration(500);
		matchAnimationIn.setFillAfter(false);
		matchRecyclerView.startAnimation(matchAnimationIn);
		if (!isEditing) animateMatchBars();

		likeAnimationOut.setAnimationListener(new TranslateAnimation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				defaultText.setText("你还没有合拍的人");
				defaultIcon.setImageResource(R.drawable.match_icon);
				if (matchList.size() <= 0) {
					defaultLayout.setVisibility(VISIBLE);
					allChooseText.setAlpha(0.6f);
					allChooseText.setEnabled(false);
					if (isEditing) {
						editBarLike.setVisibility(GONE);
						editBarMatch.setVisibility(GONE);
					}
				} else {
					allChooseText.setAlpha(1.0f);
					allChooseText.setEnabled(true);
					defaultLayout.setVisibility(INVISIBLE);
				}

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		// The match button slides back from its width to 0. Backgrounds are swapped when the slide
		// starts, and isAnimating is cleared when it ends.
		TranslateAnimation matchButtonAnimation = new TranslateAnimation(matchButtonArea.getWidth(), 0, 0, 0);
		matchButtonAnimation.setDuration(500);
		matchButtonAnimation.setFillAfter(false);
		matchButtonArea.startAnimation(matchButtonAnimation);
		matchButtonAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				matchButtonArea.setBackgroundResource(R.drawable.match_check_btn);
				likeButtonArea.setBackgroundResource(R.drawable.match_uncheck_btn);
				likeButtonArea.setVisibility(INVISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				likeButtonArea.setVisibility(VISIBLE);
				isAnimating = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	private void animateMatchBars() {
		// The like bar slides right by its own width (1f relative to self) and the match bar comes
		// in from -1f. Each bar is animated only when its list has rows; otherwise it is hidden at
		// once.
		TranslateAnimation likeOut = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1f,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
		likeOut.setDuration(500);
		likeOut.setFillAfter(false);
		if (likeList.size() > 0) {
			editBarLike.startAnimation(likeOut);
			editBarLike.setVisibility(VISIBLE);
		} else {
			editBarLike.setVisibility(GONE);
		}
		likeOut.setAnimationListener(new TranslateAnimation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// After the like bar leaves, it is hidden and the match bar is shown if the match
				// list has rows.
				editBarLike.setVisibility(GONE);
				if (matchList.size() > 0) {
					editBarMatch.setVisibility(VISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		TranslateAnimation matchIn = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, -1f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
		matchIn.setDuration(500);
		matchIn.setFillAfter(false);
		if (matchList.size() > 0) {
			editBarMatch.startAnimation(matchIn);
			editBarMatch.setVisibility(VISIBLE);
		} else {
			editBarMatch.setVisibility(GONE);
		}
	}

	private void animateLikeBars() {
		// The match bar slides left by its own width. When it ends, it is hidden and the like bar
		// shown if the like list has rows.
		TranslateAnimation matchOut = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1f,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
		matchOut.setDuration(500);
		matchOut.setFillAfter(false);
		if (matchList.size() > 0) {
			editBarMatch.startAnimation(matchOut);
			editBarMatch.setVisibility(VISIBLE);
		} else {
			editBarMatch.setVisibility(GONE);
		}

		matchOut.setAnimationListener(new TranslateAnimation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				editBarMatch.setVisibility(GONE);
				if (likeList.size() > 0) {
					editBarLike.setVisibility(VISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		// The like bar comes in from screenWidth pixels, not a relative offset.
		TranslateAnimation likeIn = new TranslateAnimation(screenWidth, 0f, 0, 0);
		if (firstSlide) {
			likeIn.setDuration(475);
		} else {
			likeIn.setDuration(500);
		}
		firstSlide = false;
		likeIn.setFillAfter(false);

		if (likeList.size() > 0) {
			editBarLike.startAnimation(likeIn);
			editBarLike.setVisibility(VISIBLE);
		} else {
			// With an empty like list, the slide starts only while likeFirstLoad is true, but the
			// bar ends GONE in both cases.
			if (likeFirstLoad) {
				editBarLike.startAnimation(likeIn);
				editBarLike.setVisibility(VISIBLE);
			}
			editBarLike.setVisibility(GONE);
		}
	}

	public void scrollToTop() {
		if (listType == MATCH_TYPE) {
			// Long jumps are cut short first. If the first visible row is 30, the list jumps to
			// row 4 and then smooth-scrolls the remaining four rows to 0.
			if (matchLayoutManager.findFirstVisibleItemPosition() > 4) {
				matchRecyclerView.scrollToPosition(4);
			}
			matchRecyclerView.smoothScrollToPosition(0);
		} else {
			if (likeLayoutManager.findFirstVisibleItemPosition() > 4) {
				likeRecyclerView.scrollToPosition(4);
			}
			likeRecyclerView.smoothScrollToPosition(0);
		}
	}

	public void setRefreshComplete(OnCompleteListener onComplete) {
		this.completeListener = onComplete;
	}

	/**
	 * Dispatches every click set up in initView by view id.
	 */
	class MyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The finish button closes this page.
			if (id == R.id.finish_edit) {
				//完成
				CommunityLayout.main.closePage(MatchLikeListPage.this);
			} else if (id == R.id.all_choose) {
				//全选
				if (isEditing) {
					if (allChooseText.getText().equals("全选")) {
						selectedPositions.clear();
						selectAll = true;
						allChooseEnabled = true;
						if (listType == MATCH_TYPE) {
							// Every loaded index is added to the selection. Rows without a bound
							// view holder return null, and the exception is caught, so only bound
							// rows' checkboxes are set directly.
							for (int i = 0; i < matchList.size(); i++) {
								selectedPositions.add(i);
								try {
									((MRecycleAdapter.MyViewHolder) matchRecyclerView.findViewHolderForAdapterPosition(i)).checkbox.setChecked(true);
									CommunityLayout.skinPackageManager.applyDrawable(((MRecycleAdapter.MyViewHolder) matchRecyclerView.findViewHolderForAdapterPosition(i)).checkbox, R.drawable.cupid_check_btn_check);
								} catch (Exception e) {
								}
							}
						} else {
							for (int i = 0; i < likeList.size(); i++) {
								selectedPositions.add(i);
								try {
									((LRecycleAdapter.MyViewHolder) likeRecyclerView.findViewHolderForAdapterPosition(i)).checkBox.setChecked(true);
									CommunityLayout.skinPackageManager.applyDrawable(((LRecycleAdapter.MyViewHolder) likeRecyclerView.findViewHolderForAdapterPosition(i)).checkBox, R.drawable.cupid_check_btn_check);
								} catch (Exception e) {
								}
							}
						}

						// The delete button is set here directly rather than through
						// setDeleteBtnEnable.
						deleteButton.setAlpha(1.0f);
						deleteButton.setEnabled(true);
						allChooseText.setText("取消全选");
					} else {
						// Clearing resets both flags and the selection. Bound rows get the
						// unchecked background through setBackgroundResource, not the skin manager
						// used when checking.
						selectAll = false;
						allChooseEnabled = false;
						selectedPositions.clear();
						if (listType == MATCH_TYPE) {
							for (int i = 0; i < matchList.size(); i++) {
								try {
									((MRecycleAdapter.MyViewHolder) matchRecyclerView.findViewHolderForAdapterPosition(i)).checkbox.setChecked(false);
									((MRecycleAdapter.MyViewHolder) matchRecyclerView.findViewHolderForAdapterPosition(i)).checkbox.setBackgroundResource(R.drawable.cupid_check_btn_uncheck);
								} catch (Exception e) {
								}
							}
						} else {
							for (int i = 0; i < likeList.size(); i++) {
								try {
									((LRecycleAdapter.MyViewHolder) likeRecyclerView.findViewHolderForAdapterPosition(i)).checkBox.setChecked(false);
									((LRecycleAdapter.MyViewHolder) likeRecyclerView.findViewHolderForAdapterPosition(i)).checkBox.setBackgroundResource(R.drawable.cupid_check_btn_uncheck);
								} catch (Exception e) {
								}
							}
						}
						deleteButton.setAlpha(0.3f);
						deleteButton.setEnabled(false);
						allChooseText.setText("全选");
					}
				}
			} else if (id == R.id.match_btn_area) {
				//切换合拍列表
				switchToMatch();
				CircleShenCeStat.trackEventRes(R.string.关心_丘比特_关心_丘比特_点击合拍);
			} else if (id == R.id.like_btn_area) {
				//切换心过列表
				switchToLike();
				CircleShenCeStat.trackEventRes(R.string.关心_丘比特_关心_丘比特_点击心过);
			} else if (id == R.id.right_txt_match || id == R.id.right_txt_like) {
				//编辑列表
				if (id == R.id.right_txt_match) {
					CircleShenCeStat.trackEventRes(R.string.关心_丘比特_关心_丘比特_点击编辑合拍);
				} else {
					CircleShenCeStat.trackEventRes(R.string.关心_丘比特_关心_丘比特_点击编辑心过);
				}
				// The edit page opens on the same list. Its constructor already sets isEditing, so
				// setIsEidting(true) mainly switches its bars and re-runs dorefresh.
				final MatchLikeListPage editPage = new MatchLikeListPage(context, true, listType);
				editPage.setIsEidting(true);
				editPage.setrefreshListener(new RefreshListener() {
					@Override
					public void onRefresh(int type, boolean allDeleted) {
						//type为删除哪个列表
						if (!allDeleted) {
							dorefresh(type);
						} else {
							if (type == MATCH_TYPE) {
								//如果合拍列表全删，合拍列表置空
								matchList.clear();
								if (type == listType){
									editBarMatch.setVisibility(GONE);
								}
								defaultLayout.setVisibility(VISIBLE);
								matchAdapter.items = matchList;
								// Child views are removed before the adapter is notified of the
								// empty list.
								matchRecyclerView.removeAllViews();
								matchRecyclerView.getAdapter().notifyDataSetChanged();
							} else {
								//如果心过列表全删，心过列表置空
								likeList.clear();
								if (type == listType){
									editBarLike.setVisibility(GONE);
								}
								defaultLayout.setVisibility(VISIBLE);
								likeAdapter.dataList = likeList;
								likeRecyclerView.removeAllViews();
								likeRecyclerView.getAdapter().notifyDataSetChanged();
							}
						}
					}
				});
				// Shown as a popup over this page; this page keeps its state for the listener
				// above.
				CommunityLayout.main.popupPage(editPage, true);

			} else if (id == R.id.deleteBtn) {
				//删除
				CustomAlertDialog alertDialog = new CustomAlertDialog(context, null);
				alertDialog.setConfirmMode(true);
				// The message names the active list.
				alertDialog.setMessage("", listType == MATCH_TYPE ? "确定删除这些合拍记录吗？"
						: "确定删除这些心过记录吗？");
				alertDialog.setEnsureButton(MatchLikeListPage.this.getContext().getString(R.string.ensure),
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								// With an empty selection, confirming does nothing.
								final boolean hasSelection = selectedPositions.size() > 0;
								if (hasSelection) {
									itemsToDelete.clear();
									selectedIds = "";
									// The nested loop adds each selected position that falls
									// inside the active list, in the order of selectedPositions.
									for (int i = 0; i < selectedPositions.size(); i++) {
										for (int j = 0; j < (listType == MATCH_TYPE ? matchList.size() : likeList.size()); j++) {
											if (selectedPositions.get(i) == j) {
												itemsToDelete.add(listType == MATCH_TYPE ? matchList.get(j) : likeList.get(j));
											}
										}
									}

									// Ids are joined with commas and no trailing comma. For
									// example, selected positions 1 and 4 give the id at 1, a
									// comma, then the id at 4. The count comes from itemsToDelete
									// and the order from selectedPositions.
									if (listType == MATCH_TYPE) {
										for (int i = 0; i < itemsToDelete.size(); i++) {
											if (i < itemsToDelete.size() - 1) {
												selectedIds += matchList.get(selectedPositions.get(i)).userId + ",";
											} else {
												selectedIds += matchList.get(selectedPositions.get(i)).userId;
											}
										}
									} else {
										for (int i = 0; i < itemsToDelete.size(); i++) {
											if (i < itemsToDelete.size() - 1) {
												selectedIds += likeList.get(selectedPositions.get(i)).userId + ",";
											} else {
												selectedIds += likeList.get(selectedPositions.get(i)).userId;
											}
										}
									}
									deleteSelected();
								}
							}
						});
				// Cancel does nothing in its own handler.
				alertDialog.setCancelButton("取消", new OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
				alertDialog.show();
			}
		}
	}

	/**
	 * type is MATCH_TYPE or LIKE_TYPE, and isAll carries selectAll at the time of the delete.
	 */
	public interface RefreshListener {
		void onRefresh(int type, boolean isAll);
	}

	@Override
	public void onClose() {
		// The bitmap and image loader shared with both adapters are released here.
		if (defaultBitmap!=null)defaultBitmap.recycle();
		imgLoader.close();
		isEditing = false;
		// selectAll and selectedPositions are static, so clearing them here also clears them for
		// any other instance of this page.
		selectAll = false;
		if (handler != null){
			// Posted callbacks are removed before the pool is shut down. A task that finishes
			// afterwards can still post, and its handler then sees isShutdown and returns.
			handler.removeCallbacksAndMessages(null);
		}
		selectedPositions.clear();
		executor.shutdownNow();
		super.onClose();
	}
}
