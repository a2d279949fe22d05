/*
 * Handles the card page's back and confirm buttons. Both hide the keyboard and go back through
 * MainActivity, and confirm in mode 1 first calls getCardInfo.
 */
package cn.garmevio.cardpage;

import android.view.View;

import cn.garmevio.jane.MainActivity;

class CardBackClickListener implements View.OnClickListener {
    /**
     * Must be set before the first click, because onClick dereferences it straight away.
     */
    EditBusinessCardPage2 page;

    @Override
    public void onClick(View view) {
        page.hideKeyboard();
        if (view == page.backButton) {
            MainActivity.instance.onBackPressed();
        } else if (view == page.confirmButton) {
            if(page.mode == 1)
            {
            page.getCardInfo();
            }
            MainActivity.instance.onBackPressed();
        }
    }
}
