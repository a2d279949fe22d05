/*
 * A page overlay that dims the screen with a background made from a bitmap and shows a centered
 * panel with a title and one or two image buttons. The panel fades and slides in when built and
 * slides down and fades out when closed. The buttons and an outside tap, when enabled, set
 * cancelled and call the activity's onBackPressed. handleBack plays the hide animation once, using
 * hiding and hidden to block repeats. When that animation ends, the dialog calls back again,
 * recycles the bitmap and reports to the listener.
 */
package cn.garmevio.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.anim.SimpleAnimationListener;
import cn.garmevio.jane.common.widget.EffectiveImageButton;
import cn.garmevio.jane.common.widget.pullrefreshlibrary.internal.ViewCompat;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.PageActivity;
import cn.garmevio.pageframework.simplepage.SimpleRelativeLayoutPage;

@SuppressLint("ViewConstructor")
public class CustomDialog extends SimpleRelativeLayoutPage{

    public interface Listener {
        void onConfirm();

        void onCancel();
    }

    /**
     * No-op adapter so callers can override just one of the two callbacks.
     */
    public static class SimpleListener implements Listener {
        @Override public void onConfirm() { }
        @Override public void onCancel() { }
    }

    /**
     * Stays true unless the sure button is tapped, so back key and outside taps report
     * onConfirm, which callers leave without action.
     */
    private boolean cancelled = true;//是否是取消事件

    private boolean clickOutSideHide = false;//点击外部是否隐藏

    private boolean hiding = false;//是否正在执行隐藏动画，防止点击连续点击返回时，执行多次动画

    private boolean hidden = false;//是否已经执行了隐藏动画

    private Context context;

    /**
     * Panel size in pixels from scaleDp; all button widths and the vertical centering below derive
     * from these two values.
     */
    private final int dialogWidth = Utils.scaleDp(520);

    private final int dialogHeight = Utils.scaleDp(404);

    /**
     * Fixed id so the button row can be placed BELOW the title view in dialogContainer.
     */
    private final static int TITLE_ID = 7;//title id

    private EffectiveImageButton cancelButton;

    private EffectiveImageButton sureButton;

    private RelativeLayout dialogContainer;

    private Bitmap background;

    private String title;

    private String leftText;

    private String rightText;

    private Listener listener;


    /**
     * Builds the views and starts the show animation at once; buildViews also posts a second show
     * run 5 ms later.
     */
    public CustomDialog(Context context, Bitmap background, String title, String lText, String rText, Listener listener) {
        super(context);
        this.context = context;
        this.background = background;
        this.title = title;
        this.leftText = lText;
        this.rightText = rText;
        this.listener = listener;

        buildViews();

        playShowAnimation();
    }

