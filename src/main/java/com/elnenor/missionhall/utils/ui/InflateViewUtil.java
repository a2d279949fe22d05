package com.elnenor.missionhall.utils.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class InflateViewUtil {

    public static View inflate(Context context, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }
}
