package cn.garmevio.cloudStorage;

import android.view.View;

import cn.garmevio.jane.MainActivity;

class BackButtonListener implements View.OnClickListener {
    CloudAlbumPage page;

    @Override
    public void onClick(View v) {
        if (v == page.backButton) {
            // Leaves the page only when the web view has no history left.
            if (page.goBackInWebView()) {
                MainActivity.instance.onBackPressed();
            }
        }
    }
}
