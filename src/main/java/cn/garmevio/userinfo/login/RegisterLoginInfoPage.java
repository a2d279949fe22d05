/*
 * Runs the registration step in which a user who has already supplied a phone number and
 * verification code picks an avatar, a nickname and a password. Choosing an avatar opens the photo
 * picker and then the crop page. The cropped path comes back through backClickListener, which
 * starts a worker thread. That thread registers the account once, keeps userId and the three token
 * strings in fields, and uploads the image. Upload results are posted to mainHandler, which shows
 * the uploaded URL in the avatar. The finish button validates the form and, after a successful
 * upload, submits nickname, password and avatar URL; on success the session is saved to Configure
 * and the page closes itself.
 */
package cn.garmevio.userinfo.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.api.jane.login.LoginBiz;
import cn.garmevio.api.jane.login.entity.LoginInfo;
import cn.garmevio.api.jane.login.hangzhou.CallbackListenerProxy;
import cn.garmevio.api.jane.v1.BaseResponseInfo;
import cn.garmevio.api.jane.v1.RequestCallback;
import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.config.Configure;
import cn.garmevio.config.FrescoConfig;
import cn.garmevio.config.ImageLoaderConfig;
import cn.garmevio.dockingHangzhou.MissionHelper;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.anim.SlibTransAnimation;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.common.util.UtilsIni;
import cn.garmevio.jane.common.widget.EditTextWithDel;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.common.widget.PasswordEditText;
import cn.garmevio.jane.event.MissionHallLoginEvent;
import cn.garmevio.jane.toolbox.FrescoLoader;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.simplepage.SimpleRelativeLayoutPage;
import cn.garmevio.photopicker.PhotoPickerPage;
import cn.garmevio.photopicker.info.CameraInfo;
import cn.garmevio.photopicker.pickerinterface.OnNextBtnClickListener;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.userinfo.EditHeadIconImgPage;
import cn.garmevio.userinfo.OnBackClickListener;
import cn.garmevio.userinfo.UserIntegralManager;
import cn.garmevio.widget.CustomDialog;
import cn.garmevio.widget.LoadingDialog;

import com.elnenor.beautyaccount.CallbackListener;
import com.elnenor.beautyaccount.HttpRequest;
import com.elnenor.beautyaccount.LoginConstant;
import com.elnenor.beautyaccount.RequestParam;
import com.elnenor.beautyaccount.firstopenapp.FirstOpenAppStaManager;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.List;

import okhttp3.MultipartBody;

import org.greenrobot.eventbus.EventBus;

/**
 * Overlay page hosted by MainActivity. The worker thread and the upload callback touch views only
 * through mainHandler; listeners run their view work directly.
 */
public class RegisterLoginInfoPage extends SimpleRelativeLayoutPage {

    private final String TAG = "RegisterLoginInfoPage";

    /**
     * Caller's bitmap, used as the page background and copied for each dialog and child page. The
     * back button or onClose recycles it and sets it to null; after that the copy expressions pass
     * null instead.
     */
    private Bitmap backgroundBitmap;

    /**
     * Header height scaled by UtilsIni from a design value of 74.
     */
    private int headerHeight = UtilsIni.scaleHeight(74);
    private RelativeLayout headerLayout;
    private ImageView backButton;
    private LinearLayout headContainer;
    private FrameLayout headFrame;
    private SimpleDraweeView headIcon;
    private ImageView headLoading;
    private TextView headLabel;
    private LinearLayout formLayout;
    private RelativeLayout nickRow;
    private ImageView nickIcon;
    private EditTextWithDel nickInput;
    private ImageView nickLine;
    private RelativeLayout passwordRow;
    private ImageView passwordIcon;
    private PasswordEditText passwordInput;
    private ImageView passwordLine;
    private TextView registerButton;
    /**
     * Side of the square avatar frame: 80 converted by Utils.toPixel.
     */
    private int headIconSize = Utils.toPixel(80);
    /**
     * Defaults to 86; setPhoneNumAndVerityCode replaces it only with a non-empty value.
     */
    public String areaCode = "86";
    /**
     * Phone number and verification code are read by registerAccount when the crop page returns,
     * so they have to be set before the user picks an avatar.
     */
    public String phoneNumber;
    public String verifyCode;
    public String extraInfo;
    public String extraParam;
    public String extraValue;
    /**
     * Non-null only while a registerUserInfo request is pending; dismissed and cleared when the
     * response arrives or when a new submit starts.
     */
    private LoadingDialog loadingDialog;
    private Drawable buttonBg;
    private Drawable buttonBgHover;
    /**
     * 使用哪个模式选择的图片
     */
    private int headIconMode = -1;
    private Context context;
    /**
     * Only when a listener is set are LoginRouter.refreshUserInfo and onLoginSuccess called after
     * a successful registration.
     */
    private OnLoginListener loginListener;

