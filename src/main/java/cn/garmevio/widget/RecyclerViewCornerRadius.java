/*
 * Clips a RecyclerView's decoration drawing to a rounded rectangle. The constructor waits for the
 * first global layout to learn the view's size, builds the path once, then removes its listener.
 * The radii therefore need to be set before that first layout. onDraw relies on bounds and
 * clipPath having been built by then.
 */
package cn.garmevio.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

public class RecyclerViewCornerRadius extends RecyclerView.ItemDecoration {
    public static final String TAG = "RecyclerViewCornerRadius";
    private int radiusTopLeft = 0;
    private int radiusTopRight = 0;
    private int radiusBottomRight = 0;
    private int radiusBottomLeft = 0;

    private Path clipPath;
    private RectF bounds;

    public RecyclerViewCornerRadius(RecyclerView recyclerView) {
        ViewTreeObserver vto = recyclerView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bounds = new RectF(0, 0, recyclerView.getMeasuredWidth(), recyclerView.getMeasuredHeight());
                clipPath = new Path();
                clipPath.reset();

                // The array holds an x,y radius pair per corner, clockwise from top-left; equal
                // pairs give circular corners.
                clipPath.addRoundRect(bounds, new float[]{
                        radiusTopLeft, radiusTopLeft,
                        radiusTopRight, radiusTopRight,
                        radiusBottomRight, radiusBottomRight,
                        radiusBottomLeft, radiusBottomLeft},
                        Path.Direction.CCW);

                // Removing the listener means later size changes do not rebuild the path.
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

    }

    public void setCornerRadius(int radius) {
        this.radiusTopLeft = radius;
        this.radiusTopRight = radius;
        this.radiusBottomRight = radius;
        this.radiusBottomLeft = radius;
    }


    public void setCornerRadii(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        this.radiusTopLeft = topLeft;
        this.radiusTopRight = topRight;
        this.radiusBottomRight = bottomRight;
        this.radiusBottomLeft = bottomLeft;
    }


    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Adds anti-aliasing and bitmap filtering to the paints drawn through this canvas, which
        // smooths the curved clip edge.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));

        canvas.clipRect(bounds);
        canvas.clipPath(clipPath);
    }
}
