/*
 * Binds a list of circle topics to list rows: getView reuses or creates a CircleTopicItem row and
 * hands it the topic at that position, and the row fills its texts and up to three thumbnails.
 * Thumbnails come through one static ListViewImgLoader shared by every adapter instance, which
 * each constructor reconfigures and clearImageCache empties for all of them. Row clicks go through
 * the adapter's clickListener, which is read at click time, so it can be set before or after rows
 * exist.
 */
package com.velrivex.common.meetpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.circle.CircleInfo;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;

import java.util.ArrayList;

public class CircleTopicListAdapter extends BaseAdapter {
    private Context context;
    public ArrayList<CircleTopicItemInfo> topicItems;
    private TopicOnClickListener clickListener;
    /**
     * Static, so the settings applied in the constructor and any clearCache call affect every
     * adapter in the process.
     */
    private static ListViewImgLoader imageLoader = new ListViewImgLoader();

    /**
     * 构造函数
     */
    public CircleTopicListAdapter(Context context, ArrayList<CircleTopicItemInfo> items) {
        this.context = context;
        topicItems = items;

        // Runs on every construction; a later adapter's values overwrite earlier ones on the
        // shared loader.
        imageLoader.setMaxMemorySize(1048576);
        imageLoader.setScaleCount(6);
    }

    @Override
    public int getCount() {
        if (topicItems != null) {
            return topicItems.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (topicItems != null) {
            // An index outside the list throws from ArrayList.get; only a null list yields null.
            return topicItems.get(position);
        } else {
            return null;
        }

    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        // Only a row of this adapter's own type is recycled; any other convertView is dropped and
        // a fresh row is built, which inflates the layout again.
        if (convertView != null && convertView instanceof CircleTopicItem) {
            view = convertView;
        } else {
            view = new CircleTopicItem(context);
        }

        ((CircleTopicItem) view).setData(topicItems.get(position));

        return view;
    }

    public void setTopicOnItemClickListener(TopicOnClickListener listener) {
        this.clickListener = listener;
    }

    public void clearImageCache() {
        if (imageLoader != null) {
            imageLoader.clearCache();
        }
    }

    public class CircleTopicItem extends FrameLayout {

        public CircleTopicItemInfo topicInfo;
        public ImageView typeIcon;      // 类是icon
        public TextView typeText;       // 类是text
        public TextView circleNameView; // 圈名
        public TextView topicNameView;  // 话题名称

        public ImageView image1, image2, image3;
        public ImageView[] imageViews;
        public RelativeLayout contentLayout;

        public CircleTopicItem(Context context) {
            super(context);
            init(context);
        }

        public CircleTopicItem(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public CircleTopicItem(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init(context);
        }

        public void init(Context context) {
            // Inflated without a parent, so the root's XML layout params are not applied; width
            // and height come from the params passed to addView below.
            contentLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.meetpage_circletopic_item, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            );

            addView(contentLayout, params);

            // findViewById searches this FrameLayout's children, so these lookups only work after
            // contentLayout has been added.
            typeIcon = (ImageView) findViewById(R.id.topic_type);
            typeText = (TextView) findViewById(R.id.topic_text_type);
            circleNameView = (TextView) findViewById(R.id.circle_name);
            topicNameView = (TextView) findViewById(R.id.topic_name);

            image1 = (ImageView) findViewById(R.id.imageView1);
            image2 = (ImageView) findViewById(R.id.imageView2);
            image3 = (ImageView) findViewById(R.id.imageView3);

            imageViews = new ImageView[]{image1, image2, image3};

            // onClickListener is a field initializer, which Java runs before the constructor body
            // calls init, so it is already non-null here.
            setOnClickListener(onClickListener);
        }

        public void setData(CircleTopicItemInfo info) {
            if (info != null) {
                // A rebind is skipped when it is the same object or has the same threadId, and
                // TextUtils.equals treats two null ids as equal. On a skip, topicInfo keeps the
                // earlier object, so the texts, the images and the object passed to clicks stay as
                // before.
                if (topicInfo == info || (topicInfo != null && TextUtils.equals(topicInfo.threadId, info.threadId))) {
                    // 数据没有更新，不做处理

                } else {
                    topicInfo = info;

                    if (!TextUtils.isEmpty(topicInfo.circleName)) {
                        circleNameView.setText(topicInfo.circleName);
                    } else {
                        circleNameView.setText("");
                    }

                    if (!TextUtils.isEmpty(topicInfo.title)) {
                        topicNameView.setText(topicInfo.title);
                    } else {
                        topicNameView.setText("");
                    }

                    if (!TextUtils.isEmpty(topicInfo.tags)) {
                        typeText.setText(topicInfo.tags);
                    } else {
                        typeText.setText("");
                    }

                    // Cleared first so a recycled row does not show the previous topic's pictures
                    // while the new ones load.
                    image1.setImageBitmap(null);
                    image2.setImageBitmap(null);
                    image3.setImageBitmap(null);

                    if (topicInfo.images != null && topicInfo.images.size() > 0) {

                        // Example: 2 images give len 2, so imageView3 is hidden and the first two
                        // load; 5 images give len 3 and only the first three are shown.
                        int len = Math.min(imageViews.length, topicInfo.images.size());
                        for (int i = len; i < imageViews.length; i++) {
                            imageViews[i].setVisibility(GONE);
                        }
                        for (int i = 0; i < len; i++) {
                            final String imageUrl = topicInfo.images.get(i).url;

                            final ImageView imageView = imageViews[i];
                            imageView.setVisibility(VISIBLE);

                            imageLoader.loadImage(imageView.hashCode(), imageUrl, Utils.scaleDp(150), new DnImg.OnDnImgListener() {

                                @Override
                                public void onProgress(String url, int contentLength, int downloaded) {
                                }

                                @Override
                                public void onLoaded(String url, String filePath, Bitmap bmp) {

                                    // Applies the bitmap only when the reported url matches the
                                    // url this callback captured when the request was made.
                                    if (url.equals(imageUrl)) {
                                        imageView.setImageBitmap(bmp);
                                    }
                                }
                            });
                        }

                    } else {
                        // With no images all three image slots are hidden.
                        image1.setVisibility(GONE);
                        image2.setVisibility(GONE);
                        image3.setVisibility(GONE);
                    }
                }
            }
        }

        /**
         * Reads the adapter's clickListener on each click, so a listener set after rows were built
         * still receives clicks; onTopicLongClick is not called anywhere in this adapter.
         */
        private OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onTopicClick(topicInfo);
                }

            }
        };

    }

    /**
     * Data classes
     */
    public static class CircleTopicItemInfo extends CircleInfo.CircleNoteInfo {
        public String circleName;               // 圈子名称
        public String extraText;                // 额外显示的文字

    }


    /**
     * 话题列表item点击回调
     */
    public interface TopicOnClickListener {
        void onTopicClick(CircleTopicItemInfo info);

        void onTopicLongClick(CircleTopicItemInfo info);
    }
}
