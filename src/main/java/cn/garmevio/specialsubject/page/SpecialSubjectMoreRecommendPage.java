/*
 * Builds a full-screen page that shows recommended items in a two-column staggered grid over a
 * background drawable supplied by the caller. setPageData must be called after construction: it
 * sets the background, adds a title bar, then adds either a content frame holding a RecyclerView
 * and a spinning loading icon or, with no network, a static no-network view. On the network path a
 * MoreRecommendPresent is created and asked to fetch data, and it answers through
 * showRecommendList, which installs an adapter and swaps the loading icon for the list. Item
 * clicks and the back button go through MainActivity's overlay methods, and onClose releases the
 * presenter and adapter and drops view references.
 */
package cn.garmevio.specialsubject.page;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.simplepage.SimpleRelativeLayoutPage;
import cn.garmevio.specialsubject.adpter.MoreRecommendAdapter;
import cn.garmevio.specialsubject.adpter.decoration.MoreCommendItemDecoration;
import cn.garmevio.specialsubject.entity.DetailTranformation;
import cn.garmevio.specialsubject.mvp.present.MoreRecommendPresent;
import cn.garmevio.specialsubject.mvp.viewi.MoreRecommendViewI;

import java.util.List;

/**
 * 更多推荐--界面
 * 背景由 setPageData 传入
 */
public class SpecialSubjectMoreRecommendPage extends SimpleRelativeLayoutPage implements View.OnClickListener, MoreRecommendAdapter.OnItemClickListener, MoreRecommendViewI {


    private final Context context;
    private Drawable background;
    /**
     * Created only when loadRecommendData's network check passes; stays null otherwise, which
     * releaseViews allows for.
     */
    private MoreRecommendPresent presenter;
    /**
     * Rebuilt on every showRecommendList call and null until the first result arrives.
     */
    private MoreRecommendAdapter adapter;
    //-----Views
    private FrameLayout contentContainer;
    /**
     * Exists only on the network path of setupContent; showRecommendList clears and hides it, so
     * that callback needs this path to have been taken.
     */
    private ImageView loadingView;
    private RecyclerView recyclerView;
    private ImageButton backButton;


    public SpecialSubjectMoreRecommendPage(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    /**
     * All views, including backButton that bindListeners uses, are created here, so this must run
     * before the page is used; a second call would add a second title bar and content area on top
     * of the first.
     */
    public void setPageData(Drawable data) {
        background = data;
        setupViews();
    }
    //-----init
    private void setupViews() {
        // Content is built first so that recyclerView and loadingView exist before the presenter
        // can deliver data, and so that backButton exists before bindListeners sets its click
        // listener.
        setupContent();
        loadRecommendData();
        bindListeners();
    }
    /**
     * 布局如果有网,加载出对于布局,没有网络显示对于空界面
     */
    private void setupContent() {
        setBackground(background);
        addTitleBar();
        // The choice between list layout and no-network layout is made once, at setup; it is not
        // revisited if connectivity changes later.
        boolean hasNetWork = NetWorkUtils.isNetworkAvailable(context);
        if (hasNetWork) {
            addContentFrame();
            addRecyclerView();
            addLoadingView();
        } else {
            // On this path contentContainer, recyclerView and loadingView stay null, and
            // loadRecommendData's own network check skips the fetch when it also finds no network.
            addNoNetworkView();
        }
    }

    private void loadRecommendData() {
        //加载推荐数据
        boolean hasNetWork = NetWorkUtils.isNetworkAvailable(context);
        if (hasNetWork) {
            // The presenter receives this page as its MoreRecommendViewI and reports results
            // through showRecommendList.
            presenter = new MoreRecommendPresent(this);
            presenter.fetchData();
        }
    }
    private void bindListeners() {
        backButton.setOnClickListener(this);
    }
    //----add view
    private void addTitleBar() {
        RelativeLayout parentView = new RelativeLayout(context);
        parentView.setBackgroundColor(0x33000000);
        // The title bar is 90 scaled pixels tall; addContentFrame and addNoNetworkView use the
        // same 90 as their top margin so their content starts right below the bar.
        addView(parentView, new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(90)));

        backButton = new ImageButton(context);
        backButton.setImageResource(R.drawable.timeline_back);
        // A background color of 0 is fully transparent, so only the back icon shows on the
        // translucent bar.
        backButton.setBackgroundColor(0);
        // The back button is 140 scaled pixels wide and spans the full bar height, giving it a
        // larger touch area than the icon.
        LayoutParams back_button_lp = new LayoutParams(Utils.getRealPixel(140), LayoutParams.MATCH_PARENT);
        back_button_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        back_button_lp.addRule(RelativeLayout.CENTER_VERTICAL);
        parentView.addView(backButton, back_button_lp);

        TextView titleTxt = new TextView(context);
        titleTxt.setTextColor(0xffffffff);
        titleTxt.setText("更多推荐");
        titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        LayoutParams text_lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        text_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        parentView.addView(titleTxt, text_lp);
    }


