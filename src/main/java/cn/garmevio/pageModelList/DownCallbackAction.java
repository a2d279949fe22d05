/*
 * Updates the grid cell for one template download as it starts, succeeds or fails. The constructor
 * captures the tapped cell, the preview being downloaded and the grid. onStart spins the loader
 * icon of the captured cell. onSuccess and onFailure instead search the grid's children for a
 * ThumbItem holding the very same preview object, and then swap that cell's icons according to its
 * pageId. Success marks the preview as downloaded, credits the user and detaches this callback
 * from the downloader. Failure flags the preview to be downloaded again.
 */
package cn.garmevio.pageModelList;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.garmevio.config.Configure;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.entity.PreviewDic;
import cn.garmevio.data.entity.ResArr;
import cn.garmevio.jane.download.StyleResDownLoad;
import cn.garmevio.userinfo.UserIntegralManager;
import cn.garmevio.jane.util.Utils;

import java.util.List;

public class DownCallbackAction implements StyleResDownLoad.TemplatePreviewCallback
{
	private Context context;
	/**
	 * Only onStart uses this cell; the other callbacks find their cell again by comparing preview
	 * identity, so a cell now showing another template is left alone.
	 */
	private ThumbItem thumbItem;
	/**
	 * Compared with == against each cell's preview, so the exact instance shown in the grid must
	 * be passed in; it is set to null once a download finishes and a cell was updated.
	 */
	private TemplatePreview templatePreview;
	private GridView gridView;

	public DownCallbackAction(Context context, ThumbItem thumbItem, TemplatePreview templatePreview, GridView gridView)
	{
		this.context = context;
		this.thumbItem = thumbItem;
		this.templatePreview = templatePreview;
		this.gridView = gridView;
	}

	@Override
	public void onStart(TemplatePreview preview)
	{
		// The captured cell is animated only if it still shows this download's preview.
		if(thumbItem != null && thumbItem.downLoader != null && thumbItem.downTip != null && thumbItem.getTemplatePreview() == templatePreview)
		{
			thumbItem.downTip.setVisibility(View.GONE);
			thumbItem.downLoader.setVisibility(View.VISIBLE);
			thumbItem.downLoader.setImageResource(2130838076);
			// Turns 0 to 359 degrees around the icon's own centre, one turn per 800 ms, and
			// repeats until clearAnimation in onSuccess or onFailure stops it.
			RotateAnimation anim = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setDuration(800);
			anim.setRepeatCount(Animation.INFINITE);
			thumbItem.downLoader.startAnimation(anim);
		}
	}

	@Override
	public void onSuccess(TemplatePreview preview)
	{
		if(gridView != null && gridView.getAdapter() != null)
		{
			// count comes from the adapter, but getChildAt indexes only attached child views, so
			// indexes past them return null and the null check skips them.
			final int count = gridView.getAdapter().getCount();

			for(int i = 0; i < count; i++)
			{
				View child = gridView.getChildAt(i);
				if(child != null)
				{
					if(child instanceof ThumbItem)
					{
						ThumbItem thumbItem = (ThumbItem)child;
						if(thumbItem != null && thumbItem.downLoader != null && thumbItem.downTip != null && thumbItem.getTemplatePreview() == templatePreview)
						{
							// Stops the spinner and hides both icons first; the pageId branches
							// below then show the icon that fits that page.
							thumbItem.downLoader.clearAnimation();
							thumbItem.downLoader.setAnimation(null);
							thumbItem.downLoader.setImageDrawable(null);
							thumbItem.downLoader.setVisibility(View.INVISIBLE);
							thumbItem.downTip.setVisibility(View.GONE);

							if(templatePreview != null)
							{
								templatePreview.setDownedSuccess(true);
								// On page 1 the loader slot shows a finished image; needRefresh is
								// raised only when the template's theme equals
								// ModelListPage.lastPageMode.
								if(thumbItem.pageId == 1)
								{
									thumbItem.downTip.setVisibility(View.GONE);
									thumbItem.downLoader.clearAnimation();
									thumbItem.downLoader.setVisibility(View.GONE);
									thumbItem.downLoader.setImageResource(2130838162);
									thumbItem.downLoader.setVisibility(View.VISIBLE);

									if(templatePreview.getTheme() == ModelListPage.lastPageMode)
									{
										ModelListPage.needRefresh = true;
									}

									// 积分增加
									UserIntegralManager.getInstance(context).addIntegral(UserIntegralManager.IncomeActionId.UseNewMaterial, "jianpin", "JNETemplate", templatePreview.getFile_tracking_id());
									Log.d("UserIntegralManager", "success: trigger credit -> " + templatePreview.getFile_tracking_id());
								}
								else if(thumbItem.pageId == 0)
								{
									//下载成功的小图标
									RelativeLayout.LayoutParams downTipLayoutParams = (RelativeLayout.LayoutParams)thumbItem.downTip.getLayoutParams();
									// The tip becomes a 46-unit square, scaled by
									// Utils.scalePixel, pinned to the cell's top-right corner.
									downTipLayoutParams.width = Utils.scalePixel(46);
									downTipLayoutParams.height = Utils.scalePixel(46);
									downTipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
									downTipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
									thumbItem.downTip.setLayoutParams(downTipLayoutParams);
									thumbItem.downTip.setImageResource(2130838163);
									thumbItem.downTip.setVisibility(View.VISIBLE);
									thumbItem.downLoader.setVisibility(View.INVISIBLE);

									// 积分增加
									UserIntegralManager.getInstance(context).addIntegral(UserIntegralManager.IncomeActionId.UseNewMaterial, "jianpin", "JNETemplate", templatePreview.getFile_tracking_id());
									Log.d("UserIntegralManager", "success: trigger credit -> " + templatePreview.getFile_tracking_id());
								}

								// Unhooks this callback and drops the downloader from the preview,
								// then clears the field, so a later call on this instance has no
								// preview to update.
								if(templatePreview.styleResDownload != null)
								{
									templatePreview.styleResDownload.setCallback((StyleResDownLoad.TemplatePreviewCallback) null);
									templatePreview.styleResDownload = null;
								}
								templatePreview = null;
							}

							// postInvalidate only schedules a redraw; the break stops at the first
							// matching cell.
							thumbItem.postInvalidate();
							break;
						}
					}
				}
			}
		}
	}

