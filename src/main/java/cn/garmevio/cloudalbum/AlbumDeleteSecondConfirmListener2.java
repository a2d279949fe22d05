package cn.garmevio.cloudAlbum;

import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;

import cn.garmevio.api.jane.storage.AlbumRequest;
import cn.garmevio.widget.AlertDialogV1;

/**
 * Confirm of the second delete question: deletes the album; AlbumDeleteResponseCallback2 handles
 * the answer.
 */
class AlbumDeleteSecondConfirmListener2 implements View.OnClickListener
{
    final AlbumDeleteFirstConfirmListener2 parent;
    final AlertDialogV1 dialog;

    AlbumDeleteSecondConfirmListener2(AlbumDeleteFirstConfirmListener2 albumDeleteFirstConfirmListener, AlertDialogV1 alertdialogv1)
    {
        parent = albumDeleteFirstConfirmListener;
        dialog = alertdialogv1;
    }

    @Override
    public void onClick(View view)
    {
        MoreFunctionWindow2 window = parent.parent.window;
        window.progressDialog = ProgressDialog.show(window.context, null, "\u6b63\u5728\u5220\u9664");
        AlbumRequest.deleteFolderAsync(window.userId, window.authToken, MoreFunctionWindow.folderInfo.mFolderId, new Handler(), new AlbumDeleteResponseCallback2(this));
    }
}
