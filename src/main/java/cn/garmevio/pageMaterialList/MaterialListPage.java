/*
 * Builds the material library page: a top bar with a back button and a scrolling row of category
 * tabs, a pager of template pages under it, and a floating two-button strip for choosing between
 * the vertical and the square proportion. setData drives setup. It calls the base class setData,
 * builds every view in initLayout, optionally slides the page in, moves the pager to the current
 * category and applies the proportion state. Tab clicks and pager swipes both update
 * selectedCategoryView, subCategory and category, which keeps the tab row, the pager and the
 * proportion controls in step. Sticky EventBus events switch reselect mode on; the page registers
 * in addCategoryViews and unregisters in onClose, which also releases views and the adapter.
 * handleBack plays a slide-out and then calls MainActivity's back handling again.
 */
package cn.garmevio.pageMaterialList;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.jane.common.anim.SimpleAnimationListener;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.config.FrescoConfig;
import cn.garmevio.data.AppDataManager;
import cn.garmevio.data.PreviewCategoryMapper;
import cn.garmevio.event.ReselectTemplateEventBus;
import cn.garmevio.exception.LeakWatcher;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.page.OpenCloseListener;
import cn.garmevio.pageModelList.BaseTemplateListPage;
import cn.garmevio.pageModelList.TemplatePagerAdapter;
import cn.garmevio.pageModelList.ThumbItemView;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.jane.common.widget.ElasticHorizontalScrollView;
import com.velrivex.ctrls.ImageButton;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.widget.LazyViewPager;

import com.cyretro.jane.data.config.impl.RedDotConfigurationImpl;
import com.cyretro.jane.data.protheus.CategoryHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Material library page with a scrolling row of category tabs above a pager. In reselect mode the
 * first category (video) has no tab. Tab and page indexes then run one below subCategory, which always
 * counts video.
 */
public class MaterialListPage extends BaseTemplateListPage implements IPage {
    /**
     * Width set aside for each tab when addCategoryViews shares out the spacing; no tab view is
     * sized from it here.
     */
    public final static int itemWidth = Utils.getRealPixel(120);
    /**
     * Used only to place the proportion strip in initProportionButtons, together with
     * contentHeight.
     */
    private final static int smallMargin = Utils.getRealPixel(18);
    private final static int contentHeight = Utils.getRealPixel(592);
    /**
     * Tab i shows name i and gets ID 0x1102 + i, so the position in the array, the view ID and the
     * tab index all correspond.
     */
    private final static String[] allCategoryNames = new String[]{"视频", "简约", "便签", "封面", "拼接", "长图", "名片", "明信片"};
    /**
     * The full list without its first entry, used when reselect mode drops the video tab.
     */
    private final static String[] categoryNamesNoVideo = new String[]{"简约", "便签", "封面", "拼接", "长图", "名片", "明信片"};
    /**
     * Indexed by the video-inclusive subCategory, so it still lines up after subCategory is incremented in reselect
     * mode.
     */
    private static final int[] categoryTitleIds = {
            R.string.素材库管理_素材库主页_主页面_点击视频,
            R.string.素材库管理_素材库主页_主页面_点击简约,
            R.string.素材库管理_素材库主页_主页面_点击便签,
            R.string.素材库管理_素材库主页_主页面_点击封面,
            R.string.素材库管理_素材库主页_主页面_点击拼接,
            R.string.素材库管理_素材库主页_主页面_点击长图,
            R.string.素材库管理_素材库主页_主页面_点击名片,
            R.string.素材库管理_素材库主页_主页面_点击明信片
    };

