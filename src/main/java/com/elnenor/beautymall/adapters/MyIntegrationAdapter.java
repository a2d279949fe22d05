/*
 * Builds the points screen as a RecyclerView with one header row at position 0 and one
 * recommendation row per entry after it. The header shows the credit total, ranking text and a
 * red-dot hint, and sends taps on three of its views to the listener given to the constructor;
 * recommendation rows load a cover image. freeCredit and ranking are copied from the data bean
 * only in updateData, which also refills recommendList and refreshes every row, so it must run
 * before the header shows real values.
 */
package com.elnenor.beautymall.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.beautymall.BeautyMallConfig;
import com.elnenor.beautymall.R;
import com.elnenor.beautymall.bean.integrationBean.IntegrationRecommendBean;
import com.elnenor.beautymall.bean.integrationBean.MyIntegrationBean;
import com.elnenor.beautymall.constant.KeyConstant;
import com.elnenor.beautymall.utils.SpUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的积分
 */
public class MyIntegrationAdapter extends BaseAdapter {
    /**
     * Credit total shown in the header; null until updateData runs.
     */
    private String freeCredit;

    /**
     * Never null after construction, since a null argument is replaced with an empty bean.
     */
    private MyIntegrationBean.DataBean dataBean;
    /**
     * 转换器
     **/
    private LayoutInflater inflater;

    private final Context context;

    /**
     * Shared by all three clickable header views, so the listener has to tell them apart by view.
     */
    private View.OnClickListener clickListener5;

    /**
     * Filled in place by updateData; the row at position p (p at least 1) reads entry p - 1.
     */
    public List<IntegrationRecommendBean.DataBean> recommendList;
    private String ranking;

    public MyIntegrationAdapter(Context context, View.OnClickListener clickListener, MyIntegrationBean.DataBean dataBean) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        clickListener5 = clickListener;
        if (dataBean == null) {
            this.dataBean = new MyIntegrationBean.DataBean();
        } else {
            this.dataBean = dataBean;
        }
        if (recommendList == null) {
            recommendList = new ArrayList<>();
        }
    }

    //其中一个最主要的参数是viewType，它来自getItemViewType方法的返回值
    @Override
    public int getItemViewType(int position) {
        // Type 1 is the header at position 0; type 2 is every recommendation row.
        return position == 0 ? 1 : 2;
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
                // When the bean has neither a ranking nor a total credit, the header is left
                // untouched, with no text, visibility or listeners set.
                if (dataBean.getRanking() == null && dataBean.getTotalCredit() == null) {

                } else {

                    //我的积分顶部大模块
                    RelativeLayout rl_root_integration = (RelativeLayout) holder.findView(R.id.rl_root_integration);

                    //显示积分总数的文本
                    TextView tv_myitegration_myintegration = (TextView) holder.findView(R.id.tv_myitegration_myintegration);
                    //打败了全部标签
                    TextView tv_describ_myintegration = (TextView) holder.findView(R.id.tv_describ_myintegration);
                    //打败了用户
                    TextView tv_youself= (TextView) holder.findView(R.id.tv_youself);
                    //美差
                    TextView tv_beauty_customer= (TextView) holder.findView(R.id.tv_beauty_customer);

                    //最上方圆点标
                    ImageView iv_point_detail = (ImageView) holder.findView(R.id.iv_point_detail);


                    //判断是否有更新
                    String newReply = dataBean.getRemindVersion();

                    //判断服务器版本跟本地积分版本   如果不相同 那么显示小红点
                    String remindVersion = (String) SpUtils.getValue(context, KeyConstant.INTEGRATIONREMINDVERSION, "-200");

                    //全新用户 未参与积分活动
                    if (!(newReply == null || newReply.equals("-1") || newReply.equals(remindVersion))) {

                        // The dot shows when the server version is non-null, not "-1" and differs
                        // from the saved one; e.g. server "3" against the default "-200" or a
                        // saved "2" shows it, against a saved "3" hides it.
                        iv_point_detail.setVisibility(View.VISIBLE);
                    } else {
                        iv_point_detail.setVisibility(View.GONE);
                    }

                    // Made visible only on this branch; when the header is skipped it keeps the
                    // visibility its layout gives it.
                    rl_root_integration.setVisibility(View.VISIBLE);
                    //显示数据
                    tv_myitegration_myintegration.setText(freeCredit);

                    // ranking stays null until updateData sets it. Null or "-1" hides
                    // all three ranking texts; any other value is shown as is.
                    if (ranking == null || ranking.equals("-1")) {
                        tv_beauty_customer.setVisibility(View.GONE);
                        tv_youself.setVisibility(View.GONE);
                        tv_describ_myintegration.setVisibility(View.GONE);
                    }else {
                        tv_beauty_customer.setVisibility(View.VISIBLE);
                        tv_youself.setVisibility(View.VISIBLE);
                        tv_describ_myintegration.setVisibility(View.VISIBLE);
                        tv_describ_myintegration.setText(ranking);
                    }

                    //设置监听
                    holder.findView(R.id.rl_integrationdetail_myintegration).setOnClickListener(clickListener5);
                    holder.findView(R.id.rl_beautymall_myintegration).setOnClickListener(clickListener5);
                    holder.findView(R.id.tv_myitegration_myintegration).setOnClickListener(clickListener5);
                }

                break;
            case 2:
                //显示图片
                ImageView iv_recommend_cover = (ImageView) holder.findView(R.id.iv_recommend_cover);
                //获取数据
                IntegrationRecommendBean.DataBean bean = recommendList.get(position - 1);
                // Position 0 is the header, so the row at position p reads entry p - 1; a null
                // image URL skips the load.
                if (bean.getImgUrl() != null) {
                    String imgUrl = bean.getImgUrl();
                    // Loads only when the application context exists, with asBitmap decoding the
                    // image as a still bitmap.
                    if (BeautyMallConfig.mApplication != null) {
                        Glide.with(BeautyMallConfig.mApplication).load(imgUrl).asBitmap().into(iv_recommend_cover);
                    }
                }
                break;
        }
    }

    public CommonViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        //处理onCreateViewHolder
        CommonViewHolder holder = null;
        // getItemViewType only returns 1 or 2; any other type would leave the holder null.
        switch (viewType) {
            case 1:
                //引导页的itemview
                View view = inflater.inflate(R.layout.item_guide_myintegration_bm, parent, false);
                holder = CommonViewHolder.create(view);
                break;
            case 2:
                //积分特卖的itemview
                View inflate = inflater.inflate(R.layout.item_special_myintegration_bm, parent, false);
                holder = CommonViewHolder.create(inflate);
                break;

        }

        return holder;
    }

    @Override
    public int getItemCount() {

        // One extra row for the header, so an empty list still shows it; 3 recommendations give 4
        // rows.
        return recommendList.size() + 1;

    }

    /**
     * myIntegrationData must be non-null, since its fields are read at once, and recommendBeanData
     * must be non-null for addAll. Entries are copied into the existing list rather than keeping
     * the caller's list, and notifyDataSetChanged redraws the header with the new credit and
     * ranking as well.
     */
    public void updateData(MyIntegrationBean.DataBean myIntegrationData, List<IntegrationRecommendBean.DataBean> recommendBeanData) {
        this.dataBean = myIntegrationData;


        freeCredit = this.dataBean.getFreeCredit();
        ranking = this.dataBean.getRanking();
        if (recommendList != null) {
            recommendList.clear();
            recommendList.addAll(recommendBeanData);
            notifyDataSetChanged();
        }
    }
}
