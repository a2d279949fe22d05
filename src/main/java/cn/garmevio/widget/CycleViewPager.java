package cn.garmevio.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * A ViewPager that, once started, turns to the next page every few seconds and from the last
 * page back to the first.
 */
public class CycleViewPager extends ViewPager {

    private static final long CYCLE_DELAY = 3000;

    /** Pages are the views that instantiateItem returns. */
    public abstract static class CyclePagerAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private boolean cycling;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (cycling && adapter != null && adapter.getCount() > 0) {
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
                postDelayed(this, CYCLE_DELAY);
            }
        }
    };

    public CycleViewPager(Context context) {
        super(context);
    }

    public void setCycleAdapter(CyclePagerAdapter adapter) {
        setAdapter(adapter);
    }

    public void startCycle() {
        removeCallbacks(nextPage);
        cycling = true;
        postDelayed(nextPage, CYCLE_DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        cycling = false;
        removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }
}
