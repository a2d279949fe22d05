/*
 * Shows the saved drafts as a two-column grid of template thumbnails and lets the user copy, open
 * or delete them. The constructor reads the shared DraftBoxData.saveDatasList and matches each
 * saved draft to a stored TemplatePreview by its template id. Matched drafts are wrapped as
 * ThumbInfo items for a TemplateAdapter, and templates still flagged for download are fetched on a
 * background thread. The draft count kept in Configure drives the title and the clear button, and
 * it is adjusted on every load, copy and delete. Adapter callbacks open a draft through
 * MainActivity page 40, hand its style back to the caller's listener, or delete it, and the draft
 * being edited cannot be deleted.
 */
package cn.garmevio.pageDraftList;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.DraftBox.Draft;
import cn.garmevio.DraftBox.DraftBoxData;
import cn.garmevio.DraftBox.DraftBoxDatas;
import cn.garmevio.DraftBox.DraftBoxUtils;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.wrapper.DraftManager;
import cn.garmevio.data.wrapper.TemplatePreviewUtils;
import cn.garmevio.jane.download.StyleResDownLoad;
import cn.garmevio.jane.pagepuzzle.PuzzlesPage;
import cn.garmevio.jane.pagepuzzle.info.PuzzleInfo;
import cn.garmevio.exception.LeakWatcher;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.page.OpenCloseListener;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jane.parser.ParseJsonUtils;
import cn.garmevio.pageModelList.TemplateAdapter;
import cn.garmevio.pageModelList.TemplateListContainer;
import cn.garmevio.pageModelList.TemplateListPage;
import cn.garmevio.pageModelList.ThumbInfo;
import cn.garmevio.pageModelList.ThumbItemView;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.photopicker.info.ImageInfo;
import cn.garmevio.puzzle.LongTemplateDraftData;
import cn.garmevio.puzzle.PuzzleData;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.puzzle.TextTempInfo;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import com.velrivex.ctrls.ImageButton;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.util.SDCardUtils;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.widget.AlertDialog;
import cn.garmevio.widget.CustomDialog;
import cn.garmevio.widget.recyclerviewX.refreshlayout.TwinklingRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Instance field initializers run before the constructor body, including thumbInfos, clickListener
 * and thumbListener declared further down, so initView and loadDrafts can already use them.
 */
@SuppressWarnings("ResourceType")
public class DraftListPage2 extends RelativeLayout implements IPage
{
	private Context context;
	private Drawable backgroundDrawable = null;
	private LayoutParams layoutParams = null;

	/**
	 * Mode 0 opens a chosen draft for editing from this page; any other value parses its style and
	 * passes it to listener (see onStyleClick).
	 */
	private int mode = 0;
	private RecyclerView recyclerView;
	private TemplateAdapter adapter;
	private TemplatePreview selectedPreview;
	/**
	 * Used only when mode is not 0: if true, picking a draft first asks whether to abandon the
	 * current edit.
	 */
	private boolean isEditing = false;
	private OpenCloseListener openCloseListener;
	/**
	 * Receives the picked style when mode is not 0, and receives it again at the end of slideOut
	 * if styleBean was set.
	 */
	private ThumbItemView.Listener listener;
	/**
	 * Style picked in a non-zero mode; both places that assign it first check that listener is
	 * non-null.
	 */
	private StyleBean styleBean;
	/**
	 * Bound to the thread that built the view, so the download thread posts the dialog dismissal
	 * back through it.
	 */
	private Handler handler = new Handler();
	/**
	 * Matched drafts as cloned TemplatePreviews, newest first after loadDrafts; onTemplateClick
	 * appends its copies at the end.
	 */
	private List<TemplatePreview> previews = new ArrayList<>();
	private List<List<TemplatePreview>> previewGroups = new ArrayList<>();

	/**
	 * Same list object as DraftBoxData.saveDatasList, so a reload sees whatever that shared list
	 * holds at the time.
	 */
	private ArrayList<DraftBoxData.SaveDatas> drafts;

	/**
	 * Drafts whose template has no stored preview or no resource list; loadDrafts fills this list
	 * but does not show these drafts.
	 */
	private ArrayList<DraftBoxData.SaveDatas> unmatchedDrafts = new ArrayList<>();
	/**
	 * The stored, uncloned previews whose resources still have to be downloaded.
	 */
	private List<TemplatePreview> needDownPreviews = new ArrayList<>();