	@Override
	public void onFailure(TemplatePreview preview)
	{
		// The toast is shown before anything else, even when the grid or the preview is missing.
		Toast.makeText(context, "下载失败!", Toast.LENGTH_SHORT).show();
		// A local copy is kept because the field may be cleared below, while the cell search must
		// still compare against the failed preview.
		TemplatePreview failedPreview = templatePreview;
		if(templatePreview != null)
		{
			// needDown true with downedSuccess false puts the preview back into the state that
			// asks for a new download.
			templatePreview.setNeedDown(true);
			templatePreview.setDownedSuccess(false);
			if(templatePreview.styleResDownload != null)
			{
				templatePreview.styleResDownload.setCallback((StyleResDownLoad.TemplatePreviewCallback) null);
				templatePreview.styleResDownload = null;
				// The field is cleared only when a downloader was attached; otherwise it keeps
				// pointing at the failed preview.
				templatePreview = null;
			}
		}

		if(gridView != null && gridView.getAdapter() != null)
		{
			final int count = gridView.getAdapter().getCount();
			gridView.getAdapter();

			for(int i = 0; i < count; i++)
			{
				View child = gridView.getChildAt(i);
				if(child != null)
				{
					if(child instanceof ThumbItem)
					{
						ThumbItem thumbItem = (ThumbItem)child;

						if(thumbItem != null && thumbItem.downLoader != null && thumbItem.downTip != null && thumbItem.getTemplatePreview() == failedPreview)
						{
							//下载失败的小图标
							if(thumbItem.pageId == 1)
							{
								RelativeLayout.LayoutParams downTipLayoutParams = (RelativeLayout.LayoutParams)thumbItem.downTip.getLayoutParams();
								// Page 1 shows a 32-unit failure tip in the top-right corner and
								// hides the loader.
								downTipLayoutParams.width = Utils.scalePixel(32);
								downTipLayoutParams.height = Utils.scalePixel(32);
								downTipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
								downTipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
								thumbItem.downTip.setImageResource(2130838007);
								thumbItem.downTip.setVisibility(View.VISIBLE);
								thumbItem.downLoader.clearAnimation();
								thumbItem.downLoader.setVisibility(View.GONE);
							}
							else if(thumbItem.pageId == 0)
							{
								thumbItem.downTip.setVisibility(View.GONE);
								thumbItem.downLoader.clearAnimation();
								List<ResArr> mRes_arr = null;
								mRes_arr = failedPreview.getRes_arrList();
								PreviewDic mPreviewDic = null;
								// Only the first resource entry's preview dictionary is consulted;
								// an empty or missing list leaves mPreviewDic null.
								if(mRes_arr != null && mRes_arr.size() > 0 && mRes_arr.get(0).getPreviewDic() != null)
								{
									mPreviewDic = mRes_arr.get(0).getPreviewDic();
								}
								//判断是否有锁
								if(Configure.isTemplateSwitchOn() == true && mPreviewDic != null && mPreviewDic.getPreviewLock() != null && !mPreviewDic.getPreviewLock().isEmpty() && !mPreviewDic.getPreviewLock().equals("none"))
								{
									// Chosen only when the template switch is on and the lock
									// string is non-empty and not "none"; a missing dictionary or
									// a lock of "none" takes the unlocked image instead.
									thumbItem.downLoader.setImageResource(2130838005);
								}
								else
								{
									thumbItem.downLoader.setImageResource(2130838006);
								}
								thumbItem.downLoader.setVisibility(View.VISIBLE);
							}
							break;
						}
					}
				}
			}
		}
	}
}
