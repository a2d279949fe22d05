package cn.garmevio.pageCloudAlbum;

/**
 * dialog must be assigned before run; the constructor leaves it null.
 */
class UploadFailDialog$1 implements Runnable {
    UploadFailDialog dialog;

    UploadFailDialog$1() {
    }

    @Override
    public void run() {
        this.dialog.showPanel();
    }
}
