/*
 * Shows a two-page flash sale screen, one ViewPager page for today's sale and one for tomorrow's,
 * with a date label above each that also acts as a tab. The two fragments and the MallCallBack
 * singleton report back through the listener interfaces this class implements. Title callbacks
 * restyle the labels, the keepSinglePage calls drop one page, upDateAllFlashSaleInfo restores both
 * pages and hideActivityPage clears them. The fragments list, the adapter and the static
 * KeyConstant.NOW_FLASH_SALE_PAGE_SIZE are kept in step after each change. currentPage records
 * which day is selected so label styling can follow it, and each page switch posts a
 * flashSaleEventBusBean on the default EventBus and logs a screen view.
 */
package com.elnenor.beautymall.ui.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.adapters.FlashSaleViewPagerAdapter;
import com.elnenor.beautymall.bean.flashSaleEventBusBean;
import com.elnenor.beautymall.callBack.MallCallBack;
import com.elnenor.beautymall.constant.KeyConstant;
import com.elnenor.beautymall.ui.fragments.flashSaleFragments.FlashSaleTodayFragment;
import com.elnenor.beautymall.ui.fragments.flashSaleFragments.FlashSaleTomorrowFragment;
import com.elnenor.beautymall.utils.EventTracker;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class FlashSaleActivity extends BeautyMallBaseActivity implements View.OnClickListener, MallCallBack.needRefreshAllListener, MallCallBack.noActivityListener, MallCallBack.refreshFinishListener, MallCallBack.upDateAllFlashSaleInfoListener, MallCallBack.updateErrorInfoListener, FlashSaleTodayFragment.DayStateListener, FlashSaleTodayFragment.TitleListener, FlashSaleTomorrowFragment.StateChangeListener, FlashSaleTomorrowFragment.TitleChangeListener {
    private TextView titleText;
    private ImageView backImage;
    private TextView dateText;
    private TextView nextDateText;
    private ViewPager viewPager;
    private LinearLayout infoTitleLayout;
    private LinearLayout noActivityLayout;
    private TextView backToHomeText;
    private ArrayList<Fragment> fragments;
    private FlashSaleViewPagerAdapter pagerAdapter;
    private LinearLayout todayDateLayout;
    private LinearLayout nextDateLayout;
    private FlashSaleTodayFragment todayFragment;
    private FlashSaleTomorrowFragment tomorrowFragment;

    /**
     * Codes passed as the int argument of updateTodayTitle and updateTomorrowTitle; 0 (statusNone)
     * skips all tab handling, and statusEnded is acted on only for the today tab.
     */
    private final int statusNone = 0;
    private final int statusShown = 1;
    private final int statusHidden = 2;
    private final int statusBuying = 3;
    private final int statusEnded = 4;

    /**
     * Set by page selection and by the keepSinglePage methods; it holds the logical day (1 for
     * tomorrow) even when tomorrow is the only page and sits at adapter position 0.
     */
    private int currentPage = 0;//当前活动页面0 代表今天 1代表明天
    /**
     * Logical day indexes passed to trackPage; once a page has been removed they no longer match
     * adapter positions.
     */
    private int todayPosition = 0;
    private int tomorrowPosition = 1;
    /**
     * Makes the screen view for the first shown day fire once: whichever of updateTodayTitle,
     * keepSinglePage or keepSinglePageAndScroll records it first clears the flag.
     */
    private boolean isFirstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initView() {
        // Only looks up views; initData and initListener dereference these fields, so this has to
        // run first.
        setContentView(R.layout.activity_flash_sale);
        titleText = (TextView) findViewById(R.id.txt_mall_toolbar_title);
        backImage = (ImageView) findViewById(R.id.img_mall_toolbar_back);
        viewPager = (ViewPager) findViewById(R.id.vp_flash_sale);
        nextDateText = (TextView) findViewById(R.id.tv_flash_sale_date_next);
        dateText = (TextView) findViewById(R.id.tv_flash_sale_date);
        todayDateLayout = (LinearLayout) findViewById(R.id.ll_flash_sale);
        nextDateLayout = (LinearLayout) findViewById(R.id.ll_flash_sale_next);
        infoTitleLayout = (LinearLayout) findViewById(R.id.ll_flash_sale_info_title);
        noActivityLayout = (LinearLayout) findViewById(R.id.ll_no_activity);
        backToHomeText = (TextView) findViewById(R.id.tv_back_to_home);
    }

    @Override
    protected void initData() {
        titleText.setText("限时抢购");
        fragments = new ArrayList<>();

        // Today must be index 0 and tomorrow index 1, matching the page numbers used by
        // onPageSelected and onClick.
        todayFragment = new FlashSaleTodayFragment();
        tomorrowFragment = new FlashSaleTomorrowFragment();
        fragments.add(todayFragment);
        fragments.add(tomorrowFragment);
        pagerAdapter = new FlashSaleViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        // Published statically so code outside this activity can read how many pages are live;
        // every later add, remove or clear updates it again.
        KeyConstant.NOW_FLASH_SALE_PAGE_SIZE = fragments.size();
    }

    @Override
    protected void initListener() {
        // MallCallBack is a shared singleton holding one listener per callback type, so these
        // calls route its info, error, no-activity, refresh and finish notifications to this
        // activity.
        MallCallBack.getInstance().setUpDateAllFlashSaleInfoListener(this);
        MallCallBack.getInstance().setupdateErrorInfoListener(this);
        MallCallBack.getInstance().setNoActivityListener(this);
        MallCallBack.getInstance().setNeedRefreshAllListener(this);
        MallCallBack.getInstance().setRefreshFinishListener(this);
        backImage.setOnClickListener(this);
        dateText.setOnClickListener(this);
        nextDateText.setOnClickListener(this);
        // The fragments are dereferenced here, so initData must already have created them; the
        // casts select which listener interface each setter receives.
        todayFragment.setTitleListener((FlashSaleTodayFragment.TitleListener) this);
        todayFragment.setDayStateListener((FlashSaleTodayFragment.DayStateListener) this);
        tomorrowFragment.setTitleChangeListener((FlashSaleTomorrowFragment.TitleChangeListener) this);
        tomorrowFragment.setStateChangeListener((FlashSaleTomorrowFragment.StateChangeListener) this);
        backToHomeText.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.i("FlashSaleActivity", "Scrolled: " + position);
            }

            @Override
            public void onPageSelected(int position) {
                Log.i("FlashSaleActivity", "Selected: " + position);
                // When today's page has been removed, tomorrow sits at position 0 and is reported
                // as 0; this check maps that case back to 1 so tomorrow's styling and tracking are
                // used. Example: fragments [tomorrowFragment] and position 0 give switch value 1.
                switch (fragments.size() == 1 && fragments.get(0) == tomorrowFragment ? 1 : position) {
                    case 0:
                        currentPage = 0;
                        // The wait dialog opened on each page switch is closed by
                        // waittingDialogDismiss(true).
                        mWaitAnimDialog.show();
                        nextDateLayout.setBackgroundResource(R.drawable.bm_buy_wite_bg);
                        nextDateText.setTextColor(Color.parseColor("#333333"));
                        // The selected today label keeps #ffffff text in both branches; only the
                        // background differs, bm_buy_bg2 once KeyConstant.FLASH_SALE_IS_TIME_OUT
                        // is set.
                        if (KeyConstant.FLASH_SALE_IS_TIME_OUT) {
                            dateText.setTextColor(Color.parseColor("#ffffff"));
                            todayDateLayout.setBackgroundResource(R.drawable.bm_buy_bg2);
                        } else {
                            dateText.setTextColor(Color.parseColor("#ffffff"));
                            todayDateLayout.setBackgroundResource(R.drawable.bm_buy_bg);
                        }
                        // Tells subscribers which day is now selected: true for today, false for
                        // tomorrow.
                        EventBus.getDefault().post(new flashSaleEventBusBean(true));
                        trackPage(todayPosition);
                        break;
                    case 1:
                        currentPage = 1;
                        mWaitAnimDialog.show();
                        // An unselected today label always gets bm_buy_wite_bg, with #333333 text
                        // when timed out and #f5808e otherwise.
                        if (KeyConstant.FLASH_SALE_IS_TIME_OUT) {
                            dateText.setTextColor(Color.parseColor("#333333"));
                            todayDateLayout.setBackgroundResource(R.drawable.bm_buy_wite_bg);
                        } else {
                            dateText.setTextColor(Color.parseColor("#f5808e"));
                            todayDateLayout.setBackgroundResource(R.drawable.bm_buy_wite_bg);
                        }
                        nextDateLayout.setBackgroundResource(R.drawable.bm_next_buy_bg);
                        nextDateText.setTextColor(Color.parseColor("#ffffff"));
                        EventBus.getDefault().post(new flashSaleEventBusBean(false));
                        trackPage(tomorrowPosition);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.i("FlashSaleActivity", "ScrollStateChanged: " + state);

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Compares resource ids: the date labels select adapter items 0 and 1, and both the
        // toolbar back arrow and the no-activity screen's back-to-home text finish the activity.
        if (R.id.img_mall_toolbar_back == v.getId()) {
            finish();
        } else if (R.id.tv_flash_sale_date == v.getId()) {
            viewPager.setCurrentItem(0);
        } else if (R.id.tv_flash_sale_date_next == v.getId()) {
            viewPager.setCurrentItem(1);
        } else if (R.id.tv_back_to_home == v.getId()) {
            finish();
        }

    }

    /**
     * 刷新今天的界面
     */
    @Override
    public void updateTodayTitle(String dateText, String nextDateText, int listener) {

        if (isFirstLoad) {
            trackPage(todayPosition);
            isFirstLoad = false;
        }
        // A null string leaves the label untouched, so callers can send only a status code. The
        // text picks the style: containing 抢购中 gives the in-progress look, 已结束 the ended look, and
        // any other text keeps the current colors.
        if (dateText != null) {
            this.dateText.setVisibility(View.VISIBLE);
            this.dateText.setText(dateText);
            // Example: on page 0 an in-progress label gets #ffffff on bm_buy_bg; seen from page 1
            // it gets #f5808e on bm_buy_wite_bg.
            if (dateText.contains("抢购中")) {
                if (currentPage == 0) {
                    this.dateText.setTextColor(Color.parseColor("#ffffff"));
                    todayDateLayout.setBackgroundResource(R.drawable.bm_buy_bg);
                } else {
                    this.dateText.setTextColor(Color.parseColor("#f5808e"));
                    todayDateLayout.setBackgroundResource(R.drawable.bm_buy_wite_bg);
                }
            } else if (dateText.contains("已结束")) {
                if (currentPage == 0) {
                    this.dateText.setTextColor(Color.parseColor("#ffffff"));
                    todayDateLayout.setBackgroundResource(R.drawable.bm_buy_bg2);
                } else {
                    this.dateText.setTextColor(Color.parseColor("#333333"));
                    todayDateLayout.setBackgroundResource(R.drawable.bm_buy_wite_bg);
                }
            }
        }
        if (nextDateText != null) {
            this.nextDateText.setVisibility(View.VISIBLE);
            this.nextDateText.setText(nextDateText);
        }
        // The status code is applied after the text, so statusBuying or statusEnded overrides
        // styling chosen from the text, while statusShown and statusHidden only toggle the today
        // tab's layout.
        if (listener != 0) {
            if (listener == statusShown) {
                this.todayDateLayout.setVisibility(View.VISIBLE);
            } else if (listener == statusHidden) {
                this.todayDateLayout.setVisibility(View.GONE);
            } else if (listener == statusBuying) {
                if (currentPage == 0) {
                    this.dateText.setTextColor(Color.parseColor("#ffffff"));
                    todayDateLayout.setBackgroundResource(R.drawable.bm_buy_bg);
                } else {
                    this.dateText.setTextColor(Color.parseColor("#f5808e"));
                    todayDateLayout.setBackgroundResource(R.drawable.bm_buy_wite_bg);
                }
            } else if (listener == statusEnded) {
                if (currentPage == 0) {
                    this.dateText.setTextColor(Color.parseColor("#ffffff"));
                    todayDateLayout.setBackgroundResource(R.drawable.bm_buy_bg2);
                } else {
                    this.dateText.setTextColor(Color.parseColor("#333333"));
                    todayDateLayout.setBackgroundResource(R.drawable.bm_buy_wite_bg);
                }
            }
        }

    }

    /**
     * 控制顶部信息栏的显示
     *
     * @param noError
     */
    @Override
    public void updateErrorInfo(boolean noError) {
        // true hides the top info bar; checkLayout shows it again whenever it runs with pages
        // present.
        if (noError) {
            infoTitleLayout.setVisibility(View.GONE);
        } else {
            infoTitleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新明天的界面
     */
    @Override
    public void updateTomorrowTitle(String date, String nextDate, int state) {

        // The date argument drives the first label, dateText, using the same text-based styling as
        // updateTodayTitle; nextDate only sets the tomorrow label's text.
        if (date != null) {
            dateText.setVisibility(View.VISIBLE);
            dateText.setText(date);

            if (date.contains("抢购中")) {
                if (currentPage == 0) {
                    dateText.setTextColor(Color.parseColor("#ffffff"));
                    todayDateLayout.setBackgroundResource(R.drawable.bm_buy_bg);
                } else {
                    dateText.setTextColor(Color.parseColor("#f5808e"));
                    todayDateLayout.setBackgroundResource(R.drawable.bm_buy_wite_bg);
                }

            } else if (date.contains("已结束")) {
                if (currentPage == 0) {
                    dateText.setTextColor(Color.parseColor("#ffffff"));
                    todayDateLayout.setBackgroundResource(R.drawable.bm_buy_bg2);
                } else {
                    dateText.setTextColor(Color.parseColor("#333333"));
                    todayDateLayout.setBackgroundResource(R.drawable.bm_buy_wite_bg);
                }
            }
        }
        if (nextDate != null) {
            nextDateText.setVisibility(View.VISIBLE);
            nextDateText.setText(nextDate);
        }
        // There is no statusEnded branch here, so that code changes nothing on the tomorrow tab.
        if (state != 0) {
            if (state == statusShown) {
                nextDateLayout.setVisibility(View.VISIBLE);

            } else if (state == statusHidden) {
                nextDateLayout.setVisibility(View.GONE);
            } else if (state == statusBuying) {
                Log.i("mm", "nowPosition: " + currentPage);
                // With tomorrow selected its tab is highlighted; with two pages and today selected
                // it is plain, and with only one page left it gets the highlighted look even when
                // currentPage is 0.
                if (1 == currentPage) {
                    nextDateText.setTextColor(Color.parseColor("#ffffff"));
                    nextDateLayout.setBackgroundResource(R.drawable.bm_next_buy_bg);
                } else {
                    if (fragments.size() == 2) {
                        nextDateText.setTextColor(Color.parseColor("#333333"));
                        nextDateLayout.setBackgroundResource(R.drawable.bm_buy_wite_bg);
                    } else if (fragments.size() == 1) {
                        nextDateText.setTextColor(Color.parseColor("#ffffff"));
                        nextDateLayout.setBackgroundResource(R.drawable.bm_next_buy_bg);
                    }
                }


            }
        }
    }


    //只保留一天的页面 true 保留今天 false 保留明天
    @Override
    public void keepSinglePage(boolean keepToday) {
        // Removes the last list entry, which is tomorrow while both pages exist, then refreshes
        // the adapter and the static count. Example: [today, tomorrow] becomes [today], count 1,
        // currentPage 0.
        if (keepToday) {
            nextDateLayout.setVisibility(View.GONE);
            if (fragments.size() > 0) {
                currentPage = 0;
                fragments.remove(fragments.size() - 1);
                KeyConstant.NOW_FLASH_SALE_PAGE_SIZE = fragments.size();
                pagerAdapter.notifyDataSetChanged();
                dateText.setTextColor(Color.parseColor("#ffffff"));
                todayDateLayout.setBackgroundResource(R.drawable.bm_buy_bg);
                if (isFirstLoad) {
                    trackPage(todayPosition);
                    isFirstLoad = false;
                }
            }
        } else {

            todayDateLayout.setVisibility(View.GONE);
            // Removing index 0 drops today; tomorrow then becomes adapter position 0 while
            // currentPage is set to 1.
            if (fragments.size() > 0) {
                currentPage = 1;
                fragments.remove(0);
                KeyConstant.NOW_FLASH_SALE_PAGE_SIZE = fragments.size();
                pagerAdapter.notifyDataSetChanged();
                nextDateText.setTextColor(Color.parseColor("#ffffff"));
                nextDateLayout.setBackgroundResource(R.drawable.bm_next_buy_bg);
            }
            // Records tomorrow's screen view if no earlier callback has recorded the first view.
            if (isFirstLoad) {
                trackPage(tomorrowPosition);
                isFirstLoad = false;
            }
        }
        // Shows the no-activity screen if the list is now empty, otherwise the info bar.
        checkLayout();
    }

    //只保留一天的页面 true 保留明天 false 保留今天并可滚动到第一页
    @Override
    public void keepSinglePageAndScroll(boolean keepTomorrow, boolean scroll) {
        // Same removals as keepSinglePage with the flag reversed: true keeps tomorrow, false keeps
        // today.
        if (keepTomorrow) {
            todayDateLayout.setVisibility(View.GONE);
            if (fragments.size() > 0) {

                currentPage = 1;
                fragments.remove(0);
                KeyConstant.NOW_FLASH_SALE_PAGE_SIZE = fragments.size();
                pagerAdapter.notifyDataSetChanged();
                nextDateText.setTextColor(Color.parseColor("#ffffff"));
                nextDateLayout.setBackgroundResource(R.drawable.bm_next_buy_bg);
                if (isFirstLoad) {
                    trackPage(tomorrowPosition);
                    isFirstLoad = false;
                }
            }

        } else {
            nextDateLayout.setVisibility(View.GONE);
            if (fragments.size() > 0) {
                currentPage = 0;
                fragments.remove(fragments.size() - 1);
                KeyConstant.NOW_FLASH_SALE_PAGE_SIZE = fragments.size();
                pagerAdapter.notifyDataSetChanged();
                dateText.setTextColor(Color.parseColor("#ffffff"));
                todayDateLayout.setBackgroundResource(R.drawable.bm_buy_bg);
            }
            // Scrolling applies only in the keep-today case; after the removal today is the only
            // page, so item 0 is today.
            if (scroll) {
                viewPager.setCurrentItem(0);
            }
            if (isFirstLoad) {
                trackPage(todayPosition);
                isFirstLoad = false;
            }
        }
        checkLayout();
    }

    /**
     * 刷新状态回调
     *
     * @param normal
     * @param size
     */
    @Override
    public void upDateAllFlashSaleInfo(boolean normal, int size) {
        // Only a normal result is handled; false leaves pages and labels as they are. The list is
        // rebuilt to [today, tomorrow] whichever pages were removed, and the adapter is notified
        // before an item is selected.
        if (normal) {
            if (fragments == null) {
                fragments = new ArrayList<>();
            } else {
                fragments.clear();
            }
            fragments.add(todayFragment);
            fragments.add(tomorrowFragment);
            pagerAdapter.notifyDataSetChanged();
            KeyConstant.NOW_FLASH_SALE_PAGE_SIZE = fragments.size();
            //滚动
            switch (size) {
                case 0:
                    viewPager.setCurrentItem(0);
                    break;
                case 1:
                    viewPager.setCurrentItem(1);
                    break;
            }
            todayDateLayout.setVisibility(View.VISIBLE);
            nextDateLayout.setVisibility(View.VISIBLE);
            // checkLayout runs only while the no-activity screen is visible, to swap it back now
            // that two pages exist.
            if (noActivityLayout.getVisibility() == View.VISIBLE) {
                checkLayout();
            }
        }
    }

    @Override
    public void hideActivityPage(boolean hide) {
        // With hide false the list is kept and checkLayout just reflects its current size.
        if (hide && fragments != null) {//没活动了
            fragments.clear();
            pagerAdapter.notifyDataSetChanged();
            KeyConstant.NOW_FLASH_SALE_PAGE_SIZE = fragments.size();
        }
        checkLayout();
    }

    private void checkLayout() {
        Log.i("mm", "走了检查布局的方法");
        // An empty list means no sale: the info bar is hidden and the no-activity layout with the
        // back-to-home text is shown.
        if (fragments.size() == 0) {
            infoTitleLayout.setVisibility(View.GONE);
            noActivityLayout.setVisibility(View.VISIBLE);

        } else {
            infoTitleLayout.setVisibility(View.VISIBLE);
            noActivityLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshAll(boolean refresh) {
        // Ignores the flag and just asks the adapter to rebind its pages.
        pagerAdapter.notifyDataSetChanged();

    }

    /**
     * 关闭等待对话框
     *
     * @param refresh
     */
    @Override
    public void waittingDialogDismiss(boolean refresh) {
        // Only true dismisses the dialog that onPageSelected shows.
        if (refresh) {
            mWaitAnimDialog.dismiss();
        }
    }


    /**
     * 统计当前显示的页面
     *
     * @param position
     */
    private void trackPage(int position) {
        // Any position other than todayPosition and tomorrowPosition logs nothing.
        if (position == todayPosition) {
            //P210_B01_M80_P14_L1 限时购今日页
            EventTracker.trackScreenView("P210_B01_M80_P14_L1");
        } else if (position == tomorrowPosition) {
            //P210_B01_M80_P15_L1 	限时购明日页
            EventTracker.trackScreenView("P210_B01_M80_P15_L1");

        }
    }
}
