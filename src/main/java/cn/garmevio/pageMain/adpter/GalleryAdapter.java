/*
 * Binds a list of resource entries to gallery item views for a horizontal list. getView builds
 * each row once through GalleryItemLayout and keeps its child views in a holder stored as the
 * view's tag. On every bind it decodes the cover at the configured item size, toggles the video
 * icon and the debug label, and reports the entry's show monitor. setItemSize must run before the
 * list asks for views, because the same width and height size each new row and are passed to the
 * cover decoders.
 */
package cn.garmevio.pageMain.adpter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.adsense.entity.MainResourceInformation;
import cn.garmevio.adsense.utils.BitmapAssist;
import cn.garmevio.adsense.utils.PermissionAssist;
import cn.garmevio.adsense.utils.StatisticsMonitor;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.R;
import cn.garmevio.pageMain.widget.GalleryItemLayout;

import com.example.administrator.horizontallistview.AbsHorizontalListView;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {

    /**
     * Zero until setItemSize is called; rows created earlier get zero-size layout params, and zero
     * is passed to the cover decoders.
     */
    private int itemWidth, itemHeight;

    private final List<MainResourceInformation> resources;


    public GalleryAdapter(List<MainResourceInformation> resources) {
        this.resources = resources;
    }


    public void setItemSize(int width, int height) {
        this.itemWidth = width;
        this.itemHeight = height;
    }

    @Override
    public int getCount() {
        // A null list reports no rows, so getView is never asked to read from it.
        return resources == null ? 0 : resources.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        GalleryItemViewHolder viewHolder;
        // New rows are built and their children looked up once; recycled rows reuse the holder
        // from their tag, which keeps findViewById off the scroll path.
        if (view == null) {
            view = new GalleryItemLayout().createItemView(parent.getContext());
            //为View绑定布局参数
            view.setLayoutParams(new AbsHorizontalListView.LayoutParams(itemWidth, itemHeight));

            viewHolder = new GalleryItemViewHolder();
            viewHolder.cover = (ImageView) view.findViewById(R.id.gallery_item_iv_cover);
            viewHolder.videoIcon = (ImageView) view.findViewById(R.id.gallery_item_iv_video_icon);
            viewHolder.infoText = (TextView) view.findViewById(R.id.gallery_item_tv_info);
            view.setTag(viewHolder);
        } else {
            viewHolder = (GalleryItemViewHolder) view.getTag();
        }

        // All bound state is rewritten below, so a recycled row keeps nothing from its previous
        // entry. The show monitor is reported on every bind, so an entry scrolled away and back is
        // reported again.
        MainResourceInformation resourceInformation = resources.get(position);
        loadCover(viewHolder, resourceInformation);
        //显示/隐藏视频图标
        updateVideoIcon(viewHolder, resourceInformation);
        //调试模式下显示序号和ID
        updateInfoText(position, viewHolder, resourceInformation);
        //统计海报曝光
        StatisticsMonitor.report(resourceInformation.getShowMonitor());
        return view;
    }

    //update video icon visibility
    private void updateVideoIcon(GalleryItemViewHolder viewHolder, MainResourceInformation resourceInformation) {
        // PermissionAssist.hasFlags with mask 1 decides whether the video icon shows; INVISIBLE
        // rather than GONE keeps the icon's space in the row.
        boolean isVideo = PermissionAssist.hasFlags(resourceInformation.getIconFlag(), 1);
        if (isVideo) {
            viewHolder.videoIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.videoIcon.setVisibility(View.INVISIBLE);
        }
    }

    private void loadCover(GalleryItemViewHolder viewHolder, MainResourceInformation resourceInformation) {
        String imagePath = resourceInformation.getPicturePath();
        Bitmap coverBitmap;
        // Source 1 reads the picture path as a file, and MainPageAssist sets it for ads; any other
        // value reads it as an asset. Both decoders receive the item size.
        if (resourceInformation.getSource() == 1) {
            coverBitmap = BitmapAssist.decodeSampledFile(imagePath, itemWidth, itemHeight);
        } else {
            coverBitmap = BitmapAssist.decodeSampledAsset(imagePath, itemWidth, itemHeight);
        }
        viewHolder.cover.setImageBitmap(coverBitmap);
    }

    @SuppressLint("SetTextI18n")
    private void updateInfoText(int position, GalleryItemViewHolder viewHolder, MainResourceInformation resourceInformation) {
        //显示ID号，调试用
        if (Configure.isDebugMode()) {
            // The debug label joins position and id, e.g. "3:hp2"; outside debug mode the text is
            // cleared and the view is GONE so it takes no space.
            viewHolder.infoText.setText(position + ":" + resourceInformation.getId());
            viewHolder.infoText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.infoText.setText("");
            viewHolder.infoText.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the three child views found by the ids that GalleryItemLayout assigns.
     */
    static class GalleryItemViewHolder {
        ImageView cover;
        ImageView videoIcon;
        TextView infoText;
    }
}
