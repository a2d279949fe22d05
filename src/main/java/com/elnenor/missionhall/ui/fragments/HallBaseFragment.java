/*
 * Base for the wallet's fragments. It tracks user visibility, hides the soft keyboard on resume,
 * and gives helpers that start activities and swap, show, hide or pop fragments in the activity's
 * support FragmentManager. Most helpers target the container R.id.fl_fragment_container. Each
 * created view registers its fragment as the single back-press listener on the HallCallBack
 * singleton, so the fragment whose view was created last handles the activity's back key. The
 * handler then routes by the runtime class's simple name. Blurred screenshots can be kept in a
 * field and also cached as a JPEG file, with one file per fragment class in the cache directory.
 */
package com.elnenor.missionhall.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.elnenor.missionhall.R;
import com.elnenor.missionhall.callback.common.HallCallBack;
import com.elnenor.missionhall.ui.activities.WalletActivity;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.newBlurUtil.NewBlurHelper;
import com.elnenor.missionhall.wallet.coupon.fragment.CouponBasicFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 任务大厅fragment的顶层基类
 */

public abstract class HallBaseFragment extends Fragment implements HallCallBack.OnWalletActivityBackPressedListener {
    /**
     * onResume时是否隐藏软键盘
     */
    protected boolean hideKeyboardOnResume = true;

    //是否创建
    protected boolean created = false;
    //是否对用户可见
    protected boolean userVisible;
    /**
     * 碎片背景高斯模糊图片
     */
    protected Bitmap blurredBackground;

    //////////////////子类共用rootView///////////////////////////////////////////
    protected View rootView;

    /////////////////Fragment层级跳转请求码////////////////////////////////////
    public static final int REQUEST_CODE_FIRST = 6661;
    /**
     * The request codes run 6661 to 6665, one per navigation depth, and are meant to be passed to
     * replaceFragment.
     */
    public static final int REQUEST_CODE_SECOND = 6662;
    public static final int REQUEST_CODE_THIRD = 6663;
    public static final int REQUEST_CODE_FOURTH = 6664;
    public static final int REQUEST_CODE_FIFTH = 6665;
    /**
     * 标识fragment是否已经处理了返回键 true已处理 false未处理
     */
    public boolean isBackHandled;
    //前一个界面是谁，用于界面中的逻辑判断
    public String previousFragmentTag;
    /**
     * This is the fragment that switchFragment treats as shown, and the one it hides next. It
     * starts as this fragment in onCreate and is moved to the newly shown fragment on each switch.
     */
    private Fragment currentFragment;

