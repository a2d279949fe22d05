package com.velrivex.common.login;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;

import org.json.JSONObject;

/**
 * Merging two accounts: shows the profile chosen in the merge dialog and, on confirm, saves it as
 * the signed-in user's profile with editUserInfo and clears the pending-merge flag.
 */
public class MergeInformationPage extends BasePage {

    private final Handler handler = new Handler();
    private final LinearLayout rows;
    private final TextView confirmButton;
    private PageDataInfo.UserInfo info;
    private boolean submitting;

    public MergeInformationPage(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        int pad = Utils.dpToPx(16);
        rows.setPadding(pad, pad, pad, pad);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        confirmButton = new TextView(context);
        confirmButton.setText("确认合并");
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setTextColor(Color.WHITE);
        confirmButton.setBackgroundColor(0xff2b8ef0);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dpToPx(48));
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(confirmButton, lp);
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    public void setUserInfo(PageDataInfo.UserInfo info) {
        this.info = info;
        rows.removeAllViews();
        if (info == null) {
            return;
        }
        addRow("昵称", info.nickName);
        addRow("性别", info.sex);
        addRow("家乡", info.hometown);
        addRow("学校", info.school);
        addRow("公司", info.company);
        addRow("身高", info.height);
        addRow("体重", info.weight);
    }

    private void addRow(String label, String value) {
        TextView row = new TextView(getContext());
        row.setTextColor(Color.BLACK);
        row.setPadding(0, Utils.dpToPx(8), 0, Utils.dpToPx(8));
        row.setText(label + "：" + (value == null ? "" : value));
        rows.addView(row);
    }

    private void submit() {
        if (info == null || submitting) {
            return;
        }
        submitting = true;
        final PageDataInfo.UserInfo user = info;
        new Thread(new Runnable() {
            @Override
            public void run() {
                PageDataInfo.ResultMessage result = null;
                try {
                    JSONObject post = new JSONObject();
                    post.put("nickname", user.nickName);
                    post.put("sex", user.sex);
                    post.put("hometown", user.hometown);
                    post.put("school", user.school);
                    post.put("company", user.company);
                    post.put("height", user.height);
                    post.put("weight", user.weight);
                    if (!TextUtils.isEmpty(user.avatar)) {
                        post.put("user_icon", user.avatar);
                    }
                    result = ServiceUtils.editUserInfo(post);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final PageDataInfo.ResultMessage res = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        submitting = false;
                        onSubmitted(res, user);
                    }
                });
            }
        }).start();
    }

    private void onSubmitted(PageDataInfo.ResultMessage result, PageDataInfo.UserInfo user) {
        if (result == null || result.errorCode != 0) {
            String msg = result != null && !TextUtils.isEmpty(result.errorMsg) ? result.errorMsg : "网络异常，合并失败";
            DialogUtils.showTips(getContext(), msg, 1, 0);
            return;
        }
        if (!TextUtils.isEmpty(user.nickName)) {
            Configure.setNick(user.nickName);
        }
        if (!TextUtils.isEmpty(user.sex)) {
            Configure.setSex(user.sex);
        }
        Configure.setMergeUser("0");
        Configure.saveConfig(getContext());
        CommunityLayout.main.closePage(this);
    }

    @Override
    public void onClose() {
        super.onClose();
        handler.removeCallbacksAndMessages(null);
    }
}
