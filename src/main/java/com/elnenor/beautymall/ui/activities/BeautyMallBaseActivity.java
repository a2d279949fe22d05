/*
 * Base for the mall activities: onCreate applies an optional background bitmap from the "data"
 * bundle, reloads user data, creates the waiting dialog and inflater, then calls the subclass
 * hooks initView, initData and initListener in fixed order before registering with EventBus and
 * tinting the status bar. Subclasses that lay out through setActivityContentView also get a
 * full-screen loading-error overlay, which showHttpResult shows or hides, while other results
 * appear as toasts. Navigation helpers start activities with paired slide animations, and
 * onBackPressed coordinates with the back listener held by MallCallBack or the fragment back
 * stack. Sticky login and logout events finish the activity, and user data is saved on state save
 * and on destroy.
 */
package com.elnenor.beautymall.ui.activities;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenor.beautymall.BeautyMallConfig;
import com.elnenor.beautymall.R;
import com.elnenor.beautymall.callBack.MallCallBack;
import com.elnenor.beautymall.constant.KeyConstant;
import com.elnenor.beautymall.ui.fragments.BeautyMallBaseFragment;
import com.elnenor.beautymall.utils.LogUtils2;
import com.elnenor.beautymall.utils.ToastUtils2;
import com.elnenor.beautymall.utils.UserDataStore;
import com.elnenor.beautymall.utils.statusbar.StatusBarUtil2;
import com.elnenor.beautymall.views.dialog.WaitAnimDialog;
import com.elnenor.hzbeautycommonlib.event.LoginEvent;
import com.elnenor.hzbeautycommonlib.event.LogoutEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @描述 美购页面BaseActivity，功能：封装BaseDialog
 */

public abstract class BeautyMallBaseActivity extends AppCompatActivity {
    private static final String TAG = BeautyMallBaseActivity.class.getSimpleName();
    /**
     * 等待框
     */
    protected WaitAnimDialog mWaitAnimDialog;

    /**
     * 加载失败界面
     */
    private RelativeLayout mLoadingErr;
    /**
     * 加载失败界面图标
     */
    private ImageView mIvNonetwork;
    /**
     * 加载失败文字
     */
    private TextView mTxtLoadErrTip;
    /**
     * 窗口背景图
     */
    private Bitmap background;
    /**
     * 重置主View
     */
    protected View mContent;
    /**
     * 布局填充器
     */
    protected LayoutInflater mInflater;

    /**
     * The order matters: the background goes on the decor view before subclasses set content,
     * mInflater must exist before initView because setActivityContentView uses it, and the hooks
     * run before EventBus registration.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preStartActivity();
        UserDataStore.getInstance(this).loadUser();
        // A static field, so every activity creation overwrites it with the same Application.
        BeautyMallConfig.mApplication = getApplication();
        initWaitingDialog();
        initInflate();
        initView();
        initData();
        initListener();
        // EventBus throws if a subscriber registers twice, hence the check; registering also
        // delivers any pending sticky LoginEvent or LogoutEvent at once, which finishes this
        // activity.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        StatusBarUtil2.setColor(this, Color.WHITE);
    }

    private void preStartActivity() {
        Intent intent = getIntent();
        if (intent.hasExtra("data")) {
            Bundle bundle = intent.getBundleExtra("data");
            // Applied only on API 16 and above, where View.setBackground exists; the bitmap is
            // kept so onDestroy can recycle it.
            if (bundle != null && bundle.containsKey("background")) {
                background = (Bitmap) bundle.getParcelable("background");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getWindow().getDecorView().setBackground(new BitmapDrawable(getResources(), background));
                }
            }
        }
    }

    /**
     * 初始化BaseDialog
     */
    private void initWaitingDialog() {
        mWaitAnimDialog = new WaitAnimDialog(this);
    }

    /**
     * 初始化 mInflater
     */
    private void initInflate() {
        if (null == mInflater) {
            mInflater = LayoutInflater.from(this);
        }
    }

    /**
     * 设置页面的布局
     *
     * @param layoutResId
     */
    protected void setActivityContentView(@LayoutRes int layoutResId) {
        // mContent gets its own inflated copy while setContentView inflates the layout again for
        // display, so mContent here only serves as the parent for layout params in
        // initLoadingFailedView.
        mContent = this.mInflater.inflate(layoutResId, null);
        setContentView(layoutResId);
        initLoadingFailedView();
    }

