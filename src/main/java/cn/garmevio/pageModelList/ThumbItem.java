/*
 * Builds one grid cell that shows a template, material or draft thumbnail and drives its download,
 * unlock and copy/delete actions. bindData pulls a TemplatePreview out of a ThumbInfo, either
 * directly or through a StyleBean, then sizes the cell and sets the download, lock or downloaded
 * badges from pageId and the preview's state. One shared click listener routes taps on the
 * content, download icon, menu buttons and draft tip: it starts a StyleResDownLoad, opens an
 * UnlockSharePage, or hands the preview to the Listener. A long press shows a grey snapshot menu
 * and records this cell as the AnimGridView selection, which the next click clears. Timers on one
 * Handler throttle repeated clicks and unlock pages.
 */
package cn.garmevio.pageModelList;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.jane.page.OpenCloseListener;
import cn.garmevio.ModelManage.ModelManageUtils;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.entity.PreviewDic;
import cn.garmevio.data.entity.ResArr;
import cn.garmevio.data.AppDataManager;
import cn.garmevio.jane.download.StyleResDownLoad;
import cn.garmevio.gridview.AnimGridView;
import cn.garmevio.image.filter;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.pageShare.UnlockSharePage;
import cn.garmevio.jane.page.OnPageListener;
import com.velrivex.ctrls.ImageButton;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.util.Utils;

import com.nostra13.universalimageloader.core.imageaware.ImageViewX;

import java.util.List;

/**
 * The cell itself is the grid item: initViews gives it AbsListView.LayoutParams and bindData casts
 * back to that type, so it must sit in an AbsListView. Inside this class an unqualified
 * LayoutParams resolves to RelativeLayout.LayoutParams.
 */
public class ThumbItem extends RelativeLayout
{
	static String TAG = "ThumbItem";
	/**
	 * Points to this cell so the anonymous listeners below can reach it, where `this` would mean
	 * the listener.
	 */
	public ThumbItem self;
	/**
	 * Compared with 0, 1 and 2: 0 takes the template paths, 1 the material paths, and 2 the draft
	 * paths, which reload the preview through AppDataManager.getDraft and always force a full
	 * rebind.
	 */
	public int pageId;
	/**
	 * Static, so one flag covers every cell: across the whole grid, only one unlock page can open
	 * within each 3000 ms window.
	 */
	static boolean isUnlockShowing = false;


	private Context context;
	private OpenCloseListener openCloseListener;
	/**
	 * Fixed pixel width; the cell, content, image and menu overlay all use it, while heights come
	 * from the bound data.
	 */
	int thumbWidth = Utils.toPixel(333);
	/**
	 * Holds the viewType from the last full bind; a stored value of 6 forces the next bindData to
	 * rebind, and the long-press check also treats it as eligible.
	 */
	int viewType = 0;
	/**
	 * Forced to VISIBLE in debug mode; only when VISIBLE does initViews create the three info
	 * TextViews, otherwise they stay null and bindData skips them.
	 */
	int textVisibility = Constant.infoTextVisibility;

	public RelativeLayout contentLayout;
	public ImageViewX thumbImage;

	public ImageView downTip;
	public ImageView downLoader;
	public ImageButton deleteButton;

	public TextView draftTipText;
	public RelativeLayout draftTipLayout;
	public TextView infoIdText, infoPathText, info120Text;
	public RelativeLayout menuLayout;

	public int state = 0;
	public ImageButton copyButton;

	/**
	 * Last bound item; bindData compares it by identity to decide between a full rebind and a
	 * preview refresh.
	 */
	ThumbInfo thumbInfo;

	public ThumbInfo getThumbInfo() {
		return thumbInfo;
	}

	/**
	 * Read by every click and long-press path; the draft click path may replace it with a fresh
	 * copy from AppDataManager.
	 */
	TemplatePreview templatePreview;


	public TemplatePreview getTemplatePreview() {
		return templatePreview;
	}

