/*
 * Shows each string of a rules array as one RecyclerView row, built from a single layout with one
 * text view. Rows are created through CommonViewHolder and bound by looking up that text view and
 * setting the string at the row's position.
 */
package com.elnenor.beautymall.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnenor.beautymall.R;

/**
 * 积分规则详情列表
 */
public class IntegrationRuleAdapter extends BaseAdapter {
    private final Context context;
    private final String[] rules;
    /*** 转换器**/
    private LayoutInflater inflater;
    public IntegrationRuleAdapter(Context context, String[] rules){
        this.context=context;
        this.rules=rules;
        // Created once from the constructor's context and reused for every row.
        inflater=LayoutInflater.from(context);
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
        //初始化视图
        TextView tv_rule=(TextView) holder.findView(R.id.tv_rule);
        //设置视图
        tv_rule.setText(rules[position]);
    }

    public CommonViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        //处理onCreateViewHolder
        return CommonViewHolder.create(inflater.inflate(R.layout.item_rule_bm, parent, false));
    }

    @Override
    public int getItemCount() {
        // One row per rule; an empty array gives an empty list.
        return rules.length;
    }
}
