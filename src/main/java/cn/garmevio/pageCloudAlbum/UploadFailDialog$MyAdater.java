/*
 * Adapter that shows the dialog's image list as ThumbItem thumbnails.
 */
package cn.garmevio.pageCloudAlbum;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velrivex.common.photopicker.ImageStore;
import cn.garmevio.pagePhotoPicker.ThumbItem;

class UploadFailDialog$MyAdater extends BaseAdapter {
    /**
     * Must be set before the adapter is used, because getCount and getView read its images
     * directly.
     */
    UploadFailDialog dialog;

    UploadFailDialog$MyAdater() {
    }

    @Override
    public int getCount() {
        return this.dialog.images == null ? 0 : this.dialog.images.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object or stable id is exposed; getView reads dialog.images by position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ImageStore.ImageInfo info = this.dialog.images.get(position);
        if (info != null) {
            ThumbItem item;
            // A recycled view carries itself as its tag, so it is reused as the ThumbItem. A null
            // image returns convertView unchanged.
            if (v != null && v.getTag() != null) {
                item = (ThumbItem) v.getTag();
                v = item;
            } else {
                item = new ThumbItem(this.dialog.getContext());
                item.setTag(item);
                v = item;
            }
            item.bindImage(info);
        }
        return v;
    }
}
