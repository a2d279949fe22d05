/*
 * Stacks a header, a subclass-supplied content view, a middle hint strip and an empty footer
 * vertically, and moves between them by scrolling this container instead of moving children. After
 * layout the scroll rests at initScrollY, which hides the header above the top edge. Drags the
 * content cannot use are intercepted and turned into clamped scrolls within header, middle and
 * footer bands. On release a Scroller animates a snap to a resting edge, and computeScroll applies
 * it frame by frame. Pulling over half the header out calls the refresh listener once per press,
 * and an AbsListView scroll callback at the list end scrolls out the footer and calls the load
 * listener.
 */
package cn.garmevio.gridview;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.jane.util.Utils;

/**
 * 下拉刷新布局容器
 */
public abstract class RefreshLayoutBase<T extends View> extends ViewGroup implements AbsListView.OnScrollListener {

    /**
     * Minimum travel since the press before a move counts as a pull; converted by Utils.toPixels
     * once when the class loads.
     */
    private final static int MOVE_THRESHOLD = Utils.toPixels(5);//滑动距离差值，大于则触发move
    protected View headerView, middleView, footerView;
    protected T contentView;
    /**
     * Vertical finger travel, shared by three methods: onInterceptTouchEvent measures it from the
     * press, onTouchEvent from the previous move, and onScroll reads it to require that the last
     * drag was upward or absent.
     */
    protected int yOffset;
    protected OnRefreshListener refreshListener;
    protected OnLoadListener loadListener;
    /**
     * Package-visible, with progressBar, so ArrowResetRunnable can toggle them.
     */
    ImageView arrowView;
    private TextView headerText, headerSubText;
    ProgressBar progressBar;
    private int headerHeight;
    private int bottomHeight;
    private int screenHeight;
    /**
     * Length of the band between content and footer; the default equals what setIconHeightType(1)
     * sets.
     */
    private int middleHeight = Utils.toPixels(170);
    /**
     * Recomputed on every onLayout as header height plus top padding; the header band spans
     * paddingTop to initScrollY and the middle band initScrollY to initScrollY+middleHeight.
     */
    protected int initScrollY =0;// middleView初始状态的scrollY值
    protected int lastTouchY = 0;
    /**
     * Only 0 and 4 are used here: onScroll loads only at 0 and scrollToFooter sets 4; nothing in
     * this class sets it back to 0.
     */
    protected int state = 0;


    private boolean isLoading = false;

    LinearLayout hintLayout = null;
    ImageView hintIcon = null;
    TextView hintText = null;
    boolean isHintShown = false;
    protected Scroller scroller;

