/*
 * Builds and runs a full-screen material library page: a top bar with a back button and a
 * horizontally scrolling row of category labels, a pager with one page per category, and a
 * floating two-button switch between a vertical and a square template ratio. The static show
 * methods create the page and hand it to setData, which builds every view, picks the starting
 * page, optionally slides the content in and applies the ratio state. Category taps and pager
 * swipes both feed back into categoryIndex, categoryType, the highlighted label, the ratio switch
 * and the red dots, so these fields always move together. A sticky event received during setup
 * switches the page into a reselect mode without the video category, where view indices sit one
 * below category indices.
 */
package cn.garmevio.jane.page.templatelist.materialrepository;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.config.Configure;
import cn.garmevio.config.FrescoConfig;
import cn.garmevio.data.PreviewCategoryMapper;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.anim.SimpleAnimationListener;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.common.widget.EffectiveImageButton;
import cn.garmevio.jane.common.widget.ElasticHorizontalScrollView;
import cn.garmevio.jane.event.ReselectTemplateEventBus;
import cn.garmevio.jane.page.OnPageListener;
import cn.garmevio.jane.page.templatelist.OnThumbItemViewListener;
import cn.garmevio.jane.util.DeviceUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.PageActivity;
import cn.garmevio.pageframework.simplepage.SimpleRelativeLayoutPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.widget.LazyViewPager;

