/*
 * Builds a registration card in code: a fixed-height panel with a title and account and password
 * inputs, a transparent 1px spacer, a full-width register button with a label over it, and a tip
 * line underneath. All of these are placed by BELOW rules on sibling ids. Pressing the button
 * hands the trimmed inputs to the RegisterDialogBg$Listener set through
 * setRegisterDialogBgListener, which RegisterDialogBg uses to start its request. clear() strips
 * listeners and children.
 */
package cn.garmevio.shareUI;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.R;
import cn.garmevio.shareConfig.ShareData;
import cn.garmevio.shareWeibo.Share;
import com.velrivex.ctrls.ImageButton;
import cn.garmevio.jane.common.util.UtilsIni;

public class RegisterFrameBg extends RelativeLayout {

    /**
     * Scaled once at class load and shared by all instances.
     */
    private static final int titleTopMargin = UtilsIni.getRealPixel(33);
    private static final int fieldTopMargin = UtilsIni.getRealPixel(22);
    private static final int smallSpacing = UtilsIni.getRealPixel(18);

    protected TextView titleView;

    protected EditText accountInput;

    protected EditText passwordInput;


    private Share.ShareListener shareListener = null;
    private Context context = null;
    private LoginDialogBg$Listener loginListener = null;

    protected String accountHint = "用户名/E-mail";

    protected String passwordHint = "密  码";
    private String shareName = "Share";

    /**
     * Card width in scaled pixels; the inputs take 90% of it and the button spans all of it.
     */
    private int frameWidth = UtilsIni.getRealPixel(540);
    private RelativeLayout.LayoutParams layoutParams = null;

    ImageButton registerButton = null;

    /**
     * Each constructor builds the whole layout at once; the field initializers, clickListener
     * included, have already run by then.
     */
    public RegisterFrameBg(Context context) {
        super(context);
        initLayout(context);
    }

    public RegisterFrameBg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    public RegisterFrameBg(Context context, Share.ShareListener listener) {
        super(context);
        shareListener = listener;
        initLayout(context);
    }

