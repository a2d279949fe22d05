package cn.garmevio.cloudAlbum;

import android.widget.Toast;

import cn.garmevio.api.jane.v1.BaseResponseInfo;
import cn.garmevio.api.jane.v1.RequestCallback;

/**
 * Handles the delete response. Whatever the result, it closes the dialogs, the progress dialog and
 * the menu, then calls onClose.
 */
class AlbumDeleteResponseCallback implements RequestCallback {
    final AlbumDeleteSecondConfirmListener parent;

    AlbumDeleteResponseCallback(AlbumDeleteSecondConfirmListener parent) {
        this.parent = parent;
    }

    public void callback(Object obj) {
        this.onDeleteResponse((BaseResponseInfo) obj);
    }

    public void onDeleteResponse(BaseResponseInfo res) {
        if (res != null) {
            // Code 0 means deleted. onDeleted runs only when a callback is set.
            if (res.mCode == 0) {
                Toast.makeText(this.parent.parent.parent.window.context, "删除成功", Toast.LENGTH_LONG).show();
                if (this.parent.parent.parent.window.callback != null) {
                    this.parent.parent.parent.window.callback.onDeleted();
                }
            } else if (res.mCode == 205) {
                this.parent.parent.parent.window.callback.onLoginExpired();
                Toast.makeText(this.parent.parent.parent.window.context, "删除失败,您的账号已过期,请重新登陆", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this.parent.parent.parent.window.context, "删除失败,请重新操作", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this.parent.parent.parent.window.context, "网络请求失败,请检查网络", Toast.LENGTH_LONG).show();
        }

        this.parent.dialog.dismiss();
        // parent.parent.dialog is the first confirmation dialog, already dismissed when the second
        // one opened.
        this.parent.parent.dialog.dismiss();
        this.parent.parent.parent.window.progressDialog.dismiss();
        this.parent.parent.parent.window.dismiss();
        this.parent.parent.parent.window.callback.onClose();
    }
}