import com.cyretro.jane.data.config.impl.RedDotConfigurationImpl;
import com.cyretro.jane.data.protheus.CategoryHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MaterialRepoListPage extends SimpleRelativeLayoutPage {
    /**
     * Fixed view IDs used for RELATIVE layout rules and for turning a tapped label back into its
     * position: a label's ID minus categoryBaseId is its index in the row.
     */
    private static final int topBarId = 0x1100;
    private static final int backButtonId = 0x1101;
    private static final int categoryBaseId = 0x1102;
    private static final int squareRatioButtonId = 0x10022;
    /**
     * Public width of one category label. initCategoryViews uses it to spread five labels across
     * the screen when the language is Chinese.
     */
    public static final int categoryItemWidth = Utils.getRealPixel(120);
    private static final int categoryGap = Utils.getRealPixel(18);
    private static final int topBarHeight = Utils.getRealPixel(592);
    /**
     * Label texts for reselect mode, the same list as categoryNames minus its first video entry.
     * Being static, they are resolved once when the class loads, while categoryNames is resolved
     * again for each instance.
     */
    private static final String[] modeCategoryNames = new String[]{
            ChangeLanguageHelper.getString(R.string.modellistpage_simple),
            ChangeLanguageHelper.getString(R.string.modellistpage_memo),
            ChangeLanguageHelper.getString(R.string.modellistpage_seamless),
            ChangeLanguageHelper.getString(R.string.modellistpage_lock_screen),
            ChangeLanguageHelper.getString(R.string.modellistpage_collage),
            ChangeLanguageHelper.getString(R.string.modellistpage_cover),
            ChangeLanguageHelper.getString(R.string.modellistpage_postcard),
            ChangeLanguageHelper.getString(R.string.modellistpage_business_card),
            ChangeLanguageHelper.getString(R.string.modellistpage_long_collage)
    };
    /**
     * Statistics titles indexed by categoryIndex in the full numbering, where 0 is the video
     * click. In reselect mode the click handler adds one to the view index before it looks up this
     * table.
     */
    private static final int[] categoryTitleIds = new int[]{
            R.string.素材库管理_素材库主页_主页面_点击视频, R.string.素材库管理_素材库主页_主页面_点击简约, R.string.素材库管理_素材库主页_主页面_点击便签,
            R.string.素材库管理_素材库主页_主页面_点击无缝, R.string.素材库管理_素材库主页_主页面_点击锁屏, R.string.素材库管理_素材库主页_主页面_点击拼接,
            R.string.素材库管理_素材库主页_主页面_点击封面, R.string.素材库管理_素材库主页_主页面_点击明信片, R.string.素材库管理_素材库主页_主页面_点击名片,
            R.string.素材库管理_素材库主页_主页面_点击长图
    };
    private final String[] categoryNames = new String[]{ChangeLanguageHelper.getString(R.string.modellistpage_video),
            ChangeLanguageHelper.getString(R.string.modellistpage_simple),
            ChangeLanguageHelper.getString(R.string.modellistpage_memo),
            ChangeLanguageHelper.getString(R.string.modellistpage_seamless),
            ChangeLanguageHelper.getString(R.string.modellistpage_lock_screen),
            ChangeLanguageHelper.getString(R.string.modellistpage_collage),
            ChangeLanguageHelper.getString(R.string.modellistpage_cover),
            ChangeLanguageHelper.getString(R.string.modellistpage_postcard),
            ChangeLanguageHelper.getString(R.string.modellistpage_business_card),
            ChangeLanguageHelper.getString(R.string.modellistpage_long_collage)
    };
    /**
     * categoryIndex is a position in the full category list (video first) and categoryType is the
     * mapped type that the ratio switch, red dots and statistics branch on. Both are rewritten
     * together on every selection.
     */
    protected Context context;
    protected int categoryIndex = 0;
    protected int categoryType = 11;
    protected boolean vertical = true;
    protected int initialPosition = 0;
    protected boolean startedFromPreview = false;
    /**
     * Runs the short delayed scroll of the category row that scrollToSelectedCategory posts.
     */
    protected Handler handler = new Handler();
    protected OnThumbItemViewListener thumbItemListener;
    protected TemplatePreview selectedPreview;
    /**
     * Scratch parameters reused by each init method and by updateRedDots; each user assigns a
     * fresh or fetched object before adding a view, so no value carries over between them.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private RelativeLayout topBarLayout;
    private RelativeLayout pagerContainer;
    private RelativeLayout contentLayout;
    private EffectiveImageButton backButton;
    private ImageView verticalRatioButton;
    /**
     * backEnabled and backAnimating together drive the two-pass exit in handleBack and
     * animateViewOut.
     */
    private boolean backEnabled = true;
    private ImageView squareRatioButton;
    private boolean backAnimating = false;

    private ElasticHorizontalScrollView categoryScrollView;
    private LinearLayout categoryContainer;
    private LinearLayout otherSwitches;
    private MaterialRepoCategoryView selectedCategoryView;
    private ViewPager viewPager;
    private LazyViewPager lazyPager;
    private MaterialRepoPagerAdapter pagerAdapter;
    private OnPageListener pageListener;

    private ImageView squareRedDot;
    private ImageView verticalRedDot;

    /**
     * Set only by the sticky event handlers, which fire while initCategoryViews registers with
     * EventBus. Every index conversion in this class checks it.
     */
    private boolean fromTemplateReselect;

    private boolean enterAnimationEnabled = true;
    /**
     * One listener for the back button and both ratio buttons. A ratio button rebuilds the pager
     * contents for the chosen orientation but leaves the current category alone.
     */
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                MainActivity.instance.onBackPressed();
                TongJi.godpolicy.trackClickById(R.string.素材库管理_素材库主页_主页面_返回, context);
            } else if (v == verticalRatioButton || v == squareRatioButton) {
                boolean isVertical = v == verticalRatioButton;
                refreshForOrientation(isVertical);
            }
        }
    };
    /**
     * Handles a tap on a category label; tapping the already highlighted label does nothing. The
     * view index comes from the ID, shifts up by one in reselect mode to get the category index,
     * then shifts back down for the pager page. Example in reselect mode: tapping view 0 gives
     * categoryIndex 1 and page 0.
     */
    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != selectedCategoryView) {
                selectedCategoryView.setState(false);
                selectedCategoryView = (MaterialRepoCategoryView) v;
                selectedCategoryView.setState(true);
                categoryIndex = selectedCategoryView.getId() - categoryBaseId;

                if (fromTemplateReselect) {
                    categoryIndex = categoryIndex + 1;
                }

                categoryType = PreviewCategoryMapper.getShiftedCategory(categoryIndex);

                int pageIndex = categoryIndex;
                if (fromTemplateReselect) {
                    pageIndex = categoryIndex - 1;
                }

                // Only one of the two pagers exists, chosen by the same Configure flag in
                // initPager, so the same test must guard every pager call. With ViewPager, moving
                // to a new item fires onPageSelected, which in turn runs onCategorySelected.
                if (Configure.isEasyOutMomery()) {
                    lazyPager.setCurrentItem(pageIndex, true);
                } else {
                    viewPager.setCurrentItem(pageIndex, true);
                }
                TongJi.godpolicy.trackClickById(categoryTitleIds[categoryIndex], context);
            }
        }
    };

    /**
     * Each construction records a statistics event, including the instances made by showPage and
     * showPageFlagged.
     */
    public MaterialRepoListPage(Context context) {
        super(context);
        this.context = context;
        TongJi.trackEvent("选模板界面----素材库");
    }

    public static MaterialRepoListPage newInstance(Context context) {
        return new MaterialRepoListPage(context);
    }

    /**
     * Opens the page registered under ID 32 through the activity, feeds it the arguments and then
     * stores the same argument array with the activity under that ID. When a preview is given, its
     * orientation overrides the default of vertical.
     */
    public static void showWithReset(PageActivity activity, TemplatePreview selectedTemplatePreview,
                                     int index,
                                     int initialPosition,
                                     OnThumbItemViewListener listener,
                                     OnPageListener pageListener,
                                     boolean startedFromPreview,
                                     boolean enableAnimation) {
        MaterialRepoListPage materialRepoListPage = (MaterialRepoListPage) activity.openPage(32, true);

        boolean isVertical = true;
        if (selectedTemplatePreview != null) {
            materialRepoListPage.setCurrSelectedTemplatePreview(selectedTemplatePreview);
            isVertical = selectedTemplatePreview.isVertical();
        }
        materialRepoListPage.setData(index, isVertical, initialPosition, listener, pageListener, false, enableAnimation);

        activity.putPageArgs(32, new Object[]{index, isVertical,
                initialPosition, listener, pageListener, false, enableAnimation});
    }

    /**
     * Shows a new instance as an overlay. Orientation comes from the preview, or is vertical when
     * no preview is given; the listener is stored after the rest of the setup has run.
     */
    public static void showPage(PageActivity activity, TemplatePreview selectedTemplatePreview, int index, int initialPosition, OnThumbItemViewListener listener, OnPageListener pageListener,
                                boolean startedFromPreview) {
        MaterialRepoListPage materialRepoListPage = new MaterialRepoListPage(activity);
        activity.showOverlay(materialRepoListPage);
        boolean isVertical = true;
        if (selectedTemplatePreview != null) {
            materialRepoListPage.setCurrSelectedTemplatePreview(selectedTemplatePreview);
            isVertical = selectedTemplatePreview.isVertical();
        }
        materialRepoListPage.setData(index, isVertical, initialPosition, listener, pageListener, false);
    }

    /**
     * Same as showPage except that the caller's isVertical is used when no preview is passed; a
     * non-null preview still overrides it.
     */
    public static void showPageFlagged(PageActivity activity, TemplatePreview selectedTemplatePreview, int index, boolean isVertical, int initialPosition, OnThumbItemViewListener listener, OnPageListener pageListener,
                                       boolean startedFromPreview) {
        MaterialRepoListPage materialRepoListPage = new MaterialRepoListPage(activity);
        activity.showOverlay(materialRepoListPage);
        if (selectedTemplatePreview != null) {
            materialRepoListPage.setCurrSelectedTemplatePreview(selectedTemplatePreview);
            isVertical = selectedTemplatePreview.isVertical();
        }
        materialRepoListPage.setData(index, isVertical, initialPosition, listener, pageListener, false);
    }

    /**
     * Must be called before setData, because initPager copies selectedPreview into the adapter
     * while setData runs.
     */
    public void setCurrSelectedTemplatePreview(TemplatePreview templatePreview) {
        this.selectedPreview = templatePreview;
    }

    /**
     * enterAnimationEnabled is stored before the inner setData decides whether to run the enter
     * animation.
     */
    public void setData(int index, boolean showTemplateList, int position, OnThumbItemViewListener listener, OnPageListener pageListener, boolean startedFromPreview, boolean enterAnimationEnabled) {
        this.enterAnimationEnabled = enterAnimationEnabled;
        setData(index, showTemplateList, position, listener, pageListener, startedFromPreview);
    }

    /**
     * Calls the five-argument setup first and stores pageListener afterwards, so pageListener is
     * still unset during view building and the enter animation setup.
     */
    public void setData(int index, boolean showTemplateList, int position, OnThumbItemViewListener listener, OnPageListener pageListener, boolean startedFromPreview) {
        setData(index, showTemplateList, position, listener, startedFromPreview);
        this.pageListener = pageListener;
    }

    /**
     * Does the full setup in order: map the incoming index to a category type and index, build all
     * views (which also registers for the reselect event), start the slide-in, move the pager to
     * the start page and apply the orientation. initTopBar must come before the pager calls,
     * because it creates the pager and adapter they use.
     */
    public void setData(int categoryTypeIndex, boolean showTemplateList, int initialPosition, OnThumbItemViewListener listener, boolean startedFromPreview) {
        categoryType = PreviewCategoryMapper.normalizeCategory(categoryTypeIndex);
        categoryIndex = PreviewCategoryMapper.getShiftedViewIndex(categoryType);
        vertical = showTemplateList;
        this.initialPosition = initialPosition;
        this.thumbItemListener = listener;
        this.startedFromPreview = startedFromPreview;
        ThirdStatistics.onPageStart(context, "素材库首页");
        TongJi.godpolicy.trackScreenView(R.string.页面_素材库管理_素材库主页_主页面, context);
        initTopBar();
        // The slide starts one screen width to the right and ends at zero over 300 ms. The
        // category row is scrolled to the selected label when the slide starts, once the labels
        // have been laid out.
        if (enterAnimationEnabled) {
            TranslateAnimation anim = new TranslateAnimation(Utils.getScreenWidth(), 0f, 0f, 0f);
            anim.setDuration(300);
            anim.setFillAfter(true);
            anim.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    scrollToSelectedCategory();
                }
            });
            contentLayout.startAnimation(anim);
        }
        // The start page is taken after initCategoryViews may have rewritten categoryIndex, and
        // clampPageIndex keeps it within the adapter's page count.
        if (Configure.isEasyOutMomery()) {
            lazyPager.setCurrentItem(getCurrentPageIndex());
        } else {
            viewPager.setCurrentItem(getCurrentPageIndex());
        }
        refreshForOrientation(showTemplateList);
    }

    /**
     * Rebuilds the adapter for the given orientation. The value it passes is the selected view
     * index in the full numbering: in reselect mode, view index 2 becomes 3. It then redraws the
     * ratio switch and red dots. selectedCategoryView must already be set, as getCategoryViewIndex
     * reads its ID.
     */
    private void refreshForOrientation(boolean vertical) {
        this.vertical = vertical;
        int desiredPageIndex = getCategoryViewIndex();
        if (fromTemplateReselect) {
            desiredPageIndex = desiredPageIndex + 1;
        }
        pagerAdapter.refreshCategory(vertical, desiredPageIndex);
        setProportionView(vertical);
        updateRedDots(vertical);
    }

    /**
     * Builds the views in a set order: content layer, top bar (back button then category row),
     * then the pager container placed below the top bar, the pager itself, and last the ratio
     * switch. The switch is added to the page itself, so it sits above the content layer and is
     * not moved by the slide animations applied to contentLayout.
     */
    private void initTopBar() {
        contentLayout = new RelativeLayout(context);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(contentLayout, layoutParams);
        contentLayout.setBackgroundResource(R.drawable.bg_default);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Utils.getRealPixel(90));

        topBarLayout = new RelativeLayout(context);
        // The top bar background bitmap repeats horizontally only, so it tiles across the bar
        // width and keeps its own height.
        BitmapDrawable bmd = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.main_topbar_bg_fill));
        bmd.setTileModeX(Shader.TileMode.REPEAT);
        ViewCompat.setBackground(topBarLayout, bmd);
        topBarLayout.setId(topBarId);
        contentLayout.addView(topBarLayout, layoutParams);
        initBackButton();
        initCategoryBar();

        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, topBarId);
        layoutParams.setMargins(0, Utils.getRealPixel(18), 0, 0);
        pagerContainer = new RelativeLayout(context);
        contentLayout.addView(pagerContainer, layoutParams);
        initPager();
        initProportionView();
    }

    private void initBackButton() {
        backButton = new EffectiveImageButton(context);
        backButton.setButtonImage(R.drawable.main_topbar_back_out, R.drawable.main_topbar_back_over);
        backButton.setId(backButtonId);
        backButton.setOnClickListener(toolbarClickListener);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        topBarLayout.addView(backButton, layoutParams);
    }

    /**
     * The label row lives in a LinearLayout inside the elastic scroll view. setContent passes that
     * layout to the scroll view as well, in addition to adding it as a child. The row starts 70
     * scaled pixels from the left, which leaves room for the back button.
     */
    private void initCategoryBar() {
        categoryScrollView = new ElasticHorizontalScrollView(context);
        categoryScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        categoryScrollView.setHorizontalScrollBarEnabled(false);
        categoryContainer = new LinearLayout(context);
        categoryContainer.setOrientation(LinearLayout.HORIZONTAL);

        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        categoryScrollView.addView(categoryContainer, layoutParams);
        categoryScrollView.setContent(categoryContainer);
        initCategoryViews();
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.leftMargin = Utils.getRealPixel(70);
        topBarLayout.addView(categoryScrollView, layoutParams);
    }

    /**
     * Registration comes first. With the sticky MAIN-thread subscribers below and registration on
     * the main thread, EventBus delivers a pending ToMaterialRepo or RetoMaterialRepo event during
     * this call, so fromTemplateReselect is already set when the rest of this method and initPager
     * read it.
     */
    public void initCategoryViews() {
        EventBus.getDefault().register(this);
        int categoryPadding;
        // For Chinese, the screen is split so that five labels of categoryItemWidth fit with six
        // equal gaps. For example, a 1080 px screen with 120 px labels gives (1080 − 600) / 6 =
        // 80, so each label gets 40 px on each side. Other languages use a fixed padding.
        if (ChangeLanguageHelper.isChinese()) {
            categoryPadding = (int) ((Utils.getScreenWidth() - 5 * categoryItemWidth) / 6.f);
        } else {
            categoryPadding = Utils.getRealPixel(42);
        }

        String[] categories = categoryNames;

        // when reselecting a template the video category is left out, so view indices are shifted by one
        if (fromTemplateReselect) {
            // If the requested category is the video one (type 11), which reselect mode does not
            // list, the selection falls back to type 0 and its view index.
            categories = modeCategoryNames;
            if (categoryIndex == PreviewCategoryMapper.getShiftedViewIndex(11)) {
                categoryType = 0;
                categoryIndex = PreviewCategoryMapper.getShiftedViewIndex(0);
            }
        }

        for (int i = 0; i < categories.length; i++) {
            MaterialRepoCategoryView categoryView = new MaterialRepoCategoryView(context, i);
            categoryView.setText(categories[i]);
            categoryView.setTextSize(15);
            categoryView.setId(categoryBaseId + i);
            categoryView.setOnClickListener(categoryClickListener);
            categoryView.setPadding(categoryPadding / 2, 0, categoryPadding / 2, 0);
            categoryContainer.addView(categoryView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The highlighted label is matched against the view index, which in reselect mode is
            // one below categoryIndex. If no label matches, selectedCategoryView stays null, and
            // later calls that read its ID depend on it being set.
            int index = categoryIndex;
            if (fromTemplateReselect) {
                index = categoryIndex - 1;
            }
            if (i == index) {
                selectedCategoryView = categoryView;
                categoryView.setState(true);
            } else {
                categoryView.setState(false);
            }
        }
    }

    /**
     * Builds the vertical/square ratio switch as a vertical strip pinned to the right edge and
     * hidden at first. setProportionView shows it only for categories with two ratios. The top
     * margin is derived from the fixed top bar height and gap constants. On full-screen devices an
     * extra 10-pixel spacer is added above the buttons.
     */
    public void initProportionView() {
        int proportionBgWidth = Utils.getRealPixel(70);
        int proportionBgHeight = Utils.getRealPixel(190);
        int topMargin = Utils.getRealPixel(108) + topBarHeight + categoryGap / 2 - Utils.getRealPixel(190) / 2 - Utils.getRealPixel(56);
        RelativeLayout.LayoutParams bgLayoutParams = new RelativeLayout.LayoutParams(
                proportionBgWidth, proportionBgHeight);
        bgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bgLayoutParams.topMargin = topMargin;
        otherSwitches = new LinearLayout(context);
        otherSwitches.setBackgroundResource(R.drawable.proportion_bg);
        otherSwitches.setOrientation(LinearLayout.VERTICAL);
        otherSwitches.setVisibility(View.GONE);
        addView(otherSwitches, bgLayoutParams);
        if (DeviceUtils.isFullScreenDevice()) {
            Space space = new Space(getContext());
            otherSwitches.addView(space, new ViewGroup.LayoutParams(0, Utils.getRealPixel(10)));
        }
        // Both button containers share these weighted parameters, so the two buttons split the
        // strip height evenly and stay horizontally centred.
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                Utils.getRealPixel(56), ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.weight = 1;
        buttonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        RelativeLayout verticalRatioContainer = new RelativeLayout(context);
        RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        verticalRatioButton = new ImageView(context);
        verticalRatioButton.setImageResource(R.drawable.ic_template_shape_9_16_hovered);
        verticalRatioButton.setOnClickListener(toolbarClickListener);
        verticalRatioContainer.addView(verticalRatioButton, containerLayoutParams);

        // Each ratio button gets a red dot pinned to the top-right corner of its container.
        // updateRedDots decides later which dot is shown.
        verticalRedDot = new ImageView(getContext());
        RelativeLayout.LayoutParams verticalRedDotParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        verticalRedDotParams.topMargin = Utils.getRealPixel(19);
        verticalRedDotParams.rightMargin = Utils.getRealPixel(4);
        verticalRedDotParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        verticalRedDotParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        verticalRedDot.setImageResource(R.drawable.src_update_redpoint);
        verticalRedDot.setVisibility(View.VISIBLE);
        verticalRatioContainer.addView(verticalRedDot, verticalRedDotParams);

        otherSwitches.addView(verticalRatioContainer, buttonLayoutParams);
        RelativeLayout squareRatioContainer = new RelativeLayout(context);
        RelativeLayout.LayoutParams squareContainerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        squareRatioButton = new ImageView(context);
        squareRatioButton.setImageResource(R.drawable.ic_template_shape_1_1_normal);
        squareRatioButton.setId(squareRatioButtonId);
        squareRatioButton.setOnClickListener(toolbarClickListener);
        squareRatioContainer.addView(squareRatioButton, squareContainerLayoutParams);

        squareRedDot = new ImageView(getContext());
        RelativeLayout.LayoutParams squareRedDotParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        squareRedDotParams.topMargin = Utils.getRealPixel(19);
        squareRedDotParams.rightMargin = Utils.getRealPixel(4);
        squareRedDotParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        squareRedDotParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        squareRedDot.setImageResource(R.drawable.src_update_redpoint);
        squareRedDot.setVisibility(View.GONE);
        squareRatioContainer.addView(squareRedDot, squareRedDotParams);

        otherSwitches.addView(squareRatioContainer, buttonLayoutParams);
    }

    /**
     * Only one of the two pagers is created, based on Configure.isEasyOutMomery. Both branches set
     * up the same adapter with the current index, orientation, listener, reselect flag and
     * preview. Each pager gets its own listener class, because the two pagers use different
     * listener interfaces.
     */
    private void initPager() {
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (Configure.isEasyOutMomery()) {
            lazyPager = new LazyViewPager(context);
            pagerContainer.addView(lazyPager, layoutParams);
            pagerAdapter = new MaterialRepoPagerAdapter(context, initialPosition, categoryIndex, vertical, thumbItemListener, fromTemplateReselect);
            pagerAdapter.setEnabled(categoryIndex, vertical);
            pagerAdapter.setCurSelPreview(selectedPreview);
            lazyPager.setOnPageChangeListener(new LazyViewPagerOnPageChangeListener());
            lazyPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
            lazyPager.setAdapter(pagerAdapter);
        } else {
            viewPager = new ViewPager(context);
            pagerContainer.addView(viewPager, layoutParams);
            pagerAdapter = new MaterialRepoPagerAdapter(context, initialPosition, categoryIndex, vertical, thumbItemListener, fromTemplateReselect);
            pagerAdapter.setEnabled(categoryIndex, vertical);
            pagerAdapter.setCurSelPreview(selectedPreview);
            viewPager.setOnPageChangeListener(new MaterialRepoPageChangeListener());
            viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
            viewPager.setAdapter(pagerAdapter);
        }
    }

    /**
     * Each of these lifecycle and key hooks returns false and does no work, so the page takes no
     * action for these events.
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
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onRestore() {

    }

    /**
     * Releases views and the adapter, clears the Fresco memory cache and unregisters from
     * EventBus. In reselect mode it posts BackToTemplateList as a sticky event, so a subscriber
     * that registers after this page closes still receives it.
     */
    @Override
    public void onClose() {
        releaseResources();
        FrescoConfig.clearMemoryCache();
        EventBus.getDefault().unregister(this);
        if (fromTemplateReselect) {
            EventBus.getDefault().postSticky(new ReselectTemplateEventBus.BackToTemplateList());
        }
        ThirdStatistics.onPageEnd(context, "素材库首页");
        System.gc();
    }

    /**
     * Sticky and delivered on the main thread. The event is removed after it is handled, so only
     * the instance registering at that moment enters reselect mode, and pages opened later start
     * in normal mode.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onToMaterialRepo(ReselectTemplateEventBus.ToMaterialRepo toMaterialRepo) {
        PLog.withTag("ReselectTemplateEventBus").debug("receive ToMaterialRepo event");
        fromTemplateReselect = true;
        EventBus.getDefault().removeStickyEvent(toMaterialRepo);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRetoMaterialRepo(ReselectTemplateEventBus.RetoMaterialRepo reToMaterialRepo) {
        PLog.withTag("ReselectTemplateEventBus").debug("receive RetoMaterialRepo event");
        fromTemplateReselect = true;
        EventBus.getDefault().removeStickyEvent(reToMaterialRepo);
    }

    /**
     * Detaches listeners, label views and the pager adapter, then releases the adapter. Only one
     * of lazyPager and viewPager is set, hence the null checks under the same Configure test used
     * in initPager. The labels are cast to MaterialRepoCategoryView, so the row must hold only
     * those views.
     */
    public void releaseResources() {
        ViewCompat.setBackground(this, null);
        ViewCompat.setBackground(contentLayout, null);
        verticalRatioButton.setOnClickListener(null);
        squareRatioButton.setOnClickListener(null);
        backButton.setOnClickListener(null);
        int childCount = categoryContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ((MaterialRepoCategoryView) categoryContainer.getChildAt(i)).setOnClickListener(null);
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
        if (pagerAdapter != null) {
            pagerAdapter.release();
        }
    }

    /**
     * Aims to centre the selected label: the label's centre plus a 100-pixel offset, minus half
     * the screen width. Example: a label at left 300 with width 160 has centre 380, plus 100 is
     * 480, and on a 1080 px screen the target is 480 − 540 = −60. Early labels can therefore give
     * negative targets. The 5 ms delay posts the scroll after the current layout pass.
     */
    private void scrollToSelectedCategory() {
        int x = Utils.getRealPixel(100);
        int desiredX = x;
        if (selectedCategoryView != null) {
            desiredX = x + (selectedCategoryView.getLeft() + selectedCategoryView.getWidth() / 2);
        }
        final int scrollX = desiredX - Utils.getScreenWidth() / 2;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                categoryScrollView.smoothScrollTo(scrollX, 0);
            }
        }, 5);
    }

    /**
     * Hides both dots, then shows at most one, always on the ratio that is not currently active.
     * In vertical mode only the square dot can appear, and only when the configuration query for
     * the category returns true. The matching write follows in both branches whether or not a dot
     * was shown.
     */
    private void updateRedDots(boolean proportionVertical) {
        verticalRedDot.setVisibility(View.GONE);
        squareRedDot.setVisibility(View.GONE);
        if (proportionVertical) {
            if (RedDotConfigurationImpl.getInstance().isMaterialRepoProportionTips(categoryType, false)) {
                layoutParams = (RelativeLayout.LayoutParams) squareRedDot.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // Category type 5 uses the postcard button images, so its square dot sits 24
                // instead of 19 scaled pixels from the top.
                if (categoryType == 5) {
                    layoutParams.topMargin = Utils.getRealPixel(24);
                    layoutParams.rightMargin = Utils.getRealPixel(4);
                } else {
                    layoutParams.topMargin = Utils.getRealPixel(19);
                    layoutParams.rightMargin = Utils.getRealPixel(4);
                }
                squareRedDot.setLayoutParams(layoutParams);
                squareRedDot.setVisibility(View.VISIBLE);
            }
            RedDotConfigurationImpl.getInstance().setMaterialRepoProportionTips(categoryType, true, false);
        } else {
            if (RedDotConfigurationImpl.getInstance().isMaterialRepoProportionTips(categoryType, true)) {
                verticalRedDot.setVisibility(View.VISIBLE);
            }
            RedDotConfigurationImpl.getInstance().setMaterialRepoProportionTips(categoryType, false, false);
        }
    }

    /**
     * Called on every pager page change with the page position, which equals the label index in
     * both modes. It ignores positions beyond the label count and does nothing before a label is
     * selected. The highlight moves only if the position differs, but the scroll, index, type,
     * ratio switch, dots and statistics are refreshed each time.
     */
    private void onCategorySelected(int index) {
        if (selectedCategoryView != null) {
            if (index < categoryContainer.getChildCount()) {
                if (getCategoryViewIndex() != index) {
                    selectedCategoryView.setState(false);
                    MaterialRepoCategoryView selectedView = (MaterialRepoCategoryView) categoryContainer.getChildAt(index);
                    selectedView.setState(true);
                    selectedCategoryView = selectedView;
                }
                scrollToSelectedCategory();
                categoryIndex = getCategoryViewIndex();
                if (fromTemplateReselect) {
                    categoryIndex = categoryIndex + 1;
                }

                // The pager page is not moved here, because this method runs in response to the
                // pager having already changed page.
                categoryType = PreviewCategoryMapper.getShiftedCategory(categoryIndex);

                setProportionView(pagerAdapter.isEnabled(categoryIndex));
                updateRedDots(pagerAdapter.isEnabled(getCurrentPageIndex()));
                trackCategoryStatistics();
            }
        }
    }

    private int getCategoryViewIndex() {
        return selectedCategoryView.getId() - categoryBaseId;
    }

    /**
     * Sends one of four events, chosen by whether the category type is 5 and whether the adapter
     * reports the current page as enabled.
     */
    private void trackCategoryStatistics() {
        boolean enabled = pagerAdapter.isEnabled(MaterialRepoListPage.this.getCurrentPageIndex());
        if (categoryType == 5) {
            if (enabled) {
                TongJi.trackEvent("选模板界面----素材库----明信片竖图素材");
            } else {
                TongJi.trackEvent("选模板界面----素材库----明信片横图素材");
            }
        } else {
            if (enabled) {
                TongJi.trackEvent("选模板界面----素材库----9:16素材");
            } else {
                TongJi.trackEvent("选模板界面----素材库----1:1素材");
            }
        }
    }

    /**
     * Applies only when the switch is visible. Enabled shows the vertical button highlighted and
     * hides its dot, disabled highlights the square button and hides its dot. Category type 5
     * swaps in the postcard images for both buttons.
     */
    private void setProportionView(boolean isEnable) {
        int proportionVisibility = getProportionVisibility();
        otherSwitches.setVisibility(proportionVisibility);

        if (proportionVisibility == View.VISIBLE) {
            if (isEnable) {
                if (categoryType == 5) {
                    verticalRatioButton.setImageResource(R.drawable.choose_template_vertical_postcards_but_hover);
                    squareRatioButton.setImageResource(R.drawable.choose_template_horizontal_postcards_but);
                } else {
                    verticalRatioButton.setImageResource(R.drawable.ic_template_shape_9_16_hovered);
                    squareRatioButton.setImageResource(R.drawable.ic_template_shape_1_1_normal);
                }
                verticalRedDot.setVisibility(View.GONE);
            } else {
                if (categoryType == 5) {
                    verticalRatioButton.setImageResource(R.drawable.choose_template_vertical_postcards_but);
                    squareRatioButton.setImageResource(R.drawable.choose_template_horizontal_postcards_but_hover);
                } else {
                    verticalRatioButton.setImageResource(R.drawable.ic_template_shape_9_16_normal);
                    squareRatioButton.setImageResource(R.drawable.ic_template_shape_1_1_hovered);
                }
                squareRedDot.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The ratio switch is shown only for category types that CategoryHelper reports as having two
     * proportions.
     */
    private int getProportionVisibility() {
        if (CategoryHelper.isDualProportion(categoryType)) {
            return View.VISIBLE;
        }
        return View.GONE;
    }

    /**
     * Converts categoryIndex back to a pager page by subtracting one in reselect mode, then clamps
     * it.
     */
    private int getCurrentPageIndex() {
        int pageIndex = categoryIndex;
        if (fromTemplateReselect) {
            pageIndex = categoryIndex - 1;
        }
        return clampPageIndex(pageIndex);
    }

    /**
     * Keeps an index within the adapter's page count, which is the length of its enabled flags.
     * With 9 pages, 9 becomes 8 and −1 becomes 0. If there are no pages, it returns −1.
     */
    private int clampPageIndex(int index) {
        int pageIndex = index;
        int count = pagerAdapter.getEnabledFlags().length;
        if (pageIndex >= count) {
            pageIndex = count - 1;
        } else if (pageIndex < 0) {
            pageIndex = 0;
        }
        return pageIndex;
    }

    /**
     * pageListener.canClose is called at most once, because the listener is cleared right after. A
     * back press while the exit slide is running takes neither branch and returns true, so the
     * page stays open. When enterAnimationEnabled is false, the first press goes straight to the
     * second branch and returns false.
     */
    @Override
    public boolean handleBack() {
        if (pageListener != null) {
            pageListener.canClose();
            pageListener = null;
        }
        // The exit slide runs only once. onAnimationEnd clears backEnabled, so the repeat call
        // from it takes the else branch. This returns true while the slide runs and false
        // otherwise.
        if (backEnabled && !backAnimating & enterAnimationEnabled) {
            animateViewOut(contentLayout, 256, 0, getWidth(), 0, 0);
        } else if (!backAnimating) {
            backEnabled = false;
        }
        return backEnabled;
    }

    /**
     * Runs the exit slide; when it ends, the activity's back handling is triggered again.
     * backAnimating is set true as soon as the animation is queued.
     */
    public void animateViewOut(final View view, long duration, final float startX,
                               final float endX, final float startY, final float endY) {
        // The slide moves from startX to endX; handleBack passes 0 to the page width over 256 ms.
        // The ratio switch is hidden at the start, because it is not part of the sliding content
        // layer. fillAfter keeps the view off-screen until clearAnimation runs in onAnimationEnd.
        TranslateAnimation anim = new TranslateAnimation(startX, endX, startY, endY);
        anim.setDuration(duration);
        anim.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                backAnimating = true;
                otherSwitches.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                backEnabled = false;
                backAnimating = false;
                MainActivity.instance.onBackPressed();
            }
        });
        anim.setFillAfter(true);
        view.startAnimation(anim);
        // Setting backEnabled true here lets handleBack return true for the press that started the
        // slide.
        backEnabled = true;
        backAnimating = true;
    }

    /**
     * Forwards LazyViewPager page selection to onCategorySelected so that swipes update the label
     * row; scroll callbacks are ignored.
     */
    private class LazyViewPagerOnPageChangeListener implements LazyViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            onCategorySelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Same role as the lazy listener, for the standard ViewPager used when
     * Configure.isEasyOutMomery is false.
     */
    private class MaterialRepoPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            onCategorySelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
