/*
 * RecyclerView adapter that renders a RecflowOpusInfoList. It uses each entry's opusType as the
 * view type, creates one of four card views from it, and binds that entry's matching info object.
 * pageIn goes to every card on bind, while the detail-page listener goes only to soft text cards.
 * For article cards it keeps a list of expanded positions and updates like counts in the list in
 * place when a card reports a zan change.
 */
package com.velrivex.common.meetpage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.velrivex.common.friendpage.OnZanClickListener;
import com.velrivex.common.serverapi.PageDataInfo;

import java.util.ArrayList;
import java.util.List;

public class OpusDetailRvAdapter extends RecyclerView.Adapter {

	private Context context;
	private PageDataInfo.RecflowOpusInfoList recflowList;
	/**
	 * These values must match opusType in the data, since getItemViewType returns opusType
	 * unchanged.
	 */
	private static final int TYPE_ARTICLE = 1;
	private static final int TYPE_ACTIVE = 2;
	private static final int TYPE_POST = 3;
	private static final int TYPE_SOFT_TEXT = 4;
	private OnOpenDetailPageClickListener detailPageListener;
	public OpusDetailRvAdapter(Context context, PageDataInfo.RecflowOpusInfoList recflowList,int pageIn){
		this.context = context;
		this.recflowList = recflowList;
		this.pageIn = pageIn;
	}
	private int pageIn;
	/**
	 * Replaces the data without notifying, so the caller has to call a notify method for the
	 * RecyclerView to redraw.
	 */
	public void setRecflowList(PageDataInfo.RecflowOpusInfoList list){
		this.recflowList = list;
	}

