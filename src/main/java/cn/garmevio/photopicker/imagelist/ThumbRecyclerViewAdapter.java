/*
 * RecyclerView adapter for the thumbnail strip: it reads the list it is given without copying it
 * and forwards delete taps, by position, to one OnDeleteListener. ImageList owns the list, passes
 * it in once, and calls notifyDataSetChanged after each change.
 */
package cn.garmevio.photopicker.imagelist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.jane.R;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.photopicker.info.CameraInfo;
import cn.garmevio.photopicker.info.VideoInfo;
import cn.garmevio.statistics.TongJi;

import java.util.ArrayList;

public class ThumbRecyclerViewAdapter extends RecyclerView.Adapter {

    private ArrayList<CameraInfo> cameraInfos;

    private Context context;

    private OnDeleteListener deleteListener;

    public ThumbRecyclerViewAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ThumbRecyclerHolder) holder, position);
    }

    /**
     * setCameraInfos must run before the adapter is attached, since the count is read straight
     * from the list.
     */
    @Override
    public int getItemCount() {
        return cameraInfos.size();
    }

    public void setCameraInfos(ArrayList<CameraInfo> cameraInfos){
        this.cameraInfos = cameraInfos;
    }

    public void setOnDeleteListener(OnDeleteListener listener){
        this.deleteListener = listener;
    }

    /**
     * One view type only; viewType is ignored.
     */
    public ThumbRecyclerHolder createHolder(ViewGroup parent, int viewType){
        return new ThumbRecyclerHolder(new ThumbItem(context));
    }

    public void bindHolder(final ThumbRecyclerHolder holder, final int position){

        CameraInfo cameraInfo = cameraInfos.get(position);
        // A null entry skips image loading but still gets a delete listener.
        if(cameraInfo != null){
            holder.item.setImage(cameraInfo);
            if(cameraInfo instanceof VideoInfo){
                holder.item.setVideoTime(((VideoInfo) cameraInfo).getDuration());
            }
        }

        // NoDoubleClickListener passes only debounced taps to onDebouncedClick. A new listener is
        // made on every bind and keeps the position of that bind; deleteListener has to be set
        // before any tap.
        holder.item.deleteButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                TongJi.godpolicy.trackClickById(R.string.选图_选图页_主页面_删除选中图片_视频, context);
                deleteListener.onDelete(position);
            }
        });
    }

    /**
     * Keeps the cell cast to ThumbItem so bindHolder can reach its image and delete button; the
     * itemView passed in must be a ThumbItem.
     */
    public class ThumbRecyclerHolder extends RecyclerView.ViewHolder{
        ThumbItem item;


        public ThumbRecyclerHolder(View itemView) {
            super(itemView);
            item = (ThumbItem) itemView;
        }
    }

    /**
     * Receives the adapter position of the tapped cell, which ImageList uses as an index into the
     * shared list.
     */
    public interface OnDeleteListener{
        public void onDelete(int position);
    }

}
