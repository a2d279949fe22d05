package com.elnenor.missionhall.utils;

/** Shows a withdraw account with its middle hidden. */
public class WithdrawAccountUtils {

    /**
     * An e-mail keeps its first three characters before '@' and the domain ("abc***@x.com");
     * anything else keeps its first three and last four characters ("138****5678").
     */
    public static String transformWithdrawAccount(String account) {
        if (account == null) return "";
        int at = account.indexOf('@');
        if (at > 0) {
            return account.substring(0, Math.min(3, at)) + "***" + account.substring(at);
        }
        if (account.length() <= 7) return account;
        return account.substring(0, 3) + "****" + account.substring(account.length() - 4);
    }
}
