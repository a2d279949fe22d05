/*
 * Shows a bottom popup with a custom numeric keyboard for the payment password, sends the full
 * password to a verification endpoint with a timestamp and signature, and calls the confirm
 * callback when it is accepted. init inflates the popup and wires its listeners, and must run
 * before showPopup. showPopup dims the screen and the dismiss listener restores it. release and
 * clearInstance drop the held references and the shared instance.
 */
package com.elnenor.beautymall.manager.password;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.bean.passwordSettingBean.VerifyPasswordBean;
import com.elnenor.beautymall.callBack.MallCallBack;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.http.RetrofitManager;
import com.elnenor.beautymall.ui.activities.ConfirmCodeActivity;
import com.elnenor.beautymall.ui.fragments.BeautyMallBaseFragment;
import com.elnenor.beautymall.utils.BackgroundAlphaSet;
import com.elnenor.beautymall.utils.EventTracker;
import com.elnenor.beautymall.utils.LogUtils2;
import com.elnenor.beautymall.utils.OrderPayManager;
import com.elnenor.beautymall.utils.SignUtils;
import com.elnenor.beautymall.utils.ToastUtils2;
import com.elnenor.beautymall.views.dialog.WaitAnimDialog;
import com.elnenor.beautymall.views.passwordView.PasswordEditText;
import com.elnenor.beautymall.views.passwordView.PasswordKeyboard;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 校验支付密码管理类
 */

public class PayPasswordVerifier {

    private static final String TAG = PayPasswordVerifier.class.getSimpleName();
    private static PayPasswordVerifier INSTANCE;
    /**
     * Every network callback checks that this fragment is still added before it touches the UI.
     */
    private BeautyMallBaseFragment fragment;
    private PopupWindow popupWindow; // 支付密码弹窗
    private View anchorView; // 用于在底部显示密码弹窗的锚点
    private PasswordEditText passwordEditText; //密码输入框
    private WaitAnimDialog loadingDialog;
    private PasswordKeyboard keyboard; //密码键盘
    private TextView forgetView;

    private PayPasswordVerifier() {
    }

