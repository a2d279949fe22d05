/*
 * Persists the static BeautyUser login fields in the private preferences file
 * USER_DATA_BEAUTY_MALL and restores them. saveUser copies the current fields out with apply.
 * loadUser copies them back only while appSourceCode is still null in memory.
 */
package com.elnenor.beautymall.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnenor.beautymall.constant.BeautyUser;

public class UserDataStore {

    private final SharedPreferences preferences;

    private static UserDataStore instance;

    private UserDataStore(Context context) {
        preferences = context.getSharedPreferences("USER_DATA_BEAUTY_MALL", Context.MODE_PRIVATE);
    }

    /**
     * Created lazily once: the context from the first call opens the preferences, and contexts
     * passed later are ignored.
     */
    public static UserDataStore getInstance(Context context) {
        if (instance == null) {
            synchronized (UserDataStore.class) {
                if (instance == null) {
                    instance = new UserDataStore(context);
                }
            }
        }
        return instance;
    }

    public void saveUser() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("userId", BeautyUser.userId);
        editor.putString("telNumber", BeautyUser.telNumber);
        editor.putString("appSourceCode", BeautyUser.appSourceCode);
        editor.putString("appSourceVersion", BeautyUser.appSourceVersion);
        editor.putBoolean("isDebugModel", BeautyUser.isDebugModel);
        editor.apply();
    }

    public void loadUser() {
        // A non-null appSourceCode means the fields are already set, so stored values do not
        // overwrite them. If the stored appSourceCode was null, later calls read the file again.
        if (BeautyUser.appSourceCode != null) {
            return;
        }

        BeautyUser.userId = preferences.getString("userId", null);
        BeautyUser.telNumber = preferences.getString("telNumber", null);
        BeautyUser.appSourceCode = preferences.getString("appSourceCode", null);
        BeautyUser.appSourceVersion = preferences.getString("appSourceVersion", null);
        BeautyUser.isDebugModel = preferences.getBoolean("isDebugModel", false);
    }

}
