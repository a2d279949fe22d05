/*
 * Builds a grid cell for one template theme that rotates through up to three previews of that
 * theme every seven seconds. Each step cross-fades a darkened full-width thumbnail and a smaller,
 * horizontally centred content image. setThemeBtn is the entry point: it stores the theme and
 * calls refresh, which resizes the children and loads previews from AppDataManager. It then posts
 * rotateTask, which picks the next preview, decodes its thumbnail and reschedules itself on the
 * handler. Remote thumbnails are handed to a background cacheThumb that repoints the preview to a
 * local file for a later pass, and release must be the last call.
 */
package cn.garmevio.pageModelList;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.jane.page.OpenCloseListener;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.AppDataManager;
import cn.garmevio.gridview.AnimGridView;
import cn.garmevio.image.filter;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.util.BitmapFactoryUtils;
import cn.garmevio.jane.common.util.DownloadUtils;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThumbShow extends FrameLayout
{
	private static String TAG = "ThumbShow";
	public ImageView thumbImage;
	private ImageView badgeImage;
	private ImageView markImage;
	public ImageView contentImage;
	/**
	 * Cell size in screen pixels, converted from 333 by 592 design units; most other sizes here
	 * are fractions of these or further toScreenPixel constants.
	 */
	private int itemWidth = Utils.toScreenPixel(333);
	private int itemHeight = Utils.toScreenPixel(592);
	/**
	 * Stays 0 until setThemeBtn, so the theme checks in initViews, which runs from the
	 * constructor, always take the non-5 branches and the theme-specific layout comes from
	 * applyParams.
	 */
	int theme = 0;
	int index = 0;
	private RelativeLayout bottomLayout = null;
	private int markVisibility = View.GONE;

	/**
	 * context and self are assigned before initViews, which builds the children with context and
	 * installs listeners that later reach this view through self.
	 */
	public ThumbShow(Context context, int groupId, int index, ThumbItem.Listener listener)
	{
		super(context);
		this.context = context;
		this.self = this;
		
		this.groupId = groupId;
		this.index = index;
		this.listener = listener;
		initViews();
	}

	/**
	 * Delegates to the four-argument constructor, so the open/close listener is stored only after
	 * the child views exist.
	 */
	public ThumbShow(Context context, int groupId, int index, ThumbItem.Listener listener, OpenCloseListener openCloseListener)
	{
		this(context, groupId, index, listener);
		this.openCloseListener = openCloseListener;
	}

	/**
	 * Bound to the looper of the constructing thread; scheduleNext and setThemeBtn clear all its
	 * pending work before posting, so at most one rotateTask waits at a time.
	 */
	private Handler handler = new Handler();

	// Shows the next preview and schedules the following one
	private Runnable rotateTask = new Runnable()
	{
		@Override
		public void run()
		{
			TemplatePreview next = nextPreview(currentPreview);
			// A null result means there are no previews, and getting the same preview back means
			// only one is left; in both cases nothing is rescheduled, so rotation stops until
			// setThemeBtn posts it again.
			if(next != null && next != currentPreview)
			{
				currentPreview = next;
				Bitmap bitmap = loadThumb(currentPreview);
				if(bitmap == null)
				{
					scheduleNext();
				}
				else
				{
					Drawable d = makeDrawable(bitmap);
					Bitmap b2 = scaleBitmap(bitmap);

					// makeDrawable and scaleBitmap both read the decoded bitmap, so it is recycled
					// only after both have made their copies.
					if(!bitmap.isRecycled())
					{
						bitmap.recycle();
					}

					showImages(d, b2);
					scheduleNext();
				}
			}
		}
	};

	/**
	 * Decoded once by refresh, reused by later refreshes and recycled in release.
	 */
	private Bitmap defaultBitmap = null;

	/**
	 * Scales the thumbnail to the cell width while keeping its aspect ratio; for example, a
	 * 666-pixel-wide bitmap with an itemWidth of 333 gets scale 0.5. The copy then goes through
	 * filter.overlayColor with 0x33000000, and the result is wrapped in a BitmapDrawable. Returns
	 * null for a null, recycled or zero-sized bitmap.
	 */
	private Drawable makeDrawable(Bitmap bitmap)
	{
		Bitmap truncatedBitmap = null;
		if(bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0)
		{
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			Matrix matrix = new Matrix();
			float scale = (float)itemWidth / (float)width;
			matrix.postScale(scale, scale);
			// Uses the preview's own theme rather than the field; the second postScale multiplies
			// onto the first, with its vertical factor based on a 240-unit height.
			if(currentPreview != null && currentPreview.getTheme() == 5 && !compact)
			{
				float scaleY = (float)Utils.toScreenPixel(240) / (float)height;
				matrix.postScale(scale, scaleY);
			}
			truncatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		}
		Drawable drawable = null;
		if(truncatedBitmap != null && !truncatedBitmap.isRecycled())
		{
			Bitmap bitmap1 = filter.overlayColor(truncatedBitmap, 0x33000000);
			drawable = new BitmapDrawable(bitmap1);
		}
		return drawable;
	}

	// Drops downloaded previews, keeps at most three and returns the one after the given preview
	private TemplatePreview nextPreview(TemplatePreview templatePreview)
	{
		TemplatePreview next = null;

		// Entries whose getDownedSuccess() is true are removed in place, but the size check keeps
		// the last entry even when it qualifies, so a non-empty list never becomes empty here.
		int i = 0;
		while(previews != null && i < previews.size())
		{
			if(previews.get(i).getDownedSuccess() && previews.size() > 1)
			{
				previews.remove(i);
			}
			else
			{
				i++;
			}
		}

		// This is the position after the given preview. A preview not in the list, such as one
		// left from a previous theme, gives indexOf -1 and so index 0, which selects the first
		// entry.
		int index = 0;
		if(templatePreview != null && previews != null)
		{
			index = 1 + previews.indexOf(templatePreview);
		}

		if(previews == null || previews.size() <= 0)
		{
			return null;
		}

		// Trimming happens after index is computed, so the modulo wraps an index past the kept
		// entries: with the current preview at position 4 of 5, index 5 becomes 5 % 3 = 2.
		while(previews.size() > 3)
		{
			previews.remove(previews.size() - 1);
		}

		if(index >= 0)
		{
			next = previews.get(index % previews.size());
		}
		return next;
	}

	/**
	 * Acts only when both images exist, the content bitmap is live and a preview is current. Theme
	 * 5 thumbnails are 496 units tall when vertical and 240 otherwise. Other themes use the full
	 * cell height when vertical and an itemWidth square otherwise.
	 */
	private void showImages(Drawable ds, Bitmap bm)
	{
		if(ds != null && bm != null && !bm.isRecycled() && currentPreview != null)
		{
			FrameLayout.LayoutParams imgLp = (FrameLayout.LayoutParams)thumbImage.getLayoutParams();
			if(theme == 5)
			{
				if(currentPreview.isVertical())
				{
					imgLp.width = itemWidth;
					imgLp.height = Utils.toScreenPixel(496);
				}
				else
				{
					imgLp.width = itemWidth;
					imgLp.height = Utils.toScreenPixel(240);
				}
			}
			else
			{
				if(currentPreview.isVertical())
				{
					imgLp.width = itemWidth;
					imgLp.height = itemHeight;
				}
				else
				{
					imgLp.width = itemWidth;
					imgLp.height = itemWidth;
				}
			}
			thumbImage.setLayoutParams(imgLp);
			crossFadeTo(thumbImage, ds);

			// Themes 3 and 5 have their own badges; every other value, unknown ones included,
			// falls to the default badge.
			switch(theme)
			{
			case 3:
				badgeImage.setImageResource(R.drawable.v3_custom_model_delicacy_small);
				break;
			case 5:
				badgeImage.setImageResource(R.drawable.v3_custom_model_ct_small);
				break;
			case 0:
			case 1:
			case 2:
			case 4:
			case 6:
			default:
				badgeImage.setImageResource(R.drawable.v3_custom_model_people_small);
				break;
			}

			// A fresh LayoutParams is built on every call and kept in contentParams; only theme 5
			// landscape content sits lower, with an 80-unit top margin instead of 25.
			if(theme == 5)
			{
				if(currentPreview.isVertical())
				{
					contentParams = new FrameLayout.LayoutParams(Utils.toScreenPixel(208), Utils.toScreenPixel(296));
					contentParams.topMargin = Utils.toScreenPixel(25);
				}
				else
				{
					contentParams = new FrameLayout.LayoutParams(Utils.toScreenPixel(266), Utils.toScreenPixel(179));
					contentParams.topMargin = Utils.toScreenPixel(80);
				}
			}
			else
			{
				if(currentPreview.isVertical())
				{
					contentParams = new FrameLayout.LayoutParams(Utils.toScreenPixel(208), Utils.toScreenPixel(370));
					contentParams.topMargin = Utils.toScreenPixel(25);
				}
				else
				{
					contentParams = new FrameLayout.LayoutParams(Utils.toScreenPixel(266), Utils.toScreenPixel(266));
					contentParams.topMargin = Utils.toScreenPixel(25);
				}
			}
			contentParams.gravity = Gravity.CENTER_HORIZONTAL;
			contentImage.setLayoutParams(contentParams);
			if(bm != null && !bm.isRecycled())
			{
				contentImage.setBackgroundResource(R.drawable.v2_group_model_preview_content_bg_s);
				crossFadeTo(contentImage, new BitmapDrawable(bm));
			}
		}
	}

	/**
	 * Detaches drawable callbacks and clears the view; for a TransitionDrawable it looks up layer
	 * id 1, the id crossFadeTo gives the incoming image.
	 */
	private void recycleImage(ImageView imageView)
	{
		if(imageView != null)
		{
			Drawable drawable = imageView.getDrawable();
			if(drawable instanceof TransitionDrawable)
			{
				drawable.setCallback(null);
				Drawable img = ((TransitionDrawable)drawable).findDrawableByLayerId(1);
				img.setCallback(null);
				Bitmap b = ((BitmapDrawable)img).getBitmap();
				if(((BitmapDrawable)img).getBitmap().isRecycled())
				{
					b.recycle();
				}
			}
			else if(drawable instanceof BitmapDrawable)
			{
				drawable.setCallback(null);
				Bitmap b = ((BitmapDrawable)drawable).getBitmap();
				if(((BitmapDrawable)drawable).getBitmap().isRecycled())
				{
					b.recycle();
				}
			}
			imageView.setImageDrawable(null);
			imageView.setImageBitmap(null);
		}
	}

	/**
	 * Keeps one TransitionDrawable per view, with layer id 0 for the outgoing image and id 1 for
	 * the incoming one. A view holding a plain BitmapDrawable gets it wrapped together with the
	 * new drawable. Later calls reuse the transition: the previous incoming layer moves to layer
	 * 0, the new drawable goes in layer 1, and the 800 ms fade restarts. A view holding no
	 * drawable, or another type, is left unchanged.
	 */
	private void crossFadeTo(ImageView imageView, Drawable drawable)
	{
		if(imageView != null && drawable != null)
		{
			Drawable current = imageView.getDrawable();

			BitmapDrawable from = null;
			BitmapDrawable to = null;

			TransitionDrawable ds = null;
			if(current instanceof TransitionDrawable)
			{
				ds = (TransitionDrawable)current;
				from = (BitmapDrawable)ds.findDrawableByLayerId(ds.getId(0));
				to = (BitmapDrawable)ds.findDrawableByLayerId(ds.getId(1));
			}
			else if(current instanceof BitmapDrawable)
			{
				to = (BitmapDrawable)current;
			}

			if(ds == null && to != null && drawable != null)
			{
				ds = new TransitionDrawable(new Drawable[]{to, drawable});
				ds.setId(0, 0);
				ds.setId(1, 1);
				ds.setCrossFadeEnabled(true);

				if(ds != null)
				{
					imageView.setImageDrawable(ds);
				}
				if(from != null)
				{
					Bitmap b = from.getBitmap();
					if(b != null && !b.isRecycled())
					{
						b.recycle();
					}
				}
			}
			else
			{
				if(to != null)
				{
					Bitmap b = to.getBitmap();
					if(b != null && !b.isRecycled())
					{
						ds.setDrawableByLayerId(ds.getId(0), to);
					}
				}
				// On the reuse path the new drawable must be a BitmapDrawable, since its bitmap is
				// read through a cast.
				if(drawable != null)
				{
					Bitmap b = ((BitmapDrawable)drawable).getBitmap();
					if(b != null && !b.isRecycled() && ds != null)
					{
						ds.setDrawableByLayerId(ds.getId(1), drawable);
					}
				}
			}
			if(ds != null)
			{
				ds.startTransition(800);
			}
		}
	}
	
	/**
	 * Set on click and cleared by a runnable posted to this view 1000 ms later, so further clicks
	 * within that second are ignored.
	 */
	boolean busy = false;
	private OnClickListener clickListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			if(!busy)
			{
				busy = true;
				// Opens the template list for this cell's theme and index, then clears the grid
				// selection if the cell sits directly in an AnimGridView.
				MainActivity.instance.showTemplateList(null, theme, index, null, false);
				ViewParent p = self.getParent();
				AnimGridView grid = null;
				if(p != null && p instanceof AnimGridView)
				{
					grid = (AnimGridView)p;
				}
				if(grid != null)
				{
					if(grid.getSelThumbItem() != null)
					{
						grid.setSelThumbItem2(null);
					}
				}
				self.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						busy = false;
					}
				}, 1000);
			}
		}
	};

	/**
	 * Scales uniformly so the width becomes a fixed fraction of itemWidth. With itemWidth 333,
	 * compact mode gives 333 × 0.5945946 ≈ 198 pixels and otherwise ≈ 270, and the height follows
	 * the same factor. Returns null for a null, recycled or zero-sized input and leaves recycling
	 * the input to the caller.
	 */
	private Bitmap scaleBitmap(Bitmap bitmap)
	{
		Bitmap bitmap1 = null;
		if(bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0)
		{
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			Matrix matrix = new Matrix();
			float scale;
			if(compact)
			{
				scale = (float)itemWidth * 0.5945946f / (float)width;
			}
			else
			{
				scale = (float)itemWidth * 0.8108108f / (float)width;
			}
			matrix.postScale(scale, scale);
			bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		}
		return bitmap1;
	}

	/**
	 * Returns a bitmap only for an absolute local path that exists. An http: value queues
	 * cacheThumb on the handler from ThreadUtils.getHandler() and returns null at once. Any other
	 * value or a missing file also gives null, which makes rotateTask simply wait for its next
	 * tick.
	 */
	private Bitmap loadThumb(final TemplatePreview preview)
	{
		Bitmap bitmap = null;
		if(preview != null && preview.getThumb_120() != null)
		{
			PLog.debug(TAG, "id- " + preview.getFile_tracking_id() + "  getThumb_120()-->" + preview.getThumb_120());
			if(preview.getThumb_120().startsWith("http:"))
			{
				ThreadUtils.getHandler().post(new Runnable()
				{
					@Override
					public void run()
					{
						cacheThumb(preview);
					}
				});
			}
			else if(preview.getThumb_120().startsWith(File.separator))
			{
				if(FileUtils.exists(preview.getThumb_120()))
				{
					bitmap = BitmapFactoryUtils.decodeFile(getContext(), preview.getThumb_120(), 1, Bitmap.Config.ARGB_8888, false, 0, true);
				}
				else
				{
					Log.e(TAG, "templatePreview.getThumb_120() is no Exist!" + preview.getThumb_120());
				}
			}
		}
		return bitmap;
	}

	/**
	 * Names the cache file after the URL's last path segment with its extension replaced, so
	 * .../pic.jpg becomes pic.img under getStyleJsonPath(); the URL needs a dot after its last
	 * separator, or substring throws. Only a successful download leaving a non-empty file repoints
	 * thumb_120 to the full local path and thumb_80 to the bare name, then saves the preview.
	 * Later loadThumb calls then take the local branch. Returns null in every case.
	 */
	final Bitmap cacheThumb(final TemplatePreview preview)
	{
		if(preview != null && preview.getThumb_120() != null)
		{
			String fileName = preview.getThumb_120();
			String realName = fileName.substring(fileName.lastIndexOf(File.separator) + 1, fileName.lastIndexOf("."));
			String img_name = realName + ".img";
			if(preview.getThumb_120().startsWith("http:"))
			{
				boolean b = DownloadUtils.downloadWithRetry(preview.getThumb_120(), preview.getStyleJsonPath() + img_name, "http://imagehost.example", 4);
				if(b)
				{
					File file = new File(preview.getStyleJsonPath() + img_name);
					if(file.exists() && file.length() > 0)
					{
						preview.setThumb_120(preview.getStyleJsonPath() + img_name);
						preview.setThumb_80(img_name);
						AppDataManager.getInstance().updatePreview(preview);
					}
				}
			}
		}
		return null;
	}

	/**
	 * With zero or one preview there is nothing to rotate, so nothing is posted; this must not run
	 * after release, which nulls the handler.
	 */
	final void scheduleNext()
	{
		if(previews != null && previews.size() > 1)
		{
			handler.removeCallbacksAndMessages(null);
			handler.postDelayed(rotateTask, 7000);
		}
	}

	/**
	 * Theme 5 cells are 496 units tall with a square thumbnail. Theme 3 shortens the thumbnail by
	 * 35 units and adds the same bottom margin, and other themes fill the cell. Requires the
	 * AbsListView.LayoutParams that initViews installs.
	 */
	private void applyParams()
	{
		PLog.debug(TAG, "setParams()");
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams)this.getLayoutParams();
		lp.width = itemWidth;
		if(theme == 5)
		{
			lp.height = Utils.toScreenPixel(496);
		}
		else
		{
			lp.height = itemHeight;
		}

		this.setLayoutParams(lp);

		thumbImage.setImageBitmap(null);
		FrameLayout.LayoutParams imgLp = (FrameLayout.LayoutParams)thumbImage.getLayoutParams();
		if(theme == 5)
		{
			imgLp.width = itemWidth;
			imgLp.height = itemWidth;
		}
		else if(theme == 3)
		{
			imgLp.width = itemWidth;
			imgLp.height = itemHeight - Utils.toScreenPixel(35);
			imgLp.bottomMargin = Utils.toScreenPixel(35);
		}
		else
		{
			imgLp.width = itemWidth;
			imgLp.height = itemHeight;
		}
		thumbImage.setLayoutParams(imgLp);
		thumbImage.setScaleType(ImageView.ScaleType.FIT_XY);
		thumbImage.setImageResource(R.drawable.framework_default);

		FrameLayout.LayoutParams deLp = (FrameLayout.LayoutParams)bottomLayout.getLayoutParams();
		deLp.width = itemWidth;
		// The bottom layout height is a fraction of itemWidth: 333 × 0.7702703 ≈ 256 for theme 5
		// and 333 × 0.8918919 ≈ 297 otherwise.
		if(theme == 5)
		{
			deLp.height = (int)((float)itemWidth * 0.7702703f);
		}
		else
		{
			deLp.height = (int)((float)itemWidth * 0.8918919f);
		}

		deLp.gravity = Gravity.BOTTOM;
		bottomLayout.setLayoutParams(deLp);

		switch(theme)
		{
		case 3:
			badgeImage.setImageResource(R.drawable.v3_custom_model_delicacy_small);
			break;
		case 5:
			badgeImage.setImageResource(R.drawable.v3_custom_model_ct_small);
			break;
		case 0:
		case 1:
		case 2:
		case 4:
		case 6:
		default:
			badgeImage.setImageResource(R.drawable.v3_custom_model_people_small);
			break;
		}

		FrameLayout.LayoutParams dcLp = (FrameLayout.LayoutParams)contentImage.getLayoutParams();
		if(theme == 5)
		{
			dcLp.width = Utils.toScreenPixel(198);
			dcLp.height = Utils.toScreenPixel(290);
		}
		else
		{
			dcLp.width = LayoutParams.WRAP_CONTENT;
			dcLp.height = LayoutParams.WRAP_CONTENT;
		}
		dcLp.topMargin = Utils.toScreenPixel(25);
		dcLp.gravity = Gravity.CENTER_HORIZONTAL;
		contentImage.setLayoutParams(dcLp);
		int res = R.drawable.v3_custom_model_ct_img;

		// The decoded resource is only used as the source for the scaled copy; refresh replaces
		// this content image again right after applyParams returns.
		Bitmap b = scaleBitmap(BitmapFactory.decodeResource(getResources(), res));
		contentImage.setImageBitmap(b);
		dirty = false;
		contentImage.setPadding(17, 17, 17, 17);
		contentImage.setBackgroundResource(R.drawable.v2_group_model_preview_content_bg_s);

	}

	ThumbItem.Listener listener;
	private Context context;
	ThumbShow self;
	/**
	 * Selects the smaller content scale in scaleBitmap and the 25-unit top margin in initViews,
	 * and skips the theme-5 vertical scaling in makeDrawable.
	 */
	boolean compact = true;
	boolean dirty = false;
	FrameLayout.LayoutParams contentParams = null;
	OpenCloseListener openCloseListener;

	/**
	 * Adds children in drawing order: the thumbnail, then the bottom RelativeLayout with badge and
	 * mark, then the content image on top. Listeners are attached last.
	 */
	private void initViews()
	{
		int height = itemHeight;
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(itemWidth, itemHeight);
		this.setLayoutParams(lp);

		FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(itemWidth, height);
		imgParams.gravity = Gravity.TOP;
		thumbImage = new ImageView(context);
		this.addView(thumbImage, imgParams);
		thumbImage.setScaleType(ImageView.ScaleType.FIT_XY);

		imgParams = new FrameLayout.LayoutParams(itemWidth, height);
		imgParams.gravity = Gravity.TOP;
		thumbImage.setImageResource(R.drawable.framework_default);

		FrameLayout.LayoutParams deLp;
		if(theme == 5)
		{
			deLp = new FrameLayout.LayoutParams(itemWidth, (int)((float)itemWidth * 0.7702703f));
		}
		else
		{
			deLp = new FrameLayout.LayoutParams(itemWidth, (int)((float)itemWidth * 0.8918919f));
		}
		deLp.gravity = Gravity.BOTTOM;

		bottomLayout = new RelativeLayout(context);
		this.addView(bottomLayout, deLp);

		RelativeLayout.LayoutParams badgeLp = new RelativeLayout.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
		badgeImage = new ImageView(context);
		bottomLayout.addView(badgeImage, badgeLp);

		switch(theme)
		{
		case 3:
			badgeImage.setImageResource(R.drawable.v3_custom_model_delicacy_small);
			break;
		case 5:
			badgeImage.setImageResource(R.drawable.v3_custom_model_ct_small);
			break;
		case 0:
		case 1:
		case 2:
		case 4:
		case 6:
		default:
			badgeImage.setImageResource(R.drawable.v3_custom_model_people_small);
			break;
		}

		RelativeLayout.LayoutParams markParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		markParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		markParams.leftMargin = Utils.toScreenPixel(206);
		markParams.bottomMargin = Utils.toScreenPixel(126);
		markImage = new ImageView(context);
		markImage.setImageResource(R.drawable.v3_my_card_mark);
		bottomLayout.addView(markImage, markParams);
		markImage.setVisibility(markVisibility);
		
		
		FrameLayout.LayoutParams dcLp;
		if(theme == 5)
		{
			dcLp = new FrameLayout.LayoutParams(Utils.toScreenPixel(198), Utils.toScreenPixel(290));
		}
		else
		{
			dcLp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		if(compact)
		{
			dcLp.topMargin = Utils.toScreenPixel(25);
		}
		dcLp.gravity = Gravity.CENTER_HORIZONTAL;

		new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).gravity = Gravity.CENTER_HORIZONTAL;

		contentImage = new ImageView(context);
		this.addView(contentImage, dcLp);
		contentImage.setScaleType(ImageView.ScaleType.FIT_XY);

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.v3_custom_model_ct_img);
		Bitmap scaleBitmap = scaleBitmap(bitmap);
		// The decoded resource is recycled only when scaleBitmap returned a different bitmap, so
		// the one handed to contentImage is not recycled here.
		if(bitmap != null && bitmap != scaleBitmap && !bitmap.isRecycled())
		{
			bitmap.recycle();
		}
		if(scaleBitmap != null && !scaleBitmap.isRecycled())
		{
			contentImage.setImageBitmap(scaleBitmap);
		}
		this.setOnLongClickListener(longClickListener);
		this.setOnClickListener(clickListener);
	}

	TemplatePreview currentPreview;
	private List<TemplatePreview> previews;

	public int groupId;

	/**
	 * Collects getTemplates(theme, true) and then getTemplates(theme, false), in that order. If
	 * both are empty it falls back to the first entry of getTemplateList, so the result then holds
	 * one item, or none if that list is empty too.
	 */
	private List<TemplatePreview> loadPreviews()
	{
		List<TemplatePreview> ret = new ArrayList<TemplatePreview>();
		List<TemplatePreview> tempList;
		tempList = AppDataManager.getInstance().getTemplates(theme, true);
		List<TemplatePreview> hiddenList;
		hiddenList = AppDataManager.getInstance().getTemplates(theme, false);
		ret.addAll(tempList);
		ret.addAll(hiddenList);

		if(ret != null && ret.size() <= 0)
		{
			 tempList = AppDataManager.getInstance().getTemplateList(theme);
			if(tempList != null && tempList.size() > 0)
			{
				TemplatePreview preview = tempList.get(0);
				ret.add(preview);
			}
		}
		return ret;
	}

	/**
	 * Resets layout, shows the scaled default image and reloads previews, but does not restart
	 * rotation; setThemeBtn does that.
	 */
	public void refresh()
	{
		applyParams();

		if(defaultBitmap == null)
		{
			defaultBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.v3_custom_model_ct_img);
		}
		Bitmap bitmap = scaleBitmap(defaultBitmap);
		if(bitmap != null && !bitmap.isRecycled())
		{
			contentImage.setImageBitmap(bitmap);
		}

		previews = loadPreviews();
	}

	/**
	 * Cancels pending rotation and nulls the handler, so scheduleNext and setThemeBtn can't be
	 * used afterwards; also recycles the cached default bitmap and calls ThreadUtils.release().
	 */
	public void release()
	{
		handler.removeCallbacksAndMessages(null);
		handler = null;

		if(defaultBitmap != null && !defaultBitmap.isRecycled())
		{
			defaultBitmap.recycle();
		}
		ThreadUtils.release();
	}

	/**
	 * currentPreview is kept from the previous theme, so nextPreview usually falls back to the
	 * first entry of the new list; the 1 ms delay shows it right after the layout reset.
	 */
	public void setThemeBtn(int theme)
	{
		this.theme = theme;
		refresh();
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(rotateTask, 1);
	}

	/**
	 * Clears the grid selection like a click does, and returns false so the long press is reported
	 * as not consumed.
	 */
	private OnLongClickListener longClickListener = new OnLongClickListener()
	{

		@Override
		public boolean onLongClick(View v)
		{
			ViewParent p = self.getParent();
			AnimGridView grid = null;
			if(p != null && p instanceof AnimGridView)
			{
				grid = (AnimGridView)p;
			}

			if(grid != null)
			{
				if(grid.getSelThumbItem() != null)
				{
					grid.setSelThumbItem2(null);
				}
			}
			return false;
		}
	};
}
