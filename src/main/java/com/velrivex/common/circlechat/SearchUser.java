/*
 * A popup page for searching users by name and ticking some of them, for a circle given either by
 * a unique key or by a quan id. Typing updates keyword, and the keyboard search action clears the
 * list and sets reset. The list's load-more callback calls loadMembers, which fetches the current
 * page on a background thread, marks users already chosen via mergeSelected, and hands the page to
 * setData on the handler's thread. Checkbox taps from the adapter add entries to selected or
 * remove them by platform. Cancel, complete or back notify the listener with the selection and a
 * cancelled flag, then play the exit animation and close the popup.
 */
package com.velrivex.common.circlechat;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.circle.CustomAnimationListener;
import com.velrivex.common.circle.CustomTextWatcher;
import com.velrivex.common.circle.CustomTextWatcher.TextWatcherListener;
import com.velrivex.common.serverapi.PageDataInfo.CheckMemberSnsInfo;
import com.velrivex.common.serverapi.PageDataInfo.InviteMemberDatas;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchUser extends BasePage
{
	private RelativeLayout searchBar;
	private LinearLayout searchBarLayout;
	private AutoCompleteTextView searchInput;
	private TextView cancelButton; //取消按钮
	private TextView completeButton; //完成按钮
	private RelativeLayout bgLayout;
	private PullupRefreshListview listView; //搜索结果列表

	private SearchUserAdapter adapter;

	//当前页码
	private int pageIndex = 1;
	//每页结果数
	private int pageSize = 20;

	/**
	 * Sent in the request only when uniqueKey is empty.
	 */
	private int quanId;
	private String uniqueKey;

	// 当前搜索关键字
	private String keyword = "";

	/**
	 * The adapter keeps this same list reference, so the list is changed in place and then
	 * notifyDataSetChanged is called, rather than being replaced.
	 */
	private ArrayList<CheckMemberSnsInfo> results = new ArrayList<>();
	//选中的搜索结果
	private ArrayList<CheckMemberSnsInfo> selected = new ArrayList<>();

	/**
	 * Bound to the thread that constructs the page; search results are applied through it.
	 */
	private Handler handler = new Handler();

	private SearchUserListener listener;

	//是否可点击，设置该属性防止过快点击造成动画播放异常
	private boolean clickable = true;

	//是否重置啊，设置该属性防止执行分页加载
	private boolean reset = false;

	//是否取消搜索
	private boolean cancelled = false;

	//搜索编辑框文本监听
	private CustomTextWatcher textWatcher = new CustomTextWatcher();

	//按钮点击监听
	private OnClickListener clickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(v == cancelButton)
			{
				if(clickable)
				{
					// close reads cancelled when it notifies the listener. Clearing clickable
					// turns later taps and back presses into no-ops, and nothing here sets it back
					// to true.
					cancelled = true;
					clickable = false;
					close();
				}
			}else if(v == completeButton)
			{
				if(clickable)
				{
					// Same path as cancel, but the selection is reported as confirmed.
					cancelled = false;
					clickable = false;
					close();
				}
			}
		}
	};

	//键盘搜索键监听
	private TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() 
	{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			boolean b = false;
			switch (actionId) 
			{
			case EditorInfo.IME_ACTION_SEARCH:
				// Starts a new search. The list is emptied now, and reset makes the next setData
				// clear it once more before appending.
				results.clear();

				adapter.notifyDataSetChanged();

				reset = true;

				// Paging restarts at page 1, and the list is marked as having more, so loading can
				// start again after setData turned it off.
				pageIndex = 1;

				Utils.hideInput(CommunityLayout.appContext);

				bgLayout.setBackgroundColor(0xfff0f0f0);

				listView.setHasMore(true);

				if(!TextUtils.isEmpty(keyword))
				{
				}

				// Returning true reports the search action as handled; other actions return false.
				b = true;
				break;
			default:
				break;
			}

			return b;
		}
	};

	public SearchUser(Context context)
	{
		this(context, null);
	}

	public SearchUser(Context context, AttributeSet attrs)
	{
		this(context, attrs,0);
	}

	public SearchUser(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		initViews(context);
	}

	private void initViews(Context context)
	{
		inflateLayout(context);
		initListeners(context);
	}

	private void inflateLayout(Context context)
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.search_user_layout, null);
		addView(layout, params);

		searchBar = (RelativeLayout) layout.findViewById(R.id.search_user_bar);
		searchBarLayout = (LinearLayout) layout.findViewById(R.id.search_user_bar_layout);
		searchInput = (AutoCompleteTextView) layout.findViewById(R.id.search_user_input);
		Utils.setupInputStyle(searchInput);
		cancelButton = (TextView) layout.findViewById(R.id.search_user_cancle);
		completeButton = (TextView)layout.findViewById(R.id.search_user_complete);
		// The default text colour is applied only when Utils returns a nonzero value.
		if(Utils.getDefaultTextColor()!=0)
		{
			completeButton.setTextColor(Utils.getDefaultTextColor());
		}
		bgLayout = (RelativeLayout) layout.findViewById(R.id.search_user_bg);
		listView = (PullupRefreshListview) layout.findViewById(R.id.search_user_list);

		// The adapter receives the results list itself, not a copy.
		adapter = new SearchUserAdapter(context, results);
		listView.setAdapter(adapter);
		// Nothing is listed until a search runs, so loading starts off.
		listView.setHasMore(false);
		listView.hideLoadingLayout();

		cancelButton.setOnClickListener(clickListener);
		completeButton.setOnClickListener(clickListener);
		searchInput.setOnEditorActionListener(editorListener);
		bgLayout.setOnClickListener(clickListener);

		searchInput.addTextChangedListener(textWatcher);

		animateIn();

		//加载更多监听
		listView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener()
		{
			@Override
			public void onLoadMore()
			{
				// Requests the page at the current pageIndex for the latest keyword. The result
				// arrives later through setData, which calls finishLoading.
				loadMembers(keyword);
				listView.startLoading();
			}
		});
	}

	private void initListeners(Context context)
	{
		//搜索结果列表选中监听
		adapter.setCheckItemListener(new SearchUserAdapter.CheckItemListener() {
			@Override
			public void onCheckClick(CheckMemberSnsInfo info, ImageView checkBox) {
				// snsCount doubles as the checked flag, with 0 meaning unchecked and 1 meaning
				// checked.
				if (info.snsCount == 0) {
					info.snsCount = 1;
					checkBox.setImageResource(R.drawable.checkbox_checked);

					selected.add(info);
				} else if (info.snsCount == 1) {
					info.snsCount = 0;
					checkBox.setImageResource(R.drawable.checkbox_unchecked);
					// Entries are matched by platform because the objects in selected may differ
					// from the rows shown, such as those copied in by getParams. The break right
					// after remove avoids a ConcurrentModificationException from continuing the
					// loop.
					for (CheckMemberSnsInfo s : selected) {
						if (s.platform.equals(info.platform)) {
							selected.remove(s);
							break;
						}
					}
				}
			}
		});

		//文本编辑框内容监听
		textWatcher.setTextWatcherListener(new TextWatcherListener() {
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				// keyword follows the raw, untrimmed text on every change.
				keyword = charSequence.toString();
			}
		});
	}

	private void animateIn()
	{
		// The bar and background slide up from 96 scaled pixels below, and the input slides in
		// from 215 scaled pixels to the right, each over 300 ms. The keyboard is shown only when
		// the bar's slide ends.
		TranslateAnimation translateAnim = new TranslateAnimation(0, 0, Utils.getRealPixel2(96), 0);
		translateAnim.setDuration(300);
		translateAnim.setFillAfter(false);
		searchBar.startAnimation(translateAnim);
		bgLayout.startAnimation(translateAnim);

		CustomAnimationListener listener = new CustomAnimationListener();
		translateAnim.setAnimationListener(listener);
		listener.setAnimListener(new CustomAnimationListener.MyAnimListener() 
		{
			@Override
			public void onAnimationFinished(Animation animation)
			{
				Utils.showInput(searchInput);
			}
		});

		TranslateAnimation translateAnim1 = new TranslateAnimation(Utils.getRealPixel2(215), 0, 0, 0);
		translateAnim1.setDuration(300);
		translateAnim1.setFillAfter(false);
		searchInput.startAnimation(translateAnim1);
	}

	//通知选择结果并播放关闭动画
	void close()
	{
		// The listener is notified before the exit animation and receives selected itself, not a
		// copy.
		if(listener != null)
		{
			listener.onSearchFinish(selected, cancelled);
		}

		// The exit mirrors animateIn: the bar and background slide 96 scaled pixels down, and the
		// input slides 215 to the right. The list fades out in 100 ms and stays transparent.
		TranslateAnimation translateAnim = new TranslateAnimation(0, 0, 0, Utils.getRealPixel2(96));

		AnimationSet animSet = new AnimationSet(false);
		animSet.addAnimation(translateAnim);
		animSet.setDuration(300);
		animSet.setFillAfter(false);

		searchBar.startAnimation(animSet);
		bgLayout.startAnimation(animSet);

		TranslateAnimation translateAnim1 = new TranslateAnimation(0, Utils.getRealPixel2(215), 0,0);
		translateAnim1.setDuration(300);
		translateAnim1.setFillAfter(false);
		searchInput.startAnimation(translateAnim1);

		AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
		alphaAnim.setDuration(100);
		alphaAnim.setFillAfter(true);
		listView.startAnimation(alphaAnim);

		CustomAnimationListener listener = new CustomAnimationListener();

		// Only the end of the bar's slide finishes the page: it hides the keyboard and removes the
		// popup.
		translateAnim.setAnimationListener(listener);
		listener.setAnimListener(new CustomAnimationListener.MyAnimListener() 
		{
			@Override
			public void onAnimationFinished(Animation animation)
			{
				Utils.hideInput(CommunityLayout.appContext);
				CommunityLayout.instance.closePopupPage(SearchUser.this);
			}
		});
	}

	//查询命令，请求服务器
	private void loadMembers(final String keyword)
	{
		// pageIndex is read when this thread builds the request, not when load-more fired.
		new Thread(new Runnable() 
		{
			@Override
			public void run()
			{
				JSONObject reqParams = new JSONObject();
				try
				{
					reqParams.put("user_id", Configure.getUid());
					reqParams.put("user_name", keyword);
					reqParams.put("page", pageIndex);
					reqParams.put("page_size", pageSize);
					// The circle is identified by uniqueKey when it is set, and otherwise by
					// quanId.
					if(!TextUtils.isEmpty(uniqueKey))
					{
						reqParams.put("unique_key", uniqueKey);
					}else
					{
						reqParams.put("quan_id", quanId);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}

				final InviteMemberDatas members = ServiceUtils.searchInviteMembers(reqParams);

				// Marking happens on the background thread before posting, so rows for users
				// already picked show as checked.
				if(selected != null && members != null && members.members != null)
				{
					members.members = mergeSelected(members.members);
				}

				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// A null response is passed on as null, which turns loading off.
						if(members != null)
						{
							setData(members.members);
						}else
						{
							setData(null);
						}
					}
				});
			}
		}).start();
	}

	//显示查询结果
	public void setData(List<CheckMemberSnsInfo> items)
	{
		// reset is consumed by the first setData after a search action.
		if(reset)
		{
			reset = false;
			results.clear();
			adapter.notifyDataSetChanged();
		}

		listView.finishLoading();

		// With pageSize 20, pages of 20, 20 and 5 items raise pageIndex to 2, 3 and 4, and the
		// short page of 5 turns loading off. An empty or null page also turns loading off without
		// changing pageIndex.
		if(items != null && items.size() > 0)
		{
			pageIndex ++;

			// The highlight uses the text in the input box at the time the page arrives.
			adapter.setKeyword(searchInput.getText().toString());

			results.addAll(items);
			adapter.notifyDataSetChanged();

			if(items.size() < pageSize)
			{
				listView.setHasMore(false);
			}
		}else
		{
			listView.setHasMore(false);
		}
	}

	//将已选中项合并到查询结果
	private List<CheckMemberSnsInfo> mergeSelected(List<CheckMemberSnsInfo> members)
	{
		// Builds a working copy, then for each selected entry removes the first result with the
		// same platform; any result removed this way belongs to a chosen user. Those results are
		// then flagged with snsCount 1 in place, and the original list is returned. Example: for
		// results A, B, C where B's platform is selected, the copy keeps A and C, so only B is
		// flagged.
		List<CheckMemberSnsInfo> selected2 = new ArrayList<CheckMemberSnsInfo>();

		for(CheckMemberSnsInfo item: members)
		{
			selected2.add(item);
		}

		for(CheckMemberSnsInfo s: selected)
		{
			int size = selected2.size();

			for(int i=0; i<size; i++)
			{
				CheckMemberSnsInfo item = selected2.get(i);

				if(s.platform.equals(item.platform))
				{
					selected2.remove(i);
					break;
				}
			}
		}

		//被移除的项即为已选中的项
		for(int i=0, y = members.size(); i<y; i++)
		{
			CheckMemberSnsInfo item = members.get(i);

			if(!selected2.contains(item))
			{
				item.snsCount = 1;
			}
		}

		return members;
	}

	public void setSearchUserListener(SearchUserListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Copies the caller's entries into this page's own selected list, so later ticks change this
	 * list and not the caller's. A null or empty list adds nothing.
	 */
	public void getParams(int quanId, String uniqueKey, ArrayList<CheckMemberSnsInfo> selected)
	{
		this.quanId = quanId;
		this.uniqueKey = uniqueKey;
		if(selected != null && selected.size() > 0)
		{
			for(CheckMemberSnsInfo s: selected)
			{
				this.selected.add(s);
			}
		}
	}

	@Override
	public boolean onBack()
	{
		// Back acts like cancel, and returning true consumes every back press, even after closing
		// has begun.
		if(clickable)
		{
			cancelled = true;
			clickable = false;
			close();
		}
		return true;
	}

	public interface SearchUserListener
	{
		void onSearchFinish(ArrayList<CheckMemberSnsInfo> selected, boolean cancelled);
	}
}