	/**
	 * Positions whose article text was expanded; entries can repeat, since each more-click adds
	 * one.
	 */
	private List<Integer> spreadPositions = new ArrayList<>();
	@Override
	public int getItemViewType(int position) {
		return recflowList.opusList.get(position).opusType;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		switch (viewType) {
			case TYPE_ARTICLE:
				OpusArticleView articleView = new OpusArticleView(context);
				holder = new OpusArticleHolder(articleView);
				break;
			case TYPE_ACTIVE:
				OpusActiveView activeView = new OpusActiveView(context);
				holder = new OpusActiveHolder(activeView);
				break;
			case TYPE_POST:
				OpusPostView postView = new OpusPostView(context);
				holder = new OpusPostHolder(postView);
				break;
			case TYPE_SOFT_TEXT:
				OpusSoftTextView softTextView = new OpusSoftTextView(context);
				holder = new OpusSoftTextHolder(softTextView);
				break;
		}
		return holder;
	}
	int lastItemCount = 0;//记录上一次的条目个数
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// Binding is skipped when the list or opusList is null or empty.
		if (recflowList != null && recflowList.opusList != null && recflowList.opusList.size() > 0) {
			int type = getItemViewType(position);

			switch (type) {
				case TYPE_ARTICLE:
					OpusArticleView articleView = ((OpusArticleHolder) holder).articleView;
					articleView.setPageIn(pageIn);
					articleView.setData(recflowList.opusList.get(position).articleInfo);

					//条目数比上一次多一个时,清空展开记录
					if(lastItemCount == getItemCount()-1){
						spreadPositions.clear();
						lastItemCount = getItemCount();
					}else{
						lastItemCount = getItemCount();
					}

					/**遍历集合实现**/
					isSpread = false;
					// The card counts as expanded when its position appears anywhere in
					// spreadPositions.
					for (Integer spreadPosition : spreadPositions){
						if(position == spreadPosition){
							isSpread = true;
						}
					}
					articleView.setIsSpread(isSpread);
					articleView.setOnSpreadClickListener(new OpusArticleView.OnSpreadClickListener() {
						@Override
						public void onSpreadClick(View view) {
						}
					});
					// The position added is the one captured at this bind.
					articleView.setOnMoreClickListener(new OpusArticleView.OnMoreClickListener() {
						@Override
						public void onMoreClick() {
							//点击展开全文,存到集合中,确保完整性
							spreadPositions.add(position);
						}
					});
					//设置点赞的回调监听
					articleView.setOnZanClickListener(new OnZanClickListener() {
						@Override
						public void onZanChanged(Object data, int phase) {
							// Updates every article entry whose articleInfo equals data. Phase 1
							// adds one to zanCount and sets likeAction to 1, phase 0 subtracts one
							// and sets it to 0, and other phases change nothing. For example,
							// zanCount 5 with phase 1 becomes 6. Only the model changes; no notify
							// is issued.
							if(data instanceof PageDataInfo.RecflowOpusInfo){
								PageDataInfo.RecflowOpusInfo info = null;
								info = (PageDataInfo.RecflowOpusInfo) data;
								List<PageDataInfo.RecflowOpusInfo> opusInfoList = recflowList.opusList;
								if(info!= null && opusInfoList!=null){
									for(int i = 0; i < opusInfoList.size(); i++){
										if(opusInfoList!=null && opusInfoList.get(i).opusType == 1 && opusInfoList.get(i).articleInfo.equals(info)){
											if(opusInfoList.get(i).articleInfo.countInfo.zanCount == 0){
												opusInfoList.get(i).articleInfo.countInfo.zanCount = 0;
											}
											if(phase == 1){
												opusInfoList.get(i).articleInfo.countInfo.zanCount = opusInfoList.get(i).articleInfo.countInfo.zanCount +1;
												opusInfoList.get(i).articleInfo.actions.likeAction = 1;
											}else if(phase == 0){
												opusInfoList.get(i).articleInfo.countInfo.zanCount = opusInfoList.get(i).articleInfo.countInfo.zanCount -1;
												opusInfoList.get(i).articleInfo.actions.likeAction = 0;
											}
										}
									}
								}
							}
						}
					});
					break;
				case TYPE_ACTIVE:
					OpusActiveView activeView = ((OpusActiveHolder) holder).activeView;
					activeView.setPageIn(pageIn);
					activeView.setData(recflowList.opusList.get(position).activeInfo);
					break;
				case TYPE_POST:
					OpusPostView postView = ((OpusPostHolder) holder).postView;
					postView.setPageIn(pageIn);
					postView.setData(recflowList.opusList.get(position).postInfo);
					break;
				case TYPE_SOFT_TEXT:
					OpusSoftTextView softTextView = ((OpusSoftTextHolder) holder).softTextView;
					softTextView.setPageIn(pageIn);
					softTextView.setData(recflowList.opusList.get(position).softTextInfo);
					// Soft text cards are the only ones given detailPageListener, so it must be
					// set before the list binds.
					softTextView.setOnOpenDetailPageListener(detailPageListener);
					break;
			}
		}

	}

	@Override
	public int getItemCount() {
		// Zero when the list or its opusList is null, which also means onBindViewHolder is not
		// called.
		return recflowList != null && recflowList.opusList != null ? recflowList.opusList.size() : 0;
	}

	public void clearGlideMemory(){
		// Clears Glide's in-memory cache while leaving the disk cache untouched; Glide requires
		// this call on the main thread.
		Glide.get(context).clearMemory();
	}

	//下面是各种类型holder
	class OpusActiveHolder extends RecyclerView.ViewHolder {

		public OpusActiveView activeView;

		public OpusActiveHolder(OpusActiveView itemView) {
			super(itemView);
			this.activeView = itemView;
		}
	}
	class OpusPostHolder extends RecyclerView.ViewHolder {

		public OpusPostView postView;

		public OpusPostHolder(OpusPostView itemView) {
			super(itemView);
			this.postView = itemView;
		}
	}
	class OpusSoftTextHolder extends RecyclerView.ViewHolder {

		public OpusSoftTextView softTextView;

		public OpusSoftTextHolder(OpusSoftTextView itemView) {
			super(itemView);
			this.softTextView = itemView;
		}
	}
	public void setOnOpenDetailPageListener(OnOpenDetailPageClickListener listener) {
		this.detailPageListener = listener;
	}
	/**
	 * Temporary flag, reset and recomputed on each article bind before it is passed to the card.
	 */
	private boolean isSpread;
}
