/*
 * A two-column, scrollable list of template thumbnails. Its entries come from favourites (category
 * 6), history (category 7) or template queries, chosen by category and source mode, and it hands
 * them to a TemplateAdapter inside a header wrapper. After construction, callers call
 * setListItemInfo. That method maps the view index to a category, rebuilds the shared thumbInfos
 * list, adds a placeholder entry for page type 0, finds the selected template, then resets the
 * adapter and layout manager. Item callbacks come back through thumbListener, and release stores
 * the selection and empties the lists.
 */
package cn.garmevio.pageModelList;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.config.Configure;
import cn.garmevio.data.AppDataManager;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.PreviewCategoryMapper;
import cn.garmevio.data.TemplatePreviewHelper;
import cn.garmevio.data.wrapper.HistoryManager;
import cn.garmevio.data.wrapper.TemplateManager;
import cn.garmevio.data.wrapper.FavouriteManager;
import cn.garmevio.event.ReselectTemplateEventBus;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jane.parser.ParseJsonUtils;
import cn.garmevio.puzzle.TextTempInfo;
import cn.garmevio.statistics.TemplateStatisticsHelper;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.widget.CustomDialog;
import com.velrivex.ctrls.HeaderAndFooterWrapper;
import cn.garmevio.widget.recyclerviewX.refreshlayout.TwinklingRefreshLayout;

import com.cyretro.jane.data.protheus.CategoryHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Built only from code with a page type, source mode and listener. No data is loaded until
 * setListItemInfo is called.
 */
@SuppressLint("ViewConstructor")
public class TemplateListContainer extends FrameLayout {
	private Context context;
	private RecyclerView recyclerView;
	private TwinklingRefreshLayout refreshLayout;

	private GridLayoutManager gridLayoutManager;
	private LinearLayoutManager linearLayoutManager;
	private StaggeredGridLayoutManager staggeredLayoutManager;

	private TemplateAdapter adapter;
	private RecyclerView.Adapter wrapperAdapter;

	private int category = 11;
	private int categoryViewIndex = 0;
	/**
	 * Positive values make getTemplatePreviews fill thumbInfos with StyleBean data for that group;
	 * zero or negative values fill it with TemplatePreview data. onStyleClick treats 0, positive
	 * values and -1 differently.
	 */
	private int sourceMode = 0;
	private boolean vertical = true;
	/**
	 * Page type 0 gets the header, the material entrance and the placeholder entry. Page type 2
	 * always uses the staggered layout. Types 0 and 1 open templates directly on style click.
	 */
	private int pageType = 0;

	private ThumbItemView.Listener listener;
	/**
	 * Shared with the adapter through setThumbInfos. Each entry's data is a TemplatePreview, a
	 * StyleBean, or null for the material entrance placeholder.
	 */
	private final List<ThumbInfo> thumbInfos = new ArrayList<>();
	private List<TemplatePreview> templatePreviews = new ArrayList<>();

	public TemplateListContainer(Context context, int pageType, int sourceMode, ThumbItemView.Listener listener) {
		super(context);
		this.pageType = pageType;
		this.context = context;
		this.sourceMode = sourceMode;
		this.listener = listener;
		// Created before initView because initView passes it to the adapter; other page types pass
		// null.
		if (pageType == 0) {
			materialEntranceView = new MaterialEntranceItemView(context, sourceMode, this.listener, null);
		}
		initView();
	}

	private void initView() {
		int paddingSize = Utils.toRealPixel(18);
		// Half of what is left beside a 702-unit content width: with toRealPixel leaving values
		// unchanged on a 720-pixel screen this is (720 - 702) / 2 = 9.
		int decorationSpace = (Utils.getScreenWidth() - Utils.toRealPixel(702)) / 2;

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		LinearLayout templateListLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.template_list, null);
		addView(templateListLayout, params);

		refreshLayout = templateListLayout.findViewById(R.id.refresh);
		refreshLayout.setPureScrollModeOn(true);

