/*
 * Shows a picture in a zoomable PhotoView and, on confirm, saves exactly what the view currently
 * displays as a JPEG, then returns its path. The picture path comes from the "imgPath" string
 * inside the "data" bundle extra and is decoded downsampled to limit memory. cropAndSave() renders
 * the view into a bitmap of the view's size, writes it through saveBitmap() and finishes with the
 * path in the "imgPath" result extra. Every save overwrites the same fixed file.
 */
package com.elnenor.janelogin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.bm.library.PhotoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

//功能效果：使用PhotoView来显示照片，然后可以拖动、放大，最后点击裁剪，就会裁剪出PhotoView区域内的图
public class JanePhotoCropActivity extends LoginBaseActivity implements View.OnClickListener{

    private ImageView backButton;
    private PhotoView photoView;
    private ImageView okButton;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_jane_photo_crop);
        backButton = (ImageView) findViewById(R.id.iv_back_crop_login_jane);
        photoView = (PhotoView) findViewById(R.id.pv_crop_area_login_jane);
        photoView.enable();
        photoView.setMaxScale(8.0f);
        okButton = (ImageView) findViewById(R.id.iv_ok_crop_login_jane);
    }

    @Override
    protected void initData() {
        // The starting intent must carry a bundle under "data"; without it this line throws.
        Bundle dataBundle = getIntent().getBundleExtra("data");
        String imgPath = dataBundle.getString("imgPath");
        // decodeFile returns null when the file cannot be read or decoded, which leaves the view
        // empty.
        Bitmap bitmap = loadBitmap(imgPath);
        photoView.setImageBitmap(bitmap);

    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back_crop_login_jane) {
            finish();
        } else if (id == R.id.iv_ok_crop_login_jane) {
            cropAndSave();
        }
    }

    //裁剪图片并保存
    private void cropAndSave() {
        //裁剪出图片,创建一个切图的图，宽高和photoview一样就是在photoview框框里的才会画进来
        Bitmap bitmap = Bitmap.createBitmap(photoView.getWidth(), photoView.getHeight(), Bitmap.Config.ARGB_8888);
        //新建一个画布，显示在上面的位图
        Canvas canvas = new Canvas(bitmap);
        //显示的时候会节选
        photoView.draw(canvas);
        //把位图保存，拿到路径路径
        String path = saveBitmap(bitmap);
        //销毁位图，释放资源
        bitmap.recycle();
        Intent executeIntent = new Intent();
        executeIntent.putExtra("imgPath",path);
        // saveBitmap returns null when the write fails, and that becomes RESULT_CANCELED with a
        // null path extra.
        this.setResult(path != null ? RESULT_OK : RESULT_CANCELED,executeIntent);
        finish();
    }

    //把位图保存，拿到路径路径
    private String saveBitmap(Bitmap bitmap){
        if(bitmap == null){
            throw new IllegalStateException("参数bitmap为null！");
        }
        //把位图保存到的路径
        File filePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/jane/headtemp");
        File imgFile = new File(filePath,"head_icon.jpg");
        // The mkdirs result is unchecked; if the directory still does not exist, opening the
        // stream throws and the method returns null.
        if(!filePath.exists()){
            //创建多个目录
            filePath.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imgFile);
            //把位图压缩到输出流里，质量是100，然后jpg格式
            bitmap.compress(Bitmap.CompressFormat.JPEG,100,fos);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }finally {
            // Runs after both the success path and the failure return, so the stream is closed
            // either way.
            if(fos != null){
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return imgFile.getAbsolutePath();
    }

    //加载位图，压缩大图
    private Bitmap loadBitmap(String imgPath){
        //先测量图片，拿到宽高
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        //测量宽高，加载进内存的不是bitmap，而是options
        BitmapFactory.decodeFile(imgPath,options);
        //宽高计算出一个压缩值,压缩到多少宽才不会oom
        int size = calculateSampleSize(options,480,800);
        //再次加载
        options.inSampleSize = size;
        // The second pass decodes the pixels, shrunk by inSampleSize in each dimension.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imgPath,options);
    }

    //宽高计算出一个压缩值,压缩到多少宽才不会oom
    private int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        final int width = options.outWidth;
        final int height = options.outHeight;
        if (width > reqWidth || height > reqHeight) {
            //缩放整数倍
            //高除以新高，宽除以新宽，取较小的一个
            int heightB = Math.round((float)height / (float)reqHeight);
            int widthB = Math.round((float) width / (float) reqWidth);
            // Example: a 3000x4000 image against 480x800 gives round(4000/800)=5 and
            // round(3000/480)=6; the smaller, 5, is used, decoding to about 600x800. A wide
            // 600x300 image gives 0 and 1, and BitmapFactory treats a sample size of 0 as 1.
            inSampleSize = heightB < widthB ? heightB : widthB;
        }
        return inSampleSize;
    }
}
