/*
 * Builds a full-screen overlay page where the user reorders, crops, rotates, replaces and deletes
 * the pictures of a picture-to-video clip, with a preview of the clip above a draggable thumbnail
 * strip. start creates the page, sizes the preview from the output rectangle, loads a
 * UserVideoInfo whose cut infos are deep-copied into the list adapter, and starts an AsyncTask
 * that renders preview images for PhotoPreviewView. The page moves between a play state, where the
 * preview runs and a tip is shown, and an edit state, where the crop view and toolbar take over;
 * edits mark the preview with setCanContinue(false) until the play button renders it again.
 * Confirm writes the adapter's paths, rendered output images and cut infos back into the
 * UserVideoInfo on a pool thread, then calls the finish listener on the main thread. Back only
 * clears the pictures picked during the session and closes the overlay.
 */
package cn.garmevio.jane.pagepuzzle;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.pagepuzzle.utils.PuzzleThreadPoolUtils;
import cn.garmevio.jane.pagepuzzle.video.cutphoto.BmpDecode;
import cn.garmevio.jane.pagepuzzle.video.cutphoto.CallRecycleViewDealActionListener;
import cn.garmevio.jane.pagepuzzle.video.cutphoto.CutImageView;
import cn.garmevio.jane.pagepuzzle.video.cutphoto.CutListAdapterV2;
import cn.garmevio.jane.pagepuzzle.video.cutphoto.CutPhotoItem;
import cn.garmevio.jane.pagepuzzle.video.cutphoto.DragItem;
import cn.garmevio.jane.pagepuzzle.video.cutphoto.DragListView;
import cn.garmevio.jane.pagepuzzle.video.cutphoto.ImageCutInfo;
import cn.garmevio.jane.pagepuzzle.video.cutphoto.PhotoPreviewView;
import cn.garmevio.jane.pagepuzzle.video.cutphoto.PicStatus;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.PageActivity;
import cn.garmevio.pageframework.simplepage.SimpleFrameLayoutPage;
import cn.garmevio.photopicker.PhotoPickerPage;
import cn.garmevio.photopicker.info.CameraInfo;
import cn.garmevio.photopicker.pickerinterface.OnNextBtnClickListener;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.puzzleVideo.info.UserVideoInfo;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.widget.CustomDialog;
import com.nostra13.universalimageloader.core.imageaware.ImageViewX;

import java.util.ArrayList;
import java.util.List;

/**
 * 调整页
 */
public class CutPhotoPage extends SimpleFrameLayoutPage {
    /**
     * Values of editState. STATE_EDIT is entered by opening the toolbar, moving a picture or
     * adding pictures, and is left only when showResult finishes a new render.
     */
    private static final int STATE_PLAY = 1;    // 1 - 播放状态的表象
    private static final int STATE_EDIT = 2;    // 2 - 编辑状态的表象
    /**
     * Preview size in pixels, set by setPointFs to the largest box of the output aspect ratio that
     * fits the free area; also the decode bound in showImage and the render size for preview and
     * output images.
     */
    int previewWidth, previewHeight;            // 预览区域大小
    private Rect cropRect;                      // 最终视频尺寸
    /**
     * Paths handed to the adapter by setPath; the final order is read back from the adapter, not
     * from this array.
     */
    private String[] imagePaths;                // 图片地址
    /**
     * Template file passed to PhotoPreviewView.loadPhotos; starts as videoInfo's json path and is
     * replaced by updateJsonPath from the current picture count.
     */
    private String temporaryJson;               // 视频轨道
    /**
     * Shared by the render task and the confirm action; each dismisses a showing dialog before
     * creating its own, so this page shows at most one at a time.
     */
    private ProgressDialog progressDialog;      // 进度框
    /**
     * Last render started; generateVideo checks its status so that only one render runs at a time.
     */
    private MyAnsyTask generateTask;            // 启用线程
    /**
     * Clip being edited; its cut info list stays as it was until confirm, because setUserVideoInfo
     * gives the adapter clones.
     */
    private UserVideoInfo videoInfo;
    private OnFinishListener finishListener;    // 完成回调

    /**
     * Creates the page and shows it as an overlay. setPointFs has to run before setUserVideoInfo,
     * because the latter starts a render that needs previewWidth, previewHeight, previewView and
     * cutImageView, all of which setPointFs creates.
     */
    public static void start(PageActivity activity, Rect pointFs, UserVideoInfo videoInfo, OnFinishListener
            onFinishListener) {
        CutPhotoPage cutPhotoPage = new CutPhotoPage(activity);
        cutPhotoPage.setPointFs(pointFs);
        cutPhotoPage.setUserVideoInfo(videoInfo);
        cutPhotoPage.setOnFinishListener(onFinishListener);
        MainActivity.instance.showOverlay(cutPhotoPage);
    }

    /**
     * Field initializers, including both click listeners and editState, run after super() and
     * before initLayout, so initLayout can register mainClickListener. initLayout builds
     * contentLayout and dragListView, which setPointFs and setPath fill later.
     */
    public CutPhotoPage(@NonNull Context context) {
        super(context);
        ThirdStatistics.onPageStart(getContext(), "调整页");
        TongJi.godpolicy.trackScreenView(R.string.拼视频_编辑视频页_调整页, getContext());
        initLayout();
    }

    @Override
    public void onClose() {
        // Closes the statistics page opened in the constructor under the same name.
        ThirdStatistics.onPageEnd(getContext(), "调整页");
        super.onClose();
    }

