/*
 * Shows wallet help text, received in the fragment arguments under "walletData", as a vertical
 * list with one RecyclerView row per paragraph. onViewCreated runs initViews, which binds the
 * views, puts a loading placeholder into the container and then, depending on a single network
 * check, posts either loadData after 500 ms or a switch to the offline view after 400 ms. loadData
 * swaps the placeholder for the list only when the text is non-empty; otherwise the placeholder
 * stays on screen.
 */
package com.elnenor.missionhall.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenor.missionhall.R;
import com.elnenor.missionhall.adapters.WalletExplanationRecyclerAdapter;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.net.NetWorkUtils;

/**
 * 钱包说明界面
 */
public class WalletExplanationFragment extends HallBaseFragment implements View.OnClickListener{
    public static final String TAG = WalletExplanationFragment.class.getSimpleName();
    private LinearLayout container;
    private RecyclerView recyclerView;
    //钱包规则数据源
    private String walletData;
    private View loadingView;
    private View netOffView;
    private TextView titleView;
    private ImageView backButton;
    private View rootView3;
    private WalletExplanationRecyclerAdapter adapter;
    private final Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A fresh layout is inflated on every call and kept in rootView3, which initViews searches
        // for all of its views.
        rootView3 = inflater.inflate(R.layout.fragment_wallet_explanation,container,false);
        return rootView3;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();

        setListeners();
    }

    @Override
    protected void initViews() {
        container = (LinearLayout) rootView3.findViewById(R.id.ll_walletExplanation);
        backButton = (ImageView) rootView3.findViewById(R.id.toolbar_back_wallet);
        recyclerView = (RecyclerView) rootView3.findViewById(R.id.recycler_walletRule);
        netOffView = rootView3.findViewById(R.id.net_Off);
        titleView = (TextView) rootView3.findViewById(R.id.toolbar_title_coupon);
        titleView.setText("帮助说明");
        // Inflated with no parent, so the placeholder stays detached until it is added below; the
        // index check keeps it from being added to the container twice.
        loadingView = LayoutInflater.from(getContext()).inflate(R.layout.item_loaddata_before,null,false);
        recyclerView.setVisibility(View.GONE);
        if(container.indexOfChild(loadingView) == -1){
            Logger.i(TAG, "initView: " + container.indexOfChild(loadingView));
            container.addView(loadingView,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Network state is read once here; in the offline branch loadData is never called, so no
        // list is built and the whole container is replaced by netOffView.
        boolean networkAvailable = NetWorkUtils.isNetworkAvailable(getContext());
        if (networkAvailable) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadData();
                }
            },500);
        }else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    container.removeView(loadingView);
                    container.setVisibility(View.GONE);
                    netOffView.setVisibility(View.VISIBLE);
                }
            },400);
        }
    }

    @Override
    protected void loadData() {
        Bundle arguments = getArguments();
        // Reads the text the caller placed in the arguments; a missing key yields null, which
        // skips the block below and leaves the loading placeholder showing.
        walletData = arguments.getString("walletData");
        Logger.i(TAG, "initData: " + walletData);
        if(walletData != null && !TextUtils.isEmpty(walletData)){
            if(container.indexOfChild(loadingView) != -1){
                container.removeView(loadingView);
            }
            // The text is split into paragraphs on two consecutive newlines: "a\n\nb" gives
            // ["a","b"], "a\n\n\n\nb" gives ["a","","b"], and trailing empty pieces are dropped by
            // String.split.
            recyclerView.setVisibility(View.VISIBLE);
            //每段说明以空行分隔
            String[] agreementArr = walletData.split("\\n\\n");
            adapter = new WalletExplanationRecyclerAdapter(agreementArr, getContext());
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    protected void setListeners() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        // Passing null removes every pending callback on this Handler, so a delayed loadData or
        // offline switch cannot run against views that are already destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.toolbar_back_wallet){
            popBackStackOnce();
        }
    }

}
