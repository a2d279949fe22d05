/*
 * Draws the frame texture onto a full-view quad through a filter shader that also samples a set of
 * mask textures and one lookup texture. The renderer feeds it matrices, size, blend values and
 * bitmaps through the setters, then calls draw once per frame. The quad is built on the first draw
 * and then kept. The texture setters delete the textures they replace, and they upload and recycle
 * the bitmaps they receive.
 */
package cn.garmevio.puzzleVideo.openGl.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import cn.garmevio.puzzleVideo.openGl.buffer.PuzzleVideoBuffer;
import cn.garmevio.puzzleVideo.openGl.program.BaseFilter;

public class EditFilterFilter extends BaseFilter {
    private PuzzleVideoBuffer vertexBuffer;

    private int sourceTexture;
    private int[] maskTextures;
    /**
     * Locations of u_maskImage0, u_maskImage1 and so on, one for each mask texture at the same
     * index.
     */
    private int[] maskLocs;
    private int lookupTexture;

    private int matrixLoc;
    private int texMatrixLoc;
    private int textureLoc;
    private int lookupLoc;
    private int texCoordLoc;
    private int positionLoc;
    private int alphaLoc;//贴图透明度
    private int comOpLoc;//贴图叠加模式
    private int resultAlphaLoc;//最终透明度

    private float[] projMatrix;
    private float[] texMatrix;

    /**
     * Number of masks bound in draw. Zero also skips the blend uniforms in setFilterUniforms.
     */
    private int maskCount = 0;
    /**
     * Scales the quad's horizontal extent when width exceeds height, and its vertical extent
     * otherwise. The renderer passes the aspect ratio here.
     */
    private float alpha;
    private float resultAlpha;
    private int[] comOps;
    private float[] alphas;
    private int width;
    private int height;

    protected EditFilterFilter(Context context, int vertResId, int fragResId) {
        super(context, vertResId, fragResId);
    }

    @Override
    protected void initLocations() {
        positionLoc = getLocation(program, "a_Position");
        matrixLoc = getLocation(program, "u_Matrix");
        texMatrixLoc = getLocation(program, "u_TexMatrix");
        textureLoc = getLocation(program, "u_texture_color");
        texCoordLoc = getLocation(program, "a_TextureCoordinates");
        lookupLoc = getLocation(program, "u_lookupTexture");
        alphaLoc = getLocation(program, "u_alpha");
        comOpLoc = getLocation(program, "u_comOp");
        resultAlphaLoc = getLocation(program, "u_resultAlpha");
    }

    public void setSourceTexture(int texture) {
        this.sourceTexture = texture;
    }

    public void setProjMatrix(float[] matrix) {
        this.projMatrix = matrix;
    }

