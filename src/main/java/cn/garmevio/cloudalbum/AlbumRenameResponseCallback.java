package cn.garmevio.cloudAlbum;

import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.garmevio.api.jane.v1.BaseResponseInfo;
import cn.garmevio.api.jane.v1.RequestCallback;

import java.util.Date;

/**
 * Handles the rename response. Every outcome hides the keyboard and closes the progress dialog,
 * the rename dialog and the menu window.
 */
class AlbumRenameResponseCallback implements RequestCallback {
    final AlbumRenameConfirmListener parent;

    AlbumRenameResponseCallback(AlbumRenameConfirmListener parent) {
        this.parent = parent;
    }

    public void callback(Object obj) {
        this.onResponse((BaseResponseInfo) obj);
    }

    public void onResponse(BaseResponseInfo res) {
        if (res != null) {
            // Code 0 means the rename succeeded.
            if (res.mCode == 0) {
                InputMethodManager imm = (InputMethodManager) this.parent.watcher.parent.window.context.getSystemService("input_method");
                imm.hideSoftInputFromWindow(this.parent.watcher.editText.getWindowToken(), 0);
                Toast.makeText(this.parent.watcher.parent.window.context, "修改成功", Toast.LENGTH_LONG).show();
                if (this.parent.watcher.parent.window.callback != null) {
                    // Passes the trimmed text, the same form the duplicate check compared.
                    this.parent.watcher.parent.window.callback.onRenamed(this.parent.watcher.editText.getText().toString().trim());
                }

                // Stores the update time in epoch seconds, the unit formatDates multiplies by
                // 1000, so the info dialog shows the new date without a reload.
                MoreFunctionWindow.folderInfo.mUpdateTime = String.valueOf(new Date().getTime() / 1000);
                // progressDialog has to be created by createProgressDialog before this request is
                // sent.
                this.parent.watcher.parent.window.progressDialog.dismiss();
                this.parent.watcher.dialog.dismiss();
                this.parent.watcher.parent.window.dismiss();
                if (this.parent.watcher.parent.window.callback != null) {
                    this.parent.watcher.parent.window.callback.onClose();
                }
            } else if (res.mCode == 205) {
                InputMethodManager imm = (InputMethodManager) this.parent.watcher.parent.window.context.getSystemService("input_method");
                imm.hideSoftInputFromWindow(this.parent.watcher.editText.getWindowToken(), 0);
                this.parent.watcher.parent.window.progressDialog.dismiss();
                this.parent.watcher.dialog.dismiss();
                this.parent.watcher.parent.window.dismiss();
                if (this.parent.watcher.parent.window.callback != null) {
                    this.parent.watcher.parent.window.callback.onLoginExpired();
                    this.parent.watcher.parent.window.callback.onClose();
                }
            } else {
                InputMethodManager imm = (InputMethodManager) this.parent.watcher.parent.window.context.getSystemService("input_method");
                imm.hideSoftInputFromWindow(this.parent.watcher.editText.getWindowToken(), 0);
                Toast.makeText(this.parent.watcher.parent.window.context, "操作失败,请重新操作", Toast.LENGTH_LONG).show();
                this.parent.watcher.parent.window.progressDialog.dismiss();
                this.parent.watcher.dialog.dismiss();
                this.parent.watcher.parent.window.dismiss();
                if (this.parent.watcher.parent.window.callback != null) {
                    this.parent.watcher.parent.window.callback.onClose();
                }
            }
        } else {
            // A null response is treated as a network failure.
            InputMethodManager imm = (InputMethodManager) this.parent.watcher.parent.window.context.getSystemService("input_method");
            imm.hideSoftInputFromWindow(this.parent.watcher.editText.getWindowToken(), 0);
            Toast.makeText(this.parent.watcher.parent.window.context, "网络请求失败,请检查网络", Toast.LENGTH_LONG).show();
            this.parent.watcher.parent.window.progressDialog.dismiss();
            this.parent.watcher.dialog.dismiss();
            this.parent.watcher.parent.window.dismiss();
            if (this.parent.watcher.parent.window.callback != null) {
                this.parent.watcher.parent.window.callback.onClose();
            }
        }

    }
}
