// Stand-in for the SPM statistics SDK (com.datac.newspm.services.SpmInit): without its service it
// records and sends nothing.
package com.datac.newspm.services;

import android.content.Context;

public class SpmInit {
    private static SpmInit instance;

    public static synchronized SpmInit getInstance(Context context) {
        if (instance == null) {
            instance = new SpmInit();
        }
        return instance;
    }

    public void startSPM(String deviceId) {
    }
}