    /**
     * 视频输出的尺寸
     */
    public void setPointFs(Rect outPointFs) {
        this.cropRect = outPointFs;

        // The preview panel sits in its own RelativeLayout added to contentLayout after
        // mainLayout, so it draws above the title and bottom bars.
        RelativeLayout mainPage = new RelativeLayout(getContext());
        contentLayout.addView(mainPage);

        RelativeLayout panel = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        // Places the panel below the 90dp title bar plus a further 76dp; the same two values are
        // subtracted from maxHeight below.
        lp.topMargin = Utils.dp(90) + Utils.dp(76);
        lp.leftMargin = Utils.dp(40);
        lp.rightMargin = Utils.dp(40);
        panel.setLayoutParams(lp);
        mainPage.addView(panel);

        // 预览控件的大小
        int maxHeight = Utils.screenHeight - Utils.dp(90) - Utils.dp(76) - Utils.dp(206) - Utils.dp(184) - Utils.dp
                (40);
        int maxWidth = Utils.screenWidth - Utils.dp(40) - Utils.dp(40);
        // The panel takes the whole free height: screen height minus the 90dp title bar, the 76dp
        // offset, the 206dp bottom bar and two more fixed amounts. The width loses the 40dp margin
        // on each side.
        panel.getLayoutParams().height = maxHeight;
        // Fit by aspect ratio. Example: a 1080x1920 output gives outRate 0.5625; with maxWidth 640
        // and maxHeight 800 (ratio 0.8) the else branch keeps height 800 and width becomes
        // (int)(800*0.5625) = 450. A 1920x1080 output (about 1.78) takes the first branch: width
        // 640, height (int)(640/1.78) = 360.
        float outRate = (float) outPointFs.width() / (float) outPointFs.height();
        if (outRate > (float) maxWidth / (float) maxHeight) {
            // 框架宽度保持最大，高度缩小
            previewWidth = maxWidth;
            previewHeight = (int) ((float) previewWidth / outRate);
        } else {
            // 框架高度保持最大，宽度缩小
            previewHeight = maxHeight;
            previewWidth = (int) ((float) previewHeight * outRate);
        }
        //按视频尺寸完成预览视图
        previewView = new PhotoPreviewView(getContext(), previewWidth, previewHeight);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(previewWidth, previewHeight);
        lp1.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        lp1.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        // The preview needs an id so the play and resume buttons can use ALIGN_LEFT and
        // ALIGN_BOTTOM against it; both buttons therefore sit at the same bottom-left corner of
        // the preview.
        previewView.setId(1);
        //设置暂停回调
        previewView.setOnPausePlayCallback(pausePlayCallback);
        panel.addView(previewView, lp1);
        // The preview stays hidden until a render finishes in showResult.
        previewView.setVisibility(View.INVISIBLE);

        // 图片编辑视图
        cutImageView = new CutImageView(getContext());
        // The crop view gets the same size and centering as the preview, so the two swap in place:
        // showImage shows it and showResult hides it.
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(previewWidth, previewHeight);
        lp2.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        lp2.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        panel.addView(cutImageView, lp2);
        // Setting the params again makes the panel take up the height written into them above,
        // since setLayoutParams requests a new layout.
        panel.setLayoutParams(panel.getLayoutParams());

        // 播放按钮
        playButton = new ImageView(getContext());
        playButton.setImageResource(R.drawable.cutphotopage_play_selector);
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(Utils.dp(100), Utils.dp(100));
        lp3.addRule(RelativeLayout.ALIGN_LEFT, previewView.getId());
        lp3.addRule(RelativeLayout.ALIGN_BOTTOM, previewView.getId());
        playButton.setOnClickListener(mainClickListener);
        playButton.setLayoutParams(lp3);
        panel.addView(playButton);
        // Both buttons start hidden; drags, item clicks and the pause callback show them.
        playButton.setVisibility(View.GONE);

        //暂停重播按钮
        resumeButton = new ImageView(getContext());
        resumeButton.setImageResource(R.drawable.cutphotopage_play_selector);
        RelativeLayout.LayoutParams reLp3 = new RelativeLayout.LayoutParams(Utils.dp(100), Utils.dp(100));
        reLp3.addRule(RelativeLayout.ALIGN_LEFT, previewView.getId());
        reLp3.addRule(RelativeLayout.ALIGN_BOTTOM, previewView.getId());
        resumeButton.setOnClickListener(mainClickListener);
        resumeButton.setLayoutParams(reLp3);
        panel.addView(resumeButton);
        resumeButton.setVisibility(View.GONE);
    }

    /**
     * 视频数据信息
     */
    public void setUserVideoInfo(UserVideoInfo userVideoInfo) {
        this.videoInfo = userVideoInfo;
        // setPath comes first because it creates the adapter that receives the cut infos; the
        // render then starts through setTemporaryJson.
        setPath(this.videoInfo.getImgs().toArray(new String[0]));
        List<ImageCutInfo> cutList = this.videoInfo.getList();
        // When the clip has no cut infos, setCutInfoList is not called.
        if (null != cutList && cutList.size() != 0) {
            List<ImageCutInfo> resultList = new ArrayList<>();
            // 深拷贝
            for (ImageCutInfo info : cutList) {
                // Edits go to clones, so leaving without confirm keeps videoInfo's own cut infos
                // unchanged; only confirm writes the adapter's list back with setList. A clone
                // that comes back null is left out.
                ImageCutInfo newInfo = (ImageCutInfo) info.clone();
                if (null != newInfo) {
                    resultList.add(newInfo);
                }
            }
            adapter.setCutInfoList(resultList);
        }
        // 初始化预览
        setTemporaryJson(videoInfo.getJsonPath());
    }

    /**
     * 设置轨迹文件，同时进行合成与预览
     */
    private void setTemporaryJson(String temporaryJson) {
        // Stores the template and renders at once, so the preview size must already be set.
        this.temporaryJson = temporaryJson;
        generateVideo(previewWidth, previewHeight);
    }

