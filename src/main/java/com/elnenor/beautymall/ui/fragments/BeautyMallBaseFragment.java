package com.elnenor.beautymall.ui.fragments;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.callBack.MallCallBack;
import com.elnenor.beautymall.ui.activities.BeautyMallBaseActivity;
import com.elnenor.beautymall.utils.ToastUtils2;
import com.elnenor.beautymall.views.dialog.WaitAnimDialog;

/**
 * Base of the mall's fragments: the waiting dialog, the load-error view, opening pages and
 * stacking child pages in the host's container, and the host's back key (the fragment on screen
 * registers itself with MallCallBack when it resumes).
 */
public class BeautyMallBaseFragment extends Fragment implements MallCallBack.OnBackPress {

    protected WaitAnimDialog loadingDialog;
    /**
     * The host page, set when the fragment is attached.
     */
    protected Activity context;
    protected Activity activity;
    /**
     * Set once the page has been shown and left; later starts only refresh it.
     */
    protected boolean initialized;
    /**
     * The page's view, for subclasses that inflate it into this field.
     */
    protected View rootView;
    private RelativeLayout mLoadingErr;
    private TextView mTxtLoadErrTip;

    public enum HttpResult {
        SUCCESSED,          //成功
        OFFLINETOAST,       //店铺下线
        LOADINGFAILED,      //加载失败
        NOINTERNET,         //无网络
        LOADINGFAILEDTOAST, //加载失败为Toast样式
        NONINTERNETMOVE     //无网络为Toast样式
    }

    protected void initView() {
    }

    protected void initViews() {
    }

    protected void initTitle() {
    }

    protected void initData() {
    }

    protected void initListener() {
    }

    protected void initListeners() {
    }

    protected void bindListeners() {
    }

    /** Starts the page's first load through its pull-to-refresh view. */
    protected void beginRefresh() {
    }

    protected void startRefreshing() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.context = (Activity) context;
            this.activity = (Activity) context;
            if (loadingDialog == null) {
                loadingDialog = new WaitAnimDialog(activity);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        initialized = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        MallCallBack.getInstance().setOnBackPress(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (MallCallBack.getInstance().mOnBackPress == this) {
            MallCallBack.getInstance().setOnBackPress(null);
        }
        dismissLoading();
    }

    /**
     * Puts the load-error view under the page's content when the root holds a RelativeLayout
     * with id activity_layout (as the activities' layouts do).
     */
    protected void bindRootView(View root) {
        View holder = root.findViewById(R.id.activity_layout);
        if (!(holder instanceof RelativeLayout)) {
            return;
        }
        mLoadingErr = (RelativeLayout) LayoutInflater.from(root.getContext()).inflate(R.layout.loading_err_bm, (ViewGroup) holder, false);
        mTxtLoadErrTip = (TextView) mLoadingErr.findViewById(R.id.tv_loading_err);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        ((RelativeLayout) holder).addView(mLoadingErr, 0, new RelativeLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels));
        mLoadingErr.setVisibility(View.INVISIBLE);
    }

    protected void showLoading() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new WaitAnimDialog(activity);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    protected void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected void showHttpResult(HttpResult httpResult) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Application app = activity.getApplication();
        int offset = -getResources().getDimensionPixelOffset(R.dimen.x24);
        switch (httpResult) {
            case OFFLINETOAST:
                ToastUtils2.showOfflineToast(app, getString(R.string.bm_loading_err_no_internet_));
                break;
            case LOADINGFAILED:
                showErrorView(R.string.bm_loading_failed);
                break;
            case NOINTERNET:
                showErrorView(R.string.bm_loading_err_no_internet);
                break;
            case LOADINGFAILEDTOAST:
                ToastUtils2.showToastWithOffset(app, getString(R.string.bm_server_exception), Toast.LENGTH_SHORT, offset);
                break;
            case NONINTERNETMOVE:
                ToastUtils2.showToastWithOffset(app, getString(R.string.bm_loading_err_no_internet_), Toast.LENGTH_SHORT, offset);
                break;
            case SUCCESSED:
                resetState();
                break;
            default:
                break;
        }
    }

    /**
     * Hides the load-error view before the page loads again.
     */
    protected void resetState() {
        if (mLoadingErr != null) {
            mLoadingErr.setVisibility(View.INVISIBLE);
        }
    }

    private void showErrorView(int textId) {
        if (mLoadingErr != null) {
            mLoadingErr.setVisibility(View.VISIBLE);
        }
        if (mTxtLoadErrTip != null) {
            mTxtLoadErrTip.setVisibility(View.VISIBLE);
            mTxtLoadErrTip.setText(textId);
        }
    }

    /**
     * Starts a mall page through the host, which adds the page animation.
     */
    protected void openActivity(Class<?> clz, Bundle data) {
        Activity activity = getActivity();
        if (activity instanceof BeautyMallBaseActivity) {
            ((BeautyMallBaseActivity) activity).goToActivity(clz, data);
        } else if (activity != null) {
            Intent intent = new Intent(activity, clz);
            if (data != null && data.size() != 0) {
                intent.putExtra("data", data);
            }
            startActivity(intent);
        }
    }

    /**
     * Shows a child page in the host's container over this one; back returns here, and this page's
     * view is made again (it pauses and resumes, as its onResume expects when it reads what the child saved).
     */
    protected void addFragment(int containerId, Fragment fragment, String tag) {
        FragmentManager manager = getFragmentManager();
        if (manager == null) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.bm_slide_from_right, R.anim.bm_slide_to_left,
                R.anim.bm_slide_from_left, R.anim.bm_slide_to_right);
        transaction.detach(this);
        transaction.add(containerId, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Leaves this page: back to the page under it, or closes the host when it is the last one.
     */
    protected void goBack() {
        FragmentManager manager = getFragmentManager();
        if (manager != null && manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else if (getActivity() instanceof BeautyMallBaseActivity) {
            ((BeautyMallBaseActivity) getActivity()).exitFinish();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Closes every page stacked over the order list.
     */
    protected void backToOrderList() {
        FragmentManager manager = getFragmentManager();
        if (manager != null && manager.getBackStackEntryCount() > 0) {
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            goBack();
        }
    }

    /**
     * Done with a child page: back to the host's first page (the address pages to their checkout, which reads
     * the address saved as it resumes); a page that is the host's first closes the host with resultCode.
     */
    protected void finishWithResult(int resultCode) {
        Activity activity = getActivity();
        FragmentManager manager = getFragmentManager();
        if (activity == null) {
            return;
        }
        if (manager != null && manager.getBackStackEntryCount() > 0) {
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return;
        }
        activity.setResult(resultCode);
        if (activity instanceof BeautyMallBaseActivity) {
            ((BeautyMallBaseActivity) activity).exitFinish();
        } else {
            activity.finish();
        }
    }

    @Override
    public void onActivityBackPress(boolean isLastStack) {
        goBack();
    }
}
