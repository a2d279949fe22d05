/*
 * Feeds a RecyclerView one item per URL in urls, picking among three kinds of item: an empty
 * spacer for URLs whose seek_time query parameter is "-1", a RoundedImageView at positions 1 and
 * size minus 2, and a plain ImageView elsewhere. Images load through the SimpleImageLoader
 * singleton, each thumbnail itemSize tall and itemSize times ratio wide. Each bound item carries
 * its position as its view tag, which onClick hands to the OnItemClickListener.
 */
package cn.garmevio.puzzleVideo.clipVideo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.garmevio.jane.R;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.SimpleImageLoader;
import cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.UrlUtils;
import cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.config.DisplayConfig;
import cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.config.ImageLoaderConfig;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class PvwViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * View type codes returned by getItemViewType; any other value, such as the 0 from the base
     * class, falls through to the plain image layout in onCreateViewHolder.
     */
    private final int typeNone = 1;
    private final int typeImage = 2;
    private final int typeImageRounded = 3;
    /**
     * Item height in pixels, converted from 122 dp once per adapter.
     */
    private final int itemSize = Utils.dpToPx(122);
    /**
     * Width-to-height factor for thumbnails; with itemSize 366 and ratio 0.5625 the width is (int)
     * 205.875, which is 205.
     */
    private float ratio = 1.0f;
    /**
     * Spacer width in pixels, read when a spacer holder is created, so it must be set before
     * spacers are first laid out; spacers already created keep their old width.
     */
    private int noneWidth = 0;
    private List<String> urls;
    private Context context;
    private OnItemClickListener itemClickListener;
    private DisplayConfig displayConfig;

    /**
     * Initialises the image loader singleton with a default config and builds a single display
     * config, itemSize by itemSize, that shows the same placeholder drawable while loading and on
     * failure.
     */
    public PvwViewAdapter(Context context, float ratio) {
        this.context = context;
        this.ratio = ratio;
        SimpleImageLoader.getInstance().init(new ImageLoaderConfig());
        displayConfig = new DisplayConfig.Bulider().setHeight(itemSize).setWidth(itemSize).setFailResId(R.drawable.video_cut_item_default_bg).setLoadingResId(R.drawable.video_cut_item_default_bg).build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
         // A spacer is a RelativeLayout holding an empty Space of noneWidth by itemSize, and it is
         // clickable like the image items.
         if (viewType == typeNone){
            RelativeLayout noneRl = new RelativeLayout(context);
            RelativeLayout.LayoutParams params = new  RelativeLayout.LayoutParams(noneWidth, itemSize);
            noneRl.addView(new Space(context), params);
            noneRl.setOnClickListener(this);
            holder = new MyNoneViewHolder(noneRl);
        } else if (viewType == typeImageRounded){
            View view = LayoutInflater.from(context).inflate(R.layout.video_cut_item_layout2, null);
            view.setOnClickListener(this);
            holder = new MyViewHolder2(view);
        }
        else {
            View view = LayoutInflater.from(context).inflate(R.layout.video_cut_item_layout, null);
            view.setOnClickListener(this);
            holder = new MyViewHolder(view);
        }
        return holder;
    }

    /**
     * Sizes the image view, starts the load of urls.get(position) and stores the position as the
     * root view's tag for onClick. Sizing is redone on each bind because holders are recycled
     * across positions.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder){
            MyViewHolder realHolder = (MyViewHolder) holder;
            ViewGroup.LayoutParams layoutParams = realHolder.imageView.getLayoutParams();
            layoutParams.height = itemSize;
            layoutParams.width = (int) (itemSize * ratio);
            realHolder.imageView.setLayoutParams(layoutParams);
            SimpleImageLoader.getInstance().display(realHolder.imageView, urls.get(position), displayConfig);
            realHolder.rootView.setTag(Integer.valueOf(position));
        }else if (holder instanceof MyNoneViewHolder){
            MyNoneViewHolder realHolder = (MyNoneViewHolder) holder;
            realHolder.rootView.setTag(Integer.valueOf(position));
        }else if (holder instanceof MyViewHolder2) {
            MyViewHolder2 realHolder = (MyViewHolder2) holder;
            ViewGroup.LayoutParams layoutParams = realHolder.imageView.getLayoutParams();
            layoutParams.height = itemSize;
            layoutParams.width = (int) (itemSize * ratio);
            realHolder.imageView.setLayoutParams(layoutParams);
            SimpleImageLoader.getInstance().display(realHolder.imageView, urls.get(position), displayConfig);
            // Position 1 rounds the two left corners by 6 dp, and position size minus 2 the two
            // right corners. With three URLs both tests match position 1, and only the left
            // corners are rounded because the first branch wins.
            if (position == 1) {
                realHolder.imageView.setCornerRadius(Utils.dpToPx(6), 0, Utils.dpToPx(6), 0);
            } else if (position == urls.size() - 2) {
                realHolder.imageView.setCornerRadius(0, Utils.dpToPx(6), 0, Utils.dpToPx(6));
            }
            realHolder.rootView.setTag(Integer.valueOf(position));
        }
    }

    /**
     * Parses each URL's query to choose the type, and a seek_time of exactly "-1" gives a spacer
     * even at positions 1 or size minus 2. For ten URLs without spacers, positions 1 and 8 are
     * rounded and the rest plain. With no list the base type is returned, though the count is then
     * 0.
     */
    @Override
    public int getItemViewType(int position) {
        int tag = 0;
        if (urls != null){
            String duration = UrlUtils.getQueryParameters(urls.get(position)).get("seek_time");
            if (!TextUtils.isEmpty(duration) &&duration.equals("-1")){
                    tag = typeNone;
            }else if (position == 1 || position == urls.size() - 2) {
                tag = typeImageRounded;
            }else {
                tag = typeImage;
            }
        }else{
            tag = super.getItemViewType(position);
        }
        return tag;
    }

    public interface OnItemClickListener{
        public void onItemClick(View view, int position);
    }

    @Override
    public int getItemCount() {
        return urls != null ? urls.size() : 0;
    }

    /**
     * Only stores the reference; the adapter reads the list directly, so changes show once the
     * RecyclerView is notified.
     */
    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    /**
     * Reports the position stored as the view's tag during bind; clicks are dropped while no
     * listener is set.
     */
    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, (Integer) view.getTag());
        }
    }

    public void setNoneWidth(int noneWidth) {
        this.noneWidth = noneWidth;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Holder for plain items; ButterKnife fills imageView through the binding class, and rootView
     * is the item view that carries the position tag.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        View rootView;
        @BindView(R.id.video_cut_item_iv)
        ImageView imageView;
        public MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
            rootView = itemView;
        }
    }

    /**
     * Like MyViewHolder but with a RoundedImageView, used at positions 1 and size minus 2.
     */
    class MyViewHolder2 extends RecyclerView.ViewHolder{
        View rootView;
        @BindView(R.id.video_cut_item_iv)
        RoundedImageView imageView;
        public MyViewHolder2(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
            rootView = itemView;
        }
    }

    /**
     * Holder for spacer items, which have no image to bind.
     */
    class MyNoneViewHolder extends RecyclerView.ViewHolder{
        View rootView;
        public MyNoneViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
        }
    }

}
