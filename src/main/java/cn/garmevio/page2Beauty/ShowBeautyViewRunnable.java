/*
 * Runs the page's beauty-view slide-in animation when executed.
 */
package cn.garmevio.page2Beauty;

class ShowBeautyViewRunnable implements Runnable {
    ToBeautyPage page;

    @Override
    public void run() {
        page.showBeautyView();
    }
}
