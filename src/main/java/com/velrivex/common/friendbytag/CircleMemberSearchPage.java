/*
 * Shows a popup that searches the members of one circle by nickname. The constructor slides the
 * search bar in, and only when that animation ends does setupList create the adapter, attach the
 * text watcher, show the keyboard and wire the list. Before then resultList and memberAdapter are
 * null. The caller supplies the member container and circle id through setAllMemberList. Each text
 * change rebuilds searchResults from that container. Closing always goes through the slide-out
 * animation, and the page is removed when it ends.
 */
package com.velrivex.common.friendbytag;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.circle.CircleInfo;
import com.velrivex.common.circle.CircleMemberListV151Adapter;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;

import java.util.ArrayList;
import java.util.List;

public class CircleMemberSearchPage extends BasePage {
    /**
     * Cleared by the first onBack so repeated back presses do not restart the slide-out.
     */
    boolean slideOutPending = true;
    //访问控件使用的Context,LayoutInflater
    private Context context;
    private LayoutInflater inflater;
    //搜索框界面父容器
    private LinearLayout searchBar;
    //清除输入按钮
    private ImageView clearButton;
    //原圈子成员容器
    private CircleInfo.CircleMemberContainer allMembers;
    private List<CircleInfo.CircleMemberInfo> filteredMembers;
    //搜索结果的成员容器
    private CircleInfo.CircleMemberContainer searchResults;
    //根视图
    private LinearLayout rootView;
    //ADAPTER
    private CircleMemberListV151Adapter memberAdapter;
    //搜索到的成员列表
    private ListView resultList;
    //输入框上的hint
    private String hintText = "搜索圈子成员";
    //取消按钮
    private TextView cancelButton;
    //搜索输入框
    private EditText searchInput;
    //搜索数据结构
    private SearchData searchData;
    //顶部视图
    private LinearLayout headerView;
    //当前查看的圈子ID
    private String circleId;
    //搜索监听器
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each change first empties the previous results; with empty input the list stays
            // empty.
            if(searchResults.members!=null){
                searchResults.members.removeAll(searchResults.members);
                memberAdapter.notifyDataSetChanged();
            }
            if(s.length()>0) {
                // Matching is a case-sensitive substring test on the trimmed text, so "ann"
                // matches "Joanna" but "Ann" does not.
                String keyword = s.toString().trim();
                for(int i = 0;i<allMembers.members.size();i++){
                    if(allMembers.members.get(i).nickname.contains(keyword)){
                        CircleInfo.CircleMemberInfo memberInfo = allMembers.members.get(i);
                        searchResults.members.add(memberInfo);
                    }
                }
                memberAdapter.notifyDataSetChanged();
            }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    public CircleMemberSearchPage(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        rootView = (LinearLayout)inflater.inflate(R.layout.search_all,null);
        // The constructor creates empty containers so the watcher and adapter have lists before
        // setAllMemberList replaces allMembers.
        addView(rootView,new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        filteredMembers = new ArrayList<CircleInfo.CircleMemberInfo>();
        allMembers = new CircleInfo.CircleMemberContainer();
        allMembers.members = new ArrayList<CircleInfo.CircleMemberInfo>();
        searchResults = new CircleInfo.CircleMemberContainer();
        searchResults.members = new ArrayList<CircleInfo.CircleMemberInfo>();
        clickListener = new Mylistener();
        //搜索框视图
        searchBar = (LinearLayout)rootView.findViewById(R.id.searchbar);
        //搜索输入框
        searchInput = (EditText)rootView.findViewById(R.id.searchText);
        //清除输入按钮
        clearButton = (ImageView)rootView.findViewById(R.id.clearText);
        clearButton.setOnClickListener(clickListener);
        //搜索框从顶部滑入的动画
        TranslateAnimation leftAppear;
        // Starts 150 scaled pixels above and moves down into place over 500 ms.
        leftAppear = new TranslateAnimation(0,0,-Utils.scaleWidthPx(150),0);
        leftAppear.setDuration(500);
        leftAppear.setFillAfter(false);
        searchBar.startAnimation(leftAppear);
        //等待动画结束
        leftAppear.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Delays list setup and the keyboard until the bar has arrived.
                setupList();
            }
        });
    }
    //动画结束以后执行的代码
    void setupList(){
        //结果列表Adapter
        memberAdapter =  new CircleMemberListV151Adapter(context,searchResults,circleId);
        //构建搜索数据
        searchData = new SearchData();
        //设置搜索监听器
        searchInput.addTextChangedListener(searchWatcher);
        //结果列表控件
        resultList = (ListView)rootView.findViewById(R.id.search_list);
        //取消按钮
        cancelButton = (TextView)rootView.findViewById(R.id.cancelBtn);
        // Opens the keyboard on the search field once the list is wired.
        Utils.showKeyboard(searchInput);
        //设置结果列表Adapter
        resultList.setAdapter(memberAdapter);
        // The cancel button gets its listener only here, so a cancel click always finds resultList
        // already set.
        cancelButton.setOnClickListener(clickListener);
        //结果列表的首部
        headerView = (LinearLayout)inflater.inflate(R.layout.search_list_top,null);
        //设置管理员操作监听器
        memberAdapter.setOnClickManagerListener(new CircleMemberListV151Adapter.OnClickManagerListener() {
            @Override
            public void onMemberStateChanged(int position, int action,int id) {
                // The listener receives the member before it is removed, so the position is still
                // valid for the lookup.
                if(managerListener!=null){
                    managerListener.onManage(searchResults.members.get(position),action,id);
                }
                if(action==2){ //如果是删除
                    // Removes the member from the source container by object and from the results
                    // by position, so later searches no longer show it.
                    allMembers.members.remove(searchResults.members.get(position));
                    searchResults.members.remove(position);
                    memberAdapter.notifyDataSetChanged();
                }
            }
        });
        //结果列表的滑动监听
        //滑动结果列表时，隐藏键盘
        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state hides the keyboard.
                Utils.hideKeyboardContext(context);
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }
    //设置原圈子成员，和对应的圈子ID
    public void setAllMemberList(CircleInfo.CircleMemberContainer container,String circleId){
        searchInput.setHint(hintText+"");
        // Keeps the caller's container itself, so deletions made here also change the caller's
        // list.
        this.allMembers = container;
        this.circleId = circleId;
    }
    private Mylistener clickListener;
    @Override
    public void onClose() {
        super.onClose();
    }
    //关闭搜索框
    void slideOutAndClose(){
        TranslateAnimation leftAppear;
        // Reverses the entrance, moving the bar 150 scaled pixels up over 300 ms, and closes the
        // page only when the motion ends.
        leftAppear = new TranslateAnimation(0,0,0,-Utils.scaleWidthPx(150));
        leftAppear.setDuration(300);
        leftAppear.setFillAfter(false);
        searchBar.startAnimation(leftAppear);
        leftAppear.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                CommunityLayout.main.closePopupPage(CircleMemberSearchPage.this);
            }
        });
    }
    @Override
    public boolean onBack() {
        // resultList is null until setupList has run, so it is checked here.
        if(resultList!=null){
            resultList.setVisibility(INVISIBLE);
        }
        if(slideOutPending){
            slideOutAndClose();
            slideOutPending = false;
        }
        // Always consumes the back key.
        return true;
    }
    /**
     * 按钮点击监听器
     */
    class Mylistener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.cancelBtn) {
                if(cancelListener!=null){
                    // The cancel callback fires only for the cancel button, not for the back key.
                    cancelListener.onCancel();
                }
                Utils.hideKeyboardContext(CommunityLayout.appContext);
                resultList.setVisibility(INVISIBLE);
                slideOutAndClose();
            } else if (viewId == R.id.clearText) {
                // Clearing the text triggers the watcher, which empties the result list.
                searchInput.setText("");
            }
        }
    }
    private View.OnTouchListener touchAlphaListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Dims the touched view to half alpha while pressed and restores it on release or
            // cancel; returning false lets click handling continue.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    v.setAlpha(1.0f);
                    break;
            }
            return false;
        }
    };
    private OnClickManagerListener managerListener;
    /**
     * The listener is called for every action from the adapter, not only deletions.
     */
    public void setOnClickManagerListener(OnClickManagerListener listener){
        this.managerListener = listener;
    }
    public interface OnClickManagerListener{
        //type为2时表示删除
        public void onManage(CircleInfo.CircleMemberInfo memberInfo,int type,int uid);
    }
    private OnClickCancelListener cancelListener;
    public void setOnClickCancelListener(OnClickCancelListener listener){
        this.cancelListener = listener;
    }
    public interface OnClickCancelListener{
        public void onCancel();
    }
}
