package cn.garmevio.gridview;

class ArrowResetRunnable
        implements Runnable
{
    /**
     * Must be assigned before run, which dereferences it.
     */
    RefreshLayoutBase owner;

    /**
     * Shows the header arrow and hides the progress bar.
     */
    @Override
    public void run()
    {
        owner.arrowView.setVisibility(0);
        owner.progressBar.setVisibility(8);
    }
}
