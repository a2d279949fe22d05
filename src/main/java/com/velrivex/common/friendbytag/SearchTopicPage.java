/*
 * Shows a topic search overlay that slides in, searches topics as the user types, and passes
 * either a found topic or a new one named after the typed text to an OnItemClickListener. The list
 * and the text watcher are built only when the enter animation ends, so until then listView,
 * adapter and addTopicItem are null. Typing runs loadTopics on a thread pool and posts the result
 * back through handler. keyword holds the current text and lastKeyword the text whose pages are
 * loaded, while loading lets one request run at a time. Choosing a topic, cancel, back or a touch
 * on the list before results appear runs closePage once, guarded by needsClose.
 */
package com.velrivex.common.friendbytag;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchTopicPage extends BasePage {
	private AutoCompleteTextView inputEditText;
	private RelativeLayout addTopicItem;
	private TextView addTopicText;
	RelativeLayout searchBarLayout;
	PageCloseListener pageCloseListener;
	OnItemClickListener itemClickListener;
	ImageView clearButton;
	LinearLayout searchTopicBar;
	PullupRefreshListview listView;
	LinearLayout emptyView;
	ListAdapter adapter;
	RelativeLayout listBackground;
	TextView cancelButton;
	/**
	 * True while the enter animation runs; onBack does nothing during that time.
	 */
	boolean entering = false;

	Context context;
	LayoutInflater inflater;
	RelativeLayout rootView;

	ArrayList<PageDataInfo.TopicInfo> topics = new ArrayList<PageDataInfo.TopicInfo>();
	Handler handler = new Handler();
	MergeAdapter mergeAdapter = new MergeAdapter();
	/**
	 * Runs the loadTopics requests; set to null in onClose so that later loads send nothing.
	 */
	ExecutorService executor = Executors.newFixedThreadPool(5);

	/**
	 * Refocuses the input 500 ms after a BACK_TO_FRONT event; removed in onClose.
	 */
	Event.OnEventListener eventListener = new Event.OnEventListener() {
		@Override
		public void onEvent(EventId id, Object[] objects) {
			if (id == EventId.BACK_TO_FRONT) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						inputEditText.requestFocus();
					}
				}, 500);
			}
		}
	};

	/**
	 * Next page to request: reset to 1 for a new keyword and raised after each non-empty result.
	 */
	int page = 1;
	int pageSize = 15;
	/**
	 * Set before a load starts and cleared when its result is handled; while it is set, edits only
	 * update keyword.
	 */
	boolean loading = false;
	String keyword = "";
	/**
	 * The keyword whose results are in topics; compared with keyword to decide whether a new
	 * search is needed.
	 */
	String lastKeyword = "";
	/**
	 * Every caller of closePage here checks this and then clears it, so the close runs once.
	 */
	boolean needsClose = true;

	public SearchTopicPage(Context context) {
		super(context);
		this.context = context;

		inflater = LayoutInflater.from(this.context);
		rootView = (RelativeLayout) inflater.inflate(R.layout.search_topic, null);
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		this.addView(rootView, rl);

		searchTopicBar = (LinearLayout) this.findViewById(R.id.searchtopicbar);
		RelativeLayout.LayoutParams searchRl = (RelativeLayout.LayoutParams) searchTopicBar.getLayoutParams();
		searchRl.width = Utils.scaleWidthPx(586);
		searchTopicBar.setLayoutParams(searchRl);

		inputEditText = (AutoCompleteTextView) findViewById(R.id.input_edittext);
		Utils.tintCursor(inputEditText);
		searchBarLayout = (RelativeLayout) rootView.findViewById(R.id.search_bar_layout);
		listBackground = (RelativeLayout) rootView.findViewById(R.id.listbgk);

		clearButton = (ImageView)rootView.findViewById(R.id.clearText);
		clearButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Utils.showKeyboard(inputEditText);
				inputEditText.setText("");
				// Resetting lastKeyword lets the same text, typed again, start a fresh search.
				lastKeyword = "";
			}
		});

		emptyView = (LinearLayout) rootView.findViewById(R.id.without_info);
		cancelButton = (TextView) rootView.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (needsClose) {
					closePage();
					needsClose = false;
				}
			}
		});
		// initList runs only when this animation ends, so the text watcher is not attached before
		// then.
		startEnterAnimation();

		Event.addListener(eventListener);
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			keyword = s.toString();

			if (keyword.length() > 0) {
				listView.setVisibility(VISIBLE);
				addTopicItem.setVisibility(VISIBLE);
				addTopicText.setText("添加：" + keyword);
				// A search starts only if no load is running and the text differs from the loaded
				// keyword. Example: typing "ca" loads "ca"; typing "cat" during that load is
				// skipped here, then the result handler sees "cat" differ from "ca" and replays
				// this method, which restarts with "cat".
				if (!loading && !lastKeyword.equals(keyword)) {
					lastKeyword = keyword;
					// The old rows are dropped, but the adapter is notified only when the new page
					// arrives.
					topics.clear();
					page = 1;
					listView.startLoading();
					listBackground.setBackgroundColor(0xfff0f0f0);
					loading = true;
					loadTopics(keyword);
				}
			} else {
				lastKeyword = "";
				topics.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				listView.finishLoading();
				addTopicItem.setVisibility(GONE);
				listView.setVisibility(View.INVISIBLE);
				// With no text the backdrop turns translucent again, replacing the solid colour
				// set while searching.
				listBackground.setBackgroundColor(0x4C000000);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * The add row goes first in the MergeAdapter and the topic rows follow it; the watcher is
	 * attached here, after the enter animation.
	 */
	private void initList() {
		listView = (PullupRefreshListview) findViewById(R.id.inputlist);
		inputEditText.addTextChangedListener(textWatcher);
		Utils.showKeyboard(inputEditText);

		adapter = new ListAdapter();
		addTopicItem = (RelativeLayout) inflater.inflate(R.layout.search_topic_item, null);
		addTopicItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PageDataInfo.TopicInfo info = new PageDataInfo.TopicInfo();
				info.topicName = keyword;
				// Passed to the listener with position -1 and topicId "0"; result rows pass their
				// own index.
				info.topicId = "0";
				handleItemClick(-1, info);
			}
		});
		// The add row's first child is taken as its label.
		addTopicText = (TextView) addTopicItem.getChildAt(0);
		if (Utils.getThemeColor() != 0) {
			addTopicText.setTextColor(Utils.getThemeColor());
		} else {
			addTopicText.setTextColor(0xff96a8d0);
		}
		addTopicItem.setVisibility(GONE);

		mergeAdapter.addView(addTopicItem);
		mergeAdapter.addAdapter(adapter);
		listView.setAdapter(mergeAdapter);
		listView.setHasMore(false);
		listView.clearText();

		// Until a non-empty page arrives, any touch on the list closes the page; loadTopics then
		// removes this listener. Returning false still lets the list handle the touch.
		listView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (needsClose) {
					closePage();
					needsClose = false;
				}

				return false;
			}
		});
		listView.setCustomOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Utils.hideKeyboardContext(context);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		listView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
			@Override
			public void onLoadMore() {
				if (keyword.length() <= 0) {
					listView.setHasMore(false);
					listView.finishLoading();
					return;
				}

				if (!loading) {
					loading = true;
					// Loads the next page of the keyword already shown, which may differ from text
					// typed during a load.
					loadTopics(lastKeyword);
				}
			}
		});
	}

	/**
	 * Builds and sends the request on a pool thread, reading page at that moment, then posts the
	 * result to handler, which appends rows, advances page and clears loading. When executor is
	 * null after onClose, nothing is sent and loading stays set.
	 */
	private void loadTopics(final String keyword) {
		if (executor != null) {
			executor.submit(new Runnable() {
				@Override
				public void run() {
					JSONObject json = new JSONObject();
					try {
						json.put("key_word", keyword);
						json.put("page", page);
						json.put("page_size", pageSize);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					final ArrayList<PageDataInfo.TopicInfo> topicsList = ServiceUtils.searchTopics(json);
					handler.post(new Runnable() {
						@Override
						public void run() {
							listView.finishLoading();
							listView.setLoadTexVISI();
							if (topicsList != null && topicsList.size() > 0) {
								topics.addAll(topicsList);
								page++;
								listView.setHasMore(true);
								listView.setBackgroundColor(0xfff0f0f0);
								emptyView.setVisibility(INVISIBLE);
								listView.setOnTouchListener(null);
							} else if (topicsList == null || topicsList.size() <= 0) {
								// Both null and empty results end paging for this keyword.
								listView.setHasMore(false);
							}
							adapter.notifyDataSetChanged();

							// loading is cleared before the replay so the replayed call can start
							// the next search.
							loading = false;
							String current = SearchTopicPage.this.keyword;
							if (current.length() > 0 && !lastKeyword.equals(current)) {
								textWatcher.onTextChanged(current, 0, 0, 0);
							}
						}
					});
				}
			});
		}
	}

	class ListAdapter extends BaseAdapter {
		/**
		 * Replaces topics with a new list; initList creates this adapter before any load, so no
		 * rows are lost.
		 */
		ListAdapter() {
			topics = new ArrayList<PageDataInfo.TopicInfo>();
		}

		@Override
		public int getCount() {
			return topics.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.search_topic_item, null);
				holder = new ViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.topic_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.titleView.setText(""+topics.get(position).topicName);

			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ignores a click from a row bound before topics was cleared or shrank.
					if (topics.size() <= 0 || position >= topics.size()) {
						return;
					}

					handleItemClick(position, topics.get(position));
				}
			});

			return convertView;
		}
	}

	class ViewHolder {
		TextView titleView;
	}

	private void handleItemClick(int position, PageDataInfo.TopicInfo topicInfo) {
		// The listener is called only for a non-blank name; otherwise a tip is shown. The page
		// closes in both cases.
		if (itemClickListener != null && topicInfo.topicName.trim().length() > 0) {
			itemClickListener.onItemClick(position, topicInfo);
		} else {
			DialogUtils.showTipsDuration(getContext(), "话题名称不得为空", Toast.LENGTH_SHORT);
		}
		if (needsClose) {
			closePage();
			needsClose = false;
		}
	}

	private void startEnterAnimation() {
		entering = true;
		// Bar and backdrop slide up 90 scaled px into place over 300 ms while the input slides in
		// from the right; the listener on this shared animation finishes the setup.
		TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, Utils.scaleWidthPx(90), 0.0f);
		animation.setDuration(300);
		animation.setFillAfter(false);
		searchBarLayout.startAnimation(animation);
		listBackground.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				initList();
				entering = false;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						inputEditText.requestFocus();
					}
				}, 500);
			}
		});
		TranslateAnimation textAnimation = new TranslateAnimation(Utils.scaleWidthPx(215), 0.0f, 0.0f, 0.0f);
		textAnimation.setDuration(300);
		textAnimation.setFillAfter(false);
		inputEditText.startAnimation(textAnimation);
	}

	/**
	 * Notifies the close listener and clears the text, which runs the watcher's empty branch if
	 * initList has run. The popup is hidden only when the slide ends, and listView can still be
	 * null if the page closes during the enter animation.
	 */
	void closePage() {
		if (pageCloseListener != null) {
			pageCloseListener.onPageClose(null);
		}

		inputEditText.setText("");
		emptyView.setVisibility(INVISIBLE);
		TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f,
				getResources().getDimension(R.dimen.custom_titlebar_height));
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(animation);
		set.setDuration(300);
		set.setFillAfter(false);
		searchBarLayout.startAnimation(set);
		listBackground.startAnimation(set);
		TranslateAnimation textAnimation = new TranslateAnimation(0.0f, Utils.scaleWidthPx(215), 0.0f, 0.0f);
		textAnimation.setDuration(300);
		textAnimation.setFillAfter(false);
		inputEditText.startAnimation(textAnimation);
		if (listView != null) {
			AlphaAnimation alp = new AlphaAnimation(1,0);
			alp.setDuration(100);
			// fillAfter keeps the list hidden after its 100 ms fade until the popup is removed.
			alp.setFillAfter(true);
			listView.startAnimation(alp);
		}
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				CommunityLayout.instance.hidePopup(SearchTopicPage.this);
			}
		});

	}

	public void setPageCloseListener(PageCloseListener pageCloseListener) {
		this.pageCloseListener = pageCloseListener;
	}

	public interface OnItemClickListener {
		void onItemClick(int position, PageDataInfo.TopicInfo topicInfo);
	}

	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public boolean onBack() {
		if (!entering && needsClose) {
			closePage();
			needsClose = false;
		}
		return true;
	}

	@Override
	public void onClose() {
		Utils.hideKeyboardContext(CommunityLayout.appContext);
		if (executor != null) {
			// shutdownNow interrupts requests already running, and nulling the field stops
			// loadTopics from submitting more.
			executor.shutdown();
			executor.shutdownNow();
			executor = null;
		}
		// Drops queued focus and result runnables so that none of them touch views after the
		// close.
		handler.removeCallbacksAndMessages(null);
		Event.removeListener(eventListener);
		super.onClose();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refocuses the input 500 ms after the page resumes.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				inputEditText.requestFocus();
			}
		}, 500);
	}
}
