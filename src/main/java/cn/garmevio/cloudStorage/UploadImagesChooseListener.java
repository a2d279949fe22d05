package cn.garmevio.cloudStorage;

import android.app.Activity;
import android.graphics.Bitmap;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.ui.CustomDialog;
import cn.garmevio.jane.util.Utils;

class UploadImagesChooseListener implements PhotoPickerPage.OnChooseImageListener {

    final AlbumTransferCallback outerPage;
    final PhotoPickerPage picker;
    final String path;

    UploadImagesChooseListener(AlbumTransferCallback outerPage, PhotoPickerPage picker, String path) {
        this.outerPage = outerPage;
        this.picker = picker;
        this.path = path;
    }

    @Override
    public void onChooseImages(String s, String[] urls, StyleBean styleBean) {
        // The picker is closed before any warning or upload begins.
        MainActivity.instance.closeOverlay(picker);
        // Off Wi-Fi the user is asked first about data use; on Wi-Fi the upload starts at once.
        if (!CloudAlbumPage.isWifiConnected(outerPage.page.getContext())) {
            Bitmap bmp = Utils.takeScreenShot((Activity) outerPage.page.getContext());
            CustomDialog dlg = new CustomDialog(outerPage.page.getContext(), bmp
                    , "非wifi环境，\n继续上传将会消耗流量，\n是否继续？", "取消", "确定");
            // The dialog is passed in so its listener can close it after either choice.
            dlg.setListener(new MobileDataUploadDialogListener(this, urls, dlg));
            MainActivity.instance.showOverlay(dlg);
        } else {
            outerPage.page.uploadImages(urls, path);
        }

    }
}
