/*
 * Shows a searchable list of users. Each change to the search text clears the loaded results and
 * starts a background request for page 1 of matches. Pulling up at the list end requests the next
 * page. The text watcher, the pull-up listener and the task's completion share the users list, the
 * page counter and the isLoading flag: the flag is set false when a request starts and true again
 * when it completes. A merge adapter puts a title header above the user rows, and tapping a row
 * opens another page with that user's id.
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

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.meetpage.foodieData;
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
import com.garnefen.circle.TongJi;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchUserInfo extends BasePage {
    // 初始化列表的消息
    private static final int REFRESH_COMPLETE = 291;

    Mybaseadapter adapter;
    PullupRefreshListview listView;
    ImageView backButton;
    LinearLayout topView;
    TextView titleView;
    /**
     * Rows shown by the adapter. The list is cleared on every search-text change and extended by
     * each non-empty result page.
     */
    ArrayList<foodieData> users = new ArrayList<foodieData>();
    MergeAdapter mergeAdapter;
    private int offset = 0;
    /**
     * 1-based page number sent with the next request. It is reset to 1 on each text change and
     * advanced only after a page returns at least one user.
     */
    private int page = 1;
    private int pageSize = 10;
    private ListViewImgLoader imageLoader = new ListViewImgLoader();
    /**
     * onLoadMore only starts a request while this is true, so pulls made while a request is
     * pending are ignored.
     */
    boolean isLoading = true;
    EditText searchEdit;
    /**
     * setdata may set this before the posted message copies it into the edit box. The adapter
     * highlights it in nicknames.
     */
    String keyword = "";
    ImageView clearButton;
    private Toast toast;
    Context context;
    Handler handler;
    LayoutInflater inflater;
    LinearLayout contentView;
    String allUsersTitle = "全部用户";
    ProgressDialog progressDialog;
    /**
     * Kept so that a later text change can cancel it.
     */
    GetDataTask currentTask;

    //获取上下文
    public SearchUserInfo(Context context) {
        super(context);
        this.context = context;

        inflater = LayoutInflater.from(SearchUserInfo.this.context);
        contentView = (LinearLayout) inflater.inflate(R.layout.all_info, null);
        RelativeLayout.LayoutParams layo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        this.addView(contentView, layo);
        initViews();
        // Only this constructor shows the dialog and posts REFRESH_COMPLETE. initViews created the
        // handler on the current thread's looper, so the message runs after the constructor
        // returns. A setdata call made right after construction on the same thread therefore sets
        // keyword first.
        progressDialog = new ProgressDialog(this.context);
        progressDialog.setMessage("正在搜索更多内容...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        handler.sendEmptyMessage(REFRESH_COMPLETE);
    }

    public SearchUserInfo(Context m_context, AttributeSet attrs) {
        super(m_context, attrs);
        context = m_context;
        inflater = LayoutInflater.from(SearchUserInfo.this.context);
        contentView = (LinearLayout) inflater.inflate(R.layout.all_info, null);
        RelativeLayout.LayoutParams layo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        this.addView(contentView, layo);
        initViews();
    }

    public SearchUserInfo(Context m_context, AttributeSet attrs, int defStyle) {
        super(m_context, attrs, defStyle);
        context = m_context;
        inflater = LayoutInflater.from(SearchUserInfo.this.context);
        contentView = (LinearLayout) inflater.inflate(R.layout.all_info, null);
        RelativeLayout.LayoutParams layo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        this.addView(contentView, layo);
        initViews();
    }

    //默认数据
    public void setdata(String moreText) {
        // Only stores the keyword. It reaches the edit box, and so starts a search, when
        // REFRESH_COMPLETE is handled.
        keyword = moreText;
    }

    void initViews() {
        Mylistener listener = new Mylistener();

        imageLoader.setCacheSize(1024 * 1024);
        imageLoader.setMaxLoadCount(12);

        listView = (PullupRefreshListview) contentView
                .findViewById(R.id.all_info_list);

        searchEdit = (EditText) contentView.findViewById(R.id.searchText);
        clearButton = (ImageView) contentView.findViewById(R.id.clearText);
        clearButton.setOnClickListener(listener);
        Utils.tintCursor(searchEdit);
        searchEdit.addTextChangedListener(searchWatcher);

        backButton = (ImageView) contentView.findViewById(R.id.back);
        backButton.setOnClickListener(listener);

        // The header is not attached here. The merge adapter places it at position 0 when
        // REFRESH_COMPLETE is handled.
        topView = (LinearLayout) inflater.inflate(R.layout.all_info_top, null);
        titleView = (TextView) topView.findViewById(R.id.title_text);

        adapter = new Mybaseadapter();

        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case REFRESH_COMPLETE: {
                        // setText fires searchWatcher synchronously. A non-empty keyword starts
                        // the first request, whose completion dismisses the dialog. An empty
                        // keyword starts nothing, so the dialog is dismissed right here.
                        searchEdit.setText(keyword);
                        if (searchEdit.length() == 0 && progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        titleView.setText(allUsersTitle);
                        mergeAdapter = new MergeAdapter();
                        mergeAdapter.addView(topView);
                        mergeAdapter.addAdapter(adapter);
                        listView.setAdapter(mergeAdapter);
                        // Runs after the watcher may have made the list visible. onDataLoaded
                        // shows it again once a page with users arrives.
                        listView.setVisibility(View.INVISIBLE);

                        listView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
                            @Override
                            public void onLoadMore() {
                                if (isLoading) {
                                    isLoading = false;
                                    // The new task sends the current page, which is the one after
                                    // the last loaded page.
                                    currentTask = new GetDataTask(keyword);
                                    currentTask.execute();
                                    listView.startLoading();
                                }
                            }
                        });

                    }

                    default:
                        break;
                }
            }
        };

        //滚动监听，用于隐藏键盘
        listView.setCustomOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state change hides the soft keyboard.
                Utils.hideKeyboardContext(context);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Utils.hideKeyboardContext(context);
                if (users.size() > 0) {
                    // Position 0 is the header row, so list position p maps to users index p - 1.
                    // For example, position 1 is users.get(0). Clicks on the header or past the
                    // last user are ignored.
                    if (position >= 1 && position <= users.size()) {
                        TongJi.trackEventById(R.integer.遇见_搜索_点击用户);

                        IPage userInfo = PageLoader.createPage(
                                1280175, SearchUserInfo.this.getContext());

                        CommunityLayout.instance.showPopupWithAnimId(userInfo, 1);
                        userInfo.callMethod("setData", users.get(position - 1).userId);
                    }
                }
            }
        });

    }

    //设置图片
    public void setimagedata(final String url, final ImageView pic) {
        // With a null URL nothing is loaded, and the view keeps whatever bitmap it last showed.
        // The image view's hash code serves as the load id.
        if (url != null) {
            imageLoader.loadImage(pic.hashCode(), url, 150,
                    new DnImg.OnDnImgListener() {
                        @Override
                        public void onProgress(String loadedUrl, int total, int progress) {

                        }

                        @Override
                        public void onLoaded(String loadedUrl, String path, Bitmap bmp) {
                            // The bitmap is applied only when the callback reports the URL that
                            // this call requested.
                            if (url.equals(loadedUrl)) {
                                pic.setImageBitmap(bmp);
                            }
                        }
                    }
            );
        }
    }

    @Override
    public void onClose() {
        if (toast != null) {
            toast.cancel();
        }
        if (imageLoader != null) {
            imageLoader.release();
        }
        super.onClose();
    }

    class Mylistener implements OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.back) {
                CommunityLayout.instance.hidePopup(SearchUserInfo.this);
            } else if (id == R.id.clearText) {
                // Setting empty text goes through searchWatcher's empty branch, which cancels a
                // pending request and hides the list.
                searchEdit.setText("");
            }
        }
    }

    public final class ViewHolder {
        public RoundedImageView pic;
        public TextView username;
        public ImageView sex;
        public TextView level;
        public TextView sign;
        public ImageView masterSign;
    }


    class Mybaseadapter extends BaseAdapter {

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // Rows are recycled. A new row stores its child views in a ViewHolder tag, and a
            // reused row reads them back, so every field below is set again for each position.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.search_list_top_user_item, null);
                holder = new ViewHolder();
                holder.pic = (RoundedImageView) convertView.findViewById(R.id.pic);
                holder.username = (TextView) convertView.findViewById(R.id.username);
                holder.sex = (ImageView) convertView.findViewById(R.id.sex);
                holder.level = (TextView) convertView.findViewById(R.id.level);
                holder.sign = (TextView) convertView.findViewById(R.id.sign);
                holder.masterSign = (ImageView) convertView.findViewById(R.id.master_sign);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            setimagedata(users.get(position).icon, holder.pic);
            holder.pic.setCornerRadius(100.0F);
            holder.pic.setScaleType(ImageView.ScaleType.CENTER_CROP);

            holder.username.setText(Utils.highlightWithColor(
                    users.get(position).nickname, keyword));
            // Integer.parseInt throws NumberFormatException if the level string is null or not a
            // whole number, so each user needs a numeric level.
            holder.level.setBackgroundResource(BitmapUtil.getLevelDrawableId(Integer.parseInt(users.get(position).level)));
            holder.sign.setText(users.get(position).signature);
            if ("男".equals(users.get(position).sex)) {
                holder.sex.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_male_icon));
            } else if ("女".equals(users.get(position).sex)) {
                holder.sex.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_female_icon));
            } else {
                // Clearing the icon for any other value keeps a recycled row from showing the
                // previous user's icon.
                holder.sex.setBackgroundDrawable(null);
            }

            // Only the exact string "1" shows the badge. Setting GONE otherwise also resets
            // recycled rows.
            if ("1".equals(users.get(position).master)) {
                holder.masterSign.setVisibility(View.VISIBLE);
            } else {
                holder.masterSign.setVisibility(View.GONE);
            }

            return convertView;
        }
    }


    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            // Every change starts from page 1 with an empty list, so results for different
            // keywords never mix.
            offset = 0;
            page = 1;

            users.clear();
            adapter.notifyDataSetChanged();

            if (s.length() > 0) {
                keyword = s.toString();
                listView.setHasMore(true);
                listView.setVisibility(View.VISIBLE);

                if (currentTask != null) {
                    // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the old
                    // task's result never reaches onDataLoaded. The new task starts without
                    // waiting for the old one.
                    currentTask.cancel(true);
                }
                isLoading = false;
                currentTask = new GetDataTask(keyword);
                currentTask.execute();
                listView.startLoading();
            } else {
                // cancel returns true only if the task had not completed. In that case no
                // completion will reset the flag or the footer, so they are reset here.
                if (currentTask != null && currentTask.cancel(true)) {
                    isLoading = true;
                    listView.finishLoading();
                }
                listView.setHasMore(true);
                listView.setVisibility(View.GONE);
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


    private class GetDataTask extends AsyncTask<Void, Void, ArrayList<foodieData>> {
        /**
         * Fixed at creation, so later edits to the outer keyword do not change what this task
         * searches for.
         */
        String keyword;

        GetDataTask(String keyword) {
            this.keyword = keyword;
        }

        @Override
        protected ArrayList<foodieData> doInBackground(Void... arg0) {
            return loadData();
        }

        @Override
        protected void onPostExecute(ArrayList<foodieData> result) {
            onDataLoaded(result);
        }

        /**
         * Runs on the background thread. The request carries the keyword, the current page, a page
         * size of 10 and the user id from Configure.
         */
        protected ArrayList<foodieData> loadData() {
            JSONObject contentJson = new JSONObject();
            offset = offset + users.size();
            try {

                contentJson.put("key_word", keyword);
                contentJson.put("page", page);
                contentJson.put("page_size", pageSize);
                contentJson.put("user_id", Configure.getUid());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return ServiceUtils.searchUsers(contentJson);
        }

        /**
         * Runs on the UI thread. The parameter shadows the field, so the outer list is reached
         * through SearchUserInfo.this.
         */
        protected void onDataLoaded(ArrayList<foodieData> users) {

            listView.finishLoading();
            isLoading = true;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (users != null && users.size() > 0) {
                // 添加footer横线
                listView.setFooterDividersEnabled(true);
                listView.setVisibility(View.VISIBLE);
                SearchUserInfo.this.users.addAll(users);
                // Example: the first search sends page 1. If it returns 10 users, page becomes 2
                // and the next pull-up asks for page 2. An empty result leaves page unchanged.
                page += 1;
                adapter.notifyDataSetChanged();
                super.onPostExecute(users);
            } else {

                // One Toast is reused, so repeated messages replace each other. onClose cancels
                // it.
                if (toast == null) {
                    toast = Toast.makeText(context, "没有更多内容",
                            Toast.LENGTH_SHORT);
                } else {
                    toast.setText("没有更多内容");
                    toast.setDuration(Toast.LENGTH_SHORT);
                }
                toast.show();

                // 去掉footer横线
                listView.setFooterDividersEnabled(false);
                // Pull-up loading stays off until the next text change sets hasMore back to true.
                listView.setHasMore(false);
            }
        }
    }

}
