/*
 * Shows template thumbnails in a two-column RefreshGridView, fed by an ImageAdapter built for one
 * page type and style id. setListItemInfo picks the theme and orientation, clears both lists and
 * calls loadData. loadData fetches previews from AppDataManager and wraps them as ThumbInfo rows,
 * possibly adding a blank row. It then locates the preselected preview and calls refreshAdapter to
 * rebind and scroll. While pageOpenMode is on, a scroll listener records the first visible
 * position and its pixel offset. release writes those values into the page arguments and into
 * Configure, then empties the lists.
 */
package cn.garmevio.pageModelList;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import cn.garmevio.jane.page.OpenCloseListener;
import cn.garmevio.config.Configure;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.AppDataManager;
import cn.garmevio.gridview.RefreshGridView;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.apiManage.utils.log.PLog;

import java.util.ArrayList;
import java.util.List;

public class FrameViewPage extends FrameLayout
{
	/**
	 * Page type 1 fixes the icon height type at 0; type 0 gets the blank row and an icon height
	 * that depends on the theme.
	 */
	private int pageType;
	private Context context;
	/**
	 * Zero or less loads a whole theme; a positive id loads one subtype, converted to StyleBean
	 * rows.
	 */
	private int styleId;
	private ThumbItem.Listener itemListener = null;
	/**
	 * Value 6 loads the recently used history instead of the theme's templates.
	 */
	int themeBtn = 0; //栏目类别
	private boolean isVertical = true;
	public RefreshGridView refreshGridView;
	public ImageAdapter adapter;
	public boolean flag = false;
	/**
	 * Each row's data is a TemplatePreview, a StyleBean, or null for the inserted blank row.
	 */
	private ArrayList<ThumbInfo> thumbInfos = new ArrayList<>();
	private List<TemplatePreview> previews = new ArrayList<>();
	boolean pageOpenMode = false; //为 true 时记录滚动位置
	int selection = 0;
	/**
	 * Pixels the first visible row is scrolled above the grid top, stored as a positive number;
	 * only release reads it.
	 */
	int offset = 0;
	/**
	 * Index of the inserted blank row, or -1 when none was inserted.
	 */
	private int insertIndex = -1;
	private TemplatePreview selectedPreview;
	/**
	 * Created on the constructing thread, so posted work runs later on that thread.
	 */
	private Handler handler = new Handler();
	private OpenCloseListener openCloseListener = null;

	public FrameViewPage(final Context context, final int type, int id, ThumbItem.Listener itemListener, OpenCloseListener openCloseListener)
	{
		super(context);
		pageType = type;

		this.context = context;
		styleId = id;
		this.itemListener = itemListener;
		this.openCloseListener = openCloseListener;
		initView();
	}


	private void initView()
	{
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		refreshGridView = new RefreshGridView(context);

		// The view returned by scrollToFooter() takes the GridView settings, the scroll listener
		// and the selection calls.
		refreshGridView.scrollToFooter().setVerticalFadingEdgeEnabled(false);
		refreshGridView.scrollToFooter().setOverScrollMode(View.OVER_SCROLL_NEVER);
		refreshGridView.scrollToFooter().setVerticalScrollBarEnabled(false);
		refreshGridView.scrollToFooter().setNumColumns(2);

		refreshGridView.scrollToFooter().setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Positions are recorded only in page open mode, on every scroll state change.
				if(pageOpenMode == true)
				{
					selection = refreshGridView.scrollToFooter().getFirstVisiblePosition();

					PLog.log("itempos", "onScrollStateChanged mSelection = " + selection);

					//记录上次的偏移量
					View exitView = refreshGridView.scrollToFooter().getChildAt(0);
					if(exitView != null)
					{
						// A first child whose top is at -40 gives an offset of 40; with no child
						// the old offset stays.
						offset = -(exitView.getTop());
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{

			}
		});

		if(pageType == 1)
		{
			refreshGridView.setIconHeightType(0);
		}
		adapter = new ImageAdapter(context, pageType, refreshGridView, styleId, itemListener, openCloseListener);

		refreshGridView.setAdapter2(adapter);

		refreshGridView.setOverScrollMode(OVER_SCROLL_NEVER);

		addView(refreshGridView, lp);

	}