    /**
     * 初始化列表数据
     */
    private void setPath(String[] paths) {
        this.imagePaths = paths;
        // Builds a horizontal, draggable thumbnail strip over a new CutListAdapterV2 and wires its
        // listeners; these listeners use previewView, cutImageView and the buttons that setPointFs
        // created earlier.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        dragListView.setLayoutManager(linearLayoutManager);
        adapter = new CutListAdapterV2(getContext(), imagePaths);
        dragListView.setAdapter(adapter, true);
        dragListView.setCanDragHorizontally(true);
        // CutPhotoItem is the view drawn under the finger while dragging.
        dragListView.setCustomDragItem(new DragItem(getContext(), createDragItem()));
        dragListView.setDragListListener(new DragListView.DragListListener() {
            @Override
            public void onItemDragStarted(int position) {
                TongJi.godpolicy.trackClickById(R.string.拼视频_拼视频主页_调整页_调整页_长按拖动小图, getContext());//统计页面点按
                // Tells the adapter which position is being dragged. In play state the preview is
                // stopped and the play button offered, but editState does not change until the
                // drop.
                adapter.setDragPosition(position);
                if (editState == STATE_PLAY) {
                    //确认进入编辑状态
                    previewView.setCanRun(false);
                    playButton.setVisibility(View.VISIBLE);
                } else if (editState == STATE_EDIT) {
                    //如果已经是编辑状态不做处理
                }
                // 隐藏提示与工具栏
                fadeOutBottomBar();
            }

            @Override
            public void onItemDragging(int i, float v, float v1) {

            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // The move is applied even when fromPosition equals toPosition. A real move in
                // play state switches to edit state and offers playButton for regeneration. A drop
                // in place keeps play state and offers resumeButton. The crop view's slot follows its picture.
                ImageCutInfo shown = adapter.getItem(cutImageView.getPosition());
                adapter.moveItem(fromPosition, toPosition);
                // The shown picture is captured before moveItem and found again by identity
                // afterwards, so cutImageView keeps editing the same picture after its index
                // shifts.
                cutImageView.setPosition(adapter.getCutInfoList().indexOf(shown));
                if (editState == STATE_PLAY) {
                    //确认进入编辑状态
                    previewView.setCanRun(false);
                    if (fromPosition != toPosition) {
                        resumeButton.setVisibility(View.GONE);
                        playButton.setVisibility(View.VISIBLE);
                        editState = STATE_EDIT;
                        // Each edit clears setCanContinue; only showResult sets it back to true
                        // after a new render.
                        previewView.setCanContinue(false);
                    } else {
                        resumeButton.setVisibility(View.VISIBLE);
                        playButton.setVisibility(View.GONE);
                    }
                }
                // 显示提示与工具栏
                fadeInBottomBar();
            }
        });
        dragListView.setDragListCallback(new DragListView.DragListCallback() {
            @Override
            public boolean canDragItemAtPosition(int position) {
                // Locked items can neither be picked up nor used as a drop target, so they keep
                // their place.
                return !adapter.getItem(position).isLocked();
            }

            @Override
            public boolean canDropItemAtPosition(int position) {
                return !adapter.getItem(position).isLocked();
            }
        });
        adapter.setOnItemClickListener(new CutListAdapterV2.OnItemClickListener() {
            @Override
            public void onItemClick(ImageCutInfo imageBean, boolean isReset) {
                TongJi.godpolicy.trackClickById(R.string.拼视频_拼视频主页_调整页_调整页_选中小图, getContext());//统计页面点按
                // 保存修改后的编辑信息
                if (isReset) {
                    // With isReset, the crop view's current rotation and matrices are saved into
                    // the adapter under the crop view's position before another picture replaces
                    // it.
                    adapter.saveEditInfo(cutImageView.getRolate(), cutImageView.getSrcMatrix(), cutImageView.getTmpMatrix(), cutImageView
                            .getPosition());
                }
                // The running preview is released because the crop view takes its place.
                previewView.release();

                // 显示当前位置图片
                showImage(imageBean);
                // 切换播放与暂停状态
                if (playButton.getVisibility() != View.VISIBLE) {
                    // The play button stays visible while editing so the user can render again;
                    // the resume button is hidden because the old preview was released.
                    playButton.setVisibility(View.VISIBLE);
                }
                //切换播放与暂停状态
                if (resumeButton.getVisibility() == View.VISIBLE) {
                    resumeButton.setVisibility(View.GONE);
                }
                // 显示替换工具栏
                showToolbar();
                //按钮状态更新
                updateButtonStates(imageBean.getStatus());
            }
        }, new CallRecycleViewDealActionListener() {
            @Override
            public RecyclerView.ViewHolder getViewHolderForView(View child) {

                // Lets the adapter look up view holders and positions in the strip's RecyclerView.
                return dragListView.getRecyclerView().findContainingViewHolder(child);
            }

            @Override
            public int getPositionForView(View view) {
                // The edges are only logged; the result comes from getChildLayoutPosition.
                Log.e(" view.getLeft()", "left:" + view.getLeft());
                Log.e("view.getRight()", "right:" + view.getRight());
                return dragListView.getRecyclerView().getChildLayoutPosition(view);
            }

            @Override
            public RecyclerView.ViewHolder getViewHolderAt(int position) {
                return dragListView.getRecyclerView().findViewHolderForAdapterPosition(position);
            }
        });
        adapter.setCallPreviewListener(new CutListAdapterV2.CallPreviewOnClistener() {
            @Override
            public void onCallPreview() {

            }
        });
        adapter.setAddCameraInfoCallback(new CutListAdapterV2.AddCameraInfoCallback() {
            @Override
            public void onAddCameraInfo(List<CameraInfo> cameraInfoList) {
                // Added pictures go to the temporary list, which fillVideoInfo merges on confirm
                // and handleBack clears.
                videoInfo.getTmpListImageInfolistt().addAll(cameraInfoList);
                // Saves the crop view's edits first so the current picture keeps them after the
                // list changes.
                adapter.saveEditInfo(cutImageView.getRolate(), cutImageView.getSrcMatrix(), cutImageView.getTmpMatrix(), cutImageView
                        .getPosition());
                if (editState == STATE_PLAY) {
                    //确认进入编辑状态
                    previewView.setCanRun(false);
                    resumeButton.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                }
                // Only a non-empty addition switches to edit state; the pause above happens in
                // play state either way.
                if (null != cameraInfoList && cameraInfoList.size() > 0) {
                    editState = STATE_EDIT;
                }
                // A count of 2 or less disables delete, matching the delete handler, which acts
                // only above 2.
                if (adapter != null && adapter.getItemCount() <= 2) {
                    deleteButton.setButtonEnabled(false);
                } else {
                    deleteButton.setButtonEnabled(true);
                }
            }
        });
    }

