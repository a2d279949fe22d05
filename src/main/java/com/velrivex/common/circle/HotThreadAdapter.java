/*
 * A list adapter in which each row is a HotThreadItem showing one ContainHotThreadInfo group: its
 * tag, up to three thread entries from an inflated layout, and a "more" area. getView reuses rows
 * of that type. bind refills a row only when it receives a different group object, and bindItem
 * reloads a slot's picture only when its imageUrl changes. All rows share one ListViewImgLoader,
 * with requests keyed by the ImageView's hash code. Clicks on an entry or on the more area go to
 * the listeners given through the two setters, and cancelLoading stops the loader.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Configure;

import java.util.List;

public class HotThreadAdapter extends BaseAdapter{
	
	/**
	 * getCount tolerates a null list, but getItem and getView call it directly.
	 */
	public List<CircleInfo.ContainHotThreadInfo> hotThreads;
	private Context context;
	private ListViewImgLoader imageLoader;
	
	public HotThreadAdapter(Context context, List<CircleInfo.ContainHotThreadInfo> hotThreads) {
		this.context = context;
		this.hotThreads = hotThreads;
		imageLoader = new ListViewImgLoader();
		// One loader serves every row; its memory cache size is 1024 * 1024 = 1,048,576.
		imageLoader.setMemoryCacheSize(1024 * 1024);
		imageLoader.setMaxLoadingCount(10);
	}

	@Override
	public int getCount() {
		return hotThreads != null ? hotThreads.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return hotThreads.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		HotThreadItem hotThreadItem = null;
		// Only a convertView of type HotThreadItem is reused; anything else is replaced with a new
		// row.
		if (convertView == null || !(convertView instanceof HotThreadItem)) {
			hotThreadItem = new HotThreadItem(context);
			view = hotThreadItem;
		} else {
			view = (HotThreadItem) convertView;
			hotThreadItem = (HotThreadItem) convertView;
		}
		hotThreadItem.bind(hotThreads.get(position), position);
		return view;
	}
	
	/**
	 * Clears the picture and shows a grey background first, so a recycled view never keeps an old
	 * picture. An empty URL leaves it grey.
	 */
	private void loadImage(final ImageView imageView, final String url) {
		imageView.setBackgroundColor(0xffd2d2d2);
		imageView.setImageBitmap(null);
		
		if (!TextUtils.isEmpty(url)) {
			imageLoader.loadImage(imageView.hashCode(), url, 200, new DnImg.OnDnImgListener() {

				@Override
				public void onProgress(String s, int nPercent, int total) {
				}

				@Override
				public void onLoaded(String s, String path, Bitmap bmp) {
					// The bitmap is applied only when it is non-null and the loader reports the
					// same URL this call requested.
					if (null != bmp) {
						if (s.equals(url)) {
							imageView.setImageBitmap(bmp);
						}
					}
				}
			});
		}
	}
	
	/**
	 * One row with three fixed entry slots. threadInfo is the group last bound, and each lastInfo
	 * field is the entry last bound to that slot, used to skip reloading unchanged pictures.
	 */
	private class HotThreadItem extends LinearLayout {
		private CircleInfo.ContainHotThreadInfo threadInfo;
		private TextView tagView;
		
		private LinearLayout contentLayout;
		private RelativeLayout item01Layout;
		private ImageView pic01;
		private TextView title01;
		private TextView quanName01;
		private TextView viewCount01;
		private CircleInfo.HotThreadInfo lastInfo01;
		
		private RelativeLayout item02Layout;
		private ImageView pic02;
		private TextView title02;
		private TextView quanName02;
		private TextView viewCount02;
		private CircleInfo.HotThreadInfo lastInfo02;
		
		private RelativeLayout item03Layout;
		private ImageView pic03;
		private TextView title03;
		private TextView quanName03;
		private TextView viewCount03;
		private CircleInfo.HotThreadInfo lastInfo03;
		
		/**
		 * A new instance is made for each picture, so the field ends up holding pic03's params.
		 */
		private RelativeLayout.LayoutParams imageParams;
		private RelativeLayout moreContainer;
		private TextView moreText;

		public HotThreadItem(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
			initViews(context);
		}

		public HotThreadItem(Context context, AttributeSet attrs) {
			super(context, attrs);
			initViews(context);
		}

		public HotThreadItem(Context context) {
			super(context);
			initViews(context);
		}
		
		private void initViews(Context context) {
			setBackgroundColor(0xffffffff);
			contentLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.circle_hot_thread_item01, null);
			addView(contentLayout);
			
			tagView = (TextView) contentLayout.findViewById(R.id.thread_tag);
			
			item01Layout = (RelativeLayout) contentLayout.findViewById(R.id.item01);
			// 134 by 134 scaled width pixels, vertically centred, 30 scaled pixels from the left.
			imageParams = new RelativeLayout.LayoutParams(Utils.scaleWidthPx(134), Utils.scaleWidthPx(134));
			imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
			imageParams.leftMargin = Utils.scaleWidthPx(30);
			pic01 = (ImageView) contentLayout.findViewById(R.id.content_pic01);
			pic01.setLayoutParams(imageParams);
			title01 = (TextView) contentLayout.findViewById(R.id.title01);
			title01.setLineSpacing(Utils.scaleDp(8), 1f);
			quanName01 = (TextView) contentLayout.findViewById(R.id.quan_name01);
			viewCount01 = (TextView) contentLayout.findViewById(R.id.view_count01);
			
			item02Layout = (RelativeLayout) contentLayout.findViewById(R.id.item02);
			
            imageParams = new RelativeLayout.LayoutParams(Utils.scaleWidthPx(134), Utils.scaleWidthPx(134));
            imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
            imageParams.leftMargin = Utils.scaleWidthPx(30);
			pic02 = (ImageView) contentLayout.findViewById(R.id.content_pic02);
			pic02.setLayoutParams(imageParams);
			title02 = (TextView) contentLayout.findViewById(R.id.title02);
			title02.setLineSpacing(Utils.scaleDp(8), 1f);
			quanName02 = (TextView) contentLayout.findViewById(R.id.quan_name02);
			viewCount02 = (TextView) contentLayout.findViewById(R.id.view_count02);
			
			item03Layout = (RelativeLayout) contentLayout.findViewById(R.id.item03);
			
            imageParams = new RelativeLayout.LayoutParams(Utils.scaleWidthPx(134), Utils.scaleWidthPx(134));
            imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
            imageParams.leftMargin = Utils.scaleWidthPx(30);
			pic03 = (ImageView) contentLayout.findViewById(R.id.content_pic03);
			pic03.setLayoutParams(imageParams);
			title03 = (TextView) contentLayout.findViewById(R.id.title03);
			title03.setLineSpacing(Utils.scaleDp(8), 1f);
			quanName03 = (TextView) contentLayout.findViewById(R.id.quan_name03);
			viewCount03 = (TextView) contentLayout.findViewById(R.id.view_count03);
			
			moreContainer = (RelativeLayout) contentLayout.findViewById(R.id.more_hot_thread_container);
			ImageView moreIcon = (ImageView) moreContainer.findViewById(R.id.more_hot_thread_icon);
			moreText = (TextView) moreContainer.findViewById(R.id.more);
			// A UI id of 2 swaps in a different text colour selector and icon selector for the
			// more area.
			if (Configure.getUiId() == 2) {
                moreText.setTextColor(getResources().getColorStateList(R.color.more_hot_thread_textselector_newyear));
                moreIcon.setImageResource(R.drawable.circle_more_hotthread_newyear_selector);
			}
		}
		
		private void bind(CircleInfo.ContainHotThreadInfo hotThreadInfo, int position) {
			// The check is by identity, so binding the same group object again changes nothing,
			// even if its list changed in the meantime.
			if (hotThreadInfo != null && hotThreadInfo != threadInfo) {
				threadInfo = hotThreadInfo;
				tagView.setText(threadInfo.tag);
				
				// Everything is hidden first, then only what the data fills is shown. For example,
				// two threads show the content and slots 1 and 2, and slot 3 stays gone. A null or
				// empty list leaves the whole inflated content hidden.
				contentLayout.setVisibility(View.GONE);
				item01Layout.setVisibility(View.GONE);
				item02Layout.setVisibility(View.GONE);
				item03Layout.setVisibility(View.GONE);
				if (threadInfo.hotThreads != null && threadInfo.hotThreads.size() > 0) {
					contentLayout.setVisibility(View.VISIBLE);
					
					int count = Math.min(3, threadInfo.hotThreads.size());
					for (int i = 0; i < count; i++) {
						final CircleInfo.HotThreadInfo hotThread = threadInfo.hotThreads.get(i);
						switch (i) {
						case 0:
							item01Layout.setVisibility(View.VISIBLE);
							bindItem(item01Layout, pic01, title01, quanName01, viewCount01, hotThread, hotThreadInfo.tag, i);
							break;
						case 1:
							item02Layout.setVisibility(View.VISIBLE);
							bindItem(item02Layout, pic02, title02, quanName02, viewCount02, hotThread, hotThreadInfo.tag, i);
							break;
						case 2:
							item03Layout.setVisibility(View.VISIBLE);
							bindItem(item03Layout, pic03, title03, quanName03, viewCount03, hotThread, hotThreadInfo.tag, i);
							break;
						}
					}
					// The listener reads the threadInfo field at click time, so it reports the
					// group currently bound.
					moreContainer.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (loadMoreListener != null) {
                                loadMoreListener.onLoadMoreClick(threadInfo);
                            }
                        }
                    });
				}
			}
		}
		
		/**
		 * A null entry hides its slot. Otherwise the click handler captures this entry and the
		 * group tag. A null quanName leaves the slot's previous text in place.
		 */
		private void bindItem(RelativeLayout itemLayout, ImageView pic, TextView title, TextView quanName, TextView viewCount, final CircleInfo.HotThreadInfo hotThread, final String tag, final int position) {
			if (hotThread == null) {
				itemLayout.setVisibility(View.GONE);
			} else {
				itemLayout.setVisibility(View.VISIBLE);
				itemLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (itemClickListener != null) {
							itemClickListener.onHotThreadClick(hotThread, tag);
						}
					}
				});
				
				title.setText(hotThread.title);
				if (hotThread.quanName != null) {
					// Names longer than 11 characters are cut. For example, a 14-character name
					// shows its first 11 characters followed by "...".
					if (hotThread.quanName.length() > 11) {
						quanName.setText(hotThread.quanName.substring(0, 11) + "...");
					} else {
						quanName.setText(hotThread.quanName);
					}
				}
				viewCount.setText(hotThread.viewCount);
				
				// The picture is reloaded only when this slot's URL changes. A null imageUrl
				// counts as a change unless the previous one was null too.
				switch (position) {
				case 0:
					if (lastInfo01 != null) {
						if (!TextUtils.equals(hotThread.imageUrl, lastInfo01.imageUrl)) {
							loadImage(pic, hotThread.imageUrl);
						}
					} else {
						loadImage(pic, hotThread.imageUrl);
					}
					lastInfo01 = hotThread;
					break;
				case 1:
					if (lastInfo02 != null) {
						if (!TextUtils.equals(hotThread.imageUrl, lastInfo02.imageUrl)) {
							loadImage(pic, hotThread.imageUrl);
						}
					} else {
						loadImage(pic, hotThread.imageUrl);
					}
					lastInfo02 = hotThread;
					break;
				case 2:
					if (lastInfo03 != null) {
						if (!TextUtils.equals(hotThread.imageUrl, lastInfo03.imageUrl)) {
							loadImage(pic, hotThread.imageUrl);
						}
					} else {
						loadImage(pic, hotThread.imageUrl);
					}
					lastInfo03 = hotThread;
					break;
				}
			}
		}
	}

	/*===================接口===================*/
	private OnclickHotThreadItemListener itemClickListener;
	/**
	 * Both listeners are read when a click happens, so they can be set after rows are bound.
	 */
	private OnClickLoadMoreHotThreadItemListener loadMoreListener;
	
	public void setOnclickHotThreadItemListener(OnclickHotThreadItemListener listener) {
		itemClickListener = listener;
	}
	public void setOnClickLoadMoreHotThreadItemListener(OnClickLoadMoreHotThreadItemListener listener) {
	    loadMoreListener = listener;
	}
	
	public interface OnclickHotThreadItemListener {
		public void onHotThreadClick(CircleInfo.HotThreadInfo info, String from);
	}
	
	public interface OnClickLoadMoreHotThreadItemListener {
	    public void onLoadMoreClick(CircleInfo.ContainHotThreadInfo info);
	}
	
	/**
	 * Calls stopLoading on the loader that all rows share.
	 */
	public void cancelLoading() {
	    if (imageLoader != null) {
	        imageLoader.stopLoading();
	    }
	}
}
