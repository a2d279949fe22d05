/*
 * Draws one decoded video frame as a textured quad and mixes it in the fragment shader with mask
 * textures and a lookup texture. Callers push state through the setters: image and mask info,
 * frame geometry, matrix, alphas and compositing ops. They then call prepareFrame, which copies
 * the frame's raw bytes into pixelBuffer and sets ready. draw rebuilds the vertex buffer from the
 * frame geometry, uploads the pixels into drawTexture on unit 0, binds the masks on the next units
 * and the lookup texture after them, and issues the draw. The texture setters, draw and release
 * make GL calls, so they need the GL context current on the calling thread.
 */
package cn.garmevio.puzzleVideo.openGl.program;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import cn.garmevio.puzzleVideo.info.FrameInfo;
import cn.garmevio.puzzleVideo.openGl.Info.ImageVO;
import cn.garmevio.puzzleVideo.openGl.buffer.PuzzleVideoBuffer;
import cn.garmevio.video.NativeUtils;

import java.nio.ByteBuffer;

public class PuzzleVideosFilter extends BaseFilter
{
    private int frameWidth;  //原始视频宽度
    private int frameHeight; //原始视频高度

    private int positionAttr;
    private int texCoordAttr;

    private int matrixUniform;
    /**
     * Parallel to maskTextures: slot i holds the location of the sampler uniform for mask i,
     * filled by setMaskBitmaps.
     */
    private int[] maskUniforms;
    private int[] maskTextures;
    /**
     * Sent as three ints to u_comOp in uploadAlphaUniforms.
     */
    private int[] comOps;
    private int textureUniform;
    private int lookupTypeUniform;
    private int lookupTexture;
    private int lookupTextureUniform;
    private int alphaUniform;
    private int comOpUniform;
    /**
     * Sent as three floats to u_alpha in uploadAlphaUniforms.
     */
    private float[] alphaValues;

    private ImageVO imageInfo;
    private ImageVO maskInfo;
    /**
     * Allocated once, on the first prepareFrame that sees a positive frame size; later frames are
     * copied into the same buffer.
     */
    private ByteBuffer pixelBuffer;

    private int drawTexture;
    private PuzzleVideoBuffer buffer;
    private FrameInfo frameInfo;

    /**
     * These three values are passed to fillBuffers on every draw, so a change shows on the next
     * draw.
     */
    private float translateX = 0;
    private float translateY = 0;
    private float scale2 = 0;

    private float[] matrix = new float[16];

    private int resultAlphaUniform;
    private float resultAlpha;

    /**
     * Set by prepareFrame and checked by draw; draw does nothing until a frame with positive size
     * and pixel data has been prepared.
     */
    private boolean ready = false;
    private int maskCount = 0;
    private String videoKey;

    private int bufferLevel;
    private int bufferKind;

    private int filterType;

    public PuzzleVideosFilter(Context context, int filterType, int vertexResource, int fragmentResource)
    {
        super(context, vertexResource, fragmentResource);
        this.filterType = filterType;
    }

    public int getFilterType()
    {
        return filterType;
    }

    /**
     * Mask sampler locations are not looked up here, because their count depends on the bitmaps
     * later given to setMaskBitmaps. drawTexture is created once here, and each draw re-uploads
     * into that same texture.
     */
    @Override
    protected void initLocations()
    {
        positionAttr = getLocation(program, "a_Position");
        matrixUniform = getLocation(program, "u_Matrix");
        textureUniform = getLocation(program, "u_texture_color");
        texCoordAttr = getLocation(program, "a_TextureCoordinates");
        lookupTextureUniform = getLocation(program, "u_lookupTexture");
        alphaUniform = getLocation(program, "u_alpha");
        comOpUniform = getLocation(program, "u_comOp");
        lookupTypeUniform = getLocation(program, "u_lookup_type");
        resultAlphaUniform = getLocation(program, "u_resultAlpha");

        createFrameTexture();
    }

    private void createFrameTexture()
    {
        drawTexture = super.createTextureWithCheck();
    }

    public PuzzleVideosFilter setFrameInfo(FrameInfo frameInfo)
    {
        this.frameInfo = frameInfo;
        return this;
    }

    public void setImageInfo(ImageVO imageInfo)
    {
        this.imageInfo = imageInfo;
    }

    public void setMaskInfo(ImageVO maskInfo)
    {
        this.maskInfo = maskInfo;
    }

    public PuzzleVideosFilter setMatrix(float[] matrix)
    {
        this.matrix = matrix;
        return this;
    }

