/*
 * Reports whether a payment way is ALIPAY or NETPAY using case-sensitive equals; null returns
 * false despite @NonNull, and lower-case alipay does not match.
 */
package com.elnenor.beautymall.constant;

import android.support.annotation.NonNull;

public class PayWayList {

    private static String[] payWays = {"ALIPAY","NETPAY"};

    public static boolean mapPayWayList(@NonNull String payWay) {
        boolean isContains = false;
        if (payWay != null) {
            for (String s : payWays) {
                if (s.equals(payWay)) {
                    isContains = true;
                    break;
                }
            }
        }
        return isContains;
    }
}
