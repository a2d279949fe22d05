/*
 * Shows a circle's members in a list that loads more on pull-up. getCircleMembers is the entry
 * point: it stores the circle id, builds the views, adapter and listeners, then requests the first
 * page. Each request runs on a background thread, and its result is posted to the main thread
 * through mainHandler. There it is appended to memberContainer, the list the adapter displays.
 * nextPage advances only when a page brings members, and the back button returns through the
 * community layout.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.circle.CircleInfo.CircleMemberContainer;
import com.velrivex.common.circle.CircleInfo.CircleMemberInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Community;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CircleMemberV150 extends BasePage {
    public CircleMemberV150(Context context) {
        super(context);
    }

    public CircleMemberV150(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleMemberV150(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private static final int WRAP_CONTENT = LayoutParams.WRAP_CONTENT;
    private static final int MATCH_PARENT = LayoutParams.MATCH_PARENT;
    /**
     * Number of members requested per page.
     */
    private static final int PAGE_SIZE = 20;

    private Handler mainHandler = new Handler();
    /**
     * Backing data for the adapter. Pages are appended to members, and managerCount sets where
     * promoted managers are placed.
     */
    private CircleMemberContainer memberContainer;
    private PullupRefreshListview memberList;//成员主列表
    private FrameLayout frameLayout;
    private CircleMemberListV150Adapter adapter;
    private RelativeLayout titleBar;
    private ImageView backButton;
    private TextView titleView;
    private String quanId;
    /**
     * Page number sent with the next request, starting at 1.
     */
    private int nextPage = 1;
    /**
     * Written on the worker thread and read in the posted runnable. It is reset to null at the
     * start of each request, so a failed call looks like no data.
     */
    private CircleMemberContainer loadedContainer = null;
    private boolean canLoadMore = true;
    /**
     * Takes the managerCount value from the latest response, or 0 on failure.
     */
    private int totalCount = 0;

    /**
     * The container must exist before buildLayout, which hands it to the adapter. The theme is
     * applied after the views it recolours are created.
     */
    private void loadPids(Context context) {
        memberContainer = new CircleMemberContainer();
        memberContainer.members = new ArrayList<>();
        buildLayout(context);
        applyTheme();
        bindListeners(context);
    }

    private void buildLayout(Context context) {
        this.setBackgroundColor(0xfff0f0f0);
        LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(vlp);
        ll.setOrientation(LinearLayout.VERTICAL);

        vlp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        titleBar = new RelativeLayout(context);
        titleBar.setBackgroundColor(0xffffffff);
        ll.addView(titleBar,vlp);

        RelativeLayout.LayoutParams relativeLP = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        relativeLP = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        relativeLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backButton = new ImageView(context);
        backButton.setImageResource(R.drawable.framework_back_btn);
        Utils.applyThemeFilter(context,backButton);
        titleBar.addView(backButton,relativeLP);


        relativeLP = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        relativeLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView = new TextView(context);
        titleView.setText("成员管理");
        titleView.setTextColor(0xff666666);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        titleBar.addView(titleView,relativeLP);
        addView(ll);


        LinearLayout searchBar = new LinearLayout(context);

        LinearLayout.LayoutParams sbLP = new LinearLayout.LayoutParams(MATCH_PARENT,Utils.scaleDp(80));
        searchBar.setOrientation(LinearLayout.HORIZONTAL);
        searchBar.setBackgroundColor(0xffffffff);
        ll.addView(searchBar,sbLP);

        EditText editText = new EditText(context);
        sbLP = new LinearLayout.LayoutParams(WRAP_CONTENT,Utils.scaleDp(75));
        sbLP.weight = 1;
        searchBar.addView(editText,sbLP);

        Button searchButton = new Button(context);

        sbLP = new LinearLayout.LayoutParams(WRAP_CONTENT,WRAP_CONTENT);
        searchButton.setText("搜索");
        searchBar.addView(searchButton,sbLP);
        // The search bar is built but kept hidden.
        searchBar.setVisibility(GONE);//隐藏搜索栏

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MATCH_PARENT,MATCH_PARENT);
        memberList = new PullupRefreshListview(context);
        memberList.setDivider(null);
        memberList.setLayoutParams(lp);
        memberList.setBackgroundColor(0xfff0f0f0);
        ll.addView(memberList);//添加列表
        // Blank header view giving a gap of 20 scaled pixels above the first row.
        AbsListView.LayoutParams albsLP = new AbsListView.LayoutParams(MATCH_PARENT, Utils.scaleWidthPx(20));
        View v = new View(context);
        v.setBackgroundColor(0xfff0f0f0);
        v.setLayoutParams(albsLP);
        memberList.addHeaderView(v);


        // quanId is already set here, because getCircleMembers assigns it before calling loadPids.
        adapter = new CircleMemberListV150Adapter(context,memberContainer,quanId);
        memberList.setAdapter(adapter);

        // Moves the member at position to index managerCount + 1. Example: with managerCount 2,
        // the entry at 7 moves to index 3, and the entries between shift down one.
        adapter.setOnClickManagerListener(new CircleMemberListV150Adapter.OnClickManagerListener() {
            @Override
            public void onManagerChanged(int position) {
                CircleMemberInfo info = memberContainer.members.get(position);
                memberContainer.members.remove(position);
                memberContainer.members.add(memberContainer.managerCount+1,info);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void bindListeners(final Context context){
        memberList.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
            @Override
            public void onLoadMore() {
                // A pull-up starts a request and shows the loading footer only when canLoadMore
                // allows it.
                if(canLoadMore){
                    getMember();
                    memberList.startLoading();
                }

            }
        });
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityLayout.instance.onBack();
            }
        });
    }


    private void applyTheme() {
        // Theme colours apply only when appType is not 1 and colour E is defined. They override
        // the colours set in buildLayout.
        if (Community.appType != 1 && Utils.hasCommunityColorE()){
            Utils.applyColorFilterF(getContext(),backButton);
            titleBar.setBackgroundColor(Utils.getCommunityColorE());
            titleView.setTextColor(Utils.getCommunityColorF());
        }

    }

    private void getMember(){
        // Nothing is requested until a circle id is set.
        if(this.quanId != null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject object = new JSONObject();
                    loadedContainer = null;
                    try {
                        object.put("page", nextPage);
                        object.put("page_size", PAGE_SIZE);
                        object.put("quan_id", quanId);
                        object.put("user_id", Configure.getUid());
                        object.put("access_token", Configure.getToken());
                        loadedContainer = ServiceUtils.getCircleMembers(object);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The list and adapter are updated on the main thread through the handler.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (loadedContainer != null) {
                                setMemberListData(loadedContainer.members);
                            totalCount = loadedContainer.managerCount ;
                            memberContainer.managerCount = loadedContainer.managerCount;
                        }else {
                                setMemberListData(null);
                                totalCount = 0;
                            }
                        }
                    });
                }
            }).start();
        }

    }

    /**
     * Always ends the loading footer. A null or empty page turns off further loading. Otherwise
     * the members are appended and the page counter advances, so a retry after a failure asks for
     * the same page.
     */
    private  void setMemberListData(List<CircleMemberInfo> pids){

        canLoadMore = true;
        memberList.finishLoading();
        if((pids==null)||(pids.size()<=0)){
            memberList.setHasMore(false);
        }else{
            nextPage++;
           memberContainer.members.addAll(pids);
            adapter.notifyDataSetChanged();
        }

    }


    /**
     * The order matters: quanId is stored before loadPids builds the adapter, and the first page
     * is requested only after the list exists.
     */
    public void getCircleMembers(String quanId,String width,String height,String url){
        this.quanId = quanId;
        loadPids(getContext());
        getMember();
    }

}