    /**
     * Scratch params reused by every init method and by updateRedDots. Assigning a new object here
     * does not alter a view that was already added with the previous one.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private RelativeLayout rootLayout;
    private RelativeLayout topBarLayout;
    private ImageButton backButton;

    private RelativeLayout pagerContainer;
    private LazyViewPager lazyPager;
    private ViewPager viewPager;
    private TemplatePagerAdapter pagerAdapter;

    private ElasticHorizontalScrollView categoryScrollView;
    private LinearLayout categoryContainer;
    private MaterialCategoryView selectedCategoryView;
    /**
     * Set only by the two sticky event handlers and never cleared here. It decides the tab list
     * and every off-by-one between tab index and subCategory.
     */
    private boolean reselectMode;
    /**
     * handleBack returns this flag. slideView sets it true while the slide-out runs and false once
     * the slide ends.
     */
    private boolean backEnabled = true;
    private boolean showEntryAnimation = true;
    /**
     * True from the slide's onAnimationStart until its onAnimationEnd, so a second back press
     * during the slide does not start another one.
     */
    private boolean exitAnimating = false;
    /**
     * Notified through canClose on the first handleBack and then cleared, so it is told at most
     * once.
     */
    private OpenCloseListener openCloseListener;

    private LinearLayout proportionLayout;
    private ImageView verticalProportionButton;
    private ImageView verticalRedDot;
    private ImageView squareProportionButton;
    private ImageView squareRedDot;

    /**
     * Only records a page event. No views exist until setData builds them.
     */
    public MaterialListPage(Context context) {
        super(context);
        TongJi.trackEvent("选模板界面----素材库");
    }

    /**
     * Stores showEntryAnimation first, because the five-argument setData reads it to decide
     * whether to slide the page in.
     */
    public void setData(int index, boolean vertical, int selectedPreview, ThumbItemView.Listener listener, OpenCloseListener listener1, boolean reselectMode, boolean showEntryAnimation) {
        this.showEntryAnimation = showEntryAnimation;
        this.setData(index, vertical, selectedPreview, listener, listener1, reselectMode);
    }

    /**
     * The listener is stored only after the five-argument setData returns, so layout building and
     * the entry animation run without it.
     */
    public void setData(int index, boolean vertical, int selectedPreview, ThumbItemView.Listener listener, OpenCloseListener listener1, boolean reselIectMode) {
        this.setData(index, vertical, selectedPreview, listener, reselIectMode);
        this.openCloseListener = listener1;
    }

