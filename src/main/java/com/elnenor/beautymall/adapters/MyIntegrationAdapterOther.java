/*
 * Lists recommendation covers in a RecyclerView, closed by one footer row that holds an end
 * marker. Rows before the footer bind the recommendation at the same position, and the footer is
 * the row whose position equals the list size. setRecommendList swaps in a new list and refreshes
 * every row.
 */
package com.elnenor.beautymall.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnenor.beautymall.BeautyMallConfig;
import com.elnenor.beautymall.R;
import com.elnenor.beautymall.bean.integrationBean.IntegrationRecommendBean;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class MyIntegrationAdapterOther extends BaseAdapter {

    /**
     * 转换器
     **/
    private LayoutInflater inflater;

    private final Context context;

    /**
     * Replaced as a whole by setRecommendList; positions index it directly, since the footer comes
     * last.
     */
    public List<IntegrationRecommendBean.DataBean> recommendList;


    public MyIntegrationAdapterOther(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        if (recommendList == null) {
            recommendList = new ArrayList<>();
        }
    }

    //其中一个最主要的参数是viewType，它来自getItemViewType方法的返回值
    @Override
    public int getItemViewType(int position) {
        // The footer sits at position size: with 3 items, positions 0 to 2 are type 1 and position
        // 3 is type 2; with no items, position 0 is the footer.
        return position == recommendList.size() ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CommonViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup, i);
    }

    public void bindViewHolder(CommonViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        //显示视图
        switch (getItemViewType(position)) {
            case 1:

                //显示图片
                ImageView iv_recommend_cover = (ImageView) holder.findView(R.id.iv_recommend_cover_other);
                //获取数据
                IntegrationRecommendBean.DataBean bean = recommendList.get(position);
                // No load when the URL is null or the application context is missing.
                if (bean.getImgUrl() != null) {
                    String imgUrl = bean.getImgUrl();
                    if (BeautyMallConfig.mApplication != null) {
                        Glide.with(BeautyMallConfig.mApplication).load(imgUrl).asBitmap().into(iv_recommend_cover);
                    }
                }
                break;

            // The END text is made visible only when there is at least one recommendation. With
            // none, it is hidden.
            case 2:
                //判断是否有数据
                if (recommendList.size() != 0) {
                    //显示--------------END--------------
                    ((TextView) holder.findView(R.id.tvTheEnd)).setVisibility(View.VISIBLE);
                } else {
                    ((TextView) holder.findView(R.id.tvTheEnd)).setVisibility(View.GONE);
                }

                break;

        }
    }

    public CommonViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        //处理onCreateViewHolder
        CommonViewHolder holder = null;
        // Only types 1 and 2 occur, matching getItemViewType.
        switch (viewType) {
            case 1:
                View inflate = inflater.inflate(R.layout.item_special_myintegration_bm_other, parent, false);
                holder = CommonViewHolder.create(inflate);
                break;
            case 2:
                //底部布局
                View inflate2 = inflater.inflate(R.layout.layout_irecyclerview_integration_load_more_footer_the_end_view_bm, parent, false);
                holder = CommonViewHolder.create(inflate2);
                break;
        }

        return holder;
    }

    @Override
    public int getItemCount() {


        // Size plus one footer row; a null list gives 0 rows, so the footer is not shown either.
        return recommendList == null ? 0 : recommendList.size() + 1;
    }
    /**
     * Keeps the given list itself rather than a copy, so later changes by the caller show up on
     * the next refresh. The logs only print the first image URL of the old and new lists.
     */
    public void setRecommendList(List<IntegrationRecommendBean.DataBean> recommendBeanData) {
        if(null != recommendList &&recommendList.size()>0){
            Log.d("MyIntegrationAdapter","upData: dataBean1 = " + recommendList.get(0).getImgUrl());
        }

        if(null != recommendBeanData &&recommendBeanData.size()>0){
            Log.d("MyIntegrationAdapter","upData: dataBean2 = " + recommendBeanData.get(0).getImgUrl());
        }

        this.recommendList = recommendBeanData;

        notifyDataSetChanged();
    }
}
