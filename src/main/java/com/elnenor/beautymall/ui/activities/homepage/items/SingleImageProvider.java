/*
 * Shows one full-width image per SingleImageItem, sized to the bitmap's aspect ratio. The holder
 * keeps the Glide target of its last request and clears it before starting a new one. This way a
 * recycled holder cannot receive a late bitmap from the item it showed before. When the bitmap
 * arrives, the view's width is set from a fixed dimension and its height is scaled to match. Taps
 * on the whole row report the item's position with a second index of 0.
 */
package com.elnenor.beautymall.ui.activities.homepage.items;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnenor.beautymall.BeautyMallConfig;
import com.elnenor.beautymall.R;
import com.elnenor.beautymall.ui.activities.homepage.ItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import me.drakeet.multitype.ItemViewProvider;

/**
 * Provider for section
 */
public class SingleImageProvider extends ItemViewProvider<SingleImageItem, SingleImageProvider.SingleImageViewHolder> {
    /**
     * Receives (item position, 0) when the row is tapped; may be null, in which case taps do
     * nothing.
     */
    private ItemClickListener listener;

    public SingleImageProvider(ItemClickListener listener) {
        this.listener  = listener;
    }

    @NonNull
    @Override
    protected SingleImageViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup root) {
        return createHolder(inflater, root);
    }

    @NonNull
    protected SingleImageViewHolder createHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup root) {
        View view = inflater.inflate(R.layout.item_section_single_image, root, false);
        return new SingleImageViewHolder(view);
    }


    @Override
    protected void onBindViewHolder(@NonNull final SingleImageViewHolder holder, @NonNull final SingleImageItem item) {
        bindItem(holder, item);
    }

    /**
     * The listener is on itemView, so a tap anywhere in the row counts, not only on the image.
     */
    protected void bindItem(@NonNull final SingleImageViewHolder holder, @NonNull final SingleImageItem item) {
        holder.bind(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onItemClick(item.getPosition(), 0);
                }
            }
        });
    }

    static class SingleImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        /**
         * The Glide target of the latest load. It is kept so the next bind can cancel it and its
         * result is not applied to the reused view.
         */
        private SimpleTarget target;

        SingleImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.section_single_image);
        }

        public void bind(SingleImageItem item){
            // The old request is cleared first so its bitmap cannot land after the new item's. The
            // view keeps its last image until a new bitmap arrives.
            if(target != null){
                Glide.clear(target);
            }
            if(item.getImageUrl() != null && BeautyMallConfig.mApplication != null){
                // asBitmap makes the target receive a Bitmap, so the cast in onResourceReady
                // holds.
                Glide.with(BeautyMallConfig.mApplication).load(item.getImageUrl()).asBitmap().into(target = new SimpleTarget() {

                    @Override
                    public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                        showBitmap((Bitmap) resource,glideAnimation);
                    }

                    // The width is fixed to the x664 dimension and the height follows the bitmap's
                    // ratio. For example, a 750×300 bitmap with a width of 664 px gives a height
                    // of 664 / 750 × 300 = 265.6, stored as 265.
                    public void showBitmap(Bitmap bm, GlideAnimation<? super Bitmap> glideAnimation){
                        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                        float height = bm.getHeight();
                        float width = bm.getWidth();
                        float realWidth = imageView.getContext().getResources().getDimension(R.dimen.x664);
                        float realHeight = (realWidth / width) * height;
                        lp.height = (int) realHeight;
                        lp.width = (int) realWidth;
                        imageView.setLayoutParams(lp);
                        imageView.setImageBitmap(bm);
                    }
                });
            }
        }

    }
}
