/*
 * Shows the members of one circle in a pull-up list, loads them from the server on a background
 * thread, and lets the user pin, unpin or remove members, open a search popup and jump by initial
 * letter. getCircleMembers stores the circle id, builds the views and listeners through loadPids,
 * then starts the first fetch. The fetch thread orders the result through memberSort and posts
 * back to the handler, which fills allMembers, the container the adapter reads. Each member action
 * asks memberSort for the new order, refills allMembers in place and rebuilds the side letter bar
 * from memberSort's index letters.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendbytag.CircleMemberSearchPage;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.ctrls.SideTagBar;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 圈成员管理页面
 */
public class CircleMemberV151 extends BasePage {
	/**
	 * Bound to the looper of the thread that builds the page; the fetch thread and the sort
	 * progress callback post their view updates through it.
	 */
	private Handler handler = new Handler();  //主UI线程
	/**
	 * Advanced only by setMemberListData when a non-empty list arrives, and getMember only calls
	 * the server while it is 1, so after a good first page it is 2 and later pull-ups post no
	 * data.
	 */
	private int pageNo = 1;  //向服务端请求数据的页码
	private PullupRefreshListview listView; //圈成员列表view
	/**
	 * Written by the fetch thread and read in the runnable it posts; if the request throws before
	 * assignment on the first fetch it stays null, which the UI side reports as a load failure.
	 */
	private CircleInfo.CircleMemberContainer fetchedContainer = null; //从服务请求到的圈成员信息
	/**
	 * The adapter holds this same container, so its memberList is cleared and refilled in place,
	 * followed by notifyDataSetChanged, rather than being replaced.
	 */
	private CircleInfo.CircleMemberContainer allMembers; //包含所有圈成员信息的容器,用于listView适配器CircleMemberListV151Adapter中
	/**
	 * Checked by the pull-up listener before another fetch; setMemberListData sets it back to true
	 * after each result.
	 */
	private boolean canLoadMore = true;
	/**
	 * Set to the container's pinnedCount after a good first page and to 0 for any other result.
	 */
	private int lastLoadSize = 0;
	private CircleMemberListV151Adapter memberAdapter;

	/**
	 * Reused as scratch: it holds the root frame's params, then the loading row's, then the side
	 * bar's, and setTagList replaces it whenever it resizes the bar.
	 */
	private FrameLayout.LayoutParams layoutParams;

	private LinearLayout loadingLayout;
	private TextView percentText;
	private ImageView backButton;
	private String circleId;
	/**
	 * -2 and -1 are the values of Android's ViewGroup.LayoutParams WRAP_CONTENT and MATCH_PARENT.
	 */
	private static final int WRAP_CONTENT = -2;
	private static final int MATCH_PARENT = -1;
	private static final int PAGE_SIZE = 2000;  //一次请求的人数量
	private FrameLayout contentLayout;
	private RelativeLayout sideBarLayout;
	private SideTagBar sideTagBar;
	public CircleMemberSort memberSort;  //圈成员排序类
	/**
	 * Refreshed from memberSort's top and normal lists after the first load and after each member
	 * action.
	 */
	private List<CircleInfo.CircleMemberInfo> topMembers;  //置顶人员
	private List<CircleInfo.CircleMemberInfo> bottomMembers;  //普通人员
	private List<CircleInfo.CircleMemberInfo> sortedMembers; //排序后数据
	/**
	 * The same list object is handed to SideTagBar and refilled in setTagList; it is empty while
	 * initViews runs.
	 */
	private List<String> tagList;
	private Button searchButton;
	/**
	 * When search opens it is pointed at allMembers, so from then on both fields name one
	 * container.
	 */
	private CircleInfo.CircleMemberContainer filteredContainer;  //用于搜索页面的成员名单容器

	/**
	 * Every collection is created before initViews because the adapter, the side bar height and
	 * SideTagBar read them there; initListeners must run after, as it attaches to views initViews
	 * creates.
	 */
	private void loadPids(Context context) {
		allMembers = new CircleInfo.CircleMemberContainer();
		allMembers.memberList = new ArrayList<>();
		topMembers = new ArrayList<>();
		bottomMembers = new ArrayList<>();
		memberSort = new CircleMemberSort();
		tagList = new ArrayList<>();
		filteredContainer = new CircleInfo.CircleMemberContainer();
		filteredContainer.memberList = new ArrayList<>();
		initViews(context);
		initListeners(context);
	}

