/*
 * Shows a list of image URLs as RecyclerView rows, each a single image loaded with Glide into a
 * row built through CommonViewHolder. The row count follows the size of imageUrls, and each
 * position reads the URL at the same index.
 */
package com.elnenor.beautymall.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnenor.beautymall.BeautyMallConfig;
import com.elnenor.beautymall.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class MoreProjectAdapter extends BaseAdapter{

    private LayoutInflater inflater;
    /**
     * Starts empty, so the list shows no rows until it holds URLs.
     */
    private List<String > imageUrls = new ArrayList<>();
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CommonViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        return createItemViewHolder(viewGroup,i);
    }

    public CommonViewHolder createItemViewHolder(ViewGroup parent, int viewType){
        // Created lazily from the first parent's context and reused for every later row.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        return CommonViewHolder.create(inflater.inflate(R.layout.more_item_bm,parent,false));
    }

    public void bindViewHolder(CommonViewHolder holder, int position){
        super.onBindViewHolder(holder,position);
        //获取数据
        String imageUrl = imageUrls.get(position);
        // Without the application context in BeautyMallConfig no image is loaded, and a recycled
        // row keeps the image it already showed.
        if(BeautyMallConfig.mApplication!=null){
            //加载图片
            Glide.with(BeautyMallConfig.mApplication).load(imageUrl).into((ImageView) holder.findView(R.id.project_details_item_more_item));
        }
    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }
}
