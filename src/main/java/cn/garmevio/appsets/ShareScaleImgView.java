/*
 * Draws one bitmap scaled to the view's width while keeping its aspect ratio, and measures its own
 * height to match. Both setters request layout, because a new bitmap changes the measured height.
 */
package cn.garmevio.appsets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cn.garmevio.apiManage.utils.log.PLog;

public class ShareScaleImgView extends View {

    private Bitmap bitmap;

	public ShareScaleImgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ShareScaleImgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShareScaleImgView(Context context) {
		super(context);
	}

    public void setImageBitmap(Bitmap bm) {
        PLog.debug("setImageBitmap");
        bitmap = bm;
        requestLayout();
        // postInvalidate lets this setter be called from any thread.
        postInvalidate();
    }

    public void setImageResource(int resid) {
        // Decodes the resource synchronously on the calling thread.
        bitmap = BitmapFactory.decodeResource(getResources(), resid);
        requestLayout();
    }
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(bitmap == null) {
			super.onDraw(canvas);
		}
		else {
			int vw = getWidth();
			// Integer math truncates the height. For example, a 720-pixel view showing a 640×320
			// bitmap draws 720×360.
			int vh = vw*bitmap.getHeight()/bitmap.getWidth();

			// Enables anti-aliasing and bitmap filtering so the scaled image is smoothed.
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			
			canvas.drawBitmap(bitmap, 
					new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), 
					new Rect(0, 0, vw, vh),
					null);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	if(bitmap == null) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	else {
		// For example, with a 1080 spec width and 20 + 20 horizontal padding, w is 1040. A 520×130
		// bitmap then gives h = 260. Padding is added back whenever it exceeds the suggested
		// minimum, so w returns to 1080.
		int w = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int h = w*bitmap.getHeight()/bitmap.getWidth();
		
		// suggested minimum width / height
		int pleft = getSuggestedMinimumWidth();
	    int pright = getSuggestedMinimumHeight();
        int dleft = this.getPaddingLeft();
        int dright = this.getPaddingRight();
        int dtop = this.getPaddingTop();
        int dbottom = this.getPaddingBottom();
        
        if (dleft + w + dright > pleft) {
        	w += dleft + dright;
        }
        if (dtop + h + dbottom > pright) {
        	h += dtop + dbottom;
        }
        
		setMeasuredDimension(w, h);
	}
	}
}