    /**
     * 初始化各种 view
     *
     * @param context 上下文
     */
	private void initViews(Context context) {
		this.setBackgroundColor(0xfff0f0f0);

		// The root frame stacks the vertical title-and-list column, the loading text and the
		// right-hand letter bar on top of one another.
		FrameLayout frameLayout = new FrameLayout(context);
		layoutParams = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
		this.addView(frameLayout, layoutParams);

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

		linearLayout.setOrientation(LinearLayout.VERTICAL);
		frameLayout.addView(linearLayout);

		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);

		//标题栏
		RelativeLayout relativeLayout = new RelativeLayout(context);
		relativeLayout.setBackgroundResource(R.drawable.framework_top_bar_bg);
		linearLayout.addView(relativeLayout, layoutParams1);

		//标题栏的左侧返回按钮
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		layoutParams2 = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backButton = new ImageView(context);
		backButton.setImageResource(R.drawable.framework_back_btn);
		relativeLayout.addView(backButton, layoutParams2);

		//标题栏的中间标题文字
		layoutParams2 = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView textView1 = new TextView(context);
		textView1.setText("成员管理");
		textView1.setTextColor(0xff666666);
		textView1.setTextSize(android.util.TypedValue.COMPLEX_UNIT_DIP, 16);
		relativeLayout.addView(textView1, layoutParams2);

		LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(MATCH_PARENT, Utils.toPixel(80));
		layoutParams3 = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);

		listView = new PullupRefreshListview(context);
		listView.setDivider(null);
		listView.setLayoutParams(layoutParams3);
		listView.setBackgroundColor(0xfff0f0f0);
		listView.setVerticalScrollBarEnabled(false);
		linearLayout.addView(listView);

		//为了能有个搜索框
		AbsListView.LayoutParams layoutParams4 = new AbsListView.LayoutParams(MATCH_PARENT, Utils.toPixel(80));
		LinearLayout lineLayout = new LinearLayout(context);
		lineLayout.setBackgroundColor(0xfff0f0f0);
		lineLayout.setLayoutParams(layoutParams4);
		// The header row takes list position 0, so a member at index i in allMembers sits at list
		// row i + 1.
		listView.addHeaderView(lineLayout);
		searchButton = new Button(context);
		AbsListView.LayoutParams layoutParams5 = new AbsListView.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
		searchButton.setText("搜索");
		lineLayout.addView(searchButton, layoutParams3);

		//圈成员列表
		memberAdapter = new CircleMemberListV151Adapter(context, allMembers, circleId);
		listView.setAdapter(memberAdapter);

		//加载进度提示
		layoutParams = new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
		loadingLayout = new LinearLayout(context);
		layoutParams.topMargin = Utils.toPixel(316);
		loadingLayout.setGravity(Gravity.CENTER);
		loadingLayout.setLayoutParams(layoutParams);
		frameLayout.addView(loadingLayout);
		loadingLayout.setVisibility(View.VISIBLE);

		percentText = new TextView(context);
		LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		layoutParams6.gravity = Gravity.CENTER;
		percentText.setTextColor(0xffcccccc);
		loadingLayout.addView(percentText, layoutParams6);
		percentText.setText("加载中...");

		// With tagList still empty the bar starts at zero height and hidden; setTagList sizes it
		// once letters exist.
		layoutParams = new FrameLayout.LayoutParams(Utils.toPixel(40), Utils.toPixel(tagList.size() * 50));
		sideBarLayout = new RelativeLayout(context);
		layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		sideBarLayout.setLayoutParams(layoutParams);
		frameLayout.addView(sideBarLayout);
		sideBarLayout.setVisibility(View.INVISIBLE);

		//右侧首字母列表栏
		sideTagBar = new SideTagBar(context, tagList);
		layoutParams2 = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		sideBarLayout.addView(sideTagBar, layoutParams2);
		// Row actions from the adapter pass the row's item index, which onMemberAction uses as an
		// index into memberSort's lists.
		memberAdapter.setOnClickManagerListener(new CircleMemberListV151Adapter.OnClickManagerListener() {
			@Override
			public void onMemberStateChanged(int item, int code, int position) {
				onMemberAction(item, code, position);
			}
		});
	}

	//事件监听
	private void initListeners(Context context) {
		//上拉刷新监听器，当listView最底部上拉时会触发
		listView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
			@Override
			public void onLoadMore() {
				// getMember starts the background request before startLoading shows the footer;
				// the posted result calls finishLoading.
				if (canLoadMore) {
					getMember();
					listView.startLoading();
				}
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommunityLayout.instance.onBack();
			}
		});

		memberSort.setOnCompareListener(new CircleMemberSort.OnCompareListener() {
			@Override
			public void onProgress(final int current) {
				// onProgress can arrive on the fetch thread while sortWithPinned runs, so the
				// percent text is set through the handler.
				handler.post(new Runnable() {
					@Override
					public void run() {
						percentText.setText(current + "%");
					}
				});
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// filteredContainer then shares allMembers' container, so the list the adapter
				// shows is refilled here with the pinned members followed by the normal ones.
				if (allMembers != null) {
					filteredContainer = allMembers;
				}
				if (filteredContainer.memberList != null || filteredContainer.memberList.size() > 0) {
					filteredContainer.memberList.removeAll(filteredContainer.memberList);
				}
				filteredContainer.memberList.addAll(memberSort.getTopList());
				filteredContainer.memberList.addAll(memberSort.getNormalList());
				IPage page = PageLoader.createPage(1282018, getContext());
				page.callMethod("setAllMemberList", allMembers, circleId);
				page.callMethod("setOnClickManagerListener", new CircleMemberSearchPage.OnClickManagerListener() {
					@Override
					public void onManage(CircleInfo.CircleMemberInfo info, int code, int position) {
						// The search page passes a member, not a row. It is mapped to its index in
						// the sort result, which onMemberAction then uses as an index into the
						// sorter's lists.
						onMemberAction(memberSort.getResultList().indexOf(info), code, position);//根据info传POSITION
					}
				});
				page.callMethod("setOnClickCancelListener", new CircleMemberSearchPage.OnClickCancelListener() {
					@Override
					public void onCancel() {
						// On cancel the list shown is reset to memberSort's full result order and
						// the adapter refreshed.
						if (allMembers.memberList != null)
							allMembers.memberList.removeAll(allMembers.memberList);
						allMembers.memberList.addAll(memberSort.getResultList());
						memberAdapter.notifyDataSetChanged();
					}
				});
				CommunityLayout.instance.showPopup(page);
			}
		});

		sideTagBar.setOnTouchBarLisstener(new SideTagBar.OnTouchBarListener() {
			@Override
			public void onLetterTouch(String letter, int position, boolean isUser) {
				if (isUser) {
					// Position 0 scrolls to the top, where the search header is; other letters
					// find the member findMember returns in allMembers and add 1 for the header,
					// so a member at index 5 selects row 6, and a member not in the list gives -1
					// + 1 = row 0.
					if (position == 0) {
						listView.setSelectionFromTop(0, 0);
					}else {
						listView.setSelectionFromTop(allMembers.memberList.indexOf(memberSort.findMember(letter)) + 1, 0);
					}
				}
			}
		});
	}

	private void getMember() {
		// With no circle id no thread starts and the loading text stays as it is.
		if (circleId != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject params = new JSONObject();
					try {
						params.put("page", pageNo);
						params.put("page_size", PAGE_SIZE);
						params.put("quan_id", circleId);
						params.put("user_id", Configure.getUid());
						params.put("access_token", Configure.getToken());
						// Only page 1 calls the server; sortWithPinned reorders the members using
						// the static pinnedCount, and the container's list is replaced by that
						// order before the UI sees it.
						if (pageNo == 1) {
							fetchedContainer = ServiceUtils.getCircleMembers(params);
							//置顶算法
							sortedMembers = memberSort.sortWithPinned(fetchedContainer.memberList, CircleInfo.CircleMemberContainer.pinnedCount);
							fetchedContainer.memberList = sortedMembers;
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					// Computed on the worker thread before posting, so the UI runnable sees the
					// outcome of this fetch.
					final boolean failed = fetchedContainer == null;
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (failed) {
								listView.finishLoading();
								percentText.setText("加载失败");
								return;
							}
							// Any page after the first, or an empty first page, goes through
							// setMemberListData(null), which tells the list view there is no more
							// data.
							if (fetchedContainer == null || fetchedContainer.memberList.size() <= 0 || pageNo != 1) {
								setMemberListData(null);
								lastLoadSize = 0;
							} else {
								setMemberListData(fetchedContainer.memberList);
								lastLoadSize = CircleInfo.CircleMemberContainer.pinnedCount;
								topMembers = memberSort.getTopList();
								bottomMembers = memberSort.getNormalList();
							}
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Appends a non-empty list, advances pageNo and rebuilds the letter bar; a null or empty list
	 * instead calls setHasMore(false). The loading text is hidden when this runs for page 1.
	 */
	private void setMemberListData(List<CircleInfo.CircleMemberInfo> list) {
		canLoadMore = true;
		listView.finishLoading();
		if (pageNo == 1) {
			loadingLayout.setVisibility(View.GONE);
		}
		if (list != null && list.size() > 0) {
			pageNo++;
			allMembers.memberList.addAll(list);  //将加载的信息添加到arraylist中
			memberAdapter.notifyDataSetChanged();
			setTagList();
		} else {
			listView.setHasMore(false);
		}
	}

	/**
	 * 处理列表中自个成员状态变化的事件
	 *
	 * @param position 成员在列表中的位置
	 * @param code     0~取消置顶，1~设置为置顶，2~删除圈成员
	 */
	private void onMemberAction(int position, int code, int selected) {
		if (code == 0 && allMembers.memberList != null) {
			List<CircleInfo.CircleMemberInfo> list = memberSort.moveToNormal(position);

			allMembers.memberList.removeAll(allMembers.memberList);
			allMembers.memberList.addAll(list);
			topMembers = memberSort.getTopList();
			bottomMembers = memberSort.getNormalList();
			memberAdapter.notifyDataSetChanged();
			setTagList();
		}
		if (code == 1 && allMembers.memberList != null) {
			List<CircleInfo.CircleMemberInfo> list = memberSort.moveToTop(position, CircleInfo.CircleMemberContainer.pinnedCount);

			allMembers.memberList.removeAll(allMembers.memberList);
			allMembers.memberList.addAll(list);
			topMembers = memberSort.getTopList();
			bottomMembers = memberSort.getNormalList();
			memberAdapter.notifyDataSetChanged();
			setTagList();
		}
		if (code == 2) {
			// The user id is read before removeMember, while position still points at the member
			// being removed.
			int uid = memberSort.getResultList().get(position).userId;
			List<CircleInfo.CircleMemberInfo> list = memberSort.removeMember(position, uid);
			allMembers.memberList.removeAll(allMembers.memberList);
			allMembers.memberList.addAll(list);
			memberAdapter.notifyDataSetChanged();

			topMembers = memberSort.getTopList();
			bottomMembers = memberSort.getNormalList();
			setTagList();
		}
	}

	/**
	 * Clears and refills the shared tagList from memberSort's index letters; with letters the bar
	 * is shown at toPixel(40) wide and toPixel(50 per letter) high, so 6 letters gives
	 * toPixel(300), and with none it is hidden.
	 */
	public void setTagList() {
		if (tagList != null) {
			tagList.removeAll(tagList);
		}
		tagList.addAll(memberSort.getIndexLetters());
		if (tagList.size() > 0 && tagList != null) {
			sideTagBar.setLetterList(tagList);
			layoutParams = new FrameLayout.LayoutParams(Utils.toPixel(40), Utils.toPixel(tagList.size() * 50));
			layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			sideBarLayout.setLayoutParams(layoutParams);
			sideBarLayout.setVisibility(View.VISIBLE);
		} else {
			sideBarLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 圈成员管理入口
	 *
	 * @param circleId 圈id
	 */
	public void getCircleMembers(final String circleId, final String toUserId, final String token, final String roleName) {
		// circleId is set before loadPids because the adapter is built with it and getMember does
		// nothing while it is null. The first fetch starts here; later ones come from the
		// pull-up listener.
		this.circleId = circleId;

		loadPids(getContext());
		getMember();
	}

	/**
	 * The constructors only pass through to BasePage; views and data are built later, in
	 * getCircleMembers.
	 */
	public CircleMemberV151(Context context) {
		super(context);
	}

	public CircleMemberV151(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleMemberV151(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
