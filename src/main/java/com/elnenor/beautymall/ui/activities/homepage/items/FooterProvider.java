/*
 * Shows the home page footer row and makes its service-agreement text clickable. The provider
 * inflates home_page_footer for each FooterItem and caches the agreement TextView in the holder.
 * At bind time a click listener is attached that opens StoreTermsActivity and then records the
 * click.
 */
package com.elnenor.beautymall.ui.activities.homepage.items;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.ui.activities.StoreTermsActivity;
import com.elnenor.beautymall.utils.EventTracker;
import com.elnenor.hzbeautycommonlib.Statistics.BeautyMall.IMallStatistics;

import me.drakeet.multitype.ItemViewProvider;

/**
 * Provider for footer
 */
public class FooterProvider extends ItemViewProvider<FooterItem, FooterProvider.FooterViewHolder> {

    @NonNull
    @Override
    protected FooterViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup root) {
        return createHolder(inflater, root);
    }

    @NonNull
    protected FooterViewHolder createHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup root) {
        View view = inflater.inflate(R.layout.home_page_footer, root, false);
        return new FooterViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull final FooterViewHolder holder, @NonNull final FooterItem item) {
        bindItem(holder, item);
    }

    /**
     * The item carries no data, so binding only installs the click listener. The listener is set
     * again on every bind, so a recycled holder ends up with just the latest one.
     */
    protected void bindItem(@NonNull final FooterViewHolder holder, @NonNull final FooterItem item) {
        holder.protocolView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the row's own context, so StoreTermsActivity starts from whatever hosts the
                // list.
                holder.itemView.getContext().startActivity(new Intent(holder.itemView.getContext(), StoreTermsActivity.class));
                // The statistics event and the element-click track are sent after startActivity,
                // in that order, on every tap.
                EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_HOME_SERVICE_AGREEMENT, IMallStatistics.STAT_ID_HOME_SERVICE_AGREEMENT);
                EventTracker.trackElementClick("P210_B01_M80_P01_L1_F00");
            }
        });
    }


    /**
     * Holds only the agreement TextView, looked up once so repeated binds skip findViewById.
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {

        private TextView protocolView;

        FooterViewHolder(View itemView) {
            super(itemView);
            protocolView = (TextView)itemView.findViewById(R.id.home_page_service_protocol);
        }
    }
}