		recyclerView = templateListLayout.findViewById(R.id.recyclerview);
		recyclerView.setHasFixedSize(true);
		// Padding is reduced by the decoration spacing so the outer edge still totals paddingSize:
		// in the example above, 18 - 9 = 9 padding plus 9 decoration gives 18.
		int left = paddingSize - decorationSpace;
		recyclerView.setPadding(left, 0, left, 0);
		recyclerView.addItemDecoration(new SpacesItemDecoration(decorationSpace));

		// thumbListener is a field initializer, so it is already set here, because instance
		// initializers run after super(context) and before the constructor body.
		adapter = new TemplateAdapter(getContext(), pageType, sourceMode,
				materialEntranceView, thumbListener);
		// The adapter reports an emptied list through onEmpty so the container can switch to the
		// linear layout manager.
		adapter.setCallback(new TemplateAdapter.Callback() {
			@Override
			public void onEmpty() {
				updateLayoutManager();
			}
		});

		// Grid is the starting manager; updateLayoutManager later swaps in linear or staggered and
		// reuses each instance once created.
		gridLayoutManager = new GridLayoutManager(getContext(), 2);
		recyclerView.setLayoutManager(gridLayoutManager);

		wrapperAdapter = wrapAdapter(adapter);
		recyclerView.setAdapter(wrapperAdapter);
	}

	/**
	 * Picks the manager from the adapter's current list. Empty uses a linear manager, but only
	 * when switching away from a grid or staggered one. Page type 2 or categories 6 and 7 use a
	 * two-column vertical staggered grid, and anything else uses a two-column grid. A manager is
	 * set only when the current one is of a different kind.
	 */
	private void updateLayoutManager() {
		if (adapter.getThumbInfos() == null || adapter.getThumbInfos().size() == 0) {
			if (recyclerView.getLayoutManager() instanceof GridLayoutManager || recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
				if (linearLayoutManager == null)
					linearLayoutManager = new LinearLayoutManager(getContext());
				recyclerView.setLayoutManager(linearLayoutManager);
			}
		}
		else if (pageType == 2 || category == 6 || category == 7) {
			if (!(recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager)) {
				if (staggeredLayoutManager == null)
					staggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
				recyclerView.setLayoutManager(staggeredLayoutManager);
			}
		} else {
			if (!(recyclerView.getLayoutManager() instanceof GridLayoutManager)) {
				if (gridLayoutManager == null)
					gridLayoutManager = new GridLayoutManager(getContext(), 2);
				recyclerView.setLayoutManager(gridLayoutManager);
			}
		}
		// Rebinds in every case, including when the manager was left unchanged.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 给adapter设置Header
	 */
	private RecyclerView.Adapter wrapAdapter(RecyclerView.Adapter adapter) {
		// The wrapper is returned for every page type; only page type 0 gets a header.
		HeaderAndFooterWrapper headerAndFooterWrapper = new HeaderAndFooterWrapper(adapter);

		if (pageType == 0) {
			// This local shadows the headerLayout field. The local is the whole header column,
			// while the field holds only the 44-unit hint row that setListItemInfo shows or hides.
			LinearLayout headerLayout = new LinearLayout(getContext());
			headerLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Utils.toRealPixel(44));
			lp1.gravity = Gravity.CENTER;

			this.headerLayout = new LinearLayout(getContext());
			headerLayout.addView(this.headerLayout, lp1);

			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp2.rightMargin = Utils.toRealPixel(5);
			lp2.topMargin = Utils.toRealPixel(17);

			ImageView headerIcon = new ImageView(getContext());
			headerIcon.setImageResource(R.drawable.left_direction);
			this.headerLayout.addView(headerIcon, lp2);

			LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp3.topMargin = Utils.toRealPixel(10);

			TextView headerTextView = new TextView(getContext());
			headerTextView.setText("向左滑还有更多模板哦");
			headerTextView.setTextSize(9);
			headerTextView.setTextColor(0xAADFDBDC);
			this.headerLayout.addView(headerTextView, lp3);

			// An empty 152-unit-high block inside the header, below the hint row, so the first
			// items start that far down.
			LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.toRealPixel(152));
			lp4.gravity = Gravity.CENTER;

			LinearLayout footerLayout = new LinearLayout(getContext());
			headerLayout.addView(footerLayout, lp4);

			headerAndFooterWrapper.addHeaderView(headerLayout);
		}
		return headerAndFooterWrapper;
	}

	/**
	 * Position and offset saved by release. getTemplatePreviews overwrites selection, and resets
	 * offset to 0, when the selected template is found.
	 */
	private int selection = 0;
	private int offset = 0;
	/**
	 * When true, release writes selection and offset into the page arguments and Configure.
	 */
	private boolean pageOpenMode = false;
	public void setPageOpenMode(boolean pageOpenMode) {
		this.pageOpenMode = pageOpenMode;
	}

	public void setSelection(int position) {
		selection = position;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	/**
	 * Template to locate after each reload, matched by file tracking id for scrolling and by
	 * equals for selection.
	 */
	private TemplatePreview curSelTemplate;

	public void setCurSelTemplatePreview(TemplatePreview templatePreview) {
		this.curSelTemplate = templatePreview;
	}

	/**
	 * Call after construction and again whenever the category or orientation changes; it empties
	 * the previews and reloads everything through getTemplatePreviews.
	 */
	public void setListItemInfo(int categoryViewIndex, boolean vertical) {
		this.categoryViewIndex = categoryViewIndex;
		category = PreviewCategoryMapper.getCategory(categoryViewIndex);
		this.vertical = vertical;

		if (pageType == 0) {
			// headerLayout exists only for page type 0, hence the page type guard. The hint shows
			// only for vertical lists in dual-proportion categories.
			if (this.vertical && CategoryHelper.isDualProportion(category)) {
				headerLayout.setVisibility(View.VISIBLE);
			} else {
				headerLayout.setVisibility(View.GONE);
			}
		}
		if (materialEntranceView != null) {
			materialEntranceView.setOrientation(this.categoryViewIndex, this.vertical);
		}
		if (templatePreviews != null) {
			templatePreviews.clear();
		}
		getTemplatePreviews();
	}

	/**
	 * 获取 ThumbInfo list，以刷新 List
	 */
	private void getTemplatePreviews() {
		// pos is set only in the non-positive source mode branch and stays -1 otherwise, so
		// positive source modes never scroll to the selected template.
		int pos = -1;
		if (sourceMode > 0) {
			List<StyleBean> styleBeans = null;
			// Favourites need a login. When logged out, both lists are cleared and styleBeans
			// stays null, leaving thumbInfos empty.
			if(this.category == 6) {
				if (Configure.isLoggedIn()) {
					templatePreviews = FavouriteManager.getFavouritesOfGroup(sourceMode);
					styleBeans = TemplatePreviewHelper.buildStyleBeans(context, templatePreviews);
				} else {
					templatePreviews.clear();
					thumbInfos.clear();
				}
			} else if(this.category == 7) {
				templatePreviews = HistoryManager.getHistoryOfSubtype(sourceMode);
				styleBeans = TemplatePreviewHelper.buildStyleBeans(context, templatePreviews);
			} else {
				// Style beans are queried first; template previews are queried and converted only
				// when that returns null or nothing.
				styleBeans = TemplateManager.queryStyleBeans(pageType, category, vertical, sourceMode);
				if (styleBeans == null || styleBeans.size() <= 0) {
					templatePreviews = TemplateManager.queryTemplatesWithType(pageType, category, vertical, sourceMode);
					styleBeans = TemplatePreviewHelper.buildStyleBeans(context, templatePreviews);
				}
			}
			// A null styleBeans leaves thumbInfos as it was before this call, apart from the
			// logged-out clear above.
			if (styleBeans != null) {
				thumbInfos.clear();
				for (StyleBean styleBean : styleBeans) {
					ThumbInfo info = new ThumbInfo();
					info.data = styleBean;
					// The position field of each entry holds the template's height, not a list
					// index.
					info.position = styleBean.templatePreview.getHeight();
					thumbInfos.add(info);
				}
			}
		} else {
			if(this.category == 6) {
				if (Configure.isLoggedIn()) {
					templatePreviews = FavouriteManager.getFavourites();
				} else {
					templatePreviews.clear();
				}
			} else if(this.category == 7) {
				templatePreviews = HistoryManager.getHistory();
			} else {
				templatePreviews = TemplateManager.queryTemplatesPage(pageType, category, vertical);
			}
			if (templatePreviews != null) {
				thumbInfos.clear();
				int i = 0;
				for (TemplatePreview preview : templatePreviews) {
					// Records the selected template's index in the list before the placeholder is
					// inserted.
					if (curSelTemplate != null && curSelTemplate.getFile_tracking_id().equals(preview.getFile_tracking_id())) {
						pos = i;
					}
					++i;
					ThumbInfo info = new ThumbInfo();
					info.data = preview;
					info.position = preview.getHeight();
					thumbInfos.add(info);
				}
			}
		}

		// 生成素材入口(placeholder)
		if (thumbInfos != null && pageType == 0) {
			if (this.category != 7) {
				if (this.category != 6) {
					// Finds the first entry whose preview type is neither -1 nor -2 and inserts
					// the null-data placeholder before it. If every entry has one of those types,
					// the placeholder goes at the end. Entries with no preview are passed over.
					// Example: types -1, -2, 5 give index 2, so the list becomes -1, -2,
					// placeholder, 5.
					int index = 0;
					for (; index < thumbInfos.size(); index++) {
						TemplatePreview templatePreview = null;
						if (thumbInfos.get(index).data instanceof TemplatePreview) {
							templatePreview = (TemplatePreview) thumbInfos.get(index).data;
						} else if (thumbInfos.get(index).data instanceof StyleBean) {
							templatePreview = ((StyleBean) thumbInfos.get(index).data).templatePreview;
						}
						if (templatePreview != null) {
							if (templatePreview.getType().intValue() != -1 && templatePreview.getType().intValue() != -2) {
								break;
							}
						}
					}
					ThumbInfo info = new ThumbInfo();
					info.data = null;
					thumbInfos.add(index, info);

					// The placeholder shifts later entries by one: a selected template at index 2
					// with the placeholder inserted at 2 ends up at 3.
					if (pos >= index) {
						pos++;
					}
				}
			}
		}

		// 记录指定模板在列表中的位置
		if (curSelTemplate != null && thumbInfos != null) {
			// Unlike pos, this match uses equals, runs on the list after the placeholder is
			// inserted, and also covers StyleBean entries. Only the first match counts.
			for (int i=0; i < thumbInfos.size(); i++) {
				ThumbInfo thumbInfo = thumbInfos.get(i);
				TemplatePreview templatePreview = null;
				if (thumbInfo != null) {
					if (thumbInfo.data instanceof TemplatePreview) {
						templatePreview =  (TemplatePreview) thumbInfo.data;
					} else if (thumbInfo.data instanceof StyleBean) {
						templatePreview = ((StyleBean) thumbInfo.data).templatePreview;
					}
				}
				if (templatePreview != null && curSelTemplate.equals(templatePreview)) {
					selection = i;
					offset = 0;
					break;
				}
			}
		}

		// Only an empty result changes overscroll here; a non-empty one leaves the current
		// setting.
		if (thumbInfos != null && thumbInfos.size() == 0) {
			refreshLayout.setUnableOverScroll();
			recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		// Runs before scrolling so scrollToPosition acts on the new data.
		updateAdapter();

		if (curSelTemplate != null) {
			// Scrolls only when the template was found past the first entry; -1 (not found) and 0
			// do nothing.
			if (pos > 0) {
				recyclerView.scrollToPosition(pos);
			}
		}
	}

	public int getCategoryViewIndex() {
		return categoryViewIndex;
	}

	/**
	 * Setting null and then the wrapper again makes the RecyclerView drop its bound item views, so
	 * every item is rebound with the new tips type and list.
	 */
	private void updateAdapter() {
		adapter.setTipsType(categoryViewIndex);
		recyclerView.setAdapter(null);
		recyclerView.setAdapter(wrapperAdapter);
		adapter.setThumbInfos(thumbInfos);
		updateLayoutManager();

		adapter.notifyDataSetChanged();
	}

	/**
	 * Item callbacks from the adapter's thumbnails; some are handled here and the rest are
	 * forwarded to the listener given to the constructor.
	 */
	private ThumbItemView.Listener thumbListener = new ThumbItemView.Listener() {
		@Override
		public void onThumbClick(final TemplatePreview template, final ThumbInfo thumbInfo) {
			TongJi.godpolicy.trackClickById(R.string.模板列表_模板列表页_模板操作_删除模板, context);
			// context is cast to Activity for the screenshot, so this container must be created
			// with an Activity context.
			Bitmap bmp = ScreenCutUtils.captureScreen((Activity) context);
			CustomDialog customDialog = new CustomDialog(context, bmp,
					"是否删除当前模板?", "取消", "确定", new CustomDialog.Listener() {
				@Override
				public void onCancel() {
					// The thumb is removed and the wrapper refreshed only when deleteTemplate
					// returns true.
					if (AppDataManager.getInstance().deleteTemplate(template)) {
						if (template.getTheme().equals(11)) {
							TongJi.onEvent("长按删除模板");
						}
						adapter.removeThumb(thumbInfo);
						wrapperAdapter.notifyDataSetChanged();
					}
				}
				@Override
				public void onConfirm() {

				}
			});
			MainActivity.instance.showOverlay(customDialog);
		}

		@Override
		public void onTemplateLongClick(TemplatePreview template) {
			// Does nothing without an outer listener; the theme 11 check only adds an analytics
			// event.
			if (listener != null) {
				if (template.getTheme().equals(11)) {
					TongJi.onEvent("长按添加至最爱");
				}
				listener.onTemplateLongClick(template);
			}
		}

		@Override
		public void onTemplateClick(TemplatePreview template) {
		}

		@Override
		public void onStyleClick(TemplatePreview template, StyleBean styleBean) {
			// The three sticky reselect events and TextTempInfo are cleared before any branch
			// runs.
			EventBus.getDefault().removeStickyEvent(ReselectTemplateEventBus.ToMaterialRepo.class);
			EventBus.getDefault().removeStickyEvent(ReselectTemplateEventBus.BackToTemplateList.class);
			EventBus.getDefault().removeStickyEvent(ReselectTemplateEventBus.RetoMaterialRepo.class);
			TextTempInfo.reset();

			TemplateStatisticsHelper.trackTemplatePreview(context, template, "使用模板");
			// Page types 0 and 1 act on the template here. Any other page type, or a null
			// template, forwards both arguments unchanged.
			if(template != null && (pageType == 1 || pageType == 0)) {
				template.setIsNewMustTip(false);
				// Mode 0 opens the photo picker with a sticker type chosen by theme. Positive
				// modes and -1 parse the style JSON, record history and forward the parsed
				// StyleBean with a null template, but only when parsing succeeds and a listener
				// exists. Other negative modes only clear the new-tip flag and send the tracking
				// code.
				if(sourceMode == 0) {
					int tacticStickerType = (template.getTheme().intValue() == 11) ?
							16729857 :
							16730371;
					MainActivity.instance.clearAllPages();
					MainActivity.instance.openPhotoPicker(template, tacticStickerType);
				} else if(sourceMode > 0) {
					StyleBean nStyleBean = ParseJsonUtils.parseStyleJson(context, template);
					if(listener != null && nStyleBean != null) {
						MainActivity.instance.clearAllPages();
						HistoryManager.markHistory(template);
						listener.onStyleClick(null, nStyleBean);
					}
				} else if(sourceMode == -1) {
					StyleBean nStyleBean = ParseJsonUtils.parseStyleJson(context, template);
					if(listener != null && nStyleBean != null) {
						MainActivity.instance.clearAllPages();
						HistoryManager.markHistory(template);
						listener.onStyleClick(null, nStyleBean);
					}
				}
				// Sent for every source mode in this branch, even when nothing was opened.
				TongJi.onTrackingCode(template.getTracking_code() + "");
			} else {
				if (listener != null) {
					listener.onStyleClick(template, styleBean);
				}
			}
		}
	};

	/**
	 * 释放页面资源
	 */
	public void release() {
		// Page 7's arguments must hold exactly 9 items, with items 7 and 8 being int arrays where
		// index 0 is for vertical lists and index 1 for horizontal ones.
		if (pageOpenMode) {
			Object[] mainPageDates = MainActivity.instance.getPageArgs(7);
			if (mainPageDates != null && mainPageDates.length == 9) {
				int[] selctionArr = (int[]) mainPageDates[7];
				int[] offsetArr = (int[]) mainPageDates[8];

				if (vertical) {
					selctionArr[0] = selection;
					offsetArr[0] = offset;
					Configure.setGridCurseItem0(selection);
					Configure.setGridCurOffset0(offset);
				} else {
					selctionArr[1] = selection;
					offsetArr[1] = offset;
					Configure.setGridCurseItem1(selection);
					Configure.setGridCurOffset1(offset);
				}

				Configure.setModelTheme(category);
				Configure.setModelIsVertical(vertical);
				Configure.clearAll();
			}
		}

		// The adapter and both lists are cleared whether or not page open mode is set.
		if (adapter != null) {
			adapter.clearAll();
		}
		if (thumbInfos != null) {
			thumbInfos.clear();
		}
		if (templatePreviews != null) {
			templatePreviews.clear();
		}
	}

	/**
	 * 素材入口
	 */
	private MaterialEntranceItemView materialEntranceView;
	private LinearLayout headerLayout;

	/**
	 * Reaches only children currently attached to the RecyclerView, so an entrance view is updated
	 * only while it is laid out.
	 */
	public void updateMaterialOrientation() {
		for (int i = 0; i < recyclerView.getChildCount(); i++) {
			View childAt = recyclerView.getChildAt(i);
			if (childAt instanceof MaterialEntranceItemView) {
				((MaterialEntranceItemView) childAt).setOrientation(categoryViewIndex, vertical);
			}
		}
	}

    /**
     * 设置 列表 Item 之间的间隔，
     */
    public static class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Applied on each padded side of an item, so neighbouring items end up twice this far
         * apart.
         */
        private int spacing;

		public SpacesItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Grid and staggered managers give every item left, right and bottom spacing. They add
            // top spacing only past the first row when vertical, and always when horizontal. Other
            // managers, such as the linear one used for an empty list, get spacing on all four
            // sides. Example: spacing 9, two spans, vertical: positions 0 and 1 get top 0,
            // position 2 gets top 9, so rows and columns are both 18 apart.
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
			if (layoutManager instanceof GridLayoutManager || layoutManager instanceof StaggeredGridLayoutManager) {
				// 获得当前view的位置
				int position = parent.getChildAdapterPosition(view);
				// 水平间隔
				outRect.left = spacing;
				outRect.right = spacing;
				// 垂直间隔
				outRect.bottom = spacing;
				// A view with no adapter position gives -1, which is below the span count, so it
				// gets no top spacing.
				if (layoutManager instanceof GridLayoutManager) {
					GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
					// 获得每行item的个数
					int spanCount = gridLayoutManager.getSpanCount();
					// 方向 垂直：1，水平：0
					if (gridLayoutManager.getOrientation() == GridLayoutManager.VERTICAL) {  // 若滑动 为 VERTICAL 时 顶部为间隔
						// 首行之外的项才设置顶部间隔
						if (position >= spanCount) {
							outRect.top = spacing;
						}
					} else {
						outRect.top = spacing;
					}
				} else if (layoutManager instanceof StaggeredGridLayoutManager) {
					StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
					// 方向 垂直：1，水平：0
					if (staggeredGridLayoutManager.getOrientation() == StaggeredGridLayoutManager.VERTICAL) {  // 若滑动 为 VERTICAL 时 顶部为间隔
						// 首行之外的项才设置顶部间隔
						if (position >= staggeredGridLayoutManager.getSpanCount()) {
							outRect.top = spacing;
						}
					} else {
						outRect.top = spacing;
					}
				}
			} else {
				outRect.left = spacing;
				outRect.right = spacing;
				outRect.top = spacing;
				outRect.bottom = spacing;
			}
        }
    }

}
