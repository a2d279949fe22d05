/*
 * Holds the picker mode constants and a check run before a picked item is accepted. isPickable
 * requires a non-empty path to an existing file, rejects images that are too long and narrow, and
 * shows a toast explaining each rejection.
 */
package cn.garmevio.photopicker;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.R;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.photopicker.info.CameraInfo;
import cn.garmevio.photopicker.info.ImageInfo;
import cn.garmevio.photopicker.info.VideoInfo;

import java.io.File;

public class PickerHelper {

    /**
     * Mode values are compared by identity, as PhotosPage does with MODE_CAMERA; only MODE_CAMERA
     * is used in the code shown.
     */
    public static final int MODE_FF9501 = 0xFF9501;
    public static final int MODE_FF9502 = 0xFF9502;
    public static final int MODE_CAMERA = 0xFF4701;
    public static final int MODE_FF4902 = 0xFF4902;
    public static final int MODE_FF4903 = 0xFF4903;
    public static final int MODE_FF4904 = 0xFF4904;
    public static final int MODE_FF4905 = 0xFF4905;
    public static final int MODE_FF4906 = 0xFF4906;
    public static final int MODE_FF4907 = 0xFF4907;

    /**
     * The info must not be null, since getPath is called on it straight away. Only ImageInfo
     * entries get the ratio check; other types pass once their file exists.
     */
    public static boolean isPickable(Context context,CameraInfo info) {//判断是否可选
        boolean pickable = false;
        if (!TextUtils.isEmpty(info.getPath()) && new File(info.getPath()).exists()) {
            if (info instanceof ImageInfo) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // inJustDecodeBounds reads only the width and height, without allocating pixels;
                // if both are not positive, the ratio check is skipped and the image is accepted.
                BitmapFactory.decodeFile(info.getPath(), options);
                if (options.outWidth > 0 && options.outHeight > 0) {
                    float r = options.outWidth * 1.0f / options.outHeight;
                    if (r > 1f) {
                        r = 1 / r;
                    }
                    // The short side over the long side must be at least 10/32 = 0.3125. A 1000 by
                    // 4000 image gives 0.25 and is rejected; a 3200 by 1000 image gives 1/3.2 =
                    // 0.3125 and passes.
                    if (r < (10 * 1.0f / 32)) {
                        ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.pickerhelper_not_support_ratio));
                        return pickable;
                    }
                }
            }
            pickable = true;
        } else {
            // A missing path or file gets a different toast for image, video or any other type,
            // and the method returns false.
            if (info instanceof ImageInfo) {
                ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.pickerhelper_image_maybe_deleted));
            } else if (info instanceof VideoInfo) {
                ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.pickerhelper_video_maybe_deleted));
            } else {
                ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.pickerhelper_url_maybe_deleted));
            }
        }
        return pickable;
    }

}
