/*
 * Fills a grid or list with one cell per album folder, each showing a square cover image, a badge
 * with the photo count, and the folder name. getView reuses cells through a view holder stored in
 * the view's tag. bindHolder then fills the holder from the folder list given to setFolders.
 * loadImage turns the cover string into an image-loader request using the options built in the
 * constructor. The folder list is kept by reference, and setFolders does not call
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.api.jane.storage.entity.FolderInfo;
import cn.garmevio.tianutils.ShareData;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewX;

import java.io.Serializable;
import java.util.List;

/**
 * 相册适配器
 */
public class AlbumAdapter extends BaseAdapter {
    /**
     * Square params for the cover and badge, recreated on each fresh inflation and shared by both
     * views; bindHolder re-applies whichever instance was created last.
     */
    private FrameLayout.LayoutParams layoutParams;
    private LayoutInflater inflater;
    private List<FolderInfo> folders;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private int itemLayoutId = CloudAlbumConfig.ALBUM_ITEM_LAYOUT;
    /**
     * Cell width in px after ShareData scaling of 188; through the cover's layout params it also
     * becomes the loader's target size.
     */
    private int itemWidth = ShareData.scaleSize(188);

    /**
     * Options are ready at construction, so loadImage works at once; no rows appear until
     * setFolders supplies a list.
     */
    public AlbumAdapter(Context context, ImageLoader imageLoader) {
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = imageLoader;
        buildOptions(Bitmap.Config.ARGB_8888);
    }

    /**
     * Inflates and wires a cell only when no recycled view is offered, otherwise takes the holder
     * from the view's tag; binding runs in both cases.
     */
    private View obtainItemView(int position, View v, ViewGroup parent, int layoutId) {
        AlbumAdapter$ViewHolder viewHolder;
        if (v == null) {
            viewHolder = new AlbumAdapter$ViewHolder(this);
            v = this.inflater.inflate(layoutId, parent, false);
            viewHolder.cover = (ImageViewX) v.findViewById(CloudAlbumConfig.ALBUM_ITEM_COVER);
            viewHolder.badge = (ImageView) v.findViewById(CloudAlbumConfig.ALBUM_ITEM_FRAME);
            viewHolder.countText = (TextView) v.findViewById(CloudAlbumConfig.ALBUM_ITEM_COUNT);
            viewHolder.nameText = (TextView) v.findViewById(CloudAlbumConfig.ALBUM_ITEM_NAME);
            this.layoutParams = new FrameLayout.LayoutParams(this.itemWidth, this.itemWidth);
            viewHolder.cover.setLayoutParams(this.layoutParams);
            viewHolder.badge.setLayoutParams(this.layoutParams);

            // Cell height is one and a half widths with integer division: a width of 188 gives 188
            // + 94 = 282, and 189 gives 189 + 94 = 283.
            int height = itemWidth + itemWidth / 2;
            v.setLayoutParams(new AbsListView.LayoutParams(this.itemWidth, height));
            v.setTag(viewHolder);
        } else {
            viewHolder = (AlbumAdapter$ViewHolder) v.getTag();
        }
        bindHolder(position, viewHolder);
        return v;
    }

    private void bindHolder(int position, AlbumAdapter$ViewHolder viewHolder) {
        FolderInfo folder = folders.get(position);
        if (folder != null) {
            // A folder counts as empty when its count is null or the string "0", or its name is
            // empty; the null test comes first so equals is never called on a null count. Empty
            // folders show no count and no badge.
            if (folder.mPhotoCount == null || folder.mPhotoCount.equals("0") || folder.mFolderName.equals("")) {
                viewHolder.countText.setText("");
                viewHolder.badge.setVisibility(View.GONE);
                // Re-applies the square params, so a recycled cell gets the itemWidth size again.
                viewHolder.cover.setLayoutParams(this.layoutParams);
                viewHolder.badge.setLayoutParams(this.layoutParams);
            } else {
                // Any other count string is shown as given, e.g. "12"; the badge is made visible
                // again because a recycled cell may have hidden it.
                viewHolder.countText.setText(String.valueOf(folder.mPhotoCount));
                viewHolder.badge.setVisibility(View.VISIBLE);
            }
            viewHolder.nameText.setText(folder.mFolderName);
            // The cover loads in both branches, so an empty folder still shows its cover or
            // DEFAULT_IMAGE.
            loadImage(viewHolder.cover, folder.mCoverImgUrl);
        }
    }

    /**
     * Replaces the options used by every later loadImage call and returns them; the constructor
     * calls it with ARGB_8888. The stub, empty-URI and failure images are all DEFAULT_IMAGE,
     * bitmaps are subsampled by powers of two, and results are cached in memory and on disk.
     */
    public DisplayImageOptions buildOptions(Bitmap.Config bitmapConfig) {
        DisplayImageOptions.Builder optionBuiler = new DisplayImageOptions.Builder();
        optionBuiler.showStubImage(CloudAlbumConfig.DEFAULT_IMAGE);
        optionBuiler.showImageForEmptyUri(CloudAlbumConfig.DEFAULT_IMAGE);
        optionBuiler.showImageOnFail(CloudAlbumConfig.DEFAULT_IMAGE);
        optionBuiler.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        optionBuiler.cacheInMemory(true);
        optionBuiler.cacheOnDisk(true);
        optionBuiler.bitmapConfig(bitmapConfig);
        displayOptions = optionBuiler.build();
        return displayOptions;
    }


    /**
     * Only an "http:" or "https:" prefix is passed through unchanged; strings with '/' become asset
     * paths, digit strings become drawable ids, anything else becomes a null request, which shows
     * DEFAULT_IMAGE.
     */
    public void loadImage(ImageViewX imageView, String url) {
        String request = null;
        if (imageView != null) {
            if (!TextUtils.isEmpty(url) && !url.equals("")) {
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    // Paths load from assets, plain numbers as drawable resources
                    if (url.contains("/")) {
                        request = ImageDownloader.Scheme.ASSETS.wrap(url);
                    } else {
                        try {
                            // Only a whole-string int passes, so "12" becomes a drawable request;
                            // "12abc" or a number beyond int range throws and leaves a null
                            // request.
                            Integer.parseInt(url);
                            request = ImageDownloader.Scheme.DRAWABLE.wrap(url);
                        } catch (Exception ex) {
                            request = null;
                        }
                    }
                } else {
                    request = url;
                }
            } else {
                request = null;
            }
            // The target size comes from the view's layout params, which obtainItemView set to an
            // itemWidth square; a null imageView skips loading entirely.
            imageLoader.displayImage(request, new ImageViewAware(imageView), displayOptions, new ImageSize(imageView.getLayoutParams().width, imageView.getLayoutParams().height), null, null);
        }
    }

    public void setFolders(List<FolderInfo> folders) {
        this.folders = folders;
    }

    @Override
    public int getCount() {
        // With no list set, the adapter is empty instead of throwing.
        return null == this.folders ? 0 : this.folders.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns a boxed Integer 0 when no list is set, otherwise the FolderInfo cast to
        // Serializable.
        return null == this.folders ? 0 : (Serializable) folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        return obtainItemView(position, view, parent, this.itemLayoutId);
    }

}
