package cn.garmevio.cloudStorage;

import android.app.Activity;
import android.graphics.Bitmap;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.ui.CustomDialog;
import cn.garmevio.jane.util.Utils;

class AlbumTransferCallback implements AlbumWebView$Callback {
    CloudAlbumPage page;

    @Override
    public void onUpload(final String path) {
        final PhotoPickerPage picker = new PhotoPickerPage(page.getContext());
        picker.setChooseImageListener(new UploadImagesChooseListener(this, picker, path));
        picker.setFunction(0);
        // At most 20 images can be picked for one upload.
        picker.setChooseMaxNumber(20);
        picker.showAllImages();
        MainActivity.instance.showOverlay(picker);
    }

    @Override
    public void onDownload(final String[] urls) {
        // More than 10 URLs needs confirmation; 10 or fewer start at once. A null array throws
        // here.
        if (urls.length > 10) {
            Bitmap bmp = Utils.takeScreenShot((Activity) page.getContext());
            CustomDialog dlg = new CustomDialog(page.getContext(), bmp
                    , "下载图片数量较多，\n需保持软件耗时较久，\n是否继续", "取消", "确定");
            dlg.setListener(new ManyDownloadsDialogListener(this, urls, dlg));
            MainActivity.instance.showOverlay(dlg);
        } else {
            page.downloadImages(urls);
        }
    }
}
