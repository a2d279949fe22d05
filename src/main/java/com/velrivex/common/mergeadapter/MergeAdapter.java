/*
 * Joins several ListAdapters into one list by placing their rows end to end. PieceStateRoster
 * keeps each child with an enabled flag and caches the list of enabled children, dropping the
 * cache on every change. Position methods walk the enabled children, subtracting each one's count
 * until the position falls inside one, then delegate with the local position. Plain views are
 * wrapped in SackOfViewsAdapter pieces. CascadeDataSetObserver passes child change notifications
 * up as this adapter's own.
 */
package com.velrivex.common.mergeadapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MergeAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * One child adapter plus whether its rows are shown; a disabled piece stays in the roster but
     * leaves the active list.
     */
    private static class PieceState {
        ListAdapter adapter;
        boolean enabled = true;

        PieceState(ListAdapter adapter, boolean enabled) {
            this.adapter = adapter;
            this.enabled = enabled;
        }
    }

    private static class PieceStateRoster {
        protected ArrayList<PieceState> pieces = new ArrayList<PieceState>();
        /**
         * Cache of enabled adapters in insertion order. Null means stale, and getActiveAdapters
         * rebuilds it on the next call.
         */
        protected ArrayList<ListAdapter> activeAdapters = null;

        void add(ListAdapter adapter) {
            pieces.add(new PieceState(adapter, true));
            activeAdapters = null;
        }

        /**
         * Matches by identity and changes only the first match. An unknown adapter changes nothing
         * and keeps the cache.
         */
        void setEnabled(ListAdapter adapter, boolean enabled) {
            for (PieceState pieceState : pieces) {
                if (pieceState.adapter == adapter) {
                    pieceState.enabled = enabled;
                    activeAdapters = null;
                    break;
                }
            }
        }

        /**
         * Only SackOfViewsAdapter pieces are checked. The whole piece holding the view is toggled,
         * not just that view.
         */
        void setViewEnabled(View view, boolean enabled) {
            for (PieceState pieceState : pieces) {

                if (pieceState.adapter instanceof SackOfViewsAdapter) {
                    SackOfViewsAdapter adapter = (SackOfViewsAdapter) pieceState.adapter;

                    if (adapter.hasView(view)) {
                        pieceState.enabled = enabled;
                        activeAdapters = null;
                        break;
                    }
                }
            }
        }

        List<PieceState> getPieces() {
            return (pieces);
        }

        List<ListAdapter> getActiveAdapters() {
            if (activeAdapters == null) {
                activeAdapters = new ArrayList<ListAdapter>();

                for (PieceState state : pieces) {
                    if (state.enabled) {
                        activeAdapters.add(state.adapter);
                    }
                }
            }

            return (activeAdapters);
        }
    }

    /**
     * Reports every row as clickable, unlike a plain SackOfViewsAdapter piece.
     */
    private static class EnabledSackAdapter extends SackOfViewsAdapter {
        public EnabledSackAdapter(List<View> views) {
            super(views);
        }

        public boolean areAllItemsEnabled() {
            return (true);
        }

        public boolean isEnabled(int position) {
            return (true);
        }
    }

    protected PieceStateRoster roster = new PieceStateRoster();

    /**
     * A new piece starts active, and its observer makes its notifications refresh the merged list.
     */
    public void addAdapter(ListAdapter adapter) {
        roster.add(adapter);
        adapter.registerDataSetObserver(new CascadeDataSetObserver());
    }

    /**
     * Here "enabled" means whether the row can be clicked, not whether it is shown. The piece is
     * always active; the flag only chooses the sack type.
     */
    public void addView(View view) {
        addViewEnabled(view, false);
    }

    public void addViewEnabled(View view, boolean enabled) {
        ArrayList<View> list = new ArrayList<View>(1);

        list.add(view);
        addViewsEnabled(list, enabled);
    }

    /**
     * Searches only active adapters for an item identical to the view. It removes only from a
     * SackOfViewsAdapter and stops after the first removal.
     */
    public void removeView(View view) {
        List<ListAdapter> activeAdapters = getActiveAdapters();
        for (ListAdapter adapter : activeAdapters) {
            int count = adapter.getCount();
            for (int position = 0; position < count; position++) {
                if (view == adapter.getItem(position)) {
                    if (adapter instanceof SackOfViewsAdapter) {
                        ((SackOfViewsAdapter) adapter).removeView(position);
                        return;
                    }
                }
            }
        }
    }

    public void addViews(List<View> views) {
        addViewsEnabled(views, false);
    }

    public void addViewsEnabled(List<View> views, boolean enabled) {
        if (enabled) {
            addAdapter(new EnabledSackAdapter(views));
        } else {
            addAdapter(new SackOfViewsAdapter(views));
        }
    }

    /**
     * Example: with counts 3 and 5, position 4 skips the first (4 − 3 = 1) and returns item 1 of
     * the second. Past the end it gives null.
     */
    public Object getItem(int position) {
        for (ListAdapter adapter : getActiveAdapters()) {
            int size = adapter.getCount();

            if (position < size) {
                return (adapter.getItem(position));
            }

            position -= size;
        }

        return (null);
    }

    public ListAdapter getAdapter(int position) {
        for (ListAdapter adapter : getActiveAdapters()) {
            int size = adapter.getCount();

            if (position < size) {
                return (adapter);
            }

            position -= size;
        }

        return (null);
    }

    public int getCount() {
        int total = 0;

        for (ListAdapter adapter : getActiveAdapters()) {
            total += adapter.getCount();
        }

        return (total);
    }

    /**
     * Sums over all pieces, disabled ones too, so type numbers stay fixed when pieces are toggled;
     * the result is at least 1 even when empty.
     */
    public int getViewTypeCount() {
        int total = 0;

        for (PieceState piece : roster.getPieces()) {
            total += piece.adapter.getViewTypeCount();
        }

        return (Math.max(total, 1));
    }

    /**
     * The type offset grows for every preceding piece, while the position shrinks only for enabled
     * ones. Example: disabled A has 2 types and enabled B has 1; position 0 maps to B row 0 with
     * type 2 + B's type. Out of range gives -1.
     */
    public int getItemViewType(int position) {
        int typeOffset = 0;
        int result = -1;

        for (PieceState piece : roster.getPieces()) {
            if (piece.enabled) {
                int size = piece.adapter.getCount();

                if (position < size) {
                    result = typeOffset + piece.adapter.getItemViewType(position);
                    break;
                }

                position -= size;
            }

            typeOffset += piece.adapter.getViewTypeCount();
        }

        return (result);
    }

    /**
     * False so the list asks isEnabled for each row.
     */
    public boolean areAllItemsEnabled() {
        return (false);
    }

    public boolean isEnabled(int position) {
        for (ListAdapter adapter : getActiveAdapters()) {
            int size = adapter.getCount();

            if (position < size) {
                return (adapter.isEnabled(position));
            }

            position -= size;
        }

        // Positions past the end count as not clickable.
        return (false);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        for (ListAdapter adapter : getActiveAdapters()) {
            int size = adapter.getCount();

            if (position < size) {
                // convertView goes straight to the child; the offset view types keep recycled
                // views matched to the child that made them.
                return (adapter.getView(position, convertView, parent));
            }

            position -= size;
        }

        return (null);
    }

    public long getItemId(int position) {
        for (ListAdapter adapter : getActiveAdapters()) {
            int size = adapter.getCount();

            if (position < size) {
                return (adapter.getItemId(position));
            }

            position -= size;
        }

        return (-1);
    }

    /**
     * Sections are numbered in a row across the indexer children, and children without an indexer
     * add rows but no sections. Example: A has 10 rows and 2 sections; section 3 gives 10 plus B's
     * position for section 1. Unknown sections give 0.
     */
    public int getPositionForSection(int section) {
        int position = 0;

        for (ListAdapter adapter : getActiveAdapters()) {
            if (adapter instanceof SectionIndexer) {
                Object[] sections = ((SectionIndexer) adapter).getSections();
                int size = (sections == null ? 0 : sections.length);

                if (section < size) {
                    return (position + ((SectionIndexer) adapter)
                        .getPositionForSection(section));
                } else if (sections != null) {
                    section -= size;
                }
            }

            position += adapter.getCount();
        }

        return (0);
    }

    /**
     * Returns 0 when the owning child is not a SectionIndexer or the position is out of range.
     */
    public int getSectionForPosition(int position) {
        int section = 0;

        for (ListAdapter adapter : getActiveAdapters()) {
            int size = adapter.getCount();

            if (position < size) {
                if (adapter instanceof SectionIndexer) {
                    return (section + ((SectionIndexer) adapter)
                        .getSectionForPosition(position));
                }
                break;
            } else {
                if (adapter instanceof SectionIndexer) {
                    Object[] sections = ((SectionIndexer) adapter).getSections();

                    if (sections != null) {
                        section += sections.length;
                    }
                }

                position -= size;
            }
        }

        return (0);
    }

    public Object[] getSections() {
        ArrayList<Object> sections = new ArrayList<Object>();

        for (ListAdapter adapter : getActiveAdapters()) {
            if (adapter instanceof SectionIndexer) {
                Object[] adapterSections = ((SectionIndexer) adapter)
                    .getSections();

                if (adapterSections != null) {
                    Collections.addAll(sections, adapterSections);
                }
            }
        }

        if (sections.size() == 0) {
            // Gives an empty String array instead of an empty Object array when no child has
            // sections.
            return (new String[0]);
        }

        return (sections.toArray(new Object[0]));
    }

    /**
     * Notifies so the list reads the new counts and positions.
     */
    public void setAdapterEnabled(ListAdapter adapter, boolean enabled) {
        roster.setEnabled(adapter, enabled);
        notifyDataSetChanged();
    }

    public void setViewEnabled(View v, boolean enabled) {
        roster.setViewEnabled(v, enabled);
        notifyDataSetChanged();
    }

    protected List<ListAdapter> getActiveAdapters() {
        return (roster.getActiveAdapters());
    }

    private class CascadeDataSetObserver extends DataSetObserver {
        public void onChanged() {
            notifyDataSetChanged();
        }

        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    }
}
