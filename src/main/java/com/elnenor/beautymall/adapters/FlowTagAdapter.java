package com.elnenor.beautymall.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.bean.beauty_mall.GoodsDetailPopBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The spec tags of a goods popup for a FlowTagLayout: one tag a SKU, labelled with its spec. The
 * selected position shows checked; disabled (sold-out) positions show grey and cannot be checked.
 */
public class FlowTagAdapter extends BaseAdapter {
    private final Context context;
    private List<GoodsDetailPopBean> data = new ArrayList<>();
    private int selectedPosition = -1;
    private List<Integer> disabledPositions = new ArrayList<>();

    public FlowTagAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<GoodsDetailPopBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setDisabledPositions(List<Integer> disabledPositions) {
        this.disabledPositions = disabledPositions;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tag = new TextView(context);
        int pad = (int) (context.getResources().getDisplayMetrics().density * 8);
        tag.setPadding(pad * 2, pad, pad * 2, pad);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, pad, pad * 2, 0);
        tag.setLayoutParams(lp);
        tag.setText(data.get(position).getSpecifition());
        int red = context.getResources().getColor(R.color.bm_color_e56866);
        int grey = context.getResources().getColor(R.color.bm_color_b2b2b2);
        int[][] states = {{-android.R.attr.state_enabled}, {android.R.attr.state_selected}, {}};
        tag.setTextColor(new ColorStateList(states, new int[]{grey, red,
                context.getResources().getColor(R.color.bm_color_333333)}));
        StateListDrawable background = new StateListDrawable();
        background.addState(states[1], shape(red, context.getResources().getColor(R.color.bm_color_ffffff)));
        background.addState(states[2], shape(context.getResources().getColor(R.color.bm_color_f5f5f5),
                context.getResources().getColor(R.color.bm_color_f5f5f5)));
        tag.setBackground(background);
        tag.setEnabled(!disabledPositions.contains(position));
        tag.setSelected(position == selectedPosition && tag.isEnabled());
        return tag;
    }

    private GradientDrawable shape(int stroke, int fill) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(fill);
        shape.setStroke(2, stroke);
        shape.setCornerRadius(context.getResources().getDisplayMetrics().density * 4);
        return shape;
    }
}
