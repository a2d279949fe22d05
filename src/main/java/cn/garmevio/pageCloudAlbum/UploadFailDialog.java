/*
 * Full-screen page that slides a panel in from above and out downward, and joins page lifecycle
 * and back-key handling through IPage. While the panel is shown, the back key hides it. During an
 * animation the back key is swallowed, and once the dialog is dismissed it is left to other
 * handlers. Both animation listeners receive this dialog. Lifecycle callbacks other than onBack do
 * nothing and report the event as not handled.
 */
package cn.garmevio.pageCloudAlbum;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import cn.garmevio.jane.IPage;
import com.velrivex.common.photopicker.ImageStore;
import com.velrivex.ctrls.ImageButton;

import java.util.List;

public class UploadFailDialog extends RelativeLayout
        implements IPage {
    /**
     * Checked by onBack; while true, the back key is consumed without any action.
     */
    boolean animating;
    ImageButton cancelButton;
    /**
     * Once true, onBack returns false so the key passes on.
     */
    boolean dismissed;
    UploadFailDialog$Listener listener;
    /**
     * Read by the adapter to build thumbnails; null gives an empty list.
     */
    List<ImageStore.ImageInfo> images;
    RelativeLayout panel;
    boolean retryRequested;
    ImageButton retryButton;

    protected UploadFailDialog(Context context) {
        super(context);
    }

    @Override
    public void onClose() {
    }

    @Override
    public boolean onBack() {
        boolean handled = true;
        if (!this.animating) {
            if (!this.dismissed) {
                this.hidePanel();
            } else {
                handled = false;
            }
        }
        return handled;
    }

    @Override
    public boolean onResume() {
        return false;
    }

    @Override
    public void onRestore() {
    }

    @Override
    public boolean onPause() {
        return false;
    }

    @Override
    public boolean onStart() {
        return false;
    }

    @Override
    public boolean onStop() {
        return false;
    }

    @Override
    public boolean onDestroy() {
        return false;
    }

    @Override
    public boolean onActivityResult_2(int i, int i2, Intent intent) {
        return false;
    }

    @Override
    public boolean onActivityKeyDown(int i, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int i, KeyEvent keyEvent) {
        return false;
    }

    /**
     * Starts the panel offset upward by its top plus its height, which places it just above the
     * parent's top edge. It then slides down while fading in over 300 ms, and fill-after keeps the
     * final position.
     */
    final void showPanel() {
        AlphaAnimation fade = new AlphaAnimation(0.0f, 1.0f);
        fade.setDuration(300L);
        TranslateAnimation slide = new TranslateAnimation(0.0f, 0.0f,
                -(this.panel.getTop() + this.panel.getHeight()), 0.0f);
        slide.setDuration(300L);
        slide.setAnimationListener(new UploadFailShowAnimListener(this));
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(fade);
        set.addAnimation(slide);
        set.setFillAfter(true);
        this.panel.startAnimation(set);
    }

    /**
     * Reverse movement in 200 ms, pushing the panel down by its top plus its height while fading
     * out; fill-after keeps it there when the animation ends.
     */
    private void hidePanel() {
        AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
        fade.setDuration(200L);
        TranslateAnimation slide = new TranslateAnimation(0.0f, 0.0f, 0.0f,
                this.panel.getTop() + this.panel.getHeight());
        slide.setDuration(200L);
        slide.setAnimationListener(new UploadFailHideAnimListener(this));
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(fade);
        set.addAnimation(slide);
        set.setFillAfter(true);
        this.panel.startAnimation(set);
    }
}
