/*
 * Shows the user's points detail: a header with the balance passed in the Intent, four tabbed list
 * pages in a ViewPager driven by a SlidingTabLayout, and an optional scrolling notice. The notice
 * appears only when the Intent carries a remind version other than "-1",
 * BeautyUser.isShowIntegraiton is true and the network is available. Tapping its close icon opens
 * a BlurOverlay with two choices: one stores the remind version in preferences, the other clears
 * the static BeautyUser flag, and both hide the notice. Screen views, page start and end events
 * and tab selections are reported through EventTracker.
 */
package com.elnenor.beautymall.ui.activities;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.adapters.IntegrationDetailPagerAdapter;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.constant.KeyConstant;
import com.elnenor.beautymall.ui.fragments.integrationFragment.DefrayIntegrationFragment;
import com.elnenor.beautymall.ui.fragments.integrationFragment.ExpireIntegrationFragment;
import com.elnenor.beautymall.ui.fragments.integrationFragment.IncomeIntegrationFragment;
import com.elnenor.beautymall.ui.fragments.integrationFragment.TotalIntegrationFragment;
import com.elnenor.beautymall.utils.NetworkUtils2;
import com.elnenor.beautymall.utils.SpUtils;
import com.elnenor.beautymall.utils.EventTracker;
import com.elnenor.janelogin.AlphaTextView;
import com.elnenor.beautymall.views.MarqueeText;
import com.elnenor.beautymall.views.BlurOverlay;
import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分明细
 */

