/*
 * Shows a PuzzleVideoView inside a vertical scroll area and sizes it to fit the screen. The frame
 * holds a CustomScrollView, which holds a vertical LinearLayout stacking a top spacer, a padded
 * container with the puzzle view, and a bottom spacer. updateLayout sizes all of these from the
 * frame size, the screen width and each template's width-to-height ratio. It also decides whether
 * the content overflows: the scroll view then fills the frame and the spacers take the top gap and
 * bottom bar heights. setPuzzleData must run before updateLayout, which reads the puzzle list and
 * needs a measured frame. Scroll and touch callbacks turn the scroll position into the puzzle
 * view's scrollOffset and the label helper's top margin, and most other public methods forward to
 * puzzleView.
 */
package cn.garmevio.puzzleVideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.pageModelList.ThumbItemView;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.puzzle.PolygonTextInfo;
import cn.garmevio.puzzle.PuzzleData;
import cn.garmevio.puzzle.PuzzleMode;
import cn.garmevio.puzzle.PuzzleOutputBitmapContant;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.puzzle.label.DrawLabelHelper;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.ui.CustomScrollView;

import java.util.List;

public class VideoPuzzlesFrame extends FrameLayout
{
	private boolean isDebug = false;

	public CustomScrollView scrollView;
	private LinearLayout contentLayout;
	private View topSpacer;
	private FrameLayout puzzleContainer;
	public PuzzleVideoView puzzleView;

	private View bottomSpacer;

	/**
	 * Replaced in setPuzzleData from the style's theme; layout code branches on 16385, 16387 and
	 * 16388.
	 */
	private int mode = 16385;

	/**
	 * Fraction of screen width used as the top gap h, e.g. 0.05 × 1080 = 54 px.
	 */
	private float scale = 0.05f;
	/**
	 * Height reserved below the content and subtracted from the usable frame height.
	 */
	private int bottomHeight = 0;
	/**
	 * Top spacer height; nonzero only when updateLayout finds overflow.
	 */
	private int topOffset = 0;
	private int bottomOffset = 0;

	public boolean isLocked = false;
	/** Set when a template is added below others, so the page scrolls down to show it. */
	public boolean needScrollBottom = false;

	/**
	 * True when the content is taller than the frame, so the scroll view takes the full frame
	 * height.
	 */
	private boolean isOverflow;

	private boolean clickEnabled = true;

	private OnChangeFloatBtnStatus floatBtnListener;

	private ThumbItemView.Listener selectListener;

	public VideoPuzzlesFrame(Context context)
	{
		super(context);
		initViews();
	}

	/**
	 * 设置底部高度（只在未设置时生效）
	 */
	public void setBottomHeight(int value)
	{
		// Only a value arriving while the stored height is zero or negative is kept, so a later
		// call cannot change a positive height.
		if (bottomHeight <= 0)
		{
			this.bottomHeight = value;
		}
	}

	//初始化页面
	private void initViews()
	{
		//内部scroll
		LayoutParams puzzleViewScrollerFrmLP = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		puzzleViewScrollerFrmLP.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		scrollView = new CustomScrollView(getContext());

		scrollView.setScrollVelocityY(2f);

		scrollView.setOverScrollMode(CustomScrollView.OVER_SCROLL_NEVER);
		scrollView.setFadingEdgeLength(0);
		scrollView.setVerticalScrollBarEnabled(false);

		// The listener fields are initialised before the constructor body runs, so they are
		// already non-null when initViews is called from it.
		scrollView.setBorderListener(borderListener);
		scrollView.setScrollListener(scrollListener);

		scrollView.setOnTouchListener(touchListener);
		addView(scrollView, puzzleViewScrollerFrmLP);

		//内容页
		LayoutParams mLayoutParams1 = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		// Children are added in top spacer, container, bottom spacer order; updateLayout casts
		// their params to LinearLayout.LayoutParams and relies on this stacking.
		contentLayout = new LinearLayout(getContext());
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(contentLayout, mLayoutParams1);

		//顶部分割
		topSpacer = new View(getContext());
		LinearLayout.LayoutParams topSpacerLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		topSpacer.setClickable(false);
		topSpacer.setVisibility(View.VISIBLE);

		contentLayout.addView(topSpacer, topSpacerLP);

		//view
		LinearLayout.LayoutParams puzzleViewFmLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		puzzleContainer = new FrameLayout(getContext());
		// The padding is zero because getShowdowWidth returns 0, so every shadow term in
		// updateLayout adds nothing.
		int w = getShowdowWidth();
		puzzleContainer.setPadding(w, w, w, w);
		contentLayout.addView(puzzleContainer, puzzleViewFmLP);

		FrameLayout.LayoutParams puzzleViewLP = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		puzzleView = new PuzzleVideoView(getContext());
		puzzleContainer.addView(puzzleView, puzzleViewLP);


		//底部分割
		bottomSpacer = new View(getContext());
		LinearLayout.LayoutParams bottomSpacerLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		bottomSpacer.setClickable(false);
		bottomSpacer.setVisibility(View.VISIBLE);

		contentLayout.addView(bottomSpacer, bottomSpacerLP);
	}

