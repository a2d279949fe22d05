/*
 * Builds one list row for a media folder entirely in code: a thumbnail on the left, the folder
 * name and item count to its right, and an arrow at the right edge. The constructor lays out the
 * child views once through initViews. setData can then be called as often as needed to fill them
 * from a FolderInfo. It uses the first image as the thumbnail or, when there are no images, the
 * first video.
 */
package cn.garmevio.photopicker;

import android.content.Context;
import android.net.Uri;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.photopicker.info.FolderInfo;
import cn.garmevio.photopicker.info.ImageInfo;
import cn.garmevio.photopicker.info.VideoInfo;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

public class FolderItem extends RelativeLayout
{
	private Context context;
	private int mode = -1;

	private RelativeLayout imageContainer;
	private ImageView thumbnail;
	private TextView nameText;
	private TextView countText;

	private FolderInfo folder;
	public FolderItem(Context context, int mode)
	{
		super(context);
		this.context = context;
		this.mode = mode;
		initViews();
	}

	public void setData(FolderInfo folder)
	{
		this.folder = folder;
		List<ImageInfo> images = folder.getImages();
		// Images take priority, and a video is used only when the image list is null or empty. If
		// both lists are empty, the thumbnail keeps whatever it showed before.
		if(images != null && images.size() > 0)
		{
			// Requesting 124dp square matches the thumbnail view size set in initViews, so the
			// load is sized to the view.
			Glide.with(context).load(images.get(0).getPath())
					.override(Utils.dpToPx(124), Utils.dpToPx(124))
					.dontAnimate()
					.into(thumbnail);

		}else{
			List<VideoInfo> videos = folder.getVideos();
			if(videos != null && videos.size() > 0) {
				// Video paths are wrapped as a file Uri before loading, while image paths are
				// passed to Glide as plain strings.
				Glide.with(context).load(Uri.fromFile(new File(videos.get(0).getPath())))
						.override(Utils.dpToPx(124), Utils.dpToPx(124))
						.dontAnimate()
						.into(thumbnail);
			}
		}
		nameText.setText(folder.getName());
		// Concatenating turns the count into a string, so the text overload of setText is used.
		countText.setText(folder.getCount()+"");
	}

	private void initViews()
	{
		// AbsListView params are used because the row is placed in a list, and the row is fixed at
		// 172dp tall.
		setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(172)));

		imageContainer = new RelativeLayout(context);
		// The id lets the name and count texts be placed RIGHT_OF the container.
		imageContainer.setId(1);
		LayoutParams containerParams = new LayoutParams(Utils.dpToPx(184), Utils.dpToPx(140));
		containerParams.addRule(CENTER_VERTICAL);
		addView(imageContainer, containerParams);

		thumbnail = new ImageView(context);
		thumbnail.setScaleType(ImageView.ScaleType.CENTER);
		LayoutParams imageParams = new LayoutParams(Utils.dpToPx(124), Utils.dpToPx(124));
		imageParams.addRule(CENTER_VERTICAL);
		imageParams.setMargins(Utils.dpToPx(18), 0, 0, 0);
		imageContainer.addView(thumbnail, imageParams);

		nameText = new TextView(context);
		nameText.setId(2);
		nameText.setTextColor(0xffffffff);
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		LayoutParams nameParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		nameParams.addRule(RelativeLayout.RIGHT_OF, imageContainer.getId());
		// The name sits 52dp below the top and the count 52dp above the bottom of the 172dp row,
		// so the two lines fall on either side of the row's middle.
		nameParams.setMargins(0, Utils.dpToPx(52), 0, 0);
		addView(nameText, nameParams);

		countText = new TextView(context);
		countText.setTextColor(0xffffffff);
		countText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		LayoutParams countParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		countParams.addRule(RelativeLayout.RIGHT_OF, imageContainer.getId());
		countParams.addRule(ALIGN_PARENT_BOTTOM);
		countParams.setMargins(0, 0, 0, Utils.dpToPx(52));
		addView(countText, countParams);

		ImageView arrow = new ImageView(context);
		arrow.setImageResource(R.drawable.pics_arrow);
		LayoutParams arrowParams = new LayoutParams(Utils.dpToPx(20), Utils.dpToPx(32));
		arrowParams.addRule(ALIGN_PARENT_RIGHT);
		arrowParams.addRule(CENTER_VERTICAL);
		arrowParams.setMargins(0, 0, Utils.dpToPx(32), 0);
		addView(arrow, arrowParams);

	}

}
