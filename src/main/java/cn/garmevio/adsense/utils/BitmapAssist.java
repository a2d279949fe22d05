/*
 * Decodes a file or asset image, downsampled toward a target view size. Each public method runs
 * two passes with one Options object. The first is a bounds-only decode that fills outWidth and
 * outHeight. Then calcInSampleSize picks a power-of-two sample, and a second decode produces the
 * bitmap in RGB_565 or ARGB_8888, depending on Configure.isEasyOutMomery.
 */
package cn.garmevio.adsense.utils;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.JaneApplication;

import com.blankj.utilcode.util.CloseUtils;

import java.io.InputStream;

public class BitmapAssist {

    /**
     * 加载file图片（采样加载）
     *
     * @param pathName  file路径
     * @param reqWidth  控件宽度
     * @param reqHeight 控件高度
     */
    public static Bitmap decodeSampledFile(String pathName, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // 1.设置此参数为ture， 只会编译返回null，但是可以计算出图片的长度宽度
        options.inJustDecodeBounds = true;
        // The returned value is ignored; only the bounds written into options matter here.
        BitmapAssist.decodeFileBitmap(pathName, options);

        // 2. 获取到options传出的宽高，计算缩放比例
        options.inSampleSize = calcInSampleSize(options, reqWidth, reqHeight);

        // 3. 再次解码一遍文件,并且保存bitmap对象
        options.inJustDecodeBounds = false;
        // RGB_565 uses 2 bytes per pixel, against 4 for ARGB_8888, and drops alpha.
        if (Configure.isEasyOutMomery())
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        else
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapAssist.decodeFileBitmap(pathName, options);
    }

    /**
     * 加载assets图片（采样加载）
     *
     * @param assetsName assets路径
     * @param reqWidth   控件宽度
     * @param reqHeight  控件高度
     */
    public static Bitmap decodeSampledAsset(String assetsName, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // 1.设置此参数为ture， 只会编译返回null，但是可以计算出图片的长度宽度
        options.inJustDecodeBounds = true;
        // The asset is opened again for the real decode, because each decodeAssetStream call opens
        // and closes its own stream.
        BitmapAssist.decodeAssetStream(assetsName, options);

        // 2. 获取到options传出的宽高，计算缩放比例
        options.inSampleSize = calcInSampleSize(options, reqWidth, reqHeight);

        // 3. 再次解码一遍文件,并且保存bitmap对象
        options.inJustDecodeBounds = false;
        if (Configure.isEasyOutMomery())
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        else
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        return BitmapAssist.decodeAssetStream(assetsName, options);
    }


    /**
     * 加载assets图片
     *
     * @param assetsName assets路径
     */
    private static Bitmap decodeAssetStream(String assetsName, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        // Needs JaneApplication's instance to exist. A missing or unreadable asset is logged and
        // gives null, and the stream is closed either way.
        AssetManager am = JaneApplication.getInstance().getResources().getAssets();
        InputStream is = null;
        try {
            is = am.open(assetsName);
            bitmap = BitmapFactory.decodeStream(is, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtils.closeIO(is);
        }
        return bitmap;
    }

    /**
     * 加载文件图片
     *
     */
    private static Bitmap decodeFileBitmap(String pathName, BitmapFactory.Options options) {
        //pathName是file文件路径
        return BitmapFactory.decodeFile(pathName, options);
    }


    /**
     * 通过width和height计算缩小比例
     *
     * @param options   加载参数
     * @param reqWidth  控件宽度
     * @param reqHeight 控件高度
     */
    private static int calcInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        int height = options.outHeight;
        int width = options.outWidth;

        // inSampleSize的赋值要为2的幂,因为引擎在做解码的时候会把不是2的次方的数调整为2的次方整数
        int inSampleSize = 1;
        // A zero target in either dimension means no downsampling.
        if (reqWidth == 0 || reqHeight == 0) {
            return inSampleSize;
        }
        // 缩小的比例inSampleSize是2的倍数
//        inSampleSize 为 1的时候图片宽度为width, 高度为height
//        inSampleSize 为 2的时候图片宽度为width/2, 高度为height/2， 缩小为1/4
//        inSampleSize 为 4的时候图片宽度为width/4, 高度为height/4， 缩小为1/16
        while ((height >>= 1) > reqHeight && (width >>= 1) > reqWidth) {
            inSampleSize <<= 1;
        }
        return inSampleSize;
    }
}
