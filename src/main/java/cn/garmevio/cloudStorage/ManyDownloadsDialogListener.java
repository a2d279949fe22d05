package cn.garmevio.cloudStorage;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.ui.CustomDialog;
import cn.garmevio.ui.CustomDialog$Listener;

/**
 * Listener for the many-downloads warning: onCancel goes ahead with the download, onConfirm only
 * closes.
 */
class ManyDownloadsDialogListener implements CustomDialog$Listener{
    final AlbumTransferCallback outerPage;
    final String[] urls;
    final CustomDialog dialog;

    ManyDownloadsDialogListener(AlbumTransferCallback outer, String[] aUrls, CustomDialog dialog1){
        outerPage = outer;
        urls = aUrls;
        dialog = dialog1;
    }

    @Override
    public void onCancel() {
        outerPage.page.downloadImages(urls);
        MainActivity.instance.closeOverlay(dialog);
    }

    @Override
    public void onConfirm() {
        MainActivity.instance.closeOverlay(dialog);
    }
}
