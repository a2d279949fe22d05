/*
 * Builds one page of a template picker as a FrameLayout that wraps a RecyclerView inside a refresh
 * layout, with a footer row that posts a click event. setListItemInfo maps an item index to a
 * category, restyles the footer and calls getTemplatePreviews. That call fills the shared
 * thumbInfos list from the favourite, history, template or layout-entrance sources, and
 * refreshAdapter rebinds the wrapped adapter and picks a layout manager. Thumb clicks go through
 * an inner listener that tracks statistics, opens the photo picker or forwards a StyleBean to the
 * outer listener, and can delete, unfavourite or unmark history entries. release can save the
 * selected position into page arguments and Configure, then clears the lists.
 */
package cn.garmevio.jane.page.templatelist.templatelist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.widget.Space;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.config.Configure;
import cn.garmevio.data.AppDataManager;
import cn.garmevio.data.PreviewCategoryMapper;
import cn.garmevio.data.TemplatePreviewHelper;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.wrapper.FavouriteManager;
import cn.garmevio.data.wrapper.HistoryManager;
import cn.garmevio.data.wrapper.TemplateManager;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.event.ReselectTemplateEventBus;
import cn.garmevio.jane.page.templatelist.OnThumbItemViewListener;
import cn.garmevio.jane.page.templatelist.ThumbInfo;
import cn.garmevio.jane.parser.ParseJsonUtils;
import cn.garmevio.jane.toolbox.recyclerview.SpaceItemDecoration;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.statistics.TemplateStatisticsHelper;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.widget.CustomDialog;
import com.velrivex.ctrls.HeaderAndFooterWrapper;
import cn.garmevio.widget.recyclerviewX.refreshlayout.TwinklingRefreshLayout;

import com.cyretro.jane.data.protheus.CategoryHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("ViewConstructor")
public class TemplateListFrameLayout extends FrameLayout
{
	/**
	 * Kept separately from getContext() because the delete dialog casts it to Activity for the
	 * screen capture.
	 */
	private Context                  context;
	private TwinklingRefreshLayout   refreshLayout;
	private RecyclerView             recyclerView;
	private GridLayoutManager        gridLayoutManager;
	private StaggeredGridLayoutManager staggeredLayoutManager;
	private LinearLayoutManager      linearLayoutManager;
	/**
	 * The HeaderAndFooterWrapper built by createFooterWrapper around templateAdapter; it is set on
	 * the RecyclerView and notified after removals.
	 */
	private RecyclerView.Adapter     wrapperAdapter;

	private LinearLayout footerView;
	private ImageView    footerArrowLeft;
	private TextView     footerText;
	private ImageView    footerIcon;
	private TextView     categoryText;
	private ImageView    footerArrowRight;
	private Space        footerSpace;

    /**
     * Page number given at construction: 0 is the first page, positive values select a group or
     * subtype, and -1 has its own branch in onStyleSelected.
     */
    private int page = 0;
    private int itemIndex = 0;  //主题索引
    /**
     * Category derived from itemIndex through PreviewCategoryMapper; 6 reads favourites and 7
     * reads history, 15 shows the layout-entrance list, and other values query TemplateManager.
     */
    private int category       = 11;
    private boolean isNormalMode = true;
    private List<TemplatePreview> templatePreviews = new ArrayList<>();

	/**
	 * Final and shared: loadTemplates and getTemplatePreviews clear and refill it, and
	 * refreshAdapter hands it to templateAdapter.
	 */
	private final List<ThumbInfo> thumbInfos               = new ArrayList<>();
    private TemplateAdapter       templateAdapter;
	private MaterialEntranceItemView materialEntranceItemView;
	private OnThumbItemViewListener thumbItemViewListener;
	/**
	 * Built once on the first category-15 load and reused after that, so later loads copy the same
	 * ThumbInfo objects.
	 */
	private List<ThumbInfo> entranceThumbs;
	/**
	 * When set, loadTemplates uses it to find the scroll position to restore (rePos) and the
	 * selection index that release saves.
	 */
	private TemplatePreview curSelTemplatePreview;
	private OnThumbItemViewListener listener;

	private boolean pageOpenMode = false;
	/**
	 * Index of the selected thumb and its scroll offset; loadTemplates sets them when it finds
	 * curSelTemplatePreview, and release writes them out only in page-open mode.
	 */
	private int selection = 0;
	private int offset = 0;


