package com.velrivex.common.share;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;

/**
 * Told after a post shared from another app is published: says so over a dimmed page, with the
 * text given by setAPPText on its button; a tap on the button or outside closes it.
 */
public class ShareFinishDialogPage extends BasePage {

    private final TextView appText;

    public ShareFinishDialogPage(Context context) {
        super(context);
        setBackgroundColor(0x99000000);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = Utils.dpToPx(20);
        box.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setText("发布成功");
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        box.addView(title);
        appText = new TextView(context);
        appText.setTextColor(Color.WHITE);
        appText.setBackgroundColor(0xff2b8ef0);
        appText.setGravity(Gravity.CENTER);
        appText.setPadding(pad, pad / 2, pad, pad / 2);
        LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tp.topMargin = pad;
        box.addView(appText, tp);
        LayoutParams lp = new LayoutParams(Utils.dpToPx(280), LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(box, lp);
        box.setClickable(true);
        OnClickListener close = new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityLayout.main.closePage(ShareFinishDialogPage.this);
            }
        };
        appText.setOnClickListener(close);
        setOnClickListener(close);
    }

    public void setAPPText(String text) {
        appText.setText(text);
    }
}
