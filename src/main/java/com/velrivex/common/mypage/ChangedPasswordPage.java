/*
 * Builds a change-password screen in code: a blurred background, a title row with back and confirm
 * controls, and two password fields, each with an eye icon that toggles masking. Eye clicks post
 * messages to visibilityHandler, which flips the matching visible flag, icon and transformation
 * method, then moves the cursor to the end. Text watchers on both fields make the confirm text
 * opaque only when both fields have text. A confirm click with both fields filled and no spaces
 * sets submitting and runs ChangePwdTask. Its result, handled on the main thread, clears the flag
 * and reports the outcome; on success it may show a dialog that closes the page and calls the
 * completion listener.
 */
package com.velrivex.common.mypage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.TongJi;

public class ChangedPasswordPage extends BasePage {
    public static final int MP = LinearLayout.LayoutParams.MATCH_PARENT;
    public static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
    private LinearLayout pageLayout, contentLayout, titleRow, oldPwdRow, newPwdRow,
            dividerLayout, tipLayout;
    private TextView confirmButton, titleText, oldDivider, bottomDivider;
    private EditText oldPwdEdit, newPwdEdit;
    private RelativeLayout titleContainer;
    private TitleBarView titleBar;
    private ScrollView scrollView;
    private ImageView backButton,extraIcon,newEyeIcon,oldEyeIcon;
    /**
     * Blurred, tinted copy of the background resource; created in loadPids before the layout uses
     * it and recycled in onClose.
     */
    private Bitmap backgroundBitmap;
    /**
     * Set through setOnComplete and called only from the success dialog's confirm button, so it
     * must be set before a successful change whose result carries a non-empty serverTime.
     */
    private OnCompleteListener completeListener;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the page. The eye icons post to it rather than change views directly, so each toggle
     * runs on a later pass of that thread's message queue.
     */
    private Handler visibilityHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Codes 1 and 2 hide and show the old password, and 3 and 4 do the same for the new
            // one. Each case sets the flag, the icon and the transformation method together, so
            // the three stay in step.
            if (msg.what == 1) {
                oldPwdVisible = false;
                oldEyeIcon.setImageResource(R.drawable.login_shwo_pass_icon);
                oldPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                // Puts the cursor after the last character, so typing continues at the end after
                // the switch.
                setSelection(oldPwdEdit);
            } else if (msg.what == 2) {
                oldPwdVisible = true;
                oldEyeIcon.setImageResource(R.drawable.login_has_shwoed_pass);
                oldPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                setSelection(oldPwdEdit);
            } else if(msg.what == 3){
                newPwdVisible = false;
                newPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                newEyeIcon.setImageResource(R.drawable.login_shwo_pass_icon);
                setSelection(newPwdEdit);
            } else if(msg.what == 4){
                newPwdVisible = true;
                newEyeIcon.setImageResource(R.drawable.login_has_shwoed_pass);
                newPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                setSelection(newPwdEdit);
            } else if (msg.what == 5) {
                tipLayout.setVisibility(View.GONE);
            }

        }
    };
    /**
     * Track whether each field currently shows plain text; the eye click handlers read these flags
     * to choose which message code to send.
     */
    private boolean oldPwdVisible = false;
    private boolean newPwdVisible = false;

    /**
     * Set when a change request starts and cleared in handleResult; while it is true, further
     * confirm clicks are ignored, so only one request runs at a time.
     */
    private boolean submitting = false;


    public ChangedPasswordPage(Context context) {
        super(context);
        loadPids(context);
    }

    public ChangedPasswordPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadPids(context);
    }

    public ChangedPasswordPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadPids(context);
    }

    /**
     * Order matters: the background bitmap must exist before buildLayout wraps it in a drawable,
     * and bindListeners needs the views that buildLayout creates.
     */
    private void loadPids(Context context) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gaosi_bgk);
        backgroundBitmap = BitmapUtil.applyFakeGlassWithColor(bitmap, 25, 0x9A4D5D88, 0x09000000);
        buildLayout(context);
        bindListeners(context);
    }

    /**
     * EditText.getText returns an Editable, which is a Spannable, so for these fields the check
     * passes and the cursor moves to the end of the text.
     */
    private void setSelection(EditText editText) {

        CharSequence text = editText.getText();

        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;

            Selection.setSelection(spanText, text.length());
        }
    }

    private void buildLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // With fillViewport set, the scroll view stretches its single child to at least the
        // viewport height, so the background covers the screen even when the content is short.
        scrollView = new ScrollView(context);
        RelativeLayout.LayoutParams Pasw_ScrollParams = new RelativeLayout.LayoutParams(MP, MP);
        scrollView.setFillViewport(true);
        this.addView(scrollView, Pasw_ScrollParams);

        //整个页面的容器
        pageLayout = new LinearLayout(context);
        pageLayout.setOrientation(LinearLayout.VERTICAL);
        // setBackground exists from API 16; older devices get the same drawable through the
        // deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            pageLayout.setBackground(new BitmapDrawable(getResources(), backgroundBitmap));
        } else {
            pageLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), backgroundBitmap));
        }
        FrameLayout.LayoutParams Pasw_Params = new FrameLayout.LayoutParams(MP, MP);
        pageLayout.setGravity(Gravity.CENTER);
        scrollView.addView(pageLayout, Pasw_Params);

        // Zero height plus weight 1 lets the content area take the remaining height of pageLayout.
        LinearLayout.LayoutParams Pasw_Content_Params = new LinearLayout.LayoutParams(MP, 0);
        Pasw_Content_Params.weight = 1;
        Pasw_Content_Params.bottomMargin = Utils.scaleDp(600);

        //内容区域
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        pageLayout.addView(contentLayout, Pasw_Content_Params);

        //title，返回，完成
        LinearLayout.LayoutParams titleRowParams = new LinearLayout.LayoutParams(MP, Utils.scaleDp(96));

        titleRow = new LinearLayout(context);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.addView(titleRow, titleRowParams);

        backButton = new ImageView(context);
        LinearLayout.LayoutParams backBtnParams = new LinearLayout.LayoutParams(WC, WC);
        backBtnParams.gravity = Gravity.LEFT;
        backBtnParams.gravity = Gravity.CENTER_VERTICAL;
        backButton.setImageResource(R.drawable.back_btn_img_selector);
        titleRow.addView(backButton, backBtnParams);

        //设置标题容器
        titleContainer = new RelativeLayout(context);
        // Zero width with weight 1 lets the title container fill the space between the back button
        // and the confirm text, so the title sits centred in it.
        LinearLayout.LayoutParams titleContainerParams = new LinearLayout.LayoutParams(0, WC);
        titleContainerParams.weight = 1;
        titleContainerParams.gravity = Gravity.CENTER;
        titleRow.addView(titleContainer, titleContainerParams);

        titleText = new TextView(context);
        titleText.setId(R.id.bindmobilepage_titletext_id);
        RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(WC, WC);
        titleTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleText.setTextColor(0xffffffff);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleText.setText("修改密码");
        titleContainer.addView(titleText, titleTextParams);

        //完成按钮
        confirmButton = new TextView(context);
        LinearLayout.LayoutParams confirmBtnParams = new LinearLayout.LayoutParams(WC, WC);
        confirmBtnParams.gravity = Gravity.RIGHT;
        confirmBtnParams.gravity = Gravity.CENTER_VERTICAL;
        confirmBtnParams.rightMargin = Utils.scaleDp(50);
        // Half-transparent white marks the confirm text as inactive; the text watchers switch it
        // to opaque white when both fields have text.
        confirmButton.setTextColor(0x80ffffff);
        //完成按钮不可点
        confirmButton.setClickable(false);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        confirmButton.setText("完成");
        titleRow.addView(confirmButton, confirmBtnParams);

        //旧密码ROW
        LinearLayout.LayoutParams Pasw_Params_Bor2 = new LinearLayout.LayoutParams(MP, WC);
        Pasw_Params_Bor2.topMargin = Utils.scaleDp(40);
        oldPwdRow = new LinearLayout(context);
        oldPwdRow.setBackgroundColor(0x00FFFFFF);
        oldPwdRow.setGravity(Gravity.CENTER_VERTICAL);
        oldPwdRow.setLayoutParams(Pasw_Params_Bor2);
        oldPwdRow.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.addView(oldPwdRow);

        // Inflated with a null parent, so the layout's root params are dropped and oldEditParams
        // below supplies the size.
        oldPwdEdit = (EditText) inflater.inflate(R.layout.custom_edittext, null);
        oldPwdEdit.setPadding(Utils.scaleDp(42), 0, 0, 0);
        oldPwdEdit.setHint("请输入旧密码");
        oldPwdEdit.setSingleLine(true);
        // Starts masked, which matches the initial oldPwdVisible value of false and the
        // show-password icon set below.
        oldPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        oldPwdEdit.setHintTextColor(0x80ffffff);
        oldPwdEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        oldPwdEdit.setTextColor(0xffffffff);
        LinearLayout.LayoutParams oldEditParams = new LinearLayout.LayoutParams(0, WC);
        oldEditParams.weight = 1;
        oldEditParams.gravity = Gravity.CENTER_VERTICAL;
        oldPwdRow.addView(oldPwdEdit, oldEditParams);

        oldEyeIcon = new ImageView(context);
        LinearLayout.LayoutParams eyeIconParams = new LinearLayout.LayoutParams(WC, WC);
        eyeIconParams.rightMargin = Utils.scaleDp(30);
        oldEyeIcon.setImageResource(R.drawable.login_shwo_pass_icon);
        oldPwdRow.addView(oldEyeIcon,eyeIconParams);

        //竖线
        dividerLayout = new LinearLayout(context);
        LinearLayout.LayoutParams Pasw_Params_Bor_Sub = new LinearLayout.LayoutParams(MP, WC);
        dividerLayout.setBackgroundColor(0x00FFFFFF);
        dividerLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(dividerLayout, Pasw_Params_Bor_Sub);

        oldDivider = new TextView(context);
        // A 1-pixel-high line, indented from the left, separates the two password rows.
        LinearLayout.LayoutParams Pasw_Params_Bor3_Sub = new LinearLayout.LayoutParams(MP, 1);
        Pasw_Params_Bor3_Sub.leftMargin = Utils.scaleDp(30);
        oldDivider.setBackgroundResource(R.drawable.mypage_vertival_line);
        dividerLayout.addView(oldDivider, Pasw_Params_Bor3_Sub);


        //新密码ROW
        newPwdRow = new LinearLayout(context);
        LinearLayout.LayoutParams Pasw_Params_Bor = new LinearLayout.LayoutParams(MP, WC);
        newPwdRow.setBackgroundColor(0x00FFFFFF);
        newPwdRow.setGravity(Gravity.CENTER_VERTICAL);
        newPwdRow.setLayoutParams(Pasw_Params_Bor);
        newPwdRow.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.addView(newPwdRow);


        newPwdEdit = (EditText) inflater.inflate(R.layout.custom_edittext, null);
        newPwdEdit.setPadding(Utils.scaleDp(42), 0, 0, 0);
        newPwdEdit.setHint("设置新密码");
        newPwdEdit.setSingleLine(true);
        newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newPwdEdit.setHintTextColor(0x80ffffff);
        newPwdEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        newPwdEdit.setTextColor(0xffffffff);
        LinearLayout.LayoutParams newEditParams = new LinearLayout.LayoutParams(0, WC);
        newEditParams.weight = 1;
        newEditParams.gravity = Gravity.CENTER_VERTICAL;
        newPwdRow.addView(newPwdEdit, newEditParams);

        newEyeIcon = new ImageView(context);
        LinearLayout.LayoutParams newEyeIconParams = new LinearLayout.LayoutParams(WC, WC);
        newEyeIconParams.rightMargin = Utils.scaleDp(30);
        newEyeIcon.setImageResource(R.drawable.login_shwo_pass_icon);
        newPwdRow.addView(newEyeIcon,newEyeIconParams);

        bottomDivider = new TextView(context);
        LinearLayout.LayoutParams Pasw_Params_Bor3 = new LinearLayout.LayoutParams(MP, 1);
        Pasw_Params_Bor3.leftMargin = Utils.scaleDp(30);
        bottomDivider.setBackgroundResource(R.drawable.mypage_vertival_line);
        contentLayout.addView(bottomDivider, Pasw_Params_Bor3);

    }

    private void bindListeners(Context context) {
        confirmButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The handler re-checks the fields itself: with either field empty the click does
                // nothing, and a space in either field shows a tip and sends nothing.
                if (!submitting) {
                    String oldPwd = oldPwdEdit.getText().toString();
                    String newPwd = newPwdEdit.getText().toString();
                    if (!TextUtils.isEmpty(oldPwd)) {
                        if (!TextUtils.isEmpty(newPwd)) {
                            if (newPwd.contains(" ") || oldPwd.contains(" ")) {
                                DialogUtils.showTipsDuration(getContext(), "密码不能包含空格！", 0);
                                return;
                            }
                            // Set before the task starts, so a second click during the request is
                            // ignored.
                            submitting = true;
                            // The String[] itself becomes the varargs array, so doInBackground
                            // receives a String[] and its cast succeeds.
                            new ChangePwdTask().execute(new String[]{oldPwd, newPwd});
                        }
                    }
                }

            }
        });
        oldEyeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the code for the opposite state: a visible field sends 1 to mask it, a
                // hidden one sends 2 to reveal it.
                if (oldPwdVisible) {
                    visibilityHandler.sendEmptyMessage(1);
                } else
                    visibilityHandler.sendEmptyMessage(2);

            }
        });

        newEyeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(newPwdVisible){
                    visibilityHandler.sendEmptyMessage(3);
                } else
                    visibilityHandler.sendEmptyMessage(4);

            }
        });

        newPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    // Reads the other field's current text. Both watchers apply the same rule, so
                    // the state is right whichever field changes last. Example: old field holds
                    // "a" and the new field is cleared, so the length is 0 and the control is
                    // greyed out.
                    if (charSequence.length() > 0 && oldPwdEdit.getText().length() > 0) {
                        confirmButton.setClickable(true);
                        confirmButton.setTextColor(0xffffffff);

                    } else {
                        confirmButton.setClickable(false);
                        confirmButton.setTextColor(0x80ffffff);
                    }

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        oldPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (charSequence.length() > 0 && newPwdEdit.getText().length() > 0) {
                    confirmButton.setClickable(true);
                    confirmButton.setTextColor(0xffffffff);
                } else {
                    confirmButton.setTextColor(0x80ffffff);
                    confirmButton.setClickable(false);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast requires the page's context to be an Activity; any other Context throws
                // ClassCastException here, and the same holds in onBack and handleResult.
                Utils.hideKeyboard((Activity) getContext());

                CommunityLayout.instance.closePage(ChangedPasswordPage.this);
            }
        });

    }

    public void setOnComplete(OnCompleteListener listener) {
        this.completeListener = listener;
    }


    /**
     * Hides the keyboard before the base page's back handling decides the result.
     */
    @Override
    public boolean onBack() {
        Utils.hideKeyboard((Activity) getContext());
        return super.onBack();
    }

    @Override
    public void onClose() {
        // Recycling frees the blurred bitmap's pixels; the null check and reset keep a second
        // onClose from recycling it again.
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        super.onClose();
    }

    /**
     * Raw AsyncTask: doInBackground runs the request off the main thread, and onPostExecute hands
     * the result to handleResult on the main thread.
     */
    class ChangePwdTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return doChangePassword((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((PageDataInfo.ResultMessage) o);
        }

        protected PageDataInfo.ResultMessage doChangePassword(String... params) {
            // params[0] is the old password and params[1] the new one, in the order the confirm
            // click builds them.
            return ReqData.changePassword(params[0], params[1]);
        }

        protected void handleResult(final PageDataInfo.ResultMessage msg) {
            Utils.hideKeyboard((Activity) getContext());
            // Cleared first on every outcome, so the user can try again after a failure.
            submitting = false;
            // A null result is reported as a network failure.
            if (msg == null) {
                DialogUtils.showTips(getContext(), "修改失败,请检查网络", 0, 0);
                return;
            }

            // A non-zero errorCode means the change was rejected: a failure event is tracked and
            // the text in requestId is shown as the tip.
            if (msg.errorCode != 0) {
                TongJi.trackEventById(R.integer.我的_设置_账号和密码_修改密码失败);
                DialogUtils.showTips(getContext(), msg.requestId, 0, 0);
                return;
            } else {
                TongJi.trackEventById(R.integer.我的_设置_账号和密码_修改密码成功);
                DialogUtils.showTips(getContext(), msg.requestId, 0, 1);
                // The fields are cleared after success; their watchers then grey out the confirm
                // text.
                oldPwdEdit.setText("");
                newPwdEdit.setText("");
                // The follow-up dialog appears only when serverTime has text; without it the page
                // stays open and the completion listener is not called.
                if(!TextUtils.isEmpty(msg.serverTime)){
                    String message = msg.serverTime;
                    // Turns each literal backslash-n pair into a real line break, so a text
                    // written as a\nb shows on two lines.
                    message = message.replace("\\n","\n");
                    final CustomGenericDialog dialog = new CustomGenericDialog(getContext());
                    dialog.setTitleAndMessage("", message);
                    dialog.setConfirmButton(getContext().getString(R.string.ensure), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Closes this page, then tells the owner that the change has finished.
                            CommunityLayout.instance.closePage(ChangedPasswordPage.this);
                            completeListener.onComplete();
                        }
                    });
                    dialog.show();
                }
                // AsyncTask's base onPostExecute does nothing, so this call does not affect the
                // result.
                super.onPostExecute(msg);
                return;
            }
        }

    }

}
