package cn.garmevio.photoview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages a list of items through a PhotosViewPager. A subclass makes the page (a(Context)) and
 * turns an item into what the page shows (a(T)). The switch listener hears which page became
 * current and which stopped being current.
 */
public abstract class AbsPhotoAdapter<T> extends PagerAdapter {
    /** The items, in page order. */
    protected final List<T> i = new ArrayList<>();
    /** The pages that exist, by position. */
    protected final SparseArray<AbsPhotoPage> j = new SparseArray<>();
    /** Hears page switches; may be null. */
    protected SwitchListener<T> q;
    protected final PhotosViewPager pager;
    /** The widest bitmap a page should decode, and the screen's width. */
    protected final int maxBitmapWidth, screenWidth;
    private int current = -1;

    public interface SwitchListener<T> {
        /** The page of item at position became the current one. */
        void a(T item, int position);

        /** The page of item at position stopped being the current one. */
        void b(T item, int position);
    }

    public AbsPhotoAdapter(PhotosViewPager pager, int maxBitmapWidth, int screenWidth) {
        this.pager = pager;
        this.maxBitmapWidth = maxBitmapWidth;
        this.screenWidth = screenWidth;
    }

    /** Makes an empty page. */
    protected abstract AbsPhotoPage a(Context context);

    /** What the page of item shows (handed to setData and a(Object)). */
    protected abstract Object a(T item);

    /** Replaces the items; the pages are made again. */
    public void a(List<T> data) {
        i.clear();
        if (data != null) i.addAll(data);
        current = -1;
        notifyDataSetChanged();
    }

    public void a(SwitchListener<T> listener) {
        q = listener;
    }

    /** Releases every page, when the browser closes. */
    public void c() {
        for (int k = 0; k < j.size(); k++) {
            j.valueAt(k).f();
        }
        j.clear();
    }

    @Override
    public int getCount() {
        return i.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        AbsPhotoPage page = a(container.getContext());
        page.setData(a(i.get(position)));
        container.addView(page);
        j.put(position, page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        AbsPhotoPage page = (AbsPhotoPage) object;
        page.f();
        container.removeView(page);
        if (j.get(position) == page) j.remove(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (position == current) return;
        if (current >= 0 && current < i.size()) {
            AbsPhotoPage old = j.get(current);
            if (old != null) old.h();
            if (q != null) q.b(i.get(current), current);
        }
        current = position;
        ((AbsPhotoPage) object).a(a(i.get(position)));
        if (q != null) q.a(i.get(position), position);
    }
}
