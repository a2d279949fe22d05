/*
 * Feeds a RecyclerView with filter entries. createItemHolder builds each row as a
 * PicFilterItemView and hands it the select listener, so the listener must be set before rows are
 * created. bindItemHolder then fills the row from the filter info and the bitmap at the same
 * index. Selection state lives on the TepFilterInfo objects themselves. Both lists must be set
 * before binding.
 */
package cn.garmevio.jane.pagepuzzle.photofilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.puzzleVideo.info.TepFilterInfo;

import java.util.List;

public class FilterChooseAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<TepFilterInfo> filterInfos;
    private OnPicFilterSelectListener selectListener;
    private List<Bitmap> filterBitmaps;

    public FilterChooseAdapter(Context context) {
        this.context = context;
    }

    public void setOnPicFilterSelectListener(OnPicFilterSelectListener listener) {
        this.selectListener = listener;
    }

    public void setFilterInfos(List<TepFilterInfo> filterInfos) {
        this.filterInfos = filterInfos;
    }

    /**
     * Clears every entry's flag and sets only the one at index, so an out-of-range index leaves
     * none selected; nothing here notifies the RecyclerView.
     */
    public void selectItem(int index) {
        for (int i = 0; i < filterInfos.size(); i++) {
            filterInfos.get(i).setSelect(false);
            if (i == index) {
                filterInfos.get(index).setSelect(true);
            }
        }
    }

    public void setFilterBitmaps(List<Bitmap> filterBitmaps) {
        this.filterBitmaps = filterBitmaps;
    }

    public PicFilterItemHolder createItemHolder(ViewGroup parent, int viewType) {
        PicFilterItemView itemView = new PicFilterItemView(context);
        itemView.setOnPicFilterSelectListener(selectListener);
        return new PicFilterItemHolder(itemView);
    }

    public void bindItemHolder(PicFilterItemHolder holder, int position) {
        TepFilterInfo filterInfo = filterInfos.get(position);
        Bitmap bitmap = null;
        // The bitmap list may be shorter than the filter list: with 3 bitmaps and 5 filters,
        // positions 3 and 4 get a null bitmap.
        if (position < filterBitmaps.size()) {
            bitmap = filterBitmaps.get(position);
        }
        if (null != filterInfo) {
            holder.itemView.setData(filterInfo, null == bitmap ? null : bitmap);
            holder.itemView.setTag(position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so the adapter can be attached before setFilterInfos.
        return null == filterInfos ? 0 : filterInfos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemHolder(((PicFilterItemHolder) holder), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * Keeps the row already cast to PicFilterItemView so binding can call setData directly.
     */
    class PicFilterItemHolder extends RecyclerView.ViewHolder {
        PicFilterItemView itemView;

        public PicFilterItemHolder(View item) {
            super(item);
            itemView = (PicFilterItemView) item;
        }
    }
}
