/*
 * Shows the list of first-time greeting messages, lets the user accept a greeting to start a chat,
 * and lets the user select and delete entries in an edit mode. At construction, the layout is
 * inflated and themed, the list is built from the chat client's message list and handed to the
 * adapter, and the click handlers are wired. Accepting a greeting calls the server on a background
 * thread, then sends a local tip message and posts every UI change back with post(). The static
 * fields checkedPositions, allChecked and SayHelloListAdapter.editMode outlive the page instance,
 * so onClose resets them.
 */
package com.velrivex.common.chatlist;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.velrivex.common.chatpage.UserDBTools;
import com.velrivex.common.chatpage.UserInfoLoader;
import com.velrivex.common.circle.CircleInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.taltabex.mqtt.MQTTChat;
import com.taltabex.mqtt.entity.MQTTChatMsg;
import com.taltabex.mqtt.entity.MQTTChatUser;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 打招呼列表
* */
public class SayHelloListPage extends BasePage{
    private ArrayList<HelloListData> helloList;
    /**
     * Static, so it keeps its value across page instances until onClose clears it.
     */
    static boolean allChecked = false;
    private ImageView backButton;
    private TextView editButton,allCheckButton;
    TextView titleText;
    private RecyclerView recyclerView;
    private LinearLayout deleteButton;
    private SayHelloListAdapter adapter;
    private ProgressBar progressBar;
    private RelativeLayout titleLayout;
    TranslateAnimation topAnimation, bottomAnimation;
    /**
     * Adapter positions of the selected rows. It is static and shared across instances, is filled
     * by select-all, and is cleared after each delete and in onClose.
     */
    static ArrayList<Integer> checkedPositions = new ArrayList<>();
    /**
     * Scratch buffer used during a partial delete to hold the rows to remove. It is cleared right
     * after use and in onClose.
     */
    private ArrayList<HelloListData> removedList = new ArrayList<>();
    private ListViewImgLoader imgLoader;
    private Context context;

    public SayHelloListPage(Context context){
        this(context,null);
    }

    public SayHelloListPage(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * The order matters. initViews must run first because initData enables or disables editButton.
     * setListeners must run after initData because it registers on the adapter that initData
     * creates.
     */
    public SayHelloListPage(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs,defStyle);
        this.context = context;
        initViews();
        initData();
        setListeners();
    }

    private void initViews(){
        setBackgroundColor(getContext().getResources().getColor(R.color.app_bg_color));
        // Inflated with no parent, so the layout's root params are ignored and the view is wrapped
        // in a full-size RelativeLayout instead.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.page_sayhellolist, null);
        RelativeLayout mainLayout = new RelativeLayout(getContext());
        mainLayout.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
        addView(mainLayout);
        backButton = view.findViewById(R.id.back);
        editButton = view.findViewById(R.id.edit);
        allCheckButton = view.findViewById(R.id.all_check_btn);
        recyclerView = view.findViewById(R.id.say_hello_rv);
        deleteButton = view.findViewById(R.id.delete_btn);
        progressBar = view.findViewById(R.id.progress_bar);
        deleteButton.setAlpha(0.3f);
        deleteButton.setEnabled(false);
        // Looked up through the page rather than through view, which works only because mainLayout
        // was added to the page two lines earlier.
        titleLayout = findViewById(R.id.relativeLayout1);
        titleText = titleLayout.findViewById(R.id.titleText);
        applyTheme();
    }

    private void applyTheme() {
        Utils.setBackIconStyle(getContext(), backButton);
        // A nonzero skin colour tints both text buttons. The theme-skin block below runs
        // afterwards, so its text colour wins when both apply.
        if (Utils.getSkinColor() != 0) {
            editButton.setTextColor(Utils.getSkinColor());
            allCheckButton.setTextColor(Utils.getSkinColor());
        }
        if(Utils.isThemeSkin()){
            titleLayout.setBackgroundColor(Utils.getThemeBgColor());
            editButton.setTextColor(Utils.getThemeTextColor());
            titleText.setTextColor(Utils.getThemeTextColor());
            allCheckButton.setTextColor(Utils.getThemeTextColor());
            Utils.setThemeBackIconStyle(getContext(), backButton);
        }
    }