    /**
     * 设置页面的布局
     *
     * @param view
     */
    protected void setActivityContentView(View view) {
        mContent = view;
        setContentView(mContent);
        initLoadingFailedView();
    }

    private void initLoadingFailedView() {
        // Requires the content to contain a RelativeLayout with id activity_layout; the overlay is
        // attached there, not to mContent.
        RelativeLayout rv = (RelativeLayout) findViewById(R.id.activity_layout);
        mLoadingErr = (RelativeLayout) mInflater.inflate(R.layout.loading_err_bm, (ViewGroup) mContent, false);
        mTxtLoadErrTip = (TextView) mLoadingErr.findViewById(R.id.tv_loading_err);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels);
        layoutParams.height = metrics.heightPixels;
        layoutParams.width = metrics.widthPixels;
        // Index 0 makes the overlay the first child, so later siblings are drawn over it.
        rv.addView(mLoadingErr, 0, layoutParams);
        mLoadingErr.setLayoutParams(layoutParams);
        mLoadingErr.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示BaseDialog
     */
    protected void showWaitingDialog() {
        // Showing is skipped when already visible or when the dialog has no window, so repeated
        // calls do not stack dialogs.
        if (mWaitAnimDialog != null && !mWaitAnimDialog.isShowing() && mWaitAnimDialog.getWindow() != null) {
            mWaitAnimDialog.show();
        }
    }

    /**
     * 移除BaseDialog
     */
    protected void removeDialog() {
        if (mWaitAnimDialog != null && mWaitAnimDialog.isShowing() && mWaitAnimDialog.getWindow() != null) {
            mWaitAnimDialog.dismiss();
        }
    }

    public void goToActivity(Intent intent) {
        startActivity(intent);
        overridePendingTransitionEnter();
    }

    /**
     * 启动Activity
     *
     * @param clz
     */
    public void goToActivity(Class clz, Bundle data) {
        Intent intent = new Intent(this, clz);
        // A null or empty bundle adds no extra, so the target sees hasExtra("data") as false; for
        // example, passing new Bundle() starts the activity with no "data" extra.
        if (data != null && data.size() != 0) {
            intent.putExtra("data", data);
        }
        goToActivity(intent);
    }

    /**
     * 启动Activity
     *
     * @param clz
     * @param data
     * @param key
     */
    public void goToActivity(Class clz, Bundle data, String key) {
        Intent intent = new Intent(this, clz);
        // Same as the two-argument form, but stores the bundle under the caller's key instead of
        // "data".
        if (data != null && data.size() != 0) {
            intent.putExtra(key, data);
        }
        goToActivity(intent);
    }

    /**
     * 启动Activity
     *
     * @param clz
     * @param data
     */
    public void goToActivity(Class clz, Bundle data, Bundle optionsCompat) {
        Intent intent = new Intent(this, clz);
        if (data != null && data.size() != 0) {
            intent.putExtra("data", data);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            startActivity(intent, optionsCompat);
            // A zero pair disables the default window animation for this start.
            overridePendingTransition(0, 0);
        }
    }

