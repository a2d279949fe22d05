/*
 * Loads images from files, app resources, assets or byte arrays into Bitmaps, and saves, scales,
 * fades, crops and recycles them. Most loaders first decode with inJustDecodeBounds to read only
 * the header size, pick an inSampleSize, then decode the pixels. The item and sized loaders send
 * their decode through decodeBitmapWithOptions and pass the result to BitmapCreator for the final
 * size and config. Integer resource ids are read through the static resources field, or through
 * appContext once they reach decodeBitmapWithOptions, so both must be assigned before those calls.
 * cropShapeBitmap draws with the shared static paint and drawFilter.
 */
package cn.garmevio.jane.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.widget.ImageView;

import cn.garmevio.graphics.ShapeEx;
import cn.garmevio.apiManage.utils.log.PLog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片处理工具
 */
public class BitmapUtils {
    /**
     * Tag for the PLog debug lines in the item loaders.
     */
    private final static String logTag = BitmapUtils.class.getName();
    private static String externalStorageState;
    private static String externalStorageDir;
    /**
     * Mode values are passed through unchanged as BitmapCreator's mode argument; the item loaders
     * pass the literal 2, which equals MODE_FILL.
     */
    public static final int MODE_FIT = 1;
    public static final int MODE_FILL = 2;
    public static final int MODE_STRETCH = 3;
    // 最大内存的 1/6.5 作为 Bitmap 的内存上限
    public static final float maxMemoryRatio = (1.0f / 6.5f);

    /**
     * Only read when an Integer resource id goes through makeItemBitmap or makeItemBitmapSized,
     * where decodeBitmapWithOptions calls getResources() on it; for String paths the context is
     * never touched.
     */
    public static Context appContext;
    /**
     * Used for the bounds-only decode of Integer sources in the item and scaled-size methods.
     */
    public static Resources resources;

    static {
        // Read once at class load, so later mount or unmount changes are not reflected in these
        // two fields.
        externalStorageState = Environment.getExternalStorageState();
        externalStorageDir = Environment.getExternalStorageDirectory().toString();
    }

    /**
     * Clears no paint flags and sets antialiasing plus bitmap filtering on every draw through a
     * canvas that uses it.
     */
    static protected PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
    /**
     * Shared paint; cropShapeBitmap resets it before each use so earlier settings do not leak in.
     */
    static protected Paint paint = new Paint();


    /**
     * Returns null when the path is null, the file is missing or the decode fails; only images
     * above 2048×2048 pixels in total are sampled down.
     */
    public static Bitmap loadBitmap(String filePath) //载入图片（不区分缩略图和原图）
    {
        Bitmap bmp = null;

        if(filePath != null)
        {
            File file = new File(filePath);
            if(file.exists())
            {
                BitmapFactory.Options opts = new BitmapFactory.Options();

                // 取出高宽，并计算缩放比例（仅记录高宽）
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, opts);

                // An int product; 4000×3000 gives 12,000,000, compared against 2048×2048 =
                // 4,194,304.
                int pixCount = opts.outWidth * opts.outHeight;

                int maxSize = 2048;
                if(pixCount > maxSize*maxSize)
                {
                    int max = 0;
                    if(opts.outWidth > opts.outHeight) max = opts.outWidth;
                    else max = opts.outHeight;
                    // Integer division of the longer side by 2048: 5000×4000 gives 5000/2048 = 2,
                    // which halves each side, while 3000×2000 (6M pixels) gives 1 and decodes at
                    // full size.
                    opts.inSampleSize = max / maxSize;
                }

                // 取出位图
                opts.inJustDecodeBounds = false;
                bmp = BitmapFactory.decodeFile(filePath, opts);
            }
        }