    /**
     * The background is stored before initViews runs, because initViews reads it to set the page
     * background. The screen view is tracked once per page instance.
     */
    public RegisterLoginInfoPage(Context context, Bitmap background) {
        super(context);
        this.backgroundBitmap = background;
        this.context = context;
        TongJi.godpolicy.trackScreenView(R.string.页面_注册_注册页_注册信息, context);
        initViews();
    }

    /**
     * 初始化界面
     */
    @SuppressLint("ResourceType")
    public void initViews() {
        // 设置背景
        if (backgroundBitmap != null) {
            // Wraps the caller's bitmap itself rather than a copy, unlike the dialogs and child
            // pages further down.
            BitmapDrawable background = new BitmapDrawable(backgroundBitmap);
            setBackgroundDrawable(background);
        }

        // 顶部背景
        RelativeLayout.LayoutParams headerLp = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        headerLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        headerLayout = new RelativeLayout(getContext());
        headerLayout.setId(R.id.register_logininfo_page_header_layout_id);
        addView(headerLayout, headerLp);

        // 返回按钮
        backButton = new ImageView(getContext());
        backButton.setImageResource(R.drawable.home_login_page_back_normal);
        LayoutParams backLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backLp.addRule(RelativeLayout.CENTER_VERTICAL);
        backLp.leftMargin = ShareData.scaleWidth(10);
        backButton.setLayoutParams(backLp);
        // Both listeners are attached: the touch listener only changes opacity, and the debounced
        // click listener performs the action.
        backButton.setOnClickListener(clickListener);
        backButton.setOnTouchListener(touchListener);
        headerLayout.addView(backButton);

        // 头像布局
        RelativeLayout.LayoutParams headContainerLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        headContainerLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        headContainerLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        headContainerLp.topMargin = UtilsIni.scaleSize(140);
        headContainer = new LinearLayout(getContext());
        // This id is what formLayout's BELOW rule refers to, so the form sits under the avatar
        // block.
        headContainer.setId(R.id.register_logininfo_page_head_container_id);
        headContainer.setOrientation(LinearLayout.VERTICAL);
        headContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(headContainer, headContainerLp);

        // 头像控件
        LinearLayout.LayoutParams headFrameLp = new LinearLayout.LayoutParams(headIconSize, headIconSize);
        headFrame = new FrameLayout(getContext());
        headContainer.addView(headFrame, headFrameLp);
        FrameLayout.LayoutParams h1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        headIcon = new SimpleDraweeView(getContext());
        headIcon.setOnClickListener(clickListener);
        headIcon.setHierarchy(FrescoConfig.buildDefaultHierarchy(getResources()));
        // The default picture stays until setAvatar loads the uploaded URL.
        FrescoConfig.setImageFromScheme(headIcon, FrescoLoader.Scheme.DRAWABLE, R.drawable.login_user_default_pic);
        headIcon.setOnTouchListener(touchListener);
        headFrame.addView(headIcon, h1);

        FrameLayout.LayoutParams h2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        headLoading = new ImageView(getContext());
        // Spinner added after headIcon in the same FrameLayout, so it draws on top of the avatar.
        // It stays hidden until registerAccount shows it.
        headLoading.setVisibility(View.GONE);
        headLoading.setImageResource(R.drawable.home_login_page_register_head_loading);
        headFrame.addView(headLoading, h2);

        LinearLayout.LayoutParams headLabelLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        headLabelLp.topMargin = UtilsIni.scaleSize(15);
        headLabel = new TextView(getContext());
        headLabel.setGravity(Gravity.CENTER);
        headLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // ARGB white with alpha 0x7f (127 of 255), so about half transparent; the hints use the
        // same colour.
        headLabel.setTextColor(0x7fffffff);
        headLabel.setText(R.string.registerlogininfopage_headphoto);
        headContainer.addView(headLabel, headLabelLp);

        // 用户名和密码
        RelativeLayout.LayoutParams formLayoutLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        formLayoutLp.leftMargin = UtilsIni.scaleSize(71);
        formLayoutLp.rightMargin = UtilsIni.scaleSize(71);
        // Places the form under the avatar block through the id set on headContainer.
        formLayoutLp.addRule(RelativeLayout.BELOW, R.id.register_logininfo_page_head_container_id);
        formLayoutLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        formLayoutLp.topMargin = UtilsIni.scaleSize(47);
        formLayout = new LinearLayout(getContext());
        formLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        formLayout.setOrientation(LinearLayout.VERTICAL);
        addView(formLayout, formLayoutLp);


        LinearLayout.LayoutParams nickRowLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UtilsIni.scaleSize(100));
        nickRow = new RelativeLayout(getContext());
        formLayout.addView(nickRow, nickRowLp);

