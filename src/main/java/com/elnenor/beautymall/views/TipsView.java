/*
 * A text view acts as a checkable tag with a three-value state that starts as NORMAL. setCheck
 * changes the flag only in NORMAL or EDIT and reports each call to the check listener, while
 * getState and setState simply hold the state for the parent layout. Its own click handler flips
 * the flag directly, without the listener.
 */
package com.elnenor.beautymall.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

public class TipsView extends AppCompatTextView implements View.OnClickListener {

    private static final String TAG = TipsView.class.getSimpleName();
    /**
     * Read by the parent layout; changed by setCheck or by this view's own click handler.
     */
    private boolean checked;

    public enum mTipsViewState {
        INITIAL, EDIT, NORMAL
    }

    private mTipsViewState state = mTipsViewState.NORMAL;


    public interface OnTipsCheckChangeListener {
        void onCheckChanged(boolean isChecked, TipsView tipsView);
    }

    private OnTipsCheckChangeListener checkListener;

    /**
     * Registers itself as click listener; a listener set later, such as the parent layout's,
     * replaces this one.
     */
    public TipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
    }

    public TipsView(Context context) {
        this(context, null);
    }

    public TipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setTipsCheckChangeListener(OnTipsCheckChangeListener checkListener) {
        this.checkListener = checkListener;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Ignored in INITIAL. Otherwise the flag is set and the listener is called even if the value
     * did not change, so a listener must be registered first.
     */
    public void setCheck(boolean checked) {
        if (state == mTipsViewState.NORMAL || state == mTipsViewState.EDIT) {
            this.checked = checked;
            checkListener.onCheckChanged(this.checked, this);
        }
    }

    public mTipsViewState getState() {
        return state;
    }

    public void setState(mTipsViewState state) {
        this.state = state;
    }

    /**
     * Flips the flag directly, skipping both the state check and the listener call that setCheck
     * makes.
     */
    @Override
    public void onClick(View v) {
        if (v instanceof TipsView) {
            checked = !checked;
        }
    }
}
