/*
 * Shows a banner near the top of its parent, holding an icon and a centred message. Callers set
 * the text with setTipsText and then call a() to show it. Both methods only send messages to a
 * Handler, so the view changes run on the Looper of the thread that built the view. a() shows the
 * banner at once, and a worker thread later posts a hide tagged with a sequence number, so
 * overlapping calls do not cut a newer tip short.
 */
package com.velrivex.common.mypage;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;

import java.util.concurrent.atomic.AtomicInteger;

public class TipsView extends RelativeLayout {
    /**
     * Equal to the platform's MATCH_PARENT (-1) and WRAP_CONTENT (-2) values.
     */
    public static final int MATCH_SIZE = -1;
    public static final int WRAP_SIZE = -2;

    private LinearLayout container;
    private ImageView icon;
    private TextView messageText;

    /**
     * Counts calls to a(). Each hide message carries the count taken at its own call and is
     * applied only if no later call has raised it.
     */
    private final AtomicInteger tipsSeq = new AtomicInteger();

    /**
     * Message codes: 1 shows the container, 2 hides it when arg1 equals the current tipsSeq, 3
     * sets the text from obj, and 4 and 5 switch the icon and text colour between the success and
     * defeat styles.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what ==1){
                container.setVisibility(VISIBLE);
            }else if (msg.what == 2){
                if (msg.arg1 == tipsSeq.get()) {
                    container.setVisibility(GONE);
                }
            }else if (msg.what == 3){
                messageText.setText((CharSequence) msg.obj);
            } else if (msg.what == 4){
                icon.setImageResource(R.drawable.tips_success_icon);
                messageText.setTextColor(0xffc0ac40)  ;
            }else if (msg.what == 5){
                icon.setImageResource(R.drawable.tis_defeat_icon);
                messageText.setTextColor(0xffe3675a)  ;
            }
        }
    };


    public TipsView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public TipsView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TipsView(final Context context) {
        super(context);
        initView(context);
    }

    private void initView(final Context context) {
        LinearLayout.LayoutParams linearLayoutParams = null;
        RelativeLayout.LayoutParams params = null;

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT
                , Utils.scaleDp(80));
        params.addRule(ALIGN_PARENT_TOP);
        // The status bar height is subtracted from 172 scaled dp. For example, if 172 dp scales to
        // 516 px and the status bar is 72 px, the margin is 444 px.
        params.topMargin = Utils.scaleDp(172) - Utils.getStatusBarHeight(context);
        params.addRule(CENTER_HORIZONTAL);

        container = new LinearLayout(context);
        container.setGravity(Gravity.CENTER);
        container.setAlpha(0.95f);
        CommunityLayout.skinPackageManager.applyDrawable(container, R.drawable.toast_bg);
        Utils.applyThemeBackground(container);
        container.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(container, params);

        icon = new ImageView(context);
        linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
        ,LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.leftMargin = Utils.scaleDp(45);
        linearLayoutParams.rightMargin = Utils.scaleDp(25);
        // While the icon is GONE, neither it nor its 45 and 25 scaled dp margins take space, so
        // the text has the full container width.
        icon.setVisibility(GONE);
        icon.setImageResource(R.drawable.tis_defeat_icon);
        container.addView(icon , linearLayoutParams);

        messageText = new TextView(context);
        // Width 0 with weight 1 lets the text fill whatever width the container has left after the
        // icon.
        linearLayoutParams = new LinearLayout.LayoutParams(0
                ,LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.weight = 1;
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
        messageText.setTextColor(Color.WHITE);
        messageText.setGravity(Gravity.CENTER);
        messageText.setText("");
        container.addView(messageText , linearLayoutParams);
    }

    public void setTipsType(int type){

    }

    public void setTipsText(String text){
        // The text goes through message 3 instead of a direct setText, so this may be called from
        // a worker thread. It is applied in order with the other messages queued on handler.
        Message msg = new Message();
        msg.what = 3;
        msg.obj = text;
        handler.sendMessage(msg);
    }
    /**
     * Shows the container now and hides it 2000 ms later. Each call starts an independent timer;
     * only the hide from the latest call takes effect.
     */
    public void a(){
        // Example: calls at 0 ms and 1500 ms get seq 1 and 2. The hide sent at 2000 ms carries 1,
        // fails the check against 2 and is dropped, and the hide sent at 3500 ms removes the
        // banner.
        final int seq = tipsSeq.incrementAndGet();
        handler.sendEmptyMessage(1);
        class TisRunnable implements Runnable{
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    handler.obtainMessage(2, seq, 0).sendToTarget();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        new Thread(new TisRunnable()).start();
    }
}
