package cn.garmevio.cloudAlbum;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handler on the menu's root view.
 */
class MenuDismissTouchListener implements View.OnTouchListener {
    final MoreFunctionWindow window;

    MenuDismissTouchListener(MoreFunctionWindow window) {
        this.window = window;
    }

    public boolean onTouch(View v, MotionEvent event) {
        // onClose runs on every touch event, including down and move, before the position check.
        this.window.callback.onClose();
        // getTop is measured in its parent and y in menuView, so the comparison holds while
        // menuContentId sits directly in menuView.
        int height = this.window.menuView.findViewById(CloudAlbumConfig.menuContentId).getTop();
        int y = (int) event.getY();
        // Releasing above the menu content closes the window
        if (event.getAction() == MotionEvent.ACTION_UP && y < height) {
            this.window.dismiss();
            this.window.callback.onClose();
        }

        // Consumes every event.
        return true;
    }
}
