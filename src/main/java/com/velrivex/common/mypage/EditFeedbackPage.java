package com.velrivex.common.mypage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;

/** 意见反馈: sends the text through ReqData.postFeedback and closes on success. */
public class EditFeedbackPage extends BasePage {
    private EditText contentEdit;
    private boolean isSubmitting = false;

    public EditFeedbackPage(Context context) {
        super(context);
        setBackgroundColor(0xfff5f5f5);
        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        TitleBarView titleBar = new TitleBarView(context);
        titleBar.setTitle("意见反馈");
        titleBar.setOkBtn("提交", true);
        titleBar.setOkBtnClickable(true);
        rootLayout.addView(titleBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        contentEdit = new EditText(context);
        contentEdit.setBackgroundColor(Color.WHITE);
        contentEdit.setGravity(Gravity.TOP);
        contentEdit.setHint("提交您的意见，让我们做得更好");
        contentEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        contentEdit.setPadding(Utils.toPixel(20), Utils.toPixel(20), Utils.toPixel(20), Utils.toPixel(20));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.toPixel(300));
        lp.topMargin = Utils.toPixel(20);
        rootLayout.addView(contentEdit, lp);
        addView(rootLayout);

        titleBar.setOnBackBtnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideInput((Activity) getContext());
                CommunityLayout.instance.closePage(EditFeedbackPage.this);
            }
        });
        titleBar.setOnOkBtnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final String content = contentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content) || isSubmitting) {
                    return;
                }
                isSubmitting = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final PageDataInfo.ResultMessageV2 result = ReqData.postFeedback(content);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                isSubmitting = false;
                                if (result != null && result.code == PageDataInfo.ResultMessageV2.CODE_OK) {
                                    DialogUtils.showTips(getContext(), "提交成功", 0, 1);
                                    Utils.hideInput((Activity) getContext());
                                    CommunityLayout.instance.closePage(EditFeedbackPage.this);
                                } else {
                                    DialogUtils.showTips(getContext(), result != null && !TextUtils.isEmpty(result.message) ? result.message : "网络错误，请检查网络", 0, 0);
                                }
                            }
                        });
                    }
                }).start();
            }
        });
    }
}
