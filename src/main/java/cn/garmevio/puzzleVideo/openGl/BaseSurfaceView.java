/*
 * Base GL surface that keeps the context and calls initEglContext from its constructor, before any
 * subclass field is assigned.
 */
package cn.garmevio.puzzleVideo.openGl;

import android.content.Context;
import android.opengl.GLSurfaceView;

public abstract   class BaseSurfaceView extends GLSurfaceView{

    protected Context context;

    public BaseSurfaceView(Context context) {
        super(context);
        this.context = context;
        initEglContext();
    }

    protected abstract void initRenderer();

    protected abstract void initEglContext();

}
