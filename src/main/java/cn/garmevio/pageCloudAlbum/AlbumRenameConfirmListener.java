package cn.garmevio.pageCloudAlbum;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.garmevio.api.jane.storage.AlbumRequest;

class AlbumRenameConfirmListener implements View.OnClickListener {

    final CloudAlbumPage page;
    final Dialog dialog;
    final EditText editText;

    public void onClick(View view) {
        // A blank name, or "我的相片", is refused with a toast and sends no request.
        if (this.editText.getText().toString().trim().length() <= 0
                || this.editText.getText().toString().trim().equals("我的相片")) {
            Toast.makeText(this.page.getContext(), "不可重复命名", Toast.LENGTH_LONG).show();
            return;
        }
        ((InputMethodManager) this.page.getContext().getSystemService("input_method")).hideSoftInputFromWindow(this.editText.getWindowToken(), 0);
        // This always renames the folder at index 1, whatever entry the user picked. It throws if
        // the list has fewer than two folders. The name is trimmed first. The new Handler is bound
        // to the thread handling the click.
        AlbumRequest.updateFolderAsync(this.page.userId, this.page.token, this.page.folders.get(1).mFolderId, this.editText.getText().toString().trim(), 0, null, null, new Handler(), new AlbumRenameCallback(this));
    }

    AlbumRenameConfirmListener(CloudAlbumPage cloudAlbumPage, EditText editText, Dialog dialog) {
        this.page = cloudAlbumPage;
        this.editText = editText;
        this.dialog = dialog;
    }
}
