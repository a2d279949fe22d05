package cn.garmevio.cloudStorage;

import cn.garmevio.jane.MainActivity;

class UploadFailDialogCallback implements UploadFailAlertDialog.OnDlgClickCallback2 {
    final CloudAlbumPage page;
    final String path;

    UploadFailDialogCallback(CloudAlbumPage page, String path) {
        this.page = page;
        this.path = path;
    }

    @Override
    public void onRetryUploads(int[] ids, String[] localPaths, String[] serverPaths) {
        if (page.uploadFailDialog != null) {
            MainActivity.instance.closeOverlay(page.uploadFailDialog);
        }
        page.handleUploadResult(localPaths, serverPaths, path);
    }

    @Override
    public void onDiscardUploads(int[] ids, String[] localPaths) {
        if (page.uploadFailDialog != null) {
            MainActivity.instance.closeOverlay(page.uploadFailDialog);
        }

        page.uploadImages(localPaths, path);
    }

    @Override
    public void onCancel() {
        if (page.uploadFailDialog != null) {
            MainActivity.instance.closeOverlay(page.uploadFailDialog);
        }
    }
}