        RelativeLayout.LayoutParams nickIconLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        nickIcon = new ImageView(getContext());
        nickIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        nickIcon.setImageResource(R.drawable.register_logininfo_page_nick_name);
        nickRow.addView(nickIcon, nickIconLp);
        // The icon needs an id before the RIGHT_OF rule below reads it. Ids 1000 and 1001 sit in
        // different RelativeLayouts, so the two rules do not clash.
        nickIcon.setId(1000);

        RelativeLayout.LayoutParams nickInputLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        nickInputLp.addRule(RelativeLayout.RIGHT_OF, nickIcon.getId());
        nickInputLp.leftMargin = UtilsIni.scaleSize(60);
        nickInput = new EditTextWithDel(getContext(), -1, R.drawable.home_login_page_edit_delete);
        nickInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        nickInput.setBackgroundColor(Color.TRANSPARENT);
        nickInput.setPadding(0, 0, UtilsIni.scaleSize(5), 0);
        nickInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
        nickInput.setTextColor(getContext().getResources().getColor(android.R.color.white));
        nickInput.setHintTextColor(0x7fffffff);
        nickInput.setHint(R.string.registerlogininfopage_nickname);
        nickInput.setSingleLine();
        nickInput.setInputType(InputType.TYPE_CLASS_TEXT);
        nickInput.setCursorDrawable(R.drawable.color_cursor);
        // Blank characters are rejected and at most 16 characters accepted. Violations are
        // reported to the OnLimitListener below.
        nickInput.setAllowBlank(false);
        nickInput.setMaxLengthLimit(16);
        nickInput.setOnLimitListener(new EditTextWithDel.OnLimitListener() {
            @Override
            public void onLimit(int what, String time) {
                // Code 1 shows the no-space message and code 2 the 16-character rule message. Any
                // other code is ignored.
                if (what == 1) {
                    // 不能输入空格
                    Toast.makeText(getContext(), ChangeLanguageHelper.getString(R.string.registerlogininfopage_nickname_space), Toast.LENGTH_SHORT).show();
                } else if (what == 2) {
                    // 备注：不超过16个字母、汉字、数字
                    Toast.makeText(getContext(), ChangeLanguageHelper.getString(R.string.registerlogininfopage_nickname_rule), Toast.LENGTH_SHORT).show();
                }
            }
        });
        nickInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Removes the compound drawables, including the delete icon, when focus is lost
                // and restores them through setDrawable on focus. As a result the clear icon shows
                // only in the focused field.
                if (hasFocus == false) {
                    if (v instanceof EditTextWithDel) {
                        ((EditTextWithDel) v).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                } else {
                    if (v instanceof EditTextWithDel) {
                        ((EditTextWithDel) v).setDrawable();
                    }
                }
            }
        });
        nickRow.addView(nickInput, nickInputLp);

        RelativeLayout.LayoutParams nickLineLp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        nickLineLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        nickLine = new ImageView(getContext());
        nickLine.setScaleType(ImageView.ScaleType.FIT_XY);
        nickLine.setImageResource(R.drawable.login_edit_bottom_line);
        nickRow.addView(nickLine, nickLineLp);

        LinearLayout.LayoutParams passwordRowLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UtilsIni.scaleSize(100));
        passwordRow = new RelativeLayout(getContext());
        formLayout.addView(passwordRow, passwordRowLp);

        RelativeLayout.LayoutParams passwordIconLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        passwordIcon = new ImageView(getContext());
        passwordIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        passwordIcon.setImageResource(R.drawable.home_login_page_edit_password);
        passwordRow.addView(passwordIcon, passwordIconLp);
        passwordIcon.setId(1001);

        RelativeLayout.LayoutParams passwordInputLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        passwordInputLp.addRule(RelativeLayout.RIGHT_OF, passwordIcon.getId());
        passwordInputLp.leftMargin = UtilsIni.scaleSize(60);
        passwordInput = new PasswordEditText(getContext(), R.drawable.home_login_page_password_show, R.drawable.home_login_page_password_hide);
        passwordInput.setPadding(0, 0, UtilsIni.scaleSize(30), 0);
        passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
        passwordInput.setTextColor(getContext().getResources().getColor(android.R.color.white));
        passwordInput.setHintTextColor(0x7fffffff);
        passwordInput.setHint(R.string.homeloginpage_password);
        passwordInput.setCursorDrawable(R.drawable.color_cursor);
        passwordRow.addView(passwordInput, passwordInputLp);
        // The 20-character cap matches the upper bound checked in checkInput.
        passwordInput.setMaxLengthLimit(20);
        passwordInput.addTextChangedListener(null);
        passwordInput.setOnLimitListener(new PasswordEditText.OnLimitListener() {
            @Override
            public void onLimit(int what, String time) {
                // Only code 2 is handled. The keyboard is hidden, then a dialog over a copy of the
                // background states the 8–20 range.
                if (what == 2) {
                    Utils.hideSoftInput(getContext(), getApplicationWindowToken());
                    Bitmap bitmap = backgroundBitmap != null ? backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true) : null;
                    CustomDialog dialog = new CustomDialog(getContext(), bitmap, "密码长度应为8-20位！", null, "确定", null);
                    MainActivity.instance.showOverlay(dialog);
                }
            }
        });
        RelativeLayout.LayoutParams passwordLineLp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        passwordLineLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        passwordLine = new ImageView(getContext());
        passwordLine.setScaleType(ImageView.ScaleType.FIT_XY);
        passwordLine.setImageResource(R.drawable.login_edit_bottom_line);
        passwordRow.addView(passwordLine, passwordLineLp);

        LinearLayout.LayoutParams registerButtonLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        registerButtonLp.topMargin = UtilsIni.scaleSize(70);
        registerButton = new TextView(getContext());
        registerButton.setGravity(Gravity.CENTER);
        registerButton.setText(R.string.resetpswpage_complete);
        registerButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
        registerButton.setTextColor(0xfff5808e);
        buttonBg = getContext().getResources().getDrawable(R.drawable.login_btn_bg);
        buttonBgHover = getContext().getResources().getDrawable(R.drawable.login_btn_bg_hover);
        // Pressed-state background built from the normal and hover drawables.
        registerButton.setBackgroundDrawable(UtilsIni.createPressedDrawable(getContext(), buttonBg, buttonBgHover));
        registerButton.setOnClickListener(clickListener);
        formLayout.addView(registerButton, registerButtonLp);

        // Page-start statistic; onClose reports the matching page end under the same label.
        ThirdStatistics.onPageStart(context, "设置信息");
    }

    /**
     * 给手机号和验证码赋值
     *
     * @param phoneNum   手机号
     * @param verifyCode 验证码
     * @param areaCode   区号
     */
    public void setPhoneNumAndVerityCode(String phoneNum, String verifyCode, String areaCode) {
        // Stores the values registerAccount later sends to LoginBiz.register.
        this.phoneNumber = phoneNum;
        this.verifyCode = verifyCode;
        // A null or empty area code keeps the current value, 86 by default.
        if (!TextUtils.isEmpty(areaCode))
            this.areaCode = areaCode;
    }

    /**
     * 检查用户输入
     *
     * @return 输入有效并已提交注册时为true
     */
    private boolean checkInput() {
        // 昵称
        String nickname = nickInput.getText().toString().trim();
        // Removes every space, not only those at the ends. For example, " a b " becomes "ab", and
        // "   " becomes empty and triggers the dialog below.
        nickname = nickname.replace(" ", "");
        if (nickname.length() == 0) {
            CustomDialog dialog = new CustomDialog(
                    getContext(),
                    backgroundBitmap != null ? backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true) : null,
                    ChangeLanguageHelper.getString(R.string.registerlogininfopage_nickname_empty),
                    null, ChangeLanguageHelper.getString(R.string.homeloginpage_ok), null);
            MainActivity.instance.showOverlay(dialog);
            // Clears the field so any leftover spaces disappear from view.
            nickInput.setText("");
            return false;
        }

        // 密码
        String password = passwordInput.getText().toString();
        // The password is neither trimmed nor stripped, so spaces count toward its length.
        if (password.length() == 0) {
            CustomDialog dialog = new CustomDialog(
                    getContext(),
                    backgroundBitmap != null ? backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true) : null,
                    ChangeLanguageHelper.getString(R.string.registerlogininfopage_password_empty),
                    null, ChangeLanguageHelper.getString(R.string.homeloginpage_ok), null);
            MainActivity.instance.showOverlay(dialog);
            passwordInput.setText("");
            return false;
        } else if (password.length() < 8 || password.length() > 20) {
            CustomDialog dialog = new CustomDialog(
                    getContext(),
                    backgroundBitmap != null ? backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true) : null,
                    ChangeLanguageHelper.getString(R.string.registerlogininfopage_password_rule),
                    null, ChangeLanguageHelper.getString(R.string.homeloginpage_ok), null);
            MainActivity.instance.showOverlay(dialog);
            return false;
        }

        // 头像
        if (headIconUploaded == false || TextUtils.isEmpty(userId) || TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(refreshToken) || TextUtils.isEmpty(expireTime)) {
            CustomDialog dialog = new CustomDialog(
                    getContext(),
                    backgroundBitmap != null ? backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true) : null,
                    ChangeLanguageHelper.getString(R.string.registerlogininfopage_headphoto_empty),
                    null, ChangeLanguageHelper.getString(R.string.homeloginpage_ok), null);
            MainActivity.instance.showOverlay(dialog);
            return false;
        }

        // 检查网络
        if (NetWorkUtils.isNetworkAvailable(getContext()) == false) {
            ToastUtils.showToast(getContext(), ChangeLanguageHelper.getString(R.string.loginstyle_no_network));
            return false;
        }

        // Sends the server-issued userId from registerAccount, not the phone number.
        registerUserInfo(userId, password, nickname);

        // True only means the request was sent, not that it succeeded. The click handler ignores
        // the result.
        return true;
    }

    /**
     * Dims the back button or the avatar to half opacity on ACTION_DOWN and restores it on
     * ACTION_UP. Returning false leaves the event for the click listener.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (v == backButton) {
                    backButton.setAlpha(0.5f);
                } else if (v == headIcon) {
                    headIcon.setAlpha(0.5f);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (v == backButton) {
                    backButton.setAlpha(1.0f);
                } else if (v == headIcon) {
                    headIcon.setAlpha(1.0f);
                }
            }
            return false;
        }
    };

    /**
     * Recycles only a live bitmap, so null or already recycled input does nothing.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 打开图片选择器
     */
    public void openPhotoPicker() {
        // Shows the picker as an overlay. On confirm it takes the first selected image's path, or
        // null if the list is null or empty, hides the picker and opens the crop page.
        PhotoPickerPage p = new PhotoPickerPage(getContext());
        p.setModel(16730372);
        p.setPageBackground(null);
        p.setOnNextClickListener(new OnNextBtnClickListener() {
            @Override
            public void onNextBtnClick(int index, List<CameraInfo> selectedInfo) {
                String path = null;
                if (selectedInfo != null && selectedInfo.size() > 0) {
                    CameraInfo info = selectedInfo.get(0);
                    path = info.getPath();
                }
                MainActivity.instance.hideOverlay();
                // The crop page gets its own background copy and the current headIconMode. Its
                // result returns through backClickListener.onBackClickWithMessage.
                EditHeadIconImgPage page = new EditHeadIconImgPage(
                        getContext(),
                        path,
                        backgroundBitmap != null ? backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true) : null,
                        headIconMode,
                        backClickListener
                );
                // The crop page is tagged with its class simple name.
                MainActivity.instance.showOverlayWithTag(page, EditHeadIconImgPage.class.getSimpleName());
            }
        });
        MainActivity.instance.showOverlay(p);
    }

    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {

        @Override
        public void onDebouncedClick(View v) {
            if (v == headIcon) {
                // While headIconUploading is set, a new pick is refused with a toast. The flag is
                // cleared only by stopHeadLoading.
                if (headIconUploading) {
                    Toast.makeText(getContext(), ChangeLanguageHelper.getString(R.string.registerlogininfopage_upload_headphoto),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Utils.hideSoftInput(getContext(), getApplicationWindowToken());
                    // Records the avatar mode before opening the picker, because the crop page is
                    // created with this value.
                    headIconMode = EditHeadIconImgPage.MODE_HEAD;
                    openPhotoPicker();
                }
            } else if (v == registerButton) {
                TongJi.godpolicy.trackClickById(R.string.注册_注册页_填写注册信息_完成, context);
                Utils.hideSoftInput(getContext(), getApplicationWindowToken());
                // Validates and, if all checks pass, submits; the boolean result is not used.
                checkInput();
            } else if (v == backButton) {
                // onBackPressed runs before handleBackPending is read. The background is recycled
                // here only if no delayed back is pending at that point; otherwise onClose
                // recycles it.
                MainActivity.instance.onBackPressed();
                TongJi.godpolicy.trackClickById(R.string.注册_注册页_填写注册信息_返回, context);
                if (!handleBackPending) {
                    recycleBackground();
                }
                Utils.hideSoftInput(getContext(), getApplicationWindowToken());
            }
        }
    };

    /**
     * Only onBackClickWithMessage acts. Its string is used as the cropped image path and starts
     * registration plus upload; the other two callbacks do nothing.
     */
    private OnBackClickListener backClickListener = new OnBackClickListener() {

        @Override
        public void onBackClickWithTitle(boolean b, String s, String s1) {

        }

        @Override
        public void onBackClick() {

        }

        @Override
        public void onBackClickWithMessage(boolean b, String s) {
            registerAccount(phoneNumber, verifyCode, areaCode, s);
        }

    };

    /**
     * Cropped file of the last successful upload; onClose deletes it.
     */
    private String headIconTempPath;
    /**
     * Server URL of the uploaded avatar, sent by registerUserInfo and saved to Configure on
     * success.
     */
    private String headIconUrl;
    /**
     * Only ever set to true, so a later failed upload keeps the earlier URL usable for checkInput.
     */
    private boolean headIconUploaded = false;
    /**
     * True from registerAccount until stopHeadLoading; blocks new avatar picks.
     */
    private boolean headIconUploading = false;

    /**
     * The credentials stay empty until LoginBiz.register succeeds. They are written on loginThread
     * and read on the main thread. Empty userId and accessToken are what make registerAccount call
     * register; once they are filled, later avatar picks go straight to upload.
     */
    private String userId = "";
    private String accessToken = "";
    private String refreshToken = "";
    private String expireTime = "";

    /**
     * Delivers work from the worker thread and the upload callbacks to the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Last started worker; onClose interrupts it.
     */
    private Thread loginThread = null;

    /**
     * 注册
     *
     * @param phone     手机号
     * @param code      验证码
     * @param areaCode  区号
     * @param imagePath 头像裁切后的本地地址
     */
    private void registerAccount(String phone, String code, String areaCode, String imagePath) {
        // Set before the thread starts, so a second avatar tap is refused at once.
        headIconUploading = true;
        headLoading.setVisibility(View.VISIBLE);
        // Spins the overlay with a 400 ms period until stopHeadLoading cancels the animation.
        SlibTransAnimation.rotateInfinitely(headLoading, 400L, null);

        loginThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Registers only on the first run; empty userId and accessToken mean no account
                // exists yet.
                if (TextUtils.isEmpty(userId) && TextUtils.isEmpty(accessToken)) {
                    // 1. 注册
                    LoginInfo info = LoginBiz.register(areaCode, phone, code);
                    if (info != null) {
                        PLog.info(TAG, info.toString());
                        // Success needs code 0 and a non-empty user id. The four credential fields
                        // are then copied from the response.
                        if (info.mCode == 0 && !TextUtils.isEmpty(info.mUserId)) {
                            userId = info.mUserId;
                            accessToken = info.mAccessToken;
                            refreshToken = info.mRefreshToken;
                            expireTime = info.mExpireTime;
                        } else {
                            // A refused registration shows the server notice and closes the whole
                            // page.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast(getContext(), info.mNotice);
                                    MainActivity.instance.closeOverlay(RegisterLoginInfoPage.this);
                                }
                            });
                        }
                    } else {
                        // A null result stops the spinner and shows a network error. The page
                        // stays open, so picking an avatar again retries registration.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                stopHeadLoading();
                                ToastUtils.showToast(getContext(), ChangeLanguageHelper.getString(R.string.registerlogininfopage_headphoto_uploadfail_neterror));
                            }
                        });
                    }
                }
                // 2. 上传头像
                if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(accessToken)) {
                    // Reached after a fresh registration, or directly when earlier credentials
                    // exist. A failed registration leaves the fields empty and skips the upload.
                    uploadHeadPic(userId, accessToken, imagePath);
                }
            }
        });
        loginThread.start();
    }

    /**
     * 上传个人头像
     *
     * @param userId           用户Id
     * @param accessToken      接口调用凭证
     * @param headIconTempPath 本地头像裁切路径
     */
    private void uploadHeadPic(String userId, String accessToken, final String headIconTempPath) {
        // userId must be numeric: Long.parseLong throws NumberFormatException otherwise, and this
        // runs on loginThread.
        MultipartBody body = RequestParam.uploadPicParam(Long.parseLong(userId), accessToken, new File(headIconTempPath));
        // The listener is wrapped by CallbackListenerProxy before it is passed to HttpRequest.
        final CallbackListener cb = CallbackListenerProxy.proxy(new CallbackListener() {
            @Override
            public void success(JSONObject result, String code) {
                // A missing or unreadable picUrl, or any exception thrown while handling the
                // success, is treated like a failed upload.
                try {
                    String picUrl = result.getString("picUrl");
                    onHeadUploaded(picUrl, headIconTempPath);
                } catch (Exception e) {
                    handleUploadFailure(headIconTempPath);
                }
            }

            @Override
            public void failure(int errorNo, String code, String error) {
                handleUploadFailure(headIconTempPath);
            }
        });
        // Sends the multipart body with the LoginConstant.UPLOAD_PIC_LIMIT_ONE setting and the
        // wrapped callback.
        HttpRequest.getInstance().uploadPic(LoginConstant.UPLOAD_PIC_LIMIT_ONE, body, cb, null);
    }

    /**
     * 头像上传成功
     *
     * @param headIconUrl      头像地址
     * @param headIconTempPath 本地裁切头像路径
     */
    private void onHeadUploaded(String headIconUrl, final String headIconTempPath) {
        // Kept so onClose can delete the cropped file later.
        this.headIconTempPath = headIconTempPath;
        // The previous URL is captured before it is overwritten, so setAvatar can evict its cached
        // image.
        final String oldIconUrl = this.headIconUrl;
        this.headIconUrl = headIconUrl;
        // Copies the cropped file to the image-loader cache path derived from the new URL.
        FileUtils.copyFile(headIconTempPath, ImageLoaderConfig.getCacheFilePath(this.headIconUrl));

        // Set before the post below, so checkInput can pass once the spinner is gone.
        headIconUploaded = true;
        // View changes go through mainHandler whatever thread delivers the upload callback.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setAvatar(oldIconUrl, RegisterLoginInfoPage.this.headIconUrl);
                stopHeadLoading();
            }
        });
    }

    /**
     * 头像上传失败
     *
     * @param headIconTempPath 本地裁切头像路径
     */
    private void handleUploadFailure(final String headIconTempPath) {
        // Stops the spinner, deletes the cropped file and asks the user to retry. headIconUploaded
        // and the previous URL are left as they were.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stopHeadLoading();
                FileUtils.deleteFile(headIconTempPath);
                Bitmap bitmap = backgroundBitmap != null ? backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true) : null;
                CustomDialog dialog = new CustomDialog(getContext(), bitmap,
                        ChangeLanguageHelper.getString(R.string.registerlogininfopage_headphoto_uploadfail_reload),
                        null, ChangeLanguageHelper.getString(R.string.homeloginpage_ok), null);
                MainActivity.instance.showOverlay(dialog);
            }
        });
    }

    /**
     * 设置头像
     *
     * @param oldUrl 之前的头像地址
     * @param newUrl 新的头像地址
     */
    public void setAvatar(final String oldUrl, final String newUrl) {
        // 默认头像
        headIcon.getHierarchy().setPlaceholderImage(getContext().getResources().getDrawable(R.drawable.login_user_default_pic));
        headIcon.getHierarchy().setFailureImage(getContext().getResources().getDrawable(R.drawable.login_user_default_pic));
        // Replaces the hierarchy built in initViews with FrescoConfig's head-icon hierarchy before
        // loading the image.
        headIcon.setHierarchy(FrescoConfig.buildHeadIconHierarchy(context.getResources(), Color.argb(153, 255, 255, 255), 0.0F));
        // 清除历史缓存
        if (!TextUtils.isEmpty(oldUrl) && !oldUrl.equalsIgnoreCase(newUrl)) {
            FrescoConfig.evictCache(Uri.parse(oldUrl));
        }
        // 设置头像
        FrescoConfig.setImageFromScheme(headIcon, FrescoLoader.Scheme.HTTP, newUrl);
    }

    /**
     * 停止头像上传转圈动画
     */
    public void stopHeadLoading() {
        // Clears the uploading flag so the avatar can be picked again. The animation started by
        // rotateInfinitely is cancelled and detached before the spinner is hidden.
        headIconUploading = false;

        Animation anim = headLoading.getAnimation();
        if (anim != null) {
            anim.cancel();
            headLoading.setAnimation(null);
        }
        headLoading.setVisibility(View.GONE);
    }

    /**
     * 注册用户
     *
     * @param uid      用户id
     * @param password 密码
     * @param nickname 昵称
     */
    private void registerUserInfo(final String uid, String password, final String nickname) {
        // Dismisses any dialog left from an earlier submit, so only one loading dialog is shown.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new LoadingDialog(getContext());
        loadingDialog.setMessage(ChangeLanguageHelper.getString(R.string.resetloginpswpage_wait));
        loadingDialog.show();

        // Sends the stored accessToken and the uploaded headIconUrl with the nickname and
        // password. mainHandler is passed to LoginBiz along with the callback.
        LoginBiz.registerUserInfo(uid, accessToken, headIconUrl, nickname, password, mainHandler, new RequestCallback() {
            @Override
            public void callback(Object response) {
                handleResponse((BaseResponseInfo) response);
            }

            public void handleResponse(BaseResponseInfo response) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }

                // Default message; a null response or a server notice replaces it below.
                String message = ChangeLanguageHelper.getString(R.string.registerlogininfopage_register_failed);
                if (response != null) {
                    if (response.mCode == 0) {
                        // 删除之前用户的Fresco缓存
                        String preIcon = Configure.getPocoHeadIcon();
                        String curIcon = headIconUrl;
                        if (!TextUtils.isEmpty(preIcon) && !preIcon.equalsIgnoreCase(curIcon)) {
                            FrescoConfig.evictCache(Uri.parse(preIcon));
                        }
                        //注册成功
                        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(refreshToken) || TextUtils.isEmpty(expireTime)) {
                            return;
                        }
                        TongJi.godpolicy.trackClickById(R.string.注册_注册页_填写注册信息_注册成功, context);
                        // Persists the new session, phone, area code and avatar URL to Configure.
                        Configure.setPocoUid(uid);
                        Configure.setPocoAccessToken(accessToken);
                        Configure.setPocoRefreshToken(refreshToken);
                        Configure.setPocoExpireTime(expireTime);
                        Configure.setPocoPhone(phoneNumber);
                        Configure.setPocoArea(areaCode);
                        Configure.setPocoHeadIcon(curIcon);

                        // First-login statistic. The uid is parsed to long, so a non-numeric id
                        // throws here.
                        FirstOpenAppStaManager.firstLogin(context, "YOUR_APP_ID",
                                Utils.getAppVersionName(context), "0",
                                Long.parseLong(uid), null);

                        // LoginRouter.refreshUserInfo runs only together with the listener
                        // callback.
                        if (loginListener != null) {
                            LoginRouter.refreshUserInfo(context);
                            loginListener.onLoginSuccess();
                        }

                        // 注册完成，获得积分
                        UserIntegralManager.getInstance(getContext()).addIntegral(UserIntegralManager.IncomeActionId.UseMobilePhoneRegister);
                        TongJi.trackEvent("首页/登录/手机号登录");

                        // In the mission flow, success is broadcast and the page closes after 500
                        // ms; otherwise it closes at once.
                        if (MissionHelper.waitingLogin) {
                            EventBus.getDefault().post(MissionHallLoginEvent.SUCCSS);
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MainActivity.instance.closeOverlay(RegisterLoginInfoPage.this);
                                }
                            }, 500);
                        } else {
                            MainActivity.instance.closeOverlay(RegisterLoginInfoPage.this);
                        }
                        // Returning here skips the failure toast.
                        return;
                    } else {
                        TongJi.godpolicy.trackClickById(R.string.注册_注册页_填写注册信息_注册失败, context);
                        // A non-zero code shows the server's notice.
                        message = response.mNotice;
                    }
                } else {
                    // A null response is reported as a network error.
                    message = ChangeLanguageHelper.getString(R.string.registerlogininfopage_register_failed_neterror);
                }
                ToastUtils.showToast(getContext(), message);
            }
        });
    }

    public void setOnLoginListener(OnLoginListener listener) {
        this.loginListener = listener;
    }

    /**
     * Sets the field to null after recycling, so later copy expressions pass null instead of
     * touching a recycled bitmap.
     */
    private void recycleBackground() {
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
    }

    /**
     * While a mission is waiting for login, posts FAIL, consumes the back by returning true and
     * re-issues onBackPressed after 500 ms with the flag cleared. Otherwise it returns the current
     * flag, which is false unless an earlier delay is still pending.
     */
    @Override
    public boolean handleBack() {
        if (MissionHelper.waitingLogin) {
            handleBackPending = true;
            EventBus.getDefault().post(MissionHallLoginEvent.FAIL);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleBackPending = false;
                    MainActivity.instance.onBackPressed();
                }
            }, 500);
        }
        return handleBackPending;
    }

    /**
     * True only between handleBack posting FAIL and its delayed runnable; the back button reads it
     * to decide whether to recycle the background.
     */
    private boolean handleBackPending = false;

    @Override
    public void onClose() {
        // Interrupts the worker and drops the reference.
        if (loginThread != null && !loginThread.isInterrupted()) {
            loginThread.interrupt();
            loginThread = null;
        }

        // Deletes the cropped file kept after a successful upload; failed uploads delete theirs in
        // handleUploadFailure.
        if (headIconTempPath != null) {
            FileUtils.deleteFile(headIconTempPath);
        }

        // Recycles the background unless the back button already did so.
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        // Ends the page statistic started in initViews.
        ThirdStatistics.onPageEnd(context, "设置信息");
    }
}
