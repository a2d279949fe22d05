/*
 * Animates grid cells sliding one slot along the grid, then rebinds the adapter so the grid
 * redraws from its data. animatePrecedingItems moves each visible cell after startPosition forward
 * into the next cell's place. animateFollowingItems moves each visible cell after startPosition
 * back into the previous cell's place. Both chain per-cell translation sets so cells move one at a
 * time, keep animationIdle false while the chain runs, and call resetAdapter when it ends.
 */
package cn.garmevio.gridview.impl;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.GridView;
import android.widget.ListAdapter;

import cn.garmevio.gridview.AnimGridBaseAdapter;
import cn.garmevio.pageModelList.ImageAdapter;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.LinkedList;
import java.util.List;

public class AnimGridView extends GridView {
	
	/**
	 * Refreshed from getNumColumns at the start of each animate method, then used with position
	 * modulo to find first- and last-column cells.
	 */
	private int columnCount;
	/**
	 * False while a chained animation runs and true once it ends; as a field default it is also
	 * false before any animation has run.
	 */
	boolean animationIdle;
	private ImageAdapter adapter;
	
	/**
	 * Moves the view's translation from x1 to x2 and from y1 to y2, relative to its laid-out spot;
	 * callers always start at 0, so each cell ends offset by the second value.
	 */
	private AnimatorSet createTranslateSet(View view, float x1, float x2, float y1, float y2) {
		ObjectAnimator animX = ObjectAnimator.ofFloat(view, "translationX", x1, x2);
		ObjectAnimator animY = ObjectAnimator.ofFloat(view, "translationY", y1, y2);
		AnimatorSet animSet = new AnimatorSet();
		animSet.playTogether(animX, animY);
		return animSet;
	}
	
	/**
	 * Needs setAdapter to have run first, since it uses the stored adapter; re-setting it makes
	 * the grid lay the cells out again from current data.
	 */
	final void resetAdapter() {
		setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	final void animatePrecedingItems(int startPosition) {
		columnCount = getNumColumns();
		List<Animator> animList = new LinkedList<Animator>();
		View lastView = null;
		
		// Walks down from the last visible position, so the first animator in the list belongs to
		// the last visible cell; positions off screen get null from getChildAt and are skipped.
		for (int i = getLastVisiblePosition(); i > startPosition; i--) {
			final View view = getChildAt(i - getFirstVisiblePosition());
			if (view == null) {
				continue;
			}
			
			if (i != startPosition) {
				// A last-column cell moves to where the next cell sits, at the start of the next
				// row; with 3 columns, position 5 moves by about minus two widths and down one
				// height. With no next visible cell it moves one width left and one height down.
				if ((i + 1) % columnCount == 0) {
					float startX = -view.getWidth();
					float startY = view.getHeight();
					
					if (lastView != null) {
						startX = lastView.getLeft() - view.getLeft();
						startY = lastView.getTop() - view.getTop();
					}
					animList.add(createTranslateSet(view, 0, startX, 0, startY));
				} else {
					// Other columns move right into the next cell's place by the right-edge
					// difference, or by one width when there is no next visible cell.
					float startX = view.getWidth();
					if (lastView != null) {
						startX = lastView.getRight() - view.getRight();
					}
					animList.add(createTranslateSet(view, 0, startX, 0, 0));
				}
			}
			// Carries the cell just handled, which is the next-higher position.
			lastView = view;
		}
		
		// chain the item animations so they run one after another
		AnimatorSet set = new AnimatorSet();
		// before() links each animator to the one after it, so they play in list order; a single
		// animator needs its own play call.
		for (int i = 0; i < animList.size() - 1; i++) {
			set.play(animList.get(i)).before(animList.get(i + 1));
		}
		if (animList.size() == 1) {
			set.play(animList.get(0));
		}
		// On an AnimatorSet this duration applies to each child, so 4 chained cells take about 1.2
		// s in all.
		set.setDuration(300);
		set.setInterpolator(new AccelerateDecelerateInterpolator());
		set.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				animationIdle = true;
				resetAdapter();
			}

			@Override
			public void onAnimationStart(Animator animation) {
				animationIdle = false; 
			}
		});
		set.start();
	}
	
	final void animateFollowingItems(int startPosition) {
		columnCount = getNumColumns();
		List<Animator> animList = new LinkedList<Animator>();
		View lastView = null;
		
		// The cell at startPosition is not moved and only becomes lastView; each later cell then
		// moves back into the previous cell's place.
		for (int i = startPosition; i < getCount(); i++) {
			final View view = getChildAt(i - getFirstVisiblePosition());
			if (view == null) {
				continue;
			}

			if (i != startPosition) {
				// The previous cell of a last-column cell is in the same row, so only x moves.
				if ((i + 1) % columnCount == 0) {
					float startX = -view.getWidth();
					
					if (lastView != null) {
						startX = lastView.getLeft() - view.getLeft();
					}
					animList.add(createTranslateSet(view, 0, startX, 0, 0));
				} else {
					// A first-column cell wraps to the previous row's last slot; with 3 columns at
					// position 3, the default is two widths right and one height up, and lastView
					// at position 2 gives that same move when cells have no spacing.
					float startX = i % columnCount == 0 ? view.getWidth() * (columnCount - 1) : -view.getWidth();
					float startY = i % columnCount == 0 ? -view.getHeight() : 0;
					
					if (lastView != null) {
						startX = lastView.getRight() - view.getRight();
					}
					if (lastView != null) {
						startY = lastView.getTop() - view.getTop();
					}
					animList.add(createTranslateSet(view, 0, startX, 0, startY));
				}
			}
			lastView = view;
		}
		
		// chain the item animations so they run one after another
		AnimatorSet set = new AnimatorSet();
		for (int i = 0; i < animList.size() - 1; i++) {
			set.play(animList.get(i)).before(animList.get(i + 1));
		}
		if (animList.size() == 1) {
			set.play(animList.get(0));
		}
		set.setDuration(300);
		set.setInterpolator(new AccelerateDecelerateInterpolator());
		set.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				animationIdle = true;
				resetAdapter();
			}

			@Override
			public void onAnimationStart(Animator animation) {
				animationIdle = false; 
			}
		});
		set.start();
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		// super.setAdapter runs before the type check, so the grid already holds an adapter that
		// fails the check when the exception is thrown.
		super.setAdapter(adapter);
		if (!(adapter instanceof AnimGridBaseAdapter)) {
			throw new IllegalStateException("the adapter must be implements DragGridAdapter");
		}
		// Kept so resetAdapter can re-set it after each animation.
		this.adapter = (ImageAdapter) adapter;
	}

	protected AnimGridView() {
		super(null);
	}
}
