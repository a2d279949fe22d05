package cn.garmevio.cloudAlbum;

import android.os.Handler;
import android.view.View;

import cn.garmevio.api.jane.storage.AlbumRequest;

/** Confirm handler for a new name: sends the rename; $3$3$3$1 handles the answer. */
class MoreFunctionWindow$3$3$3 implements View.OnClickListener {
    final MoreFunctionWindow$3$3 watcher;

    MoreFunctionWindow$3$3$3(MoreFunctionWindow$3$3 watcher) {
        this.watcher = watcher;
    }

    public void onClick(View v) {
        MoreFunctionWindow window = this.watcher.parent.window;
        window.createProgressDialog("正在修改...").show();
        AlbumRequest.updateFolderAsync(window.userId, window.authToken, MoreFunctionWindow.folderInfo.mFolderId,
                this.watcher.editText.getText().toString().trim(), 0, null, null, new Handler(), new MoreFunctionWindow$3$3$3$1(this));
    }
}
