/*
 * Shows a dimmed overlay over the puzzle in which each picture slot is a clear, dash-outlined hole
 * that can be tapped to open the crop page for that slot's video. The caller first sets the puzzle
 * size with setPuzzleViewWH, which fixes the offsets. It then passes the slot list to
 * setDashLocation, which adds one dashed view and one cut rectangle per slot and finally paints
 * the mask from those rectangles. A tap on a slot starts CutPhotoPage and, when cropping finishes,
 * reports the video and slot id to the listener set through setOnCutPhotoPageFinishListener; a tap
 * elsewhere on the page acts as a back press.
 */
package cn.garmevio.jane.pagepuzzle.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.pagepuzzle.CutPhotoPage;
import cn.garmevio.jane.pagepuzzle.info.PuzzleImgaeInfo;
import cn.garmevio.jane.pagepuzzle.utils.PuzzleUtils;
import cn.garmevio.jane.util.DrawableUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.simplepage.SimpleRelativeLayoutPage;
import cn.garmevio.puzzleVideo.info.UserVideoInfo;
import cn.garmevio.statistics.TongJi;

import java.util.ArrayList;

public class ChooseAreaPage extends SimpleRelativeLayoutPage {
    /**
     * Extra scaled vertical shift added to each slot's top, in both its dashed view and its cut
     * rectangle, so the two stay aligned.
     */
    private final static int topMargin = Utils.scaleSize(90);
    private final static int bannerOffset = Utils.scaleSize(111);
    /*提示区域*/
    private TextView tipsText;
    private RelativeLayout tipsLayout;
    /*PuzzleImg的集合（视频图片）*/
    private ArrayList<PuzzleImgaeInfo> puzzleImages;
    /**
     * Dashed views, one per slot, in the same order as puzzleImages; setDashLocation appends to
     * this list and nothing clears it.
     */
    private ArrayList<View> imageViews = new ArrayList<>();
    /*截取的图片的区域*/
    private ArrayList<Rect> cutRects = new ArrayList<>();
    private int offsetX = 0/*居中偏移*/, offsetY = 0/*图片中偏移*/;

    private Context context;
    private Drawable dashDrawable;

    /**
     * 将剪切区域回调给拼图界面
     */
    public interface OnCutFinishListener {
        void onCutCallback(UserVideoInfo videoInfo, int resourceId);
    }

    private OnCutFinishListener cutFinishListener;

