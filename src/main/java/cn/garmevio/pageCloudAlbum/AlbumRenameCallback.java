package cn.garmevio.pageCloudAlbum;

import android.widget.Toast;

import cn.garmevio.api.jane.v1.BaseResponseInfo;
import cn.garmevio.api.jane.v1.RequestCallback;

class AlbumRenameCallback implements RequestCallback {

    final AlbumRenameConfirmListener renameListener;

    AlbumRenameCallback(AlbumRenameConfirmListener renameListener) {
        this.renameListener = renameListener;
    }

    public void handleResponse(BaseResponseInfo response) {
        // A null response is treated as a network failure. The rename dialog stays open so the
        // user can retry.
        if (response != null) {
            // Code 0 means success: the folder list is reloaded, then the dialog closes.
            if (response.mCode == 0) {
                Toast.makeText(this.renameListener.page.getContext(), "修改成功", Toast.LENGTH_LONG).show();
                this.renameListener.page.loadFolders();
                this.renameListener.dialog.dismiss();
            } else if (response.mCode == 205) {
                this.renameListener.page.onSessionExpired();
                this.renameListener.page.progressDialog.dismiss();
            } else {
                // Any other code closes the dialog, so the user has to reopen it to try again.
                Toast.makeText(this.renameListener.page.getContext(), "修改失败,请重新操作", Toast.LENGTH_LONG).show();
                this.renameListener.dialog.dismiss();
            }
        } else {
            Toast.makeText(this.renameListener.page.getContext(), "网络请求失败,请检查网络", Toast.LENGTH_LONG).show();
            this.renameListener.page.progressDialog.dismiss();
        }
    }

    public void callback(Object object) {
        handleResponse((BaseResponseInfo) object);
    }
}
