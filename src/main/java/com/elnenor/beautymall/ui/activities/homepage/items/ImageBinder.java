package com.elnenor.beautymall.ui.activities.homepage.items;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elnenor.beautymall.BeautyMallConfig;
import com.elnenor.beautymall.R;

import me.drakeet.multitype.ItemViewProvider;

/**
 * Draws a home page picture row: the TextItem's text is the picture's address.
 */
public class ImageBinder extends ItemViewProvider<TextItem, ImageBinder.ImageViewHolder> {

    @NonNull
    @Override
    protected ImageViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup root) {
        return new ImageViewHolder(inflater.inflate(R.layout.item_section_image, root, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ImageViewHolder holder, @NonNull TextItem item) {
        if (item.getText() != null && BeautyMallConfig.mApplication != null) {
            Glide.with(BeautyMallConfig.mApplication).load(item.getText()).into(holder.imageView);
        }
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;

        ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.section_image);
        }
    }
}
