/*
 * Stores and reads the shielded ids as one comma-joined string under a single key in the private
 * "im" shared preferences.
 */
package com.velrivex.common.mqtt_v2;

import android.content.Context;
import android.content.SharedPreferences;

public class ImSpMgr {
    private static final String PREF_NAME = "im";

    public static final String KEY_SHIELDED_IDS = "im_shild_ids";

    /**
     * Returns "" when the context is null or nothing has been saved.
     */
    public static String getShieldedIds(Context context){
        if (context == null){
            return "";
        }
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getString(KEY_SHIELDED_IDS, "");
    }

    public static void setShieldedIds(Context context, String...ids){
        // Null or zero ids leave the stored list unchanged, so this method cannot clear it; for
        // example, ids "a", "b", "c" are saved as "a,b,c".
        if (context == null || ids == null || ids.length <= 0){
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ids.length; i++){
            if (i != 0){
                sb.append(",");
            }
            sb.append(ids[i]);
        }
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // commit() writes synchronously on the calling thread.
        pref.edit().putString(KEY_SHIELDED_IDS, sb.toString()).commit();
    }

}
