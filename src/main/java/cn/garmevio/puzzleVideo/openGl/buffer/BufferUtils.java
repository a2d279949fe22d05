/*
 * Copies float or short arrays into direct buffers in native byte order, at 4 or 2 bytes per
 * element, as OpenGL vertex calls expect.
 */
package cn.garmevio.puzzleVideo.openGl.buffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class BufferUtils {

    public static FloatBuffer toFloatBuffer(float[] attr) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(attr.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(attr);
        // put leaves the position at the end; resetting it lets readers start at element 0.
        buffer.position(0);
        return buffer;
    }
    public static ShortBuffer toShortBuffer(short[] attr) {
        ShortBuffer buffer = ByteBuffer.allocateDirect(attr.length * 2).
                order(ByteOrder.nativeOrder())
                .asShortBuffer()
                .put(attr);
        buffer.position(0);
        return buffer;
    }
}