	private int getShowdowWidth()
	{
		return 0;

	}

	/**
	 * Last computed puzzle view size, exposed through getViewUIWidth and getViewUIHeight.
	 */
	private int viewWidth = 0;
	private int viewHeight = 0;

	/**
	 * Fits the first template's width-to-height ratio into the free area, e.g. ratio 0.5 with 1000
	 * px free width and 1500 px free height: 0.5 < 0.667, so height 1500 and width 750.
	 */
	private void getModeWagWidthHeight()
	{
		Utils.getRealPixel(22);
		int bs = Utils.getRealPixel(22);

		int h = 0;

		// With scale 0.05 on a 1440-wide screen, the scaled value is about 0.0667 and the top gap h is
		// 72.
		if(Utils.getScreenWidth() >= 1080)
		{
			float scaled = scale * Utils.getScreenWidth() / 1080f;
			h = (int) (scaled * 1080f);
		}
		else
		{
			// Both branches come to about scale × screen width.
			h = (int) (scale * Utils.getScreenWidth());
		}


		// Expects at least one puzzle data entry.
		PolygonTemplate template = puzzleView.getPuzzleDatas().get(0).mPolygonTemplate;
		float ratio_W2H = template.pic_Size;
		// A zero ratio leaves the sizes and offsets set earlier by updateLayout.
		if(ratio_W2H != 0)
		{
			int max_W;
			int max_H;
			// Portrait shapes are bound by height when they are narrower than the free box; other
			// ratios always fill the width.
			if(ratio_W2H < 1)
			{
				if(ratio_W2H < (float) (getWidth() - bs * 2) / (getHeight() - bottomHeight - h * 2))
				{
					max_H = getHeight() - bottomHeight - h * 2;
					max_W = (int) (max_H * ratio_W2H);
				}
				else
				{
					max_W = getWidth() - bs * 2;
					max_H = (int) (max_W / ratio_W2H);
				}
			}
			else
			{
				max_W = getWidth() - bs * 2;
				max_H = (int) (max_W / ratio_W2H);
			}

			viewWidth = max_W;
			viewHeight = max_H;

			// This path never overflows, so both spacers collapse and the view is centred by
			// topMargin.
			isOverflow = false;

			bottomOffset = 0;
			topOffset = 0;
		}
	}
	/**
	 * 更新布局
	 */
	public void updateLayout()
	{
		// Rebuilds every child's layout params from the current frame size and ends by resizing
		// puzzleView and invalidating.
		int showdowWidth = getShowdowWidth();

		int h = 0;

		if(Utils.getScreenWidth() >= 1080)
		{
			float scaled = scale * Utils.getScreenWidth() / 1080f;
			h = (int) (scaled * 1080f);
		}
		else
		{
			h = (int) (scale * Utils.getScreenWidth());
		}

		int w = getWidth();
		int mh = getHeight();

		int bs = Utils.getRealPixel(22);
		if(mode == 16388)
		{
			bs = Utils.getRealPixel(22);
		}
		else if(mode == 16387)
		{
			bs = Utils.getRealPixel(22);
		}

		// The view fills the frame width less the side margins; its height is the sum of every
		// template's height at that width.
		viewWidth = w - bs * 2 - showdowWidth * 2;
		viewHeight = getPicHeightForWidth(viewWidth);

		//获取子文字高度
		int subT = getSubTextHeight();
		//获取添加图片等高度
		int addT = getAddTextHeight();

		//是否需要设置为长页模式，如果高图大小加两端间隔大于指定高度，设置为true
		if(viewHeight + h + subT + addT + bottomHeight + showdowWidth * 2 >= mh)
		{
			// In overflow the top spacer takes the gap h and the bottom spacer the bottom bar
			// height, so the content can scroll clear of both.
			topOffset = h;
			bottomOffset = bottomHeight;
			isOverflow = true;
		}
		else
		{
			topOffset = 0;
			bottomOffset = 0;
			isOverflow = false;
		}


		if(mode == 16385)
		{
			// Mode 16385 overrides the width-filling size with a fit-inside size and clears
			// overflow.
			getModeWagWidthHeight();
		}
		//设置海报宽度
		LayoutParams mainImgW = (LayoutParams)scrollView.getLayoutParams();
		mainImgW.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

		mainImgW.width = viewWidth + showdowWidth * 2;

		if(isOverflow)
		{
			mainImgW.topMargin = 0;
			mainImgW.height = getHeight();
		}
		else
		{
			// Centres the block vertically, e.g. frame 2000, view 1200, no text areas, bottom 200:
			// margin (2000-1200-200)/2 = 300 and height 1200.
			mainImgW.topMargin = (getHeight() - viewHeight - subT - addT - showdowWidth * 2 - bottomHeight) / 2;
			mainImgW.height = topOffset + viewHeight + subT + addT + showdowWidth * 2 + bottomOffset;
		}

		scrollView.setLayoutParams(mainImgW);

		FrameLayout.LayoutParams mainImgW2 = (FrameLayout.LayoutParams)contentLayout.getLayoutParams();
		mainImgW2.width = mainImgW.width;
		if(isOverflow)
		{
			// The content is taller than the scroll view here, which is what lets it scroll.
			mainImgW2.height = topOffset + viewHeight + subT + addT + showdowWidth * 2 + bottomHeight;
		}
		else
		{
			mainImgW2.height = mainImgW.height;
		}

		contentLayout.setLayoutParams(mainImgW2);

		//更新顶部分割
		LinearLayout.LayoutParams tautologyLayoutParams = (LinearLayout.LayoutParams)topSpacer.getLayoutParams();
		tautologyLayoutParams.width = mainImgW2.width;
		tautologyLayoutParams.height = topOffset;
		topSpacer.setLayoutParams(tautologyLayoutParams);

		//更新Puzzle
		LinearLayout.LayoutParams puzzleFrameLLp = (LinearLayout.LayoutParams)puzzleContainer.getLayoutParams();
		puzzleFrameLLp.width = mainImgW2.width;
		puzzleFrameLLp.height = viewHeight + subT + addT + showdowWidth * 2;
		puzzleContainer.setLayoutParams(puzzleFrameLLp);

		FrameLayout.LayoutParams puzzleViewFlp = (FrameLayout.LayoutParams)puzzleView.getLayoutParams();
		puzzleViewFlp.gravity = Gravity.TOP;
		puzzleViewFlp.gravity = Gravity.CENTER_HORIZONTAL;
		puzzleViewFlp.width = viewWidth;
		puzzleViewFlp.height = viewHeight;
		puzzleView.setLayoutParams(puzzleViewFlp);


		//更新底部分割
		LinearLayout.LayoutParams bottomSdamcewlP = (LinearLayout.LayoutParams)bottomSpacer.getLayoutParams();
		bottomSdamcewlP.width = puzzleViewFlp.width;
		bottomSdamcewlP.height = bottomOffset;

		bottomSpacer.setLayoutParams(bottomSdamcewlP);

		// updateSize runs after the params are applied.
		puzzleView.updateSize(viewWidth, viewHeight);
		invalidate();



	}


