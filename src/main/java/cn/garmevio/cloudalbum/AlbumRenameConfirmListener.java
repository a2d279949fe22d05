package cn.garmevio.cloudAlbum;

import android.os.Handler;
import android.view.View;

import cn.garmevio.api.jane.storage.AlbumRequest;

/**
 * Confirm handler for a new name: sends the rename; AlbumRenameResponseCallback handles the answer.
 */
class AlbumRenameConfirmListener implements View.OnClickListener {
    final AlbumRenameWatcher watcher;

    AlbumRenameConfirmListener(AlbumRenameWatcher watcher) {
        this.watcher = watcher;
    }

    public void onClick(View v) {
        MoreFunctionWindow window = this.watcher.parent.window;
        window.createProgressDialog("正在修改...").show();
        AlbumRequest.updateFolderAsync(window.userId, window.authToken, MoreFunctionWindow.folderInfo.mFolderId,
                this.watcher.editText.getText().toString().trim(), 0, null, null, new Handler(), new AlbumRenameResponseCallback(this));
    }
}
