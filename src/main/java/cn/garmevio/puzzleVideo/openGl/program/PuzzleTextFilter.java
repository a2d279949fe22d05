/*
 * Draws one bitmap as a quad placed and rotated by a FrameInfo, in the same step order as
 * PuzzlePhotosFilter. Its positions come straight from fillBuffers, and its rotation has the
 * opposite sign. Each draw recomputes centre, rotation and alpha from the frame info, rebuilds the
 * vertex buffer, uploads the bitmap into the texture created in the constructor and draws. Nothing
 * is drawn while the frame info, its vertex pots or the bitmap is missing.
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

public class PuzzleTextFilter extends BaseFilter {

    private Bitmap bitmap;

    private float[] matrix = new float[16];

    private int[] textureIds;

    private PuzzlePhotoBuffer photoBuffer;

    private FrameInfo frameInfo;

    //Shaders对应的值
    private int positionLoc, matrixLoc, centerXLoc, centerYLoc, radianLoc, ratioLoc, textureLoc, alphaLoc, texCoordLoc;
    private float centerX, centerY, radian, alpha;


    /**
     * The texture name is generated once here and reused on every draw, which needs a current GL
     * context.
     */
    public PuzzleTextFilter(Context context, int vertexShaderId, int fragmentShaderId) {
        super(context, vertexShaderId, fragmentShaderId);

        IntBuffer intBuffer = IntBuffer.allocate(1);
        GLES20.glGenTextures(1, intBuffer);
        textureIds = intBuffer.array();
    }

    /**
     * 设置Matrix
     */
    public PuzzleTextFilter setMatrix(float[] Matrix) {
        this.matrix = Matrix;
        return this;
    }

    public PuzzleTextFilter setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public PuzzleTextFilter setFrameInfo(FrameInfo frameInfo) {
        this.frameInfo = frameInfo;
        return this;
    }

    @Override
    protected void initLocations() {
        textureLoc = getLocation(program, "u_Texture");
        positionLoc = getLocation(program, "a_Position");
        matrixLoc = getLocation(program, "u_Matrix");
        centerXLoc = getLocation(program, "u_Center_X");
        centerYLoc = getLocation(program, "u_Center_Y");
        radianLoc = getLocation(program, "u_Radian");
        ratioLoc = getLocation(program, "u_Ratio");
        alphaLoc = getLocation(program, "u_alpha");
        texCoordLoc = getLocation(program, "a_TextureCoordinates");
    }

    /**
     * ratio becomes the inherited scale, which multiplies y in fillBuffers and is sent as u_Ratio.
     */
    public PuzzleTextFilter setRatio(float ratio) {
        this.scale = ratio;
        return this;
    }

    public PuzzleTextFilter setCenterX(float centerX) {
        this.centerX = centerX;
        return this;
    }

    public PuzzleTextFilter setCenterY(float centerY) {
        this.centerY = centerY;
        return this;
    }

    public PuzzleTextFilter setRadian(float radian) {
        this.radian = radian;
        return this;
    }

    public PuzzleTextFilter setAlpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public void draw() {
        setBlendEnabled(true);
        computeLayout();
        // photoBuffer is non-null only after computeLayout has found frame info, vertex pots and a
        // bitmap, so the centre, rotation and alpha uploaded below all come from that pass.
        if (photoBuffer != null) {
            bindBitmapTexture();

            applyProgram();

            //变换矩阵
            uploadMatrix();

            //传入其他形变值（X轴坐标，Y轴坐标，旋转弧度，图像缩放等）
            uploadUniforms();

            enableAttribs();

            setAttribPointers();

            drawArrays();

            disableAttribs();

            unbindTexture();

            unbindAll();

            setBlendEnabled(false);
        }
    }

    /**
     * Binds textureIds[0] on unit 0 and reuploads the bitmap on every draw, skipping the upload
     * for a recycled bitmap.
     */
    private void bindBitmapTexture() {
        // 绑定bitmap，纹理坐标TEXTURE,TEXTURE_2D,纹理ID(textureIds[0])
        super.bindTexture(textureIds);

        // 设置GL_TEXTURE_2D的bitmap
        if (bitmap != null && !bitmap.isRecycled()) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        }
    }

    private void applyProgram() {
        // 使用program，告诉OpenGL使用这个program
        GLES20.glUseProgram(program);
    }

    private void uploadMatrix() {
        GLES20.glUniformMatrix4fv(matrixLoc, 1, false, matrix, 0);
    }

    /**
     * Sampler 0 is the unit bindTexture activated.
     */
    private void uploadUniforms() {
        GLES20.glUniform1i(textureLoc, 0);
        GLES20.glUniform1f(centerXLoc, centerX);
        GLES20.glUniform1f(centerYLoc, centerY);

        GLES20.glUniform1f(radianLoc, radian);
        GLES20.glUniform1f(ratioLoc, scale);
        GLES20.glUniform1f(alphaLoc, alpha);
    }

    private void enableAttribs() {
        // 激活Vertex属性，目的是从Vertex缓存中取得目标值，然后更新到目标顶点
        GLES20.glEnableVertexAttribArray(positionLoc);
        GLES20.glEnableVertexAttribArray(texCoordLoc);
    }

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

    private void computeLayout() {
        if (frameInfo != null && frameInfo.getVertexPots() != null && bitmap != null) {
            positions = new float[frameInfo.getVertexPots().length];

            //参数
            PointF center = computeTextureFit(frameInfo, bitmap.getWidth(), bitmap.getHeight());
            centerX = center.x;
            centerY = center.y;
            // Rolate is converted from degrees and negated, e.g. 90 gives about -1.5708, the
            // opposite sign to the photo filter.
            radian = frameInfo.getRolate();
            // Maps alpha from 0..255 to 0..1, e.g. 255 gives 1.
            alpha = frameInfo.getIntAlpha() / 255.0f;
            radian = -Float.parseFloat(Double.toString(radian * (Math.PI / 180.0f)));

            //一个完整的图片纹理坐标
            texCoords = new float[]{0.0f, 1f, 0.0f, 0.0f, 1f, 0.0f, 1f, 1f};

            // Released and rebuilt on every pass, so the buffer always holds the latest positions.
            if (photoBuffer != null){
                photoBuffer.release();
                photoBuffer = null;
            }
            photoBuffer = new PuzzlePhotoBuffer(positions, texCoords);

        }else {
            // Without frame data or a bitmap the buffer is dropped and draw skips.
            if (photoBuffer != null){
                photoBuffer.release();
                photoBuffer = null;
            }
        }
    }

    /**
     * 禁用Vertex属性
     */
    private void disableAttribs() {
        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(texCoordLoc);
    }

    /**
     * 绘制
     */
    private void drawArrays() {
        // Taken from the buffer, so the count follows the number of vertex pots.
        vertexCount = photoBuffer.getVertexCount();
        GLES20.glDrawArrays(drawMode, firstIndex, vertexCount);
    }

    protected void unbindTexture() {
        //解绑TEXTURE_2D中的纹理
        GLES20.glBindTexture(textureTarget, 0);
    }

    /**
     * Only stops using the program. The texture is unbound separately by unbindTexture.
     */
    @Override
    protected void unbindAll() {
        GLES20.glUseProgram(0);
    }
}
