/*
 * Adapter that wraps another adapter and places four fixed rows around its items: a refresh header
 * at position 0, a top view at 1, a footer after the data, and a bottom view last. Positions are
 * shifted by two: view types and binding subtract two, and the registered observer adds two before
 * forwarding change notices. The four extra rows use reserved view types at the ends of the int
 * range, and grid and staggered layouts stretch those rows across the full width.
 */
package com.elnenor.beautymall.views.irecyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final RecyclerView.Adapter wrappedAdapter;
    private final RefreshHeaderLayout headerLayout;
    private final LinearLayout topView;
    private final LinearLayout footerView;
    private final FrameLayout bottomView;

    public WrapperAdapter(RecyclerView.Adapter adapter, RefreshHeaderLayout headerView, LinearLayout topView, LinearLayout footerView, FrameLayout bottomView) {
        wrappedAdapter = adapter;
        this.headerLayout = headerView;
        this.topView = topView;
        this.footerView = footerView;
        this.bottomView = bottomView;
        // Field initialisers run before the constructor body, so dataObserver is already set here.
        // From now on the wrapper re-announces every change the inner adapter reports.
        wrappedAdapter.registerAdapterDataObserver(dataObserver);
    }

    public RecyclerView.Adapter getWrappedAdapter() {
        return wrappedAdapter;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            final GridLayoutManager.SpanSizeLookup lookup = gridManager.getSpanSizeLookup();
            // The previous lookup is captured above so data rows still get their own span sizes.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    WrapperAdapter adapter = (WrapperAdapter) recyclerView.getAdapter();
                    int viewType = adapter.getItemViewType(position);
                    // Extra rows take the whole span count. A data row asks the captured lookup
                    // with position minus two, or gets one span if there was no lookup.
                    if (isSpecialViewType(viewType)) {
                        return gridManager.getSpanCount();
                    }
                    return lookup != null ? lookup.getSpanSize(position - 2) : 1; //dataPos = position - 2;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getAdapterPosition();
        // getAdapterPosition gives -1 when the holder has no position, and the check skips such
        // holders. In a staggered grid, only the four extra rows are marked full-span.
        if (position >= 0 && isSpecialViewType(getItemViewType(position))) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
    }

    // Header, top, footer and bottom view types
    private boolean isSpecialViewType(int viewType) {
        // If the wrapped adapter returned one of these four values for its own items, those items
        // would also be handled as extra rows.
        return viewType == Integer.MIN_VALUE || viewType == Integer.MIN_VALUE + 1
                || viewType == Integer.MAX_VALUE - 1 || viewType == Integer.MAX_VALUE;
    }

    @Override
    public int getItemCount() {
        // The four extra rows are always counted, so an empty inner adapter still gives a count of
        // four.
        return wrappedAdapter.getItemCount() + 4;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return Integer.MIN_VALUE;
        } else if (position == 1) {
            return Integer.MIN_VALUE + 1;
        } else if (1 < position && position < wrappedAdapter.getItemCount() + 2) {
            // Example with 3 data items: positions 2 to 4 map to data 0 to 2, position 5 is the
            // footer, 6 is the bottom, and 7 or higher throws.
            return wrappedAdapter.getItemViewType(position - 2);
        } else if (position == wrappedAdapter.getItemCount() + 2) {
            return Integer.MAX_VALUE - 1;
        } else if (position == wrappedAdapter.getItemCount() + 3) {
            return Integer.MAX_VALUE;
        } else {
            throw new IllegalArgumentException("Wrong type! Position = " + position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == Integer.MIN_VALUE) {
            return new HeaderViewHolder(headerLayout);
        } else if (viewType == Integer.MIN_VALUE + 1) {
            return new TopSpaceViewHolder(topView);
        } else if (viewType == Integer.MAX_VALUE - 1) {
            return new FooterViewHolder(footerView);
        } else if (viewType == Integer.MAX_VALUE) {
            return new BottomViewHolder(bottomView);
        }
        // Any other type belongs to the wrapped adapter, which creates its own holders.
        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only data rows are passed on for binding; the four extra rows wrap views handed in at
        // construction.
        if (1 < position && position < wrappedAdapter.getItemCount() + 2) {
            wrappedAdapter.onBindViewHolder(holder, position - 2); //dataPos = position - 2;
        }
    }

    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // Inner position 0 is wrapper position 2, after the header and top rows; the count
            // passes through unchanged.
            notifyItemRangeChanged(positionStart + 2, itemCount); //dataPos = position - 2;
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart + 2, itemCount, payload); //dataPos = position - 2;
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + 2, itemCount); //dataPos = position - 2;
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + 2, itemCount); //dataPos = position - 2;
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // Moves are not turned into shifted move notices; the whole list is refreshed instead.
            notifyDataSetChanged();
        }
    };

    /**
     * Plain holders that only wrap the supplied views; the class tells apart which of the four
     * extra rows a holder is.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class TopSpaceViewHolder extends RecyclerView.ViewHolder {
        public TopSpaceViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class BottomViewHolder extends RecyclerView.ViewHolder {
        public BottomViewHolder(View itemView) {
            super(itemView);
        }
    }
}
