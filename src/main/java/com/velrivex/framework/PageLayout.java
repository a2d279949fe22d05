/*
 * Manages a two-layer page stack inside one RelativeLayout. A base layer holds one full page at a
 * time, picked by an integer id and built by the subclass's createPage; a popup layer above it
 * stacks up to seven IPage views. Lifecycle calls, back presses, key events and results go to the
 * active page: the top popup when one is shown, otherwise the base page. Switching base pages
 * records ids in a history list and keeps each page's arguments, so goBack can rebuild the
 * previous page with them. The isReady flag, set by onStart or setIsReady, decides whether newly
 * attached pages and popups are started and resumed right away.
 */
package com.velrivex.framework;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.garmevio.communitylib.R;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class PageLayout extends RelativeLayout implements IPage
{
	/**
	 * Animation type codes accepted by showPopupWithAnimType; each maps to a pair of in/out
	 * animation resources, and any other value falls back to the default slide.
	 */
	public static final int ANIM_SLIDE_RIGHT = 1;
	public static final int ANIM_SLIDE_LEFT = 2;
	public static final int ANIM_SLIDE_BOTTOM = 3;
	public static final int ANIM_SLIDE_TOP = 4;
	public static final int ANIM_ALPHA = 5;
	/**
	 * Passed as the animated or hideCurrent flag by the fallback and animation-id paths, so those
	 * paths always animate and hide the page underneath.
	 */
	protected static final boolean USE_ANIMATION = true;

	/**
	 * Id of the base page last switched to; -1 means none, and switchPage treats -1 or this same
	 * id as a no-op.
	 */
	public int currentPage = -1;
	/**
	 * The page currently attached to pageLayer.
	 */
	public IPage shownPage = null;
	/**
	 * Receives lifecycle, back, key and result forwarding: the top popup while any popup is shown,
	 * otherwise shownPage.
	 */
	public IPage activePage = null;
	/**
	 * Top of popupStack, or null when no popup is shown; showCurrentPage and switchPage leave
	 * activePage alone while this is set.
	 */
	public IPage popupPage = null;
	/**
	 * popupLayer is added after pageLayer in initViews, so it draws above it.
	 */
	public FrameLayout pageLayer;
	public FrameLayout popupLayer;
	
	/**
	 * Set by onStart or setIsReady and cleared by onStop; while false, new pages and popups are
	 * attached without onStart or onResume.
	 */
	private boolean isReady = false;
	
	/**
	 * Iterated by clearAll to close each stored page.
	 */
	protected HashMap<Integer, View> pageViews = new HashMap();
	/**
	 * Base page ids in visit order, newest last; each id appears at most once because recordPage
	 * moves a repeated id to the end.
	 */
	protected ArrayList<Integer> pageHistory = new ArrayList<Integer>();
	/**
	 * Shown popups in show order, top last; both show methods cap it at seven by closing the
	 * oldest.
	 */
	protected ArrayList<IPage> popupStack = new ArrayList<IPage>();
	/**
	 * Arguments last passed to switchPage for each page id, read back by restorePage when goBack
	 * returns to that id.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Object[]> stackInfos = new HashMap<Integer, Object[]>();


	/**
	 * Each constructor builds the two layers through initViews, so subclasses get both layers
	 * whichever constructor is used.
	 */
	public PageLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initViews(context);
	}

	public PageLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews(context);
	}

	public PageLayout(Context context)
	{
		super(context);
		initViews(context);
	}

	private void initViews(Context context)
	{
		// Both layers fill the parent; the popup layer starts GONE and is made visible by the
		// first popup.
		RelativeLayout.LayoutParams main_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		this.pageLayer = new FrameLayout(context);
		addView(this.pageLayer, main_params);

		RelativeLayout.LayoutParams pop_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		this.popupLayer = new PopupContainer(context);
		addView(this.popupLayer, pop_params);
		this.popupLayer.setVisibility(View.GONE);
	}

	/**
	 * Setting true starts and resumes the active page at once; setting false only clears the flag
	 * and calls nothing on the page.
	 */
	public void setIsReady(boolean isReady)
	{
		this.isReady = isReady;
		if(isReady && activePage != null)
		{
			activePage.onStart();
			activePage.onResume();
		}	
	}
	
	public int getCurrentPage()
	{
		return this.currentPage;
	}

	/**
	 * Rebuilds the page for currentPage from scratch and puts it in pageLayer; unlike switchPage
	 * it records no history, stores no arguments and does not call onInitialize.
	 */
	public void showCurrentPage()
	{
		// The old page is stopped only if it was active and started; if a popup is on top, the
		// page was already stopped when that popup opened.
		if (this.shownPage != null)
		{
			if ((this.shownPage == this.activePage) && this.isReady)
			{
				this.shownPage.onPause();
				this.shownPage.onStop();
			}
			this.shownPage.onClose();
			this.pageLayer.removeAllViews();
		}
		// If createPage returns null, the layer stays empty and shownPage still refers to the
		// closed page.
		View page = (View)createPage(this.currentPage);
		if (page != null)
		{
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

			this.pageLayer.addView(page, params);
			this.shownPage = ((IPage)page);
			if (this.popupPage == null) {
				this.activePage = this.shownPage;
			}
			if ((this.shownPage == this.activePage) && this.isReady)
			{
				this.shownPage.onStart();
				this.shownPage.onResume();
			}
		}
	}

	public IPage openPage(int pageId, Object[] args)
	{
		return switchPage(pageId, args, true);
	}

	/**
	 * Replaces the base page by id. With inFull true the id is pushed onto the history; with false
	 * the page is shown without a history entry, so goBack skips it. Returns the shown page, which
	 * is the old one when nothing changes.
	 */
	public IPage switchPage(int pageId, Object[] args, boolean inFull)
	{
		// Asking for the current id again returns the existing page without recreating it.
		if (pageId == -1 || pageId == this.currentPage) {
			return this.shownPage;
		}

		if (this.shownPage != null)
		{
			if ((this.shownPage == this.activePage)&& this.isReady)
			{
				this.shownPage.onPause();
				this.shownPage.onStop();
			}
			// Views are removed before onClose here, the reverse of the order in showCurrentPage.
			this.pageLayer.removeAllViews();
			this.shownPage.onClose();
		}
		if (inFull) {
			recordPage(pageId);
		}
		this.currentPage = pageId;
		
		View page = (View)createPage(pageId);
		if (page != null)
		{
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

			this.pageLayer.addView(page, params);
			this.shownPage = ((IPage)page);
			// While a popup is open, the new base page is attached but stays stopped; removePopup
			// or clearPopups start it when the last popup goes.
			if (this.popupPage == null) {
				this.activePage = this.shownPage;
			}
			if ((this.shownPage == this.activePage) && this.isReady)
			{
				this.shownPage.onStart();
				this.shownPage.onResume();
				// onInitialize is called only on this started path, so a page switched to behind a
				// popup or before ready never receives it from here.
				this.shownPage.onInitialize();
			}			
		}
		// Arguments are stored even when createPage returned null, and a later switch to the same
		// id overwrites them.
		setStackInfo(pageId, args);
		return this.shownPage;
	}
	
	/**
	 * Rebuilds a page with the arguments last stored for its id and calls onRestore on it;
	 * popToPreviousPage has already trimmed the history. createPage must not return null here.
	 */
	protected void restorePage(int pageId)
	{
		IPage page = createPage(pageId,  getStackInfo(pageId));
		page.onRestore();
	}
	
	/**
	 * Closes the top popup if there is one, otherwise steps the history back. Example: history [1,
	 * 4, 9] makes popToPreviousPage return 4, leaves [1, 4] and restores page 4; history [1]
	 * returns -1, so goBack returns false and the caller can handle back itself.
	 */
	public boolean goBack()
	{
		boolean bResult;
		if (this.popupPage!= null)
		{
			dismissTopPopup();
			bResult = true;
		}else {
			int toPage = popToPreviousPage();
			Log.i("aaa", "backToLastPage: " + toPage);
			if(toPage == -1)
			{
				bResult= false;
			}
			else 
			{
				restorePage(toPage);
				bResult = true;
			}
		}
		
		return bResult;
	}

	/**
	 * Empties pageLayer, closes each page in pageViews and resets currentPage to -1, so the next
	 * switchPage to any id creates a fresh page; history, stored arguments and popups are kept.
	 */
	public void clearAll()
	{
		this.pageLayer.removeAllViews();

		for (Map.Entry entry : this.pageViews.entrySet()){
			((IPage)entry.getValue()).onClose();
		}

        this.currentPage = -1;
		this.pageViews.clear();
	}

	public void showPopup(IPage popup)
	{
		showPopupWith(popup, false, true);
	}

	public void showPopupAnimated(IPage popup, boolean animated)
	{
		showPopupWith(popup, animated, true);
	}

	/**
	 * Shows a popup, with the default horizontal slide when animated; hideCurrent decides whether
	 * the page underneath is hidden.
	 */
	public void showPopupWith(IPage popup, boolean animated, boolean hideCurrent)
	{
		// A popup already in the stack, at the top or deeper, is not shown again.
		if ((popup == null) || (popup == this.popupPage) || this.popupStack.contains(popup)) {
			return;
		}

		// With animation, the outgoing page stays visible until the slide ends so the popup covers
		// it; without animation it is hidden at once.
		View outPage = null;
		if (this.activePage != null)
		{
			// The current active page is paused and stopped even when hideCurrent is false and it
			// stays visible.
			this.activePage.onPause();
			this.activePage.onStop();
			if ((animated == false) && hideCurrent)
			{
				((View)this.activePage).clearAnimation();
				((View)this.activePage).setVisibility(GONE);
			}else if (hideCurrent)
			{
				outPage = (View)activePage;
			}
		}
		// Stack cap: with seven popups open, the oldest (index 0) is fully closed and removed
		// before the new one is pushed, so at most seven remain. Example: with A to G open,
		// showing H closes A and leaves B to H.
		if (this.popupStack.size() >= 7)
		{
			IPage page = this.popupStack.get(0);
			page.onPause();
			page.onStop();
			page.onClose();
			this.popupStack.remove(page);
			this.popupLayer.removeView((View)page);
		}
		// The new popup becomes active before it is started, so all later forwarding reaches it.
		this.popupPage = popup;
		this.activePage = this.popupPage;
		if (this.isReady) {
			Log.i("mPopupPageStack","mIsReady");
			this.activePage.onStart();
			this.activePage.onResume();
		}
		this.popupStack.add(popup);

		View popupV = (View)popup;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		popupV.setClickable(true);
		if (animated)
		{
			Log.i("mPopupPageStack","anim");
			// Kept invisible until the animation starts, so it does not flash at its final
			// position first.
			popupV.setVisibility(View.INVISIBLE);
			// Moves X from one full own width to the right (1.0) back to rest (0.0), Y unchanged,
			// over 300 ms with deceleration.
			TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);		//水平左进
			animation.setFillAfter(false);
			animation.setFillBefore(true);
			animation.setDuration(300L);
			animation.setInterpolator(new DecelerateInterpolator());
			popupV.startAnimation(animation);
			final View temp = outPage;
			animation.setAnimationListener(new Animation.AnimationListener()
			{
				public void onAnimationRepeat(Animation animation){}

				public void onAnimationStart(Animation animation)
				{
					popupV.setVisibility(View.VISIBLE);
				}

				public void onAnimationEnd(Animation animation)
				{
					// Only a page inside popupLayer, an earlier popup, is hidden at the end; a
					// base page in pageLayer stays visible beneath.
					if (temp != null && popupLayer.indexOfChild(temp) != -1) {
						temp.clearAnimation();
						temp.setVisibility(View.GONE);
					}
					((IPage)popupV).onInitialize();
				}
			});
			// A Boolean true tag selects the default slide-out in dismissPopup and enables the
			// swipe-back gesture in PopupContainer.
			popupV.setTag(true);
		}
		else
		{
			((IPage)popupV).onInitialize();
		}
		this.popupLayer.addView(popupV, params);
		if (this.popupLayer.getVisibility() != View.VISIBLE) {
			this.popupLayer.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Loads the in/out animation resources for the type code and hands them to
	 * showPopupWithAnimator; an unknown code falls back to showPopupWith with the default slide.
	 */
	public void showPopupWithAnimType(IPage popup, int animType, boolean hideCurrent)
	{
		Animation inAnim = null;
		Animation outAnim = null;
		switch(animType)
		{
			case ANIM_SLIDE_RIGHT:
				inAnim = AnimationUtils.loadAnimation(getContext(), R.anim.animated_slide_right_in);
				outAnim = AnimationUtils.loadAnimation(getContext(), R.anim.animated_slide_right_out);
				break;
			case ANIM_SLIDE_LEFT:
				inAnim = AnimationUtils.loadAnimation(getContext(), R.anim.animated_slide_left_in);
				outAnim = AnimationUtils.loadAnimation(getContext(), R.anim.animated_slide_left_out);
				break;
			case ANIM_SLIDE_BOTTOM:
				inAnim = AnimationUtils.loadAnimation(getContext(), R.anim.animated_slide_bottom_in);
				outAnim = AnimationUtils.loadAnimation(getContext(), R.anim.animated_slide_bottom_out);
				break;
			case ANIM_SLIDE_TOP:
				inAnim = AnimationUtils.loadAnimation(getContext(), R.anim.animated_slide_top_in);
				outAnim = AnimationUtils.loadAnimation(getContext(), R.anim.animated_slide_top_out);
				break;
			case ANIM_ALPHA:
				inAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_alpha_in);
				outAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_alpha_out);
				break;
		}
		
		if(inAnim != null && outAnim != null)
		{
			showPopupWithAnimator(popup, (Object)inAnim, (Object)outAnim, hideCurrent);
		}else
		{
			showPopupWith(popup, USE_ANIMATION, hideCurrent);
		}
	}
	
	/**
	 * The id is used as an animation type code, and the page underneath is always hidden.
	 */
	public void showPopupWithAnimId(IPage popup, int anim_id)
	{
		showPopupWithAnimType(popup, anim_id, USE_ANIMATION);
	}
	
	/**
	 * Like showPopupWith but with animations supplied by the caller: showAnim may be a view
	 * Animation or an Animator, and hideAnim is kept on the popup for dismissPopup to play. A null
	 * showAnim shows the popup at once.
	 */
	public void showPopupWithAnimator(IPage popup, Object showAnim, Object hideAnim, boolean hideCurrent)
	{
		if ((popup == null) || (popup == this.popupPage) || this.popupStack.contains(popup)) {
			return;
		}

		View outPage = null;
		if (this.activePage != null)
		{
			this.activePage.onPause();
			this.activePage.onStop();
			// Only a null show animation hides the current page immediately; otherwise it is
			// hidden when the show animation ends.
			if (showAnim == null && hideCurrent)
			{
				((View)this.activePage).clearAnimation();
				((View)this.activePage).setVisibility(GONE);
			}else if (hideCurrent)
			{
				outPage = (View)activePage;
			}
		}
		if (this.popupStack.size() >= 7)
		{
			IPage page = this.popupStack.get(0);
			page.onPause();
			page.onStop();
			page.onClose();
			this.popupStack.remove(page);
			this.popupLayer.removeView((View)page);
		}
		this.popupPage = popup;
		this.activePage = this.popupPage;
		if (this.isReady) {
			this.activePage.onStart();
			this.activePage.onResume();
		}
		this.popupStack.add(popup);

		View popupV = (View)popup;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		popupV.setClickable(true);
		if (showAnim != null)
		{
			// Exceptions from setting up or starting the animation are printed and the popup is
			// still added; onInitialize then runs only if an end callback fires.
			try
			{
				if (showAnim instanceof Animation)
				{
					Animation anim = (Animation)showAnim;
					anim.setFillAfter(false);
					anim.setFillBefore(true);
					final View temp = outPage;
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation arg0) {

						}

						@Override
						public void onAnimationRepeat(Animation arg0) {
						}

						@Override
						public void onAnimationEnd(Animation arg0) {
							if (temp != null && popupLayer.indexOfChild(temp) != -1) {
								temp.clearAnimation();
								temp.setVisibility(View.GONE);
							}
							// The popup is made visible when the animation ends, and only then
							// initialized.
							popupV.setVisibility(View.VISIBLE);
							((IPage)popupV).onInitialize();
						}
					});
					popupV.startAnimation(anim);
				}
				else if (showAnim instanceof Animator)
				{
					// The Animator is started here, and its end callback does the same
					// hide-and-initialize work as the Animation branch.
					Animator anim = (Animator)showAnim;
					final View temp = outPage;
					anim.addListener(new Animator.AnimatorListener(){
						@Override
						public void onAnimationStart(Animator animation) {
						}
						@Override
						public void onAnimationRepeat(Animator animation) {
						}
						@Override
						public void onAnimationEnd(Animator animation) {
							if (temp != null && popupLayer.indexOfChild(temp) != -1) {
								temp.clearAnimation();
								temp.setVisibility(View.GONE);
							}
							popupV.setVisibility(View.VISIBLE);
							((IPage)popupV).onInitialize();
						}
						@Override
						public void onAnimationCancel(Animator animation) {
						}});
					anim.start();
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			
			// The tag chooses the dismiss path: the hide animation object if one is given,
			// otherwise true for the default slide-out. With no show animation, no tag is set
			// here.
			if (hideAnim != null)
			{
				popupV.setTag(hideAnim);
			}else
			{
				popupV.setTag(true);
			}
		}
		else
		{
			((IPage)popupV).onInitialize();
		}
		this.popupLayer.addView(popupV, params);
		if (this.popupLayer.getVisibility() != View.VISIBLE) {
			this.popupLayer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Closes every popup at once without animation; the base page is restarted if a popup had been
	 * active, then becomes active and visible again.
	 */
	public void clearPopups()
	{
		if (this.popupPage != null)
		{
			this.popupPage.onPause();
			this.popupPage.onStop();
		}
		for (int i = 0; i < this.popupStack.size(); i++) {
			this.popupStack.get(i).onClose();
		}
		// The restart is skipped when the stack was empty or the layout is not ready.
		if ((this.popupStack.size() > 0) &&
				(this.activePage != this.shownPage) && (this.shownPage != null)&& this.isReady)
		{
			this.shownPage.onStart();
			this.shownPage.onResume();
		}
		this.popupLayer.removeAllViews();

		this.popupStack.clear();
		this.popupPage = null;
		this.activePage = this.shownPage;
		if (this.shownPage != null) {
			((View)this.shownPage).setVisibility(View.VISIBLE);
		}
		this.popupLayer.setVisibility(View.GONE);
	}

	/**
	 * Dismisses with an animation if the popup's tag selects one; see dismissPopup.
	 */
	public void hidePopup(IPage popup)
	{
		dismissPopup(popup, false);
	}

	/** The pages' names for showing and closing a popup page. */
	public void popupPage(IPage popup)
	{
		showPopup(popup);
	}

	public void showPopupPage(IPage popup)
	{
		showPopup(popup);
	}

	public void showPage(IPage popup)
	{
		showPopup(popup);
	}

	public void popupPage(IPage popup, boolean animated)
	{
		showPopupAnimated(popup, animated);
	}

	public void popupPage(IPage popup, int animId)
	{
		showPopupWithAnimId(popup, animId);
	}

	/**
	 * These overloads take an IPage and show it as a popup, unlike openPage(int, Object[]), which
	 * switches base pages.
	 */
	public void openPage(IPage page)
	{
		showPopup(page);
	}

	public void openPage(IPage page, boolean animated)
	{
		showPopupAnimated(page, animated);
	}

	public void openPage(IPage page, int animId)
	{
		showPopupWithAnimId(page, animId);
	}

	public void closePage(IPage popup)
	{
		hidePopup(popup);
	}

	public void removePopupPage(IPage popup)
	{
		hidePopup(popup);
	}

	public void closePopupPage(IPage popup)
	{
		hidePopup(popup);
	}

	/**
	 * Removes the popup from the stack first, so the one beneath becomes the top and is shown
	 * during the exit animation. An animated exit runs only when the popup is active and immediate
	 * is false; a popup not in the stack is ignored.
	 */
	public void dismissPopup(final IPage popup, boolean immediate)
	{
		if ((popup != null) && (this.popupStack.contains(popup)))
		{
			final View popupV = (View)popup;
			
			Object tag = popupV.getTag();
			
			this.popupStack.remove(popup);
			if ((tag != null) && (tag instanceof Boolean) && ((Boolean)tag == true) && (popup == this.activePage) && (immediate == false))
			{
				if (this.popupStack.size() > 0) {
					((View)this.popupStack.get(this.popupStack.size() - 1)).setVisibility(View.VISIBLE);
				}
				// Mirror of the default show slide: X moves from rest to one own width to the
				// right over 300 ms, then hideAndRemove runs.
				TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);		//向右滑
				animation.setFillAfter(false);
				animation.setFillBefore(false);
				animation.setDuration(300L);
				animation.setInterpolator(new DecelerateInterpolator());
				popupV.startAnimation(animation);
				animation.setAnimationListener(new Animation.AnimationListener()
				{
					public void onAnimationRepeat(Animation animation) {}

					public void onAnimationStart(Animation animation) {}

					public void onAnimationEnd(Animation animation)
					{
						hideAndRemove(popup);
					}
				});
			}else if ((tag != null) && (tag instanceof Animation || tag instanceof Animator) && (popup == this.activePage) && (immediate == false))
			{
				if (this.popupStack.size() > 0) {
					((View)this.popupStack.get(this.popupStack.size() - 1)).setVisibility(View.VISIBLE);
				}
				try
				{
					if (tag instanceof Animation)
					{
						Animation anim = (Animation)tag;
						anim.setFillAfter(false);
						anim.setFillBefore(false);
						anim.setAnimationListener(new Animation.AnimationListener()
						{
							public void onAnimationRepeat(Animation animation) {}

							public void onAnimationStart(Animation animation) {}

							public void onAnimationEnd(Animation animation)
							{
								hideAndRemove(popup);
							}
						});
						popupV.startAnimation(anim);
					}else
					{
						// The stored Animator gets a listener whose end callback calls
						// hideAndRemove.
						Animator anim = (Animator)tag;
						anim.addListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator animation) {
							}

							@Override
							public void onAnimationRepeat(Animator animation) {
							}

							@Override
							public void onAnimationEnd(Animator animation) {
								hideAndRemove(popup);
							}

							@Override
							public void onAnimationCancel(Animator animation) {
							}});
						anim.start();
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				
			}else
			{
				// With no matching tag, a popup that is not active, or immediate set, the popup is
				// hidden now and removed on the next pass.
				hideAndRemove(popup);
			}
		}
	}
	/** Hides the popup now and removes it on the next message loop pass.
	 * @param popup
	 */
	public void hideAndRemove(final IPage popup){
		// The removal is posted, so it runs after the current callback returns rather than while
		// an animation end callback is still running.
		if (popup != null)
		{
			((View)popup).clearAnimation();
			((View)popup).setVisibility(View.INVISIBLE);

			post(new Runnable()
			{
				public void run()
				{
					removePopup(popup);
				}
			});
		}
	}

	/**
	 * Final removal step, run from hideAndRemove's post; removing from popupStack again does
	 * nothing when dismissPopup already did it.
	 */
	private void removePopup(IPage popup)
	{
		if (popup == null) {
			return;
		}
		this.popupStack.remove(popup);

		View popupV = (View)popup;
		// Only the top popup was started, so only it is paused and stopped; every removed popup is
		// closed.
		if (popup == this.popupPage)
		{
			popup.onPause();
			popup.onStop();
		}
		popup.onClose();
		this.popupLayer.removeView(popupV);
		// When the last popup is gone, popupPage is cleared, the base page is restarted if it was
		// not active, made active and visible, and the layer is hidden once it is empty. Removing
		// a popup from the middle changes neither activePage nor popupPage.
		if (this.popupStack.size() == 0)
		{
			this.popupPage = null;
			if ((this.activePage != this.shownPage) && (this.shownPage != null)&& this.isReady)
			{
				this.shownPage.onStart();
				this.shownPage.onResume();
			}
			this.activePage = this.shownPage;
			
			if (activePage != null) {
				((View) activePage).setVisibility(View.VISIBLE);
			}
			
			if (this.popupLayer.getChildCount() == 0) {
				this.popupLayer.setVisibility(View.GONE);
			}
		}
		else if (popup == this.popupPage)
		{
			// The next popup down becomes active and is started if the layout is ready.
			this.activePage = this.popupStack.get(this.popupStack.size() - 1);
			this.popupPage = this.activePage;
			((View) this.popupPage).setVisibility(View.VISIBLE);
			if (this.isReady) {
				this.popupPage.onStart();
				this.popupPage.onResume();
			}
		}
	}



	/**
	 * Closes the top popup; does nothing when popupPage is null, because showing never pushes null
	 * onto the stack.
	 */
	public void dismissTopPopup()
	{
		if (this.popupStack.contains(this.popupPage)) {
			hidePopup(this.popupPage);
		}
	}

	/**
	 * Host lifecycle calls go only to the active page, so popups below the top and a covered base
	 * page receive nothing.
	 */
	public void onResume()
	{
		if (this.activePage != null) {
			this.activePage.onResume();
		}
	}

	public void onPause()
	{
		if (this.activePage != null) {
			this.activePage.onPause();
		}
	}

	/**
	 * isReady is set before the active page starts and cleared after it stops, so it is true for
	 * the whole time the active page is started.
	 */
	public void onStart()
	{
		this.isReady = true;
		if (this.activePage != null) {
			this.activePage.onStart();
		}
	}

	public void onStop()
	{
        if (this.activePage != null) {
            this.activePage.onStop();
        }
		this.isReady = false;
	}

	/**
	 * Closes the active page, every other stacked popup, and the base page if it is not the active
	 * one, without closing the active page twice; then clears history and stored arguments. Views
	 * and the popup stack are left as they are.
	 */
	public void onClose()
	{
        if (this.activePage != null) {
            this.activePage.onClose();
        }
        for (int i = 0; i < this.popupStack.size(); i++) {
            if (this.popupStack.get(i) != this.activePage) {
                this.popupStack.get(i).onClose();
            }
        }
        if ((this.shownPage != null) && (this.shownPage != this.activePage)) {
            this.shownPage.onClose();
        }
        clearPageHistory();
        clearStackInfos();
	}

	/**
	 * The active page gets the back press first; goBack runs only when it returns false or there
	 * is no active page.
	 */
	public boolean onBack()
	{
		return  (this.activePage != null ? this.activePage.onBack() :false) || goBack();
	}

	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		if (this.activePage != null) {
			return this.activePage.onActivityResult_2(requestCode, resultCode, data);
		}
		return false;
	}

	/**
	 * Keys the active page does not handle go to RelativeLayout's default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		if ((this.activePage != null) && (this.activePage.onActivityKeyDown(keyCode, event))) {
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Key codes 168, 169, 256 and 261 are consumed whenever an active page exists, even if the
		// page did not handle them.
		if ((this.activePage != null) && ((this.activePage.onActivityKeyUp(keyCode, event)) || (keyCode == 168) || (keyCode == 169) || (keyCode == 256) || (keyCode == 261))) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	public void onPageResult(int val_1,String[] val_2,HashMap<String,Object> extra)
	{
		if(this.activePage != null)
		{
			this.activePage.onPageResult(val_1,val_2,extra);
		}
	}

	/*
	 * page history operations
	 */
	public int popPageHistory() {
		// Removes and returns the newest id, or -1 when the history is empty; unlike
		// popToPreviousPage, it returns the page being left.
		int size = this.pageHistory.size();
		int pageId = -1;
		if (size >= 1) {
			pageId = this.pageHistory.get(size - 1);
			this.pageHistory.remove(size - 1);
		}
		return pageId;
	}
	
	/**
	 * Returns the id before the newest without removing anything; -1 with fewer than two entries.
	 */
	public int peekPreviousPage() {
		int size = this.pageHistory.size();
		int pageId = -1;
		if (size >= 2) {
			pageId = this.pageHistory.get(size - 2);
		}
		return pageId;
	}
	
	public void clearPageHistory() {
		this.pageHistory.clear();
	}
	
	/**
	 * Drops the newest id and returns the new newest, which stays in history as the current page.
	 * It needs at least two entries; with one, the entry is kept and -1 is returned.
	 */
	public int popToPreviousPage() {
		int size = this.pageHistory.size();
		int pageId = -1;
		if (size >= 2) {
			this.pageHistory.remove(size - 1);
			size = this.pageHistory.size();
			pageId = this.pageHistory.get(size - 1);
		}
		return pageId;
	}
	
	/**
	 * Moves an existing id to the end instead of adding it twice, so [1, 4, 9] recording 4 gives
	 * [1, 9, 4]. The id is also written to the shared static restoreInfo on CommunityLayout, which
	 * is created on first use.
	 */
	public void recordPage(int pageId) {
		if(pageHistory.contains(pageId)){
			// indexOf returns an int, so remove(int) drops the entry by position rather than
			// searching for an Integer value.
			pageHistory.remove(pageHistory.indexOf(pageId));
		}
		pageHistory.add(pageId);
		if(CommunityLayout.restoreInfo == null)
		{
			CommunityLayout.restoreInfo = new PageDataInfo.RestoreInfo();
		}
		CommunityLayout.restoreInfo.requestCode = pageId;
	}

	/*
	 * page stack operations
	 */
	public void clearStackInfos() {
		this.stackInfos.clear();
	}
	
	/**
	 * Returns null for an id never switched to, or one switched to with null arguments.
	 */
	public Object[] getStackInfo(int pageId) {
		return this.stackInfos.get(Integer.valueOf(pageId));
	}

	public void setStackInfo(int pageId, Object[] args) {
		this.stackInfos.put(Integer.valueOf(pageId), args);
	}

	/**
	 * Subclasses map a page id to a new IPage that must also be a View, since results are cast to
	 * View and added to the layers; the second form receives stored arguments for restoring.
	 */
	protected abstract IPage createPage(int paramInt);

	protected abstract IPage createPage(int paramInt, Object[] paramArrayOfObject);
	
	/**
	 * Popup layer that watches touches for a quick rightward swipe and turns it into a back
	 * action.
	 */
	private class PopupContainer extends FrameLayout{
		private boolean intercepting = false;
		private long downTime = 0;
		private PointF downPoint = new PointF();

		public PopupContainer(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public PopupContainer(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public PopupContainer(Context context) {
			super(context);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			// A down event records the start point and time and resets interception.
			int action = ev.getAction();
			float x = ev.getX();
			float y = ev.getY();
			if (action == MotionEvent.ACTION_DOWN) {
				intercepting = false;
				downPoint.x = x;
				downPoint.y = y;
				downTime = System.currentTimeMillis();
			}else if (action == MotionEvent.ACTION_MOVE) {
				float offsetX = x - downPoint.x;
				float offsetY = y - downPoint.y;
				
				// A swipe counts when the x offset exceeds Utils.scaleSize(100), the absolute y
				// offset stays below that same amount, and the move arrives within 100 ms of the
				// down; a slower drag goes on to the children.
				if (offsetX > Utils.scaleSize(100) && Math.abs(offsetY) < Utils.scaleSize(100) 
						&& (System.currentTimeMillis() - downTime) < 100) {
					// Only the top popup, while active and tagged with Boolean true for the
					// default slide, can be swiped back.
					if (popupPage == activePage) {
					Object view = ((View) popupPage).getTag();
						if ((view != null) && (view instanceof Boolean)
								&& (((Boolean) view).booleanValue() == true)) {
							// onBack runs 100 ms later through a new Handler, outside this touch
							// dispatch, and the active page's own back handling still gets the
							// first chance.
							new Handler().postDelayed(new Runnable(){
								@Override
								public void run() {
									onBack();
								}}, 100);
							intercepting = true;
							return true;
						}
					}
				}
			}else if (action == MotionEvent.ACTION_UP 
					|| action == MotionEvent.ACTION_CANCEL) {
				// Once a swipe is claimed, the end of the gesture is claimed too; the flag resets
				// on the next down.
				if (intercepting) {
					return true;
				}
			}
			return super.onInterceptTouchEvent(ev);
		}
	}
}
