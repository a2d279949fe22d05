package cn.garmevio.cloudStorage;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.ui.CustomDialog;
import cn.garmevio.ui.CustomDialog$Listener;

class MobileDataUploadDialogListener implements CustomDialog$Listener{
    final UploadImagesChooseListener outerCallback;
    final String[] urls;
    final CustomDialog dialog;

    MobileDataUploadDialogListener(UploadImagesChooseListener outerCallback, String[] urls, CustomDialog dialog) {
        this.outerCallback = outerCallback;
        this.urls = urls;
        this.dialog = dialog;
    }

    /**
     * onCancel goes ahead with the upload to the path given to onUpload; onConfirm only closes.
     */
    @Override
    public void onCancel() {
        outerCallback.outerPage.page.uploadImages(urls, outerCallback.path);
        MainActivity.instance.closeOverlay(dialog);
    }

    @Override
    public void onConfirm() {
        MainActivity.instance.closeOverlay(dialog);
    }
}
