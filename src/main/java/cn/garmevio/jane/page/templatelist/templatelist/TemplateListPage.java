/*
 * Builds a full-screen template picker: a top bar with vertical/square proportion toggles, back,
 * draft, clear and a hidden debug tap area, a pager of template preview pages, and a horizontal
 * bar of thirteen category buttons. Callers use create, openNew or reopen and then setData, which
 * builds every view, highlights the chosen category and calls getTemplatePreviews, which hands the
 * selection state to TemplatePagerAdapter through refreshPager. Category taps, pager swipes and
 * EventBus events update the shared fields categoryIndex, templateCategory, proportionIndex and
 * the static lastCategoryIndex, currentTheme and portraitSelected before reloading. onClose
 * releases views, writes choices back to page args and Configure, and unregisters from EventBus.
 */
package cn.garmevio.jane.page.templatelist.templatelist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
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

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.config.FrescoConfig;
import cn.garmevio.data.JaneDataSyncedEvent;
import cn.garmevio.data.PreviewCategoryMapper;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.wrapper.FavouriteManager;
import cn.garmevio.data.wrapper.HistoryManager;
import cn.garmevio.data.wrapper.TemplateManager;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.anim.SimpleAnimationListener;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.common.widget.EffectiveImageButton;
import cn.garmevio.jane.common.widget.ElasticHorizontalScrollView;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.draft.staticstates.DraftGlobalData;
import cn.garmevio.jane.draft.widget.DraftListPage;
import cn.garmevio.jane.event.ReselectTemplateEventBus;
import cn.garmevio.jane.page.OnPageListener;
import cn.garmevio.jane.page.templatelist.OnThumbItemViewListener;
import cn.garmevio.jane.page.templatelist.TemplateOperateTipsPage;
import cn.garmevio.jane.page.templatelist.ThumbInfo;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.pageframework.PageActivity;
import cn.garmevio.pageframework.simplepage.SimpleRelativeLayoutPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.userinfo.login.HomeLoginPage;
import cn.garmevio.userinfo.login.OnLoginListener;
import cn.garmevio.widget.CustomDialog;
import cn.garmevio.widget.LazyViewPager;

import com.blankj.utilcode.util.SizeUtils;
import com.cyretro.jane.data.callback.JaneCallbackAdapter;
import com.cyretro.jane.data.config.impl.RedDotConfigurationImpl;
import com.cyretro.jane.data.protheus.CategoryHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 模板列表页
 */

public class TemplateListPage extends SimpleRelativeLayoutPage {

    /**
     * View id of the top bar; the pager layout refers to it in a BELOW rule so the previews start
     * under the bar.
     */
    private static final int topBarId = 0x1000;
    /**
     * Category button ids are the view index plus this offset, and click handling subtracts it
     * again: the button built at index 3 gets id 0x1005, and a tap on it yields categoryIndex 3.
     * All the per-category arrays below are read with that same index.
     */
    private static final int categoryIdOffset = 0x1002;
    /**
     * Id of the draft button layout; the debug tap area is placed LEFT_OF it, so the id must be
     * set before that rule is used.
     */
    private static final int draftButtonId = 0x6002;
    /**
     * Id given to the square proportion icon inside its red-dot container.
     */
    private static final int horizontalProportionId = 0x10022;
    /**
     * Background of the selected category button; categoryBackground is the unselected one, and a
     * selection change swaps the two.
     */
    private static final int categoryHoverBackground = R.drawable.choosetemplatebutbghover;
    private static final int categoryBackground = R.drawable.choosetemplatebutbg;
    /**
     * ARGB text colour of unselected category buttons; the selected button switches to opaque
     * white 0xFFFFFFFF.
     */
    private static final int categoryTextColor = 0xFFF5808E;
    /**
     * Shared by the vertical proportion button, the draft icon and the draft button margins.
     */
    private static final int edgeMargin = Utils.toPx(19);  // 左右间距
    private static final int categoryBottomMargin = Utils.toPx(16); // 类别图标底部间距
    /**
     * Each category button is a fixed categoryWidth by categoryHeight box inside the horizontal
     * bar.
     */
    private static final int categoryWidth = Utils.toPx(120);
    /**
     * Together with categoryBottomMargin this sets the height of the category scroll bar and the
     * start offset of its slide-in animation.
     */
    private static final int categoryHeight = Utils.toPx(120);
    /**
     * Selected-state icons, one per view index. It must keep the same length and order as
     * normalCategoryIcons, categoryStatNames, categoryStatIds and categoryNames, since all are
     * read with the same index.
     */
    private static final int[] selectedCategoryIcons = {
            R.drawable.ic_template_category_video_selected,
            R.drawable.ic_template_category_simple_selected,
            R.drawable.ic_template_category_memo_selected,
            R.drawable.ic_template_category_seamless_selected,
            R.drawable.ic_template_category_layout_selected,
            R.drawable.ic_template_category_lock_screen_selected,
            R.drawable.ic_template_category_collage_selected,
            R.drawable.ic_template_category_cover_selected,
            R.drawable.ic_template_category_postcard_selected,
            R.drawable.ic_template_category_business_car_selected,
            R.drawable.ic_template_category_long_collage_selected,
            R.drawable.ic_template_category_favorite_selected,
            R.drawable.ic_template_category_history_selected
    };
    /**
     * Unselected icons; its length drives the loop in initCategories, so it fixes how many
     * category buttons exist.
     */
    private static final int[] normalCategoryIcons = {
            R.drawable.ic_template_category_video_normal,
            R.drawable.ic_template_category_simple_normal,
            R.drawable.ic_template_category_memo_normal,
            R.drawable.ic_template_category_seamless_normal,
            R.drawable.ic_template_category_layout_normal,
            R.drawable.ic_template_category_lock_screen_normal,
            R.drawable.ic_template_category_collage_normal,
            R.drawable.ic_template_category_cover_normal,
            R.drawable.ic_template_category_postcard_normal,
            R.drawable.ic_template_category_business_car_normal,
            R.drawable.ic_template_category_long_collage_normal,
            R.drawable.ic_template_category_favorite_normal,
            R.drawable.ic_template_category_history_normal
    };
    /**
     * Event names passed to TongJi.trackEvent when the category at the same index is tapped.
     */
    private static final String[] categoryStatNames = {
            "选视频模板入口",
            "选模板界面----简约",
            "选模板界面----便签",
            "选模板界面----无缝",
            "选模板界面----布局",
            "选模板界面----锁屏",
            "选模板界面----拼接",
            "选模板界面----封面",
            "选模板界面----名片",
            "选模板界面----明信片",
            "长图入口",
            "选模板界面----最爱",
            "选模板界面----历史"
    };
    /**
     * String resource ids passed to TongJi.godpolicy.trackClickById for the category at the same
     * index.
     */
    private static final int[] categoryStatIds = {
            R.string.模板列表_模板列表页_主页面_视频,
            R.string.模板列表_模板列表页_主页面_简约,
            R.string.模板列表_模板列表页_主页面_便签,
            R.string.模板列表_模板列表页_主页面_无缝,
            R.string.模板列表_模板列表页_主页面_布局,
            R.string.模板列表_模板列表页_主页面_锁屏,
            R.string.模板列表_模板列表页_主页面_拼接,
            R.string.模板列表_模板列表页_主页面_封面,
            R.string.模板列表_模板列表页_主页面_名片,
            R.string.模板列表_模板列表页_主页面_明信片,
            R.string.模板列表_模板列表页_主页面_长图,
            R.string.模板列表_模板列表页_主页面_最爱,
            R.string.模板列表_模板列表页_主页面_历史
    };
    /**
     * Static, so every instance shares it; the constructor and onActivityResumed set it back to
     * false.
     */
    public static boolean pendingRefresh = false;
    /**
     * Static copy of the proportion choice: setProportionIndex sets it true for page 0 and false
     * for page 1.
     */
    public static boolean portraitSelected = true;
    /**
     * 记录上一次选择的模板类别下标
     * 注意：类别 0 代表视频，1 代表简约，... 详见 {@link #normalCategoryIcons}
     */
    public static int lastCategoryIndex = 0;

