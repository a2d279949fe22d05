package cn.garmevio.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.jane.page.templatelist.OnThumbItemViewListener;
import cn.garmevio.puzzle.signature.SignatureCallback;
import cn.garmevio.ui.CustomScrollView;

import java.util.List;

/**
 * The long puzzle's frame: a vertical scroll view around LongPuzzlesView, which grows to the
 * height of all its rows. It hands the page's calls on to the view and reports through
 * OnChangeFloatBtnStatus whether the user is at the top of the puzzle (labels shown) or has
 * scrolled into it.
 */
public class LongPuzzlesFrame extends FrameLayout
{
	public interface OnChangeFloatBtnStatus
	{
		void onChangeLabelStatus(boolean show);

		void onChangeBtnStatus(boolean show);
	}

	public CustomScrollView scrollView;
	public LongPuzzlesView puzzlesView;
	/** Set by the page when the next layout should show the puzzle's end. */
	public boolean scrollToBottom = false;

	private LinearLayout contentLayout;
	private OnChangeFloatBtnStatus floatBtnListener;
	private OnThumbItemViewListener selectListener;
	private PuzzleData pendingData;
	private boolean interceptEv = false;
	private int bottomHeight = 0;

	public LongPuzzlesFrame(Context context)
	{
		super(context);
		scrollView = new CustomScrollView(context);
		scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setFadingEdgeLength(0);
		scrollView.setBorderListener(new CustomScrollView.OnBorderListener()
		{
			@Override
			public void onTop()
			{
				if(floatBtnListener != null)
				{
					floatBtnListener.onChangeLabelStatus(true);
					floatBtnListener.onChangeBtnStatus(true);
				}
			}

			@Override
			public void onBottom()
			{
				if(floatBtnListener != null)
				{
					floatBtnListener.onChangeBtnStatus(true);
				}
			}

			@Override
			public void onMiddle()
			{
				if(floatBtnListener != null)
				{
					floatBtnListener.onChangeLabelStatus(false);
					floatBtnListener.onChangeBtnStatus(false);
				}
			}
		});
		scrollView.setScrollListener(new CustomScrollView.OnScrollListener()
		{
			@Override
			public void onScrolled(int l, int t, int oldl, int oldt)
			{
				puzzlesView.scrollY = t;
				puzzlesView.postRedraw();
			}
		});
		addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(contentLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		puzzlesView = new LongPuzzlesView(context);
		contentLayout.addView(puzzlesView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		if(w > 0)
		{
			puzzlesView.setSize(w, h);
			updateContentHeight();
		}
	}

	/** The view is as tall as its rows together, plus the room that the bottom bar covers. */
	private void updateContentHeight()
	{
		List<PuzzleData> datas = puzzlesView.getPuzzleDatas();
		int height = 0;
		if(datas != null && datas.size() > 0)
		{
			PuzzleData last = datas.get(datas.size() - 1);
			if(last.mTemplateInfo != null && last.mTemplateInfo.mRect != null)
			{
				height = last.mTemplateInfo.getOffsetHeight() + last.mTemplateInfo.mRect.height();
			}
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) puzzlesView.getLayoutParams();
		lp.height = Math.max(height, getHeight() - bottomHeight);
		lp.bottomMargin = bottomHeight;
		puzzlesView.setLayoutParams(lp);
		if(scrollToBottom)
		{
			scrollView.post(new Runnable()
			{
				@Override
				public void run()
				{
					scrollView.fullScroll(FOCUS_DOWN);
				}
			});
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return interceptEv || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return interceptEv || super.onTouchEvent(event);
	}

	/** While true the frame keeps touches from the puzzle. */
	public void setInterceptEv(boolean interceptEv)
	{
		this.interceptEv = interceptEv;
	}

	public void setScroll(boolean enable)
	{
		scrollView.setScroll(enable);
	}

	public void setChangeFloatBtnStatusListener(OnChangeFloatBtnStatus listener)
	{
		floatBtnListener = listener;
	}

	public void setSelectListener(OnThumbItemViewListener listener)
	{
		selectListener = listener;
	}

	public void setInitializeListener(LongPuzzlesView.OnInitializeListener listener)
	{
		puzzlesView.setInitializeListener(listener);
	}

	public void setOnItemClickListener(LongPuzzlesView.OnItemClickListener listener)
	{
		puzzlesView.setOnItemClickListener(listener);
	}

	public void setOnTextItemClickListener(LongPuzzlesView.OnTextClickListener listener)
	{
		puzzlesView.setOnTextClickListener(listener);
	}

	public void setSignatureCallback(SignatureCallback callback)
	{
		puzzlesView.setSignatureCallback(callback);
	}

	public void setIsCanDown(boolean canDown)
	{
		puzzlesView.setIsCanDown(canDown);
	}

	public void setBottomHeight(int bottomHeight)
	{
		this.bottomHeight = bottomHeight;
	}

	public void setPuzzleData(PuzzleData data)
	{
		pendingData = data;
	}

	/** Hands the data given last to the view, which loads its pictures. */
	public void startLoad()
	{
		if(pendingData != null)
		{
			puzzlesView.setPuzzleData(pendingData);
			pendingData = null;
		}
	}

	public void onLoadFinished()
	{
		updateContentHeight();
		puzzlesView.postRedraw();
	}

	public PuzzleData getCurrentPuzzleData()
	{
		return puzzlesView.getCurrentPuzzleData();
	}

	/** The puzzle's left edge in the page. */
	public int getViewLeft()
	{
		return getLeft() + puzzlesView.getLeft();
	}

	/** The puzzle's top edge in the page, as far as it is scrolled. */
	public int getViewTop()
	{
		return getTop() + puzzlesView.getTop() - scrollView.getScrollY();
	}

	/** The lowest place in the page where the puzzle shows. */
	public int getViewTopMax()
	{
		return getTop() + getHeight() - bottomHeight;
	}

	public int getViewUIWidth()
	{
		return puzzlesView.getWidth();
	}

	public int getViewUIHeight()
	{
		return puzzlesView.getHeight();
	}

	public int getScollViewY()
	{
		return scrollView.getScrollY();
	}

	/** Scrolls the puzzle on by dy. */
	public void setScollViewY(int dy)
	{
		scrollView.scrollBy(0, dy);
	}

	/** Whether scrolling by dy would go past the puzzle's end, so the frame itself must move. */
	public boolean needScrollBy(int dy)
	{
		int range = puzzlesView.getHeight() - scrollView.getHeight();
		return scrollView.getScrollY() + dy > range;
	}

	public void setImageEffectAlph(int alpha)
	{
		puzzlesView.setImageEffectAlph(alpha);
	}

	public int getSelectImageEffectAlph()
	{
		return puzzlesView.getSelectImageEffectAlph();
	}

	public void applyEffect(int index)
	{
		puzzlesView.makeImageEffect(index);
	}

	public void applyEffectToAll()
	{
		puzzlesView.applyImageEffects();
	}

	public void zoomIn()
	{
		puzzlesView.zoomInSelectedImage();
	}

	public void zoomOut()
	{
		puzzlesView.zoomOutSelectedImage();
	}

	public void rotateImage()
	{
		puzzlesView.rotateSelectedImage();
	}

	public void replaceImage(RotationImg img)
	{
		puzzlesView.replaceSelectedImage(img);
	}

	public PolygonTextInfo getSelectedTextInfo()
	{
		return puzzlesView.getSelectedTextInfo();
	}

	/** Drops the image selection; with texts set, the text selection too. */
	public void clearSelection(boolean texts)
	{
		puzzlesView.setSelectedTemplateInfo2ImageInfo(null, null);
		if(texts)
		{
			puzzlesView.setSelectedTextInfo(null);
		}
		puzzlesView.postRedraw();
	}

	public void cancelSelection()
	{
		clearSelection(false);
	}

	public void setSinature(String path)
	{
		puzzlesView.setSinature(path);
	}

	public void setQRCodeBitmap(int index, String key, Bitmap bitmap)
	{
		puzzlesView.setQRCodeBitmap(index, key, bitmap);
	}

	public void setEditCardSelInfo(int index, List<CardInfo> cards, int checkCount)
	{
		puzzlesView.setEditCardSelInfo(index, cards, checkCount);
	}

	/** The whole long picture at the view's width. */
	public Bitmap getOutputBitmap()
	{
		return puzzlesView.captureBitmap(getViewUIWidth(), getViewUIHeight());
	}

	public void pause()
	{
		puzzlesView.recycleCacheBitmaps();
	}

	public void resume()
	{
		puzzlesView.postRedraw();
	}

	public void release()
	{
		puzzlesView.release();
		floatBtnListener = null;
		selectListener = null;
	}
}
