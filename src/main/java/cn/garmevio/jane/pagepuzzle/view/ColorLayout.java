/*
 * Shows a paged colour picker: the colour array is split into fixed-size pages, each drawn by a
 * ColorPanel inside a ViewPager, with a row of radio dots marking the visible page. The
 * constructor runs initData, initLayout and then initListeners, and the listeners come last
 * because they are attached to the panels that initLayout creates. One shared ColorSelectCallback
 * is given to every button; it keeps a single button checked across pages, turns the page-local
 * index into an index into the full array and reports it through ClickColorListener. setIndex goes
 * the other way, from a full-array index to a page and button, and does not notify the listener.
 */
package cn.garmevio.jane.pagepuzzle.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.pagepuzzle.widget.ColorImageButton;
import cn.garmevio.jane.pay.VipDialog;
import cn.garmevio.jane.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ColorLayout extends RelativeLayout {
    /**
     * Normal mode lays out three rows per page, and advanced mode lays out four.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_ADVANCED = 1;

    /**
     * Three rows of 6, 5 and 6 buttons.
     */
    private static final int PER_PAGE_NORMAL = 17;

    /**
     * The normal 17 plus a fourth row of 5.
     */
    private static final int PER_PAGE_ADVANCED = 22;

    private List<ColorPanel> panels;
    private ViewPager viewPager;
    private MyPagerAdapter pagerAdapter;
    private RadioGroup dotGroup;
    private int[] colors;
    /**
     * Position in the full colors array, not within a page.
     */
    private int selectedIndex;
    /**
     * Page shown by the ViewPager, kept current by the page-change listener.
     */
    private int pageIndex;
    private int mode = TYPE_ADVANCED;
    private ColorSelectCallback selectCallback;
    /** 当前选定的按钮 */
    private ColorImageButton selectedButton;
    private ClickColorListener clickListener;


    /**
     * colors must hold at least one full page for the mode (17 or 22 entries), or no dot exists to
     * check at the end of initLayout.
     */
    public ColorLayout(Context context, int[] colors, int type) {
        super(context);
        this.colors = colors;
        this.mode = type;
        initData();
        initLayout();
        initListeners();
    }

    private void initData() {
        panels = new ArrayList<>();
    }

    private void initLayout() {
        // The pager is taller in advanced mode to fit the fourth row.
        int frameHeight = mode == TYPE_NORMAL ? Utils.toPx(314) : Utils.toPx(372);
        RelativeLayout.LayoutParams viewPagerLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, frameHeight);
        viewPagerLp.addRule(CENTER_HORIZONTAL);
        viewPager = new ViewPager(getContext());
        addView(viewPager, viewPagerLp);
        viewPager.setId(R.id.edit_bg_texture_page_view_page);

        int totalPage;
        int perPage = (mode == TYPE_NORMAL ? PER_PAGE_NORMAL : PER_PAGE_ADVANCED);

        // Integer division drops colours that do not fill a whole page: 40 colours in normal mode
        // give 2 pages, and entries 34 to 39 are never shown.
        totalPage = colors.length / perPage;

        for (int i = 0; i < totalPage; i++) {
            // Every page after the first gets a lock overlay unless Configure reports the colours
            // as unlocked.
            ColorPanel colorPanel = new ColorPanel(getContext(), copyRange(colors, i*perPage, (i+1)*perPage), i != 0 && !Configure.isColorfulUnlocked());
            panels.add(colorPanel);
        }

        pagerAdapter = new MyPagerAdapter(panels);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();

        RelativeLayout.LayoutParams radioGroupLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        radioGroupLp.addRule(CENTER_HORIZONTAL);
        radioGroupLp.addRule(ALIGN_PARENT_BOTTOM);
        dotGroup = new RadioGroup(getContext());
        addView(dotGroup, radioGroupLp);
        dotGroup.setOrientation(LinearLayout.HORIZONTAL);

        // One dot per page, in page order, so a page position is also a dot index.
        for (int i = 0; i < totalPage; i++) {
            RadioGroup.LayoutParams dotLp = new RadioGroup.LayoutParams(Utils.toPx(10), Utils.toPx(10));
            dotLp.rightMargin = Utils.toPx(12);
            RadioButton radioButton = new RadioButton(getContext());
            radioButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.puzzle_color_texture_dot_selector));
            radioButton.setButtonDrawable(android.R.color.transparent);
            dotGroup.addView(radioButton, dotLp);
        }
        ((RadioButton) dotGroup.getChildAt(0)).setChecked(true);
    }


    private void initListeners() {
        // Tapping the already selected button does nothing, so the listener hears each selection
        // only once.
        selectCallback = new ColorSelectCallback() {
            @Override
            public void onSelect(ColorImageButton btn) {
                if (selectedButton != btn) {
                    if (selectedButton != null) {
                        selectedButton.setCheckState(false);
                    }
                    selectedButton = btn;

                    int perPage = mode == TYPE_NORMAL ? PER_PAGE_NORMAL : PER_PAGE_ADVANCED;
                    // Relies on pageIndex being the visible page. For example, advanced mode, page
                    // 1 and button 3 give 22 * 1 + 3 = 25.
                    selectedIndex = perPage * pageIndex + btn.getIndex();
                    if (clickListener != null) {
                        clickListener.onColorClick(selectedIndex);
                    }
                }
            }
        };
        for (ColorPanel panel : panels) {
            panel.setSelectCallback(selectCallback);
        }

        // Keeps pageIndex and the checked dot in step with swipes as well as with setCurrentItem
        // calls from setIndex.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageIndex = position;
                RadioButton button = (RadioButton) dotGroup.getChildAt(pageIndex);
                button.setChecked(true);
            }
        });
    }

    /**
     * Copies the half-open range from fromIndex up to but not including toIndex. A null source
     * gives null.
     */
    private int[] copyRange(int[] src, int fromIndex, int toIndex) {
        if (src == null) {
            return null;
        }

        int[] target = new int[toIndex - fromIndex];
        for (int i = fromIndex; i < toIndex; ++ i) {
            target[i - fromIndex] = src[i];
        }

        return target;
    }

    /**
     * Negative indexes are ignored. index must be less than pages * perPage, or panels.get throws.
     */
    public void setIndex(int index) {
        if (index < 0) {
            return;
        }

        selectedIndex = index;
        int perPage = (mode == TYPE_NORMAL ? PER_PAGE_NORMAL : PER_PAGE_ADVANCED);
        // For example, normal mode with index 20 gives page 1 and button 3 on that page.
        pageIndex = selectedIndex / perPage;
        int inPageIndex = index % perPage;

        viewPager.setCurrentItem(pageIndex);

        ColorPanel panel = panels.get(pageIndex);
        // The old button is cleared before the new one is checked, keeping one checked button
        // across all pages.
        if (selectedButton != null) {
            selectedButton.setCheckState(false);
        }
        panel.selectButton(inPageIndex);
        selectedButton = panel.getButton(inPageIndex);
    }

    /**
     * INVISIBLE also clears each panel's locked flag through setLockVisibility.
     */
    public void hideLocks() {
        for (ColorPanel panel : panels) {
            panel.setLockVisibility(View.INVISIBLE);
        }
    }

    /**
     * The panels are built once and reused: instantiateItem adds the panel itself and returns it
     * as the key, so isViewFromObject is an identity check.
     */
    private class MyPagerAdapter extends PagerAdapter {
        private List<ColorPanel> panels;

        public MyPagerAdapter(List<ColorPanel> panels) {
            this.panels = panels;
        }
        @Override
        public int getCount() {
            return panels != null ? panels.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(panels.get(position));
            return panels.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The panel is only detached and stays in the list, so its checked button survives
            // scrolling away and back.
            container.removeView(panels.get(position));
        }
    }

    /**
     * One page of colour buttons with an optional lock overlay. The buttons' index runs from 0
     * within the page, and the outer class adds the page offset.
     */
    private class ColorPanel extends RelativeLayout implements View.OnClickListener {
        /** 添加锁 */
        private RelativeLayout lockLayer = null;
        private ImageView lockIcon;
        private List<ColorImageButton> buttons;
        private int[] colors;
        private boolean locked;
        private ColorSelectCallback selectCallback;

        public ColorPanel(Context context, int[] colors, boolean locked) {
            super(context);
            lockLayer = null;
            buttons = new ArrayList<>();
            this.colors = colors;
            this.locked = locked;
            initPanel();
        }

        private void initPanel() {
            RelativeLayout.LayoutParams colorContainerLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            colorContainerLp.addRule(CENTER_IN_PARENT);

            LinearLayout colorContainer = new LinearLayout(getContext());
            addView(colorContainer, colorContainerLp);
            colorContainer.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams firstRowLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            firstRowLp.gravity = Gravity.CENTER_HORIZONTAL;
            LinearLayout firstRow = new LinearLayout(getContext());
            colorContainer.addView(firstRow, firstRowLp);

            LinearLayout.LayoutParams secondRowLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            secondRowLp.gravity = Gravity.CENTER_HORIZONTAL;
            LinearLayout secondRow = new LinearLayout(getContext());
            colorContainer.addView(secondRow, secondRowLp);

            LinearLayout.LayoutParams thirdRowLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            thirdRowLp.gravity = Gravity.CENTER_HORIZONTAL;
            LinearLayout thirdRow = new LinearLayout(getContext());
            colorContainer.addView(thirdRow, thirdRowLp);

            LinearLayout fourthRow = null;
            if (mode == TYPE_ADVANCED) {
                LinearLayout.LayoutParams fourthRowLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                fourthRowLp.gravity = Gravity.CENTER_HORIZONTAL;
                fourthRow = new LinearLayout(getContext());
                colorContainer.addView(fourthRow, fourthRowLp);
            }

            LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(Utils.toPx(80), Utils.toPx(80));
            btnLp.setMargins(Utils.toPx(18), Utils.toPx(4), Utils.toPx(18), Utils.toPx(4));

            // Rows split at 6, 11, 17 and 22: 0–5, 6–10, 11–16 and 17–21. fourthRow exists only in
            // advanced mode, and normal pages hold 17 colours, so they never reach that branch.
            for (int i = 0; i < colors.length; i++) {
                ColorImageButton colorBtn = new ColorImageButton(getContext(), colors[i], i);
                if (i >= 0 && i < 6) {
                    firstRow.addView(colorBtn, btnLp);
                } else if (i >= 6 && i < 11) {
                    secondRow.addView(colorBtn, btnLp);
                } else if (i >= 11 && i < 17) {
                    thirdRow.addView(colorBtn, btnLp);
                } else if (i >= 17 && i < 22) {
                    fourthRow.addView(colorBtn, btnLp);
                }
                buttons.add(colorBtn);
            }

            // The lock layer fills the panel and is added after the buttons, so while visible it
            // lies on top of them and takes their taps.
            RelativeLayout.LayoutParams lockIconBgLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lockLayer = new RelativeLayout(getContext());
            addView(lockLayer, lockIconBgLp);

            lockIcon = new ImageView(getContext());
            RelativeLayout.LayoutParams lockIconLp = new RelativeLayout.LayoutParams(Utils.toPx(172), Utils.toPx(172));
            lockIconLp.addRule(CENTER_IN_PARENT);
            lockLayer.addView(lockIcon, lockIconLp);
            lockIcon.setImageResource(R.drawable.puzzle_lock_color);
            lockLayer.setOnClickListener(this);
            // Unlocked panels hide the layer with INVISIBLE, so it keeps its place in the layout
            // but no longer catches touches.
            if (!locked) {
                lockLayer.setVisibility(View.INVISIBLE);
            }
        }

        public void checkButton(int index) {
            buttons.get(index).setCheckState(true);
        }

        public void setSelectCallback(ColorSelectCallback callback) {
            this.selectCallback = callback;

            if (this.selectCallback != null) {
                for (ColorImageButton btn : buttons) {
                    btn.setColorSelectCallback(this.selectCallback);
                }
            }
        }

        /**
         * locked follows the layer: true only for VISIBLE, and false for INVISIBLE or GONE.
         */
        public void setLockVisibility(int visibility) {
            lockLayer.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                locked = true;
            } else {
                locked = false;
            }
        }

        public void selectButton(int index) {
            ColorImageButton btn = buttons.get(index);
            btn.setCheckState(true);
        }

        public ColorImageButton getButton(int index) {
            return buttons.get(index);
        }

        @Override
        public void onClick(View v) {
            // A tap on a locked page opens VipDialog from the main activity with a capture of the
            // current screen.
            VipDialog.show(MainActivity.getInstance(), 4, Utils.captureScreen(getContext()));
        }
    }

    public interface ColorSelectCallback{
        void onSelect(ColorImageButton btn);
    }


    public interface ClickColorListener {
        /** 点击颜色以后需要取得点击颜色的索引 */
        void onColorClick(int index);
    }

    /**
     * The listener receives full-array indexes computed in the shared select callback.
     */
    public void setColorClickCallback(ClickColorListener callback) {
        clickListener = callback;
    }
}
