/*
 * Edits the user's signature text, capped at 30 characters, and saves it to the server. setData
 * prefills the editor with the existing motto, uses the info's background as the hint, moves the
 * cursor to the end and raises the keyboard. A TextWatcher keeps counterText showing how many
 * characters remain. The title bar's OK button starts an EditUserInfoTask with the uid, the field
 * name "signature" and the current text, guarded by isSubmitting. On success the task dispatches
 * EventId.AFTER_EDITSIGN and closes the page; failures show a toast. The keyboard is hidden when
 * leaving through the back button, onBack or a successful save.
 */
package com.velrivex.common.mypage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.TongJi;

/** 编辑签名 */
public class EditSignPage extends BasePage {
    public static final int MP = LayoutParams.MATCH_PARENT;
    public static final int WC = LayoutParams.WRAP_CONTENT;

    private LinearLayout rootLayout;
    private LinearLayout editorContainer;
    private TitleBarView titleBar;
    private EditText signEditText;
    private TextView counterText;
    private ProgressDialog progressDialog;

    private  boolean isSubmitting = false;

    /** 设置数据填充页面 */
    public void setData(PageDataInfo.UserInfo info){
        if(info != null) {
            // Replaces the fixed length hint set in buildLayout with the info's background field.
            signEditText.setHint(info.background);

            // Inserts the motto at the cursor instead of replacing the text, so any text already
            // in the editor is kept.
            int index = signEditText.getSelectionStart(); // 获取光标位置
            Editable editable = signEditText.getText();
            editable.insert(index, info.motto);
            signEditText.setSelection(signEditText.length());
            Utils.showInput(signEditText);
            // Written after the insert, so it overrides the value the TextWatcher set. The count
            // comes from the motto's own length: a 12-character motto shows 18 remaining.
            counterText.setText("还可以输入" + (30 - info.motto.length()) + "个字");
        }
    }
    
    public EditSignPage(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
        loadPids(context);
    }

    public EditSignPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadPids(context);
    }

    public EditSignPage(Context context) {
        super(context);
        loadPids(context);
    }

    private void loadPids(Context context) {
        // Called once per construction, before any views are built.
        TongJi.count(R.integer.我的_编辑_签名页);
        this.setBackgroundColor(0xfff5f5f5);

        this.buildLayout(context);
        this.setListeners(context);
    }

    /** 创建布局 */
    private void buildLayout(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("请稍后...");

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        rootLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(MP, WC);
        rootLayout.setLayoutParams(layoutParams);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        titleBar = new TitleBarView(context);
        layoutParams = new RelativeLayout.LayoutParams(MP, WC);
        titleBar.setTitle("态度宣言");
        titleBar.setOkBtn("完成", true);
        titleBar.setOkBtnClickable(true);
        rootLayout.addView(titleBar, layoutParams);

        editorContainer = new LinearLayout(context);
        // Fixed-height white box, so the editor area keeps its size however much text is entered.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(MP, Utils.toPixel(238));
        llp.topMargin = Utils.toPixel(20);
        editorContainer.setBackgroundColor(Color.WHITE);
        editorContainer.setLayoutParams(llp);
        editorContainer.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(editorContainer);


        // Inflated from a layout resource with no parent; its size comes from lp1 when it is added
        // below.
        signEditText = (EditText) layoutInflater.inflate(R.layout.custom_edittext,null);
        signEditText.setPadding(Utils.toPixel(20),Utils.toPixel(20),Utils.toPixel(30),Utils.toPixel(20));
        signEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        signEditText.setTextColor(Color.BLACK);
        signEditText.setHint("最多输入30个字");
        signEditText.setSingleLine(false);
        signEditText.setHorizontalScrollBarEnabled(false);
        // The cap of 30 must match the 30 used in both counter calculations, or the counter shows
        // the wrong number.
        InputFilter[] inputFilters = new InputFilter[] {new InputFilter.LengthFilter(30)};
        signEditText.setFilters(inputFilters);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(MP, WC);
        editorContainer.addView(signEditText, lp1);
        // Styling is applied after the view is attached to editorContainer.
        Utils.styleEditText(signEditText);

        counterText = new TextView(context);
        llp = new LinearLayout.LayoutParams(WC, WC);
        llp.rightMargin = Utils.toPixel(30);
        llp.topMargin = Utils.toPixel(20);
        llp.gravity = Gravity.RIGHT;
        counterText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        counterText.setTextColor(0xff999999);
        rootLayout.addView(counterText, llp);

        addView(rootLayout);
    }

    /** 实现监听  */
    private void setListeners(Context context) {

        titleBar.setOnBackBtnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityLayout.main.closePage(EditSignPage.this);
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
                    new EditUserInfoTask().execute(Configure.getUid(), "signature", signEditText.getText().toString());

                }
            }
        });

        // Tapping anywhere in the box moves the cursor to the end and shows the keyboard, even
        // when the tap misses the text field itself.
        editorContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                signEditText.setSelection(signEditText.length());
                Utils.showInput(signEditText);
            }
        });

        signEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Remaining equals 30 minus the current length; 25 characters typed shows 5. The
                // length filter keeps this count from going below zero for edits made through the
                // field.
                counterText.setText("还可以输入" + ( 30 - s.length() ) + "个字");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public boolean onBack() {
        // Hides the keyboard before delegating, so it does not stay up once the page goes away.
        Utils.hideInput((Activity) getContext());

        return super.onBack();
    }

    /**
     * 异步提交编辑后的信息给服务器
     */
    class EditUserInfoTask extends AsyncTask<String, Integer, PageDataInfo.ResultMessage> {
        /**
         * Copy of the submitted text kept for the success event; it is set in doInBackground from
         * argument index 2.
         */
        private String submittedValue;
        @Override
        protected void onPreExecute() {
            // The progress dialog appears on the main thread before the background request begins.
            progressDialog.show();
            super.onPreExecute();
        }

        protected PageDataInfo.ResultMessage doInBackground(String... strings) {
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
         * Clears the guard and dismisses the dialog first, so the user can retry after either
         * failure. A null result shows a network error toast, and a non-zero errorCode shows the
         * result's requestId text.
         */
        protected void handleResult(PageDataInfo.ResultMessage resultMessage) {
            isSubmitting = false;
            if(progressDialog != null){
                progressDialog.dismiss();
            }
            if (resultMessage == null){
                Toast.makeText(getContext(), "网络错误！", Toast.LENGTH_SHORT).show();
            }else if(resultMessage.errorCode !=0){
                Toast.makeText(getContext(), resultMessage.requestId, Toast.LENGTH_SHORT).show();
            }else {
                // The event carries the text that was submitted.
                Event.dispatch(EventId.AFTER_EDITSIGN,submittedValue);
                // The page is closed and the keyboard hidden only when CommunityLayout.main
                // exists; otherwise the page stays open after the event is sent.
                if(CommunityLayout.main!=null){
                    CommunityLayout.main.closePage(EditSignPage.this);
                    Utils.hideInput((Activity) getContext());
                    super.onPostExecute(resultMessage);
                }
            }
        }
    }
}
