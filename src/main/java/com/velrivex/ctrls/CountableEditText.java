/*
 * Shows a text field across the full width with a character counter in the bottom-right corner, on
 * a white background. A TextWatcher rewrites the counter as "current/max" on every change, and an
 * InputFilter caps the input at the same max. Tapping anywhere on the layout focuses the field and
 * toggles the soft keyboard.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.utils.Utils;

public class CountableEditText extends RelativeLayout {
    private EditText editText;  //输入框
    private TextView countView; //计数器
    /**
     * Used both by the length filter and as the counter's denominator, so both must change
     * together, as setLimit does.
     */
    private int maxLength = 140;
    public CountableEditText(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(0xffffffff);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.bottomMargin = Utils.scaleWidthPx(10);
        editText = new EditText(context);
        editText.setPadding(Utils.scaleWidthPx(30), Utils.scaleWidthPx(25), Utils.scaleWidthPx(30), 0);
        // Removing the background drops the field's default decoration, so only the layout's white
        // shows.
        editText.setBackgroundResource(0);
        editText.setTextColor(0xff000000);
        InputFilter[] filters = {new InputFilter.LengthFilter(maxLength)};
        editText.setFilters(filters);
        editText.setFocusable(true);
        editText.setCursorVisible(true);
        addView(editText, params);
        // countView is assigned further down. The watcher only reads it on a text change, and
        // nothing here changes the text before that point.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 当前输入的字数
                int cur = s.length();

                // For example, 12 characters with the default limit shows "12/140". The counter
                // stays empty until the first change.
                countView.setText(cur+"/"+maxLength);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.setMargins(0, 0, Utils.scaleWidthPx(30), Utils.scaleWidthPx(30));
        countView = new TextView(context);
        countView.setTextColor(0xff999999);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        addView(countView, params);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggleSoftInput shows the keyboard when hidden and hides it when shown, so a
                // second tap can close it.
                editText.requestFocus();
                ((InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }

    /**
     * The counter keeps showing the old max until the next edit. A LengthFilter applies only to
     * new input, so text already longer than the limit is not trimmed.
     */
    public void setLimit(int limit){
        this.maxLength = limit;
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }
    public void hideCounter(){
        countView.setVisibility(GONE);
    }


    public void setTextSize(float size) {
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public void setHintColor(int color) {
        editText.setHintTextColor(color);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setText(String text){
        // Setting text fires the watcher, so the counter updates before focus is requested.
        editText.setText(text);
        editText.requestFocus();
    }

    public String getText(){
        return editText.getText().toString();
    }
}
