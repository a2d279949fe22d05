/*
 * Lets the user pick one of two sex options and save the choice to the server. Tapping a row sets
 * isMale and swaps which check icon is visible. The title bar's OK button starts an
 * EditUserInfoTask with the uid, the field name "sex" and the chosen label, guarded by
 * isSubmitting so only one request runs at a time. The task shows progressDialog, calls
 * ReqData.updateUserField off the main thread, then clears the guard and hides the dialog; it
 * either shows a tip or dispatches EventId.AFTER_EDITSEX and closes the page. setData preselects a
 * value supplied by the caller.
 */
package com.velrivex.common.mypage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;

/** 编辑性别 */
public class EditSexPage extends BasePage {
    public static final int MP = LayoutParams.MATCH_PARENT;
    public static final int WC = LayoutParams.WRAP_CONTENT;

    private LinearLayout rootLayout;
    private LinearLayout optionsLayout;
    private LinearLayout maleOptionRow;
    private LinearLayout femaleOptionRow;
    private TitleBarView titleBar;
    private TextView maleLabel;
    private TextView femaleLabel;
    private TextView divider;
    private ImageView maleCheck;
    private ImageView femaleCheck;
    private ProgressDialog progressDialog;

    /**
     * Defaults to male even though both check icons start hidden, so pressing OK with no setData
     * call and no row tap submits the male label.
     */
    private boolean isMale = true;
    /**
     * Set when a request starts and cleared in handleResult on every outcome, so OK taps in
     * between only show a toast.
     */
    private  boolean isSubmitting = false;

    public void setData(String sexValue){
        // A null or empty value keeps the defaults, and so does any string other than the two row
        // labels.
        if (TextUtils.isEmpty(sexValue)) return;
        if ("男".equals(sexValue)) {
            isMale = true;
            // Only the matching icon is made visible and the other is left untouched, which relies
            // on both icons starting hidden.
            maleCheck.setVisibility(View.VISIBLE);
        } else if ("女".equals(sexValue)) {
            isMale = false;
            femaleCheck.setVisibility(View.VISIBLE);
        }

    }

    public EditSexPage(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
        loadPids(context);
    }

