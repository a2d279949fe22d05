package com.elnenor.missionhall.wallet.coupon.utils;

import java.math.BigDecimal;

/** Amounts on coupons, without trailing zeros: "10.0" gives "10", "12.50" gives "12.5". */
public class NumberFormatUtil {

    public static String format(String number) {
        try {
            return new BigDecimal(number.trim()).stripTrailingZeros().toPlainString();
        } catch (RuntimeException e) {
            return number;
        }
    }

    public static String formatNumber(String number) {
        return format(number);
    }
}