    public TemplateListFrameLayout(Context __context, int page, OnThumbItemViewListener __listener)
    {
        super(__context);
		context = __context;
		this.page = page;
		this.listener = __listener;
		// This internal listener is passed to TemplateAdapter. It must exist before initView runs,
		// because the adapter is built there with it.
		this.thumbItemViewListener = new OnThumbItemViewListener()
		{
			@Override
			public void onThumbClick(TemplatePreview preview)
			{

			}

            @Override
			public void onThumbInfoUpdate(final TemplatePreview preview, final ThumbInfo info)
            {
				// Captures the current screen as a bitmap for the confirmation dialog, so the
				// context must be an Activity or the cast throws.
				TongJi.godpolicy.trackClickById(R.string.模板列表_模板列表页_模板操作_删除模板, context);
				Bitmap bitmap = ScreenCutUtils.captureScreen((Activity) context);
				CustomDialog.showWithListener(MainActivity.getInstance(), bitmap, ChangeLanguageHelper.getString(R.string.draftlistpage2_delete),
						ChangeLanguageHelper.getString(R.string.registerloginpage_cancel),
						ChangeLanguageHelper.getString(R.string.draftlistpage2_confirm_delete),
						new CustomDialog.SimpleListener() {
							@Override
							public void onCancel() {
								// The deletion runs from the dialog listener's onCancel callback,
								// and removeTemplate picks the store based on the current
								// category.
								removeTemplate(preview, info);
							}
						});
			}

			@Override
			public void onThumbLongClick(TemplatePreview preview)
			{
				if (listener != null && preview != null) {
					// Theme is compared with equals against an Integer, so a null theme throws
					// here rather than being skipped.
					if (preview.getTheme().equals(11)) {
						TongJi.onEvent("长按添加至最爱");
					}
					listener.onThumbLongClick(preview);
				}
			}

			@Override
			public void onStyleSelected(TemplatePreview templatePreview, StyleBean styleBean)
			{
				// The three sticky ReselectTemplateEventBus events are removed before any
				// navigation, so a later page does not receive a stale reselect request.
				EventBus.getDefault().removeStickyEvent(ReselectTemplateEventBus.ToMaterialRepo.class);
				EventBus.getDefault().removeStickyEvent(ReselectTemplateEventBus.BackToTemplateList.class);
				EventBus.getDefault().removeStickyEvent(ReselectTemplateEventBus.RetoMaterialRepo.class);
				TemplateStatisticsHelper.trackTemplatePreview(context, templatePreview, "使用模板");
				if(templatePreview != null){
				    templatePreview.setIsNewMustTip(false);
                    // On the first page a preview always opens the photo picker: the target page
                    // id is 16730371, or 16729857 when the theme is 11. All other pages are
                    // cleared first.
                    if(page == 0){
                        int toPage = 16730371;
                        if(templatePreview.getTheme().intValue() == 11){
                            toPage = 16729857;
                        }
                        MainActivity.instance.clearAllPages();
                        MainActivity.instance.openPhotoPicker(templatePreview, toPage);
                    } else if(page > 0){
						// On later pages, a theme-15 preview with a layout entrance is passed
						// through as the preview with no style. Any other preview is parsed to a
						// StyleBean and passed on only if parsing succeeds.
						if (templatePreview.getTheme().intValue() == 15 &&
								templatePreview.getLayoutEntrance() != null) {
							if (listener != null) {
								listener.onStyleSelected(templatePreview, null);
							}
						} else {
							StyleBean styleBean1 = ParseJsonUtils.parseStyleJson(context, templatePreview);
							if (listener != null && styleBean1 != null) {
								MainActivity.instance.clearAllPages();
								HistoryManager.markHistory(templatePreview);
								listener.onStyleSelected(null, styleBean1);
							}
						}
                    }else if(page == -1){
						StyleBean styleBean1 = ParseJsonUtils.parseStyleJson(context, templatePreview);
						if (listener != null && styleBean1 != null) {
							MainActivity.instance.clearAllPages();
							HistoryManager.markHistory(templatePreview);
							listener.onStyleSelected(null, styleBean1);
						}
                    }

					// Concatenating with an empty string sends "null" when the tracking code is
					// null.
					TongJi.onTrackingCode(templatePreview.getTracking_code()+"");
				} else {
					// A null preview means the caller already has a StyleBean, so it is forwarded
					// unchanged.
					if (listener != null) {
						listener.onStyleSelected(null, styleBean);
					}
				}
			}
		};
		// Created before initView, because the TemplateAdapter constructor receives it.
		materialEntranceItemView = new MaterialEntranceItemView(context, page, listener, null);

		initView();
    }

