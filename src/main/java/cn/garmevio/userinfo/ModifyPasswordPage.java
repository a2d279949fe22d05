/*
 * Builds a password-change screen entirely in code: a translucent top bar with a back button and a
 * finish button, over two rows that each hold a label and a PasswordEditText. Both top-bar buttons
 * share one click listener, which hides the keyboard first. The finish button checks both fields
 * locally and calls resetPassword only when they pass. resetPassword shows a LoadingDialog and
 * sends the uid, access token and both passwords through LoginBiz. Its callback dismisses the
 * dialog and turns the response code into a toast, an alert or closing the page. onClose recycles
 * the bitmap given to the constructor and ends the statistics page that the constructor started.
 */
package cn.garmevio.userinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.api.jane.login.LoginBiz;
import cn.garmevio.api.jane.v1.BaseResponseInfo;
import cn.garmevio.api.jane.v1.RequestCallback;
import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.common.widget.PasswordEditText;
import cn.garmevio.jane.common.widget.UIAlertViewDialog;
import cn.garmevio.jane.page.base.SimpleAnimFrameLayoutPage;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.widget.LoadingDialog;

/**
 * The only constructor takes a Context and a Bitmap, so lint's view-constructor warning is
 * suppressed; the page is always built in code rather than inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class ModifyPasswordPage extends SimpleAnimFrameLayoutPage
{

    /**
     * The click listener compares views by identity against this field and saveText to tell which
     * button was pressed.
     */
    private ImageView backImage;
    /**
     * This acts as the finish button; it gets both the shared click listener and the alpha touch
     * feedback.
     */
    private TextView saveText;

    private RelativeLayout oldPasswordLayout, newPasswordLayout;
    private PasswordEditText oldPasswordEdit, newPasswordEdit;

    /**
     * Only onClose reads this field, and it recycles the bitmap, so the page takes ownership of
     * the bitmap it is given.
     */
    private Bitmap backgroundBitmap;
    /**
     * At most one dialog is held here at a time; the field is null whenever no dialog is showing,
     * and dismissLoading keeps it that way.
     */
    private LoadingDialog loadingDialog;

    private ImageView toggleIcon;

    public ModifyPasswordPage(Context context, Bitmap bmp)
    {
        super(context);
        // This must be assigned before the layout is built, because that step and the statistics
        // call both read context7.
        this.context7 = context;
        backgroundBitmap = bmp;
        // clickListener and touchListener are field initializers, and those run right after
        // super(), so the listeners are already non-null when this attaches them.
        playExitAnimation();
        // The same page name is passed to onPageEnd in onClose, and the two calls need to match so
        // the page is counted once.
        ThirdStatistics.onPageStart(context7,"修改密码");
    }
    private Context context7;
    /**
     * Creates the full view tree in order: a background, a 90 dp top bar with back, title and
     * finish, then a white form with two password rows.
     */
    private void playExitAnimation()
    {
        setBackgroundDrawable(new BitmapDrawable(Utils.loadDefaultBackground(context7)));
        //首先是导航栏
        FrameLayout.LayoutParams fl7 = null;
        LinearLayout.LayoutParams ll7 = null;
        // This holds 90 dp converted to pixels; it sets the bar height and also offsets the form,
        // which starts 40 dp below the bar.
        int _92 = Utils.dpToPx(90);
        fl7 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, _92);
        fl7.gravity = Gravity.TOP;
        FrameLayout topbar_Layout = new FrameLayout(getContext());
        addView(topbar_Layout, fl7);
        // 0x33<<24 is an ARGB value with alpha 0x33 and zero RGB, which gives a faint translucent
        // black bar.
        topbar_Layout.setBackgroundColor(0x33<<24);

        fl7 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fl7.gravity = Gravity.LEFT;
        backImage = new ImageView(getContext());
        topbar_Layout.addView(backImage, fl7);
        int topbar_back_out7 = R.drawable.main_topbar_back_out;
        int topbar_back_over7 = R.drawable.main_topbar_back_over;
        backImage.setImageDrawable(Utils.createStateDrawable(getContext(), topbar_back_out7, topbar_back_over7));
        backImage.setOnClickListener(clickListener);

        fl7 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        fl7.gravity = Gravity.CENTER;
        TextView textView = new TextView(getContext());
        topbar_Layout.addView(textView,fl7);
        textView.setTextSize(17);
        textView.setTextColor(Color.WHITE);
        textView.setText(R.string.settingapppage_change_password);

        //保存按钮
        fl7 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
        // The finish label sits 40 dp from the right edge in Chinese and 28 dp in other languages.
        if (ChangeLanguageHelper.isChinese()) { fl7.rightMargin = Utils.dpToPx(40);}
        else {fl7.rightMargin = Utils.dpToPx(28);}

        fl7.gravity = Gravity.RIGHT;
        saveText = new TextView(getContext());
        topbar_Layout.addView(saveText,fl7);
        saveText.setTextSize(17);
        saveText.setTextColor(Color.WHITE);
        saveText.setText(R.string.resetpswpage_complete);
        saveText.setGravity(Gravity.CENTER);
        saveText.setOnClickListener(clickListener);
        // The touch listener only dims the text; it returns false, so the click still reaches
        // clickListener.
        saveText.setOnTouchListener(touchListener);
        //下面部分
        fl7 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        fl7.topMargin = _92 + Utils.dpToPx(40);
        LinearLayout linearlayout = new LinearLayout(getContext());
        addView(linearlayout,fl7);
        // 0xe5ffffff is white at about 90% opacity, so the background shows faintly through the
        // form.
        linearlayout.setBackgroundColor(0xe5ffffff);

        linearlayout.setOrientation(LinearLayout.VERTICAL);
        // Each of the two password rows is 88 dp tall and indented 60 dp from the left.
        int _88 = Utils.dpToPx(88);
        //输入
        //旧密码输入
        ll7 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,_88);
        ll7.leftMargin = Utils.dpToPx(60);
        oldPasswordLayout = new RelativeLayout(getContext());
        linearlayout.addView(oldPasswordLayout,ll7);

        RelativeLayout.LayoutParams rl7 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        rl7.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rl7.addRule(RelativeLayout.CENTER_VERTICAL);
        TextView tv1 = new TextView(getContext());
        oldPasswordLayout.addView(tv1,rl7);
        tv1.setText(R.string.modifypasswordpage_old_password);
        // The id lets the edit field below be placed RIGHT_OF this label; RelativeLayout resolves
        // it only among the siblings in oldPasswordLayout.
        tv1.setId(1);
        tv1.setTextSize(17);
        tv1.setTextColor(0xff57484b);

        rl7 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        rl7.leftMargin = Utils.dpToPx(14);
        rl7.addRule(RelativeLayout.RIGHT_OF, 1);
        rl7.addRule(RelativeLayout.CENTER_VERTICAL);
        oldPasswordEdit = new PasswordEditText(getContext(), R.drawable.password_show1, R.drawable.password_hide1);
        oldPasswordLayout.addView(oldPasswordEdit, rl7);
        oldPasswordEdit.setPadding(0, 0, Utils.dpToPx(22), 0);
        oldPasswordEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        oldPasswordEdit.setTextColor(0xbf535f56);
        oldPasswordEdit.setHintTextColor(0x4c535f56);
        oldPasswordEdit.setHint(R.string.modifypasswordpage_enter_old_password_hint);
        // Typing stops at 20 characters, which matches the upper bound the finish button checks.
        oldPasswordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        oldPasswordEdit.setCursorDrawable(R.drawable.color_cursor);

        //下划线
        rl7 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,1);
        rl7.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        View divider_line1 = new View(getContext());
        oldPasswordLayout.addView(divider_line1,rl7);
        divider_line1.setBackgroundColor(0xffc2cbc3);
        //新密码输入
        ll7 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,_88);
        ll7.leftMargin = Utils.dpToPx(60);
        newPasswordLayout = new RelativeLayout(getContext());
        linearlayout.addView(newPasswordLayout,ll7);

        rl7 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        rl7.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rl7.addRule(RelativeLayout.CENTER_VERTICAL);
        TextView tv2 = new TextView(getContext());
        newPasswordLayout.addView(tv2,rl7);
        tv2.setText(R.string.modifypasswordpage_new_password);
        // This is the anchor id for newPasswordEdit's RIGHT_OF rule in this row.
        tv2.setId(2);
        tv2.setTextSize(17);
        tv2.setTextColor(0xff57484b);

        rl7 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        rl7.leftMargin = Utils.dpToPx(14);
        rl7.addRule(RelativeLayout.RIGHT_OF, 2);
        rl7.addRule(RelativeLayout.CENTER_VERTICAL);
        newPasswordEdit = new PasswordEditText(getContext(), R.drawable.password_show1, R.drawable.password_hide1);
        newPasswordLayout.addView(newPasswordEdit, rl7);
        newPasswordEdit.setPadding(0, 0, Utils.dpToPx(22), 0);
        newPasswordEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        newPasswordEdit.setTextColor(0xbf535f56);
        newPasswordEdit.setHintTextColor(0x4c535f56);
        newPasswordEdit.setHint(R.string.modifypasswordpage_enter_new_password_hint);
        newPasswordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        newPasswordEdit.setCursorDrawable(R.drawable.color_cursor);
    }
    /**
     * One listener serves both the back button and the finish button; clicks arrive through
     * NoDoubleClickListener's onDebouncedClick.
     */
    private View.OnClickListener clickListener = new NoDoubleClickListener()
    {
        @Override
        public void onDebouncedClick(View v)
        {
            //关闭输入法
            Utils.hideSoftInput(getContext(),getApplicationWindowToken());
            //返回按钮
            if(v == backImage){
                //关闭页面
                MainActivity.instance.onBackPressed();
            }
            //保存按钮
            else if(v == saveText){
                // Trimming makes a value of only spaces count as empty, and the length limits
                // apply to the trimmed text.
                String oldPassword = oldPasswordEdit.getText().toString().trim();
                if (oldPassword.equals(""))
                {
                    ToastUtils.showToast(getContext(),
                            ChangeLanguageHelper.getString(R.string.modifypasswordpage_enter_old_password));
                }
                else
                {
                    String newPassword = newPasswordEdit.getText().toString().trim();
                    // The checks run in a fixed order: old empty, new empty, old length, new
                    // length. The first that fails shows its toast and stops. For example, old
                    // "abc" with new "password1" passes both empty checks, then fails at old
                    // length 3 < 8.
                    if (newPassword.equals(""))
                    {
                        ToastUtils.showToast(getContext(),
                                ChangeLanguageHelper.getString(R.string.modifypasswordpage_enter_new_password));
                    }
                    else if (oldPassword.length() < 8 || oldPassword.length() > 20)
                    {
                        ToastUtils.showToast(getContext(),
                                ChangeLanguageHelper.getString(R.string.modifypasswordpage_password_rule));
                    }
                    else if (newPassword.length() < 8 || newPassword.length() > 20)
                    {
                        ToastUtils.showToast(getContext(),
                                ChangeLanguageHelper.getString(R.string.modifypasswordpage_password_rule));
                    }
                    else
                    {
                        // This is reached only when both trimmed passwords are 8 to 20 characters
                        // long.
                        resetPassword(oldPassword, newPassword);
                    }
                }
            }
        }
    };
    /**
     * A main-looper Handler is passed to the login request and to ServiceUtils for the
     * expired-authorization handling.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private void resetPassword(String oldPassword, String newPassword){
        // Any earlier dialog is dismissed first, so a repeat call replaces it instead of leaving
        // two on screen.
        dismissLoading();
        loadingDialog = new LoadingDialog(getContext());
        loadingDialog.setMessage(ChangeLanguageHelper.getString(R.string.resetloginpswpage_wait));
        loadingDialog.show();
        //重置密码的请求

        LoginBiz.resetPwd(Configure.getPocoUid(), Configure.getPocoAccessToken(),
                oldPassword, newPassword, handler
                , new RequestCallback<BaseResponseInfo>()
                {
                    @Override
                    public void callback(BaseResponseInfo obj)
                    {
                        handleResponse(obj);
                    }
                    public void handleResponse(BaseResponseInfo info) {
                        // The dialog is closed before any branch runs, so every outcome, including
                        // a null response, clears the loading state.
                        dismissLoading();
                        if (info != null) {
                            // Code 0 means success: a toast is shown and the page is removed
                            // through MainActivity.closeOverlay.
                            if (info.mCode == 0) {
                                ToastUtils.showToast(getContext(), ChangeLanguageHelper.getString(R.string.resetpswpage_password_changed_success));
                                MainActivity.instance.closeOverlay(ModifyPasswordPage.this);
                            } else if (info.mCode == 10002) {
                                new UIAlertViewDialog(getContext())
                                        .setTitle(ChangeLanguageHelper.getString(R.string.modifypasswordpage_note))
                                        .setMessage(info.mNotice)
                                        .setCancelButton(ChangeLanguageHelper.getString(R.string.homeloginpage_ok), null)
                                        .create().show();
                            } else {
                                // For any other code, the server notice is preferred when it is
                                // non-empty; otherwise a generic failure text is shown.
                                ToastUtils.showToast(getContext(), !TextUtils.isEmpty(info.mNotice)
                                        ? info.mNotice :
                                        ChangeLanguageHelper.getString(R.string.resetpswpage_password_changed_fail));
                                if(info.mCode == BaseResponseInfo.AUTHORIZATION_EXPIRES
                                        || info.mCode == BaseResponseInfo.REFRESH_TOKEN_INVALID) {
                                    // The two authorization codes are additionally handed to
                                    // ServiceUtils after the toast.
                                    ServiceUtils.handleResponseCode(info.mCode, handler, null);
                                }
                            }
                        } else {
                            // A null response is reported as a network error.
                            ToastUtils.showToast(getContext(), ChangeLanguageHelper.getString(R.string.resetpswpage_password_changed_fail_net_error));
                        }
                    }
                }
                );
    }
    private void dismissLoading()
    {
        // The null check makes repeat calls harmless, and nulling the field lets resetPassword
        // tell that no dialog is open.
        if (loadingDialog != null)
        {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
    private View.OnTouchListener touchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                // Pressing dims the finish label to half opacity, and lifting restores it.
                saveText.setAlpha(0.5f);
            }
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                saveText.setAlpha(1f);
            }
            // Returning false leaves the event unconsumed, so normal click handling still runs.
            return false;
        }
    };
    @Override
    public boolean handleBack(){
        // Back handling is left entirely to the base page's tryStartExit.
        return tryStartExit();
    }

    @Override
    public void onClose()
    {
        // The isRecycled check and the nulling stop the bitmap from being recycled twice if
        // onClose runs again.
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled())
        {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        ThirdStatistics.onPageEnd(context7,"修改密码");
    }
}
