/*
 * Runs a management page for one circle chat, identified by the unique key that getPara stores and
 * that every server request sends. The page is a pull-up list that joins a top spacer, the member
 * adapter, a bottom spacer and a quit or dissolve button row. Loading members, changing the
 * join-check switch, removing a member, quitting and dissolving each run a blocking server call on
 * a new thread. Each then posts the result to the main thread through the shared Handler, which
 * updates the list or shows a tip. The first non-empty member response decides from its total
 * field which controls appear, and it puts two synthetic add and remove entries ahead of the
 * members.
 */
package com.velrivex.common.circlechat;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.circle.CirclePageModel;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.PageDataInfo.InviteMemberInfo;
import com.velrivex.common.serverapi.PageDataInfo.InvitedMemberInfos;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.BottomPopuWindow;
import com.velrivex.ctrls.CustomManageMemberDialog;
import com.velrivex.ctrls.CustomSwitch;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.GroupChatDBManager;
import com.garnefen.circle.ViewOnClickAction;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleChatManager extends BasePage{
    private ImageView backButton;
    private PullupRefreshListview listView;
    private CircleChatManagerAdapter01 adapter;
    private CustomSwitch switchButton;
    private LinearLayout tipLayout;
    private RelativeLayout confirmLayout;
    private ImageView moreButton;
    private TextView titleView;
    private MergeAdapter mergeAdapter;
    private RelativeLayout iconLayout;
    private TextView circleNameView;
    private RoundedImageView imageView;
    private DnImg imageLoader;
    private View topSpace;
    private View bottomSpace;
    /**
     * Created when the view is constructed, so its posted Runnables run on that thread's looper,
     * the main thread for a view; every result handler below relies on this to touch views.
     */
    private Handler handler = new Handler();
    /**
     * Holds the two synthetic entries, when present, followed by the loaded members; after each
     * change the adapter's rows are rebuilt from this list through addMembers.
     */
    private ArrayList<InviteMemberInfo> datas = new ArrayList<>();
    /**
     * True while rows are in normal mode (role 0); onEditMember flips it when switching every
     * entry to role 1 and back.
     */
    private boolean isSelectMode = true;
    private InvitedMemberInfos invitedInfos;
    /**
     * 1-based page number sent with each fetch; it only advances after a response that has at
     * least one member.
     */
    private int page = 1;
    /**
     * Page size sent as page_size; each fetch asks for up to 200 members.
     */
    private static final int count = 200;
    /**
     * Stays -1 until a member response arrives, then copies its total; the quit button acts only
     * for 0 or 1, so taps before loading do nothing.
     */
    private int applyStatus = -1;
    /**
     * Makes sure the synthetic add and remove entries are inserted at most once, on the first
     * member of the first non-empty page.
     */
    private boolean firstLoad = true;
    private LinearLayout quitLayout;
    private TextView checkRemoveButton;
    /**
     * Counts the real members appended (synthetic entries excluded) and is passed to the
     * add-member page.
     */
    private int _num = 0;
    /**
     * Empty until a response fills it; while empty, taps on the circle icon row are ignored.
     */
    private String circleId = "";
    private String uniqueKey;// 群聊的唯一标示
    private ProgressDialog progressDialog; // 加载圈聊的自定义加载框

    public CircleChatManager(Context context) {
        // Each shorter constructor chains to the three-argument one, so loadPids runs exactly once
        // for any entry point.
        this(context, null);
    }

    public CircleChatManager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleChatManager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadPids(context);
    }

    @Override
    public boolean onBack() {
        return super.onBack();
    }

    /**
     * The loader, dialog and merge adapter must exist before initLayout, which adds rows to
     * mergeAdapter; initListeners must come last because it attaches to listView and adapter,
     * which are created in initLayout.
     */
    private void loadPids(Context context) {
        /** 图片异步加载器 */
        imageLoader = new DnImg();
        /** 初始化加载圈聊的dialog */
        progressDialog = new ProgressDialog(context);
        progressDialog.setIcon(R.drawable.progressbar_anim_dark);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("");
        /** 初始化容器 */
        mergeAdapter = new MergeAdapter();
        setBackgroundColor(0xFFF0F0F0);
        initLayout(context);
        initListeners(context);
    }

    /** 初始化所有控件 */
    private void initLayout(Context context) {
        // The inflated root fills this page in both directions.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        RelativeLayout rootView = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.circle_chat_manager_layout,
                        null);
        addView(rootView, params);
        backButton = (ImageView) rootView
                .findViewById(R.id.circlechat_manager_back);
        backButton.setOnTouchListener(Utils.createPressAlphaTouchListener());
        Utils.applyThemeFilter(context, backButton);
        listView = (PullupRefreshListview) rootView
                .findViewById(R.id.circle_chat_manager_list);

        switchButton = (CustomSwitch) rootView.findViewById(R.id.chat_confir_switch);
        switchButton.setPadding(0, Utils.scaleDp(3), 0, 0);
        /** 关闭全部成员入群确认 */
        tipLayout = (LinearLayout) rootView.findViewById(R.id.circle_chat_tip_layout);
        /** 确认是否自动入群 */
        confirmLayout = (RelativeLayout) rootView.findViewById(R.id.circle_chat_confirm_layout);
        moreButton = (ImageView) rootView.findViewById(R.id.circlechat_manager_more);
        Utils.applyThemeFilter(context, moreButton);
        titleView = (TextView) rootView.findViewById(R.id.circlechat_manager_title);
        iconLayout = (RelativeLayout) rootView.findViewById(R.id.circle_chat_manager_icon_layout);
        imageView = (RoundedImageView) rootView.findViewById(R.id.circle_chat_manager_circleicon);
        imageView.setCornerRadius(Utils.scaleWidthPx(6));
        circleNameView = (TextView) rootView.findViewById(R.id.circle_chat_manager_cirlcename);

        tipLayout.setVisibility(GONE);
        confirmLayout.setVisibility(GONE);
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        moreButton.setOnTouchListener(Utils.createPressAlphaTouchListener());
        iconLayout.setOnClickListener(clickListener);

        /** 列表条目的本地数据 */
        adapter = new CircleChatManagerAdapter01(context, datas);
        // The quit row lives inside the list as a merge-adapter row, so it needs AbsListView
        // layout params rather than parent-layout params.
        AbsListView.LayoutParams quiteLayoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        /** 退出圈聊的布局 */
        quitLayout = new LinearLayout(context);
        quitLayout.setOrientation(LinearLayout.VERTICAL);
        quitLayout.setBackgroundColor(0xfff0f0f0);
        quitLayout.setLayoutParams(quiteLayoutParams);
        // The button is 88 scaled dp tall, with 60 dp of space above and below it inside the quit
        // row.
        LinearLayout.LayoutParams removeButParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,Utils.scaleDp(88));
        removeButParams.gravity = Gravity.CENTER_HORIZONTAL;
        removeButParams.topMargin = Utils.scaleDp(60);
        removeButParams.bottomMargin = Utils.scaleDp(60);
        checkRemoveButton = new TextView(context);
        checkRemoveButton.setGravity(Gravity.CENTER);
        checkRemoveButton.setText("");
        checkRemoveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        checkRemoveButton.setTextColor(0xFFff6666);
        checkRemoveButton.setOnClickListener(clickListener);
        checkRemoveButton.setLayoutParams(removeButParams);
        checkRemoveButton.setBackgroundResource(R.drawable.textview_white_selector3);
        quitLayout.addView(checkRemoveButton);
        /** 头部的空白view */
        AbsListView.LayoutParams topParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,Utils.scaleDp(20));
        topSpace = new View(context);
        topSpace.setLayoutParams(topParams);
        topSpace.setBackgroundColor(0xffffffff);

        /** 底部布局的空白view */
        AbsListView.LayoutParams bottomParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,Utils.scaleDp(15));
        bottomSpace = new View(context);
        bottomSpace.setLayoutParams(bottomParams);
        bottomSpace.setBackgroundColor(0xffffffff);

        // Row order in the list is top spacer, member rows, bottom spacer, then the quit row.
        mergeAdapter.addView(topSpace);
        mergeAdapter.addAdapter(adapter);
        mergeAdapter.addView(bottomSpace);
        mergeAdapter.addView(quitLayout);

        // The three extra rows start disabled; setMemberData enables the spacers on the first
        // non-empty page, and it enables the quit row only when total is 0 or 1.
        mergeAdapter.setViewEnabled(quitLayout,false);
        mergeAdapter.setViewEnabled(topSpace,false);
        mergeAdapter.setViewEnabled(bottomSpace,false);
        listView.setAdapter(mergeAdapter);
    }

    /** 获取群里成员的信息 */
    private void getMember() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject sendObj = new JSONObject();
                try {
                    sendObj.put("page", page);
                    sendObj.put("page_size", count);
                    sendObj.put("user_id", Configure.getUid());
                    sendObj.put("unique_key",uniqueKey);
                    sendObj.put("access_token", Configure.getToken());
                    // Written on the worker thread and read on the main thread by the posted
                    // Runnable below.
                    invitedInfos = ServiceUtils.getInvitedMemberList(sendObj);
                    // Waits a further 300 ms after the response before handing it to the main
                    // thread.
                    Thread.sleep(300);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setMemberData(invitedInfos);
                    }
                });
            }
        }).start();
    }

    private void setMemberData(InvitedMemberInfos memInfos){
        // The loading state ends and hasMore is cleared before the result is checked, so the list
        // leaves its loading state even when the response is null or empty.
        listView.finishLoading();
        listView.setHasMore(false);
        if(memInfos != null && memInfos.members != null && memInfos.members.size() > 0){
            page++;
            iconLayout.setVisibility(View.VISIBLE);
            listView.hideLoadingLayout();
            // total is both stored for the quit button and used below to pick the layout: the
            // click handler treats 0 as an ordinary member and 1 as the creator.
            applyStatus = memInfos.total;
            // The response's generic fields are reused: title holds the circle id, tip the circle
            // name, and footer the icon URL.
            circleId = memInfos.title;// 圈子id
            circleNameView.setText(memInfos.tip);// 圈子name
            // 圈子头像
            loadCircleIcon(memInfos.footer,imageView);

            mergeAdapter.setViewEnabled(topSpace,true);
            mergeAdapter.setViewEnabled(bottomSpace,true);

            // With total 0 only the quit row is enabled. With 1 the switch and tip appear, the
            // quit row is enabled, and cursor "0" or "1" sets the switch without animation, while
            // any other cursor leaves it. With 2 only the title changes.
            if(memInfos.total == 0){
                titleView.setText("");
                mergeAdapter.setViewEnabled(quitLayout,true);
                checkRemoveButton.setText("");
            }else if(memInfos.total == 1){
                titleView.setText("");
                confirmLayout.setVisibility(VISIBLE);
                tipLayout.setVisibility(VISIBLE);
                mergeAdapter.setViewEnabled(quitLayout,true);
                if("0".equals(memInfos.cursor)){
                    switchButton.setOffImmediately();
                }else if("1".equals(memInfos.cursor)){
                    switchButton.setOnImmediately();
                }
            }else if(memInfos.total == 2){
                titleView.setText("");
            }

            // The synthetic entries are added on the first member of the first non-empty page, and
            // only if total isn't 0. Example: a first page of 3 members with total 1 leaves datas
            // with 5 entries and _num at 3. With total 0 the page has 3 entries, and firstLoad is
            // still cleared.
            for(InviteMemberInfo info : memInfos.members){
                if(firstLoad){
                    firstLoad = false;
                    if(memInfos.total != 0){
                        InviteMemberInfo memberInfo1 = new InviteMemberInfo();
                        memberInfo1.avatar = "";
                        // Status 5 marks the synthetic add entry and 6 the remove entry;
                        // onAddMember tells them apart by this value, and phone carries a drawable
                        // name as plain text.
                        memberInfo1.inviteStatus = 5;
                        memberInfo1.phone = "R.drawable.circle_chat_manger_add";
                        datas.add(memberInfo1);
                        InviteMemberInfo memberInfo2 = new InviteMemberInfo();
                        memberInfo2.avatar = "";
                        memberInfo2.inviteStatus = 6;
                        memberInfo2.phone = "R.drawable.circle_chat_manger_remove";
                        datas.add(memberInfo2);
                    }
                }
                _num++;
                datas.add(info);
            }
            adapter.addMembers(datas);
            adapter.notifyDataSetChanged();

            // The listener is set again on every page. Any scroll-state change turns off adapter
            // animation, which onEditMember turns on.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    adapter.setAnimEnabled(false);
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

                }
            });
        }
    }

    /**
     * A null or empty URL leaves the current image untouched.
     */
    private void loadCircleIcon(final String iconUrl, final ImageView imageView){
        if(!TextUtils.isEmpty(iconUrl)){
            imageLoader.load(iconUrl, 200, new DnImg.OnDnImgListener() {
                @Override
                public void onProgress(String url, int count, int total) {
                }

                @Override
                public void onLoaded(String srcUrl, String url, Bitmap bitmap) {
                    // A callback is applied only when it carries a bitmap and its source URL
                    // matches the one requested, so a result for another URL can't overwrite this
                    // icon.
                    if(null != bitmap && iconUrl.equals(srcUrl)) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });

        }
    }

    private void initListeners(final Context context) {
        // Each pull-up starts a fetch and then shows the loading state; setMemberData ends that
        // state when the result arrives.
        listView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener(){
            @Override
            public void onLoadMore() {
                getMember();
                listView.startLoading();
            }
        });

        adapter.setListener(new CircleChatManagerAdapter01.CircleChatManagerAdapterListener() {
            @Override
            public void onAddMember(InviteMemberInfo info) {
                // The synthetic add entry opens a page and passes it 0, the unique key, the
                // real-member count and true. Every other entry, including the status-6 remove
                // entry, opens another page and passes the entry's nickName.
                if(info.inviteStatus == 5){// 添加成员
                    IPage add = PageLoader.createPage(1280000007,context);
                    CommunityLayout.instance.showPopupAnimated(add,true);
                    add.callMethod("getCircleId",new Object[]{0,uniqueKey,_num,true});
                }else{
                    IPage page = PageLoader.createPage(1280175
                            ,getContext());
                    page.callMethod("setData",info.nickName);
                    CommunityLayout.instance.showPopupWithAnimId(page,1);
                }
            }

            @Override
            public void onDeleteMember(final InviteMemberInfo info) {
                // removeMember runs only when the dialog's confirm button is pressed.
                showAlertDialog(getContext(),"","",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                removeMember(info);
                            }
                        });
            }

            @Override
            public void onEditMember(final InviteMemberInfo info, final ImageView selectImg,final TextView deleteButton) {
                // Toggles edit mode: animation is enabled, every entry's role is set to 1 (edit)
                // or 0 (normal), the tapped entry's isAdmin is set to match, and the rows are
                // cleared and rebuilt from datas.
                adapter.setAnimEnabled(true);
                if(isSelectMode){
                    deleteButton.setVisibility(VISIBLE);
                    selectImg.setVisibility(INVISIBLE);
                    info.isAdmin = 1;
                    for(int i = 0;i < datas.size();i++){
                        datas.get(i).role = 1;
                    }
                    adapter.rows.clear();
                    adapter.addMembers(datas);
                    adapter.notifyDataSetChanged();
                    isSelectMode = false;
                }else{
                    info.isAdmin = 0;
                    selectImg.setVisibility(VISIBLE);
                    deleteButton.setVisibility(GONE);
                    for(int i = 0;i < datas.size();i++){
                        datas.get(i).role = 0;
                    }
                    adapter.rows.clear();
                    adapter.addMembers(datas);
                    adapter.notifyDataSetChanged();
                    isSelectMode = true;
                }
            }
        });

        /** 确认自动入群的选择监听 */
        switchButton.setOnSwitchClickListener(new CustomSwitch.OnSwitchClickListener() {
            @Override
            public void onStateChanged(int state) {
                // A switch state of 0 is sent as 2 and any other state is sent as is. Example: 0
                // becomes 2, 1 stays 1.
                int _state = state==0?2:state;
                setJoinCheckChat(_state);
            }
        });
    }

    /** 自动入群的设置 */
    private void setJoinCheckChat(final int chatStatus){
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("user_id", Configure.getUid());
                    obj.put("chat_status", chatStatus);
                    obj.put("unique_key", uniqueKey);
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                final PageDataInfo.ResultMessageV2 v = ServiceUtils.setChatCheck(obj);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setResultInfo(v,chatStatus);
                    }
                });
            }
        }).start();
    }

    /** 处理结果 */
    public void setResultInfo(PageDataInfo.ResultMessageV2 v,int chatStatus){
        if(v != null){
            if(v.code != 0){
                if(chatStatus == 0){
                    DialogUtils.showTipsWithType(getContext(), v.message, 0, 0);// error
                    switchButton.switchOn();
                }else if(chatStatus == 1){
                    DialogUtils.showTipsWithType(getContext(), v.message, 0, 0);// error
                    switchButton.switchOff();
                }
            }
        }else{
            DialogUtils.showTipsWithType(getContext(), "", 0, 0);// error
        }
    }

    /**
     * Matches the clicked view against the fields by identity, so one listener serves the back,
     * more, quit and icon views.
     */
    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == backButton){
                CommunityLayout.instance.onBack();
            }else if(v == moreButton){
                final BottomPopuWindow popu = new BottomPopuWindow(getContext());
                // The popup holds a single action. It dismisses itself first, then opens the
                // report page for this chat only if the permission check passes.
                popu.addButton("", false, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popu.dismiss();
                        if(ViewOnClickAction.checkPermission(R.integer.圈子首页_圈子主页_帖子主页_单层楼_点更多_举报内容)) {
                            CirclePageModel.openReportPage(uniqueKey, "quan_chat_complain", getContext());
                        }
                    }
                });
                popu.show(CircleChatManager.this);
            }else if(v == checkRemoveButton){
                // An applyStatus of 0 leads to quitting after confirmation, and 1 leads to
                // dissolving after confirmation. Any other value, including -1 before loading and
                // 2, does nothing.
                if(applyStatus == 0){// 其它成员
                    showAlertDialog(getContext(), "", "\u786e\u8ba4\u9000\u51fa\u5708\u804a\uff1f", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            quitCircle();
                        }
                    });
                }else if(applyStatus == 1){// 创建者
                    showAlertDialog(getContext(), "",
                            "", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    removeCircle();
                                }
                            });
                }
            }else if(v == iconLayout){
                // Integer.valueOf needs circleId to be a decimal integer string.
                if(!TextUtils.isEmpty(circleId)){// 跳转到圈子首页
                    IPage page = PageLoader.createPage(1280091,getContext());
                    CommunityLayout.instance.showPopupAnimated(page,true);
                    page.callMethod("getCircleId",Integer.valueOf(circleId));
                }
            }
        }
    };

    /** 解散圈聊 */
    private void removeCircle(){
        // The progress dialog is shown on the main thread before the request thread starts, and it
        // is dismissed on the main thread before the result is handled.
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("user_id",Configure.getUid());
                    obj.put("unique_key",uniqueKey);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final PageDataInfo.ResultMessageV2 result = ServiceUtils.removeQuanChat(obj);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        setRemoveResult(result);
                    }
                });
            }
        }).start();
    }

    /** 删除圈聊的处理结果 */
    private void setRemoveResult(PageDataInfo.ResultMessageV2 v){
        // On success the local group record found by the unique key is removed, group chats are
        // synced, a remove event carrying the key is dispatched, and this page is hidden. Failure
        // shows the server message, and a null result shows a tip.
        if(v != null){
            if(v.code == 0){
                DialogUtils.showTipsWithType(getContext(), "", 0, 1);// 解散圈聊成功
                GroupChatDBManager.getInstance().removeGroupChat(GroupChatDBManager.getInstance().findGroupId(uniqueKey));
                CommunityLayout layout = CommunityLayout.instance;
                CommunityLayout.syncGroupChats();
                Event.dispatch(EventId.REQ_REMOVE_CIRCLE_CHAT,uniqueKey);
                CommunityLayout.instance.hidePopup(this);
            }else{
                DialogUtils.showTipsWithType(getContext(), v.message, 0, 0);//　解散圈聊失败
            }
        }else{
            DialogUtils.showTipsWithType(getContext(), "", 0, 0);//　服务器异常
        }
    }

    /**
     * Runs only after confirmation in onDeleteMember; the result is handled on the main thread
     * with the same info object.
     */
    private void removeMember(final InviteMemberInfo info){
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("user_id",Configure.getUid());
                    obj.put("",info.nickName);
                    obj.put("unique_key",uniqueKey);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final PageDataInfo.ResultMessageV2 v = ServiceUtils.tickQuanChatMember(obj);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleRemoveMemberResult(v,info);
                    }
                });
            }
        }).start();
    }

    private void handleRemoveMemberResult(PageDataInfo.ResultMessageV2 v,PageDataInfo.InviteMemberInfo info){
        // On code 0, entries equal to info are removed, and the rows are cleared and rebuilt with
        // animation disabled. A non-zero code shows the server message, and a null result shows a
        // tip.
        if(v != null){
            if(v.code == 0){
                if(datas != null && datas.size() > 0){
                    for(int i = 0;i < datas.size();i++){
                        if(info.equals(datas.get(i))){
                            adapter.setAnimEnabled(false);
                            datas.remove(i);
                            adapter.rows.clear();
                            adapter.addMembers(datas);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }else{
                DialogUtils.showTipsWithType(getContext(), v.message, 0, 0);// error
            }
        }else{
            DialogUtils.showTipsWithType(getContext(), "", 0, 0);// error
        }
    }

    /** 退出圈聊 */
    private void quitCircle(){

        // Like removeCircle, the dialog is shown before the thread starts and dismissed on the
        // main thread before the result is handled.
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("user_id",Configure.getUid());
                    obj.put("unique_key",uniqueKey);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final PageDataInfo.ResultMessageV2 result = ServiceUtils.quitQuanChat(obj);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        setMemberQuitResult(result);
                    }
                });
            }
        }).start();
    }

    private void setMemberQuitResult(PageDataInfo.ResultMessageV2 v){
        // Mirrors setRemoveResult: on success the local group record is removed, group chats are
        // synced, a quit event carrying the key is dispatched, and the page is hidden.
        if(v != null){
            if(v.code == 0){
                DialogUtils.showTipsWithType(getContext(), "", 0, 1);// 退出圈聊成功
                GroupChatDBManager.getInstance().removeGroupChat(GroupChatDBManager.getInstance().findGroupId(uniqueKey));
                CommunityLayout layout = CommunityLayout.instance;
                CommunityLayout.syncGroupChats();
                Event.dispatch(EventId.REQ_QUIT_CIRCLE_CHAT,uniqueKey);
                CommunityLayout.instance.hidePopup(this);
            }else{
                DialogUtils.showTipsWithType(getContext(), v.message, 0, 0);//　退出圈聊失败
            }
        }else{
            DialogUtils.showTipsWithType(getContext(), "", 0, 0);// error
        }
    }

    /** 设置群聊的唯一标示 */
    public void getPara(String key){
        // Must be called before any request, because every request sends this key; until then it
        // is null.
        uniqueKey = key;
    }

    /**
     * Static so any page can use it. The cancel button dismisses the dialog, while this code
     * leaves the confirm click entirely to the caller's listener.
     */
    public static void showAlertDialog(Context context, String title, String message, View.OnClickListener confirmListener) {
        final CustomManageMemberDialog dialog = new CustomManageMemberDialog(
                context);
        dialog.setBodyBold(false);
        dialog.setMessage(title, message);
        dialog.setAltConfirmStyle(false);
        dialog.setConfirmButton("", confirmListener);
        dialog.setCancelButton("", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