    // views
    private RelativeLayout topBar;
    private RelativeLayout contentLayout;   // 内容视图
    /**
     * Scratch layout params reused throughout the init methods; each assignment replaces the
     * previous one before it is passed to addView, and setProportionView reuses it for the red
     * dot's params.
     */
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Holds the pager and, pinned to its bottom, the category scroll bar.
     */
    private RelativeLayout pagerLayout;
    private EffectiveImageButton backButton;   // 返回
    private LinearLayout categoryContainer;
    /**
     * Only one of viewPager and lazyViewPager is built, chosen by Configure.isEasyOutMomery();
     * code that touches either checks the same flag or tests for null.
     */
    private ViewPager viewPager;
    private LazyViewPager lazyViewPager;
    /**
     * Holds both proportion buttons; getTemplatePreviews keeps it visible for every category, and
     * refreshPager hides the buttons inside it instead.
     */
    private RelativeLayout proportionLayout;
    private RelativeLayout verticalProportionButton;
    private ImageView verticalProportionIcon;
    // 纵向图标下面的线
    private ImageView verticalSelectedLine;
    // 方形视频
    private RelativeLayout squareProportionButton;
    // 比例按钮红点
    private ImageView proportionRedDot;
    private ImageView squareProportionIcon;
    private ImageView squareSelectedLine;

    /**
     * Scrolls the category buttons; scrollToSelectedCategory centres the selected one in it.
     */
    private ElasticHorizontalScrollView categoryScrollView;
    /**
     * Shown only for categories 6 and 7, and only when their list is non-empty.
     */
    private EffectiveImageButton clearButton;
    private RelativeLayout draftButtonLayout;
    /**
     * Badge with the number of entries in DraftGlobalData.draftInitializeBeans; invisible when
     * there are none.
     */
    private TextView draftCountView;
    /**
     * Image view with no image set, so it works as an invisible tap area that toggles debug mode.
     */
    private ImageView debugTrigger;

    /**
     * One adapter shared by whichever pager was built; refreshPager pushes the selection state
     * into it.
     */
    private TemplatePagerAdapter pagerAdapter;
    /**
     * Currently highlighted category button; categoryClickListener compares the tapped view with
     * it to ignore taps on the active category.
     */
    private TemplateCategoryView selectedCategoryView;

    /**
     * Localised labels per view index, resolved once when the instance is created.
     */
    private String[] categoryNames = {
            ChangeLanguageHelper.getString(R.string.modellistpage_video),
            ChangeLanguageHelper.getString(R.string.modellistpage_simple),
            ChangeLanguageHelper.getString(R.string.modellistpage_memo),
            ChangeLanguageHelper.getString(R.string.modellistpage_seamless),
            ChangeLanguageHelper.getString(R.string.modellistpage_layout),
            ChangeLanguageHelper.getString(R.string.modellistpage_lock_screen),
            ChangeLanguageHelper.getString(R.string.modellistpage_collage),
            ChangeLanguageHelper.getString(R.string.modellistpage_cover),
            ChangeLanguageHelper.getString(R.string.modellistpage_postcard),
            ChangeLanguageHelper.getString(R.string.modellistpage_business_card),
            ChangeLanguageHelper.getString(R.string.modellistpage_long_collage),
            ChangeLanguageHelper.getString(R.string.modellistpage_favourite),
            ChangeLanguageHelper.getString(R.string.modellistpage_history)
    };
    protected int categoryIndex = 0; // 选中类别在底部条目中的下标
    protected int templateCategory = 11;    // 模板类型
    /** The category the page shows, for the list items and the drafts; they set pendingRefresh on a change in it. */
    public static int currentTheme = 11;
    protected boolean verticalMode = true;  // 默认纵向
    protected Context context;
    /**
     * Preview to preselect in the pager; set by openNew and reopen and cleared when the category
     * changes.
     */
    protected TemplatePreview selectedPreview;
    protected int pageCursor = 0; // 页码游标

    /**
     * Passed on to DraftListPage when the draft button opens it.
     */
    protected boolean externalSource = false;

    /**
     * Runs every delayed UI step on this page; onClose removes all its pending callbacks, so a
     * delayed scroll, tip or click never runs after the page closes.
     */
    protected Handler uiHandler = new Handler();

    /**
     * True only for a page built by reopen: it skips the entry animation, puts the adapter in open
     * mode, makes handleBack return false at once and makes onClose write the choices back.
     */
    private boolean openByOpen = false;
    /**
     * Pager page in view: 0 holds vertical templates, 1 square ones.
     */
    private int proportionIndex = 0;

    // 当前预览图列表选择的 item 的位置列表
    private int[] selectedPosition = {0, 0};
    // 当前预览图列表的 offset 列表
    private int[] selectedOffset = {0, 0};

    /**
     * Taps on debugTrigger since the last toggle.
     */
    private int debugClickCount = 0;

    /**
     * Outside listener; the pager listener built in initPager forwards calls to it and skips them
     * while it is null.
     */
    protected OnThumbItemViewListener thumbListener;

    // 被其他页面覆盖时释放背景，回到本页时恢复背景并重新加载当前页
    public OnPageListener pageListener = new OnPageListener() {
        @Override
        public boolean canGoBack() {
            // The background bitmap is dropped while another page covers this one. canClose
            // creates it again and reloads the current proportion page.
            ViewCompat.setBackground(contentLayout, null);
            return false;
        }

        @Override
        public boolean canClose() {
            // Reloads only the page at proportionIndex, the one in view, after the background is
            // rebuilt.
            Bitmap background = Utils.getBackgroundBitmap(context);
            ViewCompat.setBackground(contentLayout, new BitmapDrawable(background));
            if (pagerAdapter != null) {
                pagerAdapter.reloadPage(proportionIndex);
            }
            return true;
        }
    };

    /**
     * Builds a bare page; setData must still run before it shows anything, since setData builds
     * every view.
     */
    public static TemplateListPage create(Context context) {
        return new TemplateListPage(context);
    }

    /**
     * Opens page slot 7 through the activity, marks it as reopened, configures it and stores nine
     * page args that onClose later updates.
     */
    public static void reopen(PageActivity activity, TemplatePreview preview, int category, int pageCursor, OnThumbItemViewListener listener, boolean external) {
        TemplateListPage page = (TemplateListPage) activity.openPage(7, true);
        page.setOpenByOpen(true);

        boolean isVertical;
        // With a preview, its own orientation decides and the category passes through unchanged.
        // Without one, category 6 while logged out and -1 both become 11, while for example 3
        // stays 3, and Configure supplies the orientation and saved grid positions.
        if (preview != null) {
            page.setCurrSelectedTemplatePreview(preview);
            isVertical = preview.isVertical();
        } else {
            // 收藏页未登录或类别无效时打开默认类别
            category = (6 == category && !Configure.isLoggedIn())
                    || -1 == category ? 11 : category;

            isVertical = Configure.isModelVertical();

            // Saved selected item and offset for grid 0 and grid 1, later handed to the adapter by
            // refreshPager.
            page.setCurrSelectedAndOffsetArr(new int[]{
                            Configure.getGridCurseItem0(),
                            Configure.getGridCurseItem1()
                    },
                    new int[]{Configure.getGridCurOffset0(),
                            Configure.getGridCurOffset1()});
        }
        // Has to come after the setters above, because setData builds the views and refreshPager
        // reads selectedPreview and the position arrays.
        page.setData(category, isVertical, pageCursor, listener, external);

        // Nine slots; onClose checks that length and then overwrites slot 0 with the category and
        // slot 6 with the vertical flag.
        activity.putPageArgs(7,
                new Object[]{
                        category,       // 模板类型
                        null,
                        pageCursor,     // 游标
                        listener,       // listener
                        external,       // external
                        preview,
                        true,           // openByOpen
                        new int[]{0, 0},
                        new int[]{0, 0}
                });
    }

