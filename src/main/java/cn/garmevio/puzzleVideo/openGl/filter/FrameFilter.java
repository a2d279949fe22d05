/*
 * Draws each video frame, held in an external OES texture, into an offscreen framebuffer whose
 * texture later stages read through getFrameTexture. The size must be set before initOffscreen,
 * since the offscreen buffer takes it. The scale must be set before the first draw, since the quad
 * is built only once. Each drawFrame uses the last matrices given to setMvpMatrix and
 * setTexMatrix, binds the video texture to unit 0, clears the buffer and draws a four-vertex fan
 * into it.
 */
package cn.garmevio.puzzleVideo.openGl.filter;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import cn.garmevio.puzzleVideo.openGl.buffer.OffscreenBuffer;
import cn.garmevio.puzzleVideo.openGl.buffer.PuzzleVideoBuffer;
import cn.garmevio.puzzleVideo.openGl.program.BaseFilter;

/**
 * 创建和绘制离屏buffer
 */

public class FrameFilter extends BaseFilter {

    //预览控件的宽高，离屏buffer的宽高也与之相同。
    private int width;
    private int height;

    /**
     * Per-frame transform for the video texture coordinates, passed to u_TexMatrix.
     */
    private float[] texMatrix;

    private int textureId;
    private int textureHandle;//滤镜image对应的句柄

    private int texMatrixHandle;//每一帧视频图像的变换矩阵
    private int matrixHandle;
    private int positionHandle;//顶点
    private int texCoordHandle;//顶点映射到Texture

    private PuzzleVideoBuffer buffer;
    private OffscreenBuffer offscreenBuffer;

    private float[] mvpMatrix;

    protected FrameFilter(Context context, int frameBufferBinder, int attachment) {
        super(context, frameBufferBinder, attachment);
    }

    @Override
    protected void initLocations() {
        positionHandle = getLocation(program, "a_Position");
        matrixHandle = getLocation(program, "u_Matrix");
        texMatrixHandle = getLocation(program, "u_TexMatrix");

        textureHandle = getLocation(program, "u_texture_color");
        texCoordHandle = getLocation(program, "a_TextureCoordinates");
    }

    /**
     * 设置mvp矩阵
     */
    public void setMvpMatrix(float[] matrix) {
        mvpMatrix = matrix;
    }

    /**
     * 设置视频图像变换矩阵
     */
    public void setTexMatrix(float[] matrix) {
        texMatrix = matrix;
    }

    /**
     * 预览控件的宽高，离屏buffer的宽高也与之相同。
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * 设置要绘制视频的大小
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * 创建用于存储通过videoDecoder和surfaceTexture获取到视频帧的纹理和
     * 存储最终显示到屏幕的纹理的离屏buffer
     */
    public void initOffscreen() {
        //创建外部纹理
        setTextureTarget(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        // The target is set before each creation: first the external OES texture that receives
        // video frames, then a 2D texture backing the offscreen buffer of width by height.
        textureId = super.createTextureWithCheck();

        //创建用于离屏渲染的纹理和buffer
        setTextureTarget(GLES20.GL_TEXTURE_2D);
        int fboTextureId = super.createTextureWithCheck();
        offscreenBuffer = new OffscreenBuffer(fboTextureId, width, height);

    }

    public void prepareBuffers() {
        // Built once; later setScale calls do not change the quad. The scale narrows the longer
        // side: e.g. width > height with scale 0.5 spans x from -0.5 to 0.5 at full height.
        if(buffer == null) {
            if(width > height) {
                positions = new float[] {
                        -1f * scale, -1.0f,
                        1f * scale, -1f,
                        1f * scale, 1f,
                        -1f * scale, 1f
                };
            }
            else {
                positions = new float[] {
                        -1f, -1.0f * scale,
                        1f, -1.0f * scale,
                        1.0f, 1.0f * scale,
                        -1.0f, 1.0f * scale
                };
            }

            // v is 1 at the bottom vertices and 0 at the top ones, so the image is flipped
            // vertically against the positions.
            texCoords = new float[] {
                    0f,1f,
                    1f,1f,
                    1f,0f,
                    0f,0f,
            };

            buffer = new PuzzleVideoBuffer(positions, texCoords);
        }
    }

    /*
     * 绘制视频
     */
    public void drawFrame() {
        prepareBuffers();

        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(textureHandle, 0);

        GLES20.glUniformMatrix4fv(matrixHandle, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(texMatrixHandle, 1, false, texMatrix, 0);

        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, buffer.getStride(), buffer.getVertexBuffer());

        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, buffer.getByteCount(), buffer.getTexCoordBuffer());

        // Clearing and drawing happen between bind and unbind, so they land in the offscreen
        // texture.
        offscreenBuffer.bind();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, buffer.getVertexCount());
        offscreenBuffer.unbind();

        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glUseProgram(0);
    }

    /*
     * 获得视频纹理
     */
    public int getFrameTexture() {
        // 0 until initOffscreen has created the buffer.
        return offscreenBuffer != null ? offscreenBuffer.getTexture() : 0;
    }

    public int getTextureId() {
        return textureId;
    }
}
