/*
 * Builds a full-screen overlay page with a back button and a SingleTemplateListView for one
 * template preview. The static open method sends mode 10 here after updating the shared id list in
 * TemplateManager, and sends every other mode to TemplateListPagerPage. The page slides up from
 * the bottom of the screen when built and slides down on back. The end of the slide-out disables
 * back and calls the activity's back press again. onClose releases the list view and, for mode 10,
 * clears the shared ids and ends the statistics page.
 */
package cn.garmevio.jane.page.templatelist.singletemplatelist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.wrapper.TemplateManager;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.anim.SimpleAnimationListener;
import cn.garmevio.jane.page.templatelist.OnThumbItemViewListener;
import cn.garmevio.jane.page.templatelist.templatelistpager.TemplateListPagerPage;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.PageActivity;
import cn.garmevio.pageframework.simplepage.SimpleLinearLayoutPage;
import cn.garmevio.statistics.ThirdStatistics;

import com.blankj.utilcode.util.SizeUtils;

import java.util.List;

@SuppressLint("ViewConstructor")
public class SingleTemplateListPage extends SimpleLinearLayoutPage implements View.OnClickListener
{
	//<editor-fold desc="Fields">
	private boolean backEnabled = true;
	/**
	 * True while the slide-out runs, so repeated back presses do not start a second animation.
	 */
	private boolean exiting = false;

	private ImageButton backButton;
	private SingleTemplateListView listView;

	private Context context;
	private TemplatePreview preview;

	/**
	 * Mode 10 turns on the statistics calls in the constructor and onClose, and the shared id
	 * cleanup in onClose.
	 */
	private final int mode;
	private Integer styleId;
	//</editor-fold>

	//<editor-fold desc="Static methods">
	public static void open(PageActivity activity, TemplatePreview preview, List<String> templateIds, int mode, Integer styleId, OnThumbItemViewListener listener)
	{
		if(mode == 10)//长图的打开方式不一样
		{
			// Non-empty ids are appended to the static list, while null or empty ids clear it;
			// onClose clears it again for mode 10.
			if(templateIds != null && !templateIds.isEmpty())
			{
				TemplateManager.templateIds.addAll(templateIds);
			}
			else
			{
				TemplateManager.templateIds.clear();
			}
			showPage(activity, preview, mode, styleId, listener);
		}
		else
		{
			// Other modes record the preview id as the last template and open the pager, passing 0
			// for a vertical preview and 1 otherwise.
			TemplateManager.lastTemplateId = preview.getPreviewId();
			boolean vertical = preview.isVertical();
			TemplateListPagerPage.open(activity, 1, vertical ? 0 : 1, mode, styleId, listener);
		}
	}

	private static void showPage(PageActivity activity, TemplatePreview preview, int mode, Integer styleId, OnThumbItemViewListener listener)
	{
		// The listener is passed on after construction; the list view exists by then because the
		// constructor built it.
		SingleTemplateListPage page = new SingleTemplateListPage(activity, preview, mode, styleId);
		page.setSelectListener(listener);
		activity.showOverlay(page);
	}
	//</editor-fold>

	//<editor-fold desc="Constructs">
	public SingleTemplateListPage(Context context, TemplatePreview preview, int mode, Integer styleId)
	{
		super(context);
		if(mode == 10)
		{
			// Pairs with the onPageEnd call in onClose under the same page name.
			ThirdStatistics.onPageStart(context, "长图通用模板库");
		}
		this.context = context;
		this.preview = preview;
		this.mode = mode;
		this.styleId = styleId;

		initViews(context);

		// Slides in from one screen height below its place over 300 ms; fillAfter keeps the end
		// position.
		float startY = Utils.getScreenHeight();
		TranslateAnimation animation = new TranslateAnimation(0, 0, startY, 0);
		animation.setDuration(300);
		animation.setFillAfter(true);
		this.startAnimation(animation);

		this.bindListeners();
		this.init();
	}
	//</editor-fold>

	//<editor-fold desc="Override methods">
	private void initViews(Context context)
	{
		setBackgroundResource(R.drawable.bg_template_list_page);

		this.backButton = new ImageButton(context);
		this.backButton.setBackgroundColor(Color.TRANSPARENT);
		this.backButton.setImageResource(R.drawable.page_back_selector);
		// The back button spans the full width at 45 dp converted to pixels.
		this.addView(this.backButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(45)));

		this.listView = new SingleTemplateListView(context, preview, mode, styleId);
		this.addView(this.listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	public void setSelectListener(OnThumbItemViewListener listener) {
		this.listView.setSelectListener(listener);
	}

	public void bindListeners()
	{
		this.backButton.setOnClickListener(this);
	}

	public void init()
	{
	}

	@Override
	public boolean handleBack()
	{
		// Returns true while back is enabled, which includes presses during the slide-out. Once
		// the slide-out ends, backEnabled is false, so the next call starts nothing and returns
		// false.
		if(this.backEnabled && !exiting)
		{
			// Slides down by the page's own height over 256 ms.
			this.slideOut(this, 256, 0, 0, 0, getHeight());
		}
		return this.backEnabled;
	}

	public void slideOut(final View view, long dur, float fromX, float toX, float fromY, float toY)
	{
		TranslateAnimation anim = new TranslateAnimation(fromX, toX, fromY, toY);
		anim.setDuration(dur);
		anim.setAnimationListener(new SimpleAnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				exiting = true;
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Clears the animation, then disables back before calling the activity's back
				// press again, so any later handleBack call returns false.
				view.clearAnimation();
				backEnabled = false;
				exiting = false;
				MainActivity.instance.onBackPressed();
			}
		});
		anim.setFillAfter(true);
		view.startAnimation(anim);
	}

	@Override
	public void onClose()
	{
		if(mode == 10)
		{
			TemplateManager.templateIds.clear();
			ThirdStatistics.onPageEnd(context, "长图通用模板库");
		}
		// Released on every close, whatever the mode.
		this.listView.release();
	}
	//</editor-fold>

	//<editor-fold desc="Listeners">
	@Override
	public void onClick(View v)
	{
		if(v == this.backButton)
		{
			// The back button goes through the activity's back press rather than starting the
			// slide-out itself.
			MainActivity.instance.onBackPressed();
		}
	}
	//</editor-fold>

}
