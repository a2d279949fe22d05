/*
 * A photo pager adapter over plain Objects that creates NewPhotoView pages. When the pager marks a
 * page as primary, it tells a listener which page, item and position were selected. Its a(Object)
 * hook returns each item unchanged.
 */
package com.velrivex.common.friendpage.photoview;

import android.content.Context;
import android.view.ViewGroup;

import cn.garmevio.photoview.AbsPhotoAdapter;
import cn.garmevio.photoview.AbsPhotoPage;
import cn.garmevio.photoview.PhotosViewPager;

public class NetPhotoAdapter extends AbsPhotoAdapter<Object> {
    public NetPhotoAdapter(PhotosViewPager pager, int maxBitmapWidth, int screenWidth) {
        super(pager, maxBitmapWidth, screenWidth);
    }

    @Override
    protected AbsPhotoPage a(Context context) {
        return new NewPhotoView(context);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The extra callback fires only if q implements this subtype and position is below i's
        // size. Other listeners get nothing extra from here.
        if(q != null && q instanceof SwitchListener && i.size() > position) {
            AbsPhotoPage view = j.get(position);
            ((SwitchListener) q).onPhotoPageSelected(view, i.get(position), position);
        }
    }

    public static interface SwitchListener extends AbsPhotoAdapter.SwitchListener<Object> {
        void onPhotoPageSelected(AbsPhotoPage page, Object data, int position);
    }

    @Override
    protected Object a(Object o) {
        return o;
    }
}
