package cn.garmevio.pageCloudAlbum;

/**
 * dialog must be assigned before run; the constructor leaves it null.
 */
class UploadFailShowPanelTask implements Runnable {
    UploadFailDialog dialog;

    UploadFailShowPanelTask() {
    }

    @Override
    public void run() {
        this.dialog.showPanel();
    }
}
