/*
 * Shows a user-search popup that queries the server as the user types and lists matching users in
 * pages. Typing in searchEdit goes through searchWatcher, which resets paging and starts a
 * GetDataTask. Pulling up on the list starts further tasks. Each task's onDataLoaded appends
 * results to resultItems, which Mybaseadapter renders under a header row. canLoadMore, keyword,
 * pageIndex and isClosed are shared by all of these, and they keep only one request running at a
 * time. Setup is in two steps: the constructor inflates rootView, and initViews plus handler
 * message 291 run only after the title bar's slide-in animation ends.
 */
package com.velrivex.common.friendbytag;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.meetpage.foodieData;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.TongJi;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunitySearchUserInfo extends BasePage {
	Context context;
	PullupRefreshListview listView;
	LinearLayout rootView;
	LinearLayout headerLayout;
	TextView titleText;
	Mybaseadapter resultAdapter;
	MergeAdapter mergeAdapter;
	/**
	 * Avatar loader shared by all rows. It is closed in onClose, so images are only loaded while
	 * the page is open.
	 */
	private ListViewImgLoader imageLoader = new ListViewImgLoader();
	LayoutInflater inflater;
	Handler handler;
	EditText searchEdit;
	ImageView clearButton;
	private TextView cancelButton;
	LinearLayout titleBar;
	/**
	 * false while a search request is running
	 */
	boolean canLoadMore = true;
	ArrayList<foodieData> resultItems = new ArrayList<foodieData>();
	/**
	 * One-based page number sent with each request. It is reset to 1 on every text change and
	 * advanced only after a non-empty page arrives.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	
	/**
	 * current search keyword
	 */
	String keyword = ""; 
	
	/**
	 * Text placed in the header row above the results.
	 */
	String defaultTitle = "用户"; 
	
	ProgressDialog progressDialog;
	
	/**
	 * Set once, by onBack or the Cancel button. It keeps hideSearchPanel from running twice and
	 * stops late results from touching the screen.
	 */
	boolean isClosed = false;
	
	/**
	 * Slides the title bar in from Utils.getScaledSize(150) above over 500 ms, and leaves the rest
	 * of the setup to the end of that animation.
	 */
	public CommunitySearchUserInfo(Context context) {
		super(context);
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		rootView = (LinearLayout) inflater.inflate(R.layout.community_search, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		this.addView(rootView, params);
		titleBar = (LinearLayout)rootView.findViewById(R.id.searchTitleBar);
		
		TranslateAnimation animation = new TranslateAnimation(0, 0, -Utils.getScaledSize(150), 0);
		animation.setDuration(500);
		animation.setFillAfter(false);
		titleBar.startAnimation(animation);
		
		// The listener is attached after startAnimation but before the animation runs on a later
		// frame, so onAnimationEnd still fires.
		animation.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// handler is created inside initViews, so initViews must run before the message is
				// sent, or handler would be null.
				initViews();
				handler.sendEmptyMessage(291);
			}
			
		});
		
	}
	
	public CommunitySearchUserInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public CommunitySearchUserInfo(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}
	
	/**
	 * Looks up every view in rootView and uses inflater, so the constructor must set both before
	 * this runs.
	 */
	void initViews(){
		
		Mylistener mylistener = new Mylistener();
		imageLoader.setCacheSize(1024 * 1024);
		imageLoader.setMaxTaskCount(12);
		listView = (PullupRefreshListview)rootView.findViewById(R.id.all_info_list);
		searchEdit = (EditText)rootView.findViewById(R.id.searchText);
		clearButton = (ImageView)rootView.findViewById(R.id.clearText);
		clearButton.setOnClickListener(mylistener);
		cancelButton = (TextView)rootView.findViewById(R.id.cancelBtn);
		cancelButton.setOnClickListener(mylistener);
		
		Utils.initEditText(searchEdit);
		// The watcher is attached before the message handler calls setText(keyword), so a
		// non-empty keyword at that point starts a search through the watcher.
		searchEdit.addTextChangedListener(searchWatcher);
		searchEdit.requestFocus();
		Utils.showKeyboard(searchEdit);
		searchEdit.setHint("搜索用户");
        headerLayout = (LinearLayout)inflater.inflate(R.layout.all_info_top, null);
		titleText = (TextView)headerLayout.findViewById(R.id.title_text);
		resultAdapter = new Mybaseadapter();
		
		// Message 291 builds the list as the header view followed by resultAdapter. Because of
		// that, list position 0 is the header and results start at position 1.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what == 291) {
					searchEdit.setText(keyword);
					titleText.setText(defaultTitle);
					mergeAdapter = new MergeAdapter();
					mergeAdapter.addView(headerLayout);
					mergeAdapter.addAdapter(resultAdapter);
					listView.setAdapter(mergeAdapter);
					listView.setVisibility(View.INVISIBLE);
					// Uses the same guard as the text watcher: no new page while a request runs or
					// while the keyword is empty.
					listView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {

						@Override
						public void onLoadMore() {
							if(canLoadMore && !TextUtils.isEmpty(keyword)){
								canLoadMore = false;
								new GetDataTask(keyword).execute();			    
								listView.startLoading();
							}
						}
					});
				}
			}
		};

		// Any change in scroll state hides the soft keyboard.
		listView.setCustomOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Utils.hideKeyboard(context);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Utils.hideKeyboard(context);
				// The header takes position 0, so position - 1 is the index in resultItems. For
				// example, tapping list position 1 opens resultItems.get(0).
				if(resultItems.size() >0 && position <= resultItems.size()){
					TongJi.addCount(R.integer.遇见_搜索_点击用户);
					IPage page;
					page = PageLoader.loadPage(1280175, getContext());
					CommunityLayout.instance.showPopupWithAnimId(page, 1);
					// The page is shown first and then given the tapped user's userId.
					page.callMethod("setData", resultItems.get(position - 1).userId);
				}
			}

		});
	}

	
	/**
	 * Requests one page of users matching the keyword.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<foodieData>> {
		/**
		 * The keyword this request was made for. onDataLoaded compares it with the page's current
		 * keyword.
		 */
		String keyword;
		
		GetDataTask(String text){
			keyword = text;
		}

		@Override
		protected ArrayList<foodieData> doInBackground(Void... params) {		
			return requestData(params);
		}

		/**
		 * pageIndex and pageSize are read when the background work runs, not when the task is
		 * created.
		 */
		protected ArrayList<foodieData> requestData(Void... params) {
			
			JSONObject jsonObject = new JSONObject();
			try {	
				jsonObject.put("key_word", keyword);
				jsonObject.put("page", pageIndex);
				jsonObject.put("page_size", pageSize);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return ServiceUtils.searchUsers(jsonObject);
		}

		@Override
		protected void onPostExecute(ArrayList<foodieData> result) {
			onDataLoaded(result);
		}

		protected void onDataLoaded(ArrayList<foodieData> data) {
			// The loading state is cleared before the keyword check. A stale result then sets
			// canLoadMore back to false for the request that replaces it.
			listView.finishLoading();
			canLoadMore = true;
			
			// Results for a keyword that is no longer current are dropped, and the current keyword is
			// searched instead.
			if (!keyword.equals(CommunitySearchUserInfo.this.keyword)) {
				if (!isClosed) {
					canLoadMore = false;
					new GetDataTask(CommunitySearchUserInfo.this.keyword).execute();
					listView.startLoading();
				}
				return;
			}
			
			// Once isClosed is set by onBack or Cancel, late results change nothing on screen.
			if (!isClosed) {
				// A null or empty page shows a tip only when nothing has been loaded yet. In every
				// case it marks the list as having no more pages.
				if(data != null && data.size() > 0){
					
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					listView.setFooterDividersEnabled(true);
					listView.setVisibility(View.VISIBLE);
					// add bulk items to array in one time
					resultItems.addAll(data);

					//next page will be requested
					pageIndex++;

					resultAdapter.notifyDataSetChanged();
					super.onPostExecute(data);
				}else{
					if(resultItems == null || resultItems.size() <= 0)
					{
						DialogUtils.showTips(context, "没有更多用户", 0, 0);
					}
					listView.setFooterDividersEnabled(false);
					listView.setHasMore(false);
				}
			}
		}
	}
	
	/**
	 * Slides the title bar up over 300 ms and keeps it there with fillAfter. It then fades
	 * rootView out over 200 ms and removes the popup, about 500 ms in all.
	 */
	void hideSearchPanel(){
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -Utils.getScaledSize(150));
		animation.setDuration(300);
		animation.setFillAfter(true);
		titleBar.startAnimation(animation);
		
		animation.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation finishedAnimation) {
				AlphaAnimation an = new AlphaAnimation(1, 0);
				an.setDuration(200);
				rootView.startAnimation(an);
				an.setAnimationListener(new Animation.AnimationListener(){

					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						CommunityLayout.instance.hidePopup(CommunitySearchUserInfo.this);
					}
					@Override
					public void onAnimationRepeat(Animation animation) {}

				});
			}
			
		});
	}
	
	/**
	 * The row's ImageView hash is the load key. The bitmap is applied only when the callback's id
	 * equals the requested url. A null url leaves the image unchanged.
	 */
	public void setimagedata(final String url,final ImageView imageView) {
		if(url != null){
			imageLoader.loadImage(imageView.hashCode(), url, 150, new DnImg.OnDnImgListener() {

				@Override
				public void onProgress(String articleId, int current, int total) {
				}

				@Override
				public void onLoaded(String articleId, String localPath,
						Bitmap bmp) {
					if(url.equals(articleId)){
						imageView.setImageBitmap(bmp);
					}
				}

			});
		}
	}
	
	@Override
	public void onClose(){
		if(imageLoader != null){
			imageLoader.close();
		}
		Utils.hideKeyboard(CommunityLayout.appContext);
		super.onClose();
	}
	
	@Override
	public boolean onBack(){
		if(listView != null){
			listView.setVisibility(View.INVISIBLE);
		}
		if(!isClosed){
			isClosed = true;
			hideSearchPanel();
		}	
		return true;
	}
	
	/**
	 * Cached in each row view's tag so that recycled rows skip findViewById.
	 */
	public final class ViewHolder { 
		public RoundedImageView avatar; 
		public TextView nameText;
		public ImageView sexIcon;
		public TextView levelText;
		public TextView signText;
		public ImageView masterIcon;
	}
	
	class Mybaseadapter extends BaseAdapter
	{
		@Override
		public int getCount() {

			// Counts only results. The header row is added separately by MergeAdapter.
			return resultItems.size();
		}

		@Override
		public Object getItem(int position) {

			return resultItems.get(position);
		}

		@Override
		public long getItemId(int pos) {

			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(
						R.layout.search_list_top_user_item, null);
				mHolder = new ViewHolder();
				mHolder.avatar = (RoundedImageView) convertView.findViewById(R.id.pic);
				mHolder.nameText = (TextView) convertView.findViewById(R.id.username);
				mHolder.sexIcon = (ImageView)convertView.findViewById(R.id.sex);
				mHolder.levelText = (TextView)convertView.findViewById(R.id.level);
				mHolder.signText = (TextView)convertView.findViewById(R.id.sign);
				mHolder.masterIcon = (ImageView)convertView.findViewById(R.id.master_sign);
				convertView.setTag(mHolder);
			} else{
				mHolder = (ViewHolder)convertView.getTag();
			}

			CommunitySearchUserInfo.this.setimagedata(resultItems.get(pos).icon, mHolder.avatar);
			mHolder.avatar.setCornerRadius(100f);
			mHolder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Highlights the page's current keyword, not the keyword of the request that fetched
			// the row.
			mHolder.nameText.setText(Utils.highlightKeyword(resultItems.get(pos).nickname, keyword));
			mHolder.levelText.setBackgroundResource(BitmapUtil.getLevelIcon(Integer.parseInt(resultItems.get(pos).level)));
			mHolder.signText.setText(resultItems.get(pos).signature);
			// Sex values other than the two handled clear the icon, so a recycled row does not
			// keep the previous user's icon.
			if("男".equals(resultItems.get(pos).sex)){
				mHolder.sexIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_male_icon));
     	   	}else if("女".equals(resultItems.get(pos).sex)){
     	   		mHolder.sexIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_female_icon));
     	   	}else{
     	   		mHolder.sexIcon.setBackgroundDrawable(null);
     	   	}
			
			// Only the string "1" shows the master icon. Any other value, or null, hides it with
			// GONE.
			if("1".equals(resultItems.get(pos).master)){
				mHolder.masterIcon.setVisibility(View.VISIBLE);
			}else{
				mHolder.masterIcon.setVisibility(View.GONE);
			}
			
			return convertView;
		}
	}
	
	
	class Mylistener implements OnClickListener{
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Does the same as onBack, and also hides the keyboard first.
			if (id == R.id.cancelBtn) {
				Utils.hideKeyboard(CommunityLayout.appContext);
				listView.setVisibility(View.INVISIBLE);
				if(!isClosed){
					isClosed = true;
					hideSearchPanel();
				}
			} else if (id == R.id.clearText) {
				// Setting empty text goes through searchWatcher, which clears the results and
				// hides the list.
				searchEdit.setText("");
			}
		}
	}
		
	private TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Every edit clears the results and restarts at page 1. If a request is already
			// running, no new one starts here. For example, typing "a" starts task("a"), and
			// typing "ab" before it returns starts nothing. When "a" returns, onDataLoaded sees
			// the mismatch and requests "ab".
			pageIndex = 1;
			resultItems.clear();
			resultAdapter.notifyDataSetChanged();
			if(s.length() > 0){
				keyword = s.toString();
				listView.setHasMore(true);
				listView.setVisibility(View.VISIBLE);
				if(canLoadMore && !TextUtils.isEmpty(keyword)){
					canLoadMore = false;
					new GetDataTask(keyword).execute();			    
					listView.startLoading();
				}
			}else{
				// An empty query hides the list but resets hasMore, so the next keyword can page
				// again.
				listView.setHasMore(true);
				listView.setVisibility(View.GONE);
			}
		}
		
	};	
}
