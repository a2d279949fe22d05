/*
 * Feeds a list of circle pages into a RecyclerView, with an optional header at position 0 and an
 * optional footer at the last position. Both the header and the footer hold a view supplied by the
 * caller. When a header exists, data positions are shifted by one. Each bound item shows a count
 * badge, a name cut to five characters and an icon fetched through a ListViewImgLoader. The owner
 * can pause, resume and release that loader through this adapter. Clicking an icon reports the
 * item view, its page info and the count view through OnclickMyCircleItemListener.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;

import java.util.List;

/**
 * 首页 我的圈子列表
 */
public class MyCircleRecycViewAdapter extends RecyclerView.Adapter
{
    public List<CircleInfo.CirclePageInfo> 	pages  = null; // 数据
    private View                   		    headerView;
    private View                            footerView;
    private ListViewImgLoader               imageLoader;
    public OnclickMyCircleItemListener      itemClickListener;

    /**
     * getItemViewType returns these type codes. viewType keeps the last one chosen in
     * onCreateViewHolder so the holder constructor, which runs inside that call, knows whether to
     * look up the item's child views.
     */
    private int                             normalType = 1000;
    private int                             headerType = 1001;
    private int                             footerType = 1002;
    private int                             viewType = normalType;
    private Context                         context;

    public MyCircleRecycViewAdapter(Context context, List<CircleInfo.CirclePageInfo> list)
    {
        super();
        pages = list;
        this.context = context;
        imageLoader = new ListViewImgLoader();
        imageLoader.setCacheSize(1024*1024);
        imageLoader.setCacheCount(12);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int typeView){
        MyCircleItemHolder myCircleItemHolder;
        // Header and footer holders wrap the same caller-supplied view each time one is created.
        if (typeView == footerType){
            viewType = footerType;
            myCircleItemHolder = new MyCircleItemHolder(footerView);
            return myCircleItemHolder;
        }else if (typeView == headerType){
            viewType = headerType;
            myCircleItemHolder = new MyCircleItemHolder(headerView);
            return myCircleItemHolder;
        }else{
            viewType = normalType;
            View view = LayoutInflater.from(context).inflate(R.layout.circle_gridview_items, parent, false);
            myCircleItemHolder = new MyCircleItemHolder(view);
        }
        return myCircleItemHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        // Header and footer holders have no fields to fill.
        if (isHeaderPosition(position) || isFooterPosition(position))return;
        // With a header, adapter position 1 maps to pages index 0.
        int index = hasHeader() ? position - 1 : position;
        CircleInfo.CirclePageInfo pageInfo = pages.get(index);
        MyCircleItemHolder myHolder = (MyCircleItemHolder) holder;
        bindHolder(myHolder, pageInfo);
    }

    @Override
    public int getItemCount(){
        // Pages plus one for each attached header or footer, so 5 pages with both give 7.
        int itemCount = pages == null?0:pages.size();
        if(footerView != null) itemCount += 1;
        if(headerView != null) itemCount += 1;
        return itemCount;
    }

    @Override
    public int getItemViewType(int position){
        if(isHeaderPosition(position)) return headerType;
        if(isFooterPosition(position)) return footerType;
        return normalType;
    }

    public void setHeaderView(View headerView){
        if(hasHeader()) throw new IllegalStateException("hearview has already exists!");
        // The header gets a fixed size of 30 by 230, scaled by Utils.scaleDp.
        headerView.setLayoutParams(new ViewGroup.LayoutParams(Utils.scaleDp(30), Utils.scaleDp(230)));
        this.headerView = headerView;
        // Inserted at position 0, which shifts every existing row down by one.
        notifyItemInserted(0);
    }

    public void setFooterView(View footerView)
    {
        if(hasFooter()) throw new IllegalStateException("footerView has already exists!");
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.footerView = footerView;
        // getItemCount already counts the new footer here, so the insert lands on the last
        // position.
        this.notifyItemInserted(getItemCount()-1);
    }

    private boolean hasHeader()
    {
        return headerView!=null;
    }

    public boolean hasFooter()
    {
        return footerView!=null;
    }

    private boolean isHeaderPosition(int pos)
    {
        return hasHeader() && pos == 0;
    }

    private boolean isFooterPosition(int pos)
    {
        return hasFooter() && pos == getItemCount()-1;
    }

