/*
 * RecyclerView adapter that shows a list of MeetTopicInfo items as fixed-size scaled cards. The
 * constructor sets up one shared image loader. onCreateViewHolder inflates a card and makes this
 * adapter its click listener. bindItem sets each card's margins, image, theme colour and position
 * tag. onClick reads that tag back and forwards the position to the registered OnItemClickLitener.
 * release frees the loader.
 */
package com.velrivex.common.meetpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;

import java.util.ArrayList;

/**
 * The adapter itself is the click listener for every card, so one instance serves all rows.
 */
public class TopicAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    public class MyViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView iconView;
        TextView nameText;
        TextView entryText;
        ImageView rightImage;

        public MyViewHolder(View view) {
            super(view);
            iconView = (RoundedImageView) view.findViewById(R.id.topic_icon);
            iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            nameText = (TextView) view.findViewById(R.id.topic_name);
            entryText = (TextView) view.findViewById(R.id.topic_entry);
            rightImage = (ImageView) view.findViewById(R.id.topic_right_iv);
        }
    }

    Context context;
    ListViewImgLoader imageLoader;
    ArrayList<PageDataInfo.MeetTopicInfo> meetTopics;
    private OnItemClickLitener itemClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MyViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p, int i) {
        return inflateViewHolder(p, i);
    }

    public TopicAdapter(Context context, ArrayList<PageDataInfo.MeetTopicInfo> meetTopics) {
        this.context = context;
        this.imageLoader = new ListViewImgLoader();
        // Cache size 1048576 (1024 × 1024) and at most 5 concurrent tasks, both applied once for
        // all cards.
        this.imageLoader.setCacheSize(1048576);
        imageLoader.setTaskLimit(5);
        this.meetTopics = meetTopics;
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // The tag is the Integer set in bindItem and is unboxed here. Clicks are ignored while
            // no listener is set.
            itemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    public void setOnItemClickListener(OnItemClickLitener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return meetTopics.size();
    }

    public void bindItem(MyViewHolder view, int pos) {
        LinearLayout.LayoutParams params = null;
        // Only the first card gets a left margin, which indents the start of the row; every card
        // gets the same right gap.
        if (pos == 0) {
            params = new LinearLayout.LayoutParams(Utils.scaleDp(280), Utils.scaleDp(406));
            params.leftMargin = Utils.scaleDp(30);
            params.rightMargin = Utils.scaleDp(16);
            view.itemView.setLayoutParams(params);
        } else {
            params = new LinearLayout.LayoutParams(Utils.scaleDp(280), Utils.scaleDp(406));
            params.rightMargin = Utils.scaleDp(16);
            view.itemView.setLayoutParams(params);
        }
        // Loads using topicName, while the label below shows topicId.
        loadImage(meetTopics.get(pos).topicName, view.iconView);
        // A theme colour of 0 is taken as "none", and the layout's own text colour is kept.
        if (Utils.getThemeColor() != 0){
            view.entryText.setTextColor(Utils.getThemeColor());
        }
        com.velrivex.utils.Utils.applyThemeFilter(context,view.rightImage);
        view.nameText.setText("" + meetTopics.get(pos).topicId);
        view.nameText.getPaint().setFakeBoldText(true);
        view.entryText.getPaint().setFakeBoldText(true);
        // The tag is rewritten on every bind, so a recycled view reports its current position.
        view.itemView.setTag(Integer.valueOf(pos));
    }

    public MyViewHolder inflateViewHolder(ViewGroup p, int i) {
        // Inflated with no parent, so the 280×406 scaled params are set on the view directly.
        View view = LayoutInflater.from(context).inflate(R.layout.meet_topic_items, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.scaleDp(280), Utils.scaleDp(406));
        view.setLayoutParams(params);
        view.setOnClickListener(this);
        return new MyViewHolder(view);
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    /**
     * Requests are keyed by the ImageView's hashCode. A null url starts no load, and the view
     * keeps whatever image it already had.
     */
    private void loadImage(final String url, final ImageView imageView) {
        if (url != null) {
            imageLoader.loadImage(imageView.hashCode(), url, 600, new DnImg.OnDnImgListener() {

                @Override
                public void onProgress(String arg0, int arg1, int arg2) {
                }

                @Override
                public void onLoaded(String loadUrl, String arg1, Bitmap bitmap) {
                    // Sets the bitmap only when the delivered url equals the one this call asked
                    // for and decoding gave a bitmap.
                    if (url.equals(loadUrl) && bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
        }

    }

    public void release() {
        if (imageLoader != null) {
            imageLoader.release();
        }
    }
}
