/*
 * Wraps a ViewPager whose pages come from the same-package TemplatePagerAdapter built from the
 * given bundles. Pager scroll callbacks are forwarded as events on the default EventBus.
 * Proportion tab events come back in and switch the page. The view subscribes on attach and
 * unsubscribes on detach, so its handlers only run while it is in a window.
 */
package cn.garmevio.jane.page.templatelist.templatelistpager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;

import cn.garmevio.jane.page.templatelist.singletemplatelist.SingleTemplateListView;
import cn.garmevio.jane.page.templatelist.singletemplatelist.SingleTemplateListViewBundle;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TemplateListPagerView extends FrameLayout {
    private ViewPager viewPager;
    private TemplatePagerAdapter pagerAdapter;
    private final int pageCount;
    private final Map<Integer, SingleTemplateListViewBundle> bundles;


    public TemplateListPagerView(@NonNull final Context context, int pageCount, Map<Integer, SingleTemplateListViewBundle> bundles) {
        super(context);
        this.pageCount = pageCount;
        this.bundles = bundles;

        init(context);
    }

    private void init(final Context context) {
        initViewPager(context);
        // Needs viewPager from initViewPager, so this order must be kept.
        initAdapter(context);

        onInitComplete();
    }

    /**
     * 标本页容器
     */
    private void initViewPager(final Context context) {
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void initAdapter(final Context context) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Posted on every scroll frame, not just once per page change.
                EventBus.getDefault().post(new TemplateListPagerEventBus.OnTemplateListPagerViewPageScrolled(position));
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Carries no state value; subscribers only learn that the scroll state changed.
                EventBus.getDefault().post(new TemplateListPagerEventBus.OnTemplateListPagerViewPageScrollStateChanged());
            }
        });

        // Unqualified, so this is the TemplatePagerAdapter in this package, which prebuilds one
        // list view per bundle.
        pagerAdapter = new TemplatePagerAdapter(context, pageCount, bundles);
        viewPager.setAdapter(pagerAdapter);
    }

    private void onInitComplete() {

    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnClickTemplateProportionView(TemplateListPagerEventBus.OnClickTemplateProportionView event) {
        // The proportion is used directly as the page index and the pager scrolls there smoothly.
        viewPager.setCurrentItem(event.getProportion(), true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnSwitchTemplateProportion(TemplateListPagerEventBus.SwitchTemplateProportion event) {
        // Any exception, e.g. a pos past the view list, is caught and ignored, leaving the pager
        // where setCurrentItem moved it.
        try {
            int pos = event.getProportion();
            viewPager.setCurrentItem(pos, true);
            SingleTemplateListView singleTemplateListView = pagerAdapter.getViews().get(pos);
            // The grid is refreshed before the adapter is told its data changed.
            singleTemplateListView.getGridView().refresh();
            singleTemplateListView.getAdapter().notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here ties the event subscription to the view being in a window.
        EventBus.getDefault().register(TemplateListPagerView.this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(TemplateListPagerView.this);
    }
}