    public void setTexMatrix(float[] matrix) {
        this.texMatrix = matrix;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }
    /**
     * Deletes the previous mask textures, then creates one texture per array slot and looks up its
     * sampler uniform, so the program must already exist. A null or recycled slot still gets a
     * texture id, only without image data. Each uploaded bitmap is recycled, so callers must not
     * use the array afterwards. A null or empty array leaves maskCount at zero.
     */
    public void setMaskBitmaps(Bitmap[] bitmaps) {
        setTextureTarget(GLES20.GL_TEXTURE_2D);
        if (maskTextures != null) {
            GLES20.glDeleteTextures(maskTextures.length, maskTextures, 0);
        }
        maskTextures = null;
        maskLocs = null;
        maskCount = 0;
        if (bitmaps != null) {
            for (int i = 0; i < bitmaps.length; i++) {
                if (maskTextures == null) {
                    maskTextures = new int[bitmaps.length];
                }
                int texture = super.createTextureWithCheck();
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
                if (bitmaps[i] != null && !bitmaps[i].isRecycled()) {
                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmaps[i], 0);
                    bitmaps[i].recycle();
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                }
                maskTextures[i] = texture;

                if (maskLocs == null) {
                    maskLocs = new int[bitmaps.length];
                }
                int maskLoc = getLocation(program, "u_maskImage" + i);
                maskLocs[i] = maskLoc;
            }
            maskCount = bitmaps.length;
        }
    }

    /**
     * Replaces the lookup texture the same way: the old id is deleted when non-zero, a new texture
     * receives the bitmap, and the bitmap is then recycled.
     */
    public void setLookupBitmap(Bitmap bitmap) {
        setTextureTarget(GLES20.GL_TEXTURE_2D);
        if (lookupTexture != 0) {
            GLES20.glDeleteTextures(1, new int[] {lookupTexture}, 0);
        }
        lookupTexture = super.createTextureWithCheck();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTexture);
        if (bitmap != null && !bitmap.isRecycled()) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            bitmap.recycle();
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public void setComOps(int[] ops) {
        this.comOps = ops;
    }
    public void setAlphas(float[] alphas) {
        this.alphas = alphas;
    }
    public void setResultAlpha(float resultAlpha) {
        this.resultAlpha = resultAlpha;
    }

    /**
     * The program must be in use before any glUniform call, since uniforms go to the current
     * program. After drawing, attributes are disabled, textures unbound and blending switched off,
     * so later drawing starts without blending.
     */
    public void draw() {
        setBlendEnabled(true);
        createBuffer();
        useProgram();
        setMatrixUniforms();
        setFilterUniforms();

        setTextureTarget(GLES20.GL_TEXTURE_2D);

        bindTexture(textureLoc, sourceTexture, 0);
        // Texture units: the source takes unit 0, the masks take units 1 to maskCount, and the
        // lookup takes the next unit. With two masks, the lookup lands on unit 3.
        int index = 1;
        for (int i = 0; i < maskCount; i++) {
            bindTexture(maskLocs[i], maskTextures[i], index++);// 从1开始
        }
        bindTexture(lookupLoc, lookupTexture, index);

        enableAttributes();
        setVertexAttribs();

        drawArrays();

        disableAttributes();
        unbindAll();

        setBlendEnabled(false);
    }

    private void createBuffer() {
        // The quad is built only once, so later setAlpha or setSize calls do not change its shape.
        // For example, with width greater than height and alpha 0.5, x runs from -0.5 to 0.5 while
        // y stays -1 to 1.
        if (vertexBuffer == null) {
            if (width > height) {
                positions = new float[] {
                        alpha * -1.0f, -1.0f, alpha * 1.0f, -1.0f,
                        alpha * 1.0f, 1.0f, alpha * -1.0f, 1.0f
                };
            } else {
                positions = new float[] {
                        -1.0f, alpha * -1.0f, 1.0f, alpha * -1.0f,
                        1.0f, alpha * 1.0f, -1.0f, alpha * 1.0f
                };
            }
            // Texture v is 1 at the bottom corners and 0 at the top, so the image is flipped
            // vertically relative to the position layout.
            texCoords = new float[] {
                    0.0f, 1f,
                    1f, 1f,
                    1f, 0.0f,
                    0.0f, 0.0f
            };
            vertexBuffer = new PuzzleVideoBuffer(positions, texCoords);
        }
    }

    private void setMatrixUniforms() {
        GLES20.glUniformMatrix4fv(matrixLoc, 1, false, projMatrix, 0);
        GLES20.glUniformMatrix4fv(texMatrixLoc, 1, false, texMatrix, 0);
    }

    private void setFilterUniforms() {
        if (maskCount != 0) {
            // Exactly three alpha values and three mode values are sent, so both arrays need at
            // least three entries whenever masks exist.
            GLES20.glUniform1fv(alphaLoc, 3, alphas, 0);
            GLES20.glUniform1iv(comOpLoc, 3, comOps, 0);
            GLES20.glUniform1f(resultAlphaLoc, resultAlpha);
        }
    }

    private void bindTexture(int loc, int texture, int index) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
        GLES20.glBindTexture(textureTarget, texture);
        GLES20.glUniform1i(loc, index);
    }

    private void enableAttributes() {
        GLES20.glEnableVertexAttribArray(positionLoc);
        GLES20.glEnableVertexAttribArray(texCoordLoc);
    }

    private void setVertexAttribs() {
        GLES20.glVertexAttribPointer(positionLoc, vertexBuffer.getCoordsPerVertex(), GLES20.GL_FLOAT, false,
                vertexBuffer.getStride(), vertexBuffer.getVertexBuffer());
        GLES20.glVertexAttribPointer(texCoordLoc, vertexBuffer.getCoordsPerVertex(), GLES20.GL_FLOAT, false,
                vertexBuffer.getByteCount(), vertexBuffer.getTexCoordBuffer());
    }

    private void drawArrays() {
        vertexCount = vertexBuffer.getVertexCount();
        GLES20.glDrawArrays(drawMode, firstIndex, vertexCount);
    }

    private void disableAttributes() {
        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(texCoordLoc);
    }
}
