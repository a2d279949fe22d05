package com.velrivex.common.login;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;

import org.json.JSONObject;

/**
 * Registration step "complete your information": the new user gives a nickname and a sex, which
 * are saved with editUserInfo; the tag page (1280327) follows as the next step.
 */
public class RegisterInformationPage extends BasePage {

    /** Told when the registration flow asks the page that opened it to close. */
    public interface OnCloseListener {
        void onCloseRequested();
    }

    private Context context;
    private Handler handler = new Handler();
    private RelativeLayout rootLayout;
    private TextView stepText;
    private ImageView backButton;
    private EditText nicknameEdit;
    private TextView sexText;
    private TextView nextButton;

    private String userId, phone, userName, imId, avatar;
    private OnLoginListener loginListener;
    private OnCloseListener closeListener;
    private int step, subStep;
    private boolean closable = true;
    private boolean submitting;

    public RegisterInformationPage(Context context) {
        super(context);
        this.context = context;
        rootLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.register_information_page, null);
        addView(rootLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        stepText = (TextView) rootLayout.findViewById(R.id.register_step);
        backButton = (ImageView) rootLayout.findViewById(R.id.back);
        nicknameEdit = (EditText) rootLayout.findViewById(R.id.register_nickname);
        sexText = (TextView) rootLayout.findViewById(R.id.register_sex);
        nextButton = (TextView) rootLayout.findViewById(R.id.register_next);
        backButton.setOnClickListener(clickListener);
        sexText.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        Event.addListener(sexListener);
    }

    /** The user's id, phone, account name, chat id, and the nickname, avatar and sex the login proposes. */
    public void setRegisterUserId(String userId, String phone, String userName, String imId,
                                  String nickname, String avatar, String sex) {
        this.userId = userId;
        this.phone = phone;
        this.userName = userName;
        this.imId = imId;
        this.avatar = avatar;
        if (!TextUtils.isEmpty(nickname)) {
            nicknameEdit.setText(nickname);
        }
        if (!TextUtils.isEmpty(sex)) {
            sexText.setText(sex);
        }
    }

    public void setOnLoginListener(OnLoginListener listener) {
        this.loginListener = listener;
    }

    public void setCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
    }

    public void setStep(int step, int subStep) {
        this.step = step;
        this.subStep = subStep;
        stepText.setText(step > 0 && subStep > 0 ? step + "/" + subStep : "");
    }

    public void allowClose(boolean flag) {
        closable = flag;
        backButton.setVisibility(closable ? View.VISIBLE : View.INVISIBLE);
    }

    private final Event.OnEventListener sexListener = new Event.OnEventListener() {
        @Override
        public void onEvent(EventId eventId, Object[] args) {
            if (eventId == EventId.CHOOSE_SEX_TXT && args != null && args.length > 0) {
                sexText.setText(String.valueOf(args[0]));
            }
        }
    };

    private final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.back) {
                if (closable) {
                    CommunityLayout.main.closePage(RegisterInformationPage.this);
                }
            } else if (id == R.id.register_sex) {
                CommunityLayout.instance.showPopup(new ChooseSexPage(getContext()));
            } else if (id == R.id.register_next) {
                submit();
            }
        }
    };

    private void submit() {
        final String nickname = nicknameEdit.getText().toString().trim();
        final String sex = sexText.getText().toString();
        if (nickname.length() == 0) {
            DialogUtils.showTips(context, "请输入昵称", 1, 0);
            return;
        }
        if (!"男".equals(sex) && !"女".equals(sex)) {
            DialogUtils.showTips(context, "请选择性别", 1, 0);
            return;
        }
        if (submitting) {
            return;
        }
        submitting = true;
        nextButton.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                PageDataInfo.ResultMessage result = null;
                try {
                    JSONObject post = new JSONObject();
                    post.put("nickname", nickname);
                    post.put("sex", sex);
                    if (!TextUtils.isEmpty(avatar)) {
                        post.put("user_icon", avatar);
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
                        nextButton.setEnabled(true);
                        onSubmitted(res, nickname, sex);
                    }
                });
            }
        }).start();
    }

    private void onSubmitted(PageDataInfo.ResultMessage result, String nickname, String sex) {
        if (result == null) {
            DialogUtils.showTips(context, "网络异常，保存失败", 1, 0);
            return;
        }
        if (result.errorCode != 0) {
            DialogUtils.showTips(context, !TextUtils.isEmpty(result.errorMsg) ? result.errorMsg : "保存失败", 1, 0);
            return;
        }
        Configure.setNick(nickname);
        Configure.setSex(sex);
        if (!TextUtils.isEmpty(userId)) {
            Configure.setUid(userId);
        }
        Configure.saveConfig(getContext());

        CommunityLayout.main.closePage(this);
        IPage page = PageLoader.createPage(PageLoader.pageid_choosemytagpage, getContext());
        page.callMethod("setOnLoginListener", loginListener);
        page.callMethod("setCloseListener", closeListener);
        page.callMethod("setStep", step + 1, subStep);
        page.callMethod("setData", 2);
        page.callMethod("allowClose", closable);
        CommunityLayout.instance.showPopupAnimated(page, true);
    }

    @Override
    public boolean onBack() {
        // Without allowClose(true) the user must finish this step.
        if (!closable) {
            return true;
        }
        return super.onBack();
    }

    @Override
    public void onClose() {
        super.onClose();
        Event.removeListener(sexListener);
        handler.removeCallbacksAndMessages(null);
    }
}
