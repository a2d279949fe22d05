package com.velrivex.common.friendpage.photoview;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import com.velrivex.utils.Utils;

import java.io.File;

/**
 * Run on a thread of its own: fetches the picture at url (through Glide's cache) and copies it
 * to savePath, then tells the callback a() when it is saved or b() when it is not.
 */
public class SaveImageService implements Runnable {
    public interface ImageDownLoadCallBack {
        /** Saved. */
        void a();

        /** Not saved. */
        void b();
    }

    private final Context context;
    private final String url;
    private final String savePath;
    private final ImageDownLoadCallBack callBack;

    public SaveImageService(Context context, String url, String savePath, ImageDownLoadCallBack callBack) {
        this.context = context;
        this.url = url;
        this.savePath = savePath;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        boolean saved = false;
        try {
            File src = Glide.with(context).load(url).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
            saved = src != null && Utils.copyFile(src.getAbsolutePath(), savePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callBack != null) {
            if (saved) callBack.a();
            else callBack.b();
        }
    }
}
