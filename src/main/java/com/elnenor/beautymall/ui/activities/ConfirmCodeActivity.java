/*
 * Lets the signed-in user request a confirmation code, enter it and submit it, then opens
 * PasswordSetActivity with the accepted code. initListener starts a 60-second resend countdown and
 * the first code request, the resend label restarts both, and the next button only works once the
 * input holds six characters. Both network calls go through RetrofitManager in PASSWORDSET mode.
 * Each sends a JSON body signed by SignUtils over userId, appChannel and a timestamp. Server
 * result codes other than 200 become toasts in showErrorToast, onPause stops the countdown, and
 * onResume and onPause report page start and end to EventTracker.
 */
package com.elnenor.beautymall.ui.activities;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.bean.passwordSettingBean.ConfirmCodeBean;
import com.elnenor.beautymall.bean.passwordSettingBean.VerifyConfirmCodeBean;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.constant.KeyConstant;
import com.elnenor.beautymall.http.RetrofitManager;
import com.elnenor.beautymall.utils.LogUtils2;
import com.elnenor.beautymall.utils.EventTracker;
import com.elnenor.beautymall.utils.ToastUtils2;
import com.elnenor.beautymall.utils.SignUtils;
import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 填写验证码界面
 */
public class ConfirmCodeActivity extends BeautyMallBaseActivity {

    private TextView titleText;
    private ImageView backView;
    private TextView nextButton;
    private EditText codeEdit;
    private TextView countdownText;
    private TextView telephoneText;

    /**
     * Last parsed response bodies of the request and verify calls; each is overwritten by its own
     * callback and only read there.
     */
    private ConfirmCodeBean confirmCodeBean;
    private VerifyConfirmCodeBean verifyConfirmCodeBean;

    private InputMethodManager inputMethodManager;

    /**
     * Read from the "changepasswordstype" intent extra in initData and passed on unchanged, under
     * the same key, to PasswordSetActivity; it is null if the caller did not supply it.
     */
    private String changePasswordsType;