    /**
     * 记录界面对用户是否可见
     */

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a false hint triggers the onUserInvisible hook. A true hint just records the flag
        // here.
        if (getUserVisibleHint()) {
            userVisible = true;
        } else {
            userVisible = false;
            onUserInvisible();
        }

    }

    //用户不可见时调用
    protected void onUserInvisible() {
    }

    //用户可见时调用
    protected void onUserVisible() {
        // By default, becoming visible runs the lazy-load hook, which does nothing unless a
        // subclass overrides it.
        onLazyLoad();
    }


    protected void onLazyLoad() {
    }

    ///////////////////////////对生命周期的回调处理////////////////////////////////////////////////////////////////

    //当 Fragment 被创建时调用
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Set before any switchFragment call can happen, so the first switch hides this fragment.
        currentFragment = this;
        created = true;
    }

    //绘制 Fragment 的视图层次结构时调用
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The support Fragment returns no view here, so any subclass that relies on onResume or
        // applyBlurBackground must inflate and return its own view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //view创造一个，监听一次
        //置空回调 =========避免第二次获取监听接口的时候，先移除第一次已有的接口
        HallCallBack.getInstance().setOnWalletActivityBackPressedListener(null);
        HallCallBack.getInstance().setOnWalletActivityBackPressedListener(this);
    }


    public void onResume() {
        super.onResume();
        if (hideKeyboardOnResume) {
            //强制关闭软键盘
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // getView() is dereferenced, so while hideKeyboardOnResume is true the fragment must
            // have a view by the time it resumes.
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

////////////////////封装的方法/////////////////////////////////////////////////////////////////////

    protected abstract void setListeners();

    protected abstract void initViews();

    protected abstract void loadData();

    public void startActivityWithData(Class clazz, Bundle bundle) {
        Intent intent = new Intent(getActivity(), clazz);
        // The extras go in under the single key "data", and only when the bundle is non-null and
        // has at least one entry. An empty bundle adds no extra at all.
        if (null != bundle && 0 != bundle.size()) {
            intent.putExtra("data", bundle);
        }
        startActivity(intent);
        ((WalletActivity) getActivity()).overridePendingTransitionEnter();

    }

    public void startActivityWithOptions(Class clazz, Bundle bundle, Bundle optionbundle) {
        Intent intent = new Intent(getActivity(), clazz);
        if (null != bundle && 0 != bundle.size()) {
            intent.putExtra("data", bundle);
        }
        // Below API 16 the two-argument startActivity does not exist, so nothing is started at all
        // on those devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            startActivity(intent, optionbundle);
        }

    }


    /**
     * 替换目标fragment（该方法只是切换 目标fragment）
     *
     * @param desFragment
     */
    public void replaceFragment(@IdRes int resID, Fragment desFragment, int requestCode, String fragmentTag) {
        if (getActivity() != null) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            // The four animations are enter, exit, pop-enter and pop-exit. A forward move slides
            // in from the right, and popping back slides the other way.
            fragmentTransaction.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right);
            // A null or empty tag replaces without a back-stack entry, so back cannot return to
            // the previous fragment. Any other tag names the entry that a later pop reverses.
            if (TextUtils.isEmpty(fragmentTag)) {
                fragmentTransaction.replace(resID, desFragment).commit();
            } else {
                fragmentTransaction.addToBackStack(fragmentTag).replace(resID, desFragment).commit();
            }
        }
    }

    /**
     * 替换fragment并加入回退栈
     */
    public void replaceWithBackStack(HallBaseFragment fragment, String tag) {
        // The same replace as replaceFragment, but always into the wallet container, always on the
        // back stack and with no custom animations.
        getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(tag).replace(R.id.fl_fragment_container, fragment).commit();
    }

    /**
     * 使用Fragment的hide和show方法来切换Fragment，而不是replace
     *
     * @param fragment
     * @param tag
     */
    public void switchFragment(Fragment fragment, String tag) {
        // Fragments are hidden and shown instead of replaced, so their instances and view state
        // stay alive. Example: from A, switching to an unadded B hides A, adds B under the tag,
        // shows it and records B as current. Switching back to A only hides B and shows A.
        if (currentFragment != fragment) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            if (!fragment.isAdded()) {
                transaction.hide(currentFragment).add(R.id.fl_fragment_container, fragment, tag).show(fragment).commit();
                currentFragment = fragment;
            } else {
                transaction.hide(currentFragment).show(fragment).commit();
                currentFragment = fragment;
            }
        }
    }

    /**
     * 替换fragment并赋予动画
     *
     * @param fragment
     */
    public void replaceFragmentAnimated(HallBaseFragment fragment) {
        FragmentTransaction fragmentTransaction
                = getActivity().
                getSupportFragmentManager().
                beginTransaction();

        // These are the reverse of replaceFragment's animations: the new fragment enters from the
        // left, as if moving back. No back-stack entry is made.
        fragmentTransaction.setCustomAnimations(
                R.anim.slide_from_left,//并行切入动画
                R.anim.slide_to_right,//并行推出动画
                R.anim.slide_from_right,//按返回键或 popStack时 切入动画
                R.anim.slide_to_left//按返回键或 popStack时 进出动画
        );
        //记得commit
        fragmentTransaction.replace(R.id.fl_fragment_container, fragment);

        fragmentTransaction.commit();
    }

    /**
     * 弹出回退栈中所有fragment
     */
    public void popAllBackStack() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            int i;
            // i is never incremented, and the condition re-reads the count on each pass. The loop
            // therefore pops synchronously until no entries remain: with 3 entries it pops 3
            // times.
            for (i = 0; i < fm.getBackStackEntryCount(); ) {
                fm.popBackStackImmediate();
            }
        }
    }

    public void popBackStackOnce() {
        if (getActivity() != null) {
            // This pop is queued rather than immediate, and it does nothing when the fragment is
            // detached.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    public void showFragmentByTag(String tag) {
        FragmentTransaction fragmentTransaction
                = getActivity().
                getSupportFragmentManager().
                beginTransaction();
        // The lookup is by tag in the activity's manager, so the target must have been added with
        // that tag, as switchFragment does.
        fragmentTransaction
                .hide(this)
                .show(getActivity().getSupportFragmentManager().findFragmentByTag(tag))
                .commit();
    }

    /**
     * 出回退栈指定数量次fragment
     *
     * @param times
     */
    public void popBackStackTimes(int times) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        int i;
        // Each pop runs synchronously. A times value of zero or less pops nothing, and extra
        // iterations after the stack is empty pop nothing further.
        for (i = 0; i < times; i++) {
            fm.popBackStackImmediate();
        }
    }


    /////////////////切换fragment的时候需要获取当前屏幕截屏用作蒙层效果////////////////////////////////////

    /**
     * 获取高斯模糊背景图片
     *
     * @return
     */
    private Bitmap loadCachedBlurBackground() {
        // The file path must match the one in saveBlurBackground. Keying by the runtime class's
        // simple name gives each fragment class one cached file, overwritten on every save.
        String gaussBgName = "com.elnenor.missionhall/wallet/fragmet/gaussbg/" + getClass().getSimpleName();
        File backgroundFile = new File(getActivity().getCacheDir(), gaussBgName);

        // decodeFile yields null when the file is absent or unreadable, and callers check for
        // that.
        Bitmap bitmap = BitmapFactory.decodeFile(backgroundFile.getAbsolutePath());
        Logger.i("compress", "getStoredGaussBg: gaussBgName = " + backgroundFile.getAbsolutePath());
        return bitmap;
    }

    /**
     * 截取当前屏幕并做高斯模糊（蒙层效果）
     *
     * @return
     */
    protected Bitmap captureBlurredScreen() {
        // The whole decor view is captured, including the status bar area, and then blurred. This
        // must run on the UI thread while the activity's window is laid out.
        return NewBlurHelper.blur(NewBlurHelper.takeScreenShot(getActivity().getWindow().getDecorView()), getContext());
    }

    /**
     * 提供给fragment使用，设置高斯模糊背景(蒙层效果)
     *
     * @param blurredBackground
     */
    public void setBlurredBackground(Bitmap blurredBackground) {
        this.blurredBackground = blurredBackground;
        // A null bitmap clears the field but leaves any file cached earlier in place.
        if (blurredBackground != null) {
            saveBlurBackground(blurredBackground);
        }
    }

    /**
     * 子类用来应用背景
     *
     * @param view
     */
    protected void applyBlurBackground(View view) {
        // View.setBackground needs API 16. On older devices the view keeps its current background.
        if (blurredBackground != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(new BitmapDrawable(blurredBackground));
        }
    }

    private void saveBlurBackground(final Bitmap bitmap) {
        // Each save starts a fresh thread. Compressing and writing a full-screen bitmap is kept
        // off the calling thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                File backgroundFile = null;
                FileOutputStream outputStream = null;
                try {
                    String gaussBgName = "com.elnenor.missionhall/wallet/fragmet/gaussbg/" + HallBaseFragment.this.getClass().getSimpleName();
                    // getActivity() is called on the worker thread, so a detached fragment makes
                    // this throw. The broad catch prints the exception and nothing is written.
                    backgroundFile = new File(getActivity().getCacheDir(), gaussBgName);
                    backgroundFile.getParentFile().mkdirs();
                    backgroundFile.createNewFile();
                    outputStream = new FileOutputStream(backgroundFile);
                    if (bitmap != null) {
                        // JPEG at quality 60 drops any alpha, and createNewFile plus the new
                        // stream overwrite the previous file for this class. The early return
                        // still runs the finally block, which closes the stream.
                        boolean compress = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, outputStream);
                        Logger.i("compress", "run: gaussBgName = " + backgroundFile.getAbsolutePath() + "; compress = " + compress);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();

    }

    /**
     * 显示背景
     */
    private void applyCachedBackground() {
        // The cached image is painted on WalletActivity's container frame, not on this fragment's
        // view, so it shows behind whatever fragment fills the container.
        FrameLayout frameLayout = ((WalletActivity) getActivity()).getFlFmCon();
        if (frameLayout != null) {

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Bitmap bitmap = loadCachedBlurBackground();
                if (bitmap != null) {
                    frameLayout.setBackground(new BitmapDrawable(getResources(), bitmap));
                }
            }
        }
    }

    @Override
    public void onWalletActivityBackPressed() {
        // Each branch compares the runtime class's simple name. A subclass with a different simple
        // name matches none, and the key then does nothing. For the homepage, the activity
        // finishes and then applies WalletActivity's exit transition.
        if (TextUtils.equals(getClass().getSimpleName(), WalletHomepageFragment.class.getSimpleName())) {
            getActivity().finish();
            ((WalletActivity) getActivity()).overridePendingTransitionExit();
        }
        if (TextUtils.equals(getClass().getSimpleName(), AccountFragment.class.getSimpleName())) {
            replaceFragmentAnimated(new WalletHomepageFragment());
        }
        if (TextUtils.equals(getClass().getSimpleName(), ConfirmationFragmentV2.class.getSimpleName())) {
            Logger.i("back", "onWalletActivityBackPressed: " + previousFragmentTag);
            // previousFragmentTag must be set through setPreviousFragmentTag before back is
            // pressed. Any value other than AccountFragment's simple name, including null, returns
            // to RemainingFragment.
            if (TextUtils.equals(previousFragmentTag, AccountFragment.class.getSimpleName())) {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment_container, new AccountFragment()).commit();
            } else {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment_container, new RemainingFragment()).commit();
            }
        }
        if (TextUtils.equals(getClass().getSimpleName(), AccountEditCreateFragment.class.getSimpleName())) {
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment_container, new ConfirmationFragmentV2()).commit();
        }
        if (TextUtils.equals(getClass().getSimpleName(), AccountManagerFragment.class.getSimpleName())) {
            popBackStackOnce();
        }
        if (TextUtils.equals(getClass().getSimpleName(), RemainingFragment.class.getSimpleName())) {
            replaceFragmentAnimated(new WalletHomepageFragment());
        }
        if (TextUtils.equals(getClass().getSimpleName(), WithdrawFragment.class.getSimpleName())) {
            replaceFragmentAnimated(new RemainingFragment());
        }
        if (TextUtils.equals(getClass().getSimpleName(), WithdrawSuccessFragment.class.getSimpleName())) {
            replaceFragmentAnimated(new WalletHomepageFragment());
        }
        if (TextUtils.equals(getClass().getSimpleName(), BillDetailFragment.class.getSimpleName())) {
            popBackStackOnce();
        }
        if (TextUtils.equals(getClass().getSimpleName(), BillListFragment.class.getSimpleName())) {
            // When entries exist, the bill list was reached through the back stack, so one pop
            // returns to the previous screen. Otherwise a new homepage replaces it.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            } else {
                replaceFragmentAnimated(new WalletHomepageFragment());
            }
        }
        if (TextUtils.equals(getClass().getSimpleName(), WalletExplanationFragment.class.getSimpleName())) {
            popBackStackOnce();
        }
        if (TextUtils.equals(getClass().getSimpleName(), CouponBasicFragment.class.getSimpleName())) {
            popBackStackOnce();
        }
    }

    /**
     * This value is read only by the ConfirmationFragmentV2 branch of the back handler.
     */
    public void setPreviousFragmentTag(String previousFragmentTag) {
        this.previousFragmentTag = previousFragmentTag;
    }

}
