package com.elnenor.beautymall.ui.activities.homepage.items;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.ui.activities.homepage.ItemClickListener;

import me.drakeet.multitype.ItemViewProvider;

/**
 * Shows a home page section title; a tap on it is reported as the section's first entry.
 */
public class TitleBinder extends ItemViewProvider<TitleItem, TitleBinder.TitleViewHolder> {
    private final ItemClickListener listener;

    public TitleBinder(ItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    protected TitleViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup root) {
        return new TitleViewHolder(inflater.inflate(R.layout.item_section_title, root, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull TitleViewHolder holder, @NonNull final TitleItem item) {
        holder.titleView.setText(item.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item.getPosition(), 0);
                }
            }
        });
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;

        TitleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.section_title);
        }
    }
}