	private void loadData()
	{
		// Starts true, so on the styleId <= 0 path it stays true even when the source returns
		// null, and the old rows are kept.
		boolean dataExist = true;
		insertIndex = -1;
		List<StyleBean> styleBeans = null;


		if(styleId <= 0)
		{
			if(themeBtn == 6) // 最近使用的模版
			{
				previews = AppDataManager.getInstance().getHistory();
			}
			else
			{
				long startTime = System.currentTimeMillis();
				previews = AppDataManager.getInstance().getTemplates(themeBtn, isVertical);
			}


			if(previews != null)
			{
				thumbInfos.clear();
				for(TemplatePreview previewest : previews)
				{
					ThumbInfo item = new ThumbInfo();
					item.data = previewest;
					item.height = previewest.getHeight();
					thumbInfos.add(item);
				}
				dataExist = true;
			}
		}
		else
		{
			if(themeBtn == 6) // 最近使用的模版
			{
				previews = AppDataManager.getInstance().getHistoryOfSubtype(styleId);
				styleBeans = ModelListPage.toStyleBeans(previews);
			}
			else
			{
				previews = AppDataManager.getInstance().getCategoryTemplates(themeBtn, styleId, isVertical);
				styleBeans = ModelListPage.toStyleBeans(previews);
			}


			if(styleBeans != null)
			{
				thumbInfos.clear();
				for(StyleBean styleBean : styleBeans)
				{
					ThumbInfo item = new ThumbInfo();
					item.data = styleBean;
					item.height = styleBean.templatePreview.getHeight();
					thumbInfos.add(item);
				}

				dataExist = true;
			}


			// When the history or category lookup yields nothing, it retries the category query;
			// if that is also empty, queryTemplatesWithType decides only dataExist, because its
			// local list adds no rows and leaves the field unchanged.
			if(styleBeans == null || styleBeans.size() == 0)
			{
				previews = AppDataManager.getInstance().getCategoryTemplates(themeBtn, styleId, isVertical);
				styleBeans = ModelListPage.toStyleBeans(previews);

				dataExist = (styleBeans != null && styleBeans.size() != 0);

				if(!dataExist)
				{
					List<TemplatePreview> previews = AppDataManager.getInstance().queryTemplatesWithType(0, themeBtn, true, styleId);
					dataExist = previews != null && previews.size() > 0;
				}
			}
		}

		if(dataExist && thumbInfos != null)
		{
			// Places a null-data row before the first template whose type is neither -1 nor -2.
			// For types -1, -2, 3 it goes at index 2.
			if(pageType == 0 && isVertical && themeBtn != 6)
			{
				// 未找到时插入到末尾
				int pos = thumbInfos.size();

				for(int i = 0; i < thumbInfos.size(); i++)
				{
					TemplatePreview templatePreview = null;

					if(thumbInfos.get(i).data instanceof TemplatePreview)
					{
						templatePreview = (TemplatePreview)thumbInfos.get(i).data;
					}
					else if(thumbInfos.get(i).data instanceof StyleBean)
					{
						templatePreview = ((StyleBean)thumbInfos.get(i).data).templatePreview;
					}
					if(templatePreview != null && templatePreview.getType() != -1 && templatePreview.getType() != -2)
					{
						pos = i;
						break;
					}
				}

				ThumbInfo adavanceThumbInfo = new ThumbInfo();
				adavanceThumbInfo.data = null;
				thumbInfos.add(pos, adavanceThumbInfo);
				insertIndex = pos;
			}
		}
		//如果进去的有一个初始选中的item，那么就重新计算位置

		if(selectedPreview != null && thumbInfos != null)
		{
			// Matching uses equals and stops at the first hit; the index counts the blank row, so
			// it is a grid position, and the offset resets so the row starts at the top.
			for(int i = 0; i < thumbInfos.size(); i++)
			{
				TemplatePreview templatePreviewNew = null;
				ThumbInfo item = thumbInfos.get(i);
				if(item != null)
				{
					if(item.data instanceof TemplatePreview)
					{
						templatePreviewNew = (TemplatePreview)item.data;
					}
					else if(item.data instanceof StyleBean)
					{
						templatePreviewNew = ((StyleBean)item.data).templatePreview;
					}
				}

				if(templatePreviewNew != null)
				{
					if(selectedPreview.equals(templatePreviewNew))
					{
						selection = i;
						offset = 0;
						break;
					}
				}
			}
		}

		refreshAdapter();
	}

	private void refreshAdapter()
	{
		adapter.setThemeData(thumbInfos, themeBtn);
		adapter.notifyDataSetChanged();

		// Any value of zero or less scrolls to the first row.
		if(selection > 0)
		{
			refreshGridView.scrollToFooter().setSelection(selection);
		}
		else
		{
			refreshGridView.scrollToFooter().setSelection(0);
		}

		adapter.notifyDataSetChanged();
	}


