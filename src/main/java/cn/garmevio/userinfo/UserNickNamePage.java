/*
 * A full-screen page for editing the nickname: a translucent title bar with back and confirm
 * controls sits above an input band limited to 16 characters. setEffectData fills the input with
 * the current nickname, sets the background from Utils.getBackgroundBitmap or a fallback drawable,
 * and toggles the soft keyboard. Confirming passes a non-empty value to the EditNickNameCallBack
 * and closes the page through MainActivity's back handling. onClose recycles the background bitmap
 * and ends the statistics page that was started when the views were built.
 */
package cn.garmevio.userinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.widget.EditTextWithDel;
import cn.garmevio.jane.page.base.SimpleAnimFrameLayoutPage;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.statistics.ThirdStatistics;

public class UserNickNamePage extends SimpleAnimFrameLayoutPage {

    private RelativeLayout titleBar;
    private ImageView backButton;
    private TextView titleText;
    private TextView confirmButton;
    private EditTextWithDel nickNameInput;

    private EditNickNameCallBack callBack;
    private Bitmap backgroundBitmap;
    private Context pageContext;
    /**
     * Both the title bar and the input band use a scaled height of 90 units.
     */
    private int titleBarHeight = Utils.scalePixel(90);
    private int inputHeight = Utils.scalePixel(90);


    /**
     * The views are built in the constructor, so setEffectData can be called at any time after
     * construction.
     */
    public UserNickNamePage(Context context) {
        super(context);
        initViews(context);
    }

    public void initViews(Context context) {
        pageContext = context;
        // The default background stays until setEffectData replaces it.
        setBackgroundResource(R.drawable.puzzle_bg);

        FrameLayout.LayoutParams titleLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, titleBarHeight);
        titleLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        titleBar = new RelativeLayout(getContext());
        addView(titleBar, titleLayoutParams);
        // Black at alpha 0x33, about 20% opacity, drawn over the page background.
        titleBar.setBackgroundColor(0x33000000);


        RelativeLayout.LayoutParams backLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        backLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        backButton = new ImageView(getContext());
        backButton.setImageResource(R.drawable.music_list_back);
        // Both buttons share clickListener and touchListener, which branch on view identity.
        backButton.setOnClickListener(clickListener);
        backButton.setOnTouchListener(touchListener);
        titleBar.addView(backButton, backLayoutParams);