    /**
     * 结束Activity无动画
     */
    public void exitFinishNoAnim() {
        finish();
        overridePendingTransition(0, 0);
    }

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the shared flag on every pause, so it only holds while the activity that set it
        // stays in front.
        KeyConstant.isFromWeb = false;
    }

    @Override
    public void onBackPressed() {
        // True when the fragment back stack is empty, meaning no fragment transaction is left to
        // pop.
        boolean isLastStack = getSupportFragmentManager().getBackStackEntryCount() < 1;
        // With a listener set: a BeautyMallBaseFragment hosted by this activity gets the back
        // press, one hosted elsewhere makes this activity exit, and a listener of any other type
        // makes back do nothing.
        if (MallCallBack.getInstance().mOnBackPress != null) {
            if (MallCallBack.getInstance().mOnBackPress instanceof BeautyMallBaseFragment) {
                if (((BeautyMallBaseFragment) MallCallBack.getInstance().mOnBackPress).getHost().equals(this)) {
                    MallCallBack.getInstance().mOnBackPress.onActivityBackPress(isLastStack);
                } else {
                    exitFinish();
                }
            }
        } else {
            // Without a listener and with entries on the stack, for example two, the top entry is
            // popped after 400 ms and the activity stays; with an empty stack it finishes.
            if (MallCallBack.getInstance().mOnBackPress == null && !(isLastStack)) {
                // The Handler binds to the main looper, because onBackPressed runs on the main
                // thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getSupportFragmentManager().popBackStack();
                    }
                },400);

            } else {
                exitFinish();
            }
        }
    }

    /**
     * 结束Activity
     */
    public void exitFinish() {
        finish();
        overridePendingTransitionExit();
    }

    public void overridePendingTransitionEnter() {
        // The new page slides in from the right while the current one slides left; the exit pair
        // mirrors this.
        overridePendingTransition(R.anim.bm_slide_from_right, R.anim.bm_slide_to_left);
    }

    public void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.bm_slide_from_left, R.anim.bm_slide_to_right);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        UserDataStore.getInstance(this).saveUser();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
        UserDataStore.getInstance(this).saveUser();
        // Recycling frees the bitmap's pixel memory, and nulling the field prevents a second
        // recycle.
        if (background != null && !background.isRecycled()) {
            background.recycle();
            background = null;
            System.gc();
        }
    }

    /**
     * 显示提示条
     *
     * @param httpResult {@link #showHttpResult(HttpResult)}
     */
    protected void showHttpResult(HttpResult httpResult) {
        // SUCCESSED hides the overlay, the two overlay cases show it with different text, and the
        // three toast cases leave the overlay as it is.
        switch (httpResult) {
            case OFFLINETOAST:
                shopOffLineToast();
                break;
            case LOADINGFAILED:
                showLoadingFailed();
                break;
            case NOINTERNET:
                showNoInternet();
                break;
            case LOADINGFAILEDTOAST:
                showLoadingFailedToast();
                break;
            case NONINTERNETMOVETOAST:
                showNoInternetMoveToast();
                break;
            case SUCCESSED:
                hideHttpResultLayout();
                break;
            default:
                break;
        }
    }

    /**
     * 隐藏错误提示界面
     */
    private void hideHttpResultLayout() {
        if (mLoadingErr != null) {
            mLoadingErr.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 显示[无网络]的Toast，非硬编码方式
     */
    private void showNoInternetMoveToast() {
        ToastUtils2.showToastWithOffset((Application) getApplicationContext(), getResources().getString(R.string.bm_loading_err_no_internet_), Toast.LENGTH_SHORT, -(getResources().getDimensionPixelOffset(R.dimen.x24)));
    }

    /**
     * 显示[重试]的Toast，非硬编码方式
     */
    private void showLoadingFailedToast() {
        ToastUtils2.showToastWithOffset((Application) getApplicationContext(), getResources().getString(R.string.bm_server_exception), Toast.LENGTH_SHORT, -(getResources().getDimensionPixelOffset(R.dimen.x24)));
    }

    /**
     * 无网络
     */
    private void showNoInternet() {
        if (mLoadingErr != null) {
            mLoadingErr.setVisibility(View.VISIBLE);
        }
        if (mTxtLoadErrTip != null) {
            // Unlike showLoadingFailed, this forces the tip visible; the failed case only changes
            // the text and keeps the tip's current visibility.
            mTxtLoadErrTip.setVisibility(View.VISIBLE);
            mTxtLoadErrTip.setText(R.string.bm_loading_err_no_internet);
        }
    }

    /**
     * 加载失败
     */
    private void showLoadingFailed() {
        if (mLoadingErr != null) {
            mLoadingErr.setVisibility(View.VISIBLE);
        }
        if (mTxtLoadErrTip != null) {
            mTxtLoadErrTip.setText(R.string.bm_loading_failed);
        }
    }

    /**
     * 店铺已经下线
     */
    private void shopOffLineToast() {
        ToastUtils2.showOfflineToast(getApplication(), getString(R.string.bm_loading_err_no_internet_));
    }

    /**
     * Being sticky, this fires both when a LogoutEvent is posted and at registration while such an
     * event is still held, so new activities finish at once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEventLogout(LogoutEvent event) {
        LogUtils2.e(TAG, "onMessageEventLogout: ");
        finish();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEventLogin(LoginEvent event) {
        LogUtils2.e(TAG, "onMessageEventLogin: ");
        finish();
    }

    public enum HttpResult {
        SUCCESSED,             //成功
        OFFLINETOAST,          //店铺下线
        LOADINGFAILED,         //加载失败
        NOINTERNET,            //无网络
        LOADINGFAILEDTOAST,    //加载失败为Toast样式
        NONINTERNETMOVETOAST   //无网络为Toast样式
    }
}