    //内容布局
    private void addContentFrame() {
        contentContainer = new FrameLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Matches the 90-pixel title bar height so the list is not drawn underneath the bar.
        lp.topMargin = Utils.getRealPixel(90);
        addView(contentContainer, lp);
    }

    /**
     * 布局RecyclerView
     */
    private void addRecyclerView() {
        recyclerView = new RecyclerView(context);
        // Item change animations are turned off twice, by a zero change duration and by the
        // SimpleItemAnimator flag on the next line, so an updated item redraws in place without a
        // cross-fade.
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.addItemDecoration(new MoreCommendItemDecoration());
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Two vertical columns; the staggered layout lets items of different heights pack without
        // being forced into aligned rows.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        contentContainer.addView(recyclerView, lp);
    }

    //无网络布局
    private void addNoNetworkView() {
        RelativeLayout mainLayout = new RelativeLayout(context);
        mainLayout.setBackgroundColor(0xfffefefe);
        LayoutParams m_lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        m_lp.topMargin = Utils.getRealPixel(90);
        addView(mainLayout, m_lp);

        LinearLayout viewContainer = new LinearLayout(context);
        viewContainer.setOrientation(LinearLayout.VERTICAL);
        LayoutParams v_lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        v_lp.topMargin = Utils.getRealPixel(466);
        v_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // viewContainer is added to the page itself rather than to mainLayout, so it is drawn
        // above mainLayout, centered horizontally in the page and 466 scaled pixels from the top.
        addView(viewContainer, v_lp);

        ImageView iconView = new ImageView(context);
        iconView.setImageResource(R.drawable.special_subject_without_net_icon);
        LinearLayout.LayoutParams icon_lp = new LinearLayout.LayoutParams(Utils.getRealPixel(148), Utils.getRealPixel(106));
        icon_lp.gravity = Gravity.CENTER;
        viewContainer.addView(iconView, icon_lp);

        TextView tipsTxt = new TextView(context);
        tipsTxt.setTextColor(0xff999999);
        tipsTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tipsTxt.setText(R.string.specialsubjectpage_without_net);
        LinearLayout.LayoutParams tips_lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tips_lp.topMargin = Utils.getRealPixel(44);
        viewContainer.addView(tipsTxt, tips_lp);
    }

    /**
     * The loading icon is 64 by 64 scaled pixels, centered in the content frame, and its animation
     * starts at once and keeps running until showRecommendList clears it.
     */
    private void addLoadingView() {
        loadingView = new ImageView(context);
        loadingView.setImageResource(R.drawable.special_subject_page_cover_loading_icon);
        Animation loadAnim = AnimationUtils.loadAnimation(context, R.anim.ssp_loading_anim);
        loadingView.startAnimation(loadAnim);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Utils.getRealPixel(64), Utils.getRealPixel(64));
        lp.gravity = Gravity.CENTER;
        contentContainer.addView(loadingView, lp);
    }


    /**
     * Each call creates a new adapter from the given list, so a repeated call replaces the shown
     * data instead of appending to it; clearAnimation stops the loading animation before the icon
     * is removed from layout with GONE.
     */
    @Override
    public void showRecommendList(List<DetailTranformation> detailTranformation_list) {
        //设置数据并显示recyclerView
        adapter = new MoreRecommendAdapter(context, detailTranformation_list);
        // The page itself handles item clicks through onItemClick.
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        loadingView.clearAnimation();
        loadingView.setVisibility(GONE);
        recyclerView.setVisibility(VISIBLE);
    }

    /**
     * item的点击事件,跳转到对应的页面
     */
    @Override
    public void onItemClick(String artId) {
        //跳转到对应的页面
        MainActivity.instance.closeActiveOverlay();
        // This overlay is closed before the detail page for artId is shown.
        MainActivity.instance.showSpecialSubjectDetail(artId);
    }

    @Override
    public void onClick(View view) {
        // Only backButton is registered with this listener, so other views never reach this check.
        if (view == backButton) {
            MainActivity.instance.closeActiveOverlay();
        }
    }


    @Override
    public void onClose() {
        // The parent close logic runs first, then this page's own resources are released.
        super.onClose();
        releaseViews();
    }

    /**
     * The presenter and adapter are released through their own release methods before their
     * references are dropped; every step checks for null because the no-network path never creates
     * the presenter, adapter, container, list or loading view.
     */
    private void releaseViews() {
        if(presenter != null){
            presenter.release();
            presenter = null;
        }
        if(adapter != null){
            adapter.release();
            adapter = null;
        }
        if(contentContainer != null){
            contentContainer = null;
        }
        if(loadingView != null){
            loadingView = null;
        }
        if(backButton != null){
            backButton = null;
        }
        if(recyclerView != null){
            recyclerView = null;
        }
    }

}
