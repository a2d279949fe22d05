/*
 * Holds one shared constant, the key string "ids", as an interface field.
 */
package com.elnenor.missionhall.wallet.coupon.interfaces;

public interface ICommmonRVAdapter {
    String idsKey = "ids";
}
