/*
 * Builds a phone-number sign-up screen entirely in code and runs its registration,
 * verification-code and third-party login flows. The constructor lays out the area-code, phone,
 * code and password rows, the next button and the QQ, WeChat and Weibo buttons, and wires their
 * clicks to one shared listener. Text watchers keep three filled flags that decide whether the
 * next button is drawn active. Code requests, registration and Weibo login each block on a new
 * thread and post their result back through the handler, so widgets are only touched on the
 * handler's thread. On success, account data is written to Configure and saved, and a follow-up
 * page is created through PageLoader; third-party results all go through setinfo, which stores
 * them and picks the next page.
 */
package com.velrivex.common.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.countrychoose.ChooseCountryAreaCodePage;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.share.ShareCore;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.ctrls.ImageButton;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.Link;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.UserPermissionManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A popup page shown through CommunityLayout.instance. Follow-up pages receive the login listener
 * set on it.
 */
public class RegisterPage extends BasePage {
    /**
     * Same value as the platform's LayoutParams.MATCH_PARENT constant, so the layout params below
     * can use it in place of that constant.
     */
    private static final int MATCH_PARENT = -1;
    /**
     * Same value as the platform's LayoutParams.WRAP_CONTENT constant.
     */
    private static final int WRAP_CONTENT = -2;
    public static String mCode;

    private TextView titleView;
    private TextView loginLink;
    private ImageButton backButton;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView getCodeButton;
    private EditText passwordInput;
    private RelativeLayout nextButton;
    private TextView nextButtonText;
    private ImageView loadingIcon;
    /**
     * Bound to the looper of the thread that constructs the page. Every background request posts
     * its result through this handler, so the dialogs, labels and loading icon are updated on that
     * thread rather than on the worker.
     */
    private Handler handler = new Handler();
    /**
     * Loaded and given a linear interpolator in loadPids. showLoading spins the loading icon with
     * it, and hideLoading and onClose cancel it.
     */
    private RotateAnimation rotateAnimation;

    private ImageView showPasswordButton;
    /**
     * True means the next tap on the eye icon reveals the password. It starts true because the
     * field starts masked by its password input type, and the click handler flips it after each
     * toggle.
     */
    private boolean passwordVisible = true;

    private TextView agreementLink;
    Context pageContext;
    private TextView qqButton;
    private TextView weixinButton;
    private TextView weiboButton;
    private Bitmap backgroundBitmap;
    private ProgressDialog progressDialog;
    /**
     * 手机号
     */
    private String mobileNumber;
    /**
     * 密码
     */
    private String password;
    /**
     * 验证码
     */
    private String verifyCode;
    /**
     * Set only from a successful registration response. openNextStep passes it to the follow-up
     * page.
     */
    private String userId;
    LayoutInflater layoutInflater;
    private OnLoginListener loginListener;
    /**
     * Field initialisers run after the super constructor, so getContext() already returns the page
     * context here. They also run before the constructor body, so this instance exists before
     * loadPids wires any button to it.
     */
    ShareCore shareCore = ShareCore.getInstance(getContext());
    /**
     * Shown while a third-party authorisation screen loads. setinfo dismisses it when a result
     * arrives, and onStop dismisses it if a bind is still pending.
     */
    private ProgressDialog loadingDialog;

    /**
     * Set to true whenever a QQ, WeChat or Weibo login starts. onStop reads it to dismiss
     * loadingDialog only once and then clears it.
     */
    boolean bindPending = false;

    /**
     * Built once per page with the app id string. The WeChat branch of the click handler uses it
     * to check that the client is installed and to start the login.
     */
    IWXAPI wxApi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
    /**
     * When true, and the page was not opened from the login page, the login link only hides this
     * page instead of opening a new login page.
     */
    boolean isShare = false;
    RelativeLayout areaCodeLayout;
    TextView areaCodeText;
    /**
     * phoneFilled, codeFilled and passwordFilled each mirror whether their field has any text. The
     * watchers combine all three to style the next button, and the next button click uses them for
     * its first empty-form check.
     */
    boolean phoneFilled = false;
    boolean codeFilled = false;
    boolean passwordFilled = false;

    /**
     * Set by the opener. When true, the login link closes this popup instead of opening another
     * login page.
     */
    boolean isOpenByLogin = false;

    public void setIsOpenByLogin(boolean isOpenByLogin){
        this.isOpenByLogin = isOpenByLogin;
    }

    public RegisterPage(Context context) {
        super(context);
        // The whole view tree is built during construction, so every widget field is non-null once
        // the constructor returns.
        loadPids(context);
    }

