/*
 * Pages through a photo list, one inflated view per page, showing each photo's bigPhotoUrl fit to
 * the center. Each page loads at screen width and registers its own reload for when the bitmap is
 * recycled. A tap outside edit mode goes to the callback, or finishes the hosting Activity if
 * there is none. Pages are added to and removed from the ViewPager directly, and the page view
 * itself is the key object, matched by identity in isViewFromObject.
 */
package cn.garmevio.cloudAlbum;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.garmevio.api.jane.storage.entity.PhotoInfo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewX;
import com.nostra13.universalimageloader.core.listener.Callback;

import java.util.List;

public class AlbumPhotoPagerAdapter extends PagerAdapter {

    private Context context;
    List<PhotoInfo> photos;
    /**
     * Read from the display on every instantiateItem, so a page created after rotation uses the
     * new width.
     */
    int screenWidth;
    DisplayImageOptions options;
    ImageLoader imageLoader;
    PagerAdpterCallback callback;
    private WindowManager windowManager;
    static boolean firstLoad = true;

    public interface PagerAdpterCallback {
        void onPhotoClick();
    }

    public AlbumPhotoPagerAdapter(Context context, List<PhotoInfo> list, ImageLoader imageLoader, PagerAdpterCallback pagerAdpterCallback) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.photos = list;
        // ARGB_8888 with EXACTLY scaling for every page; calling buildOptions again changes only
        // the loads that follow.
        buildOptions(Bitmap.Config.ARGB_8888);
        this.callback = pagerAdpterCallback;
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

    }

    @Override
    public int getCount() {
        return photos.size();
    }

    public DisplayImageOptions buildOptions(Bitmap.Config bitmapConfig) {
        DisplayImageOptions.Builder optionBuiler = new DisplayImageOptions.Builder();
        optionBuiler.showStubImage(CloudAlbumConfig.DEFAULT_IMAGE);
        optionBuiler.showImageForEmptyUri(CloudAlbumConfig.DEFAULT_IMAGE);
        optionBuiler.showImageOnFail(CloudAlbumConfig.DEFAULT_IMAGE);
        // EXACTLY subsamples and scales the image down to the target size, so decoded bitmaps stay
        // no larger than the page needs.
        optionBuiler.imageScaleType(ImageScaleType.EXACTLY);
        optionBuiler.cacheInMemory(true);
        optionBuiler.cacheOnDisk(true);
        optionBuiler.bitmapConfig(bitmapConfig);
        options = optionBuiler.build();
        return options;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated without a parent because instantiateItem adds the view to the pager itself.
        View v = LayoutInflater.from(context).inflate(CloudAlbumConfig.PHOTO_PAGER_ITEM_LAYOUT, null);
        final ImageViewX imageView = (ImageViewX) v.findViewById(CloudAlbumConfig.PHOTO_PAGER_ITEM_IMAGE);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        screenWidth = windowManager.getDefaultDisplay().getWidth();

        // The decode target is the screen width by the image view's layout-param height.
        imageLoader.displayImage(photos.get(position).bigPhotoUrl, new ImageViewAware(imageView), options, new ImageSize(screenWidth, imageView.getLayoutParams().height), null, null);
        imageView.setBmppRecycleCallback(new Callback() {
            @Override
            public void onBitmapRecycle() {
                imageLoader.displayImage(photos.get(position).bigPhotoUrl, new ImageViewAware(imageView), options, new ImageSize(screenWidth, imageView.getLayoutParams().height), null, null);
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while CloudAlbumInnerLayout.isLoading is set; without a
                // callback the context must be an Activity, or the cast throws.
                if (!CloudAlbumInnerLayout.isLoading) {
                    if (callback != null)
                        callback.onPhotoClick();
                    else {
                        ((Activity) context).finish();
                    }
                }
            }
        });

        ((ViewPager) container).addView(v, 0);
        // The view serves as the page key that destroyItem and isViewFromObject receive back.
        return v;
    }

    /**
     * Removes exactly the view that instantiateItem returned for this position.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
