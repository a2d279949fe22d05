/*
 * Shows a puzzle view inside a vertical scroll view, with a shadow image behind it, and passes
 * most of its public calls straight on to that puzzle view. The puzzle's size comes from the frame
 * width, the border fraction and the width-to-height ratio, and the child views are only attached
 * when a size change posts a rebuild. If the puzzle does not fit, invisible spacers above and
 * below it let it scroll. On each scroll, the scroll callback clips the puzzle to its visible part
 * and moves the shadow, while a touch poller reports whether scrolling is still going on.
 */
package cn.garmevio.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.puzzle.info.PolygonImageInfo;
import cn.garmevio.ui.CustomScrollView;
import cn.garmevio.jane.util.Utils;

import java.util.HashMap;

public class JionPuzzlesFrame extends FrameLayout
{
	/**
	 * Fraction of screen width: getViewLeft uses twice this as the side inset, and on screens 1080
	 * px or wider onSizeChanged rescales it once.
	 */
	float border = 0.03f;
	/**
	 * Puzzle width divided by height, so viewHeight = viewWidth / sizeRatio; while it is 0,
	 * onSizeChanged builds no layout.
	 */
	float sizeRatio = 1f;
	/**
	 * Set in the scrolling layout when the whole puzzle is no taller than the frame; it picks the
	 * simpler shadow-tracking branch in the scroll callback.
	 */
	boolean fitHeight = false;
	/**
	 * True when the puzzle plus one border and bottomPadding reaches or passes the frame height;
	 * then spacers are added and getViewTop follows the scroll offset.
	 */
	boolean overflow;
	/**
	 * Heights of the top and bottom spacers, both 0 unless overflow; topOffset also shifts the
	 * visible rect into puzzle coordinates.
	 */
	int topOffset;
	int bottomOffset;
	/**
	 * Scratch rects for the scroll callback; visibleRect is replaced with a new Rect on every
	 * scroll.
	 */
	Rect drawingRect = new Rect();
	Rect hitRect = new Rect();
	Rect visibleRect = new Rect();
	JionPuzzlesFrame.OnChangeFloatBtnStatus floatBtnListener;

	CustomScrollView scrollView;
	LinearLayout contentLayout;
	public JionPuzzlesView puzzleView;
	View topSpacer;
	View bottomSpacer;
	/**
	 * Space kept free at the bottom of the frame; centring ignores it and the bottom spacer takes
	 * this height.
	 */
	int bottomPadding;
	int viewWidth;
	int viewHeight;
	ImageView shadowImage;
	/**
	 * Shadow top margin from the last scrolling layout; the base is the margin saved when the
	 * puzzle top reaches the frame top, and bottom-edge tracking offsets from it.
	 */
	int imageTopMargin;
	int imageTopMarginBase;

	public JionPuzzlesFrame(Context context, float ratio, float border, int padding)
	{
		super(context);
		this.border = border;
		sizeRatio = ratio;
		this.bottomPadding = padding;
		// Only creates and configures the children; they are attached in onSizeChanged.
		initViews(context);
	}

	private void initViews(Context context)
	{
		scrollView = new CustomScrollView(getContext());
		scrollView.setScrollVelocityY(2);
		scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
		scrollView.setFadingEdgeLength(0);
		scrollView.setVerticalScrollBarEnabled(false);
		// Field initializers run before the constructor body, so these listener fields are already
		// set here.
		scrollView.setBorderListener(borderListener);
		scrollView.setScrollListener(scrollListener);
		scrollView.setOnTouchListener(touchListener);
		contentLayout = new LinearLayout(getContext());
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		puzzleView = new JionPuzzlesView(getContext());
		shadowImage = new ImageView(getContext());
		// shadow frame drawable
		shadowImage.setBackgroundResource(2130838063);
		shadowImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Stays hidden until setImageShadow(true).
		shadowImage.setVisibility(INVISIBLE);
	}

