package cn.garmevio.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import uk.co.senab.photoview.PhotoView;

/**
 * One page of a PhotosViewPager: a frame holding a zoomable picture, d, under whatever a subclass
 * adds. Its AbsPhotoAdapter hands it its item with setData, calls a when it becomes the current
 * page, h when it stops being current and f when it is destroyed.
 */
public abstract class AbsPhotoPage extends FrameLayout {
    /** The zoomable picture, filling the page. */
    protected final ZoomImageView d;

    public AbsPhotoPage(Context context) {
        super(context);
        d = new ZoomImageView(context);
        addView(d, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows the page's item, as the adapter's a(T) gives it. */
    public abstract void setData(Object data);

    /** The page has become the current one; data is its item. */
    public void a(Object data) {
    }

    /** The page is being destroyed: drops what it holds. */
    public void f() {
    }

    /** The page is no longer the current one: the picture goes back to its unzoomed size. */
    public void h() {
        if (d.getDrawable() != null) d.setScale(d.getMinimumScale());
    }

    /** A PhotoView that can keep its zoom when its picture is replaced (a preview by the full image). */
    public static class ZoomImageView extends PhotoView {
        private boolean resetMatrix = true;

        public ZoomImageView(Context context) {
            super(context);
        }

        /** false keeps the current zoom when a new picture is set; true (the default) resets it. */
        public void setIsResetMatrix(boolean reset) {
            resetMatrix = reset;
        }

        @Override
        public void setImageDrawable(Drawable drawable) {
            if (resetMatrix || getDrawable() == null || drawable == null) {
                super.setImageDrawable(drawable);
                return;
            }
            float scale = getScale();
            super.setImageDrawable(drawable);
            if (scale > getMinimumScale() && scale <= getMaximumScale()) setScale(scale);
        }
    }
}
