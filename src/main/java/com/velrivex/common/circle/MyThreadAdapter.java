/*
 * Adapts a list of the user's thread records to rows showing a title, a user name and up to three
 * thumbnails. MyThread keeps the list instance it passes in and clears or appends to the public
 * threads field directly before calling notifyDataSetChanged. Each row is a MyThreadItem, reused
 * through convertView, that rebinds only when handed a different record. All rows share one image
 * loader, whose pause, resume and close are driven by the hosting page's lifecycle.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;

import java.util.List;

public class MyThreadAdapter extends BaseAdapter {

    public Context context;
    /**
     * The list given to the constructor; MyThread mutates it directly, so getCount and getView
     * read its current contents.
     */
    public List<CircleInfo.MyThreadInfo> threads;
    private ListViewImgLoader imageLoader;
    public OnclickMyThreadItemListner itemClickListener;

    public MyThreadAdapter(Context context, List<CircleInfo.MyThreadInfo> threads) {
        this.context = context;
        this.threads = threads;
        // One loader serves every row, so the cache size (1024*1024) and loading count of 8 set
        // here apply to all thumbnails.
        imageLoader = new ListViewImgLoader();
        imageLoader.setCacheSize(1024 * 1024);
        imageLoader.setMaxLoadingCount(8);
    }


    @Override
    public int getCount() {
        return threads.size();
    }

    @Override
    public Object getItem(int position) {
        return threads.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a record when the list is refreshed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view =null;
        // A recycled view is reused only if it is a MyThreadItem; otherwise a new row is built.
        if (convertView != null && convertView instanceof MyThreadItem) {
            view = (MyThreadItem) convertView;
        } else {
            view = new MyThreadItem(context);
        }
        ((MyThreadItem)view).bindData(threads.get(position));
        return view;
    }

    public void setItemClickListener(OnclickMyThreadItemListner listner) {
        itemClickListener = listner;
    }

    private class MyThreadItem extends LinearLayout {

        private TextView titleView;
        private TextView nameView;
        private ImageView picture1;
        private ImageView picture2;
        private ImageView picture3;
        private ImageView[] pictures;

        private CircleInfo.MyThreadInfo threadInfo;

        public MyThreadItem(Context context) {
            super(context);
            setupViews(context);
        }

        public MyThreadItem(Context context, AttributeSet attrs) {
            super(context, attrs);
            setupViews(context);
        }

        public MyThreadItem(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            setupViews(context);
        }

        private void setupViews(Context context) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Inflated without a parent, then added with MATCH_PARENT params so the inflated
            // RelativeLayout fills the row.
            RelativeLayout layoutView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.circle_my_thread, null);
            addView(layoutView, params);
            titleView = (TextView) layoutView.findViewById(R.id.my_thread_title);
            nameView = (TextView) layoutView.findViewById(R.id.my_thread_name);
            picture1 = (ImageView) findViewById(R.id.my_thread_imageView1);
            picture2 = (ImageView) findViewById(R.id.my_thread_imageView2);
            picture3 = (ImageView) findViewById(R.id.my_thread_imageView3);
            // The array lets bindData put image i into slot i.
            pictures = new ImageView[]{picture1, picture2, picture3};
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // threadInfo is read at click time, so the listener gets the record last bound
                    // to this row; with no listener set the click is ignored.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(threadInfo);
                    }
                }
            });
        }

        //把title和username绑定到组件上
        private void bindData(CircleInfo.MyThreadInfo threadInfo) {
            if (threadInfo != null) {
                // Rebinding the identical record is skipped, so when notifyDataSetChanged hands
                // the same object to the same row its images are not cleared and reloaded.
                if (threadInfo == this.threadInfo) {
                    return;
                }
                if (threadInfo == null) {
                    return;
                }
                this.threadInfo = threadInfo;
                if (!TextUtils.isEmpty(this.threadInfo.title)) {
                    titleView.setText(this.threadInfo.title);
                } else {
                    titleView.setText("");
                }
                if (!TextUtils.isEmpty(this.threadInfo.userName)) {
                    nameView.setText(this.threadInfo.userName);
                } else {
                    nameView.setText("");
                }
                // All three slots are cleared and hidden first, so a reused row never shows
                // pictures from its previous record.
                picture1.setImageBitmap(null);
                picture1.setVisibility(GONE);
                picture2.setImageBitmap(null);
                picture2.setVisibility(GONE);
                picture3.setImageBitmap(null);
                picture3.setVisibility(GONE);
                if (this.threadInfo.images != null && this.threadInfo.images.size() > 0) {
                    // Only the first three images are shown: five images fill every slot, while
                    // two fill slots one and two and leave the third hidden.
                    int count = Math.min(3, this.threadInfo.images.size());
                    for (int i = 0; i < count; i++) {
                        CircleInfo.CircleImageInfo imageInfo = this.threadInfo.images.get(i);
                        loadImage(pictures[i], imageInfo.url);
                    }
                } else {
                    picture1.setVisibility(GONE);
                    picture2.setVisibility(GONE);
                    picture3.setVisibility(GONE);
                }
            }
        }

        private void loadImage(final ImageView view, final String url) {
            // The slot becomes visible with a grey placeholder even when url is empty, in which
            // case no load starts.
            view.setBackgroundColor(0xffededed);
            view.setImageBitmap(null);
            view.setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(url)) {
                // Requests are keyed by the ImageView's hashCode and sized with
                // Utils.scalePixel(150).
                int target = Utils.scalePixel(150);
                imageLoader.loadImage(view.hashCode(), url, target, new DnImg.OnDnImgListener() {
                    @Override
                    public void onProgress(String url, int cur, int total) {
                    }

                    @Override
                    public void onLoaded(String url_final, String path, Bitmap bmp) {
                        // The bitmap is applied only when it is non-null and the reported url
                        // equals the url this call requested.
                        if (bmp != null && url_final.equals(url)) {
                            view.setImageBitmap(bmp);
                        }
                    }
                });
            }
        }
    }

    public interface OnclickMyThreadItemListner{
        void onItemClick(CircleInfo.MyThreadInfo threadInfo);
    }

    /**
     * MyThread calls pauseImages, resumeImages and destroyImages from onPause, onResume and
     * onClose; the null checks make each call harmless without a loader.
     */
    public void pauseImages() {
        if (imageLoader != null) {
            imageLoader.pause();
        }
    }

    public void resumeImages() {
        if (imageLoader != null) {
            imageLoader.resume();
        }
    }

    public void destroyImages() {
        if (imageLoader != null) {
            imageLoader.close();
        }
    }
}
