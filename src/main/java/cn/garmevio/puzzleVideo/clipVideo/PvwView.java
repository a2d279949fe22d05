package cn.garmevio.puzzleVideo.clipVideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.jane.R;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.UrlUtils;
import cn.garmevio.puzzleVideo.info.UserVideoInfo;
import cn.garmevio.video.NativeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 描述：选择窗控件
 */
public class PvwView extends RelativeLayout {
  private static final String TAG = "PvwView";
  /**
   * seekToPosition also divides by this value as each thumbnail's width when it works out which
   * item lies under the frame.
   */
  private static final int itemSize = Utils.toPixel(122); //预览图大小
  private static final int containerHeight = Utils.toPixel(132); //选择帧布局高度
  private boolean debug = false;
  private Context context;
  private RecyclerView recyclerView;
  private CustomLinearLayoutManager layoutManager;
  private PvwViewAdapter adapter;
  private UserVideoInfo videoInfo;
  //选择帧图
  private ImageView selectFrame;
  private RelativeLayout container;
  //选择框宽度
  private int selectWidth;
  /**
   * onItemClick casts this listener to NoDoubleClickListener, so anything passed to
   * setClickListener is expected to be of that type.
   */
  private View.OnClickListener clickListener;
  /**
   * Bound to the main looper so the worker thread in setVideoData can post adapter and scroll
   * updates back to the UI thread.
   */
  private Handler handler = new Handler(Looper.getMainLooper());
  //选择帧截取图
  private List<String> urls;
  //是否处在选择视频状态
  public boolean selected = true;
  //当前选中的是第几项
  private int currentPosition = 0;
  private View leftMask;
  private View rightMask;
  //滚动事件控制滚动
  private boolean scrollIdle = true;
  private boolean touchLocked = false;
  private boolean initialized = false;
  private ScrollBorderListener scrollBorderListener;
  private SeekFrameListener seekFrameListener;

  public void setSeekFrameListener(SeekFrameListener seekFrameListener) {
    this.seekFrameListener = seekFrameListener;
  }

  public void setScrollBorderListener(ScrollBorderListener scrollBorderListener) {
    this.scrollBorderListener = scrollBorderListener;
  }

  /**
   * 构造函数
   *
   * @param context          上下文
   * @param sw               选择框宽度（px），必传
   * @param selectedVideoInfo 已选中的视频信息对象
   */
  public PvwView(Context context, final int sw, final UserVideoInfo selectedVideoInfo) {
    super(context);
    //保存当前传入的值
    this.context = context;
    selectWidth = sw;
    videoInfo = selectedVideoInfo;
    initViews();
    initAdapter();
    initListeners();
  }

  /**
   * 初始化属性
   */
  private void initViews() {
    //添加container
    LayoutParams containerLp = new LayoutParams(-1, containerHeight);
    // The container has a fixed height of 132 dp. Within it the 122 dp list and both masks are
    // centred vertically, and the overlay layer is added after the list so that it draws on top.
    container = new RelativeLayout(getContext());
    addView(container, containerLp);
    //添加内容列表
    LayoutParams recyclerViewLp = new LayoutParams(-1, itemSize);
    recyclerViewLp.addRule(CENTER_VERTICAL);
    recyclerView = new RecyclerView(context);
    container.addView(recyclerView, recyclerViewLp);
    //初始化滚动控制类
    layoutManager = new CustomLinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
    recyclerView.setNestedScrollingEnabled(false);
    //添加顶层View
    LayoutParams topViewLp = new LayoutParams(-1, containerHeight);
    RelativeLayout topView = new RelativeLayout(context);
    container.addView(topView, topViewLp);
    //中层View
    LayoutParams selectFrameLp = new LayoutParams(-1, containerHeight);
    selectFrameLp.addRule(CENTER_HORIZONTAL);
    // Insetting the frame by selectWidth on each side makes it span the width minus two
    // selectWidths, and the two masks, each selectWidth wide, cover exactly those insets.
    selectFrameLp.leftMargin = selectWidth;
    selectFrameLp.rightMargin = selectWidth;
    selectFrame = new ImageView(context);
    topView.addView(selectFrame, selectFrameLp);
    selectFrame.setId(R.id.video_pvw_view_mid_select);
    selectFrame.setScaleType(ImageView.ScaleType.FIT_XY);
    selectFrame.setImageResource(R.drawable.video_preview_choose_select_frame);
    //添加遮罩View
    LayoutParams leftMaskLp = new LayoutParams(selectWidth, itemSize);
    leftMaskLp.addRule(ALIGN_PARENT_LEFT);
    leftMaskLp.addRule(CENTER_VERTICAL);
    leftMask = new View(context);
    topView.addView(leftMask, leftMaskLp);
    leftMask.setId(R.id.video_pvw_view_left_mask);
    leftMask.setBackgroundResource(R.drawable.video_pvw_shape_corner_left);
    //添加遮罩View
    LayoutParams rightMaskLp = new LayoutParams(selectWidth, itemSize);
    rightMaskLp.addRule(ALIGN_PARENT_RIGHT);
    rightMaskLp.addRule(CENTER_VERTICAL);
    rightMask = new View(context);
    topView.addView(rightMask, rightMaskLp);
    rightMask.setId(R.id.video_pvw_view_right_mask);
    rightMask.setBackgroundResource(R.drawable.video_pvw_shape_corner_right);
  }