        return bmp;
    }

    /**
     * Any existing file is deleted first, then the bitmap is written as JPEG at quality 100; JPEG
     * has no alpha channel, so transparency is lost. IOExceptions are printed and swallowed, so
     * callers get no failure signal.
     */
    public static void saveBitmap(Bitmap bmp,String filePath){
        try
        {
            if(FileUtils.isFileExists(filePath))	FileUtils.deleteFile(filePath);

            BufferedOutputStream bos=new BufferedOutputStream(new FileOutputStream(filePath));
            try {
                // 保存至JPG，减小文件大小，但是文件的宽高不丢失
                if(bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos)) bos.flush();
            } finally {
                // Closing in finally releases the file handle even when compress throws.
                bos.close();
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Decodes at full size with no sampling; a missing file or an undecodable stream yields null.
     */
    public static Bitmap loadBitmapFromFile(File bitmapFile) //载入图片（不区分缩略图和原图）
    {
        Bitmap bmp = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(bitmapFile);
            bmp = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            PLog.e("BitMapEro", "FileNotFoundException" +e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    PLog.e("BitMapEro", "IOException" +e);
                }
            }
        }

        return bmp;
    }

    //从assets里加载图片（不区分缩略图和原图）
    public static Bitmap loadAssetBitmap(Context context, String imagePath) {
        // Returns null if the asset cannot be opened or decoded; the stream is closed in finally
        // either way.
        Bitmap bmp = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(imagePath);
            bmp = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            PLog.e("BitMapEro", "IOException" +e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    PLog.e("BitMapEro", "IOException" +e);
                }
            }
        }

        return bmp;
    }

    //将流的内容转换成byte[]
    public static byte[] readStream(InputStream inStream) throws Exception{
        // Copies the stream in 1024-byte chunks until read returns -1, then closes the caller's
        // stream too, so it cannot be read again afterwards.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while( (len = inStream.read(buffer)) != -1){
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inStream.close();
        return outStream.toByteArray();
    }

    /**
     * src must be a String path or an Integer resource id; any other non-null type fails at the
     * Integer cast. The target size is the header size scaled by screen width / 720, e.g. a
     * 200×100 image on a 1080-wide screen becomes 300×150.
     */
    public static Bitmap makeItemBitmap(Object src, boolean lowMemory)
    {
        Bitmap dst = null;

        if(src != null)
        {
            BitmapFactory.Options ops = new BitmapFactory.Options();
            ops.inJustDecodeBounds = true;
            if(src instanceof String)
            {
                BitmapFactory.decodeFile((String)src, ops);
            }
            else
            {
                BitmapFactory.decodeResource(resources, (Integer)src, ops);
            }

            // When the header cannot be read the sizes are not positive, and the method returns
            // null without decoding.
            if(ops.outWidth > 0 && ops.outHeight > 0)
            {
                //缩放比例
                float scale = UtilsIni.getScreenWidth()/ 720.0F;//FIXME 动态尺寸
                PLog.debug(logTag, "MakeItem+scale:" + scale);

                //修改后大小
                int dstWidth = (int)(ops.outWidth*scale);
                // Clamping to 1 keeps tiny images on narrow screens from asking for a zero-sized
                // bitmap.
                if(dstWidth < 1) dstWidth = 1;

                int dstHeight = (int)(ops.outHeight*scale);
                if(dstHeight < 1) dstHeight = 1;

                //读取资源中的真实大小
                //srcRatio 为 -1 表示按原图比例计算
                Bitmap srcBmp = decodeBitmapSampled(appContext, src, 0, -1.0f, dstWidth, dstHeight, Bitmap.Config.ARGB_8888);

                if(srcBmp != null)
                {
                    PLog.debug(logTag, "BitmapW:" + srcBmp.getWidth() + "\nBitmapH:" + srcBmp.getHeight());
                    // lowMemory picks ARGB_4444, two bytes per pixel, instead of the four of
                    // ARGB_8888.
                    if (lowMemory) {
                        dst = BitmapCreator.createBitmap(srcBmp, dstWidth, dstHeight, 2, 0, Bitmap.Config.ARGB_4444);
                    }else{
                        dst = BitmapCreator.createBitmap(srcBmp, dstWidth, dstHeight, 2, 0, Bitmap.Config.ARGB_8888);
                    }
                    // The sampled decode is recycled to free its pixels, which relies on
                    // BitmapCreator returning a separate Bitmap.
                    srcBmp.recycle();
                }
            }
        }

        return dst;
    }

    /**
     * Same flow as makeItemBitmap, but the final size is the caller's dstWidth × dstHeight and the
     * output is always ARGB_8888.
     */
    public static Bitmap makeItemBitmapSized(Object src, int dstWidth, int dstHeight)
    {
        Bitmap dst = null;

        if(src != null)
        {
            BitmapFactory.Options ops = new BitmapFactory.Options();
            ops.inJustDecodeBounds = true;
            if(src instanceof String)
            {
                BitmapFactory.decodeFile((String)src, ops);
            }
            else
            {
                BitmapFactory.decodeResource(resources, (Integer)src, ops);
            }

            if(ops.outWidth > 0 && ops.outHeight > 0)
            {
                //缩放比例
                float scale = UtilsIni.getScreenWidth()/ 720.0F;//FIXME 动态尺寸
                PLog.debug(logTag, "MakeItem+scale:" + scale);

                //修改后大小
                int scaledWidth = (int)(ops.outWidth*scale);
                // Zero or negative requested sizes become 1, so the result is at least one pixel
                // wide and high.
                if(dstWidth < 1) dstWidth = 1;

                int scaledHeight = (int)(ops.outHeight*scale);
                if(dstHeight < 1) dstHeight = 1;

                //读取资源中的真实大小
                //srcRatio 为 -1 表示按原图比例计算
                Bitmap srcBmp = decodeBitmapSampled(appContext, src, 0, -1.0f, dstWidth, dstHeight, Bitmap.Config.ARGB_8888);

                if(srcBmp != null)
                {
                    PLog.debug(logTag, "BitmapW:" + srcBmp.getWidth() + "\nBitmapH:" + srcBmp.getHeight());
                    dst = BitmapCreator.createBitmap(srcBmp, dstWidth, dstHeight, 2, 0, Bitmap.Config.ARGB_8888);
                    srcBmp.recycle();
                }
            }
        }

        return dst;
    }

    /**
     * Returns the header height times screen width / 720, e.g. 400 becomes 600 on a 1080-wide
     * screen; null or unreadable sources give 0. The width ratio is used here, so width and height
     * scale uniformly.
     */
    public static int getScaledHeight(Object resource)
    {
        int h = 0;
        if(resource != null)
        {
            BitmapFactory.Options ops = new BitmapFactory.Options();
            ops.inJustDecodeBounds = true;
            if(resource instanceof String)
            {
                BitmapFactory.decodeFile((String)resource, ops);
            }
            else
            {
                BitmapFactory.decodeResource(resources, (Integer)resource, ops);
            }

            if(ops.outWidth > 0 && ops.outHeight > 0)
                h = (int)(ops.outHeight * (UtilsIni.getScreenWidth()/720.0F));//FIXME 动态尺寸

        }

        return h;
    }

    /**
     * Only names ending in .jpg, .JPG or .dat are inspected; other paths return 0 without opening
     * the file.
     */
    public static int getExifRotation(String filePath)
    {
        int nRotation = 0;

        if(filePath != null && (filePath.endsWith(".jpg") || filePath.endsWith(".JPG") || filePath.endsWith(".dat") || filePath.endsWith(".dat")))
        {
            try
            {
                ExifInterface ei = new ExifInterface(filePath);
                String str = ei.getAttribute(ExifInterface.TAG_ORIENTATION);
                if(str != null && str.length() > 0)
                {
                    // Only the four plain rotation values map to degrees; flip or transpose values
                    // and an unparsable tag leave 0, and any exception is swallowed.
                    switch(Integer.parseInt(str))
                    {
                        case ExifInterface.ORIENTATION_NORMAL:
                            nRotation = 0;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            nRotation = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            nRotation = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            nRotation = 270;
                            break;
                    }
                }
            }
            catch (Exception e) {
            }
        }

        return nRotation;
    }

    /**
     * Width counterpart of getScaledHeight with the same screen width / 720 factor; null or
     * unreadable sources give 0.
     */
    public static int getScaledWidth(Object resource)
    {
        int w = 0;
        if(resource != null)
        {
            BitmapFactory.Options ops = new BitmapFactory.Options();
            ops.inJustDecodeBounds = true;
            if(resource instanceof String)
            {
                BitmapFactory.decodeFile((String)resource, ops);
            }
            else
            {
                BitmapFactory.decodeResource(resources, (Integer)resource, ops);
            }

            if(ops.outWidth > 0 && ops.outHeight > 0)
                w = (int)(ops.outWidth * (UtilsIni.getScreenWidth()/720.0F));//FIXME 动态尺寸

        }

        return w;
    }

    public static Bitmap loadItemBitmap(String filePath)
    {
        // Always takes the low-memory ARGB_4444 path.
        return makeItemBitmap(filePath, true);
    }

    /**
     * The decode is sampled toward dstW × dstH, and BitmapCreator then builds the final bitmap in
     * the given mode as RGB_565, which has no alpha.
     */
    public static Bitmap loadBitmapSized(String filePath, int dstW, int dstH, int mode) //载入图片（不区分缩略图和原图）
    {
        Bitmap bmp = null;

        if(filePath != null)
        {
            BitmapFactory.Options ops = new BitmapFactory.Options();
            ops.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, ops);
            // The screen-scaled sizes below only run when the header is readable; otherwise null
            // is returned.
            if(ops.outWidth > 0 && ops.outHeight > 0)
            {
                //缩放比例
                float scale = UtilsIni.getScreenWidth()/ 720.0F;//FIXME 动态尺寸

                //修改后大小
                int mdfWidth = (int)(ops.outWidth*scale);
                if(mdfWidth < 1) mdfWidth = 1;

                int mdfHeight = (int)(ops.outHeight*scale);
                if(mdfHeight < 1) mdfHeight = 1;

                Bitmap srcBitmap = decodeBitmapSampled(appContext, filePath, 0, -1.0f, dstW, dstH, Bitmap.Config.ARGB_8888);

                if(srcBitmap != null)
                {
                    bmp = BitmapCreator.createBitmap(srcBitmap, dstW, dstH, mode, 0, Bitmap.Config.RGB_565);

                    srcBitmap.recycle();
                }
            }
        }

        return bmp;
    }

    public static Bitmap scaleBitmap(Bitmap src, int dstW, int dstH, int mode)
    {
        Bitmap bmp = null;

        // src is left untouched; the caller still owns and must recycle it.
        if(src != null)
            bmp = BitmapCreator.createBitmap(src, dstW, dstH, mode, 0, Bitmap.Config.ARGB_8888);

        return bmp;
    }


    /**
     * alpha is a percentage; the source is drawn once onto a blank bitmap of the same size through
     * a paint with that opacity. src is not recycled, and a null src throws.
     */
    public static Bitmap applyAlpha(Bitmap src, int alpha, boolean lowMemory)
    {

        Paint paint = new Paint();
        // Converts 0–100 to 0–255 by truncation, e.g. 50 gives 127.5, cast down to 127.
        int a = (int)(255*(alpha/100.0f));
        paint.setAlpha(a);
        Bitmap dst = null;
        if (lowMemory) {
            dst = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_4444);
        }else{
            dst = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(dst);
        canvas.drawBitmap(src, 0, 0, paint);
        return dst;
    }

    /**
     * 按这个内存上限获取图片宽高最大都不超过多少尺寸
     *
     * @param margin 传false的话会返回屏幕宽高最大值和估算的最大像素值的比对,否则只返回估算的最大像素值以内的宽高
     */
    public static int getMaxBitmapSize(boolean margin) {
        // The edge length comes from one twenty-fourth of the heap at four bytes per pixel, e.g. a
        // 268,435,456-byte heap gives sqrt(268435456/24/4) = sqrt(2796202) ≈ 1672.
        int maxDimen = 640;
        // 按最大内存的 1/24、每像素 4 字节估算的边长
        int r = (int)(Math.sqrt(Runtime.getRuntime().maxMemory()/24L/4L));
        // Without margin the value is also capped by the larger screen side, e.g. 1920 leaves 1672
        // unchanged; either way the result is never below 640.
        if(!margin){
            int dimen = UtilsIni.getScreenWidth();
            int dimen2 = UtilsIni.getScreenHeight();
            dimen = dimen > dimen2 ? dimen : dimen2;
            r = r > dimen ? dimen : r;
        }
        maxDimen = r > maxDimen ? r : maxDimen;

        return maxDimen;
    }

    /**
     * Like loadBitmap but with a caller-chosen edge limit; the limit must be positive, since a
     * zero limit makes the sample division throw ArithmeticException.
     */
    public static Bitmap loadBitmapLimited(String filePath, int limit) //载入图片（不区分缩略图和原图）
    {
        Bitmap bmp = null;

        File file = new File(filePath);
        if(file.exists())
        {
            BitmapFactory.Options opts = new BitmapFactory.Options();

            // 取出高宽，并计算缩放比例（仅记录高宽）
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, opts);

            int pixCount = opts.outWidth * opts.outHeight;

            if(pixCount > limit*limit)
            {
                int max = 0;
                if(opts.outWidth > opts.outHeight) max = opts.outWidth;
                else max = opts.outHeight;
                // Same integer division as loadBitmap, e.g. a 3000-pixel long side with a limit of
                // 1000 gives an inSampleSize of 3.
                opts.inSampleSize = max / limit;
            }

            // 取出位图
            opts.inJustDecodeBounds = false;
            bmp = BitmapFactory.decodeFile(filePath, opts);
        }

        return bmp;
    }


    /**
     * 加载图片，会尝试对图片进行缩小（ inSampleSize ）处理！
     *
     * @param context
     * @param src
     * @param config
     * @return
     */
    public static Bitmap decodeBitmap(Context context, Object src, Bitmap.Config config) {
        // With both target sizes negative the sample size starts at 1, so only the heap cap in
        // decodeBitmapWithOptions can shrink the image.
        return decodeBitmapWithOptions(context, src, 0, -1, -1, -1, config, null);
    }

    /**
     * 加载图片，会尝试对图片进行缩小（ inSampleSize ）处理！
     *
     * @param context
     * @param src
     * @param rotation
     * @param srcRatio 原始比例
     * @param dstW     最大宽度
     * @param dstH     最大高度
     * @param config
     * @return
     */
    public static Bitmap decodeBitmapSampled(Context context, Object src, int rotation, float srcRatio, int dstW, int dstH, Bitmap.Config config) {
        // Same as decodeBitmapWithOptions with a fresh options object.
        return decodeBitmapWithOptions(context, src, rotation, srcRatio, dstW, dstH, config, null);
    }

    /**
     * 返回一个图片，该过程以最大内存上限为限制，会尝试对图片进行缩小（ inSampleSize ）以节省内存！
     * 图片内存上限为最大内存 [ Runtime.getRuntime().maxMemory() ] 的 1/6.5。
     *
     * @param context
     * @param src       来源
     * @param rotation  旋转角度
     * @param srcRatio  源比例
     * @param dstW      目标尺寸（如果为 0，则会尝试生成高质量的图片，最后会比对最大内存上限）
     * @param dstH      目标尺寸
     * @param config    图片精度, IF 精度 == RGB_565 ,返回的尺寸可能会大于设置的尺寸，但是内存的尺寸会是按配置的生成 。
     * @param ionOption
     * @return
     */
    public static Bitmap decodeBitmapWithOptions(Context context, Object src, int rotation, float srcRatio, int dstW, int dstH, Bitmap.Config config, BitmapFactory.Options ionOption) {
        Bitmap dst = null;
        // 取 90 的整数倍
        rotation = rotation / 90 * 90;
        if (src != null) {
            // A caller-supplied options object is modified in place (bounds flag, sample size,
            // preferred config), so those values remain set after the call.
            BitmapFactory.Options options = ionOption;
            if (options == null) {
                options = new BitmapFactory.Options();
            }

            // 获取原始图片大小
            options.inJustDecodeBounds = true;
            if (src instanceof String) {
                BitmapFactory.decodeFile((String) src, options);
            } else if (src instanceof Integer) {
                BitmapFactory.decodeResource(context.getResources(), (Integer) src, options);
            } else if (src instanceof byte[]) {
                BitmapFactory.decodeByteArray((byte[]) src, 0, ((byte[]) src).length, options);
            }
            int sourceW = options.outWidth, sourceH = options.outHeight;
            if ((rotation % 180) != 0) {
                // Swaps width and height through their sum without a temporary, e.g. 400×300
                // rotated by 90 becomes 300×400.
                int s = sourceW + sourceH;
                sourceH = s - sourceH;
                sourceW = s - sourceH;
            }
            // A missing target side becomes twice the source side below, so the other side decides
            // the fit.
            if (dstW < 1 && dstH < 1) {
                options.inSampleSize = 1;
            } else {
                if (dstW < 1) {
                    dstW = sourceW << 1;
                }
                if (dstH < 1) {
                    dstH = sourceH << 1;
                }
                if (srcRatio <= 0.0f) {
                    srcRatio = (float) sourceW / sourceH;
                }
                // Fits a box of ratio srcRatio inside dstW × dstH, e.g. source 4000×3000 in
                // 1000×1000 gives mw 1333, which exceeds 1000, so mw becomes 1000 and mh 750.
                float mw = dstH * srcRatio, mh = dstH;
                if (mw > dstW) {
                    mw = dstW;
                    mh = dstW / srcRatio;
                }

                // 计算出 inSampleSize : 原始大小小于将要拉伸的比例 .. inSampleSize 越小越清晰
                options.inSampleSize = (int) ((sourceW / mw) < (sourceH / mh) ? (sourceW / mw) : (sourceH / mh));
                // Continuing that example, min(4000/1000, 3000/750) = 4; sources already smaller
                // than the box give a value below 1, which is raised to 1.
                if (options.inSampleSize < 1) {
                    options.inSampleSize = 1;
                }
            }

            // 算出最大尺寸并进行比较判断
            // 最大内存上限
            long bitmapMax = (long) (Runtime.getRuntime().maxMemory() * maxMemoryRatio);
            // 每像素字节数：ARGB_8888 为 4，其余按 2 计算
            int perPixSize = 4;
            if (config == Bitmap.Config.ARGB_8888) {
                perPixSize = 4;
            } else {
                perPixSize = 2;
            }
            // Estimated bytes after sampling are checked against the heap share; with a
            // 268,435,456-byte heap the share is about 41.3M bytes.
            if ((sourceW / options.inSampleSize * sourceH / options.inSampleSize * perPixSize) > bitmapMax) {
                // This replaces the earlier value rather than multiplying it, e.g. 8000×6000 at 4
                // bytes gives ceil(sqrt(192,000,000 / 41.3M)) = ceil(2.16) = 3.
                options.inSampleSize = (int) Math.ceil(Math.sqrt(perPixSize * ((double) sourceW * (double) sourceH) / bitmapMax));
            }

            if (options.inSampleSize < 1) {
                options.inSampleSize = 1;
            }

            options.inJustDecodeBounds = false;
            options.inPreferredConfig = config;

            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // Each OutOfMemoryError raises the sample size by one and retries; a decode that
            // returns null still ends the loop, so null is returned.
            boolean isValid = false;
            // 内存不足时加大 inSampleSize 再次尝试
            do {
                try {
                    if (src instanceof String) {
                        dst = BitmapFactory.decodeFile((String) src, options);
                        if (dst != null && !dst.isRecycled()) {
                            // Only file sources are rotated here; resource and byte-array results
                            // come back unrotated, and a src of any other type leaves dst null.
                            dst = Bitmap.createBitmap(dst, 0, 0, dst.getWidth(), dst.getHeight(), matrix, true);
                        }
                    } else if (src instanceof Integer) {
                        dst = BitmapFactory.decodeResource(context.getResources(), (Integer) src, options);
                    } else if (src instanceof byte[]) {
                        dst = BitmapFactory.decodeByteArray((byte[]) src, 0, ((byte[]) src).length, options);
                    }
                    isValid = true;
                } catch (OutOfMemoryError e) {
                    options.inSampleSize += 1;
                }
            } while (!isValid);
        }
        return dst;
    }

    /**
     * 裁剪图片
     *
     * @param shape          路径，带比例的
     * @param filePath       文件路径
     * @param rotation       文件旋转角度
     * @param maxDimen       返回图像的宽高值
     * @param lowMemoryModel 低内存模式（未使用）
     * @return 宽高均为 maxDimen 的图像，按 rotation 旋转
     */

    public static Bitmap cropShapeBitmap(ShapeEx shape, String filePath, int rotation, float /*显示图大小*/ maxDimen, boolean lowMemoryModel) {

        // X and Y become the left and top of the crop box in preview pixels, while Wid and Hei are
        // its right and bottom edges, not sizes.
        float X, Y, Wid, Hei;
        X = Y = Wid = Hei = 0;
        float screenRatio = (float) UtilsIni.getScreenHeight() / (float) UtilsIni.getScreenWidth();//屏幕高宽比

        // 按内存上限载入的预览图
        Bitmap dofPreview = loadBitmapLimited(filePath, getMaxBitmapSize(false));
        if (dofPreview == null) {
            return null;
        }

        float MinX, MinY, MaxX, MaxY;
        MinX = MinY = MaxX = MaxY = 0;
        //形状路径在画布上的坐标
        MinX = Math.abs(shape.x + shape.width / 2 - (shape.width / 2) * shape.scaleX);
        MinY = Math.abs(shape.y + shape.height / 2 - (shape.height / 2) * shape.scaleY);
        MaxX = MinX + (int) (UtilsIni.getScreenWidth() * 0.85f);
        MaxY = MinY + (int) (UtilsIni.getScreenWidth() * 0.85f);
        if (Math.abs(screenRatio - 1.77) > 0.1) {

            MaxX = MinX + (int) (UtilsIni.getScreenWidth() * 0.8f);
            MaxY = MinY + (int) (UtilsIni.getScreenWidth() * 0.8f);

        }

        if (rotation == 0) {
            PLog.debug("debug", "0");
            // Maps canvas positions to fractions of the scaled shape, e.g. shape width 2000,
            // scaleX 1, MinX 200 and MaxX 1118 give X = 0.1 and Wid = 0.559 of the preview width.
            X = MinX / (shape.width * shape.scaleX) * (float) dofPreview.getWidth();
            Y = MinY / (shape.height * shape.scaleY) * (float) dofPreview.getHeight();
            Wid = MaxX / (shape.width * shape.scaleX) * (float) dofPreview.getWidth();
            Hei = MaxY / (shape.height * shape.scaleY) * (float) dofPreview.getHeight();

        } else if (rotation == 90) {
            PLog.debug("debug", "90");
            // For rotated previews the axes swap and are mirrored, so the box is expressed in the
            // unrotated preview; any rotation other than 0, 90, 180 or 270 leaves all four values
            // at 0.
            X = MinY / (shape.height * shape.scaleY) * (float) dofPreview.getWidth();
            Y = dofPreview.getHeight() - MaxX / (shape.width * shape.scaleX) * (float) dofPreview.getHeight();
            Wid = MaxY / (shape.height * shape.scaleY) * (float) dofPreview.getWidth();
            Hei = dofPreview.getHeight() - MinX / (shape.width * shape.scaleX) * (float) dofPreview.getHeight();

        } else if (rotation == 180) {
            PLog.debug("debug", "180");
            X = dofPreview.getWidth() - MaxX / (shape.width * shape.scaleX) * (float) dofPreview.getWidth();
            Y = dofPreview.getHeight() - MaxY / (shape.height * shape.scaleY) * (float) dofPreview.getHeight();
            Wid = dofPreview.getWidth() - MinX / (shape.width * shape.scaleX) * (float) dofPreview.getWidth();
            Hei = dofPreview.getHeight() - MinY / (shape.height * shape.scaleY) * (float) dofPreview.getHeight();

        } else if (rotation == 270) {
            PLog.debug("debug", "270");
            X = dofPreview.getWidth() - MaxY / (shape.height * shape.scaleY) * (float) dofPreview.getWidth();
            Y = MinX / (shape.width * shape.scaleX) * (float) dofPreview.getHeight();
            Wid = dofPreview.getWidth() - MinY / (shape.height * shape.scaleY) * (float) dofPreview.getWidth();
            Hei = MaxX / (shape.width * shape.scaleX) * (float) dofPreview.getHeight();

        }

        // Keeps the larger of the two scale factors, so the shorter box side fills maxDimen, e.g.
        // a 500×400 box with maxDimen 1000 gives 2 and 2.5, and 2.5 is used.
        float preScaleW = maxDimen / Math.abs(Wid - X);
        float preScaleH = maxDimen / Math.abs(Hei - Y);
        if (!(preScaleW > preScaleH)){
            preScaleW = preScaleH;
        }

        // The +1 stops a fractional box from producing a zero-sized bitmap.
        int w = (int) Math.abs(Wid - X) + 1;
        int h = (int) Math.abs(Hei - Y) + 1;
        Bitmap resultPre;

        resultPre = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        if (resultPre != null) {
            Canvas canvas = new Canvas(resultPre);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.save();
            canvas.setDrawFilter(drawFilter);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            paint.reset();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setAlpha(255);
            // Drawing at the negative offset puts the box's top-left corner at the origin; the
            // rest of the preview falls outside the canvas.
            canvas.drawBitmap(dofPreview, X * (-1), Y * (-1), paint);
            canvas.restore();
        }
        // The preview is no longer needed once its box has been copied into resultPre.
        dofPreview.recycle();

        int resultW, resultH;
        resultW = resultPre.getWidth();
        resultH = resultPre.getHeight();
        // Rounds each side up to a multiple of 10, e.g. 437 becomes 440.
        if (resultPre.getWidth() % 10 != 0) {
            resultW = resultPre.getWidth() + 10 - resultPre.getWidth() % 10;
        }
        if (resultPre.getHeight() % 10 != 0) {
            resultH = resultPre.getHeight() + 10 - resultPre.getHeight() % 10;
        }
        //最后把缩放的图和转动角度的图附加到合适角度
        Matrix matrix = new Matrix();
        // Scales uniformly by the chosen factor onto a maxDimen square; anything past the square's
        // edges is cut off.
        matrix.postScale(preScaleW, preScaleW);
        Bitmap crop = Bitmap.createBitmap((int)maxDimen, (int)maxDimen, Bitmap.Config.ARGB_8888);

        Canvas d = new Canvas(crop);
        d.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        d.drawBitmap(resultPre, matrix, null);

        resultPre.recycle();
        //根据角度是否要调整
        if (rotation != 0 && crop != null &&
                !crop.isRecycled()) {
            Matrix m = new Matrix();
            // Turns the square by the given angle; a square keeps its maxDimen size under 90, 180
            // and 270.
            m.postRotate(rotation); // 按 rotation 旋转
            Bitmap bmp2 = Bitmap.createBitmap(crop, 0, 0, crop.getWidth(), crop.getHeight(), m, true);
            crop.recycle();
            crop = bmp2;
        }

        return crop;
    }


    /**
     * 回收ImageView 的Bitmap
     *
     * @param imageView
     */
    public static void recycleImageView(ImageView imageView) {
        if (imageView != null) {
            Drawable sourceDrawable = imageView.getDrawable();
            if (sourceDrawable != null && sourceDrawable instanceof BitmapDrawable) {
                // The view is detached before recycling, so it never draws a recycled bitmap;
                // drawables that are not BitmapDrawables are left alone.
                imageView.setImageDrawable(null);
                BitmapDrawable bitmapDrawable = (BitmapDrawable) sourceDrawable;
                if (bitmapDrawable != null) {
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
        }
    }

    /**
     * 检测BitmapDrawable 是否已经回收：drawable 为 null、没有 Bitmap 或 Bitmap 已回收时返回 true，否则返回 false
     *
     * @param drawable
     * @return
     */
    public static boolean isDrawableRecycled(BitmapDrawable drawable) {
        // Starts true, so only a present, unrecycled bitmap turns the answer to false.
        boolean r = true;
        if (drawable != null) {
            Bitmap bitmap = drawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                r = false;
            }
        }
        return r;
    }

    /**
     * 获取 Bitmap 所占Kb数
     *
     * @param bitmap
     * @param formats
     * @return
     */
    public static float getBitmapSizeKb(Bitmap bitmap, Bitmap.CompressFormat formats) {
        // Measures the compressed output at quality 100, not the in-memory pixel size, e.g. 51,200
        // bytes gives 50.0; null or recycled bitmaps give 0, and a null format defaults to PNG.
        float rsult = 0;
        if (bitmap != null && !bitmap.isRecycled()) {
            if (formats == null) {
                formats =   Bitmap.CompressFormat.PNG;
            }
            ByteArrayOutputStream baops = new ByteArrayOutputStream();
            // This runs a full encode on the calling thread each time the size is asked for.
            bitmap.compress(formats,  100, baops);
            byte[] bb = baops.toByteArray();
            if (bb != null) {
                rsult = bb.length / 1024.0f;
                try {
                    baops.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return rsult;
    }

}
