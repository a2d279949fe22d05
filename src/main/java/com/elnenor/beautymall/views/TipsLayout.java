/*
 * A RelativeLayout holds tag chips (TipsView children), a text field for a custom tag and an
 * edit/confirm button, so the user can pick one tag or type a custom one of up to five characters.
 * onLayout collects the chips once and routes children's clicks here, while refreshEditButton
 * re-binds the field, button and custom chip on each layout pass. Clicks move the custom chip
 * between INITIAL, EDIT and NORMAL, swapping it with the text field and restyling and moving the
 * button. afterTextChanged trims input and enables the button only for non-empty text, and
 * getCheckedLable reports the first checked chip's text.
 */
package com.elnenor.beautymall.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.beautymall.BeautyMallConfig;
import com.elnenor.beautymall.R;
import com.elnenor.beautymall.utils.LogUtils2;
import com.elnenor.beautymall.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

public class TipsLayout extends RelativeLayout implements TextWatcher, View.OnClickListener {
    private static final String TAG = TipsLayout.class.getSimpleName();
    private float marginShort;
    private float widthShort;
    private float widthLong;
    private float marginStart;
    private float marginTop;

    public TipsLayout(Context context) {
        this(context, null);
    }

    public TipsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private List<TipsView> tipsViews = new ArrayList<>();

