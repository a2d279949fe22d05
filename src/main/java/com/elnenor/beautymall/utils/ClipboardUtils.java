/*
 * Checks phone-number strings against a regex and copies text to the system clipboard, confirming
 * each copy with a toast through ToastUtils2.
 */
package com.elnenor.beautymall.utils;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClipboardUtils {

    /**
     * 校验输入的手机号
     * @param strPhone 输入的手机号字符串
     * @param context 上下文
     * @return true：手机号合法；false：手机号不合法或为空
     */
    public static boolean isValidPhone(String strPhone, Context context) {
        if (TextUtils.isEmpty(strPhone)) {
            return false;
        } else {
            // Accepts exactly 11 digits starting with 1 and then 3–9: "13812345678" passes, while
            // "12812345678" and "1381234567" fail.
            String regex = "^[1][3456789][0-9]{9}$"; //{9}中的9代表9位，不够不满足条件，多了也不行
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(strPhone);
            return matcher.matches();
        }
    }

    /**
     * 复制text到剪贴板
     */
    public static void copyToClipboard(Context context, CharSequence text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        // The context must be the Application object because it is cast for the toast; passing an
        // Activity throws ClassCastException.
        ToastUtils2.showToast((Application) context,"复制成功");
    }

    /**
     * A String argument binds to this overload rather than the CharSequence one; the two behave
     * the same.
     */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        ToastUtils2.showToast((Application) context,"复制成功");
    }
}
