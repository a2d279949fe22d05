/*
 * Handles clicks on the to-beauty page's controls by reading and writing the page's fields. The
 * beauty button notifies the page listener, the back button starts the exit animation that later
 * backs out of the activity, and the tip checkbox saves its state inverted. Each clicked view is
 * disabled for two seconds to block repeat taps.
 */
package cn.garmevio.page2Beauty;

import android.view.View;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;

class FirstViewClickListener implements View.OnClickListener {
    /**
     * Must be set before the first click, because every branch reads through it, including
     * page.handler.
     */
    ToBeautyPage page;

    @Override
    public void onClick(final View v) {

        v.setClickable(false);
        page.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(v != null){
                    v.setClickable(true);
                }
            }
        },2000);
        if (page.toBeautyButton == v) {
            v.setClickable(false);
            PLog.a("2beauty", "mToBeautybtn == v");
            if (page.listener != null) {
                page.listener.onToBeautyClicked(page.beautyEnabled);
            }
        }
        else if( v == page.backButton){
            PLog.a("2beauty", "v == mBack");
            v.setClickable(false);
            page.backPressed = true;
            page.exitFirstView2();
        }
        if( v == page.tipCheck){
            PLog.a("2beauty", "v == mTipCheck  !mTipCheck.isChecked("+ !page.tipCheck.isChecked());
            // Passes the inverse of the checkbox state; the setter writes it through at once.
            Configure.setShowToBeautyTip(!page.tipCheck.isChecked());
        }
    }
}
