/*
 * Shows a horizontal, full-size carousel of images cropped from drawable resources, with a row of
 * dots and automatic advancing. Both the RecyclerView adapter and the dot row read the bitmaps
 * list; currentPosition tracks the shown item and dotPosition the highlighted dot. A handler
 * runnable advances one image every scrollInterval and wraps to the first. This layout intercepts
 * every touch and turns a horizontal drag past 50 scaled dp into a single step back or forward.
 * Touching pauses auto-scrolling and lifting the finger restarts it; release cancels pending steps
 * and drops the data.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.communitylib.R;

import com.velrivex.utils.Utils;

import java.util.ArrayList;

public class GalleryView extends RelativeLayout
{
	/**
	 * Width that decoded images are cropped to. init sets it from Utils.shortSide; if that value
	 * is not positive, the first decoded image's own width is used.
	 */
	int imageWidth;

	RecyclerView recyclerView;
	RecyclerAdapter adapter;
	LinearLayout dotLayout;
	ScrollSpeedLinearLayoutManger layoutManager;
	Handler handler = new Handler();
	ArrayList<Bitmap> bitmaps = new ArrayList<>();
	/**
	 * Index of the shown item. Touch steps and the auto-scroll task change it before scrolling.
	 */
	int currentPosition = 0;
	ArrayList<View> dots = new ArrayList<>();

	/**
	 * Advances one item and reschedules itself. With 3 images at position 2, the position becomes
	 * 3, which wraps to 0, so the carousel scrolls back to the first image.
	 */
	Runnable autoScrollTask = new Runnable() {
		@Override
		public void run() {
			currentPosition++;
			if(currentPosition >= bitmaps.size()){
				currentPosition = 0;
			}
			recyclerView.smoothScrollToPosition(currentPosition);
			handler.postDelayed(autoScrollTask,scrollInterval);
			updateDots();
		}
	};

	int touchStartX;
	/**
	 * True from ACTION_DOWN until one step is taken, so a single drag moves at most one item.
	 */
	boolean dragging = false;
	/**
	 * Milliseconds between automatic steps, and also the delay before auto-scrolling resumes after
	 * a touch.
	 */
	int scrollInterval = 3000;

	private OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			int x = (int) event.getX();


			if(action == MotionEvent.ACTION_DOWN){
				// Stops auto-scrolling while the finger is down.
				handler.removeCallbacks(autoScrollTask);
				dragging = true;
				touchStartX = x;
			}
			else if(action == MotionEvent.ACTION_MOVE){
				if (dragging) {
					// A positive length is a rightward drag, which goes back; a negative length
					// goes forward. The threshold is Utils.scaleDp(50) in either direction.
					int length = x - touchStartX;
					if (length > Utils.scaleDp(50)) {
						currentPosition--;
						scrollToPrevious(currentPosition);
						dragging = false;
					}
					else if (length < -Utils.scaleDp(50)) {
						currentPosition++;
						scrollToNext(currentPosition);
						dragging = false;
					}
				}
			}
			else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
				// Restarts the auto-scroll countdown from a full interval once the gesture ends.
				handler.postDelayed(autoScrollTask,scrollInterval);
			}

			// Returning true keeps the rest of the gesture coming to this listener.
			return true;
		}
	};

	/**
	 * Index of the dot currently drawn as lit. updateDots grays that dot before lighting the new
	 * one.
	 */
	int dotPosition = 0;
	public GalleryView(Context context)
	{
		super(context);
		init();
	}

	public GalleryView(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		init();
	}

	private void init()
	{
		setOnTouchListener(touchListener);

		setBackgroundColor(0xfff0f0f0);

		recyclerView = new RecyclerView(getContext());

		layoutManager = new ScrollSpeedLinearLayoutManger(getContext());
		layoutManager.setFastScrollSpeed();
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);

		adapter = new RecyclerAdapter();
		recyclerView.setAdapter(adapter);

		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);

		addView(recyclerView,rl);

		rl = new RelativeLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		rl.addRule(ALIGN_PARENT_BOTTOM);

		rl.bottomMargin = Utils.scaleWidthPx(256);

		dotLayout = new LinearLayout(getContext());
		dotLayout.setOrientation(LinearLayout.HORIZONTAL);
		dotLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		addView(dotLayout,rl);

		imageWidth = Utils.shortSide;

		// The first automatic step comes after 5 seconds; later steps use scrollInterval.
		handler.postDelayed(autoScrollTask, 5000);
	}

	/**
	 * Decodes and crops each resource in order, appends it to bitmaps, then builds the dot row.
	 */
	public void setImageRes(ArrayList<Integer> rds){
		for(int i = 0; i < rds.size(); i ++)
		{
			bitmaps.add(loadBitmap(rds.get(i)));
		}

		addDots();
	}


	/**
	 * Cuts the status bar height off the top. On screens that Utils.isTallScreen does not report
	 * as tall, it also cuts the navigation bar height off the bottom. The width is imageWidth,
	 * capped at the image's own width. Example: a 1080 by 1920 image with a 60 px status bar and a
	 * 120 px navigation bar becomes a 1080 by 1740 crop starting at y 60 on a non-tall screen, or
	 * 1080 by 1860 on a tall one.
	 */
	private Bitmap loadBitmap(int rd){
		Bitmap origin = BitmapFactory.decodeResource(getResources(), rd);
		if (imageWidth <= 0) {
			imageWidth =  origin.getWidth();
		}

		if(!Utils.isTallScreen()){
			return Bitmap.createBitmap(origin,0,Utils.getStatusBarHeight(getContext()),imageWidth > origin.getWidth() ? origin.getWidth() : imageWidth,origin.getHeight() - (Utils.getStatusBarHeight(getContext()) + Utils.getNavigationBarHeight(getContext())));
		}
		else {
			return Bitmap.createBitmap(origin,0,Utils.getStatusBarHeight(getContext()),imageWidth > origin.getWidth() ? origin.getWidth() : imageWidth,origin.getHeight() - Utils.getStatusBarHeight(getContext()));
		}
	}

	public void setDotVisible(boolean visible)
	{
		if(visible){
			dotLayout.setVisibility(View.VISIBLE);
		}
		else{
			dotLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Adds one dot per bitmap, each 10 by 10 scaled pixels and 10 apart, with the first lit and
	 * the rest gray. A gallery of exactly one image gets a dot with no background, so no indicator
	 * shows.
	 */
	private void addDots()
	{
		for(int i = 0; i < bitmaps.size(); i ++)
		{
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(Utils.scaleWidthPx(10),Utils.scaleWidthPx(10));
			if (i > 0) {
				ll.leftMargin = Utils.scaleWidthPx(10);
			}

			View dot = new View(getContext());
			if(i == 0){
				dot.setBackgroundDrawable(getResources().getDrawable(R.drawable.intro_page_dot_light));
			}
			else {
				dot.setBackgroundDrawable(getResources().getDrawable(R.drawable.intro_page_dot_gray));
			}

			if (bitmaps.size() == 1) {
				dot.setBackgroundDrawable(null);
			}
			dotLayout.addView(dot,ll);
			dots.add(dot);
		}
	}

	/**
	 * Always intercepts, so child views get no touch events and every gesture goes to
	 * touchListener.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	/**
	 * Clamps at the first item: a step below 0 resets currentPosition to 0 without scrolling or
	 * changing the dots.
	 */
	private void scrollToPrevious(int position)
	{
		if(position < 0){
			currentPosition = 0;
		}
		else {
			recyclerView.smoothScrollToPosition(position);
			updateDots();
		}
	}

	/**
	 * Clamps at the last item: a step past the end resets currentPosition to the last index
	 * without scrolling.
	 */
	private void scrollToNext(int position)
	{
		if (position >= bitmaps.size())
		{
			currentPosition = bitmaps.size() - 1;
		}
		else {
			recyclerView.smoothScrollToPosition(position);
			updateDots();
		}
	}

	/**
	 * Returns early when there are no dots, as before setImageRes has run. Otherwise it moves the
	 * highlight from dotPosition to currentPosition.
	 */
	private void updateDots()
	{
		if (dots.isEmpty()) {
			return;
		}
		dots.get(dotPosition).setBackgroundResource(R.drawable.intro_page_dot_gray);
		dots.get(currentPosition).setBackgroundResource(R.drawable.intro_page_dot_light);

		dotPosition = currentPosition;
	}

	/**
	 * Cancels auto-scrolling by removing every pending callback on the handler, then drops the
	 * bitmaps and view references. The scrolling and dot methods dereference these fields, so
	 * nothing else should be called afterwards.
	 */
	public void release(){
		bitmaps.clear();
		handler.removeCallbacksAndMessages(null);
		if(recyclerView != null){
			recyclerView.removeAllViews();
		}
		recyclerView = null;
		adapter = null;
		dotLayout = null;
		dots = null;
	}

	/**
	 * Supplies one full-size, center-cropped ImageView per bitmap.
	 */
	class RecyclerAdapter extends RecyclerView.Adapter
	{
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			bindItem((MyViewHolder)holder,position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			return createItem(parent,viewType);
		}

		public MyViewHolder createItem(ViewGroup parent,int viewType){
			ImageView imageView = new ImageView(getContext());
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			imageView.setLayoutParams(lp);

			return new MyViewHolder(imageView);
		}

		public void bindItem(MyViewHolder holder,int position){
			// getItemCount equals bitmaps.size(), so the modulo leaves every valid position
			// unchanged.
			holder.imageView.setImageBitmap(bitmaps.get(position % bitmaps.size()));
		}

		@Override
		public int getItemCount()
		{
			return bitmaps.size();
		}

		public class MyViewHolder extends RecyclerView.ViewHolder{
			ImageView imageView;
			public MyViewHolder(View itemView)
			{
				super(itemView);
				imageView = (ImageView)itemView;
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
		}
	}

	/**
	 * LinearLayoutManager whose smooth scrolls take a per-pixel time set by scrollSpeed.
	 */
	class ScrollSpeedLinearLayoutManger extends LinearLayoutManager{

		private Context context;
		// 控制速度的变量
		private float scrollSpeed = 0.03f;


		public ScrollSpeedLinearLayoutManger(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
			LinearSmoothScroller smoothScroller =
					new LinearSmoothScroller(recyclerView.getContext()) {
						@Override
						public PointF computeScrollVectorForPosition(int targetPosition) {
							// Delegates to this layout manager for the direction, so the scroller
							// knows which way the target lies.
							return ScrollSpeedLinearLayoutManger.this.computeScrollVectorForPosition(targetPosition);
						}

						//This returns the milliseconds it takes to
						//scroll one pixel.
						@Override
						protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
							// After setFastScrollSpeed this is density * 0.15 / density = 0.15 ms
							// per pixel on any screen, so a 1080 pixel step takes about 162 ms.
							// The initial value of 0.03 instead shrinks on denser screens.
							return scrollSpeed / displayMetrics.density;
						}

					};

			smoothScroller.setTargetPosition(position);
			startSmoothScroll(smoothScroller);
		}

		/**
		 * Both setters multiply by density so that calculateSpeedPerPixel cancels it out. This one
		 * yields 0.15 ms per pixel, and setNormalScrollSpeed yields 0.03 ms.
		 */
		public void setFastScrollSpeed()
		{
			scrollSpeed = context.getResources().getDisplayMetrics().density * 0.15f;
		}

		public void setNormalScrollSpeed(){
			scrollSpeed = context.getResources().getDisplayMetrics().density * 0.03f;

		}
	}
}