    /*
    * 打招呼列表动画
    * */
    public void doHideShowAni(boolean isHide) {
        // Moves the title bar up by its own height over 250 ms, then plays it in reverse once,
        // taking 500 ms in total. With no fill-after, the bar ends at its original position.
        topAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1f);
        topAnimation.setDuration(250);
        topAnimation.setRepeatCount(1);
        topAnimation.setRepeatMode(TranslateAnimation.REVERSE);
        titleLayout.startAnimation(topAnimation);

        if (!isHide) {  //如果是出现
            // Showing slides the delete bar up from one own-height below into place.
            bottomAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 1f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0f);
        } else {    //如果是消失
            // Hiding slides the delete bar down by its own height. setFillAfter keeps it there
            // once the animation ends.
            bottomAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 1f);
        }
        bottomAnimation.setDuration(250);
        bottomAnimation.setFillAfter(true);
        deleteButton.startAnimation(bottomAnimation);
    }

    private UserInfoLoader.NetAccessListener netAccessListener = new UserInfoLoader.NetAccessListener() {
        @Override
        public void onIconLoaded(String userId, String iconFile) {
        }
        @Override
        public void onUserLoaded(MQTTChatUser user) {
            // Every row for the loaded user gets the new user object, including duplicates, and
            // then all rows are redrawn.
            for(int i=0;i<helloList.size();i++){
                if(user.userId.equals(helloList.get(i).user.userId)){
                    helloList.get(i).user = user;
                }
            }
            adapter.notifyItemRangeChanged(0,helloList.size());
        }
    };

    private void initData(){
        imgLoader = new ListViewImgLoader();
        // Memory cache of 3 × 1024 × 1024 = 3,145,728 bytes, with up to 20 concurrent load tasks.
        imgLoader.setMemoryCacheSize(1024 * 1024 * 3);
        imgLoader.setMaxTaskCount(20);
        helloList = getHelloList2();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new SayHelloListAdapter(context,helloList,imgLoader);
        recyclerView.setAdapter(adapter);
        // Registered here and removed in both onBack and onClose, so user lookups started
        // elsewhere can update rows while the page is open.
        UserInfoLoader.addListener(netAccessListener);
    }

    private void setListeners() {
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CircleShenCeStat.trackEventRes(R.string.聊天_打招呼_聊天_打招呼页面_点击返回);
                CommunityLayout.instance.closePage(SayHelloListPage.this);
            }
        });
        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {//编辑或完成
                // Does nothing on an empty list. After a full delete the button is also disabled,
                // which keeps the page out of edit mode.
                if(helloList != null && helloList.size() > 0){
                    if (SayHelloListAdapter.editMode) {
                        doHideShowAni(true);
                        SayHelloListAdapter.editMode = false;
                        backButton.setVisibility(View.VISIBLE);
                        deleteButton.setVisibility(View.GONE);
                        allCheckButton.setVisibility(View.GONE);
                        editButton.setText(context.getString(R.string.my_page_title_edit_text));
                        CircleShenCeStat.trackEventRes(R.string.聊天_打招呼_编辑页面_点击完成);
                    } else {
                        CircleShenCeStat.trackEventRes(R.string.聊天_打招呼_聊天_打招呼页面_点击编辑);
                        doHideShowAni(false);
                        SayHelloListAdapter.editMode = true;
                        backButton.setVisibility(View.GONE);
                        deleteButton.setVisibility(View.VISIBLE);
                        allCheckButton.setVisibility(View.VISIBLE);
                        editButton.setText(context.getString(R.string.complete));
                    }
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });
        allCheckButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {//全选或取消全选
                if(SayHelloListAdapter.editMode){
                    // The current state is read from the button's label. Example with three rows:
                    // the label reads "all check", so checkedPositions becomes [0, 1, 2] and the
                    // label switches to the cancel text.
                    if(allCheckButton.getText().equals(context.getString(R.string.sayhellolist_all_check))){
                        allChecked = true;
                        checkedPositions.clear();
                        for(int i = 0; i < helloList.size(); i++){
                            checkedPositions.add(i);
                        }
                        recyclerView.getAdapter().notifyDataSetChanged();
                        deleteButton.setAlpha(1.0f);
                        deleteButton.setEnabled(true);
                        allCheckButton.setText(context.getString(R.string.sayhellolist_delete_cancel));
                        CircleShenCeStat.trackEventRes(R.string.聊天_打招呼_编辑页面_点击全选);
                    }else{
                        allChecked = false;
                        checkedPositions.clear();
                        recyclerView.getAdapter().notifyDataSetChanged();
                        deleteButton.setAlpha(0.3f);
                        deleteButton.setEnabled(false);
                        allCheckButton.setText(context.getString(R.string.sayhellolist_all_check));
                        CircleShenCeStat.trackEventRes(R.string.聊天_打招呼_编辑页面_取消全选);
                    }
                }
            }
        });
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {//删除
                DialogUtils.showConfirmDialog(getContext(), context.getString(R.string.sayhellolist_delete_toast), false, true, getContext().getString(R.string.ensure), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming with nothing selected records the event and deletes nothing.
                        boolean deleteFlag = checkedPositions.size() > 0;
                        CircleShenCeStat.trackEventRes(R.string.聊天_打招呼_编辑页面_点击删除);
                        if(deleteFlag) {
                            //全部删除
                            if (helloList.size() == checkedPositions.size()) {
                                recyclerView.getAdapter().notifyItemRangeRemoved(0, checkedPositions.size());
                                for(int i = 0; i < helloList.size(); i++){
                                    deleteHelloMsg(helloList.get(i).msg);
                                }
                                checkedPositions.clear();
                                helloList.clear();
                                backButton.setVisibility(View.VISIBLE);
                                allCheckButton.setVisibility(View.GONE);
                                editButton.setText(context.getString(R.string.my_page_title_edit_text));
                                deleteButton.setAlpha(0.3f);
                                deleteButton.setEnabled(false);
                                editButton.setEnabled(false);
                                editButton.setAlpha(0.5f);
                            } else {
                                //局部删除
                                for(int i = 0; i < checkedPositions.size(); i++){
                                    // The rows are collected before anything is removed, because
                                    // removing by index would shift later positions. Example: for
                                    // rows [A, B, C, D] with checked [1, 3], the buffer holds [B,
                                    // D]. Removing index 1 first would move D to index 2.
                                    removedList.add(helloList.get(checkedPositions.get(i)));
                                }
                                for(int i = 0; i < removedList.size(); i++){
                                    deleteHelloMsg(removedList.get(i).msg);
                                }
                                checkedPositions.clear();
                                // HelloListData does not override equals, so removeAll matches by
                                // identity and removes exactly the collected objects.
                                helloList.removeAll(removedList);
                                recyclerView.getAdapter().notifyDataSetChanged();
                                removedList.clear();
                                setDeleteBtnEnable();
                            }
                        }
                    }
                });
            }
        });
        adapter.setOnItemClickListener(new SayHelloListAdapter.OnItemClickLitener() {
            @Override
            public void onAllCheckedChanged(boolean btnEnable) {
                setDeleteBtnEnable();
            }

            @Override
            public void onItemClick(View view, final int position) {
                // The server call in sendSayHello runs synchronously, so it goes on a new thread.
                // The spinner is hidden again from the posted callbacks.
                progressBar.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The position is captured when the click happens, and the list is read on
                        // the worker thread.
                        sendSayHello(helloList.get(position).userId,helloList.get(position).user.username);
                    }
                }).start();
            }
        });
    }

    /*
    *删除消息
    */
    public void deleteHelloMsg(MQTTChatMsg... msgs) {
        // A null or empty argument does nothing. Otherwise, each message is passed to
        // MQTTChat.updateMsgStatus, which is the only effect a delete has on the chat store.
        if (msgs != null && msgs.length > 0) {
            for (MQTTChatMsg msg : msgs) {
                MQTTChat.getInstance().updateMsgStatus(msg);
            }
        }
    }

    /*
    * 设置删除的状态
    * */
    public void setDeleteBtnEnable(){
        // Any selection gives full opacity and enables the button. No selection dims it to 0.3 and
        // disables it.
        if(checkedPositions.size() > 0){
            deleteButton.setAlpha(1.0f);
            deleteButton.setEnabled(true);
        }else{
            deleteButton.setAlpha(0.3f);
            deleteButton.setEnabled(false);
        }
    }

    /*
    * 获取打招呼列表
    * */
    private ArrayList<HelloListData> getHelloList2() {
        ArrayList<HelloListData> helloDatas = new ArrayList<>();
        //首次打招呼
        ArrayList<MQTTChatMsg> datas = MQTTChat.getInstance().getMsgList();
        if (datas != null && datas.size() > 0) {
            for (MQTTChatMsg mqttChatMsg : datas) {
                HelloListData helloData = new HelloListData();
                helloData.userId = mqttChatMsg.nickname;
                if(mqttChatMsg != null && mqttChatMsg.status == 2) {
                    helloData.msg = mqttChatMsg;
                    MQTTChatUser user = new MQTTChatUser();
                    user.userId = helloData.userId;
                    // poiName holds a JSON object with optional nickname, avatar and sex keys. If
                    // the JSON is malformed, the stack trace is printed and the user keeps
                    // whatever fields were set before the exception.
                    if (!TextUtils.isEmpty(mqttChatMsg.poiName)) {
                        try {
                            JSONObject json = new JSONObject(mqttChatMsg.poiName);
                            if (json.has("nickname")) {
                                user.username = json.getString("nickname");
                            }
                            if (json.has("avatar")) {
                                user.avatarUrl = json.getString("avatar");
                            }
                            if (json.has("sex")) {
                                user.gender = json.getString("sex");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    helloData.user = user;
                    // Each parsed user is written to the local user table. Fields not found in the
                    // JSON keep the values of a fresh MQTTChatUser.
                    UserDBTools.saveUser(user.userId, user.avatarUrl, user.username, user.shield, user.kol, user.top, user.chatState, user.gender);
                    helloDatas.add(helloData);
                }
            }
        }
        // The Edit button is enabled only when at least one greeting row was built. Otherwise it
        // is dimmed to half opacity.
        if(helloDatas != null && helloDatas.size() > 0){
            editButton.setEnabled(true);
            editButton.setAlpha(1.0f);

        }else{
            editButton.setEnabled(false);
            editButton.setAlpha(0.5f);
        }
        return helloDatas;
    }

    /*
    * 打招呼
    * */
    private void sendSayHello(final String userId, final String nickname){
        JSONObject params = new JSONObject();
        try {
            params.put("friend_id",userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A non-null result with code 0 counts as success. Anything else, including null, shows
        // the network-error tip.
        CircleInfo.YONSuccessInfo code = ServiceUtils.acceptSayHello(params);
        if(code != null && code.code == 0){
            // The seventh argument is chatState, set to 1 here to match the chatState = 1 applied
            // to the rows once the tip is sent.
            UserDBTools.saveUser(userId, null, null, -1, -1, -1, 1, null);
            MQTTChatMsg helloTipsMsg = new MQTTChatMsg();
            // Timestamp in whole seconds, for example 1,700,000,000,123 ms becomes 1,700,000,000.
            helloTipsMsg.receiveTime = System.currentTimeMillis() / 1000;
            helloTipsMsg.extra = Configure.getUid();
            helloTipsMsg.latitude = "client";
            helloTipsMsg.soundDuration = "你已与 " + nickname + " 生成聊天\n快开始聊聊吧！";
            // Both content and nickname carry the friend's id, matching getHelloList2, which reads
            // the sender id from nickname.
            helloTipsMsg.content = userId;
            helloTipsMsg.nickname = userId;
            helloTipsMsg.senderName = "client";
            helloTipsMsg.address = "tips";
            JSONObject json = new JSONObject();
            try {
                json.put("nickname", Configure.getNick());
                json.put("avatar", Configure.getIcon());
                json.put("type", "sayHelloToChat");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            helloTipsMsg.poiName = json.toString();
            // The send callbacks wrap their UI work in post(), so it runs on the view's UI thread.
            MQTTChat.getInstance().sendMessage(helloTipsMsg, new MQTTChat.SendMsgCallback() {
                public void onProgress(long docId, long num) {
                }

                public void onSent(MQTTChatMsg msg) {
                    post(new Runnable() {
                        public void run() {
                            // Only rows still in removedList are updated here. Because that buffer
                            // is cleared after each delete, this loop often has nothing to visit.
                            for (HelloListData hellolistdata : SayHelloListPage.this.removedList) {
                                if (userId.equals(hellolistdata.user.userId)) {
                                    hellolistdata.user.chatState = 1;
                                }
                            }
                            CommunityLayout.instance.openUserProfile(Configure.getUid(), userId, Configure.getNick(), nickname);
                            SayHelloListPage.this.markHelloSent(nickname);
                            SayHelloListPage.this.progressBar.setVisibility(View.GONE);
                        }
                    });
                }

                public void onFailed(MQTTChatMsg msg) {
                    post(new Runnable() {
                        public void run() {
                            DialogUtils.showTips(context, "网络错误", 0, 0);
                            SayHelloListPage.this.progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            });
        }else {
            post(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.showTips(context,"网络错误", 0, 0);
                    SayHelloListPage.this.progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    private void markHelloSent(String nickname){
        // Copies the rows, sets chatState to 1 on every row whose username equals the nickname,
        // then refills helloList with the same objects in the same order. A null nickname marks no
        // row.
        ArrayList<HelloListData> temp = new ArrayList<>();
        temp.addAll(helloList);
        for (int i =0;i < temp.size();i++){
            HelloListData helloTemp = temp.get(i);
            MQTTChatUser mqttChatUserTemp = helloTemp.user;
            if(nickname != null && nickname.equals(mqttChatUserTemp.username)){
                mqttChatUserTemp.chatState = 1;
            }
        }
        helloList.clear();
        helloList.addAll(temp);
        recyclerView.getAdapter().notifyDataSetChanged();
    }
    @Override
    public boolean onBack() {
        // Removes the listener before the default back handling. onClose removes it again, so both
        // exit paths are covered.
        if (netAccessListener != null) {
            UserInfoLoader.removeListener(netAccessListener);
        }
        return super.onBack();
    }

    @Override
    public void onClose() {
        super.onClose();
        // The static selection and edit-mode state is reset here because it would otherwise carry
        // into the next page instance. setDeleteBtnEnable then runs on the emptied selection and
        // dims the button.
        allChecked = false;
        if(adapter != null){
            adapter.releaseLoader();
            adapter = null;
        }
        if(imgLoader != null){
            imgLoader.release();
            imgLoader = null;
        }
        if (netAccessListener != null) {
            UserInfoLoader.removeListener(netAccessListener);
        }
        allChecked = false;
        checkedPositions.clear();
        removedList.clear();
        setDeleteBtnEnable();
        SayHelloListAdapter.editMode = false;
    }

    /**
     * An inner, non-static class pairing the sender id with its user profile and the greeting
     * message that deletion acts on.
     */
    public class HelloListData {
        String userId;
        MQTTChatUser user;
        MQTTChatMsg msg;
    }
}
