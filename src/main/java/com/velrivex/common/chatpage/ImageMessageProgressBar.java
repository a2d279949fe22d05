/*
 * Shows a ring-shaped progress indicator for an image message. The indicator is a FrameLayout that
 * holds one inner view, and that view hands all drawing to a helper object. setProgress passes
 * current and maximum values through the inner view to the helper, which turns them into an arc
 * angle and asks for a redraw. At measure time the inner view sizes itself and gives its width to
 * the helper, which derives the ring radius from it. When the helper holds text, it draws only
 * that text and no ring.
 */
package com.velrivex.common.chatpage;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.velrivex.utils.Utils;

/**
 * 图片消息的环形进度条
 */
public class ImageMessageProgressBar extends FrameLayout {
	/**
	 * Set by initView, which every constructor calls, so it is non-null once construction has
	 * finished.
	 */
	private AnnulusProgressView progressView;

	public ImageMessageProgressBar(Context context) {
		super(context);
		initView(context);
	}
	
	public ImageMessageProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public ImageMessageProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}
	
    /**
     * The four-argument FrameLayout constructor exists only from Lollipop onward, so this overload
     * can only be used on those releases.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ImageMessageProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {        
    	super(context, attrs, defStyleAttr, defStyleRes);
    	initView(context);
    }

    /**
     * The ring view is added at wrap_content, so its size comes from its own onMeasure default of
     * 70 scaled px unless the parent imposes an exact size.
     */
    public void initView(Context cxt) {
		progressView = new AnnulusProgressView(cxt);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(progressView, lp);
    }

    /**
     * Set progress
     */
    public void setProgress(int currProgress, int maxProgress) {
    	// The raw pair is passed on unchanged; the drawer does the conversion to an angle, so 25
    	// of 100 becomes a 90-degree arc.
    	if(progressView != null) {
			progressView.setProgress2(currProgress, maxProgress);
    	}
    }
    
	/**
	 * Measures itself, gives the measured width to the drawer as its radius, and draws around its
	 * own centre.
	 */
	private class AnnulusProgressView extends View {
		private ProgressDrawer drawer;
		
		public AnnulusProgressView(Context context) {
			super(context);
			initDrawer();
		}
		
		public AnnulusProgressView(Context context, AttributeSet attrs) {
			super(context, attrs);
			initDrawer();
		}
		
		public AnnulusProgressView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initDrawer();
		}
		
		/**
		 * postInvalidate queues the redraw onto the UI thread, so it is valid even when called off
		 * that thread.
		 */
		public void initDrawer() {
			drawer = new ProgressDrawer();
			postInvalidate();
		}
		
		/**
		 * The drawer stores the new angle first and a redraw is queued after it, so the next
		 * onDraw shows the new value.
		 */
		public void setProgress2(int currentProgress, int maxProgress) {
			if(drawer != null) {
				drawer.setProgress3(currentProgress, maxProgress);
				postInvalidate();
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			int viewW, viewH;
			viewW = getWidth();
			viewH = getHeight();
			// The centre comes from the current size, but the radius was fixed in onMeasure from
			// the width only, so a view taller than it is wide keeps a width-based ring.
			drawer.draw(canvas, viewW/2, viewH/2);
		}
		
	    @Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	        int widthSize = measureWidth(widthMeasureSpec);
	        int heightSize = measureHeight(heightMeasureSpec);
	        
	        if(drawer != null) {
	        	// Example with raw numbers: a width of 100 and a stroke of 6 give a radius of (100
	        	// - 12) / 2 = 44.
	        	drawer.setRadius(widthSize);
	        }
	        setMeasuredDimension(widthSize, heightSize);
	    }
	    
	    /**
	     * EXACTLY takes the given size. AT_MOST takes the default of 70 scaled px plus horizontal
	     * padding, capped at the given size. UNSPECIFIED takes the default uncapped.
	     */
	    private int measureWidth(int measureSpec) {
	        int specMode = MeasureSpec.getMode(measureSpec);
	        int specSize = MeasureSpec.getSize(measureSpec);
	        int result = 0;
	        
	        if(specMode != MeasureSpec.EXACTLY) {
	            result = Utils.scaleWidthPx(70) + getPaddingLeft() + getPaddingRight();
	            if (specMode == MeasureSpec.AT_MOST) {
	                result = Math.min(result, specSize);
	            }
	        }else {
	            result = specSize;
	        }
	        return result;
	    }

	    /**
	     * Follows the same rules as measureWidth, but adds top and bottom padding to the default.
	     */
	    private int measureHeight(int measureSpec) {
	        int specMode = MeasureSpec.getMode(measureSpec);
	        int specSize = MeasureSpec.getSize(measureSpec);
	        int result = 0;
	        
	        if(specMode != MeasureSpec.EXACTLY){
	            result = Utils.scaleWidthPx(70) + getPaddingTop() + getPaddingBottom();
	            if (specMode == MeasureSpec.AT_MOST) {
	                result = Math.min(result, specSize);
	            }
	        }else {
	            result = specSize;
	        }
	        return result;
	    }
	}
	
	/**
	 * Holds the colours, sizes, current angle and optional text, and paints either the text or the
	 * ring at a centre it is given.
	 */
	private class ProgressDrawer {
		/**
		 * Starts at 1 degree, so a thin sliver is visible before any progress is set.
		 */
		private float sweepAngle = 1;
		private int backgroundColor = 0xFF444444;
		private int progressColor = 0xFFFFFFFF;
		private int textColor = 0xFFFFFFFF;
		private String text;
		private float textSize = Utils.scaleWidthPx(25);
		private float strokeWidth = Utils.scaleWidthPx(6);
		/**
		 * This default is replaced by setRadius at every measure pass.
		 */
		private float radius = Utils.scaleWidthPx(45);
		
		public void setRadius(int width) {
			// A stroke straddles its path, so the ring's outer edge ends at radius +
			// strokeWidth/2, which is half a stroke inside the view's edge.
			radius = (width-2*strokeWidth)/2;
		}
		
		public void draw(Canvas canvas, int centerX, int centerY) {
			// A non-null text replaces the whole ring. Its baseline sits 20 scaled px below the
			// ring's bottom, and it starts at the ring's left edge.
			if (text != null) {
				Paint textPaint = new Paint();
				textPaint.setAntiAlias(true);
				textPaint.setColor(textColor);
				textPaint.setTextSize(textSize);
				canvas.drawText(text, centerX-radius, centerY+radius+Utils.scaleWidthPx(20), textPaint);
			}else {
				// draw background
				Paint paint = new Paint();
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(strokeWidth);
				paint.setAntiAlias(true);
				paint.setColor(backgroundColor);
				canvas.drawCircle(centerX, centerY, radius, paint);
				
				// draw progress
				paint.setColor(progressColor);
				float right, bottom;
				right = centerX+radius;
				bottom = centerY+radius;
				RectF rect = new RectF(centerX-radius, centerY-radius, right, bottom);
				// In Android arcs, 180 degrees is the 9 o'clock point and the sweep runs
				// clockwise, so progress grows from the left over the top.
				canvas.drawArc(rect, 180, sweepAngle, false, paint);
			}
		}
		
		public void setProgress3(float curProgress, float maxProgress) {
			// The fraction is computed in float and truncated to whole degrees: 1 of 7 gives
			// 51.43, stored as 51. A maximum of 0 gives Infinity, which casts to
			// Integer.MAX_VALUE, or NaN when the current value is also 0, which casts to 0.
			sweepAngle = (int)(360*curProgress/maxProgress);
		}
		
		public void setText(String text) {
			this.text = text;
		}
	}
}
