/*
 * Builds and runs a full-screen template picker. It has a top bar with two ratio toggles, a back
 * button, a draft-box entry, a clear button and a hidden debug tap target; below that sit a pager
 * of template thumbnails and a bottom strip of ten category buttons. setData is the entry point:
 * it stores the selection, builds every view through initViews, then shows the content at once in
 * openMode or slides it in, highlights the chosen category and refreshes the pager. Category taps,
 * ratio taps and pager swipes all update category, subCategory, pagerIndex and loadable, which
 * updatePagerAdapter pushes into the one shared TemplatePagerAdapter. onClose writes the final
 * choice back into cached page arguments when openMode is set.
 */
package cn.garmevio.pageModelList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.jane.draft.staticstates.DraftGlobalData;
import cn.garmevio.jane.common.anim.SimpleAnimationListener;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.config.FrescoConfig;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.AppDataManager;
import cn.garmevio.data.PreviewCategoryMapper;
import cn.garmevio.data.wrapper.FavouriteManager;
import cn.garmevio.data.wrapper.HistoryManager;
import cn.garmevio.data.wrapper.TemplatePreviewUtils;
import cn.garmevio.event.ReselectTemplateEventBus;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.page.OpenCloseListener;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.userinfo.login.HomeLoginPage;
import cn.garmevio.userinfo.login.SimpleLoginListener;
import cn.garmevio.pageDraftList.DraftListPage2;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.jane.common.widget.ElasticHorizontalScrollView;
import com.velrivex.ctrls.ImageButton;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.widget.CustomDialog;
import cn.garmevio.widget.LazyViewPager;

import com.cyretro.jane.data.callback.JaneCallbackAdapter;
import com.cyretro.jane.data.protheus.CategoryHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Page lifecycle comes through IPage: onClose, handleBack and the onActivity hooks below. No view
 * exists until setData runs, so every method that touches views needs setData to have been called
 * first.
 */
public class TemplateListPage extends BaseTemplateListPage implements IPage {

    /**
     * Layout sizes in design units, scaled once when the class loads; sideMargin and smallMargin
     * are reused in the top bar and the category strip.
     */
    private static final int sideMargin = Utils.scaleSize(19);
    private static final int smallMargin = Utils.scaleSize(14);
    /**
     * Width and height of one category button; categoryItemHeight + smallMargin is also the strip
     * height and the slide-in distance used in slideInCategoryBar.
     */
    private static final int categoryItemWidth = Utils.scaleSize(120);
    private static final int categoryItemHeight = Utils.scaleSize(120);

    /**
     * The five arrays here are parallel and indexed by subCategory, which equals a button id minus
     * 0x1002. They must keep the same length and order: initCategoryButtons sizes its loop by
     * normalCategoryIcons.length, and the tap handler indexes the other arrays with the same
     * value.
     */
    private static final int[] selectedCategoryIcons = new int[]{R.drawable.ic_video_template_selected,
            R.drawable.choosetemplatecontractedhover,
            R.drawable.choosetemplatenotehover,
            R.drawable.choosecoverhover,
            R.drawable.choosetemplatestitchinghover,
            R.drawable.choosetemplate_long_hover,
            R.drawable.choosebusinesscardhover,
            R.drawable.choosetemplatepostcardshover,
            R.drawable.choosetemplatefavouritehover,
            R.drawable.choosetemplatehistoryhover};

    /**
     * Unselected look of each button, used when the button is built and again when another button
     * takes the selection.
     */
    private static final int[] normalCategoryIcons = new int[]{R.drawable.ic_video_template,
            R.drawable.choosetemplatecontracted,
            R.drawable.choosetemplatenote,
            R.drawable.choosecover,
            R.drawable.choosetemplatestitching,
            R.drawable.choosetemplate_long,
            R.drawable.choosebusinesscard,
            R.drawable.choosetemplatepostcards,
            R.drawable.choosetemplatefavourite,
            R.drawable.choosetemplatehistory};

    /**
     * Labels written straight onto the buttons in initCategoryButtons.
     */
    private static final String[] categoryNames = new String[]{
            "视频",
            "简约",
            "便签",
            "封面",
            "拼接",
            "长图",
            "名片",
            "明信片",
            "最爱",
            "历史"
    };

    /**
     * Event names sent with TongJi.trackEvent when the user taps a category.
     */
    private static final String[] categoryEventIds = new String[]{
            "选视频模板入口",
            "选模板界面----简约",
            "选模板界面----便签",
            "选模板界面----封面",
            "选模板界面----拼接",
            "长图入口",
            "选模板界面----名片",
            "选模板界面----明信片",
            "选模板界面----最爱",
            "选模板界面----历史",
    };

    /**
     * String resource ids sent with trackClickById on a category tap, next to the event name from
     * categoryEventIds.
     */
    private static final int[] categoryTitleIds = new int[]{
            R.string.模板列表_模板列表页_主页面_视频,
            R.string.模板列表_模板列表页_主页面_简约,
            R.string.模板列表_模板列表页_主页面_便签,
            R.string.模板列表_模板列表页_主页面_封面,
            R.string.模板列表_模板列表页_主页面_拼接,
            R.string.模板列表_模板列表页_主页面_长图,
            R.string.模板列表_模板列表页_主页面_名片,
            R.string.模板列表_模板列表页_主页面_明信片,
            R.string.模板列表_模板列表页_主页面_最爱,
            R.string.模板列表_模板列表页_主页面_历史,
    };

    /**
     * Root of all page content; it is the view that slides in and out, and its background is a
     * page screenshot that openCloseListener removes and restores.
     */
    private RelativeLayout pageLayout;

    /**
     * topBar gets id 0x1000 in initViews so that pagerContainer can be laid out BELOW it.
     */
    private RelativeLayout topBar;
    private RelativeLayout ratioContainer;
    private RelativeLayout ratio916Layout;
    private ImageView icon916;
    private ImageView selectedLine916;
    private RelativeLayout ratio11Layout;
    /**
     * Badge on the 1:1 icon; it is created GONE and every setProportionView call hides it again.
     */
    private ImageView redPoint;
    private ImageView icon11;
    private ImageView selectedLine11;
    private ImageButton backButton;
    private RelativeLayout draftLayout;
    private TextView draftCountView;
    /**
     * An image view with no image set, placed left of the draft layout; more than ten taps on it
     * flip debug mode.
     */
    private ImageView debugToggleView;
    private ImageButton clearButton;

