/*
 * Draws one bitmap as a textured quad laid out by a FrameInfo. Callers set the matrix, frame info,
 * bitmap and scale, then call draw. Each draw recomputes rotation, alpha, centre and vertex
 * positions from the frame info, rebuilds the vertex buffer and uploads the bitmap into a texture
 * created once in the constructor. It then sets the uniforms and draws with the inherited mode.
 * Blending is enabled at the start of every draw.
 */
package cn.garmevio.puzzleVideo.openGl.program;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import cn.garmevio.puzzleVideo.info.FrameInfo;
import cn.garmevio.puzzleVideo.openGl.buffer.PuzzlePhotoBuffer;

import java.nio.IntBuffer;

public class PuzzlePhotosFilter extends BaseFilter {

    private int viewWidth, viewHeight;

    private int positionLoc, matrixLoc, radianLoc, ratioLoc, textureLoc, centerXLoc, centerYLoc, texCoordLoc, alphaLoc;

    private float[] matrix = new float[16];

    private PuzzlePhotoBuffer photoBuffer;

    private float alpha, centerX, centerY, radian;

    private Bitmap bitmap;

    /**
     * One texture name, generated in the constructor and refilled from the bitmap on every draw.
     */
    private int[] textureIds;

    private FrameInfo frameInfo;

    /**
     * glGenTextures needs a current GL context, so this filter must be built on the GL thread.
     */
    public PuzzlePhotosFilter(Context context, int vertexShaderId, int fragmentShaderId) {
        super(context, vertexShaderId, fragmentShaderId);
        IntBuffer intBuffer = IntBuffer.allocate(1);
        GLES20.glGenTextures(1, intBuffer);
        textureIds = intBuffer.array();
    }

    @Override
    protected void initLocations() {
        positionLoc = getLocation(program, "a_Position");
        matrixLoc = getLocation(program, "u_Matrix");
        radianLoc = getLocation(program, "u_Radian");
        ratioLoc = getLocation(program, "u_Ratio");
        alphaLoc = getLocation(program, "u_alpha");
        textureLoc = getLocation(program, "u_Texture");
        centerXLoc = getLocation(program, "u_Center_X");
        centerYLoc = getLocation(program, "u_Center_Y");
        texCoordLoc = getLocation(program, "a_TextureCoordinates");
    }

