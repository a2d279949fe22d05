/*
 * Hosts a four-tab order list in which a SlidingTabLayout drives a ViewPager whose pages are the
 * paid, unpaid, unsend and sended order fragments, in that index order. The start tab comes from
 * the "isSuccess" argument, or from selectPage, which can also defer a jump to tab 2 until the
 * next onResume. When a swipe comes to rest, the page recorded by onPageSelected is broadcast as a
 * RefreshEvent on the default EventBus so that tab's fragment can reload, and a tracking click is
 * logged for that tab.
 */
package com.elnenor.beautymall.ui.fragments.myOrderFragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.adapters.myorder.MyOrderPagerAdapter;
import com.elnenor.beautymall.bean.myorder.RefreshEvent;
import com.elnenor.beautymall.ui.activities.BeautyMallBaseActivity;
import com.elnenor.beautymall.ui.fragments.BeautyMallBaseFragment;
import com.elnenor.beautymall.utils.EventTracker;
import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyOrderFragment extends BeautyMallBaseFragment implements ViewPager.OnPageChangeListener {
    public static final String TAG = MyOrderFragment.class.getSimpleName();

    /**
     * Public and null until onCreateView has run, which is why selectPage checks it.
     */
    public ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private TextView titleText;
    private ImageView backImage;

    private MyOrderPagerAdapter pagerAdapter;
    /**
     * Set by selectPage and cleared in onResume. It always leads to tab 2, whatever position was
     * passed to selectPage.
     */
    private boolean switchOnResume;

    /**
     * Last page reported by onPageSelected. It starts at 0, so an idle event before any selection
     * posts RefreshEvent(0).
     */
    private int currentPage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in rootView and reused, so recreating the view does not
        // inflate the layout again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_order_bm, container, false);
        }
        if (!initialized) {
            initViews();
            initTitle();
            initListeners();
            selectTabFromArguments();
        }
        return rootView;
    }

    private void selectTabFromArguments() {
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("isSuccess")) {
            boolean isSuccess = arguments.getBoolean("isSuccess");
            // true selects index 2 (UnsendOrderFragment) and false selects index 0
            // (PaidOrderFragment), following the order in createFragments.
            viewPager.setCurrentItem(isSuccess ? 2 : 0);
        }
    }

    @Override
    protected void initViews() {
        titleText = (TextView) rootView.findViewById(R.id.txt_toolbar_title);
        backImage = (ImageView) rootView.findViewById(R.id.img_order_back);
        tabLayout = (SlidingTabLayout) rootView.findViewById(R.id.tablayout_my_order);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_my_order);
        pagerAdapter = new MyOrderPagerAdapter(getChildFragmentManager(), createFragments());
        viewPager.setAdapter(pagerAdapter);
        // With four pages, a limit of 3 keeps every tab's fragment loaded whichever tab is shown.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setViewPager(viewPager);

    }

    /**
     * Tab positions come from this list order, and onPageScrollStateChanged and
     * selectTabFromArguments depend on it: 0 paid, 1 unpaid, 2 unsend, 3 sended.
     */
    private List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<>();
        PaidOrderFragment paid = new PaidOrderFragment();
        UnpaidOrderFragment unpaid = new UnpaidOrderFragment();
        UnsendOrderFragment unsend = new UnsendOrderFragment();
        SendedOrderFragment sended = new SendedOrderFragment();
        fragments.add(paid);
        fragments.add(unpaid);
        fragments.add(unsend);
        fragments.add(sended);
        return fragments;
    }

    @Override
    protected void initTitle() {
        titleText.setText("我的订单");
    }

    @Override
    protected void initListeners() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BeautyMallBaseActivity) activity).exitFinish();
            }
        });
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before switching, so the jump happens once per selectPage call.
        if (switchOnResume) {
            switchOnResume = false;
            viewPager.setCurrentItem(2);
        }
        EventTracker.trackScreenView("P210_B01_M80_P10_L1");
        EventTracker.postPageEvent(BaseEvent.Action.START, "我的订单",getContext(), BaseEvent.PagerProperty.FRAGMENT);
    }

    /**
     * Does nothing, including leaving the flag unset, when it is called before the ViewPager
     * exists.
     */
    public void selectPage(int position, boolean switchLater) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
            if (switchLater) {
                switchOnResume = true;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int page) {
        currentPage = page;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // 0 is ViewPager.SCROLL_STATE_IDLE, so the refresh runs only once a drag or settle has
        // finished, not on every scroll step.
        if (state != 0) {
            return;
        }
        // Each case posts RefreshEvent with the page index, and each fragment compares that index
        // with its own. For example, settling on tab 0 makes PaidOrderFragment.isNeedSwip reload
        // its first page.
        switch (currentPage) {
            case 0:
                EventBus.getDefault().post(new RefreshEvent(0));
                EventTracker.trackElementClick("P210_B01_M80_P10_L1_F04");
                break;
            case 1:
                EventBus.getDefault().post(new RefreshEvent(1));
                EventTracker.trackElementClick("P210_B01_M80_P10_L1_F00");
                break;
            case 2:
                EventBus.getDefault().post(new RefreshEvent(2));
                EventTracker.trackElementClick("P210_B01_M80_P10_L1_F01");
                break;
            case 3:
                EventBus.getDefault().post(new RefreshEvent(3));
                EventTracker.trackElementClick("P210_B01_M80_P10_L1_F03");
                break;
        }
    }
}
