package cn.garmevio.cloudAlbum;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;

import cn.garmevio.api.jane.storage.AlbumRequest;

/**
 * Confirm of the second delete question: deletes the album; AlbumDeleteResponseCallback handles
 * the answer.
 */
class AlbumDeleteSecondConfirmListener implements View.OnClickListener {
    final AlbumDeleteFirstConfirmListener parent;
    final Dialog dialog;

    AlbumDeleteSecondConfirmListener(AlbumDeleteFirstConfirmListener parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        MoreFunctionWindow window = this.parent.parent.window;
        window.createProgressDialog("正在删除...").show();
        AlbumRequest.deleteFolderAsync(window.userId, window.authToken, MoreFunctionWindow.folderInfo.mFolderId,
                new Handler(), new AlbumDeleteResponseCallback(this));
    }
}
