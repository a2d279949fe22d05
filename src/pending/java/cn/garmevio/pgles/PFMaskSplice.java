/*
 * Seven-input pass on the mask shaders. Besides texture0 from draw, onDraw binds samplers texture1
 * to texture7 to the ids set through setTexture1 to setTexture7, and it feeds all seven extra
 * coordinate attributes from one buffer. Each setter queues its assignment, and draw runs the
 * queue before onDraw, so ids set before a draw are used in that same draw. Ids that are never set
 * stay 0.
 */
package cn.garmevio.pgles;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class PFMaskSplice extends PFFilter {
    private int texture1Id, texture2Id, texture3Id, texture4Id, texture5Id, texture6Id, texture7Id;
    protected final FloatBuffer texCoordBuffer;
    protected FloatBuffer extraBuffer;
    public PFMaskSplice(Context context)
    {
        super(context, "mask.vsh", "mask.fsh");
        float[] coords = PGLTextureRotationUtil.getRotation(PGLRotation.NORMAL,false, true);
        // Direct, native-order storage at four bytes per float, as GLES20 client-side vertex
        // arrays require.
        texCoordBuffer = ByteBuffer.allocateDirect(coords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        texCoordBuffer.put(coords).position(0);
    }

    @Override
    protected void onDraw() {
        texCoordBuffer.position(0);
        // Every extra texture is sampled with the same coordinates, built once in the constructor
        // from PGLTextureRotationUtil for PGLRotation.NORMAL.
        setVertexAttrib("a_textureCoord1", 2, GLES20.GL_FLOAT, 0, texCoordBuffer);
        setVertexAttrib("a_textureCoord2", 2, GLES20.GL_FLOAT, 0, texCoordBuffer);
        setVertexAttrib("a_textureCoord3", 2, GLES20.GL_FLOAT, 0, texCoordBuffer);
        setVertexAttrib("a_textureCoord4", 2, GLES20.GL_FLOAT, 0, texCoordBuffer);
        setVertexAttrib("a_textureCoord5", 2, GLES20.GL_FLOAT, 0, texCoordBuffer);
        setVertexAttrib("a_textureCoord6", 2, GLES20.GL_FLOAT, 0, texCoordBuffer);
        setVertexAttrib("a_textureCoord7", 2, GLES20.GL_FLOAT, 0, texCoordBuffer);

        // Units follow call order after texture0: texture1 gets unit 1 when texture0 was bound,
        // and any sampler missing from the shader is skipped without using a unit.
        bindTexture("texture1", texture1Id);
        bindTexture("texture2", texture2Id);
        bindTexture("texture3", texture3Id);
        bindTexture("texture4", texture4Id);
        bindTexture("texture5", texture5Id);
        bindTexture("texture6", texture6Id);
        bindTexture("texture7", texture7Id);
    }

    /**
     * The id is written inside the queued task, so it changes only at the next draw; a later call
     * before that draw overwrites it.
     */
    public void setTexture1(final int textureId){
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                texture1Id = textureId;
            }
        });
    }

    public void setTexture2(final int textureId){
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                texture2Id = textureId;
            }
        });
    }

    public void setTexture3(final int textureId){
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                texture3Id = textureId;
            }
        });
    }

    public void setTexture4(final int textureId){
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                texture4Id = textureId;
            }
        });
    }

    public void setTexture5(final int textureId){
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                texture5Id = textureId;
            }
        });
    }

    public void setTexture6(final int textureId){
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                texture6Id = textureId;
            }
        });
    }

    public void setTexture7(final int textureId){
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                texture7Id = textureId;
            }
        });
    }
}
