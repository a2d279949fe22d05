/*
 * Shows a lucky-draw screen with a toolbar: the back button returns through goBack, the right
 * button shows a short share toast, and the title is fixed text. The layout is inflated and the
 * views and listeners are bound again on every onCreateView call.
 */
package com.elnenor.beautymall.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenor.beautymall.R;

//抽奖界面
public class LuckyDrawFragment extends BeautyMallBaseFragment {


    private TextView titleView;
    private ImageView backButton;
    private TextView rightButton;
    /**
     * Captured from getActivity() in onCreateView and used as the context for the share toast.
     */
    private Context activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // No cached view is reused; each call replaces rootView with a fresh inflation, so it must
        // come before initViews.
        rootView = inflater.inflate(R.layout.fragment_lucky_draw_bm, container, false);
        activity=getActivity();
        initViews();
        initTitle();
        initListeners();

        return rootView;
    }

    @Override
    protected void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.mall_toolbar_oneimage_title);
        backButton = (ImageView) rootView.findViewById(R.id.mall_toolbar_oneimage_back);
        rightButton = (TextView) rootView.findViewById(R.id.mall_toolbar_oneimage_right);
    }

    @Override
    protected void initTitle() {
        titleView.setText("第XX期抽奖");
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(activity,"分享",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