    public CustomDialog(Context context, Bitmap background, String title, String lText, String rText) {
        this(context, background, title, lText, rText, null);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void buildViews() {
        // If a bitmap is given but toFilteredDrawableC returns null, no background is set at all,
        // not even the default.
        if(background != null) {
            Drawable drawable = Utils.toFilteredDrawableC(background);
            if(drawable != null ) {
                ViewCompat.setBackground(this, drawable);
            }
        } else {
            this.setBackgroundResource(R.drawable.bg_default);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dialogWidth, dialogHeight);
        dialogContainer = new RelativeLayout(context);
        dialogContainer.setVisibility(INVISIBLE);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Centers the panel vertically, then lifts it by 56 dp. With dialogHeight 404 px and 56 px
        // offset, a 1920 px screen gives 960 - 202 - 56 = 702.
        params.topMargin = Utils.getScreenHeight() / 2 - dialogHeight / 2 - Utils.scaleDp(56);
        this.addView(dialogContainer, params);

        params = new RelativeLayout.LayoutParams(dialogWidth, Utils.scaleDp(309));
        TextView titleTV = new TextView(context);
        titleTV.setPadding(Utils.scaleDp(30), 0, Utils.scaleDp(30), 0);
        titleTV.setId(TITLE_ID);
        titleTV.setText(title);
        titleTV.setTextSize(14.0f);//  TypedValue.COMPLEX_UNIT_SP
        titleTV.setLineSpacing(16.0f, 1.0f);

        titleTV.setGravity(Gravity.CENTER);
        titleTV.setTextColor(Color.WHITE);
        titleTV.setBackgroundResource(R.drawable.choosepreviewsharealertviewtextbg);
        dialogContainer.addView(titleTV, params);

        params = new RelativeLayout.LayoutParams(dialogWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, TITLE_ID);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        LinearLayout layout = new LinearLayout(context);
        dialogContainer.addView(layout, params);

        int btnHeight = Utils.scaleDp(94);
        int btnWidth = dialogWidth;
        // A non-null leftText adds a cancel button and halves the width each button gets. A null
        // leftText, as in showSimple, leaves a single sure button spanning the full dialog width.
        if(leftText != null) {
            btnWidth /= 2;
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(btnWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            params1.weight = 1;
            RelativeLayout buttonLayout = new RelativeLayout(context);
            layout.addView(buttonLayout, params1);

            cancelButton = new EffectiveImageButton(context);
            cancelButton.setOnClickListener(clickListener);
            cancelButton.setButtonImage(R.drawable.choosepreviewsharealertviewcancelbg, R.drawable.choosepreviewsharealertviewcancelbghover);
            cancelButton.setScaleType(ImageView.ScaleType.FIT_XY);
            params = new RelativeLayout.LayoutParams(btnWidth,btnHeight);
            // Each button is an image with a same-sized TextView stacked over it to carry the
            // label, so the text sits centered on the image.
            buttonLayout.addView(cancelButton, params);

            TextView cancelTV = new TextView(context);
            params = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
            cancelTV.setText(leftText);
            cancelTV.setTextSize(14.5f);
            cancelTV.setTextColor(android.graphics.Color.WHITE);
            cancelTV.setGravity(android.view.Gravity.CENTER);
            buttonLayout.addView(cancelTV, params);
        }

        // The sure button is always added, to the right of the cancel button when there is one.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(btnWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        params1.weight = 1;
        RelativeLayout buttonLayout = new RelativeLayout(context);
        layout.addView(buttonLayout, params1);

        sureButton = new EffectiveImageButton(context);
        sureButton.setButtonImage(R.drawable.choosepreviewsharealertviewsurebg, R.drawable.choosepreviewsharealertviewsurebghover);
        sureButton.setScaleType(ImageView.ScaleType.FIT_XY);
        sureButton.setOnClickListener(clickListener);
        params = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
        buttonLayout.addView(sureButton, params);

        TextView sureTV = new TextView(context);
        params = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
        sureTV.setText(rightText);
        sureTV.setTextSize(14.5f);
        sureTV.setTextColor(android.graphics.Color.WHITE);
        sureTV.setGravity(android.view.Gravity.CENTER);
        buttonLayout.addView(sureTV, params);

        dialogContainer.setVisibility(INVISIBLE);
        // Re-runs the show animation after a short delay, when the panel may have a layout
        // position to slide from.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playShowAnimation();
            }
        }, 5);
        // The outer view takes outside taps. The panel gets the same listener but matches no
        // branch in it, so taps on the panel are consumed and do not close the dialog.
        this.setOnClickListener(clickListener);
        dialogContainer.setOnClickListener(clickListener);
    }

    public static void showSimple(PageActivity activity, Bitmap bmp, String title, String rightText) {
        showWithListener(activity, bmp, title, null, rightText, null);
    }

    public static void showWithButton(PageActivity activity, Bitmap bmp, String title, String leftText, String rightText) {
        showWithListener(activity, bmp, title, leftText, rightText, null);
    }

    /**
     * Builds the dialog and hands it to the activity's overlay; the dialog animates itself in.
     */
    public static void showWithListener(PageActivity activity, Bitmap bmp, String title, String leftText, String rightText, Listener listener) {
        CustomDialog dialog = new CustomDialog(activity, bmp, title, leftText, rightText, listener);
        activity.showOverlay(dialog);
    }

    private void playShowAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(250);
        // Starts the panel one panel-height above its own top edge. Before layout, getTop and
        // getHeight are 0, so that run only fades; with top 702 and height 404 it starts 1106 px
        // higher.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -dialogContainer.getTop() - dialogContainer.getHeight(), 0);
        translateAnimation.setDuration(250);
        translateAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The panel stays INVISIBLE until the animation actually starts, so it never
                // flashes at its final spot first.
                dialogContainer.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dialogContainer.clearAnimation();
                dialogContainer.setAnimation(null);
            }
        });
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        // Keeps the end state after the set finishes; onAnimationEnd clears the animation once the
        // translate ends.
        animationSet.setFillAfter(true);
        dialogContainer.startAnimation(animationSet);

    }

    private void playHideAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(150);
        // Slides down by a full screen height while fading out over 150 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, Utils.getScreenHeight());
        translateAnimation.setDuration(150);
        translateAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Lets handleBack ignore further back presses while the panel is leaving.
                hiding = true;
                hidden = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hiding = false;
                hidden = true;
                dialogContainer.setVisibility(GONE);
                dialogContainer.clearAnimation();
                dialogContainer.setAnimation(null);
                //返回执行
                MainActivity.instance.onBackPressed();
                recycleBackground();
                // Runs after the overlay is removed; cancelled tells which button or path closed
                // it. Callers put the dialog's action in onCancel: the sure button reports it,
                // the cancel button, back and outside taps report onConfirm.
                if (listener != null) {
                    if (cancelled) {
                        listener.onConfirm();
                    } else {
                        listener.onCancel();
                    }
                }
            }
        });
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillAfter(true);
        dialogContainer.startAnimation(animationSet);
    }

    /**
     * Each branch records which path closed the dialog in cancelled, clears hiding, and asks the
     * activity to go back instead of starting the animation itself.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == cancelButton) {
                cancelled = true;
                hiding = false;
                MainActivity.instance.onBackPressed();
            } else if (view == sureButton) {
                cancelled = false;
                hiding = false;
                MainActivity.instance.onBackPressed();
            } else if (view == CustomDialog.this) {
                if (clickOutSideHide) {
                    cancelled = true;
                    hiding = false;
                    MainActivity.instance.onBackPressed();
                }
            }
        }
    };

    /**
     * Detaches the view background before recycling the bitmap. Nulling the field makes a second
     * call only clear the background again.
     */
    private void recycleBackground() {
        ViewCompat.setBackground(this, null);

        if(background != null && !background.isRecycled()) {
            background.recycle();
            background = null;
        }
    }

    public void setClickOutSideHide(boolean clickOutSideHide) {
        this.clickOutSideHide = clickOutSideHide;
    }

    @Override
    public boolean handleBack() {
        // Returns true to consume back while the dialog is visible or hiding. It returns false
        // only after the hide animation has finished, and plays that animation at most once per
        // show.
        boolean result = true;
        if(!hiding) {
            if(!hidden) {
                playHideAnimation();
            } else {
                result = false;
            }
        }

        return result;
    }

}
