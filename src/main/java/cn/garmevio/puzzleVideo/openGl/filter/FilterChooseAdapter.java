/*
 * Feeds the filter list to a RecyclerView, one ChooseFilterItem per entry. Each new item receives
 * the adapter's select listener, so setSelectListener must run before items are created. Binding
 * calls setData and tags the item with its position.
 */
package cn.garmevio.puzzleVideo.openGl.filter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.jane.util.Utils;
import cn.garmevio.puzzleVideo.info.TepFilterInfo;

import java.util.List;

public class FilterChooseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<TepFilterInfo> filterList;
    private FilterSelectListener selectListener;

    public FilterChooseAdapter(Context context) {
        this.context = context;
    }

    public void setFilterList(List<TepFilterInfo> filterList) {
        // Only the reference is replaced; the caller must notify the adapter for the change to
        // show.
        this.filterList  = filterList;
    }

    public void setSelectListener(FilterSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ChooseFilterItem itemView = new ChooseFilterItem(context);
        itemView.setFilterSelectListener(selectListener);
        // The width wraps its content and the height is fixed.
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Utils.getRealPixel(134)));
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).chooseItem.setData(filterList.get(position));
            ((ViewHolder) holder).chooseItem.setTag(position);
        }
    }

    @Override
    public int getItemCount() {
        // A list that has not been set counts as empty.
        return null != filterList ? filterList.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ChooseFilterItem chooseItem;
        public ViewHolder(View itemView) {
            super(itemView);
            chooseItem = (ChooseFilterItem) itemView;
        }
    }
}
