package cn.garmevio.cloudStorage;

import cn.garmevio.jane.MainActivity;

class DownloadProgressListener implements ProgressAlertDialog.Listener {

    final CloudAlbumPage page;

    DownloadProgressListener(CloudAlbumPage page) {
        this.page = page;
    }

    @Override
    public void onConfirm() {
        if (page.progressDialog != null) {
            MainActivity.instance.closeOverlay(page.progressDialog);
        }
    }

    @Override
    public void onCancel() {
        page.cancelled = true;

        StorageService.cancelDownload(page.getContext(), page.acId);
    }
}
