/*
 * Runs the rgbablend shader with a percent float and a color vec4. Uniform locations are looked up
 * in loadProgram and captured when a setter is called, so setPercent and setColor must follow
 * initialize; their values apply at the next draw.
 */
package cn.garmevio.pgles;

import android.content.Context;
import android.opengl.GLES20;

//RGB 混合
public class PFRGBBlendFilter extends PFFilter
{
    private int percentLocation;
    private int colorLocation;

    public PFRGBBlendFilter(Context context)
    {
        super(context, "default.vsh", "rgbablend.fsh");
    }

    @Override
    public void loadProgram()
    {
        super.loadProgram();
        percentLocation = GLES20.glGetUniformLocation(getProgram(), "percent");
        colorLocation = GLES20.glGetUniformLocation(getProgram(), "color");
    }

    public void setPercent(float p)
    {
        setUniform1f(percentLocation, p);
    }

    public void setColor(float[] color)
    {
        setUniform4fv(colorLocation, color);

    }

}
