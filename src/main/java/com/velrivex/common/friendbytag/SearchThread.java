/*
 * Searches threads by keyword, one page at a time, and shows them under a header row in a pull-up
 * list. Each edit to the search box clears the rows and starts a GetDataTask for page 1. Pulling
 * up starts the next page with the same keyword, and showResult appends the rows and advances the
 * page counter. canLoadMore, the shared page counter and ThreadInformationList tie these paths
 * together so that one request runs at a time. Only the one-argument constructor queues the
 * message whose handler copies keyword into the box, which starts the first search, and attaches
 * the adapter and the pull-up listener.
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

import org.json.JSONException;
import org.json.JSONObject;

public class SearchThread extends BasePage {
	private ProgressDialog progressDialog;
	GetDataTask currentTask;
	PullupRefreshListview listView;
	Mybaseadapter adapter;
	Context context;

	MergeAdapter mergeAdapter;
	ImageView back;
	LinearLayout topLayout;
	EditText searchEditText;
	TextView titleText;
	Handler handler;
	ImageView clearText;
	private Toast toast;

	/**
	 * Set up in initViews with a 1048576-byte memory cache and 12 threads, used by setimagedata
	 * and closed in onClose.
	 */
	private ListViewImgLoader imageLoader = new ListViewImgLoader();

	/**
	 * Rows shown by Mybaseadapter in the order the server returned them; cleared on every edit and
	 * extended by showResult.
	 */
	ArrayList<CircleInfo.MyThreadInfomation> ThreadInformationList = new ArrayList<CircleInfo.MyThreadInfomation>();
	private int threadsOffset = 0;
	/**
	 * This is the page number sent as "page", not a count: it starts at 1, goes back to 1 on every
	 * edit and rises by one after each non-empty result, so the third load sends page 3 with
	 * page_size 10.
	 */
	private int threadsPerPage = 1;
	private int threadsPageSize = 10;

	/**
	 * Cleared when a GetDataTask starts and set again in showResult. The pull-up load checks it, and
	 * the text watcher cancels any running task before starting its own, so at most one request is
	 * in flight.
	 */
	boolean canLoadMore = true;
	boolean threadsHasMore = true;

	String keyword = "";
	String decreptionString = "全部帖子内容";
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Every edit, including clearing the text, drops the current rows and restarts from
			// page 1. A request still running is cancelled first.
			threadsOffset = 0;
			threadsPerPage = 1;
			ThreadInformationList.clear();
			adapter.notifyDataSetChanged();

			if (s.length() > 0) {
				keyword = s.toString();
				listView.setVisibility(View.VISIBLE);
				listView.setHasMore(true);
				// onLoadMore starts a task only while canLoadMore is true, so an edit cancels the
				// running task itself and clears the flag before starting its own.
				if (currentTask != null) {
					currentTask.cancel(true);
				}
				canLoadMore = false;
				currentTask = new GetDataTask(keyword);
				// The task keeps the keyword it was given, so a later edit does not change what
				// this request sends.
				currentTask.execute();
				listView.startLoading();
			} else {
				// A cancelled AsyncTask never reaches onPostExecute, so showResult will not reset
				// canLoadMore or stop the footer; this branch does both. If cancel returns false,
				// the task had already finished and its own showResult did the same.
				if (currentTask != null && currentTask.cancel(true)) {
					canLoadMore = true;
					listView.finishLoading();
				}
				listView.setHasMore(true);
				listView.setVisibility(View.GONE);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	LayoutInflater inflater;
	LinearLayout rootView;

	public SearchThread(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		// Inflated without a parent, then added with match-parent params so the layout fills this
		// page.
		rootView = (LinearLayout) inflater.inflate(R.layout.search_thread, null);
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		this.addView(rootView, rl);

		initViews();
	}

	public SearchThread(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		rootView = (LinearLayout) inflater.inflate(R.layout.search_thread, null);
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		this.addView(rootView, rl);

		initViews();
	}

	public SearchThread(Context context) {
		super(context);
		this.context = context;

		inflater = LayoutInflater.from(this.context);
		rootView = (LinearLayout) inflater.inflate(R.layout.search_thread, null);
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		this.addView(rootView, rl);

		initViews();
		// The dialog stays up until the first result arrives, empty or not.
		progressDialog = new ProgressDialog(this.context);
		progressDialog.setMessage("正在搜索更多内容...");
		progressDialog.setCancelable(true);
		progressDialog.show();
		// The handler was created on this thread, so the message runs after the constructor
		// returns; a keyword passed to setdata right after construction is the one copied into the
		// box.
		handler.sendEmptyMessage(0x123);

	}

	/**
	 * Only stores the keyword; the search starts when the 0x123 message puts it into the box.
	 */
	public void setdata(String keyword) {
		this.keyword = keyword;
	}

	void initViews() {

		Mylistener mylistener = new Mylistener();

		imageLoader.setMemoryCacheSize(1048576);
		int threadNum = 12;
		imageLoader.setThreadCount(threadNum);

		listView = (PullupRefreshListview) rootView.findViewById(R.id.all_info_list);
		searchEditText = (EditText) rootView.findViewById(R.id.searchText);
		clearText = (ImageView) rootView.findViewById(R.id.clearText);
		clearText.setOnClickListener(mylistener);

		Utils.tintCursor(searchEditText);
		searchEditText.addTextChangedListener(textWatcher);
		back = (ImageView) rootView.findViewById(R.id.back);
		back.setOnClickListener(mylistener);
		topLayout = (LinearLayout) inflater.inflate(R.layout.all_info_top, null);
		titleText = (TextView) topLayout.findViewById(R.id.title_text);

		adapter = new Mybaseadapter();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0x123) {
					// setText runs the text watcher at once: a non-empty keyword clears the rows
					// and starts the page-1 task before the adapter below is attached.
					searchEditText.setText(keyword);
					// With an empty keyword no task runs, so showResult would never dismiss the
					// dialog.
					if (searchEditText.length() == 0 && progressDialog != null) {
						progressDialog.dismiss();
					}
					titleText.setText(decreptionString);
					// The header takes list position 0 and thread rows start at 1, which the item
					// click handler depends on.
					mergeAdapter = new MergeAdapter();
					mergeAdapter.addView(topLayout);
					mergeAdapter.addAdapter(adapter);
					listView.setAdapter(mergeAdapter);
					// This hides the list even if the watcher just showed it; showResult shows it
					// again once a non-empty page arrives.
					listView.setVisibility(View.INVISIBLE);

					listView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {

						@Override
						public void onLoadMore() {
							if (canLoadMore) {
								canLoadMore = false;
								currentTask = new GetDataTask(keyword);
								currentTask.execute();
								listView.startLoading();
							}

						}
					});

				}

			};
		};

		listView.setCustomOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				Utils.hideKeyboardContext(context);

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Utils.hideKeyboardContext(context);

				// Any position outside 1..size is ignored, the header at 0 included; with 10 rows,
				// position 10 opens the row at index 9.
				if (ThreadInformationList.size() > 0 && position >= 1 && position <= ThreadInformationList.size()) {

					TongJi.trackEventById(R.integer.遇见_搜索_点击帖子);

					IPage jumptoThread = PageLoader.createPage(1280105, context);
					// The page is shown first and only then receives the thread id through
					// callMethod.
					CommunityLayout.instance.showPopupAnimated(jumptoThread, true);
					// the list's first row is the header, hence the offset
					jumptoThread.callMethod("getThreadID", ThreadInformationList.get(position - 1).threadId);
				}
			}
		});

	}

	/**
	 * Loads url into imageView through the shared loader, keyed by the view's hash code; a null
	 * url leaves the view unchanged. The bitmap is set only when the callback's url matches the
	 * url that was requested.
	 */
	public void setimagedata(String url, final ImageView imageView) {

		if (url != null) {
			imageLoader.loadImage(imageView.hashCode(), url, 150, new DnImg.OnDnImgListener() {
				@Override
				public void onProgress(String url, int now, int total) {

				}

				@Override
				public void onLoaded(String url2, String savePath, Bitmap bmp) {
					if (url.equals(url2)) {
						imageView.setImageBitmap(bmp);
					}
				}
			});
		}
	}

	@Override
	public void onClose() {
		if (toast != null) {
			toast.cancel();
		}
		if (imageLoader != null) {
			imageLoader.close();
		}
		super.onClose();
	}

	class Mylistener implements OnClickListener {
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if (viewId == R.id.back) {

				CommunityLayout.instance.hidePopup(SearchThread.this);

			} else if (viewId == R.id.clearText) {

				// Empty text runs the watcher's empty branch, which cancels a running search and
				// hides the list.
				searchEditText.setText("");

			}
		}
	}

	/**
	 * MergeAdapter places this after the header, so adapter position p is list position p + 1.
	 */
	class Mybaseadapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ThreadInformationList.size();
		}

		@Override
		public Object getItem(int position) {
			return ThreadInformationList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {

				convertView = LayoutInflater.from(context).inflate(R.layout.search_list_item, null);

				holder = new ViewHolder();

				holder.titleView = (TextView) convertView.findViewById(R.id.content_title);

				holder.commentNumView = (TextView) convertView.findViewById(R.id.comment_num);
				holder.scanNumView = (TextView) convertView.findViewById(R.id.scan_num);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The highlight uses the outer keyword, which is the box's current text, not the
			// keyword the row's task was started with.
			holder.titleView.setText(Utils.highlightWithColor(ThreadInformationList.get(position).title, keyword));

			holder.commentNumView.setText(ThreadInformationList.get(position).commentNum);
			holder.scanNumView.setText(ThreadInformationList.get(position).scanNum);

			return convertView;
		}

	}

	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<CircleInfo.MyThreadInfomation>> {

		String keyword;

		public GetDataTask(String keyword) {
			this.keyword = keyword;
		}

		/**
		 * Reads the shared page counter when it runs; the counter only advances in showResult, so
		 * it matches the last page received plus one.
		 */
		@Override
		protected ArrayList<CircleInfo.MyThreadInfomation> doInBackground(Void... params) {
			JSONObject obj = new JSONObject();
			threadsOffset += ThreadInformationList.size();
			try {
				obj.put("key_word", keyword);
				obj.put("page", threadsPerPage);
				obj.put("page_size", threadsPageSize);
				obj.put("user_id", Configure.getUid());

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			return ServiceUtils.searchThreads(obj);
		}

		@Override
		protected void onPostExecute(ArrayList<CircleInfo.MyThreadInfomation> result) {
			showResult(result);
		}

		/**
		 * Either way loading stops and canLoadMore is set again. A null or empty result counts as
		 * the end: the footer stops offering more and a toast appears, until the next edit turns
		 * setHasMore back on.
		 */
		protected void showResult(ArrayList<CircleInfo.MyThreadInfomation> result) {
			listView.finishLoading();
			canLoadMore = true;
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result != null && result.size() > 0) {
				listView.setFooterDividersEnabled(true);
				listView.setVisibility(View.VISIBLE);

				ThreadInformationList.addAll(result);

				// Example: page 1 returns 10 rows, the counter becomes 2, and the next pull-up
				// sends page 2.
				threadsPerPage++;

				adapter.notifyDataSetChanged();

				super.onPostExecute(result);

			} else {
				// One toast is kept and reused, so repeated empty pages change its text instead of
				// creating new toasts.
				if (toast == null) {
					toast = Toast.makeText(context, "没有更多内容", Toast.LENGTH_SHORT);
				} else {
					toast.setText("没有更多内容");
					toast.setDuration(Toast.LENGTH_SHORT);
				}
				toast.show();
				listView.setFooterDividersEnabled(false);
				listView.setHasMore(false);
			}

		}
	}

	/**
	 * Stored as each row's tag so that recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public TextView titleView;
		public TextView commentNumView;
		public TextView scanNumView;
	}

}
