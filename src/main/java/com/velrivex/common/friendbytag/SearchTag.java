/*
 * Shows a searchable, paged list of interest tags below a header, and on a tap opens another page
 * with the chosen tag's id and name. Each edit of the search box empties tagList. For non-empty
 * text it starts a GetDataTask, which sends the keyword, pageNum and pageSize to
 * ServiceUtils.searchTags off the UI thread and appends the reply in showResult. Pulling up starts
 * another task for the same keyword only when isLoading is true, meaning no request is pending.
 * The one-argument constructor shows a progress dialog and posts a runnable that applies the
 * keyword from setdata, attaches a MergeAdapter and registers the load-more listener.
 */
package com.velrivex.common.friendbytag;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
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

import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.serverapi.PageDataInfo;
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
import com.garnefen.circle.TongJi;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchTag extends BasePage{
	EditText searchEdit;
	ImageView clearButton, backButton;
	PullupRefreshListview pullupListView;
	LinearLayout headerView;
	MergeAdapter mergeAdapter;
	TextView titleText;
	Mybaseadapter itemAdapter;

	private Toast toast;
	private ListViewImgLoader imageLoader = new ListViewImgLoader();

	/**
	 * Created with the instance, on the thread that builds this page, so the constructor's
	 * runnable runs on that thread after construction finishes.
	 */
	Handler handler = new Handler();
	/**
	 * Shared by the adapter, the click listener and the tasks; it is filled only on the UI thread
	 * in showResult and emptied by the text watcher.
	 */
	ArrayList<PageDataInfo.UserTag> tagList = new ArrayList<PageDataInfo.UserTag>();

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
	boolean canLoadMore = true;
	/**
	 * Most recently started task, kept so a new text change can cancel it.
	 */
	GetDataTask searchTask;
	String keyword = "";
	String defaultTitle = "全部兴趣";
	
	LayoutInflater inflater;
	LinearLayout rootView;
	Context hostContext;
	ProgressDialog progressDialog;

	public SearchTag(Context context) {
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
		// Posting defers this work until after the constructor returns, so a setdata call made
		// right after construction is still applied.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Setting the text fires the watcher, which starts the first search for a
				// non-empty keyword.
				searchEdit.setText(keyword);
				// An empty keyword starts no task, so the dialog would otherwise stay up.
				if (searchEdit.length() == 0) {
					progressDialog.dismiss();
				}
				titleText.setText(defaultTitle);
				mergeAdapter = new MergeAdapter();
				mergeAdapter.addView(headerView);
				mergeAdapter.addAdapter(itemAdapter);
				pullupListView.setAdapter(mergeAdapter);
				// Runs after the watcher has made the list visible, so the list stays hidden until
				// showResult receives a non-empty page.
				pullupListView.setVisibility(View.INVISIBLE);
				pullupListView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
					@Override
					public void onLoadMore() {
						if (isLoading) {
							isLoading = false;
							searchTask = new GetDataTask(keyword);
							searchTask.execute();
							pullupListView.startLoading();
						}
					}
				});
			}});
	}


	/**
	 * Unlike the one-argument constructor, this one shows no dialog and posts no runnable, so no
	 * adapter or load-more listener is attached.
	 */
	public SearchTag(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		hostContext = context;
		inflater = LayoutInflater.from(hostContext);
		rootView = (LinearLayout)inflater.inflate(R.layout.all_info, null);
		this.addView(rootView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		initViews();
	}
	
	public SearchTag(Context context, AttributeSet attrs) {
		super(context, attrs);
		hostContext = context;
		inflater = LayoutInflater.from(hostContext);
		rootView = (LinearLayout)inflater.inflate(R.layout.all_info, null);
		this.addView(rootView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		initViews();
	}


	/**
	 * Only takes effect if called before the posted runnable runs, since that runnable copies
	 * keyword into the search box.
	 */
	public void setdata(String key){
		this.keyword = key;
	}
	
	/**
	 * Needs rootView and inflater already set by the constructor.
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
				if (tagList.size() > 0) {
					if (position <= tagList.size())
					{
						// Records the tap as a tracking event before opening the tag page.
						TongJi.trackEventById(R.integer.遇见_搜索_点击兴趣);
						IPage thirdHomePage = PageLoader.createPage(1280053, getContext());
						CommunityLayout.instance.showPopupAnimated(thirdHomePage, true);
						// the list starts with the header view, so items are shifted by one
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("tagid", tagList.get(position-1).tagId);
						params.put("tagname", tagList.get(position-1).tagName);
						thirdHomePage.callMethod("setParams",params);
					}
				}
			}
		});
	
	}
	/**
	 * A null url loads nothing; the bitmap is applied only when the download id matches the url
	 * requested in this call.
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
			tagList.clear();
			itemAdapter.notifyDataSetChanged();

			if (s.length() <= 0) {
				// cancel(false) does not interrupt a running request, but a successful cancel
				// still stops onPostExecute, so the loading flag and footer are reset here.
				if (searchTask != null && searchTask.cancel(false)) {
					isLoading = true;
					pullupListView.finishLoading();
				}
				pullupListView.setHasMore(true);
				pullupListView.setVisibility(View.GONE);
			}
			else {
				keyword = s.toString();
				pullupListView.setVisibility(View.VISIBLE);
				// Re-enables pull-up loading for the new keyword after an earlier empty reply
				// turned it off.
				pullupListView.setHasMore(true);
				// A request still running for an earlier text is cancelled and a new one starts.
				if (searchTask != null) {
					searchTask.cancel(false);
				}
				// Blocks pull-up loads until this task's showResult runs.
				isLoading = false;
				searchTask = new GetDataTask(keyword);
				searchTask.execute();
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
	 * Counts only tags; the header row comes from the MergeAdapter that wraps this adapter.
	 */
	class Mybaseadapter extends BaseAdapter{ 

		@Override
		public int getCount() { 
			return tagList.size(); 
		} 

		@Override
		public Object getItem(int position) { 
			return tagList.get(position); 
		} 

		@Override
		public long getItemId(int position) { 
			return position; 
		} 

		@Override
		public View getView(int position, View convertView, ViewGroup parent) { 
			ViewHolder holder = null;
			if(convertView==null){
				convertView=LayoutInflater.from(hostContext).inflate(R.layout.search_list_top_item, null);
				holder = new ViewHolder();
				holder.pic = (RoundedImageView) convertView.findViewById(R.id.pic);
				holder.desc = (TextView) convertView.findViewById(R.id.dec);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// setimagedata does nothing for a null url, so the bitmap is cleared here first to
			// keep a reused row from showing the previous tag's icon.
			if (tagList.get(position).tagIcon == null) {
				holder.pic.setImageBitmap(null);
			}
			setimagedata(tagList.get(position).tagIcon, holder.pic);
			holder.pic.setCornerRadius(100.0f);
			holder.pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Marks the current keyword inside the tag name.
			holder.desc.setText(Utils.highlightWithColor(tagList.get(position).tagName, keyword));
			return convertView;
		} 

	}
	
	class Mylistener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.back){
				CommunityLayout.instance.hidePopup(SearchTag.this);
			}else if(id == R.id.clearText){
				// Clearing the text runs the watcher's empty branch, which cancels the pending
				// task and hides the list.
				searchEdit.setText("");
			}
		}
		
	}

	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<PageDataInfo.UserTag>> {

		/**
		 * Captured when the task is created, so later edits to the search box do not change this
		 * request.
		 */
		String keyword;
		GetDataTask(String name){
			keyword = name;
		}

		@Override
		protected ArrayList<PageDataInfo.UserTag> doInBackground(Void... params) {
			// Runs on a background thread; the reply may be null, and showResult treats null like
			// an empty list.
			return requestTags(params);
		}

		@Override
		protected void onPostExecute(ArrayList<PageDataInfo.UserTag> result) {
			// Runs on the UI thread, so showResult may touch views and tagList.
			showResult(result);
		}

		protected ArrayList<PageDataInfo.UserTag> requestTags(final Void... params) {
			JSONObject params_jsonobject = new JSONObject();
			itemOffset = itemOffset + tagList.size();
			try {
				params_jsonobject.put("key_word", keyword);
				// pageNum is read at request time; after one non-empty page of up to 10 tags, this
				// sends page 2.
				params_jsonobject.put("page", pageNum);
				params_jsonobject.put("page_size", pageSize);
			    params_jsonobject.put("user_id", Configure.getUid());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			ArrayList<PageDataInfo.UserTag> result;
			result = ServiceUtils.searchTags(params_jsonobject);
			return result;
		}

		protected void showResult(ArrayList<PageDataInfo.UserTag> result) {
			// Ends the loading state whatever the reply, so the next pull-up can start a request.
			pullupListView.finishLoading();
			isLoading = true;
			if (result != null && result.size() > 0) {
				// The dialog is dismissed in both branches, so it closes after the first reply
				// whether or not it found tags.
				if (progressDialog != null){
					progressDialog.dismiss();
				}
				pullupListView.setFooterDividersEnabled(true);
				pullupListView.setVisibility(View.VISIBLE);
				tagList.addAll(result);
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
				if (progressDialog != null){
					progressDialog.dismiss();
				}
				pullupListView.setFooterDividersEnabled(false);
				// Disables further pull-up loads until the search text changes.
				pullupListView.setHasMore(false);
			}
		}
	}
}
