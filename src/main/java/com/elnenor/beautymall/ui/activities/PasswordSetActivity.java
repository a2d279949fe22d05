/*
 * Runs a two-step payment password entry: the user types six digits and presses next, then retypes
 * them. Only when both entries match is the password encrypted, signed and sent with the verify
 * code from the intent. The firstStep flag decides which half of the flow the next button
 * performs. The mismatch dialog's buttons either keep the user on the confirm step or restart from
 * the first entry. On success a centered toast is shown, and the MallCallBack password listener is
 * notified for the set-password title. The order page is then opened with a flag marking the
 * return from here.
 */
package com.elnenor.beautymall.ui.activities;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.bean.passwordSettingBean.SetPasswordBean;
import com.elnenor.beautymall.callBack.MallCallBack;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.constant.KeyConstant;
import com.elnenor.beautymall.http.RetrofitManager;
import com.elnenor.beautymall.utils.EventTracker;
import com.elnenor.beautymall.utils.LogUtils2;
import com.elnenor.beautymall.utils.PasswordEncryptor;
import com.elnenor.beautymall.utils.SignUtils;
import com.elnenor.beautymall.utils.ToastUtils2;
import com.elnenor.beautymall.views.BlurOverlay;
import com.elnenor.beautymall.views.passwordView.PasswordEditText;
import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * des : 设置密码界面
 */

public class PasswordSetActivity extends BeautyMallBaseActivity {

    //toolbar上的返回按键
    private ImageView backButton;
    //toolbar上的标题
    private TextView titleText;
    //提示文字
    private TextView hintText;
    //密码输入框
    private PasswordEditText passwordEdit;
    //下一步按钮
    private TextView nextButton;
    //跟布局
    private RelativeLayout rootLayout;

    //是否是第一步的标志
    private boolean firstStep = true;
    //第一次输入的密码
    private String firstPassword;
    //与密码对应的verifyCode
    private String verifyCode;
    //类型
    private String changeType;
    //设置密码成功提示
    private Toast toast;
    //输入法管理器
    private InputMethodManager inputMethodManager;
    //两次密码不一致确认弹窗
    private BlurOverlay confirmDialog;
    /**
     * Root of the mismatch overlay. It and the two buttons below are looked up again each time a
     * new overlay is built.
     */
    private View dialogView;
    private TextView confirmButton;
    private TextView cancelButton;

    //设置密码结果
    private SetPasswordBean result;

    @Override
    protected void initView() {
        setContentView(R.layout.fragment_setting_password_bm);

        rootLayout = (RelativeLayout) findViewById(R.id.rl_root_password);

        backButton = (ImageView) findViewById(R.id.img_mall_toolbar_back);
        titleText = (TextView) findViewById(R.id.txt_mall_toolbar_title);

        hintText = (TextView) findViewById(R.id.tv_des_passwordset);

        passwordEdit = (PasswordEditText) findViewById(R.id.pet_password_passwordset);

        nextButton = (TextView) findViewById(R.id.tv_next_password);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // verifyCode is sent unchanged in both the signed map and the body. changeType serves as
        // the toolbar title and also picks the success callback and the tracked screen.
        verifyCode = intent.getStringExtra(KeyConstant.CONFIRMCODE);
        changeType = intent.getStringExtra("changepasswordstype");
        titleText.setText(changeType);
    }

