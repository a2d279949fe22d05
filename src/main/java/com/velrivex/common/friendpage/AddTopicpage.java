/*
 * Builds a popup page, in code plus one inflated layout, where the user picks up to six topics. It
 * has a title bar with cancel and complete actions, a search bar, and two tag flows: one for
 * fetched topics and one for the chosen ones. The chosen list selectedTopics changes through tag
 * clicks, deletions, search results and addCheckTopicsList, and each change is followed by
 * updateTopicVisibility and notifyDataChanged calls that refresh the screen. A background task
 * refetches topics at construction and on each tab switch, and fills recommendTopics for whichever
 * tab is active when the result arrives. Complete hands selectedTopics to the listener, while
 * cancel and back compare it with the preset list and may ask before leaving.
 */
package com.velrivex.common.friendpage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendbytag.PageCloseListener;
import com.velrivex.common.friendbytag.SearchTopicPage;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.TongJi;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddTopicpage extends BasePage
{
	private RelativeLayout contentLayout;
	private RelativeLayout titleBar;
	private TextView cancelView;
	private TextView titleView;
	private TextView completeView;

	private TagFlowLayout topicsFlow;
	private TagFlowLayout myTopicsFlow;
	private TextView tip1View;
	private TextView tip2View;
	private TextView tip3View;
	private RadioGroup tabGroup;
	private RelativeLayout searchContainer;

	private Context context;
	private RadioButton recommendTab;
	private RadioButton partOfTab;
	private ImageView recommendLine;
	private ImageView partOfLine;
	private TopicAdapter recommendAdapter; // 推荐的tag
	private TopicAdapter myTopicsAdapter; // 我选择的 tag
	private ArrayList<String> recommendTopics;
	private ArrayList<String> selectedTopics; // 当前在页面上选择的话题
	private LayoutInflater inflater;
	/**
	 * Set by the tab listener; the fetch task reads it to choose icons or names, and tag clicks
	 * read it to choose the stats event.
	 */
	private boolean isRecommendTab = true;
	/**
	 * Holds the caller's own list reference from addCheckTopicsList and stays null until that is
	 * called with a non-empty list; confirmCancel compares against it.
	 */
	private List<String> checkedTopics; // 传进来的已经被选中的
	/**
	 * Starts false and is flipped by the cancel paths; onBack uses it to choose between asking
	 * through confirmCancel and deferring to BasePage.onBack.
	 */
	private boolean discardFlag;
	private ArrayList topicList;
	private OnAddTopicCompleteListener completeListener;
	private String defaultTopic;

	private final static int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
	private final static int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

	public AddTopicpage(Context context) {
		this(context, null);
	}

	public AddTopicpage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The order matters: initViews creates the flow layouts that setupAdapters binds to, and
	 * setupListeners needs both adapters to exist.
	 */
	public AddTopicpage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		inflater = LayoutInflater.from(context);
		initData();
		initViews();
		setupAdapters();
		setupListeners();
	}

	private void initData() {
		// The context is cast to Activity, so building this page from a non-Activity context
		// throws ClassCastException.
		Utils.initWithActivity((Activity) getContext());
		recommendTopics = new ArrayList<String>();
		selectedTopics = new ArrayList<String>();

	}

	private void initViews() {
		setBackgroundColor(Color.WHITE);
		// 1. 内容区容器
		contentLayout = new RelativeLayout(context);
		contentLayout.setBackgroundColor(getResources().getColor(
				R.color.white));
		LinearLayout contentALL = new LinearLayout(context);
		contentALL.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT); // 父布局 内容布局
		contentLayout.addView(contentALL, contentParams);

		// 1.1 标题栏
		titleBar = new RelativeLayout(context);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		int titleH = (int) context.getResources().getDimension(R.dimen.custom_titlebar_height);
		RelativeLayout.LayoutParams titleBarParams = new RelativeLayout.LayoutParams(MATCH_PARENT, titleH);
		contentALL.addView(titleBar, titleBarParams);

		// 1.1.1 取消
		cancelView = new TextView(context);
		cancelView.setText(context.getString(R.string.cancel));
		cancelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		cancelView.setTextColor(context.getResources().getColor(R.color.comment_replay_text));
		cancelParams.leftMargin = Utils.scaleSize(28);
		cancelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		titleBar.addView(cancelView, cancelParams);

		// 1.1.2 加话题
		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		titleView.setText(context.getString(R.string.addtopic));
		titleView.setTextColor(context.getResources().getColor(R.color.addtopic_title));
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		titleBar.addView(titleView, titleParams);

		// 1.1.3 完成
		completeView = new TextView(context);
		completeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		completeView.setText(context.getString(R.string.complete));
		completeView.setTextColor(context.getResources().getColor(R.color.app_main_color));
		RelativeLayout.LayoutParams completeParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		completeParams.rightMargin = Utils.scaleSize(28);
		completeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		titleBar.addView(completeView, completeParams);

		// 1.2 分割线
		View lineView = new View(context);
		lineView.setBackgroundResource(R.drawable.line);
		contentALL.addView(lineView, new LinearLayout.LayoutParams(MATCH_PARENT, 1));

		// 1.3 搜索栏
		searchContainer = new RelativeLayout(context);
		searchContainer.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams searchParams = new LinearLayout.LayoutParams(MATCH_PARENT, Utils.scaleSize(88));
		contentALL.addView(searchContainer, searchParams);
		// 1.3.1 搜索栏背景
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setBackgroundResource(R.drawable.search_bar);
		layout.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
		layoutParams.setMargins(Utils.scaleSize(28), 0, Utils.scaleSize(28), 0);
		searchContainer.addView(layout, layoutParams);
		// 1.3.1.1 搜索图标
		ImageView search = new ImageView(context);
		search.setImageResource(R.drawable.topic_search_icon);
		layout.addView(search, new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
		// 1.3.1.2 添加话题
		TextView addTopic = new TextView(context);
		addTopic.setText(R.string.addtopic);
		addTopic.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		addTopic.setTextColor(Color.parseColor("#999999"));
		LinearLayout.LayoutParams addTopicParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		addTopicParams.leftMargin = Utils.scaleSize(10);
		layout.addView(addTopic, addTopicParams);


		// 2. 添加话题页面
		View addTopicPage = inflater.inflate(R.layout.page_addtopic, null);
		myTopicsFlow = (TagFlowLayout) addTopicPage.findViewById(R.id.my_topics); // 我选择的话题容器
		tip2View = (TextView) addTopicPage.findViewById(R.id.addtopic_tip2);
		tip1View = (TextView) addTopicPage.findViewById(R.id.addtopic_tip1);
		recommendTab = (RadioButton) addTopicPage.findViewById(R.id.rb_recommend_topic);
		recommendLine = (ImageView) addTopicPage.findViewById(R.id.recommend_topic_line);
		partOfTab = (RadioButton) addTopicPage.findViewById(R.id.rb_partof_topic);
		partOfLine = (ImageView) addTopicPage.findViewById(R.id.partof_topic_line);
		tip3View = (TextView) addTopicPage.findViewById(R.id.addtopic_tip3);
		topicsFlow = (TagFlowLayout) addTopicPage.findViewById(R.id.topics); // 话题容器
		tabGroup = (RadioGroup) addTopicPage.findViewById(R.id.rg_addtopic_tab);

		// This relies on tabGroup already having layout params from the inflated layout, since
		// only the height is overwritten here.
		tabGroup.getLayoutParams().height = Utils.scaleSize(80);

		contentALL.addView(addTopicPage);

		RelativeLayout.LayoutParams cParams = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
		addView(contentLayout, cParams);

		// Runs last because it recolors views created above: the title bar, its texts, the
		// recommend tab and its underline.
		applyTheme();
	}

	/**
	 * 换肤
	 */
	private void applyTheme() {
		// A skin color of 0 means no skin, in which case the colors set in initViews are kept.
		if (Utils.getSkinColor() != 0)
		{
			completeView.setTextColor(Utils.getSkinColor());
			recommendTab.setTextColor(Utils.getSkinColor());
			Utils.applySkinColor(context, recommendLine); // 换肤
		}

		// This block runs after the skin block, so with a skinned title bar the complete text ends
		// up in the title-bar text color rather than the skin color.
		if (Utils.isTitleBarSkinned())
		{
			titleBar.setBackgroundColor(Utils.getTitleBarColor());
			cancelView.setTextColor(Utils.getTitleBarTextColor());
			titleView.setTextColor(Utils.getTitleBarTextColor());
			completeView.setTextColor(Utils.getTitleBarTextColor());
		}
	}

	private void setupAdapters() {
		// 推荐Adapter
		new AddTopicAsyncTask().execute();

		// The fetch above starts before this adapter exists. This works because onPostExecute is
		// posted to the main thread, so it runs only after the constructor has returned and
		// recommendAdapter is set.
		recommendAdapter = new TopicAdapter(context, recommendTopics, false);
		topicsFlow.setAdapter(recommendAdapter);

		// 我的话题Adapter
		myTopicsAdapter = new TopicAdapter(context, selectedTopics, true);
		// setDeletable(true) is set only on this adapter, so the delete listener below belongs to
		// the chosen-topics flow.
		myTopicsAdapter.setDeletable(true);
		myTopicsFlow.setAdapter(myTopicsAdapter);
		// Called once here so the empty state is shown before any selection: tip2 visible, chosen
		// flow and tip1 hidden.
		updateTopicVisibility();

	}

	private void setupListeners() {
		// 某个Tag被删除
		myTopicsAdapter.setOnTagDeleteClickListener(new TopicAdapter.OnTagDeleteClickListener() {
			@Override
			public void onTagDelete(int position) {
				// The size check keeps remove(position) off an empty list; the visibility and
				// notify calls below run either way.
				if (selectedTopics != null && selectedTopics.size() > 0)
				{
					TongJi.trackEventById(R.integer.添加话题_点击移除话题);
					CircleShenCeStat.trackEventRes(R.string.添加话题_添加话题页面_点击移除话题);
					selectedTopics.remove(position);
					// Resets the fetched flow's text color and passes it the shortened list, so
					// the removed topic is no longer marked as selected there.
					recommendAdapter.setTagTextColor(context.getResources().getColor(R.color.addtopic_tag_txt_color_normal));
					recommendAdapter.setSelectedTags(selectedTopics);
				}
				updateTopicVisibility();
				myTopicsAdapter.notifyDataChanged();
				recommendAdapter.notifyDataChanged();
			}
		});
		// 推荐或参与过的标签被点击
		recommendAdapter.setOnTagClickListener(new TopicAdapter.OnTagClickListener() {
			@Override
			public void onTagClick(String tagText) {
				// A duplicate is rejected before the cap is checked. For example, with six topics
				// chosen, clicking one of them shows the duplicate tip, not the limit tip.
				if (selectedTopics.contains(tagText))
				{
					DialogUtils.showTipsDuration(context, "同一话题只能添加一次", 0);
				}
				else if (selectedTopics.size() >= 6)
				{
					DialogUtils.showTipsDuration(context, "最多添加6个话题", 0);
				}
				else
				{
					TongJi.trackEventById(R.integer.添加话题_点击添加话题);
					// Picks the stats event from the tab the tag was clicked in.
					if (isRecommendTab)
					{
						CircleShenCeStat.trackEventRes(R.string.添加话题_添加话题页面_添加推荐话题);
					}
					else
					{
						CircleShenCeStat.trackEventRes(R.string.添加话题_添加话题页面_添加参与过的话题);
					}
					selectedTopics.add(tagText);
					recommendAdapter.setSelectedTags(selectedTopics);
				}
				updateTopicVisibility();
				myTopicsAdapter.notifyDataChanged();
				recommendAdapter.notifyDataChanged();
			}
		});

		// 推荐和参与过的TAB切换
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
				// Each branch swaps the visible underline, sets the flag the fetch task reads, and
				// recolors both tabs. The active tab gets the skin color if one is set, otherwise
				// addtopic_tab_normal, and the other tab gets addtopic_tab_press.
				if (i == R.id.rb_recommend_topic)
				{
					TongJi.trackEventById(R.integer.添加话题_选择推荐话题);
					recommendLine.setVisibility(View.VISIBLE);
					partOfLine.setVisibility(View.GONE);
					// tip3 is hidden only on entering the recommend tab; showTopics sets it again
					// when data arrives.
					tip3View.setVisibility(View.GONE);
					isRecommendTab = true;

					if (Utils.getSkinColor() != 0)
					{
						recommendTab.setTextColor(Utils.getSkinColor());
						Utils.applySkinColor(context, recommendLine); // 换肤
					}
					else
					{
						recommendTab.setTextColor(context.getResources().
								getColor(R.color.addtopic_tab_normal));
					}

					partOfTab.setTextColor(context.getResources().
							getColor(R.color.addtopic_tab_press));

				}
				else if (i == R.id.rb_partof_topic)
				{
					TongJi.trackEventById(R.integer.添加话题_选择参与过的话题);
					recommendLine.setVisibility(View.GONE);
					partOfLine.setVisibility(View.VISIBLE);
					isRecommendTab = false;

					if (Utils.getSkinColor() != 0)
					{
						partOfTab.setTextColor(Utils.getSkinColor());
						Utils.applySkinColor(context, partOfLine); // 换肤
					}
					else
					{
						partOfTab.setTextColor(context.getResources().
								getColor(R.color.addtopic_tab_normal));
					}

					recommendTab.setTextColor(context.getResources().
							getColor(R.color.addtopic_tab_press));
				}

				// Refetches on every tab change. Because showTopics reads isRecommendTab when a
				// result lands, after two quick switches the tab active at arrival decides which
				// list each result fills.
				new AddTopicAsyncTask().execute();
			}
		});

		// 取消选择话题
		cancelView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				CircleShenCeStat.trackEventRes(R.string.添加话题_添加话题页面_点击取消);
				confirmCancel();
			}
		});

		// 完成选择话题
		completeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				CircleShenCeStat.trackEventRes(R.string.添加话题_添加话题页面_点击完成);
				TongJi.trackEventById(R.integer.添加话题_点击完成);
				// The page is closed before the listener fires, and the listener receives the
				// selectedTopics field itself.
				CommunityLayout.instance.closePopupPage(AddTopicpage.this);

				// 回调通知
				if (completeListener != null)
				{
					completeListener.onTopicsSelected(selectedTopics);
				}
			}
		});

		searchContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				CircleShenCeStat.trackEventRes(R.string.添加话题_添加话题页面_点击添加话题_搜索栏);
				// Slides the content up before the search popup opens; the close listener below
				// slides it back down.
				expandForSearch();

				PageCloseListener listener = new PageCloseListener() {
					@Override
					public void onPageClose(Object out_data) {
						collapseFromSearch();
					}
				};

				SearchTopicPage page = new SearchTopicPage(getContext());
				page.setPageCloseListener(listener);
				page.setOnItemClickListener(new SearchTopicPage.OnItemClickListener() {
					@Override
					public void onItemClick(int position, PageDataInfo.TopicInfo topic) {
						// Applies the same duplicate and six-topic rules as a tag click; here only
						// myTopicsAdapter is notified, and the visibility update runs even when
						// the cap is hit.
						if (selectedTopics.contains(topic.topicName))
						{
							DialogUtils.showTips(getContext(), "同一话题只能添加一次", 0, 0);
						}
						else
						{
							if (selectedTopics.size() >= 6)
							{
								DialogUtils.showTipsDuration(context, "最多添加6个话题", 0);

							}
							else
							{
								selectedTopics.add(topic.topicName);
							}

							updateTopicVisibility();
							myTopicsAdapter.notifyDataChanged();
						}
					}
				});

				CommunityLayout.instance.showPopupWith(page, false, false);
			}
		});
	}

	/**
	 * 外部传入默认话题
	 */
	public void setDefaultTopic(String topicName) {
		// Only stores the name and marks it in the chosen adapter; it is not added to
		// selectedTopics. A null or empty name is stored but not applied.
		defaultTopic = topicName;
		if (!TextUtils.isEmpty(topicName) && myTopicsAdapter != null)
		{
			myTopicsAdapter.setSelectedTag(topicName);
			myTopicsAdapter.notifyDataChanged();
		}
	}

	/**
	 * Grows contentLayout to a fixed scaled height, then shifts it up by a scaled 96 over 300 ms;
	 * fillAfter holds it at the shifted position afterwards.
	 */
	private void expandForSearch() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
		params.height = Utils.scaleHeight(1480);
		contentLayout.setLayoutParams(params);

		TranslateAnimation translateAnim = new TranslateAnimation(0, 0, 0, -Utils.scaleHeight(96));
		translateAnim.setDuration(300);
		translateAnim.setFillAfter(true);
		contentLayout.startAnimation(translateAnim);
	}

	/**
	 * Reverses expandForSearch: it animates from the shifted offset back to zero, and only when
	 * the animation ends does it restore MATCH_PARENT params in place of the fixed height.
	 */
	private void collapseFromSearch() {
		TranslateAnimation translateAnim = new TranslateAnimation(0, 0, -Utils.scaleHeight(96), 0);
		translateAnim.setDuration(300);
		translateAnim.setFillAfter(true);
		contentLayout.startAnimation(translateAnim);

		translateAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
				contentLayout.setLayoutParams(params);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	/**
	 * Fetches topic data off the main thread and applies it on the main thread; an AsyncTask runs
	 * only once, so each fetch creates a new instance.
	 */
	private class AddTopicAsyncTask extends AsyncTask<Void, Void, PageDataInfo.RecommendTopic>
    {
        @Override
        protected PageDataInfo.RecommendTopic doInBackground(Void... params) {
            return loadRecommendTopics(params);
        }

        @Override
        protected void onPostExecute(PageDataInfo.RecommendTopic recommendTopic) {
            showTopics(recommendTopic);
        }

        protected PageDataInfo.RecommendTopic loadRecommendTopics(Void... params)
        {
            JSONObject json = new JSONObject();
            return ServiceUtils.getRecommendTopics(json);
        }

        protected void showTopics(PageDataInfo.RecommendTopic topic)
        {
            // A null result leaves the current list and tip3 as they are.
            if (topic != null)
            {
                recommendTopics.clear();
                // The tab active when the result arrives decides the source: topicIcons for the
                // recommend tab, topicNames for the other.
                if (isRecommendTab)
                {
                    recommendTopics.addAll(topic.topicIcons);
                }
                else
                {
                    recommendTopics.addAll(topic.topicNames);
                }

                // tip3 is the empty-list hint, shown only when the chosen source list is empty.
                if (recommendTopics.size() == 0)
                {
                    tip3View.setVisibility(View.VISIBLE);
                }
                else
                {
                    tip3View.setVisibility(View.GONE);
                }
                recommendAdapter.notifyDataChanged();
                super.onPostExecute(topic);
            }
        }
    }


	/**
	 * 更新话题可见性
	 */
	private void updateTopicVisibility() {
		// 如果话题为空,则提示可以添加话题,不为空,则显示已经添加的话题
		if (selectedTopics.size() == 0)
		{
			myTopicsFlow.setVisibility(View.GONE);
			tip1View.setVisibility(View.GONE);
			tip2View.setVisibility(View.VISIBLE);
		}
		else
		{
			myTopicsFlow.setVisibility(View.VISIBLE);
			tip1View.setVisibility(View.VISIBLE);
			tip2View.setVisibility(View.GONE);
		}
	}

	/**
	 * 确定取消
	 */
	private void confirmCancel() {
		// isChanged starts true, so without a preset list (addCheckTopicsList never called, or
		// called with an empty list) every cancel asks for confirmation.
		boolean isChanged = true;
		if (selectedTopics != null && checkedTopics != null)
		{
			// Equal size plus containsAll counts as unchanged. For example, preset [A,B] against
			// current [B,A] leaves directly, while [A,B] against [A,C] asks first.
			isChanged = !(selectedTopics.containsAll(checkedTopics) && selectedTopics.size() == checkedTopics.size());
		}

		if (isChanged)
		{
			// The leave steps run only inside the dialog's click listener, so the page stays until
			// that listener fires.
			DialogUtils.showPlainDialog(context, "", context.getString(R.string.give_up_add_topic), new OnClickListener() {
				@Override
				public void onClick(View view) {
					TongJi.trackEventById(R.integer.添加话题_点击取消);
					// Starting from false, this sets discardFlag true, so this page's onBack then
					// defers to BasePage instead of asking again.
					discardFlag = !discardFlag;
					CommunityLayout.instance.onBack();
				}
			});
		}
		else
		{
			TongJi.trackEventById(R.integer.添加话题_点击取消);
			// Sets the flag to true when it was false, the same effect as the dialog branch.
			discardFlag = !discardFlag ? true : false;
			CommunityLayout.instance.onBack();
		}
	}

	public void addCheckTopicsList(List<String> checkTopics) {
		// Null or empty input is ignored and the current selection is kept.
		if (checkTopics != null && checkTopics.size() != 0)
		{
			this.checkedTopics = checkTopics;
			// Refilled in place rather than reassigned, because the adapters were constructed with
			// this list object.
			selectedTopics.clear();
			selectedTopics.addAll(checkTopics);
			recommendAdapter.setTagTextColor(context.getResources().getColor(R.color.addtopic_tag_txt_color_normal));
			recommendAdapter.setSelectedTags(selectedTopics);
			updateTopicVisibility();
			myTopicsAdapter.notifyDataChanged();
			recommendAdapter.notifyDataChanged();
		}
	}

	@Override
	public boolean onBack() {
		boolean useSystemBack = false;
		if (!discardFlag)
		{
			confirmCancel();
			useSystemBack = true;
		}
		else
		{
			useSystemBack = super.onBack();
		}
		return useSystemBack;
	}

	public interface OnAddTopicCompleteListener {
		/**
		 * Called from the complete button, after the page is closed, with the current selection.
		 */
		void onTopicsSelected(List<String> topics);
	}

	@Override
	public void onClose() {
		super.onClose();
	}

	public void setOnAddTopicCompleteListener(OnAddTopicCompleteListener listener) {
		completeListener = listener;
	}
}