	public MaterialEntranceItemView getMaterialEntranceItemView() {
		return materialEntranceItemView;
	}

	/**
	 * Deletes a thumb's backing data and updates the list only when the data manager reports
	 * success. Favourites (6) and history (7) drop the thumb, and so do template deletions of
	 * asset previews. For other deleted templates the thumb is kept, but its data is replaced with
	 * the preview that TemplateManager now returns for the same id.
	 */
	private void removeTemplate(TemplatePreview preview, ThumbInfo info) {
		if (category == 6) {            // 删除收藏
			if (AppDataManager.getInstance().removeFavourite(preview)) {
				templateAdapter.removeInfo(info);
				wrapperAdapter.notifyDataSetChanged();
			}
		} else if (category == 7) {   // 删除历史
			if (AppDataManager.getInstance().removeHistory(preview)) {
				templateAdapter.removeInfo(info);
				wrapperAdapter.notifyDataSetChanged();
			}
		} else {
			if (AppDataManager.getInstance().deleteTemplate(preview)) {
				if(preview.getTheme().equals(11)){
					TongJi.onEvent("长按删除模板");
				}
				if (preview.isAsset()) { // 本地数据库
					templateAdapter.removeInfo(info);
					wrapperAdapter.notifyDataSetChanged();
				} else { // 资源包的数据
					// Every thumb with a matching preview id is refreshed, whether it holds a bare
					// TemplatePreview or a StyleBean that wraps one.
					for (ThumbInfo temp : thumbInfos) {
						Object item = temp.data;
						if (item == null)
							continue;
						if (item instanceof TemplatePreview) {
							String previewID = ((TemplatePreview) item).getPreviewId();
							if (!TextUtils.isEmpty(previewID)) {
								if (previewID.equals(preview.getPreviewId())) {
									TemplatePreview newPreview = TemplateManager.getTemplateById(previewID);
									temp.data = newPreview;
								}
							}
						} else if (item instanceof StyleBean) {
							TemplatePreview curPreview =
									((StyleBean) item).templatePreview;
							if (curPreview != null) {
								String previewID = curPreview.getPreviewId();
								if (!TextUtils.isEmpty(previewID)) {
									if (previewID.equals(preview.getPreviewId())) {
										TemplatePreview newPreview = TemplateManager.getTemplateById(previewID);
										// A StyleBean thumb keeps its old data if the refreshed
										// preview is null. If the style JSON no longer parses, it
										// falls back to the bare preview.
										if (newPreview != null) {
											StyleBean bean = ParseJsonUtils.parseStyleJson(context, newPreview);
											if (bean == null) {
												temp.data = newPreview;
											} else {
												bean.templatePreview = newPreview;
												temp.data = bean;
											}

										}
									}
								}
							}
						}
					}
					wrapperAdapter.notifyDataSetChanged();
				}
			}
		}
	}

    /**
     * Same arithmetic as the padding in initView: item spacing minus half of the horizontal space
     * left over beside a 702-unit content width.
     */
    private int getItemSideSpace()
    {
		int itemSpace = Utils.getRealPixel(18);
		int initPadding = (Utils.getScreenWidth() - Utils.getRealPixel(702)) / 2;

        return itemSpace - initPadding;
    }

	private void initView()
	{
        int itemSpace = Utils.getRealPixel(18);
        // For example, if getRealPixel returned its argument on a 720-pixel-wide screen,
        // initPadding would be (720 - 702) / 2 = 9 and padding 18 - 9 = 9. A wider screen makes
        // padding negative and lets the decoration spacing fill the gap.
        int initPadding = (Utils.getScreenWidth() - Utils.getRealPixel(702)) / 2;

        int padding = itemSpace - initPadding;

		FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		LinearLayout layoutView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.template_list, null);

		// The inflated template_list layout must contain the refresh and recyclerview ids, or the
		// casts below fail.
		addView(layoutView, llp);

		refreshLayout = (TwinklingRefreshLayout) layoutView.findViewById(R.id.refresh);
		// Pure scroll mode keeps the refresh layout's over-scroll bounce without refresh or
		// load-more actions.
		refreshLayout.setPureScrollModeOn(true);

		recyclerView = (RecyclerView) layoutView.findViewById(R.id.recyclerview);
		recyclerView.setHasFixedSize(true);
		recyclerView.setPadding(padding, 0, padding, 0);
		recyclerView.addItemDecoration(new SpaceItemDecoration(initPadding));