	public void setSelectListener(ThumbItemView.Listener listener)
	{
		this.selectListener = listener;
	}

	/**
	 * 根据指定宽度返回对应视图的高度(临时使用不会存值)
	 */
	public int getPicHeightForWidth(int viewWidth)
	{
		// Sums width / ratio for each template, e.g. width 1000 with ratios 0.5 and 2 gives 2000 +
		// 500 = 2500; a zero ratio makes the float sum infinite, which the int cast turns into
		// Integer.MAX_VALUE.
		float overAllHeight = 0;
		for(int i = 0; i < puzzleView.getPuzzleDatas().size(); i++)
		{
			float h = (float) viewWidth / puzzleView.getPuzzleDatas().get(i).mPolygonTemplate.pic_Size;
			overAllHeight += h;
		}

		return (int) overAllHeight;
	}

	/**
	 * 获取海报的输出高度
	 */
	public int getPicHeight()
	{
		float overAllHeight = 0;
		for(int i = 0; i < puzzleView.getPuzzleDatas().size(); i++)
		{
			// Uses the output width for each ratio instead of the on-screen width, giving the
			// exported image height.
			float ff = PuzzleOutputBitmapContant.getOutputSizeForRatio(puzzleView.getPuzzleDatas().get(i).mPolygonTemplate.pic_Size);
			float h = (ff / puzzleView.getPuzzleDatas().get(i).mPolygonTemplate.pic_Size);
			overAllHeight += h;
		}
		return (int) overAllHeight;
	}

