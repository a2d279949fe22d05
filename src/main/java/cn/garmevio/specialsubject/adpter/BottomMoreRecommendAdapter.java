/*
 * Feeds a RecyclerView one cover image per DetailTranformation and one trailing "more" button, and
 * reports taps on either to a MoreRecommendListener. getItemCount reserves one slot past the list,
 * getItemViewType marks that slot 22, createHolder builds the matching holder from BottomLayout,
 * and bindViewHolder loads covers with Glide and tags every row with its position so the single
 * onClick can tell the button from a cover. setListener must be called before any row is tapped.
 */
package cn.garmevio.specialsubject.adpter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.garmevio.jane.R;
import cn.garmevio.specialsubject.adpter.holders.BaseViewHolder;
import cn.garmevio.specialsubject.adpter.holders.ContentViewHolder;
import cn.garmevio.specialsubject.adpter.holders.FootViewHolder;
import cn.garmevio.specialsubject.adpter.layouts.BottomLayout;
import cn.garmevio.specialsubject.entity.DetailTranformation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class BottomMoreRecommendAdapter extends RecyclerView.Adapter implements View.OnClickListener{
    private final int itemType = 1;
    /**
     * Held as the caller's list, so its size at each call decides the count; positions below that
     * size map straight to items.
     */
    private final List<DetailTranformation> items;
    private BottomMoreRecommendAdapter.MoreRecommendListener listener;

    BottomMoreRecommendAdapter(List<DetailTranformation> items) {
        this.items = items;
    }

    void setListener(MoreRecommendListener listener) {
        this.listener = listener;
    }

    /**
     * The last position is always the button: with 3 items the count is 4, positions 0 to 2 are
     * covers (11) and position 3 is the button (22).
     */
    @Override
    public int getItemViewType(int position) {
        // 22: 底部"更多"按钮, 11: 封面条目
        return position == getItemCount() - 1 ? 22 : 11;
    }

    @Override
    public int getItemCount() {
        // Adds one for the button, so an empty list still shows a single row.
        return items.size()+1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder) holder, position);
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        if (viewType == 22) {
            return new FootViewHolder(new BottomLayout().createMoreButton(parent.getContext()));
        } else if (viewType == 11){
            return new ContentViewHolder(new BottomLayout().createCoverItem(parent.getContext()));
        }
        return null;
    }

    public void bindViewHolder(BaseViewHolder holder, int position) {
        // The button holder skips image loading but still gets the position tag and the click
        // listener below.
        if (holder instanceof ContentViewHolder){
            ImageView imageView = ((ContentViewHolder) holder).findImageView(R.id.ssp_rv_bottom_item);
            // Bypasses the memory cache, reuses the cropped result from the disk cache and fades
            // the image in with the share-layout animation.
            Glide.with(imageView.getContext()).load(items.get(position).getCoverUrl()).skipMemoryCache(true).centerCrop().animate(R.anim.ssp_share_layout_alpha_enter).diskCacheStrategy(DiskCacheStrategy.RESULT).into(imageView);
        }
        View view = holder.itemView;
        // Set on every bind because recycled holders move to new positions.
        view.setTag(position);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        if (position == getItemCount() - 1) {    // 更多
            listener.onFootClick();
        } else {    // 点击的图片
            DetailTranformation transformation = items.get(position);
            // Hands over the whole list as well as the tapped item.
            listener.onItemClick(transformation,items);
        }
    }

    private DetailTranformation findByArtId(String group){
        for (DetailTranformation t : items) {
            if (t == null)
                continue;
            String artId = t.getArtId();
            if (!TextUtils.isEmpty(artId) && group.equals(artId)) {
                return t;
            }
        }
        return null;
    }

    public interface MoreRecommendListener {
        void onItemClick(DetailTranformation transformation,List<DetailTranformation> items);

        void onArtClick(String artId);

        void onFootClick();
    }
}
