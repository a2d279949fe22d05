package com.example.administrator.horizontallistview.v11;

import android.view.ActionMode;

/**
 * The action-mode callback of a list in multiple-choice mode, told also of each item whose
 * checked state changes while the mode is up.
 */
public interface MultiChoiceModeListener extends ActionMode.Callback
{
	void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked);
}