	private int getSubTextHeight()
	{
		//底下的文字
		return (puzzleView.getPuzzleDatas().size() >= 2) ? Utils.getRealPixel(100 - 30) : 0;
	}

	private int getAddTextHeight()
	{
		//添加图片区域
		return (mode == 16385 || mode == 16387 || isMemoryLimited()) ? 0 : Utils.getRealPixel(100 - 30);
	}

	/**
	 * 海报过高、图片过多或内存占用过高时返回true
	 */
	public boolean isMemoryLimited()
	{
		System.gc();
		System.runFinalization();
		System.gc();
		// Both values are in KB; e.g. a maximum of 262144 KB gives a threshold of about 214958 KB,
		// which counts only when more than 4 templates are loaded.
		long maxMemory = Runtime.getRuntime().maxMemory() / 1024L;
		long totalMemory = Runtime.getRuntime().totalMemory() / 1024L;
		return getPicHeight() >= 11500 || puzzleView.getPuzzleDatas().size() >= 15
				|| totalMemory > maxMemory * 8.2f / 10.0f && puzzleView.getPuzzleDatas().size() > 4;
	}

	private void setLongPuzzlesViewScrollY(int yy)
	{
		// Converts the scroll position to an offset inside the puzzle by dropping the top spacer,
		// e.g. topOffset 72: scrollY 100 gives 28, and scrollY 50 gives 0.
		if(yy >= topOffset + getShowdowWidth())
		{
			puzzleView.scrollOffset = yy - (topOffset + getShowdowWidth());
		}
		else
		{
			puzzleView.scrollOffset = 0;

		}
		postInvalidate();

	}

	private int lastScrollY = 0;