    /**
     * 设置完成回调
     */
    public void setOnFinishListener(OnFinishListener onFinishListener) {
        // Called on the main thread once confirm has filled videoInfo; when it is null, confirm
        // does not fill videoInfo at all.
        this.finishListener = onFinishListener;
    }

    /**
     * 显示缩放图片
     */
    private void showImage(ImageCutInfo imageInfo) {
        // The crop view is shown even when decoding fails; the rest runs only for a usable bitmap.
        if (cutImageView.getVisibility() != View.VISIBLE) {
            cutImageView.setVisibility(View.VISIBLE);
        }
        Bitmap bitmap;
        // Both decode bounds are the larger preview side, e.g. a 450x800 preview asks for at most
        // 800x800.
        int size = Math.max(previewWidth, previewHeight);
        bitmap = BmpDecode.decodeSampledBitmap(imageInfo.getPath(), size, size);
        if (null != bitmap && !bitmap.isRecycled()) {
            cutImageView.recycle();
            cutImageView.setSourceBmp(bitmap);
            // A picture edited before gets its saved display matrix and rotation back. The shown
            // bitmap is then a rotated copy: at rotation 90 a 600x800 decode becomes 800x600,
            // while the source bitmap set above stays unrotated.
            if (imageInfo.isMatrixSet()) {
                // 如果待编辑矩阵，进行预览矩阵处理
                cutImageView.setTmpMatrix(imageInfo.getDisplayMatrix());
                cutImageView.setCurRolate(imageInfo.getRotation());
                // 使用预览旋转角度，替换原始图片进行变换
                Matrix matrix = new Matrix();
                matrix.postRotate(imageInfo.getRotation());
                Bitmap tempMap = bitmap;
                bitmap = Bitmap.createBitmap(tempMap, 0, 0, tempMap.getWidth(), tempMap.getHeight(), matrix, true);
            }
            // 显示编辑图片
            cutImageView.setImageBitmap(bitmap);
            // The crop view's position ties later saveEditInfo calls to this item's cut index.
            cutImageView.setPosition(imageInfo.getCutIndex());
            // 显示编辑区域，不显示预览区域
            if (previewView.getVisibility() != View.INVISIBLE) {
                previewView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 创建列表拖拽配置
     */
    private View createDragItem() {
        return new CutPhotoItem(getContext());
    }

    private FrameLayout backgroundLayout;
    private FrameLayout contentLayout;
    private RelativeLayout mainLayout;
    private RelativeLayout bottomLayout;
    private FrameLayout dragContainer;
    /**
     * Thumbnail strip, placed in dragContainer.
     */
    private DragListView dragListView;
    /**
     * Created in setPath and null until then, which the count checks in initLayout and initToolBar
     * see.
     */
    private CutListAdapterV2 adapter;
    private PhotoPreviewView previewView;   // 预览视图
    private CutImageView cutImageView;      // 缩放编辑视图
    private ImageView playButton, resumeButton;

    private LinearLayout toolbarLayout;
    private ImageViewX cancelButton;
    private ImageViewX confirmButton;
    private TextView titleView;
    private TextView tipView;
    private BtnLayout replaceButton;        // 替换按钮
    private BtnLayout originButton;         // 原图按钮
    private BtnLayout adaptButton;          // 适配按钮
    private BtnLayout rotateButton;         // 旋转按钮
    private BtnLayout deleteButton;         // 删除按钮

    /**
     * Keeps resumeButton in step with the preview: shown while paused, hidden while playing.
     */
    private PhotoPreviewView.OnPauseOrPlayCallback pausePlayCallback = new PhotoPreviewView.OnPauseOrPlayCallback() {
        @Override
        public void onPause() {
            resumeButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPlay() {
            resumeButton.setVisibility(View.GONE);
        }
    };

    /**
     * STATE_PLAY or STATE_EDIT; written by the drag, add and toolbar paths and set back to
     * STATE_PLAY only by showResult.
     */
    private int editState = STATE_PLAY;
    /**
     * handleBack's return value; nothing in this class changes it from true.
     */
    private boolean backHandled = true;     // 回退按钮事件

    private void initLayout() {
        // 背景
        backgroundLayout = new FrameLayout(getContext());
        backgroundLayout.setBackgroundResource(R.drawable.puzzle_bg);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.MATCH_PARENT);
        backgroundLayout.setLayoutParams(lp);
        addView(backgroundLayout);

        // 内容视图
        contentLayout = new FrameLayout(getContext());
        FrameLayout.LayoutParams contentLayoutParamas = new FrameLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(contentLayoutParamas);
        addView(contentLayout);
        // 主视图
        mainLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams mainlayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(mainlayoutParams);
        contentLayout.addView(mainLayout);
        initTitleBar(mainLayout);
        bottomLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Utils.dp(206));
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        bottomLayout.setLayoutParams(bottomParams);
        mainLayout.addView(bottomLayout);

        // 提示与工具栏
        initTipView(bottomLayout);
        initToolBar(bottomLayout);
        // 默认显示提示，隐藏工具栏
        if (editState == STATE_PLAY) {
            tipView.setVisibility(View.VISIBLE);
            toolbarLayout.setVisibility(View.GONE);
        } else if (editState == STATE_EDIT) {
            // 根据情况判断删除按钮的禁用与启用状态
            if (adapter != null && adapter.getItemCount() <= 2) {
                deleteButton.setButtonEnabled(false);
            } else {
                deleteButton.setButtonEnabled(true);
            }
            tipView.setVisibility(View.VISIBLE);
            toolbarLayout.setVisibility(View.GONE);
            editState = STATE_EDIT;
        }
        // 拖动容器
        dragContainer = new FrameLayout(getContext());
        FrameLayout.LayoutParams dragContainerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dragContainer.setLayoutParams(dragContainerParams);
        dragListView = new DragListView(getContext());
        // The drag container covers the whole page and is added last, so dragged thumbnails draw
        // above every other layer.
        dragContainer.addView(dragListView);
        addView(dragContainer);
        //注册监听
        setOnClickListener(mainClickListener);
    }

    /**
     * 标题栏
     */
    private void initTitleBar(ViewGroup parent) {
        // 标题栏
        RelativeLayout.LayoutParams tbLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, Utils.dp(90));
        RelativeLayout titleBar = new RelativeLayout(getContext());
        // Translucent black (alpha 0x33) over the background image.
        titleBar.setBackgroundColor(0x33000000);
        titleBar.setId(R.id.video_pvw_clip_title);
        titleBar.setLayoutParams(tbLayoutParams);
        parent.addView(titleBar);
        cancelButton = new ImageViewX(getContext());
        cancelButton.setImageResource(R.drawable.puzzles_cancel_btn);
        RelativeLayout.LayoutParams cancelLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cancelLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        cancelButton.setLayoutParams(cancelLayout);
        titleBar.addView(cancelButton);
        // cancelButton and confirmButton are matched by identity in toolbarClickListener, since
        // the listener is set on them directly rather than on a BtnLayout's inner layout.
        cancelButton.setOnClickListener(toolbarClickListener);
        titleView = new TextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        titleView.setTextColor(0xffffffff);
        RelativeLayout.LayoutParams tvp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tvp.addRule(RelativeLayout.CENTER_IN_PARENT);
        tvp.leftMargin = Utils.dp(103);
        titleView.setLayoutParams(tvp);
        titleView.setText(ChangeLanguageHelper.getString(R.string.cutphotopage_titlename));
        titleBar.addView(titleView);
        confirmButton = new ImageViewX(getContext());
        confirmButton.setImageResource(R.drawable.puzzle_label_ok_btn);
        RelativeLayout.LayoutParams confirmLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        confirmLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        confirmButton.setLayoutParams(confirmLayout);
        // The extra left padding widens the tap area of confirm.
        confirmButton.setPadding(Utils.dp(30), Utils.dp(3), 0, Utils.dp(3));
        titleBar.addView(confirmButton);
        confirmButton.setOnClickListener(toolbarClickListener);
    }

    /**
     * 提示
     */
    private void initTipView(RelativeLayout parent) {
        tipView = new TextView(getContext());
        tipView.setTextColor(getResources().getColor(R.color.cutphptooage_tips_color));
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        tipView.setText(ChangeLanguageHelper.getString(R.string.cutphotopage_bottomTip));
        tipView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(Utils.dp(520), ViewGroup
                .LayoutParams.WRAP_CONTENT);
        tipParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        tipParams.topMargin = Utils.dp(54);
        tipView.setLayoutParams(tipParams);
        parent.addView(tipView);
    }

    /**
     * 工具栏
     */
    private void initToolBar(RelativeLayout parent) {
        // Four weight-1 panels split the 688dp bar into equal quarters: replace; origin and adapt
        // sharing one slot; rotate; delete.
        toolbarLayout = new LinearLayout(getContext());
        RelativeLayout.LayoutParams Tlp = new RelativeLayout.LayoutParams(Utils.dp(688), ViewGroup
                .LayoutParams.WRAP_CONTENT);
        Tlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        Tlp.leftMargin = Utils.dp(16);
        Tlp.rightMargin = Utils.dp(16);
        toolbarLayout.setOrientation(LinearLayout.HORIZONTAL);
        toolbarLayout.setLayoutParams(Tlp);
        parent.addView(toolbarLayout);
        RelativeLayout panel1 = new RelativeLayout(getContext());
        panel1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.WRAP_CONTENT, 1));
        toolbarLayout.addView(panel1);
        replaceButton = new BtnLayout(getContext());
        replaceButton.setIcon(R.drawable.cutphotopage_replace_selector);
        replaceButton.setLabel(ChangeLanguageHelper.getString(R.string.cutphotopage_tihuan));
        replaceButton.setLabelSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f);
        panel1.addView(replaceButton);
        replaceButton.setOnLinearClickListener(toolbarClickListener);
        RelativeLayout panel2 = new RelativeLayout(getContext());
        panel2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.WRAP_CONTENT, 1));
        toolbarLayout.addView(panel2);
        originButton = new BtnLayout(getContext());
        originButton.setIcon(R.drawable.cutphotopage_orgin_selector);
        originButton.setLabel(ChangeLanguageHelper.getString(R.string.cutphotopage_yuantu));
        originButton.setLabelSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f);
        panel2.addView(originButton);
        // originButton and adaptButton overlap in panel2; updateButtonStates shows one and hides
        // the other, and origin shows first.
        originButton.setOnLinearClickListener(mainClickListener);
        adaptButton = new BtnLayout(getContext());
        adaptButton.setIcon(R.drawable.cutphotopage_adpat_selector);
        adaptButton.setLabel(ChangeLanguageHelper.getString(R.string.cutphotopage_shipei));
        adaptButton.setLabelSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f);
        panel2.addView(adaptButton);
        adaptButton.setVisibility(View.INVISIBLE);
        adaptButton.setOnLinearClickListener(mainClickListener);
        RelativeLayout panel3 = new RelativeLayout(getContext());
        panel3.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.WRAP_CONTENT, 1));
        toolbarLayout.addView(panel3);
        rotateButton = new BtnLayout(getContext());
        rotateButton.setIcon(R.drawable.cutphotopage_rolate_selector);
        rotateButton.setLabel(ChangeLanguageHelper.getString(R.string.cutphotopage_xuanzhuan));
        rotateButton.setLabelSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f);
        panel3.addView(rotateButton);
        rotateButton.setOnLinearClickListener(mainClickListener);
        RelativeLayout panel4 = new RelativeLayout(getContext());
        panel4.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.WRAP_CONTENT, 1));
        toolbarLayout.addView(panel4);
        deleteButton = new BtnLayout(getContext());
        deleteButton.setIcon(R.drawable.cutphotopage_del_selector);
        deleteButton.setLabel(ChangeLanguageHelper.getString(R.string.cutphotopage_shanchu));
        deleteButton.setLabelSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f);
        panel4.addView(deleteButton);
        // 根据情况判断删除按钮的禁用与启用状态
        if (adapter != null && adapter.getItemCount() <= 2) {
            deleteButton.setButtonEnabled(false);
        } else {
            deleteButton.setButtonEnabled(true);
        }
        deleteButton.setOnLinearClickListener(toolbarClickListener);
    }

    /**
     * Dispatches by source view. Toolbar clicks come from a BtnLayout's inner LinearLayout, so
     * they are matched by v.getParent(); the play button, the resume button and the page itself
     * are matched by identity.
     */
    private View.OnClickListener mainClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == CutPhotoPage.this) {
                showTip();
                if (adapter != null) {
                    adapter.clearSelection();
                }
            } else if (v.getParent() == originButton) {
                TongJi.godpolicy.trackClickById(R.string.拼视频_拼视频主页_调账单张图片_调整页_选中小图_点击原图, getContext());//统计页面点按
                // 原图
                updateButtonStates(PicStatus.STATUS_ORIGINAL);
                cutImageView.setOrgin();
                adapter.setSelectedOrigin();
                previewView.setCanContinue(false);
            } else if (v.getParent() == adaptButton) {
                // 适配
                updateButtonStates(PicStatus.STATUS_ADAPTE);
                cutImageView.setAdpat();
                adapter.setSelectedAdapt();
                previewView.setCanContinue(false);
            } else if (v.getParent() == rotateButton) {
                TongJi.godpolicy.trackClickById(R.string.拼视频_拼视频主页_调账单张图片_调整页_选中小图_点击旋转, getContext());//统计页面点按
                // 旋转图片视图
                cutImageView.setRolate(90, adapter.getItemInfo((long) cutImageView.getPosition()));
                // 同步到列表视图
                adapter.saveEditInfo(cutImageView.getRolate(), cutImageView.getSrcMatrix(), cutImageView.getTmpMatrix(), cutImageView
                        .getPosition());
                adapter.setSelectedOrigin();
                // 更新按钮状态
                updateButtonStates(PicStatus.STATUS_ORIGINAL);
                previewView.setCanContinue(false);
            } else if (v == playButton) {
                TongJi.godpolicy.trackClickById(R.string.拼视频_拼视频主页_调整页_调整页_点击播放按钮, getContext());//统计页面点按
                //保存当前数据再次更新下预览缓存
                adapter.saveEditInfo(cutImageView.getRolate(), cutImageView.getSrcMatrix(), cutImageView.getTmpMatrix(), cutImageView
                        .getPosition());
                showTip();
                playButton.setVisibility(View.GONE);
                adapter.clearSelection();
                //再次生成缓存
                generateVideo(previewWidth, previewHeight);
            } else if (v == resumeButton) {
                //恢复播放
                previewView.setCanRun(true);
            }
        }
    };

    private View.OnClickListener toolbarClickListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            // Replace and delete are matched by their BtnLayout parent, cancel and confirm by
            // identity.
            if (v.getParent() == replaceButton) {
                TongJi.godpolicy.trackClickById(R.string.拼视频_拼视频主页_调账单张图片_调整页_选中小图_点击替换, getContext());
                // 替换图片
                replaceImage();
            } else if (v.getParent() == deleteButton) {
                TongJi.godpolicy.trackClickById(R.string.拼视频_拼视频主页_调账单张图片_调整页_选中小图_点击删除, getContext());//统计页面点按
                // 删除图片
                if (adapter.getItemCount() > 2) {
                    // 弹窗提示
                    CustomDialog dialog = new CustomDialog(getContext(), Utils.loadDefaultBackground
                            (getContext()), ChangeLanguageHelper.getString(R.string.cutphotopage_delete_tips),
                            ChangeLanguageHelper.getString(R.string.dialog_cancel), ChangeLanguageHelper.getString(R
                            .string.dialog_ok), new CustomDialog.SimpleListener() {
                        @Override
                        public void onCancel() {
                            // The deletion runs in the dialog's onCancel callback. Afterwards the
                            // crop view is detached from any item with -1, and showToolbar checks
                            // again whether delete is still allowed.
                            adapter.deleteSelected();
                            cutImageView.setPosition(-1);
                            showToolbar();
                            previewView.setCanContinue(false);
                        }
                    });
                    MainActivity.instance.showOverlay(dialog);
                }
            } else if (v == cancelButton) {
                handleBack();
            } else if (v == confirmButton) {
                // 确认
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Not cancelable, so the user waits while the output images are rendered.
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage(ChangeLanguageHelper.getString(R.string.loading));
                progressDialog.setCancelable(false);
                progressDialog.show();

                // 最后一步提交更新
                adapter.saveEditInfo(cutImageView.getRolate(), cutImageView.getSrcMatrix(), cutImageView.getTmpMatrix(), cutImageView
                        .getPosition());
                adapter.clearSelection();
                updateJsonPath();
                videoInfo.setJsonPath(temporaryJson);
                // 生成位图(耗时较高，转为线程)
                PuzzleThreadPoolUtils.getPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // With no listener set, nothing is filled or closed.
                        if (null != finishListener) {
                            fillVideoInfo();
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    finishListener.onFinish(videoInfo);
                                    if (null != progressDialog && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    MainActivity.getInstance().closeActiveOverlay();
                                }
                            });
                        }
                    }
                });
            }
        }
    };

    /**
     * 按钮封装
     */
    private class BtnLayout extends RelativeLayout {
        /**
         * Icon above label in a vertical LinearLayout; clicks are registered on that inner layout,
         * so listeners receive it as v and this BtnLayout as its parent.
         */
        private ImageView btnImage;
        private TextView labelView;
        private LinearLayout linearLayout;

        public BtnLayout(Context context) {
            super(context);
            // The outer layout is clickable too, so taps on it are consumed here and don't reach
            // the page's background listener.
            this.setClickable(true);
            this.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                    .WRAP_CONTENT));
            initViews();
        }

        private void initViews() {
            linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                    .WRAP_CONTENT);
            lp.bottomMargin = Utils.dp(22);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            linearLayout.setLayoutParams(lp);
            addView(linearLayout);
            btnImage = new ImageView(getContext());
            LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams(Utils.dp(62), Utils.dp(62));
            ilp.gravity = Gravity.CENTER_HORIZONTAL;
            btnImage.setLayoutParams(ilp);
            linearLayout.addView(btnImage);
            labelView = new TextView(getContext());
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
            LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            plp.gravity = Gravity.CENTER_HORIZONTAL;
            labelView.setLayoutParams(plp);
            labelView.setTextColor(getContext().getResources().getColor(R.color.cutphotopage_btn_text_color));
            linearLayout.addView(labelView);
        }

        public void setIcon(int res) {
            this.btnImage.setImageResource(res);
        }

        public void setOnLinearClickListener(OnClickListener listener) {
            this.linearLayout.setOnClickListener(listener);
        }

        public void setLabel(String label) {
            this.labelView.setText(label);
        }

        public void setLabelSize(int unit, float size) {
            this.labelView.setTextSize(unit, size);
        }

        /**
         * Swaps between the delete icons and is only called on deleteButton; disabled means not
         * clickable and drawn at 20% opacity.
         */
        public void setButtonEnabled(boolean isEnable) {
            this.linearLayout.setClickable(isEnable);
            if (isEnable) {
                btnImage.setImageResource(R.drawable.cutphotopage_del_selector);
                linearLayout.setAlpha(1.0f);
            } else {
                btnImage.setImageResource(R.drawable.cutphotopage_del_nomal);
                linearLayout.setAlpha(0.2f);
            }
        }
    }

    // 当前显示提示（否则显示工具栏）
    private boolean tipVisible = true;

    /**
     * 显示提示
     */
    private void showTip() {
        // The toolbar hides at once while the tip fades in over 300 ms.
        toolbarLayout.setVisibility(View.GONE);
        if (tipView.getVisibility() != View.VISIBLE) {
            fadeIn(tipView, 300, null);
        }
        tipVisible = true;
    }

    /**
     * 显示替换工具栏
     */
    private void showToolbar() {
        // 根据情况判断删除按钮的禁用与启用状态
        if (adapter != null && adapter.getItemCount() <= 2) {
            deleteButton.setButtonEnabled(false);
        } else {
            deleteButton.setButtonEnabled(true);
        }
        tipView.setVisibility(View.GONE);
        if (toolbarLayout.getVisibility() != View.VISIBLE) {
            fadeIn(toolbarLayout, 300, null);
        }
        // Opening the toolbar also puts the page in edit state (2 is STATE_EDIT).
        tipVisible = false;
        //进入编辑状态
        editState = 2;
    }

    /**
     * 淡入
     */
    private void fadeIn(View view, long duration, Animation.AnimationListener listener) {
        // The view is made visible before the 0-to-1 alpha animation so the fade can be seen.
        view.setVisibility(View.VISIBLE);
        AnimationSet set = new AnimationSet(true);
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(duration);
        animation.setAnimationListener(listener);
        set.addAnimation(animation);
        view.startAnimation(set);
    }

    /**
     * 淡出
     */
    private void fadeOut(View view, long duration, Animation.AnimationListener listener) {
        // The final visibility is applied before the animation starts, so a later visibility check
        // in fadeInBottomBar already sees GONE.
        view.setVisibility(View.GONE);
        AnimationSet set = new AnimationSet(true);
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(duration);
        animation.setAnimationListener(listener);
        set.addAnimation(animation);
        view.startAnimation(set);
    }


    /**
     * 执行淡出操作
     */
    private void fadeOutBottomBar() {
        // Hides whichever of tip or toolbar is current when a drag starts; fadeInBottomBar brings
        // back the same one on drop.
        if (tipVisible) {
            if (tipView.getVisibility() == View.VISIBLE) {
                fadeOut(tipView, 300, null);
            }
        } else {
            if (toolbarLayout.getVisibility() == View.VISIBLE) {
                fadeOut(toolbarLayout, 300, null);
            }
        }
    }

    /**
     * 执行淡入操作
     */
    private void fadeInBottomBar() {
        if (tipVisible) {
            if (tipView.getVisibility() != View.VISIBLE) {
                fadeIn(tipView, 300, null);
            }
        } else {
            if (toolbarLayout.getVisibility() != View.VISIBLE) {
                fadeIn(toolbarLayout, 300, null);
            }
        }
    }

    /**
     * 线程生成预览视频文件
     */
    private void generateVideo(int width, final int height) {
        // Without a template no render happens; only a toast is shown.
        if (TextUtils.isEmpty(temporaryJson)) {
            ToastUtils.showToast(getContext().getApplicationContext(), "mAnimation no exisit");
        } else {
            //保证每次只能是一个线程执行
            if (generateTask != null) {
                // A pending task is cancelled and replaced; while one is running the new request
                // is dropped rather than queued. A finished task is simply replaced.
                if (generateTask.getStatus() == AsyncTask.Status.PENDING) {
                    generateTask.cancel(true);
                }
                if (generateTask.getStatus() == AsyncTask.Status.RUNNING) {
                    return;
                }
            }
            generateTask = new MyAnsyTask();
            // Width and height travel as the task's two Integer params.
            generateTask.execute(new Integer[]{width, height});
        }
    }

    /**
     * Renders preview images off the main thread and shows them; onPreExecute, onPostExecute and
     * showResult run on the main thread.
     */
    private class MyAnsyTask extends AsyncTask<Integer, String, String[]> {
        @Override
        protected String[] doInBackground(Integer... params) {
            // A task cancelled before doInBackground starts returns null.
            if (isCancelled()) {
                return null;
            }
            // Renders at the preview size passed to execute, for videoInfo's position.
            return adapter.createPreviewImages(getContext(), videoInfo.getPosition(), params[0].intValue(), params[1].intValue());
        }

        @Override
        protected void onPostExecute(String[] imgs) {
            showResult(imgs);
        }

        protected void showResult(String[] imgs) {
            super.onPostExecute(imgs);
            // The progress dialog from onPreExecute is closed first, even when rendering produced
            // nothing.
            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // With no images the crop view stays in place and editState is not changed.
            if (null == imgs || imgs.length == 0) {
                return;
            }
            cutImageView.setVisibility(View.INVISIBLE);
            previewView.setVisibility(View.VISIBLE);
            //更新轨迹
            updateJsonPath();
            if (adapter.getItemCount() == 2) {
                //一张
                previewView.loadPhotos(imgs, temporaryJson);
            } else if (adapter.getItemCount() > 2) {
                //多张
                previewView.loadPhotos(imgs, temporaryJson);
            }
            // 视频已经开始播放，更新播放与暂停按钮的状态
            playButton.setVisibility(View.GONE);
            resumeButton.setVisibility(View.GONE);
            // A finished render is the only way back to STATE_PLAY and the only place
            // setCanContinue becomes true.
            editState = STATE_PLAY;
            previewView.setCanContinue(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces any showing progress dialog, including one opened by confirm.
            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(ChangeLanguageHelper.getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * 替换图片
     */
    private void replaceImage() {
        // Opens the picker as an overlay over this page; its callback replaces the selected item.
        PhotoPickerPage photoPickerPage = new PhotoPickerPage(getContext());
        photoPickerPage.setModel(16730372);
        photoPickerPage.setPageBackground(null);
        photoPickerPage.setOnNextClickListener(new OnNextBtnClickListener() {
            @Override
            public void onNextBtnClick(int result, List<CameraInfo> data) {
                // All returned pictures are recorded in the temporary list, but only the first
                // replaces the selected item, with no turn of its own (the decoder turns it by its
                // EXIF). The picker closes even when nothing was returned.
                if (null != data && data.size() > 0) {
                    //记录当前面板中的数据
                    videoInfo.getTmpListImageInfolistt().addAll(data);
                    //只取返回的第一张图片
                    RotationImg bestRotation = new RotationImg();
                    bestRotation.pic = data.get(0).getPath();
                    //替换图片
                    adapter.replaceSelected(bestRotation.pic, bestRotation.rotation);
                    // Reloads the crop view with the item now at its position, so the new picture
                    // can be edited at once.
                    showImage(adapter.getItem(cutImageView.getPosition()));
                    previewView.setCanContinue(false);
                }
                //关闭选图页
                MainActivity.getInstance().closeActiveOverlay();
            }
        });
        MainActivity.getInstance().showOverlay(photoPickerPage);
    }

    /**
     * 更新按钮状态
     */
    private void updateButtonStates(PicStatus status) {
        // ORIGINAL offers adapt, ADAPTE offers origin; any other status leaves both buttons as
        // they are.
        switch (status) {
            case STATUS_ORIGINAL:
                adaptButton.setVisibility(View.VISIBLE);
                originButton.setVisibility(View.INVISIBLE);
                break;

            case STATUS_ADAPTE:
                adaptButton.setVisibility(View.INVISIBLE);
                originButton.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * 拼视频模板文件
     */
    private void updateJsonPath() {
        // A count of 2 means one picture and uses the bundled single-picture template. More uses
        // videoInfo's multi-picture template, or the bundled file where the template has none for
        // this cell. Fewer than 2 leaves temporaryJson unchanged.
        if (adapter.getItemCount() == 2) {
            //一张
            temporaryJson = "data/one_p2v.json";
        } else if (adapter.getItemCount() > 2) {
            //多张
            temporaryJson = videoInfo.getMorePic2VideoJson() != null ? videoInfo.getMorePic2VideoJson() : "data/one_p2v.json";
        }
    }

    /**
     * 回录视频信息实例
     */
    private void fillVideoInfo() {
        // Runs on the pool thread from confirm; reads the paths in the adapter's current order and
        // renders output images at the preview size.
        String[] imgs = adapter.getImagePaths();
        String[] tmpPaths = adapter.createOutputImages(getContext(), videoInfo.getPosition(), previewWidth, previewHeight);
        // imgs and tmpImgs are rebuilt to match the adapter, replacing their earlier contents.
        videoInfo.imgs.clear();
        videoInfo.tmpImgs.clear();
        for (int i = 0; i < imgs.length; i++) {
            videoInfo.imgs.add(imgs[i]);
        }
        for (int i = 0; i < tmpPaths.length; i++) {
            videoInfo.tmpImgs.add(tmpPaths[i]);
        }
        List<CameraInfo> mCameraInfoList = new ArrayList<>();
        // Pictures picked this session join the main camera info list, then the temporary list is
        // emptied.
        videoInfo.getListImageInfoList().addAll(videoInfo.getTmpListImageInfolistt());
        videoInfo.getTmpListImageInfolistt().clear();
        // Rebuilds the camera info list in image order, keeping for each path the first entry with
        // an equal path; e.g. paths [a, c] against entries [b, a, c, a] give [a, c]. A path with
        // no entry is skipped.
        for (String path : imgs) {
            for (CameraInfo cameraInfo : videoInfo.getListImageInfoList()) {
                if (path.equals(cameraInfo.getPath())) {
                    //如果相等重新记录
                    mCameraInfoList.add(cameraInfo);
                    break;
                }
            }
        }
        videoInfo.setListImageInfoList(mCameraInfoList);
        // The first output image becomes the clip's picture, with rotation reset to 0.
        videoInfo.setPic(videoInfo.tmpImgs.get(0));
        videoInfo.setRotation(0);
        //移除图片数据
        for (ImageCutInfo mImageCutInfo : adapter.getCutInfoList()) {
            mImageCutInfo.setBitmap((Bitmap) null);
        }
        videoInfo.setList(adapter.getCutInfoList());
    }

    /**
     * 回调事件
     */
    @Override
    public boolean handleBack() {
        // Pictures picked during this session are discarded, since only confirm merges the
        // temporary list into videoInfo.
        videoInfo.getTmpListImageInfolistt().clear();
        MainActivity.getInstance().closeActiveOverlay();
        return backHandled;
    }

    public interface OnFinishListener {
        void onFinish(UserVideoInfo videoInfo);
    }
}