    @Override
    public void setData(int index, boolean vertical, int selectedPreview, ThumbItemView.Listener listener, boolean reselectMode) {
        // Runs first because initLayout and initPager then read the inherited index, subCategory,
        // loadable, listener and currSelTemplatePreview.
        super.setData(index, vertical, selectedPreview, listener, reselectMode);
        ThirdStatistics.onPageStart(this.context, "素材库首页");
        TongJi.godpolicy.trackScreenView(R.string.页面_素材库管理_素材库主页_主页面, this.context);

        initLayout();
        if (this.showEntryAnimation) {
            // Slides rootLayout in from one screen width to the right over 300 ms. setFillAfter
            // keeps the final position, and the listener centres the selected tab as the slide
            // starts.
            TranslateAnimation translateAnimation = new TranslateAnimation(Utils.getScreenWidth(), 0, 0, 0);
            translateAnimation.setDuration(300);
            translateAnimation.setFillAfter(true);
            translateAnimation.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    scrollToSelected();
                }
            });
            rootLayout.startAnimation(translateAnimation);
        }

        // Only the pager chosen by Configure.isEasyOutMomery() exists. Every branch on it must agree with
        // initPager.
        if (Configure.isEasyOutMomery()) {
            // getCurrentPageIndex removes the video offset in reselect mode and clamps the result
            // to the adapter's page count.
            lazyPager.setCurrentItem(getCurrentPageIndex());
        } else {
            viewPager.setCurrentItem(getCurrentPageIndex());
        }

        // Runs after the pager exists, because updateProportion refreshes pagerAdapter and the
        // proportion and red-dot views that initLayout created.
        updateProportion(vertical);
    }

    /**
     * refreshCategory takes the video-inclusive index, like subCategory, hence the +1 in reselect mode.
     */
    private void updateProportion(boolean vertical) {
        // loadable now tracks the chosen proportion. initPager had already used the earlier value
        // to build the adapter. Needs a selected tab, because getCategoryViewIndex reads
        // selectedCategoryView. Example: in reselect mode tab 2 (封面) becomes index 3, which is 封面
        // in allCategoryNames.
        loadable = vertical;
        int index = getCategoryViewIndex();
        if (reselectMode) {
            index++;
        }

        pagerAdapter.refreshCategory(vertical, index);
        setProportionView(vertical);
        updateRedDots(vertical);
    }

    /**
     * Order matters. The top bar gets ID 0x1100 before the pager container's BELOW rule refers to
     * it, and pagerContainer exists before initPager fills it. The proportion strip is added to
     * this page rather than to rootLayout, so the slide animations on rootLayout do not move it.
     */
    private void initLayout() {
        rootLayout = new RelativeLayout(context);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.addView(rootLayout, layoutParams);
        rootLayout.setBackgroundResource(R.drawable.bg_default);

        // -2 is WRAP_CONTENT for the width; the height is a fixed 90 scaled pixels.
        layoutParams = new RelativeLayout.LayoutParams(-2, Utils.getRealPixel(90));
        topBarLayout = new RelativeLayout(context);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_topbar_bg_fill);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
        // Only the X tile mode is set, so the top bar image repeats across the width.
        bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
        ViewCompat.setBackground(topBarLayout, bitmapDrawable);

        topBarLayout.setId(0x1100);
        rootLayout.addView(topBarLayout, layoutParams);

        initBackButton();
        initCategoryBar();

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, 0x1100);
        layoutParams.setMargins(0, Utils.getRealPixel(18), 0, 0);
        pagerContainer = new RelativeLayout(context);
        rootLayout.addView(pagerContainer, layoutParams);

        initPager();
        initProportionButtons();
    }

    /**
     * Clicks go to the shared toolbarClickListener, which tells this button apart from the others
     * by identity rather than by its ID.
     */
    private void initBackButton() {
        backButton = new ImageButton(context);
        backButton.setButtonImage(R.drawable.main_topbar_back_out, R.drawable.main_topbar_back_over);
        backButton.setId(0x1101);
        backButton.setOnClickListener(toolbarClickListener);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        topBarLayout.addView(backButton, layoutParams);
    }

    /**
     * The scroll view sits 100 scaled pixels from the left, past the back button. scrollToSelected
     * adds the same Utils.getRealPixel(100) when centring a tab.
     */
    private void initCategoryBar() {
        categoryScrollView = new ElasticHorizontalScrollView(context);
        categoryScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        categoryScrollView.setHorizontalScrollBarEnabled(false);
        categoryContainer = new LinearLayout(context);
        categoryContainer.setOrientation(LinearLayout.HORIZONTAL);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        categoryScrollView.addView(categoryContainer, layoutParams);
        categoryScrollView.setContent(categoryContainer);
        addCategoryViews();

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.leftMargin = Utils.getRealPixel(100);
        topBarLayout.addView(categoryScrollView, layoutParams);
    }

    public void addCategoryViews() {
        // Registering first lets a pending sticky ToMaterialRepo or RetoMaterialRepo event set
        // reselectMode before the branch below reads it. EventBus hands sticky events to a new
        // subscriber during register, directly when register runs on the main thread. onClose
        // unregisters.
        EventBus.getDefault().register(this);

        // Width is shared out for five tabs though there are seven or eight, so the rest are
        // reached by scrolling. With Utils.getScreenWidth() of 720 and itemWidth of 120, margin is (720 - 600)
        // / 6 = 20, giving 10 padding per side.
        int categoryCount = 5;
        int margin = (int) ((float) (Utils.getScreenWidth() - itemWidth * categoryCount) / (float) (categoryCount + 1));
        String[] categoryNames;
        if (reselectMode) {
            // 排除掉视频
            categoryNames = categoryNamesNoVideo;

            // In reselect mode subCategory is not left on the category mapped from 11. subCategory and category are reset to
            // the category mapped from 0 before any tab is chosen.
            if (subCategory == PreviewCategoryMapper.getViewIndex(11)) {
                category = 0;
                subCategory = PreviewCategoryMapper.getViewIndex(0);
            }
        } else {
            categoryNames = allCategoryNames;
        }
        // Example: in reselect mode with subCategory 3, tab 2 (封面) is the one selected, because 3
        // - 1 = 2.
        for (int i = 0; i < categoryNames.length; i++) {
            MaterialCategoryView categoryView = new MaterialCategoryView(context, i);
            categoryView.setText(categoryNames[i]);
            // getCategoryViewIndex and categoryClickListener recover the tab index by subtracting
            // 0x1102 from this ID.
            categoryView.setId(0x1102 + i);
            categoryView.setOnClickListener(categoryClickListener);
            // Half the shared margin on each side, so two neighbouring tabs together have one full
            // margin between them.
            categoryView.setPadding(margin / 2, 0, margin / 2, 0);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            categoryContainer.addView(categoryView, layoutParams);

            // subCategory counts the video category, so in reselect mode tab i matches subCategory - 1. If no tab
            // matches, selectedCategoryView stays null.
            if (i == (reselectMode ? subCategory - 1 : subCategory)) {
                selectedCategoryView = categoryView;
                categoryView.setState(true);
            } else {
                categoryView.setState(false);
            }
        }
    }

    /**
     * Builds a vertical strip holding two image buttons, each with a red-dot overlay in its
     * top-right corner. The strip starts GONE; setProportionView shows it when the category allows
     * both proportions.
     */
    public void initProportionButtons() {
        int buttonWidth = Utils.getRealPixel(70);
        int buttonHeight = Utils.getRealPixel(190);
        // The strip's top sits half its height above Utils.getRealPixel(108) + contentHeight + smallMargin /
        // 2, making that point its vertical centre. buttonHeight is the same Utils.getRealPixel(190).
        int buttonLayoutTop = Utils.getRealPixel(108) + contentHeight + smallMargin / 2 - Utils.getRealPixel(190) / 2;
        RelativeLayout.LayoutParams proportionLayoutLP = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        proportionLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        proportionLayoutLP.topMargin = buttonLayoutTop;
        proportionLayout = new LinearLayout(context);
        proportionLayout.setBackgroundResource(R.drawable.proportion_bg);
        proportionLayout.setOrientation(LinearLayout.VERTICAL);
        proportionLayout.setVisibility(View.GONE);
        this.addView(proportionLayout, proportionLayoutLP);

        // Each button cell is 56 scaled pixels wide with weight 1, so the two cells split the
        // strip's 190 scaled pixel height equally.
        LinearLayout.LayoutParams buttonContainerLP = new LinearLayout.LayoutParams(Utils.getRealPixel(56), -2);
        buttonContainerLP.weight = 1;
        buttonContainerLP.gravity = Gravity.CENTER_HORIZONTAL;
        RelativeLayout rl1 = new RelativeLayout(context);
        RelativeLayout.LayoutParams buttonLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        verticalProportionButton = new ImageView(context);
        verticalProportionButton.setImageResource(R.drawable.shape9_16_hover);
        verticalProportionButton.setOnClickListener(toolbarClickListener);
        rl1.addView(verticalProportionButton, buttonLP);
        // 红点
        verticalRedDot = new ImageView(getContext());
        RelativeLayout.LayoutParams rdlp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rdlp1.topMargin = Utils.getRealPixel(19);
        rdlp1.rightMargin = Utils.getRealPixel(4);
        rdlp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rdlp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        verticalRedDot.setImageResource(R.drawable.src_update_redpoint);
        // Starts visible while the square dot starts hidden. updateRedDots later hides both and
        // shows at most one.
        verticalRedDot.setVisibility(View.VISIBLE);
        rl1.addView(verticalRedDot, rdlp1);

        proportionLayout.addView(rl1, buttonContainerLP);

        RelativeLayout rl2 = new RelativeLayout(context);
        buttonLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        squareProportionButton = new ImageView(context);
        squareProportionButton.setImageResource(R.drawable.shape1_1);
        squareProportionButton.setId(0x10022);
        squareProportionButton.setOnClickListener(toolbarClickListener);

        rl2.addView(squareProportionButton, buttonLP);

        squareRedDot = new ImageView(getContext());
        RelativeLayout.LayoutParams rdlp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rdlp2.topMargin = Utils.getRealPixel(19);
        rdlp2.rightMargin = Utils.getRealPixel(4);
        rdlp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rdlp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        squareRedDot.setImageResource(R.drawable.src_update_redpoint);
        squareRedDot.setVisibility(View.GONE);
        rl2.addView(squareRedDot, rdlp2);

        proportionLayout.addView(rl2, buttonContainerLP);
    }

    /**
     * Both branches build the same adapter and differ only in the pager class and its listener.
     * setPageEnabled gets the video-inclusive subCategory, and setData later selects the start
     * page through getCurrentPageIndex.
     */
    private void initPager() {
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (Configure.isEasyOutMomery()) {
            lazyPager = new LazyViewPager(context);
            pagerContainer.addView(lazyPager, layoutParams);
            pagerAdapter = new TemplatePagerAdapter(context, 1, index, subCategory, loadable, listener, reselectMode);
            pagerAdapter.setPageEnabled(subCategory, loadable);
            pagerAdapter.setSelectedPreview(currSelTemplatePreview);
            lazyPager.setOnPageChangeListener(new LazyViewPagerOnPageChangeListener());
            lazyPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
            lazyPager.setAdapter(pagerAdapter);
        } else {
            viewPager = new ViewPager(context);
            pagerContainer.addView(viewPager, layoutParams);
            pagerAdapter = new TemplatePagerAdapter(context, 1, index, subCategory, loadable, listener, reselectMode);
            pagerAdapter.setPageEnabled(subCategory, loadable);
            pagerAdapter.setSelectedPreview(currSelTemplatePreview);
            viewPager.setOnPageChangeListener(new MaterialRepoPageChangeListener());
            viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
            viewPager.setAdapter(pagerAdapter);
        }
    }

    /**
     * Both listeners lead to onCategoryPageSelected. Only the one matching Configure.isEasyOutMomery() is
     * attached.
     */
    private class LazyViewPagerOnPageChangeListener implements LazyViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int position) {
            onCategoryPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    private class MaterialRepoPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int position) {
            onCategoryPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * 切换到素材库
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onToMaterialRepo(ReselectTemplateEventBus.ToMaterialRepo event) {
        // Removing the sticky event after use stops a later registration from seeing it and
        // turning reselect mode on again.
        PLog.tag("ReselectTemplateEventBus").log("receive ToMaterialRepo event");
        reselectMode = true;
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * 返回到素材库
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRetoMaterialRepo(ReselectTemplateEventBus.RetoMaterialRepo event) {
        // Has the same effect as onToMaterialRepo. Either event turns reselect mode on and
        // consumes itself.
        PLog.tag("ReselectTemplateEventBus").log("receive RetoMaterialRepo event");
        reselectMode = true;
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Scrolls so the selected tab's centre lands at Utils.getScreenWidth() / 2. Utils.getRealPixel(100) is the bar's left
     * margin. With a margin of 100, tab left 400, width 140 and Utils.getScreenWidth() 720: 100 + 400 + 70 -
     * 360 = 210.
     */
    private void scrollToSelected() {
        int scrollX = Utils.getRealPixel(100);
        if (selectedCategoryView != null) {
            scrollX += (selectedCategoryView.getLeft() + selectedCategoryView.getWidth() / 2);
        }
        scrollX -= (Utils.getScreenWidth() / 2);
        final int finalScrollX = scrollX;
        // Posted through the inherited handler with a 5 ms delay rather than scrolled at once. The
        // scroll target is computed from the tab's current left edge and width.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                categoryScrollView.smoothScrollTo(finalScrollX, 0);
            }
        }, 5);
    }

    /**
     * Hides both dots, then shows at most one, always on the button for the proportion that is not
     * active. Each call also writes a flag back through setMaterialRepoProportionTips for the
     * current category.
     */
    private void updateRedDots(boolean vertical) {
        verticalRedDot.setVisibility(View.GONE);
        squareRedDot.setVisibility(View.GONE);
        if (vertical) {
            boolean tips = RedDotConfigurationImpl.getInstance().isMaterialRepoProportionTips(category, false);
            if (tips) {
                // Reuses the dot's own params object, so changing its margins and setting it again
                // applies the new placement.
                layoutParams = (RelativeLayout.LayoutParams) squareRedDot.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // category == 5 uses the postcard button drawables (see setProportionView), hence the
                // different top margin.
                if (category == 5) {
                    layoutParams.topMargin = Utils.getRealPixel(24);
                    layoutParams.rightMargin = Utils.getRealPixel(4);
                } else {
                    layoutParams.topMargin = Utils.getRealPixel(19);
                    layoutParams.rightMargin = Utils.getRealPixel(4);
                }
                squareRedDot.setLayoutParams(layoutParams);
                squareRedDot.setVisibility(View.VISIBLE);
            }
            RedDotConfigurationImpl.getInstance().setMaterialRepoProportionTips(category, true, false);
        } else {
            if (RedDotConfigurationImpl.getInstance().isMaterialRepoProportionTips(category, true)) {
                verticalRedDot.setVisibility(View.VISIBLE);
            }
            RedDotConfigurationImpl.getInstance().setMaterialRepoProportionTips(category, false, false);
        }
    }

    /**
     * The pager position is treated as the tab index. In reselect mode both the tab list and the
     * pages start after video, so they stay aligned. Calls with no selected tab, or with a
     * position past the last tab, are ignored.
     */
    private void onCategoryPageSelected(int position) {
        if (selectedCategoryView == null || position >= categoryContainer.getChildCount()) {
            return;
        }

        // Equal only when a tab click already moved the selection before moving the pager. In that
        // case only the work below runs.
        if (getCategoryViewIndex() != position) {
            selectedCategoryView.setState(false);
            MaterialCategoryView selectedView = (MaterialCategoryView) categoryContainer.getChildAt(position);
            selectedView.setState(true);
            selectedCategoryView = selectedView;
        }

        scrollToSelected();


        // category must be recomputed from subCategory before the proportion controls and statistics below, which
        // all read category.
        subCategory = getCategoryViewIndex();
        if (reselectMode) {
            subCategory++;
        }
        category = PreviewCategoryMapper.getCategory(subCategory);

        // The adapter's flag for subCategory is used as the vertical state, as in
        // reportProportionStat.
        setProportionView(pagerAdapter.isPageEnabled(subCategory));
        updateRedDots(pagerAdapter.isPageEnabled(subCategory));

        reportProportionStat();
    }

    /**
     * Example: ID 0x1104 gives tab 2. Needs selectedCategoryView to be non-null.
     */
    private int getCategoryViewIndex() {
        return selectedCategoryView.getId() - 0x1102;
    }

    /**
     * Picks one of four event labels. Category 5 uses postcard wording, and every other category
     * uses 9:16 or 1:1.
     */
    private void reportProportionStat() {
        boolean vertical = pagerAdapter.isPageEnabled(subCategory);
        if (category == 5) {
            if (vertical) {
                TongJi.trackEvent("选模板界面----素材库----明信片竖图素材");
            } else {
                TongJi.trackEvent("选模板界面----素材库----明信片横图素材");
            }
        } else {
            if (vertical) {
                TongJi.trackEvent("选模板界面----素材库----9:16素材");
            } else {
                TongJi.trackEvent("选模板界面----素材库----1:1素材");
            }
        }
    }

    /**
     * Visibility is set first and depends only on category. The hover drawable marks the active
     * proportion. In square mode the square dot is hidden, since that option is the one showing.
     */
    private void setProportionView(boolean vertical) {
        proportionLayout.setVisibility(getProportionVisibility());

        if (vertical) {
            if (category == 5) {
                verticalProportionButton.setImageResource(R.drawable.choose_template_vertical_postcards_but_hover);
                squareProportionButton.setImageResource(R.drawable.choose_template_horizontal_postcards_but);
            } else {
                verticalProportionButton.setImageResource(R.drawable.shape9_16_hover);
                squareProportionButton.setImageResource(R.drawable.shape1_1);
            }
        } else {
            if (category == 5) {
                verticalProportionButton.setImageResource(R.drawable.choose_template_vertical_postcards_but);
                squareProportionButton.setImageResource(R.drawable.choose_template_horizontal_postcards_but_hover);
            } else {
                verticalProportionButton.setImageResource(R.drawable.shape9_16);
                squareProportionButton.setImageResource(R.drawable.shape1_1_hover);
            }

            squareRedDot.setVisibility(View.GONE);
        }
    }

    private int getProportionVisibility() {
        // Visible only when the category supports both proportions and has at least one template.
        boolean visible = CategoryHelper.isDualProportion(category) &&
                AppDataManager.getInstance().getTemplateList(category).size() > 0;
        return visible ? View.VISIBLE : View.GONE;
    }

    /**
     * subCategory minus the video offset in reselect mode, kept inside the page range.
     */
    private int getCurrentPageIndex() {
        // Example: in reselect mode a subCategory of 0 gives -1, which is clamped to page 0.
        return clampPageIndex(reselectMode ? subCategory - 1 : subCategory);
    }

    // 限制在适配器页数范围内
    private int clampPageIndex(int index) {
        // With an adapter of seven pages, an index of 9 becomes 6. With no pages at all, any index
        // of zero or more comes back as -1.
        int length = pagerAdapter.getCount();
        if (index >= length) {
            index = length - 1;
        } else if (index < 0) {
            index = 0;
        }
        return index;
    }

    @Override
    public boolean handleBack() {
        // The listener gets canClose on the first back press, whether or not the slide-out then
        // runs.
        if (this.openCloseListener != null) {
            this.openCloseListener.canClose();
            this.openCloseListener = null;
        }
        // The single & still yields the logical AND of the two booleans. The slide-out runs only
        // if the page slid in. It moves rootLayout right by the page width over 256 ms.
        if (backEnabled && !exitAnimating & showEntryAnimation) {
            slideView(rootLayout, 256, 0, this.getWidth(), 0, 0);
        } else {
            backEnabled = false;
        }
        // Returns true when a slide starts. Once the slide ends backEnabled is false, so the next
        // call goes to the else branch and returns false.
        return backEnabled;
    }

    /**
     * Arguments go to TranslateAnimation as fromX, toX, fromY and toY deltas.
     */
    public void slideView(View view, long duration, float x, float w, float y, float h) {
        // fillAfter keeps rootLayout off screen after the slide, and the end callback then calls
        // MainActivity's back handling to leave the page.
        TranslateAnimation animation = new TranslateAnimation(x, w, y, h);
        animation.setDuration(duration);
        animation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                exitAnimating = true;

                // The strip belongs to this page rather than to rootLayout, so it would not slide
                // out; it is hidden instead.
                proportionLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                backEnabled = false;
                exitAnimating = false;
                MainActivity.instance.onBackPressed();
            }
        });
        animation.setFillAfter(true);
        view.startAnimation(animation);
        // These lines run right after startAnimation, and the listener's callbacks come later
        // while the view draws. exitAnimating therefore becomes true while the slide plays.
        backEnabled = true;
        exitAnimating = false;
    }

    @Override
    public void onRestore() {

    }

    @Override
    public void onClose() {
        // Views and the adapter are released first. After that the Fresco memory cache is cleared
        // and the statistics page is closed.
        c();
        FrescoConfig.clearMemoryCache();
        ThirdStatistics.onPageEnd(this.context, "素材库首页");
        EventBus.getDefault().unregister(this);
        // In reselect mode a sticky BackToTemplateList is posted, so a subscriber that registers
        // later still receives it.
        if (reselectMode) {
            EventBus.getDefault().postSticky(new ReselectTemplateEventBus.BackToTemplateList());
        }
        System.gc();
        LeakWatcher.getInstance(getContext()).watch(this);
    }

    /**
     * Clears click listeners and adapters so child views stop referring to this page. Only the
     * pager made for Configure.isEasyOutMomery() exists, so the other is skipped by the null checks.
     */
    public void c() {
        ViewCompat.setBackground(this, null);
        ViewCompat.setBackground(rootLayout, null);
        verticalProportionButton.setOnClickListener(null);
        squareProportionButton.setOnClickListener(null);
        backButton.setOnClickListener(null);

        // Listeners are cleared while the tabs are still children, and only then are the tabs
        // removed.
        int childCount = categoryContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            MaterialCategoryView v = (MaterialCategoryView) categoryContainer.getChildAt(i);
            v.setOnClickListener(null);
        }
        categoryContainer.removeAllViews();

        if (Configure.isEasyOutMomery()) {
            if (lazyPager != null) {
                lazyPager.setAdapter(null);
                lazyPager.setOnPageChangeListener(null);
                lazyPager.removeAllViews();
                lazyPager.destroyDrawingCache();
            }
        } else {
            if (viewPager != null) {
                viewPager.setAdapter(null);
                ViewCompat.setBackground(viewPager, null);
                viewPager.removeAllViews();
                viewPager.destroyDrawingCache();
            }
        }
        // Runs in both modes, because pagerAdapter is created in either branch of initPager.
        if (pagerAdapter !=null){
            pagerAdapter.releaseAll();
        }
    }

    /**
     * Each activity callback below returns false, reporting the event as not handled by this page.
     */
    @Override
    public boolean onActivityStarted() {
        return false;
    }

    @Override
    public boolean onActivityResumed() {
        return false;
    }

    @Override
    public boolean onActivityPaused() {
        return false;
    }

    @Override
    public boolean onActivityStopped() {
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
        return false;
    }

    @Override
    public boolean onActivityResult_2(int i, int i1, Intent intent) {
        return false;
    }

    @Override
    public boolean onActivityKeyDown(int i, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int i, KeyEvent keyEvent) {
        return false;
    }

    /**
     * Shared by the back button and both proportion buttons, which it tells apart by identity. A
     * proportion click passes true only for the vertical button.
     */
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                MainActivity.instance.onBackPressed();
                TongJi.godpolicy.trackClickById(R.string.素材库管理_素材库主页_主页面_返回, MaterialListPage.this.context);
            } else if (v == verticalProportionButton || v == squareProportionButton) {
                updateProportion(v == verticalProportionButton);
            }
        }
    };

    /**
     * A click on the tab that is already selected does nothing. Example: in reselect mode, tab 0
     * (简约) has ID 0x1102, so subCategory becomes 1, the pager goes to page 0 and
     * categoryTitleIds[1] is reported.
     */
    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View clickedView) {
            if (clickedView != selectedCategoryView) {
                selectedCategoryView.setState(false);
                selectedCategoryView = (MaterialCategoryView) clickedView;
                selectedCategoryView.setState(true);
                // Subtracting 0x1102 gives the tab index. The +1 below makes it video-inclusive
                // like subCategory.
                subCategory = selectedCategoryView.getId() - 0x1102;

                if (reselectMode) {
                    subCategory++;
                }

                category = PreviewCategoryMapper.getCategory(subCategory);

                int index = subCategory;
                if (reselectMode) {
                    index--;
                }
                // When the pager reports the page change, onCategoryPageSelected finds this tab
                // already selected. It then scrolls the tab row and refreshes the proportion
                // controls and statistics.
                if (Configure.isEasyOutMomery()) {
                    lazyPager.setCurrentItem(index, true);
                } else {
                    viewPager.setCurrentItem(index, true);
                }
                // subCategory is video-inclusive here, matching the order of categoryTitleIds.
                TongJi.godpolicy.trackClickById(categoryTitleIds[subCategory], context);
            }
        }
    };
}