    // 新建一个模板列表页并显示
    public static void openNew(PageActivity activity, TemplatePreview preview, int category, int pageCursor, OnThumbItemViewListener listener, boolean external) {
        // Unlike reopen, the page is shown as an overlay and openByOpen stays false, so setData
        // plays the slide-in animation.
        TemplateListPage page = new TemplateListPage(activity);
        activity.showOverlay(page);
        boolean isVertical = true;
        if (preview != null) {
            // Records the preview id in TemplateManager; onClose resets it to an empty string.
            TemplateManager.lastTemplateId = preview.getPreviewId();
            page.setCurrSelectedTemplatePreview(preview);
            // Category 15 is always vertical; otherwise the preview decides. With no preview the
            // page starts vertical.
            isVertical = category == 15 || preview.isVertical() ? true : false;
        }
        page.setData(category, isVertical, pageCursor, listener, external);
    }

    public TemplateListPage(Context context) {
        super(context);

        this.context = context;
        // Each new page resets the static refresh flag and the draft-ready flag; the template list
        // key is cleared unless drafts were just updated.
        pendingRefresh = false;
        DraftGlobalData.isDraftReady = false;
        if (!DraftGlobalData.isDraftUpdated) {
            DraftGlobalData.templateListKey = null;
        }
        // Starts page-time statistics; onClose ends them under the same name.
        ThirdStatistics.onPageStart(this.context, "模板分类首页");
        TongJi.godpolicy.trackScreenView(R.string.页面_模板列表_模板列表页_主页面, this.context);
    }

    public void setCurrSelectedTemplatePreview(TemplatePreview preview) {
        this.selectedPreview = preview;
    }