        templateAdapter = new TemplateAdapter(getContext(),1, page, materialEntranceItemView, thumbItemViewListener);

		// 刷新layoutManager（用于变更多列或者错列状态）
		templateAdapter.setEmptyCallback(new TemplateAdapter.Callback()
		{
			@Override
			public void onEmpty()
			{
				updateLayoutManager();
			}
		});

        // Two-column grid to start with; updateLayoutManager swaps to a staggered or linear
        // manager depending on category and content.
        gridLayoutManager = new GridLayoutManager(getContext(),2);
        recyclerView.setLayoutManager(gridLayoutManager);
        wrapperAdapter = createFooterWrapper(templateAdapter);
        recyclerView.setAdapter(wrapperAdapter);
        // Every scroll-state change, including the move to idle, asks the adapter to release its
        // held view holder.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if(templateAdapter != null){
                    templateAdapter.releaseHolder();
                }
            }
        });
	}

	/**
	 * The linear manager is created lazily and refuses vertical scrolling, so an empty or
	 * entrance-only list stays fixed in place.
	 */
	private void switchToLinearLayout()
	{
		if(recyclerView.getLayoutManager() instanceof GridLayoutManager || recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
			if (linearLayoutManager == null) {
				linearLayoutManager = new LinearLayoutManager(getContext())
				{
					@Override
					public boolean canScrollVertically()
					{
						return false;
					}
				};
			}

			recyclerView.setLayoutManager(linearLayoutManager);
		}
	}

	/**
	 * Picks the layout: linear when there are no items, or for category 15 past page 9. It uses a
	 * two-span vertical staggered grid for favourites and history, and a two-column grid
	 * otherwise. Managers are reused once built and are only reset when the type changes.
	 */
	private void updateLayoutManager()
	{
		if (templateAdapter.getItems() == null || templateAdapter.getItems().size() == 0 ||
				(category == 15 && page > 9)) {
			switchToLinearLayout();
		} else {
			if (category == 6 || category == 7) { // 瀑布流
				if(!(recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager))
				{
					if (staggeredLayoutManager == null)
					{
						staggeredLayoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
					}

					recyclerView.setLayoutManager(staggeredLayoutManager);
				}
			} else {
			    int column = 2;
				if(!(recyclerView.getLayoutManager() instanceof GridLayoutManager)) {
					if(gridLayoutManager == null){
						gridLayoutManager = new GridLayoutManager(getContext(), column);
					}
					recyclerView.setLayoutManager(gridLayoutManager);
				}
			}
		}

		// Notifies the inner adapter, not the wrapper, which is enough after a manager swap
		// because the wrapper delegates item data to it.
		templateAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds the single footer: a vertical container holding the tappable pill row (left icon,
	 * "more" text, hover icon, category text, right arrow) above a spacer whose height
	 * setFooterHeight changes.
	 */
	private RecyclerView.Adapter createFooterWrapper(RecyclerView.Adapter adapter)
	{
		HeaderAndFooterWrapper footerWrapper = new HeaderAndFooterWrapper(adapter);

		LinearLayout containerView = new LinearLayout(getContext());
		containerView.setOrientation(LinearLayout.VERTICAL);

		footerView = new LinearLayout(getContext());
		footerView.setBackgroundResource(R.drawable.template_list_page_foot_view_bg);

		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Category and mode are read when the click happens, so the event reflects the
				// latest setListItemInfo call rather than the values at construction.
				EventBus.getDefault().post(new TemplateListEventBus.ClickFooterViewEvent(category, isNormalMode));
			}
		});
		footerView.setGravity(Gravity.CENTER);
		footerView.setPadding(Utils.getRealPixel(48), 0, Utils.getRealPixel(48), 0);

		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Utils.getRealPixel(92));
		llp.topMargin = Utils.getRealPixel(28);
		llp.bottomMargin = Utils.getRealPixel(48);
		llp.gravity = Gravity.CENTER_HORIZONTAL;

		containerView.addView(footerView, llp);

		footerArrowLeft = new ImageView(getContext());
		footerArrowLeft.setScaleType(ImageView.ScaleType.FIT_XY);
		footerArrowLeft.setImageResource(R.drawable.template_list_page_foot_view_ic_arrow_left);
		LinearLayout.LayoutParams arrowLeftLp = new LinearLayout.LayoutParams(Utils.getRealPixel(32), Utils.getRealPixel(30));
		arrowLeftLp.rightMargin = Utils.getRealPixel(12);
		footerView.addView(footerArrowLeft, arrowLeftLp);


		// 素材
		footerText = new TextView(getContext());
		footerText.setTextSize(14);
		// 0xe6ffffff is white with alpha 0xe6, so the text is slightly translucent.
		footerText.setTextColor(0xe6ffffff);
		footerText.setText(ChangeLanguageHelper.getString(R.string.modellistpage_footer_more));
		LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textLp.leftMargin = Utils.getRealPixel(52);
		footerView.addView(footerText, textLp);

		// hover图标
		footerIcon = new ImageView(getContext());
		LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(Utils.getRealPixel(56), LinearLayout.LayoutParams.WRAP_CONTENT);
		iconLp.leftMargin = Utils.getRealPixel(2);
		iconLp.rightMargin = Utils.getRealPixel(2);
		footerView.addView(footerIcon, iconLp);

		// 分类
		categoryText = new TextView(getContext());
		categoryText.setTextSize(14);
		categoryText.setTextColor(0xe6ffffff);
		LinearLayout.LayoutParams categoryLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		footerView.addView(categoryText, categoryLp);

		// 右边箭头
		footerArrowRight = new ImageView(getContext());
		footerArrowRight.setImageResource(R.drawable.template_list_page_foot_view_ic_arrow_right);
		LinearLayout.LayoutParams arrowRightLp = new LinearLayout.LayoutParams(Utils.getRealPixel(14), Utils.getRealPixel(24));
		arrowRightLp.leftMargin = Utils.getRealPixel(14);
		footerView.addView(footerArrowRight, arrowRightLp);

		// The spacer keeps the last row clear of whatever is stacked at the bottom of the page;
		// its 152-unit height is adjusted per category.
		llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel(152));
		llp.gravity = Gravity.CENTER;
		footerSpace = new Space(getContext());
		containerView.addView(footerSpace, llp);
		footerWrapper.addFooterView(containerView);
		return footerWrapper;
	}

    // tab底部的高度
    private int getFooterHeight(int category){
        // 152 scaled units normally, and 136 (152 - 16) for category 15.
        int footerHeight = Utils.getRealPixel(152);
        if(category == 15){
            footerHeight = Utils.getRealPixel(152 - 16);
        }
        return footerHeight;
    }

	private void setFooterHeight(int category) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) footerSpace.getLayoutParams();
		int footerHeight = getFooterHeight(category);
		// Layout params are only reassigned when the height really changes, which avoids an extra
		// layout pass on every category switch.
		if(params.height != footerHeight){
			params.height = footerHeight;
			footerSpace.setLayoutParams(params);
		}
	}

    public void setPageOpenMode(boolean openMode){
        pageOpenMode = openMode;
    }
	public void setSelection(int select){
        selection = select;
    }
	public void setOffset(int offsets){
        offset = offsets;
    }
    public void setCurSelTemplatePreview(TemplatePreview templatePreview){
        curSelTemplatePreview = templatePreview;
    }

	/**
	 * Maps the listed categories to localized names, and any other category gives an empty base
	 * string. The download suffix is added when the category is not dual-proportion or the mode is
	 * not normal. When the app language is 2, the name is cut to the part from "Template" onward
	 * and a space is put before the suffix.
	 */
	private String getFooterText(int category, boolean isNormalMode)
	{
		String str = "";
		switch (category)
		{
			case 0:
				str = ChangeLanguageHelper.getString(R.string.modellistpage_footer_category_simple);
				break;
			case 1:
				str = ChangeLanguageHelper.getString(R.string.modellistpage_footer_category_memo);
				break;
			case 2:
				str = ChangeLanguageHelper.getString(R.string.modellistpage_footer_category_cover);
				break;
			case 3:
				str = ChangeLanguageHelper.getString(R.string.modellistpage_footer_category_collage);
				break;
			case 4:
				str = ChangeLanguageHelper.getString(R.string.modellistpage_footer_category_business_card);
				break;
			case 5:
				str = ChangeLanguageHelper.getString(R.string.modellistpage_footer_category_postcard);

				break;
			case 9:
				str = ChangeLanguageHelper.getString(R.string.modellistpage_footer_category_long_collage);

				break;
			case 11:
				str = ChangeLanguageHelper.getString(R.string.modellistpage_footer_category_video);
				break;
			case 13:
				str = ChangeLanguageHelper.getString(R.string.modellistpage_footer_category_lock_screen);
				break;
			case 14:
				str = ChangeLanguageHelper.getString(R.string.modellistpage_footer_category_seamless);
				break;
		}

			if (!CategoryHelper.isDualProportion(category) || !isNormalMode) {
				int verticalIndex = Configure.getAppLanguage();
				String blank = "";
				if (verticalIndex == 2) {
					int templateIndex = str.indexOf("Template");
					str = str.substring(templateIndex);
					blank = " ";
				}
				str = str + blank + ChangeLanguageHelper.getString(R.string.cloudalbummainpage_download);
			}

		return str;
	}

    /**
     * setListItemInfo makes the footer visible before calling this, so category 15 is hidden again
     * here and the styling below is skipped for it.
     */
    private void updateFooter(int category,boolean isNormalMode) {
		setFooterHeight(category);
        if(category == 15){
            footerView.setVisibility(View.GONE);
        }
        if(footerView.getVisibility() == View.VISIBLE){
			// App language 2 uses 13sp text in the footer instead of 14sp.
			int verticalIndex = Configure.getAppLanguage();
			if (verticalIndex == 2) {
				footerText.setTextSize(13);
				categoryText.setTextSize(13);
			} else {
				footerText.setTextSize(14);
				categoryText.setTextSize(14);
			}

			categoryText.setText(getFooterText(category, isNormalMode));

			if(isNormalMode){
				// Dual-proportion categories in normal mode get the hover-icon layout: no left
				// arrow, a shape icon (postcard for 5, square otherwise) and a visible right
				// arrow. Every other case goes through updateFooterStyle.
				if (!CategoryHelper.isDualProportion(category))
				{
				    updateFooterStyle(category, true);
				}
				else
                {
                    footerArrowLeft.setVisibility(View.GONE);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) footerText.getLayoutParams();
                    params.setMargins(Utils.getRealPixel(4), 0, 0, 0);
                    footerText.setLayoutParams(params);

                    if (category == 5)
					{
						footerIcon.setImageResource(R.drawable.choose_template_horizontal_postcards_but_hover);
					}
					else
					{
						footerIcon.setImageResource(R.drawable.ic_template_shape_1_1_hovered);
					}

					LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) categoryText.getLayoutParams();
					params1.setMargins(0, 0, 0, 0);
					categoryText.setLayoutParams(params1);
					footerArrowRight.setVisibility(View.VISIBLE);
				}
			} else {
				updateFooterStyle(category, false);
			}


        }
    }

    /**
	 * 更换layoutTab底部样式
	 */
    private void updateFooterStyle(int category, boolean isNormalMode) {
        footerArrowLeft.setVisibility(View.VISIBLE);
		// The dual-proportion check uses the field category, while the postcard check uses the
		// parameter; setListItemInfo always passes the field, so both are the same value there.
		if (CategoryHelper.isDualProportion(this.category) && isNormalMode) {
			if (category == 5) {
				footerArrowLeft.setImageResource(R.drawable.template_list_footer_mr_postcard);
			} else {
				footerArrowLeft.setImageResource(R.drawable.template_list_footer_1_1);
			}
		} else {
			footerArrowLeft.setImageResource(R.drawable.template_list_footer_material);
		}

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) footerText.getLayoutParams();
        params.setMargins(Utils.getRealPixel(0), 0, 0, 0);
        footerText.setLayoutParams(params);
        int versionIndex = Configure.getAppLanguage();
        if(versionIndex == 2) {
            // Language 2 adds a trailing space to the "more" label, and other languages trim it.
            // Calling this again under language 2 adds another space each time.
            footerText.setText(footerText.getText() + " ");
        } else {
            footerText.setText(footerText.getText().toString().trim());
        }

        // This style shows only the left icon and the two texts; the hover icon and right arrow
        // are hidden and categoryText gets a small right margin instead.
        footerIcon.setVisibility(View.GONE);

        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) categoryText.getLayoutParams();
        params1.setMargins(0, 0, Utils.getRealPixel(4), 0);
        categoryText.setLayoutParams(params1);
        footerArrowRight.setVisibility(View.GONE);
    }

	/**
	 * Main entry after construction: it sets the category and mode, updates the footer and the
	 * entrance view, then reloads the list. initView must already have run, because footerView is
	 * used here.
	 */
	public void setListItemInfo(int itemIndex, boolean isNormalMode)
	{
		this.itemIndex = itemIndex;
		this.category = PreviewCategoryMapper.getCategory(this.itemIndex);
		this.isNormalMode = isNormalMode;


		// Favourites and history have no footer at all; updateFooter is skipped for them.
		if (category == 6 || category == 7)
        {
            footerView.setVisibility(View.GONE);
        } else
        {
        	footerView.setVisibility(View.VISIBLE);
            updateFooter(this.category, isNormalMode);
        }
		if(this.materialEntranceItemView != null) {
			materialEntranceItemView.setOrientation(this.itemIndex, isNormalMode);
		}

        // Clearing before reload matters for the branches that keep the existing list object (for
        // example favourites while logged out).
        if(templatePreviews != null){
            templatePreviews.clear();
        }
        getTemplatePreviews();
	}

	public void scrollToPosition(int position)
	{
		recyclerView.scrollToPosition(position);
	}

    /**
     * Category 15 skips template queries: past page 9 it shows an empty list (which gives the
     * linear layout), otherwise it shows the cached layout-entrance thumbs. Every other category
     * goes through loadTemplates.
     */
    public void getTemplatePreviews()
    {
        if(category == 15){
			if (page > 9) {
				thumbInfos.clear();
			} else {
			    if(entranceThumbs == null) {
					entranceThumbs =
							LayoutEntrance.createThumbList();
				}
				thumbInfos.clear();
				thumbInfos.addAll(entranceThumbs);
            }
            refreshAdapter();
            return;
        }

        loadTemplates();
    }

    //加载模板
    private void loadTemplates()
	{
		int rePos = -1;

        List<StyleBean> styleBeans = null;

        //第一页模板数据
        if(page <= 0){
            if(category == 6)
            {
				if (Configure.isLoggedIn()) {
					templatePreviews = FavouriteManager.getFavourites();
				} else {
					templatePreviews.clear();
				}
            } else if(category == 7)
            {
                templatePreviews = HistoryManager.getHistory();
            }else{
                templatePreviews = TemplateManager.queryTemplatesPage(1, category, isNormalMode);
            }
            if(templatePreviews != null){
                thumbInfos.clear();

                int index = 0;
                for(TemplatePreview preview: templatePreviews)
                {
                    // rePos is found by comparing file tracking ids, and only on the first-page
                    // path; later pages leave it at -1, so no scroll is restored there.
                    if (curSelTemplatePreview != null && curSelTemplatePreview.getFile_tracking_id().equals(preview.getFile_tracking_id())) {
                        rePos = index;	//重新定位
                    }
                    index++;

                    ThumbInfo thumbInfo = new ThumbInfo();
                    thumbInfo.data = preview;
                    thumbInfo.width = preview.getHeight();
                    thumbInfos.add(thumbInfo);
                }
            }
        }else{
            //第1-N页模板数据
            if(category == 6)
            {
				if (Configure.isLoggedIn()) {
					templatePreviews = FavouriteManager.getFavouritesOfGroup(page);
					styleBeans = TemplatePreviewHelper.buildStyleBeans(context, templatePreviews);
				} else {
					// A logged-out favourites page shows nothing, and styleBeans stays null so the
					// clear below is not repeated.
					templatePreviews.clear();
					thumbInfos.clear();
				}
            } else if(category == 7)
            {
                templatePreviews = HistoryManager.getHistoryOfSubtype(page);
                styleBeans = TemplatePreviewHelper.buildStyleBeans(context, templatePreviews);
            }else{
                styleBeans = TemplateManager.queryStyleBeans(1, category, isNormalMode, page);
                // If the style query returns null or nothing, it falls back to querying raw
                // previews by type and building StyleBeans from them.
                if (styleBeans == null || styleBeans.size() <= 0) {
                    templatePreviews = TemplateManager.queryTemplatesWithType(1, category, isNormalMode, page);
                    styleBeans = TemplatePreviewHelper.buildStyleBeans(context, templatePreviews);
                }
            }
            if(styleBeans != null){
                thumbInfos.clear();

                for (StyleBean styleBean : styleBeans) {

                    ThumbInfo thumbInfo = new ThumbInfo();
                    thumbInfo.data = styleBean;
                    thumbInfo.width = styleBean.templatePreview.getHeight();
                    thumbInfos.add(thumbInfo);
                }
            }
        }

        // 在第一个类型不为-1、-2的模板前插入空项，没有则插在末尾
        if (thumbInfos != null && category != 7 && category != 6) {
                int addIndex;
				for (addIndex = 0; addIndex < thumbInfos.size(); addIndex++) {
					TemplatePreview curPreview = null;
					if (thumbInfos.get(addIndex).data instanceof TemplatePreview) {
						curPreview = (TemplatePreview) thumbInfos.get(addIndex).data;
					} else if (thumbInfos.get(addIndex).data instanceof StyleBean) {
						curPreview = ((StyleBean) thumbInfos.get(addIndex).data).templatePreview;
					}
					if(curPreview != null){
						int type = curPreview.getType();
						if (type != -1 &&
								type != -2) {
							break;
						}
					}
				}
                ThumbInfo thumbInfo = new ThumbInfo();
                thumbInfo.data = null;
                thumbInfos.add(addIndex, thumbInfo);
				if (rePos >= addIndex) {
					rePos++;
				}

        }

		// Unlike rePos, this search uses equals on the preview and looks inside StyleBeans too.
		// The first match becomes the saved selection, with its offset reset to 0.
		if (curSelTemplatePreview != null && thumbInfos != null)
		{
			for (int i = 0; i < thumbInfos.size(); i++)
			{
				ThumbInfo thumbInfo = thumbInfos.get(i);
				TemplatePreview tp = null;  //TemplatePreview可能被转换为StyleBean
				if (thumbInfo != null)
				{
					if (thumbInfo.data instanceof TemplatePreview)
					{
						tp = (TemplatePreview) thumbInfo.data;
					}
					else if (thumbInfo.data instanceof StyleBean)
					{
						tp = ((StyleBean) thumbInfo.data).templatePreview;
					}
				}
				if (tp != null && curSelTemplatePreview.equals(tp))
				{
					selection = i;
					offset = 0;
					break;
				}
			}
		}

        // Only favourites, history or an empty category-15 page can reach zero items here;
        // over-scroll is then turned off in both the refresh layout and the RecyclerView.
        if(thumbInfos != null && thumbInfos.size() == 0){
            refreshLayout.setUnableOverScroll();
            recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        }

		refreshAdapter();
		// Position 0 is not scrolled to, since a fresh list already starts there.
		if (curSelTemplatePreview != null && rePos > 0) {
			recyclerView.scrollToPosition(rePos);
        }
    }

    public boolean isNormalMode()
	{
		return isNormalMode;
	}
	/**
	 * Clearing and setting the adapter again makes the RecyclerView drop its current views and
	 * bind them all again. Items are set after the rebind and before updateLayoutManager, so the
	 * empty check there sees the new list.
	 */
	private void refreshAdapter()
	{
        templateAdapter.setCategory(itemIndex);
        // 重新绑定适配器
        recyclerView.setAdapter(null);
        recyclerView.setAdapter(wrapperAdapter);

        templateAdapter.setItems(thumbInfos);
        updateLayoutManager();
        templateAdapter.notifyDataSetChanged();
    }

    /**
     * In page-open mode, and only when page 7's arguments have nine entries, entries 7 and 8 are
     * taken as int arrays. Slot 0 receives the selection and offset for normal mode, and slot 1
     * for the other mode; both values and the category and mode are also saved in Configure. The
     * adapter and both lists are then cleared.
     */
    public void release()
	{
        if(pageOpenMode){
            Object args[] = MainActivity.instance.getPageArgs(7);
            if (args != null && args.length == 9) {
                int[] tmp = (int[]) args[7];
                int[] tmp1 = (int[]) args[8];
                if (isNormalMode) {
                    tmp[0] = selection;
                    tmp1[0] = offset;
					Configure.setGridCurseItem0(selection);
					Configure.setGridCurOffset0(offset);
                } else {
                    tmp[1] = selection;
                    tmp1[1] = offset;
					Configure.setGridCurseItem1(selection);
					Configure.setGridCurOffset1(offset);
                }


                Configure.setModelTheme(category);
                Configure.setModelIsVertical(isNormalMode);
            }
        }

        if (templateAdapter != null) {
            templateAdapter.clear();
        }

        if(thumbInfos != null){
            thumbInfos.clear();
        }

        if(templatePreviews != null){
            templatePreviews.clear();
        }
    }

	/**
	 * Only entrance views currently attached as RecyclerView children are updated; views not
	 * attached at the moment are not touched.
	 */
	public void updateMaterialEntranceOrientation()
	{
		int count = recyclerView.getChildCount();
		for(int i = 0; i<count; i++) {
			View childView = recyclerView.getChildAt(i);
			if(childView instanceof MaterialEntranceItemView) {
				((MaterialEntranceItemView) childView).setOrientation(itemIndex, isNormalMode);
			}
		}
	}

}
