package cn.garmevio.cloudAlbum;

import android.view.View;

import cn.garmevio.widget.AlertDialogV1;

/** Cancel of the first delete question. */
class AlbumDeleteFirstCancelListener2 implements View.OnClickListener
{
    final AlbumDeleteClickListener2 parent;
    final AlertDialogV1 dialog;

    AlbumDeleteFirstCancelListener2(AlbumDeleteClickListener2 albumDeleteClickListener, AlertDialogV1 alertdialogv1)
    {
        parent = albumDeleteClickListener;
        dialog = alertdialogv1;
    }

    @Override
    public void onClick(View view)
    {
        dialog.dismiss();
        parent.window.callback.onClose();
    }
}
