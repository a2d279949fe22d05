/*
 * Keeps share images on external storage under PocoJane/appdata/missionHall. One is a share icon
 * downloaded from a URL; the others are logos picked per social network from bundled raw
 * resources. storeShareIcon makes sure the folder and an empty shareIcon.png exist, then doStore
 * has Glide fetch the image and write it as PNG; getShareIconBitmap and getShareIconPath later
 * read that same file. For logos, getJaneLogoPath creates the folder and an empty file and returns
 * its path, and doStoreJaneLogo fills a given file with the matching resource. Every public entry
 * point first checks that external storage is mounted.
 */
package com.elnenor.missionhall.utils.interact_gz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnenor.hzbeautycommonlib.ShareValueHZCommon;
import com.elnenor.missionhall.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ShareIconUtil {

    private static final String TAG = ShareIconUtil.class.getSimpleName();
    /**
     * 外部存储分享 加载简播头像路径
     * PocoJane/appdata/missionHall/shareIcon.png
     */
    public static String BASE_PATH_JANE = "PocoJane/appdata/missionHall";
    /**
     * Relative to the external storage root. The store, read and path methods all resolve this
     * same file, so changing either part moves it for all of them.
     */
    public static String JANE_SD_PATH = BASE_PATH_JANE + "/shareIcon.png";

    public static String JANE_LOGO = "jane_logo.png";
    public static String JANE_LOGO_SINAWEIBO = "jane_logo_sinaweibo.png";

    public static String JANE_SHARE_ICON = "shareIcon.png";

    /**
     * 存储 该网络图片 到 外部存储中
     */
    public static void storeShareIcon(final Context context, String url) throws IOException {
        // Returns without doing anything when there is no context, no mounted storage or no URL;
        // the throws clause only covers file creation.
        if (context == null || !isExternalStorageWritable() || TextUtils.isEmpty(url)) return;
        File sdFile = new File(Environment.getExternalStorageDirectory(), BASE_PATH_JANE);
        // Both branches do the same work, but the first runs only once mkdirs has succeeded, so a
        // failed mkdirs skips the download entirely.
        if (!sdFile.exists()) {
            if (sdFile.mkdirs()) {
                File shareIcon = new File(sdFile, JANE_SHARE_ICON);
                //创建空文件
                shareIcon.createNewFile();
                if (shareIcon.exists()) {
                    doStore(context, url, shareIcon);
                }
            }
        } else {
            File shareIcon = new File(sdFile, JANE_SHARE_ICON);
            //创建空文件
            shareIcon.createNewFile();
            if (shareIcon.exists()) {
                doStore(context, url, shareIcon);
            }
        }
    }

    private static void doStore(Context context, String url, File shareIcon) throws FileNotFoundException {
        // The stream is opened now, before Glide's asynchronous load, so every callback that can
        // end the request (ready, failed, cleared) has to close it.
        final FileOutputStream stream = new FileOutputStream(shareIcon.getAbsolutePath());
        Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                try {
                    if (resource != null) {
                        // PNG is lossless, so the quality value 100 does not change the output.
                        resource.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    }
                } finally {
                    closeStream(stream);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                closeStream(stream);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                super.onLoadCleared(placeholder);
                closeStream(stream);
            }
        });
    }

    private static void closeStream(FileOutputStream stream) {
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享头像(SD卡存放) 获取
     */
    public static Bitmap getShareIconBitmap(@NonNull Context context) {
        // Returns null when the context is null, storage is not mounted, the file is missing or it
        // cannot be decoded.
        Bitmap bitmap = null;
        if (context == null || !isExternalStorageWritable()) return bitmap;
        File sdFile = new File(Environment.getExternalStorageDirectory(), JANE_SD_PATH);
        if (sdFile.exists()) {
            bitmap = BitmapFactory.decodeFile(sdFile.getAbsolutePath());
            if (bitmap == null) {
                bitmap = null;
            }
        }
        return bitmap;
    }


    /**
     * 分享头像(SD卡存放) 获取
     */
    public static String getShareIconPath(@NonNull Context context) {
        String path = null;
        if (context == null || !isExternalStorageWritable()) return path;
        File sdFile = new File(Environment.getExternalStorageDirectory(), JANE_SD_PATH);
        if (sdFile.exists()) {
            path = sdFile.getAbsolutePath();
        }
        return path;
    }

    /**
     * 获取简播 的标识 文件路径
     */
    public static String getJaneLogoPath(@NonNull Context mContext, @NonNull ShareValueHZCommon.SocialNetwork socialNetwork) {
        //微博特殊对待
        String path = null;
        if (mContext == null || !isExternalStorageWritable()) return path;
        File sdFile = new File(Environment.getExternalStorageDirectory(), BASE_PATH_JANE);
        if (!sdFile.exists()) {
            if (sdFile.mkdirs()) {
                path = getJaneIconPath(socialNetwork, sdFile);
            }
        } else {
            /**
             * 如果存在直接查找
             */
            path = getJaneIconPath(socialNetwork, sdFile);
        }
        return path;
    }

    /**
     * Weibo gets its own logo file name, and every other network shares jane_logo.png. An
     * IOException from createNewFile yields null.
     */
    private static String getJaneIconPath(@NonNull ShareValueHZCommon.SocialNetwork socialNetwork, File sdFile) {
        try {
            String path = null;
            File file = null;
            if (socialNetwork == ShareValueHZCommon.SocialNetwork.WEIBO) {
                file = new File(sdFile, JANE_LOGO_SINAWEIBO);
            } else {
                file = new File(sdFile, JANE_LOGO);
            }
            if (file != null) {
                //创建空文件
                file.createNewFile();
                if (file.exists()) {
                    path = file.getAbsolutePath();
                }
            }
            return path;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将 logo 标识 额外存放到 sd卡 上去
     */
    public static void doStoreJaneLogo(@NonNull Context mContext, @Nullable File logoFile, @NonNull ShareValueHZCommon.SocialNetwork socialNetwork) {
        // Needs a file that already exists, normally the one whose path came from getJaneLogoPath;
        // otherwise nothing is written.
        if (null == mContext || null == logoFile || !logoFile.exists() || !isExternalStorageWritable())
            return;
        FileOutputStream fos = null;
        InputStream inputStream = null;
        try {
            // Opening the output empties the file, so if decoding below fails, the logo file is
            // left empty.
            fos = new FileOutputStream(logoFile);
            if (socialNetwork == ShareValueHZCommon.SocialNetwork.WEIBO) {
                inputStream = mContext.getResources().openRawResource(R.raw.mh_jane_icon_sinaweibo);
            } else {
                inputStream = mContext.getResources().openRawResource(R.raw.mh_jane_icon_other_new);
            }
            if (null != inputStream) {
                // The raw resource is decoded and then encoded again as PNG, not copied byte for
                // byte.
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                if (null != bitmap) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * MEDIA_MOUNTED means mounted with read and write access, so a read-only mount counts as not
     * writable.
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }
}
