/*
 * Butter Knife binding for DownloadHistoryListPage: the constructor looks up each annotated view
 * by id and assigns it to the page's field, and unbind sets those fields back to null. The
 * field-name strings label any failed lookup.
 */
package cn.garmevio.jane.page.templatelist.downloadhistorylist;

import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import cn.garmevio.jane.R;
import cn.garmevio.widget.stagger.StaggeredGridView;

public class DownloadHistoryListPage_ViewBinding<T extends DownloadHistoryListPage> implements Unbinder {
    protected T target;

    /**
     * Each required view must exist with the given type; the finder's findRequiredViewAsType is
     * what fails when a view is missing.
     */
    public DownloadHistoryListPage_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;

        target.mTitleRelativeLayout = finder.findRequiredViewAsType(source, R.id.dl_history_page_title_bar, "field 'mTitleRelativeLayout'", RelativeLayout.class);
        target.mGridView = finder.findRequiredViewAsType(source, R.id.dl_history_page_gv, "field 'mGridView'", StaggeredGridView.class);
        target.mEmptyTextView = finder.findRequiredViewAsType(source, R.id.dl_history_page_tv_empty, "field 'mEmptyTextView'", TextView.class);
        target.mBackBtn = finder.findRequiredViewAsType(source, R.id.dl_history_page_ib_back, "field 'mBackBtn'", ImageButton.class);
        target.mDownloadAllTextView = finder.findRequiredViewAsType(source, R.id.dl_history_page_tv_download_all, "field 'mDownloadAllTextView'", TextView.class);
        target.mErrorTextView = finder.findRequiredViewAsType(source, R.id.dl_history_page_iv_error, "field 'mErrorTextView'", TextView.class);
        target.mProgressBar = finder.findRequiredViewAsType(source, R.id.dl_history_page_pb, "field 'mProgressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because the first one nulls target and every view field.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTitleRelativeLayout = null;
        target.mGridView = null;
        target.mEmptyTextView = null;
        target.mBackBtn = null;
        target.mDownloadAllTextView = null;
        target.mErrorTextView = null;
        target.mProgressBar = null;

        this.target = null;
    }
}
