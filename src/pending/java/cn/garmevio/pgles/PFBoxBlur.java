/*
 * Runs the boxblur shaders with a texelOffset uniform. onDraw divides the pixel offset by the
 * shared size, so {2, 0} at width 400 gives {0.005, 0}. setOffset must come before draw, and the
 * uniform, queued after draw has run its tasks, applies on the following draw.
 */
package cn.garmevio.pgles;

import android.content.Context;
import android.opengl.GLES20;

public class PFBoxBlur extends PFFilter{
    protected int texelOffsetLocation;
    private float[] offset;
    public PFBoxBlur(Context context) {
        super(context,"boxblur.vsh", "boxblur.fsh");
    }
    @Override
    public void loadProgram()
    {
        super.loadProgram();
        texelOffsetLocation = GLES20.glGetUniformLocation(program, "texelOffset");
    }
    @Override
    protected void onDraw()
    {
        setUniform1fv(texelOffsetLocation,
                new float[] { offset[0] / width, offset[1] / height });
    }
    public void setOffset(float[] offset)
    {
        this.offset = offset;
    }
}
