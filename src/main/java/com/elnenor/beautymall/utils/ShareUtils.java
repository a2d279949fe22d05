/*
 * Wraps share details in a ShareValueHZCommon marked as BeautyMall and hands it to the share
 * listener registered on the JaneLoginCall singleton.
 */
package com.elnenor.beautymall.utils;

import android.content.Context;

import com.elnenor.hzbeautycommonlib.ShareValueHZCommon;
import com.elnenor.janelogin.JaneLoginCall;

public class ShareUtils {
    //title : 分享链接显示的标题
    //content : 分享的内容
    //destUrl: 点击后打开的链接
    //imgUrl : 分享图标链接
    public static void shareContent(Context context, ShareValueHZCommon.SocialNetwork whichWay, String title, String content, String destUrl, String imgUrl) {
        // Any null argument drops the share silently, while empty strings still pass.
        if (title != null && content != null && destUrl != null && imgUrl != null) {
            ShareValueHZCommon shareValueCommonHZ = new ShareValueHZCommon(
                    title, content, destUrl, imgUrl, whichWay,
                    ShareValueHZCommon.HZSDKDistinguish.BeautyMall
            );

            // With no listener registered, nothing is shared.
            if (JaneLoginCall.getInstance().getOnShareListenter_janeLogin() != null) {
                JaneLoginCall.getInstance().getOnShareListenter_janeLogin().onShare(context, shareValueCommonHZ);
            }
        }
    }

}
