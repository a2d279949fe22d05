package cn.garmevio.cloudAlbum;

import cn.garmevio.jane.util.ToastUtils;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Rebinds the confirm button on every edit so that its action matches the current text: empty,
 * unchanged, taken by another album, or new.
 */
class AlbumRenameWatcher implements TextWatcher {
    final AlbumRenameClickListener parent;
    final EditText editText;
    final ImageButton clearButton;
    final TextView confirmButton;
    final Dialog dialog;

    AlbumRenameWatcher(AlbumRenameClickListener parent, EditText editText,
                           ImageButton clearButton, TextView confirmButton, Dialog dialog) {
        this.parent = parent;
        this.editText = editText;
        this.clearButton = clearButton;
        this.confirmButton = confirmButton;
        this.dialog = dialog;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
        // Text that is not empty but only whitespace matches none of the branches and keeps the
        // previous confirm handler.
        if (s.length() == 0 && this.editText.getText().toString().trim().length() == 0) {
            this.clearButton.setVisibility(View.GONE);
            ToastUtils.showToast(this.parent.window.context, "请输入相册名称");
            this.confirmButton.setOnClickListener(new AlbumRenameEmptyConfirmListener(this));
        } else if (this.editText.getText().toString().trim().length() > 0 && !this.editText.getText().toString().trim().equals(MoreFunctionWindow.folderInfo.mFolderName)) {
            this.clearButton.setVisibility(View.VISIBLE);

            // A name already used by another album only shows a hint
            boolean nameUsed = false;
            // Names compare exactly and case-sensitively. The current album's own name was already
            // routed to the branch below.
            for (int i = 0; i < this.parent.window.folderInfos.mFolderInfos.size(); ++i) {
                if (this.parent.window.folderInfos.mFolderInfos.get(i).mFolderName.equals(this.editText.getText().toString().trim())) {
                    this.confirmButton.setOnClickListener(new AlbumRenameDuplicateConfirmListener(this));
                    nameUsed = true;
                }
            }

            // Only a name matching no album gets the handler that sends the rename request.
            if (!nameUsed) {
                this.confirmButton.setOnClickListener(new AlbumRenameConfirmListener(this));
            }
        } else if (this.editText.getText().toString().trim().length() > 0 && this.editText.getText().toString().trim().equals(MoreFunctionWindow.folderInfo.mFolderName)) {
            this.clearButton.setVisibility(View.VISIBLE);
            this.confirmButton.setOnClickListener(new AlbumRenameUnchangedConfirmListener(this));
        }
    }
}
