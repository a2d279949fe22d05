/*
 * Acts as a PullRefreshLayout header that sits behind the scrolling target and moves with it. The
 * constructor inflates the layout, sets layout options on pullLayout and hides itself. It then
 * posts the setup until after layout, so the target view and the child heights are available. The
 * target gets top padding equal to the other-content block, no clipping to padding, a touch
 * listener that mirrors events to this view until a pull-down starts, and a scroll listener that
 * translates this view's first child to follow the content. onPullMove moves only the refresh
 * icon, and setRemindVersion toggles the point-detail marker from a stored preference.
 */
package com.elnenor.beautymall.views.pullrefreshlayout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.constant.KeyConstant;
import com.elnenor.beautymall.utils.SpUtils;
import com.elnenor.beautymall.views.irecyclerview.RefreshHeadView;

public class IntegrationHeadView extends FrameLayout implements NestedScrollView.OnScrollChangeListener, PullRefreshLayout.PullHeaderCallback {
    
    private PullRefreshLayout pullLayout;
    private RefreshHeadView refreshLoadingView;
    private View integrationOtherView;
    //是否正在分发事件
    private boolean dispatchingTouch;
    private ImageView pointDetailIcon;

    public IntegrationHeadView(@NonNull Context context, PullRefreshLayout pullLayout) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.pullLayout = pullLayout;
        pullLayout.setHeaderFront(false);//不前置
        // Gravity 3 places the header inside the top edge in ShowGravity.layoutChildren and has no
        // case in translateHeader, so pulling does not translate the header itself.
        pullLayout.setHeaderShowGravity(3);
        LayoutInflater.from(context).inflate(R.layout.layout_integration_headview, this, true);
        refreshLoadingView = ((RefreshHeadView) findViewById(R.id.refresh_loading_view));
        integrationOtherView = findViewById(R.id.rl_root_integration_other);
        pointDetailIcon = (ImageView) findViewById(R.id.iv_point_detail);
        this.setVisibility(View.GONE);//隐藏
        initTargetView();
    }

    private void initTargetView() {
        //延迟，以使pullLayout的targetView可以获取到
        post(new Runnable() {
            @Override
            public void run() {
                final View targetView = pullLayout.getTargetView();
                // These heights are only non-zero after layout, which is why this setup runs
                // inside post.
                pullLayout.setRefreshTriggerDistance(refreshLoadingView.getHeight());//设置刷新的高度
                targetView.setOverScrollMode(View.OVER_SCROLL_NEVER);//禁用过度滚动
                //设置View内容的上内边距。使得刚开始，用户看不到integrationOtherView（不刷新的时候）
                targetView.setPadding(
                        targetView.getPaddingLeft(),
                        integrationOtherView.getHeight(),
                        targetView.getPaddingRight(),
                        targetView.getPaddingBottom());
                //当我们设置了某个viewGroup的padding时，如果想让改padding区域是透明的，用来显示被padding覆盖掉的东西,
                // 就调用setClipToPadding(false).默认是true的，设置了padding区域是无法显示ViewGroup后面的内容的
                ((ViewGroup) targetView).setClipToPadding(false);
                //监听targetView的触摸，需要特别处理积分头部
                targetView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        //按下的时候直接分发事件
                        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                            dispatchingTouch = true;//开始分发事件
                            //手指移动的时候控制是否分发
                        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                            //正在下拉时停止分发
                            if (pullLayout.isPullingDown()) {
                                dispatchingTouch = false;//停止分发
                            }
                        }
                        // Once a pull-down starts, dispatchingTouch stays false until the next
                        // ACTION_DOWN, so later moves of the same gesture are not mirrored.
                        if (dispatchingTouch) {
                            IntegrationHeadView.this.dispatchTouchEvent(event);
                        }
                        // Returning false lets the target view still handle every event itself.
                        return false;
                    }
                });
                //根据滚动，实现融合的效果
                if(targetView instanceof NestedScrollView){
                    ((NestedScrollView)targetView).setOnScrollChangeListener(IntegrationHeadView.this);
                }else if(targetView instanceof RecyclerView){
                    ((RecyclerView) targetView).addOnScrollListener(getRvOnScrollListener());
                    ((RecyclerView) targetView).scrollToPosition(0);//默认滚到到顶部
                }
            }
        });
    }

    @Override
    public void onRefreshPrepared() {

    }

    @Override
    public void onPullMove(float yMove) {
        //下拉时刷新图标跟着移动
        refreshLoadingView.setTranslationY(pullLayout.getMoveDistance());
    }

    @Override
    public void onRefreshing() {

    }

    @Override
    public void onRefreshCanceled() {

    }

    @Override
    public void onRefreshComplete() {

    }

    @Override
    public void onRefreshReset() {

    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Example: scrollY 120 moves the header content up by 120px, keeping it aligned with the
        // scrolled content.
        this.getChildAt(0).setTranslationY(-(float) scrollY);//手动滚动积分头部
    }

    //RecyclerView滚动时移动积分头部，实现融合的效果
    private RecyclerView.OnScrollListener getRvOnScrollListener(){
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                float moveDy = 0;
                RecyclerView.ViewHolder finder = recyclerView.findViewHolderForAdapterPosition(0);
                if (finder != null) {
                    // moveDy stays 0 when position 0 is not bound or the target cannot scroll in
                    // either direction, which leaves the header fully shifted up.
                    if (pullLayout.canTargetScrollDown() || pullLayout.canTargetScrollUp()) {
                        moveDy = finder.itemView.getTop();
                    }
                }
                //头部，手动滚动
                View headContainer = getChildAt(0);
                float maxTransY = -integrationOtherView.getHeight();
                // Example: a 300px header block with item 0 at its padded top of 300 gives 0
                // (fully shown); item 0 scrolled to a top of 100 gives -200; item 0 gone gives
                // -300. max clamps negative tops, so the result never goes below -300.
                float resultTransY = maxTransY + Math.max(0, moveDy);
                headContainer.setTranslationY(resultTransY);
            }
        };
    }
    
    //设置积分版本显示提醒(包括是否已经提醒过了)
    public void setRemindVersion(Context context,String remindVersion){
        //判断积分是否更新了
        String remindVersionSP = (String) SpUtils.getValue(context, KeyConstant.INTEGRATIONREMINDVERSION, "-200");
        Log.d("IntegrationHeadView", "IntegrationHeadView: remindVersionSP" + remindVersionSP);
        Log.d("IntegrationHeadView", "IntegrationHeadView: remindVersion" + remindVersion);
        // The marker is hidden for a null version, for "-1", or for a value equal to the stored
        // one; any other string shows it.
        if(remindVersion == null || remindVersion.equals("-1") || remindVersion.equals(remindVersionSP)){
            pointDetailIcon.setVisibility(GONE);//已经提醒过了,不显示小红点了
            return;
        }
        pointDetailIcon.setVisibility(VISIBLE);
    }
}