    /**
     * Replaces all earlier mask textures with one texture per bitmap, and each bitmap that is
     * uploaded is recycled. A null or recycled bitmap still gets a texture id but no image, and in
     * that case the texture is left bound. bitmaps must be non-null. An empty array leaves both
     * arrays null and maskCount 0, so draw binds no masks and skips the alpha uniforms.
     */
    public void setMaskBitmaps(Bitmap[] bitmaps)
    {
        //创建纹理，放入蒙版bitmap
        setTextureTarget(GLES20.GL_TEXTURE_2D);
        if (maskTextures != null)
        {
            GLES20.glDeleteTextures(maskTextures.length, maskTextures, 0);
        }
        maskUniforms = null;
        maskTextures = null;
        for (int i = 0; i < bitmaps.length; i++)
        {
            if(maskTextures == null)
            {
                maskTextures = new int[bitmaps.length];
            }
            int texture = super.createTextureWithCheck();
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            if (bitmaps[i] != null && !bitmaps[i].isRecycled())
            {
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmaps[i], 0);
                bitmaps[i].recycle();
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            }
            maskTextures[i] = texture;

            if(maskUniforms == null)
            {
                maskUniforms = new int[bitmaps.length];
            }
            // Mask i is read from the uniform named u_maskImage followed by i, for example
            // u_maskImage0 for the first mask.
            int uniform = getLocation(program, "u_maskImage" + i);
            maskUniforms[i] = uniform;
        }
        maskCount = bitmaps.length;
    }


    //lookup图
    public void setLookupBitmap(Bitmap bitmap)
    {
        setTextureTarget(GLES20.GL_TEXTURE_2D);
        if (lookupTexture != 0)
        {
            GLES20.glDeleteTextures(1, new int[]{lookupTexture}, 0);
        }
        lookupTexture = super.createTextureWithCheck();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTexture);
        if (bitmap != null && !bitmap.isRecycled())
        {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            bitmap.recycle();
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public void setComOps(int[] ops)
    {
        this.comOps = ops;
    }

    public void setAlphaValues(float[] values)
    {
        this.alphaValues = values;
    }

    public void setResultAlpha(float resultAlpha)
    {
        this.resultAlpha = resultAlpha;
    }

    public void setTranslation(float x, float y)
    {
        translateX = x;
        translateY = y;
    }

    public void setScale(float scale)
    {
        this.scale2 = scale;
    }

    /**
     * Writes the inherited scale field, which is a different field from scale2 set by setScale.
     */
    public void setLevel(float level)
    {
        this.scale = level;
    }


    /**
     * Texture units are handed out in order: the frame on unit 0, each mask with a non-zero id on
     * the next free unit, then the lookup texture. With three valid masks, the masks use units 1
     * to 3 and the lookup texture uses unit 4.
     */
    public void draw()
    {
        setBlendEnabled(true);
        // Runs before the ready check, so the vertex buffer is rebuilt, or released, on every call
        // even when nothing is drawn.
        updateBuffer();
        if (buffer == null || !ready || pixelBuffer == null)
        {
            return;
        }
        // imageInfo is non-null here, because updateBuffer only leaves buffer set when imageInfo
        // exists.
        Log.d("onDraw", "mNowFram = " + imageInfo.getTimestamp());
        useProgram();

        uploadMatrix();
        uploadAlphaUniforms();

        uploadFrame(drawTexture, frameWidth, frameHeight, pixelBuffer, textureUniform, 0);

        //画蒙版
        int index = 1;
        for (int i = 0; i < maskCount; i++)
        {
            if (maskTextures[i] > 0)
            {
                // Each sampler uniform is pointed at whatever unit its texture actually got, so
                // when a mask is skipped the later masks shift down a unit and still reach the
                // right uniforms.
                bindTexture(maskUniforms[i], maskTextures[i], index);
                index++;
            }
        }

        //画lookup
        bindTexture(lookupTextureUniform, lookupTexture, index);

        enableAttribs();
        setAttribPointers();
        drawElements();

        disableAttribs();

        unbindAll();

        setBlendEnabled(false);
    }

    /**
     * Fills positions, texCoords and scratchCoords through fillBuffers and wraps them in a new
     * PuzzleVideoBuffer, releasing the old one first. If the image or the frame geometry is
     * missing, buffer becomes null and draw returns early.
     */
    private void updateBuffer()
    {
        if (imageInfo != null && frameInfo != null && frameInfo.getVertexPots() != null && frameInfo.getScreenPots() != null)
        {
            fillBuffers(frameInfo, imageInfo.getWidth(), imageInfo.getHeight(), translateX, translateY, scale2);
            if (buffer != null)
            {
                buffer.release();
            }
            buffer = new PuzzleVideoBuffer(positions, texCoords, scratchCoords);
        } else
        {
            if (buffer != null)
            {
                buffer.release();
            }
            buffer = null;
        }
    }

    /**
     * Does nothing unless both imageInfo and maskInfo are set. A width or height of -1 resets the
     * frame size to 0. Missing pixel data clears ready even when the size is valid.
     */
    public PuzzleVideosFilter prepareFrame()
    {
        if (imageInfo != null && maskInfo != null)
        {
            if (imageInfo.getWidth() > 0 && imageInfo.getHeight() > 0)
            {
                frameWidth = imageInfo.getWidth();
                frameHeight = imageInfo.getHeight();
                int bufferSize = frameWidth * frameHeight * 3;
                if (pixelBuffer == null)
                {
                    synchronized (this)
                    {
                        // The capacity comes from NativeUtils for videoKey and not from width
                        // times height times 3, so setVideoKey must be called first.
                        pixelBuffer = ByteBuffer.allocate(NativeUtils.getVideoBufferSize(videoKey));
                    }
                }
                ready = true;
            } else if (imageInfo.getWidth() == -1 || imageInfo.getHeight() == -1)
            {
                frameWidth = 0;
                frameHeight = 0;
                ready = false;
            } else
            {
                ready = false;
            }

            if (pixelBuffer != null && imageInfo.getData() != null && imageInfo.getData().length > 0)
                try
                {
                    // Three bytes per pixel: a 640x360 frame copies 691200 bytes, and only when
                    // the source array holds at least that many. Any exception from the copy is
                    // ignored, and the buffer keeps its earlier contents.
                    int bufferSize = frameWidth * frameHeight * 3;
                    if (bufferSize <= imageInfo.getData().length)
                    {
                        synchronized (this)
                        {
                            pixelBuffer.clear();
                            pixelBuffer.put(imageInfo.getData(), 0, bufferSize);
                        }
                    }
                } catch (Exception e)
                {
                }
            else
            {
                ready = false;
            }

        }
        return this;
    }

    /**
     * setMatrix stores the caller's array reference, so changes the caller makes to that array
     * after setMatrix appear on the next upload.
     */
    private void uploadMatrix()
    {
        GLES20.glUniformMatrix4fv(matrixUniform, 1, false, matrix, 0);
    }

    /**
     * Skipped when there are no masks. When masks exist, alphaValues and comOps must each hold at
     * least three entries, and the lookup type is always sent as 1.
     */
    private void uploadAlphaUniforms()
    {
        if (maskCount != 0)
        {
            GLES20.glUniform1fv(alphaUniform, 3, alphaValues, 0);
            GLES20.glUniform1iv(comOpUniform, 3, comOps, 0);
            GLES20.glUniform1i(lookupTypeUniform, 1);
            GLES20.glUniform1f(resultAlphaUniform, resultAlpha);
        }
    }

    /**
     * Re-specifies the whole texture from the buffer on every call, using the inherited
     * pixelFormat for both the internal and the source format.
     */
    private void uploadFrame(int texture, int width, int height, ByteBuffer pixelBuffer, int uniform, int unit)
    {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        if (pixelBuffer != null)
        {
            // The copy in prepareFrame leaves the position at the end of the data, and GL reads
            // from the current position, so it is rewound to 0 first.
            pixelBuffer.position(0);
        }
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, pixelFormat, width, height, 0, pixelFormat, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        bindTexture(uniform, texture, unit);
    }

    /**
     * Activates the unit, binds the texture to it and sets the sampler uniform to that unit
     * number.
     */
    private void bindTexture(int uniform, int texture, int unit)
    {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(uniform, unit);
    }

    private void enableAttribs()
    {
        GLES20.glEnableVertexAttribArray(positionAttr);// 启用顶点属性
        GLES20.glEnableVertexAttribArray(texCoordAttr);
    }

    private void setAttribPointers()
    {
        GLES20.glVertexAttribPointer(positionAttr, buffer.getCoordsPerVertex(), GLES20.GL_FLOAT, false, buffer.getStride(), buffer.getVertexBuffer());
        GLES20.glVertexAttribPointer(texCoordAttr, buffer.getCoordsPerVertex(), GLES20.GL_FLOAT, false, buffer.getByteCount(), buffer.getTexCoordBuffer());
    }

    private void drawElements()
    {
        vertexCount = buffer.getVertexCount();
        GLES20.glDrawArrays(drawMode, firstIndex, vertexCount);
    }

    private void disableAttribs()
    {
        GLES20.glDisableVertexAttribArray(positionAttr);
        GLES20.glDisableVertexAttribArray(texCoordAttr);
    }

    /**
     * Deleting a texture id of 0 is ignored by GL, so release works even if no lookup bitmap was
     * ever set.
     */
    public void release()
    {
        // The program and textures are deleted here, and the GL context must be current.
        GLES20.glDeleteProgram(program);
        GLES20.glDeleteTextures(2, new int[]{drawTexture, lookupTexture}, 0);
        if (maskTextures != null)
        {
            GLES20.glDeleteTextures(maskTextures.length, maskTextures, 0);
        }
    }

    public void setVideoKey(String videoKey)
    {
        this.videoKey = videoKey;
    }
}
