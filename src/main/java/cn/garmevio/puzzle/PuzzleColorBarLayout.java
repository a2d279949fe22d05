/*
 * Shows a palette of color buttons as pages in a ViewPager. The constructor stores the color
 * arrays and the listener, then builds every page at once and hands the finished views to a small
 * PagerAdapter. Each page is a RelativeLayout holding a lock image and, over it, three centered
 * rows of ColorImageButton items, 17 per page. The page count comes from integer division, so only
 * full pages of 17 colors are built.
 */
package cn.garmevio.puzzle;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.jane.R;
import cn.garmevio.jane.pagepuzzle.widget.ColorImageButton;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.widget.CircleButtonLayout;

import java.util.ArrayList;

public class PuzzleColorBarLayout extends LinearLayout {
    private static final int COLORS_PER_PAGE = 17;
    private ArrayList<CircleButtonLayout> circleColorBts;
    private int[] colorRes;
    private int[] colorTargets;
    private ViewPager viewPager;
    private PagerAdpater pagerAdapter;
    private CircleButtonLayout.OnCkickInterface colorItemListener;
    private ArrayList<View> pages;

    /**
     * res must be non-null and must be set before setupPager runs, because setupPager reads its
     * length; the assert only runs when Java assertions are enabled.
     */
    public PuzzleColorBarLayout(Context context, int[] res, int[] tars, CircleButtonLayout.OnCkickInterface onCLickInterface) {
        super(context);
        setRes(res);
        setTar(tars);
        assert res.length == tars.length;
        setColorItemListener(onCLickInterface);
        setupPager();
    }

    public ArrayList<CircleButtonLayout> getCirColorBts() {
        return circleColorBts;
    }

    /**
     * Builds all pages eagerly, so nothing is created later when the user swipes. Example: 40
     * colors give 40 / 17 = 2 pages covering indices 0 to 33, and indices 34 to 39 get no page;
     * fewer than 17 colors give no page at all.
     */
    private void setupPager() {
        circleColorBts = new ArrayList<>();
        viewPager = new ViewPager(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        viewPager.setLayoutParams(layoutParams);

        pages = new ArrayList<>();
        int pageCount = colorRes.length / COLORS_PER_PAGE;

        for (int i = 0; i < pageCount; i++) {
            View root = createPage(i);
            pages.add(root);
        }

        pagerAdapter = new PagerAdpater(pages);
        viewPager.setAdapter(pagerAdapter);
        addView(viewPager);
    }

    /**
     * from is the page number, so this page starts at index from * 17, and each button's id is its
     * index in colorRes.
     */
    private View createPage(int from) {
        RelativeLayout pagerRoot = new RelativeLayout(getContext());
        ImageView imageView = new ImageView(getContext());
        pagerRoot.addView(imageView, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        imageView.setImageResource(R.drawable.puzzle_lock_color);

        LinearLayout root = new LinearLayout(getContext());
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(rootParams);

        LinearLayout.LayoutParams row1Params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        row1Params.gravity = Gravity.CENTER_HORIZONTAL;
        LinearLayout row1 = new LinearLayout(getContext());
        root.addView(row1, row1Params);

        LinearLayout.LayoutParams row2Params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        row2Params.gravity = Gravity.CENTER_HORIZONTAL;
        LinearLayout row2 = new LinearLayout(getContext());
        root.addView(row2, row2Params);

        LinearLayout.LayoutParams row3Params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        row3Params.gravity = Gravity.CENTER_HORIZONTAL;
        LinearLayout row3 = new LinearLayout(getContext());
        root.addView(row3, row3Params);

        // Each button is a square one seventh of the screen width wide.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Utils.getScreenWidth() / 7, Utils.getScreenWidth() / 7);
        if (this.colorRes != null) {
            for (int i = from*COLORS_PER_PAGE ; i < colorRes.length; i++) {
                ColorImageButton colorItem = new ColorImageButton(this.getContext(), android.graphics.Color.WHITE, 0);
                colorItem.setId(i);
                // Offsets 0 to 5 go to row 1, 6 to 10 to row 2 and 11 to 16 to row 3, giving 6, 5
                // and 6 buttons; on page 1 that is indices 17 to 22, 23 to 27 and 28 to 33.
                // Indices at offset 17 or more match no branch and are not placed on this page.
                if (i >= 0 && i < from*COLORS_PER_PAGE + 6) {
                    row1.addView(colorItem, lp);
                } else if (i >= from*COLORS_PER_PAGE + 6 && i < from*COLORS_PER_PAGE + 11) {
                    row2.addView(colorItem, lp);
                } else if (i >= from*COLORS_PER_PAGE + 11 && i < from*COLORS_PER_PAGE + 17) {
                    row3.addView(colorItem, lp);
                }
            }
        }

        pagerRoot.addView(root);
        return pagerRoot;
    }

    public void setRes(int[] res) {
        this.colorRes = res;
    }

    public void setTar(int[] tar) {
        this.colorTargets = tar;
    }

    public void setColorItemListener(CircleButtonLayout.OnCkickInterface colorItemListener) {
        this.colorItemListener = colorItemListener;

    }

    /**
     * Serves the prebuilt page views. instantiateItem adds the stored view to the container and
     * returns that same view as the page key, which is why isViewFromObject compares by identity;
     * destroyItem only detaches the view, so it can be added again later.
     */
    private static class PagerAdpater extends PagerAdapter {

        private ArrayList<View> views;

        public PagerAdpater(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return (views != null) ? views.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }
    }
}