    protected void initLayout(Context context) {
        this.context = context;

        // 90% of the card, truncated: a frameWidth of 540 gives 486.
        int fieldSpaceWidth = (int) (frameWidth * 0.9F);
        //邮箱账号和密码布局
        RelativeLayout fieldLayout = new RelativeLayout(this.context);
        fieldLayout.setBackgroundResource(R.drawable.choosepreviewsharealertviewtextbg);
        fieldLayout.setId(6);
        fieldLayout.setFocusable(true);
        fieldLayout.setFocusableInTouchMode(true);
        // Height is fixed, not wrapped: 358 scaled units plus fieldTopMargin, e.g. 380 px if
        // getRealPixel returned its argument. The title, inputs and margins must fit inside it.
        layoutParams = new RelativeLayout.LayoutParams(frameWidth, UtilsIni.getRealPixel(358) + fieldTopMargin);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(fieldLayout, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.topMargin = titleTopMargin;
        titleView = new TextView(context);
        fieldLayout.addView(titleView, layoutParams);
        titleView.setTextColor(0xFFFFB6C1);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        titleView.setText("注册Lumi");
        titleView.setId(1);

        layoutParams = new RelativeLayout.LayoutParams(fieldSpaceWidth, UtilsIni.getRealPixel(89));
        layoutParams.addRule(RelativeLayout.BELOW, 1);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The account input sits titleTopMargin under the title; the password input sits
        // fieldTopMargin under the account input.
        layoutParams.topMargin = titleTopMargin;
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
        // This bottom margin reserves space inside the fixed-height panel; it does not enlarge the
        // panel.
        layoutParams.bottomMargin = titleTopMargin + fieldTopMargin;
        passwordInput = new EditText(context);
        fieldLayout.addView(passwordInput, layoutParams);
        passwordInput.setSingleLine();
        passwordInput.setBackgroundColor(0xFF696969);
        passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setHint(passwordHint);
        passwordInput.setHintTextColor(0xFFcccccc);
        passwordInput.setId(3);
        passwordInput.setGravity(Gravity.CENTER_VERTICAL);
        passwordInput.setPadding(ShareData.PxToDpi_xhdpi(24), 0, 0, 0);

        // No top margin here, so the spacer (id 4) and the bar below it sit directly under the
        // panel (id 6).
        layoutParams = new RelativeLayout.LayoutParams(frameWidth, 1);
        layoutParams.addRule(RelativeLayout.BELOW, 6);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        View splitLine = new View(this.context);
        splitLine.setId(4);
        splitLine.setBackgroundColor(0x00000000);
        addView(splitLine, layoutParams);


        layoutParams = new RelativeLayout.LayoutParams(frameWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, 4);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        LinearLayout bottomLayout = new LinearLayout(this.context);
        // Id 5 anchors the tip line below the bar.
        bottomLayout.setId(5);
        addView(bottomLayout, layoutParams);

        int buttonH = UtilsIni.getRealPixel(94);
        // The only cell in the bar; weight 1 lets it take any width left over.
        LinearLayout.LayoutParams registerLayoutPamrams = new LinearLayout.LayoutParams(frameWidth / 2, LayoutParams.WRAP_CONTENT);
        registerLayoutPamrams.weight = 1;
        RelativeLayout registerButtonLayout = new RelativeLayout(this.context);
        bottomLayout.addView(registerButtonLayout, registerLayoutPamrams);

        registerButton = new ImageButton(this.context);
        registerButton.setOnClickListener(clickListener);
        registerButton.setButtonImage(R.drawable.choosepreviewsharealertviewsurebg, R.drawable.choosepreviewsharealertviewsurebghover);
        registerButton.setMyScaleType(ImageView.ScaleType.FIT_XY);
        // Button and label are each the full card width and buttonH high. The label is added
        // later, so it draws on top while taps pass through to the button.
        layoutParams = new RelativeLayout.LayoutParams(frameWidth, buttonH);
        registerButtonLayout.addView(registerButton, layoutParams);

        TextView registerButtonTxt = new TextView(this.context);
        layoutParams = new RelativeLayout.LayoutParams(frameWidth, buttonH);
        registerButtonTxt.setText("免费注册");
        registerButtonTxt.setTextSize(14);
        registerButtonTxt.setTextColor(0xFFFFFFFF);
        registerButtonTxt.setGravity(Gravity.CENTER);
        registerButtonLayout.addView(registerButtonTxt, layoutParams);

        // 80 is used as raw pixels, not through getRealPixel; the tip sits smallSpacing below the
        // bar (id 5).
        layoutParams = new RelativeLayout.LayoutParams(frameWidth, 80);
        layoutParams.addRule(RelativeLayout.BELOW, 5);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.topMargin = smallSpacing;
        TextView warningTip = new TextView(this.context);
        warningTip.setText("同时也可以在www.lumi.example登录哦");
        warningTip.setTextSize(12);
        warningTip.setTextColor(0xFFFFFFFF);
        warningTip.setGravity(Gravity.CENTER);
        addView(warningTip, layoutParams);
    }

    /**
     * Declared after the constructors but assigned before any constructor body runs, so initLayout
     * gives the button a non-null listener.
     */
    protected View.OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view == registerButton) {
                // No validation here: empty or all-space inputs reach onRegister as empty strings,
                // and nothing happens while no listener is set.
                if (registerListener != null)
                    registerListener.onRegister(accountInput.getText().toString().trim(), passwordInput.getText().toString().trim());
            }
        }
    };

    /**
     * Set through setRegisterDialogBgListener; RegisterDialogBg.initFrame supplies one that calls
     * its own onRegister.
     */
    RegisterDialogBg$Listener registerListener = null;

    /**
     * Drops the button's click listener and the inputs' focus listeners, then removes every child;
     * the fields keep pointing at the detached views.
     */
    public void clear() {
        registerButton.setOnClickListener(null);
        accountInput.setOnFocusChangeListener(null);
        passwordInput.setOnFocusChangeListener(null);

        removeAllViews();
    }

    public void setLoginDialogBgListener(LoginDialogBg$Listener l) {
        loginListener = l;
    }

    public void setRegisterDialogBgListener(RegisterDialogBg$Listener l) {
        registerListener = l;
    }

}
