/*
 * A fixed-size pager adapter that creates every SingleTemplateListView up front in its
 * constructor, one for each bundle index from 0 to pageCount-1. instantiateItem attaches the
 * prebuilt view and destroyItem only detaches it. Each page's view is therefore reused and keeps
 * its state while the user pages back and forth.
 */
package cn.garmevio.jane.page.templatelist.templatelistpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.jane.page.templatelist.singletemplatelist.SingleTemplateListView;
import cn.garmevio.jane.page.templatelist.singletemplatelist.SingleTemplateListViewBundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TemplatePagerAdapter extends PagerAdapter {
    private final int count;
    private final List<SingleTemplateListView> views;

    public TemplatePagerAdapter(final Context context, final int pageCount, final Map<Integer, SingleTemplateListViewBundle> bundles) {
        count = pageCount;
        views = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            // Every key from 0 to count-1 must be present; a missing key gives null and the bundle
            // getters below throw.
            SingleTemplateListViewBundle bundle = bundles.get(i);
            SingleTemplateListView singleTemplateListView = new SingleTemplateListView(context, null
                    , bundle.getType(), bundle.getExtra(), bundle.isDefaultMode(), true);
            singleTemplateListView.setSelectListener(bundle.getListener());
            views.add(singleTemplateListView);
        }
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        SingleTemplateListView singleTemplateListView = views.get(position);
        container.addView(singleTemplateListView);
        return singleTemplateListView;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        // Only detaches the view, so it can be re-added later with its list state intact.
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    /**
     * The live list, indexed by page position; the pager view uses it to reach a page's grid and
     * adapter.
     */
    public List<SingleTemplateListView> getViews() {
        return views;
    }

}
