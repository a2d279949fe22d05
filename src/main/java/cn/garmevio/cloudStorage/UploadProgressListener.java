package cn.garmevio.cloudStorage;

class UploadProgressListener implements ProgressAlertDialog.Listener {

    final CloudAlbumPage page;
    final String path;

    UploadProgressListener(CloudAlbumPage page, String path) {
        this.page = page;
        this.path = path;
    }

    /**
     * Cancelling hands whatever the task holds so far to handleUploadResult.
     */
    @Override
    public void onCancel() {
        page.cancelled = true;
        StorageService.cancelUpload(page.getContext(), page.acId);

        if (page.cloudTask != null) {
            page.handleUploadResult(page.cloudTask.getKeys(), page.cloudTask.getValues(), path);
        }
    }

    @Override
    public void onConfirm() {

    }
}
