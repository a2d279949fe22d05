/*
 * Shows the owner layout's header arrow and hides its progress spinner when run.
 */
package cn.garmevio.gridview;

import android.view.View;

class ArrowResetRunnable
        implements Runnable
{
    RefreshLayoutBase owner;

    @Override
    public void run()
    {
        owner.arrowView.setVisibility(View.VISIBLE);
        owner.progressBar.setVisibility(View.GONE);
    }
}