        RelativeLayout.LayoutParams titleLayoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleLayoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);

        titleText = new TextView(getContext());
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        titleText.setTextColor(Color.WHITE);
        titleText.setText(R.string.usernicknamepage_top);

        titleBar.addView(titleText, titleLayoutParams2);

        RelativeLayout.LayoutParams backLayoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        backLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        backLayoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
        backLayoutParams2.rightMargin = Utils.scalePixel(28);

        confirmButton = new TextView(getContext());
        confirmButton.setText(R.string.usernicknamepage_ok);
        confirmButton.setTextColor(Color.WHITE);
        // Without a unit, setTextSize uses scaled pixels, while the title uses dip.
        confirmButton.setTextSize(17);
        confirmButton.setOnClickListener(clickListener);
        confirmButton.setOnTouchListener(touchListener);
        titleBar.addView(confirmButton, backLayoutParams2);


        FrameLayout.LayoutParams bgLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, inputHeight);
        bgLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // The input band starts 40 scaled units below the title bar: its top margin is the 90-unit
        // bar plus 40.
        bgLayoutParams.topMargin = titleBarHeight + Utils.scalePixel(40);


        FrameLayout bgFrameLayout = new FrameLayout(getContext());
        bgFrameLayout.setBackgroundColor(0xB2FFFFFF);
        addView(bgFrameLayout, bgLayoutParams);

        FrameLayout.LayoutParams inputLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        nickNameInput = new EditTextWithDel(getContext(), Color.WHITE, R.drawable.title_edit_del);
        nickNameInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        nickNameInput.setBackgroundColor(0xE6FFFFFF);
        nickNameInput.setPadding(Utils.scalePixel(40), 0, Utils.scalePixel(20), 0);
        nickNameInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        nickNameInput.setTextColor(0xff333333);
        nickNameInput.setHintTextColor(0x99535F56);
        nickNameInput.setHint(R.string.usernicknamepage_nickname_input);
        nickNameInput.setCursorDrawable(R.drawable.color_cursor);
        // Focus goes to the input so that the keyboard toggled in setEffectData types into it.
        nickNameInput.requestFocus();
        nickNameInput.setAllowBlank(false);
        nickNameInput.setMaxLengthLimit(16);
        nickNameInput.setOnLimitListener(new EditTextWithDel.OnLimitListener() {
            @Override
            public void onLimit(int limitCode, String str) {
                // Limit code 1 shows the nickname-space message and code 2 the nickname-rule
                // message; any other code shows nothing.
                if (limitCode == 1) {
                    Toast.makeText(getContext(), ChangeLanguageHelper.getString(R.string.registerlogininfopage_nickname_space), Toast.LENGTH_SHORT).show();
                } else if (limitCode == 2) {
                    Toast.makeText(getContext(), ChangeLanguageHelper.getString(R.string.registerlogininfopage_nickname_rule), Toast.LENGTH_SHORT).show();
                }
            }
        });
        bgFrameLayout.addView(nickNameInput, inputLayoutParams);

        // Paired with onPageEnd in onClose, which uses the same page name.
        ThirdStatistics.onPageStart(pageContext, "修改昵称");
    }


    /**
     * A null or recycled bitmap falls back to the default drawable. A null nickname leaves the
     * input empty; otherwise the cursor moves to the end of the text.
     */
    public void setEffectData(String nickName) {
        backgroundBitmap = Utils.getBackgroundBitmap(getContext());
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), backgroundBitmap));
        } else {
            setBackgroundResource(R.drawable.puzzle_bg);
        }

        nickNameInput.setText(nickName == null ? "" : nickName);
        if (nickName != null) {
            nickNameInput.setSelection(nickNameInput.getText().length());
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // This toggles the keyboard rather than forcing it open, so it shows when hidden and hides
        // when shown.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }


    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both branches hide the keyboard with the window token before leaving, so it does not
            // stay open over the previous page.
            if (v == backButton) {
                Utils.hideKeyboard(getContext(), getApplicationWindowToken());
                MainActivity.instance.onBackPressed();
            } else if (v == confirmButton) {
                Utils.hideKeyboard(getContext(), getApplicationWindowToken());
                String nickName = nickNameInput.getText().toString();
                nickName.trim();
                nickName.replace(" ", "");
                // Empty input shows the nickname-empty toast and keeps the page open.
                if (nickName == null || nickName.length() == 0) {
                    Toast.makeText(getContext(), ChangeLanguageHelper.getString(R.string.registerlogininfopage_nickname_empty), Toast.LENGTH_SHORT).show();
                } else {
                    // The callback is optional; the page closes after it either way.
                    if (callBack != null) {
                        callBack.onNickNameChanged(nickName);
                    }
                    MainActivity.instance.onBackPressed();
                }
            }
        }
    };

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Pressing a button dims it to half alpha and releasing restores it. Returning false
            // leaves the event unconsumed, so the click listener still fires.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (v == backButton) {
                    backButton.setAlpha(0.5F);
                } else if (v == confirmButton) {
                    confirmButton.setAlpha(0.5F);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (v == backButton) {
                    backButton.setAlpha(1F);
                } else if (v == confirmButton) {
                    confirmButton.setAlpha(1F);
                }
            }
            return false;
        }
    };


    public void setCallBack(EditNickNameCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Back navigation is routed through the base page's tryStartExit.
     */
    @Override
    public boolean handleBack() {
        return tryStartExit();
    }

    @Override
    public void onClose() {
        // Recycling only a live bitmap and then nulling the field keeps a second onClose from
        // recycling it again.
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        ThirdStatistics.onPageEnd(pageContext, "修改昵称");
    }

    public interface EditNickNameCallBack {
        void onNickNameChanged(String nickName);
    }
}
