/*
 * Butter Knife binder that answers a bind request for a DownloadHistoryListPage with a new
 * DownloadHistoryListPage_ViewBinding.
 */
package cn.garmevio.jane.page.templatelist.downloadhistorylist;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DownloadHistoryListPage_ViewBinder implements ViewBinder<DownloadHistoryListPage> {
    @Override
    public Unbinder bind(Finder finder, DownloadHistoryListPage target, Object source) {
        return new DownloadHistoryListPage_ViewBinding<>(target, finder, source);
    }
}