    public EditSexPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadPids(context);
    }

    public EditSexPage(Context context) {
        super(context);
        loadPids(context);
    }

    /** 初始化 */
    private void loadPids(Context context) {
        this.setBackgroundColor(0xfff5f5f5);
        this.buildLayout(context);
        this.setListeners(context);
    }

    /** 构建布局 */
    private void buildLayout(Context context) {
        // Created once here and reused for every submission; handleResult dismisses it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("请稍后...");

        rootLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(MP, WC);
        rootLayout.setLayoutParams(layoutParams);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        titleBar = new TitleBarView(context);
        layoutParams = new RelativeLayout.LayoutParams(MP, WC);
        titleBar.setTitle("性别");
        titleBar.setOkBtn("完成",true);
        titleBar.setOkBtnClickable(true);
        rootLayout.addView(titleBar, layoutParams);

        optionsLayout = new LinearLayout(context);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(MP, WC);
        llp.topMargin = Utils.toPixel(20);
        optionsLayout.setBackgroundColor(Color.WHITE);
        optionsLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(optionsLayout,llp);

        maleOptionRow = new LinearLayout(context);
        // Each option row has a fixed height, and its label is weighted 1 so the check icon is
        // pushed to the right edge.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MP, Utils.toPixel(88));
        maleOptionRow.setBackgroundColor(Color.WHITE);
        maleOptionRow.setGravity(Gravity.CENTER_VERTICAL);
        maleOptionRow.setLayoutParams(lp);
        maleOptionRow.setOrientation(LinearLayout.HORIZONTAL);

        maleLabel = new TextView(context);
        maleLabel.setPadding(Utils.toPixel(30),0,0,0);
        lp = new LinearLayout.LayoutParams(0, WC);
        lp.weight = 1;
        maleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        maleLabel.setTextColor(Color.BLACK);
        maleLabel.setGravity(Gravity.LEFT);
        maleLabel.setText("男");
        maleOptionRow.addView(maleLabel,lp);

        maleCheck = new ImageView(context);
        lp = new LinearLayout.LayoutParams(WC, WC);
        lp.rightMargin = Utils.toPixel(30);
        maleCheck.setImageResource(R.drawable.mypage_edit_select_icon);
        Utils.styleImage(context, maleCheck);
        // Hidden until chosen; the visibility of the two icons is the only on-screen sign of the
        // selection.
        maleCheck.setVisibility(View.GONE);
        maleOptionRow.addView(maleCheck,lp);

        optionsLayout.addView(maleOptionRow);

        divider = new TextView(context);
        // One unit high and inset on the left by the same amount as the label padding, so the line
        // starts under the text.
        lp = new LinearLayout.LayoutParams(MP, 1);
        lp.leftMargin = Utils.toPixel(30);
        divider.setBackgroundResource(R.drawable.mypage_vertival_line);
        optionsLayout.addView(divider, lp);

        femaleOptionRow = new LinearLayout(context);
        lp = new LinearLayout.LayoutParams(MP, Utils.toPixel(88));
        femaleOptionRow.setBackgroundColor(Color.WHITE);
        femaleOptionRow.setGravity(Gravity.CENTER_VERTICAL);
        femaleOptionRow.setLayoutParams(lp);
        femaleOptionRow.setOrientation(LinearLayout.HORIZONTAL);

        femaleLabel = new TextView(context);
        femaleLabel.setPadding(Utils.toPixel(30),0,0,0);
        lp = new LinearLayout.LayoutParams(0, WC);
        lp.weight = 1;
        femaleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        femaleLabel.setTextColor(Color.BLACK);
        femaleLabel.setGravity(Gravity.LEFT);
        femaleLabel.setText("女");
        femaleOptionRow.addView(femaleLabel,lp);

        femaleCheck = new ImageView(context);
        lp = new LinearLayout.LayoutParams(WC, WC);
        lp.rightMargin = Utils.toPixel(30);
        femaleCheck.setImageResource(R.drawable.mypage_edit_select_icon);
        Utils.styleImage(context, femaleCheck);
        femaleCheck.setVisibility(View.GONE);
        femaleOptionRow.addView(femaleCheck, lp);

        optionsLayout.addView(femaleOptionRow);
        this.addView(rootLayout);
    }

    /** 设置监听 */
    private void setListeners(Context context) {

        titleBar.setOnBackBtnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityLayout.main.closePage(EditSexPage.this);
                // Casts the context to Activity, so this page must be created with an Activity
                // context.
                Utils.hideInput((Activity) getContext());
            }
        });

        titleBar.setOnOkBtnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isSubmitting){
                    Toast.makeText(getContext(),"修改中,请稍后...",Toast.LENGTH_SHORT).show();
                }else {
                    isSubmitting = true;
                    // Arguments are positional (uid, field name, value); doInBackground and
                    // requestUpdate read them by index 0 to 2.
                    new EditUserInfoTask().execute(Configure.getUid(), "sex", isMale?"男":"女");
                }
            }
        });

        maleOptionRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection changes only local state and the icons; nothing is sent until OK.
                isMale = true;
                maleCheck.setVisibility(View.VISIBLE);
                femaleCheck.setVisibility(View.GONE);
            }
        });

        femaleOptionRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isMale = false;
                femaleCheck.setVisibility(View.VISIBLE);
                maleCheck.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 异步提交编辑后的信息给服务器
     */
    class EditUserInfoTask extends AsyncTask<String, Integer, PageDataInfo.ResultMessage> {
        /**
         * Keeps the submitted value so the success event can carry it. It is written on the
         * background thread in doInBackground and read later in handleResult.
         */
        private String submittedValue;
        @Override
        protected void onPreExecute() {
            // The dialog is shown on the main thread before the background request begins.
            progressDialog.show();
            super.onPreExecute();
        }

        protected PageDataInfo.ResultMessage doInBackground(String... strings) {
            // Index 2 is the chosen label, the third argument given to execute.
            submittedValue = strings[2];
            return requestUpdate(strings);
        }

        protected PageDataInfo.ResultMessage requestUpdate(String... params) {
            return ReqData.updateUserField(params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(PageDataInfo.ResultMessage resultMessage) {
            this.handleResult(resultMessage);
        }

        /**
         * Runs on the main thread from onPostExecute. A null result is reported as a network
         * error, a non-zero errorCode shows the result's requestId text as the tip, and only
         * errorCode 0 counts as success.
         */
        protected void handleResult(PageDataInfo.ResultMessage resultMessage) {
            isSubmitting = false;
            if(progressDialog != null){
                progressDialog.dismiss();
            }
            if (resultMessage == null){
                DialogUtils.showTips(getContext(), "网络错误！",0,0);
            }else if(resultMessage.errorCode !=0){
                DialogUtils.showTips(getContext(), resultMessage.requestId,0,0);
            }else {
                // Dispatched before the CommunityLayout.main check, so listeners get the new value
                // even when the page cannot be closed.
                Event.dispatch(EventId.AFTER_EDITSEX,submittedValue);
                if(CommunityLayout.main!=null){
                    CommunityLayout.main.closePage(EditSexPage.this);
                    Utils.hideInput((Activity) getContext());
                    super.onPostExecute(resultMessage);
                }
            }
        }
    }
}
