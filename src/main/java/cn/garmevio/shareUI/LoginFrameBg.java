/*
 * Builds a login card in code and turns its taps into calls on a listener. The top panel holds a
 * title, account and password inputs and a row of third-party icons. BELOW rules name sibling ids,
 * some set only after the matching addView; this works because the rules are resolved at layout
 * time. One click listener serves the register, login, QZONE and SINA buttons. Only the login path
 * validates input, and each path skips its call while no listener is set.
 */
package cn.garmevio.shareUI;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.R;
import cn.garmevio.shareConfig.ShareData;
import cn.garmevio.shareWeibo.Share;
import com.velrivex.ctrls.ImageButton;
import cn.garmevio.jane.common.util.UtilsIni;

/**
 * Login card: a fixed-width field panel, a transparent 1px spacer and a two-button bar, stacked by
 * sibling ids. Click events go to LoginDialogBg$Listener.
 */
public class LoginFrameBg extends RelativeLayout {

    /**
     * Pixel sizes from UtilsIni.getRealPixel. Being static, they are computed once when the class
     * is first loaded and shared by every instance.
     */
    private static final int titleTopMargin = UtilsIni.getRealPixel(33);
    private static final int fieldTopMargin = UtilsIni.getRealPixel(22);
    private static final int smallSpacing = UtilsIni.getRealPixel(18);

    protected TextView titleView;

    protected EditText accountInput;

    protected EditText passwordInput;

    /**
     * Row under the password input: a text label, then a RelativeLayout that pins QZONE left, SINA
     * in the centre and QQ right.
     */
    protected LinearLayout otherLoginLayout;

    protected ImageButton qzoneButton;

    protected ImageButton sinaButton;

    protected ImageButton qqButton;

    private Share.ShareListener shareListener = null;
    private Context context = null;
    /**
     * Receives register, login and third-party requests. It is null until setLoginDialogBgListener
     * is called, and each call in clickListener checks for null first.
     */
    LoginDialogBg$Listener listener = null;

    /**
     * Read by initLayout from the constructor, so a subclass that assigns a new hint in its own
     * initializer does so after the inputs already show this one.
     */
    protected String accountHint = "用户名/E-mail";

    protected String passwordHint = "密  码";
    private String shareName = "Share";

    /**
     * Card width in scaled pixels; the inputs and icon row take 90% of it and each bottom cell
     * half.
     */
    private int frameWidth = UtilsIni.getRealPixel(540);
    /**
     * Scratch params reused while building. Each addView keeps the object it was handed, so a
     * fresh instance is created for every child instead of editing the previous one.
     */
    private RelativeLayout.LayoutParams layoutParams = null;
    private RelativeLayout.LayoutParams buttonLayoutParams = null;

    /**
     * Left bottom button: its label is the register text, and its click calls listener.onRegister
     * with the trimmed account and password.
     */
    ImageButton cancelButton = null;
    ImageButton confirmButton = null;

    public LoginFrameBg(Context context, Share.ShareListener listener) {
        super(context);
        shareListener = listener;
        initLayout(context);
    }

