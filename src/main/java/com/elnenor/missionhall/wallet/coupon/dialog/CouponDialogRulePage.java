/*
 * Full-screen page that fetches the coupon rules text from a server and shows it. onCreate sets up
 * the views and starts the load. Without a network connection, the layout manager switches to its
 * fifth page and no request is made. Otherwise a signed GET request is sent asynchronously with
 * OkHttp. Its callbacks run off the main thread, so each outcome posts its view changes to the
 * main looper. Success fills the rule text, and any failure clears it and shows a toast; both end
 * on the content page.
 */
package com.elnenor.missionhall.wallet.coupon.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import com.elnenor.missionhall.utils.net.NetWorkUtils;
import com.elnenor.missionhall.utils.toastUtils.ToastUtils;
import com.elnenor.missionhall.wallet.coupon.LayoutManager.CouponLayoutManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CouponDialogRulePage extends Dialog {

    public CouponDialogRulePage(Context context) {
        this(context, -1);
    }

    /**
     * The theme argument is not passed on, so every instance uses the same custom dialog style.
     */
    public CouponDialogRulePage(Context context, int themeResId) {
        super(context, R.style.Theme_AppCompat_Dialog_CustomDialog);
    }

    private CouponLayoutManager layoutManager;
    private TextView ruleText;

    private static final String TAG = "CouponDialogRulePage";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mh_wallet_coupon_dialog_rule_page);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        initViews();
    }

    private void initViews() {
        layoutManager = (CouponLayoutManager) findViewById(R.id.layout_manager_coupon_rule_page);
        ImageView backView = (ImageView) findViewById(R.id.toolbar_back_wallet);
        ruleText = (TextView) findViewById(R.id.tv_coupon_rule_page);
        // Starts empty so that no layout default text shows before the response arrives.
        ruleText.setText("");
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        loadRulePage();
    }

    private void loadRulePage() {
        if (!NetWorkUtils.isNetworkAvailable(getContext())) {
            layoutManager.showFifthPage();
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        // The same timestamp goes into the signed map and into the query string, so the sign
        // matches the parameters the server receives.
        String timestamp = String.valueOf(System.currentTimeMillis());
        map.put(HttpConstant.TIMESTAMP, timestamp);
        String sign = UrlEncryption.getUrl(map);
        // A new client is built for each load, with a connect timeout of 1000 ms. A connect that
        // takes longer ends in onFailure.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(1000L, TimeUnit.MILLISECONDS)
                .build();
        final String url = HttpConstant.WALLET_COUPON_RULE_PAGE + "?timestamp=" + timestamp + "&sign=" + sign;
        Logger.d(TAG, "initView: url = " + url);
        Call call = client.newCall(new Request.Builder().url(url).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls this off the main thread, so the view changes are posted to the
                // main looper.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ruleText.setText("");
                        ToastUtils.showToast(getContext(), "抱歉，数据加载异常");
                        layoutManager.showContentPage(null);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Reading the body can throw IOException, which the catch below sends through
                    // onFailure.
                    String result = response.body().string();
                    JsonObject object = new JsonParser().parse(result).getAsJsonObject();
                    // A missing field or a value of the wrong type here throws a RuntimeException.
                    // It is wrapped in an IOException and handled like a network failure.
                    if (object.get("success").getAsBoolean()) {
                        // The data field is read as one plain string and shown as it is, with no
                        // further parsing.
                        final String data = object.get("data").getAsString();
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ruleText.setText(data);
                                Logger.d(TAG, "run: data = " + data);
                                layoutManager.showContentPage(null);
                            }
                        });
                    } else {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ruleText.setText("");
                                ToastUtils.showToast(getContext(), "抱歉，数据加载异常");
                                layoutManager.showContentPage(null);
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    onFailure(call, e);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    onFailure(call, new IOException(e));
                }
            }
        });
    }
}