    public ChooseAreaPage(@NonNull Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * 确定拼图合成区域
     *
     * @param width
     * @param height
     */
    public void setPuzzleViewWH(int width, int height) {
        // Centers the puzzle horizontally: with a screen width of 720 and a puzzle width of 600,
        // offsetX is (720 - 600) / 2 = 60.
        offsetX = (Utils.screenWidth - width) / 2;
        // A square puzzle is centered vertically in the height left after the toolbar and the
        // cached size, e.g. screen 1280, height 600, toolbar 100, cached 80 gives (1280 - 600 -
        // 100 - 80) / 2 = 250. A result below the puzzle margin is raised to it, and any
        // non-square puzzle sits at the margin.
        if (width == height) {
            offsetY = (Utils.getScreenHeight() - height - PuzzleUtils.getToolbarHeight() - PuzzleUtils.getCachedSize()) / 2;
            if (offsetY < PuzzleUtils.getPuzzleMargin())
                offsetY = PuzzleUtils.getPuzzleMargin();
        } else {
            offsetY = PuzzleUtils.getPuzzleMargin();
        }
    }

    /**
     * 根据每张图片在拼图中的区域，画出虚线区域
     *
     * @param puzzleImages
     */
    public void setDashLocation(ArrayList<PuzzleImgaeInfo> puzzleImages) {
        this.puzzleImages = puzzleImages;
        // Reads offsetX and offsetY, so setPuzzleViewWH must run first or every slot is placed
        // with zero offsets.
        for (int i = 0; i < this.puzzleImages.size(); i++) {
            final PuzzleImgaeInfo imgaeInfo = this.puzzleImages.get(i);
            Rect imgRect = imgaeInfo.getImgRect();
            View imageView = new View(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgRect.width(), imgRect.height());
            params.topMargin = offsetY + imgRect.top + topMargin;
            params.leftMargin = offsetX + imgRect.left;
            /*关联虚线区域*/
            imageView.setBackground(dashDrawable);
            /*允许绘制虚线边界*/
            imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            imageView.setOnClickListener(imageClickListener);
            // The tag is the slot index the click listener uses to look the slot up again in
            // puzzleImages.
            imageView.setTag(i);
            addView(imageView, params);
            imageViews.add(imageView);

            //记录原图截取的区域
            int left = offsetX + imgRect.left;
            int top = offsetY + imgRect.top + topMargin;
            int right = offsetX + imgRect.left + imgRect.width();
            int bottom = offsetY + imgRect.top + topMargin + imgRect.height();
            Rect rect = new Rect(left, top, right, bottom);
            cutRects.add(rect);
        }
        // The mask is painted only after every slot's rectangle has been collected.
        drawMaskBackground();
    }

    private View.OnClickListener imageClickListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            int index = (int) v.getTag();
            final PuzzleImgaeInfo imgaeInfo = puzzleImages.get(index);
            // Only slots whose rotation image is a UserVideoInfo open the crop page; for any other
            // slot the tap has no effect.
            if (imgaeInfo != null && imgaeInfo.getRotationImg() instanceof UserVideoInfo) {
                final UserVideoInfo videoInfo = (UserVideoInfo) imgaeInfo.getRotationImg();
                // The active overlay is closed before the crop page starts and closed again once
                // cropping finishes.
                MainActivity.getInstance().closeActiveOverlay();

                TongJi.godpolicy.trackClickById(R.string.拼视频_拼视频主页_点击调整_点击调整_选择调整区域, getContext());
                CutPhotoPage.start(MainActivity.getInstance(), imgaeInfo.getImgRect(), videoInfo, new CutPhotoPage.OnFinishListener() {
                    @Override
                    public void onFinish(UserVideoInfo tmpVideo) {
                        // Reports the videoInfo captured at tap time together with the slot id.
                        if (cutFinishListener != null) {
                            cutFinishListener.onCutCallback(videoInfo, imgaeInfo.getId());
                        }
                        MainActivity.getInstance().closeActiveOverlay();
                    }
                });
            }
        }
    };


    /**
     * 设置图片剪切完成之后的回调
     *
     * @param listener
     */
    public void setOnCutPhotoPageFinishListener(OnCutFinishListener listener) {
        // A null listener is ignored, so once a listener is set this method cannot clear it.
        if (listener != null) {
            this.cutFinishListener = listener;
        }
    }

    @Override
    public void onClose() {

    }

    /**
     * 绘制区域和划掉区域的蒙层背景
     */
    private void drawMaskBackground() {
        // The mask bitmap is sized from a 720 by 1280 design scaled to the screen, then filled
        // with black at alpha 0x73.
        Bitmap maskBitmap = Bitmap.createBitmap(Utils.scaleSize(720), Utils.scaleHeight(1280), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(maskBitmap);
        /*背景涂黑*/
        mCanvas.drawColor(0x73000000);
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        // SRC_OUT keeps the source only where the destination is empty; drawing a transparent
        // source with it leaves zero alpha, so each cut rectangle becomes a fully clear hole in
        // the dim fill.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        /*图片位置*/
        mPaint.setColor(Color.TRANSPARENT);
        for (int i = 0; i < cutRects.size(); i++) {
            mCanvas.drawRect(cutRects.get(i), mPaint);
        }
        // The mask becomes this page's background and is drawn underneath the dashed slot views.
        setBackground(new BitmapDrawable(maskBitmap));
    }

    /**
     * 初始化选择区域提示区域
     */
    private void initView() {
        // Taps that reach the page itself, rather than a slot view with its own listener, act as a
        // back press.
        setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                MainActivity.getInstance().onBackPressed();
            }
        });
        dashDrawable = context.getResources().getDrawable(R.drawable.dash_rect);
        // Rounded pill for the tip text: scaled 72 high, 126 from the top, horizontally centered,
        // with corner radius 45.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Utils.scaleSize(72));
        tipsLayout = new RelativeLayout(context);
        tipsLayout.setBackgroundDrawable(DrawableUtils.createAllCornersDrawable(0x99000000, Utils.scaleSize(45)));
        params.topMargin = Utils.scaleSize(126);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(tipsLayout, params);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.CENTER_IN_PARENT);
        params1.leftMargin = Utils.scaleSize(20);
        params1.rightMargin = Utils.scaleSize(20);
        tipsText = new TextView(getContext());
        tipsLayout.addView(tipsText, params1);
        tipsText.setText(R.string.chooseareapage_tips);
        tipsText.setGravity(Gravity.CENTER);
        tipsText.setTextColor(Color.WHITE);
        tipsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

    }


}
