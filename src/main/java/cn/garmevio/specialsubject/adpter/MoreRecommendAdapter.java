/*
 * Shows recommended covers in a staggered grid ending with one full-width "no more" row, and
 * reports the artId of a tapped cover to an OnItemClickListener. A null item list is swapped for
 * an empty one, the last position is always the footer, and binding splits on the holder kind.
 * release empties the list and drops the listener when the screen is done with the adapter.
 */
package cn.garmevio.specialsubject.adpter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.specialsubject.adpter.holders.ContentViewHolder;
import cn.garmevio.specialsubject.adpter.holders.FootViewHolder;
import cn.garmevio.specialsubject.adpter.layouts.MoreRcommendLayout;
import cn.garmevio.specialsubject.entity.DetailTranformation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class MoreRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
    private OnItemClickListener listener;
    private final Context context;
    private List<DetailTranformation> items;

    public MoreRecommendAdapter(Context context, List<DetailTranformation> items) {
        this.context = context;
        // Keeps the count valid: an empty list still yields one row, the footer.
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 22: 底部视图, 11: 封面条目
        return position == getItemCount() - 1 ? 22 : 11;
    }

    @Override
    public int getItemCount() {
        return items.size()+1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 11) {
            viewHolder = new ContentViewHolder(new MoreRcommendLayout().createCoverItem(context));
        } else if (viewType == 22) {
            viewHolder = new FootViewHolder(new MoreRcommendLayout().createNoMoreView(context));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            if (holder instanceof FootViewHolder) {
                bindFootHolder(holder);
            } else if (holder instanceof ContentViewHolder){
                bindContentHolder(holder, position);
            }
        }
    }

    private void bindContentHolder(RecyclerView.ViewHolder holder, int position){
        ImageView ivCover = ((ContentViewHolder) holder).findImageView(R.id.ssmrp_iv_cover);
        ViewGroup.LayoutParams layoutParams = ivCover.getLayoutParams();
        // Forces a square cover, 322 by 322 passed through Utils.toRealPixel, on every bind.
        layoutParams.width = Utils.toRealPixel(322);
        layoutParams.height = Utils.toRealPixel(322);
        // Shows a solid placeholder colour until the image arrives; the load is tied to
        // MainActivity.instance rather than the adapter's context, skips the memory cache and
        // reuses the transformed result from disk.
        Glide.with(MainActivity.instance).load(items.get(position).getCoverUrl()).placeholder(new ColorDrawable(0xffab9b9e)).centerCrop().animate(R.anim.ssp_share_layout_alpha_enter).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESULT).into(ivCover);

        View itemView = holder.itemView;
        // The position tag is what onClick reads; it is reset on each bind since holders are
        // recycled.
        itemView.setTag(position);
        itemView.setOnClickListener(this);
    }

    private void bindFootHolder(RecyclerView.ViewHolder holder){
        // 设置底部全屏展示
        View view = ((FootViewHolder) holder).itemView;
        // This cast requires the RecyclerView to use a StaggeredGridLayoutManager; with another
        // manager it throws ClassCastException.
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        // Makes the footer stretch across every column instead of sitting in one.
        lp.setFullSpan(true);
    }

    @Override
    public void onClick(View v) {
        // Only cover rows get this listener, so the tag is always a valid index into items.
        int position = (int) v.getTag();
        String artId = items.get(position).getArtId();
        listener.onItemClick(artId);
    }

    public void setOnItemClickListener(MoreRecommendAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public void release() {
        if (items != null) {
            // Clearing empties the list object given to the constructor too, since it is held
            // rather than copied.
            items.clear();
            items = null;
        }
        if (listener != null) {
            listener = null;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String artId);
    }
}
