/*
 * Full-screen overlay that shows a spinning image and a status line while it either reloads
 * templates or clears image and template caches on a background thread, then shows a success icon
 * and closes itself. setData is the entry point: it sets the background and the mode flag, then
 * starts the task, so resetMode is already set when the worker reads it. The worker does the slow
 * work and posts every view change to a main-looper handler. busy is true while that work runs and
 * makes handleBack return true. onClose stops the animation and releases the background bitmap.
 */
package cn.garmevio.pageSetting.secondPageSetting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.config.FrescoConfig;
import cn.garmevio.data.wrapper.TemplateManager;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.anim.SlibTransAnimation;
import cn.garmevio.jane.common.widget.pullrefreshlibrary.internal.ViewCompat;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.IPage;

/**
 * 清理缓存过程的界面
 */
public class CacheClearLoadingPage extends RelativeLayout implements IPage {

    private Context context;
    /**
     * Set and cleared by the worker thread around the reset or clean work, and read by handleBack
     * on the UI thread.
     */
    private boolean busy = false;
    /**
     * True selects reset (reload templates), false selects clean (clear caches); read both by the
     * worker and by the posted success step.
     */
    private boolean resetMode = false;
    private ImageView loadingImage;
    private TextView loadingText;
    private Bitmap backgroundBitmap;
    /**
     * Bound to the main looper, so runnables posted from the worker thread run on the UI thread,
     * where Android requires views to be changed.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public CacheClearLoadingPage(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * Builds a column centred in the page: an 88 dp square loading image above a white 17 dp text
     * line placed 65 scaled pixels below it. The text stays empty until setData fills it with the
     * mode's message.
     */
    public void initViews() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(container, layoutParams);

        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(Utils.dpToPx(88.0f), Utils.dpToPx(88.0f));
        loadingImage = new ImageView(getContext());
        loadingImage.setImageResource(R.drawable.save_puzzle_alterview_loading_image);
        loadingImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        loadingImage.setId(10);
        container.addView(loadingImage, imageLayoutParams);

        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLayoutParams.topMargin = Utils.scalePx(65);
        loadingText = new TextView(getContext());
        loadingText.setTextColor(0xffffffff);
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
        container.addView(loadingText, textLayoutParams);
    }

    public void setData(Bitmap backgroundBitmap, boolean isReset) {
        // The loaded default background is kept in the field so onClose can recycle it; a null or
        // already recycled result leaves the current background unchanged.
        this.backgroundBitmap = Utils.loadDefaultBackground(getContext());
        if(this.backgroundBitmap != null && !this.backgroundBitmap.isRecycled()){
            Drawable drawable = new BitmapDrawable(this.backgroundBitmap);
            setBackgroundDrawable(drawable);
        }

        // Stored before startClearTask, since both the worker and the success runnable branch on
        // resetMode.
        resetMode = isReset;
        if (resetMode) {
            loadingText.setText(ChangeLanguageHelper.getString(R.string.cache_clear_loading_page_reseting));
        } else {
            loadingText.setText(ChangeLanguageHelper.getString(R.string.cache_clear_loading_page_cleaning));
        }
        startClearTask();
    }

    /**
     * Runs the reset or clean work off the UI thread. Three posts to the main handler run in
     * order: start rotating the image, then swap to the success text and icon, then close the
     * overlay 1000 ms later.
     */
    public void startClearTask() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                busy = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SlibTransAnimation.rotateInfinitely(loadingImage,400L,null);
                    }
                });
                if (resetMode) {
                    resetTemplates();
                } else {
                    cleanCaches();
                }
                // busy covers only the blocking work; it is cleared before the success state is
                // posted, so back is no longer held during the success display.
                busy = false;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resetMode) {
                            loadingText.setText(ChangeLanguageHelper.getString(R.string.cache_clear_loading_page_reset_success));
                        } else {
                            loadingText.setText(ChangeLanguageHelper.getString(R.string.cache_clear_loading_page_clean_success));
                        }
                        SlibTransAnimation.cancelAnimation(loadingImage);
                        loadingImage.setImageResource(R.drawable.share_state_success);
                    }
                });
                // Posted after the success runnable on the same handler, so the success icon and
                // text stay visible for about one second before MainActivity.instance removes this
                // overlay.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.instance.closeOverlay(CacheClearLoadingPage.this);
                    }
                }, 1000L);
            }
        }).start();
    }

    /**
     * Reset mode reloads the templates using the context stored by the constructor.
     */
    private void resetTemplates() {
        TemplateManager.reloadTemplates(context);
    }

    /**
     * Clean mode clears the Fresco caches through FrescoConfig first and then the template data.
     */
    private void cleanCaches() {
        FrescoConfig.clearAllCaches();
        TemplateManager.clearTemplates();
    }

    @Override
    public boolean handleBack() {
        // True only between the worker setting and clearing busy, that is while reset or clean
        // work runs; false before it starts and after it ends.
        if (busy) {
            return true;
        }
        return false;
    }

    /**
     * This hook and the remaining lifecycle and key hooks below do nothing here and return false.
     */
    @Override
    public boolean onActivityStopped() {
        return false;
    }

    @Override
    public boolean onActivityPaused() {
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
        return false;
    }

    @Override
    public boolean onActivityStarted() {
        return false;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onActivityResumed() {
        return false;
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onRestore() {

    }

    @Override
    public void onClose() {
        // Stops the rotation in case the page closes before the success step has cancelled it.
        SlibTransAnimation.cancelAnimation(loadingImage);
        // The background is detached before the bitmap is recycled, so the view is not left
        // holding a drawable whose bitmap is recycled.
        ViewCompat.setBackground((View) this, (Drawable) null);
        if(backgroundBitmap != null && !backgroundBitmap.isRecycled()){
            backgroundBitmap.recycle();
            // Nulling the field makes a second onClose skip the recycle.
            backgroundBitmap = null;
        }
    }
}
