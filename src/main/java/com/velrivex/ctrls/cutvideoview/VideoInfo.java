/*
 * Record for one strip slot; CutVideoView adds one with a null bitmap for each adapter position.
 */
package com.velrivex.ctrls.cutvideoview;

import android.graphics.Bitmap;

public class VideoInfo {
    public int frameIndex;
    public Bitmap bitmap;
}