    private void bindHolder(MyCircleItemHolder holder, CircleInfo.CirclePageInfo pageInfo)
    {
        // Skips the bind only when the holder already shows this same object; an equal but
        // different object is bound again.
        if (pageInfo == null || pageInfo == holder.pageInfo)
            return;

        holder.pageInfo = pageInfo;

        // The badge is hidden for an empty count and for the exact string "0"; any other text is
        // shown as given.
        if (!TextUtils.isEmpty(pageInfo.num))
        {
            if (pageInfo.num.equals("0"))
            {
                holder.num.setVisibility(View.INVISIBLE);
            }
            else
            {
                holder.num.setVisibility(View.VISIBLE);
                holder.num.setText(pageInfo.num);
            }
        }
        else
        {
            holder.num.setVisibility(View.INVISIBLE);
        }

        // The icon is reloaded only when its URL differs from the one this holder last loaded. A
        // missing URL on an already loaded holder clears the current image.
        if (!TextUtils.isEmpty(holder.imageUrl))
        {
            if (pageInfo.iconUrl == null || !pageInfo.iconUrl.equals(holder.imageUrl))
            {
                loadImage(holder.icon, pageInfo.iconUrl);
            }
        }
        else
        {
            loadImage(holder.icon, pageInfo.iconUrl);
        }

        // Stored even when null, so the next bind of a holder that has no icon goes through the
        // unconditional load branch.
        holder.imageUrl = pageInfo.iconUrl;

        if (pageInfo.name != null)
        {
            // Names longer than five characters keep the first five plus "...", so "abcdefg"
            // becomes "abcde..."; a null name leaves the earlier text in place.
            if (pageInfo.name.length() > 5)
            {
                String circle_name_str = pageInfo.name.substring(0, 5) + "...";
                holder.name.setText(circle_name_str);
            }
            else
            {
                holder.name.setText(pageInfo.name);
            }
        }
    }

    private void loadImage(final ColorFilterImageView imageView, final String url)
    {
        // Clears the old bitmap and sets the grey background before any request, so a reused view
        // does not keep showing its previous icon.
        imageView.setBackgroundColor(0xFFADADAD);

        imageView.setImageBitmap(null);
        if (!TextUtils.isEmpty(url))
        {
            // The request is keyed by the view's hash code, and the URL check in onLoaded drops a
            // bitmap that belongs to a different URL.
            imageLoader.loadImage(imageView.hashCode(), url, 300, new DnImg.OnDnImgListener() {
                        @Override
                        public void onProgress(String url, int loaded, int total) {
                        }

                        @Override
                        public void onLoaded(String url1, String path, Bitmap bmp) {
                            if (url1.equals(url)) {
                                imageView.setImageBitmap(bmp);
                            }
                        }
                    }
            );
        }
        else
        {
            imageView.setBackgroundColor(0xFFADADAD);

            imageView.setImageBitmap(null);
        }
    }

    public void setOnclickMyCircleItemListener(OnclickMyCircleItemListener listener)
    {
        itemClickListener = listener;
    }

    public void resumeLoading()
    {
        if(imageLoader != null)
        {
            imageLoader.resume();
        }
    }

    public void pauseLoading()
    {
        if(imageLoader != null)
        {
            imageLoader.pause();
        }
    }

    public void releaseLoading()
    {
        if(imageLoader != null)
        {
            imageLoader.release();
        }
    }

    class MyCircleItemHolder extends RecyclerView.ViewHolder
    {
        private ColorFilterImageView       icon;
        private TextView                   name;
        private TextView                   num;
        private CircleInfo.CirclePageInfo  pageInfo;
        private String                     imageUrl;

        public MyCircleItemHolder(final View itemView)
        {
            super(itemView);
            // onCreateViewHolder sets viewType just before this constructor runs, so header and
            // footer holders leave icon, name and num null.
            if (viewType == normalType){
                icon = (ColorFilterImageView)itemView.findViewById(R.id.quan_icon);
                icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                name = (TextView)itemView.findViewById(R.id.quan_name);
                num = (TextView)itemView.findViewById(R.id.quan_num);
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null){
                            // pageInfo is the holder's field read at click time, so the click
                            // reports the page bound last.
                            itemClickListener.onItemClick(itemView,pageInfo,num);
                        }
                    }
                });
            }
        }
    }

    public interface OnclickMyCircleItemListener
    {
        void onItemClick(View itemView,CircleInfo.CirclePageInfo pageInfo,View numTag);
    }
}
