/*
 * A full-screen overlay that shows one of two template tips in a centred box. It closes itself
 * through MainActivity's back press, either on a tap anywhere or when a timer runs out. The
 * constructor builds the views and the timer. showTips then sizes the box for its type, restarts
 * the timer with that type's duration and shows the overlay. handleBack cancels the pending timer,
 * so a page closed by tap or back key leaves no delayed back press behind.
 */
package cn.garmevio.pageModelList;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.jane.util.Utils;

public class TemplateOperateTipsPage extends RelativeLayout implements IPage {

    private Context context;

    private RelativeLayout contentLayout;
    private ImageView tipImage;
    private TextView tipText;

    private Handler handler;
    private Runnable dismissRunnable;

    /**
     * Default timeout, kept for a type that showTips does not set its own for.
     */
    private int duration = 2000;

    public enum Type {
        /* 长按Tips */
        LONG_CLICK_TEMPLATE_TIPS,
        /* 添加模板成功Tips */
        ADD_TEMPLATE_SUCCESS_TIPS
    }



    public TemplateOperateTipsPage(Context context) {
        super(context);
        this.context = context;
        // initView runs first so contentLayout, tipImage and tipText exist before showTips uses
        // them.
        initView();
        // Only prepares the timer; showTips starts it with the duration for its type.
        scheduleDismiss();
        // 点击关闭
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the page closes it, including taps inside the box that no
                // child consumes.
                MainActivity.instance.onBackPressed();
            }
        });
    }

    public void showTips(Type type) {
        // The box's layout params are changed in place. Width is the same for both types:
        // (int)(430 * 1.1f) = 473 units before toRealPixel.
        RelativeLayout.LayoutParams lp = (LayoutParams) contentLayout.getLayoutParams();
        lp.width = Utils.toRealPixel((int)(430 * 1.1f));
        switch (type) {
            case LONG_CLICK_TEMPLATE_TIPS:
                // Long-click tip: 4 seconds, height (int)(115 * 1.1f) = 126 units, text only.
                duration = 4000;
                lp.height = Utils.toRealPixel((int)(115 * 1.1f));
                contentLayout.setBackgroundResource(R.drawable.tip_onlongclick_template_bg);
                tipImage.setVisibility(GONE);
                tipText.setText(R.string.tip_long_click_template);
                break;

            case ADD_TEMPLATE_SUCCESS_TIPS:
                // Success tip: 2 seconds, height (int)(273 * 1.1f) = 300 units, image (int)(94 *
                // 1.1f) = 103 by (int)(68 * 1.1f) = 74 units.
                duration = 2000;
                lp.height = Utils.toRealPixel((int)(273 * 1.1f));
                contentLayout.setBackgroundResource(R.drawable.tip_has_added_bg);
                tipImage.setVisibility(VISIBLE);
                RelativeLayout.LayoutParams tipImageLp = (LayoutParams) tipImage.getLayoutParams();
                tipImageLp.width = Utils.toRealPixel((int)(94 * 1.1f));
                tipImageLp.height = Utils.toRealPixel((int)(68 * 1.1f));
                tipImage.setLayoutParams(tipImageLp);
                tipImage.setImageResource(R.drawable.tip_right);
                tipText.setText(R.string.tip_add_template_success);
                break;

            default:
                break;
        }
        // 按当前类型的时长重新计时
        handler.removeCallbacks(dismissRunnable);
        handler.postDelayed(dismissRunnable, duration);
        MainActivity.instance.showOverlay(this);
    }

    private void initView() {

        LayoutParams fps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fps.addRule(CENTER_IN_PARENT);

        contentLayout = (RelativeLayout) View.inflate(context, R.layout.page_template_operate_tips, null);
        this.addView(contentLayout, fps);

        tipImage  = (ImageView) contentLayout.findViewById(R.id.imageview);
        tipText  = (TextView) contentLayout.findViewById(R.id.textview);
    }

    /**
     * 过一段时间自动关闭
     */
    private void scheduleDismiss() {
        // Handler() binds to the looper of the thread running the constructor, so the dismissal
        // runs on that thread.
        handler = new Handler();
        dismissRunnable = new Runnable() {
            @Override
            public void run() {
                MainActivity.instance.onBackPressed();
            }
        };
    }

    @Override
    public boolean handleBack() {
        // Cancels the timer so a close by tap or back key leaves no delayed back press pending.
        handler.removeCallbacks(dismissRunnable);
        return false;
    }

    @Override
    public void onRestore() {

    }

    /**
     * The lifecycle and key hooks do nothing and return false.
     */
    @Override
    public boolean onActivityStarted() {
        return false;
    }

    @Override
    public boolean onActivityResumed() {
        return false;
    }

    @Override
    public boolean onActivityPaused() {
        return false;
    }

    @Override
    public boolean onActivityStopped() {
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
        return false;
    }

    @Override
    public boolean onActivityResult_2(int i, int i1, Intent intent) {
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

    @Override
    public void onClose() {

    }
}
