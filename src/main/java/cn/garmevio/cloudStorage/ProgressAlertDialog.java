/*
 * Builds a full-screen page whose centred card shows a ring progress indicator, a status message
 * and a row of one or two image buttons, and drives its entry and exit animations. The constructor
 * builds the views and then starts the enter animation, which slides the card down from above
 * while fading it in. Button taps record in confirmed which button was pressed and ask
 * MainActivity for a back press. onBack starts the exit animation when the page is idle and not
 * yet dismissed. When the exit animation ends, the page sets its flags, requests one more back
 * press and then reports the choice to the Listener.
 */
package cn.garmevio.cloudStorage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.IPage;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.tianutils.ShareData;
import com.velrivex.ctrls.ImageButton;
import cn.garmevio.jane.util.Utils;

public class ProgressAlertDialog extends RelativeLayout implements IPage {
    /**
     * Receives the outcome after the exit animation has finished; exactly one of the two methods
     * is called per exit, and only if a listener is set.
     */
    public interface Listener {
        public void onConfirm();
        public void onCancel();
    }

    private Context context;
    private Bitmap background;
    private String leftText;
    private String rightText;
    /**
     * Scaled card width, shared by the card, the top panel and the whole button row.
     */
    private int width = Utils.scalePixels(520);
    /**
     * Scratch params object, replaced before each addView call.
     */
    private RelativeLayout.LayoutParams layoutParams = null;
    RelativeLayout dialogLayout = null;
    ImageButton confirmButton = null;
    ImageButton cancelButton = null;

    protected RoundProgressBar progressBar;
    protected TextView messageText;

    Listener listener;
    /**
     * Starts true, so an exit through onBack without tapping either button still reports
     * onConfirm.
     */
    boolean confirmed = true;

    public ProgressAlertDialog(Context context, Bitmap background, String leftText, String rightText) {
        super(context);
        this.context = context;
        this.background = background;
        this.leftText = leftText;
        this.rightText = rightText;
        initViews();
        showEnterAnimation();
    }

    private void initViews() {
        if(background != null) {
            Drawable drawable = Utils.toDrawable(background);
            if(drawable != null) {
                setBackgroundDrawable(drawable);
            }
        }

        // The card wraps its height around the top panel plus the button row and is centred in
        // this page.
        layoutParams = new RelativeLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
        dialogLayout = new RelativeLayout(context);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(dialogLayout, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(width, Utils.scalePixels(309));
        LinearLayout topLayout = new LinearLayout(context);
        topLayout.setOrientation(LinearLayout.VERTICAL);
        // Id 7 is the anchor for the BELOW rule that places the button row; both places must use
        // the same value.
        topLayout.setId(7);
        topLayout.setBackgroundResource(2130837881);
        dialogLayout.addView(topLayout, layoutParams);

        {
            int _margin = ShareData.scaleSize(60);

            progressBar = new RoundProgressBar(context);
            progressBar.setShowText(true);
            progressBar.setViewSize(ShareData.scaleSize(160));
            progressBar.setTextSize(ShareData.scaleSize(50));
            progressBar.setStrockSize(2);

            // Placeholder range and value shown until the caller calls setMax or setProgress.
            progressBar.setMax(100);
            progressBar.setProgress(10);
            progressBar.refresh();

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ShareData.scaleSize(160), ShareData.scaleSize(160));
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.topMargin = _margin;
            topLayout.addView(progressBar, params);

            //文字
            messageText = new TextView(context);
            messageText.setGravity(Gravity.CENTER);

            messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            messageText.setTextColor(Color.WHITE);
            messageText.setText("正在下载");


            params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.topMargin = ShareData.scaleSize(10);
            topLayout.addView(messageText, params);
        }

        // Sits under the view with id 7, so the buttons hang directly below the top panel.
        layoutParams = new RelativeLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, 7);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        LinearLayout bottomLayout = new LinearLayout(context);
        dialogLayout.addView(bottomLayout, layoutParams);

        int buttonHeight = Utils.scalePixels(94);
        int buttonWidth = width;
        // With leftText null only the cancel cell is built and it takes the full width; otherwise
        // both cells get half, e.g. 520 scaled to 260 each, and weight 1 splits any leftover space
        // evenly.
        if(leftText != null) {
            buttonWidth /= 2;

            // 确定
            LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(buttonWidth, LayoutParams.WRAP_CONTENT);
            cellParams.weight = 1.0f;
            RelativeLayout iLayout = new RelativeLayout(context);
            bottomLayout.addView(iLayout, cellParams);

            confirmButton = new ImageButton(context);
            confirmButton.setOnClickListener(clickListener);
            confirmButton.setButtonImage(2130837877, 2130837878);
            confirmButton.setScaleType(ImageView.ScaleType.FIT_XY);
            layoutParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
            iLayout.addView(confirmButton, layoutParams);

            // Added after the button so it draws on top as the label; a plain TextView does not
            // handle clicks, so taps pass through to the button under it.
            TextView textView = new TextView(context);
            layoutParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
            textView.setText(leftText);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            iLayout.addView(textView, layoutParams);
        }

