/*
 * Forms the base of every login and registration screen: it makes the window full-screen, sets a
 * blurred image as the window background and calls the subclass hooks initView, initData and
 * initListener in that order. goToActivity blurs the current screen into a small bitmap and passes
 * it in the "data" bundle, so each next screen shows the previous one blurred behind it. Every
 * instance registers with ExitJaneLogin on create and unregisters on destroy, which lets the flow
 * be closed as a whole. The latest dialog from showDialog or showDialog2 is kept so the back key
 * closes it first.
 */
package com.elnenor.janelogin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.commit451.nativestackblur.NativeStackBlur;

/**
 * 登录/注册基础类
 */
public abstract class LoginBaseActivity extends AppCompatActivity {

    // 登录/注册提示框
    private JaneLoginDialog dialog;
    // 登录/注册提示框
    private JaneLoginDialog2 dialog2;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, which is why this
        // comes before initView, where subclasses call setContentView.
        super.onCreate(savedInstanceState);

        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 设置Activity背景(把全屏虚化图做为当前Activity的背景，上个Activity产生的背景将作为其他Activity的背景)
        // 是否有intent，如果是主Activity，自己生成背景
        Intent intent = getIntent();
        // Screens started through goToActivity carry a "data" bundle; a screen started any other
        // way builds its own background.
        if (intent.hasExtra("data")) {
            // 获得背景
            Bundle bundle = intent.getBundleExtra("data");
            if (bundle != null && bundle.containsKey("background")) {
                Bitmap rawBitmap = bundle.getParcelable("background");

                // 给根布局添加背景
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    getWindow().getDecorView().setBackground(new BitmapDrawable(getResources(), rawBitmap));
                }
            }
        } else {
            //如果是主Activity时，需要生成背景
            Bitmap blurBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_background);
            // A smaller radius (100) than goToActivity's 200 is used for the resource image.
            Bitmap mFastBlurBitmap = NativeStackBlur.process(blurBitmap, 100);
            //缩放为屏幕尺寸的20分之一
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;

            // Scaled to a twentieth of the screen, e.g. 1080x1920 becomes 54x96; the decor view
            // stretches it back to full size, which adds to the blur.
            Bitmap fullScreenBlur = ImageUtils.scaleBitmap(mFastBlurBitmap, width / 20, height / 20, true);
            // 给根布局添加全屏背景
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                getWindow().getDecorView().setBackground(new BitmapDrawable(getResources(), fullScreenBlur));
            }
        }

        // 初始化视图相关
        initView();
        // 初始化数据相关
        initData();
        // 初始化事件监听
        initListener();
        // 把当前注册/登录流程相关的Activity记录下来以便全部退出
        ExitJaneLogin.getInstance().addActivity(LoginBaseActivity.this);

    }


    /**
     * 跳转Activity的统一函数
     */
    public void goToActivity(Class goToClass, Bundle bundle, int requestCode) {
        // 跳转
        Intent intent = new Intent(this, goToClass);
        // 获取当前Activity的根布局
        View rootView = getWindow().getDecorView();
        // 开启根布局缓存
        rootView.setDrawingCacheEnabled(true);
        // The drawing cache gives the current decor view as a bitmap to blur for the next screen.
        rootView.buildDrawingCache(true);
        // 获取根布局缓存Bitmap
        Bitmap rawBitmap = rootView.getDrawingCache();

        // 生成下个Activity背景
        // 进行模糊处理  当前模糊半径为200
        Bitmap mFastBlurBitmap = NativeStackBlur.process(rawBitmap, 200);//第二个参数模糊度
        // 获取屏幕宽高
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // 缩放为屏幕尺寸的20分之一
        Bitmap fullScreenBlurBitmap = ImageUtils.scaleBitmap(mFastBlurBitmap, width / 20, height / 20, true);
        // 把全屏虚化背景放在bundle里面以intent的形式传递给下一个Activity
        bundle.putParcelable("background", fullScreenBlurBitmap);
        intent.putExtra("data", bundle);
        // 是否为进行跳转后需要根据返回信息处理
        if (requestCode != 0) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
        // 释放rootView的缓存
        rootView.setDrawingCacheEnabled(false);
        rootView.destroyDrawingCache();

    }

    // 居中Toast
    public void showCenterToast(String content) {
        Toast toast = Toast.makeText(this, content, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    // Normal
    public void showNormalToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }


    /**
     * 显示弹窗
     */
    public void showDialog(String message, ViewGroup rootView) {
        // 先截取到当前背景做为弹窗的背景 然后显示弹窗
        dialog = new JaneLoginDialog.Builder().setContext(this).setContainer(rootView).setBackground(LoginUtils.captureBlurredBackground(LoginBaseActivity.this)).setMessage(message).build();
        // Each call replaces the stored reference, so onBackPressed can only close the newest
        // dialog of each kind.
        dialog.show();
    }

    public void showDialog2(String message, ViewGroup rootView, JaneLoginDialog2.DialogLoginClickLis dialogLoginClickLis) {

        dialog2 = new JaneLoginDialog2(this, rootView, message, LoginUtils.captureBlurredBackground(LoginBaseActivity.this), dialogLoginClickLis);
        dialog2.show();
    }

    // 返回按钮
    @Override
    public void onBackPressed() {
        // 如果显示提示框中则返回键为关闭弹窗
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else if (dialog2 != null && dialog2.isShowing()) {
            dialog2.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放
        if (dialog != null) {
            dialog = null;
        }
        if (dialog2 != null) {
            dialog2 = null;
        }
        // 存储在ExitJaneLogin类中的引用删除
        ExitJaneLogin.getInstance().removeActivity(LoginBaseActivity.this);
    }

    public void hiddenSoftInput(){
        // peekDecorView returns null instead of creating a decor view, so nothing is hidden before
        // the window has one.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // A view not attached to a window has no token, and the call is skipped in that case.
            if (view.getWindowToken()!=null)
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 初始化控件
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 初始化事件监听
     */
    protected abstract void initListener();
}