    protected void initLayout(Context context) {
        this.context = context;

        // 90% of the card, truncated to int: a frameWidth of 540 gives (int) (540 * 0.9F) = 486.
        int fieldSpaceWidth = (int) (frameWidth * 0.9F);
        //邮箱账号和密码布局
        RelativeLayout fieldLayout = new RelativeLayout(this.context);
        fieldLayout.setBackgroundResource(R.drawable.choosepreviewsharealertviewtextbg);
        // Id 6 anchors the spacer's BELOW rule. RelativeLayout looks ids up among siblings only,
        // so the ids on this panel's children do not clash with the spacer's id 4.
        fieldLayout.setId(6);
        // Being focusable in touch mode, the panel itself can hold focus, so focus leaving an
        // input does not have to move to another EditText.
        fieldLayout.setFocusable(true);
        fieldLayout.setFocusableInTouchMode(true);
        // Fixed width but wrapped height, so the panel grows with the title, both inputs, their
        // top margins and the icon row.
        layoutParams = new RelativeLayout.LayoutParams(frameWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(fieldLayout, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.topMargin = titleTopMargin;
        titleView = new TextView(context);
        fieldLayout.addView(titleView, layoutParams);
        titleView.setTextColor(0xFFFFB6C1);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        titleView.setText("登录Lumi");
        titleView.setId(1);


        // 89 scaled units high, placed under the title (id 1) with fieldTopMargin; the password
        // input repeats this under id 2.
        layoutParams = new RelativeLayout.LayoutParams(fieldSpaceWidth, UtilsIni.getRealPixel(89));
        layoutParams.addRule(RelativeLayout.BELOW, 1);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.topMargin = fieldTopMargin;
        accountInput = new EditText(context);
        fieldLayout.addView(accountInput, layoutParams);
        accountInput.setSingleLine();
        accountInput.setTextColor(Color.BLACK);
        accountInput.setBackgroundColor(0xFF696969);
        accountInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        accountInput.setHint(accountHint);
        accountInput.setHintTextColor(0xFFcccccc);
        accountInput.setId(2);
        accountInput.setGravity(Gravity.CENTER_VERTICAL);
        accountInput.setPadding(ShareData.PxToDpi_xhdpi(24), 0, 0, 0);

        layoutParams = new RelativeLayout.LayoutParams(fieldSpaceWidth, UtilsIni.getRealPixel(89));
        layoutParams.addRule(RelativeLayout.BELOW, 2);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.topMargin = fieldTopMargin;
        passwordInput = new EditText(context);
        fieldLayout.addView(passwordInput, layoutParams);
        passwordInput.setSingleLine();
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setBackgroundColor(0xFF696969);
        passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        passwordInput.setHint(passwordHint);
        passwordInput.setHintTextColor(0xFFcccccc);
        passwordInput.setId(3);
        passwordInput.setGravity(Gravity.CENTER_VERTICAL);
        passwordInput.setPadding(ShareData.PxToDpi_xhdpi(24), 0, 0, 0);

        layoutParams = new RelativeLayout.LayoutParams(fieldSpaceWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // No top margin, so the icon row sits directly under the password input (id 3).
        layoutParams.addRule(RelativeLayout.BELOW, 3);
        otherLoginLayout = new LinearLayout(context);
        fieldLayout.addView(otherLoginLayout, layoutParams);
        otherLoginLayout.setOrientation(LinearLayout.HORIZONTAL);
        otherLoginLayout.setId(5);

        TextView otherLoginText = new TextView(context);
        otherLoginText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        otherLoginText.setTextColor(0xFFFFB6C1);
        otherLoginText.setText("其他帐号登录：");
        LinearLayout.LayoutParams textlayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textlayoutParams.gravity = Gravity.CENTER_VERTICAL;
        otherLoginLayout.addView(otherLoginText, textlayoutParams);
        RelativeLayout otherLayout = new RelativeLayout(context);
        // MATCH_PARENT gives the icon container the rest of the row after the label, so left,
        // centre and right alignment spread the three icons over that remaining width.
        LinearLayout.LayoutParams oLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        oLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        otherLoginLayout.addView(otherLayout, oLayoutParams);

        qzoneButton = new ImageButton(context);
        qzoneButton.setButtonImage(R.drawable.share_bindpoco_qzone_out, R.drawable.share_bindpoco_qzone_out);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        otherLayout.addView(qzoneButton, layoutParams);
        qzoneButton.setOnClickListener(clickListener);

        sinaButton = new ImageButton(context);
        sinaButton.setButtonImage(R.drawable.share_bindpoco_sina_out, R.drawable.share_bindpoco_sina_out);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        otherLayout.addView(sinaButton, layoutParams);
        sinaButton.setOnClickListener(clickListener);

        qqButton = new ImageButton(context);
        qqButton.setButtonImage(R.drawable.share_bindpoco_qq_out, R.drawable.share_bindpoco_qq_out);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        otherLayout.addView(qqButton, layoutParams);
        // INVISIBLE, unlike GONE, keeps QQ's slot at the right edge while showing nothing; with
        // clicks disabled the slot takes no taps.
        qqButton.setVisibility(View.INVISIBLE);
        qqButton.setClickable(false);

        // Transparent 1px spacer under the panel (id 6), pushed down by titleTopMargin. The bottom
        // bar anchors to its id 4, so that margin is the gap between panel and buttons.
        buttonLayoutParams = new RelativeLayout.LayoutParams(frameWidth, 1);
        buttonLayoutParams.addRule(RelativeLayout.BELOW, 6);
        buttonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonLayoutParams.topMargin = titleTopMargin;
        View splitLine = new View(this.context);
        splitLine.setId(4);
        splitLine.setBackgroundColor(0x00000000);
        addView(splitLine, buttonLayoutParams);


        buttonLayoutParams = new RelativeLayout.LayoutParams(frameWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.addRule(RelativeLayout.BELOW, 4);
        buttonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        LinearLayout bottomLayout = new LinearLayout(this.context);
        addView(bottomLayout, buttonLayoutParams);

        int buttonH = UtilsIni.getRealPixel(94);
        // Both cells ask for half the card width with weight 1, so the LinearLayout shares any
        // leftover or missing width, including the 1px divider, evenly between them.
        LinearLayout.LayoutParams cancelLayoutParams = new LinearLayout.LayoutParams(frameWidth / 2, LayoutParams.WRAP_CONTENT);
        cancelLayoutParams.weight = 1;

        RelativeLayout cancelButtonLayout = new RelativeLayout(this.context);
        bottomLayout.addView(cancelButtonLayout, cancelLayoutParams);
        cancelButton = new ImageButton(this.context);
        cancelButton.setOnClickListener(clickListener);
        cancelButton.setButtonImage(R.drawable.choosepreviewsharealertviewcancelbg, R.drawable.choosepreviewsharealertviewcancelbghover);
        // FIT_XY stretches the image to the full cell, frameWidth / 2 by buttonH.
        cancelButton.setMyScaleType(ImageView.ScaleType.FIT_XY);
        buttonLayoutParams = new RelativeLayout.LayoutParams(frameWidth / 2, buttonH);
        cancelButtonLayout.addView(cancelButton, buttonLayoutParams);

        // The label is added after the button at the same size, so it draws on top. A plain
        // TextView does not consume touches, so taps pass through to the button underneath.
        TextView cancelButtonTxt = new TextView(this.context);
        buttonLayoutParams = new RelativeLayout.LayoutParams(frameWidth / 2, buttonH);
        cancelButtonTxt.setText("免费注册");
        cancelButtonTxt.setTextSize(14);
        cancelButtonTxt.setTextColor(0xFFFFFFFF);
        cancelButtonTxt.setGravity(Gravity.CENTER);
        cancelButtonLayout.addView(cancelButtonTxt, buttonLayoutParams);

        LinearLayout.LayoutParams splitLayoutPamrams = new LinearLayout.LayoutParams(1, buttonH);
        View split = new View(this.context);
        split.setBackgroundColor(0x00000000);
        bottomLayout.addView(split, splitLayoutPamrams);

        LinearLayout.LayoutParams confirmLayoutParams = new LinearLayout.LayoutParams(frameWidth / 2, LayoutParams.WRAP_CONTENT);
        confirmLayoutParams.weight = 1;
        RelativeLayout confirmButtonLayout = new RelativeLayout(this.context);
        bottomLayout.addView(confirmButtonLayout, confirmLayoutParams);

        confirmButton = new ImageButton(this.context);
        confirmButton.setButtonImage(R.drawable.choosepreviewsharealertviewsurebg, R.drawable.choosepreviewsharealertviewsurebghover);
        confirmButton.setMyScaleType(ImageView.ScaleType.FIT_XY);
        confirmButton.setOnClickListener(clickListener);
        // On MOVE or CANCEL both inputs lose focus, because that case runs on into the UP case; on
        // UP only the password input does. Returning false leaves the event unconsumed, so the
        // ImageButton still handles it and the click still fires.
        confirmButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_CANCEL:
                        accountInput.clearFocus();
                    case MotionEvent.ACTION_UP:
                        passwordInput.clearFocus();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        buttonLayoutParams = new RelativeLayout.LayoutParams(frameWidth / 2, buttonH);
        confirmButtonLayout.addView(confirmButton, buttonLayoutParams);

        TextView confirmButtonTxt = new TextView(this.context);
        buttonLayoutParams = new RelativeLayout.LayoutParams(frameWidth / 2, buttonH);
        confirmButtonTxt.setText("登录");
        confirmButtonTxt.setTextSize(14);
        confirmButtonTxt.setTextColor(0xFFFFFFFF);
        confirmButtonTxt.setGravity(Gravity.CENTER);
        confirmButtonLayout.addView(confirmButtonTxt, buttonLayoutParams);

    }

    /**
     * This is a field initializer, so although it is written below the constructor it is assigned
     * before the constructor body runs. initLayout therefore hands every button a non-null
     * listener. Buttons are told apart by identity.
     */
    protected View.OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // Forwards the trimmed inputs unchecked; an empty account or password reaches
            // onRegister as an empty string.
            if (view == cancelButton) {
                if (listener != null)
                    listener.onRegister(accountInput.getText().toString().trim(), passwordInput.getText().toString().trim());
            } else if (view == qzoneButton) {
                // Each third-party button passes its own platform to listener.useOtherAccount.
                if (listener != null) listener.useOtherAccount(Share.QZONE);
            } else if (view == sinaButton) {
                if (listener != null) listener.useOtherAccount(Share.SINA);
            } else if (view == qqButton) {
                if (listener != null) listener.useOtherAccount(Share.QQ);
            } else if (view == confirmButton) {
                // Trimmed first, so an account made only of spaces counts as empty and stops here
                // with a toast.
                String mainString = accountInput.getText().toString().trim();
                if (mainString == null || mainString.length() == 0) {
                    Toast.makeText(context, "亲, 请先填写用户名/Email", Toast.LENGTH_SHORT).show();
                    return;
                }
                boolean isPhone = false;
                // A value accepted by IsEmail skips the phone test. Anything matching neither
                // IsEmail nor IsPhone stops with a toast before the password is even read.
                if (!cn.garmevio.share.Utils.instance().IsEmail(mainString)) {
                    if (cn.garmevio.share.Utils.instance().IsPhone(mainString)) {
                        isPhone = true;
                    } else {
                        Toast.makeText(context, "账号有误，请输入Email地址/用户名/手机号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Checked only after the account passes, and trimmed, so an all-space password is
                // treated as empty.
                String password = passwordInput.getText().toString().trim();
                if (password == null || password.length() == 0) {
                    Toast.makeText(context, "亲，请先填写密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The toasts above show even with no listener; only this final call needs one, and
                // it gets the trimmed values.
                if (listener != null)
                    listener.onLogin(mainString, password);
            }
        }
    };

    /**
     * Clears the bottom buttons' click listeners and the inputs' focus listeners, then removes
     * every child. The fields still point at the detached views, and the QZONE and SINA buttons
     * still hold clickListener.
     */
    public void clear() {
        cancelButton.setOnClickListener(null);
        confirmButton.setOnClickListener(null);
        accountInput.setOnFocusChangeListener(null);
        passwordInput.setOnFocusChangeListener(null);

        removeAllViews();
    }

    public void setLoginDialogBgListener(LoginDialogBg$Listener l) {
        listener = l;
    }


}