    @Override
    protected void initListener() {
        //自动弹出输入法
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's current state rather than forcing it open, so each
        // call shows or hides it depending on that state.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        //返回按键被点击
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordSetActivity.this.exitFinish();
            }
        });
        //下一步按键被点击
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClicked();
            }
        });
        //密码输入监听
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Next is enabled only at exactly six characters; for example, at 5 characters it
                // is greyed and disabled, and at 6 it takes the pay selector and becomes
                // clickable.
                if (s.length() == 6) {
                    nextButton.setBackgroundResource(R.drawable.bm_selector_pay);
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setBackgroundResource(R.drawable.bm_btn_can_not_press);
                    nextButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * 下一步按键被点击
     */
    private void onNextClicked() {
        // The first press stores the entry and clears the field for the retype; the second press
        // compares. firstStep goes back to true before the comparison, so the next press counts as
        // a first entry unless the cancel button sets it to false again.
        if (firstStep) {
            firstStep = false;
            //获取第一次输入的密码，再次输入确认
            firstPassword = passwordEdit.getText().toString();
            nextButton.setText("完成");
            hintText.setText("确认6位数字支付密码");
            passwordEdit.getText().clear();
        } else {
            firstStep = true;
            //获取密码，与第一次输入的密码对比
            String secondPassword = passwordEdit.getText().toString().trim();
            // Exact string equality: for example, 123456 then 123465 opens the dialog and sends no
            // request.
            if (secondPassword.equals(firstPassword)) {
                //显示正在加载动画
                mWaitAnimDialog.show();
                // The loading dialog shown just above is removed by removeDialog in both
                // callbacks.
                this.submitPassword(secondPassword);
            } else {
                //输入的两次密码不一致，弹窗提示
                showNotSameDialog();
            }
        }
    }

    /**
     * @param password 当前输入的密码
     */
    private void submitPassword(String password) {
        RetrofitManager.getInstance(RetrofitManager.Status.PASSWORDSET)
                .requestSetPassword(buildRequestBody(password), new RetrofitManager.ResultCallback<SetPasswordBean>() {
                    @Override
                    public void onSuccess(Call<SetPasswordBean> call, Response<SetPasswordBean> response) {
                        //移除进度条
                        removeDialog();
                        // Success needs HTTP 200 plus a body whose own code is 200 with isSuccess
                        // true. HTTP 200 with a failing body shows the failure toast. A non-200
                        // status or an empty body only removes the dialog.
                        result = response.body();
                        if (response.code() == 200 && result != null) {
                            if (result.getCode() == 200 && result.isSuccess()) {
                                //更新UI
                                showSuccessToast();
                                // Fires only when a listener is registered and the title is
                                // exactly 设置支付密码.
                                if (MallCallBack.getInstance().mOnPwdSetSuccess != null && changeType != null && changeType.equals("设置支付密码")) {
                                    MallCallBack.getInstance().mOnPwdSetSuccess.setPwdSuccess();
                                }
                                //跳转
                                Bundle bundle = new Bundle();
                                // This key matches the extra PlaceOrderActivity.onNewIntent reads
                                // into fromPasswordSet.
                                bundle.putBoolean("PasswordSetActivity", true);
                                goToActivity(PlaceOrderActivity.class, bundle);
                            } else {
                                ToastUtils2.showToastWithOffset((Application) getApplicationContext(),
                                        getResources().getString(R.string.fail_setpassword),
                                        Toast.LENGTH_SHORT, -getResources().getDimensionPixelOffset(R.dimen.y24));
                            }
                        }
                    }

                    @Override
                    public void onError(Call<SetPasswordBean> call, Throwable t) {
                        //移除进度条
                        removeDialog();
                        // Network errors show a fixed message, lifted by the y24 dimension offset,
                        // and the throwable is logged.
                        ToastUtils2.showToastWithOffset((Application) getApplicationContext(),
                                "网络不给力，再努力试试~",
                                Toast.LENGTH_SHORT, -getResources().getDimensionPixelOffset(R.dimen.y24));
                        LogUtils2.logError("园游会", "t = " + t.toString());
                    }
                });
    }

    /**
     * @param password 创建设置密码请求的数据(json)
     */
    private JSONObject buildRequestBody(String password) {
        //时间戳
        String timeStamp = String.valueOf(System.currentTimeMillis());
        // The same timestamp and encrypted password go into both the signed map and the body. The
        // body carries the same six fields plus the sign.
        String encryPassword = PasswordEncryptor.encrypt(password);
        HashMap<String, String> signMap = new HashMap<>();
        signMap.put("userId", BeautyUser.userId);
        signMap.put("appChannel", BeautyUser.appSourceCode);
        signMap.put("timestamp", timeStamp);
        signMap.put("verifyCode", this.verifyCode);
        signMap.put("password", encryPassword);
        signMap.put("contrast", "1");
        //对参数进行签名
        String sign = SignUtils.sign(signMap);
        //创建一个requestbody存放json
        JSONObject jsonObject = new JSONObject();
        // A JSONException is only printed, so the returned object may lack the fields after the
        // failing put.
        try {
            jsonObject.put("userId", BeautyUser.userId);
            jsonObject.put("appChannel", BeautyUser.appSourceCode);
            jsonObject.put("timestamp", timeStamp);
            jsonObject.put("sign", sign);
            jsonObject.put("password", encryPassword);
            jsonObject.put("verifyCode", this.verifyCode);
            jsonObject.put("contrast", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 显示设置密码成功Toast
     */
    private void showSuccessToast() {
        // A new custom-view toast each time; it is kept in the field so onStop can cancel it if
        // the page stops while it is showing.
        toast = new Toast(this);
        toast.setDuration(Toast.LENGTH_SHORT);
        View inflate = LayoutInflater.from(this).inflate(R.layout.toast_setpassword_success_bm, null);
        toast.setView(inflate);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 显示输入的两次密码不一致的弹窗
     */
    private void showNotSameDialog() {
        // A fresh overlay is built over rootLayout on every mismatch.
        confirmDialog = new BlurOverlay.OverlayBuilder()
                .setContext(this)
                .setLayoutId(R.layout.dialog_confirm_notsame_bm)
                .setContainerId(R.id.layout_dialog_password_not_same)
                .setParent(rootLayout)
                .build();

        dialogView = confirmDialog.getRootView();
        confirmButton = (TextView) dialogView.findViewById(R.id.txt_confirm_dialog_confirm_goods_bm);
        cancelButton = (TextView) dialogView.findViewById(R.id.txt_cancel_dialog_confirm_goods_bm);
        //弹窗弹出后自动弹出输入法
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        confirmDialog.showOverActivity(this);

        //取消按键
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel keeps the stored first password and returns to the confirm step, so the
                // next press compares against it again.
                firstStep = false;
                confirmDialog.setCallback(new BlurOverlay.OverlayCallback() {
                    @Override
                    public void onShowStart() {

                    }

                    @Override
                    public void onHideEnd() {
                        //弹窗消失后自动弹出输入法
                        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                });
                confirmDialog.hide();
            }
        });
        //确认按键
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.setCallback(new BlurOverlay.OverlayCallback() {
                    @Override
                    public void onShowStart() {

                    }

                    @Override
                    public void onHideEnd() {
                        // Confirm restarts from the first entry, clearing the field and the stored
                        // password and restoring the texts; firstStep is already true from
                        // onNextClicked.
                        passwordEdit.getText().clear();
                        firstPassword = "";
                        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        nextButton.setText("下一步");
                        hintText.setText("请填写6位数字支付密码");
                    }
                });
                confirmDialog.hide();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Sets the closing slide transition; it follows finish so it applies to this exit.
        overridePendingTransition(R.anim.bm_slide_from_left, R.anim.bm_slide_to_right);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels a success toast still on screen when the page stops.
        if (toast != null)
            toast.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A title containing 设置 selects the first screen code; any other title selects the second.
        if (changeType.contains("设置")) {
            EventTracker.trackScreenView("P210_B01_M80_P07_L1");
        } else {
            EventTracker.trackScreenView("P210_B01_M80_P08_L1");
        }
        EventTracker.postPageEvent(BaseEvent.Action.START, "设置支付密码", this, BaseEvent.PagerProperty.ACTIVITY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the START event sent in onResume.
        EventTracker.postPageEvent(BaseEvent.Action.END, "设置支付密码", this, BaseEvent.PagerProperty.ACTIVITY);
    }
}
