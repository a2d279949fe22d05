/*
 * Shows a full-screen dialog that slides a RegisterFrameBg in from above, sends a registration
 * request when the frame's button is pressed, and slides the frame out downward before closing.
 * The three-argument constructor builds the content: initFrame adds the hidden frame and schedules
 * its entry, then initBackButton adds the back button. Back, from the button or the system key,
 * plays the exit slide while the frame is visible, and the end of that slide is what calls cancel.
 * A successful request reports name, password and a derived email to the OnRegisterOk listener,
 * then exits the same way.
 */
package cn.garmevio.shareUI;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.garmevio.R;
import cn.garmevio.shareConfig.PocoWI;
import cn.garmevio.shareWeibo.Share;
import cn.garmevio.jane.common.util.UtilsIni;

public class RegisterDialogBg extends Dialog {

    private Context context = null;

    private RelativeLayout rootLayout = null;

    private EditText inputField = null;

    private RelativeLayout.LayoutParams layoutParams = null;

    ImageView backButton = null;

    // 监听事件
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (view == backButton) {
                if (frameBg != null && frameBg.getVisibility() == View.VISIBLE) {
                    exitLoginFrame();
                } else cancel();
            }
        }
    };

    Share.ShareListener shareListener = null;


    protected ProgressDialog progressDialog = null;

    private String shareName = "Share";

    /**
     * Created by a field initializer, so it exists before the constructor's initFrame posts to it.
     */
    Handler handler = new Handler();

    /**
     * Builds no content: rootLayout, frameBg and backButton stay null, and onBackPressed and
     * onStop take their null-tolerant paths.
     */
    public RegisterDialogBg(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public RegisterDialogBg(Context context, int theme, Share.ShareListener listener) {
        super(context, theme);
        this.context = context;
        shareListener = listener;
        initWindow();
    }

    private void initWindow() {
        // 获取窗口的宽和高
        int width = UtilsIni.getScreenW();
        int height = UtilsIni.getScreenH();
        // 新建一个RelativeLayout，设置布局参数
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        rootLayout = new RelativeLayout(context);
        rootLayout.setBackgroundResource(R.drawable.shareview_bg);
        setContentView(rootLayout, layoutParams);

        // The frame is added before the back button, so the later child draws on top.
        // initBackButton reuses the layoutParams field only after initFrame has finished with it.
        initFrame();
        initBackButton();

    }

    private void initBackButton() {
        // 返回按钮
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.bottomMargin = UtilsIni.getRealPixel(150);
        backButton = new ImageView(context);
        backButton.setImageResource(R.drawable.choosepreviewbackbuttonimage);
        backButton.setOnClickListener(clickListener);
        rootLayout.addView(backButton, layoutParams);
    }

    protected RegisterFrameBg frameBg;

    final void animateFrameIn() {
        AnimationSet animationSet = new AnimationSet(true);

        frameBg.setVisibility(View.VISIBLE);
        // Starts one frame height plus its top offset above its place, just off the top edge. With
        // top 300 and height 500 it starts at -800, so its bottom edge is at y 0.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -frameBg.getHeight() - frameBg.getTop(), 0);
        translateAnimation.setDuration(500);
        translateAnimation.setInterpolator(new LinearInterpolator());
        animationSet.addAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        frameBg.startAnimation(animationSet);
    }

    protected void initFrame() {
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        frameBg = new RegisterFrameBg(context, shareListener);
        final RegisterDialogBg bg = this;
        frameBg.setRegisterDialogBgListener(new RegisterDialogBg$Listener() {
            @Override
            public void onRegister(String userName, String password) {

                // 开始注册
                bg.onRegister(userName, password);

            }
        });
        rootLayout.addView(frameBg, layoutParams);
        frameBg.setVisibility(View.INVISIBLE);
        // Kept INVISIBLE and delayed 200 ms, which gives the first layout pass time to measure the
        // frame, since the slide offset reads getHeight and getTop.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateFrameIn();
            }
        }, 200);
    }

    public void exitLoginFrame() {
        AnimationSet animationSet = new AnimationSet(true);
        // Slides down by screen height minus top, so the top edge ends at the screen bottom: top
        // 300 on a 1280 px screen moves 980.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, UtilsIni.getScreenH() - frameBg.getTop());
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setDuration(300);
        animationSet.addAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the end of the exit animation re-arms Back and closes the dialog.
                backHandled = false;
                cancel();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        frameBg.startAnimation(animationSet);
    }

    boolean backHandled = false;

    @Override
    public void onBackPressed() {
        // Ignores repeated Back presses until the exit animation ends and resets the flag.
        if (backHandled) return;
        backHandled = true;
        // A visible frame routes through the back button's click path so it slides out; otherwise
        // the default Back behaviour closes the dialog.
        if (clickListener != null && frameBg != null && frameBg.getVisibility() == View.VISIBLE) {
            clickListener.onClick(backButton);
        } else {
            super.onBackPressed();
        }
    }


    protected String userName;

    protected String password;

    protected String email;

    /**
     * 注册具体执行方法
     *
     * @param name     注册的用户名
     * @param password 注册的密码
     */
    public void onRegister(String name, String password) {
        this.userName = name;
        this.password = password;
        progressDialog = new ProgressDialog(this.getContext());
        progressDialog.setMessage("注册中...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        // The callback's name and pwd shadow this method's arguments, so what is reported comes
        // from the callback.
        PocoWI.registerPocoId(getContext(), name, password, new PocoWI.OnGetPocoFinish() {
            @Override
            public void onFinish(String name, String pwd, int result) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (result == PocoWI.REGISTE_OK) {
                    if (okListener != null) {
                        String email = null;
                        // The name doubles as the email only when IsEmail accepts it; a plain user
                        // name that IsEmail rejects gives null.
                        if (name != null && cn.garmevio.share.Utils.instance().IsEmail(name)) {
                            email = name;
                        }
                        okListener.onRegisterOk(name, pwd, email);
                    }
                    // Success closes the dialog after the slide-out; on failure only a toast is
                    // shown and the dialog stays open.
                    exitLoginFrame();
                } else {
                    Toast.makeText(getContext(), "注册失败,请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onStop() {
        // Removes the frame's children and listeners each time the dialog stops.
        if (frameBg != null) frameBg.clear();
        super.onStop();
    }

    protected RegisterDialogBg$OnRegisterOkListener okListener = null;

    public void setOnRegisterOkListener(RegisterDialogBg$OnRegisterOkListener l) {
        okListener = l;
    }
}
