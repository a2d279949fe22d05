package com.elnenor.beautymall.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.bean.RefundScheduleBean;

import java.util.List;

/**
 * The middle steps of a refund's progress, one timeline row each.
 */
public class RefundScheduleAdapter extends android.widget.BaseAdapter {
    private final Context context;
    private final List<RefundScheduleBean> steps;

    public RefundScheduleAdapter(Context context, List<RefundScheduleBean> steps) {
        this.context = context;
        this.steps = steps;
    }

    @Override
    public int getCount() {
        return steps == null ? 0 : steps.size();
    }

    @Override
    public Object getItem(int position) {
        return steps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_refund_schedule_bm, parent, false);
        RefundScheduleBean step = steps.get(position);
        ((TextView) row.findViewById(R.id.tv_adress_logistics_details)).setText(step.remark);
        ((TextView) row.findViewById(R.id.tv_time_logistics_details)).setText(step.time);
        return row;
    }
}
