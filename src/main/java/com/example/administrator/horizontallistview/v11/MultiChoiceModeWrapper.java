/*
 * Sits between an AbsHorizontalListView and an app-supplied multi-choice callback, forwarding each
 * action-mode event to the callback and then adjusting the list. Long clicks are off while a mode
 * is active and back on when it ends, and the mode finishes once no items remain checked.
 * setCallback must be called before any event arrives, because every forwarding method calls the
 * callback directly.
 */
package com.example.administrator.horizontallistview.v11;

import android.annotation.TargetApi;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.example.administrator.horizontallistview.AbsHorizontalListView;

public class MultiChoiceModeWrapper implements MultiChoiceModeListener {
    private MultiChoiceModeListener callback;
		private AbsHorizontalListView listView;
		public MultiChoiceModeWrapper(AbsHorizontalListView listView) {
            this.listView = listView;
        }
    public void setCallback(MultiChoiceModeListener callback) {
        this.callback = callback;
    }
    public boolean hasCallback() {
        return this.callback != null;
    }
    @Override
    @TargetApi(11)
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        boolean result = callback.onCreateActionMode(mode, menu);
        // Long click is disabled only when the callback accepts the mode, so a refused mode leaves
        // normal long-press handling on the list.
        if (result) {
            listView.setLongClickable(false);
        }
        return result;
    }
    @Override
    @TargetApi(11)
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return callback.onPrepareActionMode(mode, menu);
    }
    @Override
    @TargetApi(11)
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return callback.onActionItemClicked(mode, item);
    }
	
    @Override
    @TargetApi(11)
    public void onDestroyActionMode(ActionMode mode) {
        callback.onDestroyActionMode(mode);
        listView.choiceActionMode = null;
        listView.clearChoices();
        listView.dataChanged = true;
        listView.rememberSyncState();
        listView.requestLayout();
        listView.setLongClickable(true);
    }
    @Override
    @TargetApi(11)
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        callback.onItemCheckedStateChanged(mode, position, id, checked);
        // The count is read after the callback runs, so unchecking the last item (count going from
        // 1 to 0) ends the whole action mode.
        if (listView.getCheckedItemCount() == 0) {
            mode.finish();
        }
    }
}
