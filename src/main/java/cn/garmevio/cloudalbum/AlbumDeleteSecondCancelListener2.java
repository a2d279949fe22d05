package cn.garmevio.cloudAlbum;

import android.view.View;

import cn.garmevio.widget.AlertDialogV1;

/** Cancel of the second delete question. */
class AlbumDeleteSecondCancelListener2 implements View.OnClickListener
{
    final AlbumDeleteFirstConfirmListener2 parent;
    final AlertDialogV1 dialog;

    AlbumDeleteSecondCancelListener2(AlbumDeleteFirstConfirmListener2 albumDeleteFirstConfirmListener, AlertDialogV1 alertdialogv1)
    {
        parent = albumDeleteFirstConfirmListener;
        dialog = alertdialogv1;
    }

    @Override
    public void onClick(View view)
    {
        dialog.dismiss();
        parent.parent.window.callback.onClose();
    }
}
