package cn.garmevio.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * The pager that the photo browsers page through, one AbsPhotoPage per item of an
 * AbsPhotoAdapter.
 */
public class PhotosViewPager extends ViewPager {
    public PhotosViewPager(Context context) {
        super(context);
    }
}
