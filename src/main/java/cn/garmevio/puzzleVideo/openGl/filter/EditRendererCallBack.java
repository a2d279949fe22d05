/*
 * Hands the renderer's new SurfaceTexture to the view once filters are ready.
 */
package cn.garmevio.puzzleVideo.openGl.filter;

import android.graphics.SurfaceTexture;

public interface EditRendererCallBack {
    void onSurfaceReady(SurfaceTexture surfaceTexture);
}
