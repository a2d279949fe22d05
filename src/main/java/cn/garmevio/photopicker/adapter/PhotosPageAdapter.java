/*
 * Feeds a list or grid of CameraInfo entries, building or reusing one ImgItem per row and passing
 * the shared PickerClickListener into each row on every bind. Entries and listener come from
 * setters after construction.
 */
package cn.garmevio.photopicker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.garmevio.photopicker.ImgItem;
import cn.garmevio.photopicker.info.CameraInfo;
import cn.garmevio.photopicker.pickerinterface.PickerClickListener;

import java.util.List;

public class PhotosPageAdapter extends BaseAdapter {

    private List<CameraInfo> cameras;
    private Context context;
    private int itemStyle = -1;

    private PickerClickListener clickListener;

    public PhotosPageAdapter(Context context, int itemStyle) {
        this.context = context;
        this.itemStyle = itemStyle;
    }

    /**
     * Replaces the reference only; notifyDataSetChanged is the caller's job.
     */
    public void setCameras(List<CameraInfo> cameras){
        this.cameras = cameras;
    }

    public void setPickerClickListener(PickerClickListener clickListener){
        this.clickListener = clickListener;
    }

    class ViewHolder{
        ImgItem item;
    }

    @Override
    public int getCount() {
        return cameras != null ? cameras.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for positions past the end, and for any position while no list is set,
        // instead of throwing.
        return cameras != null && cameras.size() > position ? cameras.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if(convertView == null){
            holder = new ViewHolder();
            holder.item = new ImgItem(context, itemStyle);
            convertView = holder.item;
            convertView.setTag(holder);

        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        CameraInfo cameraInfo = cameras.get(position);
        holder.item.setData(cameraInfo);
        // The listener is handed over on each bind, so a recycled row picks up a listener set
        // after the row was created; a null listener is passed through unchanged.
        holder.item.setPickerClickListener(clickListener);

        return convertView;
    }
}
