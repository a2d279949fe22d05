/*
 * Holds the state that setData stores for template list pages in protected fields. This state is
 * the normalized category and a view index derived from it, a loadable flag, a position index and
 * an item listener. The class also creates one Handler per instance, which its subclasses can use.
 */
package cn.garmevio.pageModelList;

import android.content.Context;
import android.os.Handler;
import android.widget.RelativeLayout;

import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.PreviewCategoryMapper;

public class BaseTemplateListPage extends RelativeLayout {

    protected Context context;

    protected int index = 0;

    protected int subCategory = 0;

    /**
     * Stays 11 until setData stores a normalized category.
     */
    protected int category = 11;

    protected boolean loadable = true;

    protected ThumbItemView.Listener listener;

    protected boolean loading = false;
    protected Handler handler = new Handler();

    protected TemplatePreview currSelTemplatePreview;

    public BaseTemplateListPage(Context context) {
        super(context);
        this.context = context;
    }

    public void setCurrSelTemplatePreview(TemplatePreview templatePreview) {
        this.currSelTemplatePreview = templatePreview;
    }

    public void setData(int category, boolean loadable, int index, ThumbItemView.Listener listener, boolean isPortrait) {
        this.category = PreviewCategoryMapper.normalizeCategory(category);
        // subCategory is computed from the normalized value, so it must come after the category
        // assignment.
        subCategory = PreviewCategoryMapper.getViewIndex(this.category);
        this.loadable = loadable;
        this.index = index;
        this.listener = listener;
        // The isPortrait argument is stored in the loading field.
        this.loading = isPortrait;
    }

}
