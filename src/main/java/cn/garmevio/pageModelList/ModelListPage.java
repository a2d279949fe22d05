/*
 * Builds and runs a full-screen template chooser. A top bar holds two tabs, a back button, a
 * draft-box entry and a clear-history button. Below it sits a two-page pager of template
 * thumbnails, with a horizontal strip of seven category icons along the bottom. setPageOptions
 * must run first: it stores the mode, builds every view through initContent, shows or animates the
 * page in, highlights the starting icon, and calls refreshPage, which sets up the top bar for the
 * mode and rebuilds the pager through updatePages. Icon taps switch pageMode and reset the saved
 * selections; tab taps and page swipes keep curPage, the tab highlight and the base-class enabled
 * flag in step; lifecycle callbacks recycle and recover the hidden pager frame.
 */
package cn.garmevio.pageModelList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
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

import cn.garmevio.jane.page.OpenCloseListener;
import cn.garmevio.DraftBox.DraftBoxDatas;
import cn.garmevio.config.Configure;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.AppDataManager;
import cn.garmevio.jane.IPage;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jsonParse.HistroyThemeUtils;
import cn.garmevio.jane.parser.ParseJsonUtils;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.pageDraftList.DraftListPage;
import cn.garmevio.jane.page.intro.IntroPage;
import cn.garmevio.ui.CustomDialog;
import cn.garmevio.ui.CustomDialog$Listener;
import cn.garmevio.jane.common.widget.ElasticHorizontalScrollView;
import com.velrivex.ctrls.ImageButton;
import cn.garmevio.widget.LazyViewPager;
import cn.garmevio.jane.util.Utils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ModelListPage extends ModeBasePage implements IPage {
    /**
     * Static so that other code can set it. onResume reads it, recycles the adapter's frames once
     * when it is true, and clears it. The constructor also clears it, so each new page starts with
     * it false.
     */
    public static boolean needRefresh = false;
    /**
     * Static mirror of whether pager page 0 is showing. Both page-change listeners write it.
     */
    public static boolean firstPageSelected = true;//是否显示第一页

    /**
     * Static copy of the latest pageMode, so it outlives this instance. setPageOptions and each
     * category icon tap update it.
     */
    public static int lastPageMode = 0;

    private String logTag = getClass().getName();

    RelativeLayout contentLayout = null;

    private RelativeLayout.LayoutParams relativeParams = null;
    private LinearLayout.LayoutParams linearParams = null;

    RelativeLayout viewPagerLayout = null;
    ViewPager viewPager;
    LazyViewPager lazyViewPager;
    MyViewPagerAdapter viewPagerAdapter;

    ImageButton backButton = null;
    ImageButton introduceButton = null;
    ElasticHorizontalScrollView iconScrollView;
    LinearLayout iconContainer = null;

    /**
     * The icon strip's height is iconSize + iconBottomMargin. slideInIconBar uses the same sum as
     * its start offset, so the strip rises from exactly its own height below.
     */
    public static final int iconBottomMargin = Utils.toPixel(30);
    public static final int iconSize = Utils.toPixel(120);

    /**
     * These two backgrounds swap between the selected icon and the others as the selection moves.
     */
    int selectedBg = 2130837884;
    int normalBg = 2130837883;
    int normalTextColor = 0xfff5808e;

    /**
     * selectedIcons and normalIcons are indexed both by icon position and by pageMode (0 to 6).
     * initIcons loops over normalIcons.length and reads labels[i], so these two arrays and labels
     * must stay the same length and order.
     */
    int[] selectedIcons = {
            2130837886,
            2130837890,
            2130837867,
            2130837894,
            2130837865,
            2130837892,
            2130837888
    };
    int[] normalIcons = {
            2130837885,
            2130837889,
            2130837866,
            2130837893,
            2130837864,
            2130837891,
            2130837887
    };

    private ImageView redDot;

    /**
     * One label per category icon, in strip order. The last entry is position 6, which is the mode
     * where refreshPage swaps the draft tab for clearHistoryButton.
     */
    private String[] labels = new String[]{"简约", "便签", "封面", "拼接", "名片", "明信片", "历史"};

    ImageView debugView;
    private RelativeLayout topBar = null;
    private int basePadding = Utils.toPixel(18);


    /**
     * Handed on to DraftListPage when the draft tab is tapped.
     */
    boolean isDraftMode = false;
    /**
     * setPageOpenMode sets this. It changes how setPageOptions shows the page, whether updatePages
     * puts the adapter in open mode, how onBack behaves, and what onClose saves.
     */
    private boolean isOpenMode = false;
    private boolean isVertical = false;

    /**
     * Two slots, one per pager page. updatePages passes them to the adapter's restoreState. A
     * category change resets both to zero, and restoreState(selects, offsets) replaces them with
     * the caller's arrays.
     */
    int[] curSelects = new int[]{0, 0};//页面主题选中项记录
    int[] curOffsets = new int[]{0, 0};
    /**
     * Index (0 or 1) of the visible pager page. It sets the pager position on rebuild and decides
     * which frame is recycled or recovered.
     */
    int curPage = 0;


    ImageButton clearHistoryButton = null;

    private LinearLayout leftBar = null;
    LinearLayout firstTab = null;
    ImageView firstTabIcon = null;
    private ImageView firstTabHighlight = null;
    LinearLayout secondTab = null;

    private RelativeLayout secondTabIconLayout = null;

    ImageView secondTabIcon = null;
    private ImageView secondTabHighlight = null;
    RelativeLayout draftTab = null;
    private ImageButton draftTabButton = null;
    private TextView draftCountView = null;

    /**
     * Counts taps on debugView. The 11th tap toggles debug mode and resets the count.
     */
    int debugClickCount = 0;
    /**
     * The highlighted category icon. Its view id minus 4098 gives both its strip position and the
     * matching pageMode.
     */
    Icon selectedIcon = null;
    /**
     * Filled by initIcons in strip order, so icons.get(pageMode) returns the icon for a mode.
     */
    private List<Icon> icons = new ArrayList<Icon>();

    /**
     * Converts previews into StyleBeans in the same order. It skips null previews and previews
     * whose parse returns null. A preview flagged getNeedDown gets an empty StyleBean as a
     * placeholder instead of being parsed. Each kept bean has templatePreview pointed back at its
     * source. A null input yields an empty list, never null.
     */
    public static List<StyleBean> toStyleBeans(List<TemplatePreview> previews) {
        List<StyleBean> ret = new ArrayList<StyleBean>();
        if (previews != null) {
            for (int i = 0; i < previews.size(); i++) {
                TemplatePreview preview = previews.get(i);
                if (preview != null) {
                    StyleBean style = null;
                    //需要下载的模板先用空的样式占位
                    if (preview.getNeedDown()) {
                        style = new StyleBean();
                    } else {
                        // Parsing uses MainActivity.instance as its context, so the activity must
                        // exist when this runs.
                        style = ParseJsonUtils.parseStyleJson(MainActivity.instance, preview);
                    }

                    if (style != null) {
                        style.templatePreview = preview;
                        ret.add(style);
                    }
                }
            }
        }

        return ret;
    }

    /**
     * 隐藏小红点
     */
    private void hideRedDot(ImageView icon) {
        // The icon argument is ignored. Because updateTabState ends with this call, every tab
        // change leaves the red dot hidden.
        redDot.setVisibility(View.GONE);
    }

    /**
     * Passing firstTabIcon marks the first tab as selected; any other value marks the second.
     * Modes 0 and 1 share one image set and mode 5 uses another. In any other mode nothing changes
     * here, because updatePages hides both tabs there. When the first tab is chosen, the red dot
     * is re-pinned to the top-right of secondTabIconLayout, with a top margin of toPixel(19) in
     * modes 0 and 1 or toPixel(24) in mode 5.
     */
    final void updateTabState(ImageView icon) {
        if (pageMode == 0 || pageMode == 1) {
            if (icon == firstTabIcon) {
                firstTabIcon.setImageResource(2130838404);
                secondTabIcon.setImageResource(2130838400);
                firstTabHighlight.setVisibility(View.VISIBLE);
                secondTabHighlight.setVisibility(View.INVISIBLE);

                // relativeParams is a shared scratch field. Here it holds redDot's own params
                // object, so the margin and rule changes apply to redDot directly.
                relativeParams = (RelativeLayout.LayoutParams) redDot.getLayoutParams();
                //顶部偏移的距离
                relativeParams.topMargin = Utils.toPixel(19);
                //向左偏移的距离
                relativeParams.rightMargin = Utils.toPixel(4);
                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                redDot.setLayoutParams(relativeParams);
            } else {
                firstTabIcon.setImageResource(2130838403);
                secondTabIcon.setImageResource(2130838401);
                firstTabHighlight.setVisibility(View.INVISIBLE);
                secondTabHighlight.setVisibility(View.VISIBLE);
            }
        } else if (pageMode == 5) {
            if (icon == firstTabIcon) {
                firstTabIcon.setImageResource(2130837819);
                secondTabIcon.setImageResource(2130837816);
                firstTabHighlight.setVisibility(View.VISIBLE);
                secondTabHighlight.setVisibility(View.INVISIBLE);

                relativeParams = (RelativeLayout.LayoutParams) redDot.getLayoutParams();
                //顶部偏移的距离
                relativeParams.topMargin = Utils.toPixel(24);
                //向左偏移的距离
                relativeParams.rightMargin = Utils.toPixel(4);
                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                redDot.setLayoutParams(relativeParams);
            } else {
                firstTabIcon.setImageResource(2130837818);
                secondTabIcon.setImageResource(2130837817);
                firstTabHighlight.setVisibility(View.INVISIBLE);
                secondTabHighlight.setVisibility(View.VISIBLE);
            }
        }
        // Runs in every mode, including the modes where neither branch above matched.
        hideRedDot(icon);
    }

    final void scrollToSelectedIcon() {
        //滚动的距离
        final int i = selectedIcon.getLeft()
                + selectedIcon.getWidth() / 2 - Utils.getScreenWidth() / 2;
        // The distance centres the icon on screen: icon left + half its width − half the screen
        // width. Example: left 600, width 120, screen 720 gives 600 + 60 − 360 = 300. The scroll
        // is posted 10 ms later rather than run at once. selectedIcon must already be set.
        PLog.debug("Scroll", " distance -- " + i);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                iconScrollView.smoothScrollTo(i, 0);
            }
        }, 10);
    }

    public ModelListPage(Context context) {
        // No views exist yet; setPageOptions builds them.
        super(context);
        needRefresh = false;
        PLog.debug("eception aaa", "ModelListPage Configure.isEasyOutMomery() = " + Configure.isEasyOutMomery());
    }

    /**
     * The build order matters. topBar gets id 0x1000 before viewPagerLayout is placed BELOW that
     * id. initLeftTabs calls updateTabState, which reads pageMode, so the base options must
     * already be set. initDraftTab gives draftTab the id that debugView is placed LEFT_OF.
     * viewPagerLayout must exist before the pager and the icon strip are added into it.
     */
    private void initContent() {
        contentLayout = new RelativeLayout(context);
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.addView(contentLayout, relativeParams);
        // canOpen clears this background and canClose sets the same resource again.
        contentLayout.setBackgroundResource(2130838074);
        TongJi.trackPageKey("选模板界面");

        //topbar
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        topBar = new RelativeLayout(context);
        topBar.setId(0x1000);
        contentLayout.addView(topBar, relativeParams);
        initLeftTabs();
        initBackButton();
        initDraftTab();
        initClearHistoryButton();

        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeParams.addRule(RelativeLayout.BELOW, 0x1000);
        viewPagerLayout = new RelativeLayout(context);
        contentLayout.addView(viewPagerLayout, relativeParams);

        initViewPager();
        initIconBar();
    }

    /**
     * 初始化viewpager
     */
    private void initViewPager() {
        // Exactly one of lazyViewPager and viewPager is created, chosen by
        // Configure.isEasyOutMomery(). Every later pager access branches on the same check, so its
        // answer must not change while the page lives. Either pager gets the same adapter, built
        // with this page's index, listener and openCloseListener.
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (Configure.isEasyOutMomery()) {
            lazyViewPager = new LazyViewPager(context);
            viewPagerLayout.addView(lazyViewPager, relativeParams);
            //创建适配器
            viewPagerAdapter = new MyViewPagerAdapter(context, 0, index, listener, openCloseListener);
            // LazyViewPager takes a single listener through a setter, while ViewPager adds one.
            // Both listeners run the same tab and curPage logic.
            lazyViewPager.setOnPageChangeListener(new LazyOnPageChangeListener());
            lazyViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
            lazyViewPager.setAdapter(viewPagerAdapter);
        } else {
            viewPager = new ViewPager(context);
            viewPagerLayout.addView(viewPager, relativeParams);
            //创建适配器
            viewPagerAdapter = new MyViewPagerAdapter(context, 0, index, listener, openCloseListener);
            viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
            viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
            viewPager.setAdapter(viewPagerAdapter);
        }
    }

    private void initIconBar() {
        //素材条
        iconScrollView = new ElasticHorizontalScrollView(context);
        iconScrollView.setHorizontalScrollBarEnabled(false);
        iconScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        iconScrollView.setBackgroundResource(2130838057);
        // The strip is anchored to the bottom of viewPagerLayout, so it overlays the lower part of
        // the pager.
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, iconSize + iconBottomMargin);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        viewPagerLayout.addView(iconScrollView, relativeParams);

        //iconbar
        iconContainer = new LinearLayout(context);
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, iconSize + iconBottomMargin);
        iconContainer.setOrientation(LinearLayout.HORIZONTAL);
        iconScrollView.addView(iconContainer, relativeParams);
        // The elastic scroll view is handed its child through setContent as well as addView. The
        // icons are created only after the container is in place.
        iconScrollView.setContent(iconContainer);
        initIcons();
    }

    private void initClearHistoryButton() {
        relativeParams = new RelativeLayout.LayoutParams(Utils.toPixel(64), Utils.toPixel(64));
        relativeParams.rightMargin = Utils.toPixel(28);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        clearHistoryButton = new ImageButton(context, 2130837895, 2130837896);
        clearHistoryButton.setOnClickListener(buttonClickListener);
        // Starts hidden; refreshPage shows it only in mode 6.
        clearHistoryButton.setVisibility(View.GONE);
        topBar.addView(clearHistoryButton, relativeParams);
    }

    /**
     * Each tab is a vertical pair of an icon above a highlight, both toPixel(56) wide. The second
     * tab's icon sits in a RelativeLayout so that redDot can overlay its top-right corner.
     */
    private void initLeftTabs() {
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);

        leftBar = new LinearLayout(context);
        leftBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.addView(leftBar, relativeParams);

        linearParams = new LinearLayout.LayoutParams(Utils.toPixel(56), RelativeLayout.LayoutParams.WRAP_CONTENT);
        linearParams.leftMargin = basePadding;
        firstTab = new LinearLayout(context);
        firstTab.setOrientation(LinearLayout.VERTICAL);
        firstTab.setOnClickListener(buttonClickListener);
        leftBar.addView(firstTab, linearParams);

        linearParams = new LinearLayout.LayoutParams(Utils.toPixel(56), RelativeLayout.LayoutParams.WRAP_CONTENT);
        firstTabIcon = new ImageView(context);
        firstTab.addView(firstTabIcon, linearParams);

        linearParams = new LinearLayout.LayoutParams(Utils.toPixel(56), RelativeLayout.LayoutParams.WRAP_CONTENT);
        firstTabHighlight = new ImageView(context);
        firstTabHighlight.setImageResource(2130838406);
        firstTab.addView(firstTabHighlight, linearParams);

        linearParams = new LinearLayout.LayoutParams(Utils.toPixel(56), RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A doubled left margin separates the two tabs.
        linearParams.leftMargin = basePadding * 2;
        linearParams.rightMargin = basePadding;
        secondTab = new LinearLayout(context);
        secondTab.setOnClickListener(buttonClickListener);
        secondTab.setOrientation(LinearLayout.VERTICAL);
        leftBar.addView(secondTab, linearParams);

        linearParams = new LinearLayout.LayoutParams(Utils.toPixel(56), RelativeLayout.LayoutParams.WRAP_CONTENT);
        linearParams.leftMargin = Utils.toPixel(2);

        secondTabIconLayout = new RelativeLayout(context);
        secondTab.addView(secondTabIconLayout, linearParams);

        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        secondTabIcon = new ImageView(context);
        secondTabIcon.setId(0x00010022);
        secondTabIconLayout.addView(secondTabIcon, relativeParams);

        //绘制红点
        redDot = new ImageView(getContext());
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        //顶部偏移的距离
        relativeParams.topMargin = Utils.toPixel(19);
        //向左偏移的距离
        relativeParams.rightMargin = Utils.toPixel(4);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        redDot.setImageResource(2130838486);
        secondTabIconLayout.addView(redDot, relativeParams);

        // Starts hidden, and every later updateTabState call hides it again.
        redDot.setVisibility(View.GONE);

        linearParams = new LinearLayout.LayoutParams(Utils.toPixel(56), RelativeLayout.LayoutParams.WRAP_CONTENT);
        secondTabHighlight = new ImageView(context);
        secondTabHighlight.setImageResource(2130838406);
        secondTabHighlight.setVisibility(View.INVISIBLE);
        secondTab.addView(secondTabHighlight, linearParams);

        // Leaves the first tab selected after the build.
        updateTabState(firstTabIcon);
    }

    private void initBackButton() {
        backButton = new ImageButton(context);
        backButton.setButtonImage(2130837678, 2130837679);
        // The click handler clears this listener before going back, so repeated taps cannot
        // trigger back twice.
        backButton.setOnClickListener(buttonClickListener);
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        topBar.addView(backButton, relativeParams);
    }

    /**
     * 根据pageMode刷新viewpager中的页面
     */
    private void updatePages() {
        // Does nothing until initViewPager has created the adapter. Modes 0, 1 and 5 show both
        // tabs and two rows of thumbnails; every other mode hides the tabs and uses one row.
        if (viewPagerAdapter != null) {
            //显示的行数
            int rows = 2;
            if (pageMode == 0 || pageMode == 1
                    || pageMode == 5) {
                rows = 2;
                firstTab.setVisibility(View.VISIBLE);
                secondTab.setVisibility(View.VISIBLE);
                firstTabHighlight.setVisibility(View.VISIBLE);
                secondTabHighlight.setVisibility(View.INVISIBLE);
            } else {
                rows = 1;
                firstTab.setVisibility(View.GONE);
                secondTab.setVisibility(View.GONE);
            }

            // This only ever switches the adapter's open mode on.
            if (isOpenMode) {
                //是否是打开模式
                viewPagerAdapter.setPageOpenMode(true);
            }

            // The adapter is reset in a fixed order: frames recycled, preview set, saved
            // selections restored, mode and row count applied, data change announced. Only after
            // that is the pager moved to curPage.
            viewPagerAdapter.recycleAllFrames();
            viewPagerAdapter.setPreview(preview);
            //恢复页面
            viewPagerAdapter.restoreState(curSelects, curOffsets);
            //设置页面模式，显示的行数
            viewPagerAdapter.setListItemInfos(pageMode, rows);
            viewPagerAdapter.notifyDataSetChanged();
            if (Configure.isEasyOutMomery()) {
                if (lazyViewPager != null) {
                    lazyViewPager.setCurrentItem(curPage);
                }
            } else {
                viewPager.setCurrentItem(curPage);
            }

            // After the page is rebuilt, the strip is scrolled to bring the current icon to the
            // centre.
            viewPagerAdapter.setThemeBtn2(pageMode);
            scrollToSelectedIcon();

        }
    }

    private void slideOutPage() {
        // Slides contentLayout from one screen height below up into place over 150 ms, making it
        // visible as the slide starts. When it ends, the animation is cleared and the icon strip
        // slides in, so the strip appears only after the page has arrived.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, Utils.screenHeight, 0);
        translateAnimation.setDuration(150);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                contentLayout.setVisibility(View.VISIBLE);
                viewPagerLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                contentLayout.clearAnimation();
                slideInIconBar();
            }
        });
        // fillAfter holds the end position until onAnimationEnd clears the animation.
        translateAnimation.setFillAfter(true);
        contentLayout.startAnimation(translateAnimation);
    }

    final void slideInIconBar() {
        // Slides the icon container up from one strip height below, over 150 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, iconSize + iconBottomMargin, 0);
        translateAnimation.setDuration(150);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                iconContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iconContainer.clearAnimation();
                if (pageMode == 0) {
                    // In mode 0 only, and only while the "viewpageshow" help flag is missing, the
                    // pager is smooth-scrolled to page 0 after 300 ms. The flag is added before
                    // scrolling, so this happens once for as long as the flag is kept.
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
        translateAnimation.setFillAfter(true);
        iconContainer.startAnimation(translateAnimation);
    }

    /**
     * Builds a toPixel(134) × toPixel(63) draft tab at the right of the top bar. It holds a button
     * image, an icon, a label and a count badge, and debugView is added to its left.
     */
    public void initDraftTab() {
        relativeParams = new RelativeLayout.LayoutParams(Utils.toPixel(134), Utils.toPixel(63));
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relativeParams.rightMargin = basePadding;
        draftTab = new RelativeLayout(context);
        draftTab.setOnClickListener(buttonClickListener);
        // debugView's LEFT_OF rule refers to this id.
        draftTab.setId(0x6002);
        topBar.addView(draftTab, relativeParams);

        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        draftTabButton = new ImageButton(context, 2130838009, 2130838010);
        draftTab.addView(draftTabButton, relativeParams);

        //草稿箱icon
        relativeParams = new RelativeLayout.LayoutParams(Utils.toPixel(24), Utils.toPixel(24));
        relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relativeParams.leftMargin = basePadding;
        ImageView draftPriflie = new ImageView(context);
        draftPriflie.setImageResource(2130838011);
        draftTab.addView(draftPriflie, relativeParams);

        //草稿箱标签
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeParams.rightMargin = basePadding;
        TextView label = new TextView(context);
        label.setText("草稿箱");
        label.setTextSize(11);
        label.setTextColor(0xffffffff);
        draftTab.addView(label, relativeParams);

        //草稿箱数量底图
        relativeParams = new RelativeLayout.LayoutParams(Utils.toPixel(19), Utils.toPixel(19));
        relativeParams.leftMargin = Utils.toPixel(32);
        relativeParams.topMargin = Utils.toPixel(10);

        draftCountView = new TextView(context);
        draftCountView.setGravity(Gravity.CENTER);
        draftCountView.setTextSize(7);
        draftCountView.setTextColor(0xffffffff);
        draftCountView.setBackgroundResource(2130838012);
        draftTab.addView(draftCountView, relativeParams);


        // Reconciles the stored draft count with the draft list. The stored count is replaced by
        // the list size when it is ≤ 0 or larger than the list. Example: stored 5 with 3 drafts
        // becomes 3; stored 2 with 3 drafts stays 2; stored 0 with 0 drafts stays 0.
        if (DraftBoxDatas.drafts != null && DraftBoxDatas.drafts.size() >= 0) {
            //如果保存的草稿数量和草稿箱中的数量不一致
            if (Configure.getDraftCount() <= 0 || Configure.getDraftCount() > DraftBoxDatas.drafts.size()) {
                Configure.setDraftCount(DraftBoxDatas.drafts.size());
            }
        }
        // The badge shows only for a positive count. onResume repeats this check, so changes made
        // while another page was on top appear when this page returns.
        if (Configure.getDraftCount() > 0) {
            draftCountView.setVisibility(View.VISIBLE);
            draftCountView.setText(Configure.getDraftCount() + "");
            draftCountView.setText(Configure.getDraftCount() + "");
        } else {
            draftCountView.setVisibility(View.INVISIBLE);
            draftCountView.setText("");
        }
        debugView = new ImageView(context);
        debugView.setOnClickListener(buttonClickListener);
        //debug view，设置大小位置，添加到布局
        relativeParams = new RelativeLayout.LayoutParams(Utils.toPixel(80), Utils.toPixel(80));
        relativeParams.leftMargin = Utils.toPixel(10);
        relativeParams.rightMargin = Utils.toPixel(10);
        // An 80 × 80 tap target placed just left of draftTab; buttonClickListener counts taps on
        // it.
        relativeParams.addRule(RelativeLayout.LEFT_OF, 0x6002);
        topBar.addView(debugView, relativeParams);

    }

    /**
     * 设置内容，初始化内部页面时调用
     */
    @Override
    public void setPageOptions(int pageMode, boolean mode, int picIndex, ThumbItem.Listener listener, boolean isDraftMode) {
        // The base call sets pageMode and the other shared options; setPageOpenMode must already
        // have run for open mode to take effect here.
        super.setPageOptions(pageMode, mode, picIndex, listener, isDraftMode);
        this.isDraftMode = isDraftMode;
        lastPageMode = super.pageMode;
        PLog.debug("picName", "setData picNum ---" + picIndex);

        // A true mode starts on pager page 0, false on page 1.
        if (mode) {
            curPage = 0;
        } else {
            curPage = 1;
        }
        // Every view is built here, so nothing else in the class may touch views before this call.
        initContent();

        // Open mode shows everything at once and centres the current icon after 500 ms. Otherwise
        // the content stays invisible until slideOutPage animates it in.
        if (isOpenMode) {
            //设置为view可见
            contentLayout.setVisibility(View.VISIBLE);
            viewPagerLayout.setVisibility(View.VISIBLE);
            iconContainer.setVisibility(View.VISIBLE);
            //延迟滚动到选中的图标
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToSelectedIcon();
                }
            }, 500);
        } else {
            //设置为view不可见
            contentLayout.setVisibility(View.INVISIBLE);
            slideOutPage();
        }
        //获取对象的图标
        selectedIcon = icons.get(super.pageMode);
        // icons.get(pageMode) throws unless pageMode is between 0 and 6. The matched icon is
        // highlighted by hand because no tap has happened yet.
        if (selectedIcon != null) {
            //设置图标
            selectedIcon.setImageResource(selectedIcons[super.pageMode]);
            //设置背景
            selectedIcon.setBackgroundResource(selectedBg);
            selectedIcon.setTextColor(0xffffffff);
        }

        // refreshPage needs selectedIcon, which was set just above.
        refreshPage();
        //设置模板栏
        if (mode) {
            // A simulated tab tap moves the pager to the starting page and sets the tab highlight
            // to match.
            buttonClickListener.onClick(firstTab);
        } else {
            buttonClickListener.onClick(secondTab);
        }
    }

    /**
     * A tap on the icon that is already selected does nothing. Any other tap clears the preview,
     * zeroes both selection records and returns to page 0. It then moves the highlight and
     * rebuilds the pages for the new mode.
     */
    private View.OnClickListener iconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != selectedIcon) {
                preview = null;
                curSelects = new int[]{0, 0};//重置当前模板选择记录
                curOffsets = new int[]{0, 0};
                curPage = 0;
                //恢复原图标的未选中状态
                selectedIcon.setImageResource(normalIcons[selectedIcon.getId() - 4098]);
                // The old icon's id minus 4098 indexes normalIcons. Example: the icon at position
                // 3 has id 4101, and 4101 − 4098 = 3.
                selectedIcon.setBackgroundResource(normalBg);
                selectedIcon.setTextColor(normalTextColor);

                selectedIcon = (Icon) v;
                //设置新的模板模式
                pageMode = selectedIcon.getId() - 4098;

                // The same subtraction makes the new pageMode equal the tapped icon's position,
                // which also indexes selectedIcons below.
                lastPageMode = pageMode;
                selectedIcon.setImageResource(selectedIcons[pageMode]);
                selectedIcon.setBackgroundResource(selectedBg);
                selectedIcon.setTextColor(0xffffffff);

                // Every category change starts with the first tab selected, matching curPage = 0.
                updateTabState(firstTabIcon);
                scrollToSelectedIcon();

                refreshPage();
            }
        }
    };

    /**
     * Runs a translate animation on view. While it runs, isClosing is true, so onBack will not
     * start a second one.
     */
    public void animateView(final View view, long duration, float startX, float endX, float startY, float endY) {
        TranslateAnimation translateAnimation = new TranslateAnimation(startX, endX, startY, endY);
        translateAnimation.setDuration(duration);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isClosing = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                // When the animation ends, canGoBack becomes false before back is pressed again.
                // The onBack call that follows therefore returns false and does not animate.
                canGoBack = false;
                isClosing = false;
                MainActivity.instance.onBackPressed();
            }
        });
        translateAnimation.setFillAfter(true);
        view.startAnimation(translateAnimation);
    }




    /**
     * The back and draft-tab branches remove their own listener before acting, so repeated taps do
     * not open twice. onResume re-attaches the draft tab's listener; the back button's listener is
     * not restored anywhere in this class.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                backButton.setOnClickListener(null);
                MainActivity.instance.onBackPressed();
            } else if (v == introduceButton) {
                IntroPage introducePage = new IntroPage(context);
                MainActivity.instance.showOverlay(introducePage);
            } else if (v == draftTab) {
                draftTab.setOnClickListener(null);
                DraftListPage draftPage = new DraftListPage(context, index, isDraftMode, listener, openCloseListener);
                MainActivity.instance.showOverlay(draftPage);
            } else if (v == clearHistoryButton) {
                // The clear-history branch opens the dialog only when the history list is
                // non-empty. It passes the dialog a screenshot of the activity.
                List<TemplatePreview> hisPreviews = AppDataManager.getInstance().getHistory();
                if (hisPreviews != null && hisPreviews.size() > 0) {
                    Bitmap bmp = Utils.takeScreenshot((Activity) context);
                    CustomDialog dialog = new CustomDialog(context, bmp, "是否清空历史记录？", "取消", "清空", new CustomDialog$Listener() {
                        @Override
                        public void onConfirm() {
                            boolean flag = HistroyThemeUtils.clearHistory(context);
                            // The pages are refreshed only when clearing reports success.
                            if (flag) {
                                refreshPage();
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    MainActivity.instance.showOverlay(dialog);
                }
            } else if (v == firstTab) {
                // The tab taps move the pager to page 0 or 1 with a smooth scroll. The pager's
                // page-change listener then also updates curPage and enabled.
                if (Configure.isEasyOutMomery()) {
                    lazyViewPager.setCurrentItem(0, true);
                } else {
                    viewPager.setCurrentItem(0, true);
                }
                updateTabState(firstTabIcon);
            } else if (v == secondTab) {
                if (Configure.isEasyOutMomery()) {
                    lazyViewPager.setCurrentItem(1, true);
                } else {
                    viewPager.setCurrentItem(1, true);
                }
                updateTabState(secondTabIcon);
            } else if (v == debugView) {
                debugClickCount++;
                // Taps 1 to 10 only add to the count. The 11th tap makes the count 11, which is
                // above 10, so it flips debug mode, resets the count and shows a toast naming the
                // new state.
                if(debugClickCount > 10){
                    Configure.setDebugMode(!Configure.isDebugMode());//正式环境的话就变成测试环境 ， 测试就变成正式
                    debugClickCount = 0;
                    invalidate();
                    String s = Configure.isDebugMode()? "进入调试状态" : "进入正常状态";
                    Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * onBack returns this flag. animateView clears it after the closing slide, and open mode
     * forces it false.
     */
    boolean canGoBack = true;
    /**
     * True only while the closing slide runs; it stops onBack from starting another slide.
     */
    boolean isClosing = false;

    /**
     * canOpen() frees the background and the current page's frame, and canClose() restores both.
     * The return values are fixed: false from canOpen, true from canClose.
     */
    public OpenCloseListener openCloseListener = new OpenCloseListener() {
        @Override
        public boolean canOpen() {
            // Both methods act on curPage's frame. The frame recycled here is the one canClose
            // recovers only if curPage has not changed in between.
            contentLayout.setBackgroundDrawable(null);
            if (viewPagerAdapter != null) {
                viewPagerAdapter.recycleFrame(curPage);
            }
            return false;
        }

        @Override
        public boolean canClose() {
            contentLayout.setBackgroundResource(2130838074);
            if (viewPagerAdapter != null) {
                viewPagerAdapter.recoverFrame(curPage);
            }
            return true;
        }
    };

    /**
     * Page 0 selects the first tab and sets enabled and firstPageSelected to true. Page 1 selects
     * the second tab and sets both to false. curPage follows, and any other index is ignored.
     */
    class LazyOnPageChangeListener implements LazyViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int i) {

        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            if (i == 0) {
                updateTabState(firstTabIcon);
                enabled = true;
                firstPageSelected = true;
                curPage = 0;
            } else if (i == 1) {
                updateTabState(secondTabIcon);
                enabled = false;
                firstPageSelected = false;
                curPage = 1;
            }
        }
    }

    /**
     * Same logic as LazyOnPageChangeListener, used with the ViewPager variant.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int i) {
            if (i == 0) {
                updateTabState(firstTabIcon);
                enabled = true;
                firstPageSelected = true;
                curPage = 0;
            } else if (i == 1) {
                updateTabState(secondTabIcon);
                enabled = false;
                firstPageSelected = false;
                curPage = 1;
            }
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }

    /**
     * In open mode this returns false at once without animating. Otherwise the first press starts
     * a 256 ms slide down by one screen height and returns true. Presses during the slide return
     * true without starting another. The press that animateView makes when the slide ends finds
     * canGoBack false and returns false.
     */
    @Override
    public boolean onBack() {
        if (isOpenMode)
            canGoBack = false;

        if (canGoBack && !isClosing) {
            animateView(contentLayout, 256, 0, 0, 0, Utils.screenHeight);
        }

        return canGoBack;
    }

    /**
     * Keeps the caller's arrays as the selection records. A later category tap replaces them with
     * new zeroed arrays; updatePages reads them.
     */
    public void restoreState(int[] selects, int[] offsets) {
        this.curSelects = selects;
        this.curOffsets = offsets;
    }

    /**
     * Adds one icon per entry of normalIcons. Each gets id i + 4098, its label and the shared
     * click listener, and is appended to icons.
     */
    public void initIcons() {
        // The gap is (screen width − 5.5 icon widths) / 6, which puts 5.5 icons and six gaps in
        // one screen width. Example: screen 720 and iconSize 120 give (720 − 660) / 6 = 10.
        int margin = (int) ((float) (Utils.getScreenWidth() - iconSize * 5.5) / 6.0f);
        for (int i = 0; i < normalIcons.length; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
            // Only the first icon gets a left margin, so each gap appears once between neighbours.
            if (i == 0) {
                params.leftMargin = margin;
            }
            params.rightMargin = margin;
            params.bottomMargin = iconBottomMargin;
            Icon icon = new Icon(context);
            icon.setImageResource(normalIcons[i]);
            icon.setBackgroundResource(normalBg);
            icon.setId(i + 4098);
            icon.setTextColor(normalTextColor);
            icon.setLabelText(labels[i]);
            icon.setTextSize(11);
            iconContainer.addView(icon, params);
            icon.setOnClickListener(iconClickListener);
            icons.add(icon);
        }
    }

    /**
     * 根据当前模式刷新顶部按钮和页面
     */
    public void refreshPage() {
        // Mode 6 shows the clear-history button in place of the draft tab; leftBar stays visible
        // in every mode.
        if (pageMode == 6) {
            leftBar.setVisibility(View.VISIBLE);
            draftTab.setVisibility(View.GONE);
            clearHistoryButton.setVisibility(View.VISIBLE);
        } else {
            leftBar.setVisibility(View.VISIBLE);
            draftTab.setVisibility(View.VISIBLE);
            clearHistoryButton.setVisibility(View.GONE);
        }
        // The first visit to each mode records the "new_theme_tip" + mode flag and hides the
        // selected icon's new marker. Later visits skip this step.
        if (Configure.isHelpFlagMissing("new_theme_tip" + pageMode)) {
            Configure.addHelpFlag("new_theme_tip" + pageMode);
            selectedIcon.setImgNewVisibility(View.GONE);
        }
        // selectedIcon must already be set, because the flag step above uses it.
        updatePages();
    }

    /**
     * Detaches click listeners, empties the icon strip, unhooks the adapter from whichever pager
     * exists, and clears the adapter's pages. onClose calls this first.
     */
    public void releasePage() {
        setBackgroundDrawable(null);
        contentLayout.setBackgroundDrawable(null);
        firstTabIcon.setOnClickListener(null);
        secondTabIcon.setOnClickListener(null);

        backButton.setOnClickListener(null);
        int count = iconContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = iconContainer.getChildAt(i);
            v.setOnClickListener(null);
        }
        // Listeners are cleared before the views are removed, child by child, so removed icons no
        // longer point at iconClickListener.
        iconContainer.removeAllViews();

        if (!isOpenMode) {
        }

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
        if (viewPagerAdapter != null) {
            viewPagerAdapter.clearPages();
        }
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
    public void onClose() {
        releasePage();

        //打开模式下保存当前的页面模式
        if (isOpenMode) {
            // In open mode, the page arguments stored under key 7 must hold exactly 9 entries.
            // Slot 0 gets pageMode and slot 6 gets enabled, which is true when page 0 was last
            // selected. Both are also saved through Configure before Configure.clearAll(). Any
            // other shape only shows a toast.
            Object[] data = MainActivity.instance.getPageArgs(7);
            if (data != null && data.length == 9) {
                //数据更新
                data[0] = super.pageMode;
                data[6] = super.enabled;
                Configure.setModelTheme(super.pageMode);
                Configure.setModelIsVertical(super.enabled);
                Configure.clearAll();
            } else {
                Toast.makeText(context, "onClose时数据出错", Toast.LENGTH_LONG).show();
            }
        }

        //清除所有缓存后再关闭
        ImageLoader.getInstance().clearMemoryCache();
        // The image loader's memory cache is cleared just before this, and a garbage collection is
        // requested after it.
        System.gc();
    }

    @Override
    public void onRestore() {

    }

    @Override
    public boolean onResume() {
        // Resumes the image loader, then refreshes the draft badge with the same positive-count
        // rule that initDraftTab uses.
        imageLoader.resume();//恢复加载图片

        if (draftCountView != null) {
            if (Configure.getDraftCount() > 0) {
                draftCountView.setVisibility(View.VISIBLE);
                draftCountView.setText(Configure.getDraftCount() + "");
            } else {
                draftCountView.setVisibility(View.INVISIBLE);
                draftCountView.setText("");
            }
        }
        // Restores the listener that the draft tab removed when it opened the draft list.
        if (draftTab != null) {
            draftTab.setOnClickListener(buttonClickListener);
        }
        // A pending needRefresh recycles the adapter's frames once and is then cleared.
        if (viewPagerAdapter != null && needRefresh) {
            viewPagerAdapter.recycleFrames();
            needRefresh = false;
        }
        return false;
    }

    @Override
    public boolean onPause() {
        return false;
    }

    @Override
    public boolean onDestroy() {
        // Clears the image loader's memory cache and lets the call return false.
        imageLoader.clearMemoryCache();
        return false;
    }

    /**
     * onStart and onStop act only on whichever of pages 0 and 1 is not curPage. Example: with
     * curPage 1, onStop recycles frame 0 and onStart recovers frame 0, while the visible frame 1
     * is left alone.
     */
    @Override
    public boolean onStart() {
        if (viewPagerAdapter != null) {
            for (int i = 0; i < 2; i++) {
                if (i != curPage) {
                    viewPagerAdapter.recoverFrame(i);
                }
            }
        }
        return false;
    }

    @Override
    public boolean onStop() {
        if (viewPagerAdapter != null) {
            for (int i = 0; i < 2; i++) {
                if (i != curPage) {
                    viewPagerAdapter.recycleFrame(i);
                }
            }
        }
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Must be called before setPageOptions, which reads isOpenMode while building the page.
     * isVertical is only stored here.
     */
    public void setPageOpenMode(boolean openMode, boolean vertical) {
        isOpenMode = openMode;
        isVertical = vertical;
    }

}
