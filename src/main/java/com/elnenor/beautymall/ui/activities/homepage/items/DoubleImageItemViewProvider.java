/*
 * Renders a DoubleImageItem as two images side by side. Each bind loads the first two DoubleBean
 * URLs into the left and right ImageViews through Glide. It then replaces both click listeners
 * with new ones that report the item's location, with index 0 for the left image and 1 for the
 * right. Since the listeners are set again on every bind, a recycled holder reports the item it
 * was last bound to.
 */
package com.elnenor.beautymall.ui.activities.homepage.items;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnenor.beautymall.BeautyMallConfig;
import com.elnenor.beautymall.R;
import com.elnenor.beautymall.bean.homepage.DoubleBean;
import com.elnenor.beautymall.ui.activities.homepage.ItemClickListener;
import com.bumptech.glide.Glide;

import java.util.List;

import me.drakeet.multitype.ItemViewProvider;

public class DoubleImageItemViewProvider extends ItemViewProvider<DoubleImageItem, DoubleImageItemViewProvider.DoubleImageViewHolder> {
    /**
     * May be null; clicks are then ignored.
     */
    private ItemClickListener clickListener;

    public DoubleImageItemViewProvider(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }


    @NonNull
    @Override
    protected DoubleImageItemViewProvider.DoubleImageViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup root) {
        View view = inflater.inflate(R.layout.item_section_double_image, root, false);
        return new DoubleImageViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull DoubleImageItemViewProvider.DoubleImageViewHolder doubleImageViewHolder, @NonNull final DoubleImageItem doubleImageItem) {
        doubleImageViewHolder.bind(doubleImageItem.getDoubleBeans());
        doubleImageViewHolder.leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(doubleImageItem.getLocation(), 0);
                }
            }
        });
        doubleImageViewHolder.rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(doubleImageItem.getLocation(), 1);
                }
            }
        });
    }


    static class DoubleImageViewHolder extends RecyclerView.ViewHolder {


        private ImageView leftImage;
        private ImageView rightImage;

        DoubleImageViewHolder(View itemView) {
            super(itemView);

            leftImage = (ImageView) itemView.findViewById(R.id.section_double_left);
            rightImage = (ImageView) itemView.findViewById(R.id.section_double_right);
        }


        /**
         * A null or empty list leaves both images untouched, and a one-element list sets only the
         * left image. Each load is skipped when its URL or BeautyMallConfig.mApplication is null.
         */
        public void bind(List<DoubleBean> list) {
            if (list != null && list.size() > 0) {
                if (list.get(0).getImageUrl()!=null&&BeautyMallConfig.mApplication!=null){
                    Glide.with(BeautyMallConfig.mApplication).load(list.get(0).getImageUrl()).into(leftImage);
                }
                if (list.size() > 1&&list.get(1).getImageUrl()!=null&&BeautyMallConfig.mApplication!=null){
                    Glide.with(BeautyMallConfig.mApplication).load(list.get(1).getImageUrl()).into(rightImage);
                }

            }

        }
    }
}
