package com.velrivex.common.circle;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that hands each change of an input's text to one listener, so that a page can
 * enable its send button or count characters as the user types.
 */
public class CustomTextWatcher implements TextWatcher {

    public interface TextWatcherListener {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    private TextWatcherListener listener;

    public void setListener(TextWatcherListener listener) {
        this.listener = listener;
    }

    public void setTextWatcherListener(TextWatcherListener listener) {
        setListener(listener);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (listener != null) {
            listener.onTextChanged(s, start, before, count);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
