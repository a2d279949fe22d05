/*
 * Draws a pair of raw RGB video frames onto a full-width quad: the front frame feeds the
 * u_texture_color sampler and the back frame feeds u_texture_color_mask. loadImages copies both
 * ImageVO byte arrays into reusable ByteBuffers. It marks the filter ready only when the two
 * frames share a timestamp, have a positive size and carry data. draw then rebuilds the quad with
 * aspect-cropped texture coordinates, creates textures on units 0 and 1, draws, and deletes both
 * textures. Call loadImages before each draw, since draw reads only the buffered copies.
 */
package cn.garmevio.puzzleVideo.openGl.program;

import android.content.Context;
import android.opengl.GLES20;

import cn.garmevio.puzzleVideo.openGl.Info.ImageVO;
import cn.garmevio.puzzleVideo.openGl.buffer.PuzzlePhotoBuffer;

import java.nio.ByteBuffer;

public class PuzzleVideoTempFilter extends BaseFilter {

    private int positionLoc, matrixLoc, colorLoc, maskLoc, texCoordLoc;

    private int filterId;

    private float[] matrix = new float[16];

    //顶点Y方向缩放
    private float yScale;

    /**
     * Size of the last loaded frame pair. A new frame reporting a size of 0 leaves these values in
     * place.
     */
    private int textureWidth, textureHeight;

    private int viewWidth, viewHeight;

    private PuzzlePhotoBuffer photoBuffer;

    private ImageVO frontImage, backImage;

    private boolean ready = false;

    /**
     * CPU copies of the frame bytes, reused across frames and replaced only when a frame needs
     * more room.
     */
    private ByteBuffer frontBuffer, backBuffer;


    public void setYScale(float yScale){
        this.yScale = yScale;
    }
    public void setViewSize(int viewWidth,int viewHeight){
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    /**
     * 设置Matrix
     */
    public PuzzleVideoTempFilter setMatrix(float[] Matrix) {
        this.matrix = Matrix;
        return this;
    }

    /**
     * 设置顶点坐标
     */
    public PuzzleVideoTempFilter setPositions(float[] positions) {
        this.positions = positions;
        return this;
    }

    public int getFilterId() {
        return filterId;
    }

    public PuzzleVideoTempFilter setFrontImage(ImageVO frontImage) {
        this.frontImage = frontImage;
        return this;
    }

    public PuzzleVideoTempFilter setBackImage(ImageVO backImage) {
        this.backImage = backImage;
        return this;
    }

    public PuzzleVideoTempFilter loadImages() {
        // Both frames must carry the same timestamp. Otherwise ready is cleared and the buffers
        // keep their old contents.
        if (frontImage != null && backImage != null && frontImage.getTimestamp() == backImage.getTimestamp()) {
            //获得纹理宽高
            if (frontImage.getWidth() > 0 && frontImage.getHeight() > 0) {
                textureWidth = frontImage.getWidth();
                textureHeight = frontImage.getHeight();
                // Example: 640 by 360 needs 640*360*3 = 691200 bytes.
                int size = textureWidth * textureHeight * 3;//RGB888格式，每个像素占3个字节

                // The buffers are allocated on first use and grown when a larger frame arrives.
                if (frontBuffer == null || backBuffer == null
                        || frontBuffer.capacity() < size || backBuffer.capacity() < size) {
                    synchronized (this) {
                        frontBuffer = ByteBuffer.allocate(size);
                        backBuffer = ByteBuffer.allocate(size);
                    }
                }

                ready = true;
            } else if (frontImage.getWidth() == -1 || frontImage.getHeight() == -1) {
                textureWidth = 0;
                textureHeight = 0;
                ready = false;
            } else {
                // Any other non-positive size keeps the previous texture size.
                ready = false;
            }


            // Copies exactly width*height*3 bytes from the start of the array, so shorter data
            // throws. The buffer's position is left at the end of the frame, which uploadTexture
            // rewinds.
            if (frontBuffer != null && frontImage.getData() != null && frontImage.getData().length > 0) {
                int frontImageSize = textureWidth * textureHeight * 3;//RGB888格式，每个像素占3个字节
                synchronized (this) {
                    frontBuffer.clear();
                    frontBuffer.put(frontImage.getData(), 0, frontImageSize);//前景图
                }
            } else {
                ready = false;
            }


            if (backBuffer != null && backImage.getData() != null && backImage.getData().length > 0) {
                int backImageSize = textureWidth * textureHeight * 3;//RGB888格式，每个像素占3个字节
                synchronized (this) {
                    backBuffer.clear();
                    backBuffer.put(backImage.getData(), 0, backImageSize);
                }
            } else {
                ready = false;
            }
        } else {
            ready = false;
        }
        return this;
    }

    public PuzzleVideoTempFilter(Context context, int filterId, int vertexShaderId, int fragmentShaderId) {
        super(context, vertexShaderId, fragmentShaderId);
        this.filterId = filterId;
    }

    @Override
    protected void initLocations() {
        positionLoc = getLocation(program, "a_Position");
        matrixLoc = getLocation(program, "u_Matrix");
        texCoordLoc = getLocation(program, "a_TextureCoordinates");
        colorLoc = getLocation(program, "u_texture_color");
        maskLoc = getLocation(program, "u_texture_color_mask");
    }

    public void draw() {
        setBlendEnabled(true);
        buildBuffers();
        // Drawing requires a ready pair from loadImages. buildBuffers above still runs first and
        // reads frontImage, so a front image must be set before the first draw.
        if (photoBuffer != null && ready && frontBuffer != null && backBuffer != null) {
            // 使用program
            useShader();

            // 变换矩阵
            uploadMatrix();

            // The program must already be in use, because uploadTexture sets the sampler uniforms
            // on the current program. The front frame goes to unit 0 and the back frame to unit 1.
            // Both textures exist only for this draw and are deleted after it.
            int mgridtext = uploadTexture(GLES20.GL_TEXTURE0, textureWidth, textureHeight, frontBuffer, colorLoc, 0);
            int mblendtext = uploadTexture(GLES20.GL_TEXTURE1, textureWidth, textureHeight, backBuffer, maskLoc, 1);


            // 激活Vertex属性，目的是从Vertex缓存中取得目标值，然后更新到目标顶点
            enableAttribs();

            // 为顶点和纹理属性赋值
            setAttribPointers();

            drawArrays();

            // 禁用Vertex属性
            disableAttribs();

            // remove Texture
            deleteTextures(mgridtext,mblendtext);
            unbindAll();
            setBlendEnabled(false);
        }
    }

    private void buildBuffers() {
        // The quad spans the full width and ±yScale in height. Its vertices run top-left,
        // bottom-left, bottom-right, top-right for the default triangle fan.
        positions = new float[]{-1.0f, (1 * yScale), -1.0f, (-1 * yScale), 1.0f, (-1 * yScale), 1.0f, (1 * yScale)};
        texCoords = computeTexCoords(frontImage, viewWidth, viewHeight);
        if (photoBuffer != null) {
            photoBuffer.release();
            photoBuffer = null;
        }
        photoBuffer = new PuzzlePhotoBuffer(positions, texCoords);
    }

    // 按视图宽高比裁剪纹理坐标
    private float[] computeTexCoords(ImageVO bitmap, float width, float height) {
        float x = 0.0f;
        float y = 0.0f;
        float _width = bitmap.getWidth();
        float _height = bitmap.getHeight();
        float _prev = (width * 1) / (height * 1) * 1;
        float _scale = (_width * 1) / (_height * 1) * 1;
        if (_prev <= _scale) {
            x = (_prev * 1) / (_scale * 1) * 1;
            x = (1 - x) * 1 / 2;
        } else {
            y = (_scale * 1) / (_prev * 1) * 1;
            y = (1 - y) * 1 / 2;
        }
        // The top vertices get the lower t, so the first row of uploaded data, which glTexImage2D
        // places at t = 0, is drawn at the top.
        return new float[]{x, y,
                x, 1 - y,
                1 - x, 1 - y,
                1 - x, y,
        };
    }

    private void useShader() {
        GLES20.glUseProgram(program);
    }

    private void uploadMatrix() {
        GLES20.glUniformMatrix4fv(matrixLoc, 1, false, matrix, 0);
    }

    /**
     * textureUnitColor is a GL_TEXTUREn constant used by createTexture, and textureColor is the
     * matching index for the sampler. The position is rewound because the put in loadImages left
     * it at the end, and glTexImage2D reads from the buffer's current position.
     */
    private int uploadTexture(int textureUnitColor, int textureWidth, int textureHeight, ByteBuffer buffer, int uLocation, int textureColor) {
        int textureId = super.createTexture(textureUnitColor);
        buffer.position(0);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0,//目标纹理是GL_TEXTURE_2D,0是基层图像的详细程度
                pixelFormat,//图片格式RGB
                textureWidth, textureHeight, 0,//纹理宽度，纹理高度，边框0
                pixelFormat,//图片格式RGB
                GLES20.GL_UNSIGNED_BYTE,//指定纹素数据的数据类型（GL_UNSIGNED_BYTE表示使用8位无符号值）
                buffer);//内存中的图像数据
        bindTextureUnit(uLocation, textureId, textureColor);
        return textureId;
    }

