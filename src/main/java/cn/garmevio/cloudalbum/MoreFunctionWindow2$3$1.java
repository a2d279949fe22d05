package cn.garmevio.cloudAlbum;

import android.view.View;

import cn.garmevio.widget.AlertDialogV1;

/** Cancel of the first delete question. */
class MoreFunctionWindow2$3$1 implements View.OnClickListener
{
    final MoreFunctionWindow2$3 parent;
    final AlertDialogV1 dialog;

    MoreFunctionWindow2$3$1(MoreFunctionWindow2$3 moreFunctionwindow2$3, AlertDialogV1 alertdialogv1)
    {
        parent = moreFunctionwindow2$3;
        dialog = alertdialogv1;
    }

    @Override
    public void onClick(View view)
    {
        dialog.dismiss();
        parent.window.callback.onClose();
    }
}
