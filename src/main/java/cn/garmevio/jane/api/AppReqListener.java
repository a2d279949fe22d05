/*
 * Default ReqListener for app network requests. Every outcome except onFinish first calls
 * dismissProgress, which is empty here, and then adds its own reaction. Network failures and a
 * missing connection show a short toast on the application context. A forbidden response triggers
 * a forced logout through LoginRouter, using the MainActivity instance.
 */
package cn.garmevio.jane.api;

import android.widget.Toast;

import cn.garmevio.api.jane.BaseRespInfo;
import cn.garmevio.api.jane.listener.ReqListener;
import cn.garmevio.jane.JaneApplication;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.userinfo.login.LoginRouter;

import retrofit2.Call;

/**
 * Description:应用用于处理网络数据请求的监听器
 */
public class AppReqListener<T extends BaseRespInfo> implements ReqListener<T> {

    @Override
    public void onSuccess(T body) {
        dismissProgress();
    }

    @Override
    public void onFailure(int code, String message) {
        dismissProgress();
    }

    @Override
    public void onNetworkFailure(Call call, Throwable t) {
        dismissProgress();
        Toast.makeText(JaneApplication.getContext(), "\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onForbidden() {
        dismissProgress();
        LoginRouter.handleForcedLogout(MainActivity.getInstance());
    }

    @Override
    public void onNoConnection() {
        dismissProgress();
        Toast.makeText(JaneApplication.getContext(), "\u8bf7\u5148\u8fde\u63a5\u7f51\u7edc", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish() {
    }

    /**
     * Empty hook that subclasses can override. onSuccess, onFailure, onNetworkFailure, onForbidden
     * and onNoConnection each call it before any toast or logout; onFinish does not call it.
     */
    public void dismissProgress() {

    }

}