    private ElasticHorizontalScrollView categoryScroll;
    private LinearLayout categoryBar;
    /**
     * Currently highlighted category button; scrollToSelectedCategory and the category tap handler
     * read it without a null check, so setData must have set it first.
     */
    private TemplateCategoryView selectedCategoryView;
    private ViewPager viewPager;
    private LazyViewPager lazyViewPager;
    private TemplatePagerAdapter pagerAdapter;
    /**
     * Buttons in strip order, so entry i is the button with id 0x1002 + i.
     */
    private List<TemplateCategoryView> categoryViews = new ArrayList<>();

    private RelativeLayout pagerContainer;
    /**
     * Scratch params object, reassigned before each addView; it carries no state from one call to
     * the next.
     */
    private RelativeLayout.LayoutParams layoutParams;

    // 是否在打开工程时打开此界面，如果在打开工程时打开，没有过渡动画
    private boolean openMode = false;


    // 相当于viewpager的索引，要设置为viewpager的当前索引
    private int pagerIndex = 0;
    /**
     * Default two-entry selection and scroll-offset state passed to
     * pagerAdapter.setSelectionsAndOffsets; a category tap replaces both with new zero arrays.
     */
    private int[] curSelects = new int[]{0, 0};
    private int[] curOffsets = new int[]{0, 0};

    /**
     * Public static flags shared with other pages: onActivityResumed only ever clears needRefresh,
     * isFirstRatio is true while pager page 0 is shown, and currentCategory mirrors subCategory.
     */
    public static boolean needRefresh = false;
    public static boolean isFirstRatio = true;
    public static int currentCategory = 0;
    /**
     * backEnabled is the value handleBack returns. It is forced false in openMode and after the
     * exit slide ends. animating stops a second exit slide from starting while one is still
     * running.
     */
    private boolean backEnabled = true;
    private boolean animating = false;

    /**
     * Only resets needRefresh and records page-start statistics; the page stays empty until
     * setData is called.
     */
    public TemplateListPage(Context context) {
        super(context);
        needRefresh = false;
        ThirdStatistics.onPageStart(this.context, "模板分类首页");
        TongJi.godpolicy.trackScreenView(R.string.页面_模板列表_模板列表页_主页面, this.context);
    }

    /**
     * Counts taps on debugToggleView since the last toggle; the 11th tap makes 11 > 10 true,
     * toggles debug mode and resets the count to 0.
     */
    private int debugClickCount = 0;