    /**
     * 设置View宽高
     */
    public PuzzlePhotosFilter setSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        return this;
    }

    /**
     * 设置Matrix
     */
    public PuzzlePhotosFilter setMatrix(float[] Matrix) {
        this.matrix = Matrix;
        return this;
    }


    public PuzzlePhotosFilter setFrameInfo(FrameInfo frameInfo) {
        this.frameInfo = frameInfo;
        return this;
    }

    public PuzzlePhotosFilter setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public PuzzlePhotosFilter setRadian(float mRadian) {
        this.radian = mRadian;
        return this;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void draw() {
        setBlendEnabled(true);
        computeLayout();
        if (photoBuffer != null){
            // A zero scale would flatten the quad, since computeLayout multiplies one axis of the
            // vertices by it.
            if (program != 0 && bitmap != null && scale != 0f) {
                // 绑定bitmap到纹理
                bindBitmapTexture();
                useProgram();

                //初始化矩阵
                uploadMatrix();

                //各种值
                uploadUniforms();

                // 激活Vertex属性，目的是从Vertex缓存中取得目标值，然后更新到目标顶点
                enableAttribs();

                //将属性和顶点相关联
                setAttribPointers();

                drawArrays();

                // 禁用Vertex属性
                disableAttribs();

                //解绑TEXTURE_2D中的纹理
                unbindTexture();

                //取消使用Programs
                useNoProgram();

                setBlendEnabled(false);
            }
        }

    }

    private void computeLayout() {
        if (frameInfo != null && frameInfo.getVertexPots() != null && bitmap != null) {
            // Converts rolate from degrees to radians, e.g. 90 gives about 1.5708. The double
            // result is narrowed to float through its string form.
            radian = Float.parseFloat(Double.toString(frameInfo.getRolate() * (Math.PI / 180.0f)));
            // Maps alpha from 0..255 to 0..1, e.g. 128 gives about 0.502.
            alpha = frameInfo.getIntAlpha() / 255.0f;
            // The bitmap's own width and height act as the view size, so the fit follows the
            // bitmap's aspect ratio. The call also replaces the frame's vertex pots and allocates
            // the positions array that the loop below overwrites.
            PointF center = computeTextureFit(frameInfo, bitmap.getWidth(), bitmap.getHeight());
            centerX = center.x;
            centerY = center.y;

            //按图片较长的一边缩放顶点
            float x = 1.0f;
            float y = 1.0f;
            // Only the axis of the longer side is scaled, and a square bitmap scales y. Example: a
            // 200 by 100 bitmap with scale 0.5 halves every x and keeps every y.
            if (bitmap.getWidth() > bitmap.getHeight()) {
                x = x * scale;
            } else {
                y = y * scale;
            }
            //更新顶点
            for (int i = 0; i < frameInfo.getVertexPots().length; i++) {
                if (i % 2 == 0){
                    positions[i] = frameInfo.getVertexPots()[i] * x;
                }else {
                    positions[i] = frameInfo.getVertexPots()[i] * y;
                }
            }

            //一个完整的图片纹理坐标
            texCoords = new float[]{0.0f, 1f, 0.0f, 0.0f, 1f, 0.0f, 1f, 1f};

            // The buffer is released and rebuilt on every layout pass, so changes to the frame
            // info show on the next draw.
            if (photoBuffer != null){
                photoBuffer.release();
                photoBuffer = null;
            }
            photoBuffer = new PuzzlePhotoBuffer(positions,
                    texCoords);

        }else {
            if (photoBuffer != null){
                photoBuffer.release();
                photoBuffer = null;
            }
        }
    }

    private void useNoProgram() {
        GLES20.glUseProgram(0);
    }

    protected void unbindTexture() {
        GLES20.glBindTexture(textureTarget, 0);
    }

    private void drawArrays() {
        // Taken from the current buffer, so the count follows the number of vertex pots.
        vertexCount = photoBuffer.getVertexCount();
        GLES20.glDrawArrays(drawMode, firstIndex, vertexCount);
    }

    private void disableAttribs() {
        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(texCoordLoc);
    }

    /**
     * 设置属性值
     */
    private void setAttribPointers() {
        // 为顶点属性赋值
        GLES20.glVertexAttribPointer(positionLoc, photoBuffer.getCoordsPerVertex(),
                GLES20.GL_FLOAT, false,
                photoBuffer.getStride(), photoBuffer.getVertexBuffer());

        // 为纹理属性赋值
        GLES20.glVertexAttribPointer(texCoordLoc, photoBuffer.getCoordsPerVertex(),
                GLES20.GL_FLOAT, false,
                photoBuffer.getByteCount(), photoBuffer.getTexCoordBuffer());
    }

    private void enableAttribs() {
        GLES20.glEnableVertexAttribArray(positionLoc);
        GLES20.glEnableVertexAttribArray(texCoordLoc);
    }


    private void uploadUniforms() {
        // Sampler 0 matches the unit bindTexture activates. u_Ratio receives scale.
        GLES20.glUniform1i(textureLoc, 0);
        GLES20.glUniform1f(radianLoc, radian);
        GLES20.glUniform1f(ratioLoc, scale);
        GLES20.glUniform1f(alphaLoc, alpha);
        GLES20.glUniform1f(centerXLoc, centerX);
        GLES20.glUniform1f(centerYLoc, centerY);
    }

    private void uploadMatrix() {
        GLES20.glUniformMatrix4fv(matrixLoc, 1, false, matrix, 0);
    }

    /**
     * Uploads the bitmap on every draw. A recycled bitmap skips the upload and leaves the texture
     * with whatever it held before.
     */
    private void bindBitmapTexture() {
        super.bindTexture(textureIds);

        // 设置GL_TEXTURE_2D的bitmap
        if (bitmap != null && !bitmap.isRecycled()) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        }
    }
}
