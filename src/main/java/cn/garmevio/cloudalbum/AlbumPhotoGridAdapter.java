/*
 * Shows the photos of one group as fixed-size square cells. While CloudAlbumInnerLayout.isLoading
 * is set, taps toggle each photo's selection. getView reuses cells through a view holder in the
 * tag, builds an image-loader request from the photo URL, and repeats that request if the cell's
 * bitmap is recycled. In selection mode, every bind also tells the callback that edit mode is
 * shown. The photo list is held by reference, so the owner's changes show after
 * notifyDataSetChanged.
 */
package cn.garmevio.cloudAlbum;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.garmevio.api.jane.storage.entity.PhotoInfo;
import cn.garmevio.tianutils.ShareData;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewX;
import com.nostra13.universalimageloader.core.listener.Callback;

import java.util.List;

/**
 * Grid of one photo group. Selection is kept in two places that must stay in step:
 * PhotoInfo.selected and CloudAlbumInnerLayout.selectedPhotos.
 */
public class AlbumPhotoGridAdapter extends BaseAdapter {

    /**
     * The same list object the caller passed; it must be non-null because getCount reads its size.
     */
    List<PhotoInfo> photos;
    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    DisplayImageOptions options = null;
    /**
     * Cell side in px after scaling 236, used both as the cell layout size and as the decode
     * target.
     */
    int itemSize = ShareData.scaleSize(236);

    private AlbumPhotoGridAdapter$GridAdpterCallback callback;

    public AlbumPhotoGridAdapter(Context context, List<PhotoInfo> list, ImageLoader imageLoader, AlbumPhotoGridAdapter$GridAdpterCallback callback) {
        photos = list;
        this.callback = callback;
        this.context = context;
        this.imageLoader = imageLoader;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DisplayImageOptions.Builder optionBuiler = new DisplayImageOptions.Builder();
        optionBuiler.showStubImage(CloudAlbumConfig.DEFAULT_IMAGE);
        optionBuiler.showImageForEmptyUri(CloudAlbumConfig.DEFAULT_IMAGE);
        optionBuiler.showImageOnFail(CloudAlbumConfig.DEFAULT_IMAGE);
        optionBuiler.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        optionBuiler.cacheInMemory(true);
        optionBuiler.cacheOnDisk(true);
        // RGB_565 stores two bytes per pixel, half of ARGB_8888, and has no alpha channel.
        optionBuiler.bitmapConfig(Bitmap.Config.RGB_565);
        options = optionBuiler.build();
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AlbumPhotoGridAdapter$ViewHolder2 holder;

        if (convertView == null) {
            // Inflated without a parent, so the root's XML layout params are dropped; the cell
            // size is set explicitly just below.
            convertView = inflater.inflate(CloudAlbumConfig.PHOTO_GRID_ITEM_LAYOUT, null);

            holder = new AlbumPhotoGridAdapter$ViewHolder2();
            holder.image = (ImageViewX) convertView.findViewById(CloudAlbumConfig.PHOTO_GRID_ITEM_IMAGE);
            holder.check = (ImageView) convertView.findViewById(CloudAlbumConfig.PHOTO_GRID_ITEM_CHECK);
            convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize
                    , itemSize));
            convertView.setTag(holder);
        } else {
            holder = (AlbumPhotoGridAdapter$ViewHolder2) convertView.getTag();
        }


        String url = photos.get(position).photoUrl;
        String request = null;
        if (!TextUtils.isEmpty(url) && !url.equals("")) {
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                // Paths load from assets, plain numbers as drawable resources
                if (url.contains("/")) {
                    request = ImageDownloader.Scheme.ASSETS.wrap(url);
                } else {
                    try {
                        Integer.parseInt(url);
                        request = ImageDownloader.Scheme.DRAWABLE.wrap(url);
                    } catch (Exception ex) {
                        request = null;
                    }
                }
            } else {
                // Remote URLs get "_s260" appended, so a URL u is requested as u + "_s260"; asset
                // and drawable requests are left as built.
                request = url + "_s260";
            }
        } else {
            request = null;
        }
        // Final copy so the recycle callback reloads exactly the request built for this bind.
        final String tempUrl = request;
        imageLoader.displayImage(request, new ImageViewAware(holder.image), options, new ImageSize(itemSize, itemSize), null, null);

        // When ImageViewX reports its bitmap recycled, the same request is displayed again through
        // the ImageLoader singleton, not the injected loader.
        holder.image.setBmppRecycleCallback(new Callback() {
            @Override
            public void onBitmapRecycle() {
                ImageLoader.getInstance().displayImage(tempUrl, new ImageViewAware(holder.image), options, new ImageSize(itemSize, itemSize), null, null);
            }
        });

        // Static flag read at bind time: cells bound while it is set get their selection state and
        // a toggle listener, and other cells only hide the check mark.
        if (CloudAlbumInnerLayout.isLoading) {
            if (photos.get(position).selected) {
                holder.check.setVisibility(View.VISIBLE);
            } else {
                holder.check.setVisibility(View.GONE);
            }

            // Replaced on every bind so the captured position matches the photo now shown in this
            // recycled cell.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toggle changes the id in selectedPhotos, the check mark and the flag
                    // together, and deselecting reverses all three.
                    if (!photos.get(position).selected) {
                        CloudAlbumInnerLayout.selectedPhotos.add(photos.get(position).photoId);
                        holder.check.setVisibility(View.VISIBLE);
                        photos.get(position).selected = true;
                    } else {
                        CloudAlbumInnerLayout.selectedPhotos.remove(photos.get(position).photoId);
                        holder.check.setVisibility(View.GONE);
                        photos.get(position).selected = false;
                    }
                }
            });

            // Called once for each cell bound in this mode, so the host can hear it many times
            // while scrolling.
            if (callback != null) {
                callback.onEditModeShown();
            }

        } else {
            holder.check.setVisibility(View.GONE);
        }
        return convertView;
    }
}
