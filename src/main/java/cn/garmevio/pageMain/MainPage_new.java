/*
 * Acts as the home page: a gallery, three buttons and a row of indicator dots, with a map from
 * gallery position to image data. The package's listeners read its package-private fields directly
 * to react to gallery taps, item changes and button clicks. onPause pauses the gallery, and
 * onResume restores the more button's listener and turns gallery drawing back on. onClose and
 * onDestroy drop the image map and recycle the background bitmap.
 */
package cn.garmevio.pageMain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.wrapper.TemplatePreviewUtils;
import cn.garmevio.galleryglview.GalleryView;
import cn.garmevio.jane.IPage;
import com.velrivex.ctrls.ImageButton;
import cn.garmevio.jane.util.Utils;

import java.util.HashMap;

public class MainPage_new extends RelativeLayout implements IPage
{
	protected MainPage_new()
	{
		super(null);
	}

	/**
	 * Keyed by gallery position and set to null by releaseResources, so it must not be read after
	 * onClose or onDestroy.
	 */
	HashMap<Integer,MainPageImageData> imageDataMap;
	protected Bitmap background;
	GalleryView gallery;
	ImageButton marketButton;
	ImageButton aboutButton;
	ImageButton moreButton;
	/**
	 * Static, so it is shared across instances; GalleryViewClickListener writes the tapped
	 * position here.
	 */
	static int currentIndex = 0;
	Context context;
	private int selectedIndicatorRes;
	private int normalIndicatorRes;
	private static boolean loaded = false;
	private LinearLayout indicatorLayout;
	private ImageView currentIndicator;
	private View.OnClickListener moreClickListener;
	String logTag;
	private static String[] emptyNames = {};
	private static int[] emptyIds = {};
	Handler handler;
	
	// Draws a scaled-down copy of the current gallery image centred on a screenshot of the activity
	final Bitmap captureBitmap()
	{
		Bitmap bg = Utils.captureScreen((Activity)context);
		Bitmap bmp = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), Bitmap.Config.ARGB_8888);
		Bitmap data = gallery.decodeBitmap(getResources(), imageDataMap.get(gallery.getCurrentIndex()).getImage());
		if(data != null)
		{
			// The thumbnail is one eighth of the decoded image; the matrix then stretches it to
			// getScaleWidth times the screenshot on both axes, so with a 1080x1920 screenshot and
			// scale 0.5 it becomes 540x960, drawn at (270, 480).
			Bitmap thumb = ThumbnailUtils.extractThumbnail(data, data.getWidth() / 8, data.getHeight() / 8);
			Matrix matrix = new Matrix();
			matrix.postScale(gallery.getScaleWidth() * bg.getWidth() / thumb.getWidth(), gallery.getScaleWidth() * bg.getHeight() / thumb.getHeight());
			Bitmap scaled = Bitmap.createBitmap(thumb, 0, 0, thumb.getWidth(), thumb.getHeight(), matrix, true);
			Canvas canvas = new Canvas(bmp);
			canvas.drawBitmap(bg, new Matrix(), null);
			canvas.drawBitmap(scaled, (bmp.getWidth() / 2) - (scaled.getWidth() / 2), (bmp.getHeight() / 2) - (scaled.getHeight() / 2), null);
			// The intermediates and the raw screenshot are recycled and the composite is returned;
			// when decoding gives null, the composite is recycled and the raw screenshot is
			// returned instead.
			scaled.recycle();
			bg.recycle();
			thumb.recycle();
			if(bmp != null)
				bg = bmp;
		}
		else
			bmp.recycle();
		
		return bg;
	}
	
	
	final TemplatePreview getTemplatePreview(String fileTrackingId)
	{
		return TemplatePreviewUtils.getPreview(false, fileTrackingId);
	}
	
	private void releaseResources()
	{
		if(imageDataMap != null)
		{
			imageDataMap = null;
		}

		if(background != null && !background.isRecycled())
		{
			background.recycle();
			background = null;
		}
		
		System.gc();
	}
	
	final void updateIndicators(int index)
	{
		if(indicatorLayout != null)
		{
			int count = indicatorLayout.getChildCount();
			// An index at or past the dot count leaves every dot as it was; with 3 dots and index
			// 1, the second dot is selected and the other two set to normal.
			if(index < count)
			{
				for(int i = 0; i < count; i++)
				{
					// When the loop ends, currentIndicator refers to the last dot, not the
					// selected one.
					currentIndicator = (ImageView)indicatorLayout.getChildAt(i);
					if(i == index)
						currentIndicator.setImageResource(selectedIndicatorRes);
					else
						currentIndicator.setImageResource(normalIndicatorRes);
				}
			}
		}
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

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	@Override
	public boolean onBack()
	{
		return false;
	}

	@Override
	public void onClose()
	{
		releaseResources();
	}

	@Override
	public boolean onDestroy()
	{
		releaseResources();
		return false;
	}

	@Override
	public boolean onPause()
	{
		gallery.onPause();
		return false;
	}

	@Override
	public void onRestore()
	{
		
	}

	@Override
	public boolean onResume()
	{
		// The listener removed by MainButtonClickListener is restored here, and drawing that the
		// click handlers turned off resumes.
		moreButton.setOnClickListener(moreClickListener);
        gallery.setIsDrawView(true);
        gallery.onResume();
		return false;
	}

	@Override
	public boolean onStart()
	{
		return false;
	}

	@Override
	public boolean onStop()
	{
		return false;
	}
}
