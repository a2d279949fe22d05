package cn.garmevio.clipImagePage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.puzzle.RotationImg;

/**
 * Cuts a square portrait out of a photo: the photo lies in a ClipView over a screenshot of the
 * page below; the user moves and zooms it under the frame. OK hands the framed part to the
 * callback and closes the page with the picker below it, Cancel or Back only close the page.
 */
public class ClipPage extends FrameLayout implements IPage {

    public interface clipCallBack {
        void onClip(Bitmap bitmap);
    }

    private final ImageView background;
    private final ClipView clipView;
    private clipCallBack callback;

    public ClipPage(Context context) {
        super(context);
        background = new ImageView(context);
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(background, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        clipView = new ClipView(context);
        addView(clipView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(0xcc000000);
        Button cancel = new Button(context);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        Button ok = new Button(context);
        ok.setText(R.string.ensure);
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap clipped = clipView.getClipBitmap();
                clipCallBack clipCallback = callback;
                // The picker below closes with this page, as after a replaced picture.
                MainActivity.getInstance().clearAllPages();
                if (clipCallback != null && clipped != null) {
                    clipCallback.onClip(clipped);
                }
            }
        });
        LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        bar.addView(cancel, half);
        bar.addView(ok, new LinearLayout.LayoutParams(half));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setBackgroundColor(Color.BLACK);
        setClickable(true);
    }

    /** bg is shown behind the photo; img is the photo to cut from; callback gets the cut. */
    public void setEffect(Bitmap bg, RotationImg img, clipCallBack callback) {
        background.setImageBitmap(bg);
        if (img != null) {
            clipView.setImage(img.pic);
        }
        this.callback = callback;
    }

    private void close() {
        MainActivity.getInstance().closeOverlay(this);
    }

    @Override
    public void onRestore() {
    }

    @Override
    public void onClose() {
        callback = null;
    }

    @Override
    public boolean handleBack() {
        close();
        return true;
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
