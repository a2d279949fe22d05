/*
 * Packs 2D vertex positions and texture coordinates into direct float buffers and reports the
 * layout needed to pass them as vertex attributes: two components per vertex and an 8-byte stride.
 */
package cn.garmevio.puzzleVideo.openGl.buffer;

import java.nio.FloatBuffer;

public class PuzzlePhotoBuffer {
    private static final int FLOAT_SIZE_BYTES = 4;

    private float[] vertices;
    private float[] texCoords;

    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;

    private int vertexCount;
    private int coordsPerVertex;//坐标分量数
    private int stride;//一个顶点坐标占用的字节数
    private int byteCount;

    public PuzzlePhotoBuffer(float[] vertices, float[] texCoords) {
        this.vertices = vertices;
        this.texCoords = texCoords;
        vertexBuffer = BufferUtils.toFloatBuffer(this.vertices);
        texCoordBuffer = BufferUtils.toFloatBuffer(this.texCoords);
        coordsPerVertex = 2;
        // 2 components times 4 bytes gives an 8-byte stride.
        stride = coordsPerVertex * FLOAT_SIZE_BYTES;
        // Example: 8 floats give 4 vertices; an odd length drops the last float from the count.
        vertexCount = vertices.length / coordsPerVertex;
        // Fixed at 8, equal to the stride for two-component floats.
        byteCount = 8;

    }

    public FloatBuffer getVertexBuffer() {
        return vertexBuffer;
    }

    public FloatBuffer getTexCoordBuffer() {
        return texCoordBuffer;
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

    public void release() {
        if (vertexBuffer != null) {
            // clear only resets position and limit; the direct memory stays allocated and the
            // getters still return the buffers.
            vertexBuffer.clear();
        }
        if (texCoordBuffer != null) {
            texCoordBuffer.clear();
        }

        vertices = null;
        texCoords = null;
    }
}
