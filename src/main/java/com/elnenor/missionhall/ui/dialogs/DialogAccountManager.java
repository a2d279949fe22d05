/*
 * Shows a full-screen confirmation dialog for deleting the user's withdrawal account and sends the
 * delete request when the user confirms. deleteAccount signs the user id, the withdraw type and a
 * millisecond timestamp, then posts them as JSON. When the response reports success, its callback
 * sets accountDeleted and then calls dismiss. dismiss pops the activity's fragment back stack only
 * when accountDeleted is true, then plays the exit animation, whose end performs the real close.
 * setWalletActivity must be called before the user confirms, because both the request and the
 * back-stack pop use the activity.
 */
package com.elnenor.missionhall.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.Constant.KeyConstant;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.model.wallet.DeleteAccount;
import com.elnenor.missionhall.model.wallet.DeleteAccountBean;
import com.elnenor.missionhall.ui.activities.WalletActivity;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/** 删除账号对话框
 */
public class DialogAccountManager extends Dialog {
    private LinearLayout dialogLayout;
    private RelativeLayout rootLayout;
    private TextView confirmButton;
    private TextView cancelButton;
    private Animation enterAnimation;
    private Animation exitAnimation;
    /**
     * Once set to true it stays true, so every later dismiss of this instance also pops the back
     * stack.
     */
    public boolean accountDeleted;
    private WalletActivity walletActivity;
    /**
     * Kept across calls; each deleteAccount overwrites the same three keys before signing, so
     * repeated confirms never sign stale values.
     */
    private Map<String, String> params = new HashMap<>();
    private String pendingMessage;
    /**
     * Sent both as a signed parameter and as a field of the request body.
     */
    private String withdrawType = "ALIPAY";

    /**
     * Every instance uses the custom dialog style from the resources.
     */
    public DialogAccountManager(Context context, int themeResId) {
        super(context, R.style.Theme_AppCompat_Dialog_CustomDialog);
    }

    public DialogAccountManager(Context context) {
        this(context, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_delete);
        // Full display width and height make the window cover the screen, so a background bitmap
        // fills it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = getContext().getResources().getDisplayMetrics().widthPixels;
        lp.height = getContext().getResources().getDisplayMetrics().heightPixels;
        getWindow().setAttributes(lp);
        initViews();
        setClickListeners();
    }

    private void initViews() {
        enterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.window_enter_customdialog_prompt);
        exitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.window_exit_customdialog_prompt);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_rootview);
        dialogLayout = (LinearLayout) findViewById(R.id.ll_dialog);
        confirmButton = (TextView) findViewById(R.id.tv_confirmdelete);
        cancelButton = (TextView) findViewById(R.id.tv_deletepop_cancel);
    }

    @Override
    public void show() {
        super.show();
        // Skips the enter animation when onCreate has not yet inflated the layout.
        if (dialogLayout != null) {
            dialogLayout.clearAnimation();
            dialogLayout.setAnimation(enterAnimation);
            enterAnimation.start();
        }
    }

    @Override
    public void dismiss() {
        // A cancel, a refused delete or a failed request leaves the back stack unchanged; only a
        // confirmed deletion returns the activity to the previous back-stack entry.
        if (accountDeleted) {
            // Catching the exception lets the exit animation and the close below still run.
            try {
                walletActivity.getSupportFragmentManager().popBackStack();
            } catch (IllegalStateException e) {
                // The activity state is already saved, so the back stack cannot change now.
                e.printStackTrace();
            }
        }
        if (dialogLayout != null) {
            dialogLayout.clearAnimation();
            dialogLayout.setAnimation(exitAnimation);
            exitAnimation.start();
            exitAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    dismissDialog();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Closes the window at once, without the back-stack pop or the exit animation.
     */
    public void dismissDialog(){
        super.dismiss();
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            Drawable drawable = new BitmapDrawable(getContext().getResources(), bitmap);
            getWindow().setBackgroundDrawable(drawable);
        }
    }

    protected void setClickListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap sends a new request, and the dialog closes only from the request's
                // callback or its failure path.
                deleteAccount();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        dialogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * 账号管理删除账号
     */
    private void deleteAccount() {
        DeleteAccount delete;
        // The same timestamp string goes into the signed map and the request body, so the
        // signature and the body agree.
        String ts = String.valueOf(System.currentTimeMillis());
        String userId = walletActivity.getWalletUserId();

        params.put(KeyConstant.POST_USERID, userId);
        params.put(KeyConstant.POST_WITHDRAWTYPE, withdrawType);
        params.put(HttpConstant.TIMESTAMP, ts);

        // The signature is computed from a map that holds only the user id, the withdraw type and
        // the timestamp.
        String sign = UrlEncryption.getUrl(params);

        // The body carries the same three values as the signed map, plus the signature.
        delete = new DeleteAccount(userId,sign,ts,withdrawType);
        String json = JSON.toJSONString(delete);
        Logger.i("ContentValues", "doAccountDelete: " + json);
        try {
            OkHttpManager.getInstance().postAsyncJson(HttpConstant.WALLET_DELETE_ACCOUNT, json, new OkHttpUICallback.ResultCallback<DeleteAccountBean>() {
                @Override
                public void onSuccess(DeleteAccountBean o) {
                    DeleteAccountBean bean = o;
                    // Only a true success flag sets accountDeleted; a false flag shows a failure
                    // toast and closes the dialog without touching the back stack.
                    boolean success = bean.isSuccess();
                    Logger.i("ContentValues", "onSuccess: " + success);
                    if (success) {
                        // 删除账号成功
                        accountDeleted = true;
                        dismiss();
                    } else {
                        Toast.makeText(getContext(), "账号删除失败", Toast.LENGTH_LONG).show();
                        dismiss();
                    }
                }

                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(getContext(), "账号删除失败", Toast.LENGTH_LONG).show();
                    dismiss();

                }
            });
        } catch (IOException e) {
            // An IOException thrown while posting is reported and the dialog closes.
            e.printStackTrace();
            Toast.makeText(getContext(), "账号删除失败", Toast.LENGTH_LONG).show();
            dismiss();
        }
    }

    /**
     * Must be set before deleteAccount runs, because that method reads the user id from the
     * activity.
     */
    public void setWalletActivity(WalletActivity walletActivity) {
        this.walletActivity = walletActivity;
    }
}