	public DraftListPage2(Context context, int mode, boolean isEditing, ThumbItemView.Listener listener)
	{
		super(context);
		this.context = context;
		ThirdStatistics.onPageStart(this.context, "草稿箱首页");
		TongJi.godpolicy.trackScreenView(R.string.页面_草稿箱_草稿箱主页_主页面, this.context);

		this.mode = mode;
		this.isEditing = isEditing;
		this.listener = listener;
		// The view tree is built before loadDrafts because refresh writes to titleView,
		// clearButton and adapter.
		drafts = DraftBoxData.saveDatasList;
		initView();

		// The page slides in from the right screen edge over 300 ms; fillAfter keeps it at the end
		// position.
		TranslateAnimation translateAnimation = new TranslateAnimation(Utils.getScreenWidth(), 0, 0, 0);
		translateAnimation.setDuration(300);
		translateAnimation.setFillAfter(true);
		translateAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// canOpen fires 500 ms after the slide-in ends. The field is read only at that
				// point, so the five-argument constructor can set it after delegating here.
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						if(openCloseListener != null)
						{
							openCloseListener.canOpen();
						}
					}
				}, 500);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}
		});
		startAnimation(translateAnimation);
		// Order matters: loadDrafts fills thumbInfos and needDownPreviews, refresh hands
		// thumbInfos to the adapter, and downloadTemplates works through the queue just built.
		loadDrafts(drafts);
		refresh();
		downloadTemplates();
	}

	public DraftListPage2(Context context, int mode, boolean isEditing, ThumbItemView.Listener listener, OpenCloseListener openCloseListener)
	{
		this(context, mode, isEditing, listener);
		this.openCloseListener = openCloseListener;
	}

	/**
	 * Must run after loadDrafts or any other change to thumbInfos. The layout manager is chosen
	 * after the adapter has its list because the choice depends on whether that list is empty.
	 */
	private void refresh()
	{
		updateTitle();
		adapter.setThumbInfos(thumbInfos);
		updateLayoutManager();
	}

	private void updateLayoutManager()
	{
		// An empty list gets a single-column linear layout; any other list gets a two-column
		// vertical staggered grid.
		if(adapter.getThumbInfos() == null || adapter.getThumbInfos().size() == 0)
		{
			recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		}
		else
		{
			recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
		}
	}

	/**
	 * Reads the count from Configure, not from previews, so callers update Configure first. For a
	 * count of 3 the title becomes the base title, a space and 3. At 0 or below it is the bare
	 * title and the clear button is hidden.
	 */
	private void updateTitle()
	{
		int count = Configure.getDraftCount();
		String cs = (count <= 0) ? "草稿箱" : "草稿箱 " + count;
		titleView.setText(cs);
		clearButton.setVisibility(count <= 0 ? GONE : VISIBLE);
	}

	private void loadDrafts(ArrayList<DraftBoxData.SaveDatas> datas)
	{
		// All three lists are rebuilt from scratch on every call.
		previews.clear();
		unmatchedDrafts.clear();
		needDownPreviews.clear();

		if(datas != null && datas.size() > 0)
		{
			for(int j = 0; j < datas.size(); j++)
			{
				// A long draft names its template through the jsonID of its first long entry. A
				// draft with no entries is skipped and goes into neither previews nor
				// unmatchedDrafts.
				if(datas.get(j).isLong)
				{
					if(datas.get(j).longDatas.size() > 0)
					{
						String t_id = datas.get(j).longDatas.get(0).jsonID;
						// The stored preview is flagged as a draft and saved, then fetched again
						// so the copy below reflects the update.
						TemplatePreview tempTp = TemplatePreviewUtils.getPreview(false, t_id);
						if(tempTp != null)
						{
							tempTp.setIsDraft(true);
							TemplatePreviewUtils.updatePreview(tempTp);
						}
						TemplatePreview tp = TemplatePreviewUtils.getPreview(false, t_id);
						if(tp != null && tp.getRes_arrList() != null)
						{
							// The clone carries this draft's data and thumbnail, and the stored
							// preview stays unchanged. The uncloned tp is what gets queued for
							// download.
							TemplatePreview preview = (TemplatePreview) tp.clone();
							if(tp.getNeedDown() != null && tp.getNeedDown())
							{
								needDownPreviews.add(tp);
							}
							preview.draft = toDraft(datas.get(j));
							preview.setThumb_120(datas.get(j).imagePath);
							// Inserting at index 0 reverses the order: saved data [A, B, C]
							// becomes previews [C, B, A].
							previews.add(0, preview);
						}
						else
						{
							unmatchedDrafts.add(datas.get(j));
						}
					}
				}
				else
				{
					if(datas.get(j).draftDatas.size() > 0)
					{
						// A regular draft uses its first draftdata entry; a null entry skips the
						// draft entirely.
						DraftBoxDatas.draftdata data = datas.get(j).draftDatas.get(0);
						if(data != null)
						{
							String t_id = data.jsonId;
							TemplatePreview tempTp = TemplatePreviewUtils.getPreview(false, t_id);
							if(tempTp != null)
							{
								tempTp.setIsDraft(true);
								TemplatePreviewUtils.updatePreview(tempTp);
							}
							TemplatePreview tp = TemplatePreviewUtils.getPreview(false, t_id);
							if(tp != null && tp.getRes_arrList() != null)
							{
								TemplatePreview preview = (TemplatePreview) tp.clone();
								if(tp.getNeedDown() != null && tp.getNeedDown())
								{
									needDownPreviews.add(tp);
								}
								preview.draft = toDraft(data);
								preview.setThumb_120(data.smallPic);
								previews.add(0, preview);
							}
							else
							{
								unmatchedDrafts.add(datas.get(j));
							}
						}
					}
				}
			}
			// The head of the reversed list, which is the last entry in datas, is marked newest.
			if(previews.size() > 0 && previews.get(0).draft != null)
			{
				previews.get(0).draft.isNewest = true;
			}
			// The refresh flag is cleared only when datas had at least one entry.
			DraftBoxData.needRefresh = false;
		}

		thumbInfos.clear();

		int size = previews.size();
		// Configure's count is resynced to the number of shown drafts. For example, a stored 5
		// with 4 matches becomes 4, and clearAll runs only when the two numbers differed.
		if(Configure.getDraftCount() != size)
		{
			Configure.setDraftCount(size);
			Configure.clearAll();
		}
		// ThumbInfos follow the order of previews, so the newest draft is the first grid item.
		for(TemplatePreview preview : previews)
		{
			ThumbInfo thumbInfo = new ThumbInfo();
			thumbInfos.add(thumbInfo);
			thumbInfo.data = preview;
		}
	}

	private void downloadTemplates()
	{
		// Nothing happens when no matched template is flagged for download.
		if(needDownPreviews != null && needDownPreviews.size() > 0)
		{
			// An earlier dialog is dismissed only while MainActivity exists and is not finishing.
			if(progressDialog != null && MainActivity.instance != null && !MainActivity.instance.isFinishing())
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			progressDialog = ProgressDialog.show(context, "", "正在加载模板...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();

			// Downloads run one after another on a plain thread; only the dismissal of the dialog
			// is posted back through handler.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					for(TemplatePreview tempTp : needDownPreviews)
					{
						if(tempTp.getNeedDown())
						{
							if(StyleResDownLoad.downloadStyle(context, tempTp))
							{
								// A successful download for the category that TemplateListPage is
								// currently showing asks that page to refresh.
								if(TemplateListPage.currentCategory == tempTp.getTheme().intValue())
								{
									TemplateListPage.needRefresh = true;
								}
							}
						}
					}

					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if(progressDialog != null && MainActivity.instance != null && !MainActivity.instance.isFinishing())
							{
								progressDialog.dismiss();
								progressDialog = null;
							}
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Created in downloadTemplates and cleared by the dismissal that is posted back to the UI
	 * thread.
	 */
	private ProgressDialog progressDialog;

	/**************************************UI*******************************************/

	private RelativeLayout topBar = null;
	private RelativeLayout contentLayout = null;

	private ImageButton backButton = null;
	private TextView titleView = null;
	private ImageButton clearButton = null;

	private void initView()
	{
		this.setBackgroundDrawable(new BitmapDrawable(Utils.getBackground(context)));

		// layoutParams is a shared scratch field. Each init method assigns a fresh instance before
		// addView, so no two children share one.
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.scale(90));
		topBar = new RelativeLayout(context);
		BitmapDrawable b = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.main_topbar_bg_fill));
		b.setTileModeX(Shader.TileMode.REPEAT);
		topBar.setBackgroundDrawable(b);
		// Fixed id so that contentLayout can be placed BELOW the top bar.
		topBar.setId(0x1100);
		this.addView(topBar, layoutParams);

		initBackButton();
		initTitle();
		initClearButton();

		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.BELOW, 0x1100);
		contentLayout = new RelativeLayout(context);
		this.addView(contentLayout, layoutParams);

		initContent();
	}

	/**
	 * Both start as raw values and are rescaled in initContent. initBackButton runs earlier, so it
	 * still sees margin as 18.
	 */
	private int margin = 18;
	private int spacing = 702;

	private void initBackButton()
	{
		backButton = new ImageButton(context);
		backButton.setButtonImage(R.drawable.main_topbar_back_out, R.drawable.main_topbar_back_over);
		backButton.setOnClickListener(clickListener);
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.leftMargin = margin;
		topBar.addView(backButton, layoutParams);
	}

	private void initTitle()
	{
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleView = new TextView(context);
		titleView.setText("草稿箱");
		titleView.setTextColor(0xffffffff);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		topBar.addView(titleView, layoutParams);
	}

	private void initClearButton()
	{
		// A 64-unit square sized through Utils.scale, right-aligned with a 28-unit gap to the
		// edge.
		layoutParams = new LayoutParams(Utils.scale(64), Utils.scale(64));
		layoutParams.rightMargin = Utils.scale(28);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		clearButton = new ImageButton(context, R.drawable.clear_icon, R.drawable.clear_icon_hover);
		clearButton.setOnClickListener(clickListener);
		topBar.addView(clearButton, layoutParams);
	}

	private OnClickListener clickListener = new OnClickListener()
	{

		@Override
		public void onClick(final View v)
		{
			// Disables the clicked view for 1500 ms so that a quick double tap cannot fire twice.
			v.setClickable(false);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if(v != null)
					{
						v.setClickable(true);
					}
				}
			}, 1500);
			if(v == backButton)
			{
				MainActivity.instance.onBackPressed();
			}
			else if(v == clearButton)
			{
				// The confirmation opens only when at least one draft is shown.
				if(previews != null && previews.size() > 0)
				{
					Bitmap bmp = ScreenCutUtils.captureScreen(((Activity) context));
					// The clearing runs in onCancel; onConfirm is empty.
					CustomDialog dialog = new CustomDialog(context, bmp, "是否清空草稿箱？", "取消", "清空", new CustomDialog.Listener()
					{
						@Override
						public void onCancel()
						{
							DraftManager.close();
							boolean isChange = false;
							for(TemplatePreview p : previews)
							{
								if(p.draft == null)
								{
									continue;
								}
								// Each draft except the one being edited has its folder under
								// DraftBox/<id>/ deleted, and its template loses the draft flag
								// both on p and on the stored preview.
								if(!p.draft.id.equals(DraftBoxDatas.editingDraftId))
								{
									DraftBoxUtils.deleteDraft(p.draft.id, FileUtils.getSdcardPath() + "PocoJane/appdata/DraftBox" + File.separator + p.draft.id + File.separator);
									p.setIsDraft(false);
									TemplatePreview tp = TemplatePreviewUtils.getPreview(p.getTheme() == 7, p.getFile_tracking_id());
									if(tp != null)
									{
										tp.setIsDraft(false);
										TemplatePreviewUtils.updatePreview(tp);
									}
									isChange = true;
								}
								else
								{
									// the draft being edited is kept
									Bitmap screen = ScreenCutUtils.captureScreen(((Activity) context));
									// The tip appears for every preview whose id matches
									// editingDraftId, and that template keeps its draft flag.
									CustomDialog tipDialog = new CustomDialog(context, screen, "正在编辑的稿件不能删除", null, "确定", null);
									MainActivity.instance.showOverlay(tipDialog);
									p.setIsDraft(true);
									TemplatePreview tp = TemplatePreviewUtils.getPreview(p.getTheme() == 7, p.getFile_tracking_id());
									if(tp != null)
									{
										tp.setIsDraft(true);
										TemplatePreviewUtils.updatePreview(tp);
									}
								}
							}
							// The page reloads only if something was deleted. drafts still points
							// at the shared list, so the rebuilt grid shows whatever that list
							// holds afterwards.
							if(isChange)
							{
								loadDrafts(drafts);
								refresh();
							}
						}

						@Override
						public void onConfirm()
						{

						}
					});
					MainActivity.instance.showOverlay(dialog);
				}
			}
		}
	};

	/**
	 * Grid items handed to the adapter. Each one wraps a TemplatePreview, and onTemplateClick also
	 * accepts a StyleBean that wraps one.
	 */
	private ArrayList<ThumbInfo> thumbInfos = new ArrayList<>();

	private void initContent()
	{
		margin = Utils.scale(18);
		// Half of the screen width left over after a 702-unit content width. For example, a width
		// of 1080 with scale(702) = 1050 gives a spacing of 15.
		spacing = (Utils.getScreenWidth() - Utils.scale(702)) / 2;

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		final LinearLayout container = (LinearLayout) LayoutInflater.from(this.getContext()).inflate(R.layout.template_list, null);
		contentLayout.addView(container, params);

		final TwinklingRefreshLayout refreshLayout = (TwinklingRefreshLayout) container.findViewById(R.id.refresh);
		refreshLayout.setPureScrollModeOn(true);

		recyclerView = (RecyclerView) container.findViewById(R.id.recyclerview);
		recyclerView.setHasFixedSize(true);
		// The side padding of margin minus spacing offsets the spacing added by the item
		// decoration. With margin 27 and spacing 15, each side gets 12; the padding turns negative
		// when spacing exceeds margin.
		recyclerView.setPadding(margin - spacing, 0, margin - spacing, 0);
		recyclerView.addItemDecoration(new TemplateListContainer.SpacesItemDecoration(spacing));
		recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
		adapter = new TemplateAdapter(context, 2, mode, null, thumbListener);
		adapter.setCallback(new TemplateAdapter.Callback()
		{
			// When the adapter runs out of items, the layout manager switches to the linear one
			// and the list is redrawn.
			@Override
			public void onEmpty()
			{
				DraftListPage2.this.updateLayoutManager();
				adapter.notifyDataSetChanged();
			}
		});
		recyclerView.setAdapter(adapter);
	}

	private ThumbItemView.Listener thumbListener = new ThumbItemView.Listener()
	{

		// Copies a draft, so p.draft must be non-null. This requires more free SD space than
		// Constant.MIN_SDCARD_SPACE; otherwise only a toast is shown.
		@Override
		public void onTemplateClick(final TemplatePreview p)
		{
			if(SDCardUtils.getAvailableSize() > Constant.MIN_SDCARD_SPACE)
			{
				DraftBoxDatas.draftdata data = null;
				DraftBoxData.SaveDatas datas = null;
				// A long draft is copied as a whole SaveDatas and a regular one as a single
				// draftdata. Only the matching variable is filled, and only that one is read
				// below.
				if(p.draft.isLong)
				{
					datas = DraftBoxUtils.copyLongDraft(p.draft.id);
				}
				else
				{
					data = DraftBoxUtils.copyDraft(p.draft.id);
				}
				for(int i = 0; i < thumbInfos.size(); i++)
				{
					final ThumbInfo thumbInfo = thumbInfos.get(i);
					if(thumbInfo.data != null)
					{
						TemplatePreview tp = null;
						// An item may hold the preview directly or inside a StyleBean; either form
						// is compared to p with equals.
						if(thumbInfo.data instanceof TemplatePreview)
						{
							tp = (TemplatePreview) thumbInfo.data;
						}
						else if(thumbInfo.data instanceof StyleBean)
						{
							tp = ((StyleBean) thumbInfo.data).templatePreview;
						}
						if(p.equals(tp))
						{
							// The copy gets its own Draft built from the new data and never needs
							// a download. Its position starts at the template height.
							TemplatePreview t = (TemplatePreview) p.clone();
							if(p.draft.isLong)
							{
								t.draft = toDraft(datas);
								t.setThumb_120(datas.imagePath);
							}
							else
							{
								t.draft = toDraft(data);
								t.setThumb_120(data.smallPic);
							}
							t.setNeedDown(false);
							ThumbInfo info = new ThumbInfo();
							info.data = t;
							info.position = t.getHeight();
							// The copy goes to the head of thumbInfos and of the adapter but to
							// the end of previews.
							thumbInfos.add(0, info);
							previews.add(t);
							adapter.insertThumb(0, info);
							// The count rises by one and is held at 1 or more; a stored -1, for
							// example, becomes 0 and is then set to 1.
							Configure.setDraftCount(Configure.getDraftCount() + 1);
							if(Configure.getDraftCount() < 1)
							{
								Configure.setDraftCount(1);
							}
							updateTitle();
							Configure.clearAll();
							// Only the first matching item is copied.
							break;
						}
					}
				}
				recyclerView.smoothScrollToPosition(0);
			}
			else
			{
				Toast.makeText(getContext(), "你的手机内存不足，请清理内存后再复制!", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onTemplateLongClick(final TemplatePreview p)
		{

		}

		@Override
		public void onStyleClick(final TemplatePreview p, StyleBean style)
		{
			if(p != null)
			{
				// Mode 0 opens the draft in the puzzle editor; other modes deliver the parsed
				// style to listener.
				if(mode == 0)
				{
					selectedPreview = p;
					// Long drafts are read back from disk by id, because the Draft built from
					// SaveDatas carries no images.
					if(selectedPreview.draft != null && selectedPreview.draft.isLong)
					{
						DraftBoxData.SaveDatas datas = DraftBoxUtils.readSaveDatas(selectedPreview.draft.id, "");
						if(datas != null && datas.isLong)
						{
							List<PuzzleData> sList = new ArrayList<>();
							// Every long entry becomes a PuzzleData, but only the non-empty images
							// of the first entry are checked and passed on.
							for(int k = 0; k < datas.longDatas.size(); k++)
							{
								sList.add(DraftBoxUtils.toPuzzleData(getContext(), datas.longDatas.get(k)));
							}
							ArrayList<RotationImg> listImgs = new ArrayList<>();
							int i = 0;
							if(sList.size() > 0)
							{
								if(sList.get(0).mRotationImg != null)
								{
									for(i = 0; i < sList.get(0).mRotationImg.length; i++)
									{
										if(!sList.get(0).mRotationImg[i].pic.equals(""))
										{
											listImgs.add(sList.get(0).mRotationImg[i]);
										}
									}
								}
							}
							final List<ImageInfo> mUseList = new ArrayList<>();
							int size = listImgs.size();
							// If the first puzzle has no usable image, nothing opens at all.
							if(listImgs.size() > 0)
							{
								RotationImg[] rimgs = new RotationImg[size];
								for(i = 0; i < size; i++)
								{
									// Each image must exist, possibly after a rename from the
									// swapped extension. A rename that still leaves no file just
									// drops that image.
									if(new File((listImgs.get(i)).pic).exists())
									{
										ImageInfo info = new ImageInfo();
										info.setPath((listImgs.get(i)).pic);
										info.setLastModified(Utils.getLastModified(listImgs.get(i).pic));
										info.setRotation(0);
										mUseList.add(info);
									}
									else
									{
										if(!(listImgs.get(i)).pic.equals(""))
										{
											// the image may be stored under the other extension
											String name = (listImgs.get(i)).pic;
											if(name.endsWith(".img"))
											{
												name = name.substring(0, name.length() - ".img".length()) + ".ing";
											}
											else if(name.endsWith(".ing"))
											{
												name = name.substring(0, name.length() - ".ing".length()) + ".img";
											}
											if(new File(name).exists())
											{
												FileUtils.moveFile(name, (listImgs.get(i)).pic);
												if(new File((listImgs.get(i)).pic).exists())
												{
													ImageInfo info = new ImageInfo();
													info.setPath((listImgs.get(i)).pic);
													info.setLastModified(Utils.getLastModified(listImgs.get(i).pic));
													info.setRotation(0);
													mUseList.add(info);
												}
											}
											else
											{
												// A missing image shows a delete prompt and breaks
												// out of the loop. This leaves i below size, so the
												// editor does not open.
												final AlertDialog alertDialog = new AlertDialog(getContext());
												alertDialog.setMessageText("图片已不存在,将删除该草稿");
												alertDialog.addButton("确定", new DialogInterface.OnClickListener()
												{
													@Override
													public void onClick(DialogInterface dialog, int which)
													{
														DraftBoxUtils.deleteDraft(p.draft.id, FileUtils.getSdcardPath() + "PocoJane/appdata/DraftBox" + File.separator + p.draft.id + File.separator);
														// After the deletion the page reloads from the
														// shared list and resets the count to the number of
														// shown drafts.
														drafts = DraftBoxData.saveDatasList;
														loadDrafts(drafts);
														Configure.setDraftCount(previews.size());
														if(Configure.getDraftCount() < 0)
														{
															Configure.setDraftCount(0);
														}
														refresh();
													}
												});
												alertDialog.show();
												break;
											}
										}
									}
								}
								// True only when the loop ran to the end without hitting a missing
								// image.
								if(i >= size)
								{
									StyleBean b = ParseJsonUtils.parseStyleJson(getContext(), p);
									if(b == null)
									{
										return;
									}
									// Defaults of 8 and 1 apply when the template has no resource
									// entry; otherwise the limits of the first entry are used.
									int maxPicNum = 8;
									int minPicNum = 1;
									if(p.getRes_arrList() != null && p.getRes_arrList().size() > 0)
									{
										maxPicNum = p.getRes_arrList().get(0).getMaxPicNum();
										minPicNum = p.getRes_arrList().get(0).getMinPicNum();
									}
									Bitmap bmp = ScreenCutUtils.captureScreen(MainActivity.instance);
									// Positional arguments for page 40: the screenshot as
									// background, the picture limits, the style and the checked
									// image list.
									Object[] objs = new Object[]{Integer.valueOf(16730371), Utils.toDrawable(bmp), maxPicNum, minPicNum, b, false, null, null, false, mUseList, null};
									MainActivity.instance.putPageArgs(40, objs);
									MainActivity.instance.openPage(40, true);
									// These flags mark the session as coming from a draft. They
									// also record which draft is being edited, which the delete
									// paths check.
									DraftBoxDatas.fromDraft = true;
									TextTempInfo.fromDraft = true;
									DraftBoxDatas.editingDraftId = selectedPreview.draft.id;
									// All pages are cleared before the puzzle page opens with the
									// full PuzzleData list.
									MainActivity.instance.clearAllPages();
									PuzzleInfo puzzleInfo = new PuzzleInfo();
									puzzleInfo.setPuzzleDatas(sList);
									PuzzlesPage.openWithPuzzleInfo(MainActivity.instance, puzzleInfo);
								}
							}
						}
					}
					else
					{
						// Regular drafts go through the shared static opener.
						openDraft(context, p, thumbListener, false);
					}
				}
				else
				{
					if(p != null && p.draft != null && p.draft.id != null)
					{
						if(isEditing)
						{
							Bitmap bmp = ScreenCutUtils.captureScreen(((Activity) context));
							// The style is parsed only after the user answers, and the action sits
							// in onCancel as in the other dialogs.
							CustomDialog dialog = new CustomDialog(context, bmp, "是否放弃编辑当前稿件?", "取消", "确定", new CustomDialog.Listener()
							{
								@Override
								public void onCancel()
								{
									StyleBean style = ParseJsonUtils.parseStyleJson(context, p);
									if(listener != null && style != null)
									{
										styleBean = style;
										DraftBoxDatas.fromDraft = true;
										if(styleBean != null)
										{
											// needReload set to false keeps handleBack from
											// calling onReload on its final pass.
											needReload = false;
											MainActivity.instance.clearAllPages();
											// listener gets a null preview here, and slideOut
											// delivers the same styleBean again when the back
											// animation ends.
											listener.onStyleClick(null, styleBean);
										}
									}
								}

								@Override
								public void onConfirm()
								{

								}
							});
							MainActivity.instance.showOverlay(dialog);
						}
						else
						{
							// Assigns the method's style parameter, then does the same hand-off as
							// the branch above.
							style = ParseJsonUtils.parseStyleJson(context, p);
							if(listener != null && style != null)
							{
								styleBean = style;
								DraftBoxDatas.fromDraft = true;
								needReload = false;
								MainActivity.instance.clearAllPages();
								listener.onStyleClick(null, styleBean);
							}
						}
					}
				}
				// Tracked in both modes whenever p is non-null.
				TongJi.trackEvent(p.getTracking_code() + "");
			}
		}

		@Override
		public void onThumbClick(final TemplatePreview p, final ThumbInfo thumbInfo)
		{
			if(p != null && p.draft != null && p.draft.id != null)
			{
				// The draft currently being edited only gets a notice and is never deleted here.
				if(p.draft.id.equals(DraftBoxDatas.editingDraftId))
				{
					Bitmap bmp = ScreenCutUtils.captureScreen(((Activity) context));
					CustomDialog dialog = new CustomDialog(context, bmp, "正在编辑的稿件不能删除", null, "确定", null);
					MainActivity.instance.showOverlay(dialog);
				}
				else
				{
					Bitmap bmp = ScreenCutUtils.captureScreen(((Activity) context));
					CustomDialog dialog = new CustomDialog(context, bmp, "是否删除当前模板?", "取消", "确定", new CustomDialog.Listener()
					{
						@Override
						public void onCancel()
						{
							// The item must still be in thumbInfos and deleteDraft must report
							// success; otherwise a failure toast appears.
							if(thumbInfos.contains(thumbInfo) && DraftBoxUtils.deleteDraft(p.draft.id, FileUtils.getSdcardPath() + "PocoJane/appdata/DraftBox" + File.separator + p.draft.id + File.separator))
							{
								// count the drafts that still use this template
								int num = 0;
								// Counts the drafts of the same kind in the shared list whose
								// first record names this template.
								if(drafts != null && drafts.size() > 0)
								{
									if(p.draft.isLong)
									{
										for(int j = 0; j < drafts.size(); j++)
										{
											if(drafts.get(j).longDatas.size() > 0)
											{
												LongTemplateDraftData data = drafts.get(j).longDatas.get(0);
												if(data != null)
												{
													if(p.getFile_tracking_id().equals(data.jsonID))
													{
														num++;
													}
												}
											}
										}
									}
									else
									{
										for(int j = 0; j < drafts.size(); j++)
										{
											if(drafts.get(j).draftDatas.size() > 0)
											{
												DraftBoxDatas.draftdata data = drafts.get(j).draftDatas.get(0);
												if(data != null)
												{
													if(p.getFile_tracking_id().equals(data.jsonId))
													{
														num++;
													}
												}
											}
										}
									}
								}
								// With fewer than two such drafts the template loses its draft
								// flag; with two or more it stays flagged.
								if(num < 2)
								{
									p.setIsDraft(false);
									TemplatePreview tp = TemplatePreviewUtils.getPreview(p.getTheme() == 7, p.getFile_tracking_id());
									if(tp != null)
									{
										tp.setIsDraft(false);
										TemplatePreviewUtils.updatePreview(tp);
									}
								}
								// Only the adapter item is removed. The count then drops by one
								// and is held at zero or more.
								adapter.removeThumb(thumbInfo);
								Configure.setDraftCount(Configure.getDraftCount() - 1);
								if(Configure.getDraftCount() < 0)
								{
									Configure.setDraftCount(0);
								}
								updateTitle();
							}
							else
							{
								Toast.makeText(context, "稿件删除失败！", Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onConfirm()
						{

						}
					});
					MainActivity.instance.showOverlay(dialog);
				}
			}
		}
	};

	/**
	 * Returns null when data.imgs is null. Each image keeps its path and its rotation, and the
	 * rotation must be a decimal integer string or Integer.parseInt throws; "90", for example,
	 * gives 90.
	 */
	public static Draft toDraft(DraftBoxDatas.draftdata data)
	{
		Draft draft = null;
		if(data.imgs != null)
		{
			draft = new Draft();
			int size = data.imgs.size();
			RotationImg[] imgs = new RotationImg[size];
			for(int i = 0; i < size; i++)
			{
				DraftBoxDatas.ImgsData src = data.imgs.get(i);
				imgs[i] = new RotationImg();
				imgs[i].pic = src.path;
				imgs[i].rotation = Integer.parseInt(src.rotation);
			}
			draft.imgs = imgs;
			draft.id = data.draftId;
		}
		return draft;
	}

	/**
	 * Sets only the id and the long flag. Long drafts get their images later, when onStyleClick
	 * reads the SaveDatas from disk.
	 */
	public static Draft toDraft(DraftBoxData.SaveDatas datas)
	{
		Draft draft = new Draft();
		draft.id = datas.id;
		draft.isLong = true;
		return draft;
	}

	/**
	 * Opens a regular draft in the puzzle editor. p.draft.imgs must be non-null, because its
	 * length is read before rimgs is checked. isTempDraft selects which folder the missing-image
	 * prompt deletes, and it also skips the fromDraft flag.
	 */
	public static void openDraft(Context context, final TemplatePreview p, ThumbItemView.Listener listener, final boolean isTempDraft)
	{
		if(p != null && p.draft != null)
		{
			for(int i = 0; i < p.draft.imgs.length; i++)
			{
				// A null path, or the text "null" in any letter case, becomes an empty path, which
				// the loop below skips without failing.
				if(p.draft.imgs[i].pic == null || p.draft.imgs[i].pic.toLowerCase().trim().equals("null"))
				{
					p.draft.imgs[i].pic = "";
				}
			}
			RotationImg[] rimgs = p.draft.imgs;
			List<ImageInfo> mUseList = new ArrayList<>();
			int i = 0;
			if(rimgs != null)
			{
				int size = rimgs.length;
				RotationImg[] oldRimgs = new RotationImg[size];
				// With zero images the loop does not run, so i stays 0, which equals size, and the
				// editor opens with an empty list.
				for(i = 0; i < size; i++)
				{
					if(new File(rimgs[i].pic).exists())
					{
						ImageInfo info = new ImageInfo();
						info.setPath(rimgs[i].pic);
						info.setLastModified(Utils.getLastModified(rimgs[i].pic));
						info.setRotation(0);
						mUseList.add(info);
					}
					else
					{
						if(!rimgs[i].pic.equals(""))
						{
							// the image may be stored under the other extension
							String name = rimgs[i].pic;
							if(name.endsWith(".img"))
							{
								name = name.substring(0, name.length() - ".img".length()) + ".ing";
							}
							else if(name.endsWith(".ing"))
							{
								name = name.substring(0, name.length() - ".ing".length()) + ".img";
							}
							if(new File(name).exists())
							{
								FileUtils.moveFile(name, rimgs[i].pic);
								if(new File(rimgs[i].pic).exists())
								{
									ImageInfo info = new ImageInfo();
									info.setPath(rimgs[i].pic);
									info.setLastModified(Utils.getLastModified(rimgs[i].pic));
									info.setRotation(0);
									mUseList.add(info);
								}
							}
							else
							{
								// Same prompt as the long path. It deletes either the shared
								// tempDraft folder or this draft's own folder, and the break keeps
								// i below size.
								final AlertDialog alertDialog = new AlertDialog(context);
								alertDialog.setMessageText("图片已不存在,将删除该草稿");
								alertDialog.addButton("确定", new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										if(isTempDraft)
										{
											FileUtils.deleteFile(FileUtils.getSdcardPath() + "PocoJane/appdata/DraftBox" + File.separator + "tempDraft");
										}
										else
										{
											DraftBoxUtils.deleteDraft(p.draft.id, FileUtils.getSdcardPath() + "PocoJane/appdata/DraftBox" + File.separator + p.draft.id + File.separator);
										}
									}
								});
								alertDialog.show();
								break;
							}
						}
					}
				}
				if(i >= size)
				{
					StyleBean style = ParseJsonUtils.parseStyleJson(context, p);
					if(style != null)
					{
						int maxPicNum = 8;
						int minPicNum = 1;
						if(p.getRes_arrList() != null && p.getRes_arrList().size() > 0)
						{
							maxPicNum = p.getRes_arrList().get(0).getMaxPicNum();
							minPicNum = p.getRes_arrList().get(0).getMinPicNum();
						}
						Bitmap bmp = ScreenCutUtils.captureScreen(MainActivity.instance);
						Object[] objs = new Object[]{Integer.valueOf(16730371), Utils.toDrawable(bmp), maxPicNum, minPicNum, style, false, null, null, false, mUseList, null};
						MainActivity.instance.putPageArgs(40, objs);
						MainActivity.instance.openPage(40, true);
						if(!isTempDraft)
						{
							DraftBoxDatas.fromDraft = true;
						}
						MainActivity.instance.clearAllPages();
						// openPuzzle gets every normalised image, including empty paths, while
						// page 40 gets only the images that exist.
						MainActivity.instance.openPuzzle(rimgs, style);

					}
				}
			}
		}
	}

	/**
	 * canGoBack turns false once the slide-out finishes; animating blocks a second slide-out while
	 * one is running.
	 */
	private boolean canGoBack = true;
	private boolean animating = false;

	/**
	 * The first back press starts a 256 ms slide to the right and returns true. The end of the
	 * animation clears canGoBack and calls onBackPressed again; that second call returns false and
	 * calls onReload if needReload is still true. Presses during the animation return true without
	 * starting another slide.
	 */
	@Override
	public boolean handleBack()
	{
		// canClose fires only once, because the listener is dropped right afterwards.
		if(openCloseListener != null)
		{
			openCloseListener.canClose();
			openCloseListener = null;
		}
		if(canGoBack && !animating)
		{
			slideOut(this, 256, 0, getWidth(), 0, 0);
		}
		if(!canGoBack && needReload)
		{
			if(reloadListener != null)
			{
				reloadListener.onReload();
			}
		}
		return canGoBack;
	}

	private ReloadAsynchPicListener reloadListener = null;
	/**
	 * Cleared whenever a style is handed to listener, so onReload is skipped on the final back
	 * pass.
	 */
	private boolean needReload = true;

	public void setReloadAsynchPicListener(ReloadAsynchPicListener listener)
	{
		this.reloadListener = listener;
	}

	public interface ReloadAsynchPicListener
	{
		void onReload();
	}

	public void slideOut(final View view, long duration, float fromX, float toX, float fromY, float toY)
	{
		TranslateAnimation translateAnimation = new TranslateAnimation(fromX, toX, fromY, toY);
		translateAnimation.setDuration(duration);
		translateAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				animating = true;
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Once the view stops animating, back is pressed again and any picked style is
				// delivered. styleBean is only ever set while listener is non-null.
				view.clearAnimation();
				canGoBack = false;
				animating = false;
				MainActivity.instance.onBackPressed();
				if(styleBean != null)
				{
					listener.onStyleClick(null, styleBean);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}
		});
		translateAnimation.setFillAfter(true);
		view.startAnimation(translateAnimation);
	}

	@Override
	public void onClose()
	{
		// Releases the background and the reload listener, ends the page analytics and hands the
		// view to LeakWatcher; System.gc is only a request to the runtime.
		setBackgroundDrawable(null);
		if(this.reloadListener != null)
		{
			this.reloadListener = null;
		}
		ThirdStatistics.onPageEnd(context, "草稿箱首页");
		System.gc();
		LeakWatcher.getInstance(getContext()).watch(this);
	}

	@Override
	public void onRestore()
	{
	}

	@Override
	public boolean onActivityStopped()
	{
		return false;
	}

	@Override
	public boolean onActivityPaused()
	{
		return false;
	}

	@Override
	public boolean onActivityDestroyed()
	{
		// Drops the back button's images and the reference itself, so backButton is null from this
		// point on.
		backButton.setButtonImage(null, null);
		backButton = null;
		return false;
	}

	@Override
	public boolean onActivityStarted()
	{
		return false;
	}

	@Override
	public boolean onActivityResumed()
	{
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}
}
