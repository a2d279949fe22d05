package com.garnefen.cn.circlesdk;

import BaseDataType.CircleMultiInfo;

import android.content.Context;
import android.content.Intent;

/**
 * Share entry point; share() returns false when a precondition fails before the target app is
 * launched.
 */
public interface ICIRCLEAPI {

    /**
     * 设置appname
     * @param appName
     */
    public void setAppName(int appName);

    /**
     * 设置分享数据
     * @param shareInfo
     */

	void setShareInfo(CircleMultiInfo shareInfo);

    /**
     * 处理分享后返回结果
     * @param result
     * @param context
     */
    public void handleResult(Intent result, Context context);

    /**
     * 开始分享
     */
    public boolean share();

    /**
     * 返回当前包名
     * @return
     */
    public String getPackageName();
}