    /**
     * 顶部栏点击监听
     */
    private View.OnClickListener topBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 返回
            if (v == backButton) {
                // Branches match the tapped view by identity. setData also calls this method
                // directly with a proportion button to apply the starting proportion.
                TongJi.godpolicy.trackClickById(R.string.模板列表_模板列表页_主页面_返回, context);
                // Detaching the listener first stops a second tap from firing another back press
                // while the page closes.
                backButton.setOnClickListener(null);
                MainActivity.instance.onBackPressed();
            } else if (v == draftButtonLayout) {
                TongJi.godpolicy.trackClickById(R.string.模板列表_模板列表页_主页面_草稿箱, context);
                // Detached so repeated taps cannot stack several draft pages; onActivityResumed
                // attaches it again.
                draftButtonLayout.setOnClickListener(null);
                // The draft page gets this page's cursor, source flag, outside listener and
                // pageListener.
                DraftListPage draftListPage = new DraftListPage(context, pageCursor, externalSource, thumbListener, pageListener);
                MainActivity.instance.showOverlay(draftListPage);
            } else if (v == clearButton) {
                TongJi.godpolicy.trackClickById(R.string.模板列表_模板列表页_模板操作_清空模板, context);
                List<TemplatePreview> data = null;
                // Only history (7) and favourites (6) can be cleared; for other categories data
                // stays null and no dialog appears.
                if (7 == templateCategory) {
                    data = HistoryManager.getHistory();
                } else if (6 == templateCategory) {
                    data = FavouriteManager.getFavourites();
                }
                // The dialog appears only when the list has entries, with a screen capture from
                // ScreenCutUtils as its backdrop and a prompt matching the list being cleared.
                if (data != null && data.size() > 0) {
                    Bitmap blurBitmap = ScreenCutUtils.captureThumbnailEighth((Activity) context);
                    String content = 7 == templateCategory ? ChangeLanguageHelper.getString(R.string.modellistpage_clear_history) : ChangeLanguageHelper.getString(R.string.modellistpage_clear_favourite);
                    CustomDialog dialog = new CustomDialog(context, blurBitmap, content, ChangeLanguageHelper.getString(R.string.modellistpage_cancel), ChangeLanguageHelper.getString(R.string.modellistpage_clear), new CustomDialog.Listener() {
                        @Override
                        public void onCancel() {
                            if (7 == templateCategory) {
                                if (HistoryManager.clearCache()) {
                                    getTemplatePreviews();
                                }
                            } else if (6 == templateCategory) {
                                if (FavouriteManager.clearFavourites()) {
                                    getTemplatePreviews();
                                }
                            }
                        }

                        @Override
                        public void onConfirm() {
                        }
                    });
                    MainActivity.instance.showOverlay(dialog);
                }
            }
            // 切换纵向视频模板
            else if (v == verticalProportionButton) {
                switchToVertical();
            }
            // 切换方形视频模板
            else if (v == squareProportionButton) {
                switchToSquare();
            }
            // debug
            else if (v == debugTrigger) {
                // The count has to exceed 10, so the 11th tap flips the debug flag, restarts the
                // count at 0 and shows a toast with the new state.
                debugClickCount++;
                if (debugClickCount > 10) {
                    Configure.setDebugMode(!Configure.isDebugMode());
                    debugClickCount = 0;
                    invalidate();
                    Toast.makeText(getContext(), Configure.isDebugMode() ? "进入调试状态" : "进入正常状态", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * 切换纵向视频模板
     */
    private void switchToVertical() {
        // Moves whichever pager exists to page 0 with animation and marks the vertical icon; when
        // the page actually changes, the page change listener also runs setProportionIndex(0).
        if (Configure.isEasyOutMomery()) {
            if (lazyViewPager != null) {
                lazyViewPager.setCurrentItem(0, true);
                setProportionView(verticalProportionIcon);
            }
        } else {
            if (viewPager != null) {
                viewPager.setCurrentItem(0, true);
                setProportionView(verticalProportionIcon);
            }
        }
        // Tracked on every call, including the one setData makes during start-up.
        TongJi.godpolicy.trackClickById(R.string.模板列表_模板列表页_模板操作_切换模板比例, context);
    }

    /**
     * 切换方形视频模板
     */
    private void switchToSquare() {
        // Same steps as switchToVertical but for page 1, with the square icon marked after the
        // pager moves.
        if (Configure.isEasyOutMomery()) {
            lazyViewPager.setCurrentItem(1, true);
        } else {
            viewPager.setCurrentItem(1, true);
        }
        setProportionView(squareProportionIcon);
        TongJi.godpolicy.trackClickById(R.string.模板列表_模板列表页_模板操作_切换模板比例, context);
    }

    /**
     * 最爱收藏功能
     *
     * @param view 登录成功后再次点击的类别按钮
     */
    private void setFavorites(final View view) {
        // Syncs favourites and, only on a success code, taps the given category button again after
        // 300 ms; that second tap runs categoryClickListener with the user now logged in, so it
        // gets past the login branch.
        FavouriteManager.sync(new JaneCallbackAdapter() {
            @Override
            public void handleResult(Object data, int callbackType, Bundle extras) {
                if (isSuccessCode(callbackType)) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.performClick();
                        }
                    }, 300);
                }
            }
        });
    }

    /**
     * 模板数据初始化
     */
    public void setData(
            int category,
            boolean isVertical,
            int cursor,
            OnThumbItemViewListener listener,
            boolean external
    ) {
        // 标准化模板类别
        templateCategory = PreviewCategoryMapper.normalizeCategory(category);
        // The normalised category, not the raw argument, is what currentTheme and the view index
        // are taken from.
        currentTheme = templateCategory;
        categoryIndex = PreviewCategoryMapper.getViewIndex(templateCategory);

        verticalMode = isVertical;
        // 页码游标
        pageCursor = cursor;
        thumbListener = listener;

        externalSource = external;

        // Copied to the static field as well, as categoryClickListener does on each change.
        lastCategoryIndex = categoryIndex;

        // Page 0 holds vertical templates and page 1 square ones.
        proportionIndex = isVertical ? 0 : 1;

        // Builds every view; everything below relies on categoryViews and the buttons this call
        // creates.
        initViews();
        // A reopened page appears at once and centres the selected category after 500 ms, once
        // layout has given the buttons positions so getLeft returns a real value.
        if (openByOpen) {
            contentLayout.setVisibility(View.VISIBLE);
            pagerLayout.setVisibility(View.VISIBLE);
            categoryContainer.setVisibility(View.VISIBLE);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToSelectedCategory();
                }
            }, 500);
        } else {
            // Otherwise the content stays invisible until the start callback of animateContentIn
            // shows it.
            contentLayout.setVisibility(View.INVISIBLE);
            // 入场动画
            animateContentIn();
        }

        // categoryViews is filled in view-index order, so this index also lines up with the icon
        // arrays.
        selectedCategoryView = categoryViews.get(categoryIndex);
        if (selectedCategoryView != null) {
            selectedCategoryView.setImageResource(selectedCategoryIcons[categoryIndex]);
            selectedCategoryView.setBackgroundResource(R.drawable.choosetemplatebutbghover);
            selectedCategoryView.setTextColor(0xFFFFFFFF);
        }
        // Sets the top bar buttons for the chosen category and refreshes the pager.
        getTemplatePreviews();

        // Passes a proportion button to the click handler, so the pager lands on the matching page
        // and the icon is marked just as a tap would do.
        topBarClickListener.onClick(isVertical ? verticalProportionButton : squareProportionButton);
        showOperateTipsIfNeeded();
    }

    private void showOperateTipsIfNeeded() {
        // Tips appear at most once per help flag: the flag is added before the delayed post, so
        // later calls find it present. Logged-out users and the categories at view index 0 and 4
        // never see them.
        if (Configure.isLoggedIn()
                && 0 != categoryIndex
                && 4 != categoryIndex
                && Configure.isHelpFlagMissing("popupPage")) {
            Configure.addHelpFlag("popupPage");
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showOperateTips(TemplateOperateTipsPage.Type.LONG_CLICK_TEMPLATE_TIPS);
                }
            }, 50);
        }
    }

    /**
     * Shown only if this page is still on top when the delayed call runs.
     */
    private void showOperateTips(TemplateOperateTipsPage.Type type) {
        if (MainActivity.getInstance().getCurrentPage() instanceof TemplateListPage) {
            new TemplateOperateTipsPage(context).showTips(type);
        }
    }

    public void setOpenByOpen(boolean openedByOpen) {
        this.openByOpen = openedByOpen;
    }

    /**
     * The arrays are stored by reference, not copied; refreshPager hands them to the adapter.
     */
    public void setCurrSelectedAndOffsetArr(int[] selectedPositionArr, int[] selectedOffsetArr) {
        this.selectedPosition = selectedPositionArr;
        this.selectedOffset = selectedOffsetArr;
    }

    private void scrollToSelectedCategory() {
        // Centres the button: its midpoint minus half the screen width. Example: left 600, width
        // 120, screen width 1080 gives 600 + 60 - 540 = 120. The value is computed now and applied
        // 10 ms later.
        final int scrollX = selectedCategoryView.getLeft()
                + selectedCategoryView.getWidth() / 2
                - Utils.getScreenWidth() / 2;
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                categoryScrollView.smoothScrollTo(scrollX, 0);
            }
        }, 10);
    }

    /**
     * 初始化小类相关控件
     */
    private void initViews() {
        // Builds the view tree from scratch; each call makes a new contentLayout and adds it to
        // the page.
        TongJi.trackEvent("选模板界面");
        // 内容视图
        contentLayout = new RelativeLayout(context);

        // The same background that pageListener drops while covered and rebuilds in canClose.
        Bitmap background = Utils.getBackgroundBitmap(context);
        ViewCompat.setBackground(contentLayout, new BitmapDrawable(background));

        // top bar
        topBar = new RelativeLayout(context);
        topBar.setId(topBarId);

        // proportion buttons
        initProportionViews();

        initCancelButton();

        initDraftButton();

        initClearButton();

        // -1 is MATCH_PARENT, so the top bar spans the width at a fixed height of toPx(90).
        layoutParams = new RelativeLayout.LayoutParams(-1, Utils.toPx(90));
        contentLayout.addView(topBar, layoutParams);

        pagerLayout = new RelativeLayout(context);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Placed under the top bar through topBarId, which is set before this rule is used.
        layoutParams.addRule(RelativeLayout.BELOW, topBarId);
        contentLayout.addView(pagerLayout, layoutParams);

        // Needs pagerLayout to exist, since the pager is added to it; the category bar is added
        // afterwards, so it is drawn over the bottom of the pager.
        initPager();

        // 选模板底部条目
        initCategoryBar();

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(contentLayout, layoutParams);
    }

    /**
     * 初始化顶部 proportion views
     */
    private void initProportionViews() {
        proportionLayout = new RelativeLayout(context);

        // vertical
        verticalProportionButton = new RelativeLayout(context);
        verticalProportionButton.setOnClickListener(topBarClickListener);

        verticalProportionIcon = new ImageView(context);
        layoutParams = new LayoutParams(Utils.toPx(56), RelativeLayout.LayoutParams.WRAP_CONTENT);
        verticalProportionButton.addView(verticalProportionIcon, layoutParams);

        verticalSelectedLine = new ImageView(context);
        verticalSelectedLine.setImageResource(R.drawable.img_template_shape_selected_line);
        layoutParams = new RelativeLayout.LayoutParams(Utils.toPx(68), RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = Utils.toPx(72);
        verticalProportionButton.addView(verticalSelectedLine, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(Utils.toPx(56), RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = edgeMargin;
        proportionLayout.addView(verticalProportionButton, layoutParams);


        // square
        squareProportionButton = new RelativeLayout(context);
        squareProportionButton.setOnClickListener(topBarClickListener);

        // The square icon sits in its own container so the red dot can be pinned to that
        // container's top right corner.
        RelativeLayout redDotLayout = new RelativeLayout(context);
        squareProportionIcon = new ImageView(context);
        squareProportionIcon.setId(horizontalProportionId);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        redDotLayout.addView(squareProportionIcon, layoutParams);

        proportionRedDot = new ImageView(getContext());
        proportionRedDot.setImageResource(R.drawable.src_update_redpoint);
        // Starts hidden; hideProportionRedDot hides it again after every proportion change.
        proportionRedDot.setVisibility(View.GONE);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = Utils.toPx(19);
        layoutParams.rightMargin = Utils.toPx(4);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        redDotLayout.addView(proportionRedDot, layoutParams);
        layoutParams = new RelativeLayout.LayoutParams(Utils.toPx(56), RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = Utils.toPx(2);
        squareProportionButton.addView(redDotLayout, layoutParams);

        squareSelectedLine = new ImageView(context);
        squareSelectedLine.setImageResource(R.drawable.img_template_shape_selected_line);
        squareSelectedLine.setVisibility(View.VISIBLE);
        layoutParams = new RelativeLayout.LayoutParams(Utils.toPx(56), RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = Utils.toPx(72);
        squareProportionButton.addView(squareSelectedLine, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(Utils.toPx(56), RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = Utils.toPx(115);
        proportionLayout.addView(squareProportionButton, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        topBar.addView(proportionLayout, layoutParams);

        // Marks vertical as selected to begin with; setData then applies the real choice.
        setProportionView(verticalProportionIcon);
    }

    /*
     * 初始化“取消”相关控件
     */
    private void initCancelButton() {
        // Centred in the top bar.
        backButton = new EffectiveImageButton(context);
        backButton.setButtonImage(R.drawable.cancel, R.drawable.cancel_hover);
        backButton.setOnClickListener(topBarClickListener);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        topBar.addView(backButton, layoutParams);
    }

    /**
     * Builds the draft button from a background button, icon, label and count badge, syncs the
     * badge with the draft list, and also adds the debug tap area that is positioned against
     * draftButtonId.
     */
    public void initDraftButton() {
        draftButtonLayout = new RelativeLayout(context);
        draftButtonLayout.setOnClickListener(topBarClickListener);
        draftButtonLayout.setId(draftButtonId);
        //草稿箱背景
        EffectiveImageButton backBtn = new EffectiveImageButton(context, R.drawable.draft_btn_bg, R.drawable.draft_btn_bg_hover);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        draftButtonLayout.addView(backBtn, layoutParams);
        //草稿箱图标
        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.draft_icon);
        layoutParams = new RelativeLayout.LayoutParams(Utils.toPx(24), Utils.toPx(24));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.topMargin = Utils.toPx(10);
        layoutParams.leftMargin = edgeMargin;
        draftButtonLayout.addView(icon, layoutParams);
        //草稿箱文字
        TextView txt = new TextView(context);
        txt.setText(R.string.draftlistpage2_draftbox);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        txt.setTextColor(Color.WHITE);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.topMargin = Utils.toPx(10);
        layoutParams.rightMargin = edgeMargin + Utils.toPx(2);
        draftButtonLayout.addView(txt, layoutParams);

        //草稿箱红点
        draftCountView = new TextView(context);
        draftCountView.setGravity(Gravity.CENTER);
        draftCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
        draftCountView.setTextColor(Color.WHITE);
        draftCountView.setBackgroundResource(R.drawable.draft_red_icon);
        layoutParams = new RelativeLayout.LayoutParams(Utils.toPx(19), Utils.toPx(19));
        layoutParams.leftMargin = Utils.toPx(32);
        layoutParams.topMargin = Utils.toPx(10);
        draftButtonLayout.addView(draftCountView, layoutParams);

        // 同步已记录的草稿数量
        if (DraftGlobalData.draftInitializeBeans != null &&
                DraftGlobalData.draftInitializeBeans.size() >= 0) {
            // The stored count is replaced by the list size when it is zero or less, or larger
            // than the list: stored 5 with 3 drafts becomes 3, stored 0 becomes 3, stored 2 stays
            // 2.
            if (Configure.getDraftCount() <= 0 ||
                    Configure.getDraftCount() > DraftGlobalData.draftInitializeBeans.size()) {
                Configure.setDraftCount(DraftGlobalData.draftInitializeBeans.size());
            }
        }

        // The badge text is the list size, shown only when the list exists and the stored count is
        // positive.
        if (DraftGlobalData.draftInitializeBeans != null && Configure.getDraftCount() > 0) {
            draftCountView.setVisibility(View.VISIBLE);
            draftCountView.setText(DraftGlobalData.draftInitializeBeans.size() + "");
        } else {
            draftCountView.setVisibility(View.INVISIBLE);
            draftCountView.setText("");
        }

        // Right-aligned in the top bar, the same spot as the clear button; getTemplatePreviews
        // shows only one of the two.
        layoutParams = new RelativeLayout.LayoutParams(Utils.toPx(134), Utils.toPx(63));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.rightMargin = edgeMargin;
        layoutParams.topMargin = Utils.toPx(12);
        topBar.addView(draftButtonLayout, layoutParams);

        // for debugging
        debugTrigger = new ImageView(context);
        debugTrigger.setOnClickListener(topBarClickListener);
        // An 80-unit square with no image, sitting just left of the draft button.
        layoutParams = new LayoutParams(Utils.toPx(80), Utils.toPx(80));
        layoutParams.leftMargin = Utils.toPx(10);
        layoutParams.rightMargin = Utils.toPx(10);
        layoutParams.addRule(RelativeLayout.LEFT_OF, draftButtonId);
        layoutParams.topMargin = Utils.toPx(10);
        topBar.addView(debugTrigger, layoutParams);
    }


    private void initClearButton() {
        clearButton = new EffectiveImageButton(context, R.drawable.clear_icon, R.drawable.clear_icon_hover);
        clearButton.setOnClickListener(topBarClickListener);
        // Hidden until getTemplatePreviews finds a non-empty history or favourites list.
        clearButton.setVisibility(View.GONE);
        layoutParams = new RelativeLayout.LayoutParams(Utils.toPx(64), Utils.toPx(64));
        layoutParams.rightMargin = Utils.toPx(28);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.topMargin = Utils.toPx(10);
        topBar.addView(clearButton, layoutParams);
    }

    /**
     * 初始化模板预览 ViewPager
     */
    private void initPager() {
        // Wraps the outer listener: style, thumb info and click calls are forwarded when it is
        // set, while long clicks are handled here to add the template to favourites.
        OnThumbItemViewListener pageThumbListener = new OnThumbItemViewListener() {
            @Override
            public void onStyleSelected(TemplatePreview selectedPreview, StyleBean styleBean) {
                if (thumbListener != null) {
                    thumbListener.onStyleSelected(selectedPreview, styleBean);
                }
            }

            @Override
            public void onThumbInfoUpdate(TemplatePreview updatePreview, ThumbInfo updateInfo) {
                if (thumbListener != null) {
                    thumbListener.onThumbInfoUpdate(updatePreview, updateInfo);
                }
            }

            @Override
            public void onThumbClick(TemplatePreview singleClickPreview) {
                // 转交给外部的回调
                if (thumbListener != null) {
                    thumbListener.onThumbClick(singleClickPreview);
                }
            }

            @Override
            public void onThumbLongClick(final TemplatePreview preview) {
                TongJi.godpolicy.trackClickById(R.string.模板列表_模板列表页_模板操作_收藏模板, context);
                // Logged-out users first get a login page over a blurred capture of this page; the
                // favourite is then added from its success callback with the same checks as the
                // logged-in branch.
                if (!Configure.isLoggedIn()) {
                    // 未登录时先登录
                    Bitmap bgBitmap = Utils.blur(ScreenCutUtils.captureView(TemplateListPage.this));
                    HomeLoginPage loginPage = new HomeLoginPage(getContext(), bgBitmap, false);
                    loginPage.setOnLoginListener(new OnLoginListener() {
                        @Override
                        public void onLoginSuccess() {
                            // A template already in favourites only gets a toast; otherwise the
                            // network is checked before the add request, and the success tip shows
                            // only on a success code.
                            if (preview.getIsFavourite()) {
                                Toast.makeText(context, ChangeLanguageHelper.getString(R.string.templatelistpage_have_favourite), Toast.LENGTH_SHORT).show();
                            } else if (NetWorkUtils.isNetworkAvailable(context)) {
                                FavouriteManager.addFavourite(preview,
                                        new JaneCallbackAdapter() {
                                            @Override
                                            public void handleResult(Object data, int callbackType, Bundle extras) {
                                                if (isSuccessCode(callbackType)) {
                                                    showOperateTips(TemplateOperateTipsPage.Type.ADD_TEMPLATE_SUCCESS_TIPS);
                                                }
                                            }
                                        });
                            } else {
                                ToastUtils.showToast(getContext(), ChangeLanguageHelper.getString(R.string.network_no_connection_check_network));
                            }
                        }

                        @Override
                        public void onLoginFailed() {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    MainActivity.instance.showOverlayWithTag(loginPage, HomeLoginPage.class.getSimpleName());
                } else if (preview != null) {
                    // 收藏模版
                    if (preview.getIsFavourite()) {
                        Toast.makeText(context, ChangeLanguageHelper.getString(R.string.templatelistpage_have_favourite), Toast.LENGTH_SHORT).show();
                    } else if (NetWorkUtils.isNetworkAvailable(context)) {
                        FavouriteManager.addFavourite(preview,
                                new JaneCallbackAdapter() {
                                    @Override
                                    public void handleResult(Object data, int callbackType, Bundle extras) {
                                        if (isSuccessCode(callbackType)) {
                                            showOperateTips(TemplateOperateTipsPage.Type.ADD_TEMPLATE_SUCCESS_TIPS);
                                        }
                                    }
                                });
                    } else {
                        ToastUtils.showToast(getContext(), ChangeLanguageHelper.getString(R.string.network_no_connection_check_network));
                    }
                }
            }
        };

        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Both branches build the same adapter with 1 and the page cursor; only the pager class
        // and its change listener type differ.
        if (Configure.isEasyOutMomery()) {
            lazyViewPager = new LazyViewPager(context);

            pagerAdapter = new TemplatePagerAdapter(context, 1, pageCursor, pageThumbListener, pageListener);
            lazyViewPager.setOnPageChangeListener(new LazyOnPageChangeListener());
            lazyViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
            lazyViewPager.setAdapter(pagerAdapter);
            pagerLayout.addView(lazyViewPager, layoutParams); // AddViews
        } else {
            viewPager = new ViewPager(context);

            pagerAdapter = new TemplatePagerAdapter(context, 1, pageCursor, pageThumbListener, pageListener);
            viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
            viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
            viewPager.setAdapter(pagerAdapter);
            pagerLayout.addView(viewPager, layoutParams); // AddViews
        }
    }

    /**
     * Init The CategoryBar
     */
    private void initCategoryBar() {
        // The scroll view and its container share one height, button height plus bottom margin,
        // and the bar is pinned to the bottom of pagerLayout.
        categoryScrollView = new ElasticHorizontalScrollView(context);
        categoryScrollView.setHorizontalScrollBarEnabled(false);
        categoryScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        categoryScrollView.setBackgroundResource(R.drawable.iconbackground);

        categoryContainer = new LinearLayout(context);
        categoryContainer.setOrientation(LinearLayout.HORIZONTAL);
        initCategories();

        layoutParams = new RelativeLayout.LayoutParams(-1, categoryHeight + categoryBottomMargin);
        categoryScrollView.addView(categoryContainer, layoutParams);
        categoryScrollView.setContent(categoryContainer);
        layoutParams = new RelativeLayout.LayoutParams(-1, categoryHeight + categoryBottomMargin);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        pagerLayout.addView(categoryScrollView, layoutParams);   // AddView
    }

    public void initCategories() {
        // Every button gets a 6 dp right margin and only the first also gets a 6 dp left margin,
        // so the gaps stay even along the row.
        final int leftMargin = SizeUtils.dp2px(6);
        for (int i = 0; i < normalCategoryIcons.length; i++) {
            // The data category for this view index, used to look up its red dot.
            final int currCategory = PreviewCategoryMapper.getCategory(i);
            TemplateCategoryView categoryButton = new TemplateCategoryView(context);
            categoryButton.setImageResource(normalCategoryIcons[i]);
            categoryButton.setBackgroundResource(categoryBackground);
            // The id encodes the view index, which categoryClickListener decodes by subtracting
            // categoryIdOffset.
            categoryButton.setId(i + categoryIdOffset);
            categoryButton.setTextColor(categoryTextColor);
            categoryButton.setText(categoryNames[i]);
            // Chinese labels use 11 dip and other languages 9 dip.
            if (ChangeLanguageHelper.isChinese()) {
                categoryButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            } else {
                categoryButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
            }
            categoryButton.setOnClickListener(categoryClickListener);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(categoryWidth, categoryHeight);
            if (i == 0) {
                layoutParams.leftMargin = leftMargin;
            }
            layoutParams.rightMargin = leftMargin;
            layoutParams.bottomMargin = categoryBottomMargin;

            categoryButton.setRedDotVisibility(RedDotConfigurationImpl.getInstance().isTemplateCategoryTips(currCategory));

            categoryContainer.addView(categoryButton, layoutParams);
            // Added in the same order as the container, so position i here is the view index used
            // everywhere else.
            categoryViews.add(categoryButton);

        }

        // Registers once per instance; onClose unregisters. Sticky events posted earlier are
        // delivered during this call, before setData has chosen selectedCategoryView.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Debounced by NoDoubleClickListener. A tap on the active button does nothing, a tap on
     * favourites while logged out opens login instead, and any other tap resets the saved
     * selection, moves the highlight and reloads.
     */
    private View.OnClickListener categoryClickListener = new NoDoubleClickListener() {

        @Override
        public void onDebouncedClick(final View v) {
            // 点击当前index时退出操作
            if (v == selectedCategoryView) return;

            final int vId = v.getId();
            // Only the button that maps to category 6 needs a login.
            if (PreviewCategoryMapper.getCategory(vId - categoryIdOffset) == 6
                    && !Configure.isLoggedIn()) {
                // 统计 -- 首页事件
                TongJi.trackEvent("首页/登录");
                // 未登录条目进入登录界面
                Constant.defaultEnabled = false;
                // Capture Screen
                Bitmap bgBitmap = Utils.blur(ScreenCutUtils.captureView(TemplateListPage.this));
                // Failure and cancel do nothing, so the selection stays unchanged; success goes
                // through setFavorites.
                HomeLoginPage loginPage = new HomeLoginPage(getContext(), bgBitmap);
                loginPage.setOnLoginListener(new OnLoginListener() {
                    @Override
                    public void onLoginSuccess() {
                        setFavorites(v);
                    }

                    @Override
                    public void onLoginFailed() {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                MainActivity.instance.showOverlayWithTag(loginPage, HomeLoginPage.class.getSimpleName());
            } else {
                // A new category starts with no preselected preview, zero positions and offsets,
                // and proportion page 0.
                selectedPreview = null;
                selectedPosition = new int[]{0, 0};
                selectedOffset = new int[]{0, 0};
                proportionIndex = 0;
                // The old button's id gives back its index, which picks its normal icon.
                selectedCategoryView.setImageResource(normalCategoryIcons[selectedCategoryView.getId() - categoryIdOffset]);
                selectedCategoryView.setBackgroundResource(categoryBackground);
                selectedCategoryView.setTextColor(categoryTextColor);

                selectedCategoryView = (TemplateCategoryView) v;
                // Index and category are taken from the tapped button and copied into the static
                // fields.
                categoryIndex = selectedCategoryView.getId() - categoryIdOffset;
                lastCategoryIndex = categoryIndex;
                templateCategory = PreviewCategoryMapper.getCategory(categoryIndex);
                currentTheme = templateCategory;

                selectedCategoryView.setImageResource(selectedCategoryIcons[categoryIndex]);
                selectedCategoryView.setBackgroundResource(categoryHoverBackground);
                selectedCategoryView.setTextColor(0xFFFFFFFF);

                TongJi.trackEvent(categoryStatNames[categoryIndex]);
                //统计点击相应的模板
                TongJi.godpolicy.trackClickById(categoryStatIds[categoryIndex], context);
                showOperateTipsIfNeeded();
                // Marks the vertical icon to match proportionIndex 0.
                setProportionView(verticalProportionIcon);

                scrollToSelectedCategory();

                // 加载模板列表
                getTemplatePreviews();
            }
        }
    };

    /**
     * Called by both page change listeners; positions other than 0 and 1 change nothing.
     */
    private void setProportionIndex(int position) {
        if (position == 0) {
            setProportionView(verticalProportionIcon);
            verticalMode = true;
            portraitSelected = true;
            proportionIndex = 0;
        } else if (position == 1) {
            setProportionView(squareProportionIcon);
            verticalMode = false;
            portraitSelected = false;
            proportionIndex = 1;
        }
    }

    /**
     * 设置当前选中的比例按钮
     *
     * @param view 选中的比例图标
     */
    private void setProportionView(ImageView view) {
        // Icons and lines change only for dual-proportion categories, where both buttons are
        // visible; the red dot is hidden in every case.
        if (CategoryHelper.isDualProportion(templateCategory)) {
            // 类别 5 使用明信片样式的比例图标
            if (templateCategory == 5) {
                if (view == verticalProportionIcon) {
                    verticalProportionIcon.setImageResource(R.drawable.choose_template_vertical_postcards_but_hover);
                    squareProportionIcon.setImageResource(R.drawable.choose_template_horizontal_postcards_but);
                    verticalSelectedLine.setVisibility(View.VISIBLE);
                    squareSelectedLine.setVisibility(View.INVISIBLE);
                    // The red dot gets a top margin of 24 with postcard icons and 19 with the
                    // others, set only when vertical is chosen.
                    layoutParams = (RelativeLayout.LayoutParams) proportionRedDot.getLayoutParams();
                    layoutParams.topMargin = Utils.toPx(24);
                    layoutParams.rightMargin = Utils.toPx(4);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    proportionRedDot.setLayoutParams(layoutParams);
                } else {
                    verticalProportionIcon.setImageResource(R.drawable.choose_template_vertical_postcards_but);
                    squareProportionIcon.setImageResource(R.drawable.choose_template_horizontal_postcards_but_hover);
                    verticalSelectedLine.setVisibility(View.INVISIBLE);
                    squareSelectedLine.setVisibility(View.VISIBLE);
                }
            } else {
                if (view == verticalProportionIcon) {
                    verticalProportionIcon.setImageResource(R.drawable.ic_template_shape_9_16_hovered);
                    squareProportionIcon.setImageResource(R.drawable.ic_template_shape_1_1_normal);
                    verticalSelectedLine.setVisibility(View.VISIBLE);
                    squareSelectedLine.setVisibility(View.INVISIBLE);
                    layoutParams = (RelativeLayout.LayoutParams) proportionRedDot.getLayoutParams();
                    layoutParams.topMargin = Utils.toPx(19);
                    layoutParams.rightMargin = Utils.toPx(4);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    proportionRedDot.setLayoutParams(layoutParams);
                } else {
                    verticalProportionIcon.setImageResource(R.drawable.ic_template_shape_9_16_normal);
                    squareProportionIcon.setImageResource(R.drawable.ic_template_shape_1_1_hovered);
                    verticalSelectedLine.setVisibility(View.INVISIBLE);
                    squareSelectedLine.setVisibility(View.VISIBLE);
                }
            }
        }

        hideProportionRedDot();
    }

    private void hideProportionRedDot() {
        proportionRedDot.setVisibility(View.GONE);
    }

    /**
     * Init Data
     */
    public void getTemplatePreviews() {
        // History (7) and favourites (6) swap the draft button for the clear button; every other
        // category shows the draft button.
        if (templateCategory == 7 || 6 == templateCategory) {
            proportionLayout.setVisibility(View.VISIBLE);
            draftButtonLayout.setVisibility(View.GONE);
            clearButton.setVisibility(View.VISIBLE);
        } else {
            proportionLayout.setVisibility(View.VISIBLE);
            draftButtonLayout.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.GONE);
        }
        // Opening a category clears its red dot both on screen and in RedDotConfigurationImpl.
        selectedCategoryView.setRedDotVisibility(false);
        RedDotConfigurationImpl.getInstance().setTemplateCategoryTips(templateCategory, false);
        // 刷新预览页
        refreshPager();

        // The list is loaded only to decide whether the clear button shows; a pageCursor of 0 or
        // below means the full list, a positive one a subset.
        List<TemplatePreview> datas = null;
        if (templateCategory == 7) {
            if (pageCursor <= 0) {
                datas = HistoryManager.getHistory();
            } else {
                datas = HistoryManager.getHistoryOfSubtype(pageCursor);
            }
        } else if (templateCategory == 6) {
            // Logged-out favourites get a toast and leave the list null, which hides the clear
            // button.
            if (!Configure.isLoggedIn()) {
                Toast.makeText(context, ChangeLanguageHelper.getString(R.string.toast_have_not_login), Toast.LENGTH_SHORT).show();
            } else {
                FavouriteManager.sync();
                if (pageCursor <= 0) {
                    datas = FavouriteManager.getFavourites();
                } else {
                    datas = FavouriteManager.getFavouritesOfGroup(pageCursor);
                }
            }
        }

        // Categories other than 6 and 7 leave datas null, so the clear button ends up hidden for
        // them.
        if (datas != null && datas.size() > 0) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }

    }

    private void refreshPager() {

        // Returns before initPager has created the adapter.
        if (pagerAdapter == null) return;

        int viewCount;

        // Dual-proportion categories show both toggles and two pager pages, with the selection
        // lines following verticalMode; others hide both toggles and use a single page.
        if (CategoryHelper.isDualProportion(templateCategory)) {
            verticalProportionButton.setVisibility(View.VISIBLE);
            squareProportionButton.setVisibility(View.VISIBLE);

            verticalSelectedLine.setVisibility(verticalMode ? View.VISIBLE : View.INVISIBLE);
            squareSelectedLine.setVisibility(verticalMode ? View.INVISIBLE : View.VISIBLE);
            viewCount = 2;
        } else {
            verticalProportionButton.setVisibility(View.GONE);
            squareProportionButton.setVisibility(View.GONE);
            viewCount = 1;
        }
        // A reopened page puts the adapter in open mode.
        if (openByOpen) {
            pagerAdapter.setPageOpenMode(true);
        }

        pagerAdapter.setCurSelPreview(selectedPreview);
        pagerAdapter.setSelectionsAndOffsets(
                selectedPosition,
                selectedOffset
        );
        // The view index, not the data category, is passed as the item type, with 1 or 2 pages.
        pagerAdapter.setItemTypeAndCount(categoryIndex, viewCount);
        pagerAdapter.notifyDataSetChanged();
        // The lazy pager is given the adapter again and notified before its page is set; the plain
        // ViewPager just moves to proportionIndex.
        if (Configure.isEasyOutMomery()) {
            if (lazyViewPager != null) {
                lazyViewPager.setAdapter(pagerAdapter);
                pagerAdapter.notifyDataSetChanged();
                lazyViewPager.setCurrentItem(proportionIndex);
            }
        } else {
            if (viewPager != null) {
                viewPager.setCurrentItem(proportionIndex);
            }
        }
        scrollToSelectedCategory();
    }

    private void animateContentIn() {
        // Slides the content up from one screen height below into place over 150 ms; the category
        // bar animation starts only once this one ends.
        TranslateAnimation openingAnimation =
                new TranslateAnimation(0, 0, Utils.screenHeight, 0);
        openingAnimation.setDuration(150);
        openingAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Visibility switches on at animation start, so the content first appears already
                // moving.
                contentLayout.setVisibility(View.VISIBLE);
                pagerLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                contentLayout.clearAnimation();
                animateCategoriesIn();
            }
        });
        // fillAfter holds the end position until clearAnimation runs in onAnimationEnd.
        openingAnimation.setFillAfter(true);
        contentLayout.startAnimation(openingAnimation);
    }

    private void animateCategoriesIn() {
        // The bar rises by its own height, categoryHeight plus categoryBottomMargin, over 150 ms.
        TranslateAnimation openingAnimation =
                new TranslateAnimation(
                        0, 0,
                        categoryHeight + categoryBottomMargin, 0
                );
        openingAnimation.setDuration(150);
        openingAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                categoryContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                categoryContainer.clearAnimation();
                // On the first opening of category 0, 300 ms after the bar settles, records the
                // flag and smoothly moves the pager to page 0.
                if (templateCategory == 0 && Configure.isHelpFlagMissing("viewpageshow")) {
                    uiHandler.postDelayed(new Runnable() {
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
        });
        openingAnimation.setFillAfter(true);
        categoryContainer.startAnimation(openingAnimation);
    }

    @Override
    public void onRestore() {

    }

    @Override
    public void onClose() {
        // 释放 views
        releaseViews();

        // Only a reopened page writes back: slot 0 gets the category and slot 6 the vertical flag.
        // An args array of another length shows an error toast instead.
        if (openByOpen) {
            // 回写选中的类别和比例
            Object[] pageArgs = MainActivity.instance.getPageArgs(7);
            if (pageArgs != null && pageArgs.length == 9) {
                pageArgs[0] = PreviewCategoryMapper.getCategory(categoryIndex);
                pageArgs[6] = verticalMode;

                // Also stored in Configure, where reopen reads isModelVertical when it has no
                // preview.
                Configure.setModelTheme(PreviewCategoryMapper.getCategory(categoryIndex));
                Configure.setModelIsVertical(verticalMode);
            } else {
                Toast.makeText(context, ChangeLanguageHelper.getString(R.string.toast_data_error_closepage), Toast.LENGTH_LONG).show();
            }
        }

        ThirdStatistics.onPageEnd(context, "模板分类首页");

        // Clears the image memory cache, drops the EventBus registration and removes pending
        // handler posts, so no delayed runnable touches the released views.
        FrescoConfig.clearMemoryCache();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        // Undoes the id that openNew recorded.
        TemplateManager.lastTemplateId = "";
        System.gc();
    }

    /**
     * Detaches backgrounds, listeners, category buttons and the pager adapter, then lets the
     * adapter release its layouts. The loop casts each child, so only TemplateCategoryView
     * children may go into categoryContainer.
     */
    public void releaseViews() {
        ViewCompat.setBackground(this, null);
        ViewCompat.setBackground(contentLayout, null);

        verticalProportionIcon.setOnClickListener(null);
        squareProportionIcon.setOnClickListener(null);
        backButton.setOnClickListener(null);

        int count = categoryContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            TemplateCategoryView v = (TemplateCategoryView) categoryContainer.getChildAt(i);
            v.setOnClickListener(null);
        }
        categoryContainer.removeAllViews();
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
            pagerAdapter.releaseLayouts();
        }
    }

    /**
     * A reopened page returns false at once with no animation. Otherwise the first back returns
     * true and starts animateOut; its end clears allowBack and presses back again, which then
     * returns false. closing keeps a back press during the slide from starting another animation.
     */
    @Override
    public boolean handleBack() {
        if (openByOpen) {
            allowBack = false;
        }
        // The draft key and ready flag are cleared on every back press, whether or not it is
        // allowed.
        DraftGlobalData.templateListKey = null;
        DraftGlobalData.isDraftReady = false;
        if (allowBack && !closing) {
            animateOut(contentLayout, 256, 0, 0, 0, Utils.screenHeight);
        }
        return allowBack;
    }

    /**
     * allowBack turns false for good after the slide-out, or at once on a reopened page.
     */
    private boolean allowBack = true;
    private boolean closing = false;

    /**
     * Moves animatingView from (fromX, fromY) to (toX, toY) over duration ms and presses back when
     * done; handleBack passes 256 ms and a drop of one screen height.
     */
    public void animateOut(final View animatingView, long duration, float fromX, float toX, float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(
                fromX, toX, fromY, toY);
        animation.setDuration(duration);
        animation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                closing = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animatingView.clearAnimation();
                allowBack = false;
                closing = false;
                // This second back press finds allowBack false, so handleBack lets the page close.
                MainActivity.instance.onBackPressed();
            }
        });

        animation.setFillAfter(true);
        animatingView.startAnimation(animation);
    }

    @Override
    public boolean onActivityStarted() {
        if (pagerAdapter != null) {
            // Reloads each of the two pages except the one in view: with proportionIndex 1 only
            // page 0 reloads.
            for (int i = 0; i < 2; i++) {
                if (i == proportionIndex) {
                    continue;
                }
                pagerAdapter.reloadPage(i);
            }
        }
        return false;
    }

    @Override
    public boolean onActivityResumed() {

        // Refreshes the badge from the list size alone; unlike initDraftButton it does not consult
        // the stored count in Configure.
        if (draftCountView != null) {
            if (DraftGlobalData.draftInitializeBeans.size() > 0) {
                draftCountView.setVisibility(View.VISIBLE);
                draftCountView.setText(DraftGlobalData.draftInitializeBeans.size() + "");
            } else {
                draftCountView.setVisibility(View.INVISIBLE);
                draftCountView.setText("");
            }
        }

        if (draftButtonLayout != null) {
            // Restores the listener the draft tap removed.
            draftButtonLayout.setOnClickListener(topBarClickListener);
        }

        if (pagerAdapter != null) {
            if (pendingRefresh) {
                pendingRefresh = false;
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
        // Clears the image memory cache; this and every other activity hook here return false.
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
     * Field initialisers run when the instance is created, so the list exists before
     * initCategories fills it in view-index order.
     */
    private List<TemplateCategoryView> categoryViews = new ArrayList<>();

    /**
     * Both change listeners react only to page selection, turning the page into a proportion
     * through setProportionIndex.
     */
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            setProportionIndex(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    private class LazyOnPageChangeListener implements LazyViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            setProportionIndex(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Sticky, so an event posted before registration arrives on register. Hides the button at view
     * index 0, consumes the event and posts a sticky ToMaterialRepo in its place.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSelectPureTemplateEvent(ReselectTemplateEventBus.SelectPureTemplate event) {
        PLog.tag("ReselectTemplateEventBus").debug("receive SelectPureTemplate event");
        List<TemplateCategoryView> viewList = categoryViews;
        viewList.get(0).setVisibility(View.GONE);

        EventBus.getDefault().removeStickyEvent(event);
        EventBus.getDefault().postSticky(new ReselectTemplateEventBus.ToMaterialRepo());
    }

    /**
     * Consumes the sticky event and replies with a sticky RetoMaterialRepo.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onBackToTemplateListEvent(ReselectTemplateEventBus.BackToTemplateList event) {
        PLog.tag("ReselectTemplateEventBus").debug("receive BackToTemplateList event");
        EventBus.getDefault().removeStickyEvent(event);
        EventBus.getDefault().postSticky(new ReselectTemplateEventBus.RetoMaterialRepo());
    }

    /**
     * Sticky as well, so it can arrive during initCategories; the null check skips the reload
     * until setData has picked selectedCategoryView.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onJaneDataSyncedEvent(JaneDataSyncedEvent event) {
        PLog.tag("JaneDataSyncedEvent").debug("receive JaneDataSyncedEvent event");
        if (selectedCategoryView != null) {
            getTemplatePreviews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickFooterViewEvent(TemplateListEventBus.ClickFooterViewEvent event) {
        PLog.tag("JaneDataSyncedEvent").debug("receive ClickFooterViewEvent event");
        // The event position is checked as a category: dual-proportion ones act on layout 1 and
        // others on layout 0. When not expanded, the material entrance item of that layout is
        // clicked.
        if (CategoryHelper.isDualProportion(event.getPosition())) {
            if (event.getExpanded()) {
                switchToSquare();
                // When expanded, the page switches to square first and then scrolls that
                // layout to its top.
                pagerAdapter.getLayout(1).scrollToPosition(0);
            } else {
                pagerAdapter.getLayout(1).getMaterialEntranceItemView().performClick();
            }
        } else {
            pagerAdapter.getLayout(0).getMaterialEntranceItemView().performClick();
        }
    }

    /**
     * Removes all four sticky reselect event types, so a later register receives none of them; any
     * exception is swallowed.
     */
    public static void clearStickyEvents() {
        try {
            EventBus.getDefault().removeStickyEvent(ReselectTemplateEventBus.SelectPureTemplate.class);
            EventBus.getDefault().removeStickyEvent(ReselectTemplateEventBus.ToMaterialRepo.class);
            EventBus.getDefault().removeStickyEvent(ReselectTemplateEventBus.BackToTemplateList.class);
            EventBus.getDefault().removeStickyEvent(ReselectTemplateEventBus.RetoMaterialRepo.class);
        } catch (Exception ignore) {
        }
    }
}
