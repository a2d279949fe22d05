package cn.garmevio.cloudAlbum;

import android.view.View;

import cn.garmevio.widget.AlertDialogV1;

/** Cancel of the second delete question. */
class MoreFunctionWindow2$3$2$1 implements View.OnClickListener
{
    final MoreFunctionWindow2$3$2 parent;
    final AlertDialogV1 dialog;

    MoreFunctionWindow2$3$2$1(MoreFunctionWindow2$3$2 morefunctionwindow2$3$2, AlertDialogV1 alertdialogv1)
    {
        parent = morefunctionwindow2$3$2;
        dialog = alertdialogv1;
    }

    @Override
    public void onClick(View view)
    {
        dialog.dismiss();
        parent.parent.window.callback.onClose();
    }
}
