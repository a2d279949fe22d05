package com.velrivex.ctrls;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velrivex.utils.Utils;

/**
 * A RecyclerView that asks its listener for more rows when it is scrolled to its end, once per
 * load, while there are more. A footer row under the adapter's rows shows the loading state, that
 * there is no more, or that the list is empty.
 */
public class LoadMoreRecyclerView extends RecyclerView {

	public interface OnLoadmoreListener {
		void onLoadMore();
	}

	private OnLoadmoreListener loadMoreListener;
	private boolean hasMore = true;
	private boolean loading;
	private boolean textVisible = true;
	private final LinearLayout footer;
	private final ProgressBar progress;
	private final TextView footerText;

	public LoadMoreRecyclerView(Context context) {
		this(context, null);
	}

	public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER);
		footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.scaleDp(90)));
		progress = new ProgressBar(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Utils.scaleDp(34), Utils.scaleDp(34));
		lp.rightMargin = Utils.scaleDp(10);
		footer.addView(progress, lp);
		footerText = new TextView(context);
		footerText.setTextColor(0xff999999);
		footerText.setTextSize(13);
		footer.addView(footerText);
		showFooter(false, null);
		addOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				if (dy > 0) checkEnd();
			}
		});
	}

	public void setOnLoadmoreListener(OnLoadmoreListener listener) {
		loadMoreListener = listener;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		super.setAdapter(adapter == null ? null : new FooterAdapter(adapter));
	}

	private int lastVisible() {
		LayoutManager lm = getLayoutManager();
		if (lm instanceof LinearLayoutManager) {
			return ((LinearLayoutManager) lm).findLastVisibleItemPosition();
		}
		if (lm instanceof StaggeredGridLayoutManager) {
			int max = -1;
			for (int p : ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null)) max = Math.max(max, p);
			return max;
		}
		return -1;
	}

	private void checkEnd() {
		Adapter a = getAdapter();
		if (loading || !hasMore || loadMoreListener == null || a == null || a.getItemCount() <= 1) return;
		if (lastVisible() >= a.getItemCount() - 2) {
			startLoadMore();
			loadMoreListener.onLoadMore();
		}
	}

	private void showFooter(boolean spinning, String text) {
		progress.setVisibility(spinning ? VISIBLE : GONE);
		footerText.setText(text);
		footerText.setVisibility(text != null && textVisible ? VISIBLE : GONE);
		footer.setVisibility(spinning || (text != null && textVisible) ? VISIBLE : GONE);
	}

	/** Whether more rows can be loaded; false shows that there are no more. */
	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
		if (!loading) showFooter(false, hasMore ? null : "没有更多了");
	}

	/** The footer shows loading; no further load is asked for until it finishes. */
	public void startLoadMore() {
		loading = true;
		showFooter(true, "正在加载...");
	}

	public void startLoading() { startLoadMore(); }
	public void startLoadingMore() { startLoadMore(); }
	public void showLoading() { startLoadMore(); }
	public void showLoadingMore() { startLoadMore(); }

	/** The load ended: the footer hides, or tells that there are no more. */
	public void finishLoadMore() {
		loading = false;
		showFooter(false, hasMore ? null : "没有更多了");
	}

	public void finishLoading() { finishLoadMore(); }
	public void finishLoadingMore() { finishLoadMore(); }
	public void loadMoreFinish() { finishLoadMore(); }
	public void onLoadComplete() { finishLoadMore(); }
	public void hideLoading() { finishLoadMore(); }
	public void hideLoadMore() { finishLoadMore(); }

	/** Back to the start: more may be loaded, and none is loading. */
	public void resetLoadMoreState() {
		hasMore = true;
		finishLoadMore();
	}

	public void resetLoadingMore() { resetLoadMoreState(); }

	public void hideFooter() {
		loading = false;
		showFooter(false, null);
	}

	public void showEmptyView() {
		loading = false;
		showFooter(false, "暂无内容");
	}

	public void showEmpty() { showEmptyView(); }

	/** Hides the footer's text (the spinner still shows while loading). */
	public void setLoadTexGone() {
		textVisible = false;
		footerText.setVisibility(GONE);
		if (!loading) footer.setVisibility(GONE);
	}

	public void hideLoadText() { setLoadTexGone(); }

	public void setLoadTexVISI() {
		textVisible = true;
		if (!loading) showFooter(false, hasMore ? null : "没有更多了");
	}

	/** With false the footer shows its text alone, without the spinner. */
	public void setIsNormalPro(boolean normal) {
		progress.setAlpha(normal ? 1f : 0f);
	}

	/** Leaves room under the footer, above a bottom bar. */
	public void setFooterPadding() {
		footer.setPadding(0, 0, 0, Utils.scaleDp(100));
		ViewGroup.LayoutParams lp = footer.getLayoutParams();
		lp.height = Utils.scaleDp(190);
		footer.setLayoutParams(lp);
	}

	private static final int FOOTER_TYPE = 0x7f0f00f0;

	/** The caller's adapter with the footer as the last row. */
	private class FooterAdapter extends Adapter<ViewHolder> {
		private final Adapter inner;

		@SuppressWarnings("unchecked")
		FooterAdapter(Adapter inner) {
			this.inner = inner;
			setHasStableIds(inner.hasStableIds());
			inner.registerAdapterDataObserver(new AdapterDataObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onItemRangeChanged(int start, int count) {
					notifyItemRangeChanged(start, count);
				}

				@Override
				public void onItemRangeChanged(int start, int count, Object payload) {
					notifyItemRangeChanged(start, count, payload);
				}

				@Override
				public void onItemRangeInserted(int start, int count) {
					notifyItemRangeInserted(start, count);
				}

				@Override
				public void onItemRangeRemoved(int start, int count) {
					notifyItemRangeRemoved(start, count);
				}

				@Override
				public void onItemRangeMoved(int from, int to, int count) {
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public int getItemCount() {
			return inner.getItemCount() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			return position == inner.getItemCount() ? FOOTER_TYPE : inner.getItemViewType(position);
		}

		@Override
		public long getItemId(int position) {
			return position == inner.getItemCount() ? Long.MIN_VALUE : inner.getItemId(position);
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == FOOTER_TYPE) {
				if (footer.getParent() != null) ((ViewGroup) footer.getParent()).removeView(footer);
				return new ViewHolder(footer) {
				};
			}
			return inner.onCreateViewHolder(parent, viewType);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			if (position < inner.getItemCount()) inner.onBindViewHolder(holder, position);
		}

		@Override
		public void onViewAttachedToWindow(ViewHolder holder) {
			if (holder.itemView == footer) {
				ViewGroup.LayoutParams lp = footer.getLayoutParams();
				if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
					((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
				}
			} else {
				inner.onViewAttachedToWindow(holder);
			}
		}

		@Override
		public void onAttachedToRecyclerView(RecyclerView recyclerView) {
			LayoutManager lm = recyclerView.getLayoutManager();
			if (lm instanceof GridLayoutManager) {
				final GridLayoutManager glm = (GridLayoutManager) lm;
				final GridLayoutManager.SpanSizeLookup old = glm.getSpanSizeLookup();
				glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
					@Override
					public int getSpanSize(int position) {
						return position == inner.getItemCount() ? glm.getSpanCount() : old.getSpanSize(position);
					}
				});
			}
		}
	}
}
