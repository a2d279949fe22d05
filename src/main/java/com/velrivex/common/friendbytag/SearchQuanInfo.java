/*
 * Shows a searchable, paged list of circles below a header view, and opens a circle's page when a
 * row is tapped. Each edit of the search box empties circleList. For non-empty text it starts a
 * GetDataTask, which sends the keyword, pageNum and pageSize to ServiceUtils.searchQuans off the
 * UI thread and appends the reply in showResult. Pulling up for more starts another task for the
 * same keyword only when isLoading is true, meaning no request is pending. The one-argument
 * constructor shows a progress dialog and sends message 291, whose handler applies the keyword
 * from setdata, attaches a MergeAdapter and registers the load-more listener.
 */
package com.velrivex.common.friendbytag;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.velrivex.common.circle.CircleInfo;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchQuanInfo extends BasePage{
	EditText searchEdit;
	ImageView clearButton, backButton;
	PullupRefreshListview pullupListView;
	LinearLayout headerView;
	MergeAdapter mergeAdapter;
	TextView titleText;
	Mybaseadapter itemAdapter;

	private Toast toast;
	private ListViewImgLoader imageLoader = new ListViewImgLoader();

	Handler handler;
	/**
	 * Shared by the adapter, the click listener and the tasks; it is filled only on the UI thread
	 * in showResult and emptied by the text watcher.
	 */
	ArrayList<CircleInfo.Circlemessage> circleList = new ArrayList<CircleInfo.Circlemessage>();

	private int itemOffset = 0;
	/**
	 * Next page to request, starting at 1; it advances only after a non-empty reply and is reset
	 * to 1 on every text change.
	 */
	private int pageNum = 1;
	private int pageSize = 10;
	/**
	 * True when no request is pending and a pull-up may start one; each task start sets it false
	 * and showResult sets it back to true.
	 */
	boolean isLoading = true;
	String keyword = "";
	String defaultTitle = "全部圈子";
	
	LayoutInflater inflater;
	LinearLayout rootView;
	Context hostContext;
	ProgressDialog progressDialog;
	/**
	 * Most recently started task, kept so a new text change can cancel it.
	 */
	GetDataTask currentTask;

	public SearchQuanInfo(Context context) {
		super(context);
		hostContext = context;
		inflater = LayoutInflater.from(hostContext);
		rootView = (LinearLayout)inflater.inflate(R.layout.all_info, null);
		RelativeLayout.LayoutParams parames = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		this.addView(rootView, parames);
		initViews();
		progressDialog = new ProgressDialog(hostContext);
		progressDialog.setMessage("正在搜索更多内容...");
		progressDialog.setCancelable(true);
		progressDialog.show();
		// The message is queued rather than handled now, so a setdata call made right after
		// construction on the same thread is still seen when the handler reads keyword.
		handler.sendEmptyMessage(291);
	}


	/**
	 * Unlike the one-argument constructor, this one shows no progress dialog and sends no message
	 * 291, so no adapter or load-more listener is attached here.
	 */
	public SearchQuanInfo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		hostContext = context;
		inflater = LayoutInflater.from(hostContext);
		rootView = (LinearLayout)inflater.inflate(R.layout.all_info, null);
		RelativeLayout.LayoutParams parames = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		this.addView(rootView, parames);
		initViews();
	}
	
	public SearchQuanInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		hostContext = context;
		inflater = LayoutInflater.from(hostContext);
		rootView = (LinearLayout)inflater.inflate(R.layout.all_info, null);
		RelativeLayout.LayoutParams parames = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		this.addView(rootView, parames);
		initViews();
	}


	/**
	 * Only takes effect if called before message 291 is handled, since that handler copies keyword
	 * into the search box.
	 */
	public void setdata(String key){
		this.keyword = key;
	}
	
	/**
	 * Needs rootView and inflater already set; it also creates handler, which must exist before
	 * the constructor sends message 291.
	 */
	void initViews(){
		Mylistener mylistener = new Mylistener();

		imageLoader.setCacheSize(1024 * 1024);
		imageLoader.setMaxLoadCount(12);
		
		pullupListView = (PullupRefreshListview)rootView.findViewById(R.id.all_info_list);
		
		searchEdit = (EditText)rootView.findViewById(R.id.searchText);
		clearButton = (ImageView)rootView.findViewById(R.id.clearText);
		clearButton.setOnClickListener(mylistener);
		Utils.tintCursor(searchEdit);
		searchEdit.addTextChangedListener(searchWatcher);
		backButton = (ImageView)rootView.findViewById(R.id.back);
		backButton.setOnClickListener(mylistener);
		headerView = (LinearLayout) inflater.inflate(R.layout.all_info_top,null);
		titleText = (TextView)headerView.findViewById(R.id.title_text);
		itemAdapter = new Mybaseadapter();
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
					if(msg.what == 291){
						// Setting the text fires the watcher, which starts the first search when
						// keyword is non-empty.
						searchEdit.setText(keyword);
						// An empty keyword starts no task, so nothing else would dismiss the
						// dialog.
						if (searchEdit.length() == 0 && progressDialog != null) {
							progressDialog.dismiss();
						}
						titleText.setText(defaultTitle);
						mergeAdapter = new MergeAdapter();
						mergeAdapter.addView(headerView);
						mergeAdapter.addAdapter(itemAdapter);
						pullupListView.setAdapter(mergeAdapter);
						// Runs after the watcher has made the list visible, so the list stays
						// hidden until showResult receives a non-empty page.
						pullupListView.setVisibility(View.INVISIBLE);
						pullupListView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
							@Override
							public void onLoadMore() {
								if (isLoading) {
									isLoading = false;
									currentTask = new GetDataTask(keyword);
									currentTask.execute();
									pullupListView.startLoading();
								}
							}
						});	
					}
				}
		};
		pullupListView.setCustomOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Utils.hideKeyboardContext(hostContext);
			}
		});
		pullupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Utils.hideKeyboardContext(hostContext);
				if (circleList.size() > 0) {
					// Position 0 is the header, so only positions 1 to size map to circles; with 3
					// circles, position 3 reads index 2, and position 0 is ignored.
					if (position >= 1 && position <= circleList.size())
					{
						IPage thirdHomePage = PageLoader.createPage(1280091, getContext());
						CommunityLayout.instance.showPopupAnimated(thirdHomePage, true);
						// the list starts with the header view, so items are shifted by one
						thirdHomePage.callMethod("getCircleId", circleList.get(position-1).circleId);
					}
				}
			}
		});
	
	}
	/**
	 * A null url loads nothing, so the view keeps whatever bitmap it already had; the bitmap is
	 * applied only when the download id matches the url requested in this call.
	 */
	public void setimagedata(final String imageUrl,final ImageView imageView) {
		if (imageUrl != null) {
			imageLoader.loadImage(imageView.hashCode(), imageUrl, 150, new DnImg.OnDnImgListener() {
				@Override
				public void onProgress(String dn_id, int downloadTotal, int total) {
				}

				@Override
				public void onLoaded(String dn_id, String filePath, Bitmap bmp) {
					if (imageUrl.equals(dn_id)) {
						imageView.setImageBitmap(bmp);
					}
				}

			});
		}
	}


	@Override
	public void onClose() {
		if(toast != null){
			toast.cancel();
		}
		if(imageLoader != null){
			imageLoader.release();
		}
		super.onClose();
	}
	
	public final class ViewHolder {
		public TextView desc;
		public RoundedImageView pic;
	}
	private TextWatcher searchWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// Every edit restarts paging from page 1 with an empty list, whatever the new text is.
			itemOffset = 0;
			pageNum = 1;
			circleList.clear();
			itemAdapter.notifyDataSetChanged();

			if (s.length() <= 0) {
				// cancel returns true only if the task had not finished, and a cancelled task
				// never reaches onPostExecute, so the loading flag and the loading footer are
				// reset here instead.
				if (currentTask != null && currentTask.cancel(true)) {
					isLoading = true;
					pullupListView.finishLoading();
				}
				// Re-enables pull-up loading that an earlier empty reply had turned off.
				pullupListView.setHasMore(true);
				pullupListView.setVisibility(View.GONE);
			}
			else {
				keyword = s.toString();
				pullupListView.setVisibility(View.VISIBLE);
				// A running request is cancelled before the new one starts, so typing quickly
				// never stacks requests.
				if (currentTask != null) {
					currentTask.cancel(true);
				}
				// Blocks pull-up loads until this task's showResult runs.
				isLoading = false;
				currentTask = new GetDataTask(keyword);
				currentTask.execute();
				pullupListView.startLoading();
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	
	/**
	 * Counts only circles; the header row comes from the MergeAdapter that wraps this adapter.
	 */
	class Mybaseadapter extends BaseAdapter{ 

		@Override
		public int getCount() { 
			return circleList.size(); 
		} 

		@Override
		public Object getItem(int position) { 
			return circleList.get(position); 
		} 

		@Override
		public long getItemId(int position) { 
			return position; 
		} 

		@Override
		public View getView(int position, View convertView, ViewGroup parent) { 
			ViewHolder holder = null;
			if(convertView==null){
				convertView=LayoutInflater.from(hostContext).inflate(R.layout.search_list_top_quan_item, null);
				holder = new ViewHolder();
				holder.pic = (RoundedImageView) convertView.findViewById(R.id.pic);
				holder.desc = (TextView) convertView.findViewById(R.id.dec);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			setimagedata(circleList.get(position).circleIcon, holder.pic);
			holder.pic.setCornerRadius(15.0f);
			holder.pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Marks the current keyword inside the circle name.
			holder.desc.setText(Utils.highlightWithColor(circleList.get(position).circleName, keyword));
			return convertView;
		} 

	}
	
	class Mylistener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.back){
				CommunityLayout.instance.hidePopup(SearchQuanInfo.this);
			}else if(id == R.id.clearText){
				// Clearing the text runs the watcher's empty branch, which cancels the pending
				// task and hides the list.
				searchEdit.setText("");
			}
		}
		
	}

	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<CircleInfo.Circlemessage>> {

		/**
		 * Captured when the task is created, so later edits to the search box do not change this
		 * request.
		 */
		String keyword;
		GetDataTask(String name){
			keyword = name;
		}

		@Override
		protected ArrayList<CircleInfo.Circlemessage> doInBackground(Void... params) {
			// Runs on a background thread; the reply may be null, and showResult treats null like
			// an empty list.
			return requestCircles(params);
		}

		@Override
		protected void onPostExecute(ArrayList<CircleInfo.Circlemessage> result) {
			// Runs on the UI thread, so showResult may touch views and circleList.
			showResult(result);
		}

		protected ArrayList<CircleInfo.Circlemessage> requestCircles(final Void... params) {
			JSONObject params_jsonobject = new JSONObject();
			itemOffset = itemOffset + circleList.size();
			try {
				params_jsonobject.put("key_word", keyword);
				// pageNum is read at request time; after two non-empty pages of up to 10 items,
				// this sends page 3.
				params_jsonobject.put("page", pageNum);
				params_jsonobject.put("page_size", pageSize);
				params_jsonobject.put("user_id", Configure.getUid());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			ArrayList<CircleInfo.Circlemessage> result;
			result = ServiceUtils.searchQuans(params_jsonobject);
			return result;
		}

		protected void showResult(ArrayList<CircleInfo.Circlemessage> result) {
			// Ends the loading state whatever the reply, so the next pull-up can start a request.
			pullupListView.finishLoading();
			isLoading = true;
			if (progressDialog != null){
				progressDialog.dismiss();
			}
			if (result != null && result.size() > 0) {
				pullupListView.setFooterDividersEnabled(true);
				pullupListView.setVisibility(View.VISIBLE);
				circleList.addAll(result);
				// Advanced only on a non-empty reply, so an empty or null reply leaves the page
				// number unchanged.
				pageNum++;
				itemAdapter.notifyDataSetChanged();

				super.onPostExecute(result);
			} else {
				// One toast is reused, so repeated empty replies update it instead of stacking new
				// toasts.
				if (toast == null) {
					toast = Toast.makeText(hostContext, "没有更多内容", Toast.LENGTH_SHORT);
				} else {
					toast.setText("没有更多内容");
					toast.setDuration(Toast.LENGTH_SHORT);
				}
				toast.show();
				pullupListView.setFooterDividersEnabled(false);
				// Stops further pull-up loads; the empty-text branch of the watcher is where it is
				// set back to true.
				pullupListView.setHasMore(false);
			}
		}
	}
}
