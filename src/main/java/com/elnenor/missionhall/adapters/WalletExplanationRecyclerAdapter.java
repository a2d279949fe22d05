package com.elnenor.missionhall.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnenor.missionhall.R;

/** The wallet's help text, one paragraph a row. */
public class WalletExplanationRecyclerAdapter extends RecyclerView.Adapter<WalletExplanationRecyclerAdapter.Holder> {

    private final String[] paragraphs;
    private final Context context;

    public WalletExplanationRecyclerAdapter(String[] paragraphs, Context context) {
        this.paragraphs = paragraphs;
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder((TextView) LayoutInflater.from(context).inflate(R.layout.item_wallet_explanation, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.text.setText(paragraphs[position]);
    }

    @Override
    public int getItemCount() {
        return paragraphs.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView itemView) {
            super(itemView);
            text = itemView;
        }
    }
}
