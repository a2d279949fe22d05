package cn.garmevio.jane.pagepuzzle.video.cutphoto;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

/**
 * A picture thumbnail of the cut list, framed when selected.
 */
public class CutPhotoItem extends ImageView {

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean framed;

    public CutPhotoItem(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(6);
        framePaint.setColor(Color.rgb(0xFF, 0x8A, 0x00));
    }

    public void setFramed(boolean framed) {
        this.framed = framed;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (framed) {
            canvas.drawRect(3, 3, getWidth() - 3, getHeight() - 3, framePaint);
        }
    }
}
