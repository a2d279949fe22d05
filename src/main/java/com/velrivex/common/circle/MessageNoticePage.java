/*
 * Shows a settings page with one switch that turns new-member join notices on or off for a circle.
 * The constructors build a title bar and a spinning loading image. setQuanId then stores the id
 * and starts getState, which queries the server on a worker thread and posts a "c" message to
 * messageHandler. That handler replaces the spinner with the switch row and sets the switch from
 * joinEnabled. Toggling the switch runs setState on another worker thread: on failure it posts "f"
 * so the handler restores the switch, and on success it only updates joinEnabled, which both
 * threads share.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.CustomSwitch;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageNoticePage extends BasePage {

    private static final int MATCH_PARENT = LayoutParams.MATCH_PARENT;
    private static final int WRAP_CONTENT = LayoutParams.WRAP_CONTENT;

    private LinearLayout contentLayout;
    private ImageView backButton;

    private ImageView loadingView;
    private AnimationDrawable loadingAnimation;

    private CustomSwitch joinSwitch;
    /**
     * Last known server value of the join setting. It is written by the worker threads in getState
     * and setState and read by messageHandler to position the switch.
     */
    private boolean joinEnabled = false;

    /**
     * Circle id as text, sent as quan_id by both requests. It stays null until setQuanId runs.
     */
    private String quanId;

    private Context context;

    public MessageNoticePage(Context context) {
        super(context);
        this.context = context;
        loadPids(context);
    }

    public MessageNoticePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadPids(context);
    }

    public MessageNoticePage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        loadPids(context);
    }

    /**
     * Shared by all constructors. The state is requested from setQuanId, once the circle id is
     * known.
     */
    private void loadPids(Context context) {
        setBackgroundColor(0xfff0f0f0);
        buildLayout(context);
    }

    /**
     * Bound to the looper of the thread that constructs the page, so the worker threads hand all
     * view work here through a Bundle string under the key "msg". A message without a "c" or "f"
     * flag does nothing.
     */
    protected final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String flag = msg.getData().getString("msg");
            if ("c".equals(flag)) {
                loadingAnimation.stop();
                loadingView.setVisibility(View.GONE);
                // The switch row is built only at this point, once the server value is known, so
                // there is nothing to toggle while the page is still loading.
                addJoinSwitch();
                if (joinEnabled) {
                    // Positions the switch from the value getState has just stored.
                    joinSwitch.setOnImmediately();
                } else {
                    joinSwitch.setOffImmediately();
                }
            } else if ("f".equals(flag)) {
                // A failed update puts the switch back to joinEnabled, which holds the value last
                // read from the server or last set by a successful toggle.
                DialogUtils.showTips(getContext(), "设置失败", 0, 0);
                if (joinEnabled) {
                    joinSwitch.setOnImmediately();
                } else if (!joinEnabled) {
                    joinSwitch.setOffImmediately();
                }
            }

        }

    };

    /**
     * Builds a vertical column that fills the page: first the top bar with the back button and a
     * centred title, then the loading image centred 40 dp below it. addJoinSwitch later appends
     * its row to this same column.
     */
    private void buildLayout(Context context) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        {
            contentLayout = new LinearLayout(context);
            {
                contentLayout.setOrientation(LinearLayout.VERTICAL);
            }
            addView(contentLayout, params);

            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            {
                RelativeLayout titleLayout = new RelativeLayout(context);
                {
                    titleLayout.setBackgroundResource(R.drawable.framework_top_bar_bg);
                    params = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                    {
                        params = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        backButton = new ImageView(context);
                        {
                            backButton.setImageResource(R.drawable.framework_back_btn);
                        }
                        backButton.setOnClickListener(backClickListener);
                        titleLayout.addView(backButton, params);
                        params = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        TextView title = new TextView(context);
                        {
                            title.setText("消息提醒");
                            title.setTextColor(0xff666666);
                            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                        }
                        titleLayout.addView(title, params);

                    }
                }
                contentLayout.addView(titleLayout, linearParams);

                loadingView = new ImageView(context);
                loadingView.setImageResource(R.drawable.anim_loading_more);
                // The cast relies on anim_loading_more being an animation-list drawable. The
                // AnimationDrawable is kept so that messageHandler can stop it.
                loadingAnimation = (AnimationDrawable) loadingView.getDrawable();
                linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                {
                    linearParams.gravity = Gravity.CENTER_HORIZONTAL;
                    linearParams.topMargin = Utils.scaleDp(40);
                }
                contentLayout.addView(loadingView, linearParams);
                {
                    loadingView.setVisibility(View.VISIBLE);
                    // Started here so the spinner keeps running while getState waits for the
                    // server.
                    loadingAnimation.start();
                }
            }
        }
    }

    /**
     * Appends an 88 dp white row to contentLayout, holding the label and the switch, then a grey
     * hint line with the tip icon at its left. The label's weight of 1 takes up the leftover
     * width, which pushes the switch to the right end of the row.
     */
    private void addJoinSwitch() {
        LinearLayout.LayoutParams params;

        LinearLayout layout = new LinearLayout(context);
        {
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setBackgroundColor(Color.WHITE);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            params = new LinearLayout.LayoutParams(MATCH_PARENT, Utils.scaleDp(88));
            params.topMargin = Utils.scaleDp(40);
        }
        contentLayout.addView(layout, params);

        TextView titleText = new TextView(context);
        {
            params = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            params.weight = 1;
            titleText.setText("新成员加入");
            titleText.setTextColor(0xff333333);
            params.leftMargin = Utils.scaleDp(26);
        }
        layout.addView(titleText, params);

        joinSwitch = new CustomSwitch(context);
        FrameLayout.LayoutParams p;
        {
            joinSwitch.setPadding(0, Utils.scaleDp(9), Utils.scaleDp(32), 0);
            p = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        }
        layout.addView(joinSwitch, p);
        joinSwitch.setOnSwitchClickListener(new CustomSwitch.OnSwitchClickListener() {
            @Override
            public void onStateChanged(int state) {
                // Each click forwards the new state to setState, which sends it to the server.
                setState(state);
            }
        });

        TextView staticText = new TextView(context);
        {
            staticText.setText(" 开启后，圈子有新成员加入会收到提醒");
            staticText.setTextColor(0xffc1c1c1);
            staticText.setGravity(Gravity.CENTER_VERTICAL);
            staticText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            params = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            params.leftMargin = Utils.scaleDp(26);
            params.topMargin = Utils.scaleDp(12);
        }
        contentLayout.addView(staticText, params);
        Drawable drawable = getResources().getDrawable(R.drawable.circle_manager_tipicon);
        // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
        // drawable's own minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        staticText.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Sends the user id, circle id and new state (as join_msg) on a new thread. A reply of 0
     * counts as failure and posts "f" so the switch is put back. Any other reply stores state == 1
     * in joinEnabled and posts nothing: state 1 makes it true and state 0 makes it false.
     */
    private void setState(final int state) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject object = new JSONObject();
                try {
                    object.put("user_id", Configure.getUid());
                    object.put("quan_id", quanId);
                    object.put("join_msg", state);
                    int isReponse = ServiceUtils.updateJoinMsgState(object);
                    if (isReponse == 0) {
                        Bundle bundle = new Bundle();
                        Message msg = new Message();
                        bundle.putString("msg", "f");
                        msg.setData(bundle);
                        messageHandler.sendMessage(msg);
                    } else {
                        joinEnabled = state == 1;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Reads the join setting for quanId on a new thread after a 200 ms pause. A reply of 1 or 0
     * sets joinEnabled to true or false and posts "c". A reply of -1 posts nothing, so the spinner
     * keeps running. Any other value posts a message with an empty bundle, which messageHandler
     * ignores.
     */
    private void getState() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject object = new JSONObject();
                try {
                    // quanId is set before this thread starts, so the request carries the id.
                    Thread.sleep(200);
                    object.put("quan_id", quanId);
                    Bundle bundle = new Bundle();
                    Message msg = new Message();
                    int isReponse = ServiceUtils.getJoinMsgCount(object);
                    if (isReponse != -1) {
                        if (isReponse == 1) {
                            joinEnabled = true;
                            bundle.putString("msg", "c");
                        } else if (isReponse == 0) {
                            joinEnabled = false;
                            bundle.putString("msg", "c");
                        }
                        msg.setData(bundle);
                        messageHandler.sendMessage(msg);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Called after construction. The int is stored as a decimal string (for example 42 becomes
     * "42"), and only then is the state requested.
     */
    public void setQuanId(int quanId) {
        this.quanId = Integer.toString(quanId);
        getState();
    }

    private OnClickListener backClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Compares the view so that the listener acts only for the back button.
            if (v == backButton) {
                CommunityLayout.instance.onBack();
            }
        }
    };

    @Override
    public void onClose() {

        super.onClose();
    }

}
