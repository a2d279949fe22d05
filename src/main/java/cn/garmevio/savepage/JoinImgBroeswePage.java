/*
 * Shows a picture from a file as a full-width, vertically scrollable preview and dismisses it on a
 * tap. The path-and-ratio constructor decodes the file and scales it to the screen width. It then
 * builds a frame holding a centred ScrollView, which contains a JoinVolutionView of the scaled
 * size. A tap on that view recycles the view's buffer and the scaled bitmap, then asks
 * MainActivity to hide its overlay. The page lifecycle callbacks do nothing and report every event
 * as unhandled.
 */
package cn.garmevio.savepage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.util.BitmapFactoryUtils;
import cn.garmevio.jane.util.JaneBitmapFactory;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.IPage;

public class JoinImgBroeswePage  extends RelativeLayout implements IPage{
    private int           viewWidth  = -1;
    private int           viewHeight = -1;
    private String        picPath;
    private float         ratio;
    private JoinVolutionView volutionView;
    private Bitmap           bgBitmap;
    private ScrollView       scrollView;

    /**
     * The XML constructors only set the software layer type; with no path, no bitmap is loaded and
     * no child views are built.
     */
    public JoinImgBroeswePage(Context context,AttributeSet attrs)
    {
        super(context, attrs);
        Utils.setLayerType(this, "LAYER_TYPE_SOFTWARE");
    }

    public JoinImgBroeswePage(Context context,AttributeSet attrs,int defStyle)
    {
        super(context, attrs, defStyle);
        Utils.setLayerType(this, "LAYER_TYPE_SOFTWARE");
    }

    public JoinImgBroeswePage(Context context,String path,float ratio)
    {
        super(context);
        Utils.setLayerType(this, "LAYER_TYPE_SOFTWARE");
        picPath = path;
        this.ratio = ratio;
        // Order matters: buildLayout sizes the scroll content from viewWidth and viewHeight, which
        // loadScaledBitmap sets.
        loadScaledBitmap();
        buildLayout();
    }

    /**
     * Decodes the file as RGB_565, then scales it so its width equals the screen width and its
     * height keeps the file's aspect. Example: a 2000x3000 file on a 1080-wide screen gives s =
     * 0.54 and viewHeight = 1080*3000/2000 = 1620. The full-size decode is recycled once the
     * scaled copy exists, so only bgBitmap remains.
     */
    private void loadScaledBitmap() {
        Bitmap dst = JaneBitmapFactory.decodeFileWithConfig(picPath, Bitmap.Config.RGB_565);
        int os_w = dst.getWidth();
        int os_h = dst.getHeight();
        this.viewWidth = Utils.getScreenWidth();
        // Multiplying before dividing means integer division truncates only once.
        this.viewHeight = viewWidth * os_h / os_w;
        float s = (float)viewWidth / (float)os_w;
        Matrix matrix = new Matrix();
        matrix.setScale(s, s);
        this.bgBitmap = BitmapFactoryUtils.createScaledBitmap(dst, s, matrix, Bitmap.Config.RGB_565);
        dst.recycle();
    }

    private void buildLayout() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        FrameLayout bg = new FrameLayout(getContext());
        bg.setLayoutParams(layoutParams);
        this.addView(bg);

        // Wrap-content with centre gravity centres the scroll view in the frame, so an image
        // shorter than the screen sits in the middle while a taller one scrolls.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        scrollView = new ScrollView(getContext());
        scrollView.setFadingEdgeLength(0);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        bg.addView(scrollView, params);

        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(viewWidth, viewHeight);
        this.volutionView = new JoinVolutionView(getContext(), viewWidth, viewHeight);
        scrollView.addView(this.volutionView, layoutParams1);
        volutionView.setShapeBitmap(null, bgBitmap);
        // The buffer must exist before requestRedraw, because onDraw renders only when the buffer
        // is non-null.
        volutionView.createBuffer();
        volutionView.requestRedraw();

        volutionView.setOnTouchListener(new View.OnTouchListener() {
            private float downX = -1f;
            private float downY = -1f;
            private float upX = -1f;
            private float upY = -1f;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    // Adding the scroll offset puts both points in content coordinates, so
                    // scrolling between press and release counts as movement.
                    downY = (float)scrollView.getScrollY() + event.getY();
                }
                if(event.getAction() == MotionEvent.ACTION_MOVE){
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    upX = event.getX();
                    upY = (float)scrollView.getScrollY() + event.getY();
                    // A tap is a release within 10 px of the press on both axes; anything larger
                    // is treated as a drag or scroll and ignored.
                    if((Math.abs(upX - downX) < 10) && (Math.abs(upY - downY) < 10)){
                        // The buffer goes first: with it null, onDraw draws nothing, so the view
                        // never touches bgBitmap after it is recycled below. createBuffer must not
                        // run again afterwards, since rendering would reach the recycled bitmap
                        // through the shape.
                        volutionView.recycleBuffer();
                        if(bgBitmap != null && !bgBitmap.isRecycled()){
                            bgBitmap.recycle();
                            bgBitmap = null;
                            PLog.d("AZ","bgBmp.isRecycled()");
                        }

                        MainActivity.instance.hideOverlay();
                    }
                }
                // Returning false lets the event reach JoinVolutionView.onTouchEvent, which
                // returns true; that keeps the gesture on this view so the later ACTION_UP arrives
                // here.
                return false;
            }
        });
    }

    /**
     * The lifecycle hooks do nothing; the bitmaps are freed only by the tap handler.
     */
    @Override
    public void onRestore() {

    }

    @Override
    public void onClose() {

    }

    @Override
    public boolean handleBack() {
        return false;
    }

    @Override
    public boolean onActivityStarted() {
        return false;
    }

    @Override
    public boolean onActivityResumed() {
        return false;
    }

    @Override
    public boolean onActivityPaused() {
        return false;
    }

    @Override
    public boolean onActivityStopped() {
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
        return false;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}
