/*
 * Two plain holders of a GL id with x and y scales; each framebuffer record also owns a texture
 * record created with it.
 */
package cn.garmevio.pgles;

public class CRenderHelper {
    public static class PORSCGLTexture
    {
        public int id;
        public float scaleX;
        public float scaleY;
    }

    public static class PORSCGLFramebuffer
    {
        public int id;
        public float scaleX;
        public float scaleY;
        public PORSCGLTexture texture = new PORSCGLTexture();
    }
}
