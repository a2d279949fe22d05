/*
 * Shows an optional array of reason strings as single-choice rows. Tapping a row reports it to the
 * registered listener, stores it as selectedPosition and redraws every row, so only that row's
 * checkbox ends up checked. selectedPosition starts at -1, meaning no row is checked, and can be
 * preset before display.
 */
package com.elnenor.beautymall.adapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnenor.beautymall.R;

public class PopIAdapter extends BaseAdapter {
    private Context context;
    private String []reasons;
    private OnItemClickListener listener;
    private int selectedPosition = -1;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CommonViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * A null array is allowed and gives zero rows.
     */
    public PopIAdapter(@Nullable String[] data, Context context) {
        this.reasons = data;
        this.context = context;
    }

    public CommonViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.order_detail_pop_item_bm,null,false);
       return CommonViewHolder.create(view);
    }

    public void bindViewHolder(final CommonViewHolder holder,  final int position) {
       if(reasons != null){
           TextView reason = (TextView) holder.findView(R.id.tv_order_detail_item_reason);
           CheckBox checkBox = (CheckBox) holder.findView(R.id.cb_order_details_check);
           View fengxian = holder.findView(R.id.item_fengexian);
           reason.setText(reasons[position]);
           // Set on every bind because rows are recycled, so a previously checked row is unchecked
           // again here.
           checkBox.setChecked(selectedPosition == position);
           // The fengxian view is hidden only on the last row. It is made visible again elsewhere
           // because holders are reused.
           if (position == getItemCount() - 1 ) {
               fengxian.setVisibility(View.GONE);
           }else {
               fengxian.setVisibility(View.VISIBLE);
           }
           holder.itemView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // The listener runs before selectedPosition is updated, so during onItemClick
                   // the field still holds the previous choice. A listener must be set before any
                   // row is tapped.
                   listener.onItemClick(v, holder, position);
                   selectedPosition = position;
                   notifyDataSetChanged();
               }
           });
       }
    }

    @Override
    public int getItemCount() {
       return reasons == null ? 0 : reasons.length;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, CommonViewHolder holder, int position);
    }

    /**
     * Does not redraw the rows. Call it before the rows are bound, or refresh the adapter
     * afterwards.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public void setClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