    /**
     * Drives the resend label. A total of 60100 ms together with the minus one below makes the
     * first tick, at about 60099 ms remaining, show 60 - 1 = 59, and the last one, near 1099 ms,
     * show 0. While ticking, the label is grey and disabled, so no second request can be fired
     * from it.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60100, 1000) {

        @Override
        public void onTick(long l) {
            // Integer division drops the remainder, e.g. 30550 / 1000 = 30, which is shown as 29.
            countdownText.setText("重新获取(" + (l / 1000 - 1) + ")s");
            countdownText.setTextColor(getResources().getColor(R.color.bm_color_999999));
            countdownText.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // Re-enables the label in the highlight colour so the user can ask for another code.
            countdownText.setEnabled(true);
            countdownText.setTextColor(getResources().getColor(R.color.bm_color_e56866));
            countdownText.setText("重新获取");
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        // Must run before initData and initListener, which dereference the views found here.
        setContentView(R.layout.fragment_confirm_code_bm);
        titleText = (TextView) findViewById(R.id.txt_mall_toolbar_title);
        backView = (ImageView) findViewById(R.id.img_mall_toolbar_back);
        nextButton = (TextView) findViewById(R.id.tv_next_confirm);
        codeEdit = (EditText) findViewById(R.id.edt_code_confirm);
        countdownText = (TextView) findViewById(R.id.tv_countdown);

        telephoneText = (TextView) findViewById(R.id.tv_user_telephone);

    }

    @Override
    protected void initData() {

        titleText.setText(R.string.bm_input_confirmcode);
        Intent intent = getIntent();
        changePasswordsType = intent.getStringExtra("changepasswordstype");

        // Masks the middle four digits of each run of eleven consecutive digits, e.g.
        // "12345678901" becomes "123****8901"; a number without such a run is shown unchanged.
        String temp = BeautyUser.telNumber.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        telephoneText.setText(temp);
    }

    @Override
    protected void initListener() {
        // Toggles the soft keyboard's visibility as the screen is wired up.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitFinish();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wait dialog is dismissed by removeDialog in both callbacks of
                // submitVerifyCode.
                mWaitAnimDialog.show();
                String confirmCode = codeEdit.getText().toString();
                submitVerifyCode(confirmCode);
            }
        });

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Enables submission only at exactly six characters; five or seven leave the
                // button disabled with the grey background.
                if (editable.length() == 6) {
                    nextButton.setBackgroundResource(R.drawable.bm_selector_pay);
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setBackgroundResource(R.drawable.bm_btn_can_not_press);
                    nextButton.setEnabled(false);
                }
            }
        });
        countdownText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts the countdown from the full duration and clears any typed code, so an
                // old code is not submitted against the new request, then asks the server for a
                // fresh code.
                if (null != countDownTimer) {
                    countDownTimer.cancel();
                }
                countDownTimer.start();
                if (!TextUtils.isEmpty(codeEdit.getText())) {
                    codeEdit.getText().clear();
                }
                requestConfirmCode();
            }
        });
        // The first code is requested as soon as the listeners are set, and the countdown starts
        // with it so the resend label begins disabled.
        countDownTimer.start();
        requestConfirmCode();
    }

    //提交验证码
    private void submitVerifyCode(final String verifyCode) {
        // Signs and sends the typed code. On HTTP 200 with a body whose own code is 200, it
        // forwards the code and changePasswordsType to PasswordSetActivity. On another body code
        // it defers to showErrorToast. On a different HTTP status or an empty body, it only
        // dismisses the dialog.
        RetrofitManager
                .getInstance(RetrofitManager.Status.PASSWORDSET)
                .requestVerifyConfirmCode(buildVerifyParams(verifyCode),
                        new RetrofitManager.ResultCallback<VerifyConfirmCodeBean>() {
                            @Override
                            public void onSuccess(Call<VerifyConfirmCodeBean> call, Response<VerifyConfirmCodeBean> response) {
                                removeDialog();
                                verifyConfirmCodeBean = response.body();
                                // Two levels are checked: response.code() is the HTTP status, and
                                // getCode() is the server's result inside the body.
                                if (response.code() == 200 && verifyConfirmCodeBean != null) {
                                    if (verifyConfirmCodeBean.getCode() == 200) {
                                        Intent intent = new Intent(ConfirmCodeActivity.this, PasswordSetActivity.class);
                                        intent.putExtra(KeyConstant.CONFIRMCODE, verifyCode);
                                        intent.putExtra("changepasswordstype", changePasswordsType);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.bm_slide_from_right, R.anim.bm_slide_to_left);
                                    } else {
                                        showErrorToast(verifyConfirmCodeBean.getCode());
                                    }
                                }

                            }

                            @Override
                            public void onError(Call<VerifyConfirmCodeBean> call, Throwable t) {
                                removeDialog();
                                // Any failure reported through onError shows the no-internet
                                // string, shifted by the negative x24 dimension offset.
                                ToastUtils2.showToastWithOffset(((Application) getApplicationContext()), getResources().getString(R.string.bm_loading_err_no_internet_), Toast.LENGTH_SHORT, -getResources().getDimensionPixelOffset(R.dimen.x24));
                            }
                        });
    }

    //重新获取验证码
    private void requestConfirmCode() {
        // Requests a new code for BeautyUser.userId; unlike submitVerifyCode, it shows no wait
        // dialog, and a success is only logged.
        RetrofitManager
                .getInstance(RetrofitManager.Status.PASSWORDSET)
                .requestConfirmCode(buildConfirmParams(),
                        new RetrofitManager.ResultCallback<ConfirmCodeBean>() {
                            @Override
                            public void onSuccess(Call<ConfirmCodeBean> call, Response<ConfirmCodeBean> response) {
                                confirmCodeBean = response.body();
                                if (response.code() == 200 && confirmCodeBean != null) {
                                    if (confirmCodeBean.getCode() == 200) {
                                        LogUtils2.log("发如雪", confirmCodeBean.toString());
                                    } else {
                                        showErrorToast(confirmCodeBean.getCode());
                                    }
                                }
                            }

                            @Override
                            public void onError(Call<ConfirmCodeBean> call, Throwable t) {
                                ToastUtils2.showToastWithOffset(((Application) getApplicationContext()), getResources().getString(R.string.bm_loading_err_no_internet_), Toast.LENGTH_SHORT, -getResources().getDimensionPixelOffset(R.dimen.x24));
                            }
                        });
    }

    //构建查询验证码的接口参数
    private JSONObject buildConfirmParams() {
        // One timestamp string goes into both the signed map and the JSON body, so the server
        // receives the same value that was signed; reading the clock twice could make them differ.
        String timestamp = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", BeautyUser.userId);
        params.put("appChannel", BeautyUser.appSourceCode);
        params.put("timestamp", timestamp);
        String sign = SignUtils.sign(params);
        LogUtils2.log("发如雪", "mConfirmSign = " + sign);
        JSONObject object = new JSONObject();
        try {
            object.put("userId", BeautyUser.userId);
            object.put("appChannel", BeautyUser.appSourceCode);
            object.put("timestamp", timestamp);
            object.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;

    }

    //构建提交验证码的接口参数
    private JSONObject buildVerifyParams(String verifyCode) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", BeautyUser.userId);
        params.put("appChannel", BeautyUser.appSourceCode);
        params.put("timestamp", timestamp);
        params.put("verifyCode", verifyCode);

        // verifyCode is part of the signed map, so the signature also covers the code being
        // submitted.
        String sign = SignUtils.sign(params);
        JSONObject object = new JSONObject();
        try {
            object.put("userId", BeautyUser.userId);
            object.put("appChannel", BeautyUser.appSourceCode);
            object.put("timestamp", timestamp);
            object.put("verifyCode", verifyCode);
            object.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;

    }

    // 根据接口返回的错误码显示不同的提示
    private void showErrorToast(int code) {

        // 50124, 50125 and 50127 show bm_confirmcode_nocorrect, while 55507 and 100008 show
        // bm_more_than_limit; any other code falls to default and shows nothing.
        switch (code) {
            case 50124:
            case 50125:
            case 50127:
                ToastUtils2.showToastWithOffset(((Application) getApplicationContext()), getResources().getString(R.string.bm_confirmcode_nocorrect), Toast.LENGTH_SHORT, -getResources().getDimensionPixelOffset(R.dimen.x24));
                break;
            case 55507:
            case 100008:
                ToastUtils2.showToastWithOffset(((Application) getApplicationContext()), getResources().getString(R.string.bm_more_than_limit), Toast.LENGTH_SHORT, -getResources().getDimensionPixelOffset(R.dimen.x24));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the countdown when leaving the screen and re-enables the label with the
        // bm_get_confirm_code text, so on return the user can request a code at once; onResume
        // does not restart the timer.
        if (null != countDownTimer) {
            countDownTimer.cancel();
            LogUtils2.log("发如雪", "timer.cancel()");
            countdownText.setEnabled(true);
            countdownText.setTextColor(getResources().getColor(R.color.bm_color_e56866));
            countdownText.setText(R.string.bm_get_confirm_code);
        }
        // Paired with the START event in onResume under the same page name.
        EventTracker.postPageEvent(BaseEvent.Action.END, "填写验证码", this,
                BaseEvent.PagerProperty.ACTIVITY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.postPageEvent(BaseEvent.Action.START, "填写验证码", this,
                BaseEvent.PagerProperty.ACTIVITY);
    }

}