    /**
     * Builds the page's view tree: a root column holding a fill-viewport scroll view, whose
     * content carries the blurred background and a vertical main column. The main column stacks
     * the top bar, the form with the next button and agreement row, and the login row. The
     * third-party button block is also built here.
     */
    private void loadPids(final Context context) {
        rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.rotating);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // The blurred background is cached in the static CommunityLayout.backgroundBitmap. Only
        // the first page that finds it empty decodes the resource and applies the glass effect;
        // later pages reuse the same bitmap. onClose drops this page's reference but leaves the
        // shared cache in place.
        if(CommunityLayout.backgroundBitmap != null){
            backgroundBitmap = CommunityLayout.backgroundBitmap;
        }else{
            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gaosi_bgk);
            // The blurred result replaces the decoded bitmap and is then stored in the shared
            // cache, so the blur work runs at most once while the cache holds a value.
            backgroundBitmap = BitmapUtil.applyFakeGlassWithColor(backgroundBitmap, 10, 0x9A4D5D88, 0x09000000);
            CommunityLayout.backgroundBitmap = backgroundBitmap;
        }
        pageContext = context;
        layoutInflater = LayoutInflater.from(pageContext);
        // 设置页面背景颜色
        this.setBackgroundColor(Color.WHITE);
        LinearLayout rootLayout = new LinearLayout(context);
        // Tapping empty space hides the soft keyboard. The cast requires the page's context to be
        // an Activity, as do the other hideKeyboard and onBackPressed calls in this class.
        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard((Activity) context);
            }
        });
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        this.addView(rootLayout, rootParams);

        ScrollView contentScrollView = new ScrollView(context);
        // With fill-viewport set, the scroll view stretches its child to at least the viewport
        // height, so the blurred background behind the form covers the whole screen even when the
        // content is shorter than the screen.
        contentScrollView.setFillViewport(true);
        contentScrollView.setVerticalScrollBarEnabled(false);
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        rootLayout.addView(contentScrollView, scrollParams);

        RelativeLayout scrollContent = new RelativeLayout(context);
        RelativeLayout.LayoutParams scrollContentParams = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        // setBackground exists only from API 16 (Jelly Bean). Older devices take the
        // setBackgroundDrawable branch, which does the same thing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            scrollContent.setBackground(new BitmapDrawable(backgroundBitmap));
        } else {
            //noinspection deprecation
            scrollContent.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
        }
        contentScrollView.addView(scrollContent, scrollContentParams);

        LinearLayout mainLayout = new LinearLayout(context);
        // The main column repeats the keyboard-hiding click so that taps on its empty space also
        // dismiss the keyboard; the root's listener only sees taps outside the scroll view.
        mainLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard((Activity) context);
            }
        });
        FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        scrollContent.addView(mainLayout, mainParams);

        //---------------------返回按钮与标题------------------------------
        LinearLayout.LayoutParams orientationLayoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);

        RelativeLayout topbarRelativeLayout = new RelativeLayout(context);
        mainLayout.addView(topbarRelativeLayout, orientationLayoutParams);

        RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Every pixel size on this page goes through Utils.scaleWidthPx, except the area-code box
        // width, which uses Utils.scaleDp.
        backButtonParams.topMargin = Utils.scaleWidthPx(4);
        backButton = new ImageButton(getContext());
        backButton.setButtonImage(R.drawable.back_icon, R.drawable.back_icon_clik);
        backButton.setOnClickListener(clickListener);
        topbarRelativeLayout.addView(backButton, backButtonParams);

        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        titleLayoutParams.topMargin = Utils.scaleWidthPx(49);
        titleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleView = new TextView(context);
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        // The title shows only its background image. No text is ever set on titleView, so its size
        // comes from the drawable.
        titleView.setBackgroundResource(R.drawable.tongxingzheng_icon);
        topbarRelativeLayout.addView(titleView, titleLayoutParams);

        //---------------------表单-----------------------------------------------------
        orientationLayoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        orientationLayoutParams.topMargin = Utils.scaleWidthPx(51);

        LinearLayout formLinearLayout = new LinearLayout(context);
        formLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.addView(formLinearLayout, orientationLayoutParams);

        LinearLayout formLayout1 = new LinearLayout(context);
        formLayout1.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams orientationLayoutParams1 = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        orientationLayoutParams1.gravity = Gravity.CENTER_HORIZONTAL;
        formLinearLayout.addView(formLayout1, orientationLayoutParams1);

        //---------------------表单输入框-----------------------------------------------------
        {
            //------手机号--------
            LinearLayout.LayoutParams ownRightLayoutParams = new LinearLayout.LayoutParams(Utils.scaleWidthPx(640), Utils.scaleWidthPx(90));
            ownRightLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            LinearLayout ownRightLinearLayout = new LinearLayout(context);
            ownRightLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            formLayout1.addView(ownRightLinearLayout, ownRightLayoutParams);

            //icon图标
            LinearLayout.LayoutParams nameLayoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            ImageView phoneIconImageView = new ImageView(context);
            nameLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            phoneIconImageView.setImageResource(R.drawable.login_phone_icon);
            ownRightLinearLayout.addView(phoneIconImageView, nameLayoutParams);

            LinearLayout.LayoutParams areaCodeLayoutParams = new LinearLayout.LayoutParams(Utils.scaleDp(120), WRAP_CONTENT);
            areaCodeLayoutParams.gravity = Gravity.CENTER_VERTICAL;

            areaCodeLayout = new RelativeLayout(pageContext);
            // Clicks on the whole area-code box, label and arrow included, go to the shared
            // listener, which opens the country chooser and writes the picked code back into
            // areaCodeText.
            areaCodeLayout.setOnClickListener(clickListener);
            ownRightLinearLayout.addView(areaCodeLayout, areaCodeLayoutParams);

            RelativeLayout.LayoutParams areaCodeTextLayoutParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT);
            areaCodeText = new TextView(context);
            areaCodeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            areaCodeText.setTextColor(0xffffffff);
            // Default area code. Both network requests strip every "+" before sending it, so "+86"
            // goes out as zone_num "86".
            areaCodeText.setText("+86");
            areaCodeText.setGravity(Gravity.CENTER_VERTICAL);
            areaCodeLayout.addView(areaCodeText, areaCodeTextLayoutParams);

            RelativeLayout.LayoutParams areaImgLayoutParams = new RelativeLayout.LayoutParams(WRAP_CONTENT,WRAP_CONTENT);
            areaImgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            areaImgLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            ImageView phoneDownArrowImg = new ImageView(pageContext);
            phoneDownArrowImg.setBackgroundResource(R.drawable.phone_down_img_selector);
            areaCodeLayout.addView(phoneDownArrowImg,areaImgLayoutParams);

            //表单和icon图标的间距
            LinearLayout.LayoutParams phoneLayoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            phoneLayoutParams.leftMargin = Utils.scaleWidthPx(30);
            phoneLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            phoneLayoutParams.weight = 1;
            // Inflated with no parent, so the inflated view has no layout params. The params
            // passed to addView below supply its size and weight; the same applies to the code and
            // password fields.
            phoneInput = (EditText)LayoutInflater.from(pageContext).inflate(R.layout.login_edittext,null);
            phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            phoneInput.setTextColor(0xFFFFFFFF);
            phoneInput.setHintTextColor(0x80FFFFFF);
            phoneInput.setSingleLine();
            phoneInput.setHint("手机号");
            // Restricts the soft keyboard to digits. The next button and code button still trim
            // the text and remove spaces before using it.
            phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            phoneInput.addTextChangedListener(new TextWatcher() {//手机号
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each watcher sets its own flag from its field's length and then checks the
                    // other two flags. For example, typing the first digit of the phone while the
                    // code field is empty sets phoneFilled but keeps the disabled background and
                    // faded text colour. Only the third field to become non-empty switches the
                    // button to the active look.
                    if (phoneInput.getText().length() > 0) {
                       phoneFilled=true;
                       if (codeFilled&&passwordFilled) {//同时判断3个输入框是否都有内容了
                           nextButton.setBackgroundResource(R.drawable.cupid_white_btn_img_selector);
                           nextButtonText.setTextColor(0xFF6A8BD5);
                        } else {
                           nextButton.setBackgroundResource(R.drawable.cupid_match_page_white_btn_unclick);
                           nextButtonText.setTextColor(0x336A8BD5);
                       }
                   } else {
                       // Clearing any one field always returns the button to the disabled look,
                       // whatever the other flags hold. The look is only visual; the next button
                       // click repeats its own checks.
                       phoneFilled=false;
                       nextButton.setBackgroundResource(R.drawable.cupid_match_page_white_btn_unclick);
                       nextButtonText.setTextColor(0x336A8BD5);
                   }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            ownRightLinearLayout.addView(phoneInput, phoneLayoutParams);

            //加底部的花边
            LinearLayout.LayoutParams nextLineLayoutParams = new LinearLayout.LayoutParams(Utils.scaleWidthPx(650), 1);
            nextLineLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            ImageView nextLine = new ImageView(context);
            nextLine.setBackgroundColor(0x4BFFFFFF);
            formLayout1.addView(nextLine, nextLineLayoutParams);
        }

        {
            //-----------验证码--------------------------
            LinearLayout.LayoutParams ownRightLayoutParams = new LinearLayout.LayoutParams(Utils.scaleWidthPx(640), Utils.scaleWidthPx(90));
            ownRightLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            LinearLayout ownRightLinearLayout = new LinearLayout(context);
            ownRightLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            formLayout1.addView(ownRightLinearLayout, ownRightLayoutParams);

            //icon图标
            LinearLayout.LayoutParams nameLayoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            ImageView phoneIconImageView = new ImageView(context);
            nameLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            phoneIconImageView.setImageResource(R.drawable.verification_code_icon);
            ownRightLinearLayout.addView(phoneIconImageView, nameLayoutParams);

            //表单和icon图标的间距
            LinearLayout.LayoutParams phoneLayoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            phoneLayoutParams.leftMargin = Utils.scaleWidthPx(147);
            phoneLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            phoneLayoutParams.weight = 1;

            codeInput = (EditText)LayoutInflater.from(pageContext).inflate(R.layout.login_edittext,null);
            // Only the code field has its inflated background removed. The phone and password
            // fields keep the background from the shared layout.
            codeInput.setBackgroundDrawable(null);
            codeInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            codeInput.setTextColor(0xFFFFFFFF);
            codeInput.setHintTextColor(0x80FFFFFF);
            codeInput.setSingleLine();
            codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Caps the code at six characters. Typed or pasted text beyond that is cut off by the
            // filter before it reaches the field, so the watcher only ever sees up to six digits.
            codeInput.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(6)// 设置最大输入字符个数
            });
            codeInput.setHint("验证码");
            codeInput.addTextChangedListener(new TextWatcher() {//验证码

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {//验证码
                    if (codeInput.getText().length() > 0) {
                        codeFilled=true;
                        if (phoneFilled&&passwordFilled) {//同时判断3个输入框是否都有内容了
                            nextButton.setBackgroundResource(R.drawable.cupid_white_btn_img_selector);
                            nextButtonText.setTextColor(0xFF6A8BD5);
                        } else {
                            nextButton.setBackgroundResource(R.drawable.cupid_match_page_white_btn_unclick);
                            nextButtonText.setTextColor(0x336A8BD5);
                        }
                    } else {
                        codeFilled=false;
                        nextButton.setBackgroundResource(R.drawable.cupid_match_page_white_btn_unclick);
                        nextButtonText.setTextColor(0x336A8BD5);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            ownRightLinearLayout.addView(codeInput, phoneLayoutParams);


            //加获取验证码的按钮
            LinearLayout.LayoutParams getCodeLayoutParams = new LinearLayout.LayoutParams(Utils.scaleWidthPx(174),WRAP_CONTENT);
            getCodeLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            LinearLayout getCodeLayout = new LinearLayout(context);
            getCodeLayout.setOrientation(LinearLayout.HORIZONTAL);
            ownRightLinearLayout.addView(getCodeLayout, getCodeLayoutParams);

            //加分割线
            LinearLayout.LayoutParams cutLineLayoutParams = new LinearLayout.LayoutParams(1, Utils.scaleWidthPx(52));
            cutLineLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            cutLineLayoutParams.leftMargin = Utils.scaleWidthPx(4);
            ImageView cutLine = new ImageView(context);
            cutLine.setBackgroundColor(0x89ffffff);
            getCodeLayout.addView(cutLine, cutLineLayoutParams);

            LinearLayout.LayoutParams getCodeButtonLayoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT,WRAP_CONTENT);
            getCodeButtonLayoutParams.gravity = Gravity.CENTER;
            getCodeButtonLayoutParams.weight = 1;
            // The label also acts as state. requestVerifyCode compares it with the initial prompt
            // to choose which statistics event to record, and the countdown and retry paths
            // rewrite it.
            getCodeButton = new TextView(context);
            getCodeButton.setGravity(Gravity.CENTER);
            getCodeButton.getPaint().setFakeBoldText(true);
            getCodeButton.setText("获取验证码");
            getCodeButton.setTextColor(0xffffffff);
            getCodeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            getCodeButton.setOnClickListener(clickListener);
            getCodeLayout.addView(getCodeButton, getCodeButtonLayoutParams);

            //加底部的花边
            LinearLayout.LayoutParams nextLineLayoutParams = new LinearLayout.LayoutParams(Utils.scaleWidthPx(650), 1);
            nextLineLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            ImageView nextLine = new ImageView(context);
            nextLine.setBackgroundColor(0x4BFFFFFF);
            formLayout1.addView(nextLine, nextLineLayoutParams);
        }



        {//-------------密码--------------
            LinearLayout.LayoutParams ownRightLayoutParams = new LinearLayout.LayoutParams(Utils.scaleWidthPx(640), Utils.scaleWidthPx(90));
            ownRightLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            LinearLayout ownRightLinearLayout = new LinearLayout(context);
            ownRightLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            formLayout1.addView(ownRightLinearLayout, ownRightLayoutParams);

            //icon图标
            LinearLayout.LayoutParams nameLayoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            ImageView passwordIconImageView = new ImageView(context);
            nameLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            passwordIconImageView.setImageResource(R.drawable.login_password_icon);
            ownRightLinearLayout.addView(passwordIconImageView, nameLayoutParams);

            //表单和icon图标的间距
            LinearLayout.LayoutParams phoneLayoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            phoneLayoutParams.leftMargin = Utils.scaleWidthPx(147);
            phoneLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            phoneLayoutParams.weight = 1;
            passwordInput = (EditText)LayoutInflater.from(pageContext).inflate(R.layout.login_edittext,null);
            passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            passwordInput.setTextColor(0xFFFFFFFF);
            passwordInput.setHintTextColor(0x80FFFFFF);
            passwordInput.setSingleLine();
            passwordInput.setHint("密码");
            // The password starts masked. The eye button later swaps the transformation method
            // rather than the input type.
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            ownRightLinearLayout.addView(passwordInput, phoneLayoutParams);

            LinearLayout.LayoutParams showPasswordIconLayoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            showPasswordIconLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            showPasswordIconLayoutParams.rightMargin = Utils.scaleWidthPx(9);
            showPasswordButton = new ImageView(context);
            showPasswordButton.setImageResource(R.drawable.login_shwo_pass_icon);
            showPasswordButton.setOnClickListener(clickListener);
            ownRightLinearLayout.addView(showPasswordButton,showPasswordIconLayoutParams);

            //加底部的花边
            LinearLayout.LayoutParams nextLineLayoutParams = new LinearLayout.LayoutParams(Utils.scaleWidthPx(650), 1);
            nextLineLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            ImageView nextLine = new ImageView(context);
            nextLine.setBackgroundColor(0x4BFFFFFF);
            formLayout1.addView(nextLine, nextLineLayoutParams);
        }


        // Unlike the other two watchers, this one checks that nextButtonText exists. The next
        // button is built after this point, so the check covers any text change before it is
        // created. The combination logic is otherwise the same: all three flags set means the
        // active background and text colour.
        passwordInput.addTextChangedListener(new TextWatcher() {//密码

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                if (nextButtonText != null) {
                    //有文字的时候才可点击按钮
                     if(passwordInput.getText().toString().length() > 0){
                        passwordFilled=true;
                        if (codeFilled&&phoneFilled) {//同时判断3个输入框是否都有内容了
                            nextButton.setBackgroundResource(R.drawable.cupid_white_btn_img_selector);
                            nextButtonText.setTextColor(0xFF6A8BD5);
                        } else {
                            nextButton.setBackgroundResource(R.drawable.cupid_match_page_white_btn_unclick);
                            nextButtonText.setTextColor(0x336A8BD5);
                        }
                    }else{
                         passwordFilled=false;
                         nextButton.setBackgroundResource(R.drawable.cupid_match_page_white_btn_unclick);
                         nextButtonText.setTextColor(0x336A8BD5);
                     }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        //--------------------------------------------------------------------
        // 下一步按钮，
        {
            // The next button is a RelativeLayout that holds its text and a loading icon centred
            // on top of each other. showLoading and hideLoading swap which of the two is visible
            // while a registration request is running.
            nextButton = new RelativeLayout(context);
            LinearLayout.LayoutParams nextLayoutParams = new LinearLayout.LayoutParams(Utils.scaleWidthPx(650), WRAP_CONTENT);
            nextLayoutParams.topMargin = Utils.scaleWidthPx(80);
            nextLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

            //下一步按钮
            nextButton.setBackgroundResource(R.drawable.cupid_match_page_white_btn_unclick);
            // The button stays clickable even while drawn disabled. The click handler validates
            // the fields itself.
            nextButton.setOnClickListener(clickListener);
            formLinearLayout.addView(nextButton, nextLayoutParams);

            //下一步
            nextButtonText = new TextView(context);
            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            nextButtonText.setText("下一步");
            nextButtonText.setTextColor(0x336A8BD5);
            nextButtonText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            nextButton.addView(nextButtonText, buttonParams);

            //加载图标
            loadingIcon = new ImageView(context);
            RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Hidden at first. Its visibility also serves as the in-flight flag: the next button
            // click returns early while it is visible.
            loadingIcon.setVisibility(View.GONE);
            loadingIcon.setImageResource(R.drawable.register_load_icon);
            nextButton.addView(loadingIcon, loadingParams);
        }

        {
            //--------------------------------------------------------------------
            //用户协议外边这一层
            LinearLayout.LayoutParams agreeRegLayoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            agreeRegLayoutParams.topMargin = Utils.scaleWidthPx(25);
            agreeRegLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

            LinearLayout agreeRegLayout = new LinearLayout(context);
            agreeRegLayout.setOrientation(LinearLayout.HORIZONTAL);
            agreeRegLayout.setOnClickListener(clickListener);
            formLinearLayout.addView(agreeRegLayout, agreeRegLayoutParams);

            //"我已阅读和同意"
            LinearLayout.LayoutParams iAgreeLayoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            iAgreeLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            TextView myRegTextView = new TextView(context);
            myRegTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            myRegTextView.setTextColor(0xFFEEEEEE);
            myRegTextView.setText("我已阅读和同意");
            agreeRegLayout.addView(myRegTextView, iAgreeLayoutParams);

            //用户协议链接
            LinearLayout.LayoutParams iAgreeLayoutParams2 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            iAgreeLayoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
            agreementLink = new TextView(context);
            agreementLink.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            agreementLink.setTextColor(0xFFFFFFFF);
            // The agreement link text is built from the app_name string resource, so it follows
            // the app's localised name.
            agreementLink.setText("《" + getResources().getString(R.string.app_name) + "用户协议》");
            agreementLink.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            agreementLink.setOnClickListener(clickListener);
            agreeRegLayout.addView(agreementLink, iAgreeLayoutParams2);
            //--------------------------------------------------------------------

            //------------底部跳转登录界面按钮---------------
            LinearLayout.LayoutParams loginOrLayoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            // On tall screens a larger top margin (412 instead of 312 before scaling) pushes the
            // login row further down.
            if (!Utils.isTallScreen()) {//中屏
                loginOrLayoutParams.topMargin = Utils.scaleWidthPx(312);
            } else {//大屏
                loginOrLayoutParams.topMargin = Utils.scaleWidthPx(412);
            }
            loginOrLayoutParams.gravity = Gravity.BOTTOM;
            LinearLayout loginOrLayout = new LinearLayout(context);
            loginOrLayout.setOrientation(LinearLayout.HORIZONTAL);
            loginOrLayout.setOnClickListener(clickListener);
            loginOrLayout.setGravity(Gravity.CENTER);
            mainLayout.addView(loginOrLayout, loginOrLayoutParams);

            //"已注册美人通行证用户可直接用手机"
            LinearLayout.LayoutParams iRegLayoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            iRegLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            TextView myRegTextView2 = new TextView(context);
            myRegTextView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            myRegTextView2.setTextColor(0xFFEEEEEE);
            myRegTextView2.setText("已注册美人通行证用户可直接用手机");
            loginOrLayout.addView(myRegTextView2, iRegLayoutParams);

            //"登录"这个文本
            LinearLayout.LayoutParams iRegLayoutParams1 = new LinearLayout.LayoutParams(WRAP_CONTENT,WRAP_CONTENT);
            iRegLayoutParams1.gravity = Gravity.CENTER_HORIZONTAL;
            loginLink = new TextView(context);
            loginLink.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            loginLink.setTextColor(0xFFFFFFFF);
            loginLink.setText("登录");
            //下半部自留16的距离
            loginLink.setPadding(0,0,0,Utils.scaleWidthPx(16));
            loginLink.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            loginLink.setOnClickListener(clickListener);
            loginOrLayout.addView(loginLink, iRegLayoutParams1);


            //-------------第三方----------
            LinearLayout.LayoutParams thirdPartyLayoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, Utils.scaleWidthPx(240));
            thirdPartyLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            thirdPartyLayoutParams.topMargin = Utils.scaleWidthPx(180);
            LinearLayout thirdPartyLayout = new LinearLayout(context);
            thirdPartyLayout.setOrientation(LinearLayout.VERTICAL);
            // Configure.isThirdPartyLogin() decides visibility. INVISIBLE still takes up layout
            // space, unlike GONE.
            thirdPartyLayout.setVisibility(Configure.isThirdPartyLogin() ? View.VISIBLE : View.INVISIBLE);


            //------------"--- 第三方账号直接登录 ---" 外层包装---------------
            LinearLayout.LayoutParams map1LayoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            map1LayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            LinearLayout map1 = new LinearLayout(context);
            map1.setOrientation(LinearLayout.HORIZONTAL);
            map1.setPadding(Utils.scaleWidthPx(20), 0, Utils.scaleWidthPx(20), 0);
            thirdPartyLayout.addView(map1, map1LayoutParams);

            //画两条横线
            LinearLayout.LayoutParams line1LayoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            // Both divider images get weight 1, so they split the width left after the centred
            // label equally, one on each side.
            line1LayoutParams.weight = 1;
            line1LayoutParams.gravity = Gravity.CENTER_VERTICAL;
            ImageView thirdLine1 = new ImageView(context);
            thirdLine1.setImageResource(R.drawable.three_login_line);
            map1.addView(thirdLine1, line1LayoutParams);

            //第三方账号直接登录
            LinearLayout.LayoutParams systemNameLayoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            systemNameLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            TextView systemNameText = new TextView(context);
            systemNameText.setText("第三方账号直接登录");
            systemNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            systemNameText.setTextColor(0xFFCDCDCD);
            systemNameText.setGravity(Gravity.CENTER);
            map1.addView(systemNameText, systemNameLayoutParams);

            LinearLayout.LayoutParams line2LayoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            line2LayoutParams.weight = 1;
            line2LayoutParams.gravity = Gravity.CENTER_VERTICAL;
            ImageView thirdLine2 = new ImageView(context);
            thirdLine2.setImageResource(R.drawable.three_login_line);
            map1.addView(thirdLine2, line2LayoutParams);
            //--------------------------------------------------

            //----------------qq/微信/微博------------------------
            LinearLayout.LayoutParams thirdGravityLayoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            thirdGravityLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            // Buttons are spaced by scaled left margins of 74 on the second and third buttons, and
            // the whole button row is centred horizontally.
            thirdGravityLayoutParams.topMargin = Utils.scaleWidthPx(80);

            LinearLayout thirdGravityLayout0 = new LinearLayout(context);
            thirdGravityLayout0.setOrientation(LinearLayout.HORIZONTAL);
            thirdPartyLayout.addView(thirdGravityLayout0, thirdGravityLayoutParams);


            LinearLayout.LayoutParams oneThirdLayoutParams0 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            oneThirdLayoutParams0.gravity = Gravity.CENTER_VERTICAL;
            qqButton = new TextView(context);
            qqButton.setBackgroundResource(R.drawable.qq_login_selector);
            qqButton.setOnClickListener(clickListener);
            thirdGravityLayout0.addView(qqButton, oneThirdLayoutParams0);

            LinearLayout.LayoutParams oneThirdLayoutParams1 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            oneThirdLayoutParams1.gravity = Gravity.CENTER_VERTICAL;
            oneThirdLayoutParams1.leftMargin = Utils.scaleWidthPx(74);
            weixinButton = new TextView(context);
            weixinButton.setBackgroundResource(R.drawable.weixin_login_selector);
            weixinButton.setOnClickListener(clickListener);
            thirdGravityLayout0.addView(weixinButton, oneThirdLayoutParams1);

            LinearLayout.LayoutParams oneThirdLayoutParams2 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            oneThirdLayoutParams2.gravity = Gravity.CENTER_VERTICAL;
            oneThirdLayoutParams2.leftMargin = Utils.scaleWidthPx(74);
            weiboButton = new TextView(context);
            weiboButton.setBackgroundResource(R.drawable.weibo_login_selector);
            weiboButton.setOnClickListener(clickListener);
            thirdGravityLayout0.addView(weiboButton, oneThirdLayoutParams2);
        }
        //--------------------------------------------------------------------
    }


    public void setIsShare(boolean b) {

        this.isShare = b;
    }
    /**
     * 设置背景色列表
     */
    public StateListDrawable newSelector(Context context, int normal, int checked) {

        StateListDrawable bg = new StateListDrawable();
        Drawable normalDrawable = normal == -1 ? null : context.getResources().getDrawable(normal);
        Drawable checkedDrawable = checked == -1 ? null : context.getResources().getDrawable(checked);

        // A StateListDrawable uses the first entry that matches, so enabled-and-checked must come
        // before enabled-only. The empty state set at the end matches anything, so a disabled view
        // also falls back to the normal drawable. For example, an enabled, checked view gets the
        // checked drawable, and an enabled, unchecked one gets the normal drawable.
        bg.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, checkedDrawable);
        bg.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
        bg.addState(new int[]{}, normalDrawable);

        return bg;
    }

    /**
     * Handles a third-party login result on the handler's thread. It dismisses the loading dialog,
     * validates the result, copies its fields into Configure and saves them. It then hides this
     * page and chooses the next step: a follow-up page at step 1 or 2 of 2, or the login
     * listener's success callback.
     */
    void setinfo(PageDataInfo.WXLoginInfo wxLoginInfo){
        System.out.println("---进来啦");
        // Every third-party path shows loadingDialog before login starts, so it is dismissed
        // first, whatever the result.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        if (wxLoginInfo != null) {
            // The result counts as a success only when state is 0 and both openId and nickName are
            // non-empty. Anything else shows an error tip and stores nothing.
            if (wxLoginInfo.state == 0
                    && wxLoginInfo.openId != null
                    && wxLoginInfo.openId.length() > 0
                    && wxLoginInfo.nickName != null
                    && wxLoginInfo.nickName.length() > 0) {
                //保存本地登录信息 进行登录
                Configure.setUid(String.valueOf(wxLoginInfo.loginType));
                Configure.setToken(wxLoginInfo.openId);
                Configure.setRefreshToken(wxLoginInfo.nickName);
                Configure.setTokenExpireIn(String.valueOf(wxLoginInfo.sex));

                // Null values are replaced with "" in the info object itself before they are
                // stored, so these four Configure values are never null. The later fields are
                // passed on as they are.
                if(wxLoginInfo.scope == null){wxLoginInfo.scope = "";}
                Configure.setNick(wxLoginInfo.scope);

                if(wxLoginInfo.expireTime == null){wxLoginInfo.expireTime = "";}
                Configure.setIcon(wxLoginInfo.expireTime);
                if(wxLoginInfo.secret == null){wxLoginInfo.secret = "";}
                Configure.setLoginPhone(wxLoginInfo.secret);
                if(wxLoginInfo.code == null){wxLoginInfo.code = "";}
                Configure.setZoneNum(wxLoginInfo.code);

                Configure.setUserSig(wxLoginInfo.province);
                Configure.setAccountType(wxLoginInfo.language);
                Configure.setAppId(wxLoginInfo.country);
                Configure.setAppId3rd(wxLoginInfo.token);
                //账户角色
                if (!TextUtils.isEmpty(wxLoginInfo.bindPhone)) {
                    Configure.setUserRole(wxLoginInfo.bindPhone);
                }
                //用户角色权限
                UserPermissionManager.savePermissions(wxLoginInfo.permissions);
                Configure.setAttach(wxLoginInfo.attach != null ? wxLoginInfo.attach : "");

                // A single save persists every value set above. The branches below then read them
                // back, for example the uid set from loginType.
                Configure.saveConfig(getContext());

                // This page is hidden before any follow-up page is shown, so the register page is
                // gone whichever branch runs.
                CommunityLayout.instance.hidePopup(this);

                // When expiresIn is 1, all popups are cleared before the follow-up page opens. The
                // accessToken "0" branch opens the same page at step 1 of 2 but leaves other
                // popups in place.
                if (wxLoginInfo.expiresIn == 1) {
                    CommunityLayout.instance.clearPopups();
                    IPage page = PageLoader.createPage(1280334, getContext());
                    // The first argument is the loginType value as a string, the same value just
                    // stored with Configure.setUid.
                    page.callMethod("setRegisterUserId", String.valueOf(wxLoginInfo.loginType), wxLoginInfo.expireTime, wxLoginInfo.scope, wxLoginInfo.unionId, wxLoginInfo.state2, wxLoginInfo.deviceId,wxLoginInfo.platform);
                    page.callMethod("setOnLoginListener", loginListener);
                    page.callMethod("setStep", 1, 2);
                    page.callMethod("allowClose", true);
                    CommunityLayout.instance.showPopupAnimated(page, true);

                } else {
                    if ("0".equals(wxLoginInfo.accessToken)) {
                        System.out.println("进入完善个人信息页面");
                        IPage page = PageLoader.createPage(1280334, getContext());
                        page.callMethod("setRegisterUserId", String.valueOf(wxLoginInfo.loginType), wxLoginInfo.expireTime, wxLoginInfo.scope, wxLoginInfo.unionId, wxLoginInfo.state2, wxLoginInfo.deviceId,wxLoginInfo.platform);
                        page.callMethod("setOnLoginListener", loginListener);
                        page.callMethod("setStep", 1, 2);
                        page.callMethod("allowClose", true);
                        CommunityLayout.instance.showPopupAnimated(page, true);

                    } else if ("1".equals(wxLoginInfo.accessToken) && "0".equals(wxLoginInfo.avatar)) {
                        // This branch runs only when accessToken is "1" and avatar is "0". It
                        // opens a different page at step 2 of 2 and passes it the uid read back
                        // from Configure.
                        System.out.println("进入选择Tag页面");
                        IPage page = PageLoader.createPage(1280327, getContext());
                        page.callMethod("setRegisterUserId", Configure.getUid());
                        page.callMethod("setOnLoginListener", loginListener);
                        page.callMethod("setStep", 2, 2);
                        page.callMethod("allowClose", true);
                        CommunityLayout.instance.showPopupAnimated(page, true);

                    } else {
                        // When no listener is set, nothing else happens: this page is already
                        // hidden and no page replaces it. With a listener, the login target is
                        // saved as "login" before the callback fires.
                        if (loginListener != null) {
                            Configure.setLoginTarget("login");
                            Configure.saveConfig(getContext());
                            loginListener.onLoginSuccess();
                        }
                    }
                }
            } else {
                // The generic failure text is shown unless the result carries a non-empty
                // errorMsg, which replaces it.
                String message = "登录失败";
                if (wxLoginInfo.errorMsg != null && wxLoginInfo.errorMsg.length() > 0) {
                    message = wxLoginInfo.errorMsg;
                }
                DialogUtils.showTips(getContext(), message, 0, 0);
            }
        } else {
            // A null result is reported as a network error.
            DialogUtils.showTips(getContext(), "登录失败，网络异常", 0, 0);
        }

    }

    /**
     * 操作：下一步
     */
    private void openNextStep() {

        // Runs only after a successful registration. It records the statistics event, hides this
        // page and opens the follow-up page with the stored userId.
        TongJi.trackEventById(R.integer.注册页_下一步操作);

        CommunityLayout.instance.hidePopup(this);

        IPage page = PageLoader.createPage(1280334, getContext());
        // The registration path passes the user id followed by six empty strings, where the
        // third-party path passes its result fields, and it uses step 1 of 3 instead of 1 of 2.
        page.callMethod("setRegisterUserId",userId,"", "","","","","");
        page.callMethod("setOnLoginListener", loginListener);
        page.callMethod("setStep", 1, 3);
        page.callMethod("allowClose", true);
        CommunityLayout.instance.showPopupAnimated(page, true);
    }

    /**************************************发送、获取验证码***********************************************/
    private CountDownTimer codeCountDown = new CountDownTimer(60000, 1000) {
        // The timer runs 60 seconds with one-second ticks. Each tick shows the whole seconds left
        // using integer division, for example 45300 ms shows "45s". It also keeps the button
        // disabled and drops the bold text while counting.
        @Override
        public void onTick(long millisUntilFinished) {
            codeButtonEnabled = false;
            getCodeButton.getPaint().setFakeBoldText(false);
            getCodeButton.setText(millisUntilFinished/1000+"s");
        }

        // When the countdown ends, the prompt, the bold text and the enabled flag are restored. A
        // later request is then recorded as a first request, because the label matches the initial
        // prompt again.
        @Override
        public void onFinish() {
            codeButtonEnabled = true;
            getCodeButton.getPaint().setFakeBoldText(true);
            getCodeButton.setText("获取验证码");
        }
    };

    /**
     * Gates the code button. The click sets it false before the request starts, so repeated taps
     * cannot start a second request. It becomes true again on any failed request or when the
     * countdown finishes.
     */
    private boolean codeButtonEnabled = true;
    /**
     * 按钮点击事件
     */
    private OnClickListener clickListener = new OnClickListener() {
        // Dispatch compares the clicked view by identity with each widget. The area-code test
        // stands alone, the back, login, next, code, agreement and eye cases form one else-if
        // chain, and the WeChat, QQ and Weibo tests are separate ifs after it. A click matching
        // none of them does nothing.
        @Override
        public void onClick(View v) {
            if (v == areaCodeLayout){
                //打开国家地区区号选择页面
                ChooseCountryAreaCodePage page = new ChooseCountryAreaCodePage(getContext());
                page.setCountryAreaCodeListener(new ChooseCountryAreaCodePage.OnCountryAreaCodeListener() {
                    @Override
                    public void onCountryAreaCodeSelected(String countryName, String areaCode) {
                        // The chosen code replaces the label. Both requests strip any "+" from it
                        // and send it as zone_num, and the already-registered dialogs pass it
                        // unchanged to the login page.
                        areaCodeText.setText("" + areaCode);
                    }
                });
                CommunityLayout.instance.showPopupWithAnimId(page,3);

                CircleShenCeStat.trackEventRes(R.string.注册登录_注册登录_注册页面_点击选择国家地区);
            }
            
            // Delegates to the host activity's back handling rather than hiding this popup
            // directly.
            if (v == backButton) {
                ((Activity) getContext()).onBackPressed();
            }else if (v == loginLink) {
                TongJi.trackEventById(R.integer.注册页_点击美人通行证登录);
                // There are three outcomes. Opened from login: just hide this page. Otherwise,
                // when not in share mode: open the login page with the listener, mark it as opened
                // from register, and show it over this one. In share mode: hide this page only.
                if(isOpenByLogin){
                    CommunityLayout.instance.hidePopup(RegisterPage.this);
                }else{
                    if (!isShare) {
                        IPage page = PageLoader.createPage(1280003, getContext());
                        page.callMethod("setOnLoginListener", loginListener);
                        page.callMethod("allowOnback");
                        page.callMethod("setIsOpenByRegister", true);
                        CommunityLayout.instance.showPopupWithAnimId(page, 1);
                    } else {
                        CommunityLayout.instance.hidePopup(RegisterPage.this);
                    }
                }
            } else if (v == nextButton) {
                // While a registration is in flight the loading icon is visible, so extra taps are
                // ignored instead of starting a second request.
                if (loadingIcon.getVisibility() == View.VISIBLE) {
                    return;
                }
                // Trims the phone and removes inner spaces, so " 138 0000 " becomes "1380000". The
                // same cleaned value is sent to the server.
                String phone = phoneInput.getText().toString().trim().replace(" ", "");
                // Only a completely empty form gets the vibration and the generic tip. Otherwise
                // each field is checked in turn, phone first, so the first empty one gets its own
                // tip. A phone field holding only spaces passes the flag but fails the length
                // check on the cleaned value.
                if (phoneFilled == false && codeFilled == false && passwordFilled == false){
                    //震动一下
                    Utils.vibrate2(400, pageContext);
                    DialogUtils.showTips(getContext(), "是不是忘记填写这里的信息了", 0, 0);
                    return;
                } else if (phone.length() == 0) {
                    DialogUtils.showTips(getContext(), "请正确填写手机号码", 0, 0);
                    return;
                }
                // The code and password are read without trimming, so spaces inside a password are
                // sent as typed.
                String verifyCode = codeInput.getText().toString();
                if (TextUtils.isEmpty(verifyCode)) {
                    DialogUtils.showTips(getContext(), "请填写验证码", 0, 0);
                    return;
                }
                String password = passwordInput.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    DialogUtils.showTips(getContext(), "请填写密码", 0, 0);
                    return;
                }
                registerAccount("mobile", phone, password, verifyCode);
            }else if (v == getCodeButton) {
                // When the flag is false, for example during a request or the countdown, the tap
                // is ignored with no message.
                if (codeButtonEnabled) {
                    String phone = phoneInput.getText().toString().trim().replace(" ", "");
                    if (phone.length() == 0) {
                        DialogUtils.showTips(getContext(), "请正确填写手机号码", 0, 0);
                        return;
                    }
                    // The flag is cleared before the request thread starts. requestVerifyCode's
                    // callback is the only place that sets it back on a failed request.
                    codeButtonEnabled = false;
                    requestVerifyCode(phone);

                    CircleShenCeStat.trackEventRes(R.string.注册登录_注册登录_注册页面_点击获取验证码);
                }
            }else if (v == agreementLink) {
                CircleShenCeStat.trackEventRes(R.string.注册登录_注册登录_注册页面_点击在一起用户协议);

                Utils.hideKeyboard((Activity) getContext());

                //打开网页
                Link link = new Link();
                // The agreement URL is built from the two entries of
                // ServiceUtils.circleProtocolEndpoint with an empty JSON parameter object. It
                // opens as an inner web link, with the same URL repeated under the "request"
                // parameter.
                link.url = ServiceUtils.buildGetUrl(ServiceUtils.circleProtocolEndpoint[0], new JSONObject(), ServiceUtils.circleProtocolEndpoint[1]);
                link.type = "inner_web";
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("request", link.url);
                link.params = params;
                CommunityLayout.instance.openLink(link);
            }else if (v == showPasswordButton) {//点击显示明文
                // Revealing the password uses HideReturnsTransformationMethod, which shows the
                // characters, and masking goes back to the password transformation. The icon and
                // statistics event follow the same branch.
                if(passwordVisible){
                    CircleShenCeStat.trackEventRes(R.string.注册登录_注册登录_注册页面_点击显示密码明文);

                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showPasswordButton.setImageResource(R.drawable.login_has_shwoed_pass);
                }else {//点击显示密文
                    CircleShenCeStat.trackEventRes(R.string.注册登录_注册登录_注册页面_点击显示密码密文);


                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showPasswordButton.setImageResource(R.drawable.login_shwo_pass_icon);
                }
                passwordVisible = !passwordVisible;
                passwordInput.postInvalidate();
                // Changing the transformation method can move the cursor, so it is put back at the
                // end of the text, for example at position 8 for an eight-character password.
                CharSequence charSequence = passwordInput.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }

            
            // The install check returns before any dialog or flag is set. The bind listener is
            // registered before login starts, so the callback cannot arrive before it is in place.
            if (v == weixinButton) {
                if (!wxApi.isWXAppInstalled()) {
                    DialogUtils.showTips(pageContext, "没有安装微信客户端", 0, 0);
                    return;
                }
                shareCore.setWeiXinBindListener(new ShareCore.OnWeiXinBindListener() {
                    @Override
                    public void onWeiXinBindFailed(int type) {

                    }

                    @Override
                    public void onWeiXinBindSuccess(final PageDataInfo.WXLoginInfo info) {
                        // setinfo updates dialogs and pages, so the callback's result is posted
                        // through the handler and runs on the handler's thread, whichever thread
                        // delivered it.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setinfo(info);
                            }
                        });
                    }
                });
                // The dialog can be cancelled. The failure callback is empty, so after a failed
                // bind the dialog stays up until the user cancels it or onStop dismisses it.
                loadingDialog = new ProgressDialog(getContext());
                loadingDialog.setMessage("正在加载微信授权登录页...");
                loadingDialog.setCancelable(true);
                loadingDialog.show();
                bindPending = true;
                shareCore.loginWithWeiXin(wxApi);
            }
            // Same flow as WeChat, except that loginWithQQ is called before the loading dialog is
            // created and shown.
            if (v == qqButton) {
                if (!shareCore.isQQInstalled(pageContext)) {
                    DialogUtils.showTips(pageContext, "没有安装QQ客户端", 0, 0);
                    return;
                }
                shareCore.setQQBindListener(new ShareCore.OnQQBindListener() {
                    @Override
                    public void onQQBindFailed(int type) {

                    }

                    @Override
                    public void onQQBindSuccess(final PageDataInfo.WXLoginInfo info) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setinfo(info);
                            }
                        });
                    }
                });
                shareCore.loginWithQQ();
                loadingDialog = new ProgressDialog(getContext());
                loadingDialog.setMessage("正在加载QQ授权登录页...");
                loadingDialog.setCancelable(true);
                loadingDialog.show();
                bindPending = true;
            }
            if (v == weiboButton) {
                // Weibo has no install check. The dialog is shown and the flag set before the
                // listener is registered and the login starts.
                loadingDialog = new ProgressDialog(getContext());
                loadingDialog.setMessage("正在加载新浪微博授权登录页...");
                loadingDialog.setCancelable(true);
                loadingDialog.show();
                bindPending = true;
                shareCore.setOnBindListener(new ShareCore.OnBindListener() {
                    @Override
                    public void onBindCancel(int type) {

                    }

                    @Override
                    public void onBindSuccess(final int platform, final String uid, final String accessToken, String nickName, String iconUrl, String country, String province) {

                        // 2 表示新浪微博
                        if (platform == 2) {
                            Log.d("cgfstag", "sina uid" + uid);
                            Log.d("cgfstag", "sina token received");

                            // Any earlier Weibo progress dialog is dismissed before a new one is
                            // shown, so repeated binds do not stack dialogs.
                            if (sinaProgressDialog != null) {
                                sinaProgressDialog.dismiss();
                                sinaProgressDialog = null;
                            }
                            sinaProgressDialog = ProgressDialog.show(getContext(), "", "正在登录...");
                            sinaProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            sinaProgressDialog.show();

                            // The Weibo uid and access token are exchanged with the server on a
                            // background thread, since loginWithSina blocks. Its result, null
                            // included, is posted back to setinfo, which reports a null result as
                            // a network error and dismisses loadingDialog.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    final PageDataInfo.WXLoginInfo info;
                                    JSONObject object = new JSONObject();
                                    try {
                                        object.put("openid", uid);
                                        object.put("access_token", accessToken);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    info = ServiceUtils.loginWithSina(object);

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (sinaProgressDialog != null) {
                                                sinaProgressDialog.dismiss();
                                                sinaProgressDialog = null;
                                            }
                                            TongJi.trackEventById(R.integer.登录页_微博登录);

                                            setinfo(info);

                                            // The login type is set after setinfo, which has
                                            // already saved once, so a second save is needed to
                                            // persist it. The listener's success callback inside
                                            // setinfo runs before this value is set.
                                            Configure.setLoginType("4");
                                            Configure.saveConfig(getContext());
                                        }
                                    });
                                }
                            }).start();
                        }
                    }
                });

                shareCore.loginWithWeibo();
            }
        }
    };
    /**
     * Hides the button text and spins the loading icon. The visible icon is what blocks further
     * next button clicks until hideLoading runs.
     */
    private void showLoading(){
        nextButtonText.setVisibility(View.GONE);
        loadingIcon.setVisibility(View.VISIBLE);
        if(loadingIcon != null){
            loadingIcon.startAnimation(rotateAnimation);
        }
    }
    /**
     * Reverses showLoading. The registration callback calls it before looking at the result, so
     * the button comes back on success, failure and network error alike.
     */
    private void hideLoading(){
        loadingIcon.clearAnimation();
        loadingIcon.setVisibility(View.GONE);
        nextButtonText.setVisibility(View.VISIBLE);

        if(rotateAnimation != null){
            rotateAnimation.cancel();
        }
    }
    /**
     * 重新注册
     */
    private void retryRegister(int registerTryTime){
        // Resubmits using the mobileNumber, password and verifyCode fields rather than the current
        // text in the inputs. The retry count argument is not used.
        registerAccount("mobile", mobileNumber, password, verifyCode);
    }

    /**
     * Holds the Weibo "logging in" dialog between the bind callback and the posted result, so each
     * side can dismiss it.
     */
    private ProgressDialog sinaProgressDialog;


    /**
     * 请求验证码
     *
     * @param phone 手机号
     */
    private void requestVerifyCode(final String phone) {
        // The label tells a first request from a repeat. The initial prompt records the
        // first-request event; any other label, such as "重新获取" after a failure, records the retry
        // event.
        if("获取验证码".equals(getCodeButton.getText())){
            TongJi.trackEventById(R.integer.注册页_点击获取验证码);
        }else{
            TongJi.trackEventById(R.integer.注册页_点击重新获取);
        }
        //===修改显示文本为正在获取===//
            getCodeButton.setText("正在获取...");
        // Sends the phone and the area code with its "+" removed, for example "86", on a
        // background thread, because sendPhoneVerifyCode blocks. The result is posted back through
        // the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("phone", phone);
                    jsonObject.put("zone_num", areaCodeText.getText().toString().replace("+",""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final PageDataInfo.ResultMessage resultMessage = ServiceUtils.sendPhoneVerifyCode(jsonObject);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Error code 0 is success and shows the server text, or a default, as a
                        // tip. Code 10010 opens the already-registered dialog. Any other code
                        // shows the server error text, or the default failure text. A null result
                        // is a network error.
                        if (resultMessage != null) {
                            String message = "获取验证码失败";
                            if (resultMessage.errorCode == 0) {
                                //验证码返回成功
                                if (resultMessage.errorMsg != null && resultMessage.errorMsg.length() > 0) {
                                    message = resultMessage.errorMsg;
                                } else {
                                    message = "验证码发送成功";
                                }
                                DialogUtils.showTips(getContext(), message, 0, 1);
                            } else if (resultMessage.errorCode == 10010) {
                                //这个号码已经注册过了 错误码
                                Utils.hideKeyboard((Activity) getContext());

                                if (resultMessage.errorMsg != null && resultMessage.errorMsg.length() > 0) {
                                    // Literal backslash-n pairs in the server message are turned
                                    // into real line breaks, so "a\\nb" is shown on two lines.
                                    message = resultMessage.errorMsg.replace("\\n","\n");
                                } else {
                                    message = "这个号码已经注册过了你可以选择";
                                }
                                // The confirm button opens the login page prefilled with the raw
                                // phone text and the area code including its "+". It then hides
                                // this page and dismisses the dialog. Cancel only dismisses the
                                // dialog.
                                final CustomGenericDialog dialog = new CustomGenericDialog(pageContext);
                                dialog.setTitleAndMessage("", 15, message,15);
                                dialog.setConfirmButton("直接登录", new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //手机号已被注册-弹出框-点击直接登录   次数
                                        TongJi.trackEventById(R.integer.注册页_弹出账号已注册提醒弹框_点击直接登录);

                                        String phone = "";
                                        // Unlike the value sent in the request, this phone text is
                                        // not trimmed or stripped of spaces.
                                        phone = phoneInput.getText().toString();
                                        String areaCode = areaCodeText.getText().toString();
                                        IPage page = PageLoader.createPage(1280003, getContext());
                                        page.callMethod("setOnLoginListener", loginListener);
                                        page.callMethod("allowOnback");
                                        page.callMethod("setPhoneNum", phone,areaCode);
                                        CommunityLayout.instance.showPopupWithAnimId(page, 1);

                                        CommunityLayout.instance.hidePopup(RegisterPage.this);
                                        dialog.dismiss();

                                    }
                                });
                                dialog.setCancelButton(getContext().getString(R.string.cancel), new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                                dialog.show();

                            } else {
                                if (resultMessage.errorMsg != null && resultMessage.errorMsg.length() > 0) {
                                    message = resultMessage.errorMsg;
                                }
                                DialogUtils.showTips(getContext(), message, 0, 0);
                            }
                        } else {
                            DialogUtils.showTips(getContext(), "获取验证码失败，网络异常", 0, 0);
                        }

                        // The countdown starts only on error code 0. Every other result, the
                        // already-registered case included, switches the label to "重新获取" and
                        // re-enables the button right away.
                        if (resultMessage != null && resultMessage.errorCode == 0){
                            codeCountDown.start();
                        }else {
                            getCodeButton.setText("重新获取");
                            codeButtonEnabled = true;
                        }


                    }
                });
            }
        }).start();
    }

    /**
     * 注册
     *
     * @param accountType 注册类型
     * @param account     账号（手机号）
     * @param password    密码
     * @param verifyCode  手机验证码
     */
    private void registerAccount(final String accountType, final String account, final String password, final String verifyCode) {
        //请求之前，隐藏“下一步”文字，显示加载图标
        showLoading();
        // Runs the blocking register call on a background thread with the registration type,
        // phone, code, password and area code without its "+". The loading state started above
        // ends in the posted callback.
        new Thread(new Runnable() {
            @Override
            public void run() {

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("reg_type", accountType);
                    jsonObject.put("mobile", account);
                    jsonObject.put("verify_code", verifyCode);
                    jsonObject.put("pwd", password);
                    jsonObject.put("zone_num", areaCodeText.getText().toString().replace("+",""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final PageDataInfo.LoginInfo info = ServiceUtils.register(jsonObject);
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        //请求返回后，加载图标消失，“下一步”文字还原
                        hideLoading();

                        if (info != null) {
                            String message = "注册失败";
                            // Success requires error code 0 and non-empty userId, nickName and
                            // sessionId. If any of these is missing, the generic "注册失败" text is
                            // used unless the response carries its own message.
                            if (info.errorCode == 0 && info.userId != null && info.userId.length() > 0 &&
                                    info.nickName != null && info.nickName.length() > 0 &&
                                    info.sessionId != null && info.sessionId.length() > 0) {
                                //注册成功
                                CircleShenCeStat.trackEventRes(R.string.注册登录_注册登录_注册页面_点击下一步);


                                // Stored on the page so that openNextStep, called at the end of
                                // this branch, can pass it to the next page.
                                RegisterPage.this.userId = info.userId;
                                //保存本地登录信息 进行登录
                                Configure.setUid(info.userId);
                                Configure.setToken(info.nickName);
                                Configure.setRefreshToken(info.sessionId);
                                // Null fallbacks are written back into the response: avatar and
                                // phone become "", and token falls back to the user id. For
                                // example, a null token with userId "123" stores nick "123".
                                if(info.avatar == null){info.avatar = "";}
                                Configure.setTokenExpireIn(info.avatar);
                                if(info.token == null){info.token = info.userId;}
                                Configure.setNick(info.token);
                                if(info.phone == null){info.phone = "";}
                                Configure.setIcon(info.phone);
                                Configure.setSex(info.email);
                                // The login phone is the account string that was submitted, not a
                                // value from the response.
                                Configure.setLoginPhone(account);
                                Configure.setMainPage(info.tipText==null?"":info.tipText);
                                Configure.setZoneNum(info.guideUrl);
                                Configure.setUserSig(info.channel);
                                Configure.setAccountType(info.imei);
                                Configure.setAppId(info.region);
                                Configure.setAppId3rd(info.loginType);

                                // getUserInfo starts its own thread and saves Configure again when
                                // it finishes. The save that follows here persists the
                                // registration fields without waiting for it.
                                CommunityLayout.instance.sendCallbackMessage(info.userId);
                                getUserInfo();
                                Configure.saveConfig(getContext());
                                openNextStep();
                            } else if (info.errorCode == 10007) {//这个号码已经注册过了
                                // This branch shows a fixed already-registered message, unlike the
                                // code-request path, which uses the server's text. Its confirm
                                // button opens the prefilled login page in the same way.
                                Utils.hideKeyboard((Activity) getContext());

                                final CustomGenericDialog dialog = new CustomGenericDialog(pageContext);
                                dialog.setTitleAndMessage("", 16, "这个号码已经注册过了你可以选择",16);
                                dialog.setConfirmButton("登录", new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String phone = "";
                                        phone = phoneInput.getText().toString();
                                        String areaCode = areaCodeText.getText().toString();
                                        IPage page = PageLoader.createPage(1280003, getContext());
                                        page.callMethod("setOnLoginListener", loginListener);
                                        page.callMethod("allowOnback");
                                        page.callMethod("setPhoneNum", phone,areaCode);
                                        CommunityLayout.instance.showPopupWithAnimId(page, 1);

                                        CommunityLayout.instance.hidePopup(RegisterPage.this);
                                        dialog.dismiss();

                                    }
                                });
                                dialog.setCancelButton(getContext().getString(R.string.cancel), new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();

                                    }
                                });

                                dialog.show();



                            } else {
                                // Any other error code shows the server's error text, or falls
                                // back to "注册失败".
                                if (info.errorMsg != null && info.errorMsg.length() > 0) {
                                    message = info.errorMsg;
                                }
                                DialogUtils.showTips(getContext(), message, 0, 0);

                            }
                        } else {
                            // A null response is reported as a network error. The loading state
                            // has already been cleared above.
                            DialogUtils.showTips(getContext(), "注册失败，网络异常", 0, 0);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 补充用户信息
     */
    private void getUserInfo() {

        // Fetches extra account data with an empty request on a background thread. It copies each
        // non-empty field into its Configure setter and saves through CommunityLayout.appContext
        // rather than the page context.
        new Thread(new Runnable() {
            @Override
            public void run() {

                JSONObject jsonObject = new JSONObject();

                final PageDataInfo.TongjiUserInfo tongjiUserInfo = ServiceUtils.getTongjiUserInfo(jsonObject);

                if (tongjiUserInfo != null) {
                    if (!TextUtils.isEmpty(tongjiUserInfo.userId)) {
                        // The userId must parse as an int for Integer.valueOf to accept it.
                        Configure.setUiId(Integer.valueOf(tongjiUserInfo.userId));
                    }
                    if (!TextUtils.isEmpty(tongjiUserInfo.userName)) {
                        Configure.setSex(tongjiUserInfo.userName);
                    }
                    if (!TextUtils.isEmpty(tongjiUserInfo.avatarUrl)) {
                        Configure.setBirthdayYear(tongjiUserInfo.avatarUrl);
                    }
                    if (!TextUtils.isEmpty(tongjiUserInfo.city)) {
                        Configure.setBirthdayMouth(tongjiUserInfo.city);
                    }
                    if (!TextUtils.isEmpty(tongjiUserInfo.age)) {
                        Configure.setBirthdayDay(tongjiUserInfo.age);
                    }
                    if (!TextUtils.isEmpty(tongjiUserInfo.phone)) {
                        Configure.setLoginPhone(tongjiUserInfo.phone);
                    }
                    if (!TextUtils.isEmpty(tongjiUserInfo.email)) {
                        Configure.setZoneNum(tongjiUserInfo.email);
                    }
                    if (!TextUtils.isEmpty(tongjiUserInfo.address)) {
                        // The value is parsed as a long, multiplied by 1000 and stored as a
                        // string, so "120" becomes "120000".
                        Configure.setRegisterTime((Long.valueOf(tongjiUserInfo.address)*1000)+"");
                    }

                    Configure.saveConfig(CommunityLayout.appContext);
                }

            }
        }).start();

    }


    @Override
    public boolean onBack() {
        return super.onBack();
    }

    /**
     * The listener is passed on to every follow-up and login page this page opens, and setinfo
     * calls it directly when no further page is needed.
     */
    public void setOnLoginListener(OnLoginListener onLoginListener) {
        this.loginListener = onLoginListener;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        // Activity results are forwarded to shareCore, which the QQ and Weibo authorisations
        // started from this page use to return their result.
        if (shareCore != null) {
            shareCore.onActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onClose() {
        // On close the keyboard is hidden and the countdown is cancelled, so no further tick
        // rewrites the code button label. The spinner and the progress dialog are also stopped.
        // Only this page's bitmap reference is dropped; the shared cache in CommunityLayout keeps
        // the blurred bitmap for the next page.
        super.onClose();
        Utils.hideKeyboard((Activity) getContext());
        codeCountDown.cancel();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if(rotateAnimation != null){
            rotateAnimation.cancel();
        }
        if(backgroundBitmap != null){
            backgroundBitmap = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        // When the activity stops, for example while an external authorisation screen is in front,
        // a pending bind's loading dialog is dismissed once and the flag is cleared. Without a
        // pending bind the dialog is left alone.
        if(loadingDialog != null){
            if(bindPending){
                loadingDialog.dismiss();
                bindPending = false;
            }
        }
        super.onStop();
    }

}
