package com.elnenor.beautymall.views.listener;

import com.elnenor.beautymall.views.FlowTagLayout;

import java.util.List;

/**
 * Told the positions of the checked tags after each click on a tag; an empty list when none is left.
 */
public interface OnTagSelectListener {
    void onTagSelect(FlowTagLayout parent, List<Integer> selectedList);
}
