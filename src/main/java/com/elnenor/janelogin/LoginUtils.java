/*
 * Holds static helpers for the login screens: phone number checking, building a signed request
 * body, blurred screenshots for dialog backgrounds, a click throttle, a centred dialog, recursive
 * deletion of a folder and analytics events. Tracking calls reach no analytics library from here;
 * they post JaneLoginTjEvent objects on the default EventBus for a subscriber to handle. The click
 * throttle keeps one static timestamp, so all callers in the process share one window.
 */
package com.elnenor.janelogin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elnenor.hzbeautycommonlib.Statistics.JaneLogin.JaneLoginTjEvent;
import com.commit451.nativestackblur.NativeStackBlur;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具方法类
 */
public class LoginUtils {

    /**
     * 1.手机号验证
     */
    public static boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        // Eleven digits in total, a 1 followed by 3 to 9: "13800000000" passes, while
        // "12800000000" and 10-digit strings fail, since matches needs the whole string to fit.
        String regex = "[1][3-9]\\d{9}";
        return phone.matches(regex);
    }

    /**
     * 2.生成签名接口
     */
    public static String buildSignedRequest(Context context, boolean isEncrypt, JSONObject object) {
        JSONObject req = new JSONObject();
        try {
            // A null payload is signed and sent as an empty JSON object.
            if (object == null) {
                object = new JSONObject();
            }

            // The signature covers the payload's toString output with fixed text around it, so the
            // payload sent must serialize the same way for the signature to match.
            String md5 = CommonUtils.digest("MD5", "poco_" + object.toString() + "_app");
            // Drops the first 5 and last 8 characters of the digest string; a 32-character digest
            // leaves 19.
            String signCode = md5.substring(5, md5.length() - 8);
            req.put("version", getVersionName(context));
            req.put("os_type", "android");
            // Creation time in milliseconds since the epoch.
            req.put("ctime", System.currentTimeMillis());
            req.put("app_name", "jianpin_app_android");
            if (isEncrypt) {
                req.put("is_enc", 1);
            } else {
                req.put("is_enc", 0);
            }
            req.put("sign_code", signCode);
            req.put("param", object);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return req.toString();
    }

    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pinfo.versionName;
            // A missing version name is also turned into "", so this method returns "" rather than
            // null.
            if (TextUtils.isEmpty(versionName)) {
                versionName = "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    /**
     * 3.获取当前模糊化背景
     */
    public static Bitmap captureBlurredBackground(Context context) {
        // 获取当前Activity的根布局
        View decorView = ((Activity) context).getWindow().getDecorView();
        // 获取宽高生成根布局的Bitmap变量，准备进行模糊处理
        Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
        // 根布局写入到bitmap中
        Canvas canvas = new Canvas(bitmap);
        decorView.draw(canvas);
        // 对bitmap进行模糊处理
        Bitmap blurBitmap = NativeStackBlur.process(bitmap, 200);
        // 获得屏幕宽高
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // 缩放为屏幕宽高的20分之一
        return ImageUtils.scaleBitmap(blurBitmap, width / 20, height / 20, true);
    }

    /**
     * 4.防多点触发
     */
    // 最小间隔时间1000毫秒
    private static final int THROTTLE_INTERVAL_MS = 1000;
    // 记录最后一次触发按钮时间
    private static long lastClickTime = 0;

    // 是否允许点击
    public static boolean isClickAllowed() {
        long now = System.currentTimeMillis();
        // Example: an allowed click at 5000 ms; a click at 5600 is refused and leaves
        // lastClickTime at 5000, so a click at 6000 is allowed again.
        if (now - lastClickTime < THROTTLE_INTERVAL_MS) {// 触发间隔时间过短则阻止继续执行
            return false;
        } else {// 否则更改记录的触碰时间为此次点击的时间
            lastClickTime = now;
            return true;
        }
    }

    /**
     * 5.封装弹窗
     */
    public static Dialog showCustomDialog(Context context, View view) {
        Dialog dialog = new Dialog(context, R.style.dialog_custom);
        // 获取弹窗的Window
        Window window = dialog.getWindow();
        // 设置居中
        window.setGravity(Gravity.CENTER);
        // 设置边距
        int padding = (int) context.getResources().getDimension(R.dimen.x70);
        // The x70 dimension is used as left and right padding, so the full-width dialog keeps that
        // inset on each side.
        window.getDecorView().setPadding(padding, 0, padding, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        // 设置宽度为充满父窗体
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // 设置高度为自适应
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        dialog.setContentView(view);
        // The dialog is already showing when it is returned; the caller owns dismissing it.
        dialog.show();
        return dialog;
    }

    /**
     * 6.删除文件夹及文件
     */
    public static void deleteRecursively(File file) {
        // 判空，不存在则返回
        if (file == null || !file.exists()) {
            return;
        }
        // 文件夹
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isFile()) {
                        // 删除文件
                        f.delete();
                    } else if (f.isDirectory()) {
                        // 递归删除
                        deleteRecursively(f);
                    }
                }
            }
            // Contents go first because File.delete does not remove a directory that still has
            // entries.
            file.delete();
        }
    }

    /**
     * 7.埋点数据追踪工具方法
     *
     * @param screenName 屏幕名称
     */
    public static void trackScreenView(String screenName) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("$screen_name", screenName);
        // Screen views and clicks both go through sendTrackEvent with fixed event names and a
        // single property.
        sendTrackEvent("$AppViewScreen", properties);
    }

    /**
     * 8.元素点击数据追踪
     *
     * @param elementId 元素ID
     */
    public static void trackElementClick(String elementId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("$element_id", elementId);
        sendTrackEvent("$AppClick", properties);
    }

    /**
     * 追踪事件
     *
     * @param eventName  事件名
     * @param properties 事件属性集合
     */
    public static void trackEvent(String eventName, @Nullable Map<String, Object> properties) {
        sendTrackEvent(eventName, properties);
    }

    /**
     * 数据追踪工具方法
     *
     * @param eventName   事件类型字符串
     * @param propertyMap 事件属性集合，可为null
     */
    private static void sendTrackEvent(String eventName, @Nullable Map<String, Object> propertyMap) {
        JSONObject properties = null;
        try {
            if (propertyMap != null) {
                properties = new JSONObject();
                // If a put fails partway, the exception is printed and the partly filled object is
                // still posted.
                for (String key : propertyMap.keySet()) {
                    properties.put(key, propertyMap.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JaneLoginTjEvent event = new JaneLoginTjEvent(144);
        // 设置事件名称
        event.distinct_id = eventName;
        // 设置属性集合（为null表示不追加任何属性）
        event.properties = properties;
        EventBus.getDefault().post(event);
    }

    /**
     * 设置账号id
     *
     * @param userId 账号id
     */
    public static void trackLoginId(String userId) {
        JaneLoginTjEvent event = new JaneLoginTjEvent(144);
        event.distinct_id = userId;
        // The sersonAction marker tells this event apart from the ones built by sendTrackEvent,
        // which leave it unset.
        event.sersonAction = JaneLoginTjEvent.SersonAction.LOGIN_ID;
        EventBus.getDefault().post(event);
    }
}
