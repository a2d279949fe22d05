/*
 * Wraps a RecyclerView item's root view and finds its children by id through findView, which
 * caches each lookup in a SparseArray for later calls. Each setter looks up one view, casts it to
 * the type it needs and applies one property. It then returns this so calls can be chained.
 * Instances come from the constructor, fromView or inflate2.
 */
package com.velrivex.ctrls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

public  class ViewHolder extends RecyclerView.ViewHolder {

    /**
     * Child views keyed by id; it holds only what findView has looked up so far.
     */
    private SparseArray<View> views;

    private View rootView;

    private Context context;

    public ViewHolder(Context context, View rootView) {
        super(rootView);
        this.context = context;
        this.rootView = rootView;
        this.views = new SparseArray<View>();
    }

    public static ViewHolder fromView(Context context, View rootView){
        return new ViewHolder(context ,rootView);
    }

    public static ViewHolder inflate2(Context context, ViewGroup parent, int layoutId) {
        // attachToRoot false lets the parent supply layout params without adding the view, since
        // RecyclerView adds item views itself.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(context, itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        // A missing id stores null, which get treats as a miss again, so such lookups repeat
        // findViewById on every call. Because of the unchecked cast, a wrong target type fails
        // with ClassCastException at the caller's assignment.
        View _view = views.get(viewId);
        if (_view == null) {
            _view = rootView.findViewById(viewId);
            views.put(viewId, _view);
        }
        return (T) _view;
    }

    public View getRootView() {
        return rootView;
    }

    public ViewHolder setText2(int viewId, String msg) {
        TextView view = (TextView) findView(viewId);
        view.setText(msg);
        return this;
    }

    public ViewHolder setImageResource2(int viewId, int srcId) {
        ImageView _view = (ImageView) findView(viewId);
        _view.setImageResource(srcId);
        return this;
    }

    public ViewHolder setImageBitmap2(int viewId, Bitmap bitmap) {
        ImageView _view = (ImageView) findView(viewId);
        _view.setImageBitmap(bitmap);
        return this;
    }

    public ViewHolder setImageDrawable2(int viewId, Drawable drawable) {
        ImageView _view = (ImageView) findView(viewId);
        _view.setImageDrawable(drawable);
        return this;
    }

    public ViewHolder setBackgroundColor2(int viewId, int color) {
        View _view = findView(viewId);
        _view.setBackgroundColor(color);
        return this;
    }

    public ViewHolder setBackgroundResource2(int viewId, int backgroundRes) {
        View _view = findView(viewId);
        _view.setBackgroundResource(backgroundRes);
        return this;
    }

    public ViewHolder setTextColor2(int viewId, int textColor) {
        TextView _view = (TextView)findView(viewId);
        _view.setTextColor(textColor);
        return this;
    }

    public ViewHolder setTextColorResource(int viewId, int textColorRes) {
        TextView _view = (TextView)findView(viewId);
        // getColor(int) resolves the color from the context's resources without applying the
        // theme.
        _view.setTextColor(context.getResources().getColor(textColorRes));
        return this;
    }

    @SuppressLint("NewApi")
    public ViewHolder setAlpha2(int viewId, float value) {
        // Before API 11 there is no setAlpha, so a zero-length AlphaAnimation with fillAfter holds
        // the alpha on screen.
        if (Build.VERSION.SDK_INT >= 11) {
            findView(viewId).setAlpha(value);
        } else {
            AlphaAnimation alpha = new AlphaAnimation(value, value);
            alpha.setDuration(0);
            alpha.setFillAfter(true);
            findView(viewId).startAnimation(alpha);
        }
        return this;
    }

    public ViewHolder setVisible(int viewId, boolean visible) {
        View view = findView(viewId);
        // false gives GONE rather than INVISIBLE, so the view also gives up its layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHolder linkify(int viewId) {
        TextView view = findView(viewId);
        // Scans the current text once for all link kinds and makes them clickable; text set later
        // is not scanned.
        Linkify.addLinks(view, Linkify.ALL);
        return this;
    }

    public ViewHolder setTypeface(Typeface typeface, int... viewIds) {
        for (int viewId : viewIds) {
            TextView view = findView(viewId);
            view.setTypeface(typeface);
            // The OR keeps the existing paint flags and adds subpixel text positioning.
            view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
        return this;
    }

    public ViewHolder setProgress4(int viewId, int progress) {
        ProgressBar view = findView(viewId);
        view.setProgress(progress);
        return this;
    }

    public ViewHolder setProgressWithMax(int viewId, int progress, int max) {
        ProgressBar view = findView(viewId);
        // Max is set before progress because ProgressBar clamps progress to the current max. With
        // an old max of 100, a new max of 200 and progress 150, the reverse order would leave
        // progress at 100.
        view.setMax(max);
        view.setProgress(progress);
        return this;
    }

    public ViewHolder setMax2(int viewId, int max) {
        ProgressBar view = findView(viewId);
        view.setMax(max);
        return this;
    }

    public ViewHolder setRating2(int viewId, float rating) {
        RatingBar view = findView(viewId);
        view.setRating(rating);
        return this;
    }

    public ViewHolder setRatingWithMax(int viewId, float rating, int max) {
        RatingBar view = findView(viewId);
        // Same order as setProgressWithMax, so the rating is not limited by the old max.
        view.setMax(max);
        view.setRating(rating);
        return this;
    }

    public ViewHolder setTag2(int viewId, Object tag) {
        View view = findView(viewId);
        view.setTag(tag);
        return this;
    }

    public ViewHolder setKeyedTag(int viewId, int key, Object tag) {
        View view = findView(viewId);
        // View.setTag(int, Object) throws IllegalArgumentException for keys that are not resource
        // ids.
        view.setTag(key, tag);
        return this;
    }

    public ViewHolder setChecked2(int viewId, boolean checked) {
        // A view that does not implement Checkable throws ClassCastException here.
        Checkable view = (Checkable) findView(viewId);
        view.setChecked(checked);
        return this;
    }

    public ViewHolder setOnClickListener2(int viewId, View.OnClickListener listener) {
        View view = findView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    public ViewHolder setOnTouchListener2(int viewId, View.OnTouchListener listener) {
        View view = findView(viewId);
        view.setOnTouchListener(listener);
        return this;
    }

    public ViewHolder setOnLongClickListener2(int viewId, View.OnLongClickListener listener) {
        View view = findView(viewId);
        view.setOnLongClickListener(listener);
        return this;
    }

}
