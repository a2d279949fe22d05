package cn.garmevio.pageShare;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.garmevio.jane.MainActivity;

/**
 * Click handler for ShareEditTextPage's back, confirm and extra buttons. It works through the
 * page's package-visible fields.
 */
class ShareEditTextPage$2 implements View.OnClickListener {

    boolean enabled;
    ShareEditTextPage page;

    @Override
    public void onClick(View view) {

        // Clears enabled and sets it back after 400 * 10 = 4000 ms.
        if(enabled) {
            enabled = false;
            page.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    enabled = true;
                }
            }, 400 * 10);
        }

        if(view == page.backButton) {

            page.clickListener = null;

            if (page.operatorListener != null) {
                page.operatorListener.onCancel();
            }
        } else if (view == page.confirmButton) {
            ((InputMethodManager)page. context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(page.editText.getWindowToken(), 0);
            page.text = page.editText.getText().toString().trim();
            // In mode 1005 a fixed tag is appended to the trimmed text and passed to the listener.
            // Other modes pass null and open a ShareStatePage with the screenshot, text and share
            // data.
            if(1005 == page.shareMode) {
                page.text = page.text + "  #简拼#  ";
                if (page.operatorListener != null) {
                    page.operatorListener.onConfirm(page.text);
                }
            } else {
                if (page.operatorListener != null) {
                    page.operatorListener.onConfirm(null);
                }
                ShareStatePage statePage = new ShareStatePage(page.context);
                if(statePage != null) {
                    statePage.setScreen(page.screenshot);
                    statePage.setData(page.title, page.requestId, page.shareMode, page.content, page.text, page.extra);
                    MainActivity.instance.showOverlay(statePage);
                }
            }
        } else if(view == page.extraButton) {
            MainActivity.instance.handleExtraClick();
        }
    }
}
