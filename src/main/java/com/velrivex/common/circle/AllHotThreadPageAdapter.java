/*
 * Supplies the rows of a list of hot-thread entries: getView reuses or builds a CirclePageItem row
 * and hands it the entry for that position. Each row builds its own view tree in code and, in
 * setData, fills the texts and starts a thumbnail download through the image loader held in a
 * static field. That loader is created by the adapter's constructor, and the host drives it
 * through pauseLoading, resumeLoading and releaseLoader.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;

import java.util.List;

public class AllHotThreadPageAdapter extends BaseAdapter
{
	/**
	 * Held by reference, not copied. A null list gives a count of 0, but getView indexes it
	 * directly, so it must be non-null whenever rows are requested.
	 */
	private List<CircleInfo.HotThreadInfo> hotThreads = null;
	private Context context;
	/**
	 * Static so the static nested row class can reach it; each new adapter replaces it, so every
	 * row and the pause/resume/release methods act on the loader of the most recently built
	 * adapter.
	 */
	private static ListViewImgLoader imageLoader;

	public AllHotThreadPageAdapter(Context context, List<CircleInfo.HotThreadInfo> hotThreads)
	{
		this.hotThreads = hotThreads;
		this.context = context;
		imageLoader = new ListViewImgLoader();
		// 1024 * 1024 = 1,048,576, passed as the loader's cache size; 12 below is its task count.
		imageLoader.setCacheSize(1024 * 1024);
		imageLoader.setTaskCount(12);
	}

	@Override
	public int getCount()
	{
		return hotThreads != null ? hotThreads.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		// Returns null instead of throwing when no list was given; positions out of range still
		// throw from List.get.
		return hotThreads != null ? hotThreads.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		CircleInfo.HotThreadInfo hotThreadInfo = hotThreads.get(position);
		CirclePageItem itemView = null;
		// A recycled view is reused only if it is a CirclePageItem; anything else, including null,
		// gets a freshly built row.
		if (convertView != null && convertView instanceof CirclePageItem)
		{
			itemView = (CirclePageItem)convertView;
		}
		else
		{
			itemView = new CirclePageItem(context);
		}
		itemView.setData(hotThreadInfo);
		return itemView;
	}

	/**
	 * One list row, 170 scaled pixels tall: a 134-pixel square thumbnail on the left, a name above
	 * a line holding the stat text and a count with its icon, and a divider along the bottom.
	 */
	public static class CirclePageItem extends FrameLayout
	{
		public ImageView thumbView;//缩略图片
		public TextView nameView;//名称
		public TextView statView;


		public ImageView iconView;

		/**
		 * URL of the load most recently started by this row; onLoaded compares against it to drop
		 * bitmaps that arrive after the row was bound to another entry.
		 */
		private String imageUrl;
		public CircleInfo.HotThreadInfo threadInfo;
		public RelativeLayout contentLayout;

		private TextView quanCountView;

		public CirclePageItem(Context context)
		{
			super(context);
			initViews(context);
		}

		public CirclePageItem(Context context, AttributeSet attrs)
		{
			super(context, attrs);
			initViews(context);
		}

		public CirclePageItem(Context context, AttributeSet attrs, int defStyle)
		{
			super(context, attrs, defStyle);
			initViews(context);
		}
		/**
		 * Sizes go through Utils.getRealPixel or scalePixel; the right column's left margin of 194
		 * equals the 30 left margin plus the 134 thumbnail plus a 30 gap.
		 */
		private void initViews(Context context)
		{

			RelativeLayout.LayoutParams lp_contentLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel(170));
			contentLayout = new RelativeLayout(context);
			contentLayout.setBackgroundColor(0xffffffff);
			addView(contentLayout, lp_contentLayout);

			RelativeLayout.LayoutParams lp_imgView = new RelativeLayout.LayoutParams(Utils.getRealPixel(134), Utils.getRealPixel(134));
			lp_imgView.addRule(RelativeLayout.BELOW);
			lp_imgView.addRule(RelativeLayout.CENTER_VERTICAL);
			lp_imgView.leftMargin = Utils.getRealPixel(30);
			thumbView = new ImageView(context);
			thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			contentLayout.addView(thumbView,lp_imgView);

			RelativeLayout.LayoutParams lp_right = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp_right.addRule(RelativeLayout.CENTER_VERTICAL);
			lp_right.leftMargin = Utils.getRealPixel(194);
			lp_right.rightMargin = Utils.scalePixel(30);
			RelativeLayout relativeLayout_right = new RelativeLayout(context);
			contentLayout.addView(relativeLayout_right, lp_right);

			RelativeLayout.LayoutParams lp_nameView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp_nameView.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			nameView = new TextView(context);
			nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			nameView.setTextColor(0xff000000);
			// The id is required so the stat line below can be placed with a BELOW rule anchored
			// on nameView.
			nameView.setId(R.id.all_circle_item_circle_name);
			nameView.setMaxEms(30);
			nameView.setLineSpacing(Utils.scalePixel(8), 1);
			nameView.setMaxLines(2);
			relativeLayout_right.addView(nameView, lp_nameView);

			RelativeLayout realativeLayout1 = new RelativeLayout(context);
			RelativeLayout.LayoutParams lp_realativeLayout1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp_realativeLayout1.addRule(RelativeLayout.BELOW, nameView.getId());
			lp_realativeLayout1.topMargin = Utils.getRealPixel(12);
			relativeLayout_right.addView(realativeLayout1,lp_realativeLayout1);

			LinearLayout linearLayout_left = new LinearLayout(context);
			linearLayout_left.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			linearLayout_left.setOrientation(LinearLayout.HORIZONTAL);
			RelativeLayout.LayoutParams lp_linearLayout_left = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp_linearLayout_left.addRule(RelativeLayout.ALIGN_END);
			realativeLayout1.addView(linearLayout_left, lp_linearLayout_left);

			statView = new TextView(context);
			LinearLayout.LayoutParams lp_statView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp_statView.gravity = Gravity.CENTER_VERTICAL;
			statView.setTextColor(0xff8b8b8c);
			statView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			statView.setText("");
			linearLayout_left.addView(statView, lp_statView);

			LinearLayout linearLayout_right = new LinearLayout(context);
			linearLayout_right.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			linearLayout_right.setOrientation(LinearLayout.HORIZONTAL);
			RelativeLayout.LayoutParams lp_linearLayout_right = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp_linearLayout_right.addRule(RelativeLayout.ALIGN_PARENT_END);
			realativeLayout1.addView(linearLayout_right, lp_linearLayout_right);



			ImageView quanIcon = new ImageView(context);
			LinearLayout.LayoutParams lp_quanIcon = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp_quanIcon.gravity = Gravity.CENTER_VERTICAL;
			quanIcon.setImageResource(R.drawable.view_icon_quan);
			linearLayout_right.addView(quanIcon,lp_quanIcon);

			quanCountView = new TextView(context);
			LinearLayout.LayoutParams lp_quanCountView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp_quanCountView.gravity = Gravity.CENTER_VERTICAL;
			quanCountView.setTextColor(0xffb1b1b2);
			quanCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			quanCountView.setText("10");
			linearLayout_right.addView(quanCountView, lp_quanCountView);

			RelativeLayout.LayoutParams lp_lineView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.scalePixel(1));
			lp_lineView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// Starts at the same 194 offset as the text column, so the divider runs under the
			// texts but not under the thumbnail.
			lp_lineView.leftMargin = Utils.scalePixel(194);
			View lineView = new View(context);
			lineView.setBackgroundResource(R.drawable.line);
			contentLayout.addView(lineView, lp_lineView);
		}

		public void setData(CircleInfo.HotThreadInfo threadInfo)
		{
			// Rebinding the same object, compared by identity, does nothing, so the image is not
			// reloaded; a null entry also leaves the row unchanged.
			if (threadInfo != null && threadInfo != this.threadInfo)
			{
				this.threadInfo = threadInfo;

				// 加载缩略图
				thumbView.setImageBitmap(null);
				// Clearing the bitmap and showing a grey background keeps a recycled row from
				// displaying the previous entry's thumbnail while the new one loads.
				this.imageUrl = null;
				thumbView.setBackgroundColor(0xffededed);
				if(this.threadInfo.imgUrl != null && !this.threadInfo.imgUrl.equals(imageUrl))
				{
					this.imageUrl = this.threadInfo.imgUrl;
					imageLoader.loadImage(thumbView.hashCode(), imageUrl, 200, new DnImg.OnDnImgListener()
					{
						@Override
						public void onProgress(String url, int progress, int total)
						{
						}

						@Override
						public void onLoaded(String url, String file_path, Bitmap bmp)
						{
							// A result whose url no longer matches imageUrl belongs to an earlier
							// binding and is ignored.
							if(bmp != null && url.equals(imageUrl))
							{
								thumbView.setImageBitmap(bmp);
							}
						}

					});
				}

				// An empty name or stat text leaves whatever text the view already shows.
				if(!TextUtils.isEmpty(this.threadInfo.name))
				{
					nameView.setText(this.threadInfo.name);
				}

				if(!TextUtils.isEmpty(this.threadInfo.statText))
				{
					statView.setText("" + this.threadInfo.statText);
				}

				quanCountView.setText(this.threadInfo.quanCount);
			}

		}

	}

	private interface OnClickHotThreadItemListener{
		void onItemClick(CircleInfo.HotThreadInfo threadInfo);
	}

	/**
	 * Closes the shared static loader; rows still reference it through the static field
	 * afterwards.
	 */
	public void releaseLoader()
	{
		if(imageLoader != null)
		{
			imageLoader.close();
		}
	}
	public void pauseLoading()
	{
		if(imageLoader != null)
		{
			imageLoader.pause();
		}
	}
	public void resumeLoading()
	{
		if(imageLoader != null)
		{
			imageLoader.resume();
		}
	}
}
