/*
 * Static helpers that turn text into a QR code bitmap with an optional logo pasted over its
 * centre, read text back out of a bitmap, and write bitmaps to storage as PNG. Encoding goes from
 * encode2 through scaleLogo to ZXing's MultiFormatWriter, then a per-pixel pass builds an ARGB
 * array. Decoding goes from decode2 to decodeRecursive, which after each failed try binarizes a
 * saved copy of the first image with binarize at a stricter threshold and tries again. The static
 * noLogo flag is shared by all callers and rewritten on each encode2 call. saveBitmap hands its
 * PNG bytes to writeFile, while saveBitmapToFile writes its own stream to a full file path.
 */
package cn.garmevio.qrcodepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class QRUtils {
    //生成的二维码初始尺寸
    private static final int QR_SIZE = 400;

    private static final int BLACK_COLOR = 0xff000000;
    private static final int WHITE_COLOR = 0xffffffff;

    //logo边长半径
    private static int logoRadius = 50;
    private static boolean noLogo = false;
    /**
     * Side length that scaleLogo treats as already scaled: 50 * 2 = 100 pixels.
     */
    public static int logoSize = logoRadius * 2;

    /**
     * 生成一个带logo的二维码
     */
    public static Bitmap encode2(String content, Bitmap logo) throws WriterException {
        //如果logo为空，则不绘制logo
        if(logo != null && !logo.isRecycled()){
            noLogo = false;
            //调整logo边长
            logo = scaleLogo(logo,logoRadius);
        }else{
            // A recycled logo is handled like a missing one, since its pixels can no longer be
            // read.
            noLogo = true;
        }

        //  配置参数
        Map<EncodeHintType, Object> hints = new Hashtable<>();
        // Level H keeps the most redundancy, so the code can still be read with its centre covered
        // by the logo.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);//容错率
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // Quiet zone of one module instead of ZXing's default of four.
        hints.put(EncodeHintType.MARGIN, 1);//边框间距
        //生成二维码，这里也可以控制二维码的大小
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        BitMatrix matrix = multiFormatWriter.encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);

        // Taken from the matrix, which can be larger than QR_SIZE when the content needs more
        // modules.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        //logo开始、结束绘制X坐标
        int startX = (width / 2) - logoRadius;
        // The logo window is centred: for a 400 matrix and radius 50, startX = 150 and endX = 250,
        // and the same holds for Y.
        int endX = (width/2) +logoRadius;
        //logo开始、结束绘制Y坐标
        int startY = (height/2) - logoRadius;
        int endY = (height/2)+logoRadius;
        int[] pixels = new int[width * height];
        //通过输入的logo,来修改二维码,二维码的位置中心位置往外延resize定义的logo屏幕边长除2的正方形范围内，进行修改
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Bounds are strict, so only x and y from 151 to 249 fall inside: a 99 by 99
                // square, and logo row and column 0 are never drawn.
                if ((x > startX && x < endX) && (y > startY && y < endY)) {
                    // Without a logo the window is drawn exactly like the rest of the code.
                    if(noLogo){
                        //无logo，按二维码绘制
                        if (matrix.get(x, y)) {
                            pixels[y * width + x] = BLACK_COLOR;
                        } else {
                            pixels[y * width + x] = WHITE_COLOR;
                        }
                    }else{
                        //logo绘制范围
                        int pixel = logo.getPixel(x - startX,y - startY);
                        // With isTransparent returning false, the else branch runs for each window
                        // pixel and the logo colour replaces the module.
                        if (isTransparent(pixel)) {
                            if (matrix.get(x, y)) {
                                pixels[y * width + x] = BLACK_COLOR;
                            } else {
                                pixels[y * width + x] = WHITE_COLOR;
                            }
                        } else {
                            pixels[y * width + x] = pixel;
                        }
                    }
                } else {
                    //二维码绘制区域
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = BLACK_COLOR;
                    } else {
                        pixels[y * width + x] = WHITE_COLOR;
                    }
                }
            }
        }
        //将像素数据转换位图。
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals width, so pixels is read row by row as y * width + x, matching how the
        // loop filled it.
        newBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return newBitmap;
    }

    //判断颜色像素是否是透明色，目前始终视为不透明
    private static boolean isTransparent(int pixel) {
        return false;
    }

    /**
     * 调整logo
     * @param logoSrc 待调整logo
     * @param radius 定义logo边长
     */
    public static Bitmap scaleLogo(Bitmap logoSrc,int radius){
        int logoSrcWitdh = logoSrc.getWidth();
        int logoSrcHeight = logoSrc.getHeight();
        // Scaling is skipped only when the logo is already logoSize square; otherwise each axis is
        // scaled on its own, so a 200x100 logo gets kw = 0.5 and kh = 1.0 and becomes 100x100
        // without keeping its aspect ratio.
        if (logoSrcWitdh != logoSize || logoSrcHeight != logoSize) {
            Matrix matrix = new Matrix();
            float kw = (radius * 2) / (float) logoSrcWitdh;
            float kh = (radius * 2) / (float) logoSrcHeight;
            matrix.setScale(kw, kh);
            return Bitmap.createBitmap(logoSrc, 0, 0, logoSrcWitdh, logoSrcHeight, matrix, true);
        }
        return logoSrc;
    }

    //识别二维码
    public static String decode2(Context context,Bitmap picture) {
        String temp = null;
        if(context != null && picture != null && !picture.isRecycled()){
            // One pixel buffer sized for the picture is reused on every retry; binarize keeps
            // width and height, so it always fits. Five tries are allowed, and null is returned
            // when the context or picture is missing or recycled.
            temp = decodeRecursive(context, picture, new int[picture.getWidth() * picture.getHeight()], 5, null, 0);
        }
        return temp;
    }
    /**
     * 迭代进行二维码的识别
     * @param context 上下文环境
     * @param picture 带识别图片
     * @param pixels 像素
     * @param noTried 迭代识别次数，建议传入5；
     * @param lastTry 上一次失败的图片,第一次传入null
     * @param processtime 当前last参数已经经历过的处理次数，递归调用该参数必须要递增,初始参数传0
     */
    public static String decodeRecursive(Context context,Bitmap picture,int[] pixels,int noTried ,Bitmap lastTry,int processtime){
        String text = null;
        // Recursion ends when noTried reaches 0: with 5 passed in, there is one try on the picture
        // and up to four on binarized copies made with times 1 to 4.
        if(picture != null && !picture.isRecycled() && noTried > 0){
            //表示剩余识别次数
            noTried --;
            // 获得图片的宽高
            int width = picture.getWidth();
            int height = picture.getHeight();
            // 保存图片中的RGB数据
            picture.getPixels(pixels, 0, width, 0, 0, width, height);
            // pixels must hold at least width * height ints.
            RGBLuminanceSource rgbLuminanceSource = new RGBLuminanceSource(picture.getWidth(),picture.getHeight(),pixels);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(rgbLuminanceSource));

            Result result;
            try {
                Map<DecodeHintType,String> hints = new HashMap<DecodeHintType, String>();
                hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
                MultiFormatReader reader = new MultiFormatReader();
                // Only NotFoundException is caught; a decoded result ends the recursion with its
                // text.
                result = reader.decode(binaryBitmap, hints);// 开始解析
            }catch (NotFoundException e){
                e.printStackTrace();
                // 识别失败，二值化后再次尝试
                if(lastTry == null){
                    // The first failing image is copied once and kept for all later tries, so each
                    // binarize pass starts from the original colours rather than from the last
                    // black-and-white result. The copy is made before picture is recycled below.
                    lastTry = picture.copy(Bitmap.Config.ARGB_8888,true);
                }

                if(picture != null && !picture.isRecycled()){
                    // The current image is released before recursing; on the first failure this
                    // recycles the caller's bitmap.
                    picture.recycle();
                }
                // processtime goes up by one each round, so binarize uses thresholds 230, 205, 180
                // and 155 for processtime 1 to 4.
                return decodeRecursive(context,QRUtils.binarize(lastTry,++processtime),pixels,noTried,lastTry,processtime);
            }

            if (result != null){
                text = result.getText();
            }
        }
        //识别结束，回收图片
        if(lastTry != null && !lastTry.isRecycled()){
            // Both the saved copy and the picture are recycled on every exit, including after
            // success, so the caller must not use the passed bitmap afterwards.
            lastTry.recycle();
        }
        if(picture != null && !picture.isRecycled()){
            picture.recycle();
        }
        return text;
    }

    /**
     * 将给定得到bitmap进行二值化处理
     * @param bitmap 待处理bitmap
     * @param times 处理系数,！=0；
     * @return 二值化处理后得到的bitmap
     */
    public static Bitmap binarize(Bitmap bitmap,int times){
        // For a missing or recycled bitmap this returns null; decodeRecursive then passes null
        // down and the next call returns null.
        if (bitmap == null || bitmap.isRecycled()){
            return null;
        }

        Bitmap bmp = null;
            //获得图片的宽高
        int width = bitmap.getWidth();
        // The output is RGB_565 and holds only pure black and white points, drawn one drawPoint
        // per pixel.
        int height = bitmap.getHeight();
        //创建一张灰度图片
        bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        //装载灰度化图片
        Canvas canvas = new Canvas(bmp);
        //定义两只画笔
        Paint paintWhite = new Paint();
        paintWhite.setARGB(0xff, 0xff, 0xff, 0xff);
        Paint paintBlack = new Paint();
        paintBlack.setARGB(0xff, 0x00, 0x00, 0x00);

            //开始灰度化
        for (int h = 0; h < bitmap.getHeight(); h++) {
            for (int w = 0; w < bitmap.getWidth();w++) {
                // 获取一个像素
                int col = bitmap.getPixel(w, h);

                //得到RGB数据
                int red = (col & 0x00FF0000) >> 16;
                int green = (col & 0x0000FF00) >> 8;
                int blue = col & 0x000000FF;

                // 按照某公式转换灰度化
                int gray = (int) (blue * 0.11F + (red * 0.3F + green * 0.59F));

                //进一步合成的灰度化像素
                col =  0xFF000000 | (gray << 16) | (gray << 8) | gray;

                // 根据阈值进行二值化
                int grayLine = 255 - times * 25;
                // gray is written to all three channels, so this test is simply gray < grayLine,
                // with alpha ignored. A pixel with gray 190 is black for times 1 (230) and 2 (205)
                // but white for times 3 (180). times 0 leaves only gray 255 white, and times 11 or
                // more gives a negative line, so everything turns white.
                if (((col & 0x00FF0000) >> 16) < grayLine
                        && ((col & 0x0000FF00) >> 8) < grayLine
                        && (col & 0x000000FF) < (grayLine)) {
                    canvas.drawPoint(w, h, paintBlack);
                } else {
                    canvas.drawPoint(w, h, paintWhite);
                }	
            }
        }
    return bmp;
    }

    /*
     * 将bitmap对象转换成byte[]，并保存到指定路径
     * 格式为png,文件名为图片的创建时间
     * @param  path  默认为sd卡指定路径，传入参数实现保存的路径
     * @return       返回true表示保存成功，否则失败
	 */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        if (path == null) {
            // The default directory is the external storage root. fileName is appended directly,
            // so a given path must end with a separator.
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

        // The name is the current time in milliseconds, so two saves in the same millisecond
        // replace each other through writeFile's delete.
        String fileName = new Date().getTime() + ".png";

        return writeFile(baos.toByteArray(), path, fileName);
    }

    /*
    * 将byte[]写入到文件
    * 若指定文件夹不存在则自动创建
    * @param  data      待写入的数据
    * @param  savePath  文件保存的路径
    * @param  fileName  文件名称
    * @return              返回true表示保存成功，否则失败
    */
    public static boolean writeFile(byte[] data, String savePath, String fileName) {
        boolean isSuccess = false;
        // 开启流
        FileOutputStream os = null;
        try {
            // 检查目录，不存在则新建
            File dir = new File(savePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // 检查文件，存在则删除
            File target = new File(savePath + fileName);
            if (target.exists()) {
                // The existing file is deleted first so the new data replaces it entirely.
                target.delete();
            }

            os = new FileOutputStream(target);
            os.write(data);
            //清理流缓存
            os.flush();
            isSuccess = true;
        } catch (Exception e) {
            // Any failure while making the directory or writing gives false; a failure only in
            // close is printed and leaves true.
            isSuccess = false;
        } finally {
            // 保证流关闭
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return isSuccess;
    }

  /*
   * 将bitmap对象以png格式写入到指定路径
   * @param  path 默认为sd卡指定路径，传入参数实现保存的路径
   */
   public static void saveBitmapToFile(String path, Bitmap bitmap){
       if (path == null) {
           // Here path is a full file path, not a directory; the default already includes a
           // millisecond .png name.
           path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + new Date().getTime() + ".png";
       }
       ByteArrayOutputStream outstr = new ByteArrayOutputStream();
       // Drawing onto an ARGB_8888 bitmap first means the PNG is encoded from that copy, whatever
       // config the source has.
       Bitmap tmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
       Canvas canvas = new Canvas(tmp);
       canvas.drawBitmap(bitmap,0,0,null);
       tmp.compress(Bitmap.CompressFormat.PNG,100,outstr);
       byte[] data = outstr.toByteArray();
       ByteArrayInputStream bais = new ByteArrayInputStream(data);
       String fileName = "" + new Date().getTime();
       FileOutputStream fileOut = null;

       try {
           // On a fresh install PocoJane/appdata does not exist yet: the folder is made first.
           new File(path).getParentFile().mkdirs();
           fileOut = new FileOutputStream(path);
           //缓冲区
           byte[] buffer = new byte[1024];
           int len;

           // The PNG bytes are copied to the file in 1024-byte chunks until read returns -1.
           while((len = bais.read(buffer)) > 0 ){
               fileOut.write(buffer,0,len);
           }
           bais.close();
           fileOut.close();
           // tmp is recycled only when the write completes. Errors are printed and not reported to
           // the caller.
           tmp.recycle();
       } catch (FileNotFoundException e) {
           e.printStackTrace();
       } catch (IOException e) {
           e.printStackTrace();
       } finally {
           if (fileOut != null) {
               try {
                   // Closing again after the try's own close does no harm; this covers exits
                   // through an exception.
                   fileOut.close();
               } catch (IOException e) {
                   e.printStackTrace();
               }
           }
       }

   }
}