    /**
     * On a 1920-pixel-tall display header and bottom heights both become 640. initViews runs here,
     * so a subclass's initContentView executes before that subclass's own field initializers.
     */
    public RefreshLayoutBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        scroller = new Scroller(context);
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        headerHeight = screenHeight/3;
        Log.i("aaaa"," mHeaderHeight =  "+headerHeight);
        bottomHeight =screenHeight/3;
        this.initViews(context);
    }


    /**
     * Animates from the current scroll by desY pixels; invalidate leads to computeScroll, which
     * applies each step.
     */
    private void animateScrollBy(int desY) {
        scroller.startScroll(getScrollX(),getScrollY(), 0, desY);
        invalidate();
    }

    /**
     * Moves by the footer's measured height, which is 0 before measurement, and sets state 4 so
     * onScroll does not load again.
     */
    private void scrollToFooter() {
        this.animateScrollBy(this.footerView.getMeasuredHeight());
        state = 4;
    }

    /**
     * Add order fixes the top-to-bottom stacking used by onMeasure and onLayout; initContentView
     * must assign contentView before layoutContent and addView use it.
     */
    private final void initViews(Context paramContext) {
        this.initHeader(paramContext);
        this.initContentView(paramContext);
        this.layoutContent();
        addView(this.contentView);
        this.initMiddle(paramContext);
        this.initFooter(paramContext);
    }

    /**
     * Must create contentView; it runs from the constructor.
     */
    protected abstract void initContentView(Context paramContext);

    protected abstract boolean isAtTop();

    /**
     * Header is a third of the screen tall; date text, arrow and spinner all start hidden.
     */
    protected void initHeader(Context paramContext) {
        this.headerView = LayoutInflater.from(paramContext).inflate(R.layout.big_refresh_header, this, false);
        ViewGroup.LayoutParams ps = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, this.headerHeight);
        this.headerView.setLayoutParams(ps);
        this.headerView.setBackgroundDrawable(null);
        this.addView(this.headerView);
        arrowView = ((ImageView) this.headerView.findViewById(R.id.big_header_arrow_image));
        headerText = ((TextView) this.headerView.findViewById(R.id.big_header_date));
        headerSubText = ((TextView) this.headerView.findViewById(R.id.big_header_text));
        progressBar = ((ProgressBar) this.headerView.findViewById(R.id.big_header_progress));
        this.headerText.setVisibility(View.GONE);
        this.arrowView.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.GONE);
    }

    /**
     * Gates pull-up interception, middle-band dragging and loading.
     */
    protected abstract boolean isAtBottom();

    /**
     * Builds a RelativeLayout of height middleHeight whose hint row, icon then text, is centered
     * at the top with equal top and bottom margins; setIconHeightType later resizes it and toggles
     * the row.
     */
    protected void initMiddle(Context context) {
        RelativeLayout rl = new RelativeLayout(context);
        RelativeLayout.LayoutParams paramLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.toPixels(24));
        paramLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        paramLP.topMargin = Utils.toPixels(24);
        paramLP.bottomMargin = Utils.toPixels(24);
        this.hintLayout = new LinearLayout(context);
        rl.addView(this.hintLayout, paramLP);
        LinearLayout.LayoutParams paramLL = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramLL.rightMargin = Utils.toPixels(5);
        this.hintIcon = new ImageView(context);
        this.hintIcon.setImageResource(R.drawable.full_slide_arrow_to_top_2_icon);
        this.hintLayout.addView(this.hintIcon, paramLL);
        paramLL = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.hintText = new TextView(context);
        this.hintText.setText("向左滑还有更多模板哦");
        this.hintText.setTextSize(9);
        // ARGB with 0xaa alpha, so the text is partly transparent.
        this.hintText.setTextColor(0xaadfdbdc);
        this.hintLayout.addView(this.hintText, paramLL);
        this.middleView = rl;
        this.middleView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, middleHeight));
        this.middleView.setBackgroundDrawable(null);
        this.middleView.setVisibility(View.VISIBLE);
        this.addView(this.middleView);
    }

    @Override
    public void computeScroll(){
        Log.i("aaaa"," computeScroll()");
        if (scroller.computeScrollOffset()){
            Log.i("scroll","computeScroll()-- mScroller.getCurrY()---> "+scroller.getCurrY());
            //在此区间内不跟随滚动
            if (scroller.getCurrY()>screenHeight+screenHeight/2 && scroller.getCurrY()<screenHeight+screenHeight/2+30){
            }else {
                // Outside the band of currY strictly between 1.5 screen heights and that plus 30
                // (2880 to 2910 on a 1920-pixel screen) each step scrolls and asks for another
                // frame; inside it neither happens, so no further frame is requested from here.
                scrollTo(scroller.getCurrX(),scroller.getCurrY());
                postInvalidate();
            }
        }
    }
    protected void layoutContent(){
        // MATCH_PARENT both ways, so onMeasure gives it the parent's own size.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        this.contentView.setLayoutParams(layoutParams);
    }
    protected abstract int getLastItemBottom();

    /**
     * An empty RelativeLayout sized to the header height.
     */
    protected void initFooter(Context paramContext) {
        this.footerView = new RelativeLayout(paramContext);
        this.footerView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, this.headerHeight));
        this.footerView.setBackgroundDrawable(null);
        this.footerView.setVisibility(View.VISIBLE);
        this.addView(this.footerView);
    }

    /**
     * Returning true sends the gesture's later events to onTouchEvent. Raw screen Y is used
     * because this view's own scrolling would shift local coordinates.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean interval = false;
        int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = (int)event.getRawY();
                refreshTriggered = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // lastTouchY is not advanced here, so yOffset is the total travel since the press.
                yOffset = ((int)event.getRawY()) - lastTouchY;
                if(yOffset > MOVE_THRESHOLD) {//下拉时
                    Log.i("clica", "getLastItemBottom()  " +getLastItemBottom());
                    if(isAtTop() ) {
                        interval = true;
                        Log.i("clica", "onIntercept MotionEvent.ACTION_MOVE isTop() && mYOffset > 0 return true");
                    }else {
                        // Even away from the top, a downward pull is taken while the middle or
                        // footer is exposed, so it can be pushed back.
                        if (getScrollY() > initScrollY ) {
                            interval = true;
                            Log.i("clica", "onIntercept 中部或脚部滚出来的情况  ");
                        }
                    }
                }else if(yOffset < -MOVE_THRESHOLD) {//上拉时
                    Log.i("clica", "onIntercept mYOffset < -0");
                    if(isAtBottom()) {
                        interval = true;
                        Log.i("clica", "ionIntercept sBottom()");
                    }else {
                        // Likewise an upward push is taken while part of the header still shows.
                        if (getScrollY() < initScrollY ) {
                            interval = true;
                            Log.i("clica", "onIntercept 头部滚出来的情况 ");
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                Log.i("clica", "onIntercept action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP ");
                break;
            default:
                break;
        }
        return interval;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.i("aaaa","   onLayout(boolean changed, int l, int t, int r, int b) ");
        final int count = getChildCount();
        int curHeight = getPaddingTop();
        //子view自上而下依次排列
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            // Children sit at x 0 one below another from the top padding; l and t are not used.
            childView.layout(0, curHeight, childView.getMeasuredWidth(), curHeight + childView.getMeasuredHeight());
            curHeight += childView.getMeasuredHeight();
        }
        // Example: a 640-pixel header and no padding give 640, hiding exactly the header above the
        // top edge.
        this.initScrollY = this.headerView.getMeasuredHeight() + getPaddingTop();
        Log.i("aaaa","mHeaderView.getMeasuredHeight()---> "+this.headerView.getMeasuredHeight());
        Log.i("aaaa","getPaddingTop()---> "+getPaddingTop());
        Log.i("aaaa","mInitScrollY---> "+initScrollY);
        // Only a scroll of 0 or less is reset, so relayouts leave a positive scroll where it is.
        if (getScrollY() <= 0){
            scrollTo(0,initScrollY);
        }
        contentView.getLocationOnScreen(screenLocation);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        Log.i("aaaa","  onMeasure(int widthMeasureSpec= "+widthMeasureSpec+" heightMeasureSpec= "+heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int finalHeight = 0;
        int count = getChildCount();
        // Height is the sum of children measured against this view's own specs, so with a
        // full-size content view the total exceeds the given height by header, middle and footer;
        // padding is not added.
        for (int index = 0 ; index<count;index++){
            View child = getChildAt(index);
            if (child!=null){
                measureChild(child,widthMeasureSpec,heightMeasureSpec);
                finalHeight += child.getMeasuredHeight();
            }
        }
        Log.i("aaaa"," width= "+width+" finalHeight= "+finalHeight);
        setMeasuredDimension(width,finalHeight);
    }

    @Override
    public void onScroll(AbsListView view, final int firstVisibleItem,
            final int visibleItemCount, final int totalItemCount) {
        //列表滑到底部时滚出脚部并触发加载
        Log.i("scroll", "onScroll()-- mScroller.getCurrY()---> " + scroller.getCurrY());
        // Needs a listener, content at its end, the animation's current Y not past initScrollY,
        // the last drag upward or absent, and state 0; scrollToFooter then sets 4, so this fires
        // once unless a subclass resets state.
        if (loadListener !=null && isAtBottom() && scroller.getCurrY() <= initScrollY && yOffset <= 0 && this.state == 0) {
            this.scrollToFooter();
            this.notifyLoad();
        }
    }

    protected void notifyLoad() {
        if (this.loadListener != null)
            this.loadListener.onLoad();
    }

    private int []screenLocation = new int[4];
    int offsetX = 0;
    int offsetY = 0;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, so after interception the whole drag is handled here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.i("clica","MotionEvent.ACTION_DOWN ");
                lastTouchY = (int) event.getRawY();

                break;
            case MotionEvent.ACTION_MOVE:
                int rawY = (int) event.getRawY();
                // The first move after interception measures from the press stored in
                // onInterceptTouchEvent; later moves measure from the previous one because
                // lastTouchY advances below.
                this.yOffset =rawY - lastTouchY;
                Log.i("clica","MotionEvent.ACTION_MOVE  mYOffset = "+yOffset);
                int curScrollY = getScrollY();
                //头部范围内活动
                if (curScrollY<= initScrollY && isAtTop()){
                    Log.i("clica","在头部范围内活动");

                    //下拉
                    if(yOffset>0){
                        Log.i("clica"  , "在头部范围内活动  下拉");
                        // Example: initScrollY 640, no padding, scrollY 100 and a 150-pixel pull
                        // shrink the step to 100, stopping at 0.
                        if (curScrollY - yOffset >= getPaddingTop()){//当前位于头部范围内
                            scrollBy(0, -yOffset);
                        }else {//不在头部范围内
                            yOffset = curScrollY - getPaddingTop();
                            scrollBy(0, -yOffset);
                        }
                        //上推
                    }else {
                        Log.i("clica"  , "在头部范围内活动  上推");
                        // Example: scrollY 600 and yOffset -80 would pass 640, so it scrolls by 40
                        // instead.
                        if (curScrollY + (-yOffset) <= initScrollY){
                            scrollBy(0, -yOffset);
                        }else {
                            scrollBy(0, -(curScrollY-initScrollY));
                        }
                    }
                }
                //中部范围内活动
                if (curScrollY >= initScrollY && curScrollY <= initScrollY + middleHeight  && isAtBottom()){
                    // Needs the content at its end; both this and the header branch test the
                    // scroll read before either moved it.
                    Log.i("clica","在中部范围内活动  ");
                    //下拉
                    if(yOffset>0){
                        Log.i("clica" , "在中部范围内活动  下拉");
                        if (curScrollY - yOffset >= initScrollY){//当前位于中部范围内
                            scrollBy(0, -yOffset);
                        }else {//不在中部范围内
                            yOffset = curScrollY - initScrollY ;
                            scrollBy(0, -yOffset);
                        }
                        //上推
                    }else {
                        Log.i("clica"  , "在中部范围内活动  上推");
                        if (curScrollY -yOffset<= initScrollY+middleHeight){//当前位于中部范围内
                            scrollBy(0, -yOffset);
                        }else {//不在中部范围内
                            // Overflow is carried on: with initScrollY 640 and middleHeight 170,
                            // scrollY 800 and yOffset -30 give endOffset -10, a 10-pixel scroll to
                            // 810, and yOffset -20 left for the footer check.
                            int endOffset = curScrollY - initScrollY - middleHeight;
                            scrollBy(0, -endOffset);
                            yOffset = yOffset-endOffset;
                        }
                    }
                }
                // Re-read so a carry-over lands in the footer band in the same move; in the
                // example 810 then scrolls on by 20 to 830.
                curScrollY = getScrollY();
                 //在脚部范围内
                if (curScrollY >= initScrollY+middleHeight ){
                    // Footer band spans initScrollY+middleHeight to 2*initScrollY+middleHeight,
                    // 810 to 1450 in the example.
                    Log.i("clica","在脚部范围内活动 ");
                    //下拉
                    if(yOffset>0){
                        Log.i("clica" , "在脚部范围内活动  下拉");
                        if (curScrollY - yOffset >= initScrollY+middleHeight ){//当前位于范围内
                            scrollBy(0, -yOffset);
                        }else {//不在范围内
                            yOffset = curScrollY - initScrollY - middleHeight;
                            scrollBy(0, -yOffset);
                        }
                        //上推
                    }else {
                        Log.i("clica"  , "在脚部范围内活动 上推");
                        if (curScrollY +(-yOffset)<= initScrollY+middleHeight +initScrollY){//当前位于脚部范围内
                            scrollBy(0, -yOffset);
                        }else {//不在脚部范围内
                            // Clamps to the far limit: from scrollY 1400 with yOffset -100,
                            // yOffset becomes -50 and the scroll ends at 1450.
                            yOffset = curScrollY - initScrollY - middleHeight - initScrollY;
                            scrollBy(0, -yOffset);
                        }
                    }
                }
                // Advancing the reference makes the next move's yOffset incremental.
                lastTouchY = rawY;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                Log.i("clica", " MotionEvent.ACTION_UP  ");
                int curY = getScrollY();
                Log.i("clica", "curScrollY = " + curY);
                // Snap target: strictly inside the middle band stays put, beyond it returns to
                // initScrollY+middleHeight, and anything else, including header positions and
                // exactly the middle band's far edge, returns to initScrollY.
                int dy = 0;
                //控制中间view的滑动范围
                if (curY > initScrollY && curY < initScrollY + middleHeight){
                    Log.i("clica", "curScrollY > mInitScrollY && curScrollY < mInitScrollY + mMiddleHeight ");
                }else if (curY > initScrollY + middleHeight){
                    Log.i("clica", "curScrollY > mInitScrollY + mMiddleHeight ");
                    dy = initScrollY + middleHeight - curY ;
                }else {
                    dy = initScrollY - curY;
                }
                // Uses the Scroller's default duration; computeScroll drives it after invalidate.
                scroller.startScroll(getScrollX(),curY , 0, dy);
                invalidate();

                //头部拉出超过一半时只触发一次刷新
                if (!refreshTriggered && curY<initScrollY/2){
                    // curY < initScrollY/2 means more than half the header is out, e.g. below 320
                    // when initScrollY is 640. The flag is cleared on each press, and the test
                    // uses the position before the snap.
                    refreshTriggered = true;
                    if(refreshListener !=null) {
                        refreshListener.onRefresh();
                    }
                }
                break;
        }
        return true;
    }
    private boolean refreshTriggered = false;

    /**
     * Index 0 gives a 20-unit middle band with the hint hidden, 1 gives 170 hidden, 2 gives 218
     * shown, and any other value gives 20 with hint visibility unchanged; all sizes go through
     * Utils.toPixels.
     */
    public void setIconHeightType(int index){
        if(index == 0) {
            middleHeight = Utils.toPixels(20);
            hintLayout.setVisibility(View.GONE);
        }else if(index == 1) {
            middleHeight = Utils.toPixels(170);
            hintLayout.setVisibility(View.GONE);
        }else if(index == 2) {
            middleHeight = Utils.toPixels(218);
            hintLayout.setVisibility(View.VISIBLE);
        }else {
            middleHeight = Utils.toPixels(20);

        }
        // Resets to the resting position before the resize; setting layout params then requests a
        // new layout with the new middle height.
        scrollTo(0, initScrollY);
        ViewGroup.LayoutParams lp = middleView.getLayoutParams();
        lp.height = middleHeight;
        lp.width = LayoutParams.MATCH_PARENT;
        middleView.setLayoutParams(lp);
    }


    public T getContentView() {
        return this.contentView;
    }




}
