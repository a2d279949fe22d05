/*
 * Draws one 177dp square grid cell showing an image, a video with its duration, or an entry tile
 * with a centred icon for any other CameraInfo. setData switches which child views are visible
 * according to the item's type. In one mode it also overlays a selection mark on selected images.
 * A single click handler serves both the cell and its zoom button. The zoom button reports
 * onItemLongClick, while a cell click reports onItemClick, for images and videos only when
 * PickerHelper.isPickable allows it.
 */
package cn.garmevio.photopicker;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.photopicker.info.CameraInfo;
import cn.garmevio.photopicker.info.ImageInfo;
import cn.garmevio.photopicker.info.VideoInfo;
import cn.garmevio.photopicker.pickerinterface.PickerClickListener;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class ImgItem extends RelativeLayout
{
	private Context context;
	private int mode = -1;

	private ImageView image;
	private ImageView selectIcon;
	private ImageView zoomButton;
	private ImageView enterIcon;

	private RelativeLayout bottomBar;
	private TextView durationText;

	/**
	 * Holds the item last passed to setData; the click handler reports this object.
	 */
	private CameraInfo item;
	private PickerClickListener pickerClickListener;

	public ImgItem(Context context, int mode)
	{
		super(context);
		this.context = context;
		this.mode = mode;
		initViews();
	}

	public void setPickerClickListener(PickerClickListener pickerClickListener)
	{
		this.pickerClickListener = pickerClickListener;
	}

	public void setData(CameraInfo item)
	{
		this.item = item;

		// Each branch sets the visibility of all four of image, bottomBar, enterIcon and
		// zoomButton itself.
		if(this.item instanceof ImageInfo)
		{
            ImageInfo img = (ImageInfo) item;
			image.setVisibility(VISIBLE);
			Glide.with(context).load(img.getPath())
					.override(Utils.dpToPx(177), Utils.dpToPx(177))
					.dontAnimate()
					.into(image);
			bottomBar.setVisibility(GONE);
			enterIcon.setVisibility(GONE);
			zoomButton.setVisibility(VISIBLE);
		}else if(this.item instanceof VideoInfo){
            VideoInfo vid = (VideoInfo) item;
			image.setVisibility(VISIBLE);
			Glide.with(context).load(Uri.fromFile(new File(vid.getPath())))
					.override(Utils.dpToPx(177), Utils.dpToPx(177))
					.dontAnimate()
					.into(image);
			// Only videos show the bottom bar, which holds the duration text set next.
			bottomBar.setVisibility(VISIBLE);
			enterIcon.setVisibility(GONE);
			setTime(vid.getDuration());
			zoomButton.setVisibility(VISIBLE);
		}else
		{
			// Any item that is neither an image nor a video is drawn as the entry tile: a
			// background drawable and a centred icon, with the picture view hidden.
			setBackgroundResource(R.drawable.photopicker_beauty_enter_bg);
			bottomBar.setVisibility(GONE);
			selectIcon.setVisibility(GONE);
			zoomButton.setVisibility(GONE);
			enterIcon.setVisibility(VISIBLE);
			image.setVisibility(GONE);
		}

		// the selection overlay is only shown for images in this picker mode
		if(mode == 16730370 && this.item instanceof ImageInfo)
		{
			if (((ImageInfo) this.item).isSelected())
			{
				selectIcon.setVisibility(VISIBLE);
			}else
			{
				selectIcon.setVisibility(GONE);
			}
		}else{
			selectIcon.setVisibility(GONE);
		}
	}

	private void initViews()
	{
		setLayoutParams(new AbsListView.LayoutParams(Utils.dpToPx(177), Utils.dpToPx(177)));
		// itemClickListener is already set here although it is declared further down. Field
		// initializers run before the constructor body, and so before initViews.
		setOnClickListener(itemClickListener);

		image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LayoutParams imparams = new LayoutParams(Utils.dpToPx(177), Utils.dpToPx(177));
		image.setLayoutParams(imparams);
		addView(image);

		enterIcon = new ImageView(context);
		enterIcon.setVisibility(GONE);
		enterIcon.setImageResource(R.drawable.photopicker_beauty_enter);
		enterIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LayoutParams enterparams = new LayoutParams(Utils.dpToPx(70), Utils.dpToPx(70));
		enterparams.addRule(CENTER_IN_PARENT);
		addView(enterIcon, enterparams);

		selectIcon = new ImageView(context);
		selectIcon.setImageResource(R.drawable.pics_select);
		selectIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		// The overlay fills the cell but is not clickable itself, so taps fall through to the
		// cell's own listener.
		selectIcon.setClickable(false);
		selectIcon.setVisibility(GONE);
		LayoutParams selectParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(selectIcon, selectParams);

		zoomButton = new ImageView(context);
		LayoutParams zoomParams = new LayoutParams(Utils.dpToPx(42), Utils.dpToPx(42));
		zoomParams.addRule(ALIGN_PARENT_TOP);
		zoomParams.addRule(ALIGN_PARENT_RIGHT);
		zoomParams.setMargins(0, Utils.dpToPx(6), Utils.dpToPx(6), 0);
		zoomButton.setImageResource(R.drawable.pics_zoomin);
		// The zoom button shares the cell's listener, and onClick tells the two apart by comparing
		// the view with zoomButton.
		zoomButton.setOnClickListener(itemClickListener);
		addView(zoomButton, zoomParams);

		bottomBar = new RelativeLayout(context);
		LayoutParams bottomParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Utils.dpToPx(48));
		bottomParams.addRule(ALIGN_PARENT_BOTTOM);
		bottomBar.setBackgroundResource(R.drawable.photopicker_item_bottom_bg);
		addView(bottomBar, bottomParams);

		durationText = new TextView(context);
		durationText.setTextColor(Color.WHITE);
		durationText.setText("00:00");
		// With no unit given, 8 is taken as scaled pixels.
		durationText.setTextSize(8);
		durationText.setGravity(Gravity.CENTER);
		LayoutParams durationParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		durationParams.addRule(ALIGN_PARENT_RIGHT);
		durationParams.addRule(ALIGN_PARENT_BOTTOM);
		durationParams.setMargins(0, 0, Utils.dpToPx(10), Utils.dpToPx(10));
		bottomBar.addView(durationText, durationParams);

	}


	private OnClickListener itemClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{

			if(v == zoomButton)
			{
				if(pickerClickListener != null)
				{
					// Zoom taps go to onItemLongClick without the isPickable check applied to cell
					// taps.
					pickerClickListener.onItemLongClick(item);
				}
			}else{
				if((item instanceof ImageInfo) || (item instanceof VideoInfo))
				{
					// Images and videos are reported only when PickerHelper.isPickable returns
					// true; otherwise the tap is ignored.
					if(PickerHelper.isPickable(context, item))
					{
						if(pickerClickListener != null)
						{
							pickerClickListener.onItemClick(item);
						}
					}
				} else
				{
					// Other items, such as the entry tile, are always reported when a listener is
					// set.
					if(pickerClickListener != null)
					{
						pickerClickListener.onItemClick(item);
					}
				}
			}
		}
	};


	// shows a duration in milliseconds as mm:ss
	private void setTime(long duration)
	{
		// A duration of -1 leaves durationText unchanged.
		if(duration != -1)
		{
			// Hours are dropped. For example, 125000 ms gives 2 min and 125−120 = 5 s, so it shows
			// 02:05. 3725000 ms (1 h 2 min 5 s) gives 62−60 = 2 min and also shows 02:05.
			String time = String.format("%02d:%02d",
					TimeUnit.MILLISECONDS.toMinutes(duration)-
							TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
					TimeUnit.MILLISECONDS.toSeconds(duration)-
							TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
					);
			durationText.setText(time);
		}
	}


}
