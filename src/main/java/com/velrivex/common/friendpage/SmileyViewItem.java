/*
 * Shows a centered hint until emojis are supplied, then adds a SmileyPage grid built from them and
 * hides the hint. Taps on that grid are forwarded to the listener set here, which is read at tap
 * time, so it can be set before or after setData. setBlankVisibility brings the hint back.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.common.emoji.EmojiInfo;
import com.velrivex.utils.Utils;

import java.util.List;

public class SmileyViewItem extends RelativeLayout {
    private SmileyPage smileyPage;
    private EmojiInfo[] emojis;

    private LinearLayout blankLayout;
    private TextView hintText;

    private OnSmileyItemChooseListener chooseListener;

    public SmileyViewItem(Context context) {
        this(context, null);
    }

    public SmileyViewItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmileyViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBlankView(context);
    }

    /**
     * The blank layout fills the whole view and centers its single hint TextView vertically.
     */
    private void initBlankView(Context context) {
        blankLayout = new LinearLayout(context);
        blankLayout.setOrientation(LinearLayout.VERTICAL);
        blankLayout.setGravity(Gravity.CENTER);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(blankLayout, layoutParams);

        hintText = new TextView(context);
        hintText.setText("下载表情");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        blankLayout.addView(hintText, params);
    }

    /**
     * Null is ignored. Otherwise the list is copied into an array for SmileyPage, the page is
     * added after the blank layout at a height of scaleDp(420), and the hint is hidden. Each call
     * adds another SmileyPage child, and earlier ones stay in place.
     */
    public void setData(List<EmojiInfo> info) {
        if (info != null) {
            int size = info.size();
            emojis = new EmojiInfo[size];
            for (int i = 0; i < size; i++) {
                emojis[i] = info.get(i);
            }

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleDp(420));
            smileyPage = new SmileyPage(getContext(), emojis);
            addView(smileyPage, layoutParams);

            blankLayout.setVisibility(GONE);

            smileyPage.setOnItemChooseListener(new OnSmileyItemChooseListener() {
                @Override
                public void onEmojiChosen(EmojiInfo info) {
                    if (chooseListener != null) {
                        chooseListener.onEmojiChosen(info);
                    }
                }

                @Override
                public void onDeleteClick() {
                    if (chooseListener != null) {
                        chooseListener.onDeleteClick();
                    }
                }
            });
        }
    }

    public void setOnItemChooseListener(OnSmileyItemChooseListener chooseListener) {
        this.chooseListener = chooseListener;
    }

    /**
     * Makes the hint visible again without removing any SmileyPage already added.
     */
    public void setBlankVisibility() {
        blankLayout.setVisibility(VISIBLE);
    }
}
