package com.elnenor.beautymall.utils;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.elnenor.beautymall.BeautyMallConfig;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Pattern;

/**
 * The app's version for the mall's requests, and the mall's formatting and input checks.
 */
public class AppVersionUtil {
    /**
     * Chinese characters, letters, digits, the middle dot and spaces.
     */
    private static final Pattern NAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9·• ]+$");

    /**
     * The version name of the app, or null before the mall is set up.
     */
    public static String getAppVersion() {
        if (BeautyMallConfig.mApplication == null) {
            return null;
        }
        try {
            return BeautyMallConfig.mApplication.getPackageManager()
                    .getPackageInfo(BeautyMallConfig.mApplication.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * An amount of money with two decimals.
     */
    public static String formatMoney(double money) {
        return new BigDecimal(String.valueOf(money)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static String formatMoney(String money) {
        return formatMoney(TextUtils.isEmpty(money) ? 0d : Double.parseDouble(money));
    }

    /**
     * Points are whole numbers.
     */
    public static String formatCredit(String credit) {
        if (TextUtils.isEmpty(credit)) {
            return "0";
        }
        return new BigDecimal(credit).setScale(0, RoundingMode.DOWN).toPlainString();
    }

    /**
     * Two optional texts are the same when both are empty or they are equal.
     */
    public static boolean isSame(String a, String b) {
        if (TextUtils.isEmpty(a)) {
            return TextUtils.isEmpty(b);
        }
        return a.equals(b);
    }

    /**
     * A recipient's name holds no special characters.
     */
    public static boolean isValidName(String name) {
        return name != null && NAME.matcher(name.trim()).matches();
    }

    /**
     * A first-generation identity card number: 15 digits whose 7th to 12th give a birth date yyMMdd.
     */
    public static boolean isValidIdCard15(String idCard) {
        return idCard != null && idCard.matches("\\d{15}") && isValidDate("19" + idCard.substring(6, 12));
    }

    /**
     * A second-generation identity card number: 17 digits whose 7th to 14th give a birth date
     * yyyyMMdd, then the check character of the weighted sum (0-9 or X).
     */
    public static boolean isValidIdCard18(String idCard) {
        if (idCard == null || !idCard.matches("\\d{17}[0-9Xx]") || !isValidDate(idCard.substring(6, 14))) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17));
    }

    private static boolean isValidDate(String yyyyMMdd) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US);
        format.setLenient(false);
        try {
            return format.parse(yyyyMMdd).getTime() <= System.currentTimeMillis();
        } catch (java.text.ParseException e) {
            return false;
        }
    }
}
