package cn.garmevio.cloudAlbum;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;

import cn.garmevio.api.jane.storage.AlbumRequest;

/** Confirm of the second delete question: deletes the album; $4$2$2$1 handles the answer. */
class MoreFunctionWindow$4$2$2 implements View.OnClickListener {
    final MoreFunctionWindow$4$2 parent;
    final Dialog dialog;

    MoreFunctionWindow$4$2$2(MoreFunctionWindow$4$2 parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        MoreFunctionWindow window = this.parent.parent.window;
        window.createProgressDialog("正在删除...").show();
        AlbumRequest.deleteFolderAsync(window.userId, window.authToken, MoreFunctionWindow.folderInfo.mFolderId,
                new Handler(), new MoreFunctionWindow$4$2$2$1(this));
    }
}
