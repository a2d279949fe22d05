/*
 * Packs 2D vertex positions and texture coordinates, plus an optional extra per-vertex float
 * array, into direct float buffers. It reports the attribute layout: two components per vertex and
 * an 8-byte stride. The two-argument constructor leaves extraBuffer null, so getExtraBuffer
 * returns null for such instances.
 */
package cn.garmevio.puzzleVideo.openGl.buffer;

import java.nio.FloatBuffer;

public class PuzzleVideoBuffer {
    private static final int FLOAT_SIZE_BYTES = 4;

    private float[] vertices;
    private float[] texCoords;
    private float[] extra;

    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private FloatBuffer extraBuffer;

    private int vertexCount;
    private int coordsPerVertex;//坐标分量数
    private int stride;//一个顶点坐标占用的字节数
    private int byteCount;

    public PuzzleVideoBuffer(float[] vertices, float[] texCoords, float[] extra) {
        this.vertices = vertices;
        this.texCoords = texCoords;
        this.extra = extra;
        vertexBuffer = BufferUtils.toFloatBuffer(this.vertices);
        texCoordBuffer = BufferUtils.toFloatBuffer(this.texCoords);
        // The length of extra is not tied to the vertex count; its layout is up to the caller.
        extraBuffer = BufferUtils.toFloatBuffer(this.extra);
        coordsPerVertex = 2;
        stride = coordsPerVertex * FLOAT_SIZE_BYTES;
        // Example: 12 vertex floats give 6 vertices.
        vertexCount = vertices.length / coordsPerVertex;
        // Fixed at 8, matching the stride for two-component floats.
        byteCount = 8;

    }

    /**
     * Builds the same buffers without the extra array; extraBuffer and extra stay null.
     */
    public PuzzleVideoBuffer(float[] vertices, float[] texCoords) {
        this.vertices = vertices;
        this.texCoords = texCoords;
        vertexBuffer = BufferUtils.toFloatBuffer(this.vertices);
        texCoordBuffer = BufferUtils.toFloatBuffer(this.texCoords);
        coordsPerVertex = 2;
        stride = coordsPerVertex * FLOAT_SIZE_BYTES;
        vertexCount = vertices.length / coordsPerVertex;
        byteCount = 8;

    }

    public FloatBuffer getVertexBuffer() {
        return vertexBuffer;
    }

    public FloatBuffer getTexCoordBuffer() {
        return texCoordBuffer;
    }

    public FloatBuffer getExtraBuffer()
    {
        return extraBuffer;
    }

    public int getVertexCount() {
        return vertexCount;
    }

    public int getStride() {
        return stride;
    }

    public int getByteCount() {
        return byteCount;
    }

    public int getCoordsPerVertex() {
        return coordsPerVertex;
    }

    /**
     * Clears positions and limits without freeing memory. Afterwards getExtraBuffer returns null,
     * while getVertexBuffer and getTexCoordBuffer still return their cleared buffers.
     */
    public void release() {
        if (vertexBuffer != null) {
            vertexBuffer.clear();
        }
        if (texCoordBuffer != null) {
            texCoordBuffer.clear();
        }
        if(extraBuffer!=null)
        {
            extraBuffer.clear();
        }

        vertices = null;
        texCoords = null;
        extraBuffer = null;
    }
}