    public static PayPasswordVerifier getInstance() {
        if (INSTANCE == null) {
            synchronized (PayPasswordVerifier.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PayPasswordVerifier();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Each call inflates a new popup and replaces the previous views, and anchorView must be
     * attached to a window for showAtLocation to work.
     */
    public void init(BeautyMallBaseFragment fragment, View anchorView, WaitAnimDialog loadingDialog) {
        this.fragment = fragment;
        this.anchorView = anchorView;
        this.loadingDialog = loadingDialog;

        View cfView = View.inflate(fragment.getActivity(), R.layout.popup_password_bm, null);
        popupWindow = new PopupWindow(cfView,
                ViewGroup.LayoutParams.MATCH_PARENT, fragment.getResources().getDimensionPixelOffset(R.dimen.y826));
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.bottom_pop);
        popupWindow.setOutsideTouchable(true);
        // A background drawable together with outside-touchable lets touches outside the popup and
        // the back key dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        passwordEditText = (PasswordEditText) cfView.findViewById(R.id.pet_password_popuppay);

        keyboard = (PasswordKeyboard) cfView.findViewById(R.id.pkb_password_popuppay);
        forgetView = (TextView) cfView.findViewById(R.id.tv_forget_popuppay);
        ImageView backIv = (ImageView) cfView.findViewById(R.id.iv_back_poppay);

        setupListeners();

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Needs the views that init looked up, so it runs only after they are assigned.
     */
    private void setupListeners() {
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the dim set by showPopup on every dismissal path: back icon, outside
                // touch or successful verification.
                BackgroundAlphaSet.setBackgroundAlpha(fragment.getActivity(), BackgroundAlphaSet.Action.DISMISS);
            }
        });

        keyboard.setOnCustomerKeyboardClickListener(new PasswordKeyboard.OnCustomerKeyboardClickListener() {
            @Override
            public void onKeyClick(String number) {
                passwordEditText.appendText(number);
            }

            @Override
            public void onDeleteClick() {
                passwordEditText.deleteLast();
            }
        });

        forgetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces any registered success listener with one that does nothing before the
                // code screen opens.
                MallCallBack.getInstance().setOnPwdSetSuccess(new MallCallBack.OnPwdSetSuccess() {
                    @Override
                    public void setPwdSuccess() {
                    }
                });
                Intent intent = new Intent(fragment.getActivity(), ConfirmCodeActivity.class);
                intent.putExtra("changepasswordstype", "修改支付密码");
                fragment.startActivity(intent);
            }
        });
    }

    /**
     * Each call installs a new full-password listener, so the most recent callback receives the
     * result.
     */
    public void showPopup(final OrderPayManager.ConfirmCallback callback) {
        BackgroundAlphaSet.setBackgroundAlpha(fragment.getActivity(), BackgroundAlphaSet.Action.SHOW);
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        EventTracker.trackElementClick("P210_B01_M80_P06_L12_F05");
        passwordEditText.setOnPasswordFullListener(new PasswordEditText.OnPasswordFullListener() {
            @Override
            public void onPasswordFull(String password) {
                // The field is cleared before verifying, so the next attempt starts empty whatever
                // the result is.
                passwordEditText.getText().clear();
                verifyPassword(password, callback);
                loadingDialog.show();
            }
        });
    }

    private void verifyPassword(final String password, final OrderPayManager.ConfirmCallback callback) {
        //------------------signature将会用作参数
        RetrofitManager manager = RetrofitManager.getInstance(RetrofitManager.Status.PASSWORDSET);
        // The request body carries the signed parameters built from the password.
        manager.requestVerifyPassword(buildSignedParams(password), new RetrofitManager.ResultCallback<VerifyPasswordBean>() {
            @Override
            public void onSuccess(Call<VerifyPasswordBean> call, Response<VerifyPasswordBean> response) {
                if (fragment.isAdded() && !fragment.isDetached()) {
                    hideLoading();
                    // Only HTTP 200 with body code 200 dismisses the popup; other codes leave it
                    // open so the user can enter the password again.
                    if (response.code() == 200 && response.body().getCode() == 200) {
                        popupWindow.dismiss();
                        callback.onConfirm();
                    } else if (response.body().getCode() == 50122) {
                        ToastUtils2.showToastAtOffset((Application) fragment.getActivity().getApplicationContext(),
                                fragment.getResources().getString(R.string.bm_confirmcode_lock_nocorrect), 0, -fragment.getResources().getDimensionPixelOffset(R.dimen.y274));
                    } else if (response.body().getCode() == 50121) {
                        VerifyPasswordBean body = response.body();
                        // A count of 2 shows "支付密码错误，您还有2次机会", while a count of 0 shows no toast.
                        int leftTryCount = body.getData().getLeftTryCount();
                        if (leftTryCount > 0) {
                            String text = "支付密码错误，您还有" + leftTryCount + "次机会";
                            ToastUtils2.showToastWithOffset((Application) fragment.getActivity().getApplicationContext(),
                                    text, 0,
                                    -fragment.getResources().getDimensionPixelOffset(R.dimen.y284));
                        }
                    }
                }
            }

            @Override
            public void onError(Call<VerifyPasswordBean> call, Throwable t) {
                if (fragment.isAdded() && !fragment.isDetached()) {
                    // A transport error reports a cancel to the caller instead of a confirm.
                    callback.onCancel();
                    hideLoading();
                }
            }
        });
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The same user id, password and timestamp string are both signed and sent, so the server can
     * recompute the sign; a JSONException is only printed, leaving a partial object.
     */
    private JSONObject buildSignedParams(String password) {
        HashMap<String, String> hashMap = new HashMap<>();
        long timestamp = System.currentTimeMillis();
        hashMap.put("userId", BeautyUser.userId);
        hashMap.put("password", password);
        hashMap.put("timestamp", String.valueOf(timestamp));
        String mConfirmSign = SignUtils.sign(hashMap);
        LogUtils2.debug(TAG, "mConfirmSign created");
        JSONObject object = new JSONObject();
        try {
            object.put("userId", BeautyUser.userId);
            object.put("password", password);
            object.put("timestamp", String.valueOf(timestamp));
            object.put("sign", mConfirmSign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Nulls every view and the fragment, so showPopup cannot be used again until init runs.
     */
    public void release() {
        this.fragment = null;
        this.popupWindow = null;
        this.anchorView = null;
        this.passwordEditText = null;
        this.loadingDialog = null;
        this.keyboard = null;
        this.forgetView = null;
    }

    /**
     * Only forgets the instance and does not call release; the next getInstance builds a fresh
     * one.
     */
    public static void clearInstance() {
        INSTANCE = null;
    }
}
