/*
 * Builds a full-screen search popup that queries the server as the user types and shows matching
 * tags, users, circles and threads in one scrolling list. The constructor slides the search bar
 * in, and only when that animation ends does initViews wire up the list, the text watcher and the
 * section views, so most view fields stay null until then. Each text change cancels the running
 * GetDataTask and starts a new one. Its result goes through updateResults, which stores it in
 * searchData, fills each non-empty section with rows from the addto methods, and toggles the check
 * rows that open a further page with the keyword. Cancel and back share one slide-out-and-fade
 * exit, guarded by firstBack so it starts once.
 */
package com.velrivex.common.friendbytag;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.velrivex.common.circle.CircleInfo.Circlemessage;
import com.velrivex.common.circle.CircleInfo.MyThreadInfomation;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.meetpage.foodieData;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.serverapi.PageDataInfo.UserTag;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg.OnDnImgListener;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.TongJi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchPage extends BasePage {

	LinearLayout tagList;
	LinearLayout userList;
	LinearLayout quanList;
	LinearLayout threadList;
	LinearLayout tagArea;
	LinearLayout userArea;
	LinearLayout quanArea;
	LinearLayout threadArea;
	RelativeLayout checkTagView;
	RelativeLayout checkUserView;
	RelativeLayout checkQuanView;
	RelativeLayout checkThreadView;
	LinearLayout topLayout;
	ListView searchListView;
	boolean showTag;
	boolean showUser;
	boolean showQuan;
	boolean showThread;
	InputMethodManager inputMethodManager;
	private ListViewImgLoader imgLoader = new ListViewImgLoader();
	String keyword = "";
	/**
	 * Read once at construction; fetchData asks Configure for the uid again on every request.
	 */
	final String userId = Configure.getUid();// 当前用户id
	MergeAdapter mergeAdapter;
	Mybaseadapter threadAdapter;
	/**
	 * Cleared when the exit animation starts, so further taps on cancel or presses of back do not
	 * restart it.
	 */
	boolean firstBack = true; // 第一次按返回键标识
	
	/**
	 * One Toast is kept and re-texted, so repeated empty searches update a single toast rather
	 * than queueing new ones.
	 */
	private Toast toast;

	/**
	 * The only search still allowed to update the views; each keystroke cancels it and replaces
	 * it.
	 */
	GetDataTask searchTask = null;
	Context context;
	SearchData searchData;
	LayoutInflater inflater;
	LinearLayout rootLayout;
	EditText searchEditText;
	TextView cancelButton;
	ImageView clearButton;
	Mylistener clickListener;
	
	/**
	 * Sent to the server as the string value of search_tag; it is read when a task's fetchData
	 * runs, not when the task is created.
	 */
	int searchType = 1;
	String defaultHint = "搜索圈子、帖子、用户";

	public SearchPage(Context context) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
		// Inflated with no parent and then added with match_parent params, so the page fills its
		// container.
		rootLayout = (LinearLayout) inflater.inflate(R.layout.search_all, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(rootLayout, layoutParams);

		clickListener = new Mylistener();
		searchBar = (LinearLayout) rootLayout.findViewById(R.id.searchbar);
		searchEditText = (EditText) rootLayout.findViewById(R.id.searchText);
		clearButton = (ImageView) rootLayout.findViewById(R.id.clearText);
		clearButton.setOnClickListener(clickListener);
		Utils.tintCursor(searchEditText);
		
		// Slides the bar from 150 scaled pixels above down to its laid-out place over 500 ms;
		// fillAfter is false because the end position is the normal layout position.
		TranslateAnimation slide = new TranslateAnimation(0, 0, -Utils.scaleWidthPx(150), 0);
		slide.setDuration(500);
		slide.setFillAfter(false);
		searchBar.startAnimation(slide);
		// The listener is set right after starting, before the first frame, so onAnimationEnd
		// still fires and runs initViews; the list, cancel button, keyboard and text watcher exist
		// only from then on.
		slide.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				initViews();
			}
		});
	}
	
	void initViews(){
		// Passes 1024 * 1024 = 1,048,576 as the loader's cache size and caps it at 9 concurrent
		// downloads.
		imgLoader.setCacheSize(1024 * 1024);
		imgLoader.setMaxTaskCount(9);
		searchData = new SearchData();
		// The watcher is attached only here, so text set before the slide-in ends starts no
		// search.
		searchEditText.addTextChangedListener(textWatcher);
		searchListView = (ListView) rootLayout.findViewById(R.id.search_list);
		cancelButton = (TextView) rootLayout.findViewById(R.id.cancelBtn);
		Utils.showKeyboard(searchEditText);
		cancelButton.setOnClickListener(clickListener);
		topLayout = (LinearLayout) inflater
				.inflate(R.layout.search_list_top, null);
		tagList = (LinearLayout) topLayout.findViewById(R.id.taglist);
		userList = (LinearLayout) topLayout.findViewById(R.id.userlist);
		quanList = (LinearLayout) topLayout.findViewById(R.id.quanlist);
		threadList = (LinearLayout) topLayout.findViewById(R.id.threadlist);
		tagArea = (LinearLayout) topLayout.findViewById(R.id.tagarea);
		userArea = (LinearLayout) topLayout.findViewById(R.id.userarea);
		quanArea = (LinearLayout) topLayout.findViewById(R.id.quanarea);
		threadArea = (LinearLayout) topLayout.findViewById(R.id.threadarea);
		checkTagView = (RelativeLayout) topLayout.findViewById(R.id.check_tag);
		checkTagView.setOnClickListener(clickListener);
		checkUserView = (RelativeLayout) topLayout
				.findViewById(R.id.check_user);
		checkUserView.setOnClickListener(clickListener);
		checkQuanView = (RelativeLayout) topLayout
				.findViewById(R.id.check_quan);
		checkQuanView.setOnClickListener(clickListener);
		checkThreadView = (RelativeLayout) topLayout
				.findViewById(R.id.check_thread);
		checkThreadView.setOnClickListener(clickListener);

		threadAdapter = new Mybaseadapter();
		mergeAdapter = new MergeAdapter();
		// The merge adapter lists the header with the four result sections first, then the thread
		// adapter's rows.
		mergeAdapter.addView(topLayout);
		mergeAdapter.addAdapter(threadAdapter);
		searchListView.setAdapter(mergeAdapter);
		searchListView.setDividerHeight(0);
		searchListView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				// Any scroll state change, including the start of a drag, hides the keyboard.
				Utils.hideKeyboardContext(context);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
	}
	
	/**
	 * Affects any request whose fetchData has not run yet.
	 */
	public void setSearchType(int type) {
		searchType = type;
	}
	
	/**
	 * Can be called right after construction, since searchEditText is assigned in the constructor;
	 * a null or empty text falls back to defaultHint.
	 */
	public void setSearchDefaultText(String txt) {
		if(txt != null && txt.length() > 0){
			searchEditText.setHint("" + txt);
		}else{
			searchEditText.setHint("" + defaultHint);
		}
	}
	
	LinearLayout searchBar;
	
	/**
	 * Rebuilds the tag section from scratch: clears the container, inflates one row per tag at a
	 * fixed height of 133 scaled dp, and hides the divider on the last row. An empty list leaves
	 * the section empty; updateResults calls this only for non-empty lists.
	 */
	public void addtotaglist(final ArrayList<UserTag> data) {

		tagList.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout[] items = new LinearLayout[data.size()];
		for (int i = 0; i < data.size(); i++) {
			items[i] = (LinearLayout) inflater.inflate(
					R.layout.search_list_top_item, null);
			items[i].setBackgroundResource(R.drawable.items_layout_bgk_selector);
			RelativeLayout.LayoutParams headparams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					Utils.scaleDp(133));
			RoundedImageView pic = (RoundedImageView) items[i]
					.findViewById(R.id.pic);
			pic.setScaleType(ScaleType.CENTER_CROP);
			// A null icon path loads nothing, leaving the layout's default image.
			setimagedata(data.get(i).tagIcon, pic);
			pic.setCornerRadius(100f);
			// Copied into final locals so each row's click listener keeps its own tag rather than
			// reading the list later.
			final String tagId = data.get(i).tagId;
			final String tagName = data.get(i).tagName;
			((TextView) items[i].findViewById(R.id.dec)).setText(Utils.highlightWithColor(data.get(i).tagName, keyword));
			tagList.addView(items[i], headparams);
			if (i == data.size() - 1) {
				items[i].findViewById(R.id.divider).setVisibility(View.GONE);
			}
			items[i].setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Utils.hideKeyboardContext(context);
					TongJi.trackEventById(R.integer.遇见_搜索_点击兴趣);
					IPage page = PageLoader.createPage(1280053, getContext());
					CommunityLayout.instance.showPopupAnimated(page, true);
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("tagid", tagId);
					params.put("tagname", tagName);
					// Parameters are handed to the page after it is shown, through callMethod by
					// name.
					page.callMethod("setParams", params);
				}
			});
		}
	}

	/**
	 * Same rebuild pattern as the tag section, for user rows; each row also shows the master
	 * badge, a sex icon, a level badge and the signature.
	 */
	public void addtouserlist(final ArrayList<foodieData> data) {

		userList.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout[] items = new LinearLayout[data.size()];
		for (int i = 0; i < data.size(); i++) {
			items[i] = (LinearLayout) inflater.inflate(
					R.layout.search_list_top_user_item, null);
			items[i].setBackgroundResource(R.drawable.items_layout_bgk_selector);
			RelativeLayout.LayoutParams headparams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					Utils.scaleDp(133));
			RoundedImageView headPic = (RoundedImageView) items[i]
					.findViewById(R.id.pic);
			setimagedata(data.get(i).icon, headPic);
			headPic.setScaleType(ScaleType.CENTER_CROP);
			headPic.setCornerRadius(100f);
			ImageView masterSign = (ImageView) items[i]
					.findViewById(R.id.master_sign);
			// Only the exact string "1" shows the badge; any other value or null hides it.
			if ("1".equals(data.get(i).master)) {
				// 是达人
				masterSign.setVisibility(View.VISIBLE);
			} else {
				masterSign.setVisibility(View.GONE);
			}
			final String memberId = data.get(i).userId;
			((TextView) items[i].findViewById(R.id.username)).setText(Utils.highlightWithColor(data.get(i).nickname, keyword));
			ImageView userSex = (ImageView) items[i].findViewById(R.id.sex);
			// Only these two values set an icon; any other value leaves the freshly inflated
			// view's default background.
			if("男".equals(data.get(i).sex)){
				userSex.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_male_icon));
			}else if("女".equals(data.get(i).sex)){
				userSex.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_female_icon));
			}
			TextView level = ((TextView) items[i].findViewById(R.id.level));
			// level must be a decimal integer string; Integer.parseInt throws
			// NumberFormatException for null or non-numeric text.
			int levelNum = Integer.parseInt(data.get(i).level);
			level.setBackgroundResource(BitmapUtil.getLevelDrawableId(levelNum));
			((TextView) items[i].findViewById(R.id.sign)).setText(data.get(i).signature);
			userList.addView(items[i], headparams);
			if (i == data.size() - 1) {
				items[i].findViewById(R.id.divider).setVisibility(View.GONE);
			}
			items[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Utils.hideKeyboardContext(context);
					TongJi.trackEventById(R.integer.遇见_搜索_点击用户);
					IPage page = PageLoader.createPage(1280175, getContext());
					
					CommunityLayout.instance.showPopupWithAnimId(page, 1);
					// The user id is passed after the popup is shown.
					page.callMethod("setData", memberId);
				}

			});

		}
	}

	/**
	 * Same rebuild pattern for circle rows; the icon gets a corner radius of 15 instead of 100.
	 */
	public void addtoquanlist(final ArrayList<Circlemessage> data) {

		quanList.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout[] items = new LinearLayout[data.size()];
		for (int i = 0; i < data.size(); i++) {
			items[i] = (LinearLayout) inflater.inflate(
					R.layout.search_list_top_quan_item, null);
			items[i].setBackgroundResource(R.drawable.items_layout_bgk_selector);
			RelativeLayout.LayoutParams headparams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					Utils.scaleDp(133));
			RoundedImageView quanPic = (RoundedImageView) items[i]
					.findViewById(R.id.pic);
			setimagedata(data.get(i).circleIcon, quanPic);
			quanPic.setScaleType(ScaleType.CENTER_CROP);
			quanPic.setCornerRadius(15f);
			final String circleId = data.get(i).circleId;
			((TextView) items[i].findViewById(R.id.dec)).setText(Utils.highlightWithColor(data.get(i).circleName, keyword));
			quanList.addView(items[i], headparams);
			if (i == data.size() - 1) {
				items[i].findViewById(R.id.divider).setVisibility(View.GONE);
			}
			items[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.hideKeyboardContext(context);
					{
						IPage page = PageLoader.createPage(1280091,getContext());
						CommunityLayout.instance.showPopupAnimated(page, true);
						// circleId is parsed only when the row is tapped, so a non-numeric id
						// raises NumberFormatException from the click, not while rows are built.
						page.callMethod("getCircleId",Integer.parseInt(circleId));
					}
				}
			});

		}
	}

	/**
	 * Builds the thread rows directly in the header, 141 scaled dp high, each with title, comment
	 * count and view count.
	 */
	public void addtothreadlist(final ArrayList<MyThreadInfomation> data) {

		threadList.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout[] items = new LinearLayout[data.size()];
		for (int i = 0; i < data.size(); i++) {
			items[i] = (LinearLayout) inflater.inflate(
					R.layout.search_list_item, null);
			items[i].setBackgroundResource(R.drawable.items_layout_bgk_selector);
			RelativeLayout.LayoutParams headparams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					Utils.scaleDp(141));
			((TextView) items[i].findViewById(R.id.content_title))
					.setText(Utils.highlightWithColor(data.get(i).title, keyword));
			final String threadId = data.get(i).threadId;
			((TextView) items[i].findViewById(R.id.comment_num)).setText(data
					.get(i).commentCount);
			((TextView) items[i].findViewById(R.id.scan_num))
					.setText(data.get(i).scanCount);
			threadList.addView(items[i], headparams);
			
			if (i == data.size() - 1) {
				items[i].findViewById(R.id.divider).setVisibility(View.GONE);
			}
			items[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.hideKeyboardContext(context);
					TongJi.trackEventById(R.integer.遇见_搜索_点击帖子);
					IPage page = PageLoader.createPage(
							1280105, context);
					CommunityLayout.instance.showPopupAnimated(page, true);
					// Integer.valueOf parses threadId on tap, with the same NumberFormatException
					// for non-numeric text.
					page.callMethod("getThreadID",
							Integer.valueOf(threadId));
				}
			});
		}
	}

	/**
	 * Caches a row's three text views in the view's tag so a recycled row skips findViewById.
	 */
	class ViewHolder {
		TextView title;
		TextView commentNum;
		TextView scanNum;
	}

	/**
	 * One instance serves the clear button, the cancel button and the four check rows, telling
	 * them apart by view id.
	 */
	class Mylistener implements OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();

			if (id == R.id.cancelBtn) {
				Utils.hideKeyboardContext(CommunityLayout.appContext);
				// INVISIBLE keeps the list's layout space while the bar animates away.
				searchListView.setVisibility(View.INVISIBLE);
				if (firstBack) {
					slideOutAndClose();
					firstBack = false;
				}
			}

			else if (id == R.id.check_tag) {
				IPage page = PageLoader.createPage(
						1280200, context);
				CommunityLayout.instance.showPopupAnimated(page, true);
				page.callMethod("setdata", keyword);

			}

			else if (id == R.id.check_user) {
				IPage page = PageLoader.createPage(
						1280201, context);
				CommunityLayout.instance.showPopupAnimated(page, true);
				page.callMethod("setdata", keyword);

			}

			else if (id == R.id.check_quan) {
				IPage page = PageLoader.createPage(
						1280202, context);
				CommunityLayout.instance.showPopupAnimated(page, true);
				page.callMethod("setdata", keyword);
			}

			else if (id == R.id.check_thread) {
				IPage page = PageLoader.createPage(
						1280203, context);
				CommunityLayout.instance.showPopupAnimated(page, true);
				page.callMethod("setdata", keyword);

			}
			else if(id == R.id.clearText) {
				// Emptying the text fires the watcher's empty branch once initViews has attached
				// it, which cancels the search and hides every section.
				searchEditText.setText("");
			}

		}
	}

	/**
	 * Row data comes from searchData.threads by position, so getView needs position i to be a
	 * valid index in that list.
	 */
	class Mybaseadapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in its tag; a new row is inflated and
			// gets one.
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				view = inflater.inflate(R.layout.search_list_item, null);
				holder = new ViewHolder();
				holder.title = (TextView) view.findViewById(R.id.content_title);
				holder.commentNum = (TextView) view.findViewById(R.id.comment_num);
				holder.scanNum = (TextView) view.findViewById(R.id.scan_num);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.title.setText(Utils.highlightWithColor(searchData.threads.get(i).title, keyword));
			holder.commentNum.setText(searchData.threads.get(i).commentCount);
			holder.scanNum.setText(searchData.threads.get(i).scanCount);
			return view;
		}
	}

	/**
	 * One search request; it keeps its own copy of the keyword, so the request matches the text
	 * that started it even if the field changes.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, SearchData> {

		String keyword;

		GetDataTask(String keyword) {
			this.keyword = keyword;
		}

		@Override
		protected SearchData doInBackground(Void... params) {
			// Runs on AsyncTask's background thread, so the network call stays off the main
			// thread.
			return fetchData(params);
		}

		@Override
		protected void onPostExecute(SearchData list) {
			// AsyncTask calls this on the main thread and skips it once the task is cancelled, so
			// a search replaced by newer text never touches the views.
			updateResults(list);
		}

		protected SearchData fetchData(Void... params) {
			JSONObject json = new JSONObject();
			try {
				json.put("key_word", keyword); // 搜索关键字
				json.put("search_tag", String.valueOf(searchType)); // 搜索类型
				json.put("user_id", Configure.getUid());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return ServiceUtils.searchAll(json);
		}

		protected void updateResults(SearchData list) {
			// A null result, such as a failed request, leaves the previous results on screen.
			if (list == null) {
				return;
			}

			searchData = list;
			
			// Null and empty count alike; only when all four lists are empty is the no-content
			// toast shown.
			if((searchData.userTags == null || searchData.userTags.size() <= 0) && (searchData.foodies == null || searchData.foodies.size() <= 0) && (searchData.circles == null || searchData.circles.size() <= 0) && (searchData.threads == null || searchData.threads.size() <= 0)){
				if(toast == null){
					toast = Toast.makeText(context, "没有内容，换个词搜索试试", Toast.LENGTH_SHORT);
				}else{
					toast.setText("没有内容，换个词搜索试试");
					toast.setDuration(Toast.LENGTH_SHORT);
				}
				toast.show();
			}
			
			// Each section is shown and rebuilt only when its list has items, otherwise hidden;
			// its old rows stay in the container while hidden.
			if (searchData.userTags != null && searchData.userTags.size() > 0) {
				tagArea.setVisibility(View.VISIBLE);
				addtotaglist(searchData.userTags);
			} else {
				tagArea.setVisibility(View.GONE);
			}
			
			if (searchData.foodies != null && searchData.foodies.size() > 0) {
				userArea.setVisibility(View.VISIBLE);
				addtouserlist(searchData.foodies);
			} else {
				userArea.setVisibility(View.GONE);
			}
			
			if (searchData.circles != null && searchData.circles.size() > 0) {
				quanArea.setVisibility(View.VISIBLE);
				addtoquanlist(searchData.circles);
			} else {
				quanArea.setVisibility(View.GONE);
			}
			
			if (searchData.threads != null && searchData.threads.size() > 0) {
				threadArea.setVisibility(View.VISIBLE);
				addtothreadlist(searchData.threads);
			} else {
				threadArea.setVisibility(View.GONE);
			}
			
			// These flags come from the response separately from the lists, so a check row's
			// visibility does not depend on whether its section has rows.
			showTag = searchData.hasUserTags;

			showUser = searchData.hasFoodies;

			showQuan = searchData.hasCircles;

			showThread = searchData.hasThreads;
			
			if (showTag) {
				checkTagView.setVisibility(View.VISIBLE);
			} else {
				checkTagView.setVisibility(View.GONE);
			}

			if (showUser) {
				checkUserView.setVisibility(View.VISIBLE);
			} else {
				checkUserView.setVisibility(View.GONE);
			}

			if (showQuan) {
				checkQuanView.setVisibility(View.VISIBLE);
			} else {
				checkQuanView.setVisibility(View.GONE);
			}

			if (showThread) {
				checkThreadView.setVisibility(View.VISIBLE);
			} else {
				checkThreadView.setVisibility(View.GONE);
			}
			// Refreshes the merged list so it picks up the rebuilt header and the thread adapter.
			threadAdapter.notifyDataSetChanged();
			super.onPostExecute(list);
		}
	}

	/**
	 * Starts one search per text change. Typing "ab" starts a task for "a", then on "b" cancels it
	 * and starts one for "ab"; results for "a" appear only if that task finished first.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() > 0) {
				keyword = s.toString();
				searchListView.setVisibility(View.VISIBLE);
				if (searchTask != null) {
					searchTask.cancel(true);
				}
				searchTask = new GetDataTask(s.toString());
				searchTask.execute(new Void[0]);
			} else {
				// Empty text cancels the pending search and hides every section and check row;
				// searchData and the built rows are kept.
				if (searchTask != null) {
					searchTask.cancel(true);
				}
				tagArea.setVisibility(View.GONE);
				userArea.setVisibility(View.GONE);
				quanArea.setVisibility(View.GONE);
				threadArea.setVisibility(View.GONE);
				checkTagView.setVisibility(View.GONE);
				checkUserView.setVisibility(View.GONE);
				checkQuanView.setVisibility(View.GONE);
				checkThreadView.setVisibility(View.GONE);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	// 按下时半透明，松开时恢复
	private View.OnTouchListener alphaTouchListener = new View.OnTouchListener() {

		// Returns false so the event still reaches click handling; only the alpha changes on press
		// and release.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				v.setAlpha(0.5f);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				v.setAlpha(1f);
				break;
			default:
				break;
			}
			return false;
		}
	};

	/**
	 * Loads are keyed by the ImageView's hashCode; the 150 is passed to the loader unchanged.
	 */
	public void setimagedata(String path, final ImageView imageView) {
		final String url = path;
		if (url != null) {
			imgLoader.loadImage(imageView.hashCode(), url, 150,
					new OnDnImgListener() {

						@Override
						public void onProgress(String loadingUrl, int progress, int total) {
						}

						@Override
						public void onLoaded(String loadedUrl, String localPath, Bitmap bitmap) {
							// Sets the bitmap only when the callback is for this request's url,
							// ignoring other loads reported to the same listener.
							if (url.equals(loadedUrl)) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
		}

	}

	/**
	 * Hides the toast and keyboard, cancels the pending search and closes the image loader before
	 * the base page closes.
	 */
	@Override
	public void onClose() {
		
		if(toast != null){
			toast.cancel();
		}
		Utils.hideKeyboardContext(context);
		if (searchTask != null) {
			searchTask.cancel(true);
		}
		if (imgLoader != null) {
			imgLoader.close();
		}
		super.onClose();
	}
	
	/**
	 * Slides the bar up for 300 ms, then fades the whole page out for 200 ms, then removes the
	 * popup, about 500 ms in all. fillAfter keeps the bar off-screen between the two animations.
	 */
	void slideOutAndClose(){
		TranslateAnimation slideUp = new TranslateAnimation(
				0, 0, 0, -Utils.scaleWidthPx(150));
		slideUp.setDuration(300);
		slideUp.setFillAfter(true);
		searchBar.startAnimation(slideUp);
		slideUp.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				AlphaAnimation aa = new AlphaAnimation(1, 0);
				aa.setDuration(200);
				rootLayout.startAnimation(aa);
				aa.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// Only reached after both animations end; the popup stays attached until
						// then.
						CommunityLayout.instance.hidePopup(SearchPage.this);
					}
				});
			}
		});
	}

	/**
	 * Always returns true, so the back press is consumed here. searchListView is null-checked
	 * because back can arrive before the slide-in ends and initViews runs.
	 */
	@Override
	public boolean onBack() {

		if(searchListView != null){
			searchListView.setVisibility(View.INVISIBLE);
		}
		if (firstBack) {
			slideOutAndClose();
			firstBack = false;
		}
		return true;
	}
}
