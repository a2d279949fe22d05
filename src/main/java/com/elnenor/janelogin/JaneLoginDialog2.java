/*
 * Builds a login prompt laid over a caller-supplied ViewGroup instead of a separate window, with a
 * panel that slides down into view and slides away downward. The constructor inflates the view
 * once and binds the title, background bitmap and buttons. show() attaches the view at full size
 * and animates the panel in; dismiss() animates it out and, only when that animation ends,
 * detaches it and recycles the bitmap. Cancel only dismisses, while login calls the listener and
 * then dismisses. dismiss() uses the panel looked up in show(), so show() must run first.
 */
package com.elnenor.janelogin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class JaneLoginDialog2
{
    private LayoutInflater inflater;
    private Context context;

    private View rootView;
    private ViewGroup parentLayout;
    private String title;
    private Bitmap background;
    private DialogLoginClickLis clickListener;//登录按钮的监听
    private ViewGroup contentLayout;//内容布局
    /**
     * Set true at the start of show() and false at the start of dismiss(), so isShowing() already
     * reports false while the panel is still sliding out.
     */
    private boolean showing;

    public boolean isShowing() {
        return showing;
    }

    public JaneLoginDialog2(Context context, ViewGroup parentLayout,String title,Bitmap background,DialogLoginClickLis clickListener){
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.parentLayout = parentLayout;
        this.title=title;
        this.background = background;
        this.clickListener = clickListener;
        createView();
    }

    //创建视图
    private View createView(){
        // Inflated with no parent, so the full-size layout params come later from addView in
        // show().
        rootView = inflater.inflate(R.layout.jane_login_dialog2,null);
        //显示背景位图
        final RelativeLayout rlRoot = (RelativeLayout) rootView.findViewById(R.id.rl_dialog2_root_jane);
        // setBackground exists only from API 16, so on older devices the bitmap is never drawn.
        if(background !=null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rlRoot.setBackground(new BitmapDrawable(context.getResources(),background));
        }
        //显示文字
        TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_dialog2_login_jane);
        if(title != null){
            tvTitle.setText(title);
        }
        //取消按钮
        AlphaTextView tvCancel = (AlphaTextView) rootView.findViewById(R.id.tv_cancel_dialog2_login_jane);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        AlphaTextView tvLogin = (AlphaTextView) rootView.findViewById(R.id.tv_login_dialog2_login_jane);
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the close animation starts, so clickListener must be
                // non-null by the time this button is tapped.
                clickListener.onLoginClick();
                dismiss();
            }
        });
        return rootView;
    }
    //弹出
    public void show(){
        showing = true;
        parentLayout.addView(rootView,new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.setClickable(true);//这样当显示的时候背后的内容就点击不到了

        //向下的动画
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,0.0f,TranslateAnimation.RELATIVE_TO_PARENT,0.0f,TranslateAnimation.RELATIVE_TO_PARENT,-1.0f,TranslateAnimation.RELATIVE_TO_PARENT,0.0f);
        translateAnimation.setDuration(300);
        // Keeps the panel at the end position after the animation finishes.
        translateAnimation.setFillAfter(true);
        contentLayout = (ViewGroup) rootView.findViewById(R.id.ll_dialog2_content_jane);
        // Drops any animation still attached to the panel before the new one starts.
        contentLayout.clearAnimation();
        contentLayout.startAnimation(translateAnimation);
    }

    //撤销
    public void dismiss(){
        showing =false;
        //向下移出的动画
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,0.0f,TranslateAnimation.RELATIVE_TO_PARENT,0.0f,TranslateAnimation.RELATIVE_TO_PARENT,0.0f,TranslateAnimation.RELATIVE_TO_PARENT,1.0f);
        translateAnimation.setDuration(300);
        translateAnimation.setFillAfter(true);
        contentLayout.clearAnimation();
        contentLayout.startAnimation(translateAnimation);
        //监听动画执行情况
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal waits for the end of the slide so the exit stays visible.
                parentLayout.removeView(rootView);
                rootView.setClickable(false);//这样当掩藏的时候背后的内容就点击到了
                //销毁位图
                if (background != null) {
                    // The background is cleared before recycle so the view never draws a recycled
                    // bitmap; a later show() on this same instance therefore has no background
                    // image.
                    rootView.findViewById(R.id.rl_dialog2_root_jane).setBackgroundResource(0);
                    background.recycle();
                }
                background = null;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
    /**
     * Called by the login button before the dialog starts closing.
     */
    public interface DialogLoginClickLis{
        void onLoginClick();
    }
}
