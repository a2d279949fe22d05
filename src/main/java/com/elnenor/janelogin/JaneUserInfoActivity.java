/*
 * Runs the last step of phone registration: the user sets a nickname, a password and optionally an
 * avatar, then the account details are sent to the server. initData reads the user id and access
 * token from the JSON passed in by launch, and both the avatar upload and the final submit use
 * them. The avatar path is: head icon click, photo picker, onActivityResult, crop screen, then a
 * second onActivityResult that uploads the file and stores avatarUrl. The finish button is enabled
 * only while both text fields are non-empty. A successful submit notifies the login listener,
 * posts a REGISTER event, closes every login-flow activity and deletes the temporary crop folder.
 */
package com.elnenor.janelogin;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elnenor.beautyaccount.CallbackListener;
import com.elnenor.beautyaccount.HttpRequest;
import com.elnenor.beautyaccount.LoginConstant;
import com.elnenor.beautyaccount.RequestParam;
import com.elnenor.beautyaccount.firstopenapp.FirstOpenAppStaManager;
import com.elnenor.janelogin.EventMessage.JaneLoginEvent;
import com.werb.pickphotoview.activity.PickPhotoView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.List;

import okhttp3.MultipartBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared state runs both ways: the text watchers set hasNickname and hasPassword, which gate the
 * finish button, and the upload callback fills avatarUrl, which submitUserInfo then reads.
 */
