package com.elnenor.missionhall.utils;

import java.math.BigDecimal;

public class MoneyUtils {

    /**
     * Two decimals, rounded half up, as a plain number: 12.5 gives "12.50".
     */
    public static String dealMoney(double money) {
        return new BigDecimal(String.valueOf(money)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
