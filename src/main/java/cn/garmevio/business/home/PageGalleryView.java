package cn.garmevio.business.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.garmevio.jane.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A row of thumbnails that scrolls sideways. A tap reports the item's index and its place and
 * size on the screen. While paused for a loading popup, taps are ignored.
 */
public class PageGalleryView extends HorizontalScrollView {

    public interface OnTouchWhichListener {
        void onTouchWhich(int which, float pointX, float pointY, float w, float h);
    }

    private LinearLayout row;
    private OnTouchWhichListener touchListener;
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    private View touchedItem;
    private boolean paused;

    public PageGalleryView(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnTouchListener(OnTouchWhichListener listener) {
        touchListener = listener;
    }

    /** Shows the images of keys 0, 1, 2 ... in order and scrolls to startIndex. */
    public void setPageData(Drawable background, HashMap<Integer, PageImageData> data, final int startIndex) {
        release();
        if (background != null) {
            setBackgroundDrawable(background);
        }
        int itemW = (int) (Utils.getScreenWidth() * 0.7f);
        int itemH = (int) (Utils.getScreenHeight() * 0.7f);
        int margin = (Utils.getScreenWidth() - itemW) / 2;
        for (int i = 0; data.containsKey(i); i++) {
            final int which = i;
            ImageView item = new ImageView(getContext());
            item.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Object image = data.get(i).getImage();
            if (image instanceof String) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile((String) image, opts);
                opts.inSampleSize = Math.max(1, Math.min(opts.outWidth / itemW, opts.outHeight / itemH));
                opts.inJustDecodeBounds = false;
                Bitmap bmp = BitmapFactory.decodeFile((String) image, opts);
                if (bmp != null) {
                    bitmaps.add(bmp);
                    item.setImageBitmap(bmp);
                }
            } else if (image instanceof Integer) {
                item.setImageResource((Integer) image);
            }
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (paused || touchListener == null) {
                        return;
                    }
                    touchedItem = v;
                    int[] loc = new int[2];
                    v.getLocationOnScreen(loc);
                    touchListener.onTouchWhich(which, loc[0], loc[1], v.getWidth(), v.getHeight());
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemW, itemH);
            lp.leftMargin = i == 0 ? margin : margin / 4;
            lp.rightMargin = data.containsKey(i + 1) ? 0 : margin;
            row.addView(item, lp);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (startIndex >= 0 && startIndex < row.getChildCount()) {
                    centerOn(row.getChildAt(startIndex));
                }
            }
        });
    }

    private void centerOn(View item) {
        smoothScrollTo(item.getLeft() + item.getWidth() / 2 - getWidth() / 2, 0);
    }

    /** Brings the tapped thumbnail to the middle and dims it while its template is opened. */
    public void onItemClicked() {
        if (touchedItem != null) {
            touchedItem.setAlpha(0.6f);
            centerOn(touchedItem);
        }
    }

    /** Undoes the dimming of onItemClicked. */
    public void resetState() {
        if (touchedItem != null) {
            touchedItem.setAlpha(1f);
            touchedItem = null;
        }
    }

    public void pauseForLoading() {
        paused = true;
    }

    public void resumeAfterLoading() {
        paused = false;
    }

    public void release() {
        row.removeAllViews();
        for (Bitmap bmp : bitmaps) {
            bmp.recycle();
        }
        bitmaps.clear();
        touchedItem = null;
    }
}