	private CustomScrollView.OnScrollListener scrollListener = new CustomScrollView.OnScrollListener()
	{
		@Override
		public void onScrolled(int l, int t, int oldl, int oldt)
		{
			puzzleView.clampCurrent();
			// Intersecting the viewport (drawing rect, which includes the scroll offset) with the
			// puzzle's bounds in the content layout gives the part of the puzzle on screen.
			scrollView.getDrawingRect(drawingRect);
			puzzleView.getHitRect(hitRect);
			visibleRect = new Rect();
			visibleRect.setIntersect(drawingRect, hitRect);
			// Subtracting topOffset moves the rect into puzzle coordinates: with topOffset 43 and
			// scrollY 100, the rect top is 100 and becomes 57 inside the puzzle.
			visibleRect.top -= topOffset;
			visibleRect.bottom -= topOffset;
			PLog.debug("VIS", "rectDV==>" + visibleRect.toShortString());
			setVisibleRect(visibleRect);
			puzzleView.invalidateView();
			PLog.debug("PAN", "onScroll");
			if(!fitHeight)
			{
				// The shadow moves up with the scroll until the scroll reaches the puzzle's top,
				// then it holds at imageTopMargin - puzzleTop.
				int top = Math.min(t, puzzleView.getTop());
				LayoutParams lp = new LayoutParams(shadowImage.getWidth(), shadowImage.getHeight());
				lp.gravity = Gravity.LEFT;
				lp.leftMargin = shadowImage.getLeft();
				lp.topMargin = imageTopMargin - top;
				lp.rightMargin = shadowImage.getRight();
				lp.bottomMargin = imageTopMargin - top + shadowImage.getHeight();
				shadowImage.setLayoutParams(lp);
				// Reached once the scroll is at or past the puzzle top; this saves the held margin
				// for the bottom-edge case.
				if(top == puzzleView.getTop())
				{
					imageTopMarginBase = imageTopMargin - top;
				}
				// Zero or positive once the viewport bottom is past the puzzle bottom, in the
				// bottom spacer; the shadow rises by that amount so it stays level with the
				// puzzle's lower edge.
				int delta = drawingRect.bottom - hitRect.bottom;
				if(delta >= 0)
				{
					LayoutParams lp2 = new LayoutParams(shadowImage.getWidth(), shadowImage.getHeight());
					lp2.gravity = Gravity.LEFT;
					lp2.leftMargin = shadowImage.getLeft();
					lp2.topMargin = imageTopMarginBase - delta;
					lp2.rightMargin = shadowImage.getRight();
					lp2.bottomMargin = imageTopMarginBase - delta + shadowImage.getHeight();
					shadowImage.setLayoutParams(lp2);
				}
			}
			else
			{
				// When the whole puzzle fits, the shadow just moves one-for-one with the scroll
				// offset.
				LayoutParams lp = new LayoutParams(shadowImage.getWidth(), shadowImage.getHeight());
				lp.gravity = Gravity.LEFT;
				lp.leftMargin = shadowImage.getLeft();
				lp.topMargin = imageTopMargin - t;
				lp.rightMargin = shadowImage.getRight();
				lp.bottomMargin = imageTopMargin - t + shadowImage.getHeight();
				shadowImage.setLayoutParams(lp);
			}
		}
	};
	/**
	 * Finds out when a scroll or fling ends by polling scrollY after touch events and telling the
	 * puzzle view whether it is moving.
	 */
	private OnTouchListener touchListener = new OnTouchListener()
	{
		int lastScrollY = 0;
		int scrollMessage = -9983761;

		Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				View view = (View)msg.obj;
				if(msg.what == scrollMessage)
				{
					// An unchanged scrollY since the last poll means scrolling stopped; otherwise
					// it polls again after 1 ms, so the loop runs until the position settles.
					if(lastScrollY == view.getScrollY())
					{
						lastScrollY = view.getScrollY();
						/*
						* 这里停止滚动时的回调
						* */
						puzzleView.setScrollViewIsMove(false);
					}
					else
					{
						handler.sendMessageDelayed(handler.obtainMessage(scrollMessage, view), 1);
						lastScrollY = view.getScrollY();
						/*
						* 这里发生滚动时的回调
						* */
						puzzleView.setScrollViewIsMove(true);
					}
				}
			}
		};

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if(event.getAction() == MotionEvent.ACTION_MOVE)
			{
				handler.sendMessageDelayed(handler.obtainMessage(scrollMessage, v), 5);
			}
			if(event.getAction() == MotionEvent.ACTION_UP)
			{
				handler.sendMessageDelayed(handler.obtainMessage(scrollMessage, v), 5);
			}
			// Returning false leaves the touch for the scroll view to handle as usual.
			return false;
		}
	};
	/**
	 * Shows the upper float button while the scroll is in the middle and hides it at the bottom;
	 * reaching the top changes nothing.
	 */
	private CustomScrollView.OnBorderListener borderListener = new CustomScrollView.OnBorderListener()
	{
		@Override
		public void onTop()
		{

		}

		@Override
		public void onBottom()
		{
			if(floatBtnListener != null)
			{
				floatBtnListener.setUpperFloatBtn(false);
			}
		}

		@Override
		public void onMiddle()
		{
			if(floatBtnListener != null)
			{
				floatBtnListener.setUpperFloatBtn(true);
			}
		}
	};

	public void setFloatBtnListener(OnChangeFloatBtnStatus floatBtnListener)
	{
		this.floatBtnListener = floatBtnListener;
	}

	public void setOnInitializeListener(JionPuzzlesView.OnInitializeListener l)
	{
		puzzleView.setOnInitializeListener(l);
	}

	public void setOnItemClickListener(JionPuzzlesView.OnItemClickListener l)
	{
		puzzleView.setOnItemClickListener(l);
	}

	public void setOnTextClickListener(JionPuzzlesView.OnTextClickListener l)
	{
		puzzleView.setOnTextClickListener(l);
	}

	public boolean isFull()
	{
		return puzzleView.isLoaded();
	}

	public void setIsCanDown(boolean isCanDown)
	{
		puzzleView.setIsCanDown(isCanDown);
	}

	/**
	 * True when scrolling by dy would pass the puzzle height minus the viewport height, spacers
	 * not counted: puzzle 1500, viewport 1000, scrollY 480, dy 30 gives 510 > 500.
	 */
	public boolean canScrollBy(int dy)
	{
		int range = puzzleView.getHeight() - scrollView.getHeight();
		int newPosition = scrollView.getScrollY() + dy;
		if(newPosition > range)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public void setImages(RotationImg[] images, boolean isLoad)
	{
		puzzleView.setImages(images, isLoad);
	}

	public void setImagesWithInfo(PolygonImageInfo[] data, RotationImg[] images, boolean isLoad)
	{
		puzzleView.setImagesInfo(data, images, isLoad);
	}

	public void deleteImage(int index)
	{
		puzzleView.zoomOut(index);
	}

	public void setPieceImage(int index, RotationImg img)
	{
		puzzleView.setImage(index, img);
	}

	public Bitmap getEffectBitmap(int index)
	{
		return puzzleView.getBitmapForMove(index);
	}

	public Rect getPieceRect(int index)
	{
		return puzzleView.getImageRect(index);
	}

	public int getSelectImageEffectIndex()
	{
		return puzzleView.getSelectImageEffectIndex();
	}

	public int getSelectImageEffectAlph()
	{
		return puzzleView.getSelectImageEffectAlph();
	}

	public float getSizeRadio()
	{
		return sizeRatio;
	}

	public void setVisibleRect(Rect rect)
	{
		puzzleView.setClipRect(rect);
	}

	/**
	 * The lower float button is on only in the scrolling layout, where topOffset is non-zero.
	 */
	public void updateFloatBtn()
	{
		if(floatBtnListener != null)
		{
			if(topOffset != 0)
			{
				floatBtnListener.setLowerFloatBtn(true);
			}
			else
			{
				floatBtnListener.setLowerFloatBtn(false);
			}
		}
	}

	public void setBorder(float border)
	{
		this.border = border;
	}

	public int getViewTop()
	{
		if(overflow)
		{
			// In scrolling mode the puzzle top sits below the top spacer (topOffset) and moves up as
			// the content scrolls. Otherwise the puzzle is centred in the space above bottomPadding.
			return topOffset - scrollView.getScrollY();
		}
		else
		{
			return (getHeight() - scrollView.getHeight() - bottomPadding) / 2;
		}
	}

	public int getViewTopMax()
	{
		// The lowest top position: the frame height minus the reserved bottom space.
		return getHeight() - bottomPadding;
	}

	public void recycleBackground()
	{
		shadowImage.setBackgroundDrawable(null);
		puzzleView.release();
	}

	public int getViewLeft()
	{
		// Twice the border of screen width, e.g. 0.03 × 2 × 1080 = 64 px; onSizeChanged subtracts
		// this inset from each side to get viewWidth.
		return (int)(Utils.getScreenWidth() * (border * 2));
	}

	public int getViewUIHeight()
	{
		return viewHeight;
	}

	public int getViewUIWidth()
	{
		return viewWidth;
	}

	public void invalidatePieces()
	{
		puzzleView.invalidateView();
	}

	public void resetImages()
	{
		puzzleView.clearCache();
	}

	public void setImagesEffect(ImgEffect[] images)
	{
		puzzleView.setImagesEffect(images);
	}

	public RotationImg[] getImages()
	{
		return puzzleView.getImages();
	}

	public PolygonImageInfo[] getImagesInfo()
	{
		return puzzleView.getImagesInfo();
	}

	public void setPuzzleData(HashMap<String, Object> fun, Bitmap bmp, float ratio, Bitmap logo)
	{
		puzzleView.applyEffectParams(fun, bmp, ratio, logo);
	}

	public void selectPiece(int index)
	{
		puzzleView.zoomIn(index);
	}

	public void refreshPiece(int index)
	{
		puzzleView.loadPageAsync(index);
	}

	public void clearSelection()
	{
		puzzleView.releaseTile();
	}

	public Bitmap getImageBitmap(int index)
	{
		return puzzleView.getImageBitmap(index);
	}

	public void setPieceBitmap(int orientation, int type, int selected, Bitmap bitmap)
	{
		puzzleView.setImageEffectBitmap(orientation, type, selected, bitmap);
	}

	public void setImageEffectAlph(int selectedIndex, int alph)
	{
		puzzleView.setImageEffectAlph(selectedIndex, alph);
	}

	public void release()
	{
		puzzleView.reloadAsync();
	}

	public int getScollViewY()
	{
		return scrollView.getScrollY();
	}

	public int getViewLeft1()
	{
		return scrollView.getLeft();
	}

	public void setLastY(int selectedIndex, int y)
	{
		puzzleView.setLastY(selectedIndex, y);
	}

	public void setImageShadow(boolean isShow)
	{
		if(isShow)
		{
			shadowImage.setVisibility(VISIBLE);
		}
		else
		{
			shadowImage.setVisibility(INVISIBLE);
		}
	}

	public void setAllImageEffectBitmap(int orientation, int nextPosition)
	{
		puzzleView.setAllImageEffectBitmap(orientation, nextPosition);
	}

	public int getSelected()
	{
		return puzzleView.getSelected();
	}

	public void setSelected(int selected)
	{
		puzzleView.setSelected(selected);
	}

	/**
	 * Scrolls relative to the current offset, by dy.
	 */
	public void setScollViewY(int dy)
	{
		int top = scrollView.getScrollY();
		scrollView.scrollTo(0, top + dy);
	}

	public void setScroll(boolean scroll)
	{
		scrollView.setScroll(scroll);
	}

	public void setOutputSize(int size)
	{
		puzzleView.setOutputSize(size);
	}

	public Bitmap getPieceBitmap(int index, boolean isPreParam, boolean isHavePic)
	{
		return puzzleView.createResultBitmap(index, isPreParam, isHavePic);
	}

	public Bitmap getOutputBitmap()
	{
		return puzzleView.getSelectedBitmap();
	}

	public PolygonTemplate getTemplate()
	{
		return puzzleView.getTemplate();
	}

	public void setTemplate(PolygonTemplate data)
	{
		puzzleView.setTemplate(data);
	}

	public void setText(String text)
	{
		puzzleView.setSignatureText(text);
	}

	public void setInterceptEv(boolean interceptEv)
	{
		this.interceptEv = interceptEv;
	}

	private boolean interceptEv = false;

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
	{
		// Posting runs the rebuild after the current layout pass instead of changing children
		// during it; the Handler is bound to the calling thread's looper.
		Handler handler = new Handler();
		if(sizeRatio != 0)
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// A later size change lays the frame out again, so the views of the last
					// pass are taken off first.
					removeAllViews();
					scrollView.removeAllViews();
					contentLayout.removeAllViews();
					int margin;
					if(Utils.getScreenWidth() >= 1080)
					{
						// On screens 1080 px or wider, border is rescaled once, at the first size,
						// and kept, so later passes and getViewLeft calls use the scaled
						// value. With border 0.03 on a 1440 px screen it becomes 0.04, and
						// margin = (int)(0.04 * 1080) = 43, the same as 0.03 * 1440.
						if(oldw == 0)
						{
							border = border * Utils.getScreenWidth() / 1080f;
						}
						margin = (int)(border * 1080f);
					}
					else
					{
						margin = (int)(border * Utils.getScreenWidth());
					}
					int width = getWidth();
					int height = getHeight();
					// Frame width minus the inset on both sides: width 1080, border 0.03 gives
					// 1080 - 64 × 2 = 952; at ratio 0.75, viewHeight is 1269.
					viewWidth = width - (int)(Utils.getScreenWidth() * (border * 2)) * 2;
					viewHeight = (int)(viewWidth / sizeRatio);
					// With height 1200, a 32 px border and bottomPadding 150, 1269 + 32 + 150 ≥
					// 1200 picks the scrolling layout.
					if(viewHeight + (int)(Utils.getScreenWidth() * border) + bottomPadding >= height)
					{
						topOffset = margin;
						bottomOffset = bottomPadding;
						overflow = true;
					}
					else
					{
						topOffset = 0;
						bottomOffset = 0;
						overflow = false;
					}
					LayoutParams scrollP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					scrollP.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
					int shadowOffset;
					// Screens whose height/width is within 0.1 of 1.33 get the smaller shadow
					// offset.
					if(Math.abs((float)Utils.getScreenHeight() / (float)Utils.getScreenWidth() - 1.33) < 0.1)
					{
						shadowOffset = Utils.scalePixel(17);
					}
					else
					{
						shadowOffset = Utils.scalePixel(34);
					}

					if(overflow)
					{
						scrollP.topMargin = 0;
						int hh;
						// A puzzle taller than the frame caps the shadow at frame height plus
						// offset; otherwise the shadow covers the whole puzzle and fitHeight is
						// set.
						if(viewHeight > getHeight())
						{
							hh = getHeight() + shadowOffset;
						}
						else
						{
							hh = viewHeight + shadowOffset;
							fitHeight = true;
						}
						int ww = viewWidth + shadowOffset;
						LayoutParams shadowP = new LayoutParams(ww, hh);
						shadowP.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
						// Half the offset above the puzzle's top, so the shadow extends evenly
						// past the top edge; the scroll callback starts from this value.
						shadowP.topMargin = topOffset - shadowOffset / 2;
						imageTopMargin = shadowP.topMargin;
						addView(shadowImage, shadowP);
					}
					else
					{
						// Centres the puzzle above bottomPadding: height 1600, viewHeight 1269,
						// padding 150 gives a top margin of (1600 - 1269 - 150) / 2 = 90.
						scrollP.topMargin = (getHeight() - viewHeight - bottomPadding) / 2;
						LayoutParams shadowP = new LayoutParams(viewWidth + shadowOffset, viewHeight + shadowOffset);
						shadowP.topMargin = (getHeight() - viewHeight - shadowOffset - bottomPadding) / 2;
						shadowP.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
						addView(shadowImage, shadowP);
					}
					addView(scrollView, scrollP);
					LinearLayout.LayoutParams contentP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					scrollView.addView(contentLayout, contentP);
					// The top spacer pushes the puzzle down by topOffset inside the scroll
					// content, so at first the visible part is the frame height minus topOffset.
					if(topOffset != 0)
					{
						topSpacer = new View(getContext());
						LinearLayout.LayoutParams spacerP = new LinearLayout.LayoutParams(viewWidth, topOffset);
						topSpacer.setClickable(false);
						topSpacer.setVisibility(View.INVISIBLE);
						contentLayout.addView(topSpacer, spacerP);
						visibleRect.left = 0;
						visibleRect.top = 0;
						visibleRect.right = viewWidth;
						visibleRect.bottom = JionPuzzlesFrame.this.getHeight() - topOffset;
						setVisibleRect(visibleRect);
					}
					else
					{
						visibleRect.left = 0;
						visibleRect.top = 0;
						visibleRect.right = viewWidth;
						visibleRect.bottom = viewHeight;
						setVisibleRect(visibleRect);
					}
					LinearLayout.LayoutParams puzzlesP = new LinearLayout.LayoutParams(viewWidth, viewHeight);
					contentLayout.addView(puzzleView, puzzlesP);
					// The bottom spacer lets the content scroll past the puzzle's bottom by
					// bottomPadding.
					if(bottomOffset != 0)
					{
						bottomSpacer = new View(getContext());
						LinearLayout.LayoutParams spacerP = new LinearLayout.LayoutParams(viewWidth, bottomOffset);
						bottomSpacer.setClickable(false);
						bottomSpacer.setVisibility(View.INVISIBLE);
						contentLayout.addView(bottomSpacer, spacerP);
					}

				}
			});
		}
		// Runs at once, before the posted rebuild.
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public interface OnChangeFloatBtnStatus
	{
		void setUpperFloatBtn(boolean status);

		void setLowerFloatBtn(boolean status);
	}

	/**
	 * Only stores the ratio; it is used at the next size change.
	 */
	public void setSizeRadio(float ratio)
	{
		sizeRatio = ratio;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// When set, the frame takes every touch event, so the scroll view and puzzle view get
		// none.
		return interceptEv ? interceptEv : super.onInterceptTouchEvent(ev);
	}

	public void restoreScroll(boolean enableRestore)
	{
		if(enableRestore)
		{
			// Applies the current scroll offset again through scrollTo.
			int top = scrollView.getScrollY();
			scrollView.scrollTo(0, top);
		}
	}
}
