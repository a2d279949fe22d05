/*
 * Inflates the comment layout on each view creation and runs the base class's init hooks, all
 * empty here.
 */
package com.elnenor.beautymall.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnenor.beautymall.R;

public class CommentFragment extends BeautyMallBaseFragment {
    private Context context;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Context is taken from the host activity at view creation, so it reflects the activity
        // attached at that moment.
        context = getActivity();
        rootView = inflater.inflate(R.layout.fragment_comment_bm, container, false);
        initViews();
        initData();
        initListener();
        return rootView;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