  /**
   * 初始化预览列表适配器对象
   */
  private void initAdapter() {
    //渲染尺寸
    adapter = new PvwViewAdapter(getContext(), 1.0f);
    adapter.setNoneWidth(selectWidth + Utils.toPixel(10));
    recyclerView.setAdapter(adapter);
  }

  private void initListeners() {
    //初期添加滑动监听
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        //滑动状态
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          // 设置滑动状态
          scrollIdle = true;
          //找到当前位置上滑块位置，并且找到当前位置
          RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
          int firstPosition = -1;
          if (layoutManager instanceof LinearLayoutManager) {
            firstPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
          }
          // When scrolling stops, the seek is repeated with isCaptureFrame true. A position of -1,
          // for a non-linear layout manager, makes seekToPosition do nothing.
          seekToPosition(layoutManager, firstPosition, true);
          //滑动
        } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
          //设置滑动状态
          scrollIdle = false;
        }
        if (debug) {
          Log.d(TAG, "onScrollStateChanged: " + newState);
        }
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (debug) {
          Log.d(TAG, "onScrolled dx: " + dx + "  dy:" + dy);
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int firstPosition = -1;
        int lastPosition = -1;
        if (layoutManager instanceof LinearLayoutManager) {
          firstPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
          lastPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        //修改视频索引
        if (!scrollIdle) {
          // While dragging or settling, a seek is reported on every scroll step, without capture.
          seekToPosition(layoutManager, firstPosition, false);
        }
        //开头
        if (firstPosition == 0) {
          // While item 0 is visible, the left mask shrinks to the gap between the frame's left
          // edge and item 1's left edge, and its margin grows by what it lost so it still ends at
          // the frame. For example, with selectWidth 100, frame left 100 and item 1 left 60, leftd
          // is 40, so the mask is 40 wide at margin 60 and spans 60 to 100.
          View firstView = layoutManager.findViewByPosition(firstPosition + 1);
          //中层选择器左侧偏移
          int leftd = selectFrame.getLeft() - firstView.getLeft();
          RelativeLayout.LayoutParams leftLp = (RelativeLayout.LayoutParams) leftMask.getLayoutParams();
          leftLp.width = leftd;
          leftLp.leftMargin = selectWidth - leftd;
          leftMask.setLayoutParams(leftLp);
          if (debug) {
            Log.d(TAG, "onScrolled getLeftd:  " + leftd);
          }
          View view = layoutManager.findViewByPosition(firstPosition);
          if (debug) {
            Log.d(TAG, "firstPosition getLeft():  " + view.getLeft());
          }
        } else { //中间，非首，则恢复宽度
          // Once item 0 has scrolled out, the full width and zero margin are restored. The width
          // check avoids requesting a layout on every scroll step.
          RelativeLayout.LayoutParams leftLp = (RelativeLayout.LayoutParams) leftMask.getLayoutParams();
          if (leftLp.width != selectWidth) {
            leftLp.width = selectWidth;
            leftLp.leftMargin = 0;
            leftMask.setLayoutParams(leftLp);
          }
          leftMask.setVisibility(VISIBLE);
        }
        //结尾
        if (lastPosition == layoutManager.getItemCount() - 1) {
          // Mirrors the start-of-list case: while the last item is visible, the right mask spans
          // from the frame's right edge to the second-to-last item's right edge.
          View lastView = layoutManager.findViewByPosition(lastPosition - 1);
          //中层选择器右侧偏移
          int rightd = lastView.getRight() - selectFrame.getRight();
          RelativeLayout.LayoutParams rightLp = (RelativeLayout.LayoutParams) rightMask.getLayoutParams();
          rightLp.width = rightd;
          rightLp.rightMargin = selectWidth - rightd;
          rightMask.setLayoutParams(rightLp);
          if (debug) {
            Log.d(TAG, "onScrolled getRightd:  " + rightd);
          }
          View view = layoutManager.findViewByPosition(lastPosition);
          if (debug) {
            Log.d(TAG, "lastPosition getRight():  " + view.getRight() + "  PvwView.this.getWidth(): " + PvwView.this.getWidth());
          }
        } else { //中间，非尾
          RelativeLayout.LayoutParams rightLp = (RelativeLayout.LayoutParams) rightMask.getLayoutParams();
          if (rightLp.width != selectWidth) {
            rightLp.width = selectWidth;
            rightLp.rightMargin = 0;
            rightMask.setLayoutParams(rightLp);
          }
          rightMask.setVisibility(VISIBLE);
        }
      }
    });
    // An item click is forwarded as a debounced click with this whole view as the source, not the
    // tapped item.
    adapter.setOnItemClickListener(new PvwViewAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(View view, int position) {
        if (clickListener != null) {
          ((NoDoubleClickListener) clickListener).onDebouncedClick(PvwView.this);
        }
      }
    });
    //初始化数据
    selectFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // Removed on its first call, so data loads only once, after selectFrame has a measured
        // width that setVideoData divides by.
        selectFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        //初始化数据
        setVideoData(videoInfo);
      }
    });
  }

  /**
   * 控制SeekTime
   */
  private void seekToPosition(RecyclerView.LayoutManager layoutManager, int firstPosition, boolean isCaptureFrame) {
    if (firstPosition != -1) {
      int currentLeft = layoutManager.findViewByPosition(firstPosition).getLeft();
      int selLeft = selectFrame.getLeft();
      PLog.log("onScrollStateChanged seek time:  currentLeft:" + currentLeft + "  selLeft:" + selLeft, new Object[0]);

      // Integer division rounds toward zero. For example, selLeft 100, currentLeft -30, itemSize
      // 122 and firstPosition 2 give 130/122 = 1, and 1 + 2 selects item 3.
      int selectPosition = ((selLeft - currentLeft) / itemSize) + firstPosition;
      // 不从第一张开始，为了避免-1问题
      if (selectPosition == 0) {
        // Index 0 is the leading blank entry, whose seek_time is -1.
        selectPosition = 1;
      }
      //修改视频索引
      if (seekFrameListener != null) {
        HashMap<String, String> params = UrlUtils.getQueryParameters(urls.get(selectPosition));
        //裁剪位置
        String seekTime = params.get("seek_time");
        String duration = params.get("video_duration");
        // Blank entries (-1) report nothing. For videos longer than 10, a seek that leaves under
        // 10 before the end is clamped; e.g. duration 25 and seek time 18 give 28 > 25, so
        // onSeek(15) is sent.
        if (!TextUtils.isEmpty(seekTime) && !seekTime.equals("-1")) {
          float seekTimeFloat = Float.parseFloat(seekTime);
          if (!TextUtils.isEmpty(duration) && Integer.parseInt(duration) > 10 && seekTimeFloat + 10.0f > Integer.parseInt(duration)) {
            seekFrameListener.onSeek(Integer.parseInt(duration) - 10, isCaptureFrame);
          } else {
            seekFrameListener.onSeek(seekTimeFloat, isCaptureFrame);
          }
          if (debug) {
            Log.d(TAG, "onSc rollStateChanged seek time:" + seekTime + "  duration: " + duration);
          }
        }
      }
      if (debug) {
        Log.d(TAG, "onScrollStateChanged firstPosition: " + firstPosition + "  currentLeft:" + currentLeft + "  selLeft: " + selLeft + " selectPosition:" + selectPosition);
      }
    }
  }

  /**
   * 获取当前是否处于滑动空闲状态
   */
  public boolean getScrollState() {
    return scrollIdle;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // While selected, the BottomScrollView three parents up is told not to intercept touches, so
    // horizontal drags reach the strip. When not selected, interception is allowed again.
    if (getParent().getParent().getParent() instanceof BottomScrollView) {
      if (selected) {
        //滑动时进行禁止拦截
        ((BottomScrollView) getParent().getParent().getParent()).requestDisallowInterceptTouchEvent(true);
      } else {
        ((BottomScrollView) getParent().getParent().getParent()).requestDisallowInterceptTouchEvent(false);
      }
    }
    return super.dispatchTouchEvent(ev);
  }

  /**
   * 单独设置了视频数据，并且多线程处理
   */
  public void setVideoData(final UserVideoInfo videoInfo) {
    // selNum is the frame width counted in thumbnails, and each thumbnail covers 10/selNum, so the
    // frame always spans 10; e.g. a 610 px frame with 122 px items gives selNum 5 and a step of 2.
    new Thread(new Runnable() {
      @Override
      public void run() {
        //选取个数
        float selNum = selectFrame.getWidth() * 1.0f / itemSize;
        //单个时间间隔
        float onceSecend = 10.0f / selNum;
        if (debug) {
          Log.d(TAG, "data selNum :" + selNum + " onceSecend:" + onceSecend);
        }
        String videoPath = videoInfo.videoPath;
        if (FileUtils.isFileExist(videoPath)) {
          // The duration is truncated to an int and compared against the same 10-unit window used
          // for the step.
          int duration = (int) NativeUtils.getDurationFromFile(videoPath);
          urls = new ArrayList<>();
          // A leading blank entry with seek_time -1; a matching one is appended after the frames.
          urls.add("video://" + videoPath + "?" + "seek_time=" + "-1");
          // For longer videos there is one URL per step from 0 below the duration; e.g. duration
          // 30 and step 2 give frames at 0, 2, ... 28. Otherwise exactly round(selNum) frames are
          // made at 0, 1, 2 ..., and video_duration is set to round(selNum).
          if (duration > 10) {
            for (float i = 0; i < duration; i += onceSecend) {
              urls.add("video://" + videoPath + "?" + "seek_time=" + i + "&rotation=" + videoInfo.rotation + "&index=" + videoInfo.position + "&video_duration=" + duration);
            }
          } else {
            for (float i = 0; i < Math.round(selNum); i++) {
              urls.add("video://" + videoPath + "?" + "seek_time=" + i % Math.round(selNum) + "&rotation=" + videoInfo.rotation + "&index=" + videoInfo.position + "&video_duration=" + Math.round(selNum));
            }
          }
          //首尾添加两个空白
          urls.add("video://" + videoPath + "?" + "seek_time=" + "-1");
          // The adapter, layout manager and masks are UI objects, so they are updated from the
          // main-thread handler.
          handler.post(new Runnable() {
            @Override
            public void run() {
              adapter.setUrls(urls);
              // The start item is clipStartPos divided by 1000 and then by the step; e.g. 6000
              // with a step of 2 gives item 3.
              currentPosition = (int) (videoInfo.clipStartPos / 1000 / onceSecend);
              scrollToPosition(layoutManager, currentPosition);
              adapter.notifyDataSetChanged();
              // For videos shorter than 10, both masks are hidden.
              if (duration < 10) {
                leftMask.setVisibility(INVISIBLE);
                rightMask.setVisibility(INVISIBLE);
              }
            }
          });
        }
      }
    }).start();

  }

  /**
   * 设置选择状态，修改UI，修改是否可滑动
   *
   * @param select 是否选择此项
   */
  public void setSelect(boolean select, boolean isTouch) {
    selected = select;
    if (selected) {
      // In both branches scrolling follows isTouch alone. select changes only the frame image and,
      // through the selected flag, touch interception in dispatchTouchEvent.
      layoutManager.setScrollEnabled(isTouch);
      //修改为选择框
      selectFrame.setImageResource(R.drawable.video_clip_select_icon);
    } else {
      layoutManager.setScrollEnabled(isTouch);
      //修改为未选择框
      selectFrame.setImageResource(R.drawable.video_clip_no_select_icon);
    }
  }

  /**
   * 重写是否可滑动属性
   */
  public static class CustomLinearLayoutManager extends LinearLayoutManager {

    private boolean scrollEnabled = true;

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
      super(context, orientation, reverseLayout);
    }

    public void setScrollEnabled(boolean flag) {
      this.scrollEnabled = flag;
    }

    @Override
    public boolean canScrollHorizontally() {
      // Returning false blocks all horizontal scrolling, including user drags.
      return scrollEnabled && super.canScrollHorizontally();
    }
  }

  // 定位到对应位置
  public static void scrollToPosition(LinearLayoutManager linearLayoutManager, int position) {
    // Puts the item at position on the start edge with zero offset, then sets stack-from-end on
    // the manager.
    linearLayoutManager.scrollToPositionWithOffset(position, 0);
    linearLayoutManager.setStackFromEnd(true);
  }

  /**
   * 设置position
   *
   * @param position 位置
   */
  public void setPosition(int position) {
    this.currentPosition = position;
    scrollToPosition(layoutManager, currentPosition);
  }

  public void setClickListener(OnClickListener listener) {
    this.clickListener = listener;
  }

  /**
   * 滑动滑动帧
   */
  public interface SeekFrameListener {
    /**
     * position is the seek time taken from the thumbnail URL, or its clamped value, not a list
     * index.
     */
    void onSeek(float position, boolean isCaptureFrame);
  }

  /**
   * 滑动边界
   */
  public interface ScrollBorderListener {
    void onScrollBorder(boolean isLeft, boolean isRight);
  }

}
