/*
 * For WeChat and then Weibo, looks up a logo path through ShareIconUtil and hands a non-empty
 * path's file back to ShareIconUtil to store, on a background thread.
 */
package com.elnenor.missionhall.info;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elnenor.hzbeautycommonlib.ShareValueHZCommon;
import com.elnenor.missionhall.utils.interact_gz.ShareIconUtil;

import java.io.File;

public class InfoInitStoreUtils {

    /**
     * Returns at once on a null context despite the annotation; otherwise it starts the thread and
     * returns without waiting.
     */
    public static void cacheJaneLogos(@NonNull final Context context){
        if (context == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String janeLogoPathWechat = ShareIconUtil.getJaneLogoPath(context, ShareValueHZCommon.SocialNetwork.WECHAT);
                if (!TextUtils.isEmpty(janeLogoPathWechat)) ShareIconUtil.doStoreJaneLogo(context, new File(janeLogoPathWechat), ShareValueHZCommon.SocialNetwork.WECHAT);
                String janeLogoPathWEIBO = ShareIconUtil.getJaneLogoPath(context, ShareValueHZCommon.SocialNetwork.WEIBO);
                if (!TextUtils.isEmpty(janeLogoPathWEIBO)) ShareIconUtil.doStoreJaneLogo(context, new File(janeLogoPathWEIBO), ShareValueHZCommon.SocialNetwork.WEIBO);
            }
        }).start();
    }
}
