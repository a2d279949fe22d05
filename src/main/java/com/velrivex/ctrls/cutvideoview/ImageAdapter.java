/*
 * Adapter for the thumbnail strip. Position 0 and the last position are 120 dp spacer views, and
 * each position between is a cell of itemWidth by itemHeight. A cell's frame is requested from the
 * shared SEImageLoader under the key position - 1, which is its second index. The constructor
 * writes the size, path and rotation into that loader before any bind.
 */
package com.velrivex.ctrls.cutvideoview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.garmevio.communitylib.R;

import com.velrivex.utils.Utils;

import java.util.ArrayList;

/**
 * 功能：缩略图列表适配器
 */


public class ImageAdapter extends RecyclerView.Adapter {
    Context context;
    ArrayList<VideoInfo> videoInfos;
    SEImageLoader imageLoader;

    int itemWidth;//缩略图宽度
    int itemHeight;//缩略图高度
    int intervalMs;//缩略图采集时间点间隔

    String videoPath;

    final int headType = 0;
    final int itemType = 1;
    final int footType = 2;

    public ImageAdapter(Context context, ArrayList<VideoInfo> videoInfos, int intervalMs, int width, int height, String path, int rotate) {
        this.context = context;
        this.videoInfos = videoInfos;
        this.intervalMs = intervalMs;
        itemWidth = width;
        itemHeight = height;
        videoPath = path;

        // getInstance returns one loader shared across adapters, and setConfig overwrites any
        // earlier size, path and rotation.
        imageLoader = SEImageLoader.getInstance(context);
        imageLoader.setConfig(width, height, path, rotate);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == headType) {
            View view_head = new View(context);
            view_head.setLayoutParams(new ViewGroup.LayoutParams(Utils.dpToPx(120), itemHeight));
            viewHolder = new HeadViewHolder(view_head);
        } else if (viewType == itemType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.itemview, null);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));
            viewHolder = new ItemViewHolder(itemView);
        } else if (viewType == footType) {
            View view_end = new View(context);
            view_end.setLayoutParams(new ViewGroup.LayoutParams(Utils.dpToPx(120), itemHeight));
            viewHolder = new FootViewHolder(view_end);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // A 10-second video has 12 items: 0 is the head, 1 to 10 show seconds 0 to 9, and 11 is
        // the foot. The tag lets the loader drop a result whose view has since been rebound to
        // another second.
        if (holder.getItemViewType() == itemType) {
            ((ItemViewHolder) holder).thumbView.setTag(String.valueOf(position - 1));
            imageLoader.loadThumbnail(String.valueOf(position - 1), ((ItemViewHolder) holder).thumbView);
            Log.i("lock", "position:" + position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Head at 0, foot at the last index, thumbnail cell everywhere else.
        return position == 0 ? headType : (position == videoInfos.size() - 1 ? footType : itemType);
    }


    @Override
    public int getItemCount() {
        return videoInfos.size();
    }

    /**
     * 缩略图条目
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;

        public ItemViewHolder(View view) {
            super(view);
            thumbView = (ImageView) view.findViewById(R.id.item_image);
        }
    }

    /**
     * 首部点位
     */
    public class HeadViewHolder extends RecyclerView.ViewHolder {
        View view;

        public HeadViewHolder(View view) {
            super(view);
            this.view = view;
        }
    }

    /**
     * 尾部点位
     */
    public class FootViewHolder extends RecyclerView.ViewHolder {
        View view;

        public FootViewHolder(View view) {
            super(view);
            this.view = view;
        }
    }

    /**
     * 释放解码线程
     */
    public void releaseLoader() {
        // Called from CutVideoView.onDestroy; it shuts down the shared loader and clears its
        // instance.
        imageLoader.releaseAll();
    }
}
