/*
 * Lists point-change records under one header row. Adapter position 0 is always the header, and
 * every later position shows the dataList entry at that position minus one. getItemViewType
 * encodes this as type 1 for the header and 2 for records, and createHolder and bindItemView
 * switch on the same two values to pick and fill the layout. setData replaces the records with a
 * full refresh; appendData adds them with a range insert shifted by one for the header.
 */
package com.elnenor.beautymall.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.bean.integrationBean.DetailIntegrationBean;
import com.elnenor.beautymall.utils.LogUtils2;

import java.util.ArrayList;
import java.util.List;

public class DetailIntegrationAdapter extends BaseAdapter
{
    private List<DetailIntegrationBean.DataBean> dataList;
    private final Context context;
    private LayoutInflater inflater;
    private int creditType;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((CommonViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public DetailIntegrationAdapter(final Context context,final List<DetailIntegrationBean.DataBean> dataList)
    {
        // A null list is replaced with an empty one, so the header row still appears and the
        // size-based methods never see null.
        if (null==dataList)
        {
            this.dataList = new ArrayList<>();
        }
        else
        {
            this.dataList = dataList;
        }
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(final int position) {
       // Only the first position is a header; with three records, positions 1 to 3 are type 2.
       return position==0?1:2;
    }
    public void bindItemView(final CommonViewHolder holder, final int position)
    {
        super.onBindViewHolder(holder,position);
        switch (getItemViewType(position))
        {
            //标题
            case 1:
                // With no records, the header's description area is hidden. The description is filled
                // in only when at least one record exists.
                if (dataList.size() == 0)
                {
                    holder.findView(R.id.rl_root_des).setVisibility(View.GONE);
                    break;
                }
                else
                {
                    RelativeLayout layout_root_des = (RelativeLayout) holder.findView(R.id.rl_root_des);
                    TextView tv_describe = (TextView) holder.findView(R.id.tv_describ_total);
                    LogUtils2.log("天后", "您最近三个月的积分记录--------------------------");
                    layout_root_des.setVisibility(View.VISIBLE);
                    tv_describe.setText("您最近三个月的积分记录");
                }
                break;
            //积分详情
            case 2:
                // Record rows read the entry at position minus one, so adapter position 1 shows
                // the first record.
                TextView textMode = (TextView) holder.findView(R.id.tv_mode_totalintegra);
                TextView textNumber = (TextView) holder.findView(R.id.tv_number_totalintegra);
                TextView textTime = (TextView) holder.findView(R.id.tv_time_totalintegra);
                //除去第一个类型后的数据
                DetailIntegrationBean.DataBean dataBean = dataList.get(position-1);
                textMode.setText(dataBean.getShowCommon());
                // creditType only holds the value for the row being bound and is overwritten on
                // every bind.
                creditType = dataBean.getChangeCreditType();
                // Shows the first ten characters of the formatted time, so that string must be at
                // least ten characters long.
                textTime.setText(dataBean.getFormatAddTime().substring(0,10));
                //积分类型，1：加，其他：减
                if (creditType==1)
                {
                    textNumber.setText("+"+dataBean.getChangeCreditValue());
                    textNumber.setTextColor(context.getResources().getColor(R.color.bm_color_f5808e));
                }
                else
                {
                    textNumber.setText("-"+dataBean.getChangeCreditValue());
                    textNumber.setTextColor(context.getResources().getColor(R.color.bm_color_666666));
                }
                break;
        }
    }

    public CommonViewHolder createHolder(final ViewGroup parent, final int viewType)
    {
        View contentView=null;
        CommonViewHolder holder =null;
        // Only view types 1 and 2 produce a holder, matching the two values getItemViewType
        // returns.
        switch (viewType)
        {
            //标题
            case 1:
               contentView = inflater.inflate(R.layout.item_describ_total_bm, parent, false);
                holder = CommonViewHolder.create(contentView);
                break;
            case 2:
               contentView = inflater.inflate(R.layout.item_detail_total_bm, parent, false);
                holder = CommonViewHolder.create(contentView);
                break;
        }
        return holder;
    }
    @Override
    public int getItemCount()
    {
        // One extra row for the header, so an empty list still gives a count of 1.
        return null == dataList ? 0 : dataList.size()+1;
    }

    public void setData(final List<DetailIntegrationBean.DataBean> list)
    {
        if (null != dataList)
        {
            // The incoming list is copied before dataList is cleared. If the adapter's own list is
            // passed back in, it is not emptied before being re-added.
            final List<DetailIntegrationBean.DataBean> items = new ArrayList<>(list);
            dataList.clear();
            dataList.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void appendData(final List<DetailIntegrationBean.DataBean> list)
    {
        // New records begin one past the last record because of the header. With 4 records
        // (adapter rows 0 to 4), appending 2 notifies an insert of 2 at position 5. Since
        // fromPosition is at least 1, the full refresh runs only when the appended list is empty.
        final int fromPosition = dataList.size()+1;
        final int size = list.size();
        dataList.addAll(list);
        if (fromPosition > 0 && size > 0)
        {
            notifyItemRangeInserted(fromPosition, size);
        }
        else
        {
            notifyDataSetChanged();
        }
    }
}
