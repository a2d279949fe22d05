/*
 * Builds a fixed three-row list for a goods detail popup. Positions 0, 1 and 2 map to view types
 * 1, 2 and 3, and each type inflates its own layout. Only the type-2 specifications row has
 * binding logic; the other two rows show their layouts as inflated. On its first bind while
 * needFillSpecs is set, that row appends five fixed labels to items. Every bind of that row
 * attaches a fresh FlowTagAdapter to its FlowTagLayout.
 */
package com.elnenor.beautymall.adapters;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.views.FlowTagLayout;

import java.util.List;

public class PopPagerAdapter extends RecyclerView.Adapter{
    private LayoutInflater inflater;
    private Context context;
    /**
     * The label list that the specifications row appends to. It has to be assigned before that row
     * is bound with needFillSpecs true.
     */
    List<String> items;
    /**
     * When true, the next bind of the specifications row appends the labels and resets this flag,
     * so the labels are added only once.
     */
    boolean needFillSpecs;
    private FlowTagAdapter tagAdapter;


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CommonViewHolder) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // Maps position to view type: 0→1, 1→2, 2→3. With getItemCount fixed at 3, only these
        // three cases occur.
        int res;
        switch (position) {
            case 0:
                res = 1;
                break;
            case 1:
                res = 2;
                break;
            case 2:
                res = 3;
                break;
            default:
                res = super.getItemViewType(position);
                break;
        }
        return res;
    }

    @Override
    public int getItemCount() {
        return 3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public CommonViewHolder createHolder(ViewGroup parent, int viewType) {
        CommonViewHolder commonViewHolder = null;
        View item;
        // The inflater is created lazily from the first parent's context and then reused for all
        // three rows.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        // Each of the three types inflates its own layout without attaching it to the parent. Any
        // other viewType would leave the holder null.
        switch (viewType) {
            case 1:
                item = inflater.inflate(R.layout.goods_detail_pop_good_bm,parent,false);
                commonViewHolder = CommonViewHolder.create(item);
                break;
            case 2:
                item = inflater.inflate(R.layout.goods_detail_pop_specifications_bm,parent,false);
                commonViewHolder = CommonViewHolder.create(item);
                break;
            case 3:
                item = inflater.inflate(R.layout.goods_detail_pop_num_bm,parent,false);
                commonViewHolder = CommonViewHolder.create(item);
                break;
        }

        return commonViewHolder;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void bindViewHolder(CommonViewHolder holder, final int position) {

        switch (getItemViewType(position)) {
            case 2:{
                if (needFillSpecs) {
                    items.add("规格1");
                    items.add("规格2");
                    items.add("规格3");
                    items.add("比较大的规格该怎么办呢@@@");
                    items.add("哦哦");
                    needFillSpecs = false;
                }
                FlowTagLayout tagLayout = (FlowTagLayout) holder.findView(R.id.goods_detail_flowTag);
                tagLayout.setTagCheckedMode(1);
                // A new FlowTagAdapter replaces the one in tagAdapter on every bind of this row.
                tagAdapter = new FlowTagAdapter(context);
                tagLayout.setAdapter(tagAdapter);
            }
                break;
        }
    }
}
