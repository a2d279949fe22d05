/*
 * Shows a paged list of the circles belonging to a given user inside a popup page, with more rows
 * loaded when the user pulls up. The constructor inflates the layout and wires the listeners, and
 * setData must then be called to set the owner and fetch the first page. Each fetch runs on a
 * background thread and posts its result through the handler to the UI thread. There the rows are
 * appended to the circles list, which the adapter reads directly. Tapping a row opens another page
 * with that circle's id, and onClose releases the adapter's image loader.
 */
package com.velrivex.common.mypage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.circle.CircleInfo;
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
import java.util.List;

public class MyCirclePage extends BasePage
{
    private TitleBarView titleBar;
    private PullupRefreshListview listView;

    private LayoutInflater inflater;

    /**
     * The adapter holds this same list by reference, so appending here and then notifying the
     * adapter is enough to show new rows; it is only changed inside runnables posted to the
     * handler.
     */
    private List<CircleInfo.CirclePageInfo> circles = new ArrayList<>();
    /**
     * Bound to the looper of the thread that builds the page, so posted results run on that
     * thread.
     */
    private Handler handler = new Handler();
    private ListViewAdapter adapter;

    /**
     * Next page number to request: it starts at 1, and load-more increments it before each
     * request, whether or not the previous fetch returned rows.
     */
    private int pageIndex = 1;
    private String ownerId;

    public MyCirclePage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadPids(context);
    }

    public MyCirclePage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyCirclePage(Context context) {
        this(context, null);
    }


    /**
     * uid must be non-null because equals is called on it; the title depends on whether it matches
     * the logged-in user, and then page pageIndex (1 on the first call) is requested.
     */
    public void setData(String uid)
    {
        ownerId = uid;
        if(uid.equals(Configure.getUid())){
            titleBar.setTitle("我的圈子");
        }else{
            titleBar.setTitle("ta加入的圈子");
        }

        loadCircles(uid, pageIndex);
    }

    //加载页面
    private void loadPids(Context context){
        this.setBackgroundColor(0xfffdfdfd);

        inflater = LayoutInflater.from(context);
        // The inflated layout becomes this page's child, and the title bar and list are looked up
        // in it before any listener is attached.
        View layout = inflater.inflate(R.layout.page_my_circle, null);
        this.addView(layout);

        titleBar = (TitleBarView) layout.findViewById(R.id.title_bar_my_circle);
        listView = (PullupRefreshListview) layout.findViewById(R.id.pulluprefreshlistview_my_circle);

        adapter = new ListViewAdapter(context, circles);
        listView.setAdapter(adapter);

        setupListeners();
    }

    //设置监听
    private void setupListeners() {
        titleBar.setOnBackBtnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityLayout.instance.hidePopup(MyCirclePage.this);
            }
        });

        listView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
            @Override
            public void onLoadMore() {
                // Load-more does nothing until a fetch has produced rows, so an empty first result
                // never leads to a request for page 2.
                if(circles.size() > 0){
                    pageIndex ++;
                    loadCircles(ownerId, pageIndex);
                    listView.startLoading();
                }
            }
        });

        //listView点击item
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks at positions at or beyond the data size are ignored; the new page is
                // shown first and then receives the circle id through callMethod.
                if(position < circles.size()){
                    IPage page = PageLoader.createPage(1280091, getContext());
                    CommunityLayout.instance.showPopupAnimated(page, true);
                    if(circles.size() > position && circles.get(position) != null)
                        page.callMethod("getCircleId", circles.get(position).circleId);
                }
            }
        });

    }

    /**
     * The pageIndex parameter shadows the field, so the thread uses the value passed at call time.
     */
    private void loadCircles(final String uid, final int pageIndex){
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CircleInfo.NCirclePageInfo info = ReqData.fetchCirclePage(uid, pageIndex);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // finishLoading runs on every outcome. A null response or a null list is
                        // handled like an empty page: setHasMore(false) stops further loading.
                        listView.finishLoading();
                        if(info != null && info.list != null){
                            if(info.list.size() <= 0){
                                listView.setHasMore(false);
                            }else{
                                circles.addAll(info.list);
                                adapter.notifyDataSetChanged();
                            }
                        }else{
                            listView.setHasMore(false);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Reads the page's circles list by reference; getItem returns null and getItemId returns 0, so
     * the click handler indexes circles itself.
     */
    class ListViewAdapter extends BaseAdapter {

        private List<CircleInfo.CirclePageInfo> circles;
        private LayoutInflater inflater;
        private ListViewImgLoader imageLoader;


        public ListViewAdapter(Context context, List<CircleInfo.CirclePageInfo> list){
            circles = list;
            inflater = LayoutInflater.from(context);
            imageLoader = new ListViewImgLoader();
            // Image memory cache capped at 1 MB and 10 entries.
            imageLoader.setMemoryCacheSize(1*1024*1024);
            imageLoader.setMaxCacheCount(10);
        }

        @Override
        public int getCount() {
            return circles.size();
        }

        @Override
        public Object getItem(int positon) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Final copy of the holder so that the anonymous image callback can capture it.
            final ViewHolder viewHolder;
            // A new row is inflated and its views are cached in the tag once; recycled rows reuse
            // the cached holder instead of searching the views again.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.item_my_circle_listview, null);
                holder = new ViewHolder();
                holder.avatar = (RoundedImageView)convertView.findViewById(R.id.image_circle_item_my_circle);
                holder.avatar.setCornerRadius(Utils.scaleDp(10));
                holder.name = (TextView)convertView.findViewById(R.id.circle_name_item_my_circle);
                holder.memberCount = (TextView)convertView.findViewById(R.id.member_count_item_my_circle);
                holder.postCount = (TextView)convertView.findViewById(R.id.post_count_item_my_circle);

                convertView.setTag(holder);
                viewHolder = holder;
            }else{
                holder = (ViewHolder) convertView.getTag();
                viewHolder = holder;
            }

            holder.name.setText(circles.get(position).circleName);
            // The member count is shown with a suffix; the post count is shown as a bare number.
            holder.memberCount.setText(circles.get(position).memberCount+"人");
            holder.postCount.setText(String.valueOf(circles.get(position).postCount));

            //图片加载
            imageLoader.loadImage(holder.hashCode(),
                    circles.get(position).iconUrl, 100, new DnImg.OnDnImgListener() {
                        @Override
                        public void onProgress(String s, int i, int i1) {

                        }

                        // The image request is keyed by the holder's hash code; the bitmap is
                        // applied only when it is non-null and the loaded URL equals the icon URL
                        // at the position captured for this binding.
                        @Override
                        public void onLoaded(String url, String key, Bitmap bmp) {
                            if(bmp != null){
                                if(url.equals(circles.get(position).iconUrl)){
                                    viewHolder.avatar.setImageBitmap(bmp);
                                }
                            }
                        }
                    });
            return convertView;
        }

        /**
         * Closes the image loader; onClose calls it when the page is dismissed.
         */
        public void release(){
            if(imageLoader != null) {
                imageLoader.close();
            }
        }

        class ViewHolder {
            public RoundedImageView avatar;
            public TextView name;
            public TextView memberCount;
            public TextView postCount;
        }
    }

    @Override
    public void onClose() {
        // The adapter is released before super.onClose, so the image loader is closed as the page
        // shuts down.
        if(adapter != null)
            adapter.release();
        super.onClose();
    }

}
