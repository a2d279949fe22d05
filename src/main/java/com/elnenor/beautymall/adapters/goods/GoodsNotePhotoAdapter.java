/*
 * Pages through one note's photo URLs in a ViewPager, showing one zoomable PhotoView per page
 * loaded with Glide. Views are created once per position and cached in photoViews, so revisiting a
 * page reuses and re-parents the same view, and getPhotoView exposes it. On API 21+ each view's
 * transition name is its URL, and its first pre-draw resumes the host Activity's postponed enter
 * transition. Taps report the position and the drawable shown at that moment to
 * OnPhotoActionListener.
 */
package com.elnenor.beautymall.adapters.goods;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.elnenor.beautymall.BeautyMallConfig;
import com.elnenor.beautymall.R;
import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.OnViewTapListener;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsNotePhotoAdapter extends PagerAdapter {

    private List<String> photoUrls;
    private OnPhotoActionListener listener;
    private LayoutInflater inflater;
    /**
     * Entries stay after destroyItem, which only detaches the view from the container.
     */
    private Map<Integer, PhotoView> photoViews;

    private Context context;

    public GoodsNotePhotoAdapter(List<String> photoUrls, Context context) {
        // Copies the caller's URLs into a new list, so later changes to the caller's list do not
        // affect paging; null gives zero pages.
        this.photoUrls = new ArrayList<>();
        if (photoUrls != null) {
            this.photoUrls.addAll(photoUrls);
        }
        inflater = LayoutInflater.from(context);
        photoViews = new HashMap<>();
        this.context = context;
    }

    public void setListener(OnPhotoActionListener listener) {
        this.listener = listener;
    }

    public PhotoView getPhotoView(int position) {
        return photoViews.get(position);
    }


    @Override
    public int getCount() {
        return photoUrls != null ? photoUrls.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the PhotoView itself as the page key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // 加载视图
        return createPhotoView(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 移除视图
        PhotoView photoView = photoViews.get(position);
        if (photoView != null) {
            container.removeView(photoView);
        }
    }

    public PhotoView createPhotoView(ViewGroup parent, int position) {
        PhotoView photoView = photoViews.get(position);
        if (photoView == null) {
            View inflate = inflater.inflate(R.layout.item_photo_view, parent, false);
            photoView = (PhotoView) inflate.findViewById(R.id.photo_goods_note_show);

            // 设置过渡动画
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Uses the same URL that GoodsNoteAdapter set on the thumbnail, which lets the
                // shared-element transition match the two views.
                photoView.setTransitionName(photoUrls.get(position));
                final PhotoView photo = photoView;
                photoView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                    public boolean onPreDraw() {
                        // The listener removes itself so the postponed transition is started only
                        // once per view.
                        photo.getViewTreeObserver().removeOnPreDrawListener(this);
                        if (context instanceof Activity) {
                            ((Activity) context).startPostponedEnterTransition();
                        }
                        return true;
                    }
                });
            }

            photoViews.put(position, photoView);
        }

        // 父容器
        ViewParent parent1 = photoView.getParent();
        // A cached view may still sit in a container, and addView throws IllegalStateException for
        // a view that already has a parent.
        if (parent1 != null) {
            ((ViewGroup) parent1).removeView(photoView);
        }
        parent.addView(photoView);

        // 设置点击监听
        setTapListener(photoView, position);
        // 加载图片
        Glide.with(BeautyMallConfig.mApplication).load(photoUrls.get(position)).into(photoView);
        // The image is loaded again on every instantiation, even for a cached view.
        return photoView;
    }

    private void setTapListener(final PhotoView imgPhoto, final int position) {
        imgPhoto.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // The drawable is read at tap time, so it is null if the image has not loaded yet.
                Drawable drawable = ((ImageView) view).getDrawable();
                listener.onPhotoAction(position, view, drawable);
            }
        });
    }

    public interface OnPhotoActionListener {
        void onPhotoAction(int position, View view, Drawable drawable);
    }
}