	public void release()
	{
		//记录上次滑动的偏移量
		if(pageOpenMode == true)
		{
			// Page 7's params must hold 9 entries, where 7 and 8 are int arrays of selected items
			// and offsets. Slot 0 is vertical and slot 1 horizontal. Each value is written both
			// there and into Configure before saving.
			Object[] sharedPreferencesInfos = MainActivity.instance.getPageArgs(7);
			// Nothing is saved unless the page arguments hold exactly nine entries.
			if(sharedPreferencesInfos != null && sharedPreferencesInfos.length == 9)
			{
				int[] selItems = (int[])sharedPreferencesInfos[7];
				int[] offsets = (int[])sharedPreferencesInfos[8];
				// Vertical lists use slot 0 of both arrays and horizontal lists use slot 1.
				if(isVertical)
				{
					selItems[0] = selection;
					offsets[0] = offset;
					Configure.setGridCurseItem0(selection);
					Configure.setGridCurOffset0(offset);
					PLog.log("remark", "selItem[0] = " + selItems[0]);
					PLog.log("remark", "offset[0] = " + offsets[0]);
				}
				else
				{
					selItems[1] = selection;
					offsets[1] = offset;
					Configure.setGridCurseItem1(selection);
					Configure.setGridCurOffset1(offset);
					PLog.log("remark", "selItem[0] = " + selItems[1]);
					PLog.log("remark", "offset[0] = " + offsets[1]);
				}

				// Theme and orientation are stored with the position so the same list can be
				// rebuilt.
				Configure.setModelTheme(themeBtn);
				Configure.setModelIsVertical(isVertical);
				Configure.clearAll();

				PLog.log("itempos", "onScrollStateChanged mSelection3 = " + selection);
				PLog.log("itempos", "onScrollStateChanged mOffset3 = " + offset);
			}
		}
		if(adapter != null)
		{
			adapter.clearImageAdapter2();
		}

		// After release the lists are empty until setListItemInfo or updateUI2 loads them again.
		if(thumbInfos != null)
		{
			thumbInfos.clear();
		}
		if(previews != null)
		{
			previews.clear();
		}
	}

	public void setSelectedPreview(TemplatePreview selectedPreview)
	{
		this.selectedPreview = selectedPreview;
	}

	public void iterateThumbItems()
	{
		for(int i = 0; i < refreshGridView.scrollToFooter().getChildCount(); i++)
		{
			View child = refreshGridView.scrollToFooter().getChildAt(i);
			if(child instanceof ThumbItem)
			{
				final ThumbItem item = (ThumbItem)child;

			}
		}
	}


	/**
	 * Only attached children are visited: ThumbItem cells reload their thumbnail through the
	 * adapter, and ThumbShow cells receive the current theme.
	 */
	public void recoverBitmaps()
	{
		PLog.log("ThumbShow", "recoverImageViewBmp() ");
		for(int i = 0; i < refreshGridView.scrollToFooter().getChildCount(); i++)
		{
			View child = refreshGridView.scrollToFooter().getChildAt(i);

			if(child instanceof ThumbItem)
			{
				final ThumbItem item = (ThumbItem)child;

				adapter.loadThumb(item);
			}

			else if(child instanceof ThumbShow)
			{
				PLog.log("ThumbShow", "recoverImageViewBmp() view   instanceof  ThumbShow");
				final ThumbShow item = (ThumbShow)child;
				item.setThemeBtn(themeBtn);
			}
		}
	}

	/**
	 * Reloads with the current theme, orientation, selection and preselected preview.
	 */
	public void updateUI2()
	{
		PLog.log("time", " updateUI() ");
		// Only page type 0 below theme 6 reloads here.
		if(pageType == 0 && themeBtn < 6)
		{
			loadData();
		}
	}


	public int getThemeBtn()
	{
		return themeBtn;
	}

	public void setListItemInfo(final int themeBtn, final boolean isVertical)
	{
		PLog.log("fuyong", "setListItemInfo(int themeBtn, final boolean isVertical)  themeBtn = " + themeBtn + " isVertical = " + isVertical);

		// The rows are cleared and the adapter notified before loading, so the grid empties at
		// once.
		thumbInfos.clear();

		adapter.notifyDataSetChanged();

		previews.clear();
		this.themeBtn = themeBtn;
		this.isVertical = isVertical;
		if(pageType == 0)
		{
			// Posted, so the icon height is applied after this call's loadData; it reads the
			// themeBtn field at run time but uses the isVertical value captured here. Vertical
			// with theme 0, 1 or 5 gives type 2; anything else gives type 1.
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if(isVertical && (FrameViewPage.this.themeBtn == 0 || FrameViewPage.this.themeBtn == 1 || FrameViewPage.this.themeBtn == 5))
					{
						refreshGridView.setIconHeightType(2);
					}
					else
					{
						refreshGridView.setIconHeightType(1);
					}
				}
			});
		}
		loadData();
	}

	public void setOffset(int offset)
	{
		this.offset = offset;
	}

	public void setPageOpenMode(boolean b)
	{
		pageOpenMode = b;
	}

	/**
	 * Used by refreshAdapter on the next load, unless a preselected preview overrides it.
	 */
	public void setSelection(int num)
	{
		selection = num;
	}

}