        // 取消
        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(buttonWidth, LayoutParams.WRAP_CONTENT);
        cellParams.weight = 1.0f;
        RelativeLayout iLayout = new RelativeLayout(context);
        bottomLayout.addView(iLayout, cellParams);

        cancelButton = new ImageButton(context);
        cancelButton.setButtonImage(2130837879, 2130837880);
        cancelButton.setScaleType(ImageView.ScaleType.FIT_XY);
        // Shares one listener with the confirm button; onClick tells them apart by comparing the
        // view reference.
        cancelButton.setOnClickListener(clickListener);
        layoutParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        iLayout.addView(cancelButton, layoutParams);

        TextView textView = new TextView(context);
        layoutParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        textView.setText(rightText);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        iLayout.addView(textView, layoutParams);

        // 开始的时候先隐藏
        dialogLayout.setVisibility(View.INVISIBLE);

        // 稍后再播放进场动画
        Handler handler = new Handler();
        // At construction the card has not been laid out, so getTop and getHeight return 0; this
        // later run computes the slide offset from the card's real position.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showEnterAnimation();
            }
        }, 5);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view == confirmButton) {
                confirmed = true;
                // Stores the choice before the back press so that the listener, called at the end
                // of the exit animation, reads the right value.
                MainActivity.instance.onBackPressed();
            }
            else if(view == cancelButton) {
                confirmed = false;
                MainActivity.instance.onBackPressed();
            }
        }
    };


    /**
     * animating is true while the exit animation runs; dismissed becomes true once it has
     * finished. onBack reads both.
     */
    boolean animating = false;
    boolean dismissed = false;

    /**
     * Fades from 0 to 1 while moving from start to 0 over 300 ms. With top 100 and height 400,
     * start is -500, so the card begins just above the parent's top edge. The card becomes visible
     * in onAnimationStart, and the animation is cleared when it ends.
     */
    final void showEnterAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(300);
        int start = - dialogLayout.getTop() - dialogLayout.getHeight();
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, start, 0);
        translateAnimation.setDuration(300);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                dialogLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dialogLayout.clearAnimation();
                dialogLayout.setAnimation(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // false lets each child keep its own interpolator; both run in parallel over the same
        // duration.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillAfter(true);
        dialogLayout.startAnimation(animationSet);
    }

    /**
     * Fades out while sliding down by top plus height over 200 ms, e.g. 100 + 400 = 500 px, which
     * moves the card past the bottom of its parent.
     */
    private void showExitAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(200);

        int top1 = 0;
        int top2 = dialogLayout.getTop() + dialogLayout.getHeight();
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, top1, top2);
        translateAnimation.setDuration(200);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
                dismissed = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                dismissed = true;
                // Hiding the card first keeps it from reappearing once the fill-after transform is
                // cleared. After this, dismissed is true and animating is false, so onBack returns
                // false from here on.
                dialogLayout.setVisibility(View.GONE);
                dialogLayout.clearAnimation();
                dialogLayout.setAnimation(null);
                MainActivity.instance.onBackPressed();
                if(listener != null) {
                    if(confirmed) {
                        listener.onConfirm();
                    }
                    else {
                        listener.onCancel();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillAfter(true);
        dialogLayout.startAnimation(animationSet);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setMessage(String text) {
        messageText.setText(text);
    }

    /**
     * Returns 0 when there is no bar; initViews creates one before the constructor returns.
     */
    public int getMax() {
        if(progressBar != null) {
            return progressBar.getMax();
        }
        return 0;
    }

    public void setMax(int max) {
        if(progressBar != null) {
            progressBar.setMax(max);
        }
    }

    /**
     * The bar clamps the value to the range 0 to max.
     */
    public void setProgress(int progress) {
        if(progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    /**
     * Returning false leaves key events unhandled by this page.
     */
    @Override
    public boolean onActivityKeyDown(int i, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int i, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean onActivityResult_2(int i, int i1, Intent intent) {
        return false;
    }

    /**
     * While the exit animation runs, back presses are consumed and ignored. When idle and not
     * dismissed, a back press starts the exit animation and is consumed. Once dismissed, onBack
     * returns false.
     */
    @Override
    public boolean onBack() {
        if(!animating) {
            if(!dismissed) {
                showExitAnimation();
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public void onClose() {

    }

    /**
     * None of these lifecycle hooks does any work; each boolean one returns false.
     */
    @Override
    public boolean onDestroy() {
        return false;
    }

    @Override
    public boolean onPause() {
        return false;
    }

    @Override
    public void onRestore() {

    }

    @Override
    public boolean onResume() {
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


}