	/**
	 * Grid given at construction and passed to startDownload. showUnlockSharePage instead casts
	 * the current parent to GridView.
	 */
	GridView myGrid;

	/**
	 * initViews runs here so the layout params and child views exist before bindData casts and
	 * resizes them.
	 */
	public ThumbItem(Context context, int pagId, OpenCloseListener openCloseListener,GridView gridView)
	{
		super(context);
		this.context = context;
		this.self=this;
		pageId=pagId;
		this.openCloseListener = openCloseListener;
		myGrid = gridView;
		initViews();

	}

	/**
	 * The OnPageListener forwards to openCloseListener and allows both actions when it is null.
	 * The cell must be attached to a GridView when this runs, because getParent is cast for
	 * DownCallbackAction. The flag clears 3000 ms later whether or not the page has closed.
	 */
	private void showUnlockSharePage(TemplatePreview templatePreview, ThumbItem thumbItem) {

		if (!isUnlockShowing) {
			isUnlockShowing = true;
			UnlockSharePage unlockSharePage2 = new UnlockSharePage(context, templatePreview, null,
				new DownCallbackAction(context, thumbItem, templatePreview, (GridView) thumbItem.getParent()), new OnPageListener()
				{
					@Override
					public boolean canGoBack()
					{
						return openCloseListener == null || openCloseListener.canOpen();
					}

					@Override
					public boolean canClose()
					{
						return openCloseListener == null || openCloseListener.canClose();
					}
				});

			if (unlockSharePage2 != null) {
				MainActivity.instance.showOverlay(unlockSharePage2);
			}

			//3秒只能进入一个
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isUnlockShowing = false;
				}
			}, 3000);
		}

	}

	/**
	 * Runs only for a draft whose showCopyTip is set and only while the help flag is missing. The
	 * flag is added before the tip appears, using the same key that is checked. The tip views are
	 * created on the first call and reused afterwards.
	 */
	private void showDraftCopyTip()
	{
		if(templatePreview != null && templatePreview.draft != null && templatePreview.draft.showCopyTip)
		{
			if(Configure.isHelpFlagMissing("draftcopydeltip"))
			{
				if(contentLayout != null)
				{
					Configure.addHelpFlag("draftcopydeltip");

					if(draftTipLayout == null)
					{
						RelativeLayout.LayoutParams _params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
						draftTipLayout = new RelativeLayout(context);
						draftTipLayout.setVisibility(GONE);
						contentLayout.addView(draftTipLayout, _params);

						RelativeLayout.LayoutParams _params1 = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						_params1.addRule(RelativeLayout.CENTER_IN_PARENT);
						draftTipText = new TextView(context);
						draftTipText.setBackgroundResource(2130838120);
						draftTipText.setText("长按可删除或复制");
						draftTipText.setGravity(Gravity.CENTER);
						draftTipText.setTextColor(0xffffffff);
						draftTipText.setVisibility(GONE);
						draftTipLayout.addView(draftTipText, _params1);
					}

					// Listeners are reattached on every showing because the click handler detaches
					// the tapped view's listener for 2560 ms.
					draftTipLayout.setOnClickListener(mOnClickListener);
					draftTipText.setOnClickListener(mOnClickListener);

					draftTipLayout.setVisibility(VISIBLE);

					draftTipText.setVisibility(VISIBLE);
					// The tip grows from zero around its horizontal centre and top edge over 500
					// ms, then fades out over 1000 ms starting at 3500 ms. fillAfter keeps it at
					// alpha 0, but the views stay VISIBLE and clickable until hideDraftCopyTip
					// runs.
					AnimationSet animationSet = new AnimationSet(true);

					ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
					scaleAnimation.setDuration(500);
					animationSet.addAnimation(scaleAnimation);

					AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
					alphaAnimation.setDuration(1000);
					alphaAnimation.setStartOffset(3500);
					animationSet.addAnimation(alphaAnimation);
					animationSet.setFillAfter(true);

					draftTipText.startAnimation(animationSet);
				}
			}
		}
	}

	/**
	 * Expects draftTipText to exist already; clicks reach it only from the tip views that
	 * showDraftCopyTip creates. It shrinks the tip over 250 ms; when the animation ends it clears
	 * draft.showCopyTip so later binds skip the tip, and hides both views.
	 */
	final void hideDraftCopyTip()
	{
		if(draftTipText.getVisibility() == VISIBLE)
		{
			AnimationSet animationSet = new AnimationSet(true);

			ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
			scaleAnimation.setDuration(250);
			scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if(templatePreview != null && templatePreview.draft != null)
					{
						templatePreview.draft.showCopyTip = false;
					}

					if(draftTipLayout != null && draftTipText != null)
					{
						draftTipText.setVisibility(GONE);
						draftTipLayout.setVisibility(GONE);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			animationSet.addAnimation(scaleAnimation);

			draftTipText.startAnimation(animationSet);
		}
	}

	/**
	 * Builds the overlay once, with the delete button and then the copy button, each a toPixel(90)
	 * square with toPixel(18) side margins and hidden at first. Every call then resizes the
	 * overlay to thumbWidth by templatePreview.getHeight() and rebinds the listeners, so
	 * templatePreview must be non-null.
	 */
	final void initMenuButtons()
	{
		if(menuLayout == null)
		{
			LayoutParams _params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			menuLayout = new RelativeLayout(context);
			menuLayout.setVisibility(GONE);
			contentLayout.addView(menuLayout, _params);

			RelativeLayout.LayoutParams _params1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			_params1.addRule(RelativeLayout.CENTER_IN_PARENT);
			LinearLayout btnLayout = new LinearLayout(context);
			menuLayout.addView(btnLayout, _params1);

			LinearLayout.LayoutParams _params2 = new LinearLayout.LayoutParams(Utils.toPixel(90), Utils.toPixel(90));
			_params2.weight = 1;
			_params2.leftMargin = Utils.toPixel(18);
			_params2.rightMargin = Utils.toPixel(18);
			deleteButton = new ImageButton(context, 2130837990, 2130837991);
			deleteButton.setVisibility(GONE);
			btnLayout.addView(deleteButton, _params2);

			LinearLayout.LayoutParams _params3 = new LinearLayout.LayoutParams(Utils.toPixel(90), Utils.toPixel(90));
			_params3.weight = 1;
			_params3.leftMargin = Utils.toPixel(18);
			_params3.rightMargin = Utils.toPixel(18);
			copyButton = new ImageButton(context, 2130837997, 2130837998);
			copyButton.setVisibility(GONE);
			btnLayout.addView(copyButton, _params3);
		}

		LayoutParams _params = (LayoutParams)menuLayout.getLayoutParams();
		_params.width = thumbWidth;
		_params.height = templatePreview.getHeight();
		menuLayout.setLayoutParams(_params);

		deleteButton.setOnClickListener(mOnClickListener);
		copyButton.setOnClickListener(mOnClickListener);
	}

	/**
	 * Builds the view tree: contentLayout holds a full-width thumbImage, a toPixel(32) downTip at
	 * top right and a toPixel(80) downLoader at bottom right, both hidden, plus the optional info
	 * texts. Only contentLayout and downLoader get click listeners here.
	 */
	public void initViews()
	{
		if(Configure.isDebugMode())
		{
			textVisibility = VISIBLE;
		}

		// The cell gets AbsListView params because a grid is its parent; bindData later casts
		// getLayoutParams back to that class.
		AbsListView.LayoutParams _params = new AbsListView.LayoutParams(thumbWidth, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(_params);

		RelativeLayout.LayoutParams _params2 = new RelativeLayout.LayoutParams(thumbWidth, LayoutParams.WRAP_CONTENT);
		contentLayout = new RelativeLayout(context);
		addView(contentLayout, _params2);

		RelativeLayout.LayoutParams _params1 = new RelativeLayout.LayoutParams(thumbWidth, LayoutParams.WRAP_CONTENT);
		thumbImage = new ImageViewX(context);
		contentLayout.addView(thumbImage, _params1);

		RelativeLayout.LayoutParams _paramsTip = new RelativeLayout.LayoutParams(Utils.toPixel(32), Utils.toPixel(32));
		_paramsTip.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		_paramsTip.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		downTip = new ImageView(context);
		contentLayout.addView(downTip, _paramsTip);
		downTip.setImageResource(2130838007);
		downTip.setVisibility(GONE);

		RelativeLayout.LayoutParams _params4 = new RelativeLayout.LayoutParams(Utils.toPixel(80), Utils.toPixel(80));
		_params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		_params4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		downLoader = new ImageView(context);
		contentLayout.addView(downLoader, _params4);
		downLoader.setImageResource(2130838006);
		downLoader.setVisibility(GONE);

		if(textVisibility == VISIBLE)
		{
			RelativeLayout.LayoutParams _params3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
			_params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			_params3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			infoIdText = new TextView(context);
			infoIdText.setTextColor(Color.RED);
			infoIdText.setVisibility(textVisibility);
			contentLayout.addView(infoIdText, _params3);

			RelativeLayout.LayoutParams _params5 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
			_params5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			_params5.addRule(RelativeLayout.CENTER_VERTICAL);
			infoPathText = new TextView(context);
			infoPathText.setTextColor(Color.RED);
			infoPathText.setVisibility(textVisibility);
			contentLayout.addView(infoPathText, _params5);

			RelativeLayout.LayoutParams _params6 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
			_params6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			_params6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			info120Text = new TextView(context);
			info120Text.setVisibility(textVisibility);
			info120Text.setTextColor(Color.RED);
			contentLayout.addView(info120Text, _params6);
		}


		contentLayout.setOnClickListener(mOnClickListener);
		contentLayout.setOnLongClickListener(mLongClickListener);

		downLoader.setOnClickListener(mOnClickListener);

	}

	/**
	 * A full rebind happens when nothing is bound yet, the object differs, the previously stored
	 * viewType is 6, or pageId is 2. Example: binding the same ThumbInfo again with pageId 0 and
	 * stored viewType 0 takes the else branch and only refreshes templatePreview.
	 */
	public void bindData(int viewType, ThumbInfo thumbInfo)
	{
		//都要重新绑定
		if(this.thumbInfo == null
			|| this.thumbInfo != thumbInfo
			|| this.viewType == 6
			|| pageId == 2)
		{
			this.viewType = viewType;
			this.thumbInfo = thumbInfo;
			if(this.thumbInfo != null)
			{
				// The ThumbInfo height sizes the cell and image; contentLayout later takes its
				// height from templatePreview.getHeight() instead.
				int height = this.thumbInfo.height;


				AbsListView.LayoutParams _params = (AbsListView.LayoutParams)this.getLayoutParams();
				_params.width = thumbWidth;
				_params.height = height;
				this.setLayoutParams(_params);

				RelativeLayout.LayoutParams _params1 = (RelativeLayout.LayoutParams)thumbImage.getLayoutParams();
				_params1.width = thumbWidth;
				_params1.height = height;
				_params1.addRule(ALIGN_PARENT_TOP);

				thumbImage.setLayoutParams(_params1);

				// If data is neither type, templatePreview keeps whatever value it had from
				// before.
				if(thumbInfo.data != null)
				{
					if(thumbInfo.data instanceof TemplatePreview)
					{
						templatePreview = (TemplatePreview)thumbInfo.data;
					}
					else if(thumbInfo.data instanceof StyleBean)
					{
						templatePreview = ((StyleBean)thumbInfo.data).templatePreview;
					}
				}

				if(thumbInfo.data != null)
				{
					if(templatePreview != null)
					{
						//模板或素材
						downLoader.clearAnimation();
						downLoader.setAnimation(null);
						downLoader.setImageDrawable(null);
						downLoader.setVisibility(View.GONE);
						downTip.setVisibility(View.INVISIBLE);
						
						if (templatePreview != null) {
							PLog.debug("newway", " /n/n   mThumbInfo != thumbInfo 不相同重新赋值 " + templatePreview.getFile_tracking_id());
							int templateHeight = templatePreview.getHeight();
							RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
							mParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
							mParams.width = thumbWidth;
							mParams.height = templateHeight;
							contentLayout.setLayoutParams(mParams);
							contentLayout.setBackgroundDrawable(null);



							// Indicators change only when the first ResArr carries info. A
							// download already in progress reattaches its callback to this cell;
							// otherwise pageId 0 shows the lock or download icon on downLoader,
							// and pageId 1 shows the small downTip.
							if (templatePreview.getNeedDown() == true) { //素材或模板是否需要下载
								List<ResArr> res_arrs = templatePreview.getRes_arrList();
								Object info = null;
								if (res_arrs != null && res_arrs.size() > 0) {
									info = res_arrs.get(0).getInfo();
								}
								if (info != null) {
									if (templatePreview.styleResDownload != null) { //正在下载的资源
										startDownload(templatePreview, this.self, false, myGrid);
									}
									//模板
									else if (pageId == 0) {
										downTip.setVisibility(View.GONE);

										downLoader.clearAnimation();

										List<ResArr> res_arrList = templatePreview.getRes_arrList();
										PreviewDic previewDic = null;
										if (res_arrList != null && res_arrList.size() > 0 &&
											res_arrList.get(0).getPreviewDic() != null) {
											previewDic = res_arrList.get(0).getPreviewDic();
										}


										//加锁的 资源 显示锁的图标
										if (Configure.isTemplateSwitchOn() && (previewDic != null && previewDic.getPreviewLock() != null
											&& !previewDic.getPreviewLock().isEmpty() && !previewDic.getPreviewLock().equals("none"))) {
											downLoader.setImageResource(2130838005);
										}
										else {
											downLoader.setImageResource(2130838006);
										}
										downLoader.setVisibility(View.VISIBLE);
									}
									//素材
									else if (pageId == 1) {
											// Restores the 32-pixel size because the
											// downloaded-template branch below enlarges the same
											// downTip to 46.
											RelativeLayout.LayoutParams paramsTip = (RelativeLayout.LayoutParams) downTip.getLayoutParams();
											paramsTip.width = Utils.toPixel(32);
											paramsTip.height = Utils.toPixel(32);
											paramsTip.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
											paramsTip.addRule(RelativeLayout.ALIGN_PARENT_TOP);
											downTip.setLayoutParams(paramsTip);
											downTip.setImageResource(2130838007);
											downTip.setVisibility(View.VISIBLE);

										downLoader.clearAnimation();
										downLoader.setVisibility(View.GONE);
									}
								}
							}
							else { //不需要下载的
								// 刚下载过
								downLoader.clearAnimation();
								downLoader.setVisibility(View.GONE);
								downTip.setVisibility(View.GONE);

								// After a successful download, a material shows a badge on
								// downLoader, while a template shows a larger toPixel(46) badge in
								// downTip and hides downLoader.
								if (templatePreview.getDownedSuccess()) {
									PLog.debug("newway", "/n/n  mTemplatePreview-- " + templatePreview.getFile_tracking_id() + " 刚下载完 " + templatePreview.getDownedSuccess());
									//素材
									if (pageId == 1) {
										PLog.debug("newway", "/n/n  " + templatePreview.getFile_tracking_id() + " mPageId == PageId.PAGE_ID_MATER ");
										downTip.setVisibility(View.GONE);
										downLoader.setVisibility(View.VISIBLE);
										downLoader.setImageResource(2130838162);
										PLog.debug("newway", "/n/n  mTemplatePreview-- " + templatePreview.getFile_tracking_id() + " mDownLoader.setImageResource(R.drawable.materail_downed_success); ");

									}
									//模板
									else if (pageId == 0) {
										PLog.debug("newway", "/n/n  " + templatePreview.getFile_tracking_id() + " mPageId == PageId.PAGE_ID_MODEL ");
										downTip.setVisibility(View.VISIBLE);
										downLoader.setImageBitmap(null);

										RelativeLayout.LayoutParams paramsTip = (RelativeLayout.LayoutParams) downTip.getLayoutParams();
										paramsTip.width = Utils.toPixel(46);
										paramsTip.height = Utils.toPixel(46);
										paramsTip.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
										paramsTip.addRule(RelativeLayout.ALIGN_PARENT_TOP);
										downTip.setLayoutParams(paramsTip);
										downLoader.setVisibility(View.GONE);

										downTip.setImageResource(2130838163);
										PLog.debug("newway", "/n/n  mTemplatePreview-- " + templatePreview.getFile_tracking_id() + " mDownTip.setImageResource(R.drawable.materail_downed_success_new); ");

									}

								}
							}



							// All three texts exist only when initViews created them.
							if (infoIdText != null && infoPathText != null && info120Text != null) {
								infoIdText.setText("0id " + templatePreview.getFile_tracking_id());
								infoPathText.setText("0 path =" + templatePreview.getStyleJsonPath());
								info120Text.setText("0  120 " + templatePreview.getThumb_120());
							}
							PLog.debug("newway", "/n/n  mTemplatePreview-- " + templatePreview.getFile_tracking_id() + " 刚下载完 " + templatePreview.getDownedSuccess());
							this.self.postInvalidate();
						}
						else {
							this.setVisibility(View.GONE);
						
						}
						// Called on every full rebind; the draft check and help flag inside keep
						// it from showing repeatedly.
						showDraftCopyTip();

						// Hides any long-press menu left from an earlier binding.
						if(menuLayout != null)
						{
							menuLayout.setBackgroundDrawable(null);
							menuLayout.setVisibility(View.GONE);
							deleteButton.setVisibility(View.GONE);
							copyButton.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		else
		{
			//同一条数据，只刷新预览
			TemplatePreview preview = null;
			// The else branch is reached only when thumbInfo is the same non-null object already
			// bound. Unlike the full branch, data of another type leaves templatePreview null
			// here.
			if(thumbInfo.data != null)
			{
				if(thumbInfo.data instanceof TemplatePreview)
				{
					preview = (TemplatePreview)thumbInfo.data;
				}
				else if(thumbInfo.data instanceof StyleBean)
				{
					preview = ((StyleBean)thumbInfo.data).templatePreview;
				}
			}
			templatePreview = preview;
		}
	}


	/**
	 * needLog true with no download yet starts one if the network is connected, and otherwise
	 * shows a long Toast. needLog false with a running download points that download's callback at
	 * this cell and calls onStart to refresh its state. Any other combination does nothing, e.g. a
	 * tap on a cell whose download is already running.
	 */
	public void startDownload(final TemplatePreview templatePreview, final ThumbItem mThumbItem, final boolean needLog, GridView grid) {
		StyleResDownLoad.TemplatePreviewCallback downCallback = new DownCallbackAction(context, mThumbItem, templatePreview, grid);
		if (needLog && templatePreview.styleResDownload == null) {

				//模板，网络  网络存在
				if (NetWorkUtils.isConnected(context)) {
					templatePreview.styleResDownload = new StyleResDownLoad(context, templatePreview, downCallback);
				} else {
					Toast.makeText(context, "无网络连接,无法下载！", Toast.LENGTH_LONG).show();
				}




		} else if (needLog == false && templatePreview.styleResDownload != null) {
			templatePreview.styleResDownload.setCallback(downCallback);
			downCallback.onStart(templatePreview);

		}
	}


	/**
	 * onPreviewEdit comes from the delete button, onThumbSelected from the copy button, and
	 * onPreviewChosen from a tap on a preview that needs no download; the second argument of
	 * onPreviewChosen is always null here.
	 */
	public static interface Listener
	{
		public void onPreviewEdit(TemplatePreview item);

		public void onPreviewChosen(TemplatePreview item, StyleBean info);

		public void onThumbSelected(TemplatePreview item, ThumbInfo thumbInfo);
	}


	/**
	 * Always returns true, consuming the press so no click follows. It first clears the grid's
	 * selection, then builds the menu only for contentLayout inside an AnimGridView with pageId
	 * not 1.
	 */
	private OnLongClickListener mLongClickListener = new OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v)
		{


			ViewParent parent = self.getParent();
			AnimGridView gridView = null;
			if(parent != null && parent instanceof AnimGridView)
			{
				gridView = (AnimGridView)parent;
			}
			if(gridView != null)
			{
				gridView.setSelThumbItem2(null);
			}

			if(contentLayout == v && gridView != null && pageId != 1)
			{
				if( templatePreview != null)
				{
					//用于判断 是否（底模或自定义）
					boolean is滚动banner = false;
					// Set when the file id differs from ModelManageUtils.rootPath, viewType is 6,
					// or pageId is 2. The menu also needs a downloaded preview whose type is not
					// -2.
					if (!templatePreview.getFile_tracking_id().equals(ModelManageUtils.rootPath) || viewType == 6 || pageId == 2) {
						is滚动banner = true;
					}
					if (!templatePreview.getNeedDown() && is滚动banner && (templatePreview.getType() != -2)) {
						initMenuButtons();

						// The drawing cache is copied with createBitmap before caching is turned
						// off, because turning it off drops the cached bitmap.
						thumbImage.setDrawingCacheEnabled(true);
						Bitmap cacheBitmap = Bitmap.createBitmap(thumbImage.getDrawingCache());
						thumbImage.setDrawingCacheEnabled(false);
						Bitmap bitmapGray = filter.toGray(cacheBitmap, 0);
						BitmapDrawable drawable = new BitmapDrawable(bitmapGray);

						if (drawable != null) {
							menuLayout.setVisibility(View.VISIBLE);
							menuLayout.setBackgroundDrawable(drawable);
						}

						// Drafts get both delete and copy, and the menu takes the grey bitmap's
						// height when one exists; other previews get only copy.
						if (templatePreview.draft != null) {
							LayoutParams _params = (LayoutParams) menuLayout.getLayoutParams();
							_params.width = thumbWidth;
							_params.height = templatePreview.getHeight();
							if (bitmapGray != null) {
								_params.height = bitmapGray.getHeight();
							}
							menuLayout.setLayoutParams(_params);
							menuLayout.setVisibility(View.VISIBLE);

							deleteButton.setVisibility(View.VISIBLE);
							copyButton.setVisibility(View.VISIBLE);
						} else {
							menuLayout.setVisibility(View.VISIBLE);

							deleteButton.setVisibility(View.GONE);
							copyButton.setVisibility(View.VISIBLE);
						}

						// Marks this cell as selected, so the next click on it only clears the
						// selection.
						gridView.setSelThumbItem2(self);
					}
				}
			}
			return true;
		}
	};

	/**
	 * Bound to the Looper of the thread that constructs the cell; it runs both the click throttle
	 * timers and the unlock flag reset.
	 */
	Handler handler = new Handler();
	/**
	 * One instance per cell serves every clickable child. After a tap, canClick blocks further
	 * taps until 2000 ms, and the tapped view (content and downLoader together) has no listener
	 * until 2560 ms. Example: a tap at 0 ms means a tap at 2200 ms still does nothing, and taps
	 * work again after 2560 ms.
	 */
	public OnClickListener mOnClickListener = new OnClickListener()
	{
		boolean canClick = true;//防重复点击
		@Override
		public void onClick(final View v)
		{
			PLog.debug(TAG,"mOnClickListener--() ");

			if(canClick) {
				canClick = false;

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						canClick = true;
					}
				}, 2000);
				v.setOnClickListener(null);

				if (contentLayout == v || downLoader == v) {
					contentLayout.setOnClickListener(null);
					downLoader.setOnClickListener(null);
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (v != null) {
							if (v == contentLayout || v == downLoader) {
								contentLayout.setOnClickListener(mOnClickListener);
								downLoader.setOnClickListener(mOnClickListener);
							}
							v.setOnClickListener(mOnClickListener);
						}
					}
				}, 2560);


				// Copy and delete are handled before the selection check below, so the same tap
				// also clears the grid selection.
				if (v == copyButton && templatePreview != null && listener != null && thumbInfo != null) {
					menuLayout.setVisibility(View.GONE);
					deleteButton.setVisibility(View.GONE);
					copyButton.setVisibility(View.GONE);
					listener.onThumbSelected(templatePreview, thumbInfo);
				} else if (v == deleteButton && listener != null && templatePreview != null) {
					listener.onPreviewEdit(templatePreview);
				}

				ViewParent parent = self.getParent();
				AnimGridView gridView = null;
				if (parent != null && parent instanceof AnimGridView) {
					gridView = (AnimGridView) parent;
				}

				// While a long-press selection exists, a tap only dismisses it instead of
				// downloading or choosing.
				if (gridView != null && gridView.getSelThumbItem() != null) {
					gridView.setSelThumbItem2(null);
				} else if (templatePreview == null && (v == contentLayout || v == downLoader)) {
					//没有预览数据时不处理
				} else if ((v == contentLayout || v == downLoader) && templatePreview != null) {
					// On the draft page, a preview that needs downloading is replaced by
					// AppDataManager's copy of the draft, keeping the current draft object.
					if (pageId == 2 && templatePreview.getNeedDown()) {
						TemplatePreview newTemp = AppDataManager.getInstance().getDraft(templatePreview.getFile_tracking_id());
						if (newTemp != null) {
							newTemp.draft = templatePreview.draft;
							templatePreview = newTemp;
						}
					}

					// A locked preview opens the unlock page. An unlocked preview, or one without
					// a first PreviewDic, starts a new download with needLog true.
					if (templatePreview.getNeedDown() == true) {
						if (templatePreview.getRes_arrList() != null && templatePreview.getRes_arrList().size() > 0
							&& templatePreview.getRes_arrList().get(0).getPreviewDic() != null) {
							PreviewDic previewDic = templatePreview.getRes_arrList().get(0).getPreviewDic();

							// Here any non-empty lock value other than "none" opens the unlock
							// page. The indicator in bindData also treats "none" as unlocked.
							if (previewDic != null && (previewDic.getPreviewLock() != null
								&& !previewDic.getPreviewLock().isEmpty() && !previewDic.getPreviewLock().equals("none"))) {
								showUnlockSharePage(templatePreview, self);
							} else {
								startDownload(templatePreview, self, true, myGrid);
							}

						} else {
							startDownload(templatePreview, self, true, myGrid);
						}

					} else {
						PLog.debug(TAG, "mOnClickListener--() 不需要 跳到选图页面 111");

						if (listener != null) {
							PLog.debug(TAG, "mOnClickListener--() 不需要 跳到选图页面222");

							listener.onPreviewChosen(templatePreview, null);

						}
					}
				}
				else if (v == draftTipText || v == draftTipLayout) {
					hideDraftCopyTip();
				}
			}
		}
	};

	public void setListener(ThumbItem.Listener listener)
	{
		this.listener = listener;
	}

	/**
	 * Stays null until setListener is called; every use above checks it for null first.
	 */
	ThumbItem.Listener listener = null;

}
