/*
 * Base page that hosts the community layout full screen and forwards the page's life cycle and
 * input to it. The activity class arrives in the init Bundle under a private key, written by
 * putPageActivityClazz and read back in initParams. setContentView then wraps the subclass's
 * callback and event listener in logging proxies before asking the subclass for the layout, so a
 * layout is built only when that class is present. Login and register flows leave full-screen mode
 * while their page shows and refresh the layout's login info afterwards, and onClose unregisters
 * the listener proxy and closes the layout.
 */
package cn.garmevio.jane.page.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.velrivex.framework.Event;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.page.base.BaseFrameLayoutPage;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.PageActivity;
import cn.garmevio.userinfo.UserInfoManager;
import cn.garmevio.userinfo.login.BindCallback;
import cn.garmevio.userinfo.login.HomeLoginPage;
import cn.garmevio.userinfo.login.RegisterLoginPage;
import cn.garmevio.userinfo.login.SimpleLoginListener;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.framework.ICallback;
import com.garnefen.circle.CommunityLayout;

import java.lang.ref.WeakReference;

/**
 * 社区基础页面
 */
abstract public class JaneCommunityBasePage extends BaseFrameLayoutPage {
    /**
     * None of the instance fields has an initializer, and that matters: initParams and
     * setContentView assign them while the superclass constructor runs, and an initializer would
     * reset them afterwards.
     */
    protected WeakReference<Class<? extends PageActivity>> pageActivityClazzRef;
    private static final String KEY_PAGE_ACTIVITY_CLAZZ = "JaneCommunityBasePage.page_activity_clazz";
    protected CommunityLayout communityLayout;
    protected ICallback callback;
    protected Event.OnEventListener eventListener;

    /**
     * Returns the same Bundle with the class added, or a new Bundle when null is passed. Passing
     * the result as initParams satisfies the checks in initParams, which reject a missing Bundle
     * or a missing entry.
     */
    static Bundle putPageActivityClazz(Bundle initParams, Class<? extends PageActivity> pageActivityClazz) {
        if (null == initParams) {
            initParams = new Bundle();
        }
        initParams.putSerializable(KEY_PAGE_ACTIVITY_CLAZZ, pageActivityClazz);
        return initParams;
    }

    public JaneCommunityBasePage(@NonNull Context context, @NonNull Bundle initParams) {
        super(context, initParams);
    }

    @Override
    protected void initParams(Bundle initParams, Object... args) {
        // Both checks throw from inside the constructor, so a page cannot be built without the
        // activity class.
        if (initParams == null) {
            throw new IllegalArgumentException("Bundle can't be null");
        }
        Class<? extends PageActivity> pageActivityClazz = (Class<? extends PageActivity>) initParams.getSerializable(KEY_PAGE_ACTIVITY_CLAZZ);
        if (null == pageActivityClazz) {
            throw new NullPointerException("PageActivityClass can't be null");
        }
        // Held weakly; getPageActivityClazz returns null once the reference is cleared, or after
        // onClose drops it.
        pageActivityClazzRef = new WeakReference<>(pageActivityClazz);
    }

    @Override
    protected void onPreInit(Context context) {
        // Runs before setContentView, so the window flags are settled before the layout is
        // created.
        clearTranslucentFlags(MainActivity.getInstance());
        enterFullScreen();
    }