    public TipsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All widths and offsets are read once as pixels from dimension resources and cast to int
        // when applied.
        marginShort = context.getResources().getDimension(R.dimen.x224);
        widthShort = context.getResources().getDimension(R.dimen.x140);
        widthLong = context.getResources().getDimension(R.dimen.x160);
        marginStart = context.getResources().getDimension(R.dimen.x12);
        marginTop = context.getResources().getDimension(R.dimen.x110);
        toastOffsetY = context.getResources().getDimension(R.dimen.x24);
        marginLong = context.getResources().getDimension(R.dimen.x204);
    }

    /**
     * The collection loop runs only while tipsViews is empty, so in practice on the first layout
     * that has chips. Each child, chip or not, gets this class as click listener, which replaces a
     * TipsView's own self-listener because a view holds a single OnClickListener.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int childCount = getChildCount();
        refreshEditButton();
        if (tipsViews.size() == 0) {
            for (int i = 0; i < childCount; i++) {
                View view = getChildAt(i);
                if (view instanceof TipsView) {
                    TipsView tipsView = (TipsView) view;
                    tipsViews.add(tipsView);
                }
                view.setOnClickListener(this);

            }
        }

    }

    private TextView editButton;
    private TipsView tipsOthers;
    private EditText editOthers;

    /**
     * Runs on every layout pass; removing the watcher before adding it keeps exactly one
     * registration. The layout must contain txt_address_edit, edt_address_others and
     * tips_address_others.
     */
    private void refreshEditButton() {
        editButton = (TextView) findViewById(R.id.txt_address_edit);

        editOthers = (EditText) findViewById(R.id.edt_address_others);
        editOthers.removeTextChangedListener(this);
        editOthers.addTextChangedListener(this);
        tipsOthers = (TipsView) findViewById(R.id.tips_address_others);
        // An empty field disables the button, unless the custom chip is NORMAL, in which case the
        // next block turns it back on.
        if (editOthers.getText().toString().length() == 0) {
            editButton.setClickable(false);
            editButton.setFocusable(false);
        }
        // In NORMAL the button reads 编辑, uses the plain background and sits at the marginStart and
        // marginTop offsets.
        if (tipsOthers.getState() == TipsView.mTipsViewState.NORMAL) {
            editButton.setClickable(true);
            editButton.setFocusable(true);
            editButton.setBackgroundResource(R.drawable.bm_loc_btn);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editButton.getLayoutParams();
            params.setMargins((int) marginStart, (int) marginTop, 0, 0);
            editButton.setLayoutParams(params);
            editButton.setText("编辑");
            editButton.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v instanceof TipsView) {
            TipsView tv = (TipsView) v;
            // In NORMAL a tap toggles the chip; when it becomes checked, setCheck(false) is called
            // on every other collected chip, making the choice single.
            if (tv.getState() == TipsView.mTipsViewState.NORMAL) {
                tv.setCheck(!tv.isChecked());
                if (tv.isChecked()) {
                    LogUtils2.log(TAG, "onClick:   tips.size" + tipsViews.size());
                    for (TipsView tipsView : tipsViews) {
                        if (tipsView != tv) {
                            tipsView.setCheck(false);
                            LogUtils2.log(TAG, "onClick: " + tipsView.getText());
                        }
                    }
                }
            } else if (tv.getState() == TipsView.mTipsViewState.INITIAL) {
                // In INITIAL only the custom chip reacts: it hides (INVISIBLE keeps its space),
                // the field and a disabled button appear, and the chip moves to EDIT until text is
                // typed.
                if (tv.getId() == R.id.tips_address_others) {
                    tv.setVisibility(INVISIBLE);
                    editButton.setVisibility(VISIBLE);
                    editOthers.setVisibility(VISIBLE);
                    editButton.setFocusable(false);
                    editButton.setClickable(false);
                    tv.setState(TipsView.mTipsViewState.EDIT);

                }
            } else if (tv.getState() == TipsView.mTipsViewState.EDIT) {

            }

        } else if (v.getId() == R.id.txt_address_edit) {
            // isFocusable serves as the enabled flag set by afterTextChanged and
            // refreshEditButton; when it is off, taps on the button do nothing.
            if (editButton.isFocusable()) {
                // Confirm step: the typed text goes onto the chip, the chip returns to NORMAL and
                // the button goes back to 编辑.
                if (tipsOthers.getState() == TipsView.mTipsViewState.EDIT) {
                    tipsOthers.setState(TipsView.mTipsViewState.NORMAL);
                    LogUtils2.log(TAG, "onClick:    setBackgroundResource"+tipsOthers.isChecked());
                    // The background follows whatever check state the chip kept while being
                    // edited.
                    tipsOthers.setBackgroundResource(tipsOthers.isChecked()?R.drawable.bm_shape_address_tips_check:R.drawable.bm_shape_address_tips_normal);
                    tipsOthers.setVisibility(VISIBLE);
                    tipsOthers.setText(editOthers.getText());
                    // Text over four characters gets widthLong, otherwise widthShort; for example
                    // a five-character tag gets the x160 width and a three-character one x140.
                    if (editOthers.getText().toString().length() > 4) {
                        tipsOthers.setWidth((int) widthLong);
                        ViewGroup.LayoutParams layoutParams = tipsOthers.getLayoutParams();
                        layoutParams.width = (int) widthLong;
                        tipsOthers.setLayoutParams(layoutParams);
                    } else {
                        tipsOthers.setWidth((int) widthShort);
                        ViewGroup.LayoutParams layoutParams = tipsOthers.getLayoutParams();
                        layoutParams.width = (int) widthShort;
                        tipsOthers.setLayoutParams(layoutParams);
                    }
                    editOthers.setVisibility(GONE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editButton.getLayoutParams();
                    params.setMargins((int) marginStart, (int) marginTop, 0, 0);
                    editButton.setLayoutParams(params);
                    editButton.setBackgroundResource(R.drawable.bm_loc_btn);
                    editButton.setText("编辑");
                } else if (tipsOthers.getState() == TipsView.mTipsViewState.NORMAL) {
                    // Edit step: hide the chip, load its text into the field and turn the button
                    // red with 确认. The button is placed marginLong from the start for text over
                    // four characters, otherwise marginShort.
                    tipsOthers.setVisibility(INVISIBLE);
                    editOthers.setVisibility(VISIBLE);
                    editOthers.setText(tipsOthers.getText());
                    editButton.setVisibility(VISIBLE);
                    editButton.setBackgroundResource(R.drawable.bm_loc_btn_red);
                    editButton.setText("确认");
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editButton.getLayoutParams();
                    params.setMargins(tipsOthers.getText().length() > 4 ? (int) marginLong : (int) marginShort, (int) marginTop, 0, 0);
                    editButton.setLayoutParams(params);
                    tipsOthers.setState(TipsView.mTipsViewState.EDIT);
                }
            }
        } else if (v.getId() == R.id.edt_address_others) {
            // Taps on the text field make it focusable and give it focus.
            v.setFocusable(true);
            v.requestFocus();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    private float toastOffsetY;
    private float marginLong;

    /**
     * Caps input at five characters: pasting seven cuts characters 5 and 6 and shows a toast
     * raised by toastOffsetY. The delete fires this watcher again, and that pass finds length 5
     * and only restyles the button.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 5) {
            s.delete(5, s.length());
            ToastUtils2.showToastWithOffset(BeautyMallConfig.mApplication, "最多只能输入5个字", 0, -(int) toastOffsetY);
        }
        // The button is enabled and red only while text is present.
        editButton.setFocusable(s.length() > 0);
        editButton.setClickable(s.length() > 0);
        editButton.setBackgroundResource(s.length() > 0 ? R.drawable.bm_loc_btn_red : R.drawable.bm_loc_btn);
    }

    /**
     * Returns the first checked chip in collection order, or null when none is checked or onLayout
     * has not yet collected the chips.
     */
    public String getCheckedLable() {
        for (TipsView tipsView : tipsViews) {
            if (tipsView.isChecked()) {
                return tipsView.getText().toString();
            }
        }
        return null;
    }
}
