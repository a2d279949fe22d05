/*
 * Feeds a list or grid of folders, turning each FolderInfo into a reusable FolderItem row and
 * reporting taps to a FolderClickListener. The folder list and the listener come from setters
 * after construction, and both are read lazily: the list when rows are counted or bound, the
 * listener only at tap time.
 */
package cn.garmevio.photopicker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.garmevio.photopicker.FolderItem;
import cn.garmevio.photopicker.info.FolderInfo;
import cn.garmevio.photopicker.pickerinterface.FolderClickListener;

import java.util.List;

public class FolderPageAdapter extends BaseAdapter {

    private Context context;
    private List<FolderInfo> folders;

    private int itemStyle;

    private FolderClickListener clickListener;

    public FolderPageAdapter(Context context, int itemStyle) {
        this.context = context;
        this.itemStyle = itemStyle;
    }


    /**
     * Only swaps the reference; the caller still has to call notifyDataSetChanged for the view to
     * redraw.
     */
    public void setFolders(List<FolderInfo> folders){
        this.folders = folders;
    }

    public void setFolderClickListener(FolderClickListener clickListener){
        this.clickListener = clickListener;
    }

    class ViewHolder{
        FolderItem item;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows before setFolders runs.
        return folders != null ? folders.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return folders != null && folders.size() > position ? folders.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A FolderItem is built only when there is no recycled view; the holder kept in its tag
        // lets a recycled row be rebound without creating a new view.
        if(convertView == null){
            holder = new ViewHolder();
            holder.item = new FolderItem(context, itemStyle);
            convertView = holder.item;
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        final FolderInfo folderInfo = folders.get(position);
        holder.item.setData(folderInfo);
        // The click listener is replaced on every bind so a recycled row reports the folder it now
        // shows, not the one it was built for; clickListener is read at tap time, so one set after
        // binding still works.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null){
                    clickListener.onFolderClick(folderInfo);
                }
            }
        });

        return convertView;
    }

}