    /**
     * Binds the texture again on the active unit and points the sampler uniform at unit index
     * unit.
     */
    private void bindTextureUnit(int textureUnit, int textureId, int unit) {
        //绑定编号为textureId的纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        //将纹理单元序号传递给着色器
        GLES20.glUniform1i(textureUnit, unit);
    }

    private void enableAttribs() {
        // 激活Vertex属性，目的是从Vertex缓存中取得目标值，然后更新到目标顶点
        GLES20.glEnableVertexAttribArray(positionLoc);
        GLES20.glEnableVertexAttribArray(texCoordLoc);
    }

    private void setAttribPointers() {
        /**
         * 为顶点属性赋值
         * 属性
         * 每个属性数量
         * 数据类型
         * 是否需要归一化
         * 数据间隔
         * 数据
         */
        GLES20.glVertexAttribPointer(positionLoc, photoBuffer.getCoordsPerVertex(),
                GLES20.GL_FLOAT, false,
                photoBuffer.getStride(), photoBuffer.getVertexBuffer());

        /**
         * 为纹理属性赋值
         */
        GLES20.glVertexAttribPointer(texCoordLoc, photoBuffer.getCoordsPerVertex(),
                GLES20.GL_FLOAT, false,
                photoBuffer.getByteCount(), photoBuffer.getTexCoordBuffer());

    }

    private void drawArrays() {
        vertexCount = photoBuffer.getVertexCount();
        GLES20.glDrawArrays(drawMode, firstIndex, vertexCount);
    }

    private void disableAttribs() {
        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(texCoordLoc);
    }

    private void deleteTextures(int mgridtext, int mblendtext) {
        int[] textures = new int[]{mgridtext, mblendtext};
        GLES20.glDeleteTextures(2, textures, 0);
    }


    /**
     * Frees the program name, so draw must not be called afterwards.
     */
    public void releaseProgram() {
        GLES20.glDeleteProgram(program);
    }

}
