/*
 * Connects a DownloadHistoryPage to its layout: the constructor looks up each required view by id
 * and expected type in source and stores it in the matching page field. unbind sets those fields
 * to null and drops the target.
 */
package cn.garmevio.userCenterPage;

import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import cn.garmevio.jane.R;
import cn.garmevio.widget.ProgressWheel;
import cn.garmevio.widget.stagger.StaggeredGridView;

public class DownloadHistoryPage_ViewBinding<T extends DownloadHistoryPage> implements Unbinder {
	protected T target;
	
	public DownloadHistoryPage_ViewBinding(T target, Finder finder, Object source) {
		this.target = target;
		
		target.mGridView = finder.findRequiredViewAsType(source, R.id.dl_history_page_gv, "field 'mGridView'", StaggeredGridView.class);
		target.mEmptyTextView = finder.findRequiredViewAsType(source, R.id.dl_history_page_tv_empty, "field 'mEmptyTextView'", TextView.class);
		target.mMaskRelativeLayout = finder.findRequiredViewAsType(source, R.id.dl_history_page_rl_mask, "field 'mMaskRelativeLayout'", RelativeLayout.class);
		target.mProgressWheel = finder.findRequiredViewAsType(source, R.id.dl_history_page_progress_wheel, "field 'mProgressWheel'", ProgressWheel.class);
		target.mBackBtn = finder.findRequiredViewAsType(source, R.id.dl_history_page_ib_back, "field 'mBackBtn'", ImageButton.class);
		target.mDownloadAllTextView = finder.findRequiredViewAsType(source, R.id.dl_history_page_tv_download_all, "field 'mDownloadAllTextView'", TextView.class);
		target.mErrorTextView = finder.findRequiredViewAsType(source, R.id.dl_history_page_iv_error, "field 'mErrorTextView'", TextView.class);
		target.mTitleRelativeLayout = finder.findRequiredViewAsType(source, R.id.dl_history_page_title_bar, "field 'mTitleRelativeLayout'", RelativeLayout.class);
	}
	
	@Override
	public void unbind() {
		T target = this.target;
		// Fails if the bindings were already cleared, because target becomes null after the first
		// unbind.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		
		target.mGridView = null;
		target.mEmptyTextView = null;
		target.mMaskRelativeLayout = null;
		target.mProgressWheel = null;
		target.mBackBtn = null;
		target.mDownloadAllTextView = null;
		target.mErrorTextView = null;
		target.mTitleRelativeLayout = null;
		
		// Clearing target makes any later unbind call throw instead of silently doing nothing.
		this.target = null;
	}
}
