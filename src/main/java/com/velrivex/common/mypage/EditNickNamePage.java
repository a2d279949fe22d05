package com.velrivex.common.mypage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;

/** 编辑昵称: sends the new nickname and hands it on with AFTER_EDITNICKNAME. */
public class EditNickNamePage extends BasePage {
    private TitleBarView titleBar;
    private EditText nickEditText;
    private boolean isSubmitting = false;

    public EditNickNamePage(Context context) {
        super(context);
        setBackgroundColor(0xfff5f5f5);
        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        titleBar = new TitleBarView(context);
        titleBar.setTitle("昵称");
        titleBar.setOkBtn("完成", true);
        titleBar.setOkBtnClickable(true);
        rootLayout.addView(titleBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        nickEditText = new EditText(context);
        nickEditText.setBackgroundColor(Color.WHITE);
        nickEditText.setPadding(Utils.toPixel(20), Utils.toPixel(20), Utils.toPixel(20), Utils.toPixel(20));
        nickEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nickEditText.setSingleLine(true);
        nickEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = Utils.toPixel(20);
        rootLayout.addView(nickEditText, lp);
        addView(rootLayout);

        titleBar.setOnBackBtnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideInput((Activity) getContext());
                CommunityLayout.main.closePage(EditNickNamePage.this);
            }
        });
        titleBar.setOnOkBtnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final String nick = nickEditText.getText().toString().trim();
                if (TextUtils.isEmpty(nick)) {
                    Toast.makeText(getContext(), "昵称不能为空", Toast.LENGTH_SHORT).show();
                } else if (!isSubmitting) {
                    isSubmitting = true;
                    new AsyncTask<String, Integer, PageDataInfo.ResultMessage>() {
                        @Override
                        protected PageDataInfo.ResultMessage doInBackground(String... params) {
                            return ReqData.updateUserField(params[0], params[1], params[2]);
                        }

                        @Override
                        protected void onPostExecute(PageDataInfo.ResultMessage result) {
                            isSubmitting = false;
                            if (result == null) {
                                Toast.makeText(getContext(), "网络错误！", Toast.LENGTH_SHORT).show();
                            } else if (result.errorCode != 0) {
                                Toast.makeText(getContext(), result.errorMsg, Toast.LENGTH_SHORT).show();
                            } else {
                                Configure.setNick(nick);
                                Event.dispatch(EventId.AFTER_EDITNICKNAME, nick);
                                Utils.hideInput((Activity) getContext());
                                CommunityLayout.main.closePage(EditNickNamePage.this);
                            }
                        }
                    }.execute(Configure.getUid(), "nickname", nick);
                }
            }
        });
    }

    public void setData(String nickname) {
        nickEditText.setText(nickname);
        nickEditText.setSelection(nickEditText.length());
        Utils.showInput(nickEditText);
    }
}