    /**
     * Calls the base setData first, so the inherited fields such as subCategory, loadable, index
     * and listener hold the new values before initViews and the other steps read them.
     */
    @Override
    public void setData(int subCategory, boolean loadable, int index, ThumbItemView.Listener listener, boolean slideIn) {
        super.setData(subCategory, loadable, index, listener, slideIn);

        // Static copy of the selected button index for other code; category taps keep it in step
        // as well.
        currentCategory = this.subCategory;
        // Page 0 holds 9:16 templates and page 1 holds 1:1. selectPageIndex keeps loadable and
        // pagerIndex in step the same way.
        pagerIndex = loadable ? 0 : 1;

        // initViews must run before anything that touches views. It also registers this page with
        // EventBus inside initCategoryButtons, so pending sticky events can arrive during this
        // call.
        initViews();
        if (openMode) {
            pageLayout.setVisibility(VISIBLE);
            pagerContainer.setVisibility(VISIBLE);
            categoryBar.setVisibility(VISIBLE);
            // In openMode there is no slide-in, so the scroll waits 500 ms;
            // scrollToSelectedCategory reads getLeft and getWidth, which stay 0 until the strip
            // has been laid out.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToSelectedCategory();
                }
            }, 500);
        } else {
            // 一开始隐藏页面内容，动画中才设置为可见
            pageLayout.setVisibility(INVISIBLE);
            // The content is revealed in onAnimationStart, and the category strip follows once the
            // page has landed.
            slideInContent();
        }
        // subCategory must be 0 to 9; any other value throws from get.
        selectedCategoryView = categoryViews.get(this.subCategory);
        if (selectedCategoryView != null) {
            // The same three calls that the tap handler uses to highlight a button: selected icon,
            // hover background and white text.
            selectedCategoryView.setImageResource(selectedCategoryIcons[this.subCategory]);
            selectedCategoryView.setBackgroundResource(R.drawable.choosetemplatebutbghover);
            selectedCategoryView.setTextColor(0xffffffff);
        }
        // Shows the draft or clear button for the current category and refreshes the adapter
        // before the synthetic ratio click below changes pages.
        getTemplatePreviews();
        // This synthetic click selects the pager page for loadable and updates the ratio icons
        // through the same path as a user tap. It also sends the ratio-switch statistics event.
        mainClickListener.onClick(loadable ? ratio916Layout : ratio11Layout);

        // 显示提示气泡
        showPopupTipsIfNeeded();
    }

    /**
     * Shows the long-press tip only to a logged-in user whose subCategory is not 0, and only while
     * the popupPage help flag is missing. The flag is added before the 50 ms post, so a second
     * call inside that delay does not queue a second tip.
     */
    private void showPopupTipsIfNeeded() {
        if (Configure.isLoggedIn()) {
            if (Configure.isHelpFlagMissing("popupPage") && subCategory != 0) {
                Configure.addHelpFlag("popupPage");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TemplateOperateTipsPage tips = new TemplateOperateTipsPage(context);
                        tips.showTips(TemplateOperateTipsPage.Type.LONG_CLICK_TEMPLATE_TIPS);
                    }
                }, 50);
            }
        }
    }

    /**
     * Must be called before setData, because setData, updatePagerAdapter, handleBack and onClose
     * all branch on openMode.
     */
    public void setOpenMode(boolean openMode) {
        this.openMode = openMode;
    }

    /**
     * Keeps the caller's arrays by reference; they reach the adapter on the next
     * updatePagerAdapter call, and a category tap replaces them.
     */
    public void setCurSelectsAndCurOffsets(int[] curSelects, int[] curOffsets) {
        this.curSelects = curSelects;
        this.curOffsets = curOffsets;
    }

    /**
     * Builds the view tree in a fixed order. The top bar children come first, because
     * initRatioButtons calls setProportionView, which needs redPoint, both icons and both
     * underlines. Then pagerContainer is placed below id 0x1000, and the pager and category strip
     * go inside it.
     */
    private void initViews() {
        TongJi.trackEvent("选模板界面");

        pageLayout = new RelativeLayout(context);
        Bitmap screenShot = Utils.getPageBackground(context);
        // The page background is a screenshot from Utils.getPageBackground; openCloseListener
        // swaps it out and back while other overlays are shown.
        ViewCompat.setBackground(pageLayout, new BitmapDrawable(screenShot));
        topBar = new RelativeLayout(context);
        topBar.setId(0x1000);
        initRatioButtons();
        initBackButton();
        initDraftButton();
        initClearButton();
        // The top bar height is fixed at 90 scaled units, and everything else fills the space
        // below it.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.scaleSize(90));
        pageLayout.addView(topBar, layoutParams);

        pagerContainer = new RelativeLayout(context);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, 0x1000);
        pageLayout.addView(pagerContainer, layoutParams);

        // initPager runs before initCategoryBar so that the strip is added later to the same
        // RelativeLayout and is drawn on top of the pager.
        initPager();
        initCategoryBar();

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(pageLayout, layoutParams);
    }

    /**
     * One handler for every top bar control. It compares the tapped view with each field in turn,
     * so a view not listed here does nothing.
     */
    private View.OnClickListener mainClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == backButton) {
                TongJi.godpolicy.trackClickById(R.string.模板列表_模板列表页_主页面_返回, context);
                // The listener is removed before navigating back so that a second tap cannot call
                // onBackPressed again; nothing here attaches it again.
                backButton.setOnClickListener(null);
                MainActivity.instance.onBackPressed();
            } else if (view == draftLayout) {
                TongJi.godpolicy.trackClickById(R.string.模板列表_模板列表页_主页面_草稿箱, context);
                // The listener is removed so a double tap cannot open two draft pages;
                // onActivityResumed attaches it again.
                draftLayout.setOnClickListener(null);
                DraftListPage2 draftPage = new DraftListPage2(context,
                        index,
                        loading, listener,
                        openCloseListener);
                DraftGlobalData.currentDraftPath = null;
                MainActivity.instance.showOverlay(draftPage);
            } else if (view == clearButton) {
                TongJi.godpolicy.trackClickById(R.string.模板列表_模板列表页_模板操作_清空模板, context);
                List<TemplatePreview> previews = null;
                // Only category 7 (history) and category 6 (favourites) have a list to clear. For
                // any other category previews stays null, and the dialog is not shown.
                if (7 == category) {
                    previews = HistoryManager.getHistory();
                } else if (6 == category) {
                    previews = FavouriteManager.getFavourites();
                }
                if (previews != null && previews.size() > 0) {
                    // The screenshot used as the dialog background casts context to Activity, so
                    // this page must be created with an Activity context.
                    Bitmap screenShot = ScreenCutUtils.captureScreen((Activity) context);
                    // The dialog text depends on whether history (7) or favourites (6) is being
                    // cleared.
                    String title = 7 == category ? "是否清空历史记录？" : "清空所有模板后, 不可恢复, \n是否清空？";
                    CustomDialog customDialog = new CustomDialog(context, screenShot, title, "取消", "清空", new CustomDialog.Listener() {
                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void onCancel() {
                            // Clearing and reloading live in onCancel, while onConfirm is empty;
                            // the preview reload runs only when the manager reports success.
                            if (7 == category) {
                                boolean isSuccess = HistoryManager.clearCache();
                                if (isSuccess) {
                                    getTemplatePreviews();
                                }
                            } else if (6 == category) {
                                boolean isSuccess = FavouriteManager.clearFavourites();
                                if (isSuccess) {
                                    getTemplatePreviews();
                                }
                            }
                        }
                    });

                    MainActivity.instance.showOverlay(customDialog);
                }
            } else if (view == ratio916Layout) {
                // Checks the same memory flag that initPager used, so it acts on the pager that
                // exists; the icons update only when that pager is non-null.
                if (Configure.isEasyOutMomery()) {
                    if (lazyViewPager != null) {
                        lazyViewPager.setCurrentItem(0, true);
                        setProportionView(icon916);
                    }
                } else {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(0, true);
                        setProportionView(icon916);
                    }
                }
                TongJi.godpolicy.trackClickById(R.string.模板列表_模板列表页_模板操作_切换模板比例, context);
            } else if (view == ratio11Layout) {
                // Relies on initPager having built the pager that matches
                // Configure.isEasyOutMomery().
                if (Configure.isEasyOutMomery()) {
                    lazyViewPager.setCurrentItem(1, true);
                } else {
                    viewPager.setCurrentItem(1, true);
                }
                // For ViewPager, a setCurrentItem that changes the page also calls onPageSelected,
                // which reaches selectPageIndex and updates loadable and isFirstRatio along with
                // the icons.
                setProportionView(icon11);
                TongJi.godpolicy.trackClickById(R.string.模板列表_模板列表页_模板操作_切换模板比例, context);
            } else if (view == debugToggleView) {
                debugClickCount++;
                if (debugClickCount > 10) {
                    Configure.setDebugMode(!Configure.isDebugMode());
                    debugClickCount = 0;
                    // Redraws the page once debug mode has flipped, then a toast reports which
                    // state is now active.
                    invalidate();
                    Toast.makeText(getContext(),
                            Configure.isDebugMode() ? "进入调试状态" : "进入正常状态",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Used after a login started from the category strip. It syncs favourites and, on a success
     * code, calls performClick on the original button, so categoryClickListener runs again with
     * the user now logged in.
     */
    private void setFavorites(final View view) {
        FavouriteManager.sync(new JaneCallbackAdapter() {
            @Override
            public void handleResult(Object data, int callbackType, Bundle extras) {
                if (isSuccessCode(callbackType)) view.performClick();
            }
        });
    }

    /**
     * Tapping the button that is already selected does nothing.
     */
    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (view != selectedCategoryView) {
                // Button ids start at 0x1002, so id 0x100A gives index 8, which
                // PreviewCategoryMapper turns into the category checked below.
                int clickedType = PreviewCategoryMapper.getCategory(view.getId() - 0x1002);
                // Category 6 needs a login: the tap opens the login overlay instead of switching,
                // and setFavorites repeats the tap after a successful login.
                if (clickedType == 6 && !Configure.isLoggedIn()) {
                    TongJi.trackEvent("首页/登录");
                    Constant.loginFlag = false;
                    // The login overlay gets a background made from a capture of this page.
                    Bitmap screenShot = Utils.createBackground(ScreenCutUtils.captureView(TemplateListPage.this));
                    HomeLoginPage page = new HomeLoginPage(getContext(), screenShot);
                    page.setOnLoginListener(new SimpleLoginListener() {
                        @Override
                        public void onLoginSuccess() {
                            setFavorites(view);
                        }
                        @Override
                        public void onCancel() {}
                    });
                    MainActivity.instance.showOverlayWithTag(page, HomeLoginPage.class.getSimpleName());
                } else {
                    // Switching category drops the selected preview, resets the per-page
                    // selections and offsets, and goes back to pager page 0.
                    currSelTemplatePreview = null;
                    curSelects = new int[]{0, 0};
                    curOffsets = new int[]{0, 0};
                    pagerIndex = 0;

                    // Restores the old button's normal look using its own id, which must happen
                    // before selectedCategoryView moves to the tapped view.
                    selectedCategoryView.setImageResource(normalCategoryIcons[selectedCategoryView.getId() - 0x1002]);
                    selectedCategoryView.setBackgroundResource(R.drawable.choosetemplatebutbg);
                    selectedCategoryView.setTextColor(0xfff5808e);

                    selectedCategoryView = (TemplateCategoryView) view;
                    // The tapped button's id offset becomes the new index into the parallel
                    // arrays.
                    subCategory = selectedCategoryView.getId() - 0x1002;
                    currentCategory = subCategory;
                    // category has to be updated here, before setProportionView and
                    // getTemplatePreviews, because both branch on it.
                    category = PreviewCategoryMapper.getCategory(subCategory);
                    selectedCategoryView.setImageResource(selectedCategoryIcons[subCategory]);
                    selectedCategoryView.setBackgroundResource(R.drawable.choosetemplatebutbghover);
                    selectedCategoryView.setTextColor(0xffffffff);
                    // Both statistics calls use the same index, which is why the event and title
                    // arrays must line up with the buttons.
                    TongJi.trackEvent(categoryEventIds[subCategory]);
                    TongJi.godpolicy.trackClickById(categoryTitleIds[subCategory], context);
                    showPopupTipsIfNeeded();
                    // Sets the 9:16 icons to match the pagerIndex of 0 set above;
                    // getTemplatePreviews then moves the pager there.
                    setProportionView(icon916);
                    scrollToSelectedCategory();
                    getTemplatePreviews();
                }
            }
        }
    };

    /**
     * Builds both ratio toggles inside ratioContainer. The 9:16 toggle holds an icon and an
     * underline at the left margin sideMargin. The 1:1 toggle sits 115 units from the left and
     * holds an icon, a red-point badge and an underline. Both send taps to mainClickListener.
     */
    private void initRatioButtons() {
        ratioContainer = new RelativeLayout(context);

        ratio916Layout = new RelativeLayout(context);
        ratio916Layout.setOnClickListener(mainClickListener);
        icon916 = new ImageView(context);
        layoutParams = new RelativeLayout.LayoutParams(Utils.scaleSize(56), RelativeLayout.LayoutParams.WRAP_CONTENT);
        ratio916Layout.addView(icon916, layoutParams);
        selectedLine916 = new ImageView(context);
        selectedLine916.setImageResource(R.drawable.shape_sel_line);
        layoutParams = new RelativeLayout.LayoutParams(Utils.scaleSize(68), RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Both underlines sit 72 units down, below their icons, inside the toggle layout.
        layoutParams.topMargin = Utils.scaleSize(72);
        ratio916Layout.addView(selectedLine916, layoutParams);
        layoutParams = new RelativeLayout.LayoutParams(Utils.scaleSize(56), RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = sideMargin;
        ratioContainer.addView(ratio916Layout, layoutParams);

        ratio11Layout = new RelativeLayout(context);
        ratio11Layout.setOnClickListener(mainClickListener);
        RelativeLayout icon11Container = new RelativeLayout(context);

        icon11 = new ImageView(context);
        icon11.setId(0x10022);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        icon11Container.addView(icon11, layoutParams);
        redPoint = new ImageView(getContext());
        redPoint.setImageResource(R.drawable.src_update_redpoint);
        redPoint.setVisibility(GONE);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Same badge margins (19 top, 4 right) that setProportionView applies for the 9:16 case
        // outside category 5.
        layoutParams.topMargin = Utils.scaleSize(19);
        layoutParams.rightMargin = Utils.scaleSize(4);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        icon11Container.addView(redPoint, layoutParams);
        layoutParams = new RelativeLayout.LayoutParams(Utils.scaleSize(56), RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = Utils.scaleSize(2);
        ratio11Layout.addView(icon11Container, layoutParams);
        selectedLine11 = new ImageView(context);
        selectedLine11.setImageResource(R.drawable.shape_sel_line);
        // The underline starts visible; updatePagerAdapter hides it for two-proportion categories,
        // and setProportionView sets it to match the selected toggle.
        selectedLine11.setVisibility(VISIBLE);
        layoutParams = new RelativeLayout.LayoutParams(Utils.scaleSize(56), RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = Utils.scaleSize(72);
        ratio11Layout.addView(selectedLine11, layoutParams);
        layoutParams = new RelativeLayout.LayoutParams(Utils.scaleSize(56), RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = Utils.scaleSize(115);
        ratioContainer.addView(ratio11Layout, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        topBar.addView(ratioContainer, layoutParams);

        // This reads category. For categories without two proportions it only hides the red
        // point and leaves the icons unset.
        setProportionView(icon916);
    }

    /**
     * The back button is centred in the top bar, between the ratio toggles on the left and the
     * draft entry on the right.
     */
    private void initBackButton() {
        backButton = new ImageButton(context);
        backButton.setButtonImage(R.drawable.cancel, R.drawable.cancel_hover);
        backButton.setOnClickListener(mainClickListener);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        topBar.addView(backButton, layoutParams);
    }

    /**
     * Builds the draft-box entry from a button background, an icon, a label and a count badge,
     * then places the debug tap target to its left using the fixed id 24578.
     */
    public void initDraftButton() {
        draftLayout = new RelativeLayout(context);
        draftLayout.setOnClickListener(mainClickListener);
        // Fixed id that the LEFT_OF rule on debugToggleView points to.
        draftLayout.setId(24578);

        ImageButton draftIconBg = new ImageButton(context, R.drawable.draft_btn_bg, R.drawable.draft_btn_bg_hover);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        draftLayout.addView(draftIconBg, layoutParams);

        ImageView draftIcon = new ImageView(context);
        draftIcon.setImageResource(R.drawable.draft_icon);
        layoutParams = new RelativeLayout.LayoutParams(Utils.scaleSize(24), Utils.scaleSize(24));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.topMargin = Utils.scaleSize(10);
        layoutParams.leftMargin = sideMargin;
        draftLayout.addView(draftIcon, layoutParams);

        TextView draftText = new TextView(context);
        draftText.setText("草稿箱");
        draftText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
        draftText.setTextColor(0xffffffff);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.topMargin = Utils.scaleSize(10);
        layoutParams.rightMargin = sideMargin + Utils.scaleSize(2);
        draftLayout.addView(draftText, layoutParams);

        draftCountView = new TextView(context);
        draftCountView.setGravity(Gravity.CENTER);
        draftCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7.0f);
        draftCountView.setTextColor(0xffffffff);
        draftCountView.setBackgroundResource(R.drawable.draft_red_icon);
        layoutParams = new RelativeLayout.LayoutParams(Utils.scaleSize(19), Utils.scaleSize(19));
        layoutParams.leftMargin = Utils.scaleSize(32);
        layoutParams.topMargin = Utils.scaleSize(10);
        draftLayout.addView(draftCountView, layoutParams);

        //获取草稿箱条目
        if (DraftGlobalData.draftInitializeBeans != null && DraftGlobalData.draftInitializeBeans.size() >= 0
                && (Configure.getDraftCount() <= 0 || Configure.getDraftCount() > DraftGlobalData.draftInitializeBeans.size())) {
            // This runs when the stored count is zero or less, or larger than the list. A stored 5
            // with 3 drafts becomes 3, while a stored 2 with 3 drafts stays 2. The badge below
            // shows the list size, or the stored count when there is no list, whereas
            // onActivityResumed shows the stored count.
            Configure.setDraftCount(DraftGlobalData.draftInitializeBeans.size());
        }
        // The badge shows only when the stored count is above zero; otherwise it is hidden and
        // emptied.
        if (Configure.getDraftCount() > 0) {
            draftCountView.setVisibility(VISIBLE);
            draftCountView.setText("" + (DraftGlobalData.draftInitializeBeans != null
                    ? DraftGlobalData.draftInitializeBeans.size() : Configure.getDraftCount()));
        } else {
            draftCountView.setVisibility(INVISIBLE);
            draftCountView.setText("");
        }
        // The draft entry is 134 by 63 scaled units, pinned right and vertically centred in the
        // top bar.
        layoutParams = new RelativeLayout.LayoutParams(Utils.scaleSize(134), Utils.scaleSize(63));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.rightMargin = sideMargin;
        layoutParams.topMargin = Utils.scaleSize(12);
        topBar.addView(draftLayout, layoutParams);
        // 草稿箱左侧的隐藏调试开关，连续点击切换调试状态
        debugToggleView = new ImageView(context);
        debugToggleView.setOnClickListener(mainClickListener);
        layoutParams = new RelativeLayout.LayoutParams(Utils.scaleSize(80), Utils.scaleSize(80));
        layoutParams.leftMargin = Utils.scaleSize(10);
        layoutParams.rightMargin = Utils.scaleSize(10);
        // Placed left of the draft layout through its id 24578, with 10-unit margins on both
        // sides.
        layoutParams.addRule(RelativeLayout.LEFT_OF, 24578);
        layoutParams.topMargin = Utils.scaleSize(10);
        topBar.addView(debugToggleView, layoutParams);
    }

    /**
     * Starts GONE; getTemplatePreviews shows it only for categories 6 and 7 with a non-empty list.
     */
    private void initClearButton() {
        clearButton = new ImageButton(context, R.drawable.clear_icon, R.drawable.clear_icon_hover);
        clearButton.setOnClickListener(mainClickListener);
        clearButton.setVisibility(GONE);
        layoutParams = new RelativeLayout.LayoutParams(Utils.scaleSize(64), Utils.scaleSize(64));
        layoutParams.rightMargin = Utils.scaleSize(28);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.topMargin = Utils.scaleSize(10);
        topBar.addView(clearButton, layoutParams);
    }

    /**
     * The item listener forwards style, thumb and template clicks to the outer listener only when
     * it is non-null. It handles long press itself to add the template to favourites.
     */
    private void initPager() {
        ThumbItemView.Listener itemListener = new ThumbItemView.Listener() {
            @Override
            public void onStyleClick(TemplatePreview preview, StyleBean style) {
                if (listener != null) {
                    listener.onStyleClick(preview, style);
                }
            }

            @Override
            public void onThumbClick(TemplatePreview preview, ThumbInfo thumb) {
                if (listener != null) {
                    listener.onThumbClick(preview, thumb);
                }
            }

            @Override
            public void onTemplateClick(TemplatePreview preview) {
                if (listener != null) {
                    listener.onTemplateClick(preview);
                }
            }

            // A long press records a click statistic and then adds the preview to favourites. A
            // user who is not logged in first gets the login overlay, and the add runs in
            // onLoginSuccess. A preview already marked as favourite only shows a toast.
            @Override
            public void onTemplateLongClick(final TemplatePreview preview) {
                TongJi.godpolicy.trackClickById(R.string.模板列表_模板列表页_模板操作_收藏模板, context);
                if (!Configure.isLoggedIn()) {
                    Bitmap screenShot = Utils.createBackground(ScreenCutUtils.captureView(TemplateListPage.this));
                    HomeLoginPage page = new HomeLoginPage(getContext(), screenShot);
                    page.setOnLoginListener(new SimpleLoginListener() {
                        @Override
                        public void onLoginSuccess() {
                            if (preview.getIsFavourite()) {
                                Toast.makeText(context, "该模板已在我的最爱", Toast.LENGTH_SHORT).show();
                            } else {
                                FavouriteManager.addFavourite(preview, new JaneCallbackAdapter() {
                                    @Override
                                    public void handleResult(Object data, int callbackType, Bundle extras) {
                                        TemplateOperateTipsPage tips = new TemplateOperateTipsPage(context);
                                        tips.showTips(TemplateOperateTipsPage.Type.ADD_TEMPLATE_SUCCESS_TIPS);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    MainActivity.instance.showOverlayWithTag(page, HomeLoginPage.class.getSimpleName());
                } else {
                    if (preview != null) {
                        if (preview.getIsFavourite()) {
                            Toast.makeText(context, "该模板已在我的最爱", Toast.LENGTH_SHORT).show();
                        } else {
                            FavouriteManager.addFavourite(preview, new JaneCallbackAdapter() {
                                @Override
                                public void handleResult(Object data, int callbackType, Bundle extras) {
                                    TemplateOperateTipsPage tips = new TemplateOperateTipsPage(context);
                                    tips.showTips(TemplateOperateTipsPage.Type.ADD_TEMPLATE_SUCCESS_TIPS);
                                }
                            });
                        }
                    }
                }
            }
        };
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Only one of viewPager and lazyViewPager is ever created, chosen by
        // Configure.isEasyOutMomery(). Every later use tests the same flag, so the flag must
        // not change while this page is alive or the code would work on the pager that is null.
        if (Configure.isEasyOutMomery()) {
            lazyViewPager = new LazyViewPager(context);
            // Both branches build the adapter with 0 and the index from setData; setFocus in
            // updatePagerAdapter later picks the category and the page count.
            pagerAdapter = new TemplatePagerAdapter(context, 0, index, itemListener, openCloseListener);
            // Page changes on either pager type end in selectPageIndex, which keeps the icons,
            // loadable and pagerIndex in step with swipes.
            lazyViewPager.setOnPageChangeListener(new LazyOnPageChangeListener());
            lazyViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
            lazyViewPager.setAdapter(pagerAdapter);
            pagerContainer.addView(lazyViewPager, layoutParams);
        } else {
            viewPager = new ViewPager(context);
            pagerAdapter = new TemplatePagerAdapter(context, 0, index, itemListener, openCloseListener);
            viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
            viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
            viewPager.setAdapter(pagerAdapter);
            pagerContainer.addView(viewPager, layoutParams);
        }
    }

    /**
     * The strip is categoryItemHeight + smallMargin tall and pinned to the bottom of
     * pagerContainer over the pager; setContent hands the bar to the elastic scroll view.
     */
    private void initCategoryBar() {
        categoryScroll = new ElasticHorizontalScrollView(context);
        categoryScroll.setHorizontalScrollBarEnabled(false);
        categoryScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
        categoryScroll.setBackgroundResource(R.drawable.iconbackground);

        categoryBar = new LinearLayout(context);
        categoryBar.setOrientation(LinearLayout.HORIZONTAL);
        initCategoryButtons();
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, categoryItemHeight + smallMargin);
        categoryScroll.addView(categoryBar, layoutParams);
        categoryScroll.setContent(categoryBar);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, categoryItemHeight + smallMargin);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pagerContainer.addView(categoryScroll, layoutParams);
    }

    public void initCategoryButtons() {
        // Gap so that about five and a half buttons fit across: for a 720-pixel screen and a
        // 120-pixel button, (720 - 660) / 6 gives a 10-pixel margin.
        int margin = (int) ((float) (Utils.getScreenWidth() - categoryItemHeight * 5.5) / 6);
        TemplateCategoryView categoryView;
        LinearLayout.LayoutParams params;
        for (int i = 0; i < normalCategoryIcons.length; i++) {
            categoryView = new TemplateCategoryView(context);
            categoryView.setImageResource(normalCategoryIcons[i]);
            categoryView.setBackgroundResource(R.drawable.choosetemplatebutbg);
            // The id offset equals the list index, which the tap handler and
            // onSelectPureTemplateEvent rely on.
            categoryView.setId(0x1002 + i);
            categoryView.setTextColor(0xfff5808e);
            categoryView.setText(categoryNames[i]);
            categoryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
            categoryView.setOnClickListener(categoryClickListener);
            params = new LinearLayout.LayoutParams(categoryItemWidth, categoryItemHeight);
            // Only the first button gets a left margin, so each gap between buttons is a single
            // right margin.
            if (i == 0) {
                params.leftMargin = margin;
            }
            params.rightMargin = margin;
            params.bottomMargin = smallMargin;
            categoryBar.addView(categoryView, params);
            categoryViews.add(categoryView);
        }
        // Registers after categoryViews is full, so a sticky SelectPureTemplate delivered during
        // register finds button 0. The guard stops a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Sticky and delivered on the main thread. It hides the first category button, removes the
     * sticky event so a later registration does not receive it again, and posts a sticky
     * ToMaterialRepo for other subscribers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onSelectPureTemplateEvent(ReselectTemplateEventBus.SelectPureTemplate notifyMsg) {
        PLog.tag("ReselectTemplateEventBus").log("receive SelectPureTemplate event");
        categoryViews.get(0).setVisibility(GONE);
        EventBus.getDefault().removeStickyEvent(notifyMsg);
        EventBus.getDefault().postSticky(new ReselectTemplateEventBus.ToMaterialRepo());
    }

    /**
     * Removes the sticky BackToTemplateList event and posts a sticky RetoMaterialRepo in its
     * place; this page's views are not touched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onBackToTemplateListEvent(ReselectTemplateEventBus.BackToTemplateList notifyMsg) {
        PLog.tag("ReselectTemplateEventBus").log("receive BackToTemplateList event");
        EventBus.getDefault().removeStickyEvent(notifyMsg);
        EventBus.getDefault().postSticky(new ReselectTemplateEventBus.RetoMaterialRepo());
    }

    /**
     * Maps pager page 0 to the 9:16 state and page 1 to the 1:1 state; any other position leaves
     * everything unchanged.
     */
    private void selectPageIndex(int position) {
        if (position == 0) {
            setProportionView(icon916);
            loadable = true;
            isFirstRatio = true;
            pagerIndex = 0;

        } else if (position == 1) {
            setProportionView(icon11);
            loadable = false;
            isFirstRatio = false;
            pagerIndex = 1;
        }
    }

    /**
     * Changes icons only for categories with two proportions; category 5 uses vertical and
     * horizontal postcard icons instead of the 9:16 and 1:1 shapes. Passing icon916 selects the
     * left toggle, and any other view selects the right one. Every call ends by hiding the red
     * point.
     */
    private void setProportionView(ImageView view) {
        if (CategoryHelper.isDualProportion(category)) {
            if (category != 5) {
                if (view == icon916) {
                    icon916.setImageResource(R.drawable.shape9_16_hover);
                    icon11.setImageResource(R.drawable.shape1_1);
                    selectedLine916.setVisibility(VISIBLE);
                    selectedLine11.setVisibility(INVISIBLE);
                    // Reuses the badge's existing params; category 5 uses a 24-unit top margin
                    // instead of 19.
                    layoutParams = (RelativeLayout.LayoutParams) redPoint.getLayoutParams();
                    layoutParams.topMargin = Utils.scaleSize(19);
                    layoutParams.rightMargin = Utils.scaleSize(4);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    redPoint.setLayoutParams(layoutParams);
                } else {
                    icon916.setImageResource(R.drawable.shape9_16);
                    icon11.setImageResource(R.drawable.shape1_1_hover);
                    selectedLine916.setVisibility(INVISIBLE);
                    selectedLine11.setVisibility(VISIBLE);
                }
            } else {
                if (view == icon916) {
                    icon916.setImageResource(R.drawable.choose_template_vertical_postcards_but_hover);
                    icon11.setImageResource(R.drawable.choose_template_horizontal_postcards_but);
                    selectedLine916.setVisibility(VISIBLE);
                    selectedLine11.setVisibility(INVISIBLE);
                    layoutParams = (RelativeLayout.LayoutParams) redPoint.getLayoutParams();
                    layoutParams.topMargin = Utils.scaleSize(24);
                    layoutParams.rightMargin = Utils.scaleSize(4);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    redPoint.setLayoutParams(layoutParams);
                } else {
                    icon916.setImageResource(R.drawable.choose_template_vertical_postcards_but);
                    icon11.setImageResource(R.drawable.choose_template_horizontal_postcards_but_hover);
                    selectedLine916.setVisibility(INVISIBLE);
                    selectedLine11.setVisibility(VISIBLE);
                }
            }
        }
        hideRedPoint();
    }

    private void hideRedPoint() {
        redPoint.setVisibility(GONE);
    }

    /**
     * For categories 6 and 7 the draft entry gives way to the clear button. The history or
     * favourite list fetched below only decides whether that button stays visible; the pager
     * content comes from the adapter.
     */
    public void getTemplatePreviews() {
        if (category == 7 || 6 == category) {
            ratioContainer.setVisibility(VISIBLE);
            draftLayout.setVisibility(GONE);
            clearButton.setVisibility(VISIBLE);
        } else {
            // ratioContainer is visible in both branches; updatePagerAdapter hides the two toggles
            // inside it when the category has a single proportion.
            ratioContainer.setVisibility(VISIBLE);
            draftLayout.setVisibility(VISIBLE);
            clearButton.setVisibility(GONE);
        }
        updatePagerAdapter();
        List<TemplatePreview> previews = null;
        if (category == 7) {
            // A index of zero or less means no filter.
            if (index <= 0) {
                previews = HistoryManager.getHistory();
            } else {
                previews = HistoryManager.getHistoryOfSubtype(index);
            }
        } else if (category == 6) {
            // A guest on category 6 gets a toast, and previews stays null, so the clear button is
            // hidden.
            if (!Configure.isLoggedIn()) {
                Toast.makeText(context, "您还未登录哦", Toast.LENGTH_SHORT).show();
            } else {
                FavouriteManager.sync();
                if (index <= 0) {
                    previews = FavouriteManager.getFavourites();
                } else {
                    previews = FavouriteManager.getFavouritesOfGroup(index);
                }
            }
        }
        // A null or empty list hides the clear button, so for every category other than 6 and 7 it
        // ends up GONE.
        if (previews != null && previews.size() > 0) {
            clearButton.setVisibility(VISIBLE);
        } else {
            clearButton.setVisibility(GONE);
        }
    }

    /**
     * Uses 2 pages for two-proportion categories and 1 otherwise, showing the ratio toggles only
     * in the two-page case. Selection, offsets and focus go to the adapter before
     * notifyDataSetChanged, then the pager moves to pagerIndex and the strip scrolls to the
     * selected button.
     */
    private void updatePagerAdapter() {
        if (pagerAdapter != null) {
            int pagerCount = 1;
            if (CategoryHelper.isDualProportion(category)) {
                pagerCount = 2;
                ratio916Layout.setVisibility(VISIBLE);
                ratio11Layout.setVisibility(VISIBLE);
                selectedLine916.setVisibility(VISIBLE);
                selectedLine11.setVisibility(INVISIBLE);
            } else {
                ratio916Layout.setVisibility(GONE);
                ratio11Layout.setVisibility(GONE);
            }
            if (openMode) {
                pagerAdapter.setPageOpenMode(true);
            }
            pagerAdapter.setSelectedPreview(currSelTemplatePreview);
            pagerAdapter.setSelectionsAndOffsets(curSelects, curOffsets);
            pagerAdapter.setFocus(subCategory, pagerCount);
            pagerAdapter.notifyDataSetChanged();

            // The lazy pager gets the adapter set again and notified before the page change, while
            // the plain ViewPager keeps the adapter it already has.
            if (Configure.isEasyOutMomery()) {
                if (lazyViewPager != null) {
                    lazyViewPager.setAdapter(pagerAdapter);
                    pagerAdapter.notifyDataSetChanged();
                    lazyViewPager.setCurrentItem(pagerIndex);
                }
            } else {
                if (viewPager != null) {
                    viewPager.setCurrentItem(pagerIndex);
                }
            }
            scrollToSelectedCategory();
        }
    }

    /**
     * Passed to the adapter and the draft page. canOpen removes the screenshot background and
     * returns false. canClose restores a fresh screenshot, reloads the current pager page and
     * returns true.
     */
    public OpenCloseListener openCloseListener = new OpenCloseListener() {
        @Override
        public boolean canOpen() {
            ViewCompat.setBackground(pageLayout, null);
            return false;
        }

        @Override
        public boolean canClose() {
            Bitmap screenShot = Utils.getPageBackground(context);
            ViewCompat.setBackground(pageLayout, new BitmapDrawable(screenShot));
            if (pagerAdapter != null) {
                pagerAdapter.reloadPage(pagerIndex);
            }
            return true;
        }
    };

    private void scrollToSelectedCategory() {
        // 让选中的分类按钮滚动到屏幕中间
        final int target = selectedCategoryView.getLeft() + selectedCategoryView.getWidth() / 2 - Utils.getScreenWidth() / 2;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                categoryScroll.smoothScrollTo(target, 0);
            }
        }, 10);
    }

    /**
     * Slides pageLayout up from one screen height below over 150 ms. It becomes visible when the
     * slide starts, and its end starts slideInCategoryBar, so the strip only moves once the page
     * has landed.
     */
    private void slideInContent() {
        TranslateAnimation manager = new TranslateAnimation(0, 0, Utils.screenHeight, 0);
        manager.setDuration(150L);
        manager.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                pageLayout.setVisibility(VISIBLE);
                pagerContainer.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // clearAnimation at the end drops the fill-after transform; since the slide ends
                // at offset 0, the page stays where it is.
                pageLayout.clearAnimation();
                slideInCategoryBar();
            }
        });
        manager.setFillAfter(true);
        pageLayout.startAnimation(manager);
    }

    /**
     * Slides the category strip up from its own height below over 150 ms and makes it visible at
     * the start.
     */
    private void slideInCategoryBar() {
        TranslateAnimation manager = new TranslateAnimation(0, 0, categoryItemHeight + smallMargin, 0);
        manager.setDuration(150L);
        manager.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                categoryBar.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                categoryBar.clearAnimation();
                // 只在首次显示时执行一次
                if (category == 0) {
                    // This runs only when category is 0 and only on the first show. The flag
                    // is marked inside the runnable, 300 ms after the bar lands.
                    if (Configure.isHelpFlagMissing("viewpageshow")) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Configure.addHelpFlag("viewpageshow");
                                if (Configure.isEasyOutMomery()) {
                                    if (lazyViewPager != null) {
                                        lazyViewPager.setCurrentItem(0, true);
                                    }
                                } else {
                                    if (viewPager != null) {
                                        viewPager.setCurrentItem(0, true);
                                    }
                                }
                            }
                        }, 300);
                    }
                }
            }
        });
        manager.setFillAfter(true);
        categoryBar.startAnimation(manager);
    }

    /**
     * Nothing to restore; all state is rebuilt in setData.
     */
    @Override
    public void onRestore() {
    }

    /**
     * Releases views first. In openMode it then writes the chosen category and loadable into the
     * cached arguments from getPageArgs(7), which must hold exactly nine entries, or it shows an
     * error toast instead. Finally it clears the Fresco memory cache, ends page statistics and
     * unregisters from EventBus.
     */
    @Override
    public void onClose() {
        releaseResources();
        if (openMode) {
            Object[] cache = MainActivity.instance.getPageArgs(7);
            if (cache != null && cache.length == 9) {
                // Slot 0 gets the category mapped from subCategory and slot 6 gets loadable; the
                // same pair is also written to Configure before Configure.clearAll runs.
                cache[0] = PreviewCategoryMapper.getCategory(subCategory);
                cache[6] = loadable;
                Configure.setModelTheme(PreviewCategoryMapper.getCategory(subCategory));
                Configure.setModelIsVertical(loadable);
                Configure.clearAll();
            } else {
                Toast.makeText(context, "关闭页面时数据有误", Toast.LENGTH_LONG).show();
            }
        }
        FrescoConfig.clearMemoryCache();
        ThirdStatistics.onPageEnd(context, "模板分类首页");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        System.gc();
    }

    /**
     * Removes backgrounds and listeners, empties the category strip, detaches the adapter from
     * whichever pager exists and has the adapter release everything. It reads these views without
     * null checks, so setData must have built them.
     */
    public void releaseResources() {
        ViewCompat.setBackground(this, null);
        ViewCompat.setBackground(pageLayout, null);
        icon916.setOnClickListener(null);
        icon11.setOnClickListener(null);
        backButton.setOnClickListener(null);
        int count = categoryBar.getChildCount();
        for (int i = 0; i < count; i++) {
            ((TemplateCategoryView) categoryBar.getChildAt(i)).setOnClickListener(null);
        }
        categoryBar.removeAllViews();
        if (Configure.isEasyOutMomery()) {
            if (lazyViewPager != null) {
                lazyViewPager.setAdapter(null);
                lazyViewPager.removeAllViews();
                lazyViewPager.destroyDrawingCache();
            }
        } else {
            if (viewPager != null) {
                viewPager.setAdapter(null);
                viewPager.removeAllViews();
                viewPager.destroyDrawingCache();
            }
        }
        if (pagerAdapter != null) {
            pagerAdapter.releaseAll();
        }
    }

    /**
     * In openMode back is always refused and returns false. Otherwise the first call starts the
     * exit slide and returns true, and calls made while animating return true without starting
     * another slide. When the slide ends, backEnabled becomes false, so the onBackPressed it
     * triggers returns false here without animating.
     */
    @Override
    public boolean handleBack() {
        if (openMode) {
            backEnabled = false;
        }
        if (backEnabled && !animating) {
            translateOutAndExit(pageLayout, 256L, 0, 0, 0, Utils.screenHeight);
        }
        return backEnabled;
    }

    /**
     * Runs the given translation, sets animating while it plays, then clears the animation,
     * disables back and calls onBackPressed again so the host can close the page.
     */
    public void translateOutAndExit(final View view, long duration, float fromX, float toX, float fromY, float toY) {
        TranslateAnimation manager = new TranslateAnimation(fromX, toX, fromY, toY);
        manager.setDuration(duration);
        manager.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                backEnabled = false;
                animating = false;
                MainActivity.instance.onBackPressed();
            }
        });
        manager.setFillAfter(true);
        view.startAnimation(manager);
    }

    /**
     * Reloads every pager page among 0 and 1 except the one shown, so the visible page does not
     * flicker.
     */
    @Override
    public boolean onActivityStarted() {
        if (pagerAdapter != null) {
            for (int i = 0; i < 2; i++) {
                if (i != pagerIndex) {
                    pagerAdapter.reloadPage(i);
                }
            }
        }
        return false;
    }

    /**
     * Refreshes the draft badge from the stored count alone and attaches the draft listener again,
     * since tapping the draft entry removed it.
     */
    @Override
    public boolean onActivityResumed() {
        if (draftCountView != null) {
            //获取草稿箱数目
            if (Configure.getDraftCount() > 0) {
                draftCountView.setVisibility(VISIBLE);
                draftCountView.setText("" + Configure.getDraftCount());
            } else {
                draftCountView.setVisibility(INVISIBLE);
                draftCountView.setText("");
            }
        }
        if (draftLayout != null) {
            draftLayout.setOnClickListener(mainClickListener);
        }
        if (pagerAdapter != null) {
            // needRefresh is cleared here and triggers no reload.
            if (needRefresh) {
                needRefresh = false;
            }
        }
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
        // Frees Fresco's memory cache when the activity is destroyed, as onClose also does.
        FrescoConfig.clearMemoryCache();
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

    /**
     * Listener for the plain ViewPager; only onPageSelected does anything, passing the new page to
     * selectPageIndex.
     */
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            selectPageIndex(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    }

    /**
     * Listener for LazyViewPager, mirroring MyOnPageChangeListener so that both pager types update
     * the same ratio state.
     */
    private class LazyOnPageChangeListener implements LazyViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            selectPageIndex(arg0);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }
}
