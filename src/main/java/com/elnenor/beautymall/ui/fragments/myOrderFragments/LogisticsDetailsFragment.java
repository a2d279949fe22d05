/*
 * Sets up the toolbar of the logistics-details page. It inflates its layout once into the
 * inherited rootView and, while the inherited initialized flag is false, binds the toolbar back
 * button and title. It sets the title from a string resource and makes the back button call
 * goBack.
 */
package com.elnenor.beautymall.ui.fragments.myOrderFragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.ui.fragments.BeautyMallBaseFragment;

public class LogisticsDetailsFragment extends BeautyMallBaseFragment {

    public static final String TAG = LogisticsDetailsFragment.class.getSimpleName();
    private ImageView backButton;
    private TextView titleView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is kept across calls, so returning to this fragment shows the existing view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_logostics_bm, container, false);
        }
        if (!initialized) {
            initViews();
            initData();
            initListener();
        }
        return rootView;
    }

    @Override
    protected void initViews() {
        backButton = (ImageView) rootView.findViewById(R.id.img_mall_toolbar_back);
        titleView = (TextView) rootView.findViewById(R.id.txt_mall_toolbar_title);
    }

    @Override
    protected void initData() {
        titleView.setText(getString(R.string.bm_logistics_details));
    }

    @Override
    protected void initListener() {
        // Back navigation is left to goBack in the base fragment.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }
}
