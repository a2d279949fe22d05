/*
 * Shows a list of nearby users for the current location, with a searching animation until the
 * first page arrives. Control runs from initialize through the location permission request to
 * getLocation, which installs the adapter and scroll listener through handler message 291 and
 * starts a GetDataTask. handleResult appends each page to dataList, which the adapter, the
 * deferred tag messages, the scroll callbacks and the row click listeners all read by position.
 * The active flag, cleared in onClose, stops late location and network callbacks from touching
 * views that onClose has released. Image scrollers in visible rows are started or stopped as the
 * list scrolls, pauses and resumes.
 */
package com.velrivex.common.friendbytag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.chatpage.SayHelloPageSimple;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.meetpage.foodieData;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.permission.PermissionUtil;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.CustomGenericDialog;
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
import com.taltabex.mqtt.MQTTChat;
import com.taltabex.mqtt.entity.MQTTChatMsg;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.LocationReader;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NearPage extends BasePage{

    private PullupRefreshListview listView;
    Mybaseadapter adapter;
    Context context;
    LayoutInflater inflater;
    LinearLayout rootView;
    RelativeLayout topBar;
    /**
     * Created in initialize and nulled in onClose; it carries message 291, the refreshWhat
     * messages and the delayed location runnable.
     */
    public Handler handler;
    ImageView backButton;
    ImageView moreButton;

    RelativeLayout searchingLayout;
    RelativeLayout failView;
    /**
     * Rows shown by the adapter, in server order; this class only appends to it, so a row's
     * position stays the same while the page is open.
     */
    ArrayList<foodieData> dataList = new ArrayList<>();
    /**
     * Uptimes of recent top bar taps; it never holds more than two entries, because the second tap
     * either clears the list or drops the older entry.
     */
    ArrayList<Long> clickTimes = new ArrayList<Long>();
    RoundedImageView matchAvatar;
    ImageView searchLoadingIcon;

    ImageView circleOneView;
    ImageView circleTwoView;
    RoundedImageView searchBackground;

    /**
     * Child count plus one, captured on the first scroll callback; updateVisibleHolders acts only
     * when the visible item count is this value plus one or plus two.
     */
    int visibleCount;
    /**
     * Set by onPause and cleared by onResume; while it is set, scroll callbacks still record
     * firstVisible but skip scroller updates.
     */
    private boolean paused;
    boolean firstLayout = true;
    DnImg imageDownloader = new DnImg();
    /**
     * Used only to post the profile prompt dialog from handleResult; cleared in onClose.
     */
    Handler postHandler = new Handler();
    /**
     * Next page to request, starting at 1 and increased after each successful page.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Message code for deferred tag building; 291 is the other code this handler reacts to, and it
     * installs the adapter.
     */
    final int refreshWhat = 273;
    /**
     * Cleared in onClose; the location and network callbacks check it before touching views.
     */
    boolean active = true;
    /**
     * Holder of the row that getView is binding at the moment; each deferred message carries its
     * own reference, so later overwrites of this field do not affect queued work.
     */
    ViewHolder currentHolder;
    GetDataTask dataTask = null;
    /**
     * Starts true, so pull-up loading is ignored until the first response is handled; handleResult
     * sets it false, and from then on each pull-up starts a new request.
     */
    boolean dataLoaded = true;
    double latitude;
    double longitude;
    /**
     * Position of the first visible list item as last reported by onScroll; the double tap, idle
     * scroll and resume handlers read it.
     */
    int firstVisible = 0;
    /**
     * Listener for follow state changes from the most recently opened zone page; it is replaced on
     * each zone tap and removed in onClose.
     */
    Event.OnEventListener zoneListener;

    public NearPage(Context context) {
        super(context);
        initialize(context);
    }

    /**
     * The type argument is not used; this constructor behaves like the one that takes only a
     * context.
     */
    public NearPage(Context context, int type) {
        super(context);
        initialize(context);
    }

    public NearPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public NearPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * Builds the page: it inflates the layout, loads the user's own avatar, wires the buttons,
     * starts the search animation and asks for location permission, which leads on to loading
     * data. Every constructor calls it once.
     */
    public void initialize(Context context){

        TongJi.trackEventById(R.integer.遇见_附近页);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // Inflated without a parent, so the match parent layout params are supplied when the view
        // is added to this page.
        rootView = (LinearLayout) inflater.inflate(R.layout.near,null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        this.addView(rootView,params);
        topBar = (RelativeLayout) rootView.findViewById(R.id.near_topbar);
        searchLoadingIcon = (ImageView) rootView.findViewById(R.id.near_search_loading);
        searchBackground = (RoundedImageView) rootView.findViewById(R.id.near_search_bgk);
        searchingLayout = (RelativeLayout) rootView.findViewById(R.id.near_searching);
        circleOneView = (ImageView) rootView.findViewById(R.id.circle01);
        circleTwoView = (ImageView) rootView.findViewById(R.id.circle02);
        matchAvatar = (RoundedImageView) rootView.findViewById(R.id.match_bgk);
        matchAvatar.setOval(true);
        // The avatar is replaced only when a bitmap arrives; a null result leaves the layout's
        // image in place.
        imageDownloader.load(Configure.getIcon(), 150, new DnImg.OnDnImgListener() {
            @Override
            public void onProgress(String uri, int cur, int sum) {

            }

            @Override
            public void onLoaded(String uri, String tag, Bitmap bmp) {
                if (bmp != null)matchAvatar.setImageBitmap(bmp);
            }
        });
        listView = (PullupRefreshListview) rootView.findViewById(R.id.near_person_list);
        listView.setDivider(null);
        failView =  (RelativeLayout) rootView.findViewById(R.id.find_fail);
        Mylistener mylistener = new Mylistener();
        backButton = (ImageView) rootView.findViewById(R.id.back);
        moreButton = (ImageView) rootView.findViewById(R.id.near_top_more);
        moreButton.setOnClickListener(mylistener);
        backButton.setOnClickListener(mylistener);
        startAnimations();

        // A double tap on the top bar scrolls to the top. Example: taps at 1000 and 1300 ms are
        // 300 ms apart, under 500, so the list scrolls and the cleared list starts detection
        // again. Taps at 1000 and 1700 ms are 700 ms apart, so the older tap is dropped and the
        // 1700 tap can pair with the next one.
        topBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //双击
                clickTimes.add(SystemClock.uptimeMillis());
                if(clickTimes.size() == 2){
                    if(clickTimes.get(clickTimes.size() - 1) - clickTimes.get(0)< 500){
                        clickTimes.clear();
                        // Jumping to item 5 first keeps the smooth scroll short when the list is
                        // far down.
                        if(firstVisible > 5)listView.setSelection(5);
                        listView.smoothScrollToPosition(0);
                    } else {
                        clickTimes.remove(0);
                    }
                }
            }
        });
        //请求定位权限
        requestLocationPermission();

        // While the page is active, a global CLEAR_AND_QUIT event closes it.
        Event.addListener(new Event.OnEventListener() {
            @Override
            public void onEvent(EventId id, Object[] params) {
                if(id == EventId.CLEAR_AND_QUIT && active){
                    CommunityLayout.instance.hidePopup(NearPage.this);
                }
            }
        });

        // Runs on the thread that calls initialize. Message 291 installs the adapter and scroll
        // listener, and refreshWhat fills in the tags for rows other than 0.
        handler = new Handler(){
            @Override
            public void handleMessage(final Message msg) {
                    if(msg.what== 291){
                        // The adapter reads dataList directly, so rows appended later appear on
                        // the next notifyDataSetChanged.
                        adapter = new Mybaseadapter();
                        //加载数据成功，更新内容
                        listView.setAdapter(adapter);
                        //设置滚动监听器
                        listView.setCustomOnScrollListener(new AbsListView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(AbsListView absListView, int i) {
                                // Fling and touch scrolling stop every visible scroller, and idle
                                // restarts those whose row has more than one image. A child that
                                // is not a LinearLayout or has no scroller throws, and the empty
                                // catch skips it.
                                switch (i){
                                    case SCROLL_STATE_FLING:
                                        //滑翔状态
                                        for(int j=0;j<absListView.getChildCount();j++){
                                            try{
                                                ImgScrollerHolder holder = (ImgScrollerHolder) ((LinearLayout) absListView.getChildAt(j)).findViewById(R.id.myimgscroll);
                                                holder.stop();
                                            }catch (Exception e){

                                            }
                                        }
                                        break;
                                    case SCROLL_STATE_IDLE:
                                        //空闲状态
                                        for(int j=0;j<absListView.getChildCount();j++){
                                            try{
                                                ImgScrollerHolder holder = (ImgScrollerHolder) ((LinearLayout) absListView.getChildAt(j)).findViewById(R.id.myimgscroll);
                                                // The row index is firstVisible plus the child index
                                                // minus one. At the very top, child 0 gives index
                                                // -1, get throws, and that child's scroller is left
                                                // as it was.
                                                if(dataList.get(firstVisible+j-1).images.length>1){
                                                    holder.start();			//滑动停止时，如果item显示的图片数大于1，则开始滚动
                                                }else{
                                                    holder.stop();
                                                }
                                            }catch (Exception e){

                                            }
                                        }
                                        System.out.println("111");
                                        break;
                                    case SCROLL_STATE_TOUCH_SCROLL:
                                        //触摸后滚动
                                        for(int j=0;j<absListView.getChildCount();j++){
                                            try{
                                                ImgScrollerHolder holder = (ImgScrollerHolder) ((LinearLayout) absListView.getChildAt(j)).findViewById(R.id.myimgscroll);
                                                holder.stop();
                                            }catch (Exception e){

                                            }
                                        }
                                        break;
                                }
                            }

                            @Override
                            public void onScroll(final AbsListView absListView, final int firstVisibleItem, final int visibleItemCount,
                                                 int totalItemCount) {
                                // firstVisible is recorded even while the page is paused, so the
                                // double tap and resume handlers use the current position.
                                firstVisible = firstVisibleItem;
                                if(paused)return;
                                updateVisibleHolders(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
                            }
                        });
                    }
                    // Deferred tag building for rows other than 0, queued by getView. When this
                    // message runs, it fills the holder carried in msg.obj with the tags of row
                    // arg1 and then binds that row's click listeners, unless that holder has since
                    // been bound to another row.
                    if(msg.what==refreshWhat){
                        //根据item的位置取到其所在的组，动态添加组内的tag
                        int flag = msg.arg1;
                        ViewHolder holder = (ViewHolder) msg.obj;
                        if(!Integer.valueOf(flag).equals(holder.tagsLayout.getTag()))return;

                        holder.tagsLayout.removeAllViews();
                        // Tags look the same as in row 0 but are built later. The first tag gets
                        // no left margin and each later tag 10 dp. Unlike row 0, the last tag gets
                        // no right margin and no theme background.
                        for(int i=0;i<dataList.get(flag).tags.size();i++){
                            if(i>=dataList.get(flag).tags.size())break;
                            TextView textView = new TextView(NearPage.this.context);
                            textView.setGravity(Gravity.CENTER);
                            textView.setTextColor(Color.WHITE);
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.near_tag_bgk));
                            textView.setLines(1);
                            LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            if(i == 0){
                                tagParams.setMargins(0, 0, 0, 0);
                            }else
                                tagParams.setMargins(Utils.scaleDp(10), 0, 0, 0);
                            textView.setPadding(Utils.scaleDp(12), 0, Utils.scaleDp(12), 0);
                            textView.setText(dataList.get(flag).tags.get(i).name.toString());


                            holder.tagsLayout.addView(textView, tagParams);
                        }

                        // Listeners are bound only after the tags are built, and only while the
                        // holder still belongs to this row.
                        bindClickListeners(holder, flag);
                    }

            }
        };

    }

    /**
     * Starts the search animation. The spinner turns once every 1600 ms, and each circle grows to
     * 3.5 times its size while fading out over 3000 ms, repeating.
     */
    void startAnimations(){
        //搜索动画
        RotateAnimation loadingAnim = new RotateAnimation(0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        loadingAnim.setDuration(1600);
        loadingAnim.setRepeatCount(100000);
        loadingAnim.setRepeatMode(-1);
        loadingAnim.setInterpolator(new LinearInterpolator());
        searchLoadingIcon.startAnimation(loadingAnim);

        AnimationSet circleAnimOne = new AnimationSet(getContext(),null);
        ScaleAnimation scaleAnimationOne = new ScaleAnimation(1,3.5f,1,3.5f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimationOne.setDuration(3000);
        scaleAnimationOne.setRepeatCount(-1);
        circleAnimOne.addAnimation(scaleAnimationOne);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f,0);
        alphaAnimation.setDuration(3000);
        alphaAnimation.setRepeatCount(-1);
        circleAnimOne.addAnimation(alphaAnimation);
        circleOneView.startAnimation(circleAnimOne);

        final AnimationSet circleAnimTwo = new AnimationSet(getContext(),null);
        ScaleAnimation scaleAnimationTwo = new ScaleAnimation(1,3.5f,1,3.5f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimationTwo.setDuration(3000);
        scaleAnimationTwo.setRepeatCount(-1);
        circleAnimTwo.addAnimation(scaleAnimationTwo);
        AlphaAnimation alphaAnimationTwo = new AlphaAnimation(1.0f,0);
        alphaAnimationTwo.setDuration(3000);
        alphaAnimationTwo.setRepeatCount(-1);
        circleAnimTwo.addAnimation(alphaAnimationTwo);

        // The second circle starts 1500 ms later, half of the 3000 ms cycle, so the two rings stay
        // out of phase.
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                circleTwoView.startAnimation(circleAnimTwo);
            }
        },1500);
    }

    /**
     * Decides which visible scrollers animate from each row's top offset. Any exception, such as a
     * missing child or an out of range row, ends the pass silently.
     */
    void updateVisibleHolders(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount){
        try{
            ImgScrollerHolder holder;
            LinearLayout childView;
            int top, half;
            //首次滚动时记录可见item的个数
            if(firstLayout){
                // Recorded once, on the first scroll callback. With 3 children this is 4, so later
                // passes act only when 6 or 5 items are visible.
                visibleCount = absListView.getChildCount()+1;
                firstLayout = false;
            }

            //根据每个可见item的顶端位置决定是否滚动显示其图片
            if(visibleItemCount == visibleCount+2){
                Log.i("visibleItemCount","1-visibleItemCount:"+visibleItemCount);
                for(int i=0;i<visibleCount+2;i++){
                    childView = (LinearLayout)absListView.getChildAt(i);
                    holder = (ImgScrollerHolder)childView.findViewById(R.id.myimgscroll);
                    if(dataList.get(firstVisibleItem+i).images.length>1){
                        top = childView.getTop();
                        if(top<=0&&top>=-childView.getHeight()/10 || top<childView.getHeight()/4*3&&top>=0){
                            holder.start();
                        }else{
                            holder.stop();
                        }
                    }else{
                        holder.stop();
                    }

                }
            }
            // With one fewer item visible the window narrows, so a 400 px row starts only when its
            // top is from 0 to 200. Any other visible count leaves every scroller as it was.
            if(visibleItemCount==visibleCount+1){
                Log.i("visibleItemCount","2-visibleItemCount:"+visibleItemCount);
                for(int i=0;i<visibleCount+1;i++){
                    childView = (LinearLayout)absListView.getChildAt(i);
                    holder = (ImgScrollerHolder)childView.findViewById(R.id.myimgscroll);
                    if(dataList.get(firstVisibleItem+i).images.length>1){
                        top = childView.getTop();
                        half = childView.getHeight()/2;
                        if(top>=0&&top<=half){
                            holder.start();
                        }else{
                            holder.stop();
                        }
                    }else{
                        holder.stop();
                    }

                }
            }
        }catch(Exception e){

        }
    }

    /**
     * Adapter over dataList; each item's id is its position.
     */
    class Mybaseadapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int i) {
            return dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Recycled rows keep their holder in the view's tag, so the child lookups run once per
            // inflated row.
            if(view==null){
                view = inflater.inflate(R.layout.near_item, null);
                currentHolder = new ViewHolder();
                currentHolder.imgScroller = (ImgScrollerHolder) view.findViewById(R.id.myimgscroll);
                currentHolder.username = (TextView) view.findViewById(R.id.username);
                currentHolder.sexIcon = (ImageView) view.findViewById(R.id.sex);
                currentHolder.distance = (TextView) view.findViewById(R.id.distance);
                currentHolder.sign = (TextView) view.findViewById(R.id.sign);
                currentHolder.sayHello = (TextView) view.findViewById(R.id.say_hello);
                currentHolder.addAttention = (TextView) view.findViewById(R.id.add_attention);
                currentHolder.gotoZone = (TextView) view.findViewById(R.id.goto_zone);
                currentHolder.level = (TextView) view.findViewById(R.id.level);
                currentHolder.tagsLayout = (LinearLayout) view.findViewById(R.id.tags_layout);
                currentHolder.scrollBar = (HorizontalScrollView)view.findViewById(R.id.scbar);
                currentHolder.tagArea = (LinearLayout) view.findViewById(R.id.tag_area);
                currentHolder.masterSign = (ImageView) view.findViewById(R.id.master_sign);
                view.setTag(currentHolder);
            }else{
                currentHolder = (ViewHolder) view.getTag();
            }

            // Setting the images and then resetting puts a recycled scroller back to the start for
            // its new row.
            currentHolder.imgScroller.setImages(dataList.get(i).images);
            currentHolder.imgScroller.setRoundCover(false);
            currentHolder.imgScroller.reset();
            currentHolder.username.getPaint().setFakeBoldText(true);
            currentHolder.username.setText(dataList.get(i).nickname.trim().toString());
            // level must parse as a decimal integer; otherwise parseInt throws out of getView.
            currentHolder.level.setBackgroundResource(BitmapUtil.getLevelDrawableId(Integer.parseInt(dataList.get(i).level)));


            // Only a trimmed value equal to the male marker shows the male icon; any other value,
            // including an empty one, shows the female icon.
            if("男".equals(dataList.get(i).sex.trim())){
                currentHolder.sexIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_male_icon));
            }else{
                currentHolder.sexIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_female_icon));
            }
            currentHolder.distance.setText(dataList.get(i).distance.toString());

            // A signature that is blank after trimming shows the placeholder text.
            if(dataList.get(i).signature.trim().toString().length()>0){
                currentHolder.sign.setText(dataList.get(i).signature.trim().toString());
            }else{
                currentHolder.sign.setText("Ta没有态度宣言");
            }
            if("1".equals(dataList.get(i).master)){
                currentHolder.masterSign.setVisibility(View.VISIBLE);
            } else {
                currentHolder.masterSign.setVisibility(View.GONE);
            }
            // State "2" shows the chat label and icon. Every other state shows the greeting label,
            // including "3" and "4", which the click listener handles differently.
            if("2".equals(dataList.get(i).sayHelloState)){
                currentHolder.sayHello.setText("聊天");
                Drawable topDrawable = getResources().getDrawable(R.drawable.chat_nearby_icon_selector);
                topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
                currentHolder.sayHello.setCompoundDrawables(topDrawable, null, null, null);
            }else{
                currentHolder.sayHello.setText("打招呼");
                Drawable topDrawable = getResources().getDrawable(R.drawable.func_btn_img_selector);
                topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
                currentHolder.sayHello.setCompoundDrawables(topDrawable, null, null, null);
            }

            //tags的显示
            //让水平滚动可见view归0
            currentHolder.scrollBar.scrollTo(0, 0);
            // The row position is stored on the tags layout before any branch, so a deferred
            // message can tell whether its holder has since been recycled to another row.
            currentHolder.tagsLayout.setTag(i);
            // Rows with tags show the tag area. Row 0 builds its tags at once; other rows defer
            // through refreshWhat and get their listeners bound only when that message runs.
            if(dataList.get(i).tags.size()>0){
                //tags存在
                if(i==0){
                    //如果是第一个组，组内的tags直接在此添加
                    currentHolder.tagsLayout.removeAllViews();
                    for(int j=0;j<dataList.get(i).tags.size();j++){
                        if(j>=dataList.get(i).tags.size())break;
                        TextView textView = new TextView(context);
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextColor(Color.WHITE);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                        textView.setBackgroundResource(R.drawable.near_tag_bgk);
                        Utils.applyThemeBackground(textView);
                        textView.setLines(1);
                        LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Example with three tags: the first gets no margins, the second 10 dp on
                        // the left, and the third 10 dp on the left and 20 dp on the right. With a
                        // single tag the first case wins, so that tag gets no right margin.
                        if(j == 0)tagParams.setMargins(0, 0, 0, 0);
                        else if(j == dataList.get(i).tags.size()-1)
                            tagParams.setMargins(Utils.scaleDp(10), 0, Utils.scaleDp(20), 0);
                        else tagParams.setMargins(Utils.scaleDp(10), 0, 0, 0);
                        textView.setPadding(Utils.scaleDp(12), 0, Utils.scaleDp(12), 0);
                        textView.setText(dataList.get(i).tags.get(j).name.toString());
                        currentHolder.tagsLayout.addView(textView, tagParams);
                    }
                    bindClickListeners(currentHolder, i);
                }else{
                    //如果是非第一个组，组内的tags添加过程转移到此handler中，防止阻塞拖动listview时的刷新的程序
                    Message msg = new Message();
                    msg.arg1 = i;
                    msg.what = refreshWhat;
                    msg.obj = currentHolder;
                    handler.sendMessage(msg);
                }
                currentHolder.tagArea.setVisibility(View.VISIBLE);
            }else{
                //tags不存在
                currentHolder.tagArea.setVisibility(View.GONE);
                // With no tags there is nothing to defer, so listeners are bound here.
                bindClickListeners(currentHolder, i);
            }
            return view;
        }
    }

    /**
     * A single ClickListener, holding the row's data and position, serves all four buttons and
     * dispatches on the view id.
     */
    void bindClickListeners(ViewHolder holder, int pos){
        ClickListener clickListener = new ClickListener(dataList.get(pos),pos);
        new MQTTReceiver(dataList.get(pos),pos);
        holder.sayHello.setOnClickListener(clickListener);
        holder.addAttention.setOnClickListener(clickListener);
        holder.gotoZone.setOnClickListener(clickListener);
        holder.username.setOnClickListener(clickListener);
    }
    /**
     * Registers pull-up paging with the coordinates from the successful fix; the context argument
     * is not used.
     */
    public void initListener(final Context context, final double latitude, final double longitude)
    {
        // 设置PullupRefreshListener监听器
        listView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener()
        {
            @Override
            public void onLoadMore()
            {
                // Ignored until the first response has been handled.
                if(dataLoaded)return;
                //加载更多数据
                dataTask = new GetDataTask(latitude, longitude);
                dataTask.execute();
                // The loading indicator shown here is hidden again by finishLoading in
                // handleResult.
                listView.startLoading();
            }
        });
    }

    /**
     * Stops every visible scroller and sets paused before the base class handles the pause.
     */
    @Override
    public void onPause() {
        for(int i=0;i<listView.getChildCount();i++){
            try{
                LinearLayout childView = (LinearLayout)listView.getChildAt(i);
                ImgScrollerHolder holder = (ImgScrollerHolder)childView.findViewById(R.id.myimgscroll);
                holder.stop();
            }catch(Exception e){}
        }

        paused = true;
        super.onPause();
    }

    /**
     * Restarts the scrollers of visible rows with more than one image, using the same minus one
     * index as the idle scroll handler, then clears paused.
     */
    @Override
    public void onResume() {
        for(int i=0;i<listView.getChildCount();i++){
            try{

                LinearLayout childView = (LinearLayout)listView.getChildAt(i);
                ImgScrollerHolder holder = (ImgScrollerHolder)childView.findViewById(R.id.myimgscroll);
                if(dataList.get(firstVisible+i-1).images.length>1){
                    holder.start();
                }else{
                    holder.stop();
                }
            }catch(Exception e){
            }

        }

        paused = false;
        super.onResume();
    }

    /**
     * Tears the page down. active is cleared first, so a location or network callback that arrives
     * later returns before touching the views nulled below.
     */
    @Override
    public void onClose() {

        active = false;

        for(int i=0;i<listView.getChildCount();i++){
            try{
                LinearLayout childView = (LinearLayout)listView.getChildAt(i);
                ImgScrollerHolder holder = (ImgScrollerHolder)childView.findViewById(R.id.myimgscroll);
                holder.close();
            }catch(Exception e){
            }
        }

        // A cancelled AsyncTask does not deliver its result to onPostExecute, so handleResult is
        // not called for this request.
        if(dataTask != null)dataTask.cancel(true);
        adapter = null;
        listView.setAdapter(null);
        listView = null;

        if(handler != null){
            // Drops queued 291 and refreshWhat messages and the delayed runnable from getLocation,
            // which would otherwise run against nulled views.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if(postHandler != null){
            postHandler.removeCallbacksAndMessages(null);
            postHandler = null;
        }

        context = null;
        Event.removeListener(zoneListener);

        super.onClose();
    }

    /**
     * Views of one row; the holder is created once per inflated row and reused across positions.
     */
    public final class ViewHolder {
        public TextView username;
        public ImageView masterSign;
        public TextView sayHello;
        public TextView addAttention;
        public TextView gotoZone;
        public TextView sign;
        public TextView level;

        public ImgScrollerHolder imgScroller;
        public LinearLayout tagArea;
        public HorizontalScrollView scrollBar;
        public LinearLayout tagsLayout;
        public ImageView sexIcon;
        public TextView distance;
    }

    /**
     * Handles the top bar buttons: back closes this page, and the more button opens the page
     * PageLoader creates for id 1280204 as a popup.
     */
    class Mylistener implements OnClickListener{

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if(id == R.id.back){
                CommunityLayout.instance.hidePopup(NearPage.this);
            }else if(id == R.id.near_top_more){
                IPage searchOptionPage = PageLoader.createPage(1280204,context);
                CommunityLayout.instance.showPopupWith(searchOptionPage,false,false);
            }
        }
    }

    /**
     * Row button handler that keeps the row's data object and position captured at bind time.
     */
    class ClickListener implements OnClickListener{
        private foodieData data;
        int position;

        public ClickListener(foodieData _data,int _position) {
            data = _data;
            position = _position;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Every branch depends on a permission check. States "2" and "4" open chat, "1" opens
            // the greeting page, "3" shows the limit tip, and any other state does nothing.
            if(id == R.id.say_hello){
                if (ViewOnClickAction.checkPermission(R.integer.遇见_附近页_打招呼)) {
                    if ("2".equals(data.sayHelloState) || "4".equals(data.sayHelloState)) {
                        //已加好友
                        clickToChat();

                    } else if ("1".equals(data.sayHelloState)) {
                        SayHelloPageSimple sayHelloPageSimple = new SayHelloPageSimple(getContext());
                        // The greeting page writes the new state into the row's data; saidHello is
                        // what MQTTReceiver checks before switching the row to state "2".
                        sayHelloPageSimple.setSayHelloSateListener(new SayHelloPageSimple.SayHelloSateListener() {
                            @Override
                            public void onResult(int sayHelloState) {
                                data.sayHelloState = String.valueOf(sayHelloState);
                                data.saidHello = true;
                            }
                        });
                        sayHelloPageSimple.setData(Configure.getUid(),data.userId);
                        CommunityLayout.instance.showPopupWith(sayHelloPageSimple,true,false);
                    } else if ("3".equals(data.sayHelloState)) {
                        //已达三次
                        DialogUtils.showTipsDuration(getContext(), "只能打3次招呼哦", 0);
                    }
                }
            }else if(id == R.id.add_attention){
                if (ViewOnClickAction.checkPermission(R.integer.遇见_附近页_加关注)) {
                    // The page is shown before its data call, which passes the row data, the
                    // position and the current follow flag.
                    IPage notice = PageLoader.createPage(1280205, getContext());
                    CommunityLayout.instance.showPopupWith(notice, false, false);
                    notice.callMethod("getdatafromitem", data, position, data.followed);
                }
            }else if ((id == R.id.username || id == R.id.goto_zone)
                    && ViewOnClickAction.checkPermission(R.integer.遇见_附近页_去Ta空间)) {
                // Opens the user's zone page and then listens for the follow result it reports.
                IPage isfollow = PageLoader.createPage(1280175, getContext());
                CommunityLayout.instance.showPopupWithAnimId(isfollow, 1);
                isfollow.callMethod("setData", data.userId);
                // Each tap replaces the previous tap's listener. On REFRESH_NEAR_PERSON, "follow"
                // or "both" marks the row followed and anything else marks it unfollowed.
                // params[0] must not be null.
                Event.removeListener(zoneListener);
                zoneListener = new Event.OnEventListener() {
                    @Override
                    public void onEvent(EventId id, Object[] params) {
                        if (id == EventId.REFRESH_NEAR_PERSON) {
                            String followState = params[0].toString();
                            if ("follow".equals(followState) || "both".equals(followState)) {
                                data.followed = true;
                                data.followText = "取消关注";
                                dataList.get(position).followed = true;
                            } else {
                                data.followed = false;
                                data.followText = "关注";
                                dataList.get(position).followed = false;
                            }
                            // adapter is null after onClose, so a late event only updates the
                            // data.
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                };
                Event.addListener(zoneListener);
            }
        }

        /**
         * Opens chat with the peer's id and nickname and the local user's id and nickname, using a
         * placeholder nickname when the local one is empty.
         */
        private void clickToChat(){
            IPage chat = PageLoader.createPage(1280127,context);
            String userId = Configure.getUid();
            String nickName = Configure.getNick();
            if (TextUtils.isEmpty(nickName)) {
                nickName = "本机昵称";
            }
            chat.callMethod("setUserId",data.userId,userId,data.nickname,nickName);
            CommunityLayout.instance.showPopup(chat);
        }
    }

    /**
     * Reacts to chat messages about one row. A message whose nickname field matches the row's
     * userId after trimming, once the user has greeted, switches the row to state "2".
     */
    class MQTTReceiver implements MQTTChat.OnReceiveListener {
        private foodieData data;
        int position;

        public MQTTReceiver(foodieData _data,int _position) {
            data = _data;
            position = _position;
        }

        @Override
        public void onMessage(MQTTChatMsg mqttChatMsg) {
            if (data != null && mqttChatMsg != null) {
                // Both the row's userId and the message's nickname must be non-null; if either is
                // null, trim throws.
                if (data.userId.trim().equals(mqttChatMsg.nickname.trim())&&data.saidHello) {

                    data.sayHelloState="2";

                    // The server call runs on a new thread, off the thread that delivered the
                    // message; failures are only printed.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ReqData.removeFriend(data.userId);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }).start();

                }
            }
        }

        /**
         * Batched messages and kick notices are ignored.
         */
        @Override
        public void onMessages(MQTTChatMsg[] mqttChatMsgs) {

        }

        @Override
        public void onKicked() {

        }
    }

    /**
     * Fetches one page of nearby users in the background and merges it on the main thread through
     * handleResult.
     */
    private class GetDataTask extends AsyncTask<Void,Void,PageDataInfo.NearUserDatas>{
        double latitude;
        double longitude;
        int timeoutMillis;

        @Override
        protected void onPostExecute(PageDataInfo.NearUserDatas nearUserDatas) {
            handleResult(nearUserDatas);
        }

        GetDataTask(double _longitude, double _latitude) {
            this.longitude = _longitude;
            this.latitude = _latitude;
            timeoutMillis = 50000;
        }

        @Override
        protected PageDataInfo.NearUserDatas doInBackground(Void... voids) {
            return requestNearUsers(voids);
        }

        /**
         * Sends the current pageIndex and pageSize with the stored coordinates. A JSON error is
         * printed, and the request goes out with whichever keys were already set.
         */
        protected PageDataInfo.NearUserDatas requestNearUsers(Void... params){
            JSONObject map = new JSONObject();
            try {
                map.put("page",pageIndex);
                map.put("page_size",pageSize);
                map.put("log",longitude);
                map.put("lat",latitude);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ServiceUtils.getNearUsers(map);
        }

        /**
         * Runs on the main thread after each request. Unless the page is closed, it ends the
         * loading state, hides the search overlay and enables paging, even when the response is
         * null. After that, the status of the first user decides the outcome for the whole page.
         */
        protected void handleResult(PageDataInfo.NearUserDatas nearUserData){
            if(!active)return;
            listView.finishLoading();
            searchingLayout.setVisibility(View.GONE);
            dataLoaded = false;
            if(nearUserData == null)return;
            // A non-empty cursor triggers a prompt to complete the profile: confirm only closes
            // the dialog, while cancel also closes this page. The users in the same response are
            // still processed below.
            if(!TextUtils.isEmpty(nearUserData.cursor)){
                postHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        final CustomGenericDialog dialog = new CustomGenericDialog(getContext());
                        dialog.setTitleAndMessage("","完善个人信息\n才能遇见更多小伙伴");
                        dialog.setConfirmButton("立即完善", new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setCancelButton(getContext().getString(R.string.cancel), new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                CommunityLayout.instance.hidePopup(NearPage.this);
                            }
                        });
                        dialog.show();
                    }
                });
            }

            ArrayList<foodieData> result = nearUserData.users;
            // A null list shows a network tip, an empty list shows nothing, and a first item with
            // a nonzero code shows that item's message. All three cases stop further paging.
            if(result == null || result.size()<=0 || result.get(0).code != 0){
                if(result != null && result.size()>0 && result.get(0).code != 0 && active)DialogUtils.showTips(context,result.get(0).message,1,0);
                else if(result == null)DialogUtils.showTips(context,"当前网络不给力，请稍后再试",0,0);
                listView.setHasMore(false);
            }else{
                // Example: after the first page of 10 rows, pageIndex goes from 1 to 2, so the
                // next pull-up requests page 2.
                dataList.addAll(result);
                pageIndex ++;
                if(adapter != null)adapter.notifyDataSetChanged();
                super.onPostExecute(nearUserData);
            }
        }
    }

    /**
     * Granting location permission starts the data flow. Denial does nothing, so the search
     * overlay stays up and no list loads.
     */
    private void requestLocationPermission() {
        PermissionUtil.requestPermission(getContext(), Permission.LOCATION, new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                getLocation();
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {

            }
        });
    }

    /**
     * Asks once for a position and reacts 100 ms later on the page handler.
     */
    private void getLocation(){
        LocationReader locationReader = new LocationReader();
        locationReader.requestLocation(getContext(), new LocationReader.OnLocationListener() {
            @Override
            public void onLocated(final double latitude, final double longitude, final int flag) {
                // active is checked both here and inside the delayed runnable, because the page
                // can close during the 100 ms delay.
                if(!active)return;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!active)return;
                        //定位成功后开始加载数据
                        if(flag == 0){
                            NearPage.this.latitude = latitude;
                            NearPage.this.longitude = longitude;
                            // Message 291 is queued before the task starts, so the adapter and
                            // scroll listener are in place before the task's result arrives on the
                            // main thread.
                            handler.sendEmptyMessage(291);
                            dataTask = new GetDataTask(NearPage.this.latitude, NearPage.this.longitude);
                            dataTask.execute();
                            //滑动到底部时加载更多
                            initListener(context, latitude, longitude);
                            failView.setVisibility(View.INVISIBLE);
                        }
                        // Any flag other than 0 shows the failure view and a tip and hides the
                        // search overlay; no request is made.
                        if(flag != 0){

                            failView.setVisibility(View.VISIBLE);
                            searchingLayout.setVisibility(View.GONE);
                            if(!active)return;
                            DialogUtils.showTips(context,"获取地理位置失败",0,0);
                        }
                    }
                }, 100);
            }
        });
    }
}
