/*
 * Base layout for the model-list pages, holding the shared image loader, the options set through
 * setPageOptions and the current preview for subclasses.
 */
package cn.garmevio.pageModelList;

import android.content.Context;
import android.os.Handler;
import android.widget.RelativeLayout;

import cn.garmevio.data.entity.TemplatePreview;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ModeBasePage extends RelativeLayout {
    public ImageLoader imageLoader;
    public Context context;

    /**
     * Static, so it is shared by every page. setPageOptions writes it, which means the last call
     * sets it for all pages.
     */
    static public int pageMode = 0;
    public boolean enabled = true;
    protected boolean singleSelect = false;
    protected int index = 0;
    protected ThumbItem.Listener listener;
    protected TemplatePreview preview = null;

    protected Handler handler = new Handler();

    public ModeBasePage(Context context) {
        super(context);
        this.context = context;
        imageLoader = ImageLoader.getInstance();
    }

    public void setPageOptions(int pageMode, boolean enabled, int index, ThumbItem.Listener listener, boolean singleSelect) {
        this.pageMode = pageMode;
        this.enabled = enabled;
        this.index = index;
        this.listener = listener;
        this.singleSelect = singleSelect;
    }

    public void setPreview(TemplatePreview preview) {
        this.preview = preview;
    }

}
