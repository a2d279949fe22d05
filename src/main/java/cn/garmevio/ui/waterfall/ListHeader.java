/*
 * The header row shown above the grid while the user pulls down. setVisibleHeight resizes it
 * through its list layout params. finishRefresh clears the loading and ready flags and then calls
 * updateHeaderView, which restores the arrow and hides the progress bar. The arrow animates only
 * when updateHeaderView is called with animated false.
 */
package cn.garmevio.ui.waterfall;

import android.view.View;
import cn.garmevio.jane.R;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ListHeader extends SVList {
    private int animDuration;
    private String hintText;
    private boolean ready;

    /**
     * Nothing happens when state is 0 and ready is already true. With state 0, ready false and
     * animated false, it only marks ready. Every other case falls through to the reset branch.
     */
    private void updateHeaderView(boolean animated) {
        if (state != 0 || !ready) {
            if (state == 0 && !ready && !animated) {
                if (hintText != null) {
                    String text = hintText;
                }
                TextView textview = (TextView) contentView.findViewById(R.id.ponulluload_text);
                ready = true;
            } else {
                // The reset branch puts state back to 0, hides the progress bar and shows the
                // arrow.
                state = 0;
                ((ProgressBar) findViewById(R.id.ponulluload_progressbar)).setVisibility(View.GONE);
                ImageView imageview1 = (ImageView) findViewById(R.id.ponulluload_arrow);
                imageview1.setVisibility(View.VISIBLE);
                // Half the arrow's width and height make it rotate about its own centre. Both are
                // 0 if the arrow has not been laid out yet.
                int x1 = imageview1.getWidth() / 2;
                int y1 = imageview1.getHeight() / 2;
                if (!animated) {
                    // The arrow turns from -180 to 0 degrees, and fill-after keeps it at the final
                    // angle.
                    RotateAnimation rotateanimation1 = new RotateAnimation(-180F, 0.0F, x1, y1);
                    rotateanimation1.setDuration(animDuration);
                    rotateanimation1.setFillAfter(true);
                    imageview1.startAnimation(rotateanimation1);
                }
            }
        }
    }

    /**
     * Trace: ready becomes false and animated is true, so the inner test fails. Control reaches
     * the reset branch whatever the state is, and the arrow is shown without rotating.
     */
    public void finishRefresh() {
        loading = false;
        ready = false;
        updateHeaderView(true);
    }


    @Override
    public void setVisibleHeight(int height) {
        // The row must already sit in the list for this cast to hold. Width -1 is MATCH_PARENT.
        android.widget.AbsListView.LayoutParams layoutparams = (android.widget.AbsListView.LayoutParams) getLayoutParams();
        layoutparams.width = -1;
        layoutparams.height = height;
        setLayoutParams(layoutparams);
    }
}
