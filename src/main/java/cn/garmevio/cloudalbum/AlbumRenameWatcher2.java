package cn.garmevio.cloudAlbum;

import cn.garmevio.jane.util.ToastUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.garmevio.widget.AlertDialogV1;

class AlbumRenameWatcher2
    implements TextWatcher
{
    final AlbumRenameClickListener2 parent;
    final EditText editText;
    final ImageButton button;
    final TextView confirmView;
    final AlertDialogV1 dialog;

    AlbumRenameWatcher2(AlbumRenameClickListener2 albumRenameClickListener, EditText edittext, ImageButton imagebutton, TextView textview, AlertDialogV1 alertdialogv1)
    {
        parent = albumRenameClickListener;
        editText = edittext;
        button = imagebutton;
        confirmView = textview;
        dialog = alertdialogv1;
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
        // Rules use the trimmed length: 1 to 8 characters enables confirm and shows the clear
        // button. Empty text hides it and shows a toast. More than 8
        // shows a toast and swaps the confirm handler.
        if(editable.length() != 0 && editText.getText().toString().trim().length() > 0 && editText.getText().toString().trim().length() <= 8)
        {
            button.setVisibility(View.VISIBLE);
            confirmView.setOnClickListener(new AlbumRenameConfirmListener2(this));
        } else
        if(editable.length() == 0 && editText.getText().toString().trim().length() == 0)
        {
            button.setVisibility(View.GONE);
            ToastUtils.showToast(parent.window.context, "\u8bf7\u8f93\u5165\u76f8\u518c\u540d\u79f0");
        } else
        if(editable.length() != 0 && editText.getText().toString().trim().length() > 0 && editText.getText().toString().trim().length() > 8)
        {
            ToastUtils.showToast(parent.window.context, "\u76f8\u518c\u540d\u5b57\u5df2\u8d85\u8fc7\u89c4\u5b9a\u5b57\u6570");
            confirmView.setOnClickListener(new AlbumRenameTooLongConfirmListener2(this));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    @Override
    public void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }
}
