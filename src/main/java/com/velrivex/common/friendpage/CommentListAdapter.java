/*
 * Supplies comment records to a list view, drawing each with a CommentListItem and reusing rows
 * the list recycles. One image loader and one smiley parser are built here and shared by every
 * row, and releaseImages frees the loader. Taps, long taps and delete taps on a row go to
 * listeners set through the three setters, and each listener is given the comment at that row's
 * position.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.garmevio.communitylib.R;

import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.utils.ListViewImgLoader;
import com.garnefen.circle.TongJi;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {

	private Context context;
	private List<PageDataInfo.CmtInfo> comments;
	private ListViewImgLoader imageLoader;
	private OnContentClick contentClickListener;
	private OnContendLongClickListener contentLongClickListener;
	private OnCmtDelete cmtDeleteListener;
	/**
	 * Shared by all rows: a long click on any row's content sets it, and the next content click on
	 * any row clears it, whether or not that click was swallowed.
	 */
	private boolean suppressClick = false;
	SmileyParser smileyParser;


	public CommentListAdapter(Context context, List<PageDataInfo.CmtInfo> comments) {
		this.context = context;
		this.comments = comments;
		imageLoader = new ListViewImgLoader();
		smileyParser = new SmileyParser(context);
		// 1 * 1024 * 1024 gives 1,048,576 for the cache size, and downloads run on six threads;
		// both are set before any row asks for an image.
		imageLoader.setMemoryCacheSize(1 * 1024 * 1024);
		imageLoader.setThreadCount(6);
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// A recycled view is cast straight to CommentListItem, which holds because this adapter
		// creates no other row type.
		if (null == view) {
			view = new CommentListItem(context);
		}
		final CommentListItem item = (CommentListItem) view;
		item.setData(comments.get(position), smileyParser, imageLoader);

		// Listeners are set again on every call so their closures capture the current position;
		// otherwise a recycled row would report the comment it showed before. The delete listener
		// has no null check, so setOnCmtDeleteListener must be called before any delete tap.
		item.btnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cmtDeleteListener.onDelete(comments.get(position));
			}
		});

		item.llayout11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != contentClickListener) {
					contentClickListener.onContentClick(item,
							comments.get(position), position);
				}
			}
		});


		item.contentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// a long click just happened: swallow the click that follows it
				if(!suppressClick){
					if (null != contentClickListener) {
						contentClickListener.onContentClick(item,
								comments.get(position), position);
						TongJi.trackEventById(R.integer.秀详情_点击评论内容);
					}
				}
				suppressClick = false;
			}
		});

		item.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				suppressClick = true;
				if (null != contentLongClickListener) {
					contentLongClickListener.onContentLongClick(item,
							comments.get(position));
				}
				return true;
			}
		});

		return view;
	}

	public void releaseImages() {
		imageLoader.release();
	}


	/**
	 * A null item is ignored; otherwise the change goes through the item's handler, so it is
	 * applied later rather than at once.
	 */
	public void setContentBg(CommentListItem item,boolean isSelect){
		if(null != item){
			item.changeContentBg(isSelect);
		}
	}

	public void setOnCmtDeleteListener(OnCmtDelete listener) {
		cmtDeleteListener = listener;
	}

	public interface OnCmtDelete {
		public void onDelete(PageDataInfo.CmtInfo info);
	}

	public void setOnContentClickListener(OnContentClick listener) {
		contentClickListener = listener;
	}

	public interface OnContentClick {
		public void onContentClick(View view, PageDataInfo.CmtInfo info, int position);
	}

	public void setOnContentLongClickListener(OnContendLongClickListener listener) {
		contentLongClickListener = listener;
	}

	public interface OnContendLongClickListener {
		public void onContentLongClick(View view, PageDataInfo.CmtInfo info);
	}


}
