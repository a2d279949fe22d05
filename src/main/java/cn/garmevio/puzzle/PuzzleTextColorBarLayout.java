/*
 * Shows text colors as pages of round buttons in a ViewPager. The constructor stores both color
 * arrays and the listener, then builds every page at once. Each page is a vertical stack of four
 * rows holding up to 22 CircleButtonLayout items, 6, 5, 6 and 5 per row. Every button built goes
 * into circleColorBts in index order, and getCirColorBts exposes that list. Only full pages of 22
 * are built, because the page count is an integer division.
 */
package cn.garmevio.puzzle;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.garmevio.config.Constant;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.widget.CircleButtonLayout;

import java.util.ArrayList;

public class PuzzleTextColorBarLayout extends LinearLayout{
    private static final int COLORS_PER_PAGE = 22;
    protected ArrayList<CircleButtonLayout> circleColorBts;
    private int[] colorRes;
    private int[] colorTargets;
    protected CircleButtonLayout currentButton;
    private ViewPager viewPager;
    private PagerAdpater pagerAdapter;
    private CircleButtonLayout.OnCkickInterface colorItemListener;
    private ArrayList<View> pages;
    /**
     * These rows are overwritten for each page built, as is currentButton, so after construction
     * they refer to the last page's rows and its last button.
     */
    protected LinearLayout row1;
    protected LinearLayout row2;
    protected LinearLayout row3;
    protected LinearLayout row4;

    /**
     * res must be non-null, and tars must be at least as long as res, since each button reads both
     * colorRes[i] and colorTargets[i]; the assert only runs when assertions are enabled.
     */
    public PuzzleTextColorBarLayout(Context context, int[] res, int[] tars, CircleButtonLayout.OnCkickInterface onCLickInterface) {
        super(context);
        setRes(res);
        setTar(tars);
        assert res.length == tars.length;
        setColorItemListener(onCLickInterface);
        setupPager();
    }

    private void setupPager() {
        circleColorBts = new ArrayList<>();
        viewPager = new ViewPager(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        viewPager.setLayoutParams(layoutParams);

        pages = new ArrayList<>();
        // Example: 50 colors give 50 / 22 = 2 pages covering indices 0 to 43; fewer than 22 colors
        // give no pages and no buttons.
        int pageCount = colorRes.length / COLORS_PER_PAGE;

        for (int i = 0; i < pageCount; i++) {
            View root = createPage(i);
            pages.add(root);
        }

        pagerAdapter = new PagerAdpater(pages);
        viewPager.setAdapter(pagerAdapter);
        addView(viewPager);
    }

    private View createPage(int from) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        // Rows 1 and 3 use Constant.ROW_WIDTH_LARGE and rows 2 and 4 use ROW_WIDTH_MEDIUM. Each
        // row gets weight 1 and a left margin of 2.16% of the screen width, for example 23 px on a
        // 1080 px screen.
        LinearLayout.LayoutParams row1Params = new LinearLayout.LayoutParams(Constant.ROW_WIDTH_LARGE, LayoutParams.WRAP_CONTENT);
        row1Params.gravity = Gravity.CENTER_HORIZONTAL;
        row1Params.weight = 1;
        row1Params.leftMargin = (int) (Utils.getScreenWidth()*0.0216);
        row1 = new LinearLayout(getContext());
        row1.setGravity(Gravity.NO_GRAVITY);
        root.addView(row1, row1Params);



        LinearLayout.LayoutParams row2Params = new LinearLayout.LayoutParams(Constant.ROW_WIDTH_MEDIUM, LayoutParams.WRAP_CONTENT);
        row2Params.gravity = Gravity.CENTER_HORIZONTAL;
        row2Params.weight = 1;
        row2Params.leftMargin = (int) (Utils.getScreenWidth()*0.0216);
        row2 = new LinearLayout(getContext());
        row2.setGravity(Gravity.NO_GRAVITY);
        root.addView(row2, row2Params);



        LinearLayout.LayoutParams row3Params = new LinearLayout.LayoutParams(Constant.ROW_WIDTH_LARGE, LayoutParams.WRAP_CONTENT);
        row3Params.gravity = Gravity.CENTER_HORIZONTAL;
        row3Params.weight = 1;
        row3Params.leftMargin = (int) (Utils.getScreenWidth()*0.0216);
        row3 = new LinearLayout(getContext());
        row3.setGravity(Gravity.NO_GRAVITY);
        root.addView(row3, row3Params);



        LinearLayout.LayoutParams row4Params = new LinearLayout.LayoutParams(Constant.ROW_WIDTH_MEDIUM, LayoutParams.WRAP_CONTENT);
        row4Params.gravity = Gravity.CENTER_HORIZONTAL;
        row4Params.weight = 1;
        row4Params.leftMargin = (int) (Utils.getScreenWidth()*0.0216);
        row4 = new LinearLayout(getContext());
        row4.setGravity(Gravity.NO_GRAVITY);
        root.addView(row4, row4Params);


        // A width of 0 with weight 1 makes the buttons in a row share its width equally.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        // The loop stops at the end of this page, so i runs from from * 22 to from * 22 + 21. Each
        // button's id is its global index, and the listener is attached only when one was given.
        for (int i = from*COLORS_PER_PAGE ; i < colorRes.length && i < (from + 1)*COLORS_PER_PAGE; i++) {
            currentButton = new CircleButtonLayout(getContext(), Utils.toPixel(80), Utils.toPixel(80), colorRes[i], colorTargets[i]);
            currentButton.setId(i);
            if(colorItemListener != null){
                currentButton.setOnclickInterface(colorItemListener);
            }
            circleColorBts.add(currentButton);
            // Offsets 0 to 5 fill row 1, 6 to 10 fill row 2, 11 to 16 fill row 3 and 17 to 21 fill
            // row 4; on page 1 that is indices 22 to 27, 28 to 32, 33 to 38 and 39 to 43.
            if (i >= 0 && i < from*COLORS_PER_PAGE + 6) {
                row1.addView(currentButton, lp);
            } else if (i >= from*COLORS_PER_PAGE + 6 && i < from*COLORS_PER_PAGE + 11) {
                row2.addView(currentButton, lp);
            } else if (i >= from*COLORS_PER_PAGE + 11 && i < from*COLORS_PER_PAGE + 17) {
                row3.addView(currentButton,lp);
            } else if (i >= from*COLORS_PER_PAGE + 17 && i < from*COLORS_PER_PAGE + 22) {
                row4.addView(currentButton, lp);
            }
        }

        return root;
    }

    public ArrayList<CircleButtonLayout> getCirColorBts() {
        return circleColorBts;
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
            // Inserts the prebuilt view at child index 0 and returns that same view as the page
            // key, which isViewFromObject matches by identity; destroyItem only detaches it.
            container.addView(views.get(position),0);
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }
    }
}