public class IntegrationDetailActivity extends BeautyMallBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private TextView titleText;
    private TextView myIntegrationText;
    private ImageView backImage;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private IntegrationDetailPagerAdapter pagerAdapter;
    private List<Fragment> fragments;
    /**
     * Tab labels in the same order in which createFragments builds the pages and onPageSelected
     * numbers them, so all three have to change together.
     */
    private String[] titles = {"全部", "收入", "支出", "过期"};
    private String myIntegration;
    private static final String TAG = IntegrationDetailActivity.class.getSimpleName();
    private RelativeLayout rootLayout;
    private BlurOverlay homeHintDialog;
    private AlphaTextView cancelHintText;
    private AlphaTextView confirmHintText;
    private RelativeLayout marqueeLayout;
    private ImageView deleteMarqueeImage;
    private boolean isMarqueeShown;
    private String remindVersion;
    private String remindText;
    /**
     * Boxed type, but initData assigns it from the network check before it is read.
     */
    private Boolean isIntegrationAllowed;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen logs another view; the START event
        // pairs with the END event sent in onPause.
        EventTracker.trackScreenView("P210_B01_M81_P02_L1");
        EventTracker.postPageEvent(BaseEvent.Action.START, "积分明细", this, BaseEvent.PagerProperty.ACTIVITY);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.fragment_integral_detail_bm);
        myIntegrationText = ((TextView) findViewById(R.id.tv_myintegration_integrationdetail));
        titleText = ((TextView) findViewById(R.id.tv_title));
        backImage = ((ImageView) findViewById(R.id.iv_back));
        tabLayout = ((SlidingTabLayout) findViewById(R.id.tablayout));
        viewPager = ((ViewPager) findViewById(R.id.vp_integrationdetail));
        rootLayout = ((RelativeLayout) findViewById(R.id.ll_root));
        marqueeLayout = ((RelativeLayout) findViewById(R.id.rl_marquee));
        deleteMarqueeImage = ((ImageView) findViewById(R.id.iv_delete_marquee));
        // Must come after the rootLayout lookup, because the overlay is built with rootLayout as
        // its parent.
        initHintDialog();
    }

    @Override
    protected void initData() {
        titleText.setText(R.string.bm_integration_detail);
        Intent intent = getIntent();
        // Missing extras give null; a null balance shows an empty header, and a null remind
        // version keeps the notice hidden.
        myIntegration = intent.getStringExtra(KeyConstant.MY_INTEGRATION);
        remindVersion = intent.getStringExtra(KeyConstant.REMIND_VERSION);
        remindText = intent.getStringExtra(KeyConstant.REMIND_TEXT);
        myIntegrationText.setText(myIntegration);
        pagerAdapter = new IntegrationDetailPagerAdapter(getSupportFragmentManager(), getApplicationContext(), titles, createFragments());
        viewPager.setAdapter(pagerAdapter);
        // The tab layout reads the pager's adapter for page count and titles, so it is bound after
        // setAdapter.
        tabLayout.setViewPager(viewPager);
        //获取已关闭的提示
        isMarqueeShown = (Boolean) SpUtils.getValue(this, "is_marqueeshow", true);
        isIntegrationAllowed = NetworkUtils2.isNetworkAvailable(this);
        // If any one condition fails, for example a remind version of "-1" or no network, the
        // notice stays GONE.
        if (remindVersion != null && !remindVersion.equals("-1") && BeautyUser.isShowIntegraiton && isIntegrationAllowed) {
            //有在线的提示 同时 未关闭 才显示
            showMarquee();
        } else {
            //默认不显示
            marqueeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 启动跑马灯效果
     */
    private void showMarquee() {
        final MarqueeText marqueeText = ((MarqueeText) marqueeLayout.findViewById(R.id.tv_marquee));
        //尽早显示
        marqueeLayout.setVisibility(View.VISIBLE);
        // Two tab characters pad the start of the scrolling text.
        marqueeText.setText("\t\t" + remindText);
        // The text is visible at once, and the marquee settings are applied one second later
        // through this Handler; a repeat limit of -1 makes the scroll repeat indefinitely.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                marqueeText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                marqueeText.setHorizontallyScrolling(true);
                marqueeText.setMarqueeRepeatLimit(-1);
            }
        }, 1000);
    }

    private void initHintDialog() {
        // The overlay's buttons live in the overlay's own root view, so they are looked up there
        // and routed to this activity's onClick.
        homeHintDialog = new BlurOverlay.OverlayBuilder().setContext(this).setLayoutId(R.layout.home_page_hint_bm).setContainerId(R.id.layout_dialog_home_page_hint).setParent(rootLayout).build();
        View view = homeHintDialog.getRootView();
        //不再提醒
        cancelHintText = ((AlphaTextView) view.findViewById(R.id.txt_cancel_no_hint));
        cancelHintText.setOnClickListener(this);
        //关闭提醒
        confirmHintText = ((AlphaTextView) view.findViewById(R.id.txt_confirm_close_hint));
        confirmHintText.setOnClickListener(this);

    }

    @Override
    protected void initListener() {
        backImage.setOnClickListener(this);
        deleteMarqueeImage.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);

    }

    /**
     * 创建4个页面
     *
     * @return
     */
    private List<Fragment> createFragments() {
        fragments = new ArrayList<>();
        fragments.add(new TotalIntegrationFragment());
        fragments.add(new IncomeIntegrationFragment());
        fragments.add(new DefrayIntegrationFragment());
        fragments.add(new ExpireIntegrationFragment());
        return fragments;
    }


    @Override
    public void onClick(View v) {
        // Compares view references, so buttons from the overlay and from the activity layout are
        // handled in one method without id checks.
        if (v == backImage) {
            exitFinish();
        } else if (v == deleteMarqueeImage) {
            //显示弹窗
            homeHintDialog.showOverActivity(this);
        } else if (v == cancelHintText) {
            //关闭不再提醒
            SpUtils.putValue(this, KeyConstant.CACHE_REMINDVERSION, remindVersion);
            marqueeLayout.setVisibility(View.GONE);
            homeHintDialog.hide();
            EventTracker.trackElementClick("P210_B01_M81_P02_L1_F04");


        } else if (v == confirmHintText) {
            //关闭提醒
            BeautyUser.isShowIntegraiton = false;
            marqueeLayout.setVisibility(View.GONE);
            homeHintDialog.hide();
            EventTracker.trackElementClick("P210_B01_M81_P02_L1_F05");
        }
    }

    @Override
    public void onBackPressed() {
        //先关闭提示弹窗
        if (homeHintDialog.isShowing()) {
            homeHintDialog.hide();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        EventTracker.postPageEvent(BaseEvent.Action.END, "积分明细", this, BaseEvent.PagerProperty.ACTIVITY);
    }

    /**
     * 移动速度 和position
     *
     * @param position             position
     * @param positionOffset       偏移量
     * @param positionOffsetPixels 偏移量
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each tab selection, whether by swipe or by tapping a tab, reports its own click id; the
        // case numbers follow the titles array order.
        switch (position) {
            case 0:
                //点击 全部
                //P210_B01_M81_P02_L1_F00 	 	积分明细》全部
                EventTracker.trackElementClick("P210_B01_M81_P02_L1_F00");

                break;
            case 1:
                //点击 收入
                //P210_B01_M81_P02_L1_F01 	 	积分明细》收入
                EventTracker.trackElementClick("P210_B01_M81_P02_L1_F01");
                break;
            case 2:
                //点击 支出
                //P210_B01_M81_P02_L1_F02 	 	积分明细》支出
                EventTracker.trackElementClick("P210_B01_M81_P02_L1_F02");
                break;
            case 3:
                //点击 过期
                //P210_B01_M81_P02_L1_F03 	 	积分明细》过期
                EventTracker.trackElementClick("P210_B01_M81_P02_L1_F03");
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
