/*
 * Loads square thumbnails for gallery images into ImageViews using a fixed pool of 25 worker
 * threads and an in-memory cache keyed by image path. displayThumb records which info each view is
 * currently bound to, shows a cached bitmap at once, or hands the work to BuilderThread.
 * BuilderThread tries ImageStore's thumbnail, then a thumbnail saved earlier on external storage,
 * then decodes the full image, rotates it by its EXIF tag and crops it to 150 pixels, saving the
 * result for later runs. ViewDisplayer posts the bitmap on the UI thread only if the view is still
 * bound to the same info.
 */
package com.velrivex.common.chatpage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.widget.ImageView;

import com.velrivex.common.photopicker.ImageStore;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Constant;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThumbBuilder {
    private MemoryCache memoryCache = new MemoryCache();
    /**
     * Maps each image to the view that should show it; weak keys let entries go once an info
     * object is no longer referenced, and the synchronized wrapper lets workers read it while the
     * UI thread updates it.
     */
    private Map<ImageStore.ImageInfo, ImageView> viewMap = Collections.synchronizedMap(new WeakHashMap<ImageStore.ImageInfo, ImageView>());
    private ExecutorService executor;

    public ThumbBuilder(Context context) {
        executor = Executors.newFixedThreadPool(25);
    }

    /**
     * Any older entry for this view is removed first, so a reused view is bound only to the latest
     * info and a slower load for its previous image is dropped by ViewDisplayer.
     */
    public void displayThumb(ImageStore.ImageInfo info, ImageView iv) {
        if (viewMap.containsKey(info)) {
            viewMap.remove(info);
        }
        viewMap.values().removeAll(Collections.singleton(iv));
        viewMap.put(info, iv);

        Bitmap bmp = memoryCache.getBitmap(info.path);
        if (bmp != null) {
            iv.setImageBitmap(bmp);
        } else {
            executor.submit(new BuilderThread(info, iv));
        }
    }

    /**
     * Rotates about the centre into a new bitmap and recycles the input, so callers must use only
     * the returned bitmap; with a rotation of 0 or a null bitmap the input is returned unchanged.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
        if (rotation != 0 && bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmap = bmp;
        }
        return bitmap;
    }

    /**
     * Only the 90, 180 and 270 degree orientation tags map to a rotation; flips, transposes, a
     * missing tag or an unreadable file all give 0.
     */
    public static int getExifRotation(String imgPath) {
        int degree = 0;
        ExifInterface exif;
        try {
            exif = new ExifInterface(imgPath);
        } catch (IOException e) {
            e.printStackTrace();
            exif = null;
        }
        if (exif != null) {
            // Getting the tag from the image
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // We only recognize a subset of orientation tag values
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        }
        return degree;
    }

    /**
     * Only the exact extensions "PNG" and "png" give PNG; any other, including "Png", is written
     * as JPEG.
     */
    private Bitmap.CompressFormat getCompressFormat(String ext) {
        return (ext.equals("PNG") || ext.equals("png"))
                ? Bitmap.CompressFormat.PNG
                : Bitmap.CompressFormat.JPEG;
    }

    /**
     * The thumbnail is named after the source file's name alone, so two sources with the same file
     * name in different folders share one thumbnail file; quality 100 applies to JPEG output.
     */
    private void saveThumb(String path, Bitmap thumb) {
        String ext = path.substring(path.lastIndexOf(".") + 1, path.length());
        String file = path.substring(path.lastIndexOf("/") + 1, path.length());
        String thumbPath = Utils.getExternalStoragePath() + Constant.thumbsDir;
        File dir = new File(thumbPath);
        // mkdir creates only the last directory level, so the parent path must already exist for
        // the write below to succeed.
        if (!dir.exists()) {
            dir.mkdir();
        }
        String filePath = thumbPath + File.separator + file;
        FileOutputStream fos = null;
        try {
            boolean hasTransparent = ext.equals("png");
            fos = new FileOutputStream(new File(filePath));
            thumb.compress(getCompressFormat(ext), 100, fos);
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    private class ViewDisplayer implements Runnable {
        ImageStore.ImageInfo info;
        Bitmap bitmap;
        ImageView view;

        public ViewDisplayer(ImageStore.ImageInfo info, Bitmap bitmap, ImageView view) {
            this.info = info;
            this.bitmap = bitmap;
            this.view = view;
        }

        @Override
        public void run() {
            // Compares references: the bitmap is shown only if the view is still the one bound to
            // this info.
            if (viewMap.get(info) == view) {
                view.setImageBitmap(bitmap);
            }
        }
    }

    private class BuilderThread implements Runnable {
        ImageStore.ImageInfo info;
        ImageView view;

        public BuilderThread(ImageStore.ImageInfo info, ImageView view) {
            this.info = info;
            this.view = view;
        }

        @Override
        public void run() {
            int THUMB_SIZE = 150;
            // ImageStore.loadThumbnail is tried first; the disk copy and full decode below run
            // only when it returns null.
            Bitmap thumb = ImageStore.loadThumbnail(view.getContext(), info);
            if (thumb != null) {
                memoryCache.putBitmap(info.path, thumb);
                ViewDisplayer viewDisplayer = new ViewDisplayer(info, thumb, view);
                // The view's context is cast to Activity to reach runOnUiThread, so views given to
                // displayThumb must belong to an Activity.
                Activity activity = (Activity) view.getContext();
                activity.runOnUiThread(viewDisplayer);
            } else {
                String file = info.path.substring(info.path.lastIndexOf("/") + 1, info.path.length());
                // Same path that saveThumb writes, so a thumbnail saved by an earlier run is found
                // here.
                String thumbPath = Utils.getExternalStoragePath() + Constant.thumbsDir + File.separator + file;
                File savedFile = new File(thumbPath);
                if (savedFile != null && savedFile.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(savedFile.getPath());
                    if (bitmap != null) {
                        memoryCache.putBitmap(info.path, bitmap);
                        ViewDisplayer viewDisplayer = new ViewDisplayer(info, bitmap, view);
                        Activity activity = (Activity) view.getContext();
                        activity.runOnUiThread(viewDisplayer);
                        return;
                    }
                    // A saved file that fails to decode falls through, so a new thumbnail is
                    // generated.
                }
                Bitmap bmp = BitmapFactory.decodeFile(info.path);
                int degree = getExifRotation(info.path);
                bmp = rotateBitmap(bmp, degree);
                // extractThumbnail scales and centre-crops to 150 by 150, after the EXIF rotation
                // so the thumbnail keeps the photo's upright orientation.
                thumb = ThumbnailUtils.extractThumbnail(bmp, THUMB_SIZE, THUMB_SIZE);
                if (thumb != null) {
                    memoryCache.putBitmap(info.path, thumb);
                    ViewDisplayer viewDisplayer = new ViewDisplayer(info, thumb, view);
                    Activity activity = (Activity) view.getContext();
                    activity.runOnUiThread(viewDisplayer);
                    // Saved after posting to the UI thread, so the view can update while the file
                    // is written.
                    saveThumb(info.path, thumb);
                }
            }
        }
    }
}
