package com.elnenor.beautymall.views.refresh.header;

import android.view.View;
import android.view.ViewGroup;

import com.elnenor.beautymall.views.irecyclerview.RefreshHeadView;

/**
 * The refresh header of the project page: the mall's refresh head view.
 */
public class ProjectRefreshHeader {
    public View getView(ViewGroup parent) {
        return new RefreshHeadView(parent.getContext());
    }
}
