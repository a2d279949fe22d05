/*
 * Feeds a RecyclerView with project entries. Each entry is inflated from one layout and shows a
 * single image loaded through Glide. The list lives in the public items field: setData replaces it
 * and appendData adds to it, and both send the change notification the RecyclerView needs in order
 * to rebind. onCreateViewHolder and onBindViewHolder forward to createHolder and bindItemView,
 * which find the image view through CommonViewHolder's cached lookup.
 */
package com.elnenor.beautymall.adapters;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnenor.beautymall.BeautyMallConfig;
import com.elnenor.beautymall.R;
import com.elnenor.beautymall.bean.beauty_mall.ProjectListBean;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.ViewPropertyAnimation;

import java.util.ArrayList;
import java.util.List;

public class BeautyMallHomePageAdapter extends BaseAdapter
{
    private final Fragment fragment;
    public List<ProjectListBean.DataBeanX.DataBean> items;
    /**
     * Custom appearance animation handed to Glide: the target view is first made fully
     * transparent, then its alpha is animated from 0 to 1 over 400 ms, so each loaded image fades
     * in.
     */
    ViewPropertyAnimation.Animator fadeInAnimator = new ViewPropertyAnimation.Animator() {
        @Override
        public void animate(View view) {
            // here, we just use the entire view for the fade animation
            view.setAlpha(0f);

            ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
            fadeAnim.setDuration(400);
            fadeAnim.start();
        }
    };
    private LayoutInflater inflater;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((CommonViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BeautyMallHomePageAdapter(final Context context,
                                     final Fragment fragment)
    {
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }

    /**
     * Delegates to the base class, so every row uses the single layout inflated in createHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public CommonViewHolder createHolder(ViewGroup parent, int viewType)
    {
        View contentView=null;
        contentView = inflater.inflate(R.layout.beauty_homepage_item_bm, parent, false);
        return CommonViewHolder.create(contentView);
    }

    public void bindItemView(final CommonViewHolder holder, final int position) {
        super.onBindViewHolder(holder,position);
        ImageView home_page =holder.findView(R.id.im_home_page);
        // No load call is made when the entry has no image URL. An image is requested only when
        // both the URL and BeautyMallConfig.mApplication are non-null, and the application is used
        // as the Glide context.
        if (null!=items.get(position).getImgurl()) {
            String imgurl = items.get(position).getImgurl();
            if (BeautyMallConfig.mApplication!=null) {
                Glide.with(BeautyMallConfig.mApplication)
                        .load(imgurl).crossFade().animate(fadeInAnimator)
                        .into(home_page);
            }
        }
    }

    @Override
    public int getItemCount() {
        return null==items ? 0 : items.size();
    }

    public void setData(final List<ProjectListBean.DataBeanX.DataBean> list)
    {
        // A null or empty list leaves the current items and the display untouched, so this method
        // cannot clear the list.
        if (null != list && list.size() > 0)
        {
            items.clear();
            appendData(list);
        }
    }

    public void appendData(final List<ProjectListBean.DataBeanX.DataBean> list)
    {
        final int fromPosition = items.size();
        final int size = list.size();
        items.addAll(list);
        // A range insert is reported only when rows already existed. The first fill (fromPosition
        // 0) and an empty append fall back to a full refresh. For example, 10 existing items plus
        // 5 new ones notify an insert of 5 at position 10.
        if (fromPosition > 0 && size > 0)
        {
            notifyItemRangeInserted(fromPosition, size);
        }else
        {
            notifyDataSetChanged();
        }
    }
}