    /**
     * 清除状态栏和导航栏的半透明标志（api >= 19）
     */
    private void clearTranslucentFlags(Activity activity) {
        if (activity != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                return;
            }
            //获取window
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            // A visibility of 0 clears every system UI flag set on the decor view, not only the
            // translucent ones.
            window.getDecorView().setSystemUiVisibility(0);
        }
    }

    @Override
    protected void setContentView(Context context) {
        // Without the activity class nothing is created, and callback, eventListener and
        // communityLayout stay null; this is why the life-cycle and input methods below check
        // communityLayout.
        if (null != getPageActivityClazz()) {
            ICallback callback1 = createCallback();
            if (null != callback1) {
                // The proxies exist only when the subclass supplies a callback or a listener. They
                // log each call before passing it on, and the callback proxy also performs logout
                // itself.
                this.callback = new JaneCommunityCallbackProxy(context, callback1);
            }
            Event.OnEventListener eventListener1 = createEventListener();
            if (null != eventListener1) {
                this.eventListener = new JaneCommunityEventListenerProxy(eventListener1);
            }
            // Called after the proxies are set, so the subclass can hand this.callback and
            // this.eventListener to the layout it builds.
            communityLayout = createCommunityLayout();
        }
    }

    // create callback implement here
    protected ICallback createCallback() {
        return null;
    }

    protected Event.OnEventListener createEventListener() {
        return null;
    }

    // 由子类创建社区布局
    abstract protected CommunityLayout createCommunityLayout();

    protected Class<? extends PageActivity> getPageActivityClazz() {
        return null == pageActivityClazzRef ? null : pageActivityClazzRef.get();
    }

    /**
     * Returns args[0] as a boolean, or false when there are no args or the first one is not a
     * Boolean. For example, (true) gives true, while ("1") fails the cast and null fails on
     * unboxing, and both give false.
     */
    protected boolean parseFirstBoolean(Object... args) {
        boolean result = false;
        if (null != args && args.length > 0) {
            try {
                result = (Boolean) args[0];
            } catch (Exception ignore) {
            }
        }
        return result;
    }

    protected Bitmap getScreenBlurBitmap() {
        return Utils.applyFilterDarken(ScreenCutUtils.captureThumbnailEighth(MainActivity.instance));
    }

    protected void refreshLoginInfo(boolean isCacheData) {
        // Re-applies the stored login to the layout that is already built.
        CommunityLayoutFactory.applyLoginInfo(getContext(), communityLayout, isCacheData);
    }

    /**
     * Maps success, failure and cancel of a bind alike to onBound, so a subclass reacts to the end
     * of the flow whatever its outcome.
     */
    abstract class BindCallbackAdapter implements BindCallback {

        abstract void onBound();

        @Override
        public void onBindSuccess() {
            onBound();
        }

        @Override
        public void onBindFailure() {
            onBound();
        }

        @Override
        public void onBindCancel() {
            onBound();
        }
    }

    protected void showLogin(final boolean isCacheData) {
        // Full-screen mode is left while the login page shows; only onLoginSuccess is overridden
        // here, and it restores full-screen mode and refreshes the login info.
        exitFullScreen();
        HomeLoginPage.show(MainActivity.instance, getScreenBlurBitmap(), new SimpleLoginListener() {
            @Override
            public void onLoginSuccess() {
                enterFullScreen();
                refreshLoginInfo(isCacheData);
            }
        });
    }

    protected void showRegister(final boolean isCacheData) {
        exitFullScreen();
        RegisterLoginPage.showAnimated(MainActivity.instance, getScreenBlurBitmap(), new SimpleLoginListener() {
            @Override
            public void onLoginSuccess() {
                enterFullScreen();
                refreshLoginInfo(isCacheData);
            }
        }, true);
    }

    /**
     * Unlike the other two flows, this one refreshes the layout's login info after any bind
     * outcome and does not restore full-screen mode.
     */
    protected void showRegisterWithCallback(final boolean isCacheData) {
        exitFullScreen();
        RegisterLoginPage.showBind(MainActivity.instance, new BindCallbackAdapter() {
            @Override
            void onBound() {
                refreshLoginInfo(isCacheData);
            }
        });
    }

    // 默认也是做保存用户信息的
    protected void saveUserInfo(PageDataInfo.UserInfo userInfo) {
        // The profile is stored in Configure first, and then UserInfoManager is asked for a silent
        // refresh.
        CommunityLayoutFactory.saveUserInfo(userInfo);
        UserInfoManager.refreshUserInfoSilently();
    }

    protected void enterFullScreen() {
        ScreenHelper.showStatusBar(MainActivity.instance);
    }

    protected void exitFullScreen() {
        ScreenHelper.hideStatusBar(MainActivity.instance);
    }

    @Override
    public void onRestore() {
        if (null != communityLayout) {
            communityLayout.onRestore();
        }
    }

    @Override
    public void onClose() {
        if (null != pageActivityClazzRef) {
            // Dropping the reference makes getPageActivityClazz return null from here on.
            pageActivityClazzRef = null;
        }

        if (null != eventListener) {
            // Unregisters the proxy instance created in setContentView.
            Event.removeListener(eventListener);
        }

        if (null != communityLayout) {
            communityLayout.onClose();
        }

        exitFullScreen();
    }

    @Override
    public boolean handleBack() {
        // When the layout exists, it alone decides back handling; otherwise the parent's default
        // applies. The key and activity-result methods below follow the same rule, while the
        // start, resume, pause and stop notifications reach the layout first and then also reach
        // super.
        return null != communityLayout ? communityLayout.onBack() : super.handleBack();
    }

    @Override
    public boolean onActivityStarted() {
        if (null != communityLayout) {
            communityLayout.onStart();
        }
        return super.onActivityStarted();
    }

    @Override
    public boolean onActivityResumed() {
        // Full-screen mode is re-applied on every resume, before the layout resumes.
        enterFullScreen();
        if (null != communityLayout) {
            communityLayout.onResume();
        }
        return super.onActivityResumed();
    }

    @Override
    public boolean onActivityPaused() {
        if (null != communityLayout) {
            communityLayout.onPause();
        }
        return super.onActivityPaused();
    }

    @Override
    public boolean onActivityStopped() {
        if (null != communityLayout) {
            communityLayout.onStop();
        }
        return super.onActivityStopped();
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return null != communityLayout ? communityLayout.onActivityResult_2(requestCode, resultCode, data) : super.onActivityResult_2(requestCode, resultCode, data);
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return null != communityLayout ? communityLayout.onActivityKeyDown(keyCode, event) : super.onActivityKeyDown(keyCode, event);
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return null != communityLayout ? communityLayout.onActivityKeyUp(keyCode, event) : super.onActivityKeyUp(keyCode, event);
    }
}