public class JaneUserInfoActivity extends LoginBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    // logcat日志tag
    private static final String TAG = "JaneUserInfoActivity";

    // 图片裁剪
    private static final int REQUEST_CODE_CROP = 200;
    // 根布局
    private RelativeLayout rootLayout;
    // 返回按钮
    private ImageView backButton;
    // 头像
    private ImageView headIconView;
    private CircleImageView headImage;
    private ImageView uploadingView;
    // 昵称
    private EditText nicknameEdit;
    private ImageView deleteNicknameButton;
    // 密码
    private EditText passwordEdit;
    private CheckBox showPasswordCheck;
    // 完成按钮
    private Button finishButton;

    /**
     * accessInfo must be a JSON string with userId and accessToken keys, which initData parses;
     * requestCode 0 makes goToActivity use startActivity, so this screen returns no result to the
     * caller.
     */
    public static void launch(LoginBaseActivity activity, String accessInfo, String phone, String areaCode, String areaName) {
        Bundle bundle = new Bundle();
        bundle.putString("access_info", accessInfo);
        bundle.putString("phone", phone);
        bundle.putString("areaCode", areaCode);
        bundle.putString("areaName", areaName);
        activity.goToActivity(JaneUserInfoActivity.class, bundle, 0);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_user_info_jane);

        rootLayout = (RelativeLayout) findViewById(R.id.rl_root_userinfo_jane);
        backButton = (ImageView) findViewById(R.id.iv_back_userinfo_jane);
        headIconView = (ImageView) findViewById(R.id.iv_head_icon_userinfo_jane);
        headImage = (CircleImageView) findViewById(R.id.civ_head_image_userinfo_jane);
        uploadingView = (ImageView) findViewById(R.id.iv_uploading_userinfo_jane);
        nicknameEdit = (EditText) findViewById(R.id.et_nickname_userinfo_jane);
        deleteNicknameButton = (ImageView) findViewById(R.id.iv_delete_nickname_userinfo_jane);
        passwordEdit = (EditText) findViewById(R.id.et_pwd_userinfo_jane);
        showPasswordCheck = (CheckBox) findViewById(R.id.cb_pwd_is_show_userinfo_jane);
        finishButton = (Button) findViewById(R.id.btn_finish_userinfo_jane);

        // 更新提交按钮
        updateSubmitButton();
    }

    private String phone;

    private String areaCode;

    private String areaName;

    private String userId;

    private String accessToken;

    private JSONObject accessInfo;
    @Override
    protected void initData() {

        // The "data" bundle is the one goToActivity attached, so it also carries the blurred
        // "background" bitmap.
        Bundle data = getIntent().getBundleExtra("data");
        String access_info = data.getString("access_info");
        phone = data.getString("phone");
        areaCode = data.getString("areaCode");
        areaName = data.getString("areaName");
        // If the JSON fails to parse, the exception is only printed and userId and accessToken
        // stay null.
        try {
            accessInfo =new JSONObject(access_info);
            userId = accessInfo.getString("userId");
            accessToken = accessInfo.getString("accessToken");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        headIconView.setOnClickListener(this);
        deleteNicknameButton.setOnClickListener(this);
        showPasswordCheck.setOnCheckedChangeListener(this);
        finishButton.setOnClickListener(this);
        // Watcher 1 drives the nickname flag and delete button; watcher 2 drives the password
        // flag; both refresh the finish button.
        nicknameEdit.addTextChangedListener(new MyTextWatcher(1));
        nicknameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // The delete button shows only while the field is focused and holds text, and
                    // it hides on focus loss.
                    deleteNicknameButton.setVisibility(hasNickname ? View.VISIBLE : View.INVISIBLE);
                } else {
                    deleteNicknameButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        passwordEdit.addTextChangedListener(new MyTextWatcher(2));
        // The weighted limit of 16 allows 16 single-byte characters or 8 wide ones such as Chinese
        // characters, since each wide character counts as 2.
        StringUtils stringUtils = new StringUtils();
        stringUtils.setNicknameLengthLimit(getApplicationContext(), nicknameEdit,
                16, "昵称不能超过16字符（8个汉字）！");
    }

    /**
     * 密码显示/隐藏
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (checked) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        Editable ediaTable = passwordEdit.getText();
        // Places the cursor after the last character once the display mode has switched.
        passwordEdit.setSelection(ediaTable.length());
    }

    // 昵称、密码是否存在
    private boolean hasNickname, hasPassword;

    // 监听EditText是否为空：昵称非空时显示删除按钮，并根据昵称和密码是否都已填写更新完成按钮
    private class MyTextWatcher implements TextWatcher {
        // 记录当前监听的是哪个EditText，1表示昵称，2表示密码
        private int which;

        public MyTextWatcher(int which) {
            this.which = which;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (which == 1) {
                // Recomputed from the whole text on every edit, so clearing the field, including
                // through the delete button, resets the flag.
                hasNickname = editable.length() > 0;
                deleteNicknameButton.setVisibility(hasNickname ? View.VISIBLE : View.INVISIBLE);
            } else if (which == 2) {
                hasPassword = editable.length() > 0;
            }
            updateSubmitButton();
        }
    }

    // 更新提交按钮样式
    private void updateSubmitButton() {
        // Both fields must be non-empty; either one empty disables the button and switches to the
        // inactive background.
        if (hasNickname && hasPassword) {
            finishButton.setEnabled(true);
            finishButton.setBackgroundResource(R.drawable.login_btn_selector);
        } else {
            finishButton.setEnabled(false);
            finishButton.setBackgroundResource(R.drawable.jane_login_btn_touch);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // 返回
        if (id == R.id.iv_back_userinfo_jane) {
            finish();
        // 头像
        } else if (id == R.id.iv_head_icon_userinfo_jane) {
            // 防多点触发
            if (LoginUtils.isClickAllowed()) {
                // Single photo, no camera entry, 4-column grid; the selection comes back to
                // onActivityResult under request and result code 21793.
                new PickPhotoView.Builder(JaneUserInfoActivity.this)
                        .setPickPhotoSize(1)
                        .setShowCamera(false)
                        .setSpanCount(4)
                        .start();
            }
        // 删除昵称文本框内容
        } else if (id == R.id.iv_delete_nickname_userinfo_jane) {
            // Setting empty text fires the nickname watcher, which clears hasNickname, hides this
            // button and disables finish.
            nicknameEdit.setText("");
        } else if (id == R.id.btn_finish_userinfo_jane) {
            // 防多点触发
            if (LoginUtils.isClickAllowed()) {
                // 本次注册流程结束，提交信息完成注册
                submitUserInfo();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // 上传成功后的头像地址
    private String avatarUrl;

    /**
     * 提交用户信息
     */
    private void submitUserInfo() {

        // Both values are trimmed, so the password sent to the server has no leading or trailing
        // spaces.
        String nickName = nicknameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();

        if (TextUtils.isEmpty(nickName)) {
            showDialog("请输入昵称", rootLayout);
        } else if (TextUtils.isEmpty(password)) {
            showDialog("请输入密码", rootLayout);
        } else {
            // avatarUrl is still null unless an avatar upload succeeded, and it is passed as is;
            // userId must parse as a long.
            String param = RequestParam.userInfoParam(Long.valueOf(userId),
                    accessToken,
                    avatarUrl,
                    nickName,
                    password);
            // This dialog is dismissed in both callbacks and, if still showing, in onDestroy.
            progressDialog = ProgressDialog.show(JaneUserInfoActivity.this, null, null);
            HttpRequest.getInstance().postRequest(LoginConstant.REGISTER_USERINFO_URL, param, new CallbackListener() {
                @Override
                public void success(com.alibaba.fastjson.JSONObject obj, String str) {

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // The null check on userId guards the Long.parseLong call below.
                    if (userId!=null&&getApplication()!=null&&LoginConstant.appName!=null&&LoginConstant.version!=null){
                        FirstOpenAppStaManager.firstLogin(getApplication(), LoginConstant.appName, LoginConstant.version, "0", Long.parseLong(userId) , null);
                    }
                    if (JaneLoginCall.getInstance().getmOnLoginSuccessListener() != null) {
                        JaneLoginCall.getInstance().getmOnLoginSuccessListener().loginSuccess(userId, phone);
                    }
                    JaneLoginEvent event = new JaneLoginEvent(16);
                    event.setmType(JaneLoginEvent.Type.REGISTER);
                    // The event carries the trimmed password and the original access JSON together
                    // with the phone and area data.
                    event.setValue(accessInfo, areaCode, areaName, phone, password);
                    // 发送注册成功事件
                    EventBus.getDefault().post(event);
                    // 身份信息提交成功则设置账号id，数据追踪
                    LoginUtils.trackLoginId(userId);
                    // 元素点击 注册成功确定注册
                    LoginUtils.trackElementClick("P210_B01_M80_P12_L1_F00");
                    // 关闭登录流程中的所有Activity
                    ExitJaneLogin.getInstance().finishAll();
                    // 删除裁切后的临时保存图片
                    LoginUtils.deleteRecursively(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/jane/headtemp"));
                }

                @Override
                public void failure(int code, String msg, String str) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // 这里显示接口返回的错误消息
                    showDialog(msg, rootLayout);
                }
            }, null);
        }
    }

    /**
     * 从相册选取照片后返回回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without an Intent, such as a cancelled picker or crop, are ignored.
        if (data != null) {
            if (resultCode == RESULT_OK) {

                // 图片裁剪
                if (requestCode == REQUEST_CODE_CROP) {
                    // Kept in a field because the upload callback decodes this same file to show
                    // the avatar.
                    imagePath = data.getStringExtra("imgPath");
                    // 图片上传
                    startUploadingAnimation();
                    // The upload uses the same userId and accessToken as the final submit, so a
                    // missing id here fails the same way.
                    MultipartBody body = RequestParam.uploadPicParam(Long.valueOf(userId), accessToken, new File(imagePath));
                    HttpRequest.getInstance().uploadPic(LoginConstant.UPLOAD_PIC_LIMIT_ONE, body, new CallbackListener() {
                        @Override
                        public void success(com.alibaba.fastjson.JSONObject obj, String str) {
                            stopUploadingAnimation();
                            // avatarUrl is set only on success; the head image shows the local
                            // cropped file, not the remote URL.
                            avatarUrl = obj.getString("picUrl");
                            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                            headImage.setImageBitmap(bitmap);
                        }

                        @Override
                        public void failure(int code, String msg, String str) {
                            // On failure avatarUrl keeps its earlier value, null if nothing was
                            // uploaded yet.
                            stopUploadingAnimation();
                            showDialog("头像上传失败，请重新上传", rootLayout);
                        }
                    }, null);
                }

            } else if (resultCode == 21793 && requestCode == 21793) {
                // 照片选择器返回的图片列表
                List<String> imagesList = (List<String>) data.getSerializableExtra("intent_img_list_select");
                // An empty or missing list does nothing; only the first path is cropped.
                if (imagesList != null && imagesList.size() > 0) {
                    // 裁剪
                    startPhotoCrop(imagesList);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 照片裁剪
     */
    public void startPhotoCrop(List<String> imagesList) {
        Bundle bundle = new Bundle();
        bundle.putString("imgPath", imagesList.get(0));
        // A non-zero request code makes goToActivity use startActivityForResult, so the crop
        // result comes back as REQUEST_CODE_CROP.
        goToActivity(JanePhotoCropActivity.class, bundle, REQUEST_CODE_CROP);
    }

    // 选取的图像路径(图片裁剪后保存在手机的地址)
    private String imagePath;
    // 上传头像动画
    private ObjectAnimator rotationAnimator;

    private void startUploadingAnimation() {
        uploadingView.setVisibility(View.VISIBLE);
        // One full turn every 500 ms, repeated until stopUploadingAnimation cancels it.
        rotationAnimator = ObjectAnimator.ofFloat(uploadingView, "rotation", 0f, 360f);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotationAnimator.setDuration(500);
        rotationAnimator.start();
    }

    private void stopUploadingAnimation() {
        // The null check lets the stop method run even if no animation was started.
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
        uploadingView.setVisibility(View.INVISIBLE);
        rotationAnimator = null;
    }

    private ProgressDialog progressDialog;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog that is still showing is dismissed, and the reference cleared, as the activity
        // is destroyed.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    class StringUtils {

        // 限制输入的加权长度（非单字节字符按2个字符计），超出时提示并拒绝输入
        public void setNicknameLengthLimit(final Context context, EditText e, final int length, final String tips) {
            // filter is overridden, so the plain character-count check of LengthFilter is not
            // used; only the weighted check below applies.
            e.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length) {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                           int dend) {
                    // This is the text as it would stand without the range being replaced: for
                    // dest "abcd" with dstart 1 and dend 3 it is "ad".
                    String destContent = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length()).toString();
                    String sourceContent = source.toString();
                    int destCount = getWeightedLength(destContent);
                    int sourceCount = getWeightedLength(sourceContent);
                    // Example: the field holds seven Chinese characters (weight 14); typing one
                    // more gives 16 and is accepted, while a further "a" gives 17 and is rejected.
                    if (destCount + sourceCount > length) {
                        Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
                        // Returning an empty string rejects the whole insertion rather than
                        // cutting it down, so a paste that would overflow is dropped entirely.
                        source = "";
                    }
                    return source;
                }
            }});

        }

        public int getWeightedLength(String chars) {
            // Weight is length plus the wide-character count, so "ab汉" weighs 3 + 1 = 4; an empty
            // string weighs 0.
            return (!chars.equals("") && chars != null) ? (chars.length() + countWideChars(chars)) : 0;
        }

        public int countWideChars(String chars) {
            char[] sourceChar = chars.toCharArray();
            int wideChars = 0;
            for (int i = 0; i < sourceChar.length; i++) {
                // The byte cast keeps the low 8 bits with sign, so only chars 0 to 127 survive the
                // round trip; 'a' is narrow, while 'é' and '汉' both count as wide, and the two
                // chars of a surrogate pair count twice.
                if (sourceChar[i] != (char) (byte) sourceChar[i]) {
                    wideChars++;
                }
            }
            return wideChars;
        }
    }
}
