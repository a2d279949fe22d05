/*
 * Lets the user pick an access setting and submit a new circle chat for a given circle, title and
 * set of user ids. The caller supplies those three values through setPara before the page is used,
 * and the switch keeps checkAccess in step with its state. Tapping finish shows a progress dialog
 * and sends the request on a worker thread. The result is posted back through the handler, which
 * dismisses the dialog and shows a tip. onClose drops any result still waiting to be posted.
 */
package com.velrivex.common.circlechat;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.CustomSwitch;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;

import org.json.JSONException;
import org.json.JSONObject;

//建立群聊
public class SetCircleChat extends BasePage {
    private CustomSwitch customSwitch;
    private ImageView backButton;
    private TextView finishButton;
    private static final String TAG = "SetCircleChat";
    private ProgressDialog progressDialog;
    /**
     * Bound to the looper of the thread that constructs the page; the worker thread posts the
     * server result through it so the dialog and tips are handled on that thread.
     */
    private Handler handler = new Handler();
    private int quanId;
    private String title;
    private String userIds;
    /**
     * Sent as check_access; starts at 1 until the switch reports a state.
     */
    private int checkAccess = 1;

    public SetCircleChat(Context context) {
        this(context, null);
    }

    public SetCircleChat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SetCircleChat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadPids(context);
    }

    /**
     * Reached from every constructor, since the one- and two-argument constructors delegate to the
     * three-argument one; the dialog must exist before createCircleChat can show it.
     */
    private void loadPids(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setIcon(R.drawable.progressbar_anim_dark);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("请稍后.....");
        setBackgroundColor(0xfff0f0f0);
        initViews(context);
    }

    private void initViews(Context context) {
        // Returning true consumes touches that reach the page itself, so they do not fall through
        // to views behind it.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        View rootView = LayoutInflater.from(context).inflate(R.layout.set_circle_chat_layout, null);
        this.addView(rootView, rParams);
        backButton = (ImageView) rootView.findViewById(R.id.set_circlechat_back);
        finishButton = (TextView) rootView.findViewById(R.id.set_circlechat_finish);
        customSwitch = (CustomSwitch) rootView.findViewById(R.id.custom_switch);
        customSwitch.setPadding(0, Utils.scaleDp(8), Utils.scaleDp(1), 0);
        customSwitch.setOnImmediately();
        customSwitch.setOnSwitchClickListener(new CustomSwitch.OnSwitchClickListener() {
            @Override
            public void onStateChanged(int state) {
                // Stored as reported and read only when the request body is built, so the last
                // state before tapping finish is what gets sent.
                checkAccess = state;
            }
        });
        backButton.setOnClickListener(clickListener);
        finishButton.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Compares by identity, because one listener serves both buttons.
            if (v == backButton) {
                CommunityLayout.instance.onBack();
            } else if (v == finishButton) {
                createCircleChat();
            }
        }
    };

    //创建圈聊
    private void createCircleChat() {
        progressDialog.show();
        // The server call blocks, so it runs on a new thread; nothing here stops a second tap from
        // starting another request while the first is running.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                // If a put fails, the exception is only printed and the request still goes out
                // with the fields added before it.
                try {
                    jsonObject.put("user_id", Configure.getUid());
                    jsonObject.put("user_ids", userIds);
                    // quanId, title and userIds come from setPara; if it was never called they are
                    // still 0, null and null.
                    jsonObject.put("quan_id", quanId);
                    jsonObject.put("title", title);
                    jsonObject.put("check_access", checkAccess);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs on the worker thread; a null result is reported by setCreateResult as a
                // network error.
                final PageDataInfo.CircleChatInfo info = ServiceUtils.createQuanChat(jsonObject);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // Runs on the handler's thread after the dialog is dismissed.
                        setCreateResult(info);
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * A null info means the request failed and shows a network error tip. Code 0 shows a success
     * tip, dispatches CREATE_CIRCLE_CHAT_SUCCESS with the icon URL and chat id, and opens the new
     * group chat. Any other code shows the server's own message.
     */
    private void setCreateResult(PageDataInfo.CircleChatInfo info) {
        if (info != null) {
            if (info.code == 0) {
                DialogUtils.showTipsWithType(getContext(), "圈聊创建成功", 0, 1);
                Event.dispatch(EventId.CREATE_CIRCLE_CHAT_SUCCESS, info.iconUrl, info.chatId);
                CommunityLayout.instance.createGroupChat(info.iconUrl, info.title, info.chatId, info.lastTime, info.lastMessage, true);
            } else {
                DialogUtils.showTipsWithType(getContext(), info.message, 0, 0);
            }
        } else {
            DialogUtils.showTipsWithType(getContext(), "网络错误，请检查网络", 0, 0);
        }
    }

    /**
     * Must be called before finish is tapped; the worker thread reads these fields when it builds
     * the request.
     */
    public void setPara(String title, int quanId, String userIds) {
        this.title = title;
        this.quanId = quanId;
        this.userIds = userIds;
        Log.i(TAG, "ids------->" + userIds);
    }

    @Override
    public void onClose() {
        super.onClose();
        Log.i(TAG, "SetCircleChat--->onClose");
        // Only drops a result that has not been posted yet; a request already in flight still runs
        // to the end, but its result is discarded.
        handler.removeCallbacksAndMessages(null);
    }
}
