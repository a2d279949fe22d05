/*
 * Shows one full banner image per ProjectImageItem and reports taps. The holder loads the item's
 * URL with Glide through the application context. bindItem then attaches a click listener to the
 * image that calls ItemClickListener with the item's position and a fixed second index of 0.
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
import com.elnenor.beautymall.ui.activities.homepage.ItemClickListener;
import com.bumptech.glide.Glide;

import me.drakeet.multitype.ItemViewProvider;

/**
 * Provider for section
 */
public class ProjectImageProvider extends ItemViewProvider<ProjectImageItem, ProjectImageProvider.ProjectImageViewHolder> {

    /**
     * Receives (item position, 0) on image taps; may be null, in which case taps do nothing.
     */
    private ItemClickListener listener;

    public ProjectImageProvider(ItemClickListener listener) {
        this.listener  = listener;
    }

    @NonNull
    @Override
    protected ProjectImageViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup root) {
        return createHolder(inflater, root);
    }

    @NonNull
    protected ProjectImageViewHolder createHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup root) {
        View view = inflater.inflate(R.layout.item_section_project_image, root, false);
        return new ProjectImageViewHolder(view);
    }


    @Override
    protected void onBindViewHolder(@NonNull final ProjectImageViewHolder holder, @NonNull final ProjectImageItem item) {
        bindItem(holder, item);
    }

    /**
     * Loading happens before the listener is set. The listener is on the ImageView itself, so taps
     * elsewhere in the row are not reported.
     */
    protected void bindItem(@NonNull final ProjectImageViewHolder holder, @NonNull final ProjectImageItem item) {
        holder.bind(item);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    // The second index is always 0 because a banner has only one element.
                    listener.onItemClick(item.getPosition(), 0);
                }
            }
        });
    }

    static class ProjectImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        ProjectImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.section_project_image);
        }

        /**
         * Loads through the application context, so the request is not tied to the activity's
         * lifecycle. Without an application context the image is left as it was.
         */
        public void bind(ProjectImageItem item){
            if(BeautyMallConfig.mApplication != null){
                Glide.with(BeautyMallConfig.mApplication).load(item.getImageUrl()).into(imageView);
            }
        }

    }
}