	private CustomScrollView.OnScrollListener scrollListener = new CustomScrollView.OnScrollListener()
	{
		@Override
		public void onScrolled(int paramInt1, int scrollY, int paramInt3, int paramInt4)
		{
			// Updates the puzzle offset first, then the labels' top margin, then repaints.
			setLongPuzzlesViewScrollY(scrollY);

			lastScrollY = scrollY;
			DrawLabelHelper.getInstance().setTopMargin(lastScrollY);
			puzzleView.refresh();
		}
	};


	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			//点击事件256ms内执行一次
			if(clickEnabled)
			{
				if(puzzleView.canClick())
				{
					clickEnabled = false;
					getHandler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							clickEnabled = true;
						}
					}, 256);
				}
			}

		}
	};

	/**
	 * After a move or lift, polls the scroll view's position so the offset keeps following a fling
	 * after the finger leaves.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener()
	{

		private int lastY = 0;
		// Message id that tells these polling messages apart.
		private int scrollMessage = -9983761;

		Handler mHandle = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				View v = (View) msg.obj;
				if(msg.what == scrollMessage)
				{
					// An unchanged position means scrolling has stopped, so the final offset is
					// applied once and no message is reposted.
					if(lastY == v.getScrollY())
					{
						lastY = v.getScrollY();
						setLongPuzzlesViewScrollY(lastY);

					}
					else
					{
						//仍在滚动，继续跟踪直到停止
						mHandle.sendMessageDelayed(mHandle.obtainMessage(scrollMessage, v), 1);
						lastY = v.getScrollY();
						if(isDebug) Log.d("JionPuzzlesView221", "onTouch正在滚动 lastY= " + lastY);
						setLongPuzzlesViewScrollY(lastY);
					}
				}
			}
		};

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if(event.getAction() == MotionEvent.ACTION_MOVE)
			{
				mHandle.sendMessageDelayed(mHandle.obtainMessage(scrollMessage, v), 5);
			}
			if(event.getAction() == MotionEvent.ACTION_UP)
			{
				mHandle.sendMessageDelayed(mHandle.obtainMessage(scrollMessage, v), 5);


			}
			// Returning false leaves the touch for the scroll view to handle normally.
			return false;
		}
	};

	/**
	 * 获取纵向ScrollView的纵坐标
	 */
	public int getScollViewY()
	{
		return scrollView.getScrollY();
	}

	/**
	 * 设置纵向ScrollView的纵坐标
	 */
	public void setScollViewY(int y)
	{
		// Scrolls by y from the current position, e.g. at 300 with y = -50 it moves to 250.
		int scollY = scrollView.getScrollY();
		scrollView.scrollTo(0, y + scollY);
	}

	private CustomScrollView.OnBorderListener borderListener = new CustomScrollView.OnBorderListener()
	{
		@Override
		public void onTop()
		{
		}

		@Override
		public void onBottom()
		{
			// Reaching the bottom reports false and the middle reports true; the top reports
			// nothing.
			if(floatBtnListener != null)
			{
				floatBtnListener.onScrollBorderState(false);
			}

		}

		@Override
		public void onMiddle()
		{
			if(floatBtnListener != null)
			{
				floatBtnListener.onScrollBorderState(true);
			}
		}
	};

	/**
	 * 检测再滚动num后是否超出可滑动区域
	 *
	 * @return 超出时返回true
	 */
	public boolean canScrollBy(int num)
	{
		int allHeight = 0;
		allHeight = puzzleView.getHeight();
		// Maximum scroll is the puzzle view height less the scroll view height, e.g. 3000 - 2000 =
		// 1000, so scrollY 900 plus num 200 gives 1100 > 1000 and returns true.
		int h = allHeight - scrollView.getHeight();//允许滑动区域
		return scrollView.getScrollY() + num > h;
	}

	/**
	 * 获取inputFrame上边线坐标
	 */
	public int getViewTop()
	{
		if(isOverflow)
		{
			// While overflowing, the top edge is the scale gap moved up by the scroll; otherwise
			// it is the centred position above the bottom bar.
			return (int) (scale * Utils.getScreenWidth()) - scrollView.getScrollY();
		}
		else
		{
			return (getHeight() - scrollView.getHeight() - bottomHeight) / 2;
		}

	}

	/**
	 * 获取inputFrame上边线最大坐标
	 */
	public int getViewTopMax()
	{
		return getHeight() - bottomHeight;
	}

	/**
	 * 获取选中的文字
	 */
	public PolygonTextInfo getSelectedTextInfo()
	{
		if(puzzleView != null)
		{
			return puzzleView.getSelectedTextInfo();
		}
		return null;
	}

	/**
	 * 数据更新完成后，调用刷新方法
	 */
	public void refreshPuzzle()
	{
		puzzleView.onHold();
	}

	/**
	 * 设置数据，用于初始化
	 */
	public void setPuzzleData(PuzzleData styleData)
	{
		// The mode must be set here before updateLayout, since several layout branches read it.
		mode = PuzzleMode.getModeForTheme(styleData.mStyleBean.templatePreview.getTheme());

		puzzleView.setPuzzleData(styleData);
		// More than one template asks the page to scroll down to the newest.
		needScrollBottom = puzzleView.getPuzzleDatas().size() > 1;

	}

	/**
	 * 获取计算出来的数据
	 */
	public PolygonTemplate getTemplate()
	{
		return puzzleView.getTemplate();
	}


	public interface OnChangeFloatBtnStatus
	{
		void onLongPuzzleState(boolean isLong);

		void onScrollBorderState(boolean b);
	}

	public void setChangeFloatBtnStatusListener(OnChangeFloatBtnStatus floatBtnListener)
	{
		this.floatBtnListener = floatBtnListener;
	}

	public void setInitializeListener(PuzzleVideoView.OnInitializeListener listener)
	{
		this.puzzleView.setInitializeListener(listener);
	}

	public void updateFloatBtnStatus()
	{
		if(floatBtnListener != null)
		{
			// topOffset is nonzero only after updateLayout found overflow, which is reported as
			// the long-puzzle state.
			if(topOffset != 0)
			{
				floatBtnListener.onLongPuzzleState(true);
			}
			else
			{
				floatBtnListener.onLongPuzzleState(false);
			}
		}
	}

	/**
	 * 设置图片点击事件监听类
	 * 建议：框架内使用监听类时注意内存泄漏
	 */
	public void setOnItemClickListener(final PuzzleVideoView.OnItemClickListener listener)
	{
		puzzleView.setOnItemClickListener(listener);
	}

	public void setOnTextItemClickListener(PuzzleVideoView.OnTextClickListener listener)
	{
		puzzleView.setOnTextClickListener(listener);
	}

	public void applyRotationImg(RotationImg mRotationImg)
	{
		puzzleView.replaceSelectedImage(mRotationImg);
		updateLayout();
	}

	/**
	 * 获取当前数据
	 */
	public PuzzleData getCurrentPuzzleData()
	{
		return puzzleView.getCurrentPuzzleData();

	}

	public void setImagePath(String path)
	{
		puzzleView.updateAddText(path);
	}

	/** Writes the labels under DraftBox/name, where PuzzleVideoView reads them back when the draft opens. */
	public void saveDraftState(String name)
	{
		try
		{
			// The file sits under DraftBox in the app's folder on the SD card path; an IOException
			// is only logged, and the draft is saved without labels.
			DrawLabelHelper.getInstance().saveLabels(cn.garmevio.jane.common.util.FileUtils.getSdcardPath() + "PuzzleStudio/appdata/DraftBox/" + name);
		}
		catch ( java.io.IOException e )
		{
			e.printStackTrace();
		}
	}

	public void resetPuzzle()
	{
		puzzleView.rotateSelectedImage();
	}


	public int getSelectImageEffectAlph()
	{
		return puzzleView.getSelectImageEffectAlph();
	}


	public void setImageEffectAlph(int alpha)
	{
		puzzleView.setImageEffectAlph(alpha);
	}


	public void setQRCodeBitmap(int id, String filePath, Bitmap bmp)
	{
		puzzleView.setQRCodeBitmap(id,filePath,bmp);
	}

	public void setEditCardSelInfo(int id, List<CardInfo> infoList,int selectId)
	{
		puzzleView.setEditCardSelInfo(id,infoList,selectId);

	}


	public void setIsCanDown(boolean paramBoolean)
	{
		puzzleView.setIsCanDown(paramBoolean);
	}


	public void pausePuzzle()
	{
		puzzleView.zoomInSelected();
	}

	public void startPuzzle()
	{
		puzzleView.zoomOutSelected();
	}

	public void stopPuzzle()
	{
		puzzleView.recycleBitmaps();
	}

	public void release()
	{
		// Drops the float button listener so it is no longer called, then releases the puzzle
		// view.
		floatBtnListener = null;
		clickListener = null;
		puzzleView.release();
	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// While set, the frame takes every touch before the scroll view and puzzle view see it.
		if(interceptTouch)
		{
			return interceptTouch;
		}
		else
		{
			return super.onInterceptTouchEvent(ev);
		}

	}

	private boolean interceptTouch = false;

	public void setInterceptEv(boolean intercept)
	{
		this.interceptTouch = intercept;
	}

	public void setScroll(boolean b)
	{
		scrollView.setScroll(b);
	}

	public int getViewUIWidth() {
		return viewWidth;
	}

	public int getViewUIHeight() {
		return viewHeight;
	}
	public int getViewLeft() {
		int w;

		// Twice the scale fraction of the screen width, e.g. 0.05 × 2 × 1080 = 108.
		w = (int) (Utils.getScreenWidth() * (scale * 2));

		return w;
	}

	public void keepScrollPosition(boolean isScroll) {
		if (isScroll) {
			// Scrolls to the position it already has, re-applying the current offset.
			int ss = scrollView.getScrollY();
			scrollView.scrollTo(0, ss);
		}
	}

	public void refresh() {
		puzzleView.refresh();
	}

}
